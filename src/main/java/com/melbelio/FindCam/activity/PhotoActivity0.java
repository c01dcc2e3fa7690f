/*
 * Shows the single image whose path arrives as the "url" extra in a DragScaleView, using the
 * activity_main2_0 layout with no caption; the back button closes the screen.
 */
package com.melbelio.FindCam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melbelio.FindCam.view.DragScaleView;
import com.melbelio.qiaozhi2.R;

public class PhotoActivity0 extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2_0);
        Intent intent=getIntent();
        String url = intent.getStringExtra("url");

        final DragScaleView view = (DragScaleView) findViewById(R.id.drag);
        // The path is passed on unchanged; loading the image and handling gestures are left to
        // DragScaleView.
        view.setImagePath(url);

        final View  backBtn = findViewById(R.id.BtnBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoActivity0.this.finish();
            }
        });
    }
}
