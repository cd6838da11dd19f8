package com.zenlelix.launcher;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

final class Launcher$18 implements View.OnLongClickListener
{
  final Launcher this$0;

  Launcher$18(Launcher launcher)
  {
    this$0 = launcher;
  }

  /**
   * Asks for confirmation before removing the search bar. The message is shown in a plain TextView
   * with fixed pixel padding and text size.
   */
  @Override
  public final boolean onLongClick(View paramView)
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this$0, R.style.HoloLightAlertDialog);
    localBuilder.setTitle(R.string.search_bar_close_notice_title);

    TextView localTextView = new TextView(this$0.getApplicationContext());
    localTextView.setText(this$0.getResources().getString(R.string.search_bar_close_notice_message));
    localTextView.setTextSize(15.0F);
    localTextView.setPadding(20, 10, 10, 20);
    localTextView.setTextColor(-16777216);

    localBuilder.setView(localTextView);
    localBuilder.setPositiveButton(this$0.getResources().getString(R.string.search_bar_close_notice_remove),
        new Launcher$18$1(this));
    localBuilder.setNegativeButton(this$0.getResources().getString(R.string.cancel), new Launcher$18$2(this));
    localBuilder.create().show();

    // Returning false leaves the long press unconsumed, so the view's click handling may still
    // run.
    return false;
  }
}
