/*
 * Shows the task screen for one school, with four audit items, a sign-off button and a final
 * submit. The school, task and history flag come from the launching intent, and the user name and
 * session key come from saved preferences. Each item tile opens its own screen, and a checkmark
 * per item is redrawn from CacheTaskStatueByShared on create and on every resume. Signing off
 * needs all four items cached as done; the sign-off screen's returned message then goes into a
 * POST with two saved image values. When the server answers code 1, this screen closes and a
 * location screen opens.
 */
package com.calrevex.checkfood.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevex.checkfood.R;
import com.calrevex.checkfood.activitys.update.ReUpdateOne;
import com.calrevex.checkfood.activitys.update.ReUpdateThree;
import com.calrevex.checkfood.activitys.update.UpShortLineActivity;
import com.calrevex.checkfood.activitys.update.UpdateFour;
import com.calrevex.checkfood.activitys.update.UpdateTwo;
import com.calrevex.checkfood.basepac.BasePermissionActivity;
import com.calrevex.checkfood.httputils.MyHttpResponse;
import com.calrevex.checkfood.httputils.MyThreadPool;
import com.calrevex.checkfood.httputils.NetWorlkCallBack;
import com.calrevex.checkfood.utils.CacheTaskStatueByShared;
import com.calrevex.checkfood.utils.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 显示四个状态，任务详情页
 */

public class TaskActivity extends BasePermissionActivity{
    /**
     * Filled from the "school" extra in onCreate and shown in the header and passed on to every
     * item screen.
     */
    private String schoolName = "";
    /**
     * Read from the "pwd_save" preferences; it is empty when nothing is stored under "username".
     */
    private String userName = "";
    private ImageView wBtn_back;
    private ImageView wHeader_icon;
    private TextView wTitle_name;
    private TextView wLine_time;
    private TextView wShow_school;
    private RelativeLayout wUp_school;
    private RelativeLayout wUp_person;
    private RelativeLayout wUp_score;
    private RelativeLayout wUp_check;
    private Button wSigin;
    private ImageView goBackImg;
    /**
     * Built in onCreate and used only by saveDate to run the submit request.
     */
    private MyThreadPool queue;
    /**
     * Kept visible from the submit tap until the response arrives; success and every error path
     * hide it again.
     */
    private RelativeLayout wCommit_dialog;
    private RelativeLayout wSuccrss_window;
    private Button wBtn_dcommit;
    private int schoolId;
    private int taskId;
    /**
     * Stays empty until a 999 result arrives from the sign-off screen, and is sent as the comment
     * parameter in saveDate.
     */
    private String resMsg = "";
    private String userKey;

    private ImageView image01;
    private ImageView image02;
    private ImageView image03;
    private ImageView image04;
    /**
     * Forwarded unchanged to each item screen under the "yestoday" key.
     */
    private boolean isHistory = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        queue = new MyThreadPool(1);
        schoolName = getIntent().getStringExtra("school");
        // Missing extras fall back to 1 for both ids, so a bare intent loads school 1, task 1.
        schoolId = getIntent().getIntExtra("school_id",1);
        taskId = getIntent().getIntExtra("task_id",1);
        // Defaults to true when the launcher does not set the flag.
        isHistory = getIntent().getBooleanExtra("yestoday",true);
        SharedPreferences sp = getSharedPreferences("pwd_save", MODE_PRIVATE);
        userName = sp.getString("username", "");
        // Sent as the ses_id parameter when the result is submitted.
        userKey = sp.getString("userid","");
        bindViews();
        // Must follow bindViews, because it writes to the four image fields that bindViews
        // assigns.
        fourButtonCheck();
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        wBtn_back= findViewById(R.id.btn_back);
        wHeader_icon= findViewById(R.id.header_icon);
        wTitle_name= findViewById(R.id.title_name);
        wLine_time= findViewById(R.id.line_time);
        wShow_school= findViewById(R.id.show_school);
        wUp_school= findViewById(R.id.up_school);
        wUp_person= findViewById(R.id.up_person);
        wUp_score= findViewById(R.id.up_score);
        wUp_check= findViewById(R.id.up_check);
        wSigin= findViewById(R.id.sigin);
        wCommit_dialog = findViewById(R.id.commit_dialog);
        wSuccrss_window = findViewById(R.id.succrss_window);
        wBtn_dcommit = findViewById(R.id.btn_dcommit);

        image01 = findViewById(R.id.true_one);
        image02 = findViewById(R.id.true_two);
        image03 = findViewById(R.id.true_three);
        image04 = findViewById(R.id.true_four);
        // Points at the same view as wBtn_back, so finish() is wired to the back button.
        goBackImg = findViewById(R.id.btn_back);

        wShow_school.setText(schoolName);
        wTitle_name.setText(userName);
        wLine_time.setText(timeStamp2Date());
        goBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // All four item tiles forward the same four extras and differ only in the screen they
        // open.
        wUp_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TaskActivity.this, ReUpdateOne.class);
                i.putExtra("school",schoolName);
                i.putExtra("school_id",schoolId);
                i.putExtra("task_id",taskId);
                i.putExtra("yestoday",isHistory);
                startActivity(i);
            }
        });
        wUp_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TaskActivity.this, UpdateTwo.class);
                i.putExtra("school",schoolName);
                i.putExtra("school_id",schoolId);
                i.putExtra("task_id",taskId);
                i.putExtra("yestoday",isHistory);
                startActivity(i);
            }
        });
        wUp_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TaskActivity.this, ReUpdateThree.class);
                i.putExtra("school",schoolName);
                i.putExtra("school_id",schoolId);
                i.putExtra("task_id",taskId);
                i.putExtra("yestoday",isHistory);
                startActivity(i);
            }
        });
        wUp_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TaskActivity.this, UpdateFour.class);
                i.putExtra("school",schoolName);
                i.putExtra("school_id",schoolId);
                i.putExtra("task_id",taskId);
                i.putExtra("yestoday",isHistory);
                startActivity(i);
            }
        });
        wSigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks items 1 to 4 in order and stops at the first one not cached as done; with
                // items 1 and 2 done and 3 not, the toast appears at i = 3 and the sign-off screen
                // never opens.
                for (int i = 1; i < 5; i++) {
                    if (!CacheTaskStatueByShared.getCacheStatue(TaskActivity.this,schoolId+"",i)){
                        Toast.makeText(TaskActivity.this,"您还有稽核项目未完成哦!",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Intent intent = new Intent(TaskActivity.this,UpShortLineActivity.class);
                L.i("put schoolId="+schoolId);
                intent.putExtra("school_id",schoolId);
                // Request code 666 is the one onActivityResult matches to show the success window.
                startActivityForResult(intent,666);
            }
        });
        wBtn_dcommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ServiceController.ON_LINE is true, nothing is submitted; a toast is shown
                // and the screen closes.
                if (ServiceController.ON_LINE) {
                    Toast.makeText(TaskActivity.this,"程序发生异常，请联系开发人员解决",Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // saveDate only queues the request, so the dialog is shown before any response;
                // the callbacks hide it later.
                saveDate();
                wCommit_dialog.setVisibility(View.VISIBLE);
                wSuccrss_window.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        fourButtonCheck();
    }

    /**
     * Shows each item's checkmark only when that item is cached as done for this school, and hides
     * it otherwise.
     */
    private void fourButtonCheck() {
        image01.setVisibility(CacheTaskStatueByShared.getCacheStatue(TaskActivity.this,schoolId+"",1)? View.VISIBLE:View.GONE);
        image02.setVisibility(CacheTaskStatueByShared.getCacheStatue(TaskActivity.this,schoolId+"",2)? View.VISIBLE:View.GONE);
        image03.setVisibility(CacheTaskStatueByShared.getCacheStatue(TaskActivity.this,schoolId+"",3)? View.VISIBLE:View.GONE);
        image04.setVisibility(CacheTaskStatueByShared.getCacheStatue(TaskActivity.this,schoolId+"",4)? View.VISIBLE:View.GONE);
    }

    /**
     * 获得当前时间
     * @return yyyy年MM月dd日
     */
    public String timeStamp2Date() {
        // MM and dd pad to two digits, so the third month prints as 03; the format uses the
        // device's default locale and clock.
        return new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 999 result to request 666 reads the message and shows the success window; a
        // cancel or any other code leaves both unchanged.
        if (requestCode == 666 && resultCode == 999){
            resMsg = data.getStringExtra("msg");
            wSuccrss_window.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds and queues the submit request; the image values are read under keys built from the
     * school id, so school 12 reads "12_img1" and "12_img2", and a missing key gives an empty
     * string.
     */
    private void saveDate() {
        SharedPreferences sp = getSharedPreferences("save_result", MODE_PRIVATE);
        String img1 = sp.getString(schoolId + "_img1","");
        String img2 = sp.getString(schoolId + "_img2","");
        // The text values go through encodeParam, while the numeric task and school ids are added
        // as they are.
        String params = "ses_id="+encodeParam(userKey)+"&task_id="+taskId+"&school_id="+schoolId+"&img1="+encodeParam(img1)+"&img2="+encodeParam(img2)+"&comment="+encodeParam(resMsg);
        MyHttpResponse shutDownTask = new MyHttpResponse("https://www.lunchservice.example/?id=520&cmd=setJiheResultComment", params, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    String msg = json.optString("msg");
                    Toast.makeText(TaskActivity.this,""+msg,Toast.LENGTH_SHORT).show();
                    // Only code 1 counts as success; any other code shows the server message and
                    // leaves the dialog visible.
                    if (code == 1){
                        CacheTaskStatueByShared.cacheStatue(TaskActivity.this,schoolId+"",1);
                        wCommit_dialog.setVisibility(View.GONE);
                        // The screen closes first, and then NoteLocationActivity opens with type 2
                        // and the school and task details.
                        finish();
                        Intent intent = new Intent(TaskActivity.this,NoteLocationActivity.class);
                        intent.putExtra("school_name",""+schoolName);
                        intent.putExtra("task_id",taskId);
                        intent.putExtra("school_id",schoolId);
                        intent.putExtra("type",2);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that cannot be parsed as JSON hides the dialog without any
                    // message.
                    wCommit_dialog.setVisibility(View.GONE);
                }
            }

            @Override
            public void getErrorMsg(String errorMsg) {
                Toast.makeText(TaskActivity.this,""+errorMsg,Toast.LENGTH_SHORT).show();
                wCommit_dialog.setVisibility(View.GONE);
            }
        });
        queue.addThreadToPool(shutDownTask,"ssads");
    }

    /**
     * URL-encodes a value as UTF-8, so "a b&c" becomes "a+b%26c"; a null value becomes the text
     * "null" through String.valueOf, and an encoding failure is rethrown as IllegalStateException.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
