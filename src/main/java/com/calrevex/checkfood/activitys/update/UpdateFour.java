/*
 * Shows a questionnaire for one school and task, keeps the answers in the "save_result"
 * preferences, and submits them to the server. On opening, it rebuilds the rows from the answers
 * cached for the school if there are any; otherwise it downloads the question set. Both paths add
 * one inflated row per question to rootContainer and to views, in the same order. createStrData
 * pairs those rows by index with the questions parsed from downMessage, the raw question JSON. It
 * writes each row's text into its question and serialises the list. The result is saved on every
 * pause and before each submission.
 */
package com.calrevex.checkfood.activitys.update;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calrevex.checkfood.R;
import com.calrevex.checkfood.basepac.BasePermissionActivity;
import com.calrevex.checkfood.beans.NimingBean;
import com.calrevex.checkfood.httputils.MyHttpResponse;
import com.calrevex.checkfood.httputils.MyThreadPool;
import com.calrevex.checkfood.httputils.NetWorlkCallBack;
import com.calrevex.checkfood.utils.CacheTaskStatueByShared;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFour extends BasePermissionActivity {

    private MyThreadPool queue;
    private Button commitBtn;
    private LinearLayout rootContainer;
    private ImageView backImg;
    private NimingBean nimingBean;
    private List<View> views;
    private String userId;
    private int schoolId;
    private String schoolName = "";
    private int taskId;
    /**
     * Raw question JSON, either restored from "<schoolId>_four_form" or set by a fresh download.
     * createStrData rebuilds its question list from this each time.
     */
    private String downMessage = "";
    private boolean isHistory =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_four);
        queue = new MyThreadPool(1);
        SharedPreferences preferences = getSharedPreferences("pwd_save", MODE_PRIVATE);
        userId = preferences.getString("userid", "");
        schoolName = getIntent().getStringExtra("school");
        // Both school_id and task_id default to 1 when the intent lacks them.
        schoolId = getIntent().getIntExtra("school_id", 1);
        taskId = getIntent().getIntExtra("task_id", 1);
        isHistory= getIntent().getBooleanExtra("yestoday",false);

        // Must run before either loader, because both add rows to rootContainer.
        iinitViews();

        SharedPreferences preferences1 = getSharedPreferences("save_result", MODE_PRIVATE);
        String cache = preferences1.getString(schoolId + "_four", "");
        downMessage = preferences1.getString(schoolId + "_four_form", "");
        // A cached answer list that is not empty means this school was opened before, so the rows
        // are rebuilt from it without a network call.
        if (!"".equals(cache)) {
            getLastDataToUpdate();
        } else {
            getUpdateFormFour();
        }
    }

    /**
     * 获取上一次的调查问卷答案
     */
    private void getLastDataToUpdate() {
        try {
            views = new ArrayList<>();
            LayoutInflater inflater = LayoutInflater.from(this);
            SharedPreferences preferences = getSharedPreferences("save_result", MODE_PRIVATE);
            String cache = preferences.getString(schoolId + "_four", "");
            // Each element carries "label" and "result"; the rows are created in array order,
            // which keeps their indexes matching the questions in downMessage.
            JSONArray array = new JSONArray(cache);
            // An unparsable cache is only printed, which leaves views partly filled or empty.
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject object = array.optJSONObject(i);
                String result = object.optString("result");
                String label = object.optString("label");
                View view = inflater.inflate(R.layout.item_ques_form, null);
                TextView question = view.findViewById(R.id.big_title);
                question.setText(label);
                TextView ed = view.findViewById(R.id.first_num);
                ed.setText(result);
                rootContainer.addView(view);
                views.add(view);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void iinitViews() {
        commitBtn = findViewById(R.id.save_andcommit);
        rootContainer = findViewById(R.id.root_panel);
        backImg = findViewById(R.id.btn_back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击提交
                commitDataToServer();
            }
        });
    }

    /**
     * 获取问卷调查
     */
    private void getUpdateFormFour() {
        SharedPreferences preferences = getSharedPreferences("pwd_save", MODE_PRIVATE);
        String cache = preferences.getString("userid", "");
        String data = "ses_id=" + cache;
        MyHttpResponse response = new MyHttpResponse("https://www.checkservice.example/?id=520&cmd=getQuestionnaireSetting", data, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String message) {
                Log.e("========", ":::::::" + message);
                // The raw reply is kept so that onPause and submission can rebuild the question
                // list from it.
                downMessage = message;
                parseMsAndCreatePage(message);
            }

            @Override
            public void getErrorMsg(String errorMessage) {
                Log.e("========", ":::::::" + errorMessage);
            }
        });
        queue.addThreadToPool(response, "ome");
    }


    private void parseMsAndCreatePage(String message) {
        try {
            views = new ArrayList<>();
            LayoutInflater inflater = LayoutInflater.from(this);
            Gson gson = new Gson();
            // A reply that fails to parse is only printed, which leaves the page without rows.
            nimingBean = gson.fromJson(message, NimingBean.class);
            List<NimingBean.DataBean> data = nimingBean.getData();
            int size = data.size();
            for (int i = 0; i < size; i++) {//逐个添加
                NimingBean.DataBean bean = data.get(i);
                // New rows have no answer text; their EditText values are read later by
                // createStrData.
                View view = inflater.inflate(R.layout.item_ques_form, null);
                TextView question = view.findViewById(R.id.big_title);
                question.setText(bean.getLabel());
                rootContainer.addView(view);
                views.add(view);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 生成所有的答案
     */
    private String createStrData() {
        // views is still null while the questionnaire has not been loaded
        int size = views == null ? 0 : views.size();
        // Parsing again gives fresh question objects each call. Row i's text becomes result of
        // question i; for example, two rows with "yes" and "3" give a two-element JSON array with
        // those results.
        Gson gson = new Gson();
        nimingBean = gson.fromJson(downMessage, NimingBean.class);
        // When downMessage yields no object, an empty string is returned. onPause saves that, so
        // the next opening takes the download path again.
        if (nimingBean != null) {
            List<NimingBean.DataBean> data = nimingBean.getData();
            for (int i = 0; i < size; i++) {
                NimingBean.DataBean dataBean = data.get(i);
                View view = views.get(i);
                EditText ed = view.findViewById(R.id.first_num);
                dataBean.setResult(ed.getText().toString());
            }
            return gson.toJson(data);
        }
        return "";
    }

    @Override
    protected void onPause() {
        // Saving on every pause lets the answers typed so far reappear through
        // getLastDataToUpdate.
        super.onPause();
        String resutlt = createStrData();
        SharedPreferences preferences = getSharedPreferences("save_result", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(schoolId + "_four", resutlt);
        editor.putString(schoolId + "_four_form", downMessage);
        editor.commit();
    }

    /**
     * 点击提交
     */
    private void commitDataToServer() {
        // createStrData runs twice here, once for the log and once for the saved and posted value;
        // both calls read the same rows.
        Log.e("--=====---","::::: "+createStrData());
        String resutlt = createStrData();
        SharedPreferences preferences = getSharedPreferences("save_result", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(schoolId + "_four", resutlt);
        editor.putString(schoolId + "_four_form", downMessage);
        editor.commit();
        // The JSON answers are URL-encoded into the form body.
        String post = "ses_id=" + userId + "&task_id=" + taskId + "&school_id=" +schoolId + "&data=" + Uri.encode(resutlt);
        // The answers are saved locally before the request, so they survive a failed submission.
        MyHttpResponse response = new MyHttpResponse("https://www.checkservice.example/?id=520&cmd=setQuestionnaireResult", post, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String message) {
                try {
                    JSONObject object = new JSONObject(message);
                    int code = object.optInt("code");
                    String msg = object.optString("msg");
                    // The server's msg is shown whatever the code. Only code 1 marks step 4 of
                    // this school as done and closes the screen.
                    Toast.makeText(UpdateFour.this, "" + msg, Toast.LENGTH_SHORT).show();
                    if (code == 1) {
                        CacheTaskStatueByShared.cacheStatue(UpdateFour.this, "" + schoolId, 4);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorMsg(String errorMessage) {
                // On a network error, the answers stay saved locally and the screen stays open so
                // the user can submit again.
                Toast.makeText(UpdateFour.this, "保存失败，请稍后重试!", Toast.LENGTH_SHORT).show();
            }
        });
        queue.addThreadToPool(response, "four");
    }
}
