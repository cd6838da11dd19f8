/*
 * Shows one dialog-style screen in two modes: a stored push notice, or the result of an update
 * check. In notice mode it reads the saved message from the shared update preferences, and the
 * middle button counts one showing off before closing. Otherwise it starts a forced check through
 * CheckUpdateService and waits for updateReceiver. That receiver fills in the change log and shows
 * a store button, a download button or both, one for each URL the check returned.
 */
package com.zenlelix.launcher.update;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.session.SessionTracker;
import com.zenlelix.launcher.R;

public class CheckUpdateActivity extends Activity {
	private final String tag = "hi_CheckUpdateActivity";

	private boolean destroyed = false;

	private TextView titleView;
	private TextView messageView;
	private Button midButton;
	private Button cancelButton;
	private Button okButton;

	@Override
	protected void onResume() {
		super.onResume();
		SessionTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SessionTracker.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.check_update_version_activity);

		titleView = (TextView) findViewById(R.id.custom_title);
		messageView = (TextView) findViewById(R.id.message);
		midButton = (Button) findViewById(R.id.btn_mid);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		okButton = (Button) findViewById(R.id.btn_ok);

		Intent intent = getIntent();
		// Set by the notification that CheckUpdateService posts for a push notice; without it the
		// screen runs an update check instead.
		if (intent.getBooleanExtra("extra_push_message", false)) {
			SharedPreferences preferences = UpdateConfigHolder.getInstance(this).getPreferences();
			String msg = preferences.getString("notice_show_msg", "");
			titleView.setText(R.string.notice);
			messageView.setText(msg);
			midButton.setOnClickListener(new PushNoticeClickListener(this, preferences));
		} else {
			titleView.setText(R.string.check_update_title);
			messageView.setText(R.string.checking_update);
			midButton.setOnClickListener(new CloseClickListener(this));

			// start check update
			boolean useCache = intent.getBooleanExtra("use_cache", false);
			// Passing true for force skips the service's once-a-day gate, so a check started from
			// this screen fetches no matter when the last one ran.
			CheckUpdateService.checkUpdate(this, true, useCache, updateReceiver);
		}
	}

	@Override
	public void onDestroy() {
		// Read by updateReceiver, whose reply can arrive after the activity is gone; the views
		// must not be touched then.
		destroyed = true;
		super.onDestroy();
	}

	/**
	 * The Handler is made on the main thread when the activity is built, so onReceiveResult runs
	 * there and may change views directly. Code 1 means the fetch failed, 0 means it worked, and
	 * any other code just closes the screen.
	 */
	private ResultReceiver updateReceiver = new ResultReceiver(new Handler()) {

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultBundle) {

			if (!destroyed) {
				if (resultCode == 1) { // check update
										// failed
					Toast.makeText(CheckUpdateActivity.this, R.string.check_update_failed_toast,
							Toast.LENGTH_SHORT).show();
					CheckUpdateActivity.this.finish();
				} else if (resultCode == 0) { // check update
												// successful
					String changeLog = resultBundle.getString("change_log");
					String httpUrl = resultBundle.getString("http_url");
					String marketUrl = resultBundle.getString("market_url");
					boolean isLatest = resultBundle.getBoolean("is_latest");

					if (isLatest) { // latest version
						messageView.setText(R.string.check_update_is_latest_msg);
					} else {
						// A change log replaces the progress text and hides the middle close
						// button. A failed change-log fetch in the service yields an empty but
						// non-null string, so this branch still runs.
						if (changeLog != null) { // change log
							messageView.setText(Html.fromHtml(changeLog));
							midButton.setVisibility(View.GONE);
						}
						// Each URL that is present turns on its own button, and both can show at
						// once; the cancel button is relabelled as the direct download button.
						if (!TextUtils.isEmpty(marketUrl)) { // google play
																// download
							okButton.setVisibility(View.VISIBLE);
							okButton.setText(R.string.premium_dialog_playstore);
							okButton.setOnClickListener(new PlayStoreClickListener(
									CheckUpdateActivity.this, marketUrl));
						}

						if (!TextUtils.isEmpty(httpUrl)) { // http download
							cancelButton.setVisibility(View.VISIBLE);
							cancelButton.setText(R.string.download);
							cancelButton.setOnClickListener(new DownloadClickListener(
									CheckUpdateActivity.this, httpUrl));
						}
					}
				} else {
					CheckUpdateActivity.this.finish();
				}
			}
		}

	};

}
