/*
 * Shows IMEI search results with code, time, status and product name, reusing the scan row ids in
 * its own layout. The delete button is always hidden, so these rows offer no delete action.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.drasania.model.PSI_IMEISearchResultItemBean;
import com.drasania.psicore.R;

import java.util.List;

public class PSI_IMEISearchListAdapter extends ArrayAdapter<PSI_IMEISearchResultItemBean>
{

	private LayoutInflater inflater;

	public PSI_IMEISearchListAdapter(Context context, int textViewResourceId, List<PSI_IMEISearchResultItemBean> objects)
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
			view = inflater.inflate(R.layout.psi_imeisearch_listitem, null);
		}

		PSI_IMEISearchResultItemBean menu = getItem(position);
		TextView name = (TextView) view.findViewById(R.id.psi_imeiscan_listitem_code);
		TextView date = (TextView) view.findViewById(R.id.psi_imeiscan_listitem_datetime);
		TextView status = (TextView) view.findViewById(R.id.psi_imeiscan_listitem_statusdesc);
		TextView pname = (TextView) view.findViewById(R.id.psi_imeiscan_listitem_pname);
		
		name.setText(menu.getImei());
		// Dropping the first 11 characters keeps only the part after a "date time" separator; a
		// datetime shorter than 11 characters throws.
		date.setText(menu.getDatetime().substring(11));
		status.setText(menu.getStatus());
		// A null or empty product name shows as "-".
		if(menu.getPname()==null||menu.getPname().equals(""))
		{
			pname.setText("-");
		}else
		{
			pname.setText(menu.getPname());	
		}
		Button bt_delete = (Button) view.findViewById(R.id.psi_imeiscan_listitem_deletebutton);
		bt_delete.setTag(position);
		// Hidden with GONE on every bind, even though its position tag is still set.
		bt_delete.setVisibility(View.GONE);
		return view;
	}

}
