/*
 * Opens a group-task screen that only inflates its layout; it reads no extras and sets no
 * listeners in its own code.
 */
package com.calrevex.checkfood.activitys;

import android.os.Bundle;

import com.calrevex.checkfood.R;
import com.calrevex.checkfood.basepac.BasePermissionActivity;

public class TaskByGroupActivty extends BasePermissionActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_by_group_activty);
    }
}
