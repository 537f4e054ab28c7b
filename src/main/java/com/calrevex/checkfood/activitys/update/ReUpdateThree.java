/*
 * Presents evaluation question groups as pages, one QuestionListFragment per group, with a tab
 * indicator bound to the pager. On start it rebuilds the pages from a JSON snapshot cached in the
 * "save_result" preferences under the school id, or fetches the settings by POST when no snapshot
 * exists, and clears every selection in fetched data. Fragments report choices back through
 * updateDataByFragment, which edits the shared data tree. Per-page text and image strings are
 * pulled from the fragments into index-keyed maps. onPause persists all of it, and the save button
 * persists it, builds the upload JSON, posts it and closes the screen when the reply code is 1.
 */
package com.calrevex.checkfood.activitys.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrevex.checkfood.R;
import com.calrevex.checkfood.activitys.ServiceController;
import com.calrevex.checkfood.activitys.fragment.QuestionListFragment;
import com.calrevex.checkfood.beans.AllScoreCheckBean;
import com.calrevex.checkfood.beans.UpThreeBeuZhu;
import com.calrevex.checkfood.beans.UpThreeDataBean;
import com.calrevex.checkfood.beans.UpThreeImg;
import com.calrevex.checkfood.httputils.MyHttpResponse;
import com.calrevex.checkfood.httputils.MyThreadPool;
import com.calrevex.checkfood.httputils.NetWorlkCallBack;
import com.calrevex.checkfood.utils.CacheTaskStatueByShared;
import com.calrevex.checkfood.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.json.JSONObject;

/**
 * 重新评估第三页
 */
public class ReUpdateThree extends FragmentActivity {
    /**
     * Read from intent extras with a default of 1; schoolId also prefixes every cache key this
     * screen reads or writes.
     */
    private int schoolId, taskId;
    private String schoolName = "";
    private ImageView closeBtn;
    private Button saveButton;
    private String userId;
    private List<View> radioViews;
    private MagicIndicator wIndicator;
    private ViewPager dataPager;
    private FragmentPagerAdapter pageradapter;
    private List<Fragment> dataPagers;
    private List<String> titles;
    private CommonNavigatorAdapter navAdapter;
    private RelativeLayout wSuccrss_window;
    /**
     * Parsed question tree that drives both the pages and the upload; stays null until a parse
     * succeeds, and fragment choices are written into it.
     */
    private AllScoreCheckBean data = null;
    private AllScoreCheckBean downData = null;
    private UpThreeDataBean upData = null;
    private MyThreadPool queue;
    private boolean isHistory = false;
    /**
     * Index of the page most recently selected in the pager.
     */
    private int savePostion = 0;
    /**
     * Page index mapped to that page's non-empty string; indexes whose fragment returns an empty
     * string are removed, so a missing key means nothing was entered.
     */
    private Map<Integer, String> cacheBz, cacheImgs;
    private List<String> beizhuList;
    private List<String> imageList;
    /**
     * Cached JSON maps read in onCreate and handed to new fragments when the pages are built.
     */
    private String beiZhuBigStr = "";
    private String imgBigStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_update_three);
        cacheBz = new HashMap<>();
        cacheImgs = new HashMap<>();
        // Session id stored under "userid" in "pwd_save"; empty when absent, and sent as ses_id.
        userId = getSharedPreferences("pwd_save", Context.MODE_PRIVATE).getString("userid", "");
        schoolName = getIntent().getStringExtra("school");
        schoolId = getIntent().getIntExtra("school_id", 1);
        taskId = getIntent().getIntExtra("task_id", 1);
        isHistory = getIntent().getBooleanExtra("yestoday", false);
        // Must run before any parse, because parsing appends to the lists and notifies the
        // adapters that initViews creates.
        initViews();
        //读取缓存
        SharedPreferences sharedPreferences = getSharedPreferences("save_result", Context.MODE_PRIVATE);
        // Keys are built from the school id, so school 7 uses "7_three", "7_three_bzs" and
        // "7_three_imgs".
        beiZhuBigStr = sharedPreferences.getString(schoolId + "_three_bzs", "");
        imgBigStr = sharedPreferences.getString(schoolId + "_three_imgs", "");
        String dataStr = sharedPreferences.getString(schoolId + "_three", "");
        // A cached snapshot is rebuilt with isCache true so saved selections are kept; otherwise
        // the settings are fetched from the server.
        if (!"".equals(dataStr)) {
            parseJsonAndCreatePage(dataStr, true);
        } else {
            getUpdateFormThree();
        }
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        queue = new MyThreadPool(1);
        titles = new ArrayList<>();
        dataPagers = new ArrayList<>();
        wIndicator = findViewById(R.id.indicator);
        dataPager = findViewById(R.id.data_panel);
        closeBtn = findViewById(R.id.btn_back);
        saveButton = findViewById(R.id.save_andcommit);
        wSuccrss_window = findViewById(R.id.commit_dialog);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Creates the adapters over still-empty lists; parseJsonAndCreatePage fills the lists
        // later and notifies the adapters.
        flushDatas();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitParams();
            }
        });
    }

    /**
     * 刷新数据
     */
    private void flushDatas() {
        // Returns the fragment instances held in dataPagers, so the pager's page count equals the
        // number of parsed groups.
        pageradapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return dataPagers.get(position);
            }

            @Override
            public int getCount() {
                return dataPagers == null ? 0 : dataPagers.size();
            }
        };

        dataPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("ZZZZZZZZZ", "保存的序列:" + savePostion);
                savePostion = position;
                Log.e("ZZZZZZZZZ", "当前的序列:" + savePostion);
                // Each newly selected page's fragment refreshes its image list; the cast requires
                // every page to be a QuestionListFragment.
                if (dataPagers != null) {
                    ((QuestionListFragment) dataPagers.get(position)).flushImgShowList();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (dataPagers != null && dataPagers.size() > 0) {
            ((QuestionListFragment) dataPagers.get(0)).flushImgShowList();
        }
        dataPager.setAdapter(pageradapter);
        CommonNavigator mCommonNavigator = new CommonNavigator(this);
        navAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView wtv = new ColorTransitionPagerTitleView(context);
                wtv.setNormalColor(Color.GRAY);
                wtv.setSelectedColor(Color.BLACK);
                wtv.setText(titles.get(index));
                wtv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tapped title moves the pager, and ViewPagerHelper.bind keeps the
                        // indicator in step while the pager scrolls.
                        dataPager.setCurrentItem(index);
                    }
                });
                return wtv;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                return indicator;
            }
        };
        mCommonNavigator.setAdapter(navAdapter);
        wIndicator.setNavigator(mCommonNavigator);
        ViewPagerHelper.bind(wIndicator, dataPager);
    }

    /**
     * Posts ses_id and builds the pages from the reply with isCache false; on error the message is
     * only logged and the pager stays empty.
     */
    private void getUpdateFormThree() {
        String userId = getSharedPreferences("pwd_save", Context.MODE_PRIVATE).getString("userid", "");
        String pairStr = "ses_id=" + userId;
        MyHttpResponse updateResponse = new MyHttpResponse("https://service.example/?id=520&cmd=getEvaluationSetting", pairStr, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String result) {
                Log.e("========", ":::::::" + result);
                parseJsonAndCreatePage(result, false);
            }

            @Override
            public void getErrorMsg(String errorMsg) {
                Log.e("========", ":::::::" + errorMsg);
            }
        });
        queue.addThreadToPool(updateResponse, "ome");
    }

    /**
     * 生成我自己的备注列表,备注可能为空
     */
    private void createMyBeiZhuList() {
        // Walks every page in order, taking its text: a non-empty value is stored under the page
        // index and an empty one removes that index, so text cleared since the last call does not
        // linger.
        int number = dataPagers.size();
        for (int i = 0; i < number; i++) {
            String beiZhuC = ((QuestionListFragment) dataPagers.get(i)).getBeiZhuTextStr();
            Log.e("QQQ", "缓存备注:" + i + beiZhuC);
            if (!"".equals(beiZhuC)) {
                cacheBz.put(i, beiZhuC);
            } else {
                cacheBz.remove(i);
            }
        }
        Gson gson = new Gson();
        // Gson writes the Integer keys as JSON strings, for example {"0":"text"};
        // parseJsonAndCreatePage reads them back with a Map<Integer, String> TypeToken.
        String bzStr = gson.toJson(cacheBz);
        SharedPreferences sharedPreferences = getSharedPreferences("save_result", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(schoolId + "_three_bzs", bzStr);
        // commit writes synchronously, so the string is stored before the method returns.
        editor.commit();
    }

    /**
     * 生成我自己的图片列表，图片可能为空
     */
    private void createMyImgsList() {
        // Same per-page walk as createMyBeiZhuList, but over each fragment's image string and
        // saved under the "_three_imgs" key.
        int number = dataPagers.size();
        for (int i = 0; i < number; i++) {
            String img = ((QuestionListFragment) dataPagers.get(i)).getCacheImagArrays();
            Log.e("QQQ", "缓存图片:" + i + img);
            if (!"".equals(img)) {
                cacheImgs.put(i, img);
            } else {
                cacheImgs.remove(i);
            }
        }
        Gson gson = new Gson();
        String bzStr = gson.toJson(cacheImgs);
        SharedPreferences sharedPreferences = getSharedPreferences("save_result", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(schoolId + "_three_imgs", bzStr);
        editor.commit();
    }

    /**
     * 解析数据
     */
    private void parseJsonAndCreatePage(String dataStr, boolean isCache) {
        // Any exception, including malformed JSON, is caught and logged, and the lists keep
        // whatever pages were added before it.
        try {
            Gson gson = new Gson();
            Map<Integer, String> bzMaps = null;
            // The cached maps are decoded first so each fragment can be created with its stored
            // strings.
            if (!"".equals(beiZhuBigStr)) {
                bzMaps = gson.fromJson(beiZhuBigStr, new TypeToken<Map<Integer, String>>() {
                }.getType());
            }
            Map<Integer, String> imgMaps = null;
            if (!"".equals(imgBigStr)) {
                imgMaps = gson.fromJson(imgBigStr, new TypeToken<Map<Integer, String>>() {
                }.getType());
            }
            data = gson.fromJson(dataStr, AllScoreCheckBean.class);
            // Fresh server data has every selection cleared; a cached snapshot keeps the
            // selections the user made.
            if (!isCache) {
                emptyByFirst();
            }
            List<AllScoreCheckBean.DataBean> dataBeanList = data.getData();
            int dataLength = dataBeanList.size();
            for (int i = 0; i < dataLength; i++) {
                Fragment fragment;
                AllScoreCheckBean.DataBean fragmentData = dataBeanList.get(i);
                titles.add(fragmentData.getName());
                //生成子fragment
                if (bzMaps != null && imgMaps != null) {
                    String cacheBz = bzMaps.get(i) == null ? "" : bzMaps.get(i);
                    String cacheImg = imgMaps.get(i) == null ? "" : imgMaps.get(i);
                    // Each fragment receives its group serialised to a new JSON string, so it
                    // works on its own copies and must report choices through
                    // updateDataByFragment.
                    fragment = QuestionListFragment.newInstance(gson.toJson(fragmentData), i, cacheBz, cacheImg, isCache);
                } else {
                    fragment = QuestionListFragment.newInstance(gson.toJson(fragmentData), i, "", "", isCache);
                }
                dataPagers.add(fragment);
            }
            // Both adapters are notified so the tabs and pages appear together.
            navAdapter.notifyDataSetChanged();
            pageradapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("NNNNNNNNNNN", "出现异常:" + e.getMessage());
        }
    }

    /**
     * 推测用户幢到了哪一个序列
     * 没有找到,返回-1
     */
    private int guessEmpty() {
        // Returns the index of the first group that has a question with no selected value. A
        // selected value breaks the inner loop, and reaching the last value without one returns
        // the group. If group 0 is fully answered and group 1 has an unanswered question, the
        // result is 1. A question with no values is never counted as unanswered, and -1 means
        // every question has a selection.
        int dataBeanListLength = data.getData().size();
        for (int j = 0; j < dataBeanListLength; j++) {
            List<AllScoreCheckBean.DataBean.ContentBean> contentBeanList = data.getData().get(j).getContent();
            int contentBeanListLength = contentBeanList.size();
            for (int i = 0; i < contentBeanListLength; i++) {
                List<AllScoreCheckBean.DataBean.ContentBean.ValuesBean> valuesBeanList = contentBeanList.get(i).getValues();
                int valuesBeanListLength = valuesBeanList.size();
                for (int k = 0; k < valuesBeanListLength; k++) {
                    if (valuesBeanList.get(k).isSelected()) {
                        break;
                    }
                    if (k == valuesBeanListLength - 1) {
                        return j;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 清空数据
     */
    private void emptyByFirst() {
        // Sets selected to false on every value of every question in every group.
        int dataBeanListLength = data.getData().size();
        for (int d = 0; d < dataBeanListLength; d++) {
            List<AllScoreCheckBean.DataBean> dataBeanList = data.getData();
            List<AllScoreCheckBean.DataBean.ContentBean> contentBeanList = dataBeanList.get(d).getContent();
            int contentBeanListLength = contentBeanList.size();
            for (int i = 0; i < contentBeanListLength; i++) {
                List<AllScoreCheckBean.DataBean.ContentBean.ValuesBean> valuesBeanList = contentBeanList.get(i).getValues();
                int valueBeanLength = valuesBeanList.size();
                for (int j = 0; j < valueBeanLength; j++) {
                    valuesBeanList.get(j).setSelected(false);
                }
            }
        }
    }

    /**
     * 防止数据穿透,因为子fragment M 修改了引用对象的某一个值
     * 那么所有的包含这个对象的集合都会改变
     */
    public void updateDataByFragment(int dataP, int itemP, int vP, String missedKey) {
        // dataP picks the group, itemP the question and vP the chosen value. Only value vP ends up
        // selected and carrying missedKey as its reason, while every other value is deselected
        // with an empty reason. A vP outside the value range, such as -1, clears the whole
        // question. Out-of-range group or question indexes throw and are caught and logged.
        try {
            if (data == null) {
                return;
            }
            AllScoreCheckBean.DataBean.ContentBean bean = data.getData().get(dataP).getContent().get(itemP);
            for (int i = 0; i < bean.getValues().size(); i++) {
                data.getData().get(dataP).getContent().get(itemP).getValues().get(i).setSelected(i == vP);
                data.getData().get(dataP).getContent().get(itemP).getValues().get(i).setReason(i == vP ? missedKey : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e("出现异常:" + e.getMessage());
        }
    }

    /**
     * 生成上线数据
     */
    private String getUploadDate(AllScoreCheckBean downData) {
        // Refreshes both per-page maps first so the upload uses the latest text and images from
        // the fragments.
        createMyBeiZhuList();
        createMyImgsList();
        upData = new UpThreeDataBean();
        List<UpThreeDataBean.InsideBean> insideBeanList = new ArrayList<>();
        upData.setData(insideBeanList);

        // Each group becomes one InsideBean carrying its uid, parent id, name and percent. Its
        // content holds one TimiBean for each selected value, made from the question label, the
        // value label, the value and the reason, and then one UpThreeBeuZhu and one UpThreeImg. A
        // group of three questions with two answered therefore yields four content entries.
        List<AllScoreCheckBean.DataBean> dataBeanList = downData.getData();
        for (int i = 0; i < dataBeanList.size(); i++) {
            AllScoreCheckBean.DataBean dataBean = dataBeanList.get(i);
            UpThreeDataBean.InsideBean insideBean = new UpThreeDataBean.InsideBean();
            insideBeanList.add(insideBean);
            insideBean.setUid(dataBean.getUid());
            insideBean.setParentId(dataBean.getParentId());
            insideBean.setName(dataBean.getName());
            insideBean.setPercent(dataBean.getPercent());
            List<Object> objectList = new ArrayList<>();
            insideBean.setContent(objectList);

            List<AllScoreCheckBean.DataBean.ContentBean> contentBeans = dataBean.getContent();
            for (int j = 0; j < contentBeans.size(); j++) {
                AllScoreCheckBean.DataBean.ContentBean contentBean = contentBeans.get(j);
                List<AllScoreCheckBean.DataBean.ContentBean.ValuesBean> valuesBeanList = contentBean.getValues();
                for (int k = 0; k < valuesBeanList.size(); k++) {
                    AllScoreCheckBean.DataBean.ContentBean.ValuesBean valuesBean = valuesBeanList.get(k);
                    if (valuesBean.isSelected()) {
                        UpThreeDataBean.InsideBean.TimiBean timiBean = new UpThreeDataBean.InsideBean.TimiBean(contentBean.getLabel(), valuesBean.getLabel(), valuesBean.getValue(), valuesBean.getReason());
                        objectList.add(timiBean);
                    }
                }
            }
            //添加评语
            String bzStr = cacheBz.get(i);
            String imageStr = cacheImgs.get(i);
            UpThreeBeuZhu bzBean = new UpThreeBeuZhu(bzStr);
            UpThreeImg upThreeImg = new UpThreeImg(imageStr);
            objectList.add(bzBean);
            objectList.add(upThreeImg);
        }
        Gson gson = new Gson();
        // Only the list of groups is serialised, not the upData wrapper that holds it.
        String endMsg = gson.toJson(insideBeanList);
        Log.e("888888888", "endMsg:" + endMsg);
        return endMsg;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves both per-page maps and then the data snapshot. When data or its list is null, an
        // empty string is stored so the next onCreate fetches from the server again.
        createMyBeiZhuList();
        createMyImgsList();
        Gson gson = new Gson();
        String dataStr = gson.toJson(data);
        SharedPreferences sharedPreferences = getSharedPreferences("save_result", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(schoolId + "_three", data == null || data.getData() == null ? "" : dataStr);
        L.i("saveParams=" + dataStr);
        editor.commit();
        // The stored value is read back only to be logged.
        String saveParams = sharedPreferences.getString(schoolId + "_three", "");
        L.i("dataStr=" + saveParams);
    }

    private void commitParams() {
        // Nothing is sent until the data has been parsed.
        if (data == null || data.getData() == null) {
            return;
        }
        guessEmpty();
        Gson gson = new Gson();
        // The snapshot is saved before the upload so the choices survive a failed request.
        String saveParams = gson.toJson(data);
        SharedPreferences sharedPreferences = getSharedPreferences("save_result", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(schoolId + "_three", saveParams);
        editor.commit();
        // The data JSON goes through Uri.encode so characters such as & and = in it cannot split
        // the form body.
        String paramS = "ses_id=" + userId + "&task_id=" + taskId +
                "&school_id=" + schoolId +
                "&data=" + Uri.encode(getUploadDate(data));
        L.i("commitParams: " + paramS, ReUpdateThree.class.getSimpleName());
        // The target address depends on the ServiceController.ON_LINE flag.
        MyHttpResponse uploadHttpClient = new MyHttpResponse(ServiceController.ON_LINE ? "" : "https://service.example/?id=520&cmd=setEvaluationResult", paramS, MyHttpResponse.MY_POST, new NetWorlkCallBack() {

            @Override
            public void getSuccessMessage(String result) {
                try {
                    // The reply's msg is shown for every reply that parses as JSON. Only code 1
                    // shows the dialog, records status 3 for this school through
                    // CacheTaskStatueByShared and closes the screen. A reply that fails to parse
                    // is only printed.
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    Toast.makeText(ReUpdateThree.this, "" + msg, Toast.LENGTH_SHORT).show();
                    if (code == 1) {
                        wSuccrss_window.setVisibility(View.VISIBLE);
                        CacheTaskStatueByShared.cacheStatue(ReUpdateThree.this, "" + schoolId, 3);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorMsg(String errorMsg) {
                Toast.makeText(ReUpdateThree.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        queue.addThreadToPool(uploadHttpClient, "three");
    }
}
