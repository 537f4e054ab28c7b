/*
 * Shows the signed-in user's inspection tasks as one flat list, in which each task's header row is
 * followed by one row per school, filtered by six status tabs. onCreate reads the user id from
 * shared preferences, builds the views and adapter, then loads the "all" tab. Every tab click
 * recolours the tabs and calls getDuChaTask, which posts to the server and rebuilds groupDatas in
 * place before notifying the adapter. The isRequested flag, set by the tab handlers, decides
 * whether tapping a school row opens the next screen or only shows a notice.
 */
package com.calrevex.checkfood.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.calrevex.checkfood.R;
import com.calrevex.checkfood.basepac.BasePermissionActivity;
import com.calrevex.checkfood.beans.TaskBean;
import com.calrevex.checkfood.httputils.MyHttpResponse;
import com.calrevex.checkfood.httputils.MyThreadPool;
import com.calrevex.checkfood.httputils.NetWorlkCallBack;
import com.calrevex.checkfood.utils.CacheTaskStatueByShared;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckTaskListActivity extends BasePermissionActivity {

    private ImageView wBtn_back;
    private TextView wCat_histoey;
    private RecyclerView wTask_list;
    private TextView radoBtn01,radoBtn02,radoBtn03,radoBtn04,radoBtn05,radoBtn06;
    /**
     * Session id sent with each task request; it is an empty string when no "userid" is saved, and
     * the request still goes out with an empty ses_id.
     */
    private String userKey="";
    private MyThreadPool queue;
    /**
     * True only while the second tab (status 0) is selected; the school-row click handler reads
     * it, so rows loaded under that tab cannot be opened.
     */
    private boolean isRequested=false;
    private MultiItemTypeAdapter<TaskBean> mulTypeAdapter;
    /**
     * Backing list shared with mulTypeAdapter; it is cleared and refilled rather than replaced, so
     * the adapter keeps seeing the same list object.
     */
    private List<TaskBean> groupDatas;
    private RefreshLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_task_list);
        // Must run before getDuChaTask below, because the request string is built from userKey.
        userKey=getSharedPreferences("pwd_save",MODE_PRIVATE).getString("userid","");
        queue=new MyThreadPool(1);
        bindViews();
        // The first load matches the first tab: status 9 is sent as status=999 in the request.
        getDuChaTask(1,9);
    }



    private void bindViews() {
        wBtn_back=findViewById(R.id.btn_back);
        wCat_histoey=findViewById(R.id.cat_histoey);
        wTask_list=findViewById(R.id.task_list);
        radoBtn01=findViewById(R.id.rado01);
        radoBtn02=findViewById(R.id.rado02);
        radoBtn03=findViewById(R.id.rado03);
        radoBtn04=findViewById(R.id.rado04);
        radoBtn05=findViewById(R.id.rado05);
        radoBtn06=findViewById(R.id.rado06);
        initViewEvents();
        layout=findViewById(R.id.refreshLayout);
        layout.setRefreshHeader(new ClassicsHeader(this));
        layout.setRefreshFooter(new ClassicsFooter(this));
        groupDatas=new ArrayList<>();

        // One adapter serves two row kinds, and each TaskBean goes to exactly one of the two
        // delegates below, since their isForViewType tests are opposites on isHead().
        mulTypeAdapter=new MultiItemTypeAdapter(this,groupDatas);
        // Header row delegate: shows the task name and the "begin ~ end" date string built in
        // getDuChaTask.
        mulTypeAdapter.addItemViewDelegate(new ItemViewDelegate<TaskBean>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_showtask;
            }

            @Override
            public boolean isForViewType(TaskBean item, int position) {
                return item.isHead();
            }

            @Override
            public void convert(ViewHolder holder, TaskBean taskBean, int position) {

                holder.setText(R.id.big_title,taskBean.getTaskTitle());
                holder.setText(R.id.small_title,taskBean.getTaskTime());
            }
        });
        // School row delegate: shows the school name and, on tap, opens either the task screen or
        // the location check screen.
        mulTypeAdapter.addItemViewDelegate(new ItemViewDelegate<TaskBean>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_school;
            }

            @Override
            public boolean isForViewType(TaskBean item, int position) {
                return !item.isHead();
            }

            @Override
            public void convert(ViewHolder holder, TaskBean list, int position) {

               holder.setText(R.id.big_title,list.getSchoolStr());
               holder.setOnClickListener(R.id.card_root, new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // The flag is read at click time, not when the row was bound, so it
                       // reflects the tab selected at the moment of the tap.
                       if (isRequested){
                           Toast.makeText(CheckTaskListActivity.this, "任务处于申请中，还未通过审核!", Toast.LENGTH_LONG).show();
                       }else{
                           //判断是否需要再次练习拍照与定位，或者不用练习定位直接开始打卡
                           if (CacheTaskStatueByShared.getStartCard(CheckTaskListActivity.this,list.getSchoolId()+"")){
                               //直接进入
                               Intent goTask=new Intent(CheckTaskListActivity.this,TaskActivity.class);
                               goTask.putExtra("school",list.getSchoolStr());
                               goTask.putExtra("school_id",list.getSchoolId());
                               goTask.putExtra("task_id",list.getTaskId());
                               startActivity(goTask);
                           }else{
                               //需要重新验证学校位置
                               Intent noteLocal=new Intent(CheckTaskListActivity.this,NoteLocationActivity.class);
                               noteLocal.putExtra("school_name",list.getSchoolStr()+"");
                               noteLocal.putExtra("task_id",list.getTaskId());
                               noteLocal.putExtra("school_id",list.getSchoolId());
                               // These extras mirror those sent to TaskActivity, with the school
                               // name under a different key and an added type of 1.
                               noteLocal.putExtra("type",1);
                               startActivity(noteLocal);
                           }
                       }
                   }
               });
            }
        });
        // A grid with a span count of 1 lays the rows out as a single vertical column.
        GridLayoutManager gridLayoutManager =new GridLayoutManager(this,1);
        wTask_list.setLayoutManager(gridLayoutManager);
        wTask_list.setAdapter(mulTypeAdapter);

        wBtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wCat_histoey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CheckTaskListActivity.this,HistoryTaskList.class));
            }
        });

        //下拉刷新与上拉加载只是延时后结束动画
        layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {


                // Handler() binds to the current thread's looper, so finishRefresh runs on that
                // thread 300 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout.finishRefresh();
                    }
                }, 300);


            }
        });
        layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout.finishLoadMore();

                    }
                }, 300);

            }
        });

    }

    /**
     * Each of the six tabs follows the same steps: reset all tab colours, set isRequested, mark
     * itself red, then request page 1 with its status code.
     */
    private void initViewEvents() {

        radoBtn01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //全部
                clearCheck();
                // Setting the flag to false here undoes an earlier selection of the second tab.
                isRequested=false;
                radoBtn01.setTextColor(getColor(R.color.red));
                getDuChaTask(1,9);

            }
        });
        radoBtn02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //申请中
                clearCheck();
                isRequested=true;
                radoBtn02.setTextColor(getColor(R.color.red));
                // Status 0 is the only code whose tab sets isRequested to true.
                getDuChaTask(1,0);
            }
        });
        radoBtn03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调查中
                clearCheck();
                isRequested=false;
                radoBtn03.setTextColor(getColor(R.color.red));
                getDuChaTask(1,1);
            }
        });
        radoBtn04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //审核中
                clearCheck();
                isRequested=false;
                radoBtn04.setTextColor(getColor(R.color.red));
                getDuChaTask(1,2);
            }
        });
        radoBtn05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //暂停
                clearCheck();
                isRequested=false;
                radoBtn05.setTextColor(getColor(R.color.red));
                getDuChaTask(1,3);
            }
        });
        radoBtn06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //结束
                clearCheck();
                isRequested=false;
                radoBtn06.setTextColor(getColor(R.color.red));
                getDuChaTask(1,4);
            }
        });
    }
    /**
     * Resets all six tabs to the normal colour, so only the tab that calls this afterwards stays
     * highlighted.
     */
    private void clearCheck(){
        radoBtn01.setTextColor(getColor(R.color.nomal));
        radoBtn02.setTextColor(getColor(R.color.nomal));
        radoBtn03.setTextColor(getColor(R.color.nomal));
        radoBtn04.setTextColor(getColor(R.color.nomal));
        radoBtn05.setTextColor(getColor(R.color.nomal));
        radoBtn06.setTextColor(getColor(R.color.nomal));
    }
    //获取调查学校
    private void getDuChaTask(int page,int status){
        //999全部,1调查中,2审核中,3暂停,4结束,0申请中,
        String urlContent="";
        // Tab code 9 means "all" and is sent as 999; every other code is sent as is. For example,
        // getDuChaTask(1,9) sends "ses_id=<userKey>&page=1&limit=999&status=999", while
        // getDuChaTask(1,3) ends in "status=3".
        if (status==9){
            urlContent="ses_id="+userKey+"&page="+page+"&limit=999&status=999";
        }else{
            urlContent="ses_id="+userKey+"&page="+page+"&limit=999&status="+status;
        }
        // Posts the form string, and the reply is handled in the callback below; the request is
        // handed to queue at the end of this method.
        MyHttpResponse response=new MyHttpResponse("https://www.service-host.example/?id=520&cmd=getJiheTask", urlContent, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String success_msg) {
                Log.e("9999999999", "getSuccessMessage: "+success_msg );
                try{
                // The old rows are dropped first, so the list holds only this reply's tasks.
                groupDatas.clear();
                JSONObject object=new JSONObject(success_msg);
                JSONArray dataArr=object.optJSONArray("data");
                int lengs=dataArr.length();
                    for (int i = 0; i < lengs; i++) {
                        JSONObject jsonObject=dataArr.getJSONObject(i);
                        String title=jsonObject.optString("name");
                        // optString yields empty strings for missing fields, so a task with
                        // neither date shows " ~ ".
                        String date_str=jsonObject.optString("beginData")+" ~ "+jsonObject.optString("endData");
                        //任务
                        int jsonid=jsonObject.optInt("uid");
                        //任务下的学校
                        JSONArray childArr=jsonObject.optJSONArray( "schools");
                        // A task with no "schools" array counts as having zero schools.
                        int childLengs=childArr == null ? 0 : childArr.length();
                        for (int j = 0; j < childLengs; j++) {
                            // The header row is added just before the first school, so a task with
                            // no schools gets no row at all, and a task with two schools becomes
                            // three rows: header, school, school.
                            if (j==0){
                                // Header rows carry an empty school name and a school id of 0.
                                groupDatas.add(new TaskBean(title,date_str,"",true,jsonid,0));
                            }
                            JSONObject Objchilds=childArr.optJSONObject(j);
                            int schId=Objchilds.optInt("uid");
                            String schName=Objchilds.optString("name");
                            // Each school row repeats its task's title, dates and uid, so a tap
                            // has the task id without looking back to the header.
                            groupDatas.add(new TaskBean(title,date_str,schName,false,jsonid,schId));
                        }

                    }
                    // One full refresh after all rows have been added.
                    mulTypeAdapter.notifyDataSetChanged();



                }catch (Exception e){
                    // Any JSON error is only printed to the log.
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorMsg(String error_msg) {
                // Failures are only logged, and the list keeps its previous rows, since it is
                // cleared only on success.
                Log.e("9999999999", "getErrorMsg: "+error_msg );

            }
        });
        // The request is queued with tag "66" on the queue built in onCreate.
        queue.addThreadToPool(response,"66" );
    }
}
