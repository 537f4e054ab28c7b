/*
 * Holds the endpoint URLs as constants, each built from one host, one fixed query prefix and a
 * command name, so all requests go to the same address and differ only in the cmd value.
 */
package com.calrevex.checkfood.utils;

/*
 * 网络请求url工具类
 */
public class HttpRequestUrls {
	private static final String HTTP_HOST_NAME = "https://www.service.example/";

	/**
	 * Every URL already carries a query string, so extra fields that getMethodRequest appends need
	 * a leading '&'; for example dengLu plus "&user=a" gives "...&cmd=login&user=a".
	 */
	private static final String HTTP_HOST_CODE = "?id=520&cmd=";

	// 发送注册验证码
	public static final String yanZhengMa = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "smscode";
	// 注册用户名密码
	public static final String zhuCe = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "register";
	// 登陆功能接口
	public static final String dengLu = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "login";
	// 重置密码
	public static final String chongZhi = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "resetPassword";
	// 发送经纬度信息
	public static final String noteStart = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "setFromInfo";
	// logout退出
	public static final String tuiChu = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "logout";
	// 结束后发送经纬度信息
	public static final String noteEnd = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "setEndInfo";
	// 上传所有文件
	public static final String fileUpload = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "fileUpload";
	// 获取用户
	public static final String huoQuYongHU = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "getUser";
	// 用户认证提交
	public static final String tiJiaoYongHu = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "userAuth";

	// 城市级别的数据
	public static final String getOne = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "getZone";
	/**
	 * Command getCity, one of the four lookups under the city-level comment above.
	 */
	public static final String getTwo = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "getCity";
	public static final String getThree = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "getCounty";
	public static final String getSchool = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "getSchool";

	// 评估项目列表
	public static final String getNumerProject = HTTP_HOST_NAME
			+ HTTP_HOST_CODE + "getEvaluationSetting";
	// 获取学校表单
	public static final String getSchoolForm = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "getSchoolprofileSetting";
	/**
	 * Fetches the diners form settings; getCheckForm below does the same for the questionnaire.
	 */
	public static final String getPersonForm = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "getDinersSetting";
	public static final String getCheckForm = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "getQuestionnaireSetting";

	// 上传数据
	public static final String saveOne = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "setSchoolprofileResult";
	/**
	 * saveOne to saveFour post results for the four forms in the same order as their get commands:
	 * school profile, diners, evaluation and questionnaire.
	 */
	public static final String saveTwo = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "setDinersResult";
	public static final String saveThree = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "setEvaluationResult";
	public static final String saveFour = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "setQuestionnaireResult";
	public static final String saveResult = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "setJiheResult";
	public static final String saveAll = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "setJiheResultComment";

	// 我的任务
	public static final String getMyTask = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "getJiheTask";
	// 获取所有结果
	public static final String getResult = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "getJiheResults";
	// 获取单个结果
	public static final String getSingleResult = HTTP_HOST_NAME
			+ HTTP_HOST_CODE + "getJiheResult";
	// 获取上一次的结果
	public static final String getLastResult = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "getLastJiheResult";

	// 申请任务
	public static final String requestList = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "getMyJiheApply";
	/**
	 * Command setJiheApply, the submitting counterpart of the getMyJiheApply list above.
	 */
	public static final String postCommit = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "setJiheApply";

	public static final String push = HTTP_HOST_NAME + HTTP_HOST_CODE
			+ "setClentInfo";
}
