/*
 * Reverses one payment received on an order. estornarRecebimento gates the work: an authorized
 * NFC-e stops it, a blocked table is freed, and the order must be open with a positive amount
 * received or finalized without a fiscal coupon. The user also needs the reversal permission,
 * either from the session access or by typing the password of an administrator whose profile
 * grants it. estornarRecebimentos then asks for a reason, writes an audit row, recomputes order
 * and table state, flags the cash item and persists them. It then runs the stock, contingency-note
 * and cash reversals in that order, all sharing the constructor's objects and SessaoController's
 * session state.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Estoque;
import com.obdanix.ECF.model.Estoque_produto;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.paf.util.TefUtil;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.service.AdiantamentoService;
import com.obdanix.service.MovimentoBancarioService;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;

/**
 * Estorna (desfaz) um recebimento, atualizando pedido/mesa, caixa, estoque,
 * conta a receber e NFCe.
 */
public class EstornarRecebimentoImpl {

    private final Mesa mesa;
    private final Pedido pedido;
    /**
     * The payment being reversed: its amount is subtracted from the order, its id goes into the
     * audit and cash history, and its status becomes Devolvido at the end of estornarCaixa.
     */
    private final Pedido_recebimento pedido_recebimento;
    /**
     * Existing cash entry of the original receipt; it is only flagged as reversed and merged,
     * while the reversal itself is a new debit entry.
     */
    private final Caixa_item caixa_item;
    private final CaixaConferidoController caixaConferidoController;
    /**
     * May be null; then no receivable is reversed even when the payment has one.
     */
    private final EstornarContaController estornarContaController; // para estornar contas a receber
    /**
     * Its scene supplies the owner window for messages and is closed after success; a null button
     * skips both.
     */
    private final Node btnConfirmar;                              // usado para modal/janela
    private final Parent gridActions;

    // Constantes de negócio
    private static final String STATUS_FINALIZADO = "Finalizado";
    /**
     * Status texts are compared with equalsIgnoreCase, so the stored casing does not matter.
     */
    private static final String STATUS_ABERTO = "Aberto";
    private static final String STATUS_MESA_BLOQUEADA = "Bloqueada";
    private static final String STATUS_MESA_LIVRE = "Livre";
    /**
     * Note situation that blocks the reversal until the NFC-e is cancelled; the contingency
     * situation is handled inside estornarRecebimentos instead.
     */
    private static final String SITUACAO_AUTORIZADA = "Autorizado o uso da NF-e";

    /**
     * Only stores references; estornarRecebimentos later dereferences pedido and
     * pedido_recebimento without checks, so both must be non-null once a reversal is confirmed.
     */
    public EstornarRecebimentoImpl(Mesa mesa, Pedido pedido, Pedido_recebimento pedido_recebimento,
                                   Caixa_item caixa_item, CaixaConferidoController caixaConferidoController,
                                   EstornarContaController estornarContaController,
                                   Node btnConfirmar, Parent gridActions) {
        this.mesa = mesa;
        this.pedido = pedido;
        this.pedido_recebimento = pedido_recebimento;
        this.caixa_item = caixa_item;
        this.caixaConferidoController = caixaConferidoController;
        this.estornarContaController = estornarContaController;
        this.btnConfirmar = btnConfirmar;
        this.gridActions = gridActions;
    }

    /*
     * Este método:
     *  1) valida se pode seguir se houver NFCe autorizada
     *  2) desbloqueia a mesa (se for o caso)
     *  3) valida situação do pedido (Aberto com recebimentos > 0 OU Finalizado sem cupom)
     *  4) confere permissão do usuário (ou usuário com permissão informado no modal)
     *  5) solicita motivo e persiste auditoria, estornos de estoque, caixa etc.
     */
    public void estornarRecebimento() {
        // Any exception from the gate steps ends here with a generic alert; the persistence steps
        // have their own handler in estornarRecebimentos.
        try {
            // (1) NFCe autorizada bloqueia estorno
            if (!podeProsseguirSeHouverNfceAutorizada()) {
                return;
            }

            // (2) Desbloquear mesa caso esteja "Bloqueada"
            desbloquearMesaSeBloqueada();

            // (3) Regras de elegibilidade para estorno
            boolean elegivelAberto = podeEstornarPedidoAbertoComRecebimento();
            boolean elegivelFinalizadoSemCupom = podeEstornarPedidoFinalizadoSemCupom();

            // The table was already unblocked and merged above, so it stays free even when this
            // check refuses. Example: an open order with valor_recebido 0 and a finalized order
            // with a coupon both fail.
            if (!(elegivelAberto || elegivelFinalizadoSemCupom)) {
                // Picks the message: a coupon id means a finalized sale with a fiscal coupon;
                // anything else (null order, other status, nothing received) gets the generic
                // text.
                if (pedido != null && pedido.getId_cupom_fiscal() != null) {
                    SessaoController.windowsMensagens.warn("Aviso", "Pedidos com cupom fiscal emitido não podem ser estornados!");
                } else {
                    SessaoController.windowsMensagens.warn("Aviso", "Situação do pedido não permite estorno de recebimento.");
                }
                return;
            }

            // (4) Permissão atual do usuário ou senha administrativa
            if (temPermissaoDireta()) {
                // Direct permission skips the password prompt entirely.
                estornarRecebimentos();
                return;
            }

            // solicita senha de um usuário com permissão
            if (!validarPermissaoComSenha()) {
                return; // senha/permissão inválida
            }

            // OK -> prossegue com estorno
            estornarRecebimentos();

        } catch (Exception e) {
            e.printStackTrace();
            Mensagem.mensagemAlerta("Erro inesperado ao estornar recebimento! Verifique o log.");
        }
    }

    // ==========================
    // Passos/validações internas
    // ==========================

    private boolean podeProsseguirSeHouverNfceAutorizada() {
        // Ativa NFCE no parâmetro da empresa?
        if (SessaoController.parametroNFCE == null || !Boolean.TRUE.equals(SessaoController.parametroNFCE.getAtivo())) {
            return true; // não usa NFCE => livre
        }

        // Pedido finalizado e com NFCE vinculada?
        if (pedido != null && STATUS_FINALIZADO.equalsIgnoreCase(pedido.getSitucao()) && pedido.getNfce() != null) {
            // Only a finalized order with a linked note is checked. The note is loaded by id, and
            // only the authorized situation stops the flow with a dialog naming its number; any
            // other situation, including contingency, returns true.
            Nota_saida ns = SessaoController.defaultDao.notaSaidaService.getByID(pedido.getNfce(), new Nota_saida());
            if (ns != null && SITUACAO_AUTORIZADA.equalsIgnoreCase(ns.getSituacao())) {
                MetreMessage.dialogAlert("Cancele a NFC-e " + ns.getNumero() + " primeiro para poder estornar a conta!\nAcesse OUTRAS FUNÇÕES -> NFC-e!");
                return false;
            }
        }
        return true;
    }

    private boolean podeEstornarPedidoAbertoComRecebimento() {
        // Eligible only when the order is Aberto and already has a positive received amount; a
        // null or zero amount means there is nothing to reverse.
        return pedido != null
                && STATUS_ABERTO.equalsIgnoreCase(pedido.getSitucao())
                && pedido.getValor_recebido() != null
                && pedido.getValor_recebido().compareTo(BigDecimal.ZERO) > 0;
    }

    private boolean podeEstornarPedidoFinalizadoSemCupom() {
        // A finalized order qualifies only without a fiscal coupon id; Finalizado with a coupon is
        // refused with the caller's coupon warning.
        return pedido != null
                && STATUS_FINALIZADO.equalsIgnoreCase(pedido.getSitucao())
                && pedido.getId_cupom_fiscal() == null;
    }

    private boolean temPermissaoDireta() {
        // Reads the reversal flag from the session's current access profile; a null flag counts as
        // no permission.
        return SessaoController.acessoCorrente != null
                && Boolean.TRUE.equals(SessaoController.acessoCorrente.getEstornar_conta_recebida());
    }

    private boolean validarPermissaoComSenha() {
        String pass = MetreMessage.dialogPassword("Informe a senha com permissão", null, true);
        if (pass == null || pass.isEmpty()) {
            return false; // cancelado ou vazio
        }

        try {
            // Looks up the typed password in the session's administrators list and takes the first
            // match, so two administrators sharing a password resolve to whichever comes first.
            Optional<Usuario> optUsuario = SessaoController.usuariosAdministradores
                    .stream()
                    .filter(u -> pass.equals(u.getSenha()))
                    .findFirst();

            if (!optUsuario.isPresent()) {
                Mensagem.mensagemAlerta("A senha digitada não está associada a nenhum usuário com permissões administrativas!");
                return false;
            }

            Usuario uu = optUsuario.get();
            // Permission is not read from the user directly: it follows user to profile
            // (id_perfil) to access (id_acesso), and a missing link at any step refuses.
            Perfil p = SessaoController.defaultDao.perfilService.getByID(uu.getId_perfil(), new Perfil());
            if (p == null) {
                Mensagem.mensagemAlerta("Perfil do usuário não encontrado!");
                return false;
            }

            Acesso aa = SessaoController.defaultDao.acessoService.getByID(p.getId_acesso(), new Acesso());
            if (aa == null || !Boolean.TRUE.equals(aa.getEstornar_conta_recebida())) {
                Mensagem.mensagemAlerta("Este usuário não possui permissão para estornar contas!");
                return false;
            }

            return true; // permissão confirmada

        } catch (Exception e) {
            // Lookup failures count as refusal instead of propagating, so the caller simply
            // returns.
            e.printStackTrace();
            Mensagem.mensagemAlerta("Falha ao validar permissões. Detalhes no log.");
            return false;
        }
    }

    /**
     * Only a table in Bloqueada state is touched: it becomes Livre and active and is merged at
     * once, independently of the later persistence in estornarRecebimentos.
     */
    private void desbloquearMesaSeBloqueada() {
        if (mesa == null) return;
        if (STATUS_MESA_BLOQUEADA.equalsIgnoreCase(mesa.getSituacao())) {
            mesa.setSituacao(STATUS_MESA_LIVRE);
            mesa.setInativo(false);
            SessaoController.defaultDao.mesaService.merge(mesa);
        }
    }

    private void estornarRecebimentos() {
    	// The reason is required: a cancelled or blank dialog returns before anything is written,
    	// and the text is reused in the audit description and the cash history.
    	String msg = MetreMessage.dialogText("Atenção!", "Informe o motivo!", null);

        if (msg == null || msg.trim().isEmpty()) {
            // usuário cancelou o modal ou não digitou
            return;
        }

        // The note is loaded before the try so the contingency confirmation happens before any
        // write. Declining aborts the whole reversal, while accepting passes the same note to
        // excluirNotaEmContigencia later.
        Nota_saida ns = SessaoController.defaultDao.notaSaidaService.getByID(pedido.getNfce(), new Nota_saida());
        if (ns != null && ns.getSituacao().equalsIgnoreCase("Em Contigência")) {
            if (!Mensagem.mensagemConfirm("Esse pedido possui uma NFC-e em contigência.\nDeseja excluir esta nota e inutilizar a numeração?", "Atenção")) {
                return;
            }
        }

        // The order, table and cash item are changed in memory first and merged together; only
        // afterwards do the stock, note and cash reversals run. Earlier merges stay persisted when
        // a later step throws.
        try {
            // auditoria
            registrarAuditoria(msg);

            // Atualiza situações/valores do pedido e da mesa conforme o tipo do pedido
            atualizarPedidoEMesaAposEstorno();

            // Marca o item de caixa como estornado e registra centro de custo atual, se houver
            marcarCaixaItemEstornado();

            // persiste no banco
            SessaoController.defaultDao.pedidoService.merge(pedido);
            SessaoController.defaultDao.mesaService.merge(mesa);
            SessaoController.defaultDao.caixaItemService.merge(caixa_item);

            // Estornos adicionais
            estornarEstoque();
            // Runs after the order merge; it uses the order id to find the items and does not
            // change the order itself.
            excluirNotaEmContigencia(ns);
            // Cash reversal comes last and gets the same reason text. It may stop early (already
            // Devolvido, TEF or PIX refusal) without undoing the steps above.
            estornarCaixa(msg);

            // Atualiza tela de caixa conferido
            if (caixaConferidoController != null) {
                // Refreshes the caller's checked-cash view so the new debit and the reversed item
                // appear.
                caixaConferidoController.refresh();
            }

            // The window for the message comes from btnConfirmar's scene; the window is closed
            // only when that scene exists.
            Mensagem.mesagemInfo("Recebimento foi estornado com sucesso!", (btnConfirmar != null) ? btnConfirmar.getScene().getWindow() : null);
            if (btnConfirmar != null && btnConfirmar.getScene() != null) {
                Modulo.fecharJanela(btnConfirmar.getScene());
            }

        } catch (Exception e) {
            // On failure, shows an alert and, when a scene is available, the exception details.
            e.printStackTrace();
            Mensagem.mesagemAlerta("Erro inesperado ao estornar conta!", (btnConfirmar != null) ? btnConfirmar.getScene().getWindow() : null);
            if (btnConfirmar != null && btnConfirmar.getScene() != null) {
                Mensagem.mensagemException(e, btnConfirmar.getScene());
            }
        }
    }


    /**
     * Records who reversed the payment and why. The user is the session's current user even when
     * permission came from an administrator's password, and the description holds the receipt id
     * plus the typed reason.
     */
    private void registrarAuditoria(String msg) {
        Auditoria a = new Auditoria();
        a.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        a.setData(new Date());
        a.setHora(new Date());
        a.setDescricao("Estorno do Recebimento(" + pedido_recebimento.getId_pedido_recebimento() + "). Motivo: " + msg);
        a.setAcao("Estorno de Conta");
        a.setData_corrida(new Date());
        a.setIp(SessaoController.ipMaquina);
        a.setSession_id("Host: " + OUtils.getNamePC());
        SessaoController.defaultDao.auditoriaService.insert(a);
    }

    private void atualizarPedidoEMesaAposEstorno() {
        // Ajusta totais
        if (pedido.getValor_recebido() != null && pedido_recebimento.getValor_recebido() != null) {
            // Removes this receipt's amount from the order total: 150.00 received minus a 50.00
            // receipt leaves 100.00. If either value is null, the total is left as it is.
            pedido.setValor_recebido(pedido.getValor_recebido().subtract(pedido_recebimento.getValor_recebido()));
        }

        // Limpa número de pedido
        pedido.setNum_pedido(null);

        // The next status depends on tipo_pedido: M reopens the order and the table, D returns to
        // awaiting conference, B reopens only when other receipts exist, and any other or null
        // type cancels the order.
        if (pedido.getTipo_pedido() != null && pedido.getTipo_pedido().equalsIgnoreCase("M")) {
            // Mesa volta para "Aberta"
            pedido.setSitucao(PedidoStatus.Aberto.getStatus());
            mesa.setSituacao("Aberta");
            mesa.setInativo(false);
            // The table is pointed back at this order and shows its total, so it can be charged
            // again.
            mesa.setPedido_corrente(pedido.getId_pedido());
            mesa.setValor_total(pedido.getTotal_pedido());
        } else if (pedido.getTipo_pedido() != null && pedido.getTipo_pedido().equalsIgnoreCase("D")) {
            // Retorna para Aguardando Conferência
            pedido.setSitucao(PedidoStatus.Aguardando_Conferencia.getStatus());
        } else if (pedido.getTipo_pedido() != null && pedido.getTipo_pedido().equalsIgnoreCase("B")) {
            // Se houver mais de um recebimento, volta para Aberto
            List<Pedido_recebimento> recebimentos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("select * from pedido_recebimento where id_pedido = " + pedido.getId_pedido());
            // The count includes the receipt being reversed, whose status changes only later in
            // estornarCaixa. So two rows (this one and one other) reopen the order, while a single
            // row leaves its status unchanged.
            if (recebimentos.size() > 1) {
                pedido.setSitucao(PedidoStatus.Aberto.getStatus());
            }
        } else {
            // Outros tipos: cancelado + (opcional) imprimir cancelamento
            if (SessaoController.parametroEmpresaLogado.getImprimir_ao_cancelar()) {
                // A cancellation receipt is printed before the status change when the company
                // parameter asks for it.
                RelatorioUtil.imprimirComprovanteCancelamentoBalcao(pedido, SessaoController.usuarioCorrente, "Estorno Recebimento");
            }
            pedido.setSitucao(PedidoStatus.Cancelado.getStatus());
        }

        // The order is stamped with the logged-in company before being merged.
        pedido.setId_empresa(SessaoController.empresaLogada.getId_empresa());
    }

    private void marcarCaixaItemEstornado() {
        if (caixa_item != null) {
            caixa_item.setEstornado(true);
            try {
                // The current cost center is optional: a missing session cost center is logged,
                // and the entry keeps its previous one.
                caixa_item.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
            } catch (Exception e) {
                // Centro de custo não disponível/atual
                e.printStackTrace();
            }
        }
    }

    private void estornarEstoque() {
        // Itens do pedido
        List<Pedido_item> itens = SessaoController.defaultDao.pedidoItemService.customSelect("SELECT * FROM pedido_item pi WHERE pi.id_pedido = " + pedido.getId_pedido());
        // An order without items needs no stock reversal, and no reversal stock header is created
        // for it.
        if (itens == null || itens.isEmpty()) return;

        // Builds the IN list from item ids; for example, items 5, 7 and 9 give "5,7,9".
        String ids = itens.stream().map(m -> m.getId_pedido_item().toString()).collect(Collectors.joining(","));

        // Busca as movimentações dos itens no último estoque em que aparecem
        List<Estoque_produto> estoque = SessaoController.defaultDao.estoqueProdutoService.customSelect(
                "SELECT * FROM estoque_produto p " +
                        "WHERE p.id_pedido_item IN (" + ids + ") " +
                        "AND p.id_estoque = (  SELECT MAX(pp.id_estoque) FROM estoque_produto pp   WHERE pp.id_pedido_item IN (" + ids + "));"
        );

        // Cria um estoque de estorno
        Estoque e = new Estoque();
        // The selection above keeps only movements in the highest id_estoque that contains any of
        // these items: if the items moved in stocks 40 and 45, only the rows in 45 are reversed. A
        // new active header groups the entries below.
        e.setDt_estoque(new Date());
        e.setDt_processamento(new Date());
        e.setStatus(true);
        e.setTipo("Estorno de Venda Frente");
        e.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        // The insert's return value is kept because its generated id_estoque is needed for each
        // entry.
        e = SessaoController.defaultDao.estoqueService.insert(e);

        // For each reversed movement, the product balance is raised by the movement quantity, then
        // the latest balance from an active stock is read to compute the logged running balance.
        for (Estoque_produto iten : estoque) {
            // Incrementa saldo do produto
            SessaoController.defaultDao.produtoService.CustomMerge("UPDATE produto p SET p.estoque = p.estoque + " + iten.getQuantidade() + " WHERE p.id_produto = " + iten.getId_produto());

            // Recupera último saldo para log
            Estoque_produto estoqueAtual = SessaoController.defaultDao.estoqueProdutoService.Select(
                    "SELECT p.estoque FROM estoque_produto p " +
                            "INNER JOIN estoque e ON e.id_estoque = p.id_estoque " +
                            "WHERE p.id_produto = " + iten.getId_produto() + "  AND e.status = 1 " +
                            "ORDER BY e.dt_estoque DESC, p.id_estoque_produto DESC LIMIT 1;",
                    new Estoque_produto()
            );

            // Each entry is built in its own try, so one failing item does not stop the rest; the
            // product update above has already been applied by then.
            try {
                Estoque_produto ep = new Estoque_produto();
                ep.setId_estoque(e.getId_estoque());
                ep.setId_produto(iten.getId_produto());
                ep.setId_setor(iten.getId_setor());
                // The user recorded is the one owning the current cash session.
                ep.setId_usuario(SessaoController.caixaCorrente.getId_usuario());
                ep.setQuantidade(iten.getQuantidade());
                ep.setTipo_movimento("E"); // entrada por estorno
                ep.setCusto(iten.getCusto());
                ep.setCusto_medio(iten.getCusto_medio());
                ep.setObservacao("Estorno de Venda Frente");
                // Running balance equals the last logged balance plus the returned quantity: a
                // last balance of 10 and a quantity of 2 give 12.
                ep.setEstoque(estoqueAtual.getEstoque().add(iten.getQuantidade()));
                // The order id as document links the entry back to the order, and id_pedido_item
                // links it to the original item.
                ep.setDocumento(pedido.getId_pedido().toString());
                ep.setId_pedido_item(iten.getId_pedido_item());
                ep.setCreated_at(new Date());
                SessaoController.defaultDao.estoqueProdutoService.insert(ep);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private void estornarCaixa(String msg) {
        // A receipt already marked Devolvido stops here, so repeating the reversal adds no second
        // debit and does not reverse the receivable twice.
        if ("Devolvido".equalsIgnoreCase(pedido_recebimento.getStatus())) {
            return; // já estornado anteriormente
        }

        // Integração TEF (quando houver)
        try {
            // For TEF payments, the transaction is found by its control number, with single quotes
            // doubled for the SQL literal, and then cancelled. A null or false answer ends the
            // method before any cash entry or status change.
            if (pedido_recebimento.getAdiquirente_tef() != null && !pedido_recebimento.getAdiquirente_tef().isEmpty()) {
                Transacao_tef tt = SessaoController.defaultDao.transacaoTefService.Select("SELECT * FROM transacao_tef WHERE numero_controle = '" + String.valueOf(pedido_recebimento.getNumero_controle_tef()).replace("'", "''") + "'", new Transacao_tef());
                Boolean retorno = TefUtil.cancelaTef(tt, null, null);
                if (retorno == null) return; // sem retorno do TEF
                if (!retorno) return;        // cancelamento não confirmado pelo TEF
            }

            // Advances tied to the receipt are reversed after the TEF step; when the TEF branch
            // throws, this call is skipped and execution continues at the PIX step.
            AdiantamentoService.estornarAdiantamento(pedido_recebimento);

        } catch (Exception e) {
            // Exceptions from the TEF lookup, the cancellation or the advance reversal only print
            // this line.
            System.err.println("O sistema não conseguiu cancelar a transação do TEF. Verifique o LOG!");
        }

        // Integração PIX (quando houver)
        if (!Modulo.estornarPix(pedido_recebimento)) {
            // A false result from the PIX reversal stops here, before the debit entry, the
            // deletions and the Devolvido status.
            return;
        }

        // Lançamento de estorno no caixa
        Caixa_item ci = new Caixa_item();
        // The debit is posted to the session's current cash register.
        ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());

        // Descobre forma de quitação original do recebimento
        Forma_quitacao fq = SessaoController.defaultDao.formasQuitacaoService.getByID(pedido_recebimento.getId_forma_quitacao(), new Forma_quitacao());
        // When the payment method has no chart-of-accounts entry, the company's default reversal
        // account is filled in on the loaded object, so the bank-movement reversal below also sees
        // it.
        if (fq.getId_plano_contas() == null) {
            // usa plano padrão se não definido na forma de quitação
            fq.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_estorno_recebimentos());
        }

        MovimentoBancarioService.estornaMovimentoBancarioSeAplicavel(fq, pedido_recebimento, pedido);

        // Loads the account by id and keeps its id; a lookup that fails or returns null is logged
        // and leaves the field unset.
        try {
            // tenta setar o plano de contas da forma de quitação
            ci.setId_plano_contas(SessaoController.defaultDao.planosContaService.getByID(fq.getId_plano_contas(), new Plano_contas()).getId_plano_contas());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ci.setHistorico("Estorno do Recebimento " + pedido_recebimento.getId_pedido_recebimento() + " pelo motivo: " + msg);
        // The debit repeats the full receipt amount.
        ci.setValor(pedido_recebimento.getValor_recebido());
        ci.setTipo_movimento("D"); // débito (saída do caixa)
        ci.setData(new Date());
        ci.setHora(new Date());
        ci.setId_pedido(pedido.getId_pedido());
        ci.setForma_quitacao(fq.getDescricao());
        ci.setId_forma_quitacao(pedido_recebimento.getId_forma_quitacao());
        ci.setId_pedido_recebimento(pedido_recebimento.getId_pedido_recebimento());
        ci.setTipo("Estorno");

        try {
            ci.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This value is the one saved by the insert below, replacing the account set from the
        // payment method.
        ci.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_estorno_recebimentos());

        SessaoController.defaultDao.caixaItemService.insert(ci);

        // limpa rastros de cartão/movimento
        SessaoController.defaultDao.caixaItemService.CustomMerge("DELETE FROM movimento_cartao WHERE id_pedido_recebimento = " + pedido_recebimento.getId_pedido_recebimento());
        // Result rows keyed by this receipt are removed together with its card movement rows.
        SessaoController.defaultDao.caixaItemService.CustomMerge("DELETE FROM resultado WHERE id_pedido_recebimento = " + pedido_recebimento.getId_pedido_recebimento());

        // marca recebimento como devolvido
        Integer idCtRec = pedido_recebimento.getId_contas_receber();
        // The receivable id is read before the status is set to Devolvido, which is the status the
        // check at the top of this method tests on a later call.
        pedido_recebimento.setStatus("Devolvido");
        SessaoController.defaultDao.pedidoRecebimentoService.merge(pedido_recebimento);

        // estorna conta a receber, se houver
        if (idCtRec != null && estornarContaController != null) {
            // Receivable reversal is delegated to the caller's controller and runs only when both
            // the id and the controller are present.
            estornarContaController.estornarContasReceber(idCtRec);
        }
    }

    private void excluirNotaEmContigencia(Nota_saida ns) {
        try {
            if (ns != null && ns.getSituacao().equalsIgnoreCase("Em Contigência")) {
                // Only a contingency note is inutilized, with its own number as both start and end
                // of the range. On success, its items, the note and its XML are deleted, and the
                // XML is removed by the id still held in memory after the note row is gone.
                if (NFCEUtil.inutilizarNFCe("Cliente desistiu do pedido", ns.getNumero(), ns.getNumero(), ns.getSerie())) {
                    SessaoController.defaultDao.notaSaidaItemService.customSelect("delete from nota_saida_item where id_nota_saida = " + ns.getId_nota_saida());
                    SessaoController.defaultDao.notaSaidaService.delete(ns);
                    SessaoController.defaultDao.xmlService.customSelect("delete from xml where id_nota_saida = " + ns.getId_nota_saida());
                }
            }
        } catch (Exception e) {
            // Errors here are only logged, so they leave the reversal steps already persisted in
            // place.
            e.printStackTrace();
        }
    }
}
