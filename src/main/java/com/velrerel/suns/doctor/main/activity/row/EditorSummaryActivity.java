/*
 * Drives a form for creating or editing a radiotherapy summary for one patient. initViews looks up
 * the widgets, inflates the date and photo popups, and seeds two organ rows and one dose row.
 * initData reads the patient from intent extras and derives age and gender. It fills the option
 * flows and then either requests the saved summary (edit flag "1") or stamps today as the record
 * date, so it depends on the views found in initViews. The listener callbacks add and remove organ
 * and dose rows, route picker results, and swap the adverse-effect tables. On submit,
 * buildSubmitParams flattens every row into comma-joined strings in submitParams, validateForm
 * checks them, and submitWithPhotos sends them together with the shared PhotoStore images.
 */
package com.velrerel.suns.doctor.main.activity.row;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.common.DateUtils;
import com.velrerel.suns.doctor.common.UserSession;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.main.view.ExpandView;
import com.velrerel.suns.doctor.main.view.ExpandViewCallback;
import com.velrerel.suns.doctor.my.adapter.GridImageAdapter;
import com.velrerel.suns.doctor.my.view.BGAFlowLayout;
import com.velrerel.suns.doctor.my.view.EditBGAFlowLayout;
import com.velrerel.suns.doctor.my.view.EditFlowListener;
import com.velrerel.suns.doctor.my.view.FlowItemSelectListener;
import com.velrerel.suns.doctor.patient.view.NoScrollGridView;
import com.velrerel.suns.doctor.regist.activity.AlbumActivity;
import com.velrerel.suns.doctor.utils.ActivityCollector;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.ImageFileUtil;
import com.velrerel.suns.doctor.utils.ImageItem;
import com.velrerel.suns.doctor.utils.PhotoStore;
import com.velrerel.suns.doctor.utils.PickerUtil;
import com.velrerel.suns.doctor.utils.DimenUtil;
import com.velrerel.suns.doctor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑小结
 * 
 */
public class EditorSummaryActivity extends BaseActivity implements OrganItemCallback,
		DoseItemCallback, ExpandViewCallback, FlowItemSelectListener, EditFlowListener {

	/**
	 * Shows the patient name from patientInfo. It is also the view passed to highlightText,
	 * without a colour change, at the end of fillFromPresenter.
	 */
	TextView nameText;
	private TextView genderText;
	private TextView ageText;

	private RelativeLayout genderLayout;
	private RelativeLayout ageLayout;

	private ExpandView genderExpandView;
	private ExpandView ageExpandView;

	private Drawable firstArrowDrawable;
	private Drawable secondArrowDrawable;
	private Drawable thirdArrowDrawable;

	/**
	 * Filled by loadGenderOptions(1001) with the two gender literals and handed to
	 * genderExpandView.setViewText just before the gender panel is toggled.
	 */
	private ArrayList<String> genderOptions;
	/**
	 * Holds the gender and age ExpandViews, added in initData. toggleExpandView collapses every
	 * entry except the panel being toggled, so at most one panel stays open.
	 */
	private ArrayList<FrameLayout> expandViews;
	/**
	 * Text views that carry a panel arrow. They are registered on their first click through
	 * addExpandTextView, which skips duplicates, and toggleExpandView resets the arrows of all the
	 * others.
	 */
	private ArrayList<View> expandTextViews;

    /**
     * Records which panel was opened last: 1001 for gender, 1002 for birthday. onOptionSelected
     * reads it to decide where the chosen text goes.
     */
    private int pendingDialogType;

	/**
	 * Created once in initData and refilled on every submit tap. Because buildSubmitParams writes
	 * the same keys each time, later values replace earlier ones.
	 */
	private HashMap<String, String> submitParams;

	Dialog progressDialog;

	/**
	 * addTime, updateTime and recordId come from patientInfo. Submission is refused while addTime
	 * is empty, and updateTime is also sent when the saved summary is requested.
	 */
	private String addTime, updateTime = "", recordId = "", birthday = "";
	private String idNumber;

	/**
	 * Read from the "patInfo" intent extra in initData. When it is null, the identity fields keep
	 * their initial values.
	 */
	private PatientInfo patientInfo;

	/**
	 * Holds one OrganItemView per organ. collectOrganRecords and removeOrganByName cast every
	 * child to OrganItemView, so no other view type may be added here.
	 */
	private LinearLayout organContainer;
	private TextView organAddButton;
    /**
     * Default rows added in initViews. fillFromPresenter removes them only when the saved summary
     * has at least one organ record.
     */
    private OrganItemView lungsItem;
    private OrganItemView liverItem;
	
	/**
	 * Holds one DoseItemView per treated part. Rows are added and removed by onEditItemChanged and
	 * read back by collectDoseRecords, which casts every child.
	 */
	LinearLayout doseContainer;

	/**
	 * Shows the record date. Tapping it opens the date popup with dateTarget 3.
	 */
	private TextView recordDateText;

    private NoScrollGridView photoGridView;
    private PhotoGridAdapter photoAdapter;

	private NoScrollGridView optionGridView;
    private GridImageAdapter optionAdapter;

    private View photoPopupView;
    private Button takePhotoButton, albumButton;
    
    /**
     * The start and end layouts open the date popup. Their year and day texts are written only
     * through showDateSpans.
     */
    private LinearLayout startDateLayout, endDateLayout;
    private TextView startYearText, startDateText, endYearText, endDateText;
    /**
     * Inflated once in initViews and reused as the content of every popup created by
     * showPopupBelow.
     */
    private View datePickerView;
    private DatePicker datePicker;
    private TextView datePickerConfirm;
    /**
     * Highlighted by validateForm when either radiation date is still empty.
     */
    private TextView radiationTimeErrorView;

    /**
     * Single-choice option flows. Each is filled in initData from one of the option arrays and
     * read back with getSingleString in buildSubmitParams.
     */
    private BGAFlowLayout planFlow, technologyFlow, programFlow,
            treatmentPartsFlow, processFlow, primaryEffectFlow,
            lymphEffectFlow, transferEffectFlow;
    
    private EditText rIdEdit, inHosCardEdit,
            therapyTimeEdit, masterNameEdit, sDocEdit;
    /**
     * Filled from progressOptions. Its choice is sent as "evaluation".
     */
    private BGAFlowLayout evaluationFlow;
    
    /**
     * Parent of adverseEffectView, which initData creates and adds after the other views are set
     * up.
     */
    private LinearLayout diagnosisContainer;
    private AdverseEffectView adverseEffectView;
    
	/**
	 * Source that fillFromPresenter reads through getSummary, getDoseRecords and getOrganRecords.
	 * It must be non-null whenever that method runs.
	 */
	SummaryData presenter;

    /**
     * One description list per adverse key name, in the same order as the key names passed to
     * adverseEffectView. It is rebuilt whenever the treatment part or the loaded summary chooses a
     * body part.
     */
    private ArrayList<List<String>> descList;
    /**
     * Multi-select part chooser. It is keyed "dose_key" in initData, so its changes reach
     * onEditItemChanged and add or remove dose rows.
     */
    EditBGAFlowLayout diagnosisFlowLayout;
    /**
     * Hidden until fillFromPresenter finds a saved photo string, then made visible.
     */
    private LinearLayout photoContainer;
    private ImageView backView;
    Button submitButton;
    ScrollView scrollView;
	
	private TextView titleText;
	private TextView patientHospitalNoErrorView;
	/**
	 * remark is sent as "bei_zhu". It stays at its default text unless this edit field holds
	 * something at submit time.
	 */
	private EditText remarkText;
    /**
     * Visible only while the plan flow holds one of the two concurrent-chemotherapy choices. Its
     * text is always sent as "parts_note", even while hidden.
     */
    private EditText partsNoteEdit;
    private View partsNoteDivider;
	
	private TextView headerActionView;
	/**
	 * Shared by the photo popup and the date popup. Each show method replaces it, so onClick
	 * dismisses whichever popup was opened last.
	 */
	private PopupWindow popupWindow;

	/**
	 * Patient identity values sent with every submit. sex holds "1" or "2" once setGender or
	 * onOptionSelected has matched a value.
	 */
	private String userName = "", userId = "", sex = "", telephone = "", checkType = "",
			remark = "无";
	String isCome = "";

    /**
     * Used for three flows at once: primary, lymph and transfer effect.
     */
    private String[] responseOptions = {"完全缓解", "部分缓解",
            "稳定", "进展"};
    private String[] scheduleOptions = {"连续", "间断", "终止"};
    private String[] progressOptions = {"稳定", "进展"};
    /**
     * The last two entries are the choices that make the parts note visible in onItemSelected.
     */
    private String[] therapyOptions = {"单纯放疗", "同步放疗", "辅助放疗",
            "术前放疗", "姑息放疗", "同步放化疗", "同步靶向联合放化疗"};
    private String[] treatmentPartOptions = {"头颈部", "胸部", "腹部",
            "盆部", "会阴区", "四肢"};
    private String[] radiationTypeOptions = {"调强放疗", "适行放疗",
            "X刀放疗", "普通放疗", "伽玛刀", "腔内放疗", "放射性粒子植入"};
    private String[] fractionOptions = {"连续", "分段", "常规分割",
            "超分割", "大分割", "其他"};

    /**
     * Built-in dose part names. fillFromPresenter compares saved parts against this list to decide
     * between adding a new flow option and checking an existing one.
     */
    String[] diagnosisPartOptions = {"头颈部", "胸部", "腹部",
            "盆部", "会阴区", "四肢"};
    
    /**
     * Organ name groups per body part: 7, 3, 5, 3, 1 and 5 names. fillFromPresenter identifies a
     * saved part by the number of key names, so chest and pelvis (3) are told apart by containsAll
     * on chestOrgans, and abdomen and limbs (5) by containsAll on abdomenOrgans.
     */
    private String[] headNeckOrgans = { "咽和食管", "唾液腺",
            "大脑", "眼", "喉", "耳", "中枢神经" };
    private String[] chestOrgans = { "上消化道", "肺", "心脏" };
    private String[] abdomenOrgans = { "肝", "肾", "小肠", "大肠", "脊髓" };
    private String[] pelvisOrgans = { "下消化道", "盆腔", "膀胱" };
    private String[] genitalOrgans = { "生殖泌尿道" };
    private String[] limbOrgans = { "骨", "关节", "皮肤", "皮下组织",
            "粘膜" };
    
    /**
     * startDate and endDate are set as yyyy-MM-dd by the date popup, and also set by
     * fillFromPresenter. validateForm treats an empty value as a missing radiation time.
     */
    private String startDate = "", endDate = "";
    private String recordDate = "";
    /**
     * Tells the date popup's confirm button which field to fill: 1 start, 2 end, 3 record date. It
     * is set just before showPopupBelow is called.
     */
    private int dateTarget = 0;

    /**
     * highlightText posts a HighlightRunnable to this handler, so the highlight runs on a later
     * pass of the main loop rather than inline.
     */
    Handler handler = new PopupDismissListener(this);
    
    /**
     * Scratch fields that formatMonthDay overwrites on every call.
     */
    private String monthText = "", dayText = "";
    /**
     * Comma-joined organ columns. appendOperationRecord fills them by position within each organ
     * row string, so the n-th value of every row lands in the same field.
     */
    private String organPart = "", organLevel = "",
            organValue = "", organTrueValue = "";
    /**
     * Comma-joined dose columns, filled by appendDiagnosisRecord by position within each dose row
     * string. Positions 4 and 5 go to doseTimeLong and doseTimeShort, in that order.
     */
    private String dosePart = "", doseAll = "", doseValue = "",
            doseTimeShort, doseTimeLong = "", dosePartValue = "";
    
    /**
     * Each description table below holds five entries. They are handed to adverseEffectView in
     * groups, in the same order as the matching organ array, so that the n-th table lines up with
     * the n-th key name.
     */
    private String[] headNeckSwallowDesc = {
            "\u65e0\u53d8\u5316",
            "\u8f7b\u5ea6\u541e\u54bd\u56f0\u96be\u6216\u541e\u54bd\u75bc\u75db/\u9700\u9ebb\u9189\u6027\u6b62\u75db\u836f/\u9700\u8fdb\u6d41\u98df",
            "\u6301\u7eed\u7684\u58f0\u5636\u4f46\u80fd\u53d1\u58f0/\u7275\u6d89\u6027\u8033\u75db/\u54bd\u5589\u75db/\u7247\u72b6\u7ea4\u7ef4\u6027\u6e17\u51fa\u6216\u8f7b\u5ea6\u5589\u6c34\u80bf,\u65e0\u9700\u9ebb\u9189\u5242/\u54b3 \u55fd,\u9700\u9635\u54b3\u836f",
            "\u8bb2\u8bdd\u58f0\u97f3\u4f4e\u5fae/\u7275\u6d89 \u6027\u8033\u75db/\u54bd\u5589\u75db,\u9700\u9ebb \u9189\u5242/\u878d\u5408\u7684\u7ea4\u7ef4\u6027\u6e17\u51fa,\u660e\u663e\u7684\u5589\u6c34\u80bf",
            "\u660e\u663e\u7684\u547c\u5438\u56f0\u96be/\u5598\u9e23/\u54af\u8840/\u6c14\u7ba1\u5207\u5f00\u6216\u9700\u8981\u63d2\u7ba1" };

    private String[] headNeckMouthDesc = { "\u65e0\u53d8\u5316",
            "\u8f7b\u5ea6\u53e3\u5e72/\u553e\u6db2\u7a0d\u7a20/\u53ef\u6709\u5473\u89c9\u7684\u8f7b\u5ea6\u53d8\u5316\u5982\u91d1\u5c5e\u5473/\u8fd9\u4e9b\u53d8\u5316\u4e0d\u4f1a\u5f15\u8d77\u8fdb\u98df\u884c\u4e3a\u7684\u6539\u53d8,\u5982\u8fdb\u98df\u65f6\u9700\u8981\u91cf\u7684\u589e\u52a0",
            "\u8f7b\u5ea6\u5230\u5b8c\u5168\u53e3\u5e72/\u553e\u6db2\u53d8\u7c98\u53d8\u7a20/\u5473\u89c9\u53d1\u751f\u660e\u663e\u6539\u53d8",
            "\u6682\u65e0\u6807\u51c6",
            "\u6025\u6027\u553e\u6db2\u817a\u574f\u6b7b" };

    private String[] headNeckHeadacheDesc = { "\u65e0\u53d8\u5316",
            "\u8f7b\u5ea6\u5934\u75db/\u8f7b\u5ea6\u55dc\u7720", "\u4e2d\u5ea6\u5934\u75db/\u4e2d\u5ea6\u55dc\u7720",
            "\u91cd\u5ea6\u5934\u75db\uff1a\u4e25\u91cd\u4e2d\u67a2\u795e\u7ecf\u5931\u8c03(\u884c\u52a8\u80fd\u529b\u90e8\u5206\u4e27\u5931\u6216\u8fd0\u52a8\u969c\u788d)",
            "\u766b\u75eb\u53d1\u4f5c\u6216\u762b\u75ea/\u660f\u8ff7" };

    private String[] eyeDesc = { "\u65e0\u53d8\u5316",
            "\u8f7b\u5ea6\u7c98\u819c\u708e,\u6709\u6216\u65e0\u5de9\u819c\u51fa\u8840/\u6cea\u6db2\u589e\u591a",
            "\u8f7b\u5ea6\u7c98\u819c\u708e\u6216\u4e0d\u4f34 \u89d2\u819c\u708e,\u9700\u6fc0\u7d20\u548c (\u6216)\u6297\u751f\u7d20\u6cbb\u7597/\u5e72\u773c,\u9700\u7528\u4eba\u5de5\u6cea\u6db2/\u8679\u819c\u708e,\u754f\u5149",
            "\u4e25\u91cd\u89d2\u819c\u708e\u4f34\u89d2\u819c\u6e83\u75a1/\u89c6\u654f\u5ea6\u6216\u89c6\u91ce\u6709\u5ba2\u89c2\u6027\u7684\u51cf\u9000/\u6025\u6027\u9752\u5149\u773c/\u5168\u773c\u7403\u708e",
            "\u5931\u660e(\u540c\u4fa7\u6216\u5bf9\u4fa7)" };

    private String[] hearingDesc = { "\u65e0\u53d8\u5316",
            "\u58f0\u97f3\u5636\u54d1/\u8f7b\u5ea6\u5589\u6c34\u80bf",
            "\u4e2d\u5ea6\u5589\u6c34\u80bf/\u8f6f\u9aa8", "\u91cd\u5ea6\u6c34\u80bf/\u91cd\u5ea6\u8f6f\u9aa8\u708e", "\u574f\u6b7b" };

    private String[] earDesc = {
            "\u65e0\u53d8\u5316",
            "\u8f7b\u5ea6\u5916\u8033\u708e\u4f34\u7ea2\u6591/\u7619\u75d2/\u7ee7\u53d1\u5e72\u6027\u8131\u76ae,\u4e0d\u8981\u836f\u7597,\u542c\u529b\u56fe\u4e0e\u7597\u524d\u6bd4\u65e0\u53d8\u5316",
            "\u4e2d\u5ea6\u5916\u8033\u708e(\u9700\u5916\u7528\u836f\u7269\u6cbb\u7597)/\u6d46\u6db2\u6027\u4e2d\u8033\u708e/\u4ec5\u6d4b\u8bd5\u65f6\u51fa\u73b0\u542c\u89c9\u51cf\u9000",
            "\u4e25\u91cd\u5916\u8033\u708e,\u4f34\u6ea2\u6db2\u6216\u6e7f\u6027\u8131\u76ae/\u6709\u75c7\u72b6\u7684\u542c\u89c9\u51cf\u9000,\u4e0e\u836f\u7269\u65e0\u5173",
            "\u8033\u804b" };

    private String[] neuroDesc = { "\u65e0\u53d8\u5316",
            "\u529f\u80fd\u5b8c\u5168\u6b63\u5e38(\u5982\u80fd\u5de5\u4f5c)\u6709\u8f7b\u5fae\u7684\u795e\u7ecf\u4f53\u75c7,\u65e0\u9700\u7528\u836f",
            "\u51fa\u73b0\u795e\u7ecf\u4f53\u75c7,\u9700\u5bb6\u5ead\u7167\u987e/\u53ef\u80fd\u9700\u62a4\u58eb\u5e2e\u52a9/\u5305\u62ec\u7c7b\u56fa\u9187\u7684\u7528\u836f/\u53ef\u80fd\u9700\u6297\u766b\u75eb\u7684\u836f\u7269",
            "\u6709\u795e\u7ecf\u4f53\u75c7,\u9700\u4f4f\u9662\u6cbb\u7597",
            "\u4e25\u91cd\u7684\u795e\u7ecf\u635f\u5bb3,\u5305\u62ec\u762b\u75ea/\u660f\u8ff7\u6216\u766b\u75eb\u53d1\u4f5c,\u5373\u4f7f\u7528 \u836f\u4ecd\u6bcf\u5468>3\u6b21/\u9700\u4f4f\u9662\u6cbb\u7597" };

    private String[] nauseaDesc = {
            "\u65e0\u53d8\u5316",
            "\u538c\u98df\u4f34\u4f53\u91cd\u6bd4\u7597\u524d\u4e0b\u964d\u22645%/\u6076\u5fc3,\u65e0\u9700\u6b62\u5410\u836f/\u8179\u90e8\u4e0d\u9002,\u65e0\u9700\u6297\u526f\u4ea4\u611f\u795e\u7ecf\u836f\u6216\u6b62\u75db\u836f",
            "\u538c\u98df\u4f34\u4f53\u91cd\u6bd4\u7597\u524d\u4e0b\u964d\u22645%/\u6076\u5fc3\u548c(\u6216)\u5455\u5410,\u9700\u8981\u6b62\u5410\u836f/\u8179\u90e8\u4e0d\u9002,\u9700\u6b62\u75db\u836f",
            "\u538c\u98df\u4f34\u4f53\u91cd\u6bd4\u7597\u524d\u4e0b\u964d\u22655%/\u9700\u9f3b\u80c3\u7ba1\u6216\u80a0\u80c3\u5916\u652f\u6301.\u6076\u5fc3\u548c(\u6216)\u5455\u5410\u9700\u63d2\u7ba1\u6216\u80a0\u80c3\u5916\u652f\u6301,\u8179\u75db,\u7528\u836f\u540e\u4ecd\u8f83\u91cd/\u5455\u8840\u6216\u9ed1\u7caa/\u8179\u90e8\u81a8\u80c0,\u5e73\u7247\u793a\u80a0\u7ba1\u6269\u5f20",
            "\u80a0\u6897\u963b,\u4e9a\u6025\u6027\u6216\u6025\u6027\u6897\u963b,\u80c3\u80a0\u9053\u51fa\u8840\u9700\u8f93\u8840/\u8179\u75db\u9700\u7f6e\u7ba1\u51cf\u538b\u6216\u80a0\u626d\u8f6c" };

    private String[] breathingDesc = { "\u65e0\u53d8\u5316",
            "\u8f7b\u5ea6\u5e72\u54b3\u6216\u52b3\u7d2f\u65f6\u547c\u5438\u56f0\u96be",
            "\u6301\u7eed\u54b3\u55fd\u9700\u9ebb\u9189\u6027\u6b62\u54b3\u836f/\u7a0d\u6d3b\u52a8\u5373\u547c\u5438\u56f0\u96be,\u4f46\u4f11\u606f\u65f6\u65e0\u547c\u5438\u56f0\u96be",
            "\u91cd\u5ea6\u54b3\u55fd,\u5bf9\u9ebb\u9189\u6027\u6b62\u54b3\u836f\u65e0\u6548,\u6216\u4f11\u606f\u65f6\u547c\u5438\u56f0\u96be/\u4e34\u5e8a\u6216\u5f71\u50cf\u6709\u6025\u6027\u653e\u5c04\u6027\u80ba\u708e\u7684\u8bc1\u636e/\u95f4\u65ad\u5438\u6c27\u6216\u6709\u53ef\u80fd\u9700\u8981\u7c7b\u56fa\u9187\u6cbb\u7597",
            "\u4e25\u91cd\u547c\u5438\u529f\u80fd\u4e0d\u5168/\u6301\u7eed\u5438\u6c27\u6216\u8f85\u52a9\u901a\u6c14\u6cbb\u7597" };

    private String[] heartDesc = {
            "\u65e0\u53d8\u5316",
            "\u65e0\u75c7\u72b6\u4f46\u6709\u5ba2\u89c2\u7684\u5fc3\u7535\u56fe\u53d8\u5316\u8bc1\u636e/\u6216\u5fc3\u5305\u5f02\u5e38,\u65e0\u5176\u4ed6\u5fc3\u810f\u75c5\u8bc1\u636e",
            "\u6709\u75c7\u72b6,\u4f34\u5fc3\u7535\u56fe\u6539\u53d8\u548c\u5f71\u50cf\u5b66\u4e0a\u5145\u8840\u6027\u5fc3\u529b\u8870\u7aed\u7684\u8868\u73b0,\u6216\u5fc3\u5305\u75be\u75c5/\u65e0\u9700\u7279\u6b8a\u6cbb\u7597",
            "\u5145\u8840\u6027\u5fc3\u529b\u8870\u7aed,\u5fc3\u7ede\u75db,\u5fc3\u5305\u75be\u75c5,\u53ef\u80fd\u9700\u6297\u766b\u75eb\u7684\u836f\u7269",
            "\u5145\u8840\u6027\u5fc3\u529b\u8870\u7aed,\u5fc3\u7ede\u75db,\u5fc3\u5305\u75be\u75c5,\u5fc3\u5f8b\u5931\u5e38,\u5bf9\u975e\u624b\u672f\u6cbb\u7597\u65e0\u6548" };

    private String[] abdomenDiarrheaDesc = { "\u65e0\u53d8\u5316",
            "\u5927\u4fbf\u6b21\u6570\u589e\u591a\u6216\u5927\u4fbf\u4e60\u60ef\u6539\u53d8,\u65e0\u9700\u7528\u836f/\u76f4\u80a0\u4e0d\u9002,\u65e0\u9700\u6b62\u75db\u6cbb\u7597",
            "\u8179\u6cfb,\u9700\u8981\u6297\u526f\u4ea4\u611f\u795e\u7ecf\u836f(\u5982\u6b62\u5410\u5b81)/\u7c98\u6db2\u5206\u6ccc\u589e\u591a",
            "\u8179\u6cfb,\u9700\u80a0\u80c3\u5916\u652f\u6301/\u91cd\u5ea6\u7c98\u6db2\u6216\u8840\u6027\u5206\u6ccc\u7269\u589e\u591a",
            "\u6025\u6027\u6216\u4e9a\u6025\u6027\u80a0\u6897\u963b,\u7618\u6216\u7a7f\u5b54/\u80c3\u80a0\u9053\u51fa\u8840\u9700\u8f93\u8840" };

    private String[] abdomenBowelDesc = { "\u65e0\u53d8\u5316",
            "\u5927\u4fbf\u6b21\u6570\u589e\u591a\u6216\u5927\u4fbf\u4e60\u60ef\u6539\u53d8,\u65e0\u9700\u7528\u836f/\u76f4\u80a0\u4e0d\u9002,\u65e0\u9700\u6b62\u75db\u6cbb\u7597",
            "\u65e0\u9700\u536b\u751f\u57ab/\u76f4\u80a0\u6216\u8179\u90e8\u75bc\u75db,\u9700\u6b62\u75db\u836f",
            "\u9700\u536b\u751f\u57ab/\u8179\u90e8\u81a8\u80c0\u5e73\u7247\u793a\u80a0\u7ba1\u6269\u5f20",
            "\u8179\u75db\u6216\u91cc\u6025\u540e\u91cd,\u9700\u7f6e\u7ba1\u51cf\u538b,\u6216\u80a0\u626d\u8f6c" };

    private String[] bladderDesc = {
            "\u65e0\u53d8\u5316",
            "\u8f7b\u5ea6\u4e0a\u76ae\u840e\u7f29;\u8f7b\u5ea6\u6bdb\u7ec6\u8840\u7ba1\u6269\u5f20(\u955c\u4e0b\u8840\u5c3f)",
            "\u4e2d\u5ea6\u5c3f\u9891/\u5e7f\u6cdb\u6bdb\u7ec6\u8840\u7ba1\u6269\u5f20,\u95f4\u65ad\u6027\u8089\u773c\u8840\u5c3f",
            "\u91cd\u5ea6\u5c3f\u9891\u548c\u6392\u5c3f\u56f0\u96be,\u91cd\u5ea6\u6bdb\u7ec6\u8840\u7ba1\u6269\u5f20(\u5e38\u4f34\u7600\u6591),\u9891\u7e41\u8840\u5c3f\u8180\u80f1\u5bb9\u91cf\u51cf\u5c11(<150ml)",
            "\u574f\u6b7b/\u8180\u80f1\u631b\u7f29(\u5bb9\u91cf<100ml),\u91cd\u5ea6\u51fa\u8840\u6027\u8180\u80f1\u708e" };

    private String[] liverDesc = { "\u65e0\u53d8\u5316",
            "\u8f7b\u5ea6\u65e0\u529b/\u6076\u5fc3,\u6d88\u5316\u4e0d\u826f/\u8f7b\u5ea6\u809d\u529f\u80fd\u4e0d\u6b63\u5e38",
            "\u4e2d\u5ea6\u75c7\u72b6/\u809d\u529f\u80fd\u68c0\u6d4b\u6709\u4e9b\u4e0d\u6b63\u5e38/\u8840\u6e05\u767d\u86cb\u767d\u6b63\u5e38",
            "\u809d\u529f\u80fd\u4e0d\u5168/\u809d\u529f\u80fd\u68c0\u6d4b\u4e0d\u6b63\u5e38/\u4f4e\u767d\u86cb\u767d,\u6c34\u80bf\u6216\u8179\u6cfb",
            "\u574f\u6b7b/\u809d\u660f\u8ff7\u6216\u6027\u8111\u75c5" };

    private String[] kidneyDesc = {
            "\u65e0\u53d8\u5316",
            "\u4e00\u8fc7\u6027\u767d\u86cb\u767d\u5c3f/\u65e0\u9ad8\u8840\u538b/\u8f7b\u5ea6\u80be\u529f\u80fd\u635f\u5bb3,\u5c3f\u7d2025~35mg%,\u808c\u91501.5~2.0mg%,\u808c\u9150\u6e05\u9664\u7387>75%",
            "\u6301\u7eed\u4e2d\u5ea6\u86cb\u767d\u5c3f(++);\u4e2d\u5ea6\u9ad8\u8840\u538b;\u65e0\u76f8\u5173\u8d2b\u8840;\u4e2d\u5ea6\u80be \u529f\u80fd\u635f\u5bb3,\u5c3f\u7d20>36~60mg%,\u808c\u9150\u6e05\u9664\u738750%~74%",
            "\u91cd\u5ea6\u86cb\u767d\u5c3f/\u91cd\u5ea6\u9ad8\u8840\u538b/\u6301\u7eed\u8d2b\u8840(<10g%)\u91cd\u5ea6\u80be\u529f\u80fd\u635f\u5bb3,\u5c3f\u7d20>60mg%,\u808c\u9150>4.0mg%,\u808c\u9150\u6e05\u9664\u7387<50%",
            "\u6076\u6027\u9ad8\u8840\u538b/\u5c3f\u6bd2\u75c7\u660f\u8ff7,\u5c3f\u7d20>100ml" };

    private String[] intestineDesc = {
            "\u65e0\u53d8\u5316",
            "\u8f7b\u5ea6\u8179\u6cfb,\u8f7b\u5ea6\u75c9 \u631b,\u8f7b\u5ea6\u76f4\u80a0\u5206\u6ccc\u7269\u589e\u591a\u6216\u51fa\u8840",
            "\u4e2d\u5ea6\u8179\u6cfb\u548c\u80a0\u7ede\u75db,\u5927\u4fbf>5\u6b21/\u65e5,\u591a\u91cf\u76f4\u80a0\u7c98\u6db2\u6216\u95f4\u65ad\u51fa\u8840",
            "\u6897\u963b\u6216\u51fa\u8840,\u9700\u624b\u672f",
            "\u574f\u6b7b/\u7a7f\u5b54/\u7618" };

    /**
     * Holds the same five escaped entries as intestineDesc. It fills the fourth abdomen slot so
     * that abdomenOrgans' five names pair with five tables.
     */
    private String[] intestineDesc2 = {
            "\u65e0\u53d8\u5316",
            "\u8f7b\u5ea6\u8179\u6cfb,\u8f7b\u5ea6\u75c9 \u631b,\u8f7b\u5ea6\u76f4\u80a0\u5206\u6ccc\u7269\u589e\u591a\u6216\u51fa\u8840",
            "\u4e2d\u5ea6\u8179\u6cfb\u548c\u80a0\u7ede\u75db,\u5927\u4fbf>5\u6b21/\u65e5,\u591a\u91cf\u76f4\u80a0\u7c98\u6db2\u6216\u95f4\u65ad\u51fa\u8840",
            "\u6897\u963b\u6216\u51fa\u8840,\u9700\u624b\u672f",
            "\u574f\u6b7b/\u7a7f\u5b54/\u7618" };

    private String[] spinalDesc = { "\u65e0\u53d8\u5316", "\u8f7b\u5ea6L'Hermite's\u7efc\u5408\u5f81",
            "\u91cd\u5ea6L'Hermite's\u7efc\u5408\u5f81",
            "\u5728\u6216\u4f4e\u4e8e\u6cbb\u7597\u810a\u9ad3\u6c34\u5e73\u6709\u5ba2\u89c2\u7684\u795e\u7ecf\u4f53\u5f81",
            "\u540c\u4fa7,\u5bf9\u4fa7\u8c61\u9650\u6027\u762b\u75ea" };

    private String[] boneDesc = { "\u65e0\u75c7\u72b6",
            "\u65e0\u75c7\u72b6,\u65e0\u751f\u957f\u505c\u6ede/\u9aa8\u5bc6\u5ea6\u964d\u4f4e",
            "\u4e2d\u5ea6\u75bc\u75db\u6216\u89e6\u75db;\u751f\u957f\u505c\u6ede;\u4e0d\u89c4\u5219\u9aa8\u786c\u5316",
            "\u91cd\u5ea6\u75bc\u75db\u6216\u89e6\u75db/\u9aa8\u751f\u957f\u5b8c\u5168\u505c\u6ede/\u81f4\u5bc6\u9aa8\u786c\u5316",
            "\u574f\u6b7b\u81ea\u53d1\u6027\u9aa8\u6298" };

    private String[] jointDesc = { "\u65e0\u75c7\u72b6",
            "\u8f7b\u5ea6\u5173\u8282\u5f3a\u76f4,\u8f7b\u5ea6\u8fd0\u52a8\u53d7\u9650",
            "\u4e2d\u5ea6\u5173\u8282\u5f3a\u76f4,\u95f4\u65ad\u6027\u6216\u4e2d\u5ea6\u5173\u8282\u75bc\u75db,\u4e2d\u5ea6\u8fd0\u52a8\u53d7\u9650",
            "\u91cd\u5ea6\u5173\u8282\u5f3a\u76f4,\u75bc\u75db\u4f34\u4e25\u91cd\u8fd0\u52a8\u53d7\u9650",
            "\u574f\u6b7b/\u5b8c\u5168\u56fa\u5b9a" };

    private String[] skinDesc = {
            "\u65e0\u53d8\u5316",
            "\u6ee4\u6ce1\u6837\u6697\u7ea2\u8272\u6591/\u8131\u53d1/\u5e72\u6027\u8131\u76ae/\u51fa\u6c57\u51cf\u5c11",
            "\u89e6\u75db\u6027\u6216\u9c9c\u8272\u7ea2 \u6591,\u7247\u88c5\u6e7f\u6027\u8131\u76ae/\u4e2d\u5ea6\u6c34\u80bf",
            "\u76ae\u80a4\u76b1\u6298\u4ee5\u5916\u90e8\u4f4d\u7684\u878d\u5408\u7684\u6e7f\u6027\u8131\u76ae,\u51f9\u9677\u6027\u6c34\u80bf",
            "\u6e83\u75a1,\u51fa\u8840,\u574f\u6b7b" };

    private String[] subcutaneousDesc = { "\u65e0\u53d8\u5316",
            "\u8f7b\u5fae\u7684\u786c\u5316(\u7ea4\u7ef4\u5316)\u548c\u76ae\u4e0b\u8102\u80aa\u51cf\u5c11",
            "\u4e2d\u5ea6\u7ea4\u7ef4\u5316,\u4f46\u65e0\u75c7\u72b6/\u8f7b\u5ea6\u91ce\u631b\u7f29<10%\u7ebf\u6027\u51cf\u5c11",
            "\u91cd\u5ea6\u786c\u5316\u548c\u76ae\u4e0b\u8102\u80aa\u51cf\u5c11/\u91ce\u631b\u7f29>10%\u7ebf\u6027\u5355\u4f4d",
            "\u574f\u6b7b" };

    private String[] mucosaDesc = { "\u65e0\u53d8\u5316",
            "\u5145\u8840/\u53ef\u6709\u8f7b\u5ea6\u75bc\u75db,\u65e0\u9700\u6b62\u75db\u836f",
            "\u7247\u88c5\u7c98\u819c\u708e,\u6216\u6709\u708e\u6027\u8840\u6e05\u8840\u6db2\u5206\u6ccc\u7269,\u6216\u6709\u4e2d\u5ea6\u75bc\u75db,\u9700\u6b62\u75db\u836f",
            "\u878d\u5408\u7684\u7ea4\u7ef4\u6027\u7c98\u819c\u708e/\u53ef\u4f34\u91cd\u5ea6\u75bc\u75db,\u9700\u9ebb\u9189\u836f ",
            "\u6e83\u75a1,\u51fa\u8840,\u574f\u6b7b" };

    private String[] genitalDesc = {
            "\u65e0\u53d8\u5316",
            "\u6392\u5c3f\u9891\u7387\u6216\u591c\u5c3f\u4e3a\u7597\u524d\u76842\u500d/\u6392\u5c3f\u56f0\u96be/\u5c3f\u6025,\u65e0\u9700\u7528\u836f",
            "\u6392\u5c3f\u9891\u7387\u6216\u591c\u5c3f\u4e3a\u7597\u524d\u76842\u500d/\u6392\u5c3f\u56f0\u96be/\u5c3f\u6025,\u65e0\u9700\u7528\u836f\u6392\u5c3f\u56f0\u96be\u6216\u591c\u5c3f\u5c11\u4e8e\u6bcf\u5c0f\u65f61\u6b21,\u6392\u5c3f\u56f0\u96be/\u5c3f\u6025/\u8180\u80f1\u75c9\u631b,\u9700\u5c40\u90e8\u7528\u9ebb\u9189\u5242(\u5982\u975e\u90a3\u5421\u5576)",
            "\u5c3f\u9891\u4f34\u5c3f\u6025\u548c\u591c\u5c3f, \u6bcf\u5c0f\u65f61\u6b21\u6216\u66f4\u9891/\u6392\u5c3f\u56f0\u96be,\u76c6\u8154\u75db\u6216 \u8180\u80f1\u75c9\u631b,\u9700\u5b9a\u65f6/\u9891\u7e41\u5730\u4e88\u9ebb\u9189\u5242/\u8089 \u773c\u8840\u5c3f\u4f34\u6216\u4e0d\u4f34\u8840\u5757",
            "\u8840\u5c3f\u9700\u8f93\u8840/\u6025\u6027\u8180\u80f1\u6897\u963b,\u975e\u7ee7\u53d1\u4e8e\u8840\u5757/\u6e83\u75a1\u6216\u574f\u6b7b" };

    /**
	 * 对日期格式化，使得其在月份、天数为一位数时，补零
	 * 
	 * @param month
	 * @param day
	 * @return MM-dd的格式
	 */
	private String formatMonthDay(int month, int day) {
		// Pads single digits with a leading zero. Month 3 and day 7 give "03-07", and month 12 and
		// day 25 give "12-25". Callers pass the DatePicker month plus one because DatePicker
		// months start at zero.
		if (month >= 10)
			monthText = new StringBuilder(String.valueOf(month))
					.toString();
		else
			monthText = "0" + month;

		if (day >= 10)
			dayText = new StringBuilder(String.valueOf(day)).toString();
		else
			dayText = "0" + day;

		return new StringBuilder(String.valueOf(monthText)).append("-")
				.append(dayText).toString();
	}

	/**
	 * 逗号链接字符串
	 * 
	 * @param primaryText
	 *            被链接字符串
	 * @param secondaryText
	 *            新字符串
	 * @return 链接后的字符串
	 */
	private String appendComma(String primaryText, String secondaryText) {
		// An empty left side returns the new text alone, so no leading comma appears. Appending
		// "a" to "" gives "a", and then appending "b" gives "a,b".
		if (!StringUtils.isEmpty(primaryText))
			return new StringBuilder(String.valueOf(primaryText))
					.append(",").append(secondaryText).toString();
		else
			return secondaryText;
	}

	/**
	 * 递归查找布局中的NumberPicker
	 * 
	 * @param parentView
	 * @return
	 */
	private List<NumberPicker> findNumberPickers(ViewGroup parentView) {
		// A null parent yields an empty list. Direct NumberPicker children are collected in order.
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		if (parentView != null) {
			int j = 0;

			View view;
			for (;;) {
				int i = parentView.getChildCount();
				if (j >= i)
					break;
				view = parentView.getChildAt(j);
				if ((view instanceof NumberPicker))
					npList.add((NumberPicker) view);
				else if ((view instanceof LinearLayout)) {
					List<NumberPicker> result = findNumberPickers((ViewGroup) view);
					if (result.size() > 0)
						return (List<NumberPicker>) result;
				}
				j++;
			}
		}

		return npList;
	}

	/**
	 * @param sourceType
	 *            1003拍照，1004从相册选择
	 */
	private void openPhotoSource(int sourceType) {
		// 1003 starts the camera with request code 1005, which onActivityResult handles. 1004
		// opens AlbumActivity without expecting a result. Any other code does nothing.
		switch (sourceType) {
		case 1003:

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, 1005);

			break;
		case 1004:

			ActivityHelper.gotoNextActivity(this, AlbumActivity.class, null);
			break;
		}
	}

	/**
	 * 添加器官记录，通过判空来决定是否是第一次
	 * 
	 * @param recordType
	 *            记录项
	 * @param tag
	 *            标志项
	 */
	private void appendOperationRecord(int recordType, String tag) {
		// Types 1 to 4 select the organ column. Other types are ignored, so any fifth or later
		// value in an organ row string is dropped.
		if (recordType == 1)
			organPart = appendComma(organPart, tag);
		else if (recordType == 2)
			organLevel = appendComma(organLevel, tag);
		else if (recordType == 3)
			organValue = appendComma(organValue, tag);
		else if (recordType == 4)
			organTrueValue = appendComma(organTrueValue, tag);
	}

	/**
	 * 显示日期区间
	 * 
	 * @param startDate
	 *            开始时间
	 * @param endDate
	 *            结束时间
	 */
	private void showDateSpans(long startDate, long endDate) {
		// A value of zero or less skips that side. onClick relies on this to redraw only the start
		// or only the end by passing 0 for the other.
		if (!StringUtils.isEmpty(new StringBuilder(String.valueOf(startDate))
				.toString()) && startDate > 0) {
			String startDateString = DateUtils.formatDate("yyyy年MM月dd日",
					new StringBuilder(String.valueOf(startDate)).toString());

			SpannableString spannableText = new SpannableString(
					startDateString);
			// The spans cover indexes 0-4, 5-7 and 8-10 of the "yyyy年MM月dd日" text, which are the
			// year, month and day digits. The characters at 4, 7 and 10 keep the default colour.
			spannableText.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.dose_year)), 0, 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableText.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.dose_year)), 5, 7,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableText.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.dose_year)), 8, 10,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			startYearText.setText(spannableText);
			startDateText.setText(DateUtils.formatDay(startDate));
		}

		if (!StringUtils.isEmpty(new StringBuilder(String.valueOf(endDate)).toString())
				&& endDate > 0) {
			String endDateString = DateUtils.formatDate("yyyy年MM月dd日",
					new StringBuilder(String.valueOf(endDate)).toString());

			SpannableString spannableText = new SpannableString(
					endDateString);

			spannableText.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.dose_year)), 0, 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableText.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.dose_year)), 5, 7,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableText.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.dose_year)), 8, 10,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			endYearText.setText(spannableText);
			endDateText.setText(DateUtils.formatDay(endDate));
		}
	}
	
	/***
	 * 在页面底部显示选择图片来源的弹窗
	 * @param anchorView popup依赖的view
	 */
	private void showPopupAbove(View anchorView) {
		// Builds a fresh bottom-anchored popup for the photo source buttons. It is shown against
		// rootView, and the window behind it is dimmed to alpha 0.5.
		popupWindow = new PopupWindow(this);
		popupWindow.setContentView(photoPopupView);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new PhotoPopupTouchListener(this));
		popupWindow.setOnDismissListener(new PhotoPopupDismissListener(this));
		popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		
		setBackgroundAlpha(0.5F);
	}

	/**
	 * 基本设置日期选择器
	 * 
	 * @param datePicker
	 *            日期选择器
	 */
	private void setupDatePicker(DatePicker datePicker) {
		// Limits the picker to the range from the start of 1900 up to the current moment, and
		// recolours its dividers.
		PickerUtil.setDividerColor(context, datePicker,
				context.getResources().getColor(
						R.color.dose_year));

		datePicker.setMaxDate(System.currentTimeMillis());
		datePicker.setMinDate(DateUtils.parseDate("19000101000000",
				"yyyyMMddHHmmss"));
	}

	/**
	 * Narrows each picker found inside the DatePicker. The first three get widths 130, 110 and 90
	 * (130 - 20*i), and a fourth would get 70.
	 */
	private void setupPickerWidths(FrameLayout datePickerLayout) {
		List<NumberPicker> numberPickerList = findNumberPickers((ViewGroup) datePickerLayout);
		int i = 0;

		while (i < numberPickerList.size()) {
			setPickerWidth((NumberPicker) numberPickerList.get(i),
					(130 - 20 * i));
			i++;
		}
	}

	/**
	 * 设置日期选择器的区域宽度
	 * 
	 * @param picker
	 * @param widthDpi
	 */
	private void setPickerWidth(NumberPicker picker, int widthDpi) {
		// LinearLayout.LayoutParams takes pixels, so widthDpi is applied as a pixel width. The -2
		// height is WRAP_CONTENT, and the margins add 10 pixels on each side.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				widthDpi, -2);
		params.setMargins(10, 0, 10, 0);
		picker.setLayoutParams(params);
	}

	/**
	 * 设置文本框上的图标
	 * 
	 * @param textView
	 *            文本框
	 * @param iconIndex
	 *            图标索引
	 */
	private void setArrowDrawable(TextView textView, int iconIndex) {
		// setCompoundDrawables draws a drawable only within its own bounds, which
		// loadArrowDrawables sets beforehand. Index 2 marks an open panel and 3 a closed one. Any
		// other index leaves the view unchanged.
		if (iconIndex == 1)
			textView.setCompoundDrawables(null, null, this.firstArrowDrawable,
					null);
		else if (iconIndex == 2)
			textView.setCompoundDrawables(null, null,
					this.secondArrowDrawable, null);
		else if (iconIndex == 3)
			textView.setCompoundDrawables(null, null, thirdArrowDrawable, null);
	}

	/**
	 * 设置标题的高亮
	 * 
	 * @param textView
	 *            目标文本框
	 * @param changeTextColor
	 */
	private void highlightText(TextView textView, boolean changeTextColor) {
		// The optional colour change happens at once, while the runnable is posted to run later on
		// the handler.
		if (changeTextColor)
			textView.setTextColor(getResources().getColor(
					R.color.remind_wubaiss));
		handler.post(new HighlightRunnable(this, textView));
	}

	/**
	 * 设置选择项是否展开
	 * 
	 * @param showingExpandView
	 *            目标view
	 * @param arrowTextView
	 *            显示箭头的文本框
	 */
	private void toggleExpandView(ExpandView showingExpandView,
			TextView arrowTextView) {

		// A sibling panel that is open gets collapsed, but the arrow reset inside this loop is
		// applied to arrowTextView itself. Example: with gender open and age tapped, gender
		// collapses and ageText gets arrow 3.
		for (int i = 0; i < expandViews.size(); i++)
			if (!this.expandViews.get(i).equals(showingExpandView)) {
				ExpandView hideExpandView = (ExpandView) expandViews.get(i);

				if (hideExpandView.isExpanded()) {
					hideExpandView.collapse();
					setArrowDrawable(arrowTextView, 3);
				}
			}

		// Every other registered text view gets the closed arrow. In the example, genderText goes
		// back to arrow 3 here.
		for (int n = 0; n < expandTextViews.size(); n++)
			if (expandTextViews.get(n) != arrowTextView)
				setArrowDrawable((TextView) expandTextViews.get(n), 3);

		// The requested panel toggles last, so its arrow wins over the resets above. In the
		// example, age expands and ageText ends with arrow 2.
		if (showingExpandView.isExpanded()) {
			showingExpandView.collapse();
			setArrowDrawable(arrowTextView, 3);
		} else {
			showingExpandView.expand();
			setArrowDrawable(arrowTextView, 2);
		}
	}

	private void submitWithPhotos(Map<String, File> mediaMap) {
		// The dialog is kept in a field, where the SubmitCallback built with this activity can
		// reach it while the upload runs.
		progressDialog = DialogUtils.createProgressDialog(this, "保存中...");
		progressDialog.show();

		TeamApi.submitSummary(context, submitParams, mediaMap,
				new SubmitCallback(this));
	}

	/**
	 * Returns x and y for a START|TOP popup. x is always 0, and y places the popup 25 pixels above
	 * or below the anchor, depending on which half of the screen the anchor's centre is in.
	 */
	private static int[] computePopupPosition(View anchorView,
			View referenceView, View popupContent) {
		int[] returnValue = new int[2];
		int[] anchorScreenCoords = new int[2];
		anchorView.getLocationOnScreen(anchorScreenCoords);
		int anchorHeight = anchorView.getHeight();
		int screenHeight = DimenUtil.getScreenHeight(anchorView
				.getContext());
		referenceView.measure(0, 0);
		// Example: screen height 1920, anchor top 1500 and height 100 give 1920-1500-50 = 370,
		// which is below 960. The popup then goes above, at 1500 minus its measured height minus
		// 25. An anchor at top 300 gives 1570 and goes below, at 300+100+25 = 425.
		if (screenHeight - anchorScreenCoords[1] - anchorHeight / 2 < screenHeight / 2) {
			returnValue[0] = 0;
			returnValue[1] = ((int) (anchorScreenCoords[1] - popupContent
					.getMeasuredHeight()) - 25);
		} else {
			returnValue[0] = 0;
			returnValue[1] = (anchorScreenCoords[1] + anchorHeight + 25);
		}
		return returnValue;
	}

	private void loadGenderOptions(int index) {

		// Only code 1001 does anything. The list is cleared first, so repeated taps keep exactly
		// two entries.
		if (index == 1001) {
			genderOptions.clear();
			genderOptions.add("男");
			genderOptions.add("女");
		}

	}

	/**
	 * 添加剂量记录
	 * 
	 * @param recordType
	 * @param recordString
	 */
	private void appendDiagnosisRecord(int recordType, String recordString) {
		// Six positions map to the six dose columns. Position 4 is doseTimeLong and position 5 is
		// doseTimeShort. Positions above 6 are ignored.
		if (recordType == 1)
			dosePart = appendComma(dosePart, recordString);
		else if (recordType == 2)
			doseAll = appendComma(doseAll, recordString);
		else if (recordType == 3)
			doseValue = appendComma(doseValue, recordString);
		else if (recordType == 4)
			doseTimeLong = appendComma(doseTimeLong, recordString);
		else if (recordType == 5)
			doseTimeShort = appendComma(doseTimeShort, recordString);
		else if (recordType == 6)
			dosePartValue = appendComma(dosePartValue, recordString);
	}

	/**
	 * 显示日期选择框
	 */
	private void showPopupBelow(View anchorView) {
		// Builds a fresh popup around the shared date picker view each time. Unlike the photo
		// popup, it gets an empty ColorDrawable background and is placed by screen coordinates
		// from computePopupPosition rather than bottom gravity.
		popupWindow = new PopupWindow(this);
		popupWindow.setContentView(datePickerView);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new DatePopupTouchListener(this));
		popupWindow.setOnDismissListener(new DatePopupDismissListener(this));
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		int[] popupXY = computePopupPosition(anchorView, rootView,
				datePickerView);
		popupWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP,
				popupXY[0], popupXY[1]);

		setBackgroundAlpha(0.5F);
	}

	private void addExpandTextView(TextView expandTextView) {
		// Keeps each arrow text view only once, even though its layout may be tapped many times.
		if (!expandTextViews.contains(expandTextView))
			expandTextViews.add(expandTextView);
	}

	private void setBirthday(String birthdayToSet) {
		// Only a 10-character value other than the text "null" is used, such as a yyyy-MM-dd
		// string. Anything else shows the choose-birthday prompt and leaves birthday unchanged.
		if ((!StringUtils.isEmpty(birthdayToSet))
				&& (birthdayToSet.length() == 10)
				&& (!"null".equals(birthdayToSet))) {
			// DateUtils.getToday must return a dash-separated year, month and day, because indexes
			// 0 to 2 of the split are read directly.
			String todayString = DateUtils.getToday();
			String[] datePieces = todayString.split("-");
			String[] birthdayPieces = birthdayToSet.split("-");
			try {
				int birthdayYear = Integer.parseInt(birthdayPieces[0]);
				int nowYear = Integer.parseInt(datePieces[0]);
				int birthdayMonth = Integer.parseInt(birthdayPieces[1]);
				int nowMonth = Integer.parseInt(datePieces[1]);
				int birthdayDay = Integer.parseInt(birthdayPieces[2]);
				int nowDay = Integer.parseInt(datePieces[2]);

				// Age starts at the year difference minus one and gains one once the birthday has
				// been reached. Birth in year Y on the 15th of month 6: today in year Y+30, month
				// 6, day 14 gives 29, and day 15 gives 30.
				int calculatedAge = nowYear - birthdayYear - 1;

				if (nowMonth - birthdayMonth > 0)
					++calculatedAge;
				else if (nowMonth - birthdayMonth == 0
						&& nowDay - birthdayDay >= 0) {
					++calculatedAge;
				}

				ageText.setText(new StringBuilder(String.valueOf(calculatedAge))
						.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}

			this.birthday = birthdayToSet;
		} else {
			ageText.setText("请选择生日");
		}
	}

	private void setGender(String genderToSet) {
		try {
			// A numeric value is classed by parity. Odd digits such as "1" or "3" map to sex "1",
			// and even digits including "0" map to sex "2". initData passes the ID digit at index
			// 16 here.
			int gender = Integer.parseInt(genderToSet);
			if (gender % 2 == 0) {
				genderText.setText("女");
				sex = "2";
			} else {
				genderText.setText("男");
				sex = "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
			if ("女".equals(genderToSet)) {
				genderText.setText(genderToSet);
				sex = "2";
			} else if ("男".equals(genderToSet)) {
				genderText.setText(genderToSet);
				sex = "1";
			}
		}
	}

	private void refreshDiagnosisSelection() {
		// Checks the first option of the part chooser, which matches the "头颈部" dose row that
		// initViews seeds. The flow must already have at least one child.
		TextView firstTextView = (TextView) diagnosisFlowLayout
				.getChildAt(0);
		firstTextView.setSelected(true);
		this.diagnosisFlowLayout.setItemChecked(firstTextView, true);
	}

	private void clearPhotoList() {
		// PhotoStore is static and shared between screens. Clearing it here makes this form start
		// with no images. When the list is already empty, selectedCount is left as it is.
		if (PhotoStore.images.size() > 0) {
			PhotoStore.selectedCount = 0;
			PhotoStore.images.clear();
		}
	}

	
	private void loadArrowDrawables() {
		// Loads the three arrow images and gives each a bounds rectangle of its own minimum size.
		// setArrowDrawable depends on these bounds being set.
		this.firstArrowDrawable = getResources().getDrawable(
				R.drawable.symptom_record_arrow_wts);
		this.secondArrowDrawable = getResources().getDrawable(
				R.drawable.symptom_record_arrow_wxz);
		this.thirdArrowDrawable = getResources().getDrawable(
				R.drawable.symptom_record_arrow_wlcxs);

		this.firstArrowDrawable.setBounds(0, 0,
				this.firstArrowDrawable.getMinimumWidth(),
				this.firstArrowDrawable.getMinimumHeight());
		this.secondArrowDrawable.setBounds(0, 0,
				this.secondArrowDrawable.getMinimumWidth(),
				this.secondArrowDrawable.getMinimumHeight());
		this.thirdArrowDrawable.setBounds(0, 0,
				this.thirdArrowDrawable.getMinimumWidth(),
				this.thirdArrowDrawable.getMinimumHeight());
	}

	/**
	 * 验证表单，暂时只验证住院号与时间
	 * @return
	 */
	private boolean validateForm() {
		// Reports only the first failure: a missing hospital number is shown before a missing
		// radiation date. Both messages highlight their error label in the warning colour.
		boolean formOkToSubmit = true;

		if (StringUtils.isEmpty(inHosCardEdit.getText()
				.toString())) {
			showToast("请填写患者住院号");
			highlightText(this.patientHospitalNoErrorView, true);

			formOkToSubmit = false;
		} else if (StringUtils.isEmpty(startDate) || StringUtils.isEmpty(endDate)) {
			showToast("请填写照射时间");
			highlightText(this.radiationTimeErrorView, true);

			formOkToSubmit = false;
		}

		return formOkToSubmit;
	}

	/**
	 * 器官提交数据处理
	 */
	private void collectOrganRecords() {
		// Each organ row string is split on commas, and value j goes to column j+1. Two rows
		// "a1,b1,c1,d1" and "a2,b2,c2,d2" leave organPart as "a1,a2" and organLevel as "b1,b2", on
		// top of whatever the fields already held.
		for (int i = 0; i < this.organContainer.getChildCount(); i++) {
			String organRecordString = ((OrganItemView) this.organContainer
					.getChildAt(i)).getViewString();

			// Rows with an empty string add nothing, so the columns hold fewer entries than there
			// are rows.
			if (!StringUtils.isEmpty(organRecordString)) {
				String[] elements = organRecordString.split(",");
				for (int j = 0; j < elements.length; j++) {
					appendOperationRecord(j + 1, elements[j]);
				}
			}
		}
	}

	/**
	 * 剂量提交数据处理
	 */
	private void collectDoseRecords() {
		// Same positional split as for organs, but into six dose columns. A row "p,t,v,L,S,pv"
		// adds p to dosePart and L to doseTimeLong.
		for (int i = 0; i < this.doseContainer.getChildCount(); i++) {
			String diagnosisRecordString = ((DoseItemView) this.doseContainer
					.getChildAt(i)).getViewString();

			if (!StringUtils.isEmpty(diagnosisRecordString)) {
				String[] singleRecordString = diagnosisRecordString
						.split(",");

				for (int j = 0; j < singleRecordString.length; j++)
					appendDiagnosisRecord(j + 1, singleRecordString[j]);
			}

		}
	}

	/**
	 * 获取已保存的小结数据
	 */
	private void loadSummaryData() {
		// The progress dialog is kept in a field so that the LoadSummaryCallback built with this
		// activity can reach it. The request uses the logged-in doctor id, the patient telephone
		// and updateTime.
		progressDialog = DialogUtils.createProgressDialog(this, "获取数据中...");
		progressDialog.show();

		TeamApi.getSummary(context, UserSession.getUserId(context), telephone,
				updateTime, new LoadSummaryCallback(this));
	}

	/**
	 * Rows are flattened first, so the d_ and o_ keys written at the end carry the comma-joined
	 * columns.
	 */
	private void buildSubmitParams() {
		collectDoseRecords();
		collectOrganRecords();

		/* 基本信息 */
		submitParams
				.put("duser_id", UserSession.getUserId(context));
		submitParams.put("user_name", userName);
		submitParams.put("user_id", userId);
		submitParams.put("telphone", telephone);
		submitParams.put("psex", sex);
		submitParams.put("check_type", checkType);
		submitParams.put("pbir_time", birthday);

		/* 第二栏 */
		submitParams.put("in_hos_card", inHosCardEdit.getText()
				.toString());
		submitParams.put("r_id", rIdEdit.getText()
				.toString());

		submitParams.put("r_plan_name", planFlow
				.getSingleString());
		submitParams.put("r_technology_name", technologyFlow
				.getSingleString());
		submitParams.put("r_program_name", programFlow
				.getSingleString());

		submitParams.put("r_process", processFlow
				.getSingleString());
		submitParams.put("r_effect_primary", primaryEffectFlow
				.getSingleString());
		submitParams.put("r_effect_Lymph", lymphEffectFlow
				.getSingleString());
		submitParams.put("r_effect_transfer",
				transferEffectFlow.getSingleString());

		// The default remark is replaced only by non-empty input. Clearing the field later does
		// not bring the default back within the same activity.
		String userNoteString = remarkText.getText().toString();

		if (!StringUtils.isEmpty(userNoteString)) {
			remark = userNoteString;
		}

		// DateUtils.parseDate returns milliseconds, the same unit setupDatePicker passes to
		// setMinDate, so dividing by 1000 sends epoch seconds for start_time, end_time and r_time.
		submitParams.put("start_time", new StringBuilder(String
				.valueOf(DateUtils.parseDate(startDate, "yyyy-MM-dd")
						.longValue() / 1000)).toString());
		submitParams.put("end_time", new StringBuilder(String
				.valueOf(DateUtils.parseDate(endDate, "yyyy-MM-dd")
						.longValue() / 1000)).toString());

		submitParams.put("evaluation", evaluationFlow
				.getSingleString());
		submitParams.put("treatment_parts",
				treatmentPartsFlow.getSingleString());
		submitParams.put("parts_note", partsNoteEdit
				.getText().toString());
		submitParams.put("adverse_parts", adverseEffectView
				.getKeyName());
		submitParams.put("adverse", adverseEffectView
				.getLevelString());
		submitParams.put("therapy_time", therapyTimeEdit
				.getText().toString());

		submitParams.put("master_name", masterNameEdit.getText()
				.toString().trim());
		submitParams.put("s_doc", sDocEdit.getText()
				.toString().trim());

		/* 后续隐藏值 */
		submitParams.put("add_time", addTime);
		submitParams.put("bei_zhu", remark);
		submitParams.put("update_time", updateTime);
		submitParams.put("id_number", idNumber);

		submitParams.put("id", recordId);

		// 6个String
		submitParams.put("d_part", dosePart);
		submitParams.put("d_all", doseAll);
		submitParams.put("d_v", doseValue);
		submitParams.put("d_times", doseTimeShort);
		submitParams.put("d_timel", doseTimeLong);
		submitParams.put("d_partv", dosePartValue);

		submitParams.put("o_part", organPart);
		submitParams.put("o_l", organLevel);
		submitParams.put("o_v", organValue);
		submitParams.put("o_truev", organTrueValue);

		submitParams.put("r_time", new StringBuilder(String
				.valueOf(DateUtils.parseDate(recordDate, "yyyy-MM-dd")
						.longValue() / 1000)).toString());
	}

	/**
	 * 用获取到的小结数据填充表单
	 */
	final void fillFromPresenter() {

		// Copies the loaded summary into every field, rebuilds the dose and organ rows, chooses
		// the adverse tables, and fills the photo grid. It reads the presenter repeatedly, so the
		// presenter must hold a summary before this runs.
		inHosCardEdit.setText(presenter.getSummary().getInHosCard());

		rIdEdit.setText(presenter.getSummary().getRId());
		planFlow.setSelectText(presenter.getSummary().getPlanName());
		partsNoteEdit.setText(presenter.getSummary().getPartsNote());
		technologyFlow.setSelectText(presenter.getSummary().getTechnologyName());
		programFlow.setSelectText(presenter.getSummary().getProgramName());
		treatmentPartsFlow.setSelectText(presenter
				.getSummary().getTreatmentParts());

		startDate = presenter.getSummary().getStartTime();
		endDate = presenter.getSummary().getEndTime();

		// Both values must parse as longs here, or parseLong throws before any of the rows are
		// rebuilt.
		showDateSpans(Long.parseLong(startDate), Long.parseLong(endDate));

		List<String> partOptionsList = Arrays
				.asList(diagnosisPartOptions);
		
		ArrayList<DoseRecord> diagnosisList = presenter.getDoseRecords();

		// The seeded dose row is removed only when saved records exist. Otherwise it stays in
		// place.
		if (diagnosisList.size() > 0)
			doseContainer.removeAllViews();

		for (int i = 0; i < diagnosisList.size(); i++) {
			DoseItemView diagnosisItem = new DoseItemView(context);
			diagnosisItem.setAskText(diagnosisList.get(i));
			diagnosisItem.setCallback(this);
			doseContainer.addView(diagnosisItem);

			String diagnosisString = diagnosisList.get(i).getPart()
					.trim();

			// A saved part that is not built in and not empty becomes a new option in the part
			// flow.
			if (!partOptionsList.contains(diagnosisString)
					&& !StringUtils.isEmpty(diagnosisString)) {
				diagnosisFlowLayout.addOption(diagnosisString);
			} else {

				if (!StringUtils.isEmpty(diagnosisString)) {
					// For a built-in part, all children except the last two are scanned. The first
					// one whose trimmed text matches is checked.
					int optionCount = diagnosisFlowLayout.getChildCount() - 2;
					for (int j = 0; j < optionCount; j++) {
						TextView diagnosisPartTextView = (TextView) this.diagnosisFlowLayout
								.getChildAt(j);
						if (diagnosisString
								.equals(diagnosisPartTextView.getText()
										.toString().trim())) {
							diagnosisPartTextView.setSelected(true);
							this.diagnosisFlowLayout
									.setItemChecked(diagnosisPartTextView,
											true);
							break;
						}
					}
				}
			}
		}
		
		ArrayList<OrganRecord> operationList = presenter.getOrganRecords();

		// Organ rows are replaced only when saved records exist. Null entries are skipped, so the
		// container may hold fewer rows than the list.
		if (operationList.size() > 0) {
			organContainer.removeAllViews();

			for (int i = 0; i < operationList.size(); i++) {
				OrganItemView organRecordItem = new OrganItemView(context);

				if (operationList.get(i) != null) {
					organRecordItem.setOrganText(operationList
							.get(i));
					organRecordItem.setCallback(this);
					organContainer.addView(organRecordItem);
				}
			}
		}
		
		processFlow.setSelectText(presenter.getSummary().getProcess());
		primaryEffectFlow.setSelectText(presenter
				.getSummary().getEffectPrimary());
		lymphEffectFlow.setSelectText(presenter.getSummary().getEffectLymph());
		transferEffectFlow.setSelectText(presenter
				.getSummary().getEffectTransfer());
		evaluationFlow.setSelectText(presenter.getSummary().getEvaluation());

		therapyTimeEdit.setText(presenter.getSummary().getTherapyTime());

		// Splitting on commas never yields an empty array: an empty string gives a one-element
		// list. So a summary without adverse parts falls into the size-1 branch and gets the
		// genital table.
		List<String> keyNameList = Arrays
				.asList(presenter.getSummary().getAdverseParts().split(","));
		List<String> levelList = Arrays
				.asList(presenter.getSummary().getAdverse().split(","));

		adverseEffectView.setKeyNames(keyNameList);

		adverseEffectView.setLevels(levelList);

		adverseEffectView.updateViews();

		// The number of key names identifies the body part: 1 is genital, 3 is chest or pelvis, 5
		// is abdomen or limbs, and 7 is head and neck. Any other count leaves descList as it was
		// and does not call setDescText.
		if (keyNameList.size() == 1) {
			descList = new ArrayList<List<String>>();
			descList.add(Arrays.asList(genitalDesc));
			adverseEffectView.setDescText(descList);
		} else if (keyNameList.size() == 3) {

			if (keyNameList.containsAll(Arrays
					.asList(chestOrgans))) {
				descList = new ArrayList<List<String>>();
				descList.add(Arrays.asList(nauseaDesc));
				descList.add(Arrays.asList(breathingDesc));
				descList.add(Arrays.asList(heartDesc));
				adverseEffectView.setDescText(descList);
			} else {
				descList = new ArrayList<List<String>>();
				descList.add(Arrays
						.asList(abdomenDiarrheaDesc));
				descList.add(Arrays.asList(abdomenBowelDesc));
				descList.add(Arrays.asList(bladderDesc));
				adverseEffectView.setDescText(descList);
			}
		} else if (keyNameList.size() == 5) {

			if (keyNameList.containsAll(Arrays
					.asList(abdomenOrgans))) {
				descList = new ArrayList<List<String>>();
				descList.add(Arrays.asList(liverDesc));
				descList.add(Arrays.asList(kidneyDesc));
				descList.add(Arrays.asList(intestineDesc));
				descList.add(Arrays.asList(intestineDesc2));
				descList.add(Arrays.asList(spinalDesc));
				adverseEffectView.setDescText(descList);
			} else {
				descList = new ArrayList<List<String>>();
				descList.add(Arrays.asList(boneDesc));
				descList.add(Arrays.asList(jointDesc));
				descList.add(Arrays.asList(skinDesc));
				descList.add(Arrays.asList(subcutaneousDesc));
				descList.add(Arrays.asList(mucosaDesc));
				adverseEffectView.setDescText(descList);
			}
		} else if (keyNameList.size() == 7) {
			descList = new ArrayList<List<String>>();
			descList.add(Arrays
					.asList(headNeckSwallowDesc));
			descList.add(Arrays.asList(headNeckMouthDesc));
			descList.add(Arrays.asList(headNeckHeadacheDesc));
			descList.add(Arrays.asList(eyeDesc));
			descList.add(Arrays.asList(hearingDesc));
			descList.add(Arrays.asList(earDesc));
			descList.add(Arrays.asList(neuroDesc));
			adverseEffectView.setDescText(descList);
		}
		masterNameEdit.setText(presenter.getSummary().getMasterName());
		sDocEdit.setText(presenter.getSummary().getSDoc());
		if(!StringUtils.isEmpty(presenter.getSummary().getRecordTime())){
			recordDateText.setText(DateUtils.formatDate("yyyy-MM-dd",presenter.getSummary().getRecordTime()));
		}

		remarkText.setText(presenter.getSummary().getRemark());

		// A photo string must be longer than 6 characters to count. It is split on a literal "|",
		// and the pieces replace the adapter's url list.
		if (!StringUtils.isEmpty(presenter.getSummary().getPhotos())
				&& presenter.getSummary().getPhotos().length() > 6) {
			photoContainer.setVisibility(View.VISIBLE);

			photoAdapter.urls.clear();
			photoAdapter.urls.addAll(Arrays
					.asList(presenter.getSummary().getPhotos()
							.split("\\|")));
		}

		highlightText(nameText, false);
	}
	
	/**
	 * 添加器官记录
	 */
	private void addOrganRecord() {
		// No new row is added while any existing row still has an empty name. The warning toast
		// fires once for each such row.
		boolean shouldAddOrganRecord = true;
		for (int i = 0; i < organContainer.getChildCount(); i++) {
			if (StringUtils.isEmpty(((OrganItemView) organContainer.getChildAt(i)).getName())) {
				showToast("还有器官没填写哦！");
				shouldAddOrganRecord = false;
			}
		}

		if (shouldAddOrganRecord) {
			OrganItemView organRecordItem = new OrganItemView(context);
			organRecordItem.setCallback(this);
			organContainer.addView(organRecordItem);
			showToast("请不要添加相同的器官项哦！");
		}
	}
	

	
	@Override
	public void initViews() {
		// Registers this activity with ActivityCollector and finds every view used later. Both
		// popup layouts are inflated once here and reused for every popup.
		ActivityCollector.add(context);

        scrollView = (ScrollView) findView(R.id.scrollView);

		remarkText = (EditText) findView(R.id.remarkEdt);

        partsNoteEdit = (EditText) findView(R.id.partsNoteEdit);
        partsNoteDivider = findView(R.id.partsDivider);

		patientHospitalNoErrorView = (TextView) findView(R.id.inHosCardTxtErrTxtView);

		headerActionView = (TextView) findView(R.id.right_0_Tv);

		backView = (ImageView) findView(R.id.icon_backiv);

		titleText = (TextView) findView(R.id.title_tv);

		submitButton = (Button) findView(R.id.submitTx);

		nameText = (TextView) findView(R.id.name_Tx);
		genderText = (TextView) findView(R.id.gender_tv);
		ageText = (TextView) findView(R.id.age_tv);

		genderLayout = (RelativeLayout) findView(R.id.radiationCauseLayout);
		ageLayout = (RelativeLayout) findView(R.id.caseHistoryLayout);
		
		genderExpandView = (ExpandView) findView(R.id.radiationOptionsExpandView);
		ageExpandView = (ExpandView) findView(R.id.caseHistoryOptionsExpandView);

		inHosCardEdit = (EditText) findView(R.id.inHosCardEdt);
		
        rIdEdit = (EditText) findView(R.id.rIdEdt);
        therapyTimeEdit = (EditText) findView(R.id.therapyTimeEdt);

        masterNameEdit = (EditText) findView(R.id.masterNameEdt);
        sDocEdit = (EditText) findView(R.id.sDocEdt);

        planFlow = (BGAFlowLayout) findView(R.id.planFl);
        technologyFlow = (BGAFlowLayout) findView(R.id.technologyFl);
        programFlow = (BGAFlowLayout) findView(R.id.radiationProgramFl);
        treatmentPartsFlow = (BGAFlowLayout) findView(R.id.treatmentPartsFl);
        processFlow = (BGAFlowLayout) findView(R.id.processFl);
        primaryEffectFlow = (BGAFlowLayout) findView(R.id.primaryEffectFl);
        lymphEffectFlow = (BGAFlowLayout) findView(R.id.lymphEffectFl);
        transferEffectFlow = (BGAFlowLayout) findView(R.id.transferEffectFl);
        evaluationFlow = (BGAFlowLayout) findView(R.id.evaluationFl);
        diagnosisContainer = (LinearLayout) findView(R.id.diagnosisContainerLL);
		
        startDateLayout = (LinearLayout) findView(R.id.radiationStartDateLayout);
        endDateLayout = (LinearLayout) findView(R.id.radiationEndDateLayout);
        startYearText = (TextView) findView(R.id.radiationStartDateYearTxt);
        endYearText = (TextView) findView(R.id.radiationEndDateYearTxt);
        startDateText = (TextView) findView(R.id.radiationStartDateTxt);

        endDateText = (TextView) findView(R.id.radiationEndDateTxt);
        radiationTimeErrorView = (TextView) findView(R.id.radiationTimeErrorTxt);

        datePickerView = View.inflate(this, R.layout.popup_date_picker, null);
        datePicker = (DatePicker) datePickerView.findViewById(R.id.datePicker);
        datePickerConfirm = (TextView) datePickerView
                .findViewById(R.id.confirmTv);

        diagnosisFlowLayout = (EditBGAFlowLayout) findView(R.id.diagnosisFl);

        organContainer = (LinearLayout) findView(R.id.organLL);
        organAddButton = (TextView) findView(R.id.organAddTxtView);

        // The two organ rows get this activity as their callback, so their delete requests reach
        // confirmDelete. The seeded dose row below is given no callback.
        lungsItem = new OrganItemView(context);
        lungsItem.setName("双肺");
        lungsItem.setCallback(this);

        liverItem = new OrganItemView(context);
        liverItem.setName("肝");
        liverItem.setCallback(this);

        organContainer.addView(lungsItem);
        organContainer.addView(liverItem);

        recordDateText = (TextView) findView(R.id.recordDtTxt);

        doseContainer = (LinearLayout) findView(R.id.doseContainerLL);

        DoseItemView doseAskItem = new DoseItemView(context);
        doseAskItem.setName("头颈部");

        doseContainer.addView(doseAskItem);

        optionGridView = (NoScrollGridView) findView(R.id.optionGridView);

        photoPopupView = View.inflate(this, R.layout.popup_photos, null);
        takePhotoButton = (Button) photoPopupView
                .findViewById(R.id.takePhotoBtn);
        albumButton = (Button) photoPopupView
                .findViewById(R.id.albumBtn);
        photoGridView = (NoScrollGridView) findView(R.id.photoGridView);

        photoContainer = (LinearLayout) findView(R.id.photoContainerLL);

	}

	/**
	 * 选项变化时更新部位备注和不良反应视图
	 */
	@Override
	public void onItemSelected(TextView cervicalAskTextView) {
		// Runs for a tap on any of the nine flows and recomputes both dependent parts, whichever
		// flow fired. First it shows the parts note only for the two concurrent-chemotherapy plan
		// choices.
		String choiceText = planFlow.getSingleString();
		if (!StringUtils.isEmpty(choiceText)
				&& ("同步放化疗".equals(choiceText)
						|| "同步靶向联合放化疗".equals(choiceText))) {
			this.partsNoteEdit.setVisibility(View.VISIBLE);
			this.partsNoteDivider.setVisibility(View.VISIBLE);
		} else {
			this.partsNoteEdit.setVisibility(View.GONE);
			this.partsNoteDivider.setVisibility(View.GONE);
		}

		choiceText = treatmentPartsFlow.getSingleString();
		// An empty treatment part leaves the adverse view untouched. A non-empty value outside the
		// six names keeps the previous key names and descList, but still resets the views.
		if (!StringUtils.isEmpty(choiceText)) {
			if ("头颈部".equals(choiceText)) {
				adverseEffectView.setKeyNames(Arrays
						.asList(headNeckOrgans));
				descList = new ArrayList<List<String>>();
				descList.add(Arrays
						.asList(headNeckSwallowDesc));
				descList.add(Arrays.asList(headNeckMouthDesc));
				descList.add(Arrays
						.asList(headNeckHeadacheDesc));
				descList.add(Arrays.asList(eyeDesc));
				descList.add(Arrays.asList(hearingDesc));
				descList.add(Arrays.asList(earDesc));
				descList.add(Arrays.asList(neuroDesc));
			} else if ("胸部".equals(choiceText)) {
				adverseEffectView.setKeyNames(Arrays
						.asList(chestOrgans));
				descList = new ArrayList<List<String>>();
				descList.add(Arrays.asList(nauseaDesc));
				descList.add(Arrays.asList(breathingDesc));
				descList.add(Arrays.asList(heartDesc));
			} else if ("腹部".equals(choiceText)) {
				adverseEffectView.setKeyNames(Arrays
						.asList(abdomenOrgans));
				descList = new ArrayList<List<String>>();
				descList.add(Arrays.asList(liverDesc));
				descList.add(Arrays.asList(kidneyDesc));
				descList.add(Arrays.asList(intestineDesc));
				descList.add(Arrays.asList(intestineDesc2));
				descList.add(Arrays.asList(spinalDesc));
			} else if ("盆部".equals(choiceText)) {
				adverseEffectView.setKeyNames(Arrays
						.asList(pelvisOrgans));
				descList = new ArrayList<List<String>>();
				descList.add(Arrays
						.asList(abdomenDiarrheaDesc));
				descList.add(Arrays.asList(abdomenBowelDesc));
				descList.add(Arrays.asList(bladderDesc));
			} else if ("会阴区".equals(choiceText)) {
				adverseEffectView.setKeyNames(Arrays
						.asList(genitalOrgans));
				descList = new ArrayList<List<String>>();
				descList.add(Arrays.asList(genitalDesc));
			} else if ("四肢".equals(choiceText)) {
				adverseEffectView.setKeyNames(Arrays.asList(limbOrgans));
				descList = new ArrayList<List<String>>();
				descList.add(Arrays.asList(boneDesc));
				descList.add(Arrays.asList(jointDesc));
				descList.add(Arrays.asList(skinDesc));
				descList.add(Arrays
						.asList(subcutaneousDesc));
				descList.add(Arrays.asList(mucosaDesc));
			}
			adverseEffectView.setDescText(descList);

			adverseEffectView.resetViews();
		}
	}

	/**
	 * 性别、生日选择回调
	 */
	@Override
	public void onOptionSelected(String dateText) {
		int genderindex = 0;
		// Empty text is ignored for both panels. A non-empty value goes to gender or birthday
		// according to the panel opened last.
		if (dateText.isEmpty())
			genderindex = 0;
		else {
			genderindex = 1;
		}
		if (pendingDialogType == 1001
				&& genderindex != 0) {
			genderText.setText(dateText);
			setArrowDrawable(genderText, 3);
			// Only the two gender literals set sex. Other text still appears in the label but
			// leaves sex unchanged.
			if ("男".equals(dateText)) {
				sex = "1";
			} else if ("女".equals(dateText)) {
				sex = "2";
			}

		} else if (pendingDialogType == 1002
				&& genderindex != 0) {
			this.birthday = dateText;
			setBirthday(dateText);
			setArrowDrawable(ageText, 3);
		}
	}

	@Override
	public void onEditItemChanged(String valueDescription, String diagnosisProjectAsk,
			boolean lastDiagnosisProjectBoolean) {
		// Keeps the dose rows in step with the part chooser. "dose_key_sure" with the flag false,
		// or "dose_key" with it true, adds a row named after the value. "dose_key" with the flag
		// false removes the first row with that name.
		if (!StringUtils.isEmpty(diagnosisProjectAsk)) {
			int diagnosisPartCount = doseContainer.getChildCount();
			if (diagnosisProjectAsk.equals("dose_key_sure")
					&& !lastDiagnosisProjectBoolean) {
				DoseItemView diagnosisRecordViewItem = new DoseItemView(
						context);
				diagnosisRecordViewItem.setName(valueDescription);
				diagnosisRecordViewItem.setCallback(this);
				doseContainer.addView(diagnosisRecordViewItem);
			}

			// Removal stops after the first match and returns in every case, so duplicate names
			// lose only one row per event.
			if (diagnosisProjectAsk.equals("dose_key")
					&& !lastDiagnosisProjectBoolean) {
				if (!StringUtils.isEmpty(valueDescription)) {
					for (int i = 0; i < diagnosisPartCount; i++) {
						DoseItemView diagnosisRecordItem = (DoseItemView) doseContainer
								.getChildAt(i);
						if (diagnosisRecordItem != null
								&& valueDescription.equals(diagnosisRecordItem
										.getName())) {
							doseContainer.removeViewAt(i);
							return;
						}
					}
					return;
				}
			}

			if (diagnosisProjectAsk.equals("dose_key")
					&& lastDiagnosisProjectBoolean) {
				if (!StringUtils.isEmpty(valueDescription)) {

					DoseItemView diagnosisRecordViewItem = new DoseItemView(
							context);
					diagnosisRecordViewItem.setName(valueDescription);
					diagnosisRecordViewItem.setCallback(this);
					doseContainer.addView(diagnosisRecordViewItem);
				}
			}

		}
	}

	@Override
	public void initData() {
		this.titleText.setText("放疗小结");
		// getExtras must be non-null, because this line and the check_type read below both
		// dereference it.
		patientInfo = (PatientInfo) getIntent().getExtras().get("patInfo");
		isCome = getIntent().getStringExtra("is_come");
		String editFlag = "";
		if(patientInfo != null)
		{
			userName = patientInfo.getUserName();
			userId = patientInfo.getUserId();
			telephone = patientInfo.getTelephone();
			idNumber = patientInfo.getIdNumber();
			addTime = patientInfo.getAddTime();
			editFlag = patientInfo.getEditFlag();
			updateTime = patientInfo.getUpdateTime();
			recordId = patientInfo.getId();
		}
		
		// 身份证号有效时从中解析生日与性别
		if (!StringUtils.isEmpty(idNumber) && idNumber.length() == 18) {
			// An 18-character ID number holds the birth year at indexes 6-9, the month at 10-11
			// and the day at 12-13. Digits "YYYYMMDD" at those positions become "YYYY-MM-DD" for
			// setBirthday.
			StringBuilder birthdayBuilder = new StringBuilder();
			birthdayBuilder
					.append(idNumber.substring(6, 10))
					.append("-")
					.append(idNumber.substring(10, 12))
					.append("-")
					.append(idNumber.substring(12, 14));

			String birthdayText = birthdayBuilder.toString();

			// The ID digit at index 16 selects the gender by parity in setGender.
			setGender(idNumber.substring(16, 17));

			setBirthday(birthdayText);
		} else if(patientInfo != null && !StringUtils.isEmpty(patientInfo.getBirthday()) && !StringUtils.isEmpty(patientInfo.getSex())){
			setBirthday(patientInfo.getBirthday().split(" ")[0]);
			if(!"0".equals(patientInfo.getSex())){
				setGender(patientInfo.getSex());
			}
		}

		checkType = (String) getIntent().getExtras().get(
				"check_type");

		if (!StringUtils.isEmpty(userName)) {
			this.nameText.setText(userName);
		}

		loadArrowDrawables();

		genderOptions = new ArrayList<String>();
		expandViews = new ArrayList<FrameLayout>();
		expandTextViews = new ArrayList<View>();
		submitParams = new HashMap<String, String>();

        expandViews.add(genderExpandView);
        expandViews.add(ageExpandView);

        planFlow.setOptions(therapyOptions);
        technologyFlow.setOptions(radiationTypeOptions);
        programFlow.setOptions(fractionOptions);
        treatmentPartsFlow.setOptions(treatmentPartOptions);
        processFlow.setOptions(scheduleOptions);
        primaryEffectFlow.setOptions(responseOptions);
        lymphEffectFlow.setOptions(responseOptions);
        transferEffectFlow.setOptions(responseOptions);
        evaluationFlow.setOptions(progressOptions);
        
		setupDatePicker(datePicker);
		// DatePicker extends FrameLayout, so the cast holds. The picker widths are set once here,
		// not each time the popup opens.
		setupPickerWidths((FrameLayout) datePicker);

        diagnosisFlowLayout.setOptionList(Arrays
				.asList(diagnosisPartOptions));
        // Multi-select lets several parts be checked together, each one driving its own dose row
        // through onEditItemChanged.
        diagnosisFlowLayout.multiSelect = true;
        diagnosisFlowLayout.setEditBGAKey("dose_key");
		clearPhotoList();

        scrollView.smoothScrollTo(0, 0);
		
		if (!StringUtils.isEmpty(editFlag)
				&& "1".equals(editFlag)) { //更新小结

			submitButton.setText("保存修改");
			loadSummaryData();
		} else {
			// A new summary shows today's date, formatted from epoch seconds. recordDate itself
			// stays empty until the popup confirms a date.
			recordDateText.setText(DateUtils.formatDate("yyyy-MM-dd",
					new StringBuilder(String.valueOf(System.currentTimeMillis() / 1000) + "").toString()));

		}
		
		// Both date rows show today, but startDate and endDate stay empty until picked, so
		// validateForm still asks for the radiation time.
		showDateSpans(System.currentTimeMillis(),
				System.currentTimeMillis());

		// The adverse view is created here, after the summary request has been sent.
		// fillFromPresenter and onItemSelected both need it to exist when they run.
		adverseEffectView = new AdverseEffectView(
				context);
		diagnosisContainer.addView(adverseEffectView);

		refreshDiagnosisSelection();
	}

	@Override
	public void bindListeners() {
		// Clicks from the header, the panels, the date rows and the popup buttons all go to
		// onClick, which dispatches on the view id.
		headerActionView.setOnClickListener(this);
		backView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		ageLayout.setOnClickListener(this);
		genderExpandView.addFirstCallback(this);
        ageExpandView.addFirstCallback(this);
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        datePickerConfirm.setOnClickListener(this);
        organAddButton.setOnClickListener(this);
        recordDateText.setOnClickListener(this);

        planFlow.setOnItemSelectListener(this);
        technologyFlow.setOnItemSelectListener(this);
        programFlow.setOnItemSelectListener(this);
        treatmentPartsFlow.setOnItemSelectListener(this);
        processFlow.setOnItemSelectListener(this);
        primaryEffectFlow.setOnItemSelectListener(this);
        lymphEffectFlow.setOnItemSelectListener(this);
        transferEffectFlow.setOnItemSelectListener(this);
        evaluationFlow.setOnItemSelectListener(this);
        
        diagnosisFlowLayout.setOnEditListener(this);
        diagnosisFlowLayout.setActivity(this);

        albumButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        optionGridView.setSelector(new ColorDrawable(0));
        // The option grid gets a transparent selector, and its adapter is refreshed here and again
        // in onRestart. photoAdapter is created here, and fillFromPresenter writes into its urls,
        // so this must run before a loaded summary is applied.
        optionAdapter = new GridImageAdapter(this);
        optionAdapter.refresh();
        optionGridView.setAdapter(optionAdapter);
        photoAdapter = new PhotoGridAdapter(context);
        photoGridView.setAdapter(photoAdapter);
		optionGridView.setOnItemClickListener(new OptionItemClickListener(this));

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_editor_summary;
	}
	
	@Override
	public void confirmDelete(String organName) {
		// Asks for confirmation before deleting an organ row. The listener carries the organ name
		// so that removeOrganByName can find the row afterwards.
		DialogUtils.showConfirmDialog(
				context,
				"是否删除 -- " + organName,
				"删除", new DeleteConfirmListener(this,
						organName));
	}



	@Override
	public void removeOrganByName(String organName) {
		// Every row whose name matches is removed, found by comparing names with equals. A null
		// organName would throw on the first row.
		for (int i = 0; i < organContainer.getChildCount(); i++) {
			if (organName.equals(((OrganItemView) organContainer.getChildAt(i)).getName())) {
				organContainer.removeViewAt(i);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 1005:
			// Only camera results are handled, and only while fewer than 9 images are stored. A
			// cancelled capture adds nothing.
			if (PhotoStore.images.size() < 9
					&& resultCode == RESULT_OK) {

				// 生成图片名称
				String image_name = String.valueOf(System.currentTimeMillis());

				// Without an output location, the camera returns its image as a Bitmap in the
				// "data" extra.
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");

				ImageFileUtil.saveBitmap(
						getFilesDir().getAbsolutePath(), bitmap,
						image_name);

				ImageItem image = new ImageItem();

				// The path is put together from the files directory, ImageFileUtil.imageDir, the
				// millisecond name and ".JPEG". It must match where saveBitmap writes, because the
				// submit step opens the file by this path.
				image.setPath(getFilesDir().getAbsolutePath()
						+ ImageFileUtil.imageDir + image_name
						+ ".JPEG");
				image.setBitmap(bitmap);
				PhotoStore.images.add(image);

			}
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_backiv:
			finish();
			break;
		case R.id.organAddTxtView:
			addOrganRecord();
			break;
			
		// Each date row sets dateTarget before opening the shared popup, so the confirm button
		// knows which field to fill.
		case R.id.recordDtTxt:
			dateTarget = 3;

			showPopupBelow(recordDateText);
			break;
		case R.id.radiationCauseLayout:
			loadGenderOptions(1001);
			genderExpandView.setViewText(genderOptions);
			toggleExpandView(genderExpandView, genderText);
			pendingDialogType = 1001;
			addExpandTextView(genderText);
			break;
		case R.id.caseHistoryLayout:
			toggleExpandView(ageExpandView,ageText);
			pendingDialogType = 1002;
			addExpandTextView(ageText);
			break;
		case R.id.radiationEndDateLayout:
			dateTarget = 2;
			showPopupBelow(endDateLayout);
			break;
		case R.id.radiationStartDateLayout:
			dateTarget = 1;
			showPopupBelow(startDateLayout);
			break;
		// The photo source buttons dismiss the popup first, because popupWindow is replaced the
		// next time a popup is shown.
		case R.id.takePhotoBtn:
			popupWindow.dismiss();
			openPhotoSource(1003);

			break;
		case R.id.albumBtn:
			popupWindow.dismiss();
			openPhotoSource(1004);
			break;
		case R.id.confirmTv:
			popupWindow.dismiss();

			switch (dateTarget) {
			case 1:
				// Builds yyyy-MM-dd from the picker, adding one to the zero-based month. Only the
				// start side is redrawn, because the end argument is 0.
				startDate = new StringBuilder(String
						.valueOf(datePicker.getYear()))
						.append("-")
						.append(formatMonthDay(datePicker.getMonth() + 1,
								datePicker.getDayOfMonth())).toString();
				showDateSpans(DateUtils.parseDate(startDate, "yyyy-MM-dd")
						.longValue(), 0);
				break;
			case 2:
				endDate = new StringBuilder(String
						.valueOf(datePicker.getYear()))
						.append("-")
						.append(formatMonthDay(datePicker.getMonth() + 1,
								datePicker.getDayOfMonth())).toString();
				showDateSpans(0, DateUtils
						.parseDate(endDate, "yyyy-MM-dd").longValue());
				break;
			case 3:
				recordDate = new StringBuilder(String
						.valueOf(datePicker.getYear()))
						.append("-")
						.append(formatMonthDay(datePicker.getMonth() + 1,
								datePicker.getDayOfMonth())).toString();
				recordDateText.setText(recordDate);
				break;
			}

			break;
		case R.id.submitTx:
			// The parameters are built before validation, so the row columns grow on every tap,
			// including taps that fail validation.
			buildSubmitParams();

			// Submission needs both a valid form and a non-empty addTime. Files are keyed by file
			// name, so two images with the same name keep only the last one.
			if (validateForm() && !StringUtils.isEmpty(addTime)) {

				ArrayList<ImageItem> images = PhotoStore.images;
				Map<String, File> listMap1 = new HashMap<String, File>();
					for (int i = 0; i < images.size(); i++) {
						File image = new File(images.get(i).getPath());
						listMap1.put(image.getName(), image);
					}

					submitWithPhotos(listMap1);

			} else if (StringUtils.isEmpty(addTime)) {
				showToast("获取用户添加放疗排号时间失败,不能提交放疗小结!");
			}
			break;
		}

	}

	@Override
	protected void onRestart() {
		// Refreshes the option grid when the activity comes back to the foreground, for example
		// after AlbumActivity or the camera.
		optionAdapter.refresh();
		super.onRestart();
	}

	
}
