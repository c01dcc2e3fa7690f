/*
 * Shows the same menu as BrowseSelActivity on the same layout, but it opens BrowseActivity0 and
 * sets the static BrowseActivity.previewMode to true before each launch. BrowseActivity0 treats
 * any Mode other than "Video" as photos, so "Picture" selects the photo list there.
 */
package com.melbelio.FindCam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melbelio.qiaozhi2.R;

public class BrowseSelActivity0 extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_sel);

        bindViews();
    }

    void bindViews() {
        this.findViewById(R.id.BtnBack).setOnClickListener(this);
        this.findViewById(R.id.BtnBrowsePhoto).setOnClickListener(this);
        this.findViewById(R.id.BtnBrowseVideo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BtnBack:
                finish();
                break;

            case R.id.BtnBrowsePhoto:
                Intent photoIntent = new Intent(BrowseSelActivity0.this,
                        BrowseActivity0.class);
                photoIntent.putExtra("Mode", "Picture");
                // The static flag set here belongs to BrowseActivity, not BrowseActivity0. This
                // class only ever sets it to true, so it stays true for later screens in the same
                // process.
                BrowseActivity.previewMode = true;
                startActivity(photoIntent);
                break;

            case R.id.BtnBrowseVideo:
                Intent videoIntent = new Intent(BrowseSelActivity0.this,
                        BrowseActivity0.class);
                BrowseActivity.previewMode = true;
                videoIntent.putExtra("Mode", "Video");
                startActivity(videoIntent);
                break;

            default:
                break;
        }
    }
}
