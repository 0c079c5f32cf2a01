/*
 * Identity verification screen: it first asks the server for the user's verification status, then
 * shows either a status message or a form for real name, ID card number and an ID photo. The photo
 * comes from PickPhotoDialog and returns through onActivityResult as a gallery pick (request 1) or
 * a camera capture (request 37121). The camera file is created after permission request 16 is
 * granted, and its path is saved across recreation. Submitting validates the form and posts it as
 * multipart; on success the cached status becomes 1 and the in-review message replaces the form.
 */
package com.brarobex.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brarobex.R;
import com.brarobex.constants.UrlConstants;
import com.brarobex.manager.UserInfoManager;
import com.brarobex.util.BitmapUtils;
import com.brarobex.util.DensityUtils;
import com.brarobex.util.ImageLoaderUtil;
import com.brarobex.util.ToastUtil;
import com.brarobex.util.Util;
import com.brarobex.view.FastClickListener;
import com.brarobex.view.PermissionUtil;
import com.brarobex.view.PickPhotoDialog;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VerifyActivity extends BaseActivity {
    private EditText realNameEdit;
    private EditText idCardEdit;
    private ImageView identityImage;
    private Button submitButton;
    private PickPhotoDialog pickPhotoDialog;
    /**
     * Absolute path of the file the camera writes to. It is set by the permission handler or taken
     * from the dialog, and it is kept in the saved instance state under save_image_path.
     */
    private String takePhotoPath;
    /**
     * Path that submitVerify uploads. While it is empty, submission is refused. Only a gallery
     * pick or a camera result sets it.
     */
    private String uploadImagePath;
    private TextView verifyStatusText;
    private LinearLayout verifyLayout;

    /**
     * Dispatches on the clicked view's id. The photo and submit cases can only fire after
     * initVerifyForm has attached this listener to those views.
     */
    FastClickListener clickListener = new FastClickListener() {
        @Override
        public void onFastClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt://返回
                    setResult(RESULT_OK);
                    finish();
                    break;
                case R.id.iv_identity:
                    // A new dialog is created on each tap, and onActivityResult reads the camera
                    // path from the latest one.
                    pickPhotoDialog = new PickPhotoDialog(VerifyActivity.this);
                    pickPhotoDialog.show();
                    break;
                case R.id.btn_submit:
                    String realName = realNameEdit.getText().toString().trim();
                    // Uppercased so that lower-case letters are validated in the same form
                    // submitVerify sends.
                    String idCard = idCardEdit.getText().toString().trim().toUpperCase();
                    // Checks run in this order and stop at the first failure with a single toast:
                    // name, ID present, ID format, then photo. The request is sent only when all
                    // of them pass.
                    if (TextUtils.isEmpty(realName)) {
                        ToastUtil.showShortToast(VerifyActivity.this, "请输入真实姓名");
                    } else if (TextUtils.isEmpty(idCard)) {
                        ToastUtil.showShortToast(VerifyActivity.this, "请输入身份证号");
                    } else if (!Util.isRealIdCardNum(idCard)) {
                        ToastUtil.showShortToast(VerifyActivity.this, "身份证号错误");
                    } else if (TextUtils.isEmpty(uploadImagePath)) {
                        ToastUtil.showShortToast(VerifyActivity.this, "请上传身份证照片");
                    } else {
                        submitVerify();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify);
        verifyLayout = (LinearLayout) findViewById(R.id.identify_ll);
        verifyStatusText = (TextView) findViewById(R.id.identify_success);
        findViewById(R.id.nav_bar).setOnClickListener(clickListener);
        // The form and the status text both start hidden and loadVerifyStatus decides which one
        // appears, so if that request fails both stay hidden.
        verifyLayout.setVisibility(View.GONE);
        verifyStatusText.setVisibility(View.GONE);
        loadVerifyStatus();
        // Restores the camera file path after the activity is recreated, for example when it was
        // destroyed while the camera app was open, so the capture result can still find the file.
        if (savedInstanceState != null) {
            if (!TextUtils.isEmpty(savedInstanceState.getString("save_image_path"))) {
                takePhotoPath = savedInstanceState.getString("save_image_path");
            }
        }
    }

    /**
     * Binds the form views and their listeners and resets the photo to its placeholder. It is
     * called each time the status response shows the form.
     */
    private void initVerifyForm() {
        realNameEdit = (EditText) findViewById(R.id.real_name);
        idCardEdit = (EditText) findViewById(R.id.identity_card);
        identityImage = (ImageView) findViewById(R.id.iv_identity);
        submitButton = (Button) findViewById(R.id.btn_submit);
        identityImage.setOnClickListener(clickListener);
        identityImage.setImageResource(R.drawable.bg_identity);
        submitButton.setOnClickListener(clickListener);
        // All of the watcher's callbacks are empty, so typing has no side effect.
        realNameEdit.addTextChangedListener(new TextWatcher() {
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

    /**
     * Posts the token and stores data.authenticationStatus in UserInfoManager. A non-zero status
     * shows the status text: 1 gives the in-review text, 2 the verified text, and any other
     * non-zero value leaves the text unset. A status of 0 or a missing data object shows the form.
     * The error, cancel and finish callbacks do nothing.
     */
    private void loadVerifyStatus() {
        RequestParams params = new RequestParams(UrlConstants.URL_VERIFY_STATUS);
        params.addBodyParameter("token", UserInfoManager.getInstance().getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject data_object = json.optJSONObject("data");
                    if (data_object != null) {
                        // optInt returns 0 when authenticationStatus is absent, which leads to the
                        // form.
                        UserInfoManager.getInstance().setVerifyStatus(data_object.optInt("authenticationStatus"));
                        if (UserInfoManager.getInstance().getVerifyStatus() != 0) {
                            verifyLayout.setVisibility(View.GONE);
                            verifyStatusText.setVisibility(View.VISIBLE);
                            if (UserInfoManager.getInstance().getVerifyStatus() == 1) {
                                verifyStatusText.setText(R.string.in_verifing);
                            } else if (UserInfoManager.getInstance().getVerifyStatus() == 2) {
                                verifyStatusText.setText(R.string.verify_success);
                            }
                        } else {
                            verifyLayout.setVisibility(View.VISIBLE);
                            verifyStatusText.setVisibility(View.GONE);
                            initVerifyForm();
                        }
                    } else {
                        verifyLayout.setVisibility(View.VISIBLE);
                        verifyStatusText.setVisibility(View.GONE);
                        initVerifyForm();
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

    private void submitVerify() {
        // Multipart body: the photo file under img, plus token, realName and idCard, trimmed and
        // uppercased exactly as they were validated.
        RequestParams params = new RequestParams(UrlConstants.URL_VERIFY);
        params.addBodyParameter("img", new File(uploadImagePath));
        params.setMultipart(true);
        params.addBodyParameter("token", UserInfoManager.getInstance().getToken());
        params.addBodyParameter("realName", realNameEdit.getText().toString().trim());
        params.addBodyParameter("idCard", idCardEdit.getText().toString().trim().toUpperCase());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int returnCode = json.optInt("returnCode");
                    // returnCode 0 means accepted: the cached status is set to 1 and the in-review
                    // text replaces the form. Any other code toasts returnMsg and leaves the form
                    // as it is.
                    if (returnCode == 0) {
                        UserInfoManager.getInstance().setVerifyStatus(1);//审核中
                        verifyLayout.setVisibility(View.GONE);
                        verifyStatusText.setVisibility(View.VISIBLE);
                        if (UserInfoManager.getInstance().getVerifyStatus() == 1) {
                            verifyStatusText.setText(R.string.in_verifing);
                        } else {//2：已审核
                            verifyStatusText.setText(R.string.verify_success);
                        }
                    } else {
                        ToastUtil.showShortToast(VerifyActivity.this, json.optString("returnMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only shows a toast; the form keeps its entries so the user can
                // retry.
                ToastUtil.showShortToast(VerifyActivity.this, "请求失败");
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Gallery result, handled whenever data is present. The upload path is resolved from
            // the URI to a file path, while the preview loads the URI itself.
            case 1://从图片库中得到照片
                if (data != null) {
                    try {
                        Uri localUri = data.getData();
                        uploadImagePath = BitmapUtils.getRealPathFromURI(VerifyActivity.this, localUri);
                        String selectedImagePath = localUri.toString();
                        ImageLoader.getInstance().displayImage(selectedImagePath, identityImage, ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 37121://从照相机得到照片
                // A camera result is only used when the camera returned RESULT_OK.
                if (resultCode == RESULT_OK) {
                    try {
                        // The path from the live dialog wins when the dialog started the camera.
                        // After the CAMERA request or a recreation, takePhotoPath is used.
                        if (pickPhotoDialog != null && pickPhotoDialog.getTakePhotoPath() != null) {
                            takePhotoPath = pickPhotoDialog.getTakePhotoPath();
                        }
                        if (takePhotoPath != null) {
                            uploadImagePath = takePhotoPath;
                            String selectedImagePath = "file://" + takePhotoPath;
                            ImageLoader.getInstance().displayImage(selectedImagePath, identityImage, ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
                            // Registers the photo with the media store as image/jpeg before it is
                            // compressed.
                            BitmapUtils.insertImageFileToMedia(this, takePhotoPath, "image/jpeg");
                            if (takePhotoPath != null) {
                                // Decodes the capture scaled to the screen size and passes it,
                                // with the same path, to compressAndGenImage. If that throws
                                // IOException, the user is asked to retake the photo, but
                                // uploadImagePath stays set.
                                Bitmap bm = BitmapUtils.getSmallBitmapForPath(this, uploadImagePath, DensityUtils.getScreenWidth(this), DensityUtils.getScreenHeight(this));
                                try {
                                    BitmapUtils.compressAndGenImage(bm, uploadImagePath, Integer.MAX_VALUE);
                                } catch (IOException e) {
                                    ToastUtil.showShortToast(this, "图片压缩失败，请重新拍摄");
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request 16: on a grant, a uniquely named .jpg is created in the app's external
            // Pictures directory, its path goes into takePhotoPath, and the camera is started with
            // result code 37121. On a denial, a dialog points the user to the settings.
            case 16:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        File file = File.createTempFile(Util.createFileName(16), ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                        takePhotoPath = file.getAbsolutePath();
                        if (!TextUtils.isEmpty(takePhotoPath)) {
                            //跳转到调用系统相机
                            PermissionUtil.finishPersimission(this, file, 37121);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    PermissionUtil.showSettingDialog(VerifyActivity.this, "拍照");
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so the path is in the bundle that onCreate reads back as
        // save_image_path. A null path is stored as null and ignored on restore.
        outState.putString("save_image_path", takePhotoPath);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only passes through to super; whether a configuration change recreates the activity
        // depends on its manifest configChanges.
        super.onConfigurationChanged(newConfig);
    }
}
