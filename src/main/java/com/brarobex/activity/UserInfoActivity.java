/*
 * Shows the logged-in user's avatar, name and company from UserInfoManager and lets the user edit
 * and save them. The nav bar's right text first switches the fields to edit mode and then saves;
 * the head row opens a photo dialog. A gallery pick or camera shot arriving in onActivityResult is
 * shown at once and uploaded to Qiniu, and a successful upload sets avatarUrl. saveUserInfo then
 * posts the avatar URL, name, company and user id as JSON. On success it updates the cached user
 * and posts UserInfoUpdateEvent. The camera file path is kept in the saved instance state so a
 * recreated activity can still find the photo.
 */
package com.brarobex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.util.Auth;
import com.brarobex.R;
import com.brarobex.constants.Constants;
import com.brarobex.constants.UrlConstants;
import com.brarobex.data.UserInfo;
import com.brarobex.event.UserInfoUpdateEvent;
import com.brarobex.manager.UserInfoManager;
import com.brarobex.util.BitmapUtils;
import com.brarobex.util.DensityUtils;
import com.brarobex.util.ImageLoaderUtil;
import com.brarobex.util.ToastUtil;
import com.brarobex.util.Util;
import com.brarobex.view.FastClickListener;
import com.brarobex.view.NavBar;
import com.brarobex.view.PermissionUtil;
import com.brarobex.view.PickPhotoDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserInfoActivity extends BaseActivity {
    private NavBar navBar;
    /**
     * False until the first tap on the nav bar's right text; toggleEditMode flips it, and while it
     * is true the same tap means save.
     */
    private boolean editing;
    private ImageView headIcon;
    private PickPhotoDialog photoDialog;
    /**
     * Path of the camera output file. It is set when the camera permission is granted or read back
     * from the dialog, and kept across recreation by onSaveInstanceState.
     */
    private String takePhotoPath;
    /**
     * Local file of the picked or captured photo that uploadAvatar sends.
     */
    private String imagePath;
    /**
     * Remote avatar URL: the stored one at start, replaced after a successful upload, and sent as
     * headImg on save.
     */
    private String avatarUrl;
    private EditText nameEdit;
    private String realName;
    private EditText companyEdit;
    private TextView companyLabel;
    private String company;
    FastClickListener clickListener = new FastClickListener() {
        @Override
        public void onFastClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.nav_right_tv:
                    // The first tap enters edit mode and the next one saves; edit mode ends only
                    // when the save succeeds or nothing has changed.
                    if(editing){
                        saveUserInfo();
                    } else {
                        toggleEditMode();
                    }
                    break;
                case R.id.item_head:
                    // A new dialog is made on each tap and kept, so the camera result can read its
                    // photo path.
                    photoDialog = new PickPhotoDialog(UserInfoActivity.this);
                    photoDialog.show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        navBar = (NavBar) findViewById(R.id.nav_bar);
        headIcon = (ImageView) findViewById(R.id.head_icon);
        nameEdit = (EditText) findViewById(R.id.user_name);
        companyEdit = (EditText) findViewById(R.id.et_company);
        companyLabel = (TextView) findViewById(R.id.tv_company);
        findViewById(R.id.item_head).setOnClickListener(clickListener);
        navBar.setOnClickListener(clickListener);

        avatarUrl = UserInfoManager.getInstance().getAvatar();
        realName = UserInfoManager.getInstance().getName();
        company = UserInfoManager.getInstance().getCompany();
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.getInstance().displayImage(avatarUrl, headIcon, ImageLoaderUtil.getSimpleDisplayImageOptions(R.drawable.avatar_default));
        }
        if (!TextUtils.isEmpty(realName)) {
            nameEdit.setText(realName);
        }
        if (!TextUtils.isEmpty(company)) {
            companyEdit.setText(company);
        }


        // Restores the camera file path when the activity is recreated, so a camera result
        // arriving at the new instance still has a file to use.
        if (savedInstanceState != null
                && !TextUtils.isEmpty(savedInstanceState
                .getString("save_image_path"))) {
            takePhotoPath = savedInstanceState
                    .getString("save_image_path");
        }
    }


    private void toggleEditMode() {
        editing = !editing;
        navBar.setRightText(editing ? "保存" : "编辑");
        if (editing) {
            nameEdit.setClickable(true);
            nameEdit.setFocusable(true);
            nameEdit.setFocusableInTouchMode(true);
            // Editing starts from the stored name, which discards any unsaved text left in the
            // field.
            nameEdit.setText(realName);

            companyEdit.setClickable(true);
            companyEdit.setFocusable(true);
            companyEdit.setFocusableInTouchMode(true);
            // The company field starts empty in edit mode, and saveUserInfo keeps the stored
            // company when it is left empty.
            companyEdit.setText("");

        } else {
            // Outside edit mode neither field can take focus, so neither can be typed into.
            nameEdit.setClickable(false);
            nameEdit.setFocusable(false);
            nameEdit.setFocusableInTouchMode(false);
            companyEdit.setClickable(false);
            companyEdit.setFocusable(false);
            companyEdit.setFocusableInTouchMode(false);
        }
        companyLabel.setVisibility(editing?View.VISIBLE:View.GONE);
    }

    private void uploadAvatar() {
        // Builds an upload token for the resourcehome bucket from the Qiniu keys in Constants.
        Auth auth = Auth.create(Constants.QINIU_AK, Constants.QINIU_SK);
        String uploadtoken = auth.uploadToken("resourcehome");
        UploadManager uploadManager = new UploadManager(Constants.QINIU_CONFIG);
        final File file = new File(imagePath);
        showLoading("上传中...");
        // The file name serves as the storage key, so the preview URL below is the preview base
        // plus that name; a file abc.jpg gives QINIU_PREVIEW_URL + abc.jpg.
        uploadManager.put(file, file.getName(), uploadtoken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // The loading dialog shown above closes on either outcome.
                hideLoading();
                if (info.isOK()) {
                    // Only avatarUrl changes here; the new avatar reaches the user record only
                    // when saveUserInfo runs.
                    avatarUrl = Constants.QINIU_PREVIEW_URL + file.getName();
                } else {
                    //上传失败
                    ToastUtil.showToast(UserInfoActivity.this, "上传头像失败");
                    return;
                }
            }
        }, null);
    }

    private void saveUserInfo() {
        RequestParams params;
        try {
            params = new RequestParams(UrlConstants.URL_USER_INFO);
            HashMap<String, Object> tempParams = new HashMap<>();
            // An avatar URL is required before any other field is checked.
            if(TextUtils.isEmpty(avatarUrl)) {
                ToastUtil.showToast(this, "请选择头像");
                return;
            }
            tempParams.put("headImg", avatarUrl);
            // For the name, typed text wins; otherwise the stored realName is reused, and with
            // neither the save stops.
            if (!TextUtils.isEmpty(nameEdit.getText().toString())) {
                realName = nameEdit.getText().toString();
                tempParams.put("realName", realName);
            } else if(TextUtils.isEmpty(realName)) {
                ToastUtil.showToast(this, "请输入姓名");
                return;
            } else {
                tempParams.put("realName", realName);
            }
            // Company is sent only when typed. Otherwise the key is left out and the company field
            // keeps its earlier value.
            if (!TextUtils.isEmpty(companyEdit.getText().toString())) {
                company = companyEdit.getText().toString();
                tempParams.put("company", company);
            }
            // When avatar, name and company all match UserInfoManager, success is shown and edit
            // mode ends without a request. This happens, for example, when edit mode is opened and
            // saved at once with no new photo.
            if (TextUtils.equals(avatarUrl, UserInfoManager.getInstance().getAvatar()) &&
                    TextUtils.equals(realName, UserInfoManager.getInstance().getName()) &&
                    TextUtils.equals(company, UserInfoManager.getInstance().getCompany()) ) {
                ToastUtil.showShortToast(this, "更新资料成功");
                toggleEditMode();
                return;
            }

            // The user id is added only once a request is actually needed.
            tempParams.put("id", UserInfoManager.getInstance().getUid());
            String jsonResult = new Gson().toJson(tempParams);
            params.addHeader("Content-Type", "application/json");
            params.setAsJsonContent(true);
            params.setBodyContent(jsonResult);

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject dataBean = new JSONObject(result);
                        // returnCode 0 means success; 98 shows the server message and calls
                        // UserInfoManager.quit; any other code counts as a failure.
                        if (dataBean.optInt("returnCode") == 0) {
                            ToastUtil.showShortToast(UserInfoActivity.this, "更新资料成功");
                            toggleEditMode();
                            // Updates the cached user from the values just sent, then posts
                            // UserInfoUpdateEvent on the default EventBus for its subscribers.
                            UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                            userInfo.setImgUrl(avatarUrl);
                            userInfo.setRealName(realName);
                            // An empty company leaves the cached one untouched.
                            if(!TextUtils.isEmpty(company)) {
                                userInfo.setCompany(company);
                            }
                            UserInfoManager.getInstance().updateUserInfo(userInfo);

                            EventBus.getDefault().post(new UserInfoUpdateEvent());
                        } else if (dataBean.optInt("returnCode") == 98) {
                            ToastUtil.showToast(UserInfoActivity.this, dataBean.optString("returnMsg"));
                            UserInfoManager.quit(UserInfoActivity.this);
                        } else {
                            ToastUtil.showShortToast(UserInfoActivity.this, "更新资料失败");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtil.showShortToast(UserInfoActivity.this, "更新资料失败");
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });

        } catch (Exception e) {
            // Any exception thrown in this method, such as while building the request, ends in the
            // failure toast.
            e.printStackTrace();
            ToastUtil.showShortToast(this, "更新资料失败");
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the two handled cases fall through to uploadAvatar at the end; other request codes
        // return first.
        switch (requestCode) {
            // Request code 1 is a picked image. Its content URI is shown directly, while its file
            // path is resolved for the upload.
            case 1:
                // Without data, as when the picker is backed out of, this returns without
                // uploading.
                if (null != data) {
                    try {
                        Uri uri = data.getData();
                        imagePath = BitmapUtils
                                .getRealPathFromURI(this, uri);
                        String imageUri = uri.toString();
                        ImageLoader.getInstance().displayImage(imageUri, headIcon,
                                ImageLoaderUtil.getCommonSimpleDisplayImageOptions());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    return;
                break;
            // Request code 37121 is the camera case, the same code passed to
            // PermissionUtil.finishPersimission below.
            case 37121:
                if (Activity.RESULT_OK == resultCode) {
                    try {
                        // The dialog's path is preferred; the saved takePhotoPath covers a
                        // recreated activity where photoDialog is null.
                        if (photoDialog != null && photoDialog.getTakePhotoPath() != null) {
                            takePhotoPath = photoDialog.getTakePhotoPath();
                        }

                        if (null != takePhotoPath) {
                            imagePath = takePhotoPath;
                            String photoUri = "file://" + takePhotoPath;
                            ImageLoader.getInstance().displayImage(photoUri, headIcon,
                                    ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
                            // The photo is added to the media store as image/jpeg.
                            BitmapUtils.insertImageFileToMedia(this, imagePath, "image/jpeg");

                            if (null != takePhotoPath) {
                                // The photo is read with the screen width and height as bounds and
                                // recompressed into the same file, so the upload sends that
                                // version. A compression failure shows a toast, but the upload
                                // still follows.
                                Bitmap photo = BitmapUtils.getSmallBitmapForPath(this, imagePath,
                                        DensityUtils.getScreenWidth(this), DensityUtils.getScreenHeight(this));
                                try {
                                    BitmapUtils.compressAndGenImage(photo, imagePath, Integer.MAX_VALUE);
                                } catch (IOException e) {
                                    // 提示用户重新选择拍照
                                    ToastUtil.showShortToast(this, "图片压缩失败，请重新拍摄");
                                    e.printStackTrace();
                                }
                            }
                        } else
                            return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    return;
                break;
            default:
                return;
        }
        // Reached after the gallery or camera case breaks, so the chosen image is uploaded right
        // away, before any save.
        uploadAvatar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 16: with the permission granted, an empty .jpg is created in the app's
            // external Pictures folder to receive the photo.
            case 16:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        File photoFile = File.createTempFile(Util.createFileName(16), ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                        takePhotoPath = photoFile.getAbsolutePath();
                        if (!TextUtils.isEmpty(takePhotoPath)) {
                            // Hands the file and result code 37121 to PermissionUtil;
                            // onActivityResult handles that code as the camera case.
                            PermissionUtil.finishPersimission(this, photoFile, 37121);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A denied or empty result shows a settings dialog for the 拍照 permission.
                    PermissionUtil.showSettingDialog(this, "拍照" );
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same key that onCreate reads back.
        outState.putString("save_image_path", takePhotoPath);
        super.onSaveInstanceState(outState);
    }
}
