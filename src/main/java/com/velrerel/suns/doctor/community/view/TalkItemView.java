/*
 * Builds one row of the community post list. The constructor inflates sun_life_talk_list_item and
 * caches its widgets, and updateData fills them from a ForumDetailInfo using an ImageLoader and
 * options supplied by the caller. Up to IMG_COUNT thumbnails come from the post's JSON image
 * array, and the like icon follows the check_zan flag. onClick either opens the post detail screen
 * with the id and raw image JSON, or marks the post as liked on screen.
 */
package com.velrerel.suns.doctor.community.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.community.activity.SunLifeTalkContentActivity;
import com.velrerel.suns.doctor.community.entity.ForumDetailInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.StringHelper;
import com.velrerel.suns.doctor.helper.TimeHelper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 动态列表项
 *
 */
public class TalkItemView extends LinearLayout implements View.OnClickListener {

	/**
	 * Raw JSON array text of image URLs, also passed unchanged to the detail screen.
	 */
	private String imgs = null;
	private LinearLayout talk_list_item_content;
	private ImageView talk_list_item_zan_iv;
	private TextView talk_list_item_name_tv;
	private TextView talk_list_item_time_tv;
	private TextView talk_list_item_title_tv;
	private TextView talk_list_item_text_tv;

	private TextView talk_list_item_collect_num_tv;
	private TextView talk_list_item_zan_num_tv;
	private TextView talk_list_item_replay_tv;
	private LinearLayout talk_list_item_zan_ll;
	private ImageView talk_list_item_photo_iv;

	private ImageLoader loader;

	private DisplayImageOptions imageOptions;
	private LinearLayout sun_life_talk_item_img_ll;

	private Context context;

	/**
	 * Like state taken from check_zan, where "0" means not liked.
	 */
	private boolean isZan;

	private String id;

	private static final String TAG = "TalkTtemView";

	private ForumDetailInfo detailInfo;

	private View inflater;
	/**
	 * Maximum number of thumbnails shown in one row.
	 */
	private static final int IMG_COUNT = 3;

	public TalkItemView(Context context) {
		super(context);
		this.context = context;
		// AbsListView params because this view serves as a list row.
		setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
		inflater = View.inflate(context, R.layout.sun_life_talk_list_item, null);
		inflater.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		initView();
		addView(inflater);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		talk_list_item_content = (LinearLayout) inflater.findViewById(R.id.talk_list_item_content);
		talk_list_item_zan_iv = (ImageView) inflater.findViewById(R.id.talk_list_item_zan_iv);
		talk_list_item_name_tv = (TextView) inflater.findViewById(R.id.talk_list_item_name_tv);
		talk_list_item_time_tv = (TextView) inflater.findViewById(R.id.talk_list_item_time_tv);
		talk_list_item_title_tv = (TextView) inflater.findViewById(R.id.talk_list_item_title_tv);
		talk_list_item_text_tv = (TextView) inflater.findViewById(R.id.talk_list_item_text_tv);
		talk_list_item_collect_num_tv = (TextView) inflater.findViewById(R.id.talk_list_item_collect_num_tv);
		talk_list_item_zan_num_tv = (TextView) inflater.findViewById(R.id.talk_list_item_zan_num_tv);
		talk_list_item_replay_tv = (TextView) inflater.findViewById(R.id.talk_list_item_replay_tv);
		talk_list_item_zan_ll = (LinearLayout) inflater.findViewById(R.id.talk_list_item_zan_ll);
		talk_list_item_photo_iv = (ImageView) inflater.findViewById(R.id.talk_list_item_photo_iv);
		sun_life_talk_item_img_ll = (LinearLayout) inflater.findViewById(R.id.sun_life_talk_item_img_ll);
	}

	/**
	 * 更新列表加载数据
	 *
	 * @param loader
	 * @param imageOptions
	 * @param item
	 */

	public void updateData(ImageLoader loader,
						   DisplayImageOptions imageOptions, ForumDetailInfo item) {
		this.imgs = item.getFimgs();
		this.loader = loader;
		this.detailInfo = item;
		this.imageOptions = imageOptions;
		this.id = item.getId();

		// Rows are reused, so old thumbnails are removed before new ones are added; an empty imgs
		// string leaves the strip empty.
		sun_life_talk_item_img_ll.removeAllViews();
		JSONArray fimgs = null;
		if (!TextUtils.isEmpty(imgs) && imgs.length() > 0) {
			try {
				fimgs = new JSONArray(this.imgs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int st = fimgs.length();
			Log.i(TAG, "---"+st);
			// 最多显示 IMG_COUNT 张，超出时最后一张标记为更多
			for (int i = 0; i < (fimgs.length()>IMG_COUNT?IMG_COUNT:fimgs.length()); i++) {
				try {
					SunLifeTalkImageView imageView = new SunLifeTalkImageView(
							context);
					// i == 2 is the last slot only while IMG_COUNT stays 3.
					if(fimgs.length()>IMG_COUNT && i==2) imageView.moreImg = true;
					else imageView.moreImg = false;
					// The tag keeps this thumbnail's image URL on the view.
					imageView.setTag(fimgs.getString(i));
					imageView.initView(fimgs.getString(i));
					sun_life_talk_item_img_ll.addView(imageView);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		talk_list_item_name_tv.setText(item.getUname());
		talk_list_item_time_tv.setText(TimeHelper.getTimeForInt(
				"MM月dd日 HH时mm分", item.getAdd_time()));

		// Any check_zan value other than "0" shows the pressed icon.
		if (item.getCheck_zan().equals("0")) {
			isZan = false;
			talk_list_item_zan_iv.setImageResource(R.drawable.click_zambia_normal);
		} else {
			isZan = true;
			talk_list_item_zan_iv.setImageResource(R.drawable.click_zambia_press);
		}
		talk_list_item_title_tv.setText(item.getForum_title());
		talk_list_item_text_tv.setText(item.getForum_text());
		talk_list_item_collect_num_tv.setText(item.getCollect_count());
		talk_list_item_zan_num_tv.setText(item.getZan_num());
		talk_list_item_replay_tv.setText(item.getReply_count());

		loader.displayImage(item.getUimg(), talk_list_item_photo_iv,
				imageOptions);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.talk_list_item_content:// 跳转到该动态详细内容
			// The detail screen receives the post id and the raw imgs string as a key/value map.
			String[] keys = { "id", "imgs" };
			String[] values = { id, imgs };
			ActivityHelper.gotoNextActivity(context,
					SunLifeTalkContentActivity.class, StringHelper.getMap(
							keys, values));
			break;

		case R.id.talk_list_item_zan_iv:
			// Changes only the screen: the count text becomes "1" and the icon turns pressed,
			// while no request is made and isZan keeps its value.
			talk_list_item_zan_num_tv.setText("1");
			talk_list_item_zan_iv.setImageResource(R.drawable.click_zambia_press);
			break;
		default:
			break;
		}
	}

}
