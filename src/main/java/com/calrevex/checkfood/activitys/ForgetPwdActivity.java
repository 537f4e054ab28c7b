/*
 * Lets a user request an SMS verification code for a phone number, then passes the number and the
 * typed code on to ResetPwdActivity. A valid 11-digit number triggers the code request and a
 * countdown. During the countdown a background thread posts a message every second to btnHandler,
 * which decrements nowTime and relabels the button until it is enabled again. The code itself is
 * not checked here; the next button only requires the field to be non-empty.
 */
package com.calrevex.checkfood.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevex.checkfood.R;
import com.calrevex.checkfood.basepac.BasePermissionActivity;
import com.calrevex.checkfood.httputils.MyHttpResponse;
import com.calrevex.checkfood.httputils.MyThreadPool;
import com.calrevex.checkfood.httputils.NetWorlkCallBack;
import com.calrevex.checkfood.utils.UnicodeUtil;

import org.json.JSONObject;

public class ForgetPwdActivity extends BasePermissionActivity {
    private TextView wGet_code;
    private EditText wUser_name;
    private EditText wInput_id;
    private Button wSigin;
    private ImageView backImg;
    private MyThreadPool queue;
    private boolean ispwdShow = true;
    /**
     * Seconds left in the resend countdown, shared by the worker thread, which tests and resets
     * it, and btnHandler, which decrements it.
     */
    private int nowTime = 60;
    //倒计时更新的Handler
    private Handler btnHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 888 is the tick message sent by the countdown thread; other messages are ignored.
            if (msg.what == 888) {
                nowTime--;
                // Example: starting at 60, the ticks show 59, 58 and so on, and the tick that
                // brings the count to 1 re-enables the button instead of showing a number.
                if (nowTime <= 1) {
                    wGet_code.setEnabled(true);
                    wGet_code.setText("获取验证码");
                } else {
                    wGet_code.setText(nowTime + "秒后重发");
                }

            }

            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        queue = new MyThreadPool(1);
        bindViews();
    }

    //获取验证码
    private void getDataFromWeb() {
        // The phone number is read when the request is sent; the button handler has already
        // checked that it is 11 characters long.
        String urlContent = "telephone=" + wUser_name.getText().toString();
        MyHttpResponse response = new MyHttpResponse("https://www.service-host.example/?id=520&cmd=smscode", urlContent, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String success_msg) {
                Log.e("============", "getSuccessMessage: " + success_msg);
                try {
                    JSONObject object = new JSONObject(success_msg);
                    // The reply's "msg" field is decoded by UnicodeUtil before logging; success is
                    // not shown to the user.
                    Log.e("============", "getSuccessMessage: " + UnicodeUtil.unicodeToString(object.optString("msg")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorMsg(String error_msg) {
                Log.e("============", "getErrorMsg: " + error_msg);
                // Only failures produce a toast.
                Toast.makeText(ForgetPwdActivity.this, "" + error_msg, Toast.LENGTH_SHORT).show();


            }
        });
        queue.addThreadToPool(response, "code");
    }

    private void bindViews() {
        wUser_name = findViewById(R.id.user_name);
        wInput_id = findViewById(R.id.input_id);
        wGet_code = findViewById(R.id.get_code);
        wSigin = findViewById(R.id.sigin);
        backImg = findViewById(R.id.btn_back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        wGet_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(wUser_name.getText().toString())) {
                    Toast.makeText(ForgetPwdActivity.this, "请先输入手机号哦!", Toast.LENGTH_SHORT).show();
                } else if (wUser_name.getText().toString().length() < 11 || wUser_name.getText().toString().length() > 11) {
                    Toast.makeText(ForgetPwdActivity.this, "手机号格式不正确哦!", Toast.LENGTH_SHORT).show();

                } else {
                    getDataFromWeb();
                    // Set right away so the label changes before the first tick arrives through
                    // the handler, and it matches what that first tick shows.
                    wGet_code.setText("59秒后重发");
                    wGet_code.setEnabled(false);
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                // The loop stops once btnHandler has decremented nowTime to 1,
                                // then restores 60 so the next request starts a fresh countdown;
                                // the button stays disabled meanwhile, so it cannot start a second
                                // thread.
                                while (nowTime > 1) {
                                    btnHandler.sendEmptyMessage(888);
                                    sleep(1000);
                                }
                                nowTime = 60;

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        });


        wSigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the code and number are passed on unverified.
                if ("".equals(wInput_id.getText().toString())) {
                    Toast.makeText(ForgetPwdActivity.this, "还没输入验证码哦", Toast.LENGTH_SHORT).show();
                } else {
                    Intent goResetPwd = new Intent(ForgetPwdActivity.this, ResetPwdActivity.class);
                    goResetPwd.putExtra("tel", wUser_name.getText().toString());
                    goResetPwd.putExtra("code", wInput_id.getText().toString());
                    startActivity(goResetPwd);
                }
            }
        });

    }
}
