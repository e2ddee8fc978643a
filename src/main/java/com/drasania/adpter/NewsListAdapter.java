/*
 * Feeds a list of NewsInfo items into reused rows. It caches each row's child views as keyed tags
 * on the row, and binds the title, description, thumbnail, read marker and update time. The
 * placeholder bitmap's size sets both the thumbnail size requested from the server and the width
 * of the nl container. The update time shows hour and minute for today's items and only the date
 * for older ones.
 */
package com.drasania.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasania.model.NewsInfo;
import com.drasania.mplcore.R;
import com.drasania.utils.OFUtils;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	private List<NewsInfo> newsList;
	private Context ctx;
	/**
	 * These view fields are overwritten from the row's tags on every getView call. They only ever
	 * point at the views of the row currently being bound.
	 */
	private LinearLayout newsinfoLnl;
	private ImageView news_status;
	private ImageView news_icon;
	private LinearLayout nl;
	private TextView news_date;
	private TextView news_title;
	private TextView news_desc;
	private DisplayImageOptions newsOption;

	public NewsListAdapter(List<NewsInfo> newsList, Context ctx) {
		this.newsList = newsList;
		this.ctx = ctx;
		newsOption = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_news_img)
		.showImageForEmptyUri(R.drawable.default_news_img)
		.cacheInMemory(true).cacheOnDisk(true).build();
	}
	@Override
	public int getCount() {
		return newsList.size();
	}
	@Override
	public Object getItem(int arg0) {
		return newsList.get(arg0);
	}
	@Override
	public long getItemId(int pos) {
		// The row id is the news item's own id, not its position.
		return newsList.get(pos).getId();
	}
	@Override
	public View getView(int position, View contentView, ViewGroup viewgroup) {
		// A new row has its children found once, then stores each child under its own resource id
		// as the tag key. Recycled rows then skip findViewById.
		if (contentView == null) {
			contentView = LayoutInflater.from(ctx).inflate(R.layout.listview_news_items, viewgroup, false);

			newsinfoLnl = (LinearLayout) contentView.findViewById(R.id.newsinfoLnl);
			news_status = (ImageView) contentView.findViewById(R.id.news_status);
			news_icon = (ImageView) contentView.findViewById(R.id.news_icon);
			nl = (LinearLayout) contentView.findViewById(R.id.nl);
			news_date = (TextView) contentView.findViewById(R.id.news_date);
			news_title = (TextView) contentView.findViewById(R.id.news_title);
			news_desc = (TextView) contentView.findViewById(R.id.news_desc);

			contentView.setTag(R.id.newsinfoLnl, newsinfoLnl);
			contentView.setTag(R.id.news_status, news_status);
			contentView.setTag(R.id.news_icon, news_icon);
			contentView.setTag(R.id.nl, nl);
			contentView.setTag(R.id.news_date, news_date);
			contentView.setTag(R.id.news_title, news_title);
			contentView.setTag(R.id.news_desc, news_desc);

		}

		newsinfoLnl = (LinearLayout) contentView.getTag(R.id.newsinfoLnl);
		news_status = (ImageView) contentView.getTag(R.id.news_status);
		news_icon = (ImageView) contentView.getTag(R.id.news_icon);
		nl = (LinearLayout) contentView.getTag(R.id.nl);
		news_date = (TextView) contentView.getTag(R.id.news_date);
		news_title = (TextView) contentView.getTag(R.id.news_title);
		// Fake bold is reapplied on every bind because recycled rows keep the paint setting
		// anyway.
		news_title.getPaint().setFakeBoldText(true);
		news_desc = (TextView) contentView.getTag(R.id.news_desc);

		NewsInfo newsinfo = newsList.get(position);

		// The keyless tag holds the bound NewsInfo. It is stored apart from the keyed view tags,
		// so it does not overwrite them.
		contentView.setTag(newsinfo);
		// The placeholder is decoded on every call. Its width and height become the requested
		// thumbnail size and the width of nl.
		final Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.default_news_img);
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		if (newsinfo.getTitleimg() != null && !newsinfo.getTitleimg().equals("")) {
			// The "&" is always appended, so the title image URL is joined as if it already
			// carries a query string. A 200x120 placeholder gives titleimg + "&w=200&h=120".
			String url=newsinfo.getTitleimg()+"&w="+width+"&h="+height;
			ImageLoader.getInstance().displayImage(url, news_icon, newsOption);
		} else {
			news_icon.setImageBitmap(bmp);
		}

		nl.getLayoutParams().width = width;
		// An alpha of 204 out of 255 makes the background of nl 80% opaque.
		nl.getBackground().setAlpha(204);

		// Read items ("Y") hide the status marker with INVISIBLE, which keeps its space in the
		// layout, and use the muted title color. Any other value shows the marker.
		if (newsinfo.getIsread().equals("Y")) {
			news_status.setVisibility(View.INVISIBLE);
			news_title.setTextColor(ctx.getResources().getColor(
					R.color.mytraing_listview_courseenddate_textcolor));
		} else {
			news_status.setVisibility(View.VISIBLE);
			news_title.setTextColor(ctx.getResources().getColor(
					R.color.courseware_feedback_people_textcolor));
		}

		
		
		// The update time must contain at least one space, because index 1 of the split is read.
		String date = newsinfo.getUpdateDateTime().split(" ")[0];
		String time = newsinfo.getUpdateDateTime().split(" ")[1];
		String now = OFUtils.getCurrentDate();

		if (now.equals(date)) {
			// For today's items, everything from the last colon on is dropped, so "09:41:07" shows
			// as "09:41".
			time = time.substring(0, time.lastIndexOf(":"));
			news_date.setText(time);
		} else {
			news_date.setText(date);
		}

		news_title.setText(newsinfo.getTitle());
		news_desc.setText(newsinfo.getDescription());
		return contentView;
	}
}
