/*
 * Login screen that lets the user pick one of two products, checks location services and the
 * device connection, then opens the matching main screen. onCreate wires the buttons and pairs the
 * two product checkboxes so that checking one unchecks the other. On Android 6.0 and later it also
 * requests fine location. It shows a privacy dialog until the user accepts it once. Acceptance is
 * stored as the int "first" in the "private" shared preferences, and cancelling the dialog ends
 * the process. Login writes the chosen device type and the user name and password into static
 * UfcApp fields that MainActivity reads later.
 */
package com.melbelio.FindCam.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.qiaozhi2.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class LoginActivity extends BaseActivity implements View.OnClickListener  {
    private static String defaultUser = "admin";
    private static String defaultPassword = "123456";
    private EditText userEdit = null ;
    private EditText passwordEdit = null ;
    private CheckBox prod1Check = null ;
    private CheckBox prod2Check = null;

    private AlertDialog dialog = null;
    private SharedPreferences prefs = null;
    private static String prefsName = "private";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        passwordEdit = (EditText) this.findViewById(R.id.edtPasswd);

        this.prod1Check = (CheckBox)this.findViewById(R.id.chkProd1);
        this.prod1Check.setOnClickListener(this);
        // Product 1 starts checked, so pressing login without touching the boxes takes the prod1
        // route.
        this.prod1Check.setChecked(true);
        this.prod2Check = (CheckBox)this.findViewById(R.id.chkProd2);
        this.prod2Check.setOnClickListener(this);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            // 登陆
            @Override
            public void onClick(View v) {
                UfcApp.curUserName = "";
                UfcApp.curUserPwd = "123456";

                // Parsing falls back to 6.0 when RELEASE is empty or is not a plain number. For
                // example, "7.1.1" makes parseDouble throw and so counts as 6.0, while "5.1"
                // parses to 5.1 and skips the location check.
                double OSVersion = 6.0;
                String osVer = Build.VERSION.RELEASE;
                if ( !osVer.isEmpty() ) {
                    try {
                        OSVersion = Double.parseDouble(osVer);
                    } catch ( Exception e) {
                        OSVersion = 6.0;
                    }
                }
                // Either location provider must be on before either product can proceed; otherwise
                // the click ends with a toast.
                if ( OSVersion >= 6.0) {
                    if (!isLocationEnabled(LoginActivity.this)) {
                        showToast("该APP需要获取专用设备的热点，打开手机的定位才能获取。");
                        return;
                    }
                }

                if (prod1Check.isChecked()) {
                    UfcApp.devTypeDefault = UfcApp.devType30W;
                    Intent i = new Intent(LoginActivity.this, MainActivity0.class);
                    startActivity(i);
                } else if (prod2Check.isChecked()) {
                    int devType = -1;
                    // Reads the device type from the Wi-Fi link at most twice and stops at the
                    // first non-negative result. A negative value after both tries is treated as
                    // no device connected.
                    for (int i=0; i<2; i++) {
                        devType = UfcApp.instance.getDevTypeFromWifi();
                        if (devType < 0) {
                            continue;
                        } else {
                            break;
                        }
                    }

                    if (devType<0) {
                        showToast("请先连接设备。");
                        return;
                    } else if (devType != UfcApp.devType800W) {
                        showToast("设备已经连接，但发现连接的设备不是所选类型。");
                        return;
                    } else {
                        UfcApp.devTypeDefault = UfcApp.devType800W;
                        Intent i = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(i);
                    }
                 } else {
                    // Reached when both boxes are unchecked, which onClick allows because
                    // unchecking a box never re-checks the other.
                    showToast("请选择一个产品。");
                }
            }
        });


        findViewById(R.id.btnServiceProtocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyDialog();
            }
        });


        // Same version parse as the login click. On 6.0 and later, the location permission request
        // is made every time this screen is created.
        double OSVersion = 6.0;
        String osVer = Build.VERSION.RELEASE;
        if ( !osVer.isEmpty() ) {
            try {
                OSVersion = Double.parseDouble(osVer);
            } catch ( Exception e) {
                OSVersion = 6.0;
            }
        }
        if ( OSVersion >= 6.0) {
            checkLocationPermission();
        }

        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        // A missing key reads as 0, so the dialog appears on first run and on every start until OK
        // stores 1.
        if (prefs.getInt("first",0) == 0) {
            showPrivacyDialog();
        }
    }

    public String getPrivacyPolicy() {
        InputStream is = getResources().openRawResource(R.raw.yszc);
        return readStream(is);
    }

    /**
     * Reads the whole stream as UTF-8, line by line, and ends every line with "\n". The result is
     * empty for an empty stream. An IOException stops reading and returns whatever was gathered so
     * far.
     */
    public static String readStream(InputStream is) {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader br = new BufferedReader(isr);
        StringBuffer sb = new StringBuffer("");
        String line = "";
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Marks two blue, clickable ranges in the policy text. Characters 94 to 99 open
     * PrivateActivity with type 1, and characters 101 to 106 open it with type 2, since each end
     * index is exclusive. The text must hold at least 107 characters, or setSpan throws.
     */
    private SpannableString buildPrivacySpan() {
        String text = getPrivacyPolicy();

        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new ClickableSpan() {// 设置点击事件

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this,PrivateActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
            }
        },94,100, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 字符起始位置

        spanText.setSpan(new ForegroundColorSpan(Color.BLUE),94,100,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanText.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this,PrivateActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
            }
        },101,107,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanText.setSpan(new ForegroundColorSpan(Color.BLUE),101,107,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanText;
}

    protected void showPrivacyDialog(){
        View v = LayoutInflater.from(this).inflate(R.layout.activity_private_dlg,null);
        //两个控件
        ((TextView)v.findViewById(R.id.tv_title)).setText("晨光服务协议和隐私政策");
        TextView contentTv = (TextView) v.findViewById(R.id.tv_content);
        //为文本设置点击事件
        contentTv.setText(buildPrivacySpan());
        //使超链接可以进行点击
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        Button btnOK = (Button) v.findViewById(R.id.btn_ok);
        Button btnCancle = (Button) v.findViewById(R.id.btn_cancle);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ok");
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("first",1);
                // commit writes synchronously, so the flag is stored before the dialog closes and
                // the next onCreate sees it.
                e.commit();
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("cancel");
                // Declining ends the process, so the app cannot be used without accepting.
                System.exit(0);
            }
        });
        // The dialog is built and shown in one step. It is then sized to a fixed 800 by 1200
        // pixels and made non-cancelable by Back or an outside touch, so only OK or Cancel close
        // it.
        dialog = new AlertDialog.Builder(this)
                .setView(v)
                .show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        params.width = 800;
        params.height = 1200;
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setAttributes(params);
        //窗体设置属性，需要用上面的params更新下属性
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//把原先的默认背景去掉

    }

    private void checkLocationPermission() {
        // The permission request is still made when location services are off; the toast only
        // warns.
        if ( !isLocationEnabled(this) ) {
            showToast("该APP需要获取专用设备的热点，打开手机的定位才能获取。");
        }
        requestLocationPermission();
    }

    private void requestLocationPermission() {
        // Request code 99 identifies this request in any permission result callback.
        ActivityCompat.requestPermissions(LoginActivity.this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                99);
    }

    /**
     * True when either the GPS or the network provider is enabled.
     */
    protected boolean isLocationEnabled(Context context){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetWorkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGPSProvider || isNetWorkProvider;
    }

    private long lastBackPressTime;
    @Override
    public void onBackPressed() {
        // A first press, or one more than 2000 ms after the last, only shows a toast and records
        // the time. A second press within 2000 ms goes to the default Back handling.
        if(System.currentTimeMillis() - lastBackPressTime > 2000){
            Toast.makeText(this, "退出请再次点击", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }


    @Override
    public void onClick(View v) {
        // The other box is unchecked only when the clicked one became checked. Unchecking a box
        // leaves both unchecked.
        switch (v.getId()) {
            case R.id.chkProd1:
                if ( prod1Check.isChecked()) {
                    prod2Check.setChecked(false);
                }
                break;
            case R.id.chkProd2:
                if ( prod2Check.isChecked()) {
                    prod1Check.setChecked(false);
                }
                break;
            default:
                break;
        }
    }
}
