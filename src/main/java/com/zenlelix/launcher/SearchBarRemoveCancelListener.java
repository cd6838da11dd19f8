/*
 * Cancel-button handler for the search bar removal dialog. It does nothing, so the setting and the
 * bar stay as they were.
 */
package com.zenlelix.launcher;

import android.content.DialogInterface;

final class SearchBarRemoveCancelListener implements DialogInterface.OnClickListener
{
  final SearchBarLongClickListener longClickListener;

  SearchBarRemoveCancelListener(SearchBarLongClickListener longClickListener)
  {
    this.longClickListener = longClickListener;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
