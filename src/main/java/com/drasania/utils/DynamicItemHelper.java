/*
 * Turns a JSON array of dynamic form item definitions into DynamicItemBean objects, choosing
 * localized texts from {"zh","en"} objects by the language setting, and writes values back as a
 * propkey/propvalue JSON array. Option lists are code[=]name pairs joined by "[OF]"; they become
 * sub-option beans, and selected codes are mapped back to names. getMenuList attaches options,
 * defaults switch values, then uses groupingDynamicItem to emit each group's header bean followed
 * by its sorted members. The parsing and formatting methods catch exceptions and return null or
 * partial results instead of throwing.
 */
package com.drasania.utils;

import android.text.TextUtils;
import android.util.Log;

import com.drasania.common.SettingsModel;
import com.drasania.model.CheckItemResultBean;
import com.drasania.model.CheckItemSubOptionBean;
import com.drasania.model.DynamicItemBean;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DynamicItemHelper {
	private static final String TAG = "CheckItemHelper";

	/**
	 * Create a check item array from a JSON array string
	 */
	public static DynamicItemBean[] getCheckItemBeans(String strCheckItems) {

		// Null input, an empty array or any parse error gives null; the array is filled only after
		// every element is read, so one bad element (say a missing "datatype" key) discards the
		// whole result.
		DynamicItemBean[] checkItemBeans = null;

		try {

			if (strCheckItems == null) {
				return checkItemBeans;
			}
			JSONArray checkItemJSONArray = new JSONArray(strCheckItems);
			if (checkItemJSONArray == null || checkItemJSONArray.length() <= 0) {
				return checkItemBeans;
			}

			ArrayList<DynamicItemBean> checkItemBeanList = new ArrayList<DynamicItemBean>();
			for(int i = 0; i < checkItemJSONArray.length(); i++){
				DynamicItemBean dib = new DynamicItemBean();
				JSONObject jo = checkItemJSONArray.getJSONObject(i);
				// propkey, proplabel, propvalue, datatype, inputtype, propdesc, suboptions, group
				// (an object), propindex, optional and defaultvalue are required; the other keys
				// are read with opt calls or null checks.
				dib.setPropkey(jo.getString("propkey"));
				dib.setProplabel(getLocalValue(jo.getString("proplabel")) );
				dib.setPropvalue(jo.getString("propvalue"));
				dib.setDatatype(jo.getString("datatype"));
				dib.setInputtype(jo.getString("inputtype"));
				dib.setPropdesc(jo.getString("propdesc"));
				// The localized value is used when suboptions parses as an object holding the
				// current language key; otherwise the raw string is kept.
				if (getLocalValue(jo.getString("suboptions")) != null) {
					dib.setSuboptions(getLocalValue(jo.getString("suboptions")));
				} else {
					dib.setSuboptions(jo.getString("suboptions"));
				}
				dib.setGroup(jo.getJSONObject("group").toString());
				dib.setPropindex(jo.getInt("propindex"));
				dib.setOptional(jo.getString("optional"));
				dib.setDefaultValue(jo.getString("defaultvalue"));
				dib.setIsdynamic( jo.optBoolean("isdynamic", false) );
				dib.setField( jo.optString("field", "") );
				// Set only when present and positive, so 0 or a negative value leaves the bean's
				// default.
				if(!jo.isNull("dynamicid") && jo.optLong("dynamicid")>0) dib.setDynamicid( jo.getLong("dynamicid") );
				if(!jo.isNull("entityid") && jo.optLong("entityid")>0) dib.setEntityid( jo.getLong("entityid") );
				dib.setIshidden( jo.optBoolean("ishidden", false) );
				// readonly is inverted into editable; an absent or JSON null value means editable.
				if(!jo.isNull("readonly")){
					dib.setEditable( !jo.getBoolean("readonly") );
				}else {
					dib.setEditable( true );
				}
				checkItemBeanList.add(dib);
			}
			checkItemBeans = new DynamicItemBean[checkItemJSONArray.length()];
			for(int i = 0; i < checkItemBeanList.size(); i++){
				checkItemBeans[i] = checkItemBeanList.get(i);
			}

		} catch (Exception e) {
			Log.d(TAG, "getCheckItemBeans from extra failed!", e);
		}

		return checkItemBeans;
	}

	/**
	 * Create sub-option array for check item
	 */
	public static CheckItemSubOptionBean[] getSubOptionBeans(String subOptions) {
		CheckItemSubOptionBean[] subOptionBeans = null;
		try {

			if (subOptions == null) {
				return subOptionBeans;
			}
			if (subOptions.equals("")) {
				return subOptionBeans;
			}

			String[] options = OFUtils.breakStr2Array(subOptions, "[OF]");

			if (options != null) {

				subOptionBeans = new CheckItemSubOptionBean[options.length];
				// Each option splits on "[=]" into code and name, e.g. "1[=]Yes[OF]0[=]No" gives
				// codes 1 and 0 with names Yes and No. The array exists before the loop, so an
				// exception midway is logged and the array is returned with the remaining slots
				// null.
				for (int i = 0; i < options.length; i++) {
					subOptionBeans[i] = new CheckItemSubOptionBean();
					String[] options2 = OFUtils.breakStr2Array(options[i], "[=]");
					subOptionBeans[i].setCode(options2[0]);
					subOptionBeans[i].setName(options2[1]);
				}

			}

		} catch (Exception e) {
			Log.d(TAG, "getSubOptionBeans failed!" + subOptions, e);
		}

		return subOptionBeans;
	}

	/**
	 * Create the result JSON string (propkey/propvalue pairs) for check items
	 */
	public static String genCheckItemsResult(
			ArrayList<DynamicItemBean> checkItemBeans) {

		// Writes the items in list order, e.g. key "a" with value "Y" gives
		// [{"propkey":"a","propvalue":"Y"}]; an empty list gives [], and a null list is caught and
		// gives null.
		String result = null;

		try {

			JSONStringer checkObjectJSONStringer = new JSONStringer();
			checkObjectJSONStringer.array();
			for (int i = 0; i < checkItemBeans.size(); i++) {

				checkObjectJSONStringer.object();
				checkObjectJSONStringer.key("propkey");
				checkObjectJSONStringer.value(checkItemBeans.get(i).getPropkey());
				checkObjectJSONStringer.key("propvalue");
				checkObjectJSONStringer.value(checkItemBeans.get(i).getPropvalue());
				checkObjectJSONStringer.endObject();
			}
			checkObjectJSONStringer.endArray();

			result = checkObjectJSONStringer.toString();

		} catch (Exception e) {
			Log.d(TAG, "genCheckObjectResult failed!", e);
		}

		return result;
	}

	/**
	 * Create the result JSON string (propkey/propvalue pairs) for check items
	 */
	public static String genCheckItemsResult(DynamicItemBean[] checkItemBeans) {

		// Array overload producing the same output as the list version.
		String result = null;

		try {

			JSONStringer checkObjectJSONStringer = new JSONStringer();
			checkObjectJSONStringer.array();
			for (int i = 0; i < checkItemBeans.length; i++) {

				checkObjectJSONStringer.object();
				checkObjectJSONStringer.key("propkey");
				checkObjectJSONStringer.value(checkItemBeans[i].getPropkey());
				checkObjectJSONStringer.key("propvalue");
				checkObjectJSONStringer.value(checkItemBeans[i].getPropvalue());
				checkObjectJSONStringer.endObject();
			}
			checkObjectJSONStringer.endArray();

			result = checkObjectJSONStringer.toString();

		} catch (Exception e) {
			Log.d(TAG, "genCheckObjectResult failed!", e);
		}

		return result;
	}

	/**
	 * Create checkItem result array from a json string
	 */
	public static CheckItemResultBean[] getCheckItemResultBeans(String strCheckItems) {

		// Each element needs propkey and propvalue, mapped to item code and result; null, empty or
		// unparsable input gives null, and an error on a later element leaves the beans from there
		// on null.
		CheckItemResultBean[] beans = null;

		try {

			if (strCheckItems == null) {
				return beans;
			}
			JSONArray jsonArray = new JSONArray(strCheckItems);
			if (jsonArray == null || jsonArray.length() <= 0) {
				return beans;
			}

			beans = new CheckItemResultBean[jsonArray.length()];

			for (int i = 0; i < beans.length; i++) {

				beans[i] = new CheckItemResultBean();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				beans[i].setItemCode(jsonObject.getString("propkey"));
				beans[i].setItemResult(jsonObject.getString("propvalue"));
			}

		} catch (Exception e) {
			Log.d(TAG, "CheckItemResultBean from extra failed!", e);
		}

		return beans;
	}

	/**
	 * Get single option name.
	 */
	public static String getSingleSubOptionName(CheckItemSubOptionBean[] checkItemOptionBeans, String result) {

		// Name of the first option whose code equals result exactly; null when the array is null
		// or nothing matches.
		String subOptionName = null;
		if (checkItemOptionBeans == null) {
			return subOptionName;
		}

		try {

			for (int i = 0; i < checkItemOptionBeans.length; i++) {

				if (checkItemOptionBeans[i].getCode().equals(result)) {
					subOptionName = checkItemOptionBeans[i].getName();
					break;
				}
			}

		} catch (Exception e) {
			Log.d(TAG, "getSingleSubOptionName failed!", e);
		}

		return subOptionName;
	}

	/**
	 * Get Multiple option name.
	 */
	public static String getMultipleSubOptionName(CheckItemSubOptionBean[] checkItemOptionBeans, String result) {

		// result holds selected codes joined by "[OF]"; matching names are joined with newlines in
		// the options' order, not the selection's, e.g. options A→Alpha, B→Beta and result
		// "B[OF]A" give "Alpha\nBeta". No match gives "", a null array gives null.
		String subOptionName = null;
		if (checkItemOptionBeans == null) {
			return subOptionName;
		}

		try {

			subOptionName = "";
			for (int i = 0; i < checkItemOptionBeans.length; i++) {
				
				String[] results = OFUtils.breakStr2Array(result, "[OF]");
				
				for( int j = 0; j< results.length; j++){
					
					if (checkItemOptionBeans[i].getCode().equals(results[j])) {
						
						if( subOptionName.equals("") ){
							subOptionName = checkItemOptionBeans[i].getName();
						}
						else{
							subOptionName = subOptionName + "\n" + checkItemOptionBeans[i].getName();
						}
						break;
					}
					
				}

			}

		} catch (Exception e) {
			Log.d(TAG, "getSingleSubOptionName failed!", e);
		}

		return subOptionName;
	}
	
	/**
	 * Null or empty input gives an empty list; null entries are skipped.
	 */
	public static ArrayList<DynamicItemBean> getMenuList(DynamicItemBean[] checkItemBeans){
		ArrayList<DynamicItemBean> checkJobItemList = new ArrayList<DynamicItemBean>();
		ArrayList<DynamicItemBean> newCheckJobItemList = new ArrayList<DynamicItemBean>();
		if (checkItemBeans != null) {

			if (checkItemBeans.length > 0) {

				for (int i = 0; i < checkItemBeans.length; i++) {

					if (checkItemBeans[i] != null ) {

						checkItemBeans[i]
								.setItemOptionBeans(DynamicItemHelper.getSubOptionBeans(checkItemBeans[i].getSuboptions()));
					

						// A switch whose value is null or empty starts at "N", unless a non-empty
						// default value is set, which takes its place.
						if (checkItemBeans[i].getInputtype().equals("switch")) {

							if (checkItemBeans[i].getPropvalue() == null) {

								checkItemBeans[i].setPropvalue("N");
								if(checkItemBeans[i].getDefaultValue() != null && !checkItemBeans[i].getDefaultValue().equals("")){
									checkItemBeans[i].setPropvalue(checkItemBeans[i].getDefaultValue());
								}
							}

							else if (checkItemBeans[i].getPropvalue().equals("")) {

								checkItemBeans[i].setPropvalue("N");
								if(checkItemBeans[i].getDefaultValue() != null && !checkItemBeans[i].getDefaultValue().equals("")){
									checkItemBeans[i].setPropvalue(checkItemBeans[i].getDefaultValue());
								}
							}

						}

						checkJobItemList.add( checkItemBeans[i] );
					}

				}

				ArrayList<ArrayList<DynamicItemBean>> toatlList = groupingDynamicItem( checkJobItemList );

				for( int k = 0; k < toatlList.size(); k++ ){
					
					ArrayList<DynamicItemBean> templist = toatlList.get(k);
					DynamicItemBean group = null;
					ArrayList<DynamicItemBean> list = new ArrayList<DynamicItemBean>();
					// Each group list holds one header (isGroup "Y") and members marked "N"; the
					// header goes first and only the members are sorted, so the output reads
					// header, members, next header, and so on.
					for(int w = 0; w < templist.size(); w++){
						
						if( templist.get(w).getIsGroup().equals("N") ){
							
							list.add( templist.get(w) );
						}
						else{
							group = templist.get(w);
						}
					}
					
					newCheckJobItemList.add( group );
					Collections.sort(list, new ComparatorDynamicItemBean() );
					newCheckJobItemList.addAll( list );
				}

			}
		}
		return newCheckJobItemList;
	}


	public static ArrayList<CheckItemSubOptionBean> getSubOptionList(DynamicItemBean checkItemBean){
		
		ArrayList<CheckItemSubOptionBean> subOptionList = new ArrayList<CheckItemSubOptionBean>();
		
		if(checkItemBean != null && checkItemBean.getItemOptionBeans() != null ){
			
			for(int i = 0; i < checkItemBean.getItemOptionBeans().length; i++){
				
				CheckItemSubOptionBean subOptionBean = checkItemBean.getItemOptionBeans()[i];
				subOptionList.add( subOptionBean );
			}
		}
		return subOptionList;
	}
	
	
	/**
	 * Reads "zh" when the language setting is 0, otherwise "en", e.g. {"zh":"x","en":"Name"} with
	 * setting 1 gives "Name"; a null or non-object string, or a missing key, gives null.
	 */
	public static String getLocalValue(String jsonString){
		
		String name = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			int sign = SettingsModel.instance.getLocalLanguage();
			if(sign == 0){//0:表示中文
				name = jsonObject.getString("zh");
			}
			else{//其他:表示英文
				name = jsonObject.getString("en");
			}
			
		} catch (Exception e) {
		}

		return name;
	}
	
	
	
	/**
	 * The first pass builds one header bean per distinct group (index, code, localized name) and
	 * keeps the headers sorted; the second pass gives each header the items whose group code and
	 * localized name match it.
	 */
	public static ArrayList<ArrayList<DynamicItemBean>> groupingDynamicItem( ArrayList<DynamicItemBean> checkJobItemList ){
		
		ArrayList<ArrayList<DynamicItemBean>> totalList = new ArrayList<ArrayList<DynamicItemBean>>();
		
		ArrayList<DynamicItemBean> groups = new ArrayList<DynamicItemBean>();
		for( DynamicItemBean obj : checkJobItemList ){
			
			DynamicItemBean groupItem = new DynamicItemBean();
			
			try {
				JSONObject jsonObject = new JSONObject(obj.getGroup());
			
				groupItem.setIsGroup("Y");
				groupItem.setPropindex(jsonObject.getInt("index"));
				groupItem.setPropkey(jsonObject.getString("code"));
				groupItem.setProplabel(getLocalValue(jsonObject.getString("name")));
				
				if( !filterGroups( groups, groupItem ) ){
					groups.add( groupItem );
					
				}
				
				Collections.sort(groups, new ComparatorDynamicItemBean() );
			} catch (JSONException e) {
				// A group that fails to parse adds no header; the exception is only printed.
				e.printStackTrace();
			}
			
			

		}

		if( groups != null ){
			for( DynamicItemBean obj : groups ){
				
				ArrayList<DynamicItemBean> groupList = new ArrayList<DynamicItemBean>();
				groupList.add( obj );
				
				for( DynamicItemBean item : checkJobItemList ){
					
					try {
						
						
						JSONObject jsonObject = new JSONObject(item.getGroup());
						String str = getLocalValue(jsonObject.getString("name"));
						
						
						// Only code and localized name are compared, not index, so two headers
						// that differ only in index both receive the same items.
						if(jsonObject.getString("code").equals(obj.getPropkey()) && TextUtils.equals( obj.getProplabel(), str ) ){
							
							// The original bean is marked, so the list passed in changes too.
							item.setIsGroup("N");
							groupList.add( item );
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}
				
				totalList.add( groupList );
			}
		}

		return totalList;
	}
	
	/**
	 * True when the list already has a header with the same index, key and label; labels compare
	 * null-safely, so two null labels count as equal.
	 */
	private static boolean filterGroups( ArrayList<DynamicItemBean> list, DynamicItemBean obj ){
		
		boolean isExisted = false;

		for( int i = 0; i < list.size(); i++ ){
			
			if( list.get(i).getPropindex() == obj.getPropindex()
					&& TextUtils.equals( list.get(i).getProplabel(), obj.getProplabel() )
					&& list.get(i).getPropkey().equals( obj.getPropkey() ) ){
				
				isExisted = true;
				break;
			}
		}
		
		return isExisted;

	}
}
