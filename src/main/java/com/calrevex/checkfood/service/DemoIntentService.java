/*
 * Receives push SDK events; only notification arrival and click do work. An arriving
 * notification's title and content are stored with the device time through SaveMesageUtils, and a
 * click opens MessageActivity.
 */
package com.calrevex.checkfood.service;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.calrevex.checkfood.activitys.MessageActivity;
import com.calrevex.checkfood.beans.SaveMsg;
import com.calrevex.checkfood.utils.SaveMesageUtils;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br> 
 */
public class DemoIntentService extends GTIntentService {

    /**
     * Android creates services through this public no-argument constructor.
     */
    public DemoIntentService() {
    }
    
    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }
    
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        
    }
    
    @Override
    public void onReceiveClientId(Context context, String clientid) {
		
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		
	}


	@Override
	public void onNotificationMessageClicked(Context context,
			GTNotificationMessage notifyMessage) {
		// It opens the screen without passing along the clicked message.
		Intent i = new Intent(this, MessageActivity.class);
		// A service has no activity task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(i);
	}

	@Override
	public void onNotificationMessageArrived(Context context,
			GTNotificationMessage nofityMessage) {
		String title = nofityMessage.getTitle();
		String msg = nofityMessage.getContent();
		// The stored time is when the notification reached this device, not when it was sent.
		long time = System.currentTimeMillis();
		SaveMsg saveMsg = new SaveMsg(title, msg, time);
		SaveMesageUtils.saveMessage(context, saveMsg);
	}
}
