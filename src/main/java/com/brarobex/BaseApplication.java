/*
 * Sets up the xUtils, image-loader and JPush libraries when the application process starts, and
 * keeps the application object and a Handler in static fields that other code reads through the
 * two static getters.
 */
package com.brarobex;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.brarobex.util.ImageLoaderUtil;

import org.xutils.x;

public class BaseApplication extends Application {

	private static BaseApplication instance;
	private static Handler mainHandler;

	public static Context getContext() {
		return instance;
	}

	public static Handler getMainHandler(){
		return mainHandler;
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
		x.Ext.setDebug(false);
		// 初始化图片加载
		ImageLoaderUtil.initImageLoader(this);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		
		// Both statics stay null until onCreate gets here, so getContext and getMainHandler return
		// null if called before then.
		instance = this;
		mainHandler = new Handler();
	}

}
