/*
 * Handles phone-number registration. The user asks for an SMS code, enters that code and a
 * password, and submits all three to the server. Asking for a code disables the button, and a
 * worker thread ticks a main-thread Handler once a second to count down before the button is
 * enabled again. A successful registration shows a success overlay and stores the phone number and
 * password in the "pwd_save" preferences. Both network calls go through the same MyThreadPool and
 * report back through NetWorlkCallBack.
 */
package com.calrevex.checkfood.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevex.checkfood.R;
import com.calrevex.checkfood.basepac.BasePermissionActivity;
import com.calrevex.checkfood.httputils.MyHttpResponse;
import com.calrevex.checkfood.httputils.MyThreadPool;
import com.calrevex.checkfood.httputils.NetWorlkCallBack;

import org.json.JSONObject;

public class RegisterActivity extends BasePermissionActivity {
    private ImageView wShow_pwd,backImg;
    private ImageView closeImg;
    private RelativeLayout shawodWindow;
    private Button trueBtn;
    private TextView wGet_code;
    private EditText wUser_name, wInput_id, wInput_pwd;
    private Button wSigin;
    /**
     * True means the next tap on the eye icon masks the password.
     */
    private boolean ispwdShow = true;
    /**
     * Countdown value shared by the worker thread, which loops while it is above 1, and
     * btnHandler, which lowers it; the thread resets it to 60 after each countdown.
     */
    private int nowTime = 60;
    private MyThreadPool queue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        queue = new MyThreadPool(1);
        bindViews();
    }

    @SuppressLint("HandlerLeak")
    private Handler btnHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each 0x378 message takes one second off. Starting from 60, the label reads 59, 58
            // and so on down to 2, and at 1 the button is enabled again with its original text.
            if(msg.what == 0x378){
                nowTime--;
                if(nowTime <= 1){
                    wGet_code.setEnabled(true);
                    wGet_code.setText("获取验证码");
                }else{
                    wGet_code.setText(nowTime+"秒后重发");
                }
            }
            return false;
        }
    });

    /**
     * 获取验证码
     */
    private void getDataFromWeb() {
        // Only the phone number is sent to request the code.
        String params = "telephone="+wUser_name.getText().toString();
        MyHttpResponse response = new MyHttpResponse("https://api.service.example/?id=520&cmd=smscode",params,MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String msg) {
                Log.e("============", "getSuccessMessage: " + msg);
                try {
                    String wMsg = new JSONObject(msg).optString("msg");
                    Log.e("============", "getSuccessMessage: " + wMsg );
                    Toast.makeText(RegisterActivity.this, ""+wMsg, Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorMsg(String errorMsg) {
                Toast.makeText(RegisterActivity.this, ""+errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        queue.addThreadToPool(response,"code");
    }

    /**
     * 注册账号
     */
    private void registerUser(){
        // Each field is URI-encoded, so characters such as & or = in the password stay inside
        // their own form field.
        String params = "telephone="+Uri.encode(wUser_name.getText().toString())+"&smscode="
                +Uri.encode(wInput_id.getText().toString())+"&password="+Uri.encode(wInput_pwd.getText().toString());
        MyHttpResponse response = new MyHttpResponse("https://api.service.example/?id=520&cmd=register",params,MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String msg) {
                Log.e("============", "getSuccessMessage: " + msg);
                try {
                    String wMsg = new JSONObject(msg).optString("msg");
                    Toast.makeText(RegisterActivity.this, ""+wMsg, Toast.LENGTH_SHORT).show();
                    // Success is decided by matching msg against the exact success text, not by a
                    // code field; any other text only produces the toast.
                    if("注册成功！！".equals(wMsg)){
                        shawodWindow.setVisibility(View.VISIBLE);
                        // 注册成功后保存账号和密码
                        SharedPreferences.Editor editor = getSharedPreferences("pwd_save",Context.MODE_PRIVATE).edit();
                        editor.putString("user",wUser_name.getText().toString());
                        editor.putString("pwd",wInput_pwd.getText().toString());
                        // commit writes the preferences before it returns, so they are stored by
                        // the time the overlay is visible.
                        editor.commit();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorMsg(String errorMsg) {
                Toast.makeText(RegisterActivity.this, ""+errorMsg, Toast.LENGTH_SHORT).show();
                Log.e("============", "getErrorMsg: " + errorMsg );
            }
        });
        // Uses the same "code" tag as the SMS request.
        queue.addThreadToPool(response,"code");
    }

    private void bindViews() {
        wUser_name = findViewById(R.id.user_name);
        wInput_id = findViewById(R.id.input_id);
        wGet_code = findViewById(R.id.get_code);
        wInput_pwd = findViewById(R.id.input_pwd);
        wShow_pwd = findViewById(R.id.show_pwd);
        wSigin = findViewById(R.id.sigin);
        backImg = findViewById(R.id.btn_back);
        shawodWindow = findViewById(R.id.succrss_window);
        closeImg = findViewById(R.id.close_window);
        trueBtn = findViewById(R.id.ok_weindow);

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the overlay keeps the user on this screen, while the confirm button
                // below finishes the activity.
                shawodWindow.setVisibility(View.GONE);
            }
        });

        trueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wGet_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("".equals(wUser_name.getText().toString())){
                    Toast.makeText(RegisterActivity.this, "请先输入手机号哦!", Toast.LENGTH_SHORT).show();
                }else if(wUser_name.getText().toString().length() < 11 || wUser_name.getText().toString().length() > 11){
                    // Reached when the number is not exactly 11 characters long; whether the
                    // characters are digits is not checked.
                    Toast.makeText(RegisterActivity.this, "手机号格式不正确哦!", Toast.LENGTH_SHORT).show();
                }else{
                    getDataFromWeb();
                    wGet_code.setText("59秒后重发");
                    // Disabling the button stops a second countdown thread from starting while one
                    // is running.
                    wGet_code.setEnabled(false);
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            try {
                                // Tests the value btnHandler lowers, so the loop ends once the
                                // handler has brought it to 1, about a minute after the tap.
                                while(nowTime > 1){
                                    btnHandler.sendEmptyMessage(0x378);
                                    sleep(1000);
                                }
                                // Resets the value so the next request counts down from 60 again.
                                nowTime = 60;
                            }catch (InterruptedException e){
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        });
        wShow_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is chosen from the state before the flip below.
                wShow_pwd.setImageResource(ispwdShow?R.drawable.in_show:R.drawable.un_show);
                if (ispwdShow){
                    // Masks the input; the else branch shows the password as plain text.
                    wInput_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else{
                    wInput_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                ispwdShow = !ispwdShow;
            }
        });
        wSigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty fields are rejected here; the 11-character phone rule applies only to
                // the code button.
                if("".equals(wUser_name.getText().toString())
                        || "".equals(wInput_id.getText().toString())
                        || "".equals(wInput_pwd.getText().toString())){
                    Toast.makeText(RegisterActivity.this, "手机号、验证码、密码均不能为空！", Toast.LENGTH_SHORT).show();
                }else{
                    registerUser();
                }
            }
        });


    }

}
