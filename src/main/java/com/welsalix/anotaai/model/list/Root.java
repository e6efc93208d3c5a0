/*
 * The top-level list response: a success flag and the Info page it wraps.
 */
package com.welsalix.anotaai.model.list;

public class Root {

	public boolean success;
	public Info info;
	
	public boolean isSuccess() {
		return success;
	}
	public Info getInfo() {
		return info;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public void setInfo(Info info) {
		this.info = info;
	}
	
}
