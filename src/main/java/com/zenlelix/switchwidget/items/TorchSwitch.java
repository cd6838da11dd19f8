package com.zenlelix.switchwidget.items;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraManager;

import com.zenlelix.launcher.R;

/** The torch (the first camera's flash) on or off. */
public final class TorchSwitch extends StateSwitch {
    /** The torch as this switch last set it. */
    private static boolean torchOn;

    public TorchSwitch(Activity activity) {
        super(activity, R.string.lo_switch_torch, R.drawable.switch_flash_light_state_off, R.drawable.switch_flash_light_state_on);
    }

    @Override
    int getState() {
        return torchOn ? 1 : 0;
    }

    @Override
    void setState(int state) {
        CameraManager cameras = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = cameras.getCameraIdList();
            if (ids.length > 0) {
                cameras.setTorchMode(ids[0], state == 1);
                torchOn = state == 1;
            }
        } catch (Exception e) {
            // no camera with a flash, or the camera is in use
            e.printStackTrace();
        }
    }
}
