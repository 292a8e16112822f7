/*
 * Shows the chat history: each onResume takes every conversation held by EMChatManager, drops the
 * ones with no messages, and sorts the rest by a comparator over pairs of last-message time and
 * conversation. The sorted result fills conversationList in place. uploadConversations then turns
 * each conversation into a ChatUserInfo with a type tag and sends the list as JSON through
 * MyApi.uploadChatUsers behind a loading dialog. refreshAdapter copies allItems into displayItems
 * and binds a fresh ConversationAdapter over both lists. initData must have created
 * conversationList, displayItems and allItems before onResume or refreshAdapter use them.
 */
package com.velrerel.suns.doctor.my.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMConversation.EMConversationType;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.my.adapter.ConversationAdapter;
import com.velrerel.suns.doctor.my.api.MyApi;
import com.velrerel.suns.doctor.my.entity.ChatUserInfo;
import com.velrerel.suns.doctor.my.entity.ConversationData;
import com.velrerel.suns.doctor.my.entity.ConversationItem;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * 类描述：聊天记录
 */
public class HXConversationActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private ListView listView;
    Dialog progressDialog;
    @SuppressLint("HandlerLeak")
    Handler handler = new MessageHandler(this);

    /**
     * Cleared and refilled in place rather than replaced, so each ConversationData built in
     * refreshAdapter refers to this same list object.
     */
    private List<EMConversation> conversationList;
    /**
     * Rebuilt on every upload with one entry per conversation, in conversationList order.
     */
    ArrayList<ChatUserInfo> uploadList;
    ConversationAdapter adapter;
    private ConversationData conversationData;
    /**
     * The map returned by the chat manager, kept from the latest loadConversations call.
     */
    Hashtable<String, EMConversation> conversations;
    /**
     * What the adapter shows; refreshAdapter fills it with a copy of allItems.
     */
    ArrayList<ConversationItem> displayItems;
    ArrayList<ConversationItem> allItems;

    private AdapterView.OnItemClickListener itemClickListener = new ConversationClickListener(this);

    /**
     * runOnUiThread lets this be called from a background thread; the toast itself is built by
     * ToastRunnable.
     */
    private void showToastOnUiThread(String text) {
        this.runOnUiThread(new ToastRunnable(this, text));
    }

    /**
     * Sorts the list in place, so the caller reads the new order from the same list.
     */
    private void sortConversations(List<Pair<Long, EMConversation>> conversationList) {
        Collections.sort(conversationList, new ConversationTimeComparator(this));
    }

    /**
     * Replaces the list contents with a new load and then uploads; if nothing is loaded, the
     * upload step only refreshes an existing adapter.
     */
    final void reloadConversations() {
        conversationList.clear();
        conversationList.addAll(loadConversations());
        uploadConversations();
    }

    private void uploadConversations() {

        if (conversationList != null && conversationList.size() > 0) {
            uploadList = new ArrayList<ChatUserInfo>();
            for (int i = 0; i < conversationList.size(); i++) {
                String userId = conversationList.get(i).getUserName();
                // An empty user name ends the whole method at once: nothing is uploaded and no
                // dialog shows, even for entries already collected.
                if (StringUtils.isEmpty(userId)) return;

                String hxId = conversationList.get(i).getLastMessage().getFrom();
                String userType = "";
                // Type rules, for example: a group chat whose last message has msgTeamType
                // "docTeam" gives "dteam", and any other or missing value gives "uteam". A single
                // chat "d123" gives "doctor" with id "123", and "u45" gives "user".
                if (conversationList.get(i).getType() == EMConversationType.GroupChat) {
                    String msgTeamType = "";
                    // A missing attribute throws; the exception is ignored, msgTeamType stays
                    // empty and the group is tagged "uteam".
                    try {
                        msgTeamType = conversationList.get(i).getLastMessage().getStringAttribute("msgTeamType");
                    } catch (EaseMobException e) {
                    }
                    if (!StringUtils.isEmpty(msgTeamType) && msgTeamType.equals("docTeam")) {//群组
                        userType = "dteam";
                    } else {
                        userType = "uteam";
                    }
                } else if (userId.startsWith("d")) {
                    userType = "doctor";
                    userId = userId.replace("d", "");
                } else {
                    userType = "user";
                }

                ChatUserInfo chatUserInfo = new ChatUserInfo();
                chatUserInfo.setType(userType);
                chatUserInfo.setUserId(userId);
                chatUserInfo.setHxId(hxId);
                uploadList.add(chatUserInfo);
            }
            Gson gson = new Gson();
            String users = gson.toJson(uploadList);
            String hx = gson.toJson(conversationList);

            // The dialog is shown before the request is sent, and this method does not dismiss it.
            progressDialog = DialogUtils.createLoadingDialog(context, "正在获取数据");
            progressDialog.show();
            MyApi.uploadChatUsers(context, users, new UploadCallback(this));

        } else {
            // The adapter is null until refreshAdapter has run once, so an empty list before then
            // changes nothing on screen.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    final void refreshAdapter() {
        // A new adapter is built on each call and bound with setAdapter, so the list view never
        // keeps an old adapter.
        displayItems.clear();
        displayItems.addAll(allItems);

        conversationData = new ConversationData();
        conversationData.setConversations(conversationList);
        conversationData.setItems(displayItems);
        adapter = new ConversationAdapter(context, 1, conversationData);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    private List<EMConversation> loadConversations() {
        conversations = EMChatManager.getInstance().getAllConversations();
        //过滤掉messages seize为0的conversation
        // 按最后一条消息时间排序，排序时使用取出时的时间
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        // Hashtable methods lock on the table itself, so holding that lock keeps other threads
        // from changing the map during the values() loop.
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }
        // If sorting throws, the trace is printed and the pairs are returned in their unsorted
        // order.
        try {
            sortConversations(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unwraps the pairs, keeping only the conversations in sorted order.
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }
        return list;
    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back);
        listView = (ListView) findViewById(R.id.list);
    }


    @Override
    public void initData() {
        titleView.setText("会话历史");
        conversationList = new ArrayList<EMConversation>();
        displayItems = new ArrayList<ConversationItem>();
        allItems = new ArrayList<ConversationItem>();
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(new ConversationLongClickListener(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.listview;
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume, so the analytics
        // start and end events pair up.
        MobclickAgent.onPageEnd("HXConversationActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HXConversationActivity");
        MobclickAgent.onResume(this);
        // 刷新会话列表
        conversationList.clear();
        conversationList.addAll(loadConversations());
        reloadConversations();
    }


}
