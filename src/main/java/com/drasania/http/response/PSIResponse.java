/*
 * Parses the JSON replies of the PSI, courseware, MPTS and MPWS services and turns each into a
 * return value, database rows or both. Every parse method first clears the static
 * HttpMsg.response_st and HttpMsg.response_msg, then decodes the body as UTF-8 and stores the
 * top-level "st" and "msg" in those fields, so they always describe the most recent call. The
 * "body" is read only when "st" is "0" in all methods but parseDownloadFileResponseFromJson, which
 * reads it first. The download parsers write into SQLite through BaseApplication.dbHelper, either
 * replacing a whole table inside a transaction or upserting row by row, and close the database in
 * a finally block. Failures never propagate: each method catches them and returns false, null, an
 * empty string or a list that may be empty or partly filled, depending on the method.
 */
package com.drasania.http.response;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.http.HttpMsg;
import com.drasania.model.MPTS_TargetCompleteRateBean;
import com.drasania.model.MPWS_PeriodItemBean;
import com.drasania.model.MPWS_ScheduleItemBean;
import com.drasania.model.PSI_CheckinoutSearchResultBean;
import com.drasania.model.PSI_IMEISalesSearchResultBean;
import com.drasania.model.PSI_IMEISearchResultItemBean;
import com.drasania.model.PSI_MaterialProductBean;
import com.drasania.model.PSI_OutletCommentBean;
import com.drasania.model.PSI_OutletCommentListBean;
import com.drasania.model.PSI_OutletImageListItem;
import com.drasania.model.PSI_ProductPSIBean;
import com.drasania.model.PSI_ProductPrototypeBean;
import com.drasania.model.PSI_ProductSalesBean;
import com.drasania.utils.OFUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PSIResponse
{
	/**
	 * Context passed to the constructor; the static parsers take their own Context argument
	 * instead of reading this field.
	 */
	Context context;
	/**
	 * Log tag used by the MPTS and MPWS parsers when they fail; the earlier parsers log under
	 * their own method names or only print the stack trace.
	 */
	private static final String TAG = "ResponseParse";
	
	/**
	 * Only stores the context; none of the static methods need an instance.
	 */
	public PSIResponse(Context ctx)
	{
		context = ctx;
	}

	/**
	 * 从后台下载文件的响应
	 */
	public static String parseDownloadFileResponseFromJson(byte[] httpBody)
	{
		// Both shared status fields are cleared before any parsing, so a null body or a parse
		// failure leaves them null rather than holding the previous reply's values.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		String webpath = null;
		if(null== httpBody){
			webpath = null;
		}else{
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				JSONObject json_body = jsonObject.getJSONObject("body");
				// Unlike the other parsers, this one reads body.data.webpath before checking "st";
				// if a failed reply carries no body, getJSONObject throws, the catch swallows it
				// and webpath stays null, giving the same result as the st check below.
				JSONObject json_body_data = json_body.getJSONObject("data");
				webpath = json_body_data.getString("webpath");

				// A webpath that was read is still discarded for any status other than "0", so
				// callers get a non-null path only on success.
				if (!"0".equals(st)) {
					webpath = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return webpath;
	}
	
	/**
	 * 上传课件反馈信息的响应
	 */
	public static boolean parseUploadCoursewareFeedbackResponseFromJson(Context ctx, byte[] httpBody)
	{
		// Returns false on a null body, a non-"0" status or any exception, and true otherwise; the
		// database is only opened on success and is closed in the finally block.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		SQLiteDatabase db = null;
		boolean flag = true;
		if(null== httpBody){
			flag = false;
		}else{
			try {
				
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;

				//更新反馈表的上传状态
				if("0".equals(st))
				{
					db=BaseApplication.dbHelper.getWritableDatabase();
					// Every feedback row marked POS_STATUS 'B' becomes 'M' in one statement, so a
					// successful reply marks all such rows uploaded, including any added after the
					// request was built.
					db.execSQL("update T_CoursewareFeedback set POS_STATUS = 'M' where POS_STATUS = 'B'");
				}
				else
				{
					flag = false;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			} finally{
				if (db!=null){
					db.close();
				}
			}
		}
		
		return flag;
	}
	
	/**
	 * 下载性课件反馈的响应
	 */
	public static boolean parseDownloadCoursewareFeedbackResponseFromJson(Context ctx, byte[] httpBody)
	{
		// Upserts each entry of body.data into T_CoursewareFeedback by id. There is no
		// transaction, so if the third of five entries lacks "content", the first two rows stay
		// written, the rest are skipped and false is returned.
		boolean flag = true;
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		SQLiteDatabase db = null;
		Cursor cur = null;
		if(null== httpBody){
			flag = false;
		}else{
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject_inner;//读取的 inner Object
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st)) {
					JSONObject json_body = jsonObject.getJSONObject("body");

					JSONArray list = json_body.getJSONArray("data");
					int size = list.length();
					// The database is opened only after the status check, so a failed reply never
					// touches the table and the finally block has nothing to close.
					db=BaseApplication.dbHelper.getWritableDatabase();
					for (int i = 0; i < size; i++)
					{
						jsonObject_inner = list.getJSONObject(i);
						ContentValues contentValue = new ContentValues();
						int id = jsonObject_inner.getInt("id");
						contentValue.put("ID", id);
						contentValue.put("TrainingId",
								jsonObject_inner.getInt("trainingid"));
						contentValue.put("CourseId",
								jsonObject_inner.getString("courseid"));
						contentValue.put("courseware_id",
								jsonObject_inner.getString("courseware_id"));
						contentValue.put("status",
								jsonObject_inner.getString("status"));
						contentValue.put("content",
								jsonObject_inner.getString("content"));
						contentValue.put("create_user_id",
								jsonObject_inner.getString("create_user_id"));
						contentValue.put("create_user_name",
								jsonObject_inner.getString("create_user_name"));
						contentValue.put("create_datetime",
								jsonObject_inner.getString("create_datetime"));
						// Downloaded rows are marked 'M' so they match the state the upload path
						// gives rows it has sent; ROWVERSION is the local time of this sync, not a
						// server value.
						contentValue.put("POS_STATUS", "M");
						contentValue.put("ROWVERSION", OFUtils.getCurrentDateTime());

						// The lookup on id decides between update and insert; an id already
						// present in the table is overwritten with the server's values instead of
						// creating a second row.
						cur = db.rawQuery(
								"select id from T_CoursewareFeedback where id = ?",
								new String[] { String.valueOf(id) });
						if (cur != null && cur.moveToNext()) {
							db.update("T_CoursewareFeedback", contentValue, "id=?",
									new String[] { String.valueOf(id) });
						} else {
							db.insert("T_CoursewareFeedback", null, contentValue);
						}
						// The cursor is closed inside the loop because a new one is opened for
						// every entry; the finally block closes the last one again if the loop
						// stopped early.
						if (cur != null)
							cur.close();
					}
				} else {
					flag = false;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			} finally{
				if (cur != null)
					cur.close();
				if (db != null)
					db.close();
			}
		}
		 
		
		return flag;
	}
	
	/**
	 * 下载性获取问卷结果列表的响应
	 */
	public static boolean parseDownloadQuestionaireResultResponseFromJson(Context ctx, byte[] httpBody)
	{
		// Same upsert pattern as the courseware feedback download, keyed on id in
		// T_mpl_questionaire_result, with no transaction, so earlier rows survive a failure on a
		// later entry.
		boolean flag = true;
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		SQLiteDatabase db = null;
		Cursor cur = null;
		if(null== httpBody){
			flag = false;
		}else{
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject_inner;//读取的 inner Object
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st)) {
					JSONObject json_body = jsonObject.getJSONObject("body");

					JSONArray list = json_body.getJSONArray("data");
					int size = list.length();
					db=BaseApplication.dbHelper.getWritableDatabase();
					for (int i = 0; i < size; i++)
					{
						jsonObject_inner = list.getJSONObject(i);
						ContentValues contentValue = new ContentValues();
						int id = jsonObject_inner.getInt("id");
						contentValue.put("ID", id);
						contentValue.put("train_id",
								jsonObject_inner.getInt("trainid"));
						contentValue.put("course_id",
								jsonObject_inner.getString("courseid"));
						contentValue.put("courseware_id",
								jsonObject_inner.getString("coursewareid"));
						contentValue.put("questionaireId",
								jsonObject_inner.getString("questionaireId"));
						contentValue.put("content",
								jsonObject_inner.getString("content"));
						contentValue.put("score",
								jsonObject_inner.getString("score"));
						// Status is forced to "2" for every downloaded result regardless of what
						// the server sent, and POS_STATUS 'M' marks the row as synchronised.
						contentValue.put("status", "2");
						contentValue.put("POS_STATUS", "M");
						
						// Unlike the feedback download, ROWVERSION here keeps the server's own
						// rowversion value rather than the local time.
						contentValue.put("ROWVERSION", jsonObject_inner.getString("rowversion"));

						cur = db.rawQuery(
								"select id from T_mpl_questionaire_result where id = ?",
								new String[] { String.valueOf(id) });
						if (cur != null && cur.moveToNext()) {
							db.update("T_mpl_questionaire_result", contentValue, "id=?",
									new String[] { String.valueOf(id) });
						} else {
							db.insert("T_mpl_questionaire_result", null, contentValue);
						}
						if (cur != null)
							cur.close();
					}
				} else {
					flag = false;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			} finally{
				if (cur != null)
					cur.close();
				if (db != null)
					db.close();
			}
		}
		 
		
		return flag;
	}

	/**
	 * 处理下载psi门店的响应，并将数据同步到数据库中
	 */
	public static boolean parseDownloadPSIOutletResultResponseFromJson(Context ctx, byte[] httpBody)
	{
		// Replaces the whole t_psi_outlet table with the downloaded list. Returns false on a null
		// body, non-"0" status or any exception; cur is never assigned here, so only db is closed
		// in the finally block.
		boolean flag = true;
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		SQLiteDatabase db = null;
		Cursor cur = null;
		if(null== httpBody){
			flag = false;
		}else{
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject_inner;//读取的 inner Object
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st)) {
					JSONObject json_body = jsonObject.getJSONObject("body");

					JSONArray list = json_body.getJSONArray("data");
					int size = list.length();
					// An empty data array skips the delete entirely, so the previously downloaded
					// outlets stay in place and true is returned.
					if(size>0){
						// 先删除原来下载好的门店信息
						db=BaseApplication.dbHelper.getWritableDatabase();
						// The delete and all inserts share one transaction: an exception on any
						// entry jumps past setTransactionSuccessful, endTransaction rolls back,
						// and the old outlet rows come back untouched.
						db.beginTransaction();
						try {
						db.execSQL("delete from t_psi_outlet");
						for (int i = 0; i < size; i++)
						{
							jsonObject_inner = list.getJSONObject(i);
							ContentValues contentValue = new ContentValues();
							contentValue.put("outletid", jsonObject_inner.getInt("id"));
							contentValue.put("name",jsonObject_inner.getString("name"));
							// Category is read with getLong while the outlet id uses getInt; a
							// non-numeric category throws and rolls back the whole batch.
							contentValue.put("category",jsonObject_inner.getLong("category"));
							contentValue.put("categoryname",jsonObject_inner.getString("categoryname"));
							contentValue.put("channel",jsonObject_inner.getString("channel"));
							contentValue.put("channelname",jsonObject_inner.getString("channelname"));
	
							db.insert("t_psi_outlet",null, contentValue);
						}
						// Marking success must come after the last insert; endTransaction in the
						// inner finally then commits, and the outer finally closes the database
						// afterwards.
						db.setTransactionSuccessful();
						} finally {
						db.endTransaction();
						}
					}
				} else {
					flag = false;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			} finally{
				if (cur != null)
					cur.close();
				if (db != null)
					db.close();
			}
		}
		 
		
		return flag;
	}
	/**
	 * 上传签到签退结果的响应
	 */
	public static boolean parseUploadPSICheckInOutResultResponseFromJson(Context ctx, byte[] httpBody)
	{
		// Reads only the status; the reply body is ignored, and true means the server answered
		// with "st" equal to "0".
		boolean flag = true;
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		SQLiteDatabase db = null;
		Cursor cur = null;
		if(null== httpBody){
			flag = false;
		}else{
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// Any status other than "0" counts as failure; the server's message stays
				// available in HttpMsg.response_msg for the caller to show.
				if (!"0".equals(st)) {
					flag = false;
				} 
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			} finally{
				if (cur != null)
					cur.close();
				if (db != null)
					db.close();
			}
		}
		return flag;
	}

	/**
	 * 上传IMEI验证结果的响应
	 */
	public static boolean parseUploadPSIIMEIResultResponseFromJson(Context ctx, byte[] httpBody)
	{
		// Same status-only check as the check-in/out upload: true only when the body is present,
		// parses, has both "st" and "msg", and "st" is "0".
		boolean flag = true;
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		if(null== httpBody){
			flag = false;
		}else{
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				if (!"0".equals(st)) {
					flag = false;
				} 
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			} 
		}
		return flag;
	}

	/**
	 * 同步下载psi产品结果的响应，并将数据同步到数据库中
	 */
	public static boolean parseDownloadPSIProductResultResponseFromJson(Context ctx, byte[] httpBody)
	{
		// Replaces t_psi_product with body.data inside one transaction, so a bad entry rolls back
		// both the delete and the inserts already done.
		boolean flag = true;
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		SQLiteDatabase db = null;
		Cursor cur = null;
		if(null== httpBody){
			flag = false;
		}else{
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject_inner;//读取的 inner Object
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st)){
					JSONObject json_body = jsonObject.getJSONObject("body");

					JSONArray list = json_body.getJSONArray("data");
					int size = list.length();
					// 先删除原来下载好的产品信息
					db = BaseApplication.dbHelper.getWritableDatabase();
					db.beginTransaction();
					try {
					// No size guard here, unlike the outlet download: an empty data array still
					// runs the delete, so the table ends up empty and true is returned.
					db.execSQL("delete from t_psi_product");
					for (int i = 0; i < size; i++){
						jsonObject_inner = list.getJSONObject(i);
						ContentValues contentValue = new ContentValues();
						contentValue.put("productid", jsonObject_inner.getInt("id"));
						contentValue.put("name",jsonObject_inner.getString("name"));
						contentValue.put("isown",jsonObject_inner.getString("isown"));

						db.insert("t_psi_product",null, contentValue);
					}	
					db.setTransactionSuccessful();
					} finally {
					db.endTransaction();
					}
				} else {
					flag = false;
				}
			} catch (Exception e){ 
				flag = false;
				e.printStackTrace();
			} finally{
				if (cur != null) cur.close();
				if (db != null) db.close();
			}
		}

		return flag;
	}

	/**
	 * 同步下载psi 重点产品结果的响应，并将数据同步到数据库中
	 */
	public static boolean parseDownloadPSIKeyProductResultResponseFromJson(Context ctx, byte[] httpBody)
	{
		// Mirrors the product download but targets t_psi_key_product; an empty data array likewise
		// clears the table and reports success.
		boolean flag = true;
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		SQLiteDatabase db = null;
		Cursor cur = null;
		if(null== httpBody){
			flag = false;
		}else{
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject_inner;//读取的 inner Object
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st)){
					JSONObject json_body = jsonObject.getJSONObject("body");

					JSONArray list = json_body.getJSONArray("data");
					int size = list.length();
					// 先删除原来下载好的产品信息
					db = BaseApplication.dbHelper.getWritableDatabase();
					db.beginTransaction();
					try {
					db.execSQL("delete from t_psi_key_product");
					for (int i = 0; i < size; i++){
						jsonObject_inner = list.getJSONObject(i);
						ContentValues contentValue = new ContentValues();
						contentValue.put("productid", jsonObject_inner.getInt("id"));
						contentValue.put("name",jsonObject_inner.getString("name"));
						contentValue.put("isown",jsonObject_inner.getString("isown"));

						db.insert("t_psi_key_product",null, contentValue);
					}	
					db.setTransactionSuccessful();
					} finally {
					db.endTransaction();
					}
				} else {
					flag = false;
				}
			} catch (Exception e){ 
				flag = false;
				e.printStackTrace();
			} finally{
				if (cur != null) cur.close();
				if (db != null) db.close();
			}
		}

		return flag;
	}

	/**
	 * 查询签到签退列表的响应
	 */
	public static ArrayList<PSI_CheckinoutSearchResultBean> parseSearchPSICheckInOutResultResponseFromJson(Context ctx, byte[] httpBody)
	{
		// Returns a new list in every case; a null body, non-"0" status or parse error yields an
		// empty list, and an error midway keeps the beans already added, e.g. a missing
		// "checkoutnum" in entry 2 leaves entries 0 and 1.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		 
		ArrayList<PSI_CheckinoutSearchResultBean> beans = new ArrayList<PSI_CheckinoutSearchResultBean>();
		try
		{
			if(null != httpBody){

				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st))
				{
					JSONObject json_body = jsonObject.getJSONObject("body");
					JSONArray list = json_body.getJSONArray("data");
					int size = list.length();
					for (int i = 0; i < size; i++){
						JSONObject jsonObject_inner = list.getJSONObject(i);
						PSI_CheckinoutSearchResultBean bean = new PSI_CheckinoutSearchResultBean();
						bean.setName(jsonObject_inner.getString("name"));
						// Inside each item "st" and "et" are start and end times, not the reply
						// status read from the top level.
						bean.setStarttime(jsonObject_inner.getString("st"));
						bean.setEndtime(jsonObject_inner.getString("et"));
						bean.setCheckinnum(jsonObject_inner.getInt("checkinnum"));
						bean.setCheckoutnum(jsonObject_inner.getInt("checkoutnum"));
						beans.add(bean);
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.d("parseSearchPSICheckInOutResultResponseFromJson",e.toString());
			e.printStackTrace();
		}
	 
		return beans;
	}
	
	/**
	 * 查询IMEI验证数据的响应
	 */
	public static ArrayList<PSI_IMEISearchResultItemBean> parseSearchPSIIMEIResultResponseFromJson(Context ctx, byte[] httpBody)
	{
		// Builds one bean per body.data entry; imei, datetime and status are required and any
		// missing one ends the loop with the beans gathered so far.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		 
		ArrayList<PSI_IMEISearchResultItemBean> beans = new ArrayList<PSI_IMEISearchResultItemBean>();
		try {
			if(null != httpBody){
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st))
				{
					JSONObject json_body = jsonObject.getJSONObject("body");
					JSONArray list = json_body.getJSONArray("data");
					int size = list.length();
					
					for (int i = 0; i < size; i++)
					{
						JSONObject jsonObject_inner = list.getJSONObject(i);
						PSI_IMEISearchResultItemBean bean = new PSI_IMEISearchResultItemBean();
						bean.setImei(jsonObject_inner.getString("imei"));
						bean.setDatetime(jsonObject_inner.getString("datetime"));
						bean.setStatus(jsonObject_inner.getString("status"));
						// pname is optional: when the key is absent the bean's product name is
						// never set.
						if(jsonObject_inner.has("pname"))
						{
							// Android's getString turns a JSON null into the text "null", so this
							// case-insensitive check is what catches a null pname and shows "-"
							// instead.
							if(jsonObject_inner.getString("pname") == null 
									|| jsonObject_inner.getString("pname").equalsIgnoreCase("null"))
							{
								bean.setPname("-");
							}
							else
							{
								bean.setPname(jsonObject_inner.getString("pname"));
							}
						}
						beans.add(bean);
					}
				}
			}
		} catch (Exception e){
			Log.d("parseSearchPSIIMEIResultResponseFromJson",e.toString());
			e.printStackTrace();
		}
	 
		return beans;
	}
	
	/**
	 * 查询IMEI pos机销量的响应
	 */
	public static ArrayList<PSI_IMEISalesSearchResultBean> parseSearchPSIIMEISalesResultResponseFromJson(Context ctx, byte[] httpBody)
	{
		// One bean per sales entry with product id, name, ownership flag and volume, all read as
		// shown; the size check only skips the loop, so an empty array still returns an empty
		// list.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		 
		ArrayList<PSI_IMEISalesSearchResultBean> beans = new ArrayList<PSI_IMEISalesSearchResultBean>();
		try {
			if(null != httpBody){

				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st))
				{
					JSONObject json_body = jsonObject.getJSONObject("body");
					JSONArray list = json_body.getJSONArray("data");
					int size = list.length();
					if(size > 0)
					{
						for (int i = 0; i < size; i++)
						{
							JSONObject jsonObject_inner = list.getJSONObject(i);
							PSI_IMEISalesSearchResultBean bean = new PSI_IMEISalesSearchResultBean();
							bean.setProductid(jsonObject_inner.getInt("pid"));
							bean.setProductname(jsonObject_inner.getString("pname"));
							bean.setIsown(jsonObject_inner.getString("isown"));
							bean.setVolume(jsonObject_inner.getString("volume"));
							beans.add(bean);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	 
		return beans;
	}

	/**
	 * 查询终端服务的响应
	 */
	public static ArrayList<PSI_ProductPSIBean> parseSearchPSIHistoryResultResponseFromJson(Context ctx, byte[] httpBody)
	{
		// The two totals sit beside the list in body.data and are copied into every bean, so each
		// row can show them without a second lookup; e.g. totals "120" and "80" with three
		// products give three beans each carrying "120" and "80".
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		 
		ArrayList<PSI_ProductPSIBean> beans = new ArrayList<PSI_ProductPSIBean>();
		try {
			if(null != httpBody){
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st))
				{
					JSONObject json_body = jsonObject.getJSONObject("body");
					JSONObject json_body_data = json_body.getJSONObject("data");
					String totalvolumein = json_body_data.getString("totalvolumein");
					String totalvolumeout = json_body_data.getString("totalvolumeout");
					JSONArray list = json_body_data.getJSONArray("list");
					int size = list.length();
					if(size > 0)
					{
						for (int i = 0; i < size; i++)
						{
							JSONObject jsonObject_inner = list.getJSONObject(i);
							PSI_ProductPSIBean bean = new PSI_ProductPSIBean();
							bean.setTotalvolumein(totalvolumein);
							bean.setTotalvolumeout(totalvolumeout);
							bean.setProductid(jsonObject_inner.getInt("pid"));
							bean.setProductname(jsonObject_inner.getString("pname"));
							bean.setIsown(jsonObject_inner.getString("isown"));
							bean.setVolumein(jsonObject_inner.getString("volumein"));
							bean.setVolumeout(jsonObject_inner.getString("volumeout"));
							beans.add(bean);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	 
		return beans;
	}

	/**
	 * 查询门店服务的销量历史数据
	 */
	public static ArrayList<PSI_ProductSalesBean> parseSearchPSIOutletSalesHistoryResultResponseFromJson(Context ctx, byte[] httpBody)
	{
		// Each product bean gets the shared totalvolume from body.data; the item's "volume" is
		// stored through setVolumein.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		 
		ArrayList<PSI_ProductSalesBean> beans = new ArrayList<PSI_ProductSalesBean>();
		try {
			if(null != httpBody){

				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st))
				{
					JSONObject json_body = jsonObject.getJSONObject("body");
					JSONObject json_body_data = json_body.getJSONObject("data");
					String totalvolume = json_body_data.getString("totalvolume");
					JSONArray list = json_body_data.getJSONArray("list");
					int size = list.length();
					if(size > 0)
					{
						for (int i = 0; i < size; i++)
						{
							JSONObject jsonObject_inner = list.getJSONObject(i);
							PSI_ProductSalesBean bean = new PSI_ProductSalesBean();
							bean.setTotalvolume(totalvolume);
							// get throws when "pid" is absent, which ends the whole parse; the
							// inner try only covers a pid that exists but is not a number, in
							// which case the bean keeps its default product id and the loop goes
							// on.
							if(jsonObject_inner.get("pid")!=null)
							{
								try
								{
									bean.setProductid(jsonObject_inner.getInt("pid"));
								}
								catch(Exception e)
								{ 
									
								}
							}
									
							bean.setProductname(jsonObject_inner.getString("pname"));
							bean.setIsown(jsonObject_inner.getString("isown"));
							bean.setVolumein(jsonObject_inner.getString("volume"));
							bean.setTotalvolume(totalvolume);
							beans.add(bean);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	 
		return beans;
	}

	/**
	 * 统一处理超时和锁定状态
	 */
	public static Boolean handleTimeoutandLockout(Activity ctx, String status, String msg)
	{
		// Status "-1" and "-2" are handled the same way: the message goes into the result Intent,
		// the activity finishes with result code 999, and true is returned; any other status,
		// including null, leaves the activity running and returns false.
		Boolean isHandled = false;
		Intent intent=new Intent();//告知父的Acivity当前子Activity的结果	
		// The status is compared as text, so it matches the string form the parsers store in
		// HttpMsg.response_st; a numeric "-1.0" would not match.
		if(status!=null&&status.equals("-1"))//超时
		{
			intent.putExtra("msg", msg);
			// Result code 999 is the same for both cases, so the parent activity cannot tell a
			// timeout from a lockout by the code alone, only by the message.
			ctx.setResult(999, intent);
			ctx.finish();
			isHandled = true;
		}
		else if(status!=null&&status.equals("-2"))//锁定
		{
			intent.putExtra("msg", msg);
			ctx.setResult(999, intent);
			ctx.finish();
			isHandled = true;
		}
			
		return isHandled;
	}
	
	/**
	 * 获取门店图片列表，该方法解析图片文件的url路径
	 */
	public static ArrayList<PSI_OutletImageListItem> parseDownloadPSIOutletImageListResponseFromJson(Context ctx, byte[] httpBody)
	{
		// One bean per outlet image group in body.data; a failure in any group's required fields
		// ends the parse and keeps the groups already added.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		 
		ArrayList<PSI_OutletImageListItem> beans = new ArrayList<PSI_OutletImageListItem>();
		try {
			if(null != httpBody){
	            String jsonStr = new String(httpBody,"UTF-8");
	            JSONObject jsonObject = new JSONObject(jsonStr);
		
	            // 读取head响应
	            String st = jsonObject.getString("st");
	            HttpMsg.response_st = st;
	            String msg = jsonObject.getString("msg");
	            HttpMsg.response_msg = msg;
	            // 读取body信息
	            if ("0".equals(st))
	            {
	                JSONObject json_body = jsonObject.getJSONObject("body");
	                JSONArray body_Array_data = json_body.getJSONArray("data");
	                int size = body_Array_data.length();
	                if(size > 0) {
	                    for (int i = 0; i < size; i++) {
	                        JSONObject jsonObject_inner = body_Array_data.getJSONObject(i);
	                        PSI_OutletImageListItem bean = new PSI_OutletImageListItem();
	                        bean.setImgKey(jsonObject_inner.getString("imagekey"));
	                        bean.setTitle(jsonObject_inner.getString("desc"));
	                        bean.setIcon(jsonObject_inner.getString("icon"));
	                        // Empty text and the text "null" (which getString gives for a JSON
	                        // null) both become a real null, so callers only need a null check for
	                        // a missing icon.
	                        if(bean.getIcon()!=null&&(bean.getIcon().equals("")
	                        	||bean.getIcon().toLowerCase(Locale.getDefault()).equals("null")))
	                        {
	                        	bean.setIcon(null);
	                        }
	                        
	                        bean.setLastUpdateTime(jsonObject_inner.getString("lastupdatetime"));
	                        // The same normalisation is applied to the last update time before it
	                        // is stored.
	                        if(bean.getLastUpdateTime()!=null&&(bean.getLastUpdateTime().equals("")
	                        	||bean.getLastUpdateTime().toLowerCase(Locale.getDefault()).equals("null")))
	                        {
	                        	bean.setLastUpdateTime(null);
	                        }
	                        
	                        JSONArray list = jsonObject_inner.getJSONArray("images");
	                        // An empty images array leaves the bean's images and indexs unset
	                        // rather than setting zero-length arrays.
	                        if(list.length() > 0) {
	                            String[] images = new String[list.length()];
	                            int[] indexs = new int[list.length()];
	                            for(int j=0;j<images.length;j++)
	                            {
	                            	// Defaults are set before the try so a bad entry still leaves
	                            	// a slot: images ["a"] with imageindex 2 followed by an entry
	                            	// with url "null" and imageindex 1 gives images ["a", null]
	                            	// and indexs [2, 1].
	                            	images[j] = null;
	                            	indexs[j] = 0;
	                            	try
	                            	{
		                            	images[j] = (list.getJSONObject(j)).getString("url");
		                            	if(images[j]!=null&&(images[j].toLowerCase(Locale.getDefault()).equals("null")
		                                	||images[j].equals("")))
		                                {
		                                	images[j]=null;
		                                }
		                            	// If the url parses but imageindex is missing, the url is
		                            	// kept and the index stays 0, since the catch only prints
		                            	// the error and moves to the next entry.
		                            	indexs[j] = (list.getJSONObject(j)).getInt("imageindex");
	                            	}
	                            	catch(Exception ex)
	                            	{
	                            		ex.printStackTrace();
	                            	}
	                            }
	                            bean.setImages(images);
	                            bean.setIndexs(indexs);
	                         }
	                         
	                         beans.add(bean);
	                     }
	                }
	            }
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	 
		return beans;
	}
	
	/**
	 * 上传文件结果的响应
	 */
	public static String parseUploadFileResultResponseFromJson(Context ctx, byte[] httpBody)
	{
		// Returns body.data.fileshareid on status "0" and null in every other case, including a
		// null body or a parse error.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		 
		String fileshareid = null;
		try {
			if(null != httpBody){
	            String jsonStr = new String(httpBody,"UTF-8");
	            JSONObject jsonObject = new JSONObject(jsonStr);
		
	            // 读取head响应
	            String st = jsonObject.getString("st");
	            HttpMsg.response_st = st;
	            String msg = jsonObject.getString("msg");
	            HttpMsg.response_msg = msg;
	            // 读取body信息
	            if ("0".equals(st))
	            {
	            	JSONObject json_body = jsonObject.getJSONObject("body");
	                JSONObject json_body_data = json_body.getJSONObject("data");
	                fileshareid = json_body_data.getString("fileshareid");
	            }
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	 
		return fileshareid;
	}
	
	/**
	 * 获取门店的评论列表信息
	 */
	public static PSI_OutletCommentListBean parseDownloadPSIOutletCommentListResponseFromJson(Context ctx, byte[] httpBody)
	{
		// Always returns a PSI_OutletCommentListBean; only a successful reply with a positive size
		// fills it.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		 
		PSI_OutletCommentListBean listbean = new PSI_OutletCommentListBean();
		
		try {
			if(null != httpBody){
	            String jsonStr = new String(httpBody,"UTF-8");
	            JSONObject jsonObject = new JSONObject(jsonStr);
		
	            // 读取head响应
	            String st = jsonObject.getString("st");
	            HttpMsg.response_st = st;
	            String msg = jsonObject.getString("msg");
	            HttpMsg.response_msg = msg;
	            // 读取body信息
	            if ("0".equals(st))
	            {
	                JSONObject json_body = jsonObject.getJSONObject("body");
	                JSONObject json_body_data = json_body.getJSONObject("data");
	                // The count comes from data.size, not from the list's length: a list longer
	                // than size is cut short, and a shorter one makes getJSONObject throw.
	                int size = json_body_data.getInt("size");
	                if(size > 0) {
	                	// Size and the array are stored on listbean only after every entry is
	                	// parsed, so any failure leaves the returned bean as newly constructed,
	                	// with no partial list.
	                	PSI_OutletCommentBean[] beans = new PSI_OutletCommentBean[size];
	                    JSONArray body_Array_data = json_body_data.getJSONArray("list");
	                    for (int i = 0; i < size; i++) {
	                        JSONObject jsonObject_inner = body_Array_data.getJSONObject(i);
	                        beans[i]=new PSI_OutletCommentBean();
	                        beans[i].setCommentId(jsonObject_inner.getInt("commentid"));
	                        beans[i].setUserName(jsonObject_inner.getString("username"));
	                        beans[i].setUserloginid(jsonObject_inner.getString("userloginid"));
	                        beans[i].setUserIcon(jsonObject_inner.getString("usericon"));
	                        // The user icon and submit client are each normalised so that empty
	                        // text or "null" become a real null.
	                        if(beans[i].getUserIcon()!=null&&(beans[i].getUserIcon().equals("")
		                        	||beans[i].getUserIcon().toLowerCase(Locale.getDefault()).equals("null")))
		                	    {
	                        		beans[i].setUserIcon(null);
		                	    }

	                        beans[i].setContent(jsonObject_inner.getString("content"));
	                        beans[i].setSubmitClient(jsonObject_inner.getString("submitclient"));
	                        if(beans[i].getSubmitClient()!=null&&(beans[i].getSubmitClient().equals("")
		                        	||beans[i].getSubmitClient().toLowerCase(Locale.getDefault()).equals("null")))
		                	    {
		                        	beans[i].setSubmitClient(null);
		                	    }
	                        beans[i].setRowversion(jsonObject_inner.getString("rowversion"));
	                     }
	                	listbean.setSize(size);
	                    listbean.setOutletCommentBeans(beans);
	                }
	            }
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	 
		return listbean;
	}

	/**
	 * 获取显示次数
	 */
	public static String parsePSIOutletShowNumberResponseFromJson(Context ctx, byte[] httpBody)
	{
		// Returns body.data.shownumber as text on success, and an empty string on a null body,
		// non-"0" status or parse error.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		 
		String showNumber = "";
		try {
			if(null != httpBody){
	            String jsonStr = new String(httpBody,"UTF-8");
	            JSONObject jsonObject = new JSONObject(jsonStr);
		
	            // 读取head响应
	            String st = jsonObject.getString("st");
	            HttpMsg.response_st = st;
	            String msg = jsonObject.getString("msg");
	            HttpMsg.response_msg = msg;
	            // 读取body信息
	            if ("0".equals(st))
	            {
	            	JSONObject json_body = jsonObject.getJSONObject("body");
	                JSONObject json_body_data = json_body.getJSONObject("data");
	                showNumber = json_body_data.getString("shownumber");
	            }
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	 
		return showNumber;
	}
	
	/**
	 * 下载物料信息
	 */
	public static ArrayList<PSI_MaterialProductBean> parseDownloadPSIMaterialProductResponseFromJson(Context ctx, byte[] httpBody)
	{
		// The result tells failures apart: null for a null body or a non-"0" status, an empty list
		// for an empty data array, and the list built so far if JSON parsing fails.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		 
		ArrayList<PSI_MaterialProductBean> list = new ArrayList<PSI_MaterialProductBean>();
		if(null== httpBody){
			// A null body gives null here, unlike the search parsers, which return an empty list
			// in that case.
			list = null;
		}else{
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if (!"0".equals(st)) {
					// A parse error thrown before this point, such as an invalid JSON body, leaves
					// the empty list in place instead of null.
					list = null;
				}else{
					JSONObject json_body = jsonObject.getJSONObject("body");
					JSONArray list_array = json_body.getJSONArray("data");
					int size = list_array.length();
					if(size > 0) {
	                    for (int i = 0; i < size; i++) {
	                        JSONObject jsonObject_inner = list_array.getJSONObject(i);
	                        PSI_MaterialProductBean bean = new PSI_MaterialProductBean();
	                        bean.setId(jsonObject_inner.getInt("id"));
	                        bean.setName(jsonObject_inner.getString("name"));
	                        list.add(bean);
	                     }
	                }
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * 下载门产品型号及需求数量
	 */
	public static String parseDownloadPSIOutletProductModelInfoResponseFromJson(Context ctx, byte[] httpBody)
	{
		// Returns "modelnumber,requirenumber" on success and an empty string otherwise, so callers
		// can split on the comma to get both values.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		String result ="";
		if(null!= httpBody){
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st)) {
					JSONObject json_body = jsonObject.getJSONObject("body");
	                JSONObject json_body_data = json_body.getJSONObject("data");
	                String modelnumber = json_body_data.getString("modelnumber");
	                String requirenumber = json_body_data.getString("requirenumber");
	                // Empty values become a single space so both fields stay non-empty; e.g.
	                // modelnumber "" and requirenumber "5" give " ,5", which a split on the comma
	                // still turns into two parts.
	                if(modelnumber.equals(""))
	                	modelnumber = " ";
	                if(requirenumber.equals(""))
	                	requirenumber = " ";
	                result = modelnumber+","+requirenumber;
				}

			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 上传门店型号及需求数量
	 */
	public static boolean parseSubmitPSIOutletProductModelInfoResponseFromJson(Context ctx, byte[] httpBody)
	{
		// The flag starts false and becomes true only on status "0"; a null body or parse error
		// before the check returns false.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		boolean flag = false;
		if(null!= httpBody){
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st)) {
					// The flag is set before body.data is read, so a "0" reply with no body still
					// returns true: the following getJSONObject throws and the catch leaves the
					// flag as it is.
					flag = true;
					JSONObject json_body = jsonObject.getJSONObject("body");
	                JSONObject json_body_data = json_body.getJSONObject("data");
				}

			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 下载产品样机信息及需求数量
	 */
	public static ArrayList<PSI_ProductPrototypeBean> parseDownloadPSIProductPrototypeInfoResponseFromJson(Context ctx, byte[] httpBody)
	{
		// Returns null for a null body; a non-"0" status or a parse error returns the list as it
		// stands, empty or partly filled, unlike parseDownloadPSIMaterialProductResponseFromJson,
		// which returns null for a non-"0" status.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		ArrayList<PSI_ProductPrototypeBean> list = new ArrayList<PSI_ProductPrototypeBean>();
		if(null== httpBody){
			list = null;
		}else{
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st)) {
					JSONObject json_body = jsonObject.getJSONObject("body");
	                JSONObject json_body_data = json_body.getJSONObject("data");
	                String requireNumber = json_body_data.getString("requirenumber");
	                // An empty requirenumber becomes "0", and that value is copied into every
	                // prototype bean.
	                if(requireNumber.equals(""))
	                	requireNumber="0";
	                JSONArray body_array_data = json_body_data.getJSONArray("imeis");
	                if(body_array_data.length() > 0){
	                	for(int i=0;i<body_array_data.length();i++)
	                	{
	                		JSONObject body_object_inner = body_array_data.getJSONObject(i);
	                		PSI_ProductPrototypeBean bean = new PSI_ProductPrototypeBean();
	                		bean.setImei(body_object_inner.getString("imei"));
	                		bean.setStatus(body_object_inner.getString("status"));
	                		bean.setRemark(body_object_inner.getString("remark"));
	                		// Every downloaded prototype is marked islocal "0" so it can be told
	                		// apart from entries created on the device.
	                		bean.setIslocal("0");
	                		// A null status falls back to "1" and a null remark to two spaces
	                		// before the bean is added.
	                		if(bean.getStatus()==null)
	                		{
	                			bean.setStatus("1");
	                		}
	                		if(bean.getRemark()==null)
	                		{
	                			bean.setRemark("  ");
	                		}
	                		bean.setRequireNum(requireNumber);
	                		list.add(bean);
	                	}
	                }
	
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * 上传产品样机信息
	 */
	public static boolean parseSubmitPSIProductPrototypeInfoResponseFromJson(Context ctx, byte[] httpBody)
	{
		// Status-only check: true when the reply parses and "st" is "0", false otherwise.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		boolean flag = false;
		if(null!= httpBody){
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				if ("0".equals(st)) {
					flag = true;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}


	
	/**
	 * mpts获取当前登陆用户的目标
	 */
	public static ArrayList<MPTS_TargetCompleteRateBean> parseDownloadMPTSMyTargetFromJson(Context ctx, byte[] httpBody)
	{
		// Flattens a three-level target tree into one list in depth-first order, with each bean's
		// level set to 1, 2 or 3; e.g. one group whose first item has one subitem and whose second
		// item has none gives [group(1), item(2), subitem(3), item(2)].
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		 
		ArrayList<MPTS_TargetCompleteRateBean> beans = new ArrayList<MPTS_TargetCompleteRateBean>();
		if(httpBody!=null)
		{
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st))
				{
					JSONObject jsonbody = jsonObject.getJSONObject("body");
					JSONObject jsondata = jsonbody.getJSONObject("data");
					// targetdate is read once from body.data and copied into every bean at every
					// level.
					String date =  jsondata.getString("targetdate");
					JSONArray list = jsondata.getJSONArray("details");
					int size = list.length();
					if(size > 0) {
						for (int i = 0; i < size; i++) {
							// 一级数据
							JSONObject jsonObject_inner = list.getJSONObject(i);
							MPTS_TargetCompleteRateBean bean = new MPTS_TargetCompleteRateBean();
							bean.setItemName(jsonObject_inner.getString("groupname"));
							bean.setItemVolume(jsonObject_inner.getString("groupvolume"));
							bean.setItemWeight(jsonObject_inner.getString("groupweight"));
							bean.setDate(date);
							bean.setLevel(1);
							beans.add(bean);
							
							// optJSONArray returns null when subitems is missing or not an array,
							// so such a group simply has no level-2 rows instead of failing.
							JSONArray sublist = jsonObject_inner.optJSONArray("subitems");
							if(sublist!=null&&sublist.length()>0)
							{
								for(int j=0;j<sublist.length();j++)
								{
									// 二级数据
									JSONObject subjsonObject_inner = sublist.getJSONObject(j);
									MPTS_TargetCompleteRateBean subbean = new MPTS_TargetCompleteRateBean();
									subbean.setItemName(subjsonObject_inner.getString("itemname"));
									subbean.setItemVolume(subjsonObject_inner.getString("itemvolume"));
									subbean.setItemWeight(subjsonObject_inner.getString("itemweight"));
									subbean.setDate(date);
									subbean.setLevel(2);
									beans.add(subbean);
									
									//三级数据
									JSONArray subsublist = subjsonObject_inner.optJSONArray("subsubitems");
									if(subsublist!=null&&subsublist.length()>0)
									{
										for(int k=0;k<subsublist.length();k++)
										{
											JSONObject subsubjsonObject_inner = subsublist.getJSONObject(k);
											MPTS_TargetCompleteRateBean subsubbean = new MPTS_TargetCompleteRateBean();
											subsubbean.setItemName(subsubjsonObject_inner.getString("subitemname"));
											subsubbean.setItemVolume(subsubjsonObject_inner.getString("subitemvolume"));
											subsubbean.setItemWeight(subsubjsonObject_inner.getString("subitemweight"));
											subsubbean.setDate(date);
											subsubbean.setLevel(3);
											beans.add(subsubbean);
										}
									}
								}
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				// The failure is logged only under TAG, with no stack trace, and the beans already
				// added are returned.
				Log.d(TAG,"parseDownloadMPTSMyTargetFromJson failed!");
			}
		}
	 
		return beans;
	}
	
	/**
	 * mpts获取下级目标
	 */
	public static ArrayList<MPTS_TargetCompleteRateBean> parseDownloadMPTSSubTargetFromJson(Context ctx, byte[] httpBody)
	{
		// Two-level version of the target flattening: each group is followed by its items, and no
		// weight is read at either level.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		 
		ArrayList<MPTS_TargetCompleteRateBean> beans = new ArrayList<MPTS_TargetCompleteRateBean>();
		if(httpBody!=null)
		{
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st))
				{
					JSONObject jsonbody = jsonObject.getJSONObject("body");
					JSONObject jsondata = jsonbody.getJSONObject("data");
					String date = jsondata.getString("targetdate");
					JSONArray list = jsondata.getJSONArray("details");
					int size = list.length();
					if(size > 0)
					{
						for (int i = 0; i < size; i++)
						{
							// 一级数据
							JSONObject jsonObject_inner = list.getJSONObject(i);
							MPTS_TargetCompleteRateBean bean = new MPTS_TargetCompleteRateBean();
							bean.setItemName(jsonObject_inner.getString("groupname"));
							bean.setItemVolume(jsonObject_inner.getString("groupvolume"));
							bean.setDate(date);
							bean.setLevel(1);
							beans.add(bean);
							
							JSONArray sublist = jsonObject_inner.optJSONArray("subitems");
							if(sublist!=null&&sublist.length()>0)
							{
								for(int j=0;j<sublist.length();j++)
								{
									// 二级数据
									JSONObject subjsonObject_inner = sublist.getJSONObject(j);
									MPTS_TargetCompleteRateBean subbean = new MPTS_TargetCompleteRateBean();
									subbean.setItemName(subjsonObject_inner.getString("itemname"));
									subbean.setItemVolume(subjsonObject_inner.getString("itemvolume"));
									subbean.setDate(date);
									subbean.setLevel(2);
									beans.add(subbean);
								}
							}
						}
					}
				}
			}
			catch (Exception e) {
				Log.d(TAG,"parseDownloadMPTSSubTargetFromJson failed!");
			}
		}
	 
		return beans;
	}
	
	/**
	 * mpts按门店获取下级目标
	 */
	public static ArrayList<MPTS_TargetCompleteRateBean> parseDownloadMPTSSubTargetByStoreFromJson(Context ctx, byte[] httpBody)
	{
		// Reads the same two-level shape and keys as parseDownloadMPTSSubTargetFromJson, giving
		// group rows at level 1 followed by their item rows at level 2.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		 
		ArrayList<MPTS_TargetCompleteRateBean> beans = new ArrayList<MPTS_TargetCompleteRateBean>();
		if(httpBody!=null)
		{
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st))
				{
					JSONObject jsonbody = jsonObject.getJSONObject("body");
					JSONObject jsondata = jsonbody.getJSONObject("data");
					String date = jsondata.getString("targetdate");
					JSONArray list = jsondata.getJSONArray("details");
					int size = list.length();
					if(size > 0)
					{
						for (int i = 0; i < size; i++)
						{
							// 一级数据
							JSONObject jsonObject_inner = list.getJSONObject(i);
							MPTS_TargetCompleteRateBean bean = new MPTS_TargetCompleteRateBean();
							bean.setItemName(jsonObject_inner.getString("groupname"));
							bean.setItemVolume(jsonObject_inner.getString("groupvolume"));
							bean.setDate(date);
							bean.setLevel(1);
							beans.add(bean);
							
							JSONArray sublist = jsonObject_inner.optJSONArray("subitems");
							if(sublist!=null&&sublist.length()>0)
							{
								for(int j=0;j<sublist.length();j++)
								{
									// 二级数据
									JSONObject subjsonObject_inner = sublist.getJSONObject(j);
									MPTS_TargetCompleteRateBean subbean = new MPTS_TargetCompleteRateBean();
									subbean.setItemName(subjsonObject_inner.getString("itemname"));
									subbean.setItemVolume(subjsonObject_inner.getString("itemvolume"));
									subbean.setDate(date);
									subbean.setLevel(2);
									beans.add(subbean);
								}
							}
						}
					}
				}
			}
			catch (Exception e) {
				Log.d(TAG,"parseDownloadMPTSSubTargetByStoreFromJson failed!");
			}
		}
	 
		return beans;
	}
	
	/**
	 * mpts获取当前登陆用户的达成率
	 */
	public static ArrayList<MPTS_TargetCompleteRateBean> parseDownloadMPTSMyTargetCompleteRateFromJson(Context ctx, byte[] httpBody)
	{
		// Same depth-first three-level flattening as the target parser, but the date comes from
		// summarydate and each level also carries its complete volume and complete rate.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		 
		ArrayList<MPTS_TargetCompleteRateBean> beans = new ArrayList<MPTS_TargetCompleteRateBean>();
		if(httpBody!=null)
		{
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st))
				{
					JSONObject jsonbody = jsonObject.getJSONObject("body");
					JSONObject jsondata = jsonbody.getJSONObject("data");
					String date = jsondata.getString("summarydate");
					JSONArray list = jsondata.getJSONArray("details");
					int size = list.length();
					if(size > 0)
					{
						for (int i = 0; i < size; i++)
						{
							// 一级数据
							JSONObject jsonObject_inner = list.getJSONObject(i);
							MPTS_TargetCompleteRateBean bean = new MPTS_TargetCompleteRateBean();
							bean.setItemName(jsonObject_inner.getString("groupname"));
							bean.setItemVolume(jsonObject_inner.getString("groupvolume"));
							bean.setItemWeight(jsonObject_inner.getString("groupweight"));
							// Complete volume and rate are kept as the server's strings; nothing
							// is computed from volume and weight here.
							bean.setItemCompleteVolume(jsonObject_inner.getString("groupcomplete"));
							bean.setItemCompleteRate(jsonObject_inner.getString("groupcompleterate"));
							bean.setDate(date);
							bean.setLevel(1);
							beans.add(bean);
							
							JSONArray sublist = jsonObject_inner.optJSONArray("subitems");
							if(sublist!=null&&sublist.length()>0)
							{
								for(int j=0;j<sublist.length();j++)
								{
									// 二级数据
									JSONObject subjsonObject_inner = sublist.getJSONObject(j);
									MPTS_TargetCompleteRateBean subbean = new MPTS_TargetCompleteRateBean();
									subbean.setItemName(subjsonObject_inner.getString("itemname"));
									subbean.setItemVolume(subjsonObject_inner.getString("itemvolume"));
									subbean.setItemWeight(subjsonObject_inner.getString("itemweight"));
									subbean.setItemCompleteVolume(subjsonObject_inner.getString("itemcomplete"));
									subbean.setItemCompleteRate(subjsonObject_inner.getString("itemcompleterate"));
									subbean.setDate(date);
									subbean.setLevel(2);
									beans.add(subbean);
									
									//三级数据
									JSONArray subsublist = subjsonObject_inner.optJSONArray("subsubitems");
									if(subsublist!=null&&subsublist.length()>0)
									{
										for(int k=0;k<subsublist.length();k++)
										{
											JSONObject subsubjsonObject_inner = subsublist.getJSONObject(k);
											MPTS_TargetCompleteRateBean subsubbean = new MPTS_TargetCompleteRateBean();
											subsubbean.setItemName(subsubjsonObject_inner.getString("subitemname"));
											subsubbean.setItemVolume(subsubjsonObject_inner.getString("subitemvolume"));
											subsubbean.setItemWeight(subsubjsonObject_inner.getString("subitemweight"));
											subsubbean.setItemCompleteVolume(subsubjsonObject_inner.getString("subitemcomplete"));
											subsubbean.setItemCompleteRate(subsubjsonObject_inner.getString("subitemcompleterate"));
											subsubbean.setDate(date);
											subsubbean.setLevel(3);
											beans.add(subsubbean);
										}
									}
								}
							}
						}
					}
				}
			}
			catch (Exception e) {
				Log.d(TAG,"parseDownloadMPTSMyTargetCompleteRateFromJson failed!");
			}
		}
	 
		return beans;
	}
	
	/**
	 * mpts获取当前登陆用户下级的达成率
	 */
	public static ArrayList<MPTS_TargetCompleteRateBean> parseDownloadMPTSMySublevelTargetCompleteRateFromJson(Context ctx, byte[] httpBody)
	{
		// Two-level version of the complete-rate parser: groups and their items with volume,
		// weight, complete volume and rate, and no level-3 rows.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		 
		ArrayList<MPTS_TargetCompleteRateBean> beans = new ArrayList<MPTS_TargetCompleteRateBean>();
		if(httpBody!=null)
		{
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st))
				{
					JSONObject jsonbody = jsonObject.getJSONObject("body");
					JSONObject jsondata = jsonbody.getJSONObject("data");
					String date = jsondata.getString("summarydate");
					JSONArray list = jsondata.getJSONArray("details");
					int size = list.length();
					if(size > 0)
					{
						for (int i = 0; i < size; i++)
						{
							// 一级数据
							JSONObject jsonObject_inner = list.getJSONObject(i);
							MPTS_TargetCompleteRateBean bean = new MPTS_TargetCompleteRateBean();
							bean.setItemName(jsonObject_inner.getString("groupname"));
							bean.setItemVolume(jsonObject_inner.getString("groupvolume"));
							bean.setItemWeight(jsonObject_inner.getString("groupweight"));
							bean.setItemCompleteVolume(jsonObject_inner.getString("groupcomplete"));
							bean.setItemCompleteRate(jsonObject_inner.getString("groupcompleterate"));
							bean.setDate(date);
							bean.setLevel(1);
							beans.add(bean);
							
							JSONArray sublist = jsonObject_inner.optJSONArray("subitems");
							if(sublist!=null&&sublist.length()>0)
							{
								for(int j=0;j<sublist.length();j++)
								{
									// 二级数据
									JSONObject subjsonObject_inner = sublist.getJSONObject(j);
									MPTS_TargetCompleteRateBean subbean = new MPTS_TargetCompleteRateBean();
									subbean.setItemName(subjsonObject_inner.getString("itemname"));
									subbean.setItemVolume(subjsonObject_inner.getString("itemvolume"));
									subbean.setItemWeight(subjsonObject_inner.getString("itemweight"));
									subbean.setItemCompleteVolume(subjsonObject_inner.getString("itemcomplete"));
									subbean.setItemCompleteRate(subjsonObject_inner.getString("itemcompleterate"));
									subbean.setDate(date);
									subbean.setLevel(2);
									beans.add(subbean);
								}
							}
						}
					}
				}
			}
			catch (Exception e) {
				Log.d(TAG,"parseDownloadMPTSMySublevelTargetCompleteRateFromJson failed!");
			}
		}
	 
		return beans;
	}
	
	/**
	 * mpws获取当前日期周次列表
	 */
	public static ArrayList<MPWS_PeriodItemBean> parseDownloadMPWSPeriodListFromJson(Context ctx, byte[] httpBody)
	{
		// One bean per week period in body.data; view, add and modify are stored as the server's
		// strings, and any missing field ends the loop with the beans gathered so far.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		 
		ArrayList<MPWS_PeriodItemBean> beans = new ArrayList<MPWS_PeriodItemBean>();
		if(httpBody!=null)
		{
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st))
				{
					JSONObject jsonbody = jsonObject.getJSONObject("body");
					JSONArray list = jsonbody.getJSONArray("data");
					int size = list.length();
					if(size > 0)
					{
						for (int i = 0; i < size; i++)
						{
							JSONObject jsonObject_inner = list.getJSONObject(i);
							MPWS_PeriodItemBean bean = new MPWS_PeriodItemBean();
							bean.setName(jsonObject_inner.getString("name"));
							bean.setStartDate(jsonObject_inner.getString("startdate"));
							bean.setEndDate(jsonObject_inner.getString("enddate"));
							bean.setView(jsonObject_inner.getString("view"));
							bean.setAdd(jsonObject_inner.getString("add"));
							bean.setModify(jsonObject_inner.getString("modify"));
							bean.setWeekOfYear(jsonObject_inner.getString("weekofyear"));
							beans.add(bean);
						}
					}
				}
			}
			catch (Exception e) {
				Log.d(TAG,"parseDownloadMPWSPeriodListFromJson failed!");
			}
		}
	 
		return beans;
	}
	
	/**
	 * mpws获取选定周次的排班信息，按orderby给出的星期顺序排列
	 */
	public static ArrayList<MPWS_ScheduleItemBean> parseDownloadMPWSScheduleDetailsFromJson(Context ctx, byte[] httpBody)
	{
		// Parses the week's schedule entries into a temporary list, then copies them into the
		// result in the day order given by data.orderby.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		 
		ArrayList<MPWS_ScheduleItemBean> beans = new ArrayList<MPWS_ScheduleItemBean>();
		if(httpBody!=null)
		{
			try {
				String jsonStr = new String(httpBody,"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// 读取head响应
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				String msg = jsonObject.getString("msg");
				HttpMsg.response_msg = msg;
				// 读取body信息
				if ("0".equals(st))
				{
					JSONObject jsonbody = jsonObject.getJSONObject("body");
					JSONObject jsondata = jsonbody.getJSONObject("data");
					String orderby = jsondata.getString("orderby");
					// The orderby text is broken at commas, and the code treats each piece as a
					// day number to be parsed with Integer.parseInt.
					String[] orderbys = OFUtils.breakStr2Array(orderby, ",");
					JSONArray list = jsondata.getJSONArray("details");
					int size = list.length();
					if(size > 0)
					{
						// Entries go into temps first because the final order comes from orderby,
						// not from the order of details.
						ArrayList<MPWS_ScheduleItemBean> temps = new ArrayList<MPWS_ScheduleItemBean>();
						for (int i = 0; i < size; i++)
						{
							JSONObject jsonObject_inner = list.getJSONObject(i);
							MPWS_ScheduleItemBean bean = new MPWS_ScheduleItemBean();
							bean.setName(jsonObject_inner.getString("name"));
							bean.setDate(jsonObject_inner.getString("date"));
							bean.setStartTime(jsonObject_inner.getString("starttime"));
							bean.setEndTime(jsonObject_inner.getString("endtime"));
							bean.setDayOfWeek(jsonObject_inner.getInt("dayofweek"));
							bean.setWorkStatus(jsonObject_inner.getString("workstatus"));
							bean.setWorkStatusDesc(jsonObject_inner.getString("workstatusdesc"));
							bean.setRemark(jsonObject_inner.getString("remark"));
							temps.add(bean);
						}
						// For each of the first size positions in orderby, the first entry with
						// that dayOfWeek is appended; e.g. orderby "7,1,2" with entries for days
						// 1, 2 and 7 gives the order 7, 1, 2.
						for(int j=0;j<size;j++)
						{
							int orderbyid = Integer.parseInt(orderbys[j]);
							for(int m=0;m<size;m++)
							{
								// Only the first match is taken, so two entries sharing a day
								// yield one row; a day in orderby with no entry adds nothing, and
								// fewer orderby values than entries throws, which the catch turns
								// into a shorter list.
								if(temps.get(m).getDayOfWeek() == orderbyid)
								{
									beans.add(temps.get(m));
									break;
								}
							}
						}
					}
				}
			}
			catch (Exception e) {
				Log.d(TAG,"parseDownloadMPWSPeriodListFromJson failed!");
			}
		}
	 
		return beans;
	}
}
