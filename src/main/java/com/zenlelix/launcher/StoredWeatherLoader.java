package com.zenlelix.launcher;

import com.zenlelix.widget.weather.WeatherService;
import com.zenlelix.widget.weather.WidgetWeatherActivity;

import java.util.TimerTask;

final class StoredWeatherLoader extends TimerTask
{
  final Launcher launcher;

  StoredWeatherLoader(Launcher launcher)
  {
    this.launcher = launcher;
  }

  /**
   * Loads the stored weather location. The unit is "c" only when its temperature text holds "°C",
   * and "f" otherwise. With no location the unit is left unchanged, but showWeather still runs
   * with null.
   */
  @Override
  public final void run()
  {
    launcher.weatherLocation = WidgetWeatherActivity.loadLocation(WidgetWeatherActivity.getPreferences(launcher.getApplicationContext()));

    if (launcher.weatherLocation != null)
    {
      if (launcher.weatherLocation.getTemperature().contains("\u00b0C"))
        WeatherService.unit = "c";
      else {
        WeatherService.unit = "f";
      }
    }
    Launcher.showWeather(launcher, launcher.weatherLocation);
  }
}
