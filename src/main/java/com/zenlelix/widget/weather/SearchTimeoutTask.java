/*
 * Runs on a Timer thread and messages the settings panel's main-thread handler, which ends auto
 * search with a timeout notice.
 */
package com.zenlelix.widget.weather;

import java.util.TimerTask;

final class SearchTimeoutTask extends TimerTask {
	final WidgetWeatherActivity.SettingPanel settingPanel;
	SearchTimeoutTask(WidgetWeatherActivity.SettingPanel settingPanel) {
		super();
		this.settingPanel = settingPanel;
	}

	@Override
	public final void run() {
		settingPanel.handler.sendEmptyMessage(1);
	}

}
