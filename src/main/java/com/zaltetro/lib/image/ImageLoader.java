/*
 * Loads images for ImageViews through a memory cache, a per-URL file cache and HTTP downloads on a
 * five-thread pool. displayImage records the URL each view currently wants, then shows a cached
 * bitmap or queues an ImageLoadRunnable. Workers compare that record through imageViewReused so
 * recycled views drop stale results. Downloaded bytes are written to the cache file and decoded
 * from there, downsampled by a power of two.
 */
package com.zaltetro.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    
    MemoryCache memoryCache=new MemoryCache();
    private FileCache fileCache;
    /**
     * Maps each ImageView to the URL it last asked for; weak keys let discarded views be
     * collected, and the synchronized wrapper is needed because worker threads read it while the
     * UI thread writes it.
     */
    private Map imageViews= Collections.synchronizedMap(new WeakHashMap());
    private ExecutorService executorService; 
    
    public ImageLoader(Context context){

        fileCache=new CacheDirFileCache(context);
        executorService=Executors.newFixedThreadPool(5);
    }
    
    private Bitmap decodeFile(File f){
        Bitmap b = null;
        
        try {
                BitmapFactory.Options o = new BitmapFactory.Options();
                // The first pass fills only outWidth and outHeight, so the full image is not
                // decoded just to measure it.
                o.inJustDecodeBounds = true;
                FileInputStream boundsStream = new FileInputStream(f);
                try {
                    BitmapFactory.decodeStream(boundsStream, null, o);
                } finally {
                    boundsStream.close();
                }
        
                // halve the sample size until either side would drop below REQUIRED_SIZE
                final int REQUIRED_SIZE=100;
                int width_tmp=o.outWidth, height_tmp=o.outHeight;
                // Example: an 800x600 image passes the check at 400x300 and at 200x150, reaching
                // scale 4, then stops because 75 is below 100, so it decodes at about 200x150;
                // anything under 200 on either side keeps scale 1.
                int scale=1;
                while(true){
                    if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
                        break;
                    width_tmp/=2;
                    height_tmp/=2;
                    scale*=2;
                }
                
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize=scale;
                FileInputStream decodeStream = new FileInputStream(f);
                try {
                    b = BitmapFactory.decodeStream(decodeStream, null, o2);
                } finally {
                    decodeStream.close();
                }
        } catch (IOException e) {
                
        }
        return b;
}
    
    Bitmap getBitmap(String url){

        File f=fileCache.getFile(url);
        
        Bitmap b = null;
        if(f!=null && f.exists())
        {
        	b = decodeFile(f); 
        }else{

        	b = null;
        }
        // A cache file that exists but fails to decode falls through to a fresh download that
        // overwrites it.
        if(b != null){
        	return b;
        }
        
        try {
                Bitmap bitmap=null;
                URL imageUrl = new URL(url);
                HttpURLConnection conn= (HttpURLConnection)imageUrl.openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                InputStream is=conn.getInputStream();
                
                // Bytes go to the cache file first so the next request can skip the network; a
                // null cache file makes this throw, and the catch below returns null.
                OutputStream os = new FileOutputStream(f);
                copyStream(is, os);
                os.close();
                bitmap = decodeFile(f);
                return bitmap;
        } catch (Exception ex){
            Log.e("", "getBitmap catch Exception...\nmessage = " + ex.getMessage());
           return null;
        }
        
    }
    
     /**
      * Errors are logged, not rethrown, and neither stream is closed here; a partly written file
      * then fails to decode.
      */
     public static void copyStream(InputStream in, OutputStream out) {
    	try{
        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b, 0, 1024)) != -1) {
            out.write(b, 0, read);
        }
         } catch (Exception ex){
        	 Log.e("", "CopyStream catch Exception...");
         }
     }
     
     private void queuePhoto(String url, ImageView imageView)
     {
             PhotoToLoad p=new PhotoToLoad(this,url, imageView);
    
    
             
             executorService.submit(new ImageLoadRunnable(this, p));
     }
    
     // with skipDownload set, only the memory cache is consulted
     public void displayImage(String url, ImageView imageView, boolean skipDownload)
     {
             // Recorded before the cache lookup so that any job still running for this view's
             // previous URL is seen as stale, even when skipDownload leaves the view unchanged.
             imageViews.put(imageView, url);
             Bitmap bitmap=memoryCache.get(url);
             if(bitmap != null){
                     imageView.setImageBitmap(bitmap);
             }else{
            	 if(!skipDownload){
            		 queuePhoto(url, imageView);
            	 }
            	
             }
             
     }
     
     boolean imageViewReused(PhotoToLoad photoToLoad){
             String tag=(String) imageViews.get(photoToLoad.imageView);
             // A missing entry also counts as reused, so a job for an unregistered view is
             // dropped.
             if(tag==null || !tag.equals(photoToLoad.url)){
                     return true;
             }
             return false;
     }
     
}
