/*
 * Lists the items of an order in a multi-select table and either returns one chosen item to the
 * caller or cancels items. Callers fill the static `itns` and `homeController` before the view
 * loads, and read `itemSelecionado` after the window closes. Cancelling asks for confirmation and,
 * when the company requires it, a reason. It then refuses if the order total would drop below the
 * amount already received. Otherwise it inserts a negated copy of each item marked "Cancelado",
 * updates the original's cancelled quantity, recomputes the account values, closes the window and
 * makes `homeController` reload the current table.
 */
package com.obdanix.controller;

import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.Pedido_Impressao;
import com.obdanix.pojo.TipoTerminal;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class SelecionarPedidoItemController implements Initializable {

    /**
     * Shared list shown in the table, and the only source of rows. It must be filled before the
     * FXML loads, because `initialize` binds it at once.
     */
    public static ObservableList<Pedido_item> itns = FXCollections.observableArrayList();
    /**
     * Result handed back to the caller. It is set only while exactly one row is selected, and it
     * is null after cancelling or after a selection of zero or several rows.
     */
    public static Pedido_item itemSelecionado = new Pedido_item();
    /**
     * Used to print cancelled items and to reload the current table's data once a cancellation
     * finishes.
     */
    public static HomeController homeController;
    @FXML
    private Button btnConfirmar;
    @FXML
    private TableView<Pedido_item> tblPedidos;
    @FXML
    private TableColumn<Pedido_item, String> colAtendente;
    @FXML
    private TableColumn<Pedido_item, String> colDataHora;
    @FXML
    private TableColumn<Pedido_item, VBox> colProduto;
    @FXML
    private TableColumn<Pedido_item, String> colQnt;
    @FXML
    private TableColumn<Pedido_item, String> colPreço;
    @FXML
    private TableColumn<Pedido_item, String> colTotal;
    @FXML
    private Button btnCancelarTodos;
    @FXML
    private Button btnSelecionados;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        load();
    }

    /**
     * Wires each column to its `Pedido_item` field, binds the shared list and enables multi-row
     * selection. A listener keeps `itemSelecionado` and the confirm button in step with the
     * selection.
     */
    public void load() {
        // Looks the attendant up by user id through the service every time a cell value is built,
        // so each visible row costs one lookup.
        colAtendente.setCellValueFactory(cellData -> new SimpleStringProperty(SessaoController.defaultDao.usuarioService.getByID(cellData.getValue().getId_usuario(), new Usuario()).getUsuario()));
        colDataHora.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataDataTime(cellData.getValue().getDt_pedido())));
        colQnt.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getQuantidade().toString()));
        colPreço.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getPreco().toString()));
        colTotal.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getTotal().toString()));
        colProduto.setCellValueFactory(cellData -> {
            VBox vb = new VBox();
            Label descricao = new Label(cellData.getValue().getProduto());
            vb.getChildren().add(descricao);
            // Adds an indented, smaller second line only when the item carries a message.
            // `getMensagem()` must not be null here, since `isEmpty` is called on it.
            if (!cellData.getValue().getMensagem().isEmpty()) {
                HBox hbox = new HBox();
                hbox.setStyle("-fx-padding:0px 0px 0px 10px;");
                Label recado = new Label(cellData.getValue().getMensagem());
                recado.setStyle("-fx-font-size: 8px");
                hbox.getChildren().add(recado);
                vb.getChildren().add(hbox);
            }
            return new SimpleObjectProperty(vb);
        });
        System.out.println("ITENS SIZE: " + itns.size());
        tblPedidos.setItems(itns);
        tblPedidos.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        DoubleProperty total = new SimpleDoubleProperty(0);
        // Branches on how many indices are selected. One row makes it the result and enables
        // confirm. Two or more clear the result and disable confirm, because `confirmar` can
        // return only a single item.
        tblPedidos.getSelectionModel().getSelectedIndices().addListener((ListChangeListener) c -> {
            switch (c.getList().size()) {
                case 0:
                    itemSelecionado = null;
                    btnSelecionados.setDisable(false);
                    break;
                case 1:
                    btnSelecionados.setDisable(false);
                    btnConfirmar.setDisable(false);
                    itemSelecionado = (Pedido_item) tblPedidos.getSelectionModel().getSelectedItem();
                    break;
                default:
                    itemSelecionado = null;
                    btnSelecionados.setDisable(false);
                    btnConfirmar.setDisable(true);
                    break;
            }
        });
    }

    /**
     * Closes without touching `itemSelecionado`, so the caller receives whatever single row the
     * selection listener last stored.
     */
    @FXML
    private void confirmar(ActionEvent event) {
        Modulo.fecharJanela(btnConfirmar.getScene());
    }

    /**
     * Clears the result before closing, so the caller can tell that nothing was chosen.
     */
    @FXML
    private void cancelar(ActionEvent event) {
        itemSelecionado = null;
        Modulo.fecharJanela(btnConfirmar.getScene());
    }

    @FXML
    private void mudarSelecao(MouseEvent event) {
    }

    /**
     * Cancels every row in the table, not just the selected ones. The selection and result are
     * cleared first, so a later confirm cannot return an item that is being cancelled.
     */
    @FXML
    private void cancelarTodos(ActionEvent event) {
        tblPedidos.getSelectionModel().clearSelection();
        itemSelecionado = null;
        btnSelecionados.setDisable(false);
        btnConfirmar.setDisable(false);
        if (!Mensagem.mensagemConfirm("Confirma o cancelamento de todos os itens da tabela? ", btnCancelarTodos.getScene().getWindow())) {
            return;
        }

        String motivo = "";
        // When the company setting requires a reason, an empty or null answer aborts the whole
        // cancellation and nothing is written.
        if (SessaoController.parametroEmpresaLogado.getCancelar_item_requer_motivo()) {
            motivo = Mensagem.mensagemInformacaoRequired(null, "Informe o motivo!");
            if (motivo == null || motivo.equals("")) {
                return;
            }
        }
        cancela(motivo);
    }

    /**
     * Cancels only the selected rows, going through the same confirmation and optional reason
     * steps as `cancelarTodos`.
     */
    @FXML
    private void cancelarSelecionados(ActionEvent event) {
        if (!Mensagem.mensagemConfirm("Confirma o cancelamento dos itens selecionados? ", btnCancelarTodos.getScene().getWindow())) {
            System.out.println("RESPEITOUUU");
            return;
        } else {
            System.out.println("NAO ME RESPEITA");
        }

        String motivo = "";
        if (SessaoController.parametroEmpresaLogado.getCancelar_item_requer_motivo()) {
            motivo = Mensagem.mensagemInformacaoRequired(null, "Informe o motivo!");
            // A blank reason or the literal "PARAR ACAO" returned by the dialog aborts the
            // cancellation.
            if (motivo.trim().length() == 0 || motivo.equals("PARAR ACAO")) {
                return;
            }
        }

        cancelaSelecionado(motivo);
    }

    /**
     * Cancels every table row. A total check runs before anything is written; after it passes,
     * each item is written one at a time through `insert` and `merge`.
     */
    private void cancela(String motivo) {
        List<Pedido_Impressao> itensCancelados = new ArrayList<>();
        // Sums the totals of all rows, starting from zero. An empty table gives zero.
        BigDecimal totalSelecionado = tblPedidos.getItems()
                                               .stream()
                                               .map(t -> t.getTotal())
                                               .reduce(BigDecimal.ZERO, (t, u) -> t.add(u));

        // Prefers the order held in the session and only falls back to loading it by the first
        // row's order id.
        Pedido pedido = null;
        if (SessaoController.pedidoCorrente != null) {
            pedido = SessaoController.pedidoCorrente;
        } else {
            pedido = SessaoController.defaultDao.pedidoDao.pedidoPorID(tblPedidos.getItems().get(0).getId_pedido());
        }
        // Compares in double. For example, an order total of 100, a cancelled total of 30 and 80
        // received gives 70 < 80, so it alerts and returns before any row changes.
        if (pedido.getTotal_pedido().subtract(totalSelecionado).doubleValue() < pedido.getValor_recebido().doubleValue()) {
            MetreMessage.dialogAlert("Não é possível cancelar estes itens, pois o total do pedido será menor que o valor recebido!", null, btnCancelarTodos.getScene().getWindow());
            return;
        }
        System.out.println("ITENS SIZE: " + tblPedidos.getItems().size());
        for (Pedido_item pi : tblPedidos.getItems()) {
            // Treats a missing cancelled quantity as zero so that the additions below do not fail.
            if (pi.getQuantidade_cancelada() == null) {
                pi.setQuantidade_cancelada(BigDecimal.ZERO);
            }
            // Quantity before any cancellation. For example, quantity 3 with 1 already cancelled
            // gives 4.
            BigDecimal qntOriginalDoPedido = pi.getQuantidade().add(pi.getQuantidade_cancelada());
            Pedido_item cancelado = new Pedido_item();

            cancelado.setId_pedido(SessaoController.pedidoCorrente.getId_pedido());
            cancelado.setId_produto(pi.getId_produto());
            cancelado.setCusto(pi.getCusto());
            // The cancellation row mirrors the item with quantity, total and service fee negated,
            // so summing an order's rows offsets the original.
            cancelado.setQuantidade(pi.getQuantidade().negate());
            cancelado.setPreco(pi.getPreco());
            cancelado.setTotal(pi.getTotal().negate());
            cancelado.setMensagem(pi.getMensagem());
            // Stores the original item id as text. `cancelamento_origem` below keeps the same id
            // as a reference.
            cancelado.setSolicitante(pi.getId_pedido_item().toString());
            cancelado.setDt_pedido(new Date());
            cancelado.setId_usuario(pi.getId_usuario());
            cancelado.setProduto(pi.getProduto());
            cancelado.setObservacao(pi.getObservacao());
            cancelado.setSabores_pizza(pi.getSabores_pizza());
            cancelado.setEvento(pi.getEvento());
            // On a waiter terminal, the current waiter is recorded as responsible for the
            // cancellation; on any other terminal type, the logged-in user is.
            if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.TERMINAL.toString())) {
                cancelado.setResponsavel_cancelamento(SessaoController.garconCorrente.getNome());
            } else {
                cancelado.setResponsavel_cancelamento(SessaoController.usuarioCorrente.getNome());
            }
            cancelado.setBalanca(pi.getBalanca());
            cancelado.setIncide_taxa_servico(pi.getIncide_taxa_servico());
            cancelado.setTaxa_servico_valor(pi.getTaxa_servico_valor().negate());
            cancelado.setCancelamento_origem(pi.getId_pedido_item());
            cancelado.setSituacao("Cancelado");
            cancelado.setId_setor(pi.getId_setor());
            cancelado.setMotivo_cancelamento(motivo);
            cancelado.setItem_promocional(pi.getItem_promocional());
            // Records the machine IP and PC name, and keeps the digital-waiter tag when the
            // original item carried it.
            cancelado.setIp_registro(SessaoController.ipMaquina + " = " + OUtils.getNamePC() + (pi.getIp_registro().contains("[GARÇOM DIGITAL]") ? " [GARÇOM DIGITAL] " : ""));
            cancelado.setId_order_item_garcom(pi.getId_order_item_garcom());
            System.out.println("VAI INSERIR ITEM CANCELADO");
            Pedido_item pic = SessaoController.defaultDao.pedidoItemService.insert(cancelado);
            // Continuing the example: 1 + 3 gives 4 cancelled, and quantity is set back to the
            // original 4, so the original row keeps its full ordered amount.
            pi.setQuantidade_cancelada(pi.getQuantidade_cancelada().add(cancelado.getQuantidade().negate()));
            pi.setQuantidade(qntOriginalDoPedido);
            SessaoController.defaultDao.pedidoItemService.merge(pi);
            //Remove quantidade na integração garcom pop local
            if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
                try {
                    // Failures in the external waiter integration are only printed, so the
                    // remaining items are still cancelled.
                    IntegracoesServices.garcomPop.atualizarQuantidade(pi, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Produto produto = SessaoController.defaultDao.produtoDao.produtoPorID(pi.getId_produto());
            itensCancelados.add(new Pedido_Impressao(pi.getProduto(), pi.getQuantidade_cancelada(), produto.getImpressao_destino(), pi.getMensagem(), produto.getId_subgrupo(), produto.getImpressora_secundaria()));
            // Printing happens per item, only when the company setting asks for it, and uses the
            // accumulated cancelled quantity.
            if (SessaoController.parametroEmpresaLogado.getImprimir_ao_cancelar()) {
                homeController.imprimirAoCancelar(pi, pi.getQuantidade_cancelada());
            }
        }

        // Recomputes the table's account values once, after all inserts and merges, and then
        // refreshes the home screen.
        SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(SessaoController.mesaCorrente, SessaoController.pedidoCorrente);
        Modulo.fecharJanela(btnConfirmar.getScene().getWindow());
        homeController.carregaDadosMesaCorrente();
    }

    /**
     * Same flow as `cancela`, applied only to the selected rows. It also links each original to
     * its cancellation row.
     */
    private void cancelaSelecionado(String motivo) {
        List<Pedido_Impressao> itensCancelados = new ArrayList<>();
        // Sums only the selected rows; with no selection the sum is zero.
        BigDecimal totalSelecionado = tblPedidos.getSelectionModel()
                                               .getSelectedItems()
                                               .stream()
                                               .map(Pedido_item::getTotal)
                                               .reduce(BigDecimal.ZERO, (t, u) -> t.add(u));

        Pedido pedido = null;
        if (SessaoController.pedidoCorrente != null) {
            pedido = SessaoController.pedidoCorrente;
        } else {
            pedido = SessaoController.defaultDao.pedidoDao.pedidoPorID(tblPedidos.getSelectionModel().getSelectedItems().get(0).getId_pedido());
        }
        if (pedido.getTotal_pedido().subtract(totalSelecionado).doubleValue() < pedido.getValor_recebido().doubleValue()) {
            MetreMessage.dialogAlert("Não é possível cancelar estes itens, pois o total do pedido será menor que o valor recebido!", null, btnCancelarTodos.getScene().getWindow());
            return;
        }
        for (Pedido_item pi : tblPedidos.getSelectionModel().getSelectedItems()) {
            if (pi.getQuantidade_cancelada() == null) {
                pi.setQuantidade_cancelada(BigDecimal.ZERO);
            }
            BigDecimal qntOriginalDoPedido = pi.getQuantidade().add(pi.getQuantidade_cancelada());
            Pedido_item cancelado = new Pedido_item();

            cancelado.setId_pedido(SessaoController.pedidoCorrente.getId_pedido());
            cancelado.setId_produto(pi.getId_produto());
            cancelado.setCusto(pi.getCusto());
            cancelado.setQuantidade(pi.getQuantidade().negate());
            cancelado.setPreco(pi.getPreco());
            cancelado.setTotal(pi.getTotal().negate());
            cancelado.setMensagem(pi.getMensagem());
            cancelado.setSolicitante(pi.getId_pedido_item().toString());
            cancelado.setDt_pedido(new Date());
            cancelado.setId_usuario(pi.getId_usuario());
            cancelado.setProduto(pi.getProduto());
            cancelado.setObservacao(pi.getObservacao());
            cancelado.setSabores_pizza(pi.getSabores_pizza());
            cancelado.setEvento(pi.getEvento());
            cancelado.setBalanca(pi.getBalanca());
            // The " - (Selecionado)" marker distinguishes cancellations made from a selection in
            // the stored origin text.
            cancelado.setIp_registro(SessaoController.ipMaquina + " = " + OUtils.getNamePC() + " - (Selecionado)" + (pi.getIp_registro().contains("[GARÇOM DIGITAL]") ? " [GARÇOM DIGITAL] " : ""));
            if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.TERMINAL.toString())) {
                cancelado.setResponsavel_cancelamento(SessaoController.garconCorrente.getNome());
            } else {
                cancelado.setResponsavel_cancelamento(SessaoController.usuarioCorrente.getNome());
            }
            cancelado.setIncide_taxa_servico(pi.getIncide_taxa_servico());
            cancelado.setTaxa_servico_valor(pi.getTaxa_servico_valor().negate());
            cancelado.setCancelamento_origem(pi.getId_pedido_item());
            cancelado.setSituacao("Cancelado");
            cancelado.setId_setor(pi.getId_setor());
            cancelado.setMotivo_cancelamento(motivo);
            cancelado.setItem_promocional(pi.getItem_promocional());
            cancelado.setId_order_item_garcom(pi.getId_order_item_garcom());
            Pedido_item pic = SessaoController.defaultDao.pedidoItemService.insert(cancelado);

            pi.setQuantidade_cancelada(pi.getQuantidade_cancelada().add(cancelado.getQuantidade().negate()));
            pi.setQuantidade(qntOriginalDoPedido);
            // Uses the id returned by `insert` to point the original item at its cancellation row.
            pi.setCancelamento_destino(pic.getId_pedido_item());

            SessaoController.defaultDao.pedidoItemService.merge(pi);

            Produto produto = SessaoController.defaultDao.produtoDao.produtoPorID(pi.getId_produto());
            itensCancelados.add(new Pedido_Impressao(pi.getProduto(), pi.getQuantidade_cancelada(), produto.getImpressao_destino(), pi.getMensagem(), produto.getId_subgrupo(), produto.getImpressora_secundaria()));
            if (SessaoController.parametroEmpresaLogado.getImprimir_ao_cancelar()) {
                homeController.imprimirAoCancelar(pi, pi.getQuantidade_cancelada());
            }
            //Remove quantidade na integração garcom pop local
            if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
                try {
                    IntegracoesServices.garcomPop.atualizarQuantidade(pi, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(SessaoController.mesaCorrente, SessaoController.pedidoCorrente);
        // Clears the result, so the caller does not treat a cancelled item as chosen.
        itemSelecionado = null;
        Modulo.fecharJanela(btnConfirmar.getScene().getWindow());
        homeController.carregaDadosMesaCorrente();
    }

}
