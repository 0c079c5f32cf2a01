/*
 * Lists goods fetched from a server in a pull-to-refresh list, filtered by place, category,
 * property, supply-or-demand type and an optional keyword. The filter state lives in the fields.
 * Each filter change, whether from a popup, the city dialog or the search box, writes its field,
 * updates the matching label and calls reloadGoods, which starts again at page one. loadGoods
 * posts every filter plus a page number as a JSON body, and showGoods, on the UI thread, either
 * replaces the adapter's list on page one or appends later pages. One click listener serves the
 * fragment's views, its popups and the city dialog, switching on the view id, and category choices
 * come from a separate request made each time the category popup is toggled.
 */
package com.brarobex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarobex.R;
import com.brarobex.adapter.CategoryAdapter;
import com.brarobex.adapter.NewGoodsAdapter;
import com.brarobex.constants.UrlConstants;
import com.brarobex.data.CateInfo;
import com.brarobex.data.CityInfo;
import com.brarobex.data.NewGoodInfo;
import com.brarobex.data.NewGoodsData;
import com.brarobex.manager.UserInfoManager;
import com.brarobex.util.GsonUtils;
import com.brarobex.util.SharedPreferencesUtil;
import com.brarobex.util.ToastUtil;
import com.brarobex.util.Util;
import com.brarobex.view.CityDialogAdapter;
import com.brarobex.view.EmptyView;
import com.brarobex.view.FastClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 找货源
 */

public class FindGoodsFragment extends Fragment implements AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView refreshListView;
    /**
     * The inner list of refreshListView, used for item clicks and for scrolling back to the top.
     */
    private ListView listView;
    private EmptyView emptyView;
    private TextView placeText;
    private TextView cateText;
    private TextView propertyText;
    private TextView supplyText;
    private ImageView topImage;
    private EditText searchEdit;

    /**
     * Built once in onCreateView; it holds the goods shown so far, and its count decides which
     * page the next pull-up asks for.
     */
    private NewGoodsAdapter goodsAdapter;
    /**
     * Stays null until the place row is first tapped, and is replaced by a new dialog on every
     * tap.
     */
    private CityDialogAdapter cityDialog;
    /**
     * Each popup is built on its first opening and reused afterwards; its dismiss listener turns
     * the label's arrow back down.
     */
    private PopupWindow propertyPopup;
    private PopupWindow catePopup;
    private PopupWindow supplyPopup;
    /**
     * Created together with catePopup, so it is null until the category popup first opens.
     */
    private CategoryAdapter cateAdapter;

    /**
     * Sent as province and city; these defaults hold unless onCreateView finds a non-empty saved
     * default_province or default_city.
     */
    private String province = "北京";
    private String city = "北京市";
    /**
     * Null or empty means no kw field is sent.
     */
    private String keyword;
    /**
     * Highest page requested so far, counted from 1 with 20 goods per page; loadGoods sets it
     * before sending and the failure paths step it back.
     */
    private int page = 1;

    /**
     * Filter ids sent as category, prop and ut, where "0" is the unfiltered value for each; the
     * names beside them are the label texts that restoreFilterLabels puts back.
     */
    private String categoryId = "0";
    private String categoryName = "品种";
    private String propertyId = "0";
    private String propertyName = "属性";
    /**
     * "0" for all, "1" for demand and "2" for supply, as set by the supply popup's buttons.
     */
    private String utType = "0";
    private String supplyName = "供求";

    /**
     * Click handler shared by the fragment's own views, the property and supply popups, and the
     * city dialog, which is given it for its buttons.
     */
    FastClickListener clickListener = new FastClickListener() {
        @Override
        public void onFastClick(View v) {
            switch (v.getId()){
                // Only reached through a dialog built in the rl_place case, which assigns
                // cityDialog before showing it.
                case R.id.tv_city_cancel://城市选择取消
                    cityDialog.dismissDialog();
                    break;

                case R.id.tv_city_ok: //城市选择确定
                    if (cityDialog != null) {
                        cityDialog.dismissDialog();
                        cityDialog.savePosition();
                        CityInfo cityInfo = cityDialog.getCurrentPlace();
                        if (cityInfo != null) {
                            province = cityInfo.getProvinceName();
                            city = cityInfo.getCityName();

                            // With the defaults, 北京市 contains 北京, so only the city is shown;
                            // otherwise the dialog's province and city names are joined.
                            if (city.contains(province)) {
                                placeText.setText(city);
                            } else {
                                placeText.setText(cityDialog.getCurrentProvinceName() + cityDialog.getCurrentCityName());
                            }
                            // Reloads from page one with the new place while keeping the other
                            // filters.
                            reloadGoods();
                        }
                    }
                    break;

                case R.id.iv_search: //关键字搜索
                    // Blank or whitespace-only text only shows a toast, so this button never
                    // searches with an empty keyword; clearing the box is handled by the
                    // TextWatcher instead.
                    if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        Util.hideInputMethod(getActivity());
                        // The old results are dropped and the list redrawn before the request, so
                        // nothing stale shows while the search is in flight.
                        goodsAdapter.setGoods(null);
                        keyword = searchEdit.getText().toString().trim();
                        goodsAdapter.notifyDataSetChanged();
                        reloadGoods();
                    } else {
                        ToastUtil.showToast(getActivity(), "请输入搜索内容");
                    }
                    break;

                case R.id.rl_place: //城市选择
                    // A new dialog each time, given this same listener so its cancel and confirm
                    // buttons land in the cases above.
                    cityDialog = new CityDialogAdapter(getActivity(), true, clickListener);
                    cityDialog.showDialog();
                    break;

                case R.id.rl_cate: //品种popup
                    showCatePopup();
                    break;

                case R.id.rl_property: //属性popup
                    showPropertyPopup();
                    break;

                case R.id.rl_supply_demand: //供求popup
                    showSupplyPopup();
                    break;

                case R.id.iv_top: //返回列表顶部
                    if (listView != null) {
                        listView.smoothScrollToPosition(0);
                    }
                    break;

                // The three property buttons differ only in the id sent as prop and the label
                // text; each closes the popup if it is open and reloads from page one.
                case R.id.tv_prop_all: //属性全部资源
                    propertyId = "0";
                    propertyName = "全部资源";
                    propertyText.setText(propertyName);
                    if (propertyPopup != null && propertyPopup.isShowing()){
                        propertyPopup.dismiss();
                    }
                    reloadGoods();
                    break;
                case R.id.tv_recycler: //回收商
                    propertyId = "1";
                    propertyName = "回收商";
                    propertyText.setText(propertyName);
                    if (propertyPopup != null && propertyPopup.isShowing()){
                        propertyPopup.dismiss();
                    }
                    reloadGoods();
                    break;
                case R.id.tv_enterprise: //企业
                    propertyId = "2";
                    propertyName = "企业";
                    propertyText.setText(propertyName);
                    if (propertyPopup != null && propertyPopup.isShowing()){
                        propertyPopup.dismiss();
                    }
                    reloadGoods();
                    break;

                // Same pattern as the property buttons, this time for ut and the supply label.
                case R.id.tv_all: //供求全部
                    utType = "0";
                    supplyName = "全部";
                    supplyText.setText(supplyName);
                    if (supplyPopup != null && supplyPopup.isShowing()) {
                        supplyPopup.dismiss();
                    }
                    reloadGoods();
                    break;

                case R.id.tv_supply: //供应
                    utType = "2";
                    supplyName = "供应";
                    supplyText.setText(supplyName);
                    if (supplyPopup != null && supplyPopup.isShowing()) {
                        supplyPopup.dismiss();
                    }
                    reloadGoods();
                    break;

                case R.id.tv_demand: // 求购
                    utType = "1";
                    supplyName = "求购";
                    supplyText.setText(supplyName);
                    if (supplyPopup != null && supplyPopup.isShowing()) {
                        supplyPopup.dismiss();
                    }
                    reloadGoods();
                    break;
            }
        }
    };

    //品种列表
    private void showCatePopup() {

        // The category list is requested on every call, even a call that closes the popup; the
        // reply fills cateAdapter when it arrives.
        loadCateList();
        if (catePopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_cate, null);
            GridView gridView = (GridView) view.findViewById(R.id.gridView);
            catePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable is set so that the popup can be dismissed by touching outside
            // it.
            catePopup.setBackgroundDrawable(new ColorDrawable());

            cateAdapter = new CategoryAdapter(getActivity());
            gridView.setAdapter(cateAdapter);
            // Grid clicks go to onItemClick, which tells them apart from goods clicks by the
            // grid's view id.
            gridView.setOnItemClickListener(this);

            catePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down, 0);
                }
            });
        }
        // Tapping the row toggles the popup: an open one is closed, a closed one is shown 12 dp
        // below the label with its arrow turned up.
        if (!catePopup.isShowing()) {
            catePopup.setFocusable(true);
            catePopup.setOutsideTouchable(true);
            catePopup.showAsDropDown(cateText, 0, Util.dip2px(getActivity(), 12));
            cateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_up, 0);
        } else {
            catePopup.dismiss();
        }
    }

    //从网络获取新货源列表
    private void loadGoods(int itemCount) {

        // Turns an item count into the next page with integer division by the page size of 20: 0
        // items give page 1, 20 or 25 give page 2, and 40 give page 3.
        int startPage = (int) Math.ceil(itemCount / 20) + 1;
        // With 25 items after page 2, startPage is 2 again and equals page, so a short last page
        // stops further requests and the pull-up just ends; page 1 is never skipped, so refreshes
        // always go out.
        if (startPage != 1 && startPage == page) { //页码未变，只结束刷新
            if (refreshListView != null) {
                refreshListView.onRefreshComplete();
            }
            return;
        } else {
            page = startPage;
        }

        RequestParams params = new RequestParams(UrlConstants.URL_GOODS_LIST);
        // Empty province, city or keyword are left out of the body, while the three filter ids,
        // size and page are always sent; Gson turns the map into the JSON body.
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(province)) {
            map.put("province", province);
        }
        if (!TextUtils.isEmpty(city)) {
            map.put("city", city);
        }
        if (!TextUtils.isEmpty(keyword)) {
            map.put("kw", keyword);
        }
        map.put("category", categoryId);
        map.put("prop", propertyId);
        map.put("ut", utType);
        map.put("size", "20");
        map.put("page", page + "");
        String json = new Gson().toJson(map);

        params.addHeader("Content-Type", "application/json");
        params.setAsJsonContent(true);
        params.setBodyContent(json);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int returnCode = object.optInt("returnCode");
                    // A returnCode of 0 means success; a missing data object is shown as an empty
                    // result, which on page one brings up the empty view.
                    if (returnCode == 0) {
                        JSONObject dataObj = object.optJSONObject("data");
                        if (dataObj != null) {
                            NewGoodsData newGoods = GsonUtils.toObject(dataObj, NewGoodsData.class);
                            showGoods(newGoods.getGoodList());
                        } else {
                            showGoods(null);
                        }
                    } else {
                        // On a server-side failure the returned message is toasted. The list stays
                        // as it was, and a page that did not load is stepped back so the next
                        // pull-up asks for it again.
                        if (startPage != 1 && page == startPage) page = startPage - 1;
                        Toast.makeText(getActivity(), object.optString("returnMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (startPage != 1 && page == startPage) page = startPage - 1; //页码回退，下次上拉重新请求
                // The activity is checked because the reply can arrive after the fragment has left
                // it.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation alike, so the pull indicator is
                // released in every case.
                if (refreshListView != null) {
                    refreshListView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Posts to the UI thread and does nothing when the fragment has no activity. On page one a
     * null or empty list swaps the list for the empty view and hides the top button; any other
     * page-one list replaces the adapter's goods, and later pages are appended.
     */
    private void showGoods(final ArrayList<NewGoodInfo> newGoodInfos) {
        if (getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (page == 1 && (newGoodInfos == null || newGoodInfos.size() == 0)) {
                        emptyView.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                        topImage.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                        topImage.setVisibility(View.VISIBLE);
                        if (page == 1) {
                            goodsAdapter.setGoods(newGoodInfos);
                        } else {
                            goodsAdapter.addGoods(newGoodInfos);
                        }
                    }
                }
            });
        }
    }

    //属性选择popup
    private void showPropertyPopup() {
        // Built on first use, and its width is then set to the full display width.
        if (propertyPopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_property, null);
            view.findViewById(R.id.tv_prop_all).setOnClickListener(clickListener);
            view.findViewById(R.id.tv_recycler).setOnClickListener(clickListener);
            view.findViewById(R.id.tv_enterprise).setOnClickListener(clickListener);
            propertyPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            propertyPopup.setBackgroundDrawable(new ColorDrawable());
            propertyPopup.setWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());
            propertyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    propertyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down, 0);
                }
            });
        }

        // Toggles the same way as the category popup.
        if (propertyPopup.isShowing()) {
            propertyPopup.dismiss();
        } else {
            propertyPopup.setFocusable(true);
            propertyPopup.setOutsideTouchable(true);
            propertyPopup.showAsDropDown(propertyText, 0, Util.dip2px(getActivity(), 12));
            propertyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_up, 0);
        }
    }

    //供求popup
    private void showSupplyPopup() {
        if (supplyPopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_supply, null);
            view.findViewById(R.id.tv_all).setOnClickListener(clickListener);
            view.findViewById(R.id.tv_supply).setOnClickListener(clickListener);
            view.findViewById(R.id.tv_demand).setOnClickListener(clickListener);
            supplyPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The background drawable lets a touch outside close the popup.
            supplyPopup.setBackgroundDrawable(new BitmapDrawable());
            supplyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    supplyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down, 0);
                }
            });
        }
        if (supplyPopup.isShowing()) {
            supplyPopup.dismiss();
        } else {
            // Here the popup is shown first and made focusable afterwards, so update() is called
            // to apply those settings to the window already on screen.
            supplyPopup.showAsDropDown(supplyText, 0, Util.dip2px(getActivity(), 12));
            supplyPopup.setFocusable(true);
            supplyPopup.setOutsideTouchable(true);
            supplyPopup.update();
            supplyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_up, 0);
        }
    }

    //重新加载数据
    private void reloadGoods() {
        // Setting page to 1 and passing 0 makes loadGoods compute page 1 as well, which skips its
        // unchanged-page check and replaces the list instead of appending.
        page = 1;
        loadGoods(0);
    }

    //从服务器获取品种列表
    private void loadCateList() {
        // A GET with no parameters; on success the parsed list gets an all-categories entry at the
        // front, whose id matches categoryId's unfiltered value.
        RequestParams params = new RequestParams(UrlConstants.URL_GET_CATE_LIST);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int returnCode = jsonObject.optInt("returnCode");
                    if (returnCode == 0) { //返回成功
                        JSONObject object = jsonObject.optJSONObject("data");
                        // getJSONArray throws JSONException when "list" is absent, and that is
                        // caught below. A missing "data" object gives no list.
                        JSONArray jsonArray = object != null ? object.getJSONArray("list") : null;
                        if (jsonArray != null) {
                            Gson gson = new Gson();
                            ArrayList<CateInfo> list = gson.fromJson(
                                    jsonArray.toString(), new TypeToken<ArrayList<CateInfo>>() {
                                    }.getType());
                            list.add(0, new CateInfo("0", "全部品种")); //全部品种，id为0

                            cateAdapter.setCategories(list);
                        }
                    } else {
                        Toast.makeText(getActivity(), jsonObject.optString("returnMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a toast; the grid keeps whatever categories it already had.
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //恢复筛选标签为上次设置的值
    private void restoreFilterLabels() {
        // For example, 北京市 already contains 北京 and is shown alone, while a city lacking its
        // province name is shown after it.
        if (!TextUtils.isEmpty(city) && city.contains(province)) { //城市名已包含省名
            placeText.setText(city);
        } else {
            placeText.setText(province + city);
        }
        if (!TextUtils.isEmpty(categoryName))
            cateText.setText(categoryName);
        if (!TextUtils.isEmpty(propertyName))
            propertyText.setText(propertyName);
        if (!TextUtils.isEmpty(supplyName))
            supplyText.setText(supplyName);
        // The box is only filled for a non-empty keyword, so the TextWatcher's empty-text reload
        // is not set off from here.
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
        }
    }

    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Same as reloadGoods: page one is requested and the list replaced.
        page = 1;
        loadGoods(0);
    }

    //上拉加载更多
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The adapter's count picks the next page, as traced in loadGoods.
        loadGoods(goodsAdapter.getCount());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5 with RESULT_OK and data reloads; the labels are refreshed from the
        // fields, the list is cleared, and loadGoods(0) starts again at page one. The login screen
        // opened with code 8 in onItemClick does not match this test.
        if (resultCode == Activity.RESULT_OK && requestCode == 5 && data != null) {
            restoreFilterLabels();
            goodsAdapter.setGoods(null);
            loadGoods(0);
        }
    }

    /**
     * This override and the three lifecycle overrides below only call through to Fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Finds the views, wires every clickable to clickListener, loads any saved province and
        // city, then restores the labels and requests page one.
        View view = inflater.inflate(R.layout.fragment_find_goods, container, false);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.goods_listView);
        listView = refreshListView.getRefreshableView();
        emptyView = (EmptyView) view.findViewById(R.id.empty);
        placeText = (TextView) view.findViewById(R.id.tv_place);
        cateText = (TextView) view.findViewById(R.id.tv_cate);
        propertyText = (TextView) view.findViewById(R.id.tv_property);
        supplyText = (TextView) view.findViewById(R.id.tv_supply_demand);
        topImage = (ImageView) view.findViewById(R.id.iv_top);
        searchEdit = (EditText) view.findViewById(R.id.et_search);
        view.findViewById(R.id.iv_search).setOnClickListener(clickListener);
        view.findViewById(R.id.rl_place).setOnClickListener(clickListener);
        view.findViewById(R.id.rl_cate).setOnClickListener(clickListener);
        view.findViewById(R.id.rl_property).setOnClickListener(clickListener);
        view.findViewById(R.id.rl_supply_demand).setOnClickListener(clickListener);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box clears the keyword and reloads without text filtering; typing
                // new text does nothing until a search is started.
                if (TextUtils.isEmpty(s.toString())) {
                    keyword = null;
                    reloadGoods();
                }
            }
        });
        topImage.setOnClickListener(clickListener);
        // BOTH enables pull-down, handled by onPullDownToRefresh, and pull-up, handled by
        // onPullUpToRefresh.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(this);
        // Goods clicks share onItemClick with the category grid.
        listView.setOnItemClickListener(this);
        goodsAdapter = new NewGoodsAdapter(getActivity(), 0);
        refreshListView.setAdapter(goodsAdapter);
        //获取上次选择的城市
        String defaultPv = SharedPreferencesUtil.getString(getActivity(), "default_province", "");
        String defaultCity = SharedPreferencesUtil.getString(getActivity(), "default_city", "");

        // A saved value replaces the default only when it is non-empty, so empty preferences keep
        // 北京 and 北京市.
        if (!TextUtils.isEmpty(defaultPv)) {
            province = defaultPv;
        }
        if (!TextUtils.isEmpty(defaultCity)) {
            city = defaultCity;
        }
        restoreFilterLabels();
        loadGoods(0);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Fires for the keyboard's search action or an Enter key. Unlike the search button it does
        // not check for blank text; an empty trimmed keyword is simply left out of the request.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            Util.hideInputMethod(getActivity());
            goodsAdapter.setGoods(null);
            keyword = v.getText().toString().trim();
            goodsAdapter.notifyDataSetChanged();
            reloadGoods();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The category grid and the goods list both report here, told apart by the parent's id.
        if (parent.getId() == R.id.gridView) { //品种选择
            // Position 0 is the all-categories entry added in loadCateList, so choosing it sends
            // category "0".
            CateInfo cate = (CateInfo) cateAdapter.getItem(position);
            categoryName = cate.getCategory_name();
            categoryId = cate.getCategory();
            cateText.setText(categoryName);
            if (catePopup != null && catePopup.isShowing()) {
                catePopup.dismiss();
            }
            reloadGoods();
        } else {
            // Opening details needs a logged-in user; otherwise the login screen opens and the tap
            // goes no further.
            if (!UserInfoManager.getInstance().getIsLogined()) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 8); //requestCode为8表示从登录界面返回
                return;
            }
            //点击查看货源详情
            List<NewGoodInfo> infos = goodsAdapter.getGoods();
            // Positions are treated as counting from one here, so the good at position - 1 is
            // opened, and the size check admits positions up to the list size.
            if (infos != null && infos.size() >= position) {
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtra("fid", infos.get(position - 1).getFid());
                startActivity(intent);
            }
        }
    }
}
