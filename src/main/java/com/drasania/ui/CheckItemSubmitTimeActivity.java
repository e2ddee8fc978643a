/*
 * Lets the user set an hour and minute for a DynamicItemBean received as the "checkitem" extra,
 * then hands the bean back as the activity result. onCreate installs the title layout and reads
 * the bean. initActivity fills the two EditText fields from the bean's propvalue, its default
 * value, or the current time. The step buttons, routed to setting_time_click, wrap each field
 * around its range and keep two-digit padding, while the field containers' background colours mark
 * which field is active. Save checks the fields with checkTime, writes "hour:minute" into
 * propvalue and returns through backEvent; the back key and the left title button return the bean
 * without writing to it.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.common.BaseApplication;
import com.drasania.model.DynamicItemBean;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.ResoureExchange;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckItemSubmitTimeActivity extends Activity {

    /**
     * Item being edited; it comes from the "checkitem" extra, is changed in place by
     * saveTimeToCheckItem and is sent back under the same key by backEvent.
     */
    private DynamicItemBean checkItemBean;

    private EditText hour_txt;

    private EditText minute_txt;

    /**
     * Containers of the hour and minute fields; the first colour passed to setBackgroundColor
     * marks the active field and the second the inactive one.
     */
    private RelativeLayout hour_rll;

    private RelativeLayout minute_rll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this call has to come first.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.checkitem_submit_time);
        int titleID = R.layout.mpl_title;

        // An app meta-data entry "title_style" can name another layout to use as the custom title;
        // an absent or empty entry keeps mpl_title.
        String titleStyleID = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
        if ((null != titleStyleID) && (!"".equals(titleStyleID))) {
            titleID = ResoureExchange.getInstance(this).getLayoutId(titleStyleID);
        }
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleID);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Without extras the bean stays null.
            checkItemBean = (DynamicItemBean) bundle.getSerializable("checkitem");
        }
        initActivity();
    }

    /**
     * 初始化界面
     */
    private void initActivity() {
        TextView title = (TextView) findViewById(R.id.titleText);
        title.setText(checkItemBean.getProplabel());

        ImageView titleRightButton = (ImageView) findViewById(R.id.titleRightButton);
        titleRightButton.setVisibility(View.VISIBLE);
        // The save icon turns the right title button into the save action handled by clickButton.
        titleRightButton.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_save));

        hour_txt = (EditText) findViewById(R.id.hour_txt);
        minute_txt = (EditText) findViewById(R.id.minute_txt);
        hour_rll = (RelativeLayout) findViewById(R.id.hour_rll);
        minute_rll = (RelativeLayout) findViewById(R.id.minute_rll);

        if (checkItemBean != null) {
            String timestr = "";
            // Anything from the first "[" onward is dropped, so a default of "08:30[x]" gives
            // "08:30".
            if (checkItemBean.getDefaultValue() != null && !checkItemBean.getDefaultValue().equals("")) {
                int index1 = checkItemBean.getDefaultValue().indexOf("[");
                timestr = index1 < 0 ? checkItemBean.getDefaultValue() : checkItemBean.getDefaultValue().substring(0, index1);
            }
            // This is read second, so a non-empty propvalue overrides the default value.
            if (checkItemBean.getPropvalue() != null && !checkItemBean.getPropvalue().equals("")) {
                int index1 = checkItemBean.getPropvalue().indexOf("[");
                timestr = index1 < 0 ? checkItemBean.getPropvalue() : checkItemBean.getPropvalue().substring(0, index1);
            }

            // Falls back to the current time in 24-hour form, e.g. a quarter past two in the
            // afternoon gives "14:15".
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date now = new Date();
            String nowStr = sdf.format(now.getTime());

            if (timestr.equals("") || timestr == null) {
                timestr = nowStr;
            }
            // The time string must contain a colon, or index 1 of the split is out of bounds;
            // "08:30" gives "08" and "30".
            String hour = timestr.split(":")[0];
            hour_txt.setText(hour);
            String minute = timestr.split(":")[1];
            minute_txt.setText(minute);

            // hasFocus is not checked, so this runs both when the hour field gains focus and when
            // it loses it.
            hour_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    hour_rll.setBackgroundColor(Color.parseColor("#fe7878"));
                    minute_rll.setBackgroundColor(Color.parseColor("#ababab"));

                }
            });

            minute_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    minute_rll.setBackgroundColor(Color.parseColor("#fe7878"));
                    hour_rll.setBackgroundColor(Color.parseColor("#ababab"));

                }
            });

        }
    }

    /**
     * Handles the four step buttons by view id; each button first highlights the field it changes,
     * and an empty field stops there with no change.
     */
    public void setting_time_click(View view) {

        if (view.getId() == R.id.add_hour_btn) {

            hour_rll.setBackgroundColor(Color.parseColor("#fe7878"));
            minute_rll.setBackgroundColor(Color.parseColor("#ababab"));

            if (hour_txt.getText().toString().equals("") || hour_txt.getText().toString() == null) {
                return;
            }
            // The field must hold digits only, since parseInt throws NumberFormatException on
            // anything else.
            int hour = Integer.parseInt(hour_txt.getText().toString());
            // Steps the hour up and wraps at the top: 23 gives "00", 5 gives "06", 9 gives "10";
            // values outside 0..22 also reset to "00".
            if (hour >= 23 || hour < 0) {
                hour_txt.setText("00");
            } else {
                if (hour + 1 <= 9 && hour + 1 >= 0) {
                    hour_txt.setText("0" + (hour + 1));
                } else {
                    hour_txt.setText((hour + 1) + "");
                }

            }

        } else if (view.getId() == R.id.subtract_hour_btn) {

            hour_rll.setBackgroundColor(Color.parseColor("#fe7878"));
            minute_rll.setBackgroundColor(Color.parseColor("#ababab"));

            if (hour_txt.getText().toString().equals("") || hour_txt.getText().toString() == null) {
                return;
            }
            int hour = Integer.parseInt(hour_txt.getText().toString());
            // Steps the hour down but does not wrap: 0 gives "00", 10 gives "09", 24 gives "23";
            // values above 24 reset to "00".
            if (hour > 24 || hour <= 0) {
                hour_txt.setText("00");
            } else {
                if (hour - 1 <= 9 && hour - 1 >= 0) {
                    hour_txt.setText("0" + (hour - 1));
                } else {
                    hour_txt.setText((hour - 1) + "");
                }

            }

        } else if (view.getId() == R.id.add_minute_btn) {

            minute_rll.setBackgroundColor(Color.parseColor("#fe7878"));
            hour_rll.setBackgroundColor(Color.parseColor("#ababab"));

            if (minute_txt.getText().toString().equals("") || minute_txt.getText().toString() == null) {
                return;
            }
            int minute = Integer.parseInt(minute_txt.getText().toString());
            // Steps the minute up and wraps: 59 gives "00", 8 gives "09", 30 gives "31".
            if (minute >= 59 || minute < 0) {
                minute_txt.setText("00");
            } else {
                if (minute + 1 <= 9 && minute + 1 >= 0) {
                    minute_txt.setText("0" + (minute + 1));
                } else {
                    minute_txt.setText((minute + 1) + "");
                }

            }

        } else if (view.getId() == R.id.subtract_minute_btn) {

            minute_rll.setBackgroundColor(Color.parseColor("#fe7878"));
            hour_rll.setBackgroundColor(Color.parseColor("#ababab"));

            if (minute_txt.getText().toString().equals("") || minute_txt.getText().toString() == null) {
                return;
            }
            int minute = Integer.parseInt(minute_txt.getText().toString());
            // Steps the minute down without wrapping: 0 stays "00", 60 gives "59", 10 gives "09".
            if (minute > 60 || minute <= 0) {
                minute_txt.setText("00");
            } else {
                if (minute - 1 <= 9 && minute - 1 >= 0) {
                    minute_txt.setText("0" + (minute - 1));
                } else {
                    minute_txt.setText((minute - 1) + "");
                }

            }

        }
    }

    /**
     * The result is always RESULT_OK with the bean attached, whether or not it was saved; only
     * propvalue tells the caller what changed.
     */
    private void backEvent() {
        Intent it = new Intent();
        it.putExtra("checkitem", checkItemBean);
        this.setResult(RESULT_OK, it);
        this.finish();
    }

    /**
     * Left title button leaves, right title button (the save icon) validates and saves.
     */
    public void clickButton(View v) {
        if (v.getId() == R.id.titleLeftButton) {
            backEvent();
        } else if (v.getId() == R.id.titleRightButton) {
            saveTimeToCheckItem();
        }

    }

    /**
     * Checks both fields independently, so two bad fields show the toast twice; valid ranges are
     * hours 0..23 and minutes 0..59, and non-numeric text makes parseInt throw.
     */
    private boolean checkTime() {
        boolean flag = true;

        String starttime_hour = hour_txt.getText().toString();
        if (starttime_hour.equals("") || starttime_hour == null) {
            Toast.makeText(this, R.string.msg_needinput_time, Toast.LENGTH_SHORT).show();
            flag = false;
        } else if (Integer.parseInt(starttime_hour) > 23 || Integer.parseInt(starttime_hour) < 0) {
            Toast.makeText(this, R.string.msg_needinput_time, Toast.LENGTH_SHORT).show();
            flag = false;
        }

        String starttime_minute = minute_txt.getText().toString();
        if (starttime_minute.equals("") || starttime_minute == null) {
            Toast.makeText(this, R.string.msg_needinput_time, Toast.LENGTH_SHORT).show();
            flag = false;
        } else if (Integer.parseInt(starttime_minute) > 59 || Integer.parseInt(starttime_minute) < 0) {
            Toast.makeText(this, R.string.msg_needinput_time, Toast.LENGTH_SHORT).show();
            flag = false;
        }
        return flag;
    }

    /**
     * 保存所选时间
     */
    private void saveTimeToCheckItem() {
        if (checkTime()) {
            // The fields are joined as typed, so "7" and "5" give "7:5", while the step buttons
            // produce padded values such as "07:05".
            String newtime = hour_txt.getText().toString() + ":" + minute_txt.getText().toString();
            if (newtime != null && !newtime.toString().equals("")) {
                checkItemBean.setPropvalue(newtime);
            } else {
                checkItemBean.setPropvalue("");
            }
            // Leaves only after a successful check; a failed check keeps the user on this screen.
            backEvent();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the bean through backEvent and consumes the key, so the default finish does
        // not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
