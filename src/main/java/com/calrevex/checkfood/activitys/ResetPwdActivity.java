/*
 * Sets a new password for the phone number and SMS code passed in the Intent extras "tel" and
 * "code". The button checks that the field is not empty, then resetPassword posts the three
 * values; the screen closes only when the server answers code 1.
 */
package com.calrevex.checkfood.activitys;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.calrevex.checkfood.R;
import com.calrevex.checkfood.basepac.BasePermissionActivity;
import com.calrevex.checkfood.httputils.MyHttpResponse;
import com.calrevex.checkfood.httputils.MyThreadPool;
import com.calrevex.checkfood.httputils.NetWorlkCallBack;
import com.calrevex.checkfood.utils.HttpRequestUrls;

import org.json.JSONObject;

/**
 * 重置密码：用忘记密码页传来的手机号和验证码设置新密码
 */
public class ResetPwdActivity extends BasePermissionActivity {
    private EditText wInput_pwd;
    private MyThreadPool queue;
    private String telNumber;
    private String smsCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        queue = new MyThreadPool(1);
        telNumber = getIntent().getStringExtra("tel");
        smsCode = getIntent().getStringExtra("code");
        wInput_pwd = findViewById(R.id.input_pwd);
        ImageView backImg = findViewById(R.id.btn_back);
        Button wSigin = findViewById(R.id.sigin);
        backImg.setOnClickListener(v -> finish());
        wSigin.setOnClickListener(v -> {
            // Only an exactly empty field is rejected; a password of spaces passes.
            if ("".equals(wInput_pwd.getText().toString())) {
                Toast.makeText(ResetPwdActivity.this, "新密码不能为空！", Toast.LENGTH_SHORT).show();
            } else {
                resetPassword();
            }
        });
    }

    private void resetPassword() {
        // Only the password is URL-encoded, so characters such as & or = in it cannot split the
        // form body; tel and code go in as received.
        String params = "telephone=" + telNumber + "&smscode=" + smsCode + "&password=" + Uri.encode(wInput_pwd.getText().toString());
        MyHttpResponse response = new MyHttpResponse(HttpRequestUrls.chongZhi, params, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String msg) {
                try {
                    JSONObject object = new JSONObject(msg);
                    // The server's msg is shown whatever the code, so a refusal still shows its
                    // reason.
                    Toast.makeText(ResetPwdActivity.this, "" + object.optString("msg"), Toast.LENGTH_SHORT).show();
                    // code 1 closes the screen; any other value keeps it open so the user can try
                    // again.
                    if (object.optInt("code") == 1) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorMsg(String errorMsg) {
                Toast.makeText(ResetPwdActivity.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        queue.addThreadToPool(response, "reset");
    }
}
