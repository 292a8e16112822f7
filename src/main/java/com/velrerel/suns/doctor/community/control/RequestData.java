/*
 * Static helpers that call the community server's endpoints and hand each response to a
 * HttpUtils.CallBack. GET helpers read a base URL from a string resource and join "name/value"
 * path segments. They pass these to requestAndCheckKey, which checks the network and reads the key
 * stored in SPUtils under "ydzl_suns_doctor_key". If no key is stored, requestAndCheckKey first
 * fetches one through requestDataOfKey and then runs again. POST helpers build a form map, put the
 * stored key straight into the URL and post on a new thread. Callbacks receive null when there is
 * no network or the post throws IOException, and "error" when fetching the key fails.
 */
package com.velrerel.suns.doctor.community.control;

import android.content.Context;
import android.util.Log;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.helper.URLHelper;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.MD5;
import com.velrerel.suns.doctor.utils.SPUtils;
import com.velrerel.suns.doctor.utils.http.HttpUtils;
import com.velrerel.suns.doctor.utils.http.NetUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RequestData {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private RequestData() {
	}

	/** 请求key，并以md5形式保存 */
	public static void requestDataOfKey(final Context context,
			final GetKeyCallBack keyCallBack) {

		// Checked before any request is made, because the context is needed both to resolve the
		// URL and to store the key.
		if (context == null) {
			throw new RuntimeException("context or handler cannot be null");
		}

		String urlString = URLHelper.getURLForString(context,
				R.string.key_get_base_address);
		HttpUtils.doGetAsyn(urlString, new HttpUtils.CallBack() {
			private String jsonString;

			@Override
			public void onRequestComplete(String result) {
				try {
					// The key is read from the "value" field inside the response's "data" object;
					// a parse failure shows up as a RuntimeException.
					jsonString = JsonUtils.getValueForKey(JsonUtils
							.getValueForKey(result, "data"), "value");
				} catch (RuntimeException e) {
					// When a callback is present, a parse failure reports false and nothing is
					// stored.
					if (keyCallBack != null) {
						keyCallBack.returnData(false);
						return;
					}
				}
				// Only the MD5 hash of the received value is stored, and that hash is what later
				// goes into request URLs.
				SPUtils.put(context, "ydzl_suns_doctor_key",
						MD5.getMd5String(jsonString));
				keyCallBack.returnData(true);
			}
		});
	}

	// 判断key 是否存在
	private static String keyIsExist(Context context) {
		String keyValue = (String) SPUtils.get(context,
				"ydzl_suns_doctor_key", "");
		// An empty stored string, the default when nothing was saved, is turned into null so
		// callers need only one null check.
		if (keyValue.equals("")) {
			keyValue = null;
		}
		return keyValue;
	}

	// 如果key不存在，就重新请求key，否则直接请求数据
	private static void requestAndCheckKey(final Context context,
			final String baseUrl, final String paras,
			final HttpUtils.CallBack callBack) {
		// With no connection the callback runs at once, on the caller's thread, with null and no
		// request is made.
		if (!NetUtils.isConnected(context)) {
			callBack.onRequestComplete(null);
			return;
		}
		String keyValue = keyIsExist(context);

		// When the key fetch succeeds, the second call should find the key stored and go straight
		// to the request branch; a failed fetch reports "error" rather than retrying.
		if (keyValue == null) {
			// 需要首先请求key,这里递归一次
			requestDataOfKey(context, new GetKeyCallBack() {
				@Override
				public void returnData(boolean isOk) {
					if (isOk) {
						// 递归一次
						requestAndCheckKey(context, baseUrl, paras, callBack);
					} else {
						callBack.onRequestComplete("error");
					}
				}
			});
		} else {
			// For example, base B, key K and paras "id/7" give B + "key/K/id/7", so base URLs are
			// expected to end in "/".
			String urlString = String.format("%s%s/%s/%s", baseUrl, "key",
					keyValue, paras);
			// url 输出就不含md5key
			String url = urlString;
			// The key is cut out of the logged URL so it does not appear in the log.
			Log.i("RequestData", "---"
					+ url.replace(keyValue, ""));
			HttpUtils.doGetAsyn(urlString, callBack);
		}
	}

	/** 获取导航条目请求数据 */
	public static void requestDateGetNavigationItem(Context context,
			HttpUtils.CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,
				R.string.get_navigation_item);
		// paras is null here, so %s writes the text "null" and the URL ends in "key/K/null".
		requestAndCheckKey(context, baseUrl, null, callBack);
	}

	/** 保存新定制导航条目 */
	public static void requestDateSaveSunlifeItem(Context context,
			String userId, String strId, HttpUtils.CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,
				R.string.save_navigation_item);
		String paras = String.format("%s/%s/%s/%s", "duser_id", userId,
				"str_id", strId);
		requestAndCheckKey(context, baseUrl, paras, callBack);
	}

	/** 发现页面页面的广告url */
	public static void requestDataGetAdvert(Context context, String postion,
			HttpUtils.CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,
				R.string.get_advert_base_address);
		String paras = String.format("%s/%s", "position", postion);
		requestAndCheckKey(context, baseUrl, paras, callBack);
	}

	/** 请求新闻url */
	public static void requestDataGetNews(Context context,
			String category_id, String reset, String listRows,
			HttpUtils.CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,
				R.string.get_news_base_address);
		// For example, category 3, reset 0 and 10 rows give "category_id/3/reset/0/listRows/10".
		String paras = String.format("%s/%s/%s/%s/%s/%s", "category_id",
				category_id, "reset", reset, "listRows", listRows);
		requestAndCheckKey(context, baseUrl, paras, callBack);
	}

	/** 论坛的请求 */
	public static void requestDataForumList(Context context, String page,
			String pageSize, String userId, HttpUtils.CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,
				R.string.get_forum_list_base_address);
		String paras = String.format("%s/%s/%s/%s/%s/%s", "user_id", userId, "Page", page,
				"PageSize", pageSize);
		requestAndCheckKey(context, baseUrl, paras, callBack);
	}

	/** 帖子详情的请求 */
	public static void requestDataForumDetail(Context context, String id,String user_id,
			HttpUtils.CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,
				R.string.get_detail_forum_base_address);
		String paras = String.format("%s/%s/%s/%s", "id", id , "user_id" , user_id);
		requestAndCheckKey(context, baseUrl, paras, callBack);
	}

	/** 请求评论的列表 */
	public static void requestDataForumReply(Context context, String id,
			String page, String limit, String userId, HttpUtils.CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,
				R.string.get_forum_reply_base_address);
		// limit is sent as PageSize and page as Page, with PageSize placed before Page in the
		// path.
		String paras = String.format("%s/%s/%s/%s/%s/%s/%s/%s", "id", id,
				"user_id", userId, "PageSize", limit, "Page", page);
		requestAndCheckKey(context, baseUrl, paras, callBack);
	}

	
	/** 点赞URL */
	public static void requestPressZan(final Context context,
			final String state, final String id,
			final HttpUtils.CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,
				R.string.press_zan_base_address);
		// This overload sends the post id as "id"; the overload below sends it as "forum_id" and
		// adds user_id, to the same endpoint.
		String paras = String.format("%s/%s/%s/%s", "id", id, "state", state);
		requestAndCheckKey(context, baseUrl, paras, callBack);
	}
	
	/** 点赞URL */
	public static void requestPressZan(final Context context,
			final String state, final String id , final String user_id,
			final HttpUtils.CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,
				R.string.press_zan_base_address);
		String paras = String.format("%s/%s/%s/%s/%s/%s", "forum_id", id, "state", state , "user_id" , user_id);
		requestAndCheckKey(context, baseUrl, paras, callBack);
	}

	
	/** 收藏 */
	public static void requestKeepForum(final Context context,
			final String is_type, final String id, final String user_id,
			final HttpUtils.CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,
				R.string.keep_forum_base_address);
		String paras = String.format("%s/%s/%s/%s/%s/%s", "forum_id", id,
				"type", is_type, "user_id", user_id);

		requestAndCheckKey(context, baseUrl, paras, callBack);
	}

	/** 回复帖子 */
	public static void requestDataAddForum(Context context, String userId,
			String forumId, String message, final Map<String, File> files,
			final HttpUtils.CallBack callBack) {

		final String baseUrl = URLHelper.getURLForString(context,
				R.string.add_forum_base_address);

		final Map<String, String> paras_map = new HashMap<String, String>();
		paras_map.put("user_id", userId);
		paras_map.put("forum_id", forumId);
		paras_map.put("message", message);
		// The device's local IPv4 address is sent along with the form fields.
		paras_map.put("ip", NetUtils.getLocalIpAddressIPV4());

		// The key is read directly here, without requestAndCheckKey, so no network check or key
		// fetch happens before posting.
		String keyValue = keyIsExist(context);
		final String urlString = String.format("%s%s/%s", baseUrl, "key",
				keyValue);
		// url 输出就不含md5key
		String url = urlString;
		// String.valueOf keeps replace from throwing when no key is stored, since replace does not
		// accept a null argument.
		Log.i("RequestData", "---"
				+ url.replace(String.valueOf(keyValue), "") + "user_id/"
				+ userId + "/forum_id/" + forumId + "/message/" + message);
		// The post runs off the calling thread, so the callback, including the null sent on
		// IOException, runs on that worker thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpUtils.post(urlString, paras_map, files, callBack);
				} catch (IOException e) {
					System.out.println(e.getMessage());
					callBack.onRequestComplete(null);
				}
			}
		}).start();

	}

	/**
	 * 点击评论列表项回复
	 * 
	 * @param context
	 * @param forumId
	 *            回复的帖子id
	 * @param msg
	 *            回复的内容
	 * @param fd_id
	 *            论坛评论表的id
	 * @param callBack
	 *            回调
	 */
	public static void replyFromP2P(Context context, String forumId, String msg,
			String fd_id, String from_id, String to_id, String username,String b_type,
			final HttpUtils.CallBack callBack) {

		String baseUrl = URLHelper.getURLForString(context,
				R.string.reply_item_base_address);
		// Field names: b_user_id carries to_id, the user being replied to, and user_id carries
		// from_id, the sender.
		Map<String, String> map = new HashMap<String, String>();
		map.put("forum_id", forumId);
		map.put("fd_id", fd_id);
		map.put("b_user_id", to_id);
		map.put("user_id", from_id);
		map.put("message", msg);
		map.put("username", username);
		map.put("b_type", b_type);
		map.put("ip", NetUtils.getLocalIpAddressIPV4());
		String keyValue = keyIsExist(context);
		final String urlString = String.format("%s%s/%s", baseUrl, "key",
				keyValue);

		// url 输出就不含md5key
		String url = urlString;
		Log.i("RequestData.post", "---"
				+ url.replace(String.valueOf(keyValue), "")
				+ "/forum_id/" + forumId + "/fd_id/" + fd_id + "/b_user_id/"
				+ to_id + "/user_id/" + from_id + "/message/" + msg
				+ "/username/" + username + "/b_type/" + b_type +"/ip/" + NetUtils.getLocalIpAddressIPV4());
		// Copied into a final variable so the anonymous Runnable can use it.
		final Map<String, String> paras_map = map;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// No files are attached to this reply, so null is passed in place of a file
					// map.
					HttpUtils.post(urlString, paras_map, null, callBack);
				} catch (IOException e) {
					callBack.onRequestComplete(null);
				}
			}
		}).start();
	}

	/**
	 * 根据回复帖子的id删除回复的帖子
	 * 
	 * @param context
	 * @param forumId
	 *            回复帖子的id
	 */
	public static void delForumReplyForId(Context context, String forumId,
			HttpUtils.CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,
				R.string.del_forum_reply_base_address);
		String paras = String.format("%s/%s", "id", forumId);
		requestAndCheckKey(context, baseUrl, paras, callBack);
	}

	// 根据文章id 请求文章列表的内容
	public static void requestDataArticleList(Context context, String id,
			HttpUtils.CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,
				R.string.article_base_address);
		String paras = String.format("%s/%s", "id", id);
		requestAndCheckKey(context, baseUrl, paras, callBack);
	}

	/**
	 * 发表新帖
	 * 
	 * @param context
	 * @param title
	 *            帖子的标题
	 * @param content
	 *            帖子的内容
	 * @param id
	 *            用户id
	 * @param map
	 *            图片集合
	 * @param callBack
	 */
	public static void requestDataSendTalk(Context context, String title,
			String content, String id, final Map<String, File> map,
			final HttpUtils.CallBack callBack) {
		String baseUrl = URLHelper.getURLForString(context,
				R.string.send_forum_base_address);
		final Map<String, String> paras_map = new HashMap<String, String>();
		paras_map.put("title", title);
		paras_map.put("content", content);
		// The poster's user id is sent under the field name "uid".
		paras_map.put("uid", id);
		String keyValue = keyIsExist(context);
		final String urlString = String.format("%s%s/%s", baseUrl, "key",
				keyValue);
		// url 输出就不含md5key
		String url = urlString;
		Log.i("ResquestData.post", "---"
				+ url.replace(String.valueOf(keyValue), "") + "/title/"
				+ title + "/content/" + content + "/uid/" + id);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// map holds the image files; it and the text fields go together in one post.
					HttpUtils.post(urlString, paras_map, map, callBack);
				} catch (IOException e) {
					callBack.onRequestComplete(null);
				}
			}
		}).start();

	}

	/**
	 * Package-private callback for requestDataOfKey: true means the hashed key has been stored,
	 * false means parsing the response failed.
	 */
	interface GetKeyCallBack {
		void returnData(boolean isOk);
	}

}
