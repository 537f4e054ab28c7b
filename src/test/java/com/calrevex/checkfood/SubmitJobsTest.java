/*
 * These tests follow an inspection to its close, using the harness helpers to sign in and to read
 * the requests the app sent. The task screen refuses to sign off until all four sections are
 * cached as done; it then opens the summary, which lists deductions and bonuses from the saved
 * third form. Two drawn signatures are uploaded and stored, a remark is typed and the summary
 * returns 999. Confirming on the task screen then sends the closing request, opens check-out and
 * makes the remark appear in history. The second test checks that a signature upload ending after
 * the summary is destroyed is still stored.
 */
package com.calrevex.checkfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calrevex.checkfood.activitys.HistoryTaskList;
import com.calrevex.checkfood.activitys.NoteLocationActivity;
import com.calrevex.checkfood.activitys.TaskActivity;
import com.calrevex.checkfood.activitys.update.UpShortLineActivity;
import com.calrevex.checkfood.utils.CacheTaskStatueByShared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SubmitJobsTest extends AppHarness {

    /** Form three as ReUpdateThree saves it: one deduction with its reason, one bonus. */
    static final String FORM_THREE = "{\"data\":[{\"uid\":1,\"name\":\"食品安全\",\"content\":["
            + "{\"type\":\"radio-group\",\"label\":\"食材索证索票是否齐全\",\"values\":["
            + "{\"label\":\"齐全\",\"value\":\"2\",\"selected\":false},{\"label\":\"不齐全\",\"value\":\"-2\",\"selected\":true,\"reason\":\"缺少票据\"}]},"
            + "{\"type\":\"radio-group\",\"label\":\"餐厅是否整洁\",\"values\":["
            + "{\"label\":\"整洁\",\"value\":\"1\",\"selected\":true},{\"label\":\"脏乱\",\"value\":\"-1\",\"selected\":false}]}]}]}";

    /**
     * Opens the signature pad from the given slot, draws one stroke from (10,10) through (80,40)
     * to (120,60), then confirms it.
     */
    private void sign(UpShortLineActivity summary, int slot) {
        click(summary, slot);
        Dialog pad = ShadowDialog.getLatestDialog();
        View lines = pad.findViewById(R.id.dialog_sign);
        long t = SystemClock.uptimeMillis();
        lines.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lines.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, 40, 0));
        lines.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 120, 60, 0));
        pad.findViewById(R.id.dialog_sign_ok).performClick();
    }

    @Test
    public void summarySignaturesAndSubmitCloseTheInspectionIntoHistory() throws Exception {
        signIn(INSPECTOR, PASSWORD);
        // Only sections 1 to 3 are marked done, so the first sign-off attempt is refused with a
        // toast.
        for (int form = 1; form <= 3; form++) {
            CacheTaskStatueByShared.cacheStatue(app, "1001", form);
        }
        app.getSharedPreferences("save_result", 0).edit().putString("1001_three", FORM_THREE).commit();
        Intent school = new Intent().putExtra("school", "西湖第一小学").putExtra("school_id", 1001).putExtra("task_id", 1);
        TaskActivity task = start(TaskActivity.class, school);
        click(task, R.id.sigin);
        assertEquals("您还有稽核项目未完成哦!", toast());
        // Once section 4 is cached, the same click opens the summary instead.
        CacheTaskStatueByShared.cacheStatue(app, "1001", 4);
        click(task, R.id.sigin);
        Intent summaryIntent = shadowOf(task).getNextStartedActivity();
        assertEquals(UpShortLineActivity.class.getName(), summaryIntent.getComponent().getClassName());

        UpShortLineActivity summary = start(UpShortLineActivity.class, summaryIntent);
        await(() -> texts(screen(summary)).contains("1、食材索证索票是否齐全(缺少票据)"));
        assertTrue(texts(summary.findViewById(R.id.question_bad)).contains("* 扣分项"));
        assertTrue(texts(summary.findViewById(R.id.question_good)).contains("1、餐厅是否整洁"));

        sign(summary, R.id.sign1);
        // Each signature is stored under "1001_img1" or "1001_img2" once its upload finishes; the
        // first is awaited before the second pad opens.
        await(() -> !app.getSharedPreferences("save_result", 0).getString("1001_img1", "").isEmpty());
        sign(summary, R.id.sign2);
        await(() -> !app.getSharedPreferences("save_result", 0).getString("1001_img2", "").isEmpty());
        // The recorded upload request names the file sign.png.
        assertTrue(stored("fileUpload").contains("sign.png"));
        type(summary, R.id.bz_text, "整体良好，票据需补齐");
        click(summary, R.id.save_andcommit);
        // Result code 999 is how the summary tells the task screen that the inspection was
        // submitted.
        assertEquals(999, shadowOf(summary).getResultCode());

        // The result is handed to the task screen by hand, since the two screens were started
        // separately; it shows the success window.
        shadowOf(task).receiveResult(summaryIntent, 999, shadowOf(summary).getResultIntent());
        assertEquals(View.VISIBLE, task.findViewById(R.id.succrss_window).getVisibility());
        // Confirming finishes the task screen and opens check-out, which is NoteLocationActivity
        // with type 2.
        click(task, R.id.btn_dcommit);
        await(task::isFinishing);
        Intent checkOut = shadowOf(task).getNextStartedActivity();
        assertEquals(NoteLocationActivity.class.getName(), checkOut.getComponent().getClassName());
        assertEquals(2, checkOut.getIntExtra("type", 0));
        // The closing request carries the typed remark and the uploaded address of the first
        // signature.
        String closed = stored("setJiheResultComment");
        assertTrue(closed, closed.contains("\"comment\":\"整体良好，票据需补齐\""));
        assertTrue(closed.contains("\"img1\":\"https://upload.example/files/"));

        // The closed school now appears in history, and opening it shows the saved remark.
        HistoryTaskList history = start(HistoryTaskList.class);
        await(() -> texts(screen(history)).contains("西湖第一小学"));
        clickText(screen(history), "西湖第一小学");
        View panel = history.findViewById(R.id.succrss_window);
        await(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("整体良好，票据需补齐", text(screen(history), R.id.text_comment));
    }

    @Test
    public void aSignatureAnsweredAfterTheSummaryClosedIsStillKept() throws Exception {
        signIn(INSPECTOR, PASSWORD);
        app.getSharedPreferences("save_result", 0).edit().putString("1001_three", FORM_THREE).commit();
        ActivityController<UpShortLineActivity> screen = Robolectric.buildActivity(UpShortLineActivity.class,
                new Intent(app, UpShortLineActivity.class).putExtra("school_id", 1001)).setup();
        // The upload record is read before signing and passed to uploadArrives; the screen is then
        // destroyed and settled, and the address must still be stored, so saving does not need the
        // screen to exist.
        String before = stored("fileUpload");
        sign(screen.get(), R.id.sign1);
        uploadArrives(before);
        screen.pause().stop().destroy();
        settle();
        assertTrue(app.getSharedPreferences("save_result", 0).getString("1001_img1", "").startsWith("https://upload.example/files/"));
    }
}
