/*
 * Searches the goods list as the user types and shows the results in a pull-to-refresh list. Each
 * text change or search-key press stores the trimmed text in keyword and calls loadData(0), which
 * posts a JSON request for one page of 20 rows. Page 1 replaces the list and later pages are
 * appended; pull-up asks for the page after the rows already loaded. Each request remembers its
 * keyword and ignores its reply if the box has changed since. An empty first page swaps the list
 * for the empty view, and tapping a row opens the good's detail screen once the user is logged in.
 */
package com.brarobex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarobex.R;
import com.brarobex.adapter.NewGoodsAdapter;
import com.brarobex.constants.UrlConstants;
import com.brarobex.data.NewGoodInfo;
import com.brarobex.data.NewGoodsData;
import com.brarobex.manager.UserInfoManager;
import com.brarobex.util.GsonUtils;
import com.brarobex.util.Util;
import com.brarobex.view.EmptyView;
import com.brarobex.view.FastClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private EditText searchEdit;
    private ImageView clearButton;
    private PullToRefreshListView listView;
    private NewGoodsAdapter adapter;
    private TextView cancelButton;
    private EmptyView emptyView;
    /**
     * Trimmed text of the search box, rewritten on every edit and on the search key; loadData
     * copies it when a request starts so the reply can be matched against it.
     */
    private String keyword;

    /**
     * 快速点击监听接口
     */
    FastClickListener clickListener = new FastClickListener() {
        @Override
        public void onFastClick(View v) {
            switch (v.getId()) {
                // setText(null) also fires onTextChanged with empty text, which clears keyword;
                // the lines below hide the clear button, the empty view and the rows directly as
                // well.
                case R.id.iv_search_delete://删除按钮
                    searchEdit.setText(null);
                    clearButton.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    adapter.setGoods(null);
                    break;
                case R.id.btn_search_cancel://取消按钮
                    onBackPressed();
                    break;
            }

        }
    };

    /**
     * Requests the page that begins at item offset start: start 0 gives page 1 and start 40 gives
     * page 3.
     */
    private void loadData(final int start) {
        // Pages of 20 as in FindGoodsFragment: a count that is not a whole number of pages means
        // the last page was short, so there is nothing more to ask for.
        if (start != 0 && start % 20 != 0) {
            // No request follows this return, so no onFinished either, and the pull-up indicator
            // has to be stopped here; 35 loaded rows end at this point.
            listView.onRefreshComplete();
            return;
        }
        final int page = start / 20 + 1;
        RequestParams params = new RequestParams(UrlConstants.URL_GOODS_LIST);
        HashMap<String, String> map = new HashMap<>();
        // Snapshot of the keyword this request is for, because the keyword field keeps changing
        // while the user types.
        final String kw = keyword;
        map.put("kw", kw);
        map.put("size", "20");
        map.put("page", page + "");
        params.addHeader("Content-Type", "application/json");
        params.setAsJsonContent(true);
        params.setBodyContent(new Gson().toJson(map));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Drops replies for an older keyword: typing a and then ab sends two requests, and
                // a late reply for a is ignored. onFinished still runs afterwards.
                if (!kw.equals(keyword)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("returnCode") == 0) {
                        JSONObject dataObj = object.optJSONObject("data");
                        // A missing data object leaves goods null, which the page-1 check below
                        // treats the same as no results.
                        ArrayList<NewGoodInfo> goods = dataObj == null ? null : GsonUtils.toObject(dataObj, NewGoodsData.class).getGoodList();
                        // Only an empty first page switches to the empty view; an empty later page
                        // is passed to addGoods while the list stays visible.
                        if (page == 1 && (goods == null || goods.size() == 0)) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            if (page == 1) {
                                adapter.setGoods(goods);
                            } else {
                                adapter.addGoods(goods);
                            }
                        }
                    } else {
                        // A nonzero returnCode shows the server's returnMsg and leaves the current
                        // rows untouched.
                        Toast.makeText(SearchActivity.this, object.optString("returnMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(SearchActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the pull-to-refresh indicator stops once
                // any request ends.
                listView.onRefreshComplete();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        listView = (PullToRefreshListView) findViewById(R.id.listView_search);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        ListView refreshableView = listView.getRefreshableView();
        searchEdit = (EditText) findViewById(R.id.et_search);
        emptyView = (EmptyView) findViewById(R.id.empty);
        cancelButton = (TextView) findViewById(R.id.btn_search_cancel);
        cancelButton.setOnClickListener(clickListener);
        clearButton = (ImageView) findViewById(R.id.iv_search_delete);
        clearButton.setOnClickListener(clickListener);
        Util.openInputMethod(searchEdit);
        adapter = new NewGoodsAdapter(this, 1);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // Set on the inner ListView, whose positions count the refresh header row, so onItemClick
        // reads position - 1.
        refreshableView.setOnItemClickListener(this);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Acts on the keyboard's search action or a hardware Enter. Returning true consumes the
        // event, and false lets other actions through.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            Util.hideInputMethod(SearchActivity.this);
            emptyView.setVisibility(View.GONE);
            // Blank or whitespace-only text just empties the list without sending a request.
            if (!TextUtils.isEmpty(v.getText().toString().trim())) {
                // Clears the old rows before the page-1 request, even when onTextChanged has
                // already asked for the same keyword.
                adapter.setGoods(null);
                keyword = v.getText().toString().trim();
                adapter.notifyDataSetChanged();
                loadData(0);
            } else {
                adapter.setGoods(null);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guests are sent to the login screen with request code 8 instead of the detail screen.
        if (!UserInfoManager.getInstance().getIsLogined()) {
            startActivityForResult(new Intent(this, LoginActivity.class), 8);
            return;
        }
        List<NewGoodInfo> infos = adapter.getGoods();
        if (infos != null && infos.size() >= position) {
            Intent intent = new Intent(this, GoodsDetailActivity.class);
            intent.putExtra("fid", infos.get(position - 1).getFid());
            startActivity(intent);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke fires a fresh page-1 request; the kw check in loadData discards replies
        // that later text has overtaken.
        keyword = s.toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            clearButton.setVisibility(View.VISIBLE);
            loadData(0);
        } else {
            clearButton.setVisibility(View.GONE);
            adapter.setGoods(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down restarts at page 1 for the current keyword, and does nothing while the box is
        // empty.
        if (!TextUtils.isEmpty(keyword)) {
            Util.hideInputMethod(SearchActivity.this);
            loadData(0);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!TextUtils.isEmpty(keyword) && adapter != null) {
            Util.hideInputMethod(SearchActivity.this);
            // The loaded row count is the next offset: 20 rows give page 2, while 25 make loadData
            // stop because the last page was short.
            loadData(adapter.getCount());
        }
    }

}
