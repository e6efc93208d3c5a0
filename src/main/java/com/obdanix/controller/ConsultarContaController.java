/*
 * Shows the current session's order for a table and lets the user print the bill. On initialize it
 * copies the session's table and order into static fields and loads the order's items into an
 * observable list that backs the table view. It then sets up the columns and fills the summary
 * labels: opening time, couvert, product total, service fee, people and total. Customer name, CPF
 * and phone are looked up only when the order's client id is above 1. The tasting and
 * digital-waiter buttons are removed or hidden according to company parameters and integration
 * state. ESC closes the window and F10 prints the bill, with Jasper, file and printer errors shown
 * to the user and logged.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.awt.print.PrinterException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

import net.sf.jasperreports.engine.JRException;

public class ConsultarContaController implements Initializable
{

    /**
     * Static and overwritten from SessaoController on every initialize, so the most recently
     * opened view decides its value; imprimirContaSelecionada reads it together with pedido.
     */
    public static Mesa mesa;
    public static Pedido pedido;
    
    /**
     * Items as loaded in initialize; their contents are copied into itensData, which is what the
     * table and the calculation methods actually use.
     */
    private List<Pedido_item> itens;

    /**
     * Backing list of tblItens; calcularTotalPedido and calcularTotalProdutos sum over this list
     * rather than querying the DAO again.
     */
    final ObservableList<Pedido_item> itensData = FXCollections.observableArrayList();

    @FXML
    private Label lblMesaComanda;

    @FXML
    private Label lblHoraAbertura;

    @FXML
    private Label colValorCouvert;

    @FXML
    private Label lblTotalProdutos;

    @FXML
    private Label lblPercentualTaxaServico;

    @FXML
    private Label lblTaxaServico;

    @FXML
    private Label lblTotalConta;

    @FXML
    private Label lblNumeroPessoas;

    @FXML
    private Label lblCpf;

    @FXML
    private TableColumn<Pedido_item, String> colProduto;

    @FXML
    private TableColumn<Pedido_item, ?> colPreco;

    @FXML
    private TableColumn<Pedido_item, ?> colQuantidade;

    @FXML
    private TableColumn<Pedido_item, ?> colTotal;

    @FXML
    private TableColumn<Pedido_item, ?> colTaxa;

    @FXML
    private TableColumn<Pedido_item, String> colHora;

    @FXML
    private TableColumn<Pedido_item, String> colAtendente;

    @FXML
    private TableColumn<Pedido_item, String> colSituacao;

    @FXML
    private TableColumn<Pedido_item, ?> colRecado;

    @FXML
    private TableColumn<Pedido_item, ?> colGarcom;

    @FXML
    private TableView<Pedido_item> tblItens;

    @FXML
    private JFXButton btnSair;

    @FXML
    private TableColumn<Pedido_item, String> colTransferido;

    @FXML
    private AnchorPane conteudo;

    @FXML
    private TableColumn<Pedido_item, String> colRespCanc;

    @FXML
    private TableColumn<Pedido_item, String> colCobraTaxa;

    @FXML
    private Label lblNome;

    @FXML
    private Label lblFone;

    @FXML
    private HBox gridActions;

    @FXML
    public Button btnDegustacao;

    @FXML
    public Button btnGarcomDigital;

    @FXML
    public FontAwesomeIconView iconDegustacao;
    
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // The session values must be copied first, because the item load below uses
        // pedido.getId_pedido() and carregarColunas reads both fields.
        mesa = SessaoController.mesaCorrente;
        pedido = SessaoController.pedidoCorrente;

        itens = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido());
        itensData.addAll(itens);

        // Runs after the items are in itensData and after mesa and pedido are set, since it binds
        // the list and fills labels from them.
        carregarColunas();

        lblPercentualTaxaServico.setText("Taxa de Serviços:[" + SessaoController.parametroEmpresaLogado.getTaxa_servico() + "%]");

        // The handler is set on each direct child of conteudo rather than on the pane itself, so
        // ESC and F10 are caught when a key event reaches one of those children.
        conteudo.getChildren().forEach(n
                -> n.setOnKeyPressed(
                        event ->

                        {
                            if (event.getCode().equals(KeyCode.ESCAPE)) {
                                Modulo.fecharJanela(btnSair.getScene());
                            }
                            if (event.getCode().equals(KeyCode.F10)) {
                                imprimirContaSelecionada();
                            }
                        }));

        // Default shown when the client id is 1 or less; otherwise it is replaced by the query
        // result, which is the phone with the highest id_telefone for that client.
        String fone = "Não Informado";

        // Client ids of 1 or less skip every lookup, so the name and CPF labels keep whatever text
        // they already had.
        if (pedido.getId_cliente() > 1) {
            fone = SessaoController.defaultDao.telefoneService.CustomQueryString(
                    "Select t.numero from telefone t where t.id_cliente = " + pedido.getId_cliente() + " ORDER BY t.id_telefone DESC  limit 1");

            Cliente c = SessaoController.defaultDao.clienteDao.clientePorID(pedido.getId_cliente());
            if (c != null) {
                lblNome.setText(c.nome);
                lblCpf.setText(c.getCgcpf() != null ? c.getCgcpf() : "CPF não informado!");
            } else {
                lblNome.setText(mesa.getNome());
                lblCpf.setText("CPF não informado!");
            }
        }

        lblFone.setText(fone);

        // Without tasting mode the button is taken out of the layout entirely instead of only
        // being hidden.
        if (!SessaoController.parametroEmpresaLogado.getModo_degustacao()) {
            gridActions.getChildren().remove(btnDegustacao);
        } else {
            Mesa m = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
            // The button's text and bell glyph reflect the table's stored tasting flag: an active
            // flag offers to leave tasting and shows the slashed bell.
            if (m.getDegustacao_ativa()) {
                btnDegustacao.setText("Sair da Degustação");
                iconDegustacao.setGlyphName("BELL_SLASH");
                m.setDegustacao_ativa(false);
            } else {
                btnDegustacao.setText("Entrar em Degustação");
                iconDegustacao.setGlyphName("BELL");
            }
            SessaoController.defaultDao.mesaService.merge(m);
        }

        // The digital-waiter button is enabled only when integration services exist, the static
        // garcomPop is set and it is enabled; every other case hides it.
        if (SessaoController.integracoesServices != null) {
            if (IntegracoesServices.garcomPop != null) {
                if (IntegracoesServices.garcomPop.getHabilitado()) {
                    btnGarcomDigital.setDisable(false);
                } else {
                    btnGarcomDigital.setVisible(false);
                }
            } else {
                btnGarcomDigital.setVisible(false);
            }
        } else {
            btnGarcomDigital.setVisible(false);
        }

        // Orders with no external waiter order id lose the button from the layout, whatever
        // visibility was set just above.
        if (pedido.getId_order_garcom() == null) {
            gridActions.getChildren().remove(btnGarcomDigital);
        }

    }

    /**
     * Builds the text of the transfer column. Transferred items show the destination when their
     * situation is "Transferido" and the origin when it is "Registrado". A null or false flag, or
     * any other situation, gives an empty string. Example: a transferred item in "Registrado" with
     * origin 5 yields "Transf. da Mesa/Conta 5".
     */
    public String getTransferenciaInfo(Pedido_item pi)
    {
        if (pi.getTransferido() != null) {
            if (pi.getTransferido()) {
                if (pi.getSituacao().equals("Transferido")) {
                    return "Transf. para a Mesa/Conta " + pi.getTransferencia_destino();
                } else if (pi.getSituacao().equals("Registrado")) {
                    return "Transf. da Mesa/Conta " + pi.getTransferencia_origem();
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    private void carregarColunas()
    {
        // The product description is fetched through produtoDao each time a cell value is
        // requested, not cached per item.
        colProduto.setCellValueFactory(param
                -> new SimpleStringProperty(SessaoController.defaultDao.produtoDao.getDescricao(param.getValue().getId_produto())));

        colPreco.setCellValueFactory(new PropertyValueFactory<>("preco"));

        colQuantidade.setCellValueFactory(new PropertyValueFactory<>("quantidade"));

        colTotal.setCellValueFactory(new PropertyValueFactory<>("total"));

        // Shows "Não" when the item's fee flag is false and "Sim" otherwise.
        colCobraTaxa.setCellValueFactory(param
                -> new SimpleStringProperty(param.getValue().getIncide_taxa_servico() == false ? "Não" : "Sim"));

        colTaxa.setCellValueFactory(new PropertyValueFactory<>("taxa_servico_valor"));

        colHora.setCellValueFactory(param
                -> new SimpleStringProperty(OUtils.formataDataTime(param.getValue().getDt_pedido())));

        // The attendant name is looked up by user id for each cell.
        colAtendente.setCellValueFactory(param
                -> new SimpleStringProperty(SessaoController.defaultDao.usuarioDao.usuarioPorID(param.getValue().getId_usuario()).getNome()));

        colSituacao.setCellValueFactory(new PropertyValueFactory<>("situacao"));

        colRecado.setCellValueFactory(new PropertyValueFactory<>("mensagem"));

        colGarcom.setCellValueFactory(new PropertyValueFactory<>("id_order_item_garcom"));

        colTransferido.setCellValueFactory(param -> new SimpleStringProperty(getTransferenciaInfo(param.getValue())));

        colRespCanc.setCellValueFactory(param
                -> new SimpleStringProperty(param.getValue().getResponsavel_cancelamento()));

        // The style class name must match the stylesheet exactly as spelled here.
        colQuantidade.getStyleClass().add("colunm-center");
        colTransferido.getStyleClass().add("colunm-center");
        tblItens.setItems(itensData);

        lblHoraAbertura.setText(OUtils.formataDataTime(pedido.getDt_abertura()));
        lblMesaComanda.setText("Mesa " + mesa.getNumero_mesa().toString());

        colValorCouvert.setText(OUtils.formataParaMoeda(pedido.getCouvert()));

        // The product total comes from a fresh DAO load of the order's items, not from itensData,
        // and adds every item's total starting from zero.
        BigDecimal totalProdutos = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido).stream().map(e -> e.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
        lblTotalProdutos.setText(OUtils.formataParaMoeda(totalProdutos));
        // The fee is product total × order percentage / 100, truncated to 2 decimals: 123.45 × 10
        // = 1234.50, divided by 100 gives 12.345, shown as 12.34.
        lblTaxaServico.setText(OUtils.formataParaMoeda(totalProdutos.multiply(pedido.getTaxa_servico()).divide(new BigDecimal(100), 2, RoundingMode.DOWN)));

        lblNumeroPessoas.setText(pedido.getNumero_pessoas().toString());
        // The account total is the value stored on the order, not recomputed from the items.
        lblTotalConta.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido()));

        // Colors the situation cells: "Registrado" in green and any other non-null value in red;
        // null values leave the cell untouched.
        colSituacao.setCellFactory(param -> new TableCell<Pedido_item, String>()
        {
            @Override

            protected void updateItem(String item, boolean empty)
            {
                if (item != null) {
                    if (item.equals("Registrado")) {
                        setStyle("-fx-text-fill: green");
                        setText(item);
                    } else {
                        setStyle("-fx-text-fill: red");
                        setText(item);
                    }
                }
            }

        });
    }

    private Callback<TableColumn<Pedido_item, ?>, TableCell<Pedido_item, ?>> getCustomCellFactory(String texto)
    {
        return param -> {
            TableCell<Pedido_item, String> cell = new TableCell<Pedido_item, String>()
            {
                @Override
                public void updateItem(String item, boolean empty)
                {
                    if (item.equals("Registrado")) {
                        this.setText(item);
                        this.setStyle("-fx-text-fill: green;");
                    }
                }
            };

            return cell;
        };
    }

    @FXML
    private void sair(ActionEvent event)
    {
        // Closes the window through the scene of one of its nodes; the couvert label serves as
        // that node.
        Modulo.fecharJanela(colValorCouvert.getScene());
    }

    @FXML
    private void ImprimirConta(ActionEvent event)
    {
        imprimirContaSelecionada();
    }

    /**
     * Adds every item in itensData and then the service fee, which counts only items whose product
     * incurs the fee. Example: items of 30 and 20, only the 30 taxed, at a 10% rate give 50 + 3 =
     * 53.
     */
    public BigDecimal calcularTotalPedido()
    {

        BigDecimal total = new BigDecimal(BigInteger.ZERO);
        for (Pedido_item pi : itensData) {
            total = total.add(pi.getTotal());
        }

        return total.add(calcularTaxaServico());
    }

    /**
     * Returns zero when the session has no current table; otherwise it applies the session order's
     * percentage to the taxed products using BigDecimal division with no scale given.
     */
    public BigDecimal calcularTaxaServico()
    {
        if (SessaoController.mesaCorrente == null) {
            return new BigDecimal(BigInteger.ZERO);
        }
        return calcularTotalProdutos(true).multiply(SessaoController.pedidoCorrente.getTaxa_servico()).divide(new BigDecimal(100));
    }

    /**
     * With comTaxa true, only items whose product the DAO marks as incurring the service fee are
     * summed; with false, every item in itensData counts.
     */
    public BigDecimal calcularTotalProdutos(Boolean comTaxa)
    {
        BigDecimal total = new BigDecimal(BigInteger.ZERO);

        if (comTaxa) {
            List<Pedido_item> comTaxa_ = itensData.stream()
                    .filter(p
                            -> SessaoController.defaultDao.produtoDao.isIncideTaxaServico(p.getId_produto()))
                    .collect(Collectors.toList());

            for (Pedido_item pi : comTaxa_) {
                total = total.add(pi.getTotal());
            }
        } else {
            for (Pedido_item pi : itensData) {
                total = total.add(pi.getTotal());
            }
        }
        return total;
    }

    /**
     * Prints from a fresh item load rather than the displayed list, and each checked exception
     * gets its own user message plus a SEVERE log entry.
     */
    private void imprimirContaSelecionada()
    {
        try {
            SessaoController.defaultDao.pedidoDao.imprimirConta(pedido, mesa, SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido));
        } catch (JRException ex) {
            Mensagem.mensagemErro("Erro com o jasper. Veja o log!");
            Logger.getLogger(ConsultarContaController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Mensagem.mensagemErro("Arquivo do relatório não encontrado!");
            Logger.getLogger(ConsultarContaController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (PrinterException ex) {
            Mensagem.mensagemErro("Problemas com a impressora. Teste-a!");
            Logger.getLogger(ConsultarContaController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Acts only when tasting mode is on: it flips the flag on the Mesa loaded by the order's table
     * id, tells the user the new state and closes the window.
     */
    @FXML
    private void degustar(ActionEvent event)
    {
        if (SessaoController.parametroEmpresaLogado.getModo_degustacao()) {
            Mesa m = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
            if (m.getDegustacao_ativa()) {
                m.setDegustacao_ativa(false);
                MetreMessage.dialogInformacao("Saiu da degustação!", null, null);
            } else {
                m.setDegustacao_ativa(true);
                MetreMessage.dialogInformacao("Entrou na degustação!", null, null);
            }
            sair(event);
        }
    }

    /**
     * Puts the external order id into the session for the detail window to read, then opens that
     * window owned by this one.
     */
    @FXML
    private void atualizarGarcomDigital(ActionEvent event)
    {
        SessaoController.idGarcom = pedido.getId_order_garcom();
        Modulo.novaJanelaAnchorDecoratedREsize(getClass().getResource("/fxml/DetalheGarcomDigital.fxml"), btnGarcomDigital.getScene().getWindow(), false);
    }
}
