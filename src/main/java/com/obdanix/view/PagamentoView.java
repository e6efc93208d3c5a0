/*
 * Prepares the payment screen when it is constructed. It loads the logged-in company's active
 * suppliers into the controller's supplier combo box and applies a monetary mask to the value
 * field.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Centro_Custo;
import com.obdanix.ECF.model.Fornecedor;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.external.PagamentoController;
import com.obdanix.paf.util.MaskFieldUtil;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class PagamentoView {
	/**
	 * Backing list of the supplier combo box, so later changes to it show up in the combo box.
	 */
	private ObservableList<Fornecedor> forencedores = FXCollections.observableArrayList();
	private ObservableList<Centro_Custo> centros = FXCollections.observableArrayList();
	private PagamentoController pagamentoController;
	public PagamentoView(PagamentoController pagC) {
		this.pagamentoController = pagC;
		// Filters on the session company's id and inativo = 0, so inactive suppliers and other
		// companies' suppliers are left out.
		forencedores.addAll(SessaoController.defaultDao.fornecedorService.customSelect("Select * from Fornecedor where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and inativo = 0"));
		pagamentoController.cbFornecedor.setItems(forencedores);		
		
		MaskFieldUtil.monetaryField(this.pagamentoController.iptValor);
		
	}
}
