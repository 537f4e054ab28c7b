/*
 * Runs a clock-in screen for a task at a school: it shows the user's position on a map, keeps a
 * live clock label, and on tap posts the current time and the last resolved address as either a
 * start or an end record. Intent extras pick the task, the school and the mode (type 1 start, 2
 * end). A background ticker drives the clock through a main-thread Handler while isLoop, set by
 * the resume and pause callbacks, is true. Map setup and location updates happen only inside the
 * callback given to the base class through setNowUseing, so locationClient stays null until that
 * callback runs. A successful start opens TaskActivity for the school, and a successful end just
 * closes the screen.
 */
package com.calrevex.checkfood.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.MyLocationStyle;
import com.calrevex.checkfood.R;
import com.calrevex.checkfood.basepac.BasePermissionActivity;
import com.calrevex.checkfood.httputils.MyHttpResponse;
import com.calrevex.checkfood.httputils.MyThreadPool;
import com.calrevex.checkfood.httputils.NetWorlkCallBack;
import com.calrevex.checkfood.utils.CacheTaskStatueByShared;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class NoteLocationActivity extends BasePermissionActivity implements AMapLocationListener {


    private TextView nowSchool;
    private RelativeLayout schoolCard;
    private MapView mapView;
    private TextView titleText;
    private ImageView backImg;
    private TextView showTime,showAddress;
    /**
     * Set true in onCreate and onResume and false in onPause and onDestroy; the ticker thread
     * posts clock updates only while it is true.
     */
    private boolean isLoop = false;
    private AMapLocationClient locationClient;
    /**
     * Defaults to 1 when the Intent has no "type" extra. 1 selects the start title, the school
     * card and the start request, and 2 selects the end versions. Any other value leaves the title
     * unset and makes the clock-in button do nothing.
     */
    private int locationType = 1;
    /**
     * Appended to the clock text; it stays empty unless locationType is 1 or 2.
     */
    private String buttonLable = "";
    private String userKey = "";
    private RelativeLayout noteBtn;
    /**
     * Empty until the first successful location fix, so a clock-in before that sends an empty
     * address.
     */
    private String address = "";
    private MyThreadPool queue;
    private int taskId, schoolId;
    private String schoolName;
    /**
     * Built by noteTimeKa and read by startDaKa or endDaKa, so it must be assigned before either
     * request is created.
     */
    private String params = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_location);
        // 从文件中获取用户标识
        userKey = getSharedPreferences("pwd_save", Context.MODE_PRIVATE).getString("userid", "");

        // Both the start and the end request are queued on this MyThreadPool(1) instance.
        queue = new MyThreadPool(1);
        // Missing extras give 0 for the ids and null for the school name, and these values go
        // straight into the request parameters and the school card.
        taskId = getIntent().getIntExtra("task_id",0);
        schoolId= getIntent().getIntExtra("school_id",0);
        schoolName= getIntent().getStringExtra("school_name");
        locationType = getIntent().getIntExtra("type",1);
        initViews();
        mapView.onCreate(savedInstanceState);

        isLoop = true;

        // 定时刷新显示的时间
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    // The ticker ends only once the activity reports it is destroyed. Pausing
                    // stops the messages but not the thread, which still wakes every 900 ms.
                    while(!isDestroyed()){
                        if (isLoop) {
                            // 666 is the only message code the handler acts on; sending it about
                            // every 900 ms keeps the seconds in the label current.
                            handler.sendEmptyMessage(666);
                        }
                        sleep(900);
                    }
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        }.start();
        // Map and location setup are handed to the base class as a callback instead of running
        // here, and the callback is registered before checkPermissions() is called.
        setNowUseing(new UseingInter() {
            @Override
            public void doThings() {
                AMap aMap = mapView.getMap();
                MyLocationStyle myLocationStyle = new MyLocationStyle();
                // The map's own location dot refreshes every 2000 ms, separately from the
                // 30-second AMapLocationClient updates that supply the address.
                myLocationStyle.interval(2000);
                aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
                aMap.getUiSettings().setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示，非必需设置。
                aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
                getLocationMessage();
            }
        });
        checkPermissions();// 动态权限申请
    }

    private void getLocationMessage() {
        // A new client is created each time this runs; onDestroy releases the one stored in the
        // field if it exists.
        locationClient = new AMapLocationClient(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        locationClient.setLocationListener(this);
        //设置定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔
        mLocationOption.setInterval(30*1000);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(mLocationOption);
        //启动定位
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Null results and non-zero error codes leave address and its label unchanged, so the last
        // good address keeps being used for clock-in.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功
                address = amapLocation.getAddress();
                showAddress.setText(address);
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError","location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    /**
     * The Handler is built while the activity object is constructed on the main thread, so it uses
     * the main looper and the ticker thread can update the TextView safely through messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 666:
                    showTime.setText(getAndFlushTime());
                    break;
            }
            // Returning false lets the Handler fall through to its default handleMessage, which
            // does nothing here.
            return false;
        }
    });
    private String getAndFlushTime(){
        // Example: at 09:05:07 in start mode this returns "09:05:07", then three spaces, then the
        // start label.
        return new SimpleDateFormat("HH:mm:ss").format(new Date())+"   "+buttonLable;
    }
    private void initViews() {
        nowSchool = findViewById(R.id.now_school);
        schoolCard= findViewById(R.id.school_card);
        mapView = findViewById(R.id.mine_map);

        titleText = findViewById(R.id.txt_title);
        backImg = findViewById(R.id.btn_back);
        showTime = findViewById(R.id.btn_time);
        showAddress = findViewById(R.id.mine_address);
        noteBtn = findViewById(R.id.note_time);

        noteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteTimeKa(locationType);
            }
        });
        // Only start mode shows the school card.
        if(locationType != 1){
            schoolCard.setVisibility(View.GONE);
        }
        switch (locationType){
            case 1:
                titleText.setText("督查任务开始卡");
                buttonLable = "正常打卡";
                break;
            case 2:
                titleText.setText("督查任务结束卡");
                buttonLable = "结束打卡";
                break;
        }
        getAndFlushTime();
        nowSchool.setText(schoolName);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView lifecycle calls here and in onSaveInstanceState, onResume and onPause follow
        // the activity's own callbacks, as MapView requires.
        mapView.onDestroy();
        isLoop = false;
        // Null when the setNowUseing callback never ran, because the client is created only there.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        isLoop = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        isLoop = false;
    }

    /**
     * Example: with userKey "u1", task 7 and school 3 in start mode, params becomes
     * "ses_id=u1&task_id=7&school_id=3&from_time=" followed by the formatted time,
     * "&from_address=" and the current address.
     */
    private void noteTimeKa(int locationType) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        // Any type other than 1 or 2 builds no parameters and sends nothing.
        switch (locationType){
            case 1:
                params = "ses_id="+userKey+"&task_id="+taskId+"&school_id="+schoolId+"&from_time="+time+"&from_address="+address;
                startDaKa();
                break;
            case 2:
                params = "ses_id="+userKey+"&task_id="+taskId+"&school_id="+schoolId+"&end_time="+time+"&end_address="+address;
                endDaKa();
                break;
        }
    }

    private void startDaKa(){
        // Posts the start record. The reply's msg is shown whenever the reply parses as JSON, and
        // a code of 1 marks success.
        MyHttpResponse response = new MyHttpResponse("https://api.service.example/?id=520&cmd=setFromInfo", params, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String msg) {
                try {
                    JSONObject obj = new JSONObject(msg);
                    int code = obj.optInt("code");
                    String wMsg = obj.optString("msg");
                    Toast.makeText(NoteLocationActivity.this, ""+wMsg, Toast.LENGTH_SHORT).show();
                    if(code==1){
                        // 保存该学校的开始打卡情况
                        CacheTaskStatueByShared.saveStartCard(NoteLocationActivity.this,""+schoolId);
                        // 然后跳转到这个学校的任务列表界面
                        Intent taskListIntent = new Intent(NoteLocationActivity.this,TaskActivity.class);
                        // Passes on the school name, school id and task id this screen received;
                        // the name goes under the key "school".
                        taskListIntent.putExtra("school",schoolName);
                        taskListIntent.putExtra("school_id",schoolId);
                        taskListIntent.putExtra("task_id",taskId);
                        startActivity(taskListIntent);
                        // Finishing after the jump keeps this clock-in screen off the back stack.
                        finish();
                    }
                }catch (Exception e){
                    // A reply that does not parse as JSON is only printed, and no toast appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorMsg(String errorMsg) {
                Toast.makeText(NoteLocationActivity.this, ""+errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        // Queued under the tag "start"; the callback above moves the user on.
        queue.addThreadToPool(response,"start");
    }


    private void endDaKa(){
        MyHttpResponse response = new MyHttpResponse("https://api.service.example/?id=520&cmd=setEndInfo", params, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String msg) {
                try {
                    JSONObject obj = new JSONObject(msg);
                    int code = obj.optInt("code");
                    String wMsg = obj.optString("msg");


                    Toast.makeText(NoteLocationActivity.this, ""+wMsg, Toast.LENGTH_SHORT).show();

                    // On code 1 the school's entry is written through CacheTaskStatueByShared, and
                    // the screen closes without opening another.
                    if(code==1){
                        // 保存该学校的打卡情况
                        CacheTaskStatueByShared.saveStartCard(NoteLocationActivity.this,""+schoolId);
                        // 然后关闭该界面
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorMsg(String errorMsg) {
                Toast.makeText(NoteLocationActivity.this, ""+errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        // Queued under the tag "end".
        queue.addThreadToPool(response,"end");
    }
}
