/*
 * Shows past inspection tasks as a single-column list in which each task heads the rows of its
 * schools, and lets the user open one school's result. onCreate reads the session id stored under
 * "userid", binds views and adapters, then queues the list request. That request's callback
 * flattens the reply into groupDatas, the one list the adapter renders, and isHead tells head rows
 * from school rows. Tapping a school row stores its task and school ids in nowTaskId and
 * nowSchoolId and queues a request for that pair's comment, which opens the success panel when it
 * arrives. The same tap also starts TaskActivity for that pair.
 */
package com.calrevex.checkfood.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.calrevex.checkfood.beans.HistoryDataBean;
import com.calrevex.checkfood.beans.TaskBean;
import com.calrevex.checkfood.httputils.MyHttpResponse;
import com.calrevex.checkfood.httputils.MyThreadPool;
import com.calrevex.checkfood.httputils.NetWorlkCallBack;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类名：HistoryTaskList
 * 作用：历史任务查看
 */
public class HistoryTaskList extends BasePermissionActivity {
    private ImageView wBtn_back;
    private RecyclerView wTask_list;
    /**
     * Flat row list backing mulTypeAdapter: each task appears as one head bean followed by one
     * bean per school; rows are only ever appended to it, never removed.
     */
    private List<TaskBean> groupDatas;
    private CommonAdapter<HistoryDataBean> adapter;
    private MultiItemTypeAdapter<TaskBean> mulTypeAdapter;
    /**
     * Both requests on this screen go through this one pool instance.
     */
    private MyThreadPool queue;
    /**
     * Session id read from preferences; it is empty if no login has saved one, and it is sent
     * as-is in every request.
     */
    private String userKey = "";

    /**
     * 以下对应于弹出的成功提示窗口
     */
    private Button okButton;
    /**
     * Comment text from the latest per-school result; the result callback writes it and it reaches
     * the screen only through commonText.
     */
    private String commont;
    private TextView commonText;
    /**
     * Overlay that shows the result comment; the result callback makes it visible and okButton
     * hides it again.
     */
    private RelativeLayout successPanel;
    /**
     * Ids of the last tapped school row, kept as strings so getTaskSingleResult can put them
     * straight into its query.
     */
    private String nowTaskId;
    private String nowSchoolId;


    private RefreshLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_task_list);
        queue = new MyThreadPool(1);
        // Must run before getDataToInitPage, which builds its query from userKey.
        userKey = getSharedPreferences("pwd_save", Activity.MODE_PRIVATE).getString("userid", "");

        bindViews();
        // Queued after bindViews so the callback finds groupDatas and mulTypeAdapter already
        // created.
        getDataToInitPage();
    }

    private void bindViews() {
        wBtn_back = findViewById(R.id.btn_back);
        wTask_list = findViewById(R.id.task_list);

        commonText = findViewById(R.id.text_comment);

        wTask_list = findViewById(R.id.task_list);

        layout = findViewById(R.id.refreshLayout);
        layout.setRefreshHeader(new ClassicsHeader(this));//设置头,刷新那里
        layout.setRefreshFooter(new ClassicsFooter(this));//设置底部加载

        okButton = findViewById(R.id.ok_weindow);
        successPanel = findViewById(R.id.succrss_window);

        // Dismissing the panel only hides it; commonText keeps the old comment until the next
        // result overwrites it.
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                successPanel.setVisibility(View.GONE);
            }
        });

        groupDatas = new ArrayList<>();
        // The adapter holds groupDatas itself, so rows appended later appear after
        // notifyDataSetChanged without building a new adapter.
        mulTypeAdapter = new MultiItemTypeAdapter<TaskBean>(this, groupDatas);

        // Head rows show the task name and its date range; one is added in front of the first
        // school of each task.
        mulTypeAdapter.addItemViewDelegate(new ItemViewDelegate<TaskBean>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_showtask;
            }

            @Override
            public boolean isForViewType(TaskBean item, int position) {
                // The two delegates split rows on isHead, so every bean matches exactly one
                // layout.
                return item.isHead();
            }

            @Override
            public void convert(ViewHolder holder, TaskBean taskBean, int position) {
                holder.setText(R.id.big_title, taskBean.getTaskTitle());
                holder.setText(R.id.small_title, taskBean.getTaskTime());
            }
        });

        // School rows show only the school name; the task data travels with the bean for use in
        // the click handler.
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
            public void convert(ViewHolder holder, final TaskBean historyDataBean, int position) {
                holder.setText(R.id.big_title, historyDataBean.getSchoolStr());

                holder.setOnClickListener(R.id.card_root, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Appending an empty string turns the numeric ids into text for the query
                        // string.
                        nowTaskId = historyDataBean.getTaskId() + "";
                        nowSchoolId = historyDataBean.getSchoolId() + "";
                        // The result request is only queued here; the intent below starts
                        // TaskActivity without waiting for the answer, which fills and shows the
                        // success panel on this screen.
                        getTaskSingleResult();
                        Intent taskIntent = new Intent(HistoryTaskList.this, TaskActivity.class);
                        taskIntent.putExtra("school", historyDataBean.getSchoolStr() + "");
                        taskIntent.putExtra("task_id", historyDataBean.getTaskId());
                        taskIntent.putExtra("school_id", historyDataBean.getSchoolId());
                        // The extras tell TaskActivity which school and task to load; type 1 and
                        // the yestoday flag are fixed values from this screen.
                        taskIntent.putExtra("type", 1);
                        taskIntent.putExtra("yestoday", true);
                        startActivity(taskIntent);
                        Log.e("QQQQQQQ", "onClick: 传参true");
                    }
                });
            }
        });

        // Pull-to-refresh only ends the header animation after 300 ms; the list is not requested
        // again and groupDatas stays as it is.
        layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                //模拟网络请求
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //千万别忘了告诉控件刷新完毕了哦！
                        layout.finishRefresh();
                    }
                },300);
            }
        });

        //SmartRefreshLayout实现上滑加载更多监听
        layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            // Load-more likewise just closes the footer after 300 ms; no further rows are fetched.
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                //模拟网络请求
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //千万别忘了告诉控件加载完毕了哦！
                        layout.finishLoadMore();
                    }
                },300);
            }
        });

        // A grid with a single column lays the rows out like a vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);

        wTask_list.setLayoutManager(layoutManager);
        wTask_list.setAdapter(mulTypeAdapter);

        wBtn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Queues a POST for all of the user's task results and turns the reply into rows. For example,
     * a task with two schools adds three rows: one head, then two school rows. A task whose
     * schools array is missing or empty adds no rows at all, because the head is only added when j
     * is 0.
     */
    private void getDataToInitPage() {
        String params = "ses_id=" + userKey;
        MyHttpResponse httpResponse = new MyHttpResponse("https://www.checkfood-api.example/?id=520&cmd=getJiheResults", params, MyHttpResponse.MY_POST,
                new NetWorlkCallBack() {
                    @Override
                    public void getSuccessMessage(String res) {
                        Log.e("9999999999", "getSuccessMessage: " + res);
                        try {
                            JSONObject result = new JSONObject(res);
                            // If "data" is missing, array is null and length() throws; the catch
                            // below logs the error and no rows are added.
                            JSONArray array = result.optJSONArray("data");
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject obj = array.getJSONObject(i);
                                String taskTitle = obj.optString("name");
                                // The time label is the begin and end values joined by " ~ ";
                                // missing fields become empty strings, which gives just " ~ ".
                                String taskTime = obj.optString("beginData") + " ~ " + obj.optString("endData");
                                // optInt yields 0 when uid is missing, so that task's rows carry
                                // task id 0.
                                int taskId = obj.optInt("uid");

                                JSONArray schoolArray = obj.optJSONArray("schools");
                                int schoolLength = schoolArray == null ? 0 : schoolArray.length();
                                for (int j = 0; j < schoolLength; j++) {
                                    if (j == 0) {
                                        // The head bean carries no school name and school id 0;
                                        // only its title and time are displayed.
                                        groupDatas.add(new TaskBean(taskTitle, taskTime, "", true, taskId, 0));
                                    }
                                    // If an entry in schools is not an object, o is null and the
                                    // next line throws; the catch then skips the notify below for
                                    // any rows already added.
                                    JSONObject o = schoolArray.optJSONObject(j);
                                    int schoolId = o.optInt("uid");
                                    String schoolStr = o.optString("name");
                                    groupDatas.add(new TaskBean(taskTitle, taskTime, schoolStr,false, taskId, schoolId));
                                }
                            }

                            // One full refresh after the loop; it is reached only if parsing
                            // finished without an exception.
                            mulTypeAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void getErrorMsg(String message) {
                        Log.e("9999999999", "getErrorMsg: " + message);
                    }
                });
        queue.addThreadToPool(httpResponse, "66");
    }


    /**
     * 根据任务id和学校id获取检查结果
     */
    private void getTaskSingleResult() {
        // Reads the ids set by the last row click; the values are joined in without URL encoding.
        String params = "ses_id=" + userKey + "&task_id=" + nowTaskId + "&school_id=" + nowSchoolId;
        Log.e("CCCCCCC", "task_id: " + nowTaskId);
        Log.e("CCCCCCC", "school_id: " + nowSchoolId);
        MyHttpResponse response = new MyHttpResponse("https://www.checkfood-api.example/?id=520&cmd=getJiheResult", params, MyHttpResponse.MY_POST,
                new NetWorlkCallBack() {
                    @Override
                    public void getSuccessMessage(String res) {
                        Log.e("CCCCCCC", "getSuccessMessage: " + res);
                        try {
                            JSONObject result = new JSONObject(res);
                            int code = result.optInt("code");
                            JSONObject data = result.optJSONObject("data");
                            // A missing data object makes data null and throws here, so the panel
                            // stays hidden; an absent comment shows as empty text.
                            commont = data.optString("comment");
                            commonText.setText(commont);
                            successPanel.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void getErrorMsg(String message) {
                        // Prefixing an empty string turns a null message into the text "null"
                        // instead of failing.
                        Toast.makeText(HistoryTaskList.this, "" + message, Toast.LENGTH_SHORT).show();
                    }
                });
        queue.addThreadToPool(response, "doing");
    }
}
