/*
 * Registers a new account. The register button trims the phone and password, checks them locally,
 * then posts them. On returnCode 0 with a data object, the reply becomes a UserInfo, filled in
 * with the typed phone, password and logged-in flag. UserInfoManager is cleared, the UserInfo is
 * saved as JSON under login_info in the default shared preferences, and the screen finishes with
 * RESULT_OK. Back finishes with RESULT_CANCELED.
 */
package com.brarobex.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brarobex.R;
import com.brarobex.constants.UrlConstants;
import com.brarobex.data.UserInfo;
import com.brarobex.manager.UserInfoManager;
import com.brarobex.util.GsonUtils;
import com.brarobex.util.ToastUtil;
import com.brarobex.util.Util;
import com.brarobex.view.FastClickListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

// 注册: on success the user is logged in as LoginActivity does it
public class RegisterActivity extends BaseActivity {

    private EditText phoneInput;
    private EditText passwordInput;
    /**
     * Set on each register tap and read later in the async callback, so the saved values are the
     * ones that were sent, even if the fields change meanwhile.
     */
    private String phoneNumber, password;

    FastClickListener clickListener = new FastClickListener() {
        @Override
        public void onFastClick(View v) {
            switch (v.getId()) {
                case R.id.register:
                    phoneNumber = phoneInput.getText().toString().trim();
                    password = passwordInput.getText().toString().trim();
                    // Checks run in order and stop at the first failure: empty phone, then
                    // Util.isMobileValid, then empty password. The password has no other rule
                    // here.
                    if (TextUtils.isEmpty(phoneNumber)) {
                        Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    } else if (!Util.isMobileValid(phoneNumber)) {
                        Toast.makeText(RegisterActivity.this, "手机号码错误", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(password)) {
                        Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    } else {
                        register();
                    }
                    break;
                case R.id.nav_left_bt:
                    // Finishes directly rather than through onBackPressed, so the caller gets
                    // RESULT_CANCELED explicitly.
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    };

    private void register() {
        RequestParams rp = new RequestParams(UrlConstants.URL_REGISTER);
        rp.addBodyParameter("phone", phoneNumber);
        rp.addBodyParameter("pwd", password);

        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.optJSONObject("data");
                    // Both parts must hold: a success code without a data object shows returnMsg,
                    // just like a failure.
                    if (json.optInt("returnCode") == 0 && data != null) {
                        UserInfo userInfo = GsonUtils.toObject(data, UserInfo.class);
                        // Phone, password and login flag are set locally, not read from the reply,
                        // before the object is stored.
                        userInfo.setPhone(phoneNumber);
                        userInfo.setPwd(password);
                        userInfo.setIsLogined(true);
                        // clear() runs before the preference write; apply() persists in the
                        // background, but the in-memory preferences change at once.
                        UserInfoManager.getInstance().clear();
                        PreferenceManager
                                .getDefaultSharedPreferences(RegisterActivity.this)
                                .edit()
                                .putString("login_info", GsonUtils.toJson(userInfo))
                                .apply();
                        ToastUtil.showToast(RegisterActivity.this, "注册成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(RegisterActivity.this, json.optString("returnMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Toast.makeText(RegisterActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_register);
        phoneInput = (EditText) findViewById(R.id.phone);
        passwordInput = (EditText) findViewById(R.id.password);
        findViewById(R.id.register).setOnClickListener(clickListener);
        findViewById(R.id.nav_bar).setOnClickListener(clickListener);
    }
}
