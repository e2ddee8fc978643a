/*
 * Shows the sub-options of a single-choice check item, each row holding the option name and a
 * radio button selected when the option's checked flag equals "Y". The row layout comes from the
 * resource id passed to the constructor, which is also handed to ArrayAdapter, and recycled rows
 * are reused. The description label is hidden on every row.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drasania.model.MPC_CheckItemSubOptionBean;
import com.drasania.mpccore.R;

import java.util.List;

public class MPC_CheckItemSubmitSingleChoiceAdapter extends ArrayAdapter<MPC_CheckItemSubOptionBean> {
	private Context ctx;
	private LayoutInflater inflater;
	private int layoutId;
	
	public MPC_CheckItemSubmitSingleChoiceAdapter(Context context, int textViewResourceId,
			List<MPC_CheckItemSubOptionBean> objects) {
		super(context, textViewResourceId, objects);
		ctx = context;
		// Kept so getView can inflate the caller's layout, which must contain the name,
		// description and radio button ids looked up there.
		layoutId = textViewResourceId;
		inflater = LayoutInflater.from( ctx );
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate( layoutId, parent, false );
		}
		MPC_CheckItemSubOptionBean menu = (MPC_CheckItemSubOptionBean)getItem(position);
		TextView item_name_view = (TextView)v.findViewById(R.id.mpc_checkitem_submit_listchoice_listitem_name);
		TextView item_desc_view = (TextView)v.findViewById(R.id.mpc_checkitem_submit_listchoice_listitem_desc);
		RadioButton item_select_view = (RadioButton)v.findViewById(R.id.mpc_checkitem_submit_listchoice_listitem_radiobutton);
		item_name_view.setText(menu.getName());
		item_desc_view.setVisibility(View.GONE);
		// getChecked must not return null here; any value other than "Y" clears the button, which
		// also resets a selection left on a recycled row.
		if (menu.getChecked().equals("Y")) {
			item_select_view.setChecked(true);
		} else {
			item_select_view.setChecked(false);
		}
	    return v;
	}
}
