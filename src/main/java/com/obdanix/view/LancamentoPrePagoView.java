/*
 * Drives the pre-paid launch screen through the fields of its LancamentoPrePagoController and the
 * static account LancamentoPrePagoController.conta. The constructor fills the customer labels,
 * builds the group buttons, which show the first group's products, and draws the totals. Each
 * product click adds one unit to controller.itens, and each remove button takes its item out. Both
 * then rebuild the launched list and the totals. registrarPedido turns the list into a finished
 * order and debits the account in the history, in the database and in the in-memory conta. It then
 * empties the list.
 */
package com.obdanix.view;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Grupo_atendimento;
import com.obdanix.ECF.model.Historico_pre_pago;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.LancamentoPrePagoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.PedidoStatus;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.sql2o.Connection;

/**
 * Screen logic of the pre-paid account launch: the service groups on the left, the group's
 * products in the middle and the items launched on the right, with the account's credit, what was
 * consumed and what remains. registrarPedido records the order and debits the account.
 */
public class LancamentoPrePagoView {

    /**
     * Holds the screen's nodes and its state (grupo, itens), which this class reads and writes
     * directly.
     */
    private final LancamentoPrePagoController controller;

    public LancamentoPrePagoView(LancamentoPrePagoController controller) {
        this.controller = controller;
        // Shows the account number and name; valor turns a null name into "", so the label never
        // shows "null".
        controller.lblCliente.setText(LancamentoPrePagoController.conta.getNumero() + " - " + valor(LancamentoPrePagoController.conta.getNome()));
        controller.lblTelefone.setText(valor(LancamentoPrePagoController.conta.getTelefone()));
        carregarGrupos();
        atualizarTotais();
    }

    /**
     * Null-safe text for labels: null becomes "", and any other text is returned unchanged.
     */
    private static String valor(String texto) {
        return texto == null ? "" : texto;
    }

    /**
     * One button per active service group; the first group's products are shown at once.
     */
    private void carregarGrupos() {
        // Cleared first so that a second call does not add a duplicate set of buttons.
        controller.gridGrupos.getChildren().clear();
        List<Grupo_atendimento> grupos = SessaoController.defaultDao.grupoDao.listarGrupos();
        for (Grupo_atendimento grupo : grupos) {
            JFXButton button = new JFXButton(grupo.getDescricao_grupo());
            button.setMaxWidth(Double.MAX_VALUE);
            button.setPrefHeight(60);
            button.setWrapText(true);
            button.setFocusTraversable(false);
            button.getStyleClass().add("btn-theme-j");
            button.setOnAction(e -> carregarProdutos(grupo));
            controller.gridGrupos.getChildren().add(button);
        }
        // With no groups, the product grid stays empty and controller.grupo is not set.
        if (!grupos.isEmpty()) {
            carregarProdutos(grupos.get(0));
        }
    }

    /**
     * The group's products, one button each; a click launches one unit.
     */
    private void carregarProdutos(Grupo_atendimento grupo) {
        // controller.grupo always holds the group whose products are on screen.
        controller.grupo = grupo;
        controller.lblGrupo.setText(grupo.getDescricao_grupo());
        controller.gridProdutos.getChildren().clear();
        for (Produto produto : SessaoController.defaultDao.produtoDao.listarProdutos(grupo)) {
            JFXButton button = new JFXButton(produto.getDescricao() + "\n" + OUtils.formataParaMoeda(produto.getPreco()));
            button.setMaxWidth(Double.MAX_VALUE);
            button.setPrefHeight(60);
            button.setWrapText(true);
            button.setFocusTraversable(false);
            button.getStyleClass().add("btn-primary-j");
            button.setOnAction(e -> lancar(produto));
            controller.gridProdutos.getChildren().add(button);
        }
    }

    private void lancar(Produto produto) {
        // Each click adds a separate line of quantity 1, so clicking one product twice gives two
        // lines, not one line of 2.
        controller.itens.add(new Pedido_item(produto, BigDecimal.ONE, SessaoController.usuarioCorrente));
        montarLancamentos();
    }

    /**
     * Lists the launched items, each with a button that removes it.
     */
    private void montarLancamentos() {
        // The whole list is rebuilt from controller.itens on every change, so the grid always
        // mirrors the list.
        controller.gridLancamentos.getChildren().clear();
        for (Pedido_item item : controller.itens) {
            Label descricao = new Label(OUtils.isInteiroReturn(item.getQuantidade()) + " x " + item.getProduto());
            descricao.setWrapText(true);
            Label total = new Label(OUtils.formataParaMoeda(item.getTotal()));
            JFXButton remover = new JFXButton("X");
            remover.setFocusTraversable(false);
            remover.getStyleClass().add("btn-danger");
            remover.setOnAction(e -> {
                // List.remove takes out the first element equal to this item, and then the grid
                // and the totals are rebuilt.
                controller.itens.remove(item);
                montarLancamentos();
            });
            // Lets the description take the spare width, so the total and the X button stay at the
            // right edge.
            HBox.setHgrow(descricao, Priority.ALWAYS);
            descricao.setMaxWidth(Double.MAX_VALUE);
            HBox linha = new HBox(5, descricao, total, remover);
            linha.setAlignment(Pos.CENTER_LEFT);
            controller.gridLancamentos.getChildren().add(linha);
        }
        atualizarTotais();
    }

    private BigDecimal totalItens() {
        // Sums each item's total starting from zero, so an empty list gives 0.
        return controller.itens.stream().map(Pedido_item::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private void atualizarTotais() {
        // A null credit counts as zero here. For example, a credit of 50.00 with items of 12.50
        // and 8.00 shows 20.50 consumed and 29.50 remaining. lancar does not check the credit, so
        // the remaining amount can be negative.
        BigDecimal credito = LancamentoPrePagoController.conta.getCredito() == null ? BigDecimal.ZERO : LancamentoPrePagoController.conta.getCredito();
        BigDecimal consumido = totalItens();
        controller.lblSaldo.setText(OUtils.formataParaMoeda(credito));
        controller.lblConsumido.setText(OUtils.formataParaMoeda(consumido));
        controller.lblRestante.setText(OUtils.formataParaMoeda(credito.subtract(consumido)));
    }

    /**
     * Records the launched items as a finished counter order paid by the account, writes the
     * debit to the account's history and takes it off the account's credit.
     */
    public void registrarPedido() {
        // The total is taken once and used for the order total, the amount received, the history
        // debit and both credit updates, so all of them match.
        BigDecimal total = totalItens();
        Pedido pedido = new Pedido();
        pedido.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        // Stored as already finished and fully paid, with zero discount, change, fees and
        // surcharge.
        pedido.setSitucao(PedidoStatus.Finalizado.getStatus());
        pedido.setNome(LancamentoPrePagoController.conta.getNome());
        pedido.setNumero_comanda(LancamentoPrePagoController.conta.getNumero());
        pedido.setNumero_pessoas(1);
        pedido.setDt_abertura(new Date());
        pedido.setDt_fechamento(new Date());
        pedido.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        // Uses the account's customer, or the default final consumer when the account has none.
        pedido.setId_cliente(LancamentoPrePagoController.conta.getId_cliente() != null
                ? LancamentoPrePagoController.conta.getId_cliente() : SessaoController.consumidorFinal.getId_cliente());
        pedido.setTotal_pedido(total);
        pedido.setValor_recebido(total);
        pedido.setDesconto(BigDecimal.ZERO);
        pedido.setValor_troco(BigDecimal.ZERO);
        pedido.setTaxa_servico(BigDecimal.ZERO);
        pedido.setCouvert(BigDecimal.ZERO);
        pedido.setTaxa_entrega(BigDecimal.ZERO);
        pedido.setAcrescimo(BigDecimal.ZERO);
        pedido.setTroco_para(BigDecimal.ZERO);
        pedido.setRetirada(false);
        pedido.setTipo_pedido("B");
        // insert returns the saved order, whose id the items and the history entry need, so it
        // must run before them.
        pedido = SessaoController.defaultDao.pedidoService.insert(pedido);

        for (Pedido_item item : controller.itens) {
            item.setId_pedido(pedido.getId_pedido());
            item.setSituacao("Registrado");
            SessaoController.defaultDao.pedidoItemService.insertnoreturn(item);
        }

        // The debit is written as a negative amount with text naming the order id; for example, a
        // 20.50 order writes -20.50.
        Historico_pre_pago debito = new Historico_pre_pago(LancamentoPrePagoController.conta.getId_conta_pre_pago(),
                SessaoController.usuarioCorrente.getId_usuario(), pedido.getId_pedido(), total.negate(),
                "Consumo do pedido " + pedido.getId_pedido());
        SessaoController.defaultDao.historicoPrePagoService.insert(debito);
        try (Connection con = SessaoController.getCon()) {
            // The subtraction runs in SQL against the stored credit rather than writing the
            // in-memory value.
            con.createQuery("update conta_pre_pago set credito = (credito - :total) where id_conta_pre_pago = :id")
                    .addParameter("total", total)
                    .addParameter("id", LancamentoPrePagoController.conta.getId_conta_pre_pago())
                    .executeUpdate();
        }
        // Keeps the in-memory account in step with the database. The credit must not be null here,
        // whereas atualizarTotais treats null as zero.
        LancamentoPrePagoController.conta.setCredito(LancamentoPrePagoController.conta.getCredito().subtract(total));

        // Clearing and rebuilding empties the launched grid, resets consumed to zero and shows the
        // reduced credit.
        controller.itens.clear();
        montarLancamentos();
    }

}
