package com.zenlelix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenlelix.ad.tigermachine.SlotController;
import com.zenlelix.ad.tigermachine.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** J40: the lever spins the three wheels by their fixed counts; a tap during a spin does nothing. */
@RunWith(RobolectricTestRunner.class)
public class SlotGameTest {

    @Test
    public void leverSpinsWheelsUntilTheyStopAndIgnoresTapsMeanwhile() throws Exception {
        Launcher launcher = TestLauncher.start();
        int[] ids = {R.id.slot_1, R.id.slot_2, R.id.slot_3};
        int[] turns = {11, 32, 53};
        int[] start = new int[3];
        for (int i = 0; i < 3; i++) {
            start[i] = ((WheelView) launcher.findViewById(ids[i])).getCurrentItem();
        }
        launcher.findViewById(R.id.tiger_staff).performClick();
        assertTrue(SlotController.isSpinning);
        launcher.findViewById(R.id.tiger_staff).performClick();
        // The wheels step through messages posted at once; let the clock pass the longest spin first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SlotController.isSpinning);
        for (int i = 0; i < 3; i++) {
            WheelView wheel = (WheelView) launcher.findViewById(ids[i]);
            int count = wheel.getAdapter().getCount();
            assertEquals(((start[i] - turns[i]) % count + count) % count, wheel.getCurrentItem());
        }
    }
}
