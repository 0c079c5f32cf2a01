/*
 * Shows the current user's messages in a list that reloads when pulled from the bottom.
 * loadMessages() posts the user's token and turns each element of the reply's data array into a
 * MessageInfo through Gson. It hands the list to showMessages(), which switches between the list
 * and an empty view. A successful reply also posts an IntBox on EventBus. The request's onFinished
 * ends the pull-to-refresh animation whatever the outcome.
 */
package com.brarobex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarobex.R;
import com.brarobex.adapter.MessageAdapter;
import com.brarobex.constants.UrlConstants;
import com.brarobex.data.MessageInfo;
import com.brarobex.event.IntBox;
import com.brarobex.manager.UserInfoManager;
import com.brarobex.util.GsonUtils;
import com.brarobex.view.EmptyView;
import com.brarobex.view.FastClickListener;
import com.brarobex.view.NavBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

// 消息
public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private EmptyView emptyView;
    private PullToRefreshListView listView;
    //data adapter
    private MessageAdapter adapter;


    FastClickListener clickListener = new FastClickListener() {
        @Override
        public void onFastClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;

            }
        }
    };

    /**
     * A null or empty list hides the list and shows the empty view without touching the adapter. A
     * non-empty list is handed to the adapter.
     */
    private void showMessages(ArrayList<MessageInfo> messages) {
        if (messages != null && messages.size() != 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setMessages(messages);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }


    /**
     * Only a returnCode of 0 updates the screen. Another code shows the server's returnMsg and
     * leaves the list as it was, and a network failure is silent.
     */
    private void loadMessages(int startIndex) {

        RequestParams rp = new RequestParams(UrlConstants.URL_GET_MESSAGE_LIST);
        rp.addBodyParameter("token", UserInfoManager.getInstance().getToken());

        x.http().post(rp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    int returnCode = json.optInt("returnCode");
                    if (returnCode == 0) {

                        // IntBox is posted as soon as the server accepts the request and before
                        // the data is parsed, so it goes out even when the list turns out empty.
                        EventBus.getDefault().post(new IntBox());
                        JSONArray data = json.optJSONArray("data");

                        ArrayList<MessageInfo> messageList = new ArrayList<MessageInfo>();
                        // A missing or empty data array goes to showMessages(null), which shows
                        // the empty view.
                        if (data != null && data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                MessageInfo messageInfo = GsonUtils.toObject(data.getJSONObject(i), MessageInfo.class);
                                messageList.add(messageInfo);
                            }
                            showMessages(messageList);
                        } else {
                            showMessages(null);
                        }
                    } else {

                        Toast.makeText(MessageActivity.this, json.optString("returnMsg"), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancel alike, so the refresh indicator
                // always stops.
                if (listView != null) {
                    listView.onRefreshComplete();
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        NavBar titleBar = (NavBar) findViewById(R.id.nav_bar);
        emptyView = (EmptyView) findViewById(R.id.empty);
        listView = (PullToRefreshListView) findViewById(R.id.message_listView);
        // PULL_FROM_END means only a pull at the bottom of the list triggers onRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);
        listView.getRefreshableView().setOnItemClickListener(this);
        titleBar.setOnClickListener(clickListener);
        adapter = new MessageAdapter(this);
        // The adapter is attached before the first load, so showMessages always has an adapter to
        // fill.
        listView.setAdapter(adapter);

        loadMessages(0);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (adapter != null) {
            // Reloads with the current item count as the start index.
            loadMessages(adapter.getCount());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

}
