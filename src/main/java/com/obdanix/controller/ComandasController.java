/*
 * JavaFX controller for the screen that lists the comandas (Pedido records) of the session's
 * current table and either opens one or receives a transfer of items. The controller shares state
 * through static fields of SessaoController (mesaCorrente, pedidoCorrente, mesaDestino) and of
 * TransferenciasController (situacao, transferenciasController item lists). initialize loads the
 * table's comandas and calls montarGridComandas, which builds one button per Pedido. Each button
 * calls acaoDaComanda. In transfer mode (situacao == 1) acaoDaComanda calls
 * finalizarTransferencia. Otherwise it stores the chosen Pedido in the session and navigates.
 * pesquisar lets the user find an existing comanda by number or create a new one on this table.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.pojo.TipoTerminal;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class ComandasController implements Initializable {

    @FXML
    private Text lblNumeroMesa;
    @FXML
    private TextField iptNumeroComanda;
    @FXML
    private Button btnConfirmar;
    @FXML
    private GridPane gridComandas;
    private Mesa mesaAtual;
    private Mesa mesaDestino;
    /**
     * Order the transferred items come from; it is loaded only in transfer mode and stays null
     * otherwise, so acaoDaComanda and finalizarTransferencia read it only when situacao is 1.
     */
    private Pedido pedidoOrigem;
    private List<Pedido> comandas;
    @FXML
    private AnchorPane conteudo;
    /**
     * Static reference that must be set before this screen loads in transfer mode, because
     * initialize reads itensCancelar.get(0) from it.
     */
    public static TransferenciasController transferenciasController;
    private String comandaAtual = "";

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Binding keeps the confirm button disabled whenever the comanda number field is empty,
        // with no listener code needed.
        btnConfirmar.disableProperty().bind(Bindings.isEmpty(iptNumeroComanda.textProperty()));
        mesaAtual = new Mesa();
        comandas = new ArrayList<>();
        // SessaoController.mesaCorrente must be non-null here, since its number is read on the
        // next line.
        mesaAtual = SessaoController.mesaCorrente;
        lblNumeroMesa.setText(mesaAtual.getNumero_mesa().toString());

        // The origin Pedido is the one owning the first item to cancel, so in transfer mode
        // itensCancelar must hold at least one item.
        if (TransferenciasController.situacao == 1) {
            pedidoOrigem = SessaoController.defaultDao.pedidoService.getByID(transferenciasController.itensCancelar.get(0).getId_pedido(), new Pedido());
        }

        // The table's comandas value is a comma-separated string of numbers; it must be non-null
        // here, and an empty string skips the query and leaves the grid empty.
        if (!mesaAtual.getComandas().isEmpty()) {
            comandas = SessaoController.defaultDao.pedidoDao.listarComandasBetween(mesaAtual.getComandas(), mesaAtual);
            montarGridComandas();
        }

        List<String> comandas = OUtils.delimitar(mesaAtual.getComandas(), ",");
        for (String s : comandas) {
        }
    }

    /**
     * Fills the grid left to right; each call adds buttons without clearing gridComandas.
     */
    public void montarGridComandas() {
        int row = 0;
        int coluna = 0;
        // Wrapping happens only after coluna exceeds 7, so each row holds 8 buttons (columns 0 to
        // 7); the 9th comanda lands at row 1, column 0.
        int qntidadeColunas = 7;

        for (Pedido c : comandas) {
            Label numeroComanda = new Label(c.getNumero_comanda());
            numeroComanda.setStyle("-fx-text-fill: white");
            numeroComanda.setFont(Font.font(20));

            Label valorComanda = new Label(OUtils.formataParaMoeda(c.getTotal_pedido()));
            Label valorRecebido = new Label("(" + OUtils.formataParaMoeda(c.getValor_recebido()) + ")");
            valorRecebido.setFont(Font.font(12));
            valorRecebido.setStyle("-fx-text-fill: #4CAF50");
            valorComanda.setStyle("-fx-font-size:16px; -fx-text-fill: white;");

            VBox box = new VBox();
            box.getChildren().add(numeroComanda);
            // Order total and received amount appear only when the local parameter enables table
            // totals; otherwise only the number is shown.
            if (SessaoController.parametrosLocais.getMostrar_total_mesa()) {
                box.getChildren().add(valorComanda);
                box.getChildren().add(valorRecebido);
            }

            Button button = new Button();
            button.setPrefSize(Double.MAX_VALUE, Double.MAX_VALUE);
            // A Pedido whose situation is exactly "Recebendo" gets the danger style; every other
            // situation gets the theme style.
            if (c.getSitucao().equals("Recebendo")) {
                button.getStyleClass().add("btn-danger");
            } else {
                button.getStyleClass().add("btn-theme-j");
            }
            button.getStyleClass().add("comanda");
            button.setFocusTraversable(false);
            button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            button.setGraphic(box);
            gridComandas.add(button, coluna, row);
            // The lambda captures this loop's Pedido, so each button acts on its own comanda.
            button.setOnAction(evento -> acaoDaComanda(c));
            coluna++;
            if (coluna > qntidadeColunas) {
                coluna = 0;
                row++;
            }
        }
    }

    /**
     * Transfer mode moves items into c and returns to the tables screen. Normal mode makes c the
     * session's current order and opens the waiter screen on TERMINAL-type terminals, or the home
     * screen otherwise.
     */
    public void acaoDaComanda(Pedido c) {
        try {
            if (TransferenciasController.situacao == 1) {
                // When the origin table has no comandas string, the same-number check is skipped
                // and the transfer goes ahead directly.
                if (pedidoOrigem.getMesa().getComandas() == null) {
                    finalizarTransferencia(transferenciasController.itensInserir, transferenciasController.itensCancelar, c);
                    Modulo.toMesa2();
                } else if (pedidoOrigem.getNumero_comanda().equals(c.getNumero_comanda())) {
                    Mensagem.mensagemAlerta("Você está tentando transferir os itens para a mesma comanda!");
                } else {
                    finalizarTransferencia(transferenciasController.itensInserir, transferenciasController.itensCancelar, c);
                    Modulo.toMesa2();
                }

            } else {
                SessaoController.mesaCorrente.setPedido_corrente(c.getId_pedido());
                SessaoController.pedidoCorrente = c;
                // A Pedido without an id leaves pedido_corrente null, so the comandas screen is
                // reloaded instead of opening an order.
                if (SessaoController.mesaCorrente.getPedido_corrente() != null) {
                    if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.TERMINAL.toString())) {
                        Modulo.toGarcom(AppControllerController.appControllerController.conteudo);
                    } else {
                        Modulo.toHome2();
                    }
                } else {
                    Modulo.toComandas(conteudo);
                }
            }
        } catch (IOException e) {
            LogUtils.error(e);
        }
    }

    @FXML
    private void voltar(ActionEvent event) throws IOException {
        // Clearing mesaDestino before going back keeps a stale destination from carrying into the
        // next table selection.
        SessaoController.mesaDestino = null;
        Modulo.toMesa2();
    }

    @FXML
    private void pesquisarComandaEnter(KeyEvent event) throws IOException {
        // ENTER para pesquisar comanda
        if (event.getCode() == KeyCode.ENTER) {
            // Enter only triggers a search when the field holds text.
            if (!iptNumeroComanda.getText().isEmpty()) {
                String comanda = iptNumeroComanda.getText();
                pesquisar(comanda);
            }
        }
    }

    @FXML
    private void pesquisarComanda(KeyEvent event) throws IOException {
        // Unlike the Enter handler, this path does not check for empty text, so an empty number
        // can reach pesquisar.
        String comanda = iptNumeroComanda.getText();
        pesquisar(comanda);
    }

    /**
     * Searches the comanda number on the current table only. A found Pedido becomes current. A
     * missing one is created after the user confirms, and only if verificaSeExisteComanda returns
     * true; a false result shows the already-in-use alert.
     */
    public void pesquisar(String comanda) {
        Pedido pedido = SessaoController.defaultDao.pedidoDao.pesquisarComanda(comanda, mesaAtual.getId_mesa());
        if (pedido == null) {
            if (Mensagem.mensagemConfirm("Você deseja criar a comanda " + comanda + " ?")) {
                if (SessaoController.defaultDao.pedidoDao.verificaSeExisteComanda(comanda)) {
                    try {
                        StringBuilder comandas = new StringBuilder();
                        Pedido novaComanda = new Pedido();
                        novaComanda.setId_mesa(mesaAtual.getId_mesa());
                        novaComanda.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                        // New comandas start with one person, zero monetary values, type "M", the
                        // company's service fee and the default final-consumer client.
                        novaComanda.setNumero_pessoas(1);
                        novaComanda.setSitucao(PedidoStatus.Aberto.getStatus());
                        novaComanda.setDt_abertura(new Date());
                        novaComanda.setId_usuario(SessaoController.garconCorrente.getId_usuario());
                        novaComanda.setTotal_pedido(new BigDecimal(BigInteger.ZERO));
                        novaComanda.setDesconto(new BigDecimal(BigInteger.ZERO));
                        novaComanda.setTaxa_servico(SessaoController.parametroEmpresaLogado.getTaxa_servico());
                        novaComanda.setCouvert(new BigDecimal(BigInteger.ZERO));
                        novaComanda.setValor_recebido(BigDecimal.ZERO);
                        novaComanda.setValor_troco(BigDecimal.ZERO);
                        novaComanda.setTaxa_entrega(new BigDecimal(BigInteger.ZERO));
                        novaComanda.setNumero_comanda(comanda);
                        novaComanda.setTipo_pedido("M");
                        novaComanda.setId_cliente(SessaoController.consumidorFinal.getId_cliente());

                        Pedido pedPersist = SessaoController.defaultDao.pedidoService.insert(novaComanda);
                        // Couvert is applied after insert, so it runs against the persisted Pedido
                        // with its generated id.
                        SessaoController.defaultDao.pedidoDao.setarValorCouvertFechamentoConta(pedPersist);
                        // The new number is appended to the table's comma list, e.g. "12,15" plus
                        // "20" gives "12,15,20". The table is then merged so other screens see the
                        // comanda.
                        comandas.append(SessaoController.mesaCorrente.getComandas()).append(",").append(comanda);
                        SessaoController.mesaCorrente.setComandas(comandas.toString());
                        SessaoController.defaultDao.mesaService.merge(SessaoController.mesaCorrente);
                        SessaoController.mesaCorrente.setPedido_corrente(pedPersist.getId_pedido());
                        // acaoDaComanda navigates on its own, and toHome2 then navigates again.
                        acaoDaComanda(pedPersist);
                        comandas = null;
                        Modulo.toHome2();
                    } catch (Exception e) {
                        LogUtils.error(e);
                    }
                } else {
                    Mensagem.mensagemAlerta("A comanda de nº " + comanda + " já se encontra em uso!");
                }
            }
        } else {
            SessaoController.mesaCorrente.setPedido_corrente(pedido.getId_pedido());
            acaoDaComanda(pedido);
            Modulo.toHome2();
        }
    }

    /**
     * Moves items from pedidoOrigem to pedidoSelecionado. itensCancelar are kept on the origin
     * marked as transferred, and itensInserir are saved under the destination. Both lists must be
     * non-empty, or only an alert is shown.
     */
    public void finalizarTransferencia(
            List<Pedido_item> itensInserir,
            List<Pedido_item> itensCancelar,
            Pedido pedidoSelecionado
    ) throws IOException {
        Mesa mdestino = pedidoSelecionado.getMesa();

        Pedido destino = pedidoSelecionado;

        Mesa morigem = pedidoOrigem.getMesa();

        Pedido origem = pedidoOrigem;

        if (itensInserir.size() > 0 && itensCancelar.size() > 0) {
            //Totalizando
            BigDecimal totalProdutosTransferir = itensInserir.stream().map(p -> p.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
            // Service fee is charged on the moved items and truncated to two decimals. Items of
            // 30.00 and 20.00 with a 10% fee give 50.00 * 10 / 100 = 5.00, so 55.00 leaves the
            // origin and joins the destination; 33.33 at 10% gives 3.33.
            BigDecimal taxaServico = totalProdutosTransferir.multiply(origem.getTaxa_servico())
                    .divide(new BigDecimal("100"), 2, RoundingMode.DOWN);
            BigDecimal totalFInal = totalProdutosTransferir.add(taxaServico);
            origem.setTotal_pedido(origem.getTotal_pedido().subtract(totalFInal));
            destino.setTotal_pedido(destino.getTotal_pedido().add(totalFInal));

            //transferencia entre Mesas
            if (!Objects.equals(morigem.getNumero_mesa(), mdestino.getNumero_mesa())) {
                morigem.setValor_total(morigem.getValor_total().subtract(totalFInal));
                mdestino.setValor_total(mdestino.getValor_total().add(totalFInal));
            }

            // An origin total at or below zero offers to close the comanda: it is marked finalized
            // and its number is removed from the origin table's list.
            if (pedidoOrigem.getTotal_pedido().doubleValue() <= 0.00) {
                if (Mensagem.mensagemConfirm("A Comanda " + pedidoOrigem.getNumero_comanda() + " ficou vazia.\n Deseja Liberá-la?", "Liberação!", 400)) {
                    pedidoOrigem.setDt_fechamento(new Date());
                    pedidoOrigem.setSitucao(PedidoStatus.Finalizado.getStatus());
                    List<String> comandas = OUtils.delimitar(morigem.getComandas(), ",");
                    comandas.remove(pedidoOrigem.getNumero_comanda());
                    morigem.setComandas(OUtils.limitar(comandas, ","));
                }
                // The table is freed and zeroed only when its comandas value is null after that
                // removal step.
                if (morigem.getComandas() == null) {
                    morigem.setSituacao("Livre");
                    morigem.setComandas(null);
                    morigem.setValor_total(BigDecimal.ZERO);
                    morigem.setPedido_corrente(null);
                    LogUtils.error("Liberação do pedido na transferencia " +pedidoOrigem.getId_pedido() );
                }

            }

            //persisto a lista cancelada
            itensCancelar.stream().forEach(itemCancelado -> {
                itemCancelado.setEvento(SessaoController.defaultDao.produtoDao.getEvento(itemCancelado.getId_produto()));
                itemCancelado.setTransferido(Boolean.TRUE);
                itemCancelado.setSituacao("Transferido");
                // Cancelled items stay attached to the origin order, labelled with the destination
                // comanda, so they remain in its history.
                itemCancelado.setId_pedido(origem.getId_pedido());
                itemCancelado.setTransferencia_destino("Comanda: " + destino.getNumero_comanda());
                SessaoController.defaultDao.pedidoDao.Salvar(itemCancelado);
            });

            //Totalizar pedido antes de persistir
            pedidoOrigem.setTotal_pedido(SessaoController.defaultDao.pedidoDao.totalizarPedido(pedidoOrigem));
            SessaoController.defaultDao.pedidoService.merge(pedidoOrigem);

            BigDecimal valorProdutos
                    = new BigDecimal(BigInteger.ZERO);
            //Atualiza a lista para inserir
            for (Pedido_item pi : itensInserir) {
                pi.setId_pedido(destino.getId_pedido());
                pi.setTransferido(Boolean.TRUE);
                pi.setTransferencia_origem("Comanda: " + origem.getNumero_comanda());
                pi.setId_pedido(destino.getId_pedido());
                // Moved items are credited to the current waiter, not to their original user.
                pi.setId_usuario(SessaoController.garconCorrente.getId_usuario());
                pi.setEvento(SessaoController.defaultDao.produtoDao.getEvento(pi.getId_produto()));
                valorProdutos = valorProdutos.add(pi.getTotal());
                SessaoController.defaultDao.pedidoDao.Salvar(pi);
            }

            //salva todos os valores se for mesa diferente
            if (!Objects.equals(morigem.getNumero_mesa(), mdestino.getNumero_mesa())) {
                SessaoController.defaultDao.mesaService.merge(morigem);
                SessaoController.defaultDao.mesaService.merge(mdestino);
            } else {
                SessaoController.defaultDao.mesaService.merge(morigem);
            }

            SessaoController.defaultDao.pedidoService.merge(origem);
            SessaoController.defaultDao.pedidoService.merge(destino);
            FiscalUtil fu = new FiscalUtil();
            // The management report is issued for the origin table with the inserted items, after
            // all records are persisted.
            fu.emitirRelatorioGerencialTransferenciaDeMesa(morigem, itensInserir);

            // resetando variaveis
            TransferenciasController.situacao = 0;
            SessaoController.mesaDestino = null;
            Modulo.toMesa2();
        } else {
            Mensagem.mensagemAlerta("Nenhum item transferido. Faça a transferência primeiro ou cancele!");
        }
    }
}
