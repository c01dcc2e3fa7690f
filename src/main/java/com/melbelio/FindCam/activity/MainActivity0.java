/*
 * Home screen with two entries that open other screens, a back arrow that closes it, and backup
 * and import of the app's database. Backup copies the database file named by UfcApp.dbName to
 * app.bin under UfcApp.rootDir. Import checks that this file exists, asks for confirmation, then
 * puts it in place of the database and ends the process. Both paths use copyFile, which reports 0
 * or -1. Storage permission is requested when the screen is created, and leaving takes two back
 * presses within two seconds.
 */
package com.melbelio.FindCam.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.view.TintStateImage;
import com.melbelio.qiaozhi2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity0 extends BaseActivity implements View.OnClickListener{

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main0;
    }

    /**
     * Time in ms of the last back press that showed the exit hint. It starts at 0, so the first
     * press always shows the hint.
     */
    private long lastBackPressTime;
    private TintStateImage backButton = null;
    private Button backupButton = null;
    private Button importButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backButton =(TintStateImage) findViewById(R.id.btn_left);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity0.this.finish();
            }
        });
        backupButton = (Button)findViewById(R.id.btn_bak);
        importButton = (Button)findViewById(R.id.btn_import);

        backupButton.setOnClickListener(this);
        importButton.setOnClickListener(this);

        // Only the left button of the shared title bar is used on this screen, so the right one is
        // hidden.
        View rightButton = findViewById(R.id.btn_right);
        rightButton.setVisibility(View.GONE);


        findViewById(R.id.item_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity0.this,UserListActivity0.class);
                MainActivity0.this.startActivity(intent);
            }
        });

        findViewById(R.id.item_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity0.this,UfcActivity0.class);
                MainActivity0.this.startActivity(intent);
            }
        });

        // Asked on every creation; requestStoragePermission does nothing when write access is
        // already granted.
        requestStoragePermission(this);
    }

    private static String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Static and takes any Activity, so it does not depend on this screen's state. Only
     * WRITE_EXTERNAL_STORAGE decides whether to ask. When it is missing, both entries of
     * REQUIRED_PERMISSIONS are requested under request code 1, and the result goes to that
     * activity's onRequestPermissionsResult. Any exception is printed and swallowed.
     */
    public static void requestStoragePermission(Activity activity){
        try {
            int writePermission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(activity, REQUIRED_PERMISSIONS,1);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        long t = System.currentTimeMillis();
        // A press more than 2000 ms after the last hinted one shows the hint and restarts the
        // window, while a press inside the window reaches super.onBackPressed. Example: presses at
        // 10000 and 11500 ms close the screen, but presses at 10000 and 12500 ms only show the
        // hint again.
        if (t - lastBackPressTime > 2000) {
            Toast.makeText(this, "退出请再次点击", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true only when File.exists finds the path. Any exception, such as a null path making
     * the File constructor throw, counts as absent.
     */
    private boolean fileExists(String path){

        try {
            File file = new File(path);
            if(!file.exists())
                return false;
        }
        catch (Exception e){
            return false;
        }
        return true;
    }
    /**
     * Copies src to dst in 1024-byte chunks and returns 0 on success, or -1 after printing any
     * exception. The input opens first, so a missing source never creates or truncates dst, while
     * an existing dst is overwritten. Try-with-resources closes both streams however the copy
     * ends.
     */
    private int copyFile(String src,String dst){

        try (InputStream is = new FileInputStream(src);
             OutputStream os = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int count = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((count = is.read(buf)) > 0) {
                os.write(buf, 0, count);
            }
            return 0;
        }
        catch (Exception e){
            System.out.println(e.toString());
            return -1;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bak:
            {
                // The braces around this case keep its locals out of the switch scope, where the
                // import case declares dbName again.
                String dbName = UfcApp.dbName;
                String srcDb = getApplicationContext().getDatabasePath(dbName).getAbsolutePath();
                System.out.println("DB,src="+srcDb);
                // Backup and import share this one fixed file, so each backup replaces the
                // previous one.
                String dstFile = UfcApp.rootDir + "app.bin";
                System.out.println("DB,dst="+dstFile);
                int err = copyFile(srcDb,dstFile);
                System.out.println("btn_bak, copyFile="+err);
                if(err == 0) {
                    Toast.makeText(this, "成功备份资料.",Toast.LENGTH_LONG).show();
                }
                else{
                    String msg = "备份资料失败.(err=" + err+")";
                    Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.btn_import:
                String dbName = UfcApp.dbName;
                String dstDb = getApplicationContext().getDatabasePath(dbName).getAbsolutePath();
                System.out.println("DB,dst="+dstDb);
                String srcFile = UfcApp.rootDir + "app.bin";
                // Checked before the dialog, so a missing backup is reported without asking
                // anything.
                final boolean bExistSrc = fileExists(srcFile);
                System.out.println("DB,src="+srcFile+", bExistSrc="+bExistSrc);
                if(!bExistSrc){
                    Toast.makeText(this,"没找到备份的资料.",Toast.LENGTH_LONG).show();
                    return;
                }

                // Nothing changes until the positive button is pressed; the negative button only
                // dismisses the dialog.
                String tipText = getResources().getString(R.string.tip_before_import);

                new AlertDialog.Builder(this)
                        .setMessage(tipText)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The backup is copied beside the current database first, and only
                                // then is the database deleted and the copy put in its place, so a
                                // failed copy leaves the database as it was. If the delete fails,
                                // nothing is replaced and no toast is shown.
                                File tmp = new File(dstDb + ".tmp");
                                int err = copyFile(srcFile,tmp.getPath());
                                if(err == 0) {
                                    // deleteDatabase removes the database file together with its
                                    // journal files of the same name, so the renamed copy is the
                                    // only file left under that name.
                                    boolean bDel = getApplicationContext().deleteDatabase(dbName);
                                    System.out.println("DB,bDel="+bDel);
                                    if(bDel == false)
                                        return;
                                    // A false result from renameTo maps to the same -1 code that
                                    // copyFile uses.
                                    err = tmp.renameTo(new File(dstDb)) ? 0 : -1;
                                }
                                System.out.println("btn_import="+err);
                                if(err == 0){
                                    Toast.makeText(MainActivity0.this,
                                            "成功导入资料.",
                                            Toast.LENGTH_LONG).show();
                                    try {
                                        // After success, the UI thread pauses for one second and
                                        // then System.exit ends the whole process, so the next
                                        // launch opens the database file now in place.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    System.exit(0);
                                }
                                else{
                                    String msg = "导入资料失败.(err=" + err+")";
                                    Toast.makeText(MainActivity0.this,msg,Toast.LENGTH_LONG).show();
                                }


                            }
                        })
                        .setNegativeButton("取消",null)
                        .show();
                break;
        }
    }
}
