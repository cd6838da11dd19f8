package com.zenlelix.launcher;

import com.zenlelix.widget.weather.WeatherService;
import com.zenlelix.widget.weather.WidgetWeatherActivity;

import java.util.TimerTask;

final class Launcher$81 extends TimerTask
{
  final Launcher this$0;

  Launcher$81(Launcher paramLauncher)
  {
    this$0 = paramLauncher;
  }

  /**
   * Loads the stored weather location. The unit is "c" only when its temperature text holds "°C",
   * and "f" otherwise. With no location the unit is left unchanged, but access$6000 still runs
   * with null.
   */
  @Override
  public final void run()
  {
    this$0.weatherLocation = WidgetWeatherActivity.loadLocation(WidgetWeatherActivity.getPreferences(this$0.getApplicationContext()));

    if (this$0.weatherLocation != null)
    {
      if (this$0.weatherLocation.getTemperature().contains("\u00b0C"))
        WeatherService.unit = "c";
      else {
        WeatherService.unit = "f";
      }
    }
    Launcher.access$6000(this$0, this$0.weatherLocation);
  }
}
