/*
 * On a long press of the search bar, shows a dialog asking whether to remove the bar. The remove
 * button goes to SearchBarRemoveListener and cancel to SearchBarRemoveCancelListener. Both receive
 * this listener so they can reach the launcher.
 */
package com.zenlelix.launcher;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

final class SearchBarLongClickListener implements View.OnLongClickListener
{
  final Launcher launcher;

  SearchBarLongClickListener(Launcher launcher)
  {
    this.launcher = launcher;
  }

  @Override
  public final boolean onLongClick(View view)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(launcher, R.style.HoloLightAlertDialog);
    builder.setTitle(R.string.search_bar_close_notice_title);

    TextView message = new TextView(launcher.getApplicationContext());
    message.setText(launcher.getResources().getString(R.string.search_bar_close_notice_message));
    message.setTextSize(15.0F);
    // Padding values are in pixels, so the margins do not scale with screen density.
    message.setPadding(20, 10, 10, 20);
    message.setTextColor(Color.BLACK);

    builder.setView(message);
    builder.setPositiveButton(launcher.getResources().getString(R.string.search_bar_close_notice_remove),
        new SearchBarRemoveListener(this));
    builder.setNegativeButton(launcher.getResources().getString(R.string.cancel), new SearchBarRemoveCancelListener(this));
    builder.create().show();

    // Returning false reports the long press to the view as not consumed.
    return false;
  }
}
