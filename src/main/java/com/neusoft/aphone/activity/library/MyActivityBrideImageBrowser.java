/*
 * Shows one image full screen on black, scaled to fit, and steps through a comma-separated list on
 * each tap, wrapping back to the start. onCreate builds the list from the intent extras and finds
 * the start position, then show loads each file path or http address off the main thread and sets
 * the bitmap on completion.
 */
package com.neusoft.aphone.activity.library;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import nin.utils.StringUtil;

/**
 * 全屏显示图片, 点击显示列表中的下一张
 */
public class MyActivityBrideImageBrowser extends Activity {

    private ImageView imageView;

    private String[] images;

    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        String displayImage = getIntent().getStringExtra("displayImage");
        String imageUrlList = getIntent().getStringExtra("imageUrlList");
        // A blank list gives a one-item list of displayImage; otherwise the split keeps spaces, so
        // "a, b" yields "a" and " b".
        images = StringUtil.isBlank(imageUrlList) ? new String[] { displayImage } : imageUrlList.split(",");
        // If displayImage is not in the list the index falls to 0 although displayImage is shown;
        // e.g. list "a,b,c" with "b" gives index 1, so taps show c, a, b.
        index = Math.max(0, Arrays.asList(images).indexOf(displayImage));
        show(displayImage);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = (index + 1) % images.length;
                show(images[index]);
            }
        });
    }

    /** 在后台读入图片(文件路径或http地址)后显示 */
    private void show(final String image) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Anything not starting with "http" is decoded as a local file path; decodeFile
                // gives null when it cannot decode.
                if (!image.startsWith("http")) {
                    return BitmapFactory.decodeFile(image);
                }
                try {
                    InputStream in = new URL(image).openStream();
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    // Any failure yields null, and setImageBitmap(null) then clears the view.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }.execute();
    }
}
