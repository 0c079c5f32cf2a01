/*
 * Logs in, then builds each listed activity through Robolectric's full setup with an empty Intent.
 * It asserts that the content frame has at least one child, which shows the layout was inflated.
 * ImageBrowserActivity needs a file list, so it is built separately with that extra and only has
 * to set up. settle then lets the posted work finish.
 */
package com.brarobex;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.brarobex.activity.AboutUsActivity;
import com.brarobex.activity.AlbumPhotoActivity;
import com.brarobex.activity.CateActivity;
import com.brarobex.activity.CollectionActivity;
import com.brarobex.activity.GoodsDetailActivity;
import com.brarobex.activity.ImageBrowserActivity;
import com.brarobex.activity.LoginActivity;
import com.brarobex.activity.MainActivity;
import com.brarobex.activity.MessageActivity;
import com.brarobex.activity.OpenVIPActivity;
import com.brarobex.activity.RegisterActivity;
import com.brarobex.activity.ReportActivity;
import com.brarobex.activity.SearchActivity;
import com.brarobex.activity.UserInfoActivity;
import com.brarobex.activity.VerifyActivity;
import com.brarobex.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertTrue;

/** Every screen of the app opens with its layout on the aapt-built resources. */
public class ScreensTest extends AppTest {

    @Test
    public void everyScreenOpensWithItsLayout() {
        login("13800000001");
        // The image browser reads its files from this list extra, and one path is enough.
        Intent browser = new Intent().putStringArrayListExtra("key_all_model_files_info", new ArrayList<>(Arrays.asList("/sdcard/a.jpg")));
        for (Class<? extends Activity> screen : Arrays.asList(WelcomeActivity.class, MainActivity.class, LoginActivity.class,
                RegisterActivity.class, GoodsDetailActivity.class, SearchActivity.class, MessageActivity.class,
                UserInfoActivity.class, VerifyActivity.class, AlbumPhotoActivity.class, CateActivity.class,
                CollectionActivity.class, ReportActivity.class, AboutUsActivity.class, OpenVIPActivity.class)) {
            // An empty Intent means every listed screen must start without extras.
            Activity activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
            // The class name is the failure message, so a failing screen names itself.
            assertTrue(screen.getSimpleName(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
        }
        // Only checks that setup completes with the file list.
        Robolectric.buildActivity(ImageBrowserActivity.class, browser).setup();
        settle();
    }
}
