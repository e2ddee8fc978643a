/*
 * Worker job that fetches one bitmap, stores it in the memory cache and posts a BitmapDisplayer to
 * the view's Activity, stopping early if the view has moved on to another URL.
 */
package com.zaltetro.lib.image;

import android.app.Activity;
import android.graphics.Bitmap;

class ImageLoadRunnable implements Runnable {
    final ImageLoader imageLoader;
    PhotoToLoad photoToLoad;
    
    ImageLoadRunnable(ImageLoader imageLoader, PhotoToLoad photoToLoad) {
        this.imageLoader = imageLoader;
        this.photoToLoad = photoToLoad;
    }
    public void run(){
        
            if(imageLoader.imageViewReused(photoToLoad)) return;
            Bitmap bmp = imageLoader.getBitmap(photoToLoad.url);
            imageLoader.memoryCache.put(photoToLoad.url, bmp);
            // Rechecked because the view may have been rebound during the slow fetch.
            if(imageLoader.imageViewReused(photoToLoad)) return;
            BitmapDisplayer bd = new BitmapDisplayer(imageLoader, bmp, photoToLoad);
            Activity activity = (Activity) photoToLoad.imageView.getContext();
            activity.runOnUiThread(bd);
    }
}
