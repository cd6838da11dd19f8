/*
 * Base of every switch: subclasses supply the title, bind their icon to an ImageView, release what
 * they bound, and act when tapped. The base holds the Activity, a type flag and the title view
 * whose alpha updateAlpha sets.
 */
package com.zenlelix.switchwidget;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

/**
 *	开关
 */
public abstract class SwitchItem {

	protected String title;
	private Activity activity;
	private int type = 0;
	public TextView titleView;
	
	public SwitchItem(Activity activity){
		this.activity = activity;
	}
	
	public abstract String getTitle();
	
	public abstract void bindTo(ImageView imageView);
	public abstract void release();
	
	public abstract void activate();
	
	public final Context getContext(){
		return activity;
	}

	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * The type argument, not the stored field, picks the alpha: 1 gives full opacity and any other
	 * value gives half.
	 */
	public void updateAlpha(int state,int type){
		if(titleView != null){
			if(type == 1){
				titleView.setAlpha(1.0f);
			}else{
				titleView.setAlpha(0.5f);
			}
		}
	}
	
	
}
