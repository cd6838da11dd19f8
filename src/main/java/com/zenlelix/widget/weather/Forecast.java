package com.zenlelix.widget.weather;

import com.zenlelix.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One forecast of the weather service: the current condition, its units, wind, atmosphere,
 * sunrise and sunset, and the coming days.
 */
public final class Forecast {

	/** Condition codes 0 to 47 of the service, and 48 for "not available". */
	private static final int[] CONDITION_ICONS = {
			R.drawable.weather_storm, R.drawable.weather_storm, R.drawable.weather_storm, // 0 tornado, 1 tropical storm, 2 hurricane
			R.drawable.weather_storm, R.drawable.weather_storm, // 3 severe thunderstorms, 4 thunderstorms
			R.drawable.weather_snow, R.drawable.weather_rain, R.drawable.weather_snow, // 5 rain and snow, 6 rain and sleet, 7 snow and sleet
			R.drawable.weather_rain, R.drawable.weather_rain, R.drawable.weather_rain, // 8 freezing drizzle, 9 drizzle, 10 freezing rain
			R.drawable.weather_rain, R.drawable.weather_rain, // 11, 12 showers
			R.drawable.weather_snow, R.drawable.weather_snow, R.drawable.weather_snow, R.drawable.weather_snow, // 13-16 snow
			R.drawable.weather_rain, R.drawable.weather_rain, // 17 hail, 18 sleet
			R.drawable.weather_fog, R.drawable.weather_fog, R.drawable.weather_fog, R.drawable.weather_fog, // 19 dust, 20 foggy, 21 haze, 22 smoky
			R.drawable.weather_wind, R.drawable.weather_wind, // 23 blustery, 24 windy
			R.drawable.weather_snow, // 25 cold
			R.drawable.weather_cloudy, R.drawable.weather_cloudy, R.drawable.weather_cloudy, // 26 cloudy, 27, 28 mostly cloudy
			R.drawable.weather_cloudy, R.drawable.weather_cloudy, // 29, 30 partly cloudy
			R.drawable.weather_night, R.drawable.weather_sunny, // 31 clear night, 32 sunny
			R.drawable.weather_night, R.drawable.weather_sunny, // 33 fair night, 34 fair day
			R.drawable.weather_rain, R.drawable.weather_sunny, // 35 rain and hail, 36 hot
			R.drawable.weather_storm, R.drawable.weather_storm, R.drawable.weather_storm, // 37-39 thunderstorms
			R.drawable.weather_rain, // 40 scattered showers
			R.drawable.weather_snow, R.drawable.weather_snow, R.drawable.weather_snow, // 41 heavy snow, 42 snow showers, 43 heavy snow
			R.drawable.weather_cloudy, // 44 partly cloudy
			R.drawable.weather_storm, R.drawable.weather_snow, R.drawable.weather_storm, // 45 thundershowers, 46 snow showers, 47 thundershowers
			R.drawable.weather_na, // 48 not available
	};

	final Condition condition = new Condition();
	final Units units = new Units();
	final Wind wind = new Wind();
	final Atmosphere atmosphere = new Atmosphere();
	final Astronomy astronomy = new Astronomy();
	final List<DailyForecast> dailyForecasts = new ArrayList<DailyForecast>(5);

	public static int[] getConditionIcons() {
		return CONDITION_ICONS;
	}

	public Condition getCondition() {
		return condition;
	}

	public Units getUnits() {
		return units;
	}

	public Wind getWind() {
		return wind;
	}

	public Atmosphere getAtmosphere() {
		return atmosphere;
	}

	public Astronomy getAstronomy() {
		return astronomy;
	}

	public List<DailyForecast> getDailyForecasts() {
		return dailyForecasts;
	}

	public static class Condition {
		public String temperature, text, code;
	}

	/** temperature is "C" or "F". */
	public static class Units {
		public String temperature, distance, speed;
	}

	public static class Wind {
		public String speed, direction;
	}

	public static class Atmosphere {
		public String humidity, visibility;
	}

	public static class Astronomy {
		public String sunrise, sunset;
	}

	public static class DailyForecast {
		public String day, code, low, high;
	}
}
