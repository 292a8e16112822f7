/*
 * Collects an organisation user's profile (avatar, name, id card, department and gender) and
 * submits it through RegistApi.submitOrgUser. An AccountInfo from the "userInfo" extra, or a new
 * one, pre-fills the form and is updated in place as the user edits. A new avatar comes from
 * request code 1 (camera) or 2 (gallery), goes through a crop at code 3, and the cropped file is
 * uploaded. The reply arrives in onResult, which posts message 0 to show a success dialog;
 * dismissing that dialog closes the screen.
 */
package com.velrerel.suns.doctor.regist.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.model.AccountInfo;
import com.velrerel.suns.doctor.regist.api.RegistApi;
import com.velrerel.suns.doctor.regist.view.DateTimePickerDialog;
import com.velrerel.suns.doctor.regist.view.OnDateSelectedListener;
import com.velrerel.suns.doctor.regist.view.SelectPhotoPopupWindow;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.ToolFor9Ge;
import com.velrerel.suns.doctor.utils.ImageLoaderHelper;
import com.velrerel.suns.doctor.utils.JsonUtils;
import com.velrerel.suns.doctor.utils.KeyboardUtils;
import com.velrerel.suns.doctor.utils.SDCardUtils;
import com.velrerel.suns.doctor.utils.StringUtils;
import com.velrerel.suns.doctor.utils.callback.RequestCallback;
import com.velrerel.suns.doctor.widget.CircleImageView;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;

/**
 * 完善基本信息
 */
public class RegistOrgUserActivity extends BaseActivity implements RequestCallback {

	@ViewInject(R.id.title_tv)
	private TextView titleView;
	/**
	 * Bound to confirm_btn. initData gives it an icon, and onClick treats its id as the submit
	 * action.
	 */
	@ViewInject(R.id.confirm_btn)
	private ImageView headerIcon;

	@ViewInject(R.id.avatar)
	private CircleImageView avatarView;
	@ViewInject(R.id.username_input)
	private EditText usernameInput;
	@ViewInject(R.id.id_card)
	private EditText idCardInput;
	/**
	 * The model that fillForm reads from and that validateForm and the gender listener write into.
	 * It is the object submitted.
	 */
	AccountInfo userRegisterInfo;
	/**
	 * temp_photo.jpg in external storage. It is set when a camera result arrives and deleted after
	 * a successful crop.
	 */
	private File cameraFile;
	/**
	 * The small.jpg location the crop writes to; request code 3 reads the image back from here.
	 */
	private Uri cropOutputUri;
	/**
	 * The cropped image on disk, uploaded with the form. It stays null until a crop result is
	 * read.
	 */
	private File croppedFile;
	private DisplayImageOptions imageOptions;
	String unusedText;
	private Dialog loadingDialog;
	/**
	 * Replaced each time the avatar is tapped. onClick dismisses the latest popup before launching
	 * the gallery or the camera.
	 */
	private SelectPhotoPopupWindow photoPopup;
	private DateTimePickerDialog birthdayPicker;

	@ViewInject(R.id.photo_anchor_layout)
	private LinearLayout photoAnchorLayout;
	/**
	 * These radios live in dialogView, not in the activity's layout, so initView looks them up
	 * there.
	 */
	RadioButton maleRadio;
	RadioButton femaleRadio;
	@ViewInject(R.id.profession)
	TextView professionView;
	@ViewInject(R.id.department)
	TextView departmentView;
	private View dialogView;
	AlertDialog photoDialog;
	private RelativeLayout maleLayout;
	private RelativeLayout femaleLayout;
	/**
	 * Starts true, turns false when an existing avatar URL is displayed, and turns true again
	 * after a crop. On confirm, true requires a cropped file; false checks the username length
	 * instead.
	 */
	private boolean avatarPending = true;

	@SuppressLint("HandlerLeak")
	private Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				loadingDialog.dismiss();
				showRegisterSuccess();
			} else {
				loadingDialog.dismiss();
			}
		}
	};

	/**
	 * Keeps the two radios exclusive: unchecking one checks the other. The nested callbacks stop
	 * because setChecked on an unchanged state fires no event. The checked one is stored as the
	 * gender ("1" male, "2" female).
	 */
	private CompoundButton.OnCheckedChangeListener genderCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) userRegisterInfo.getUserInfo().setGender(buttonView.getId() == R.id.male_radio ? "1" : "2");
			if (buttonView.getId() == R.id.male_radio) {
				if (isChecked) {
					femaleRadio.setChecked(false);
				} else {
					femaleRadio.setChecked(true);
				}
			} else if (buttonView.getId() == R.id.female_radio) {
				if (isChecked) {
					maleRadio.setChecked(false);
				} else {
					maleRadio.setChecked(true);
				}
			}
		}
	};

	/**
	 * Asks the system crop activity for a square (1:1) JPEG of width by height pixels, written to
	 * small.jpg in the external storage root. The result returns with request code 3.
	 */
	private void startCrop(Uri imagePath, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imagePath, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		String outputFilePath = "file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg";
		// The URI is kept so that onActivityResult can read the image once cropping ends.
		cropOutputUri = Uri.parse(outputFilePath);
		intent.putExtra("output", cropOutputUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		ActivityHelper.gotoNextActivityForResult(this, intent, 3);
	}

	public void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		ActivityHelper.gotoNextActivityForResult(this, intent, 2);
	}

	public void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// When external storage is unavailable, no output file is given; onActivityResult then
		// shows a storage toast for code 1 instead of cropping.
		if (SDCardUtils.isSDCardEnable())
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
					"temp_photo.jpg")));
		ActivityHelper.gotoNextActivityForResult(this, intent, 1);
	}

	/**
	 * Only "1" and "2" check a radio; the listener then unchecks the other radio and stores the
	 * same code. Other values leave both radios as they are.
	 */
	private void checkGender(String gender) {
		if ("1".equals(gender)) {
			maleRadio.setChecked(true);
		} else if ("2".equals(gender)) {
			femaleRadio.setChecked(true);
		}
	}

	private void fillForm() {
		if (userRegisterInfo.getUserInfo() != null) {
			if (!TextUtils.isEmpty(userRegisterInfo.getUserInfo().getAvatarUrl())) {
				// An existing avatar is shown from its URL and marks the avatar as not pending, so
				// confirm checks the username length rather than demanding a new photo.
				avatarPending = false;
				ImageLoaderHelper.getInstance(context).displayImage(imageOptions, avatarView,
						userRegisterInfo.getUserInfo().getAvatarUrl());
			}
			if (!StringUtils.isEmpty(userRegisterInfo.getUserInfo().getUserName())) {
				usernameInput.setText(userRegisterInfo.getUserInfo().getUserName());
			}
			if (!StringUtils.isEmpty(userRegisterInfo.getUserInfo().getDepartment())) {
				departmentView.setText(userRegisterInfo.getUserInfo().getDepartment());
			}
			if (!StringUtils.isEmpty(userRegisterInfo.getUserInfo().getIdCard())) {
				idCardInput.setText(userRegisterInfo.getUserInfo().getIdCard());
			}
			// Profession and the gender radios are filled only when a gender is stored.
			if (!StringUtils.isEmpty(userRegisterInfo.getUserInfo().getGender())) {
				professionView.setText(userRegisterInfo.getUserInfo().getProfession());
				checkGender(userRegisterInfo.getUserInfo().getGender());
			}
		}
	}

	private void submitRegister() {
		// Kept in the field that onResult dismisses.
		loadingDialog = DialogUtils.createLoadingDialog(this, "保存中，请稍后。。。");
		loadingDialog.show();
		// croppedFile is null when the existing avatar is kept. The activity itself receives the
		// reply through onResult.
		RegistApi.submitOrgUser(context, userRegisterInfo, croppedFile, this);
	}

	private boolean validateForm() {
		// Trimmed input is copied into the model before checking, so the submitted values are the
		// ones validated. Gender, department, id card and name must all be non-empty; for example,
		// a name made only of spaces trims to empty and fails.
		userRegisterInfo.getUserInfo().setDepartment(departmentView.getText().toString().trim());
		userRegisterInfo.getUserInfo().setUserName(usernameInput.getText().toString().trim());
		userRegisterInfo.getUserInfo().setIdCard(idCardInput.getText().toString().trim());

		if (!StringUtils.isEmpty(userRegisterInfo.getUserInfo().getGender())//
				&& !StringUtils.isEmpty(userRegisterInfo.getUserInfo().getDepartment()) //
				&& !StringUtils.isEmpty(userRegisterInfo.getUserInfo().getIdCard()) //
				&& !StringUtils.isEmpty(userRegisterInfo.getUserInfo().getUserName())) {
			return true;
		}
		showToast("请完善您的信息");
		return false;
	}

	/**
	 * Opened from the input_profession row and built once, then reused. It starts 40 years before
	 * today's year with today's month and day, and allows dates from 1900-01-01 up to now. Confirm
	 * and cancel both just close it.
	 */
	private void showBirthdayPicker() {
		Calendar c = Calendar.getInstance();
		if (birthdayPicker == null) {
			birthdayPicker = new DateTimePickerDialog(this, 0, new OnDateSelectedListener() {
				@Override
				public void onDateSelected(DateTimePickerDialog dialog, int year, int month, int dayOfMonth, int flag) {
					if (flag == DateTimePickerDialog.FLAG_CONFIRM) {
						dialog.dismiss();
					} else if (flag == DateTimePickerDialog.FLAG_CANCEL) {
						dialog.dismiss();
					}
				}
			}, c.get(Calendar.YEAR) - 40, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), true,
					System.currentTimeMillis(), DateUtils.parseToMillis("19000101000000", "yyyyMMddHHmmss"));
			birthdayPicker.setTitleText("出生日期");
		}
		birthdayPicker.show();
	}

	private void showPhotoPopup() {
		// The activity is passed as the popup's click listener; onClick handles the popup's
		// gallery and camera buttons.
		photoPopup = new SelectPhotoPopupWindow(this, this);
		photoPopup.showAtLocation(photoAnchorLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		photoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1f);
			}
		});
		// The background is dimmed to 0.4 after showing. The dismiss listener restores 1 however
		// the popup closes.
		setBackgroundAlpha(0.4f);
	}

	@Override
	public void initView() {
		// ViewUtils.inject fills the @ViewInject fields and wires the @OnClick ids to onClick;
		// those fields are null before it runs.
		ViewUtils.inject(this);
		dialogView = getLayoutInflater().inflate(R.layout.dialog_photo, null);
		maleRadio = (RadioButton) dialogView.findViewById(R.id.male_radio);
		femaleRadio = (RadioButton) dialogView.findViewById(R.id.female_radio);
		maleLayout = (RelativeLayout) dialogView.findViewById(R.id.male);
		femaleLayout = (RelativeLayout) dialogView.findViewById(R.id.female);
		// The dialog holding the gender radios, shown when photo_anchor_layout is tapped.
		photoDialog = new AlertDialog.Builder(this).create();
		photoDialog.setView(dialogView);
	}

	@Override
	public void onResult(String result) {
		// Dismissed before parsing, so every outcome closes the loading dialog.
		loadingDialog.dismiss();
		String flag;
		// A reply whose code cannot be read shows a server-failure toast and stops here.
		try {
			flag = JsonUtils.getString(result, "code");
		} catch (Exception e) {
			showToast("访问服务器失败");
			return;
		}
		// Code "1" goes through the handler, so the success dialog opens on the activity's thread;
		// other codes show the server's message.
		if (flag.equals("1")) {
			registerHandler.sendEmptyMessage(0);
		} else {
			showToast(JsonUtils.getString(result, "message"));
		}
	}

	@Override
	public void initData() {
		titleView.setText("基本信息");
		headerIcon.setImageResource(R.drawable.personal_file_icon);
		// imageOptions must exist before fillForm displays an avatar. Failed or empty URLs show
		// default_avatar, and images are cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.default_avatar).showImageForEmptyUri(R.drawable.default_avatar).build();
		userRegisterInfo = (AccountInfo) getIntent().getSerializableExtra("userInfo");
		// Without the extra, a new AccountInfo is used and the form starts from its values.
		if (userRegisterInfo == null)
			userRegisterInfo = new AccountInfo();
		fillForm();
	}

	@Override
	public void initListener() {
		// Tapping a row layout checks its radio, and the shared listener keeps the pair exclusive.
		maleLayout.setOnClickListener(this);
		femaleLayout.setOnClickListener(this);
		maleRadio.setOnCheckedChangeListener(genderCheckListener);
		femaleRadio.setOnCheckedChangeListener(genderCheckListener);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_prefile_finalize;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is ignored for all three request codes.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 1) {
				if (SDCardUtils.isSDCardEnable()) {
					// The camera wrote to the fixed temp_photo.jpg path given in takePhoto, so the
					// file is rebuilt from that path rather than read from the result intent.
					cameraFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
					// The crop size matches the avatar view's current width and height in pixels.
					startCrop(Uri.fromFile(cameraFile), avatarView.getWidth(), avatarView.getHeight());
				} else {
					showToast("未找到存储卡，无法存储照片！");
				}
			} else if (requestCode == 2 && data != null) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					startCrop(selectedImage, avatarView.getWidth(), avatarView.getHeight());
				}
			} else if (requestCode == 3) {
				if (cropOutputUri != null) {
					try {
						ContentResolver resolver = getContentResolver();
						// The cropped image is decoded from cropOutputUri for display, and its
						// real file path becomes croppedFile for upload.
						InputStream inputStream = resolver.openInputStream(cropOutputUri);
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						avatarView.setImageBitmap(bitmap);
						croppedFile = new File(ToolFor9Ge.getRealFilePath(context, cropOutputUri));
						avatarPending = true;
						// The camera temp file is removed once the crop has been read; the delete
						// result is only logged.
						boolean deleteResult = cameraFile.delete();
						Log.i("CUT_DELETE_TEMPFILE", String.valueOf(deleteResult));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	@OnClick({ R.id.photo_anchor_layout, R.id.input_profession, R.id.avatar, R.id.confirm_btn, R.id.back_btn })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.confirm_btn:
			// After validateForm passes, a new avatar is required when avatarPending is true.
			// Otherwise the name must be 2 to 5 characters, so "AB" passes and a six-character
			// name is refused. Each refusal shows a toast and breaks out without submitting.
			if (validateForm()) {
				if (avatarPending) {
					if (croppedFile == null) {
						showToast("请选择头像");
						break;
					}
				} else {
					if (userRegisterInfo.getUserInfo().getUserName().length() > 5
							|| userRegisterInfo.getUserInfo().getUserName().length() < 2) {
						showToast("用户名为2~5位");
						break;
					}
				}
				submitRegister();
			}
			break;
		case R.id.photo_anchor_layout:
			// Opens the dialog that holds the gender radios.
			photoDialog.show();
			break;
		case R.id.avatar:
			// The keyboard is hidden first so that it does not cover the popup.
			KeyboardUtils.hideSoftInput(usernameInput, context);
			showPhotoPopup();
			break;
		case R.id.select_from_gallery:
			photoPopup.dismiss();
			pickFromGallery();
			break;
		case R.id.take_photo:
			photoPopup.dismiss();
			takePhoto();
			break;
		case R.id.input_profession:
			showBirthdayPicker();
			break;
		case R.id.male:
			maleRadio.setChecked(true);
			break;
		case R.id.female:
			femaleRadio.setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Both the button and any other dismissal run the dismiss listener, which finishes the
	 * activity.
	 */
	public void showRegisterSuccess() {
		Dialog dialog = DialogUtils.showMessageDialog(context, "注册成功，请等待审核！", "确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				finish();
			}
		});
	}
}
