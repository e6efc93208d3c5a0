package com.obdanix.controller;

import com.rallato.controllers.components.NovoItemListCell;
import com.rallato.controllers.components.PedidoItemListCell;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;

import javafx.scene.control.ListCell;

/**
 * Custom ListCell para exibição de itens do pedido no FechamentoConta com placeholder de novo item.
 * 
 * Esta classe gerencia renderização dinâmica:
 * - Itens reais: PedidoItemListCell
 * - Placeholder "Novo Item": NovoItemListCell (componente para adição inline no pedido)
 * 
 * Responsabilidades:
 * 1. Detectar se item é placeholder de novo item (ID = -1) ou normal
 * 2. Renderizar célula apropriada via delegação de responsabilidades
 * 3. Delegar eventos via NovoItemActionHandler (desacoplamento)
 */
public class FechamentoContaItemListCell extends ListCell<Pedido_item> {

    /**
     * One delegate cell is reused for every real item this cell shows.
     */
    private final PedidoItemListCell cellNormal;
    /**
     * Built lazily on the first placeholder and then reused, so it stays bound to that first
     * placeholder and pedido.
     */
    private NovoItemListCell cellNovo;
    private final Pedido pedido;
    private final NovoItemActionHandler actionHandler;

    /**
     * Construtor.
     * 
     * @param pedido Pedido atual
     * @param actionHandler Handler de ações do novo item (delegação de callbacks)
     */
    public FechamentoContaItemListCell(Pedido pedido, NovoItemActionHandler actionHandler) {
        this.pedido = pedido;
        this.actionHandler = actionHandler;
        this.cellNormal = new PedidoItemListCell();
    }

    @Override
    protected void updateItem(Pedido_item item, boolean empty) {
        // super.updateItem must run first so the cell's empty and item state are current.
        super.updateItem(item, empty);
        
        if (empty || item == null) {
            // Both graphic and text are cleared so a reused cell shows nothing from its previous
            // item.
            setGraphic(null);
            setText(null);
        } else if (isItemPlaceholderDeAdicao(item)) {
            // Renderizar placeholder de novo item (ID = -1)
            renderizarCelulaNovoItem(item);
        } else {
            // Renderizar item normal
            renderizarCelulaNormal(item, empty);
        }
    }

    /**
     * Verifica se o item é um placeholder de adição de novo item.
     * Usa um ID especial (-1) para identificar.
     * 
     * @param item Pedido_item a verificar
     * @return true se é placeholder de novo item
     */
    private boolean isItemPlaceholderDeAdicao(Pedido_item item) {
        // A null id is a real, unsaved item, not the placeholder.
        return item.getId_pedido_item() != null && item.getId_pedido_item() == -1;
    }

    /**
     * Renderiza célula normal para itens reais do pedido.
     * Delega para PedidoItemListCell.
     * 
     * @param item Pedido_item real
     * @param empty Se a célula está vazia
     */
    private void renderizarCelulaNormal(Pedido_item item, boolean empty) {
        cellNormal.updateItem(item, empty);
        setGraphic(cellNormal.getGraphic());
    }

    /**
     * Renderiza célula de "Novo Item" para adicionar novo item ao pedido.
     * Esta célula aparece apenas quando o placeholder "Novo Item" é exibido.
     * Delega para NovoItemListCell com handler de callbacks.
     * 
     * @param itemPlaceholder Placeholder com ID = -1
     */
    private void renderizarCelulaNovoItem(Pedido_item itemPlaceholder) {
        if (cellNovo == null) {
            cellNovo = criarNovoItemListCell(itemPlaceholder);
        }
        // Only the graphic is set; the text left from any earlier use is not cleared here.
        setGraphic(cellNovo.container);
    }

    /**
     * Cria e configura uma instância de NovoItemListCell.
     * Os callbacks são delegados ao NovoItemActionHandler.
     * 
     * @param itemPlaceholder Placeholder associado
     * @return NovoItemListCell pronta para uso
     */
    private NovoItemListCell criarNovoItemListCell(Pedido_item itemPlaceholder) {
        // Argument order follows the NovoItemListCell constructor: confirm, cancel, pedido, then
        // product selected.
        return new NovoItemListCell(
            // Callback: Clicou em Confirmar
            cell -> onConfirmar(cell, itemPlaceholder),
            
            // Callback: Clicou em Cancelar
            cell -> actionHandler.onCancelar(itemPlaceholder),
            
            // Contexto necessário para operações
            pedido,
            
            // Callback: Produto foi selecionado
            cell -> onProdutoSelecionado(cell, itemPlaceholder)
        );
    }

    /**
     * Handler do clique no botão "Confirmar" do novo item.
     * 
     * Fluxo:
     * 1. Se produto = null → Delega para confirmar item simples
     * 2. Se produto é Pizza/Montagem → Nada aqui (gerenciado por onProdutoSelecionado)
     * 3. Se produto é simples → Delega para adicionar item
     * 
     * @param cell NovoItemListCell
     * @param itemPlaceholder Placeholder associado
     */
    private void onConfirmar(NovoItemListCell cell, Pedido_item itemPlaceholder) {
        // With no product chosen the simple-item path still runs, so the handler decides how to
        // react.
        if (cell.produtoSelecionado == null) {
            // Tentativa de confirmar sem seleccionar produto
            actionHandler.onConfirmarItemSimples(cell, itemPlaceholder);
            return;
        }

        String evento = cell.produtoSelecionado.getEvento();
        
        if (evento == null) {
            // Produto simples (sem evento especial)
            actionHandler.onConfirmarItemSimples(cell, itemPlaceholder);
            return;
        }

        // Produtos com eventos especiais são tratados em onProdutoSelecionado
        if (!isProdutoComEventoEspecial(evento)) {
            actionHandler.onConfirmarItemSimples(cell, itemPlaceholder);
        }
    }

    /**
     * Handler de quando um produto é seleccionado.
     * 
     * Responsabilidade: Detectar tipo de evento e delegar ao handler de ações.
     * 
     * @param cell NovoItemListCell
     * @param itemPlaceholder Placeholder associado
     */
    private void onProdutoSelecionado(NovoItemListCell cell, Pedido_item itemPlaceholder) {
        if (cell.produtoSelecionado == null || cell.produtoSelecionado.getEvento() == null) {
            return;
        }

        String evento = cell.produtoSelecionado.getEvento();
        
        // Matching ignores case; any other event value triggers nothing on selection.
        if (evento.equalsIgnoreCase("Pizza")) {
            actionHandler.onProcessarPizza(cell, itemPlaceholder);
        } else if (evento.equalsIgnoreCase("Montagem")) {
            actionHandler.onProcessarMontagem(cell, itemPlaceholder);
        }
    }

    /**
     * Verifica se o evento do produto é especial (Pizza/Montagem).
     * 
     * @param evento Evento do produto
     * @return true se evento é especial
     */
    private boolean isProdutoComEventoEspecial(String evento) {
        return evento.equalsIgnoreCase("Pizza") || evento.equalsIgnoreCase("Montagem");
    }
}
