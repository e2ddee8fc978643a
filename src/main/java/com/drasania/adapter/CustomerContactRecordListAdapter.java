/*
 * Shows customer contact records as list rows. getView splits each record's create timestamp into
 * date and time fields and expands its remark into name/value rows, which it adds under a
 * container in the row. Rows are recycled, so the container is emptied before new rows are added.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasania.model.CustomerContactRecordModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;

import java.util.List;

public class CustomerContactRecordListAdapter  extends ArrayAdapter<CustomerContactRecordModel> {
    private Context ctx;  
    
    private LayoutInflater inflater;
	public CustomerContactRecordListAdapter(Context context, int textViewResourceId, List<CustomerContactRecordModel> objects) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		inflater= LayoutInflater.from(ctx); 
	}
	
	public View getView(int position, View convertView, ViewGroup parent) { 
		View view = convertView; 
		if (view == null) { 
			view = inflater.inflate(R.layout.listview_customer_contact_record_item, parent,false); 
		} 
		CustomerContactRecordModel obj = getItem(position); 
		view.setTag(obj);
		
		TextView         create_date_txt             =(TextView)view.findViewById(R.id.create_date_txt);
		// The timestamp must contain a space. The text before the first space is the date and the
		// piece after it is the time; without a space, index 1 throws.
		create_date_txt.setText(obj.getCreateDate().split(" ")[0]);
		
		TextView         create_time_txt             =(TextView)view.findViewById(R.id.create_time_txt);
		create_time_txt.setText(obj.getCreateDate().split(" ")[1]);
		
		LinearLayout proporty_lnl=(LinearLayout)view.findViewById(R.id.proporty_lnl);
		// A recycled row still holds the previous record's name/value rows, so they are removed
		// first.
		proporty_lnl.removeAllViews();
		String[] strs=OFUtils.breakStr2Array(obj.getRemark(),"[OF]");
		if(strs!=null && strs.length>0){
			for(int i=0;i<strs.length;i++){
				// Remark pieces without a colon are skipped. For a piece like "Phone:123", the
				// name shows as "Phone:" and the value as "123".
				if(strs[i].contains(":")){
					LinearLayout prolnl=(LinearLayout)inflater.inflate(R.layout.listview_myprofit_proporty_item, null); 
					String[] kv=OFUtils.breakStr2Array(strs[i],":");
					
					TextView         total_investment_txt            =(TextView)prolnl.findViewById(R.id.name_txt);
					total_investment_txt.setText(kv[0]+":");
					
					TextView         total_profit_txt            =(TextView)prolnl.findViewById(R.id.value_txt);
					total_profit_txt.setText(kv[1]);
					
					proporty_lnl.addView(prolnl);
				}
			}
		}
		
		return view; 
	} 
}
