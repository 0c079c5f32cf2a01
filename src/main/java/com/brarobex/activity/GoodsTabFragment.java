/*
 * Hosts a two-button tab bar that swaps the send-goods form and the user's goods list into the
 * same container. Each switch looks the target fragment up by its class simple-name tag and
 * reattaches it if it is detached, otherwise builds a new one and replaces the container's
 * contents; the form is shown as soon as the view is created.
 */
package com.brarobex.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brarobex.R;
import com.brarobex.util.Util;

public class GoodsTabFragment extends BaseFragment implements 
		RadioGroup.OnCheckedChangeListener, GoodsListFragment.ListStateListener{
	
	private RadioButton sendGoodsRadio;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_send_goods, container, false);
		RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.radio_group);
		sendGoodsRadio = (RadioButton)view.findViewById(R.id.send_goods);
		
		radioGroup.setOnCheckedChangeListener(this);
		showSendGoods();
		return view;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.send_goods:
			showSendGoods();
			break;
		case R.id.mine_goods:
			// The soft keyboard is hidden before leaving the form, whose text fields may still
			// hold focus.
			Util.hideInputMethod(getActivity());
			showMyGoods();
			break;
		default:
			break;
		}
	}
	
	private void showSendGoods() {
		
		// The activity's fragment manager is used, so the tag lookup searches the host activity's
		// fragments, not children of this one.
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		SendGoodsFragment  mGoodsFragment = (SendGoodsFragment) fragmentManager.findFragmentByTag(SendGoodsFragment.class.getSimpleName());
		// A fragment found by tag but still attached is not reused; a new instance replaces it.
		if (mGoodsFragment != null && mGoodsFragment.isDetached()) {
			fragmentTransaction.attach(mGoodsFragment);
		} else {
			mGoodsFragment = new SendGoodsFragment();
			fragmentTransaction.replace(R.id.fragment_container, mGoodsFragment, SendGoodsFragment.class.getSimpleName());
		}
		fragmentTransaction.commit();
	}
	
	private void showMyGoods() {
		
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		GoodsListFragment  mGoodsListFragment = (GoodsListFragment) fragmentManager.findFragmentByTag(GoodsListFragment.class.getSimpleName());
		if (mGoodsListFragment != null && mGoodsListFragment.isDetached()) {
			// The listener is set on both paths, so the list fragment always refers back to this
			// tab fragment.
			mGoodsListFragment.setListener(this);
			fragmentTransaction.attach(mGoodsListFragment);
		} else {
			mGoodsListFragment = new GoodsListFragment();
			mGoodsListFragment.setListener(this);
			fragmentTransaction.replace(R.id.fragment_container, mGoodsListFragment, GoodsListFragment.class.getSimpleName());
		}
		fragmentTransaction.commit();
	}
}
