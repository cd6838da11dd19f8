/*
 * Shows wallpapers full screen in a swipeable pager and either sets the current one as the system
 * wallpaper or passes it to the cropper. onCreate picks one of two modes: a "fileName" extra pages
 * through the local images from WallpaperUtil, starting on the last match, while a
 * "wallpaper_data" StoreRecord shows a single store image that is fetched and saved to a local
 * path. Each page's PhotoView carries an ImageItemTag whose path and loaded flag gate the set and
 * crop buttons, and the loading overlay stays up until a store image is ready. Setting the
 * wallpaper, or a cropper result of "finish", closes the activity with an "order" extra of
 * "finish".
 */
package com.zenlelix.launcher.theme.store;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.session.SessionTracker;
import com.image.loader.ImageLoadListener;
import com.image.loader.ImageLoader;
import com.image.loader.ImageRequest;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.theme.store.config.ImageConfig;
import com.zenlelix.launcher.theme.store.model.StoreRecord;
import com.zenlelix.launcher.theme.store.util.WallpaperUtil;
import com.zenlelix.launcher.util.IoUtils;
import com.zenlelix.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

public class WallpaperViewPagerActivity extends Activity {
    private ViewPager viewPager;
    private Button setButton;
    private ImageView backButton;
    private ImageView cropButton;
    /**
     * Chooses the mode: true means the single store record page, false means the list of local
     * images.
     */
    private boolean fromWallpaperData = false;
    /**
     * Local image files; filled only in local mode.
     */
    private List<String> imagePaths;
    /**
     * The store record; set only in store mode.
     */
    private StoreRecord wallpaperData;

    @Override
    protected void onResume() {
        super.onResume();
        SessionTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionTracker.onPause(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_wallpaper_viewpager_activity);
        String fileName = getIntent().getStringExtra("fileName");
        // MAX_VALUE marks that no start page was found; it stays unless a file name matches or a
        // store record is present.
        int index = Integer.MAX_VALUE;
        if (fileName != null) {
            imagePaths = WallpaperUtil.getImagePaths();
            int i = 0;
            // Every path is checked and the last match wins; the compared name is the text between
            // the last slash and the last dot, so "dir/sea.jpg" gives "sea".
            while (i < imagePaths.size()) {
                String path = imagePaths.get(i);
                int start = path.lastIndexOf("/") + 1;
                String name = path.substring(start, path.lastIndexOf("."));

                if (name.equals(fileName))
                    index = i;
                i++;
            }
            fromWallpaperData = false;
        } else {
            wallpaperData = (StoreRecord) getIntent().getSerializableExtra("wallpaper_data");
            if (wallpaperData != null) {
                fromWallpaperData = true;
                // The overlay stays visible until the store image has loaded and, where needed,
                // been saved.
                setLoadingVisible(true);
                index = 1;
            }
        }

        // Also reached when neither extra is given: the toast appears and the pager opens at page
        // 0.
        if (index == Integer.MAX_VALUE) {
            Toast.makeText(this, "wallpaper is no found", Toast.LENGTH_LONG).show();
            index = 0;
        }

        backButton = (ImageView) findViewById(R.id.back);
        cropButton = (ImageView) findViewById(R.id.cropper);
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        setButton = (Button) findViewById(R.id.wallpaperset);
        final WallpaperPagerAdapter adapter = new WallpaperPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);

        setButton.setOnClickListener(setClickListener);
        backButton.setOnClickListener(backClickListener);
        cropButton.setOnClickListener(cropClickListener);

        // Tapping the overlay rebuilds every page, because getItemPosition returns POSITION_NONE,
        // and so starts the store image load again.
        findViewById(R.id.watting).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                adapter.notifyDataSetChanged();
            }
        });

    }

    private void setLoadingVisible(boolean isShow){
        View view = findViewById(R.id.watting);
        if(isShow){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The item field is shared across clicks and reassigned at the start of each one.
     */
    private OnClickListener setClickListener = new OnClickListener() {
        ImageItemTag item = null;

        @Override
        public void onClick(View v) {
            // Local mode builds a tag from the list that is already marked loaded; store mode
            // reads the tag of the pager child, which holds the page's download state.
            int i = viewPager.getCurrentItem();
            if (!fromWallpaperData) {
                item = new ImageItemTag();
                item.loaded = true;
                item.path = imagePaths.get(i);
            } else {
                View view = viewPager.getChildAt(i);
                item = (ImageItemTag) view.getTag();
            }

            // The click is ignored until the page's image is available at a local path.
            if (!item.loaded)
                return;
            setLoadingVisible(true);
            // Decoding and setBitmap run off the UI thread. The result and finish() are sent from
            // this thread even if the image cannot be decoded or setBitmap throws.
            new Thread(new Runnable() {
                public void run() {
                    Bitmap minBitmap;

                    if (ImageConfig.sizeLimit < 1000000) { //小于1M成倍缩放
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(item.path, options);
                        int width = options.outWidth;
                        int height = options.outHeight;
                        // inSampleSize is the larger of the two integer size-to-limit ratios.
                        // Example: a 4000x3000 file with maxWidth 1080 and maxHeight 1920 gives
                        // max(4000/1080, 3000/1920) = max(3, 1) = 3, and an image within both
                        // limits keeps 1.
                        options.inSampleSize = width > ImageConfig.maxWidth || height > ImageConfig.maxHeight ? Math.max(width / ImageConfig.maxWidth, height / ImageConfig.maxHeight) : 1;
                        options.inJustDecodeBounds = false;
                        minBitmap = BitmapFactory.decodeFile(item.path, options);
                    } else {
                        // At or above the limit the full image is decoded and then passed through
                        // WallpaperUtil.toWallpaperBitmap.
                        minBitmap = WallpaperUtil.toWallpaperBitmap(BitmapFactory.decodeFile(item.path));
                    }
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(WallpaperViewPagerActivity.this);
                    // The desired wallpaper size asked for is twice maxWidth by maxHeight.
                    wallpaperManager.suggestDesiredDimensions(ImageConfig.maxWidth * 2, ImageConfig.maxHeight);
                    try {
                        // A failed decode is turned into an IOException, so it is logged the same
                        // way as a setBitmap failure.
                        if (minBitmap == null) throw new IOException("cannot decode " + item.path);
                        wallpaperManager.setBitmap(scaleToScreen(minBitmap));//缩放到1：1尺寸铺满全屏
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Intent it = new Intent();
                    it.putExtra("order", "finish");
                    setResult(Activity.RESULT_OK,it);
                    finish();
                }
            }).start();

        }
    };
    private OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private OnClickListener cropClickListener = new OnClickListener() {
        ImageItemTag item = null;
        @Override
        public void onClick(View v) {
            int i = viewPager.getCurrentItem();
            if (!fromWallpaperData) {
                item = new ImageItemTag();
                item.loaded = true;
                item.path = imagePaths.get(i);
            } else {
                View view = viewPager.getChildAt(i);
                item = (ImageItemTag) view.getTag();
            }
            // A null tag or an image that is not yet loaded ends the click before the cropper is
            // started.
            if (item == null || !item.loaded) return;
            Intent intent = new Intent(WallpaperViewPagerActivity.this, WallpaperCropperActivity.class);
            // The cropper gets the image as a file URI; request code 1 is the code
            // onActivityResult checks.
            intent.setData(Uri.fromFile(new File(item.path)));
            startActivityForResult(intent, 1);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only a successful cropper result with order "finish" closes this activity, sending the
        // same order back to its own caller.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.getStringExtra("order") != null) {
                    if (data.getStringExtra("order").equals("finish")) {
                        Intent it = new Intent();
                        it.putExtra("order", "finish");
                        setResult(Activity.RESULT_OK, it);
                        finish();
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    final class WallpaperPagerAdapter extends PagerAdapter {

        // pages are recreated on every notifyDataSetChanged
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page object is its PhotoView, so removal is by view and isViewFromObject
            // compares identity.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // Each page gets a fresh tag, which the set and crop listeners read back from the view
            // in store mode.
            final PhotoView photoView = new PhotoView(container.getContext());
            final ImageItemTag tag = new ImageItemTag();
            photoView.setTag(tag);
            // Store mode: imageUrl is parsed as the image URI, thumbPath is a local file used as
            // the placeholder, and description is shown in the description view.
            if (fromWallpaperData) {
                Uri uri = Uri.parse(wallpaperData.imageUrl);
                // localPath is where the full store image is kept on disk, and it is the file that
                // is later set or cropped.
                final String localPath = WallpaperUtil.getLocalPath(uri);
                // Below the 1000000 limit, the thumbnail is shown at once and LoadImageTask
                // downloads the file or reuses it, then swaps in a sampled decode.
                if (ImageConfig.sizeLimit < 1000000) {
                    photoView.setImageBitmap(BitmapFactory.decodeFile(wallpaperData.thumbPath));

                    LoadImageTask task = new LoadImageTask();
                    task.setTarget(photoView);
                    task.execute(new String[]{localPath});
                } else {
                    // A file already at localPath is loaded from disk rather than the network, and
                    // no save follows.
                    final boolean loaded = new File(localPath).exists();
                    if (loaded) uri = Uri.fromFile(new File(localPath));
                    tag.path = localPath;
                    Drawable drawable = BitmapDrawable.createFromPath(wallpaperData.thumbPath);
                    if (wallpaperData.description != null) {
                        TextView description = (TextView) findViewById(R.id.description);
                        description.setText(wallpaperData.description);
                    }
                    final ImageRequest request = ImageLoader.get(container.getContext()).load(uri);
                    // A missing or unreadable thumbnail means the request runs with no
                    // placeholder.
                    if (drawable == null) request.withoutPlaceholder();
                    else request.placeholder(drawable);
                    request.into(photoView, new ImageLoadListener() {

                        @Override
                        public void onLoadSuccess() {
                            // A network load is copied to localPath by SaveWallpaperTask, which
                            // then sets loaded and hides the overlay; a file that was already on
                            // disk is ready immediately.
                            if (!loaded) {
                                // 保存图片在本地
                                SaveWallpaperTask task = new SaveWallpaperTask();
                                task.setRequest(request);
                                task.execute(new String[]{localPath});
                                // Setting the tag after execute still works, because onPostExecute
                                // runs later on this UI thread, after this callback returns.
                                task.setItemTag(tag);
                            } else {
                                tag.loaded = true;
                                setLoadingVisible(false);
                            }
                        }

                        @Override
                        public void onLoadError() {
                            // The overlay stays up, so tapping it reloads the page.
                            showNetworkError();
                        }
                    });
                }
            } else {
                // Local pages are files already on disk, so they count as loaded at once.
                tag.path = imagePaths.get(position);
                tag.loaded = true;
                if (ImageConfig.sizeLimit < 1000000) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(tag.path, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    options.inSampleSize = width > ImageConfig.maxWidth || height > ImageConfig.maxHeight ? Math.max(width / ImageConfig.maxWidth, height / ImageConfig.maxHeight) : 1;
                    options.inJustDecodeBounds = false;
                    photoView.setImageBitmap(BitmapFactory.decodeFile(tag.path, options));
                } else {
                    // At or above the limit, the loader decodes the file itself with no
                    // placeholder.
                    ImageLoader.get(container.getContext()).load(Uri.fromFile(new File(tag.path))).withoutPlaceholder().into(photoView);
                }
            }
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public int getCount() {
            // Store mode always has exactly one page; local mode has none if no list was loaded.
            if (fromWallpaperData) return 1;
            return imagePaths == null ? 0 : imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Makes sure the store image is at the given path, downloading it if absent. It returns that
     * path, or "Error" on any failure, which leaves no file there.
     */
    private final class LoadImageTask extends AsyncTask<String, Void, String> {
        private ImageView target;

        @Override
        protected String doInBackground(String... path) {
            // An existing file is reused, so rebuilding a page does not download it again.
            if (new File(path[0]).exists()) {
                return path[0];
            }
            OutputStream os = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                // The source is always wallpaperData.imageUrl; the path argument is only the
                // destination.
                Pair<InputStream, HttpURLConnection> pair = WallpaperUtil.openStream(WallpaperViewPagerActivity.this, Uri.parse(wallpaperData.imageUrl));
                is = pair.first;
                conn = pair.second;
                if (is == null) {
                    // A null stream goes to the catch, which deletes the partial file and returns
                    // "Error".
                    throw (new Exception());
                }
                os = new FileOutputStream(new File(path[0]));
                byte[] bytes = new byte[1024];
                int numRead;
                // Copies in 1024-byte chunks until read returns 0 or -1 at the end of the stream.
                while ((numRead = is.read(bytes)) > 0) {
                    os.write(bytes, 0, numRead);
                }
                os.flush();
            } catch (Exception e) {
                e.printStackTrace();
                new File(path[0]).delete();
                return "Error";
            } finally {
                // The streams and connection are closed on success and on failure alike.
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(os);
                if (conn != null) conn.disconnect();
            }
            return path[0];
        }

        @Override
        protected void onPostExecute(String result) {
            // After "Error" the overlay stays up, and tapping it rebuilds the page to try again.
            if (result.equals("Error")) {
                showNetworkError();
                return;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(result, options);
            int width = options.outWidth;
            int height = options.outHeight;
            options.inSampleSize = width > ImageConfig.maxWidth || height > ImageConfig.maxHeight ? Math.max(width / ImageConfig.maxWidth, height / ImageConfig.maxHeight) : 1;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(result, options);

            // A file that cannot be decoded leaves the thumbnail shown, the tag unloaded and the
            // overlay visible.
            if (bitmap != null) {
                target.setImageBitmap(bitmap);
                // The target's tag is the ImageItemTag set in instantiateItem, so the set and crop
                // buttons see this path and flag.
                ImageItemTag tag = (ImageItemTag) target.getTag();
                tag.path = result;
                tag.loaded = true;

                if (wallpaperData.description != null) {
                    TextView description = (TextView) findViewById(R.id.description);
                    description.setText(wallpaperData.description);
                }
                setLoadingVisible(false);
            }
        }

        public void setTarget(ImageView target) {
            this.target = target;
        }
    }

    /**
     * Copies the image the loader fetched into localPath, then marks the page loaded and hides the
     * overlay. A failed copy leaves no file, and the page unloaded under the overlay.
     */
    final class SaveWallpaperTask extends AsyncTask<String, Void, String> {
        private ImageRequest imageRequest = null;
        private WallpaperViewPagerActivity.ImageItemTag itemTag = null;

        @Override
        protected String doInBackground(String... path) {
            try {
                // setRequest must be called before execute; the request's source is copied to
                // path[0].
                WallpaperUtil.copyToFile(imageRequest.getSource(), path[0]);
            } catch (IOException e) {
                new File(path[0]).delete();
                // The toast is posted to the UI thread because doInBackground runs on a worker
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WallpaperViewPagerActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
                return "Error";
            }
            // null means success, since onPostExecute checks only for "Error".
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if ("Error".equals(result)) return;
            itemTag.loaded = true;
            setLoadingVisible(false);
        }

        public void setRequest(ImageRequest imageRequest) {
            this.imageRequest = imageRequest;
        }

        public void setItemTag(WallpaperViewPagerActivity.ImageItemTag tag) {
            itemTag = tag;
        }
    }

    public final void showNetworkError() {
        Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
    }

    /**
     * Per-page state: path is the local image file, and loaded tells whether it can be set or
     * cropped yet.
     */
    final class ImageItemTag {
        public String path = null;
        public boolean loaded = false;
    }

    /**
     * Scales the bitmap so its height equals maxHeight, keeping the aspect ratio. Example:
     * 2160x3840 with a maxHeight of 1920 gives a scale of 2.0 and a result of 1080x1920. A null
     * bitmap, one that could not be decoded, gives null.
     */
    public static Bitmap scaleToScreen(Bitmap bitmap) {
        if (bitmap == null) return null;
        float scale = 1.0F * bitmap.getHeight() / ImageConfig.maxHeight;
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scale), (int) (bitmap.getHeight() / scale), false);
    }
}
