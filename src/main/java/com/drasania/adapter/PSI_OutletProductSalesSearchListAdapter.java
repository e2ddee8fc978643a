/*
 * Shows product sales search results, one row per product, with its name and its sell-in volume. A
 * fixed row layout is inflated for new rows, whatever resource id the constructor was given.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.PSI_ProductSalesBean;
import com.drasania.psicore.R;

import java.util.List;

public class PSI_OutletProductSalesSearchListAdapter extends
    ArrayAdapter<PSI_ProductSalesBean> {

  private LayoutInflater inflater;

  public PSI_OutletProductSalesSearchListAdapter(Context context,
      int textViewResourceId, List<PSI_ProductSalesBean> objects) {
    super(context, textViewResourceId, objects);
    inflater = LayoutInflater.from(context);
    
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if(view == null){
      view = inflater.inflate(R.layout.psi_outletsalessearch_listitem, null);
    }
    PSI_ProductSalesBean menu = getItem(position);
    TextView name = (TextView)view.findViewById(R.id.psi_outletsales_searchresult_Item_name_textview);
    TextView volume = (TextView)view.findViewById(R.id.psi_outletsales_searchresult_Item_volume_textview);
    name.setText(menu.getProductname());
    // A product name that is the text "null" in any letter case is replaced by the other-product
    // label; a name that is really null keeps the value set on the line above.
    if(menu.getProductname() != null && menu.getProductname().toLowerCase().equals("null")){
      name.setText(R.string.psi_other_product_name);
    }
    // The volume column shows the bean's sell-in value.
    volume.setText(menu.getVolumein());
    
    return view;
  }

}
