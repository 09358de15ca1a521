/*
 * Fetches a bitmap from a URL on a new thread through ServerConnector and hands it to a listener.
 */
package com.belsalor.doubtclearingapp.apihandlers;

import android.graphics.Bitmap;

public class ImageDownloader {

    private final String urlString;

    public ImageDownloader(String urlString) {
        this.urlString = urlString;

    }

    public void loadBitmapImage(BitmapLoadListener listener) {
        new Thread(() -> {
            Bitmap bitmap = ServerConnector.getBitmapFromURL(urlString);
            // The callback runs on this worker thread, not the UI thread.
            if(listener!=null) listener.onBitmapLoaded(bitmap);
        }).start();
    }

    public interface BitmapLoadListener {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
