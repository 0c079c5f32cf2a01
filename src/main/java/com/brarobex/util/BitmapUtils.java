package com.brarobex.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture files: gallery paths, media scan, scaled decoding and JPEG compression.
 */
public class BitmapUtils {

    /**
     * The file path behind a gallery uri: a file uri's own path, else the media store's DATA
     * column; null when it has none.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        // Null gives null rather than throwing, so a missing pick result falls through here.
        if (uri == null) {
            return null;
        }
        // A file uri has no media store row, so its path is used as is.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for; getColumnIndexOrThrow below throws
            // IllegalArgumentException if the provider lacks it. The cursor is closed in finally
            // even then.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lets the gallery see a newly taken picture.
     */
    public static void insertImageFileToMedia(Context context, String path, String mimeType) {
        // No callback: the scan runs in the background and nothing waits for it.
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mimeType}, null);
    }

    /**
     * Decodes the picture scaled down by a power of two until it fits reqWidth x reqHeight.
     */
    public static Bitmap getSmallBitmapForPath(Context context, String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the header into outWidth/outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while either side would still reach the request after one more halving. Example:
        // 4000x3000 with a 1000x1000 request gives 2, then 4 (4000/4 = 1000), then stops at 8 (500
        // and 375), so it decodes at 1000x750.
        while (options.outWidth / (sampleSize * 2) >= reqWidth || options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        // Must be cleared, or the second decode again returns only the size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap to outPath as JPEG, lowering the quality until it is at most maxSize KB.
     */
    public static void compressAndGenImage(Bitmap image, String outPath, int maxSize) throws IOException {
        if (image == null) {
            throw new IOException("no bitmap for " + outPath);
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, os);
        // Integer division by 1024, so up to 1023 extra bytes still pass: with maxSize 100,
        // 103,000 bytes counts as 100 KB. Quality stops at 10 and that result is written even if
        // still larger.
        while (os.size() / 1024 > maxSize && quality > 10) {
            // Without the reset the next compress would append to the earlier attempt.
            os.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        // The file is opened only once the final bytes are known, and an existing file is
        // overwritten.
        FileOutputStream fos = new FileOutputStream(outPath);
        try {
            os.writeTo(fos);
            fos.flush();
        } finally {
            fos.close();
        }
    }
}
