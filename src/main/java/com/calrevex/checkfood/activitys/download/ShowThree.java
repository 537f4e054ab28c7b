/*
 * Opens the third detail-view screen, which only inflates its layout on creation and takes no
 * intent extras.
 */
package com.calrevex.checkfood.activitys.download;

import android.os.Bundle;

import com.calrevex.checkfood.R;
import com.calrevex.checkfood.basepac.BasePermissionActivity;

/**
 * 查看详情activity
 */
public class ShowThree extends BasePermissionActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_three);
    }
}
