/*
 * Downloads an image URL to a file path on a background thread and decodes that file into a
 * Drawable. On the UI thread the result goes into a UrlDrawable placeholder, and the holder's
 * TextView text is reassigned so the view redraws. Network and file failures return the
 * placeholder given to the constructor.
 */
package com.zaltetro.lib.image;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

class ImageDownloadTask extends AsyncTask{
	final UrlImageGetter holder;
	private UrlDrawable defaultDrawable;
	
	public ImageDownloadTask(UrlImageGetter holder, UrlDrawable df) {
		this.holder = holder;
		this.defaultDrawable = df;
	}
	
	protected Drawable loadDrawable(String... params) {
		String savePath = params[0];
		String imageUrl = params[1];
		
		InputStream input = null;
		
    	try {
			HttpGet getRequest = new HttpGet(imageUrl);
			HttpResponse getResponse = new DefaultHttpClient().execute(getRequest);
			// BufferedHttpEntity reads the whole body into memory here, so input is non-null only
			// when both the request and the read succeeded.
			input = new BufferedHttpEntity(getResponse.getEntity()).getContent();
		} catch (Exception e) {
            if (input != null) {
                try {
                	input.close();
                } catch (Exception e2) {
                }
            }
		}
    	if(input == null){
    		return defaultDrawable;
    	}else{
    		try {
    			
    			File file = new File(savePath);
    			
    			String filepath = file.getParent();
    			
    			File directory = new File(filepath); 
    			if (!directory.exists()) {
    				directory.mkdirs();
    			}
    			file.createNewFile();
				
    		    FileOutputStream output = new FileOutputStream(file);

    		    byte[] buffer = new byte[4096];
    		    int len;
		        while((len = input.read(buffer)) != -1){
		        	 output.write(buffer, 0, len);
		        }
		         
		        output.flush();
		        
		        // Returns null if the saved bytes cannot be decoded, and showDrawable then leaves
		        // the view alone.
		        return Drawable.createFromPath(savePath);
			} catch (Exception e) {
				return defaultDrawable;
			}

    	}
	}
	
	protected void showDrawable(Drawable drawable){
		super.onPostExecute(drawable);
		if(drawable != null){
			defaultDrawable.setDrawable(drawable);
			holder.textView.setText(holder.textView.getText());
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The cast needs execute to receive a real String[] holding the save path and then the
		// URL; strings passed loosely through the raw varargs arrive as Object[], and the cast
		// throws.
		return loadDrawable((String[])params); 
	}

	@Override
	protected void onPostExecute(Object result) {
		showDrawable((Drawable)result);			
	}	

	
}
