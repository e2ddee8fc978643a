/*
 * Binds each sub-option of a single-choice check item to a row with a label and a radio button. It
 * reuses recycled rows and always hides the description field.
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

public class MPQ_CheckItemSubmitSingleChoiceAdapter extends ArrayAdapter<MPC_CheckItemSubOptionBean> {	
	private Context ctx;	
	private LayoutInflater inflater;
		
	public MPQ_CheckItemSubmitSingleChoiceAdapter(Context context, int textViewResourceId, List<MPC_CheckItemSubOptionBean> objects) {
		super(context, textViewResourceId, objects);		
		ctx = context;
		inflater = LayoutInflater.from(ctx);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
			
		View view = convertView;


		if (view == null) {			
			view = inflater.inflate(R.layout.mpc_checkitem_submit_listchoice_singlelistitem, parent, false);
		}
		
		MPC_CheckItemSubOptionBean menu = getItem(position);	
		
		TextView name = (TextView) view.findViewById(R.id.mpc_checkitem_submit_listchoice_listitem_name);
		TextView desc = (TextView) view.findViewById(R.id.mpc_checkitem_submit_listchoice_listitem_desc);
		RadioButton radioButton = (RadioButton) view.findViewById(R.id.mpc_checkitem_submit_listchoice_listitem_radiobutton);
		
		
		// A label reads "code. name" only when the two differ, so code "B" with name "Blue" shows
		// "B. Blue", while equal values show the name once. A null code would throw here.
		if (!menu.getCode().equals(menu.getName())) {
			name.setText(menu.getCode() + ". " + menu.getName());
		}
		else {
			name.setText(menu.getName());
		}

		desc.setVisibility(View.GONE);
		
		// Only a getChecked value of "Y" selects the button, and getChecked must be non-null.
		// Setting the button to false otherwise stops a recycled row from keeping an earlier
		// selection.
		if (menu.getChecked().equals("Y")) {
			radioButton.setChecked(true);
		}
		else {
			radioButton.setChecked(false);
		}
		
		return view;		
	}
	
	
}
