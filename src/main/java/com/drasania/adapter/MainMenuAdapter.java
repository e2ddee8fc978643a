/*
 * Builds main menu rows from MainMenuItemBean entries and picks a group header layout or a menu
 * item layout for each entry. Item rows get an icon loaded through Universal Image Loader, with
 * size hints taken from a bundled drawable. They also get a localized name from MainMenuItemHelper
 * and an optional badge. Every call inflates a fresh view and tags it with its bean.
 */
package com.drasania.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasania.model.MainMenuItemBean;
import com.drasania.mplportal.R;
import com.drasania.utils.MainMenuItemHelper;

import java.util.List;

/* 
 * =======================================================
 * Title: 菜单项Adapter
 * =======================================================
 */
public class MainMenuAdapter extends ArrayAdapter<MainMenuItemBean> {

	private LayoutInflater inflater;
	private Context ctx;
	/**
	 * Shared loader options: the bundled training icon is shown while loading and for empty URIs,
	 * and loaded images are cached in memory and on disk.
	 */
	private DisplayImageOptions menuOptions;
	
	public MainMenuAdapter(Context context, int textViewResourceId,
			List<MainMenuItemBean> objects) {
		super(context, textViewResourceId, objects);
				this.ctx = context;
				this.inflater =LayoutInflater.from(ctx);
				this.menuOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_menu_my_training) // resource or drawable
		.showImageForEmptyUri(R.drawable.ic_menu_my_training) // resource or
																// drawable
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MainMenuItemBean obj = this.getItem(position);
		
		View v;
		// A new view is inflated on each call instead of reusing convertView, so a row never gets
		// a recycled view of the other layout. getIsGroup() must be non-null, and only the exact
		// string "Y" marks a group.
		if(obj.getIsGroup().equals("Y"))
			v= this.inflater.inflate(R.layout.mpl_mainmenu_group,parent,false);
		else
			v= this.inflater.inflate(R.layout.mpl_mainmenu_item,parent,false);
		v.setTag(obj);
		if(obj.getIsGroup().equals("Y")){
			TextView group =(TextView) v.findViewById(R.id.groupname);
			group.setText(MainMenuItemHelper.getLocalValue(obj.getMenuItemName()));
		}else{
			//填充元素图标			
			ImageView icon =(ImageView) v.findViewById(R.id.menuItemIcon);
			// The bundled icon's intrinsic size is appended as w and h query parameters, joined
			// with "&" if the URL already has a "?" and with "?" otherwise. With a 48x48 drawable,
			// "icon.png" becomes "icon.png?w=48&h=48". Without a URL, the bean's stub resource is
			// shown.
			if(obj.getMenuItemIconURL()!=null && !obj.getMenuItemIconURL().equals("")){
				Drawable d = ctx.getResources().getDrawable(R.drawable.ic_menu_my_training);
				int width = d.getIntrinsicWidth();
				int height = d.getIntrinsicHeight();
				String imgURL;
				if(obj.getMenuItemIconURL().contains("?")){
					imgURL = obj.getMenuItemIconURL() + "&w=" + width + "&h=" + height;
				}else{
					imgURL = obj.getMenuItemIconURL() + "?w=" + width + "&h=" + height;
				}
				ImageLoader.getInstance().displayImage(imgURL, icon, menuOptions);
			}else 
				icon.setImageResource(obj.getMenuItemIconStub());
			
			//填充文本
			TextView name = (TextView)v.findViewById(R.id.menuItemName);
			name.setText(MainMenuItemHelper.getLocalValue(obj.getMenuItemName()));		
			
			//填充计数
			TextView badgeText =(TextView) v.findViewById(R.id.countLab);
			if(obj.getBadgeNo()==null || obj.getBadgeNo().equals("")){
				badgeText.setVisibility(View.INVISIBLE);
			}else{
				badgeText.setVisibility(View.VISIBLE);
				badgeText.setText(obj.getBadgeNo());
			}
			
			// 培训和新闻模块以数字显示badge
		    if(obj.getMenuItemCode().equals("com.drasania.mpl.MyTraining")||obj.getMenuItemCode().equals("com.drasania.mpl.News")){
		    	// For the two matched menu codes, the badge text must parse as an int. Values
		    	// above zero are rewritten as the parsed number, so "05" shows as "5".
		    	if(obj.getBadgeNo()!=null && !"".equals(obj.getBadgeNo())){
			    	int c = Integer.parseInt(obj.getBadgeNo());
			    	if(c>0){
			    		badgeText.setVisibility(View.VISIBLE);
						badgeText.setText(c+"");
			    	}
		    	}
		    	
			}
			
		
		}
		return v;
	}
	

}
