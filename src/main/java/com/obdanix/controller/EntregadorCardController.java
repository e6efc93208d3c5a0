/*
 * Fills one courier card from that courier's orders and name. It drops cancelled orders, shows the
 * count and the total, lists each order as a row with a colored status dot, counts orders by
 * origin, splits the total into paid online and paid to the company, and sums the orders by
 * payment method. loadData sets the pedidos field that all three helpers read. The origin and
 * payment helpers remove FXML rows that would be empty, so a second call on the same card cannot
 * bring those rows back.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;

public class EntregadorCardController implements Initializable {
    @FXML
    public Label nomeEntregador;
    @FXML
    public Label numeroPedidos;
    @FXML
    public Label totalPedidos;

    @FXML
    public Label pedidosMetre;
    @FXML
    public Label pedidosIfood;
    @FXML
    public Label pedidosPop;
    @FXML
    public Label totalEmpresa;
    @FXML
    public Label totalOnline;
    @FXML
    public Label pedidosDeliveryDireto;

    @FXML
    public VBox scrollPedidos;
    @FXML
    public VBox vBoxOrigens;
    @FXML
    public VBox vBoxFormas;
    @FXML
    public VBox vInfo;
    @FXML
    public HBox rowPop;
    @FXML
    public HBox rowMetre;
    @FXML
    public HBox rowIfood;
    @FXML
    public HBox rowDeliveryDireto;
    @FXML
    public HBox hPagoOnline;
    @FXML
    public HBox hPagoParaEmpresa;

    /**
     * Holds the orders left after cancelled ones are removed; loadData sets it and every helper
     * reads it.
     */
    List<Pedido> pedidos = new ArrayList<>();
    /**
     * These are hex colors without a leading #, passed to Paint.valueOf for each order's status
     * dot.
     */
    public String emEntregaColor = "ffd21e";
    public String aguardandoConferenciaColor = "1e90ff";
    public String finalizadorColor = "00ff22";


    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }

    public void loadData(List<Pedido> pedidos, String entregador) {
        // The comparison with Cancelado ignores case. Every order must have a non-null situation,
        // or the filter throws.
        pedidos = pedidos.stream().filter(p -> !p.getSitucao().equalsIgnoreCase("Cancelado")).collect(Collectors.toList());

        this.pedidos = pedidos;
        nomeEntregador.setText(entregador);
        numeroPedidos.setText(pedidos.size() + " pedido(s)");
        // The sum starts from BigDecimal.ZERO, so an empty list shows the currency form of zero.
        totalPedidos.setText(OUtils.formataParaMoeda(pedidos.stream().map(m -> m.getTotal_pedido()).reduce(BigDecimal.ZERO, BigDecimal::add)));


        criarRowsPedidos();
        criarRowsOrigem();
        criarCardFormas();
    }

    private void criarRowsOrigem() {

        // An order with no origin counts as Metre. The other three origins are matched ignoring
        // case, and an origin that matches none of the four is counted in no row.
        long qntMetre = pedidos.stream().filter(p -> p.getOrigem() == null).count();
        // The plural s is added only above one: 2 gives "2 pedidos" but 0 gives "0 pedido", and
        // that row is removed just below.
        pedidosMetre.setText(qntMetre + " pedido" + (qntMetre > 1 ? "s" : ""));
        // Removing the row from vBoxOrigens hides an origin with no orders, although its label
        // still receives text.
        if (qntMetre == 0) vBoxOrigens.getChildren().remove(rowMetre);


        long qntIfood = pedidos.stream().filter(p -> p.getOrigem() != null && p.getOrigem().equalsIgnoreCase("Ifood")).count();
        pedidosIfood.setText(qntIfood + " pedido" + (qntIfood > 1 ? "s" : ""));
        if (qntIfood == 0) vBoxOrigens.getChildren().remove(rowIfood);


        long qntPOp = pedidos.stream().filter(p -> p.getOrigem() != null && p.getOrigem().equalsIgnoreCase("POPPEDIDOS")).count();
        pedidosPop.setText(qntPOp + " pedido" + (qntPOp > 1 ? "s" : ""));
        if (qntPOp == 0) vBoxOrigens.getChildren().remove(rowPop);


        long qntDD = pedidos.stream().filter(p -> p.getOrigem() != null && p.getOrigem().equalsIgnoreCase("DELIVERY_DIRETO")).count();
        pedidosDeliveryDireto.setText(qntDD + " pedido" + (qntDD > 1 ? "s" : ""));
        if (qntDD == 0) vBoxOrigens.getChildren().remove(rowDeliveryDireto);

        // Online means the payment name is Crédito Online, Débito Online, PIX Online or Ifood,
        // ignoring case. pedsOffline below is the exact complement, so each order counts toward
        // exactly one of the two totals.
        List<Pedido> pedsOnline = pedidos.stream().filter(p -> p.getForma_pagamento().equalsIgnoreCase("Crédito Online") || p.getForma_pagamento().equalsIgnoreCase("Débito Online") || p.getForma_pagamento().equalsIgnoreCase("PIX Online") || p.getForma_pagamento().equalsIgnoreCase("Ifood")).collect(Collectors.toList());
        // An empty group removes its row from vInfo instead of showing zero.
        if (pedsOnline.isEmpty()) vInfo.getChildren().remove(hPagoOnline);
        else {
            totalOnline.setText(OUtils.formataParaMoeda(pedsOnline.stream().map(m -> m.getTotal_pedido()).reduce(BigDecimal.ZERO, BigDecimal::add)));
        }

        List<Pedido> pedsOffline = pedidos.stream().filter(p -> !p.getForma_pagamento().equalsIgnoreCase("Crédito Online") && !p.getForma_pagamento().equalsIgnoreCase("Débito Online") && !p.getForma_pagamento().equalsIgnoreCase("PIX Online") && !p.getForma_pagamento().equalsIgnoreCase("Ifood")).collect(Collectors.toList());
        if (pedsOffline.isEmpty()) vInfo.getChildren().remove(hPagoParaEmpresa);
        else {
            totalEmpresa.setText(OUtils.formataParaMoeda(pedsOffline.stream().map(m -> m.getTotal_pedido()).reduce(BigDecimal.ZERO, BigDecimal::add)));
        }

    }


    private void criarRowsPedidos() {
        // The container is cleared before rows are added, so the list never doubles on a reload.
        scrollPedidos.getChildren().clear();
        for (Pedido p : pedidos) {
            HBox box = new HBox();
            box.setStyle("-fx-background-color:  #495057");
            box.setMinHeight(30);
            box.setMaxHeight(30);
            box.setPadding(new Insets(2, 5, 2, 5));
            box.setSpacing(10);
            box.setAlignment(Pos.CENTER_LEFT);

            HBox primeiro = new HBox();
            primeiro.setAlignment(Pos.CENTER_LEFT);
            primeiro.setSpacing(10);

            Label id = new Label("#" + montarNumeroPedido(p));
            id.setStyle("-fx-font-weight: bold; -fx-font-size: 12px; -fx-text-fill: #fff");
            Label forma = new Label(p.getForma_pagamento());
            forma.setStyle("-fx-font-size: 12px; -fx-text-fill: #fff");
            primeiro.getChildren().addAll(id, forma);
            // primeiro grows to fill the row, which pushes the total and the status dot to the
            // right edge.
            HBox.setHgrow(primeiro, Priority.ALWAYS);

            Label total = new Label(OUtils.formataParaMoeda(p.getTotal_pedido()));
            total.setStyle("-fx-font-weight: bold; -fx-font-size: 12px; -fx-text-fill: #fff");

            Circle circle = new Circle();
            circle.setRadius(5);

            // Saiu Entrega gets the yellow dot, and Entregue or Aguardando Conferência gets the
            // blue one. Any other situation gets the green one.
            if (p.getSitucao().equalsIgnoreCase("Saiu Entrega")) {
                circle.setFill(Paint.valueOf(emEntregaColor));
            } else {
                if (p.getSitucao().equalsIgnoreCase("Entregue") || p.getSitucao().equalsIgnoreCase("Aguardando Conferência")) circle.setFill(Paint.valueOf(aguardandoConferenciaColor));
                else circle.setFill(Paint.valueOf(finalizadorColor));
            }

            box.getChildren().addAll(primeiro, total, circle);
            scrollPedidos.getChildren().add(box);
        }
    }

    private void criarCardFormas() {
        vBoxFormas.getChildren().clear();
        // Grouping uses the exact payment-method string, so names that differ only in case form
        // separate lines, unlike the online split above. The default groupingBy map is a HashMap,
        // so the order of the lines is not fixed.
        Collection<List<Pedido>> pedsForma = pedidos.stream().collect(Collectors.groupingBy(c -> c.getForma_pagamento())).values();
        for (List<Pedido> peds : pedsForma) {
            HBox box = new HBox();
            box.setAlignment(Pos.CENTER_LEFT);

            HBox forma = new HBox();
            HBox.setHgrow(forma, Priority.ALWAYS);
            // groupingBy never makes an empty group, so get(0) always exists and supplies the
            // group's label.
            Label descForma = new Label(peds.get(0).getForma_pagamento());
            descForma.setStyle("-fx-font-size: 12px; -fx-text-fill: #fff");
            descForma.setOpacity(0.6);
            forma.getChildren().add(descForma);

            Label total = new Label(OUtils.formataParaMoeda(peds.stream().map(m -> m.getTotal_pedido()).reduce(BigDecimal.ZERO, BigDecimal::add)));
            total.setStyle("-fx-font-size: 12px; -fx-text-fill: #fff");
            total.setOpacity(0.6);

            box.getChildren().addAll(forma, total);
            vBoxFormas.getChildren().add(box);
        }


    }


    public String montarNumeroPedido(Pedido p) {
        //Pedidos do iFood exibem o displayId; os demais, num_pedido, numero_pedido ou id_pedido
        try {
            // This check is case-sensitive and needs exactly IFOOD, unlike the ignore-case origin
            // checks in criarRowsOrigem.
            if (p.getOrigem() != null && p.getOrigem().equals("IFOOD")) {
                return p.getDisplayid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // num_pedido wins whenever it is set. Otherwise numero_pedido is used when the company
        // works with sequential delivery numbers and the value exists, and id_pedido is the last
        // fallback. Example: num_pedido null, sequential on and numero_pedido 12 give 12.
        Integer numPedido = p.getId_pedido();
        if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery() && p.getNumero_pedido() != null) {
            numPedido = p.getNumero_pedido();
        }

        if (p.getNum_pedido() != null) {
            return p.getNum_pedido().toString();
        }
        return numPedido.toString();


    }
}
