/*
 * Moves ordered items from the origin table's current order to the destination table held in
 * SessaoController.mesaDestino. finalizarTransferencia checks the paired item lists. It also
 * checks that a partial transfer would not bring the order total down to what has already been
 * received. processTransferencia then shifts the amount (item totals plus service fee on
 * fee-bearing items) between the two orders. It writes cancel records to the origin and new items
 * to the destination, saves tables and orders, frees the origin table when it ends empty, stores
 * the transfer record, can print a slip and reopens the destination table. Session state in
 * SessaoController and TransferenciasController.situacao is read and reset along the way.
 */
package com.obdanix.controller.mesa.transfer;

import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Transferencia;
import com.obdanix.ECF.model.Transferencia_Item;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.TransferenciasController;
import com.obdanix.controller.mesa.MesaController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.service.PedidoService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.controlsfx.control.Notifications;

/**
 * Gerencia as transferências de itens entre mesas
 */
public class TransferenciasManager {
    
    private final MesaController controller;
    
    public TransferenciasManager(MesaController controller) {
        this.controller = controller;
    }
    
    /**
     * Finaliza transferência entre mesas
     */
    public void finalizarTransferencia(List<Pedido_item> itensInserir, List<Pedido_item> itensCancelar, Mesa origem) {
        try {
            // Each cancel record pairs with an inserted copy, so a size mismatch aborts before
            // anything is written.
            if (itensInserir.size() != itensCancelar.size()) {
                Mensagem.mensagemAlerta("Aconteceu alguma anomalia na transferência!\n Faça a transferência novamente!");
                return;
            }
            
            Date dtTransfs = new Date();
            Mesa mesaOrigem = origem;
            Pedido pedido = null;
            
            List<Pedido_item> itensMesaOrigem = PedidoService.itensPedido(origem.getPedido_corrente());
            
            // Cálculos de totais
            BigDecimal totalTransferido = itensInserir.stream()
                    .map(i -> i.getTotal().setScale(2, RoundingMode.HALF_UP))
                    .reduce(BigDecimal.ZERO, BigDecimal::add)
                    .setScale(2, RoundingMode.HALF_UP);
            
            // Sums the origin order's current items, each rounded to two places, to decide whether
            // every item is being moved.
            BigDecimal totalDestino = itensMesaOrigem.stream()
                    .map(i -> i.getTotal().setScale(2, RoundingMode.HALF_UP))
                    .reduce(BigDecimal.ZERO, BigDecimal::add)
                    .setScale(2, RoundingMode.HALF_UP);
            
            // Both sides have scale 2, so equals compares values: moving 10.00 and 5.50 out of an
            // order whose items total 15.50 is a total transfer.
            boolean transferenciaTotal = totalTransferido.equals(totalDestino);
            
            // Obtém pedido
            if (SessaoController.pedidoCorrente != null) {
                pedido = SessaoController.pedidoCorrente;
            } else {
                pedido = SessaoController.defaultDao.pedidoDao.pedidoPorID(origem.getPedido_corrente());
            }
            
            // Validações
            if (pedido.getValor_recebido().doubleValue() > 0 && !transferenciaTotal) {
                if (pedido.getTotal_pedido().subtract(totalTransferido).doubleValue() <= pedido.getValor_recebido().doubleValue()) {
                    MetreMessage.dialogAlert("Não é possível Transferir estes itens, pois o total do pedido será menor que o valor recebido!", 
                            controller.getRegion(), controller.getScene().getWindow());
                    // Clears the pending lists and destination and reinitializes the screen
                    // instead of leaving a half-started transfer.
                    cancelarTransferencia();
                    return;
                }
            }
            
            // Continua com a lógica de transferência
            Pedido pedidoOrigem = SessaoController.defaultDao.pedidoService.getByID(mesaOrigem.getPedido_corrente(), new Pedido());
            Mesa mesaDestino = SessaoController.mesaDestino;
            Pedido pedidoDestino = SessaoController.defaultDao.pedidoService.getByID(mesaDestino.getPedido_corrente(), new Pedido());
            
            // With empty lists nothing is written and no message is shown.
            if (itensInserir.size() > 0 && itensCancelar.size() > 0) {
                processTransferencia(itensInserir, itensCancelar, pedidoOrigem, pedidoDestino, mesaOrigem, mesaDestino, dtTransfs);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
            Mensagem.mensagemException(e, controller.getScene());
        }
    }
    
    /**
     * Processa a transferência propriamente dita
     */
    private void processTransferencia(List<Pedido_item> itensInserir, List<Pedido_item> itensCancelar, 
                                     Pedido pedidoOrigem, Pedido pedidoDestino, Mesa mesaOrigem, 
                                     Mesa mesaDestino, Date dtTransfs) {
        
        // Calcula totais de itens a transferir
        BigDecimal totalProdutosTransferir = itensInserir.stream()
                .map(Pedido_item::getTotal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        
        // Only items flagged with incide_taxa_servico add service fee to the amount moved.
        BigDecimal totalProdutosCobramTaxa = itensInserir.stream()
                .filter(Pedido_item::getIncide_taxa_servico)
                .map(Pedido_item::getTotal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        
        // The rate is divided by 100 and cut to two decimals (DOWN): 10 gives 0.10, 12.5 gives
        // 0.12.
        BigDecimal calculaTaxaServico = totalProdutosCobramTaxa.multiply(
            pedidoOrigem.getTaxa_servico().divide(new BigDecimal(100), 2, RoundingMode.DOWN));
        
        // Example: items totalling 100, of which 80 bear a 10 rate, move 100 + 80 × 0.10 = 108
        // from origin to destination.
        BigDecimal valorFinal = totalProdutosTransferir.add(calculaTaxaServico);
        
        // Atualiza valores das contas
        pedidoOrigem.setTotal_pedido(pedidoOrigem.getTotal_pedido().subtract(valorFinal));
        // The origin table's shown total follows the reduced order total.
        mesaOrigem.setValor_total(pedidoOrigem.getTotal_pedido());
        
        // Atualiza cliente
        if (controller.getTransferenciasController().cliente != null) {
            // When a client was picked in the transfer screen, the destination takes that client
            // and inherits non-empty order and table names from the origin.
            pedidoDestino.setId_cliente(controller.getTransferenciasController().cliente.getId_cliente());
            if (pedidoOrigem.getNome() != null && !pedidoOrigem.getNome().isEmpty()) {
                pedidoDestino.setNome(pedidoOrigem.getNome());
            }
            if (mesaOrigem.getNome() != null && !mesaOrigem.getNome().isEmpty()) {
                mesaDestino.setNome(mesaOrigem.getNome());
            }
        }
        
        // Se for transferência total
        if (pedidoOrigem.getTotal_pedido().doubleValue() <= 0) {
            // A total at or below zero after the subtraction is handled as a full transfer:
            // receipts move to the destination and the origin order is closed.
            handleTransferenciaTotal(pedidoOrigem, pedidoDestino);
        }
        
        // Atualiza conta destino
        pedidoDestino.setTotal_pedido(pedidoDestino.getTotal_pedido().add(valorFinal));
        pedidoDestino.setTaxa_servico(pedidoOrigem.getTaxa_servico());
        // The destination counts as freshly opened and its table is marked Aberta.
        pedidoDestino.setDt_abertura(new Date());
        pedidoDestino.setValor_recebido(pedidoOrigem.getValor_recebido());
        
        mesaDestino.setValor_total(pedidoDestino.getTotal_pedido());
        mesaDestino.setSituacao("Aberta");
        
        // Processa itens
        insertTransferenceItems(itensCancelar, itensInserir, pedidoOrigem, pedidoDestino, dtTransfs);
        
        // Atualiza mesas e pedidos
        updateAfterTransference(mesaOrigem, mesaDestino, pedidoOrigem, pedidoDestino);
        
        // Salva
        saveTransferenceRecord(mesaOrigem, mesaDestino, pedidoOrigem, pedidoDestino, itensInserir);
        
        // Finaliza
        finishTransference(mesaDestino);
    }
    
    /**
     * Trata transferência total
     */
    private void handleTransferenciaTotal(Pedido pedidoOrigem, Pedido pedidoDestino) {
        // Counts only receipts with status Recebido on the origin order.
        String sql = "select count(*) qntRecebido from pedido_recebimento where id_pedido = " + 
                    pedidoOrigem.getId_pedido() + " and status = 'Recebido'";
        Integer qntRecebido = SessaoController.defaultDao.pedidoRecebimentoService.CustomQueryInteger(sql);
        
        // With such receipts, the user is warned and each receipt and its cash item are repointed
        // to the destination order by id.
        if (qntRecebido > 0) {
            MetreMessage.dialogAlert("Esta conta possui adiantamentos.\nSerão transferidos para nova conta!", 
                    controller.getRegion(), controller.getScene().getWindow());
            
            List<Pedido_recebimento> recebimentos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect(
                "select * from pedido_recebimento where id_pedido = " + pedidoOrigem.getId_pedido() + 
                " and status = 'Recebido'", new Pedido_recebimento());
            
            for (Pedido_recebimento r : recebimentos) {
                SessaoController.defaultDao.caixaItemService.CustomMerge(
                    "update caixa_item c set c.id_pedido = " + pedidoDestino.getId_pedido() + 
                    " where id_pedido_recebimento = " + r.getId_pedido_recebimento());
                SessaoController.defaultDao.pedidoService.CustomMerge(
                    "update pedido_recebimento p set p.id_pedido = " + pedidoDestino.getId_pedido() + 
                    " where id_pedido_recebimento = " + r.getId_pedido_recebimento());
            }
        }
        
        // Zera valores da conta origem
        pedidoOrigem.setValor_recebido(BigDecimal.ZERO);
        // The origin's money fields are zeroed and it is set to Finalizado, which
        // updateAfterTransference checks later to decide whether to free the table.
        pedidoOrigem.setTotal_pedido(BigDecimal.ZERO);
        pedidoOrigem.setDesconto(BigDecimal.ZERO);
        pedidoOrigem.setAcrescimo(BigDecimal.ZERO);
        pedidoOrigem.setCouvert(BigDecimal.ZERO);
        pedidoOrigem.setTaxa_entrega(BigDecimal.ZERO);
        pedidoOrigem.setDt_fechamento(new Date());
        pedidoOrigem.setSitucao(PedidoStatus.Finalizado.getStatus());
        
        // The external waiter integration is called only when present and enabled; its failures
        // are printed and do not stop the transfer.
        if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null
                && IntegracoesServices.garcomPop.getHabilitado()) {
            try {
                IntegracoesServices.garcomPop.atualizarStatus(pedidoOrigem);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Insere itens de transferência
     */
    private void insertTransferenceItems(List<Pedido_item> itensCancelar, List<Pedido_item> itensInserir, 
                                        Pedido pedidoOrigem, Pedido pedidoDestino, Date dtTransfs) {
        
        List<Pedido_item> insertedCancs = new ArrayList<>();
        
        // Cancela itens da origem
        for (Pedido_item pi : itensCancelar) {
            // A sector set in the local parameters overrides each item's own sector.
            if (SessaoController.parametrosLocais.getSetor() != null) {
                pi.setId_setor(SessaoController.parametrosLocais.getSetor());
            }
            pi.setTransferido(true);
            pi.setSituacao("Transferido");
            // Each cancel record is stored on the origin order, marked Transferido, with the
            // destination as "table / order id".
            pi.setId_pedido(pedidoOrigem.getId_pedido());
            pi.setTransferencia_destino(SessaoController.mesaDestino.getNumero_mesa() + " / " + pedidoDestino.getId_pedido());
            pi.setEvento(SessaoController.defaultDao.produtoDao.getEvento(pi.getId_produto()));
            pi.setBalanca(SessaoController.defaultDao.produtoDao.isBalanca(pi.getId_produto()));
            pi.setDt_pedido(dtTransfs);
            
            Pedido_item pic = SessaoController.defaultDao.pedidoItemService.insert(pi);
            // Next, the original item, whose id is held in solicitante, gets qnt_transferida
            // raised by the negated quantity: a cancel quantity of -2 adds 2.
            insertedCancs.add(pic);
            
            // Update quantidade transferida
            SessaoController.defaultDao.pedidoItemService.CustomMerge(
                "update pedido_item set qnt_transferida = qnt_transferida+" + pi.getQuantidade().negate() + 
                " where id_pedido_item = " + pi.getSolicitante());
            
            // Integração GarcomPop
            if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null
                    && IntegracoesServices.garcomPop.getHabilitado()) {
                // solicitante must parse as an integer; the original item is reloaded so the
                // integration sees its updated quantity.
                Pedido_item piOrig = SessaoController.defaultDao.pedidoItemService.getByID(Integer.parseInt(pi.getSolicitante()), new Pedido_item());
                try {
                    IntegracoesServices.garcomPop.atualizarQuantidade(piOrig, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        // get(0) is safe because processTransferencia only calls this with non-empty lists; these
        // totals are the origin order's.
        SessaoController.defaultDao.pedidoDao.atualizarTotaisPedido(itensCancelar.get(0).getId_pedido());
        
        // Insere itens no destino
        List<Pedido_item> itnsInserted = new ArrayList<>();
        
        for (Pedido_item pi : itensInserir) {
            // The copy is unlinked from the external order id, records its origin from
            // mesaCorrente, and starts with no transferred or cancelled quantity.
            pi.setId_order_item_garcom(null);
            pi.setTransferido(true);
            pi.setTransferencia_origem(SessaoController.mesaCorrente.getNumero_mesa() + " / " + pedidoOrigem.getId_pedido());
            pi.setId_pedido(pedidoDestino.getId_pedido());
            
            if (SessaoController.parametrosLocais.getSetor() != null) {
                pi.setId_setor(SessaoController.parametrosLocais.getSetor());
            }
            
            pi.setDt_pedido(dtTransfs);
            pi.setQnt_transferida(BigDecimal.ZERO);
            pi.setQuantidade_cancelada(BigDecimal.ZERO);
            
            itnsInserted.add(SessaoController.defaultDao.pedidoItemService.insert(pi));
        }
        
        // Recalculates totals on the destination order, which all inserted items now belong to.
        SessaoController.defaultDao.pedidoDao.atualizarTotaisPedido(itensInserir.get(0).getId_pedido());
        
        // Integração GarcomPop
        if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null
                && IntegracoesServices.garcomPop.getHabilitado()) {
            try {
                // All inserted items go to the integration in one call after they have ids.
                IntegracoesServices.garcomPop.addItem(itnsInserted);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Atualiza estado das mesas e pedidos após transferência
     */
    private void updateAfterTransference(Mesa mesaOrigem, Mesa mesaDestino, Pedido pedidoOrigem, Pedido pedidoDestino) {
        // Merge principal
        SessaoController.defaultDao.mesaService.mergenoreturn(mesaDestino);
        // The destination table and both orders are saved before preProcessarValoresConta
        // recomputes the destination's values.
        SessaoController.defaultDao.pedidoService.mergenoreturn(pedidoOrigem);
        SessaoController.defaultDao.pedidoService.mergenoreturn(pedidoDestino);
        
        // Atualiza conta destino
        SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(mesaDestino, pedidoDestino);
        
        // Atualiza adiantamentos
        List<Pedido_recebimento> adiantamentos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect(
            "select * from pedido_recebimento where id_pedido = " + pedidoOrigem.getId_pedido(), 
            new Pedido_recebimento());
        
        // Once the origin is Finalizado, every receipt still on it, whatever its status, is moved
        // to the destination.
        if (adiantamentos.size() > 0 && pedidoOrigem.getSitucao().equals("Finalizado")) {
            for (Pedido_recebimento pr : adiantamentos) {
                pr.setId_pedido(pedidoDestino.getId_pedido());
                SessaoController.defaultDao.pedidoRecebimentoService.mergenoreturn(pr);
            }
        }
        
        // Verifica se conta origem ficou livre
        if (pedidoOrigem.getSitucao().equalsIgnoreCase("Finalizado") && 
            pedidoOrigem.getTotal_pedido().doubleValue() == 0) {
            
            // The origin's values are recomputed and reloaded. If the total is still zero,
            // liberarMesa frees the table; otherwise the table is set Livre with no current order
            // directly.
            SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(mesaOrigem, pedidoOrigem);
            pedidoOrigem = SessaoController.defaultDao.pedidoService.getByID(pedidoOrigem.getId_pedido(), new Pedido());
            
            if (pedidoOrigem.getTotal_pedido().doubleValue() == 0) {
                SessaoController.defaultDao.mesaDao.liberarMesa(mesaOrigem);
            } else {
                mesaOrigem.setValor_total(BigDecimal.ZERO);
                mesaOrigem.setSituacao("Livre");
                mesaOrigem.setPedido_corrente(null);
                SessaoController.defaultDao.mesaService.mergenoreturn(mesaOrigem);
            }
        } else {
            // A partly emptied origin is saved with the reduced total set earlier.
            SessaoController.defaultDao.mesaService.mergenoreturn(mesaOrigem);
        }
    }
    
    /**
     * Salva registro da transferência
     */
    private void saveTransferenceRecord(Mesa mesaOrigem, Mesa mesaDestino, Pedido pedidoOrigem, 
                                       Pedido pedidoDestino, List<Pedido_item> itensInserir) {
        // Records waiter, company, two timestamps, both tables and both orders.
        Transferencia tr = new Transferencia(
            SessaoController.garconCorrente.getId_usuario(),
            SessaoController.empresaLogada.getId_empresa(),
            new Date(),
            new Date(),
            mesaOrigem.getId_mesa(),
            mesaDestino.getId_mesa(),
            pedidoOrigem.getId_pedido(),
            pedidoDestino.getId_pedido()
        );
        
        // The returned record supplies the id that links each transferred item.
        Transferencia trRetornado = SessaoController.defaultDao.transferenciaService.insert(tr);
        
        // Imprime relatório
        imprimirRelatorioTransferencia(
            mesaOrigem.getNumero_mesa(),
            mesaDestino.getNumero_mesa(),
            pedidoOrigem.getId_pedido().toString(),
            pedidoDestino.getId_pedido().toString(),
            itensInserir
        );
        
        // Salva itens da transferência
        for (Pedido_item pi : itensInserir) {
            // One line per moved item, with product, quantity and price.
            Transferencia_Item item = new Transferencia_Item(
                trRetornado.getId_transferencia(),
                pi.getId_produto(),
                pi.getQuantidade(),
                pi.getPreco()
            );
            SessaoController.defaultDao.transferenciaItemService.insertnoreturn(item);
        }
    }
    
    /**
     * Finaliza o processo de transferência
     */
    private void finishTransference(Mesa mesaDestino) {
        // Resets the transfer state and the session destination before reloading, so the screen no
        // longer shows a pending transfer.
        TransferenciasController.situacao = 0;
        controller.getBtnCancelarTransferencia().setVisible(false);
        controller.getLabelTransferenciaPendente().setVisible(false);
        SessaoController.mesaDestino = null;
        
        SessaoController.windowsMensagens.info("Sucesso!!!", "Transferência efetuada para a mesa " + mesaDestino.getNumero_mesa());
        controller.getBusinessLogic().forceImmediateReload();
        // Reloads the table list first, then opens the destination table.
        controller.getBusinessLogic().abrirMesa(mesaDestino);
    }
    
    /**
     * Imprime relatório de transferência
     */
    private void imprimirRelatorioTransferencia(String mesaOrigem, String mesaDestino, String pedidoOrigem, 
                                               String pedidoDestino, List<Pedido_item> itens) {
        // Printing happens only when the company parameter asks for transfer slips.
        if (!SessaoController.parametroEmpresaLogado.getImprimir_transferencia_itens()) {
            return;
        }
        
        Map<String, Object> m = new HashMap<>();
        m.put("mesaOrigem", mesaOrigem);
        m.put("mesaDestino", mesaDestino);
        m.put("pedidoOrigem", pedidoOrigem);
        m.put("pedidoDestino", pedidoDestino);
        
        try {
            // A missing current user or name just leaves the attendant key out of the slip.
            m.put("atendente", SessaoController.usuarioCorrente.getNome());
        } catch (Exception e) {
        }
        
        RelatorioUtil.imprimirDestino(m, itens, SessaoController.impressoraPadrao.getImpressora(), "IMPRESSAO_TRANSFERENCIA");
    }
    
    /**
     * Cancela transferência
     */
    public void cancelarTransferencia() {
        try {
            // Clears the pending items and destination and rebuilds the screen; any failure here
            // is only printed.
            TransferenciasController.situacao = 0;
            controller.getTransferenciasController().itensCancelar.clear();
            controller.getTransferenciasController().itensInserir.clear();
            SessaoController.mesaDestino = null;
            controller.init();
            Notifications.create()
                    .title("Informação!")
                    .text("Transferência cancelada!")
                    .showWarning();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
