/*
 * FragmentActivity subclass that adds nothing to the base class.
 */
package com.calrevex.checkfood.activitys;

import androidx.fragment.app.FragmentActivity;

public class BaseFragActivity extends FragmentActivity {
}
