package com.brarobex.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;

public class PermissionUtil {

	/**
	 * Tells the user that a refused permission is needed for what he asked for, and offers the
	 * app's page in the system settings, where it can be granted.
	 */
	public static void showSettingDialog(final Activity activity, String what) {
		new CustomDialog.Builder(activity)
				.setTitle("权限申请")
				.setMessage("需要" + what + "权限，请在设置中打开")
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The settings page needs a "package:" uri naming this app.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", activity.getPackageName(), null));
						// Settings send no result; the permission is known only by checking again.
						activity.startActivity(intent);
					}
				})
				.setNegativeButton("取消", null)
				.create().show();
	}

	/**
	 * Once the camera may be used: starts the camera writing its photo to the given file, with the
	 * result coming back to the activity under requestCode.
	 */
	public static void finishPersimission(Activity activity, File file, int requestCode) {
		// With EXTRA_OUTPUT the camera writes the full photo to the file, so the result intent
		// need not carry the picture.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}
}
