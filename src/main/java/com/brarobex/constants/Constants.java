package com.brarobex.constants;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

/**
 * 常量
 */
public class Constants {

    /** 当前版本，与清单的 versionName 相同 */
    public static final String VERCODE = "1.0.0";

    // Placeholders: the app's real keys are not part of this project.
    public static final String WX_APP_ID = "wx_app_id_placeholder";
    public static final String QINIU_AK = "qiniu_access_key_placeholder";
    public static final String QINIU_SK = "qiniu_secret_key_placeholder";
    public static final String BAIDU_AK = "baidu_ak_placeholder";

    /** Qiniu's upload host; here the server stand-in on this machine. */
    public static final String QINIU_UPLOAD_HOST = "127.0.0.1:18080";
    /**
     * Uploads go to one fixed host over plain HTTP, with no zone lookup. Changing
     * QINIU_UPLOAD_HOST moves every upload.
     */
    public static final Configuration QINIU_CONFIG = new Configuration.Builder()
            .zone(new FixedZone(new String[]{QINIU_UPLOAD_HOST})).useHttps(false).build();
    /** Where stored files are served. */
    public static final String QINIU_PREVIEW_URL = UrlConstants.HOST + "files/";
}
