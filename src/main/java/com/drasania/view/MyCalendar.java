/*
 * Builds a month grid in code: a header with previous, today and next labels around a yyyy-MM
 * title, a weekday row, and six rows of seven day cells. The month field always points at day 1 of
 * the shown month. The navigation labels, showMonth and init change it and then call refresh,
 * which rewrites every cell's text, tag, enabled state and colors. Tapping a day cell stores its
 * Date tag as the selection, redraws the grid and then notifies the listener.
 */
package com.drasania.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasania.common.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 月历控件：可翻月，点击某天回调OnItemClick
 */
public class MyCalendar extends LinearLayout {

	public interface OnItemClickListener {
		void OnItemClick(Date date);
	}

	private static final int COLOR_SELECTED = 0xFF3399FF;
	private static final int COLOR_TODAY = 0xFFFF8800;

	private static final int[] WEEK_LABS = { R.string.calendar_lab_sun, R.string.calendar_lab_mon,
			R.string.calendar_lab_tue, R.string.calendar_lab_wed, R.string.calendar_lab_thu,
			R.string.calendar_lab_fri, R.string.calendar_lab_sat };

	private TextView titleView;
	/**
	 * Six rows of seven cover any month, since a 31-day month that starts on Saturday needs 37
	 * cells.
	 */
	private TextView[] dayViews = new TextView[42];
	// 当前显示月份的1号
	private Calendar month = Calendar.getInstance();
	private Date today = new Date();
	/**
	 * The selection starts on today until init supplies other dates.
	 */
	private Date selected = today;
	private OnItemClickListener listener;

	public MyCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		LinearLayout header = new LinearLayout(context);
		header.addView(createLabel(R.string.calendar_lab_last_month, new OnClickListener() {
			public void onClick(View v) {
				// Because month sits on day 1, adding or subtracting a month keeps it on day 1.
				month.add(Calendar.MONTH, -1);
				refresh();
			}
		}));
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		header.addView(createLabel(R.string.calendar_lab_today, new OnClickListener() {
			public void onClick(View v) {
				// Jumps to today's month without changing the selection.
				showMonth(today);
			}
		}));
		header.addView(createLabel(R.string.calendar_lab_next_month, new OnClickListener() {
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				refresh();
			}
		}));
		addView(header);

		LinearLayout week = new LinearLayout(context);
		for (int i = 0; i < 7; i++) {
			TextView lab = createCell();
			lab.setText(WEEK_LABS[i]);
			week.addView(lab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(week);

		OnClickListener dayClick = new OnClickListener() {
			public void onClick(View v) {
				// The tag is the Date that refresh set; blank cells are disabled, so they send no
				// click.
				selected = (Date) v.getTag();
				refresh();
				if (listener != null) {
					listener.OnItemClick(selected);
				}
			}
		};
		for (int row = 0; row < 6; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int col = 0; col < 7; col++) {
				TextView day = createCell();
				day.setOnClickListener(dayClick);
				// Cells are stored row by row, so index row * 7 + col matches the day offset
				// refresh uses.
				dayViews[row * 7 + col] = day;
				line.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(line);
		}
		showMonth(today);
	}

	/**
	 * @param today 今天
	 * @param selected 选中的日期
	 */
	public void init(Date today, Date selected) {
		this.today = today;
		this.selected = selected;
		// The grid opens on the selected date's month, not on today's.
		showMonth(selected);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	private TextView createLabel(int textId, OnClickListener click) {
		TextView lab = createCell();
		lab.setText(textId);
		lab.setOnClickListener(click);
		return lab;
	}

	private TextView createCell() {
		TextView cell = new TextView(getContext());
		// 8 dp of padding converted to pixels for the screen density.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		cell.setPadding(pad, pad, pad, pad);
		cell.setGravity(Gravity.CENTER);
		return cell;
	}

	private void showMonth(Date date) {
		month.setTime(date);
		// Resetting to day 1 lets refresh read the weekday of the month's first day.
		month.set(Calendar.DAY_OF_MONTH, 1);
		refresh();
	}

	private void refresh() {
		titleView.setText(new SimpleDateFormat("yyyy-MM").format(month.getTime()));
		// Comparing yyyyMMdd strings matches dates while ignoring the time of day.
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
		String todayStr = dayFormat.format(today);
		String selectedStr = selected == null ? "" : dayFormat.format(selected);

		// A clone is used so that setting days does not move month.
		Calendar day = (Calendar) month.clone();
		// This is the column of day 1 with Sunday as 0, e.g. a month starting on Wednesday gives
		// 3, so cells 0 to 2 stay blank and cell 3 shows 1.
		int first = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int count = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < dayViews.length; i++) {
			TextView cell = dayViews[i];
			int dayOfMonth = i - first + 1;
			// Cells before day 1 or after the month's last day are cleared and disabled.
			if (dayOfMonth < 1 || dayOfMonth > count) {
				cell.setText("");
				cell.setTag(null);
				cell.setEnabled(false);
				cell.setBackgroundColor(Color.TRANSPARENT);
				continue;
			}
			day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			Date date = day.getTime();
			String dateStr = dayFormat.format(date);
			cell.setText(String.valueOf(dayOfMonth));
			cell.setTag(date);
			cell.setEnabled(true);
			// Selected styling wins over the today color when both fall on the same day.
			if (dateStr.equals(selectedStr)) {
				cell.setBackgroundColor(COLOR_SELECTED);
				cell.setTextColor(Color.WHITE);
			} else {
				cell.setBackgroundColor(Color.TRANSPARENT);
				cell.setTextColor(dateStr.equals(todayStr) ? COLOR_TODAY : Color.BLACK);
			}
		}
	}
}
