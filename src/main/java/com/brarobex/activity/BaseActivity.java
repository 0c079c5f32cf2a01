/*
 * Base activity for the app's screens: it keeps one loading dialog, reports pause and resume to
 * Umeng analytics, and keeps a static flag saying whether a BaseActivity is in the foreground. It
 * also routes runtime-permission results by request code. onCreate must run before showLoading,
 * because it sets the context the dialog is built on. The subclasses shown call
 * super.onRequestPermissionsResult before their own handling, so this routing always runs first
 * for them.
 */
package com.brarobex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.TextView;

import com.brarobex.R;
import com.brarobex.listener.OnToggleListener;
import com.brarobex.util.PermissionManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity {
    private ArrayList<String> deniedPermissions;
    private TextView dialogTextView;
    private ProgressDialog progressDialog;
    /**
     * Listeners keyed by permission request code. They are created lazily together with
     * deniedPermissions in initPermissionLists, so both stay null until a permission result
     * arrives.
     */
    private SparseArray<OnToggleListener> permissionCallbacks;
    /**
     * Static, so it is shared by every BaseActivity instance: onResume sets it true and onPause
     * sets it false.
     */
    public static boolean resumed = false;
    private Context context;

    private void initPermissionLists() {
        if (this.permissionCallbacks == null) {
            this.permissionCallbacks = new SparseArray();
            this.deniedPermissions = new ArrayList();
        }
    }

    public void showLoading(String text) {
        // Does nothing while finishing, before onCreate has set context, or while a dialog is
        // already showing, so repeated calls never stack dialogs.
        if (!isFinishing() && this.context != null && (progressDialog == null || !progressDialog.isShowing())) {
            this.progressDialog = new ProgressDialog(this.context, R.style.ckp_FullScreenDialog);
            this.progressDialog.show();
            this.progressDialog.setCanceledOnTouchOutside(true);
            this.progressDialog.setCancelable(true);
            // Replaces the default dialog content with progress_dialog; the text view below is
            // found inside this layout, so the lookup must come after this call.
            this.progressDialog.setContentView(R.layout.progress_dialog);
            this.dialogTextView = (TextView) this.progressDialog.findViewById(R.id.dialog_text);
            // Null or empty text falls back to the default loading message.
            if (!TextUtils.isEmpty(text)) {
                dialogTextView.setText(text);
            } else {
                dialogTextView.setText("加载中...");
            }
        }
    }

    public void hideLoading() {
        if (!isFinishing() && this.progressDialog != null && this.progressDialog.isShowing()) {
            // Only a showing dialog is cancelled, so a dialog already closed by touching outside
            // is left alone.
            this.progressDialog.cancel();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
    }

    public void onDestroy() {
        // Dismissing here stops the dialog window from outliving the activity.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    public void onPause() {
        resumed = false;
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.initPermissionLists();
        ArrayList denied = new ArrayList();
        // An empty result, as when the request is interrupted, goes to PermissionManager with the
        // full requested list and the current denied list, and no per-code listener is called.
        if(grantResults.length <= 0) {
            PermissionManager.getInstance().permissionResult(requestCode, Arrays.asList(permissions), this.deniedPermissions);
        } else {
            for(int index = 0; index < grantResults.length; ++index) {
                if(grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[index]);
                }
            }

            // The listener gets true only when every permission in this result was granted. For
            // example, results {GRANTED, DENIED} give one denied entry and onToggle(false). With
            // no listener registered, nothing else happens.
            OnToggleListener callback = this.permissionCallbacks.get(requestCode);
            if(callback != null) {
                callback.onToggle(denied.size() == 0);
                // The shared denied list is cleared only after a listener has run.
                if(this.deniedPermissions.size() > 0) {
                    this.deniedPermissions.clear();
                }
            }
        }

    }

    public void onResume() {
        resumed = true;
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
