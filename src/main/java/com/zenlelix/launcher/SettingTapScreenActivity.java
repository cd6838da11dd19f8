/*
 * Builds the gesture-settings screen: onCreate loads the preference XML and attaches click
 * handlers, and onResume refreshes summaries and access each time the screen shows. The two
 * screen-off checkboxes ask for confirmation, then request device-admin rights through
 * updateDeviceAdmin, and the answer comes back in onActivityResult. Every other gesture row opens
 * AppChooserActivity for its own preference key. onResume reads the premium state, writes each
 * row's summary from the stored action code through updateSummary, and on non-premium installs
 * locks the premium rows. canRequestAdmin and adminComponent are shared between the two
 * checkboxes, and onCreate must have run before onResume because the non-premium branch
 * dereferences the fields without null checks.
 */
package com.zenlelix.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.analytics.session.SessionTracker;
import com.zenlelix.launcher.gesture.AppChooserActivity;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.AppUtils;
import com.zenlelix.launcher.util.DesktopUtils;

import java.net.URISyntaxException;

public class SettingTapScreenActivity
        extends PreferenceActivity {
    /**
     * Set to the receiver component when an admin request is launched, and reset to null once the
     * admin has been removed.
     */
    private ComponentName adminComponent;
    /**
     * Gate for launching admin requests. It is cleared while an admin is being removed and set
     * back one second later, so a request made within that second is dropped and its checkbox
     * stays unchecked.
     */
    private boolean canRequestAdmin;
    private Preference desktopDoubleTapPref;
    /**
     * Package-private, like homeButtonPref, and read by the anonymous listeners and by
     * onActivityResult.
     */
    CheckBoxPreference desktopDoubleTapOffPref;
    private Preference longPressMenuPref;
    /**
     * Recomputed on every onResume; the value set in the constructor is only a default until then.
     */
    private boolean isPremium;
    CheckBoxPreference homeButtonPref;
    private Preference pinchInPref;
    private Preference pinchOutPref;
    private Preference swipeDownPref;
    private Preference swipeUpPref;
    private Preference twoFingersDownPref;
    private Preference twoFingersRotateCcwPref;
    private Preference twoFingersRotateCwPref;
    private Preference twoFingersUpPref;

    public SettingTapScreenActivity() {
        canRequestAdmin = true;
        isPremium = false;
    }

    /**
     * Called at the start of every click listener below. It reads the preference key, discards it,
     * and swallows any exception.
     */
    public static void touchPreference(Preference pref) {
        try {
            pref.getKey();
        } catch (Exception ignored) {
        }
    }

    /**
     * The chooser receives the preference key, which is how it knows which gesture it is assigning
     * an action to.
     */
    protected final void openAppChooser(Preference pref) {
        AppChooserActivity.start(this, pref.getKey());
    }


    /**
     * The request code -1 is never read on the disable path; only the enabled path passes reqCode
     * on.
     */
    private synchronized void disableDeviceAdmin(Context context) {
        updateDeviceAdmin(context, false, -1);
    }


    /**
     * Synchronized on the activity, so enable and disable calls never interleave their changes to
     * canRequestAdmin and adminComponent. The enable path opens the system "add device admin"
     * screen with startActivityForResult, and reqCode (1001 or 1002) routes the answer to
     * onActivityResult. Context must be an Activity, or the cast throws and the catch swallows the
     * error, so nothing happens.
     */
    final synchronized void updateDeviceAdmin(Context context, boolean enabled, int reqCode) {
        if (enabled) {
            try {
                if (canRequestAdmin) {
                    // The component is built from the application context, so both toggles name
                    // the same receiver no matter which one asks.
                    adminComponent = new ComponentName(context.getApplicationContext(), DeviceAdminHomeButtonReceiver.class);
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    ((Activity) context).startActivityForResult(intent, reqCode);
                }
            } catch (Exception ignored) {
            }
        } else {
            try {
                // Cleared before the removal call, so an enable request arriving mid-removal is
                // dropped and not sent to the system.
                canRequestAdmin = false;
                // Both toggles share one component, so it is removed whichever instance
                // requested it.
                ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).removeActiveAdmin(
                        new ComponentName(context.getApplicationContext(), DeviceAdminHomeButtonReceiver.class));
                adminComponent = null;
                // Allow a new admin request again after a short delay
                new Handler().postDelayed(new Runnable() {
                    // The Handler is created on the calling thread, which is the UI thread for the
                    // click listeners, so the flag is reset on that thread after 1000 ms.
                    public final void run() {
                        canRequestAdmin = true;
                    }
                }, 1000L);
            } catch (Exception ignored) {
            }
        }
    }

    // Action 6 shows the third field of the stored entry, action 7 the name stored in the shortcut URI
    private void updateSummary(int exePref, String summaryKey, Preference pref, String[] actions) {
        // For code 6, a null split result leaves the summary unchanged. So does an entry with
        // fewer than three fields, because fields[2] throws and the catch returns. With three or
        // more fields, the third field becomes the summary.
        if (exePref == 6) {
            String[] fields = DesktopUtils.split(SettingPrefs.getStringByKey(this, summaryKey));
            if (fields != null) {
                try {
                    pref.setSummary(fields[2]);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            return;
        } else if (exePref == 7) {

            // The stored shortcut intent is looked up by the preference's own key, not by
            // summaryKey.
            final String actionString = SettingPrefs.getShortcutIntent(this, pref.getKey());

            try {
                // Flag 0 parses the URI with default rules. A stored string that is not a valid
                // intent URI ends in the catch below, which shows the generic label actions[7].
                final Intent intent = Intent.parseUri(actionString, 0);
                final String stringExtra = intent.getStringExtra("shortcut_extra_name");
                if (stringExtra != null) {
                    pref.setSummary(stringExtra);
                } else {
                    pref.setSummary(actions[exePref]);
                }
            } catch (URISyntaxException e) {
                pref.setSummary(actions[exePref]);
            }
        } else {
            // Every other code indexes the action labels directly; for example, a stored 3 shows
            // actions[3].
            pref.setSummary(actions[exePref]);
        }
    }

    /**
     * Checkbox and dialog preferences are greyed out and given the premium summary, so they cannot
     * be clicked. Any other preference stays clickable, but its click listener is replaced,
     * because a Preference holds only one. The onCreate handler that opened the app chooser is
     * therefore lost, and a click shows the premium prompt instead.
     */
    private static void lockPremiumPreference(final Context context, Preference pref) {
        if ((pref instanceof CheckBoxPreference) || ((pref instanceof DialogPreference))) {
            pref.setEnabled(false);
            pref.setSummary(R.string.pref_premium_summary);
            return;
        }

        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingTapScreenActivity.touchPreference(preference);
                AppUtils.showPremiumPrompt(context);
                // Returning false leaves the click unhandled, so the preference's default click
                // behaviour still runs after the prompt.
                return false;
            }
        });

    }

    /**
     * 1001 is the home-button toggle and 1002 the double-tap toggle. The click
     * handlers uncheck the box first, so a cancelled or denied request leaves it off.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer re-checks a box; any other result code leaves it as the click
        // handler set it.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK) {
                    homeButtonPref.setChecked(true);
                }
                break;
            case 1002:
                if (resultCode == RESULT_OK) {
                    desktopDoubleTapOffPref.setChecked(true);
                }
                break;
            default:
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findPreference call below depends on this XML having been loaded first.
        addPreferencesFromResource(R.xml.preference);
        // The cast assumes the XML declares this key as a CheckBoxPreference; a null result is
        // allowed and skips the listener.
        homeButtonPref = (CheckBoxPreference) findPreference("pref_guesture_home_button_to_turn_off_screen");
        if (homeButtonPref != null) {
            homeButtonPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingTapScreenActivity.touchPreference(preference);
                    // A CheckBoxPreference toggles itself before its click listener runs, so
                    // isChecked() is already the state the user just chose.
                    if (homeButtonPref.isChecked()) {
                        new AlertDialog.Builder(SettingTapScreenActivity.this).setTitle(R.string.notice).setMessage(R.string.pref_guesture_home_button_to_turn_off_screen_dialog_msg).setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                updateDeviceAdmin(SettingTapScreenActivity.this, true, 1001);
                            }
                        }).show();
                        // Unchecked at once while the notice is showing, so the box turns on only
                        // after the system confirms admin rights in onActivityResult.
                        homeButtonPref.setChecked(false);
                    } else if (!desktopDoubleTapOffPref.isChecked()) {
                        disableDeviceAdmin(SettingTapScreenActivity.this);
                    }

                    // Returning false lets the preference's default click handling go on after
                    // this listener.
                    return false;
                }
            });
        }


        // Mirrors the home-button toggle, using request code 1002 and checking the home-button box
        // before removing the admin.
        desktopDoubleTapOffPref = (CheckBoxPreference) findPreference("pref_guesture_desktop_double_tap_to_turn_off_screen");
        if (this.desktopDoubleTapOffPref != null) {
            this.desktopDoubleTapOffPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingTapScreenActivity.touchPreference(preference);
                    if (desktopDoubleTapOffPref.isChecked()) {
                        new AlertDialog.Builder(SettingTapScreenActivity.this).setTitle(R.string.notice).setMessage(R.string.pref_guesture_home_button_to_turn_off_screen_dialog_msg).setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                updateDeviceAdmin(SettingTapScreenActivity.this, true, 1002);
                            }
                        }).show();
                        desktopDoubleTapOffPref.setChecked(false);
                    } else if (!homeButtonPref.isChecked()) {
                        disableDeviceAdmin(SettingTapScreenActivity.this);
                    }

                    return false;
                }
            });
        }

        // Each gesture row below gets the same handler: it opens the app chooser keyed by that
        // row's preference key.
        swipeDownPref = findPreference("pref_guesture_swipe_down");
        if (this.swipeDownPref != null) {
            this.swipeDownPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingTapScreenActivity.touchPreference(preference);
                    openAppChooser(preference);
                    return false;
                }
            });
        }
        swipeUpPref = findPreference("pref_guesture_swipe_up");
        if (this.swipeUpPref != null) {
            this.swipeUpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingTapScreenActivity.touchPreference(preference);
                    openAppChooser(preference);
                    return false;
                }
            });
        }
        pinchInPref = findPreference("pref_guesture_pinch_in");
        if (this.pinchInPref != null) {
            this.pinchInPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingTapScreenActivity.touchPreference(preference);
                    openAppChooser(preference);
                    return false;
                }
            });
        }
        pinchOutPref = findPreference("pref_guesture_pinch_out");
        if (this.pinchOutPref != null) {
            this.pinchOutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingTapScreenActivity.touchPreference(preference);
                    openAppChooser(preference);
                    return false;
                }
            });
        }
        desktopDoubleTapPref = findPreference("pref_guesture_desktop_double_tap");
        if (this.desktopDoubleTapPref != null) {
            this.desktopDoubleTapPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingTapScreenActivity.touchPreference(preference);
                    openAppChooser(preference);
                    return false;
                }
            });
        }
        twoFingersUpPref = findPreference("pref_guesture_two_fingers_up");
        if (twoFingersUpPref != null) {
            twoFingersUpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingTapScreenActivity.touchPreference(preference);
                    openAppChooser(preference);
                    return false;
                }
            });
        }
        twoFingersDownPref = findPreference("pref_guesture_two_fingers_down");
        if (twoFingersDownPref != null) {
            twoFingersDownPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingTapScreenActivity.touchPreference(preference);
                    openAppChooser(preference);
                    return false;
                }
            });
        }
        twoFingersRotateCcwPref = findPreference("pref_guesture_two_fingers_rotate_ccw");
        if (twoFingersRotateCcwPref != null) {
            twoFingersRotateCcwPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingTapScreenActivity.touchPreference(preference);
                    openAppChooser(preference);
                    return false;
                }
            });
        }
        twoFingersRotateCwPref = findPreference("pref_guesture_two_fingers_rotate_cw");
        if (twoFingersRotateCwPref != null) {
            twoFingersRotateCwPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingTapScreenActivity.touchPreference(preference);
                    openAppChooser(preference);
                    return false;
                }
            });
        }
        // The long-press-menu row never appears in the lock list in onResume, so on a non-premium
        // install it keeps this chooser handler.
        longPressMenuPref = findPreference("pref_guesture_long_press_menu_button");
        if (longPressMenuPref != null) {
            longPressMenuPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingTapScreenActivity.touchPreference(preference);
                    openAppChooser(preference);
                    return false;
                }
            });
        }
    }

    protected void onPause() {
        super.onPause();
        SessionTracker.onPause(this);
    }

    protected void onResume() {
        // The stored gesture codes index this array, which gives each row's summary label.
        String[] actions = getResources().getStringArray(R.array.pref_guesture_action_entries);
        // Refreshed on every resume, before the premium rows show their actions, so installing or
        // removing the key takes effect when the screen returns.
        isPremium = AppUtils.hasPremiumKey(this, "com.zenlelix.launcher.prokey", "com.zenlelix.launcher.PREMIUN_KEY");
        // Swipe down, swipe up and long-press menu are refreshed on every install; the other rows
        // only when isPremium is true.
        if (swipeDownPref != null) {
            updateSummary(SettingPrefs.getSwipeDownGesture(this), "pref_guesture_swipe_down_string", swipeDownPref, actions);
        }

        if (swipeUpPref != null) {
            updateSummary(SettingPrefs.getSwipeUpGesture(this), "pref_guesture_swipe_up_string", swipeUpPref, actions);
        }
        if ((isPremium) && (pinchInPref != null)) {
            updateSummary(SettingPrefs.getPinchInGesture(this), "pref_guesture_pinch_in_string", pinchInPref, actions);
        }
        if ((isPremium) && (pinchOutPref != null)) {
            updateSummary(SettingPrefs.getPinchOutGesture(this), "pref_guesture_pinch_out_string", pinchOutPref, actions);
        }
        if ((isPremium) && (desktopDoubleTapPref != null)) {
            updateSummary(SettingPrefs.getDesktopDoubleTapGesture(this), "pref_guesture_desktop_double_tap_string", desktopDoubleTapPref, actions);
        }
        if (longPressMenuPref != null) {
            updateSummary(SettingPrefs.getLongPressMenuGesture(this), "pref_guesture_long_press_menu_button_string", longPressMenuPref, actions);
        }
        if ((isPremium) && (twoFingersUpPref != null)) {
            updateSummary(SettingPrefs.getTwoFingersUpGesture(this), "pref_guesture_two_fingers_up_string", twoFingersUpPref, actions);
        }
        if ((isPremium) && (twoFingersDownPref != null)) {
            updateSummary(SettingPrefs.getTwoFingersDownGesture(this), "pref_guesture_two_fingers_down_string", twoFingersDownPref, actions);
        }
        if ((isPremium) && (twoFingersRotateCcwPref != null)) {
            updateSummary(SettingPrefs.getTwoFingersRotateCcwGesture(this), "pref_guesture_two_fingers_rotate_ccw_string", twoFingersRotateCcwPref, actions);
        }
        if ((isPremium) && (twoFingersRotateCwPref != null)) {
            updateSummary(SettingPrefs.getTwoFingersRotateCwGesture(this), "pref_guesture_two_fingers_rotate_cw_string", twoFingersRotateCwPref, actions);
        }

        // On a non-premium install, the home-button toggle stays usable if it is already enabled.
        // If it is not enabled, it is enabled when canUnlockHomeButtonGesture allows it, and
        // locked otherwise.
        if (!isPremium) {
            if (!SettingPrefs.isHomeButtonTurnOffScreenEnabled(this)) {
                if (SettingPrefs.canUnlockHomeButtonGesture(this)) {
                    SettingPrefs.enableHomeButtonTurnOffScreen(this);
                }else {
                    homeButtonPref.setLayoutResource(R.layout.preference_layout_pro);
                    SettingTapScreenActivity.lockPremiumPreference(this, homeButtonPref);
                }
            }

            // Unlike the summary block above, these calls have no null checks, so this path
            // expects every one of these preferences to have been found in onCreate.
            desktopDoubleTapOffPref.setLayoutResource(R.layout.preference_layout_pro);
            SettingTapScreenActivity.lockPremiumPreference(this, desktopDoubleTapOffPref);
            pinchInPref.setLayoutResource(R.layout.preference_layout_pro);
            SettingTapScreenActivity.lockPremiumPreference(this, pinchInPref);
            pinchOutPref.setLayoutResource(R.layout.preference_layout_pro);
            SettingTapScreenActivity.lockPremiumPreference(this, pinchOutPref);
            desktopDoubleTapPref.setLayoutResource(R.layout.preference_layout_pro);
            SettingTapScreenActivity.lockPremiumPreference(this, desktopDoubleTapPref);
            twoFingersUpPref.setLayoutResource(R.layout.preference_layout_pro);
            SettingTapScreenActivity.lockPremiumPreference(this, twoFingersUpPref);
            twoFingersDownPref.setLayoutResource(R.layout.preference_layout_pro);
            SettingTapScreenActivity.lockPremiumPreference(this, twoFingersDownPref);
            twoFingersRotateCcwPref.setLayoutResource(R.layout.preference_layout_pro);
            SettingTapScreenActivity.lockPremiumPreference(this, twoFingersRotateCcwPref);
            twoFingersRotateCwPref.setLayoutResource(R.layout.preference_layout_pro);
            SettingTapScreenActivity.lockPremiumPreference(this, twoFingersRotateCwPref);
        }


        // super.onResume runs only after every row has been set up and locked.
        super.onResume();
        SessionTracker.onResume(this);
    }

}
