/*
 * Runs an action only once storage permissions are in place. Set nowUseing, then call
 * checkPermissions. Below API 23, or when every permission in reqPermission is held, it runs
 * nowUseing.doThings() at once. Otherwise it asks for the permissions, either directly or through
 * a dialog. onRequestPermissionsResult runs the action only when no result is a denial.
 */
package com.calrevex.checkfood.basepac;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

//基础 授权 Activity
public class BasePermissionActivity extends FragmentActivity {

    /**
     * Must be set through setNowUseing before checkPermissions runs or a result arrives, since
     * both paths call doThings() on it with no null check.
     */
    protected UseingInter nowUseing; //需要 操作方法

    /**
     * Both the check and the request read this array, so a subclass that reassigns it changes what
     * is asked for.
     */
    protected String[] reqPermission = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean allGranted = true; //所有权限都已经授权
            // Stops at the first permission not granted. With an empty array the loop never runs,
            // allGranted stays true and the action runs.
            for (String allPerm : reqPermission) {
                int permInt = ContextCompat.checkSelfPermission(this, allPerm);
                if (permInt != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                } else {
                    allGranted = true;
                }
            }

            if (allGranted) {
                nowUseing.doThings();
            } else {
                //弹窗提醒
                boolean shouldShowRequestPermissionRationale = false;
                // One permission that needs a rationale is enough to show the dialog before all of
                // them are requested.
                for (String permItem : reqPermission) {
                    boolean permBool = shouldShowRequestPermissionRationale(permItem);
                    if (permBool) {
                        shouldShowRequestPermissionRationale = true;
                        break;
                    }
                }
                if (shouldShowRequestPermissionRationale) {
                    showDialogToRequest("授权申请", "为了App的正常运行，需要您的授权", Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    requestAllPermission();
                }
            }
        } else {
            nowUseing.doThings();
        }
    }

    //申请全部权限
    protected void requestAllPermission() {
        // Request code 0 is the value onRequestPermissionsResult checks, so the two must change
        // together or the action never runs after a grant.
        ActivityCompat.requestPermissions(this, reqPermission, 0);
    }

    private void showDialogToRequest(String title, String msg, String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Declining only closes the dialog: nothing is requested, and the action does not run
        // until checkPermissions is called again.
        builder.setNegativeButton("不", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInf, int i) {
                dialogInf.dismiss();
            }
        }).setPositiveButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInf, int i) {
                requestAllPermission();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            int len = grantResults.length;
            // An empty result array still runs the action, just as an array whose entries are all
            // granted does.
            if (len <= 0) {
                nowUseing.doThings();
            } else {
                for (int i = 0; i < len; i++) {
                    // For example, results {granted, denied}: index 1 shows the toast and returns
                    // before doThings().
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "未授权", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                nowUseing.doThings();
            }
        }
    }

    public interface UseingInter {
        void doThings();
    }

    public UseingInter getNowUseing() {
        return nowUseing;
    }

    public void setNowUseing(UseingInter nowUseing) {
        this.nowUseing = nowUseing;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
