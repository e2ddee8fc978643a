/*
 * Gathers integer request-code constants into one class. Every value is distinct, so each code
 * matches exactly one constant in a switch or comparison. Values are declared out of numeric order
 * and leave gaps at 3 to 9, 55 to 60, 87 to 99, 103 to 109 and 130 to 999.
 */
package com.drasania.activity;

/**
 * All fields are static final ints set from literals, so they are compile-time constants that the
 * compiler copies into each class that reads them; after changing a value, recompile every user or
 * the old number stays in place.
 */
public class RequestCode {

	public static final int LOGIN_REQUESTCODE = 1;
	
	public static final int MAINMENU_REQUESTCODE = 2;

	/**
	 * Declaration order does not follow value order: 15 comes before 12, 13 and 14, so check the
	 * whole class, not just the neighbouring lines, before taking a number for a new code.
	 */
	public static final int REGISTER_REQUESTCODE = 15;
	public static final int SETTINGS_REQUESTCODE= 12;
	public static final int OPEN_ADS = 17;  
	public static final int MODIFY_PASSWORD = 14;
	public static final int FORGET_PASSWORD = 16;
	public static final int MPCONTENT_REQUESTCODE = 18;
	public static final int MPCONTENT_FORM_REQUESTCODE = 19;
	
	public static final int NEWS_REQUESTCODE = 13;
	
	public static final int ADD_AGREEMENT_FORM_REQUESTCODE = 35;
	
	public static final int MODIFY_AGREEMENT_FORM_REQUESTCODE = 34;  
	
	public static final int VEROFY_ACCOUNT_REQUESTCODE = 33;
	
	public static final int RESET_PASSWORD_REQUESTCODE = 36;
	
	public static final int HISTORYTRAINING_REQUESTCODE = 11;
	public static final int MYTRAINING_REQUESTCODE = 10;
	public static final int ORIGINAL_DATA_REQUESTCODE = 20;
	public static final int POSSIBLE_CUSTOMER_REQUESTCODE = 21;
	public static final int OBJECTIVE_CUSTOMER_REQUESTCODE = 22;
	public static final int MENBERS_REQUESTCODE = 23;
	public static final int DIRECTOR_AUDITING_REQUESTCODE = 24;
	
	public static final int MPQUIZ_REQUESTCODE = 25;
	
	public static final int MPSHARING_REQUESTCODE = 37;
	
	/**
	 * 116 belongs with the 114 to 122 run declared further down, not with the 20s and 30s around
	 * it.
	 */
	public static final int MPSHARING_SEARCHHOME_REQUESTCODE = 116;
	
	public static final int CUSTOMER_PROFIT_REQUESTCODE = 26;
	public static final int RISK_APPRAISAL_REQUESTCODE = 27;
	public static final int DOWNLOAD_MANAGER_REQUESTCODE = 28;
	public static final int LEARN_RECORD_REQUESTCODE = 29;
	public static final int MYCREDIT_REQUESTCODE = 30;
	public static final int MYINFO_REQUESTCODE = 31;
	public static final int SOFT_INTRODUCTION_REQUESTCODE = 32;
			
	public static final int REVENUE_PRODUCT_LIST = 38;

	
	public static final int CHECK_OUTLET_LIST = 39; 
	
	public static final int CHECK_SUBLEAVEL_LIST = 40;
	
	public static final int ADD_REMARK_REQUESTCODE = 41;
	
	/**
	 * 42 to 51 form one unbroken run of codes sharing the PSI prefix, declared in value order.
	 */
	public static final int PSI_REQUESTCODE_OUTLET = 42;
	
	public static final int PSI_REQUESTCODE_MENU = 43;
	
	public static final int PSI_REQUESTCODE_IMEISCAN_INSTALL = 44;
	
	public static final int PSI_REQUESTCODE_IMEISCAN_INVOKESCAN = 45;
	
	public static final int PSI_REQUESTCODE_GPS_Settings = 46;
	
	public static final int PSI_REQUESTCODE_OUTLETIMAGELIST = 47;
	
	public static final int PSI_REQUESTCOED_CAPTURE = 48;
	
	public static final int PSI_REQUESTCODE_OUTLETCOMMENTLIST = 49;
	
	public static final int PSI_SETTINGS_REQUESTCODE = 50;
	
	public static final int PSI_REQUESTCODE_MANAGEMATERIAL = 51;
	
	public static final int MPTS_REQUESTCODE_TARGETMANAGE = 52;
	
	public static final int MPWS_REQUESTCODE_PERIODLIST = 53;
	
	public static final int MPWS_REQUESTCODE_SCHEDULEDETAILS = 54;
	
	/**
	 * Codes 61 to 77 are all taken, but by the following fields in mixed order, so a free number
	 * must come from outside that range.
	 */
	public static final int LOGIN_CHANGEPWD_REQUESTCODE = 68;
	
	public static final int FB_REQUESTCODE_OUTLETFEEDBACK = 63;

	public static final int VP_REQUESTCODE_OUTLET = 61;
	
	public static final int VP_REQUESTCODE_SIGNINOUT = 67;
	
	public static final int MPL_LEADPAGE_REQUESTCODE = 122;
	
	public static final int MPC_REQUESTCODE_VISITMENU = 62;
	
	public static final int MPC_BARCODESCAN_REQUESTCODE = 69;
	
	public static final int MPC_REQUESTCODE_CHECKTYPE = 75;
	
	public static final int MPC_REQUESTCODE_CHECKSTEP = 64;
	
	public static final int MPC_REQUESTCODE_CHECKOBJECT = 65;
	
	public static final int MPC_REQUESTCODE_CHECKITEM=66;
	
	public static final int MPC_REQUESTCODE_CHECKOBJECT_FILTER = 70;
	
	public static final int MPC_REQUESTCODE_VISITPLAN = 71;
	
	public static final int MPC_REQUESTCODE_SYNCDATA = 72;
	
	public static final int MPC_REQUESTCODE_SURVEY = 73;
	
	public static final int MPC_REQUESTCODE_CHECKOBJECTANDITEM_ADUIT = 77;
	
	public static final int MPD_REQUESTCODE_GENCHART = 74;
	
	public static final int MPD_REQUESTCODE_FILTER = 76;
	
	public static final int SURVEY_REQUESTCODE_SURVEYLIST = 78;
	
	public static final int SURVEY_REQUESTCODE_SURVEYRESULTLIST = 79;
	
	public static final int SURVEY_REQUESTCODE_SURVEYNAMEEDIT = 80;
	
	public static final int SURVEY_REQUESTCODE_SURVEYSUBMIT = 81;
	
	public static final int VISIT_REQUESTCODE_PERIOD_LIST = 82;
	
	public static final int VISIT_REQUESTCODE_DETAILS_LIST = 83;
	
	public static final int VISIT_REQUESTCODE_DETAILS_TEXT = 84;
	
	public static final int VISIT_REQUESTCODE_DETAILS_SINGLECHOICE = 85;
	
	public static final int VISIT_REQUESTCODE_DETAILS_WEEKREMARK = 86;
	
    /**
     * 1000 stands well apart from the other codes, all of which lie between 1 and 129.
     */
    public static final int OPENFILE_REQUESTCODE = 1000; 
	
	public static final int NOTICE_LIST_REQUESTCODE = 115; 
	
	public static final int USER_RANKING_REQUESTCODE = 121; 
	
	public static final int ACTIVITY_LIST_REQUESTCODE = 114;
	
	public static final int APP_KEFU_REQUESTCODE = 120;
	
	public static final int MYCOLLECTIONS_REQUESTCODE = 119;
	
	public static final int WEBSITE_REQUESTCODE = 118;
	
	public static final int CHECK_THOUGHT_INFO = 117;
	
	/**
	 * 100 to 102 form their own small run; 103 to 109 stay unused before the 110 block.
	 */
	public static final int SUBMIT_LEAVE_INFO_REQUESTCODE = 100;
	
	public static final int GET_MY_LEAVE_APPLY_LIST_REQUESTCODE = 101;
	
	public static final int GET_MY_SUBLEAVEL_LEAVE_APPLY_LIST_REQUESTCODE = 102;
    
    public static final int MPP_GetProductList = 110;
    
    public static final int MPP_OrderReview = 111;
	
    public static final int MPP_OrderSuccess = 112;
    
    public static final int MPP_Get_MyAccount = 113;
    
	/**
	 * 123 to 129 continue from 122 without gaps, so the next free value above this run is 130.
	 */
	public static final int MP_USER_PERFORMANCE = 123;
    
    public static final int MP_APP_COMMUNITY = 124;
    
    public static final int MP_SCORE_RANKING = 125;
    
    public static final int MP_MALL = 126;
    
    public static final int MP_SCORECARD_TEMPLATE = 127;
    
    public static final int MP_SCORECARD_INFO = 128;
    
    public static final int SPLASH_GUIDE = 129;
}
