/*
 * Records and reverses bank movements tied to order receipts, reading shared session state (DAO,
 * PIX payment form, logged company, cashier and current user) from SessaoController.
 * lancaMovimentoBancario inserts a credit "C" into the current account configured on the PIX
 * payment form and links it to the receipt. estornaMovimentoBancarioSeAplicavel acts only for
 * payment forms "B" or "PIX": it finds the movement linked to the receipt, flags it as reversed
 * and inserts a matching debit "D".
 */
package com.obdanix.service;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Conta_corrente;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Movimento_bancario;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.controller.SessaoController;

import java.text.NumberFormat;
import java.util.Date;

public class MovimentoBancarioService {

	public static void estornaMovimentoBancarioSeAplicavel(Forma_quitacao fq, Pedido_recebimento pr, Pedido pedido) {
		// Any other payment form, or a null one, leaves the movements untouched.
		if (fq != null && (fq.getForma().equals("B") || fq.getForma().equals("PIX"))) {
			try {
				estornaMovimentoBancario(pr,pedido);
			} catch (Exception e) {
				// Failures are printed and swallowed, so the caller carries on even when no
				// reversal was written.
				e.printStackTrace();
				System.out.println("Erro ao estornar movimento bancario"+e);
			}
		}
	}

	/**
	 * Looks up the movement by receipt id, so a receipt that never produced a movement is skipped.
	 */
	private static void estornaMovimentoBancario(Pedido_recebimento pr, Pedido pedido) {
		// Buscar o movimento bancario do pedido_recebimento
		Movimento_bancario movimentoPrincipal = SessaoController.defaultDao.movimentoBancario.Select(
			"Select * From movimento_bancario m where m.id_pedido_recebimento = "+pr.getId_pedido_recebimento(),
			new Movimento_bancario()
		);

		if(movimentoPrincipal == null) {
			LogUtils.info("Nenhum movimento bancario encontrado para estornar do pedido_recebimento "+pr.getId_pedido_recebimento());
			return;
		}

		// The reversal copies account, bank and value from the original but is a debit, so a
		// credit of 50.00 is offset by a debit of 50.00.
		Movimento_bancario mb = new Movimento_bancario();
		mb.setId_conta_corrente(movimentoPrincipal.getId_conta_corrente());
		mb.setId_banco(movimentoPrincipal.getId_banco());
		mb.setValor(movimentoPrincipal.getValor());
		mb.setHistorico("Estorno de recebimento do pedido " + pr.getId_pedido());
		mb.setTipo_movimento("D");
		mb.setDt_movimento(new Date());
		mb.setDt_lancamento(new Date());
		mb.setId_empresa(1);
		mb.setEstornado(false);
		mb.setConciliado(true);
		mb.setObservacao(pedido.getId_pedido().toString());

		try {
			// The plan account comes from the PIX payment form for every reversal; if reading it
			// throws, the debit is saved without one.
			mb.setId_plano_contas(SessaoController.formaQuitacaoPix.getId_plano_contas());
		} catch (Exception e) {
		}

		// With no user in session, a user with id 1 is placed into the shared session, where later
		// code will also see it.
		if(SessaoController.usuarioCorrente == null) {
			SessaoController.usuarioCorrente = new Usuario();
			SessaoController.usuarioCorrente.setId_usuario(1);
		}

		mb.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());

		// Marcar o movimento original como estornado
		movimentoPrincipal.setEstornado(true);
		// The original is merged as reversed before the debit is inserted, both through the same
		// DAO.
		SessaoController.defaultDao.movimentoBancario.merge(movimentoPrincipal);

		SessaoController.defaultDao.movimentoBancario.insert(mb);
	}

	public static Movimento_bancario lancaMovimentoBancario(Pedido p, Pedido_recebimento pr) {
		NumberFormat nf = NumberFormat.getCurrencyInstance();

		// The target account is the one configured on the PIX payment form, not one chosen per
		// receipt.
		Conta_corrente cc = SessaoController.defaultDao.contaCorrenteService.getByID(SessaoController.formaQuitacaoPix.getId_conta_corrente(),new Conta_corrente());

		Movimento_bancario mb = new Movimento_bancario();
		mb.setId_conta_corrente(cc.getId_conta_corrente());
		mb.setValor(pr.getValor_recebido());
		// The value is formatted with the default locale's currency format.
		mb.setHistorico("Recebimento PIX do pedido " + p.getId_pedido() + " no valor de R$ " + nf.format(mb.getValor()));
		mb.setTipo_movimento("C");
		mb.setId_cliente(p.getId_cliente() == 1 ? null : p.getId_cliente()); // cliente 1 nao e gravado no movimento
		// The movement date is the receipt date, while the launch date set below is the current
		// time.
		mb.setDt_movimento(pr.getDt_recebimento());
		mb.setId_empresa(SessaoController.empresaLogada.getId_empresa());
		mb.setId_usuario(SessaoController.caixaCorrente.getId_usuario());
		mb.setId_banco(cc.getId_banco());
		mb.setConciliado(true);
		mb.setEstornado(false);

		try {
			mb.setId_plano_contas(SessaoController.formaQuitacaoPix.getId_plano_contas());
		} catch (Exception e) {
		}

		// The receipt link is set only when the receipt already has an id.
		if (pr != null && pr.getId_pedido_recebimento() != null) {
			mb.setId_pedido_recebimento(pr.getId_pedido_recebimento());
		}

		mb.setDt_lancamento(new Date());

		// Returns the entity as given back by the DAO insert.
		mb = SessaoController.defaultDao.movimentoBancario.insert(mb);
		return mb;
	}
}
