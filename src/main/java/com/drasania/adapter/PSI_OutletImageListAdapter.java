/*
 * Lists outlet image entries, each with a title, a last-update line and an icon loaded through
 * ImageLoader, and keeps each row's views in a holder stored in its tag.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasania.model.PSI_OutletImageListItem;
import com.drasania.psicore.R;
import com.drasania.utils.DateTimeHelper;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.List;

public class PSI_OutletImageListAdapter extends
    ArrayAdapter<PSI_OutletImageListItem> {

  private LayoutInflater inflater;
  private Context context;
  private int textViewResourceId; 
  private DisplayImageOptions options;
  
  public PSI_OutletImageListAdapter(Context context, int textViewResourceId,
      List<PSI_OutletImageListItem> objects) {
    super(context, textViewResourceId, objects);
    inflater = LayoutInflater.from(context);
    this.context = context;
    this.textViewResourceId = textViewResourceId;
    // Icons show the same stub image while loading and for an empty URI, and are cached on disk
    // only.
    options = new DisplayImageOptions.Builder()
      .showImageOnLoading(R.drawable.stub_image)
      .showImageForEmptyUri(R.drawable.stub_image)
      .cacheOnDisk(true)
      .build();
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View view = convertView;
    ViewHolder holder;
    PSI_OutletImageListItem item = getItem(position);
    // The layout id given to the constructor is inflated here, so it must contain the three ids
    // looked up below; a recycled row skips these lookups and reads its holder from the tag.
    if (convertView == null) {
      view = inflater.inflate(textViewResourceId, null);
      holder = new ViewHolder();
      holder.text = (TextView)view.findViewById(R.id.psi_outletimage_text);
      holder.lastupdatetime = (TextView)view.findViewById(R.id.psi_outletimage_time);
      holder.image = (ImageView)view.findViewById(R.id.psi_outletimage_icon);
      view.setTag(holder);
    } else {
      holder = (ViewHolder)view.getTag();
    }
    
    holder.text.setText(item.getTitle());
    // A null update time picks the no-update text; otherwise the update-at prefix is followed by
    // DateTimeHelper's relative wording of the time.
    if(item.getLastUpdateTime() != null){
      holder.lastupdatetime.setText(context.getString(R.string.psi_outlet_image_update_at) + DateTimeHelper.getFriendlyTime(this.context, item.getLastUpdateTime()));
    } else {
      holder.lastupdatetime.setText(context.getString(R.string.psi_outlet_image_no_update));
    }
    
    // The icon is requested on every bind, so a recycled row gets the current item's image.
    ImageLoader.getInstance().displayImage(item.getIcon(), holder.image, options);
    
    return view;
  }
  
  private class ViewHolder {
    public TextView text;
    public TextView lastupdatetime;
    public ImageView image;
    public BadgeView badgeView;
  }

}
