package com.obdanix.controller;
import com.jfoenix.controls.JFXTextField;
import com.rallato.integracao.ESincronizacao;
import com.rallato.integracao.IntegracaoAPI;
import com.rallato.integracao.IntegracaoPopPedidosService;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.external.ClienteEditarController;
import com.obdanix.paf.util.BinaUtils;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.paf.util.TelefoneUtils;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.pojo.TipoTerminal;
import com.obdanix.view.BalcaoView;
import com.obdanix.view.DeliveryView;
import com.obdanix.view.FichaTecnicaView;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;

import javax.swing.JOptionPane;

public class PedidoBalcaoController implements Initializable {

    public static String tipo = "balcao";
    public DeliveryView deliveryView;
    public BalcaoView balcaoView;
    public static Thread th;
    private Thread threadBina;
    private Thread threadIntegracoes;


    public List<IntegracaoAPI> integracoes = new ArrayList<>();

    @FXML
    public AnchorPane conteudo;
    @FXML
    public TabPane pane;
    @FXML
    public Tab tabCliente;
    @FXML
    public TextField iptTelefone;
    @FXML
    public TableView<Cliente> tblClientes;
    @FXML
    public TableView<Pedido_item> tblPedido;

    public static Pedido pedidoCorrente;

    @FXML
    public JFXTextField iptPesquisarProduto;
    @FXML
    public Region region;
    @FXML
    public Button btnAlterarCadastro;
    @FXML
    private Button btnCupomFicha;
    @FXML
    private ProgressIndicator pgBalcao;
    @FXML
    private BorderPane borderBalcao;
    @FXML
    private Label lblRecebimentoBalcao;

    Boolean isRunning = false;

    /**
     * Fills every field a counter sale needs and saves the order and its items. The fields are:
     * opening date now, status open, one person, the final consumer as client, the temporary
     * table, the local terminal number, and zero for every fee, discount, amount received and
     * change. getTerminal() must hold an integer or parseInt throws NumberFormatException.
     * Afterwards pedidoCorrente holds the saved order, which is also published to
     * SessaoController.
     */
    private void receberSimples() {
        pedidoCorrente.setDt_abertura(new Date());
        pedidoCorrente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        pedidoCorrente.setSitucao(PedidoStatus.Aberto.getStatus());
        pedidoCorrente.setNumero_pessoas(1);
        pedidoCorrente.setId_cliente(SessaoController.consumidorFinal.getId_cliente());
        pedidoCorrente.setTipo_pedido("B");
        pedidoCorrente.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        pedidoCorrente.setDesconto(BigDecimal.ZERO);
        pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
        pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
        pedidoCorrente.setValor_recebido(BigDecimal.ZERO);
        pedidoCorrente.setValor_troco(BigDecimal.ZERO);
        pedidoCorrente.setCouvert(BigDecimal.ZERO);
        pedidoCorrente.setId_mesa(SessaoController.mesaTemporaria.getId_mesa());
        pedidoCorrente.setTerminal(Integer.parseInt(SessaoController.parametrosLocais.getTerminal()));
        // Keeps a ticket number already handed out, so receiving an order again does not change
        // it.
        if (pedidoCorrente.getSenha() == null) {
            pedidoCorrente.setSenha(gerarSenha());
        }
        // GERANDO UM HASH PARA IMPRESSAO
        String hash = SessaoController.getHashImpressao(pedidoCorrente.getId_pedido());

        // New order: insert first, so the generated id exists before the items reference it. Items
        // come from the table, and every one is inserted.
        if (pedidoCorrente.getId_pedido() == null) {
            pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
            pedidoCorrente = SessaoController.defaultDao.pedidoService.insert(pedidoCorrente);
            pedidoCorrente.setPedidoItemList(tblPedido.getItems());
            pedidoCorrente.getPedidoItemList().stream().forEach(pi -> {
                pi.setId_pedido(pedidoCorrente.getId_pedido());
                pi.setSituacao("Registrado");
                pi.setHash(hash);
                SessaoController.defaultDao.pedidoItemService.insert(pi);
            });
        } else {
            SessaoController.defaultDao.pedidoService.merge(pedidoCorrente);
            // Reloaded after merge, so values filled in by the persistence layer, such as totals,
            // are visible to the caller. The reload replaces the in-memory item list, so it is set
            // again from the view.
            pedidoCorrente = SessaoController.defaultDao.pedidoService.getByID(pedidoCorrente.getId_pedido(), new Pedido());
            pedidoCorrente.setPedidoItemList(balcaoView.itensPedido);
            pedidoCorrente.getPedidoItemList().stream().forEach(pi -> {
                pi.setId_pedido(pedidoCorrente.getId_pedido());
                pi.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                pi.setSituacao("Registrado");
                pi.setHash(hash);
                calcularCusto(pi);
                if (pi.getBalanca() == null) pi.setBalanca(false);
                if (SessaoController.parametrosLocais.getSetor() != null) {
                    pi.setId_setor(SessaoController.parametrosLocais.getSetor());
                }
                // Items without an id were added since the last save and are inserted. The rest
                // are updated in place.
                if (pi.getId_pedido_item() == null) {
                    SessaoController.defaultDao.pedidoItemService.insertnoreturn(pi);
                } else {
                    SessaoController.defaultDao.pedidoItemService.mergenoreturn(pi);
                }
            });
        }
        // Both branches end with the view's item list attached. In the new-order branch this
        // replaces the table list that was just inserted.
        pedidoCorrente.setPedidoItemList(balcaoView.itensPedido);
        SessaoController.pedidoCorrente = pedidoCorrente;
    }

    /**
     * Sets the item's cost according to its evento: pizza by the product's pizza size, assembly
     * and technical sheet through FichaTecnicaView, and any other evento by product cost.
     * getEvento() must not be null, because switching on a null String throws
     * NullPointerException.
     */
    public void calcularCusto(Pedido_item pi) {
        switch (pi.getEvento()) {
            case "Pizza":
                try {
                    pi.setCusto(FichaTecnicaView.calcularCustoPizza(SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto()).getTamanho_pizza()));
                } catch (Exception e) {
                    LogUtils.error(e);
                }
                break;
            case "Montagem":
                pi.setCusto(FichaTecnicaView.calcularCustoMontagem(pi));
                break;
            case "Ficha Técnica":
                pi.setCusto(FichaTecnicaView.calcularFichaTecnica(pi));
                break;
            default:
                Produto produto = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());
                // Average cost wins only when it is set and positive. For example, an average of
                // 0.00 with a cost of 4.50 gives 4.50.
                BigDecimal custo = produto.getCusto_medio() != null && produto.getCusto_medio().doubleValue() > 0 ? produto.getCusto_medio() : produto.getCusto();
                pi.setCusto(custo);
        }
    }

    /**
     * Only for counter orders with at least one item. In any other case nothing happens.
     */
    private void receberEmDinheiro() {
        if (!balcaoView.itensPedido.isEmpty() && tipo.equals("balcao")) {
            receberSimples();
            Mesa mesa = SessaoController.mesaTemporaria;
            Forma_quitacao forma = SessaoController.defaultDao.formasQuitacaoDao.formaDinheiroDefault();
            BigDecimal totalRecebido = pedidoCorrente.getTotal_pedido();
            Cliente cliente = SessaoController.consumidorFinal;
            if (AppControllerController.fechamentoContaController == null) {
                AppControllerController.fechamentoContaController = new FechamentoContaController();
            }
            try {
                SessaoController.defaultDao.pedidoDao.Salvar(pedidoCorrente);
                AppControllerController.fechamentoContaController.pedido = pedidoCorrente;
                AppControllerController.fechamentoContaController.Receber(mesa, pedidoCorrente, forma, totalRecebido, BigDecimal.ZERO, "Recebimento TOTAL em Dinheiro", cliente.getNome(), cliente, null, null, null, null, null, null, "Completo", null, null);
                pedidoCorrente = new Pedido();
                AppControllerController.fechamentoContaController.liberaMesa(mesa);
                SessaoController.mesaCorrente = null;
                Modulo.toBalcao(conteudo);
                limparComponentsDelivery();
                novo("balcao");
                // The closing controller is cleared after each receipt, so the next receipt
                // creates a fresh one and does not carry over this order's state.
                AppControllerController.fechamentoContaController = null;
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
    }

    private void receberRapido(Forma_quitacao fq) {
        // Without an open cash register a receipt cannot be recorded, so the user is sent to the
        // register screen. The return sits inside the try, so if the navigation throws
        // IOException, execution falls through to the receipt anyway.
        if (SessaoController.caixaCorrente == null || SessaoController.caixaCorrente.getId_caixa() == null) {
            try {
                Mensagem.mensagemAlerta("Você não tem caixa aberto. Faça a abertura primeiramente!");
                Modulo.toCaixa(conteudo);
                return;
            } catch (IOException e) {
                LogUtils.error(e);
            }
        }
        // Guards against a second receipt (for example a repeated shortcut key) while the
        // background thread of the previous one is still working. The flag is only checked and set
        // from the FX thread.
        if (isRunning) return;

        if (!balcaoView.itensPedido.isEmpty()) {
            isRunning = true;
            // A true result means stock validation failed, so the flag is cleared here before
            // returning. Otherwise no later receipt could ever start.
            if (validarEstoqueBalcao()) {
                isRunning = false;
                return;
            }
            // Only logs the stack trace, but line 282 installs it as the default handler for every
            // thread in the JVM, not just the receiving thread, so it replaces any handler set
            // earlier elsewhere.
            Thread.UncaughtExceptionHandler h = (th, ex) -> {
                ex.printStackTrace();
            };

            // Receiving runs off the FX thread so the progress indicator can show while the order
            // is saved and printed. Every change to a node is wrapped in Platform.runLater,
            // because JavaFX nodes may only be touched on the application thread.
            Thread t = new Thread(() -> {
                Platform.runLater(() -> {
                    borderBalcao.setVisible(false);
                    pgBalcao.setVisible(true);
                    lblRecebimentoBalcao.setVisible(true);
                });
                try {
                    Platform.runLater(() -> lblRecebimentoBalcao.setText("Recebendo conta"));
                    receberSimples();
                    Mesa mesa = SessaoController.mesaTemporaria;
                    BigDecimal totalRecebido = pedidoCorrente.getTotal_pedido();
                    Cliente cliente = SessaoController.consumidorFinal;
                    if (AppControllerController.fechamentoContaController == null) {
                        AppControllerController.fechamentoContaController = new FechamentoContaController();
                    }
                    SessaoController.defaultDao.pedidoDao.Salvar(pedidoCorrente);
                    AppControllerController.fechamentoContaController.pedido = pedidoCorrente;
                    Platform.runLater(() -> lblRecebimentoBalcao.setText("Imprimindo Pedido"));
                    AppControllerController.fechamentoContaController.Receber(mesa, pedidoCorrente, fq, totalRecebido, BigDecimal.ZERO, "Recebimento TOTAL em " + fq.getDescricao(), cliente.getNome(), cliente, null, null, null, null, null, null, "Completo", null, null);
                    Platform.runLater(() -> lblRecebimentoBalcao.setText("Finalizando Recebimento"));
                    // The order is reset twice, with init() in between. The second reset leaves a
                    // fresh counter order typed "B" for the next sale.
                    pedidoCorrente = new Pedido();
                    AppControllerController.fechamentoContaController.liberaMesa(mesa);
                    SessaoController.mesaCorrente = null;
                    init();
                    tipo = "balcao";
                    pedidoCorrente = new Pedido();
                    pedidoCorrente.setTipo_pedido("B");
                    Platform.runLater(() -> {
                        tblPedido.getItems().clear();
                        novo("balcao");
                    });
                    AppControllerController.fechamentoContaController = null;
                } catch (Exception e) {
                    SessaoController.windowsMensagens.warn("Erro", e.getMessage());
                    LogUtils.error("Erro ao receber pedido atalho");
                    LogUtils.error(e);
                    e.printStackTrace();
                    Platform.runLater(() -> {
                        borderBalcao.setVisible(true);
                        pgBalcao.setVisible(false);
                    });
                } finally {
                    // Runs on success and on failure alike, so the screen is always restored and
                    // isRunning is always cleared, even if receberSimples or Receber throws.
                    // Because isRunning is reset inside runLater, a new receipt is refused until
                    // the FX thread has processed this block.
                    Platform.runLater(() -> {
                        borderBalcao.setVisible(true);
                        pgBalcao.setVisible(false);
                        lblRecebimentoBalcao.setVisible(false);
                        limparComponentsDelivery();
                        novo("balcao");
                        isRunning = false;
                    });
                }
            });
            Thread.setDefaultUncaughtExceptionHandler(h);
            t.setDaemon(true);
            t.start();
        } else {
            MetreMessage.dialogAlert("Digite algum produto para poder receber!", region, iptPesquisarProduto.getScene().getWindow());
        }
    }

    @FXML
    private void consultarTaxasEntrega(ActionEvent event) {
    }

    @FXML
    private void abrirMapaNavegador(MouseEvent event) {
    }

    private void consultaProduto() {
        //seta variaveis para balcao
        ConsultaProdutoController.balcaoController = this;
        ConsultaProdutoController.homeController = null;
        Modulo.consultarProduto(tblPedido.getScene());
    }

    @FXML
    private void alterarCadastro(ActionEvent event) {
        if (tblClientes.getSelectionModel().getSelectedItem() != null) {
            ClienteEditarController.pedidoBalcaoController = this;
            ClienteEditarController.cliente = tblClientes.getSelectionModel().getSelectedItem();
            Modulo.novaJanelaAnchorDecorated(PedidoBalcaoController.this.getClass().getResource("/fxml/ClienteEditarFXML.fxml"), btnAlterarCadastro.getScene().getWindow(), region);
        } else {
            MetreMessage.dialogAlert("Consulte um cliente primeiramente!", region, iptPesquisarProduto.getScene().getWindow());
        }
    }

    @FXML
    private void emitirCupomDeFicha(ActionEvent event) {
        // In "Homologação" mode the checkout screen opens. In any other mode the ticket-release
        // screen opens.
        if (SessaoController.tipoSistema.equals("Homologação")) {
            Modulo.novaJanelaAnchorDecorated(PedidoBalcaoController.this.getClass().getResource("/fxml/CheckoutFichasFXML.fxml"), btnCupomFicha.getScene().getWindow(), region);
        } else {
            Modulo.novaJanelaAnchorDecorated(PedidoBalcaoController.this.getClass().getResource("/fxml/BaixarFichaFXML.fxml"), btnCupomFicha.getScene().getWindow(), region);
        }
    }

    /**
     * Prints the delivery slip, then moves the order through its states. An order that "Saiu
     * Entrega" becomes delivered; an order already delivered becomes awaiting check, and its items
     * are reset to "Registrado". Both status checks run in sequence, so a single call only
     * advances one step, because the first block sets "Entregue" only when the status was "Saiu
     * Entrega".
     */
    public void imprimeComprovanteDeEntrega(Pedido p) {
        imprimeViaEntrega(p);
        if (p.getSitucao().equals("Saiu Entrega")) {
            p.setSitucao(PedidoStatus.Entregue.getStatus());
            p.setDt_retorno_entrega(new Date());
            if (p.getForma_pagamento().equals("Dinheiro")) {
                // The change note is written only when no observation exists and a positive
                // change-for amount was given, so text the user typed is never overwritten.
                if (p.getTroco_para() != null && p.getObservacao() == null && p.getTroco_para().doubleValue() > 0) {
                    p.setObservacao("Troco para " + OUtils.formataParaMoeda(p.getTroco_para()) + " e o troco é " + OUtils.formataParaMoeda(p.getValor_troco()));
                }
            } else if (p.getForma_pagamento().equals("Cartão") && p.getObservacao() == null) {
                p.setObservacao("Levar maquina de cartão de crédito!");
            }
            SessaoController.defaultDao.pedidoService.merge(p);
        }

        if (p.getSitucao().equals("Entregue")) {
            p.setSitucao(PedidoStatus.Aguardando_Conferencia.getStatus());
            p.setDt_retorno_entrega(new Date());
            SessaoController.mesaCorrente = SessaoController.mesaTemporaria;
            List<Pedido_item> itens = SessaoController.defaultDao.pedidoDao.listaItensByPedidoToCupomFiscal(p);
            itens.stream().forEach(pp -> {
                if (!pp.getSituacao().equals("Registrado")) {
                    pp.setSituacao("Registrado");
                    SessaoController.defaultDao.pedidoItemService.merge(pp);
                }
            });

            SessaoController.defaultDao.pedidoService.merge(p);
        }
    }

    private void imprimeViaEntrega(Pedido pedido) {
        // getRetirada() is unboxed here, so a null value throws NullPointerException whenever
        // origem is set.
        if (pedido.getOrigem() != null && pedido.getRetirada()) {
            Map parametros = RelatorioUtil.getParametrosComprovanteEntrega(pedido, "1");
            List<Pedido_item> itens = RelatorioUtil.getItensToComprovanteEntrega(pedido);
            if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
                ComprovantesFactory.ImprimirPedidoDeliveryCompleto(itens, pedido);
            } else {
                RelatorioUtil.imprimir(parametros, itens, "IMPRESSAO_PEDIDO_DELIVERY_SIMPLES.jasper");
            }
        } else {
            RelatorioUtil.imprimirComprovanteDelivery(pedido, "");
        }
    }

    @FXML
    private void checkFone(ActionEvent event) {
        if (iptTelefone.getText().length() > 0) {
            TelefoneUtils.formatFoneNumber(iptTelefone);
            deliveryView.buscarTelefoneView();
        }
    }

    @FXML
    private void onSelectCliente(Event event) {
        Platform.runLater(iptTelefone::requestFocus);
    }

    private void ativaComunicacaoBina() {
        if (SessaoController.parametrosLocais.getUsaIdentificadorChamadas()) {
            try {
                // The listener thread is created once. Later calls resume the existing thread
                // instead of opening a second connection.
                if (threadBina == null) {
                    Task task = new Task<Void>() {
                        @Override
                        public Void call() {
                            BinaUtils bina = new BinaUtils(SessaoController.parametrosLocais.getIpIdentificador(), SessaoController.parametrosLocais.getPortaIdentificador());
                            while (!threadBina.isInterrupted()) {
                                String retorno = bina.escutarPorta();
                                if (retorno != null && !retorno.trim().isEmpty()) {
                                    Platform.runLater(() -> {
                                        // Expects the received text to have the phone number after
                                        // the first colon. Input with no colon throws
                                        // ArrayIndexOutOfBoundsException inside runLater.
                                        iptTelefone.setText(retorno.split(":")[1].trim());
                                        TelefoneUtils.formatFoneNumber(iptTelefone);
                                        deliveryView.buscarTelefoneView();
                                        if (!tabCliente.isSelected()) {
                                            pane.getSelectionModel().select(tabCliente);
                                        }
                                    });
                                }
                            }
                            return null;
                        }
                    };
                    threadBina = new Thread(task);
                    threadBina.setName("Thread do Identificador de Chamadas (BINA)");
                    threadBina.setDaemon(true);
                    threadBina.start();
                } else {
                    threadBina.resume();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void interrompeThreadBina() {
        if (SessaoController.parametrosLocais.getUsaIdentificadorChamadas()) {
            threadBina.suspend();
        }
    }

    private void interrompeThreadIntegracoes() {
        if (integracoes != null) {
            for (IntegracaoAPI integracao : integracoes) {
                if (integracao.getIntegracaoConfig().getHabilitado()) {
                    threadIntegracoes.suspend();

                }
            }
        }
    }

    private void ativarIntegracoes() {
        try {
            System.out.println("ATIVANDO INTEGRACAO!");
            if (threadIntegracoes == null) {
                Task task = new Task<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // A call runs when seconds is 0, then the countdown restarts at intervalo
                        // / 2. With intervalo at 60, that means one sync roughly every 30 seconds.
                        int seconds = 0;
                        int intervalo = 60;
                        System.out.println("THREAD INTERROMPIDA? " + threadIntegracoes.isInterrupted());
                        while (!threadIntegracoes.isInterrupted()) {
                            if (seconds == 0) {
                                executaIntegracoes(ESincronizacao.PEDIDO);
                                seconds = intervalo / 2;
                            }

                            Thread.sleep(1000);
                            seconds--;
                            // These continue statements only skip to the next loop pass. They do
                            // not change the timing.
                            if (seconds == 20) {
                                System.out.println("FALTANDO 20 SEGUNDOS PARA PROXIMA INTEGRACAO");
                                continue;
                            }

                            if (seconds == 10) {
                                System.out.println("FALTANDO 10 SEGUNDOS PARA PROXIMA INTEGRACAO");
                                continue;
                            }
                        }

                        return null;
                    }
                };
                threadIntegracoes = new Thread(task);
                threadIntegracoes.setName("Thread de Integrações via API");
                threadIntegracoes.setDaemon(true);
                threadIntegracoes.start();
            } else {
                JOptionPane.showMessageDialog(null, "CANCECLOU A THREAD!");
                threadIntegracoes.resume();
                threadIntegracoes = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void validaIntegracaoPopPedidos() {
        try {
            IntegracaoPopPedidosService pop = new IntegracaoPopPedidosService();
            pop.carregaConfiguracoes();
            // Added only when the configuration loaded, is enabled and names the POP_PEDIDOS API.
            if (!(pop == null || pop.getConfig() == null) && pop.getConfig().getHabilitado() && pop.getConfig().getApi().equals("POP_PEDIDOS")) {
                System.out.println("POP PEDIDOS INICIADO!");
                integracoes.add(pop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void carregaIntegracoes() {
        integracoes = new ArrayList<>();
    }

    public void executaIntegracoes(ESincronizacao sincronizacao) {
        // The list is replaced with an empty one on every run, so the loop below never runs and
        // every call shows the dialog in the else branch.
        carregaIntegracoes();
        System.out.println("RODANDO INTEGRACAO");
        if (integracoes.size() > 0) {
            for (IntegracaoAPI integracaoAPI : integracoes) {
                try {
                    integracaoAPI.carregaConfiguracoes();
                    if (integracaoAPI.getIntegracaoConfig() != null) {
                        if (integracaoAPI.getIntegracaoConfig().getHabilitado()) {
                            if (sincronizacao == ESincronizacao.PEDIDO) {
                                integracaoAPI.validaPedidosNaoSincronizados();
                            }
                        }
                    }
                } catch (ConnectException e) {
                    System.out.println(e.getMessage());
                } catch (Exception e) {
                    System.out.println("Erro ao efetuar a integração com a API: " + integracaoAPI.getClass().getName());
                    e.printStackTrace();
                }
            }
        } else {
            JOptionPane.showMessageDialog(null, "CANCECLOU A THREAD !");
        }
    }

    @FXML
    private void mudarDescontoReal(KeyEvent event) {
    }

    private void openWindow(MouseEvent event) {

    }

    @FXML
    public void abreOutrasFuncoes(ActionEvent ae) {
        try {
            Modulo.toFuncoes(AppControllerController.appControllerController.conteudo);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @FXML
    public void abreMenuCaixa(ActionEvent ae) {
        // Only a terminal configured as CAIXA can open the register menu. Any other terminal type
        // ignores the action.
        if (!SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
            return;
        }
        try {
            Modulo.toCaixa(AppControllerController.appControllerController.conteudo);
        } catch (IOException e) {
            LogUtils.error(e);
        }
    }
}
