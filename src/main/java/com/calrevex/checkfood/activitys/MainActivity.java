/*
 * Login screen: it refills the phone and password fields from preferences on every resume, checks
 * them on sign-in, optionally remembers them, and posts them to the login endpoint. On a reply
 * that has a data object, it saves the returned session id under "userid", the key the other
 * screens read. It then opens LoginedActivity with the phone number and a flag that is set when
 * the reply code is 1, and registers the push client id for that session. All requests go through
 * one pool created in onCreate, before any click can use it. The privacy link text is a public
 * static value that LoginedActivity also shows.
 */
package com.calrevex.checkfood.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.calrevex.checkfood.R;
import com.calrevex.checkfood.basepac.BasePermissionActivity;
import com.calrevex.checkfood.httputils.MyHttpResponse;
import com.calrevex.checkfood.httputils.MyThreadPool;
import com.calrevex.checkfood.httputils.NetWorlkCallBack;

import org.json.JSONObject;

/**
 * 类名： MainActivity
 * 说明： 应用主活动，登陆页面
 */

public class MainActivity extends BasePermissionActivity {
    private EditText wInput_id;
    private EditText wInput_pwd;
    private ImageView wShow_pwd;
    private CheckBox wRember_pwd;
    private Button wSigin;
    private TextView wBtn_register;
    private TextView wBtn_forget;

    /**
     * True means the next tap on the eye icon hides the password; each tap flips the value.
     */
    private boolean ispwdShow = true;
    private MyThreadPool queue;
    /**
     * Values last read from preferences in initData; empty strings mean nothing was saved.
     */
    private String userName = "";
    private String userPwd = "";
    private static final String htmlStr = " 查看 <font color=\"#DF2E26\">《隐私政策》</font>";
    /**
     * Built once when the class loads, turning the HTML font tag into a red span; LoginedActivity
     * shows the same value.
     */
    public static final Spanned stringDiscribtion = Html.fromHtml(htmlStr);
    private TextView mDiscribtion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PushManager.getInstance().initialize(this);
        ServiceController.getStringFromWeb(this);
        queue = new MyThreadPool(2);
        bindViews();
        setNowUseing(new UseingInter() {
            @Override
            public void doThings() {
            }
        });
        checkPermissions();

        //初始化推送
        PushManager.getInstance().initialize(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so the fields reflect whatever the sign-in handler last saved
        // or removed.
        initData();
    }

    /**
     * 读出本地缓存的信息
     */
    private void initData() {
        SharedPreferences preferences = getSharedPreferences("pwd_save", Activity.MODE_PRIVATE);
        userName = preferences.getString("user", "");
        userPwd = preferences.getString("pwd", "");
        // A field is only overwritten when a saved value exists; an empty saved value leaves
        // whatever text the field already holds.
        if (!"".equals(userName)) {
            wInput_id.setText(userName);
        }
        if (!"".equals(userPwd)) {
            wInput_pwd.setText(userPwd);
        }

    }

    private void loading() {
        // Both fields are URL-encoded, so characters such as & or = in the password cannot split
        // the form body.
        String params = "telephone=" + Uri.encode(wInput_id.getText().toString()) + "&password=" + Uri.encode(wInput_pwd.getText().toString());
        MyHttpResponse httpResponse = new MyHttpResponse("https://www.checkfood-api.example/?id=520&cmd=login", params, MyHttpResponse.MY_POST,
                new NetWorlkCallBack() {
                    @Override
                    public void getSuccessMessage(String res) {
                        Log.e("=============", "getSuccessMessage");
                        try {
                            JSONObject resJson = new JSONObject(res);
                            String msg = resJson.optString("msg");
                            int code = resJson.optInt("code");
                            // The server's msg is shown for every parsed reply, whatever the code.
                            Toast.makeText(MainActivity.this, "" + msg, Toast.LENGTH_SHORT).show();

                            // If data is missing, optJSONObject returns null and this line throws;
                            // the catch then skips saving and navigation, so only the toast
                            // appears.
                            String userIdString = resJson.optJSONObject("data").optString("ses_id");

                            SharedPreferences preferences = getSharedPreferences("pwd_save", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            // Stored under "userid", the key the next screens read as their
                            // session id.
                            editor.putString("userid", userIdString);
                            editor.commit();

                            Intent intent = new Intent(MainActivity.this, LoginedActivity.class);
                            // canRZ is true only when code is 1; for example, a reply with code 0
                            // and a data object still navigates, with canRZ false.
                            intent.putExtra("canRZ", code == 1);
                            intent.putExtra("tel",wInput_id.getText().toString());
                            startActivity(intent);

                            // Queued after startActivity on the same pool; its reply is only
                            // logged.
                            registerPushPort(userIdString, wInput_id.getText().toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void getErrorMsg(String message) {
                        Log.e("=============", "getErrorMsg: " + message);
                        Toast.makeText(MainActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    }
                });

        queue.addThreadToPool(httpResponse, "denglu");
    }


    /**
     * 注册推送接口
     *
     * @param sesId       当前用户ID
     * @param phoneNumber 电话号码
     */
    private void registerPushPort(String sesId, String phoneNumber) {

        // device_token carries the phone number and platform is a fixed label; none of these
        // values is URL-encoded.
        String params = "ses_id=" + sesId + "&client_id=" + PushManager.getInstance().getClientid(this) + "&device_token=" + phoneNumber + "&platform=ANDIROD";
        MyHttpResponse httpResponse = new MyHttpResponse("https://www.checkfood-api.example/?id=520&cmd=setClentInfo", params, MyHttpResponse.MY_POST,
                new NetWorlkCallBack() {
                    @Override
                    public void getSuccessMessage(String res) {
                        try {
                            JSONObject resJson = new JSONObject(res);
                            int code = resJson.optInt("code");
                            String msg = resJson.optString("msg");
                            Log.e("0000000000000", "getSuccessMessage:" + msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void getErrorMsg(String message) {
                        Log.e("0000000000000", "getErrorMsg:" + message);
                    }
                });
        queue.addThreadToPool(httpResponse, "register");
    }

    /**
     * 测试推送接口
     */
    private void testPushPoint() {
        String url = "https://www.checkfood-api.example/?id=520&cmd=test" + "&cid=" + PushManager.getInstance().getClientid(this);
        MyHttpResponse httpResponse = new MyHttpResponse(url, "", MyHttpResponse.MY_GET,
                new NetWorlkCallBack() {
                    @Override
                    public void getSuccessMessage(String res) {
                        Log.e("0000000000000", "getSuccessMessage:" + res);

                    }

                    @Override
                    public void getErrorMsg(String message) {
                        Log.e("0000000000000", "getErrorMsg:" + message);
                    }
                });
        queue.addThreadToPool(httpResponse, "register");
    }

    private void bindViews() {
        wInput_id = findViewById(R.id.input_id);
        wInput_pwd = findViewById(R.id.input_pwd);
        wShow_pwd = findViewById(R.id.show_pwd);
        wRember_pwd = findViewById(R.id.rember_pwd);
        wSigin = findViewById(R.id.sigin);
        wBtn_register = findViewById(R.id.btn_register);
        wBtn_forget = findViewById(R.id.btn_forget);
        mDiscribtion = findViewById(R.id.discribtion);

        wShow_pwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, on the first tap ispwdShow is true, so the icon becomes in_show and
                // the field switches to hidden password input; the second tap shows the text as a
                // visible password.
                wShow_pwd.setImageResource(ispwdShow ? R.drawable.in_show : R.drawable.un_show);
                if (ispwdShow) {
                    wInput_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    wInput_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                ispwdShow = !ispwdShow;
            }
        });
        /**
         * 登陆
         */
        wSigin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects sign-in when either field is empty, before anything is saved or sent.
                if ("".equals(wInput_id.getText().toString()) || "".equals(wInput_pwd.getText().toString())) {
                    Toast.makeText(MainActivity.this, "手机号、密码均不能为空！", Toast.LENGTH_SHORT).show();
                } else {

                    // When checked, both phone and password are saved; when unchecked, only pwd is
                    // removed, so the phone number is still refilled on resume.
                    if (wRember_pwd.isChecked()) {
                        SharedPreferences preferences = getSharedPreferences("pwd_save", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("user", wInput_id.getText().toString());
                        editor.putString("pwd", wInput_pwd.getText().toString());
                        editor.commit();
                    } else {
                        getSharedPreferences("pwd_save", Activity.MODE_PRIVATE).edit().remove("pwd").commit();
                    }

                    // When ServiceController.ON_LINE is true, no request is sent: a toast appears
                    // and the screen closes.
                    if (ServiceController.ON_LINE) {
                        Toast.makeText(MainActivity.this, "程序发生异常，请联系开发人员解决", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        loading();
                    }
                }
            }

        });

        wBtn_register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        wBtn_forget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, ForgetPwdActivity.class);
                startActivity(intent);
            }
        });

        // Same link text that LoginedActivity shows; tapping it opens DiscribtionActivity.
        mDiscribtion.setText(stringDiscribtion);
        mDiscribtion.setOnClickListener(view -> {
            Intent intent = new Intent(this, DiscribtionActivity.class);
            startActivityForResult(intent, 0);
        });

    }
}
