/*
 * Lets the user move the current delivery order (the static pedido) onto a free table of the
 * logged company. Free tables are shown as a grid of buttons, narrowed by the digits typed in the
 * filter field. The static pedido, and optionally homeController, must be set before the FXML
 * loads, because initialize reads them. A button click checks the table number's length and asks
 * for confirmation. transferePedido then turns the order into a table order, notifies the
 * integration for orders whose origin is not "Metre", adds the service fee, saves order and table,
 * writes an audit row, and opens the tables screen.
 */
package com.obdanix.controller;

import com.welsalix.ifood.model.Action;
import com.jfoenix.controls.JFXButton;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.MotivoCancelamento;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

public class TransferenciaPedidoController implements Initializable {

    /**
     * Order being transferred, shared statically; init reads its id, so it must be assigned before
     * the view is loaded.
     */
    public static Pedido pedido;
    GridPane panel = new GridPane();
    public static FechamentoContaController fechamentoContaController;
    /**
     * When set, its region is shown while this window is open and hidden again by sair.
     */
    public static HomeController homeController;
    /**
     * Items of the order; loaded from the database during the transfer only if still empty, then
     * given their service fee.
     */
    public ObservableList<Pedido_item> items = FXCollections.observableArrayList();
    @FXML
    private Label lblPedidoCorrente;
    @FXML
    private ScrollPane quadroMesas;
    /**
     * Result of the latest free-table query; every query in init, the listener and carregarMesas
     * replaces it.
     */
    List<Mesa> contasLivres;
    @FXML
    private TextField iptFiltro;
    boolean pedidoIntegrado = false;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        init();
        MaskFieldUtil.numericField09(iptFiltro);
    }

    public void init() {
        if (homeController != null) {
            homeController.region.setVisible(true);
        }

        // Fails if pedido was not assigned before loading.
        lblPedidoCorrente.setText(pedido.getId_pedido().toString());
        // carregarMesas at the end of init queries again with a limit of 20, so its result is what
        // the grid shows.
        contasLivres = SessaoController.defaultDao.mesaService.customSelect("select * from mesa  "
                + "where situacao = 'Livre' and "
                + "id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " LIMIT 10", new Mesa());

        // Each text change requeries and rebuilds the grid; carregarMesas repeats the query with
        // its own limit, and that result is the one displayed.
        iptFiltro.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null && !newValue.isEmpty()) {
                contasLivres = SessaoController.defaultDao.mesaService.customSelect("select * from mesa  "
                        + "where situacao = 'Livre' and numero_mesa <> '999999999' and "
                        + "id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and numero_mesa like '" + filtroNumeroMesa() + "%' LIMIT 10", new Mesa());

                carregarMesas();
            } else {
                contasLivres = SessaoController.defaultDao.mesaService.customSelect("select * from mesa  "
                        + "where situacao = 'Livre' and numero_mesa <> '999999999' and "
                        + "id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " LIMIT 10", new Mesa());
                carregarMesas();
            }

        });
        carregarMesas();
    }

    /**
     * Keeps only digits, so "12a-3" becomes "123" and the LIKE prefix matches numbers starting
     * with 123; null text yields "".
     */
    private String filtroNumeroMesa() {
        String texto = iptFiltro.getText();
        return texto == null ? "" : texto.replaceAll("[^0-9]", "");
    }

    /**
     * Returns true only when the trimmed table number has at most num_digitos_conta characters,
     * e.g. a limit of 3 rejects "1234". On rejection it warns and deletes the rows with that
     * number for the table's company. It relies on mesaPorNumero returning a table.
     */
    public boolean abrirMesa(String numero) {

        Mesa mesa = SessaoController.defaultDao.mesaDao.mesaPorNumero(numero);

        if (mesa.getNumero_mesa().trim().length() > SessaoController.parametroEmpresaLogado.getNum_digitos_conta().intValue()) {

            MetreMessage.dialogAlert("Não foi possível abrir uma Conta: "
                    + mesa.getNumero_mesa() + "\nQuantidade de digitos excede o limite permitido!");
            SessaoController.defaultDao.mesaService.CustomMerge("delete from mesa where "
                    + "numero_mesa = '" + mesa.getNumero_mesa() + "'"
                    + " and id_empresa = " + mesa.getId_empresa());
            return false;
        } else {
            return true;
        }

    }

    /**
     * Rebuilds the grid with up to 20 free tables, excluding number 999999999, filtered by digit
     * prefix when the field has text. Tables are sorted numerically and laid out five per row.
     */
    public void carregarMesas() {

        if (iptFiltro.getText().isEmpty() || iptFiltro.getText() == null) {
            contasLivres = SessaoController.defaultDao.mesaService.customSelect("select * from mesa  "
                    + "where situacao ='Livre' and numero_mesa <> '999999999' and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " "
                    + "LIMIT 20", new Mesa());
        } else {
            contasLivres = SessaoController.defaultDao.mesaService.customSelect("select * from mesa  "
                    + "where situacao = 'Livre' and numero_mesa <> '999999999' and "
                    + "id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and numero_mesa like '" + filtroNumeroMesa() + "%' LIMIT 20", new Mesa());
        }

        int numColunas = 5;
        int colCorrente = 0;
        int rowCorrente = 0;

        panel.getChildren().clear();
        panel.setVgap(2);
        panel.setHgap(2);

        GridPane.setHgrow(quadroMesas, Priority.ALWAYS);
        GridPane.setConstraints(quadroMesas, 0, 0);
        GridPane.setVgrow(quadroMesas, Priority.ALWAYS);

        // Comparing as BigDecimal puts "9" before "10", unlike string order; a non-numeric table
        // number makes the BigDecimal constructor throw NumberFormatException.
        contasLivres.sort(Comparator.comparing(o -> new BigDecimal(o.getNumero_mesa())));

        for (final Mesa p : contasLivres) {

            String descricao = p.getNumero_mesa();

            JFXButton button = new JFXButton(descricao);
            button.setFont(Font.font("System", FontWeight.BOLD, 15));
            button.wrapTextProperty().setValue(true);
            button.setTextFill(Paint.valueOf("fff"));

            button.setWrapText(true);
            button.setFocusTraversable(false);
            // Width is a fifth of the scroll pane's preferred width minus 8 for gaps, e.g. 500
            // gives 92 per button.
            button.setPrefSize(quadroMesas.getPrefWidth() / numColunas - 8, 80);
            button.setStyle("-fx-background-color: #00B5FA");
            button.setTextAlignment(TextAlignment.CENTER);
            button.setAlignment(Pos.CENTER);
            
            // The lambda captures p, so each button acts on its own table; the transfer runs only
            // after the digit check passes and the user confirms.
            button.setOnAction(event -> {
                boolean mesaAberta = abrirMesa(p.getNumero_mesa());
                if (mesaAberta) {
                    boolean confirmado = Mensagem.mensagemConfirm("Deseja transferir o pedido " + pedido.getId_pedido() + " para a mesa " + p.getNumero_mesa() + "?\n"
                            + " A ação NÃO poderá ser desfeita!", iptFiltro.getScene().getWindow());
                    if (confirmado) {
                        transferePedido(p);
                    }
                }

            });

            // The table at index i lands in column i mod 5, row i div 5, e.g. the seventh table
            // goes to column 1, row 1.
            panel.add(button, colCorrente, rowCorrente);
            colCorrente++;

            if (colCorrente >= numColunas) {
                colCorrente = 0;
                rowCorrente++;
            }
        }

        panel.getColumnConstraints().stream()
                .map(cc -> {
                    cc.setPercentWidth(25);
                    return cc;
                })
                .forEach(cc -> cc.setHgrow(Priority.ALWAYS));

        panel.getRowConstraints().stream()
                .map(rc -> {
                    rc.setPercentHeight(20);
                    return rc;
                })
                .forEach(rc -> rc.setVgrow(Priority.ALWAYS));

        quadroMesas.setContent(panel);

    }

    /**
     * Only delivery orders (tipo "D") are moved, and only to a table with no current order and
     * situacao "Livre"; otherwise it prints a message and changes nothing.
     */
    private void transferePedido(Mesa mesa) {
        
        if(!pedido.getTipo_pedido().equalsIgnoreCase("D")){
            System.out.println("Pedido não é delivery");
            return;
        }

        if (mesa.getPedido_corrente() == null && mesa.getSituacao().equalsIgnoreCase("Livre")) {

            pedido.setTipo_pedido("M");
            pedido.setTaxa_entrega(BigDecimal.ZERO);
            pedido.setId_mesa(mesa.getId_mesa());
            // The integration status call below receives the order with situacao "Entregue"; it is
            // set to "Aberto" before saving, so the stored status is "Aberto".
            pedido.setSitucao("Entregue");
            // verifica se é um pedido local ou integrado
            if (pedido.getOrigem() == null || !pedido.getOrigem().equalsIgnoreCase("Metre")) {
                atualizarStatusDosPedidos(pedido,Action.DISPATCH,null);
            }

            // removendo flags usadas para integração
            pedido.setOrigem(null);
            
            pedido.setSitucao("Aberto");
            
            // se não houver itens na lista, os itens do pedido são carregados do banco
            if (items.isEmpty()) {
                // Items are loaded once; a second transfer on the same controller reuses the list
                // already in memory.
                List<Pedido_item> pedidoItems = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido);
                items.addAll(pedidoItems);
            }
           
            removeTaxaEntrega();
            adicionaTaxaServico();

            mesa.setSituacao("Aberta");
            mesa.setPedido_corrente(pedido.getId_pedido());

            // Order and table are merged only after the fee adjustments, so the stored total
            // includes the service fee and the table points at this order.
            SessaoController.defaultDao.pedidoService.merge(pedido);
            
            SessaoController.defaultDao.mesaService.merge(mesa);

            criarAuditoria(mesa);

            // The window is closed first, and then the tables screen is opened.
            Modulo.fecharJanela(panel.getScene().getWindow());

            Modulo.toMesa2();

        } else {
            System.out.println("Mesa não está livre");
        }
    }
    
    /**
     * Any exception from the integration is printed and swallowed, so the transfer goes on even if
     * the notification fails.
     */
    public void atualizarStatusDosPedidos(Pedido pedido, Action action, MotivoCancelamento mc) {
        
        try {

            IntegracoesServices.status(pedido, action, mc, null);          

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Subtracts the fee from the total only when it is positive, e.g. total 55 with fee 5 becomes
     * 50 and the fee becomes zero.
     */
    public void removeTaxaEntrega() {

        if (pedido.getTaxa_entrega().doubleValue() > 0) {
            // desconta valor da taxa de entrega do total do pedido
            BigDecimal totalSemTaxa
                    = pedido.getTotal_pedido()
                            .subtract(pedido.getTaxa_entrega());
            pedido.setTotal_pedido(totalSemTaxa);
            pedido.setTaxa_entrega(BigDecimal.ZERO);
        }
    }

    public void adicionaTaxaServico() {

        // A zero service fee parameter leaves items and the order total untouched.
        if(SessaoController.parametroEmpresaLogado.getTaxa_servico().doubleValue() == 0) return;
        /*
            *Verifica se o produto inclui a taxa de serviço 
            *se incluir o percentual de taxa é acrescentado no campo taxaServicoValor
         */
        
        for (Pedido_item item : items) {
            if (SessaoController.defaultDao.produtoDao.isIncideTaxaServico(item.getId_produto())) {
                
                item.setIncide_taxa_servico(true);
                
                // Per-item fee is total times rate divided by 100, truncated to three decimals,
                // e.g. 33.33 at 10 gives 3.333.
                item.setTaxa_servico_valor(item.getTotal()
                        .multiply(SessaoController.parametroEmpresaLogado.getTaxa_servico())
                        .divide(new BigDecimal(100), 3, RoundingMode.DOWN));
                
                SessaoController.defaultDao.pedidoItemService.merge(item);
                
            }
        }

        // Sums taxa_servico_valor over every item, including those not updated above, so each item
        // needs a non-null value there.
        BigDecimal totaltaxaServico = items.stream().map(Pedido_item::getTaxa_servico_valor)
                .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);

        pedido.setTotal_pedido(pedido.getTotal_pedido().add(totaltaxaServico));

        // Stores the rate as a percentage, not the amount added to the total.
        pedido.setTaxa_servico(SessaoController.parametroEmpresaLogado.getTaxa_servico());
    }

    /**
     * Inserts an audit row naming the order, the table, the current user, the machine's IP and
     * host name, with the current date and time.
     */
    public void criarAuditoria(Mesa mesa) {
        Auditoria auditoria = new Auditoria();
        auditoria.setAcao("Transferência de Pedido");
        auditoria.setTabela("Conversão de Pedido");
        auditoria.setData(new Date());
        auditoria.setData_corrida(new Date());
        auditoria.setHora(new Date());
        // Replaces the acao set above, so the stored record carries "Delivery/Mesa".
        auditoria.setAcao("Delivery/Mesa");
        auditoria.setDescricao("Conversão do pedido delivery "
                + pedido.getId_pedido() + " para mesa " + mesa.getNumero_mesa() + 
                " pelo usuário " + SessaoController.usuarioCorrente.getNome() + 
                " em " + OUtils.formataData(new Date()) + " às " + OUtils.formataHora(new Date()));
        auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        auditoria.setIp(SessaoController.ipMaquina);
        auditoria.setSession_id("Host: " + OUtils.getNamePC());
        SessaoController.defaultDao.auditoriaService.insert(auditoria);
    }
    /**
     * Hides the home region, if any, and closes this window without transferring anything.
     */
    @FXML
    private void sair(ActionEvent event) {

        if (homeController != null) {
            homeController.region.setVisible(false);
        }

        Modulo.fecharJanela(lblPedidoCorrente.getScene());
    }

}
