/*
 * Activity that shows one static screen: on creation it only inflates the activity_re_update_four
 * layout and adds no logic.
 */
package com.calrevex.checkfood.activitys.update;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calrevex.checkfood.R;

public class ReUpdateFour extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires this superclass call, and the framework throws if an activity's
        // onCreate skips it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_update_four);
    }
}
