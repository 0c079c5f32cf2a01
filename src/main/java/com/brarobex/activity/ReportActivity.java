/*
 * Sends a free-text report or suggestion. The submit button trims the text, refuses empty input
 * with a toast, and posts the rest with the user's token to the feedback endpoint. On returnCode 0
 * it confirms and closes. Otherwise it shows the server's returnMsg, and network errors show a
 * generic toast.
 */
package com.brarobex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brarobex.R;
import com.brarobex.constants.UrlConstants;
import com.brarobex.manager.UserInfoManager;
import com.brarobex.util.ToastUtil;
import com.brarobex.view.FastClickListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

// 举报与建议
public class ReportActivity extends BaseActivity {

    private EditText contentEdit;

    FastClickListener clickListener = new FastClickListener() {
        @Override
        public void onFastClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.btn_submit:
                    String content = contentEdit.getText().toString().trim();
                    // Because of the trim above, whitespace-only input counts as empty, and the
                    // trimmed text is what gets sent.
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showShortToast(ReportActivity.this, "请输入内容");
                    } else {
                        submit(content);
                    }
                    break;
            }
        }
    };

    private void submit(String content) {
        RequestParams params = new RequestParams(UrlConstants.URL_REPORT);
        // The token is read from UserInfoManager when submit runs, not when the screen opens.
        params.addBodyParameter("token", UserInfoManager.getInstance().getToken());
        params.addBodyParameter("content", content);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // On any failure the screen stays open, so the typed text is kept for another
                    // try.
                    if (json.optInt("returnCode") == 0) {
                        ToastUtil.showShortToast(ReportActivity.this, "提交成功");
                        finish();
                    } else {
                        ToastUtil.showShortToast(ReportActivity.this, json.optString("returnMsg"));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only logged: no toast is shown and the screen
                    // stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showShortToast(ReportActivity.this, "网络请求失败");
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_report);
        contentEdit = (EditText) findViewById(R.id.report_content);
        findViewById(R.id.nav_bar).setOnClickListener(clickListener);
        findViewById(R.id.btn_submit).setOnClickListener(clickListener);
    }
}
