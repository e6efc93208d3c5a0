package com.obdanix.controller;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXToggleButton;
import com.obdanix.ECF.Pojo.NFCe.TipoEmissao;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.controller.recebimento.ChequeController;
import com.obdanix.controller.recebimento.NotinhaController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.pojo.SenhaBalcao;
import com.obdanix.view.FechamentoContaEstoqueAnother;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Window;

public class FechamentoContaController implements Initializable {
    public Pedido pedido;
    public Cliente cliente;
    public ObservableList<Pedido_item> itens = FXCollections.observableArrayList();
    public String situacao = "";
    public static PedidoBalcaoController balcaoController;
    public ObservableList<Pedido_recebimento> recebimentos = FXCollections.observableArrayList();
    SenhaBalcao sb = new SenhaBalcao();
    FechamentoContaEstoqueAnother ffv;
    public Window window;

    @FXML
    private AnchorPane conteudo;

    @FXML
    private Button btnTaxaEntrega;
    @FXML
    private Button btnAlterarPedido;

    @FXML
    private Text lblTotalProdutos;

    @FXML
    private Text lblTotalDesconto;

    @FXML
    private Text lblTaxaServicoPercentual;

    @FXML
    private Text lblTotalAcrescimo;

    @FXML
    private Text lblQntPessoas;

    @FXML
    private Text lblTaxaServico;

    @FXML
    private Text lblTotalCouvert;

    @FXML
    private Text lblTotalJaRecebido;

    @FXML
    private Text lblTotalAReceber;

    @FXML
    private Text lblTotalContaSomada;

    @FXML
    private Text lblTaxaEntrega;

    @FXML
    private TableView<Pedido_recebimento> tblRecebiveis;

    @FXML
    public Region region;

    @FXML
    private Text lblTotalDescontoPromocional;

    @FXML
    private JFXButton btnNFCe;

    @FXML
    public Label lblNumNFCE;

    @FXML
    public Label lblNumSerie;

    @FXML
    private Text lblTotalDescontoCliente;

    @FXML
    private VBox boxContigencia, boxValidarXML;
    @FXML
    private JFXToggleButton cbContigencia;
    @FXML
    private JFXToggleButton cbValidacao, cbValidacaoTef;
    @FXML
    private VBox boxValidarTEF;
    @FXML
    private HBox hBoxActions;

    @FXML
    private VBox gridLabels;
    @FXML
    private HBox gridDescontoCliente;
    @FXML
    private HBox gridDescontoPromocional;
    @FXML
    private HBox gridAcrescimos;
    @FXML
    private HBox gridDescontos;
    @FXML
    private HBox gridTaxaServico;
    @FXML
    private HBox gridTaxaEntrega;
    @FXML
    private HBox gridCouvert;

    public void loadLabels() {
        List<Pedido_item> itens = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido());
        // Sums the unit discount of each stored item once, without multiplying by quantity; an
        // empty item list gives zero.
        BigDecimal descProdClientes = itens.stream().map(Pedido_item::getDesconto_unitario).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal taxaServico = TaxaServico();
        BigDecimal taxaEntrega = pedido.getTaxa_entrega() != null ? pedido.getTaxa_entrega() : new BigDecimal(BigInteger.ZERO);
        BigDecimal valorCouvert = pedido.getCouvert() != null ? pedido.getCouvert() : new BigDecimal(BigInteger.ZERO);
        BigDecimal totalRecebido = recebimentos.stream().map(Pedido_recebimento::getValor_recebido).reduce(BigDecimal.ZERO, BigDecimal::add);

        TotalDosProdutos(false);
        // The order total is rebuilt from scratch on every call: product total plus service fee,
        // delivery fee, surcharge and cover charge, minus order discount, per-item client
        // discounts and promotional discount. Example: products 100.00, service 10.00, delivery
        // 5.00, surcharge 0, cover 0, discount 3.00, client discount 2.00, promotional 0 gives
        // 110.00.
        pedido
                .setTotal_pedido(TotalDosProdutos(false)
                        .add(taxaServico).add(taxaEntrega)
                        .add(pedido.getAcrescimo()).add(valorCouvert)
                        .subtract(pedido.getDesconto())
                        .subtract(descProdClientes)
                        .subtract(pedido.getDesconto_promocional()));

        // Can go negative when more has been received than the rebuilt total.
        BigDecimal totalAReceber = pedido.getTotal_pedido().subtract(totalRecebido);

        lblTotalProdutos.setText(OUtils.formataParaMoeda(TotalDosProdutos(false)));
        lblTotalDesconto.setText(OUtils.formataParaMoeda(pedido.getDesconto()));
        lblTotalDescontoCliente.setText(OUtils.formataParaMoeda(descProdClientes));
        lblTotalDescontoPromocional.setText(OUtils.formataParaMoeda(pedido.getDesconto_promocional()));
        lblTotalAcrescimo.setText(OUtils.formataParaMoeda(pedido.getAcrescimo()));

        loadGridsLabels(descProdClientes, taxaServico, taxaEntrega, valorCouvert);

        lblTaxaServico.setText(OUtils.formataParaMoeda(taxaServico));
        lblTaxaServicoPercentual.setText("[" + pedido.getTaxa_servico() + "%]");
        lblTotalCouvert.setText(OUtils.formataParaMoeda(valorCouvert));
        lblTaxaEntrega.setText(OUtils.formataParaMoeda(taxaEntrega));
        lblQntPessoas.setText(pedido.getNumero_pessoas().toString());
        lblTotalAReceber.setText(OUtils.formataParaMoeda(totalAReceber));
        lblTotalContaSomada.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido()));
        lblTotalJaRecebido.setText(OUtils.formataParaMoeda(totalRecebido));

        if (taxaEntrega.doubleValue() > 0.0)
            btnTaxaEntrega.setDisable(false);

        if (SessaoController.tef != null && SessaoController.tipoSistema.equals("Produção") && OUtils.netIsAvailable()) {
            boxValidarTEF.setVisible(true);
            cbValidacaoTef.selectedProperty().addListener(
                    (observable, oldValue, newValue)
                            -> onValidacaoTefAlterada(observable, oldValue, newValue));
            // The listener is attached before the initial value is set, so loading the saved
            // setting also runs onValidacaoTefAlterada when it changes the toggle.
            cbValidacaoTef.setSelected(SessaoController.iniTef.get("Configuracao", "ativo", Boolean.class));
        } else {
            // Removing the box from its parent, rather than hiding it, also frees its space in the
            // action bar; a later call cannot show it again.
            hBoxActions.getChildren().remove(boxValidarTEF);
        }

        if (SessaoController.tipoSistema.equals("Produção")  && SessaoController.parametroNFCE != null) {
            btnNFCe.setVisible(true);
            boxContigencia.setVisible(true);
            boxValidarXML.setVisible(true);
            lblNumNFCE.setText(SessaoController.parametroNFCE.getUltimaNFe().toString());
            lblNumSerie.setText(SessaoController.parametroNFCE.getSerie().toString());
            cbValidacao.setSelected(SessaoController.parametroNFCE.getValidarXML());
            cbContigencia.setSelected(SessaoController.parametroNFCE.getTipoEmissao().equals(TipoEmissao.CONTIGENCIAOFF));
            // The label text is set on a later pulse, after the selection set just above has been
            // applied.
            Platform.runLater(() -> {
                if (cbContigencia.isSelected()) {
                    cbContigencia.setText("Ativado");
                } else {
                    cbContigencia.setText("Desativado");
                }
            });

        } else {
            // The NFC-e controls are removed outside production or without NFC-e parameters, so
            // they cannot come back in this view.
            hBoxActions.getChildren().remove(btnNFCe);
            hBoxActions.getChildren().remove(boxContigencia);
            hBoxActions.getChildren().remove(boxValidarXML);
        }
    }

    private void loadGridsLabels(BigDecimal descProdClientes, BigDecimal taxaServico, BigDecimal taxaEntrega, BigDecimal valorCouvert) {
        // Negative values neither remove nor add the row, so it keeps whatever visibility it had.
        if (descProdClientes.doubleValue() == 0) {
            gridLabels.getChildren().remove(gridDescontoCliente);
        }
        // Index 2 puts the client-discount row in a fixed position; this assumes the box already
        // holds at least two children.
        if (descProdClientes.doubleValue() > 0 && gridLabels.getChildren().contains(gridDescontoCliente) == false) {
            gridLabels.getChildren().add(2, gridDescontoCliente);
        }

        if (taxaServico.doubleValue() == 0)
            gridLabels.getChildren().remove(gridTaxaServico);
        else if (gridLabels.getChildren().contains(gridTaxaServico) == false && taxaServico.doubleValue() > 0)
            gridLabels.getChildren().add(gridLabels.getChildren().size() - 1, gridTaxaServico);
        // Couvert and promotional-discount rows are only ever removed here, never added back, so
        // once zero they stay hidden even if the value later becomes positive.
        if (valorCouvert.doubleValue() == 0)
            gridLabels.getChildren().remove(gridCouvert);
        if (taxaEntrega.doubleValue() == 0)
            gridLabels.getChildren().remove(gridTaxaEntrega);
        else if (gridLabels.getChildren().contains(gridTaxaEntrega) == false && taxaEntrega.doubleValue() > 0)
            gridLabels.getChildren().add(gridLabels.getChildren().size() - 1, gridTaxaEntrega);

        if (pedido.getDesconto_promocional().doubleValue() == 0)
            gridLabels.getChildren().remove(gridDescontoPromocional);

        if (pedido.getAcrescimo().doubleValue() == 0)
            gridLabels.getChildren().remove(gridAcrescimos);
        else if (gridLabels.getChildren().contains(gridAcrescimos) == false && pedido.getAcrescimo().doubleValue() > 0)
            gridLabels.getChildren().add(gridLabels.getChildren().size() - 1, gridAcrescimos);

        if (pedido.getDesconto().doubleValue() == 0)
            gridLabels.getChildren().remove(gridDescontos);
        else if (gridLabels.getChildren().contains(gridDescontos) == false && pedido.getDesconto().doubleValue() > 0)
            gridLabels.getChildren().add(gridLabels.getChildren().size() - 1, gridDescontos);
    }

    public void loadLabelsRecebimentos() {
        recebimentos.clear();
        // Only receipts with status 'Recebido' count towards the amount already received.
        recebimentos.addAll(SessaoController.defaultDao.pedidoRecebimentoService.customSelect("Select * from pedido_recebimento where id_pedido =" + pedido.getId_pedido() + " and status = 'Recebido'"));
        // Without the table the screen is not built yet, so the labels are not refreshed either.
        if (tblRecebiveis != null) {
            tblRecebiveis.setItems(recebimentos);
            Platform.runLater(() -> {
                tblRecebiveis.refresh();
            });
        } else {
            return;
        }
        loadLabels();
    }

    public void finalizarPedido() {
        try {
            SessaoController.mesaCorrente = null;
            SessaoController.itensTemporarios = null;
            SessaoController.mesaDestino = null;
            SessaoController.pedidoCorrente = null;
        } catch (Exception e) {
            LogUtils.info("Erro ao finalizar o pedido ");
            LogUtils.error(e);
        }
        // A non-null balcaoController means the account was closed from the counter or delivery
        // flow; otherwise the user goes back to the table screen.
        if (balcaoController != null) {
            if (pedido.getTipo_pedido().equals("D")) {
                // For delivery the whole reset runs on the FX thread after navigation, so the new
                // order is created once the counter screen is shown.
                Platform.runLater(() -> {
                    balcaoController = null;
                    Modulo.toBalcao(conteudo);
                    SessaoController.recebimentoItemController = null;
                    AppControllerController.balcaoController.pedidoCorrente = new Pedido();
                    AppControllerController.balcaoController.pedidoCorrente.setTipo_pedido("D");
                    AppControllerController.DeliveryController.novo("delivery");
                });
            } else {
                // For counter orders the reset and the new order "B" happen right away, while
                // navigation is queued for later.
                balcaoController = null;
                Platform.runLater(() -> {
                    Modulo.toBalcao(conteudo);
                });
                SessaoController.recebimentoItemController = null;
                AppControllerController.balcaoController.pedidoCorrente = new Pedido();
                AppControllerController.balcaoController.pedidoCorrente.setTipo_pedido("B");
                AppControllerController.balcaoController.novo("balcao");
            }
        } else {
            Platform.runLater(() -> {
                Modulo.toMesa2();
            });
            SessaoController.recebimentoItemController = null;
        }
    }

    /**
     * Carrega os dados para o cliente selecionado
     */
    public void carregarDadosParaCliente(Cliente cliente) {
        init();
        // Uses the order held in the session, not the pedido field, to store the chosen client.
        SessaoController.pedidoCorrente.setId_cliente(cliente.getId_cliente());
        SessaoController.defaultDao.pedidoService.merge(SessaoController.pedidoCorrente);
        // situacao "1" opens the credit slip flow and "2" the cheque flow; other values just
        // refresh the labels.
        if (situacao.equals("1")) {
            NotinhaController.fechamentoContaController = this;
            Platform.runLater(() -> {
                if (SessaoController.parametroEmpresaLogado.getObrigar_cpf_vendas_prazo()) {
                    // If CPF is mandatory for credit sales and the client has none, the order
                    // falls back to the final consumer and the slip window is not opened.
                    if (this.cliente.getCgcpf() == null || this.cliente.getCgcpf().trim().isEmpty()) {
                        MetreMessage.dialogAlert("Informe o CPF no cadastro do Cliente para poder vender na forma À Prazo!", region, window);
                        pedido.setId_cliente(SessaoController.consumidorFinal.getId_cliente());
                        SessaoController.defaultDao.pedidoService.merge(pedido);
                        return;
                    }
                }
                Modulo.<NotinhaController>novaJanelaAnchor(getClass().getResource("/fxml/NotinhaFXML.fxml"), window, region);
            });

        } else if (situacao.equals("2")) {
            ChequeController.fechamentoContaController = this;
            Platform.runLater(() -> {
                Modulo.<ChequeController>novaJanelaAnchor(getClass().getResource("/fxml/ChequeFXML.fxml"), window, region);
            });
        }
        loadLabels();
    }

    private void start() {
        // Without an open cash register nothing is initialised and the user is sent to open one.
        if (SessaoController.caixaCorrente.getId_caixa() != null) {
            init();
            // An order with no type is treated as a table order "M".
            if (pedido.getTipo_pedido() == null) {
                pedido.setTipo_pedido("M");
                btnAlterarPedido.setVisible(false);
            }
            if (pedido.getTipo_pedido().equals("D")) {
                btnTaxaEntrega.setDisable(false);
                btnAlterarPedido.setVisible(true);
                btnAlterarPedido.setVisible(false);
            } else if (pedido.getTipo_pedido().equals("M")) {
                btnAlterarPedido.setVisible(false);
                btnTaxaEntrega.setDisable(true);
            } else {
                btnAlterarPedido.setVisible(true);
                // For counter orders the delivery fee can only be changed when the company
                // parameter allows it.
                if (!SessaoController.parametroEmpresaLogado.getPermite_alterar_taxaentrega_balcao()) {
                    btnTaxaEntrega.setDisable(true);
                }
            }
        } else {
            try {
                Mensagem.mensagemAlerta("Você não tem caixa aberto. Faça a abertura primeiramente!");
                Modulo.toCaixa(conteudo);
            } catch (IOException e) {
                LogUtils.error(e);
            }
        }
        ffv = new FechamentoContaEstoqueAnother("local");
    }

    /**
     * Returns true when the stored order is already finished, in which case the caller must stop;
     * false means the receipt check was queued on the FX thread.
     */
    private boolean validarPedidoRecebido(Pedido p) {
        Pedido px = SessaoController.defaultDao.pedidoService.getByID(p.getId_pedido(), new Pedido());

        // A stored order marked finished but whose total exceeds the amount received on p is
        // reopened, clearing its closing date.
        if (px.getSitucao().equalsIgnoreCase("Finalizado")
                && px.getTotal_pedido().doubleValue() > p.getValor_recebido().doubleValue()) {
            px.setSitucao("Aberto");
            px.setDt_fechamento(null);
            SessaoController.defaultDao.pedidoService.merge(px);
        }

        if (px.getSitucao().equalsIgnoreCase("Finalizado")) {
            StringBuilder sb = new StringBuilder();
            sb.append("Pedido finalizado automaticamente...");
            sb.append("\nPedido: ").append(p.getId_pedido());
            sb.append("\nTotal Pedido: ").append(p.getTotal_pedido());
            sb.append("\nTotal Recebido: ").append(p.getValor_recebido());
            sb.append("\nSituação: ").append(p.getSitucao());
            sb.append("\nData Fechamento: ").append(Util.getDataHora(p.getDt_fechamento()));
            LogUtils.error(sb.toString());

            // The table linked to the finished order is released so it does not stay occupied.
            SessaoController.defaultDao.mesaDao.mesaByPedido(px.getId_pedido());
            SessaoController.defaultDao.mesaDao.liberarMesaSemPedido(px.getId_mesa());

            Platform.runLater(() -> {
                Mensagem.mensagemAlerta("Esta conta já foi recebida!");
                if (SessaoController.pedidoCorrente != null
                        && (SessaoController.pedidoCorrente.getTipo_pedido().equalsIgnoreCase("D")
                        || SessaoController.pedidoCorrente.getTipo_pedido().equalsIgnoreCase("B"))) {
                    Modulo.toBalcao(conteudo);
                } else {
                    Modulo.toMesa2();
                }
            });

            return true;
        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    BigDecimal totalRecebido = SessaoController.defaultDao.pedidoRecebimentoService.CustomQueryBigdecimal("select sum(valor_recebido) valor from pedido_recebimento where id_pedido = " + p.getId_pedido() + " and status = 'Recebido'");
                    // When p has a received amount, or the stored receipts differ from the total,
                    // or it is already finished, the order is only closed if p's received amount
                    // already equals the total; otherwise it is closed from the summed receipts.
                    if ((p.getValor_recebido().doubleValue() != 0 && p.getValor_recebido() != null) || p.getTotal_pedido().doubleValue() != totalRecebido.doubleValue() || p.getSitucao().equals("Finalizado")) {
                        if (p.getValor_recebido().doubleValue() == p.getTotal_pedido().doubleValue() && !p.getSitucao().equals("Finalizado")) {
                            finalizarSituacaoConta(totalRecebido);
                        }
                    } else {
                        finalizarSituacaoConta(totalRecebido);
                    }
                }

                private void finalizarSituacaoConta(BigDecimal totalRecebido) {
                    p.setValor_recebido(totalRecebido);
                    System.out.println("p.getValor_recebido().doubleValue() " + p.getValor_recebido().doubleValue());
                    System.out.println("p.getTotal_pedido() " + p.getTotal_pedido());
                    // Amounts are compared as doubles, so equal values with different scales, such
                    // as 10.0 and 10.00, still match.
                    if (p.getValor_recebido().doubleValue() == p.getTotal_pedido().doubleValue()) {
                        p.setDt_fechamento(new Date());
                        p.setSitucao(PedidoStatus.Finalizado.getStatus());
                        p.setSincronizado(Boolean.TRUE);
                        SessaoController.defaultDao.pedidoService.merge(p);
                        Mensagem.mensagemAlerta("Esta conta já foi recebida!");
                        if (SessaoController.pedidoCorrente.getTipo_pedido().equalsIgnoreCase("D")
                                || SessaoController.pedidoCorrente.getTipo_pedido().equalsIgnoreCase("B")) {
                            Modulo.toBalcao(conteudo);
                        } else {
                            Modulo.toMesa2();
                        }
                    } else {
                        // When the sum does not reach the total, the new received amount is saved
                        // but the order stays open.
                        SessaoController.defaultDao.pedidoService.merge(p);
                    }
                }
            });

            return false;
        }
    }
}
