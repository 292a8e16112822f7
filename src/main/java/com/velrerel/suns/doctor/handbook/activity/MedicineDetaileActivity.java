/*
 * Shows the local medicine records for the id passed in the intent, and copies a record's name to
 * the clipboard on a long press. loadData reads the "id" extra, queries MedicineRepository and
 * fills the list that backs the adapter. The long-click handler indexes that same list, so list
 * positions and records stay in step. The title bar's back arrow finishes the screen.
 */
package com.velrerel.suns.doctor.handbook.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.application.activity.BaseActivity;
import com.velrerel.suns.doctor.handbook.adapter.MedicineAdapter;
import com.velrerel.suns.doctor.handbook.db.MedicineRepository;
import com.velrerel.suns.doctor.handbook.bean.Medicine;
import com.velrerel.suns.doctor.utils.DialogUtils;

import java.util.ArrayList;

public class MedicineDetaileActivity extends BaseActivity implements AdapterView.OnItemLongClickListener {

    private MedicineRepository repository;
    private MedicineAdapter adapter;
    /**
     * Backing list handed to the adapter; positions reported by the list view index straight into
     * it.
     */
    private ArrayList<Medicine> medicines;

    private Medicine selectedMedicine;
    private ImageView backButton;
    private TextView titleView;
    private ListView listView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_medicine_detail;
    }

    private void initTitleBar() {
        titleView = (TextView) findViewById(R.id.titleBar_txt_title);
        // 返回键
        backButton = (ImageView) findViewById(R.id.titleBar_img_back);
        // The activity itself is the listener; onClick matches the back arrow's id.
        backButton.setOnClickListener(this);
        titleView.setText("药品详细");
    }

    @Override
    public void initViews() {
        this.initTitleBar();
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void setListeners() {
        this.listView.setOnItemLongClickListener(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void loadData() {

        // The id arrives as a string extra under "id", the key SearchMedcineActivity's detail
        // callback puts in the map it starts this screen with.
        String id = getIntent().getStringExtra("id");
        repository = new MedicineRepository(context);
        medicines = new ArrayList<Medicine>();
        ArrayList<Medicine> items =repository.queryMedicines(id);
        medicines.addAll(items);
        adapter = new MedicineAdapter(context, medicines);
        listView.setAdapter(adapter);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        ClipboardManager copy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        selectedMedicine = medicines.get(arg2);
        // Only the name of the pressed row is copied, then a message dialog confirms it.
        copy.setText(selectedMedicine.getName());
        DialogUtils.showMessage(context, "复制成功");
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleBar_img_back:
                this.finish();
                break;
        }
    }
}
