/*
 * JavaFX screen that moves rows of the order open on the session's current table (mesa) to another
 * table, using an origin table view and a destination table view. init loads the order's rows from
 * the database and nets each registered row against its Cancelado or Transferido rows through the
 * solicitante link. The origin table then shows what is left. Each move (single, partial or all)
 * builds a positive Registrado row for the destination and a negative Transferido row against the
 * source, collected in itensInserir and itensCancelar, while both tables and their total labels
 * change only in memory. Confirming checks the moved amount against what is still unpaid, sets
 * situacao to 1 and exposes this instance through MesaController before switching to the table
 * screen.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.service.PedidoService;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.Text;
import javafx.util.Callback;

/**
 * Shared selection state (itemTransferir with posTransferir) links the mouse handlers to the move
 * methods, and every move keeps the pending lists and the two table lists in step.
 */
public class TransferenciasController implements Initializable {

    @FXML
    private Button btnCancelar2;
    @FXML
    private Button bntConfirmar;
    @FXML
    private JFXButton btnNext;
    @FXML
    private Label lblContaOrigem;
    @FXML
    private Label lblTotalOrigem;
    @FXML
    private Label lblTotalDestino;
    @FXML
    private TableView<Pedido_item> tblOrigem;
    @FXML
    private TableColumn<Pedido_item, VBox> colProdOrigem;
    @FXML
    private TableColumn<Pedido_item, ?> colQntOrigem;
    @FXML
    private TableColumn<Pedido_item, VBox> colTotalOrigem;
    @FXML
    private TableView<Pedido_item> tblDestino;
    @FXML
    private TableColumn<Pedido_item, VBox> colProduto;
    @FXML
    private TableColumn<Pedido_item, ?> colQnt;
    @FXML
    private TableColumn<Pedido_item, VBox> colTotal;
    /**
     * Static so other screens can read them; initialize takes mesaOrigem from the session table,
     * and init sets mesaDestino to the session's destination when one exists, or else to an empty
     * Mesa.
     */
    public static Mesa mesaOrigem;
    public static Mesa mesaDestino;
    /**
     * Backing lists of the two tables; init replaces both with new lists and re-binds the tables,
     * so a reference taken before a reset points at discarded data.
     */
    private ObservableList<Pedido_item> itensDataOrigem = FXCollections.observableArrayList();
    private ObservableList<Pedido_item> itensDataDestino = FXCollections.observableArrayList();
    /**
     * Raw rows loaded by init before netting; it is replaced on every init.
     */
    private List<Pedido_item> itensDisponiveis = new ArrayList<>();
    private List<Pedido_item> itensDisponiveisDestino = new ArrayList<>();
    /**
     * Negative Transferido rows, one per accepted move, that offset the source rows.
     */
    public List<Pedido_item> itensCancelar;
    /**
     * Positive Registrado rows for the destination; every move appends here together with
     * itensDataDestino, and moving a row back removes the same index from both.
     */
    public List<Pedido_item> itensInserir;
    @FXML
    private AnchorPane conteudo;
    /**
     * Row selected in either table and its index there; an empty Pedido_item with no id stands for
     * no selection and turns a move into a no-op.
     */
    private Pedido_item itemTransferir;
    private Integer posTransferir;
    @FXML
    private Text lblGarcon;
    /**
     * Static, so it outlives this instance; set to 1 when the transfer is handed over, and this
     * class never sets it back.
     */
    public static Integer situacao = 0;
    private List<Pedido_item> itens = new ArrayList<>();
    private List<Pedido_item> itensDestino = new ArrayList<>();
    @FXML
    private Button btnTodos;
    Pedido_item pedido_item = new Pedido_item();
    @FXML
    private Button btnResetar;
    @FXML
    private TableColumn<Pedido_item, String> colAtendente;
    @FXML
    private JFXButton btnBack;
    @FXML
    private Region region;
    /**
     * Order loaded in initialize and read by confirmar and by the fee lines in the total cells;
     * cliente is filled only by transferirTodos when the user accepts.
     */
    public Pedido pedido;
    public Cliente cliente;

    /**
     * pedido is loaded before init because init's total cells print pedido's service percentage.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Moving everything at once is allowed only when the company parameter permits it.
        if (!SessaoController.parametroEmpresaLogado.getPermite_transferir_todos()) {

            btnTodos.setDisable(true);
        }

        mesaOrigem = SessaoController.mesaCorrente;

        pedido = SessaoController.defaultDao.pedidoService.getByID(mesaOrigem.getPedido_corrente(), new Pedido());
        // Shows garconCorrente's name, or usuarioCorrente's name when the waiter entry has none.
        lblGarcon.setText(SessaoController.garconCorrente.getNome() != null ? SessaoController.garconCorrente.getNome() : SessaoController.usuarioCorrente.getNome());
        init();

        // Escape on the cancel button does what cancelar does: drops the session destination and
        // shows the home screen.
        btnCancelar2.setOnKeyPressed(event -> {

            if (event.getCode().equals(KeyCode.ESCAPE)) {
                SessaoController.mesaDestino = null;
                Modulo.toHome2();
            }
        });

        // Reset is enabled only while the destination table has rows; the binding watches the list
        // the table holds at this moment.
        btnResetar.disableProperty().bind(Bindings.isEmpty(tblDestino.getItems()));

    }

    /**
     * Leaves without handing anything over: clears the session destination table and goes home.
     */
    @FXML
    private void cancelar(ActionEvent event) throws IOException {

        SessaoController.mesaDestino = null;
        Modulo.toHome2();
    }

    @FXML
    private void confirmar(ActionEvent event) throws IOException {
        try {
            // Turns the formatted destination total back into a number by stripping the currency
            // prefix and spaces and swapping the decimal comma, e.g. "R$ 12,50" becomes 12.50.
            BigDecimal valorTransferir = new BigDecimal(lblTotalDestino.getText().replace("R$ ", "").trim().replace(" ", "").replace(",", "."));

            // Unpaid part of the order: total minus the amount already received. Example: total
            // 100.00 with 30.00 received leaves 70.00, so moving 80.00 is refused and 70.00
            // passes.
            BigDecimal valorRestante = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());

            if (valorTransferir.doubleValue() > valorRestante.doubleValue()) {
                MetreMessage.dialogAlert("Não é possível transferir um valor excedente da conta!\n"
                        + "Você possui " + OUtils.formataParaMoeda(pedido.getValor_recebido()) + " recebido, assim não"
                        + " possibilitando esta transferência!\nÉ necessário estornar valores para efetuar a transferência"
                        + " e recebê-los na outra conta ou faça a transferência total!", null, null);

                return;
            }

            System.out.println(itensCancelar);
            // Exposes this instance, with its itensInserir, itensCancelar and cliente, to
            // MesaController through a static field before switching to the table screen.
            situacao = 1;
            MesaController.transferenciasController = this;
            Modulo.toMesa2();

        } catch (Exception e) {
            Mensagem.mensagemException(e);
            e.printStackTrace();
        }
    }

    /**
     * Button handler for the forward move; does the same as a double click on the origin table.
     */
    @FXML
    private void transferirDestino(ActionEvent event) throws IOException {
        try {
            transfereItemParaListaDestino();
        } catch (Exception e) {
            LogUtils.info("Erro ao trasnferir ! ");
            LogUtils.error(e);
            Mensagem.mesagemAlerta("Atenção a impressora padrão não está configurada!", btnNext.getScene().getWindow());
        }
    }

    /**
     * Moves every origin row in full and replaces whatever was pending: the three pending lists
     * are cleared first, then each row gets a transfer and cancellation pair.
     */
    @FXML
    private void transferirTodos(ActionEvent event) throws IOException {
        try {
            itensInserir.clear();
            itensCancelar.clear();
            itensDataDestino.clear();
            for (Pedido_item pi : itensDataOrigem) {

                Pedido_item itemATransferir = criarItemParaTransferencia(pi, pi.getQuantidade());
                // A missing fee on the new row is written as zero on the source row in the
                // database and set to zero here; otherwise the two-argument calcularTaxaServico
                // recomputes it at two decimals.
                if (itemATransferir.getTaxa_servico_valor() == null) {

                    SessaoController.defaultDao.pedidoItemService.CustomMerge("UPDATE pedido_item SET taxa_servico_valor = 0 WHERE id_pedido_item = " + pi.getId_pedido_item());
                    itemATransferir.setTaxa_servico_valor(BigDecimal.ZERO);
                } else {

                    calcularTaxaServico(pi, itemATransferir);
                }
                itensInserir.add(itemATransferir);
                itensDataDestino.add(itemATransferir);
                // Passing null makes the cancellation row use the transfer row's full quantity.
                itensCancelar.add(criarItemParaCancelamento(pi, null, itemATransferir));

            }

            // cliente is offered only for an order whose client id is above 1, and loaded only if
            // the user agrees.
            if (pedido.getId_cliente() != null && pedido.getId_cliente() > 1 && Mensagem.mensagemConfirm("Deseja transferir os dados do cliente?")) {

                cliente = SessaoController.defaultDao.clienteDao.clientePorID(pedido.getId_cliente());
            }

            // The origin table is emptied only after every row has been processed.
            itensDataOrigem.clear();

            situacao = 1;
            MesaController.transferenciasController = this;
        } catch (Exception e) {
            LogUtils.info("Erro ao transferir!");
            LogUtils.error(e);
            Mensagem.mesagemAlerta("Atenção, a impressora padrão não está configurada!", btnNext.getScene().getWindow());
        }

        // This call sits outside the try, so it runs even when the loop above fails partway.
        Modulo.toMesa2();
    }

    /**
     * Share of the source fee for the transfer quantity, rounded HALF_DOWN to 2 decimals: fee /
     * (transfer quantity + qnt_transferida + quantidade_cancelada) × transfer quantity. Example:
     * fee 3.00, quantity 2, one unit transferred before, none cancelled gives 3.00 / 3 = 1.00 per
     * unit, so the new row carries 2.00.
     */
    private void calcularTaxaServico(Pedido_item pi, Pedido_item itemATransferir) {
        BigDecimal taxaServicoUnit = pi.getTaxa_servico_valor().divide(itemATransferir.getQuantidade().add(pi.getQnt_transferida()).add(pi.getQuantidade_cancelada()), 2, RoundingMode.HALF_DOWN);
        itemATransferir.setTaxa_servico_valor(taxaServicoUnit.multiply(itemATransferir.getQuantidade()));
    }

    /**
     * Name of garconCorrente, or null when no waiter is set.
     */
    private String obterGarconCorrente() {

        return SessaoController.garconCorrente != null ? SessaoController.garconCorrente.getNome() : null;
    }

    /**
     * Registration origin for new rows: the session ipMaquina and the PC name, keeping the [GARÇOM
     * DIGITAL] marker when the source row's ip_registro has it.
     */
    private String obterIpRegistro(Pedido_item pi) {

        return SessaoController.ipMaquina + " = " + OUtils.getNamePC() + (pi.getIp_registro().contains("[GARÇOM DIGITAL]") ? " [GARÇOM DIGITAL] " : "");
    }

    /**
     * Records the origin selection for a forward move and clears the destination selection; with
     * no row selected, the placeholder disables the forward button.
     */
    @FXML
    private void selecionarOrigem(MouseEvent event) {
        tblDestino.getSelectionModel().clearSelection();
        btnBack.setDisable(true);
        if (tblOrigem.getSelectionModel().getSelectedItem() != null) {
            btnNext.setDisable(false);
            posTransferir = tblOrigem.getSelectionModel().getSelectedIndex();
            itemTransferir = tblOrigem.getSelectionModel().getSelectedItem();
        } else {
            btnNext.setDisable(true);
            itemTransferir = new Pedido_item();
        }
        // A double click moves the row at once, using the selection just recorded.
        if (event.getClickCount() == 2) {
            transfereItemParaListaDestino();
        }

    }

    /**
     * Rebuilds the whole screen from the database: new pending lists and table lists, netted rows,
     * cell factories, totals and the confirm binding. Because limparItens also calls it, a call
     * discards every pending move.
     */
    public void init() {
        itensCancelar = new ArrayList<>();
        itensInserir = new ArrayList<>();
        mesaDestino = new Mesa();
        itemTransferir = new Pedido_item();
        itensDisponiveis = FXCollections.observableArrayList();
        itensDataOrigem = FXCollections.observableArrayList();
        itensDataDestino = FXCollections.observableArrayList();

        tblDestino.setItems(itensDataDestino);
        tblOrigem.setItems(itensDataOrigem);
        itens.clear();

        // All rows of the order open on the origin table, including cancelled and transferred
        // ones.
        itensDisponiveis = PedidoService.itensPedido(mesaOrigem.getPedido_corrente());

        // Splits rows by product and then by situacao; groups whose situacao is Cancelado or
        // Transferido become offsets, and all other groups become rows that can be moved.
        Collection<List<Pedido_item>> agrupamentos = itensDisponiveis.stream().
                collect(Collectors.groupingBy(Pedido_item::getProduto)).
                values();

        List<Pedido_item> itensNegativos = new ArrayList<>();
        List<Pedido_item> itensPositivos = new ArrayList<>();

        for (List<Pedido_item> list : agrupamentos) {

            Collection<List<Pedido_item>> agrupamentosPorTipo = list.stream().collect(Collectors.groupingBy(Pedido_item::getSituacao)).values();
            for (List<Pedido_item> list1 : agrupamentosPorTipo) {

                if (list1.get(0).getSituacao().equals("Cancelado") || list1.get(0).getSituacao().equals("Transferido")) {
                    itensNegativos.addAll(list1);
                } else {
                    itensPositivos.addAll(list1);
                }
            }

        }

        List<Pedido_item> itnsUser = new ArrayList<>();

        // Abate dos itens registrados as quantidades já canceladas ou transferidas
        for (Pedido_item pi : itensPositivos) {
            // An offset belongs to a row when its solicitante parses to that row's id. Offsets
            // hold negative quantities, so adding them shrinks the row. Example: row 10 with
            // quantity 3 and a Transferido row with solicitante "10" and quantity -1 ends at 2,
            // total 2 × price. A non-numeric solicitante makes parseInt throw.
            for (Pedido_item in : itensNegativos) {
                if (pi.getId_pedido_item().equals(Integer.parseInt(in.getSolicitante()))) {
                    pi.setQuantidade(pi.getQuantidade().add(in.getQuantidade()));
                    pi.setTotal(pi.getQuantidade().multiply(pi.getPreco()));
                    if (pi.getTaxa_servico_valor() != null && pi.getTaxa_servico_valor().doubleValue() > 0) {
                    }
                }
            }
        }

        // Rows that are fully cancelled or transferred (quantity 0 or less) stay out of the origin
        // table.
        itnsUser.addAll(itensPositivos.stream().filter(p -> p.getQuantidade().doubleValue() > 0).collect(Collectors.toList()));

        itensDataOrigem.addAll(itnsUser);

        // Orders origin rows alphabetically by product.
        itensDataOrigem.sort((o1, o2) -> o1.getProduto().compareTo(o2.getProduto()));

        // Origin product cell: name, row id in small type, the optional note indented below,
        // quantity × unit price in bold, then the registering user's login, which is fetched
        // through usuarioService each time a cell is built.
        colProdOrigem.setCellValueFactory((TableColumn.CellDataFeatures<Pedido_item, VBox> cellData) -> {
            HBox hbox;
            hbox = new HBox();
            VBox vb = new VBox();
            Label descricao;
            descricao = new Label(cellData.getValue().getProduto());
            Label origem;
            origem = new Label(cellData.getValue().getId_pedido_item().toString());
            origem.setStyle("-fx-font-size: 8px");
            vb.getChildren().add(descricao);
            vb.getChildren().add(origem);
            if (!cellData.getValue().getMensagem().isEmpty()) {
                hbox = new HBox();
                hbox.setStyle("-fx-padding:0px 0px 0px 10px;");
                Label recado;
                recado = new Label(cellData.getValue().getMensagem());
                recado.setStyle("-fx-font-size: 8px");
                hbox.getChildren().add(recado);
                vb.getChildren().add(hbox);
            }
            Label preco;
            preco = new Label(cellData.getValue().getQuantidade() + " x " + OUtils.formataParaMoeda(cellData.getValue().getPreco()));
            preco.setStyle("-fx-font-size: 12px; -fx-font-weight: bold;");

            Label user;
            user = new Label(SessaoController.defaultDao.usuarioService.getByID(cellData.getValue().getId_usuario(), new Usuario()).getUsuario());
            user.setStyle("-fx-font-size: 10px");

            vb.getChildren().addAll(preco, user);
            return new SimpleObjectProperty(vb);
        });

        // Raw cast because the column's value type is a wildcard; the value is read from the row's
        // quantidade property.
        colQntOrigem.setCellValueFactory((Callback) new PropertyValueFactory("quantidade"));
        // Origin total cell: total in white plus the fee still tied to the remaining quantity,
        // prefixed with the order's percentage.
        colTotalOrigem.setCellValueFactory((TableColumn.CellDataFeatures<Pedido_item, VBox> cellData) -> {

            VBox vb;
            Label l;
            vb = new VBox();
            l = new Label(OUtils.formataParaMoeda(cellData.getValue().getTotal()));
            l.setTextFill(Paint.valueOf("fff"));
            vb.getChildren().add(l);
            if (cellData.getValue().getTaxa_servico_valor() != null) {

                final BigDecimal taxaServicoUntaria;
                // Unit fee at 3 decimals over the row's quantity plus its cancelled and
                // transferred units. Example: stored fee 4.00, quantity 3 left after one unit
                // moved (qnt_transferida 1) gives 4.00 / 4 = 1.000, shown as 3.00.
                taxaServicoUntaria = cellData.getValue().getTaxa_servico_valor().divide(cellData.getValue().getQuantidade().add(cellData.getValue().getQuantidade_cancelada()).add(cellData.getValue().getQnt_transferida()), 3, RoundingMode.HALF_DOWN);

                final BigDecimal qntDisponivel;

                qntDisponivel = cellData.getValue().getQuantidade();

                Label lx;
                lx = new Label("(" + pedido.getTaxa_servico() + "%) " + OUtils.formataParaMoeda(qntDisponivel.multiply(taxaServicoUntaria)));
                lx.setTextFill(Paint.valueOf("fff"));
                lx.setStyle("-fx-font-size: 10px");
                vb.getChildren().add(lx);

            }
            return new SimpleObjectProperty(vb);
        });

        // Login of the user who registered the row, looked up per cell.
        colAtendente.setCellValueFactory(cellData -> {

            return new SimpleStringProperty(SessaoController.defaultDao.usuarioService.getByID(cellData.getValue().getId_usuario(), new Usuario()).getUsuario());

        });

        Collections.sort(itensDataOrigem, (o1, o2) -> o1.getProduto().compareTo(o2.getProduto()));

        tblOrigem.setItems(itensDataOrigem);

        // Destination product cell: name, solicitante (the source row's id) in small type,
        // optional note, and quantity × price; unlike the origin cell it does no user lookup.
        colProduto.setCellValueFactory((TableColumn.CellDataFeatures<Pedido_item, VBox> cellData) -> {

            VBox vb;
            vb = new VBox();
            Label descricao;
            descricao = new Label(cellData.getValue().getProduto());
            vb.getChildren().add(descricao);
            Label origem;
            origem = new Label(cellData.getValue().getSolicitante());
            origem.setStyle("-fx-font-size: 8px");
            vb.getChildren().add(origem);
            if (!cellData.getValue().getMensagem().isEmpty()) {
                final HBox hbox;
                hbox = new HBox();
                hbox.setStyle("-fx-padding:0px 0px 0px 10px;");
                final Label recado;
                recado = new Label(cellData.getValue().getMensagem());
                recado.setStyle("-fx-font-size: 8px");
                hbox.getChildren().add(recado);
                vb.getChildren().add(hbox);
            }
            final Label preco;
            preco = new Label(cellData.getValue().getQuantidade() + " x " + OUtils.formataParaMoeda(cellData.getValue().getPreco()));
            preco.setStyle("-fx-font-size: 12px; -fx-font-weight: bold;");

            vb.getChildren().addAll(preco);
            return new SimpleObjectProperty(vb);
        });
        colQnt.setCellValueFactory(new PropertyValueFactory("quantidade"));
        // Destination total cell; prints the row's fee as stored, because
        // criarItemParaTransferencia already scaled it to the moved quantity.
        colTotal.setCellValueFactory((TableColumn.CellDataFeatures<Pedido_item, VBox> cellData) -> {

            VBox vb;
            Label l;
            vb = new VBox();
            l = new Label(OUtils.formataParaMoeda(cellData.getValue().getTotal()));
            l.setTextFill(Paint.valueOf("fff"));
            vb.getChildren().add(l);
            if (cellData.getValue().getTaxa_servico_valor() != null) {
                Label lx;
                lx = new Label("(" + pedido.getTaxa_servico() + "%) " + OUtils.formataParaMoeda(cellData.getValue().getTaxa_servico_valor()));
                lx.setTextFill(Paint.valueOf("fff"));
                lx.setStyle("-fx-font-size: 10px");
                vb.getChildren().add(lx);
            }
            return new SimpleObjectProperty(vb);
        });

        tblDestino.setItems(itensDataDestino);

        lblContaOrigem.setText(mesaOrigem.getNumero_mesa());

        // Fills both total labels from the rows just loaded.
        recalcularValores();

        // A destination already chosen in the session replaces the empty Mesa set at the top of
        // init.
        if (SessaoController.mesaDestino != null) {
            mesaDestino = SessaoController.mesaDestino;
        }
        // Confirm stays disabled while the destination list is empty; bind replaces any binding
        // left by an earlier init.
        bntConfirmar.disableProperty().bind(Bindings.size(itensDataDestino).lessThanOrEqualTo(0));
    }

    /**
     * Recomputes every row's total as quantity × price at 2 decimals and sums each table into its
     * label, overwriting totals held on the rows. With tipoVendaECF "A" halves round up; otherwise
     * extra digits are cut. Example: quantity 1.235 at 9.99 is 12.33765, stored as 12.34 under "A"
     * and 12.33 otherwise.
     */
    public void recalcularValores() {

        BigDecimal totalOrigem = new BigDecimal(BigInteger.ZERO);
        BigDecimal totalDestino = new BigDecimal(BigInteger.ZERO);

        for (Pedido_item pi : itensDataOrigem) {
            if (SessaoController.parametrosLocais.getTipoVendaECF().equals("A")) {
                pi.setTotal(pi.getQuantidade().multiply(pi.getPreco()).setScale(2, RoundingMode.HALF_UP));
            } else {
                pi.setTotal(pi.getQuantidade().multiply(pi.getPreco()).setScale(2, RoundingMode.DOWN));
            }
            totalOrigem = totalOrigem.add(pi.getTotal());
        }

        for (Pedido_item pi : itensDataDestino) {
            if (SessaoController.parametrosLocais.getTipoVendaECF().equals("A")) {
                pi.setTotal(pi.getQuantidade().multiply(pi.getPreco()).setScale(2, RoundingMode.HALF_UP));
            } else {
                pi.setTotal(pi.getQuantidade().multiply(pi.getPreco()).setScale(2, RoundingMode.DOWN));
            }
            totalDestino = totalDestino.add(pi.getTotal());
        }

        lblTotalOrigem.setText(OUtils.formataParaMoeda(totalOrigem));
        lblTotalDestino.setText(OUtils.formataParaMoeda(totalDestino));

    }

    /**
     * Reset button: re-runs init, which reloads from the database and drops every pending move.
     */
    @FXML
    private void limparItens(ActionEvent event) {
        init();
    }

    /**
     * Moves the selected origin row: rows that isItemTransferivel accepts move whole, and others
     * ask for a quantity. Totals are recomputed and the selection cleared afterwards, even when
     * nothing moved.
     */
    private void transfereItemParaListaDestino() {
        try {
            if (isItemTransferivel(itemTransferir)) {
                processarTransferencia(itemTransferir, itemTransferir.getQuantidade());
            } else if (itemTransferir.getId_pedido_item() != null) {
                BigDecimal quantidadeCancelar = obterQuantidadeParaCancelar();
                if (quantidadeCancelar != null && validarQuantidadeCancelar(quantidadeCancelar)) {
                    // Requests above the row's quantity are capped: asking for 8 of 5 moves 5, and
                    // atualizarItensOrigem then removes the row.
                    if (quantidadeCancelar.compareTo(itemTransferir.getQuantidade()) > 0) {
                        quantidadeCancelar = itemTransferir.getQuantidade();

                    }
                    processarTransferencia(itemTransferir, quantidadeCancelar);
                }
            }

            recalcularValores();
            btnNext.setDisable(true);
            tblOrigem.getSelectionModel().clearSelection();
            itemTransferir = new Pedido_item();
        } catch (Exception e) {
            Mensagem.mensagemException(e);
            LogUtils.info("Erro ao transferir!");
            LogUtils.error(e);
        }
    }

    /**
     * True for rows that always move whole: quantity exactly one, evento Pizza or Montagem, or
     * balanca set. An id is required, so the empty placeholder is never moved.
     */
    private boolean isItemTransferivel(Pedido_item item) {
        return item.getId_pedido_item() != null
                && (item.getQuantidade().compareTo(BigDecimal.ONE) == 0
                || item.getEvento().equals("Pizza")
                || item.getEvento().equals("Montagem")
                || item.getBalanca());
    }

    /**
     * Asks how many to move. On a NumberFormatException it warns and asks once more, and a second
     * failure propagates to transfereItemParaListaDestino's catch; the caller skips a null result.
     */
    private BigDecimal obterQuantidadeParaCancelar() {
        try {
            return MetreMessage.dialogNumber("Quantos você deseja transferir?", region);
        } catch (NumberFormatException e) {
            MetreMessage.dialogAlert("Informe uma quantidade válida!", region, btnTodos.getScene().getWindow());
            return MetreMessage.dialogNumber("Quantos você deseja transferir?", region);
        }
    }

    /**
     * Zero and negatives are refused with an alert; the upper bound is applied by the caller.
     */
    private boolean validarQuantidadeCancelar(BigDecimal quantidade) {
        if (quantidade.compareTo(BigDecimal.ZERO) <= 0) {
            Mensagem.mesagemAlerta("A quantidade não pode ser zerada ou negativa!", btnTodos.getScene().getWindow());
            return false;
        }
        return true;
    }

    /**
     * Records one move of the given quantity: builds both rows, checks the total asked for this
     * source id against the database, and only then updates the origin table.
     */
    private void processarTransferencia(Pedido_item itemTransferir, BigDecimal quantidadeCancelar) {
        Pedido_item itemATransferir = criarItemParaTransferencia(itemTransferir, quantidadeCancelar);

        // The source fee drops by the share the new row carried off, computed from the fee before
        // the change. Example: fee 6.000 on 6 units, move 2: the new row gets 2.000 and the source
        // keeps 4.000 on 4 units, still 1.000 per unit, so later partial moves see the same unit
        // fee.
        itemTransferir.setTaxa_servico_valor(itemTransferir.getTaxa_servico_valor().subtract(calcularTaxaServico(itemTransferir, quantidadeCancelar)));

        // The new row joins itensInserir and the destination table here, before the availability
        // check below; only the cancellation row and the origin update depend on that check.
        itensInserir.add(itemATransferir);
        itensDataDestino.add(itemATransferir);
        Pedido_item itemACancelar = criarItemParaCancelamento(itemTransferir, quantidadeCancelar, itemATransferir);

        // Availability comes from the database row, not the in-memory one: stored quantity minus
        // what was already transferred or cancelled.
        Pedido_item iOriginal = SessaoController.defaultDao.pedidoItemService.getByID(itemTransferir.getId_pedido_item(), new Pedido_item());
        BigDecimal qntDisponivel = iOriginal.getQuantidade().subtract(iOriginal.getQnt_transferida().add(iOriginal.getQuantidade_cancelada()));

        // Quantity asked for this source id: pending cancellation rows are negative, so they are
        // negated and summed together with the current one. Example: stored 4, nothing moved
        // before, 3 pending and 2 now gives 5 > 4, so the move is refused and the message goes to
        // standard output.
        BigDecimal qntATransferir
                = itensCancelar.stream().
                        filter(p -> p.getId_pedido_item().equals(iOriginal.getId_pedido_item()))
                        .map(m -> m.getQuantidade().negate())
                        .reduce(BigDecimal.ZERO, BigDecimal::add)
                        .add(itemACancelar.getQuantidade().negate());

        if (qntATransferir.doubleValue() > qntDisponivel.doubleValue()) {

            System.out.println("Não é possível transferir mais itens do que existem lançados!");
        } else {
            itensCancelar.add(itemACancelar);
            atualizarItensOrigem(itemTransferir, quantidadeCancelar);
        }
    }

    /**
     * Fee share for a quantity, rounded HALF_DOWN to 3 decimals: fee / (quantity + cancelled +
     * transferred) × quantity. If that divisor is zero, divide throws ArithmeticException.
     */
    private BigDecimal calcularTaxaServico(Pedido_item itemTransferir, BigDecimal quantidade) {
        BigDecimal taxaServicoUnit = itemTransferir.getTaxa_servico_valor().divide(itemTransferir.getQuantidade().add(itemTransferir.getQuantidade_cancelada()).add(itemTransferir.getQnt_transferida()), 3, RoundingMode.HALF_DOWN);
        return taxaServicoUnit.multiply(quantidade);

    }

    /**
     * Builds the positive destination row from a source row. It keeps the source's id_pedido_item
     * and also stores that id in solicitante. The row is dated now, attributed to garconCorrente,
     * marked Registrado and transferido, and has cost, total and fee scaled to the quantity. A
     * null quantity means the whole row.
     */
    private Pedido_item criarItemParaTransferencia(Pedido_item itemTransferir, BigDecimal quantidade) {

        if (quantidade == null) {

            quantidade = itemTransferir.getQuantidade();
        }

        Pedido_item item = new Pedido_item();
        item.setBalanca(itemTransferir.getBalanca());
        item.setEvento(itemTransferir.getEvento());
        item.setId_usuario(itemTransferir.getId_usuario());
        item.setId_produto(itemTransferir.getId_produto());
        item.setDt_pedido(new Date());
        item.setGarcon(SessaoController.garconCorrente.getNome());
        item.setProduto(itemTransferir.getProduto());
        item.setNome_produto(itemTransferir.getProduto());
        item.setPreco(itemTransferir.getPreco());
        item.setSituacao("Registrado");
        item.setTransferido(true);
        item.setCusto(itemTransferir.getCusto());
        item.setQuantidade(quantidade);
        item.setCusto_total(item.getCusto().multiply(item.getQuantidade()));
        item.setMensagem(itemTransferir.getMensagem());
        item.setTotal(item.getPreco().multiply(item.getQuantidade()));
        item.setSabores_pizza(itemTransferir.getSabores_pizza());
        item.setSolicitante(itemTransferir.getId_pedido_item().toString());
        item.setIncide_taxa_servico(itemTransferir.getIncide_taxa_servico());
        item.setId_pedido_item(itemTransferir.getId_pedido_item());
        item.setItem_promocional(itemTransferir.getItem_promocional());
        item.setPreco_fixo(itemTransferir.getPreco_fixo());
        item.setQuantidade_balanca(itemTransferir.getQuantidade_balanca());
        item.setTaxa_servico_valor(calcularTaxaServico(itemTransferir, quantidade));
        item.setIp_registro(obterIpRegistro(itemTransferir));
        item.setHash(itemTransferir.getHash());

        return item;
    }

    /**
     * Builds the negative offset for a move. The quantity defaults to the transfer row's and is
     * forced negative, as are the cost total and the fee. Situacao Transferido with solicitante
     * set to the source id is the shape init later nets against that row, and the row is tied to
     * the origin order.
     */
    private Pedido_item criarItemParaCancelamento(Pedido_item itemTransferir, BigDecimal quantidadeCancelar, Pedido_item itemATransferir) {
        if (quantidadeCancelar == null) {
            quantidadeCancelar = itemATransferir.getQuantidade();
        }

        if (quantidadeCancelar.doubleValue() > 0) {
            quantidadeCancelar = quantidadeCancelar.negate();
        }
        Pedido_item itemACancelar = new Pedido_item();
        itemACancelar.setIp_registro(obterIpRegistro(itemTransferir));
        itemACancelar.setQuantidade(quantidadeCancelar);
        itemACancelar.setId_pedido_item(itemTransferir.getId_pedido_item());
        itemACancelar.setBalanca(itemTransferir.getBalanca());
        itemACancelar.setEvento(itemTransferir.getEvento());
        itemACancelar.setId_pedido(mesaOrigem.getPedido_corrente());
        itemACancelar.setId_usuario(itemTransferir.getId_usuario());
        itemACancelar.setId_produto(itemTransferir.getId_produto());
        itemACancelar.setCusto(itemTransferir.getCusto());
        itemACancelar.setCusto_total(quantidadeCancelar.multiply(itemACancelar.getCusto()));
        if (itemACancelar.getCusto_total().doubleValue() > 0) {
            itemACancelar.setCusto_total(itemACancelar.getCusto_total().negate());
        }
        itemACancelar.setDt_pedido(new Date());
        itemACancelar.setGarcon(SessaoController.garconCorrente.getNome());
        itemACancelar.setProduto(itemTransferir.getProduto());
        itemACancelar.setNome_produto(itemTransferir.getProduto());
        itemACancelar.setPreco(itemTransferir.getPreco());
        itemACancelar.setSituacao("Transferido");
        itemACancelar.setSolicitante(itemTransferir.getId_pedido_item().toString());
        itemACancelar.setTransferido(true);
        itemACancelar.setMensagem(itemTransferir.getMensagem());
        itemACancelar.setSabores_pizza(itemTransferir.getSabores_pizza());
        // Rows with balanca set offset the source row's whole total; others use price × the
        // negative quantity, e.g. 2 at 7.50 gives -15.00.
        if (itemTransferir.getBalanca()) {
            itemACancelar.setTotal(itemTransferir.getTotal().negate());
        } else {
            itemACancelar.setTotal(itemACancelar.getPreco().multiply(quantidadeCancelar));
        }

        itemACancelar.setIncide_taxa_servico(itemTransferir.getIncide_taxa_servico());
        itemACancelar.setItem_promocional(itemTransferir.getItem_promocional());
        itemACancelar.setId_order_item_garcom(itemTransferir.getId_order_item_garcom());

        itemACancelar.setTaxa_servico_valor(itemATransferir.getTaxa_servico_valor().negate());
        itemACancelar.setPreco_fixo(itemTransferir.getPreco_fixo());
        itemACancelar.setQuantidade_balanca(itemTransferir.getQuantidade_balanca());

        return itemACancelar;
    }

    /**
     * Applies an accepted move at posTransferir, which selecionarOrigem set. A full move removes
     * the row. A partial move lowers the quantity and sets the row back at the same index, so the
     * list reports a change and the table redraws it.
     */
    private void atualizarItensOrigem(Pedido_item itemTransferir, BigDecimal quantidadeCancelar) {
        if (quantidadeCancelar.compareTo(itemTransferir.getQuantidade()) == 0) {
            itensDataOrigem.remove(posTransferir.intValue());
        } else {
            itemTransferir.setQuantidade(itemTransferir.getQuantidade().subtract(quantidadeCancelar));
            itensDataOrigem.set(posTransferir, itemTransferir);
        }
    }

    /**
     * Returns the selected destination row to the origin table. It builds a copy of the row and a
     * matching Transferido row, removes them from the pending lists by equality, and appends the
     * copy to the origin table as a separate row. It then removes index posTransferir from the
     * destination table and from itensInserir.
     */
    private void transfereItemParaListaOrigem() {

        System.out.println("ITEM SELECIONADO " + itemTransferir.getId_pedido_item());
        System.out.println("POS SELECIONADA " + posTransferir);
        try {

            Pedido_item itemATransferir = new Pedido_item();
            itemATransferir.setId_pedido_item(itemTransferir.getId_pedido_item());
            itemATransferir.setBalanca(itemTransferir.getBalanca());
            itemATransferir.setId_usuario(itemTransferir.getId_usuario());
            itemATransferir.setId_produto(itemTransferir.getId_produto());
            itemATransferir.setCusto(itemTransferir.getCusto());
            itemATransferir.setDt_pedido(new Date());
            itemATransferir.setGarcon(SessaoController.garconCorrente.getNome());
            itemATransferir.setProduto(itemTransferir.getProduto());
            itemATransferir.setNome_produto(itemTransferir.getProduto());
            itemATransferir.setPreco(itemTransferir.getPreco());
            itemATransferir.setTotal(itemTransferir.getTotal());
            itemATransferir.setQuantidade(itemTransferir.getQuantidade());
            itemATransferir.setSituacao("Registrado");
            itemATransferir.setTransferido(Boolean.TRUE);
            itemATransferir.setMensagem(itemTransferir.getMensagem());
            itemATransferir.setSolicitante(null);
            itemATransferir.setSabores_pizza(itemTransferir.getSabores_pizza());
            itemATransferir.setEvento(itemTransferir.getEvento());
            itemATransferir.setIncide_taxa_servico(itemATransferir.getIncide_taxa_servico());
            itemATransferir.setItem_promocional(itemTransferir.getItem_promocional());
            itemATransferir.setPreco_fixo(itemTransferir.getPreco_fixo());
            itemATransferir.setQuantidade_balanca(itemTransferir.getQuantidade_balanca());
            itemATransferir.setTaxa_servico_valor(itemTransferir.getTaxa_servico_valor());
            itemATransferir.setIp_registro(SessaoController.ipMaquina + " = " + OUtils.getNamePC() + (itemTransferir.getIp_registro().contains("[GARÇOM DIGITAL]") ? " [GARÇOM DIGITAL] " : ""));
            itemATransferir.setHash(itemTransferir.getHash());

            // remove(Object) matches through Pedido_item.equals, so whether a pending row is found
            // depends on how that class defines equality.
            itensInserir.remove(itemATransferir);

            itensDataOrigem.add(itemATransferir);

            Pedido_item itemACancelar = new Pedido_item();
            itemACancelar.setIp_registro(SessaoController.ipMaquina + " = " + OUtils.getNamePC() + (itemTransferir.getIp_registro().contains("[GARÇOM DIGITAL]") ? " [GARÇOM DIGITAL] " : ""));
            itemACancelar.setBalanca(itemTransferir.getBalanca());
            itemACancelar.setId_pedido(mesaOrigem.getPedido_corrente());
            itemACancelar.setId_produto(itemTransferir.getId_produto());
            itemACancelar.setCusto(itemTransferir.getCusto());
            itemACancelar.setDt_pedido(new Date());
            itemACancelar.setGarcon(SessaoController.garconCorrente.getNome());
            itemACancelar.setProduto(itemTransferir.getProduto());
            itemACancelar.setNome_produto(itemTransferir.getProduto());
            itemACancelar.setMensagem(itemTransferir.getMensagem());
            itemACancelar.setPreco(itemTransferir.getPreco());
            itemACancelar.setTotal(itemTransferir.getTotal().negate());
            itemACancelar.setSituacao("Transferido");
            itemACancelar.setSabores_pizza(itemTransferir.getSabores_pizza());
            itemACancelar.setTransferido(Boolean.TRUE);
            itemACancelar.setMensagem(itemTransferir.getMensagem());
            itemACancelar.setSolicitante(itemTransferir.getSolicitante());
            itemACancelar.setQuantidade(itemTransferir.getQuantidade().negate());
            itemACancelar.setId_usuario(itemTransferir.getId_usuario());
            itemACancelar.setIncide_taxa_servico(itemTransferir.getIncide_taxa_servico());
            itemACancelar.setEvento(itemTransferir.getEvento());
            itemACancelar.setItem_promocional(itemTransferir.getItem_promocional());
            itemACancelar.setTaxa_servico_valor(itemTransferir.getTaxa_servico_valor());
            itemACancelar.setPreco_fixo(itemTransferir.getPreco_fixo());
            itemACancelar.setQuantidade_balanca(itemTransferir.getQuantidade_balanca());
            // A null fee is written as zero on the source row through a direct SQL update and set
            // to zero on this row.
            if (itemTransferir.getTaxa_servico_valor() == null) {
                SessaoController.defaultDao.pedidoItemService.CustomMerge("update pedido_item set taxa_servico_valor = 0 where id_pedido_item = " + itemTransferir.getId_pedido_item());
                itemACancelar.setTaxa_servico_valor(BigDecimal.ZERO);
            } else {
                itemACancelar.setTaxa_servico_valor(itemTransferir.getTaxa_servico_valor());
            }

            itensCancelar.remove(itemACancelar);

            System.out.println("POS " + posTransferir);
            // Both removals use the destination index, because moves append to the two lists in
            // the same order.
            itensDataDestino.remove(posTransferir.intValue());
            itensInserir.remove(posTransferir.intValue());

            recalcularValores();
            btnNext.setDisable(true);

            tblDestino.getSelectionModel().clearSelection();
            itemTransferir = new Pedido_item();
            btnBack.setDisable(true);
            tblDestino.getSelectionModel().clearSelection();
        } catch (Exception e) {
            Mensagem.mensagemException(e);
            LogUtils.info("Erro ao trasnferir ! ");
            LogUtils.error(e);
        }
    }

    /**
     * Records the destination selection for moving a row back and clears the origin selection; a
     * double click on a selected row moves it back at once.
     */
    @FXML
    private void selecionarDestino(MouseEvent event) {
        tblOrigem.getSelectionModel().clearSelection();
        btnNext.setDisable(true);
        if (tblDestino.getSelectionModel().getSelectedItem() != null) {
            posTransferir = tblDestino.getSelectionModel().getSelectedIndex();
            itemTransferir = tblDestino.getSelectionModel().getSelectedItem();
            System.out.println("ITEM SELECIONADO " + itemTransferir.getId_pedido_item());
            System.out.println("POS SELECIONADA " + posTransferir);
        } else {
            btnBack.setDisable(true);
            itemTransferir = new Pedido_item();
        }
        if (event.getClickCount() == 2 && tblDestino.getSelectionModel().getSelectedItem() != null) {
            transfereItemParaListaOrigem();
        }

    }

    /**
     * Back button: moves the selected destination row back, then disables the button and clears
     * the selection.
     */
    @FXML
    private void transferirOrigem(ActionEvent event) {
        try {

            if (tblDestino.getSelectionModel().getSelectedItem() != null) {
                transfereItemParaListaOrigem();
            }
            btnBack.setDisable(true);
            tblDestino.getSelectionModel().clearSelection();
        } catch (Exception e) {
            Mensagem.mensagemException(e);
            LogUtils.info("Erro ao trasnferir ! ");
            LogUtils.error(e);
        }
    }
}
