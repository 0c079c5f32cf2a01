/*
 * Covers SearchActivity and the two CollectionActivity modes against the shared stub server.
 * release and search seed offers on the server, then the tests drive the UI and read back
 * requests, counts and stored state. Search is triggered by typing and paged by calling
 * onPullUpToRefresh directly. rows subtracts the header and footer views that the pull-to-refresh
 * list adds. The collection test opens My releases and My favourites from the third tab of
 * MainActivity and checks each started intent through open.
 */
package com.brarobex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brarobex.activity.CollectionActivity;
import com.brarobex.activity.GoodsDetailActivity;
import com.brarobex.activity.LoginActivity;
import com.brarobex.activity.MainActivity;
import com.brarobex.activity.SearchActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen (its results open the detail), my releases and my favourites. */
public class SearchCollectionTest extends AppTest {
    /**
     * ME is the phone that logs in. OTHER owns the offers that search finds.
     */
    static final String ME = "13800000000", OTHER = "13900000000";

    /**
     * Returns the fid the server gives the new offer, which tests match against the detail intent
     * or look up later.
     */
    private static String release(String phone, String title) {
        return server.addGoods(phone, "{\"ut\":\"2\",\"category\":\"3\",\"category_name\":\"废铜\",\"title\":\"" + title
                + "\",\"amount\":\"5\",\"unit\":\"吨\",\"prop\":\"1\",\"address\":\"北京市北京市\"}").fid;
    }

    private static int rows(ListView list) {
        // getCount includes header and footer views, so these are removed to count offers only.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the search screen and types a keyword that `count` offers match (and one more offer does not). */
    private SearchActivity search(int count) {
        // OTHER is registered before posting. Titles 废铜线i contain 铜线 and 废纸板 does not, so exactly
        // count offers match.
        server.addUser(OTHER, "secret");
        for (int i = 0; i < count; i++) {
            release(OTHER, "废铜线" + i);
        }
        release(OTHER, "废纸板");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Typing alone starts the search, which the kw read back from the request confirms.
        type(search, R.id.et_search, "铜线");
        return search;
    }

    /** What the list calls when the user pulls up at its end. */
    private static void pullUp(SearchActivity search) {
        search.onPullUpToRefresh((PullToRefreshListView) search.findViewById(R.id.listView_search));
    }

    @Test
    public void searchShowsResultsPagesEmptyViewClearsAndCancels() {
        // 25 matches mean a first page of 20, then 5 more after the pull-up.
        SearchActivity search = search(25);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.listView_search)).getRefreshableView();
        assertTrue(shown(search, R.id.iv_search_delete));
        waitFor(() -> rows(list) == 20);
        assertEquals("铜线", server.lastRequest("goods/list").get("kw").getAsString());
        pullUp(search);
        waitFor(() -> rows(list) == 25);
        // The list's own adapter counts the header, so index 25 is an offer row. The first offer
        // added shows up at the end.
        assertEquals("废铜线0", ((TextView) list.getAdapter().getView(25, null, list).findViewById(R.id.tv_title)).getText());

        type(search, R.id.et_search, "废钢");
        waitFor(() -> shown(search, R.id.empty));

        // Clearing the text also hides the delete icon and the empty view and empties the list.
        click(search.findViewById(R.id.iv_search_delete));
        assertEquals("", ((TextView) search.findViewById(R.id.et_search)).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.iv_search_delete).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.empty).getVisibility());
        assertEquals(0, rows(list));

        click(search.findViewById(R.id.btn_search_cancel));
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchAsksNoPageAfterAShortOne() {
        // Exactly 20 matches fill one page, so a pull-up must still ask for page 2.
        SearchActivity search = search(20);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.listView_search)).getRefreshableView();
        waitFor(() -> rows(list) == 20);
        pullUp(search);   // a full page: there may be more
        // Page 2 comes back empty, and the rows stay at 20.
        waitFor(() -> server.requestCount("goods/list") == 2);
        settle();
        assertEquals("2", server.lastRequest("goods/list").get("page").getAsString());
        assertEquals(20, rows(list));

        // Page 2 gave nothing, so the next pull asks for page 2 again and gets the 21st offer.
        release(OTHER, "废铜线20");
        pullUp(search);
        waitFor(() -> rows(list) == 21);
        // Page 2 now held one row, fewer than 20, so this pull sends no request and the count
        // stays 3.
        pullUp(search);   // 21 rows: page 2 was short
        settle();
        assertEquals(3, server.requestCount("goods/list"));
    }

    @Test
    public void searchShowsTheCurrentKeywordsAnswerAndARowOpensItsDetail() throws InterruptedException {
        server.addUser(OTHER, "secret");
        release(OTHER, "废电池");
        String cable = release(OTHER, "废电缆");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.listView_search)).getRefreshableView();
        type(search, R.id.et_search, "电");
        // Spins until the request for 电 has reached the server.
        while (server.requestCount("goods/list") == 0) {
            Thread.sleep(20);
        }
        Thread.sleep(500);   // the answer for 电 waits on the main looper
        // The stand-in answers under its own lock: held, the answer for 电缆 comes only after the one for 电.
        synchronized (server) {
            type(search, R.id.et_search, "电缆");
            // Idling runs the waiting answer for 电, which matched two offers. Zero rows shows that
            // an answer for an older keyword is dropped.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, rows(list));
        }
        waitFor(() -> rows(list) == 1);
        assertEquals("电缆", server.lastRequest("goods/list").get("kw").getAsString());

        // Position 1 skips the header row. Logged out, the tap opens the login screen instead of
        // the detail.
        list.performItemClick(null, 1, 0);   // logged out: login first
        assertEquals(LoginActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        login(ME);
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail is opened with the fid of the single row, 废电缆.
        assertEquals(cable, detail.getStringExtra("fid"));
    }

    @Test
    public void myReleasesAndFavouritesListDeleteCancelAndOpen() {
        login(ME);
        String old = release(ME, "旧废铜"), kept = release(ME, "新废铜");
        server.addUser(OTHER, "secret");
        String liked = release(OTHER, "别人的废铝");
        // The favourite is stored on the server user directly, not through the app.
        server.user(ME).favourites.add(liked);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's TabHost keeps the tabs' indicator views out of the widget, so the tab is chosen as a tap does.
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();

        click(main.findViewById(R.id.my_release));
        CollectionActivity releases = open(main, 0);
        ListView list = releases.findViewById(R.id.collection_list);
        waitFor(() -> list.getCount() == 2);
        assertEquals("我的发布", ((TextView) releases.findViewById(R.id.nav_title)).getText());
        // Row 1 is the earlier release, 旧废铜, and deleting it removes the goods on the server.
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.tv_delete));
        waitFor(() -> list.getCount() == 1);
        assertNull(server.goods(old));
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(releases).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(kept, detail.getStringExtra("fid"));

        click(main.findViewById(R.id.my_favorite));
        CollectionActivity favourites = open(main, 1);
        ListView favList = favourites.findViewById(R.id.collection_list);
        waitFor(() -> favList.getCount() == 1);
        // In favourites mode the row's delete button reads as cancelling the favourite.
        TextView cancel = favList.getAdapter().getView(0, null, favList).findViewById(R.id.tv_delete);
        assertEquals("取消收藏", cancel.getText());
        click(cancel);
        // Cancelling the only favourite leaves the empty view shown, and the server list empty.
        waitFor(() -> shown(favourites, R.id.empty));
        assertTrue(server.user(ME).favourites.isEmpty());
    }

    /**
     * Takes main's next started intent and checks that it targets CollectionActivity with the
     * given type. The default of −1 fails the check when the extra is absent. It then builds the
     * screen from that intent.
     */
    private static CollectionActivity open(Activity main, int type) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type", -1));
        return Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
    }
}
