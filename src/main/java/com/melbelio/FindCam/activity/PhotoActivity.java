/*
 * Shows a single image in a DragScaleView, with the path taken from the "url" extra. The caption
 * is read from the first line of a text file named by appending ".txt" to that path, and the back
 * button closes the screen.
 */
package com.melbelio.FindCam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melbelio.FindCam.view.DragScaleView;
import com.melbelio.qiaozhi2.R;

public class PhotoActivity extends Activity {

    TextView nameView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        Intent intent=getIntent();
        String url = intent.getStringExtra("url");
        nameView = (TextView)findViewById(R.id.tv_photo_name);

        final DragScaleView view = (DragScaleView) findViewById(R.id.drag);
        view.setImagePath(url);

        // Example: a url of /x/a.jpg gives the caption file /x/a.jpg.txt.
        String note_file =  url + ".txt";
        String note = BrowseActivity.readFirstLine(note_file);
        nameView.setText(note);


        final View  backBtn = findViewById(R.id.BtnBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoActivity.this.finish();
            }
        });
    }
}
