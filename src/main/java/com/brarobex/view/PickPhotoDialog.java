package com.brarobex.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.brarobex.R;
import com.brarobex.util.Util;

import java.io.File;
import java.io.IOException;

/**
 * Bottom sheet for choosing a photo. The results go to the activity: the camera answers request
 * 37121 (the photo is in getTakePhotoPath()), the gallery answers request 1 with the image's uri.
 * Without the CAMERA permission it is asked for with request 16, and the activity starts the
 * camera itself once it is granted.
 */
public class PickPhotoDialog extends Dialog implements View.OnClickListener {
	private Activity activity;
	private String takePhotoPath;

	public PickPhotoDialog(Activity activity) {
		// The action_sheet theme supplies the bottom-sheet look.
		super(activity, R.style.action_sheet);
		this.activity = activity;
		setContentView(R.layout.widget_pick_photo);
		findViewById(R.id.pick_photo_camera).setOnClickListener(this);
		findViewById(R.id.pick_photo_album).setOnClickListener(this);
		findViewById(R.id.pick_photo_cancel).setOnClickListener(this);
		Window window = getWindow();
		if (window != null) {
			// Full width at the bottom; set after setContentView, once the window exists.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.action_sheet_animation);
		}
	}

	/**
	 * The file the camera was asked to write, or null when this dialog did not start the camera.
	 */
	public String getTakePhotoPath() {
		return takePhotoPath;
	}

	@Override
	public void onClick(View v) {
		// Dismissed first for every button, so cancel only closes it.
		dismiss();
		switch (v.getId()) {
			case R.id.pick_photo_camera:
				takePhoto();
				break;
			case R.id.pick_photo_album:
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// The picked image's uri comes back in the result data; getRealPathFromURI can
				// turn it into a path.
				activity.startActivityForResult(intent, 1);
				break;
		}
	}

	private void takePhoto() {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// Returns without a camera: takePhotoPath stays null or the earlier path, and the
			// activity starts the camera after request 16.
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 16);
			return;
		}
		try {
			// The same place the activities use when they start the camera after request 16.
			File file = File.createTempFile(Util.createFileName(16), ".jpg",
					activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
			// Set before the camera starts, so it is ready when the result arrives.
			takePhotoPath = file.getAbsolutePath();
			PermissionUtil.finishPersimission(activity, file, 37121);
		} catch (IOException e) {
			// On failure no camera starts and takePhotoPath keeps its previous value.
			e.printStackTrace();
		}
	}
}
