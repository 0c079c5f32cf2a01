package com.brarobex.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brarobex.data.Size;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens.
 */
public class Util {

    private static final int FAST_CLICK_DELAY = 500;
    /**
     * Time of the last isFastClick call, apart from FastClickListener's own; it starts a full
     * delay back so the first call is never too soon.
     */
    private static long lastClickTime = -FAST_CLICK_DELAY;

    /**
     * A 1, then 3 to 9, then nine more digits: 11 in all.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Weight of position i is 2^(17-i) mod 11, e.g. 2^17 mod 11 = 7.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11: 0 gives '1', 2 gives 'X'.
     */
    private static final String ID_CODES = "10X98765432";

    public static void hideInputMethod(Activity activity) {
        View view = activity.getCurrentFocus();
        // Nothing focused: the decor view still gives the window token that hiding needs.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void openInputMethod(View view) {
        // The keyboard attaches to the focused view, so focus comes first; SHOW_IMPLICIT is a
        // request the system may ignore.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The number in the text, or 0 when it is not one.
     */
    public static int safeParseInt(String text) {
        try {
            // Null, blank, "12a" and values beyond int range all end in the catch; " 42 " gives 42
            // after the trim.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to nearest: 3dp at density 1.5 is 4.5, giving 5 rather than 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Kind of a file from its extension: 1 a picture, 0 anything else.
     */
    public static int getFileExt(String ext) {
        if (ext == null) {
            return 0;
        }
        // Locale.US so "GIF" lowers to "gif" under every locale, including Turkish with its
        // dotless i.
        String lowerExt = ext.toLowerCase(Locale.US);
        return lowerExt.equals("jpg") || lowerExt.equals("jpeg") || lowerExt.equals("png") || lowerExt.equals("gif") || lowerExt.equals("bmp") || lowerExt.equals("webp") ? 1 : 0;
    }

    /**
     * Lower-case extension of the path without the dot, "" when it has none.
     */
    public static String getFileType(String path) {
        if (path == null) {
            return "";
        }
        // The name is taken first so a dot in a folder is not read as an extension: "photo.JPG"
        // gives "jpg", "a.tar.gz" gives "gz", "name." gives "".
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * Length of the file in bytes, 0 when it does not exist.
     */
    public static long getFileLongSize(String path) {
        File file = new File(path);
        return file.exists() ? file.length() : 0;
    }

    /**
     * Sends text to WeChat: scene 0 a chat, 1 the moments. Without WeChat the SDK refuses it.
     */
    public static void wxShare(Activity activity, IWXAPI api, String title, String description, String text, int scene) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.title = title;
        // Without a description the shared text itself is used.
        msg.description = description != null ? description : text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A distinct tag per send, to the millisecond.
        req.transaction = "text" + System.currentTimeMillis();
        req.message = msg;
        // Every scene other than the timeline value goes to a chat, e.g. 2 goes to a chat.
        req.scene = scene == SendMessageToWX.Req.WXSceneTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always found; the checked exception still has to be caught.
            return "";
        }
    }

    /**
     * Pixel size of a picture file, read from its header only.
     */
    public static Size getImageSize(String path) {
        // Header only; an unreadable file gives -1 x -1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Size(options.outWidth, options.outHeight);
    }

    public static String formatDateTime(long millis) {
        // Made per call because SimpleDateFormat is not thread-safe; the device's time zone
        // applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /**
     * Random name of the given length (at least 3, as File.createTempFile needs).
     */
    public static String createFileName(int length) {
        // 32 hex characters, so the length is clamped to 3..32: 16 gives 16, 1 gives 3, 50 gives
        // 32.
        String name = UUID.randomUUID().toString().replace("-", "");
        return name.substring(0, Math.max(3, Math.min(length, name.length())));
    }

    /**
     * Rotation of a picture from its EXIF orientation: 0, 90, 180 or 270.
     */
    public static int readPictureDegree(String path) {
        try {
            // A missing tag counts as normal; mirrored orientations also end in 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * True when the picture, fitted to the screen width, is taller than the screen.
     */
    public static boolean isShowLargeHeightImage(Context context, int height, int width) {
        // Keeps the division below from a zero or negative width.
        if (width <= 0) {
            return false;
        }
        // Float keeps the fraction and avoids int overflow. Example: 1000 wide by 3000 high on a
        // 1080x1920 screen: 3000 * 1080 / 1000 = 3240 > 1920, true.
        return (float) height * DensityUtils.getScreenWidth(context) / width > DensityUtils.getScreenHeight(context);
    }

    /**
     * An 18-character resident id card number: 17 digits and the check code of their weighted
     * sum (the last may be X).
     */
    public static boolean isRealIdCardNum(String id) {
        // The pattern also rejects any length other than 18 and accepts a lower-case x.
        if (id == null || !id.matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Safe to subtract '0': the pattern has made the first 17 characters digits.
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // sum % 11 is 0..10, always inside ID_CODES; upper-casing lets 'x' match 'X'.
        return ID_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /**
     * A Chinese mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobileValid(String mobile) {
        // The whole string must match, so spaces, dashes or a country prefix fail.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isGif(String path) {
        // By name only; the contents are not looked at.
        return path != null && path.toLowerCase(Locale.US).endsWith(".gif");
    }

    /**
     * True when called again within FAST_CLICK_DELAY ms of the last accepted call.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime ignores wall-clock changes. A rejected call leaves lastClickTime alone,
        // so taps at 0, 300 and 600 ms pass at 0 and 600. The field is static and shared app-wide.
        if (now - lastClickTime < FAST_CLICK_DELAY) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * The public download folder, made if missing.
     */
    public static String getFilePath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Does nothing when the folder exists already.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Byte count as KB, or MB from 1 MB up, e.g. "12.3KB".
     */
    public static String bytes2kb(long bytes) {
        // 1,048,575 bytes still gives "1024.0KB"; 1,048,576 gives "1.0MB". Locale.US keeps the dot
        // as decimal separator.
        if (bytes >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.1fKB", bytes / 1024f);
    }
}
