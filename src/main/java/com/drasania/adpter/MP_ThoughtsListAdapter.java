/*
 * Binds ThoughtModel items to list rows, using a course layout when the courseware id is zero or
 * negative and a courseware layout otherwise. Each call inflates a new row, fills the name, and
 * fills the description unless the adapter is in group mode. Course rows with an icon URL load it
 * through the shared ImageLoader, sized to the placeholder drawable. Courseware rows always show a
 * fixed drawable.
 */
package com.drasania.adpter;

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
import com.drasania.model.ThoughtModel;
import com.drasania.mplcore.R;

import java.util.List;

public class MP_ThoughtsListAdapter extends ArrayAdapter<ThoughtModel> {

	private LayoutInflater inflater;
	private Context ctx;
	/**
	 * While loading, and when the URI is empty, the course placeholder is shown. Results are
	 * cached in memory and on disk.
	 */
	private DisplayImageOptions iconOptions;
	/**
	 * When true, every row hides its description, whatever the model holds.
	 */
	private boolean isgroup;
	public MP_ThoughtsListAdapter(Context context, int textViewResourceId,
			List<ThoughtModel> objects,boolean isgroup) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		this.inflater = LayoutInflater.from(ctx);
		this.isgroup=isgroup;
		iconOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_thought_course)
				.showImageForEmptyUri(R.drawable.icon_thought_course)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ThoughtModel obj = getItem(position);
		View view = null;

		// Both layouts must contain item_icon, item_name and item_desc, because the lookups below
		// do not depend on which layout was chosen.
		if (obj.getCoursewareId() <= 0) {
			view = inflater.inflate(R.layout.listview_mythoughts_course_item,
					parent, false);
		} else {
			view = inflater.inflate(
					R.layout.listview_mythoughts_courseware_item, parent, false);
		}


		view.setTag(obj);

		ImageView item_icon = (ImageView) view.findViewById(R.id.item_icon);
		TextView item_name = (TextView) view.findViewById(R.id.item_name);
		item_name.setText(obj.getName());
		TextView item_desc = (TextView) view.findViewById(R.id.item_desc);
		
		if(!isgroup){
			// A null description, an empty one and the literal text "null" are all treated as
			// missing, and the view is collapsed with GONE.
			if (obj.getDesc() != null && !"".equals(obj.getDesc())
					&& !"null".equals(obj.getDesc())) {
				item_desc.setVisibility(View.VISIBLE);
				item_desc.setText(obj.getDesc());
				
			} else {
				item_desc.setVisibility(View.GONE);

			}
		}else{
			item_desc.setVisibility(View.GONE);
		}
		if (obj.getCoursewareId() <= 0) {
				if (obj.getIcon() != null && !obj.getIcon().equals("")) {
					// The requested image size comes from the placeholder's intrinsic pixel size,
					// so the loaded icon is asked for at the placeholder's dimensions.
					final Drawable d = ctx.getResources().getDrawable(
							R.drawable.icon_thought_course);
					final int height = d.getIntrinsicHeight();
					final int width = d.getIntrinsicWidth();
					String imgURL = "";
					// The size parameters are joined with "&" when the URL already has a query
					// string and with "?" otherwise. With a 48x48 placeholder, "a.png?v=2" becomes
					// "a.png?v=2&w=48&h=48" and "a.png" becomes "a.png?w=48&h=48".
					if (obj.getIcon().contains("?")) {
						imgURL = obj.getIcon() + "&w=" + width + "&h=" + height;
					} else {
						imgURL = obj.getIcon() + "?w=" + width + "&h=" + height;
					}
					ImageLoader.getInstance().displayImage(imgURL, item_icon, iconOptions);
				} else {
					item_icon.setImageResource(R.drawable.icon_thought_course);
				}
		} else {
			item_icon.setImageResource(R.drawable.icon_thought_courseware);
		}
		return view;
	}

}
