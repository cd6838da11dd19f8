/*
 * Robolectric tests of the weather screen and the desktop weather view against a local HTTP server
 * that serves files from stubs/data. setUp starts the server on a free port and points both server
 * preference keys at it. It also gives the wallpaper manager a blue bitmap, which the shadow class
 * turns into a drawable, sets Celsius and clears LocationFinder's static instance. tearDown stops
 * the server. Replies come back on background threads, so tests poll with await, which idles the
 * main looper between checks. The field helper reads private state by reflection: the settings
 * panel, its timer and the current location.
 */
package com.zenlelix.widget.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelix.launcher.Launcher;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.TestLauncher;
import com.zenlelix.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

/** J33: the weather screen through the weather and country stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherTest.WallpaperShadow.class)
public class WeatherTest {
    /** Robolectric keeps the wallpaper that is set but has no drawable of it: this gives it one. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow extends ShadowWallpaperManager {
        /**
         * Returns a new BitmapDrawable on each call, built from the bitmap stored under
         * FLAG_SYSTEM, which is where setBitmap in setUp puts it.
         */
        @Implementation
        protected Drawable getDrawable() {
            return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), getBitmap(WallpaperManager.FLAG_SYSTEM));
        }
    }


    /**
     * Started in each setUp and stopped in tearDown, so no test sees another's server.
     */
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl() carries the chosen one.
        server = StandInServer.start(0, new File("stubs/data"));
        context = RuntimeEnvironment.getApplication();
        // Both host-named keys point at the local server. commit() writes before the activity
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("server_weather.example", server.baseUrl())
                .putString("server_restcountries.eu", server.baseUrl()).commit();
        Bitmap wallpaper = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.BLUE);
        // A plain 64×96 blue bitmap as the wallpaper behind the weather screen.
        WallpaperManager.getInstance(context).setBitmap(wallpaper);
        // unit is static and the desktop test leaves it at "f", so each test starts from Celsius.
        WeatherService.unit = "c";
        // Robolectric keeps statics between tests: the finder must use this test's location manager.
        Field finder = LocationFinder.class.getDeclaredField("instance");
        // The field is private; null is the owner because the field is static.
        finder.setAccessible(true);
        finder.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main thread's tasks until done holds; the HTTP requests run on background threads. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds 25 ms apart, about 10 s. The main looper is idled before each check so
        // callbacks posted from background threads run; on timeout, AssertionError fails the test.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    static String text(WidgetWeatherActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getDeclaredField looks only at the owner's exact class, so the field must be declared there
     * and not inherited.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void searchChoosePlaceShowsForecastRefreshesAndSwitchesUnit() throws Exception {
        WidgetWeatherActivity activity = Robolectric.buildActivity(WidgetWeatherActivity.class).setup().get();
        activity.findViewById(R.id.action_settings).performClick();
        // Opens search inside settings; typing "Lond" then starts the place query.
        activity.findViewById(R.id.setting_layout_action_search).performClick();
        ((EditText) activity.findViewById(R.id.setting_search_location)).setText("Lond");
        ListView list = (ListView) activity.findViewById(R.id.setting_search_layout_data);
        // Waits until the search reply has filled the list.
        await(() -> list.getAdapter().getCount() > 0);
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.setting_search_label_location);
        // The row joins the locality and the country with a comma.
        assertEquals("London,United Kingdom", row.getText().toString());

        // Choosing the place fetches its forecast; the await waits for the temperature label to
        // fill.
        row.performClick();
        await(() -> !text(activity, R.id.label_temperature_weather).isEmpty());
        assertEquals("London", text(activity, R.id.label_location));
        assertEquals("14°C", text(activity, R.id.label_temperature_weather));
        assertEquals("Showers", text(activity, R.id.label_weather));
        LineChartView chart = (LineChartView) activity.findViewById(R.id.image_line_chart);
        // Five values per series, one for each forecast day, lows and highs kept apart.
        assertArrayEquals(new int[] {10, 9, 11, 10, 8}, chart.lows);
        assertArrayEquals(new int[] {16, 17, 18, 19, 15}, chart.highs);
        TextView sunrise = (TextView) ((android.view.ViewGroup) activity.findViewById(R.id.layout_middle_label_data)).getChildAt(0);
        // The first middle label is the sunrise, in "h:mm am" form; the message shows the actual
        // text if the match fails.
        assertTrue(sunrise.getText().toString(), sunrise.getText().toString().matches("\\d+:\\d\\d am"));
        String[] data = new String[6];
        // Reads all six middle labels. Index 1 is the sunset, 2 the wind speed, 4 the visibility
        // and 5 the humidity; index 3 is not checked.
        for (int i = 0; i < 6; i++) {
            data[i] = ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.layout_middle_label_data)).getChildAt(i)).getText().toString();
        }
        assertTrue(data[1], data[1].endsWith(" pm"));
        assertEquals("22 km/h", data[2]);
        assertEquals("9 km", data[4]);
        assertEquals("81%", data[5]);
        assertTrue(text(activity, R.id.label_updated_time).startsWith(" Updated in "));
        // The chosen place's woeid and its temperature text are stored in the weather preferences.
        SharedPreferences stored = WidgetWeatherActivity.getPreferences(activity);
        assertEquals("5100005", stored.getString("woeid", null));
        assertEquals("14°C", stored.getString("temperature", null));

        // Refresh fetches the forecast again.
        ((TextView) activity.findViewById(R.id.label_temperature_weather)).setText("");
        // The label was cleared just before, so the await waits for a new fetch and doesn't pass
        // on the old text.
        activity.findViewById(R.id.layout_buttom).performClick();
        await(() -> !text(activity, R.id.label_temperature_weather).isEmpty());
        assertEquals("14°C", text(activity, R.id.label_temperature_weather));

        // Unchecking Celsius and closing the settings fetches Fahrenheit.
        activity.findViewById(R.id.action_settings).performClick();
        // Unchecks Celsius. Closing settings then fetches again in Fahrenheit, so 14°C becomes
        // 57°F and the highs change too.
        activity.findViewById(R.id.settting_action_swtich_unit).performClick();
        activity.findViewById(R.id.setting_action_back).performClick();
        await(() -> text(activity, R.id.label_temperature_weather).endsWith("°F"));
        assertEquals("57°F", text(activity, R.id.label_temperature_weather));
        assertArrayEquals(new int[] {61, 63, 64, 66, 59}, chart.highs);
    }

    @Test
    public void autoLocationLooksUpNearestPlaceAndStopsItsTimeout() throws Exception {
        // GPS must be enabled on the shadow manager before the activity asks for a location.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WidgetWeatherActivity activity = Robolectric.buildActivity(WidgetWeatherActivity.class).setup().get();
        activity.findViewById(R.id.action_settings).performClick();
        activity.findViewById(R.id.setting_layout_action_auto_search).performClick();
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.80);
        paris.setLongitude(2.30);
        paris.setTime(System.currentTimeMillis());
        // A fix near Paris (48.80, 2.30), stamped with the current time, is delivered to the
        // listeners.
        shadowOf(manager).simulateLocation(paris);
        // The nearest-place lookup sets the label to Paris and stores woeid 5100008.
        await(() -> "Paris".equals(text(activity, R.id.label_location)));
        assertEquals("5100008", WidgetWeatherActivity.getPreferences(activity).getString("woeid", null));

        // The 10 s timeout that reports a failed auto-location was cancelled.
        Timer timeout = (Timer) field(field(activity, "settingPanel"), "autoSearchTimer");
        try {
            // java.util.Timer throws IllegalStateException on schedule once cancelled, so
            // scheduling succeeds only if the timer still runs. The empty task is set 60 s out and
            // does nothing.
            timeout.schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
            fail("the auto-location timeout is still running");
        } catch (IllegalStateException expected) {
        }
        // No toast at all, so the failure report never fired.
        assertNull(ShadowToast.getLatestToast());
    }

    /** A stored place, London, with its rain icon. */
    private static WeatherService.LocationInfo london() {
        // London with woeid 5100005 and the rain icon; the temperature is left unset unless a test
        // sets it.
        WeatherService.LocationInfo london = new WeatherService.LocationInfo();
        london.setLocality("London");
        london.setWoeid("5100005");
        london.setIcon(R.drawable.weather_rain);
        return london;
    }

    @Test
    public void shorterForecastFillsItsDaysAndALookupWithNoMatchKeepsThePlace() throws Exception {
        WeatherService.LocationInfo london = london();
        SharedPreferences.Editor editor = WidgetWeatherActivity.getPreferencesEditor(context);
        // Stores the place, then a forecast reply with only two days, through the same editor; the
        // activity shows it without a search.
        WidgetWeatherActivity.saveLocation(london, editor);
        WidgetWeatherActivity.saveLastForecast("<weather><units temperature=\"C\" distance=\"km\" speed=\"km/h\"/>"
                + "<condition temperature=\"14\" text=\"Showers\" code=\"11\"/><wind speed=\"22\" direction=\"240\"/>"
                + "<atmosphere humidity=\"81\" visibility=\"9\"/><astronomy sunrise=\"4:44 am\" sunset=\"9:18 pm\"/>"
                + "<forecast day=\"Mon\" low=\"10\" high=\"16\" code=\"11\"/><forecast day=\"Tue\" low=\"9\" high=\"17\" code=\"12\"/></weather>", editor);
        WidgetWeatherActivity activity = Robolectric.buildActivity(WidgetWeatherActivity.class).setup().get();
        await(() -> !text(activity, R.id.label_temperature_weather).isEmpty());
        assertEquals("14°C", text(activity, R.id.label_temperature_weather));
        // Two days fill the first two highs (16, 17); the three remaining slots stay 0.
        assertArrayEquals(new int[] {16, 17, 0, 0, 0}, ((LineChartView) activity.findViewById(R.id.image_line_chart)).highs);

        // A coordinate or capital look-up that matches no place leaves the place as it was.
        ((WeatherRequestTask.TaskCallback) field(activity, "settingPanel")).onTaskResult("{\"count\":0,\"places\":[]}", 101);
        assertEquals("5100005", ((WeatherService.LocationInfo) field(activity, "currentLocation")).getWoeid());
    }

    @Test
    public void withNoPlaceTheDesktopAndTheScreenTakeTheCountryCapital() throws Exception {
        // With no stored place, the desktop view starts with the text "Weather".
        Launcher launcher = TestLauncher.start();
        TextView desktop = (TextView) launcher.findViewById(R.id.weather_view);
        assertEquals("Weather", desktop.getText().toString());
        // Runs the main-looper work due within the next 10 s of clock time, then polls until a
        // Celsius reading appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> desktop.getText().toString().endsWith("°C"));
        // The place falls back to the capital, Washington, D.C., at 24°C.
        assertEquals("Washington, D.C. 24°C", desktop.getText().toString());

        // Clears the weather preferences so the screen also starts with no place; the refresh
        // click then fetches the capital's forecast.
        WidgetWeatherActivity.getPreferencesEditor(context).clear().commit();
        WidgetWeatherActivity activity = Robolectric.buildActivity(WidgetWeatherActivity.class).setup().get();
        activity.findViewById(R.id.layout_buttom).performClick();
        await(() -> !text(activity, R.id.label_temperature_weather).isEmpty());
        assertEquals("Washington, D.C.", text(activity, R.id.label_location));
        assertEquals("24°C", text(activity, R.id.label_temperature_weather));
    }

    @Test
    public void desktopShowsTheStoredPlaceAndOpensTheWeatherScreen() throws Exception {
        WeatherService.LocationInfo london = london();
        // Stores a temperature ending in °F with the place.
        london.setTemperature("57°F");
        WidgetWeatherActivity.saveLocation(london, WidgetWeatherActivity.getPreferencesEditor(context));
        Launcher launcher = TestLauncher.start();
        TextView desktop = (TextView) launcher.findViewById(R.id.weather_view);
        assertEquals("London 57°F", desktop.getText().toString());
        // Starting the launcher with that temperature turns the static unit to "f", over the "c"
        // from setUp.
        assertEquals("f", WeatherService.unit);

        desktop.performClick();
        // Clicking the desktop view starts WidgetWeatherActivity.
        assertEquals(WidgetWeatherActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void parsesPlacesAndForecastReplies() throws Exception {
        // Each place prints as locality,country, then the woeid in brackets, then null for a value
        // this reply does not carry.
        assertEquals("[Rome,Italy (5100012) null, Roma,Italia (9) null]", WeatherService.parseLocations(
                "{\"count\":2,\"places\":[{\"woeid\":\"5100012\",\"locality\":\"Rome\",\"country\":\"Italy\"},"
                        + "{\"woeid\":\"9\",\"locality\":\"Roma\",\"country\":\"Italia\"}]}").toString());
        // A reply with zero places gives an empty list.
        assertTrue(WeatherService.parseLocations("{\"count\":0,\"places\":[]}").isEmpty());
        // Every attribute is kept as a string, grouped into units, condition, atmosphere,
        // astronomy and a list of day entries in reply order.
        Forecast forecast = WeatherService.parseForecast("<weather><units temperature=\"F\" distance=\"mi\" speed=\"mph\"/>"
                + "<condition temperature=\"57\" text=\"Showers\" code=\"11\"/><wind speed=\"14\" direction=\"240\"/>"
                + "<atmosphere humidity=\"81\" visibility=\"6\"/><astronomy sunrise=\"4:44 am\" sunset=\"9:18 pm\"/>"
                + "<forecast day=\"Mon\" low=\"50\" high=\"61\" code=\"11\"/><forecast day=\"Tue\" low=\"48\" high=\"63\" code=\"39\"/></weather>");
        assertEquals("F", forecast.getUnits().temperature);
        assertEquals("mph", forecast.getUnits().speed);
        assertEquals("11", forecast.getCondition().code);
        assertEquals("9:18 pm", forecast.getAstronomy().sunset);
        assertEquals("6", forecast.getAtmosphere().visibility);
        assertEquals(2, forecast.getDailyForecasts().size());
        assertEquals("Tue", forecast.getDailyForecasts().get(1).day);
        assertEquals("63", forecast.getDailyForecasts().get(1).high);
        // The icon table is indexed by condition code: 48 maps to weather_na and 11 to
        // weather_rain.
        assertEquals(R.drawable.weather_na, Forecast.getConditionIcons()[48]);
        assertEquals(R.drawable.weather_rain, Forecast.getConditionIcons()[11]);
    }
}
