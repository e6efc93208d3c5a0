/*
 * Receives payment for every delivery order in the view's rdv.pedidos list when the operator
 * confirms. initialize builds the view and stores it in a static field. The caller must set
 * expedicaoController before confirmar runs, because it is used afterwards to reload the
 * expedition table. confirmar first blocks the whole batch if any card order lacks an
 * administrator type or a brand. It then loads the client, order and table for each order, picks a
 * settlement form from the payment method text, and passes the order to one of three private
 * helpers, each of which calls FechamentoContaController.Receber with "Completo".
 */
package com.obdanix.controller.external;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.ExpedicaoController;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.WindowsMessage;
import com.obdanix.view.RecebimentoDeliveryView;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.chart.PieChart;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.VBox;

/**
 * FXML Controller class
 */
public class RecebimentosDeliveryController implements Initializable {

    /**
     * Static, so the view built by the latest initialize is shared through the class; confirmar
     * iterates its pedidos list.
     */
    public static RecebimentoDeliveryView rdv;
    /**
     * Static reference used after the batch to reload the expedition table, so it must be set
     * before the window is used.
     */
    public static ExpedicaoController expedicaoController;

    public RecebimentosDeliveryController() {

    }

    @FXML
    public Button btnConfirmar;

    @FXML
    public TableView<Pedido> tblPedido;

    @FXML
    public TableColumn<Pedido, String> colPedido;

    @FXML
    public TableColumn<Pedido, String> colTotal;

    @FXML
    public TableColumn<Pedido, String> colCliente;

    @FXML
    public TableColumn<Pedido, ComboBox> colForma;

    @FXML
    public TableColumn<Pedido, ComboBox> colTipoCartao;

    @FXML
    public TableColumn<Pedido, ComboBox> colMaquina;

    @FXML
    public Label lblTotalPedido;

    @FXML
    public Label lblTotalRecebendo;

    @FXML
    public Label lblTotalEntrega;

    @FXML
    public Label lblFaturado;

    @FXML
    public PieChart chartEntregadores;

    @FXML
    public VBox contentFormas;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The view receives this controller so it can fill the table, labels and chart declared
        // above.
        rdv = new RecebimentoDeliveryView(this);
    }

    @FXML
    public void sair(ActionEvent event) {
        Modulo.fecharJanela(btnConfirmar.getScene());
    }

    @FXML
    public void confirmar(ActionEvent event) {

        // One closing controller instance is reused for every order in the batch.
        FechamentoContaController fcc = new FechamentoContaController();
        //TRATAR OS FILTROS DOS PEDIDOS DA VIEW

        if (rdv.pedidos.filtered((pedido) -> {
            // Looks for any order whose payment text names a card but whose administrator type or
            // brand is null. If even one such order exists, nothing in the batch is received.
            // Example: a single "Cartão de Débito" order with a brand but no administrator type
            // triggers the alert.
            return (pedido.getForma_pagamento().equals("Cartão")
                    || pedido.getForma_pagamento().equals("Cartão de Crédito")
                    || pedido.getForma_pagamento().equals("Cartão de Débito"))
                    && (pedido.getId_administradora_tipo() == null || pedido.getId_bandeira() == null);
        }).stream().collect(Collectors.toList()).size() > 0) {
            Mensagem.mesagemAlerta("Vendas no cartão deve ser informado administradora e bandeira!", btnConfirmar.getScene().getWindow());
        } else {
            // Declared outside the loop so both catch blocks can report the id of the order being
            // processed when the failure happened.
            Pedido pedidoCorrente = null;
            try {
                for (Pedido ped : rdv.pedidos) {
                    pedidoCorrente = ped;
                    Forma_quitacao fq = new Forma_quitacao();
                    Cliente cliente = SessaoController.defaultDao.clienteService.getByID(ped.getId_cliente(), new Cliente());

                    // Rereads the order from the database so the table id and the stored payment
                    // data come from the saved record rather than from the list entry.
                    Pedido p = SessaoController.defaultDao.pedidoService.getByID(ped.getId_pedido(), new Pedido());
                    
                    // An order without a table is given the session's temporary table, saved and
                    // read again, because Receber is called with a Mesa.
                    if(p.getId_mesa() == null){
                        p.setId_mesa(SessaoController.mesaTemporaria.getId_mesa());
                        SessaoController.defaultDao.pedidoService.merge(p);
                        p = SessaoController.defaultDao.pedidoService.getByID(ped.getId_pedido(), new Pedido());
                    }
                    
                    Mesa mesa = SessaoController.defaultDao.mesaService.getByID(p.getId_mesa(), new Mesa());

                    // The settlement form is chosen by exact match on the payment text, checked in
                    // this order: "Dinheiro", "Notinha", the card names, then a lookup by
                    // description.
                    if (ped.getForma_pagamento().equals("Dinheiro")) {
                        fq = SessaoController.formaQuitacaoDinheiro;
                        receberDinheiroEFormasSimples(fcc, mesa, ped, fq, cliente);

                    } else if (ped.getForma_pagamento().equals("Notinha")) {
                        // Notinha uses the first settlement form whose code is 'N'.
                        fq = SessaoController.defaultDao.formasQuitacaoService.getByIDCustomQuery("select * from forma_quitacao where forma = 'N' limit 1", new Forma_quitacao());

                        receberNotinhaPrazo(ped, fcc, mesa, fq);

                    } else if (ped.getForma_pagamento().equals("Cartão")
                            || p.getForma_pagamento().equals("Cartão de Crédito")
                            || p.getForma_pagamento().equals("Cartão de Débito")) {

                        // Card orders use the form with code 'CC' that is flagged for use in the
                        // ECF; when none exists the alert is shown and the loop stops.
                        fq = SessaoController.defaultDao.formasQuitacaoService.getByIDCustomQuery("select * from forma_quitacao f where f.forma = 'CC' and usado_ecf = 1;", new Forma_quitacao());

                        if (fq != null) {
                            receberEmCartao(ped, fq, fcc, mesa, cliente);
                        } else {
                            Mensagem.mesagemAlerta("Forma de Cartão não se encontra configurado no sistema!", btnConfirmar.getScene().getWindow());
                            // break leaves the for loop, so the orders after this one are not
                            // received in this pass.
                            break;
                        }

                    } else {
                        // aspas simples escapadas para nao quebrar a consulta
                        fq = SessaoController.defaultDao.formasQuitacaoService
                                .getByIDCustomQuery("select * from forma_quitacao f where f.descricao = '"
                                        + ped.getForma_pagamento().replace("'", "''") + "'", new Forma_quitacao());

                        // Any other payment text is matched against a configured form description
                        // and received the same way as cash.
                        if (fq != null) {
                            receberDinheiroEFormasSimples(fcc, mesa, ped, fq, cliente);
                        } else {
                            Mensagem.mesagemAlerta("Forma de " + ped.getForma_pagamento() + " não se encontra configurado no sistema!", btnConfirmar.getScene().getWindow());
                            break;
                        }
                    }
                }

                // Runs once the loop ends, whether it reached the last order or stopped at a break
                // above.
                Modulo.fecharJanela(btnConfirmar.getScene());
                WindowsMessage wm = new WindowsMessage();
                wm.info("Informação", "Contas recebidas com sucesso!");
                expedicaoController.loadTableExpedicao(false);
                
            } catch (NullPointerException ex) {
                // Both handlers log the exception and show the id of the order being processed.
                LogUtils.error(ex);
                Mensagem.mesagemAlerta("Erro ao receber o pedido " + pedidoCorrente.getId_pedido(), btnConfirmar.getScene().getWindow());
            } catch (Exception e) {
                LogUtils.error(e);
                Mensagem.mesagemAlerta("Erro ao receber o pedido " + pedidoCorrente.getId_pedido(), btnConfirmar.getScene().getWindow());
            }
        }
    }

    /**
     * Loads the brand, administrator and administrator type by the ids stored on the order, then
     * receives the open balance, which is the total minus the amount already received. Example: a
     * total of 80.00 with 30.00 already received sends 50.00.
     */
    private void receberEmCartao(Pedido ped, Forma_quitacao fq, FechamentoContaController fcc, Mesa mesa, Cliente cliente) {
        Bandeira bandeira = SessaoController.defaultDao.bandeiraService.getByID(ped.getId_bandeira(), new Bandeira());
        Administradora admin = SessaoController.defaultDao.administradoraService.getByID(ped.getId_administradora(), new Administradora());
        Administradora_tipo adminTipo = SessaoController.defaultDao.administradoraTipoService.getByID(ped.getId_administradora_tipo(), new Administradora_tipo());
        fcc.Receber(mesa, ped, fq, ped.getTotal_pedido().subtract(ped.getValor_recebido()), BigDecimal.ZERO, "", "", cliente, bandeira, admin, new Cheque(), adminTipo, new Contas_receber(), new Adiantamento(), "Completo", null, null);

    }

    /**
     * Receives the open balance (total minus amount already received) and passes empty card,
     * cheque, receivable and advance objects, since these forms need none of them.
     */
    private void receberDinheiroEFormasSimples(FechamentoContaController fcc, Mesa mesa, Pedido ped, Forma_quitacao fq, Cliente cliente) {
        fcc.Receber(mesa, ped, fq, ped.getTotal_pedido().subtract(ped.getValor_recebido()), BigDecimal.ZERO, null, null, cliente, new Bandeira(), new Administradora(), new Cheque(), new Administradora_tipo(), new Contas_receber(), new Adiantamento(), "Completo", null, null);

    }

    /**
     * Creates one open, single-installment receivable for the client, due 30 days from today and
     * keyed to the order id, then inserts it. The order is then received against the inserted
     * record cr2. Unlike the other helpers, the amount is the full order total rather than the
     * open balance. Example: order 120 with a total of 45.00 gives a receivable of 45.00 with
     * document number "120".
     */
    private void receberNotinhaPrazo(Pedido ped, FechamentoContaController fcc, Mesa mesa, Forma_quitacao fq) {
        Contas_receber cr = new Contas_receber();
        cr.setId_cliente(ped.getId_cliente());
        cr.setId_empresa(SessaoController.parametrosLocais.getEmpresaPrincipal());
        cr.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        cr.setDt_documento(new Date());
        cr.setDt_lancamento(new Date());
        cr.setDt_vencimento(OUtils.addDia(new Date(), 30));
        cr.setValor(ped.getTotal_pedido());
        cr.setDesconto(BigDecimal.ZERO);
        cr.setMulta(BigDecimal.ZERO);
        cr.setParcela(1);
        cr.setTotal_parcelas(1);
        cr.setSituacao("Aberto");
        cr.setParcelado(false);
        cr.setNum_docto(ped.getId_pedido().toString());
        cr.setId_pedido(ped.getId_pedido());
        cr.setNum_docto(ped.getId_pedido().toString());
        cr.setId_conta(ped.getId_pedido());
        // The client is looked up here only to put its name in the note text.
        cr.setObservacao("Notinha gerada para o cliente " + SessaoController.defaultDao.clienteService.getByID(cr.getId_cliente(), new Cliente()).getNome() + " no dia " + OUtils.formataData(new Date()) + " pelo delivery.");
        Contas_receber cr2 = SessaoController.defaultDao.contasReceberService.insert(cr);

        fcc.Receber(mesa, ped, fq, cr.getValor(), BigDecimal.ZERO, "", "", SessaoController.defaultDao.clienteService.getByID(ped.getId_cliente(), new Cliente()), new Bandeira(), new Administradora(), new Cheque(), new Administradora_tipo(), cr2, new Adiantamento(), "Completo", null, null);

    }

}
