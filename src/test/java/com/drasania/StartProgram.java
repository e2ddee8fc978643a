/*
 * Logs in through AppDriver with the user and password system properties, or their defaults when
 * unset. It then prints every row of the main menu's list in the user's language and stops the
 * driver whether or not the login succeeded.
 */
package com.drasania;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.drasania.model.MainMenuItemBean;
import com.drasania.mplportal.R;
import com.drasania.utils.MainMenuItemHelper;
import com.drasania.ui.MPL_MainMenuActivity;

/** The start command (README): backend stand-in on loopback, the launcher in Robolectric, login, the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
	@Test
	public void run() throws Exception {
		AppDriver app = new AppDriver();
		try {
			MPL_MainMenuActivity menu = app.login(System.getProperty("user", "zhangsan"), System.getProperty("password", "123456"));
			ListView list = (ListView) menu.findViewById(R.id.menuList);
			for (int i = 0; i < list.getCount(); i++) {
				MainMenuItemBean item = (MainMenuItemBean) list.getItemAtPosition(i);
				// A row whose isGroup is "Y" prints as a group header. Any other value, including
				// null, prints as an indented item.
				System.out.println(("Y".equals(item.getIsGroup()) ? "group: " : "  item: ") + MainMenuItemHelper.getLocalValue(item.getMenuItemName()));
			}
		} finally {
			app.stop();
		}
	}
}
