/*
 * Builds and wires the delivery payment section of the order screen on top of controls owned by
 * PedidoBalcaoController. The constructor loads the company's payment methods into toggle buttons,
 * mirrors customer and pickup labels, groups the delivery, discount and surcharge toggles, and
 * then attaches listeners and bindings. A chosen payment method flows from its toggle button into
 * selectedFormaQuitacao and the controller's formaQuitacaoCorrente, and picks which extra panel is
 * shown in gridAcoesFormaRecebimento. Edits to the surcharge, discount and delivery fee fields
 * recompute iptPagamentoTotal, which feeds the change-amount binding, while the inError flag shows
 * a validation message for five seconds.
 */
package com.obdanix.view.Delivery;

import com.rallato.components.datetimepicker.DateTimePickerUtils;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.controller.PedidoBalcaoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.OUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.util.Duration;

/**
 * View específica para seção de pagamento do delivery.
 * Containers principais: gridFormasPagamento e gridAcoesFormaRecebimento
 */
public class PagamentoDeliveryView {

    /**
     * Every method reads controls and the current order from this controller, so it must be
     * non-null and its control fields populated before the constructor runs.
     */
    public PedidoBalcaoController controller;

    // Grupos de toggle (criados por esta classe)
    public final ToggleGroup grupoHoraEntrega = new ToggleGroup();
    /**
     * Holds every button from toggleButtonList; the listeners keep one button selected once any
     * has been chosen.
     */
    public final ToggleGroup grupoFormaPagamento = new ToggleGroup();
    /**
     * Surcharge mode group (money or percent); only the field of the selected mode is visible.
     */
    private final ToggleGroup grupoAcrescimo = new ToggleGroup();
    private final ToggleGroup grupoDesconto = new ToggleGroup();

    /**
     * Buttons are kept in the order the query returned the payment methods, and the first one
     * becomes the default selection.
     */
    public final List<ToggleButton> toggleButtonList = new ArrayList<>();
    // Mapeamento entre Forma_quitacao e ToggleButton
    public final Map<Forma_quitacao, ToggleButton> mapFqToToggle = new HashMap<>();

    // Controle de estado
    public final ObjectProperty<Forma_quitacao> selectedFormaQuitacao = new SimpleObjectProperty<>();

    // ✅ FLAG para evitar loops
    private boolean atualizandoProgramaticamente = false;

    /**
     * Bound to the visibility of msgErroPagamento; validation listeners set it to true and a timed
     * pause sets it back to false.
     */
    private final BooleanProperty inError = new SimpleBooleanProperty(false);
    private final BigDecimal umCentavo = new BigDecimal(0.01);

    /**
     * The call order matters: buttons must exist before configureComponents puts them in a group,
     * and setupCalculos must register the total listener before the percentage listeners so a
     * field edit recomputes the total before it is validated.
     */
    public PagamentoDeliveryView(PedidoBalcaoController controller) {
        this.controller = controller;
        criarComponentes();
        bindText();
        configureComponents();
        criarListeners();
        setupCalculos();
        inicializarEstadoPadrao();
    }

    /**
     * Creates one toggle button per payment method of the logged company, excluding the codes
     * listed in the query, and puts the buttons into gridFormasPagamento.
     */
    private void criarComponentes() {

        // Criar botões de formas de pagamento
        List<Forma_quitacao> formas = SessaoController.defaultDao.formasQuitacaoService.customSelect(
                "select * from forma_quitacao where usado_ecf = 1 and forma not in ('CR','V','B','CH') and id_empresa = " +
                        SessaoController.empresaLogada.getId_empresa());

        // Each button keeps its Forma_quitacao as user data, so the selection listener can read
        // the method back from the toggle without another lookup.
        for (Forma_quitacao fq : formas) {
            ToggleButton toggleButton = new ToggleButton(fq.getDescricao());
            toggleButton.setId(fq.getId_forma_quitacao() + "");
            toggleButton.setUserData(fq);
            toggleButton.getStyleClass().add("order-type-btn");
            toggleButtonList.add(toggleButton);
            // Map lookups go through Forma_quitacao's equals and hashCode; the instances stored as
            // user data are the keys themselves, so they always find their button.
            mapFqToToggle.put(fq, toggleButton);
        }

        // Clearing first keeps buttons from a previous build out of the grid.
        controller.gridFormasPagamento.getChildren().clear();
        controller.gridFormasPagamento.getChildren().addAll(toggleButtonList);
        // No extra panel is shown until a payment method is chosen.
        controller.gridAcoesFormaRecebimento.getChildren().clear();

    }

    private void bindText() {


        // One-way binds make each label in this section follow its counterpart elsewhere on the
        // screen; a bound text property can't be set directly without an exception.
        controller.clientAvatar1.textProperty().bind(controller.clientAvatar.textProperty());
        controller.clientName1.textProperty().bind(controller.clientName.textProperty());
        controller.clientPhone1.textProperty().bind(controller.clientPhone.textProperty());
        controller.addressTitle2.textProperty().bind(controller.addressTitle.textProperty());
        controller.currentAddress1.textProperty().bind(controller.currentAddress.textProperty());
        controller.currentAddress12.textProperty().bind(controller.currentAddress2.textProperty());
        controller.currentAddress211.textProperty().bind(controller.currentAddress21.textProperty());
        controller.lblNomeRestaurante1.textProperty().bind(controller.lblNomeRestaurante.textProperty());
        controller.lblEnderecoRetirada1.textProperty().bind(controller.lblEnderecoRetirada.textProperty());
        controller.lblCidadeRetirada1.textProperty().bind(controller.lblCidadeRetirada.textProperty());
        controller.lblTelefoneRetirada1.textProperty().bind(controller.lblTelefoneRetirada.textProperty());
        // The pickup address block is shown or hidden together with the original block.
        controller.gridEnderecoRetirada1.visibleProperty().bind(controller.gridEnderecoRetirada.visibleProperty());


        // The chosen date and time is kept as the field's user data after conversion by
        // OUtils.convertLocalDateToDate; the printed line only logs it.
        DateTimePickerUtils.makeDateTimePicker(controller.iptDataEntregaNovo, (dateTime) -> {
            System.out.println("Data/Hora selecionada: " + dateTime);
            controller.iptDataEntregaNovo.setUserData(OUtils.convertLocalDateToDate(
                        dateTime)
            );
        });


    }

    /**
     * Groups the toggle buttons and binds the visibility of the scheduling grid and of the
     * discount and surcharge fields to the selected toggles.
     */
    private void configureComponents() {
        // Configurar grupos de toggle buttons
        controller.btnDeliveryType.setToggleGroup(grupoHoraEntrega);
        controller.btnScheduleType.setToggleGroup(grupoHoraEntrega);

        // Configurar todos os botões de forma de pagamento no mesmo grupo
        for (ToggleButton t : toggleButtonList) {
            t.setToggleGroup(grupoFormaPagamento);
        }

        // Configurar grupos de desconto/acréscimo
        controller.btnDiscountMoney.setToggleGroup(grupoDesconto);
        controller.btnDiscountPercent.setToggleGroup(grupoDesconto);
        controller.btnAddMoney.setToggleGroup(grupoAcrescimo);
        controller.btnAddPercent.setToggleGroup(grupoAcrescimo);

        // Bindings de visibilidade
        controller.gridHoraAgendamento.visibleProperty().bind(controller.btnScheduleType.selectedProperty());
        // Percent and money inputs share a slot, so only the field of the selected mode is
        // visible.
        controller.iptDescontoPercentual.visibleProperty().bind(controller.btnDiscountPercent.selectedProperty());
        controller.iptDesconto.visibleProperty().bind(controller.btnDiscountMoney.selectedProperty());
        controller.iptAcrescimoPercentual.visibleProperty().bind(controller.btnAddPercent.selectedProperty());
        controller.iptAcrescimo.visibleProperty().bind(controller.btnAddMoney.selectedProperty());
    }

    /**
     * Deferred with Platform.runLater so the defaults are applied after the constructor returns
     * and every listener is in place.
     */
    private void inicializarEstadoPadrao() {
        Platform.runLater(() -> {
            // Selecionar primeira forma de pagamento disponível
            if (selectedFormaQuitacao.get() == null && !toggleButtonList.isEmpty()) {
                // Goes through setFormaPagamento so the property listener selects the button and
                // shows the matching panel for that first method.
                Forma_quitacao primeiraForma = (Forma_quitacao) toggleButtonList.get(0).getUserData();
                setFormaPagamento(primeiraForma);
            }

            // Selecionar entrega por padrão
            if (grupoHoraEntrega.getSelectedToggle() == null) {
                grupoHoraEntrega.selectToggle(controller.btnDeliveryType);
            }

            // Binding here means msgErroPagamento can't have its visibility set elsewhere once
            // this has run.
            controller.msgErroPagamento.visibleProperty().bind(inError);
            inError.addListener((observable, oldValue, newValue) -> {
                if (newValue) {

                    // Esconde a mensagem de erro após 5 segundos
                    PauseTransition pause = new PauseTransition(Duration.seconds(5));
                    // Each switch to true starts its own five-second pause, which then clears both
                    // the flag and the message text.
                    pause.setOnFinished(event -> {
                        inError.set(false); // muda o valor da propriedade
                        controller.msgErroPagamento.setText(""); // limpa a mensagem de erro
                    });
                    pause.play();


                }
            });

        });
    }

    private void criarListeners() {
        configurarListenerFormaPagamento();
        configurarListenersOutrosGrupos();
        setupBindingEntrega();
    }

    /**
     * Two listeners keep the toggle group and selectedFormaQuitacao in step, guarded by
     * atualizandoProgramaticamente so that neither re-enters the other.
     */
    private void configurarListenerFormaPagamento() {
        // ✅ LISTENER 1: Quando o usuário clica em um ToggleButton
        grupoFormaPagamento.selectedToggleProperty().addListener((obs, oldValue, newValue) -> {
            // While the property listener moves the selection, this handler does nothing, so
            // selectToggle calls made there are not processed twice.
            if (atualizandoProgramaticamente) return; // ✅ Evita loop

            Toggle oldToggle = (Toggle) oldValue;
            Toggle newToggle = (Toggle) newValue;

            // Se algum toggle estava selecionado, manter (não permitir desseleção)
            if (newToggle == null && oldToggle != null) {
                // Clicking the selected button deselects it in JavaFX; the previous toggle is put
                // back, and the flag makes the resulting event return at once, so
                // selectedFormaQuitacao stays unchanged.
                atualizandoProgramaticamente = true;
                grupoFormaPagamento.selectToggle(oldToggle);
                atualizandoProgramaticamente = false;
                return;
            }

            if (newToggle != null) {
                Forma_quitacao forma = (Forma_quitacao) newToggle.getUserData();
                // Setting the property triggers the second listener synchronously: it reselects
                // the same button (no new event), updates formaQuitacaoCorrente and shows the
                // panel for the method, and then this line's caller sets formaQuitacaoCorrente
                // again.
                selectedFormaQuitacao.set(forma);
                controller.formaQuitacaoCorrente.set(forma);
            } else {
                // Se chegou aqui, significa que nenhum toggle está selecionado
                selectedFormaQuitacao.set(null);
                // Reached only when both the old and the new toggle are null.
                limparAcoesRecebimento();
            }
        });

        // ✅ LISTENER 2: Quando a propriedade selectedFormaQuitacao muda programaticamente
        selectedFormaQuitacao.addListener((obs, oldValue, newValue) -> {
            Forma_quitacao oldFq = oldValue;
            Forma_quitacao newFq = newValue;
            // Changes made while the flag is set, such as the one above, are left alone here.
            if (atualizandoProgramaticamente) return; // ✅ Evita loop

            // The flag stays set until the finally block, so the selectToggle calls below don't
            // run the first listener's handling, even when an exception is thrown.
            atualizandoProgramaticamente = true;

            try {
                ToggleButton targetButton = mapFqToToggle.get(newFq);

                if (newFq == null) {
                    // A programmatic null is the one way to clear the selection, because the first
                    // listener's restore step is skipped while the flag is set.
                    grupoFormaPagamento.selectToggle(null);
                } else if (targetButton != null) {
                    grupoFormaPagamento.selectToggle(targetButton);
                } else {
                    System.err.println("⚠️ ToggleButton não encontrado para: " + newFq.getDescricao());
                }

                controller.formaQuitacaoCorrente.set(newFq);
                // Programmatic changes and button clicks both reach the panel switch through this
                // call.
                processarMudancaFormaPagamento(newFq);

            } finally {
                atualizandoProgramaticamente = false;
            }
        });
    }

    /**
     * Each group puts back its previous toggle when the user deselects it, so one option always
     * stays selected once chosen; the re-selection fires the listener again with a non-null value,
     * which does nothing.
     */
    private void configurarListenersOutrosGrupos() {
        // Listeners para outros grupos (hora entrega, desconto, acréscimo)
        grupoHoraEntrega.selectedToggleProperty().addListener((obs, oldValue, newValue) -> {
            Toggle oldToggle = (Toggle) oldValue;
            Toggle newToggle = (Toggle) newValue;
            if (newToggle == null && oldToggle != null) {
                grupoHoraEntrega.selectToggle(oldToggle);
            }
        });

        grupoDesconto.selectedToggleProperty().addListener((obs, oldValue, newValue) -> {
            Toggle oldToggle = (Toggle) oldValue;
            Toggle newToggle = (Toggle) newValue;
            if (newToggle == null && oldToggle != null) {
                grupoDesconto.selectToggle(oldToggle);
            }
        });

        grupoAcrescimo.selectedToggleProperty().addListener((obs, oldValue, newValue) -> {
            Toggle oldToggle = (Toggle) oldValue;
            Toggle newToggle = (Toggle) newValue;
            if (newToggle == null && oldToggle != null) {
                grupoAcrescimo.selectToggle(oldToggle);
            }
        });
    }


    /**
     * The label follows isEntrega on the customer view, so clienteDeliveryView must be set on the
     * controller before construction.
     */
    private void setupBindingEntrega() {
        // Texto do botão de entrega/retirada acompanha o estado do cliente
        controller.btnDeliveryType.textProperty().bind(
                Bindings.when(controller.clienteDeliveryView.isEntrega)
                        .then("🚀 Entregar Rápida")
                        .otherwise("🏠 Retirada Rápida")
        );


    }


    /**
     * Switches the contents of gridAcoesFormaRecebimento by the method's code; a null method only
     * clears the grid.
     */
    private void processarMudancaFormaPagamento(Forma_quitacao forma) {
        if (forma == null) {
            limparAcoesRecebimento();
            return;
        }

        String tipoForma = forma.getForma();

        // getForma must not return null here, since a switch on a null String throws
        // NullPointerException; codes not listed just clear the grid.
        switch (tipoForma) {
            case "N":
                mostrarDataVencimento();
                break;
            case "D":
                mostrarGridTroco();
                break;
            case "CC":
            case "CD":
                mostrarInstrucaoCartao();
                break;
            default:
                limparAcoesRecebimento();
                break;
        }
    }

    private void mostrarDataVencimento() {
        controller.gridAcoesFormaRecebimento.getChildren().clear();
        controller.gridAcoesFormaRecebimento.getChildren().add(controller.gridDataVencimento);
    }

    /**
     * Shows the change panel and applies the monetary mask to iptTrocoPara again each time
     * cash-change handling is selected.
     */
    private void mostrarGridTroco() {
        controller.gridAcoesFormaRecebimento.getChildren().clear();
        controller.gridAcoesFormaRecebimento.getChildren().add(controller.gridConteudoTroco);

        // Aplicar máscara monetária especificamente no campo troco
        MaskFieldUtil.novoMonetaryField(controller.iptTrocoPara);
    }

    /**
     * Card methods need no extra input, so the action grid is simply emptied.
     */
    private void mostrarInstrucaoCartao() {
        controller.gridAcoesFormaRecebimento.getChildren().clear();
    }

    private void limparAcoesRecebimento() {
        controller.gridAcoesFormaRecebimento.getChildren().clear();
    }
    private void setupCalculos() {
        configurarCalculoTroco();
        configurarCalculoTotal();
        configurarCalculoPercentual();
    }



    /**
     * Binds iptValorTroco to the change owed, recomputed whenever the paid amount or the order
     * total text changes.
     */
    private void configurarCalculoTroco() {
        MaskFieldUtil.novoMonetaryField(controller.iptTrocoPara);

        StringBinding trocoBinding = Bindings.createStringBinding(() -> {
            try {
                BigDecimal valorPago = MaskFieldUtil.monetaryValueFromString(controller.iptTrocoPara.getText());

                if (valorPago.doubleValue() > 0) {
                    // Turns the formatted total into a BigDecimal string, for example "R$
                    // 1.234,50" becomes "1234.50"; with 1300,00 paid the change shown is 65,50.
                    String totalText = controller.iptPagamentoTotal.getText()
                            .replace("R$ ", "")
                            .replace(".", "")
                            .replace(",", ".");

                    // An empty total counts as zero, so the whole paid amount becomes change.
                    BigDecimal total = totalText.isEmpty() ? BigDecimal.ZERO : new BigDecimal(totalText);

                    if (valorPago.compareTo(total) > 0) {
                        BigDecimal troco = valorPago.subtract(total);
                        return OUtils.formataParaMoeda(troco);
                    }
                }

                // Paying nothing, paying exactly the total or paying less all give zero change.
                return "R$ 0,00";
            } catch (Exception e) {
                // Any parse failure, such as text the BigDecimal constructor can't read, also
                // shows zero instead of breaking the binding.
                return "R$ 0,00";
            }
        }, controller.iptTrocoPara.textProperty(), controller.iptPagamentoTotal.textProperty());

        controller.iptValorTroco.textProperty().bind(trocoBinding);
    }

    /**
     * Recomputes the total whenever the delivery fee, surcharge or discount text changes, and
     * locks the delivery fee field for pickup orders or when the company parameter forbids editing
     * it.
     */
    private void configurarCalculoTotal() {
        // LISTENERS SIMPLES - apenas recalculam o total
        ChangeListener<String> calculoListener = (observable, oldValue, newValue) -> calcularTotal();

        // Listeners APENAS para campos que afetam o total
        controller.iptPagamentoTaxaEntrega.textProperty().addListener(calculoListener);

        // Listener de acréscimo - recalcula total
        controller.iptAcrescimo.textProperty().addListener(calculoListener);

        // Listener de desconto - recalcula total
        controller.iptDesconto.textProperty().addListener(calculoListener);
        // The parameter binding has no dependencies, so it is computed once and never recomputed;
        // a later change to the company parameter doesn't update the field's disabled state.
        controller.iptPagamentoTaxaEntrega.disableProperty().bind(
                controller.clienteDeliveryView.isEntrega.not().or(
                        Bindings.createBooleanBinding(() ->
                                        !SessaoController.parametroEmpresaLogado.getPermite_alterar_taxaentrega_balcao(),
                                new Observable[0]
                        )
                )
        );

    }

    /**
     * Converts percentages into money values and rejects any surcharge or discount larger than
     * products plus delivery fee, showing a message and resetting the field.
     */
    private void configurarCalculoPercentual() {
        // LISTENER SIMPLES APENAS para conversão percentual -> valor
        controller.iptAcrescimoPercentual.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null && !newValue.isEmpty()) {
                try {
                    BigDecimal produtos = calcularTotalProdutos();
                    BigDecimal taxa     = OUtils.formataByMoeda(controller.iptPagamentoTaxaEntrega.getText());
                    BigDecimal percentual = OUtils.formataByMoeda(newValue);
                    BigDecimal total    = produtos.add(taxa);
                    // The percentage applies to the products only, not to the fee, and is
                    // truncated to cents: 10% of 57,35 gives 5.735, stored as 5.73.
                    BigDecimal acrescimo = produtos.multiply(percentual).divide(new BigDecimal(100),2, RoundingMode.DOWN);

                    // The limit includes the delivery fee, so with products 100 and fee 8 the most
                    // allowed is 108.
                    if (acrescimo.doubleValue() > total.doubleValue()) {
                        controller.msgErroPagamento.setText("O Acréscimo não pode ser maior que o total");
                        inError.set(true);
                        controller.iptAcrescimoPercentual.setText("0.00");
                    } else {
                        // Plain toString, for example "5.73", is written to iptAcrescimo; that
                        // change fires the total listener and the money check below.
                        controller.iptAcrescimo.setText(acrescimo.toString());
                    }
                } catch (Exception e) {
                    // Erro silencioso
                }
            }
        });
        // Also runs for values written by the percentage listener; a reset to "0.00" fires it
        // again, and that value passes the check.
        controller.iptAcrescimo.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null && !newValue.isEmpty()) {
                try {
                    BigDecimal produtos = calcularTotalProdutos();
                    BigDecimal taxa     = OUtils.formataByMoeda(controller.iptPagamentoTaxaEntrega.getText());
                    BigDecimal total    = produtos.add(taxa);
                    BigDecimal acrescimo  = OUtils.formataByMoeda(newValue);
                    if (acrescimo.doubleValue() > total.doubleValue()) {
                        controller.msgErroPagamento.setText("O Acréscimo não pode ser maior que o total");
                        inError.set(true);
                        // Writing the field inside its own listener re-enters it and the total
                        // listener, so the total is recomputed with zero surcharge.
                        controller.iptAcrescimo.setText("0.00");
                    }
                } catch (Exception e) {
                    // Erro silencioso
                }
            }
        });

        // LISTENER SIMPLES APENAS para conversão percentual -> valor do desconto
        controller.iptDescontoPercentual.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null && !newValue.isEmpty()) {
                try {
                    BigDecimal produtos = calcularTotalProdutos();
                    BigDecimal percentual  = OUtils.formataByMoeda(newValue);
                    BigDecimal taxa        = OUtils.formataByMoeda(controller.iptPagamentoTaxaEntrega.getText());
                    BigDecimal total       = produtos.add(taxa);
                    // Same truncated product-only rule as the surcharge, but the result is written
                    // in currency format through formataParaMoeda.
                    BigDecimal desconto    = produtos.multiply(percentual).divide(new BigDecimal(100),2, RoundingMode.DOWN);
                    if (desconto.doubleValue() > total.doubleValue()) {
                        controller.msgErroPagamento.setText("O Desconto não pode ser maior que o total");
                        inError.set(true);
                        controller.iptDescontoPercentual.setText("0,00");
                    } else {
                        controller.iptDesconto.setText(OUtils.formataParaMoeda(desconto));
                    }
                } catch (Exception e) {
                    // Erro silencioso
                }
            }
        });

        // Checks a typed or converted discount against products plus fee; the customer discount
        // held on the order is not part of this limit.
        controller.iptDesconto.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null && !newValue.isEmpty()) {
                try {
                    BigDecimal produtos = calcularTotalProdutos();
                    BigDecimal taxa     = OUtils.formataByMoeda(controller.iptPagamentoTaxaEntrega.getText());
                    BigDecimal desconto     = OUtils.formataByMoeda(newValue);
                    BigDecimal total        = produtos.add(taxa);
                    if (desconto.doubleValue() > total.doubleValue()) {
                        controller.msgErroPagamento.setText("O Desconto não pode ser maior que o total");
                        inError.set(true);
                        controller.iptDesconto.setText("0.00");
                    }
                } catch (Exception e) {
                    // Erro silencioso
                }
            }
        });

        // Both percentage fields are configured with a limit of 99.
        MaskFieldUtil.maxValueField(controller.iptAcrescimoPercentual,new BigDecimal(99));
        MaskFieldUtil.maxValueField(controller.iptDescontoPercentual,new BigDecimal(99));

        // listener para a checkbox pago
        controller.checkPago.selectedProperty().addListener((observable, oldValue, newValue) -> {

            // The checkbox value is copied straight onto the current order, so
            // controller.pedidoCorrente must be set before the box is toggled.
            controller.pedidoCorrente.setPago_antes(newValue);
        });
    }

    // MÉTODO SIMPLES - apenas calcula e atualiza total
    private void calcularTotal() {
        // The total is products plus surcharge plus delivery fee, minus the typed discount and the
        // order's customer discount (null counts as zero): 100 + 5 + 8 - 10 - 3 gives 100.
        BigDecimal produtos = calcularTotalProdutos();
        BigDecimal acrescimo = MaskFieldUtil.monetaryValueFromString(controller.iptAcrescimo.getText());
        BigDecimal desconto = MaskFieldUtil.monetaryValueFromString(controller.iptDesconto.getText());
        BigDecimal taxa = MaskFieldUtil.monetaryValueFromString(controller.iptPagamentoTaxaEntrega.getText());
        BigDecimal desconto_cliente = controller.pedidoCorrente.getDesconto_cliente()!=null?controller.pedidoCorrente.getDesconto_cliente() :BigDecimal.ZERO;

        BigDecimal total = produtos.add(acrescimo).add(taxa).subtract(desconto).subtract(desconto_cliente);
        // Writing the formatted total fires the change binding, which depends on this field's
        // text.
        controller.iptPagamentoTotal.setText(OUtils.formataParaMoeda(total));
    }

    /**
     * Adds up the getTotal value of each row in tblPedido, called through reflection so any row
     * type with a public no-argument getTotal returning BigDecimal works.
     */
    private BigDecimal calcularTotalProdutos() {
        BigDecimal total = BigDecimal.ZERO;

        for (Object item : controller.tblPedido.getItems()) {
            try {
                // A row without getTotal, a failing call, a result that isn't a BigDecimal, or a
                // null result (add throws on null) is logged and skipped, so it adds nothing to
                // the sum.
                Method getTotal = item.getClass().getMethod("getTotal");
                BigDecimal itemTotal = (BigDecimal) getTotal.invoke(item);
                total = total.add(itemTotal);
            } catch (Exception e) {
                // Loga o erro e continua para o próximo item
                System.err.println("Erro ao calcular total do item: " + e.getMessage());
            }
        }

        return total;
    }




    /**
     * Copies the four amounts onto controller.pedidoCorrente's surcharge, discount, delivery fee
     * and order total fields.
     */
    private void atualizarPedido(BigDecimal acrescimo, BigDecimal desconto, BigDecimal taxa, BigDecimal total) {
        controller.pedidoCorrente.setAcrescimo(acrescimo);
        controller.pedidoCorrente.setDesconto(desconto);
        controller.pedidoCorrente.setTaxa_entrega(taxa);
        controller.pedidoCorrente.setTotal_pedido(total);
    }

    // Método público para seleção programática de forma de pagamento
    public void setFormaPagamento(Forma_quitacao forma) {
        // Apenas atualiza a propriedade
        // O listener cuidará da seleção do toggle correspondente
        selectedFormaQuitacao.set(forma);
    }

}
