/*
 * Turns UTF-8 JSON reply bytes from credit calls into MyCreditRespModel objects, and lets an
 * Activity close itself with result code 999 when a reply status is "-1" or "-2". Both parsers
 * read "st" and "msg" first and fill fields from body.data only when st is "0", so a non-zero
 * status yields a model with just status and message.
 */
package com.drasania.http.response;

import android.app.Activity;
import android.content.Intent;

import com.drasania.model.MyCreditRespModel;

import org.json.JSONObject;

public class Credit_Response {
	
	
	/**
	 * Returns null only for null input; any exception is printed and the model is returned in
	 * whatever state it reached, so callers should check getSt() before trusting the other fields.
	 */
	public static MyCreditRespModel parseGetMyCreditFromJson(byte[] data) {
		MyCreditRespModel resp = null;
		if (data != null) {
			try {
				resp = new MyCreditRespModel();
				String jsonStr = new String(data, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				resp.setSt(st);
				String msg = jsonObject.getString("msg");
				resp.setMsg(msg);
				if ("0".equals(st)) {
					JSONObject bodyObject = jsonObject.getJSONObject("body") ;
					JSONObject bodyObject_data = bodyObject.getJSONObject("data");
					
					// optInt and optString give 0 and an empty string when a key is absent, so a
					// missing credit reads as 0 rather than failing the parse.
					resp.setCredit(bodyObject_data.optInt("credit")); 
					resp.setValidDate(bodyObject_data.optString("validdate"));
					
					resp.setHelpType(bodyObject_data.optString("helptype"));
					resp.setHelpContent(bodyObject_data.optString("helpcontent"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} 
		return resp;
	}
	
	
	/**
	 * Follows the same flow and failure rules as parseGetMyCreditFromJson, but reads recharge,
	 * credit and validdate from body.data.
	 */
	public static MyCreditRespModel parseReChargeCreditRespFromJson(byte[] data) {
		MyCreditRespModel resp = null;
		if (data != null) {
			try {
				resp = new MyCreditRespModel();
				String jsonStr = new String(data, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				resp.setSt(st);
				String msg = jsonObject.getString("msg");
				resp.setMsg(msg);
			
				
				if ("0".equals(st)) {
					JSONObject bodyObject = jsonObject.getJSONObject("body") ;
					JSONObject bodyObject_data = bodyObject.getJSONObject("data");
					// A missing recharge key yields 0 through optInt, the same as a real zero
					// recharge.
					resp.setReCharge(bodyObject_data.optInt("recharge")); 
					resp.setCredit(bodyObject_data.optInt("credit"));
					resp.setValidDate(bodyObject_data.optString("validdate"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} 
		return resp;
	}
	
	/**
	 * Returns true after putting msg in the result extras, setting result 999 and finishing ctx
	 * when status is "-1" or "-2"; any other status, including null, leaves ctx untouched and
	 * returns false.
	 */
	public static Boolean handleTimeoutandLockout(Activity ctx, String status, String msg){
		Boolean isHandled = false;
		Intent intent = new Intent();
		if (status != null && status.equals("-1")) { //token loss handler
			intent.putExtra("msg", msg);
			ctx.setResult(999, intent);
			ctx.finish();
			isHandled = true;
		}else if (status != null && status.equals("-2")) {//account lock handler
			intent.putExtra("msg", msg);
			ctx.setResult(999, intent);
			ctx.finish();
			isHandled = true;
		}
		return isHandled;
	}
	

}
