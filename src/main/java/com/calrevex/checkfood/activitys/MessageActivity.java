/*
 * Shows the messages returned by SaveMesageUtils.getSavedMessage as a single-column list of cards.
 * Each card shows the save time, title and content, and tapping it opens CheckTaskListActivity.
 * The list is read once in onCreate and handed to the adapter. Pull-to-refresh and load-more only
 * close their indicators after a short delay and never reload the list.
 */
package com.calrevex.checkfood.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.calrevex.checkfood.R;
import com.calrevex.checkfood.basepac.BasePermissionActivity;
import com.calrevex.checkfood.beans.SaveMsg;
import com.calrevex.checkfood.utils.SaveMesageUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageActivity extends BasePermissionActivity {

    private CommonAdapter<SaveMsg> adapter;
    private ImageView backImg;
    private SmartRefreshLayout refershLayout;
    private RecyclerView messageList;
    /**
     * Filled once in onCreate before initViews builds the adapter around it, so the adapter
     * renders whatever was saved when the screen opened.
     */
    private List<SaveMsg> datas;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        datas = SaveMesageUtils.getSavedMessage(this);
        initViews();
    }

    private void initViews() {
        adapter = new CommonAdapter<SaveMsg>(this,R.layout.item_msgcard,datas) {
            @Override
            protected void convert(ViewHolder holder, SaveMsg msg, int position) {
                // getSaveTime is read as epoch milliseconds and printed as year-month-day with
                // 24-hour time in the device time zone, so a saved time of 0 prints the epoch
                // start.
                holder.setText(R.id.msg_time,""+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(msg.getSaveTime())));
                holder.setText(R.id.text_title,msg.getTitle());
                holder.setText(R.id.text_content,msg.getContent());
                // Every card opens the same CheckTaskListActivity, and the tapped message is not
                // passed to it.
                holder.setOnClickListener(R.id.root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MessageActivity.this,CheckTaskListActivity.class));
                    }
                });
            }
        };

        backImg = findViewById(R.id.btn_back);
        refershLayout = findViewById(R.id.refreshLayout);
        messageList = findViewById(R.id.task_list);
        refershLayout.setRefreshHeader(new ClassicsHeader(this));
        refershLayout.setRefreshFooter(new ClassicsFooter(this));
        // A span count of 1 makes the grid act as a vertical single-column list.
        GridLayoutManager layoutManager = new GridLayoutManager(this,1);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(adapter);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refershLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // No data is reloaded here; the header just closes 300 ms after the pull, using a
                // Handler on the looper of the thread that runs this listener.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refershLayout.finishRefresh();
                    }
                },300);
            }
        });
        refershLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more also only dismisses the footer after 300 ms, because the whole list is
                // already loaded when the screen opens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refershLayout.finishLoadMore();
                    }
                },300);
            }
        });
    }
}
