/*
 * Lists finished orders closed within a date and time range, optionally only those paid with a
 * chosen payment form, and sends the items of the orders the user keeps checked to the series D
 * invoice controller. On start the columns are wired, the payment combo is filled and the range
 * defaults to today from 00:00 to 23:59. listarContas rebuilds the static contasSelecionadas list
 * and the table with every row checked. The row checkboxes add rows to and remove rows from that
 * list and refresh the total. gerar then walks the list and closes the window.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTimePicker;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.Contas;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.VBox;

public class ImportacaoPedidoNotaSerieDFXMLController implements Initializable {

    /**
     * Static, so every instance of this window shares it. It holds only the rows currently
     * checked: it is cleared and refilled by listarContas, edited by the checkbox listeners, and
     * read by gerar and atualizaTotal.
     */
    public static List<Contas> contasSelecionadas = new ArrayList<>();
    @FXML
    private JFXButton btnSair;
    @FXML
    private JFXButton btnGerar;
    @FXML
    private VBox vBox;
    @FXML
    private JFXDatePicker iptDataInicial;
    @FXML
    private JFXTimePicker iptHoraInicial;
    @FXML
    private JFXDatePicker iptDataFinal;
    @FXML
    private JFXTimePicker iptHoraFinal;
    @FXML
    private VBox vBoxArquivoMFD;
    @FXML
    private JFXComboBox<Forma_quitacao> cbFormaQuitacao;
    @FXML
    private TableColumn<Contas, JFXCheckBox> colSelecionado;
    @FXML
    private TableColumn<Contas, Integer> colConta;
    @FXML
    private TableColumn<Contas, String> colCliente;
    @FXML
    private TableColumn<Contas, BigDecimal> colValor;
    @FXML
    private TableColumn<Contas, Date> colData;
    @FXML
    private Label lbTotalSelecionado;
    @FXML
    private TableView<Contas> tbContas;
    @FXML
    private Label qtdeContas;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        carregaComponentes();
    }

    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(btnSair.getScene());
    }

    @FXML
    private void gerar(ActionEvent event) {
        try {
            // Items are read again from the database for each order rather than reused from the
            // listing, so the invoice gets the items as they stand at this moment.
            for (Contas conta : contasSelecionadas) {
                AppControllerController.notaSerieDController.adicionarListaPedidoItem(listaItens(conta.getIdPedido()));
            }
            Modulo.fecharJanela(btnSair.getScene());
        } catch (Exception e) {
            e.printStackTrace();
            MetreMessage.dialogAlert("Erro ao importar as contas para a nota série D", null, iptDataFinal.getScene().getWindow());
        }
    }

    @FXML
    private void listarContas(ActionEvent event) {
        try {
            // Cleared before the query so that a failed or empty search leaves an empty table,
            // because the finally block redraws from this list.
            contasSelecionadas.clear();
            // Joins date and time into one string, e.g. today with 00:00 gives "<today> 00:00:00",
            // matching the "between" bounds on dt_fechamento.
            String dataIni = Util.formataLocalDate(iptDataInicial.getValue(), "yyyy-MM-dd") + " " + Util.formataLocalTime(iptHoraInicial.getValue(), "HH:mm:ss");
            String dataFim = Util.formataLocalDate(iptDataFinal.getValue(), "yyyy-MM-dd") + " " + Util.formataLocalTime(iptHoraFinal.getValue(), "HH:mm:ss");
            StringBuilder sql = new StringBuilder();
            sql.append("select * from pedido  p")
                    .append(" where p.dt_fechamento")
                    .append(" between ").append("'").append(dataIni).append("' and '").append(dataFim).append("'")
                    .append(" and p.situcao = 'Finalizado'");
            // A null combo value, which is the blank first entry, means no payment-form filter;
            // otherwise only orders with a receipt of that form are kept.
            if (cbFormaQuitacao.getValue() != null) {
                sql.append(" and p.id_pedido in (select pr.id_pedido from pedido_recebimento pr")
                        .append(" where pr.id_forma_quitacao = ").append(cbFormaQuitacao.getValue().getId_forma_quitacao()).append(");");
            }
            List<Pedido> pedidosPorPeriodo = SessaoController.defaultDao.pedidoService.customSelect(sql.toString());
            if (pedidosPorPeriodo == null || pedidosPorPeriodo.isEmpty()) {
                MetreMessage.dialogAlert("Não foi localizado nenhum pedido nesse período!", null, iptDataInicial.getScene().getWindow());
                return;
            }
            for (Pedido pedido : pedidosPorPeriodo) {
                Contas conta = new Contas();
                String numMesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa()).getNumero_mesa();
                // The table number is stored as text; a non-numeric value throws here, the catch
                // reports an error, and the rows added before it are still shown by the finally
                // block.
                conta.setConta(Integer.parseInt(numMesa));
                conta.setData(pedido.getDt_fechamento());
                conta.setIdPedido(pedido.getId_pedido());
                conta.setIdCliente(pedido.getId_cliente());
                conta.setNomeCliente(SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(),
                        new Cliente()).getNome());
                // Every listed order starts checked, matching the checkbox cells, which are also
                // created checked.
                conta.setSelecionado(true);
                // Value is the sum of item totals, e.g. items of 10.00 and 5.50 give 15.50; an
                // order without items gives zero.
                conta.setValor(listaItens(pedido.getId_pedido()).stream().map(p -> p.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add));
                contasSelecionadas.add(conta);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Mensagem.mensagemErro("Erro ao listar os pedidos deste período!");
        } finally {
            tbContas.getItems().clear();
            qtdeContas.setText(contasSelecionadas.size() + "");
            tbContas.getItems().addAll(contasSelecionadas);
            atualizaTotal();
        }
    }

    private void carregaComponentes() {
        colConta.setCellValueFactory(new PropertyValueFactory<>("conta"));
        colCliente.setCellValueFactory(new PropertyValueFactory<>("nomeCliente"));
        colValor.setCellValueFactory(new PropertyValueFactory<>("valor"));
        colData.setCellValueFactory(new PropertyValueFactory<>("data"));
        // Each cell builds a new checkbox that starts checked. The value is set before the
        // listener is attached, so that initial check does not add the row a second time; later
        // toggles keep the shared list, the row's flag and the total in step.
        colSelecionado.setCellValueFactory(cellData -> {
            Contas conta = cellData.getValue();
            JFXCheckBox cb = new JFXCheckBox();
            cb.selectedProperty().setValue(true);
            cb.selectedProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    contasSelecionadas.add(conta);
                } else {
                    contasSelecionadas.remove(conta);
                }
                conta.setSelecionado(newValue);
                atualizaTotal();
            });
            return new SimpleObjectProperty(cb);
        });
        // The leading null entry lets the user return to "any payment form".
        cbFormaQuitacao.getItems().add(null);
        cbFormaQuitacao.getItems().addAll(SessaoController.defaultDao.formasQuitacaoService.list());
        iptDataInicial.setValue(LocalDate.now());
        iptHoraInicial.setValue(LocalTime.of(0, 0, 0));
        iptDataFinal.setValue(LocalDate.now());
        iptHoraFinal.setValue(LocalTime.of(23, 59, 0));
    }

    private void atualizaTotal() {
        // Sums only the checked rows; with none checked the label shows zero.
        BigDecimal totalSelecionado = contasSelecionadas.stream().map(c -> c.getValor()).reduce(BigDecimal.ZERO, BigDecimal::add);
        lbTotalSelecionado.setText(OUtils.formatToMoney(totalSelecionado));
    }

    private List<Pedido_item> listaItens(Integer pedido) {
        return SessaoController.defaultDao.pedidoDao.listaItensByPedido(pedido);
    }
}
