/*
 * Checks, under Robolectric, that MainMenuItemHelper turns a menu configuration JSON array into
 * MainMenuItemBean objects and picks an item's zh or en name by the language set in SettingsModel.
 */
package com.drasania.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.drasania.common.SettingsModel;
import com.drasania.model.MainMenuItemBean;

@RunWith(RobolectricTestRunner.class)
public class MainMenuItemHelperTest {

	@Test
	public void readsTheMenuConfigurationAndItsLocalNames() {
		// Each item's menuitemname is itself JSON text, escaped inside the string, holding the zh
		// and en names; the second item carries only a code.
		String extra = "[{\"menuItemcode\":\"com.drasania.ui.MPL_NewsActivity\",\"menuitemname\":\"{\\\"zh\\\":\\\"新闻\\\",\\\"en\\\":\\\"News\\\"}\","
				+ "\"menuitemicon\":\"news.png\",\"menuitemdefault\":\"1\",\"menuitemgroup\":\"A\",\"menuitemextra\":\"[]\"},"
				+ "{\"menuItemcode\":\"broken\"}]";
		ArrayList<MainMenuItemBean> beans = MainMenuItemHelper.getMainMenuItemBeans(extra);
		// the second item lacks its fields: reading stops there, the first stays
		assertEquals(1, beans.size());
		MainMenuItemBean news = beans.get(0);
		assertEquals("com.drasania.ui.MPL_NewsActivity", news.getMenuItemCode());
		assertEquals("news.png", news.getMenuItemIconURL());
		assertEquals("A", news.getMenuItemGroup());

		// The assertions expect language 0 to pick the zh entry and language 1 the en entry of the
		// same name text.
		new SettingsModel(RuntimeEnvironment.getApplication()).setLocalLanguage(0);
		assertEquals("新闻", MainMenuItemHelper.getLocalValue(news.getMenuItemName()));
		SettingsModel.instance.setLocalLanguage(1);
		assertEquals("News", MainMenuItemHelper.getLocalValue(news.getMenuItemName()));
		assertNull(MainMenuItemHelper.getLocalValue("not json"));
	}
}
