/*
 * Shows the signed-in user's published goods in a pull-to-refresh list, filtered by a state chosen
 * in a radio group, and lets each item be revoked or sent again. Every list load goes through
 * loadGoods, which turns the shown item count into a page number, posts it with the token and
 * current state, and hands the parsed list to showGoods. The state and pageNo fields are shared
 * between the request callbacks and showGoods, so a state change must be followed by a load from
 * item count 0. Revoke and resend are confirmed in a dialog before their request is posted.
 */
package com.brarobex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarobex.R;
import com.brarobex.adapter.GoodsAdapter;
import com.brarobex.constants.UrlConstants;
import com.brarobex.data.GoodsData;
import com.brarobex.data.GoodsInfo;
import com.brarobex.manager.UserInfoManager;
import com.brarobex.util.GsonUtils;
import com.brarobex.util.ToastUtil;
import com.brarobex.view.CustomDialog;
import com.brarobex.view.EmptyView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GoodsListFragment extends Fragment implements AdapterView.OnItemClickListener, 
		RadioGroup.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener2<ListView>, GoodsAdapter.OnGoodsActionListener{
	
	public static interface ListStateListener{
		
	}

	private GoodsAdapter adapter;
	private PullToRefreshListView listView;
	private ListStateListener listener;
	private RadioGroup goodsGroup;
	private RadioButton releasingRadio;
	private EmptyView emptyView;
	
	/**
	 * Status filter sent with every list request: 0 for the releasing button, 2 and 3 for the
	 * other two; showGoods also passes it to the adapter when page 1 arrives.
	 */
	private int state = 0;
	/**
	 * Last page requested; loadGoods compares each newly computed page with it to skip a repeat
	 * request, and failed requests move it back by one.
	 */
	private int pageNo = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_goods, container, false);
		goodsGroup = (RadioGroup)view.findViewById(R.id.my_goods_group);
		releasingRadio = (RadioButton)view.findViewById(R.id.releasing);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		emptyView = (EmptyView) view.findViewById(R.id.empty);
		
		// BOTH enables pull-down, which reloads page 1, and pull-up, which asks for the next page,
		// both delivered to the OnRefreshListener2 methods below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView refreshableView = listView.getRefreshableView();
		
		adapter = new GoodsAdapter(getActivity());
		// The adapter calls onRevert and onResend on this fragment when an item's buttons are
		// used.
		adapter.setListener(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		refreshableView.setOnItemClickListener(this);
		
		goodsGroup.setOnCheckedChangeListener(this);
		// The first load uses the default state 0.
		loadGoods(0);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		//switch to releasing, releasing-cancel, out of date
		switch (checkedId) {
		case R.id.releasing:	//releasing
			state = 0;
			break;
		case R.id.release_cancel:	//releasing-cancel
			state = 2;
			break;
		case R.id.release_out_of_date:// out of date
			state = 3;
			break;
		default:
			break;
		}
		// Any checked change, including an unknown id that leaves state as it was, restarts from
		// item count 0 so the adapter contents are replaced rather than appended.
		loadGoods(0);
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Item count 0 gives page 1, which the repeat check never skips, so a pull-down always
		// sends a request.
		loadGoods(0);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The current item count picks the next page; for example 20 items give page 3.
		loadGoods(adapter.getCount());
	}

	private void loadGoods(int itemCount){
		// page number follows from the number of items already shown, 10 per page
		int page = (int) Math.ceil(itemCount / 10) + 1;
		// Example: after pages 1 to 3 return 10, 10 and 5 items, 25 items give page 3 again, equal
		// to pageNo, so only the refresh indicator is stopped.
		if (page != 1 && page == pageNo) {	//页码未变(末页不满10条)，只结束刷新
			listView.onRefreshComplete();
			return;
		}
		// pageNo is set before the response arrives so that showGoods, run from the callback,
		// knows whether to replace or append.
		pageNo = page;
		RequestParams params = new RequestParams(UrlConstants.URL_MY_GOODS_LIST);
		params.addBodyParameter("token", UserInfoManager.getInstance().getToken());
		params.addBodyParameter("pageNo", String.valueOf(pageNo));
		params.addBodyParameter("pageSize", "10");
		params.addBodyParameter("state", String.valueOf(state));
		// The callbacks read page, the value captured for this request, while pageNo may have been
		// changed by a later request in between.
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jobj = new JSONObject(result);
					// returnCode 0 is success; a missing data object is shown as an empty result,
					// which on page 1 brings up the empty view.
					if(jobj.optInt("returnCode") == 0){
						JSONObject data = jobj.optJSONObject("data");
						GoodsData gData;
						if(data != null){
							gData = GsonUtils.toObject(data, GoodsData.class);
							showGoods(gData.getGoodList());
						}else{
							showGoods(null);
						}
					}else {
						// The rollback only happens if no later request has changed pageNo, so a
						// newer request's page is kept.
						if (page != 1 && pageNo == page) pageNo = page - 1;	//未加载成功，页码回退
						Toast.makeText(getActivity(), jobj.optString("returnMsg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinished() {
				// Ends the pull-to-refresh animation after success and error alike.
				if (listView != null) {
					listView.onRefreshComplete();
				}
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (page != 1 && pageNo == page) pageNo = page - 1;	//未加载成功，页码回退
				// getActivity() returns null once the fragment is detached, and then the toast is
				// skipped.
				if (getActivity() != null) {
					ToastUtil.showShortToast(getActivity(), "网络请求失败");
				}
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
				
			}
		});
	}
	
	//重新发布
	private void resendGoods(final GoodsInfo info){
		// Posts the item's start and end area ids, description and phone as a new send request.
		RequestParams params = new RequestParams(UrlConstants.URL_SEND_GOODS);
		params.addBodyParameter("token", UserInfoManager.getInstance().getToken());
		params.addBodyParameter("startCountyId", info.getStartAddressId());
		params.addBodyParameter("endCountyId", info.getEndAddressId());
		params.addBodyParameter("sendGoodsInfo", info.getGoodsDescription());
		params.addBodyParameter("phone", info.getPhone());
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jobj = new JSONObject(result);
					if(jobj.optInt("returnCode") == 0){
						ToastUtil.showShortToast(getActivity(), jobj.optString("returnMsg"));
						// In state 0 the list reloads from page 1; otherwise checking the
						// releasing button fires onCheckedChanged, which sets state 0 and reloads.
						if(state == 0){
							loadGoods(0);
						}else {
							if(releasingRadio != null){
								releasingRadio.setChecked(true);
							}
						}
					}else if(jobj.optInt("returnCode") == 99) {
						// returnCode 99 also clears the login and opens the login screen.
						ToastUtil.showShortToast(getActivity(), jobj.optString("returnMsg"));
						logout();
					}else{
						ToastUtil.showShortToast(getActivity(), jobj.optString("returnMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinished() {
				
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (getActivity() != null) {
					ToastUtil.showShortToast(getActivity(), "网络请求失败");
				}
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
				
			}
		});
	}
	
	private void logout() {
		// Clears the in-memory user and the saved login_info preference, then starts LoginActivity
		// from the host activity with MainActivity's request code so that activity gets the
		// result.
		UserInfoManager.getInstance().clear();
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("login_info", null).apply();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		getActivity().startActivityForResult(intent, MainActivity.requestAccount);
	}
	
	private void showGoods(ArrayList<GoodsInfo> array){
		// Responses can arrive after the fragment is detached; nothing is shown then.
		if (getActivity() == null) {
			return;
		}
		// Only an empty first page counts as having no goods; an empty later page keeps the list
		// and appends nothing.
		if (pageNo == 1 && (array == null || array.size() == 0)) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if(pageNo == 1){
				adapter.setGoods(array,state);
			}else{
				adapter.addGoods(array);
			}	
		}
	}

	public void setListener(ListStateListener listener) {
		this.listener = listener;
	}

	@Override
	public void onRevert(final GoodsInfo info,final int position) {
		// Only the positive button leads to cancelSend, with the item and position captured here.
		new CustomDialog.Builder(getActivity())
		.setTitle("提示")
		.setMessage("您确定要撤销该货源吗？")
		.setNegativeButton("取消", null)
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelSend(info,position);
			}
		})
		.create()
		.show();
	}
	
	//取消发布
	private void cancelSend(final GoodsInfo info,final int position){
		RequestParams params = new RequestParams(UrlConstants.URL_CANCEL_SEND);
		params.addBodyParameter("token", UserInfoManager.getInstance().getToken());
		params.addBodyParameter("sendGoodsId", info.getCollectionSendGoodsId());
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jobj = new JSONObject(result);
					if(jobj.optInt("returnCode") == 0){
						// On success the row is removed locally by the position captured when the
						// dialog opened, without a reload; if no rows remain, the empty view
						// replaces the list.
						adapter.removeItem(position);
						if(adapter.getCount() == 0){
							emptyView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}
					// The server message is toasted for success and failure codes alike.
					Toast.makeText(getActivity(), jobj.optString("returnMsg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinished() {
				
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
				
			}
		});
	}

	@Override
	public void onResend(final GoodsInfo info,final int position) {
		// Only the dialog wording depends on state; both texts lead to the same resendGoods call.
		String tips = state!=0?"您确定要再发一单吗？":"您确定要重发该货源吗？";
		new CustomDialog.Builder(getActivity())
		.setTitle("提示")
		.setMessage(tips)
		.setNegativeButton("取消", null)
		.setPositiveButton("确定",  new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				resendGoods(info);
			}
		})
		.create()
		.show();
	}
}
