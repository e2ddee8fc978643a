/*
 * Serializable pair of a check item code and its result, written only through setters.
 */
package com.drasania.model;

import java.io.Serializable;

/**
 * 检查项结果
 */
public class CheckItemResultBean implements Serializable {
	/**
	 * The fixed id keeps previously serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1333096824953286887L;
	private String itemCode;
	private String itemResult;

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public void setItemResult(String itemResult) {
		this.itemResult = itemResult;
	}
}
