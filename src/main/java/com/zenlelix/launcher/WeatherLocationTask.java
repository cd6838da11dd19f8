/*
 * Each run asks the location finder for a location, then, while the launcher still has no weather
 * location, requests a country lookup built from the SIM country through Launcher.requestData with
 * code 103.
 */
package com.zenlelix.launcher;

import com.zenlelix.ad.SimCountry;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.widget.weather.LocationFinder;

import java.util.TimerTask;

final class WeatherLocationTask extends TimerTask
{
  final Launcher launcher;
  private final LocationFinder locationFinder;

  WeatherLocationTask(Launcher launcher, LocationFinder locationFinder)
  {
    this.launcher = launcher;
    this.locationFinder = locationFinder;
  }

  @Override
  public final void run()
  {
    locationFinder.requestLocation();

    // The country lookup is only a fallback, made while no weather location has been set.
    if (launcher.weatherLocation == null)
    {
      String url = SettingPrefs.serverUrl(launcher, "https://restcountries.eu/rest/v1/alpha?codes=" + SimCountry.getSimCountry(launcher));

      Launcher.requestData(launcher, 103, url);
    }
  }
}
