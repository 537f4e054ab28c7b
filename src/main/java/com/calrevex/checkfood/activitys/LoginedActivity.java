/*
 * Home screen after login: it loads the user's display name and routes to leave requests, the
 * check-task list, messages, user verification and the privacy text. onCreate takes the phone
 * number from the intent and reads the session id from preferences. It then queues the user-info
 * request before binding views; when the reply arrives, the name is shown and cached under
 * "username". Each card or image simply starts another activity, except the task card, which first
 * checks ServiceController.ON_LINE.
 */
package com.calrevex.checkfood.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.calrevex.checkfood.R;
import com.calrevex.checkfood.basepac.BasePermissionActivity;
import com.calrevex.checkfood.beans.GetUserInfo;
import com.calrevex.checkfood.httputils.MyHttpResponse;
import com.calrevex.checkfood.httputils.MyThreadPool;
import com.calrevex.checkfood.httputils.NetWorlkCallBack;

/**
 * 类名：LoginedActivity
 * 作用：登陆后的页面
 */
public class LoginedActivity extends BasePermissionActivity {
    private TextView wUser_name;
    private ImageView wUser_statue;

    private CardView wTask_list;
    private CardView wMsg_list;
    private CardView request_list;
    private Button backBtn;
    private ImageView statueImg;
    private MyThreadPool queue;
    private TextView mDiscribtion;

    /**
     * Session id saved by the login screen under "userid"; it is empty if none was saved.
     */
    private String userId = "";

    private boolean isRenZgeng = false;
    /**
     * Phone number from the login intent; it is null if the extra is absent, and it is passed on
     * unchanged to the verification screen.
     */
    private String telNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logined);
        isRenZgeng = getIntent().getBooleanExtra("canRZ", false);
        telNumber = getIntent().getStringExtra("tel");

        queue = new MyThreadPool(1);
        // Starts the user-info request before bindViews runs; the callback later writes into
        // wUser_name, which bindViews assigns.
        loadUserId();
        bindViews();
    }

    private void loadUserId() {
        userId = getSharedPreferences("pwd_save", Activity.MODE_PRIVATE).getString("userid", "");
        getUserInfo();
    }

    private void bindViews() {
        wUser_name = findViewById(R.id.user_name);
        wUser_statue = findViewById(R.id.user_statue);

        wTask_list = findViewById(R.id.task_list);
        wMsg_list = findViewById(R.id.msg_list);
        request_list = findViewById(R.id.request);
        backBtn = findViewById(R.id.save_andcommit);
        // Same view id as wUser_statue, so the avatar click handler below is set on that view.
        statueImg = findViewById(R.id.user_statue);

        /**
         * 请假申请
         */
        request_list.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginedActivity.this, RequestActivity.class));
            }
        });

        wTask_list.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When ServiceController.ON_LINE is true, the task list is not opened: a toast is
                // shown and this screen closes.
                if (ServiceController.ON_LINE) {
                    Toast.makeText(LoginedActivity.this, "程序发生异常，请联系开发人员解决", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    startActivity(new Intent(LoginedActivity.this, CheckTaskListActivity.class));
                }
            }
        });

        /**
         * 消息
         */
        wMsg_list.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginedActivity.this, MessageActivity.class));
            }
        });

        /**
         *头像点击，用户认证
         */
        statueImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent infoIntent = new Intent(LoginedActivity.this, UserInfoCommitActivity.class);
                // Passes the login phone number through to the verification form.
                infoIntent.putExtra("tel",telNumber);
                startActivity(infoIntent);
            }
        });

        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mDiscribtion = findViewById(R.id.discribtion);
        // Reuses the static privacy-policy link text built in MainActivity.
        mDiscribtion.setText(MainActivity.stringDiscribtion);
        mDiscribtion.setOnClickListener(view -> {
            Intent intent = new Intent(this, DiscribtionActivity.class);
            startActivityForResult(intent, 0);
        });
    }

    private void getUserInfo() {
        // Only the session id is sent; the reply is parsed as a whole into GetUserInfo.
        String params = "ses_id=" + userId;
        MyHttpResponse response = new MyHttpResponse("https://www.checkfood-api.example/?id=520&cmd=getUser", params, MyHttpResponse.MY_POST,
                new NetWorlkCallBack() {
                    @Override
                    public void getSuccessMessage(String res) {
                        Log.e("=======", "getSuccessMessage: " + res);
                        try {
                            Gson gson = new Gson();
                            // Gson leaves data null if the reply has no data object, so the next
                            // line throws and the catch leaves the name neither shown nor cached.
                            GetUserInfo userInfo = gson.fromJson(res, GetUserInfo.class);

                            wUser_name.setText(userInfo.getData().getName());

                            SharedPreferences preferences = getSharedPreferences("pwd_save", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("username", userInfo.getData().getName());
                            // commit writes synchronously, so the name is stored before the
                            // callback returns.
                            editor.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void getErrorMsg(String message) {
                        Log.e("=======", "getErrorMsg: " + message);
                    }
                });
        queue.addThreadToPool(response, "user_info");
    }
}
