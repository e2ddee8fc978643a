/*
 * Groups download records from a cursor into an expandable list, one group per course for
 * courseware files or per category for document files. buildMap walks the cursor and looks up each
 * row's download record and its course or category. It fills groupList with header names and
 * mItemMap with per-group file counts, which relies on rows of one group being adjacent. A child
 * position is turned back into a cursor position by adding up the counts of earlier groups. When
 * the cursor's data set changes, the map is rebuilt and registered observers are notified.
 */
package com.drasania.adpter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.drasania.db.MPDownload_SQLiteService;
import com.drasania.db.MPLearning_SQLiteService;
import com.drasania.db.MPSharing_SQLiteService;
import com.drasania.model.CategoryModel;
import com.drasania.model.CourseInfo;
import com.drasania.model.FileDownloadModel;
import com.drasania.mplcore.R;
import com.drasania.utils.OFUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DownloadManageExpandableListAdapter implements ExpandableListAdapter {

    private Context ctx;
    /**
     * Resolved once in the constructor; getColumnIndexOrThrow throws if the cursor has no _id
     * column.
     */
    private int mIdIndex;
    private Cursor mCursor;
    /**
     * Always 100 bins after buildMap. Bin i holds the number of counted cursor rows in the i-th
     * run of same-group rows; rows without a download record are not counted.
     */
    private int[] mItemMap;//记录每个课程里有多少文件
    /**
     * Header labels in cursor order. A name is added only when the group key differs from the
     * previous counted row's key.
     */
    private List<String> groupList = new ArrayList<String>();
    /**
     * Observers registered through registerDataSetObserver; told after each rebuild of the map.
     */
    private Vector<DataSetObserver> mObservers;

    public DownloadManageExpandableListAdapter(final Context context, Cursor cursor) {
        ctx = context;
        mCursor = cursor;
        mObservers = new Vector<DataSetObserver>();
        mIdIndex = cursor.getColumnIndexOrThrow("_id");
        // Observers are attached before the first buildMap, so later cursor changes trigger a
        // rebuild. The map is built here so counts exist before the first getGroupCount.
        cursor.registerContentObserver(new ChangeObserver());
        cursor.registerDataSetObserver(new MyDataSetObserver());
        buildMap();
    }

    /**
     * Single pass over the cursor that leaves it positioned after the last row.
     */
    private void buildMap() {
        int[] array = new int[100];
        int arrIndex = 0;
        String relativeIds = null;
        boolean changeFlag = false;
        for(int j = 0; j < 100; j++) {
            array[j] = 0;
        }
        groupList.clear();
        // An empty cursor leaves groupList empty and every bin at 0.
        if (mCursor.moveToFirst() && mCursor.getCount()>0 ) {
            String temp = "";
            while (!mCursor.isAfterLast()) {
                long downloadId = mCursor.getLong(mIdIndex);
                FileDownloadModel obj = MPDownload_SQLiteService.selectFileDownloadRecordByDownloadId(downloadId+"");
                // Rows with no matching download record add neither a header nor a count.
                if (obj != null && obj.getId() > 0) {
                	String[] ids = OFUtils.breakStr2Array(obj.getRelativeId(), "[OF]");
            		if (obj.getFileSource().equals("Courseware")) {
            			//课程资源ID[OF]课程ID[OF]文件ID
            			CourseInfo c = MPLearning_SQLiteService.getCourseById(Integer.parseInt(ids[1]), Integer.parseInt(ids[0]));
            			// A header is added only when the key changes, so two non-adjacent runs of
            			// the same course produce two headers.
            			if (!temp.equals(ids[0]+"[OF]"+ids[1]+"[OF]"+c.getName())){
            				groupList.add(c.getName());
            			}
            			temp = ids[0]+"[OF]"+ids[1]+"[OF]"+c.getName();		
            		} else if (obj.getFileSource().equals("Document")) {
            			//产品资源ID[OF]文件ID   此处使用cateid 和 cateName来表示group
            			CategoryModel c = MPSharing_SQLiteService.getMPSharingCategoryById(Integer.parseInt(ids[0]), "Document");
            			if (!temp.equals(ids[0]+"[OF]"+c.getName())){
            				groupList.add(c.getName());
            			}
            			temp = ids[0]+"[OF]"+c.getName();		
            		}
            		// relativeIds holds the relativeId of the first row of the current run. A
            		// 3-part id compares the first two parts; a 2-part id compares only the first.
            		// Example: ids 5[OF]7[OF]a, 5[OF]7[OF]b and 5[OF]8[OF]c give bins [2,1].
            		if (relativeIds != null) {
            			String[] strs = OFUtils.breakStr2Array(relativeIds, "[OF]");
            			//判断相邻的relativeId中，对应的group id 是否不同
            			if (strs.length == 3) { 
            				if (ids[0].equals(strs[0]) && ids[1].equals(strs[1])){
                				changeFlag = false;      				
                			} else {
                				changeFlag = true;
                				relativeIds = obj.getRelativeId(); 
                			}
            			} else if (strs.length == 2) {
            				if (ids[0].equals(strs[0])){
                				changeFlag = false; 				
                			} else {
                				changeFlag = true; 
                				relativeIds = obj.getRelativeId(); 
                			}
            			}
            		} else {
            			relativeIds = obj.getRelativeId();      			
            		}
            		// On a change the index moves to the next bin before counting, so the current
            		// row becomes the first of the new run.
            		if (changeFlag) {
            			//如果不同，则切换下一个数据
            			arrIndex = arrIndex + 1;			
            			changeFlag = false;
            		}
                	array[arrIndex] = array[arrIndex] + 1;
            	}          	
                mCursor.moveToNext();
            }        
        }
        mItemMap = array;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservers.add(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }

    public int getGroupCount() {
        return groupList.size();
    }

    public int getChildrenCount(int groupPosition) {
        // Indexes the bin directly by group position.
        return mItemMap[groupPosition];
    }

    /**
     * Given a group position, count up the non-zero bins up to and including
     * that group and return the index of that bin in mItemMap.
     * @param groupPosition
     * @return the bin index for the group
     */
    private int groupPositionToBin(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= 100) {
            throw new AssertionError("group position out of range");
        }
        // When groupList is empty or holds 100 names, the position is used as the bin unchanged.
        if (100 == groupList.size() || groupList.size() == 0) {
            return groupPosition;
        }

        // Example: bins [2,0,3] and position 1. Count starts at 2; bin 0 is non-zero (count 1),
        // bin 1 is skipped, and bin 2 is non-zero (count 0), so 2 is returned.
        int count = groupPosition + 1;
        int bin = -1;
        // for each non-zero bin, we decrement count.  Once we reach 0,
        // we've arrived at the correct bin position.    
        while ((count > 0) && (bin < mItemMap.length)) {
            bin++;
            if (mItemMap[bin] != 0) {
                count--;
            }
        }
        return bin;
    }

    public Object getGroup(int groupPosition) {
        return null;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        long result = 0;
        // Returns 0 when the cursor is closed or the computed position does not exist.
        if (moveCursorToChildPosition(groupPosition,childPosition)) {
            long id = mCursor.getLong(mIdIndex);
            result = id;
        }
        return result;
    }

    public boolean hasStableIds() {
        return true;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {

        TextView item;
        // convertView is reused only if it is a TextView, because the header layout's root is cast
        // to TextView.
        if (convertView == null || !(convertView instanceof TextView)) {
            LayoutInflater factory = LayoutInflater.from(ctx);
            item = (TextView)  factory.inflate(
                    R.layout.list_group_header, parent, false);
        } else {
            item = (TextView)  convertView;
        }
        String label = (String)groupList.get(groupPosition);
    	item.setText(label);
        return item;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        return null;
    }
    /**
     * The cursor position is childPosition plus the counts of all bins before the group's bin.
     * Example: bins [2,1], group 1, child 0 gives position 2.
     */
    public boolean moveCursorToChildPosition(int groupPosition, int childPosition) {
        boolean result = false;
        if (!mCursor.isClosed()) {
            int bin = groupPositionToBin(groupPosition);
            int  position = childPosition;
            for (int i=0; i < bin; i++) {
                position += mItemMap[i];
            }
            result = mCursor.moveToPosition(position);
        }
        return result;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isEmpty() {
    		boolean isEmpty = false;
    		// Emptiness reflects the cursor, not groupList, so a cursor whose rows all lack
    		// download records is not reported empty.
    		if (mCursor.isClosed() || mCursor.getCount() == 0) {
    			isEmpty = true;
    		}
        return isEmpty;
    }

    /**
     * new Handler() binds delivery to the constructing thread's looper. requery then fires the
     * cursor's DataSetObservers, which reach MyDataSetObserver below.
     */
    private class ChangeObserver extends ContentObserver {

        public ChangeObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (!mCursor.isClosed()) {
                mCursor.requery();
            }
        }
    }

    private class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
        	// The map is rebuilt before observers are told, so they read fresh counts.
        	buildMap();
            for (DataSetObserver observer : mObservers) {
                observer.onChanged();
            }
        }
    }

    public void onGroupExpanded(int groupPosition) {
    }

    public void onGroupCollapsed(int groupPosition) {
    }

    public long getCombinedChildId(long groupId, long childId) {
        return childId;
    }

    public long getCombinedGroupId(long groupId) {
        return groupId;
    }

}
