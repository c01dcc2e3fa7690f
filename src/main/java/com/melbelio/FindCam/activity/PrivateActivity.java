/*
 * Shows either the user service agreement or the privacy policy as text, chosen by the intent's
 * integer "type" extra, and closes when OK is tapped. onCreate reads the type and sets a matching
 * title, then loadContent opens the matching raw resource and readStream turns it into a string
 * for the detail view.
 */
package com.melbelio.FindCam.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melbelio.qiaozhi2.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class PrivateActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitle = null;
    private TextView detailView = null;
    private Button okButton = null;
    /**
     * 1 selects the service agreement, 2 the privacy policy; a missing extra gives 0.
     */
    private int type = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_private;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_title);
        detailView = (TextView) findViewById(R.id.tv_detail);
        type = getIntent().getIntExtra("type", 0);
        // Any type other than 1 or 2 keeps the title from the layout.
        if (type == 1) {
            mTitle.setText("晨曦APP用户服务协议");
        } else if (type == 2) {
            mTitle.setText("隐私政策");
        }
        detailView.setText(loadContent());
    }

    /**
     * Every type other than 1, including the default 0, loads the privacy policy text.
     */
    public String loadContent() {
        InputStream is = null;
        if (type == 1) {
            is = getResources().openRawResource(R.raw.user_service);
        } else {
            is = getResources().openRawResource(R.raw.yszc_detail);
        }
        return PrivateActivity.readStream(is);
    }

    /***
     * <p>
     * 读取文件流
     * </p>
     */
    public static String readStream(InputStream is) {

        // Decodes UTF-8 line by line and joins each line with "\n", so "a\r\nb" becomes "a\nb\n":
        // endings are normalised and the result always ends with a newline, while an empty stream
        // yields "". An IOException returns the lines read so far.
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader br = new BufferedReader(isr);
        StringBuffer buffer = new StringBuffer("");
        String line = "";
        try {
            while ((line = br.readLine()) != null) {
                buffer.append(line).append("\n");
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer.toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            finish();
        }
    }
}
