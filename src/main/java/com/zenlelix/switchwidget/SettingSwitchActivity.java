/*
 * Lets the user reorder the switches of one widget, identified by the WidgetId extra, in a
 * draggable grid and saves that order. onCreate loads the saved name list from SwitchOrder, shows
 * one grid cell per name through an adapter, and wires an edit checkbox. While the box is checked
 * the grid and scroll view accept dragging, and the adapter's swap permutes switchNames in place.
 * Unchecking writes switchNames to the "switch_order" preferences and broadcasts the update action
 * with the widget id, which SwitchGroupView listens for to rebuild itself. onDestroy releases each
 * cell's item and the three volume seek bars.
 */
package com.zenlelix.switchwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.session.SessionTracker;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.apps.FontScanner;
import com.zenlelix.launcher.util.DesktopUtils;
import com.zenlelix.switchwidget.items.ActionSwitch;
import com.zenlelix.switchwidget.items.ShortcutSwitch;
import com.zenlelix.switchwidget.items.ToolSwitch;
import com.zenlelix.switchwidget.util.AlarmsSeekBar;
import com.zenlelix.switchwidget.util.DraggableGridAdapter;
import com.zenlelix.switchwidget.util.DraggableGridView;
import com.zenlelix.switchwidget.util.MediaSeekBar;
import com.zenlelix.switchwidget.util.MyScrollView;
import com.zenlelix.switchwidget.util.RingtoneSeekBar;
import com.zenlelix.switchwidget.util.SwitchItemFactory;
import com.zenlelix.switchwidget.util.SwitchOrder;

import java.util.Collections;
import java.util.List;

/**
 * 
 * 开关设置Activity
 */
public class SettingSwitchActivity extends Activity {

	/**
	 * Current order of switch names; the adapter reads and swaps it, and leaving edit mode saves
	 * it.
	 */
	List<String> switchNames;
	View progressView;
	TextView titleView;
	MyScrollView scrollView;
	DraggableGridView gridView;
	int widgetId;//新创建的widget的id
	/**
	 * Display density, used to turn the 3dp grid spacing into pixels.
	 */
	private float density;
	private RingtoneSeekBar ringtoneSeekBar;
	private MediaSeekBar mediaSeekBar;
	private AlarmsSeekBar alarmsSeekBar;
	ImageView systemSettingButton;
	TextView systemSettingText;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with SessionTracker.onPause in onPause.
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
		setContentView(R.layout.kk_switchwidget_settings);

		// 0 is the fallback when the extra is absent; the early return leaves every view field
		// null, and onDestroy checks for that.
		widgetId = getIntent().getIntExtra("WidgetId", 0);
		if(widgetId == 0){
			return;
		}

		density = getResources().getDisplayMetrics().density;

		progressView = findViewById(R.id.progree);
		titleView = (TextView)findViewById(R.id.title);
		TextView settings_title = (TextView)findViewById(R.id.settings_title);
		// If FontScanner supplies a typeface, it is applied to both titles with its stored style;
		// otherwise the layout's font stays.
		Typeface typeface = FontScanner.getTypeface(this);
		if(typeface != null){
			int style = FontScanner.getTypefaceStyle(this);
			settings_title.setTypeface(typeface, style);
			titleView.setTypeface(typeface, style);
		}

		//获取保存过得最新排序
		switchNames = SwitchOrder.load(this, widgetId);
		ringtoneSeekBar = (RingtoneSeekBar) findViewById(R.id.ringtone);
		mediaSeekBar = (MediaSeekBar) findViewById(R.id.media);
		alarmsSeekBar = (AlarmsSeekBar) findViewById(R.id.alarms);
		systemSettingButton = (ImageView) findViewById(R.id.switcher_sys_setting);
		systemSettingText = (TextView) findViewById(R.id.switcher_sys_setting_tv);
		systemSettingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DesktopUtils.openSystemSettings(SettingSwitchActivity.this);
			}
		});
		gridView = (DraggableGridView)findViewById(R.id.switch_draggable);
		CheckBox switchSet = (CheckBox)findViewById(R.id.switch_set);
		scrollView = (MyScrollView)findViewById(R.id.scroll);
		switchSet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The grid and the scroll view are kept in the same mode as the checkbox.
				gridView.setEditMode(isChecked);
				scrollView.setEditMode(isChecked);
				//保存最新的序列
				if (!isChecked) {
					// The order is saved before the broadcast goes out, so the matching
					// SwitchGroupView reloads the new order rather than the old one.
					saveSwitchOrder(SettingSwitchActivity.this, widgetId, switchNames);
					Intent updateIntent = new Intent("com.kk.switchwidget.ACTION_SWITCH_WIDGET_UPDATE");
					updateIntent.putExtra("WidgetId", widgetId);
					sendBroadcast(updateIntent);
					for(int i = 0; i < gridView.getChildCount(); i++){
						// Clears the edit tint from each cell by making its background fully
						// transparent.
						gridView.getChildAt(i).setBackgroundColor(Color.parseColor("#00ffffff"));
					}

					// Outside edit mode the title is hidden and the progress view and
					// system-settings entry are shown; the else branch does the opposite.
					titleView.setVisibility(View.INVISIBLE);
					progressView.setVisibility(View.VISIBLE);
					systemSettingButton.setVisibility(View.VISIBLE);
					systemSettingText.setVisibility(View.VISIBLE);
				}else{
					for(int i = 0; i < gridView.getChildCount(); i++){
						// A translucent gray tint marks the cells as draggable while editing.
						gridView.getChildAt(i).setBackgroundColor(Color.parseColor("#55aaaaaa"));
					}
					titleView.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.INVISIBLE);
					systemSettingText.setVisibility(View.INVISIBLE);
					systemSettingButton.setVisibility(View.INVISIBLE);
				}
			}
		});
		// If the box is already unchecked, setChecked(false) fires no change event, so the modes
		// are also set directly below.
		switchSet.setChecked(false);
		gridView.setEditMode(false);
		scrollView.setEditMode(false);
		gridView.reset();
		// With a density of 2.0 the spacing is (int)(2.0 * 3) = 6 pixels.
		gridView.setColumnSpacing((int)(density * 3));
		gridView.setRowSpacing((int)(density * 3));
		DraggableGridAdapter adapter = new DraggableGridAdapter(){
			@Override
			public int getCount() {
				return switchNames.size();
			}

			@Override
			public Object getItem(int index) {
				// Positions serve as item identities.
				return index;
			}

			@Override
			public View getView(int index) {
				// Each call inflates a fresh cell and creates a new SwitchItem for the name at
				// index; the view keeps the item so that onDestroy can release it.
				View view = View.inflate(SettingSwitchActivity.this, R.layout.kk_switchwidget_item, null);
				SwitchViewImageView itemView = (SwitchViewImageView) view.findViewById(R.id.switchview);
				SwitchItem item = SwitchItemFactory.create(SettingSwitchActivity.this, switchNames.get(index));
				itemView.setItem(item);
				TextView titleView = (TextView) view.findViewById(R.id.title);
				titleView.setText(item.getTitle());
				// Type 1 items and the tool, shortcut and action kinds get a fully opaque title,
				// while others get half alpha, the same rule SwitchItem.updateAlpha applies.
				if(item.getType() == 1 || item instanceof ToolSwitch || item instanceof ShortcutSwitch || item instanceof ActionSwitch){
					titleView.setAlpha(1.0f);
				}else{
					titleView.setAlpha(0.5f);
				}
				// Storing the label lets the item change its alpha later through updateAlpha.
				item.titleView = titleView;
				Typeface typeface = FontScanner.getTypeface(SettingSwitchActivity.this);
				if(typeface != null){
					titleView.setTypeface(typeface, FontScanner.getTypefaceStyle(SettingSwitchActivity.this));
				}
				return view;
			}

			@Override
			public void swap(int from, int to) {
				// Dragging reorders the backing list in place; nothing is saved until edit mode
				// ends.
				Collections.swap(switchNames, from, to);
			}
		};
		gridView.setAdapter(adapter);//设置adapter
	}

	//按widget id保存开关顺序，每个名称后接逗号
	private static void saveSwitchOrder(Context context, int widgetId, List<String> switchNames){
		// Expects at least one name, since index 0 is read before the loop; names "a" and "b" are
		// stored as "a,b," under the widget id as the key, and commit writes synchronously.
		SharedPreferences sharedPreferences = context.getSharedPreferences("switch_order", Context.MODE_MULTI_PROCESS);
		StringBuffer buffer = new StringBuffer();
		buffer.append(switchNames.get(0) + ",");
		for(int i = 1; i < switchNames.size(); i++){
			buffer.append(switchNames.get(i) + ",");
		}
		sharedPreferences.edit().putString(String.valueOf(widgetId), buffer.toString()).commit();
	}

	@Override
	protected void onDestroy() {
		if (gridView == null) {
			// Opened without a WidgetId: nothing was set up, so nothing is released.
			super.onDestroy();
			return;
		}
		int childCount = gridView.getChildCount();
		for(int i=0; i < childCount ; i++){
			// Each cell holds one SwitchViewImageView, and clear releases its item.
			SwitchViewImageView itemView = (SwitchViewImageView) gridView.getChildAt(i).findViewById(R.id.switchview);
			itemView.clear();
		}
		// The three volume seek bars are released after the cells.
		ringtoneSeekBar.release();
		mediaSeekBar.release();
		alarmsSeekBar.release();
		super.onDestroy();
	}


}
