/*
 * Renders visit menu rows with the item name and a status line. The status text depends on the
 * item's section and completion status, while its colour depends on the status alone. Every call
 * inflates a fresh row.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.MPC_VisitMenuItemBean;
import com.drasania.mpccore.R;

import java.util.List;

public class MPC_VisitMenuListAdapter extends ArrayAdapter<MPC_VisitMenuItemBean> {	
	private Context ctx;	
	private LayoutInflater inflater;
		
	public MPC_VisitMenuListAdapter(Context context, int textViewResourceId, List<MPC_VisitMenuItemBean> objects) {
		super(context, textViewResourceId, objects);		
		ctx = context;
		inflater = LayoutInflater.from(ctx);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
			
		View view = null;

		view = inflater.inflate(R.layout.mpc_visitmenulistitem, parent, false);

		MPC_VisitMenuItemBean menu = getItem(position);	
		
		
		TextView name = (TextView) view.findViewById(R.id.mpc_visitmenuitem_name);
		TextView status = (TextView) view.findViewById(R.id.mpc_visitmenuitem_status);
		name.setText(menu.getName());



		// For VISITPLAN items not marked "N", the status shows the sign-in or sign-out label
		// followed by getDesc().substring(11, 16). Those five characters require desc to be at
		// least 16 characters long. A code of exactly "Sign In" picks the sign-in label and any
		// other code picks sign-out, and getCode must be non-null here.
		if (menu.getSection() != null && menu.getSection().equals("VISITPLAN")) {
			if (menu.getStatus() != null && menu.getStatus().equals("N")) {
				status.setText(ctx.getString(R.string.mpc_check_status_notdone));
			}
			else if (menu.getCode().equals("Sign In")) {
				status.setText(ctx.getString(R.string.vp_sign_timein) + menu.getDesc().substring(11, 16));
			}
			else {
				status.setText(ctx.getString(R.string.vp_sign_timeout) + menu.getDesc().substring(11, 16));
			}
		}
		else if (menu.getSection() != null && menu.getSection().equals("MPC")) {
			if (menu.getStatus() != null && menu.getStatus().equals("N")) {
				status.setText(ctx.getString(R.string.mpc_check_status_notdone));
			}
			else {
				status.setText(null);
			}
		}
		else if (menu.getSection() != null && menu.getSection().equals("FEEDBACK")) {
			if (menu.getStatus() != null && menu.getStatus().equals("N")) {
				status.setText(ctx.getString(R.string.mpc_check_status_notdone));
			}
			else {
				status.setText(null);
			}
		}
		else {
			if (menu.getStatus() != null && menu.getStatus().equals("N")) {
				status.setText(ctx.getString(R.string.mpc_check_status_notdone));
			}
			else {
				status.setText(null);
			}
		}

		
		// The colour follows the same rule as the text: only "N" gets the not-done colour.
		if (menu.getStatus() == null || !menu.getStatus().equals("N")) {
			status.setTextColor(ctx.getResources().getColor(R.color.mpc_check_done));
		}
		else {
			status.setTextColor(ctx.getResources().getColor(R.color.mpc_check_notdone));
		}

		
		return view;		
	}
	
	
}
