/*
 * Shows each original data batch as a row with a status image, a creation date and time split out
 * of one timestamp string, and a customer count. The model is set as the row tag, so click
 * handling elsewhere can read the batch from the row.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasania.model.OriginalDataModel;
import com.drasania.mpcontentcore.R;

import java.util.List;

public class OriginalCustomerDataListAdapter extends ArrayAdapter<OriginalDataModel> {

	private Context ctx;
	private LayoutInflater inflater;

	public OriginalCustomerDataListAdapter(Context context, int textViewResourceId, List<OriginalDataModel> objects) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		inflater = LayoutInflater.from(this.ctx);
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = convertView;
    	
    	if(view == null) {
    		view = inflater.inflate(R.layout.listview_original_customer_data_item, parent, false);
    	}
    	
    	OriginalDataModel date = getItem(position);
    	
    	view.setTag(date);
    	
    	ImageView status_img = (ImageView)view.findViewById(R.id.iv_status);
    	int status = date.getStatus();
    	if(status == 2) {//2：审核中，3：审核通过
    		// Only statuses 2 and 3 set an image; any other status leaves whatever image the view
    		// already had.
    		status_img.setImageResource(R.drawable.status_under_approval);
    	} else if(status == 3) {
    		status_img.setImageResource(R.drawable.status_approved);
    	}
    	
    	TextView create_date_txt = (TextView)view.findViewById(R.id.create_date_txt);
    	// The timestamp is split on a space: element 0 is the date and element 1, read below, is
    	// the time. For "D T" the row shows "D" and "T"; a value with no space throws on the
    	// second index.
    	String dateStr = date.getCreatedate().split(" ")[0];
    	create_date_txt.setText(dateStr);
    	
    	TextView create_time_txt = (TextView)view.findViewById(R.id.create_time_txt);
    	String timeStr = date.getCreatedate().split(" ")[1];
    	create_time_txt.setText(timeStr);
    	
    	TextView total_customer_counts_txt = (TextView)view.findViewById(R.id.total_customer_counts_txt);
    	// Appending "" turns the amount into a String; an int passed straight to setText would be
    	// read as a resource id.
    	total_customer_counts_txt.setText(date.getAmount() + "");

        return view;
    }

}
