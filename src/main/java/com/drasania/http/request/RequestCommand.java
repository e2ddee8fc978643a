/*
 * Defines the integer command codes that name each request type; callers read these constants to
 * choose a command, and the class has no state or behavior of its own. The codes follow two
 * numbering styles: small sequential values (1 to 33, plus 101) and a module number times 1000
 * plus an index, for example 60001 = 60 × 1000 + 1. Section banners group codes by feature, but
 * one numeric series can appear under several banners. A new code must therefore be checked
 * against every constant in the class, not just the ones in its section.
 */
package com.drasania.http.request;

/**
 * 请求的命令定义
 *
 */
public class RequestCommand {
	/************************************* 版本检测命令 *************************************/
	public static final int LOGIN = 1; // 登录

	/**
	 * Each field is a constant variable, so javac copies its value into every class that reads it.
	 * Changing a number here takes effect elsewhere only after those classes are recompiled.
	 */
	public static final int SOFTUPDATE = 2; // 软件版本更新

	public static final int LOGOUT = 3; // 注销

	/**
	 * 60003 and 60004 belong to the 60xxx series that the customer approval section continues
	 * (60005 to 60060), and the check-in section adds 60001 and 60002.
	 */
	public static final int SURVEY_GETSURVEYLIST = 60003;// 获取问卷调查列表

	public static final int SURVEY_SUBMITSURVEYRESULT = 60004;// 提交问卷调查结果

	/**
	 * 120001 is the only code in the 120xxx series.
	 */
	public static final int MAINMENU_CONFIG = 120001; // 主菜单配置

	/************************************* MPL_DC 命令 *************************************/
	public static final int MPL_DOWNLOAD_TRAINING = 4;// 下载实习产品

	public static final int MPL_DOWNLOAD_COURSE = 5;// 下载课程

	public static final int MPL_DOWNLOAD_COURSEWARE = 6;// 下载培训资料

	public static final int MPL_DOWNLOAD_QUESTIONAIRE = 7;// 下载问卷

	public static final int MPL_UPLOAD_QUESTIONAIRE_ERSULT = 8;// 上传问卷考试结果

	public static final int PR_DOWNLOAD_PUBLISH_REMIND = 9; // 发布会消息提醒

	/**
	 * SSBA_REGISTER (130001) and MPL_REGISTER (130007) share a description but are separate codes,
	 * so dispatching on one does not match the other.
	 */
	public static final int SSBA_REGISTER = 130001; // 注册

	public static final int MPL_GET_VERIFICATION_MESSAGE = 130002; // 获取验证码

	public static final int CHECK_IDENTIFYING_CODE = 130003; // 校验验证码

	public static final int MPL_RESETPWD = 130005; // 重置密码

	public static final int MPL_REGISTER = 130007; // 注册

	public static final int CEM_DOWNLOAD_SHARE = 10; // 下载消费者大家谈

	public static final int CEM_UPLOAD_SHARE = 11;// 上传 消费者 大家谈

	public static final int CEM_DOWNLOAD_SHARE_REPLY = 12;// 获取 消费者 大家谈 回帖

	public static final int CEM_UPLOAD_SHARE_REPLY = 13;// 发表 消费者 大家谈回帖

	/**
	 * 28 is declared before 20 to 26; source order does not follow numeric order in this block.
	 */
	public static final int PSI_SEARCH_OUTLETPSI_HISTORY = 28;// 查询门店总进销存历史数据

	public static final int PSI_DOWNLOAD_OUTLET = 20;// 下载门店

	public static final int PSI_UPLOAD_CHECKINOUT = 21;// 门店签到

	public static final int PSI_UPLOAD_IMEI = 22;// 上传串号

	public static final int PSI_SEARCH_IMEILIST = 26;// 查询门店销售串号列表

	/**
	 * 26001 has the shape 26 × 1000 + 1, where 26 is the code of PSI_SEARCH_IMEILIST.
	 */
	public static final int PSI_SEARCH_IMEILIST_BYPERIOD = 26001;// 查询门店上个月的销售串号列表

	/**
	 * This has the same description as PSI_SEARCH_IMEILIST but a different code: 31 against 26.
	 */
	public static final int PSI_SEARCH_IMEISALES = 31;// 查询门店销售串号列表

	public static final int CHANGEPWD = 50001; // 更改密码

	public static final int FILE_DISK_UPLOAD = 35002;// 普通文件上传

	/**
	 * 1014 extends the 10xx ranking series declared under the social sharing section (1010 to
	 * 1013).
	 */
	public static final int GET_COURSE_RANK_BY_IDS = 1014;// 查询课程排行榜不包括自己

	public static final int PSI_DOWNLOAD_PRODUCT = 23;// 下载门店对应的产品

	public static final int PSI_DOWNLOAD_OUTLETIMAGE_LIST = 34001;// 查询门店图片列表

	public static final int PSI_OUTLET_IMAGE_BIND = 35003;// 将图片与门店进行绑定

	public static final int PSI_DOWNLOAD_OUTLETCOMMENT_LIST = 37001;// 查询门店评论列表

	public static final int PSI_SEARCH_OUTLETSALES_HISTORY = 36001;// 查询门店历史销售

	public static final int PSI_UPLOAD_OUTLETTOTALSALES = 33;// 提交门店月总销量

	public static final int PSI_UPLOAD_PRODUCTPSI = 32;// 提交产品进销存

	public static final int PSI_UPLOAD_OUTLETPSI = 24;// 门店断货数量及未签约枪数

	public static final int PSI_SEARCH_CHECKINOUT = 25;// 门店签到查询

	public static final int MPL_DOWNLOAD_SESSIONREMINDER = 19;// 下载培训资料提醒

	public static final int MPL_DOWNLOAD_QUESTIONAIRERESULT = 18;// 下载问卷测试结果

	public static final int MPL_DOWNLOAD_COURSEWARE_FEEDBACK = 17;// 下载资料反馈内容

	public static final int MPL_UPLOAD_COURSEWARE_FEEDBACK = 16;// 上传资料反馈内容

	public static final int DOWNLOAD_FILE = 15;// 下载文件

	public static final int DOWNLOAD_CONFIG = 14;// 下载配置信息

	/**
	 * 101 fits neither numbering style: it is above the 1-to-33 run and is not a module-times-1000
	 * value.
	 */
	public static final int MPL_CLEARDATA = 101; // 清除本地数据传给服务端

	public static final int MPL_GET_NEWS_COUNT = 40001;// 获取新闻数量

	public static final int MPL_DOWNLOAD_NEWS_BY_CHANNEL = 90002;// 下载频道对应的新闻

	/**
	 * 300005 and 300006 sit inside the 3000xx series that the peer education section (300001 to
	 * 300004) and the flipped classroom section (300007 to 300012) also use.
	 */
	public static final int MPL_DOWNLOAD_DOIT_CONTENT = 300005;// 我要搞定

	public static final int MPL_UPLOAD_DOIT_CONTENT = 300006;// 我要搞定结果提交

	/**
	 * 130006 shares the 130xxx series with the registration, verification-code and password codes
	 * above.
	 */
	public static final int MPL_DOWNLOAD_REGISTER_CONFIGURATION = 130006;// 注册配置文件下载

	/************************************* MP_PG 命令 *************************************/
	public static final int PSI_UPLOAD_PRODUCTINVENTORY = 100001;// 上传门店产品库存

	public static final int PSI_DOWNLOAD_INVENTORY_PRODUCT = 90001;// 下载有库存的产品

	public static final int PSI_DOWNLOAD_OUTLET_SHOWNUMBER = 100002;// 下载门店产品陈列

	public static final int PSI_SUBMIT_OUTLET_SHOWNUMBER = 100003;// 提交门店产品陈列

	public static final int PSI_DOWNLOAD_MATERIAL_PRODUCT = 100004;// 下载物料管理趋势

	/**
	 * 100009 is declared before 100005 to 100008; the series 100001 to 100009 is still complete.
	 */
	public static final int PSI_DELETE_PRODUCT_PROTOTYPE_INFO = 100009; // 物料管理模块 删除单品信息命令

	public static final int PSI_DOWNLOAD_OUTLET_PRODUCT_MODEL_INFO = 100005; // 下载门店商铺在不同时间段的库存及刷机数据

	public static final int PSI_SUBMIT_OUTLET_PRODUCT_MODEL_INFO = 100006; // 提交商铺门店商铺在不同时间段的库存及刷机数据

	public static final int PSI_DOWNLOAD_PRODUCT_PROTOTYPE_INFO = 100007; // 下载物料管理产品信息

	public static final int PSI_SUBMIT_PRODUCT_PROTOTYPE_INFO = 100008; // 提交物料管理单品信息

	/**
	 * The 140xxx series holds only these two codes.
	 */
	public static final int MPD_DOWNLOAD_PRODUCT = 140001; // 下载售点指标

	public static final int MPD_DOWNLOAD_PRODUCTSALESVOLUME = 140002; // 下载售点指标容量

	/************************************* FS 命令 *************************************/
	public static final int FEEDBACK_OUTLET_CATEGORY = 80001; // 下载反馈类别

	public static final int FEEDBACK_OUTLET_SUBMIT = 80002; // 反馈门店提交

	/************************************* VP 命令 *************************************/
	public static final int VP_DOWNLOAD_VISITPLAN_LIST = 70001; // 下载日拜访计划

	public static final int VP_COMPLETION = 70002; // 拜访计划完成

	public static final int VP_DOWNLOAD_MONTHLY_VISITPLAN_LIST = 70003; // 下载月拜访计划

	/************************************* 人员审批模块 *************************************/
	public static final int DOWNLOAD_POSSIBLE_CUSTOMER_LIST = 60009; // 我的客户下载

	/**
	 * 60009 to 60033 are spread across this section out of numeric order, for example 60005 and
	 * 60006 come after 60010.
	 */
	public static final int DOWNLOAD_POSSIBLE_CUSTOMER_CONTACT_LIST = 60010; // 我的客户联系人下载

	public static final int DOWNLOAD_DYNAMICI_ITEM_FROM = 60005; // 动态类别详细信息获取

	public static final int SEARCH_POSSIBLE_CUSTOMER_LIST = 60014; // 查询客户列表

	public static final int DOWNLOAD_OBJECTIVE_CUSTOMER_LIST = 60015; // 下载客户

	public static final int DELETE_POSSIBLE_CUSTOMER = 60013; // 删除意向客户

	public static final int UPDATE_POSSIBLE_CUSTOMER_FORM = 60012; // 修改意向客户信息

	public static final int SUBMIT_POSSIBLE_CUSTOMER_FORM = 60011; // 提交意向客户信息

	public static final int SUBMIT_DYNAMICI_ITEM_FROM = 60006; // 动态类别详细信息提交

	public static final int DOWNLOAD_ORIGINAL_CUSTOMER_LIST = 60007; // 我的原始客户列表获取

	public static final int SUBMIT_ORIGINAL_CUSTOMER_DATA = 60008; // 我的原始客户详细信息提交

	public static final int GET_DATADICTIONARY_FORM = 60016;// 下载数据字典

	public static final int SAVE_OBJECTIVE_CUSTOMER = 60017;// 保存发展客户信息

	public static final int SUBMIT_OBJECTIVE_CUSTOMER_INVITING_FORM = 60018;// 提交邀约表信息

	public static final int SUBMIT_OBJECTIVE_CUSTOMER_INTERVIEW_FORM = 60019;// 提交面谈单信息

	public static final int SUBMIT_OBJECTIVE_CUSTOMER_AGREEMENT_FORM = 60020;// 提交合约单信息

	public static final int DOWNLOAD_MEMBERS_LIST = 60021;// 下载下级列表

	public static final int DELETE_OBJECTIVE_CUSTOMER = 60022;// 删除发展客户信息

	public static final int DOWNLOAD_OBJECTIVE_CUSTOMER_WORK_LIST = 60023;// 下载发展客户作业清单

	public static final int DOWNLOAD_SALESMAN_LIST = 60024;// 下载销代列表

	public static final int DOWNLOAD_UNDER_APPRPVAL_RECORDS_BY_SALESMAN = 60025;// 下载客户和二线业务人员信息维护记录

	public static final int SUBMIT_AUDITING_RESULT = 60026;// 审核通过或不通过

	public static final int DOWNLOAD_SHORTCUT_MENU = 60027;// 下载快捷菜单

	public static final int DOWNLOAD_CUSTOMER_PROFIT = 60028;// 下载客户收益

	public static final int DOWNLOAD_RISK_APPRAISAL_CONTENT = 60029;// 下载风险评估问卷内容

	public static final int DOWNLOAD_RISK_APPRAISAL_RESULT = 60030;// 下载风险等级和风险评估问卷评分结果

	/**
	 * 60031 to 60033 continue directly from DOWNLOAD_RISK_APPRAISAL_RESULT (60030).
	 */
	public static final int DOWNLOAD_AGREEMENT_LIST = 60031; // 业务员合约签订记录列表
	public static final int MODIFY_AGREEMENT_FORM = 60032; // 签约记录进行编辑
	public static final int DELETE_AGREEMENT_RECORD = 60033; // 删除签约记录

	/**
	 * 60034 to 60037 continue the series after DELETE_AGREEMENT_RECORD (60033). These names must
	 * be used exactly as spelled, including their mixed case.
	 */
	public static final int Get_Revenue_Product_List = 60034; // 收益类产品列表
	public static final int Get_Outlet_List = 60035; // 大区/销代门店列表
	public static final int Get_SubLeavel_List = 60036; // 权限列表
	public static final int Add_Remark = 60037; // 备注信息

	public static final int GET_EVENT_LIST = 60038; // 获取活动
	/**
	 * The series is not contiguous here: 60038 is followed by 60040 and then 60060.
	 */
	public static final int ATTEND_EVENT = 60040; // 参与活动

	public static final int WX_SOCIAL_SHARE = 60060; // 微信 分享

	/************************************* 请假模块 *************************************/
	public static final int SUBMIT_LEAVE_INFO = 200001;// 提交请假信息

	public static final int GET_MY_LEAVE_APPLY_LIST = 200002;// 获取我的请假列表

	public static final int CANCEL_LEAVE_INFO = 200003;// 取消请假信息

	public static final int GET_MY_SUBLEAVEL_LEAVE_APPLY_LIST = 200004;// 获取下级请假列表

	public static final int APPROVE_LEAVE_INFO = 200005;// 审批请假

	/************************************* 证书管理 *************************************/

	public static final int MPL_DOWNLOAD_UNFINISHEDCOURSEWARE = 30;// 下载未完成课程列表

	/**
	 * 29 and 30 extend the small sequential run that starts with LOGIN (1), even though they are
	 * declared under this section.
	 */
	public static final int MPL_UPLOAD_ACTIONDETAILS = 29;// 上传操作详情

	/************************************* 增长值模块 *************************************/

	public static final int CREDIT_GETMYCREDIT = 190001;// 获取我的增长值

	public static final int CREDIT_RECHARGECREDIT = 190002;// 增长值充值

	public static final int USER_GETMYUSERINFO = 190003;// 获取我的用户信息

	public static final int USER_UPDATEMYUSERINFO = 190004;// 修改我的用户信息

	public static final int DOWNLOAD_QUIZ_FORM = 190005;// 下载随堂测验题

	public static final int SUBMIT_QUIZ_FORM = 190006;// 提交随堂测验结果

	/**
	 * The 180xxx series is declared after the 190xxx one; the MPTS and MPWS codes share it as
	 * 180001 to 180008.
	 */
	public static final int MPTS_DOWNLOAD_MYTARGET = 180001;// 运营-个人指标下载

	public static final int MPTS_DOWNLOAD_MYSUBLEVELTARGET = 180002;// 运营-下级指标下载

	public static final int MPTS_DOWNLOAD_MYSUBLEVELTARGET_BYSTORE = 180003;// 运营-门店明细数据下载

	public static final int MPTS_DOWNLOAD_MYTARGET_COMPLETERATE = 180004;// 运营-个人指标汇总下载

	public static final int MPTS_DOWNLOAD_MYSUBLEVELTARGET_COMPLETERATE = 180005;// 运营-下级指标汇总下载

	public static final int MPWS_DOWNLOAD_PERIODLIST = 180006;// 下载工作安排配置配置

	public static final int MPWS_DOWNLOAD_SCHEDULEDETAILS = 180007;// 下载日计划工作安排配置结果

	public static final int MPWS_SUBMIT_SCHEDULEDETAILS = 180008;// 提交日计划工作安排配置结果

	/************************************* MP_DC 移动数据采集 *************************************/

	public static final int MPL_OFFLINE_LEARNING_SYNC_LIST = 38001; // 诗词移动前查询课程列表

	/**
	 * 38001 and 39001 use two module prefixes (38 and 39) rather than two indexes within one
	 * series.
	 */
	public static final int MPL_OFFLINE_LEARNING_SYNC_DATA = 39001; // 批量提交本地学习记录

	/************************************* 同伴教育 *************************************/

	public static final int GET_MY_THOUGHTS_LIST = 300001;// 获取我的感想

	public static final int GET_THOUGHTS_INFO = 300002;// 我的感想详情

	public static final int GET_WEBSITE_URL = 300003;// 获取文章路径或晒自拍路径

	public static final int CHECK_LEARNING_DATA_UPDATE = 300004;// 检查学习资料是否有更新

	/************************************* 签到扫码模块 *************************************/

	public static final int MPC_UPLOAD_CHECKOBJECT_RESULT = 60002; // 上传扫码结果

	/**
	 * 60001 and 60002 open the 60xxx series, yet they are declared here in reverse numeric order.
	 */
	public static final int MPC_DOWNLOAD_CHECKFORM = 60001; // 提交扫码前获取考勤单

	/**
	 * 110001 to 110004 hold the check-in codes: a single and a batch upload for records, and the
	 * same pair for images.
	 */
	public static final int MPC_UPLOAD_CHECKINOUT = 110001; // 签到|签退

	public static final int MPC_BATCH_UPLOAD_CHECKINOUT = 110002; // 批量上传签到

	public static final int MPC_UPLOAD_CHECKINOUT_IMAGE = 110003; // 上传签到|签退图片

	public static final int MPC_BATCH_UPLOAD_CHECKINOUT_IMAGE = 110004; // 批量上传签到图片

	/************************************* 社交分享 ************************************/

	public static final int MP_SHARING_DOWNLOAD_COURSE = 1100;// 下载社交分享课程

	/**
	 * 1100 and 1101 form an 11xx pair that is separate from the 10xx series (1001, 1010 to 1014).
	 */
	public static final int MP_SHARING_DOWNLOAD_DOCUMENT = 1101;// 下载社交分享课程相关文档

	public static final int MP_SHARING_SEARCH_COURSE = 1010;// 搜索课程

	public static final int MP_SHARING_DOWNLOAD_CONTENT_BY_CATEGORYID = 1011;// 社交分享下载课程

	public static final int MP_SHARING_DOWNLOAD_CATEGORY = 1001;// 社交分享下载课程分类

	public static final int MP_SHARING_GET_TOP10_RANK_BY_CATEGORYID = 1012;// 获取某个分类下前10名分享值或上传量排名

	public static final int MP_SHARING_GET_RANK_BY_CATEGORYIDS = 1013;// 查询自己所有的分类的排名

	/************************************* 翻转课堂 ************************************/

	public static final int MP_DOWNLOAD_USER_LIST = 300007;

	/**
	 * These flipped classroom codes have no descriptions; 300007 to 300012 continue straight on
	 * from MPL_UPLOAD_DOIT_CONTENT (300006).
	 */
	public static final int MP_DOWNLOAD_CHECK_FORM = 300008;

	public static final int MP_SUBMIT_CHECK_FORM_RESULT = 300009;

	public static final int MP_GET_TOP10_SCORE_RANK = 300010;

	public static final int MP_GET_SCORE_CARD_DATA = 300011;

	public static final int MP_GET_SCORE_CARD_TEMPLATE_LIST = 300012;

}
