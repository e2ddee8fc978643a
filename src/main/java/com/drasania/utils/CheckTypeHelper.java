/*
 * Parses JSON array text into a list of check type beans. Each type's steps text is kept as given
 * and also parsed into step beans through CheckStepHelper.
 */
package com.drasania.utils;

import android.util.Log;

import com.drasania.model.MPC_CheckTypeItemBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckTypeHelper {
    private static final String TAG = "CheckTypeHelper";
    //transfer from json string
    public static ArrayList<MPC_CheckTypeItemBean> getCheckTypeItemBeans(String textData) {
        ArrayList<MPC_CheckTypeItemBean> beans = null;
        if(textData!=null){
            try {
                JSONArray jsonobjectArray = new JSONArray(textData);
                if (jsonobjectArray != null && jsonobjectArray.length() > 0) {
                    // The list exists before the loop runs. A missing key in a later element
                    // therefore returns the types already added, and the logged exception gives
                    // the cause.
                    beans = new ArrayList<MPC_CheckTypeItemBean>();
                    for (int i = 0; i < jsonobjectArray.length(); i++) {
                        MPC_CheckTypeItemBean obj = new MPC_CheckTypeItemBean();
                        JSONObject mObj = jsonobjectArray.getJSONObject(i);
                        obj.setCheckTypeCode(mObj.getString("typecode"));
                        obj.setCheckTypeName(mObj.getString("typename"));
                        obj.setCheckTypeDesc(mObj.getString("typedesc"));
                        obj.setTypePreDesc(mObj.getString("typepredesc"));
                        obj.setTypePostDesc(mObj.getString("typepostdesc"));
                        obj.setSteps(mObj.getString("steps"));
                        // Every type parsed here starts with status "N".
                        obj.setStatus("N");
                        // The steps value must itself be JSON array text. The step parser catches
                        // its own errors, so malformed steps leave the step beans null while the
                        // type is still added.
                        obj.setStepBeans(CheckStepHelper.getCheckStepItemBeans(mObj.getString("steps") ));
                        beans.add(obj);
                    }
                }
            }catch(Exception ex){
                Log.d(TAG,"getCheckTypeItemBeans from extra failed!", ex);
            }
        }
        return beans ;
    }
}
