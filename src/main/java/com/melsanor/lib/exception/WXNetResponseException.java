/*
 * Checked exception for a bad network response; setObj may attach the raw result object for
 * handlers.
 */
package com.melsanor.lib.exception;

public class WXNetResponseException extends Exception {

	/**
	 * 对应网络请求结果的原始返回对象
	 */
	private Object obj;

	private static final long serialVersionUID = -3928948254396848756L;

	public WXNetResponseException(String msg) {
		super(msg);
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

}
