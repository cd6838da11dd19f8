/*
 * Builds the request URLs of the weather service and turns its replies into objects. The forecast
 * URL reads the static unit field, so a change to unit affects every later forecast request.
 * Search text and woeid are URL-encoded, while coordinates are written as plain doubles.
 * parseLocations reads a JSON place list into LocationInfo objects. parseForecast makes one pass
 * over an XML reply and fills a Forecast from the attributes of the elements it knows.
 * LocationInfo also carries a temperature text and an icon, which neither parser sets.
 */
package com.zenlelix.widget.weather;

import android.location.Location;
import android.net.Uri;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The weather service: the unit of the forecasts asked for, the URLs of its place search, place
 * look-up by coordinates and forecast, and the parsers of its replies.
 */
public final class WeatherService {

	/** "c" or "f": the unit that getForecastUrl asks for. */
	public static String unit = "c";

	private static final String WEATHER_URL = "http://weather.example/weather/";

	public static String getForecastUrl(String woeid) {
		// Uri.encode escapes the id, so woeid "123 4" with unit "c" gives forecast?w=123%204&u=c.
		return WEATHER_URL + "forecast?w=" + Uri.encode(woeid) + "&u=" + unit;
	}

	public static String getSearchUrl(String text) {
		return WEATHER_URL + "search?q=" + Uri.encode(text);
	}

	public static String getGeoLookupUrl(Location location) {
		// Uses Double's default text, so latitude 51.5 and longitude -0.12 give
		// near?lat=51.5&lon=-0.12.
		return WEATHER_URL + "near?lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
	}

	/** The places of a search or look-up reply: {"count":N,"places":[{woeid, locality, country}]}. */
	public static List<LocationInfo> parseLocations(String json) throws JSONException {
		// A reply without "places" throws JSONException, while an empty array yields an empty
		// list.
		JSONArray places = new JSONObject(json).getJSONArray("places");
		List<LocationInfo> locations = new ArrayList<LocationInfo>(places.length());
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			LocationInfo location = new LocationInfo();
			// woeid and locality are required, because getString throws when they are absent.
			// country is optional and becomes "" through optString.
			location.setWoeid(place.getString("woeid"));
			location.setLocality(place.getString("locality"));
			location.setCountry(place.optString("country"));
			locations.add(location);
		}
		return locations;
	}

	/** The forecast reply: a weather element with units, condition, wind, atmosphere, astronomy and forecast days. */
	public static Forecast parseForecast(String xml) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		Forecast forecast = new Forecast();
		// Only start tags are acted on, so nesting is ignored. An element seen twice overwrites
		// the earlier values, except forecast elements, which each add a day in document order.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("units".equals(name)) {
				// getAttributeValue returns null for an absent attribute, so any missing field
				// stays null.
				forecast.units.temperature = parser.getAttributeValue(null, "temperature");
				forecast.units.distance = parser.getAttributeValue(null, "distance");
				forecast.units.speed = parser.getAttributeValue(null, "speed");
			} else if ("condition".equals(name)) {
				forecast.condition.temperature = parser.getAttributeValue(null, "temperature");
				forecast.condition.text = parser.getAttributeValue(null, "text");
				forecast.condition.code = parser.getAttributeValue(null, "code");
			} else if ("wind".equals(name)) {
				forecast.wind.speed = parser.getAttributeValue(null, "speed");
				forecast.wind.direction = parser.getAttributeValue(null, "direction");
			} else if ("atmosphere".equals(name)) {
				forecast.atmosphere.humidity = parser.getAttributeValue(null, "humidity");
				forecast.atmosphere.visibility = parser.getAttributeValue(null, "visibility");
			} else if ("astronomy".equals(name)) {
				forecast.astronomy.sunrise = parser.getAttributeValue(null, "sunrise");
				forecast.astronomy.sunset = parser.getAttributeValue(null, "sunset");
			} else if ("forecast".equals(name)) {
				// Each forecast element becomes one DailyForecast, so a reply with five of them
				// yields five entries.
				Forecast.DailyForecast day = new Forecast.DailyForecast();
				day.day = parser.getAttributeValue(null, "day");
				day.low = parser.getAttributeValue(null, "low");
				day.high = parser.getAttributeValue(null, "high");
				day.code = parser.getAttributeValue(null, "code");
				forecast.dailyForecasts.add(day);
			}
		}
		return forecast;
	}

	/** A weather place, with the temperature text and condition icon last shown for it. */
	public static class LocationInfo {
		private String locality;
		private String woeid;
		private String country;
		/**
		 * Stays 0 until setIcon is called.
		 */
		private int icon;
		private String temperature;

		public String getLocality() {
			return locality;
		}

		public void setLocality(String locality) {
			this.locality = locality;
		}

		public String getWoeid() {
			return woeid;
		}

		public void setWoeid(String woeid) {
			this.woeid = woeid;
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public int getIcon() {
			return icon;
		}

		public void setIcon(int icon) {
			this.icon = icon;
		}

		/** For example "21°C". */
		public String getTemperature() {
			return temperature;
		}

		public void setTemperature(String temperature) {
			this.temperature = temperature;
		}

		@Override
		public String toString() {
			// Gives text such as "Paris,France (123) 21°C", and any unset field prints as "null".
			return locality + "," + country + " (" + woeid + ") " + temperature;
		}
	}
}
