/*
 * Pairs a local item id with the id of the same item in the digital waiter integration, as one
 * entry of a response.
 */
package com.welsalix.garcompop.model;

public class ResponseItem {
	
	private Integer id_item; //Integrated
	private Integer id_item_integration; //Id da integração com Garçom Digital
	
	public Integer getId_item() {
		return id_item;
	}
	
	public Integer getId_item_integration() {
		return id_item_integration;
	}
	
	public void setId_item(Integer id_item) {
		this.id_item = id_item;
	}
	
	public void setId_item_integration(Integer id_item_integration) {
		this.id_item_integration = id_item_integration;
	}	
}
