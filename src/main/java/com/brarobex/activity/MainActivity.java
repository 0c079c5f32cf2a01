/*
 * Hosts the three-tab home screen along with app-wide tasks: an upgrade check with download and
 * install of a newer APK, push message forwarding, and a login gate on the tabs. onCreate builds
 * the tabs and then fires checkUpgrade(). When a newer version is offered, a dialog's confirm path
 * goes through the storage permission to downloadApk(). Its success hands the saved file to
 * installApk(), which opens only an APK signed like the running app. Switching to any tab but home
 * while logged out returns to home and opens LoginActivity. onActivityResult turns child activity
 * results into EventBus events or follow-up screens.
 */
package com.brarobex.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.brarobex.BaseApplication;
import com.brarobex.R;
import com.brarobex.constants.Constants;
import com.brarobex.constants.UrlConstants;
import com.brarobex.event.IntBox;
import com.brarobex.event.LoginResultEvent;
import com.brarobex.event.MainEvent;
import com.brarobex.event.ResultOkEvent;
import com.brarobex.manager.UserInfoManager;
import com.brarobex.push.PushLogger;
import com.brarobex.push.PushReceiverRegistry;
import com.brarobex.util.ToastUtil;
import com.brarobex.util.Util;
import com.brarobex.view.CustomDialog;
import com.brarobex.view.MFragmentTabHost;
import com.brarobex.view.PermissionUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener {

    /**
     * Tags are numeric strings because they double as tab indexes: Integer.parseInt(homeTabTag) is
     * 0, the first tab added in onCreate.
     */
    public static String homeTabTag = "0";
    private String sendTabTag = "1";
    private String meTabTag = "2";
    private String extraTabTag = "3";


    private MFragmentTabHost tabHost;
    /**
     * Time of the last back press that only showed the exit hint. It starts at 0, so the first
     * press always shows the hint.
     */
    private long lastBackPressTime;

    /**
     * Used by the login gate in onTabChanged. onActivityResult has no branch for code 1, so that
     * login's result triggers nothing here.
     */
    private int requestLogin = 1;
    public static int requestAccount = 2;
    public static int requestOpenVip = 8;



    private ProgressDialog progressDialog;
    /**
     * Both are set from the upgrade reply and read later by downloadApk(), so the dialog's confirm
     * button must run before any download.
     */
    private String newVersion;
    private String downloadUrl;

    private IWXAPI wxApi;


    /**
     * For the one action it is registered for, this receiver posts an empty IntBox on EventBus.
     * Any exception thrown while handling the intent is swallowed.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                    String messge = intent.getStringExtra("message");
                    String extras = intent.getStringExtra("extras");
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + messge + "\n");
                    EventBus.getDefault().post(new IntBox());

                }
            } catch (Exception e) {
            }


        }
    }

    private MessageReceiver pushReceiver;

    /**
     * Compares the server's version with Constants.VERCODE part by part as integers, using as many
     * parts as the new version has (one to three). For example, 1.2.10 against 1.2.9 matches on 1
     * and 2, then 10 > 9 gives true, where a string compare would not. Equal or older versions, or
     * four or more parts, return false. A non-numeric part throws NumberFormatException, which the
     * catch in checkUpgrade absorbs, so no dialog appears.
     */
    private boolean isNewerVersion(String version) {

        // version parts are dot-separated; split takes a regex, so the dot is escaped
        String[] strNew = version.split("\\.");
        String[] strOld = Constants.VERCODE.split("\\.");


        if (strNew.length == 1) {
            if (Integer.parseInt(strNew[0]) > Integer.parseInt(strOld[0]))
                return true;
        } else if (strNew.length == 2) {
            if (Integer.parseInt(strNew[0]) > Integer.parseInt(strOld[0]))
                return true;
            if (Integer.parseInt(strNew[0]) == Integer.parseInt(strOld[0]) && Integer.parseInt(strNew[1]) > Integer.parseInt(strOld[1]))
                return true;
        } else if (strNew.length == 3) {
            if (Integer.parseInt(strNew[0]) > Integer.parseInt(strOld[0]))
                return true;

            if (Integer.parseInt(strNew[0]) == Integer.parseInt(strOld[0]) && Integer.parseInt(strNew[1]) > Integer.parseInt(strOld[1]))
                return true;

            if (Integer.parseInt(strNew[0]) == Integer.parseInt(strOld[0]) && Integer.parseInt(strNew[1]) == Integer.parseInt(strOld[1])
                    && Integer.parseInt(strNew[2]) > Integer.parseInt(strOld[2]))
                return true;
        }


        return false;
    }


    /**
     * Path of the last APK handed to installApk, kept so the 1001 permission result can retry that
     * install.
     */
    private String pendingInstallPath;

    /**
     * The archive must declare this app's package name and carry a signature set equal to the
     * installed one. Comparing through HashSet makes the order of signatures irrelevant. Missing
     * archive info, no signatures or a failed package lookup all return false.
     */
    private boolean hasSameSigner(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk(String path) {
        // The path is recorded before any check, so a later permission retry reuses it even when
        // this attempt is rejected.
        pendingInstallPath = path;

        {
            try {
                // An APK that fails the signer check is deleted and never opened.
                if (path == null || !hasSameSigner(path)) {
                    PushLogger.log("installApk", "[installApk] 安装失败");
                    if (path != null) {
                        new File(path).delete();
                    }
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = getExternalFilesDir(path);
                String fullPath = null;
                if (null != file) {
                    fullPath = file.getAbsolutePath();
                    intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    PushLogger.log("installApk", "[installApk] 安装成功");
                }
            } catch (Exception e) {
                PushLogger.log("installApk", "[installApk] 安装失败" + e.toString());

                e.printStackTrace();
            }
        }
    }


    private void checkUpgrade() {
        // The server picks the update by the platform field ptm. Only a reply with returnCode 0, a
        // data object and a newer version shows the dialog; every other reply, including a network
        // error, is silent.
        RequestParams rp = new RequestParams(UrlConstants.URL_UPGRATE);
        rp.addBodyParameter("ptm", "android");

        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    int returnCode = json.optInt("returnCode");
                    if (returnCode == 0) {
                        final JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            newVersion = data.optString("version");
                            if (!TextUtils.isEmpty(newVersion) && isNewerVersion(newVersion)) {
                                final CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
                                builder.setTitle("版本更新").setMessage(data.optString("msg"))
                                        .setGrivty(Gravity.LEFT)
                                        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                //下载安装
                                                downloadUrl = data.optString("url");

                                                // On Android 6.0 and later, storage write permission
                                                // is checked at run time. If it is missing and no
                                                // rationale is due, it is requested with code 1002,
                                                // whose grant resumes at downloadApk() in
                                                // onRequestPermissionsResult. If a rationale is due,
                                                // a settings dialog appears instead and no download
                                                // starts. Before 6.0 the download starts at once.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    if (ContextCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                        if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
                                                        } else {
                                                            PermissionUtil.showSettingDialog(MainActivity.this, "写数据");
                                                        }
                                                    } else {
                                                        downloadApk();
                                                    }
                                                } else {
                                                    downloadApk();
                                                }
                                            }
                                        });
                                // The later button has no listener, so it and a cancel only close
                                // the dialog.
                                builder.setNegativeButton(R.string.later_update, null).setCancelable(true);
                                builder.create().show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }


            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initPlaceholder() {
    }

    private void downloadApk() {

        // The file name embeds the offered version, so version 2.1.0 saves to
        // resource_home_2.1.0.apk under Util.getFilePath().
        final String savePath = Util.getFilePath() + "/resource_home_" + newVersion + ".apk";

        // The dialog is created here but only shown once onLoading reports progress.
        progressDialog = new ProgressDialog(this);
        RequestParams rp = new RequestParams(downloadUrl);
        rp.setSaveFilePath(savePath);
        x.http().get(rp, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {
                Toast.makeText(MainActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                // installApk receives savePath rather than the callback's File, so the install
                // uses the path built above.
                installApk(savePath);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                throwable.printStackTrace();
                Toast.makeText(MainActivity.this, "下载失败，请检查网络和SD卡", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }


            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {


            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Runs on every progress report: style and message are reapplied and show() is
                // called each time. The byte counts are cast to int for the dialog's max and
                // progress.
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("正在下载废料之家 ...");
                progressDialog.show();

                progressDialog.setMax((int) total);
                progressDialog.setProgress((int) current);

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // requestAccount is handled whatever the result: a cancel sends the user back to the home
        // tab, and any other result posts LoginResultEvent. The other codes act only on RESULT_OK:
        // 6 opens MessageActivity and posts IntBox(0), requestOpenVip opens OpenVIPActivity, and 7
        // posts ResultOkEvent.
        if (requestCode == requestAccount) {
            if (resultCode == RESULT_CANCELED) {
                tabHost.setCurrentTab(Integer.parseInt(homeTabTag));
            } else {
                EventBus.getDefault().post(new LoginResultEvent());
            }
        } else if (resultCode == RESULT_OK) {
            //消息中心
            if (requestCode == 6) {
                Intent openVC = new Intent(this, MessageActivity.class);
                startActivity(openVC);
                EventBus.getDefault().post(new IntBox(0));
            } else if (requestCode == requestOpenVip) {
                Intent openVC = new Intent(this, OpenVIPActivity.class);
                startActivity(openVC);



            } else if (requestCode == 7) {
                EventBus.getDefault().post(new ResultOkEvent());
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Exit needs two presses within 2000 ms. A press at t shows the hint and a second at
        // t+1500 exits, while one at t+2500 shows the hint again and restarts the window.
        if ((System.currentTimeMillis() - lastBackPressTime) < 2000) {
            super.onBackPressed();
        } else {
            ToastUtil.showShortToast(this, "再按一次退出");
            lastBackPressTime = System.currentTimeMillis();
        }

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; without it EventBus would keep a reference to a
        // destroyed activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);

        wxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);

        LayoutInflater inflater = LayoutInflater.from(this);

        View tabItem_Home = inflater.inflate(R.layout.item_main, null);
        View tabItem_PostGoods = inflater.inflate(R.layout.item_send, null);
        View tabItem_User = inflater.inflate(R.layout.item_me, null);

        tabHost = (MFragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        tabHost.addTab(tabHost.newTabSpec(homeTabTag).setIndicator(tabItem_Home),
                FindGoodsFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(sendTabTag).setIndicator(tabItem_PostGoods),
                GoodsTabFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(meTabTag).setIndicator(tabItem_User),
                UserFragment.class, null);

        // Home is selected before the change listener is attached, so this first selection does
        // not pass through the login gate in onTabChanged.
        tabHost.setCurrentTab(Integer.parseInt(homeTabTag));
        tabHost.setOnTabChangedListener(this);

        initPlaceholder();

        // The upgrade check runs on every creation of this activity, including re-creation after a
        // configuration change.
        checkUpgrade();

        JPushInterface.init(getApplicationContext());
        registerPushReceiver();

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        PushReceiverRegistry.getInstance(this).unregister(pushReceiver);
        super.onDestroy();
    }


    /**
     * The filter carries the highest system priority and the single push action that
     * MessageReceiver acts on. onDestroy unregisters this same instance through
     * PushReceiverRegistry.
     */
    public void registerPushReceiver() {
        pushReceiver = new MessageReceiver();
        IntentFilter intentPushFilter = new IntentFilter();
        intentPushFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentPushFilter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        PushReceiverRegistry.getInstance(this).register(pushReceiver, intentPushFilter);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1001 retries installApk with pendingInstallPath, and code 1002 starts
        // downloadApk(). A denial, or an empty grant array from an interrupted request, shows the
        // settings dialog instead.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //请求通过
                installApk(pendingInstallPath);
            } else {
                PermissionUtil.showSettingDialog(this, "读取数据");
            }
        } else if (requestCode == 1002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //请求通过
                downloadApk();
            } else {
                PermissionUtil.showSettingDialog(this, "写数据");
            }
        }
    }

    @Override
    public void onTabChanged(String tabId) {

        // Only logged-out users are gated, and the home tab always passes. The nested
        // setCurrentTab to home calls this listener again with the home tag, which passes straight
        // through.
        if (!UserInfoManager.getInstance().getIsLogined()) {

            if (sendTabTag.equals(tabId) || meTabTag.equals(tabId) || extraTabTag.equals(tabId)) {
                // The tab host has already committed the switch to this tab; it and the fragment
                // the release tab adds into its own view run first, or that one finds no container.
                getSupportFragmentManager().executePendingTransactions();
                tabHost.setCurrentTab(Integer.parseInt(homeTabTag));
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, requestLogin);
            }

        }

    }

    /**
     * EventBus 2 finds subscriber methods by this name and rejects register for a class that has
     * none. This method is what lets the register call in onCreate succeed; MainEvent itself
     * causes no action.
     */
    public void onEventMainThread(MainEvent event) {

    }


}
