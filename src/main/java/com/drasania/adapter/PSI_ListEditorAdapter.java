/*
 * Binds each product PSI entry to an editable row with product name, a status text, an in volume
 * and an out volume with their captions. The in caption depends on the product type, and the whole
 * out section is hidden for products marked own. getItem(position) is called again for each field
 * rather than being kept in a local.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.PSI_ProductPSIBean;
import com.drasania.psicore.R;

import java.util.List;

public class PSI_ListEditorAdapter extends ArrayAdapter<PSI_ProductPSIBean> {

	private LayoutInflater mInflater;

	public PSI_ListEditorAdapter(Context context, int resource,List<PSI_ProductPSIBean> objects) {
		super(context, resource, objects);

		mInflater = LayoutInflater.from(context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.psi_editlistview_item,
					null);
		}

		TextView title = ((TextView) convertView
				.findViewById(R.id.psi_editlistview_item_name));
		TextView status = ((TextView) convertView
				.findViewById(R.id.psi_editlistview_item_status));
		TextView valuein = ((TextView) convertView
				.findViewById(R.id.psi_editlistview_item_volume_in));
		TextView descin = ((TextView) convertView
				.findViewById(R.id.psi_editlistview_item_volumedesc_in));
		TextView valueout = ((TextView) convertView
				.findViewById(R.id.psi_editlistview_item_volume_out));
		TextView descout = ((TextView) convertView
				.findViewById(R.id.psi_editlistview_item_volumedesc_out));
		// A type of "3" selects the inventory caption; any other type, and a null type, select the
		// sell-in caption.
		if(getItem(position).getType()!=null)
		{
			if (getItem(position).getType().equals("3")) {
				descin.setText(R.string.psi_inventory_desc);
			} else {
				descin.setText(R.string.psi_volume_desc_sellin);
			}
		}
		else
		{
			descin.setText(R.string.psi_volume_desc_sellin);	
		}
		
		// The out caption is the same for every row.
		descout.setText(R.string.psi_volume_desc_sellout);

		String name = getItem(position).getProductname();
		title.setText(name);
		// pos_status must be non-null. "B" selects the default status text and any other value the
		// success text.
		if (getItem(position).getPos_status().equals("B")) {
			status.setText(getContext().getString(
					R.string.psi_imeibean_default_status_desc));
		} else {
			status.setText(getContext().getString(
					R.string.psi_imeibean_success_status_desc));
		}
		valuein.setText(getItem(position).getVolumein());
		
		// isown must be non-null; only "Y" hides the out volume section.
		if(getItem(position).getIsown().equals("Y"))
		{
			convertView.findViewById(R.id.psi_editlistview_item_volumeout_layout).setVisibility(View.GONE);
		}
		else
		{
			// recycled rows may still have the layout hidden
			convertView.findViewById(R.id.psi_editlistview_item_volumeout_layout).setVisibility(View.VISIBLE);
		}
		// The out volume is written even when its section is hidden.
		valueout.setText(getItem(position).getVolumeout());

		return convertView;
	}

}
