/*
 * Exercises the four inspection forms for a school, each opened with the extras from school(...).
 * Except in the expired-session test, each test signs in first, so pwd_save holds a live session.
 * A test fills the fields the form built from the server's answer, picks or clears photos,
 * submits, and waits for the form to finish. It then reads the backend's log line for that form's
 * command and checks the JSON fragments that were posted. Reopening a form for the same school
 * shows the answers it kept. CacheTaskStatueByShared and TaskActivity show which forms count as
 * submitted.
 */
package com.calrevex.checkfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.calrevex.checkfood.activitys.SetNJActivity;
import com.calrevex.checkfood.activitys.TaskActivity;
import com.calrevex.checkfood.activitys.update.ReUpdateOne;
import com.calrevex.checkfood.activitys.update.ReUpdateThree;
import com.calrevex.checkfood.activitys.update.UpdateFour;
import com.calrevex.checkfood.activitys.update.UpdateTwo;
import com.calrevex.checkfood.utils.CacheTaskStatueByShared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class FormJobsTest extends AppHarness {

    /**
     * Every form reads these three extras. Reopening with the same school id brings back the
     * answers saved for that school.
     */
    private Intent school(int schoolId) {
        return new Intent().putExtra("school", "西湖实验小学").putExtra("school_id", schoolId).putExtra("task_id", 1);
    }

    /**
     * Collects the NumberPickers depth-first in layout order. The date-time dialog's wheels
     * therefore come back in the order year, month, day, hour, minute, second, which the displayed
     * date below confirms.
     */
    private static List<NumberPicker> wheels(View root) {
        List<NumberPicker> out = new ArrayList<>();
        if (root instanceof NumberPicker) {
            out.add((NumberPicker) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(wheels(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void formOneShowsTheServersFieldsPostsThemWithAPickedTimeAndRestoresThem() throws Exception {
        signIn(INSPECTOR, PASSWORD);
        ReUpdateOne form = start(ReUpdateOne.class, school(1002));
        ViewGroup fields = form.findViewById(R.id.root_view);
        // The rows are built from the server's answer on a worker thread, so the test waits until
        // both exist before reading their labels.
        await(() -> fields.getChildCount() == 2);
        assertEquals("在校学生人数", text(fields.getChildAt(0), R.id.txt_label));
        assertEquals("食堂从业人员数", text(fields.getChildAt(1), R.id.txt_label));
        type(fields.getChildAt(0), R.id.first_num, "820");
        type(fields.getChildAt(1), R.id.first_num, "12");
        // The "+" checks that the remark reaches the backend as typed (asserted below) and is not
        // turned into a space by form encoding.
        type(form, R.id.edt_roat, "东门+北门");
        pickPhoto(screen(form));
        clearPhoto(screen(form));

        click(form, R.id.show_time);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = wheels(picker.getWindow().getDecorView());
        // One value per wheel, in wheel order. The dialog shows them as "2026-11-20 09:30:00",
        // with the hour, minute and second padded to two digits.
        int[] chosen = {2026, 11, 20, 9, 30, 0};
        for (int i = 0; i < chosen.length; i++) {
            wheels.get(i).setValue(chosen[i]);
        }
        // The confirm label is a TextView; clickText climbs to its clickable parent to press it.
        clickText(picker.getWindow().getDecorView(), "确定");
        assertEquals("2026-11-20 09:30:00", text(screen(form), R.id.show_time));

        click(form, R.id.commit);
        await(form::isFinishing);
        // stored returns the last logged line for the command. Passing it as the first argument of
        // assertTrue prints it when the check fails.
        String saved = stored("setSchoolprofileResult");
        assertTrue(saved, saved.contains("\"label\":\"在校学生人数\",\"name\":\"student_count\",\"result\":\"820\""));
        assertTrue(saved.contains("\"result\":\"2026-11-20 09:30:00\""));
        assertTrue(saved.contains("\"result\":\"东门+北门\""));
        // This entry is posted with an empty result, even though a photo was picked and then
        // cleared above.
        assertTrue(saved.contains("\"label\":\"稽核路况\",\"name\":\"稽核路况\",\"result\":\"\""));

        // Checked without waiting, because the restored values are in place as soon as setup
        // returns.
        ReUpdateOne reopened = start(ReUpdateOne.class, school(1002));
        ViewGroup restored = reopened.findViewById(R.id.root_view);
        assertEquals("820", text(restored.getChildAt(0), R.id.first_num));
        assertEquals("2026-11-20 09:30:00", text(screen(reopened), R.id.show_time));
        click(reopened, R.id.commit);
        await(reopened::isFinishing);
        String again = stored("setSchoolprofileResult");
        // The second submit posts the restored values with their labels and names, just as the
        // first submit did.
        assertTrue(again, again.contains("\"label\":\"督查日期\",\"name\":\"check_date\",\"result\":\"2026-11-20 09:30:00\""));
        assertTrue(again.contains("\"label\":\"在校学生人数\",\"name\":\"student_count\",\"result\":\"820\""));
        TaskActivity task = start(TaskActivity.class, school(1002));
        // After form one has been submitted for this school, the task page marks form one as done
        // and leaves form two unmarked.
        assertEquals(View.VISIBLE, task.findViewById(R.id.true_one).getVisibility());
        assertEquals(View.GONE, task.findViewById(R.id.true_two).getVisibility());
    }

    @Test
    public void formTwoPostsClassRowsWithTheirGradeTheWeiboChoiceAndRemark() throws Exception {
        signIn(INSPECTOR, PASSWORD);
        UpdateTwo form = start(UpdateTwo.class, school(1002));
        // Two clicks add two class rows; each row has its own grade button and three count fields.
        click(form, R.id.add_ban);
        click(form, R.id.add_ban);
        ViewGroup rows = form.findViewById(R.id.ban_container);
        rows.getChildAt(0).findViewById(R.id.choose_ban).performClick();
        // Tapping a row's grade button starts SetNJActivity for a result.
        Intent choose = shadowOf(form).getNextStartedActivity();
        assertEquals(SetNJActivity.class.getName(), choose.getComponent().getClassName());

        SetNJActivity grades = start(SetNJActivity.class, choose);
        ListView list = grades.findViewById(R.id.nj_list);
        // Position 3 is read as the third grade. The chooser answers with result code 999, which
        // receiveResult hands back to the form as the platform would, filling in row 0.
        list.performItemClick(null, 3, 3);
        assertEquals(999, shadowOf(grades).getResultCode());
        shadowOf(form).receiveResult(choose, 999, shadowOf(grades).getResultIntent());
        assertEquals("三年级", text(rows.getChildAt(0), R.id.choose_ban));
        // A long press on the second row's grade offers the grades for that row.
        rows.getChildAt(1).findViewById(R.id.choose_ban).performLongClick();
        // Menu item id 2 gives the second grade, which is applied only to the long-pressed row;
        // row 0 keeps its third grade.
        form.onContextItemSelected(new RoboMenuItem(2));
        assertEquals("二年级", text(rows.getChildAt(1), R.id.choose_ban));
        assertEquals("三年级", text(rows.getChildAt(0), R.id.choose_ban));

        // The three counts are posted together as one string under the row's grade label, as the
        // first assertion after submitting shows.
        type(rows.getChildAt(0), R.id.num_one, "40");
        type(rows.getChildAt(0), R.id.num_two, "38");
        type(rows.getChildAt(0), R.id.num_three, "2");
        ((RadioButton) form.findViewById(R.id.no_rato)).setChecked(true);
        // The quotes and the ampersand must reach the backend JSON-escaped and come back unchanged
        // when the form is reopened.
        type(form, R.id.bz_text, "两人\"病假\"&补课");
        click(form, R.id.save_andcommit);
        await(form::isFinishing);
        String saved = stored("setDinersResult");
        assertTrue(saved, saved.contains("\"label\":\"三年级\",\"result\":\"{qingjia=2;shidao=38;yingdao=40}\""));
        assertTrue(saved.contains("{\"label\":\"否\",\"value\":\"0\",\"selected\":true}"));
        assertTrue(saved.contains("\"label\":\"备注\",\"result\":\"两人\\\"病假\\\"&补课\""));
        // Submitting also marks form 2 as done for school "1002" in the local task cache.
        assertTrue(CacheTaskStatueByShared.getCacheStatue(app, "1002", 2));

        UpdateTwo reopened = start(UpdateTwo.class, school(1002));
        ViewGroup restored = reopened.findViewById(R.id.ban_container);
        assertEquals("三年级", text(restored.getChildAt(0), R.id.choose_ban));
        assertEquals("38", text(restored.getChildAt(0), R.id.num_two));
        assertTrue(((RadioButton) reopened.findViewById(R.id.no_rato)).isChecked());
        assertEquals("两人\"病假\"&补课", text(screen(reopened), R.id.bz_text));
    }

    @Test
    public void formTwoWithoutClassRowsIsPostedWithoutAClearedPhoto() throws Exception {
        signIn(INSPECTOR, PASSWORD);
        // No class rows are added. The entry for the picked-then-cleared photo must be posted with
        // an empty result.
        UpdateTwo form = start(UpdateTwo.class, school(1001));
        pickPhoto(screen(form));
        clearPhoto(screen(form));
        click(form, R.id.save_andcommit);
        await(form::isFinishing);
        assertTrue(stored("setDinersResult"), stored("setDinersResult").contains("\"label\":\"请拍照核实\",\"result\":\"\""));
    }

    @Test
    public void formThreeSwitchesModulesAsksForADeductionsReasonAndPostsTheChoices() throws Exception {
        signIn(INSPECTOR, PASSWORD);
        // Built through a controller instead of start so that the test can pause and resume the
        // screen later.
        ActivityController<ReUpdateThree> screen = Robolectric.buildActivity(ReUpdateThree.class,
                school(1002).setClass(app, ReUpdateThree.class)).setup();
        ReUpdateThree form = screen.get();
        // The questions arrive from the server, so the test waits until the first question's label
        // is on screen.
        await(() -> texts(screen(form)).contains("食材索证索票是否齐全"));
        // A note and a photo removed after the screen was paused are not posted.
        type(form, R.id.bz_text, "待复查");
        pickPhoto(screen(form));
        // The note and the photo exist before the pause; both are removed after the resume. The
        // test later checks that neither the note nor an upload address containing "/files/" is
        // posted.
        screen.pause().resume();
        type(form, R.id.bz_text, "");
        clearPhoto(screen(form));
        // A deduction answer opens a dialog that asks for a reason.
        clickText(screen(form), "不齐全  (-2分)");
        AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(reason.isShowing());
        // After commit the dialog closes, and the reason appears under the question with a "* "
        // prefix.
        type(reason.findViewById(R.id.d_question_bk_text).getRootView(), R.id.d_question_bk_text, "缺少进货票据+发票");
        reason.findViewById(R.id.d_question_bk_commit).performClick();
        assertTrue(!reason.isShowing());
        assertTrue(texts(screen(form)).contains("* 缺少进货票据+发票"));
        clickText(screen(form), "规范  (2分)");

        // Tapping a module name loads that module's questions from the server, so the test waits
        // for one of its answers to show.
        clickText(screen(form), "就餐环境");
        await(() -> texts(screen(form)).contains("整洁  (1分)"));
        clickText(screen(form), "整洁  (1分)");

        click(form, R.id.save_andcommit);
        await(form::isFinishing);
        String saved = stored("setEvaluationResult");
        // The reason typed in the dialog is posted alongside the answer's -2 value.
        assertTrue(saved, saved.contains("{\"questionLabel\":\"食材索证索票是否齐全\",\"answerLabel\":\"不齐全\",\"value\":\"-2\",\"reason\":\"缺少进货票据+发票\"}"));
        assertTrue(!saved.contains("待复查") && !saved.contains("/files/"));
        assertTrue(saved.contains("\"answerLabel\":\"规范\""));
        assertTrue(saved.contains("\"answerLabel\":\"整洁\""));
        // Submitting marks form 3 as done for school "1002" in the local task cache.
        assertTrue(CacheTaskStatueByShared.getCacheStatue(app, "1002", 3));
    }

    @Test
    public void formThreeWithAnExpiredSessionStaysUsable() throws Exception {
        // A session id the backend does not know.
        app.getSharedPreferences("pwd_save", 0).edit().putString("userid", "expired").commit();
        ActivityController<ReUpdateThree> refused = Robolectric.buildActivity(ReUpdateThree.class,
                school(1002).setClass(app, ReUpdateThree.class)).setup();
        // The refused load is given time to finish, then the screen is submitted and torn down. A
        // later screen, opened after a real sign-in, must still load its questions.
        settle();
        click(refused.get(), R.id.save_andcommit);
        refused.pause().stop().destroy();
        signIn(INSPECTOR, PASSWORD);
        ReUpdateThree again = start(ReUpdateThree.class, school(1002));
        await(() -> texts(screen(again)).contains("食材索证索票是否齐全"));

        // Answers kept from an earlier visit, posted with a session the server no longer knows.
        app.getSharedPreferences("pwd_save", 0).edit().putString("userid", "expired").commit();
        // Seeds answers under the key for this school and form three, as a form keeps them from an
        // earlier visit.
        app.getSharedPreferences("save_result", 0).edit().putString("1002_three", SubmitJobsTest.FORM_THREE).commit();
        ReUpdateThree cached = start(ReUpdateThree.class, school(1002));
        click(cached, R.id.save_andcommit);
        // The backend refuses the unknown session, and the form shows the prompt to sign in again;
        // the commit dialog stays hidden.
        await(() -> "登录已失效，请重新登录".equals(toast()));
        assertEquals(View.GONE, cached.findViewById(R.id.commit_dialog).getVisibility());
    }

    @Test
    public void formThreeLeftDuringAPhotoUploadClosesQuietly() throws Exception {
        signIn(INSPECTOR, PASSWORD);
        ActivityController<ReUpdateThree> screen = Robolectric.buildActivity(ReUpdateThree.class,
                school(1001).setClass(app, ReUpdateThree.class)).setup();
        await(() -> texts(screen(screen.get())).contains("食材索证索票是否齐全"));
        String before = stored("fileUpload");
        startPhotoPick(screen(screen.get()));
        // Waits without running the main looper, so the upload's answer is still queued when the
        // screen is destroyed. settle then delivers that answer after the screen is gone.
        uploadArrives(before);
        screen.pause().stop().destroy();
        settle();
    }

    @Test
    public void formFourPostsTheAnswersAndRestoresThem() throws Exception {
        signIn(INSPECTOR, PASSWORD);
        UpdateFour form = start(UpdateFour.class, school(1002));
        ViewGroup questions = form.findViewById(R.id.root_panel);
        // The three questions come from the server's answer, so the test waits until all three are
        // shown.
        await(() -> questions.getChildCount() == 3);
        assertEquals("饭菜是否可口", text(questions.getChildAt(0), R.id.big_title));
        // "+" and "=" must be posted as typed, not changed by form encoding.
        type(questions.getChildAt(0), R.id.first_num, "可口+便宜=实惠");
        type(questions.getChildAt(2), R.id.first_num, "多些蔬菜");
        click(form, R.id.save_andcommit);
        await(form::isFinishing);
        String saved = stored("setQuestionnaireResult");
        assertTrue(saved, saved.contains("\"label\":\"饭菜是否可口\",\"name\":\"taste\",\"result\":\"可口+便宜=实惠\""));
        assertTrue(saved.contains("\"result\":\"多些蔬菜\""));

        UpdateFour reopened = start(UpdateFour.class, school(1002));
        // The reopened form restores the third answer without waiting.
        assertEquals("多些蔬菜", text(((ViewGroup) reopened.findViewById(R.id.root_panel)).getChildAt(2), R.id.first_num));
    }

    @Test
    public void aPickedPhotoIsUploadedAndShownInTheFormsPhotoList() throws Exception {
        signIn(INSPECTOR, PASSWORD);
        ReUpdateOne form = start(ReUpdateOne.class, school(1001));
        RecyclerView photos = form.findViewById(R.id.up_img);
        // The list starts with a single tile, the one that adds a photo.
        await(() -> photos.getChildCount() == 1);
        photos.getChildAt(0).performClick();
        // Tapping the add tile shows the panel of picking buttons.
        assertEquals(View.VISIBLE, form.findViewById(R.id.panel_btns).getVisibility());
        pickPhoto(screen(form));
        // The backend's last upload line names the picked file.
        assertTrue(stored("fileUpload").contains("photo_tj.png"));
        assertEquals(View.VISIBLE, photos.getChildAt(0).findViewById(R.id.img_clear).getVisibility());
        // The picked photo comes first and has a clear button; the add tile moves second and has
        // none.
        assertEquals(View.GONE, photos.getChildAt(1).findViewById(R.id.img_clear).getVisibility());
    }
}
