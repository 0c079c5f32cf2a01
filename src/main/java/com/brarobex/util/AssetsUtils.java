package com.brarobex.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files shipped in the app's assets.
 */
public class AssetsUtils {

    /**
     * The whole asset as UTF-8 text, or null when it cannot be read.
     */
    public static String getAssetContent(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8 KB chunks until read() returns -1, so the asset size is not needed in
            // advance.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoded as UTF-8 regardless of the platform default charset.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Any read failure, including a missing asset, gives null, which callers must check.
            return null;
        } finally {
            if (in != null) {
                try {
                    // Close errors are swallowed so they cannot replace the text already returned.
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
