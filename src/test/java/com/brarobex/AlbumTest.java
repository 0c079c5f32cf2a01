/*
 * Robolectric tests cover the album picker, its single-pick mode and the image browser. The
 * device's image store is a content provider registered under the media authority, backed by an
 * in-memory SQLite table. The photos are real PNG files written under the app's cache folder. Each
 * test inserts rows through photo(), opens screens from intents, and drives them with clicks,
 * touches and pager moves. It then checks labels, activity results, files stored on the server and
 * the geometry of the pull-to-dismiss view. The provider is set up before each test and its
 * database closed after it.
 */
package com.brarobex;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarobex.activity.AlbumPhotoActivity;
import com.brarobex.activity.ImageBrowserActivity;
import com.brarobex.activity.MainActivity;
import com.brarobex.constants.Constants;
import com.brarobex.data.MediaInfo;
import com.brarobex.data.MemailFile;
import com.brarobex.manager.YYPhotoAlbum;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos for a release: the album picker (AlbumPhotoActivity), its single-pick mode, and the image browser. */
public class AlbumTest extends AppTest {

    /** The phone's media store as the album reads it: image rows, queried with the caller's selection and order. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * An in-memory database, so each test starts with no rows.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // Column names follow MediaStore's image columns that the album asks for; only _id,
            // _size and date_modified are declared integer.
            db.execSQL("create table images (_id integer primary key, _display_name, _data, orientation, bucket_id,"
                    + " bucket_display_name, mini_thumb_magic, _size integer, date_modified integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The uri is ignored; the album's own selection and sort order run as SQL on the
            // single table.
            return db.query("images", columns, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues row) {
            // Returns the uri it was given rather than one for the new row.
            db.insert("images", null, row);
            return uri;
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues row, String selection, String[] args) { return 0; }
    }

    /**
     * Buckets are subfolders of this DCIM folder in the cache directory.
     */
    private final File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
    private MediaStoreProvider mediaStore;

    @Before
    public void mediaStore() {
        // MediaStore uris use the media authority, so the app's queries through its
        // ContentResolver reach this provider.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @After
    public void closeMediaStore() {
        // Closing the in-memory database discards its rows.
        mediaStore.db.close();
    }

    /** A real PNG of this size in the bucket's folder (or a file since gone), listed in the media store. */
    private File photo(String bucket, String name, int width, int height, long modified, boolean onDisk) throws Exception {
        File file = new File(new File(dir, bucket), name);
        if (onDisk) {
            file.getParentFile().mkdirs();
            // A blank RGB image of the given size, so decoders see its true width and height; with
            // onDisk false only the row is added, pointing at a path with no file.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        }
        ContentValues row = new ContentValues();
        row.put("_display_name", name);
        row.put("_data", file.getPath());
        // Built from the bucket name's hashCode, so rows of one bucket share an id.
        row.put("bucket_id", String.valueOf(bucket.hashCode()));
        row.put("bucket_display_name", bucket);
        // A nonzero size for the row whose file does not exist.
        row.put("_size", onDisk ? file.length() : 1000);
        // Seconds; a larger value is newer.
        row.put("date_modified", modified);
        // Goes through the resolver to the provider registered above.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view of this cell of the album grid, with the grid's listeners. */
    private static View cell(Activity album, int position, int id) {
        GridView grid = album.findViewById(R.id.album_photo_gridview);
        // A fresh cell from the adapter, not attached to the grid, with the listeners the adapter
        // sets, so clicking it acts as a tap on that cell.
        return grid.getAdapter().getView(position, null, grid).findViewById(id);
    }

    private static Activity openAlbum(Intent intent) {
        // Granted before the build, so the album lists photos instead of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(AlbumPhotoActivity.class, intent).setup().get();
    }

    @Test
    public void photosForARelease() throws Exception {
        File camera1 = photo("Camera", "c1.png", 40, 30, 400, true);
        photo("Screenshots", "s1.png", 30, 60, 300, true);
        File camera2 = photo("Camera", "c2.png", 50, 50, 200, true);
        photo("Download", "d1.png", 20, 20, 100, true);
        // The newest row at 500, but its file is missing; existing photos by date are c1, s1, c2,
        // d1.
        photo("Camera", "gone.png", 10, 10, 500, false);         // listed, but the file is gone
        MainActivity main = ReleaseTest.sendTab("北京市", "北京市");
        GridView attachments = main.findViewById(R.id.gv_image);
        // Only the add tile is shown.
        assertEquals(1, attachments.getCount());                   // just the add tile

        // The add tile opens the album, which asks for READ_EXTERNAL_STORAGE first.
        attachments.performItemClick(null, 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity album = Robolectric.buildActivity(AlbumPhotoActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(album).getLastRequestedPermission();
        assertEquals(1011, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is made and the result delivered by the test, since the request opens no
        // dialog to answer here.
        album.onRequestPermissionsResult(1011, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // Albums: all photos first, newest first, then the buckets.
        ListView albums = album.findViewById(R.id.album_list_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < albums.getCount(); i++) {
            YYPhotoAlbum a = (YYPhotoAlbum) albums.getItemAtPosition(i);
            names.add(a.getName() + a.getPhotoList().size());
        }
        // All-photos holds 4, as the missing file is left out, and Camera holds 2.
        assertEquals("[所有照片4, Camera2, Screenshots1, Download1]", names.toString());
        GridView grid = album.findViewById(R.id.album_photo_gridview);
        // Cell 0 of all photos is c1, the newest photo on disk at 400.
        assertEquals(camera1.getPath(), ((MediaInfo) grid.getAdapter().getItem(0)).getMediaPath());
        click(album.findViewById(R.id.album_btn));
        assertTrue(albums.isShown());
        // Position 1 is the Camera bucket; picking it closes the list and names the button after
        // it.
        albums.performItemClick(null, 1, 1);
        assertFalse(albums.isShown());
        assertEquals("Camera", text(album, R.id.album_btn));
        // In Camera, c1 comes first, then c2.
        assertEquals(camera2.getPath(), ((MediaInfo) grid.getAdapter().getItem(1)).getMediaPath());
        click(album.findViewById(R.id.album_btn));
        // Back to all photos for the selection steps.
        albums.performItemClick(null, 0, 0);

        // Up to three are selected.
        for (int i = 0; i < 4; i++) {
            click(cell(album, i, R.id.album_griditem_select));
        }
        assertEquals("最多只能选择3张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(3/3)", text(album, R.id.nav_right_tv));
        // Cells 0 to 2 (c1, s1, c2) are taken; the fourth tap, on d1, is refused and its box stays
        // off.
        assertFalse(((CheckBox) cell(album, 3, R.id.album_griditem_checkbox)).isChecked());

        // The preview of one photo shows its select box; unselecting it there frees a place.
        click(cell(album, 1, R.id.album_griditem_photo));
        // Tapping the photo rather than its select area opens the preview at that cell, numbered
        // from 1.
        assertEquals("预览 2/4", text(album, R.id.nav_title));
        CheckBox select = album.findViewById(R.id.select_photo);
        assertTrue(select.isChecked());
        // Unticking s1 in the preview drops the count to 2.
        click(select);
        assertEquals("完成(2/3)", text(album, R.id.nav_right_tv));
        // Back closes the preview and leaves the album open.
        album.onBackPressed();
        assertEquals("预览(2)", text(album, R.id.album_preview_btn));

        // The preview of the selection: the original box is on for every page once ticked.
        click(album.findViewById(R.id.album_preview_btn));
        // The selection preview has two pages, c1 and c2.
        assertEquals("预览 1/2", text(album, R.id.nav_title));
        CheckBox original = album.findViewById(R.id.original_photo);
        assertFalse(original.isChecked());
        click(original);
        assertTrue(original.isChecked());
        assertTrue(((CheckBox) album.findViewById(R.id.select_photo)).isChecked());
        ((ViewPager) album.findViewById(R.id.viewpage)).setCurrentItem(1);
        assertEquals("预览 2/2", text(album, R.id.nav_title));

        // Done returns the selection; each photo is uploaded and shows in the grid.
        click(album.findViewById(R.id.nav_right_tv));
        assertTrue(album.isFinishing());
        // The album's result is handed to the release screen by the test.
        shadowOf(main).receiveResult(started, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // Three items: the two photos and the add tile.
        waitFor(() -> attachments.getCount() == 3);
        // The uploaded bytes match the files, stored under their file names.
        assertArrayEquals(Files.readAllBytes(camera1.toPath()), server.storedFile("c1.png"));
        assertArrayEquals(Files.readAllBytes(camera2.toPath()), server.storedFile("c2.png"));

        // A third photo: the album opens with the two chosen; with three the add tile is gone.
        attachments.performItemClick(null, 2, 2);
        started = shadowOf(main).getNextStartedActivity();
        album = openAlbum(started);
        assertEquals("完成(2/3)", text(album, R.id.nav_right_tv));
        // Cell 3 of all photos is d1.
        click(cell(album, 3, R.id.album_griditem_select));
        click(album.findViewById(R.id.nav_right_tv));
        shadowOf(main).receiveResult(started, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // With three photos the count stays 3, so the wait is for item 2 to be a photo rather than
        // the null add tile.
        waitFor(() -> server.storedFile("d1.png") != null && attachments.getCount() == 3
                && attachments.getAdapter().getItem(2) != null);

        // The delete mark removes one; the release sends the addresses of those left.
        click(attachments.getAdapter().getView(0, null, attachments).findViewById(R.id.delete_fl));
        assertEquals(3, attachments.getCount());
        // Deleting c1 brings the add tile back as a null item at position 2, so the count stays 3.
        assertNull(attachments.getAdapter().getItem(2));
        List<String> left = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // The addresses the release should send, in grid order.
            left.add(Constants.QINIU_PREVIEW_URL + ((MemailFile) attachments.getAdapter().getItem(i)).getName());
        }
        ReleaseTest.pickCategory(main, 0);
        ((TextView) main.findViewById(R.id.et_title)).setText("废钢");
        ((TextView) main.findViewById(R.id.et_number)).setText("2");
        click(main.findViewById(R.id.btn_release));
        waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // The imgs field of the release request is exactly that JSON array.
        assertEquals(new Gson().toJsonTree(left), server.lastRequest("goods/release").get("imgs"));
    }

    @Test
    public void singlePickReturnsTheTappedPhoto() throws Exception {
        photo("Camera", "c1.png", 40, 30, 200, true);
        File newest = photo("Camera", "c2.png", 40, 30, 300, true);
        // TYPE_SINGLE in EXTRA_TYPE selects the single-pick mode.
        Activity album = openAlbum(new Intent().putExtra("EXTRA_TYPE", "TYPE_SINGLE"));
        assertFalse(album.findViewById(R.id.album_photo_bottom_view).isShown());
        assertFalse(album.findViewById(R.id.nav_right_tv).isShown());
        // Cell 0 is c2, newer at 300 than c1 at 200; a single tap ends the pick.
        click(cell(album, 0, R.id.album_griditem_photo));
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // The pick comes back as a MediaInfo in the ALBUM_PHOTO extra.
        assertEquals(newest.getPath(), ((MediaInfo) shadowOf(album).getResultIntent().getSerializableExtra("ALBUM_PHOTO")).getMediaPath());
    }

    private Intent browse(int index, File... files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getPath());
        }
        // The browser's paths and the index it opens at.
        return new Intent().putStringArrayListExtra("key_all_model_files_info", paths).putExtra("key_current_display_index", index);
    }

    /** The index dots, 1 for the white (current) one. */
    private static String dots(Activity browser) {
        ViewGroup points = browser.findViewById(R.id.ll_points);
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < points.getChildCount(); i++) {
            int res = shadowOf(((ImageView) points.getChildAt(i)).getDrawable()).getCreatedFromResId();
            // Any other resource id is appended as it is, so an unexpected drawable shows in a
            // failed assert.
            dots.append(res == R.drawable.shape_index_white ? 1 : res == R.drawable.shape_index_gray ? 0 : res);
        }
        return dots.toString();
    }

    /** A finger on the page's image: down here, then each move, lifted at the last. */
    private static void touch(View view, float x, float... ys) {
        // Every event shares down time t; moves follow 10 ms apart, and the up comes last at the
        // final y.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        // With one y this is a tap: touch(v, 100, 100) sends a down and an up at (100, 100).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * ys.length, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
    }

    @Test
    public void imageBrowser() throws Exception {
        File a = photo("Camera", "a.png", 40, 30, 1, true), b = photo("Camera", "b.png", 30, 40, 2, true),
                c = photo("Camera", "c.png", 50, 50, 3, true);
        // Opening at index 2 of 3 gives title 3/3 and the third dot white.
        Activity browser = Robolectric.buildActivity(ImageBrowserActivity.class, browse(2, a, b, c)).setup().get();
        ViewPager pager = browser.findViewById(R.id.image_pager_id);
        assertEquals("3/3 001", text(browser, R.id.nav_title) + " " + dots(browser));
        pager.setCurrentItem(1);
        assertEquals("2/3 010", text(browser, R.id.nav_title) + " " + dots(browser));
        pager.setCurrentItem(2);

        // Delete from the sheet removes the shown image and steps back at the end.
        click(browser.findViewById(R.id.nav_right_bt));
        // Deleting the last page leaves two and moves to index 1.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));
        assertEquals("2/2 01", text(browser, R.id.nav_title) + " " + dots(browser));
        assertEquals(1, pager.getCurrentItem());

        // Back returns the edited list.
        browser.onBackPressed();
        // Back puts the remaining paths in the data extra.
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), shadowOf(browser).getResultIntent().getStringArrayListExtra("data"));
        // 300 ms outlasts the view's 250 ms DISMISS_DURATION, after which the activity is
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(browser.isFinishing());

        // A tap closes it.
        browser = Robolectric.buildActivity(ImageBrowserActivity.class, browse(0, a, b)).setup().get();
        // A tap on the image closes the browser.
        touch(browser.findViewById(R.id.iv_image), 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(browser.isFinishing());

        // A GIF shows in the plain image view.
        browser = Robolectric.buildActivity(ImageBrowserActivity.class, browse(0, photo("Camera", "g.gif", 20, 20, 4, true))).setup().get();
        ImageView gif = browser.findViewById(R.id.iv_gif);
        // The GIF loads asynchronously, so wait for its drawable.
        waitFor(() -> gif.getDrawable() != null);

        // Full screen hides the bar; pulling the image down shrinks it into the tapped thumbnail.
        browser = Robolectric.buildActivity(ImageBrowserActivity.class, browse(0, a, b).putExtra("image_browser_model", 273)
                .putExtra("extra_click_image_pull_dismiss", true).putExtra("extra_click_image_left", 10)
                .putExtra("extra_click_image_top", 20).putExtra("extra_click_image_width", 60)
                .putExtra("extra_click_image_height", 40)).setup().get();
        // The navigation bar is hidden in this mode.
        assertFalse(browser.findViewById(R.id.nav_bar).isShown());
        // The pull-to-dismiss view of the first page.
        View image = ((ViewPager) browser.findViewById(R.id.image_pager_id)).getChildAt(0).findViewById(R.id.iv_image);
        // Down at y 100, then moves of 50, 150 and 250 px straight down with no sideways drift;
        // the first move starts the pull and the lift at 250 px presses back, which starts the
        // shrink.
        touch(image, 100, 100, 150, 250, 350);
        // 300 ms covers the 250 ms shrink.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        int[] at = new int[2];
        ((View) image.getParent()).getLocationOnScreen(at);
        // The scaled width and height equal the 60 by 40 thumbnail within half a pixel.
        assertEquals(60, image.getWidth() * image.getScaleX(), 0.5);
        assertEquals(40, image.getHeight() * image.getScaleY(), 0.5);
        // The view scales about its centre, so its centre on screen is origin plus half size plus
        // translation; it lands on the thumbnail centre, 10 + 60/2 = 40 and 20 + 40/2 = 40.
        assertEquals(10 + 30, at[0] + image.getLeft() + image.getWidth() / 2f + image.getTranslationX(), 0.5);
        assertEquals(20 + 20, at[1] + image.getTop() + image.getHeight() / 2f + image.getTranslationY(), 0.5);
        assertTrue(browser.isFinishing());
    }

    /** Image width and the least scale of each page: the scale the image is first shown at. */
    private static List<String> minScales(ViewGroup pager) {
        // Each entry is image width, a colon and the least scale.
        List<String> scales = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            SubsamplingScaleImageView page = (SubsamplingScaleImageView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            // The image is decoded asynchronously; its source width is 0 until then.
            waitFor(() -> page.getSWidth() > 0);
            scales.add(page.getSWidth() + ":" + page.getMinScale());
        }
        // Sorted so page order does not matter; "400:0.8" comes before "40:8.0" since the
        // character 0 sorts before the colon.
        Collections.sort(scales);
        return scales;
    }

    @Test
    public void tallImagesOpenFillingTheScreenWidth() throws Exception {
        File tall = photo("Camera", "tall.png", 40, 800, 2, true), wide = photo("Camera", "wide.png", 400, 40, 1, true);
        // The album's preview: the tall one fills the width of the 320 px screen (8x), the other fits in it.
        Activity album = openAlbum(new Intent());
        // Cell 0 is tall.png, newer at 2, so the preview opens on it.
        click(cell(album, 0, R.id.album_griditem_photo));
        assertEquals(Arrays.asList("400:0.8", "40:8.0"), minScales(album.findViewById(R.id.viewpage)));
        // The image browser alike.
        Activity browser = Robolectric.buildActivity(ImageBrowserActivity.class, browse(0, tall, wide)).setup().get();
        // The browser opens the same two images at the same least scales.
        assertEquals(Arrays.asList("400:0.8", "40:8.0"), minScales(browser.findViewById(R.id.image_pager_id)));
    }
}
