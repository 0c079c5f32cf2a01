/*
 * Shows the user's membership state and lets them buy a VIP membership through WeChat Pay. The buy
 * button posts the token to the order endpoint, turns the reply's data into a PayInfo and hands it
 * to pay(), which sends a PayReq to the WeChat app. loadUserInfo() writes the server's membership
 * values into UserInfoManager, redraws the text and sets RESULT_OK for the caller. onCreate first
 * draws the cached state, so text appears before any network reply.
 */
package com.brarobex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarobex.R;
import com.brarobex.constants.Constants;
import com.brarobex.constants.UrlConstants;
import com.brarobex.data.PayInfo;
import com.brarobex.data.SimpleUserInfo;
import com.brarobex.manager.UserInfoManager;
import com.brarobex.util.GsonUtils;
import com.brarobex.util.ToastUtil;
import com.brarobex.util.Util;
import com.brarobex.view.FastClickListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 开通会员: orders VIP and hands the order to WeChat Pay. Membership changes only when the server
 * says so, read again on every onResume.
 */
public class OpenVIPActivity extends BaseActivity {

    private TextView stateText;

    FastClickListener clickListener = new FastClickListener() {
        @Override
        public void onFastClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.btn_open_vip:
                    orderVip();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_open_vip);
        stateText = (TextView) findViewById(R.id.vip_state);
        findViewById(R.id.nav_bar).setOnClickListener(clickListener);
        findViewById(R.id.btn_open_vip).setOnClickListener(clickListener);
        showState();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadUserInfo();
    }

    // Same rules as UserFragment.refreshMembershipText; the expiry is stored in seconds.
    private void showState() {
        // 1000L forces long arithmetic. For example, an expiry of 1700000000 seconds becomes
        // 1700000000000 ms, far past the int range.
        long expenTime = UserInfoManager.getInstance().getExpenTime() * 1000L;
        int isExpen = UserInfoManager.getInstance().getIsExpen();
        String text = "您还不是会员";
        // isExpen 1 and 2 pick the two label prefixes; any other value keeps the not-a-member
        // text. The date shows while the expiry is at or after now: isExpen 2 with an expiry
        // tomorrow gives the trial prefix plus that date as yyyy-MM-dd in the device time zone. A
        // past expiry gives the expired suffix instead.
        if (isExpen == 1 || isExpen == 2) {
            text = (isExpen == 1 ? "会员" : "试用") + (expenTime >= System.currentTimeMillis()
                    ? "有效期至" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(expenTime))
                    : "已到期");
        }
        stateText.setText(text);
    }

    private void orderVip() {
        // An order succeeds only with returnCode 0 and a data object; otherwise the server's
        // returnMsg is shown. A network failure shows a generic toast.
        RequestParams params = new RequestParams(UrlConstants.URL_VIP_ORDER);
        params.addBodyParameter("token", UserInfoManager.getInstance().getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.optJSONObject("data");
                    if (json.optInt("returnCode") == 0 && data != null) {
                        pay(GsonUtils.toObject(data, PayInfo.class));
                    } else {
                        ToastUtil.showShortToast(OpenVIPActivity.this, json.optString("returnMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showShortToast(OpenVIPActivity.this, "网络请求失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 微信支付; the payment's outcome is read from the server on the next onResume
    private void pay(PayInfo payInfo) {
        // The app id is registered with the SDK before the request is sent. The PayReq fields are
        // copied unchanged from PayInfo; none is computed on the device.
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
        api.registerApp(Constants.WX_APP_ID);
        PayReq req = new PayReq();
        req.appId = payInfo.getAppid();
        req.partnerId = payInfo.getPartnerid();
        req.prepayId = payInfo.getPrepayid();
        req.packageValue = payInfo.getMpackage();
        req.nonceStr = payInfo.getNoncestr();
        req.timeStamp = payInfo.getTimestamp();
        req.sign = payInfo.getSign();
        // isWXAppInstalled is checked first, so sendReq runs only when the app is present. A
        // refused send shows the same not-installed toast.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            ToastUtil.showShortToast(this, "未安装微信");
        }
    }

    private void loadUserInfo() {
        // Runs on every onResume, including when the user comes back to this screen after the
        // payment flow.
        RequestParams params = new RequestParams(UrlConstants.URL_GET_USER_INFO);
        params.addBodyParameter("token", UserInfoManager.getInstance().getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.optJSONObject("data");
                    // A failed or non-zero reply leaves the cached state, the shown text and the
                    // activity result unchanged.
                    if (json.optInt("returnCode") == 0 && data != null) {
                        SimpleUserInfo info = GsonUtils.toObject(data, SimpleUserInfo.class);
                        UserInfoManager.getInstance().setIsExpen(info.getIsExpen());
                        // The expiry arrives as a string and goes through Util.safeParseInt before
                        // it is stored.
                        UserInfoManager.getInstance().setExpenTime(Util.safeParseInt(info.getExpenEndTime()));
                        showState();
                        // The user tab refreshes its membership text on RESULT_OK.
                        setResult(RESULT_OK);
                    }
                } catch (JSONException e) {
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
}
