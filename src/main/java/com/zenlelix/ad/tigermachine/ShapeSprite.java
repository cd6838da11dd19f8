/*
 * Pairs a ShapeDrawable with the offsets BallView's onDraw applies. The Y offset is written on
 * each animation update. X can only be reset to zero, so it stays at 0.
 */
package com.zenlelix.ad.tigermachine;

import android.graphics.drawable.ShapeDrawable;

public final class ShapeSprite {
	private ShapeDrawable drawable;
	private float offsetX = 0;
	private float offsetY = 0;
	private float scale = 1;

	public ShapeSprite(ShapeDrawable drawable) {
		this.drawable = drawable;
	}

	public final void resetOffsetX() {
		this.offsetX = 0;
	}

	public final float getOffsetX() {
		return offsetX;
	}

	public final void setOffsetY(float y) {
		this.offsetY = y;
	}

	public final float getOffsetY() {
		return offsetY;
	}

	public final ShapeDrawable getDrawable() {
		return drawable;
	}
	
}
