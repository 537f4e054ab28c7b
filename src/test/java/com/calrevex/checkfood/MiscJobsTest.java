/*
 * Covers the remaining screens: push-message handling in DemoIntentService and the message list,
 * identity submission with gallery-picked card images, the privacy page, screens that show only
 * their layout, and the UpdateOne and UpdateThree forms. Like the other suites, it drives
 * activities through AppHarness. It checks results in what the backend logged as stored, or in the
 * answer to a direct post.
 */
package com.calrevex.checkfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calrevex.checkfood.activitys.CheckTaskListActivity;
import com.calrevex.checkfood.activitys.DiscribtionActivity;
import com.calrevex.checkfood.activitys.MessageActivity;
import com.calrevex.checkfood.activitys.TaskByGroupActivty;
import com.calrevex.checkfood.activitys.UserInfoCommitActivity;
import com.calrevex.checkfood.activitys.download.ShowFour;
import com.calrevex.checkfood.activitys.download.ShowOne;
import com.calrevex.checkfood.activitys.download.ShowThree;
import com.calrevex.checkfood.activitys.download.ShowTwo;
import com.calrevex.checkfood.activitys.update.ReUpdateFour;
import com.calrevex.checkfood.activitys.update.ReUpdateTwo;
import com.calrevex.checkfood.activitys.update.UpdateOne;
import com.calrevex.checkfood.activitys.update.UpdateThree;
import com.calrevex.checkfood.httputils.HttpUtils;
import com.calrevex.checkfood.service.DemoIntentService;
import com.igexin.sdk.message.GTNotificationMessage;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MiscJobsTest extends AppHarness {

    @Test
    public void aDeliveredNotificationIsListedAndOpensTheTaskList() {
        // setupService creates the service, and the test then calls its message callbacks
        // directly.
        DemoIntentService service = Robolectric.setupService(DemoIntentService.class);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        service.onNotificationMessageArrived(app, new GTNotificationMessage("新任务", "请督查西湖第一小学"));
        service.onNotificationMessageClicked(app, new GTNotificationMessage("新任务", "请督查西湖第一小学"));
        // The click callback starts MessageActivity from the application context, so the intent is
        // read from the application's shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());

        MessageActivity messages = start(MessageActivity.class, opened);
        await(() -> texts(screen(messages)).contains("新任务"));
        List<String> shown = texts(messages.findViewById(R.id.task_list));
        // The row's texts come in layout order: the arrival time first, then the title, then the
        // message text at index 2.
        assertTrue(shown.toString(), shown.get(0).matches(day + " \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("请督查西湖第一小学", shown.get(2));
        clickText(screen(messages), "新任务");
        assertEquals(CheckTaskListActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
    }

    /** Picks an image for the card from the gallery; its upload starts at once. */
    private void pickIdImage(UserInfoCommitActivity auth, int card, String file) throws InterruptedException {
        // PictureSelector ignores a request that comes within 800 ms of the one before.
        Thread.sleep(850);
        // Tapping the card leads to menu item 1, the gallery. The picked file is then handed to
        // the selector's listener, as the gallery would answer.
        click(auth, card);
        auth.onContextItemSelected(new RoboMenuItem(1));
        LocalMedia picked = new LocalMedia();
        picked.setPath(new File(file).getAbsolutePath());
        PictureSelectionConfig.listener.onResult(List.of(picked));
    }

    @Test
    public void identityImagesAreUploadedAndTheIdentitySubmitted() throws Exception {
        register("13900000004", "auth01");
        String session = signIn("13900000004", "auth01");
        UserInfoCommitActivity auth = start(UserInfoCommitActivity.class, new Intent().putExtra("tel", "13900000004"));
        // The policy panel is shown first; declining it hides the panel, and the rest of the
        // screen stays usable.
        assertEquals(View.VISIBLE, auth.findViewById(R.id.prolicy_panel).getVisibility());
        click(auth, R.id.btn_no);
        assertEquals(View.GONE, auth.findViewById(R.id.prolicy_panel).getVisibility());

        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        // The failed upload runs on a worker thread, so a default handler collects any uncaught
        // exception. The test then asserts that none occurred and restores the previous handler
        // before the next picks.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        pickIdImage(auth, R.id.card_zm, "src/main/res/drawable/missing.png");
        await(() -> text(screen(auth), R.id.name01).contains("图片上传出错了"));
        Thread.setDefaultUncaughtExceptionHandler(was);
        assertEquals(List.of(), crashes);
        // The second card is picked before the first one's answer has arrived.
        pickIdImage(auth, R.id.card_zm, "src/main/res/drawable/load_img.png");
        pickIdImage(auth, R.id.card_fm, "src/main/res/drawable/in_show.png");
        // Splitting around the success text gives three pieces once the text occurs twice with
        // text around each, so this waits until both cards report a successful upload.
        await(() -> text(screen(auth), R.id.name01).split("图片上传成功").length == 3);

        type(auth, R.id.true_name, "李明");
        // A 14-digit id number is refused on the spot; the 18-digit one below is accepted.
        type(auth, R.id.true_idcard, "33010619900101");
        click(auth, R.id.commit);
        assertEquals("你输入的身份证号码有误，请查正!", toast());
        type(auth, R.id.true_idcard, "330106199001011234");
        click(auth, R.id.commit);
        await(auth::isFinishing);
        assertEquals("提交成功，等待审核", toast());
        String identity = stored("userAuth");
        assertTrue(identity, identity.contains("\"idcard\":\"330106199001011234\""));
        // String.matches must cover the whole line, hence the leading and trailing ".*". The
        // numeric path segment varies from upload to upload.
        assertTrue(identity.matches(".*\"idcard_img1\":\"https://upload.example/files/\\d+/load_img.png\".*"));
        assertTrue(identity.matches(".*\"idcard_img2\":\"https://upload.example/files/\\d+/in_show.png\".*"));
        // Reading the user back with the session shows that the submitted name was saved.
        assertEquals("李明", post("getUser", "ses_id=" + session).getJSONObject("data").getString("name"));
    }

    @Test
    public void privacyPageLoadsThePolicy() {
        DiscribtionActivity page = start(DiscribtionActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("https://www.service-host.example/ysxy_jhapp.html", url);
        // Fetches the same address directly to check that it serves the policy text.
        assertTrue(new HttpUtils().getMethodRequest(url, "").contains("隐私政策"));
    }

    @Test
    public void screensThatNothingStartsOpenWithTheirLayouts() {
        Class<?>[] screens = {ShowOne.class, ShowTwo.class, ShowThree.class, ShowFour.class,
                ReUpdateTwo.class, ReUpdateFour.class, TaskByGroupActivty.class};
        // Matched to the screens by index: each screen's content must show exactly one text, its
        // title.
        String[] titles = {"学校基本情况", "就餐人数", "食堂评估", "问卷调查", "就餐人数", "问卷调查", "分组任务"};
        for (int i = 0; i < screens.length; i++) {
            Activity opened = start(screens[i].asSubclass(Activity.class));
            assertEquals(List.of(titles[i]), texts(opened.findViewById(android.R.id.content)));
        }
    }

    @Test
    public void updateOneAndUpdateThreeSubmitTheirForms() throws Exception {
        signIn(INSPECTOR, PASSWORD);
        Intent school = new Intent().putExtra("school", "西湖实验小学").putExtra("school_id", 1002).putExtra("task_id", 1);
        UpdateOne one = start(UpdateOne.class, school);
        ViewGroup fields = one.findViewById(R.id.root_view);
        await(() -> fields.getChildCount() == 2);
        // The "+" must be posted as typed, as the first check after submitting shows.
        type(fields.getChildAt(0), R.id.first_num, "640+12");
        pickPhoto(screen(one));
        clearPhoto(screen(one));
        click(one, R.id.commit);
        await(one::isFinishing);
        assertTrue(stored("setSchoolprofileResult").contains("\"result\":\"640+12\""));
        assertTrue(stored("setSchoolprofileResult").contains("\"label\":\"稽核路况\",\"name\":\"稽核路况\",\"result\":\"\""));

        UpdateThree three = start(UpdateThree.class, school);
        ViewGroup questions = three.findViewById(R.id.root_queslist);
        // The question rows are built from the server's answer. The group in child 1 is the first
        // question, and its second button is posted as the -2 answer.
        await(() -> questions.getChildCount() == 5);
        RadioGroup first = questions.getChildAt(1).findViewById(R.id.root_question);
        ((RadioButton) first.getChildAt(1)).setChecked(true);
        // Hands the form a camera result for a file that does not exist. The upload fails with a
        // toast, and the form can still be submitted afterwards.
        three.takeSuccess(new TResult(new TImage(new File("src/main/res/drawable/missing.png").getAbsolutePath(), TImage.FromType.OTHER)));
        await(() -> "上传失败".equals(toast()));
        type(three, R.id.bz_text, "后厨地面湿滑+需整改");
        click(three, R.id.save_andcommit);
        await(three::isFinishing);
        String saved = stored("setEvaluationResult");
        assertTrue(saved, saved.contains("{\"questionLabel\":\"食材索证索票是否齐全\",\"answerLabel\":\"不齐全\",\"value\":\"-2\""));
        assertTrue(saved.contains("{\"questionLabel\":\"餐厅是否整洁\",\"answerLabel\":\"整洁\""));
        // The remark is posted as a textarea entry with its text unchanged.
        assertTrue(saved.contains("{\"type\":\"textarea\",\"label\":\"备注\",\"result\":\"后厨地面湿滑+需整改\"}"));
    }
}
