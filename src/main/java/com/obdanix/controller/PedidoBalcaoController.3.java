package com.obdanix.controller;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.view.BalcaoView;
import com.obdanix.view.DeliveryView;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;

public class PedidoBalcaoController implements Initializable {

    public static String tipo = "balcao";
    public DeliveryView deliveryView;
    public BalcaoView balcaoView;
    public static Pedido pedidoCorrente;
    SqlMap<Pedido>pedidoService  = null;
    SqlMap<Pedido_item>pedidoItemService  = null;
    public Boolean alterando = false;
    public Boolean alterandoDelivery = false;
    public static Pedido pedidoSemAtelracao;
    public static String historicoAlteracaoDelivery = "";
    public @FXML AnchorPane conteudo;
    public @FXML TabPane pane;

    @FXML
    public void novoPedido(ActionEvent event) {
        novo("balcao");
    }

    public void novo(String tipo) { 
        // The cancel dialog only appears for a counter order that already has items; a delivery
        // reset or an empty table goes straight to the reset below.
        if (tblPedido.getItems().size() > 0 && tipo.equals("balcao")) {
            // Reloads the order from the database so the stored state is used rather than the copy
            // in memory.
            pedidoCorrente = (Pedido)SessaoController.defaultDao.pedidoService.getByID(pedidoCorrente.getId_pedido(), new Pedido());
            String msg = MetreMessage.dialogText("Motivo", "Motivo do Cancelamento", this.region);
            // An empty or dismissed reason aborts the whole reset, and the current order and its
            // items stay as they are.
            if (msg == null || msg.isEmpty()|| msg.length() == 0) {
                return;
            }
            // If the password check fails, this calls itself again, so the reason and password
            // prompts repeat until they pass or the reason is left empty.
            if (validarSenhaCancelarItem(SessaoController.parametroEmpresaLogado.getRequer_senha_novo_balcao())) {
                Auditoria auditoria = new Auditoria();
                auditoria.setAcao("Abortar Balcão");
                auditoria.setTabela("Pedido");
                auditoria.setData(new Date());
                auditoria.setData_corrida(new Date());
                auditoria.setHora(new Date());
                auditoria.setDescricao("Usuario clicou no botão novo na tela de pedido com total: "+lblTotal.getText()+" com os itens: "+
                                        tblPedido.getItems().stream().map(m -> m.getQuantidade() + " x " + m.getProduto()).collect(Collectors.joining("\n"))
                                        +"\nMotivo: "+msg);
                // Records the logged-in user when there is one; otherwise it falls back to the
                // current waiter.
                if (SessaoController.usuarioCorrente != null) {
                    auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                } else {
                    auditoria.setId_usuario(SessaoController.garconCorrente.getId_usuario());
                }
                auditoria.setIp(SessaoController.ipMaquina);
                auditoria.setSession_id("Host: "+OUtils.getNamePC());
                SessaoController.defaultDao.auditoriaService.insert(auditoria);
            } else {
                novo("balcao");
            }
        }
        // A delivery reset only takes the short path when the current order is itself a delivery
        // ("D"); otherwise it falls through to the full counter reset below.
        if (tipo != null && tipo.equals("delivery") && pedidoCorrente.getTipo_pedido().equals("D")) {
            resetComponentsDelivery(tipo);
        } else {
            SessaoController.itensTemporarios = new ArrayList<>();
            PedidoBalcaoController.tipo = tipo;
            if (pedidoCorrente != null && pedidoCorrente.getId_pedido() != null) {    
                pedidoCorrente = (Pedido)SessaoController.defaultDao.pedidoService.getByID(pedidoCorrente.getId_pedido(), new Pedido());
                // Finished orders are left alone. Any other stored order has its payments
                // reversed, its totals zeroed and its items and itself marked as cancelled, so
                // nothing is left half-open.
                if (!pedidoCorrente.getSitucao().equalsIgnoreCase("Finalizado")) {
                    // Payments must be reversed before the status becomes Cancelled, because the
                    // reversal skips orders already stored as "Cancelado".
                    estornarPedidoRecebimento(pedidoCorrente);
                    pedidoCorrente.setValor_recebido(BigDecimal.ZERO);
                    pedidoCorrente.setTotal_pedido(BigDecimal.ZERO);
                    SessaoController.defaultDao.pedidoItemService.CustomMerge("update pedido_item set situacao = 'Cancelado' where id_pedido = "+pedidoCorrente.getId_pedido());
                    pedidoCorrente.setSitucao(PedidoStatus.Cancelado.getStatus());
                    SessaoController.defaultDao.pedidoService.merge(pedidoCorrente);
                }
            }   
            pedidoCorrente = new Pedido();
            pedidoCorrente.setId_cliente(SessaoController.consumidorFinal.getId_cliente());
            balcaoView.itensPedido = FXCollections.observableArrayList();            
            pedidoCorrente.setTipo_pedido("B");
            tabPedido.setDisable(false);
            // The terminal id must be numeric; parseInt throws if the local setting is not.
            pedidoCorrente.setTerminal(Integer.parseInt(SessaoController.parametrosLocais.getTerminal()));
            tblPedido.setItems(FXCollections.observableArrayList());
            lblSubtotal.setText("R$ 0,00");
            lblTotalEntrega.setText("R$ 0,00");
            lblTotal.setText("R$ 0,00");
            // This only changes the parameter; the static field set above keeps the value that was
            // passed in.
            tipo = "balcao";
        }
    }

    /**
     * Starts a new delivery order on the customer tab with payment locked. Unlike the counter
     * reset, nothing is cancelled in the database.
     */
    private void resetComponentsDelivery(String tipo) {
        SessaoController.tipoPedido = "D";
        SessaoController.itensTemporarios = new ArrayList<>();
        PedidoBalcaoController.tipo = tipo;
        pedidoCorrente = new Pedido();
        balcaoView.itensPedido = FXCollections.observableArrayList();            
        pedidoCorrente.setTipo_pedido("D");
        pane.getSelectionModel().select(tabCliente);
        tabPagamento.setDisable(true);
        deliveryView.selecionarCliente(null);
        limparComponentsDelivery();
    }

    @FXML
    public TableView<Pedido_item> tblPedido;
    @FXML
    public Tab tabCliente;

    @FXML
    public TextField iptTelefone;

    @FXML
    public Tab tabPedido;

    @FXML
    public Button btnMais;

    @FXML
    public Label lblSubtotal;

    @FXML
    public Label lblTotalEntrega;

    @FXML
    public Label lblTotal;

    @FXML
    public JFXButton cancelar;

    @FXML 
    public JFXTextField iptPesquisarProduto;
    
    public void estornarPedidoRecebimento(Pedido pedido) {
        // Skips the whole reversal when the stored order is already "Cancelado", so calling this
        // twice for the same order does not post a second refund entry to the cash register.
        if (!SessaoController.defaultDao.pedidoService.CustomQueryString("select situcao from pedido where id_pedido = "+pedido.getId_pedido()).equals("Cancelado")) {
            try {
                List<Pedido_recebimento> recebimentos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("select * from pedido_recebimento where status = 'Recebido' and id_pedido ="+pedido.getId_pedido(), new Pedido_recebimento());
                // recebimentos ja pagos precisam ser estornados antes de cancelar o pedido
                if (recebimentos.size() > 0) {
                    MetreMessage.dialogAlert("Este pedido já possui recebimentos!\nSerá estornado do caixa!", region, iptPesquisarProduto.getScene().getWindow());
                    List<Caixa_item> itens = new ArrayList<>();
                    // Comma-joined ids of the receipts still marked "Recebido", used in the IN
                    // clause below; the query above already filters by that status, so this filter
                    // only repeats it.
                    String prComma = recebimentos.stream().filter(p -> p.getStatus().equals("Recebido")).map(i -> i.getId_pedido_recebimento().toString()).collect(Collectors.joining(", "));
                    // para cada recebimento ira estornar como saida
                    itens = SessaoController.defaultDao.caixaItemService.customSelect("select * from caixa_item where id_pedido_recebimento in ("+prComma+") and estornado != 1 and tipo = 'Recebimento' ", new Caixa_item());
                    for (Caixa_item ci: itens) {
                        // lancar saida
                        Caixa_item item = new Caixa_item(ci.getId_caixa(), "Estorno de pagamento efetuado no balcão. Saiu da tela/sistema enquanto recebida!", ci.getValor(), "D", new Date());
                        item.setTipo("Estorno");
                        item.setHora(new java.util.Date());
                        item.setId_forma_quitacao(ci.getId_forma_quitacao());
                        item.setForma_quitacao(ci.getForma_quitacao());
                        item.setId_pedido(ci.getId_pedido());
                        item.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_estorno_recebimentos());
                        SessaoController.defaultDao.caixaItemService.insert(item);
                        // para o item de caixa atual, mudar o flag para estornado!
                        ci.setEstornado(true);
                        SessaoController.defaultDao.caixaItemService.merge(ci);
                    }
                    // para cada recebimento, ser setado status de devolvido
                    for (Pedido_recebimento pr: recebimentos.stream().filter(p -> p.getStatus().equals("Recebido")).collect(Collectors.toList())) {
                        pr.setStatus("Devolvido");
                        // Flags every cash entry of this receipt as reversed, including ones the
                        // loop above did not pick up, such as entries whose type is not
                        // 'Recebimento'.
                        SessaoController.defaultDao.caixaService.CustomMerge("update caixa_item set estornado = 1 where id_pedido_recebimento = "+pr.getId_pedido_recebimento());                        
                        SessaoController.defaultDao.pedidoRecebimentoService.merge(pr);
                    }
                } else {
                    System.out.println("NAO ACHOU RECEBIMENTOS COM O  STATUS DE RECEBIDO");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @FXML
    public void buscarProdutoTextField(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            balcaoView.buscarProdutoTextField();
        }
    }

    @FXML
    public JFXTextField iptQntProduto;

    @FXML
    public void confirmarPedidoInput(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            balcaoView.confirmarPedido();
        } else if (event.getCode() == KeyCode.BACK_SPACE && iptQntProduto.getText().isEmpty()) {
            iptPesquisarProduto.requestFocus();
            iptPesquisarProduto.selectAll();
        }
    }

    @FXML
    public void confirmarPedidoButton(ActionEvent event) {
        alterando = false;
        balcaoView.confirmarPedido();
    }

    @FXML
    public void toPizzaria(ActionEvent event) {
        PizzariaController.balcaoController = this;
        Modulo.novaJanelaAnchorDecoratedMax(getClass().getResource("/fxml/PizzariaFXML.fxml"),btnMais.getScene().getWindow());
    }

    @FXML
    public void toMenuCombo(ActionEvent event) {
        ComboController.balcaoController = this;
        Modulo.novaJanelaAnchorDecoratedMax(getClass().getResource("/fxml/ComboFXML.fxml"),btnMais.getScene().getWindow());
    }

    /**
     * The digitaN handlers append one digit to the phone field and move the caret to the end.
     */
    public void digita4(ActionEvent event) {
        iptTelefone.setText(iptTelefone.getText() + "4");
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    public void digita9(ActionEvent event) {
        iptTelefone.setText(iptTelefone.getText() + "9");
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    public void digita8(ActionEvent event) {
        iptTelefone.setText(iptTelefone.getText() + "8");
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    public void digita5(ActionEvent event) {
        iptTelefone.setText(iptTelefone.getText() + "5");
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    public void digita6(ActionEvent event) {
        iptTelefone.setText(iptTelefone.getText() + "6");
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    public void digita7(ActionEvent event) {
        iptTelefone.setText(iptTelefone.getText() + "7");
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    public void digita1(ActionEvent event) {
        iptTelefone.setText(iptTelefone.getText() + "1");
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    public void digita2(ActionEvent event) {
        iptTelefone.setText(iptTelefone.getText() + "2");
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    public void digita3(ActionEvent event) {
        iptTelefone.setText(iptTelefone.getText() + "3");
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    /**
     * Removes the last character and does nothing when the field is empty, so substring never gets
     * a negative end.
     */
    public void digitaDel(ActionEvent event) {
        if (!iptTelefone.getText().isEmpty()) {
            iptTelefone.setText(iptTelefone.getText().substring(0, iptTelefone.getText().length() - 1));
        }
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    @FXML
    public void sairPedido(ActionEvent event) {    
        // Leaving is blocked while a delivery edit is open; it has to be finished through
        // finalizarPedidoRetirada, which clears the flag.
        if (alterandoDelivery) {
            MetreMessage.dialogAlert("Finalize a alteração do pedido primeiro!", region, btnConfirmarPedido.getScene().getWindow());
            return;
        }
        alterandoDelivery = false;
        // An order with no item list is left without asking; otherwise the user must confirm
        // giving it up.
        if (pedidoCorrente.getPedidoItemList() == null) {
            SessaoController.tipoPedido = null;
            novo("balcao");
            pedidoCorrente  = new Pedido();
            SessaoController.regionBalcao = null;
            Modulo.toHome2();
        } else {
            if (!MetreMessage.dialogConfirm("Atenção!!!", "Você deseja realmente abandonar o pedido?", this.region, cancelar.getScene().getWindow())) {
                return;
            }
            alterandoDelivery = false;
            alterando = false;
            System.out.println("tipo "+tipo);
            if (tipo.equals("delivery")) {
                habilitaComponentesDelivery();
            } else {
                novo("balcao");
            }
            SessaoController.regionBalcao = null;
            Modulo.toHome2();
        }
        limparComponentsDelivery();
        pane.getSelectionModel().select(tabCliente);
        if (!tipo.equals("balcao"))
            tabPagamento.setDisable(true);
        System.gc();
    }

    @FXML
    public Tab tabPagamento;

    @FXML
    public CheckBox cbTroco;

    @FXML
    public JFXTextField iptPagamentoTrocoPara;

    @FXML
    public ComboBox<String> cbPagamentoFormaRecebimento;

    @FXML
    public Button btnConfirmarPedido;

    @FXML
    public Region region;

    @FXML
    public void finalizarPedidoRetirada(ActionEvent event) {
        if (tblPedido.getItems().size() == 0) {
            MetreMessage.dialogAlert("Informe ao menos um item!", region, region.getScene().getWindow());
            return;
        }
        // The sequence number is set first; a non-null number makes the counter in parametro go up
        // by one below, and only for new orders.
        setarNumeroPedidoSequencial();
        pedidoCorrente.setLevar_troco(cbTroco.isSelected());
        if (SessaoController.parametroEmpresaLogado.getExpedicao_controla_entrega()) {
            pedidoCorrente.setSitucao(PedidoStatus.Produção.getStatus());
        } else {
            pedidoCorrente.setSitucao(PedidoStatus.Aguardando_Conferencia.getStatus());
        }
        // "Notinha" is saved as the description of the first payment method with forma 'N' instead
        // of the label shown on screen.
        if (cbPagamentoFormaRecebimento.getValue().equals("Notinha")) {
            pedidoCorrente.setForma_pagamento(SessaoController.defaultDao.formasQuitacaoService.CustomQueryString("select descricao from forma_quitacao where forma = 'N' limit 1"));
        } else {
            pedidoCorrente.setForma_pagamento(cbPagamentoFormaRecebimento.getValue());
        }        
        // When an existing delivery is edited, changes of customer or delivery mode are added as
        // lines to historicoAlteracaoDelivery, one line per change.
        if (alterandoDelivery && !pedidoSemAtelracao.getId_cliente().equals(pedidoCorrente.getId_cliente())) {
            String msg = "Alterou o cliente "+ "#"+pedidoSemAtelracao.getId_cliente()+" "+pedidoSemAtelracao.getNome() + " para "+ "#"+pedidoCorrente.getId_cliente()+" "+pedidoCorrente.getNome();
            historicoAlteracaoDelivery = historicoAlteracaoDelivery.isEmpty() ? msg : historicoAlteracaoDelivery + "\n"+msg;
        }
        if (alterandoDelivery && !pedidoSemAtelracao.getRetirada().equals(pedidoCorrente.getRetirada())) {
            String msg = "Alterou a forma de entrega de "+(pedidoSemAtelracao.getRetirada() ? "Retirada" : "Entrega")+" para "+(pedidoCorrente.getRetirada() ? "Retirada" : "Entrega");
            historicoAlteracaoDelivery = historicoAlteracaoDelivery.isEmpty() ? msg : historicoAlteracaoDelivery + "\n"+msg;
        }
        // Delivery orders saved here always have discount, fees, cover, amount received and change
        // reset to zero; change is filled in again only when it is requested with an amount above
        // zero.
        pedidoCorrente.setDesconto(BigDecimal.ZERO);
        pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
        pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
        pedidoCorrente.setValor_recebido(BigDecimal.ZERO);
        pedidoCorrente.setValor_troco(BigDecimal.ZERO);
        pedidoCorrente.setCouvert(BigDecimal.ZERO);
        pedidoCorrente.setTipo_pedido("D");
        pedidoCorrente.setTerminal(Integer.parseInt(SessaoController.parametrosLocais.getTerminal()));
        
        if (cbTroco.isSelected() && OUtils.moneyToBigDecimal(iptPagamentoTrocoPara.getText()).doubleValue() > 0) {
            pedidoCorrente.setTroco_para(OUtils.moneyToBigDecimal(iptPagamentoTrocoPara.getText()));
            pedidoCorrente.setValor_troco(OUtils.moneyToBigDecimal(iptValorTroco.getText()));
        }
        Pedido ped = new Pedido();
        // A new order is inserted and its items are linked to the generated id. An existing order
        // has all its stored items deleted and the current list inserted again, so the database
        // matches the screen exactly.
        if (pedidoCorrente.getId_pedido() == null) {
            if (pedidoCorrente.getNumero_pedido() != null) {
                SessaoController.defaultDao.pedidoService.CustomMerge("update parametro set ultimo_pedido_delivery_lancado = ultimo_pedido_delivery_lancado+1");
            }
            ped = SessaoController.defaultDao.pedidoService.insert(pedidoCorrente);
            ped.setPedidoItemList(balcaoView.itensPedido);
            for (Pedido_item pi: ped.getPedidoItemList()) {
                pi.setId_pedido(ped.getId_pedido());
                pi.setIncide_taxa_servico(false);
                pi.setTaxa_servico_valor(BigDecimal.ZERO);
                SessaoController.defaultDao.pedidoItemService.insertnoreturn(pi);
            }
        } else {
            SessaoController.defaultDao.pedidoService.merge(pedidoCorrente);
            ped = (Pedido)SessaoController.defaultDao.pedidoService.getByID(pedidoCorrente.getId_pedido(), new Pedido());
            SessaoController.defaultDao.pedidoDao.excluirPedidoItem(ped.getId_pedido());
            ped.setPedidoItemList(balcaoView.itensPedido);
            ped.getPedidoItemList().forEach(pi -> {
                pi.setId_pedido(pedidoCorrente.getId_pedido());
                pi.setIncide_taxa_servico(false);
                pi.setTaxa_servico_valor(BigDecimal.ZERO);
                SessaoController.defaultDao.pedidoItemService.insert(pi);
            });
        }
        alterandoDelivery = false;
        System.out.println("IMPRIMINDO NA COZINHA");
        imprimirDeliveryCozinha(ped);
        if (SessaoController.parametroEmpresaLogado.getImprime_via_retirada_abrir_pedido_delivery() && SessaoController.parametroEmpresaLogado.getImprime_via_retirada_simples()) {
            System.out.println("IMPRIMINDO VIA SIMPLES DE ENTREGA");
            imprimeViaSimples(ped);
        }
        if (SessaoController.parametroEmpresaLogado.getImprime_via_retirada_abrir_pedido_delivery() && SessaoController.parametroEmpresaLogado.getImprime_via_retirada_completa()) {
            System.out.println("IMPRIMINDO VIA COMPLETA DE ENTREGA");
            imprimeComprovanteDeEntrega(ped);
        }
        // After saving, the screen is reset for the next delivery and caller ID capture is turned
        // back on.
        novo("delivery");
        pane.getSelectionModel().select(tabCliente);
        habilitaComponentesDelivery();
        ativaComunicacaoBina();
    }

    @FXML
    public void pagamentoPedidoBalcao(ActionEvent event) {

        // In retail mode, payment needs an open cash register; the user is sent to open one and
        // payment stops here.
        if (SessaoController.varejo && (SessaoController.caixaCorrente == null || SessaoController.caixaCorrente.getId_caixa() == null)) {
            try {
                Mensagem.mensagemAlerta("Você não tem caixa aberto. Faça a abertura primeiramente!");
                Modulo.toCaixa(conteudo);
                return;
            } catch (IOException e) {
                LogUtils.error(e);
            }
        }
        if (tblPedido.getItems().size()>0) {
            // Stops when validarEstoqueBalcao returns true, meaning the stock check failed.
            if (validarEstoqueBalcao()) return;            
            // All items of one payment get the same print hash, which ties them together on the
            // printout.
            String hash = SessaoController.getHashImpressao(pedidoCorrente.getId_pedido());
            for (Pedido_item pi : tblPedido.getItems()) {
                pi.setHash(hash);
                pi.setIp_registro(SessaoController.ipMaquina +" = "+OUtils.getNamePC());
                pi.setSituacao("Registrado");
                pi.setId_pedido(pedidoCorrente.getId_pedido());
                try {
                    // Items with no cost keep going; only the total cost is left unset.
                    pi.setCusto_total(pi.getCusto().multiply(pi.getQuantidade()));
                } catch (Exception e) {
                    System.err.println("Erro ao calcular custo total!");
                }            
                SessaoController.defaultDao.pedidoItemService.merge(pi);
            }
            // In production mode, payment is blocked once the limit of NFC-e notes in contingency
            // is reached, and the user is offered a way to send the pending notes.
            if (SessaoController.tipoSistema.equals("Produção") && !FiscalUtil.verificaContingencias()) {
                MetreMessage.dialogAlert("Você atingiu o limite máximo("+ SessaoController.parametroNFCE.getContingencia()+") de notas em contingência, por favor faça a transmissão para continuar o recebimento!",region, iptPesquisarProduto.getScene().getWindow());
                if (MetreMessage.dialogConfirm("Atenção!!!", "Deseja fazer a transmissão destas notas pendentes?", region, iptPesquisarProduto.getScene().getWindow() )) {
                    NFCeEmitidasController.transmitir = true;
                    Modulo.novaJanelaAnchorDecoratedMax(getClass().getResource("/fxml/NFCeEmitidasFXML.fxml"),iptPesquisarProduto.getScene().getWindow());
                }
            } else {                
                pagarPedido();
            }
        } else {
            MetreMessage.dialogAlert("Selecione ao menos 1 item!", region, iptPesquisarProduto.getScene().getWindow());
        }
    }

    @FXML
    private JFXTextField iptValorTroco;


}
