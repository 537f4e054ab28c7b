/*
 * Lets the user narrow a school search through three cascading place lists (province, city,
 * county) and pick a school, returning its name and uid to the caller. Each level is loaded by a
 * POST request queued on a MyThreadPool, and each reply is parsed from a JSON "data" array into
 * BeanPlace items that refill a backing list and its adapter. Picking an item at one level
 * requests the next level's places and also re-queries schools filtered by every level chosen so
 * far. The ids of the latest picks live in fields shared between the click handlers and the school
 * query, and every request carries the session key read from saved preferences.
 */
package com.calrevex.checkfood.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jeesoft.widget.pickerview.CharacterPickerView;

import com.calrevex.checkfood.R;
import com.calrevex.checkfood.basepac.BasePermissionActivity;
import com.calrevex.checkfood.beans.BeanPlace;
import com.calrevex.checkfood.beans.PlaceAdapter;
import com.calrevex.checkfood.httputils.MyHttpResponse;
import com.calrevex.checkfood.httputils.MyThreadPool;
import com.calrevex.checkfood.httputils.NetWorlkCallBack;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckSchoolActivity extends BasePermissionActivity {


    private CharacterPickerView pickerView;//下拉框选择控件
    private List<String> arrays01;
    private List<String> arrays02;
    private List<String> arrays03;
    private ImageView backImg;
    private TextView requestedlist;
    private LinearLayout addrBox;

    /**
     * Receives every request built here, each under a short tag; it is created in initViews before
     * any request is queued.
     */
    private MyThreadPool queue;

    /**
     * Backing lists for the province, city and county ListViews and the school grid; they are only
     * cleared and refilled in place, never reassigned, so each adapter built on them keeps seeing
     * the same list object.
     */
    private List<BeanPlace> data01;
    private List<BeanPlace> data02;
    private List<BeanPlace> data03;
    private List<BeanPlace> data04;
    /**
     * Session key sent as ses_id in every request; loaded in initViews from preferences, and empty
     * when nothing was saved.
     */
    private String userKey = "";
    private ListView placeList01;
    private ListView placeList02;
    private ListView placeList03;
    private RecyclerView schoolRecycler;
    private PlaceAdapter adapter01;
    private PlaceAdapter adapter02;
    private PlaceAdapter adapter03;
    /**
     * Uids of the last picked province, city and county, read by getSchoolList to build its
     * filter; each keeps its old value until its own level is clicked again.
     */
    private int saveId01;
    private int saveId02;
    private int saveId03;
    private CommonAdapter<BeanPlace> schoolAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before setContentView, otherwise Android throws because
        // the window decor is already in place.
        setContentView(R.layout.activity_check_school);
        // initViews must come first: it creates queue, loads userKey and builds the lists and
        // adapters that initViewEvents and getPrivoceList rely on.
        initViews();
        initViewEvents();
        getPrivoceList();
    }

    private void initViews() {
        queue = new MyThreadPool(1);
        SharedPreferences mSharedPreferences = getSharedPreferences("pwd_save", Context.MODE_PRIVATE);
        userKey = mSharedPreferences.getString("userid", "");
        backImg = findViewById(R.id.btn_back);
        requestedlist = findViewById(R.id.reduestd_list);
        placeList01 = findViewById(R.id.list_one);
        placeList02 = findViewById(R.id.list_two);
        placeList03 = findViewById(R.id.list_three);
        schoolRecycler = findViewById(R.id.school_list);
        addrBox = findViewById(R.id.addr_box);
        data01 = new ArrayList<BeanPlace>();
        data02 = new ArrayList<BeanPlace>();
        data03 = new ArrayList<BeanPlace>();
        data04 = new ArrayList<BeanPlace>();
        adapter01 = new PlaceAdapter(this, data01);
        adapter02 = new PlaceAdapter(this, data02);
        adapter03 = new PlaceAdapter(this, data03);
        schoolAdapter = new CommonAdapter<BeanPlace>(this, R.layout.item_school_bar, data04) {
            @Override
            protected void convert(ViewHolder holder, final BeanPlace beanPlace, int position) {
                holder.setText(R.id.big_title, beanPlace.getPlaceName());
                holder.setOnClickListener(R.id.card_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The starting intent is reused as the result carrier; the caller reads
                        // name and uid from it under result code 999.
                        Intent sv = getIntent();
                        sv.putExtra("name",beanPlace.getPlaceName());
                        sv.putExtra("uid",beanPlace.getUid());
                        setResult(999,sv);
                        finish();
                    }
                });
            }
        };
        placeList01.setAdapter(adapter01);
        placeList01.setAdapter(adapter01);
        placeList02.setAdapter(adapter02);
        placeList03.setAdapter(adapter03);

        // A one-column grid, so schools appear as a single vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        schoolRecycler.setLayoutManager(layoutManager);
        schoolRecycler.setAdapter(schoolAdapter);
    }

    private void initViewEvents() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shows the place picker and reloads the province list, replacing whatever onCreate
        // loaded.
        requestedlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addrBox.setVisibility(View.VISIBLE);
                getPrivoceList();
            }
        });
        placeList01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new province: ask for its cities, mark this row, reset the city highlight with
                // 9999 and empty the county list, because counties of the old city no longer
                // apply. The city list itself is replaced only when the getCity reply clears and
                // refills data02.
                getCityList(data01.get(position).getUid());
                adapter01.setSelectedPosition(position);
                adapter01.notifyDataSetChanged();
                adapter02.setSelectedPosition(9999);
                adapter02.notifyDataSetChanged();
                data03.clear();
                adapter03.notifyDataSetChanged();
                // Saved before getSchoolList(1) so the school query filters by this province.
                saveId01 = data01.get(position).getUid();
                getSchoolList(1);
            }
        });
        placeList02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same cascade one level down: fetch this city's counties, reset the county
                // highlight, save the city uid and re-query schools by province and city.
                getCountyList(data02.get(position).getUid());
                adapter02.setSelectedPosition(position);
                adapter02.notifyDataSetChanged();
                adapter03.setSelectedPosition(9999);
                adapter03.notifyDataSetChanged();
                saveId02 = data02.get(position).getUid();
                getSchoolList(2);
            }
        });
        placeList03.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last level fetches no further places; it only records the county and
                // re-queries schools with all three ids.
                adapter03.setSelectedPosition(position);
                adapter03.notifyDataSetChanged();
                saveId03 = data03.get(position).getUid();
                getSchoolList(3);
            }
        });
    }

    /**
     * 学校
     */
    private void getSchoolList(int t) {
        // t says how many levels filter the query, and each case adds one more id. Example:
        // userKey "abc", saveId01 3, saveId02 7 and t 2 give
        // ses_id=abc&zone_id=3&city_id=7&page=1&limit=100. Only ids up to level t are sent, so a
        // stale city or county id from an earlier pick stays out of a province-only query. Results
        // are limited to the first page of 100.
        String mData = "";
        switch (t) {
            case 1:
                mData = "ses_id=" + userKey + "&zone_id=" + saveId01 + "&page=1&limit=100";
                break;
            case 2:
                mData = "ses_id=" + userKey + "&zone_id=" + saveId01 + "&city_id=" + saveId02 + "&page=1&limit=100";
                break;
            case 3:
                mData = "ses_id=" + userKey + "&zone_id=" + saveId01 + "&city_id=" + saveId02 + "&county_id=" + saveId03 + "&page=1&limit=100";
                break;
        }
        MyHttpResponse mHttp = new MyHttpResponse("https://www.checkapp.example/?id=520&cmd=getSchool",
                mData, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String result) {
                try {
                    // Cleared before parsing, so if result is not valid JSON the constructor
                    // throws with the list already empty and notifyDataSetChanged is skipped.
                    data04.clear();
                    Log.e("======", "getSuccessMessage: " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // optJSONArray gives null when "data" is missing or not an array; the loop
                    // condition then adds nothing and the grid is refreshed empty.
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    for (int w = 0; jsonArray != null && w < jsonArray.length(); w++) {
                        JSONObject jo = jsonArray.optJSONObject(w);
                        // A missing name becomes an empty string and a missing uid becomes 0.
                        String name = jo.optString("name");
                        int uid = jo.optInt("uid");
                        data04.add(new BeanPlace(uid, name));
                    }
                    schoolAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorMsg(String errorMsg) {

            }
        });
        // Queued under the tag "school"; the callback above refills data04 when the reply arrives.
        queue.addThreadToPool(mHttp, "school");
    }

    /**
     * 省
     */
    private void getPrivoceList() {
        // Provinces need no parent id, only the session key.
        String mData = "ses_id=" + userKey;
        MyHttpResponse mHttp = new MyHttpResponse("https://www.checkapp.example/?id=520&cmd=getZone",
                mData, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String result) {
                try {
                    data01.clear();
                    Log.e("======", "getSuccessMessage: " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    for (int w = 0; jsonArray != null && w < jsonArray.length(); w++) {
                        JSONObject jo = jsonArray.optJSONObject(w);
                        String name = jo.optString("name");
                        int uid = jo.optInt("uid");
                        data01.add(new BeanPlace(uid, name));
                    }
                    adapter01.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorMsg(String errorMsg) {

            }
        });
        queue.addThreadToPool(mHttp, "one");
    }

    /**
     * 市
     */
    private void getCityList(int did) {
        // Cities are filtered by the province uid passed in, the same uid the click handler stores
        // in saveId01.
        String mData = "ses_id=" + userKey + "&zone_id=" + did;
        MyHttpResponse mHttp = new MyHttpResponse("https://www.checkapp.example/?id=520&cmd=getCity",
                mData, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String result) {
                try {
                    data02.clear();
                    Log.e("======", "getSuccessMessage: " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    for (int w = 0; jsonArray != null && w < jsonArray.length(); w++) {
                        JSONObject jo = jsonArray.optJSONObject(w);
                        String name = jo.optString("name");
                        int uid = jo.optInt("uid");
                        data02.add(new BeanPlace(uid, name));
                    }
                    adapter02.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorMsg(String errorMsg) {

            }
        });
        queue.addThreadToPool(mHttp, "two");
    }

    /**
     * 县
     */
    private void getCountyList(int did) {
        // Counties are filtered by the city uid alone; the province id is not sent.
        String mData = "ses_id=" + userKey + "&city_id=" + did;
        MyHttpResponse mHttp = new MyHttpResponse("https://www.checkapp.example/?id=520&cmd=getCounty",
                mData, MyHttpResponse.MY_POST, new NetWorlkCallBack() {
            @Override
            public void getSuccessMessage(String result) {
                try {
                    data03.clear();
                    Log.e("======", "getSuccessMessage: " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    for (int w = 0; jsonArray != null && w < jsonArray.length(); w++) {
                        JSONObject jo = jsonArray.optJSONObject(w);
                        String name = jo.optString("name");
                        int uid = jo.optInt("uid");
                        data03.add(new BeanPlace(uid, name));
                    }
                    adapter03.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorMsg(String errorMsg) {

            }
        });
        queue.addThreadToPool(mHttp, "two");
    }

}
