/*
 * Looks up a value by key in an array of destination property beans.
 */
package com.drasania.utils;

import android.util.Log;

import com.drasania.model.VP_DestinationPropBean;

public class DestinationHelper {

    private static final String TAG = "DestinationHelper";

    /**
     * Returns the value of the first entry whose key matches, ignoring case, or null when nothing
     * matches or the array is null or empty. Null entries are skipped. A null key on an entry
     * throws inside the loop, and the catch then returns null even if a match comes later.
     */
    public static String getPropByKey(VP_DestinationPropBean[] mPropBeans , String propKey) {
        String propValue = null;
        if (mPropBeans != null && mPropBeans.length > 0) {
            try {
                for (int i=0; i<mPropBeans.length; i++) {
                    if (mPropBeans[i] != null && mPropBeans[i].getKey().equalsIgnoreCase(propKey)){
                        propValue = mPropBeans[i].getValue();
                        break;
                    }
                }
            }catch (Exception ex){
                Log.d(TAG,"getPropByKey failed!");
            }
        }
        return propValue;
    }
}
