/*
 * Binds each product bean to a row that shows its name and its sell-in and sell-out volumes. A
 * fixed row layout is inflated when no recycled row is passed in, and the resource id given to the
 * constructor goes only to the base class. The status line is computed from the bean's pos status
 * but kept hidden.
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

public class PSI_ListViewAdapter extends ArrayAdapter<PSI_ProductPSIBean> {
  private LayoutInflater mInflater;  
  
  public PSI_ListViewAdapter(Context context, int resource,
      List<PSI_ProductPSIBean> objects) {
    
    super(context, resource, objects);
    mInflater = LayoutInflater.from(context);
  }
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    // A non-null convertView already has this layout, so only new rows are inflated, and every
    // field below is rewritten so nothing from the previous item stays on the row.
    if(convertView == null){
      v = mInflater.inflate(R.layout.psi_editlistview_item, null);
     
    }
    
    TextView title = (TextView)v.findViewById(R.id.psi_editlistview_item_name);
    TextView status = (TextView)v.findViewById(R.id.psi_editlistview_item_status);
    status.setVisibility(View.GONE);
    TextView valuein = (TextView)v.findViewById(R.id.psi_editlistview_item_volume_in);
    TextView descin = (TextView)v.findViewById(R.id.psi_editlistview_item_volumedesc_in);
    TextView valueout = (TextView)v.findViewById(R.id.psi_editlistview_item_volume_out);
    TextView descout = (TextView)v.findViewById(R.id.psi_editlistview_item_volumedesc_out);
    descin.setText(R.string.psi_volume_desc_sellin);
    descout.setText(R.string.psi_volume_desc_sellout);
    String name = getItem(position).getProductname();
    title.setText(name);
    // A pos status of exactly "B" picks the default status text and any other value picks the
    // success text; the view was made GONE above, so this text is set but not shown.
    if(getItem(position).getPos_status().equals("B")){
      status.setText(getContext().getString(R.string.psi_imeibean_default_status_desc));
    } else {
      status.setText(getContext().getString(R.string.psi_imeibean_success_status_desc));  
    }
    valuein.setText(getItem(position).getVolumein());
    valueout.setText(getItem(position).getVolumeout());
    return v;
  }
  
  

}
