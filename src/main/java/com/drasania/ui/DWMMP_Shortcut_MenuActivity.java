/*
 * Shows a grid of up to nine shortcut tiles downloaded from the server, and routes tile taps, push
 * messages and results from launched screens to other screens. onCreate chooses the layout by
 * tenant code, reads an optional push message from the intent and starts the download.
 * confighandler parses and sorts the response, then either fills the tiles and acts on the push
 * message, or records that there is no home page and hands off to the main menu. Taps reach
 * clickItem through the model stored as each tile's tag. The exit and logout paths share one
 * cleanup of user state, category id, home-page flag, notifications and pending HTTP tasks.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.db.CategoryService;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.RequestBuilder;
import com.drasania.http.response.ResponseParse;
import com.drasania.model.MainMenuItemBean;
import com.drasania.model.PushMessageBean;
import com.drasania.model.ShortcutMenuModel;
import com.drasania.mplportal.R;
import com.drasania.service.MPLPortal_MainMenuService;
import com.drasania.utils.JSONHelper;
import com.drasania.utils.MainMenuItemHelper;
import com.drasania.utils.ManageDataUtils;
import com.drasania.utils.MenuItemExtraHelper;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * DWMMP 快捷菜单页面.
 *
 */
public class DWMMP_Shortcut_MenuActivity extends Activity {

	/**
	 * Loading dialog created by showWaitBar just before the menu download and dismissed by
	 * confighandler when any response arrives.
	 */
	private Dialog waitBar;
	/**
	 * Shortcut items sorted by getIndex; the position in this list decides which tile shows the
	 * item.
	 */
	private ArrayList<ShortcutMenuModel> menuList;
	/**
	 * Tenant code from the app metadata; "portal" selects the portal layout, and any other value
	 * selects the dwmmp layout.
	 */
	private String appType;
	
	/**
	 * Dialog shown while the logout request in exitApp is running; dismissed by exitAppHandler.
	 */
	private MyTransparentDialog exitWaitbar;

	/**
	 * Push message passed in the launching intent under "pushmessage"; null when the screen was
	 * opened without one.
	 */
	private PushMessageBean pushMsg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		appType = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
		if (appType.equals("portal")) {
			setContentView(R.layout.portal_shortcut_menu);
		} else {
			setContentView(R.layout.dwmmp_shortcut_menu);
		}

		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			pushMsg = (PushMessageBean) b.getSerializable("pushmessage");
		}

		// The download starts only after pushMsg is read, because confighandler reads pushMsg when
		// the response arrives.
		downloadMenuConfig();
	}
	
	/**
	 * Acts on the push message's "pcode" after the tiles are filled. "04" and "05" open the
	 * training screen (request 10), "06" opens the news screen (request 13), and "03" deletes
	 * related data and returns to login. Any other code, or no push message, does nothing.
	 */
	private void gotoNewPage() {
		if (pushMsg != null) {
			JSONObject jsonObject = JSONHelper.getJSONString(pushMsg.getExtra());
			if (jsonObject != null && jsonObject.optString("pcode") != null) {
				if (jsonObject.optString("pcode").equals("04")
						|| jsonObject.optString("pcode").equals("05")) {
					Intent intent = new Intent(this,
							MPL_MyTrainingActivity.class);
					intent.putExtra("downloadData", true);
					intent.putExtra("pushmessage", pushMsg);
					startActivityForResult(intent, 10);
				} else if (jsonObject.optString("pcode").equals("06")) {
					Intent newsIntent = new Intent(this,
							MPL_NewsActivity.class);
					newsIntent.putExtra("downloadData", true);
					newsIntent.putExtra("groupName", pushMsg.getTitle());
					newsIntent.putExtra("ext1", jsonObject.optString("ext1"));
					// The news screen receives the push under the key "pusgMsg", not
					// "pushmessage", so a receiver must read this exact key.
					newsIntent.putExtra("pusgMsg", pushMsg);
					startActivityForResult(newsIntent, 13);
				} else if (jsonObject.optString("pcode").equals("03")) {
					// The related data is removed first, then the data named by this message, and
					// only then is the session cleared and the login screen opened.
					ManageDataUtils.deleteRelativeData();
					// 删除该推送消息的关联数据
					ManageDataUtils.deleteDBDataByName(jsonObject);
					
					logoutToLogin(null);
				}
			}
		}
	}
	
	/**
	 * waitBar show.
	 */
	private void showWaitBar() {
		// Cancelling is turned off so the user cannot dismiss the dialog while the download is
		// pending; a new dialog is built on every call.
		waitBar = new MyTransparentDialog(this, getResources().getString(
				R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}
	
	/**
	 * DownLoad Menu Config
	 */
	@SuppressLint("HandlerLeak")
	private Handler confighandler = new Handler() {
		// msg.what 1 means a response arrived with its bytes under "resp"; any other value only
		// shows the communication-failure toast. The wait dialog is dismissed in every case.
		public void handleMessage(Message msg) {
			if (waitBar != null) {
				waitBar.dismiss();
			}
			if (msg.what == 1) {
				// The body is parsed before the static HttpMsg status fields are checked below.
				ArrayList<ShortcutMenuModel> list = ResponseParse
						.parseDownloadShortcutMenuFromJson(
								DWMMP_Shortcut_MenuActivity.this, msg.getData().getByteArray("resp"));

				// When the timeout/lockout helper returns true, this handler does nothing more.
				if (ResponseParse.handleTimeoutandLockout(
						DWMMP_Shortcut_MenuActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {

				} else {
					// Status "0" is success. A non-empty sorted list fills the tiles and then acts
					// on the push message. An empty list sets the home-page flag to "NO" and
					// leaves for the main menu.
					if (HttpMsg.response_st.equals("0")) {
						menuList = sortList(list, "getIndex");
						
						if (menuList != null && menuList.size() > 0) {
							SettingsModel.instance.setUser_homepage("YES");
							SettingsModel.instance.save();
							
							initActivity();
							
							gotoNewPage();
						} else {
							SettingsModel.instance.setUser_homepage("NO");
							SettingsModel.instance.save();
							
							Intent mainmenu = new Intent(
									DWMMP_Shortcut_MenuActivity.this, 
									MPL_MainMenuActivity.class);
							
							if(pushMsg != null) {
								JSONObject jsonObject = JSONHelper.getJSONString(pushMsg.getExtra());
								
								// The push message is forwarded to the main menu unless its pcode
								// is "01".
								if (jsonObject != null &&
										jsonObject.optString("pcode") != null && 
										!jsonObject.optString("pcode").equals("01")) {
									mainmenu.putExtra("pushmessage", pushMsg);
								}
							}
							
							startActivity(mainmenu);
							// This screen is closed, so back from the main menu does not return
							// here.
							finish();
						}
					} else {
						// On a non-zero status, the server's message is shown if it is non-empty;
						// otherwise the generic download-failure text is shown.
						if (HttpMsg.response_msg != null
								&& !"".equals(HttpMsg.response_msg)) {
							MyToast.makeText(
									DWMMP_Shortcut_MenuActivity.this, 
									HttpMsg.response_msg,
									Toast.LENGTH_LONG)
									.show();
						} else {
							MyToast.makeText(
									DWMMP_Shortcut_MenuActivity.this, 
									R.string.msg_download_menu_fail,
									Toast.LENGTH_LONG)
									.show();
						}
					}
				}
			} else {
				MyToast.makeText(DWMMP_Shortcut_MenuActivity.this, 
						R.string.communication_failed, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * download menu config
	 */
	private void downloadMenuConfig() {
		// The wait dialog is shown before the task is queued, so confighandler always has a dialog
		// to dismiss.
		showWaitBar();

		HttpEngine g_httpEngine = new HttpEngine(
				SettingsModel.instance.getService_Url(),
				RequestBuilder.getShortcutMenuJson_Request(UserModel.instance
						.getAutoId()), "POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(confighandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	
	/**
	 * Sorts the list by the string value returned by the named getter.
	 */
	private ArrayList<ShortcutMenuModel> sortList(
			ArrayList<ShortcutMenuModel> list, final String method) {

		// Sorts the list in place and returns the same list. Each comparison looks up the named
		// getter by reflection and compares the toString values as text, so indexes "10" and "9"
		// order as "10" before "9". When reflection fails, the pair compares as 0 and is treated
		// as equal.
		Collections.sort(list, new Comparator<ShortcutMenuModel>() {
			public int compare(ShortcutMenuModel lhs, ShortcutMenuModel rhs) {
				int ret = 0;
				try {
					Method m1 = lhs.getClass().getMethod(method, null);
					Method m2 = rhs.getClass().getMethod(method, null);
					ret = m1.invoke(lhs, null).toString()
							.compareTo(m2.invoke(rhs, null).toString());
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				return ret;
			}
		});

		return list;
	}
	
	/**
	 * init page
	 */
	private void initActivity() {
		// Three tile sizes share three placeholder images. Item 0 goes to img1 with default_img1,
		// items 1–2 go to img2/img3 with default_img2, and items 3–8 go to img4–img9 with
		// default_img3. Items after the ninth are not shown.
		ImageView img1 = (ImageView) findViewById(R.id.img1);
		// Each option set shows the placeholder while loading and for an empty URI, and caches
		// results in memory and on disk.
		DisplayImageOptions options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img1)
				.showImageForEmptyUri(R.drawable.default_img1)
				.cacheInMemory(true).cacheOnDisk(true).build();

		ImageView img2 = (ImageView) findViewById(R.id.img2);
		ImageView img3 = (ImageView) findViewById(R.id.img3);
		DisplayImageOptions options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img2)
				.showImageForEmptyUri(R.drawable.default_img2)
				.cacheInMemory(true).cacheOnDisk(true).build();

		ImageView img4 = (ImageView) findViewById(R.id.img4);
		ImageView img5 = (ImageView) findViewById(R.id.img5);
		ImageView img6 = (ImageView) findViewById(R.id.img6);
		ImageView img7 = (ImageView) findViewById(R.id.img7);
		ImageView img8 = (ImageView) findViewById(R.id.img8);
		ImageView img9 = (ImageView) findViewById(R.id.img9);
		DisplayImageOptions options3 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img3)
				.showImageForEmptyUri(R.drawable.default_img3)
				.cacheInMemory(true).cacheOnDisk(true).build();

		for (int i = 0; i < menuList.size(); i++) {
			ShortcutMenuModel obj = menuList.get(i);

			if (i == 0) {
				// The tag is set even when there is no icon URL, so the tile stays clickable and
				// keeps its layout image.
				img1.setTag(obj);

				// The placeholder's intrinsic size is requested from the server. With a 120×80
				// placeholder, "icons/a.png" becomes "icons/a.png?w=120&h=80", and
				// "icons/a.png?v=2" becomes "icons/a.png?v=2&w=120&h=80".
				if (obj.getIconurl() != null && !obj.getIconurl().equals("")) {
					Drawable d = getResources().getDrawable(R.drawable.default_img1);
					int height = d.getIntrinsicHeight();
					int width = d.getIntrinsicWidth();

					String imgURL = "";

					if (obj.getIconurl().contains("?")) {
						imgURL = obj.getIconurl() + "&w=" + width + "&h="
								+ height;
					} else {
						imgURL = obj.getIconurl() + "?w=" + width + "&h="
								+ height;
					}

					ImageLoader.getInstance().displayImage(imgURL, img1,
							options1);
				}
			} else if (i == 1 || i == 2) {
				if (i == 1) {
					img2.setTag(obj);
				} else {
					img3.setTag(obj);
				}

				// Same URL sizing as the first tile, using the medium placeholder's dimensions.
				if (obj.getIconurl() != null && !obj.getIconurl().equals("")) {
					Drawable d = getResources().getDrawable(R.drawable.default_img2);
					int height = d.getIntrinsicHeight();
					int width = d.getIntrinsicWidth();

					String imgURL = "";

					if (obj.getIconurl().contains("?")) {
						imgURL = obj.getIconurl() + "&w=" + width + "&h="
								+ height;
					} else {
						imgURL = obj.getIconurl() + "?w=" + width + "&h="
								+ height;
					}

					if (i == 1) {
						ImageLoader.getInstance().displayImage(imgURL, img2,
								options2);
					} else {
						ImageLoader.getInstance().displayImage(imgURL, img3,
								options2);
					}
				}
			} else if (i == 3 || i == 4 || i == 5 || i == 6 || i == 7 || i == 8) {
				if (i == 3) {
					img4.setTag(obj);
				} else if (i == 4) {
					img5.setTag(obj);
				} else if (i == 5) {
					img6.setTag(obj);
				} else if (i == 6) {
					img7.setTag(obj);
				} else if (i == 7) {
					img8.setTag(obj);
				} else if (i == 8) {
					img9.setTag(obj);
				}

				// Same URL sizing, using the small placeholder's dimensions for the six small
				// tiles.
				if (obj.getIconurl() != null && !obj.getIconurl().equals("")) {
					Drawable d = getResources().getDrawable(R.drawable.default_img3);
					int height = d.getIntrinsicHeight();
					int width = d.getIntrinsicWidth();

					String imgURL = "";

					if (obj.getIconurl().contains("?")) {
						imgURL = obj.getIconurl() + "&w=" + width + "&h="
								+ height;
					} else {
						imgURL = obj.getIconurl() + "?w=" + width + "&h="
								+ height;
					}

					if (i == 3) {
						ImageLoader.getInstance().displayImage(imgURL, img4,
								options3);
					} else if (i == 4) {
						ImageLoader.getInstance().displayImage(imgURL, img5,
								options3);
					} else if (i == 5) {
						ImageLoader.getInstance().displayImage(imgURL, img6,
								options3);
					} else if (i == 6) {
						ImageLoader.getInstance().displayImage(imgURL, img7,
								options3);
					} else if (i == 7) {
						ImageLoader.getInstance().displayImage(imgURL, img8,
								options3);
					} else if (i == 8) {
						ImageLoader.getInstance().displayImage(imgURL, img9,
								options3);
					}
				}

			}
		}
	}
	
	/**
	 * Each branch passes the tile's tag to clickItem; a view other than img1–img9 is ignored. A
	 * tile with no item tag gives null, which clickItem ignores.
	 */
	public void clickButton(View view) {
		ShortcutMenuModel obj = (ShortcutMenuModel) view.getTag();

		if (view.getId() == R.id.img1) {
			clickItem(obj);
		} else if (view.getId() == R.id.img2) {
			clickItem(obj);
		} else if (view.getId() == R.id.img3) {
			clickItem(obj);
		} else if (view.getId() == R.id.img4) {
			clickItem(obj);
		} else if (view.getId() == R.id.img5) {
			clickItem(obj);
		} else if (view.getId() == R.id.img6) {
			clickItem(obj);
		} else if (view.getId() == R.id.img7) {
			clickItem(obj);
		} else if (view.getId() == R.id.img8) {
			clickItem(obj);
		} else if (view.getId() == R.id.img9) {
			clickItem(obj);
		}
	}
	
	/**
	 * Type 1 opens the main menu with the item's meta (request 2). Type 2 reads "code" from the
	 * meta and looks it up in the main-menu configuration. Any other type, or a code with no
	 * match, does nothing.
	 */
	private void clickItem(ShortcutMenuModel obj) {
		if (obj != null) {
			if (obj.getType() == 1) {
				Intent intent = new Intent(this, MPL_MainMenuActivity.class);
				intent.putExtra("meta", obj.getMeta());
				startActivityForResult(intent, 2);
			} else if (obj.getType() == 2) {
				try {
					// A meta without "code" throws a JSONException, which is caught below, so the
					// tap has no effect.
					String code = MenuItemExtraHelper.getJSONObject(
							obj.getMeta()).getString("code");

					ArrayList<MainMenuItemBean> mList = MPLPortal_MainMenuService
							.getMainMenuConfig();
					for (int i = 0; i < mList.size(); i++) {
						MainMenuItemBean temp = mList.get(i);

						if (temp.getMenuItemCode().equals(code)) {
							String title = MainMenuItemHelper
									.getLocalValue(temp.getMenuItemName());

							// These codes are checked only after a configuration entry matches.
							// Main-menu and logout codes ask to exit, and the change-user code
							// returns to login; both return before the bridge call.
							if (code.equals("com.drasania.mpl.MainMenu")
									|| code.equals("com.drasania.ui.Logout")) {
								exitApp();
								return;
							} else if (code.equals("com.drasania.crm.changeuser")) {
								logoutToLogin(null);
								return;
							}

							// Every other matched code is handed to the JS bridge with the
							// localized title and the item's extra data; only the first match is
							// used.
							BaseApplication.instance.handleJSBridge(this, code,
									title, temp.getMenuItemExtra());
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * exit app
	 */
	private void exitApp() {
		// Confirmation dialog that cannot be cancelled by back. "Yes" logs out on the server when
		// the network is up and the user is not in offline mode; otherwise it logs out locally at
		// once. "No" only closes the dialog.
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.exit_app))
		.setMessage(getString(R.string.mainmenu_exit_notice))
		.setCancelable(false)
		.setPositiveButton(
				getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						if (OFUtils
								.isNetworkAvailable(DWMMP_Shortcut_MenuActivity.this)
								&& !UserModel.instance
										.isOfflineMode()) {
							exitWaitbar = new MyTransparentDialog(
									DWMMP_Shortcut_MenuActivity.this,
									getResources()
											.getString(
													R.string.waiting_msg));
							exitWaitbar.setCanceledOnTouchOutside(false);
							exitWaitbar.setCancelable(false);
							exitWaitbar.show();
							HttpEngine l_httpEngine = new HttpEngine(
									SettingsModel.instance
											.getService_Url(),
									RequestBuilder
											.getLogoutJson_Request(UserModel.instance
													.getLoginId()),
									"POST",
									DWMMP_Shortcut_MenuActivity.this);
							l_httpEngine
									.setHttpListener(exitAppHandler);

							// The logout request runs on its own thread rather than through
							// HttpTaskPool; its reply goes to exitAppHandler.
							new Thread(l_httpEngine).start();

						} else {
							// The dialog exists only if an earlier online exit created it.
							if (exitWaitbar != null) {
								exitWaitbar.dismiss();
							}
							logout();
						}
					}
				})
		.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						return;
					}
				}).create().show();
	}
	
	/**
	 * exit app handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler exitAppHandler = new Handler() {
		// Whatever the outcome of the logout request, the dialog is dismissed and local logout
		// follows, so exiting never depends on the server reply.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

			}

			if (exitWaitbar != null) {
				exitWaitbar.dismiss();
			}
			logout();
		}
	};
	
	/**
	 * logout
	 */
	private void logout() {
		// Clears temp files and marks the user logged out. It then resets the local category id to
		// the cloud one, sets the home-page flag to "NO", cancels notifications and drops queued
		// HTTP tasks. Finally it closes this screen without opening another.
		ManageDataUtils.deleteTempdirFile();

		UserModel.instance.setLoginStatus(false);
		UserModel.instance.save();

		CategoryService.instance
				.setLocalCategoryId(CategoryService.instance
						.getCloudCategoryId());
		CategoryService.instance.save();

		// 初始化
		SettingsModel.instance.setUser_homepage("NO");
		SettingsModel.instance.save();

		// 取消取推送信息
		BaseApplication.instance.CancelNotifyMsg();

		HttpTaskPool.getInstance().clear();

		finish();
	}
	
	/**
	 * logout to login page
	 * @param msg
	 */
	private void logoutToLogin(String msg) {
		// Same cleanup as logout, then opens the login screen in "manual" mode, passing msg when
		// it is non-null.
		ManageDataUtils.deleteTempdirFile();

		UserModel.instance.setLoginStatus(false);
		UserModel.instance.save();

		CategoryService.instance
				.setLocalCategoryId(CategoryService.instance
						.getCloudCategoryId());
		CategoryService.instance.save();

		// 初始化
		SettingsModel.instance.setUser_homepage("NO");
		SettingsModel.instance.save();

		// 取消取推送信息
		BaseApplication.instance.CancelNotifyMsg();

		HttpTaskPool.getInstance().clear();

		Intent intent = new Intent(this, MPL_LoginActivity.class);
		if (msg != null) {
			intent.putExtra("msg", msg);
		}
		intent.putExtra("loginType", "manual");
		startActivity(intent);
		finish();
	}
	
	/**
	 * onActivityResult
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 999 is checked first for any request code and returns to login with the
		// "msg" extra, so data and its extras must be present. The request-code branches below
		// still run afterwards.
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode 999:超时锁定
		if (resultCode == 999) {
			logoutToLogin(data.getExtras().getString("msg"));
		}
		// requestCode 10:我的培训页面返回
		if (resultCode == RESULT_OK && requestCode == 10) {
			
		} else if (resultCode == RESULT_OK && requestCode == 13) {
			
		} else if (resultCode == RESULT_CANCELED && requestCode == 20) {
            if (data != null) {
                Bundle b = data.getExtras();
                if (b != null) {
                    String gotoPage = (String) b.get("goto");
                    if (gotoPage != null && gotoPage.equals("addPossibleCustomer")) {
                        Intent intent = new Intent(this,
                                PossibleCustomerManageActivity.class);
                        intent.putExtra("goto", "addPossibleCustomer");
                        startActivityForResult(intent, 21);
                    } else if (gotoPage != null && "possibleCustomerList".equals(gotoPage)) {
                        Intent intent = new Intent(this,
                                PossibleCustomerManageActivity.class);
                        startActivityForResult(intent, 21);
                    }
                }
            }
        } else if (requestCode == 18) {
			if (resultCode == Activity.RESULT_OK) {
				logoutToLogin(null);
			} else if (resultCode == 1) {
				if (data != null) {
					Bundle b = data.getExtras();
					if (b != null) {
						String title = b.getString("title");
						String url = b.getString("url");

						Intent content = new Intent(this, MainWebViewActivity.class);
						content.putExtra("title", title);
						content.putExtra("ext1", url);
						content.putExtra("operate", "riskAppraisal");
						startActivityForResult(content, 18);
					}
				}
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(resultCode, data);
				finish();
			} else if (resultCode == 9999) {
				logoutToLogin(null);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back opens the exit confirmation instead of closing the screen; returning true consumes
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
