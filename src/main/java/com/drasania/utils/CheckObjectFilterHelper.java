/*
 * Parses JSON array text into arrays of filter beans. One method builds definition beans that
 * carry option text, and the other builds beans that carry a chosen value. Both return null for
 * null text, for text that is not a JSON array, and for an empty array.
 */
package com.drasania.utils;

import android.util.Log;

import com.drasania.model.MPC_CheckObjectFilterBean;
import com.drasania.model.MPC_CheckObjectFilterDefineBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckObjectFilterHelper {
    private static final String TAG = "CheckObjectFilterHelper";
    //get bean from json string
    public static MPC_CheckObjectFilterDefineBean[] getCheckObjectFilterDefineBeans(String textData) {
        MPC_CheckObjectFilterDefineBean []  beans = null;
        if(textData!=null){
            try {
                JSONArray jsonobjectArray = new JSONArray(textData);
                if (jsonobjectArray != null && jsonobjectArray.length() > 0) {
                    // The array is assigned before the loop fills it. A failure part-way through
                    // therefore returns this array with the remaining slots still null, not a null
                    // result.
                    beans = new MPC_CheckObjectFilterDefineBean[jsonobjectArray.length()];
                    for (int i = 0; i < beans.length; i++) {
                        beans[i] = new MPC_CheckObjectFilterDefineBean();
                        JSONObject obj = jsonobjectArray.getJSONObject(i);
                        beans[i].setFilterCode(obj.getString("filtercode"));
                        beans[i].setFilterName(obj.getString("filtername"));
                        beans[i].setFilterOptions(obj.getString("filteroptions"));
                    }
                }
            }catch(Exception ex){
                Log.d(TAG,"getCheckObjectFilterDefineBeans from extra failed!");
            }
        }
        return beans ;
    }

    /**
     * Parses the same way as the method above, but reads filtervalue instead of filteroptions into
     * each bean. A failure inside the loop likewise returns a partly filled array.
     */
    public static MPC_CheckObjectFilterBean[] getCheckObjectFilterBeans(String textData) {
        MPC_CheckObjectFilterBean []  beans = null;
        if(textData!=null){
            try {
                JSONArray jsonobjectArray = new JSONArray(textData);
                if (jsonobjectArray != null && jsonobjectArray.length() > 0) {
                    beans = new MPC_CheckObjectFilterBean[jsonobjectArray.length()];
                    for (int i = 0; i < beans.length; i++) {
                        beans[i] = new MPC_CheckObjectFilterBean();
                        JSONObject obj = jsonobjectArray.getJSONObject(i);
                        beans[i].setFilterCode(obj.getString("filtercode"));
                        beans[i].setFilterName(obj.getString("filtername"));
                        beans[i].setFilterValue(obj.getString("filtervalue"));
                    }
                }
            }catch(Exception ex){
                Log.d(TAG,"getCheckObjectFilterBeans from extra failed!");
            }
        }
        return beans ;
    }



}
