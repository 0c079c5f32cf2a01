/*
 * Drives MainActivity's home goods list as a user would, and checks both what the list shows and
 * what the stub server's goods/list path received. Each test seeds goods with offer, which
 * registers one shared seller on first use, then start builds the activity and waits for its first
 * page. Pulls, clicks, the city dialog's wheels and the filter popups all run through the main
 * looper. Assertions read the bound titles through shown and the last request body through
 * assertSent. The server's request count shows whether a gesture started a load at all.
 */
package com.brarobex;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarobex.activity.MainActivity;
import com.brarobex.adapter.NewGoodsAdapter;
import com.brarobex.data.NewGoodInfo;
import com.brarobex.stub.StubServer;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The find-goods list, its filters and its keyword search (MainActivity's home tab). */
public class FindGoodsTest extends AppTest {
    /**
     * The activity under test. It is set by start and read by list, text and the other helpers, so
     * start must run before any of them.
     */
    private MainActivity main;

    /**
     * Pages hold 20 goods of the current city. With 25 Beijing goods, the first page shows 20, a
     * pull from the end adds the last 5 as page 2, and a further pull from the end sends nothing.
     * A pull from the top reloads page 1, and a reload that comes back empty shows the empty view.
     */
    @Test
    public void listPagesTheCurrentCityAndShowsTheEmptyViewWhenNothingIsLeft() {
        // Kept so the test can later change these goods' state on the server.
        List<StubServer.Goods> all = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            all.add(offer("废钢" + i, "北京市北京市", "1", 1, 2));
        }
        // In another city, so it must never be listed: the first request carries city 北京市.
        offer("上海废钢", "上海市上海市", "1", 1, 2);
        start();
        assertEquals(20, shown().size());
        assertFalse(shown().contains("上海废钢"));
        assertSent("city", "北京市", "page", "1", "size", "20");

        // Scrolls to the end and drags upward, which asks for the next page.
        pull(true);
        waitFor(() -> shown().size() == 25);
        assertSent("page", "2");
        // Baseline for the extra pull below, which must add no request and leave no refresh
        // running.
        int asked = server.requestCount("goods/list");
        pull(true);                                          // the short last page is all there is
        settle();
        assertEquals(asked, server.requestCount("goods/list"));
        assertFalse(list().isRefreshing());
        assertEquals(25, shown().size());

        // A pull from the top starts again at page 1, so the 25 rows become a fresh first page of
        // 20.
        pull(false);
        waitFor(() -> server.requestCount("goods/list") == asked + 1);
        waitFor(() -> shown().size() == 20);
        assertSent("page", "1");

        // Once scrolled to row 15, the iv_top button smooth-scrolls the list back to position 0.
        ListView listView = list().getRefreshableView();
        listView.setSelection(15);
        click(main.findViewById(R.id.iv_top));
        assertEquals(0, shadowOf(listView).getSmoothScrolledPosition());

        for (StubServer.Goods g : all) {
            g.state = 2;                                     // withdrawn meanwhile
        }
        // With every Beijing good at state 2 the reload returns nothing, which hides both the list
        // and the top button.
        pull(false);
        waitFor(() -> main.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_top).getVisibility());
    }

    /**
     * Five goods spread over two cities, two categories, both props and both uts, so each filter
     * visibly narrows the list. The final request shows that all filters travel together and that
     * page goes back to 1.
     */
    @Test
    public void filtersReloadTheListAndShowTheirLabels() {
        // Only this good survives all four filters: Ningbo, category 3, prop 2 and ut 1.
        offer("宁波企业求购废铜", "浙江省宁波市", "3", 2, 1);
        offer("宁波回收商求购废铜", "浙江省宁波市", "3", 1, 1);
        offer("宁波企业供应废铜", "浙江省宁波市", "3", 2, 2);
        offer("宁波企业求购废钢", "浙江省宁波市", "1", 2, 1);
        offer("北京企业求购废铜", "北京市北京市", "3", 2, 1);
        start();
        // Baseline, so the city change can be shown to cost exactly one reload.
        int asked = server.requestCount("goods/list");

        Dialog cities = openCities();                        // cancel leaves place and list alone
        // The wheels are turned before cancelling to prove that a cancelled choice is not kept: on
        // reopening, the province wheel is back at index 0.
        choose(cities, 10, 1);
        click(cities.findViewById(R.id.tv_city_cancel));
        assertEquals("北京市", text(R.id.tv_place));
        cities = openCities();
        assertEquals(0, wheel(cities, R.id.province).getCurrentItem());
        choose(cities, 10, 1);                               // 浙江省, then its second city
        click(cities.findViewById(R.id.tv_city_ok));
        assertEquals("浙江省宁波市", text(R.id.tv_place));
        // Four of the five goods are in Ningbo, so the Beijing one drops out.
        waitFor(() -> shown().size() == 4);
        assertEquals(asked + 1, server.requestCount("goods/list"));
        cities = openCities();                               // remembered
        assertEquals(10, wheel(cities, R.id.province).getCurrentItem());
        assertEquals(1, wheel(cities, R.id.city).getCurrentItem());
        click(cities.findViewById(R.id.tv_city_cancel));

        // The category grid fills from the server. Tapping index 3 shows from the label and the
        // list that it is 废铜, category 3.
        click(main.findViewById(R.id.rl_cate));
        GridView grid = popup().findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() == 11);   // 全部品种 and the server's ten
        // performItemClick needs a view, so the adapter builds a fresh one for position 3; the id
        // passed is 3 as well.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        assertEquals("废铜", text(R.id.tv_cate));
        waitFor(() -> shown().size() == 3);

        // Choosing 企业 narrows the three Ningbo copper goods to the two with prop 2.
        click(main.findViewById(R.id.rl_property));
        click(popup().findViewById(R.id.tv_enterprise));
        assertEquals("企业", text(R.id.tv_property));
        waitFor(() -> shown().size() == 2);

        // Choosing 求购 keeps only the good with ut 1.
        click(main.findViewById(R.id.rl_supply_demand));
        click(popup().findViewById(R.id.tv_demand));
        assertEquals("求购", text(R.id.tv_supply_demand));
        waitFor(() -> shown().equals(Arrays.asList("宁波企业求购废铜")));
        assertSent("province", "浙江省", "city", "宁波市", "category", "3", "prop", "2", "ut", "1", "page", "1");
    }

    @Test
    public void keywordSearchByButtonAndKeyboardAndClearingShowsAllAgain() {
        offer("废铜线", "北京市北京市", "3", 1, 2);
        offer("废钢板", "北京市北京市", "1", 1, 2);
        offer("废铝屑", "北京市北京市", "4", 1, 2);
        start();

        // type only sets the text; the search button is what sends it as kw.
        type(main, R.id.et_search, "铜");
        click(main.findViewById(R.id.iv_search));
        waitFor(() -> shown().equals(Arrays.asList("废铜线")));
        assertSent("kw", "铜");

        EditText search = main.findViewById(R.id.et_search);
        // The keyboard's search action is a second path to the same keyword request.
        search.setText("钢板");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shown().equals(Arrays.asList("废钢板")));

        // Emptying the box reloads on its own, without a button press, and that request has no kw
        // key at all.
        search.setText("");
        waitFor(() -> shown().size() == 3);
        assertFalse(server.lastRequest("goods/list").has("kw"));
        int asked = server.requestCount("goods/list");
        click(main.findViewById(R.id.iv_search));
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(asked, server.requestCount("goods/list"));
    }

    /**
     * Forty matches fill two pages of 20, so after page 2 the list still asks for page 3; only the
     * empty page 3 ends the requests. A failed page request leaves the page number where it was.
     */
    @Test
    public void pagingKeepsTheKeywordAndAsksOnceMoreAfterAFullLastPage() {
        for (int i = 1; i <= 40; i++) {
            offer("废钢" + i, "北京市北京市", "1", 1, 2);
        }
        // Does not contain 废钢, so the first keyword page holds exactly 20 of the 40 matches.
        offer("废铜", "北京市北京市", "3", 1, 2);
        start();
        type(main, R.id.et_search, "废钢");
        click(main.findViewById(R.id.iv_search));
        // Also checking kw rules out the start page, which had 20 rows too.
        waitFor(() -> server.lastRequest("goods/list").has("kw") && shown().size() == 20);
        // Breaks goods/list on the stub server so the next page request fails; the pull after it
        // succeeds again.
        server.breakPath("goods/list", 500);
        pull(true);
        AccountTest.waitForToast("网络请求失败");            // page 2 is asked for again
        pull(true);
        waitFor(() -> shown().size() == 40);
        // The retried request still asks for page 2 with the keyword, so the failure did not move
        // the page on.
        assertSent("kw", "废钢", "page", "2");
        pull(true);                                          // page 3 is empty: the list stays
        // Five requests by now: start, keyword page 1, the failed page 2, page 2, and page 3.
        waitFor(() -> server.requestCount("goods/list") == 5);
        settle();
        assertSent("kw", "废钢", "page", "3");
        assertEquals(40, shown().size());
        assertEquals(View.VISIBLE, list().getVisibility());
        // After an empty page, a further pull from the end sends nothing.
        pull(true);
        settle();
        assertEquals(5, server.requestCount("goods/list"));

        // Leaving while a page is asked for: the refused answer finds no screen and is dropped.
        server.breakPath("goods/list", 1);
        synchronized (server) {   // the answer can only come once the screen is gone
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // The sixth request is the first page of the short-lived activity built above.
        waitFor(() -> server.requestCount("goods/list") == 6);
        // Gives the late reply time to reach the main looper after its screen is destroyed; the
        // test only needs this to pass without failing.
        settle();
    }

    /**
     * Adds one good for the shared seller and returns the server's record. The JSON is built by
     * concatenation, so titles and addresses must not contain quotes. category, prop and ut are
     * sent as strings, and category_name is fixed.
     */
    private StubServer.Goods offer(String title, String address, String category, int prop, int ut) {
        // Only the first call registers the seller; later calls reuse that account.
        if (server.user("13800000000") == null) {
            server.addUser("13800000000", "secret");
        }
        return server.addGoods("13800000000", "{\"title\":\"" + title + "\",\"address\":\"" + address + "\",\"category\":\""
                + category + "\",\"category_name\":\"废料\",\"amount\":\"3\",\"unit\":\"吨\",\"prop\":\"" + prop
                + "\",\"ut\":\"" + ut + "\"}");
    }

    /** MainActivity on its home tab, once the first page has arrived. */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first page must have been requested and its refresh finished before tests start
        // counting requests from here.
        waitFor(() -> server.requestCount("goods/list") == 1 && !list().isRefreshing());
        settle();
        // Unlike plain idle, this also moves the looper clock 100 ms forward, so posts delayed up
        // to that long run too.
        idle(100);
    }

    private PullToRefreshListView list() {
        return main.findViewById(R.id.goods_listView);
    }

    /** The titles the list shows. */
    private List<String> shown() {
        List<String> titles = new ArrayList<>();
        for (NewGoodInfo g : adapter().getGoods()) {
            titles.add(g.getTitle());
        }
        return titles;
    }

    private NewGoodsAdapter adapter() {
        // The ListView's adapter is a HeaderViewListAdapter around the app's own adapter;
        // unwrapping it gives the goods that are actually bound.
        return (NewGoodsAdapter) ((HeaderViewListAdapter) list().getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** A user's drag on the list: down from its top, or up at its end once scrolled there. */
    private void pull(boolean up) {
        ListView listView = list().getRefreshableView();
        listView.setSelection(up ? listView.getCount() - 2 : 0);   // the last goods, or the first
        // The new selection has to settle before the drag starts.
        idle(100);
        // -1 moves the finger toward the top of the screen (a pull from the end); +1 moves it down
        // (a pull from the top).
        int dir = up ? -1 : 1;
        float x = 100, y = 200;
        long t = SystemClock.uptimeMillis();
        // Four samples: a down at y 200, then 30, 60 and 400 pixels on. For up that gives 200,
        // 170, 140 and -200.
        float[] moves = {y, y + dir * 30, y + dir * 60, y + dir * 400};
        for (int i = 0; i < moves.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Each event comes 10 ms after the last, and all share one down time t.
            list().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, moves[i], 0));
        }
        // The UP lands on the last position 50 ms after the down; the idle after it runs whatever
        // the release posted.
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, moves[moves.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog openCities() {
        click(main.findViewById(R.id.rl_place));
        // The city picker is the latest dialog, the one the click just showed.
        return ShadowDialog.getLatestDialog();
    }

    private static WheelView wheel(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /** Turns the wheels, as a drag does, to this province and then this city of it. */
    private static void choose(Dialog cities, int province, int city) {
        // The city index counts within the province just set, so these two calls must come in this
        // order.
        wheel(cities, R.id.province).setCurrentItem(province);
        wheel(cities, R.id.city).setCurrentItem(city);
    }

    private static View popup() {
        // The filter menus are PopupWindows, not dialogs, so they are found through the
        // application's latest popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The last goods/list request carried these values. */
    private static void assertSent(String... kv) {
        // kv alternates keys and values, and each key is also the failure message. For example,
        // assertSent("page", "2") compares the body's page with "2". A key the body lacks makes
        // get return null, and getAsString then throws.
        JsonObject sent = server.lastRequest("goods/list");
        for (int i = 0; i < kv.length; i += 2) {
            assertEquals(kv[i], kv[i + 1], sent.get(kv[i]).getAsString());
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
