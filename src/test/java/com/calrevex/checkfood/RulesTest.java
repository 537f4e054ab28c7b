/*
 * Robolectric tests that each pin down one rule of the app's pieces. They cover how MyHttpResponse
 * reports outcomes through its callback when run on MyThreadPool, and how SetNJActivity holds its
 * registered work until a matching permission result grants everything. They also cover how
 * CacheTaskStatueByShared keys its flags, how PlaceAdapter and MyRadioGroup keep a single
 * selection, how the summary screen sorts saved answers into deductions and bonuses, that forms
 * get back unsaved answers after being destroyed, and that FileUtils gives null for a document row
 * with no path. Each test builds its own inputs, mostly through helpers inherited from AppHarness.
 */
package com.calrevex.checkfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calrevex.checkfood.activitys.SetNJActivity;
import com.calrevex.checkfood.activitys.update.ReUpdateThree;
import com.calrevex.checkfood.activitys.update.UpShortLineActivity;
import com.calrevex.checkfood.activitys.update.UpdateFour;
import com.calrevex.checkfood.beans.BeanPlace;
import com.calrevex.checkfood.beans.PlaceAdapter;
import com.calrevex.checkfood.httputils.MyHttpResponse;
import com.calrevex.checkfood.httputils.MyThreadPool;
import com.calrevex.checkfood.httputils.NetWorlkCallBack;
import com.calrevex.checkfood.utils.CacheTaskStatueByShared;
import com.calrevex.checkfood.utils.FileUtils;
import com.calrevex.checkfood.widget.MyRadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class RulesTest extends AppHarness {

    /** Runs one request through MyHttpResponse and the pool, as the screens do; returns "ok:" or "error:" and the text. */
    private String request(String url, int type) {
        // A one-slot array lets the anonymous callback set the result: the array reference stays
        // final while its slot changes, and the slot stays null until one of the two callbacks
        // fires.
        String[] answer = new String[1];
        // The session body and the type constant are the only inputs; MY_POST and MY_GET choose
        // the method, and the tests below show the two methods word some failures differently.
        MyHttpResponse response = new MyHttpResponse(url, "ses_id=none", type, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String msg) {
                answer[0] = "ok:" + msg;
            }

            @Override
            public void getErrorMsg(String msg) {
                answer[0] = "error:" + msg;
            }
        });
        // A fresh pool of one thread per request means the callback fires off the test thread, so
        // the answer is read only after the await below sees the slot filled.
        new MyThreadPool(1).addThreadToPool(response, "rule");
        await(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void failedConnectionsAndNon200AnswersReachTheErrorCallbackWithoutTheDash() {
        // A reachable URL answering 200 reaches the success callback with its raw body, even when
        // that body reports an expired login, so a code of 0 in the JSON is not treated as an
        // error here.
        assertEquals("ok:{\"code\":0,\"msg\":\"登录已失效，请重新登录\"}", request("https://www.service-host.example/?id=520&cmd=getUser", MyHttpResponse.MY_POST));
        // A 404 reaches the error callback with the status code appended to a fixed text, the same
        // for POST and GET.
        assertEquals("error:网络连接错误码404", request("https://www.service-host.example/missing", MyHttpResponse.MY_POST));
        assertEquals("error:网络连接错误码404", request("https://www.service-host.example/missing", MyHttpResponse.MY_GET));
        // For a refused connection POST passes on the exception message, while GET reports its own
        // fixed text instead.
        assertEquals("error:Connection refused", request("https://www.service-host.example:81/", MyHttpResponse.MY_POST));
        assertEquals("error:不能HttpURLConnection对象", request("https://www.service-host.example:81/", MyHttpResponse.MY_GET));
        // An empty URL fails while parsing: java.net.URL's message is "no protocol: " followed by
        // the empty spec, so the text ends in a space.
        assertEquals("error:no protocol: ", request("", MyHttpResponse.MY_POST));
    }

    @Test
    public void permissionWorkRunsWhenAllAreGrantedAndNotAfterADenial() {
        // The counter sits in an array so the lambdas below can increment it.
        int[] runs = {0};
        SetNJActivity granted = start(SetNJActivity.class);
        // With no permission denied, checkPermissions runs the registered work at once, taking the
        // count from 0 to 1.
        granted.setNowUseing(() -> runs[0]++);
        granted.checkPermissions();
        assertEquals(1, runs[0]);

        // Denying a single permission makes the next screen ask for permissions instead of running
        // the work.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SetNJActivity asking = start(SetNJActivity.class);
        asking.setNowUseing(() -> runs[0]++);
        asking.checkPermissions();
        assertEquals(1, runs[0]);
        assertNotNull(shadowOf(asking).getLastRequestedPermission());
        String[] wanted = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // A result on request code 0 with any denial leaves the count at 1 and shows the toast
        // asserted below.
        asking.onRequestPermissionsResult(0, wanted, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(1, runs[0]);
        assertEquals("未授权", toast());
        // All granted but on request code 1 still runs nothing, so results are matched on the
        // request code as well as on the grants.
        asking.onRequestPermissionsResult(1, wanted, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, runs[0]);
        // Only request code 0 with every permission granted runs the work, taking the count to 2.
        asking.onRequestPermissionsResult(0, wanted, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(2, runs[0]);
    }

    @Test
    public void taskStatusIsKeptPerSchoolAndSection() {
        // Marking section 2 of school "1001" leaves section 3 of that school and section 2 of
        // school "1002" unset, so each flag is keyed by both values.
        CacheTaskStatueByShared.cacheStatue(app, "1001", 2);
        assertTrue(CacheTaskStatueByShared.getCacheStatue(app, "1001", 2));
        assertFalse(CacheTaskStatueByShared.getCacheStatue(app, "1001", 3));
        assertFalse(CacheTaskStatueByShared.getCacheStatue(app, "1002", 2));
        // The start card is a separate per-school flag, false until saveStartCard is called for
        // that school.
        assertFalse(CacheTaskStatueByShared.getStartCard(app, "1001"));
        CacheTaskStatueByShared.saveStartCard(app, "1001");
        assertTrue(CacheTaskStatueByShared.getStartCard(app, "1001"));
        assertFalse(CacheTaskStatueByShared.getStartCard(app, "1002"));
    }

    @Test
    public void placeAdapterMovesTheHighlight() {
        List<BeanPlace> places = new ArrayList<>(List.of(new BeanPlace(1, "华东区"), new BeanPlace(2, "华北区")));
        PlaceAdapter adapter = new PlaceAdapter(app, places);
        LinearLayout parent = new LinearLayout(app);
        // The selection is set before any row is built; getView colours the selected row #ff0000
        // and every other row #333333.
        adapter.setSelectedPosition(1);
        TextView first = adapter.getView(0, null, parent).findViewById(R.id.place_name);
        TextView second = adapter.getView(1, null, parent).findViewById(R.id.place_name);
        assertEquals("华北区", second.getText().toString());
        assertEquals(Color.parseColor("#333333"), first.getCurrentTextColor());
        assertEquals(Color.parseColor("#ff0000"), second.getCurrentTextColor());
        // Passing the earlier red row back as convertView checks that a reused row is recoloured
        // rather than left in its old colour.
        adapter.setSelectedPosition(0);
        View recycled = adapter.getView(1, second, parent);
        assertEquals(Color.parseColor("#333333"), ((TextView) recycled.findViewById(R.id.place_name)).getCurrentTextColor());
        assertEquals(Color.parseColor("#ff0000"), ((TextView) adapter.getView(0, null, parent).findViewById(R.id.place_name)).getCurrentTextColor());
    }

    @Test
    public void nestedRadiosOfMyRadioGroupStayExclusive() {
        LayoutInflater inflater = LayoutInflater.from(app);
        // Each answer's RadioButton sits inside its own row layout, so the buttons are not direct
        // children of the group; ids 0 to 2 make a reported id equal the answer's index.
        View question = inflater.inflate(R.layout.item_question_label, null);
        MyRadioGroup group = question.findViewById(R.id.root_question);
        List<RadioButton> answers = new ArrayList<>();
        for (int j = 0; j < 3; j++) {
            View row = inflater.inflate(R.layout.item_answer_with_bk, null);
            RadioButton answer = row.findViewById(R.id.sing_answer_bt);
            answer.setId(j);
            answers.add(answer);
            group.addView(row, j, new MyRadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        List<Integer> reported = new ArrayList<>();
        // Records every id the group reports, in order, to show each click is reported exactly
        // once.
        group.setOnCheckedChangeListener((g, checkedId) -> reported.add(checkedId));
        answers.get(2).performClick();
        answers.get(0).performClick();
        // Clicking answer 2 then answer 0 reports both, and the nested button 2 is cleared, so
        // exclusivity reaches past the wrapping rows.
        assertEquals(List.of(2, 0), reported);
        assertTrue(answers.get(0).isChecked());
        assertFalse(answers.get(2).isChecked());
        assertFalse(answers.get(1).isChecked());
        assertEquals(0, group.getCheckedRadioButtonId());
    }

    @Test
    public void summaryCountsZeroOrLessAsDeductionAndUnparsableAsBonus() {
        // The first answer's value "0" is selected with a reason, so it is a deduction shown with
        // the reason in brackets. The second's value "约2" cannot be parsed and is counted as a
        // bonus. The third is not selected and lands in neither list.
        String form = "{\"data\":[{\"content\":["
                + "{\"label\":\"留样是否规范\",\"values\":[{\"label\":\"未留样\",\"value\":\"0\",\"selected\":true,\"reason\":\"无留样柜\"}]},"
                + "{\"label\":\"消毒记录\",\"values\":[{\"label\":\"有\",\"value\":\"约2\",\"selected\":true}]},"
                + "{\"label\":\"餐厅是否整洁\",\"values\":[{\"label\":\"整洁\",\"value\":\"1\",\"selected\":false}]}]}]}";
        // The summary reads the form for school 7 from the "save_result" preferences under the key
        // "7_three".
        app.getSharedPreferences("save_result", 0).edit().putString("7_three", form).commit();
        UpShortLineActivity summary = start(UpShortLineActivity.class, new Intent().putExtra("school_id", 7));
        // Both lists are checked only once the bonus list has content; each list opens with its
        // heading and numbers its own lines from 1.
        await(() -> !texts(summary.findViewById(R.id.question_good)).isEmpty());
        assertEquals(List.of("* 扣分项", "1、留样是否规范(无留样柜)"), texts(summary.findViewById(R.id.question_bad)));
        assertEquals(List.of("* 加分项", "1、消毒记录"), texts(summary.findViewById(R.id.question_good)));
    }

    @Test
    public void formsKeepUnsavedAnswersAcrossPause() throws Exception {
        signIn(INSPECTOR, PASSWORD);
        // The same extras open each form twice, so the reopened screen reads the same saved
        // answers.
        Intent school = new Intent().putExtra("school", "滨江中心小学").putExtra("school_id", 1003).putExtra("task_id", 2);
        // A controller lets the test pause, stop and destroy the screen itself, with nothing saved
        // by hand.
        ActivityController<UpdateFour> four = Robolectric.buildActivity(UpdateFour.class, new Intent(school).setClass(app, UpdateFour.class)).setup();
        ViewGroup questions = four.get().findViewById(R.id.root_panel);
        // Of the three question rows, the second is typed into and checked after reopening.
        await(() -> questions.getChildCount() == 3);
        type(questions.getChildAt(1), R.id.first_num, "充足");
        four.pause().stop().destroy();
        UpdateFour reopened = start(UpdateFour.class, new Intent(school));
        assertEquals("充足", text(((ViewGroup) reopened.findViewById(R.id.root_panel)).getChildAt(1), R.id.first_num));

        // ReUpdateThree repeats the check for a radio choice: after destroy and restart, "规范
        // (2分)" must still be checked and "未留样  (0分)" not.
        ActivityController<ReUpdateThree> three = Robolectric.buildActivity(ReUpdateThree.class, new Intent(school).setClass(app, ReUpdateThree.class)).setup();
        await(() -> texts(screen(three.get())).contains("留样是否规范"));
        clickText(screen(three.get()), "规范  (2分)");
        three.pause().stop().destroy();
        ReUpdateThree again = start(ReUpdateThree.class, new Intent(school));
        await(() -> find(screen(again), "规范  (2分)") != null);
        assertTrue(((RadioButton) find(screen(again), "规范  (2分)")).isChecked());
        assertFalse(((RadioButton) find(screen(again), "未留样  (0分)")).isChecked());
    }

    /** A document provider whose rows name a file but give no path to it. */
    public static class NamesOnlyProvider extends ContentProvider {
        /**
         * Kept static so the test can check the cursor that FileUtils received; each query
         * replaces it.
         */
        static MatrixCursor last;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only the display-name column, so there is no column a file path could
            // come from.
            last = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            last.addRow(new Object[] {"photo.jpg"});
            return last;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedDocumentWithoutAFilePathGivesNoPathAndClosesItsCursor() {
        Robolectric.setupContentProvider(NamesOnlyProvider.class, "names.only");
        // FileUtils must give null for such a row and still close the cursor it queried.
        assertNull(FileUtils.getFilePathByUri_BELOWAPI11(Uri.parse("content://names.only/1"), app));
        assertTrue(NamesOnlyProvider.last.isClosed());
    }
}
