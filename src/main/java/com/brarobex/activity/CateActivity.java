/*
 * Lets the user pick a goods category. onCreate fills a grid from one asynchronous request to the
 * category list. Tapping a cell returns that category's id and name as the category and
 * category_name extras with RESULT_OK, then closes the screen.
 */
package com.brarobex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarobex.R;
import com.brarobex.adapter.CategoryAdapter;
import com.brarobex.constants.UrlConstants;
import com.brarobex.data.CateInfo;
import com.brarobex.view.FastClickListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

// 选择品种
public class CateActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private CategoryAdapter adapter;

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
        setContentView(R.layout.screen_cate);
        findViewById(R.id.nav_bar).setOnClickListener(clickListener);
        GridView gridView = (GridView) findViewById(R.id.cate_grid);
        adapter = new CategoryAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        loadCateList();
    }

    private void loadCateList() {
        RequestParams params = new RequestParams(UrlConstants.URL_GET_CATE_LIST);
        // The grid stays empty until onSuccess hands the adapter its categories, and it also stays
        // empty on any failure.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // returnCode 0 is success and the list is read from data.list; any other code
                    // shows the server's returnMsg.
                    if (jsonObject.optInt("returnCode") == 0) {
                        // Gson needs the TypeToken to keep the ArrayList<CateInfo> element type,
                        // which erasure would otherwise lose.
                        ArrayList<CateInfo> list = new Gson().fromJson(
                                jsonObject.getJSONObject("data").getJSONArray("list").toString(),
                                new TypeToken<ArrayList<CateInfo>>() {
                                }.getType());
                        adapter.setCategories(list);
                    } else {
                        Toast.makeText(CateActivity.this, jsonObject.optString("returnMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply without data or list, or with text that is not JSON, ends up here
                    // and is only logged, so the grid stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any transport failure shows the same generic toast; cancelling and finishing
                // need no handling.
                Toast.makeText(CateActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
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
        // The position indexes the adapter's current list, and the item is cast to CateInfo before
        // its two fields are returned.
        CateInfo cate = (CateInfo) adapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("category", cate.getCategory());
        intent.putExtra("category_name", cate.getCategory_name());
        setResult(RESULT_OK, intent);
        finish();
    }
}
