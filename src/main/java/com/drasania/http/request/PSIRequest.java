/*
 * Builds the JSON request strings the client sends to its server, with one static method per
 * operation, each returning the finished text. Every request method opens a top-level object and
 * calls setCommonJsonRequestStr to write the shared aid, os, ver and lg fields. It then writes its
 * own fixed cmd number, the uid, and a body object whose single data member holds that operation's
 * parameters. data is an object in every request except the back-fill IMEI upload, where it is an
 * array. No state is kept between calls, since each call makes a fresh JSONStringer. JSON errors
 * are printed and a null toString result becomes an empty string, but other runtime exceptions,
 * such as from an empty list or a null bean, still reach the caller.
 */
package com.drasania.http.request;

import com.drasania.common.SettingsModel;
import com.drasania.http.HttpMsg;
import com.drasania.model.MPWS_ScheduleItemBean;
import com.drasania.model.PSI_CheckInOutBean;
import com.drasania.model.PSI_IMEIBean;
import com.drasania.model.PSI_OutletBean;
import com.drasania.model.PSI_ProductPSIBean;
import com.drasania.model.PSI_ProductPrototypeBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * http请求，封装相关请求。 PSI的请求打包
 * 
 */
public class PSIRequest {

	/**
	 * 获取下载文件请求的json字符串
	 * 
	 * @param uid
	 * @param path
	 * @return
	 */
	public static String getDownloadFile_Request(String uid, String path) {
		// The builder is declared outside the try so it is still in scope for toString after the
		// catch. It is assigned on the first line of the try, before anything that can throw, so
		// toString always has an object to work on.
		JSONStringer js = null;
		try {
			js = new JSONStringer();
			// The top-level object must be open before setCommonJsonRequestStr runs, because that
			// method only appends key/value pairs to whichever object is currently open; calling
			// it outside an open object would break the nesting.
			js.object();
			setCommonJsonRequestStr(js);
			js.key("cmd");
			js.value(15L);
			js.key("uid");
			js.value(uid);
			// body holds one object whose only key is data, and data holds this operation's
			// parameters, here just the path, giving the shape {...,"body":{"data":{"path":...}}}.
			js.key("body");
			// 数据段
			js.object();
			js.key("data");
			// 设置data段
			js.object();
			js.key("path");
			js.value(path);
			// The three endObject calls close data, body and the top level, in that order; every
			// object opened must be closed before toString gives the full text.
			js.endObject();
			js.endObject();

			js.endObject();
		} catch (JSONException e) {
			// The exception is printed and not rethrown, so the method carries on to toString with
			// whatever the builder holds.
			e.printStackTrace();
		}
		// When toString yields null the method returns "" instead, so callers get a String from
		// this method, never null.
		String rs = js.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 设置公用请求json串方法
	 * 
	 * @param js
	 * @throws JSONException
	 */
	public static void setCommonJsonRequestStr(JSONStringer js)
			throws JSONException {

		// Writes the four envelope fields shared by every request, in the order aid, os, ver, lg,
		// into the object the caller has already opened. It opens and closes nothing itself, so it
		// must be called between the caller's object() and the matching endObject(). The first
		// three values are read back through a RequestCommon built from HttpMsg.applid and the
		// fixed strings given here, so changing them here changes every request at once.
		RequestCommon comm = new RequestCommon(HttpMsg.applid, "android",
				"v1.0", "0");

		js.key("aid");
		js.value(comm.getApplid());
		js.key("os");
		js.value(comm.getMobileos());
		js.key("ver");
		js.value(comm.getApiversion());
		js.key("lg");
		// The language is read from the SettingsModel singleton each time a request is built, so a
		// setting change shows up in the next request; that instance must already be set when any
		// request method runs.
		js.value(SettingsModel.instance.getLocalLanguage());

	}

	/**
	 * 获取对应门店信息的请求
	 * 
	 * @param uid
	 * @param time
	 * @return
	 */
	public static String getPSIOutletJson_Request(String uid, String time) {
		// Asks for outlet data under command 20. The only parameter is the request time, which is
		// written exactly as the caller's string, with no parsing.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(20L);

			josnt.key("uid");
			josnt.value(uid);

			// The bare braces below only group the nested builder calls to mirror the JSON
			// nesting; they do not change what is written.
			josnt.key("body");// 数据段
			{
				josnt.object();

				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("requesttime");
					josnt.value(time);
					josnt.endObject();
				}
				josnt.endObject();
			}
			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 签到或签出的请求的json串
	 * 
	 * @param uid
	 * @param bean
	 * @return
	 */
	public static String getPSICheckInOutJson_Request(String uid,
			PSI_CheckInOutBean bean) {
		// Sends one check-in or check-out record under command 21, copying eight fields from the
		// bean into data. bean must be non-null: a NullPointerException from its getters is not a
		// JSONException, so it leaves this method uncaught.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(21L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("outletid");
					josnt.value(bean.getOutletid());
					josnt.key("outletname");
					josnt.value(bean.getOutletname());
					josnt.key("checktime");
					josnt.value(bean.getChecktime());
					josnt.key("lon");
					josnt.value(bean.getLon());
					josnt.key("lat");
					josnt.value(bean.getLat());
					// checktype is passed through as the bean holds it; this method itself makes
					// no distinction between checking in and checking out.
					josnt.key("checktype");
					josnt.value(bean.getChecktype());
					josnt.key("image");
					josnt.value(bean.getImage());
					josnt.key("gpstype");
					josnt.value(bean.getGpstype());
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 补登销售台帐的请求json，只打包状态为"B"的条目
	 * 
	 * @param uid
	 * @param iMeis
	 * @return
	 */
	public static String getPSIIMEIJson_Request(String uid,
			ArrayList<PSI_IMEIBean> iMeis) {
		// Builds the back-fill ledger upload under command 22. It is the only request here whose
		// data member is an array of objects rather than a single object.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(22L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.array();
					// Walks every entry but emits only those whose pos_status is "B". For example,
					// three entries with statuses B, A, B yield a two-element array, and if none
					// match, data is an empty array. Each entry's status, and the type of each
					// emitted entry, must be non-null, because equals is called on them.
					for (int i = 0; i < iMeis.size(); i++) {

						if (iMeis.get(i).getPos_status().equals("B")) {
							josnt.object();
							josnt.key("outletid");
							josnt.value(iMeis.get(i).getOutletid());
							josnt.key("outletname");
							josnt.value(iMeis.get(i).getOutletname());
							josnt.key("outletcategory");
							josnt.value(iMeis.get(i).getOutletcategory());
							josnt.key("outletcategoryname");
							josnt.value(iMeis.get(i).getOutletcategoryname());
							josnt.key("outletchannel");
							josnt.value(iMeis.get(i).getOutletchannel());
							josnt.key("outletchannelname");
							josnt.value(iMeis.get(i).getOutletchannelname());
							josnt.key("rowversion");
							josnt.value(iMeis.get(i).getRowversion());
							josnt.key("imei_imei");
							josnt.value(iMeis.get(i).getIMEI());
							josnt.key("type");
							// The numeric type code is turned into the text the request carries:
							// "1" becomes sellin_volume and "2" becomes sellout_volume. These are
							// the only two codes mapped.
							if (iMeis.get(i).getType().equals("1"))
								josnt.value("sellin_volume");
							else if (iMeis.get(i).getType().equals("2"))
								josnt.value("sellout_volume");
							josnt.endObject();
						}

					}

					// The array is closed after the loop whatever its length, so an empty or fully
					// filtered list still produces "data":[].
					josnt.endArray();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获得对应产品数据的请求
	 * 
	 * @param uid
	 * @param requesTime
	 * @param outletCategory
	 * @param outletChannel
	 * @param type
	 * @return
	 */
	public static String getPSIProductJson_Request(String uid,
			String requesTime, Long outletCategory, String outletChannel,
			String type) {
		// Requests product data for one outlet category and channel under command 23.
		// outletCategory is a boxed Long and is handed to the builder as given.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(23L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("requesttime");
					josnt.value(requesTime);
					josnt.key("outletcategory");
					josnt.value(outletCategory);
					josnt.key("outletchannel");
					josnt.value(outletChannel);
					// selltype uses the same code mapping as the IMEI requests, with "1" to
					// sellin_volume and "2" to sellout_volume; type must be non-null since equals
					// is called on it.
					josnt.key("selltype");
					if (type.equals("1"))
						josnt.value("sellin_volume");
					else if (type.equals("2"))
						josnt.value("sellout_volume");
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取当前门店的库存产品列表请求。
	 * 
	 * @param uid
	 * @param requesTime
	 * @param outletCategory
	 * @param outletChannel
	 * @return
	 */
	public static String getPSIInventoryProductJson_Request(String uid,
			String requesTime, Long outletCategory, String outletChannel) {
		// Writes the same three data keys as getPSIProductJson_Request, without selltype, under
		// command 90001.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(90001L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("requesttime");
					josnt.value(requesTime);
					josnt.key("outletcategory");
					josnt.value(outletCategory);
					josnt.key("outletchannel");
					josnt.value(outletChannel);
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 签到搜索的的请求
	 * 
	 * @param uid
	 * @param outletId
	 * @param outletCategory
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static String getPSICheckInOutSearchJson_Request(String uid,
			int outletId, Long outletCategory, String startTime, String endTime) {
		// Searches check-in records under command 25 for one outlet over a time span. The span
		// goes out under the short keys st and et, and the int outlet id is written as a JSON
		// number.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(25L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("outletid");
					josnt.value(outletId);
					josnt.key("outletcategory");
					josnt.value(outletCategory);
					josnt.key("st");
					josnt.value(startTime);
					josnt.key("et");
					josnt.value(endTime);

					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 上传产品信息的请求
	 * 
	 * @param uid
	 * @param list
	 * @param time
	 * @param sellin
	 * @param sellout
	 * @return
	 */
	public static String getPSIOutletVolumeJson_Request(String uid,
			ArrayList<PSI_ProductPSIBean> list, String time, String sellin,
			String sellout) {
		// Uploads per-product sales volumes for one outlet under command 24. list must hold at
		// least one item, because all six outlet fields are read from list.get(0); outlet data on
		// the other items is not read.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(24L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("date");
					josnt.value(time);
					josnt.key("outletid");
					josnt.value(list.get(0).getOutletid());
					josnt.key("outletname");
					josnt.value(list.get(0).getOutletname());
					josnt.key("outletcategory");
					josnt.value(list.get(0).getOutletcategory());
					josnt.key("outletcategoryname");
					josnt.value(list.get(0).getOutletcategoryname());
					josnt.key("outletchannel");
					josnt.value(list.get(0).getOutletchannel());
					josnt.key("outletchannelname");
					josnt.value(list.get(0).getOutletchannelname());

					// The two totals are not computed here from the list items. The caller
					// supplies them as strings and they are written unchanged.
					josnt.key("totalvolumein");
					josnt.value(sellin);
					josnt.key("totalvolumeout");
					josnt.value(sellout);

					josnt.key("list");
					{
						josnt.array();
						for (int i = 0; i < list.size(); i++) {
							// Only items with a non-null volumein are sent, and an item whose
							// volumein is null is left out even if its volumeout is set. For
							// example, items with volumein 5, null and 2 give two entries, for the
							// first and third items.
							if (list.get(i).getVolumein() != null) {
								josnt.object();
								josnt.key("pid");
								josnt.value(list.get(i).getProductid());
								josnt.key("volumein");
								josnt.value(list.get(i).getVolumein());
								josnt.key("volumeout");
								josnt.value(list.get(i).getVolumeout());

								josnt.endObject();
							}

						}
						josnt.endArray();
					}
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取补登台帐存在数据的请求
	 * 
	 * @param uid
	 * @param outletId
	 * @param type
	 * @return
	 */
	public static String getPSIIMEISearchJson_Request(String uid, int outletId,
			String type) {
		// Asks which back-fill records exist for one outlet under command 26, using the same
		// "1"/"2" type mapping as the back-fill upload.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(26L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("outletid");
					josnt.value(outletId);
					josnt.key("type");
					if (type.equals("1"))
						josnt.value("sellin_volume");
					else if (type.equals("2"))
						josnt.value("sellout_volume");
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取台帐销售IMEI的请求数据
	 * 
	 * @param uid
	 * @param outletId
	 * @param outletCategory
	 * @param date
	 * @param type
	 * @return
	 */
	public static String getPSIIMEISalesJson_Request(String uid, int outletId,
			Long outletCategory, String date, String type) {
		// Requests ledger IMEI sales for one outlet and date under command 31. The keys are
		// written in the order date, outletid, outletcategory, type, and type is mapped as in the
		// other IMEI requests.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(31L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("date");
					josnt.value(date);
					josnt.key("outletid");
					josnt.value(outletId);
					josnt.key("outletcategory");
					josnt.value(outletCategory);
					josnt.key("type");
					if (type.equals("1"))
						josnt.value("sellin_volume");
					else if (type.equals("2"))
						josnt.value("sellout_volume");
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 上传产品库存的请求
	 * 
	 * @param uid
	 * @param list
	 * @param time
	 * @param isown
	 * @return
	 */
	public static String getPSIProductInventoryJson_Request(String uid,
			ArrayList<PSI_ProductPSIBean> list, String time, String isown) {
		// Uploads product inventory under command 100001. It uses the same header as the volume
		// upload, with outlet fields from list.get(0), so list must not be empty, followed by the
		// caller's isown string.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(100001L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("date");
					josnt.value(time);
					josnt.key("outletid");
					josnt.value(list.get(0).getOutletid());
					josnt.key("outletname");
					josnt.value(list.get(0).getOutletname());
					josnt.key("outletcategory");
					josnt.value(list.get(0).getOutletcategory());
					josnt.key("outletcategoryname");
					josnt.value(list.get(0).getOutletcategoryname());
					josnt.key("outletchannel");
					josnt.value(list.get(0).getOutletchannel());
					josnt.key("outletchannelname");
					josnt.value(list.get(0).getOutletchannelname());

					josnt.key("isown");
					josnt.value(isown);

					josnt.key("list");
					{
						josnt.array();
						for (int i = 0; i < list.size(); i++) {

							// An item is written only when volumein is non-null, and that same
							// volumein value is what goes out under the inventory key; no separate
							// stock field is read.
							if (list.get(i).getVolumein() != null) {
								josnt.object();
								josnt.key("pid");
								josnt.value(list.get(i).getProductid());
								josnt.key("inventory");
								if (list.get(i).getVolumein() == null) {
									josnt.value("");
								} else {
									josnt.value(list.get(i).getVolumein());
								}
								josnt.endObject();
							}

						}
						josnt.endArray();
					}
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 上传销售数量的请求
	 * 
	 * @param uid
	 * @param list
	 * @param time
	 * @param isOwn
	 * @return
	 */
	public static String getPSIProductVolumeJson_Request(String uid,
			ArrayList<PSI_ProductPSIBean> list, String time, String isOwn) {
		// Uploads sales quantities under command 32. It matches getPSIOutletVolumeJson_Request
		// item for item, but sends isown in place of the two totals.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(32L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("date");
					josnt.value(time);
					josnt.key("outletid");
					josnt.value(list.get(0).getOutletid());
					josnt.key("outletname");
					josnt.value(list.get(0).getOutletname());
					josnt.key("outletcategory");
					josnt.value(list.get(0).getOutletcategory());
					josnt.key("outletcategoryname");
					josnt.value(list.get(0).getOutletcategoryname());
					josnt.key("outletchannel");
					josnt.value(list.get(0).getOutletchannel());
					josnt.key("outletchannelname");
					josnt.value(list.get(0).getOutletchannelname());

					josnt.key("isown");
					josnt.value(isOwn);

					josnt.key("list");
					{
						josnt.array();
						for (int i = 0; i < list.size(); i++) {

							// Items whose volumein is null are left out, as in the other list
							// uploads, so the array can be shorter than list.
							if (list.get(i).getVolumein() != null) {
								josnt.object();
								josnt.key("pid");
								josnt.value(list.get(i).getProductid());
								josnt.key("volumein");
								josnt.value(list.get(i).getVolumein());
								josnt.key("volumeout");
								josnt.value(list.get(i).getVolumeout());
								josnt.endObject();
							}

						}
						josnt.endArray();
					}
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 打包销售台帐的数据请求包
	 * 
	 * @param uid
	 * @param time
	 * @param bean
	 * @param in
	 * @param out
	 * @return
	 */
	public static String getPSIOutletTotalSalesVolumeJson_Request(String uid,
			String time, PSI_OutletBean bean, String in, String out) {
		// Sends only the outlet-level totals for a date under command 33, with no product list.
		// The outlet keys are filled from a PSI_OutletBean's id, name, category and channel
		// getters, so bean must be non-null.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(33L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("date");
					josnt.value(time);
					josnt.key("outletid");
					josnt.value(bean.getOutletid());
					josnt.key("outletname");
					josnt.value(bean.getName());
					josnt.key("outletcategory");
					josnt.value(bean.getCategory());
					josnt.key("outletcategoryname");
					josnt.value(bean.getCategoryname());
					josnt.key("outletchannel");
					josnt.value(bean.getChannel());
					josnt.key("outletchannelname");
					josnt.value(bean.getChannelname());

					josnt.key("totalvolumein");
					josnt.value(in);
					josnt.key("totalvolumeout");
					josnt.value(out);

					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取有销售数据的请求
	 * 
	 * @param uid
	 * @param time
	 * @param outletId
	 * @param outletCategory
	 * @return
	 */
	public static String getPSIHistorySalesJson_Request(String uid,
			String time, int outletId, Long outletCategory) {
		// Asks for the sales data held for one outlet and date under command 28. The outlet id
		// goes out as a number and the date as the caller's string.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(28L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("date");
					josnt.value(time);
					josnt.key("outletid");
					josnt.value(outletId);
					josnt.key("outletcategory");
					josnt.value(outletCategory);
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取升级软件请求的json字符串
	 * 
	 * @param uid
	 * @param appVerCode
	 * @param appVerName
	 * @return
	 */
	public static String getSoftUpdateJson_Request(String uid,
			String appVerCode, String appVerName) {
		// Builds the software update check under command 2, in the same flat builder style as the
		// download request. The version code and name are sent as the strings the caller gives.
		JSONStringer js = null;
		try {
			js = new JSONStringer();
			js.object();
			setCommonJsonRequestStr(js);
			js.key("cmd");
			js.value(2L);
			js.key("uid");
			js.value(uid);
			js.key("body");
			// 数据段
			js.object();
			js.key("data");
			// 设置data段
			js.object();
			js.key("appvercode");
			js.value(appVerCode);
			js.key("appvername");
			js.value(appVerName);
			js.endObject();
			js.endObject();

			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = js.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取门店销售历史的请求json
	 * 
	 * @param uid
	 * @param beginTime
	 * @param endTime
	 * @param outletId
	 * @param outletCategory
	 * @param isOwn
	 * @param type
	 * @return
	 */
	public static String getPSIOutletSalesHistoryJson_Request(String uid,
			String beginTime, String endTime, int outletId,
			Long outletCategory, String isOwn, String type) {
		// Requests an outlet's sales history between two dates under command 36001. Unlike the
		// IMEI requests, type is written as given with no "1"/"2" mapping, so the caller's string
		// goes out unchanged.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(36001L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("startdate");
					josnt.value(beginTime);
					josnt.key("enddate");
					josnt.value(endTime);
					josnt.key("outletid");
					josnt.value(outletId);
					josnt.key("outletcategory");
					josnt.value(outletCategory);
					josnt.key("isown");
					josnt.value(isOwn);
					josnt.key("type");
					josnt.value(type);

					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取门店图片列表的请求json数据内容。
	 * 
	 * @param uid
	 * @param outletId
	 * @param outletCategory
	 * @param iconwidth
	 * @param iconheight
	 * @return
	 */
	public static String getPSIOutletImageListJson_Request(String uid,
			int outletId, Long outletCategory, int iconwidth, int iconheight) {
		// Lists an outlet's images under command 34001. iconwidth and iconheight are ints and are
		// written as JSON numbers.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(34001L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("outletid");
					josnt.value(outletId);
					josnt.key("outletcategory");
					josnt.value(outletCategory);
					josnt.key("iconwidth");
					josnt.value(iconwidth);
					josnt.key("iconheight");
					josnt.value(iconheight);
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取上传门店图片的请求数据
	 * 
	 * @param uid
	 * @param filename
	 * @param fileSize
	 * @param fileType
	 * @param description
	 * @param fileShareId
	 * @param startPos
	 * @param blockSize
	 * @param fileContent
	 * @return
	 */
	public static String getPSIUploadOutletImageFleJson_Request(String uid,
			String filename, int fileSize, String fileType,
			String description, String fileShareId, int startPos,
			int blockSize, String fileContent) {
		// Uploads one block of an image file under command 35002. filesize, startpos and blocksize
		// are written as numbers exactly as passed, and this method does not derive or check any
		// of them against each other or against the content length.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(35002L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("filename");
					josnt.value(filename);
					josnt.key("filesize");
					josnt.value(fileSize);
					josnt.key("filetype");
					josnt.value(fileType);
					josnt.key("filedesc");
					josnt.value(description);
					josnt.key("fileshareid");// 为null时发送空串
					if (fileShareId != null) {
						josnt.value(fileShareId);
					} else {
						josnt.value("");
					}
					josnt.key("startpos");
					josnt.value(startPos);
					josnt.key("blocksize");
					josnt.value(blockSize);
					// content is written as a plain JSON string, so any encoding of the file data
					// has to be done by the caller before this call.
					josnt.key("content");
					josnt.value(fileContent);
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取绑定图片描述的JSON数据的请求
	 * 
	 * @param uid
	 * @param outletId
	 * @param outletCategory
	 * @param fileShareId
	 * @param imageKey
	 * @param description
	 * @param imageIndex
	 * @return
	 */
	public static String getPSIOutletImageBindJson_Request(String uid,
			int outletId, Long outletCategory, String fileShareId,
			String imageKey, String description, int imageIndex) {
		// Binds a description and index to an uploaded image under command 35003. fileShareId,
		// imageKey and description are handed to the builder as given, with no null substitution
		// in this method.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(35003L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("outletid");
					josnt.value(outletId);
					josnt.key("outletcategory");
					josnt.value(outletCategory);
					josnt.key("fileshareid");
					josnt.value(fileShareId);
					josnt.key("imagekey");
					josnt.value(imageKey);
					josnt.key("desc");
					josnt.value(description);
					josnt.key("imageindex");
					josnt.value(imageIndex);
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取门店评价信息的请求
	 * 
	 * @param uid
	 * @param outletId
	 * @param outletCategory
	 * @param commentid
	 * @param length
	 * @return
	 */
	public static String getPSIOutletCommentListJson_Request(String uid,
			int outletId, Long outletCategory, int commentid, int length) {
		// Fetches outlet comments under command 37001, with commentid and length written as the
		// int values the caller passes.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(37001L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("outletid");
					josnt.value(outletId);
					josnt.key("outletcategory");
					josnt.value(outletCategory);
					josnt.key("commentid");
					josnt.value(commentid);
					josnt.key("length");
					josnt.value(length);
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 根据时间区间获取补登台帐内容的请求json
	 * 
	 * @param uid
	 * @param outletId
	 * @param type
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static String getPSIIMEISearchByPeriodJson_Request(String uid,
			int outletId, String type, String startTime, String endTime) {
		// Period form of getPSIIMEISearchJson_Request under command 26001. It sends the same
		// outlet id and mapped type, plus startdate and enddate strings written after the type.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(26001L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("outletid");
					josnt.value(outletId);
					josnt.key("type");
					if (type.equals("1"))
						josnt.value("sellin_volume");
					else if (type.equals("2"))
						josnt.value("sellout_volume");
					josnt.key("startdate");
					josnt.value(startTime);
					josnt.key("enddate");
					josnt.value(endTime);
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取是否展示门店或者已入驻的评价数值信息
	 * 
	 * @param uid
	 * @param outletId
	 * @param outletCategory
	 * @return
	 */
	public static String getPSIOutletShowNumberJson_Request(String uid,
			int outletId, long outletCategory) {
		// Reads the show-number value for an outlet under command 100002. outletCategory is a
		// primitive long here, so unlike the Long parameters elsewhere it cannot be null.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(100002L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("outletid");
					josnt.value(outletId);
					josnt.key("outletcategory");
					josnt.value(outletCategory);
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 提交展示门店或者已入驻评价数值信息到服务器
	 * 
	 * @param uid
	 * @param outletId
	 * @param outletCategory
	 * @param showNumber
	 * @return
	 */
	public static String submitPSIOutletShowNumberJson_Request(String uid,
			int outletId, long outletCategory, String showNumber) {
		// Writes the same two outlet keys as the read request, plus shownumber as a string, under
		// command 100003.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(100003L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("outletid");
					josnt.value(outletId);
					josnt.key("outletcategory");
					josnt.value(outletCategory);
					josnt.key("shownumber");
					josnt.value(showNumber);
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取物料预约申请的产品库存
	 * 
	 * @param uid
	 * @param outletID
	 * @param outletCategory
	 * @param outletChannel
	 * @param materialType
	 * @return
	 */
	public static String getPSIMaterialProductJson_Request(String uid,
			int outletID, long outletCategory, String outletChannel,
			String materialType) {
		// Requests material product stock for an outlet under command 100004. materialtype is sent
		// as the caller's string after the outlet id, category and channel.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(100004L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("outletid");
					josnt.value(outletID);
					josnt.key("outletcategory");
					josnt.value(outletCategory);
					josnt.key("outletchannel");
					josnt.value(outletChannel);
					josnt.key("materialtype");
					josnt.value(materialType);
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取对应产品的物料申请单请求
	 * 
	 * @param uid
	 * @param outletID
	 * @param outletCategory
	 * @param productId
	 * @return
	 */
	public static String getPSIOutletProductModelInfoJson_Request(String uid,
			int outletID, long outletCategory, int productId) {
		// Fetches the material request form for one product at an outlet under command 100005. Its
		// three keys are the same ones the submit request below starts with.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(100005L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("outletid");
					josnt.value(outletID);
					josnt.key("outletcategory");
					josnt.value(outletCategory);
					josnt.key("productid");
					josnt.value(productId);
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 提交对应产品的物料申请单
	 * 
	 * @param uid
	 * @param outletID
	 * @param outletCategory
	 * @param productId
	 * @param modelNumber
	 * @param requireNumber
	 * @return
	 */
	public static String submitPSIOutletProductModelInfoJson_Request(
			String uid, int outletID, long outletCategory, int productId,
			String modelNumber, String requireNumber) {
		// Submits that form under command 100006, adding modelnumber and requirenumber as strings
		// after the three identifying keys.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(100006L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("outletid");
					josnt.value(outletID);
					josnt.key("outletcategory");
					josnt.value(outletCategory);
					josnt.key("productid");
					josnt.value(productId);
					josnt.key("modelnumber");
					josnt.value(modelNumber);
					josnt.key("requirenumber");
					josnt.value(requireNumber);
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取对应产品的样机信息的请求
	 * 
	 * @param uid
	 * @param outletID
	 * @param outletCategory
	 * @param productid
	 * @return
	 */
	public static String getPSIProductPrototypeInfoJson_Request(String uid,
			int outletID, long outletCategory, int productid) {
		// Fetches sample-device info for a product under command 100007, using the same three
		// identifying keys as the model info requests.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(100007L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("outletid");
					josnt.value(outletID);
					josnt.key("outletcategory");
					josnt.value(outletCategory);
					josnt.key("productid");
					josnt.value(productid);
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 提交对应产品的样机信息的请求
	 * 
	 * @param uid
	 * @param outletID
	 * @param outletCategory
	 * @param productid
	 * @param requirenumber
	 * @param imeistray
	 * @return
	 */
	public static String submitPSIProductPrototypeInfoJson_Request(String uid,
			int outletID, long outletCategory, int productid,
			String requirenumber, ArrayList<PSI_ProductPrototypeBean> imeistray) {
		// Submits sample-device info under command 100008. data holds the identifying keys plus a
		// nested prototypeinfo object, which carries the required count and an array of IMEI
		// entries.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(100008L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("outletid");
					josnt.value(outletID);
					josnt.key("outletcategory");
					josnt.value(outletCategory);
					josnt.key("productid");
					josnt.value(productid);

					josnt.key("prototypeinfo");
					{
						josnt.object();
						josnt.key("requirenumber");
						// An empty or null requirenumber is sent as "0". The empty check uses
						// "".equals, so a null argument does not throw there, and the null check
						// then catches it. For example, "" and null both give "0", while "3" stays
						// "3".
						josnt.value("".equals(requirenumber)
								|| requirenumber == null ? "0" : requirenumber);
						josnt.key("imeis");
						{
							josnt.array();
							// Null slots in imeistray are skipped. Each remaining bean's status
							// goes out under type and its remark under note, and imeistray itself
							// must be non-null.
							for (int i = 0; i < imeistray.size(); i++) {
								if (imeistray.get(i) != null) {
									josnt.object();
									josnt.key("imei");
									josnt.value(imeistray.get(i).getImei());
									josnt.key("type");
									josnt.value(imeistray.get(i).getStatus());
									josnt.key("note");
									josnt.value(imeistray.get(i).getRemark());
									josnt.endObject();
								}
							}
							// Closing order matters here: the imeis array, then prototypeinfo,
							// then data, and only then body and the top level; a skipped close
							// leaves the builder unable to finish the document.
							josnt.endArray();
						}
						josnt.endObject();
					}
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取删除对应产品的样机信息的请求
	 * 
	 * @param uid
	 * @param outletID
	 * @param outletCategory
	 * @param productid
	 * @param imeistray
	 * @return
	 */
	public static String deletePSIProductPrototypeInfoJson_Request(String uid,
			int outletID, long outletCategory, int productid,
			ArrayList<PSI_ProductPrototypeBean> imeistray) {
		// Asks to delete sample-device entries under command 100009. Here imeis sits directly in
		// data rather than inside a prototypeinfo object, and each entry carries only its imei.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(100009L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("outletid");
					josnt.value(outletID);
					josnt.key("outletcategory");
					josnt.value(outletCategory);
					josnt.key("productid");
					josnt.value(productid);
					josnt.key("imeis");
					{
						josnt.array();
						// Null entries are skipped, so a list of [A, null, B] sends two imei
						// objects and an all-null list sends "imeis":[].
						for (int i = 0; i < imeistray.size(); i++) {
							if (imeistray.get(i) != null) {
								josnt.object();
								josnt.key("imei");
								josnt.value(imeistray.get(i).getImei());
								josnt.endObject();
							}
						}
						josnt.endArray();
					}
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取我的任务列表
	 * 
	 * @param uid
	 * @return
	 */
	public static String getMPTSMyTargetJson_Request(String uid) {
		// Requests the user's own task list under command 180001. Nothing is sent but uid, yet the
		// data object is still opened and closed, so the body.data shape matches the other
		// requests.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(180001L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取下级门店销售任务列表
	 * 
	 * @param uid
	 * @param categorypath
	 * @return
	 */
	public static String getMPTSMySublevelTargetJson_Request(String uid,
			String categorypath) {
		// Requests the subordinate outlets' sales tasks under command 180002, scoped only by the
		// caller's categorypath string.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(180002L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("categorypath");
					josnt.value(categorypath);
					josnt.endObject();
				}
				josnt.endObject();
			}
			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取下级门店列表。
	 * 
	 * @param uid
	 * @param categorypath
	 * @return
	 */
	public static String getMPTSMySublevelTargetByStoreJson_Request(String uid,
			String categorypath) {
		// Same body as the previous request, with only categorypath, but under command 180003.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(180003L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("categorypath");
					josnt.value(categorypath);
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取完成率。销售和配送目标
	 * 
	 * @param uid
	 * @return
	 */
	public static String getMPTSMyTargetCompleteRateJson_Request(String uid) {
		// Completion rate request under command 180004, with an empty data object like the
		// own-task-list request.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(180004L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 下级任务完成率
	 * 
	 * @param uid
	 * @param categorypath
	 * @return
	 */
	public static String getMPTSMySublevelTargetCompleteRateJson_Request(
			String uid, String categorypath) {
		// Subordinate completion rate under command 180005, again scoped only by categorypath.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(180005L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("categorypath");
					josnt.value(categorypath);
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取周期列表的json数据。
	 * 
	 * @param uid
	 * @return
	 */
	public static String getMPWSPeriodListJson_Request(String uid) {
		// Requests the list of schedule periods under command 180006, with an empty data object.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(180006L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取周期内的工作表
	 * 
	 * @param uid
	 * @param weekOfYear
	 * @return
	 */
	public static String getMPWSPeriodDetailsJson_Request(String uid,
			String weekOfYear) {
		// Requests one period's work schedule under command 180007. weekofyear is sent as the
		// caller's string, under the same key the submit request below uses.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(180007L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");

				// 设置data段
				{
					josnt.object();
					josnt.key("weekofyear");
					josnt.value(weekOfYear);
					josnt.endObject();
				}

				josnt.endObject();
			}

			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}

	/**
	 * 获取提交工作表数据的json包。数据包含该周期的具体工作表信息
	 * 
	 * @param uid
	 * @param weekOfYear
	 * @param list
	 * @return
	 */
	public static String submitMPWSPeriodDetailsJson_Request(String uid,
			String weekOfYear, ArrayList<MPWS_ScheduleItemBean> list) {
		// Submits a period's schedule under command 180008, writing weekofyear followed by a
		// details array with one object per schedule item.
		JSONStringer josnt = null;
		try {
			josnt = new JSONStringer();
			josnt.object();
			setCommonJsonRequestStr(josnt);
			josnt.key("cmd");
			josnt.value(180008L);
			josnt.key("uid");
			josnt.value(uid);
			josnt.key("body");// 数据段
			{
				josnt.object();
				josnt.key("data");
				// 设置data段
				{
					josnt.object();
					josnt.key("weekofyear");
					josnt.value(weekOfYear);
					josnt.key("details");
					{
						josnt.array();
						// Unlike the other list uploads, no item is filtered and every element is
						// written. list must therefore be non-null and free of null items, and an
						// empty list gives "details":[].
						for (int i = 0; i < list.size(); i++) {
							josnt.object();
							josnt.key("name");
							josnt.value(list.get(i).getName());
							josnt.key("date");
							josnt.value(list.get(i).getDate());
							josnt.key("starttime");
							josnt.value(list.get(i).getStartTime());
							josnt.key("endtime");
							josnt.value(list.get(i).getEndTime());
							josnt.key("dayofweek");
							josnt.value(list.get(i).getDayOfWeek());
							josnt.key("workstatus");
							josnt.value(list.get(i).getWorkStatus());
							josnt.key("workstatusdesc");
							josnt.value(list.get(i).getWorkStatusDesc());
							josnt.key("remark");
							josnt.value(list.get(i).getRemark());
							josnt.endObject();

						}
						josnt.endArray();
					}

					josnt.endObject();
				}

				josnt.endObject();
			}
			josnt.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String rs = josnt.toString();
		rs = (rs == null) ? "" : rs;
		return rs;
	}
	
}
