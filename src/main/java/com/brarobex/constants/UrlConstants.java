/*
 * Holds every server endpoint as HOST plus a path, so pointing the app at another backend means
 * changing HOST alone. Each value is a compile-time constant built by concatenation; for example,
 * URL_LOGIN is HOST followed by user/login.
 */
package com.brarobex.constants;

/**
 * 服务器接口地址
 */
public class UrlConstants {

    /** The backend's address; here it points at the server stand-in on this machine. */
    public static final String HOST = "http://127.0.0.1:18080/";

    public static final String URL_UPGRATE = HOST + "app/version";
    public static final String URL_GOODS_LIST = HOST + "goods/list";
    public static final String URL_GET_CATE_LIST = HOST + "goods/categories";
    public static final String URL_GOODS_DETAIL = HOST + "goods/detail";
    public static final String URL_COLLECTION = HOST + "collection/add";
    /**
     * CollectionActivity uses this delete endpoint together with URL_MY_COLLECTION_LIST for the
     * favourites view.
     */
    public static final String URL_DELETE_MY_COLLECTION = HOST + "collection/delete";
    public static final String URL_MY_COLLECTION_LIST = HOST + "collection/list";
    /**
     * goods/mine and goods/delete serve the 我的发布 view; CollectionActivity always picks the list
     * and delete URLs for the same type together.
     */
    public static final String URL_MY_RELEASE_LIST = HOST + "goods/mine";
    public static final String URL_DELETE_RELEASE = HOST + "goods/delete";
    public static final String URL_MY_GOODS_LIST = HOST + "send/list";
    public static final String URL_SEND_GOODS = HOST + "send/resend";
    public static final String URL_CANCEL_SEND = HOST + "send/cancel";
    public static final String URL_RELEASE = HOST + "goods/release";
    public static final String URL_LOGIN = HOST + "user/login";
    public static final String URL_REGISTER = HOST + "user/register";
    public static final String URL_QUIT = HOST + "user/quit";
    public static final String URL_GET_USER_INFO = HOST + "user/info";
    public static final String URL_USER_INFO = HOST + "user/update";
    public static final String URL_VERIFY_STATUS = HOST + "verify/status";
    public static final String URL_VERIFY = HOST + "verify/submit";
    public static final String URL_GET_MESSAGE_LIST = HOST + "message/list";
    /**
     * Has no sub-path; ReportActivity posts token and content to it.
     */
    public static final String URL_REPORT = HOST + "feedback";
    public static final String URL_VIP_ORDER = HOST + "vip/order";
}
