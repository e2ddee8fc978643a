/*
 * Shows a titled screen with two task entries that open app features through
 * BaseApplication.handleJSBridge, passing on the "extra" string from the launching intent. The
 * title layout comes from the "title_style" meta-data. The back key and the left title button both
 * finish with RESULT_OK. A child result code of 999 is passed back to this screen's caller before
 * it finishes.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasania.common.BaseApplication;
import com.drasania.mplcore.R;
import com.drasania.utils.ResoureExchange;

public class MP_ZQCTaskActivity  extends Activity
{
    /**
     * Null when the intent has no extras; passed unchanged to both task launches.
     */
    private String extra;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Must be requested before setContentView; setFeatureInt follows after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_zqctask);
        BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
        int titleStyle = R.layout.mpl_title;
        String str_titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
        if(str_titleStyle!=null&&!"".equals(str_titleStyle)){
        	titleStyle = ResoureExchange.getInstance(MP_ZQCTaskActivity.this).getLayoutId(str_titleStyle);	
        }
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleStyle);
        ImageView right = (ImageView)findViewById(R.id.titleRightButton);
        // INVISIBLE, not GONE, so the right button keeps its space in the title layout.
        right.setVisibility(View.INVISIBLE);
        
        ImageView left = (ImageView)findViewById(R.id.titleLeftButton);
        left.setImageDrawable(getResources().getDrawable(R.drawable.title_menu_btn));
        
        TextView title = (TextView)findViewById(R.id.titleText);
        
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
        	String titleStr = bundle.getString("title");
        	title.setText(titleStr);
        	extra = bundle.getString("extra");
        }
    }
    
    private void backEvent()
    {
        setResult(RESULT_OK);
        finish();
    }
    
    public void clickButton(View v)
    {
        if (v.getId() == R.id.titleLeftButton)
        {
            backEvent();
        }
    }
    
    public void onClick(View v)
    {
        if (v.getId() == R.id.task1)
        {
        	// Both tasks pass a feature name string, a display label and the stored extra to the
        	// same bridge call.
        	BaseApplication.instance.handleJSBridge(this, "com.drasania.mpl.MyTraining", "体验课程", extra);
           
        }
        else if (v.getId() == R.id.task2)
        {
        	BaseApplication.instance.handleJSBridge(this, "com.drasania.Survey", "问卷调查", extra);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Intercepting back makes the result RESULT_OK instead of the default RESULT_CANCELED that
        // finishing by back would give.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            backEvent();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 999 is passed on and closes this screen; any other code leaves it open.
        if (resultCode == 999)
        {
        		setResult(resultCode, data);
        		finish();
        }
    }
}
