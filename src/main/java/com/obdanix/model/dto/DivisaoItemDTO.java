package com.obdanix.model.dto;

import com.obdanix.ECF.model.Pedido_item;

import javafx.scene.control.TableView;
import javafx.scene.layout.Region;

/**
 * Carries one item being moved from a source table to a destination table, with its index and a UI
 * region.
 */
public class DivisaoItemDTO {

	public DivisaoItemDTO() {
		super();
	}
	public DivisaoItemDTO(Pedido_item item, TableView<Pedido_item> tableOrigem, TableView<Pedido_item> tableDestino,
			Integer itemIndex, Region region) {
		super();
		this.item = item;
		this.tableOrigem = tableOrigem;
		this.tableDestino = tableDestino;
		// The item index refers to the item's position in a table; this class does not check that
		// it is in range.
		this.itemIndex = itemIndex;
		this.region = region;
	}
	private Pedido_item item;
	private TableView<Pedido_item> tableOrigem;
	private TableView<Pedido_item> tableDestino;
	private Integer itemIndex;
	private Region region;
	/**
	 * @return the item
	 */
	public Pedido_item getItem() {
		return item;
	}
	/**
	 * @param item the item to set
	 */
	public void setItem(Pedido_item item) {
		this.item = item;
	}
	/**
	 * @return the tableOrigem
	 */
	public TableView<Pedido_item> getTableOrigem() {
		return tableOrigem;
	}
	/**
	 * @param tableOrigem the tableOrigem to set
	 */
	public void setTableOrigem(TableView<Pedido_item> tableOrigem) {
		this.tableOrigem = tableOrigem;
	}
	/**
	 * @return the tableDestino
	 */
	public TableView<Pedido_item> getTableDestino() {
		return tableDestino;
	}
	/**
	 * @param tableDestino the tableDestino to set
	 */
	public void setTableDestino(TableView<Pedido_item> tableDestino) {
		this.tableDestino = tableDestino;
	}
	/**
	 * @return the itemIndex
	 */
	public Integer getItemIndex() {
		return itemIndex;
	}
	/**
	 * @param itemIndex the itemIndex to set
	 */
	public void setItemIndex(Integer itemIndex) {
		this.itemIndex = itemIndex;
	}
	/**
	 * @return the region
	 */
	public Region getRegion() {
		return region;
	}
	/**
	 * @param region the region to set
	 */
	public void setRegion(Region region) {
		this.region = region;
	}
}
