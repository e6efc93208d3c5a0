/*
 * Drives a counter order screen: it fills a shared item list from typed, scanned or weighed
 * product input and keeps the order table, totals and delivery change history in step. It holds a
 * PedidoBalcaoController's widgets and the SessaoController session state. The constructor wires
 * the table columns and builds the group button grid. A typed entry goes through
 * buscarProdutoTextField, which either opens a search window or sets produtoPesquisado and the
 * quantity field. confirmarPedido then checks the entry, and criarPedidoBalcao with addProduto
 * appends the item. The row actions diminuir, aumentar and remover edit the selected row and
 * persist rows that already have an id.
 */
package com.obdanix.view;

import com.jfoenix.controls.JFXButton;
import com.rallato.rules.RulesUtil;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Ficha_tecnica;
import com.obdanix.ECF.model.Grupo_atendimento;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.AppControllerController;
import com.obdanix.controller.ConsultaProdutoController;
import com.obdanix.controller.PedidoBalcaoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.external.GruposProdutosController;
import com.obdanix.paf.util.Balanca;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.paf.util.Validacoes;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class BalcaoView {

    /**
     * List behind the order table; every add and remove goes through it, and calcularTotalPedido
     * sums its item totals.
     */
    public ObservableList<Pedido_item> itensPedido = FXCollections.observableArrayList();
    public Grupo_atendimento grupo;

    PedidoBalcaoController balcaoController;
    RulesUtil ru = new RulesUtil();
    /**
     * Product found by the last lookup, held between buscarProdutoTextField or
     * carregaProdutoPesquisado and confirmarPedido; confirmarPedido replaces it with an empty
     * Produto after a successful add.
     */
    public Produto produtoPesquisado = new Produto();
    /**
     * Set by the scan and scale paths so that buscarProdutoTextField ends by calling
     * confirmarPedido; only addProduto sets it back to false, so it stays set when a confirmation
     * returns early.
     */
    Boolean isBarCode = false;
    /**
     * Wires the order and payment table columns, builds the group grid and loads the payment
     * choices for the logged company. Column factories are registered before the controller
     * reference is stored, so they capture the constructor argument directly.
     */
    public BalcaoView(final PedidoBalcaoController balcaoController) {

        // The product cell shows the description, and under it, when the item has a message, an
        // indented italic quoted line with every "||" removed; "sem cebola||" shows as "sem
        // cebola" in quotes.
        balcaoController.colProduto.setCellValueFactory(cellData -> {
            VBox vb = new VBox();

            Label descricao = new Label(cellData.getValue().getProduto());
            vb.getChildren().add(descricao);

            if (!cellData.getValue().getMensagem().isEmpty()) {

                HBox hbox = new HBox();
                hbox.setStyle("-fx-padding:0px 0px 0px 10px;");
                Label recado = new Label("\"" + cellData.getValue().getMensagem().replace("||", "").trim() + "\"");
                recado.setStyle("-fx-font-size: 10px; -fx-font-style:italic");
                hbox.getChildren().add(recado);

                vb.getChildren().add(hbox);
            }

            return new SimpleObjectProperty<VBox>(vb);
        });
        balcaoController.colQuantidade.setCellValueFactory(new PropertyValueFactory<>("quantidade"));
        balcaoController.colPreco.setCellValueFactory(new PropertyValueFactory<>("preco"));
        balcaoController.colTotal.setCellValueFactory(new PropertyValueFactory<>("total"));

        this.balcaoController = balcaoController;

        balcaoController.colQuantidade.getStyleClass().add("colunm-center");
        balcaoController.colPreco.getStyleClass().add("colunm-right");
        balcaoController.colTotal.getStyleClass().add("colunm-right");
        balcaoController.colPagamentoProduto.setCellValueFactory(new PropertyValueFactory<>("produto"));
        balcaoController.colPagamentoQuantidade.setCellValueFactory(new PropertyValueFactory<>("quantidade"));
        montaGrid();
        carregarGrupos();
        // Only payment forms used on the ECF are loaded, minus the codes listed in the query. The
        // manual "Notinha" option is appended afterwards, and "Dinheiro" is preselected.
        List<String> formas = SessaoController.defaultDao.formasQuitacaoService.CustomQueryListString("select descricao from forma_quitacao where usado_ecf = 1  and forma not in ('CR','N','V','B','CH') and id_empresa = " + SessaoController.empresaLogada.getId_empresa());
        this.balcaoController.cbPagamentoFormaRecebimento.setItems(FXCollections.observableArrayList(formas));
        this.balcaoController.cbPagamentoFormaRecebimento.getItems().add("Notinha");
        this.balcaoController.cbPagamentoFormaRecebimento.getSelectionModel().select("Dinheiro");

    }

    public void montaGrid() {

    }

    /**
     * Builds the group button grid only while the panel has no children, so repeated calls keep
     * the first grid. Groups are read from the DAO once and cached in
     * SessaoController.grupoAtendimento.
     */
    public void carregarGrupos() {

        if (balcaoController.panel == null) {
            balcaoController.panel = new GridPane();
            balcaoController.panel.setFocusTraversable(false);

        }
        if (balcaoController.panel.getChildren().isEmpty()) {

            // Buttons fill rows left to right four per row; with five groups the fifth lands at
            // column 0, row 1.
            int numColunas = 4;
            int colCorrente = 0;
            int rowCorrente = 0;
            balcaoController.panel.getChildren().clear();
            balcaoController.panel.setVgap(2);
            balcaoController.panel.setHgap(2);
            balcaoController.panel.setMinHeight(474);
            balcaoController.panel.setMinWidth(800);
            if (SessaoController.grupoAtendimento == null) {
                SessaoController.grupoAtendimento = SessaoController.defaultDao.grupoDao.listarGrupos();
            }
            balcaoController.panel.setFocusTraversable(false);

            for (Grupo_atendimento g : SessaoController.grupoAtendimento) {

           final JFXButton button = new JFXButton(g.getDescricao_grupo());
		

		button.setPrefSize(balcaoController.btnToPizza.getPrefWidth(), balcaoController.btnToPizza.getPrefHeight());
		button.setMinHeight(balcaoController.btnToPizza.getMinHeight());

		button.heightProperty().add(balcaoController.btnToPizza.heightProperty().get());

		// Each button resizes with the product board: a board width of 800 gives 800 / 4 - 13 =
		// 187 pixels wide, and the height is always 120.
		balcaoController.quadroProdutos.widthProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
		    button.setPrefSize(((Number) newValue).doubleValue() / numColunas - 13, 120);
		    button.setMinSize(((Number) newValue).doubleValue() / numColunas - 13, 120);
		    button.setMaxSize(((Number) newValue).doubleValue() / numColunas - 13, 120);
		});

                button.getStyleClass().add("c" + g.getClasse());

                button.setStyle("-fx-font-weight: bold; -fx-font-size:15px; -fx-background-color: white; -fx-text-fill: #03a9f4;");

                button.setAlignment(Pos.BOTTOM_CENTER);
                button.setFocusTraversable(false);
                // Clicking a group records it as the session's current group and hands this
                // controller to GruposProdutosController before opening the group products window.
                // That window is placed at the screen position and size of the content area.
                button.setOnAction(event -> {
                    if (AppControllerController.gruposAtendimento == null) {
                        AppControllerController.gruposAtendimento = new HashMap<>();
                    }
                    SessaoController.grupoCorrente = g;
                    GruposProdutosController.balcaoController = balcaoController;

                    Bounds bounds = balcaoController.content.getBoundsInLocal();
                    Bounds screenBounds = balcaoController.content.localToScreen(bounds);
                    int x = (int) screenBounds.getMinX();
                    int y = (int) screenBounds.getMinY();
                    Modulo.novaJanelaAnchor(getClass().getResource("/fxml/GruposProdutosFXML.fxml"), balcaoController.btnDel.getScene().getWindow(), x, y, balcaoController.content.getWidth(), balcaoController.content.getHeight());

                });

                balcaoController.panel.add(button, colCorrente, rowCorrente);
                if (++colCorrente >= numColunas) {
                    colCorrente = 0;
                    rowCorrente++;
                }

            }
            // Only constraints already present on the panel are adjusted, to 25% width per column
            // and 20% height per row, both set to grow.
            balcaoController.panel.getColumnConstraints().stream()
                    .map(cc -> {
                        cc.setPercentWidth(25);
                        return cc;
                    }).forEach(cc -> cc.setHgrow(Priority.ALWAYS));

            balcaoController.panel.getRowConstraints().stream()
                    .map(rc -> {
                        rc.setPercentHeight(20);
                        return rc;
                    }).forEach(rc -> rc.setVgrow(Priority.ALWAYS));

            balcaoController.quadroProdutos.setFocusTraversable(false);
            balcaoController.panel.setStyle("-fx-background-color:#f3f3f3");
            balcaoController.panel.setFocusTraversable(false);
            // Whenever the product board loses focus, focus is sent back to the search field on
            // the next UI pulse so the keyboard and scanner keep typing there.
            balcaoController.quadroProdutos.focusedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                if (!newValue) {
                    Platform.runLater(() -> {
                        balcaoController.iptPesquisarProduto.requestFocus();
                    });
                }

            });
            balcaoController.quadroProdutos.setContent(balcaoController.panel);
        }//end  if (balcaoController.panel.getChildren().isEmpty()) 

    }
 
    /**
     * Needs a selected row. A quantity above 0 and at most 1 removes the row, so a weighed 0.5
     * item goes in one step, and deletes it from pedido_item if it was saved. A quantity above 1
     * drops by one and the total is recomputed: 3 x 5.00 becomes 2 x 5.00 = 10.00, and the row is
     * merged.
     */
    public void diminuir() {
        Pedido_item pi = balcaoController.tblPedido.getSelectionModel().getSelectedItem();

        BigDecimal qntAtual = pi.getQuantidade();

        if (qntAtual.doubleValue() > 0 && pi.getQuantidade().doubleValue() <= 1) {

            itensPedido.remove(balcaoController.tblPedido.getSelectionModel().getSelectedIndex());
            if (pi.getId_pedido_item() != null) {
                SessaoController.defaultDao.pedidoItemService.CustomMerge("delete from pedido_item where id_pedido_item = " + pi.getId_pedido_item());
            }

        } else if (qntAtual.doubleValue() > BigDecimal.ONE.doubleValue()) {
            pi.setQuantidade(pi.getQuantidade().subtract(BigDecimal.ONE));
            pi.setTotal(pi.getQuantidade().multiply(pi.getPreco()));
            SessaoController.defaultDao.pedidoItemService.merge(pi);
        }

        calcularTotalPedido();

        balcaoController.tblPedido.refresh();

        balcaoController.tblPedido.setItems(itensPedido);
        // When editing a delivery, each change is appended to the history on its own line. A
        // cancellation slip is printed if the company parameter asks for it.
        if (balcaoController.alterandoDelivery) {
            String msg = "Removeu " + pi.getQuantidade() + " x " + pi.getProduto();
            System.out.println(msg);
            balcaoController.historicoAlteracaoDelivery = balcaoController.historicoAlteracaoDelivery.isEmpty() ? msg : balcaoController.historicoAlteracaoDelivery + "\n" + msg;

            if (SessaoController.parametroEmpresaLogado.getImprimir_via_controle_cancelamento()) {

                RelatorioUtil.imprimirComprovanteCancelamento(pi, balcaoController.pedidoCorrente, new Mesa(), SessaoController.garconCorrente);
            }
        }

    }

    /**
     * Does not raise the selected row's quantity; it appends a new unsaved row with quantity one.
     * That row copies the product, message, price, cost and flags, and its total equals its price.
     */
    public void aumentar() {

        Pedido_item pi = balcaoController.tblPedido.getSelectionModel().getSelectedItem();

        Pedido_item novo = new Pedido_item();
        novo.setId_produto(pi.getId_produto());
        novo.setProduto(pi.getProduto());
        novo.setMensagem(pi.getMensagem());

        novo.setDt_pedido(pi.getDt_pedido());

        novo.setId_usuario(pi.getId_usuario());
        novo.setSituacao(pi.getSituacao());
        novo.setSabores_pizza(pi.getSabores_pizza());
        novo.setEvento(pi.getEvento());
        novo.setCusto(pi.getCusto());
        novo.setPreco(pi.getPreco());
        novo.setBalanca(pi.getBalanca());

        novo.setQuantidade(BigDecimal.ONE);
        novo.setTotal(novo.getPreco());
        itensPedido.add(novo);

        calcularTotalPedido();
        balcaoController.tblPedido.setItems(itensPedido);

        if (balcaoController.alterandoDelivery) {
            // The history line uses the selected row's quantity, not the one unit that was added.
            String msg = ("Adicionado " + pi.getQuantidade() + " x " + pi.getProduto());
            balcaoController.historicoAlteracaoDelivery = balcaoController.historicoAlteracaoDelivery.isEmpty() ? msg : balcaoController.historicoAlteracaoDelivery + "\n" + msg;
        }

    }

    /**
     * Removes the whole selected row, whatever its quantity, and deletes it through the service
     * only when it already has an id.
     */
    public void remover() {
        Pedido_item pi = balcaoController.tblPedido.getSelectionModel().getSelectedItem();
        itensPedido.remove(pi);
        if (pi.getId_pedido_item() != null) {
            SessaoController.defaultDao.pedidoItemService.delete(pi);
        }
        calcularTotalPedido();
        balcaoController.tblPedido.setItems(itensPedido);
        if (balcaoController.alterandoDelivery) {
            String msg = "Removeu " + pi.getQuantidade() + " x " + pi.getProduto();
            balcaoController.historicoAlteracaoDelivery = balcaoController.historicoAlteracaoDelivery.isEmpty() ? msg : balcaoController.historicoAlteracaoDelivery + "\n" + msg;
        }

    }

    /**
     * Stock is checked only for products whose rule is "NE". A plain product with stock at or
     * below zero is refused. A "Ficha Técnica" or "Kit" is refused as soon as one component from
     * ficha_tecnica has no stock. Every other case goes straight to addProduto.
     */
    public void criarPedidoBalcao(Produto p, BigDecimal qnt, Boolean grupoAtend) {

        if (p.getRegra_estoque().equals("NE")) {
            if (p.getEstoque().doubleValue() <= 0 && !p.getEvento().equalsIgnoreCase("Ficha Técnica") && !p.getEvento().equalsIgnoreCase("Kit")) {
                Mensagem.mesagemAlerta("Produto sem estoque!", balcaoController.btnDel.getScene().getWindow(), balcaoController.region);
            } else if (p.getEvento().equalsIgnoreCase("Ficha Técnica") || p.getEvento().equalsIgnoreCase("Kit")) {
                List<Ficha_tecnica> itensDaFicha = SessaoController.defaultDao.fichaTecnicaService.customSelect("Select * from ficha_tecnica where id_produto_principal = " + p.getId_produto());
                Produto produto = null;
                for (Ficha_tecnica ft : itensDaFicha) {
                    produto = SessaoController.defaultDao.produtoService.getByID(ft.getId_produto(), new Produto());
                    if (produto.getEstoque().doubleValue() <= 0) {
                        Mensagem.mesagemAlerta("Item da ficha tecnica sem estoque!", balcaoController.btnDel.getScene().getWindow(), balcaoController.region);
                        return;
                    }
                }
                addProduto(p, qnt, grupoAtend);

            } else {
                addProduto(p, qnt, grupoAtend);
            }

        } else {
            addProduto(p, qnt, grupoAtend);
        }

    }

    /**
     * Appends an already built item. The user id is set when a user is logged in; any failure
     * there is swallowed so the item is still added.
     */
    public void criarPedidoBalcao(Pedido_item pi) {
        try {
            pi.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        } catch (Exception e) {
        }
        // The list is rebuilt from a copy plus the new item, so listeners see a clear followed by
        // one addAll.
        List<Pedido_item> itens = new ArrayList<>(itensPedido);
        itens.add(pi);
        itensPedido.clear();

        itensPedido.addAll(itens);

        balcaoController.tblPedido.setItems(itensPedido);
        balcaoController.tblPedido.refresh();
        calcularTotalPedido();

    }

    /**
     * The subtotal is the sum of item totals. A counter order subtracts its discount; any other
     * type adds the delivery fee and subtracts the customer discount. For example, items of 10.00
     * and 5.50 with a fee of 4.00 and a discount of 1.50 show a subtotal of 15.50 and a total of
     * 18.00.
     */
    public void calcularTotalPedido() {

        BigDecimal total = itensPedido.stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);

        if (balcaoController.tipo.equals("balcao")) {
            balcaoController.pedidoCorrente.setTotal_pedido(total
                    .subtract(balcaoController.pedidoCorrente.getDesconto()));
        } else {
            balcaoController.pedidoCorrente.setTotal_pedido(total.add(balcaoController.pedidoCorrente.getTaxa_entrega())
                    .subtract(balcaoController.pedidoCorrente.getDesconto_cliente()));
        }

        balcaoController.lblSubtotal.setText(OUtils.formataParaMoeda(total));
        balcaoController.lblTotal.setText(OUtils.formataParaMoeda(balcaoController.pedidoCorrente.getTotal_pedido()));
    }

    /**
     * Reads the search field and decides between a search window, a lookup by internal code and a
     * scale barcode. Scan and scale paths fill the quantity field and set isBarCode, so the method
     * ends by confirming the item.
     */
    public void buscarProdutoTextField() {
    String valor = balcaoController.iptPesquisarProduto.getText().trim();
        BigDecimal quantidade = BigDecimal.ONE;

        
        final Integer digitosCodigo = SessaoController.parametroEmpresaLogado.getQuantidade_digito_codigo_balanca();
        final Integer digitosPeso = SessaoController.parametroEmpresaLogado.getQuantidade_digito_peso_balanca();

        if (!valor.isEmpty()) {
            try {
                if (!Util.isNaN(valor)) {

                    // formato "quantidade*codigo"
                    if (valor.length() >= 8 && valor.split("\\*")[0] != null && valor.chars().filter(c -> c == '*').count() == 1) {

                        // "quantidade*codigo" input, such as "3*1234567", splits on the single
                        // asterisk into a quantity of 3 and an internal code of 1234567.
                        BigDecimal qnt = new BigDecimal(valor.split("\\*")[0]);
                        String codbarras = valor.split("\\*")[1];
                        this.produtoPesquisado = SessaoController.defaultDao.produtoDao.getByCodigoInterno(codbarras);
                        balcaoController.iptPesquisarProduto.setText(this.produtoPesquisado.getImpressao_destino());
                        balcaoController.iptQntProduto.setText(qnt.toString());
                        isBarCode = true;
                    } else {
                        consultaProduto(valor);
                    }

                } else {
                    

                    if (SessaoController.parametroEmpresaLogado.getDv_balanca() == null) {
                        // A missing scale prefix defaults to "2", and the default is written into
                        // the shared company parameters so later calls use it too.
                        SessaoController.parametroEmpresaLogado.setDv_balanca("2");
                    }

                    if(valor.startsWith(SessaoController.parametroEmpresaLogado.getDv_balanca()) && valor.length() >=8 ) {

                         // The scale code starts after the one-character prefix. With 4 code
                         // digits and 5 weight digits, "20123015007" gives the code "0123", read
                         // as 123, and the weight digits "01500".
                         Integer posicaoFimCodigo = digitosCodigo + 1;
                        Integer posicaoFimPeso = posicaoFimCodigo + digitosPeso;                            
                        String codigo = valor.substring(1, posicaoFimCodigo);
                        Integer cod = Integer.parseInt(codigo);
                        this.produtoPesquisado = SessaoController.defaultDao.produtoDao.getByCodigoInterno(cod.toString());
                        String qnt = valor.substring(posicaoFimCodigo, posicaoFimPeso);
                       
                        quantidade = formataQtdeBalanca(qnt);
                        balcaoController.iptPesquisarProduto.setText(cod.toString());

                        if (produtoPesquisado != null && produtoPesquisado.getTara_balanca() != null && produtoPesquisado.getTara_balanca().doubleValue() > 0) {
                            // The product's tare, when it is positive, is subtracted from the
                            // decoded quantity before any price conversion.
                            quantidade = quantidade.subtract(produtoPesquisado.getTara_balanca());

                        }
                        //Peso/Preço => calcular peso baseado no preço e pesagem
                        if (SessaoController.parametroEmpresaLogado.getForma_captura_balanca().equals("1")) {
                            // With capture form "1" the barcode carries an amount, and dividing it
                            // by the unit price gives the quantity at the configured decimal
                            // places. For example, 1.500 / 7.50 = 0.200. The division rounds down
                            // when the ECF sale type is "T" and half up otherwise.
                            BigDecimal preco = produtoPesquisado.getPreco();

                            //captura a quantidade pelo preço ajusta a "qtde" para obter o valor correto na divisão.
                            quantidade = quantidade.divide(preco, SessaoController.parametroEmpresaLogado.getQuantidade_casas_decimais_balanca().intValue(), SessaoController.parametrosLocais.getTipoVendaECF().equalsIgnoreCase("T") ? RoundingMode.DOWN : RoundingMode.HALF_UP);

                                System.out.println("qtde 1: " + quantidade);
                            } else {

                                System.out.println("qtde 2: " + quantidade);
                            }

                            balcaoController.iptQntProduto.setText(quantidade.toString());
                            isBarCode = true;
                        }else
                        if (valor.length() < 8) {

                            // Short numeric codes with no scale prefix are looked up by internal
                            // code and may read a scale through carregaProduto.
                            consultaProdutoPorCodigo(valor);
                        } else {
                            // Longer codes with no scale prefix are taken whole as the internal
                            // code with quantity one. An unknown code shows a dialog and returns
                            // before any confirmation.
                            BigDecimal qnt = BigDecimal.ONE;
                            String codbarras = valor;
                            this.produtoPesquisado = SessaoController.defaultDao.produtoDao.getByCodigoInterno(codbarras);
                            if(this.produtoPesquisado==null || this.produtoPesquisado.getId_produto()==null){
                                MetreMessage.dialogAlert("Produto não encontrado!",balcaoController.region,balcaoController.tblPedido.getScene().getWindow());
                                return;
                            }
                            balcaoController.iptPesquisarProduto.setText(this.produtoPesquisado.getImpressao_destino());
                            balcaoController.iptQntProduto.setText(qnt.toString());
                            isBarCode = true;

                        }

                    }

                } catch(Exception e){
                    // Any parse or lookup failure alerts "not found" and selects the search text
                    // so the operator can type over it.
                    e.printStackTrace();
                    Mensagem.mesagemAlerta("Produto não encontrado!", balcaoController.iptQntProduto.getScene().getWindow());

                    balcaoController.iptPesquisarProduto.selectAll();
                    balcaoController.iptPesquisarProduto.requestFocus();
                }

            } else{
                
            
            
                // An empty field opens the product search window with no filter.
                consultaProdutos();
            }

        if (isBarCode) {
            confirmarPedido();
        }

    }

    /**
     * Opens the product search window pre-filtered with the typed text. The handoff field is
     * assigned before the window opens, and the text is set only after init so that
     * updateFilteredData filters with it.
     */
    public void consultaProduto(String descricao) {
        ConsultaProdutoController.balcaoController = balcaoController;
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ConsultaProdutoFXML.fxml"), balcaoController.iptPesquisarProduto.getScene().getWindow());
        AppControllerController.consultaProdutoController.init();
        AppControllerController.consultaProdutoController.iptPesquisa.setText(descricao);
        AppControllerController.consultaProdutoController.updateFilteredData();
    }

    /**
     * Fills the fields from produtoPesquisado. A scale product reads its weight from the
     * configured scale, normalises it and sets isBarCode. Other products default to quantity 1
     * with the quantity field focused for editing.
     */
    private void carregaProduto() {
        if (produtoPesquisado != null) {

            balcaoController.iptPesquisarProduto.setText(produtoPesquisado.getDescricao());
            if (produtoPesquisado != null && produtoPesquisado.getBalanca()) {

                Balanca balanca = new Balanca(SessaoController.iniBalancas, produtoPesquisado.getBalanca_pesagem());
                String peso = balanca.getPesoBalcao(produtoPesquisado, "B", balcaoController.region);
                isBarCode = true;
                balcaoController.iptQntProduto.setText(trataSeProdutoBalanca(produtoPesquisado, new BigDecimal(peso)).toString());

            } else {
                balcaoController.iptQntProduto.setText("1");
                balcaoController.iptQntProduto.requestFocus();
                balcaoController.iptQntProduto.selectAll();
            }

        } else {
            Mensagem.mensagemAlerta("Produto " + balcaoController.iptPesquisarProduto.getText() + " não encontrado!");
        }
    }

    /**
     * Loads a given product into the fields. It follows the same scale or quantity-1 rule as
     * carregaProduto, then always focuses and selects the quantity field.
     */
    public void carregaProdutoPesquisado(Produto produto) {

        produtoPesquisado = produto;
        balcaoController.iptPesquisarProduto.setText(produtoPesquisado.getDescricao());

        if (produtoPesquisado.getBalanca()) {
            isBarCode = true;
            Balanca balanca = new Balanca(SessaoController.iniBalancas, produtoPesquisado.getBalanca_pesagem());
            String peso = balanca.getPesoBalcao(produtoPesquisado, "B", balcaoController.region);
            balcaoController.iptQntProduto.setText(trataSeProdutoBalanca(produto, new BigDecimal(peso)).toString());

        } else {
            balcaoController.iptQntProduto.setText("1");
        }

        balcaoController.iptQntProduto.requestFocus();
        balcaoController.iptQntProduto.selectAll();
    }

    /**
     * Rounds to zero decimals and compares with compareTo, which ignores scale, so 2.00 counts as
     * whole and 2.5 does not.
     */
    public static boolean isWhole(BigDecimal  bigDecimal){
        return  bigDecimal.setScale(0, RoundingMode.HALF_UP).compareTo(bigDecimal) == 0;
    }
    
    
    /**
     * Validates the quantity field for produtoPesquisado and, if every check passes, adds the item
     * and clears the inputs for the next entry.
     */
    public void confirmarPedido() {
        if (!Validacoes.ENumericoLong(balcaoController.iptQntProduto.getText())) {
            return;
        }
        // A comma decimal is accepted: "1,5" becomes 1.5. Zero or negative quantities return
        // without any message.
        BigDecimal qnt = new BigDecimal(balcaoController.iptQntProduto.getText().replace(",", "."));
        if (qnt.doubleValue() < 0.0 || qnt.doubleValue() == 0.0) {
            return;
        } else if (!ru.validaEstoqueProduto(produtoPesquisado, qnt, balcaoController.tblPedido.getItems(), balcaoController.iptPesquisarProduto.getScene().getWindow(), balcaoController.region)) {
            // RulesUtil's stock check considers the items already in the table; on refusal, focus
            // goes back to the search field.
            balcaoController.iptPesquisarProduto.requestFocus();
            balcaoController.iptPesquisarProduto.selectAll();
        } else {
            // The local maximum typing quantity does not apply to products whose scale capture
            // mode is "V".
            if (qnt
                            .doubleValue()> SessaoController.parametrosLocais.getMaximo_itens_digitacao()
                    && !produtoPesquisado
                                    .getModo_captura_balanca().equals("V")) {
                    Mensagem.mesagemAlerta("A quantidade máxima permitida é "
                            + SessaoController.parametrosLocais.getMaximo_itens_digitacao() + "!", balcaoController.iptQntProduto.getScene().getWindow(), balcaoController.region);
                    balcaoController.iptQntProduto.requestFocus();
                    balcaoController.iptQntProduto.selectAll();
                    return;
            }

		// Null flags count as false, so a product without either flag only accepts whole
		// quantities such as 2 or 2.00.
		boolean fracionado = (produtoPesquisado.getPermite_venda_fracionada() == null) ? false : produtoPesquisado.getPermite_venda_fracionada();
		boolean usaBalanca = (produtoPesquisado.getBalanca() == null) ? false : produtoPesquisado.getBalanca();
		if (!fracionado && !usaBalanca && (!isWhole(qnt))) {
                    Mensagem.mesagemAlerta("Este produto não pode ser vendido fracionado!", balcaoController.iptQntProduto.getScene().getWindow(), balcaoController.region);
                     balcaoController.iptQntProduto.requestFocus();
                     balcaoController.iptQntProduto.selectAll();
                     return;
            }            
            
            if (qnt.doubleValue() > 0) {

                criarPedidoBalcao(produtoPesquisado, qnt, false);

                balcaoController.iptPesquisarProduto.clear();
                balcaoController.iptQntProduto.clear();
                balcaoController.iptPesquisarProduto.requestFocus();
                produtoPesquisado = new Produto();

            } else {
                Mensagem.mensagemAlerta("A QUANTIDADE NÃO PODE SER ZERADA");
                balcaoController.iptQntProduto.requestFocus();
                balcaoController.iptQntProduto.selectAll();

            }
        }

    }

    /**
     * Builds and appends the order item. Prices are read fresh from the produto table, the price
     * is chosen by order type, the total is rounded, and a scale is read when one is needed.
     * Fixed-price weighing is applied, the cost is calculated, and then the table, total and
     * history are updated.
     */
    private void addProduto(Produto p, BigDecimal qnt, Boolean grupoAtend) {


    // reconsulta os preços no banco
    p.setPreco_balcao(SessaoController.defaultDao.produtoService.CustomQueryBigdecimal("Select preco_balcao  from produto where id_produto= "+ p.getId_produto()) );
    // The three prices are re-read from the database one by one, replacing whatever the passed
    // Produto carried.
    p.setPreco(SessaoController.defaultDao.produtoService.CustomQueryBigdecimal("Select preco  from produto where id_produto= "+ p.getId_produto()) );
    p.setPreco_delivery(SessaoController.defaultDao.produtoService.CustomQueryBigdecimal("Select preco_delivery  from produto where id_produto= "+ p.getId_produto()) );

        List<Pedido_item> itens = new ArrayList<>(itensPedido);
        Pedido_item itm = new Pedido_item();

        if (SessaoController.usuarioCorrente == null) {
            // The item is credited to the current user, or to the current waiter when no user is
            // logged in.
            itm = new Pedido_item(p, qnt, SessaoController.garconCorrente);
        } else {
            itm = new Pedido_item(p, qnt, SessaoController.usuarioCorrente);

        }

        // The counter price is used for counter orders and the delivery price otherwise, each only
        // when it is positive. Otherwise the price set by the Pedido_item constructor stays.
        if (balcaoController.tipo.equals("balcao")) {
            if ((p.getPreco_balcao() != null) && p.getPreco_balcao().doubleValue() > 0) {
                itm.setPreco(p.getPreco_balcao());
            }
        } else {
            if ((p.getPreco_delivery() != null) && p.getPreco_delivery().doubleValue()> 0) {
                itm.setPreco(p.getPreco_delivery());
            }

        }

        if (SessaoController.parametrosLocais.getTipoVendaECF().equals("A")) {
            // Sale type "A" rounds half up, other types round down: 3.99 x 1.235 = 4.92765 gives
            // 4.93 or 4.92.
            itm.setTotal(itm.getPreco().multiply(qnt).setScale(2, RoundingMode.HALF_UP));
        } else {
            itm.setTotal(itm.getPreco().multiply(qnt).setScale(2, RoundingMode.DOWN));
        }

        itm.setProduto(p.getDescricao());

        itm.setBalanca(p.getBalanca());
        // The scale flag ends up true when the entry came from a scan or scale, or when the
        // product allows fractional sale. The product's own flag from the previous line is
        // overwritten.
        itm.setBalanca(isBarCode);

        if (p.getPermite_venda_fracionada()) {
            itm.setBalanca(true);
        }

        // A live scale reading happens only for scale products added with grupoAtend true. The
        // counter path through confirmarPedido passes false.
        if (p.getBalanca() && grupoAtend) {

            String tipoInputQnt = "FRACIONADA";

            try {
                Balanca balanca = new Balanca(SessaoController.iniBalancas, p.getBalanca_pesagem());
                String peso = balanca.getPesoBalcao(p, "B", SessaoController.regionBalcao);
                balanca.close();
                itm.setBalanca(true);
                // A missing or zero reading clears both fields and leaves without adding the item.
                if (peso == null || peso.equals("0")) {

                    balcaoController.iptPesquisarProduto.setText("");
                    balcaoController.iptQntProduto.setText("");
                    Platform.runLater(() -> {
                        balcaoController.iptPesquisarProduto.requestFocus();
                    });
                    return;
                }

                    // A valid reading replaces the quantity, and its total is always rounded down.
                    itm.setQuantidade(new BigDecimal(peso));
                    itm.setTotal(itm.getPreco().multiply(new BigDecimal(peso)).setScale(2, RoundingMode.DOWN));

            } catch (Exception e) {
                // If the scale cannot be read, the operator is asked for the weight by hand, and
                // that value is converted through OUtils.trataPesoGramatura.
                LogUtils.error(e);
                itm.setBalanca(true);
                MetreMessage.dialogAlert("Balança mal configurada ou problemas nos cabos!", SessaoController.regionBalcao,balcaoController.iptPesquisarProduto.getScene().getWindow());
                itm.setQuantidade(OUtils.trataPesoGramatura(Mensagem.mensagemInformacaoNumber("Informe o Peso manualmente!", balcaoController.iptPesquisarProduto.getScene(), SessaoController.regionBalcao)));
                
            }

        }

        itm.setPreco_fixo(p.getPreco_fixo());
        // For fixed-price products the weighed quantity is kept in quantidade_balanca and in the
        // message. The line then becomes one unit at the product's base price.
        if (p.getPreco_fixo()) {
            itm.setQuantidade_balanca(itm.getQuantidade());

            //criar uma mensagem informando que o produto é uma pesagem fixa. 
            itm.setMensagem("Peso capturado " + itm.getQuantidade());
            itm.setTotal(p.getPreco());
            itm.setQuantidade(BigDecimal.ONE);
        }

        itm.setEvento(p.getEvento());

        SessaoController.defaultDao.pedidoDao.calcularCustoPedidoItem(itm);

        itm.setProduto(p.getDescricao());
        itens.add(itm);

        /* Se for uma entrega programada, a data de entrega é convertida de LocalDate para Date */
        
        if (balcaoController.cbEntregaProgramada.isSelected()) {

            // A scheduled delivery saves the order with the chosen date as its delivery time every
            // time an item is added.
            LocalDate ldt = balcaoController.iptDataEntrega.getValue();

            
            balcaoController.pedidoCorrente.setEntrega_programada(true);
            balcaoController.pedidoCorrente.setHora_entrega(DataUtil.asDate(ldt));
            SessaoController.defaultDao.pedidoService.merge(balcaoController.pedidoCorrente);
        }        
        itensPedido.clear();

        itensPedido.addAll(itens);
        balcaoController.tblPedido.setItems(itensPedido);
        balcaoController.tblPedido.refresh();
        // Clearing the flag here ends the scan or scale cycle started in buscarProdutoTextField or
        // carregaProduto.
        isBarCode = false;

        calcularTotalPedido();

        // Scrolls to the new last row so the item just added is visible.
        balcaoController.tblPedido.scrollTo(balcaoController.tblPedido.getItems().size() - 1);

        //Registrar a alteração quer for no delivery   
        if (balcaoController.alterandoDelivery) {
            String msg = ("Adicionado " + itm.getQuantidade() + " x " + itm.getProduto());
            balcaoController.historicoAlteracaoDelivery = balcaoController.historicoAlteracaoDelivery.isEmpty() ? msg : balcaoController.historicoAlteracaoDelivery + "\n" + msg;
        }

    }

    /**
     * Opens an HTTP GET with a fixed User-Agent header and returns the response body stream, which
     * the caller has to close. An IOException is rethrown wrapped in a RuntimeException.
     */
    private InputStream read(String url) {
        try {
            URL rul = new URL(url);
            HttpURLConnection httpcon = (HttpURLConnection) rul.openConnection();

            httpcon.addRequestProperty("User-Agent", "Mozilla/4.0");

            return httpcon.getInputStream();
        } catch (IOException e) {
            e.toString();
            throw new RuntimeException(e);
        }
        
        
    }

    /**
     * For fractional products the last N digits, N being the configured decimal places, become
     * decimals: "01500" with 3 places gives 01.500 = 1.5. Other products parse the digits as a
     * whole number: "01500" gives 1500.
     */
    private BigDecimal formataQtdeBalanca(String qnt) {

        if (produtoPesquisado.getPermite_venda_fracionada()) {

            String inteiro = qnt.substring(0, qnt.length() - SessaoController.parametroEmpresaLogado.getQuantidade_casas_decimais_balanca());
            String decimais = qnt.substring(inteiro.length(), qnt.length());

            return new BigDecimal(inteiro + "." + decimais);
        } else {
            return new BigDecimal(Integer.parseInt(qnt));
        }

    }

    /**
     * Only products with a scale setting are adjusted. A whole reading above 100 is taken as grams
     * or hundredths and divided by 1000 or 100 according to the configured decimal places: 1250
     * with 3 places gives 1.250. A non-whole reading above 100 raises an alert and is returned
     * unchanged, as is any reading up to 100.
     */
    private BigDecimal trataSeProdutoBalanca(Produto pp, BigDecimal peso) {
        if (pp.getBalanca_pesagem() != null) {

            if (peso.doubleValue() > 100) {
                if (peso.doubleValue() > 1 && OUtils.isInteiro(peso)) {
                    Integer decimais = SessaoController.parametroEmpresaLogado.getQuantidade_casas_decimais_balanca();
                    if (decimais != null) {
                        if (decimais ==2) {
                            peso = peso.divide(new BigDecimal(100), decimais, RoundingMode.HALF_UP);
                        }
                        if (decimais ==3) {
                            peso = peso.divide(new BigDecimal(1000), decimais, RoundingMode.HALF_UP);
                        }
                    }
                } else {
                    Mensagem.mensagemAlerta("Informe um Peso inferior a 100Kg!");
                }
            }

        }
        return peso;
    }

    /**
     * Looks up by internal code and loads the result. On failure it alerts, and the search text is
     * reselected on the next UI pulse.
     */
    private void consultaProdutoPorCodigo(String valor) {
        try {
            this.produtoPesquisado = SessaoController.defaultDao.produtoDao.getByCodigoInterno(valor);

            carregaProduto();

        } catch (Exception e) {
            e.printStackTrace();

            Mensagem.mensagemAlerta("Produto não encontrado!");
            Platform.runLater(() -> {
                balcaoController.iptPesquisarProduto.selectAll();
                balcaoController.iptPesquisarProduto.requestFocus();
            });

        }

    }

    /**
     * Opens the product search window without a filter, handing over this controller first.
     */
    private void consultaProdutos() {
        ConsultaProdutoController.balcaoController = balcaoController;
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ConsultaProdutoFXML.fxml"), balcaoController.iptPesquisarProduto.getScene().getWindow());
        AppControllerController.consultaProdutoController.init();
    }

}
