/*
 * Drives the employee advance dialog. loadDatas fills the employee and bank-account combos and
 * links the Caixa and Banco checkboxes so that only one is checked. processAdiantamento records
 * the advance and raises the employee's credit. It then posts either a cash-drawer withdrawal or a
 * bank debit, depending on whether an account is given. imprimirComprovante prints a voucher, and
 * atualizarCaixa refreshes the cash view and closes the window. Every step reads the static
 * session state in SessaoController: company, user, current cash register and parameters.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Banco;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Conta_corrente;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Movimento_bancario;
import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.controller.AdiantamentoFuncionarioController;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.external.PagamentoController;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;

import static com.obdanix.paf.util.OUtils.formataParaMoeda;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ListCell;

public class AdiatamentoFuncionarioView {

    private ObservableList<Colaborador> colaboradores = FXCollections.observableArrayList();
    private AdiantamentoFuncionarioController adiantamentoFuncionarioController;

    public AdiatamentoFuncionarioView(AdiantamentoFuncionarioController afc) {
        this.adiantamentoFuncionarioController = afc;
        loadDatas();

    }

    public void loadDatas() {

        // A fresh list is created on each call, so the clear on the next line has nothing to
        // remove.
        colaboradores = FXCollections.observableArrayList();
        colaboradores.clear();
        // Only active, unblocked employees of the logged-in company are listed.
        colaboradores.addAll(SessaoController.defaultDao.colaboradorService.customSelect(""
                + "select * from colaborador where id_empresa = "
                + SessaoController.empresaLogada.getId_empresa()
                + " and inativo  = 0 and bloqueado = 0"));
        adiantamentoFuncionarioController.cbFuncionario.setItems(colaboradores);

        // Accounts are filtered only by inativo, not by company.
        List<Conta_corrente> contas = SessaoController.defaultDao.contaCorrenteService.customSelect("Select * from conta_corrente where inativo = 0");
        adiantamentoFuncionarioController.cbConta.setItems(FXCollections.observableArrayList(contas));

        // Each cell shows the account number and the bank name, with the responsible person on a
        // second line. The bank name is queried each time the cell updates. setText(null) on empty
        // cells wipes text left behind by recycled cells.
        adiantamentoFuncionarioController.cbConta.setCellFactory(listView -> {
            ListCell<Conta_corrente> cell = new ListCell<Conta_corrente>() {
                @Override
                protected void updateItem(Conta_corrente item, boolean empty) {
                    super.updateItem(item, empty);
                    if (item != null) {
                        setText(
                                item.getNumero_conta() + " - " + SessaoController.defaultDao.bancoService
                                        .CustomQueryString("select nome from banco where id_banco = " + item.getId_banco())
                                        + "\n" + item.getResponsavel());
                    } else {
                        setText(null);
                    }
                }
            };
            return cell;
        });

        // The listeners are attached later on the FX thread. The setValue(true) below therefore
        // runs before they exist and does not trigger them.
        Platform.runLater(() -> {
            adiantamentoFuncionarioController.cbCaixa.selectedProperty().addListener((
                    ObservableValue<? extends Boolean> observable,
                    Boolean oldValue, Boolean newValue) -> {
                // Checking Caixa hides the account card, unchecks Banco and clears the chosen
                // account.
                adiantamentoFuncionarioController.cardConta.setVisible(!newValue);
                adiantamentoFuncionarioController.cbBanco.setSelected(!newValue);
                adiantamentoFuncionarioController.cbConta.setValue(null);
            });
            adiantamentoFuncionarioController.cbBanco.selectedProperty().addListener((
                    ObservableValue<? extends Boolean> observable,
                    Boolean oldValue, Boolean newValue) -> {
                // Banco mirrors Caixa. When each listener sets the other box, the loop stops,
                // because a property only notifies when its value actually changes.
                adiantamentoFuncionarioController.cardConta.setVisible(newValue);
                adiantamentoFuncionarioController.cbCaixa.setSelected(!newValue);
            });
        }
        );

        // Starts with the cash option checked. Since the listeners are not attached yet, cardConta
        // visibility and cbBanco keep their prior state.
        adiantamentoFuncionarioController.cbCaixa.selectedProperty().setValue(true);
    }

    /**
     * Needs an employee selected in cbFuncionario, because its value is dereferenced directly. A
     * null conta selects the cash path, otherwise the amount is debited from that bank account.
     * Returns the result of sangria or of the bank-movement insert.
     */
    public Object processAdiantamento(BigDecimal valor, Conta_corrente conta) throws Exception {
        Adiantamento cpa = new Adiantamento();
        cpa.setData(new Date());
        cpa.setId_colaborador(adiantamentoFuncionarioController.cbFuncionario.getValue().getId_colaborador());
        cpa.setValor(valor);
        cpa.setPor_conta("Colaborador");
        // The note reads "Adiantamento p/ o colaborador" followed by the employee name, then " / "
        // and the observation if one is typed, then the cashier's user name.
        cpa.setObservacao("Adiantamento p/ o colaborador "
                + adiantamentoFuncionarioController.cbFuncionario.getValue().getNome()
                + (adiantamentoFuncionarioController.iptObservacao.getText().isEmpty()
                ? "" : " / " + adiantamentoFuncionarioController.iptObservacao.getText())
                + " no caixa do usuário "
                + SessaoController.usuarioCorrente.getUsuario());
        cpa.setTipo("P");
        cpa.setOrigem("C");
        cpa.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        cpa.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            
        // The stored advance returned by insert supplies the id and value used below.
        Adiantamento ad = SessaoController.defaultDao.adiantamentoService.insert(cpa);
        // The credit is increased inside the database by adding the advance value to the current
        // column value.
        SessaoController.defaultDao.colaboradorService.CustomMerge("UPDATE colaborador SET credito_atual = (credito_atual + " + ad.getValor() + " ) WHERE id_colaborador = " + ad.getId_colaborador());

        if (conta == null) {//retiro do caixa

            Caixa_item ci = new Caixa_item();
            ci.setId_adiantamento(ad.getId_adiantamento());
            ci.setHistorico(cpa.getObservacao());
            ci.setValor(cpa.getValor());
            // When the retroactive-cash parameter is on, the item is dated with the cash
            // register's date, otherwise with today. The time is always the current time.
            ci.setData(SessaoController.parametroEmpresaLogado.getPdv_caixa_retroativo() ? SessaoController.caixaCorrente.getDt_caixa() : new Date());
            ci.setHora(new Date());
            ci.setRecebimento_encerramento_conta(Boolean.FALSE);
            ci.setRecebimento_json_processado("S");
            ci.setTipo_movimento("D");

            // The cost centre is optional. Any exception while reading it, such as none being set,
            // leaves it unset.
            try {
                ci.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
            } catch (Exception exc) {
            }

            // The accounting plan comes from the company parameter for employee advances, fetched
            // by id, and the fetched record's id is stored.
            int plano = SessaoController.defaultDao.planosContaService.getByID(//conta vinculada nos parâmetros
                    SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_colaborador(),
                    new Plano_contas()
            ).getId_plano_contas();

            ci.setId_plano_contas(plano);

            // Cash withdrawals are always recorded under the session's cash payment method.
            Forma_quitacao forma = SessaoController.formaQuitacaoDinheiro;
            ci.setId_forma_quitacao(forma.getId_forma_quitacao());
            ci.setForma_quitacao(forma.getDescricao());
            ci.setTipo("Adiantamento");
            return SessaoController.defaultDao.caixaDao.sangria(cpa.getValor(), SessaoController.caixaCorrente, ci);

        } else {//retiro do banco
            Movimento_bancario ci = new Movimento_bancario();
            // The "[#id]" suffix ties the bank movement to the advance record.
            ci.setHistorico(cpa.getObservacao() + "[#" + ad.getId_adiantamento() + "]");
            ci.setValor(cpa.getValor());
            ci.setDt_lancamento(new Date());
            ci.setDt_movimento(new Date());
            ci.setEstornado(Boolean.FALSE);
            ci.setConciliado(false);
            ci.setId_conta_corrente(conta.getId_conta_corrente());
            ci.setId_banco(conta.getId_banco());
            ci.setTipo_movimento("D");

            try {
                ci.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
            } catch (Exception exc) {
            }

            int plano = SessaoController.defaultDao.planosContaService.getByID(
                    SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_colaborador(),
                    new Plano_contas()
            ).getId_plano_contas();

            ci.setId_plano_contas(plano);

            return SessaoController.defaultDao.movimentoBancario.insert(ci);

        }
    }

    public void imprimirComprovante(BigDecimal valor, Conta_corrente cc) throws Exception {

        // Holds the values shared by both print paths. They become text lines for a type "1"
        // printer, or report parameters otherwise.
        Map<String, String> map = new HashMap<String, String>();
        map.put("nome", adiantamentoFuncionarioController.cbFuncionario.getValue().getNome());
        map.put("cpf", adiantamentoFuncionarioController.cbFuncionario.getValue().getCpf());
        map.put("valor", formataParaMoeda(valor));
        map.put("empresa", SessaoController.empresaLogada.getNome_fantasia());
        map.put("usuarioCaixa", SessaoController.usuarioCorrente.getNome());
        if (cc != null) {
            map.put("forma", "Conta Bancária " + cc.getNumero_conta()
                    + " (" + SessaoController.defaultDao.bancoService.getByID(cc.getId_banco(), new Banco())
                            .getNome() + ")");
        } else {
            map.put("forma", "Caixa");
        }

        // A printer of type "1" gets plain text sent by ComprovantesFactory. Any other type prints
        // the COMPROVANTE_VALE Jasper report.
        if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
            StringBuilder c = new StringBuilder();
            c.append("VALE\n");
            c.append("Nome: ").append(map.get("nome")).append("\n");
            c.append("CPF: ").append(map.get("cpf")).append("\n");
            c.append("Data: ").append(OUtils.formataDataTime(new Date())).append("\n");
            c.append("Caixa: ").append(map.get("usuarioCaixa")).append("\n");
            if (cc != null) {
                c.append("Pago na conta bancária " + cc.getNumero_conta()).append("\n");
            }
            c.append("Valor: ").append(map.get("valor")).append("\n\n\n");
            // Leaves a signature line with the employee's name under it.
            c.append("__________________________________\n").append(map.get("nome"));
            ComprovantesFactory.comprovanteCustom(c.toString(), SessaoController.impressoraPadrao.getImpressora());
        } else {
            // The report gets the map as its parameters and an empty data list.
            RelatorioUtil.imprimir(map, new ArrayList(), "COMPROVANTE_VALE.jasper");
        }
    }

    public void atualizarCaixa() {
        // Queued on the FX thread, this refreshes the checked-cash view and then closes the window
        // that contains cbFuncionario.
        Platform.runLater(()
                -> {
            PagamentoController.caixaConferidoController.refresh();
            Modulo.fecharJanela(adiantamentoFuncionarioController.cbFuncionario.getScene());
        }
        );
    }

    public void exibirMensagemSucesso() {
        SessaoController.windowsMensagens.info("Sucesso!", "Adiantamento lançado!");
    }

}
