/*
 * Shows a screen of up to five option pickers built from filter definitions passed in by the
 * caller, lets the user choose one option per filter, and hands the edited definitions back.
 * onCreate reads a title and the "filters" parcelable array from the intent extras into
 * filterHeadBeans, then initSpiners fills one labeled spinner per definition. Each spinner's
 * listener writes the chosen option, or null for the leading "all" entry, into the matching bean.
 * The search button returns the same array with RESULT_OK, while the title back button and the
 * hardware back key return RESULT_CANCELED with no data.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.drasania.model.MPC_CheckObjectFilterDefineBean;
import com.drasania.mpccore.R;
import com.drasania.utils.OFUtils;

public class MPC_CheckObjectListFilterActivity extends Activity {
	/**
	 * Shared between onCreate, the spinner listeners and OKEvent; it stays null when the intent
	 * has no extras or no "filters" array, in which case no rows are filled and OKEvent sends a
	 * null array back.
	 */
	private MPC_CheckObjectFilterDefineBean[] filterHeadBeans = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and setFeatureInt
		// can only install the title layout after the content is set, so these three calls must
		// keep this order.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.mpc_checkobjectlist_filter);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mpl_custom_title);
		Button btnBack;

		TextView textTitle = (TextView) this
				.findViewById(R.id.customer_title);

		// Back Button
		btnBack = (Button) this.findViewById(R.id.customer_title_back_btn);
		btnBack.setVisibility(View.VISIBLE);
		// Right Button
		Button btnRight = (Button) findViewById(R.id.customer_title_rightbutton);
		btnRight.setBackgroundResource(R.drawable.title_refresh_btn);

		// The refresh button gets a background but is then hidden, so rightClick cannot be reached
		// from it on this screen.
		btnRight.setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				String title = bundle.getString("title");
				textTitle.setText(title);
				// getParcelableArray returns a Parcelable[], which cannot be cast to the bean
				// array as a whole, so each element is cast one by one into a new array of the
				// same length.
				Parcelable[] parcelables = bundle.getParcelableArray("filters");
				if (parcelables != null) {
					filterHeadBeans = new MPC_CheckObjectFilterDefineBean[parcelables.length];
					for (int i = 0; i < parcelables.length; i++) {
						filterHeadBeans[i] = (MPC_CheckObjectFilterDefineBean) parcelables[i];
					}
				}
			} catch (Exception e) {
				Log.d("", "");
			}
		}
		// Runs even when there were no extras; with filterHeadBeans still null it does nothing.
		initSpiners();
	}

	/**
	 * The layout has five fixed filter rows. Definition i fills row i+1 and makes it visible, and
	 * definitions past index 4 match no branch and are ignored. An exception stops the loop and is
	 * only logged, so rows after the failing definition stay unfilled.
	 */
	private void initSpiners() {
		try {
			if (filterHeadBeans != null) {
				for (int i = 0; i < filterHeadBeans.length; i++) {
					String filter_lable = filterHeadBeans[i].getFilterName();
					// The stored option string is split on the "[OF]" separator. For example, if
					// this yields {"A","B"}, the adapter holds all, A, B, and spinner position 2
					// maps to "B".
					String[] filter_options = OFUtils.breakStr2Array(
							filterHeadBeans[i].getFilterOptions(), "[OF]");
					// Option list, headed by the "all" entry
					ArrayAdapter<String> option_spinner_adapter = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item);
					option_spinner_adapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// The "all" entry always sits at position 0, so every real option's spinner
					// position is one more than its index in filter_options.
					option_spinner_adapter.add(getResources().getString(
							R.string.mpc_filter_all));
					for (int m = 0; m < filter_options.length; m++) {
						option_spinner_adapter.add(filter_options[m]);
					}
					if (i == 0) {
						findViewById(R.id.checkobjectlist_filterlayout1)
								.setVisibility(View.VISIBLE);
						TextView tv_label = (TextView) findViewById(R.id.checkobjectlist_filter_textview1);
						tv_label.setText(filter_lable);
						Spinner spinner_options = (Spinner) findViewById(R.id.checkobjectlist_filter_spiner1);
						spinner_options.setAdapter(option_spinner_adapter);
						// Preselects the "all" entry without animating the change.
						spinner_options.setSelection(0, false);
						spinner_options
								.setOnItemSelectedListener(new OnItemSelectedListener() {
									// The listener names a fixed array slot rather than i because
									// an anonymous class cannot capture the changing loop
									// variable. Position 0 stores null and any other position
									// stores the option text read back from the adapter.
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										if (position == 0) {
											filterHeadBeans[0]
													.setFilterResult(null);
										} else {
											filterHeadBeans[0]
													.setFilterResult((String) parent
															.getAdapter()
															.getItem(position));
										}
									}

									public void onNothingSelected(
											AdapterView<?> parent) {
									}
								});
					} else if (i == 1) {
						findViewById(R.id.checkobjectlist_filterlayout2)
								.setVisibility(View.VISIBLE);
						TextView tv_label = (TextView) findViewById(R.id.checkobjectlist_filter_textview2);
						tv_label.setText(filter_lable);
						Spinner spinner_options = (Spinner) findViewById(R.id.checkobjectlist_filter_spiner2);
						spinner_options.setAdapter(option_spinner_adapter);
						spinner_options.setSelection(0, false);
						spinner_options
								.setOnItemSelectedListener(new OnItemSelectedListener() {

									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										if (position == 0) {
											filterHeadBeans[1]
													.setFilterResult(null);
										} else {
											filterHeadBeans[1]
													.setFilterResult((String) parent
															.getAdapter()
															.getItem(position));
										}
									}

									public void onNothingSelected(
											AdapterView<?> parent) {

									}
								});
					} else if (i == 2) {
						findViewById(R.id.checkobjectlist_filterlayout3)
								.setVisibility(View.VISIBLE);
						TextView tv_label = (TextView) findViewById(R.id.checkobjectlist_filter_textview3);
						tv_label.setText(filter_lable);
						Spinner spinner_options = (Spinner) findViewById(R.id.checkobjectlist_filter_spiner3);
						spinner_options.setAdapter(option_spinner_adapter);
						spinner_options.setSelection(0, false);
						spinner_options
								.setOnItemSelectedListener(new OnItemSelectedListener() {

									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										if (position == 0) {
											filterHeadBeans[2]
													.setFilterResult(null);
										} else {
											filterHeadBeans[2]
													.setFilterResult((String) parent
															.getAdapter()
															.getItem(position));
										}
									}

									public void onNothingSelected(
											AdapterView<?> parent) {
									}
								});
					} else if (i == 3) {
						findViewById(R.id.checkobjectlist_filterlayout4)
								.setVisibility(View.VISIBLE);
						TextView tv_label = (TextView) findViewById(R.id.checkobjectlist_filter_textview4);
						tv_label.setText(filter_lable);
						Spinner spinner_options = (Spinner) findViewById(R.id.checkobjectlist_filter_spiner4);
						spinner_options.setAdapter(option_spinner_adapter);
						spinner_options.setSelection(0, false);
						spinner_options
								.setOnItemSelectedListener(new OnItemSelectedListener() {

									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										if (position == 0) {
											filterHeadBeans[3]
													.setFilterResult(null);
										} else {
											filterHeadBeans[3]
													.setFilterResult((String) parent
															.getAdapter()
															.getItem(position));
										}
									}

									public void onNothingSelected(
											AdapterView<?> parent) {

									}
								});
					} else if (i == 4) {
						findViewById(R.id.checkobjectlist_filterlayout5)
								.setVisibility(View.VISIBLE);
						TextView tv_label = (TextView) findViewById(R.id.checkobjectlist_filter_textview5);
						tv_label.setText(filter_lable);
						Spinner spinner_options = (Spinner) findViewById(R.id.checkobjectlist_filter_spiner5);
						spinner_options.setAdapter(option_spinner_adapter);
						spinner_options.setSelection(0, false);
						spinner_options
								.setOnItemSelectedListener(new OnItemSelectedListener() {

									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										if (position == 0) {
											filterHeadBeans[4]
													.setFilterResult(null);
										} else {
											filterHeadBeans[4]
													.setFilterResult((String) parent
															.getAdapter()
															.getItem(position));
										}
									}

									public void onNothingSelected(
											AdapterView<?> parent) {

									}
								});
					}
				}
			}
		} catch (Exception e) {
			Log.d("", "init spiner failed!");
		}
	}

	/**
	 * Shared by the title back button and the hardware back key; the caller receives no intent, so
	 * any selections made here are not handed back.
	 */
	private void backEvent() {
		this.setResult(RESULT_CANCELED);
		MPC_CheckObjectListFilterActivity.this.finish();
	}

	/**
	 * Sends back the same bean array the listeners have been changing, so the caller reads each
	 * filter's choice from its bean's filter result.
	 */
	private void OKEvent() {
		Intent intent = new Intent();
		intent.putExtra("filters", filterHeadBeans);
		this.setResult(RESULT_OK, intent);
		MPC_CheckObjectListFilterActivity.this.finish();
	}

	/**
	 * The view id is checked, so this method acts only for the title back button even if it is
	 * wired to other views.
	 */
	public void backClick(View v) {
		int id = v.getId();
		if (id == R.id.customer_title_back_btn) {
			backEvent();
		}
	}

	public void rightClick(View v) {
		int id = v.getId();
		if (id == R.id.customer_title_rightbutton) {

		}
	}

	/**
	 * Only the filter search button confirms the selections and closes the screen.
	 */
	public void searchClick(View v) {
		int id = v.getId();
		if (id == R.id.mpc_objectlist_filter_search_button) {
			OKEvent();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key by returning true, so the default back handling does not run as
		// well, and the screen closes with a cancelled result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
