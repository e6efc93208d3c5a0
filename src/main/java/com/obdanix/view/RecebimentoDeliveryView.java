/*
 * Builds the screen for settling delivery orders that are awaiting review. These orders come from
 * the static pedidos list, which must be filled before the constructor runs. If the list is empty,
 * the window shows an alert and closes. Otherwise the constructor loads the payment forms and card
 * types, sets up the table cells, calculates the totals, and draws a pie chart of delivery fees
 * for each courier. Each order row gets its own combo boxes. Changing one of them writes the
 * choice back into that Pedido, refreshes the table and runs calcularTotais again, so the totals
 * always reflect the current choices.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.external.RecebimentosDeliveryController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableObjectValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.chart.PieChart;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.StringConverter;

public class RecebimentoDeliveryView {

    private RecebimentosDeliveryController rdc;

    private ObservableList<String> formasDelivery = FXCollections.observableArrayList();
    private ObservableList<Administradora_tipo> administradoraTipo = FXCollections.observableArrayList();

    /**
     * Static and shared, so the list is filled from outside before the view is built, and the
     * table shows exactly this instance.
     */
    public static ObservableList<Pedido> pedidos = FXCollections.observableArrayList();

    public RecebimentoDeliveryView(RecebimentosDeliveryController rdc) {
        this.rdc = rdc;
   
        if (RecebimentoDeliveryView.pedidos.size() == 0) {
            // Deferred because the button's scene and window are only usable after construction,
            // and the alert needs a window to attach to.
            Platform.runLater(() -> {
                Mensagem.mesagemAlerta("Nenhuma conta no estado de 'AGUARDANDO CONFERÊNCIA' selecionada!", this.rdc.btnConfirmar.getScene().getWindow());
                Modulo.fecharJanela(rdc.btnConfirmar.getScene());
            });
        } else {
            // Only forms flagged for ECF use and belonging to the logged-in company are offered,
            // minus the listed codes; their descriptions become the shared choices of every form
            // combo box.
            List<Forma_quitacao> formas = SessaoController.defaultDao.formasQuitacaoService.customSelect("select * from forma_quitacao where usado_ecf = 1  and forma not in ('CR','N','V','B') and id_empresa = " + SessaoController.empresaLogada.getId_empresa());
            for (Forma_quitacao f : formas) {
                formasDelivery.add(f.getDescricao());
            }
            formasDelivery.add("Notinha"
            );
    
            administradoraTipo.addAll(SessaoController.defaultDao.administradoraTipoService.customSelect("select * from administradora_tipo where ativo = 1", new Administradora_tipo()));
            startComponents();
    
            calcularTotais();
    
            // Orders with no courier are left out, and the rest are grouped by courier id.
            // Example: one courier with fees 5 and 7 gives one slice of value 12.
            Collection<List<Pedido>> peds = RecebimentoDeliveryView.pedidos.stream().filter(p -> p.getId_colaborador_entregador() != null).collect(Collectors.groupingBy(Pedido::getId_colaborador_entregador)).values();
    
            ObservableList<PieChart.Data> pieChartData = FXCollections.observableArrayList();
    
            peds.forEach(list -> {
                BigDecimal totalTaxa = list.stream().map(Pedido::getTaxa_entrega).reduce(BigDecimal.ZERO, BigDecimal::add);
                // The slice label is the courier's name, looked up with the first order of the
                // group.
                pieChartData.add(new PieChart.Data(SessaoController.defaultDao.colaboradorService.CustomQueryString("select nome from colaborador where id_colaborador = " + list.get(0).getId_colaborador_entregador()), totalTaxa.doubleValue()));
            });
    
            rdc.chartEntregadores.setData(pieChartData);
            rdc.chartEntregadores.setLabelsVisible(true);
            rdc.chartEntregadores.setLegendVisible(true);
        }

    }

    /**
     * Shows the sequential delivery number when the company works with one and the order has it,
     * otherwise the order id. Example: id 900 with number 12 shows "12".
     */
    public String getNumPedido(Pedido p) {
        if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
            if (p.getNumero_pedido() == null) {
                return p.getId_pedido().toString();
            } else {
                return p.getNumero_pedido().toString();
            }
        } else {
            return p.getId_pedido().toString();
        }
    }

    public void startComponents() {

        try {
            rdc.colPedido.setCellValueFactory(param -> new SimpleStringProperty(getNumPedido(param.getValue())));
        } catch (Exception e) {
            rdc.colPedido.setCellValueFactory(param -> new SimpleStringProperty(param.getValue().getId_pedido().toString()));
        }

        // The client name is queried again each time the cell value is built.
        rdc.colCliente.setCellValueFactory(param -> new SimpleStringProperty(SessaoController.defaultDao.clienteService.CustomQueryString("select nome from cliente where id_cliente = " + param.getValue().getId_cliente())));
        // Shows the amount still due, for example a total of 100 with 30 already received shows
        // 70.
        rdc.colTotal.setCellValueFactory(param -> new SimpleStringProperty(OUtils.formataParaMoeda(param.getValue().getTotal_pedido().subtract(param.getValue().getValor_recebido()))));

        // Each row gets its own combo box over the shared formasDelivery list, and the box is
        // pre-set from the order's current form.
        rdc.colForma.setCellValueFactory(param -> {
            Pedido pedido = param.getValue();
            ComboBox<String> cb = new ComboBox<>();

            cb.setMinWidth(rdc.colForma.getWidth());
            cb.setPrefWidth(rdc.colForma.getWidth());
            cb.setMaxWidth(rdc.colForma.getWidth());
            cb.setItems(formasDelivery);
            cb.valueProperty().setValue(pedido.getForma_pagamento());
            cb.valueProperty().addListener((observable, oldValue, newValue) -> {
                pedido.setForma_pagamento(newValue);
                // Any form other than the three card names clears the card administrator, card
                // type and brand stored on the order.
                if (!newValue.equals("Cartão") && !newValue.equals("Cartão de Crédito") && !newValue.equals("Cartão de Débito")) {
                    pedido.setId_administradora(null);
                    pedido.setId_administradora_tipo(null);
                    pedido.setId_bandeira(null);
                }
                // The card-type and machine cells read the order's values only when they are
                // built, so the table is refreshed to rebuild them with the new state.
                rdc.tblPedido.refresh();
                calcularTotais();
            });

            return new SimpleObjectProperty(cb);
        });

        rdc.colTipoCartao.setCellValueFactory(param -> {
            Pedido pedido = param.getValue();
            ComboBox<Administradora_tipo> cb = new ComboBox<>();
            // An empty prompt keeps the converter from being asked to show a null value.
            cb.setPromptText("");
            // The wrapper holds the form as it was when the cell was built and does not follow
            // later changes, which is why the table is refreshed whenever the form changes.
            ObservableObjectValue<String> obsInt = new ReadOnlyObjectWrapper(pedido.getForma_pagamento());
            // Enabled only when the form is "Cartão", "Cartão de Crédito" or "Cartão de Débito".
            cb.disableProperty().bind(Bindings.notEqual("Cartão", obsInt).and(Bindings.notEqual("Cartão de Crédito", obsInt)).and(Bindings.notEqual("Cartão de Débito", obsInt)));

            cb.setMinWidth(rdc.colTipoCartao.getWidth());
            cb.setPrefWidth(rdc.colTipoCartao.getWidth());
            cb.setMaxWidth(rdc.colTipoCartao.getWidth());
            cb.setConverter(new StringConverter<Administradora_tipo>() {
                @Override
                public String toString(Administradora_tipo object) {
                    StringBuilder saida = new StringBuilder();
                    // The label is the active administrator's name followed by "Crédito" when the
                    // type is "C", and "Débito" for any other type.
                    saida.append(SessaoController.defaultDao.administradoraBandeiraService.CustomQueryString("select nome from administradora where  ativo = 1 and id_administradora = " + object.getId_administradora()));
                    saida.append(" ").append("C".equals(object.getTipo()) ? "Crédito" : "Débito");
                    return saida.toString();
                }

                @Override
                public Administradora_tipo fromString(String string) {
                    return cb.getValue();
                }
            });
            cb.setItems(administradoraTipo);
            // The box is pre-selected with the card type whose id is stored on the order.
            cb.valueProperty().setValue(SessaoController.defaultDao.administradoraTipoService.getByID(pedido.getId_administradora_tipo(), new Administradora_tipo()));
            cb.valueProperty().addListener((observable, oldValue, newValue) -> {
                // The card type id and its administrator id are both written to the order, and the
                // refresh then rebuilds the machine cell with brands for that administrator.
                pedido.setId_administradora_tipo(cb.getValue().getId_administradora_tipo());
                pedido.setId_administradora(cb.getValue().getId_administradora());
                cb.setValue(newValue);

                rdc.tblPedido.refresh();
                calcularTotais();
            });

            return new SimpleObjectProperty(cb);
        });

        rdc.colMaquina.setCellValueFactory(param -> {
            Pedido pedido = param.getValue();
            ComboBox<Bandeira> cb = new ComboBox<>();
            // An empty prompt keeps the converter from being asked to show a null value.
            cb.setPromptText("");
            ObservableObjectValue<Integer> obsInt = new ReadOnlyObjectWrapper(pedido.getId_administradora());
            // Disabled while the order has no administrator, since the brand list depends on it.
            cb.disableProperty().bind(Bindings.isNull(obsInt));
            cb.setMinWidth(rdc.colTipoCartao.getWidth());
            cb.setPrefWidth(rdc.colTipoCartao.getWidth());
            cb.setMaxWidth(rdc.colTipoCartao.getWidth());
            cb.setConverter(new StringConverter<Bandeira>() {
                @Override
                public String toString(Bandeira object) {

                    return object.getNome();
                }

                @Override
                public Bandeira fromString(String string) {
                    return cb.getValue();
                }
            });
            cb.valueProperty().setValue(SessaoController.defaultDao.bandeiraService.getByID(pedido.getId_bandeira(), new Bandeira()));
            cb.valueProperty().addListener((observable, oldValue, newValue) -> {
                cb.setValue(newValue);
                pedido.setId_bandeira(newValue.getId_bandeira());
                calcularTotais();
            });
            ObservableList<Bandeira> bandeiras = FXCollections.observableArrayList();
            // Only brands linked to the order's administrator through administradora_bandeira are
            // offered.
            bandeiras.addAll(SessaoController.defaultDao.bandeiraService.customSelect("select * from bandeira where id_bandeira in (select ab.id_bandeira from administradora_bandeira ab where id_administradora = " + pedido.getId_administradora() + ")", new Bandeira()));
            cb.setItems(bandeiras);

            return new SimpleObjectProperty(cb);
        });

        rdc.tblPedido.setItems(pedidos);
    }

    /**
     * Recalculates the count, the fee total, the amount received and the amount billed, then
     * rebuilds one row per payment form. Each order must have a non-null form, since groupingBy
     * does not accept null keys.
     */
    public void calcularTotais() {
        Integer qntdPedidos = 0;
        BigDecimal totalDinheiro = new BigDecimal(BigInteger.ZERO);

        BigDecimal cartao = new BigDecimal(BigInteger.ZERO);
        BigDecimal taxa = new BigDecimal(BigInteger.ZERO);
        BigDecimal totalRecebendo = new BigDecimal(BigInteger.ZERO);

        qntdPedidos = pedidos.size();
        totalRecebendo = pedidos.stream().map(Pedido::getTotal_pedido).reduce(BigDecimal.ZERO, BigDecimal::add);
        taxa = pedidos.stream().map(Pedido::getTaxa_entrega).reduce(BigDecimal.ZERO, BigDecimal::add);
        totalDinheiro = pedidos.stream().filter(p -> p.getForma_pagamento().equals("Dinheiro")).map(Pedido::getTotal_pedido).reduce(BigDecimal.ZERO, BigDecimal::add);
        cartao = pedidos.stream().filter(p -> p.getForma_pagamento().equals("Cartão")).map(Pedido::getTotal_pedido).reduce(BigDecimal.ZERO, BigDecimal::add);

        rdc.lblTotalPedido.setText(qntdPedidos.toString());
        rdc.lblTotalEntrega.setText(OUtils.formataParaMoeda(taxa));
        rdc.lblTotalRecebendo.setText(OUtils.formataParaMoeda(totalRecebendo));
        // Billed equals received minus fees, for example 150 received with 20 in fees gives 130.
        rdc.lblFaturado.setText(OUtils.formataParaMoeda(totalRecebendo.subtract(taxa)));

        Collection<List<Pedido>> pedidosPorForma = pedidos.stream().collect(Collectors.groupingBy(c -> c.getForma_pagamento())).values();

        // The rows are cleared first so each call replaces the breakdown instead of appending to
        // it.
        rdc.contentFormas.getChildren().clear();

        for (List<Pedido> pForma : pedidosPorForma) {

            String forma = pForma.get(0).getForma_pagamento();
            BigDecimal valor = pForma.stream().map(m -> m.getTotal_pedido()).reduce(BigDecimal.ZERO, BigDecimal::add);

            HBox row = new HBox();

            HBox colunm1 = new HBox();
            colunm1.getChildren().add(new Label(forma));
            row.getChildren().add(colunm1);

            HBox colunm2 = new HBox();
            Label label = new Label(OUtils.formataParaMoeda(valor));
            label.setStyle("-fx-font-weight: bold");
            colunm2.getChildren().add(label);
            row.getChildren().add(colunm2);

            // The name column grows to take the free width, which pushes the bold value to the
            // right edge of the row.
            HBox.setHgrow(colunm1, Priority.ALWAYS);
            row.setStyle("-fx-border-width:  0 0 1 0; -fx-border-color: #ccc");
            rdc.contentFormas.getChildren().add(row);

        }

    }

}
