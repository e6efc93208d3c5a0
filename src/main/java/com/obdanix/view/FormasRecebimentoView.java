/*
 * Drives the payment-entry screen for receivables, using the controller's JavaFX fields and its
 * static contas, totalReceber and totalRecebido. On construction it resets the received total,
 * sums the selected accounts into the amount due, loads the payment methods and wires listeners.
 * Choosing a method swaps in its detail panel (card, cheque or bank account) above the amount row.
 * Removing a row from the receipts table subtracts its value from totalRecebido and refreshes the
 * shown balance, which is totalReceber minus totalRecebido. Data is read through the session's
 * default DAO and the logged-in company.
 */
package com.obdanix.view;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Conta_corrente;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.controller.FormasRecebimentoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.ContasReceber;
import com.obdanix.pojo.FormaRecebimento;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.StringConverter;

public class FormasRecebimentoView {

    /**
     * Controller that owns every control this class reads or changes; it is set once in the
     * constructor.
     */
    FormasRecebimentoController formasRecebimentoController;

    /**
     * Wires the whole view during construction, so the controller's controls must already exist
     * when this runs.
     */
    public FormasRecebimentoView(FormasRecebimentoController forma) {
        this.formasRecebimentoController = forma;
        initComponents();
    }

    /**
     * inicializa os blocos da view
     */
    private void initComponents() {
        // Resets the static received total, because it lives on the controller class rather than
        // on this instance.
        FormasRecebimentoController.totalRecebido = new BigDecimal(BigInteger.ZERO);
        // With more than one account selected the amount field is disabled, so the user cannot
        // edit the value that atualizaTotal fills with the balance.
        if (FormasRecebimentoController.contas.stream().filter((c) -> (c.getSelecionado())).collect(Collectors.toList()).size() > 1) {
            formasRecebimentoController.iptValorRecebido.setDisable(true);
        }
        // Sums the values of the selected accounts; with none selected the result is zero.
        // Example: selected 100.00 and 50.00 give 150.00.
        FormasRecebimentoController.totalReceber = FormasRecebimentoController.contas
                .stream()
                .filter(p -> p.getSelecionado())
                .map(ContasReceber::getValor)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        // Loading the methods selects the first one and calls trataFormaSelecionada directly,
        // because the value listener below is not attached yet.
        carregaFormasRecebimento();
        trataFieldsCase();
        formasRecebimentoController.cbFormaRecebimento.valueProperty().addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> {
            if (newValue != null) {
                trataFormaSelecionada();
            }
        });
        carregaColunasDaTabela();
        // Fills the balance field and the amount field from the totals computed above.
        atualizaTotal();
    }

    /**
     * aplica as máscaras dos campos e converte textos para upper case
     */
    private void trataFieldsCase() {
        MaskFieldUtil.monetaryField(formasRecebimentoController.iptValorRecebido);
        MaskFieldUtil.fieldToUPPER(formasRecebimentoController.iptTitular);
        MaskFieldUtil.foneField(formasRecebimentoController.iptTelefone);
        MaskFieldUtil.cpfCnpjField(formasRecebimentoController.iptCNPJ);
        MaskFieldUtil.fieldToUPPER(formasRecebimentoController.iptBanco);
        MaskFieldUtil.numericField(formasRecebimentoController.iptNumConta);
        MaskFieldUtil.numericField(formasRecebimentoController.iptAgencia);
        MaskFieldUtil.numericField(formasRecebimentoController.iptNumCheque);
    }

    /**
     * trata formas de quitaçao quando selecionadas no combo de formas caso
     * selecione a forma de quitação de cartão preenchara a tabela
     * administradora_tipo e ira interagir com a seleçao do modelo
     * administradora_bandeira que ira preencher o combo de bandeiras
     */
    private void trataFormaSelecionada() {
        if (formasRecebimentoController.cbFormaRecebimento.getValue() != null) {
            Forma_quitacao fq = (Forma_quitacao) formasRecebimentoController.cbFormaRecebimento.getValue();
            // Every optional panel and the amount row are removed first, so a panel is never added
            // twice. The amount row is then re-added last to stay at the bottom.
            formasRecebimentoController.vboxFormas.getChildren().remove(formasRecebimentoController.hBoxCartao);
            formasRecebimentoController.vboxFormas.getChildren().remove(formasRecebimentoController.vBoxCredito);
            formasRecebimentoController.vboxFormas.getChildren().remove(formasRecebimentoController.vBoxContaBancaria);
            formasRecebimentoController.vboxFormas.getChildren().remove(formasRecebimentoController.vBoxCheque);
            formasRecebimentoController.vboxFormas.getChildren().remove(formasRecebimentoController.hBoxValor);
            // "CC" shows the card panel and loads the company's active administrator types. "CH"
            // shows the cheque panel, and "PIX" shows the bank-account panel with its accounts.
            // Any other code shows only the amount row.
            switch (fq.getForma()) {
                case "CC":
                    formasRecebimentoController.vboxFormas.getChildren().add(formasRecebimentoController.hBoxCartao);
                    List<Administradora_tipo> administradoras = SessaoController.defaultDao.administradoraTipoService.customSelect("select * from administradora_tipo where ativo = 1 and id_empresa = " + SessaoController.empresaLogada.getId_empresa(), new Administradora_tipo());
                    formasRecebimentoController.cbAdministradoraTipo.getItems().addAll(administradoras);
                    trataCombosAdministradoraBandeira();
                    break;
                case "CH":
                    formasRecebimentoController.vboxFormas.getChildren().add(formasRecebimentoController.vBoxCheque);
                    break;
                case "PIX":
                    formasRecebimentoController.vboxFormas.getChildren().add(formasRecebimentoController.vBoxContaBancaria);  
                    trataContasCorrente();
                    break;              
            }
            formasRecebimentoController.vboxFormas.getChildren().add(formasRecebimentoController.hBoxValor);
            formasRecebimentoController.iptValorRecebido.requestFocus();
        }
    }

    /**
     * atualiza total
     */
    public void atualizaTotal() {
        // Both fields show the outstanding balance through two different OUtils formatters.
        // Example: 150.00 due with 60.00 received shows 90.00 as the total and pre-fills 90.00 as
        // the next amount.
        formasRecebimentoController.iptTotalReceber.setText(OUtils.formatToMoney(FormasRecebimentoController.totalReceber.subtract(FormasRecebimentoController.totalRecebido)));
        formasRecebimentoController.iptValorRecebido.setText(OUtils.formataParaMoeda((FormasRecebimentoController.totalReceber.subtract(FormasRecebimentoController.totalRecebido))));
    }

    /**
     * trata combo das administradoras
     */
    private void trataCombosAdministradoraBandeira() {
        formasRecebimentoController.cbAdministradoraTipo.setConverter(new StringConverter<Administradora_tipo>() {
            @Override
            public String toString(Administradora_tipo object) {
                StringBuilder saida = new StringBuilder();
                // Display text is the administrator name, fetched by its own query, followed by
                // "Crédito" for tipo "C" and "Débito" for any other tipo.
                saida.append(SessaoController.defaultDao.administradoraBandeiraService.CustomQueryString("select nome from administradora where ativo = 1 and id_administradora = " + object.getId_administradora()));
                saida.append(" ").append("C".equals(object.getTipo()) ? "Crédito" : "Débito");
                return saida.toString();
            }

            @Override
            public Administradora_tipo fromString(String string) {
                // Ignores the typed text and returns the current value, so text never creates a
                // new Administradora_tipo.
                return formasRecebimentoController.cbAdministradoraTipo.getValue();
            }
        });
        // On each administrator-type choice, builds the flag list from that administrator's
        // administradora_bandeira rows, loading each flag by id.
        formasRecebimentoController.cbAdministradoraTipo.valueProperty().addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> {
            if (newValue != null) {
                ObservableList<Bandeira> bandeiras = FXCollections.observableArrayList();
                String sql = "select * from administradora_bandeira where id_administradora =" + (((Administradora_tipo) newValue).getId_administradora());
                for(Administradora_bandeira ab : SessaoController.defaultDao.administradoraBandeiraService.customSelect(sql, new Administradora_bandeira())){
                    bandeiras.add(SessaoController.defaultDao.bandeiraService.getByID(ab.getId_bandeira(), new Bandeira()));
                }
                // setItems replaces the whole list, so flags from a previously chosen
                // administrator do not remain.
                formasRecebimentoController.cbBandeira.setItems(bandeiras);
            }
        });
    }

    /**
     * Carregas as formas de recebimento dos clientes
     */
    private void carregaFormasRecebimento() {
        try {
            // Lists methods enabled for ECF use, except those with codes V, B and N.
            String sql = "select * from forma_quitacao f where f.usado_ECF = 1 and f.forma not in ('V','B','N');";
            List<Forma_quitacao> formas = SessaoController.defaultDao.formasQuitacaoService.customSelect(sql);
            if (!formas.isEmpty()) {
                formasRecebimentoController.cbFormaRecebimento.getItems().addAll(formas);
                formasRecebimentoController.cbFormaRecebimento.getSelectionModel().select(0);
                trataFormaSelecionada();
            }
        } catch (Exception e) {
            // A query failure is only logged and leaves the method combo empty.
            LogUtils.error(e);
        }
    }

    /**
     * Carrega as colunas da table view
     */
    private void carregaColunasDaTabela() {
        formasRecebimentoController.colFormaRecebimento.setCellValueFactory(new PropertyValueFactory<>("descricao"));
        formasRecebimentoController.colValorRecebido.setCellValueFactory(new PropertyValueFactory<>("valor"));
        // Each row's delete cell is a new button tied to that row's FormaRecebimento.
        formasRecebimentoController.colExcluirRecebimento.setCellValueFactory(cellData -> {
            FormaRecebimento rec = cellData.getValue();
            Button button = new Button("");
            button.setStyle("-fx-min-width: 32px");
            button.getStyleClass().add("btn btn-danger");
            button.getStyleClass().add("remove-min");
            button.setOnAction(event -> {
                // The value is subtracted before the balance refresh. Example: with 60.00
                // received, removing a 20.00 row leaves 40.00, and the due field grows by 20.00.
                FormasRecebimentoController.totalRecebido = FormasRecebimentoController.totalRecebido.subtract(rec.getValor());
                formasRecebimentoController.tblRecebimentos.getItems().remove(rec);
                atualizaTotal();
            });
            return new SimpleObjectProperty<>(button);
        });
    }

    /**
     * Carrega as contas correntes ativas no combo de conta bancária
     */
    private void trataContasCorrente() {
        try {
            // Only accounts with inativo = 0 are loaded; the first is preselected, and a failure
            // is logged and leaves the combo empty.
            String sql = "select * from conta_corrente cc where cc.inativo = 0;";
            List<Conta_corrente> contas = SessaoController.defaultDao.contaCorrenteService.customSelect(sql);
            if (!contas.isEmpty()) {
                formasRecebimentoController.cbContaBancaria.getItems().addAll(contas);
                formasRecebimentoController.cbContaBancaria.getSelectionModel().select(0);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }
}
