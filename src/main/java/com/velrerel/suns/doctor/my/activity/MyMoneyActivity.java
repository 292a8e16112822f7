/*
 * Shows the account screen as three swipeable pages (balance, income and red packets) driven by
 * tab headers, two of which open a sub-menu that switches what the page lists. Each tab's
 * CheckedTextView holds the state: checked means the tab is current, and selected means its
 * sub-menu is open. Tab taps, sub-menu taps and page swipes all go through onClick, which moves
 * the pager and keeps those flags, the sub-menus and the title in step. Swipes reach onClick
 * through onPageSelected, which then picks the title from the fragment's current list type. An
 * intent extra can open the red packet tab at start, and Umeng analytics is told when the page
 * starts and ends.
 */
package com.velrerel.suns.doctor.my.activity;

import android.app.Fragment;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.my.adapter.TabPagerAdapter;
import com.velrerel.suns.doctor.my.fragment.BalanceFragment;
import com.velrerel.suns.doctor.my.fragment.IncomeFragment;
import com.velrerel.suns.doctor.my.fragment.RedPacketFragment;

import java.util.ArrayList;

/**
 * 账户管理
 */
public class MyMoneyActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private TextView titleText;
    private ImageView backIcon;
    private ViewPager viewPager;
    /**
     * The order of this list fixes the page indices: 0 balance, 1 income, 2 red packets, which
     * setCurrentItem calls and onPageSelected rely on.
     */
    private ArrayList<Fragment> fragments;
    private BalanceFragment balanceFragment;
    private IncomeFragment incomeFragment;
    private RedPacketFragment redPacketFragment;
    private TabPagerAdapter pagerAdapter;
    /**
     * Read from the "type" intent extra, and only the value "1" is acted on, in openInitialTab.
     */
    private String type;

    private RelativeLayout layoutBalance;
    private RelativeLayout layoutIncome;
    private RelativeLayout layoutRedPacket;
    /**
     * For income and red packets, onClick reads isChecked and isSelected together: not checked
     * opens the sub-menu, checked and selected closes it, and checked but not selected reopens it.
     */
    private CheckedTextView checkBalance;
    private CheckedTextView checkIncome;
    private CheckedTextView checkRedPacket;
    private LinearLayout incomeSubMenu;
    private LinearLayout redPacketSubMenu;
    private TextView personalIncomeText;
    private TextView teamIncomeText;
    private TextView sentRedPacketText;
    private TextView receivedRedPacketText;

    /**
     * Keeps sub-menu visibility and checkIncome's selected flag in step, because onClick uses the
     * selected flag as its record of whether the menu is open.
     */
    private void setIncomeMenuShown(boolean show) {
        if (show) {
            incomeSubMenu.setVisibility(View.VISIBLE);
            checkIncome.setSelected(true);
        } else {
            incomeSubMenu.setVisibility(View.GONE);
            checkIncome.setSelected(false);
        }
    }

    /**
     * Same pairing as setIncomeMenuShown, for the red packet sub-menu and checkRedPacket.
     */
    private void setRedPacketMenuShown(boolean show) {
        if (show) {
            redPacketSubMenu.setVisibility(View.VISIBLE);
            checkRedPacket.setSelected(true);
        } else {
            redPacketSubMenu.setVisibility(View.GONE);
            checkRedPacket.setSelected(false);
        }
    }

    /**
     * type 为 "1" 时直接打开红包标签
     */
    private void openInitialTab() {
        // Example: type "1" runs the red packet tab tap, which opens its sub-menu, moves to page 2
        // and sets the title "收到的红包". The next line then closes the menu, so the tab starts out
        // current with its menu shut. "1".equals(type) is also false when the extra is absent and
        // type is null.
        if ("1".equals(type)) {
            onClick(layoutRedPacket);
            setRedPacketMenuShown(false);
        }
    }

    @Override
    public void initViews() {
        titleText = (TextView) findViewById(R.id.head_title_text);
        backIcon = (ImageView) findViewById(R.id.head_back_icon);
        viewPager = (ViewPager) findViewById(R.id.my_money_viewpager);

        layoutBalance = (RelativeLayout) findViewById(R.id.layout_tab_balance);
        layoutIncome = (RelativeLayout) findViewById(R.id.layout_tab_income);
        layoutRedPacket = (RelativeLayout) findViewById(R.id.layout_tab_red_packet);
        checkBalance = (CheckedTextView) findViewById(R.id.check_tab_balance);
        checkIncome = (CheckedTextView) findViewById(R.id.check_tab_income);
        checkRedPacket = (CheckedTextView) findViewById(R.id.check_tab_red_packet);

        incomeSubMenu = (LinearLayout) findViewById(R.id.tab_income_menu);
        redPacketSubMenu = (LinearLayout) findViewById(R.id.tab_red_packet_menu);
        personalIncomeText = (TextView) findViewById(R.id.tab_sub_menu_personal_income);
        teamIncomeText = (TextView) findViewById(R.id.tab_sub_menu_team_income);
        sentRedPacketText = (TextView) findViewById(R.id.tab_sub_menu_sent_red_packet);
        receivedRedPacketText = (TextView) findViewById(R.id.tab_sub_menu_received_red_packet);
    }

    @Override
    public void initData() {
        type=getIntent().getStringExtra("type");
        titleText.setText("余额");
        checkBalance.setChecked(true);
        fragments = new ArrayList<Fragment>();
        balanceFragment = new BalanceFragment();
        incomeFragment = new IncomeFragment();
        redPacketFragment = new RedPacketFragment();
        // Added in page order; see the fragments field.
        fragments.add(balanceFragment);
        fragments.add(incomeFragment);
        fragments.add(redPacketFragment);
        pagerAdapter = new TabPagerAdapter(getFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        // Runs only after the adapter is set, because the tap it performs calls
        // viewPager.setCurrentItem.
        openInitialTab();
    }

    @Override
    public void initListeners() {
        // All taps on this screen are sent to onClick, which tells the views apart by id.
        backIcon.setOnClickListener(this);
        layoutBalance.setOnClickListener(this);
        layoutIncome.setOnClickListener(this);
        layoutRedPacket.setOnClickListener(this);
        personalIncomeText.setOnClickListener(this);
        teamIncomeText.setOnClickListener(this);
        sentRedPacketText.setOnClickListener(this);
        receivedRedPacketText.setOnClickListener(this);

        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_money;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_icon:
                finish();
                break;
            // Balance has no sub-menu. This branch makes it the only checked tab and clears both
            // selected flags and both sub-menus, so a later tap on income or red packets goes down
            // its "not checked" branch.
            case R.id.layout_tab_balance:
                titleText.setText("余额");
                checkBalance.setChecked(true);
                checkIncome.setChecked(false);
                checkRedPacket.setChecked(false);
                checkIncome.setSelected(false);
                checkRedPacket.setSelected(false);
                viewPager.setCurrentItem(0);
                if (redPacketSubMenu.getVisibility() == View.VISIBLE) {
                    redPacketSubMenu.setVisibility(View.GONE);
                }
                if (incomeSubMenu.getVisibility() == View.VISIBLE) {
                    incomeSubMenu.setVisibility(View.GONE);
                }
                break;
            case R.id.layout_tab_income:
                // Example: income is already current with its menu open (checked and selected), so
                // a tap closes the menu. If the menu is shut (checked but not selected), a tap
                // reopens it without touching the title.
                if (checkIncome.isChecked()) {
                    if (checkIncome.isSelected()) {
                        setIncomeMenuShown(false);
                    } else {
                        setIncomeMenuShown(true);
                    }
                } else {
                    setIncomeMenuShown(true);
                    // The title is set only when the tab is entered, using the team income label,
                    // and the sub-menu choices change it later.
                    titleText.setText("团队收入");
                }
                // Moving the pager can reach onPageSelected, which calls back into this method for
                // the same tab. The flag updates below run after that and settle the final state.
                viewPager.setCurrentItem(1);
                if (redPacketSubMenu.getVisibility() == View.VISIBLE) {
                    redPacketSubMenu.setVisibility(View.GONE);
                }
                checkBalance.setChecked(false);
                checkIncome.setChecked(true);
                checkRedPacket.setChecked(false);
                checkRedPacket.setSelected(false);
                break;
            case R.id.layout_tab_red_packet:
                if (checkRedPacket.isChecked()) {
                    if (checkRedPacket.isSelected()) {
                        setRedPacketMenuShown(false);
                    } else {
                        setRedPacketMenuShown(true);
                    }
                } else {
                    // Entering the tab opens the sub-menu and uses the received red packets label,
                    // as the income tab does.
                    setRedPacketMenuShown(true);
                    titleText.setText("收到的红包");
                }
                viewPager.setCurrentItem(2);
                if (incomeSubMenu.getVisibility() == View.VISIBLE) {
                    incomeSubMenu.setVisibility(View.GONE);
                }
                checkBalance.setChecked(false);
                checkIncome.setChecked(false);
                checkRedPacket.setChecked(true);
                checkIncome.setSelected(false);
                break;
            // Each sub-menu entry sets the fragment's list type (team 0, personal 1), closes the
            // menu, clears the tab's selected flag so the next tab tap reopens it, and sets the
            // matching title.
            case R.id.tab_sub_menu_team_income:
                incomeFragment.setIncomeType(0);
                incomeSubMenu.setVisibility(View.GONE);
                checkIncome.setSelected(false);
                titleText.setText("团队收入");
                break;
            case R.id.tab_sub_menu_personal_income:
                incomeFragment.setIncomeType(1);
                incomeSubMenu.setVisibility(View.GONE);
                checkIncome.setSelected(false);
                titleText.setText("个人收入");
                break;
            // Red packet types follow the same pattern: sent is 1 and received is 0.
            // onPageSelected reads these values back to choose the title.
            case R.id.tab_sub_menu_sent_red_packet:
                redPacketFragment.setRedPacketType(1);
                redPacketSubMenu.setVisibility(View.GONE);
                checkRedPacket.setSelected(false);
                titleText.setText("发出的红包");
                break;
            case R.id.tab_sub_menu_received_red_packet:
                redPacketFragment.setRedPacketType(0);
                redPacketSubMenu.setVisibility(View.GONE);
                checkRedPacket.setSelected(false);
                titleText.setText("收到的红包");
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            onClick(layoutBalance);
        } else if (position == 1) {
            onClick(layoutIncome);
            if (incomeFragment.getIncomeType() == 0) {
                titleText.setText("团队收入");
            } else {
                titleText.setText("个人收入");
            }
        } else if (position == 2) {
            onClick(layoutRedPacket);
            if (redPacketFragment.getRedPacketType() == 0) {
                titleText.setText("收到的红包");
            } else {
                titleText.setText("发出的红包");
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onPause() {
        // Ends the Umeng page under the same name that onResume starts it with, so the two calls
        // pair up.
        super.onPause();
        //友盟
        MobclickAgent.onPageEnd("MyMoneyActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onPageStart("MyMoneyActivity");
        MobclickAgent.onResume(this);
    }
}
