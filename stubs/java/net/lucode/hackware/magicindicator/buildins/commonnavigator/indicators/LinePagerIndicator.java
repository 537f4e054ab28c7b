// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
// a line under the selected title, as wide as the title (MODE_MATCH_EDGE) or its text
// (MODE_WRAP_CONTENT).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/**
 * Fills the whole view height under the last selected title and jumps there at once, whereas the
 * library draws a thin bottom line that slides while pages scroll.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    private final Paint paint = new Paint();
    private int mode = MODE_MATCH_EDGE;
    private View title;

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onPageSelected(View title) {
        this.title = title;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (title == null) {
            return;
        }
        float left = title.getLeft();
        float right = title.getRight();
        if (mode == MODE_WRAP_CONTENT && title instanceof TextView) {
            float text = ((TextView) title).getPaint().measureText(((TextView) title).getText().toString());
            left = (left + right - text) / 2;
            right = left + text;
        }
        canvas.drawRect(left, 0, right, getHeight(), paint);
    }
}
