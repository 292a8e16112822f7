/*
 * Shows one psychological distress self-assessment, read from a ChartHelper record passed as the
 * intent extra "heartPainScoreInfo". initData copies four answers into labels and maps the
 * record's total score to a level and advice text: mild, moderate or severe. The back button
 * finishes the activity, and nothing is saved.
 */
package com.velrerel.suns.doctor.main.aboutpain;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.common.MoneyUtils;

public class HeartPainScoreActivity extends BaseActivity
{
    private ImageView backButton;

    private TextView titleText;

    private TextView levelText;

    private TextView adviceText;

    private TextView answerText1;

    private TextView answerText2;

    private TextView answerText3;

    private TextView answerText4;

    /**
     * Stays null if the extra is missing or is not a ChartHelper, and then only the title is set.
     */
    private ChartHelper heartPainInfo;

    @Override
    public void initViews()
    {
        backButton = (ImageView) findView(R.id.back_button);
        titleText = (TextView) findView(R.id.header_title);
        levelText = (TextView) findView(R.id.heart_pain_level);
        adviceText = (TextView) findView(R.id.heart_pain_advice);
        answerText1 = (TextView) findView(R.id.heart_pain_answer_1);
        answerText2 = (TextView) findView(R.id.heart_pain_answer_2);
        answerText3 = (TextView) findView(R.id.heart_pain_answer_3);
        answerText4 = (TextView) findView(R.id.heart_pain_answer_4);
    }

    @Override
    public void initData()
    {
        // The header reads "psychological distress self-assessment".
        titleText.setText("心理痛苦自评");
        try
        {
            // A failed cast is caught and logged, so the screen still opens.
            heartPainInfo = (ChartHelper) getIntent().getSerializableExtra("heartPainScoreInfo");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (heartPainInfo != null)
        {
            answerText1.setText(heartPainInfo.getAnswer1());
            answerText2.setText(heartPainInfo.getAnswer2());
            answerText4.setText(heartPainInfo.getAnswer4());
            answerText3.setText(heartPainInfo.getAnswer3());
            // Total score up to 3 is mild, 7 or more is severe, anything between is moderate
            if (MoneyUtils.parseScore(heartPainInfo.getTotalScore()) <= 3)
            {
                // Mild, with the advice "please keep it up". No colour is set here, so the level
                // keeps the layout's text colour.
                levelText.setText("轻度");
                adviceText.setText("请继续保持");
            }
            else if (MoneyUtils.parseScore(heartPainInfo.getTotalScore()) >= 7)
            {
                levelText.setText("重度");
                // Severe is shown in red.
                levelText.setTextColor(Color.parseColor("#FF0000"));
                adviceText.setText("请联系相关医生");
            }
            else
            {
                // A total of 5 fails both earlier tests (5 > 3 and 5 < 7) and lands here as
                // moderate. It gets the same advice as severe: "please contact the relevant
                // doctor".
                levelText.setText("中度");
                levelText.setTextColor(Color.parseColor("#FF9901"));
                adviceText.setText("请联系相关医生");
            }
        }
    }

    @Override
    public void initListeners()
    {
        // Clicks come back to onClick, where only the back button is handled.
        backButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_heart_pain_score;
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.back_button:
                finish();
                break;
        }
    }
}
