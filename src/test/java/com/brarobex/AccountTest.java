/*
 * Robolectric tests drive the login, register, user-tab and about screens through their views.
 * They check the requests the inherited server object receives, the toasts shown, activity results
 * and the stored login. Each test seeds accounts on that server, builds activities with
 * Robolectric, and clicks and types through AppTest's helpers. Replies that arrive later are
 * awaited with waitFor. Results between screens are handed over by the test itself: it takes the
 * intent one activity started and feeds the other screen's result code back with receiveResult.
 */
package com.brarobex;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.brarobex.activity.AboutUsActivity;
import com.brarobex.activity.LoginActivity;
import com.brarobex.activity.MainActivity;
import com.brarobex.activity.RegisterActivity;
import com.brarobex.manager.UserInfoManager;
import com.brarobex.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: login, register, logout, the profile on the user tab, about. */
public class AccountTest extends AppTest {
    /**
     * An eleven-digit number; the login screen accepts it where the five-digit 12345 is refused.
     */
    static final String PHONE = "13800000001";

    /**
     * Polls rather than asserting at once, for toasts that follow a server reply; a null latest
     * toast just compares unequal and keeps the wait going.
     */
    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A click on a button whose answer, given without the server, is this toast. */
    static void clickShows(View button, String toast) {
        // Asserts straight after the click with no wait, so it only fits checks the screen makes
        // before sending any request.
        click(button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Casts, so an id that is not a TextView fails with ClassCastException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in, starts the app's main screen and opens the user tab. */
    static MainActivity userTab(String phone) {
        // Logs in before MainActivity is built, so the tab is created with a login already in
        // place.
        login(phone);
        return userTab();
    }

    static MainActivity userTab() {
        // setup() takes the activity through create, start and resume before the tab is switched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's TabHost shadow leaves the tab indicators without click listeners; a tap selects the tab.
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Runs pending work so the tab's views are filled before the caller reads them.
        settle();
        return main;
    }

    @Test
    public void loginChecksInputAndStoresTheLogin() {
        // The only account the login checks below can succeed against, with password secret.
        server.addUser(PHONE, "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty phone field gives the first toast.
        clickShows(login.findViewById(R.id.login), "请输入手机号");
        type(login, R.id.phone, "12345");
        // Five digits fail the phone format check.
        clickShows(login.findViewById(R.id.login), "手机号码错误");
        type(login, R.id.phone, PHONE);
        // A valid phone with an empty password fails the password check.
        clickShows(login.findViewById(R.id.login), "请输入密码");
        settle();
        // None of the three refusals reached the server; settle first so a queued request would
        // already have been counted.
        assertEquals(0, server.requestCount("user/login"));

        type(login, R.id.password, "wrong");
        // The first attempt gets a 500 and the network failure toast; the second reaches the
        // account check and is refused, so here the break covers one request.
        server.breakPath("user/login", 500);
        click(login.findViewById(R.id.login));
        waitForToast("网络请求失败");
        click(login.findViewById(R.id.login));
        waitForToast("密码错误");
        // Failed logins leave the screen open.
        assertFalse(login.isFinishing());

        type(login, R.id.password, "secret");
        click(login.findViewById(R.id.login));
        waitFor(login::isFinishing);
        // Success closes the screen with RESULT_OK for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The next start reads the stored login.
        UserInfoManager.getInstance().clear();
        // The in-memory state was just cleared, yet it still reports a login, which it must have
        // read back from storage.
        assertTrue(UserInfoManager.getInstance().getIsLogined());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(PHONE, text(again, R.id.phone));
        assertEquals("", text(again, R.id.password));
        // The phone comes back from the stored login but the password does not, and its text is
        // not in the stored preference.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(login).getString("login_info", "").contains("secret"));
    }

    @Test
    public void registerFromTheLoginScreen() {
        // An existing account, so registering this phone is refused.
        server.addUser("13800000002", "other");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.register));
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The register button starts RegisterActivity, which is then built from that same intent.
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(register, R.id.phone, "13800000002");
        type(register, R.id.password, "pass");
        click(register.findViewById(R.id.register));
        waitForToast("该手机号已注册");

        type(register, R.id.phone, PHONE);
        click(register.findViewById(R.id.register));
        waitFor(register::isFinishing);
        // The server now holds the new account with the password typed.
        assertEquals("pass", server.user(PHONE).pwd);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Feeding RESULT_OK back closes the login screen with RESULT_OK as well, and the new phone
        // is logged in, so registering also logs in.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(UserInfoManager.getInstance().getIsLogined());
        assertEquals(PHONE, UserInfoManager.getInstance().getPhone());
    }

    @Test
    public void logoutFromTheUserTab() {
        MainActivity main = userTab(PHONE);
        // Read before quitting, since logout clears it.
        String token = UserInfoManager.getInstance().getToken();
        click(main.findViewById(R.id.btn_quit));
        waitFor(() -> server.requestCount("user/quit") == 1);
        // The quit request carries the token of the session being closed.
        assertEquals(token, server.lastRequest("user/quit").get("token").getAsString());
        assertFalse(UserInfoManager.getInstance().getIsLogined());
        // The stored login is removed, not just blanked, so the null default comes back.
        assertNull(PreferenceManager.getDefaultSharedPreferences(main).getString("login_info", null));

        // Quit opens the login screen for a result.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next.intent).setup().get();
        // With the stored login gone, the phone field starts empty.
        assertEquals("", text(login, R.id.phone));
        click(login.findViewById(R.id.nav_left_bt));
        // Backing out of login hands its result code to the main screen, which then shows tab 0.
        shadowOf(main).receiveResult(next.intent, shadowOf(login).getResultCode(), null);
        assertEquals(0, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    /** Logs in on this login screen with an account the stand-in holds. */
    static void logIn(LoginActivity login, String phone) {
        type(login, R.id.phone, phone);
        type(login, R.id.password, "secret");
        click(login.findViewById(R.id.login));
        // Waits for the reply; the account must have been added with password secret.
        waitFor(login::isFinishing);
    }

    @Test
    public void profileOnTheUserTab() {
        StubServer.User user = server.addUser(PHONE, "secret");
        user.realName = "张三";
        // The hasVerify value selects the verification label; isExpen and expenEndTime, in
        // seconds, give the membership line, here 30 days ahead.
        user.hasVerify = 2;
        user.isExpen = 1;
        user.expenEndTime = System.currentTimeMillis() / 1000 + 86400 * 30;
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), PHONE);
        MainActivity main = userTab();
        assertEquals("张三", text(main, R.id.user_name));
        assertEquals("注册手机号: " + PHONE, text(main, R.id.mobile));
        assertEquals("已认证", text(main, R.id.term_of_validity));
        // day renders the end time as yyyy-MM-dd, the form the label shows.
        assertEquals("会员有效期至" + day(user.expenEndTime), text(main, R.id.have_identification));

        // The account result (the login screen the quit button opened) refreshes the tab from the server.
        click(main.findViewById(R.id.btn_quit));
        Intent intent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Logs in again on the login screen that the quit button opened.
        logIn(login, PHONE);
        user.realName = "李四";
        user.hasVerify = 1;
        // The server profile changes only after that login, so the new values below can only come
        // from the refresh the result triggers.
        user.expenEndTime += 86400 * 365;
        shadowOf(main).receiveResult(intent, shadowOf(login).getResultCode(), null);
        // The refresh is asynchronous, so wait for the new name before checking the rest.
        waitFor(() -> text(main, R.id.user_name).equals("李四"));
        assertEquals("认证中", text(main, R.id.term_of_validity));
        assertEquals("会员有效期至" + day(user.expenEndTime), text(main, R.id.have_identification));
    }

    @Test
    public void aboutFromTheUserTabAndTheLoginScreen() {
        MainActivity main = userTab(PHONE);
        click(main.findViewById(R.id.about_us));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The extra from is 1 when the about screen is opened from the user tab.
        assertEquals(1, intent.getIntExtra("from", 0));
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        assertEquals("版本 1.0.0", text(about, R.id.about_version));
        ArrayList<View> name = new ArrayList<>();
        // Exactly one view in the about screen shows the app's name.
        about.getWindow().getDecorView().findViewsWithText(name, "废料之家", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, name.size());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forget_pwd link on the login screen also opens the about screen.
        click(login.findViewById(R.id.forget_pwd));
        assertEquals(AboutUsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Seconds times 1000 as a long gives milliseconds without overflow, 86400 becoming 86,400,000,
     * formatted in the default time zone.
     */
    static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
