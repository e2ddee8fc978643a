/*
 * Binds each outlet to a row showing its name and its children total. A recycled row is reused
 * when given, and the model is set as the row tag so a click listener can read the outlet.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasania.model.OutletModel;
import com.drasania.mpcontentcore.R;

import java.util.List;

public class OutletListAdapter extends ArrayAdapter<OutletModel> {
	private Context ctx;
	private LayoutInflater inflater;

	public OutletListAdapter(Context context, int resource, List<OutletModel> objects) {
		super(context, resource, objects);
		this.ctx = context;
		inflater = LayoutInflater.from(this.ctx);
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = convertView;

    	if(view == null) {
    		view = inflater.inflate(R.layout.listview_outlet_list_item, parent, false);
    	}
    	
    	OutletModel obj = getItem(position);
    	
    	// The tag is refreshed on every bind so a recycled row points at its current outlet.
    	view.setTag(obj);

    	ImageView status_img = (ImageView)view.findViewById(R.id.status_img);

    	TextView outlet_name_txt = (TextView)view.findViewById(R.id.outlet_name_txt);
    	outlet_name_txt.setText(obj.getOutletName());
    	TextView counts_txt = (TextView)view.findViewById(R.id.counts_txt);
    	// The empty string makes a text value of the count, so 12 shows as "12" rather than being
    	// taken as a resource id.
    	counts_txt.setText(obj.getChildrenTotal() + "");
    	
        return view;
    }

}
