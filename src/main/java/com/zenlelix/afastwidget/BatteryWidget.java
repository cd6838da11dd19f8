/*
 * Draws a battery gauge whose text, fill bar, colour and charging icon follow
 * ACTION_BATTERY_CHANGED broadcasts. A receiver is registered while the view is attached to a
 * window and unregistered on detach, so updates arrive only in that span. Each broadcast goes
 * through updateBattery, which clamps the level and then sizes the bar and icon from the gauge's
 * measured height. Tapping the gauge hands the context to LauncherSetting.onBatteryClicked.
 */
package com.zenlelix.afastwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zenlelix.launcher.BaseWidget;
import com.zenlelix.launcher.LauncherSetting;
import com.zenlelix.launcher.R;

@RemoteViews.RemoteView
public final class BatteryWidget extends BaseWidget {
    private Context context;
    private FrameLayout batteryView;
    private ImageView chargingIcon;
    private ImageView percentBar;
    private LinearLayout percentLayout;
    private TextView percentText;
    private int barWidth;
    private int rightMargin;
    private int bottomMargin;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // The level is used directly as a percent; the scale extra is not read, and any
                // value outside 0..100 is clamped in updateBattery.
                int percent = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // The charging status, compared with the BATTERY_STATUS_* values; the plug type
                // is not read.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                updateBattery(percent, status);
            }
        }
    };

    /**
     * Needs batteryView already measured, because every size below comes from its measured height;
     * a height of 0 gives a zero-width bar and zero margins.
     */
    protected final void updateBattery(int percent, int status) {
        percentText.setVisibility(VISIBLE);
        percentBar.setVisibility(VISIBLE);
        if (percent > 100) {
            percent = 100;
        }
        if (percent < 0) {
            percent = 0;
        }
        percentText.setText(new StringBuilder(String.valueOf(percent)).append("%").toString());
        if (status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL) {
            chargingIcon.setVisibility(VISIBLE);
        } else {
            chargingIcon.setVisibility(View.INVISIBLE);
        }
        // Sizes scale with the gauge height: at 112 px the full bar is 112 * 30 / 56 = 60 px wide,
        // with a 26 px right margin and a 52 px bottom margin.
        barWidth = batteryView.getMeasuredHeight() * 30 / 56;
        rightMargin = batteryView.getMeasuredHeight() * 13 / 56;
        bottomMargin = batteryView.getMeasuredHeight() * 26 / 56;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) percentBar
                .getLayoutParams();
        lp.rightMargin = rightMargin;
        lp.bottomMargin = bottomMargin;
        // Fill width is proportional and truncated: with a 60 px full width at 45 %, 60 * 45 / 100
        // = 27 px.
        lp.width = barWidth * percent / 100;
        percentBar.setLayoutParams(lp);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) percentLayout
                .getLayoutParams();
        // The percent text row takes the same height as the bar's bottom margin.
        layoutParams.height = bottomMargin;
        percentLayout.setLayoutParams(layoutParams);

        if (status == BatteryManager.BATTERY_STATUS_FULL) {
            chargingIcon.setVisibility(VISIBLE);
        }
        ViewGroup.MarginLayoutParams chargingParams = (ViewGroup.MarginLayoutParams) chargingIcon
                .getLayoutParams();
        // At a height of 112 px the charging icon sits 41 px in from the left and 54 px up from
        // the bottom.
        chargingParams.leftMargin = batteryView.getMeasuredHeight() * 41 / 112;
        chargingParams.bottomMargin = batteryView.getMeasuredHeight() * 27 / 56;
        chargingIcon.setLayoutParams(chargingParams);
        // After clamping every value falls in one band: 0 to 5 red, 6 to 20 yellow, 21 to 100
        // green.
        if (percent >= 0 && percent <= 5) {
            percentBar.setBackgroundColor(getResources().getColor(
                    R.color.battery_main_bg_red));
        } else if (percent > 5 && percent <= 20) {
            percentBar.setBackgroundColor(getResources().getColor(
                    R.color.battery_main_bg_yellow));
        } else if (percent > 20 && percent <= 100) {
            percentBar.setBackgroundColor(getResources().getColor(
                    R.color.battery_main_bg_green));
        }
    }

    public BatteryWidget(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.battery_icon, this);
        batteryView = (FrameLayout) findViewById(R.id.battery_view);
        chargingIcon = (ImageView) findViewById(R.id.battery_charging);
        percentBar = (ImageView) findViewById(R.id.battery_percent);
        percentLayout = (LinearLayout) findViewById(R.id.battery_percent_linearLayout);
        percentText = (TextView) findViewById(R.id.battery_percent_text);

        this.context = context;
        batteryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LauncherSetting.onBatteryClicked(BatteryWidget.this.context);
            }
        });
    }

    @Override
    protected final void onAttachedToWindow() {
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state soon after
        // registering, not only on the next change.
        context.registerReceiver(batteryReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        super.onAttachedToWindow();
    }

    @Override
    protected final void onDetachedFromWindow() {
        // Paired with the registration on attach; unregisterReceiver throws for a receiver that is
        // not registered, so attach and detach must stay balanced.
        context.unregisterReceiver(batteryReceiver);
        super.onDetachedFromWindow();
    }
}
