/*
 * Signature pad that collects every stroke into one Path. onTouchEvent extends the path and asks
 * for a redraw, onDraw paints it, clear empties it, and save paints it onto a white bitmap written
 * as PNG. touched tells callers whether anything has been drawn.
 */
package com.calrevex.checkfood.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写签名板：记录手指的笔画，可清除，可保存为 PNG
 */
public class LinePathView extends View {
    /**
     * All strokes share one Path; each ACTION_DOWN starts a new subpath, so strokes are not
     * joined.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean touched = false;

    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // moveTo starts the stroke at the finger without drawing a line from the previous
                // stroke's end.
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                // A tap with no move still sets touched at ACTION_UP; the zero-length line it adds
                // shows as a dot because of the round cap.
                touched = true;
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the following MOVE and UP events reach this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    /** Whether anything has been drawn since the pad was created or cleared. */
    public boolean getTouched() {
        return touched;
    }

    public void clear() {
        path.reset();
        touched = false;
        invalidate();
    }

    /** Writes the signature as name.png in the app's files and returns its path. */
    public String save(String name) throws IOException {
        // A view not yet laid out has width or height 0, which createBitmap rejects; the max keeps
        // the bitmap at least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Painted white first so the saved PNG shows black strokes on white rather than on a
        // transparent background.
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        // Saving twice with the same name replaces the earlier file.
        File file = new File(getContext().getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("无法保存签名");
            }
        }
        return file.getAbsolutePath();
    }
}
