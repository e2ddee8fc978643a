/*
 * Orders DynamicItemBean entries by their prop index, ascending. The logic is the same as the
 * check item comparator.
 */
package com.drasania.utils;

import com.drasania.model.DynamicItemBean;

import java.util.Comparator;

public class ComparatorDynamicItemBean implements Comparator<DynamicItemBean> {
    @Override
    public int compare(DynamicItemBean item1, DynamicItemBean item2) {
        int seq1 = 0, seq2 = 0;
        try {
            // An exception here leaves that side at 0 after printing the stack trace.
            seq1 = item1.getPropindex();
            seq2 = item2.getPropindex();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return seq1 - seq2;
    }
}
