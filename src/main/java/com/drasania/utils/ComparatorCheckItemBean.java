/*
 * Orders dynamic items by their prop index, ascending. It is meant for sorting collections.
 */
package com.drasania.utils;

import com.drasania.model.MPQ_DynamicItemBean;

import java.util.Comparator;

public class ComparatorCheckItemBean implements Comparator<MPQ_DynamicItemBean> {
    @Override
    public int compare(MPQ_DynamicItemBean item1, MPQ_DynamicItemBean item2) {
        int seq1 = 0, seq2 = 0;
        try {
            // If reading an index throws, that index stays 0 and the comparison goes on.
            seq1 = item1.getPropindex();
            seq2 = item2.getPropindex();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // The sign of the difference gives the order: indexes 3 and 5 give -2, so 3 sorts first.
        return seq1 - seq2;
    }
}
