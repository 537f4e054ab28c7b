/*
 * Grade picker: shows seven fixed grade names and returns the tapped one to the caller.
 */
package com.calrevex.checkfood.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calrevex.checkfood.R;
import com.calrevex.checkfood.basepac.BasePermissionActivity;

/**
 * 选择年级，结果码 999，年级放在 "nj" 中返回
 */
public class SetNJActivity extends BasePermissionActivity {
    /**
     * The tapped row's position indexes straight into this array, so list order and array order
     * must stay the same.
     */
    private static final String[] GRADES = {"学前班", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_nj);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ListView gradeList = findViewById(R.id.nj_list);
        gradeList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, GRADES));
        gradeList.setOnItemClickListener((parent, view, position, id) -> {
            // The caller reads result code 999 and the "nj" extra; the back button finishes
            // without setting a result.
            setResult(999, new Intent().putExtra("nj", GRADES[position]));
            finish();
        });
    }
}
