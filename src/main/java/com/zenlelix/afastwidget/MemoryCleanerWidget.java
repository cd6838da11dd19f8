/*
 * Shows used and free memory as text and as a ProgressBar percentage, and rescans memory when its
 * button is tapped. onAttachedToWindow computes these figures and stores them under
 * "cleanup_widget_pref". MemoryScanTask reads them back as its starting point and rescans and
 * formats on a background thread. It then animates the bar from the stored percentage down to zero
 * and up to the new one, and finally toasts the amount released.
 */
package com.zenlelix.afastwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelix.cleanupwidget.MemoryFormatter;
import com.zenlelix.cleanupwidget.MemoryInfo;
import com.zenlelix.launcher.BaseWidget;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.apps.FontScanner;

public final class MemoryCleanerWidget extends BaseWidget
{
	Context	context;

	ProgressBar	progressBar;
	private ImageView cleanButton;
	private TextView freeText, usedText;
	/**
	 * Per-instance flag, set in onPreExecute and cleared at the end of onPostExecute. It is
	 * cleared when the results are posted, not when the bar animation finishes.
	 */
	private boolean cleaning;

	public MemoryCleanerWidget(Context context)
	{
		super(context);
		this.context = context;
		((android.view.LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.memory_cleaner_widget, this);
		usedText = (TextView) findViewById(R.id.cleaner_used);
		freeText = (TextView) findViewById(R.id.cleaner_free);
		progressBar = (ProgressBar) findViewById(R.id.cleaner_progress);
		cleanButton = (ImageView) findViewById(R.id.cleaner_button);

		// The click listener is set inside the same try block as the font setup, so it is attached
		// only if FontScanner does not throw.
		try {
		Typeface ft = FontScanner.getTypeface(this.context);
        
		
		if (ft != null) {
			int style = FontScanner.getTypefaceStyle(this.context);
			usedText.setTypeface(ft, style);
			freeText.setTypeface(ft, style);
		}

		cleanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps while a scan is running are ignored.
				if (!cleaning) {
					startClean();
				}
			}
        });
		} catch (Exception e) {
        	
        }

	}

	@Override
	protected void onAttachedToWindow()
	{
		long totalSize = MemoryInfo.getTotalMemory();
		long freeSize = MemoryInfo.getAvailableMemory(context);
		long usedSize = totalSize - freeSize;

		String used = MemoryFormatter.formatSize(usedSize);
		String free = MemoryFormatter.formatSize(MemoryInfo.getAvailableMemory(context));
		if (usedText != null) {
			usedText.setText(context.getString(R.string.cleaner_widget_memory_used, used));
		}
		if (freeText != null) {
			freeText.setText(context.getString(R.string.cleaner_widget_memory_free, free));
		}
		if (progressBar != null) {
			// Used fraction, shown as a rounded percentage; for example, 0.734 gives 73.
			float progress = (float) usedSize / (float) totalSize;
			progressBar.setProgress(Math.round(progress * 100));
			// The stored fraction and used amount become the next scan's count-down start and the
			// baseline for the released amount.
			SharedPreferences sharedPrefs = context.getSharedPreferences("cleanup_widget_pref", Context.MODE_PRIVATE);
			Editor editor = sharedPrefs.edit();
			editor.putLong("RemainMemorySize", usedSize).commit();
			editor = sharedPrefs.edit();
			editor.putFloat("progress", progress).commit();
		}

		super.onAttachedToWindow();
	}

	protected final void startClean()
	{
		new MemoryScanTask().execute(new Integer[0]);
	}

	final class MemoryScanTask extends AsyncTask
	{
		/**
		 * Formatted results from memoryScan. These names shadow the widget's TextView fields, so
		 * the views are reached through the outer-class qualifier.
		 */
		String usedText = "", freeText = "";
		private long total = 0;
		private long used = 0;
		float savedProgress;
		long savedUsedSize;
		int countUp;
		int countDown;

		@Override
		protected Object doInBackground(Object ... params)
		{
			return memoryScan();
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			if (MemoryCleanerWidget.this.usedText != null) {
				MemoryCleanerWidget.this.usedText.setText(
				 MemoryCleanerWidget.this.context.getString(R.string.cleaner_widget_memory_used,
				  this.usedText));
			}
			if (MemoryCleanerWidget.this.freeText != null) {
				MemoryCleanerWidget.this.freeText.setText(
				 MemoryCleanerWidget.this.context.getString(R.string.cleaner_widget_memory_free,
				  this.freeText));
			}
			SharedPreferences sharedPrefs = MemoryCleanerWidget.this.context.getSharedPreferences(
			 "cleanup_widget_pref", 
			 Context.MODE_PRIVATE);
			Editor edit = sharedPrefs.edit();
			// New used fraction from the background scan; a total of 0 yields NaN, which rounds to
			// zero steps of counting up.
			final float progress = (float) this.used / (float) this.total;
			edit.putFloat("progress", progress).commit();
			// Counting starts from the stored percentage; for example, 0.73 gives 73 steps down of
			// 15 ms each before counting up.
			this.countDown = Math.round(this.savedProgress * 100.0f);
			this.countUp = 0;

			if (MemoryCleanerWidget.this.progressBar != null) {
				MemoryCleanerWidget.this.progressBar.postDelayed(new Runnable() {
					public void run() {
						// Each call moves the bar one step and reposts itself every 15 ms, first
						// down to 0 and then up to the new percentage; only after that does the
						// toast appear.
						if (MemoryScanTask.this.countDown > 0) {
							MemoryScanTask.this.countDown--;
							MemoryCleanerWidget.this.progressBar.setProgress(MemoryScanTask.this.countDown);
							MemoryCleanerWidget.this.progressBar.postDelayed(this, 15);
						} else if (MemoryScanTask.this.countUp < Math.round(progress * 100.0f)) {
							MemoryScanTask.this.countUp++;
							MemoryCleanerWidget.this.progressBar.setProgress(MemoryScanTask.this.countUp);
							MemoryCleanerWidget.this.progressBar.postDelayed(this, 15);
						} else {
							// released amount in megabytes: previous usage minus current usage
							float size = MemoryScanTask.this.used >> 20;
							// Example: 1536 MiB used before and 1331 MiB now reports 205.
							int releasedSize = (int) ((MemoryScanTask.this.savedUsedSize >> 20) - size);
							if (releasedSize <= 0) {
								Toast.makeText(MemoryCleanerWidget.this.context,
								 R.string.cleaner_widget_toast_have_nothing_to_release, 
								 Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MemoryCleanerWidget.this.context,
								 MemoryCleanerWidget.this.context.getString(R.string.cleaner_widget_toast_have_release,
								  Integer.valueOf(releasedSize)), 
								  Toast.LENGTH_SHORT).show();
							}

							MemoryCleanerWidget.this.progressBar.removeCallbacks(this);
						}
					}
				}, 15);
			}
			// These writes happen before the animation runs; the animation keeps the new
			// percentage in a final local and its counters in this task.
			edit = sharedPrefs.edit();
			edit.putLong("RemainMemorySize", used).commit();
			MemoryCleanerWidget.this.cleaning = false;
		}

		@Override
		protected void onPreExecute()
		{
			SharedPreferences sharedPrefs = MemoryCleanerWidget.this.context.getSharedPreferences(
			 "cleanup_widget_pref", 
			 Context.MODE_PRIVATE);
			savedProgress = sharedPrefs.getFloat("progress", 0.0f);
			savedUsedSize = sharedPrefs.getLong("RemainMemorySize", 0);
			MemoryCleanerWidget.this.cleaning = true;
			super.onPreExecute();
		}

		private Integer memoryScan()
		{
			// Runs on the background thread; the formatted strings reach the views only in
			// onPostExecute.
			MemoryInfo.refresh(MemoryCleanerWidget.this.context);
			total = MemoryInfo.getTotalMemory();
			used = total - MemoryInfo.getAvailableMemory(MemoryCleanerWidget.this.context);
			usedText = MemoryFormatter.formatSize(used);
			freeText = MemoryFormatter.formatSize(MemoryInfo.getAvailableMemory( MemoryCleanerWidget.this.context));
			return 0;
		}
	}
}
