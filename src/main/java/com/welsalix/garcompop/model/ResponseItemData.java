/*
 * Wraps a response: a success flag and the list of ResponseItem id pairs it carries.
 */
package com.welsalix.garcompop.model;

import java.util.List;

public class ResponseItemData {

	private Boolean success;
	private List<ResponseItem> data;
	
	public Boolean getSuccess() {
		return success;
	}
	
	public List<ResponseItem> getData() {
		return data;
	}
	
	public void setSuccess(Boolean success) {
		this.success = success;
	}
	
	public void setData(List<ResponseItem> data) {
		this.data = data;
	}	
}
