package com.zenlelix.launcher;

import com.zenlelix.ad.SimCountry;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.widget.weather.LocationFinder;

import java.util.TimerTask;

final class Launcher$80 extends TimerTask
{
  final Launcher this$0;
  private final LocationFinder val$locationFinder;

  Launcher$80(Launcher paramLauncher, LocationFinder paramLocationFinder)
  {
    this$0 = paramLauncher;
    val$locationFinder = paramLocationFinder;
  }

  /**
   * Requests a location on each run. While no weather location is stored, it also asks for data
   * about the current country code.
   */
  @Override
  public final void run()
  {
    val$locationFinder.requestLocation();

    if (this$0.weatherLocation == null)
    {
      String str = SettingPrefs.serverUrl(this$0, "https://restcountries.eu/rest/v1/alpha?codes=" + SimCountry.getSimCountry(this$0));

      Launcher.requestData(this$0, 103, str);
    }
  }
}
