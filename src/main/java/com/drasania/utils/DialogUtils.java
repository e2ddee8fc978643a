/*
 * Shows a one-button alert dialog whose button only dismisses it, filling a missing title or
 * button label from string resources; the two-argument overload passes null for both so the
 * defaults apply.
 */
package com.drasania.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drasania.mplcore.R;

public class DialogUtils {
	public static void showSimpleDialog(Context context, String title,String msg, String buttonName){
		// Null and empty strings both count as missing, so "" also gets the resource default.
		if(title == null || title.length() == 0){
			title = context.getString(R.string.simpledialog_title);
		}
		
		if(buttonName == null || buttonName.length() == 0){
			buttonName = context.getString(R.string.yes);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public static void showSimpleDialog(Context context, String msg){
		showSimpleDialog(context,null, msg,null);
	}
	
}
