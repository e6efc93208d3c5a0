/*
 * Reverses the advance that a receipt consumed, giving the value back either to the client's
 * credit or to the employee's voucher balance. The single static method reads and writes through
 * the shared DAO in SessaoController. It takes the current user, company and company parameters
 * from the same session state, so a user must be logged in first. Each reversal inserts a new
 * advance of type R, origin C, flagged as reversed, and ends by marking the original as settled.
 */
package com.obdanix.service;

import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.util.Date;

public class AdiantamentoService {
    
    /**
     * Does nothing when the receipt has no linked advance or when the original is already flagged
     * as reversed.
     */
    public static void estornarAdiantamento(Pedido_recebimento pr) {
        if (pr.getId_adiantamento() != null) {
            Adiantamento original = SessaoController.defaultDao.adiantamentoService.getByID(pr.getId_adiantamento(), new Adiantamento());
            if (!original.getEstornado()) {

                // An original with a client returns money to client credit; one without a client
                // is treated as an employee voucher.
                if (original.getId_cliente() != null) {
                    Cliente cliente = SessaoController.defaultDao.clienteService.getByID(original.getId_cliente(), new Cliente());

                    // The cash-register entry is found by the receipt's id to learn which register
                    // took the payment.
                    Caixa_item ci = SessaoController.defaultDao.caixaItemService.getByIDCustomQuery(
                            "Select * From Caixa_item where id_pedido_recebimento = " + pr.getId_pedido_recebimento(), new Caixa_item()
                    );

                    Caixa c = SessaoController.defaultDao.caixaService.getByID(ci.getId_caixa(), new Caixa());
                    // Credit is returned only while that register is still open, compared
                    // case-insensitively; on a closed register nothing is inserted or credited,
                    // yet the original is still marked settled below.
                    if (c.getSituacao().equalsIgnoreCase("Aberto")) {
                        // The amount returned is what the receipt took, not the original advance's
                        // value.
                        BigDecimal valor = pr.getValor_recebido();

                        Adiantamento adiantamento = new Adiantamento();
                        adiantamento.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_cliente());
                        adiantamento.setData(new Date());
                        adiantamento.setValor(valor);
                        adiantamento.setOrigem("C");
                        adiantamento.setObservacao("Retorno de crédito após o caixa " + SessaoController.usuarioCorrente.getNome() + " fazer estorno no recebimento, referente ao adiantamento " + original.getId_adiantamento() + "!");
                        adiantamento.setTipo("R");
                        adiantamento.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                        adiantamento.setId_empresa(SessaoController.empresaLogada.getId_empresa());

                        adiantamento.setId_cliente(cliente.getId_cliente());
                        adiantamento.setId_pedido(pr.getId_pedido());
                        adiantamento.setId_pedido_recebimento(pr.getId_pedido_recebimento());
                        adiantamento.setEstornado(true);
                        SessaoController.defaultDao.adiantamentoService.insert(adiantamento);

                        // Adds the returned amount to the stored credit, e.g. a credit of 50.00
                        // plus a 20.00 receipt becomes 70.00.
                        cliente.setCredito(cliente.getCredito().add(valor));
                        SessaoController.defaultDao.clienteService.merge(cliente);
                    }
                } else {

                    // Subtracts the original advance's value in SQL, so employee credit of 100.00
                    // with a 30.00 advance becomes 70.00; this branch does not check whether the
                    // register is open.
                    SessaoController.defaultDao.colaboradorService.CustomMerge(
                            "UPDATE colaborador "
                            + " SET credito_atual = (credito_atual - " + original.getValor() + " ) "
                            + "WHERE id_colaborador  = " + original.getId_colaborador());

                    Adiantamento adiantamento = new Adiantamento();
                    adiantamento.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_cliente());
                    adiantamento.setData(new Date());
                    adiantamento.setValor(original.getValor());
                    adiantamento.setOrigem("C");
                    adiantamento.setObservacao("Retorno de crédito do vale após o caixa " + SessaoController.usuarioCorrente.getNome() + " fazer estorno no recebimento, referente ao adiantamento " + original.getId_adiantamento() + " !");
                    adiantamento.setTipo("R");
                    adiantamento.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                    adiantamento.setId_empresa(SessaoController.empresaLogada.getId_empresa());

                    adiantamento.setId_colaborador(original.getId_colaborador());
                    adiantamento.setId_pedido(pr.getId_pedido());
                    adiantamento.setId_pedido_recebimento(pr.getId_pedido_recebimento());
                    // Unlike the client branch, the reversal record is also flagged as settled.
                    adiantamento.setBaixado(true);
                    adiantamento.setEstornado(true);
                    SessaoController.defaultDao.adiantamentoService.insert(adiantamento);

                    Auditoria a = new Auditoria();
                    a.setAcao("Estorno de Adiantamento");
                    a.setData(new Date());
                    a.setData_corrida(new Date());
                    a.setHora(new Date());
                    a.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                    a.setIp(SessaoController.ipMaquina);
                    // The description also loads the employee by id to show the name, and it
                    // includes the machine's IPv4 address and host name.
                    a.setDescricao("O usuário " + SessaoController.usuarioCorrente.getNome() + "(" + SessaoController.usuarioCorrente.getUsuario() + ")"
                            + " fez o estorno de "
                            + OUtils.formatToMoney(original.getValor())
                            + " do colaborador "
                            + SessaoController.defaultDao.colaboradorService.getByID(original.getId_colaborador(), new Colaborador()).getNome()
                            + "  na hora " + OUtils.formataDataTime(new Date()) + " pelo IP "
                            + OUtils.getIPV4() + "(" + OUtils.getNamePC() + ")");
                    SessaoController.defaultDao.auditoriaService.insertnoreturn(a);
                }

                // Runs after either branch, so the original is marked settled but its reversed
                // flag is not changed here.
                original.setBaixado(true);
                SessaoController.defaultDao.adiantamentoService.merge(original);
            }
        }
    }
    
}
