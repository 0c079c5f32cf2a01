/*
 * Shows a two-wheel province and city picker inside a dialog built by DialogAdapter, and reports
 * the selected IDs and names back to the caller. The province list is parsed once from the
 * "province" asset into a static list shared by every instance. Each constructor adjusts the
 * list's head entry and then builds per-instance lookup maps keyed by province ID. getContentView
 * builds the wheels and restores the last saved indices. Moving the province wheel swaps the city
 * wheel's data. savePosition stores the current indices and must run after getContentView, because
 * it reads both wheels.
 */
package com.brarobex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brarobex.R;
import com.brarobex.data.CityInfo;
import com.brarobex.data.CountryInfo;
import com.brarobex.data.ProvinceInfo;
import com.brarobex.util.AssetsUtils;
import com.brarobex.util.DialogAdapter;
import com.brarobex.util.GsonUtils;
import com.brarobex.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class CityDialogAdapter extends DialogAdapter{

    private Context context;
    private WheelView mWheelProvince;
    private WheelView mWheelCity;
    /**
     * Holds the element found at index 0 when the list was first parsed, so it can be put back at
     * the head after another instance removed it.
     */
    public static ProvinceInfo quanguoInfo;
    private View.OnClickListener mOnClickListener;
    private HashMap<Integer, List<CityInfo>> mCities;
    private HashMap<Integer, HashMap<Integer, List<CountryInfo>>> mCountries;
    private int provincePos;
    private int cityPos;
    /**
     * Static and parsed only once, so a removal or insertion at index 0 by one constructor changes
     * the list that every other instance and caller sees.
     */
    public static  List<ProvinceInfo> mProvinces;

    public CityDialogAdapter(Context context,boolean excludeQuanguo, View.OnClickListener onClickListener){
        super(context);
        if (mProvinces == null){
            mProvinces = (List<ProvinceInfo>) GsonUtils.toObject(AssetsUtils.getAssetContent(context, "province"), new TypeToken<List<ProvinceInfo>>(){}.getType());
            quanguoInfo = mProvinces.get(0);
        }

        // The head entry is recognised by province ID 9999, so both branches are idempotent:
        // repeated constructions never remove a second entry or insert a duplicate.
        if (excludeQuanguo){
            if(mProvinces.get(0).getProvinceId() == 9999){
                mProvinces.remove(0);
            }
        }else{
            if(mProvinces.get(0).getProvinceId() != 9999){
                mProvinces.add(0,quanguoInfo);
            }
        }
        // Rebuilt for each instance from the adjusted list, so the map keys match what the
        // province wheel shows. A province whose city list is null maps to null and gets no county
        // map.
        mCities = new HashMap<Integer, List<CityInfo>>();
        mCountries = new HashMap<Integer, HashMap<Integer, List<CountryInfo>>>();
        for (int i = 0; i < mProvinces.size(); i++) {
            List<CityInfo> cities = mProvinces.get(i).getCities();
            mCities.put(mProvinces.get(i).getProvinceId(), cities);
            if (cities != null) {
                HashMap<Integer, List<CountryInfo>> countiesByCity = new HashMap<>();
                for (int j = 0; j < cities.size(); j++) {
                    List<CountryInfo> countryInfos = cities.get(j).getCountryInfos();
                    countiesByCity.put(cities.get(j).getCityId(), countryInfos);
                }
                mCountries.put(mProvinces.get(i).getProvinceId(), countiesByCity);
            }
        }
        mOnClickListener = onClickListener;
        this.context = context;
    }

    /**
     * Reads the indices saved by savePosition, falling back to 0 when nothing is stored.
     */
    private void initPos(){
        provincePos = SharedPreferencesUtil.getInt(context, "province", 0);
        cityPos = SharedPreferencesUtil.getInt(context, "city", 0);
    }

    public void savePosition(){
        SharedPreferencesUtil.saveInt(context, "province", mWheelProvince.getCurrentItem());
        SharedPreferencesUtil.saveInt(context, "city", mWheelCity.getCurrentItem());
    }

    @Override
    public int getDialogTheme() {
        return R.style.action_sheet;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getWindowAnimations() {
        return R.style.action_sheet_animation;
    }

    /**
     * Wheel adapter over any of the three region types. Each row's label is chosen by an
     * instanceof check on the element, and a null or empty list yields zero rows.
     */
    class RegionAdapter<T> extends AbstractWheelTextAdapter{
        List<T> items;
        int currentItem;
        int currentValue;
        public RegionAdapter(Context context, List<T> items, int currentItem) {
            super(context);
            this.items = items;
            this.currentValue = currentItem;
            setTextSize(17);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTextColor(context.getResources().getColor(R.color.color_26));
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }

        @Override
        protected CharSequence getItemText(int index) {
            if (items != null && items.size() > 0) {
                T t = items.get(index);
                if (t instanceof ProvinceInfo)
                    return ((ProvinceInfo)t).getProvinceName();
                else if (t instanceof CityInfo)
                    return ((CityInfo)t).getCityName();
                else if (t instanceof CountryInfo)
                    return ((CountryInfo)t).getCountyName();
                return null;
            }
            return null;
        }
        @Override
        public int getItemsCount() {
            if (items != null && items.size() > 0) {
                return items.size();
            }
            return 0;
        }

    }


    @Override
    public View getContentView() {
        // The saved indices are loaded first because the province and city wheels are positioned
        // from them further down.
        initPos();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ckp_dialog_user_city, null);
        view.findViewById(R.id.tv_city_cancel).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.tv_city_ok).setOnClickListener(mOnClickListener);
        mWheelProvince = (WheelView)view.findViewById(R.id.province);
        mWheelCity  = (WheelView)view.findViewById(R.id.city);
        mWheelProvince.setVisibleItems(5);
        mWheelProvince.setViewAdapter(new RegionAdapter<ProvinceInfo>(context, mProvinces, -1));
        // The province position is applied before the change listener is added, so this first
        // positioning does not trigger updateCity.
        mWheelProvince.setCurrentItem(provincePos);
        mWheelProvince.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateCity();
            }
        });

        // Fills the city wheel for the restored province. This must run before the saved city
        // index is applied, because updateCity resets the city wheel to 0.
        updateCity();

        mWheelCity.setVisibleItems(5);
        mWheelCity.setCurrentItem(cityPos);
        mWheelCity.setDrawShadow(false);
        mWheelProvince.setDrawShadow(false);
        return view;
    }

    /**
     * Each province change installs a fresh city adapter and selects the first city, so a city
     * index left over from the previous province is never carried over.
     */
    private void updateCity(){
        mWheelCity.setViewAdapter(new RegionAdapter<CityInfo>(context, mCities.get(getCurrentProvinceId()), -1));
        mWheelCity.setCurrentItem(0);
    }

    /**
     * The wheel index and the list index line up because the province adapter was built on this
     * same mProvinces list.
     */
    public int getCurrentProvinceId(){
        return mProvinces.get(mWheelProvince.getCurrentItem()).getProvinceId();
    }

    public String getCurrentProvinceName(){
        return mProvinces.get(mWheelProvince.getCurrentItem()).getProvinceName();
    }

    /**
     * 获取当前所在城市Id
     * @return
     */
    public int getCurrentCityId(){
        // Returns -1 when the province has no city list, or when the wheel index is past its end.
        // For example, with 3 cities and index 3 the check 3 > 3 fails.
        List<CityInfo> cities = mCities.get(getCurrentProvinceId());
        if(cities != null && cities.size() > mWheelCity.getCurrentItem()) {
            return cities.get(mWheelCity.getCurrentItem()).getCityId();
        }
        return -1;
    }

    /**
     * 获取当前所在城市名称
     * @return
     */
    public String getCurrentCityName(){
        List<CityInfo> cities = mCities.get(getCurrentProvinceId());
        if(cities != null && cities.size() > mWheelCity.getCurrentItem())
            return cities.get(mWheelCity.getCurrentItem()).getCityName();
        return "";
    }

    /**
     * 获取当前所在城市
     * @return
     */
    public CityInfo getCurrentPlace(){
        // Returns the CityInfo object held in the map itself, not a copy, so setProvinceName
        // changes the shared entry as well.
        CityInfo cityInfo = mCities.get(getCurrentProvinceId()).get(mWheelCity.getCurrentItem());
        cityInfo.setProvinceName(getCurrentProvinceName());
        return cityInfo;
    }
}
