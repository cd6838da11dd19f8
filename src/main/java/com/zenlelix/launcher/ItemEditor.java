/*
 * Runs the dialog that edits one launcher item's title and icon, for apps, all-apps entries and
 * folders. showEditDialog builds the dialog. Tapping its icon keeps the typed title and opens
 * showIconOptions, which resets the icon, starts an image crop or opens an icon-pack picker.
 * Picked images come back through onIconPicked or setIconFromBytes into setPreviewIcon, which
 * stores customIcon and sets iconChanged, and dismissEditDialog then rebuilds the dialog to show
 * them. Confirming compares the title with originalTitle and writes changes to the item's view,
 * CustomIconManager and the item database.
 */
package com.zenlelix.launcher;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.zenlelix.launcher.desktop.ChangeIconSelectActivity;
import com.zenlelix.launcher.desktop.CustomIconManager;
import com.zenlelix.launcher.theme.IconThemePicker;
import com.zenlelix.launcher.util.BitmapUtil;
import com.zenlelix.launcher.util.Slog;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * App editor dialog for changing app icon/label.
 */
public final class ItemEditor {
	/** Inflates the dialog views. */
	LayoutInflater inflater;
	/** Dialog Item Icon. */
	ImageView iconView;
	/** Current App Title which is editing. */
	private String originalTitle;
	/**
	 * Tab strip looked up on the launcher's layout; it is refreshed after a folder is renamed.
	 */
	private PagerSlidingTabStrip tabStrip;

	/** Dialog View. */
	AlertDialog dialog;

	/** Current App item is editing. */
	private ItemInfo item;

	/** Icon changed. */
	private boolean iconChanged;
	/** App title changed. */
	private boolean titleChanged;
	/** Current Edit Item Location. */
	private Launcher.ContainerType container = Launcher.ContainerType.WORKSPACE;

	/**
	 * Title typed before leaving for the icon options; it is restored when the dialog is rebuilt
	 * and cleared by Cancel.
	 */
	private String editedTitle;
	private boolean cropPending = false; // true after user select crop as
											// circle option.
	private Bitmap customIcon;
	/**
	 * File the image cropper is told to write to; onIconPicked reads it back when the result
	 * carries no Uri.
	 */
	private String cropOutputPath;
	private Launcher launcher;

	/**
	 * The item's on-screen view, which the confirm paths cast to BubbleTextView for apps and to
	 * FolderIcon for folders.
	 */
	private View itemView;
	private AppsDataHolder iconCache;

	public ItemEditor(Launcher launcher, View itemView, AppsDataHolder iconCache,
			Launcher.ContainerType container) {
		this.launcher = launcher;
		this.itemView = itemView;
		this.container = container;

		inflater = (LayoutInflater) this.launcher
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.iconCache = iconCache;
		// The tab strip is looked up once, when the editor is created.
		tabStrip = (PagerSlidingTabStrip)this.launcher.findViewById(R.id.tabs);
	}

	/**
	 * Opens the dialog with no preset bitmap, so a folder is shown only if customIcon already
	 * holds a usable one.
	 */
	public final void editItem(ItemInfo item) {
		showEditDialog(item, null);
	}

	public final void showEditDialog(ItemInfo newItem, Bitmap bmp) {
		// A folder needs an icon to show: with no bitmap passed it falls back to customIcon, and
		// with none usable the dialog is not shown at all. Example: dismissEditDialog passes null
		// after a pick, so the picked customIcon fills the folder's preview.
		if ((newItem instanceof FolderInfo) && (bmp == null)) {
			if (customIcon == null || customIcon.isRecycled())
				return;
			bmp = customIcon;
		}
		this.item = newItem;

		/* Create Dialogbox. */
		AlertDialog.Builder builder = new AlertDialog.Builder(launcher,
				R.style.HoloLightAlertDialog);
		builder.setTitle(R.string.quickmenu_edit_dialog_title);

		/* Setup Dialog's icon and EditText. */
		ViewGroup container = (ViewGroup) inflater.inflate(
				R.layout.edit_info_view, null);
		final EditText titleEdit = (EditText) container
				.findViewById(R.id.info_edit_text);
		iconView = (ImageView) container.findViewById(R.id.info_icon);
		// The typed title is saved before the options open, because the dialog is built again from
		// scratch after a pick.
		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editedTitle = titleEdit.getText().toString();
				showIconOptions();
			}
		});

		/* Set icon to Item. */
		if (newItem instanceof AppInfo) {
			AppInfo info = (AppInfo) newItem;

			// The picked icon and the saved title are shown only when both exist from an earlier
			// pick; otherwise the item's stored title and icon are shown.
			if (iconChanged && customIcon != null && !customIcon.isRecycled() && editedTitle != null) {
				titleEdit.setText(editedTitle);
				iconView.setImageBitmap(customIcon);
			} else {
				titleEdit.setText(info.title);
				iconView.setImageBitmap(info.getIcon(iconCache));
			}
		} else if (newItem instanceof AllAppsEntry) {
			AllAppsEntry info = (AllAppsEntry) newItem;

			if (iconChanged && customIcon != null && !customIcon.isRecycled() && editedTitle != null) {
				titleEdit.setText(editedTitle);
				iconView.setImageBitmap(customIcon);
			} else {
				titleEdit.setText(info.title);
				iconView.setImageBitmap(info.iconBitmap);
			}
		} else if (newItem instanceof FolderInfo) {
			FolderInfo info = (FolderInfo) newItem;
			// A recycled bitmap is not set, leaving the icon view as it was inflated.
			if (bmp != null && !bmp.isRecycled())
				iconView.setImageBitmap(bmp);

			// A dialog rebuilt after an icon pick shows the title typed before it.
			titleEdit.setText(editedTitle != null ? editedTitle : info.title);
		}

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel drops the picked icon and the typed title, so the next dialog
						// starts again from the item's stored values.
						if (customIcon != null) {
							customIcon = null;
						}
						editedTitle = null;
						ItemEditor.this.launcher.onEditDialogClosed();
					}
				});

		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String title = titleEdit.getText().toString();

						// Compared with the text the dialog first opened with, which is captured
						// just before it is first shown.
						titleChanged = !originalTitle.equals(title);

						// Apps and all-apps entries are saved by applyTitle; folders are handled
						// inline below.
						if (item instanceof AppInfo|| item instanceof AllAppsEntry)
							applyTitle(title);
						else if (item instanceof FolderInfo) {
							if (item != null
									&& (titleChanged || iconChanged)) {
								if (item instanceof FolderInfo) {
									if (iconChanged) {
										// The shown drawable is copied into a mutable ARGB_8888
										// bitmap and placed on the folder's preview background
										// with 10 px of padding on each side.
										Bitmap bmp = ((BitmapDrawable) iconView
												.getDrawable()).getBitmap()
												.copy(Bitmap.Config.ARGB_8888,
														true);
										ImageView pv = (ImageView) itemView
												.findViewById(
														R.id.preview_background);
										pv.setPadding(10, 10, 10, 10);
										pv.setImageBitmap(bmp);
									}

									if (titleChanged) {
										item.title = title;
										((FolderIcon) itemView)
												.setTitle(title);
										tabStrip.notifyDataSetChanged();
									}
								}

								// Only changed fields go into the row update; iconType 2 goes with
								// the stored icon bytes for a folder.
								ContentValues values = new ContentValues();
								if (titleChanged)
									values.put("title", title);
								if (iconChanged) {
									BitmapDrawable bitmapDrawable = (BitmapDrawable) iconView
											.getDrawable();
									if (bitmapDrawable != null) {
										Bitmap bmp = bitmapDrawable
												.getBitmap()
												.copy(Bitmap.Config.ARGB_8888,
														true);
										byte[] data = ItemInfo
												.flattenBitmap(bmp);
										// flattenBitmap may give null, in which case no bytes are
										// stored and the folder stops counting its icon as custom.
										if (data != null) {
											values.put(
													"iconType",
													2);
											values.put(
													"icon",
													data);

											((FolderInfo) item).hasCustomIcon = true;
											((FolderInfo) item).customIcon = bmp;
										} else {
											values.put(
													"iconType",
													"iconResource");
											((FolderInfo) item).hasCustomIcon = false;
										}
									}
								}

								// Runs whenever a title or icon change was seen, even if values
								// holds only a title.
								LauncherModel.updateItemInDatabase(
										ItemEditor.this.launcher,
										values, item);
							}
						}
						// Called on every confirm, whether or not anything changed.
						ItemEditor.this.launcher.onEditDialogClosed();
					}
				});

		// Taken once, after the title text is first filled in, so it matches exactly what the user
		// first sees; a dialog rebuilt with a typed title still counts that title as a change.
		if (originalTitle == null)
			originalTitle = titleEdit.getText().toString();
		builder.setView(container);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ItemEditor.this.launcher.onEditDialogClosed();
			}
		});
		dialog = builder.create();
		dialog.show();
	}

	public final void showIconOptions() {
		AlertDialog.Builder builder = new AlertDialog.Builder(launcher,
				R.style.HoloLightAlertDialog);
		builder.setTitle(R.string.select_other_launcher_icon);
		// The order of these four entries fixes the switch positions below, so adding or moving
		// one means changing the cases too.
		List<String> actions = new ArrayList<String>(3);
		actions.add(launcher.getString(R.string.reset_default));// Reset_Default_Icon
		actions.add(launcher.getString(R.string.crop_picture_as_circle));// Crop_Image_As_Circle
		actions.add(launcher.getString(R.string.crop_picture_as_square));// Crop_Image
		actions.add(launcher.getString(R.string.icon_packages));// Select_An_Icon_From_Icon_Packages

		ListAdapter adapter = new IconChoiceAdapter(launcher, actions);
		builder.setAdapter(adapter, null);

		final AlertDialog optionsDialog = builder.create();
		optionsDialog.show();

		// Cleared each time the options open, so only choosing the circle entry leaves it set when
		// onIconPicked runs.
		cropPending = false;

		optionsDialog.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					/**
					 * itemClicked for the action list created above.
					 */
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int which, long id) {
						optionsDialog.dismiss();

						switch (which) {
						case 0: // Reset
						{
							ContentValues values = new ContentValues();
							// Reset writes iconType 0 to the database and drops any custom icon
							// CustomIconManager holds for the component; an app whose intent has
							// no component is reset under empty package and class names, and a
							// folder only gets the database write.
							if (item instanceof AppInfo) {	
								ComponentName componentName = item.getIntent().getComponent();
								String packageName = "";
								String className = "";

								values.put("iconType", 0);
								
								LauncherModel.updateItemInDatabase(launcher, values, item);
								
								if (componentName != null) {
									packageName = componentName.getPackageName();
									className = componentName.getClassName();
								} 
								CustomIconManager.getInstance(launcher).resetIcon(packageName, className);
							} else if (item instanceof FolderInfo) {
								values.put("iconType", 0);
								LauncherModel.updateItemInDatabase(launcher, values, item);
							} else if (item instanceof AllAppsEntry) {
								ComponentName componentName = ((AllAppsEntry) item).componentName;
								CustomIconManager.getInstance(launcher).resetIcon(componentName.getPackageName(), componentName.getClassName());
							}

							// Kill the process after a short delay.
							Handler handler = new Handler();
							handler.postDelayed(new ProcessKiller(ItemEditor.this), 200);

							break;
						}
						case 1: // Circle
							// Falls through into the square case: both send the same crop request,
							// and only cropPending differs.
							cropPending = true;
						case 2: // Square
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-ddhh-mm-ss", Locale.SIMPLIFIED_CHINESE);
							String path = Environment.getExternalStorageDirectory()
									.getPath() + "/KKLauncher/.cropicon";
							// Each request gets a new timestamped file under a hidden folder on
							// external storage, and the folder is created if missing.
							cropOutputPath = path + "/kklauncher_" + df.format(new Date()) + ".png";
							File dir = new File(path);
							if (!dir.exists()) {
								dir.mkdirs();
							}

							Intent intent = new Intent();
							// Before KitKat the image is fetched with GET_CONTENT, and from KitKat
							// on with PICK.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
								intent.setAction(Intent.ACTION_GET_CONTENT);
							} else {
								intent.setAction(Intent.ACTION_PICK);
							}

							intent.setType("image/*");
							// The crop extras ask for a 1:1 image at the icon size in pixels,
							// written as PNG to cropOutputPath. Example: an icon size of 48 dp at
							// density 2 gives a 96 by 96 output.
							intent.putExtra("crop", "true");
							intent.putExtra("aspectX", 1);
							intent.putExtra("aspectY", 1);
							int size = (int) (launcher.getResources()
									.getDimension(R.dimen.app_icon_size));
							intent.putExtra("outputX", size);
							intent.putExtra("outputY", size);
							intent.putExtra("output", Uri.fromFile(new File(cropOutputPath)));
							intent.putExtra("outputFormat", "PNG");

							if (launcher instanceof Launcher) {
								// Request code 15 tags the crop result, and the chooser lets the
								// user pick the app that handles it.
								IconUtils.startActivityForResultSafely(launcher, Intent.createChooser(intent, launcher.getString(R.string.select_image)), 15);
							}
							break;
						case 3: 
						{
							// The icon-pack picker hides the default themes; choosing a pack opens
							// ChangeIconSelectActivity for that pack's package and label with
							// request code 16.
							IconThemePicker iconThemePicker = new IconThemePicker();
							iconThemePicker.hideDefaultThemes();
							iconThemePicker
									.showThemePicker(
											launcher,
											new IconThemePicker.OnThemeSelectedListener() {
												@Override
												public void onItemSelected(
														Object theme) {
													IconThemePicker.IconThemeItem iconThemeItem = (IconThemePicker.IconThemeItem) theme;
													String package_name = iconThemeItem.getPackageName();
													String label = iconThemeItem.getLabel();
													try {
														String msg = new StringBuilder(String.valueOf(label))
																.append(" ")
																.append(package_name)
																.toString();
													} catch (Exception e) {
														;
													}

													Intent intent = new Intent(
															launcher,
															ChangeIconSelectActivity.class);
													intent.putExtra("package_name",
															iconThemeItem.getPackageName());
													intent.putExtra("app_name",
															iconThemeItem.getLabel());

													if (launcher instanceof Launcher) {
														launcher.startActivityForResult(intent, 16);
													}
												}
											});
						}
							break;
						}
					}

				});

	}

	/**
	 * A file Uri's path is decoded and sampled down to icon size, a content Uri's image is read
	 * whole, and either is framed as an icon. With no Uri, the
	 * crop output file is loaded as is. A null result only shows a toast and leaves the preview
	 * unchanged.
	 */
	public final void onIconPicked(Uri iconUri) {
		Bitmap croppedBmp = null;
		// A Uri means the result named an image directly; without one the image is loaded from the
		// crop output file.
		if (iconUri != null) {
			int size;
			Slog.log("change_icon", "change_icon_01");
			size = (int) (launcher.getResources().getDimension(
					R.dimen.app_icon_size));
			if ("content".equals(iconUri.getScheme())) {
				// A picker may answer with a content link, which names no file: its image is read
				// through the content resolver.
				try (InputStream in = launcher.getContentResolver().openInputStream(iconUri)) {
					croppedBmp = BitmapFactory.decodeStream(in);
				} catch (Exception | OutOfMemoryError e) {
				}
			} else
				croppedBmp = BitmapUtil.decodeSampledBitmap(iconUri.getPath(),
						size, size);

			if (croppedBmp != null) {
				Slog.log("change_icon", "change_icon_02");
				// Framing as an icon happens only on the Uri path; a file loaded from
				// cropOutputPath is used exactly as decoded.
				croppedBmp = IconUtils.createIconBitmap(croppedBmp, launcher);
			} else {
				Slog.log("change_icon", "change_icon_03");
			}
		} else {
			Slog.log("change_icon", "change_icon_04");
			croppedBmp = BitmapUtil.loadBitmap(cropOutputPath);
		}

		if (croppedBmp == null) {
			Slog.log("change_icon", "change_icon_05");
			Toast.makeText(launcher, R.string.invalid_file, Toast.LENGTH_SHORT)
					.show();
		} else {
			// A failed circle conversion leaves the preview as it was, and no toast is shown.
			if (cropPending) {
				Bitmap bitmap;
				if ((bitmap = BitmapUtil.toCircleBitmap(croppedBmp)) != null) {
					setPreviewIcon(bitmap);
				}
			} else {
				setPreviewIcon(croppedBmp);
			}
		}
	}

	public final void setIconFromBytes(byte[] imageBytes) {
		// Decodes the whole array and hands the result straight to the preview.
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		setPreviewIcon(bitmap);
	}

	private void setPreviewIcon(Bitmap bitmap) {
		// Any other item type leaves the preview and the flags untouched. Keeping the bitmap in
		// customIcon lets a rebuilt dialog show the pick.
		if (item instanceof AppInfo || item instanceof AllAppsEntry || item instanceof FolderInfo) {
			iconView.setImageBitmap(bitmap);
			iconChanged = true;
			customIcon = bitmap;
		}
	}

	/**
	 * Set the Custom app icon or title.
	 */
	public final void applyTitle(String title) {
		// Nothing is saved unless the confirm handler found a title change or a picked icon.
		if (item != null && (titleChanged || iconChanged)) {
			if (item instanceof AppInfo) {
				if (iconChanged) {
					// The shown drawable is cast to BitmapDrawable and copied, so the item keeps
					// its own mutable bitmap.
					Bitmap bmp = ((BitmapDrawable) iconView.getDrawable())
							.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
					((AppInfo) item).setIcon(bmp);
				}

				// For apps, the title and the database rows are written only when the item's view
				// is a BubbleTextView.
				if (itemView != null && itemView instanceof BubbleTextView) {
					item.title = title;
					((BubbleTextView) itemView).applyFromAppInfo((AppInfo) item);

					boolean isSuccessful = false;
					String pn = ((AppInfo) item).getPackageName();
					String cn = "";
					if (((AppInfo) item).intent != null && ((AppInfo) item).intent.getComponent() != null)
						cn = ((AppInfo) item).intent.getComponent().getClassName();
					// The title is stored in CustomIconManager under the package and class name,
					// using an empty class name when the intent has no component.
					isSuccessful = CustomIconManager.getInstance(launcher).saveTitle(pn, cn, title);

					/*
					 * Items without a component count as saved when their URI
					 * points at this app or uses the tel scheme.
					 */
					if (pn.equals("") && cn.equals("")) {
						boolean pointsAtThisApp = false;
						boolean isTelUri = false;
						// Example: a data Uri of tel:123 counts as saved, while one with an http
						// scheme and a different host does not.
						Uri intentUri = item.getIntent().getData();

						if (intentUri != null) {
							final String intentUriScheme = intentUri
									.getScheme();
							String intentUriAuthority = intentUri.getHost();
							if (TextUtils.equals(intentUriScheme,
									launcher.getPackageName())
									|| TextUtils.equals(intentUriAuthority,
											launcher.getPackageName())) {
								pointsAtThisApp = true;
							} else if (TextUtils.equals(intentUriScheme, "tel"))
								isTelUri = true;
						}
						if (pointsAtThisApp || isTelUri) {
							isSuccessful = true;
						}
					}
					// When the save did not succeed, values stays empty, yet the row update below
					// still runs.
					ContentValues values = new ContentValues();
					if (isSuccessful) {
						if (titleChanged)
							values.put("title", title);
					}

					if (isSuccessful) {
						if (iconChanged) {
							BitmapDrawable bitmapDrawable = (BitmapDrawable) iconView
									.getDrawable();
							if (bitmapDrawable != null) {
								Bitmap bmp = bitmapDrawable.getBitmap()
										.copy(Bitmap.Config.ARGB_8888, true);
								byte[] data = ItemInfo.flattenBitmap(bmp);
								if (data != null) {
									// iconType 1 goes with the stored icon bytes. If flattening
									// fails, iconType 0 is written to this item and to every
									// workspace view opened by the same intent, and a tag that is
									// not an AppInfo is passed over through the caught exception.
									values.put("iconType", 1);
									values.put("icon", data);
								} else {
									values.put("iconType", 0);

									// Update all other item info which have
									// same package name.
									List<View> items = launcher
											.getWorkspace().findViewsForIntent(
													item.getIntent());
									for (int i = 0; i < items.size(); i++) {
										try {
											AppInfo resItemInfo = (AppInfo) items
													.get(i).getTag();
											LauncherModel.updateItemInDatabase(launcher, values, resItemInfo);
										} catch (Exception e) {
											;
										}
									}
								}
							}
						}
					}
					LauncherModel.updateItemInDatabase(launcher, values, item);
				}
			} else if (item instanceof AllAppsEntry) {
				if (iconChanged) {
					Bitmap bmp = ((BitmapDrawable) iconView.getDrawable())
							.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
				}

				// All-apps entries are saved by their component through saveIconForItem.
				saveIconForItem(((AllAppsEntry) item).componentName.getPackageName(), ((AllAppsEntry) item).componentName.getClassName(), title);
			}

			Intent intent = item.getIntent();
			ComponentName componentName = intent.getComponent();
		}
	}
	

	/**
	 * Stores the title first. For a named component whose title save succeeded, it then writes the
	 * picked icon to CustomIconManager and sets iconType 0 on every workspace item opened by the
	 * same intent; empty package and class names stop right after the title.
	 */
	private void saveIconForItem(String pn, String cn, String title) {
		boolean isSuccessful = false;
		isSuccessful = CustomIconManager.getInstance(launcher).saveTitle(pn, cn, title);

		if (pn.equals("") && cn.equals(""))
			return;

		ContentValues values = new ContentValues();
		if (isSuccessful) {
			if (iconChanged) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) iconView
						.getDrawable();
				if (bitmapDrawable != null) {
					Bitmap bmp = bitmapDrawable.getBitmap().copy(
							Bitmap.Config.ARGB_8888, true);
					CustomIconManager.saveIcon(bmp, pn, cn);
					values.put("iconType", 0);

					// Update all other item info which have same package
					// name.
					List<View> items = launcher
							.getWorkspace().findViewsForIntent(
									item.getIntent());
					// Views whose tag is not an AppInfo throw on the cast and are passed over, so
					// one bad tag does not stop the rest.
					for (int i = 0; i < items.size(); i++) {
						try {
							AppInfo resItemInfo = (AppInfo) items.get(i)
									.getTag();
							LauncherModel.updateItemInDatabase(launcher, values, resItemInfo);
						} catch (Exception e) {
							;
						}
					}
				}
			}
		}
	}

	/**
	 * Dismiss the edit dialog and show it again for the same item.
	 */
	public final void dismissEditDialog() {
		// Acts only while the dialog is showing; the rebuild keeps the same item and picks up the
		// current customIcon and editedTitle.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
			showEditDialog(item, null);
		}
	}

	/**
	 * Renders each option as the row layout's root TextView in black text.
	 */
	private final class IconChoiceAdapter extends ArrayAdapter<String> {
		int itemLayout = R.layout.add_list_item;

		public IconChoiceAdapter(Context context, List<String> addItems) {
			super(context, R.layout.add_list_item, addItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row passed in as convertView is reused instead of inflating a new one.
			if (v == null) {
				v = inflater.inflate(itemLayout, null);
			}
			TextView tv = (TextView) v;
			if (tv != null) {
				String item = this.getItem(position);
				tv.setText(item);
			}
			tv.setTextColor(Color.BLACK);
			return v;
		}
	}
}
