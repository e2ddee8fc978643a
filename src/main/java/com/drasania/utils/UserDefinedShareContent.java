/*
 * Adjusts share content per platform before sending. For any platform that is not a
 * CustomPlatform, it appends "&type=" and the platform's numeric id to the share URL. For the
 * platform named in the check below, that URL also goes into the text, after a space, or as the
 * whole text when none is set.
 */
package com.drasania.utils;

import android.util.Log;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

public class UserDefinedShareContent implements ShareContentCustomizeCallback{
	
	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		if (!(platform instanceof CustomPlatform)) {
			int id=ShareSDK.platformNameToId(platform.getName());
			Log.e("platformNameToId", id+"*********");
		
			// Example: url "…?p=1" shared on id 5 becomes "…?p=1&type=5".
			String type="&type="+id;
			String	wechat_custom=paramsToShare.getUrl()+type;
			Log.e("platformNameToId", wechat_custom+"*********");
			paramsToShare.setUrl(wechat_custom);
			
			//添加WhatsApp不能分享问题
			String whatsApp="WhatsApp";
			if(platform.getName().equals(whatsApp)){
				//不等于空
				if(paramsToShare.getText() != null){
					//不等于空,追加
					String summary_custom=paramsToShare.getText()+" "+wechat_custom;
					paramsToShare.setText(summary_custom);
				}else{
					//等于空，直接添加	
					paramsToShare.setText(wechat_custom);
				}
			}
		}
		
		
	}

}
