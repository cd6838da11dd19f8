/*
 * Runnable that hands a dropped launcher item to the shared launcher when run, placing it at the
 * workspace's target cell. Type 4 items go in as widgets together with the drop info's cell
 * coordinates, and type 1 items go in as components by component name.
 */
package com.zenlelix.launcher;

final class WorkspaceItemTask implements Runnable {
	final Workspace workspace;
	private final long containerId;
	private final long screenId;
	private final LauncherShortcutItem item;
	private final ItemInfo info;
	
	WorkspaceItemTask(Workspace workspace, final LauncherShortcutItem item,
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
		case 4: {
			int[] cell = new int[2];
			cell[0] = info.cellX;
			cell[1] = info.cellY;
			// The cast assumes that every type 4 item is a WidgetItemInfo.
			Workspace.launcher.addWidgetItemFromDrop((WidgetItemInfo) item, containerId, screenId,
					workspace.targetCell, cell);
			break;
		}
		case 1:
			Workspace.launcher.addComponentFromDrop(item.componentName, containerId, screenId,
					workspace.targetCell);
			break;
		// Any other item type throws, so this task must only be built for types 1 and 4.
		default:
			throw new IllegalStateException("Unknown item type: " + item.itemType);
		}
	}
}
