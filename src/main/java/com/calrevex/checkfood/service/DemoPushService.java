package com.calrevex.checkfood.service;

import com.igexin.sdk.PushService;

/**
 * 继承 PushService 实现个推的运行
 */
public class DemoPushService extends PushService {

}
