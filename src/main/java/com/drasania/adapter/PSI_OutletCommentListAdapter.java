/*
 * Shows outlet comments as rows with the author's avatar, name, optional source client, a relative
 * time and an HTML body in a WebView, with each row's views kept in a holder in its tag. The body
 * comes from an HTML string that WebViewHelper has cached for the content URL, or else from the
 * URL itself. When a page finishes loading, an injected script sends the URL and the page markup
 * to InJavaScriptLocalObj, which stores them through WebViewHelper so a later bind of the same URL
 * can use the cached copy.
 */
package com.drasania.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasania.model.PSI_OutletCommentBean;
import com.drasania.psicore.R;
import com.drasania.utils.DateTimeHelper;
import com.drasania.utils.WebViewHelper;

import java.util.List;

public class PSI_OutletCommentListAdapter extends
    ArrayAdapter<PSI_OutletCommentBean> {

  private LayoutInflater inflater;
  private Context context;
  private int textViewResourceId;
  /**
   * Avatar options shared by all rows: a loading placeholder, a separate image for an empty URI,
   * and caching in memory and on disk.
   */
  private DisplayImageOptions options;

  @SuppressLint({ "JavascriptInterface" })
public PSI_OutletCommentListAdapter(Context context, int textViewResourceId,
      List<PSI_OutletCommentBean> objects) {
    super(context, textViewResourceId, objects);
    inflater = LayoutInflater.from(context);
    this.context = context;
    this.textViewResourceId = textViewResourceId;
    options = new DisplayImageOptions.Builder()
      .showImageOnLoading(R.drawable.widget_dface_loading)
      .showImageForEmptyUri(R.drawable.widget_dface)
      .cacheInMemory(true)
      .cacheOnDisk(true)
      .build();
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View view = convertView;
    OutletCommentViewHolder holder;
    PSI_OutletCommentBean item = getItem(position);
    // Only a newly inflated row looks up its child views; a recycled row reuses the holder in its
    // tag, so the tag has to be set before the row is returned.
    if (convertView == null) {
      view = inflater.inflate(textViewResourceId, null);
      holder = new OutletCommentViewHolder();
      holder.text = (TextView)view.findViewById(R.id.outletcomment_listitem_username);
      holder.image = (ImageView)view.findViewById(R.id.outletcomment_listitem_userface);
      holder.submitclient = (TextView)view.findViewById(R.id.outletcomment_listitem_client);
      holder.lastupdatetime = (TextView)view.findViewById(R.id.outletcomment_listitem_date);
      holder.content = (WebView)view.findViewById(R.id.outletcomment_listitem_content);
      view.setTag(holder);
    } else {
      holder = (OutletCommentViewHolder)view.getTag();
    }
    
    ImageLoader.getInstance().displayImage(item.getUserIcon(), holder.image, options);
    holder.text.setText(item.getUserName());
    // The submit client is shown only when it is non-null, non-empty and not the text "null" in
    // any letter case; in every other case only its text is cleared.
    if(item.getSubmitClient() != null && !item.getSubmitClient().equals("") && !item.getSubmitClient().equalsIgnoreCase("null")){
      holder.submitclient.setText(context.getString(R.string.data_from_client) + item.getSubmitClient());
      holder.submitclient.setVisibility(View.VISIBLE);
    } else {
      holder.submitclient.setText("");
    }
    holder.lastupdatetime.setText(DateTimeHelper.getFriendlyTime(this.context, item.getRowversion()));
    holder.content.getSettings().setJavaScriptEnabled(false);    
    holder.content.getSettings().setSupportZoom(false);
    holder.content.getSettings().setDefaultFontSize(16);
    holder.content.getSettings().setDefaultTextEncodingName("UTF-8");
    holder.content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    holder.content.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    // The name local_obj has to match the window.local_obj call that onPageFinished injects.
    holder.content.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
    holder.content.setWebViewClient(new MyWebViewClient());
    String cache = WebViewHelper.getInstance().getWebCacheContent(item.getContent());
    if(cache != null){
      cache = cache.replace("(\r\n)+|\n+", "");
      holder.content.loadDataWithBaseURL(null, cache, "text/html", "utf-8", null);
    } else {
      // With no cached copy the content is loaded as a URL, and MyWebViewClient sends the finished
      // page to showSource.
      holder.content.loadUrl(item.getContent());      
    }
    return view;
  }
  
  private class OutletCommentViewHolder {
    public TextView text;
    public ImageView image;
    public TextView submitclient;
    public TextView lastupdatetime;
    public WebView content;
  }
  
  final class InJavaScriptLocalObj {  
    /**
     * Expects the string built in onPageFinished. The text before the first "<head>" becomes the
     * key and the text from the last "<head>" onward becomes the value, so
     * "u<head><head>a</head>b</head>" gives key "u" and value "<head>a</head>b</head>".
     */
    public void showSource(String html) {    
      Log.d("HTML",html);
      String key = html.substring(0, html.indexOf("<head>"));
      String valueString = html.substring(html.lastIndexOf("<head>")); 
      WebViewHelper.getInstance().saveWebCacheContent(key, valueString);
      Log.d("URL",key);
    }  
  } 
  
  final class MyWebViewClient extends WebViewClient {  
    @Override  
    public boolean shouldOverrideUrlLoading(WebView view, String url) {   
      view.loadUrl(url);   
      return true;  
    }
    
    @Override  
    public void onPageStarted(WebView view, String url, Bitmap favicon) {    
       Log.d("WebView","onPageStarted"); 
       super.onPageStarted(view, url, favicon);    
    }  

       @Override    
    public void onPageFinished(WebView view, String url)  {    
          Log.d("WebView","onPageFinished ");
          // The URL is placed inside a single-quoted JavaScript string and followed by the html
          // element's inner markup wrapped in head tags, which gives the layout that showSource
          // splits.
          view.loadUrl("javascript:window.local_obj.showSource('"+ url  
                  + "'+'<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");  
           super.onPageFinished(view, url);    
    }    
   
  }  


}
