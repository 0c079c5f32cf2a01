/*
 * Shows a bottom sheet that shares a shortened text through WeChat, to either a chat or the
 * timeline, via Util.wxShare. showShareDialog only lays the dialog out and does not call show(),
 * so the dialog appears only when show() is also called. Both share rows and the cancel row use
 * one FastClickListener, and each choice closes the dialog.
 */
package com.brarobex.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.brarobex.R;
import com.brarobex.activity.BaseActivity;
import com.brarobex.util.Util;
import com.brarobex.view.FastClickListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class ShareDialog extends Dialog {

    /**
     * Changed in place by showShareDialog, so a second call adds the suffix again, and the click
     * handler shares the edited text.
     */
    private String shareText;

    private BaseActivity activity;
    private IWXAPI wxApi;

    public ShareDialog(BaseActivity activity, IWXAPI wxApi, String shareText, int res){
        super(activity, res);
        this.shareText = shareText;
        this.activity = activity;
        this.wxApi = wxApi;
    }

    public void showShareDialog() {
        // Empty or null text skips all setup and leaves the dialog without content.
        if (!TextUtils.isEmpty(shareText)){
            // A 20-character text, for example, becomes 16 characters plus "...", which is 19
            // characters before the suffix.
            if (shareText.length() > 16){
                shareText = shareText.substring(0, 16);
                shareText += "...";
            }
            // The suffix is added after truncation, so the 16-character limit never cuts it off.
            shareText += "，下载APP查看详情！";
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_social_share, null);

            view.findViewById(R.id.ll_wechat).setOnClickListener(clickListener);
            view.findViewById(R.id.ll_weCircle).setOnClickListener(clickListener);
            view.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);

            // Without a window, the inflated view is never attached and no sizing is applied.
            if (getWindow() != null) {
                getWindow().setContentView(view);
                setCanceledOnTouchOutside(true);

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                //取得当前屏幕的宽度
                lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
                getWindow().setAttributes(lp);
                getWindow().getAttributes().windowAnimations = R.style.action_sheet_animation;
                // Full screen width from lp plus bottom gravity places the dialog as a sheet along
                // the bottom edge.
                getWindow().setGravity(Gravity.BOTTOM);
            }

        }
    }

    private FastClickListener clickListener = new FastClickListener() {
        @Override
        public void onFastClick(View v) {
            switch (v.getId()){
                case R.id.ll_wechat:
                    Util.wxShare(activity, wxApi, null, null, shareText, SendMessageToWX.Req.WXSceneSession);
                    dismiss();
                    break;
                case R.id.ll_weCircle:
                    Util.wxShare(activity, wxApi, null, null, shareText, SendMessageToWX.Req.WXSceneTimeline);
                    dismiss();
                    break;
                case R.id.tv_cancel:
                    // Cancel dismisses only when the dialog is showing, whereas the share rows
                    // dismiss unconditionally.
                    if (isShowing()){
                        dismiss();
                    }
                    break;
            }
        }
    };

}
