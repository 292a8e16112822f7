/*
 * Renders the lines of a medication plan in one of two modes fixed at construction. TYPE_NORMAL
 * rows show the toString of each element, and TYPE_TIME rows show a TimePlanInfo with a formatted
 * clock time and its content. Tapping a row's content text switches it between a two-line
 * ellipsized preview and the full text. The itemIsMore map holds that expanded state per position
 * across binds.
 */
package com.velrerel.suns.doctor.main.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.entity.TimePlanInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：用药计划内容的adapter
 */
@SuppressLint("NewApi")
public class PlanContentAdapter extends BaseAdapter{
    /**
     * TYPE_TIME is computed once at class load as 1001 + 1 = 1002.
     */
    public static int TYPE_NORMAL = 1001;//一条内容的
    public static int TYPE_TIME = TYPE_NORMAL + 1;//是一条包含时间的内容（每日任务或者复查）

    private HashMap<Integer, Boolean> itemIsMore;//记录每个item是否显示了完整的信息
    private static final String TIME_FORMAT_AM = "AM%s:%s";
    private static final String TIME_FORMAT_PM = "PM%s:%s";
    private Context context;
    private int type;//是normal还是time

    /**
     * Declared with a wildcard so that one field can hold either element type. getView casts
     * elements to TimePlanInfo in TYPE_TIME mode, so a list filled with other objects in that mode
     * fails with ClassCastException.
     */
    public ArrayList<?> planInfos;

    public PlanContentAdapter(Context context, int type){
        this.context = context;
        this.type = type;
        itemIsMore = new HashMap<>();
        // Any type value other than TYPE_TIME, not only TYPE_NORMAL, selects the plain-text mode,
        // both here and in getView.
        if (type == TYPE_TIME){//若果是带时间的item
            planInfos = new ArrayList<TimePlanInfo>();
        }else{
            planInfos = new ArrayList<String>();
        }
    }

    @Override
    public int getCount() {
        return planInfos.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.view_plan_item, null);
            holder.tv_normal = (TextView) convertView.findViewById(R.id.tv_normal);//处理normal的item
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);//包含时间的item
            holder.tv_task_content = (TextView) convertView.findViewById(R.id.tv_task_content);//内容
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        // A position is recorded as collapsed (false) the first time it is bound, so the click
        // handler's get always finds an entry for it.
        if (!itemIsMore.keySet().contains(position)){//记录
            itemIsMore.put(position, false);
        }
        if (type == TYPE_TIME){
            holder.tv_normal.setVisibility(View.GONE);
            holder.tv_time.setVisibility(View.VISIBLE);
            TimePlanInfo planInfo = (TimePlanInfo)planInfos.get(position);
            // No 12-hour conversion or zero padding is applied: hour 9 and minute 5 give AM9:5,
            // and hour 14 and minute 30 give PM14:30.
            holder.tv_time.setText(String.format(planInfo.getHour() < 12 ? TIME_FORMAT_AM : TIME_FORMAT_PM, planInfo.getHour(), planInfo.getMinute()));
            holder.tv_task_content.setText(planInfo.getContent());
        }else {
            holder.tv_normal.setVisibility(View.VISIBLE);
            holder.tv_time.setVisibility(View.GONE);
            holder.tv_task_content.setText(planInfos.get(position).toString());
        }

        // The anonymous listener can capture only final locals, which is why holder is copied.
        // setOnClickListener replaces the listener from a recycled row's earlier bind, so a tap
        // toggles the position bound most recently.
        final ViewHolder holder1 = holder;
        holder.tv_task_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemIsMore.get(position))//已显示完整计划时收起，否则展开
                {
                    holder1.tv_task_content.setMaxLines(2);
                    holder1.tv_task_content.setEllipsize(TextUtils.TruncateAt.END);
                }
                else
                {
                    holder1.tv_task_content.setMaxLines(Integer.MAX_VALUE);
                    holder1.tv_task_content.setEllipsize(null);
                }
                itemIsMore.put(position, !itemIsMore.get(position));
            }
        });
        return convertView;
    }

    class ViewHolder{
        TextView tv_normal;
        TextView tv_time;
        TextView tv_task_content;
    }
}
