/*
 * Drives the customer side of the delivery counter screen: a phone lookup finds or registers a
 * customer, and loading that customer fills the controller's labels and three observable lists
 * (addresses, past orders, favourite products), whose listeners rebuild the matching panels as
 * cards. A toggle group and the isEntrega property mirror each other to switch between delivery
 * and pickup, and the controller's matching validation runs on each switch. Past orders and
 * favourites can be sent back into the current order, with prices recomputed from the product's
 * delivery price or from the pizza flavour rules. All UI wiring is deferred with
 * Platform.runLater, and the listener block is queued before the default state so the listeners
 * see its first change. A separate routine copies customer tables between two schemas when one
 * holds more rows.
 */
package com.obdanix.view.Delivery;

import com.google.gson.Gson;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Sabor_pizza;
import com.obdanix.controller.CadastroClienteController;
import com.obdanix.controller.ClienteController;
import com.obdanix.controller.PedidoBalcaoController;
import com.obdanix.controller.SelecionarClienteDelivery;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.components.AddressDelivery;
import com.obdanix.controller.components.CardPedidoHistorico;
import com.obdanix.controller.components.CardProdutoFavorito;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.PizzariaUtil;
import com.obdanix.pojo.Endereco;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.paint.Paint;

public class ClienteDeliveryView {

    /**
     * Every node this view edits is reached through this controller, and its buttons and panes
     * must already exist when the constructor runs, since configureComponents uses them at once.
     */
    public PedidoBalcaoController controller;
    public ToggleGroup grupoTipoEntrega = new ToggleGroup();
    /**
     * True means delivery and false means pickup; it starts false, and the queued default state
     * sets it true so its listener fires once at start-up.
     */
    public BooleanProperty isEntrega = new SimpleBooleanProperty();
    public ObservableList<Cliente> clientesDisponiveis = FXCollections.observableArrayList();
    public ObservableList<Endereco> enderecosDisponiveis = FXCollections.observableArrayList();
    public ObservableList<Pedido> pedidosDoCliente = FXCollections.observableArrayList();
    public ObservableList<Pedido_item> favoritosDoCliente = FXCollections.observableArrayList();
    /**
     * Static and shared: buscarTelefoneView fills it from the phone search and hands this same
     * list to the customer-picker window, so every instance sees one result set.
     */
    public static ObservableList<Cliente> clientes = FXCollections.observableArrayList();

    
    public ClienteDeliveryView(PedidoBalcaoController controller) {
        this.controller = controller;
        
        this.controller = controller;
        // The order matters: the buttons join the group before criarListeners and
        // inicializarEstadoPadrao queue their runLater blocks, and the listener block is queued
        // first, so it is in place when the default selection fires.
        criarComponentes();
        bindText();       
        configureComponents();
        criarListeners();
        inicializarEstadoPadrao();
    }
 
    private void criarComponentes() {
       
    }
        
    private void bindText() {
  
    }

    private void configureComponents() {
        // One group lets only one button be selected at a time; the listener below also stops the
        // user from leaving both unselected.
        controller.pickupBtn.setToggleGroup(grupoTipoEntrega);
        controller.deliveryBtn.setToggleGroup(grupoTipoEntrega);
    }

    private void criarListeners() {
        // Deferred to the FX thread; this block runs before the one queued by
        // inicializarEstadoPadrao because it is submitted first.
        Platform.runLater(() -> {
            grupoTipoEntrega
            .selectedToggleProperty().
            addListener((ChangeListener) (obs, oldValue, newValue) -> {
                Toggle oldToggle = (Toggle) oldValue;
                Toggle newToggle = (Toggle) newValue;
                // só reage quando a seleção realmente mudou
                if (oldToggle == newToggle) {
                    return;
                }
                // impede estado vazio
                if (newToggle == null && oldToggle != null) {
                    // Reselecting the old toggle fires this listener again with a real change, and
                    // that pass sets isEntrega to the value it already holds, so no second
                    // validation runs.
                    grupoTipoEntrega.selectToggle(oldToggle);
                    return;
                }
                if (newToggle == controller.deliveryBtn) {
                    isEntrega.set(true);
                } else if (newToggle == controller.pickupBtn) {
                    isEntrega.set(false);
                }
            });

            // The two listeners cannot loop: this one selects a toggle only when it differs from
            // the current one, and the toggle listener only sets the property, which fires nothing
            // when the value is unchanged. The validation runs once per change of isEntrega.
            isEntrega.addListener((ChangeListener) (obs, oldValue, newValue) -> {
                Boolean isDelivery = (Boolean) newValue;
                // sincroniza toggle (sem loop)
                if (isDelivery) {
                    if (grupoTipoEntrega.getSelectedToggle() != controller.deliveryBtn)
                    grupoTipoEntrega.selectToggle(controller.deliveryBtn);
                    /*chama os métodos de edição correspondentes */
                    controller.validaEntrega();
                } else {
                    if (grupoTipoEntrega.getSelectedToggle() != controller.pickupBtn)
                    grupoTipoEntrega.selectToggle(controller.pickupBtn);
                    /*chama os métodos de edição correspondentes */
                    controller.validaRetirada();
                }
            });
            // Atualiza UI quando dados mudam
            enderecosDisponiveis.addListener((ListChangeListener) c -> {
                // The whole grid is rebuilt from the full list on any change, so setAll with N
                // addresses yields N cards; an empty list shows the controller's addressList node
                // instead, and null entries are skipped.
                controller.gridAddressAceptable.getChildren().clear();
                if (c.getList().size() == 0) {
                     controller.gridAddressAceptable.getChildren().add(controller.addressList);
                }
                c.getList().forEach(endereco -> {
                    if (endereco != null) {
                        AddressDelivery ad = new AddressDelivery(endereco, controller);
                        controller.gridAddressAceptable.getChildren().add(ad);
                    }
                });
                System.out.println(controller.gridAddressAceptable);
                
            });

            pedidosDoCliente.addListener((ListChangeListener) c -> {
                // Every change redraws all cards from the list; clearing the list, as
                // selecionarCliente does, briefly shows the never-ordered label.
                controller.ordersList.getChildren().clear();
                if (c.getList().size() > 0) {
                    c.getList()
                            .stream()
                            .forEach(pedido -> {
                                if (pedido != null) {
                                    CardPedidoHistorico card = new CardPedidoHistorico(pedido);
                                    // Reusing an order loads its saved items, turns each into a
                                    // fresh item and appends them to the counter order before
                                    // placing it through the controller's Pedir.
                                    card.setOnReaproveitar(p -> {
                                        List<Pedido_item> itensDoPedido = SessaoController.defaultDao.pedidoItemService.customSelect("Select * from pedido_item where id_pedido = " + p.getId_pedido());
                                        itensDoPedido.forEach(xc->{
                                            Produto produto = SessaoController.defaultDao.produtoService.getByID(xc.getId_produto(), new Produto());
                                            xc.setDt_pedido(new Date());
                                            // Nulling the id and the production fields and
                                            // stamping the current date detach the copy from the
                                            // old order's item data, so kitchen progress starts
                                            // from nothing.
                                            xc.setId_pedido_item(null);
                                            xc.setInicio_producao(null);
                                            xc.setFim_producao(null);
                                            xc.setTempo_producao(null);
                                            xc.setProduzindo_kds(false);
                                            xc.setAlterado(false);
                                            xc.setProgresso(null);
                                             /*Verificar se tem regra de entrega para alterar o preço*/
                                            if (!xc.getEvento().equalsIgnoreCase("Pizza")) {
                                                
                                                // Non-pizza items take the product's current
                                                // delivery price when it is set and above zero, else
                                                // the regular price; for example, a delivery price
                                                // of 12.50 and a quantity of 3 give a total of 37.50
                                                // after rounding to two places.
                                                BigDecimal total;
                                                if (produto.getPreco_delivery() != null && produto.getPreco_delivery().compareTo(BigDecimal.ZERO) > 0) {
                                                    xc.setPreco(produto.getPreco_delivery());
                                                    total = produto.getPreco_delivery().multiply(xc.getQuantidade());
                                                } else {
                                                    xc.setPreco(produto.getPreco());
                                                    total = produto.getPreco().multiply(xc.getQuantidade());

                                                }
                                                double totalArredondado = Pedido_item.roundToTwoPlaces(total.doubleValue());
                                                xc.setTotal(BigDecimal.valueOf(totalArredondado));
                                            }else{
                                                // Pizza items are priced from the flavour list
                                                // stored on the item, as recalculaPrecoPizza does.
                                                recalculaPrecoPizza(xc, produto);
                                            }
                                        });
                                        // Items are appended to what is already in the order, and
                                        // the table is pointed at that same list before the order
                                        // is placed.
                                        controller.balcaoView.itensPedido.addAll(itensDoPedido);
                                        controller.tblPedido.setItems(controller.balcaoView.itensPedido);
                                        controller.Pedir(new ActionEvent());
                                    });
                                    controller.ordersList.getChildren().add(card);
                                }
                            });
                } else {
                    controller.ordersList.getChildren().clear();
                    controller.ordersList.getChildren().add(new Label("Nunca fez um pedido"));
                }
            });

            favoritosDoCliente.addListener((ListChangeListener) c -> {
                controller.favoriteList.getChildren().clear();
                if (c.getList().size() > 0) {
                    c.getList()
                            .forEach(item -> {
                                if (item != null) {
                                    CardProdutoFavorito card = new CardProdutoFavorito(item);
                                    // Each favourite card adds one unit of its product through
                                    // pedirFavoritoNovamente.
                                    card.setOnPedirNovamente(this::pedirFavoritoNovamente);
                                    controller.favoriteList.getChildren().add(card);
                                }
                            });
                } else {
                    // The empty case adds the label after the clear at the top of this block.
                    controller.favoriteList.getChildren().add(new Label("Nunca fez um pedido"));
                }
            });

        });

    }

    /**
     * Looks the product up again by id, so the item is rebuilt from current product data and not
     * from the aggregated favourite row; a null item, a missing id or an unknown product leaves
     * the order unchanged.
     */
    private void pedirFavoritoNovamente(Pedido_item item) {

        if (item == null || item.getId_produto() == null) {
            
            return;
        }

        Produto produto = SessaoController.defaultDao.produtoService.getByID(item.getId_produto(), new Produto());

        if (produto != null && produto.getId_produto() != null) {
            
            // Adds quantity one of the product through the counter view; the confirmation dialog
            // is anchored to the order table's window.
            controller.balcaoView.criarPedidoBalcao(produto, BigDecimal.ONE, false);
            
            MetreMessage.dialogInformacao(
                    "Item adicionado ao pedido!",
                    controller.region,
                    controller.tblPedido.getScene().getWindow()
            );
            
        } else {
            
            MetreMessage.dialogAlert("Produto nao encontrado!");
        
        }

    }

    /**
     * Prices a pizza item from the JSON flavour list stored on it. A rule M on any flavour read
     * makes the price the highest flavour value, otherwise (rule P) the price is the average;
     * reading stops at the first M flavour, so only flavours up to and including it count.
     */
    private static void recalculaPrecoPizza(Pedido_item xc,Produto produto){
        Gson gson = new Gson();
        // Gson turns untyped JSON into maps and turns JSON numbers into Double, which is why the
        // id is cast to Double and narrowed with intValue.
        List<Map<String, Object>> listMap = gson.fromJson(xc.getSabores_pizza(), List.class);
        List<Sabor_pizza> sabores = new ArrayList<>();
        String regra ="";
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal maior = BigDecimal.ZERO;
        /*Identifica a Regra de Preço */
        for (Map<String, Object> map : listMap) {
            Double id =  (Double) map.get("id_sabor_pizza");
            Sabor_pizza sabor = SessaoController.defaultDao.Sabor_pizzaService.getByID(id.intValue(), new Sabor_pizza());
            sabores.add(sabor);
            // Example: with flavours A (P) and B (M), both are read and then the loop stops; if A
            // were M, only A would be read and its value alone would set the price.
            if (map.get("regra_preco").toString().equals("M")) {
                regra = "M";
                break;
            }else{
                regra = "P";
            }
        }
        /* Calcula */

         for (Sabor_pizza sabor : sabores) {

            // valorPeloTamanho gives each flavour's value for this product's size; total is their
            // sum and maior the largest, so values 40 and 50 give a total of 90 and a maior of 50.
            total = total.add(PizzariaUtil.valorPeloTamanho(sabor, produto));
            if (PizzariaUtil.valorPeloTamanho(sabor, produto).doubleValue() > maior.doubleValue()) {
                maior = PizzariaUtil.valorPeloTamanho(sabor, produto);
            }
        }
       
       /* Média ou Maior preço */

       BigDecimal precoPedido ;

        // Rule P divides the sum by the flavour count at the sum's scale, rounding half up: 90.00
        // over 2 gives 45.00. An empty flavour list leaves regra empty, so the else branch yields
        // zero and no division happens.
        if (regra.equals("P")) {
            precoPedido = total.divide(new BigDecimal(sabores.size()),RoundingMode.HALF_UP);
        }else{
            precoPedido = maior;
        }


        // The price receives the averaged or highest value, and the item total receives the summed
        // flavour values, 90 in the example.
        xc.setPreco(precoPedido);
        xc.setTotal(total);
    }

    private void inicializarEstadoPadrao() {

        // Queued after the listener block, so setting isEntrega true here reaches its listener,
        // which selects the delivery button and runs validaEntrega; the selectToggle call that
        // follows finds delivery already selected.
        Platform.runLater(() -> {
            isEntrega.set(true);

            if (isEntrega.get()) {
                grupoTipoEntrega.selectToggle(controller.deliveryBtn);
            } else {
                grupoTipoEntrega.selectToggle(controller.pickupBtn);
            }

        });

    }


    /**
     * Fills the customer card for a customer with an id, or resets every label and list to
     * placeholders when the customer is null or has no id. When an existing order is loaded
     * (pedidoCorrente has an id), the order history panel and the delivery mode keep their current
     * state.
     */
    public void loadDadosClienteUI(Cliente cliente) {

        if (cliente != null && cliente.getId_cliente() != null) {

            /*LoadDados do cliente*/
            controller.clientName.setText(cliente.getNome());
            // The phone label comes from the typed search field, not from the customer record.
            controller.clientPhone.setText("📞 " + controller.iptTelefone.getText());
            controller.clientCredit.setText(OUtils.formataParaMoeda(cliente.getCredito()));
            // The order count is written to the label as text, then parsed back from it below to
            // tell a new customer from a returning one.
            controller.clientOrders.setText(SessaoController.defaultDao.pedidoService.CustomQueryBigdecimal("Select count(*) from pedido p where p.id_cliente = " + cliente.getId_cliente()).intValue() + "");
            controller.clientCode.setText(cliente.getId_cliente() + "");
            /*Pega Ultima compra*/
            Date dtUltimoPedido = SessaoController.defaultDao.pedidoService.CustomQueryDate("SELECT MAX(p.dt_abertura) ultimaDataPedido "
                    + "FROM pedido p "
                    + "WHERE p.id_cliente = " + cliente.getId_cliente());
            /*Se for o primeiro pedido*/
            controller.clientLastOrder.setText(Integer.parseInt(controller.clientOrders.getText()) > 0 ? DataUtil.diferencaAmigavel(dtUltimoPedido) : "🌟 ClIENTE NOVO");
            /* Carrega Novos endereços */
            List<Endereco> enderecos = SessaoController.defaultDao.enderecoDao.carregarEnderecosClienteDelivery(cliente);
            System.out.println("ENDEREÇOS " + enderecos.size());
            // setAll fires the address listener, which builds one AddressDelivery card per address
            // before the first-card lookup further down.
            enderecosDisponiveis.setAll(enderecos);

            controller.clientObservations.setText(cliente.getObservacao());

            List<Pedido> ultimos10Pedidos = SessaoController.defaultDao.pedidoService.customSelect("Select * from pedido p where p.id_cliente = " + cliente.getId_cliente() + " order by p.dt_abertura desc limit 10", new Pedido());

            //Isso tudo recicla o painel de pedidos anteriores
            if (PedidoBalcaoController.pedidoCorrente.getId_pedido() == null) {
                // History is reloaded only for a new order, with the ten most recently opened
                // orders first.
                pedidosDoCliente.setAll(ultimos10Pedidos);
            }
            /*carregarFavoritos*/
            favoritosDoCliente.setAll(carregarFavoritosCliente(cliente));

            // The cancellation share runs its own count queries, and atualizarTaxaCancelamento
            // clamps and colours the result.
            atualizarTaxaCancelamento(calcularTaxaCancelamento(cliente));

            if (PedidoBalcaoController.pedidoCorrente.getId_pedido() == null) {
                isEntrega.setValue(true);
            }

            if (enderecosDisponiveis.size() > 0){
                // With at least one address the grid holds only address cards, since the
                // placeholder is added only for an empty list, so its first child is the first
                // non-null address and is loaded as the default for a new order.
                if (PedidoBalcaoController.pedidoCorrente.getId_pedido() == null) {
                ((AddressDelivery)controller.gridAddressAceptable.getChildren().get(0)).carregarEndereco();
                    // A null selection reaches the toggle listener, which puts the previous toggle
                    // back.
                    grupoTipoEntrega.selectToggle(null);
                }
            }

        } else {
            controller.clientName.setText("Nome do Cliente");
            controller.clientPhone.setText("📞 Telefone");
            controller.clientCredit.setText(OUtils.formataParaMoeda(BigDecimal.ZERO));
            controller.clientOrders.setText("0");
            controller.clientCode.setText("0");
            controller.clientLastOrder.setText("SEM CLIENTE");
            // Emptying the three lists makes their listeners show the empty placeholders.
            enderecosDisponiveis.setAll(new ArrayList());
            pedidosDoCliente.setAll(new ArrayList());
            favoritosDoCliente.setAll(new ArrayList());
            atualizarTaxaCancelamento(BigDecimal.ZERO);
        }


    }

    /**
     * Returns up to ten products this customer ordered most, ranked by summed quantity and then by
     * the latest order date, which falls back to the order's opening date when the item has none;
     * items with a null situation still count, and only cancelled ones are left out. Each row
     * carries only the product id, name, summed quantity and that date.
     */
    private List<Pedido_item> carregarFavoritosCliente(Cliente cliente) {

        String sql = "select pi.id_produto, "
                + "max(pi.produto) produto, "
                + "sum(pi.quantidade) quantidade, "
                + "max(ifnull(pi.dt_pedido, p.dt_abertura)) dt_pedido "
                + "from pedido_item pi "
                + "inner join pedido p on p.id_pedido = pi.id_pedido "
                + "where p.id_cliente = " + cliente.getId_cliente()
                + " and pi.id_produto is not null "
                + "and ifnull(pi.situacao, '') <> 'Cancelado' "
                + "group by pi.id_produto "
                + "order by sum(pi.quantidade) desc, max(ifnull(pi.dt_pedido, p.dt_abertura)) desc "
                + "limit 10";

        return SessaoController.defaultDao.pedidoItemService.customSelect(sql, new Pedido_item());

    }

    /**
     * Gives the cancelled share of the customer's orders as a whole percent: 3 cancelled out of 8
     * gives 300 / 8 = 37.5, rounded half up to 38. No orders, or a null count, returns zero before
     * any division.
     */
    private BigDecimal calcularTaxaCancelamento(Cliente cliente) {

        BigDecimal totalPedidos = SessaoController.defaultDao.pedidoService.CustomQueryBigdecimal(
                "select count(*) from pedido p where p.id_cliente = " + cliente.getId_cliente()
        );

        if (totalPedidos == null || totalPedidos.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }

        BigDecimal pedidosCancelados = SessaoController.defaultDao.pedidoService.CustomQueryBigdecimal(
                "select count(*) from pedido p where p.id_cliente = "
                + cliente.getId_cliente()
                + " and p.situcao = 'Cancelado'"
        );

        // A null cancelled count is read as zero, which gives 0%.
        if (pedidosCancelados == null) {
            pedidosCancelados = BigDecimal.ZERO;
        }

        return pedidosCancelados
                .multiply(new BigDecimal("100"))
                .divide(totalPedidos, 0, RoundingMode.HALF_UP);

    }

    private void atualizarTaxaCancelamento(BigDecimal taxaCancelamento) {

        // Null becomes 0 and the value is clamped to 0..100, so the label stays within that range;
        // intValue drops any fraction.
        int percentual = taxaCancelamento == null ? 0 : taxaCancelamento.intValue();
        percentual = Math.max(0, Math.min(100, percentual));

        String cor = corTaxaCancelamento(percentual);

        controller.percentTaxCancel.setText(percentual + "%");
        controller.percentTaxCancel.setTextFill(Paint.valueOf(cor));
        // The card background is the band colour lightened with derive, and the unlightened band
        // colour is its border.
        controller.cardTaxaCancelamento.setStyle(
                "-fx-background-color: derive(" + cor + ", 85%); "
                + "-fx-border-color: " + cor + "; "
                + "-fx-border-width: 1; "
                + "-fx-border-radius: 8; "
                + "-fx-background-radius: 8;"
        );

    }

    /**
     * Five bands: 0 or less, up to 25, up to 50, up to 75, and above 75; 38 falls in the third
     * band.
     */
    private String corTaxaCancelamento(int percentual) {

        if (percentual <= 0) {
            return "#4caf50";
        }

        if (percentual <= 25) {
            return "#8bc34a";
        }

        if (percentual <= 50) {
            return "#ffc107";
        }

        if (percentual <= 75) {
            return "#ff9800";
        }

        return "#F44336";

    }

    public void selecionarCliente(Cliente cliente) {

        if (cliente == null) {
            return;
        }
        // The typed phone overwrites the record's phone before anything is shown.
        cliente.setTelefone(controller.iptTelefone.getText());
        // Define o cliente selecionado
        pedidosDoCliente.clear();
        // The history list is emptied before the customer is set, so when the current order
        // already has an id the history panel stays empty, since loadDadosClienteUI refills it
        // only for new orders.
        controller.clienteCorrente.setValue(cliente);
        // Atualiza o avatar do cliente
        controller.clientAvatar.setText(cliente.getAvatar());
        // Carrega os dados do cliente na interface
        loadDadosClienteUI(cliente);

    }


    public void clear() {
        clientes.clear();
        pedidosDoCliente.clear();
        favoritosDoCliente.clear();
        atualizarTaxaCancelamento(BigDecimal.ZERO);
    }

    public void buscarTelefoneView() {

        String fone = "";
        fone = controller.iptTelefone.getText();

        // Only input of at least 13 characters is searched; shorter input opens the registration
        // form directly, handing it the controller through ClienteController and not
        // CadastroClienteController.
        if (fone.length() >= 13) {
            clientes.setAll(SessaoController.defaultDao.clienteDao.listarClientes(fone));

            if (clientes.isEmpty()) {
                // No match: the registration form gets the controller before it opens, and its
                // static customer is cleared after the call returns.
                CadastroClienteController.balcaoController = controller;
                Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/CadastroClienteFXML.fxml"), controller.iptTelefone.getScene().getWindow(), false, true);
                CadastroClienteController.cliente = null;
            }
            if (clientes.size() > 1) {
                // Several matches: the picker window receives this shared static list, the
                // controller's delivery view and the phone through static fields, which must be
                // set before it opens.
                SelecionarClienteDelivery.clientes = clientes;
                SelecionarClienteDelivery.deliveryView = controller.deliveryView;
                SelecionarClienteDelivery.fone = fone;
                Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/SelecionarClienteDelivery.fxml"), controller.iptTelefone.getScene().getWindow(), false, true);

            }
            // apenas um cliente encontrado: seleciona direto
            if (clientes.size() == 1) {
                // A single match is selected at once, which loads the customer card.
                selecionarCliente(clientes.get(0));
            }
        } else {
            ClienteController.balcaoController = controller;
            Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/CadastroClienteFXML.fxml"), controller.iptTelefone.getScene().getWindow(), false, true);
        }

    }

    // copia os cadastros de clientes de mydata para chef quando mydata tiver mais registros
    public void validarCadastrosClientes() {

        // Runs only when the logged-in company has dados_seguros set and its fantasy name equals
        // the second logged company's; otherwise nothing happens.
        if (SessaoController.empresaLogada.getDados_seguros()) {
            if (SessaoController.empresaLogada.getNome_fantasia().equals(SessaoController.empresa2Logada.getNome_fantasia())) {
                try {
                    Integer qnt = SessaoController.defaultDao.clienteService.CustomQueryInteger("select count(id_cliente) from chef.cliente");
                    Integer qntm = SessaoController.defaultDao.clienteService.CustomQueryInteger("select count(id_cliente) from mydata.cliente");
                    // Copies only when mydata has more customers than chef; equal or fewer rows
                    // leave chef untouched.
                    if (qntm > qnt) {
                        SessaoController.windowsMensagens.warn("Atenção!!!", "O sistema detectou uma diferença no cadastro de clientes!\nO sistema irá organizálos. Aguarde....");

                        List<String> comandos = new ArrayList();
                        // Foreign key checks are off for the whole batch, so the tables can be
                        // emptied and refilled in this order without reference errors, and they
                        // are turned back on by the last command.
                        comandos.add("set foreign_key_checks = 0;");
                        comandos.add("delete from chef.telefone;");
                        comandos.add("delete from chef.cliente;");
                        comandos.add("delete from chef.bairro;");
                        comandos.add("delete from chef.regiao;");
                        comandos.add("delete from chef.regiao_bairro;");
                        comandos.add("insert into chef.cliente  select * from mydata.cliente;");
                        comandos.add("insert into chef.telefone  select * from mydata.telefone;");
                        comandos.add("insert into chef.bairro  select * from mydata.bairro;");
                        comandos.add("insert into chef.regiao  select * from mydata.regiao;");
                        comandos.add("insert into chef.regiao_bairro  select * from mydata.regiao_bairro;");
                        comandos.add("set foreign_key_checks = 1;");
                        SessaoController.defaultDao.clienteService.execute(comandos);
                        SessaoController.windowsMensagens.info("Informação!!!", "O sistema organizou todos os cadastros!!!");

                    }
                } catch (Exception e) {
                    // Any exception from the counts or the batch ends in an error message and is
                    // not passed to the caller.
                    SessaoController.windowsMensagens.error("Atenção!!!", "O sistema não conseguiu organizar os cadastros!\nEntre em contato com o suporte Metre!");

                }
            }
        }

    }

}
