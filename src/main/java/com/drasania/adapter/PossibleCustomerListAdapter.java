/*
 * Binds customer models to rows showing a bind-state icon, one contact value, the name and sex,
 * and labels for contact status, marketing tool and priority. The model is stored as the tag of
 * the row, the bind icon and both buttons, so a click handler on any of them can read the customer
 * back from the tag.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasania.model.CustomerModel;
import com.drasania.mpcontentcore.R;

import java.util.List;

public class PossibleCustomerListAdapter extends ArrayAdapter<CustomerModel> {
	private Context ctx;
	private LayoutInflater inflater;

	public PossibleCustomerListAdapter(Context context, int textViewResourceId,
			List<CustomerModel> objects) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		inflater = LayoutInflater.from(this.ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Passing the parent with false gives the row the parent's layout params without
			// attaching it, since the list adds the row itself.
			view = inflater.inflate(R.layout.listview_possible_customer_item,
					parent, false);
		}
		CustomerModel obj = getItem(position);
		view.setTag(obj);

		ImageView bind_tag = (ImageView) view.findViewById(R.id.bind_tag);
		bind_tag.setTag(obj);
		// A user id of 0 shows the not-bound icon; any other id shows the bound icon.
		if(obj.getUser_id() == 0){
			bind_tag.setImageResource(R.drawable.icon_not_bind_account);
		}else{
			bind_tag.setImageResource(R.drawable.icon_bind_account);
		}
		
		TextView telephone_txt = (TextView) view
				.findViewById(R.id.telephone_txt);
		
		// Shows the first non-empty contact in the order mobile phone, email, phone number, so an
		// empty mobile with an email set shows the email; with none of them, the text is cleared
		// so a recycled row keeps no old value.
		if(obj.getMobilePhone() != null && !obj.getMobilePhone().equals("")){
			telephone_txt.setText(obj.getMobilePhone());
		}else if(obj.getEmail() != null && !obj.getEmail().equals("")){
			telephone_txt.setText(obj.getEmail());
		}else if(obj.getPhoneNumber() != null && !obj.getPhoneNumber().equals("")){
			telephone_txt.setText(obj.getPhoneNumber());
		}else{
			telephone_txt.setText("");
		}

		TextView customer_name_txt = (TextView) view
				.findViewById(R.id.customer_name_txt);
		customer_name_txt.setText(obj.getName());

		TextView customer_sex_txt = (TextView) view
				.findViewById(R.id.customer_sex_txt);
		// Only sex 1 gives the male label; 0, 2 or any other value gives the female label.
		if (obj.getSex() == 1) {
			customer_sex_txt.setText(ctx.getResources().getString(
					R.string.sex_man));
		} else {
			customer_sex_txt.setText(ctx.getResources().getString(
					R.string.sex_woman));
		}

		TextView contact_status_txt = (TextView) view
				.findViewById(R.id.contact_status);
		// The first two labels end with "、" to separate them from the next one; an empty or null
		// name falls back to the caption for that field.
		if (obj.getContactstateName() != null
				&& !"".equals(obj.getContactstateName())) {
			contact_status_txt.setText(obj.getContactstateName() + "、");
		} else {
			contact_status_txt.setText(ctx
					.getString(R.string.lab_contact_status) + "、");
		}

		TextView marketing_tool_txt = (TextView) view
				.findViewById(R.id.marketing_tool);
		if (obj.getMarketingName() != null && !"".equals(obj.getMarketingName())) {
			marketing_tool_txt.setText(obj.getMarketingName() + "、");
		} else {
			marketing_tool_txt.setText(ctx.getString(R.string.lab_marketing_type) + "、");
		}

		TextView priority_level_txt = (TextView) view
				.findViewById(R.id.priority_level);
		if (obj.getPriorityName() != null && !"".equals(obj.getPriorityName())) {
			priority_level_txt.setText(obj.getPriorityName());
		} else {
			priority_level_txt.setText(R.string.lab_priority_level);
		}

		ImageView call_btn = (ImageView) view.findViewById(R.id.call_btn);
		call_btn.setTag(obj);

		ImageView check_records_btn = (ImageView) view
				.findViewById(R.id.check_records_btn);
		check_records_btn.setTag(obj);

		return view;
	}
}
