package com.fenbefen.osfordering;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows LastImage full size. The screen that opens it sets LastImage first.
 */
public class DetailImageActivity extends Activity {

    public static Bitmap LastImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_image);
        ((ImageView) findViewById(R.id.imgScale)).setImageBitmap(LastImage);
    }
}
