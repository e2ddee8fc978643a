/*
 * Lists courses for offline download, showing name, description, formatted package size, a status
 * label and a progress bar. Progress is the larger of the stored download percentage and the
 * temporary percentage, floored to an integer. The progress bar's tag carries the course, and the
 * bar is clickable unless progress is exactly 100.
 */
package com.drasania.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drasania.model.CourseInfo;
import com.drasania.mplcore.R;

import java.math.BigDecimal;
import java.util.List;

public class OfflineDownloadAdapter extends ArrayAdapter<CourseInfo> {

	private LayoutInflater inflater;
	private Context ctx;

	public OfflineDownloadAdapter(Context context, int textViewResourceId,
			List<CourseInfo> objects) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		this.inflater = LayoutInflater.from(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.listview_offline_download_item,
					parent, false);
		}

		TextView coursename = (TextView) view.findViewById(R.id.coursename);
		TextView coursedesc = (TextView) view.findViewById(R.id.coursedesc);
		TextView coursesize = (TextView) view.findViewById(R.id.coursesize);
		ProgressBar progressBar2 = (ProgressBar) view
				.findViewById(R.id.progressBar2);
		TextView statue = (TextView) view.findViewById(R.id.statue);

		CourseInfo obj = getItem(position);

		coursename.setText(obj.getName());
		coursedesc.setText(obj.getDescription());

		// A package size of exactly 1 is shown as an unknown file size.
		if (Integer.parseInt(obj.getPackageSize()) == 1) {
			coursesize.setText(ctx.getString(R.string.filesize) + ": "
					+ ctx.getString(R.string.unknow));
		} else {
			String size = "";

			// The KB threshold uses integer division, and the value is then formatted with one
			// decimal rounded half up. For example, 3,145,728 gives 3072 KB, which is over 1024,
			// so "3.0M". 524,288 gives "512.0K". Exactly 1,048,576 gives 1024 KB, which is not
			// over 1024, so "1024.0K".
			if (Integer.parseInt(obj.getPackageSize()) / 1024 > 1024) {
				BigDecimal b = new BigDecimal(
						(Float.parseFloat(obj.getPackageSize()) / 1024) / 1024);
				double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				size = f1 + "M";
			} else {
				BigDecimal b = new BigDecimal(
						(Float.parseFloat(obj.getPackageSize()) / 1024));
				double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				size = f1 + "K";
			}

			coursesize.setText(ctx.getString(R.string.filesize) + ": " + size);
		}

		Float fp = Float.parseFloat(obj.getDownloadPercent());

		Float ftp = Float.parseFloat(obj.getTempDownloadPerscent());

		// The two percentages are compared as floats and the larger wins. For example, 42.7 and
		// 57.3 give 57.3, which floors to 57.
		float p = fp >= ftp ? fp : ftp;

		int ip = (int) Math.floor(p);

		// Prepared courses show "complete" once progress reaches 100 and the floored percentage
		// before that. Other courses count as complete only when the stored percentage is at least
		// 100. Otherwise they offer an update if a local copy exists, or a download if not.
		if (obj.getIsPrepared() == 1) {
			if(ip >= 100)
				statue.setText(R.string.complete);
			else
				statue.setText(ip + "%");
		} else if (fp >= 100f) {
			statue.setText(R.string.complete);
		} else {
			if (obj.isExistsInLocal()) {
				statue.setText(R.string.update);
			}else {
				statue.setText(R.string.download);
			}
			
		}

		progressBar2.setProgress(ip);

		// Only exactly 100 disables clicks; a value above 100 leaves the bar clickable.
		if (ip == 100) {
			
			progressBar2.setClickable(false);
		} else {
			progressBar2.setClickable(true);
		}

		progressBar2.setTag(obj);

		return view;
	}

}
