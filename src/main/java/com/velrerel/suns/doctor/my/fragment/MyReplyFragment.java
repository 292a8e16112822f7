/*
 * Lists the signed-in user's forum replies. onCreateView reads the user id, builds the adapter and
 * views, then requests page "0" with size "20" while a loading dialog shows. The callback turns
 * each JSON entry into a ForumReplyInfo, appends it to replyInfos and posts LOAD_DATA, which hides
 * the no-more panel and refreshes the list. A result code other than "1" posts NO_MORE, which
 * shows the panel instead. Tapping a row passes that reply to MainActivity.
 */
package com.velrerel.suns.doctor.my.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.community.entity.ForumReplyInfo;
import com.velrerel.suns.doctor.community.view.TalkItemContentReplyView;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.activity.MainActivity;
import com.velrerel.suns.doctor.my.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.ToastUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyReplyFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Paging values are kept as strings because they are passed straight through to
     * RequestData.requestForumReplyByUserId.
     */
    private String currentPageSize = "20";
    private String currentPage = "0";

    private ListView lvRply;
    private LinearLayout noMoreLL;
    private View parentView;
    private Context context;
    private Dialog loadingDialog;
    /**
     * Message codes that the request callback sends to mHandler.
     */
    private static final int LOAD_DATA = 1001;
    private static final int NO_MORE = 1002;
    private String userId;
    private DisplayImageOptions imageOptions;
    private ImageLoader loader;

    private MyReplyAdapter replyAdapter;


    /**
     * Backing list for MyReplyAdapter and onItemClick; the callback only appends to it, so row
     * positions and list indices match.
     */
    private ArrayList<ForumReplyInfo> replyInfos = new ArrayList<ForumReplyInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Created with the default constructor, so it is bound to the looper of the thread that builds
     * the fragment; the visibility change and list refresh run there, whatever thread the callback
     * sends from.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA:
                    noMoreLL.setVisibility(View.GONE);
                    loadData();
                    break;
                case NO_MORE:
                    noMoreLL.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only tells the adapter to redraw, since the callback has already added the rows to
     * replyInfos.
     */
    protected void loadData() {
        replyAdapter.notifyDataSetChanged();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment returns this view and the framework attaches it.
        parentView = inflater.inflate(R.layout.my_set_my_reply_fragment, null);
        // context must be set before the user lookup and before initView, which uses it to
        // configure the image loader and to build the adapter's row views.
        context = this.getActivity();
        userId = UserHelper.getUserInfo(context).getId();

        // Order matters: initView creates lvRply and replyAdapter, and initListener needs lvRply.
        // The adapter is attached once both exist, and data that arrives later only triggers
        // notifyDataSetChanged.
        initView();
        initListener();
        initData();
        lvRply.setAdapter(replyAdapter);

        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the analytics page
        // duration is measured between them.
        MobclickAgent.onPageStart("MyReplyFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyReplyFragment"); //统计页面
    }

    // 初始化view
    private void initView() {
        loader = ImageLoader.getInstance();
        // The shared loader gets the default configuration; failed loads and empty URIs fall back
        // to the unknown-head drawable.
        loader.init(ImageLoaderConfiguration.createDefault(context));
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.unknow_head)
                .showImageForEmptyUri(R.drawable.unknow_head)
                .build();
        replyAdapter = new MyReplyAdapter();
        lvRply = (ListView) parentView.findViewById(R.id.my_reply_lv);
        noMoreLL = (LinearLayout) parentView.findViewById(R.id.ll_my_set_my_reply);
    }

    // 初始化监听器
    private void initListener() {
        lvRply.setOnItemClickListener(this);
    }

    // 请求回复数据
    private void initData() {
        // The callback dismisses this dialog as its first step, whether or not the response can be
        // parsed.
        loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
        loadingDialog.show();
        RequestData.requestForumReplyByUserId(context, userId, currentPageSize, currentPage, new RequestReplyDataCallback());

    }

    class MyReplyAdapter extends BaseAdapter {

        // 获取数量
        @Override
        public int getCount() {
            // Row count follows replyInfos, so the list stays empty until a successful response is
            // appended and LOAD_DATA fires.
            return replyInfos.size();
        }

        // 获取item
        @Override
        public Object getItem(int position) {
            return null;
        }

        // 获取item的ID
        @Override
        public long getItemId(int position) {
            return 0;
        }

        // 获取item的view对象
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each row is a whole TalkItemContentReplyView; a recycled row is reused and only
            // rebound below.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                holder.view = new TalkItemContentReplyView(context);
                convertView = holder.view;
                convertView.setTag(holder);
            } else {
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            }

            ((TalkItemContentReplyView) convertView).initView(replyInfos.get(position), position, parentView,null);

            return convertView;
        }

        class ViewHolder {
            View view;
        }
    }
    // 请求数据信息回调
    private class RequestReplyDataCallback implements HttpUtils.CallBack {
        @Override
        public void onRequestComplete(String result) {
            // Dismissed first so the dialog closes even when the code cannot be read.
            loadingDialog.dismiss();
            String resultCode;
            try {
                // Any failure to read "code", such as a non-JSON body, is reported as a connection
                // failure and nothing is added.
                resultCode = JsonUtils.getValueForKey(result, "code");
            } catch (Exception e) {
                ToastUtils.show(context, "连接服务器失败");
                return;
            }
            // Code "1" means success, and the entries sit at data.Data. For example, a Data array
            // of three objects appends three ForumReplyInfo entries, followed by one LOAD_DATA
            // refresh.
            if (resultCode.equals("1")) {
                String data = JsonUtils.getValueForKey(result, "data");
                String dataInfo = JsonUtils.getValueForKey(data, "Data");
                ArrayList<JSONObject> jsonArray = JsonUtils
                        .getStringFromJsonArray(dataInfo);
                for (int i = 0; i < jsonArray.size(); i++) {

                    JSONObject jsonObject = jsonArray.get(i);
                    // Each JSON field is read by key and passed in constructor order, so this
                    // order must match ForumReplyInfo's parameter list.
                    ForumReplyInfo replyInfo = new ForumReplyInfo(
                            JsonUtils.getValueForKey(jsonObject, "img_url"),
                            JsonUtils.getValueForKey(jsonObject, "user_info"),
                            JsonUtils.getValueForKey(jsonObject, "idtype"),
                            JsonUtils.getValueForKey(jsonObject, "status"),
                            JsonUtils.getValueForKey(jsonObject, "dateline"),
                            JsonUtils.getValueForKey(jsonObject, "ip"),
                            JsonUtils.getValueForKey(jsonObject, "id"),
                            JsonUtils.getValueForKey(jsonObject, "message"),
                            JsonUtils.getValueForKey(jsonObject, "author"),
                            JsonUtils.getValueForKey(jsonObject, "user_name"),
                            JsonUtils.getValueForKey(jsonObject, "forum_id"),
                            JsonUtils.getValueForKey(jsonObject, "authorid"),
                            JsonUtils.getValueForKey(jsonObject, "user_img"),
                            JsonUtils.getValueForKey(jsonObject, "user_id"),
                            JsonUtils.getValueForKey(jsonObject, "type"));
                    replyInfos.add(replyInfo);
                }
                mHandler.sendEmptyMessage(LOAD_DATA);
            } else {
                // Any other code leaves replyInfos unchanged and shows the no-more panel.
                mHandler.sendEmptyMessage(NO_MORE);
            }
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes replyInfos directly, which holds because no header rows are added to
        // the list here. ForumReplyInfo is stored as a Serializable under "replyInfo".
        Intent intent = new Intent(getActivity(), MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("replyInfo", replyInfos.get(position));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
