/*
 * Shows the signed-in user's profile (avatar, name, phone, verification state and membership
 * expiry), read from the UserInfoManager singleton, and opens other screens when its rows are
 * tapped. onCreateView registers with the EventBus and fills the views from cached data. After
 * that, events posted elsewhere and activity results each refresh only the views they affect,
 * while a login result triggers loadUserInfo, which posts the token to the server, copies the
 * reply into the shared user record and redraws everything. Logging out sends the token to the
 * quit URL without waiting for a reply, clears local data and the saved login, then starts
 * LoginActivity through the host activity.
 */
package com.brarobex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brarobex.R;
import com.brarobex.constants.UrlConstants;
import com.brarobex.data.SimpleUserInfo;
import com.brarobex.data.UserInfo;
import com.brarobex.event.AvatarUpdateEvent;
import com.brarobex.event.LoginResultEvent;
import com.brarobex.event.NameUpdateEvent;
import com.brarobex.event.UserInfoUpdateEvent;
import com.brarobex.manager.UserInfoManager;
import com.brarobex.util.GsonUtils;
import com.brarobex.util.ImageLoaderUtil;
import com.brarobex.util.ToastUtil;
import com.brarobex.util.Util;
import com.brarobex.view.FastClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ImageView avatarView;
    private TextView nameView;
    private TextView phoneView;
    private TextView verifyStatusView;
    private TextView membershipView;

    /**
     * Request codes that tell the two result-returning screens apart in onActivityResult. Its
     * branches are tested in order, so a code equal to one of these would never reach the
     * MainActivity.requestAccount branch.
     */
    private int openVipRequestCode = 1;
    private int verifyRequestCode = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        // Registration happens once per view creation and is undone in onDestroyView. greenrobot
        // EventBus throws if the same subscriber registers twice, so these two calls must stay
        // paired.
        EventBus.getDefault().register(this);

        avatarView = (ImageView) view.findViewById(R.id.head_icon);
        nameView = (TextView) view.findViewById(R.id.user_name);
        phoneView = (TextView) view.findViewById(R.id.mobile);
        verifyStatusView = (TextView) view.findViewById(R.id.term_of_validity);
        membershipView = (TextView) view.findViewById(R.id.have_identification);

        view.findViewById(R.id.nav_bar).setOnClickListener(clickListener);
        view.findViewById(R.id.user_info).setOnClickListener(clickListener);
        view.findViewById(R.id.open_VIP).setOnClickListener(clickListener);
        view.findViewById(R.id.my_identification).setOnClickListener(clickListener);
        view.findViewById(R.id.my_release).setOnClickListener(clickListener);
        view.findViewById(R.id.my_favorite).setOnClickListener(clickListener);
        view.findViewById(R.id.report_and_suggest).setOnClickListener(clickListener);
        view.findViewById(R.id.about_us).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_quit).setOnClickListener(clickListener);

        // Empty cached values are skipped so the layout's default avatar and texts stay in place.
        if (!TextUtils.isEmpty(UserInfoManager.getInstance().getAvatar())) {
            ImageLoader.getInstance().displayImage(UserInfoManager.getInstance().getAvatar(), avatarView, ImageLoaderUtil.getSimpleDisplayImageOptions(R.drawable.avatar_default));
        }
        if (!TextUtils.isEmpty(UserInfoManager.getInstance().getName())) {
            nameView.setText(UserInfoManager.getInstance().getName());
        }
        if (!TextUtils.isEmpty(UserInfoManager.getInstance().getPhone())) {
            phoneView.setText("注册手机号: " + UserInfoManager.getInstance().getPhone());
        }
        // Both refresh methods read only from UserInfoManager, so the same calls redraw the screen
        // after any change to the cached record.
        refreshVerifyStatus();
        refreshMembershipText();

        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    FastClickListener clickListener = new FastClickListener() {
        @Override
        public void onFastClick(View v) {
            // Dispatches by view id. nav_bar shares this listener but has no case, so its taps
            // fall through the switch with no action.
            switch (v.getId()) {
                case R.id.user_info:
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.open_VIP:
                    intent = new Intent(getActivity(), OpenVIPActivity.class);
                    // Fragment.startActivityForResult returns the result to this fragment's
                    // onActivityResult, where openVipRequestCode selects a membership refresh.
                    startActivityForResult(intent, openVipRequestCode);
                    break;
                case R.id.my_identification:
                    intent = new Intent(getActivity(), VerifyActivity.class);
                    startActivityForResult(intent, verifyRequestCode);
                    break;
                case R.id.my_release:
                    intent = new Intent(getActivity(), CollectionActivity.class);
                    // The same CollectionActivity serves both rows; the "type" extra chooses 0 for
                    // the user's releases and 1 for favorites.
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    break;
                case R.id.my_favorite:
                    intent = new Intent(getActivity(), CollectionActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    break;
                case R.id.report_and_suggest:
                    intent = new Intent(getActivity(), ReportActivity.class);
                    startActivity(intent);
                    break;
                case R.id.about_us:
                    intent = new Intent(getActivity(), AboutUsActivity.class);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                    break;
                case R.id.btn_quit:
                    logout();
                    break;
            }
        }
    };

    private void logout() {
        RequestParams params = new RequestParams(UrlConstants.URL_QUIT);
        // The token is read here, before clear() below wipes it; the request then runs in the
        // background with callbacks that do nothing.
        params.addBodyParameter("token", UserInfoManager.getInstance().getToken());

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

        // 清空本地数据
        UserInfoManager.getInstance().clear();
        // Putting null into SharedPreferences removes the key, so the stored login no longer
        // exists when the app next reads it.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("login_info", null).apply();

        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // Started from the host activity rather than the fragment, so the result is delivered to
        // MainActivity with its own requestAccount code.
        getActivity().startActivityForResult(intent, MainActivity.requestAccount);
    }

    private void loadUserInfo() {
        RequestParams params = new RequestParams(UrlConstants.URL_GET_USER_INFO);
        params.addBodyParameter("token", UserInfoManager.getInstance().getToken());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // returnCode 0 is success. 99 is treated as an ended session: the server's
                    // message is shown and logout runs. Any other code only shows the message. A
                    // reply that fails to parse is printed and leaves the views unchanged.
                    if (json.optInt("returnCode") == 0) {
                        JSONObject object = json.optJSONObject("data");
                        if (object != null) {
                            SimpleUserInfo simpleUserInfo = GsonUtils.toObject(object, SimpleUserInfo.class);
                            if (simpleUserInfo != null) {
                                // The cached UserInfo is changed in place and then handed back
                                // through updateUserInfo, so that later getters return the
                                // server's values.
                                UserInfo user = UserInfoManager.getInstance().getUserInfo();

                                user.setPhone(simpleUserInfo.getPhone());
                                user.setHasVerify(simpleUserInfo.getHasVerify());
                                user.setIsExpen(simpleUserInfo.getIsExpen());
                                user.setImgUrl(simpleUserInfo.getHeadImg());
                                user.setIdentity(simpleUserInfo.getIdentity());
                                user.setRealName(simpleUserInfo.getRealName());
                                user.setHasVerify(simpleUserInfo.getHasVerify());
                                user.setIsExpen(simpleUserInfo.getIsExpen());
                                // The reply gives the end time in seconds as a string.
                                user.setExpenEndTime(Util.safeParseInt(simpleUserInfo.getExpenEndTime()));

                                UserInfoManager.getInstance().updateUserInfo(user);

                                // The avatar uses the URL from the reply, while the name and phone
                                // are read back from the manager after the update.
                                ImageLoader.getInstance().displayImage(user.getImgUrl(), avatarView, ImageLoaderUtil.getSimpleDisplayImageOptions(R.drawable.avatar_default));
                                nameView.setText(UserInfoManager.getInstance().getName());
                                phoneView.setText("注册手机号: " + UserInfoManager.getInstance().getPhone());
                                refreshVerifyStatus();
                                refreshMembershipText();
                            }
                        }
                    } else if (json.optInt("returnCode") == 99) {
                        ToastUtil.showShortToast(getActivity(), json.optString("returnMsg"));
                        logout();
                    } else {
                        Toast.makeText(getActivity(), json.optString("returnMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Status codes 0, 1 and 2 map to unverified, verifying and verified. Any other value leaves
     * the current text unchanged. The null check covers calls made before onCreateView has
     * assigned the view.
     */
    private void refreshVerifyStatus() {
        if (verifyStatusView != null) {
            if (UserInfoManager.getInstance().getVerifyStatus() == 0) {
                verifyStatusView.setText("未认证");
            } else if (UserInfoManager.getInstance().getVerifyStatus() == 1) {
                verifyStatusView.setText("认证中");
            } else if (UserInfoManager.getInstance().getVerifyStatus() == 2) {
                verifyStatusView.setText("已认证");
            }
        }
    }

    private void refreshMembershipText() {
        // The stored expiry is in seconds. Multiplying by 1000L makes the arithmetic long, so a
        // value such as 1,700,000,000 s becomes 1,700,000,000,000 ms without int overflow.
        long expenTime = UserInfoManager.getInstance().getExpenTime() * 1000L;
        long currentTime = System.currentTimeMillis();

        // A delta that is zero or positive means the end instant has not passed. For example, an
        // expiry 3,600,000 ms ahead gives delta 3,600,000 and shows the date.
        long delta = expenTime - currentTime;

        String text = "立即开通";
        // isExpen 0, or any value other than 1 or 2, keeps the default "open now" prompt. 1 is a
        // paid membership and 2 is a trial; each shows its end date while valid and an expired
        // message afterwards.
        if (UserInfoManager.getInstance().getIsExpen() == 0) {
            text = "立即开通";
        } else if (UserInfoManager.getInstance().getIsExpen() == 1) {
            if (delta >= 0) {
                text = "会员有效期至" + formatDate(expenTime);
            } else {
                text = "会员已到期，请开通会员";
            }
        } else if (UserInfoManager.getInstance().getIsExpen() == 2) {
            if (delta >= 0) {
                text = "试用至" + formatDate(expenTime);
            } else {
                text = "试用已到期，请开通会员";
            }
        }

        if (membershipView != null) {
            membershipView.setText(text);
        }
    }

    public String formatDate(long timeStamp) {
        // A new formatter is created on each call, so no formatter state is shared between calls.
        // It uses the device's default time zone and prints numeric year-month-day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return simpleDateFormat.format(new Date(timeStamp));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed screens change nothing. Only RESULT_OK triggers the refresh that
        // matches the returning screen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == openVipRequestCode) {
                refreshMembershipText();
            } else if (requestCode == verifyRequestCode) {
                refreshVerifyStatus();
            } else if (requestCode == MainActivity.requestAccount) {
                // After a successful login the whole profile is fetched again, because the cached
                // record may belong to a previous user or be empty.
                loadUserInfo();
            }
        }
    }

    /**
     * 登录结果，由 MainActivity 转交
     */
    public void onEventMainThread(LoginResultEvent event) {
        // The method name makes greenrobot EventBus deliver this on the main thread, so
        // loadUserInfo starts there and the views can be updated safely.
        loadUserInfo();
    }

    /**
     * 更新姓名
     */
    public void onEventMainThread(NameUpdateEvent event) {
        // Only the name is redrawn. Other fields keep whatever they last showed.
        if (nameView != null) {
            nameView.setText(UserInfoManager.getInstance().getName());
        }
    }

    /**
     * 更改头像
     */
    public void onEventMainThread(AvatarUpdateEvent event) {
        if (avatarView != null) {
            ImageLoader.getInstance().displayImage(UserInfoManager.getInstance().getAvatar(), avatarView, ImageLoaderUtil.getSimpleDisplayImageOptions(R.drawable.avatar_default));
        }
    }

    /**
     * 更新头像和姓名
     */
    public void onEventMainThread(UserInfoUpdateEvent event) {
        // Avatar and name are both refreshed from the manager. The null checks mirror those in the
        // single-field handlers above.
        if (avatarView != null) {
            ImageLoader.getInstance().displayImage(UserInfoManager.getInstance().getAvatar(), avatarView, ImageLoaderUtil.getSimpleDisplayImageOptions(R.drawable.avatar_default));
        }

        if (nameView != null) {
            nameView.setText(UserInfoManager.getInstance().getName());
        }
    }
}
