/*
 * Extends RadioGroup, which by itself only manages its direct RadioButton children. addView walks
 * the subtree of every other child and hooks each RadioButton found there, tracking the checked
 * one in nestedCheckedId, which getCheckedRadioButtonId prefers over the base group's answer.
 * Nested changes are reported to the listener kept in the listener field.
 */
package com.calrevex.checkfood.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose RadioButtons stay mutually exclusive and report through the group's listener
 * and checked id also when they sit inside child layouts.
 */
public class MyRadioGroup extends RadioGroup {
    /**
     * Copy of the listener handed to the base class, kept so nested changes can be reported to it
     * too.
     */
    private OnCheckedChangeListener listener;
    private int nestedCheckedId = View.NO_ID;

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Direct RadioButton children are handled by RadioGroup itself.
        if (!(child instanceof RadioButton)) {
            // Only buttons already inside the child when it is added are hooked; buttons added to
            // it later are not.
            watchNested(child);
        }
    }

    @Override
    public int getCheckedRadioButtonId() {
        // Once a nested button has been checked, its id is returned even if a direct button is
        // checked later.
        return nestedCheckedId != View.NO_ID ? nestedCheckedId : super.getCheckedRadioButtonId();
    }

    private void watchNested(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // A button checked in the layout becomes the first selection; if several are, the last
            // one visited wins.
            if (button.isChecked()) {
                nestedCheckedId = button.getId();
            }
            // This replaces any checked-change listener the button already had.
            button.setOnCheckedChangeListener((compoundButton, checked) -> {
                // Ignores unchecking and re-checking the current button; this also stops the
                // setChecked(false) below from running this code again.
                if (!checked || compoundButton.getId() == nestedCheckedId) {
                    return;
                }
                // Looked up before nestedCheckedId changes; findViewById searches this group's
                // whole subtree.
                View previous = nestedCheckedId == View.NO_ID ? null : findViewById(nestedCheckedId);
                nestedCheckedId = compoundButton.getId();
                if (previous instanceof RadioButton) {
                    ((RadioButton) previous).setChecked(false);
                }
                if (listener != null) {
                    // Reports this group and the new id, in the same form as a change among direct
                    // children.
                    listener.onCheckedChanged(this, nestedCheckedId);
                }
            });
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                watchNested(group.getChildAt(i));
            }
        }
    }
}
