/*
 * Holds one comment on a store, combining the store's id, name and category with the comment id,
 * author details, text, submitting client and time. The store fields have setters only, while the
 * comment and author fields have both getters and setters.
 */
package com.drasania.model;

/**
 * 门店评论
 */
public class PSI_OutletCommentBean {

	// 门店Id
	private Integer outletid;
	// 门店名称
	private String outletname;
	// 门店类别
	private Long outletcategory;
	// 门店类别名称
	private String outletcategoryname;
	// 评论Id
	private int commentId;
	// 评论人
	private String userName;
	// 评论人登录账号
	private String userloginid;
	// 评论人头像
	private String userIcon;
	// 评论内容
	private String content;
	// 提交终端
	private String submitClient;
	// 评论时间
	private String rowversion;

	public void setOutletid(Integer outletid) {
		this.outletid = outletid;
	}

	public void setOutletname(String outletname) {
		this.outletname = outletname;
	}

	public void setOutletcategory(Long outletcategory) {
		this.outletcategory = outletcategory;
	}

	public void setOutletcategoryname(String outletcategoryname) {
		this.outletcategoryname = outletcategoryname;
	}

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserloginid() {
		return userloginid;
	}

	public void setUserloginid(String userloginid) {
		this.userloginid = userloginid;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSubmitClient() {
		return submitClient;
	}

	public void setSubmitClient(String submitClient) {
		this.submitClient = submitClient;
	}

	public String getRowversion() {
		return rowversion;
	}

	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
	}

}
