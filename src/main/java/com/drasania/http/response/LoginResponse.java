/*
 * Holds values from a login reply as plain fields, each with one getter and one setter, plus a
 * SoftUpdateItem. Setters store what they receive without checks, and getters return it unchanged;
 * nothing is parsed or derived in this class.
 */
package com.drasania.http.response;

import com.drasania.softupdate.model.SoftUpdateItem;

public class LoginResponse {
	/**
	 * A primitive int, so it reads 0 until set, never null.
	 */
	private int offlinelogincount;
	private String sid;
	private String cmd;
	private String st;
	private String wk;
	/**
	 * Defaults to "0", so getSu() returns "0" before setSu is called, while every other String
	 * field starts as null.
	 */
	private String su="0";
	private String to;
	private String svtime;
	private String mg;
	private String userid;
	private String username;
	private String userrole;
	private String account;

	private String sskey;
	private String user_real_name;
	private String userid_real;
	private String org;
	
	private String offlineMode;
	
	private String tenantlogo;
	private String applogo;
	private String ocpId;
	
	private String categoryId;
	private String verifyTypes;
	
	/**
	 * Holds the SoftUpdateItem reference passed to setSuitem; null until set.
	 */
	private SoftUpdateItem suitem;
	
	private String init;
	private String appSplash;
	
	public String getOcpId() {
		return ocpId;
	}

	public void setOcpId(String ocpId) {
		this.ocpId = ocpId;
	}

	public String getUserid_real() {
		return userid_real;
	}

	public void setUserid_real(String userid_real) {
		this.userid_real = userid_real;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public String getMg() {
		return mg;
	}

	public void setMg(String mg) {
		this.mg = mg;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserrole() {
		return userrole;
	}

	public void setUserrole(String userrole) {
		this.userrole = userrole;
	}

	public String getUser_real_name() {
		return user_real_name;
	}

	public void setUser_real_name(String user_real_name) {
		this.user_real_name = user_real_name;
	}

	public String getSskey() {
		return sskey;
	}

	public void setSskey(String sskey) {
		this.sskey = sskey;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getWk() {
		return wk;
	}

	public void setWk(String wk) {
		this.wk = wk;
	}

	public String getSu() {
		return su;
	}

	/**
	 * Passing null here replaces the "0" default with null.
	 */
	public void setSu(String su) {
		this.su = su;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getSvtime() {
		return svtime;
	}

	public void setSvtime(String svtime) {
		this.svtime = svtime;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getOfflineMode() {
		return offlineMode;
	}

	public void setOfflineMode(String offlineMode) {
		this.offlineMode = offlineMode;
	}

	public int getOfflinelogincount() {
		return offlinelogincount;
	}

	public void setOfflinelogincount(int offlinelogincount) {
		this.offlinelogincount = offlinelogincount;
	}
	
	

	public String getInit() {
		return init;
	}

	public void setInit(String init) {
		this.init = init;
	}

	public String getTenantlogo() {
		return tenantlogo;
	}

	public void setTenantlogo(String tenantlogo) {
		this.tenantlogo = tenantlogo;
	}

	public String getApplogo() {
		return applogo;
	}

	public void setApplogo(String applogo) {
		this.applogo = applogo;
	}

	public SoftUpdateItem getSuitem() {
		return suitem;
	}

	public void setSuitem(SoftUpdateItem suitem) {
		this.suitem = suitem;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getVerifyTypes() {
		return verifyTypes;
	}

	public void setVerifyTypes(String verifyTypes) {
		this.verifyTypes = verifyTypes;
	}

	public String getAppSplash() {
		return appSplash;
	}

	public void setAppSplash(String appSplash) {
		this.appSplash = appSplash;
	}

	
	
	
	
	
	
}
