package com.obdanix.controller;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Produto;
import com.obdanix.dao.PedidoDao;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.view.BalcaoView;
import com.obdanix.view.DeliveryView;
import com.obdanix.view.FichaTecnicaView;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

/**
 * Screen controller for counter and delivery orders. The order being edited is held in the static
 * pedidoCorrente, so it is shared by every instance.
 */
public class PedidoBalcaoController implements Initializable {

    public static String tipo = "balcao";
    public DeliveryView deliveryView;
    public BalcaoView balcaoView;
    public static Pedido pedidoCorrente;

    SqlMap<Pedido> pedidoService = null;
    SqlMap<Pedido_recebimento> pedidoRecebimentoService = null;
    SqlMap<Pedido_item> pedidoItemService = null;
    public Boolean alterandoDelivery = false;
    @FXML
    public AnchorPane conteudo;

    @FXML
    public TabPane pane;
    @FXML
    public Tab tabCliente;
    @FXML
    public TextField iptTelefone;
    @FXML
    public TableView<Pedido_item> tblPedido;
    @FXML
    public HBox gridEndereco;
    @FXML
    public Button btnBuscarEndereco;
    @FXML
    public ToggleButton btnEntrega;
    @FXML
    public JFXTextField iptPesquisarProduto;
    @FXML
    public TextField iptTaxa;
    @FXML
    public Tab tabPagamento;
    @FXML
    public HBox gridBotoesPedido;
    @FXML
    public JFXButton btnFinalizarPedido;
    @FXML
    public JFXButton btnPagar;

    @FXML
    public TableView<Pedido_item> tblPagamento;

    @FXML
    public TextField iptPagamentoSubTotal;
    @FXML
    public TextField iptPagamentoTaxaEntrega;
    @FXML
    public TextField iptDescontoPercentual;

    @FXML
    public TextField iptPagamentoTotal;


    @FXML
    public TextField iptPagamentoLogradouro;
    @FXML
    public TextField iptPagamentoNumero;
    @FXML
    public TextField iptPagamentoCEP;
    @FXML
    public TextField iptPagamentoCidade;
    @FXML
    public TextField iptPagamentoBairro;
    @FXML
    public TextField iptPagamentoComplemento;
    @FXML
    public TextField iptPagamentoReferencia;

    @FXML
    public TextField iptPagamentoCliente;
    @FXML
    public TextField iptPagamentoTelefone;


    @FXML
    private AnchorPane conteudoVBOX;

    @FXML
    public Region region;

    @FXML
    public TextField iptDesconto;
    @FXML
    public TextField iptDescontoCliente;
    @FXML
    private JFXRadioButton ckbEntrega;
    @FXML
    private JFXRadioButton ckbRetirada;
    @FXML
    public JFXTextField iptPagamentoTipoLogradouro;

    List<Pedido_recebimento> anotherRecebimentos = new ArrayList<>();



        /**
         * Switches the order to delivery. It shows the payment tab and the Pay button, takes the
         * fee from the fee field, and reloads the client into the delivery view.
         */
        public void validaEntrega () {
            btnEntrega.setText("Entrega");
            gridEndereco.setDisable(false);
            pedidoCorrente.setRetirada(false);
            pane.getTabs().add(2, tabPagamento);
            // Checked first because adding a node already in the children list would throw.
            if (!gridBotoesPedido.getChildren().contains(btnPagar)) {
                gridBotoesPedido.getChildren().add(btnPagar);
            }

            gridBotoesPedido.getChildren().remove(btnFinalizarPedido);

            // An empty fee field keeps the fee already on the order. A value that cannot be
            // converted sets the fee to zero.
            if (!iptTaxa.getText().isEmpty()) {
                try {
                    BigDecimal valorTxEntrega = OUtils.formataByMoeda(iptTaxa.getText());
                    pedidoCorrente.setTaxa_entrega(valorTxEntrega);
                } catch (Exception e) {
                    System.err.println("Sistema nao conseguiu converter o conteudo do campo de taxa de entrega para bigdecimal!!");
                    pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
                }

            }

            Cliente cliente = SessaoController.defaultDao.clienteDao.clientePorID(pedidoCorrente.getId_cliente());
            pedidoCorrente.setRetirada(Boolean.FALSE);
            deliveryView.selecionarCliente(cliente);




        }

        /**
         * Switches the order to pickup. It zeroes the delivery fee, hides payment and the Pay
         * button, shows Finish, and clears the client fields.
         */
        public void validaRetirada () {
            btnEntrega.setText("Retirada");
            btnBuscarEndereco.setDisable(true);
            pedidoCorrente.setRetirada(true);
            gridEndereco.setDisable(true);
            pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
            pane.getTabs().remove(tabPagamento);
            gridBotoesPedido.getChildren().remove(btnPagar);
            // A JavaFX children list throws IllegalArgumentException on a duplicate node, so
            // re-adding a button that is already shown is ignored here.
            try {
                gridBotoesPedido.getChildren().add(btnFinalizarPedido);
            } catch (IllegalArgumentException e) {
            }
            limparComponentsCliente();
        }
        @FXML private void pagamentoPedidoEmDinheiro(ActionEvent event){
            receberEmDinheiro();
        }

        public void atualizaDesconto() {
            try {
                BigDecimal totalProdutos = tblPagamento.getItems().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
                // Converts the money discount into a percentage of the item total. 100/total is
                // rounded to 3 decimals before multiplying. Example: total 50,00 and discount 5,00
                // give 100/50 = 2.000 and 5 × 2 = 10. If the table is empty the total is zero, the
                // division throws, and the catch leaves the percentage field unchanged.
                BigDecimal val = OUtils.formataByMoeda(iptDesconto.getText()).multiply(new BigDecimal(100).divide(totalProdutos, 3, RoundingMode.HALF_UP));
                iptDescontoPercentual.setText(OUtils.formataParaMoeda(val));
            } catch (Exception e) {
                System.out.println("erro ao atualizar desconto");
            }
        }

        public void atualizaDescontoReal() {
        try {
            // The percentage is in Brazilian format, so dots (thousand separators) are removed and
            // the comma becomes the decimal point. "12,5" is read as 12.5. With a total of 80,00
            // the discount is 80 × 12.5 / 100 = 10.000. Any parse failure resets the money
            // discount to "0,00".
            BigDecimal val = new BigDecimal(iptDescontoPercentual.getText().replace(".", "").replace(",", ".").trim());
            BigDecimal totalProdutos = tblPagamento.getItems().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
            val = totalProdutos.multiply(val).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP);
            iptDesconto.setText(OUtils.formataParaMoeda(val));
        } catch (Exception e) {
            iptDesconto.setText("0,00");
            System.out.println("erro ao atualizar desconto real");
        }

    }


        private void pagarPedido() {
            try {
                System.out.println("PAGANDO " + tipo);
                // The static tipo selects the flow: "balcao" saves a counter order directly, and
                // any other value goes through the delivery payment tab.
                if (tipo.equals("balcao")) {
                    parapedidoBalcao();
                } else {
                    pagarPedidoDelivery();
                }
            } catch (Exception e) {
                e.printStackTrace();
                MetreMessage.dialogException(e, region, iptPesquisarProduto.getScene().getWindow());
                LogUtils.error(e);
            }

        }

        private void pagarPedidoDelivery() {
            //************** DELIVERY
            if (pedidoCorrente.getId_cliente() == null) {
                MetreMessage.dialogAlert("Informe os dados do cliente!", null, null);
                pane.getSelectionModel().select(tabCliente);
                return;
            }
            // Totals are computed here so the item list copied below is up to date. They are
            // computed again after the client discount is applied.
            balcaoView.calcularTotalPedido();
            //montando pedido
            pedidoCorrente.setTipo_pedido("D");
            pedidoCorrente.setDt_abertura(new Date());
            pedidoCorrente.setId_mesa(SessaoController.mesaTemporaria.getId_mesa());
            try {
                // A terminal parameter that is not a number falls back to terminal 1.
                pedidoCorrente.setTerminal(Integer.parseInt(SessaoController.parametrosLocais.getTerminal()));
            } catch (Exception e) {
                pedidoCorrente.setTerminal(1);
            }
            tabPagamento.setDisable(false);
            pedidoCorrente.setPedidoItemList(new ArrayList(balcaoView.itensPedido));
            tblPagamento.setItems(balcaoView.itensPedido);
            iptPagamentoLogradouro.setText(pedidoCorrente.getLogradouro_entrega());
            iptPagamentoTipoLogradouro.setText(pedidoCorrente.getTipo_logradouro_entrega());
            iptPagamentoNumero.setText(pedidoCorrente.getNumero_entrega());
            iptPagamentoCEP.setText(pedidoCorrente.getCep_entrega());
            iptPagamentoCidade.setText(pedidoCorrente.getCidade_entrega());
            iptPagamentoBairro.setText(pedidoCorrente.getBairro_entrega());
            iptPagamentoComplemento.setText(pedidoCorrente.getComplemento_entrega());
            iptPagamentoReferencia.setText(pedidoCorrente.getPonto_referencia());
            iptPagamentoComplemento.setText(pedidoCorrente.getComplemento_entrega());
            iptPagamentoReferencia.setText(pedidoCorrente.getPonto_referencia());
            iptPagamentoSubTotal.setText(OUtils.formataParaMoeda(pedidoCorrente.getPedidoItemList().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add)));
            iptPagamentoTaxaEntrega.setText(OUtils.formataParaMoeda(pedidoCorrente.getTaxa_entrega()));

            // When an existing delivery is being changed, the name stored on the order is shown
            // instead of looking up the client record.
            if (!alterandoDelivery) {
                iptPagamentoCliente.setText(SessaoController.defaultDao.clienteService.getByID(pedidoCorrente.getId_cliente(), new Cliente()).getNome());
            }else {
                iptPagamentoCliente.setText(pedidoCorrente.getNome());
            }
            //PARTE DE CALCULOS
            PedidoDao.getDescontoProdutoByCliente(pedidoCorrente, new ArrayList(balcaoView.itensPedido));
            
            // Recomputed after the client discount so the total shown includes it.
            balcaoView.calcularTotalPedido();
            iptPagamentoTotal.setText(OUtils.formataParaMoeda(pedidoCorrente.getTotal_pedido()));
            iptDescontoCliente.setText(OUtils.formataParaMoeda(pedidoCorrente.getDesconto_cliente()));
            iptPagamentoTelefone.setText(iptTelefone.getText());

            ckbRetirada.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> _lambda$pagarPedidoDelivery$46(observable, oldValue, newValue));
            ckbEntrega.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> _lambda$pagarPedidoDelivery$47(observable, oldValue, newValue));

            // The radio buttons mirror the order's pickup flag. Setting them after the listeners
            // are attached lets the listeners react to this state.
            if (pedidoCorrente.getRetirada()) {
                ckbEntrega.setSelected(false);
                ckbRetirada.setSelected(true);
            } else {
                ckbEntrega.setSelected(true);
                ckbRetirada.setSelected(false);
            }

            pane.getSelectionModel().select(tabPagamento);
        }


        private void parapedidoBalcao(){
            System.out.println("SALVANDO O PEDIDO BALCAO");
            pedidoCorrente.setDt_abertura(new Date());
            pedidoCorrente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            pedidoCorrente.setSitucao(PedidoStatus.Aberto.getStatus());
            pedidoCorrente.setNumero_pessoas(1);
            pedidoCorrente.setId_cliente(SessaoController.consumidorFinal.getId_cliente());
            pedidoCorrente.setTipo_pedido("B");
            pedidoCorrente.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            // A null or zero discount is normalised to BigDecimal.ZERO before saving.
            if (pedidoCorrente.getDesconto() == null || pedidoCorrente.getDesconto().doubleValue() == 0) {
                pedidoCorrente.setDesconto(BigDecimal.ZERO);
            }
            pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
            pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
            pedidoCorrente.setTerminal(Integer.parseInt(SessaoController.parametrosLocais.getTerminal()));
            if (pedidoCorrente.getValor_recebido().doubleValue() > 0) {
                pedidoCorrente.setValor_recebido(pedidoCorrente.getValor_recebido());
            } else {
                pedidoCorrente.setValor_recebido(BigDecimal.ZERO);
            }
            pedidoCorrente.setValor_troco(BigDecimal.ZERO);
            pedidoCorrente.setCouvert(BigDecimal.ZERO);
            pedidoCorrente.setId_mesa(SessaoController.mesaTemporaria.getId_mesa());
            // A ticket number is generated only once, so saving the order again keeps the same
            // one.
            if (pedidoCorrente.getSenha() == null) {
                pedidoCorrente.setSenha(gerarSenha());
            }

            // A null id means the order was never saved, so the order and its items are inserted.
            // Otherwise the order is merged and reloaded, and all its items are deleted and
            // inserted again, so the item list in the view replaces whatever was stored.
            if (pedidoCorrente.getId_pedido() == null) {
                pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
                pedidoCorrente = SessaoController.defaultDao.pedidoService.insert(pedidoCorrente);
                System.out.println("ID DO PEDIDO " + pedidoCorrente.getId_pedido());
                pedidoCorrente.setPedidoItemList(balcaoView.itensPedido);
                pedidoCorrente.getPedidoItemList().stream().forEach(pi -> {
                    pi.setId_pedido(pedidoCorrente.getId_pedido());
                    pi.setSituacao("Registrado");
                    SessaoController.defaultDao.pedidoItemService.insert(pi);
                });
            } else {
                SessaoController.defaultDao.pedidoService.merge(pedidoCorrente);
                // The reload replaces pedidoCorrente with the stored row. Fields set above are
                // kept only through the merge.
                pedidoCorrente = SessaoController.defaultDao.pedidoService.getByID(pedidoCorrente.getId_pedido(), new Pedido());
                SessaoController.defaultDao.pedidoDao.excluirPedidoItem(pedidoCorrente.getId_pedido());
                pedidoCorrente.setPedidoItemList(balcaoView.itensPedido);
                pedidoCorrente.getPedidoItemList().stream().forEach(pi -> {
                    pi.setId_pedido(pedidoCorrente.getId_pedido());
                    pi.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                    // Pizza and assembled items get a freshly computed cost, which is also written
                    // back to the product. Other items take their cost from the product record.
                    switch (pi.getEvento()) {
                        case "Pizza":
                            pi.setCusto(FichaTecnicaView.calcularCustoPizza(SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto()).getTamanho_pizza()));
                            SessaoController.defaultDao.produtoService.CustomMerge("update produto p set p.custo = " + pi.getCusto() + " where id_produto = " + pi.getId_produto());
                            break;
                        case "Montagem":
                            pi.setCusto(FichaTecnicaView.calcularCustoMontagem(pi));
                            SessaoController.defaultDao.produtoService.CustomMerge("update produto p set p.custo = " + pi.getCusto() + " where id_produto = " + pi.getId_produto());
                            break;
                        default:
                            Produto produto = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());
                            // The average cost is preferred, and the plain product cost is used
                            // when the average is null or not positive.
                            BigDecimal custo = (produto.getCusto_medio() == null || produto.getCusto_medio().doubleValue() <= 0) ? produto.getCusto() : produto.getCusto_medio();
                            pi.setCusto(custo);
                            break;
                    }
                    if (pi.getBalanca() == null) {
                        pi.setBalanca(false);
                    }
                    if (SessaoController.parametrosLocais.getSetor() != null) {
                        pi.setId_setor(SessaoController.parametrosLocais.getSetor());
                    }
                    pi.setSituacao("Registrado");
                    SessaoController.defaultDao.pedidoItemService.insert(pi);
                });
            }
            if (SessaoController.tipoSistema.equals("Produção") && SessaoController.empresaLogada.getDados_seguros()) {
                SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido set num_pedido = " + pedidoCorrente.getId_pedido() + " where id_pedido = " + pedidoCorrente.getNum_pedido());
            }
            // Receipts already recorded for a recovered order are re-linked to the order's current
            // id and inserted. The list is then cleared so a later payment does not insert them
            // again.
            if (!anotherRecebimentos.isEmpty()) {
                for (Pedido_recebimento aa : anotherRecebimentos) {
                    aa.setId_pedido(pedidoCorrente.getId_pedido());
                    SessaoController.defaultDao.pedidoRecebimentoService.insert(aa);
                }
                anotherRecebimentos.clear();
            }
            pedidoCorrente.setPedidoItemList(balcaoView.itensPedido);
            // Shared with the session and with FechamentoContaController before the payment screen
            // opens, because that screen works from these static references.
            SessaoController.pedidoCorrente = pedidoCorrente;
            FechamentoContaController.balcaoController = this;
            toReceber(SessaoController.pedidoCorrente);

        }

        private void criaEventosKeys(){
            for (Node n : conteudo.getChildren()) {
                n.setOnKeyPressed(event -> _lambda$criaEventosKeys$52(event));
            }
            iptPesquisarProduto.setOnKeyPressed(event -> _lambda$criaEventosKeys$55(event));
        }

        @FXML
        private void recado (ActionEvent event) {

            RecadoFXMLController.balcaoController = this;
            RecadoFXMLController.region = region;
            RecadoFXMLController.itemDoRecado = tblPedido.getSelectionModel().getSelectedItem();
            Modulo.novaJanelaAnchorUNDecorated(PedidoBalcaoController.this.getClass().getResource("/fxml/RecadoFXML.fxml"), tblPedido.getScene().getWindow(), region, false);
        }
        public void teste() {
           tblPedido.refresh();
        }

        @FXML
        private void localizarConta(ActionEvent event) {
            // Finds the most recent open counter order ('B') of the current user.
            Pedido pedidoLocalizado = pedidoService.getByIDCustomQuery("select * from pedido  p where p.situcao = 'Aberto' and tipo_pedido = 'B' and id_usuario = " + SessaoController.usuarioCorrente.getId_usuario() + " order by p.id_pedido desc limit 1", new Pedido());
            anotherRecebimentos = pedidoRecebimentoService.customSelect("select * from pedido_recebimento  p where p.status = 'Recebido' and p.id_pedido = " + pedidoLocalizado.getId_pedido(), new Pedido_recebimento());
            try {
                if (pedidoLocalizado.getId_pedido() != null) {
                    balcaoView.itensPedido = FXCollections.observableArrayList();
                    balcaoView.itensPedido.addAll(pedidoItemService.customSelect("select * from pedido_item where id_pedido = " + pedidoLocalizado.getId_pedido(), new Pedido_item()));
                    // The item ids and the order id are cleared so the recovered order is treated
                    // as new: parapedidoBalcao sees a null id_pedido and takes the insert branch.
                    // The old id is kept in num_pedido.
                    balcaoView.itensPedido.forEach(p -> p.setId_pedido_item(null));
                    pedidoLocalizado.setNum_pedido(pedidoLocalizado.getId_pedido());
                    pedidoLocalizado.setId_pedido(null);
                    PedidoBalcaoController.pedidoCorrente = pedidoLocalizado;
                    tblPedido.setItems(balcaoView.itensPedido);
                    pagamentoPedidoBalcao(event);
                } else {
                    MetreMessage.dialogAlert("Nenhum pedido encontrado!", region, iptPesquisarProduto.getScene().getWindow());
                }
            } catch (Exception e) {
                MetreMessage.dialogAlert("Nenhum pedido encontrado!", region, iptPesquisarProduto.getScene().getWindow());
            }

        }

    public String gerarSenha() {
        if (SessaoController.parametroEmpresaLogado.getGerar_senha_balcao()) {
            if (SessaoController.parametroEmpresaLogado.getTipo_senha_balcao().equals("A")) {
                return SessaoController.getProximaSenhaAleatoria();
            } else {
                return SessaoController.getProximaSenhaSequencial();
            }
        }
        // An empty ticket is returned when the company does not generate counter tickets.
        return "";
    }

    @FXML
    private void carregarControllerHistorico(Event event) {
        Modulo.to(conteudoVBOX, "/fxml/HistoricoPedidosFXML.fxml");
    }

    @FXML
    private void selectPedidoBalcao(Event event) {
        // Only in delivery mode. A selected toggle switches the order to pickup, and an unselected
        // one switches it to delivery.
        if (!tipo.equals("balcao")) {
            if (btnEntrega.isSelected()) {
                validaRetirada();
            } else {
                validaEntrega();
            }
        }
    }

}
