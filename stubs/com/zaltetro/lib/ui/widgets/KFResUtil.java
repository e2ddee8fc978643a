// Stand-in for the Zaltetro (appkefu) chat SDK's KFResUtil: looks resource ids up by name in the app's resources.
package com.zaltetro.lib.ui.widgets;

import android.content.Context;

public class KFResUtil {
	private final Context context;

	private KFResUtil(Context context) {
		this.context = context;
	}

	public static KFResUtil getResofR(Context context) {
		return new KFResUtil(context);
	}

	public int getDrawable(String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
