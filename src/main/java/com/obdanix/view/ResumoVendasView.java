/*
 * Prepares the daily sales summary controls: a shared toggle group, today's date as the default
 * and maximum, the top-products options, and the cashier and shift lists loaded from the DAOs.
 */
package com.obdanix.view;

import com.obdanix.ECF.Util.Util;
import com.obdanix.controller.ResumoVendasDiarioController;
import com.obdanix.controller.SessaoController;

import java.time.LocalDate;

import javafx.collections.FXCollections;
import javafx.scene.control.ToggleGroup;

public class ResumoVendasView {

 ResumoVendasDiarioController resumo;

 public ResumoVendasView(ResumoVendasDiarioController rvd) {
  this.resumo = rvd;

  init();
 }

 private void init() {
  carregaCombo();
  // The day and cash-register radio buttons share one group, so only one of them can be selected.
  ToggleGroup grupo = new ToggleGroup();
  resumo.rbtDia.setToggleGroup(grupo);
  resumo.rbtCaixa.setToggleGroup(grupo);
  this.resumo.iptDtInicial.setValue(LocalDate.now());
  this.resumo.iptDtFinal.setValue(LocalDate.now());

  // Index 0 is only a placeholder prompt, and it is selected by default.
  this.resumo.cbProdutosMaisVendidos.getItems().addAll("SELECIONE UMA OPÇÃO", "TOP 10", "TOP 20", "TOP 30", "TODOS");
  this.resumo.cbProdutosMaisVendidos.getSelectionModel().select(0);
  // Neither date can be set later than today.
  Util.setarDataMaximaDatePicker(this.resumo.iptDtInicial, LocalDate.now());
  Util.setarDataMaximaDatePicker(this.resumo.iptDtFinal, LocalDate.now());
  this.resumo.cbOperador.setItems(FXCollections.observableArrayList(SessaoController.defaultDao.usuarioDao.listarCaixas()));
  this.resumo.cbTurno.setItems(FXCollections.observableArrayList(SessaoController.defaultDao.caixaDao.listarTurnos()));

 }

 private void carregaCombo() {

 }
}
