/*
 * Shows a user guide entry that records the tap through LauncherSetting and opens a dialog with
 * the guide message, a button for more help and a dismiss button.
 */
package com.zenlelix.afastwidget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.zenlelix.launcher.BaseWidget;
import com.zenlelix.launcher.LauncherSetting;
import com.zenlelix.launcher.R;

public final class UserGuideWidget extends BaseWidget {
    public UserGuideWidget(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.userguide_widget, this);
        final View view = findViewById(R.id.user_guide);

        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                LauncherSetting.onUserGuideClick();
                // A new dialog is built with the HoloLightAlertDialog theme on the widget's
                // context each time the entry is tapped.
                AlertDialog.Builder builder = new AlertDialog.Builder(context,
                        R.style.HoloLightAlertDialog);

                // The negative button has no listener and only dismisses; the positive one opens
                // further help through LauncherSetting.showHelp.
                builder.setTitle(R.string.desktop_user_guide)
                        .setMessage(R.string.user_guide_msg)
                        .setPositiveButton(R.string.more_help_button, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LauncherSetting.showHelp(context, 201);
                            }
                        }).setNegativeButton(R.string.got_it, null);
                builder.create();
                builder.show();
            }
        };
        view.setOnClickListener(onClickListener);
    }

    /**
     * Attach and detach only delegate to BaseWidget, because this widget registers no handlers or
     * receivers of its own.
     */
    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
