/*
 * Launch screen: it shows a splash layout, asks for coarse location and, once location is allowed,
 * reverse-geocodes the last known position to save a default province and city. After 1.5 seconds
 * it either shows a guide once per app version or goes straight to MainActivity. The guide moves
 * on to MainActivity when it finishes or when its login text is tapped. The location work is not
 * tied to that timer, so its result can arrive after this activity has finished.
 */
package com.brarobex.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.google.gson.Gson;
import com.brarobex.BaseApplication;
import com.brarobex.R;
import com.brarobex.constants.Constants;
import com.brarobex.data.LocationInfo;
import com.brarobex.util.SharedPreferencesUtil;
import com.brarobex.util.Util;
import com.brarobex.view.AdView;
import com.brarobex.view.FastClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 启动图和引导界面
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * Resource id of guide_login_tv, looked up by name in showGuide. It is 0 until then, and it
     * stays 0 when the layout has no such view.
     */
    private int guideLoginId;
    FastClickListener clickListener = new FastClickListener() {
        @Override
        public void onFastClick(View v) {
            if (v.getId() == guideLoginId) {
                goToMain();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MobclickAgent.setDebugMode(true);
        requestLocationPermission();
        // Runs on the main handler and can fire after the user has left, so the finishing and
        // destroyed checks keep showGuide off a dead activity.
        BaseApplication.getMainHandler().postDelayed(new Runnable() {
            public void run() {
                if (!isFinishing() && !isDestroyed()) showGuide();
            }
        }, 1500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1003 is the code used in requestLocationPermission; a denial simply skips location.
        if (requestCode == 1003) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            }
        }
    }

    /**
     * Considers enabled providers only and prefers network over GPS. It returns null when neither
     * is enabled, and requestLocation then does nothing.
     */
    private String pickProvider(LocationManager locationManager) {
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }else{
            return null;
        }
    }

    private void showGuide(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The key is the version name and the default true means the guide has not been seen yet,
        // so the guide appears once per version name, for example on the first start after an
        // update.
        if (preferences.getBoolean(Util.getVersionName(this), true)) {//还没有进入引导界面
            setContentView(R.layout.activity_welcome);
            // The flag is cleared before the guide is shown, so leaving in the middle of the guide
            // still counts as having seen it.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(Util.getVersionName(BaseApplication.getContext()), false);
            editor.apply();
            AdView adView = (AdView) findViewById(R.id.guide);
            adView.setVisibility(View.VISIBLE);
            adView.setOnFinishListener(new AdView.OnFinishListener() {
                @Override
                public void onFinish() {
                    goToMain();
                }
            });
            // getIdentifier returns 0 when no such id exists; no tap handler is then set, and only
            // the AdView finishing leads on.
            guideLoginId = getResources().getIdentifier("guide_login_tv", "id", getPackageName());
            if (guideLoginId > 0) {
                findViewById(guideLoginId).setOnClickListener(clickListener);
            }
        }else{
            goToMain();
        }
    }

    private void goToMain(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing means back from MainActivity does not return to this screen.
        finish();
    }

    /**
     * 定位功能
     */
    private void requestLocation() {
        try {
            LocationManager locmanager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            String provider = pickProvider(locmanager);
            if(provider != null) {
                // The last known location can be null when there is no fix; the request is then
                // sent without a location parameter.
                Location location = locmanager.getLastKnownLocation(provider);//获取上次地理位置

                RequestParams requestParams = new RequestParams("http://api.map.baidu.com/geocoder/v2/");
                // callback=renderReverse makes the reply come wrapped in that function call, which
                // onSuccess strips off.
                requestParams.addBodyParameter("callback", "renderReverse");
                requestParams.addBodyParameter("output", "json");
                requestParams.addBodyParameter("pois", "0");
                requestParams.addBodyParameter("ak", Constants.BAIDU_AK);
                if (location != null) {
                    requestParams.addBodyParameter("location", location.getLatitude() + "," + location.getLongitude());
                }
                x.http().get(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // Drops the last character, the closing parenthesis, and the leading
                            // wrapper; for example, renderReverse&&renderReverse({"status":0})
                            // becomes {"status":0}.
                            String json = result.substring(0, result.length() - 1).replace("renderReverse&&renderReverse(", "");
                            JSONObject jsonObject = new JSONObject(json);

                            int status = jsonObject.optInt("status");
                            // Only status 0 is used: Gson maps the result object to LocationInfo,
                            // and its province and city are saved as default_province and
                            // default_city. Any other status, and any parse failure, leaves the
                            // saved values unchanged.
                            if (status == 0) {
                                JSONObject resultObject = jsonObject.optJSONObject("result");
                                LocationInfo locationInfo = new Gson().fromJson(resultObject.toString(), LocationInfo.class);
                                SharedPreferencesUtil.saveString(WelcomeActivity.this,"default_province", locationInfo.getAddressComponent().getProvince());
                                SharedPreferencesUtil.saveString(WelcomeActivity.this,"default_city",locationInfo.getAddressComponent().getCity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } catch (SecurityException e) {
            // getLastKnownLocation throws SecurityException when location permission is not
            // granted; it is logged, and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * From API 23 the grant is checked at run time. If neither fine nor coarse location is
     * granted, coarse is requested with code 1003, unless a rationale should be shown; in that
     * case nothing is asked and location is skipped. If either is granted, location runs at once.
     * Below API 23 permissions are granted at install, so location runs directly.
     */
    public void requestLocationPermission(){//获取定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1003);
                }
            } else {
                requestLocation();
            }
        } else {
            requestLocation();
        }
    }
}
