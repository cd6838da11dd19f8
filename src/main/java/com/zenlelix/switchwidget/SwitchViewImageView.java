/*
 * An ImageView that holds at most one SwitchItem. setItem releases the previous item before
 * binding the new one, clear releases and forgets it, and a tap activates the held item if there
 * is one. Every constructor registers the view as its own click listener.
 */
package com.zenlelix.switchwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 *  开关图标父 View
 */
public class SwitchViewImageView extends ImageView implements View.OnClickListener,View.OnLongClickListener {

	private SwitchItem currentItem;

	public SwitchViewImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}

	public SwitchViewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public SwitchViewImageView(Context context) {
		super(context);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(currentItem != null)
			currentItem.activate();
	}

	public final void setItem(SwitchItem item){
		//先清理旧的
		clear();
		//再绑定新的
		currentItem = item;
		item.bindTo(this);
	}

	public final void clear(){
		// Nulling after release makes a second clear, such as onDestroy after a rebuild, do
		// nothing.
		if(currentItem != null){
			currentItem.release();
			currentItem = null;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if(currentItem!=null){
			SwitchItem temp = currentItem;
		}
		return true;
	}

}
