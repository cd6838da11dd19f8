/*
 * Handles a choice in the quick menu shown for a workspace item, dispatching on the menu id to
 * show app info, remove, uninstall, resize, edit, dismiss, hide, share or set gestures.
 * onItemClick first derives the item's package name from whichever of three item classes it is,
 * and several actions skip their work when that name is null. Removing and hiding detach the view
 * from its parent cell layout and then update the launcher model database. Hiding also appends to
 * the stored hidden-apps preference. Every action works through the Workspace and its launcher
 * given at construction.
 */
package com.zenlelix.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.AppUtils;
import com.zenlelix.launcher.widget.QuickMenu;
import com.zenlelix.vote.VoteActivity;

import java.util.ArrayList;

final class WorkspaceQuickMenuListener implements QuickMenu.QuickMenuListener {
	final Workspace workspace;
	/**
	 * Item the menu was opened for; its class and itemType decide how several cases act.
	 */
	private final ItemInfo item;
	/**
	 * View the menu was anchored to; case 105 looks up the folder preview inside it, and cases 105
	 * and 110 check whether it is a FolderIcon.
	 */
	private final View anchorView;
	/**
	 * Drag object captured when the menu opened; case 111 reads the app to hide from its dragInfo.
	 */
	private final DropTarget.DragObject itemDragObject;
	
	WorkspaceQuickMenuListener(Workspace workspace, ItemInfo item,
			View anchorView, DropTarget.DragObject itemDragObject) {
		this.workspace = workspace;
		this.item = item;
		this.anchorView = anchorView;
		this.itemDragObject = itemDragObject;
	}
	
	/**
	 * view is the item's on-screen view, and arg is cast to a DragObject up front; case 102 uses
	 * it to choose which kind of record to delete.
	 */
	@Override
	public final void onItemClick(int menuId, View view, Object arg) {
		String packageName = null;
		DropTarget.DragObject dragObject = (DropTarget.DragObject) arg;
		// Each item class stores the package differently. Any exception, such as a missing
		// component name, leaves packageName null, and so does an item of any other class.
		try {

			if (item instanceof AllAppsEntry) {
				packageName = ((AllAppsEntry) item).componentName.getPackageName();
			} else if (item instanceof AppInfo) {
				packageName = ((AppInfo) item).getPackageName();
			} else if (item instanceof LauncherShortcutItem) {
				packageName = ((LauncherShortcutItem) item).componentName.getPackageName();
			}

		} catch (Exception e) {
			// Leave packageName null
		}
		
		switch (menuId) {
		// Shows the system app details for the package and does nothing when there is no package
		// name.
		case 101: {
			if (packageName != null) {
				AppActions.showAppInfo(workspace.launcher, packageName);

				if (item.container != -100L && item.container == -101L) {
				}
			}

			break;
		}
		case 102: {
			// A type -4 folder is kept whenever the hidden-apps list names any component; every
			// other item is removed.
			if (!isFolderWithHiddenApps(item)) {
				// Item is in workspace
				CellLayout cellLayout = workspace.getParentLayout(view);
				if (cellLayout != null)
					cellLayout.removeView(view);
				// A view that is a drop target is unregistered so the drag controller stops
				// sending drops to the detached view.
				if (view instanceof DropTarget) {
					workspace.dragController.removeDropTarget((DropTarget) view);
				}

				Launcher launcher = workspace.launcher;
				ItemInfo info = item;
				// Falls back to the dragged object's info when the menu was built without an item.
				if (info == null) {
					info = (ItemInfo) dragObject.dragInfo;
				}
				// The record to delete is chosen from the drag object's kind, not from the item's
				// class. A drag of none of these three kinds leaves the database untouched.
				if (DraggedItemKind.isWorkspaceShortcut(dragObject)) {
					// Remove the shortcut from the workspace and database
					LauncherModel.deleteItemFromDatabase(launcher, info);
				} else if (DraggedItemKind.isWorkspaceFolder(dragObject)) {
					FolderInfo folderInfo = (FolderInfo) info;
					// Remove all the components of the folder, the delete them
					launcher.removeFolder(folderInfo);
					LauncherModel.deleteFolder(launcher, folderInfo);
				} else if (DraggedItemKind.isWorkspaceWidget(dragObject)) {
					// Remove the widget from the workspace and the database
					launcher.removeAppWidget((LauncherItemInfo) info);
					LauncherModel.deleteItemFromDatabase(launcher, info);
					// Item is a widget, delete its appWidgetHost id
					LauncherItemInfo widget = (LauncherItemInfo) info;
					LauncherAppWidgetHost host = launcher.getAppWidgetHost();
					if (host != null) {
						// The widget id is released on a separate thread, and only when the
						// launcher has a widget host.
						new DeleteAppWidgetIdThread("deleteAppWidgetId", host, widget).start();
					}
				}

				if (item.itemType != 2 && item.itemType != -4
						&& item.container != -100L && item.container == -101L) {
				}

			}
			break;
		}
		case 103: {
			if (packageName != null) {
				AppActions.uninstall(workspace.launcher, packageName);

				// Uninstalling the launcher's own package also opens VoteActivity, after the
				// uninstall request has been started.
				if ("com.zenlelix.launcher".equals(packageName)) {
					VoteActivity.launch(workspace.launcher);
				}

				if (item.container != -100L && item.container == -101L) {
				}
			}
			break;
		}

		case 104: {
			// Widget host views and other resizable items get a resize frame on the drag layer for
			// the current page; any other view is ignored.
			if (view instanceof LauncherAppWidgetHostView) {
				DragLayer dragLayer = workspace.launcher.getDragLayer();
				dragLayer.addResizeFrame((LauncherAppWidgetHostView) view, workspace.getCurrentCellLayout());
			} else if (view instanceof ResizableItemView) {
				DragLayer dragLayer = workspace.launcher.getDragLayer();
				dragLayer.addItemResizeFrame((ResizableItemView) view, workspace.getCurrentCellLayout());
			}
			break;
		}

		case 105: {
			// Types 2 and -4 are handled as folders and cast to FolderInfo, and a custom icon
			// takes precedence over any preview.
			if (item.itemType == 2 || item.itemType == -4) {
				// Folders are edited together with their current icon
				Bitmap folderIcon;
				if (((FolderInfo) item).hasCustomIcon) {
					folderIcon = ((FolderInfo) item).customIcon;
				} else {
					if (item.itemType == 2) {
						// The preview background bitmap is copied into a new bitmap of the same
						// size and config, so the editor gets its own image and not the one the
						// view draws.
						if (((FolderInfo) item).usesPreviewBackground) {
							ImageView previewView = (ImageView) anchorView
									.findViewById(R.id.preview_background);
							SettingPrefs.init(workspace.launcher);
							folderIcon = null;
							Drawable drawable = previewView.getDrawable();
							if (drawable != null) {
								Bitmap bitmap = ((BitmapDrawable) drawable)
										.getBitmap();
								Bitmap preview = Bitmap.createBitmap(
										bitmap.getWidth(), bitmap.getHeight(),
										bitmap.getConfig());
								Canvas canvas = new Canvas(preview);
								canvas.drawBitmap(bitmap, new Matrix(), null);
								folderIcon = preview;
							}
						} else if (anchorView instanceof FolderIcon) {
							folderIcon = null;
							Drawable drawable = ((FolderIcon) anchorView)
									.getPreviewDrawable(workspace.launcher);
							if (drawable != null) {
								folderIcon = ((AppIconDrawable) drawable)
										.getBitmap();
							}
						} else {
							folderIcon = null;
						}
					} else {
						// Type -4 folders use the preview background bitmap directly, without a
						// copy, and this assumes the anchor contains a preview_background view.
						if (item.itemType == -4) {
							ImageView previewView = (ImageView) anchorView
									.findViewById(R.id.preview_background);
							Drawable drawable = previewView.getDrawable();
							Bitmap bitmap = null;
							if (drawable != null) {
								bitmap = ((BitmapDrawable) drawable).getBitmap();
							}
							folderIcon = bitmap;
						} else {
							folderIcon = null;
						}
					}
				}

				// For folders, the edit dialog opens only when an icon was found and has not been
				// recycled; otherwise this menu choice has no effect.
				if (folderIcon != null && !folderIcon.isRecycled()) {
					workspace.launcher
							.getItemEditor(anchorView, Launcher.ContainerType.WORKSPACE)
							.showEditDialog(item, folderIcon);
				}
			} else {
				// Non-folder items go straight to the item editor without an icon.
				workspace.launcher
						.getItemEditor(anchorView, Launcher.ContainerType.WORKSPACE)
						.editItem(item);

				if (item.container != -100L && item.container == -101L) {
				}
			}
			break;
		}

		case 110: {
			// The dismiss action is reported first, then the folder is dismissed if the anchor is
			// a FolderIcon.
			workspace.handleLongPressAction("long_press_dismiss");
			if (anchorView instanceof FolderIcon)
				workspace.dismissFolder((FolderIcon) anchorView);
			break;
		}
		case 111: {

			workspace.handleLongPressAction("long_press_hide");
			// This cast runs before the packageName check. For menu 111, itemDragObject.dragInfo must
			// be an AppInfo.
			AppInfo info = (AppInfo) itemDragObject.dragInfo;
			ComponentName component = info.intent.getComponent();
			if (packageName != null) {
				// Item is in workspace
				CellLayout cellLayout = workspace.getParentLayout(view);
				if (cellLayout != null) {
					cellLayout.removeView(view);
				}

				// Append the component to the stored list of hidden apps
				String hiddenApps = SettingPrefs.getHideApps(workspace.getContext());
				// Each entry is a flattened component name followed by a semicolon. For example,
				// stored "p/p.A;" plus component p2/p2.B gives "p/p.A;p2/p2.B;".
				hiddenApps = hiddenApps.concat(component.flattenToString()).concat(";");
				SettingPrefs.setHideApps(workspace.getContext(), hiddenApps);
				// Flags the apps search view to reload, so the hidden app no longer shows up
				// there.
				AppsSearchView.needsReload = true;

				// Only an AppInfo in the workspace's apps list that matches the component is
				// deleted from the database; if nothing matches, the database is left as it is.
				AppInfo item = LauncherModel.findAppInfo(workspace.getContext(), component,
						workspace.appsList);
				if (item != null)
					LauncherModel.deleteItemFromDatabase(workspace.getContext(), item);
			}
			break;
		}
		case 106: {
			if (packageName != null) {
				// Only AllAppsEntry and AppInfo carry a title here, so for a LauncherShortcutItem
				// the title put into the share text is null.
				CharSequence title = (item instanceof AllAppsEntry) ? ((AllAppsEntry) item).title
						: (item instanceof AppInfo) ? ((AppInfo) item).title : null;
				Context context = workspace.launcher;
				String msg = String.format(
						context.getString(R.string.share_app_content), title,
						packageName);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT,
						context.getString(R.string.share_app_title));
				intent.putExtra(Intent.EXTRA_TEXT, msg);

				// The share intent is wrapped in a chooser so the user picks which app receives
				// it.
				AppActions.startActivitySafely(context, Intent.createChooser(intent,
						context.getString(R.string.share_app_via)));

				if (item.container != -100L && item.container == -101L) {
				}
			}
			break;
		}
		case 107: {
			// Without the premium key, the premium prompt is shown in place of the gesture dialog.
			if (!AppUtils.hasPremiumKey(workspace.launcher, "com.zenlelix.launcher.prokey",
					"com.zenlelix.launcher.PREMIUN_KEY")) {
				AppUtils.showPremiumPrompt(workspace.launcher);
			} else {
				LauncherSetting.trackEvent("Launcher.Workspace", "Gestures");
				workspace.launcher.createGestureDialog(item).show();
			}
			if (item.itemType != 2 && item.itemType != -4
					&& item.container == -101L) {
			}
			break;
		}
		}
	}

	/**
	 * Returns true if the item is a folder of type -4 and the stored list of
	 * hidden apps holds at least one component.
	 */
	private static boolean isFolderWithHiddenApps(ItemInfo item) {
		if (!((item instanceof FolderInfo) && item.itemType == -4)) {
			return false;
		}
		ArrayList<ComponentName> componentsList = AppUtils
				.parseComponentNames(SettingPrefs.getHideApps(Workspace.launcher));
		boolean noneListed = true;
		// A null list, an empty list, or a list whose entries are all null counts as no hidden
		// apps.
		if (componentsList != null && !componentsList.isEmpty()) {
			for (int j = 0; j < componentsList.size(); j++)
				if (componentsList.get(j) != null) {
					noneListed = false;
					break;
				}

		}
		return noneListed == false;
	}
}
