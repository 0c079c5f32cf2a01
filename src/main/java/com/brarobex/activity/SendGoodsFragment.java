/*
 * Collects a goods release form (category, title, quantity, buy or sell, person or company, place
 * and up to three photos) and posts it as JSON. The category and verification come back through
 * onActivityResult. The place comes from a city dialog whose buttons reuse the same click
 * listener. Photos are chosen in an album activity and then uploaded one by one to Qiniu storage,
 * each success adding a grid item and a preview URL. imageUrls and the photo adapter are kept in
 * step by index, and resetForm restores the defaults after a successful release.
 */
package com.brarobex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.util.Auth;
import com.brarobex.R;
import com.brarobex.adapter.AttachmentAdapter;
import com.brarobex.adapter.AttachmentImageAdapter;
import com.brarobex.constants.Constants;
import com.brarobex.constants.UrlConstants;
import com.brarobex.data.CityInfo;
import com.brarobex.data.MediaInfo;
import com.brarobex.data.MemailFile;
import com.brarobex.manager.UserInfoManager;
import com.brarobex.util.SharedPreferencesUtil;
import com.brarobex.util.ToastUtil;
import com.brarobex.util.Util;
import com.brarobex.view.CityDialogAdapter;
import com.brarobex.view.FastClickListener;
import com.brarobex.view.MGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SendGoodsFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener, AttachmentAdapter.OnItemClickListener {
	
	private CityDialogAdapter cityDialog;
	private EditText titleInput, numberInput;
	private EditText describeInput;
	private TextView cateView, placeView;
	private RadioButton sailRadio, recyclerRadio;
	private MGridView imageGrid;
	private TextView verifyView;
	
	private String address;
	private String province, city;
	
	/**
	 * verifyRequest and cateRequest are matched in onActivityResult; the album request uses the
	 * code 5.
	 */
	private int verifyRequest = 0x01;
	private int cateRequest = 0x02;
	private int fileRequest = 0x03;
	private int extraRequest = 0x04;
	private String userType="2";//用户类别:1购买方;2销售方
	private String propertyType = "1";//个人/公司,1:个人,2:公司
	private String categoryId, categoryName;
	
	private AttachmentImageAdapter photoAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_send_goods2, container,false);
		// The place starts from the saved province and city, each with a fixed fallback.
		province = SharedPreferencesUtil.getString(getActivity(), "default_province", "北京市");
		city = SharedPreferencesUtil.getString(getActivity(), "default_city", "北京市");
		address = province + city;
		verifyView = (TextView)view.findViewById(R.id.verify);
		cateView = (TextView)view.findViewById(R.id.tv_cate);
		placeView = (TextView)view.findViewById(R.id.tv_place);
		titleInput = (EditText)view.findViewById(R.id.et_title);
		numberInput = (EditText)view.findViewById(R.id.et_number);
		describeInput = (EditText)view.findViewById(R.id.et_describe);
		imageGrid = (MGridView)view.findViewById(R.id.gv_image);
		sailRadio = (RadioButton) view.findViewById(R.id.rb_sail);
		recyclerRadio = (RadioButton)view.findViewById(R.id.rb_recycler);
		
		// The adapter's data size decides whether imgs is sent and whether the album may open.
		photoAdapter = new AttachmentImageAdapter(getContext(), 1, 3);
		photoAdapter.setListener(this);
		imageGrid.setAdapter(photoAdapter);
		imageGrid.setOnItemClickListener(this);
		view.findViewById(R.id.ll_cate).setOnClickListener(clickListener);
		view.findViewById(R.id.ll_place).setOnClickListener(clickListener);
		view.findViewById(R.id.btn_release).setOnClickListener(clickListener);
		((RadioGroup)view.findViewById(R.id.radio_group)).setOnCheckedChangeListener(this);
		((RadioGroup)view.findViewById(R.id.rg_property)).setOnCheckedChangeListener(this);
		
		verifyView.setOnClickListener(clickListener);
		
		// When the city name already contains the province name, only the city is shown to avoid
		// repeating it; address still joins both.
		if(city.contains(province)){
			placeView.setText(city);
		}else{
			placeView.setText(address);
		}
		
		return view;
	}
	
	private void resetForm(){
		// setChecked fires onCheckedChanged, which sets the same userType and propertyType values
		// that are also assigned explicitly here.
		recyclerRadio.setChecked(true);
		userType = "2";
		categoryId = "";
		categoryName = "";
		cateView.setText("");
		sailRadio.setChecked(true);
		propertyType = "1";
		address = province + city;
		if(city.contains(province)){
			placeView.setText(city);
		}else{
			placeView.setText(address);
		}
		titleInput.setText("");
		numberInput.setText("");
		describeInput.setText("");
		// imageUrls and the adapter are cleared together so their indexes stay aligned.
		imageUrls.clear();
		photoAdapter.setData(null);
	}
	
	private void submitRelease() {
		RequestParams params = new RequestParams(UrlConstants.URL_RELEASE);
		// The map becomes the JSON body: uid holds the login token, and desc and imgs are added
		// only when present.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uid", UserInfoManager.getInstance().getToken());
		map.put("ut", userType);
		map.put("category", categoryId);
		map.put("category_name", categoryName);
		map.put("title", titleInput.getText().toString().trim());
		map.put("amount", numberInput.getText().toString().trim());
		map.put("unit", "吨");
		map.put("prop", propertyType);
		map.put("address", address);
		if (!TextUtils.isEmpty(describeInput.getText().toString().trim())) {
			map.put("desc", describeInput.getText().toString().trim());
		}
		// imgs is sent while the adapter holds photos; imageUrls holds the preview URLs of the
		// uploads that succeeded.
		if (photoAdapter.getData().size() > 0) {
			map.put("imgs", imageUrls);
		}
		
		Gson gson = new Gson();
		String jsonString=gson.toJson(map);
		
		// The body goes out as raw JSON rather than as form fields.
		params.addHeader("Content-Type", "application/json");
		// 设置使用json上传
		params.setAsJsonContent(true);
		
		params.setBodyContent(jsonString);
		x.http().post(params, new Callback.CommonCallback<String>(){

			@Override
			public void onCancelled(CancelledException cex) {
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtil.showShortToast(getActivity(), "网络请求失败");
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optInt("returnCode") == 0) {
						ToastUtil.showShortToast(getActivity(), "发布成功");
						resetForm();
					} else if (jsonObject.optInt("returnCode") == 98 || jsonObject.optInt("returnCode") == 99){
						ToastUtil.showShortToast(getActivity(), jsonObject.optString("returnMsg"));
						logout();
					} else {
						ToastUtil.showShortToast(getActivity(), jsonObject.optString("returnMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Same logout sequence as in the goods list: clear the user, blank login_info, then start
	 * LoginActivity from the host activity.
	 */
	private void logout() {
		UserInfoManager.getInstance().clear();
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("login_info", null).apply();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		getActivity().startActivityForResult(intent, MainActivity.requestAccount);
	}
	
	private void openAlbum() {
        Intent intent = new Intent(getActivity(), AlbumPhotoActivity.class);
        // Current photos are passed as MediaInfo entries so the album can show them as selected,
        // together with a limit of 3; with no photos the album opens without extras.
        List<MemailFile> files = photoAdapter.getData();
        
		if (files != null && files.size() > 0) {
			ArrayList<MediaInfo> photos = new ArrayList<MediaInfo>();

			for (MemailFile file : files) {
				MediaInfo photo = new MediaInfo(Util.safeParseInt(file.getId()),
						file.getFilepath(), 0L, "",false);
				photos.add(photo);
			}

	        intent.putExtra("EXTRA_SELECTED_ALBUM_LIST", photos);
	        intent.putExtra("EXTRA_MAX_IMAGE_SELECT_NUM", 3);
			
		}
        
        // Started from the fragment so the result reaches onActivityResult below with code 5.
        startActivityForResult(intent, 5);
    }
	
	ArrayList<String> imageUrls = new ArrayList<>();
	/**
	 * The same instance is given to CityDialogAdapter, which is why the city dialog's cancel and
	 * ok ids are handled here.
	 */
	FastClickListener clickListener = new FastClickListener() {
		
		@Override
		public void onFastClick(View view) {
			switch (view.getId()) {
			case R.id.ll_cate:
				Intent cateIntent = new Intent(getActivity(), CateActivity.class);
				startActivityForResult(cateIntent, cateRequest);
				break;
				
			case R.id.verify:
				startActivityForResult(new Intent(getActivity(), VerifyActivity.class), verifyRequest);
				break;
			case R.id.ll_place:
				cityDialog = new CityDialogAdapter(getActivity(),true,clickListener);
				cityDialog.showDialog();
				break;
			case R.id.btn_release:
				// Checks stop at the first failure, in this order: category, title, quantity
				// present, quantity parsing to more than 0, address.
				String num = numberInput.getText().toString().trim();
				if(TextUtils.isEmpty(categoryId)){
					Toast.makeText(getActivity(), "请选择品种", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(titleInput.getText().toString().trim())){
					Toast.makeText(getActivity(), "请输入标题", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(num)){
					Toast.makeText(getActivity(), "请输入数量", Toast.LENGTH_SHORT).show();
				}else if(Util.safeParseInt(num) <= 0){
					Toast.makeText(getActivity(), "请输入正确数量", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(address)){
					Toast.makeText(getActivity(), "请选择地址", Toast.LENGTH_SHORT).show();
				}else {
					submitRelease();
				}
				break;
			case R.id.tv_city_cancel:
				cityDialog.dismissDialog();
				break;
			case R.id.tv_city_ok:
				if(cityDialog!=null){
					cityDialog.dismissDialog();
					// The position is saved before the place is read; the address joins the
					// province and city names, and the label is shortened as in onCreateView.
					cityDialog.savePosition();
					
					CityInfo currentPlace = cityDialog.getCurrentPlace();
					address = currentPlace.getProvinceName()+currentPlace.getCityName();
					if(currentPlace.getCityName().contains(currentPlace.getProvinceName())){
						placeView.setText(currentPlace.getCityName());
					}else{
						placeView.setText(address);
					}
					
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onItemChildClick(int type, int position, View view) {
		// The same index is removed from the adapter and from imageUrls, which relies on both
		// being filled in the same order.
		if(photoAdapter !=null ){
			photoAdapter.removeItem(position);
			imageUrls.remove(position);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled screen changes nothing.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == verifyRequest){//认证返回
				// After verification returns, the release is submitted only when the verify status
				// is 2 and getIsExpen is not 0.
				if(UserInfoManager.getInstance().getVerifyStatus() == 2 && UserInfoManager.getInstance().getIsExpen() != 0){
					submitRelease();
				}
			}else if(requestCode == cateRequest){//品种返回
				// The category id and name come back as intent extras, and the name is displayed.
				if(data != null){
					categoryId = data.getStringExtra("category");
					categoryName = data.getStringExtra("category_name");
					cateView.setText(categoryName);
				}
			}else if (requestCode == 5) {
				if (data == null || "".equals(data)) {
				} else {
					// A new album result replaces every photo: the grid and the URL list are
					// cleared before the selected photos are uploaded again.
					photoAdapter.setData(null);
					imageUrls.clear();
					ArrayList<MediaInfo> photos = (ArrayList<MediaInfo>) data
							.getSerializableExtra("ALBUM_PHOTOS");
					for (final MediaInfo photo : photos) {
						final File photoFile = new File(photo.getMediaPath());
						try {
							// A fresh upload token and UploadManager are made for each photo, and
							// the file's own name is used as the storage key.
							String token = Auth.create(Constants.QINIU_AK, Constants.QINIU_SK).uploadToken("resourcehome");
							UploadManager uploadManager = new UploadManager(Constants.QINIU_CONFIG);
							
								uploadManager.put(photoFile, photoFile.getName(), token,
										new UpCompletionHandler() {
											@Override
											public void complete(String key,
													ResponseInfo info,
													JSONObject response) {
												// Only successful uploads are added, in completion
												// order, so a failed upload simply leaves that photo
												// out.
												if (info.isOK()) {
													// The preview URL is the preview base from Constants
													// followed by the file name used as the key.
													final String previewUrl = Constants.QINIU_PREVIEW_URL+photoFile.getName();
													photoAdapter.addItem(new MemailFile(photo.getPhotoId() + "",
																photoFile.getName(),
																photo.getMediaPath(),
																0L,
																Util
																		.getFileType(photo
																				.getMediaPath()),
																previewUrl));
														
																imageUrls.add(previewUrl);
												}
											}

										}, null);

							
							
						} catch (Exception e) {
							// Any failure while building the token or starting the upload is
							// logged, and that photo is skipped.
							e.printStackTrace();
						}
					
					}
					
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One listener serves both radio groups: the sell and buy buttons set userType, and the
		// other two set propertyType.
		switch (checkedId) {
		case R.id.rb_sail://销售
			userType = "2";
			break;
		case R.id.rb_buy:
			userType = "1";
			break;
		case R.id.rb_recycler:
			propertyType = "1";
			break;
		case R.id.rb_enterprise:
			propertyType = "2";
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the grid's last cell opens the album, and only while fewer than 3 photos are
		// chosen.
		if (position == parent.getAdapter().getCount() - 1) {
			if (photoAdapter.getData() == null
					|| photoAdapter.getData().size() < 3) {
				openAlbum();
			}
		}
	}
}
