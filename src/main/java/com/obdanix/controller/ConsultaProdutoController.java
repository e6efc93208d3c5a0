/*
 * A JavaFX product lookup dialog. It keeps the full product list in dataProdutos and shows its
 * filtered copy, produtosFiltrados, in the table, rebuilding that copy whenever the list or the
 * search text changes. A caller stores itself in one of the static controller fields and then
 * calls init(), which shows the caller's overlay region and loads the products from the session
 * cache. Confirming, double-clicking or pressing Enter stores the chosen row in
 * produtoSelecionado. close() then re-reads that product by id and hands it to every caller field
 * that is set, before clearing those references.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Produto;
import com.obdanix.animations.FadeInUpTransition;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.stage.WindowEvent;

import org.comtel2000.keyboard.control.KeyBoardPopup;
import org.comtel2000.keyboard.control.KeyBoardPopupBuilder;

public class ConsultaProdutoController implements Initializable {

    @FXML
    public TextField iptPesquisa;
    @FXML
    private Label lblProdutoSelecionado;
    @FXML
    private Button btnCancelar;
    @FXML
    private Button btnConfirmar;
    @FXML
    private TableView<Produto> tblProdutos;
    @FXML
    private TableColumn<Produto, VBox> colProduto;
    @FXML
    private TableColumn<Produto, String> colPreco;
    @FXML
    private TableColumn<Produto, ?> colBarras;
    @FXML
    private TableColumn<Produto, VBox> colEstoque;
    @FXML
    private TableColumn<Produto, VBox> colTipo;

    /**
     * dataProdutos holds every loaded product, and produtosFiltrados is the only list the table is
     * bound to. updateFilteredData rebuilds the second from the first, so rows must be added to
     * dataProdutos, never directly to the table.
     */
    private final ObservableList<Produto> dataProdutos = FXCollections.observableArrayList();
    private final ObservableList<Produto> produtosFiltrados = FXCollections.observableArrayList();

    @FXML
    private AnchorPane conteudo;
    /**
     * Shared between instances. init and empty-area clicks set it to a blank Produto, cancelar
     * sets it to null, and close forwards it only when it is non-null.
     */
    public static Produto produtoSelecionado;
    /**
     * Caller references are set before init. close forwards the selection to each non-null one and
     * then nulls it, so the next opening starts with no caller.
     */
    public static HomeController homeController = null;
    public static PedidoBalcaoController balcaoController = null;
    public static BalancaController balancaController;
    public static NovaBalancaController novabalancaController;
    /**
     * Overlay taken from the home or balcao caller in init; every exit path hides it again when it
     * exists.
     */
    public static Region r;
    @FXML
    private Button btnTeclado;
    @FXML
    private Button btnRecarregar;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Deferred with runLater so the animation runs after the table is laid out.
        Platform.runLater(() -> {
            new FadeInUpTransition(tblProdutos).play();
        });
        AppControllerController.consultaProdutoController = this;

        // The barcode column reads the bean property cod_barra by reflection, so the value depends
        // on Produto's getter for that name.
        colBarras.setCellValueFactory(new PropertyValueFactory<>("cod_barra"));
        // The price shown depends on the open counter order type; see getPreco.
        colPreco.setCellValueFactory(cellData -> new SimpleStringProperty(getPreco(cellData.getValue())));

        // Each row builds fresh Label nodes: the upper-cased description above "#" plus the
        // reference.
        colProduto.setCellValueFactory(cellData -> {
            VBox vb = new VBox();
            Label produto = new Label(cellData.getValue().getDescricao().toUpperCase());
            produto.setStyle("-fx-font-size: 14px; -fx-text-fill: black; -fx-font-weight: bold;");
            Label cod = new Label("#" + cellData.getValue().getReferencia());
            cod.setStyle("-fx-font-size: 13px; -fx-text-fill: black;");
            vb.getChildren().addAll(produto, cod);
            return new SimpleObjectProperty<>(vb);
        });

        colTipo.setCellValueFactory(cellData -> {
            VBox vb = new VBox();
            // A scale icon marks products flagged for weighing; every other product gets a barcode
            // icon.
            FontAwesomeIconView fi = (cellData.getValue()).getBalanca()
                    ? new FontAwesomeIconView(FontAwesomeIcon.BALANCE_SCALE)
                    : new FontAwesomeIconView(FontAwesomeIcon.BARCODE);
            fi.setFill(Paint.valueOf("03a9f4"));
            fi.setSize("22");
            vb.getChildren().add(fi);
            vb.setAlignment(Pos.CENTER);
            return new SimpleObjectProperty<>(vb);
        });

        colEstoque.setCellValueFactory(cellData -> {
            VBox vb = new VBox();
            Label estoque = new Label(cellData.getValue().getEstoque().toString());
            estoque.setStyle("-fx-font-size: 12px; -fx-text-fill: black;");
            vb.getChildren().addAll(estoque);

            // The second figure, in parentheses, appears only when estoqueReal is present and
            // positive; a zero or null value shows only the plain estoque.
            if (cellData.getValue().getEstoqueReal() != null && cellData.getValue().getEstoqueReal().doubleValue() > 0d) {
                Label estoqueReal = new Label("(" + cellData.getValue().getEstoqueReal() + ")");
                estoqueReal.setStyle("-fx-font-size: 12px; -fx-text-fill: black");
                vb.getChildren().addAll(estoqueReal);
            }
            return new SimpleObjectProperty<>(vb);
        });

        // Both listeners rebuild the filtered list. In init, addAll and setText("") therefore each
        // trigger a rebuild.
        dataProdutos.addListener((ListChangeListener<Produto>) (ListChangeListener.Change<? extends Produto> change) -> {
            updateFilteredData();
        });

        iptPesquisa.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            updateFilteredData();
        });

        registrarEsc();

    }

    /**
     * Starts from the regular price and replaces it only when a counter order is open. Example:
     * preco 10, preco_balcao 8, tipo "BALCAO" gives 8 formatted, because the match ignores case.
     * An alternative price of zero or less is never used.
     */
    private String getPreco(Produto p) {
        String preco = OUtils.formataParaMoeda(p.getPreco());
        if (p.getPreco_balcao().doubleValue() > 0d && balcaoController != null) {
            if (PedidoBalcaoController.tipo.equalsIgnoreCase("balcao")) {
                preco = OUtils.formataParaMoeda(p.getPreco_balcao());
            }
        }

        if (p.getPreco_delivery().doubleValue() > 0d && balcaoController != null) {
            if (PedidoBalcaoController.tipo.equalsIgnoreCase("delivery")) {
                preco = OUtils.formataParaMoeda(p.getPreco_delivery());
            }
        }

        return preco;
    }

    /**
     * The Escape handler is attached to each direct child of conteudo, not to conteudo itself.
     * Escape closes the window and clears both lists without going through close, so no caller
     * receives a product.
     */
    private void registrarEsc() {
        conteudo.getChildren().stream().forEach((n) -> {
            n.setOnKeyPressed((event) -> {
                if (event.getCode() == KeyCode.ESCAPE) {
                    if (r != null) {
                        r.setVisible(false);
                    }
                    Modulo.fecharJanela(iptPesquisa.getScene());
                    dataProdutos.clear();
                    produtosFiltrados.clear();
                }
            });
        });
        // Confirm stays disabled while the table has no selected row.
        btnConfirmar
                .disableProperty()
                .bind(
                        Bindings
                                .isNull(tblProdutos.getSelectionModel().selectedItemProperty())
                );
    }

    @FXML
    private void cancelar(ActionEvent event) throws IOException {
        iptPesquisa.setText("");
        produtoSelecionado = null;
        if (r != null) {
            r.setVisible(false);
        }
        if (homeController != null) {
            homeController.iptProduto.clear();
            homeController.iptProduto.requestFocus();
        } else if (balcaoController != null) {
            balcaoController.iptPesquisarProduto.clear();
            balcaoController.iptPesquisarProduto.requestFocus();
        }
        AppControllerController.consultaProdutoController = null;
        AppControllerController.pConsultarProdutoController = null;
        close();
    }

    @FXML
    private void confirmar(ActionEvent event) throws IOException {
        iptPesquisa.setText("");
        if (r != null) {
            r.setVisible(false);
        }
        close();
    }

    /**
     * The window is closed first. Each non-null caller then receives a fresh copy loaded by id
     * through produtoService.getByID, not the table row. If several callers are set, each one gets
     * its own copy. notaSerieDController is read from AppControllerController and is left set
     * afterwards.
     */
    private void close() {
        Modulo.fecharJanela(conteudo.getScene());
        if (homeController != null) {
            if (produtoSelecionado != null) {
                homeController.carregarProdutoPesquisado(
                        (Produto) SessaoController.defaultDao.produtoService.getByID(produtoSelecionado.getId_produto(), new Produto())
                );
            }
            homeController = null;
        }
        if (balcaoController != null) {
            if (produtoSelecionado != null) {
                balcaoController.balcaoView.carregaProdutoPesquisado(
                        (Produto) SessaoController.defaultDao.produtoService.getByID(produtoSelecionado.getId_produto(), new Produto())
                );
            }
            balcaoController = null;
        }

        if (balancaController != null) {
            if (produtoSelecionado != null) {
                balancaController.setProdutoAdicional(
                        (Produto) SessaoController.defaultDao.produtoService.getByID(produtoSelecionado.getId_produto(), new Produto())
                );
            }
            balancaController = null;
        }

        if (novabalancaController != null) {
            if (produtoSelecionado != null) {
                novabalancaController.setProdutoAdicional(
                        (Produto) SessaoController.defaultDao.produtoService.getByID(produtoSelecionado.getId_produto(), new Produto())
                );
            }
            novabalancaController = null;
        }

        if (AppControllerController.notaSerieDController != null) {
            if (produtoSelecionado != null) {
                AppControllerController.notaSerieDController.carregaProdutoPesquisado(
                        (Produto) SessaoController.defaultDao.produtoService.getByID(produtoSelecionado.getId_produto(), new Produto())
                );
            }

        }
        dataProdutos.clear();
        produtosFiltrados.clear();
        AppControllerController.consultaProdutoController = null;
        AppControllerController.pConsultarProdutoController = null;
    }

    /**
     * Needs the scene to be attached already, because it installs a close-request handler on
     * conteudo's window. The home caller's region takes priority over the balcao one.
     */
    public void init() {
        dataProdutos.clear();
        if (homeController != null) {
            r = homeController.region;
        } else if (balcaoController != null) {
            r = balcaoController.region;
        }
        if (r != null) {
            r.setVisible(true);
        }

        conteudo.getScene().getWindow().setOnCloseRequest((WindowEvent event) -> {
            if (r != null) {
                r.setVisible(false);
            }
        });
        // The product list is loaded from the DAO only when the session cache is null. Temporary
        // stock is reloaded in both branches, so stock figures refresh on every opening.
        if (SessaoController.produtosPesquisados == null) {
            SessaoController.produtosPesquisados = new ArrayList<>();
            SessaoController.produtosPesquisados = SessaoController.defaultDao.produtoDao.listarProdutosVendeDireto();
            SessaoController.carregarEstoqueTemporario();
        } else {
            SessaoController.carregarEstoqueTemporario();
        }

        // Triggers the list listener, which runs updateFilteredData.
        dataProdutos.addAll(SessaoController.produtosPesquisados);

        iptPesquisa.setText("");
        produtosFiltrados.clear();
        produtosFiltrados.addAll(dataProdutos);
        tblProdutos.setItems(produtosFiltrados);
        Platform.runLater(() -> {
            new FadeInUpTransition(tblProdutos).play();
        });
        tblProdutos.refresh();
        // A blank Produto rather than null, so close still forwards unless cancel or a selection
        // replaces it.
        produtoSelecionado = new Produto();
        lblProdutoSelecionado.setText("");
    }

    @FXML
    private void selecionarItem(MouseEvent event) throws IOException {
        // A double-click on a selected row confirms at once, and a single click only updates the
        // label. A click that leaves no selection resets the stored product and the label.
        if (tblProdutos.getSelectionModel().getSelectedItem() != null && event.getClickCount() == 2) {
            SelecionaOItemDaConsulta();
        } else if (tblProdutos.getSelectionModel().getSelectedItem() != null) {
            mudarLabel();
        } else {
            produtoSelecionado = new Produto();
            lblProdutoSelecionado.setText("");
        }
    }

    private void mudarLabel() {
        if (tblProdutos.getSelectionModel().getSelectedItem() != null) {
            produtoSelecionado = (Produto) tblProdutos.getSelectionModel().getSelectedItem();
            lblProdutoSelecionado.setText(produtoSelecionado.getDescricao());
        }
    }

    /**
     * The table's items are rebuilt in place, so any existing sort would otherwise be lost.
     */
    public void updateFilteredData() {
        produtosFiltrados.clear();

        dataProdutos.stream().filter((p) -> (matchesFilter(p))).forEach((p) -> {
            produtosFiltrados.add(p);
        });

        // must re-sort table after items changed
        reapplyTableSortOrder();
    }

    /**
     * Decomposes characters (NFD) and drops the combining marks, so "Pão" becomes "Pao" and
     * accented and plain searches compare equal.
     */
    public String getOnlyStrings(String s) {
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s = s.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
        return s;
    }

    /**
     * A row matches if its reference equals the lowercased filter exactly, or if its
     * accent-stripped, lowercased description contains it. Example: "Café" becomes "cafe" and
     * matches "CAFE PILAO". A reference containing uppercase letters can match only through the
     * description. The filter cannot be null at that point, so a null reference never matches.
     */
    private boolean matchesFilter(Produto person) {
        String filterString = getOnlyStrings(iptPesquisa.getText());
        if (filterString == null || filterString.isEmpty()) {
            // No filter --> Add all.
            return true;
        }

        String lowerCaseFilterString = filterString.toLowerCase();
        String descricao = getOnlyStrings(person.getDescricao());

        if ((person.getReferencia() == null) ? lowerCaseFilterString == null : person.getReferencia().equals(lowerCaseFilterString)) {
            return true;
        } else if (descricao.toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        }
        return false; // Does not match
    }

    private void reapplyTableSortOrder() {
        // Copying, clearing and re-adding the same columns makes TableView sort its items again.
        ArrayList<TableColumn<Produto, ?>> sortOrder = new ArrayList<>(tblProdutos.getSortOrder());
        tblProdutos.getSortOrder().clear();
        tblProdutos.getSortOrder().addAll(sortOrder);
    }

    @FXML
    private void enterPesquisa(KeyEvent event) {
        if (event.getCode().equals(KeyCode.ENTER)) {
            if (tblProdutos.getSelectionModel().getSelectedItem() == null && tblProdutos.getItems().size() > 0 && iptPesquisa.getText().length() > 0) {
                produtoSelecionado = (Produto) tblProdutos.getItems().get(0);

                try {
                    if (homeController != null) {
                        homeController.carregarProdutoPesquisado(
                                produtoSelecionado
                        );
                    }
                } catch (Exception e) {
                }

                if (balcaoController != null) {
                    balcaoController.balcaoView.carregaProdutoPesquisado(
                            produtoSelecionado
                    );
                }
                if (AppControllerController.notaSerieDController != null) {
                    AppControllerController.notaSerieDController.carregaProdutoPesquisado(
                            produtoSelecionado
                    );
                }
                if (balancaController != null && produtoSelecionado != null) {
                    balancaController.setProdutoAdicional(produtoSelecionado);
                    balancaController = null;
                }

                if (r != null) {
                    r.setVisible(false);
                }
                close();
            }
        } else if (event.getCode().equals(KeyCode.DOWN) && tblProdutos.getItems().size() > 0) {
            tblProdutos.requestFocus();
            tblProdutos.getSelectionModel().select(tblProdutos.getItems().get(0));
            produtoSelecionado = (Produto) tblProdutos.getItems().get(0);
        }
    }

    @FXML
    private void mudarSelecao(KeyEvent event) {
        if (event.getCode().equals(KeyCode.DOWN)) {
            mudarLabel();
        } else if (event.getCode().equals(KeyCode.ENTER) && tblProdutos.getSelectionModel().getSelectedItem() != null) {
            SelecionaOItemDaConsulta();
        }
    }

    /**
     * Reads the selection directly, so callers must make sure a row is selected; the Enter path
     * checks this first.
     */
    public void SelecionaOItemDaConsulta() {
        produtoSelecionado = (Produto) tblProdutos.getSelectionModel().getSelectedItem();
        if (r != null) {
            r.setVisible(false);
        }
        close();
    }

    @FXML
    private void abreTeclado(ActionEvent event) {
        // Focus moves to the search field before the numeric popup keyboard is shown over this
        // window.
        iptPesquisa.requestFocus();
        KeyBoardPopupBuilder popKey = KeyBoardPopupBuilder.create();
        popKey.layer(org.comtel2000.keyboard.control.DefaultLayer.NUMBLOCK);
        popKey.initLocale(Locale.US);

        KeyBoardPopup pop = popKey.build();
        pop.getKeyBoard();
        pop.show(btnTeclado.getScene().getWindow());

    }

    @FXML
    private void recarregarProdutos(ActionEvent event) {
        // Clearing the session cache makes init fetch the product list from the DAO again instead
        // of reusing the stored one.
        SessaoController.produtosPesquisados = null;
        init();
    }

}
