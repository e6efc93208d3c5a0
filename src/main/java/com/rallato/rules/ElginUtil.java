/*
 * Records a received PIX payment for an order and table as a bank movement, posted to a dedicated
 * transactional checking account. criarMovimentoBancario gets that account from
 * getContaTransacional, which returns the existing account or first finds or creates its bank and
 * then inserts a new account. It then fills the movement and inserts it through
 * SessaoController.defaultDao. All the state it reads comes from static SessaoController fields,
 * and the shared currency formatter writes the amount into the history text.
 */
package com.rallato.rules;

import com.rallato.elgin.retornos.DadosAprovacao;
import com.obdanix.ECF.model.Banco;
import com.obdanix.ECF.model.Conta_corrente;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Movimento_bancario;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.controller.SessaoController;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;

public class ElginUtil {

    /**
     * Builds one movement from the given amount, order and table and inserts it. Each call adds a
     * new row, so calling it twice for the same payment records it twice.
     */
    public static void criarMovimentoBancario(DadosAprovacao dadosAprovacao, BigDecimal valor, Pedido pedido, Mesa mesaReceber) {
        Conta_corrente contaTransacional = getContaTransacional();
        Movimento_bancario mb = new Movimento_bancario();
        mb.setId_conta_corrente(contaTransacional.getId_conta_corrente());
        mb.setId_banco(contaTransacional.getId_banco());
        mb.setValor(valor);

        // The history reads the value back from mb, so setValor must run before this line. The
        // order id and table number are concatenated as they are, so a null shows as the text
        // "null".
        mb.setHistorico("Recebimento PIX do pedido "+ pedido.getId_pedido() +"  Mesa "+ mesaReceber.getNumero_mesa() +" no valor de R$ "
                + nf.format(mb.getValor())+
                " | PIX TEF (Movimentação Transacional para conferência)");
        mb.setTipo_movimento("C");
        mb.setDt_movimento(new Date());
        mb.setDt_lancamento(new Date());
        mb.setId_empresa(1);
        mb.setEstornado(false);
        // The order id is kept as text in observacao so the movement can be matched to its order;
        // a null order id throws here, before anything is inserted.
        mb.setObservacao(pedido.getId_pedido().toString());
        // Any exception while reading the PIX settlement form's plan-of-accounts id, such as
        // formaQuitacaoPix being null, is swallowed, and the movement is inserted without that id.
        try {
            mb.setId_plano_contas(SessaoController.formaQuitacaoPix.getId_plano_contas());
        }catch (Exception e){

        }
        // With no logged-in user, a placeholder user with id 1 is stored in the session itself, so
        // later code that reads usuarioCorrente sees it too.
        if (SessaoController.usuarioCorrente == null) {
            SessaoController.usuarioCorrente = new Usuario();
            SessaoController.usuarioCorrente.setId_usuario(1);
        }
        mb.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        SessaoController.defaultDao.movimentoBancario.insert(mb);
    }

    /**
     * Looks up the account by its fixed numero_conta and responsavel and returns it when a row
     * with an id comes back. Otherwise it reuses or inserts the matching bank and inserts an
     * account with zero balance, entries and exits.
     */
    private static Conta_corrente getContaTransacional() {
        Conta_corrente cc = SessaoController.defaultDao.contaCorrenteService.getByIDCustomQuery("Select * From Conta_corrente where numero_conta = '999999' and responsavel = 'Transacao PIX'", new Conta_corrente());
        //Verificando se a conta transacional já existe
        if (cc != null && cc.getId_conta_corrente() != null) {
            return cc;
        }
        cc = new Conta_corrente();
        Banco banco = SessaoController.defaultDao.bancoService.getByIDCustomQuery("Select * From banco b where b.codigo = '999999' and b.nome = 'Transacional PIX'", new Banco());
        if (banco != null && banco.getId_banco() != null) {
            cc.setId_banco(banco.getId_banco());
        } else {
            banco = new Banco();
            banco.setNome("Transacional PIX");
            banco.setCodigo("999999");
            banco.setId_empresa(1);
            // The new bank id is read from the object that insert returns, not from the one passed
            // in.
            Banco b2 = SessaoController.defaultDao.bancoService.insert(banco);
            cc.setId_banco(b2.getId_banco());
        }
        cc.setId_empresa(1);
        cc.setNumero_conta("999999");
        cc.setResponsavel("Transacao PIX");
        cc.setAgencia("999999");
        cc.setSaldo(BigDecimal.ZERO);
        cc.setEntradas(BigDecimal.ZERO);
        cc.setSaidas(BigDecimal.ZERO);
        cc.setInativo(false);
        // criarMovimentoBancario reads the account and bank ids from this returned object.
        return SessaoController.defaultDao.contaCorrenteService.insert(cc);
    }

    /**
     * One formatter for the default locale's currency, shared by all calls.
     */
    private static NumberFormat nf = NumberFormat.getCurrencyInstance();

}
