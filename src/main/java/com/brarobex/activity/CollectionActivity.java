/*
 * Lists either the user's own published goods (type extra 0) or their favourites (any other
 * value). That one field chooses the title, the adapter mode, the list URL and the delete URL. The
 * list reloads in each onResume, and each request sends the logged-in user's token.
 * onCancelFavorite deletes one item by fid on the server and drops its row locally only after the
 * server confirms. refreshEmptyView then switches between the placeholder and the list.
 */
package com.brarobex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brarobex.R;
import com.brarobex.adapter.NewGoodsAdapter;
import com.brarobex.constants.UrlConstants;
import com.brarobex.data.NewGoodsData;
import com.brarobex.manager.UserInfoManager;
import com.brarobex.util.GsonUtils;
import com.brarobex.view.EmptyView;
import com.brarobex.view.FastClickListener;
import com.brarobex.view.NavBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

// 我的发布 (type 0) / 我的收藏 (type 1)
public class CollectionActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        NewGoodsAdapter.OnItemActionListener {

    /**
     * 0 means 我的发布 and any other value means 我的收藏; every branch below tests type == 0 only.
     */
    private int type;
    private ListView listView;
    private EmptyView emptyView;
    private NewGoodsAdapter adapter;

    FastClickListener clickListener = new FastClickListener() {
        @Override
        public void onFastClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_collection);
        type = getIntent().getIntExtra("type", 0);
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setTitle(type == 0 ? "我的发布" : "我的收藏");
        navBar.setOnClickListener(clickListener);
        listView = (ListView) findViewById(R.id.collection_list);
        emptyView = (EmptyView) findViewById(R.id.empty);
        // Adapter mode follows type: 0 gives 2 and anything else gives 3.
        adapter = new NewGoodsAdapter(this, type == 0 ? 2 : 3);
        adapter.setActionListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, so a favourite cancelled on the detail screen is gone here too.
        loadGoods();
    }

    /**
     * Reads the adapter's count, so it must run after setGoods or removeItem. It runs only on
     * success, so a failed load leaves the visibility as it was.
     */
    private void refreshEmptyView() {
        boolean empty = adapter.getCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void loadGoods() {
        RequestParams params = new RequestParams(type == 0 ? UrlConstants.URL_MY_RELEASE_LIST : UrlConstants.URL_MY_COLLECTION_LIST);
        params.addBodyParameter("token", UserInfoManager.getInstance().getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("returnCode") == 0) {
                        JSONObject dataObj = object.optJSONObject("data");
                        // A reply without data passes null to setGoods; otherwise the list comes
                        // from data parsed as NewGoodsData.
                        adapter.setGoods(dataObj == null ? null : GsonUtils.toObject(dataObj, NewGoodsData.class).getGoodList());
                        refreshEmptyView();
                    } else {
                        Toast.makeText(CollectionActivity.this, object.optString("returnMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CollectionActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 删除发布 (mode 2) or 取消收藏 (mode 3)
    @Override
    public void onCancelFavorite(String fid, final int position) {
        // The position is captured when the request starts and used when the reply arrives, and
        // the row is removed only on returnCode 0.
        RequestParams params = new RequestParams(type == 0 ? UrlConstants.URL_DELETE_RELEASE : UrlConstants.URL_DELETE_MY_COLLECTION);
        params.addBodyParameter("token", UserInfoManager.getInstance().getToken());
        params.addBodyParameter("fid", fid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("returnCode") == 0) {
                        adapter.removeItem(position);
                        refreshEmptyView();
                    } else {
                        Toast.makeText(CollectionActivity.this, object.optString("returnMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CollectionActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        // The position is used directly as the index into the adapter's goods list to get the fid
        // that GoodsDetailActivity receives.
        intent.putExtra("fid", adapter.getGoods().get(position).getFid());
        startActivity(intent);
    }
}
