/*
 * Drives a form screen where the user fills dynamically added class cards (a class label and three
 * counts), answers a two-option radio question, attaches up to six photos and writes a note, then
 * posts everything as one JSON array. Each photo is uploaded on its own background thread as soon
 * as it is picked, and the returned server paths are collected in filePath through a main-thread
 * Handler. createDataForCimmt builds the submitted JSON and also saves a Gson draft under the key
 * schoolId plus "_two", which onCreate reads back to rebuild the cards, photos and note. Cards are
 * tracked in saveViewById by a string index that is also stored in each card's view tags, and
 * currentIndex carries which card a pending label choice belongs to.
 */
package com.calrevex.checkfood.activitys.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.calrevex.checkfood.R;
import com.calrevex.checkfood.activitys.ServiceController;
import com.calrevex.checkfood.activitys.SetNJActivity;
import com.calrevex.checkfood.basepac.BasePermissionActivity;
import com.calrevex.checkfood.beans.BanjiBean;
import com.calrevex.checkfood.beans.UpImgBean;
import com.calrevex.checkfood.beans.UpModeTwoBean;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UpdateTwo extends BasePermissionActivity{

    private LinearLayout clickPanel;
    private TextView buttons01,buttons02;
    private CommonAdapter<UpImgBean> imgAdapter;
    private List<UpImgBean> datas;
    private RecyclerView upImgList;
    private Button addBtn,saveAndCommit;
    private LinearLayout rootContaner;
    private EditText beizhuEdt;
    /**
     * Maps the decimal string of a card's id (the value of noteCardIndex when the card was
     * created) to that card's root view; submit iterates it, delete removes from it, and label
     * pickers look cards up in it through currentIndex.
     */
    private Map<String,View> saveViewById;
    /**
     * Class labels indexed by context-menu item id: onCreateContextMenu adds ids 0 to 6 in this
     * same order, so banji[item.getItemId()] yields the text of the chosen item.
     */
    private String[] banji = { "学前班", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};
    private Collection<View> banjiCard;
    private UpModeTwoBean upTwoBean;
    private int taskId,schoolId;
    private String userId;

    /**
     * Next card id; it is only ever incremented, so ids stay unique after deletes. Cards 0, 1, 2
     * with card 1 deleted leave keys "0" and "2", and the next card gets 3.
     */
    private int noteCardIndex = 0;
    /**
     * Id of the card a label pick is aimed at, set when its chooser activity or context menu opens
     * and read when the result or menu choice arrives; opening another picker overwrites it.
     */
    private int currentIndex = 0;
    private RadioButton yesButton,noButton;
    private MyThreadPool queue;
    private final static String twoHyphens = "--";
    private final static String boundary = "android";
    private final static String nextLine = "\r\n";
    /**
     * Comma-separated server paths of uploaded photos, sent as the result of the file field and
     * saved in the draft.
     */
    private String filePath = "";
    private String schoolName = "";
    private UpModeTwoBean tempBean = null;
    private boolean isHistory = false;
    /**
     * Reads the session id and the school, task and history extras, builds the views, then
     * restores any draft for this school. Restoring must come after initViews because it writes
     * into the radio buttons, the note field, the image list and the card container that initViews
     * creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_two);
        queue = new MyThreadPool(1);
        SharedPreferences saved =getSharedPreferences("pwd_save", Context.MODE_PRIVATE);
        userId = saved.getString("userid","");
        schoolName = getIntent().getStringExtra("school");
        schoolId = getIntent().getIntExtra("school_id", 1);
        taskId = getIntent().getIntExtra("task_id",1);
        isHistory = getIntent().getBooleanExtra("yestoday",false);
        saveViewById = new HashMap<String,View>();
        // Fires the settings request; queue must already exist because the request is added to it.
        getUpdateFormTwo();
        initViews();
        // Draft written by createDataForCimmt; an empty string means nothing has been saved for
        // this school.
        String historyTwo = getSharedPreferences("save_result",MODE_PRIVATE).getString(schoolId+"_two","");
        if(!"".equals(historyTwo)){
            tempBean = new Gson().fromJson(historyTwo,UpModeTwoBean.class);
            if(tempBean!= null){
                if(tempBean.isEqalWeBo()){
                    yesButton.setChecked(true);
                }else{
                    noButton.setChecked(true);
                }
                // Rebuilds the photo grid from the saved comma list. Example: "a,b" gives two
                // photo items plus one placeholder, three items in all; six or more paths give
                // photo items only, so no add slot appears once the limit is reached.
                if(!"".equals(tempBean.getUpImageList())){
                    filePath = tempBean.getUpImageList();
                    String[] fileArr = tempBean.getUpImageList().split(",");
                    if(fileArr.length > 0){
                        datas.clear();
                        if(fileArr.length < 6){
                            for(int i= 0;i<fileArr.length;i++){
                                datas.add(new UpImgBean(R.drawable.photo_tj,fileArr[i],true));
                            }
                            datas.add(new UpImgBean(R.drawable.photo_tj,"",false));
                        }else{
                            for(int i= 0;i<fileArr.length;i++){
                                datas.add(new UpImgBean(R.drawable.photo_tj,fileArr[i],true));
                            }
                        }
                    }
                    imgAdapter.notifyDataSetChanged();
                }
                beizhuEdt.setText(tempBean.getUpBeiZhuStr());
                // Each saved class entry becomes a new card through addBanjiByParams, which
                // assigns fresh ids from noteCardIndex rather than reusing old ones.
                List<UpModeTwoBean.Beanji> list = tempBean.getBanjiArray();
                if(list != null && list.size() > 0){
                    for(int i = 0;i<list.size();i++){
                        addBanjiByParams(list.get(i));
                    }
                }
            }
        }
    }

    /**
     * Creates the photo list with a single empty placeholder and wires the camera and gallery
     * buttons, the grid adapter, and the add-card and submit buttons.
     */
    private void initViews() {
        datas = new ArrayList<UpImgBean>();
        // While fewer than six photos are present the grid keeps an empty placeholder as its last
        // item; the upload handler fills it and the cell click handler treats it as the add slot.
        datas.add(new UpImgBean(R.drawable.photo_tj,"",false));
        clickPanel = findViewById(R.id.panel_btns);
        buttons01 = findViewById(R.id.btn01);
        buttons02 = findViewById(R.id.btn02);
        rootContaner = findViewById(R.id.ban_container);
        addBtn = findViewById(R.id.add_ban);
        upImgList = findViewById(R.id.up_img);
        saveAndCommit = findViewById(R.id.save_andcommit);
        yesButton = findViewById(R.id.yse_rato);
        noButton = findViewById(R.id.no_rato);
        beizhuEdt = findViewById(R.id.bz_text);
        beizhuEdt.setOnTouchListener(new SolveEditTextScrollClash(beizhuEdt));
        buttons01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Camera capture yields one photo whose path is uploaded at once; the chooser
                // panel is hidden right after the picker is launched.
                PictureSelector.create(UpdateTwo.this)
                        .openCamera(PictureMimeType.ofImage())
                        .showCropGrid(true)
                        .showCropFrame(true)
                        .isCompress(true)// 是否压缩，不压缩 原图返回
                        .enableCrop(true)// 开启裁剪功能
                        .compress(true)// 是否压缩
                        .rotateEnabled(true) // 裁剪是否可旋转图片
                        .scaleEnabled(true)// 裁剪是否可放大缩小图片
                        .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                String takePicture = result.get(0).getPath();
                                takeSuccessNew(takePicture);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                clickPanel.setVisibility(View.GONE);
            }
        });

        buttons02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remaining gallery picks are 7 minus the list size, which counts the placeholder.
                // With only the placeholder the size is 1 and up to 6 may be picked; with three
                // photos plus the placeholder, 3.
                int maxPick = 7-datas.size();
                PictureSelector.create(UpdateTwo.this)
                        .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                        .maxSelectNum(1)
                        .showCropGrid(true)
                        .showCropFrame(true)
                        .isCompress(true)// 是否压缩，不压缩 原图返回
                        .enableCrop(true)// 开启裁剪功能
                        .maxSelectNum(maxPick)
                        .compress(true)// 是否压缩
                        .rotateEnabled(true) // 裁剪是否可旋转图片
                        .scaleEnabled(true)// 裁剪是否可放大缩小图片
                        .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                int size = result.size();
                                // Each picked image is uploaded separately; every successful
                                // response fills the current last item, so photos land in the
                                // order the responses come back.
                                for(int i=0;i<size;i++){
                                    String path = result.get(i).getPath();
                                    takeSuccessNew(path);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                clickPanel.setVisibility(View.GONE);
            }
        });
        // Binds each grid cell: filled items show the photo and a clear button, the placeholder
        // shows the add icon with the clear button hidden.
        imgAdapter = new CommonAdapter<UpImgBean>(this,R.layout.item_imgcard,datas) {
            @Override
            protected void convert(ViewHolder holder, UpImgBean bean, final int position) {
                final ImageView clearBtn = holder.getView(R.id.img_clear);
                holder.setOnClickListener(R.id.img_clear, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the clicked item by its bound position; if the new last item
                        // holds a photo (the list was full with no placeholder), a placeholder is
                        // appended so the add slot returns. filePath is then recomputed by
                        // UpImgBean.joinShown from the list.
                        datas.remove(position);
                        if (datas.get(datas.size() - 1).isHadImg()) {
                            datas.add(new UpImgBean(R.drawable.photo_tj,"",false));
                        }
                        filePath = UpImgBean.joinShown(datas);
                        imgAdapter.notifyDataSetChanged();
                    }
                });
                holder.setOnClickListener(R.id.root_img, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the trailing empty placeholder opens the camera/gallery panel; taps
                        // on photo cells do nothing.
                        int dataIndex = datas.size()-1;
                        if(position == dataIndex &&  !datas.get(position).isHadImg()){
                            clickPanel.setVisibility(View.VISIBLE);
                        }
                    }
                });
                ImageView itemImg = holder.getView(R.id.item_mg);
                if(bean.isHadImg()){
                    clearBtn.setVisibility(View.VISIBLE);
                    Glide.with(UpdateTwo.this).load(bean.getCheckedImg()).into(itemImg);
                }else{
                    clearBtn.setVisibility(View.GONE);
                    Glide.with(UpdateTwo.this).load(R.drawable.photo_tj).into(itemImg);
                }

            }
        };

        upImgList.setAdapter(imgAdapter);
        // Three photos per row.
        GridLayoutManager manager = new GridLayoutManager(this,3);
        upImgList.setLayoutManager(manager);

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addBanji();
            }
        });

        saveAndCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitDatas();
            }
        });
    }

    private void takeSuccessNew(String takePicture) {
        Toast.makeText(UpdateTwo.this,"正在上传，请稍后...",Toast.LENGTH_LONG).show();
        if(takePicture.contains("content://")){
            upLoadFile("https://www.service-host.example/?id=520&cmd=fileUpload", FileUtils.getFilePathByUri_BELOWAPI11(Uri.parse(takePicture),this));
        }else{
            upLoadFile("https://www.service-host.example/?id=520&cmd=fileUpload", takePicture);
        }
    }

    /**
     * Created with the activity, so it runs on the main thread and lets upload results from worker
     * threads update the list. what 888 marks an upload result; arg1 1 means success with the
     * server path in obj, while empty messages carry arg1 0 and show the failure toast.
     */
    private Handler postImgHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 888){
                if(msg.arg1 == 1){
                    Toast.makeText(UpdateTwo.this,"上传成功",Toast.LENGTH_SHORT).show();
                    String url = (String)msg.obj;
                    // The path goes into the trailing placeholder, turning it into a photo item; a
                    // new placeholder is added only while the list has fewer than 6 items, so with
                    // five photos plus the filled slot (six items) none is added.
                    datas.get(datas.size()-1).setCheckedImg(url);
                    datas.get(datas.size()-1).setHadImg(true);
                    if(datas.size() < 6){
                        datas.add(new UpImgBean(R.drawable.photo_tj,url,false));
                    }
                    imgAdapter.notifyDataSetChanged();
                    // Appends to the comma list, with no leading comma for the first path.
                    if("".equals(filePath)){
                        filePath = url;
                    }else{
                        filePath += ","+url;
                    }
                }else{
                    Toast.makeText(UpdateTwo.this,"上传失败",Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    });

    /**
     * Returns the radio-group field as fixed JSON text; the two versions differ only in which
     * option has selected true: value "1" when yesButton is checked, otherwise value "0".
     */
    private String getWbStr(){
       if(yesButton.isChecked()){
           return "{" +
                   "    \"result\" : \"0\"," +
                   "    \"label\" : \"与微博是否相符\"," +
                   "    \"type\" : \"radio-group\"," +
                   "    \"values\" : [" +
                   "{" +
                   "        \"label\" : \"是\"," +
                   "        \"value\" : \"1\"," +
                   "        \"selected\" : true" +
                   "      }," +
                   "{" +
                   "        \"label\" : \"否\"," +
                   "        \"value\" : \"0\"," +
                   "        \"selected\" : false" +
                   "      }" +
                   "    ]" +
                   "  }";
       }else{
           return "{" +
                   "    \"result\" : \"0\"," +
                   "    \"label\" : \"与微博是否相符\"," +
                   "    \"type\" : \"radio-group\"," +
                   "    \"values\" : [" +
                   "{" +
                   "        \"label\" : \"是\"," +
                   "        \"value\" : \"1\"," +
                   "        \"selected\" : false" +
                   "      }," +
                   "{" +
                   "        \"label\" : \"否\"," +
                   "        \"value\" : \"0\"," +
                   "        \"selected\" : true" +
                   "      }" +
                   "    ]" +
                   "  }";
       }
    }

    /**
     * Posts the form: session id, task and school ids and the URL-encoded JSON array from
     * createDataForCimmt, which also saves the draft. On code 1 the school's task status is cached
     * as 2 and the screen closes; any other code only shows the server message.
     */
    private void commitDatas() {
        String str = "ses_id="+userId+"&task_id="+taskId+"&school_id="+schoolId+"&data="+Uri.encode(createDataForCimmt());
        MyHttpResponse commitTwo = new MyHttpResponse(ServiceController.ON_LINE?"":"https://www.service-host.example/?id=520&cmd=setDinersResult", str, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String req) {
                // Parse errors are caught and printed, so a malformed reply leaves the screen
                // open.
                try {
                    JSONObject job = new JSONObject(req);
                    int code = job.optInt("code");
                    String msg = job.optString("msg");
                    Toast.makeText(UpdateTwo.this, ""+msg, Toast.LENGTH_SHORT).show();
                    if(code == 1){
                        CacheTaskStatueByShared.cacheStatue(UpdateTwo.this,schoolId+"",2);
                        UpdateTwo.this.finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorMsg(String err) {
                Toast.makeText(UpdateTwo.this, ""+err, Toast.LENGTH_SHORT).show();
            }
        });
        // Runs on the pool of size 1 created in onCreate.
        this.queue.addThreadToPool(commitTwo,"kkk");
    }

    /**
     * Builds the submitted JSON array text and, as a side effect, saves the draft. Element order:
     * one object per class card, then the radio group, then the photo field, then the note. With
     * no cards the result is "[" then the radio object, a comma, the file object, a comma and the
     * textarea object closed by "]".
     */
    private String createDataForCimmt(){
        upTwoBean = new UpModeTwoBean();
        List<UpModeTwoBean.Beanji> banjiList = new ArrayList<UpModeTwoBean.Beanji>();
        banjiCard = saveViewById.values();
        String firstPart = "[";
        // Cards come out in HashMap iteration order of their keys, which need not match their
        // order on screen.
        for (Map.Entry<String,View> entry : saveViewById.entrySet()) {
          String cardBanLevel = ((TextView)entry.getValue().findViewById(R.id.choose_ban)).getText().toString();
          // Blank count fields count as 0 through MyStrToInt.
          int yingDao = MyStrToInt(((EditText)entry.getValue().findViewById(R.id.num_one)).getText().toString());
          int shiDao = MyStrToInt(((EditText)entry.getValue().findViewById(R.id.num_two)).getText().toString());
          int qingJia = MyStrToInt(((EditText)entry.getValue().findViewById(R.id.num_three)).getText().toString());
          String params = "{qingjia="+qingJia+";shidao="+shiDao+";yingdao="+yingDao+"}";
          BanjiBean bean = new BanjiBean("number",cardBanLevel,params);
          banjiList.add(new UpModeTwoBean.Beanji(cardBanLevel,yingDao,shiDao,qingJia));
          String beanStr = new Gson().toJson(bean);
          // The first element gets no leading comma; the same test at the radio-group step keeps
          // the array well formed when there are no cards.
          if("[".equals(firstPart)){
              firstPart+=beanStr;
          }else{
              firstPart+=","+beanStr;
          }
        }

        firstPart+=("[".equals(firstPart) ? "" : ",")+getWbStr();
        String imgTemp = "{" +
                "\"type\" : \"file\"," +
                "    \"label\" : \"请拍照核实\"," +
                "    \"result\" : \""+filePath+"\"" +
                "  }";
        firstPart+=","+imgTemp;
        // JSONObject.quote escapes quotes and line breaks in the note so the array stays valid
        // JSON.
        String zmtemp = "{\n" +
                "    \"type\" : \"textarea\"," +
                "    \"label\" : \"备注\"," +
                "    \"result\" : "+JSONObject.quote(beizhuEdt.getText().toString()) +
                "}]";
        firstPart += ","+zmtemp;
        upTwoBean.setBanjiArray(banjiList);
        upTwoBean.setEqalWeBo(yesButton.isChecked());
        upTwoBean.setUpBeiZhuStr(beizhuEdt.getText().toString());
        upTwoBean.setUpImageList(filePath);
        String nowStr = new Gson().toJson(upTwoBean);
        // commit writes synchronously, so the draft is stored before this returns, including when
        // called from onPause.
        SharedPreferences.Editor resultEditor = UpdateTwo.this.getSharedPreferences("save_result",MODE_PRIVATE).edit();
        resultEditor.putString(schoolId+"_two",nowStr);
        resultEditor.commit();
        return firstPart;

    }

    /**
     * Saves a draft every time the screen is paused, so the entered values can be restored by
     * onCreate on a later visit.
     */
    @Override
    protected void onPause() {
        super.onPause();
        createDataForCimmt();
    }

    /**
     * Empty text becomes 0; any other text goes to Integer.parseInt, which throws
     * NumberFormatException for non-digits or values beyond int range.
     */
    private int MyStrToInt(String num){
        if("".equals(num)){
            return 0;
        }else{
            return Integer.parseInt(num);
        }
    }

    /**
     * Requests the form settings with the saved session id; both outcomes are only logged.
     */
    private void getUpdateFormTwo() {
        SharedPreferences userState = getSharedPreferences("pwd_save", Context.MODE_PRIVATE);
        String ses_id = userState.getString("userid", "");
        String params = "ses_id="+ses_id;
        MyHttpResponse taskThread = new MyHttpResponse(
                "https://www.service-host.example/?id=520&cmd=getDinersSetting", params, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String str) {
                Log.e("========", ":::::::"+str);
            }

            @Override
            public void getErrorMsg(String err) {
                Log.e("========", ":::::::"+err);

            }
        });
        queue.addThreadToPool(taskThread, "ome");
    }

    /**
     * Works like addBanji but prefills the class label and the three counts from a saved entry;
     * used while restoring the draft.
     */
    private void addBanjiByParams(final UpModeTwoBean.Beanji beanji) {
        final View itemBanji = LayoutInflater.from(this).inflate(R.layout.item_banji, null);
        // The label and the delete icon both carry the card id, so their listeners and the context
        // menu can find this card in saveViewById.
        itemBanji.findViewById(R.id.choose_ban).setTag(noteCardIndex);
        itemBanji.findViewById(R.id.delete_card).setTag(noteCardIndex);
        // Long-press on the label opens the context menu built in onCreateContextMenu.
        registerForContextMenu(itemBanji.findViewById(R.id.choose_ban));
        ((TextView)itemBanji.findViewById(R.id.choose_ban)).setText(beanji.getBanLevel());
        ((EditText)itemBanji.findViewById(R.id.num_one)).setText(beanji.getYdNum()+"");
        ((EditText)itemBanji.findViewById(R.id.num_two)).setText(beanji.getSdNum()+"");
        ((EditText)itemBanji.findViewById(R.id.num_three)).setText(beanji.getQjNum()+"");
        itemBanji.findViewById(R.id.delete_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView delImg = itemBanji.findViewById(R.id.delete_card);
                // Removes the card from the screen and from the map, so it is no longer submitted
                // or saved.
                currentIndex = (int)delImg.getTag();
                View delView = saveViewById.get(currentIndex+"");
                rootContaner.removeView(delView);
                saveViewById.remove(currentIndex+"");
            }
        });
        itemBanji.findViewById(R.id.choose_ban).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toNjChoose = new Intent(UpdateTwo.this, SetNJActivity.class);
                // The returned label is applied in onActivityResult to the card named by
                // currentIndex, which is set here before any result can arrive.
                startActivityForResult(toNjChoose,666);
                currentIndex = (int)view.findViewById(R.id.choose_ban).getTag();
            }
        });
        rootContaner.addView(itemBanji);
        // Map key and view tags must use the same noteCardIndex value, taken before the increment.
        saveViewById.put(noteCardIndex+"",itemBanji);
        noteCardIndex++;
    }

    /**
     * Adds an empty class card with a fresh id, wired for delete, the label chooser and the
     * long-press menu like restored cards.
     */
    private void addBanji() {
        final View itemBanji = LayoutInflater.from(this).inflate(R.layout.item_banji, null);
        itemBanji.findViewById(R.id.choose_ban).setTag(noteCardIndex);
        itemBanji.findViewById(R.id.delete_card).setTag(noteCardIndex);
        registerForContextMenu(itemBanji.findViewById(R.id.choose_ban));
        itemBanji.findViewById(R.id.delete_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView delImg = itemBanji.findViewById(R.id.delete_card);
                currentIndex = (int)delImg.getTag();
                View delView = saveViewById.get(currentIndex+"");
                rootContaner.removeView(delView);
                saveViewById.remove(currentIndex+"");

            }
        });
        itemBanji.findViewById(R.id.choose_ban).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toNjChoose = new Intent(UpdateTwo.this, SetNJActivity.class);
                startActivityForResult(toNjChoose,666);
                currentIndex = (int)view.findViewById(R.id.choose_ban).getTag();
            }
        });
        rootContaner.addView(itemBanji);
        saveViewById.put(noteCardIndex+"",itemBanji);
        noteCardIndex++;
    }

    /**
     * Accepts only request 666 with result 999 and writes the "nj" extra into the card picked by
     * currentIndex; any other non-null result is ignored, while a null intent shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null){
            if(requestCode == 666 && resultCode == 999){
               String nj = data.getStringExtra("nj");
               View scrollView =  saveViewById.get(currentIndex+"");
               ((TextView)scrollView.findViewById(R.id.choose_ban)).setText(nj);
            }
        }else{
            Toast.makeText(UpdateTwo.this,"data为空了",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The long-pressed label's tag becomes currentIndex; the item ids 0 to 6 index banji.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        currentIndex = (int) v.getTag();
        // 设置菜单项
        menu.add(0, 0, 1, "学前班");
        menu.add(0, 1, 1, "一年级");
        menu.add(0, 2, 1, "二年级");
        menu.add(0, 3, 1, "三年级");
        menu.add(0, 4, 1, "四年级");
        menu.add(0, 5, 1, "五年级");
        menu.add(0, 6, 1, "六年级");
    }

    // 为选项设置监听
    @Override
    public boolean onContextItemSelected(MenuItem item) {
       // Replaces the label of the card chosen in onCreateContextMenu with the selected entry.
       View scrollView =  saveViewById.get(currentIndex+"");
        ((TextView)scrollView.findViewById(R.id.choose_ban)).setText(banji[item.getItemId()]);
        return super.onContextItemSelected(item);
    }

    /**
     * Uploads one file as multipart/form-data on a new thread: an opening boundary, a part named
     * "file" with the file name, the raw bytes copied in 1024-byte blocks, then the closing
     * boundary. Every outcome except a malformed URL reports back to postImgHander with what 888.
     */
    private void upLoadFile(final String urlpath, final String picFilePath){
        new Thread() {
            @Override
            public void run() {
                super.run();

                OutputStream os = null;
                InputStream in = null;
                final File pictureFile = new File(picFilePath);// 创建文件对象
                try {
                    URL url = new URL(urlpath);// 定义URL对象
                    HttpURLConnection connect = null;// 定义连接对象
                    connect = (HttpURLConnection)url.openConnection();
                    connect.setDoOutput(true);// 设置允许输出
                    // The token stored under "saveData" is sent as a header; an empty string is
                    // sent if none is stored.
                    SharedPreferences sharedPreferences = UpdateTwo.this.getSharedPreferences("saveData", MODE_PRIVATE);
                    String mytoken = sharedPreferences.getString("token","");
                    // 设置HTTP请求头的Content-Type属性为multipart/form-data，并设置boundary为字符串boundary
                    connect.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
                    connect.setRequestProperty("token", mytoken);
                    connect.setRequestProperty("Accept-Encoding", "gzip");
                    os = new DataOutputStream(connect.getOutputStream());

                    // 设置请求的内容
                    os.write((twoHyphens + boundary + nextLine).getBytes());
                    // 拼装HTTP请求文本，因为文件需要以二进制流的方式传送，所以分为文本和二进制两部分
                    // 设置并拼装第一部分HTTP请求内容，第一部分比较简单，只有一个content-disposition
                    String contentDispositionOfFirstPart = "Content-Disposition: form-data;name=\""+"file"+"\";filename=\""+pictureFile.getName()+"\"" + nextLine + nextLine;
                    // 将第一部分的内容发送出去
                    os.write(contentDispositionOfFirstPart.getBytes());

                    // 第二部分设置和拼装HTTP请求内容，此部分需要先发送第二部分的文本内容，然后发生二进制数据表示的文件内容，最后需要发送文件结尾添加的必要内容。
                    in = new FileInputStream(pictureFile);
                    byte[] buffer = new byte[1024]; //此处设置文件流每次的读取大小，根据需要自己设置
                    int length = -1;
                    // 建立文件读入流，循环读取文件并发送到HTTP请求的输出流
                    while ((length = in.read(buffer)) != -1){// 此处也是根据读取的大小和文件大小的关系循环读取文件并发
                        os.write(buffer, 0, length);}

                    os.write(nextLine.getBytes());// 发生换行
                    // 定义最后数据分隔线，标志着整个请求的内容结束
                    byte[] end_data = (twoHyphens + boundary + twoHyphens + nextLine).getBytes();
                    os.write(end_data);// 写上结尾标识
                    os.flush();// 输出缓存
                    //最后读取传回数据给客户端
                    try {
                        // Only HTTP 200 is parsed; the reply's code and file fields become arg1
                        // and obj, so a code of 1 counts as success in the handler.
                        if(connect.getResponseCode() == 200){// 判断连接返回码是否为200
                            InputStream is1 = connect.getInputStream();// 获取服务器返回的数据流
                            InputStreamReader isr = new InputStreamReader(is1, "UTF-8");
                            BufferedReader br = new BufferedReader(isr);// 使用它传递的数据流构造BufferedReader
                            StringBuilder sb = new StringBuilder();// 构造StringBuilder类存储接收到的数据
                            String line;// 定义字符串
                            while ((line = br.readLine()) != null){// 读入数据
                                sb.append(line);}
                            br.close();// 关闭BufferedReader
                            isr.close();// 关闭InputStreamReader
                            in.close();// 关闭文件输入流
                            connect.disconnect();// 关闭连接
                            Log.e("===",sb.toString());
                            String jsonString = sb.toString();
                            JSONObject jb = new JSONObject(jsonString);// 将返回内容转换成JSONObject对象
                            int codes = jb.optInt("code");
                            String fileName = jb.optString("file");
                            Message msg1 = new Message();
                            msg1.what = 888;
                            msg1.arg1 = codes;
                            msg1.obj = fileName;
                            postImgHander.sendMessage(msg1);
                        } else {
                            // Non-200 replies, and errors while reading or parsing the reply, send
                            // an empty message, which the handler shows as a failure.
                            postImgHander.sendEmptyMessage(888);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        postImgHander.sendEmptyMessage(888);
                    }
                } catch (MalformedURLException e) {
                    // A malformed URL is only printed; no message is sent, so the user sees no
                    // failure toast.
                    e.printStackTrace();
                } catch (IOException e) {
                    // I/O failures before the response is read, such as a missing file or a failed
                    // connection, also report as a failed upload.
                    e.printStackTrace();
                    postImgHander.sendEmptyMessage(888);
                }
            }
        }.start();
    }
}
