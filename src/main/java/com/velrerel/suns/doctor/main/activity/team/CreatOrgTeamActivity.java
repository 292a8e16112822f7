/*
 * Collects the details of a new organization team, checks them, and sends them with an optional
 * cropped logo through TeamApi.createOrgTeam. Name, description and price are typed in directly.
 * Type, address, contacts, index, research and works are picked or edited in other activities, and
 * their results come back through onActivityResult keyed by request code. The logo follows its own
 * chain: the gallery (1007) or the camera (1008) leads to cropImage (3), and the crop result sets
 * photoFile. On submit, checkInput copies every value into member fields, and the submit branch
 * then reads those fields into the request map.
 */
package com.velrerel.suns.doctor.main.activity.team;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.MoneyUtils;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.activity.team.bean.SelectableCategory;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.regist.activity.RegistEditInfoActivity;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.ToolFor9Ge;
import com.velrerel.suns.doctor.utils.SDCardUtils;
import com.velrerel.suns.doctor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CreatOrgTeamActivity extends BaseActivity {
	private ImageView backButton;
	private TextView titleText;
	TextView searchButton;
	private LinearLayout logoLayout;
	private ImageView logoImage;
	private EditText nameInput;
	private LinearLayout typeRow;
	private TextView typeText;
	private EditText descInput;
	private Button submitButton;

	/**
	 * Each of these rows opens an editor or a picker when clicked, and the matching text view
	 * below holds the value that comes back.
	 */
	private LinearLayout addressRow, contactNameRow, contactPhoneRow, descRow,
			orgIndexRow, staffNumRow, researchRow, worksRow;
	private TextView addressText, contactNameText, contactPhoneText,
			orgIndexText, staffNumText, researchText, worksText;

	/**
	 * pickerDialog shows optionsView for the staff count, while avatarDialog shows pickerView for
	 * choosing a logo source; both are built on first use and then reused.
	 */
	private AlertDialog pickerDialog;
	private View pickerView;
	private LinearLayout galleryItem, cameraItem;
	Dialog loadingDialog;
	private AlertDialog avatarDialog;

	/**
	 * Filled only by checkInput and read by the submit branch of onClick, so they hold the values
	 * from the most recent check.
	 */
	private String orgName, orgDesc;
	private String orgAddress, contactName, contactPhone, orgIndex, staffNum,
			research, works;

	/**
	 * Set by cropImage and read when result 3 arrives, so the crop output is decoded from the same
	 * location it was written to.
	 */
	private Uri cropUri;
	int requestCodeCrop = 1003;
	/**
	 * Stays null until a crop result decodes without error; it is passed to createOrgTeam as it
	 * is, null included.
	 */
	private File photoFile;

	@SuppressLint("HandlerLeak")
	Handler handler = new CreatOrgTeamHandler(this);
	/**
	 * Passed to IllTypeActivity and replaced by the list that activity returns, so earlier
	 * selections show up again when the type screen is reopened.
	 */
	private ArrayList<SelectableCategory> illTypes;
	String searchName = "";
	String resultData;
	/**
	 * Comma-joined ids of the selected types, built in onActivityResult; an empty value fails
	 * checkInput.
	 */
	private String orgTypeValue = "";
	private EditText priceInput;
	/**
	 * Set only by checkInput and sent as the "money" value.
	 */
	private double price;
	private View optionsView;
	private TextView option1;
	private TextView option2;
	private TextView option3;
	private TextView option4;
	private TextView option5;

	/**
	 * Starts the system crop activity with a 1:1 aspect ratio and an output size chosen by the
	 * caller, which is always the logo view's current width and height. The result comes back as
	 * request code 3.
	 */
	private void cropImage(Uri uri, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		// The output location is fixed, so each crop writes over the previous small.jpg in the
		// external storage root.
		cropUri = Uri.parse("file:///"
				+ Environment.getExternalStorageDirectory().getPath()
				+ "/small.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		intent.putExtra("outputFormat",
				android.graphics.Bitmap.CompressFormat.JPEG.toString());
		ActivityHelper
				.gotoNextActivityForResult(this, intent, 3);
	}

	/**
	 * Posts the toast through runOnUiThread so it can be called from callbacks that are not on the
	 * main thread.
	 */
	public void showToast(final String msg) {
		runOnUiThread(new ToastRunnable(this, msg));
	}

	/**
	 * The dialog is built once with optionsView and shown again on later clicks.
	 */
	private void showPicker() {
		if (null == pickerDialog) {
			pickerDialog = new AlertDialog.Builder(context).create();
			pickerDialog.setView(optionsView);
		}
		pickerDialog.show();
	}

	/**
	 * Reads the inputs into member fields and stops at the first failing check with a message,
	 * checking price, name, type, description and then the edited details in that order. The
	 * submit branch relies on these fields being set here.
	 */
	private boolean checkInput() {
		orgName = nameInput.getText().toString();
		orgDesc = descInput.getText().toString();
		String tempPrice = priceInput.getText().toString().trim();
		if (StringUtils.isEmpty(tempPrice)) {
			this.showMessage("请填写机构签约价格");
			return false;
		}
		// The price is parsed only when MoneyUtils accepts the text. For example, "12.5" gives
		// 12.5, "-3" is rejected as negative, and text that MoneyUtils does not accept leaves
		// price at its earlier value, which starts at 0.0.
		if (MoneyUtils.isMoney(tempPrice)) {
			price = MoneyUtils.toDouble(tempPrice);
			if (price < 0) {
				this.showMessage("请填写正确的价格");
				return false;
			}
		}
		if (orgName.equals("")) {
			showToast("请输入机构名");
			return false;
		}
		if (StringUtils.isEmpty(orgTypeValue)) {
			showToast("请选择类型");
			return false;
		}
		if (orgDesc.equals("")) {
			showToast("请填写机构介绍");
			return false;
		}
		// These values come from the text views that onActivityResult and the staff options fill
		// in, not from input fields.
		orgAddress = addressText.getText().toString();
		contactName = contactNameText.getText().toString();
		contactPhone = contactPhoneText.getText().toString();
		orgIndex = orgIndexText.getText().toString();
		staffNum = staffNumText.getText().toString();
		research = researchText.getText().toString();
		works = worksText.getText().toString();
		// Address, contact name, contact phone and staff count must not be empty; index, research
		// and works are not checked and can be sent empty.
		if (StringUtils.isEmpty(orgAddress)) {
			showToast("请填写机构地址");
			return false;
		}
		if (StringUtils.isEmpty(contactName)) {
			showToast("请填写联系人姓名");
			return false;
		}
		if (StringUtils.isEmpty(contactPhone)) {
			showToast("请填写联系人电话");
			return false;
		}
		if (StringUtils.isEmpty(staffNum)) {
			showToast("请选择机构人数");
			return false;
		}
		if (StringUtils.isEmpty(staffNum)) {
			showToast("请选择机构人数");
			return false;
		}
		return true;
	}

	@Override
	public void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		titleText = (TextView) findViewById(R.id.title);
		logoLayout = (LinearLayout) findViewById(R.id.team_logo_layout);
		logoImage = (ImageView) findViewById(R.id.team_logo_image);
		submitButton = (Button) findViewById(R.id.submit_button);
		searchButton = (TextView) rootView
				.findViewById(R.id.organ_search_button);
		typeText = (TextView) rootView.findViewById(R.id.organ_type);
		nameInput = (EditText) rootView.findViewById(R.id.team_name_input);
		descInput = (EditText) rootView.findViewById(R.id.team_desc_input);
		typeRow = (LinearLayout) rootView.findViewById(R.id.type_row);

		priceInput = (EditText) rootView.findViewById(R.id.price_input);

		// pickerView holds the gallery and camera choices that avatarDialog shows.
		pickerView = View.inflate(context, R.layout.view_selectpic, null);
		galleryItem = (LinearLayout) pickerView
				.findViewById(R.id.select_from_mphone);
		cameraItem = (LinearLayout) pickerView.findViewById(R.id.select_camera);

		addressRow = (LinearLayout) findViewById(R.id.address_row);
		contactNameRow = (LinearLayout) findViewById(R.id.contact_name_row);
		contactPhoneRow = (LinearLayout) findViewById(R.id.contact_phone_row);
		descRow = (LinearLayout) findViewById(R.id.desc_row);
		orgIndexRow = (LinearLayout) findViewById(R.id.org_index_row);
		staffNumRow = (LinearLayout) findViewById(R.id.staff_num_row);
		researchRow = (LinearLayout) findViewById(R.id.research_row);
		worksRow = (LinearLayout) findViewById(R.id.works_row);

		addressText = (TextView) findViewById(R.id.address_text);
		contactNameText = (TextView) findViewById(R.id.contact_name_text);
		contactPhoneText = (TextView) findViewById(R.id.contact_phone_text);
		orgIndexText = (TextView) findViewById(R.id.org_index_text);
		staffNumText = (TextView) findViewById(R.id.staff_num_text);
		researchText = (TextView) findViewById(R.id.research_text);
		worksText = (TextView) findViewById(R.id.works_text);

		// optionsView holds the five fixed staff-count choices, and clicking one copies its text
		// into staffNumText.
		optionsView = View.inflate(context, R.layout.view_options, null);
		option1 = (TextView) optionsView.findViewById(R.id.option_1);
		option2 = (TextView) optionsView.findViewById(R.id.option_2);
		option3 = (TextView) optionsView.findViewById(R.id.option_3);
		option4 = (TextView) optionsView.findViewById(R.id.option_4);
		option5 = (TextView) optionsView.findViewById(R.id.option_5);
	}

	@Override
	public void initData() {
		titleText.setText("创建机构");
		// Starts as an empty list so that the first opening of the type screen gets a list rather
		// than null.
		illTypes = new ArrayList<SelectableCategory>();
	}

	@Override
	public void initListeners() {
		backButton.setOnClickListener(this);
		logoLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		// Watches the name field as the user types.
		nameInput.addTextChangedListener(new SearchTextWatcher(this));
		typeRow.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// These items live inside pickerView, yet their clicks still go to this activity's
		// onClick.
		galleryItem.setOnClickListener(this);
		cameraItem.setOnClickListener(this);

		addressRow.setOnClickListener(this);
		contactNameRow.setOnClickListener(this);
		orgIndexRow.setOnClickListener(this);
		researchRow.setOnClickListener(this);
		staffNumRow.setOnClickListener(this);
		worksRow.setOnClickListener(this);
		contactPhoneRow.setOnClickListener(this);

		option1.setOnClickListener(this);
		option2.setOnClickListener(this);
		option3.setOnClickListener(this);
		option4.setOnClickListener(this);
		option5.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.act_creatorgteam;
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Opens an image picker, and its result arrives as request code 1007.
	 */
	public void pickImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		ActivityHelper.gotoNextActivityForResult(this, intent, 1007);
	}

	/**
	 * An output file is set only when SDCardUtils reports storage. Without it, no file is named
	 * for the camera.
	 */
	public void takePhotoWithCamera() {
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (SDCardUtils.isSDCardEnable()) {
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
					.fromFile(new File(Environment.getExternalStorageDirectory(), "photo.png")));
		}
		// When no data intent comes back, the 1008 result branch looks for photo.png in the
		// external storage root, which is the file named here.
		ActivityHelper.gotoNextActivityForResult(this, imageCaptureIntent, 1008);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 1008) {
				if (SDCardUtils.isSDCardEnable()) {
					File file = null;
					// If the camera returns a URI, photo.png is resolved under its real path; if
					// no data comes back, the photo.png named in takePhotoWithCamera is used.
					// Either way, the photo is passed on to cropping.
					if (data != null) {
						Uri originalUri = data.getData();
						if (originalUri != null) {
							String path = ToolFor9Ge.getRealFilePath(context, originalUri);
							file = new File(path, "photo.png");
							cropImage(Uri.fromFile(file), logoImage.getWidth(), logoImage.getHeight());
						}
					}else{
						file = new File(Environment.getExternalStorageDirectory(), "photo.png");
						cropImage(Uri.fromFile(file), logoImage.getWidth(), logoImage.getHeight());
					}
				} else {
					Toast.makeText(context, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
							.show();
				}
			}
			if (requestCode == 1007) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						cropImage(uri, logoImage.getWidth(),
								logoImage.getHeight());
					}
				}
			} else if (requestCode == 3) {
				// Decodes the crop output, shows it in the logo view and records the file to
				// upload. If anything throws, the error is printed and photoFile keeps its
				// previous value.
				if (cropUri != null) {
					Bitmap mBitmap = null;
					try {
						mBitmap = BitmapFactory
								.decodeStream(getContentResolver()
										.openInputStream(cropUri));
						logoImage.setImageBitmap(mBitmap);
						String path = ToolFor9Ge.getRealFilePath(context, cropUri);
						photoFile = new File(path);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (requestCode == 1005) {
				// Builds comma-joined ids and two-space-joined names from the selected entries.
				// For example, selected ids 3 and 7 named A and B give typeId "3,7,", so
				// orgTypeValue becomes "3,7" and the label reads "A  B". If nothing is selected,
				// orgTypeValue keeps its previous value and the label is cleared.
				String typeName = "", typeId = "";
				if (data != null) {
					try {
						typeName = "";
						typeId = "";
						illTypes = (ArrayList<SelectableCategory>) data
								.getSerializableExtra("infoList");
						if (illTypes != null && illTypes.size() > 0) {
							for (int i = 0; i < illTypes.size(); i++) {
								if (illTypes.get(i).isSelected()) {
									typeId += illTypes.get(i).getId() + ",";
									typeName += illTypes.get(i).getName()
											+ "  ";
								}
							}
							if (!TextUtils.isEmpty(typeId)) {
								orgTypeValue = typeId.substring(0,
										typeId.length() - 1);
							}
							typeName = typeName.trim();
						}
					} catch (Exception e) {
						e.printStackTrace();
						typeName = "";
					}
					typeText.setText(typeName);
				}
			}

		}
		if (null != data) {
			// Every editor returns its text under the same "editInfo" key, and the request code
			// decides which view receives it.
			String editInfo = data.getStringExtra("editInfo");
			if (requestCode == 43
					&& data != null) {

			} else if (requestCode == 44
					&& data != null) {
				addressText.setText(editInfo);
			} else if (requestCode == 45
					&& data != null) {
				contactNameText.setText(editInfo);
			} else if (requestCode == 46
					&& data != null) {
				contactPhoneText.setText(editInfo);
			} else if (requestCode == 47
					&& data != null) {

			} else if (requestCode == 48
					&& data != null) {
				orgIndexText.setText(editInfo);
			} else if (requestCode == 49
					&& data != null) {

			} else if (requestCode == 52
					&& data != null) {
				staffNumText.setText(editInfo);
			} else if (requestCode == 50
					&& data != null) {
				researchText.setText(editInfo);
			} else if (requestCode == 51
					&& data != null) {
				// The works text is made visible when a value arrives, since it may start hidden
				// in the layout.
				worksText.setVisibility(View.VISIBLE);
				worksText.setText(editInfo);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.select_from_mphone:
			pickImageFromGallery();
			avatarDialog.dismiss();
			break;
		case R.id.select_camera:
			takePhotoWithCamera();
			avatarDialog.dismiss();
			break;
		case R.id.team_logo_layout:
			// The dialog is created and shown before setContentView, so pickerView replaces the
			// AlertDialog's own layout, which is installed on first show; later clicks just show
			// it again.
			if (avatarDialog == null) {
				avatarDialog = new AlertDialog.Builder(context).create();
				avatarDialog.show();
				avatarDialog.setContentView(pickerView);
			} else {
				avatarDialog.show();
			}
			break;
		case R.id.organ_search_button:
			// A search needs a non-empty name. Message 1004 is sent to the handler first, and then
			// SearchCallback receives the result of searchOrgTeam.
			searchName = nameInput.getText().toString();
			if (searchName.equals("")) {
				showToast("请输入机构名称");
				return;
			}
			handler.sendEmptyMessage(1004);
			TeamApi.searchOrgTeam(context, searchName,
					new SearchCallback(this));
			break;
		case R.id.name_row:
			HashMap<String, String> data9 = new HashMap<String, String>();
			// Each editor row sends its request code both as the "requestCode" extra and as the
			// result request code, and onActivityResult uses that code to choose the text view.
			data9.put("requestCode", String.valueOf(43));
			ActivityHelper.gotoNextActivityForResult(this,
					RegistEditInfoActivity.class, data9, 43);
			break;
		case R.id.address_row:
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("requestCode", String.valueOf(44));
			ActivityHelper.gotoNextActivityForResult(this,
					RegistEditInfoActivity.class, data, 44);
			break;
		case R.id.contact_name_row:
			HashMap<String, String> data1 = new HashMap<String, String>();
			data1.put("requestCode", String.valueOf(45));
			ActivityHelper.gotoNextActivityForResult(this,
					RegistEditInfoActivity.class, data1, 45);
			break;
		case R.id.contact_phone_row:
			HashMap<String, String> data2 = new HashMap<String, String>();
			data2.put("requestCode", String.valueOf(46));
			ActivityHelper.gotoNextActivityForResult(this,
					RegistEditInfoActivity.class, data2, 46);
			break;
		case R.id.desc_row:
			HashMap<String, String> data3 = new HashMap<String, String>();
			data3.put("requestCode", String.valueOf(47));
			ActivityHelper.gotoNextActivityForResult(this,
					RegistEditInfoActivity.class, data3, 47);
			break;
		case R.id.org_index_row:
			HashMap<String, String> data4 = new HashMap<String, String>();
			data4.put("requestCode", String.valueOf(48));
			ActivityHelper.gotoNextActivityForResult(this,
					RegistEditInfoActivity.class, data4, 48);
			break;
		case R.id.org_num_row:
			HashMap<String, String> data5 = new HashMap<String, String>();
			data5.put("requestCode", String.valueOf(49));
			ActivityHelper.gotoNextActivityForResult(this,
					RegistEditInfoActivity.class, data5, 49);
			break;
		// The staff count comes from the fixed options dialog rather than from an editor activity.
		case R.id.staff_num_row:
			showPicker();
			break;
		case R.id.research_row:
			HashMap<String, String> data7 = new HashMap<String, String>();
			data7.put("requestCode", String.valueOf(50));
			ActivityHelper.gotoNextActivityForResult(this,
					RegistEditInfoActivity.class, data7, 50);
			break;
		case R.id.works_row:
			HashMap<String, String> data8 = new HashMap<String, String>();
			data8.put("requestCode", String.valueOf(51));
			ActivityHelper.gotoNextActivityForResult(this,
					RegistEditInfoActivity.class, data8, 51);
			break;
		case R.id.type_row:
			// The current illTypes list is passed along so that the type screen starts from the
			// earlier selections.
			Intent intent = new Intent(this, IllTypeActivity.class);
			intent.putExtra("infoList", illTypes);
			ActivityHelper.gotoNextActivityForResult(this, intent, 1005);
			break;
		case R.id.submit_button:
			// The map is built only after checkInput has set every field. The price is sent as
			// String.valueOf of a double, so 100 becomes "100.0", and photoFile may be null when
			// no logo was cropped.
			if (checkInput()) {
				HashMap<String, String> texts = new HashMap<String, String>();
				texts.put("orgteam_name", orgName);
				texts.put("orgteam_type", orgTypeValue);
				texts.put("orgteam_desc", orgDesc);
				texts.put("org_id",
						UserSession.getInstance(context).getUserId());
				texts.put("orgteam_address", orgAddress);
				texts.put("orgteam_orgname", contactName);
				texts.put("orgteam_orgtel", contactPhone);
				texts.put("orgteam_index", orgIndex);
				texts.put("orgteam_num", staffNum);
				texts.put("orgteam_research", research);
				texts.put("orgteam_works", works);
				texts.put("money", String.valueOf(price));
				// The loading dialog is shown before the request starts, and SubmitCallback
				// handles the response.
				loadingDialog = DialogUtils.createLoadingDialog(context, "请求数据中");
				loadingDialog.show();
				TeamApi.createOrgTeam(context, texts, photoFile,
						new SubmitCallback(this));
			}
			break;
		case R.id.option_1:
			// Each option copies its label into staffNumText and closes the options dialog.
			staffNumText.setText(option1.getText().toString());
			pickerDialog.dismiss();
			break;
		case R.id.option_2:
			staffNumText.setText(option2.getText().toString());
			pickerDialog.dismiss();
			break;
		case R.id.option_3:
			staffNumText.setText(option3.getText().toString());
			pickerDialog.dismiss();
			break;
		case R.id.option_4:
			staffNumText.setText(option4.getText().toString());
			pickerDialog.dismiss();
			break;
		case R.id.option_5:
			staffNumText.setText(option5.getText().toString());
			pickerDialog.dismiss();
			break;
		}
	}
}
