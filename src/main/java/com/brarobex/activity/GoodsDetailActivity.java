/*
 * Shows one goods listing, fetched by the "fid" intent extra, and lets the user favorite it, call
 * the seller or share it. onCreate creates the share API handle, starts the asynchronous detail
 * request and binds the views; a successful response stores goodsInfo and fills the views.
 * goodsInfo is the shared state: sharing, calling and favoriting read it, and a confirmed favorite
 * toggle flips its is_collect flag. Actions that need a login first open LoginActivity with
 * request code 1 (call) or 2 (favorite), and onActivityResult resumes that action on RESULT_OK.
 * Calling on API 23+ asks for CALL_PHONE at runtime under request code 1003 and finishes in
 * onRequestPermissionsResult.
 */
package com.brarobex.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarobex.R;
import com.brarobex.constants.Constants;
import com.brarobex.constants.UrlConstants;
import com.brarobex.data.NewGoodInfo;
import com.brarobex.dialog.ShareDialog;
import com.brarobex.manager.UserInfoManager;
import com.brarobex.util.GsonUtils;
import com.brarobex.util.ToastUtil;
import com.brarobex.util.Util;
import com.brarobex.view.BannerLayout;
import com.brarobex.view.CustomDialog;
import com.brarobex.view.FastClickListener;
import com.brarobex.view.PermissionUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GoodsDetailActivity extends BaseActivity {
	private TextView favoriteText;
	private ImageView favoriteIcon;
	private BannerLayout banner;
	private ShareDialog shareDialog;

	/**
	 * Null until the detail request returns returnCode 0 with a data object; every action reads
	 * it, so taps made before loading do nothing or use defaults.
	 */
	private NewGoodInfo goodsInfo;
	private IWXAPI wxApi;

	/**
	 * One listener serves the favorite row, the call button and the nav bar, and dispatches on the
	 * clicked view's id.
	 */
	FastClickListener clickListener = new FastClickListener() {
		@Override
		public void onFastClick(View v) {
			switch (v.getId()) {
			case R.id.ll_favorite:
				if (!UserInfoManager.getInstance().getIsLogined()) {
					Intent intent = new Intent(GoodsDetailActivity.this,
							LoginActivity.class);
					// Request code 2 makes onActivityResult call toggleFavorite once the login
					// returns RESULT_OK.
					startActivityForResult(intent, 2);
				} else {
					toggleFavorite();
				}
				break;
			case R.id.btn_call:
				if (!UserInfoManager.getInstance().getIsLogined()) {
					Intent intent = new Intent(GoodsDetailActivity.this,
							LoginActivity.class);
					// Request code 1 makes onActivityResult call callSeller once the login returns
					// RESULT_OK.
					startActivityForResult(intent, 1);
				} else {
					callSeller();
				}
				break;
			case R.id.nav_left_bt:
				onBackPressed();
				break;
			case R.id.nav_right_bt: {
				// The dialog is built once, on the first tap, with the listing title if it is
				// loaded and a fixed default title otherwise; later taps reuse that instance and
				// its title.
				if (shareDialog == null) {
					String title = "买售废料资源丰富";
					if (goodsInfo != null
							&& !TextUtils.isEmpty(goodsInfo.getTitle())) {
						title = goodsInfo.getTitle();
					}
					shareDialog = new ShareDialog(GoodsDetailActivity.this,
							wxApi, title, R.style.action_sheet);
					shareDialog.showShareDialog();
				}
				// Later taps show the same instance again; the isShowing check keeps show from
				// being called on a dialog that is already visible.
				if (!shareDialog.isShowing()) {
					shareDialog.show();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Without a non-empty fid extra no request is sent and the views keep their layout defaults.
	 * Errors and cancellation are ignored, so a failed request leaves the page unfilled with no
	 * message.
	 */
	private void loadDetail() {
		if (TextUtils.isEmpty(getIntent().getStringExtra("fid")))
			return;

		RequestParams params = new RequestParams(UrlConstants.URL_GOODS_DETAIL);
		params.addBodyParameter("token", UserInfoManager
				.getInstance().getToken());
		params.addBodyParameter("fid", getIntent().getStringExtra("fid"));
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// optInt yields 0 when returnCode is absent, so a response without that key
					// takes the success branch.
					if (json.optInt("returnCode") == 0) {
						JSONObject data = json.optJSONObject("data");
						if (data != null) {
							goodsInfo = GsonUtils.toObject(data,
									NewGoodInfo.class);
							fillViews();
						}
					} else {
						Toast.makeText(GoodsDetailActivity.this,
								json.optString("returnMsg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs only after a successful load; the text views are looked up on each call rather than
	 * kept in fields.
	 */
	private void fillViews() {
		if (goodsInfo != null) {
			TextView timeView = (TextView) findViewById(R.id.tv_time);
			TextView placeView = (TextView) findViewById(R.id.tv_place);
			TextView titleView = (TextView) findViewById(R.id.tv_title);
			TextView cateView = (TextView) findViewById(R.id.tv_cate);
			TextView describeView = (TextView) findViewById(R.id.tv_describe);
			TextView numberView = (TextView) findViewById(R.id.tv_number);
			TextView propertyView = (TextView) findViewById(R.id.tv_property);
			TextView typeView = (TextView) findViewById(R.id.tv_type);
			// The banner keeps whatever it had when the image list is null or empty.
			if (goodsInfo.getImgs() != null && goodsInfo.getImgs().size() > 0) {
				banner.setViewUrls(goodsInfo.getImgs());
			}

			titleView.setText(goodsInfo.getTitle());
			// pubtime is multiplied by 1000 before formatting, e.g. 1500000000 becomes
			// 1500000000000; the long literal keeps that product in long arithmetic.
			timeView.setText(String.format(getString(R.string.detail_time),
					Util.formatDateTime(goodsInfo.getPubtime() * 1000L)));
			placeView.setText(String.format(getString(R.string.detail_place),
					goodsInfo.getAddress()));
			cateView.setText(String.format(getString(R.string.detail_cate),
					goodsInfo.getCategory_name()));
			numberView.setText(String.format(getString(R.string.detail_number),
					goodsInfo.getAmount(), goodsInfo.getUnit()));
			String property = "回收商废料";
			// A prop of 2 selects the second label; any other value, including 0, keeps the first.
			if (goodsInfo.getProp() == 2) {
				property = "企业废料";
			}
			propertyView.setText(String.format(
					getString(R.string.detail_property), property));
			describeView.setText(String.format(
					getString(R.string.detail_describe), goodsInfo.getDesc()));
			// A ut of 2 turns the type badge into the offer text with green text on a rounded blue
			// background; other values keep the layout's badge.
			if (goodsInfo.getUt() == 2) {
				typeView.setText(R.string.offer);
				typeView.setTextColor(getResources().getColor(R.color.color_green));
				typeView.setBackgroundResource(R.drawable.radius_blue);
			}
			updateFavoriteState();
		}
	}

	/**
	 * Needs a non-null goodsInfo; "1" means collected, and any other value, null included, shows
	 * the uncollected state.
	 */
	private void updateFavoriteState() {
		if ("1".equals(goodsInfo.getIs_collect())) {
			favoriteText.setText("已收藏");
			favoriteIcon.setImageResource(R.drawable.icon_has_collection);
		} else {
			favoriteText.setText("收藏");
			favoriteIcon.setImageResource(R.drawable.icon_collection);
		}
	}

	private void toggleFavorite() {
		if (goodsInfo != null) {
			// The endpoint follows the current flag: collected items call the delete endpoint,
			// others the add endpoint, so one tap always requests the opposite state.
			String url = "1".equals(goodsInfo.getIs_collect()) ? UrlConstants.URL_DELETE_MY_COLLECTION
					: UrlConstants.URL_COLLECTION;
			RequestParams params = new RequestParams(url);
			params.addBodyParameter("token", UserInfoManager
					.getInstance().getToken());
			params.addBodyParameter("fid", goodsInfo.getFid());
			x.http().post(params, new CommonCallback<String>() {
				@Override
				public void onCancelled(CancelledException cex) {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject json = new JSONObject(result);
						// The local flag flips only when returnCode is 0, and the server's
						// returnMsg is shown either way.
						if (json.optInt("returnCode") == 0) {
							// The flag is flipped locally instead of refetching the detail, so the
							// icon matches the request just confirmed.
							if ("1".equals(goodsInfo.getIs_collect())) {
								goodsInfo.setIs_collect("0");
							} else {
								goodsInfo.setIs_collect("1");
							}
							updateFavoriteState();
						}
						ToastUtil.showShortToast(GoodsDetailActivity.this,
								json.optString("returnMsg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * The phone number is read from goodsInfo. A null goodsInfo means the detail has not loaded,
	 * so the tap is ignored.
	 */
	private void callSeller() {
		if (goodsInfo == null) return;
		CustomDialog.Builder builder = new CustomDialog.Builder(GoodsDetailActivity.this);
		builder.setMessage("联系发货人\n " + goodsInfo.getPhone()).setNegativeButton(
				"取消", null).setPositiveButton("立即拨打",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Below API 23, CALL_PHONE is granted at install time, so the call starts
						// directly.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							int hasCallPermission = ActivityCompat
									.checkSelfPermission(
											GoodsDetailActivity.this,
											Manifest.permission.CALL_PHONE);
							if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
								boolean shouldshowpermission = ActivityCompat
										.shouldShowRequestPermissionRationale(
												GoodsDetailActivity.this,
												Manifest.permission.CALL_PHONE);
								// With no rationale to show, the permission is requested under
								// code 1003 and the call resumes in onRequestPermissionsResult;
								// otherwise the user is sent to the settings dialog instead of
								// being asked again.
								if (!shouldshowpermission) {
									ActivityCompat
											.requestPermissions(
													GoodsDetailActivity.this,
													new String[] { Manifest.permission.CALL_PHONE },
													1003);
								} else {
									PermissionUtil.showSettingDialog(
											GoodsDetailActivity.this, "打电话");
								}
							} else {
								Intent intent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:"
												+ goodsInfo.getPhone()));
								startActivity(intent);
							}
						} else {
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + goodsInfo.getPhone()));
							startActivity(intent);
						}
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches require RESULT_OK, so a cancelled login leaves the pending action undone.
		if (resultCode == RESULT_OK && requestCode == 1) {
			callSeller();
		} else if (resultCode == RESULT_OK && requestCode == 2) {
			toggleFavorite();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		wxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
		// The request is asynchronous, so the fields assigned below are in place before fillViews
		// touches them.
		loadDetail();
		favoriteText = (TextView) findViewById(R.id.tv_favorite);
		TextView callButton = (TextView) findViewById(R.id.btn_call);
		favoriteIcon = (ImageView) findViewById(R.id.iv_favorite);
		banner = (BannerLayout) findViewById(R.id.banner);

		callButton.setOnClickListener(clickListener);
		// The nav bar gets the shared listener; its back and share branches key on nav_left_bt and
		// nav_right_bt.
		findViewById(R.id.nav_bar).setOnClickListener(clickListener);
		findViewById(R.id.ll_favorite).setOnClickListener(clickListener);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// an interrupted permission request delivers no results
		if (grantResults.length == 0) {
			return;
		}
		// requestCode is not checked, so any permission result reaching this method is treated as
		// the call permission, judged by its first entry.
		switch (grantResults[0]) {
		case PackageManager.PERMISSION_GRANTED:
			try {
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + goodsInfo.getPhone()));
				startActivity(intent);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			break;
		default:
			// Any non-granted result opens the settings dialog rather than asking again.
			PermissionUtil.showSettingDialog(GoodsDetailActivity.this, "打电话");
			break;
		}
	}
}
