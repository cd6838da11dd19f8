/*
 * Shows a weather screen over a blurred copy of the wallpaper and sends its requests through
 * WeatherRequestTask, told apart by task id. 103 fetches the SIM country's capital, 101 turns a
 * place into locations whose first match becomes current, 104 fills the search list, and 102
 * fetches a forecast. Forecast JSON is saved to preferences and handed to ForecastTask, which
 * parses it off the UI thread, fills the views and persists the location with its temperature,
 * icon and update time. SettingPanel owns the settings and search overlays, location-finder auto
 * search with a ten-second timeout, and the temperature unit held in WeatherService.unit.
 */
package com.zenlelix.widget.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelix.ad.SimCountry;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.widget.weather.WeatherRequestTask.TaskCallback;
import com.zenlelix.widget.weather.Forecast.DailyForecast;
import com.zenlelix.widget.weather.WeatherService.LocationInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shows the weather forecast of the saved location.
 * The UI has a background with a blurred view of the device wallpaper.
 */
public class WidgetWeatherActivity extends Activity implements TaskCallback{

	/**
	 * Receives the current location when the activity is destroyed; see onDestroy.
	 */
	public static interface WeatherCallback{
		void onLocationResult(LocationInfo location);
	}
	/**
	 * Held weakly so a registered listener can still be garbage collected; being static, one
	 * listener is shared by every instance of the activity.
	 */
	public static WeakReference<WeatherCallback> weatherListener;
	/**
	 * The forecast request in flight; each new forecast request cancels the previous one first.
	 */
	private WeatherRequestTask forecastRequest;
	private LineChartView chartView;
	private LinearLayout dateLayout,iconLayout,dataLayout;
	private TextView locationLabel,temperatureLabel,weatherLabel;
	private ImageView weatherImage;
	private View settingsButton,updateButton,backButton;
	private TextView updatedTimeLabel;
	private RelativeLayout bottomLayout;
	/**
	 * Null until a location is restored from preferences or chosen; onResume and the update bar
	 * both branch on it.
	 */
	private LocationInfo currentLocation;
	private SharedPreferences preferences;
	/**
	 * Used by the static save helpers from this activity; each of those saves commits at once.
	 */
	private SharedPreferences.Editor editor;
	private Animation rotateAnimation;
	private SettingPanel settingPanel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_weather_activity_main);
		// View initialize
		settingsButton = findViewById(R.id.action_settings);
		bottomLayout = (RelativeLayout)findViewById(R.id.layout_buttom);
		updateButton = findViewById(R.id.action_update);
		locationLabel = (TextView)findViewById(R.id.label_location);
		weatherImage = (ImageView)findViewById(R.id.image_weather);
		temperatureLabel = (TextView)findViewById(R.id.label_temperature_weather);
		weatherLabel = (TextView)findViewById(R.id.label_weather);
		dateLayout = (LinearLayout)findViewById(R.id.layout_middle_label_date);
		iconLayout = (LinearLayout)findViewById(R.id.layout_middle_image_weather);
		dataLayout = (LinearLayout)findViewById(R.id.layout_middle_label_data);
		updatedTimeLabel = (TextView)findViewById(R.id.label_updated_time);
		backButton = findViewById(R.id.action_back);
		settingsButton = findViewById(R.id.action_settings);
		chartView = (LineChartView) findViewById(R.id.image_line_chart);
		settingPanel = new SettingPanel(this);
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.widget_weather_tween_rotate);
		// Members initialize.
		preferences = getSharedPreferences("widget_weather_preference", MODE_PRIVATE);
		editor = preferences.edit();
																		
		
		// Get blur bitmap as background.		
		View view = findViewById(R.id.layout_boss);
        Context context = getApplicationContext();
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)(context.getSystemService(Context.WINDOW_SERVICE));
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The cast requires the wallpaper drawable to be a BitmapDrawable; any other drawable type
        // throws ClassCastException here.
        BitmapDrawable wallpaper = ((BitmapDrawable) wallpaperManager.getDrawable());
        float blurScale =8.0f; // adjust this factor to get finer or coarser effect
        // Draws the wallpaper at one eighth of its size before blurring, so a 1080x1920 wallpaper
        // becomes a 135x240 bitmap and the blur works on far fewer pixels.
        Bitmap background = Bitmap.createBitmap((int)(wallpaper.getBitmap().getWidth()/blurScale), 
                        (int)(wallpaper.getBitmap().getHeight()/blurScale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(background);
        // Shifts by the view's offset, scaled by the same factor, so the drawn region lines up
        // with where the view sits.
        canvas.translate(-view.getLeft()/blurScale, -view.getTop()/blurScale);
        canvas.scale(1/blurScale, 1/blurScale);
        Paint paint = new Paint();
        // Bitmap filtering smooths the downscale instead of simply dropping pixels.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(wallpaper.getBitmap(), 0, 0, paint);
				
		Bitmap bitmap = BitmapBlur.BlurKernel.blur(background);
		// setBackground exists from API 16 on; older releases only have setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(new BitmapDrawable(context.getResources(),bitmap));
	    } else {
	        view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
	    }		
		
		// Set Listeners
		bottomLayout.setOnClickListener(new View.OnClickListener() {
			// Kept across taps so a second tap cancels the previous capital request.
			WeatherRequestTask task;
			@Override
			public final void onClick(View view) {
				if (currentLocation != null) {
					String forecastUrl = WeatherService.getForecastUrl(currentLocation.getWoeid());
					if (forecastRequest != null) {
						// Passing true asks to interrupt the running request, unless it was
						// already cancelled.
						forecastRequest.cancel(!forecastRequest.isCancelled());
					}
					forecastRequest = new WeatherRequestTask();
					forecastRequest.setCallback(WidgetWeatherActivity.this);
					forecastRequest.setTaskId(102);
					forecastRequest.execute(new String[]{forecastUrl});
					if (updateButton != null) {
						// The spinning update icon stops in onError or when ForecastTask finishes
						// drawing.
						updateButton.startAnimation(rotateAnimation);
					}
				} else {
					String reverseUrl = SettingPrefs.serverUrl(WidgetWeatherActivity.this, "https://restcountries.eu/rest/v1/alpha?codes=" + SimCountry.getSimCountry(WidgetWeatherActivity.this));
					if (task != null) {
						task.cancel(!task.isCancelled());
					}
					task = new WeatherRequestTask();
					task.setCallback(WidgetWeatherActivity.this);
					task.setTaskId(103);
					task.execute(new String[]{reverseUrl});
					if (updateButton != null) {
						updateButton.startAnimation(rotateAnimation);
					}
				}
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				finish();
			}
		});
		settingsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				settingPanel.show();
			}
		});
		// Loaded last, after the panel and listeners exist; onResume then chooses between showing
		// the cached forecast and asking for a location.
		currentLocation = loadLocation(preferences);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (currentLocation != null) {
			// Re-parses the cached forecast JSON with the saved update time, so the label keeps
			// the original fetch time rather than a new one.
			new ForecastTask(currentLocation, preferences.getString("time", null)).execute(
					preferences.getString("last_weather_forecast", null));
		} else {
			// Without a saved location the user is asked to open the settings panel and set one.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.HoloLightAlertDialog);
			alertDialogBuilder.setTitle("Warning");
			final TextView textView = new TextView(this);
			textView.setText("No location, set it in setting");
			textView.setTextSize(15);
			textView.setPadding(20, 10, 10, 20);
			textView.setTextColor(Color.BLACK);
			alertDialogBuilder.setView(textView);
			alertDialogBuilder.setPositiveButton("Set location", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					settingPanel.show();
				}
			});
	    	alertDialogBuilder.create().show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back closes the innermost open layer first: the search overlay, then the settings panel,
        // and only then the activity.
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
        	if (settingPanel.isSearchShown()) {
        		settingPanel.hideSearch();
            } else if (settingPanel.isShown()) {
            	settingPanel.hide();
            } else {
                result = super.onKeyDown(keyCode, event);
            }
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }
	
	@Override
	public final void onTaskResult(String json, int taskId) {
		// Only requests whose callback is the activity arrive here, 102 forecasts and 103 country
		// lookups; 101 and 104 replies go to SettingPanel.
		switch (taskId) {
		case 102: // forecast data
			// The raw JSON is saved before parsing so onResume can redraw it later; the null time
			// makes ForecastTask stamp and save the current time.
			saveLastForecast(json, editor);
			new ForecastTask(currentLocation, null).execute(json);
			break;
		case 103: // country capital, used to look up a default location
			try {
				// Takes the capital of the first country in the array and searches for it as a
				// place name; a JSON failure ends the chain here.
				String capital = new JSONArray(json).getJSONObject(0).getString("capital");
				capital = WeatherService.getSearchUrl(capital);
				WeatherRequestTask task = new WeatherRequestTask();
				// Routed to the panel, whose 101 branch makes the first match the current location
				// and requests its forecast.
				task.setCallback(settingPanel);
				task.setTaskId(101);
				task.execute(new String[]{capital});
			} catch (JSONException e) {
			}
		}
	}
	
	@Override
	public final void onError(Exception ex) {
		// Stops the update icon started by any forecast or lookup request, then shows the error
		// text.
		updateButton.clearAnimation();
		Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
	}
	
	public static void saveLocation(LocationInfo location, SharedPreferences.Editor editor) {
		// Each put is committed separately; a null location or editor writes nothing.
		if (editor != null && location != null) {
			editor.putString("locality", location.getLocality()).commit();
			editor.putString("woeid", location.getWoeid()).commit();
			editor.putString("country", location.getCountry()).commit();
			editor.putInt("icon", location.getIcon()).commit();
			editor.putString("temperature", location.getTemperature()).commit();
		}
	}
	public static LocationInfo loadLocation(SharedPreferences preferences) {
		LocationInfo location = null;
		// A location counts as saved only when a woeid exists and the stored icon is nonzero;
		// ForecastTask stores the icon it displayed, a drawable resource id.
		if (preferences.getString("woeid", null) != null
				&& preferences.getInt("icon", 0) != 0) {
			location = new LocationInfo();
			location.setLocality(preferences.getString("locality", null));
			location.setWoeid(preferences.getString("woeid", null));
			location.setCountry(preferences.getString("country", null));
			location.setIcon(preferences.getInt("icon", 0));
			location.setTemperature(preferences.getString("temperature", null));
			Log.e("weather", location.toString());
		}
		return location;
	}
	public static void saveLastForecast(String json, SharedPreferences.Editor editor) {
		if (editor != null && json != null) {
			// Stores the raw forecast JSON that onResume re-parses; null JSON is not written.
			editor.putString("last_weather_forecast", json).commit();
		}
	}
	public static void saveTime(String time, SharedPreferences.Editor editor) {
		if (editor != null && time != null) {
			// The time is stored with its leading space, exactly as ForecastTask formats it.
			editor.putString("time", time).commit();
		}
	}
	public static SharedPreferences.Editor getPreferencesEditor(Context context) {
		// Uses the same file name as onCreate, so other classes read and write the same store.
		return context.getSharedPreferences("widget_weather_preference", MODE_PRIVATE).edit();
	}
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("widget_weather_preference", MODE_PRIVATE);
	}
	
	@Override
	protected void onDestroy() {
		// Reports the location, which may be null, only if the listener has not been collected.
		if (weatherListener != null && weatherListener.get() != null) {
			weatherListener.get().onLocationResult(currentLocation);
		}
		super.onDestroy();
	}
	
	/**
	 * Launches and shows the UI of this weather;
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, WidgetWeatherActivity.class);
		context.startActivity(intent);
	}
	/**
	 * Set weather location change listener;
	 */
	public static void setWeatherListener(WeatherCallback listener) {
		// Replaces any previously registered listener.
		weatherListener = new WeakReference<WidgetWeatherActivity.WeatherCallback>(listener);
	}
	/**
	 * Controls the settings and location search overlays laid over the main view, and answers 101
	 * and 104 replies and location-finder results.
	 */
	final class SettingPanel implements TextWatcher,View.OnClickListener, CompoundButton.OnCheckedChangeListener, 
			  TextView.OnEditorActionListener, LocationFinder.LocationCallback, TaskCallback{
		private Context context;
		
		private LinearLayout settingLayout;
		private View settingBackButton;
		private CheckBox unitSwitch;
		private TextView currentLocationLabel;
		private LinearLayout searchActionLayout,searchLayout;
		private View searchBackButton,searchClearButton;
		private EditText searchInput;
		private ListView searchList;
		private List<LocationInfo> searchResults;
		private SearchResultAdapter searchAdapter;
		private LinearLayout autoSearchLayout;
		private ProgressBar progressBar;
		private View locationIcon;
		/**
		 * Unit checkbox state when the panel opened; hide compares against it to decide whether to
		 * refetch.
		 */
		private boolean savedUnit = true;
		/**
		 * The search request in flight; each new query cancels it.
		 */
		private WeatherRequestTask searchTask;
		private LocationFinder locationFinder;
		/**
		 * Fires SearchTimeoutTask ten seconds after auto search starts unless stopAutoSearch
		 * cancels it first.
		 */
		private Timer autoSearchTimer;
		/**
		 * Bound to the main looper because SearchTimeoutTask runs on the Timer's own thread, while
		 * clearing animations and showing a Toast must happen on the UI thread.
		 */
		Handler handler;
		  
		public SettingPanel(Context context) {
			super();
			// The lookups below use the activity's findViewById, so the panel must be built after
			// setContentView, as onCreate does.
			this.context = context;
			
			// Initialize
			settingLayout = (LinearLayout) findViewById(R.id.layout_setting);
			settingBackButton = settingLayout.findViewById(R.id.setting_action_back);
			settingBackButton.setOnClickListener(this);
			unitSwitch = (CheckBox) settingLayout.findViewById(R.id.settting_action_swtich_unit);
			unitSwitch.setOnCheckedChangeListener(this);
			currentLocationLabel = (TextView) settingLayout.findViewById(R.id.setting_label_currentL);
			searchActionLayout = (LinearLayout) settingLayout.findViewById(R.id.setting_layout_action_search);
			searchActionLayout.setOnClickListener(this);
			searchLayout = (LinearLayout) findViewById(R.id.layout_setting_search);
			searchBackButton = searchLayout.findViewById(R.id.setting_search_action_back);
			searchBackButton.setOnClickListener(this);
			searchInput = (EditText) searchLayout.findViewById(R.id.setting_search_location);
			searchInput.setOnEditorActionListener(this);
			// Typing starts searches through onTextChanged; the keyboard's search key starts one
			// through onEditorAction.
			searchInput.addTextChangedListener(this);
			searchClearButton = searchLayout.findViewById(R.id.setting_search_action_clear);
			searchClearButton.setOnClickListener(this);
			searchList = (ListView) searchLayout.findViewById(R.id.setting_search_layout_data);
			searchAdapter = new SearchResultAdapter();
			searchList.setAdapter(searchAdapter);
			autoSearchLayout = (LinearLayout) findViewById(R.id.setting_layout_action_auto_search);
			autoSearchLayout.setOnClickListener(this);
			locationIcon = findViewById(R.id.setting_image_location);
			handler = new Handler(Looper.getMainLooper()) {
				
				@Override
				public void handleMessage(Message msg) {
					// Any message means the auto search timed out; the message code is not
					// checked.
					stopAutoSearch();
					Toast.makeText(WidgetWeatherActivity.this, "Can not auto get location, " +
							"please click \"Change location\" to set", Toast.LENGTH_LONG).show();
				}
			};
		}
		
		private void stopAutoSearch() {
			// Each part is null-checked, so this may run before auto search ever started;
			// cancelling the timer also drops its pending timeout.
			if (autoSearchTimer != null) {
				autoSearchTimer.cancel();
			}
			if (locationIcon != null) {
				locationIcon.clearAnimation();
			}
			if (locationFinder != null) {
				locationFinder.stop();
			}
		}
	
		public final void setUnitChecked(boolean isChecked) {
			unitSwitch.setChecked(isChecked);
		}
		
		public final Context getContext() {
			return context;
		}
		
		public final void setCurrentLocation(String location) {
			currentLocationLabel.setText(location);
		}
		
		public final void show() {
			settingLayout.setVisibility(View.VISIBLE);
			// Snapshot of the unit so hide can tell whether it changed while the panel was open.
			savedUnit = unitSwitch.isChecked();
		}
		
		public final void hide() {
			settingLayout.setVisibility(View.GONE);
			stopAutoSearch();
			// If the temperature unit has changed, regenerate weather forecast data.
			if (savedUnit != unitSwitch.isChecked()) {
				// onCheckedChanged has already put the new unit in WeatherService.unit, so the
				// fresh request asks for that unit; with no location nothing is fetched.
				if (currentLocation != null) {
					String forecastUrl = WeatherService.getForecastUrl(currentLocation.getWoeid());
					if (forecastRequest != null) {
						forecastRequest.cancel(!forecastRequest.isCancelled());
					}
					forecastRequest = new WeatherRequestTask();
					forecastRequest.setCallback(WidgetWeatherActivity.this);
					forecastRequest.setTaskId(102);
					forecastRequest.execute(new String[]{forecastUrl});
					if (updateButton != null) {
						updateButton.startAnimation(rotateAnimation);
					}
				}
			}
		}
		public final boolean isShown() {
			return settingLayout.getVisibility() == View.VISIBLE;
		}
		
		private void showSearchProgress() {
			// The progress bar is looked up on first use; hideSearchProgress does nothing until
			// then.
			if (progressBar == null) {
				progressBar = (ProgressBar) findViewById(R.id.setting_search_finding);
			}
			progressBar.setVisibility(View.VISIBLE);
		}
		
		private void hideSearchProgress() {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}
		public final void hideSearch() {
			searchLayout.setVisibility(View.GONE);
			hideSearchProgress();
			if (searchTask != null) {
				searchTask.cancel(!searchTask.isCancelled());
			}
			// Clearing empties the field, which fires onTextChanged with length 0, so no new
			// search starts.
			clearSearch();
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).
	        		hideSoftInputFromWindow(searchLayout.getWindowToken(), 0);
		}
		public final boolean isSearchShown() {
			return searchLayout.getVisibility() == View.VISIBLE;
		}
		
		private void clearSearch() {
			searchInput.setText(null);
			// The adapter constructor created the list, so it is not null here.
			searchResults.clear();
			searchAdapter.notifyDataSetChanged();
			if (searchTask != null) {
				searchTask.cancel(!searchTask.isCancelled());
			}
			hideSearchProgress();
		}	
		@Override
		public final void onClick(View view) {
			// One listener serves all panel views, told apart by id; list rows also land here
			// through the listener set in SearchResultAdapter.
			switch (view.getId()) {
			case R.id.setting_search_action_back:
				hideSearch();
				break;
			case R.id.setting_action_back:
				hide();
				break;
			case R.id.setting_layout_action_search:
				stopAutoSearch();
				searchLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.setting_layout_action_auto_search:
				// Starts the location finder and a ten-second timeout; whichever comes first, the
				// 101 reply or SearchTimeoutTask, calls stopAutoSearch.
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.widget_weather_tween_updown);
				locationIcon.startAnimation(anim);
				locationFinder = LocationFinder.getInstance(context);
				locationFinder.setCallback(this);
				locationFinder.start();
				autoSearchTimer = new Timer();
				autoSearchTimer.schedule(new SearchTimeoutTask(this), 10000);
				break;
			case R.id.setting_search_action_clear:
				clearSearch();
				break;
			case R.id.setting_search_label_location:
				// The tag is the LocationInfo bound to this row in getView, so the tapped row
				// becomes the current location.
				currentLocation = (LocationInfo) view.getTag();
				setCurrentLocation(currentLocation.getLocality());
				hideSearch();
				if (currentLocation != null) {
					String forecastUrl = WeatherService.getForecastUrl(currentLocation.getWoeid());
					if (forecastRequest != null) {
						forecastRequest.cancel(!forecastRequest.isCancelled());
					}
					forecastRequest = new WeatherRequestTask();
					forecastRequest.setCallback(WidgetWeatherActivity.this);
					forecastRequest.setTaskId(102);
					forecastRequest.execute(new String[]{forecastUrl});
					if (updateButton != null) {
						updateButton.startAnimation(rotateAnimation);
					}
				}
				break;
			}
		}
		@Override
		public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				showSearchProgress();
				searchLocation(WeatherService.getSearchUrl(view.getText().toString()));
				break;
			}
			// Returning false leaves the editor's default handling of the action in place.
			return false;
		}
		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
			// Searches once at least two characters are typed, so "P" sends nothing while "Pa"
			// does; every later keystroke sends a new query.
			if(s.length() > 1) {
				showSearchProgress();
				searchLocation(WeatherService.getSearchUrl(s.toString()));
			}
		}
		@Override
		public final void afterTextChanged(Editable s) {
			
		}
		private void searchLocation(String query) {
			// Cancels the query in flight before starting the new one, so only the latest search
			// is live.
			if (searchTask != null) {
				searchTask.cancel(!searchTask.isCancelled());
			}
			searchTask = new WeatherRequestTask();
			searchTask.setCallback(this);
			searchTask.setTaskId(104);
			searchTask.execute(new String[]{query});
		}
		@Override
		public final void onTaskResult(String json, int taskId) {
			switch (taskId) {
			case 104: // location search results
				try {
					// The field is replaced by a new list; the adapter reads the field on each
					// call, so notifyDataSetChanged shows the new list.
					searchResults = WeatherService.parseLocations(json);
					Log.e("weather", searchResults.toString());
				} catch (JSONException e) {
					// On bad JSON the list shows a single row whose locality is the error message.
					searchResults = new ArrayList<LocationInfo>(1);
					LocationInfo location = new LocationInfo();
					location.setLocality(e.getMessage());
					searchResults.add(location);
					Log.e("weather", e.getMessage() + ">>>>>");
				}
				hideSearchProgress();
				searchAdapter.notifyDataSetChanged();
				break;
			case 101: // location lookup, the first match becomes the current location
				try {
					// Ends any auto search, including its pending timeout, since a lookup reply
					// has arrived.
					stopAutoSearch();
					// The first parsed location becomes the current one, and its forecast is
					// requested at once. With no match the current location stays.
					List<LocationInfo> found = WeatherService.parseLocations(json);
					if (found.isEmpty()) {
						break;
					}
					currentLocation = found.get(0);
					if (currentLocation != null) {
						String forecastUrl = WeatherService.getForecastUrl(currentLocation.getWoeid());
						if (forecastRequest != null) {
							forecastRequest.cancel(!forecastRequest.isCancelled());
						}
						forecastRequest = new WeatherRequestTask();
						forecastRequest.setCallback(WidgetWeatherActivity.this);
						forecastRequest.setTaskId(102);
						forecastRequest.execute(new String[]{forecastUrl});
						if (updateButton != null) {
							updateButton.startAnimation(rotateAnimation);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			}
		}
		@Override
		public final void onError(Exception ex) {
			// Only the search spinner is hidden; a running auto search stays armed until its
			// timeout fires.
			hideSearchProgress();
			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
		@Override
		public final void onLocationFound(Location location) {
			// Stops the finder after the first fix; the timeout stays armed until the 101 reply
			// arrives.
			if (locationFinder != null) {
				locationFinder.stop();
			}
			String geoUrl = WeatherService.getGeoLookupUrl(location);
			WeatherRequestTask task = new WeatherRequestTask();
			task.setCallback(this);
			task.setTaskId(101);
			task.execute(new String[]{geoUrl});
		}	
		@Override
		public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checked means Celsius. setUnitChecked in ForecastTask sets the box, which keeps
			// WeatherService.unit in step with the units of the displayed forecast.
			if (isChecked) {
				// Checked selects "c", unchecked selects "f".
				WeatherService.unit = "c";
			} else {
				WeatherService.unit = "f";
			}
		}

		/**
		 * Reads the panel's searchResults field on every call, so it follows the list even after
		 * onTaskResult replaces it.
		 */
		private final class SearchResultAdapter extends BaseAdapter {

			public SearchResultAdapter() {
				// Creates the list if needed, so clearSearch and getCount do not see null.
				if (searchResults == null) {
					searchResults = new ArrayList<LocationInfo>(1);
				}
			}
			@Override
			public final int getCount() {
				return searchResults.size();
			}
			@Override
			public Object getItem(int position) {
				return searchResults.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycles rows; text, tag and listener are rebound each time, so a recycled row
				// does not keep its previous location.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.widget_weather_setting_search_listitem, parent,
							false);
				}
				final LocationInfo location = searchResults.get(position);
				final TextView textView = (TextView) convertView.findViewById(R.id.setting_search_label_location);
				// Shows locality and country joined by a comma with no space, for example
				// "Paris,France".
				textView.setText(new StringBuilder().append(location.getLocality()).append(",").append(location.getCountry()).toString());
				textView.setTag(location);
				textView.setOnClickListener(SettingPanel.this);
				return convertView;
			}

		}
	}
	/**
	 * Parses a forecast off the UI thread and fills the screen. The string passed to execute goes
	 * straight to WeatherService.parseForecast.
	 */
	final class ForecastTask extends AsyncTask<String, Void, Forecast> {
		
		/**
		 * The location the forecast belongs to; onPostExecute writes the shown temperature and
		 * icon into it and saves it.
		 */
		private LocationInfo location;
		/**
		 * Null means a fresh forecast that gets a new timestamp; a saved string reuses the
		 * original fetch time.
		 */
		private String time;
		
		public ForecastTask(LocationInfo location, String time) {
			this.location = location;
			this.time = time;
		}
	
		@Override
		protected Forecast doInBackground(String... params) {
			// Runs off the UI thread; every view update waits for onPostExecute.
			return parseForecast(params);
		}
		
		@Override
		protected void onPostExecute(Forecast forecast) {
			// A failed parse or a missing location leaves the screen as it is.
			if (forecast == null || location == null) {
				return;
			}
			
			locationLabel.setText(location.getLocality());
			settingPanel.setCurrentLocation(location.getLocality());
			StringBuilder builder = new StringBuilder();
			builder.append(forecast.getCondition().temperature);
			// Only units "C" counts as Celsius; any other value is shown as Fahrenheit, and the
			// checkbox follows the forecast's units.
			if ("C".equals(forecast.getUnits().temperature)) {
				builder.append("°C");
				chartView.setUnit("°C");
				settingPanel.setUnitChecked(true);
			} else {
				builder.append("°F");
				chartView.setUnit("°F");
				settingPanel.setUnitChecked(false);
			}
			temperatureLabel.setText(builder.toString());
			weatherLabel.setText(forecast.getCondition().text);
			// Resource handling...
			final int[] icons = Forecast.getConditionIcons();
			// Kept when the condition code is not a number; a code such as "32" selects icons[32].
			int conditionIconIndex = 48;
			try {
				conditionIconIndex = Integer.parseInt(forecast.getCondition().code);
			} catch (Exception e) {
			}
			weatherImage.setImageResource(icons[conditionIconIndex]);
			// One slot per day; days missing from the forecast stay 0 in both arrays.
			final int[] lows = new int[5];
			final int[] highs = new int[5];
			// Walks the date cells and fills each one that has a matching day; the icon row is
			// indexed the same way.
			for (int i = 0; i < dateLayout.getChildCount(); i++) {
				if (forecast.getDailyForecasts().size() > i) {
					DailyForecast daily = forecast.getDailyForecasts().get(i);
					((TextView) dateLayout.getChildAt(i)).setText(daily.day);
					((ImageView) iconLayout.getChildAt(i)).setImageResource(icons[Integer
							.parseInt(daily.code)]);
					lows[i] = Integer.parseInt(daily.low);
					highs[i] = Integer.parseInt(daily.high);
				}
			}
			chartView.setTemperatures(lows, highs);
			((TextView) dataLayout.getChildAt(0)).setText(forecast.getAstronomy().sunrise);
			((TextView) dataLayout.getChildAt(1)).setText(forecast.getAstronomy().sunset);
			((TextView) dataLayout.getChildAt(2)).setText(new StringBuilder()
					.append(forecast.getWind().speed).append(" ").append(forecast.getUnits().speed)
					.toString());
			((TextView) dataLayout.getChildAt(3)).setText(new StringBuilder()
					.append(forecast.getWind().direction).append("°").toString());
			((TextView) dataLayout.getChildAt(4)).setText(new StringBuilder()
					.append(forecast.getAtmosphere().visibility).append(" ").append(forecast.getUnits().distance).toString());
			((TextView) dataLayout.getChildAt(5)).setText(new StringBuilder()
					.append(forecast.getAtmosphere().humidity).append("%").toString());
			if (time == null) {
				// With no saved time the current clock is used and stored, for example " 03:07
				// PM", which the label below turns into " Updated in 03:07 PM".
				time = new SimpleDateFormat(" hh:mm a").format(new Date());
				saveTime(time, editor);
			}
			updatedTimeLabel.setText(" Updated in" + time);
			updateButton.clearAnimation();
			// The temperature text, such as "21°C", and the icon shown are written back so
			// loadLocation can restore this location next time.
			location.setTemperature(builder.toString());
			location.setIcon(icons[conditionIconIndex]);
			saveLocation(location, editor);
		}

		/**
		 * Only the first string is parsed; XML or IO failures give null, which onPostExecute
		 * treats as nothing to show.
		 */
		private Forecast parseForecast(String... forecasts) {
			try {
				return WeatherService.parseForecast(forecasts[0]);
			} catch (XmlPullParserException e) {
			} catch (IOException e) {
			}
			return null;
		}

	}

}
