/*
 * JavaFX controller for the screen that splits an order's items among several payer cards. On
 * startup it registers itself in SessaoController and adds the first payer card through
 * novoPagador. It then loads the order's receipts and remaining items from the database, subtracts
 * what was already received, and fills two tables that visibleTable toggles. The arrow button on
 * each remaining row opens the division window and passes its item and tables through static
 * fields of RecebimentoItemDivisaoController. fechamentoContaController must be assigned before
 * the FXML loads, because initialize reads its pedido.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento_item;
import com.obdanix.app.MainApp;
import com.obdanix.components.RecebimentoItemComponentController;
import com.obdanix.components.RecebimentoItemDivisaoController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.view.RecebimentoItemView;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;

public class RecebimentoItemController implements Initializable {

    /**
     * Static and assigned by the caller before this screen loads; initialize reads its pedido and
     * sair reads its region.
     */
    public static FechamentoContaController fechamentoContaController;
    RecebimentoItemView riv;

    @FXML
    public HBox gridRecebimentos;
    /**
     * Payer card whose text field currently has focus, or null when none has it; the arrow button
     * refuses to act while it is null.
     */
    AnchorPane apSelecionado;
    /**
     * True shows tblItens and false shows tblReceivedItens; both tables are bound to it at the end
     * of initialize.
     */
    public SimpleBooleanProperty visibleTable = new SimpleBooleanProperty(true);

    @FXML
    public TableView<Pedido_item> tblItens;
    @FXML
    public TableColumn<Pedido_item, VBox> colProduto;
    @FXML
    public TableColumn<Pedido_item, JFXButton> colButton;

    @FXML
    public TableView<Pedido_recebimento_item> tblReceivedItens;
    @FXML
    public TableColumn<Pedido_recebimento_item, String> colProdutoRecebido;
    @FXML
    public TableColumn<Pedido_recebimento_item, String> colQntRecebido;
    @FXML
    public TableColumn<Pedido_recebimento_item, String> colPrecoRecebido;
    @FXML
    public TableColumn<Pedido_recebimento_item, String> colServicoRecebido;
    @FXML
    public TableColumn<Pedido_recebimento_item, String> colTotalRecebido;

    @FXML
    public Region region;
    @FXML
    public Label lblQntItem;
    @FXML
    public Label lblTotal;

    @FXML
    public JFXButton btnReceived;
    @FXML
    public JFXButton btnRest;
    @FXML
    public AnchorPane cardAdd;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        SessaoController.recebimentoItemController = this;

        riv = new RecebimentoItemView(this);
        // Called before apSelecionado is read so that a payer card exists at index 0; with a grid
        // holding only cardAdd, the grid ends up holding just the loaded card.
        novoPagador(new ActionEvent());
        // No focus listener has run yet, so the first card starts as the selected payer.
        apSelecionado = (AnchorPane) gridRecebimentos.getChildren().get(0);

        // A new button is built each time a cell value is requested, capturing that row's item.
        colButton.setCellValueFactory(cellData -> {

            JFXButton button = new JFXButton();
            button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            FontAwesomeIconView check = new FontAwesomeIconView(FontAwesomeIcon.ARROW_LEFT);
            check.setFill(Paint.valueOf("00B5FA"));
            check.setSize("25");
            button.setGraphic(check);
            button.setFocusTraversable(false);

            button.setOnAction(event -> {
                if (apSelecionado != null) {

                    // The casts assume each card is an AnchorPane whose first child is a VBox
                    // holding the text field at index 0 and the destination table at index 1.
                    VBox v = (VBox) apSelecionado.getChildren().get(0);
                    TableView<Pedido_item> table = (TableView<Pedido_item>) v.getChildren().get(1);

                    // The overlay region stays visible while the division window is open.
                    region.setVisible(true);

                    RecebimentoItemDivisaoController.item = cellData.getValue();
                    RecebimentoItemDivisaoController.tableDestino = table;
                    RecebimentoItemDivisaoController.tableOrigem = tblItens;
                    // Both indices are the item's position in the source list, found through
                    // indexOf and therefore through Pedido_item equality.
                    RecebimentoItemDivisaoController.itemIndex = cellData.getTableView().getItems().indexOf(cellData.getValue());
                    RecebimentoItemDivisaoController.itemIndexRemove = cellData.getTableView().getItems().indexOf(cellData.getValue());
                    RecebimentoItemDivisaoController.region = region;

                    Modulo.novaJanelaAnchorUNDecoratedStack(getClass().getResource("/fxml/RecebimentoItemDivisao2.fxml"), tblItens.getScene().getWindow(), Boolean.TRUE);

                } else {
                    Mensagem.mensagemAlerta("Selecione o pagador!");
                }
            });

            // Rows already paid or with nothing left to split get a disabled button.
            if ((cellData.getValue().getSituacao() != null && cellData.getValue().getSituacao().equals("Pago")) || cellData.getValue().getQuantidade().doubleValue() == 0d) {
                button.setDisable(true);
            }

            return new SimpleObjectProperty(button);
        });

        // createRowRestantes is called with unidade false for every row.
        colProduto.setCellValueFactory(cellData -> new SimpleObjectProperty(createRowRestantes(cellData.getValue(), false)));

        ObservableList<Pedido_item> itensOrigem = FXCollections.observableArrayList();
        ObservableList<Pedido_recebimento_item> itensRecebidos = FXCollections.observableArrayList();

        // Loads every receipt already recorded for this order; these feed both the received table
        // and the subtraction below.
        itensRecebidos.addAll(SessaoController.defaultDao.pedidoRecebimentoItemService.customSelect("Select * from pedido_recebimento_item where id_pedido = " + fechamentoContaController.pedido.getId_pedido()));
        // The query works out the remaining quantity as quantidade - (qnt_transferida +
        // quantidade_cancelada), the total as remaining × preco, and the service fee as total ×
        // taxa_servico / 100 only when incide_taxa_servico is 1. HAVING drops rows with nothing
        // left. Example: 5 ordered, 1 transferred, 1 cancelled, price 10 and rate 10 give quantity
        // 3, total 30 and fee 3.
        List<Pedido_item> itensPedido = SessaoController.defaultDao.pedidoItemService.customSelect("SELECT p.id_Pedido_item, p.quantidade-(p.qnt_transferida + p.quantidade_cancelada) quantidade, p.id_produto,\n"
                + "\tp.preco, (p.quantidade-(p.qnt_transferida + p.quantidade_cancelada)) * p.preco total, "
                + "if(p.incide_taxa_servico = 1,((((p.quantidade-(p.qnt_transferida + p.quantidade_cancelada)) * p.preco) * " + fechamentoContaController.pedido.getTaxa_servico() + ")/100) , 0 )  taxa_servico_valor  ,"
                + " p.produto, p.mensagem\n FROM pedido_Item p WHERE id_pedido = " + fechamentoContaController.pedido.getId_pedido() + " HAVING quantidade > 0", new Pedido_item());

        itensPedido.forEach((p) -> {

            Pedido_item itm = new Pedido_item();
            itm.setId_pedido_item(p.getId_pedido_item());
            itm.setMensagem(p.getMensagem());
            // When the item has receipts, this value is replaced below by the query's remaining
            // quantity.
            itm.setQuantidadeOriginal(p.getQuantidade().subtract(p.getQnt_transferida()).subtract(p.getQuantidade_cancelada()));
            itm.setProduto(p.getProduto());
            itm.setId_produto(p.getId_produto());
            itm.setPreco(p.getPreco());
            itm.setTaxa_servico_valor(p.getTaxa_servico_valor());
            itm.setQuantidade(p.getQuantidade());
            itm.setTotal(p.getTotal());

            // Receipts match on both product id and order item id; this lookup only tests whether
            // any exist.
            Optional<Pedido_recebimento_item> itn = itensRecebidos.stream().filter((pxx) -> pxx.getId_produto().equals(itm.getId_produto()) && pxx.getId_pedido_item().equals(itm.getId_pedido_item())).findFirst();

            if (itn.isPresent()) {

                List<Pedido_recebimento_item> itnscg = itensRecebidos.stream().filter((pxx) -> pxx.getId_produto().equals(itm.getId_produto()) && pxx.getId_pedido_item().equals(itm.getId_pedido_item())).collect(Collectors.toList());
                itm.setItensRecebidos(itnscg);

                itm.setQuantidadeOriginal(itm.getQuantidade());

                // Subtracts the received quantity, the received totals without their fee, and the
                // received fees. Example: remaining 3, total 30, fee 3, and one receipt of
                // quantity 2 with total 22 and fee 2 give quantity 1, total 30 - 20 = 10 and fee 3
                // - 2 = 1.
                itm.setQuantidade(itm.getQuantidade().subtract(itnscg.stream().map(m -> m.getQuantidade()).reduce(BigDecimal.ZERO, BigDecimal::add)));
                itm.setTotal(itm.getTotal().subtract(itnscg.stream().map(m -> m.getTotal().subtract(m.getTaxa_servico())).reduce(BigDecimal.ZERO, BigDecimal::add)));
                itm.setTaxa_servico_valor(itm.getTaxa_servico_valor().subtract(itnscg.stream().map(m -> m.getTaxa_servico()).reduce(BigDecimal.ZERO, BigDecimal::add)));

                // Continuing the example, quanitadadePaga becomes 1 and quantidadeRestante becomes
                // 3 - 1 = 2.
                itm.setQuanitadadePaga(itm.getQuantidade());
                itm.setQuantidadeRestante(itm.getQuantidadeOriginal().subtract(itm.getQuanitadadePaga()));

                // Zero or negative means everything was received, so the row is marked paid and
                // its button is disabled.
                if (itm.getQuantidade().doubleValue() <= 0d) {
                    itm.setSituacao("Pago");
                } else {
                    itm.setSituacao("Aberto");
                }

            } else {
                // Items with no receipts keep the query's values untouched.
                itm.setSituacao("Aberto");
            }
            itensOrigem.add(itm);

        });

        tblItens.setItems(itensOrigem);

        //------Recebidos
        colProdutoRecebido.setCellValueFactory(cellData -> new SimpleStringProperty(SessaoController.defaultDao.produtoDao.getDescricao(cellData.getValue().getId_produto())));
        // Unit price is total / quantity to 2 decimals, rounded down, so 22 / 3 shows 7.33. A zero
        // quantity makes BigDecimal.divide throw ArithmeticException.
        colPrecoRecebido.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataParaMoeda(cellData.getValue().getTotal().divide(cellData.getValue().getQuantidade(), 2, RoundingMode.DOWN))));
        colQntRecebido.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getQuantidade().toString()));
        colTotalRecebido.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataParaMoeda(cellData.getValue().getTotal())));
        colServicoRecebido.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getTaxa_servico().toString()));
        //------Recebidos
        tblReceivedItens.setItems(itensRecebidos);

        // Shows the quantity sum as an integer when it is whole, otherwise at 3 decimals rounded
        // half up; the total label includes service fees.
        BigDecimal qntItns = itensOrigem.stream().map(m -> m.getQuantidade()).reduce(BigDecimal.ZERO, BigDecimal::add);
        lblQntItem.textProperty().setValue(OUtils.isInteiro(qntItns) ? qntItns.intValue() + "" : qntItns.setScale(3, RoundingMode.HALF_UP).toString());
        lblTotal.textProperty().setValue(OUtils.formatToMoney(itensOrigem.stream().map(m -> m.getTotal().add(m.getTaxa_servico_valor())).reduce(BigDecimal.ZERO, BigDecimal::add)));

        // On any change to the cards, every card is walked again and a focus listener is added to
        // its text field. apSelecionado ends up as the last VBox card walked if its field is
        // focused, otherwise null.
        gridRecebimentos.getChildren().addListener((ListChangeListener) c -> {
            for (Node node : gridRecebimentos.getChildren()) {
                AnchorPane ap = (AnchorPane) node;
                // Children whose first node is not a VBox are skipped.
                if (ap.getChildren().get(0) instanceof VBox) {

                    VBox v = (VBox) ap.getChildren().get(0);
                    JFXTextField text = (JFXTextField) v.getChildren().get(0);

                    if (text.isFocused()) {
                        apSelecionado = ap;
                    } else {
                        apSelecionado = null;
                    }

                    // Focus gained selects the card and lightens it; focus lost darkens it and
                    // clears the selection.
                    text.focusedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                        if (newValue) {
                            apSelecionado = ap;
                            ap.setStyle("-fx-background-color:  #eee");
                        } else {
                            ap.setStyle("-fx-background-color:  #ccc");
                            apSelecionado = null;
                        }
                    });
                }
            }
        });

        // Recalculated on every change to the remaining items. Unlike the initial labels, the
        // quantity is plain toString and the total leaves out service fees.
        tblItens.getItems().addListener((ListChangeListener<Pedido_item>) c -> {
            lblQntItem.textProperty().setValue(((BigDecimal) c.getList().stream().map(Pedido_item::getQuantidade).reduce(BigDecimal.ZERO, BigDecimal::add)).toString());
            lblTotal.textProperty().setValue(OUtils.formatToMoney((BigDecimal) c.getList().stream().map(Pedido_item::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add)));
        });

        // Binding both tables to one flag keeps exactly one of them visible.
        tblItens.visibleProperty().bind(visibleTable);
        tblReceivedItens.visibleProperty().bind(visibleTable.not());
    }

    @SuppressWarnings("empty-statement")
    @FXML
    public void novoPagador(ActionEvent event) {
        try {
            // Acts only while the grid holds at most one child; an empty grid would make get(size
            // - 1) throw IndexOutOfBoundsException.
            if (gridRecebimentos.getChildren().size() <= 1) {
                // The current last child is kept so it can be put back after the new card.
                AnchorPane add = ((AnchorPane) gridRecebimentos.getChildren().get(gridRecebimentos.getChildren().size() - 1));
                // Set before loading so that the card's controller can reach this screen while it
                // initializes.
                RecebimentoItemComponentController.recebimentoItemController = this;
                // Replaces the last child with a newly loaded payer card, then appends the kept
                // child after it.
                gridRecebimentos.getChildren().set(gridRecebimentos.getChildren().size() - 1, FXMLLoader.load(MainApp.class.getResource("/fxml/RecebimentoItemComponent.fxml")));
                gridRecebimentos.getChildren().add(gridRecebimentos.getChildren().size(), add);
            }
            // cardAdd is removed even when no card was added.
            gridRecebimentos.getChildren().remove(cardAdd);
        } catch (IOException ex) {
            // If loading fails, the grid is left as it was before the call.
            Logger.getLogger(RecebimentoItemController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    public void sair(ActionEvent event) {
        // Any exception, such as a missing fechamentoContaController, is swallowed so that the
        // window still closes.
        try {
            if (fechamentoContaController.region != null) {
                fechamentoContaController.region.setVisible(false);
            }
        } catch (Exception e) {
        }
        Modulo.fecharJanela(gridRecebimentos.getScene());
    }

    @FXML
    public void onClick(MouseEvent event) {
    }

    @FXML
    public void selectRestItens(ActionEvent event) {
        // The two buttons form a rounded toggle; the active half is highlighted and the other is
        // made transparent.
        btnRest.setStyle("-fx-background-color:  rgba(255,255,255,.4); -fx-background-radius: 50 0 0 50");
        btnReceived.setStyle("-fx-background-color:  transparent; -fx-background-radius:  0 50 50 0");

        // Shows the table of items still to be split.
        visibleTable.setValue(true);
    }

    @FXML
    public void selectReceivedItens(ActionEvent event) {
        btnReceived.setStyle("-fx-background-color:  rgba(255,255,255,.4); -fx-background-radius:  0 50 50 0");
        btnRest.setStyle("-fx-background-color:  transparent; -fx-background-radius: 50 0 0 50");

        // Shows the table of received items.
        visibleTable.setValue(false);
    }

    /**
     * Builds the product cell. The left column holds the name, the optional message and the
     * quantity with its unit; the right column holds the total and the service fee if there is
     * one. Both branches of the unidade test compute quantity × price.
     */
    public VBox createRowRestantes(Pedido_item pi, Boolean unidade) {

        VBox box = new VBox();
        pi.getItensRecebidos();
        Label produto = new Label(pi.getProduto());
        setStyle(produto, "12");
        // The unit of measure is fetched through produtoDao for each cell that is built.
        Label qnt = new Label(OUtils.isInteiroReturn(pi.getQuantidade()).toString() + " " + SessaoController.defaultDao.produtoDao.getUnidadeMedidade(pi.getId_produto()));
        Label servico = null;

        // The fee label is created only for a positive fee; a null fee skips it.
        if (pi.getTaxa_servico_valor() != null && pi.getTaxa_servico_valor().doubleValue() > 0d) {
            servico = new Label("serviços (" + OUtils.formataParaMoeda(pi.getTaxa_servico_valor()) + ")");
            servico.setStyle("-fx-font-size: 9px; -fx-font-weight: 300");
        }

        setStyle(qnt, "11");
        // The total shown is quantity × price without the fee, so remaining quantity 1 at price 10
        // shows 10.
        Label total = new Label(OUtils.formataParaMoeda(unidade ? (pi.getQuantidade().multiply(pi.getPreco())) : (pi.getQuantidade().multiply(pi.getPreco()))));
        setStyle(total, "11");

        // Paid or empty rows get the struck-through stylesheet and are faded to 20% opacity.
        if ((pi.getSituacao() != null && pi.getSituacao().equals("Pago")) || pi.getQuantidade().doubleValue() == 0d) {
            total.getStylesheets().add("/styles/taxado.css");
            produto.getStylesheets().add("/styles/taxado.css");
            qnt.getStylesheets().add("/styles/taxado.css");
            box.setOpacity(0.2);
        }

        box.setAlignment(Pos.TOP_RIGHT);

        HBox box1 = new HBox();
        VBox box11 = new VBox();

        box11.getChildren().add(produto);

        // getMensagem must not be null here, or isEmpty throws.
        if (!pi.getMensagem().isEmpty()) {
            HBox hbox = new HBox();
            hbox.setStyle("-fx-padding:0px 0px 0px 0px;");

            // Occurrences of "||" are stripped before the message is shown.
            Label recado = new Label(pi.getMensagem().replace("||", ""));
            recado.setStyle("-fx-font-size: 12px; -fx-font-style:italic; -fx-padding: 2 5 2 5; -fx-border-color: #ccc; -fx-border-radius: 5px");

            hbox.getChildren().add(recado);
            box11.getChildren().add(hbox);
        }

        box11.getChildren().add(qnt);

        // The left column grows so that the totals stay pushed to the right edge.
        HBox.setHgrow(box11, Priority.ALWAYS);

        box1.getChildren().add(box11);

        VBox rowTot = new VBox();
        rowTot.setAlignment(Pos.TOP_RIGHT);
        rowTot.getChildren().addAll(total);
        if (servico != null) {
            rowTot.getChildren().addAll(servico);
        }

        box1.getChildren().add(rowTot);
        box.getChildren().add(box1);
        return box;
    }

    /**
     * Shared bold grey label style; only the font size varies.
     */
    private void setStyle(Label label, String size) {
        label.setStyle("-fx-font-size: " + size + "px; -fx-font-weight: bold; -fx-text-fill: #616161");
    }
}
