/*
 * Builds the card-payment check for the session's current cash register. It reads the register's
 * unreversed card receipts and turns each one into a Pedido_recebimento. That object is loaded
 * directly, or assembled from an advance and its Recebimento. Each one is then converted into a
 * ConferenciaCartao row, with the administradora and bandeira names looked up by id. pesquisar
 * fills both shared lists: a detailed one and a summary grouped by bandeira and tipo. imprimir
 * only reads those lists, so it prints whatever the last search produced, and its button stays
 * disabled while the detailed list is empty.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Recebimento;
import com.obdanix.paf.util.ImpressaoUtils;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.ConferenciaCartao;
import com.obdanix.view.ConferenciaCartaoView;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

public class ConferenciaCartoesController implements Initializable {

    /**
     * Detailed rows, one per receipt. pesquisar clears and refills this same instance so that the
     * print-button binding and the table keep tracking it. imprimir reads it for the totals and
     * for the "Analítico" report.
     */
    public ObservableList<ConferenciaCartao> conferencias = FXCollections.observableArrayList();
    /**
     * Summary rows, one per bandeira and tipo pair, rebuilt by pesquisar and used for the
     * "Sintético" report.
     */
    public ObservableList<ConferenciaCartao> conferenciasSintetica = FXCollections.observableArrayList();

    @FXML
    public TextField iptCaixa;
    @FXML
    public TextField iptOperador;
    @FXML
    public ComboBox<String> cbTipo;
    @FXML
    public TableView<ConferenciaCartao> tblCartoes;
    @FXML
    public TableColumn<ConferenciaCartao, String> colOperadora;
    @FXML
    public TableColumn<ConferenciaCartao, String> colBandeira;
    @FXML
    public TableColumn<ConferenciaCartao, String> colTipo;
    @FXML
    public TableColumn<ConferenciaCartao, String> colValor;
    @FXML
    public TableColumn<ConferenciaCartao, String> colDataHora;
    @FXML
    public AnchorPane conteudo;
    @FXML
    public Label lblTotal;
    @FXML
    public Label lblTotalCredito;
    @FXML
    public Label lblTotalDebito;
    @FXML
    public Button btnImprimir;
    @FXML
    public TableView<ConferenciaCartao> tblCartoesSintetico;
    @FXML
    public TableColumn<ConferenciaCartao, String> colBandeiraSintetico;
    @FXML
    public TableColumn<ConferenciaCartao, String> colTipoSintetico;
    @FXML
    public TableColumn<ConferenciaCartao, String> colValorSintetico;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        new ConferenciaCartaoView(this);
        // The binding watches this exact list object, so replacing the field with a new list would
        // leave the button tied to the old one.
        btnImprimir.disableProperty().bind(Bindings.isEmpty(conferencias));
    }

    @FXML
    private void sair(ActionEvent event) throws IOException {
        Modulo.toConferenciasCaixa(conteudo);
    }

    @FXML
    public void pesquisar(ActionEvent event) {
        // Keeps only card payments of type Recebimento that are not reversed and that belong to
        // the register held in SessaoController.caixaCorrente.
        String sql = "select * from caixa_item where forma_quitacao = 'Cartão' and estornado = 0 and tipo = 'Recebimento' and id_caixa = " + SessaoController.caixaCorrente.getId_caixa();
        List<Caixa_item> itens = SessaoController.defaultDao.caixaItemService.customSelect(sql, new Caixa_item());

        List<Pedido_recebimento> recebimentos = new ArrayList<>();

        // Each caixa item yields exactly one Pedido_recebimento. Items with an order receipt are
        // fetched with status 'Recebido'. Items without one are treated as advances.
        for (Caixa_item ci : itens) {
            if (ci.getId_pedido_recebimento() != null) {
                recebimentos.add(SessaoController.defaultDao.pedidoRecebimentoService.getByIDCustomQuery("select * from pedido_recebimento where id_pedido_recebimento = " + ci.getId_pedido_recebimento() + " and status = 'Recebido'", new Pedido_recebimento()));
            } else {
                // The advance supplies date and value. Its Recebimento supplies bandeira and
                // administradora_tipo, and that tipo record supplies the administradora id.
                Adiantamento a = SessaoController.defaultDao.adiantamentoService.getByID(ci.getId_adiantamento(), new Adiantamento());
                Recebimento rec = SessaoController.defaultDao.recebimentoService.getByID(a.getId_recebimento(), new Recebimento());

                Pedido_recebimento pr = new Pedido_recebimento();
                pr.setDt_recebimento(a.getData());
                pr.setValor_recebido(a.getValor());
                pr.setId_forma_quitacao(ci.getId_forma_quitacao());

                Administradora_tipo at = SessaoController.defaultDao.administradoraTipoService.getByID(rec.getId_administradora_tipo(), new Administradora_tipo());

                pr.setId_administradora(at.getId_administradora());
                pr.setId_bandeira(rec.getId_bandeira());
                // The caixa item id is stored in the id_pedido_recebimento slot, so rows built
                // from advances still carry an identifier into ConferenciaCartao.
                pr.setId_pedido_recebimento(ci.getId_caixa_item());
                pr.setId_administradora_tipo(at.getId_administradora_tipo());
                recebimentos.add(pr);
            }
        }

        List<ConferenciaCartao> conferencias = new ArrayList<>();
        for (Pedido_recebimento recebimento : recebimentos) {

            try {

                // The tipo code is queried per receipt. The filter below compares it with "C" or
                // "D".
                String tipo = SessaoController.defaultDao.administradoraTipoService.CustomQueryString("select tipo from administradora_tipo where id_administradora_tipo = " + recebimento.getId_administradora_tipo());

                if (cbTipo.getValue() == null || cbTipo.getValue().equals("Todos")) {
                    conferencias.add(new ConferenciaCartao(getAdministradora(recebimento), getBandeira(recebimento), tipo, recebimento.getValor_recebido(), OUtils.formataDataTime(recebimento.getDt_recebimento()), recebimento.getId_pedido_recebimento()));
                } else {
                    if (tipo.equals("Crédito".equals(cbTipo.getValue()) ? "C" : "D")) {
                        conferencias.add(new ConferenciaCartao(getAdministradora(recebimento), getBandeira(recebimento), tipo, recebimento.getValor_recebido(), OUtils.formataDataTime(recebimento.getDt_recebimento()), recebimento.getId_pedido_recebimento()));
                    }
                }

            } catch (Exception e) {
                // An exception on one receipt only logs it and drops that row; the loop carries on
                // with the rest.
                e.printStackTrace();
                System.out.println("recebimento " );
            }
        }

        // Cleared and refilled in place rather than reassigned, to preserve the binding set in
        // initialize.
        this.conferencias.clear();
        this.conferencias.addAll(conferencias);
        tblCartoes.setItems(this.conferencias);
        // The total is a BigDecimal sum seeded with zero, so an empty result displays a formatted
        // zero.
        lblTotal.setText(OUtils.formataParaMoeda(this.conferencias.stream().map((m) -> (m.getValor())).reduce(BigDecimal.ZERO, BigDecimal::add)));

        /**
         * INICAR SINTETICO
         */
        conferenciasSintetica.clear();
        conferenciasSintetica.addAll(conferenciasSintetica);

        // Groups by bandeira, then by tipo inside each group, giving one summary row per pair in
        // HashMap iteration order. Example: brand A credit 10 and 5 plus brand A debit 7 gives (A,
        // C, 15) and (A, D, 7).
        Map<String, List<ConferenciaCartao>> result = this.conferencias.stream().collect(Collectors.groupingBy(p ->p.getBandeira()));
        Collection<List<ConferenciaCartao>> conferenciasPorBandeira= result.values();

        for (List<ConferenciaCartao> list : conferenciasPorBandeira){
            Map<String, List<ConferenciaCartao>> conferenciasPorTipoMap = list.stream().collect(Collectors.groupingBy(ConferenciaCartao::getTipo));
            Collection<List<ConferenciaCartao>> conferenciaPorTipo= conferenciasPorTipoMap.values();
            for (List<ConferenciaCartao> list2 : conferenciaPorTipo){
                // Lists from groupingBy are never empty, so get(0) always supplies the shared
                // bandeira and tipo for the group.
                conferenciasSintetica.add(new ConferenciaCartao(list2.get(0).getBandeira(),list2.get(0).getTipo(),list2.stream().map((mm) -> (mm.getValor())).reduce(BigDecimal.ZERO, BigDecimal::add)));
            }
        }

        tblCartoesSintetico.setItems(conferenciasSintetica);

    }

    /**
     * Runs one name query per row; the bandeira id is concatenated directly into the SQL.
     */
    private static String getBandeira(Pedido_recebimento recebimento) {
        return SessaoController.defaultDao.bandeiraService.CustomQueryString("select nome from bandeira where id_bandeira = " + recebimento.getId_bandeira());
    }

    private static String getAdministradora(Pedido_recebimento recebimento) {
        return SessaoController.defaultDao.administradoraService.CustomQueryString("select nome from administradora where id_administradora = " + recebimento.getId_administradora());
    }


    @FXML
    private void imprimir(ActionEvent event) {
        // The answer picks the list to print: "Analítico" sends the detailed rows, and any other
        // answer sends the summary.
        String tipoImpressao = Mensagem.choiceOneTwo("Analítico", "Sintético", "Qual forma deseja imprimir!", "");

        Map parametros = new HashMap();
        parametros.put("caixa", OUtils.formataData(SessaoController.caixaCorrente.getDt_caixa()));
        parametros.put("operador", SessaoController.usuarioCorrente.getUsuario());
        // Credit and debit totals always come from the detailed list, whichever report is chosen.
        // Rows with a tipo other than "C" or "D" count in neither total.
        parametros.put("totalCredito", OUtils.formataParaMoeda(conferencias.stream()
                .filter(p -> p.getTipo().equals("C"))
                .map((m2) -> (m2.getValor()))
                .reduce(BigDecimal.ZERO, BigDecimal::add)));
        parametros.put("totalDebito", OUtils.formataParaMoeda(conferencias.stream()
                .filter(p -> p.getTipo().equals("D"))
                .map((m2) -> (m2.getValor()))
                .reduce(BigDecimal.ZERO, BigDecimal::add)));
        // pTotal is the unformatted BigDecimal sum of the credit and debit totals, unlike the two
        // formatted string totals above.
        parametros.put("pTotal", conferencias.stream()
                .filter(p -> p.getTipo().equals("C"))
                .map((m2) -> (m2.getValor()))
                .reduce(BigDecimal.ZERO, BigDecimal::add)
                .add(
                        conferencias.stream()
                                .filter(p -> p.getTipo().equals("D"))
                                .map((m2) -> (m2.getValor()))
                                .reduce(BigDecimal.ZERO, BigDecimal::add)
                )
        );
        // The instance is built from the default printer's origin before the static
        // ImpressaoUtils.impressao is used on the next line.
        new ImpressaoUtils(SessaoController.impressoraPadrao.getOrigem());

        ImpressaoUtils.impressao.conferenciaCartao(parametros, tipoImpressao.equals("Analítico")?conferencias:conferenciasSintetica,tipoImpressao, SessaoController.impressoraPadrao.getImpressora());
    }
}
