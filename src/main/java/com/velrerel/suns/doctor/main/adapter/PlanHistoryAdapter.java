/*
 * Lists pushed plan records as rows of the item_plan_history layout. Each row shows the push date,
 * the title in 《》 brackets, the completion state, a cover image and, when the record has chat
 * content, an embedded ViewPlanRecordChat. The public recordInfos list is the data source for
 * getCount and getView. The ImageLoader and its display options are built once in the constructor
 * and are also passed to the chat view, so its images use the same caching and fallback.
 */
package com.velrerel.suns.doctor.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.entity.PushPlanRecordInfo;
import com.velrerel.suns.doctor.helper.TimeHelper;
import com.velrerel.suns.doctor.main.view.ViewPlanRecordChat;

import java.util.ArrayList;

/**
 * 描述：用药历史图文列表适配器
 */
public class PlanHistoryAdapter extends BaseAdapter {
    public ArrayList<PushPlanRecordInfo> recordInfos;//历史计划列表
    private ImageLoader loader;//图片加载
    private DisplayImageOptions imageOptions;//选项
    private Context context;

    public PlanHistoryAdapter(Context context){
        this.context = context;
        recordInfos = new ArrayList<PushPlanRecordInfo>();
        loader = ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(context));
        // Images are cached in memory and on disk; unknow_head is shown for a null or empty URL
        // and when a load fails.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.unknow_head).showImageForEmptyUri(R.drawable.unknow_head).build();
    }

    @Override
    public int getCount() {
        return recordInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_plan_history, null);
            holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_is_complete = (TextView) convertView.findViewById(R.id.tv_is_complete);
            holder.ll_chat_area = (LinearLayout) convertView.findViewById(R.id.ll_chat_area);
            holder.ll_chat = (LinearLayout) convertView.findViewById(R.id.ll_chat);
            // The chat view is created and attached only when a row is first inflated. Recycled
            // rows keep the same instance and receive new content only through initData.
            holder.v_chat = new ViewPlanRecordChat(context);
            holder.ll_chat.addView(holder.v_chat);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        PushPlanRecordInfo recordInfo = recordInfos.get(position);
        // push_time is passed to TimeHelper with a month-day pattern, so the row shows no year or
        // clock time.
        holder.tv_date.setText(TimeHelper.getTimeForInt("MM月dd日", recordInfo.getPush_time()));
        holder.tv_title.setText(String.format("《%s》", recordInfo.getTitle()));
        // Only the exact string "0" counts as unfinished, shown in gray. Any other value, such as
        // "1", shows the completed label in the app's base color.
        if (recordInfo.getIs_complete().equals("0")){
            holder.tv_is_complete.setTextColor(context.getResources().getColor(R.color.gray));
            holder.tv_is_complete.setText("未完成");
        }else{
            holder.tv_is_complete.setTextColor(context.getResources().getColor(R.color.app_base_color));
            holder.tv_is_complete.setText("已完成");
        }
        loader.displayImage(recordInfo.getImg(), holder.iv_photo, imageOptions);
        // TextUtils.isEmpty treats both null and "" as no chat and hides the whole chat area.
        // Otherwise the area is made visible again, because a recycled row may have had it hidden.
        if (TextUtils.isEmpty(recordInfo.getChat())){
            holder.ll_chat_area.setVisibility(View.GONE);
        }else {
            holder.ll_chat_area.setVisibility(View.VISIBLE);
            holder.v_chat.initData(recordInfo.getChat(), loader, imageOptions);
        }

        return convertView;
    }

    class ViewHolder{
        ImageView iv_photo;
        TextView tv_date;
        TextView tv_title;
        TextView tv_time;
        TextView tv_is_complete;
        ViewPlanRecordChat v_chat;
        LinearLayout ll_chat_area;
        LinearLayout ll_chat;
    }
}
