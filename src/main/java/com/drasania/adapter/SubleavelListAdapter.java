/*
 * Shows SubLeavelModel entries and picks one of two layouts per row by user type. Entries whose
 * user type is exactly "Client" get a customer row with name, gender text and creation time. Every
 * other entry gets a salesman row with name, account and child total. The row view, and the
 * customer row's records image, carry the model as their tag, so code reading the tag can recover
 * the entry.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasania.model.SubLeavelModel;
import com.drasania.mpcontentcore.R;

import java.util.List;

/**
 * CRM: listview_subleavel_list_item(Subleavel Service List View) adapter
 * 
 */
public class SubleavelListAdapter extends ArrayAdapter<SubLeavelModel> {
	private LayoutInflater inflater;
	private Context ctx;


	public SubleavelListAdapter(Context context, int textViewResourceId,
			List<SubLeavelModel> objects) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		this.inflater = LayoutInflater.from(ctx);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubLeavelModel obj = getItem(position);

		View view = null;
		// A null user type, or any value other than "Client", falls to the salesman layout.
		if (obj.getUserType()!=null&&"Client".equals(obj.getUserType())){
			view = inflater.inflate(R.layout.listview_subleavel_customer_list_item, parent, false);
			view.setTag(obj);
			ImageView records_img = (ImageView)view.findViewById(R.id.records_img);
			records_img.setTag(obj);
			
			TextView name_txt = (TextView)view.findViewById(R.id.name_txt);
			name_txt.setText(obj.getUserName());

			TextView customer_sex_txt = (TextView)view.findViewById(R.id.customer_sex_txt);
			// Gender 1 maps to the male string; any other value, including 0, shows the female
			// string.
			if (obj.getGender()==1){
				customer_sex_txt.setText(ctx.getResources().getString(R.string.sex_man));
			}else{
				customer_sex_txt.setText(ctx.getResources().getString(R.string.sex_woman));
			}

			TextView joindate_txt = (TextView)view.findViewById(R.id.joindate_txt);
			joindate_txt.setText(obj.getCreateTime());
		}
		else{
		    view = inflater.inflate(R.layout.listview_subleavel_salesman_list_item, parent, false);
		    view.setTag(obj);
			TextView name_txt = (TextView) view.findViewById(R.id.name_txt);
			// Renders as name followed by the account in parentheses, with no space between them.
			name_txt.setText(obj.getUserName()+"("+ obj.getUserAccount() +")");
		
	    	TextView counts_txt = (TextView) view.findViewById(R.id.counts_txt);
	        // Appending "" converts the total to its string form before it is displayed.
	        counts_txt.setText(obj.getChildrenTotal()+"");
		}

	
		       
		return view;
	}

}
