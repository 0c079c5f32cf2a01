package com.brarobex.activity;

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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarobex.R;
import com.brarobex.adapter.NewGoodsAdapter;
import com.brarobex.util.Util;
import com.brarobex.view.EmptyView;
import com.brarobex.view.FastClickListener;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private EditText searchEdit;
    private ImageView clearButton;
    private PullToRefreshListView listView;
    private NewGoodsAdapter adapter;
    private TextView cancelButton;
    private EmptyView emptyView;
    private String keyword;

    /**
     * 快速点击监听接口
     */
    FastClickListener clickListener = new FastClickListener() {
        @Override
        public void onFastClick(View v) {
            switch (v.getId()) {
                case R.id.iv_search_delete://删除按钮
                    searchEdit.setText(null);
                    clearButton.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    adapter.setGoods((ArrayList) null);
                    break;
                case R.id.btn_search_cancel://取消按钮
                    onBackPressed();
                    break;
            }

        }
    };

    private void loadData(final int start) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        listView = (PullToRefreshListView) findViewById(R.id.listView_search);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        ListView listView1 = listView.getRefreshableView();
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
        listView1.setOnItemClickListener(this);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            Util.hideInputMethod(SearchActivity.this);
            emptyView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(v.getText().toString().trim())) {
                adapter.setGoods((ArrayList) null);
                keyword = v.getText().toString().trim();
                adapter.notifyDataSetChanged();
                loadData(0);
            } else {
                adapter.setGoods((ArrayList) null);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        keyword = s.toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            clearButton.setVisibility(View.VISIBLE);
            loadData(0);
        } else {
            clearButton.setVisibility(View.GONE);
            adapter.setGoods((ArrayList) null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!TextUtils.isEmpty(keyword)) {
            Util.hideInputMethod(SearchActivity.this);
            loadData(0);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!TextUtils.isEmpty(keyword) && adapter != null) {
            Util.hideInputMethod(SearchActivity.this);
            loadData(adapter.getCount());
        }
    }

}
