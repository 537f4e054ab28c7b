/*
 * Collects a user's real name, 18-character ID number, emergency contact and bank details, plus an
 * avatar and two ID-card photos, and posts them to the server. Each image view opens a context
 * menu that launches PictureSelector, and takePhotoType records which view was tapped. upLoadFile
 * sends the chosen file as multipart on its own thread, and postImgHander stores the returned URL
 * in serverPath01..03 on the main thread. Form text and server paths are saved per phone number in
 * "save_data" during onPause and restored in onCreate. Submission needs both ID-card URLs, then
 * goes through MyThreadPool and closes the screen once the server replies.
 */
package com.calrevex.checkfood.activitys;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.calrevex.checkfood.R;
import com.calrevex.checkfood.httputils.MyHttpResponse;
import com.calrevex.checkfood.httputils.MyThreadPool;
import com.calrevex.checkfood.httputils.NetWorlkCallBack;
import com.calrevex.checkfood.utils.FileUtils;
import com.calrevex.checkfood.utils.GlideEngine;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * Extending TakePhotoActivity is why takeSuccess, takeFail and takeCancel are overridden and why
 * onActivityResult forwards to super.
 */
public class UserInfoCommitActivity extends TakePhotoActivity {
    private ImageView wBtn_back,wHeader_img,wCard_zm,wCard_fm;
    private EditText wTrue_name,wTrue_idcard,edt01,edt02,edt03,edt04,edt05;
    private Button wCommit,okBtn;
    private LinearLayout linearCard01,linearCard02,panel;
    private RadioButton radioButton01,radioButton02;
    private RadioGroup radioGroup;
    private MyThreadPool queue;
    private RelativeLayout alertWindow;
    private TextView name01,name02;
    /**
     * The three constants build the multipart framing: each part opens with "--android\r\n" and
     * the body closes with "--android--\r\n", so the file bytes must not contain that boundary
     * text.
     */
    private static final String twoHyphens = "--";
    private static final String boundary = "android"; // 分界线
    private static final String nextLine = "\r\n";
    /**
     * Slot selector shared by the click listeners, takeSuccess and upLoadFile: 1 is the avatar, 2
     * the ID front, 3 the ID back.
     */
    private int takePhotoType = 1;
    /**
     * Values restored from "save_data" in onCreate: cacheOne and cacheTwo hold name and ID number,
     * cache01..05 the five extra fields, and cacheHead, cacheImg01 and cacheImg02 the image URLs.
     */
    private String telNumber="",cacheOne,cacheTwo,
                   cache01,cache02,cache03,cache04,cache05,cache06,cacheHead,cacheImg01,cacheImg02;
    /**
     * imgPathNN hold local file paths, serverPathNN the URLs the upload endpoint returned;
     * serverPath02 and serverPath03 gate submission, and userKey is sent as ses_id.
     */
    private String imgPath01 = "" ,imgPath02 = "",imgPath03 = "",serverPath01 = "",serverPath02 = "",serverPath03 = "",userKey = "";
    /**
     * Running upload log shown in name01; it is appended to from both the upload thread and the
     * main thread.
     */
    private String cacheLogs = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_commit);
        // Every preference key below is prefixed with this number, so each phone number keeps its
        // own draft; if the extra is absent, string concatenation turns the prefix into "null".
        telNumber = getIntent().getStringExtra("tel");
        SharedPreferences sharedPreferences = getSharedPreferences("pwd_save",MODE_PRIVATE);
        userKey = sharedPreferences.getString("userid","");
        SharedPreferences uSharedPreferences = getSharedPreferences("save_data",MODE_PRIVATE);
        // With tel "123" this reads key "123str_one"; a missing key yields "", which bindViews
        // then puts into the field.
        cacheOne = uSharedPreferences.getString(telNumber+"str_one","");
        cacheTwo = uSharedPreferences.getString(telNumber+"str_two","");
        cache01 = uSharedPreferences.getString(telNumber+"str01","");
        cache02 = uSharedPreferences.getString(telNumber+"str02","");
        cache03 = uSharedPreferences.getString(telNumber+"str03","");
        cache04 = uSharedPreferences.getString(telNumber+"str04","");
        cache05 = uSharedPreferences.getString(telNumber+"str05","");
        cache06 = uSharedPreferences.getString(telNumber+"str06","");
        cacheHead =  uSharedPreferences.getString(telNumber+"head_img","");
        cacheImg01 =  uSharedPreferences.getString(telNumber+"id_img01","");
        cacheImg02 =  uSharedPreferences.getString(telNumber+"id_img02","");
        // Restoring the ID-card URLs lets cmmitInfoToServer pass its upload check without new
        // uploads; serverPath01 is not restored and stays empty until an avatar upload succeeds.
        if(!"".equals(cacheImg01)){
            serverPath02 = cacheImg01;
        }
        if(!"".equals(cacheImg02)){
            serverPath03 = cacheImg02;
        }
        // Must run after the cache fields are loaded because bindViews fills the views from them.
        bindViews();
        // Only the submit request runs through this pool; image uploads start their own threads in
        // upLoadFile.
        queue = new MyThreadPool(1);
        // Registration makes onCreateContextMenu fire for these three views, whose click listeners
        // open the menu directly.
        registerForContextMenu(wHeader_img);
        registerForContextMenu(wCard_zm);
        registerForContextMenu(wCard_fm);
    }

    private void bindViews(){
        panel = findViewById(R.id.pppppp);
        name01 = findViewById(R.id.name01);
        name02 = findViewById(R.id.name02);
        edt01 = findViewById(R.id.lx_name);
        edt02 = findViewById(R.id.lx_tel);
        edt03 = findViewById(R.id.lx_gx);
        edt04 = findViewById(R.id.tx_khh);
        edt05 = findViewById(R.id.tx_zh);
        wBtn_back = findViewById(R.id.btn_back);
        wHeader_img = findViewById(R.id.header_img);
        wTrue_name = findViewById(R.id.true_name);
        wTrue_idcard = findViewById(R.id.true_idcard);
        wCard_zm = findViewById(R.id.card_zm);
        wCard_fm = findViewById(R.id.card_fm);
        wCommit = findViewById(R.id.commit);
        linearCard01 = findViewById(R.id.card01);
        linearCard02 = findViewById(R.id.card02);
        radioButton01 = findViewById(R.id.check01);
        radioButton02 = findViewById(R.id.check02);
        radioGroup = findViewById(R.id.group);
        alertWindow  = findViewById(R.id.prolicy_panel);
        okBtn = findViewById(R.id.btn_no);
        wTrue_name.setText(cacheOne);
        wTrue_idcard.setText(cacheTwo);
        edt01.setText(cache01);
        edt02.setText(cache02);
        edt03.setText(cache03);
        edt04.setText(cache04);
        edt05.setText(cache05);
        if(!"".equals(cacheHead)){
            // The avatar is drawn with CircleCrop here and after an upload, so cached and fresh
            // avatars look the same.
            Glide.with(this).load(cacheHead).apply(RequestOptions.bitmapTransform(new CircleCrop())).placeholder(R.drawable.load_img).into(wHeader_img);
        }
        if(!"".equals(cacheImg01)){
            Glide.with(this).load(cacheImg01).placeholder(R.drawable.load_img).into(wCard_zm);
        }
        if(!"".equals(cacheImg02)){
            Glide.with(this).load(cacheImg02).placeholder(R.drawable.load_img).into(wCard_fm);
        }
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertWindow.setVisibility(View.GONE);
            }
        });
        wBtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Overriding the layout ids with 1 and 2 is what lets the listener compare checkedId to
        // plain numbers: 1 hides both ID-card layouts, any other id shows them.
        radioButton01.setId(1);
        radioButton02.setId(2);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == 1){
                    linearCard01.setVisibility(View.GONE);
                    linearCard02.setVisibility(View.GONE);
                }
                else{
                    linearCard01.setVisibility(View.VISIBLE);
                    linearCard02.setVisibility(View.VISIBLE);
                }
            }
        });
        wHeader_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slot is set on each tap so the picked image later reaches the right view and
                // upload slot; the other two listeners do the same with 2 and 3.
                wHeader_img.showContextMenu();
                takePhotoType = 1;
            }
        });
        wCard_zm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wCard_zm.showContextMenu();
                takePhotoType = 2;
            }
        });
        wCard_fm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wCard_fm.showContextMenu();
                takePhotoType = 3;
            }
        });
        wCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name and ID must both be non-empty and the ID exactly 18 characters; a
                // 17-character entry shows the error toast, while content and checksum are not
                // checked.
                if("".equals(wTrue_name.getText().toString())||
                        "".equals(wTrue_idcard.getText().toString())){
                    Toast.makeText(UserInfoCommitActivity.this,"姓名、身份证不能为空!",Toast.LENGTH_SHORT).show();
                }
                else{
                    if(wTrue_idcard.getText().toString().length() != 18){
                        Toast.makeText(UserInfoCommitActivity.this,"你输入的身份证号码有误，请查正!",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        cmmitInfoToServer();
                    }
                }
            }
        });
    }

    @Override
    protected void onPause(){
        // Every field and the three server paths are written on each pause under phone-prefixed
        // keys; commit writes synchronously before the activity goes to the background.
        super.onPause();
        String str01 = edt01.getText().toString();
        String str02 = edt02.getText().toString();
        String str03 = edt03.getText().toString();
        String str04 = edt04.getText().toString();
        String str05 = edt05.getText().toString();
        SharedPreferences sharedPreferences1 = getSharedPreferences("save_data",MODE_PRIVATE);
        SharedPreferences.Editor editor1 = sharedPreferences1.edit();
        editor1.putString(telNumber+"str_one",wTrue_name.getText().toString());
        editor1.putString(telNumber+"str_two",wTrue_idcard.getText().toString());
        editor1.putString(telNumber+"str01",str01);
        editor1.putString(telNumber+"str02",str02);
        editor1.putString(telNumber+"str03",str03);
        editor1.putString(telNumber+"str04",str04);
        editor1.putString(telNumber+"str05",str05);
        editor1.putString(telNumber+"head_img",serverPath01);
        editor1.putString(telNumber+"id_img01",serverPath02);
        editor1.putString(telNumber+"id_img02",serverPath03);
        editor1.commit();
    }

    private void cmmitInfoToServer(){
        // These lookups use the same ids as bindViews, so they return the views already held in
        // these fields.
        edt01 = findViewById(R.id.lx_name);
        edt02 = findViewById(R.id.lx_tel);
        edt03 = findViewById(R.id.lx_gx);
        edt04 = findViewById(R.id.tx_khh);
        edt05 = findViewById(R.id.tx_zh);

        String str01 = edt01.getText().toString();
        String str02 = edt02.getText().toString();
        String str03 = edt03.getText().toString();
        String str04 = edt04.getText().toString();
        String str05 = edt05.getText().toString();
        // Both ID-card URLs must exist before anything is saved or sent; the avatar is optional
        // and an empty serverPath01 goes out as "avatar=".
        if("".equals(serverPath02) || "".equals(serverPath03)){
            Toast.makeText(this,"身份信息尚未上传成功，请稍后提交!",Toast.LENGTH_SHORT).show();
            return;
        }
        // These keys carry no phone-number prefix, so they are separate entries from the
        // per-number draft onPause keeps in the same file.
        SharedPreferences sharedPreferences = getSharedPreferences("save_data",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("str_one",wTrue_name.getText().toString());
        editor.putString("str_two",wTrue_idcard.getText().toString());
        editor.putString("str01",str01);
        editor.putString("str02",str02);
        editor.putString("str03",str03);
        editor.putString("str04",str04);
        editor.putString("str05",str05);
        editor.putString("head_img",serverPath01);
        editor.putString("id_img01",serverPath02);
        editor.putString("id_img02",serverPath03);
        editor.commit();
        // The user-typed fields pass through Uri.encode so spaces or ampersands stay inside their
        // value; userKey and the three server paths are concatenated as they are.
        String params ="ses_id="+userKey +
                        "&"+"name="+Uri.encode(wTrue_name.getText().toString())+
                        "&"+"avatar="+serverPath01+
                        "&"+"idcard="+Uri.encode(wTrue_idcard.getText().toString())+
                        "&"+"idcard_img1="+serverPath02+
                        "&"+"idcard_img2="+serverPath03+
                        "&"+"emergency_name="+Uri.encode(str01)+
                        "&"+"emergency_telephone="+Uri.encode(str02)+
                        "&"+"emergency_relation="+Uri.encode(str03)+
                        "&"+"jihe_bank_name="+Uri.encode(str04)+
                        "&"+"jihe_bank_account="+Uri.encode(str05);

        // Any reply closes the screen: success shows the server's "msg", an error shows a fixed
        // toast; only a JSON parse failure on success leaves the activity open.
        MyHttpResponse httpResponse = new MyHttpResponse("https://www.app-server.example/?id=520&cmd=userAuth", params, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String resultMsg) {
                Log.e("88888888", "getSuccessMessage: "+resultMsg );
                try{
                    JSONObject jsonObject = new JSONObject(resultMsg);
                    String msg = jsonObject.optString("msg");
                    Toast.makeText(UserInfoCommitActivity.this,msg,Toast.LENGTH_SHORT).show();
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void getErrorMsg(String errorMsg) {
                Toast.makeText(UserInfoCommitActivity.this,"服务器出现异常，请联系管理员!",Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        // The request is queued under the tag "user_info" and runs off the main thread.
        queue.addThreadToPool(httpResponse,"user_info");
    }

    /**
     * Builds a file URI under external storage at /temp/<current millis>.jpg, creating the temp
     * folder first so a writer can create the file.
     */
    private Uri getImageCropUri() {
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return Uri.fromFile(file);
    }

    /**
     * Before Android N a plain file URI is returned; from N on a MediaStore row is inserted with
     * the target path in DATA and its content URI is returned, which is null if the insert fails.
     */
    private Uri getOutputMediaFileUri() {
        String fileName = System.currentTimeMillis() + ".jpg";
        final String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File output = new File(absolutePath, fileName);
        String filePath = output.getAbsolutePath();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(output);
        } else {
            // 如果是7.0相机访问Content Uri
            final ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, filePath);
            return this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
    }

    @Override
    public void takeCancel(){
        super.takeCancel();
        Log.e("sssssss", "takeCancel:");
        Toast.makeText(this,"取消选择",Toast.LENGTH_SHORT).show();
    }

    //选择或者拍照失败回调方法
    @Override
    public void takeFail(TResult result, String msg){
        super.takeFail(result,msg);
        Log.e("sssssss", "takeFail:"+msg);
        Toast.makeText(this,"出错了！！",Toast.LENGTH_SHORT).show();
    }

    //选择或者拍照成功回调方法
    @Override
    public void takeSuccess(TResult result) {
        // The original image is shown at once from its local path, then uploaded; the view is
        // redrawn from the server URL when postImgHander gets the reply.
        super.takeSuccess(result);
        Log.e("sssssss", "takeSuccess:");
        TImage image = result.getImage();
        //[1]获取原始图的路径，裁切后的文件和压缩后的文件见TImage中
        Log.e("========", "getCompressPath: "+image.getCompressPath());
        Log.e("========", "getOriginalPath: "+image.getOriginalPath());
        Log.e("========", "getFromType: "+image.getFromType());
        // No default branch, so a takePhotoType outside 1..3 neither displays nor uploads
        // anything.
        switch (takePhotoType) {
            case 1:   //头像
                imgPath01 = image.getOriginalPath();
                Glide.with(this).load(Uri.fromFile(new File(image.getOriginalPath()))).
                            apply(RequestOptions.bitmapTransform(new CircleCrop())).
                            into(wHeader_img);
                upLoadFile("https://www.app-server.example/?id=520&cmd=fileUpload", imgPath01);
                break;
            case 2: //人像正面
                imgPath02 = image.getOriginalPath();
                Glide.with(this).load(Uri.fromFile(new File(image.getOriginalPath()))).
                        into(wCard_zm);
                upLoadFile("https://www.app-server.example/?id=520&cmd=fileUpload", imgPath02);
                break;
            case 3: //人像反面
                imgPath03 = image.getOriginalPath();
                Glide.with(this).load(Uri.fromFile(new File(image.getOriginalPath()))).
                        into(wCard_fm);
                upLoadFile("https://www.app-server.example/?id=520&cmd=fileUpload", imgPath03);
                break;
        }
    }


    private void takeSuccessNew(String path){
               Toast.makeText(this,"正在上传，请稍后...",Toast.LENGTH_LONG).show();
               cacheLogs = "图片正在上传中...";
               if(path.contains("content://")){
                   Uri uri = Uri.parse(path);
                   // The conversion is done three times here, for the log text, the existence
                   // check and the upload itself.
                   cacheLogs = cacheLogs + "\n本地uri："+path +"\n转换后路径:"+FileUtils.getFilePathByUri_BELOWAPI11(uri,UserInfoCommitActivity.this);
                   boolean deter = new File(FileUtils.getFilePathByUri_BELOWAPI11(uri,UserInfoCommitActivity.this)).exists();
                   cacheLogs = cacheLogs + "\n文件是否存在："+deter;
                   name01.setText(cacheLogs);
                   upLoadFile("https://www.app-server.example/?id=520&cmd=fileUpload",FileUtils.getFilePathByUri_BELOWAPI11(uri,UserInfoCommitActivity.this));
               }
               else{
                   upLoadFile("https://www.app-server.example/?id=520&cmd=fileUpload", path);
               }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 0 (camera) and 1 (gallery) are the values onContextItemSelected switches on;
        // the same menu serves all three image views.
        menu.add(1, 0, 0, "拍照");
        menu.add(1, 1, 0, "相册中选");

    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // Camera capture with free-style crop and compression; the upload slot is whatever
                // takePhotoType the last tap set.
                PictureSelector.create(this)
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
                                // Uses the first result only, so the list must hold at least one
                                // item; onCancel below does nothing.
                                String path = result.get(0).getPath();
                                takeSuccessNew(path);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            case 1: //相册中选
                PictureSelector.create(UserInfoCommitActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .maxSelectNum(1)
                        .isCompress(true).showCropGrid(true).showCropFrame(true).isCompress(true).enableCrop(true).compress(true).rotateEnabled(true).scaleEnabled(true).freeStyleCropEnabled(true)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                String path = result.get(0).getPath();
                                takeSuccessNew(path);
                            }
                            @Override
                            public void onCancel() {
                            }
                        });
                break;
        }
        // Returns the superclass result rather than marking the item as handled.
        return super.onContextItemSelected(item);
    }

    /**
     * Created during construction on the main thread, so messages from upload threads are handled
     * there and may touch views. Message 888 carries the server code in arg1, the slot in arg2 and
     * the URL in obj; arg1 equal to 1 is success, anything else shows the failure toast.
     */
    private Handler postImgHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // An empty 888 message from a non-200 response has arg1 0 and so falls to the failure
            // branch.
            if(message.what == 888){
                if(message.arg1 == 1){
                    Toast.makeText(UserInfoCommitActivity.this,"上传成功",Toast.LENGTH_SHORT).show();
                    String responPath = (String)message.obj;
                    cacheLogs = cacheLogs + "\n"+"图片上传成功网络路径是:"+responPath;
                    name01.setText(cacheLogs);
                     // The slot comes from arg2, captured when the upload started, not from the
                     // current takePhotoType.
                     switch (message.arg2) {
                          case 1: //头像
                              serverPath01 = responPath;
                              Glide.with(UserInfoCommitActivity.this)
                                      .load(serverPath01).placeholder(R.drawable.load_img).
                                      apply(RequestOptions.bitmapTransform(new CircleCrop())).
                                      into(wHeader_img);
                              break;
                          case 2://人像正面
                              serverPath02 = responPath;
                              Glide.with(UserInfoCommitActivity.this)
                                     .load(serverPath02).placeholder(R.drawable.load_img).
                                      into(wCard_zm);
                             break;
                                case 3://人像反面
                                 serverPath03 = responPath;
                                 Glide.with(UserInfoCommitActivity.this)
                                          .load(serverPath03).placeholder(R.drawable.load_img).
                                          into(wCard_fm);
                                break;
                       }
                }
                else{
                    Toast.makeText(UserInfoCommitActivity.this,"上传失败",Toast.LENGTH_SHORT).show();
                }
            }
            // Returning false leaves the message free for the Handler's own handleMessage, which
            // is not overridden here.
            return false;
        }
    });
    private void upLoadFile(final String urlStr, final String filePath){
         // Snapshotting the slot keeps a later tap on another image from redirecting this upload's
         // result.
         final int photoType = takePhotoType;
         new Thread(){
             @Override
             public void run() {
                 super.run();
                 HttpURLConnection conn = null;
                 DataOutputStream os = null;
                 InputStream is = null;
                 String result = null;
                 File file = new File(filePath);
                 try {
                     String jsonStr;
                     URL url = new URL(urlStr);
                     conn = (HttpURLConnection) url.openConnection();
                     conn.setDoOutput(true);
                     // The token is read from "saveData", a different preference file from
                     // "save_data", and is sent as an empty header when missing.
                     SharedPreferences sharedPreferences = getSharedPreferences("saveData",MODE_PRIVATE);
                     String tokenStr = sharedPreferences.getString("token","");
                     conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
                     conn.setRequestProperty("token", tokenStr);
                     conn.setRequestProperty("Accept-Encoding", "gzip");
                     os = new DataOutputStream(conn.getOutputStream());
                     StringBuilder sb = new StringBuilder();
                     // For a file a.jpg the part header is "--android", CRLF, then
                     // Content-Disposition with name "file" and filename "a.jpg", then a blank
                     // line before the raw bytes; no part Content-Type is sent.
                     sb.append(twoHyphens + boundary + nextLine);
                     sb.append("Content-Disposition: form-data;name=\"file\";filename=\"" + file.getName() + "\"" + nextLine + nextLine);
                     byte[] sbBytes = sb.toString().getBytes();
                     os.write(sbBytes);
                     FileInputStream fis = new FileInputStream(file);
                     byte[] buffer = new byte[1024];
                     int length = -1;
                     // The file is streamed in 1024-byte chunks, so large images are not loaded
                     // whole into memory.
                     while ((length = fis.read(buffer)) != -1) {
                         os.write(buffer, 0, length);
                     }
                     // The CRLF ends the file data; the closing boundary with trailing "--" ends
                     // the multipart body.
                     os.write(nextLine.getBytes());
                     os.write((twoHyphens + boundary + twoHyphens + nextLine).getBytes());
                     os.flush();
                     // Asking for the response code completes the request; any status other than
                     // 200 sends the empty failure message.
                     int resultCode = conn.getResponseCode();
                     if (resultCode == HttpURLConnection.HTTP_OK) {
                         is = conn.getInputStream();
                         InputStreamReader isr = new InputStreamReader(is,"UTF-8");
                         BufferedReader reader = new BufferedReader(isr);
                         StringBuilder stringBuilder = new StringBuilder();
                         while ((jsonStr = reader.readLine()) != null) {
                             stringBuilder.append(jsonStr);
                         }
                         reader.close();
                         isr.close();
                         fis.close();
                         conn.disconnect();
                         Log.e("===", stringBuilder.toString());
                         result = stringBuilder.toString();
                         // The reply must be JSON with "code", "msg" and "file"; optInt returns 0
                         // for a missing code, which postImgHander treats as failure.
                         JSONObject jsonObject = new JSONObject(result);
                         int isSuccess = jsonObject.optInt("code");
                         String errorMsg = jsonObject.optString("msg");
                         String pathRs = jsonObject.optString("file");
                         Message message = new Message();
                         message.what = 888;
                         message.arg1 = isSuccess;
                         message.arg2 = photoType;
                         message.obj = pathRs;
                         postImgHander.sendMessage(message);
                     } else {
                         postImgHander.sendEmptyMessage(888);
                     }
                 } catch (Exception e) {
                     // Errors append to the log and update name01 through runOnUiThread because
                     // views may only be touched on the main thread; no failure toast is shown on
                     // this path.
                     e.printStackTrace();
                     Log.e("sssssss", "run: "+e.getMessage());
                     cacheLogs = cacheLogs + "\n图片上传出错了:"+e.getMessage();
                     runOnUiThread(() -> name01.setText(cacheLogs));
                 }
             }
         }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the base class only when they carry an Intent; a result with null
        // data is logged and goes no further.
        if(data == null){
            Log.e("sssssss", "run: data 为 空了");
        }
        else{
            Log.e("sssssss", "run: data 不为空");
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
