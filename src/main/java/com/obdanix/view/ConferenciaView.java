/*
 * Sets up the commission reconciliation screen: table columns, a date range, an employee combo
 * listing the company's users, and a print button that is disabled while there are no commissions.
 * The constructor stores the controller and runs init. init calls startColunas, startInputs and
 * startEvents, then sets the period dates again. The start date it leaves is therefore the current
 * cash register's date, or today when that is null.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Usuario;
import com.obdanix.controller.ConferenciaComissaoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.ConferenciaComissao;

import java.util.Date;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.util.StringConverter;

public class ConferenciaView {

    /**
     * Static, so every instance shares one controller reference, and each new view overwrites it
     * with its own.
     */
    public static ConferenciaComissaoController comissaoController;

    public ConferenciaView(ConferenciaComissaoController cc) {
        this.comissaoController = cc;

        init();

    }

    public void init() {
        startColunas();
        startInputs();
        startEvents();
        
        // Without a cash date, today is used as the start of the period.
        if(SessaoController.caixaCorrente.getDt_caixa() == null){
            comissaoController.iptPeriodoInicial.setValue(DataUtil.asLocalDate(new Date()));
        } else {
            comissaoController.iptPeriodoInicial.setValue(DataUtil.asLocalDate(SessaoController.caixaCorrente.getDt_caixa()));
        }

        comissaoController.iptPeriodoFinal.setValue(DataUtil.asLocalDate(new Date()));
    }

    /**
     * Configura as colunas da tabela
     */
    public void startColunas() {
        comissaoController.colFuncionarios.setCellValueFactory(cellData -> new SimpleStringProperty(((ConferenciaComissao) cellData.getValue()).getNome()));
        comissaoController.colTotalVendas.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataParaMoeda(((ConferenciaComissao) cellData.getValue()).getTotalVendas())));
        comissaoController.colPercentual.setCellValueFactory(cellData -> new SimpleStringProperty(((ConferenciaComissao) cellData.getValue()).getComissao() + " %"));
        comissaoController.colValor.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataParaMoeda(((ConferenciaComissao) cellData.getValue()).getValorPagar())));
    }

    /**
     * Configura os campos do formulário
     */
    public void startInputs() {

        // Hours 1 to 5 count as the previous day. For example, 03:00 gives yesterday, while 00:30
        // gives today, because getHours is 0 and the test requires a value greater than 0.
        if (new Date().getHours() > 0 && new Date().getHours() < 6) {
            comissaoController.iptPeriodoInicial.setValue(DataUtil.asLocalDate(OUtils.addDia(new Date(), -1)));
        } else {
            comissaoController.iptPeriodoInicial.setValue(DataUtil.asLocalDate(OUtils.addDia(new Date(), 0)));
        }
        comissaoController.iptPeriodoFinal.setValue(DataUtil.asLocalDate(new Date()));

        comissaoController.usuarios = FXCollections.observableArrayList();
        comissaoController.usuarios.addAll(SessaoController.defaultDao.usuarioService.customSelect("select * from usuario where id_empresa = "
                + SessaoController.empresaLogada.getId_empresa(), new Usuario()));
        comissaoController.cbFuncionario.setItems(comissaoController.usuarios);
        // Shows each user by login name. fromString throws, so the combo only works when the user
        // cannot type text into it.
        comissaoController.cbFuncionario.setConverter(new StringConverter<Usuario>() {
            @Override
            public String toString(Usuario object) {
                return object.getUsuario();
            }

            @Override
            public Usuario fromString(String string) {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        });
    }

    /**
     * Configura os eventos
     */
    public void startEvents() {
        /*-------------------------------------------------------------
        Desabilita o botao imprimir quando nao tiver comissoes
        -------------------------------------------------------------*/
        comissaoController.btnImprimir.disableProperty().bind(Bindings.size(comissaoController.comissoes).isEqualTo(0));
    }
}
