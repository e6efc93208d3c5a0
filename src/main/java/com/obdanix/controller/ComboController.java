/*
 * JavaFX controller for a screen where an order item is built from combo or assembly choices and
 * then sent either to a counter order or to the session's temporary item list. A ComboView created
 * in init owns the working lists (itens, itensCombos, etaps, qntos), and the handlers here edit
 * those lists and then ask the view to rebuild its grids and tree table. Child choices are stored
 * as a JSON list of Pedido_item in each parent's sabores_pizza field, so every edit parses that
 * JSON, changes it and writes it back. Either balcaoController or homeController must be set
 * before registrar runs, because that choice decides where the finished items go and which window
 * closes.
 */
package com.obdanix.controller;

import com.google.gson.reflect.TypeToken;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.model.Ficha_tecnica;
import com.obdanix.ECF.model.Grupo;
import com.obdanix.ECF.model.Grupo_montagem_produto;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Produto_montagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.view.ComboView;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

public class ComboController implements Initializable {

    public GridPane idGridAcao;

    /**
     * Step index moved by voltar and proximo; when comboView has a single stage it is pinned to 1
     * instead.
     */
    public int selecaoAtual = 0;
    /**
     * Static so a caller can set it before this screen loads; when non-null, registrar and
     * cancelar close this window instead of going home, and registrar clears it after use.
     */
    public static PedidoBalcaoController balcaoController;
    /**
     * Read by registrar only when balcaoController is null, to recompute the home totals; cleared
     * after that use.
     */
    public static HomeController homeController;

    /**
     * Rebuilt from comboView.itens on every registrar call, so a call that stops at an alert
     * leaves nothing duplicated for the next attempt.
     */
    private List<Pedido_item> pedidos;
    public ComboView comboView;

    public String corrente;
    /**
     * When null or empty, pesquisar lists the assembly products of gmp instead, so gmp must be set
     * in that case.
     */
    public List<Produto> produtosCorrentes;
    public Grupo_montagem_produto gmp;
    public Produto_montagem pm;
    public Grupo g;

    @FXML
    private AnchorPane conteudo;
    @FXML
    public AnchorPane conteudoCentral;

    @FXML
    public Button btnVoltar;

    @FXML
    public Label lblTopo;

    @FXML
    public Button btnProximo;

    @FXML
    private Button btnApagar;

    @FXML
    public Label lblValorTotal;

    @FXML
    private Button btnRegistrar;

    @FXML
    private Button btnCancelar;

    @FXML
    public TreeTableView<Pedido_item> tableView;
    @FXML
    private TreeTableColumn<Pedido_item, String> colProduto;
    @FXML
    private TreeTableColumn<Pedido_item, String> colPreco;
    @FXML
    private TreeTableColumn<Pedido_item, String> colQnt;

    @FXML
    public ScrollPane scrollProdutos;

    @FXML
    private Button btnPesquisar;

    @FXML
    public Region region;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        init();
    }

    public void init() {
        // Each description is looked up through the DAO by product id every time a cell is
        // rendered; price shows the item total formatted as currency.
        colProduto.setCellValueFactory((TreeTableColumn.CellDataFeatures<Pedido_item, String> param)
                -> new SimpleStringProperty(SessaoController.defaultDao.produtoDao.getDescricao(param.getValue().getValue().getId_produto())));
        colPreco.setCellValueFactory((TreeTableColumn.CellDataFeatures<Pedido_item, String> param)
                -> new SimpleStringProperty(OUtils.formataParaMoeda(param.getValue().getValue().getTotal())));
        colQnt.setCellValueFactory((TreeTableColumn.CellDataFeatures<Pedido_item, String> param)
                -> new SimpleStringProperty(param.getValue().getValue().getQuantidade().toString()));

        pedidos = new ArrayList<>();
        comboView = new ComboView(this);
        comboView.gridProdutosPrincipal();
        lblTopo.setText("Faça o pedido!");
        // Both navigation buttons start disabled on a fresh screen.
        btnProximo.setDisable(true);
        btnVoltar.setDisable(true);

        // Primary click lowers the quantity by one but never below 1 (3 becomes 2; at 1 the
        // handler returns with nothing recomputed). Secondary click copies the item through
        // comboView and rebuilds the tree. Both paths then recompute the selected item's total as
        // quantity × price, for example 2 × 12.50 = 25.00, and refresh the combo totals.
        tableView.setOnMouseClicked(event -> {
            // Returns when nothing is selected or the selected tree item holds no value.
            if (tableView.getSelectionModel() == null || tableView.getSelectionModel().getSelectedItem() == null || tableView.getSelectionModel().getSelectedItem().getValue() == null) {
                return;
            }
            if (event.getButton() == MouseButton.PRIMARY) {
                if (tableView.getSelectionModel().getSelectedItem().getValue().getQuantidade().doubleValue() > 1) {
                    tableView.getSelectionModel().getSelectedItem().getValue().setQuantidade(tableView.getSelectionModel().getSelectedItem().getValue().getQuantidade().subtract(BigDecimal.ONE));
                } else {
                    return;
                }
            } else if (event.getButton() == MouseButton.SECONDARY) {
                Pedido_item pi = tableView.getSelectionModel().getSelectedItem().getValue();
                comboView.copiaItem(pi);
                comboView.processaTreeTableView();
            }
            tableView.getSelectionModel().getSelectedItem().getValue().setTotal(tableView.getSelectionModel().getSelectedItem().getValue().getQuantidade().multiply(tableView.getSelectionModel().getSelectedItem().getValue().getPreco()));
            comboView.processarItensCombo();
            comboView.calcularTotal();
            tableView.refresh();
        });

        // Keeps the delete button enabled only while some row is selected.
        tableView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<TreeItem<Pedido_item>>() {
            @Override
            public void changed(ObservableValue<? extends TreeItem<Pedido_item>> observable, TreeItem<Pedido_item> oldValue, TreeItem<Pedido_item> newValue) {
                if (newValue != null) {
                    btnApagar.setDisable(false);
                } else {
                    btnApagar.setDisable(true);
                }
            }
        });

    }

    @FXML
    private void registrar(ActionEvent event) {
        pedidos.clear();
        pedidos.addAll(comboView.itens);
        List<Pedido_item> pii = new ArrayList<>();
        for (Pedido_item pi : pedidos) { // Laço para preparar os itens de combo e de montagem
            // Rounds to cents half up (10.005 becomes 10.01); any total of 0.01 or less stops the
            // whole registration with an alert, and nothing is dispatched.
            pi.setTotal(pi.getTotal().setScale(2, RoundingMode.HALF_UP));
            if (pi.getTotal().doubleValue() <= 0.01) {
                MetreMessage.dialogAlert("O Produto " + pi.getProduto() + " está com o total zerado!\nRemova-o e lance-o novamente selecionando os itens da montagem!", region, lblTopo.getScene().getWindow());
                return;
            }
            // The product is reloaded so description, event, scale flag and service-fee flag come
            // from the stored product, not from the item.
            Produto pro = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());
            pi.setProduto(pro.getDescricao());
            pi.setEvento(pro.getEvento());
            pi.setBalanca(pro.getBalanca());
            pi.setIncide_taxa_servico(pro.getIncide_taxa_servico());

            // Service fee is total × rate / 100 with the rounding context from ControllerUtils,
            // for example 50.00 at 10 gives 5.00. It is zero when there is no current order, the
            // item is exempt, or the rate is not positive.
            if (SessaoController.pedidoCorrente != null) {
                if (pi.getIncide_taxa_servico() && SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0) {
                    pi.setTaxa_servico_valor((pi.getTotal().multiply(SessaoController.pedidoCorrente.getTaxa_servico())).divide(new BigDecimal(100), ControllerUtils.arredondamentoTaxaServico));
                } else {
                    pi.setTaxa_servico_valor(new BigDecimal(BigInteger.ZERO));
                }
            } else {
                pi.setTaxa_servico_valor(new BigDecimal(BigInteger.ZERO));
            }

            // Combo branch: the message becomes one line per chosen item, " qty x name", followed
            // directly by the item's original note with no separator.
            if (pro.getEvento().equals("Combo")) {
                StringBuilder mensagem = new StringBuilder();
                String recadoOriginal = "";
                if (!pi.getMensagem().isEmpty()) {
                    recadoOriginal = pi.getMensagem();
                }
                if (pi.getSabores_pizza() != null) {// SE FOR COMBO
                    Type listType = new TypeToken<ArrayList<Pedido_item>>() {
                    }.getType();
                    List<Pedido_item> itensDoCombo = OUtils.gson.fromJson(pi.getSabores_pizza(), listType);
                    String itensCombo = itensDoCombo.stream().map(i -> " " + i.getQuantidade() + " x " + i.getProduto()).collect(Collectors.joining("\n"));
                    mensagem.append(itensCombo);
                    mensagem.append(recadoOriginal);
                    pi.setMensagem(mensagem.toString());

                    // Each combo child is tagged with the parent's product id and its own
                    // description, inherits the parent's event, and gets "qty x combo description"
                    // as its message. A whole quantity is shown without decimals and any other is
                    // truncated to three places (2.000 shows as 2, 1.2505 as 1.250).
                    itensDoCombo.stream().map(itemCombo -> {
                        itemCombo.setSabores_pizza(pi.getId_produto().toString() + ": " + SessaoController.defaultDao.produtoDao.getDescricao(itemCombo.getId_produto()));
                        itemCombo.setEvento(pi.getEvento());
                        return itemCombo;
                    }).map(itemCombo -> {
                        itemCombo.setMensagem((OUtils.isInteiro(itemCombo.getQuantidade()) ? itemCombo.getQuantidade().setScale(0, RoundingMode.DOWN) : itemCombo.getQuantidade().setScale(3, RoundingMode.DOWN)) + " x " + pro.getDescricao());
                        return itemCombo;
                    }).forEach(itemCombo -> {
                        pii.add(itemCombo);
                    });
                }
            } else {
                // Non-combo branch: sabores_pizza is read as the assembly list; when it is null
                // the item keeps its message and cost unchanged.
                Type listType = new TypeToken<ArrayList<Pedido_item>>() {
                }.getType();
                List<Pedido_item> itensDaMontagem = OUtils.gson.fromJson(pi.getSabores_pizza(), listType);
                if (itensDaMontagem != null) {
                    StringBuilder recado = new StringBuilder();
                    // Builds the note as one "||qty x description" line per assembly item.
                    itensDaMontagem.stream().forEach(itemMontagem -> recado.append("||").append(OUtils.isInteiro(itemMontagem.getQuantidade()) ? itemMontagem.getQuantidade().setScale(0, RoundingMode.DOWN) : itemMontagem.getQuantidade().setScale(3, RoundingMode.DOWN)).append(" x ").append(SessaoController.defaultDao.produtoDao.getDescricao(itemMontagem.getId_produto())).append("\n"));
                    try {//custo dos itens de composição
                        // Cost is the sum of each assembly component's product cost, with the
                        // component quantity not applied, plus quantity × cost for each
                        // technical-sheet line of the main product. For example, components at
                        // 2.00 and 1.50 plus a sheet line of 0.2 × 10.00 give 5.50. Any exception
                        // is only printed, and the cost keeps whatever was set before it.
                        pi.setCusto(itensDaMontagem.stream().map(m -> SessaoController.defaultDao.pedidoItemService.CustomQueryBigdecimal("select custo from produto where id_produto = " + m.getId_produto())).reduce(BigDecimal.ZERO, BigDecimal::add));
                        //Pegando e consultando todos os itens da ficha técnica para calcular o custo
                        List<Ficha_tecnica> ficha = SessaoController.defaultDao.fichaTecnicaService.customSelect("select * from ficha_tecnica where id_produto_principal = " + pro.getId_produto(), new Ficha_tecnica());
                        for (Ficha_tecnica ficha_tecnica : ficha) {
                            BigDecimal qnt = ficha_tecnica.getQuantidade();
                            BigDecimal custo = SessaoController.defaultDao.produtoService.CustomQueryBigdecimal("select custo from produto where id_produto = " + ficha_tecnica.getId_produto());
                            pi.setCusto(pi.getCusto().add(qnt.multiply(custo)));
                        }
                    } catch (Exception e) {
                        System.out.println("ERRO AO CALCULAR O CUSTO");
                    }

                    // Fallback when no cost was found: the average cost if it is positive,
                    // otherwise the plain product cost.
                    if (pi.getCusto() == null || pi.getCusto().doubleValue() == 0) {
                        BigDecimal custo = (pro.getCusto_medio() == null || pro.getCusto_medio().doubleValue() <= 0) ? pro.getCusto() : pro.getCusto_medio();
                        pi.setCusto(custo);
                    }
                    pi.setMensagem(recado.toString());
                    if (pi.getTotal().doubleValue() <= 0.01) {
                        MetreMessage.dialogAlert("O Produto " + pi.getProduto() + " está com o total zerado!\nRemova-o e lance-o novamente selecionando os itens!", region, lblTopo.getScene().getWindow());
                        return;
                    }
                    pii.add(pi);
                }
            }
        }

        // Counter path: this window's scene closes and each item in pedidos is handed to the
        // counter view. Otherwise the items are appended to the session's temporary list, the
        // screen returns home, and homeController must be non-null for the totals refresh.
        if (balcaoController != null) {
            Modulo.fecharJanela(conteudo.getScene());
            for (Pedido_item pi : pedidos) {
                balcaoController.balcaoView.criarPedidoBalcao(pi);
            }
            balcaoController = null;
        } else {
            SessaoController.itensTemporarios.addAll(pedidos);
            Modulo.toHome2();
            homeController.processarTotalList();
            homeController = null;
        }
    }

    @FXML
    private void cancelar(ActionEvent event) {
        // Leaves without touching the session lists or the counter order.
        if (balcaoController != null) {
            Modulo.fecharJanela(conteudo.getScene());
        } else {
            Modulo.toHome2();
        }
    }

    @FXML
    private void voltar(ActionEvent event) {
        // qntos is reset to 0 in both branches before the grid reload; with a single stage the
        // index is forced to 1 instead of going back.
        selecaoAtual--;
        if (comboView.etaps.size() == 1) {
            selecaoAtual = 1;
            comboView.qntos = 0;
            comboView.carregarGridItemCombo("NORMAL");
        } else {
            comboView.qntos = 0;
            comboView.carregarGridItemCombo("NORMAL");
        }
    }

    @FXML
    private void proximo(ActionEvent event) {
        // Mirrors voltar, moving the step index forward instead.
        selecaoAtual++;
        if (comboView.etaps.size() == 1) {
            selecaoAtual = 1;
            comboView.qntos = 0;
            comboView.carregarGridItemCombo("NORMAL");
        } else {
            comboView.qntos = 0;
            comboView.carregarGridItemCombo("NORMAL");

        }
    }

    public void changeLabelTopo(String text) {
        lblTopo.setText(text);
    }

    /**
     * Recurses to the root first, so ancestors are expanded top-down; leaf items are never set
     * expanded.
     */
    public void expandTreeView(TreeItem<Pedido_item> selectedItem) {
        if (selectedItem != null) {
            expandTreeView(selectedItem.getParent());
            if (!selectedItem.isLeaf()) {
                selectedItem.setExpanded(true);
            }
        }
    }

    @FXML
    private void selectTable(MouseEvent event) {
        if (tableView.getSelectionModel().getSelectedItem() != null) {
            btnApagar.setDisable(false);
        } else {
            btnApagar.setDisable(true);
        }
        // A double click on a row whose item has no produto text asks for a quantity and sets that
        // row's total to price × qty (3 × 4.00 = 12.00). The parent's JSON list is then updated
        // with the edited child and written back.
        if (event.getClickCount() == 2 && tableView.getSelectionModel().getSelectedItem() != null && tableView.getTreeItem(tableView.getSelectionModel().getFocusedIndex()).getValue().getProduto() == null) {
            BigDecimal qnt = MetreMessage.dialogDecimal("Informe a quatidade!", region);
            Pedido_item root = new Pedido_item();
            root = tableView.getTreeItem(tableView.getSelectionModel().getFocusedIndex()).getParent().getValue();
            Pedido_item children = tableView.getSelectionModel().getSelectedItem().getValue();
            Type listType = new TypeToken<ArrayList<Pedido_item>>() {
            }.getType();
            List<Pedido_item> is = OUtils.gson.fromJson(root.getSabores_pizza(), listType);
            children.setQuantidade(qnt);
            children.setTotal(children.getPreco().multiply(qnt));

            // Finds the position of the first entry with the same product id; the child replaces
            // the entry at that position.
            int index = 0;
            for (Pedido_item i : is) {
                if (i.getId_produto().equals(children.getId_produto())) {
                    break;
                }
                index++;
            }
            is.set(index, children);
            root.setSabores_pizza(OUtils.gson.toJson(is));
            tableView.getTreeItem(tableView.getSelectionModel().getFocusedIndex()).getParent().setValue(root);
            // The edited list becomes the view's combo list before the totals and the tree are
            // rebuilt.
            comboView.itensCombos = is;
            comboView.processarItensCombo();
            comboView.processaTreeTableView();
            return;
        }
    }

    @FXML
    private void apagar(ActionEvent event) {
        Pedido_item root = new Pedido_item();
        // A row whose parent holds a value is a child choice. It is removed from the parent's JSON
        // list and from itensCombos, and when the product's valor_montagem_incidem flag is set its
        // price is subtracted from the parent total (30.00 − 5.00 = 25.00). Otherwise the row is a
        // top-level item and is removed from comboView.itens.
        if (tableView.getTreeItem(tableView.getSelectionModel().getFocusedIndex()).getParent().getValue() != null) {
            root = tableView.getTreeItem(tableView.getSelectionModel().getFocusedIndex()).getParent().getValue();
            Pedido_item children = tableView.getSelectionModel().getSelectedItem().getValue();
            Type listType = new TypeToken<ArrayList<Pedido_item>>() {
            }.getType();
            List<Pedido_item> is = OUtils.gson.fromJson(root.getSabores_pizza(), listType);
            Produto prod = SessaoController.defaultDao.produtoService.getByID(root.getId_produto(), new Produto());
            if (prod.getValor_montagem_incidem()) {//sE O CAMPO INCIDIR NO TOTAL O VALOR FOI INCREMENTADO AO TOTAL ENTÃO PRECISO TIRAR
                root.setTotal(root.getTotal().subtract(children.getPreco()));
            }
            is.remove(children);
            root.setSabores_pizza(OUtils.gson.toJson(is));
            comboView.itensCombos.remove(children);
            tableView.getSelectionModel().getSelectedItem().valueProperty().setValue(root);
        } else {
            root = tableView.getSelectionModel().getSelectedItem().getValue();
            comboView.itens.remove(root);
        }
        comboView.processarItensCombo();
        comboView.processaTreeTableView();
        // With no items left the main product grid is reloaded; otherwise the last item is
        // expanded and selected.
        if (comboView.itens.isEmpty()) {
            comboView.gridProdutosPrincipal();
            btnApagar.setDisable(true);
        } else {
            expandTreeView(tableView.getTreeItem(comboView.itens.size() - 1));
            tableView.getSelectionModel().selectLast();
        }

    }

    @FXML
    private void pesquisar(ActionEvent event) {
        // The product list, back-reference and list type are set on the static fields of
        // ConsultarMenuController before its window is opened.
        ConsultarMenuController.produtos = FXCollections.observableArrayList();
        ConsultarMenuController.comboController = this;
        if (produtosCorrentes == null || produtosCorrentes.size() == 0) {
            ConsultarMenuController.tipo = "montagem";
            List<Produto> prodes = new ArrayList<>();

            // Each assembly product of the gmp group is reloaded, and its price is replaced with
            // the price set for it in this group in produto_montagem.
            List<Produto_montagem> produtos = SessaoController.defaultDao.produtoDao.listarProdutosParaMontagemPorGrupo(gmp.getId_grupo_montagem_produto());
            for (Produto_montagem produto : produtos) {
                Produto proo = SessaoController.defaultDao.produtoService.getByID(produto.getId_produto(), new Produto());
                Produto_montagem pm = SessaoController.defaultDao.produtoMontagemService.getByIDCustomQuery("select pm.id_produto_montagem, pm.id_produto, pm.preco, pm.quantidade_max, pm.id_grupo_montagem_produto From produto_montagem  pm, produto p where pm.id_produto = p.id_produto and pm.id_produto = " + produto.getId_produto() + " and pm.id_grupo_montagem_produto = " + gmp.getId_grupo_montagem_produto() + " order by p.descricao ", new Produto_montagem());
                proo.setPreco(pm.getPreco());
                prodes.add(proo);
            }
            ConsultarMenuController.produtos.addAll(prodes);
        } else {
            // With a current product list, those products are passed as they are under the
            // "principais" type.
            ConsultarMenuController.tipo = "principais";
            ConsultarMenuController.produtos.addAll(produtosCorrentes);
        }
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/ConsultarMenuFXMl.fxml"), btnApagar.getScene().getWindow());

    }

}
