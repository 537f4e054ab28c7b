/*
 * Shows the second page of the re-evaluation flow; it only inflates its layout and has no
 * behaviour of its own.
 */
package com.calrevex.checkfood.activitys.update;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calrevex.checkfood.R;

/**
 * 重新评估页面第二页
 */
public class ReUpdateTwo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_update_two);
    }
}
