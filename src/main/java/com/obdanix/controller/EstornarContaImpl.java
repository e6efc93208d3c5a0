/*
 * Reverses a received payment for a table's order in a fixed sequence. First, when the NFC-e
 * parameter is active, it cancels an authorized fiscal note after the user confirms and gives a
 * reason. Next it frees the table if it is blocked. Last it hands off to the cash-register
 * controller's toEstornarConta, but only for a finalized order with no fiscal coupon and when the
 * current access, or an administrator password, grants the permission. Any exception in the flow
 * is printed and reported with an alert.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;

import java.util.Optional;

public class EstornarContaImpl {
	
    public Mesa mesa;
    public Pedido pedido;
	public CaixaAlteracaoRecebimentoController caixaAlteracaoRecebimentoController;
    private static final String STATUS_FINALIZADO = "Finalizado";
    private static final String STATUS_MESA_BLOQUEADA = "Bloqueada";
    private static final String STATUS_MESA_LIVRE = "Livre";
    private static final String SITUACAO_AUTORIZADA = "Autorizado o uso da NF-e";
    private static final String SITUACAO_CANCELADA = "Nota Fiscal Cancelada";
    
    public EstornarContaImpl(Mesa mesa,Pedido pedido,CaixaAlteracaoRecebimentoController caixaAlteracaoRecebimentoController) {
		this.mesa = mesa;
		this.pedido = pedido;
		this.caixaAlteracaoRecebimentoController = caixaAlteracaoRecebimentoController;
	}

    public void estornarConta() {
        try {
            // 1) Tratar o cancelamento da NF-e, se aplicável
            if (!tratarCancelamentoNfceSeNecessario()) {
                return; // usuário não confirmou ou cancelamento não concluído
            }
            // 2) Se a mesa estiver bloqueada, torná-la livre
            desbloquearMesaSeBloqueada();
            // 3) Permitir estorno somente se pedido finalizado e sem cupom fiscal
            if (pedido != null && STATUS_FINALIZADO.equalsIgnoreCase(pedido.getSitucao()) && pedido.getId_cupom_fiscal() == null) {
            	// Fast path: the session's own access already allows the reversal; otherwise an
            	// administrator password is requested.
            	if (SessaoController.acessoCorrente != null && Boolean.TRUE.equals(SessaoController.acessoCorrente.getEstornar_conta_recebida())) {
            		caixaAlteracaoRecebimentoController.toEstornarConta();
                } else if (validarPermissaoComSenha()) {
            		caixaAlteracaoRecebimentoController.toEstornarConta();
                }
            } else {
                // Picks the warning by cause: a fiscal coupon takes precedence, and every other
                // case, including a null order, gets the "only finalized" message.
                if (pedido != null && pedido.getId_cupom_fiscal() != null) {
                    SessaoController.windowsMensagens.warn("Aviso", "Pedidos com cupom fiscal emitido não podem ser estornados!");
                } else {
                    SessaoController.windowsMensagens.warn("Aviso", "Somente contas finalizadas podem ser estornadas!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Mensagem.mensagemAlerta("Ocorreu um erro ao tentar estornar a conta. Detalhes no log.");
        }
    }

    /**
     * Returns true when the flow may go on: NFC-e inactive, order not finalized or without a note,
     * note not found, note not authorized, or cancellation confirmed. Returns false if the user
     * declines, gives a reason shorter than 15 characters after trimming, or cancellation fails;
     * for example "cliente desistiu" has 16 characters and is accepted.
     */
    private boolean tratarCancelamentoNfceSeNecessario() {
        // Somente se NFC-e ativo
        if (SessaoController.parametroNFCE != null && Boolean.TRUE.equals(SessaoController.parametroNFCE.getAtivo())) {
            if (pedido != null && STATUS_FINALIZADO.equalsIgnoreCase(pedido.getSitucao()) && pedido.getNfce() != null) {
                Nota_saida ns = SessaoController.defaultDao.notaSaidaService.getByID(pedido.getNfce(), new Nota_saida());
                if (ns == null) return true; // não há NF-e efetiva
                if (!SITUACAO_AUTORIZADA.equalsIgnoreCase(ns.getSituacao())) return true; // não autorizada, segue fluxo
                // Pergunta ao usuário se deseja cancelar a nota
                boolean confirmar = MetreMessage.dialogConfirm(
                        "Atenção!",
                        "É necessário cancelar a nota para poder estornar! Deseja cancelar?",
                        null, null
                );
                if (!confirmar) return false; // cancelou a ação
                String motivo = MetreMessage.dialogText(
                        "Atenção!",
                        "Cancelamento da NFC-e!\nO motivo deve ter no mínimo 15 caracteres!",
                        null
                );
                if (motivo == null || motivo.trim().length() < 15) {
                	MetreMessage.dialogAlert("Informe um motivo válido (mínimo 15 caracteres)!");
                    return false;
                }
                // Length is checked on the trimmed text before accents are removed.
                motivo = OUtils.removeAcentos(motivo.trim());
                ns = NFCEUtil.cancelarNFe(ns, motivo);
                if (ns == null) {
                	MetreMessage.dialogAlert("Nota fiscal não cancelada!");
                    return false;
                }
                if (SITUACAO_CANCELADA.equalsIgnoreCase(ns.getSituacao())) {
                    Mensagem.mesagemInfo("Nota fiscal cancelada!");
                    // Saved so the cancelled state persists.
                    SessaoController.defaultDao.notaSaidaService.merge(ns);
                    return true;
                } else {
                    // Falls back to a no-connection message when the service gave no rejection
                    // reason; the note is saved either way so the returned state persists.
                    String detalhe = ns.getRetorno_motivo_cancelamento() != null ? ns.getRetorno_motivo_cancelamento() : "Sem conexão!";
                    Mensagem.mesagemAlerta("Nota fiscal não cancelada!\n" + detalhe);
                    SessaoController.defaultDao.notaSaidaService.merge(ns);
                    return false;
                }
            }
        }
        return true;
    }

    private void desbloquearMesaSeBloqueada() {
        if (mesa == null) return;
        // Only a table in Bloqueada, case-insensitive, is changed, and it is also marked active.
        if (STATUS_MESA_BLOQUEADA.equalsIgnoreCase(mesa.getSituacao())) {
            mesa.setSituacao(STATUS_MESA_LIVRE);
            mesa.setInativo(Boolean.FALSE);
            SessaoController.defaultDao.mesaService.merge(mesa);
        }
    }

    /**
     * The typed password is matched case-insensitively against the administrators' stored
     * passwords and the first match is used. That user's profile leads to an Acesso that must have
     * estornar_conta_recebida set to TRUE. An empty or cancelled password returns false with no
     * message.
     */
    private boolean validarPermissaoComSenha() {
        String pass = MetreMessage.dialogPassword("Informe a senha com permissão", null, Boolean.valueOf(true));
        if (pass == null || pass.isEmpty()) return false;
        try {
        	Optional<Usuario> optUsuario = SessaoController.usuariosAdministradores.stream().filter(u -> pass.equalsIgnoreCase(u.getSenha())).findFirst();
            if (!optUsuario.isPresent()) {
                Mensagem.mensagemAlerta("A senha digitada não está associada a nenhum usuário com permissões administrativas!");
                return false;
            }
            Usuario uu = optUsuario.get();
            Perfil p = SessaoController.defaultDao.perfilService.getByID(uu.getId_perfil(), new Perfil());
            if (p == null) {
                Mensagem.mensagemAlerta("Perfil do usuário não encontrado!");
                return false;
            }
            Acesso aa = SessaoController.defaultDao.acessoService.getByID(p.getId_acesso(), new Acesso());
            if (aa != null && Boolean.TRUE.equals(aa.getEstornar_conta_recebida())) {
                return true;
            } else {
                Mensagem.mensagemAlerta("Este usuário não possui permissão para estornar contas!");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Mensagem.mensagemAlerta("Falha ao validar permissões. Detalhes no log.");
            return false;
        }
    }
}
