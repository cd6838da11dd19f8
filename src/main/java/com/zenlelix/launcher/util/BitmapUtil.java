/*
 * Decodes image files into bitmaps, optionally downsampled, and crops a bitmap to a circle.
 * Decoding failures, including OutOfMemoryError, give null instead of propagating.
 * decodeSampledBitmap runs its own bounds-only pass, while calculateInSampleSize expects options
 * already filled by one.
 */
package com.zenlelix.launcher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public final class BitmapUtil {

    public static Bitmap loadBitmap(String imagePath) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(imagePath);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
        return bitmap;
    }

    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        int widthRatio = (int) ((double) options.outWidth / width + 0.5);
        int heightRatio = (int) ((double) options.outHeight / height + 0.5);
        // The ratios are rounded to the nearest whole number and the larger wins. A 3000x2000
        // image with a 1000x1000 target gives 3 and 2, so inSampleSize is 3; images smaller than
        // the target get 1.
        int inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;
        inSampleSize = inSampleSize > 1 ? inSampleSize : 1;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            options.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeFile(path, options);

        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Takes the centred square of a landscape bitmap or the top square of a portrait one, and
     * masks it to a circle on a transparent ARGB_8888 bitmap.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        final Rect src;
        final Rect dst;
        final RectF dstf;

        final float roundPx;

        if (width <= height) {
            roundPx = width / 2;
            final float left = 0;
            final float right = width;
            final float bottom = width;

            height = width;

            final int dstLeft = (int) left;
            final int dstRight = (int) right;
            final int dstBottom = (int) bottom;

            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            src = new Rect(dstLeft, 0, dstRight, dstBottom);
            dst = new Rect(0, 0, dstRight, dstBottom);
            dstf = new RectF(dst);
        } else {
            // For 200x100: roundPx is 50 and left is 50, so src is (50,0,150,100) and dst is
            // (0,0,100,100). Integer division floors odd sizes.
            roundPx = height / 2;

            final float left = (width - height) / 2;
            final float right = width - left;
            final float bottom = height;

            width = height;

            final int dstLeft = (int) left;
            final int dstRight = (int) right;
            final int dstBottom = (int) bottom;

            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            src = new Rect(dstLeft, 0, dstRight, dstBottom);
            dst = new Rect(0, 0, dstBottom, dstBottom);
            dstf = new RectF(dst);
        }

        final Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        // A rounded rectangle whose radius is half its side is a filled circle. SRC_IN then keeps
        // bitmap pixels only where the circle is opaque, so the paint colour never shows.
        canvas.drawRoundRect(dstf, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);

        return output;
    }

    /**
     * Doubles the sample size against a fixed 360x640 target while both half-dimensions still
     * exceed it. For 1440x2560 the halves are 720 and 1280; the size goes from 1 to 2, then stops
     * because 1280/2 is not above 640.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        final int reqHeight = 640;
        final int reqWidth = 360;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
