/*
 * Builds and submits one school inspection form: it fetches the field definitions from the server,
 * inflates an input row for each text or number field, and adds a date picker, route and note
 * boxes and a grid of up to six photos. Each photo is uploaded on its own thread as soon as it is
 * picked, and the upload result comes back through postImgHander, which fills the grid and adds
 * the returned server path to filePath. On commit, getParmas gathers every value into a JSON array
 * in a fixed order, and saveOneDate caches it locally before posting it. The row lists views,
 * params and names share one index, and the grid list datas always keeps its one fillable cell
 * last.
 */
package com.calrevex.checkfood.activitys.update;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TResult;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.calrevex.checkfood.R;
import com.calrevex.checkfood.activitys.ServiceController;
import com.calrevex.checkfood.beans.UpImgBean;
import com.calrevex.checkfood.beans.UpdateOneBean;
import com.calrevex.checkfood.httputils.MyHttpResponse;
import com.calrevex.checkfood.httputils.MyThreadPool;
import com.calrevex.checkfood.httputils.NetWorlkCallBack;
import com.calrevex.checkfood.utils.CacheTaskStatueByShared;
import com.calrevex.checkfood.utils.FileUtils;
import com.calrevex.checkfood.utils.GlideEngine;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Works with two photo pipelines: the PictureSelector camera and gallery results go through
 * takeSuccessNew, while the inherited TakePhoto callbacks arrive in takeSuccess, takeFail and
 * takeCancel.
 */
public class UpdateOne extends TakePhotoActivity {
    private TextView showTime;
    private EditText bzEdit;
    private EditText editRoat;
    private ImageView backImg;
    private RelativeLayout textArea;
    private RecyclerView photoList;
    private Button btnCommt;
    private String schoolName = "";
    private int schoolId;
    private LinearLayout rootLinear;
    /**
     * The inflated row for each text or number field; entry i matches params i and names i, since
     * createViewByNetWork adds to all three in the same step.
     */
    private List<View> views;
    private List<String> params;//上传文本
    private List<String> names;//文本域名称
    private CommonAdapter<UpImgBean> imgAdapter;
    /**
     * Grid model, capped at six entries; its last entry is the cell the user taps to add a photo.
     */
    private List<UpImgBean> datas;
    private String userId;
    /**
     * Single-thread pool, so the form request and the submit request run one at a time.
     */
    private MyThreadPool queue;
    private int taskId;
    private String timeParam;
    private String timeName;
    private String bzParam;
    private String bzName;
    /**
     * Comma-separated server paths of the uploaded photos, sent as the value of the file entry on
     * commit.
     */
    private String filePath = "";
    private LinearLayout clickPanel;
    private TextView buttons01;
    private TextView buttons02;

    /**
     * Created on the main thread, so it uses that thread's Looper and its callback runs on the UI
     * thread even though the upload threads post to it.
     */
    private Handler postImgHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 888) {
                // Upload success is when the server's code is 1. sendEmptyMessage leaves arg1 at
                // 0, so a non-200 reply or an exception shows the failure toast.
                if (msg.arg1 == 1) {
                    Toast.makeText(UpdateOne.this, "上传成功", Toast.LENGTH_SHORT).show();
                    String uploadedPath = (String) msg.obj;
                    // The returned path goes into the last cell, which is the one the user tapped
                    // to start the upload.
                    datas.get(datas.size() - 1).setCheckedImg(uploadedPath);
                    datas.get(datas.size() - 1).setHadImg(true);
                    // A new empty cell is only added while there are fewer than six entries, so
                    // the sixth photo fills the grid with no add cell left.
                    if (datas.size() < 6) {
                        datas.add(new UpImgBean(R.drawable.photo_tj, uploadedPath, false));
                    }
                    imgAdapter.notifyDataSetChanged();
                    // Builds the list with commas only between items: "" plus a.jpg gives "a.jpg",
                    // then adding b.jpg gives "a.jpg,b.jpg".
                    if ("".equals(filePath)) {
                        filePath = uploadedPath;
                    } else {
                        filePath = filePath + "," + uploadedPath;
                    }
                } else {
                    Toast.makeText(UpdateOne.this, "上传失败", Toast.LENGTH_SHORT).show();
                }

            }
            // Returning false lets the Handler's own handleMessage run too; here that only means
            // no other handling.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_one);
        // A pool of one worker runs the queued requests in the order they were added.
        queue = new MyThreadPool(1);
        // The session id sent as ses_id in every request comes from the login preferences and is
        // an empty string if none was stored.
        SharedPreferences saveDatas = getSharedPreferences("pwd_save", Context.MODE_PRIVATE);
        userId = saveDatas.getString("userid", "");
        schoolName = getIntent().getStringExtra("school");
        // Both school_id and task_id default to 1 when the intent does not carry them.
        schoolId = getIntent().getIntExtra("school_id", 1);
        taskId = getIntent().getIntExtra("task_id", 1);
        // initViews must run first, since the form callback adds rows to rootLinear and reads the
        // lists it creates.
        initViews();
        getUpdateFormOne();
    }

    private void initViews() {
        datas = new ArrayList<>();
        // The grid starts with one empty add cell, the only thing the user can tap to attach a
        // photo.
        datas.add(new UpImgBean(R.drawable.photo_tj, "", false));
        rootLinear = findViewById(R.id.root_view);
        textArea = findViewById(R.id.txt_area);
        btnCommt = findViewById(R.id.commit);
        showTime = findViewById(R.id.show_time);
        bzEdit = findViewById(R.id.bz_text);
        backImg = findViewById(R.id.btn_back);
        editRoat = findViewById(R.id.edt_roat);
        photoList = findViewById(R.id.up_img);
        clickPanel = findViewById(R.id.panel_btns);
        buttons01 = findViewById(R.id.btn01);
        buttons02 = findViewById(R.id.btn02);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The initial value uses the same pattern as the picker output, yyyy-MM-dd HH:mm:ss, so
        // the date entry is well formed even if the user never opens the picker.
        showTime.setText("2021-05-01 00:00:00");
        showTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimePicker();
            }
        });
        btnCommt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOneDate();
            }
        });
        // Each cell shows either its photo and a clear button, or the add image with no clear
        // button, depending on isHadImg.
        imgAdapter = new CommonAdapter<UpImgBean>(this, R.layout.item_imgcard, datas) {

            @Override
            protected void convert(ViewHolder holder, UpImgBean upImgBean, int position) {
                ImageView cleaImg = holder.getView(R.id.img_clear);
                holder.setOnClickListener(R.id.img_clear, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the tapped cell. If the list was full with six photos, the new
                        // last entry holds a photo, so an empty add cell is appended to let the
                        // user pick again.
                        datas.remove(position);
                        if (datas.get(datas.size() - 1).isHadImg()) {
                            datas.add(new UpImgBean(R.drawable.photo_tj, "", false));
                        }
                        // The upload string is rebuilt from the updated list with
                        // UpImgBean.joinShown instead of being edited in place.
                        filePath = UpImgBean.joinShown(datas);
                        imgAdapter.notifyDataSetChanged();
                    }
                });
                holder.setOnClickListener(R.id.root_img, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int size = datas.size();
                        // Only the last cell opens the picker panel, and only while it is empty;
                        // tapping a filled cell does nothing.
                        if (position == (size - 1)) {
                            if (!datas.get(position).isHadImg()) {
                                // 最后一格为空时显示拍照/相册选择面板
                                clickPanel.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                });
    /*设置条目布局中控件的属性*/
                ImageView img = holder.getView(R.id.item_mg);
                if (upImgBean.isHadImg()) {
                    cleaImg.setVisibility(View.VISIBLE);
                    Glide.with(UpdateOne.this).load(upImgBean.getCheckedImg())
                            .into(img);
                } else {
                    cleaImg.setVisibility(View.GONE);
                    Glide.with(UpdateOne.this).load(R.drawable.photo_tj)
                            .into(img);
                }

            }
        };
        photoList.setAdapter(imgAdapter);
        // Three columns, so the six-cell limit fills two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        photoList.setLayoutManager(layoutManager);

        // Camera button: the result is cropped and compressed before its path goes to
        // takeSuccessNew.
        buttons01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单独拍照
                PictureSelector.create(UpdateOne.this)
                        .openCamera(PictureMimeType.ofImage())
                        .showCropGrid(true)// 是否显示剪裁框网格
                        .showCropFrame(true)// 是否显示剪裁框
                        .isCompress(true)
                        .enableCrop(true)// 是否裁剪
                        .compress(true)// 是否压缩
                        .rotateEnabled(true) // 裁剪是否可旋转图片
                        .scaleEnabled(true)// 裁剪是否可放大缩小图片
                        .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                // 单张返回
                                LocalMedia media = result.get(0);
                                // result.get(0) is used because the camera returns a single photo.
                                String path = media.getPath();
                                takeSuccessNew(path);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                // Hides the panel as soon as the picker opens, not when a result comes back, so
                // cancelling also leaves it hidden.
                clickPanel.setVisibility(View.GONE);
            }
        });

        buttons02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery button: maxSelectNum(1) keeps the result to one image, which matches the
                // result.get(0) read below.
                PictureSelector.create(UpdateOne.this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .maxSelectNum(1)
                        .showCropGrid(true)// 是否显示剪裁框网格
                        .showCropFrame(true)// 是否显示剪裁框
                        .isCompress(true)
                        .enableCrop(true)// 是否裁剪
                        .compress(true)// 是否压缩
                        .rotateEnabled(true) // 裁剪是否可旋转图片
                        .scaleEnabled(true)// 裁剪是否可放大缩小图片
                        .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                // 单张返回
                                LocalMedia media = result.get(0);
                                String path = media.getPath();
                                takeSuccessNew(path);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                clickPanel.setVisibility(View.GONE);
            }
        });
    }



    /**
     * Shows a long waiting toast, then turns the picker path into a file path for the upload. The
     * grid changes only later, when postImgHander gets the result.
     */
    private void takeSuccessNew(String realPath) {
        Toast.makeText(this, "正在上传，请稍后...", Toast.LENGTH_LONG).show();
        if (realPath.contains("content://")) {
            upLoadFile("https://www.service-host.example/?id=520&cmd=fileUpload", FileUtils.getFilePathByUri_BELOWAPI11(Uri.parse(realPath), UpdateOne.this));
        } else {
            upLoadFile("https://www.service-host.example/?id=520&cmd=fileUpload", realPath);
        }
    }

    /**
     * Names the file after the current time in milliseconds, for example 1700000000000.jpg, in the
     * root of external storage.
     */
    private Uri getOutputMediaFileUri() {

        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
        String path = file.getAbsolutePath();
        Uri imageUri;
        // From Android N, apps can no longer share plain file URIs, so the path is registered in
        // MediaStore and the content URI it returns is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(file);
        } else {

            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, path);
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        }

        return imageUri;
    }

    /**
     * TakePhoto result: the local original path fills the last cell straight away, before it is
     * uploaded, and the upload reply then passes through postImgHander.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        String realPath = result.getImage().getOriginalPath();
        datas.get(datas.size() - 1).setCheckedImg(realPath);
        datas.get(datas.size() - 1).setHadImg(true);
        // The same six-entry cap as in postImgHander applies here.
        if (datas.size() < 6) {
            datas.add(new UpImgBean(R.drawable.photo_tj, "", false));
        }
        imgAdapter.notifyDataSetChanged();
        upLoadFile("https://www.service-host.example/?id=520&cmd=fileUpload", realPath);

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
     * Asks the server for the form fields, sending only the session id.
     */
    private void getUpdateFormOne() {
        StringBuilder bulder = new StringBuilder();
        bulder.append("ses_id=" + userId);
        String url = "https://www.service-host.example/?id=520&cmd=getSchoolprofileSetting";
        MyHttpResponse response = new MyHttpResponse(url, bulder.toString(), MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String msg) {
                Log.e("========", ":::::::" + msg);
                createViewByNetWork(msg);
            }

            @Override
            public void getErrorMsg(String msg) {
                Log.e("========", ":::::::" + msg);
                // Without field definitions the form cannot be filled, so both the text area and
                // the commit button are hidden.
                textArea.setVisibility(View.GONE);
                btnCommt.setVisibility(View.GONE);
            }
        });

        queue.addThreadToPool(response, "ome");
    }

    /**
     * Reads the "data" array of field definitions. Date and textarea entries only store their
     * label and name, while each text or number entry gets an inflated row.
     */
    private void createViewByNetWork(String msg) {
        try {
            views = new ArrayList<>();
            params = new ArrayList<>();
            names = new ArrayList<>();
            LayoutInflater inflater = LayoutInflater.from(this);
            JSONObject backDatas = new JSONObject(msg);
            // If "data" is missing, optJSONArray returns null, and the failing length() call is
            // caught below, so no rows are built.
            JSONArray jsonArray = backDatas.optJSONArray("data");
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String typeStr = jsonObject.optString("type");
                // A later date entry replaces the label and name of an earlier one; only the last
                // one kept is sent.
                if ("date".equals(typeStr)) {
                    timeParam = jsonObject.optString("label");
                    timeName = jsonObject.optString("name");
                }
                if ("textarea".equals(typeStr)) {
                    bzParam = jsonObject.optString("label");
                    bzName = jsonObject.optString("name");
                }
                // Only these two types get a row, and they are the only entries that go into
                // params, so they decide whether getParmas returns anything.
                if ("text".equals(typeStr) || "number".equals(typeStr)) {

                    View rootView = inflater.inflate(R.layout.item_update_one, null);
                    TextView numShow = rootView.findViewById(R.id.txt_label);
                    numShow.setText(jsonObject.optString("label"));
                    // All three lists are added to together to keep them aligned by index.
                    views.add(rootView);
                    params.add(jsonObject.optString("label"));
                    names.add(jsonObject.optString("name"));
                    rootLinear.addView(rootView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no text or number field was loaded. Otherwise the JSON array holds the
     * date entry, one entry per field row in server order, and then the photos, route and note
     * entries. With two fields that makes six entries.
     */
    private String getParmas() {
        if (params != null && params.size() > 0) {
            if (views != null && views.size() > 0) {
                List<UpdateOneBean.TempData> temps = new ArrayList<>();
                // The date entry uses the label and name taken from the server's date field and
                // the text now shown.
                temps.add(new UpdateOneBean.TempData("form-control", timeParam, timeName, showTime.getText().toString(), false));
                int lM = params.size();
                for (int i = 0; i < lM; i++) {
                    View showView = views.get(i);
                    EditText editText = showView.findViewById(R.id.first_num);
                    temps.add(new UpdateOneBean.TempData("form-control", params.get(i), names.get(i), editText.getText().toString(), false));
                }
                // The last three entries have fixed labels and names, with the label repeated as
                // the name.
                temps.add(new UpdateOneBean.TempData("file", "稽核路况", "稽核路况", filePath, false));
                temps.add(new UpdateOneBean.TempData("textarea", "稽核路线", "稽核路线", editRoat.getText().toString(), false));
                temps.add(new UpdateOneBean.TempData("textarea", "说明", "说明", bzEdit.getText().toString(), false));
                Gson gson = new Gson();
                // Gson turns each TempData into a JSON object inside one array string.
                return gson.toJson(temps);
            }
        }
        return null;
    }


    /**
     * Offers dates from 2021-01-01 to 2040-12-31, starting at the current time, with all six
     * columns from year to second shown.
     */
    private void openTimePicker() {
        Calendar selectedDate = Calendar.getInstance(); // 当前时间
        Calendar startDate = Calendar.getInstance(); // 开始时间
        Calendar endDate = Calendar.getInstance(); // 终止时间
        // Calendar months start at 0, so 0 is January and 11 is December.
        startDate.set(2021, 0, 1); // 设置开始时间，月份是从0开始的；
        endDate.set(2040, 11, 31); // 设置终止时间


        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Same pattern as the initial text, so the value sent is always in the same
                // format.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                showTime.setText(sdf.format(date));
            }
        })
                .setType(new boolean[]{true, true, true, true, true, true})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setTitleSize(20)
                .setTitleText("选择时间")
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.BLUE)//确定按钮文字颜色
                .setCancelColor(Color.BLUE)//取消按钮文字颜色
                .setTextColorCenter(Color.WHITE)
                .setTitleBgColor(0xFF666666)//标题背景颜色 Night mode
                .setBgColor(0xFF333333)//滚轮背景颜色 Night mode
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(true)
                .build();

        pvTime.show();
    }

    /**
     * Saves the collected JSON locally before sending it, so the stored copy is written even if
     * the request fails.
     */
    private void saveOneDate() {
        String param = getParmas();

        SharedPreferences preferences = getSharedPreferences("save_result", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // For school 12 the key is "12_one".
        String saveKey = schoolId + "_one";
        editor.putString(saveKey, param);
        // commit writes to disk synchronously, so the value is stored before the request is
        // queued.
        editor.commit();


        StringBuilder builder = new StringBuilder();
        builder.append("ses_id=" + userId);
        builder.append("&");
        builder.append("task_id=" + taskId);
        builder.append("&");
        builder.append("school_id=" + schoolId);
        builder.append("&");
        // The JSON is percent-encoded so its quotes, commas and any ampersand cannot break the
        // form-encoded body.
        builder.append("data=" + Uri.encode(param));
        String path = "https://www.service-host.example/?id=520&cmd=setSchoolprofileResult";
        if (ServiceController.ON_LINE){
            path="";
        }
        MyHttpResponse httpResponse = new MyHttpResponse(path, builder.toString(), MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String s) {
                try {
                    JSONObject returnMsg = new JSONObject(s);
                    int code = returnMsg.optInt("code");
                    String msg = returnMsg.optString("msg");
                    Toast.makeText(UpdateOne.this, "" + msg, Toast.LENGTH_SHORT).show();
                    // The server's message is always shown, but only code 1 marks this school's
                    // task status as 1 and closes the screen.
                    if (code == 1){
                        CacheTaskStatueByShared.cacheStatue(UpdateOne.this,""+schoolId,1);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void getErrorMsg(String s) {
                // A network failure only logs, so the user stays on the form and can submit again.
                Log.e("=========", "getErrorMsg: ");
            }
        });
        queue.addThreadToPool(httpResponse, "aaa");
    }

    /**
     * Multipart framing: each part starts with "--android" plus CRLF, and the body ends with
     * "--android--" plus CRLF.
     */
    private static final String nextLine = "\r\n";
    private static final String twoHyphens = "--";
    private static final String boundary = "android";

    /**
     * Runs on a new thread for each upload rather than on the pool, and always reports back
     * through postImgHander with message code 888.
     */
    private void upLoadFile(final String url, final String filePath) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                URL mURL = null;
                File pathFile = new File(filePath);
                try {
                    //1.创建url对象
                    mURL = new URL(url);
                    //2.根据url对象创建请求对象
                    HttpURLConnection connection = (HttpURLConnection) mURL.openConnection();
                    //3.设置发送数据的一些必须给的参数
                    connection.setDoOutput(true);//是否允许向服务器写入东西
                    // The token from the "saveData" preferences is sent as a request header; it is
                    // an empty string if none was saved.
                    SharedPreferences saveRouat = getSharedPreferences("saveData", Context.MODE_PRIVATE);
                    String cookie = saveRouat.getString("token", "");
                    //设置发送数据的类型
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    connection.setRequestProperty("token", cookie);
                    connection.setRequestProperty("Accept-Encoding", "gzip");

                    OutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                    StringBuilder requestBody = new StringBuilder();
                    // Writes the single part's header, naming the field "file" and giving the
                    // local file name, followed by the blank line that ends the part headers.
                    requestBody.append(twoHyphens + boundary + nextLine);
                    requestBody.append("Content-Disposition: form-data;name=\"file\";filename=\"" + pathFile.getName() + "\"" + nextLine);
                    requestBody.append(nextLine);

                    outputStream.write(requestBody.toString().getBytes());

                    // Copies the file into the body in 1024-byte chunks until read returns -1.
                    FileInputStream inputStream = new FileInputStream(pathFile);
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, len);
                    }//write OK;
                    // CRLF ends the file data, and the closing boundary below then ends the body.
                    outputStream.write(nextLine.getBytes());
                    //write 分界线
                    outputStream.write((twoHyphens + boundary + twoHyphens + nextLine).getBytes());
                    outputStream.flush();

                    try {
                        //读取返回的数据
                        int reultCode = connection.getResponseCode();

                        // Only HTTP 200 is parsed. Any other status posts an empty 888 message,
                        // which postImgHander shows as a failure.
                        if (reultCode == 200) {
                            //服务器返回的数据
                            InputStream in = connection.getInputStream();
                            //创建读取流
                            InputStreamReader isr = new InputStreamReader(in, "UTF-8");
                            BufferedReader bufferedReader = new BufferedReader(isr);
                            //取出返回的数据
                            StringBuilder result = new StringBuilder();
                            String strRead;
                            // readLine drops line breaks, so the reply is joined into one string
                            // before JSON parsing.
                            while ((strRead = bufferedReader.readLine()) != null) {
                                result.append(strRead);
                            }
                            bufferedReader.close();
                            isr.close();
                            inputStream.close();
                            connection.disconnect();//断开连接
                            Log.e("===", result.toString());
                            String msg = result.toString();
                            JSONObject reusltDatas = new JSONObject(msg);
                            int code = reusltDatas.optInt("code");
                            String msgShow = reusltDatas.optString("msg");
                            // This filePath is the server-side path from the reply; it hides both
                            // the parameter and the field of the same name.
                            String filePath = reusltDatas.optString("file");
                            Message customMsg = new Message();
                            customMsg.what = 888;
                            customMsg.arg1 = code;
                            customMsg.obj = filePath;
                            // The server code goes into arg1 and the path into obj, which
                            // postImgHander reads as success and uploaded path.
                            postImgHander.sendMessage(customMsg);

                        } else {
                            postImgHander.sendEmptyMessage(888);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        postImgHander.sendEmptyMessage(888);
                    }


                } catch (MalformedURLException e) {
                    // A bad URL is only logged and posts no message, so no result toast appears.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An I/O failure while connecting or writing posts an empty 888 message, which
                    // shows the failure toast.
                    postImgHander.sendEmptyMessage(888);
                }
            }
        }.start();//开启线程

    }
}
