/*
 * Lists survey entries by name and marks those with status "N" using the not-done label and
 * colour.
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

public class MPC_SurveyListAdapter extends ArrayAdapter<MPC_VisitMenuItemBean>
{
	private Context ctx;
	private LayoutInflater inflater;
	
	public MPC_SurveyListAdapter(Context context,int textViewResourceId, List<MPC_VisitMenuItemBean> objects)
	{
		super(context, textViewResourceId, objects);			
		ctx = context;
		inflater = LayoutInflater.from(ctx);
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored and a new row is inflated on every call, so nothing carries over
		// between rows.
		View view = inflater.inflate(R.layout.mpc_surveylistitem, parent, false);
		MPC_VisitMenuItemBean menu = getItem(position);
		
		TextView name = (TextView) view.findViewById(R.id.mpc_visitmenuitem_name);
		TextView status = (TextView) view.findViewById(R.id.mpc_visitmenuitem_status);
				
		name.setText(menu.getName());
		if (menu.getStatus() != null && menu.getStatus().equals("N")) {				
			status.setText(ctx.getString(R.string.mpc_check_status_notdone));
		} else {				
			// Null or any status other than "N" shows no label and the done colour.
			status.setText(null);
		}	
		
		if (menu.getStatus() != null && menu.getStatus().equals("N")) {				
			status.setTextColor(ctx.getResources().getColor(R.color.mpc_check_notdone));
		} else {				
			status.setTextColor(ctx.getResources().getColor(R.color.mpc_check_done));
		}		
		
		return view;
	}
}
