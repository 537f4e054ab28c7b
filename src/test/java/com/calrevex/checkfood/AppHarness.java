package com.calrevex.checkfood;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrevex.checkfood.activitys.ServiceController;
import com.calrevex.checkfood.httputils.HttpUtils;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the backend stand-in (stubs/with-backend.sh brings it up).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static final String INSPECTOR = "13800138000";
    protected static final String PASSWORD = "123456";
    protected Application app;

    @Before
    public void behindSwitchOff() {
        app = RuntimeEnvironment.getApplication();
        // The user has granted what the app asks for (see RulesTest for a denial).
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // Tests of the other jobs begin behind the remote switch-off (AccountJobsTest shows it).
        ServiceController.ON_LINE = false;
    }

    /** Lets the main looper run until the condition holds; answers come from worker threads. */
    protected static void await(BooleanSupplier condition) {
        // Gives up after 20 s with an AssertionError, so a missing answer fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // idleFor moves the main looper's clock by 20 ms and runs what is due. The sleep gives
            // worker threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever became due after the last check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run for a while, for an answer that changes nothing a test can wait on. */
    protected static void settle() {
        // Fixed at 1.5 s; the condition becomes true only with time.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass replaces the intent's target, so an intent captured from another screen can
        // start this one. setup runs create, start and resume.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    /** Signs in as MainActivity does: the session id goes to pwd_save under "userid". */
    protected String signIn(String phone, String password) throws Exception {
        // The password is sent as given, so callers encode form characters.
        String answer = new HttpUtils().postMethodRequest("https://www.checkfood-api.example/?id=520&cmd=login",
                "telephone=" + phone + "&password=" + password);
        // data.ses_id is what later requests send as the session.
        String session = new JSONObject(answer).getJSONObject("data").getString("ses_id");
        app.getSharedPreferences("pwd_save", Context.MODE_PRIVATE).edit()
                .putString("userid", session).commit();
        return session;
    }

    /** Posts a command to the backend as the app does, and returns its JSON answer. */
    protected static JSONObject post(String cmd, String params) throws Exception {
        // params are sent as given, so callers form-encode their values.
        return new JSONObject(new HttpUtils().postMethodRequest("https://www.service-host.example/?id=520&cmd=" + cmd, params));
    }

    protected static List<String> backendLog() {
        try {
            // The log path comes from the checkfood.backend.log system property.
            return Files.readAllLines(Path.of(System.getProperty("checkfood.backend.log")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The last code the backend "sent" to the phone (it writes SMS codes to its log). */
    protected static String smsCode(String phone) {
        String code = null;
        for (String line : backendLog()) {
            // The trailing space keeps a shorter phone from matching a longer one, e.g. 1390000000
            // against 13900000001.
            if (line.startsWith("SMS " + phone + " ")) {
                // The code is the last space-separated field. Later lines overwrite earlier ones,
                // so the newest code wins; null if none was sent.
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    /** The last thing the backend stored for this command, as it logged it. */
    protected static String stored(String cmd) {
        String last = null;
        for (String line : backendLog()) {
            if (line.startsWith("STORED " + cmd + " ")) {
                // Returns the whole log line. The last match wins, and the result is null when
                // nothing was stored.
                last = line;
            }
        }
        return last;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        type(screen(activity), id, text);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // Only visible TextViews are collected. Buttons and edit fields count as TextViews too.
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** The TextView under root that shows exactly this text. */
    protected static TextView find(View root, String text) {
        // Depth-first: the first match in layout order wins, and null means no match.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing this text, or its nearest clickable parent (a list row). */
    protected static void clickText(View root, String text) {
        View view = find(root, text);
        // Climbs from the text to its first clickable ancestor, such as a list row.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    protected static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks a photo into the first photo list under root, as the gallery answers; its upload starts. */
    protected static void startPhotoPick(View root) throws InterruptedException {
        RecyclerView photos = root.findViewById(R.id.up_img);
        // The one child is the add slot shown before any photo.
        await(() -> photos.getChildCount() == 1);
        // PictureSelector ignores a request that comes within 800 ms of the one before.
        Thread.sleep(850);
        // Tapping the slot shows the buttons panel.
        photos.getChildAt(0).performClick();
        root.findViewById(R.id.btn02).performClick();
        LocalMedia picked = new LocalMedia();
        // Resolved against the working directory.
        picked.setPath(new File("src/main/res/drawable/photo_tj.png").getAbsolutePath());
        // onResult goes to whatever listener the btn02 click left in PictureSelectionConfig.
        PictureSelectionConfig.listener.onResult(List.of(picked));
    }

    /** Picks a photo as startPhotoPick does and waits until the list shows it. */
    protected static void pickPhoto(View root) throws InterruptedException {
        startPhotoPick(root);
        RecyclerView photos = root.findViewById(R.id.up_img);
        // Two children: the picked photo and the add slot.
        await(() -> photos.getChildCount() == 2);
    }

    /** Clears the first photo of the first photo list under root. */
    protected static void clearPhoto(View root) {
        RecyclerView photos = root.findViewById(R.id.up_img);
        photos.getChildAt(0).findViewById(R.id.img_clear).performClick();
        // Only the add slot is left.
        await(() -> photos.getChildCount() == 1);
    }

    /** Waits, without running the main looper, until the backend has stored an upload after before. */
    protected static void uploadArrives(String before) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // String.valueOf makes a null "before" compare as "null", so a first upload is still seen.
        // The loop ends on a new stored line or silently after 20 s. The main looper does not run
        // here, so the app has not handled the answer yet.
        while (String.valueOf(before).equals(String.valueOf(stored("fileUpload"))) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Registers a new user through the backend's smscode and register commands. */
    protected static void register(String phone, String password) throws Exception {
        post("smscode", "telephone=" + phone);
        // The password is sent as given; encode form characters first.
        post("register", "telephone=" + phone + "&smscode=" + smsCode(phone) + "&password=" + password);
    }
}
