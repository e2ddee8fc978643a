/*
 * Shows check objects in a flat list and binds each row according to the layout resource passed to
 * the constructor. The object-list layout shows the name and a not-done label. The switch layout
 * treats each object as one yes/no check through the first item of its array, and tapping the
 * switch flips that item's result via updateSwitchButtonValue. Any other layout is inflated but
 * left unbound.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasania.model.MPC_CheckItemBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.mpccore.R;

import java.util.List;

public class MPC_CheckObjectListAdapter extends ArrayAdapter<MPC_CheckObjectBean>
{
	private Context ctx;
	private LayoutInflater inflater;
	/**
	 * This one value decides both which layout is inflated and which binding branch getView runs.
	 */
	private int layoutID;
	
	public MPC_CheckObjectListAdapter(Context context,int textViewResourceId, List<MPC_CheckObjectBean> objects)
	{
		super(context, textViewResourceId, objects);
		layoutID = textViewResourceId;
		ctx = context;
		inflater = LayoutInflater.from(ctx);
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		
		if (view == null)
		{						
			// Rows are reused when convertView is given, so each branch must set every field it
			// shows.
			view = inflater.inflate(layoutID, parent, false);
		}		
		
		MPC_CheckObjectBean menu = getItem(position);
		
		if (layoutID == R.layout.mpc_checkobjectlistitem){
			TextView name = (TextView) view.findViewById(R.id.mpc_checkobjectitem_name);	
			TextView status= (TextView) view.findViewById(R.id.mpc_checkobjectitem_status);	
			TextView filter= (TextView) view.findViewById(R.id.mpc_checkobjectitem_filter);	
			
			name.setText(menu.getObjName());
			
			if (menu.getStatus() != null && menu.getStatus().equals("N")) {				
				status.setText(ctx.getString(R.string.mpc_check_status_notdone));
			} else {				
				// Clearing the text matters for reused rows; without it, a row could keep a
				// not-done label from an earlier object.
				status.setText(null);
			}	
			
			if (menu.getStatus() != null && menu.getStatus().equals("N")) {				
				status.setTextColor(ctx.getResources().getColor(R.color.mpc_check_notdone));
			} else {				
				status.setTextColor(ctx.getResources().getColor(R.color.mpc_check_done));
			}
			
			// The filter view is hidden on every row of this layout.
			filter.setVisibility(View.GONE);
		}
		else if (layoutID == R.layout.mpc_checkitemlistitem_switch){
			TextView name = (TextView) view.findViewById(R.id.mpc_checkitem_name);
			TextView desc = (TextView) view.findViewById(R.id.mpc_checkitem_desc);
			TextView optional = (TextView) view.findViewById(R.id.mpc_checkitem_name_optional);
			
			name.setText(menu.getObjName());			
			
			MPC_CheckItemBean[] checkItemBeans = menu.getCheckItemBeans();
			// Only item 0 is read, so every object shown with the switch layout needs at least one
			// check item.
			desc.setText(checkItemBeans[0].getItemName());
			desc.setVisibility(View.VISIBLE);

			if(checkItemBeans[0].getOptional()!=null && !checkItemBeans[0].getOptional().equals("M")){
				optional.setVisibility(View.INVISIBLE);
			}
			
			ImageView result = (ImageView) view.findViewById(R.id.mpc_checkitem_switch_result);
			
			// The tag holds the current position and is read at click time, so a reused row
			// reports the object it now shows.
			result.setTag(position);
			result.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					int index = (Integer) ((ImageView) v).getTag();
					updateSwitchButtonValue(index, v);
				}
			});	
			
			MPC_CheckItemBean[] checkitembeans = menu.getCheckItemBeans();
			if (checkitembeans[0].getResult() != null && checkitembeans[0].getResult().equals("Y")){
				result.setImageResource(R.drawable.switch_yes);
			} else {
				result.setImageResource(R.drawable.switch_no);
			}			
		}
		
		return view;
	}
	
	/**
	 * Flips item 0's result between "Y" and anything else and sets the yes/no image straight on
	 * the tapped view; it changes no status and does not notify the list.
	 */
	private void updateSwitchButtonValue(int index, View view) {		
		MPC_CheckItemBean[] checkitembeans = getItem(index).getCheckItemBeans();
		String isChecked = checkitembeans[0].getResult();
		if (isChecked != null && isChecked.equals("Y")) {
			checkitembeans[0].setResult("N");
			((ImageView) view).setImageResource(R.drawable.switch_no);
		} else {
			checkitembeans[0].setResult("Y");
			((ImageView) view).setImageResource(R.drawable.switch_yes);
		}
	}
}
