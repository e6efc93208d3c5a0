/*
 * Computes sales commission per user over a date range. pesquisar selects items of finalized
 * orders with a positive total, received at account closing in registers of type 'F' whose date
 * falls in the range. It can also restrict the items to those subject to the service fee, or to
 * one user. Items are grouped by user, and each user's commission is derived from the percentage
 * stored on their linked Colaborador. The results live in comissoes, which the table displays and
 * ImprimirContas passes to a Jasper report.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.ConferenciaComissao;
import com.obdanix.view.ConferenciaView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.chart.PieChart;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

public class ConferenciaComissaoController implements Initializable {

    public ObservableList<Usuario> usuarios = FXCollections.observableArrayList();
    /**
     * One row per user, rebuilt by each search and passed unchanged to the report.
     */
    public ObservableList<ConferenciaComissao> comissoes = FXCollections.observableArrayList();

    @FXML
    public ComboBox<Usuario> cbFuncionario;
    @FXML
    public Button btnPesquisar;
    @FXML
    public Button btnImprimir;
    @FXML
    public TableView<ConferenciaComissao> tblComissoes;
    @FXML
    public TableColumn<ConferenciaComissao, String> colFuncionarios;
    @FXML
    public TableColumn<ConferenciaComissao, String> colTotalVendas;
    @FXML
    public TableColumn<ConferenciaComissao, String> colPercentual;
    @FXML
    public TableColumn<ConferenciaComissao, String> colValor;
    @FXML
    public PieChart chartVendas;
    @FXML
    public DatePicker iptPeriodoInicial;
    @FXML
    public DatePicker iptPeriodoFinal;
    @FXML
    private Label lblTotal;

    @FXML
    private RadioButton radiocbTaxa;
    @FXML
    private RadioButton radioTodas;


    @Override
    public void initialize(URL url, ResourceBundle rb) {
        new ConferenciaView(this);
        // Searches start in "all items" mode, with the service-fee filter off.
        radioTodas.selectedProperty().setValue(true);
        radiocbTaxa.selectedProperty().setValue(false);

        // Each listener sets both buttons from the new value, so changing one forces the other
        // into the opposite state. The nested setValue calls fire the other listener, but that
        // listener only sets values that are already current, so no further change events follow.
        radioTodas.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            if (newValue) {
                radioTodas.selectedProperty().setValue(true);
                radiocbTaxa.selectedProperty().setValue(false);
            } else {
                radioTodas.selectedProperty().setValue(false);
                radiocbTaxa.selectedProperty().setValue(true);
            }
        });

        radiocbTaxa.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            if (newValue) {
                radioTodas.selectedProperty().setValue(false);
                radiocbTaxa.selectedProperty().setValue(true);
            } else {
                radioTodas.selectedProperty().setValue(true);
                radiocbTaxa.selectedProperty().setValue(false);
            }
        });
    }

    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(iptPeriodoFinal.getScene());
    }

    @FXML
    private void pesquisar(ActionEvent event) {
        // Because the table shares this list, clearing it empties the table even when the new
        // search finds nothing.
        comissoes.clear();
        StringBuilder where = new StringBuilder();

        // Both dates become SQL date strings compared inclusively against t1.dt_caixa.
        String dataInicio = DataUtil.toDateYYYYMMDDSQL(DataUtil.asDate(iptPeriodoInicial.getValue()));
        String dataFim = DataUtil.toDateYYYYMMDDSQL(DataUtil.asDate(iptPeriodoFinal.getValue()));

        String sql = "SELECT t3.id_pedido_item, t3.agrupador, t3.balanca, t3.custo, t3.dt_alteracao, t3.dt_pedido, t3.evento, \n"
                + "t3.mensagem, t3.observacao, t3.preco, t3.produto, t3.quantidade, t3.quantidade_cancelada, t3.sabores_pizza, t3.sistema, \n"
                + "t3.situacao, t3.solicitante, t3.total, t3.transferencia_destino, t3.transferencia_origem, t3.transferido, t3.id_pedido, \n"
                + "t3.id_produto, t3.id_setor, t3.id_usuario FROM pedido_item t3, caixa_item t2, caixa t1, pedido t0 \n"
                + "WHERE ((((((((((((t3.id_pedido = t0.id_pedido) AND (t2.id_caixa = t1.id_caixa)) AND (t0.situcao = 'Finalizado')) \n"
                + "AND (t2.tipo = 'Recebimento')) AND (t1.tipo = 'F')) AND (t1.situacao IN ('Fechado','Aberto','Aguardando Conferência'))) AND (t0.total_pedido > 0)) \n"
                + "AND (t2.estornado = 0)) AND (t2.id_pedido = t0.id_pedido)) AND (t2.recebimento_encerramento_conta = 1)) AND \n"
                + "(t1.dt_caixa >= '" + dataInicio + "')) AND (t1.dt_caixa <= '" + dataFim + "'))";

        // Both optional filters begin with " and", so they extend the WHERE clause. The
        // service-fee filter is added before the user filter.
        if(radiocbTaxa.isSelected()){
            sql = sql.concat(" and t3.incide_taxa_servico = 1 and t0.taxa_servico > 0");
        }
        // The printed SQL omits the user condition, which is appended afterwards.
        System.out.println("SQL " + sql);

        if (cbFuncionario.getValue() != null) {
            where.append(" and t3.id_usuario = ").append(cbFuncionario.getValue().getId_usuario());
            sql = sql + where.toString();
        }

        List<Pedido_item> pedidos = SessaoController.defaultDao.pedidoItemService.customSelect(sql, new Pedido_item());

        if (pedidos.size() > 0) {

            // One ConferenciaComissao is produced per distinct id_usuario among the returned
            // items.
            Map<Integer, List<Pedido_item>> result = pedidos.stream().collect(Collectors.groupingBy(p -> p.getId_usuario()));
            Collection<List<Pedido_item>> listOfList = result.values();

            for (List<Pedido_item> list : listOfList) {
                ConferenciaComissao cc = new ConferenciaComissao();
                // The name comes from the user record. The percentage comes from the linked
                // colaborador, or is zero when there is none.
                Usuario usuario = SessaoController.defaultDao.usuarioService.getByID(list.get(0).getId_usuario(), new Usuario());
                Colaborador colaborador = new Colaborador();
                cc.setNome(usuario.getUsuario());
                cc.setId_usuario(list.get(0).getId_usuario());
                if (usuario.getId_colaborador() != null) {
                    colaborador = SessaoController.defaultDao.colaboradorService.getByID(usuario.getId_colaborador(), new Colaborador());
                    cc.setComissao(colaborador.getComissao());
                } else {
                    cc.setComissao(BigDecimal.ZERO);
                }
                cc.setTotalVendas(list.stream().map((m) -> (m.getTotal())).reduce(BigDecimal.ZERO, BigDecimal::add));

                // A collaborator with a null commission is also treated as zero, so the comparison
                // below never sees null.
                if (cc.getComissao() == null) {
                    cc.setComissao(new BigDecimal(BigInteger.ZERO));
                }

                if (cc.getComissao().doubleValue() > 0) {
                    // The value is total × percentage / 100, truncated to 2 decimals. Example:
                    // 1234.56 × 10 = 12345.60, and dividing by 100 gives 123.456, stored as
                    // 123.45.
                    cc.setValorPagar(cc.getTotalVendas().multiply(cc.getComissao()).divide(new BigDecimal(100), 2, RoundingMode.DOWN));
                } else {
                    cc.setValorPagar(BigDecimal.ZERO);
                }

                comissoes.add(cc);
            }

            tblComissoes.setItems(comissoes);
            // The label sums total sales, not commission amounts; it is updated only when the
            // search returns items.
            lblTotal.setText(OUtils.formataParaMoeda(comissoes.stream().map((m) -> (m.getTotalVendas())).reduce(BigDecimal.ZERO, BigDecimal::add)));
        }
    }

    @FXML
    private void ImprimirContas(ActionEvent event) {
        // The report receives an empty parameter map along with the rows from the last search.
        RelatorioUtil.imprimir(new HashMap(), comissoes, "COMPROVANTE_COMISSAO_COMPLETO.jasper");
    }
}
