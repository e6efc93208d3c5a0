/*
 * Shows the detail window for one order and offers reprinting and a tasting toggle for its table.
 * The order and table reach it through static fields that the caller sets before the FXML loads;
 * initialize resets recebimentos and hands the controller, with its public fields, to
 * DetalheContaView. reimprimir picks a printing route from the order type, and for counter orders
 * with a password it calls imprimirSenha, which checks company parameters and then prints either
 * plain text or a Jasper report depending on the default printer.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.Impressora;
import com.obdanix.view.DetalheContaView;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class DetalheContaController implements Initializable {

    /**
     * Static and shared by every instance; the opener sets mesa and pedido before this window
     * loads.
     */
    public static Mesa mesa;
    public static Pedido pedido;
    /**
     * Created once when the class loads and shared across windows; reimprimir passes it to
     * imprimirSenha as the item list.
     */
    public static ObservableList<Pedido_item> itens = FXCollections.observableArrayList();
    public static ObservableList<Pedido_recebimento> recebimentos;

    @FXML
    public Text lblTituloConta;
    @FXML
    public Label lblConta;
    @FXML
    public Label lblAbertura;
    @FXML
    public Label lblFechamento;
    @FXML
    public Label lblCliente;
    @FXML
    public Label lblTotal;
    @FXML
    public Label lblRecebido;
    @FXML
    public Label lblCouvert;
    @FXML
    public Label lblForma;
    @FXML
    public Label lblTaxaServico;
    @FXML
    public Label lblTaxaEntrega;
    @FXML
    public Label lblDesconto;
    @FXML
    public Label lblDescontoCliente;
    @FXML
    public Label lblAcrescimo;
    @FXML
    public Label lblSituacao;
    @FXML
    public Label lblTelefone;
    @FXML
    public Label lblEndereco;
    @FXML
    public Label lblOrigem;
    @FXML
    public Label lblTipoConta;

    @FXML
    public TableView<Pedido_item> tblMovimentacao;

    @FXML
    public TableColumn<Pedido_item, String> colSituacao;

    @FXML
    public TableColumn<Pedido_item, VBox> colProduto;

    @FXML
    public TableColumn<Pedido_item, String> colHora;

    @FXML
    public TableColumn<Pedido_item, String> colAtendente;

    @FXML
    public TableColumn<Pedido_item, String> colTerminal;

    @FXML
    public TableColumn<Pedido_item, String> colTransferido;

    @FXML
    public TableColumn<Pedido_item, String> colTotal;

    @FXML
    public TableColumn<Pedido_recebimento, String> colRecebimentoHora;

    @FXML
    public TableColumn<Pedido_recebimento, String> colRecebimentoValor;

    @FXML
    public TableColumn<Pedido_recebimento, String> colRecebimentoNome;

    @FXML
    public TableColumn<Pedido_recebimento, String> colRecebimentoForma;

    @FXML
    public TableColumn<Pedido_recebimento, String> colStatus;

    @FXML
    public TableView<Pedido_recebimento> tblRecebimentos;

    @FXML
    public Button btnReimprimir;

    @FXML
    public Button btnDegustacao;
    @FXML
    public FontAwesomeIconView iconDegustacao;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Unlike itens, recebimentos is replaced with a new list each time a window opens.
        recebimentos = FXCollections.observableArrayList();
        // The view is given this controller; the local reference is not kept after initialize.
        DetalheContaView detalheContaView = new DetalheContaView(this);
    }

    @FXML
    public void sair(ActionEvent event) {
        // Any control in the scene could reach the window; lblAbertura is used.
        Modulo.fecharJanela(lblAbertura.getScene().getWindow());
    }


    @FXML
    private void degustar(ActionEvent event) {
        // Does nothing unless the company's tasting mode is on.
        if (SessaoController.parametroEmpresaLogado.getModo_degustacao()) {
            Mesa m = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
            // Flips degustacao_ativa on the Mesa just loaded by id, tells the user the new state,
            // then closes the window.
            if (m.getDegustacao_ativa()) {
                m.setDegustacao_ativa(Boolean.FALSE);
                MetreMessage.dialogInformacao("Saiu da degustação!", null, null);
            } else {
                m.setDegustacao_ativa(Boolean.TRUE);
                MetreMessage.dialogInformacao("Entrou na degustação!", null, null);
            }
            sair(event);
        }
    }

    @FXML
    private void reimprimir(ActionEvent event) {
        try {
            // Used only as the receiver for ItensMontagensRegistradosCancelados.
            Pedido_item pros = new Pedido_item();
            System.out.println("pedido.getTipo_pedido() " + pedido.getTipo_pedido());
            // "M" prints the table account with its loaded items, "D" prints a delivery receipt,
            // "B" prints a password slip when a password exists and otherwise the same account
            // print as "M"; any other code prints nothing.
            if (pedido.getTipo_pedido().equals("M")) {
                //Imprimir pedido de mesa
                SessaoController.defaultDao.pedidoDao.imprimirConta(pedido,
                        SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa()),
                        pros.ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido), pedido));
            } else if (pedido.getTipo_pedido().equals("D")) {
                //Imprime pedido de delivery
                RelatorioUtil.imprimirComprovanteDelivery(pedido, "");
            } else if (pedido.getTipo_pedido().equals("B")) {

                // An empty password prints as "S/SENHA"; the items come from the shared itens
                // list, not from a fresh load.
                if (pedido.getSenha() != null) {
                    //imprimir pedido de balcao com senha
                    imprimirSenha(pedido.getSenha().isEmpty() ? "S/SENHA" : pedido.getSenha(), itens);
                } else {
                    SessaoController.defaultDao.pedidoDao.imprimirConta(pedido,
                            SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa()),
                            pros.ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido), pedido));
                }

            }
        } catch (Exception e) {
            // Any failure, including a null order type, is printed and logged, and the window
            // stays open.
            e.printStackTrace();
            LogUtils.error(e);
        }
    }

    private void imprimirSenha(String senha, List<Pedido_item> lp) {

        // Both the print-after-counter-receipt and counter-password parameters must be on; each
        // missing one shows its own alert and nothing prints.
        if (SessaoController.parametroEmpresaLogado.getImprimi_apos_receber_balcao()) {
            //Balcão
            if (SessaoController.parametroEmpresaLogado.getGerar_senha_balcao()) {
                Impressora impre = SessaoController.impressoraPadrao;
                // Printer type "1" gets a fixed-width text slip; every other type goes through a
                // Jasper report.
                if ("1".equals(impre.getTipo())) {
                    // Quantity is left-aligned in 5 columns and product in 32, though product
                    // names are cut to 19 characters first.
                    String format = "%1$-5s %2$-32s\n";
                    StringBuilder sb = new StringBuilder();
                    sb.append(String.format(format, "QNT", "PRODUTO"));

                    lp.stream().forEach((pi) -> {
                        sb.append(String.format(format, pi.getQuantidade(), trataSubstring(pi.getProduto(), 19)));
                    });
                    sb.append("==========================================").append("\n");
                    sb.append("Aguarde ate ser produzido!").append("\n");
                    // The same slip is sent twice.
                    for (int ii = 0; ii < 2; ii++) {
                        ComprovantesFactory.comprovantePedidoBalcaoSenhaFinal(sb.toString(), senha,
                                impre.getImpressora(), pedido, "SUA SENHA");
                    }
                } else {

                    // pSenha starts as the bare password; the detailed branch overwrites it with a
                    // full sentence.
                    Map parametros = new HashMap();
                    parametros.put("pSenha", senha);
                    parametros.put("empresa_nome", SessaoController.empresaLogada.getNome_fantasia());
                    parametros.put("fone", SessaoController.empresaLogada.getTelefone());
                    if (SessaoController.parametroEmpresaLogado.getImprimir_itens_comprovante_senha()) {
                        parametros.put("pSenha", "Sua senha é " + senha);
                        parametros.put("total", pedido.getTotal_pedido());
                        // At 15 or more items, IS_IGNORE_PAGINATION is set, which JasperReports
                        // reads to render the report without page breaks.
                        if (lp.size() >= 15) {
                            parametros.put("IS_IGNORE_PAGINATION", true);
                        }
                        RelatorioUtil.imprimir(parametros, lp, "SENHA_PEDIDO_DETALHADO.jasper");
                    } else {
                        // The simple slip gets an empty data source, so only the parameters
                        // appear.
                        RelatorioUtil.imprimir(parametros, new ArrayList(), "SENHA_PEDIDO_BALCAO.jasper");
                    }
                }
            } else {
                Mensagem.mesagemAlerta("Parâmetro de impressão de balcão não habilitados!");
            }
        } else {
            Mensagem.mesagemAlerta("Parâmetro de impressão de balcão/senha não habilitados!");
        }
    }

    /**
     * Returns the first length characters when the text is longer, e.g. a 25-character name with
     * length 19 keeps 19; a null text throws.
     */
    public String trataSubstring(String texto, int length) {
        if (texto.length() > length) {
            return texto.substring(0, length);
        } else {
            return texto;
        }
    }

}
