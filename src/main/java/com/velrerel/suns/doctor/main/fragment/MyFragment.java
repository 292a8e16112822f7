/*
 * Shows the signed-in user's profile page: the avatar and phone number from the stored user info,
 * plus rows that open other screens. Tapping the header opens a dialog for choosing a new avatar
 * from the gallery or the camera. The chosen image goes through the system crop screen, is rounded
 * and saved to the app's files directory, and is then uploaded. On success the returned URL goes
 * through the handler into userInfo, which is then saved again. The three request codes chain
 * these stages through onActivityResult, and tempFile carries the camera photo from the capture
 * stage to the crop stage.
 */
package com.velrerel.suns.doctor.main.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.helper.DataHelper;
import com.velrerel.suns.doctor.helper.UserHelper;
import com.velrerel.suns.doctor.main.activity.team.NoTeamActivity;
import com.velrerel.suns.doctor.my.activity.BankCardAuthenticationActivity;
import com.velrerel.suns.doctor.my.activity.IncomeActivity;
import com.velrerel.suns.doctor.my.activity.MyCommunityActivity;
import com.velrerel.suns.doctor.my.activity.MyInfoActivity;
import com.velrerel.suns.doctor.my.activity.SetAndHelpActivity;
import com.velrerel.suns.doctor.my.activity.SetMyNewsActivity;
import com.velrerel.suns.doctor.my.activity.SetScoreActivity;
import com.velrerel.suns.doctor.my.control.RequestData;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.SDCardUtils;
import com.velrerel.suns.doctor.utils.ToolFor9Ge;
import com.velrerel.suns.doctor.utils.http.HttpUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class MyFragment extends Fragment implements View.OnClickListener {
	private LinearLayout my_news_rl,my_shequ_rl,rl_income, tl_bank_card, rl_set, rl_score,ll_my_info,llHead;
	private ImageView iv_my_photo;

	private AlertDialog photoAlertDialog,scoreAlertDialog;

	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart;
	 * each must stay distinct.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;//拍照
	private static final int PHOTO_REQUEST_GALLERY = 0;//相册
	private static final int PHOTO_REQUEST_CUT = 2;//裁剪


	/**
	 * The message what value the upload callback sends to mHandler once the server accepts the new
	 * avatar.
	 */
	private static final int UPDATE_HEAD_IMG_SUC = 3;
	/**
	 * Set only when a camera result is handled while storage is available, and deleted once the
	 * crop result arrives; it stays null on the gallery path.
	 */
	private File tempFile;//拍照时的临时文件
	private File photo_file;//用作修改图片的临时文件
	private String photo_name;
	private TextView tvUsername;

	private UserInfo userInfo;
	private ImageLoader mLoader;
	private DisplayImageOptions imageOptions;
	private Bitmap photo;
	private View view;

	/**
	 * camera() and onActivityResult each build the same external-storage path from this name, so
	 * the capture output and the file handed to crop match.
	 */
	private static final String PHOTO_FILE_NAME = "photo.png";
	private LinearLayout  changeHeadAlbum, changeHeadCamra;

	/**
	 * Created without an explicit looper, so it runs on the thread that creates the fragment; the
	 * upload callback posts here so the avatar view is updated on that thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_HEAD_IMG_SUC:
				String imgUrl = (String) msg.obj;

				// The in-memory userInfo is updated before it is saved, so the stored copy carries
				// the new URL. If the URL could not be parsed it is "", and the loader then shows
				// unknow_head through showImageForEmptyUri.
				userInfo.setD_user_img(imgUrl);
				mLoader.displayImage(imgUrl,iv_my_photo,imageOptions);
				DataHelper.saveUserInfo(getActivity(), userInfo);
				break;
			default:
				break;
			}
		}
	};
	private View changeHeadView;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root layout parameters are not applied against
		// a container.
		view = inflater.inflate(R.layout.my_fragment, null);

		mLoader = ImageLoader.getInstance();
		mLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnFail(R.drawable.unknow_head).showImageForEmptyUri(R.drawable.unknow_head)
				.build();
		// iniView must run first, because initListener and initData dereference the views it looks
		// up.
		iniView();
		initListener();
		initData();
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so each visible period is counted as one page view.
		MobclickAgent.onPageStart("MyFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyFragment");
	}

	public void iniView() {

		// The avatar-choice content is inflated once and reused by photoAlertDialog; its two rows
		// are also routed to onClick.
		changeHeadView = View.inflate(getActivity(), R.layout.change_head_img_view, null);

		changeHeadAlbum = (LinearLayout) changeHeadView.findViewById(R.id.change_head_album_ll);
		changeHeadCamra = (LinearLayout) changeHeadView.findViewById(R.id.change_head_camra_ll);

		ll_my_info = (LinearLayout) view.findViewById(R.id.ll_my_info);
		rl_income = (LinearLayout) view.findViewById(R.id.income_rl);
		tl_bank_card = (LinearLayout) view.findViewById(R.id.bank_card_rl);
		rl_set = (LinearLayout) view.findViewById(R.id.set_and_help_rl);
		rl_score = (LinearLayout) view.findViewById(R.id.score_rl);
		iv_my_photo = (ImageView) view.findViewById(R.id.iv_my_photo);
		my_news_rl = (LinearLayout) view.findViewById(R.id.my_news_rl);
		my_shequ_rl = (LinearLayout) view.findViewById(R.id.my_shequ_rl);
		llHead = (LinearLayout) view.findViewById(R.id.ll_head);
		tvUsername = (TextView) view.findViewById(R.id.tv_username);

	}

	public void initListener() {

		llHead.setOnClickListener(this);
		ll_my_info.setOnClickListener(this);
		rl_income.setOnClickListener(this);
		tl_bank_card.setOnClickListener(this);
		rl_set.setOnClickListener(this);
		rl_score.setOnClickListener(this);
		my_news_rl.setOnClickListener(this);
		my_shequ_rl.setOnClickListener(this);

		changeHeadAlbum.setOnClickListener(this);
		changeHeadCamra.setOnClickListener(this);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// userInfo must be non-null from here on, since onClick and the upload code read it
		// without checks.
		userInfo = UserHelper.getUserInfo(getActivity());

		// 创建ImageLoader
		ImageLoader loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnFail(R.drawable.unknow_head).showImageForEmptyUri(R.drawable.unknow_head)
				.build();
		loader.displayImage(userInfo.getD_user_img(), iv_my_photo, imageOptions);

		// The name line shows the telephone field, not a separate user name.
		tvUsername.setText(userInfo.getTelphone());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 相册选取
			case R.id.change_head_album_ll:
				gallery();
				// photoAlertDialog is already built here, because these rows live in
				// changeHeadView, which only appears after the ll_head case has created the
				// dialog.
				photoAlertDialog.dismiss();
				break;
			// 相机拍照
			case R.id.change_head_camra_ll:
				camera();
				photoAlertDialog.dismiss();
				break;
			case R.id.ll_head:
				// The dialog is built lazily on the first tap and reused, so changeHeadView is
				// attached to a single dialog only once.
				if (photoAlertDialog == null) {
					photoAlertDialog = new AlertDialog.Builder(getActivity()).create();
					photoAlertDialog.setView(changeHeadView);

				}
				photoAlertDialog.show();
				break;
			case R.id.ll_my_info:
				ActivityHelper.gotoNextActivity(getActivity(), MyInfoActivity.class, null);
				break;
			case R.id.my_news_rl:
				ActivityHelper.gotoNextActivity(getActivity(), SetMyNewsActivity.class, null);
				break;
			case R.id.my_shequ_rl:
				ActivityHelper.gotoNextActivity(getActivity(), MyCommunityActivity.class, null);
				break;
			case R.id.income_rl:
				ActivityHelper.gotoNextActivity(getActivity(),IncomeActivity.class,null);
				break;
			case R.id.bank_card_rl:
				// 银行卡认证 进入BankCardAuthenticationActivity
				ActivityHelper.gotoNextActivity(getActivity(), BankCardAuthenticationActivity.class, null);
				break;
			case R.id.set_and_help_rl:
				ActivityHelper.gotoNextActivity(getActivity(), SetAndHelpActivity.class, null);
				break;
			case R.id.score_rl:
				//积分 进入SetScoreActivity

				if (userInfo.getTeam_status().equals("0")) {
					showNoTeamDialog();
				} else {
					ActivityHelper.gotoNextActivity(getActivity(), SetScoreActivity.class, null);
				}
				break;
		}
	}



	private void showNoTeamDialog() {
		// The dialog object is created once, but its title, message and buttons are reset on every
		// call. The negative button has an empty listener, so tapping it only closes the dialog.
		if (scoreAlertDialog == null)
			scoreAlertDialog = new AlertDialog.Builder(getActivity()).create();

		scoreAlertDialog.setTitle("提示");
		scoreAlertDialog.setMessage("亲，您需要先加入一个团队");
		scoreAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});


		scoreAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "现在去加入团队", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//进入NoTeamActivity
				ActivityHelper.gotoNextActivity(getActivity(), NoTeamActivity.class, null);
			}
		});
		scoreAlertDialog.show();
	}


	/*
     * 从相册获取 相册打开方式
     */
	public void gallery() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The picker returns the chosen image's content Uri in the result Intent's data.
		intent.setType("image/*");
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
		ActivityHelper.gotoNextActivityForResult(MyFragment.this, intent, PHOTO_REQUEST_GALLERY);
	}

	/*
     * 从相机获取 相机打开方式
     */
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (SDCardUtils.isSDCardEnable()) {
			// With storage available, the camera writes the full photo to this file instead of
			// returning a thumbnail. onActivityResult reads it back from the same path.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		ActivityHelper.gotoNextActivityForResult(MyFragment.this, intent, PHOTO_REQUEST_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera case is tested before the data null check, because a capture with
		// EXTRA_OUTPUT set may return no Intent; the photo is read from the file instead.
		if (requestCode == PHOTO_REQUEST_CAMERA) {
			if (SDCardUtils.isSDCardEnable()) {
				tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				// The crop output is sized to the avatar view's current pixel size, e.g. a 200×200
				// view yields a 200×200 bitmap.
				crop(Uri.fromFile(tempFile), iv_my_photo.getWidth(), iv_my_photo.getHeight());
			} else {
				Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}

		} else if (data != null) {
			if (requestCode == PHOTO_REQUEST_GALLERY) {
				if (data != null) {
					// 得到图片的全路径
					Uri uri = data.getData();
					crop(uri, iv_my_photo.getWidth(), iv_my_photo.getHeight());
				}
			} else if (requestCode == PHOTO_REQUEST_CUT) {
				try {
					// Because crop() sets return-data, the cropped bitmap arrives inline under the
					// "data" extra.
					photo = data.getParcelableExtra("data");
					photo = ToolFor9Ge.toRoundBitmap(photo);
					photo_name = "temp_photo.jpg";
					// Every crop overwrites the same temp_photo.jpg in the app files directory;
					// photo_file below points at that path for the upload.
					ToolFor9Ge.saveBitmap(photo, getActivity().getFilesDir().getAbsolutePath(), photo_name);
					iv_my_photo.setImageBitmap(photo);
					photo_file = new File(getActivity().getFilesDir().getAbsoluteFile() + "/" + photo_name);

					// The camera capture is no longer needed once the crop has produced its
					// bitmap.
					if (tempFile != null)
						tempFile.delete();

					photo_file.exists();
					// The new avatar is already shown locally; the upload only has to persist it
					// on the server.
					updateHeadImageView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void updateHeadImageView() {

		// 显示 正在请求数据对话框
		final Dialog dialog = DialogUtils.createLoadingDialog(getActivity(), "正在请求数据");
		// Dismissed as the first step of the callback, so the loading dialog closes whatever the
		// outcome.
		dialog.show();
		RequestData.requestUpdateImage(getActivity(), userInfo.getId(), photo_file, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(String result) {
				dialog.dismiss();
				String code;
				// If the "code" field cannot be read, the reply counts as a server-access failure
				// and nothing is updated.
				try {
					// 进行判断服务器返回的数据是否正确
					code = JsonUtils.getValueForKey(result, "code");
				} catch (Exception e) {
					showInfo("访问服务器失败");
					return;
				}
				// Code "1" means success. The "data" field is expected to be a JSON array whose
				// first element is the image URL. If parsing fails, imgUrl stays "" and the
				// success message is still sent.
				if (code.equals("1")) {
					// 请求服务器成功
					String data = JsonUtils.getValueForKey(result, "data");
					String imgUrl = "";
					try {
						JSONArray jary = new JSONArray(data);
						imgUrl = (String) jary.get(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The handler applies the URL to userInfo and the view, then saves userInfo.
					Message message = mHandler.obtainMessage();
					message.what = UPDATE_HEAD_IMG_SUC;
					message.obj = imgUrl;
					mHandler.sendMessage(message);
				} else {
					// 更换头像失败
					showInfo("更换头像失败");
				}
			}
		});
	}

	private void crop(Uri uri, int width, int height) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		// Asks for the cropped bitmap in the result Intent rather than as a file. onActivityResult
		// reads it from the "data" extra.
		intent.putExtra("return-data", true);
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		ActivityHelper.gotoNextActivityForResult(MyFragment.this, intent, PHOTO_REQUEST_CUT);
	}

	private void showInfo(String msg) {
		final String content = msg;
		// Toasts are posted to the UI thread because showInfo is called from the HTTP callback.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
