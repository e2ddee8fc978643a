/*
 * Splits the main menu into swipeable pages. Each page is a grid inflated from a layout and filled
 * by a GridMainMenuAdapter with that page's items.
 */
package com.drasania.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.drasania.model.MainMenuItemBean;
import com.drasania.mplportal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格主菜单：每页一个GridView，菜单图标的点击由界面的clickButton处理
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<ArrayList<MainMenuItemBean>> pages;
	private Context ctx;

	public ViewPagerAdapter(List<ArrayList<MainMenuItemBean>> pages, Context context) {
		this.pages = pages;
		this.ctx = context;
	}

	@Override
	public int getCount() {
		// pages must not be null; each entry becomes exactly one page.
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(ctx).inflate(R.layout.mpl_mainmenu_gridview, container, false);
		GridView grid = (GridView) page.findViewById(R.id.gridview);
		// 每页的第一项是分组标题，不作为菜单图标显示
		List<MainMenuItemBean> items = pages.get(position);
		// subList drops index 0, so a page of [title, A, B] shows only A and B. A page must hold
		// at least the title, or subList(1, 0) throws. The sublist is a view backed by the stored
		// list, not a copy.
		grid.setAdapter(new GridMainMenuAdapter(ctx, R.layout.mpl_mainmenu_griditem, items.subList(1, items.size())));
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
