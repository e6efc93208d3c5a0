/*
 * JavaFX controller for a screen where scanned ticket codes are typed or read into a field, looked
 * up as order items and collected in a table with a running total. Each code is checked in turn:
 * not already in the table, found under an order of type 'B', not yet marked as taken, and not
 * past its expiry date. Checkout marks every listed item as taken and saves it, then groups the
 * items by order and deducts stock once per order. The list obItens is shared by the table, the
 * total label, the per-row delete buttons and checkout.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.OUtils;
import com.obdanix.view.FechamentoContaEstoqueAnother;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.text.Font;
import javafx.util.Callback;

public class CheckoutFichasController implements Initializable {

    @FXML
    private TableView<Pedido_item> tblItens;

    @FXML
    private TableColumn<Pedido_item, HBox> colDescricao;

    @FXML
    private TableColumn<Pedido_item, HBox> colQnt;

    @FXML
    private TableColumn<Pedido_item, HBox> colButtton;
    /**
     * Backing list for the table and the total. Checkout swaps in a new list, so every change is
     * followed by setItems to keep the table pointing at the current one.
     */
    private ObservableList<Pedido_item> obItens = FXCollections.observableArrayList();

    @FXML
    private Button btnCheck;

    @FXML
    private TextField iptFichas;
    @FXML
    private Label lblTotal;
    /**
     * Does the per-order stock deduction that baixarEstoque delegates to.
     */
    FechamentoContaEstoqueAnother estoque = new FechamentoContaEstoqueAnother("local");

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Bindings.isNull only disables the button while the text is null; an empty string still
        // enables it.
        btnCheck.disableProperty().bind(Bindings.isNull(iptFichas.textProperty()));

        // Each factory builds a fresh HBox per cell and wraps it in a property, so cells show
        // nodes rather than raw values.
        colDescricao.setCellValueFactory((Callback<TableColumn.CellDataFeatures<Pedido_item, HBox>, ObservableValue<HBox>>) cellData -> {
            HBox vb = new HBox();

           HBox PRODUTO = new HBox();

            HBox.setHgrow(vb, Priority.ALWAYS);
            
            PRODUTO.getChildren().add(generate(cellData.getValue().getProduto()));

            vb.getChildren().addAll(PRODUTO);
            vb.setSpacing(20);

            return new SimpleObjectProperty(vb);
        });
        colQnt.setCellValueFactory((Callback<TableColumn.CellDataFeatures<Pedido_item, HBox>, ObservableValue<HBox>>) cellData -> {
            HBox vb = new HBox();

            HBox PRODUTO = new HBox();
            PRODUTO.getChildren().add(generate(" x " + cellData.getValue().getQuantidade()));
            vb.getChildren().addAll(PRODUTO);
            vb.setSpacing(20);

            return new SimpleObjectProperty(vb);
        });
        // The delete button removes its own row's item from obItens and then recomputes the total.
        colButtton.setCellValueFactory((Callback<TableColumn.CellDataFeatures<Pedido_item, HBox>, ObservableValue<HBox>>) cellData -> {
            HBox BUTTON = new HBox();

            Button button = new Button();
            button.setStyle("-fx-min-width: 70px;-fx-pref-height: 70px;  ");
            button.getStyleClass().add("btn-danger");
            button.getStyleClass().add("Excluir-top");
            button.setOnAction((ActionEvent event) -> {

                obItens.remove(cellData.getValue());
                tblItens.setItems(obItens);
                totalizar();
            });

            BUTTON.getChildren().add(button);

            return new SimpleObjectProperty(BUTTON);
        });
    }

    /**
     * Shared by the cell factories, so descriptions and quantities use the same large blue font.
     */
    public Label generate(String text) {
        Label l = new Label(text);
        l.setFont(Font.font(40));
        l.setStyle("-fx-text-fill:#30a5ff");
        return l;
    }

    @FXML
    private void confirmar(ActionEvent event) {
        pegaItem();
    }

    @FXML
    private void checkout(ActionEvent event) {
        // Groups items by order before they are saved. For example, items 10 and 11 of order 5 and
        // item 12 of order 7 give two lists, so baixarEstoque runs twice.
        Collection<List<Pedido_item>> pedidosI = obItens.stream().collect(Collectors.groupingBy(item -> item.getId_pedido())).values();
        List<Pedido_item> itensx = new ArrayList<>();

        // Every item is flagged and saved before any stock is deducted.
        obItens.forEach((p) -> {
            p.setBaixado(true);

            SessaoController.defaultDao.pedidoItemService.mergenoreturn(p);
        });

        pedidosI.forEach((i) -> {
            baixarEstoque(i);

        });

        Mensagem.mesagemInfo("Fichas baixadas com sucesso!", iptFichas.getScene().getWindow());
        // A new list is created instead of clearing the old one, so the table must be re-pointed
        // to it.
        obItens = FXCollections.observableArrayList();
        tblItens.setItems(obItens);
        iptFichas.setText("");
        totalizar();
    }

    public void baixarEstoque(List<Pedido_item> itens) {

        // Only the first item of the group is checked for existing stock rows. If it has none, the
        // whole group is deducted. Lists from groupingBy are never empty, so get(0) is always
        // present.
        Boolean naoBaixouEstoque = SessaoController.defaultDao.estoqueProdutoService.CustomQueryInteger("Select count(*) from estoque_produto where id_pedido_item = " + itens.get(0).getId_pedido_item()) == 0;
        System.out.println("VAI BAIXAR O ESTOQUE DO PEDIDO  - " + naoBaixouEstoque);

        if (naoBaixouEstoque) {
            estoque.baixarEstoque(SessaoController.defaultDao.pedidoService.getByID(itens.get(0).getId_pedido(), new Pedido()), itens);
        }

    }

    @FXML
    private void onEnter(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            pegaItem();
        }
    }

    /**
     * Non-numeric input makes parseInt throw. For example, "000000000000123" becomes "123" and
     * then 123.
     */
    public void pegaItem() throws NumberFormatException {
        // strip the zero padding of the scanned code to get the item id
        Integer pedidoItem = Integer.parseInt(iptFichas.getText().replace("000000000000", ""));
        // Rejects a code that is already in the table before querying the database.
        if (obItens.stream().filter(p -> p.getId_pedido_item().equals(pedidoItem)).count() == 0) {
            // The subquery only accepts items whose order has tipo_pedido 'B'. Any other item
            // comes back as null and is reported as not found.
            Pedido_item item = SessaoController.defaultDao.pedidoItemService.getByIDCustomQuery("select * from pedido_item p where p.id_pedido_item = " + pedidoItem + "  "
                    + "and p.id_pedido = (select pp.id_pedido from pedido pp where pp.tipo_pedido = 'B' and pp.id_pedido = p.id_pedido)", new Pedido_item());
            if (item == null) {
                Mensagem.mesagemAlerta("Ficha não encontrada!!", iptFichas.getScene().getWindow());
                return;
            }
            if (!item.getBaixado()) {
                // Expiry is compared with the current moment, so an item that expires later today
                // still passes.
                if (item.getDt_vencimento().before(new Date())) {
                    Mensagem.mesagemAlerta("Esta ficha já está vencida!", iptFichas.getScene().getWindow());
                    iptFichas.requestFocus();
                    iptFichas.selectAll();
                } else {
                    obItens.add(item);
                    tblItens.setItems(obItens);
                    totalizar();
                    // On success the field is emptied for the next scan. The error branches select
                    // the text instead, so the next scan overwrites it.
                    iptFichas.setText("");

                }

            } else {
                Mensagem.mesagemAlerta("Esta ficha já foi baixada!", iptFichas.getScene().getWindow());
                iptFichas.requestFocus();
                iptFichas.selectAll();
            }
        } else {
            Mensagem.mesagemAlerta("Este ticket já foi importado!", iptFichas.getScene().getWindow());
            iptFichas.requestFocus();
            iptFichas.selectAll();
        }
    }

    public void totalizar() {
        // Sums getTotal from zero, so an empty table shows the formatted zero amount.
        lblTotal.setText(OUtils.formataParaMoeda(obItens.stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add)));
    }
}
