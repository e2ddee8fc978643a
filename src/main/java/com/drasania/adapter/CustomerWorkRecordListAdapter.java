/*
 * Shows a customer's work records as list rows whose layout depends on the work type, from 1 to 4.
 * getView inflates a new row for that type and fills the type-specific fields. It then fills the
 * fields that every layout shares: the create date and time, the type label and the remark. Lists
 * stored with [OF] separators are shown joined by "、".
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.CustomerWorkRecordModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;

import java.math.BigDecimal;
import java.util.List;

public class CustomerWorkRecordListAdapter  extends ArrayAdapter<CustomerWorkRecordModel> {
    private Context ctx;  
    
    private LayoutInflater inflater;
	public CustomerWorkRecordListAdapter(Context context, int resource, List<CustomerWorkRecordModel> objects) {
		super(context, resource, objects);
		this.ctx = context;
		inflater= LayoutInflater.from(ctx); 
	}
	
	public View getView(int position, View convertView, ViewGroup parent) { 
		View view = convertView; 
		// The model is read before any view is chosen because the work type decides which of four
		// layouts to inflate. convertView is not reused for types 1 to 4, since a recycled row may
		// come from a different layout.
		CustomerWorkRecordModel obj = getItem(position); 
		if(obj.getWorktype()==1){
			view = inflater.inflate(R.layout.listview_objectivecustomer_worklist_item1, parent,false);
			
			TextView invitation_status_txt=(TextView)view.findViewById(R.id.invitation_status_txt);
			TextView intention_product_txt=(TextView)view.findViewById(R.id.intention_product_txt);
			
			// Status 0 shows the btn_invite_successed text together with the wanted products. Any
			// other value shows btn_invite_failed and hides the product line.
			if(obj.getInviteStatus()==0){
				invitation_status_txt.setText(ctx.getResources().getString(R.string.btn_invite_successed));
				intention_product_txt.setVisibility(View.VISIBLE);
				String s=obj.getWantedproduct();
				// Products stored as "A[OF]B" display as "A、B". The contains check skips the
				// replacement when there is only a single product.
				if(s.contains("[OF]"))
			        s=OFUtils.replaceString(s, "[OF]", "、");
				intention_product_txt.setText(s);
			}else{
				invitation_status_txt.setText(ctx.getResources().getString(R.string.btn_invite_failed));
				intention_product_txt.setVisibility(View.GONE);
			}
			
			TextView star_level_txt=(TextView)view.findViewById(R.id.star_level_txt);
			star_level_txt.setText(obj.getClientlevel());
		}else if(obj.getWorktype()==2){
			view = inflater.inflate(R.layout.listview_objectivecustomer_worklist_item2, parent,false);
			
			TextView  customer_source_txt=(TextView)view.findViewById(R.id.customer_source_txt);
			String[] customer_source=ctx.getResources().getStringArray(R.array.customer_source);
			// Source 1 shows the first entry of the customer_source array, and any other value
			// shows the second.
			if(obj.getSource()==1)
			    customer_source_txt.setText(customer_source[0]);
			else
				customer_source_txt.setText(customer_source[1]);
			
			TextView interview_product_txt=(TextView)view.findViewById(R.id.interview_product_txt);
			String str=obj.getWantedproduct();
			if(str.contains("[OF]"))
				str=OFUtils.replaceString(str, "[OF]", "、");
			interview_product_txt.setText(str);
			
			TextView  finished_step_txt=(TextView)view.findViewById(R.id.finished_step_txt);
			String str2=obj.getFinishedsteps();
			if(str2.contains("[OF]"))
				str2=OFUtils.replaceString(str2, "[OF]", "、");
			finished_step_txt.setText(str2);
			
			TextView star_level_txt=(TextView)view.findViewById(R.id.star_level_txt);
			star_level_txt.setText(obj.getClientlevel());
		}else if(obj.getWorktype()==3){
			view = inflater.inflate(R.layout.listview_objectivecustomer_worklist_item3, parent,false);
			
			TextView agreement_product=(TextView)view.findViewById(R.id.agreement_product_txt);
			agreement_product.setText(obj.getAgreementProduct());
			
			TextView amount_of_money_txt=(TextView)view.findViewById(R.id.amount_of_money_txt);
			// The total price is rounded to whole units, half up, so 1234.5 displays as 1235 and
			// 1234.4 as 1234.
			BigDecimal b = new BigDecimal(obj.getTotalPrice());
			String m=b.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
			amount_of_money_txt.setText(m);
			
			TextView agreement_data_txt=(TextView)view.findViewById(R.id.agreement_data_txt);
			agreement_data_txt.setText(obj.getAgreementStartDay());
		}else if(obj.getWorktype()==4){
			view = inflater.inflate(R.layout.listview_objectivecustomer_worklist_item4, parent,false);
			
			TextView customer_intention_txt=(TextView)view.findViewById(R.id.customer_intention_txt);
			customer_intention_txt.setText(obj.getProspect());
			
			TextView customer_manager_txt=(TextView)view.findViewById(R.id.customer_manager_txt);
			customer_manager_txt.setText(obj.getManager());
		}

		// These shared views must exist in all four layouts. The create time needs a space between
		// the date and the time, or index 1 throws.
		TextView         create_date_txt             =(TextView)view.findViewById(R.id.create_date_txt);
		create_date_txt.setText(obj.getCreateTime().split(" ")[0]);
		
		TextView         create_time_txt             =(TextView)view.findViewById(R.id.create_time_txt);
		create_time_txt.setText(obj.getCreateTime().split(" ")[1]);
		
		TextView         work_type_txt             =(TextView)view.findViewById(R.id.work_type_txt);
		String[] work_types=ctx.getResources().getStringArray(R.array.work_type);
		// Work types are 1-based while the work_type array is 0-based, so type 3 shows entry 2.
		work_type_txt.setText(work_types[obj.getWorktype()-1]);
		
		TextView         remark_txt             =(TextView)view.findViewById(R.id.remark_txt);
		remark_txt.setText(obj.getRemark());
		
		return view; 
	} 
}
