/*
 * Shows scanned IMEIs as rows with code, timestamp and status text, plus a delete button. The
 * button appears only for entries whose pos_status is "B", and its tag is the row position so a
 * click handler can find the entry in the list.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.drasania.model.PSI_IMEIBean;
import com.drasania.psicore.R;

import java.util.List;

public class PSI_IMEIListAdapter extends ArrayAdapter<PSI_IMEIBean>
{

	private LayoutInflater inflater;

	public PSI_IMEIListAdapter(Context context, int textViewResourceId, List<PSI_IMEIBean> objects)
	{
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			view = inflater.inflate(R.layout.psi_imeiscan_listitem, null);
		}

		PSI_IMEIBean menu = getItem(position);
		TextView name = (TextView) view.findViewById(R.id.psi_imeiscan_listitem_code);
		TextView date = (TextView) view.findViewById(R.id.psi_imeiscan_listitem_datetime);
		TextView status = (TextView) view.findViewById(R.id.psi_imeiscan_listitem_statusdesc);
		
		name.setText(menu.getIMEI());
		date.setText(menu.getRowversion());
		status.setText(menu.getStatus_desc());
		
		Button bt_delete = (Button) view.findViewById(R.id.psi_imeiscan_listitem_deletebutton);
		// Holds the index, so a handler resolves the item through the current list.
		bt_delete.setTag(position);
		// The button is reset to visible before the check, so a row recycled from a hidden one
		// shows it again when it should.
		bt_delete.setVisibility(View.VISIBLE);
		// pos_status must be non-null. INVISIBLE hides the button but keeps its space in the
		// layout.
		if(!menu.getPos_status().equals("B"))
		{
			bt_delete.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}

}
