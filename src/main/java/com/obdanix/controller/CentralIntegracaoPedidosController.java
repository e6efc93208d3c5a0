/*
 * Shows integration orders that are waiting for acceptance as clickable cards, and lets the
 * operator accept or refuse the selected order. initialize loads the orders whose status is
 * 'Aguardando Aceite' and builds one card per order, each tagged with its order id. A click stores
 * that order in the shared field pedido, fills the details pane through selecionar and highlights
 * the card. aceitar and recusar then act on that field: they change the status, persist it with
 * merge, push the change to the API service matching the order's origin string, and remove the
 * card. The window closes once no cards remain, and a card must be clicked before either action.
 */
package com.obdanix.controller;

import com.google.gson.Gson;
import com.welsalix.ifood.model.Action;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.MotivoCancelamento;
import com.obdanix.pojo.PedidoStatus;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class CentralIntegracaoPedidosController implements Initializable {


    /**
     * Orders are loaded once in initialize and the cards are built from this list; later removals
     * only touch the card nodes, not this list.
     */
    private List<Pedido> pedidosPendentes = new ArrayList<>();
    /**
     * Order last chosen by a card click; aceitar, recusar, selecionar, loadItens and validarPedido
     * all read it and assume it is non-null.
     */
    public Pedido pedido = null;
    /**
     * Items of the selected order; loadItens replaces them and selecionar sums them for the
     * subtotal.
     */
    List<Pedido_item> itens = new ArrayList<>();

    @FXML
    private VBox boxPedidosPendentes;
    @FXML
    private Label id;
    @FXML
    private Label nome;
    @FXML
    private Label endereco;
    @FXML
    private Label telefone;
    @FXML
    private Label formaPagto;
    @FXML
    private Label origem;
    @FXML
    private Label origem1;
    @FXML
    private Label subtotal;
    @FXML
    private Label desconto;
    @FXML
    private Label taxaEntrega;
    @FXML
    private Label total;
    @FXML
    private ImageView image;
    @FXML
    private VBox boxItens;
    @FXML
    private BorderPane cardDetails;
    @FXML
    private AnchorPane cardCentral;
    @FXML
    private HBox cardImage;
    @FXML
    private HBox entreguePor;
    @FXML
    private HBox hAgendamento;
    @FXML
    private Label labelAgendamento;

    @FXML
    private Label descontoApp;

    
    @Override
    public void initialize(URL url, ResourceBundle rb) {


        // Deferred with runLater because during initialize the FXML nodes are not yet attached to
        // a scene, so boxItens.getScene() at the end would be null.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                cardImage.setVisible(true);
                cardDetails.setVisible(false);

                // An order is listed only while its stored status is exactly this text, which is
                // the same text validarPedido checks.
                pedidosPendentes.addAll(SessaoController.defaultDao.pedidoService.customSelect("Select * from pedido p where p.situcao = 'Aguardando Aceite'"));

               
                for (Pedido pedidosPendente : pedidosPendentes) {
                    try {
                        // A failure while loading or filling one card is printed and skipped, so
                        // the other orders still get their cards.
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/CardPedidoPendenteFXML.fxml"));
                        loader.setClassLoader(SessaoController.cachingClassLoader);
                        AnchorPane card = loader.load();
                        CardPedidoPendenteController controller = loader.getController();
                        controller.load(pedidosPendente);
                        // pedido is set first because selecionar and setarClass both read it.
                        card.setOnMouseClicked(event -> {
                            pedido = pedidosPendente;
                            selecionar();
                            setarClass(pedido);
                        });

                        // The id string is the key that setarClass and removerCard look up, e.g.
                        // order 57 gets card id "57".
                        card.setId(pedidosPendente.getId_pedido().toString());
                        boxPedidosPendentes.getChildren().add(card);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                // Closing the window by hand also clears the session flag, the same way
                // removerCard does when the last card goes.
                boxItens.getScene().getWindow().setOnCloseRequest(event -> {
                    SessaoController.telaIntegracaoAberta = false;
                });
               
            }
        });
        // Runs immediately, before the deferred card loading, so other code can reach this
        // controller as soon as initialize returns.
        SessaoController.controllerNovos = this;
    }

    /**
     * Greys the card whose id matches the order and resets every other card to white, so only one
     * card looks selected.
     */
    public void setarClass(Pedido p) {
        boxPedidosPendentes.getChildren().forEach(c -> {
            if (c.getId().equalsIgnoreCase(p.getId_pedido().toString())) {
                c.setStyle("-fx-background-color: #ccc;");
            } else {
                c.setStyle("-fx-background-color: white;");
            }
        });
    }

    @FXML
    private void aceitar(ActionEvent event) {
        // validarPedido rereads the order from the database, so an order whose stored status has
        // already left 'Aguardando Aceite' is not accepted again.
        if (validarPedido()) {
            pedido.setSitucao(PedidoStatus.Produção.getStatus());
            pedido.setSincronizado(Boolean.FALSE);
            SessaoController.defaultDao.pedidoService.merge(pedido);
            // When the company does not control delivery in expedition, orders from origins other
            // than IFOOD and POPPEDIDOS skip production and are saved a second time as out for
            // delivery with the current date.
            if(!SessaoController.parametroEmpresaLogado.getExpedicao_controla_entrega()){
                if(!pedido.getOrigem().equalsIgnoreCase("IFOOD") && !pedido.getOrigem().equalsIgnoreCase("POPPEDIDOS")){
                    pedido.setSitucao(PedidoStatus.Saiu_Entrega.getStatus());
                    pedido.setDt_saiu_entrega(new Date());
                    SessaoController.defaultDao.pedidoService.merge(pedido);
                }
            }

            // The result is ignored here, and the card is removed below whatever the API service
            // reports.
            atualizarStatusPedidoAPI(false, null);
            RelatorioUtil.imprimirViasIntegracao(pedido);
        }
        // Runs even when validation fails, so an order already handled elsewhere also leaves the
        // list.
        removerCard(pedido);
    }

    /**
     * Removes the card whose id matches the order; when the list ends up empty it clears the
     * session flag and closes this window.
     */
    private void removerCard(Pedido pedido) {
        Node n = boxPedidosPendentes.getChildren().stream().filter(p -> p.getId().equalsIgnoreCase(pedido.getId_pedido().toString())).findAny().orElse(null);
        if (n != null) {
            boxPedidosPendentes.getChildren().remove(n);
        }
        if (boxPedidosPendentes.getChildren().size() == 0) {
            SessaoController.telaIntegracaoAberta = false;
            Modulo.fecharJanela(boxItens.getScene());
        }
    }

    /**
     * Dispatches on the origin string, ignoring case. Only the IFOOD branch can return false, so
     * any other origin, including one that matches no branch, yields true. In recusar this result
     * decides whether the cancellation is saved.
     */
    private Boolean atualizarStatusPedidoAPI(Boolean cancelar, MotivoCancelamento motivo) {
        Boolean deuCerto = true;
        if (pedido.getOrigem().equalsIgnoreCase("IFOOD")) {
            deuCerto = atualizarIfood(cancelar, motivo, deuCerto);
        } else if (pedido.getOrigem().equalsIgnoreCase("POPPEDIDOS")) {
           atualizarPopPedidos(cancelar, motivo);
        } else if (pedido.getOrigem().equalsIgnoreCase("DELIVERY_DIRETO")) {
            atualizarDeliiveryDireto(cancelar, motivo);
        }else if (pedido.getOrigem().equalsIgnoreCase("ANOTAAI")) {
            atualizarAnotaAi(cancelar, motivo);
        }
        return deuCerto;
    }

    /**
     * Sets the status from the enum's toString(), and on cancel the reason text, on the in-memory
     * order, then sends it; failures are printed and not reported to the caller.
     */
    private void atualizarDeliiveryDireto(Boolean cancelar, MotivoCancelamento motivo) {
        if (cancelar) {
            pedido.setSitucao(PedidoStatus.Cancelado.toString());
            pedido.setMotivo_cancelamento_integrado(motivo.getMotivo());
        } else {
            pedido.setSitucao(PedidoStatus.Produção.toString());
        }
        try {
            SessaoController.integracoesServices.deliveryDireto.atualizaStatusDoPedidoNaAPI(pedido);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * Same status handling as atualizarDeliiveryDireto before sending.
     */
    private void atualizarPopPedidos(Boolean cancelar, MotivoCancelamento motivo) {
        if (cancelar) {
            pedido.setSitucao(PedidoStatus.Cancelado.toString());
            pedido.setMotivo_cancelamento_integrado(motivo.getMotivo());
        } else {
            pedido.setSitucao(PedidoStatus.Produção.toString());
        }
        try{
            // An order delivered by a company other than the main service's currentCompany is sent
            // through the matching dark-kitchen service instead; if none matches, get() throws
            // NoSuchElementException, the catch prints it, and nothing is sent.
            if(pedido.getDeliveredby() != null){
                if(!SessaoController.integracoesServices.pop.currentCompany.equalsIgnoreCase(pedido.getDeliveredby())){
                    SessaoController.integracoesServices.popDarkKitchen.stream().filter(p-> p.currentCompany.equalsIgnoreCase(pedido.getDeliveredby())).findAny().get().atualizaStatusDoPedidoNaAPI(pedido);
                    return;
                }
            }
            SessaoController.integracoesServices.pop.atualizaStatusDoPedidoNaAPI(pedido);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same status handling as atualizarDeliiveryDireto before sending.
     */
    private void atualizarAnotaAi(Boolean cancelar, MotivoCancelamento motivo) {
        if (cancelar) {
            pedido.setSitucao(PedidoStatus.Cancelado.toString());
            pedido.setMotivo_cancelamento_integrado(motivo.getMotivo());
        } else {
            pedido.setSitucao(PedidoStatus.Produção.toString());
        }
        try {
            SessaoController.integracoesServices.anotaAiService.atualizaStatusDoPedidoNaAPI(pedido);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * On cancel, the result of the REQUEST_CANCEL call is returned; on confirm, the incoming
     * deuCerto is returned unchanged.
     */
    private Boolean atualizarIfood(Boolean cancelar, MotivoCancelamento motivo, Boolean deuCerto) {
        if (cancelar) {
            deuCerto = IntegracoesServices.IfoodConfig2.statusOrder(pedido.getOrderid(), Action.REQUEST_CANCEL, motivo);
        } else {
            //Consumir a API que confirma
            IntegracoesServices.IfoodConfig2.statusOrder(pedido.getOrderid(), Action.CONFIRM, null);
        }
        return deuCerto;
    }

    @FXML
    private void recusar(ActionEvent event) {
        List<MotivoCancelamento> motivosCancelamento = OUtils.carregaMotivosCancelamentoJSON();
        // Only reasons whose codigo parses to an integer below 800 are offered; a non-numeric
        // codigo throws NumberFormatException.
        motivosCancelamento = motivosCancelamento.stream().filter(m -> Integer.parseInt(m.getCodigo()) < 800).collect(Collectors.toList());
        motivosCancelamento.stream().sorted((c1, c2) -> c1.getMotivo().compareTo(c2.getMotivo()));

        MotivoCancelamento mc = null;
        // Orders with neither an origin nor a comanda number get a free-text reason appended to
        // their observation. All others pick a reason from the list, which is stored as the JSON
        // string the dialog returns and also parsed into mc for the API call.
        if(pedido.getOrigem() == null && pedido.getNumero_comanda() == null){
            String motivo = MetreMessage.dialogText("Cancelar Pedido!!!", "Informe o motivo do cancelamento!", null);
            // A null from either dialog means the operator backed out, so nothing changes.
            if(motivo == null) return;
            pedido.setObservacao(pedido.getObservacao() + "\n\nCancelamento: " + motivo);
        }else {
            String jsonMotivo = MetreMessage.dialogComboBox("Cancelar Pedido!!!", motivosCancelamento, null);
            if(jsonMotivo == null) return;
            // For IFOOD an empty selection also aborts.
            if(jsonMotivo.isEmpty() && pedido.getOrigem().equalsIgnoreCase("IFOOD")) return;
            mc = new Gson().fromJson(jsonMotivo, MotivoCancelamento.class);
            pedido.setMotivo_cancelamento_integrado(jsonMotivo);
        }

        pedido.setSitucao(PedidoStatus.Cancelado.getStatus());
        pedido.setDt_fechamento(new Date());
        // Only origin POPSALES is left marked unsynchronized; every other origin is marked
        // synchronized.
        if (pedido.getOrigem().equalsIgnoreCase("POPSALES")) {
            pedido.setSincronizado(false);
        } else {
            pedido.setSincronizado(true);
        }

        // The order is persisted and its card removed only when the API update reports success, so
        // a failed IFOOD cancel request leaves the order pending with its card in place.
        if(atualizarStatusPedidoAPI(true, mc)) {
            SessaoController.defaultDao.pedidoService.merge(pedido);
            removerCard(pedido);
        }
    }

    /**
     * loadItens must run first because the subtotal is summed from the items it loads.
     */
    public void selecionar() {
        cardImage.setVisible(false);
        cardDetails.setVisible(true);
        loadItens();
        id.setText("#" + pedido.getId_pedido().toString());
        nome.setText(pedido.getNome());
        if (pedido.getRetirada()) {
            endereco.setText("Retirada");
        } else {
            // The INDOOR check below overrides this address with the table number.
            endereco.setText(pedido.getLogradouro_entrega() + ", " + pedido.getNumero_entrega() + ". " + pedido.getComplemento_entrega() + " - " + pedido.getBairro_entrega() + " - " + pedido.getCidade_entrega());
        }

        if (pedido.getOrdertype() != null) {
            if (pedido.getOrdertype().equalsIgnoreCase("INDOOR")) {
                endereco.setText("Entregar na " + pedido.getNumeromesa());
            }
        }

        // The scheduling row is made visible only for an order that has a scheduled date.
        if(pedido.getDt_agendamento() != null){
            labelAgendamento.setText("Pedido agendado para " + OUtils.formataDataTime(pedido.getDt_agendamento()));
            hAgendamento.setVisible(true);
        }

        telefone.setText(pedido.getNumero_telefone());
        formaPagto.setText(pedido.getForma_pagamento());
        origem.setText(pedido.getOrigem());
        if(pedido.getDeliveredby() != null && !pedido.getDeliveredby().isEmpty()) {
            origem1.setText(pedido.getDeliveredby());
            entreguePor.setVisible(true);
        }else{
           entreguePor.setVisible(false);
        }
        if (pedido.getOrigem().equalsIgnoreCase("IFOOD")) {
            image.setImage(new Image(getClass().getResourceAsStream("/imagens/ifood.png"), 48, 48, true, true));
        } else if (pedido.getOrigem().equalsIgnoreCase("POPPEDIDOS") || pedido.getOrigem().contains("POP")) {
            image.setImage(new Image(getClass().getResourceAsStream("/imagens/POP.png"), 48, 48, true, true));
        } else if (pedido.getOrigem().equalsIgnoreCase("DELIVERY_DIRETO")) {
            image.setImage(new Image(getClass().getResourceAsStream("/imagens/Delivery-Direto.png"), 48, 48, true, true));
        } else if (pedido.getOrigem().equalsIgnoreCase("ANOTAAI")) {
            image.setImage(new Image(getClass().getResourceAsStream("/imagens/anota-ai.png"), 48, 48, true, true));
        } else {
            image.setImage(new Image(getClass().getResourceAsStream("/imagens/mobile.png"), 48, 48, true, true));
        }

        // The subtotal is recomputed from the item totals, e.g. items of 10.00 and 5.50 give
        // 15.50, while the total shown is the stored total_pedido.
        subtotal.setText(OUtils.formataParaMoeda(itens.stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add)));
        desconto.setText(OUtils.formataParaMoeda(pedido.getDesconto()));
        descontoApp.setText(OUtils.formataParaMoeda(pedido.getDesconto_ifood()));
        taxaEntrega.setText(OUtils.formataParaMoeda(pedido.getTaxa_entrega()));
        total.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido()));

    }

    /**
     * Clears the rows first so switching orders does not stack item rows; an exception stops the
     * loop and is printed, leaving the rows added so far.
     */
    private void loadItens() {
        try {

            boxItens.getChildren().clear();
            itens = SessaoController.defaultDao.pedidoItemService.customSelect("Select * from pedido_item where id_pedido = " + pedido.getId_pedido());

            for (Pedido_item iten : itens) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/RowItemPendenteFXML.fxml"));
                loader.setClassLoader(SessaoController.cachingClassLoader);
                AnchorPane card = loader.load();
                RowItemPendenteController controller = loader.getController();
                controller.load(iten);
                boxItens.getChildren().add(card);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a fresh copy by id instead of relying on the in-memory order, which can be stale.
     */
    public Boolean validarPedido() {

         Pedido ped = (Pedido) SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido());


      return ped.getSitucao().equalsIgnoreCase("Aguardando Aceite");

    }


}
