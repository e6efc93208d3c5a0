/*
 * Applies or removes a surcharge on the order currently being closed by the account-closing
 * screen. The static contaController must be set before the view loads; initialize takes its
 * order, the order's current surcharge and the amount still due, and builds AcrescimoView and the
 * on-screen keyboard. Confirming writes an audit record, adds acrescimo to the order total,
 * persists the order, updates the optional GarçomPop integration and the table, and in some cases
 * mirrors the change to a second database. Removing recomputes the total from the items. Both
 * paths end with contaController.init() so the account screen shows the new values.
 */
package com.obdanix.controller.external;

import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.components.Teclado;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.view.AcrescimoView;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class CaixaAcrescimoController implements Initializable {

    public String situacaoCorrente;
    AcrescimoView acrescimoView;
    public BigDecimal acrescimo;
    public Pedido pedido;
    public BigDecimal valorPedido;
    public static FechamentoContaController contaController;

    @FXML
    public Button btnConfirmar;
    @FXML
    public Button btnCancelar;
    public GridPane gridPrincipal;
    @FXML
    public TextField iptAcrescimoDinheiro;
    @FXML
    public TextField iptAcrescimoPercentual;
    public VBox boxTotal;
    @FXML
    public Text lvlNovoValor;
    @FXML
    public Text lblTotalPedido;
    @FXML
    public Text lblTotalDesconto;
    @FXML
    public Button btnSituacao;
    @FXML
    public AnchorPane teclado;
    @FXML
    public Text lblAcrescimoPermitido;
    @FXML
    public Label lblAcrescimo;
    @FXML
    public Label lblPercent;
    @FXML
    public VBox vBox;
    @FXML
    public VBox vBoxPreco;
    @FXML
    public VBox vBoxPercentual;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        situacaoCorrente = "D";
        pedido = contaController.pedido;
        // acrescimo starts as the order's stored surcharge; confirmarAcrescimo uses whatever value
        // it holds when it runs.
        acrescimo = pedido.getAcrescimo();

        // Amount still due, e.g. a total of 150.00 with 50.00 received gives 100.00. It is
        // computed once here, before any surcharge is added, and confirmarAcrescimo later writes
        // this same value to the table's valor_total.
        valorPedido = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
        // AcrescimoView receives this controller, and mudarSituacao delegates to it.
        acrescimoView = new AcrescimoView(this);

        teclado.getChildren().add(new Teclado(2, 109, 87));
        Platform.runLater(() -> iptAcrescimoDinheiro.requestFocus());
    }

    /**
     * Realiza o processo de confirmação do acréscimo no pedido e conta
     *
     * @param event
     */
    @FXML
    public void confirmar(ActionEvent event) {
        confirmarAcrescimo();
    }

    /**
     * Lógica que realiza o acréscimo no pedido e conta, também faz atualização
     * de valores caso o garçom pop esteja ativo
     */
    public void confirmarAcrescimo() {

        // The audit record is inserted before the order is changed and names the order, the table
        // number and the value granted, along with the user, IP and host name.
        Auditoria auditoria = new Auditoria();
        auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        auditoria.setData(new Date());
        auditoria.setHora(new Date());
        auditoria.setDescricao("Conceder acréscimo no pedido " + contaController.pedido.getId_pedido() + " da conta " + contaController.mesaReceber.getNumero_mesa() + " . Valor concedido " + acrescimo + ".");
        auditoria.setAcao("Acréscimo de Conta.");
        auditoria.setData_corrida(new Date());
        auditoria.setIp(SessaoController.ipMaquina);
        auditoria.setSession_id("Host: " + OUtils.getNamePC());
        SessaoController.defaultDao.auditoriaService.insert(auditoria);

        pedido.setAcrescimo(acrescimo);
        // The surcharge is added on top of the stored total, e.g. 100.00 plus 10.00 gives 110.00.
        pedido.setTotal_pedido(pedido.getTotal_pedido().add(acrescimo));
        SessaoController.defaultDao.pedidoService.merge(pedido);
        // Session and account controller are pointed at the updated order so later screens read
        // the new total.
        SessaoController.pedidoCorrente = pedido;
        contaController.pedido = pedido;

        // Checked in this order so the integration is only called when the service exists and
        // GarçomPop is present and enabled.
        if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null
                && IntegracoesServices.garcomPop.getHabilitado()) {
            IntegracoesServices.garcomPop.autalizarValores(pedido);
        }

        // The window closes before the table update and the refresh of the account screen below.
        Modulo.fecharJanela(btnConfirmar.getScene());

        // Table values are only touched for orders that belong to a table.
        if (pedido.getId_mesa() != null) {
            contaController.mesaReceber.setValor_total(valorPedido);
            SessaoController.defaultDao.mesaService.merge(contaController.mesaReceber);
            // Mirroring to the homologation database happens only when tipoSistema is exactly
            // "Produção", the order has a num_pedido and the company has dados_seguros set.
            // num_pedido is used there both as the order id and as the table number.
            if (SessaoController.tipoSistema.equals("Produção") && pedido.getNum_pedido() != null && SessaoController.empresaLogada.getDados_seguros()) {
                SqlMap<Pedido> pedidoService = new SqlMap<>(new Pedido(), Conexao.getSql2oHomologacao());
                pedidoService.CustomMerge("update pedido  set acrescimo = " + pedido.getAcrescimo() + ", total_pedido = " + pedido.getTotal_pedido() + " where id_pedido = " + pedido.getNum_pedido());
                pedidoService.CustomMerge("update mesa  set valor_total = " + pedido.getTotal_pedido() + " where numero_mesa = " + pedido.getNum_pedido());
            }
        }
        contaController.init();
    }

    @FXML
    public void cancelar(ActionEvent event) {
        Modulo.fecharJanela(btnCancelar.getScene());
    }

    @FXML
    public void mudarSituacao(ActionEvent event) {
        acrescimoView.changeSituacao();
    }

    @FXML
    private void removerAcrescimo(ActionEvent event) {
        // Rather than subtracting the surcharge, the total is rebuilt from the items: products
        // minus received, plus service fee, delivery fee and couvert, minus discount. E.g.
        // products 100, received 20, service 10, delivery 0, couvert 5, discount 5 gives 90.
        BigDecimal totalProdutos = SessaoController.defaultDao.produtoService.CustomQueryBigdecimal("select sum(pi.total) total from pedido_item pi where id_pedido = " + contaController.pedido.getId_pedido());
        BigDecimal recebido = contaController.pedido.getValor_recebido();
        BigDecimal acrescimo = contaController.pedido.getAcrescimo();
        BigDecimal desconto = contaController.pedido.getDesconto();
        BigDecimal taxaServico = SessaoController.defaultDao.produtoService.CustomQueryBigdecimal("select sum(pi.taxa_servico_valor) total from pedido_item pi where id_pedido = " + contaController.pedido.getId_pedido());
        BigDecimal taxaEntrega = contaController.pedido.getTaxa_entrega();
        BigDecimal couvert = contaController.pedido.getCouvert();

        BigDecimal total = ((totalProdutos.subtract(recebido)).add(taxaServico).add(taxaEntrega).add(couvert).subtract(desconto));

        // Unlike confirmarAcrescimo, the table is updated here whether or not the order has a
        // table id.
        contaController.pedido.setAcrescimo(BigDecimal.ZERO);
        contaController.pedido.setTotal_pedido(total);
        SessaoController.pedidoCorrente = contaController.pedido;
        SessaoController.defaultDao.pedidoService.merge(contaController.pedido);
        contaController.mesaReceber.setValor_total(total);
        SessaoController.defaultDao.mesaService.merge(contaController.mesaReceber);
        if (SessaoController.tipoSistema.equals("Produção") && contaController.pedido.getNum_pedido() != null && SessaoController.empresaLogada.getDados_seguros()) {
            SqlMap<Pedido> pedidoService = new SqlMap<>(new Pedido(), Conexao.getSql2oHomologacao());
            pedidoService.CustomMerge("update pedido  set acrescimo = " + contaController.pedido.getAcrescimo() + ", total_pedido = " + contaController.pedido.getTotal_pedido() + " where id_pedido = " + contaController.pedido.getNum_pedido());
            pedidoService.CustomMerge("update mesa  set valor_total = " + contaController.pedido.getTotal_pedido() + " where numero_mesa = " + contaController.pedido.getNum_pedido());
        }
        // The account screen is reinitialised before the window closes.
        contaController.init();
        Modulo.fecharJanela(btnCancelar.getScene());
    }

    @FXML
    private void onEnterDinhero(KeyEvent event) {
        // Enter confirms only when the field has text; onEnterPercent applies the same rule to the
        // percentage field.
        if (event.getCode() == KeyCode.ENTER && !iptAcrescimoDinheiro.getText().isEmpty()) {
            confirmarAcrescimo();
        }
    }

    @FXML
    private void onEnterPercent(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER && !iptAcrescimoPercentual.getText().isEmpty()) {
            confirmarAcrescimo();
        }
    }

}
