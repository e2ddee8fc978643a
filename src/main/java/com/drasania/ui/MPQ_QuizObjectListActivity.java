/*
 * Lists the check objects of one quiz step, marks which are unlocked from the saved quiz progress,
 * and opens either an object's description page or its question page. onCreate and onNewIntent
 * both go through initData, which reads the type, step and title extras and then calls
 * initActivity to build the list, set statuses through refreshData and attach the adapter. The
 * progress string from QuizProgressSetting is split on "#" into type index, step index and object
 * index, and both refreshData and gotoNext read it. A non-empty "flag" extra makes initData jump
 * straight to the object saved in the progress. A result code of 999 from the question page is
 * passed up to this activity's caller.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.MPQ_QuizObjectListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.QuizProgressSetting;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.utils.CheckItemHelper;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;

import java.util.ArrayList;

public class MPQ_QuizObjectListActivity extends Activity {

    private TextView                 titleTxt;

    private ListView                 object_listView;

    private TextView                 step_name_txt;

    private MPQ_QuizObjectListAdapter        adapter;

    private String                   titleStr;

    /**
     * Position of the current type, compared with the first progress field.
     */
    private int                      typeIndex  = 0;

    /**
     * Position of the current step, compared with the second progress field.
     */
    private int                      stepIndex  = 0;

    private VP_DestinationBean       destinationBean;

    private MPC_CheckTypeItemBean     checkTypeItemBean;

    private MPC_CheckStepItemBean    checkStepItemBean;

    /**
     * Built in initActivity and shared by the adapter, refreshData and gotoNext.
     */
    private ArrayList<MPC_CheckObjectBean> checkobjectlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        this.requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );
        setContentView( R.layout.mpq_quizobjectlist );

        int layoutId = R.layout.mpl_title;
        String title_style = BaseApplication.instance.getMetaDataValueFromAppByKey( "title_style" );
        if (title_style != null && !"".equals( title_style )) {
            layoutId = ResoureExchange.getInstance( this ).getLayoutId( title_style );
        }
        getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, layoutId );

        titleTxt = (TextView) findViewById( R.id.titleText );
        ImageView titleRightButton = (ImageView) findViewById( R.id.titleRightButton );
        titleRightButton.setVisibility( View.INVISIBLE );

        /**
         * 初始化化数据
         */
        Intent intent = getIntent();
        // initData uses titleTxt, so it must run after the title view is found above.
        initData( intent );
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent( intent );
        // A new intent rebuilds the list, statuses and adapter from the new extras.
        initData( intent );
    }

    private void initData(Intent intent) {
        // Only checked for being non-empty; any non-empty value triggers gotoNext.
        String flag = null;
        boolean resume = false;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            titleStr = bundle.getString( "title" );
            titleTxt.setText( titleStr );
            // These keys are the same ones the goto methods put, so the context passes unchanged
            // to the next page.
            destinationBean = (VP_DestinationBean) bundle.getSerializable( "destinationBean" );
            checkTypeItemBean = (MPC_CheckTypeItemBean) bundle.getSerializable( "typeObj" );
            typeIndex = bundle.getInt( "typeIndex" );
            checkStepItemBean = (MPC_CheckStepItemBean) bundle.getSerializable( "stepObj" );
            stepIndex = bundle.getInt( "stepIndex" );
            flag = bundle.getString( "flag" );
            resume = bundle.getBoolean( "resume" );
        }

        // initActivity reads checkStepItemBean, so the extras need a "stepObj" entry.
        initActivity();

        // gotoNext must come after initActivity because it reads checkobjectlist.
        if (flag != null && !"".equals( flag )) {
            gotoNext( resume );
        }

    }

    /**
     * gotoNext: opens the object recorded in the saved quiz progress.
     */
    private void gotoNext(boolean resume) {
        // The third progress field selects the object by index: "1#2#3" picks the fourth object.
        // If that index is not below the list size, clickObj stays null and nothing opens.
        String[] strs = OFUtils.breakStr2Array( QuizProgressSetting.instance.getQuiz_progress(), "#" );
        MPC_CheckObjectBean clickObj = null;

        for (int i = 0; i < checkobjectlist.size(); i++) {
            if (i == Integer.parseInt( strs[2] )) {
                clickObj = checkobjectlist.get( i );
                break;
            }
        }

        if (clickObj != null) {
            // On resume the description page is skipped even when the object has one.
            if (resume) {
                gotoQuestionPageIntent( clickObj, Integer.parseInt( strs[2] ), true );
            } else {
                // PreDesc
                if (clickObj.getObjPreDesc() == null || clickObj.getObjPreDesc().equals( "" ) || clickObj.getObjPreDesc().equals( "null" )) {
                    gotoQuestionPageIntent( clickObj, Integer.parseInt( strs[2] ), true );
                } else {
                    gotoPreDescPageIntent( clickObj, Integer.parseInt( strs[2] ) );
                }
            }
        }
    }

    /**
     * initActivity: builds the object list of the current step.
     */
    private void initActivity() {
        step_name_txt = (TextView) findViewById( R.id.step_name_txt );
        // A step named "N.A." leaves the step name view unchanged.
        if (checkStepItemBean.getCheckStepName() != null && !checkStepItemBean.getCheckStepName().equals( "N.A." )) {
            step_name_txt.setText( checkStepItemBean.getCheckStepName() );
        }
        checkobjectlist = MPC_CheckObjectBean.initCheckObjectBeansFormStep( checkTypeItemBean, checkStepItemBean );
        for (MPC_CheckObjectBean temp : checkobjectlist) {
            // Each object's check items are parsed before statuses are set and the adapter is
            // built.
            temp.setCheckItemBeans( CheckItemHelper.getCheckItemBeans( temp.getCheckItemList() ) );
        }
        // Statuses are set before the adapter is created so the first render already shows them.
        refreshData();
        object_listView = (ListView) findViewById( R.id.object_listView );
        adapter = new MPQ_QuizObjectListAdapter( this, R.layout.mpq_quizobjectlistitem, checkobjectlist );
        object_listView.setAdapter( adapter );

        object_listView.setOnItemClickListener( new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The object comes from the clicked row's tag rather than from checkobjectlist by
                // position.
                MPC_CheckObjectBean clickObj = (MPC_CheckObjectBean) view.getTag();
                // Objects with status "N" only show a toast; any other status opens the object.
                if (!clickObj.getStatus().equals( "N" )) {
                    // PreDesc
                    if (clickObj.getObjPreDesc() == null || clickObj.getObjPreDesc().equals( "" ) || clickObj.getObjPreDesc().equals( "null" )) {
                        gotoQuestionPageIntent( clickObj, position, false );
                    } else {
                        gotoPreDescPageIntent( clickObj, position );
                    }
                } else {
                    MyToast.makeText( MPQ_QuizObjectListActivity.this, R.string.msg_unclickable_quiz, Toast.LENGTH_SHORT ).show();
                }
            }
        } );
    }

    /**
     * gotoQuestionPageIntent: opens the question page of the given object.
     */
    private void gotoQuestionPageIntent(MPC_CheckObjectBean clickObj, final int position, boolean gotoFlag) {
        Intent intent = new Intent( MPQ_QuizObjectListActivity.this, MPQ_QuizQuestionActivity.class );
        intent.putExtra( "title", titleStr );
        intent.putExtra( "destinationBean", destinationBean );
        intent.putExtra( "typeObj", checkTypeItemBean );
        intent.putExtra( "typeIndex", typeIndex );
        intent.putExtra( "stepObj", checkStepItemBean );
        intent.putExtra( "stepIndex", stepIndex );
        intent.putExtra( "objectObj", clickObj );
        intent.putExtra( "objectIndex", position );
        // Only the jump from saved progress adds the "gotoNext" marker; list clicks do not.
        if (gotoFlag) {
            intent.putExtra( "flag", "gotoNext" );
        }
        // Started for result so onActivityResult can forward code 999; the description page is
        // started without a result.
        startActivityForResult( intent, 112 );
    }

    /**
     * gotoPreDescPageIntent: opens the description page of the given object.
     */
    private void gotoPreDescPageIntent(MPC_CheckObjectBean clickObj, final int position) {
        Intent intent = new Intent( MPQ_QuizObjectListActivity.this, MPQ_QuizPreDescActivity.class );
        intent.putExtra( "title", titleStr );
        intent.putExtra( "destinationBean", destinationBean );
        intent.putExtra( "typeObj", checkTypeItemBean );
        intent.putExtra( "typeIndex", typeIndex );
        intent.putExtra( "stepObj", checkStepItemBean );
        intent.putExtra( "stepIndex", stepIndex );
        intent.putExtra( "objectObj", clickObj );
        intent.putExtra( "objectIndex", position );
        intent.putExtra( "from", "MPQ_QuizObjectListActivity" );
        startActivity( intent );
    }

    /**
     * refreshData:刷新数据.
     */
    private void refreshData() {
        // Sets status "Y" by comparing the progress to typeIndex and stepIndex: an earlier
        // progress position unlocks nothing here, a later type or a later step unlocks every
        // object, and the same step unlocks objects up to and including the third field. With
        // progress "0#1#2", typeIndex 0 and stepIndex 1, objects 0, 1 and 2 become "Y" and the
        // rest keep their status.
        String[] proArrs = OFUtils.breakStr2Array( QuizProgressSetting.instance.getQuiz_progress(), "#" );

        if (Integer.parseInt( proArrs[0] ) > typeIndex) {
            // type already passed
            for (int i = 0; i < checkobjectlist.size(); i++) {
                MPC_CheckObjectBean telp = checkobjectlist.get( i );
                telp.setStatus( "Y" );
            }

        } else {
            if (Integer.parseInt( proArrs[0] ) == typeIndex && Integer.parseInt( proArrs[1] ) > stepIndex) {
                // step
                for (int i = 0; i < checkobjectlist.size(); i++) {
                    MPC_CheckObjectBean telp = checkobjectlist.get( i );
                    telp.setStatus( "Y" );
                }
            } else {
                if (Integer.parseInt( proArrs[0] ) == typeIndex && Integer.parseInt( proArrs[1] ) == stepIndex) {
                    // object
                    for (int i = 0; i < checkobjectlist.size(); i++) {
                        MPC_CheckObjectBean telp = checkobjectlist.get( i );
                        if (i <= Integer.parseInt( proArrs[2] )) {
                            telp.setStatus( "Y" );
                        }
                    }
                }
            }

        }
    }

    /**
     * The title's left button returns RESULT_OK, while tapping the step name returns
     * RESULT_CANCELED, so the caller can tell the two apart.
     */
    public void clickButton(View view) {
        if (view.getId() == R.id.titleLeftButton) {
            setResult( RESULT_OK );
            finish();
        }
        if (view.getId() == R.id.step_name_txt) {
            setResult( RESULT_CANCELED );
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        // Code 999 and its data are set as this activity's own result before it finishes; other
        // codes leave it open.
        if (resultCode == 999) {
            setResult( resultCode, data );
            finish();
        }
    }
}
