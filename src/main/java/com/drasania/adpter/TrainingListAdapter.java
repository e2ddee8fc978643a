/*
 * Builds each row of a course list. A row shows the course name, coloured by course type and by
 * whether the list is historical, plus a courseware progress count, an end date shortened when it
 * falls on today, a description that can be toggled, and a horizontal strip of courseware tiles. A
 * row's courseware is looked up in the shared map by the course id and learning session id joined
 * with "#". getView inflates the row layout only when no recycled view is passed in, stores the
 * child views as keyed tags, and then rebinds every part on each call. Tiles are rebuilt on every
 * bind, and each tile's status label, border, overlay and name colour follow that courseware's
 * stage.
 */
package com.drasania.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasania.model.CourseInfo;
import com.drasania.model.CoursewareInfo;
import com.drasania.mplcore.R;
import com.drasania.utils.OFUtils;

import java.util.List;
import java.util.Map;

public class TrainingListAdapter extends BaseAdapter {

	private Context ctx;
	private List<CourseInfo> courseList;
	private Map<String, List<CoursewareInfo>> childMap;
	/**
	 * 0 selects current-list styling: borders only on tiles with stage above 1, and white overlays
	 * on tiles with stage 1 or lower. 1 gives every tile a border and adds no overlays.
	 */
	private int ishistory = 0;
	/**
	 * Shared by all tile icon loads: the default small courseware image shows while loading or for
	 * an empty URI, and results are cached in memory and on disk.
	 */
	private DisplayImageOptions cwOption;

	public TrainingListAdapter(Context ctx, List<CourseInfo> courseList,
			Map<String, List<CoursewareInfo>> childMap, int ishistory) {
		this.ctx = ctx;
		this.courseList = courseList;
		this.childMap = childMap;
		this.ishistory = ishistory;
		cwOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_small_courseware_img)
				.showImageForEmptyUri(R.drawable.default_small_courseware_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount() {
		return courseList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return courseList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the course's own id rather than its position.
		return courseList.get(position).getId();
	}

	/**
	 * These hold child views of whichever row is being bound; each getView call reassigns them
	 * from that row's tags before use.
	 */
	private LinearLayout clnl;
	private LinearLayout lnl1;
	private LinearLayout lnl2;
	private TextView coursename;
	private TextView cwcount;
	private TextView enddate;

	private ImageView cimg;
	private TextView courseinfo;
	private HorizontalScrollView hsview;
	private LinearLayout cwlist;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.listview_mytraining_item, parent, false);
			clnl = (LinearLayout) convertView.findViewById(R.id.clnl);
			lnl1 = (LinearLayout) convertView.findViewById(R.id.lnl1);
			lnl2 = (LinearLayout) convertView.findViewById(R.id.lnl2);
			coursename = (TextView) convertView.findViewById(R.id.coursename);
			cwcount = (TextView) convertView.findViewById(R.id.cwcount);
			enddate = (TextView) convertView.findViewById(R.id.enddate);
			cimg = (ImageView) convertView.findViewById(R.id.cimg);
			courseinfo = (TextView) convertView.findViewById(R.id.courseinfo);
			hsview = (HorizontalScrollView) convertView
					.findViewById(R.id.hsview);
			cwlist = (LinearLayout) convertView.findViewById(R.id.cwlist);

			// Each child is stored on the row under its own resource id as the key, so a recycled
			// row can be rebound without searching its hierarchy again.
			convertView.setTag(R.id.clnl, clnl);
			convertView.setTag(R.id.lnl1, lnl1);
			convertView.setTag(R.id.lnl2, lnl2);
			convertView.setTag(R.id.coursename, coursename);
			convertView.setTag(R.id.cwcount, cwcount);
			convertView.setTag(R.id.enddate, enddate);
			convertView.setTag(R.id.cimg, cimg);
			convertView.setTag(R.id.courseinfo, courseinfo);
			convertView.setTag(R.id.hsview, hsview);
			convertView.setTag(R.id.cwlist, cwlist);
		}

		clnl = (LinearLayout) convertView.getTag(R.id.clnl);
		lnl1 = (LinearLayout) convertView.getTag(R.id.lnl1);
		lnl2 = (LinearLayout) convertView.getTag(R.id.lnl2);
		coursename = (TextView) convertView.getTag(R.id.coursename);
		cwcount = (TextView) convertView.getTag(R.id.cwcount);
		enddate = (TextView) convertView.getTag(R.id.enddate);
		cimg = (ImageView) convertView.getTag(R.id.cimg);
		courseinfo = (TextView) convertView.getTag(R.id.courseinfo);
		hsview = (HorizontalScrollView) convertView.getTag(R.id.hsview);
		cwlist = (LinearLayout) convertView.getTag(R.id.cwlist);

		CourseInfo courseObj = courseList.get(position);

		// Both sections start hidden and are shown again only when the course has courseware, so a
		// recycled row never keeps the previous course's strip visible.
		lnl1.setVisibility(View.GONE);
		lnl2.setVisibility(View.GONE);

		coursename.setText(courseObj.getName());
		coursename.getPaint().setFakeBoldText(true);// 设置粗体
		if (ishistory == 0) {
			if ("2".equals(courseObj.getType())) {// 过期课程
				coursename.setTextColor(ctx.getResources().getColor(
						R.color.mytraing_listview_expire_coursename_textcolor));
			} else if ("1".equals(courseObj.getType())) {// 新课程
				coursename.setTextColor(ctx.getResources().getColor(
						R.color.mytraing_listview_new_coursename_textcolor));
			} else {
				coursename.setTextColor(ctx.getResources().getColor(
						R.color.courseware_feedback_people_textcolor));
			}
		} else
			coursename.setTextColor(ctx.getResources().getColor(
					R.color.courseware_feedback_people_textcolor));// 历史课程

		// For example, course id 12 with learning session 5 is looked up under "12#5".
		String key = courseObj.getId() + "#" + courseObj.getLearningSessionId();
		List<CoursewareInfo> coursewareListByCourseName = childMap.get(key);
		if (coursewareListByCourseName == null
				|| coursewareListByCourseName.size() == 0)
			cwcount.setVisibility(View.GONE);
		else {
			cwcount.setVisibility(View.VISIBLE);

			// Counts courseware whose stage is anything other than 3; when that count is zero, the
			// finished status string replaces the count text.
			int noFinishCount = 0;

			for (CoursewareInfo c : coursewareListByCourseName) {
				if (c.getStage() != 3) {
					noFinishCount++;
				}
			}

			if (noFinishCount > 0) {
				int finishCount = coursewareListByCourseName.size()
						- noFinishCount + 1;
				cwcount.setText(finishCount + " / "
						+ coursewareListByCourseName.size());
			} else {
				int size = coursewareListByCourseName.size();
				cwcount.setText(ctx.getString(R.string.status_finish));
			}
		}

		String dateStr = courseObj.getEndDate();

		// Only a value containing a space is split into date and time; when the date part equals
		// today's date from OFUtils, the time is shown instead of the date. A time with two colons
		// such as "14:30:00" is cut at the last colon to "14:30", while "14:30" stays as it is.
		if (dateStr.contains(" ")) {

			String str = dateStr.split(" ")[0];
			String d = OFUtils.getCurrentDate();
			if (str.equals(d)) {
				String time = dateStr.split(" ")[1];
				if (time.indexOf(":") != time.lastIndexOf(":")) {
					int index = time.lastIndexOf(":");
					time = time.substring(0, index);
				}
				enddate.setText(ctx.getString(R.string.enddate) + ": " + time);
			} else {
				enddate.setText(ctx.getString(R.string.enddate) + ": " + str);
			}
		} else {
			enddate.setText(ctx.getString(R.string.enddate) + ": " + dateStr);
		}

		if (ishistory == 0) {
			if ("2".equals(courseObj.getType()))
				enddate.setTextColor(ctx.getResources().getColor(
						R.color.mytraing_listview_expire_coursename_textcolor));
			else
				enddate.setTextColor(ctx.getResources().getColor(
						R.color.news_type_bg_color));
		} else
			enddate.setTextColor(ctx.getResources().getColor(
					R.color.news_type_bg_color));
		courseinfo.setText(courseObj.getDescription());
		// The toggle icon becomes INVISIBLE, keeping its space, when the description is null,
		// blank or the literal text "null".
		if (courseObj.getDescription() == null
				|| courseObj.getDescription().trim().equals("")
				|| courseObj.getDescription().equals("null")) {
			cimg.setVisibility(View.INVISIBLE);
		} else {
			cimg.setVisibility(View.VISIBLE);
		}

		// The icon carries this row's description view as its tag, so the click handler flips that
		// view between GONE and VISIBLE and swaps the icon image to match.
		cimg.setTag(courseinfo);
		cimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((View) v.getTag()).getVisibility() == View.GONE) {
					((View) v.getTag()).setVisibility(View.VISIBLE);
					((ImageView) v)
							.setImageResource(R.drawable.traing_open_coursedec);
				} else {
					((View) v.getTag()).setVisibility(View.GONE);
					((ImageView) v)
							.setImageResource(R.drawable.traing_close_coursedec);
				}
			}
		});

		if (coursewareListByCourseName != null
				&& coursewareListByCourseName.size() > 0) {

			lnl1.setVisibility(View.VISIBLE);
			lnl2.setVisibility(View.VISIBLE);
			// Cleared first because a recycled row still holds the previous course's tiles.
			cwlist.removeAllViews();
			for (int j = 0; j < coursewareListByCourseName.size(); j++) {
				final CoursewareInfo obj = coursewareListByCourseName.get(j);

				LinearLayout cwlnl = (LinearLayout) LayoutInflater.from(ctx)
						.inflate(R.layout.listview_mytraining_courseware,
								parent, false);

				// Each tile is tagged with its courseware object.
				cwlnl.setTag(obj);
				FrameLayout framelayout = (FrameLayout) cwlnl
						.findViewById(R.id.framelayout);
				ImageView cwimg = (ImageView) cwlnl.findViewById(R.id.cwimg);
				TextView cwstatu = (TextView) cwlnl.findViewById(R.id.cwstatue);
				TextView cwname = (TextView) cwlnl.findViewById(R.id.cwname);
				if (ishistory == 1)
					framelayout
							.setBackgroundResource(R.drawable.courseware_item_boder);

				// The default icon is decoded for every tile to read its pixel size. That size
				// sets the status label width, the overlay size and the w/h parameters appended to
				// the icon URL; for example, a 120×90 bitmap gives "&w=120&h=90".
				Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(),
						R.drawable.default_small_courseware_img);
				int width = bmp.getWidth();// 图片的宽度
				int height = bmp.getHeight();// 图片的高度
				if (obj.getIcon() == null || obj.getIcon().equals("")
						|| obj.getIcon().equals("null")) {

					cwimg.setImageBitmap(bmp);

				} else {
					String param = "&w=" + width + "&h=" + height;
					String url = obj.getIcon() + param;
					ImageLoader.getInstance().displayImage(url, cwimg,
							cwOption);
				}

				// -2 is LayoutParams.WRAP_CONTENT, so only the width is fixed.
				cwstatu.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
						width, -2));
				// Stages 2 and 4 get the coloured status background, stage 3 a visible white one,
				// and any other stage keeps the label's space but hides it.
				if (obj.getStage() == 2 || obj.getStage() == 4) {

					cwstatu.setVisibility(View.VISIBLE);
					cwstatu.setBackgroundColor(ctx.getResources().getColor(
							R.color.sharing_learn_cwstatus_bgcolor));
				} else if (obj.getStage() == 3) {

					cwstatu.setVisibility(View.VISIBLE);
					cwstatu.setBackgroundColor(Color.WHITE);

				} else {

					cwstatu.setVisibility(View.INVISIBLE);
					cwstatu.setBackgroundColor(Color.WHITE);

				}
				// An alpha of 204 out of 255 makes the label background 80% opaque.
				cwstatu.getBackground().setAlpha(204);
				if (obj.getStage() == 2 || obj.getStage() == 4) {
					cwstatu.setTextColor(ctx
							.getResources()
							.getColor(R.color.mytraing_listview_cwcount_textcolor));
				} else {
					cwstatu.setTextColor(ctx.getResources().getColor(
							R.color.common_listview_divider_color));
				}
				String str = "";
				// Stages above 1 get a text label. stage_mobile decides the text when it is
				// greater than stage and above 1; otherwise stage decides. In either case 2 gives
				// learning, 3 gives finished and any other value gives waiting.
				if (obj.getStage() > 1) {
					if (ishistory == 0) {
						framelayout
								.setBackgroundResource(R.drawable.courseware_item_boder);
					}
					if (obj.getStage_mobile() > obj.getStage() && obj.getStage_mobile() > 1) {

						if (obj.getStage_mobile() == 1) {

							str = ctx.getString(R.string.status_unlearning);
						} else if (obj.getStage_mobile() == 2) {

							str = ctx.getString(R.string.status_learning);

						} else if (obj.getStage_mobile() == 3) {

							str = ctx.getString(R.string.status_finish);

						} else {
							str = ctx.getString(R.string.status_waiting);
						}

					} else {
						if (obj.getStage() == 1) {

							str = ctx.getString(R.string.status_unlearning);

						} else if (obj.getStage() == 2) {

							str = ctx.getString(R.string.status_learning);

						} else if (obj.getStage() == 3) {

							str = ctx.getString(R.string.status_finish);

						} else {
							str = ctx.getString(R.string.status_waiting);
						}
					}
				}
				else {
					// In the current list, stage 1 or lower removes the label and lays a white
					// view with alpha 200 (about 78% opaque) over the tile, sized to the default
					// image.
					if (ishistory == 0) {
						cwstatu.setVisibility(View.GONE);
						TextView coverage = new TextView(ctx);
						LinearLayout.LayoutParams param_mapping_pin = new LinearLayout.LayoutParams(
								width, height);

						coverage.setLayoutParams(param_mapping_pin);
						coverage.setId(1);
						coverage.setBackgroundColor(Color.WHITE);
						coverage.getBackground().setAlpha(200);
						framelayout.addView(coverage);
					}

				}

				cwstatu.setText(str);
				// The tile title replaces "#" in the course string with the 1-based position, so
				// the first tile gets 1.
				String cwnameStr = ctx.getString(R.string.course).replace("#",
						(j + 1) + "");
				cwname.setText(cwnameStr);
				// Stages 2 to 4 use the regular name colour and stages 1 or lower use the end-date
				// colour; higher stages keep the colour from the inflated layout.
				if (obj.getStage() == 2 || obj.getStage() == 4
						|| obj.getStage() == 3) {

					cwname.setTextColor(ctx.getResources().getColor(
							R.color.courseware_feedback_people_textcolor));
				} else if (obj.getStage() <= 1) {

					cwname.setTextColor(ctx
							.getResources()
							.getColor(
									R.color.mytraing_listview_courseenddate_textcolor));

				}

				cwlist.addView(cwlnl);

			}

		}

		return convertView;
	}

}
