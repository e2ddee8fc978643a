/*
 * Lets the user tick any number of a check item's options and returns the item with the ticked
 * codes as its result. onCreate copies the option beans into menulist and marks checked those
 * whose codes appear in the saved result, or in the default value when there is no result. It then
 * binds the list to the adapter. Tapping a row toggles both its checkbox and the bean's flag.
 * Every exit goes through backEvent, which first joins the checked codes into the result.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drasania.adapter.MPC_CheckItemSubmitMultipleChoiceAdapter;
import com.drasania.model.MPC_CheckItemBean;
import com.drasania.model.MPC_CheckItemSubOptionBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.utils.OFUtils;

import java.util.ArrayList;

public class MPC_CheckItemSubmitMultipleChoiceListActivity extends Activity
{
    /**
     * Caller context; only checkTypeItemBean and checkItemBean are read here.
     */
    private VP_DestinationBean destinationBean;
    private MPC_CheckTypeItemBean checkTypeItemBean;
    private MPC_CheckStepItemBean checkStepItemBean;
    private MPC_CheckObjectBean checkObjectBean;
    private MPC_CheckItemBean checkItemBean;

    private ListView listview;
    /**
     * Options shown in the list; each bean's "Y"/"N" checked flag is the selection state read when
     * saving.
     */
    private ArrayList<MPC_CheckItemSubOptionBean> menulist;
    private MPC_CheckItemSubmitMultipleChoiceAdapter listadapter;

    private TextView outletName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.mpc_checkitem_submit_listchoice);

        outletName = (TextView) this.findViewById(R.id.mpc_checkitem_dialog_title);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            destinationBean = (VP_DestinationBean) bundle.getSerializable("destination");
            checkTypeItemBean = (MPC_CheckTypeItemBean) bundle.getSerializable("checktype");
            checkStepItemBean = (MPC_CheckStepItemBean) bundle.getSerializable("checkstep");
            checkObjectBean = (MPC_CheckObjectBean) bundle.getSerializable("checkobject");
            checkItemBean = (MPC_CheckItemBean) bundle.getSerializable("checkitem");

            // The type name is the title fallback, replaced by the item name when an item is
            // passed.
            outletName.setText(checkTypeItemBean.getCheckTypeName());
            if(checkItemBean!=null)
            	outletName.setText(checkItemBean.getItemName());
        }

        listview = (ListView) this.findViewById(R.id.mpc_checkitem_submit_listchoice_listview);

        menulist = getMenuList();
        updateVisitedStatus();
        // With no options the list gets no adapter and stays empty.
        if (menulist != null && menulist.size() > 0)
        {
            listadapter = new MPC_CheckItemSubmitMultipleChoiceAdapter(this,
                    R.layout.mpc_checkitem_submit_listchoice_multiplelistitem, menulist);
            listview.setAdapter(listadapter);
        }

        this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                itemClick(arg1, arg2);
            }
        });
        
        LinearLayout submitLayout = (LinearLayout)findViewById(R.id.mpc_checkitem_submit_btlayout);
        submitLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the item's option array in order; a missing item or array gives an empty list, not
     * null.
     */
    private ArrayList<MPC_CheckItemSubOptionBean> getMenuList()
    {
        ArrayList<MPC_CheckItemSubOptionBean> list = new ArrayList<MPC_CheckItemSubOptionBean>();
        if (checkItemBean != null && checkItemBean.getItemOptionBeans() != null)
        {
            for (int i = 0; i < checkItemBean.getItemOptionBeans().length; i++)
            {
                MPC_CheckItemSubOptionBean bean = checkItemBean.getItemOptionBeans()[i];
                list.add(bean);
            }
            return list;
        }
        return list;
    }

    /**
     * Marks options from the stored value: a non-empty result wins, otherwise the default value is
     * used. Both are broken into codes at "[OF]", so "A[OF]C" checks the options coded A and C.
     * Options that are not listed keep the flag they already had.
     */
    private void updateVisitedStatus()
    {
        for (int i = 0; i < menulist.size(); i++)
        {
            MPC_CheckItemSubOptionBean object = menulist.get(i);
            if (checkItemBean.getResult() != null && !checkItemBean.getResult().equals(""))
            {
                String[] results = OFUtils.breakStr2Array(checkItemBean.getResult(), "[OF]");
                if (results != null)
                {
                    for (int j = 0; j < results.length; j++)
                    {
                        if (object.getCode().equals(results[j]))
                        {
                            object.setChecked("Y");
                            break;
                        }
                    }
                }
            }
            else
            {
                String[] defaultresults = OFUtils.breakStr2Array(checkItemBean.getDefaultValue(), "[OF]");
                if (defaultresults != null)
                {
                    for (int j = 0; j < defaultresults.length; j++)
                    {
                        if (object.getCode().equals(defaultresults[j]))
                        {
                            object.setChecked("Y");
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Toggles the tapped row's checkbox and copies its new state to the bean at the same index,
     * then refreshes the list so redrawn rows show the stored flags.
     */
    private void itemClick(View view, int index)
    {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.mpc_checkitem_submit_listchoice_listitem_checkbox);
        checkBox.toggle();
        if (checkBox.isChecked()) // 选中 
        {
            menulist.get(index).setChecked("Y");
        }
        else
        {
            menulist.get(index).setChecked("N");
        }
        listadapter.notifyDataSetChanged();
    }

    /**
     * Joins the codes of checked options in list order with "[OF]" between them; A and C checked
     * give "A[OF]C". With no options, or none checked, the result is an empty string.
     */
    private void setResultToCheckItem()
    {
        String result = null;
        if (menulist != null && menulist.size() > 0)
        {
            result = "";
            for (int i = 0; i < menulist.size(); i++)
            {
                if (menulist.get(i).getChecked().equals("Y"))
                {
                    if (result.equals(""))
                        result = menulist.get(i).getCode();
                    else
                        result += "[OF]" + menulist.get(i).getCode();
                }
            }
        }

        if (result != null && !result.equals(""))
        {
            checkItemBean.setResult(result);
        }
        else
        {
        	checkItemBean.setResult("");
        }

    }

    /**
     * The result is always rewritten first. With an intent the item goes back as the "checkitem"
     * extra; with null only RESULT_OK is set and the caller gets no item.
     */
    private void backEvent(Intent intent)
    {
        setResultToCheckItem();
        if (intent != null)
        {
        	intent.putExtra("checkitem", checkItemBean);
        	this.setResult(Activity.RESULT_OK, intent);
        }
        else
        	this.setResult(Activity.RESULT_OK);
        
        this.finish();
    }

    public void backClick(View target)
    {
        int btnid = target.getId();

        if (btnid == R.id.customer_title_back_btn)
            backEvent(new Intent());
    }

    public void rightClick(View target)
    {
        int btnid = target.getId();
        if (btnid == R.id.customer_title_rightbutton)
        {

        }
    }

    public void submitClick(View target)
    {
    	int btnid = target.getId();
    	
    	if(btnid == R.id.mpc_checkitem_submit_button)
        {
    		backEvent(new Intent());
        }
    	else if(btnid == R.id.mpc_checkitem_submit_cancel)
    	{
    		// Cancel passes no intent, so the caller receives RESULT_OK without the item, although
    		// the result on the item object is still rewritten.
    		this.backEvent(null);
    	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean iskeydown = true;

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	// Back is consumed and returns the item like the back and submit buttons.
        	backEvent(new Intent());
        }
        else
            iskeydown = super.onKeyDown(keyCode, event);

        return iskeydown;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
