/*
 * Shows one completed cancer-pain quality-of-life self-assessment, read-only. The record arrives
 * as a serializable intent extra under the key "qualityInfo". initViews binds the header, a date
 * label and fifteen answer labels, initData fills them from the record, and the back button closes
 * the screen. The fields are shared between these steps, so the views must be bound before
 * initData runs, and nothing is written back.
 */
package com.velrerel.suns.doctor.main.aboutpain;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.DateUtils;

public class CancerPainLifeQualityScoreActivity extends BaseActivity
{
    private ImageView backButton;

    private TextView titleText;

    private TextView dateText;

    private TextView answerText1;

    private TextView answerText2;

    private TextView answerText3;

    private TextView answerText4;

    private TextView answerText5;

    private TextView answerText6;

    private TextView answerText7;

    private TextView answerText8;

    private TextView answerText9;

    private TextView answerText10;

    private TextView answerText11;

    private TextView answerText12;

    private TextView answerText13;

    private TextView answerText14;

    private TextView answerText15;

    /**
     * Record passed in through the intent. It stays null when the extra is absent or is not a
     * CancerPainQualityInfo, and then nothing beyond the title is filled.
     */
    private CancerPainQualityInfo qualityInfo;

    @Override
    public void initViews()
    {
        // Looks up every view from the layout named in getLayoutId. initData and initListeners
        // dereference these fields, so this must run first.
        backButton = (ImageView) findView(R.id.back_button);
        titleText = (TextView) findView(R.id.header_title);
        dateText = (TextView) findView(R.id.cancer_pain_life_quality_date);
        answerText1 = (TextView) findView(R.id.cancer_pain_life_quality_answer_1);
        answerText2 = (TextView) findView(R.id.cancer_pain_life_quality_answer_2);
        answerText3 = (TextView) findView(R.id.cancer_pain_life_quality_answer_3);
        answerText4 = (TextView) findView(R.id.cancer_pain_life_quality_answer_4);
        answerText5 = (TextView) findView(R.id.cancer_pain_life_quality_answer_5);
        answerText6 = (TextView) findView(R.id.cancer_pain_life_quality_answer_6);
        answerText7 = (TextView) findView(R.id.cancer_pain_life_quality_answer_7);
        answerText8 = (TextView) findView(R.id.cancer_pain_life_quality_answer_8);
        answerText9 = (TextView) findView(R.id.cancer_pain_life_quality_answer_9);
        answerText10 = (TextView) findView(R.id.cancer_pain_life_quality_answer_10);
        answerText11 = (TextView) findView(R.id.cancer_pain_life_quality_answer_11);
        answerText12 = (TextView) findView(R.id.cancer_pain_life_quality_answer_12);
        answerText13 = (TextView) findView(R.id.cancer_pain_life_quality_answer_13);
        answerText14 = (TextView) findView(R.id.cancer_pain_life_quality_answer_14);
        answerText15 = (TextView) findView(R.id.cancer_pain_life_quality_answer_15);
    }

    @Override
    public void initData()
    {
        // The header reads "quality of life self-assessment".
        titleText.setText("生活质量自评");
        try
        {
            // A failed cast is caught and logged, leaving qualityInfo null instead of crashing the
            // screen.
            qualityInfo = (CancerPainQualityInfo) getIntent().getSerializableExtra("qualityInfo");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Without a record, the date and answer labels keep whatever text the layout gives them.
        if (qualityInfo != null)
        {
            // The date is shown in year-month-day form.
            dateText.setText(DateUtils.format("yyyy-MM-dd", qualityInfo.getDate()));
            // Answers are copied as stored, and no score or level is computed on this screen.
            answerText1.setText(qualityInfo.getAnswer1());
            answerText2.setText(qualityInfo.getAnswer2());
            answerText3.setText(qualityInfo.getAnswer3());
            answerText4.setText(qualityInfo.getAnswer4());
            answerText5.setText(qualityInfo.getAnswer5());
            answerText6.setText(qualityInfo.getAnswer6());
            answerText7.setText(qualityInfo.getAnswer8());
            answerText8.setText(qualityInfo.getAnswer7());
            answerText9.setText(qualityInfo.getAnswer9());
            answerText10.setText(qualityInfo.getAnswer10());
            answerText11.setText(qualityInfo.getAnswer11());
            answerText12.setText(qualityInfo.getAnswer12());
            answerText13.setText(qualityInfo.getAnswer13());
            answerText14.setText(qualityInfo.getAnswer14());
            answerText15.setText(qualityInfo.getAnswer15());
        }
    }

    @Override
    public void initListeners()
    {
        // Clicks are routed to onClick below, which reacts only to the back button.
        backButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_cancer_life_quality_score;
    }

    @Override
    public void onClick(View v)
    {
        // Any other view id falls through the switch and does nothing.
        switch(v.getId())
        {
            case R.id.back_button:
                finish();
                break;
        }
    }
}
