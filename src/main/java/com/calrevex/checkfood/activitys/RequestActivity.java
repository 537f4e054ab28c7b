/*
 * Lists the user's task requests and lets them file a new one for a school picked on another
 * screen. onCreate reads the stored session key, binds the adapter to the datas list and loads it;
 * getRequestList rebuilds that list from the server's "data" array and redraws it. A school chosen
 * in CheckSchoolActivity comes back through onActivityResult, is posted, and the list is then
 * loaded again. Both requests go to the same one-slot pool made in onCreate.
 */
package com.calrevex.checkfood.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrevex.checkfood.R;
import com.calrevex.checkfood.basepac.BasePermissionActivity;
import com.calrevex.checkfood.beans.BeanReqed;
import com.calrevex.checkfood.httputils.MyHttpResponse;
import com.calrevex.checkfood.httputils.MyThreadPool;
import com.calrevex.checkfood.httputils.NetWorlkCallBack;
import com.calrevex.checkfood.utils.HttpRequestUrls;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务申请：列出我的申请，选择学校后提交新的申请
 */
public class RequestActivity extends BasePermissionActivity {
    /**
     * Request code that ties the school picker's answer back to onActivityResult.
     */
    private static final int CHOOSE_SCHOOL = 1;
    private MyThreadPool queue;
    private String userKey = "";
    private List<BeanReqed> datas;
    private CommonAdapter<BeanReqed> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        queue = new MyThreadPool(1);
        // Session key stored at login under "userid"; when none is stored it is empty and an empty
        // ses_id is sent.
        userKey = getSharedPreferences("pwd_save", MODE_PRIVATE).getString("userid", "");
        datas = new ArrayList<>();
        // The adapter holds this same datas list, so getRequestList must clear and refill it in
        // place rather than assign a new list, or the view would not see the new rows.
        adapter = new CommonAdapter<BeanReqed>(this, R.layout.item_request, datas) {
            @Override
            protected void convert(ViewHolder holder, BeanReqed bean, int position) {
                holder.setText(R.id.big_title, bean.getName());
                holder.setText(R.id.small_title, bean.getSchool_name() + "  " + bean.getBegin_time() + " ~ " + bean.getEnd_time());
                // audit 1 shows the approved label, 0 the pending label, and any other value, e.g.
                // -1 or 2, the rejected label.
                holder.setText(R.id.audit_state, bean.getAudit() == 1 ? "已通过" : bean.getAudit() == 0 ? "审核中" : "未通过");
            }
        };
        RecyclerView list = findViewById(R.id.task_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.request_btn).setOnClickListener(v ->
                startActivityForResult(new Intent(this, CheckSchoolActivity.class), CHOOSE_SCHOOL));
        // First load; later loads happen only after a commit.
        getRequestList();
    }

    private void getRequestList() {
        MyHttpResponse response = new MyHttpResponse(HttpRequestUrls.requestList, "ses_id=" + userKey, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String msg) {
                try {
                    // Clearing first keeps a reload from adding a second copy of rows already
                    // shown.
                    datas.clear();
                    JSONArray array = new JSONObject(msg).optJSONArray("data");
                    // optJSONArray gives null when "data" is missing or not an array; the null
                    // test then ends the loop at once and the list stays empty.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        // The opt getters give 0 or "" for missing fields instead of throwing, so
                        // an incomplete row still loads.
                        datas.add(new BeanReqed(o.optInt("uid"), o.optString("begin_time"), o.optString("end_time"),
                                o.optString("name"), o.optInt("count"), o.optInt("transportation_fee"),
                                o.optInt("school_id"), o.optString("school_name"), o.optInt("audit")));
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // A body that is not JSON only prints the trace; no message is shown to the
                    // user.
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorMsg(String errorMsg) {
                Toast.makeText(RequestActivity.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        queue.addThreadToPool(response, "request_list");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker answer with result code 999 and an Intent is committed; pressing back or
        // any other code leaves the list unchanged.
        if (requestCode == CHOOSE_SCHOOL && resultCode == 999 && data != null) {
            // The school id comes from the "uid" extra, or 0 when that extra is absent.
            String params = "ses_id=" + userKey + "&school_id=" + data.getIntExtra("uid", 0);
            MyHttpResponse response = new MyHttpResponse(HttpRequestUrls.postCommit, params, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
                @Override
                public void getSuccessMessage(String msg) {
                    try {
                        Toast.makeText(RequestActivity.this, "" + new JSONObject(msg).optString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The reload runs whatever the server's message says, so the list shows the
                    // server's state after each commit.
                    getRequestList();
                }

                @Override
                public void getErrorMsg(String errorMsg) {
                    Toast.makeText(RequestActivity.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
            queue.addThreadToPool(response, "request_commit");
        }
    }
}
