/*
 * Tests GoodsDetailActivity against the stub server: opening it from the home list, the fields it
 * fills from goods/detail, the favourite toggle with a login round trip, the call flow through its
 * permission dialogs, and the WeChat share sheet. offer registers the seller and one good, and the
 * detail screen is opened with that good's fid. detail waits until the title is filled, which
 * shows the detail answer has been applied. Sharing is watched by swapping the activity's wxApi
 * field for a recording proxy, so requests still reach the real SDK object and its answers are
 * kept.
 */
package com.brarobex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brarobex.activity.GoodsDetailActivity;
import com.brarobex.activity.LoginActivity;
import com.brarobex.activity.MainActivity;
import com.brarobex.dialog.ShareDialog;
import com.brarobex.stub.StubServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The goods detail, its favourite, call and share actions. */
public class GoodsDetailTest extends AppTest {
    /**
     * SELLER owns every good these tests create; BUYER is the account that views them.
     */
    static final String SELLER = "13800000000", BUYER = "13900000000";

    /**
     * Registers SELLER on every call, and each test calls it at most once.
     */
    private StubServer.Goods offer(String title) {
        server.addUser(SELLER, "secret");
        // ut 2 and prop 2 are what the detail shows as 供应 and 企业废料. The two image URLs fill the
        // banner's two pages.
        return server.addGoods(SELLER, "{\"ut\":\"2\",\"category\":\"1\",\"category_name\":\"废钢\",\"title\":\"" + title
                + "\",\"amount\":\"20\",\"unit\":\"吨\",\"prop\":\"2\",\"address\":\"北京市北京市\",\"desc\":\"厂内自提\","
                + "\"imgs\":[\"http://127.0.0.1:18080/files/a.jpg\",\"http://127.0.0.1:18080/files/b.jpg\"]}");
    }

    private static GoodsDetailActivity detail(String fid) {
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra("fid", fid)).setup().get();
        // A non-empty title means the goods/detail answer has reached the views.
        waitFor(() -> text(detail, R.id.tv_title).length() > 0);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The positive button of the latest CustomDialog. */
    private static void confirmDialog() {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
    }

    /**
     * A row tap while logged out starts LoginActivity instead of the detail. After login, the same
     * tap starts the detail with an intent whose fid is the one the server then receives.
     */
    @Test
    public void tapOnGoodsRowOpensLoginWhenLoggedOutElseTheDetail() {
        StubServer.Goods goods = offer("废钢边角料");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(android.R.id.list);
        // Counts data rows only, without headers and footers, so 1 means the single good is
        // listed.
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);

        shadowOf(list).performItemClick(1);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login(BUYER);
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        // Replays the started intent into a real activity, so the detail asks for the fid that the
        // intent carries.
        Activity detail = Robolectric.buildActivity(GoodsDetailActivity.class, next).setup().get();
        waitFor(() -> text(detail, R.id.tv_title).equals("废钢边角料"));
        assertEquals("所在地区：北京市北京市", text(detail, R.id.tv_place));
        assertEquals("品种：废钢", text(detail, R.id.tv_cate));
        assertEquals("数量：20吨", text(detail, R.id.tv_number));
        assertEquals("属性：企业废料", text(detail, R.id.tv_property));
        assertEquals("描述：厂内自提", text(detail, R.id.tv_describe));
        assertEquals("供应", text(detail, R.id.tv_type));
        assertEquals("收藏", text(detail, R.id.tv_favorite));
        // The banner's first child is its ViewPager; its two pages match the two imgs.
        ViewPager banner = (ViewPager) ((ViewGroup) detail.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals(goods.fid, server.lastRequest("goods/detail").get("fid").getAsString());
    }

    /**
     * A favourite tap while logged out asks for login with request code 2. When the login result
     * comes back, the detail favourites the good on the server without another tap, and the next
     * tap removes it.
     */
    @Test
    public void favouriteTogglesOnServerAndScreenAndAsksLoginFirst() {
        String fid = offer("废钢边角料").fid;
        GoodsDetailActivity detail = detail(fid);

        click(detail.findViewById(R.id.ll_favorite));
        ShadowActivity.IntentForResult toLogin = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        assertEquals(2, toLogin.requestCode);
        server.addUser(BUYER, "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        type(login, R.id.phone, BUYER);
        type(login, R.id.password, "secret");
        click(login.findViewById(R.id.login));
        waitFor(login::isFinishing);
        // Results between separately built activities are not delivered by themselves, so the
        // login's result code and intent are handed to the detail by hand.
        shadowOf(detail).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        waitFor(() -> text(detail, R.id.tv_favorite).equals("已收藏"));
        assertTrue(server.user(BUYER).favourites.contains(fid));

        click(detail.findViewById(R.id.ll_favorite));
        waitFor(() -> text(detail, R.id.tv_favorite).equals("收藏"));
        assertFalse(server.user(BUYER).favourites.contains(fid));
    }

    /**
     * Calling needs a loaded detail and CALL_PHONE. Without a detail the button shows nothing.
     * With one, a confirm dialog names the seller and confirming asks for the permission with code
     * 1003. A refusal leads to a dialog about settings, and once the permission is granted,
     * confirming starts ACTION_CALL to the seller's number.
     */
    @Test
    public void callSellerAsksPermissionThenSettingsThenCalls() {
        login(BUYER);
        // No good exists yet, so fid 0 has no detail behind it.
        GoodsDetailActivity none = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("fid", "0")).setup().get();
        click(none.findViewById(R.id.btn_call));   // no detail yet: nothing to call
        assertNull(ShadowDialog.getLatestDialog());
        GoodsDetailActivity detail = detail(offer("废钢边角料").fid);
        Application app = RuntimeEnvironment.getApplication();
        // Denied first, so confirming asks for the permission instead of calling.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);

        click(detail.findViewById(R.id.btn_call));
        assertEquals("联系发货人\n " + SELLER, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        confirmDialog();
        assertEquals(1003, shadowOf(detail).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(detail).clearNextStartedActivities();   // the system's permission screen

        // The user refuses: the dialog leading to the app's settings.
        detail.onRequestPermissionsResult(1003, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要打电话权限，请在设置中打开",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

        // Now granted, so the same click and confirm skip the request and start the call.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(detail.findViewById(R.id.btn_call));
        confirmDialog();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + SELLER, call.getDataString());
    }

    /** Puts a recorder in front of the activity's WeChat API; it hands each request on to the real one. */
    private static List<SendMessageToWX.Req> recordWeChat(GoodsDetailActivity detail, List<Boolean> answers) {
        // sent and answers grow in step: one entry each per sendReq, while every other method
        // passes straight through.
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // The real API is read before the field is replaced, so the proxy forwards to it and not
        // to itself.
        IWXAPI real = ReflectionHelpers.getField(detail, "wxApi");
        ReflectionHelpers.setField(detail, "wxApi", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    // Forwarding first means the recorded Boolean is what the real SDK answered.
                    Object answer = method.invoke(real, args);
                    if (method.getName().equals("sendReq")) {
                        sent.add((SendMessageToWX.Req) args[0]);
                        answers.add((Boolean) answer);
                    }
                    return answer;
                }));
        return sent;
    }

    private static String sharedText(SendMessageToWX.Req req) {
        // The share text travels as a WXTextObject in the request's message.
        return ((WXTextObject) req.message.mediaObject).text;
    }

    /**
     * Both share items send one request each, to WXSceneSession and then WXSceneTimeline, with the
     * same cut title and a fixed suffix. Choosing an item closes the sheet.
     */
    @Test
    public void shareSheetHandsTheCutTitleToWeChatWhichIsAbsent() {
        login(BUYER);
        // This title has 19 characters, so only its first 16 are shared, followed by the dots.
        GoodsDetailActivity detail = detail(offer("优质废钢边角料大量供应长期合作欢迎来电").fid);
        List<Boolean> answers = new ArrayList<>();
        List<SendMessageToWX.Req> sent = recordWeChat(detail, answers);

        click(detail.findViewById(R.id.nav_right_bt));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog && sheet.isShowing());
        click(sheet.findViewById(R.id.ll_wechat));
        // Closed after a choice; the button then shows the same sheet object again, whose timeline
        // item is clicked next.
        assertFalse(sheet.isShowing());
        click(detail.findViewById(R.id.nav_right_bt));
        click(sheet.findViewById(R.id.ll_weCircle));

        assertEquals(2, sent.size());
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
        for (SendMessageToWX.Req req : sent) {
            assertEquals("优质废钢边角料大量供应长期合作欢...，下载APP查看详情！", sharedText(req));
        }
        // WeChat is not on this phone: the SDK refuses the hand-off and the app carries on.
        assertEquals(List.of(false, false), answers);
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(detail.isFinishing());
    }

    /**
     * The cut applies only from 17 characters on: a 16-character title goes out whole, while a
     * 17-character one loses its last character and gains dots.
     */
    @Test
    public void shareTextIsCutOnlyWhenLongerThan16() {
        // Opened without a fid; the screen only hosts the dialog and supplies its wxApi.
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class).setup().get();
        List<SendMessageToWX.Req> sent = recordWeChat(detail, new ArrayList<>());
        IWXAPI api = ReflectionHelpers.getField(detail, "wxApi");
        for (String title : new String[]{"一二三四五六七八九十一二三四五六", "一二三四五六七八九十一二三四五六七"}) {
            // Built directly rather than through the share button, so any title can be tried;
            // showShareDialog and show are both called before the item is clicked.
            ShareDialog sheet = new ShareDialog(detail, api, title, R.style.action_sheet);
            sheet.showShareDialog();
            sheet.show();
            click(sheet.findViewById(R.id.ll_wechat));
        }
        assertEquals("一二三四五六七八九十一二三四五六，下载APP查看详情！", sharedText(sent.get(0)));
        assertEquals("一二三四五六七八九十一二三四五六...，下载APP查看详情！", sharedText(sent.get(1)));
    }
}
