/*
 * Signs a user in with a phone number and password and reports the outcome to whoever started this
 * screen. Every button click goes through one FastClickListener, which validates the fields and
 * calls login(). The HTTP callback in login() parses the reply, saves the returned user record to
 * the default shared preferences and then calls onLoginFinished() to close the screen.
 * Registration runs as a child activity, and its RESULT_OK is passed straight up as this screen's
 * own success. Both fields are prefilled from UserInfoManager in onCreate.
 */
package com.brarobex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class LoginActivity extends BaseActivity {

    private EditText phoneInput;
    private EditText passwordInput;
    private Button loginButton;


    /**
     * Set from the trimmed input on each login tap and read again inside the HTTP callback, so the
     * saved record holds the values of the last tap rather than the live field text.
     */
    private String phoneNumber,password;

    private Button registerButton;
    /**
     * Request code that onActivityResult matches to recognise the registration screen's reply.
     */
    private int requestRegister = 2;


    FastClickListener clickListener = new FastClickListener() {
        @Override
        public void onFastClick(View v) {
            switch (v.getId()) {
                case R.id.login:
                {
                    // Both values are trimmed, so a phone typed as " 13800000000 " is checked and
                    // sent without the spaces, and a password made only of spaces counts as empty.
                    phoneNumber = phoneInput.getText().toString().trim();
                    password = passwordInput.getText().toString().trim();

                    // The checks run in order: empty phone, phone format, empty password. The
                    // first failure shows its toast and breaks out of the switch, so login() runs
                    // only when all three pass.
                    if (TextUtils.isEmpty(phoneNumber)) {
                        Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if(!Util.isMobileValid(phoneNumber)){
                        Toast.makeText(LoginActivity.this, "手机号码错误", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (TextUtils.isEmpty(password)) {
                        Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    login();
                }
                    break;
                case R.id.register:
                    openRegister();
                    break;
                // Backing out from the navigation bar reports RESULT_CANCELED, so the caller can
                // tell a dismissal from a successful login.
                case R.id.nav_left_bt:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case R.id.forget_pwd:
                    // The forgot-password link opens AboutUsActivity and leaves this screen open
                    // underneath.
                    Intent intent = new Intent(LoginActivity.this, AboutUsActivity.class);
                    startActivity(intent);

                    break;
            }

        }
    };



    /**
     * Posts phone and pwd as form fields. The outcome arrives later on the callback below, so this
     * method returns before the login is decided.
     */
    private void login() {

        RequestParams rp = new RequestParams(UrlConstants.URL_LOGIN);
        rp.addBodyParameter("phone", phoneNumber);
        rp.addBodyParameter("pwd", password);

        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject json;
                try {
                    if (!TextUtils.isEmpty(result)) {
                        json = new JSONObject(result);
                        // optInt gives 0 when the key is missing, so only an explicit non-zero
                        // returnCode takes the error branch that shows the server's returnMsg.
                        int returnCode = json.optInt("returnCode");
                        if (returnCode == 0) {
                            JSONObject data = json.optJSONObject("data");
                            // When returnCode is 0 but there is no data object, nothing is shown
                            // and the screen stays open.
                            if (data != null) {
                                UserInfo userInfo = GsonUtils.toObject(data, UserInfo.class);
                                // The server's data is extended with the credentials just sent and
                                // the logged-in flag before it is stored as JSON under login_info.
                                // apply() writes the preferences asynchronously.
                                userInfo.setPhone(phoneNumber);
                                userInfo.setPwd(password);
                                userInfo.setIsLogined(true);
                                UserInfoManager.getInstance().clear();
                                PreferenceManager
                                        .getDefaultSharedPreferences(LoginActivity.this)
                                        .edit()
                                        .putString("login_info", GsonUtils.toJson(userInfo))
                                        .apply();

                                ToastUtil.showToast(LoginActivity.this, json.optString("returnMsg"));
                                // Only a fully successful reply reaches onLoginFinished, which
                                // always finishes the activity.
                                onLoginFinished();
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, json.optString("returnMsg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A transport failure only shows a toast. The fields keep their text so the user
                // can tap again.
                Toast.makeText(LoginActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * When the starting intent carries from equal to 8, a successful login leads on to
     * MessageActivity. NEW_TASK and CLEAR_TOP bring an existing instance in the task forward and
     * remove the activities above it. Every other caller receives RESULT_OK instead. Either way
     * this screen finishes.
     */
    private void onLoginFinished() {
        if (getIntent().getIntExtra("from", 0) == 8) {
            Intent messageIntent = new Intent(LoginActivity.this, MessageActivity.class);
            messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(messageIntent);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }


    private void openRegister() {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivityForResult(intent, requestRegister);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the registration request closes this screen. Any other result,
        // including a cancel, leaves it open for a normal sign-in.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //注册成功后，登录成功
            if (requestCode == requestRegister) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        phoneInput = (EditText) findViewById(R.id.phone);
        passwordInput = (EditText) findViewById(R.id.password);

        loginButton = (Button) findViewById(R.id.login);
        registerButton = (Button) findViewById(R.id.register);

        ImageView iconImageView = (ImageView) findViewById(R.id.icon);

        loginButton.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
        findViewById(R.id.nav_bar).setOnClickListener(clickListener);
        findViewById(R.id.forget_pwd).setOnClickListener(clickListener);

        // A field is prefilled only when UserInfoManager holds a non-empty value for it; otherwise
        // the layout's own text stays.
        if (!TextUtils.isEmpty(UserInfoManager.getInstance().getPhone()))
            phoneInput.setText(UserInfoManager.getInstance().getPhone());
        if (!TextUtils.isEmpty(UserInfoManager.getInstance().getPwd()))
            passwordInput.setText(UserInfoManager.getInstance().getPwd());

        iconImageView.setImageResource(R.drawable.icon_app);

        watchPhoneInput();
        watchPasswordInput();

    }

    private void watchPhoneInput() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void watchPasswordInput() {
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }

}
