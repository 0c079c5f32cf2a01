/*
 * Covers the logged-in account screens against the stub server: profile editing with an avatar,
 * identity verification, the message list, report and suggest, VIP status and payment, phone and
 * ID number checks, and logout after the session has expired. Photos arrive through the pick-photo
 * dialog, either from the camera or from the gallery. takePhoto writes the file that the camera
 * intent names, and waitForUpload waits until the server holds the same bytes. Results between
 * activities are delivered by hand, as in openVip and back. The static helpers here are
 * package-visible, alongside those imported from AccountTest.
 */
package com.brarobex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarobex.activity.LoginActivity;
import com.brarobex.activity.MainActivity;
import com.brarobex.activity.MessageActivity;
import com.brarobex.activity.OpenVIPActivity;
import com.brarobex.activity.ReportActivity;
import com.brarobex.activity.UserInfoActivity;
import com.brarobex.activity.VerifyActivity;
import com.brarobex.constants.Constants;
import com.brarobex.manager.UserInfoManager;
import com.brarobex.stub.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.brarobex.AccountTest.PHONE;
import static com.brarobex.AccountTest.clickShows;
import static com.brarobex.AccountTest.day;
import static com.brarobex.AccountTest.text;
import static com.brarobex.AccountTest.userTab;
import static com.brarobex.AccountTest.waitForToast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: edit profile, verification, messages, report and suggest, open VIP; and the rules they rest on. */
public class ProfileTest extends AppTest {

    /**
     * The media store's file scan, which Android (SDK 30 and later, for an app targeting less) asks for when a
     * file:// uri goes to the camera; it answers with the file's uri.
     */
    public static class Media extends ContentProvider {
        /**
         * The method name and extras are ignored, and arg is taken as a file path; the reply
         * always carries that path as a file uri.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle reply = new Bundle();
            reply.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return reply;
        }

        /**
         * onCreate returns true so the provider counts as started; the other operations return
         * empty values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void camera() {
        // Registered before each test under the media authority, which the camera path calls.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** Takes a photo through the pick-photo dialog's camera item, granting CAMERA when asked (request 16). */
    static File takePhoto(Activity activity, View pick) throws IOException {
        // Opens the pick-photo dialog; its camera item is clicked next.
        click(pick);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.pick_photo_camera));
        // The permission is requested before the camera starts. The grant reaches the activity
        // only through onRequestPermissionsResult, called by hand here.
        assertEquals(16, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(16, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The camera intent names its output file in EXTRA_OUTPUT. Writing there does the camera's
        // saving, and RESULT_OK with no data returns to the screen.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), "camera photo".getBytes(StandardCharsets.UTF_8));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return photo;
    }

    /** Picks a picture file through the pick-photo dialog's gallery item. */
    static File pickFromGallery(Activity activity, View pick) throws IOException {
        click(pick);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.pick_photo_album));
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // Created in the activity's cache dir; the result's data uri points at it, as a gallery's
        // pick would.
        File picture = File.createTempFile("gallery", ".jpg", activity.getCacheDir());
        Files.write(picture.toPath(), "gallery picture".getBytes(StandardCharsets.UTF_8));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return picture;
    }

    /** Waits until Qiniu's stand-in holds the file and the upload's answer has reached the screen. */
    static void waitForUpload(File file) throws IOException {
        byte[] sent = Files.readAllBytes(file.toPath());
        // The server keys stored files by name, so the name on disk is what is looked up.
        waitFor(() -> server.storedFile(file.getName()) != null);
        // The bytes must equal those on disk, which shows the file was uploaded unchanged.
        assertArrayEquals(sent, server.storedFile(file.getName()));
        settle();
    }

    /**
     * The name field is read-only until edit mode. Saving is refused first without an avatar and
     * then without a name, and nothing reaches user/update until both are present. The saved
     * avatar is the preview URL plus the name of the last uploaded file.
     */
    @Test
    public void editProfileWithAvatarFromGalleryAndCamera() throws IOException {
        MainActivity main = userTab(PHONE);
        click(main.findViewById(R.id.user_info));
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText name = info.findViewById(R.id.user_name);
        assertFalse(name.isFocusable());
        // The right nav button switches to edit mode and becomes the save button.
        click(info.findViewById(R.id.nav_right_tv));
        assertTrue(name.isFocusable());
        assertEquals("保存", text(info, R.id.nav_right_tv));
        clickShows(info.findViewById(R.id.nav_right_tv), "请选择头像");

        File picture = pickFromGallery(info, info.findViewById(R.id.item_head));
        Dialog uploading = ShadowDialog.getLatestDialog();   // save waits behind it until the upload has answered
        assertTrue(uploading instanceof ProgressDialog && uploading.isShowing());
        waitForUpload(picture);
        assertFalse(uploading.isShowing());
        // A second upload replaces the first: the saved head image below names the camera photo,
        // not the gallery picture.
        File photo = takePhoto(info, info.findViewById(R.id.item_head));
        waitForUpload(photo);
        clickShows(info.findViewById(R.id.nav_right_tv), "请输入姓名");
        settle();
        // Neither refused save sent anything to the server.
        assertEquals(0, server.requestCount("user/update"));

        name.setText("王五");
        type(info, R.id.et_company, "王五回收站");
        click(info.findViewById(R.id.nav_right_tv));
        waitForToast("更新资料成功");
        StubServer.User user = server.user(PHONE);
        assertEquals("王五", user.realName);
        assertEquals("王五回收站", user.company);
        assertEquals(Constants.QINIU_PREVIEW_URL + photo.getName(), user.headImg);
        assertEquals("编辑", text(info, R.id.nav_right_tv));
        // The user tab shows the new name without MainActivity being rebuilt.
        assertEquals("王五", text(main, R.id.user_name));
    }

    /**
     * Submit checks the name, the ID number, the ID's validity and the photo, in that order. While
     * hasVerify is 1 the server refuses and a toast shows. With 0 it stores name, ID and photo,
     * and the screen switches to its in-review text. A later status of 2 shows the success text.
     */
    @Test
    public void verificationFormAndStatus() throws IOException {
        MainActivity main = userTab(PHONE);
        click(main.findViewById(R.id.my_identification));
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, open.intent).setup().get();
        // The form appears only after the status answer has come back.
        waitFor(() -> verify.findViewById(R.id.identify_ll).isShown());
        clickShows(verify.findViewById(R.id.btn_submit), "请输入真实姓名");
        type(verify, R.id.real_name, "张三");
        clickShows(verify.findViewById(R.id.btn_submit), "请输入身份证号");
        type(verify, R.id.identity_card, "110105194912310021");
        // Eighteen characters, but rejected; the same number ending in X passes this check.
        clickShows(verify.findViewById(R.id.btn_submit), "身份证号错误");
        type(verify, R.id.identity_card, "11010519491231002X");
        clickShows(verify.findViewById(R.id.btn_submit), "请上传身份证照片");

        File photo = takePhoto(verify, verify.findViewById(R.id.iv_identity));
        byte[] sent = Files.readAllBytes(photo.toPath());
        StubServer.User user = server.user(PHONE);
        user.hasVerify = 1;   // submitted meanwhile elsewhere: the server refuses
        click(verify.findViewById(R.id.btn_submit));
        waitForToast("认证资料已提交");
        user.hasVerify = 0;
        click(verify.findViewById(R.id.btn_submit));
        waitFor(() -> verify.findViewById(R.id.identify_success).isShown());
        assertEquals(verify.getString(R.string.in_verifing), text(verify, R.id.identify_success));
        assertFalse(verify.findViewById(R.id.identify_ll).isShown());
        // After the accepted submit the server's status is 1, the in-review state the screen
        // reports.
        assertEquals(1, user.hasVerify);
        assertEquals("张三", user.verifyName);
        assertEquals("11010519491231002X", user.idCard);
        // verifyImg is the stored name, and its bytes are those of the camera file.
        assertArrayEquals(sent, server.storedFile(user.verifyImg));

        click(verify.findViewById(R.id.nav_left_bt));
        // The result is delivered by hand, and the tab then shows the in-review status.
        shadowOf(main).receiveResult(open.intent, shadowOf(verify).getResultCode(), null);
        assertEquals("认证中", text(main, R.id.term_of_validity));

        // A fresh screen with status 2 shows the success text and no form.
        user.hasVerify = 2;
        VerifyActivity again = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        waitFor(() -> again.findViewById(R.id.identify_success).isShown());
        assertEquals(again.getString(R.string.verify_success), text(again, R.id.identify_success));
        assertFalse(again.findViewById(R.id.identify_ll).isShown());
    }

    @Test
    public void messagesOrTheEmptyViewAndPullFromTheEnd() {
        login(PHONE);   // the stand-in greets a new account with a message
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        PullToRefreshListView pull = messages.findViewById(R.id.message_listView);
        ListView list = pull.getRefreshableView();
        // rows leaves out headers and footers, so 1 is the greeting alone.
        waitFor(() -> rows(list) == 1);
        assertEquals("注册成功", row(list, 0));
        assertFalse(messages.findViewById(R.id.empty).isShown());

        // Publishing a good adds a message to the account, and after the pull it is listed first,
        // above the greeting.
        server.addGoods(PHONE, "{\"category\":\"1\",\"category_name\":\"废钢\",\"title\":\"废钢边角料\",\"amount\":\"20\","
                + "\"unit\":\"吨\",\"address\":\"北京市北京市\"}");
        pullUp(pull);
        waitFor(() -> rows(list) == 2);
        assertEquals("货源发布成功", row(list, 0));
        waitFor(() -> !pull.isRefreshing());

        // With no messages left, a new screen shows the empty view instead of the list.
        server.user(PHONE).messages.clear();
        MessageActivity none = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.empty).isShown());
        assertFalse(none.findViewById(R.id.message_listView).isShown());
    }

    /** The user's pull from the end of the list: a drag up from near its bottom, then letting go. */
    static void pullUp(PullToRefreshListView pull) {
        // Starts at 90% of the list's height. For a height of 1000 that gives y values 900, 880,
        // 876, 0 and 0: a long upward drag, then the release at 0.
        float y = pull.getRefreshableView().getHeight() * 0.9f;
        float[] ys = {y, y - 20, y - 24, 0, 0};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Event times step by 20 ms from 0, and every event has down time 0.
            pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], 100, ys[i], 0));
        }
    }

    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The title the list's row shows for this message. */
    private static String row(ListView list, int position) {
        // The header count is added because the adapter's positions include headers; a fresh row
        // view is built rather than read from the screen.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Empty content is refused. The server records the text without its outer spaces, receives the
     * session token with it, and success finishes the screen with a toast.
     */
    @Test
    public void reportAndSuggest() {
        MainActivity main = userTab(PHONE);
        click(main.findViewById(R.id.report_and_suggest));
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        clickShows(report.findViewById(R.id.btn_submit), "请输入内容");
        type(report, R.id.report_content, " 有人发布虚假货源 ");
        click(report.findViewById(R.id.btn_submit));
        waitFor(report::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.requestCount("feedback"));
        assertEquals(UserInfoManager.getInstance().getToken(), server.lastRequest("feedback").get("token").getAsString());
        assertEquals("有人发布虚假货源", server.user(PHONE).feedback.get(0));
    }

    /** Opens the VIP screen from the user tab and waits until it has read the membership from the server. */
    static OpenVIPActivity openVip(MainActivity main) {
        click(main.findViewById(R.id.open_VIP));
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        OpenVIPActivity vip = Robolectric.buildActivity(OpenVIPActivity.class, intent).setup().get();
        // RESULT_OK is set once the membership answer has arrived, so it serves as the ready
        // signal.
        waitFor(() -> shadowOf(vip).getResultCode() == Activity.RESULT_OK);
        return vip;
    }

    /** Leaves the VIP screen; its result goes to the user tab. */
    static void back(MainActivity main, OpenVIPActivity vip) {
        click(vip.findViewById(R.id.nav_left_bt));
        // Results are not routed between these activities by themselves, so the tab is handed the
        // VIP screen's result code here.
        shadowOf(main).receiveResult(vip.getIntent(), shadowOf(vip).getResultCode(), null);
    }

    /**
     * Opening VIP creates one vip/order, and the hand-off to pay then fails with a toast, leaving
     * isExpen at 0. Once the server has paid the order, both screens show the end date taken from
     * expenEndTime.
     */
    @Test
    public void openVipEndsUnpaidAndTheTabFollowsThePaidOrder() {
        MainActivity main = userTab(PHONE);
        OpenVIPActivity vip = openVip(main);
        assertEquals("您还不是会员", text(vip, R.id.vip_state));
        click(vip.findViewById(R.id.btn_open_vip));
        waitForToast("未安装微信");
        assertEquals(1, server.requestCount("vip/order"));
        back(main, vip);
        assertEquals("立即开通", text(main, R.id.have_identification));
        assertEquals(0, server.user(PHONE).isExpen);

        // One order was placed above, and payOrders reports 1 for it.
        assertEquals(1, server.payOrders(PHONE));
        String until = "会员有效期至" + day(server.user(PHONE).expenEndTime);
        vip = openVip(main);
        assertEquals(until, text(vip, R.id.vip_state));
        back(main, vip);
        assertEquals(until, text(main, R.id.have_identification));
    }

    @Test
    public void membershipTextForEachStateAndExpiry() {
        MainActivity main = userTab(PHONE);
        StubServer.User user = server.user(PHONE);
        // In seconds, like expenEndTime; day formats the same seconds for the expected text.
        long now = System.currentTimeMillis() / 1000;
        Object[][] cases = {  // isExpen, end, user tab, VIP screen
                {1, now - 86400, "会员已到期，请开通会员", "会员已到期"},
                {2, now + 86400, "试用至" + day(now + 86400), "试用有效期至" + day(now + 86400)},
                {2, now - 86400, "试用已到期，请开通会员", "试用已到期"},
                {0, now + 86400, "立即开通", "您还不是会员"}};
        for (Object[] c : cases) {
            user.isExpen = (Integer) c[0];
            user.expenEndTime = (Long) c[1];
            OpenVIPActivity vip = openVip(main);
            assertEquals(c[3], text(vip, R.id.vip_state));
            back(main, vip);
            assertEquals(c[2], text(main, R.id.have_identification));
        }
    }

    /**
     * No password is typed, so an accepted phone number stops at the password prompt and a
     * rejected one at the number error. This shows which check stopped each click. For ID numbers,
     * a lower-case x is accepted like X, while a changed last digit, 17 characters, or X anywhere
     * but the end are rejected.
     */
    @Test
    public void mobileAndIdNumberChecks() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[][] phones = {{"19912345678", "请输入密码"}, {"13000000000", "请输入密码"}, {"12800000000", "手机号码错误"},
                {"1380000000", "手机号码错误"}, {"1380000000a", "手机号码错误"}};
        for (String[] c : phones) {
            type(login, R.id.phone, c[0]);
            clickShows(login.findViewById(R.id.login), c[1]);
        }

        login(PHONE);
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        waitFor(() -> verify.findViewById(R.id.identify_ll).isShown());
        // With a real name entered and no photo yet, an accepted ID falls through to the photo
        // prompt.
        type(verify, R.id.real_name, "张三");
        String[][] ids = {{"440304199001011233", "请上传身份证照片"}, {"11010519491231002x", "请上传身份证照片"},
                {"440304199001011234", "身份证号错误"}, {"11010519491231002", "身份证号错误"}, {"1101051949123100X2", "身份证号错误"}};
        for (String[] c : ids) {
            type(verify, R.id.identity_card, c[0]);
            clickShows(verify.findViewById(R.id.btn_submit), c[1]);
        }
    }

    @Test
    public void expiredTokenLogsOut() throws IOException {
        // 99 on the user tab's refresh after the account result.
        MainActivity main = userTab(PHONE);
        // btn_quit starts a login screen for a result. Logging in there and then resetting the
        // server leaves the app holding a token the server no longer knows.
        click(main.findViewById(R.id.btn_quit));
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        AccountTest.logIn(Robolectric.buildActivity(LoginActivity.class, intent).setup().get(), PHONE);
        server.reset();   // the server has forgotten every session
        server.addUser(PHONE, "secret");
        // Handing back the account result makes the tab refresh with the old token. The answer
        // logs the user out and opens login again with requestAccount.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        waitForToast("登录已过期，请重新登录");
        ShadowActivity.IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), again.intent.getComponent().getClassName());
        assertEquals(MainActivity.requestAccount, again.requestCode);
        assertFalse(UserInfoManager.getInstance().getIsLogined());

        // 98 on saving the profile.
        login(PHONE);
        // An avatar already on the account lets save go straight to user/update.
        UserInfoManager.getInstance().setAvatar(Constants.QINIU_PREVIEW_URL + "saved.jpg");   // no new photo this time
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Enters edit mode so the name can be typed.
        click(info.findViewById(R.id.nav_right_tv));
        type(info, R.id.user_name, "王五");
        server.reset();
        server.addUser(PHONE, "secret");
        click(info.findViewById(R.id.nav_right_tv));
        waitForToast("登录已过期，请重新登录");
        again = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), again.intent.getComponent().getClassName());
        // Logout also removes the saved login_info preference.
        assertNull(PreferenceManager.getDefaultSharedPreferences(info).getString("login_info", null));
        shadowOf(info).receiveResult(again.intent, Activity.RESULT_OK, null);   // back from login: nothing to upload
        assertFalse(info.isFinishing());
    }
}
