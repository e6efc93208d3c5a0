/*
 * Fills one card row of the delivery expedition list from a Pedido and keeps its time labels
 * current. carregar is meant to be called after FXML loading. It writes the labels, removes child
 * nodes that have nothing to show so they leave no gap, and starts a one-minute timer for the time
 * since the order was opened. For scheduled orders it starts a second timer that shows the minutes
 * left or the minutes late. Both timers update labels through Platform.runLater, because Timer
 * tasks run outside the JavaFX thread. The expanded property, exposed through getExpanded, shows
 * or collapses the extra info box.
 */
package com.obdanix.controller.external;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class RowExpedicaoFXMLController implements Initializable {

    @FXML
    private Label lblNome;
    @FXML
    private Label lblidMetre;
    @FXML
    private Label lblFone;
    @FXML
    private Label lblEndereco;
    @FXML
    private Label lblFormaQuitacao;
    @FXML
    private Label lblNumeroPedido;
    @FXML
    private Label lblValorImportado;
    @FXML
    private Label lblPedidoImportado;
    @FXML
    private Label lblHoraPedido;
    @FXML
    private Label lblHoraAgendada;
    @FXML
    private Label lblTimeEntrega;
    @FXML
    private Label lblTime;
    @FXML
    private Label labelDescontos;
    @FXML
    private Label labelDescontos1;
    @FXML
    private HBox boxAgendado;
    @FXML
    private HBox boxDescontoCliente;
    @FXML
    private HBox hboxDesconto;

    @FXML
    private VBox vboxCliente;
    @FXML
    private VBox vinfo;
    @FXML
    private VBox infoMore;

    /**
     * Changed from outside through getExpanded; each change is handled by the listener registered
     * in initialize.
     */
    private BooleanProperty expanded = new SimpleBooleanProperty(false);

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        infoMore.setVisible(false);
        // Showing fixes the box at 87 pixels; hiding sets min, pref and max height to zero, so the
        // collapsed box takes no layout space instead of merely being invisible.
        expanded.addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            javafx.application.Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (newValue) {
                        infoMore.setVisible(true);
                        infoMore.setPrefHeight(87);
                        infoMore.setMinHeight(87);
                        infoMore.setMaxHeight(87);

                    } else {
                        infoMore.setVisible(false);
                        infoMore.setPrefHeight(0);
                        infoMore.setMinHeight(0);
                        infoMore.setMaxHeight(0);
                    }
                }
            });
        });
    }

    Timeline timeline;
    /**
     * Both timers start as null; the null checks in carregar stop a second call on the same
     * controller from scheduling duplicate tasks.
     */
    Timer timer = null;
    Timer timer2 = null;

    public void carregar(Pedido p) {
        // When the number shown equals the internal id, the separate id label is removed because
        // it would repeat the same value.
        lblNumeroPedido.setText("#" + montarNumeroPedido(p));
        lblidMetre.setText("#" + p.getId_pedido());
        if (montarNumeroPedido(p).equals(p.getId_pedido().toString())) {
            vinfo.getChildren().remove(lblidMetre);
        }
        lblValorImportado.setText(OUtils.formataParaMoeda(p.getTotal_pedido()));
        lblPedidoImportado.setText(montarNumeroPedidoImportado(p));
        // An empty imported number removes the label from its container rather than leaving a
        // blank line.
        if (lblPedidoImportado.getText().isEmpty()) {
            vinfo.getChildren().remove(lblPedidoImportado);
        }
        // A non-empty CPF/CNPJ marks the order as needing a fiscal note, which the name label
        // flags.
        if (p.getCpfcnpj() != null && !p.getCpfcnpj().isEmpty()) {
            lblNome.setText(p.getNome() + " (Enviar Nota)");
        } else {
            lblNome.setText(p.getNome());
        }
        lblFone.setText(p.getNumero_telefone());
        lblEndereco.setText(montarEndereco(p));
        lblEndereco.setWrapText(true);
        // Combines the payment text, the change details when the customer asked for change, and
        // the observation, which is shown only when the order's origin is TESTE.
        lblFormaQuitacao.setText(
                p.getForma_pagamento() + (p.getLevar_troco() ? " - Troco para: " + OUtils.formataParaMoeda(p.getTroco_para()) + " : (" + OUtils.formataParaMoeda(p.getValor_troco()) + ")" : "")
                + ((p.getOrigem() != null && p.getOrigem().equalsIgnoreCase("TESTE") && p.getObservacao() != null) ? " - OBS: " + p.getObservacao() : "")
        );
        lblHoraPedido.setText(OUtils.formataDataTime(p.getDt_abertura()));

        if (p.getDt_agendamento() != null) {
            lblHoraAgendada.setText("Agendado " + OUtils.formataDataTime(p.getDt_agendamento()));
            lblTimeEntrega.setVisible(true);
            if (timer2 == null) {
                timer2 = new Timer();
                // The task runs immediately and then every 60,000 ms, so the countdown is
                // refreshed once a minute.
                timer2.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        Platform.runLater(() -> lblTimeEntrega.setText(calcTimeAgendado(p, lblTimeEntrega)));
                    }
                }, 0, 60000);
            }

        } else {
            // Later checks can change this text: indoor orders replace it with the table, and an
            // assigned deliverer's name is appended in parentheses.
            if (p.getRetirada()) {
                lblHoraAgendada.setText("Retirado pelo cliente");
            } else if (!p.getRetirada()) {
                lblHoraAgendada.setText("Entrega Normal - Taxa " + OUtils.formataParaMoeda(p.getTaxa_entrega()));
            }
        }

        if (p.getOrdertype() != null && p.getOrdertype().equalsIgnoreCase("INDOOR")) {
            lblHoraAgendada.setText("Entregar na " + p.getNumeromesa());
        }

        if (p.getId_colaborador_entregador() != null) {
            lblHoraAgendada.setText(lblHoraAgendada.getText() + "  (" + p.getNome_entregador() + ")");
        }

        if (p.getDesconto_app_origem() != null) {
            // The app discount text is shown with MERCHANT replaced by "Loja"; without it, the
            // discount box is removed.
            labelDescontos.setText(p.getDesconto_app_origem().replace("MERCHANT", "Loja"));
        } else {
            infoMore.getChildren().remove(hboxDesconto);
        }

        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Platform.runLater(() -> lblTime.setText(calcTime(p)));
                }
            }, 0, 60000);
        }

        // A non-zero customer discount takes priority over the general discount. Only one of them
        // is shown, and the box is removed when both are null or zero.
        if (p.getDesconto_cliente() != null && p.getDesconto_cliente().doubleValue() != 0) {
            labelDescontos1.setText("Desconto cliente: " + OUtils.formataParaMoeda(p.getDesconto_cliente()));
        } else if (p.getDesconto() != null && p.getDesconto().doubleValue() != 0) {
            labelDescontos1.setText("Desconto: " + OUtils.formataParaMoeda(p.getDesconto()));
        } else {
            infoMore.getChildren().remove(boxDescontoCliente);
        }
    }

    /**
     * Measures the time since the order was opened as whole hours plus the remaining minutes, with
     * hours not capped at 24. Example: opened 2 hours 5 minutes ago gives "Há\n02:05".
     */
    private String calcTime(Pedido pedido) {
        Instant start = Instant.now();
        Instant end = pedido.getDt_abertura().toInstant();
        Duration timeElapsed = Duration.between(end, start);
        // Formatar a saída
        long hours = timeElapsed.toHours();
        long minutes = timeElapsed.toMinutes() % 60;
        return String.format("Há\n%02d:%02d", hours, minutes);

    }

    /**
     * Counts minutes from now until the scheduled time, truncated toward zero, and sets a label
     * style for each case. Example: scheduled 15 minutes ago gives -15, the late style and "Atraso
     * de 15 minuto(s)"; 10 minutes ahead gives the other style and "Entregar em 10 minuto(s)".
     */
    private String calcTimeAgendado(Pedido pedido, Label label) {
        Instant start = Instant.now();
        Instant end = pedido.getDt_agendamento().toInstant();
        Duration timeElapsed = Duration.between(start, end);
        Integer min = new BigDecimal(timeElapsed.toMinutes()).intValue();

        if (min < 0) {
            label.setStyle("-fx-background-color:  #dc4238; -fx-background-radius: 10px; -fx-border-radius: 10px");
            return "Atraso de " + new BigDecimal(min).negate().intValue() + " minuto(s)";
        } else {
            label.setStyle("-fx-background-color:   #48a5ea; -fx-background-radius: 10px; -fx-border-radius: 10px");
            return "Entregar em " + min + " minuto(s)";
        }

    }

    /**
     * Picks the number to show, in this order: the display id for IFOOD orders; otherwise
     * num_pedido when set; otherwise the sequential number when the company parameter enables it
     * and the order has one; otherwise the internal id. An exception during the IFOOD check is
     * swallowed, and the method falls through to the other options.
     */
    public String montarNumeroPedido(Pedido p) {
        try {
            if (p.getOrigem() != null && p.getOrigem().equals("IFOOD")) {
                return p.getDisplayid();
            }
        } catch (Exception e) {
        }

        Integer numPedido = p.getId_pedido();

        if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery() && p.getNumero_pedido() != null) {
            numPedido = p.getNumero_pedido();
        }

        if (p.getNum_pedido() != null) {
            return p.getNum_pedido().toString();
        }

        return numPedido.toString();

    }

    /**
     * POPSALES orders with fiscal information show that text. Other orders show num_pedido, or an
     * empty string when it is absent, and carregar then removes the label.
     */
    public String montarNumeroPedidoImportado(Pedido p) {
        if (p.getOrigem() != null && p.getOrigem().equalsIgnoreCase("POPSALES") && p.getInformacoes_fisco() != null) {
            return p.getInformacoes_fisco();
        } else {
            if (p.getNum_pedido() != null) {
                return p.getNum_pedido().toString();
            } else {
                return "";
            }
        }
    }

    /**
     * Pickup orders return fixed text. Other orders are formatted as "type street, number.
     * district - city", where a null or empty street type becomes an empty string, so the line
     * then starts with a space.
     */
    public String montarEndereco(Pedido param) {
        StringBuilder sb = new StringBuilder();
        if (param.getRetirada()) {
            return "RETIRADA EM LOJA!";
        }

        sb.append(param.getTipo_logradouro_entrega() != null && !param.getTipo_logradouro_entrega().isEmpty() ? param.getTipo_logradouro_entrega() : "").append(" ").append(param.getLogradouro_entrega());
        sb.append(", ").append(param.getNumero_entrega()).append(". ");
        sb.append(param.getBairro_entrega()).append(" - ").append(param.getCidade_entrega());

        return sb.toString();
    }

    public BooleanProperty getExpanded() {
        return expanded;
    }
}
