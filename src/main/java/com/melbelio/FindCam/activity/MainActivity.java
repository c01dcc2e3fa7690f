/*
 * Main menu for the devType800W product. It requests storage and location permissions, shows the
 * app version and a password hint built from UfcApp's current user, and opens the user list,
 * video, browse and case database screens from four items. It drives the TcpClient singleton
 * through this screen's lifecycle: init in onCreate, listening only between onStart and onStop,
 * and close in onDestroy. A remote delete key opens the picture browser. Two buttons back up the
 * app database to app.bin under UfcApp.rootDir and restore it from there; a successful restore
 * ends the process.
 */
package com.melbelio.FindCam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melbelio.FindCam.stream.TcpClient;
import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.view.TintStateImage;
import com.melbelio.qiaozhi2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, KeyEventListener {
    private Button btnBak = null;
    private Button btnImport = null;
    private TintStateImage btnLeft = null;
    private TcpClient manager = null;
    /**
     * Static, so once any MainActivity has started the flag stays true for the rest of the
     * process, beyond this instance.
     */
    private static boolean appStarted = false;
    private TextView tipVer, tipBindPwd;

    
    
    /**
     * Package-visible so other activities can tell whether this menu has started in the current
     * process.
     */
    static boolean isAppStarted() {
        return appStarted;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestStartupPermissions(this);

        // Both title-bar buttons are hidden first. The left one is then found again, given this
        // class as its click handler and shown.
        findViewById(R.id.btn_left).setVisibility(View.GONE);
        findViewById(R.id.btn_right).setVisibility(View.GONE);

        tipBindPwd = findViewById(R.id.tip_bind_pwd);
        tipVer = findViewById(R.id.tip_ver);
        tipVer.setText("V" + getVersionName(this));

        btnLeft = findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        btnLeft.setVisibility(View.VISIBLE);

        btnBak = findViewById(R.id.btn_bak);
        btnImport = findViewById(R.id.btn_import);
        btnBak.setOnClickListener(this);
        btnImport.setOnClickListener(this);

        // An empty password selects the default-password hint text. Both formats receive
        // curUserName as their only argument.
        if ( UfcApp.curUserPwd.isEmpty() ) {
            String tip_pwd = String.format(getResources().getString(R.string.tip_pwd_default), UfcApp.curUserName);
            tipBindPwd.setText(tip_pwd);
        } else {
            String tip_pwd = String.format(getResources().getString(R.string.tip_pwd), UfcApp.curUserName);
            tipBindPwd.setText(tip_pwd);
        }

        findViewById(R.id.item_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, UserListActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.item_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MainActivity.this, "视频加载中......", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(MainActivity.this, UfcActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.item_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, BrowseActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.item_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, CaseDBActivity.class);
                startActivity(i);
            }
        });

        manager = TcpClient.getInstance();
        manager.init();

        System.out.println("key, mainActivity onCreate");
    }


    @Override
    protected void onStart() {
        super.onStart();
        if ( !appStarted) {
            appStarted = true;
        }

        System.out.println("key, mainActivity onStart");

        // Added in onStart and removed in onStop, so onKeyEvent receives keys only while this
        // screen is visible.
        manager.addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        manager.removeListener(this);
        System.out.println("key, mainActivity onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ( manager != null ) {
            manager.close();
        }
        System.out.println("key, mainActivity onDestroy");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * 获取版本名
     */
    public static String getVersionName(Context ctx) {
        // Returns an empty string when the package cannot be found.
        String verName = "";
        try {
            verName = ctx.getApplicationContext().getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verName;
    }


    private static String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    private static String[] locationPermissions = {
    		"android.permission.ACCESS_FINE_LOCATION"
    };

    /**
     * Builds one request holding only the groups not yet granted. It adds both storage permissions
     * when WRITE_EXTERNAL_STORAGE is missing, and fine location when that is missing. Nothing is
     * requested when both are granted, and request code 1 tags the result.
     */
    public static void requestStartupPermissions(Activity activity) {
        // request permissions, all in one request: a second one while the first is pending is ignored
        List<String> wanted = new ArrayList<String>();
        if ( android.support.v4.app.ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            wanted.addAll(Arrays.asList(storagePermissions));
        }
        if ( android.support.v4.app.ActivityCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION")
                != PackageManager.PERMISSION_GRANTED) {
            wanted.addAll(Arrays.asList(locationPermissions));
        }
        if ( !wanted.isEmpty() ) {
            android.support.v4.app.ActivityCompat.requestPermissions(activity, wanted.toArray(new String[0]), 1);
        }
    }


    private long lastBackPressTime;

    @Override
    public void onBackPressed() {
        // Same two-press exit as the login screen: a press more than 2000 ms after the last only
        // shows a toast and records the time.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, "退出请再次点击", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bak:
                String dbNameOri = UfcApp.dbName;
                // Backup copies the file from the app's database directory to app.bin under
                // UfcApp.rootDir, replacing any earlier backup. The 0 or -1 from copyFile chooses
                // the toast and appears in the failure text.
                String fileSrc = getApplicationContext().getDatabasePath(dbNameOri).getAbsolutePath();
                System.out.println("DB,src="+fileSrc);
                String fileDst = UfcApp.rootDir+"app.bin";//exteral storage
                System.out.println("DB,dst="+fileDst);
                int err = copyFile(fileSrc, fileDst);
                System.out.println("btn_bak, copyFile="+err);
                if (err == 0) {
                    String msg = "成功备份资料.";
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                } else {
                    String msg = "备份资料失败."+"(err="+err+")";
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_import:
                String dbName = UfcApp.dbName;
                String dst = getApplicationContext().getDatabasePath(dbName).getAbsolutePath();
                System.out.println("DB,dst="+dst);

                String src = UfcApp.rootDir+"app.bin";//exteral storage
                // Import stops with a toast when no app.bin exists, before any confirmation is
                // asked.
                boolean bExistSrc = fileExists(src);
                System.out.println("DB,src="+src+", bExistSrc="+bExistSrc);

                if (!bExistSrc) {
                    String msg = "没找到备份的资料.";
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    return;
                }

                String tip_before_import = getResources().getString(R.string.tip_before_import);
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(tip_before_import)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 点击“确认”后的操作
                                // The backup is copied beside the database first, so a failed copy
                                // leaves the database as it was.
                                File tmp = new File(dst + ".tmp");
                                int err = copyFile(src, tmp.getPath());
                                if (err == 0) {
                                    // The old database is removed only after the copy succeeded.
                                    // If deleteDatabase returns false, the click ends with no
                                    // toast and the .tmp copy stays beside the database.
                                    boolean bDel = getApplicationContext().deleteDatabase(dbName);
                                    System.out.println("DB,bDel="+bDel);
                                    if ( !bDel ) {
                                        return;
                                    }
                                    // The rename result becomes the same 0 or -1 code as copyFile,
                                    // so a failed rename shows the failure toast.
                                    err = tmp.renameTo(new File(dst)) ? 0 : -1;
                                }
                                System.out.println("btn_import="+err);
                                if (err == 0) {
                                    String msg = "成功导入资料.";
                                    Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();

                                    // delay
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // System.exit ends the whole process, not just this activity,
                                    // once the import has succeeded.
                                    System.exit(0);
                                } else {
                                    // Both a failed copy and a failed rename arrive here with err
                                    // -1.
                                    String msg = "导入资料失败."+"(err="+err+")";
                                    Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.btn_left:
                // The left button only finishes this screen; onDestroy then closes the TcpClient.
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Returns f.exists(), and also returns false when any exception is thrown.
     */
    private boolean fileExists( String file ) {
        boolean exist = false;
        try{
            File f = new File(file);
            exist = f.exists();//返回false没有此文件，true有次文件。
        }
        catch(Exception e){
            return false;
        }
        if (!exist) {
            return false;
        }
        return true;
    }

    /**
     * Copies in 1024-byte chunks and returns 0 on success, or -1 on any exception after printing
     * it. try-with-resources closes both streams, and dst is created or truncated. For example, a
     * 2500-byte file is written as 1024, 1024 and 452 bytes.
     */
    private int copyFile(String src, String dst) {//from src to dst
        try (InputStream is = new FileInputStream(src);
             OutputStream os = new FileOutputStream(dst)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            return -1;
        }
        return 0;
    }

    @Override
    public void onKeyEvent(Object sender, int key, int event) {
        // Only KEY_DELETE is handled. sender and event are ignored, so any event for that key
        // opens BrowseActivity with Mode set to "Picture".
        if ( key == TcpClient.KEY_DELETE ) {
            Intent i = new Intent(MainActivity.this, BrowseActivity.class);
            i.putExtra("Mode", "Picture");
            startActivity(i);
        }
    }
}
