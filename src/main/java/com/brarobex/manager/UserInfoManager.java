/*
 * Keeps the signed-in user's record as one shared in-memory UserInfo, loaded from the default
 * shared preferences key login_info on first use of getInstance. Getters read that record without
 * touching storage; each setter changes one field, then rewrites the whole record as JSON under
 * the same key. quit ends a session by posting the token, dropping the shared instance, removing
 * the stored record and opening LoginActivity.
 */
package com.brarobex.manager;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.brarobex.BaseApplication;
import com.brarobex.activity.LoginActivity;
import com.brarobex.constants.UrlConstants;
import com.brarobex.data.UserInfo;
import com.brarobex.util.GsonUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserInfoManager {

	/**
	 * Double null check under the class lock; after clear, the next call builds a fresh manager
	 * that reloads from preferences.
	 */
	public static UserInfoManager getInstance() {
		if (instance == null) {
			synchronized (UserInfoManager.class) {
				if (instance == null) {
					instance = new UserInfoManager();
				}
			}
		}
		return instance;
	}

	public static void quit(final Activity activity) {
		RequestParams params = new RequestParams(UrlConstants.URL_QUIT);
		// The token is read here, before clear below; the request is not awaited and its callbacks
		// ignore every outcome.
		params.addBodyParameter("token", getInstance().getToken());
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
		// Dropping the instance and then emptying the key (putString with null removes it) means
		// the next getInstance starts from an empty UserInfo.
		getInstance().clear();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("login_info", null).apply();
		// Request code 110 lets the caller pick out the login result.
		activity.startActivityForResult(new Intent(activity, LoginActivity.class), 110);
	}

	private UserInfo mLoginInfo;
	private static UserInfoManager instance;

	public UserInfoManager() {
		// If no stored record is found or it yields null, an empty UserInfo is used so getters
		// have a record to read.
		mLoginInfo = (UserInfo) GsonUtils.toObject(PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext()).getString("login_info", null), UserInfo.class);
		if (mLoginInfo == null) {
			mLoginInfo = new UserInfo();
		}
	}

	private void updateLoginInfo() {
		// apply updates the in-memory preferences at once and writes to disk in the background.
		PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext()).edit().putString("login_info", GsonUtils.toJson(mLoginInfo)).apply();
	}

	public void clear() {
		// Only forgets the shared instance; stored JSON stays, so the next getInstance reloads it
		// unless the key was removed.
		instance = null;
	}

	public String getAvatar() {
		return mLoginInfo.getImgUrl();
	}

	public String getCompany() {
		return mLoginInfo.getCompany();
	}

	public long getExpenTime() {
		return mLoginInfo.getExpenEndTime();
	}

	public int getIsExpen() {
		return mLoginInfo.getIsExpen();
	}

	public boolean getIsLogined() {
		return mLoginInfo.getIsLogined();
	}

	public int getMemberId() {
		return mLoginInfo.getMemberId();
	}

	public String getName() {
		return mLoginInfo.getRealName();
	}

	public String getPhone() {
		return mLoginInfo.getPhone();
	}

	public String getPwd() {
		return mLoginInfo.getPwd();
	}

	public int getShowVipWindow() {
		return mLoginInfo.getShowVip();
	}

	public String getToken() {
		return mLoginInfo.getToken();
	}

	public String getUid() {
		return mLoginInfo.getUid();
	}

	/**
	 * Returns the live record; direct changes persist only when a setter or updateUserInfo next
	 * saves.
	 */
	public UserInfo getUserInfo() {
		return mLoginInfo;
	}

	public int getVerifyStatus() {
		return mLoginInfo.getHasVerify();
	}

	public void setAvatar(String avatar) {
		mLoginInfo.setImgUrl(avatar);
		updateLoginInfo();
	}

	public void setExpenTime(long expenTime) {
		mLoginInfo.setExpenEndTime(expenTime);
		updateLoginInfo();
	}

	public void setIsExpen(int isExpen) {
		mLoginInfo.setIsExpen(isExpen);
		updateLoginInfo();
	}

	public void setIsLogined(boolean isLogined) {
		mLoginInfo.setIsLogined(isLogined);
		updateLoginInfo();
	}

	public void setName(String name) {
		mLoginInfo.setRealName(name);
		updateLoginInfo();
	}

	public void setShowVipWindow(int showVipWindow) {
		mLoginInfo.setShowVip(showVipWindow);
		updateLoginInfo();
	}

	public void setToken(String token) {
		mLoginInfo.setToken(token);
		updateLoginInfo();
	}

	public void setVerifyStatus(int verifyStatus) {
		mLoginInfo.setHasVerify(verifyStatus);
		updateLoginInfo();
	}

	/**
	 * Replaces the record and saves it; info must be non-null, since every getter dereferences it.
	 */
	public void updateUserInfo(UserInfo info) {
		mLoginInfo = info;
		updateLoginInfo();
	}
}
