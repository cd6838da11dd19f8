/*
 * Supplies wheel items as ImageViews, each showing one symbol drawable decoded and scaled to the
 * item size. The scaled bitmaps are held through SoftReferences so the runtime may clear them
 * under memory pressure. getView reloads and re-caches any bitmap that was cleared, and reuses a
 * passed-in view instead of creating a new one.
 */
package com.zenlelix.ad.tigermachine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenlelix.launcher.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public final class ImageWheelAdapter extends BaseWheelAdapter {
	private Context context;
	private List<SoftReference<Bitmap>> bitmaps;
	private int itemWidth = 60;
	private int itemHeight = 60;
	private ViewGroup.LayoutParams layoutParams = null;

	public ImageWheelAdapter(Context context) {
		this.context = context;

		// One reference per id, in the same order, so a position indexes both bitmaps and
		// imageIds.
		bitmaps = new ArrayList<SoftReference<Bitmap>>(imageIds.length);

		for (int resId : imageIds) {
			bitmaps.add(new SoftReference<Bitmap>(loadScaledBitmap(resId)));
		}

		itemWidth = (int) context.getResources().getDimension(R.dimen.tigerMachine_item_size);
		itemHeight = (int) context.getResources().getDimension(R.dimen.tigerMachine_item_size);
		layoutParams = new ViewGroup.LayoutParams(itemWidth, itemHeight);
	}

	// 把图片缩放到条目的大小
	private Bitmap loadScaledBitmap(int resId) {
		Bitmap bitmapOrg = BitmapFactory.decodeResource(context.getResources(), resId);
		Bitmap bitmapNew = Bitmap.createScaledBitmap(bitmapOrg, itemWidth, itemHeight, true);
		// At the item size already, the scaled bitmap is the decoded one, which must stay.
		if (bitmapNew != bitmapOrg) {
			bitmapOrg.recycle();
		}
		return bitmapNew;
	}

	@Override
	public final int getCount() {
		return this.imageIds.length; // 直接返回图片的数组的长度~~~
	}

	@Override
	public final View getView(int index, View view) { // 这里便是进行画面显示的函数~~~
		ImageView imageView = null;
		if (view != null) {
			imageView = (ImageView) view;
		} else {
			imageView = new ImageView(context); // 将图片放到一个ImageView上面去
		}
		if (layoutParams != null) {
			imageView.setLayoutParams(layoutParams);
		}

		Bitmap bitmap = bitmaps.get(index).get();
		if (bitmap == null) { // 软引用已被回收
			bitmap = loadScaledBitmap(imageIds[index]);
			// The entry is replaced in place, keeping the list aligned with imageIds.
			bitmaps.set(index, new SoftReference<Bitmap>(bitmap));
		}

		imageView.setImageBitmap(bitmap);
		return imageView;
	}

	/**
	 * Instance initializers run before the constructor body, so this array is already filled when
	 * the constructor loops over it.
	 */
	private final int[] imageIds = { R.drawable.slot_symbol_1, R.drawable.slot_symbol_2,
			R.drawable.slot_symbol_3, R.drawable.slot_symbol_4, R.drawable.slot_symbol_5 };

}
