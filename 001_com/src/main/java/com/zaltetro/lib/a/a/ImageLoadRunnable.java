package com.zaltetro.lib.a.a;

import android.app.Activity;
import android.graphics.Bitmap;

class ImageLoadRunnable implements Runnable {
    final ImageLoader imageLoader;
    e photoToLoad;
    
    ImageLoadRunnable(ImageLoader imageLoader, e photoToLoad) {
        this.imageLoader = imageLoader;
        this.photoToLoad = photoToLoad;
    }
    public void run(){
        
            if(imageLoader.imageViewReused(photoToLoad)) return;
            Bitmap bmp = imageLoader.getBitmap(photoToLoad.a);
            imageLoader.memoryCache.a(photoToLoad.a, bmp);
            if(imageLoader.imageViewReused(photoToLoad)) return;
            d bd = new d(imageLoader, bmp, photoToLoad);
            Activity activity = (Activity) photoToLoad.b.getContext();
            activity.runOnUiThread(bd);
    }
}
