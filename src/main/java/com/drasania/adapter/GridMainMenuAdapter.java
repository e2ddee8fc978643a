/*
 * Fills a grid of main-menu entries with an icon and a localized name. The constructor picks a
 * placeholder drawable from the tenant code and builds shared ImageLoader options around it;
 * getView then loads a remote icon scaled to that placeholder's size, or falls back to the entry's
 * local stub icon.
 */
package com.drasania.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasania.common.BaseApplication;
import com.drasania.model.MainMenuItemBean;
import com.drasania.mplportal.R;
import com.drasania.utils.MainMenuItemHelper;

import java.util.List;

public class GridMainMenuAdapter extends ArrayAdapter<MainMenuItemBean> {
	private Context ctx;
	private LayoutInflater inflater;
	private DisplayImageOptions menuOptions;
	/**
	 * Placeholder drawable shown while loading and for empty URIs, and whose intrinsic size sets
	 * the requested icon size.
	 */
	private int doawableId;

	public GridMainMenuAdapter(Context context, int resource,
			List<MainMenuItemBean> objects) {
		super(context, resource, objects);
		ctx = context;
		inflater = LayoutInflater.from(ctx);
		
		// Two tenant codes select one grid placeholder; all others get the portal variant.
		String appType = BaseApplication.instance
				.getMetaDataValueFromAppByKey("TENANT_CODE");
	    if (appType.equals("dwmmp")
				|| appType.equals("dwmmp_uat")) {
	    	doawableId = R.drawable.icon_grid_menu;
	    } else {
	    	doawableId = R.drawable.icon_grid_menu_portal;
	    }
		// Icons are cached in memory and on disk, so repeated scrolling does not refetch them.
		menuOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(doawableId)
		.showImageForEmptyUri(doawableId).cacheInMemory(true)
		.cacheOnDisk(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			// when there is no cache.
			view = inflater.inflate(R.layout.mpl_mainmenu_griditem,
					parent, false);
		} 

		MainMenuItemBean obj = getItem(position);
		// Both the row and its icon carry the bean so click handlers can recover the entry from
		// either view.
		view.setTag(obj);

		ImageView icon = (ImageView) view.findViewById(R.id.menu_icon);
		if (obj.getMenuItemIconURL() != null
				&& !obj.getMenuItemIconURL().equals("")) {

			int width = 0;
			int height = 0;
			String imgURL = "";
				Resources res = ctx.getResources();
				// The placeholder's intrinsic size, e.g. 96x96, becomes the w and h query
				// parameters.
				Drawable d = res.getDrawable(doawableId);
				width = d.getIntrinsicWidth();
				height = d.getIntrinsicHeight();
				
				// request the icon scaled to the placeholder's size
				if(obj.getMenuItemIconURL().contains("?")){
					// An existing query string gets "&w=96&h=96" appended; a bare URL gets
					// "?w=96&h=96".
					imgURL = obj.getMenuItemIconURL() + "&"+"w="+width+"&h="+height;	
				} else {
					imgURL = obj.getMenuItemIconURL() + "?"+"w="+width+"&h="+height;
				}
				
				
			ImageLoader.getInstance().displayImage(imgURL, icon,menuOptions);
		} else {
			// Entries without an icon URL use a bundled resource id.
			icon.setImageResource(obj.getMenuItemIconStub());
		}
		icon.setTag(obj);
		TextView name = (TextView) view.findViewById(R.id.menu_name_txt);
		// The stored name goes through MainMenuItemHelper.getLocalValue to pick the display text.
		name.setText(MainMenuItemHelper.getLocalValue(obj.getMenuItemName()));
		return view;
	}
}
