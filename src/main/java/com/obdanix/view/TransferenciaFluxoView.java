/*
 * Prepares a transfer form whose controls belong to the given controller, all in the constructor.
 * It loads the logged-in company's active chart-of-account rows, preselects the account set in the
 * company parameters, and fills the date, the current cash balance and the value mask. Nothing is
 * refreshed afterwards.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.TransferenciaFluxoController;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.OUtils;

import java.util.Date;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class TransferenciaFluxoView {
	private TransferenciaFluxoController transferenciaFluxoController;

	/**
	 * Loaded once in the constructor with the logged-in company's accounts.
	 */
	private ObservableList<Plano_contas> contas = FXCollections.observableArrayList();

	public TransferenciaFluxoView(TransferenciaFluxoController tfc) {
		transferenciaFluxoController = tfc;
		// Only rows with inativo = 0 for the logged-in company's id are kept, sorted by the
		// hierarchy column.
		contas.addAll(SessaoController.defaultDao.planosContaService.customSelect(
				"select * from plano_contas  where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and inativo = 0 order by hierarquia"));
		if(SessaoController.parametroEmpresaLogado.getId_plano_contas_transferencia_caixa_caixa() == null){
			// The alert takes the date field's window as its owner, so that field must already be
			// in a scene. In this case the combo box keeps no selection.
			Mensagem.mesagemAlerta("Conta para transferência está não parametrizada!",transferenciaFluxoController.iptData.getScene().getWindow());
		}else{
			Plano_contas pc = SessaoController.defaultDao.planosContaService
					.getByID(SessaoController.parametroEmpresaLogado.getId_plano_contas_transferencia_caixa_caixa(), new Plano_contas());
			transferenciaFluxoController.cbContaTransferencia.getSelectionModel().select(pc);
		}
		// The date field shows the current moment as formatted by DataUtil. The balance field
		// shows the current cash register's balance as currency.
		transferenciaFluxoController.iptData.setText(DataUtil.toDateYYYYMMDDHHMMSS(new Date()));
		transferenciaFluxoController.iptSaldo.setText(OUtils.formataParaMoeda(SessaoController.caixaCorrente.getSaldo()));
		MaskFieldUtil.monetaryField(transferenciaFluxoController.iptValor);
	}

}
