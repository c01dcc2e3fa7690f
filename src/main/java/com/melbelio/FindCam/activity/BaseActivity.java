/*
 * Base for the app's screens. Each subclass supplies its layout id, and the base sets that layout
 * and tints the status bar. It keeps one reusable toast and, on every start, reopens the shared
 * TcpClient link if it is down.
 */
package com.melbelio.FindCam.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.melbelio.FindCam.stream.TcpClient;
import com.melbelio.qiaozhi2.R;

public abstract class BaseActivity extends AppCompatActivity {

    protected Toast toast = null;

    /**
     * Layout resource id that onCreate passes to setContentView, before the subclass's own
     * onCreate code runs past super.onCreate.
     */
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.top_red), false);
        System.out.println("key, BaseActivity onCreate");
    }

    protected void showToast(String message) {
       // One Toast is created lazily and reused, so a new message replaces the text of the one on
       // screen instead of queuing behind it.
       if (toast == null) {
           toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
       } else {
           toast.setText(message);
           toast.setDuration(Toast.LENGTH_SHORT);
       }
       toast.show();
    }

    protected void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("key, BaseActivity onStart");
        TcpClient tcpClient = TcpClient.getInstance();
        // Reconnects only when MainActivity reports the app started and the shared client is
        // neither connected nor attempting; init tests the same flag again.
        if (MainActivity.isAppStarted() && !tcpClient.isConnected()) {
            tcpClient.init();
        }
    }

    @Override
    protected void onStop() {
        // A toast still on screen is dismissed once this screen is no longer visible.
        cancelToast();
        super.onStop();
    }
}
