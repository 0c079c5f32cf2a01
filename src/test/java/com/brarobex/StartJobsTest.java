/*
 * Tests the app's start-up jobs under Robolectric against the inherited server. These cover the
 * splash timing and first-run guide, the saved province and city, the login gate on tabs 1 and 2,
 * the double-back exit, the version check with its download and install intent, and push
 * broadcasts reaching EventBus. Each test seeds the server and builds activities with Robolectric.
 * It then moves the main looper's clock with idle or polls with waitFor. Finally it asserts on
 * views, shared preferences, started intents, toasts, dialogs and the server's request log. The
 * test object itself is an EventBus subscriber, and pushed collects what it receives.
 */
package com.brarobex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.brarobex.activity.LoginActivity;
import com.brarobex.activity.MainActivity;
import com.brarobex.activity.WelcomeActivity;
import com.brarobex.event.IntBox;
import com.brarobex.util.SharedPreferencesUtil;
import com.brarobex.util.Util;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the located city, the main tabs, the upgrade and the push receiver. */
public class StartJobsTest extends AppTest {
    /**
     * Robolectric's application for the running test. Shadows of it grant permissions and reach
     * its LocationManager and PackageManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every IntBox that EventBus delivered to onEvent. Only pushBroadcastReachesMainWhileItLives
     * registers this object, so in the other tests it stays empty.
     */
    private final List<IntBox> pushed = new ArrayList<>();

    /** EventBus subscriber of the push event. */
    public void onEvent(IntBox box) {
        // greenrobot EventBus 2 finds subscriber methods by their onEvent name on a public
        // one-argument method, so a rename would stop delivery without any error.
        pushed.add(box);
    }

    @Test
    public void firstStartShowsTheGuideThenMainAndTheNextGoesStraightToMain() {
        Activity left = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        left.onBackPressed();   // back during the splash: the guide never comes
        // 1500 ms is past the point where the next block shows the guide appearing, so a guide
        // still absent here means the back press cancelled it.
        idle(1500);
        assertNull(left.findViewById(R.id.guide));

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The guide is absent at 1400 ms and present at 1500 ms. The splash delay is therefore
        // more than 1400 ms and at most 1500 ms, and changing it past either bound breaks this
        // test.
        idle(1400);
        assertNull(welcome.findViewById(R.id.guide));                // the splash
        idle(100);
        ViewGroup guide = welcome.findViewById(R.id.guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        ((ViewPager) guide.getChildAt(0)).setCurrentItem(2, false);
        // The pager is first moved to index 2, the last guide page, before its enter button is
        // tapped.
        click(welcome.findViewById(R.id.guide_enter_bt));
        assertStartsMain(welcome);

        // This is a second start after the guide was entered once, so WelcomeActivity must
        // remember that. After the same 1500 ms no guide appears and MainActivity is started
        // directly.
        Activity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle(1500);
        assertNull(again.findViewById(R.id.guide));
        assertStartsMain(again);
    }

    @Test
    public void startLocatesTheCityThatFindAndReleaseUse() {
        // Grants coarse location and gives the network provider a last known fix at 30.26, 120.19.
        // The server's geocoder picks the nearest of its city centres, 30.2741, 120.1551, whose
        // province and city are 浙江省 and 杭州市.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.26);
        here.setLongitude(120.19);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        server.addUser("13800000000", "secret");
        // One offer in each city, so the list can only show the Hangzhou offer if the saved city
        // reaches the list request.
        server.addGoods("13800000000", goods("杭州废铜", "浙江省杭州市"));
        server.addGoods("13800000000", goods("北京废铜", "北京市北京市"));

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The city is saved asynchronously after WelcomeActivity starts, so the test polls the
        // preference instead of idling a fixed time.
        waitFor(() -> !SharedPreferencesUtil.getString(app, "default_city", "").isEmpty());
        assertEquals("浙江省", SharedPreferencesUtil.getString(app, "default_province", ""));
        assertEquals("杭州市", SharedPreferencesUtil.getString(app, "default_city", ""));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for exactly one goods/list request, so a second list request before settling would
        // hang the wait.
        waitFor(() -> server.requestCount("goods/list") == 1);
        settle();
        assertEquals("浙江省杭州市", text(main, R.id.tv_place));
        // Form values are stored as strings, and the server keeps only offers whose address
        // contains this city.
        assertEquals("杭州市", server.lastRequest("goods/list").get("city").getAsString());
        // Logs in first, because tab 1 otherwise bounces back to tab 0 and starts LoginActivity,
        // as the next test shows.
        login("13900000000");
        tabs(main).setCurrentTab(1);
        idle(0);
        assertEquals("浙江省杭州市", text(main, R.id.tv_place));   // the release form's place
    }

    @Test
    public void userTabsAskForLoginUntilLoggedInAndBackTwiceLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = tabs(main);
        // While logged out, tabs 1 and 2 each snap back to tab 0 and start LoginActivity.
        // getNextStartedActivity consumes the intent, so each round sees only its own.
        for (int tab = 1; tab <= 2; tab++) {
            tabs.setCurrentTab(tab);
            idle(0);
            assertEquals(0, tabs.getCurrentTab());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        login("13800000000");
        tabs.setCurrentTab(1);
        idle(0);
        assertEquals(1, tabs.getCurrentTab());
        assertTrue(main.findViewById(R.id.btn_release).isShown());
        tabs.setCurrentTab(2);
        idle(0);
        assertEquals(2, tabs.getCurrentTab());
        assertTrue(main.findViewById(R.id.user_info).isShown());
        // Null means neither tab switch made while logged in started any activity, LoginActivity
        // included.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The first back press only shows the toast and keeps the activity. The second, with no
        // looper time passed in between, finishes it. Any time limit on the second press is not
        // exercised here.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionOffersTheUpdateAndInstallsOnlyAnApkSignedLikeTheApp() {
        // WRITE_EXTERNAL_STORAGE is granted once and covers both downloads below.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The package manager has no archive info for the 1.0.1 file. The download is fetched
        // exactly once, but no file is kept and no install starts.
        MainActivity main = downloadUpdate("1.0.1");
        assertEquals(1, server.requestCount("files/app.apk"));
        assertFalse(new File(Util.getFilePath(), "resource_home_1.0.1.apk").exists());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Robolectric's package manager is told the signer of the next download and of the app: the same.
        String apk = Util.getFilePath() + "/resource_home_1.0.2.apk";
        Signature[] signer = {new Signature("0a0b0c0d")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signer;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The archive at the 1.0.2 path and the installed package now report the same single
        // signer. Only with that match do the install intent and the kept file appear.
        pm.setPackageArchiveInfo(apk, archive);
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = signer;
        main = downloadUpdate("1.0.2");
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + apk, install.getDataString());
        assertTrue(new File(apk).exists());
    }

    /** Starts MainActivity while the server offers this version, and takes the update offered. */
    private MainActivity downloadUpdate(String version) {
        server.setVersion(version, "修复已知问题");
        // Clears the recorded dialogs and toasts, so a dialog or the 下载完成 toast from an earlier
        // MainActivity cannot satisfy the waits below.
        ShadowDialog.reset();
        ShadowToast.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Confirms the update dialog, whose message must be the text the server sent with the
        // version.
        click(dialog.findViewById(R.id.confirm_btn));
        waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        return main;
    }

    @Test
    public void onlyANewerVersionShowsTheUpdateDialog() {
        // Pairs each version the server reports with whether the update dialog must appear. Equal,
        // lower, shorter and two-digit-part versions must stay silent, while 1.1, 2 and 1.0.10
        // must prompt.
        String[] versions = {"1.0.0", "0.9.9", "1", "0.10", "1.1", "2", "1.0.10"};
        boolean[] newer = {false, false, false, false, true, true, true};
        for (int i = 0; i < versions.length; i++) {
            server.setVersion(versions[i], "");
            ShadowDialog.reset();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // asked is an effectively final copy of the loop counter for the lambda. The request
            // count is not cleared between rounds, so round i waits for the (i+1)th app/version
            // request, the one this round's activity makes.
            int asked = i + 1;
            waitFor(() -> server.requestCount("app/version") == asked);
            settle();
            // The version string is the assertion message, so a failure names the case.
            assertEquals(versions[i], newer[i], ShadowDialog.getLatestDialog() != null);
            // Destroys this round's activity before the next round builds its own.
            main.destroy();
        }
    }

    @Test
    public void pushBroadcastReachesMainWhileItLives() {
        EventBus.getDefault().register(this);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The action must be the one MainActivity's receiver listens for. Any other action leaves
        // pushed empty and fails the first assertion.
        Intent push = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION").putExtra("message", "您有新消息");
        app.sendBroadcast(push);
        idle(0);
        assertEquals(1, pushed.size());
        // After pause, stop and destroy, the same broadcast adds nothing, so by then the receiver
        // no longer reaches EventBus.
        main.pause().stop().destroy();
        app.sendBroadcast(push);
        idle(0);
        assertEquals(1, pushed.size());
    }

    /**
     * Runs main-looper tasks that fall due within ms of the looper's clock. idle(0) runs only what
     * is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static TabHost tabs(Activity main) {
        return main.findViewById(android.R.id.tabhost);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The offer's fields as release sends them. Only title and address vary, and amount 5 passes
     * the server's amount check.
     */
    private static String goods(String title, String address) {
        return "{\"ut\":\"2\",\"category\":\"3\",\"category_name\":\"废铜\",\"title\":\"" + title
                + "\",\"amount\":\"5\",\"unit\":\"吨\",\"prop\":\"1\",\"address\":\"" + address + "\"}";
    }

    /**
     * Consumes the welcome activity's next started intent, so a second call on the same activity
     * would find none and throw a NullPointerException.
     */
    private static void assertStartsMain(Activity welcome) {
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
