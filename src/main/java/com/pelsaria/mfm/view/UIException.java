/*
 * Unchecked exception with a message and optional cause that reports the fixed exception code 257
 * and no error identifier code.
 */
package com.pelsaria.mfm.view;

import com.pelsaria.cmnlib.ExceptionCodeInterface;

public class UIException extends RuntimeException implements ExceptionCodeInterface{

	public UIException(String msg) {
		super(msg);
	}

	public UIException(String msg, Throwable throwable) {
		super(msg, throwable);
	}

	public int getExceptionCode() {
		return 257;
	}

	public String getErrIdentifierCode() {
		return null;
	}

}
