/*
 * These tests drive the send tab of MainActivity under Robolectric against the shared stub server,
 * using the release form and the my-goods list. sendTab logs in, stores the start place, builds
 * MainActivity on tab 1 and returns it. Each test stores that result in main before it calls text,
 * release, rows or confirmOnFirstRow, because all four read that field. pickCategory opens
 * CateActivity from the intent that main recorded and hands its result back to main by hand. The
 * tests check the validation toasts in order, the body of the release request, the form reset,
 * logout on an expired login, and the revert, paging and resend flows of my goods.
 */
package com.brarobex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.brarobex.activity.CateActivity;
import com.brarobex.activity.GoodsListFragment;
import com.brarobex.activity.LoginActivity;
import com.brarobex.activity.MainActivity;
import com.brarobex.activity.VerifyActivity;
import com.brarobex.manager.UserInfoManager;
import com.brarobex.stub.StubServer;
import com.brarobex.util.SharedPreferencesUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The send tab: releasing goods (SendGoodsFragment) and my goods (GoodsListFragment). */
public class ReleaseTest extends AppTest {

    /**
     * Null until a test assigns it from sendTab, and the helpers below dereference it.
     */
    private MainActivity main;

    /** MainActivity with the send tab chosen by a logged-in user, the place stored as the start found it. */
    static MainActivity sendTab(String province, String city) {
        login("13800000001");
        // The place is saved before MainActivity is built, so the form reads it at start. Empty
        // strings give a form with no place.
        SharedPreferencesUtil.saveString(RuntimeEnvironment.getApplication(), "default_province", province);
        SharedPreferencesUtil.saveString(RuntimeEnvironment.getApplication(), "default_city", city);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Runs the work posted by the tab switch before any test reads the form's views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the category row and picks the category at this position on CateActivity. */
    static void pickCategory(MainActivity main, int position) {
        click(main.findViewById(R.id.ll_cate));
        // Takes the intent that the tap started off the queue. It is used both to build
        // CateActivity and to match the result in receiveResult.
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity cate = Robolectric.buildActivity(CateActivity.class, started).setup().get();
        GridView grid = cate.findViewById(R.id.cate_grid);
        // Categories arrive asynchronously, and clicking before the grid holds more than position
        // items would select nothing.
        waitFor(() -> grid.getCount() > position);
        grid.performItemClick(null, position, position);
        // Robolectric does not pass results between separately built activities, so CateActivity's
        // result code and data are fed to main's onActivityResult for the recorded request.
        shadowOf(main).receiveResult(started, shadowOf(cate).getResultCode(), shadowOf(cate).getResultIntent());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Asserts straight after the tap with no wait, so it suits only toasts shown synchronously,
     * such as the validation messages.
     */
    private void release(String toast) {
        click(main.findViewById(R.id.btn_release));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void releaseGoods() {
        main = sendTab("浙江省", "杭州市");
        assertEquals("浙江省杭州市", text(R.id.tv_place));
        // Each release call hits the next empty field in turn: category, then title, then amount.
        release("请选择品种");
        pickCategory(main, 2);
        assertEquals("废铜", text(R.id.tv_cate));
        release("请输入标题");
        type(main, R.id.et_title, "废铜线");
        release("请输入数量");
        // An amount of zero passes the empty check but is rejected as not a correct amount.
        type(main, R.id.et_number, "0");
        release("请输入正确数量");
        type(main, R.id.et_number, "8");
        type(main, R.id.et_describe, "含铜量高");
        // These choices are the opposite of rb_sail and rb_recycler, which the reset must check
        // again.
        main.findViewById(R.id.rb_buy).performClick();
        main.findViewById(R.id.rb_enterprise).performClick();
        // The place from the city wheel: 广东省 深圳市.
        click(main.findViewById(R.id.ll_place));
        Dialog wheels = ShadowDialog.getLatestDialog();
        ((WheelView) wheels.findViewById(R.id.province)).setCurrentItem(18);
        ((WheelView) wheels.findViewById(R.id.city)).setCurrentItem(2);
        // Confirming the wheels writes province and city, joined with no separator, into tv_place.
        click(wheels.findViewById(R.id.tv_city_ok));
        assertEquals("广东省深圳市", text(R.id.tv_place));

        // A successful release answers asynchronously, so this waits for the toast instead of
        // using release().
        click(main.findViewById(R.id.btn_release));
        waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = server.lastRequest("goods/release");
        // uid must carry the login token. Removing it leaves the fields that can be compared
        // against a fixed object.
        assertEquals(UserInfoManager.getInstance().getToken(), sent.remove("uid").getAsString());
        // JsonObject equality ignores key order but not type, so each value must be sent as a JSON
        // string, for example amount '8' and not 8.
        assertEquals(JsonParser.parseString("{'ut':'1','prop':'2','category':'3','category_name':'废铜','title':'废铜线',"
                + "'amount':'8','unit':'吨','address':'广东省深圳市','desc':'含铜量高'}"), sent);
        // The form is back to its start.
        assertEquals("", text(R.id.tv_cate));
        assertEquals("", text(R.id.et_title));
        // The place returns to the stored start place and not to the wheel choice.
        assertEquals("浙江省杭州市", text(R.id.tv_place));
        assertTrue(((CompoundButton) main.findViewById(R.id.rb_sail)).isChecked());
        assertTrue(((CompoundButton) main.findViewById(R.id.rb_recycler)).isChecked());

        // A second release once the login has run out (the server answers 99) logs out.
        UserInfoManager.getInstance().setToken("expired");
        // The reset cleared category, title and amount, so they are filled again before the second
        // release.
        pickCategory(main, 0);
        type(main, R.id.et_title, "废钢");
        type(main, R.id.et_number, "3");
        click(main.findViewById(R.id.btn_release));
        waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserInfoManager.getInstance().getIsLogined());
        // The CateActivity intent was already taken off the queue, so the next started activity is
        // the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void releaseAsksForThePlaceWhenNoneWasFound() {
        main = sendTab("", "");
        pickCategory(main, 0);
        type(main, R.id.et_title, "废钢");
        type(main, R.id.et_number, "3");
        // With category, title and amount valid, the empty place is the first check to fail.
        release("请选择地址");
        // Failing validation sends nothing to the server.
        assertEquals(0, server.requestCount("goods/release"));
    }

    @Test
    public void verificationHintOpensVerifyAndAVerifiedMemberReleasesOnReturn() {
        main = sendTab("浙江省", "杭州市");
        pickCategory(main, 0);
        type(main, R.id.et_title, "废钢");
        type(main, R.id.et_number, "3");
        click(main.findViewById(R.id.verify));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), started.getComponent().getClassName());
        // The member is made verified before the result comes back, so handling RESULT_OK goes on
        // to release.
        UserInfoManager.getInstance().setVerifyStatus(2);
        UserInfoManager.getInstance().setIsExpen(1);
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // The request carries the title typed before leaving, which shows the form kept its fields
        // across VerifyActivity.
        assertEquals("废钢", server.lastRequest("goods/release").get("title").getAsString());
    }

    private BaseAdapter rows() {
        // The refreshable ListView may wrap the fragment's adapter in a HeaderViewListAdapter.
        // Unwrapping it keeps counts and positions to goods rows only.
        ListAdapter a = ((PullToRefreshListView) main.findViewById(R.id.listView)).getRefreshableView().getAdapter();
        return (BaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    /** Taps this button of the first row, checks the question asked and confirms it. */
    private void confirmOnFirstRow(int button, String question) {
        // getView builds a fresh row for position 0, so the button's listener must be bound in
        // getView for this click to act.
        click(rows().getView(0, null, null).findViewById(button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        click(dialog.findViewById(R.id.confirm_btn));
    }

    /**
     * extra is pasted in before the closing brace and must start with a comma. For example,
     * ",'state':2" ends the object with ...'北京市北京市','state':2}.
     */
    private static String goods(String title, String extra) {
        return "{'title':'" + title + "','category':'6','category_name':'废纸','amount':'5','unit':'吨','address':'北京市北京市'" + extra + "}";
    }

    @Test
    public void myGoods() {
        main = sendTab("北京市", "北京市");
        // The goods is kept so its state can be read after the revert.
        StubServer.Goods releasing = server.addGoods("13800000001", goods("废铝", ""));
        // These 11 goods plus the reverted one give 12 cancelled goods, which is a full page of 10
        // and a short page of 2.
        for (int i = 1; i <= 11; i++) {
            server.addGoods("13800000001", goods("废纸" + i, ",'state':2"));
        }
        // A publish time 40 days back, in seconds (now/1000 − 40·86400), puts this goods only in
        // the out-of-date list.
        server.addGoods("13800000001", goods("旧电线", ",'pubtime':" + (System.currentTimeMillis() / 1000 - 40 * 86400)));
        main.findViewById(R.id.mine_goods).performClick();
        // The first list shows one row, the goods with no state set, which excludes both the
        // cancelled and the old goods.
        waitFor(() -> rows().getCount() == 1);
        GoodsListFragment list = (GoodsListFragment) main.getSupportFragmentManager().findFragmentByTag("GoodsListFragment");
        assertEquals("刷新", ((TextView) rows().getView(0, null, null).findViewById(R.id.resend)).getText().toString());

        // Revert asks, cancels on the server and removes the row; the last one gone shows the empty view.
        confirmOnFirstRow(R.id.revert, "您确定要撤销该货源吗？");
        waitFor(() -> rows().getCount() == 0);
        // After the revert, the server has set the goods to state 2, the same state as the
        // cancelled goods.
        assertEquals(2, releasing.state);
        assertTrue(list.getView().findViewById(R.id.empty).isShown());

        // Cancelled: 12 in pages of 10; a pull-up after the short last page asks nothing more.
        main.findViewById(R.id.release_cancel).performClick();
        waitFor(() -> rows().getCount() == 10);
        list.onPullUpToRefresh(main.findViewById(R.id.listView));
        waitFor(() -> rows().getCount() == 12);
        // The count is taken after the short page, so any further request would raise it.
        int asked = server.requestCount("send/list");
        list.onPullUpToRefresh(main.findViewById(R.id.listView));
        // Lets pending work run out, so "nothing was asked" is checked after the fact and not
        // before it.
        settle();
        assertEquals(12, rows().getCount());
        assertEquals(asked, server.requestCount("send/list"));

        // Out of date: "one more" sends it again and shows the releasing list, where "refresh" resends it.
        main.findViewById(R.id.release_out_of_date).performClick();
        waitFor(() -> rows().getCount() == 1);
        assertEquals("货物：旧电线", ((TextView) rows().getView(0, null, null).findViewById(R.id.goods_describe)).getText().toString());
        // On an out-of-date row the resend button asks for one more order. Success then switches
        // to the releasing list.
        confirmOnFirstRow(R.id.resend, "您确定要再发一单吗？");
        waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((CompoundButton) main.findViewById(R.id.releasing)).isChecked());
        // The releasing list reloads, so the wait covers both the row count and the 刷新 label on
        // the new row.
        waitFor(() -> rows().getCount() == 1 && "刷新".equals(((TextView) rows().getView(0, null, null).findViewById(R.id.resend)).getText()));
        // On a releasing row the same button asks to resend and answers with 刷新成功.
        confirmOnFirstRow(R.id.resend, "您确定要重发该货源吗？");
        waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
