/*
 * Converts JSON array text into check step beans and copies such arrays into an ArrayList. Check
 * type parsing uses the array parser to fill the steps nested in each type.
 */
package com.drasania.utils;

import android.util.Log;

import com.drasania.model.MPC_CheckStepItemBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckStepHelper {
    private static final String TAG = "CheckStepHelper";
    //get bean from json string
    public static MPC_CheckStepItemBean[] getCheckStepItemBeans(String textData) {
        MPC_CheckStepItemBean []  beans = null;
        if(textData!=null){
            try {
                JSONArray jsonobjectArray = new JSONArray(textData);
                if (jsonobjectArray != null && jsonobjectArray.length() > 0) {
                    beans = new MPC_CheckStepItemBean[jsonobjectArray.length()];
                    for (int i = 0; i < beans.length; i++) {
                        beans[i] = new MPC_CheckStepItemBean();
                        JSONObject obj = jsonobjectArray.getJSONObject(i);
                        beans[i].setCheckStepCode(obj.getString("stepcode"));
                        beans[i].setCheckStepName(obj.getString("stepname"));
                        beans[i].setNextIndex(obj.getString("nextindex"));
                        beans[i].setCheckStepDesc(obj.getString("stepdesc"));
                        // The pre and post descriptions are optional and become empty strings when
                        // absent. The one-argument optString used for forms also yields an empty
                        // string for a missing key.
                        beans[i].setStepPreDesc(obj.optString("steppredesc",""));
                        beans[i].setStepPostDesc(obj.optString("steppostdesc",""));
                        beans[i].setForms(obj.optString("forms"));
                    }
                }
            }catch(Exception ex){
                Log.d(TAG,"getCheckStepItemBeans from extra failed!");
            }
        }
        return beans ;
    }
    //convert to list
    public static ArrayList<MPC_CheckStepItemBean> getCheckStepItemBeanList(MPC_CheckStepItemBean [] beans ) {
        ArrayList<MPC_CheckStepItemBean> beanList = null;
        if(beans!=null && beans!=null){
            try {
                if (beans.length>0){
                    beanList = new ArrayList<MPC_CheckStepItemBean>() ;
                    for (int i =0;i<beans.length;i++){
                        beanList.add(beans[i]);
                    }
                }
            }catch(Exception ex){
                Log.d(TAG,"getCheckStepItemBeanList from extra failed!");
            }
        }
        return beanList ;
    }
}
