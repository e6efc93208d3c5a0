/*
 * Shows one button per active courier in a grid and assigns the chosen courier to pending delivery
 * orders. initialize loads couriers that are not blocked, not inactive and flagged as deliverers
 * into SessaoController.colaboradores and lays their buttons out row by row. When the local
 * terminal type is EXPEDICAO_ENTREGADORES, a click only records the courier and opens the delivery
 * screen; otherwise each order in the static pedidos list is marked as out for delivery, saved,
 * possibly printed, and the expedition screen is refreshed. On other terminals the static pedidos
 * and expedicaoController must be set before a button is clicked.
 */
package com.obdanix.controller.external;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.AppControllerController;
import com.obdanix.controller.ExpedicaoController;
import com.obdanix.controller.ExpedicaoEntregadoresController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.pojo.TipoTerminal;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.TextAlignment;

public class EntregadorController implements Initializable {

    @FXML
    private GridPane gridEntregadores;
    public static Pedido pedido;
    public static List<Pedido> pedidos;
    public static ExpedicaoController expedicaoController;

    private AnchorPane conteudo;
    /**
     * Both defaults are overwritten in initialize from the local parameters for full and simple
     * delivery dispatch receipts.
     */
    Boolean imprimeCompeltaDelivery = true;
    Boolean imprimeSimplesDelivery = true;

    FontAwesomeIconView faiv = new FontAwesomeIconView(FontAwesomeIcon.MOTORCYCLE);

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        faiv.setSize("25px");
        faiv.setFill(Paint.valueOf("FFF"));
        int row = 0, coluna = 0, qntidadeColunas = 5;
        imprimeCompeltaDelivery = SessaoController.parametrosLocais.getViaCompletaDespachoDelivery();
        imprimeSimplesDelivery = SessaoController.parametrosLocais.getViaSimplesDespachoDelivery();
        JFXButton button = null;
        SessaoController.colaboradores = SessaoController.defaultDao.colaboradorService.customSelect("select * from colaborador where bloqueado = 0 and inativo = 0 and entregador = 1", new Colaborador());
        for (Colaborador c : SessaoController.colaboradores) {          
            button = new JFXButton(c.getNome());
            button.setPrefSize(Double.MAX_VALUE, Double.MAX_VALUE);

            VBox box = new VBox();
            box.setAlignment(Pos.CENTER);
            box.getChildren().add(faiv);           

            Label label = new Label(c.getNome());
            label.setStyle("-fx-fill: #fff; -fx-text-fill: #fff");
            label.setWrapText(true);
            label.setAlignment(Pos.CENTER);
            label.setTextAlignment(TextAlignment.CENTER);
            box.getChildren().add(label);
            button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            button.setFocusTraversable(false);
            button.setWrapText(true);
            button.setGraphic(box);
            button.setStyle("-fx-font-size:13px; -fx-background-color:  #03a9f4; -fx-background-radius: 10px; -fx-border-radius: 10px");
            button.setOnAction((ActionEvent event) -> {
                if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.EXPEDICAO_ENTREGADORES.toString())) {
                    ExpedicaoEntregadoresController.entregador = c;
                    Modulo.toEntregaDelivery();
                } else {
                    for (Pedido pedido : pedidos) {
                        // Every order gets the current time, the courier's id and name and the
                        // out-for-delivery status, and is saved through mergenoreturn before any
                        // printing.
                        pedido.setDt_saiu_entrega(new Date());
                        pedido.setId_colaborador_entregador(c.getId_colaborador());
                        pedido.setNome_entregador(c.getNome());
                        pedido.setSitucao(PedidoStatus.Saiu_Entrega.getStatus());
                        SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);

                        // Vias já impressas na abertura do pedido delivery não são impressas de novo
                        if (!SessaoController.parametroEmpresaLogado.getExpedicao_controla_entrega() && SessaoController.parametroEmpresaLogado.getImprime_via_abrir_pedido_delivery()
                                || SessaoController.parametroEmpresaLogado.getImprime_via_abrir_pedido_delivery()) {
                            // Both receipts are skipped whenever the company's print-at-opening
                            // flag for delivery orders is on, whatever the
                            // expedition-controls-delivery flag holds.
                            continue;
                        }
                        imprimirViaCompleta(pedido);
                        imprimirViaSimples(pedido);
                    }
                    // Expedition screen is refreshed once, after all orders are saved.
                    expedicaoController.populaAcoes(pedidos);
                    expedicaoController.carregarQuantidades();
                }
                // Window closes in both branches.
                Modulo.fecharJanela(gridEntregadores.getScene());
            });
            gridEntregadores.add(button, coluna, row);
            // Wraps after column index 5, so six buttons fit per row: the sixth button raises
            // coluna to 6, which resets it to 0 and moves to the next row.
            if (++coluna > qntidadeColunas) {
                coluna = 0;
                row++;
            }
        }
        // Registers this instance on AppControllerController once the grid is built.
        AppControllerController.entregadorController = this;
    }

    private void imprimirViaSimples(Pedido pedido) {
        if (imprimeSimplesDelivery) {
            RelatorioUtil.imprimeViaSimples(pedido);
        }
    }

    private void imprimirViaCompleta(Pedido pedido) {
        if (imprimeCompeltaDelivery) {
            // Printer type "1" goes through ComprovantesFactory and any other type through
            // RelatorioUtil, in both cases only when the full receipt is enabled.
            if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
                ComprovantesFactory.imprimeComprovanteEntregaDelivery(pedido, "");
            } else {
                RelatorioUtil.imprimirComprovanteDelivery(pedido, "");
            }
        }
    }

    @FXML
    private void cancelar(ActionEvent event) {
        Modulo.fecharJanela(gridEntregadores.getScene());
    }

}
