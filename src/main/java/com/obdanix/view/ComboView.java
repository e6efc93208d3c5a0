/*
 * Builds the product-selection screen for orders inside the controller's scroll pane, and keeps
 * the list of order items and its tree view up to date. A product button calls adicionarPedido,
 * which appends Pedido_item rows to itens, then processaTreeTableView redraws the tree and the
 * total. "Kit" products add one row per technical-sheet component. "Montagem" products start a
 * step sequence driven by etaps, comboController.selecaoAtual and qntos, where each pick in
 * criarPedidoMontagem is stored as JSON in the parent's sabores_pizza. processarItensCombo
 * reprices every item on each change, splitting "Combo" prices over their components. Grid,
 * current group and step index live on the shared ComboController.
 */
package com.obdanix.view;

import com.google.gson.reflect.TypeToken;
import com.rallato.rules.RulesUtil;
import com.obdanix.ECF.model.Ficha_tecnica;
import com.obdanix.ECF.model.Grupo;
import com.obdanix.ECF.model.Grupo_montagem_produto;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Produto_montagem;
import com.obdanix.controller.ComboController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

public class ComboView {

    /**
     * Owns the shared UI nodes and step state (idGridAcao, scrollProdutos, selecaoAtual, gmp,
     * lblTopo) that every method here reads and writes.
     */
    private ComboController comboController;
    /**
     * Top-level order rows in insertion order; each tree row and the displayed total come from
     * this list, while sub-items live only as JSON inside each row's sabores_pizza.
     */
    public List<Pedido_item> itens;
    private List<Pedido_item> itensMontagem;
    /**
     * The "Montagem" row currently being assembled; it is the same object added to itens, so
     * writing its sabores_pizza changes the listed row directly.
     */
    private Pedido_item itemPedido;
    static TreeItem<Pedido_item> item;
    /**
     * Static, so every instance and every button listener share one width value, which each grid
     * build and each resize reassigns.
     */
    static Number larguraButton = null;
    static Number alturaButton = 100;
    TreeItem<Pedido_item> root = new TreeItem<>();
    List<TreeItem<Pedido_item>> combos = new ArrayList<TreeItem<Pedido_item>>();
    /**
     * Picks made so far for the current assembly; replaced by an empty list each time a "Montagem"
     * product is added.
     */
    public List<Pedido_item> itensCombos = new ArrayList();
    private List<Pedido_item> itensCupom = new ArrayList<Pedido_item>();
    static Number width = 0, heigth = 0;
    /**
     * Assembly steps of the current "Montagem" product, indexed by comboController.selecaoAtual.
     */
    public List<Grupo_montagem_produto> etaps = new ArrayList<>();
    RulesUtil ru = new RulesUtil();
    /**
     * Picks still allowed in the current step: set to the step's maximum when the step loads,
     * decremented per pick, and at zero the view moves to the next step.
     */
    public Integer qntos = 0;
    /**
     * Minimum picks for the current step, taken from the step and defaulting to 0 when the step
     * has none.
     */
    public Integer qntMin = 0;
    public String toNext = "";

    /**
     * Replaces the controller's grid, current product list and group with fresh objects, so this
     * must be built before any grid method runs.
     */
    public ComboView(ComboController cc) {
        comboController = cc;
        itens = new ArrayList<>();
        itemPedido = new Pedido_item();
        comboController.idGridAcao = new GridPane();
        comboController.produtosCorrentes = new ArrayList<>();

        comboController.gmp = new Grupo_montagem_produto();
    }

    /**
     * The color string is placed straight after -fx-text-fill, so callers can append more
     * declarations after a semicolon, as in "white;-fx-font-weight: bold;". setStyle replaces any
     * earlier inline style.
     */
    public void stylizeLabe(Label label, Integer size, String color) {
        label.setFont(Font.font(size));
        label.setStyle("-fx-text-fill:" + color);
    }

    /**
     * Shows the top-level combo and assembly products as a grid of buttons; this is also the
     * screen shown again when an assembly finishes.
     */
    public void gridProdutosPrincipal() {
        comboController.idGridAcao.getChildren().clear();
        comboController.idGridAcao.setVgap(2);
        comboController.idGridAcao.setHgap(2);
        comboController.idGridAcao.setMinHeight(474);
        comboController.idGridAcao.setMinWidth(800);

        // The list is kept on the controller as the products currently shown.
        List<Produto> produtos = SessaoController.defaultDao.produtoDao.listarProdutosCombosMontagem();
        comboController.produtosCorrentes = produtos;
        comboController.gmp = new Grupo_montagem_produto();
        int row = 0;
        int coluna = 0;
        // Columns run 0 to qntidadeColunas inclusive, so the grid has four columns: the fifth
        // button wraps to row 1, column 0.
        int qntidadeColunas = 3;

        for (Produto pro : produtos) {
            VBox vbox = new VBox();
            HBox boxCodio = new HBox();
            Label codigo = new Label(pro.getReferencia() + "\n");
            stylizeLabe(codigo, 10, "white");
            boxCodio.getChildren().add(codigo);
            boxCodio.setAlignment(Pos.TOP_LEFT);

            HBox boxDescricao = new HBox();
            Label descricao = new Label(pro.getDescricao());
            stylizeLabe(descricao, 12, "white;-fx-font-weight: bold;");
            descricao.setAlignment(Pos.CENTER);
            descricao.setContentDisplay(ContentDisplay.RIGHT);
            descricao.setWrapText(true);
            boxDescricao.getChildren().add(descricao);
            boxDescricao.setAlignment(Pos.CENTER);

            vbox.getChildren().addAll(boxCodio, boxDescricao);
            HBox.setHgrow(vbox, Priority.NEVER);
            HBox.setHgrow(vbox, Priority.ALWAYS);

            Button button = new Button();
            VBox.setVgrow(button, Priority.ALWAYS);
            button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            button.setPrefSize(Double.MAX_VALUE, Double.MAX_VALUE);
            // "Montagem" products get their own style class, and every other event the primary
            // style.
            if (pro.getEvento().equals("Montagem")) {
                button.getStyleClass().add("btn-theme-j");
            } else {
                button.getStyleClass().add("btn-primary-j");
            }
              button.setStyle("-fx-font-size:13px; -fx-font-weigth:bold;");
            button.setFocusTraversable(false);
            button.setAlignment(Pos.CENTER);
            // Clicking shows the product and price at the top, adds the order rows, then redraws
            // the tree and total.
            button.setOnAction((event) -> {
                comboController.changeLabelTopo(pro.getDescricao() + " " + OUtils.formataParaMoeda(pro.getPreco()));
                adicionarPedido(pro);
                processaTreeTableView();
            });

            // Splits the pane width over four columns less a margin: an 800-pixel pane gives 800 /
            // 4 - 14 = 186 pixels per button.
            larguraButton = (comboController.scrollProdutos.getWidth() / (qntidadeColunas + 1) - 14);

            // Keeps each button at the computed width and a fixed 90-pixel height when the pane is
            // resized, using a 12-pixel margin instead of 14.
            comboController.scrollProdutos.widthProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
                larguraButton = (comboController.scrollProdutos.getWidth() / (qntidadeColunas + 1) - 12);
                button.setPrefSize((double) larguraButton, 90);
                button.setMinSize((double) larguraButton, 90);
                button.setMaxSize((double) larguraButton, 90);
            });

            button.setPrefSize((double) larguraButton, 90);
            button.setMinSize((double) larguraButton, 90);
            button.setMaxSize((double) larguraButton, 90);
            descricao.widthProperty().add(button.widthProperty());
            VBox.setVgrow(button, Priority.ALWAYS);
            vbox.getChildren().add(descricao);
            button.setGraphic(vbox);

            comboController.idGridAcao.add(button, coluna, row);

            if (++coluna > qntidadeColunas) {
                coluna = 0;
                row++;
            }

        }

        // The grid is put back into the scroll pane because assembly steps reuse the same grid
        // node for their own buttons.
        comboController.scrollProdutos.setContent(comboController.idGridAcao);
    }

    /**
     * Opens an HTTP GET with the given headers and returns the response body stream, which the
     * caller must close. Returns null when opening fails with an IOException.
     */
    private InputStream read(String url) {
        try {
            URL rul = new URL(url);
            HttpURLConnection httpcon = (HttpURLConnection) rul.openConnection();
            httpcon.addRequestProperty("User-Agent", "Mozilla/4.0");
            httpcon.addRequestProperty("Accept", "text/html, image/gif, image/jpeg,image/png");
            return httpcon.getInputStream();
        } catch (IOException e) {
            e.toString();
        }
        return null;
    }

    /**
     * Adds order rows for one clicked product. A "Kit" adds one row per component and no row for
     * itself, while any other product adds a single row. Both paths end by repricing every row.
     */
    public void adicionarPedido(Produto produto) {

        if (produto.getEvento().equals("Kit")) {
            // Each technical-sheet row names a component product and its quantity per kit.
            List<Ficha_tecnica> itensFicha = SessaoController.defaultDao.fichaTecnicaService.customSelect("select * from ficha_tecnica where id_produto_principal = " + produto.getId_produto());
            for (Ficha_tecnica f : itensFicha) {
                Pedido_item pi = new Pedido_item();
                Produto prod = SessaoController.defaultDao.produtoService.getByID(f.getId_produto(), new Produto());
                // A component is added only if ru.validaEstoqueProduto accepts its quantity
                // against the rows already in itens. Rejected components are skipped, and the rest
                // of the kit is still added.
                if (ru.validaEstoqueProduto(prod, f.getQuantidade(), itens, comboController.lblTopo.getScene().getWindow(), comboController.region)) {
                    // A non-null balcaoController means a counter or delivery order. Otherwise the
                    // row is tied to the current table, its current order and waiter.
                    if (ComboController.balcaoController != null) {
                        pi = new Pedido_item(prod, f.getQuantidade(), SessaoController.usuarioCorrente == null ? SessaoController.garconCorrente : SessaoController.usuarioCorrente);
                        // The counter price is used only when it is set and positive. Otherwise
                        // the price set by the constructor is kept.
                        if (prod.getPreco_balcao() != null && prod.getPreco_balcao().doubleValue() > 0) {
                            pi.setPreco(prod.getPreco_balcao());
                        }
                    } else {
                        pi = new Pedido_item(prod.getId_produto(), f.getQuantidade(), SessaoController.mesaCorrente, SessaoController.garconCorrente, SessaoController.mesaCorrente.getPedido_corrente(), produto);
                        pi.setPreco(prod.getPreco());
                    }

                    // Example: price 4.50 times quantity 2 gives a total of 9.00.
                    pi.setTotal(pi.getPreco().multiply(pi.getQuantidade()));
                    if (pi.getCusto() == null) {
                        Produto produto2 = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());
                        // Average cost is preferred when it is positive, and otherwise the plain
                        // cost is used.
                        BigDecimal custo = (produto2.getCusto_medio() != null && produto2.getCusto_medio().doubleValue() > 0) ? produto2.getCusto_medio() : produto2.getCusto();
                        pi.setCusto(custo);
                    }
                    itens.add(pi);
                }

            }
        } else {
            this.comboController.changeLabelTopo(produto.getDescricao() + " " + OUtils.formataParaMoeda(produto.getPreco()));
            Pedido_item pi = new Pedido_item();
            // Built with quantity 1 and priced below for counter orders. The table branch replaces
            // this object entirely.
            pi = new Pedido_item(produto, BigDecimal.ONE, SessaoController.usuarioCorrente == null ? SessaoController.garconCorrente : SessaoController.usuarioCorrente);
            if (ComboController.balcaoController != null) {
                System.out.println("TIPO DE PEDIDO " + ComboController.balcaoController.tipo);
                // The order type picks the price: delivery price for "delivery" and counter price
                // for "balcao", each only when set and positive. Every other case falls back to
                // the base price.
                if (ComboController.balcaoController.tipo.equalsIgnoreCase("delivery") && produto.getPreco_delivery() != null && produto.getPreco_delivery().doubleValue() > 0) {
                    pi.setPreco(produto.getPreco_delivery());
                    pi.setTotal(pi.getQuantidade().multiply(pi.getPreco()));
                } else if (ComboController.balcaoController.tipo.equalsIgnoreCase("balcao") && produto.getPreco_balcao() != null && produto.getPreco_balcao().doubleValue() > 0) {
                    pi.setPreco(produto.getPreco_balcao());
                    pi.setTotal(pi.getQuantidade().multiply(pi.getPreco()));
                } else {
                    pi.setPreco(produto.getPreco());
                    pi.setTotal(pi.getQuantidade().multiply(pi.getPreco()));
                }
            } else {
                pi = new Pedido_item(produto.getId_produto(), new BigDecimal(BigInteger.ONE), SessaoController.mesaCorrente, SessaoController.garconCorrente,
                        SessaoController.mesaCorrente.getPedido_corrente(), produto);
            }
            if (produto.getEvento().equals("Montagem")) {
                BigDecimal custo = (produto.getCusto_medio() != null && produto.getCusto_medio().doubleValue() > 0) ? produto.getCusto_medio() : produto.getCusto();
                pi.setCusto(custo);
            } else {
                // For non-assembly products the cost is the plain sum of the components' costs,
                // not weighted by their quantities in the sheet.
                BigDecimal custo = SessaoController.defaultDao.produtoService.CustomQueryBigdecimal("select sum(f.custo) total from produto f where f.id_produto in (select p.id_produto from ficha_tecnica p where p.id_produto_principal = " + produto.getId_produto() + ")");

                pi.setCusto(custo);
            }
            Boolean validaEstoque = true;
            // Only combos with stock rule "NE" are checked. When ru.validaEstoqueCombo refuses, an
            // alert is shown and the row is not added.
            if (produto.getEvento().equals("Combo") && produto.getRegra_estoque().equalsIgnoreCase("NE")) {
                Boolean retorno = ru.validaEstoqueCombo(produto, pi, itens);
                if (retorno) {
                    System.out.println("Funfou");
                } else {
                    MetreMessage.dialogAlert("Não foi possível adicionar o combo, o produto está em falta no estoque!", comboController.region, comboController.scrollProdutos.getScene().getWindow());
                    validaEstoque = false;
                }
            }
            if (validaEstoque) {
                itens.add(pi);
            }

            // Starting an assembly: the new row becomes itemPedido, its steps are loaded, the step
            // index resets to 0, previous picks are dropped, and the first step's grid replaces
            // the product grid.
            if (produto.getEvento().equals("Montagem")) {
                itemPedido = pi;
                etaps = SessaoController.defaultDao.produtoDao.listarEtapasMontagem(itemPedido.getId_produto());
                comboController.selecaoAtual = 0;
                comboController.btnProximo.setDisable(false);
                comboController.btnVoltar.setDisable(false);
                itensCombos = new ArrayList<>();
                carregarGridItemCombo("NORMAL");
            }
        }
        // Repricing runs after every add, so combo splits and assembly surcharges always reflect
        // the current list.
        processarItensCombo();

    }

    /**
     * Appends a copy built by Pedido_item's copy constructor. The tree and total change only on
     * the next processaTreeTableView call.
     */
    public void copiaItem(Pedido_item pi) {
        Pedido_item pii = new Pedido_item(pi);
        itens.add(pii);
    }

    /**
     * Recomputes derived prices for every row, and can run any number of times. Combos are split
     * over their components, and rows whose product has getValor_montagem_incidem set get their
     * picks' prices added.
     */
    public void processarItensCombo() {
        for (Pedido_item pi : itens) {
            Produto pro = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());

            if (pro.getEvento().equals("Combo")) {
                processarCombo(pi, pro);
            } else {
                Type listType = new TypeToken<ArrayList<Pedido_item>>() {
                }.getType();
                // The row's sabores_pizza holds the assembly picks as a JSON list. A null result
                // from Gson skips the surcharge.
                List<Pedido_item> itensDaMontagem = OUtils.gson.fromJson(pi.getSabores_pizza(), listType);

                if (pro.getValor_montagem_incidem() && itensDaMontagem != null) {
                    // This branch reads ComboController.balcaoController.tipo, so it expects a
                    // counter controller to be set.
                    if (ComboController.balcaoController.tipo.equalsIgnoreCase("delivery") && pro.getPreco_delivery() != null && pro.getPreco_delivery().doubleValue() > 0) {
                        pi.setPreco(pro.getPreco_delivery());
                        pi.setTotal(pi.getQuantidade().multiply(pi.getPreco()));
                    } else if (ComboController.balcaoController.tipo.equalsIgnoreCase("balcao") && pro.getPreco_balcao() != null && pro.getPreco_balcao().doubleValue() > 0) {
                        pi.setPreco(pro.getPreco_balcao());
                        pi.setTotal(pi.getQuantidade().multiply(pi.getPreco()));
                    } else {
                        // Price and total are reset to the base values first, so calling this
                        // again never adds the picks twice.
                        pi.setPreco(pro.getPreco());
                        pi.setTotal(pi.getQuantidade().multiply(pi.getPreco()));
                    }

                    // Each pick's price is added to the row price and its total to the row total.
                    // For example, base 20.00 with picks of 3.00 and 2.00 gives price 25.00 and,
                    // at quantity 1, total 25.00.
                    itensDaMontagem.stream().map((itemMontagem) -> {
                        pi.setPreco(pi.getPreco().add(itemMontagem.getPreco()));
                        return itemMontagem;
                    }).forEach((itemMontagem) -> {
                        pi.setTotal(pi.getTotal().add(itemMontagem.getTotal()));
                    });
                }

            }

        }
    }

    /**
     * Splits a combo row's total over its technical-sheet components in proportion to their normal
     * totals, then stores the components as JSON in the combo row's sabores_pizza.
     */
    private void processarCombo(Pedido_item pi, Produto pro) {
        List<Ficha_tecnica> itensDaFicha = SessaoController.defaultDao.produtoDao.listarProdutosDaFichaTecnica(pi.getId_produto());
        List<Pedido_item> itensDoCombo = new ArrayList();
        itensDaFicha.stream().forEach((pros) -> {
            Produto proCombo = SessaoController.defaultDao.produtoService.getByID(pros.getId_produto(), new Produto());
            if (ComboController.balcaoController != null) {
                itensDoCombo.add(new Pedido_item(SessaoController.defaultDao.produtoService.getByID(pros.getId_produto(), new Produto()), pros.getQuantidade(), SessaoController.usuarioCorrente == null ? SessaoController.garconCorrente : SessaoController.usuarioCorrente));
            } else {
                itensDoCombo.add(new Pedido_item(pros.getId_produto(), pros.getQuantidade(), SessaoController.mesaCorrente, SessaoController.garconCorrente, SessaoController.mesaCorrente.getPedido_corrente(), proCombo));
            }
        });
        itensDoCombo.forEach((c) -> {

        });
        // The combo's own total is the amount to distribute, while totalProdutosReal is what the
        // components would cost on their own. If the components add up to zero, the division below
        // throws an ArithmeticException.
        BigDecimal totalCombo = pi.getTotal();
        BigDecimal totalProdutosReal = itensDoCombo.stream().map(Pedido_item::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
        itensDoCombo.stream().map((pii) -> {
            // The share is worked out as a percentage with two decimals. Example: combo 30.00 with
            // components of 10.00 and 20.00 gives 33.33 and 66.67, and then 9.99 and 20.00 after
            // rounding down.
            BigDecimal percentual = pii.getTotal()
                    .multiply(new BigDecimal("100"))
                    .divide(totalProdutosReal, 2, BigDecimal.ROUND_HALF_UP)
                    .setScale(2, BigDecimal.ROUND_HALF_UP);
            BigDecimal novoResultado = totalCombo.multiply(percentual).divide(new BigDecimal("100"), 2, BigDecimal.ROUND_DOWN);
            pii.setTotal(novoResultado.setScale(2, BigDecimal.ROUND_HALF_UP));
            // Unit price is the share divided by the component quantity, computed before the
            // rounding correction below. The last component's price therefore does not include
            // that correction.
            pii.setPreco(novoResultado.divide(pii.getQuantidade(), 2, RoundingMode.HALF_UP));
            pii.setSabores_pizza(OUtils.gson.toJson(pro));
            return pii;
        }).forEach((pii) -> {

            // This runs after the map step for each component, so each component's sabores_pizza
            // ends up holding the combo product's id as text.
            pii.setSabores_pizza(pro.getId_produto().toString());
        });

        if (itensDoCombo.size() > 0) {
            BigDecimal totalProdutosCalculados = itensDoCombo.stream().map(Pedido_item::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
            // Rounding down can lose cents, so the difference goes to the last component. In the
            // example, 30.00 - 29.99 = 0.01 turns 20.00 into 20.01, and the parts add up exactly
            // to the combo total.
            itensDoCombo.get(itensDoCombo.size() - 1).setTotal(itensDoCombo.get(itensDoCombo.size() - 1).getTotal().add(totalCombo.subtract(totalProdutosCalculados).setScale(2, BigDecimal.ROUND_HALF_UP)));
            for (Pedido_item ou : itensDoCombo) {
                // The product model is cleared before serializing, so it is not written into the
                // JSON.
                ou.setModelProduto(null);
            }
            pi.setSabores_pizza(OUtils.gson.toJson(itensDoCombo));
        }
    }

    /**
     * Shows the grid for assembly step comboController.selecaoAtual. When every step is used and
     * no picks remain, it returns to the main product grid.
     */
    public void carregarGridItemCombo(String type) {
        // The assembly is finished when the index equals the step count and qntos is 0 or below.
        // The navigation buttons are then turned off and the top label resets.
        if (etaps.size() - comboController.selecaoAtual == 0 && qntos <= 0) {
           
            gridProdutosPrincipal();
            comboController.btnProximo.setDisable(true);
            comboController.btnVoltar.setDisable(true);
            comboController.lblTopo.setText("Faça o Pedido");
        } else if (comboController.selecaoAtual <= etaps.size()) {

            comboController.btnProximo.setDisable(false);
            comboController.btnVoltar.setDisable(false);
             
            try {
                Grupo_montagem_produto gmp = etaps.get(comboController.selecaoAtual);
                // Loading a step resets the pick counter to the step's maximum.
                qntos = gmp.getQuantidade_maxima();
                qntMin = gmp.getQuantidade_minima() == null ? 0 : gmp.getQuantidade_minima();
                comboController.idGridAcao.getChildren().clear();
                comboController.idGridAcao.setVgap(2);
                comboController.idGridAcao.setHgap(2);

                comboController.idGridAcao.setMinHeight(474);

                // Keeps the grid exactly as wide as the scroll pane whenever the pane is resized.
                comboController.scrollProdutos.widthProperty().addListener(new ChangeListener<Number>() {
                    @Override
                    public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                        comboController.idGridAcao.setPrefWidth(newValue.doubleValue());
                        comboController.idGridAcao.setMaxWidth(newValue.doubleValue());
                        comboController.idGridAcao.setMinWidth(newValue.doubleValue());
                    }
                });

                Grupo grupo = SessaoController.defaultDao.grupoService.getByID(gmp.getId_grupo(), new Grupo());
                comboController.changeLabelTopo(qntos + " x " + grupo.getDescricao());
                List<Produto_montagem> produtos = SessaoController.defaultDao.produtoDao.listarProdutosParaMontagemPorGrupo(gmp.getId_grupo_montagem_produto());
                comboController.gmp = gmp;
                comboController.g = grupo;
                comboController.produtosCorrentes = new ArrayList<>();
                int row = 0;
                int coluna = 0;
                int qntidadeColunas = 3;

                for (Produto_montagem pro : produtos) {

                    // Reloads each product and its assembly price row. The second query matches
                    // only active products in this step's group.
                    Produto proo = SessaoController.defaultDao.produtoService.getByIDCustomQuery("select id_produto,descricao,custo,evento from produto where id_produto = " + pro.getId_produto(), new Produto());
                    Produto_montagem pm = SessaoController.defaultDao.produtoMontagemService.getByIDCustomQuery("select pm.id_produto_montagem, pm.id_produto, pm.preco, pm.quantidade_max, pm.id_grupo_montagem_produto From produto_montagem  pm, produto p where pm.id_produto = p.id_produto and pm.id_produto = " + pro.getId_produto() + " and pm.id_grupo_montagem_produto = " + gmp.getId_grupo_montagem_produto() + " and p.inativo = 0 order by p.descricao ", new Produto_montagem());

                    // A button is made only when both lookups return a record with an id.
                    // Otherwise the product is left out of the grid.
                    if (proo != null && proo.getId_produto() != null && (pm != null && pm.getId_produto_montagem() != null)) {

                        Button button = new Button(proo.getDescricao() + "\n" + OUtils.formataParaMoeda(pm.getPreco()));
                        button.getStyleClass().add("btn-roxo");
                        button.setFocusTraversable(false);
                        button.setStyle("-fx-font-size:13px;");
                        button.setAlignment(Pos.CENTER);
                        button.setWrapText(true);
                        // Each click records one pick for this step.
                        button.setOnAction((event) -> {
                            criarPedidoMontagem(proo, grupo, pro);
                        });

                        /* Alterar tamanho do Botão */
                        larguraButton = (comboController.scrollProdutos.getWidth() / (qntidadeColunas + 1) - 14);

                        comboController.scrollProdutos.widthProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
                            larguraButton = (comboController.scrollProdutos.getWidth() / (qntidadeColunas + 1) - 12);
                            button.setPrefSize((double) larguraButton, 90);
                            button.setMinSize((double) larguraButton, 90);
                            // Unlike the main grid, assembly buttons may grow to 130 pixels high
                            // so that wrapped descriptions fit.
                            button.setMaxSize((double) larguraButton, 130);
                        });
                        button.setPrefSize((double) larguraButton, 90);
                        button.setMinSize((double) larguraButton, 90);
                        button.setMaxSize((double) larguraButton, 130);

                        VBox vbox = new VBox();
                        Label preco = new Label(OUtils.formataParaMoeda(proo.getPreco()));
                        stylizeLabe(preco, 10, "white");
                        Label descricao = new Label(proo.getDescricao());
                        descricao.setWrapText(true);
                        stylizeLabe(descricao, 13, "white;");
                        descricao.setAlignment(Pos.TOP_LEFT);
                        descricao.setAlignment(Pos.BOTTOM_RIGHT);

                        button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                        button.setWrapText(true);

                        vbox.getChildren().add(descricao);
                        button.setGraphic(vbox);
                        VBox.setVgrow(descricao, Priority.ALWAYS);

                        comboController.idGridAcao.add(button, coluna, row);

                        // Same four-column wrap as the main grid.
                        if (++coluna > qntidadeColunas) {
                            coluna = 0;
                            row++;
                        }
                    }

                }

                comboController.scrollProdutos.setContent(comboController.idGridAcao);
            } catch (IndexOutOfBoundsException e) {
            }
        } else {
            // An index past the step count is moved back by one, without any redraw.
            comboController.selecaoAtual--;
        }
    }

    /**
     * Records one pick for the current assembly step, stores all picks in the parent row, and
     * moves to the next step when the step's picks run out.
     */
    public void criarPedidoMontagem(Produto proo, Grupo grupo, Produto_montagem pro) {
        Pedido_item i = new Pedido_item();

        // Products of type "Ficha Técnica" cost the sum of quantity times cost over their
        // components. Example: 0.5 × 4.00 + 2 × 1.50 = 5.00.
        if (proo.getEvento().equals("Ficha Técnica")) {
            List<Ficha_tecnica> ficha = SessaoController.defaultDao.fichaTecnicaService.customSelect("select * from ficha_tecnica where id_produto_principal = " + proo.getId_produto(), new Ficha_tecnica());
            BigDecimal custoDaFicha = BigDecimal.ZERO;
            for (Ficha_tecnica ficha_tecnica : ficha) {
                BigDecimal qnt = ficha_tecnica.getQuantidade();
                BigDecimal custo = SessaoController.defaultDao.produtoService.CustomQueryBigdecimal("select custo from produto where id_produto = " + ficha_tecnica.getId_produto());
                custoDaFicha = custoDaFicha.add(qnt.multiply(custo));
            }
            i.setCusto(custoDaFicha);
        } else {
            i.setCusto(proo.getCusto());
        }

        i.setId_produto(proo.getId_produto());
        i.setPreco(pro.getPreco());
        // The pick's quantity is the maximum from its assembly row, while its total is the
        // assembly price on its own, not price times quantity.
        i.setQuantidade(pro.getQuantidade_max());
        i.setTotal(pro.getPreco());
        itensCombos.add(i);
        // The whole pick list is serialized again on each pick, so the parent row always holds the
        // complete selection.
        itemPedido.setSabores_pizza(OUtils.gson.toJson(itensCombos));
        qntos--;

        // When the last allowed pick is used, the index moves on and the next step's grid loads.
        // Otherwise only the remaining count on the label changes.
        if (qntos == 0) {
            comboController.selecaoAtual++;
            carregarGridItemCombo("NORMAL");
        } else {
            comboController.changeLabelTopo(qntos + " x " + grupo.getDescricao());
        }
        // Repricing adds the new pick to the parent's price when its product uses assembly values,
        // and the tree is redrawn.
        processarItensCombo();
        processaTreeTableView();
    }

    /**
     * Rebuilds the whole tree from itens on each call: one top-level node per row, with children
     * parsed from that row's sabores_pizza JSON.
     */
    public void processaTreeTableView() {
        TreeItem<Pedido_item> root = new TreeItem<>();
        root.getChildren().clear();
        for (Pedido_item pi : itens) {
            TreeItem<Pedido_item> menu = new TreeItem<>(pi);
            Type listType = new TypeToken<ArrayList<Pedido_item>>() {
            }.getType();
            List<Pedido_item> is = new ArrayList<>();
            is = OUtils.gson.fromJson(pi.getSabores_pizza(), listType);
            if (is != null) {
                is.stream().map((ps) -> {
                    TreeItem<Pedido_item> item = new TreeItem<>(ps);
                    return item;
                }).forEach((item) -> {
                    menu.getChildren().add(item);
                });
            }
            root.getChildren().add(menu);

            // Inside the loop, the table still shows the previous root, so this looks up rows of
            // the old tree.
            comboController.expandTreeView(comboController.tableView.getTreeItem(itens.size() - 1));
        }
        // The root node is hidden, so the order rows appear as the top level.
        comboController.tableView.setRoot(root);
        comboController.tableView.setShowRoot(false);
        // After the new root is set, the tree item at row index itens.size() - 1 is expanded.
        comboController.expandTreeView(comboController.tableView.getTreeItem(itens.size() - 1));
        calcularTotal();

    }

    /**
     * Only top-level rows are summed. Combo components are parts of their combo's total, and
     * assembly picks are already added into the parent row, so counting children would count them
     * twice.
     */
    public void calcularTotal() {
        BigDecimal total = new BigDecimal(BigInteger.ZERO);
        for (Pedido_item pi : itens) {
            total = total.add(pi.getTotal());
        }
        comboController.lblValorTotal.setText(OUtils.formataParaMoeda(total));
    }
}
