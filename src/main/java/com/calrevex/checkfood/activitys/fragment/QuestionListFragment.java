/*
 * Builds one section of a scoring checklist from a JSON string as single-choice questions, and
 * adds a photo grid and a remark field below them. onCreate reads the newInstance arguments, and
 * onCreateView builds the photo grid in initViews before addViewByDatas appends one view per
 * "radio-group" entry. Choosing an option worth zero or less turns it red and requires a non-blank
 * reason through a dialog that cannot be cancelled, and each choice is reported to the host
 * ReUpdateThree activity. Photos are uploaded on a worker thread, and the returned paths come back
 * through postImgHander into datas and into a comma-joined text field that getCacheImagArrays
 * returns.
 */
package com.calrevex.checkfood.activitys.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.ToastUtils;
import com.calrevex.checkfood.R;
import com.calrevex.checkfood.activitys.update.ReUpdateThree;
import com.calrevex.checkfood.beans.AllScoreCheckBean;
import com.calrevex.checkfood.beans.UpImgBean;
import com.calrevex.checkfood.utils.FileUtils;
import com.calrevex.checkfood.utils.GlideEngine;
import com.calrevex.checkfood.utils.SolveEditTextScrollClash;
import com.calrevex.checkfood.utils.StringUtil;
import com.calrevex.checkfood.widget.MyRadioGroup;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuestionListFragment extends Fragment {


    private static final String logTag = QuestionListFragment.class.getSimpleName();
    private AllScoreCheckBean data = null;
    private LinearLayout rootPanel;
    private RecyclerView upImgList;
    private LinearLayout clickPanel;
    private EditText beizuEdt;
    private TextView buttons01, buttons02;
    /**
     * Backing list of the photo grid. Image entries come first, then at most one trailing entry
     * whose hadImg is false, which shows the add tile. The upload handler and the delete and tap
     * listeners assume the last element is that add entry or the newest image.
     */
    private List<UpImgBean> datas;
    private List<View> radioViews;
    private CommonAdapter<UpImgBean> imgAdapter;
    /**
     * Comma-joined uploaded image paths, kept equal to the text of saveImages whenever an upload
     * succeeds or an image is removed.
     */
    private String filePath = "";
    /**
     * Text field used as storage for the comma-joined image paths; flushImgShowList and
     * getCacheImagArrays both read from it.
     */
    private EditText saveImages;
    private String initDatas = "";
    /**
     * Section index taken from the "postion" argument and passed as the first argument of every
     * updateDataByFragment call.
     */
    private int modeNumber = 0;
    /**
     * When true, each option starts with its saved selected state, and saved zero-or-below choices
     * are highlighted on first display.
     */
    private boolean isUpdate = false;
    private String bzStr = "";
    private String imgStr = "";

    /**
     * Stores all five values under keys that onCreate reads back, so a key renamed here must also
     * be renamed there.
     */
    public static final QuestionListFragment newInstance(String data, int mode, String bz, String imgstr, boolean isUpdate) {
        QuestionListFragment f = new QuestionListFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("data", data);
        bundle.putInt("postion", mode);
        bundle.putBoolean("update", isUpdate);
        bundle.putString("bzstr", bz);
        bundle.putString("imgstr", imgstr);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        //这样resume的时候会刷新图片数组
        imgAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null when the fragment was created through newInstance.
        initDatas = getArguments().getString("data");
        modeNumber = getArguments().getInt("postion");
        isUpdate = getArguments().getBoolean("update");
        bzStr = getArguments().getString("bzstr");
        imgStr = getArguments().getString("imgstr");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_question_list, container, false);
        initViews(v);
        // Questions are added after initViews because addViewByDatas appends to rootPanel, which
        // initViews looks up.
        addViewByDatas(initDatas);
        return v;
    }

    /**
     * Parses the section JSON and inflates one question view per "radio-group" entry, leaving
     * entries of any other type without a view. Option rows are added to a MyRadioGroup, and a
     * change listener handles highlighting, the reason dialog and reporting to the host.
     */
    private void addViewByDatas(String datastr) {
        Gson gson = new Gson();
        LayoutInflater li = LayoutInflater.from(getActivity());
        // A JSON string without a content list makes getContent() return null, and size() then
        // throws.
        AllScoreCheckBean.DataBean dataset = gson.fromJson(datastr, AllScoreCheckBean.DataBean.class);
        List<AllScoreCheckBean.DataBean.ContentBean> datalist = dataset.getContent();
        int len = datalist.size();


        for (int i = 0; i < len; i++) {
            AllScoreCheckBean.DataBean.ContentBean contents = datalist.get(i);
            //先展示一个简单的，单选。
            if ("radio-group".equals(contents.getType())) {

                LinearLayout root = (LinearLayout) li.inflate(R.layout.item_question_label, null);
                TextView t = root.findViewById(R.id.question_title);
                MyRadioGroup rb = root.findViewById(R.id.root_question);
                t.setText(contents.getLabel());
                List<AllScoreCheckBean.DataBean.ContentBean.ValuesBean> questions = contents.getValues();
                int aLen = questions.size();
                // Reset for each question, so at most one saved deduction per question gets the
                // red style and a dialog during setup.
                boolean zongkouchu = false;
                for (int j = 0; j < aLen; j++) {
                    AllScoreCheckBean.DataBean.ContentBean.ValuesBean items = questions.get(j);
                    Log.e("==========", "addViewByDatas:" + items.getLabel());

                    View bky = li.inflate(R.layout.item_answer_with_bk, null);
                    RadioButton rb2 = bky.findViewById(R.id.sing_answer_bt);
                    TextView bk2 = bky.findViewById(R.id.sing_answer_bk);
                    rb2.setText(items.getLabel() + "  (" + items.getValue() + "分)");
                    // Each button's id equals its index in the values list. The change listener
                    // relies on this to map checkedId both to the option data and to the row's
                    // child position.
                    rb2.setId(j);
                    if (isUpdate) {
                        rb2.setChecked(items.isSelected());

                    }
                    // Only a saved selection can be checked at this point, because the change
                    // listener is attached after the loop and setChecked here does not reach it.
                    if (rb2.isChecked() && !zongkouchu) {
                        // StringUtil.parseInt is called with 1 as its second argument, and a
                        // result of zero or less marks the option as a deduction. For example, a
                        // value "-2" turns the option and title red and shows its stored reason.
                        if (StringUtil.parseInt(items.getValue(), 1) <= 0) {
                            rb2.setTextColor(getContext().getColor(R.color.red));
                            t.setTextColor(getContext().getColor(R.color.red));
                            bk2.setVisibility(View.VISIBLE);
                            bk2.setText("* " + items.getReason());
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            View kdview = li.inflate(R.layout.dialog_question_backup, null);
                            EditText kdreason = kdview.findViewById(R.id.d_question_bk_text);
                            View okbtn = kdview.findViewById(R.id.d_question_bk_commit);
                            // The dialog is pre-filled with the stored reason so the user can edit
                            // it rather than retype it.
                            kdreason.setText(questions.get(j).getReason());
                            final AlertDialog showd = dialog.setView(kdview).create();
                            showd.setCancelable(false);
                            showd.setCanceledOnTouchOutside(false);
                            // Effectively final copies of the loop indexes, which the click lambda
                            // needs because i and j keep changing.
                            int postion = i;
                            int finalJ = j;
                            okbtn.setOnClickListener(v -> {
                                String bkstr = "";
                                if (kdreason.getText() != null) {
                                    bkstr = kdreason.getText().toString();
                                }
                                // Only spaces are stripped before the emptiness check, so an input
                                // of "   " is rejected and the dialog stays open.
                                if (TextUtils.isEmpty(bkstr.replace(" ", ""))) {
                                    ToastUtils.s(v.getContext().getApplicationContext(), "扣分说明不能为空");
                                    return;
                                }

                                // The edited reason is written into the parsed option and shown in
                                // the label. It is then sent to the host with the section,
                                // question and option indexes.
                                questions.get(finalJ).setReason(bkstr);
                                bk2.setText("* " + items.getReason());
                                ((ReUpdateThree) getActivity()).updateDataByFragment(modeNumber, postion, finalJ, bkstr);
                                showd.dismiss();
                            });
                            // Tapping the reason label reopens the dialog. Its window is set to
                            // the display width after show(), when getWindow() is ready for new
                            // attributes.
                            bk2.setOnClickListener(v -> {
                                showd.show();
                                Display display = getActivity().getWindowManager().getDefaultDisplay();
                                WindowManager.LayoutParams params = showd.getWindow().getAttributes();
                                params.width = display.getWidth();
                                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                showd.getWindow().setAttributes(params);
                                showd.getWindow().setBackgroundDrawable(null);
                            });
                            zongkouchu = true;
                        }
                    }

                    // Each row is inserted at index j, so child order matches button ids.
                    rb.addView(bky, j, new MyRadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                int postion = i;
                // Runs when the selection changes after setup. It recolours all rows of the
                // question, then either demands or reuses a reason for a deduction, or reports an
                // empty reason.
                rb.setOnCheckedChangeListener((group, checkedId) -> {
                    //可以吐出弹框
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    View kdview = li.inflate(R.layout.dialog_question_backup, null);
                    EditText kdreason = kdview.findViewById(R.id.d_question_bk_text);
                    View okbtn = kdview.findViewById(R.id.d_question_bk_commit);
                    final AlertDialog positiveDialog = dialog.setView(kdview).create();
                    positiveDialog.setCancelable(false);
                    positiveDialog.setCanceledOnTouchOutside(false);
                    // Score of the newly checked option, parsed the same way as during setup, so
                    // zero or below counts as a deduction.
                    int score = StringUtil.parseInt(contents.getValues().get(checkedId).getValue(), 1);
                    int sigleRadioButonSize = group.getChildCount();

                    // The child at checkedId is the row that holds the checked button, because
                    // rows were inserted at indexes equal to their ids.
                    LinearLayout temp = (LinearLayout) group.getChildAt(checkedId);
                    RadioButton groupCheckRb = temp.findViewById(checkedId);
                    TextView tbk = temp.findViewById(R.id.sing_answer_bk);

                    // Pre-fills the dialog with any reason already stored for this option.
                    kdreason.setText(questions.get(checkedId).getReason());
                    // Confirming stores the trimmed-non-empty reason in the option, shows it under
                    // the row and reports it to the host before closing the dialog.
                    okbtn.setOnClickListener(v -> {
                        String bkstr = "";
                        if (kdreason.getText() != null) {
                            bkstr = kdreason.getText().toString();
                        }
                        if (TextUtils.isEmpty(bkstr.replace(" ", ""))) {
                            ToastUtils.s(v.getContext().getApplicationContext(), "扣分说明不能为空");
                            return;
                        }
                        questions.get(checkedId).setReason(bkstr);
                        tbk.setText("* " + bkstr);
                        ((ReUpdateThree) getActivity()).updateDataByFragment(modeNumber, postion, checkedId, bkstr);
                        positiveDialog.dismiss();

                    });

                    // Only a checked button triggers recolouring. Otherwise only this row's reason
                    // label is hidden.
                    if (groupCheckRb.isChecked()) {
                        boolean errorFlag = false;
                        // Walks every row of the question. The checked deduction row turns red
                        // with a tappable reason label, and every other row gets the normal colour
                        // with its label hidden.
                        for (int m = 0; m < sigleRadioButonSize; m++) {
                            LinearLayout singleRoot = (LinearLayout) group.getChildAt(m);
                            RadioButton rb_bk = group.getChildAt(m).findViewById(m);
                            //如果值有问题，则主动修改radiobutton的颜色为红色，显示补充信息。
                            if (m == checkedId && score <= 0) {
                                rb_bk.setTextColor(getContext().getColor(R.color.red));
                                tbk.setVisibility(View.VISIBLE);
                                tbk.setOnClickListener(v -> {
                                    positiveDialog.show();
                                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                                    WindowManager.LayoutParams params = positiveDialog.getWindow().getAttributes();
                                    params.width = display.getWidth();
                                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    positiveDialog.getWindow().setAttributes(params);
                                    positiveDialog.getWindow().setBackgroundDrawable(null);
                                });
                                errorFlag = true;

                            }
                            else {
                                View complete = singleRoot.findViewById(R.id.sing_answer_bk);
                                rb_bk.setTextColor(getContext().getColor(R.color.nomal));
                                if (complete != null) {
                                    complete.setVisibility(View.GONE);

                                }
                            }
                        }
                        // A deduction always colours the question title red. With no stored reason
                        // the dialog opens at once and must be confirmed; with a stored reason
                        // that reason is reported and shown directly.
                        if (errorFlag) {

                            t.setTextColor(getContext().getColor(R.color.red));
                            if (TextUtils.isEmpty(questions.get(checkedId).getReason())) {
                                positiveDialog.show();
                                Display display = getActivity().getWindowManager().getDefaultDisplay();
                                WindowManager.LayoutParams params = positiveDialog.getWindow().getAttributes();
                                params.width = display.getWidth();
                                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                positiveDialog.getWindow().setAttributes(params);
                                positiveDialog.getWindow().setBackgroundDrawable(null);
                            }
                            else {
                                ((ReUpdateThree) getActivity()).updateDataByFragment(modeNumber, postion, checkedId, questions.get(checkedId).getReason());
                                tbk.setText("* " + questions.get(checkedId).getReason());
                            }
                        }
                        else {
                            // A non-deduction choice clears the red title and reports an empty
                            // reason, so the host can drop any earlier reason for this question.
                            tbk.setVisibility(View.GONE);
                            t.setTextColor(getContext().getColor(R.color.nomal));
                            ((ReUpdateThree) getActivity()).updateDataByFragment(modeNumber, postion, checkedId, "");
                        }

                    }
                    else tbk.setVisibility(View.GONE);
                });

                // Only radio-group entries reach the panel, so other content types leave no gap.
                rootPanel.addView(root);
            }


        }

    }

    /**
     * Rebuilds datas from the comma-joined text in saveImages. For example, "a,b,c" gives three
     * image entries plus an add entry (four items), while six or more paths give only image
     * entries and no add tile.
     */
    public void flushImgShowList() {
        String imglistStr = saveImages.getText().toString();
        // An empty store leaves datas as it is, which keeps the single add entry created in
        // initViews.
        if ("".equals(imglistStr)) {
            return;
        }
        datas.clear();
        String[] imgArray = imglistStr.split(",");
        Log.e("QQQ", "图片缓存:" + imglistStr);
        Log.e("QQQ", "图片数量:" + imgArray.length);
        // A string made only of commas, such as ",", splits into zero elements, so only the add
        // entry is shown.
        if (imgArray.length <= 0) {
            datas.add(new UpImgBean(R.drawable.photo_tj, "", false));
        }
        else if (imgArray.length > 0 && imgArray.length < 6) {
            for (int i = 0; i < imgArray.length; i++) {
                datas.add(new UpImgBean(R.drawable.photo_tj, imgArray[i], true));
            }
            datas.add(new UpImgBean(R.drawable.photo_tj, "", false));
        }
        else {
            for (int i = 0; i < imgArray.length; i++) {
                datas.add(new UpImgBean(R.drawable.photo_tj, imgArray[i], true));
            }
        }

        imgAdapter.notifyDataSetChanged();
    }


    /**
     * Looks up views, wires the camera and gallery buttons, and attaches the three-column photo
     * adapter. It then restores images from the imgStr argument, and it must run before
     * addViewByDatas and onResume.
     */
    private void initViews(View v) {


        datas = new ArrayList<>();

        // Starts with one add entry so an empty grid still offers the add tile.
        datas.add(new UpImgBean(R.drawable.photo_tj, "", false));
        rootPanel = v.findViewById(R.id.root_queslist);
        upImgList = v.findViewById(R.id.up_img);
        beizuEdt = v.findViewById(R.id.bz_text);
        clickPanel = v.findViewById(R.id.panel_btns);
        buttons01 = v.findViewById(R.id.btn01);
        buttons02 = v.findViewById(R.id.btn02);
        saveImages = v.findViewById(R.id.save_images);
        beizuEdt.setOnTouchListener(new SolveEditTextScrollClash(beizuEdt));
        if (!("".equals(bzStr))) {
            beizuEdt.setText(bzStr);
        }
        // Opens the camera with cropping and compression, and uploads the first returned file. The
        // button panel is hidden as soon as the picker starts, not when it returns.
        buttons01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 拍照
                PictureSelector.create(getActivity())
                        .openCamera(PictureMimeType.ofImage())
                        .showCropGrid(true)
                        .showCropFrame(true)
                        .isCompress(true)
                        .enableCrop(true)
                        .compress(true)
                        .rotateEnabled(true)
                        .scaleEnabled(true)
                        .freeStyleCropEnabled(true)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                // 结果回调
                                String realFilePath = result.get(0).getPath();
                                takeSuccessNew(realFilePath);
                            }

                            @Override
                            public void onCancel() {
                                // 取消
                            }
                        });
                clickPanel.setVisibility(View.GONE);
            }
        });
        buttons02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //剩余可选图片数量
                int num = 7 - datas.size();
                PictureSelector.create(getActivity())
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .maxSelectNum(1)
                        .showCropGrid(true)
                        .showCropFrame(true)
                        .isCompress(true)
                        .maxSelectNum(num)
                        .enableCrop(true)
                        .compress(true)
                        .rotateEnabled(true)
                        .scaleEnabled(true)
                        .freeStyleCropEnabled(true)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                // Each picked file starts its own upload. Every success fills
                                // whatever entry is last at that moment and appends a new add
                                // entry.
                                int len = result.size();
                                // 结果回调
                                for (int i = 0; i < len; i++) {
                                    String realFilePath = result.get(i).getPath();
                                    takeSuccessNew(realFilePath);
                                }
                            }

                            @Override
                            public void onCancel() {
                                // 取消
                            }
                        });
                clickPanel.setVisibility(View.GONE);
            }
        });
        // Renders each entry as a card. Image entries show their picture and a delete button, and
        // the add entry shows the placeholder drawable.
        imgAdapter = new CommonAdapter<UpImgBean>(getActivity(), R.layout.item_imgcard, datas) {
            @Override
            protected void convert(ViewHolder holder, UpImgBean upImgBean, int position) {

                ImageView imgclear = holder.getView(R.id.img_clear);
                holder.setOnClickListener(R.id.img_clear, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After removal, an add entry is appended if the new last item holds an
                        // image. For example, removing one of six images leaves five plus an add
                        // tile.
                        datas.remove(position);
                        if (datas.get(datas.size() - 1).isHadImg()) {
                            datas.add(new UpImgBean(R.drawable.photo_tj, "", false));
                        }
                        // The stored path list is rebuilt from the remaining entries through
                        // UpImgBean.joinShown, so saveImages stays in step with the grid.
                        filePath = UpImgBean.joinShown(datas);
                        saveImages.setText(filePath);
                        imgAdapter.notifyDataSetChanged();
                    }
                });
                holder.setOnClickListener(R.id.root_img, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a tap on the trailing add entry opens the camera and gallery panel;
                        // taps on image cards do nothing.
                        int lastIndex = datas.size() - 1;
                        if (position == lastIndex && !(datas.get(position).isHadImg())) {
                            clickPanel.setVisibility(View.VISIBLE);
                        }
                    }
                });

                ImageView imageView = holder.getView(R.id.item_mg);
                if (upImgBean.isHadImg()) {
                    imgclear.setVisibility(View.VISIBLE);
                    Glide.with(getActivity()).load(upImgBean.getCheckedImg()).into(imageView);

                }
                else {
                    imgclear.setVisibility(View.GONE);
                    Glide.with(getActivity()).load(R.drawable.photo_tj).into(imageView);
                }

            }
        };
        upImgList.setAdapter(imgAdapter);
        // Three columns, so six images fill two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        upImgList.setLayoutManager(layoutManager);

        // Restores images saved earlier. filePath is seeded too, so new uploads are appended after
        // the restored paths.
        if (!("".equals(imgStr))) {
            saveImages.setText(imgStr);
            filePath = imgStr;
            flushImgShowList();
        }

    }


    private void takeSuccessNew(String realFilePath) {
        Toast.makeText(getActivity(), "正在上传，请稍后...", Toast.LENGTH_LONG).show();
        if (realFilePath.contains("content://")) {
            String realFilePath2 = FileUtils.getFilePathByUri_BELOWAPI11(Uri.parse(realFilePath), getActivity());
            upLoadFile("https://upload.example/?id=520&cmd=fileUpload", realFilePath2);
        }
        else {
            upLoadFile("https://upload.example/?id=520&cmd=fileUpload", realFilePath);
        }
    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that built the
     * fragment. This lets the upload thread hand results back to the UI.
     */
    private Handler postImgHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message from upLoadFile uses what 888. The null check drops results that
            // arrive after the fragment has left its activity.
            if (msg.what == 888 && getActivity() != null) {
                // arg1 carries the server's "code", and only 1 counts as success. Empty messages
                // from error paths have arg1 0 and show the failure toast.
                if (msg.arg1 == 1) {
                    Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_SHORT).show();
                    String imgPath = (String) msg.obj;
                    // The uploaded path fills the last entry, which is expected to be the add tile
                    // the user tapped.
                    datas.get(datas.size() - 1).setCheckedImg(imgPath);
                    datas.get(datas.size() - 1).setHadImg(true);
                    // A new trailing add entry is appended only while the list is below six items.
                    // For example, with four images plus the add entry (size 5), filling gives
                    // five images and a new add entry; with five images plus the add entry,
                    // filling gives six images and no add tile.
                    if (datas.size() < 6) {
                        datas.add(new UpImgBean(R.drawable.photo_tj, imgPath, false));
                    }
                    imgAdapter.notifyDataSetChanged();
                    // Appends the new path to the comma-joined list, with no leading comma for the
                    // first image.
                    if ("".equals(filePath)) {
                        filePath = imgPath;
                    }
                    else {
                        filePath = filePath + "," + imgPath;
                    }
                    saveImages.setText(filePath);
                }
                else Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();


            }
            return false;
        }
    });

    /**
     * Sends one file as a multipart/form-data POST on a new thread, with the stored token as a
     * header. The JSON reply's "code" and "file" are passed to postImgHander.
     */
    private void upLoadFile(final String uploadURL, final String uploadFilePath) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The same boundary string opens each part, and the same string followed by "--"
                // closes the body.
                String boundary = "android";
                String twoHyphens = "--";
                String end = "\r\n";
                File file = new File(uploadFilePath);

                try {
                    URL url = new URL(uploadURL);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);


                    // Reads the login token from the "saveData" preferences. getActivity() is
                    // called on the worker thread, so the fragment must still be attached at this
                    // point.
                    SharedPreferences sharedPreferencesUsers1 = getActivity().getSharedPreferences("saveData", Context.MODE_PRIVATE);
                    String token = sharedPreferencesUsers1.getString("token", "");

                    connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
                    connection.setRequestProperty("token", token);
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    OutputStream os = new DataOutputStream(connection.getOutputStream());


                    // Body layout: the boundary line, a part header naming the field "file" with
                    // the original file name, a blank line, the raw file bytes, CRLF, then the
                    // closing boundary.
                    os.write((twoHyphens + boundary + end).getBytes());
                    os.write(("Content-Disposition: form-data;" + "name=\"file\";filename=\"" + file.getName() + "\"" + end + end).getBytes());
                    FileInputStream fis = new FileInputStream(file);
                    // Copies the file in 1 KB chunks. read returns -1 at end of file, which ends
                    // the loop.
                    byte[] buffer = new byte[1024];
                    int length = -1;
                    while ((length = fis.read(buffer)) != -1) {
                        os.write(buffer, 0, length);
                    }
                    os.write(end.getBytes());
                    os.write((twoHyphens + boundary + twoHyphens + end).getBytes());


                    os.flush();

                    try {
                        // A status other than 200 is sent as an empty message, which the handler
                        // treats as a failure.
                        if (connection.getResponseCode() == 200) {
                            // 获得服务器响应的数据
                            InputStream filecallback = connection.getInputStream();
                            InputStreamReader inputStreamReader = new InputStreamReader(filecallback, "UTF-8");

                            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                            String retData = null;
                            StringBuilder jsonstr = new StringBuilder();
                            while ((retData = bufferedReader.readLine()) != null) {
                                jsonstr.append(retData);
                            }

                            bufferedReader.close();
                            inputStreamReader.close();
                            fis.close();
                            connection.disconnect();

                            Log.e("===", jsonstr.toString());
                            String backstr = jsonstr.toString();
                            JSONObject jo = new JSONObject(backstr);
                            // optInt yields 0 when "code" is missing, so a reply without it is
                            // reported as a failure.
                            int code = jo.optInt("code");
                            String imgpath = jo.optString("file");
                            Message msg1 = new Message();
                            msg1.what = 888;
                            msg1.arg1 = code;
                            msg1.obj = imgpath;
                            postImgHander.sendMessage(msg1);
                        } else {
                            postImgHander.sendEmptyMessage(888);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse or read errors after the request still send a message, so the user
                        // sees the failure toast.
                        postImgHander.sendEmptyMessage(888);
                    }

                } catch (MalformedURLException e) {
                    // This branch sends no message, so the user gets no failure toast.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // I/O errors while sending the request are reported to the handler as
                    // failures.
                    postImgHander.sendEmptyMessage(888);
                }
            }
        }.start();
    }

    /**
     * Returns the remark text, or an empty string when called before onCreateView has created the
     * field.
     */
    public String getBeiZhuTextStr() {
        if (beizuEdt != null) {
            return beizuEdt.getText().toString();
        }
        return "";
    }


    /**
     * Returns the comma-joined uploaded image paths from the hidden field, or an empty string
     * before the views exist.
     */
    public String getCacheImagArrays() {
        if (saveImages != null) {
            Log.e("=========","图片缓存88: "+saveImages.getText().toString());
            return saveImages.getText().toString();
        }
        return "";
    }
}
