/*
 * The opener sets one of the two static screen fields before the FXML loads. initialize reads the
 * parent order and builds a grid with one button per other open table, and the grid is rebuilt on
 * every filter change. Each button, once confirmed, runs agruparConta, which updates the other
 * order, hands the transfer to the order DAO, syncs the waiter app, reloads the parent order into
 * the session and refreshes the opening screen.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.pojo.PedidoStatus;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

import org.sql2o.Connection;

/**
 * Joins the account of another open table into the current one: the other order's items,
 * receipts and cash entries pass to the current order, the other order is marked "Agrupado" and
 * its table is freed. Opened from the closing screen (fechamentoContaController) or from the
 * table screen (homeController, with fechamentoContaController cleared).
 */
public class AgruparContasController implements Initializable {

    /**
     * Static, so the opener must assign or clear it before each load; a value left over from an
     * earlier window would steer the flow to the wrong screen.
     */
    public static FechamentoContaController fechamentoContaController;
    public static HomeController homeController;

    GridPane panel = new GridPane();

    @FXML
    private Label lblPedidoCorrente;
    @FXML
    private ScrollPane quadroMesas;
    @FXML
    private TextField iptFiltro;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The closing screen dims itself through novaJanelaAnchor; the table screen does not.
        if (fechamentoContaController == null && homeController != null) {
            homeController.region.setVisible(true);
        }
        // Throws if pedidoPai returns null, so an order must exist before this window opens.
        lblPedidoCorrente.setText(pedidoPai().getId_pedido().toString());
        MaskFieldUtil.numericField09(iptFiltro);
        iptFiltro.textProperty().addListener((observable, oldValue, newValue) -> carregarContas());
        carregarContas();
    }

    private Pedido pedidoPai() {
        // The closing screen's order takes priority over the session's current order.
        return fechamentoContaController != null ? fechamentoContaController.pedido : SessaoController.pedidoCorrente;
    }

    /**
     * Lists the other open accounts of the company (tables holding an order), filtered by the
     * typed number prefix.
     */
    private List<Mesa> contasAbertas() {
        // Non-digits are stripped and % is appended, so typing 12 matches tables 12, 120 and 1234,
        // and an empty filter matches all tables.
        String filtro = iptFiltro.getText() == null ? "" : iptFiltro.getText().replaceAll("[^0-9]", "");
        try (Connection con = SessaoController.defaultDao.mesaService.sql2.open()) {
            // Skips free tables, tables without an order, the parent order's own table, table
            // 999999999 and other companies. LIMIT 20 applies before the Java sort, so the 20
            // shown need not be the lowest numbers. Columns with no matching Mesa property are
            // ignored rather than failing the mapping.
            return con.createQuery("select * from mesa where situacao <> 'Livre' and pedido_corrente is not null"
                    + " and pedido_corrente <> :pedido and numero_mesa <> '999999999' and id_empresa = :empresa"
                    + " and numero_mesa like :filtro LIMIT 20")
                    .addParameter("pedido", pedidoPai().getId_pedido())
                    .addParameter("empresa", SessaoController.empresaLogada.getId_empresa())
                    .addParameter("filtro", filtro + "%")
                    .throwOnMappingFailure(false)
                    .executeAndFetch(Mesa.class);
        }
    }

    public void carregarContas() {
        List<Mesa> contas = contasAbertas();
        int numColunas = 5;
        int colCorrente = 0;
        int rowCorrente = 0;

        panel.getChildren().clear();
        panel.setVgap(2);
        panel.setHgap(2);

        // Sorts in numeric order, so 9 comes before 10; a table number that is not a valid number
        // throws here.
        contas.sort(Comparator.comparing(o -> new BigDecimal(o.getNumero_mesa())));

        for (final Mesa m : contas) {
            JFXButton button = new JFXButton(m.getNumero_mesa());
            button.setFont(Font.font("System", FontWeight.BOLD, 15));
            button.setTextFill(Paint.valueOf("fff"));
            button.setWrapText(true);
            button.setFocusTraversable(false);
            // Each button takes a fifth of the pane's preferred width, less 8 for the gaps.
            button.setPrefSize(quadroMesas.getPrefWidth() / numColunas - 8, 80);
            button.setStyle("-fx-background-color: #00B5FA");
            button.setTextAlignment(TextAlignment.CENTER);
            button.setAlignment(Pos.CENTER);

            button.setOnAction(event -> {
                if (Mensagem.mensagemConfirm("Deseja agrupar a conta " + m.getNumero_mesa() + " na conta do pedido "
                        + pedidoPai().getId_pedido() + "?\n A ação NÃO poderá ser desfeita!", iptFiltro.getScene().getWindow())) {
                    agruparConta(m);
                }
            });

            panel.add(button, colCorrente, rowCorrente);
            colCorrente++;
            // Fills the grid row by row: with 7 tables, row 0 holds five buttons and row 1 holds
            // the last two.
            if (colCorrente >= numColunas) {
                colCorrente = 0;
                rowCorrente++;
            }
        }
        quadroMesas.setContent(panel);
    }

    private void agruparConta(Mesa mesa) {
        Pedido pedidoPai = pedidoPai();
        Pedido outro = SessaoController.defaultDao.pedidoService.getByID(mesa.getPedido_corrente(), new Pedido());
        // An order located elsewhere is closed on that other point, as the callers require for the
        // current order.
        if (outro == null || outro.getNum_pedido() != null) {
            MetreMessage.dialogAlert("Esta conta não pode ser agrupada!");
            return;
        }
        // Read before the transfer below, which per its comment moves these items to the parent
        // order, so the waiter-app loop can still see them.
        List<Pedido_item> itensOutro = SessaoController.defaultDao.pedidoItemService.customSelect(
                "select * from pedido_item where id_pedido = " + outro.getId_pedido(), new Pedido_item());

        // These changes stay in memory until the merge that follows the DAO transfer.
        outro.setSitucao(PedidoStatus.Agrupado.getStatus());
        outro.setTotal_pedido(BigDecimal.ZERO);
        outro.setDt_fechamento(new Date());
        outro.setObservacao("Agrupado para o pedido " + pedidoPai.getId_pedido() + " (conta " + mesa.getNumero_mesa() + ")");

        // Frees the other table and moves its items, receipts and cash entries to the current order.
        SessaoController.defaultDao.pedidoDao.atualizarInformacoesDosPedidos(pedidoPai, outro);
        SessaoController.defaultDao.pedidoService.merge(outro);

        // Items launched through the waiter app are moved to the current order there too.
        for (Pedido_item pi : itensOutro) {
            if (pi.getId_order_item_garcom() != null) {
                IntegracoesServices.garcomPop.atualizarIdOrderAgrupamento(pi, pedidoPai, outro);
            }
        }
        // Runs for the other order whether or not any of its items came from the waiter app.
        IntegracoesServices.garcomPop.atualizarStatus(outro);

        // Uses the session's current table even when the window was opened from the closing
        // screen.
        SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(SessaoController.mesaCorrente, pedidoPai);
        // Reloaded after the merges, so the session holds the stored order in both opening modes.
        SessaoController.pedidoCorrente = SessaoController.defaultDao.pedidoService.getByID(pedidoPai.getId_pedido(), new Pedido());

        // Refreshes only the opening screen, and prefers the closing screen when both fields are
        // set.
        if (fechamentoContaController != null) {
            fechamentoContaController.init();
        } else if (homeController != null) {
            homeController.carregaDadosMesaCorrente();
        }
        carregarContas();
    }

    @FXML
    private void sair(ActionEvent event) {
        if (fechamentoContaController == null && homeController != null) {
            // Undoes the dimming from initialize, under the same condition.
            homeController.region.setVisible(false);
        }
        Modulo.fecharJanela(lblPedidoCorrente.getScene());
    }
}
