/*
 * Shows, full screen, a bitmap handed over through a static field rather than through the intent.
 */
package com.belsalor.doubtclearingapp.imageviewer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.commonlibrary.CrashReporter;

/**
 * Shows the static bitmap, set by the caller before starting, full screen.
 */
public class ImageViewerActivity extends AppCompatActivity {

    /**
     * Static and shared by every instance: it must be set before the screen starts and stays
     * referenced after it closes. When it is null, the view shows no image.
     */
    public static Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        CrashReporter crashReporter = new CrashReporter(this);
        crashReporter.registerCrashHandler();
        ImageView imageView = findViewById(R.id.imageView);
        imageView.setImageBitmap(bitmap);
    }
}
