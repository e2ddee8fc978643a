/*
 * Bundles a comment count with an array of store comments.
 */
package com.drasania.model;

/**
 * 门店评论列表
 */
public class PSI_OutletCommentListBean {

	// 评论条数
	private int size;
	// 评论
	private PSI_OutletCommentBean[] outletCommentBeans;

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public PSI_OutletCommentBean[] getOutletCommentBeans() {
		return outletCommentBeans;
	}

	public void setOutletCommentBeans(PSI_OutletCommentBean[] outletCommentBeans) {
		this.outletCommentBeans = outletCommentBeans;
	}

}
