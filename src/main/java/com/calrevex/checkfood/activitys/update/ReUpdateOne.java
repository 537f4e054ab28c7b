/*
 * Shows and submits one school's inspection form, with free-text fields, a date, two fixed text
 * areas and up to six uploaded photos. On start it rebuilds the form from JSON cached in the
 * "save_result" preferences under schoolId+"_one". If there is no cache, it asks the server for
 * the list of field definitions instead. Each chosen photo is posted as multipart data on its own
 * thread, and the reply goes through postImgHander, which fills the grid in datas and appends the
 * returned URL to filePath. getParmas turns the whole form into one JSON array, which is cached on
 * every pause and on commit and then posted to the server.
 */
package com.calrevex.checkfood.activitys.update;

import android.content.ContentValues;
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
import com.calrevex.checkfood.utils.SolveEditTextScrollClash;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends TakePhotoActivity so the takeSuccess, takeFail and takeCancel callbacks below are
 * delivered, while the two picker buttons use PictureSelector instead.
 */
public class ReUpdateOne extends TakePhotoActivity {

    private LinearLayout rootLinear;

    /**
     * Inflated field rows, kept index-aligned with params (labels) and names, because getParmas
     * reads all three lists at the same index i.
     */
    private List<View> views;
    private List<String> params;   //label标签保存
    private List<String> names;

    private EditText bzEdit,editRoat;

    private RelativeLayout textArea;
    private TextView showTime,buttons01,buttons02;

    private Button btnCommt;
    private ImageView backImg;

    /**
     * timeParam and timeName hold the date field's label and name, taken from the server "date"
     * entry or the cached "form-control" entry, and are written back into the first entry of the
     * saved array.
     */
    private String timeParam,timeName,bzParam,bzName;

    private RecyclerView photoList;

    private LinearLayout clickPanel;
    /**
     * Photo grid slots. A new image fills the last slot, and a placeholder slot is appended only
     * while size is below 6, so the grid holds at most six slots.
     */
    private List<UpImgBean> datas;
    private CommonAdapter<UpImgBean> imgAdapter;

    private CommonAdapter<UpImgBean> reImgAdapter;

    private int schoolId;
    private int taskId;
    private String userId;
    /**
     * One worker thread, so the field fetch and the submit run one after the other on this pool;
     * photo uploads use their own threads instead.
     */
    private MyThreadPool queue;

    private String schoolName="";

    /**
     * Comma-separated image list read from the cached "file" entry; stays null when the form came
     * from the network.
     */
    private String cacheImages;
    /**
     * Comma-joined image URLs that go into the "file" entry of the saved and submitted form.
     */
    private String filePath="";

    private boolean isHistory=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_one);
        // A pool size of 1 makes the queued requests run strictly in order.
        queue=new MyThreadPool(1);
        SharedPreferences sp=getSharedPreferences("pwd_save",MODE_PRIVATE);
        userId=sp.getString("userid","");
        schoolName=getIntent().getStringExtra("school");
        // Missing extras fall back to id 1 for both school and task.
        schoolId=getIntent().getIntExtra("school_id",1);
        taskId=getIntent().getIntExtra("task_id",1);
        isHistory=getIntent().getBooleanExtra("yestoday",false);
        // Must run before the cache or network branch, because both add rows to rootLinear and
        // initPhotoList needs the datas list that initViews creates.
        initViews();

        SharedPreferences sp2=getSharedPreferences("save_result",MODE_PRIVATE);
        String jsonStr=sp2.getString(schoolId+"_one","");
        // An empty cache means this school has never been saved, so the field definitions are
        // fetched; otherwise the rows are rebuilt from the cached values.
        if ("".equals(jsonStr)) {
            Log.e("GGGGGGG","无缓存");
            getUpdateFormOne();
        }else {
            Log.e("GGGGGGG","读缓存");
            getLastResult();
        }
        // Runs after getLastResult so that cacheImages is already filled when it is read.
        initPhotoList();
    }

    private void initPhotoList() {
        Log.e("GGGGGGG","num:"+"".equals(cacheImages));
        // On the network path cacheImages is null, so this whole block is skipped.
        if (!"".equals(cacheImages)){
            if (cacheImages!=null) {
                String[] arry = cacheImages.split(",");
                Log.e("GGGGGGG", "arry的大小:" + arry.length);
                // Each cached URL fills the current last slot, then a fresh placeholder is
                // appended; for "a,b" datas goes [ph] → [a,ph] → [a,b,ph].
                for (int i = 0; i < arry.length; i++) {
                    datas.get(datas.size() - 1).setCheckedImg(arry[i]);
                    datas.get(datas.size() - 1).setHadImg(true);
                    if (datas.size() < 6)
                        datas.add(new UpImgBean(R.drawable.photo_tj, "", false));
                }
            }
        }
        // Binds each grid slot; position is captured when the slot is bound, and
        // notifyDataSetChanged rebinds every slot after any change.
        imgAdapter=new CommonAdapter<UpImgBean>(this,R.layout.item_imgcard,datas) {
            @Override
            protected void convert(final ViewHolder holder, UpImgBean upImgBean, final int position) {
                ImageView img_clear=holder.getView(R.id.img_clear);
                holder.setOnClickListener(R.id.img_clear, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removing a slot can leave a full grid without a placeholder, so one is
                        // appended when the new last slot holds an image. filePath is then rebuilt
                        // by UpImgBean.joinShown from the slots that remain.
                        datas.remove(position);
                        if (datas.get(datas.size()-1).isHadImg())
                            datas.add(new UpImgBean(R.drawable.photo_tj,"",false));
                        filePath=UpImgBean.joinShown(datas);
                        imgAdapter.notifyDataSetChanged();
                    }
                });
                holder.setOnClickListener(R.id.root_img, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //判断点击的position是否为最后一个元素
                        int lastIndex=datas.size()-1;
                        // Only the trailing empty placeholder opens the camera/gallery panel;
                        // tapping a filled slot does nothing.
                        if (position==lastIndex){
                            if (!datas.get(position).isHadImg()){
                                clickPanel.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                ImageView itemImg=holder.getView(R.id.item_mg);
                if (upImgBean.isHadImg()){
                    img_clear.setVisibility(View.VISIBLE);
                    Glide.with(ReUpdateOne.this).load(upImgBean.getCheckedImg()).into(itemImg);
                }else {
                    img_clear.setVisibility(View.GONE);
                    Glide.with(ReUpdateOne.this).load(R.drawable.photo_tj).into(itemImg);
                }
            }
        };
        photoList.setAdapter(imgAdapter);
        // Three columns, so six slots form two rows.
        GridLayoutManager gm=new GridLayoutManager(ReUpdateOne.this,3);
        photoList.setLayoutManager(gm);
    }

    private void initViews() {
        datas=new ArrayList<>();
        // Seed placeholder; later code always writes into datas.get(datas.size()-1), so the list
        // must never be empty.
        datas.add(new UpImgBean(R.drawable.photo_tj,"",false));
        rootLinear=findViewById(R.id.root_view);
        textArea=findViewById(R.id.txt_area);
        btnCommt=findViewById(R.id.commit);
        showTime=findViewById(R.id.show_time);
        bzEdit=findViewById(R.id.bz_text);
        backImg=findViewById(R.id.btn_back);
        editRoat=findViewById(R.id.edt_roat);
        photoList=findViewById(R.id.up_img);
        clickPanel=findViewById(R.id.panel_btns);
        buttons01=findViewById(R.id.btn01);
        buttons02=findViewById(R.id.btn02);

        // Both multi-line edits get SolveEditTextScrollClash as a touch listener so they can
        // scroll inside the page.
        bzEdit.setOnTouchListener(new SolveEditTextScrollClash(bzEdit));
        editRoat.setOnTouchListener(new SolveEditTextScrollClash(editRoat));

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Fixed starting text, replaced by the cached value in getLastResult or by the picker.
        showTime.setText("2021-05-01 00:00:00");
        showTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTimePicker();
            }
        });
        btnCommt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveOneDate();
            }
        });

        buttons01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Camera capture with cropping and compression; only the first result item is
                // uploaded.
                PictureSelector.create(ReUpdateOne.this)
                        .openCamera(PictureMimeType.ofImage())
                        .showCropGrid(true)
                        .showCropFrame(true)
                        .isCompress(true)
                        .enableCrop(true)
                        .compress(true)
                        .rotateEnabled(true)
                        .scaleEnabled(true)
                        .freeStyleCropEnabled(true)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                String finalFilePath = result.get(0).getPath();
                                takeSuccessNew(finalFilePath);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                // The panel closes right after the picker starts, not when it returns.
                clickPanel.setVisibility(View.GONE);
            }
        });
        buttons02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit is 7 minus the slot count: with only the placeholder it is 6, and with
                // two images plus a placeholder it is 4, which is the room left in a six-slot
                // grid.
                int currentSelected=7-datas.size();
                PictureSelector.create(ReUpdateOne.this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .maxSelectNum(1)
                        .showCropGrid(true)
                        .showCropFrame(true)
                        .isCompress(true)
                        .enableCrop(true)
                        .maxSelectNum(currentSelected)
                        .compress(true)
                        .rotateEnabled(true)
                        .scaleEnabled(true)
                        .freeStyleCropEnabled(true)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {

                                int size = result.size();
                                // Each picked image starts its own upload thread, so the replies
                                // can reach the handler in any order.
                                for (int i = 0; i < size; i++) {
                                    String finalFilePath = result.get(i).getPath();
                                    takeSuccessNew(finalFilePath);

                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                clickPanel.setVisibility(View.GONE);
            }
        });
    }

    private void takeSuccessNew(String finalFilePath) {
        Toast.makeText(ReUpdateOne.this,"正在上传，请稍后...",Toast.LENGTH_LONG).show();

        if (finalFilePath.contains("content://")){
            upLoadFile("https://www.meals-portal.example/?id=520&cmd=fileUpload", FileUtils.getFilePathByUri_BELOWAPI11
                    (Uri.parse(finalFilePath), ReUpdateOne.this));
        }else {
            upLoadFile("https://www.meals-portal.example/?id=520&cmd=fileUpload", finalFilePath);
        }
    }

    /**
     * Before Android N it returns a plain file URI for a timestamped .jpg in external storage;
     * from N on it registers that path with MediaStore and returns the content URI from the
     * insert.
     */
    private Uri getOutputMediaFileUri() {
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
        String filePath = file.getAbsolutePath();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, filePath);
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
    }

    /**
     * Shows the local original path in the grid at once, then uploads the same file.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        String path=result.getImage().getOriginalPath();
        datas.get(datas.size()-1).setCheckedImg(path);
        datas.get(datas.size()-1).setHadImg(true);
        if (datas.size()<6)
            datas.add(new UpImgBean(R.drawable.photo_tj,"",false));
        imgAdapter.notifyDataSetChanged();
        upLoadFile("https://www.meals-portal.example/?id=520&cmd=fileUpload",path);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        Toast.makeText(this,"拍照失败",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
        Toast.makeText(this,"取消拍照",Toast.LENGTH_SHORT).show();
    }

    private void getUpdateFormOne() {
        // The session id read from "pwd_save" is the only form parameter of the field-definition
        // request.
        String params="ses_id="+userId;
        MyHttpResponse hr=new MyHttpResponse("https://www.meals-portal.example/?id=520&cmd=getSchoolprofileSetting", params, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String msg) {
                Log.e("========",":::::::"+msg);
                createViewByNetWork(msg);
            }

            @Override
            public void getErrorMsg(String msg) {
                Log.e("========",":::::::"+msg);
                // When the fetch fails, the text area and commit button are hidden, so a form with
                // no fields cannot be submitted.
                textArea.setVisibility(View.GONE);
                btnCommt.setVisibility(View.GONE);
            }
        });
        queue.addThreadToPool(hr,"ome");
    }

    /**
     * Reads the "data" array. "date" and "textarea" entries only record their label and name,
     * while each "text" or "number" entry gets an inflated row that is added to rootLinear and the
     * three parallel lists. Any parse error, including a missing "data" array, is caught and
     * printed, which leaves whatever rows were already added.
     */
    private void createViewByNetWork(String result) {
        try{
            views=new ArrayList<>();
            params=new ArrayList<>();
            names=new ArrayList<>();
            LayoutInflater inflater1=LayoutInflater.from(this);
            JSONObject jsonObject=new JSONObject(result);
            JSONArray jsonArray=jsonObject.optJSONArray("data");
            int num=jsonArray.length();
            for (int i=0;i<num;i++){
                JSONObject json=jsonArray.getJSONObject(i);
                String type=json.optString("type");
                if ("date".equals(type)){
                    timeParam=json.optString("label");
                    timeName=json.optString("name");
                }
                if ("textarea".equals(type)){
                    bzParam=json.optString("label");
                    bzName=json.optString("name");
                }

                if ("text".equals(type)||"number".equals(type)){
                    View view= inflater1.inflate(R.layout.item_update_one,null);
                    TextView txt=view.findViewById(R.id.txt_label);
                    String labelTxt=json.optString("label");
                    txt.setText(labelTxt);
                    views.add(view);
                    params.add(json.optString("label"));
                    names.add(json.optString("name"));
                    rootLinear.addView(view);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when there are no field rows, for example while the fetch is pending or after
     * it failed. The array order is date, each field row, file, route text area, notes text area;
     * getLastResult finds entries by type and by these fixed labels, so both methods must keep the
     * same labels.
     */
    private String getParmas(){
        String resultStr=null;
        if (params!=null&&params.size()>0){
            if (views!=null&&views.size()>0){
                List<UpdateOneBean.TempData> tempDataList=new ArrayList<>();
                UpdateOneBean.TempData dateData=new UpdateOneBean.TempData
                        ("form-control",timeParam,timeName,showTime.getText().toString(),false);
                tempDataList.add(dateData);
                int num=params.size();
                String _editParam;
                for (int i=0;i<num;i++){
                    View itemView=views.get(i);
                    EditText itemEdit=itemView.findViewById(R.id.first_num);
                    _editParam=itemEdit.getText().toString();
                    // "number" fields are saved with type "text", so after a reload they come back
                    // as plain text rows.
                    UpdateOneBean.TempData bound=new UpdateOneBean.TempData("text",params.get(i),
                            names.get(i),_editParam,false);
                    tempDataList.add(bound);
                }

                UpdateOneBean.TempData file=new UpdateOneBean.TempData("file",
                        "稽核路况","稽核路况", filePath,false);
                tempDataList.add(file);
                UpdateOneBean.TempData textarea=new UpdateOneBean.TempData("textarea",
                        "稽核路线","稽核路线", editRoat.getText().toString(),false);
                tempDataList.add(textarea);
                UpdateOneBean.TempData textarea2=new UpdateOneBean.TempData("textarea",
                        "说明","说明", bzEdit.getText().toString(),false);
                tempDataList.add(textarea2);
                Gson gson=new Gson();
                resultStr=gson.toJson(tempDataList);
                Log.e("GGGGGGG","缓存数据:"+resultStr);
            }
        }
        return resultStr;
    }

    private void openTimePicker(){

        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Calendar months are zero-based, so the range runs from 1 January 2000 to 31 December
        // 2060.
        startDate.set(2000, 0, 1);
        endDate.set(2060, 11, 31);

        new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                //选中事件回调
                SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Same yyyy-MM-dd HH:mm:ss layout as the starting text, and it is submitted as-is
                // in the date entry.
                showTime.setText(format.format(date));
            }

        }).setType(new boolean[]{true, true, true, true, true, true}) //type--默认全部显示
                .setCancelText("取消") //取消按钮文字
                .setSubmitText("确定") //确认按钮文字
                .setTitleSize(20) //标题文字大小
                .setTitleText("选择时间")//标题文字
                .setOutSideCancelable(false) //点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true) //是否循环滚动
                .setTitleColor(Color.BLACK) //标题文字颜色
                .setSubmitColor(Color.BLUE) //确定按钮文字颜色
                .setCancelColor(Color.BLUE) //取消按钮文字颜色
                .setTextColorCenter(Color.WHITE)
                .setTitleBgColor(0xFF666666) //标题背景颜色 Night mode
                .setBgColor(0xFF333333) //滚轮背景颜色 Night mode
                .setDate(selectedDate)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate,endDate)//起始终止年月日设定
                .setLabel("年","月","日","时","分","秒") //默认设置为年月日时分秒
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(true).build().show();
    }

    /**
     * Saves a draft on every pause so reopening the screen restores it from cache. When getParmas
     * returns null, putString with null removes the key, so the next launch fetches the fields
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        String dta=getParmas();
        SharedPreferences spseting=getSharedPreferences("save_result", MODE_PRIVATE);
        SharedPreferences.Editor editseting=spseting.edit();
        editseting.putString(schoolId+"_one",dta);
        editseting.commit();
    }

    private void saveOneDate() {

        String dta=getParmas();
        SharedPreferences spseting=getSharedPreferences("save_result", MODE_PRIVATE);
        SharedPreferences.Editor editseting=spseting.edit();
        editseting.putString(schoolId+"_one",dta);
        editseting.commit();

        // getParmas is built a second time here and URL-encoded with Uri.encode, because the body
        // is a form-encoded string.
        String params="ses_id="+userId+"&task_id="+taskId+
                "&school_id="+schoolId+"&data="+Uri.encode(getParmas());
        MyHttpResponse hr=new MyHttpResponse(ServiceController.ON_LINE?"":"https://www.meals-portal.example/?id=520&cmd=setSchoolprofileResult", params, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String msg) {

                try {
                    JSONObject jsonObject=new JSONObject(msg);
                    int code=jsonObject.optInt("code");
                    String msgd=jsonObject.optString("msg");
                    // The server message is shown whatever the code is.
                    Toast.makeText(ReUpdateOne.this,msgd+"",Toast.LENGTH_SHORT).show();
                    // Only code 1 records status 1 for this school via CacheTaskStatueByShared and
                    // closes the screen; any other code leaves the form open.
                    if (code==1){
                        CacheTaskStatueByShared.cacheStatue(ReUpdateOne.this, schoolId + "", 1);
                        finish();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorMsg(String msg) {
                Log.e("=========","getErrorMsg: ");
            }
        });
        queue.addThreadToPool(hr,"aaa");
    }

    /**
     * Rebuilds the form from the cached array: the date comes from "form-control", "text" entries
     * become rows with their saved values, the two text areas are matched by their fixed labels,
     * and "file" restores the image list. A JSONException is caught and printed, and rows added
     * before it stay.
     */
    private void getLastResult() {
        try {
            views=new ArrayList<>();
            params=new ArrayList<>();
            names=new ArrayList<>();
            LayoutInflater inflater1=LayoutInflater.from(this);
            SharedPreferences sp=getSharedPreferences("save_result",MODE_PRIVATE);
            String jsonStr=sp.getString(schoolId+"_one","");
            JSONArray jsonArray=new JSONArray(jsonStr);
            Log.e("GGGGGGG","缓存数量:"+jsonArray.length());
            int num=jsonArray.length();
            for (int i=0;i<num;i++){
                JSONObject object=jsonArray.optJSONObject(i);
                String type=object.optString("type");
                String label=object.optString("label");
                String result=object.optString("result");
                if ("form-control".equals(type)){
                    showTime.setText(result);
                    timeParam=label;
                    timeName=object.optString("name");
                }
                if ("text".equals(type)){
                    View view= inflater1.inflate(R.layout.item_update_one,null);
                    Log.e("GGGGGGG","添加:"+label);
                    TextView txt=view.findViewById(R.id.txt_label);
                    txt.setText(label);
                    EditText edt=view.findViewById(R.id.first_num);
                    edt.setText(result);
                    views.add(view);
                    params.add(label);
                    names.add(object.optString("name"));
                    rootLinear.addView(view);
                }
                if ("textarea".equals(type)&&"说明".equals(label)){
                    bzEdit.setText(result);
                }
                if ("textarea".equals(type)&&"稽核路线".equals(label)){
                    editRoat.setText(result);
                }
                if ("file".equals(type)){
                    cacheImages=result;
                    // An empty cached list leaves filePath as "" so the handler's first append
                    // does not add a leading comma.
                    if (!"".equals(cacheImages))
                        filePath=cacheImages;
                    Log.e("GGGGGGG","cacheImages:"+result);
                }
            }
        }catch (JSONException ej){
            ej.printStackTrace();
        }
    }

    /**
     * Built with only a callback, so it uses the looper of the thread that creates the activity,
     * which is the main thread; this lets the upload threads change views safely.
     */
    private Handler postImgHander=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what==888){
               // arg1 is the server's code; sendEmptyMessage leaves arg1 at 0, so transport errors
               // and non-200 replies take the failure branch.
               int code= message.arg1;
               if (code==1){
                   Toast.makeText(ReUpdateOne.this,"上传成功",Toast.LENGTH_SHORT).show();
                   String imgUrl=(String) message.obj;
                   datas.get(datas.size()-1).setCheckedImg(imgUrl);
                   datas.get(datas.size()-1).setHadImg(true);
                   if (datas.size()<6)
                       datas.add(new UpImgBean(R.drawable.photo_tj,imgUrl,false));
                   imgAdapter.notifyDataSetChanged();
                   // Appends the returned URL: "" becomes "u1", then "u1" becomes "u1,u2".
                   if ("".equals(filePath))
                         filePath=imgUrl;
                     else
                         filePath=filePath+","+imgUrl;
               }else {
                   Toast.makeText(ReUpdateOne.this,"上传失败",Toast.LENGTH_SHORT).show();
               }
            }
            return false;
        }
    });

    /**
     * Pieces of the hand-written multipart body: CRLF line breaks, "--" markers and the fixed
     * boundary "android".
     */
    private static  final String nextLine="\r\n";
    private static  final String twoHyphens="--";
    private static final String boundary="android";

    /**
     * Each call starts a new thread. The filePath parameter hides the field of the same name and
     * is the local file to send. The body is an opening boundary, a Content-Disposition line
     * naming field "file" and the file name, a blank line, the raw bytes, CRLF, then the closing
     * boundary.
     */
    private void upLoadFile(String urlPath,String filePath){
        new Thread(){
            @Override
            public void run() {
                super.run();
                File file=new File(filePath);
                HttpURLConnection conn=null;
                try {
                    URL url=new URL(urlPath);
                    conn= (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    SharedPreferences sp=getSharedPreferences("saveData",MODE_PRIVATE);
                    // The token comes from the "saveData" preferences and is sent as a "token"
                    // header; it defaults to "" when absent.
                    String token=sp.getString("token","");
                    conn.setRequestProperty("Content-Type","multipart/form-data;boundary="+boundary);
                    conn.setRequestProperty("token",token);
                    conn.setRequestProperty("Accept-Encoding","gzip");
                    DataOutputStream ds=new DataOutputStream(conn.getOutputStream());
                    ds.write((twoHyphens+boundary+nextLine).getBytes());
                    ds.write(("Content-Disposition: form-data;"+"name=\""+"file"+"\";filename=\""+file.getName()+"\""+nextLine+nextLine).getBytes());
                    FileInputStream fis=new FileInputStream(file);
                    // Copies the file in 1 KB chunks straight into the request stream.
                    byte[] buffer=new byte[1024];
                    int length=-1;
                    while ((length=fis.read(buffer))!=-1){
                        ds.write(buffer,0,length);
                    }
                    ds.write(nextLine.getBytes());
                    ds.write((twoHyphens+boundary+twoHyphens+nextLine).getBytes());
                    ds.flush();
                    try {
                        int res=conn.getResponseCode();
                        // Only HTTP 200 is parsed; its "code" and "file" fields go to the handler
                        // as arg1 and obj.
                        if (res==200) {
                            InputStream is = conn.getInputStream();
                            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                            BufferedReader br = new BufferedReader(isr);
                            StringBuilder result = new StringBuilder();
                            String line = "";
                            while ((line = br.readLine()) != null) {
                                result.append(line);
                            }

                            br.close();
                            isr.close();
                            is.close();
                            fis.close();
                            conn.disconnect();
                            Log.e("===", result + "");
                            String dataResult = result.toString();
                            JSONObject jo = new JSONObject(dataResult);
                            int code = jo.optInt("code");
                            String msgd = jo.optString("msg");
                            String fileUrl = jo.optString("file");
                            Message msg=new Message();
                            msg.what=888;
                            msg.arg1=code;
                            msg.obj=fileUrl;
                            postImgHander.sendMessage(msg);
                        }else {
                            postImgHander.sendEmptyMessage(888);
                        }
                    }catch (Exception e2){
                        e2.printStackTrace();
                        postImgHander.sendEmptyMessage(888);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    postImgHander.sendEmptyMessage(888);
                }
            }
        }.start();
    }

}
