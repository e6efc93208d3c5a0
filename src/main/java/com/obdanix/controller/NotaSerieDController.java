/*
 * Runs a JavaFX screen that records a series D, model 02 outgoing invoice: the user fills a header
 * with number, emission date and client, adds item rows to a table, then saves. Product lookup
 * starts from the product field and may open a search window, look up an internal code, or parse a
 * scale barcode; the chosen product is kept in the produto field and its price and a quantity are
 * filled in. Rows can also be bulk loaded from order items. Before opening the client, product or
 * order-import windows, the controller registers itself in
 * AppControllerController.notaSerieDController; the picked client comes back through
 * carregaClienteSelecionado into the static cliente field. Saving validates the header and rows,
 * inserts the Nota_saida, then one Nota_saida_item per row, and clears the screen.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Nota_saida_item;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Unidade;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.pojo.NotaItem;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import static java.math.BigDecimal.ZERO;
import static com.obdanix.ECF.Util.LogUtils.error;
import static com.obdanix.paf.util.MaskFieldUtil.maxField;
import static com.obdanix.paf.util.MaskFieldUtil.monetaryField;
import static com.obdanix.paf.util.MaskFieldUtil.numericField;
import static com.obdanix.paf.util.Mensagem.mesagemAlerta;
import static com.obdanix.paf.util.Modulo.novaJanelaAnchorDecorated;
import static com.obdanix.paf.util.OUtils.formataByMoeda;
import static com.obdanix.paf.util.OUtils.formataParaMoeda;
import static com.obdanix.paf.util.OUtils.getDateByLocalDate;

public class NotaSerieDController implements Initializable {

    /**
     * Product being edited: set by carregaProdutoPesquisado and by table selection, replaced by an
     * empty Produto when Enter is pressed in the product field; validaCamposProduto only checks
     * that it is non-null.
     */
    public Produto produto;
    /**
     * Static, so it is shared by every instance; set by carregaClienteSelecionado, required by
     * validaCamposNota and read by salvarNota, and limpaCamposCabecalho does not reset it, so it
     * keeps its value after a save.
     */
    public static Cliente cliente;

    @FXML
    public AnchorPane conteudo;
    @FXML
    private TextField iptNumero;
    @FXML
    private DatePicker iptDataEmissao;
    @FXML
    private TextField iptCNPJ;
    @FXML
    private TextField iptEndereco;
    @FXML
    private Label lblTotalNota;
    @FXML
    private TextField iptPrecoUnitario;
    @FXML
    private TextField iptTotal;
    @FXML
    private TableView<NotaItem> tblItens;
    @FXML
    private TableColumn<NotaItem, BigDecimal> colQntidade;
    @FXML
    private TableColumn<NotaItem, Produto> colProduto;
    @FXML
    private TableColumn<NotaItem, BigDecimal> colUnitario;
    @FXML
    private TableColumn<NotaItem, BigDecimal> colTotal;
    @FXML
    private TextField iptNomeCliente;
    @FXML
    private TextField iptProduto;
    @FXML
    private TextField iptQuantidade;
    @FXML
    private TableColumn<NotaItem, Button> colBotoes;
    @FXML
    private JFXButton btnAdicionar;
    @FXML
    private JFXButton btnSair;
    @FXML
    private JFXButton btnGerar;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        iptNumero.requestFocus();

        // Recomputes the line total when the price field loses focus (newValue false), not on
        // every keystroke.
        iptPrecoUnitario.focusedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            if (!newValue) {
                calculaValorTotal();
            }
        });

        colProduto.setCellValueFactory(new PropertyValueFactory<>("produto"));
        colQntidade.setCellValueFactory(new PropertyValueFactory<>("qtde"));
        colUnitario.setCellValueFactory(new PropertyValueFactory<>("vlrUnit"));
        colTotal.setCellValueFactory(new PropertyValueFactory<>("vlrTotal"));

        // Each row gets its own remove button whose handler captures that row's item, so clicking
        // removes exactly that row and then recomputes the invoice total.
        colBotoes.setCellValueFactory(cellData -> {
            Button button = new Button("");
            button.setStyle("-fx-min-width: 32px");
            button.getStyleClass().add("btn btn-danger");
            button.getStyleClass().add("remove-min");
            button.setOnAction(event -> {
                tblItens.getItems().remove(cellData.getValue());
                limpaCamposProduto();

                // Sums vlrTotal over the rows that remain; an empty table reduces to ZERO, e.g.
                // removing a 5.50 row from rows 10.00 and 5.50 leaves 10.00.
                lblTotalNota.setText(OUtils.formataParaMoeda(tblItens.getItems().stream()
                        .map(m -> m.getVlrTotal())
                        .reduce(ZERO, BigDecimal::add)));
            });
            return new SimpleObjectProperty(button);
        });

        trataTipoCampos();
    }

    @FXML
    private void sair(ActionEvent event) {
        // The window is found through btnAdicionar's scene; any control on this screen would give
        // the same window.
        Modulo.fecharJanela(btnAdicionar.getScene().getWindow());
    }

    @FXML
    private void confirmar() {
        validaCamposNota();
    }

    @FXML
    private void adicionarItem(ActionEvent event) {
        validaCamposProduto();
    }

    private void calculaValorTotal() {
        try {
            // A null or blank field counts as zero, so a missing quantity or price gives a zero
            // total instead of a parse error, e.g. quantity 2 and price 3.50 give 7.00 before
            // formatting.
            BigDecimal qtde = iptQuantidade.getText() == null ? ZERO
                    : iptQuantidade.getText().trim().isEmpty() ? ZERO : formataByMoeda(iptQuantidade.getText());
            BigDecimal unit = iptPrecoUnitario.getText() == null ? ZERO
                    : iptPrecoUnitario.getText().trim().isEmpty() ? ZERO : formataByMoeda(iptPrecoUnitario.getText());

            iptTotal.setText(formataParaMoeda(qtde.multiply(unit)));
        } catch (Exception e) {
            error(e);
        }
    }

    /**
     * Clears only the item inputs; the produto field keeps the last product.
     */
    private void limpaCamposProduto() {
        iptProduto.setText("");
        iptQuantidade.setText("");
        iptPrecoUnitario.setText("");
        iptTotal.setText("");
        iptProduto.requestFocus();
    }

    /**
     * Checks run in order and stop at the first failure, moving focus to the field that failed;
     * only when all pass is the row added.
     */
    private void validaCamposProduto() {
        if (produto == null) {
            mesagemAlerta("O Produto é obrigatório!", btnAdicionar.getScene().getWindow());
            iptProduto.requestFocus();

        } else if (iptQuantidade.getText().trim().isEmpty()) {
            mesagemAlerta("A Quantidade é obrigatória!", btnAdicionar.getScene().getWindow());
            iptQuantidade.requestFocus();

        } else if (iptPrecoUnitario.getText().trim().isEmpty()) {
            mesagemAlerta("O Valor Unitário é obrigatório!", btnAdicionar.getScene().getWindow());
            iptPrecoUnitario.requestFocus();

        } else {
            adicionarProduto();
        }
    }

    /**
     * Each order item's product is loaded by id, while quantity, price and total are copied as
     * given without recomputation.
     */
    public void adicionarListaPedidoItem(List<Pedido_item> produtos) {
        try {
            for (Pedido_item pi : produtos) {
                NotaItem item = new NotaItem(SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto()),
                        pi.getQuantidade(), pi.getPreco(), pi.getTotal());

                tblItens.getItems().add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so the label matches the rows actually added even when an exception
            // stops the loop partway through.
            lblTotalNota.setText(OUtils.formataParaMoeda(tblItens.getItems().stream()
                    .map(m -> m.getVlrTotal())
                    .reduce(ZERO, BigDecimal::add)));
        }
    }

    private void adicionarProduto() {
        try {
            // Recalculates first so iptTotal reflects the current quantity times price before it
            // is read into the new row.
            calculaValorTotal();

            NotaItem item = new NotaItem(produto, formataByMoeda(iptQuantidade.getText()),
                    formataByMoeda(iptPrecoUnitario.getText()), formataByMoeda(iptTotal.getText()));

            tblItens.getItems().add(item);

            lblTotalNota.setText(formataParaMoeda(tblItens.getItems().stream()
                    .map(m -> m.getVlrTotal())
                    .reduce(ZERO, BigDecimal::add)));
        } catch (Exception e) {
            error(e);
        } finally {
            // Runs even when parsing fails, so the inputs are cleared whether or not a row was
            // added.
            limpaCamposProduto();
        }
    }

    /**
     * Order of checks: number, emission date, client, at least one row; an alert is shown for the
     * first one missing and saving happens only when all are present.
     */
    private void validaCamposNota() {
        try {
            if (iptNumero.getText().trim().isEmpty()) {
                mesagemAlerta("Número da Nota é obrigatório!", iptNumero.getScene().getWindow());
                iptNumero.requestFocus();

            } else if (iptDataEmissao.getValue() == null) {
                mesagemAlerta("Data de Emissão é obrigatória!", iptNumero.getScene().getWindow());
                iptDataEmissao.requestFocus();

            } else if (cliente == null) {
                mesagemAlerta("O Cliente é obrigatório!", iptNumero.getScene().getWindow());
                iptNomeCliente.requestFocus();

            } else if (tblItens.getItems().isEmpty()) {
                mesagemAlerta("A lista de Itens está vazia!", iptNumero.getScene().getWindow());
                iptProduto.requestFocus();

            } else {
                salvarNota();
            }
        } catch (Exception e) {
            error(e);
        }
    }

    private void salvarNota() {
        try {

            // The CFOP id is fetched by its code '5405' and parsed as an int; a non-numeric result
            // throws, which the catch below logs, and no note is inserted.
            String sql = "select c.id_cfop from cfop c where c.cfop = '5405'";

            Nota_saida nota = new Nota_saida();
            nota.setId_cliente(this.cliente.getId_cliente());
            nota.setDt_emissao(getDateByLocalDate(iptDataEmissao.getValue()));
            nota.setDt_saida(getDateByLocalDate(iptDataEmissao.getValue()));
            nota.setNumero(iptNumero.getText());
            nota.setId_cfop(Integer.parseInt(SessaoController.defaultDao.cfopService.CustomQueryString(sql)));
            // Payment is fixed to the session's cash settlement form and payment type "1".
            nota.setId_forma_quitacao(SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao());
            nota.setForma_pagamento("1");
            nota.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            nota.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            // Products total is the sum of row totals; with every tax, freight, insurance,
            // discount and other-expense field set to ZERO, the same value becomes the invoice
            // total.
            nota.setValor_total_produtos(tblItens.getItems().stream()
                    .map(NotaItem::getVlrTotal)
                    .reduce(ZERO, BigDecimal::add));
            nota.setBase_calculo_icms(ZERO);
            nota.setValor_icms(ZERO);
            nota.setBase_calculo_icms_st(ZERO);
            nota.setValor_icms_st(ZERO);
            nota.setValor_imp_importacao(ZERO);
            nota.setValor_frete(ZERO);
            nota.setValor_seguro(ZERO);
            nota.setDesconto(ZERO);
            nota.setOutras_despesas(ZERO);
            nota.setValor_total_ipi(ZERO);
            nota.setSerie("D");
            nota.setModelo("02");
            nota.setSituacao("Lançada");
            nota.setValor_total_nota(nota.getValor_total_produtos());

            // Items are inserted only when the returned note carries an id.
            Nota_saida nfs = SessaoController.defaultDao.notaSaidaService.insert(nota);
           // Row sequence numbers start at 1 and follow table order, e.g. three rows get 1, 2 and
           // 3.
           int sequencia = 1;
            if (nfs.getId_nota_saida() != null) {
                for (NotaItem item : tblItens.getItems()) {
                    Nota_saida_item nsi = new Nota_saida_item();
                    nsi.setId_cfop(nota.getId_cfop());
                    nsi.setBase_calculo_icms(ZERO);
                    nsi.setValor_icms(ZERO);
                    nsi.setValor_ipi(ZERO);
                    nsi.setAliquota_icms(ZERO);
                    nsi.setAliquota_ipi(ZERO);
                    nsi.setDesconto(ZERO);
                    nsi.setId_produto(item.getProduto().getId_produto());
                    nsi.setValor_unitario(item.getVlrUnit());
                    nsi.setValor_total(item.getVlrTotal());
                    nsi.setQuantidade(item.getQtde());
                    nsi.setSequencia(sequencia);
                    nsi.setId_nota_saida(nfs.getId_nota_saida());
                    // Both the unit and the measure ids come from the product's id_unidade_saida.
                    nsi.setId_unidade(item.getProduto().getId_unidade_saida());
                    nsi.setId_medida(item.getProduto().getId_unidade_saida());
                    nsi.setId_ncm(item.getProduto().getId_ncm());
                    sequencia++;
                    SessaoController.defaultDao.itemNotaSaidaService.insert(nsi);
                }
            }
            // The success message and clearing run after the id check, so they also run when no
            // items were inserted.
            mesagemAlerta("Nota Fiscal lançada com sucesso!", btnAdicionar.getScene().getWindow());
            limpaCamposProduto();
            limpaCamposCabecalho();
            tblItens.getItems().clear();
        } catch (Exception e) {
            error(e);
        }
    }

    /**
     * Resets the header fields and sets the total label to the literal "R$ 0,00" rather than
     * formatting ZERO.
     */
    private void limpaCamposCabecalho() {
        iptNumero.setText(null);
        iptDataEmissao.setValue(null);
        iptNomeCliente.setText(null);
        iptCNPJ.setText(null);
        iptEndereco.setText(null);

        lblTotalNota.setText("R$ 0,00");
    }

    @FXML
    private void adicionarCliente(ActionEvent event) {
        // Opens the client registration window without registering this controller in
        // AppControllerController.
        novaJanelaAnchorDecorated(this.getClass().getResource("/fxml/CadastroClienteFXML.fxml"),
                btnAdicionar.getScene().getWindow());
    }

    /**
     * The cli argument itself must be non-null; a null name, document or street becomes empty
     * text, and focus moves on to the product field.
     */
    public void carregaClienteSelecionado(Cliente cli) {
        NotaSerieDController.cliente = cli;
        iptNomeCliente.setText(cli.getNome() == null ? "" : cli.getNome().trim());
        iptCNPJ.setText(cli.getCgcpf() == null ? "" : cli.getCgcpf());
        iptEndereco.setText(cli.getLogradouro() == null ? "" : cli.getLogradouro().trim());
        iptProduto.requestFocus();
    }

    @FXML
    private void pesquisarClientes(ActionEvent event) {
        consultaCliente();
    }

    @FXML
    private void buscarProdutos(ActionEvent event) {
        consultaProduto();
    }

    private void consultaCliente() {
        // Registers this instance before opening the window so the client window can reach it.
        AppControllerController.notaSerieDController = this;
        Modulo.novaJanelaAnchorDecorated(this.getClass().getResource("/fxml/ClienteFXML.fxml"), iptCNPJ.getScene().getWindow());
    }

    @FXML
    private void enterCliente(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            consultaCliente();
        }
    }

    @FXML
    private void enterProduto(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            // Replaces the product with an empty one before the lookup, so the non-null check in
            // validaCamposProduto passes even if the lookup finds nothing.
            this.produto = new Produto();
            consultaProduto();
        }
    }

    public void buscaProdutos() {
        AppControllerController.notaSerieDController = this;
        Modulo.novaJanelaAnchorDecorated(this.getClass().getResource("/fxml/ConsultaProdutoFXML.fxml"), iptCNPJ.getScene().getWindow());
        // Calls init on AppControllerController.consultaProdutoController after the search window
        // has been opened.
        AppControllerController.consultaProdutoController.init();
    }

    /**
     * Routing by trimmed text: empty opens the search window, fewer than 8 characters is an
     * internal code, 8 or more is a scale barcode, e.g. "123" is a code and "2001230015000" a
     * barcode.
     */
    private void consultaProduto() {
        if (iptProduto.getText().trim().isEmpty()) {
            buscaProdutos();
        } else {
            if (iptProduto.getText().trim().length() < 8) {
                consultaProdutoPorCodigo();
            } else {
                criarPedidoPorConsultaCodigoBarras();
            }
        }
    }
    
    
    /**
     * With N the configured number of code digits, characters 1 to N hold the product code and
     * everything after them the quantity part, e.g. N = 5 and "2001230015000" give code "00123",
     * which parseInt turns into 123, and remainder "0015000".
     */
    public void criarPedidoPorConsultaCodigoBarras() throws NumberFormatException {

        String codBarra = iptProduto.getText();
        // the product code follows the first digit of the scale barcode
        String codigo = codBarra.substring(1, SessaoController.parametroEmpresaLogado.getQuantidade_digito_codigo_balanca().intValue() + 1);
        Integer cod = Integer.parseInt(codigo);

        Produto prod = SessaoController.defaultDao.produtoDao.getByCodigoInterno(cod.toString());

        Unidade und = SessaoController.defaultDao.unidadeService.getByID(prod.getId_unidade_saida(), new Unidade());

        BigDecimal quantidade = BigDecimal.ZERO;

        // The fractional path is taken when the output unit is named Kg or gr, ignoring case, or
        // the product allows fractional sale.
        if (und.getNome().equalsIgnoreCase("Kg") || und.getNome().equalsIgnoreCase("gr") || prod.getPermite_venda_fracionada()) {

            String qnt = codBarra.substring((SessaoController.parametroEmpresaLogado.getQuantidade_digito_codigo_balanca().intValue() + 1),
                    codBarra.length());

            // Inserts a decimal point after the first digit, e.g. "0015000" becomes "0.015000".
            qnt = qnt.substring(0, 1) + "." + qnt.substring(1, qnt.length());

            quantidade = new BigDecimal(qnt, MathContext.DECIMAL128);

            // Replaces the barcode with the bare code so the lookup below searches by internal
            // code.
            iptProduto.setText(cod.toString());

            // Capture mode "0" uses the decoded number as the quantity; any other mode multiplies
            // it by 100 and divides by the product price to 2 places, half up, e.g. 0.015000 at
            // price 3.00 gives 0.50; a zero price makes the division throw.
            if (SessaoController.parametroEmpresaLogado.getForma_captura_balanca().equals("0")) {
                this.iptQuantidade.setText(quantidade.toString());

            } else {

                BigDecimal preco = prod.getPreco();
                quantidade = quantidade.multiply(new BigDecimal(100)).divide(preco, 2, RoundingMode.HALF_UP);
                this.iptQuantidade.setText(quantidade.toString());
            }
        } else {

            // Whole-unit products read the remainder as an integer, e.g. "0015000" gives 15000.
            String qnt = codBarra.substring((SessaoController.parametroEmpresaLogado.getQuantidade_digito_codigo_balanca().intValue() + 1),
                    codBarra.length());

            Integer qntInteiro = Integer.parseInt(qnt);
            this.iptQuantidade.setText(qntInteiro.toString());
            quantidade = new BigDecimal(qntInteiro);
        }
        consultaProdutoPorCodigoBalanca(quantidade);

    }

    /**
     * Looks up the product by the text in iptProduto; a miss shows an alert and clears the field,
     * and empty text opens the search window.
     */
    private void consultaProdutoPorCodigoBalanca(BigDecimal qnt) throws NumberFormatException {

        if (!iptProduto.getText().isEmpty()) {

            String codigo = iptProduto.getText();
            Produto prod = SessaoController.defaultDao.produtoDao.getByCodigoInterno(codigo);

            if (prod != null) {
               
               carregaProdutoPesquisado(prod);
            } else {
                mesagemAlerta("Produto não encontrado!", btnAdicionar.getScene().getWindow());
                iptProduto.setText("");
            }
        } else {
            buscaProdutos();
        }

    }

    /**
     * Same lookup used for short codes typed directly into the product field.
     */
    private void consultaProdutoPorCodigo() throws NumberFormatException {
        if (!iptProduto.getText().isEmpty()) {
            String codigo = iptProduto.getText();
            Produto prod = SessaoController.defaultDao.produtoDao.getByCodigoInterno(codigo);

            if (prod != null) {
                carregaProdutoPesquisado(prod);
            } else {
                mesagemAlerta("Produto não encontrado!", btnAdicionar.getScene().getWindow());
                iptProduto.setText("");
            }
        } else {
            buscaProdutos();
        }

    }

    /**
     * Null is ignored; otherwise the product becomes current, its description and formatted price
     * fill the inputs, and quantity defaults to "1" with focus placed on it.
     */
    public void carregaProdutoPesquisado(Produto prod) {
        try {
            if (prod != null) {
                produto = prod;
                iptProduto.setText(produto.getDescricao());
                iptPrecoUnitario.setText(OUtils.formataParaMoeda(produto.getPreco()));
                iptQuantidade.setText("1");
                iptQuantidade.requestFocus();
            }
        } catch (Exception e) {
            error(e);
        }
    }

    /**
     * Reloads a single selected row into the inputs; the row stays in the table, so adding again
     * creates another row instead of editing this one.
     */
    @FXML
    private void selecionaItemNaTabela(MouseEvent event
    ) {
        try {
            if (tblItens.getSelectionModel().getSelectedItems().size() == 1) {
                NotaItem item = tblItens.getSelectionModel().getSelectedItem();

                produto = item.getProduto();

                carregaProdutoPesquisado(produto);
                // Overwrites the default "1" set just above with the row's quantity; the price
                // comes from the product's current price, not from the row's vlrUnit.
                iptQuantidade.setText(item.getQtde().toString());
                calculaValorTotal();
            }
        } catch (Exception e) {
            error(e);
        }
    }

    private void enterInserirItem(KeyEvent event
    ) {
        // Enter runs the same validation and add path as the add button.
        if (event.getCode() == KeyCode.ENTER) {
            validaCamposProduto();
        }
    }

    private void trataTipoCampos() {
        // The invoice number accepts digits only, at most 9 characters; quantity and unit price
        // get monetary masks, which calculaValorTotal reads back through formataByMoeda.
        numericField(iptNumero);
        maxField(iptNumero, 9);

        monetaryField(iptQuantidade);
        monetaryField(iptPrecoUnitario);
    }

    @FXML
    private void abrirImportacaoDePedidos(ActionEvent event) {        
        // Registers this instance before opening the order import window so that window can reach
        // this screen.
        AppControllerController.notaSerieDController = this;
        Modulo.novaJanelaAnchorDecorated(this.getClass().getResource("/fxml/ImportacaoPedidoNotaSerieDFXML.fxml"), iptCNPJ.getScene().getWindow());
    }
    
}
