// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
// a scrolling row of the adapter's titles with the indicator line below; the selected page's
// title is marked and the line sits under it.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CommonNavigator extends HorizontalScrollView {
    private final LinearLayout titleRow;
    private final LinearLayout column;
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    private int selected = 0;

    public CommonNavigator(Context context) {
        super(context);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        titleRow = new LinearLayout(context);
        column.addView(titleRow, new LinearLayout.LayoutParams(-2, 0, 1));
        addView(column, new LayoutParams(-2, -1));
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
            }
        });
        rebuild();
    }

    private void rebuild() {
        titleRow.removeAllViews();
        if (indicator != null) {
            column.removeView((View) indicator);
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            titleRow.addView((View) adapter.getTitleView(getContext(), i), new LinearLayout.LayoutParams(-2, -1));
        }
        indicator = adapter.getIndicator(getContext());
        column.addView((View) indicator, new LinearLayout.LayoutParams(-1, (int) (3 * getResources().getDisplayMetrics().density)));
        onPageSelected(selected);
    }

    /**
     * Selecting a page only marks the titles and moves the line under the selected one. Unlike
     * MagicIndicator, the row does not scroll to bring the selected title into view.
     */
    public void onPageSelected(int position) {
        selected = position;
        int count = titleRow.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titleRow.getChildAt(i);
            if (i == position) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        if (indicator != null && position < count) {
            indicator.onPageSelected(titleRow.getChildAt(position));
        }
    }
}
