/*
 * A launcher widget that shows the first four switches of the saved order for one widget id, plus
 * a button that opens SettingSwitchActivity for that id. rebuild loads the order from SwitchOrder,
 * inflates a fresh layout whose view id is the widget id, and binds four items. It then releases
 * the previous layout's items and replaces that layout. While attached, a receiver rebuilds on the
 * update broadcast carrying the same widget id. Detaching releases the four items and unregisters
 * the receiver, and the next attach rebuilds.
 */
package com.zenlelix.switchwidget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlelix.launcher.BaseWidget;
import com.zenlelix.launcher.R;
import com.zenlelix.switchwidget.util.SwitchItemFactory;
import com.zenlelix.switchwidget.util.SwitchOrder;

import java.util.List;

/**
 * 
 * 开关组合Widget
 */
public final class SwitchGroupView extends BaseWidget{

	private List<String> switchNames;
	private ViewGroup container;
	/**
	 * Also used as the id of the inflated layout, so findViewById(widgetId) finds the current one.
	 */
	private int widgetId = 0;//新创建的widget的id
	
	public SwitchGroupView(Context context,int appWidgetId) {
		super(context);
		widgetId = appWidgetId;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// When a root is given, inflate attaches the layout to this view and returns the root, so
		// container is this widget itself.
		container = (ViewGroup)inflater.inflate(R.layout.kk_switchwidget_groupview, this);
		rebuild();
	}
	
	private void rebuild(){
		
		Context context = getContext();
		
		//获得当前已经排序好的开关名称列表
		switchNames = SwitchOrder.load(context,widgetId);
		
		// Needs at least four saved names and an Activity context, since the four items below read
		// indexes 0 to 3 and cast the context.
		View layout = View.inflate(context, R.layout.kk_switchwidget_switchgroup, null);
		layout.setId(widgetId);

		//装饰开关图标
		SwitchItem item1 = SwitchItemFactory.create((Activity)context, switchNames.get(0));
		SwitchItem item2 = SwitchItemFactory.create((Activity)context, switchNames.get(1));
		SwitchItem item3 = SwitchItemFactory.create((Activity)context, switchNames.get(2));
		SwitchItem item4 = SwitchItemFactory.create((Activity)context, switchNames.get(3));

		SwitchViewImageView item1View = (SwitchViewImageView) layout.findViewById(R.id.position_1); 
		SwitchViewImageView item2View = (SwitchViewImageView) layout.findViewById(R.id.position_2); 
		SwitchViewImageView item3View = (SwitchViewImageView) layout.findViewById(R.id.position_3); 
		SwitchViewImageView item4View = (SwitchViewImageView) layout.findViewById(R.id.position_4); 

		View settingsView = layout.findViewById(R.id.more);

		settingsView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The hide action is broadcast first; the settings activity then receives this
				// widget id and sends it back in its update broadcast.
				context.sendBroadcast(new Intent("com.zenlelix.launcher.ACTION_HIDE_VIEW"));
				//打开设置Activity
				Intent intent = new Intent(context,SettingSwitchActivity.class);
				intent.putExtra("WidgetId", widgetId);
				context.startActivity(intent);
			}
		});
		// setItem releases any item the view held before binding the new one.
		item1View.setItem(item1);
		item2View.setItem(item2);
		item3View.setItem(item3);
		item4View.setItem(item4);
		// Removing the old views first makes each rebuild replace the layout rather than add a
		// second one; the old layout's items are released before it goes.
		View old = findViewById(widgetId);
		if(old != null){
			((SwitchViewImageView) old.findViewById(R.id.position_1)).clear();
			((SwitchViewImageView) old.findViewById(R.id.position_2)).clear();
			((SwitchViewImageView) old.findViewById(R.id.position_3)).clear();
			((SwitchViewImageView) old.findViewById(R.id.position_4)).clear();
		}
		container.removeAllViews();
		container.addView(layout);

	}
	
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				// Only broadcasts whose WidgetId equals this widget's id trigger a rebuild, so
				// saves made for other widgets are ignored.
				int appWidgetId = intent.getIntExtra("WidgetId", 0);
				if(widgetId == appWidgetId && TextUtils.equals(intent.getAction(), "com.kk.switchwidget.ACTION_SWITCH_WIDGET_UPDATE")){
					rebuild();
				}
			}
		}
	};
	
	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		Context context = getContext();
		context.registerReceiver(updateReceiver, new IntentFilter("com.kk.switchwidget.ACTION_SWITCH_WIDGET_UPDATE"));
		// The items that the last detach released are made and bound again, in the saved order.
		rebuild();
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Context context = getContext();
		// This is the layout the last rebuild added; the constructor's rebuild ensures one exists.
		View layout = findViewById(widgetId);
		SwitchViewImageView item1View = (SwitchViewImageView) layout.findViewById(R.id.position_1); 
		SwitchViewImageView item2View = (SwitchViewImageView) layout.findViewById(R.id.position_2); 
		SwitchViewImageView item3View = (SwitchViewImageView) layout.findViewById(R.id.position_3); 
		SwitchViewImageView item4View = (SwitchViewImageView) layout.findViewById(R.id.position_4); 
		item1View.clear();
		item2View.clear();
		item3View.clear();
		item4View.clear();
		if(updateReceiver != null){
			try{
				// The receiver is kept for the next attach. An exception from unregistering is
				// ignored.
				context.unregisterReceiver(updateReceiver);
			}catch(Exception e){
				
			}
		}
	}
}
