/*
 * One page of a listing: the Doc entries plus the count, limit and current page number. These are
 * public fields that also have getters and setters.
 */
package com.welsalix.anotaai.model.list;

import java.util.ArrayList;

public class Info {

	public ArrayList<Doc> docs;
	public int count;
	public int limit;
	public int currentpage;
	
	public ArrayList<Doc> getDocs() {
		return docs;
	}
	public int getCount() {
		return count;
	}
	public int getLimit() {
		return limit;
	}
	public int getCurrentpage() {
		return currentpage;
	}
	public void setDocs(ArrayList<Doc> docs) {
		this.docs = docs;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public void setCurrentpage(int currentpage) {
		this.currentpage = currentpage;
	}
	
}
