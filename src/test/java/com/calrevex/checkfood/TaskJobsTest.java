/*
 * These tests drive the inspector's task flow through its screens. The task list's tabs each show
 * their own schools, and a school opens the check-in screen (type 1) until a start card is saved
 * for it, and TaskActivity after that. Check-in and check-out send the device's last known
 * location as a six-decimal text, and check-in also sends the time. A session id the service
 * rejects leaves the place lists empty. A newly registered user picks a school through three
 * linked lists, and the request list then shows the application as under review.
 */
package com.calrevex.checkfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.calrevex.checkfood.activitys.CheckSchoolActivity;
import com.calrevex.checkfood.activitys.CheckTaskListActivity;
import com.calrevex.checkfood.activitys.NoteLocationActivity;
import com.calrevex.checkfood.activitys.RequestActivity;
import com.calrevex.checkfood.activitys.TaskActivity;
import com.calrevex.checkfood.utils.CacheTaskStatueByShared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TaskJobsTest extends AppHarness {

    @Test
    public void statusTabsListTheirTasksAndASchoolOpensCheckInOrItsTasks() throws Exception {
        // The default tab lists the task title and two schools.
        signIn(INSPECTOR, PASSWORD);
        CheckTaskListActivity list = start(CheckTaskListActivity.class);
        await(() -> texts(screen(list)).contains("西湖实验小学"));
        assertTrue(texts(screen(list)).contains("2026年秋季食堂督查"));
        assertTrue(texts(screen(list)).contains("滨江中心小学"));

        // The rado04 tab shows a different school and no longer shows the default tab's school.
        click(list, R.id.rado04);
        await(() -> texts(screen(list)).contains("海曙实验小学"));
        assertFalse(texts(screen(list)).contains("西湖实验小学"));

        click(list, R.id.rado03);
        await(() -> texts(screen(list)).contains("西湖实验小学"));
        clickText(screen(list), "西湖实验小学");
        // Without a start card the school opens check-in with type 1 and the school and task ids
        // from the list.
        Intent checkIn = shadowOf(list).getNextStartedActivity();
        assertEquals(NoteLocationActivity.class.getName(), checkIn.getComponent().getClassName());
        assertEquals(1, checkIn.getIntExtra("type", 0));
        assertEquals(1002, checkIn.getIntExtra("school_id", 0));
        assertEquals(1, checkIn.getIntExtra("task_id", 0));

        // After a start card is saved for "1002", the same click opens TaskActivity with the
        // school's name instead.
        CacheTaskStatueByShared.saveStartCard(app, "1002");
        clickText(screen(list), "西湖实验小学");
        Intent task = shadowOf(list).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("西湖实验小学", task.getStringExtra("school"));
    }

    @Test
    public void checkInAndCheckOutStoreTheTimeAndTheDevicesLocation() throws Exception {
        signIn(INSPECTOR, PASSWORD);
        // A last known GPS fix is set; 30.25 and 120.15 printed to six decimals give the address
        // text the screen must show.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.15);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        String address = "纬度 30.250000, 经度 120.150000";

        Intent intent = new Intent().putExtra("school_name", "西湖第一小学").putExtra("task_id", 1)
                .putExtra("school_id", 1001).putExtra("type", 1);
        ActivityController<NoteLocationActivity> screen = Robolectric.buildActivity(NoteLocationActivity.class,
                new Intent(intent).setClass(app, NoteLocationActivity.class)).setup();
        NoteLocationActivity checkIn = screen.get();
        await(() -> address.equals(text(screen(checkIn), R.id.mine_address)));
        // Type 1 shows the start-card title; type 2 shows the end-card title.
        assertEquals("督查任务开始卡", text(screen(checkIn), R.id.txt_title));
        // The clock goes on after the screen was paused and resumed.
        screen.pause();
        // The time field is emptied after resume, so only a tick after the pause can refill it
        // with an hh:mm:ss value.
        Thread.sleep(1000);
        screen.resume();
        type(checkIn, R.id.btn_time, "");
        await(() -> text(screen(checkIn), R.id.btn_time).matches("\\d\\d:\\d\\d:\\d\\d.*"));
        // Submitting sends setFromInfo with the school id, the address and a time in yyyy-MM-dd
        // HH:mm:ss, opens TaskActivity and saves the start card.
        click(checkIn, R.id.note_time);
        await(checkIn::isFinishing);
        assertTrue(stored("setFromInfo").contains("school=1001"));
        assertTrue(stored("setFromInfo").contains("\"address\":\"" + address + "\""));
        assertTrue(stored("setFromInfo").matches(".*\"time\":\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\".*"));
        assertEquals(TaskActivity.class.getName(), shadowOf(checkIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CacheTaskStatueByShared.getStartCard(app, "1001"));

        // putExtra changes the shared intent in place, so check-out reuses every extra with only
        // type switched to 2.
        NoteLocationActivity checkOut = start(NoteLocationActivity.class, intent.putExtra("type", 2));
        await(() -> address.equals(text(screen(checkOut), R.id.mine_address)));
        assertEquals("督查任务结束卡", text(screen(checkOut), R.id.txt_title));
        click(checkOut, R.id.note_time);
        await(checkOut::isFinishing);
        assertTrue(stored("setEndInfo").contains("\"address\":\"" + address + "\""));
    }

    @Test
    public void placeListsStayEmptyWhenTheSessionHasExpired() {
        // A session id the service rejects is saved, so the place list request loads nothing.
        app.getSharedPreferences("pwd_save", 0).edit().putString("userid", "expired").commit();
        CheckSchoolActivity schools = start(CheckSchoolActivity.class);
        // Pending work is let run before the list is counted, so a count of 0 is not just an early
        // read.
        settle();
        assertEquals(0, ((ListView) schools.findViewById(R.id.list_one)).getCount());
    }

    @Test
    public void aSchoolPickedFromThePlaceListsIsAppliedForAndListed() throws Exception {
        // A freshly registered account is used, so its request list shows only the application
        // made here.
        register("13900000003", "apply1");
        signIn("13900000003", "apply1");
        RequestActivity requests = start(RequestActivity.class);
        click(requests, R.id.request_btn);
        Intent pick = shadowOf(requests).getNextStartedActivity();
        assertEquals(CheckSchoolActivity.class.getName(), pick.getComponent().getClassName());

        // Each of the three lists holds two entries; picking zone 0, city 0 and county 1 narrows
        // the schools to one county.
        CheckSchoolActivity schools = start(CheckSchoolActivity.class, pick);
        ListView zones = schools.findViewById(R.id.list_one);
        await(() -> zones.getCount() == 2);
        zones.performItemClick(null, 0, 0);
        ListView cities = schools.findViewById(R.id.list_two);
        await(() -> cities.getCount() == 2);
        cities.performItemClick(null, 0, 0);
        ListView counties = schools.findViewById(R.id.list_three);
        await(() -> counties.getCount() == 2);
        counties.performItemClick(null, 1, 1);
        await(() -> texts(screen(schools)).contains("滨江中心小学") && !texts(screen(schools)).contains("西湖第一小学"));
        // Picking a school finishes the screen with result code 999.
        clickText(screen(schools), "滨江中心小学");
        assertTrue(schools.isFinishing());
        assertEquals(999, shadowOf(schools).getResultCode());

        // The pick is handed back by hand; the request list then shows the application as under
        // review.
        shadowOf(requests).receiveResult(pick, 999, shadowOf(schools).getResultIntent());
        await(() -> texts(screen(requests)).contains("申请督查滨江中心小学"));
        assertEquals("申请已提交", toast());
        assertTrue(texts(screen(requests)).contains("审核中"));
        // A direct getJiheTask query with status 0 for this session must also list the school.
        assertTrue(post("getJiheTask", "ses_id=" + app.getSharedPreferences("pwd_save", 0).getString("userid", "")
                + "&page=1&limit=999&status=0").toString().contains("滨江中心小学"));
    }
}
