/*
 * Lists the current user's friends one page at a time and sends a team invitation for the ones the
 * user ticks. initData reads the team id and asks for page 0. A callback class stores each reply
 * in friends, and refreshList merges those rows into the adapter. Pull-to-refresh and load-more
 * listeners call reload with loadType 0 or 1, which chooses between replacing and appending. Ticks
 * live in the adapter's static selectedMap, keyed by position, and submitInvite turns them into
 * one comma-joined id string for the invite request.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.adapter.InviteFriendAdapter;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.model.DoctorInfo;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.http.RequestCallback;
import com.velrerel.suns.doctor.widget.CustomListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 邀请好友加入团队
 */
public class InviteFriendsJoinTeam extends BaseActivity {
    private TextView retryText;
    private LinearLayout joinedLayout;
    private TextView inviteButton;
    private String teamId;
    private ImageView backIcon;
    private TextView titleText;
    private LinearLayout expandToggle;
    CustomListView friendList;
    LinearLayout contentLayout;
    ArrayList<DoctorInfo> friends;
    TextView headerText;
    private InviteFriendAdapter friendAdapter;
    LinearLayout loadingLayout;
    LinearLayout noDataLayout;
    TextView emptyText;
    LinearLayout emptyLayout;
    /**
     * Kept as a string because the list API takes string parameters; each request asks for 10
     * rows.
     */
    private String pageSize = "10";
    /**
     * Zero-based page number sent with every list request.
     */
    int pageIndex = 0;
    int loadType = 0;// 0-refresh,1-load more
    /**
     * Passed to the adapter in initViews, so the adapter can post messages back to this screen.
     */
    Handler handler = new InviteFriendsHandler(this);

    /**
     * Both callbacks are built once and reused for every request of their kind.
     */
    private RequestCallback submitCallback = new InviteFriendsSubmitCallback(this);
    Dialog loadingDialog;
    private RequestCallback friendsCallback = new InviteFriendsListCallback(this);

    /**
     * The mode must be stored before the request goes out, because refreshList reads it when the
     * reply arrives. For example, after two load-mores pageIndex is 2, and a refresh sets it back
     * to 0 with loadType 0, so the old rows are cleared.
     */
    private void reload(int loadType) {
        this.loadType = loadType;
        if (loadType == 0)
            pageIndex = 0;
        else
            pageIndex++;
        loadFriends();
    }

    /**
     * Runs the end-of-loading work on the UI thread, so it can touch views whatever thread calls
     * it.
     */
    private void finishListLoading(CustomListView view) {
        runOnUiThread(new InviteFriendsLoadFinishRunnable(this));
    }

    /**
     * For example, if positions 0 and 2 are ticked and their ids are 7 and 9, the loop builds
     * "7,9," and the substring cuts the last comma to give "7,9". The id order follows the map's
     * iteration order.
     */
    final void submitInvite() {
        String userIds = "";
        // selection state is kept per list position
        for (Map.Entry entry : InviteFriendAdapter.selectedMap.entrySet()) {
            boolean isSelected = (Boolean) entry.getValue();
            int position = Integer.parseInt(entry.getKey().toString());
            if (isSelected) {
                DoctorInfo info = friends.get(position);
                userIds += info.getId() + ",";
            }
        }
        userIds = userIds.substring(0, userIds.lastIndexOf(","));
        // Kept in a field rather than a local, so code outside this method can reach the open
        // dialog.
        loadingDialog = DialogUtils.createLoadingDialog(context, "请求数据中");
        loadingDialog.show();
        TeamApi.inviteFriends(context, teamId, userIds, UserSession.getInstance(context).getUserId(),
                submitCallback);
    }

    /**
     * Sends the current pageIndex without changing it, so callers must set the page first.
     */
    private void loadFriends() {
        TeamApi.getFriendList(context, UserSession.getInstance(context).getUserId(), pageIndex + "",
                pageSize, friendsCallback);
    }

    @Override
    public void initViews() {
        backIcon = (ImageView) rootView.findViewById(R.id.back_icon);
        titleText = (TextView) rootView.findViewById(R.id.text_title);
        retryText = (TextView) rootView.findViewById(R.id.text_retry);
        emptyText = (TextView) rootView.findViewById(R.id.text_team_invite_friend_empty);
        inviteButton = (TextView) rootView.findViewById(R.id.text_invite);
        headerText = (TextView) rootView.findViewById(R.id.text_title_bar_nav);
        friendList = (CustomListView) rootView
                .findViewById(R.id.list_team_invite_friend);
        expandToggle = (LinearLayout) rootView
                .findViewById(R.id.layout_expand_toggle);
        contentLayout = (LinearLayout) rootView
                .findViewById(R.id.layout_invite_doctor_join_team);
        loadingLayout = (LinearLayout) rootView
                .findViewById(R.id.layout_team_invite_friend_loading);
        noDataLayout = (LinearLayout) rootView
                .findViewById(R.id.layout_team_invite_friend_no_data);
        joinedLayout = (LinearLayout) rootView
                .findViewById(R.id.layout_invite_team_joined);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);

        // The adapter is created and attached here, before bindListeners adds the list's load and
        // refresh listeners.
        friendAdapter = new InviteFriendAdapter(context, handler);
        friendList.setAdapter(friendAdapter);
    }

    @Override
    public void initData() {
        teamId = getIntent().getStringExtra("teamId");
        // The friend section starts expanded, which matches joinedLayout being made visible on the
        // next line.
        expandToggle.setSelected(true);
        joinedLayout.setVisibility(View.VISIBLE);
        titleText.setText("邀请好友");
        reload(0);
    }

    @Override
    public void bindListeners() {
        backIcon.setOnClickListener(this);
        expandToggle.setOnClickListener(this);
        retryText.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        friendList.setOnLoadListener(new InviteFriendsLoadListener(this));
        friendList.setOnRefreshListener(new InviteFriendsRefreshListener(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_friends_join_team;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * A refresh also clears the static selectedMap: ticks are keyed by position and would
     * otherwise mark the new rows at those positions. Load more keeps both the rows and the ticks
     * and appends the new page.
     */
    protected void refreshList() {
        if (loadType == 0) {
            friendAdapter.dataList.clear();
            InviteFriendAdapter.selectedMap.clear();
        }
        friendAdapter.dataList.addAll(friends);
        friendAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.layout_expand_toggle:
                // The state is flipped first, and the branch below acts on the new value.
                expandToggle.setSelected(!expandToggle.isSelected());
                if (expandToggle.isSelected()) {
                    joinedLayout.setVisibility(View.VISIBLE);
                    // If nothing has been loaded yet, it shows the spinner and fetches the current
                    // page again. Otherwise it only finishes the list's loading state.
                    if (friends == null || friends.size() == 0) {
                        noDataLayout.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadFriends();
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        finishListLoading(friendList);
                    }
                } else {
                    joinedLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.text_retry:
                // Retry always starts again from page 0 in refresh mode.
                noDataLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                reload(0);
                break;
            case R.id.text_invite:
                submitInvite();
                break;
            default:
                break;
        }
    }

}
