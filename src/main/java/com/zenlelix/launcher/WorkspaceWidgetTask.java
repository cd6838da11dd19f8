/*
 * Runnable that, when run, adds a dropped type 5 item to the shared launcher as an app widget. It
 * places the widget at the workspace's target cell and passes the drop info's cell coordinates.
 */
package com.zenlelix.launcher;

final class WorkspaceWidgetTask implements Runnable {
	final Workspace workspace;
	private final long containerId;
	private final long screenId;
	private final LauncherItemInfo item;
	private final ItemInfo info;
	
	WorkspaceWidgetTask(Workspace workspace, final LauncherItemInfo item, 
			ItemInfo info, final long containerId, final long screenId) {
		this.workspace = workspace;
		this.item = item;
		this.info = info;
		this.containerId = containerId;
		this.screenId = screenId;
	}
	@Override
	public final void run()
	{
		switch (item.itemType) {
		case 5: {
			int[] cell = new int[2];
			cell[0] = info.cellX;
			cell[1] = info.cellY;
			Workspace.launcher.addAppWidgetFromDrop(item, containerId, screenId,
					workspace.targetCell, cell);
			break;
		}
		// Any type other than 5 throws, so this task must only be built for app widget items.
		default:
			throw new IllegalStateException("Unknown item type: " + item.itemType);
		}
	}
}
