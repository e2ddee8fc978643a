/*
 * Renders each menu item as a name plus a yes or no status label, and greys out both texts when
 * the item is marked disabled.
 */
package com.drasania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.PSI_MenuItemBean;
import com.drasania.psicore.R;

import java.util.List;

public class PSI_MenuListAdapter  extends
ArrayAdapter<PSI_MenuItemBean> {

  private LayoutInflater inflater;

  public PSI_MenuListAdapter(Context context, int resource,
      List<PSI_MenuItemBean> objects) {
    super(context, resource, objects);
    inflater = LayoutInflater.from(context);
    
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if(view == null){
      view = inflater.inflate(R.layout.psi_menu_listitem, null);
    }
    PSI_MenuItemBean menu = getItem(position);
    TextView name = (TextView)view.findViewById(R.id.psi_menu_listtem_name);
    TextView status = (TextView)view.findViewById(R.id.psi_menu_listitem_status);
    name.setText(menu.getName());
    
    // Only the exact status "N" shows the no label; any other value, including lower-case "n",
    // shows yes.
    if(menu.getStatus().equals("N")){
      status.setText(R.string.psi_menulist_status_no);
    } else {
      status.setText(R.string.psi_menulist_status_yes);
    }
    
    //对于客户端屏蔽的功能：菜单灰色
    if(menu.getDisabled().equals("Y")){
	  name.setTextColor(Color.parseColor("#cccccc"));
	  status.setTextColor(Color.parseColor("#cccccc"));
	} else {
	  name.setTextColor(Color.parseColor("#FF464646"));
	  status.setTextColor(Color.parseColor("#FF464646"));
	}
    
    return view;
  }

}
