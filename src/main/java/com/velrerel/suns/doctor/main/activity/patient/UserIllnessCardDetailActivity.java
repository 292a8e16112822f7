/*
 * Shows one patient's illness card as read-only text and builds a "view detail" navigation for
 * each treatment section. initData reads the patient id from the intent extra "id", sets the title
 * and calls loadIllnessCard, which shows a loading dialog and hands requestCallback to
 * TeamApi.getIllnessCardDetail. fillCardData takes the card from illnessCardModel, turns coded
 * fields ("0", "1", …) into Chinese labels, and appends one item view per drug, operation,
 * radiation, chemotherapy and biology entry. onClick either finishes the activity or opens
 * PaintTreatmentDrugActivity with a map of patientId plus type, typeId and typeName. initData and
 * initListeners use view fields that initViews assigns, so initViews must run before them.
 */
package com.velrerel.suns.doctor.main.activity.patient;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.helper.ActivityHelper;
import com.velrerel.suns.doctor.main.api.TeamApi;
import com.velrerel.suns.doctor.main.model.CardBiology;
import com.velrerel.suns.doctor.main.model.CardChemotherapy;
import com.velrerel.suns.doctor.main.model.CardDrug;
import com.velrerel.suns.doctor.main.model.CardOperation;
import com.velrerel.suns.doctor.main.model.CardRadiation;
import com.velrerel.suns.doctor.main.model.CardTreatment;
import com.velrerel.suns.doctor.main.model.IllnessCard;
import com.velrerel.suns.doctor.main.model.IllnessCardModel;
import com.velrerel.suns.doctor.main.view.BiologyItemView;
import com.velrerel.suns.doctor.main.view.ChemotherapyItemView;
import com.velrerel.suns.doctor.main.view.DrugItemView;
import com.velrerel.suns.doctor.main.view.OperationItemView;
import com.velrerel.suns.doctor.main.view.RadiationItemView;
import com.velrerel.suns.doctor.utils.DialogUtils;
import com.velrerel.suns.doctor.utils.net.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户病历卡详情的Activity
 */
public class UserIllnessCardDetailActivity extends BaseActivity {
    private ImageView backImage;
    private TextView titleText;
    private TextView drugNameText;
    private LinearLayout drugListLayout;
    private TextView drugDoseText;
    private TextView hasDrugText;
    private LinearLayout drugInfoLayout;
    private LinearLayout drugDetailLayout;
    private LinearLayout operationListLayout;
    private LinearLayout radiationListLayout;
    private LinearLayout chemotherapyListLayout;
    private LinearLayout biologyListLayout;
    private TextView ageText;
    private TextView heightText;
    private TextView weightText;
    private TextView genderText;
    private TextView occupationText;
    private TextView maritalStatusText;
    private TextView allergyText;
    private TextView diagnosisText;
    private TextView stageText;
    private TextView pathologyText;
    private TextView molecularText;
    private TextView geneText;
    private TextView tumorMarkerText;
    private TextView surgeryText;
    private TextView radiotherapyText;
    private TextView chemotherapyText;
    private TextView targetTherapyText;
    private TextView surgeryButtonText;
    private TextView radiationButtonText;
    private TextView operationButtonText;
    private TextView biologyButtonText;
    private TextView chemoButtonText;
    private TextView radioButtonText;
    private TextView painButtonText;
    /**
     * Read by fillCardData and nowhere else here; it must be set before fillCardData runs, or the
     * first line there throws NullPointerException.
     */
    IllnessCardModel illnessCardModel;
    private String patientId;
    /**
     * Created and shown anew on each loadIllnessCard call, so a second call replaces the reference
     * to the first dialog.
     */
    Dialog loadingDialog;
    private TextView nameText;
    private TextView targetButtonText;
    Handler uiHandler=new ShowToastRunnable(this);

    /**
     * Created once per activity with a reference to it and passed to TeamApi.getIllnessCardDetail,
     * so it receives the detail request's result.
     */
    private RequestCallback requestCallback = new RechargeCallback(this);

    /**
     * Maps a count string to a label: "0" gives 无 (none), "1" gives 单处 (single site), and anything
     * else, for example "2", "7" or "", gives 多处 (multiple). The input must be non-null because
     * equals is called on it.
     */
    private String formatPlaceCount(String string) {
        if (string.equals("0")) {
            return "无";
        } else if (string.equals("1")) {
            return "单处";
        }
        return "多处";
    }

    /**
     * Posts an OrderQueryTask built from this activity and the value through runOnUiThread, so
     * code on a background thread can pass a string to UI work. If called on the UI thread, the
     * task runs at once.
     */
    final void showOnUiThread(String value) {
        this.runOnUiThread(new OrderQueryTask(this, value));
    }
    /**
     * The dialog is shown before the request starts so it is visible while waiting; patientId must
     * already hold the value set by initData.
     */
    private void loadIllnessCard() {
        this.loadingDialog = DialogUtils.createLoadingDialog(context, "获取数据中");
        this.loadingDialog.show();
        TeamApi.getIllnessCardDetail(context, patientId,requestCallback);
    }

    /**
     *  初始化组件
     */
    @Override
    public void initViews() {
        // Every lookup goes through contentView, so the layout from getLayoutId must already be
        // inflated there. An id missing from that layout leaves its field null, and the later
        // setText or setOnClickListener on it throws.
        backImage = (ImageView) contentView.findViewById(R.id.baseheader_back);
        titleText = (TextView) contentView.findViewById(R.id.baseheader_text);
        nameText = (TextView) contentView.findViewById(R.id.illnesscardinfo_name_edit);
        ageText = (TextView) contentView.findViewById(R.id.age_edit_cardinfo_baseinfo);
        heightText = (TextView) contentView.findViewById(R.id.illnesscardinfo_height_edit);
        weightText = (TextView) contentView.findViewById(R.id.illnesscardinfo_weight_edit);
        genderText = (TextView) contentView.findViewById(R.id.illnesscardinfo_gender_edit);
        occupationText = (TextView) contentView.findViewById(R.id.illnesscardinfo_occupation_edit);
        maritalStatusText = (TextView) contentView.findViewById(R.id.illnesscardinfo_maritalstatus_edit);
        allergyText = (TextView) contentView.findViewById(R.id.illnesscardinfo_allergy_edit);

        diagnosisText = (TextView) contentView.findViewById(R.id.illness_name_cardinfo_diagnosedinfo);
        stageText = (TextView) contentView.findViewById(R.id.illness_stage_cardinfo_diagnosedinfo);
        pathologyText = (TextView) contentView.findViewById(R.id.pathology_edit_cardinfo_diagnosedinfo);
        molecularText = (TextView) contentView.findViewById(R.id.molecular_edit_cardinfo_diagnosedinfo);
        geneText = (TextView) contentView.findViewById(R.id.gene_edit_cardinfo_diagnosedinfo);

        tumorMarkerText = (TextView) contentView.findViewById(R.id.tumor_marker_cardinfo_treatmentinfo);
        surgeryText = (TextView) contentView.findViewById(R.id.surgery_cardinfo_treatmentinfo);
        radiotherapyText = (TextView) contentView.findViewById(R.id.radiotherapy_cardinfo_treatmentinfo);
        chemotherapyText = (TextView) contentView.findViewById(R.id.chemotherapy_cardinfo_treatmentinfo);
        targetTherapyText = (TextView) contentView.findViewById(R.id.targetText_edit_cardinfo_treatmentinfo);
        hasDrugText = (TextView) contentView.findViewById(R.id.hasdrug_cardinfo_treatmentinfo);
        drugNameText = (TextView) contentView.findViewById(R.id.drugname_edit_cardinfo_treatmentinfo);
        drugDoseText = (TextView) contentView.findViewById(R.id.drugdose_edit_cardinfo_treatmentinfo);

        surgeryButtonText = (TextView) contentView.findViewById(R.id.checkdetail_button_cardinfo_treatmentinfo);
        radiationButtonText = (TextView) contentView.findViewById(R.id.checkdetail_button_cardinfo_treatmentradiationinfo);
        painButtonText = (TextView) contentView.findViewById(R.id.checkdetail_button_cardinfo_treatmentpaininfo);
        operationButtonText = (TextView) contentView.findViewById(R.id.checkdetail_button_cardinfo_treatmentoperation);
        chemoButtonText = (TextView) contentView.findViewById(R.id.checkdetail_button_cardinfo_treatmentchemotherapy);
        radioButtonText = (TextView) contentView.findViewById(R.id.checkdetail_button_cardinfo_treatmentradiotherapy);
        biologyButtonText = (TextView) contentView.findViewById(R.id.checkdetail_button_cardinfo_treatmentbiotherapy);
        targetButtonText = (TextView) contentView.findViewById(R.id.checkdetail_button_cardinfo_treatmenttargettherapyinfo);

        drugInfoLayout = (LinearLayout) contentView.findViewById(R.id.hasdrug_layout_cardinfo_treatmentinfo);
        drugDetailLayout = (LinearLayout) contentView.findViewById(R.id.hasdrug_layout_cardinfo_treatmentinfo_detail);
        drugListLayout = (LinearLayout) contentView.findViewById(R.id.list_layout_cardinfo_treatmentdrugdetail);
        operationListLayout = (LinearLayout) contentView.findViewById(R.id.list_layout_cardinfo_treatmentoperation);
        radiationListLayout = (LinearLayout) contentView.findViewById(R.id.list_layout_cardinfo_treatmentradiotherapy);
        chemotherapyListLayout = (LinearLayout) contentView.findViewById(R.id.list_layout_cardinfo_treatmentchemotherapy);
        biologyListLayout = (LinearLayout) contentView.findViewById(R.id.list_layout_cardinfo_treatmentbiotherapy);
    }

    /**
     *  初始化数据
     */
    @Override
    public void initData() {
        // Null if the starting intent has no "id" extra; the value is then passed to the API
        // request and put into every detail map in onClick.
        patientId = getIntent().getStringExtra("id");
        titleText.setText("患者病例详情");
        // Runs last so the title is already set while the loading dialog covers the screen.
        loadIllnessCard();
    }

    /**
     * 初始化事件监听
     */
    @Override
    public void initListeners() {
        // Only the back image and the eight detail buttons report to onClick; the text fields and
        // list layouts take no clicks.
        backImage.setOnClickListener(this);
        surgeryButtonText.setOnClickListener(this);
        radiationButtonText.setOnClickListener(this);
        painButtonText.setOnClickListener(this);
        operationButtonText.setOnClickListener(this);
        biologyButtonText.setOnClickListener(this);
        chemoButtonText.setOnClickListener(this);
        radioButtonText.setOnClickListener(this);
        targetButtonText.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_illnesscardinfo;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * 填充病历卡数据
     */
    protected void fillCardData(){
        // If the model holds no card, every view keeps its layout default and no list rows are
        // added.
        IllnessCard illnessCard = illnessCardModel.getIllnessCard();
        if(illnessCard != null){
            nameText.setText(illnessCard.getName());
            ageText.setText(illnessCard.getAge());
            heightText.setText(illnessCard.getHeight());
            weightText.setText(illnessCard.getWeight());
            String gender = illnessCard.getGender();
            // Gender "0" shows 未知 (unknown), "1" shows 男 (male), and any other value, such as "2",
            // shows 女 (female). getGender() must be non-null because equals is called on it.
            if(gender.equals("0")){
                gender = "未知";
            }else if(gender.equals("1")){
                gender = "男";
            }else{
                gender = "女";
            }
            genderText.setText(gender);
            occupationText.setText(illnessCard.getOccupation());

            String maritalStatus = illnessCard.getMaritalStatus();
            // The constant comes first, so a null status does not throw and falls through to 离异
            // (divorced), as any value other than "0" or "1" does.
            if("0".equals(maritalStatus)){
                maritalStatus = "未婚";
            }else if("1".equals(maritalStatus)){
                maritalStatus = "已婚";
            }else{
                maritalStatus = "离异";
            }
            maritalStatusText.setText(maritalStatus);
            // Both null and "" show 没有数据 (no data); any other text is shown unchanged.
            allergyText.setText(TextUtils.isEmpty(illnessCard.getAllergy())?"没有数据":illnessCard.getAllergy());

            diagnosisText.setText(illnessCard.getDiagnosis());
            stageText.setText(illnessCard.getStage());
            pathologyText.setText(illnessCard.getPathology());
            molecularText.setText(illnessCard.getMolecular());
            geneText.setText(illnessCard.getGene());

            // The treatment object and its count and hasDrug strings are dereferenced without
            // checks, so they must be non-null when a card is present.
            CardTreatment treatment = illnessCard.getTreatment();
            tumorMarkerText.setText(treatment.getTumorMarker());     // 肿瘤标记物
            // For example, a surgery count of "3" shows 多处 and "1" shows 单处.
            surgeryText.setText(formatPlaceCount(treatment.getSurgeryCount()));     // 手术位置个数
            radiotherapyText.setText(formatPlaceCount(treatment.getRadiotherapyCount()));     // 放射治疗位置个数
            chemotherapyText.setText(formatPlaceCount(treatment.getChemotherapyCount()));     // 化疗位置个数
            targetTherapyText.setText(formatPlaceCount(treatment.getTargetTherapyCount()));     // 靶向治疗位置个数
            String hasDrugStr = treatment.getHasDrug();
            // The label and the layout visibility use the same test: "0" shows 无 and hides both
            // drug layouts, and any other value shows 有 and fills the drug name and dose.
            hasDrugText.setText(hasDrugStr.equals("0")?"无":"有");
            if(hasDrugStr.equals("0")) {
                drugInfoLayout.setVisibility(View.GONE);
                drugDetailLayout.setVisibility(View.GONE);
            }
            else{
                drugInfoLayout.setVisibility(View.VISIBLE);
                drugDetailLayout.setVisibility(View.VISIBLE);
                drugNameText.setText(treatment.getDrugName());
                drugDoseText.setText(treatment.getDrugDose());     // 药物剂量
            }

            // Rows are appended without clearing the layouts first, so each fillCardData call adds
            // a full new set of rows after any existing ones.
            ArrayList<CardDrug> drugs = illnessCard.getDrugs();
            for(int i=0;i < drugs.size();i++){
                DrugItemView drugItemView = new DrugItemView(context);
                // The second argument is true only for the last entry. With three drugs the calls
                // get false, false, true, and the index argument is 0, 1, 2.
                drugItemView.bind(drugs.get(i),i == drugs.size() - 1,i);
                drugListLayout.addView(drugItemView);
            }

            ArrayList<CardOperation> operations = treatment.getOperations();
            for(int i=0;i < operations.size();i++){
                OperationItemView itemView = new OperationItemView(context);
                // The other four lists follow the same pattern as the drug list but pass no index;
                // an empty list adds no rows.
                itemView.bind(operations.get(i),i == operations.size() - 1);
                operationListLayout.addView(itemView);
            }

            ArrayList<CardRadiation> radiations = treatment.getRadiations();
            for(int i=0;i < radiations.size();i++){
                RadiationItemView itemView = new RadiationItemView(context);
                itemView.bind(radiations.get(i),i == radiations.size() - 1);
                radiationListLayout.addView(itemView);
            }

            ArrayList<CardChemotherapy> chemotherapies = treatment.getChemotherapies();
            for(int i=0;i < chemotherapies.size();i++){
                ChemotherapyItemView itemView = new ChemotherapyItemView(context);
                itemView.bind(chemotherapies.get(i),i == chemotherapies.size() - 1);
                chemotherapyListLayout.addView(itemView);
            }

            ArrayList<CardBiology> biologyArray = treatment.getBiologies();
            for(int i=0;i < biologyArray.size();i++){
                BiologyItemView itemView = new BiologyItemView(context);
                itemView.bind(biologyArray.get(i),i == biologyArray.size() - 1);
                biologyListLayout.addView(itemView);
            }

        }
    }
    @Override
    public void onClick(View v) {
        // The map always gets patientId, even on the back press, where it is not used. Each detail
        // case adds type, typeId and typeName before starting PaintTreatmentDrugActivity.
        int id = v.getId();
        HashMap<String,String> map = new HashMap<>();
        map.put("patientId",patientId);
        switch (id) {
            case R.id.baseheader_back:
                this.finish();
                break;
            case R.id.checkdetail_button_cardinfo_treatmentoperation:
                map.put("type", "treatment_operation");
                map.put("typeId","1");
                map.put("typeName","手术治疗");
                ActivityHelper.gotoNextActivity(context,PaintTreatmentDrugActivity.class,map);
                break;
            case R.id.checkdetail_button_cardinfo_treatmentchemotherapy:
                map.put("type", "treatment_radiation");
                map.put("typeId","2");
                map.put("typeName","放射治疗");
                ActivityHelper.gotoNextActivity(context,PaintTreatmentDrugActivity.class,map);
                break;
            case R.id.checkdetail_button_cardinfo_treatmentradiotherapy:
                map.put("type", "treatment_chemotherapy");
                map.put("typeId","3");
                map.put("typeName","化疗");
                ActivityHelper.gotoNextActivity(context,PaintTreatmentDrugActivity.class,map);
                break;
            case R.id.checkdetail_button_cardinfo_treatmentbiotherapy:
                map.put("type", "treatment_biology");
                map.put("typeId","4");
                map.put("typeName","生物治疗");
                ActivityHelper.gotoNextActivity(context,PaintTreatmentDrugActivity.class,map);
                break;
            case R.id.checkdetail_button_cardinfo_treatmenttargettherapyinfo:
                map.put("type", "treatment_target");
                map.put("typeId","5");
                map.put("typeName","靶向治疗");
                ActivityHelper.gotoNextActivity(context,PaintTreatmentDrugActivity.class,map);
                break;
            // The three pain buttons share type "PainTreatment" and differ only by typeId 1–3,
            // while the treatment buttons use typeIds 1–5 under their own type strings. The
            // receiver needs type and typeId together to tell the screens apart.
            case R.id.checkdetail_button_cardinfo_treatmentpaininfo:
                map.put("type", "PainTreatment");
                map.put("typeId","1");
                map.put("typeName","非甾体类");
                ActivityHelper.gotoNextActivity(context,PaintTreatmentDrugActivity.class,map);
                break;
            case R.id.checkdetail_button_cardinfo_treatmentinfo:
                map.put("type", "PainTreatment");
                map.put("typeId","2");
                map.put("typeName","弱阿片类");
                ActivityHelper.gotoNextActivity(context,PaintTreatmentDrugActivity.class,map);
                break;
            case R.id.checkdetail_button_cardinfo_treatmentradiationinfo:
                map.put("type", "PainTreatment");
                map.put("typeId","3");
                map.put("typeName","阿片类");
                ActivityHelper.gotoNextActivity(context,PaintTreatmentDrugActivity.class,map);
                break;
        }
    }
}
