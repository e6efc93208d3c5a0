/*
 * Runs the screen for depositing credit to a customer, driving the widgets and model fields held
 * by the controller passed to the constructor. initComponents fills the payment-form and
 * administrator combo boxes from queries scoped to the logged-in company, and installs converters
 * that build each entry's label with a further query. initEvents hides the card and cheque panes,
 * shows the customer's data, and adds listeners: the payment form picks which panes are shown, and
 * the administrator choice loads the flag list. The flag choice loads the matching flag record.
 * bindingTypes swaps the rule that enables the confirm button to match the chosen form.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.controller.DepositarCreditoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.OUtils;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.StringConverter;

public class DepositoCreditoView {

    /**
     * Static, so each new view overwrites it, and the converters and listeners of every instance
     * read whichever controller was assigned last.
     */
    public static DepositarCreditoController depositarCreditoController;

    /**
     * Backing lists for the two combo boxes, filled once in initComponents.
     */
    public final ObservableList<Forma_quitacao> formas = FXCollections.observableArrayList();
    public final ObservableList<Administradora_tipo> tipoAdministradora = FXCollections.observableArrayList();

    /**
     * initComponents must run before initEvents: it reads the controller's cliente while it may
     * still be null, and initEvents later swaps a null cliente for an empty Cliente.
     */
    public DepositoCreditoView(DepositarCreditoController dc) {
        depositarCreditoController = dc;
        initComponents();
        initEvents();
    }

    public void initComponents() {

        // Fresh model objects replace whatever the controller held, so card, cheque and cash-item
        // data start empty for each view.
        depositarCreditoController.administradora_tipo = new Administradora_tipo();
        depositarCreditoController.bandeira = new Bandeira();
        depositarCreditoController.cheque = new Cheque();
        depositarCreditoController.caixa_item = new Caixa_item();

        if (depositarCreditoController.cliente != null) {
            depositarCreditoController.iptCliente.setText(depositarCreditoController.cliente.getNome());
        }

        // Keeps only forms with usado_ecf = 1 that belong to the logged-in company and whose code
        // is not in the excluded list; addAll appends to the list rather than replacing it.
        formas.addAll(SessaoController.defaultDao.formasQuitacaoService.customSelect("select * from forma_quitacao where usado_ecf = 1  and forma not in ('CR','N','V','B','CO','CT') and id_empresa = " + SessaoController.empresaLogada.getId_empresa()));
        depositarCreditoController.cbFormaRecebimento.setItems(formas);

        tipoAdministradora.addAll(SessaoController.defaultDao.administradoraTipoService.customSelect("select * from administradora_tipo a where a.ativo = 1 and a.id_empresa = " + SessaoController.empresaLogada.getId_empresa(), new Administradora_tipo()));
        depositarCreditoController.cbAdministradora.setItems(tipoAdministradora);
        // Labels each administrator type as the administrator's name, looked up per rendering,
        // plus a suffix. A tipo of "C" yields, for example, "Name Crédito"; any other tipo,
        // including null, yields "Name Débito".
        depositarCreditoController.cbAdministradora.setConverter(new StringConverter<Administradora_tipo>() {
            @Override
            public String toString(Administradora_tipo object) {
                StringBuilder saida = new StringBuilder();
                saida.append(SessaoController.defaultDao.administradoraBandeiraService.CustomQueryString("select nome from administradora where ativo = 1 and id_administradora = " + object.getId_administradora()));
                saida.append(" ").append("C".equals(object.getTipo()) ? "Crédito" : "Débito");

                return saida.toString();
            }

            @Override
            public Administradora_tipo fromString(String string) {
                // Ignores the typed text and returns the combo's current selection.
                return (Administradora_tipo) depositarCreditoController.cbAdministradora.getValue();
            }
        });

        // Renders each administrator-flag link by querying the flag's name by id. This combo gets
        // its items only from the administrator listener in initEvents.
        depositarCreditoController.cbBandeira.setConverter(new StringConverter<Administradora_bandeira>() {
            @Override
            public String toString(Administradora_bandeira object) {
                StringBuilder saida = new StringBuilder();
                saida.append(SessaoController.defaultDao.bandeiraService.CustomQueryString("select nome from bandeira where id_bandeira =" + object.getId_bandeira()));

                return saida.toString();
            }

            @Override
            public Administradora_bandeira fromString(String string) {
                return (Administradora_bandeira) depositarCreditoController.cbBandeira.getValue();
            }
        });
    }

    public void initEvents() {
        // Card and cheque panes start detached so only the base fields show until a payment form
        // is chosen. The "D" rule then requires customer, value and form.
        depositarCreditoController.gridPrincipal.getChildren().remove(depositarCreditoController.gridCartao);
        depositarCreditoController.gridPrincipal.getChildren().remove(depositarCreditoController.gridCheque);
        depositarCreditoController.gridPrincipal.getChildren().remove(depositarCreditoController.gridCheque2);
        depositarCreditoController.gridPrincipal.getChildren().remove(depositarCreditoController.gridCheque3);
        bindingTypes("D");
        // With a known customer the labels show its data; credit and limit are formatted as money,
        // and the inactive flag shows "Não" when false and "Sim" when true.
        if (depositarCreditoController.cliente != null) {
            depositarCreditoController.lblCredito.setText(OUtils.formataParaMoeda(depositarCreditoController.cliente.getCredito()));
            depositarCreditoController.lblLimite.setText(OUtils.formataParaMoeda(depositarCreditoController.cliente.getLimite_credito()));
            depositarCreditoController.lblNome.setText(depositarCreditoController.cliente.getNome());
            depositarCreditoController.lblEmail.setText(depositarCreditoController.cliente.getEmail());
            depositarCreditoController.lblCPF.setText(depositarCreditoController.cliente.getCgcpf());
            depositarCreditoController.lblDataCadastro.setText(OUtils.formataData(depositarCreditoController.cliente.getDt_cadastro()));
            depositarCreditoController.lblInativo.setText(!depositarCreditoController.cliente.getInativo() ? "Não" : "Sim");
        } else {
            // With no customer, an empty Cliente is installed so later code that reads cliente
            // finds an object, and every label is blanked.
            depositarCreditoController.cliente = new Cliente();
            depositarCreditoController.lblCredito.setText("");
            depositarCreditoController.lblLimite.setText("");
            depositarCreditoController.lblNome.setText("");
            depositarCreditoController.lblEmail.setText("");
            depositarCreditoController.lblCPF.setText("");
            depositarCreditoController.lblDataCadastro.setText("");
            depositarCreditoController.lblInativo.setText("");
        }

        // Only non-null selections act. The form code decides which panes are attached, then
        // bindingTypes installs the matching confirm rule.
        depositarCreditoController.cbFormaRecebimento.valueProperty().addListener((ObservableValue<? extends Forma_quitacao> observable, Forma_quitacao oldValue, Forma_quitacao newValue) -> {
            if (newValue != null) {
                depositarCreditoController.forma_quitacao = newValue;
                switch (newValue.getForma()) {
                    case "CC":
                        // The card pane is detached first if already present, because JavaFX
                        // rejects adding a node that is already a child. It is then re-added and
                        // the three cheque panes removed.
                        if (depositarCreditoController.gridPrincipal.getChildren().indexOf(depositarCreditoController.gridCartao) >= 0) {
                            depositarCreditoController.gridPrincipal.getChildren().remove(depositarCreditoController.gridCartao);
                        }
                        depositarCreditoController.gridPrincipal.getChildren().add(depositarCreditoController.gridCartao);
                        depositarCreditoController.gridPrincipal.getChildren().remove(depositarCreditoController.gridCheque);
                        depositarCreditoController.gridPrincipal.getChildren().remove(depositarCreditoController.gridCheque2);
                        depositarCreditoController.gridPrincipal.getChildren().remove(depositarCreditoController.gridCheque3);
                        depositarCreditoController.forma_quitacao = newValue;
                        break;
                    case "CH":
                        depositarCreditoController.gridPrincipal.getChildren().remove(depositarCreditoController.gridCartao);
                        // Cheque selection shows all three cheque panes and hides the card pane.
                        depositarCreditoController.gridPrincipal.getChildren().add(depositarCreditoController.gridCheque);
                        depositarCreditoController.gridPrincipal.getChildren().add(depositarCreditoController.gridCheque2);
                        depositarCreditoController.gridPrincipal.getChildren().add(depositarCreditoController.gridCheque3);
                        depositarCreditoController.forma_quitacao = newValue;
                        break;
                    // "D" and every other code both hide all four panes, leaving only the base
                    // fields.
                    case "D":
                        depositarCreditoController.gridPrincipal.getChildren().remove(depositarCreditoController.gridCartao);
                        depositarCreditoController.gridPrincipal.getChildren().remove(depositarCreditoController.gridCheque);
                        depositarCreditoController.gridPrincipal.getChildren().remove(depositarCreditoController.gridCheque2);
                        depositarCreditoController.gridPrincipal.getChildren().remove(depositarCreditoController.gridCheque3);
                        depositarCreditoController.forma_quitacao = newValue;
                        break;
                    default:
                        depositarCreditoController.gridPrincipal.getChildren().remove(depositarCreditoController.gridCartao);
                        depositarCreditoController.gridPrincipal.getChildren().remove(depositarCreditoController.gridCheque);
                        depositarCreditoController.gridPrincipal.getChildren().remove(depositarCreditoController.gridCheque2);
                        depositarCreditoController.gridPrincipal.getChildren().remove(depositarCreditoController.gridCheque3);
                        depositarCreditoController.forma_quitacao = newValue;
                        break;
                }

                // Runs after the panes change so the button rule matches the fields now on screen.
                bindingTypes(newValue.getForma());
            }
        });

        depositarCreditoController.cbAdministradora.valueProperty().addListener((ObservableValue<? extends Administradora_tipo> observable, Administradora_tipo oldValue, Administradora_tipo newValue) -> {
            if (newValue != null) {
                // A new flag list is built for each administrator-type choice, so the flag combo
                // shows only links with that type's id.
                ObservableList<Administradora_bandeira> bandeiras = FXCollections.observableArrayList();
                bandeiras.addAll(SessaoController.defaultDao.administradoraBandeiraService.customSelect("Select * From Administradora_bandeira where id_administradora_tipo = " + newValue.getId_administradora_tipo(), new Administradora_bandeira()));
                depositarCreditoController.cbBandeira.setItems(bandeiras);
                depositarCreditoController.administradora_tipo = newValue;
            }
        });

        depositarCreditoController.cbBandeira.valueProperty().addListener((ObservableValue<? extends Administradora_bandeira> observable, Administradora_bandeira oldValue, Administradora_bandeira newValue) -> {
            if (newValue != null) {
                // Stores the chosen link and loads the full Bandeira record by its flag id,
                // replacing the empty one set in initComponents.
                depositarCreditoController.administradora_bandeira = newValue;
                depositarCreditoController.bandeira = SessaoController.defaultDao.bandeiraService.getByID(newValue.getId_bandeira(), new Bandeira());
            }
        });

        // Applies the monetary input mask to the value field once, for the whole life of the view.
        MaskFieldUtil.monetaryField(depositarCreditoController.iptValor);
    }

    /**
     * Binding the property again replaces the previous binding, so the rules never stack. Under
     * "CC" only the administrator and flag combos gate the button, not customer or value.
     */
    public void bindingTypes(String req) {
        switch (req) {
            case "CC":
                // Button stays disabled while either the administrator or the flag selection is
                // null.
                depositarCreditoController.btnConfirmar.disableProperty()
                        .bind(Bindings.isNull(depositarCreditoController.cbAdministradora.valueProperty())
                                .or(Bindings.isNull(depositarCreditoController.cbBandeira.valueProperty())));
                break;
            case "CH":
                // Disabled while any of the six cheque text fields is empty or no expected date is
                // chosen. For example, a filled cheque without a telephone keeps it disabled.
                depositarCreditoController.btnConfirmar.disableProperty()
                        .bind(Bindings.isEmpty(depositarCreditoController.iptEmitente.textProperty())
                                .or(Bindings.isEmpty(depositarCreditoController.iptNumeroCheque.textProperty()))
                                .or(Bindings.isEmpty(depositarCreditoController.iptCPF.textProperty()))
                                .or(Bindings.isEmpty(depositarCreditoController.iptBanco.textProperty()))
                                .or(Bindings.isEmpty(depositarCreditoController.iptConta.textProperty()))
                                .or(Bindings.isEmpty(depositarCreditoController.iptTelefone.textProperty()))
                                .or(Bindings.isNull(depositarCreditoController.iptDataPrevisa.valueProperty())));
                break;
            // "D" and the default case share one rule: customer text, value text and a payment
            // form are all required.
            case "D":
                depositarCreditoController.btnConfirmar.disableProperty()
                        .bind(Bindings.isEmpty(depositarCreditoController.iptCliente.textProperty())
                                .or(Bindings.isEmpty(depositarCreditoController.iptValor.textProperty()))
                                .or(Bindings.isNull(depositarCreditoController.cbFormaRecebimento.valueProperty())));
                break;
            default:
                depositarCreditoController.btnConfirmar.disableProperty()
                        .bind(Bindings.isEmpty(depositarCreditoController.iptCliente.textProperty())
                                .or(Bindings.isEmpty(depositarCreditoController.iptValor.textProperty()))
                                .or(Bindings.isNull(depositarCreditoController.cbFormaRecebimento.valueProperty())));
                break;
        }
    }

}
