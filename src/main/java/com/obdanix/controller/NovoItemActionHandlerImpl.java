/*
 * Handles actions from the new-item row in an order's item list: validate and save one item,
 * discard the placeholder row, or run the pizza or combo builder, which returns several items.
 * Saved items go through pedidoItemService.insert. Afterwards the account totals are recomputed
 * for the session's current table and order, the placeholder leaves the observable list, the user
 * is asked about kitchen printing when the product is flagged to print, and the onTelaAtualizar
 * callback refreshes the screen. Items are built by the injected ItemFactory, so the caller
 * decides how a Pedido_item is constructed.
 */
package com.obdanix.controller;

import com.rallato.controllers.components.NovoItemListCell;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.stage.Window;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class NovoItemActionHandlerImpl implements NovoItemActionHandler {

    private static final Logger logger = LogManager.getLogger(NovoItemActionHandlerImpl.class.getName());

    /**
     * The observable list behind the item view. Placeholder rows are removed from here after a
     * save or a cancel.
     */
    private final ObservableList<Pedido_item> itens;
    private final Pedido pedido;
    private final Region region;
    private final Window window;
    private final HomeController homeController;
    private final Mesa mesaCorrente;
    private final Pedido pedidoCorrente;
    private final Scene scene;
    /**
     * May be null, in which case atualizarTela does nothing.
     */
    private final Runnable onTelaAtualizar;
    private final ItemFactory itemFactory;

    public NovoItemActionHandlerImpl(ObservableList<Pedido_item> itens,
                                     Pedido pedido,
                                     Region region,
                                     Window window,
                                     HomeController homeController,
                                     Mesa mesaCorrente,
                                     Pedido pedidoCorrente,
                                     Scene scene,
                                     Runnable onTelaAtualizar,
                                     ItemFactory itemFactory) {
        this.itens = itens;
        this.pedido = pedido;
        this.region = region;
        this.window = window;
        this.homeController = homeController;
        this.mesaCorrente = mesaCorrente;
        this.pedidoCorrente = pedidoCorrente;
        this.scene = scene;
        this.onTelaAtualizar = onTelaAtualizar;
        this.itemFactory = itemFactory;
    }

    // 1. Confirmar Item Simples
    @Override
    public void onConfirmarItemSimples(NovoItemListCell cell, Pedido_item itemPlaceholder) {
        // Runs on the FX thread because it opens dialogs and changes the observable list. A failed
        // validation or a null insert returns early and leaves the placeholder row in place, so
        // the user can correct the entry.
        Platform.runLater(() -> {
            try {
                // Validações
                if (!validarProdutoSelecionado(cell)) return;
                if (!validarQuantidade(cell)) return;

                // Criar e salvar item
                Pedido_item itemInserido = salvarNovoItem(cell);
                if (itemInserido == null) return;

                // Remover placeholder
                itens.remove(itemPlaceholder);

                // Verificar impressão na cozinha
                verificarImpressaoCozinha(cell.produtoSelecionado, itemInserido);

                // Atualizar tela principal
                atualizarTela();

                // Logs only after the save, the placeholder removal, the print prompt and the
                // refresh have all completed.
                logItemAdicionado(cell);

            } catch (Exception e) {
                // Any exception in the steps above is logged and shown as an error dialog over the
                // region and window.
                logger.error("Erro ao adicionar item", e);
                e.printStackTrace();
                MetreMessage.dialogException(e, region, window);
            }
        });
    }

    // 2. Cancelar
    @Override
    public void onCancelar(Pedido_item itemPlaceholder) {
        // Removes only the row from the list. Nothing has been written to the database at this
        // point.
        Platform.runLater(() -> itens.remove(itemPlaceholder));
    }

    // 3. Processar Pizza
    @Override
    public void onProcessarPizza(NovoItemListCell cell, Pedido_item itemPlaceholder) {
        // Shares its flow with montagem. processarItensEspeciais chooses the builder dialog from
        // the enum value.
        processarItensEspeciais(cell, itemPlaceholder, TipoEventoEspecial.PIZZA);
    }

    // 4. Processar Montagem Combo
    @Override
    public void onProcessarMontagem(NovoItemListCell cell, Pedido_item itemPlaceholder) {
        processarItensEspeciais(cell, itemPlaceholder, TipoEventoEspecial.MONTAGEM);
    }

    // --- MÉTODOS AUXILIARES ---

    private boolean validarProdutoSelecionado(NovoItemListCell cell) {
        // Requires both a selected product and a product id. Otherwise the user is alerted and
        // false is returned.
        boolean valido = cell.produtoSelecionado != null &&
                cell.produtoSelecionado.getId_produto() != null;
        if (!valido) {
            Mensagem.mensagemAlerta("Por favor, selecione um produto!", region);
        }
        return valido;
    }

    private boolean validarQuantidade(NovoItemListCell cell) {
        // The quantity must be strictly positive, so 0 or 0.000 fails. For scale products the
        // alert calls the field "peso" instead of "quantidade".
        boolean valido = cell.getQuantidade().compareTo(BigDecimal.ZERO) > 0;
        if (!valido) {
            String campo = cell.isProdutoBalanca() ? "peso" : "quantidade";
            Mensagem.mensagemAlerta("O " + campo + " deve ser maior que zero!", region);
        }
        return valido;
    }

    /**
     * Totals are recomputed only when the insert returns a row. On null, the caller stops and
     * keeps the placeholder.
     */
    private Pedido_item salvarNovoItem(NovoItemListCell cell) {
        Pedido_item novoItem = itemFactory.criar(
                pedido,
                cell.produtoSelecionado,
                cell.getQuantidade(),
                cell.isProdutoBalanca(),
                cell.getRecado()
        );

        Pedido_item itemInserido = SessaoController.defaultDao.pedidoItemService.insert(novoItem);
        if (itemInserido != null) {
            reprocessarValoresConta();
        }
        return itemInserido;
    }

    /**
     * Items whose insert returns null are dropped. For example, three items with one null insert
     * give a list of two.
     */
    private List<Pedido_item> inserirItensNoBanco(List<Pedido_item> itensParaInserir) {
        List<Pedido_item> itensInseridos = new ArrayList<>();
        for (Pedido_item item : itensParaInserir) {
            Pedido_item itemInserido = SessaoController.defaultDao.pedidoItemService.insert(item);
            if (itemInserido != null) {
                itensInseridos.add(itemInserido);
            }
        }
        return itensInseridos;
    }

    // Reprocessa com a mesa e o pedido correntes do SessaoController
    private void reprocessarValoresConta() {
        // Uses the static current table and order held by SessaoController.
        SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(SessaoController.mesaCorrente, SessaoController.pedidoCorrente);
    }

    private void verificarImpressaoCozinha(Produto produto, Pedido_item itemInserido) {
        // The product must be flagged to print before the confirmation dialog appears. The &&
        // stops evaluation otherwise, so no prompt is shown for other products.
        if (produto.getImprime() && confirmarImpressaoCozinha()) {
            List<Pedido_item> itensParaImprimir = new ArrayList<>();
            itensParaImprimir.add(itemInserido);
            imprimirNaCozinha(itensParaImprimir);
        }
    }

    private void verificarImpressaoCozinhaMultiplos(Produto produto, List<Pedido_item> itensInseridos) {
        // An empty list also skips the prompt.
        if (produto.getImprime() && !itensInseridos.isEmpty() && confirmarImpressaoCozinha()) {
            imprimirNaCozinha(itensInseridos);
        }
    }

    private boolean confirmarImpressaoCozinha() {
        return MetreMessage.dialogConfirm("Atencao!", "Deseja imprimir na cozinha?",
                region, window, "Sim", "Nao");
    }

    private void imprimirNaCozinha(List<Pedido_item> itensParaImprimir) {
        // The "ADD" tag is passed through to HomeController's kitchen printing.
        homeController.imprimirCozinha(itensParaImprimir, "ADD");
    }

    /**
     * The description is lowercased into the log message written after special items are saved.
     */
    private enum TipoEventoEspecial {
        PIZZA("Pizza"),
        MONTAGEM("Montagem");

        private final String descricao;

        TipoEventoEspecial(String descricao) {
            this.descricao = descricao;
        }

        public String getDescricao() {
            return descricao;
        }
    }

    @FunctionalInterface
    public interface ItemFactory {
        Pedido_item criar(Pedido pedido, Produto produto, BigDecimal quantidade,
                          boolean produtoBalanca, String recado);
    }

    private void processarItensEspeciais(NovoItemListCell cell, Pedido_item itemPlaceholder,
                                         TipoEventoEspecial tipo) {
        // A null or empty result from the builder returns with nothing saved, and the placeholder
        // stays.
        List<Pedido_item> itensDoEvento = obterItensDoEvento(cell, tipo);

        if (itensDoEvento == null || itensDoEvento.isEmpty()) {
            return;
        }

        List<Pedido_item> itensInseridos = inserirItensNoBanco(itensDoEvento);

        // If no insert succeeded, the totals, list, printing and screen are all left untouched.
        if (!itensInseridos.isEmpty()) {
            finalizarProcessamentoItensEspeciais(cell, itemPlaceholder, itensInseridos, tipo);
        }
    }

    private List<Pedido_item> obterItensDoEvento(NovoItemListCell cell, TipoEventoEspecial tipo) {
        if (tipo == TipoEventoEspecial.PIZZA) {
            return MontarPizzaController.open(scene, cell.produtoSelecionado, pedido);
        } else {
            return MontarComboController.open(scene, cell.produtoSelecionado, pedido);
        }
    }

    private void finalizarProcessamentoItensEspeciais(NovoItemListCell cell,
                                                      Pedido_item itemPlaceholder,
                                                      List<Pedido_item> itensInseridos,
                                                      TipoEventoEspecial tipo) {
        // Totals are recomputed once for the whole batch, before the placeholder is removed, the
        // print prompt appears and the screen refreshes.
        reprocessarValoresConta();

        itens.remove(itemPlaceholder);

        verificarImpressaoCozinhaMultiplos(cell.produtoSelecionado, itensInseridos);

        atualizarTela();

        logger.info("Itens de " + tipo.getDescricao().toLowerCase() +
                " adicionados com sucesso: " + itensInseridos.size() + " item(ns)");
    }

    private void atualizarTela() {
        if (onTelaAtualizar != null) {
            onTelaAtualizar.run();
        }
    }

    private void logItemAdicionado(NovoItemListCell cell) {
        // stripTrailingZeros drops trailing zeros, so 1.500 logs as "1.5 kg". toPlainString keeps
        // 10 from printing as "1E+1", so it logs as "10 un".
        String tipoQtd = cell.isProdutoBalanca()
                ? cell.getQuantidade().stripTrailingZeros().toPlainString() + " kg"
                : cell.getQuantidade().stripTrailingZeros().toPlainString() + " un";
        logger.info("Item adicionado com sucesso: " +
                cell.produtoSelecionado.getDescricao() + " (" + tipoQtd + ")");
    }
}
