/*
 * Runs the third step of a school-meal inspection: it loads a scoring form from the server,
 * renders each module as a heading followed by radio-group questions, lets the inspector attach up
 * to six photos, and posts the answers. Each picked photo is uploaded at once on its own thread,
 * and the file name the server returns is appended to a shared comma-separated string through a
 * main-thread Handler. On commit, postDataBefoCommit walks the parsed form and the generated
 * RadioGroups in the same order to build the answer JSON, and commitParams sends it. A reply with
 * code 1 caches status 3 for the school and closes the screen.
 */
package com.calrevex.checkfood.activitys.update;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.calrevex.checkfood.R;
import com.calrevex.checkfood.beans.AllScoreCheckBean;
import com.calrevex.checkfood.beans.UpImgBean;
import com.calrevex.checkfood.beans.UpThreeBeuZhu;
import com.calrevex.checkfood.beans.UpThreeDataBean;
import com.calrevex.checkfood.beans.UpThreeImg;
import com.calrevex.checkfood.httputils.MyHttpResponse;
import com.calrevex.checkfood.httputils.MyThreadPool;
import com.calrevex.checkfood.httputils.NetWorlkCallBack;
import com.calrevex.checkfood.utils.CacheTaskStatueByShared;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UpdateThree extends TakePhotoActivity {

    private Button btnCommit;
    private TextView buttons01;
    private TextView buttons02;


    private MyThreadPool queue;
    private LinearLayout rootPanel;

    /**
     * Stays null until a settings response parses; while it is null, commitParams returns without
     * sending anything.
     */
    private AllScoreCheckBean data = null;
    private LinearLayout clickPanel;
    private RecyclerView upImgList;
    private CommonAdapter<UpImgBean> imgAdapter;
    /**
     * Backing list for the photo grid, whose last entry is the add-photo placeholder until six
     * photos are held.
     */
    private List<UpImgBean> datas;
    /**
     * Built without an explicit Looper while the activity is constructed, so messages from the
     * upload threads are handled on the main thread. A message with arg1 == 1 carries the server
     * file name in obj. Empty messages have arg1 0 and only show the failure toast.
     */
    private Handler postImgHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 888) {
                if (msg.arg1 == 1) {
                    Toast.makeText(UpdateThree.this, "上传成功", Toast.LENGTH_SHORT).show();
                    String fileName = (String) msg.obj;
                    // Example: with "" and then "a.jpg", filePath becomes "a.jpg"; a later "b.jpg"
                    // makes it "a.jpg,b.jpg".
                    if ("".equals(filePath)) {
                        filePath = fileName;
                    } else {
                        filePath = filePath + "," + fileName;
                    }
                } else {
                    Toast.makeText(UpdateThree.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            }
            // Returning false lets Handler.handleMessage run as well, and the base version does
            // nothing.
            return false;
        }
    });

    private String beizhuStr;
    private EditText beizuEdt;
    private int schoolId;
    private String schoolName = "";
    private int taskId;
    private String userId;
    private UpThreeDataBean dataBean;

    /**
     * Server-side names of uploaded photos, joined in the order the uploads finish rather than the
     * order the photos were picked.
     */
    private String filePath = "";
    /**
     * One RadioGroup per "radio-group" question, in page order; postDataBefoCommit reads it by a
     * running index.
     */
    private List<View> radioViews;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_three);
        queue= new MyThreadPool(1);

        Intent intent = getIntent();

        // Sent as ses_id in every request; it is an empty string if the login screen never stored
        // it.
        userId = getSharedPreferences("pwd_save", Context.MODE_PRIVATE).getString("userid", "");
        schoolName = intent.getStringExtra("school");

        // Both ids default to 1 when the launching intent lacks the extra.
        schoolId = intent.getIntExtra("school_id", 1);
        taskId = intent.getIntExtra("task_id", 1);
        // The views must exist first, because parsing the settings response adds question views to
        // rootPanel.
        initViews();
        getUpdateFormThree();
    }

    private void initViews() {
        datas = new ArrayList<>();
        // The initial placeholder tile, with no image path and hadImg false.
        UpImgBean upImgBean = new UpImgBean(R.drawable.photo_tj, "", false);
        datas.add(upImgBean);

        rootPanel = findViewById(R.id.root_queslist);
        upImgList = findViewById(R.id.up_img);
        btnCommit = findViewById(R.id.save_andcommit);
        beizuEdt = findViewById(R.id.bz_text);

        clickPanel = findViewById(R.id.panel_btns);
        buttons01 = findViewById(R.id.btn01);
        buttons02 = findViewById(R.id.btn02);


        buttons01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera writes to a freshly created output Uri, and the result arrives in
                // takeSuccess.
                getTakePhoto().onPickFromCapture(getOutputMediaFileUri());
                clickPanel.setVisibility(View.GONE);
            }
        });

        buttons02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropOptions cropOptions = new CropOptions.Builder().setWithOwnCrop(false).create();

                // Gallery pick with cropping into a new output Uri; success also lands in
                // takeSuccess.
                getTakePhoto().onPickFromGalleryWithCrop(getOutputMediaFileUri(), cropOptions);
                clickPanel.setVisibility(View.GONE);

            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitParams();
            }
        });





        imgAdapter = new CommonAdapter<UpImgBean>(this, R.layout.item_imgcard, datas) {
            @Override
            protected void convert(ViewHolder holder, UpImgBean bean, int position) {

                holder.setOnClickListener(R.id.root_img, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the trailing placeholder opens the capture/gallery panel, so filled
                        // tiles ignore taps, and a full grid of six has no tile that opens it.
                        if (position == datas.size() - 1 && !datas.get(position).isHadImg()) {
                            clickPanel.setVisibility(View.VISIBLE);
                        }
                    }
                });



                ImageView imgView = holder.getView(R.id.item_mg);

                // Filled tiles load the local file path, and the placeholder shows the add-photo
                // drawable.
                if (bean.isHadImg()) {
                    Glide.with(UpdateThree.this).load(Uri.fromFile(new File(bean.getCheckedImg()))).into(imgView);
                } else {
                    Glide.with(UpdateThree.this).load(R.drawable.photo_tj).into(imgView);
                }
            }
        };
        upImgList.setAdapter(imgAdapter);
        // Three columns, so six tiles fill two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        upImgList.setLayoutManager(layoutManager);

    }

    private Uri getOutputMediaFileUri() {
        // Names the output by the current time in milliseconds, placing it in the root of external
        // storage.
        String outPutFileName = System.currentTimeMillis() + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), outPutFileName);
        String uri = file.getAbsolutePath();
        // Android 7.0 及以上通过 MediaStore 获取 content 类型的 Uri
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, uri);
            // Inserts a MediaStore image row whose DATA column points at that path and returns the
            // resulting content Uri.
            return this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
    }

    private void getUpdateFormThree() {

        String value = getSharedPreferences("pwd_save", Context.MODE_PRIVATE).getString("userid", "");
        // The stored user id doubles as the session id for the settings request.
        String params = "ses_id=" + value;
        MyHttpResponse threeResponse = new MyHttpResponse("https://www.lunch-check.example/?id=520&cmd=getEvaluationSetting", params, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String message) {
                Log.e("========", ":::::::" + message);
                // The whole response body is handed to the parser, which builds the question
                // views.
                parseJsonAndCreatePage(message);
            }

            @Override
            public void getErrorMsg(String errorMsg) {
                Log.e("========", ":::::::" + errorMsg);
            }
        });
        queue.addThreadToPool(threeResponse, "ome");
    }


    private String postDataBefoCommit() {

        // Covers a commit before the settings have loaded or after parsing failed early.
        if (data == null) {
            return null;
        }
        beizhuStr = beizuEdt.getText().toString();

        dataBean = new UpThreeDataBean();

        List<UpThreeDataBean.InsideBean> insideBeans = new ArrayList<>();

        int moduleSize = data.getData().size();
        Log.e("NNNNNNNNNNN", "模块数量:" + moduleSize);
        // A running index into radioViews across all modules. It stays aligned with
        // parseJsonAndCreatePage only when the items with non-null values are exactly the
        // "radio-group" items, in the same order.
        int count = 0;
        for (int i = 0; i < moduleSize; i++) {
            AllScoreCheckBean.DataBean bean = data.getData().get(i);
            UpThreeDataBean.InsideBean insideBean = new UpThreeDataBean.InsideBean();
            insideBean.setName(bean.getName());
            insideBean.setParentId(bean.getParentId());
            insideBean.setPercent(bean.getPercent());
            insideBean.setUid(bean.getUid());


            int moudlesItemSize = bean.getContent().size();
            List<Object> timiBeans = new ArrayList<>();

            for (int j = 0; j < moudlesItemSize; j++) {
                AllScoreCheckBean.DataBean.ContentBean contentBean = bean.getContent().get(j);

                RadioGroup r = (RadioGroup)radioViews.get(count);

                int chechedId = r.getCheckedRadioButtonId();
                // Button ids equal option indexes, so with no selection (-1) the first option is
                // taken. Example: the third option checked gives id 2, which selects
                // values.get(2).
                if (chechedId == View.NO_ID) {
                    chechedId = 0;
                }
                if (contentBean.getValues() != null) {
                    AllScoreCheckBean.DataBean.ContentBean.ValuesBean valuesBean = contentBean.getValues().get(chechedId);
                    UpThreeDataBean.InsideBean.TimiBean timiBean =
                            new UpThreeDataBean.InsideBean.TimiBean(contentBean.getLabel(),
                                    valuesBean.getLabel(), valuesBean.getValue(), valuesBean.getReason());
                    timiBeans.add(timiBean);
                    count ++;
                }

            }

            // The remark text and the photo name list are appended only to the first module's
            // content, after its answers.
            if (i == 0) {
                UpThreeBeuZhu beuZhu = new UpThreeBeuZhu(beizhuStr);
                UpThreeImg upThreeImg = new UpThreeImg(filePath);
                timiBeans.add(beuZhu);
                timiBeans.add(upThreeImg);
            }

            insideBean.setContent(timiBeans);
            insideBeans.add(insideBean);

        }

        // Only insideBeans is serialized below; ses_id, task_id and school_id travel as separate
        // form fields in commitParams.
        dataBean.setData(insideBeans);
        dataBean.setSes_id(userId);
        dataBean.setSchool_id(schoolId);
        dataBean.setTask_id(taskId);

        Gson gson = new Gson();
        return gson.toJson(insideBeans);
    }




    /**
     * Any exception is logged and swallowed, and views added before the failure stay on screen. If
     * the JSON failed to parse, data remains null.
     */
    private void parseJsonAndCreatePage(String result) {

        View temView;
        try {
            radioViews = new ArrayList<>();
            LayoutInflater inflater = LayoutInflater.from(this);

            Gson gson = new Gson();
            // Assigning data here is what lets a later commit proceed.
            data = gson.fromJson(result, AllScoreCheckBean.class);

            List<AllScoreCheckBean.DataBean> datas = data.getData();

            int moduleSize = datas.size();

            for (int i = 0; i < moduleSize; i++) {

                AllScoreCheckBean.DataBean moudleItem = datas.get(i);
                // Each module begins with a label view holding its name.
                temView = inflater.inflate(R.layout.tem_group_label, null);
                ((TextView)temView).setText(moudleItem.getName());

                rootPanel.addView(temView);

                // 下面该生成单选按钮了

                List<AllScoreCheckBean.DataBean.ContentBean> singlesQuestion = moudleItem.getContent();

                int size = singlesQuestion.size();

                for (int j = 0; j < size; j++) {
                    AllScoreCheckBean.DataBean.ContentBean question = singlesQuestion.get(j);

                    // Items of any other type get no view and no RadioGroup entry.
                    if ("radio-group".equals(question.getType())) {
                        LinearLayout questionView = (LinearLayout) inflater.inflate(R.layout.item_question_label, null);
                        TextView questionTitle = questionView.findViewById(R.id.question_title);
                        RadioGroup answers = questionView.findViewById(R.id.root_question);

                        questionTitle.setText(question.getLabel());

                        List<AllScoreCheckBean.DataBean.ContentBean.ValuesBean> values = question.getValues();

                        int valueSize = values.size();

                        for (int x = 0; x < valueSize; x++) {
                            AllScoreCheckBean.DataBean.ContentBean.ValuesBean valuesBean = values.get(x);

                             RadioButton rb = (RadioButton) inflater.inflate(R.layout.item_answer, null);
                             rb.setText(valuesBean.getLabel() + "  (" + valuesBean.getValue() + "分)");
                             // The id is set to the option's index so the checked id can be used
                             // directly as an index into the values list.
                             rb.setId(x);
                             answers.addView(rb);
                        }
                        // Added in the same module/question order that postDataBefoCommit walks.
                        radioViews.add(answers);
                        rootPanel.addView(questionView);

                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("NNNNNNNNNNN", "出现异常:" + e.getMessage());
        }
    }


    private void commitParams() {
        String params = "";

        String postData = postDataBefoCommit();
        if (postData == null) {
            return;
        }

        // Only the JSON payload is URI-encoded; the ids are plain numbers and the user id is
        // inserted as is.
        params = "ses_id=" + userId + "&task_id=" + taskId + "&school_id=" + schoolId + "&" + "data=" + Uri.encode(postData);
        Log.e("9999999999", "commitParams: " + params);

        MyHttpResponse response = new MyHttpResponse("https://www.lunch-check.example/?id=520&cmd=setEvaluationResult", params, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // optInt gives 0 when "code" is missing or malformed, which is treated as not
                    // successful.
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");

                    Toast.makeText(UpdateThree.this, "" + msg, Toast.LENGTH_SHORT).show();

                    // Marks step 3 done for this school in shared preferences before leaving the
                    // screen.
                    if (code == 1) {
                        CacheTaskStatueByShared.cacheStatue(UpdateThree.this, "" + schoolId, 3);
                        finish();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorMsg(String errorMsg) {
                Toast.makeText(UpdateThree.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
            }
        });

        queue.addThreadToPool(response, "three");

    }


    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // The original, uncropped file path is what gets shown and uploaded.
        String path = result.getImage().getOriginalPath();

        // The photo fills the current last tile, and a new placeholder is added while fewer than
        // six tiles exist. Example: after five picks there are five photos plus a placeholder. The
        // sixth pick fills that placeholder and adds no new one.
        datas.get(datas.size() - 1).setCheckedImg(path);
        datas.get(datas.size() - 1).setHadImg(true);
        if (datas.size() < 6) {
            datas.add(new UpImgBean(R.drawable.photo_tj, "", false));
        }
        imgAdapter.notifyDataSetChanged();
        // Each photo is uploaded as soon as it is picked, independently of commit.
        upLoadFile("https://www.lunch-check.example/?id=520&cmd=fileUpload", path);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
        Toast.makeText(this, "取消拍照", Toast.LENGTH_SHORT).show();
    }



    /**
     * Pieces of the multipart body; the closing delimiter is two hyphens, the boundary, then two
     * hyphens again.
     */
    private static final String nextLine = "\r\n";
    private static final String boundary = "android";  //数据分隔线
    private static final String twoHyphens = "--";   //数据分隔线
    private void upLoadFile(final String reqUrl, final String fileName){
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                HttpURLConnection conn = null;
                InputStream is = null;
                BufferedReader br = null;
                String result = null;
                File file = new File(fileName);


                try {
                    URL url = new URL(reqUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);

                    // The upload authenticates with a token from the "saveData" preferences, or an
                    // empty string if none is stored.
                    String token = UpdateThree.this.getSharedPreferences("saveData"
                            , Context.MODE_PRIVATE).getString("token", "");
                    conn.setRequestProperty("Content-Type",
                            "multipart/form-data;boundary="+boundary);
                    conn.setRequestProperty("token",
                            token);

                    conn.setRequestProperty("Accept-Encoding", "gzip");
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    StringBuilder sb2 = new StringBuilder();
                    // Part header: boundary line, a form field named "file" with the local file
                    // name, then a blank line before the raw bytes.
                    sb2.append(twoHyphens + boundary + nextLine);
                    sb2.append("Content-Disposition: form-data;name=\"file\";filename=" + "\""+ file.getName() + "\"" +nextLine);
                    sb2.append(nextLine);
                    dos.write(sb2.toString().getBytes());
                    InputStream is2 = new FileInputStream(file);
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    // Copies the file in 1 KB chunks straight into the request body.
                    while((len=is2.read(bytes))!=-1){
                        dos.write(bytes,0,len);
                    }
                    // CRLF ends the file part before the closing boundary.
                    dos.write(nextLine.getBytes());
                    byte[] end = (twoHyphens + boundary + twoHyphens + nextLine).getBytes(); //定义最后数据分隔线
                    dos.write(end);
                    dos.flush();

                    StringBuilder sb = new StringBuilder();
                    try {
                        //返回码
                        int res = conn.getResponseCode();
                        //写入返回数据
                        if (res == 200) {
                            is = conn.getInputStream();
                            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                            br = new BufferedReader(isr);
                            String line = null;
                            while ((line = br.readLine()) != null) {
                                sb.append(line);
                            }
                            br.close();
                            isr.close();
                            is2.close();
                            conn.disconnect();

                            result = sb.toString();
                            Log.e("===", result);

                            // The server reply is expected to carry "code", "msg" and the stored
                            // "file" name.
                            JSONObject jsonObject =new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            String msg = jsonObject.optString("msg");
                            String returnFileName = jsonObject.optString("file");

                            Message m = new Message();
                            m.what = 888;
                            // Passes the server code through, so only code 1 counts as success in
                            // the Handler.
                            m.arg1 = code;
                            m.obj = returnFileName;
                            postImgHander.sendMessage(m);
                        } else {
                            // A non-200 status sends an empty message, which has arg1 0 and
                            // triggers the failure toast.
                            postImgHander.sendEmptyMessage(888);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        postImgHander.sendEmptyMessage(888);
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    postImgHander.sendEmptyMessage(888);
                }
            }
        };
        // A new thread is started for each upload, so several uploads can run at once.
        thread.start();// 线程启动
    }


}
