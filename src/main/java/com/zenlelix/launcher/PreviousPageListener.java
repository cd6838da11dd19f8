/*
 * Click handler that moves the workspace back one page by snapping to the current page index minus
 * one.
 */
package com.zenlelix.launcher;

import android.view.View;

final class PreviousPageListener implements View.OnClickListener {
	final Workspace workspace;
	
	PreviousPageListener(Workspace workspace) {
		this.workspace = workspace;
	}
	
	@Override
	public final void onClick(View view) {
		int newPage = workspace.getCurrentPage() - 1;
		workspace.snapToPage(newPage);
	}
}
