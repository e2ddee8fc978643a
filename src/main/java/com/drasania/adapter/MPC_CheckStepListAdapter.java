/*
 * Lists check steps; each row shows the step name and, when status is "N", a not-done label in the
 * not-done colour.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.mpccore.R;

import java.util.List;

public class MPC_CheckStepListAdapter extends ArrayAdapter<MPC_CheckStepItemBean>
{
	private Context ctx;
	private LayoutInflater inflater;
	
	public MPC_CheckStepListAdapter(Context context,int textViewResourceId, List<MPC_CheckStepItemBean> objects)
	{
		super(context, textViewResourceId, objects);			
		ctx = context;
		inflater = LayoutInflater.from(ctx);
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		
		if (view == null)
		{						
			// Rows are reused when convertView is given; both the name and the status are
			// rewritten on every call.
			view = inflater.inflate(R.layout.mpc_checksteplistitem, parent, false);
		}		
		
		MPC_CheckStepItemBean menu = getItem(position);
		
		TextView name = (TextView) view.findViewById(R.id.mpc_checkstepitem_name);		
		TextView status = (TextView) view.findViewById(R.id.mpc_checkstepitem_status);		
		
		name.setText(menu.getCheckStepName());
		
		if (menu.getStatus() != null && menu.getStatus().equals("N")) {				
			status.setText(ctx.getString(R.string.mpc_check_status_notdone));
		} else {				
			// Null or any status other than "N" clears the label, so a reused row loses any old
			// text, and the done colour is applied.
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
