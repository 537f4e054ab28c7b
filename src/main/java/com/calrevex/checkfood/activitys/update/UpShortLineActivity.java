/*
 * Lets the inspector write a free-text note for one school, sign twice by hand, and review the
 * deduction and bonus items from that school's earlier score check. Every saved value sits in the
 * "save_result" preferences under a key that starts with the school id. Tapping a signature box
 * opens a drawing dialog, and its OK button saves the drawing to a file. That file is then sent by
 * a multipart POST on a background thread. The reply reaches the main thread through
 * postImgHander, which stores the returned URL for that slot and shows the image. Commit saves the
 * note and returns it to the caller as the activity result.
 */
package com.calrevex.checkfood.activitys.update;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.tools.ToastUtils;
import com.calrevex.checkfood.R;
import com.calrevex.checkfood.basepac.BasePermissionActivity;
import com.calrevex.checkfood.beans.AllScoreCheckBean;
import com.calrevex.checkfood.utils.L;
import com.calrevex.checkfood.utils.StringUtil;
import com.calrevex.checkfood.widget.LinePathView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UpShortLineActivity extends BasePermissionActivity {

    /**
     * Two lists: one shows the numbered deduction items and the other the bonus items, both built
     * once in initViews.
     */
    private RecyclerView questionBad,questionGood;
    private ImageView backImg,mSign1,mSign2;
    private CommonAdapter<String> questionBadAdapter,questionGoodAdapter;
    /**
     * Every key in "save_result" starts with this id, so each school keeps its own note,
     * signatures and score result; it is 0 when the intent carries no "school_id".
     */
    private int schoolId = 0;
    private Button commitBtn;
    private EditText imputEdit;
    private String markShortLine="";
    /**
     * Parsed from the cached "<schoolId>_three" JSON; it stays null when nothing is cached or
     * parsing fails, and then both item lists stay empty.
     */
    private AllScoreCheckBean data =null;

    /**
     * Built while the activity is constructed, so it runs on the main thread's looper and can show
     * Toasts and load images. In each message, arg1 holds the server's code (1 means success),
     * what holds the signature slot (1 or 2) and obj holds the returned file URL. An empty message
     * leaves arg1 at 0, and the exception path sets it to -1; both fall through to the failure
     * toast.
     */
    private Handler postImgHander = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == 1) { //成功
                Toast.makeText(UpShortLineActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                String url = (String) msg.obj;
                SharedPreferences preferences = getSharedPreferences("save_result", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Storing the URL under the slot's key lets initViews show the same signature when
                // the screen is opened again. A success with any slot other than 1 or 2 shows the
                // toast but stores nothing.
                switch (msg.what) {
                    case 1:
                        editor.putString(schoolId + "_img1", url);
                        editor.commit();
                        // The upload can finish after the user has left the screen, and Glide will
                        // not start a load for a destroyed activity.
                        if (!isDestroyed()) {
                            Glide.with(UpShortLineActivity.this).load(url).placeholder(R.drawable.load_img).into(mSign1);
                        }
                        break;
                    case 2:
                        editor.putString(schoolId + "_img2", url);
                        editor.commit();
                        if (!isDestroyed()) {
                            Glide.with(UpShortLineActivity.this).load(url).placeholder(R.drawable.load_img).into(mSign2);
                        }
                        break;
                }
            } else {
                Toast.makeText(UpShortLineActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_short_line);
        schoolId = getIntent().getIntExtra("school_id",0);
        SharedPreferences preferences = getSharedPreferences("save_result", MODE_PRIVATE);
        markShortLine=preferences.getString(schoolId + "_shortline", "");
        String threeResult=preferences.getString(schoolId+"_three","");
        if(!TextUtils.isEmpty(threeResult)){
            // A malformed cached result is only logged, which leaves data null and the item lists
            // empty.
            try {
                data=new Gson().fromJson(threeResult,AllScoreCheckBean.class);
            }catch (Exception e){
                L.e(e.toString());
            }
        }
        // Must run after markShortLine and data are read, because it uses both to fill the note
        // box and the item lists.
        initViews();
    }

    private void initViews() {
        backImg =findViewById(R.id.btn_back);
        commitBtn=findViewById(R.id.save_andcommit);
        imputEdit=findViewById(R.id.bz_text);
        mSign1=findViewById(R.id.sign1);
        mSign2=findViewById(R.id.sign2);
        SharedPreferences preferences = getSharedPreferences("save_result", MODE_PRIVATE);
        // These URLs were written by postImgHander after earlier successful uploads.
        String cache1 = preferences.getString(schoolId + "_img1", "");
        String cache2 = preferences.getString(schoolId + "_img2", "");
        if (!TextUtils.isEmpty(cache1)) {
            Glide.with(this).load(cache1).placeholder(R.drawable.load_img).into(mSign1);
        }
        if (!TextUtils.isEmpty(cache2)) {
            Glide.with(this).load(cache2).placeholder(R.drawable.load_img).into(mSign2);
        }
        //点击签名
        mSign1.setOnClickListener(v -> {
            showSignDialog(1);
        });
        mSign2.setOnClickListener(v -> {
            showSignDialog(2);
        });
        if(!"".equals(markShortLine)){
            imputEdit.setText(markShortLine);
        }
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences=getSharedPreferences("save_result", MODE_PRIVATE);
                SharedPreferences.Editor editor=preferences.edit();
                // The note is saved first, so it is restored on the next visit even if the caller
                // ignores the result. The caller receives the same text as the "msg" extra with
                // result code 999.
                editor.putString(schoolId+"_shortline",imputEdit.getText().toString());
                editor.commit();
                Intent intent=new Intent();
                intent.putExtra("msg",imputEdit.getText().toString());
                setResult(999,intent);
                finish();
            }
        });
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<String> badDatas = new ArrayList<>();
        List<String> goodDatas = new ArrayList<>();
        // Walks three levels: first-level categories, their second-level items, and each item's
        // third-level values.
        if (data!= null&&data.getData()!=null) {//有获取三级考试成绩
            List<AllScoreCheckBean.DataBean> data1s = data.getData();
            int badSize=1;
            int goodSize=1;
            for (int size1 = 0; size1 < data1s.size(); size1++) { //遍历一级分类
                List<AllScoreCheckBean.DataBean.ContentBean> content = data1s.get(size1).getContent();//二级
                for (int i1 = 0; i1 < content.size(); i1++) {//遍历二级
                    List<AllScoreCheckBean.DataBean.ContentBean.ValuesBean> values = content.get(i1).getValues();//遍历三级
                    // Only the first selected value of each second-level item is counted, because
                    // the break ends the scan of its values.
                    for (int i = 0; i < values.size(); i++) {
                        AllScoreCheckBean.DataBean.ContentBean.ValuesBean bean = values.get(i);
                        boolean isChek = bean.isSelected();
                        if (isChek) {
                            // A score of zero or less becomes a deduction row that shows the item
                            // label and the value's reason; a positive score becomes a bonus row
                            // with the label only.
                            int score = StringUtil.parseInt(bean.getValue(), 1);
                            if (score<=0) {
                                // Numbering is kept separately for each list. For example, two
                                // deductions A and B with reasons r1 and r2 give "1、A(r1)" and
                                // "2、B(r2)".
                                badDatas.add(badSize + "、"+ content.get(i1).getLabel() + "("+bean.getReason()+")");
                                badSize++;
                            } else {
                                goodDatas.add(goodSize + "、"+ content.get(i1).getLabel());
                                goodSize++;
                            }
                            break;
                        }
                    }
                }
            }
        }

        L.i("badList.size()="+badDatas.size());
        L.i("goodList.size()="+goodDatas.size());
        // Each header is inserted at index 0 after numbering is done, so it is not numbered
        // itself. It is added only when its list has rows, so an empty section shows nothing.
        // Example: ["1、A(r1)"] becomes ["* 扣分项", "1、A(r1)"].
        if(badDatas.size()>0){
            badDatas.add(0,"* 扣分项");
        }
        if(goodDatas.size()>0){
            goodDatas.add(0,"* 加分项");
        }
        // Both adapters share one row layout; each writes its own text view and hides the other
        // one.
        questionBadAdapter = new CommonAdapter<String>(this, R.layout.item_answer_total, badDatas) {

            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                holder.setText(R.id.answer_bad,s);
                holder.setVisible(R.id.answer_good,false);
            }
        };
        questionGoodAdapter = new CommonAdapter<String>(this, R.layout.item_answer_total, goodDatas) {

            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                holder.setText(R.id.answer_good,s);
                holder.setVisible(R.id.answer_bad,false);
            }
        };

        questionBad=findViewById(R.id.question_bad);
        LinearLayoutManager manager=new LinearLayoutManager(this);
        questionBad.setLayoutManager(manager);
        questionBad.setNestedScrollingEnabled(false);
        questionBad.setAdapter(questionBadAdapter);

        questionGood=findViewById(R.id.question_good);
        LinearLayoutManager managerg=new LinearLayoutManager(this);
        questionGood.setLayoutManager(managerg);
        questionGood.setNestedScrollingEnabled(false);
        questionGood.setAdapter(questionGoodAdapter);

    }
    /**
     * 弹出手写签名
     */
    private void showSignDialog(int code) {
        // code is the signature slot (1 or 2). It is passed unchanged to upLoadFile and comes back
        // as msg.what in postImgHander.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_sign, null);
        View cancle = view.findViewById(R.id.dialog_sign_cancle);
        View clear = view.findViewById(R.id.dialog_sign_clear);
        View ok = view.findViewById(R.id.dialog_sign_ok);
        LinePathView forSign = view.findViewById(R.id.dialog_sign);
        AlertDialog dialog = builder.setView(view).create();
        //点击ok
        ok.setOnClickListener(v -> {
            //需判断是否签字
            if (!forSign.getTouched()) {
                ToastUtils.s(this, "请在下面手写签名");
                return;
            }

            // save() writes the drawing to a file and returns its path. The upload starts its own
            // thread, so the dialog closes at once and the result arrives later through
            // postImgHander. If save throws, the dialog stays open and the error is toasted.
            try {
                //将view生成图片
                String save = forSign.save("sign");
                //耗时 需要放到子线程
                upLoadFile("https://www.checkservice.example/?id=520&cmd=fileUpload", save, code);
                //隐藏dialog
                dialog.dismiss();
            } catch (IOException e) {
                ToastUtils.s(this, e.toString());
            }
        });
        //点击取消
        cancle.setOnClickListener(v -> {
            //隐藏dialog
            dialog.dismiss();
        });
        //点击重置
        clear.setOnClickListener(v -> {
            //清除view上所有的画笔
            forSign.clear();
        });
        // Neither Back nor an outside tap closes the dialog; only the cancel and OK buttons do.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The window's layout is changed after show(): full display width, content height, and
        // anchored to the bottom of the screen.
        Display display = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = display.getWidth(); // 宽度设置为显示占屏幕的宽度
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度设置为内容适应
        p.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(p);//设置生效
        dialog.getWindow().setBackgroundDrawable(null);
    }

    /**
     * Parts of the multipart body: lines end with CRLF and the boundary string is "android".
     */
    private static final String nextLine = "\r\n";
    private static final String twoHyphens = "--";
    private static final String boundary = "android";

    /**
     * position is the signature slot. It is copied into the success message so the handler knows
     * which key and image view to update.
     */
    private void upLoadFile(final String actionUrl, final String filePath, int position) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                File file = new File(filePath);
                try {
                    // Open a HTTP connection to the URL
                    URL url = new URL(actionUrl);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    // Allow Outputs
                    conn.setDoOutput(true);
                    // The token comes from the separate "saveData" preferences and is sent as a
                    // "token" header; when it is absent, the header is sent empty.
                    SharedPreferences preferences =getSharedPreferences("saveData", MODE_PRIVATE);
                    String cache=preferences.getString("token","");
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    conn.setRequestProperty("token", cache);
                    conn.setRequestProperty("Accept-Encoding", "gzip");

                    DataOutputStream dos = new DataOutputStream(conn
                            .getOutputStream());
                    StringBuffer sb = new StringBuffer();
                    // The body is "--android", a Content-Disposition line naming the field "file"
                    // and the file's name, a blank line, the raw file bytes, CRLF, and finally
                    // "--android--". For example, sign.png gives the header filename="sign.png".
                    sb.append(twoHyphens + boundary + nextLine);
                    sb.append("Content-Disposition: form-data;name=\"file\";filename=\"" + file.getName() + "\"" + nextLine);
                    sb.append(nextLine);
                    dos.write(sb.toString().getBytes());
                    FileInputStream fis = new FileInputStream(file);
                    // The file is copied in 1024-byte chunks. The last read may be shorter, which
                    // is why only count bytes are written each time.
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    int count = 0;
                    while ((count = fis.read(buffer)) != -1) {
                        dos.write(buffer, 0, count);
                    }
                    dos.write(nextLine.getBytes());
                    byte[] end = (twoHyphens + boundary + twoHyphens + nextLine).getBytes();
                    dos.write(end);
                    dos.flush();

                    // Any status other than 200 sends -1 as the slot, which the handler shows as a
                    // failure.
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        StringBuilder builder = new StringBuilder();
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }

                        reader.close();
                        fis.close();
                        conn.disconnect();
                        Log.e("===", builder.toString());
                        String msg = builder.toString();
                        JSONObject object = new JSONObject(msg);
                        // The server's "code" becomes arg1 and "file" becomes obj, so only a reply
                        // with code 1 counts as success in the handler.
                        int code = object.optInt("code");
                        String fileUrl = object.optString("file");
                        Message message = new Message();
                        message.what = position;
                        message.arg1 = code;
                        message.obj = fileUrl;
                        postImgHander.sendMessage(message);
                    } else {
                        postImgHander.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("sssssss", "run: " + e.getMessage());
                    // A failure to connect, read the file or parse the reply reaches the handler
                    // with arg1 -1, so it shows the failure toast.
                    Message message = new Message();
                    message.what = -1;
                    message.arg1 = -1;
                    message.obj = filePath;
                    postImgHander.sendMessage(message);
                }
            }
        }.start();
    }
}
