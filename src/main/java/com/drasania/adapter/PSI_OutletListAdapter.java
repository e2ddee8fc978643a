/*
 * Shows outlets as numbered rows with a visited or not-visited label, inflating a fixed row layout
 * when no recycled row is given.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.PSI_OutletBean;
import com.drasania.psicore.R;

import java.util.List;

public class PSI_OutletListAdapter  extends ArrayAdapter<PSI_OutletBean> {
 
  private LayoutInflater inflater; 
  
  public PSI_OutletListAdapter(Context context, int resource,
      List<PSI_OutletBean> objects) {
    super(context, resource, objects);  
    
    inflater = LayoutInflater.from(context);
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if(view == null){
      view = inflater.inflate(R.layout.psi_outlet_listitem, null);
    }
    
    PSI_OutletBean outlet = getItem(position);
    TextView name = (TextView)view.findViewById(R.id.psi_outlet_listtem_name);
    TextView status = (TextView)view.findViewById(R.id.psi_outlet_listitem_status);
    // Numbering counts from one, so position 0 reads "1. " followed by the outlet name.
    name.setText(((position + 1) + ". " + outlet.getName()));
 
    // Only a visited value of exactly "N" gives the not-visited label; any other value counts as
    // visited.
    if(outlet.getVisited().equals("N")){
      status.setText(R.string.psi_outletlist_status_no);
    } else {
      status.setText(R.string.psi_outletlist_status_yes);
    }

    return view;
  }

}
