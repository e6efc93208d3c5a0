/*
 * Lists delivery orders stored as JSON files under the system directory, one folder per chosen
 * date, for two integrations shown in the Ifood and POP tabs, and marks each order as integrated
 * or not. A search clears the tab's list, walks the dated folder recursively, parses every file
 * with Gson into that list, then sets the column factories. The pedido-number column, the
 * integrated column and the button visibility each look up the pedido table, by orderid for Ifood
 * and by numero_comanda for POP. Clicking a row's button calls the order's own conversion and then
 * reruns the search so the row is redrawn. Send is a separate tool that issues an authenticated
 * GET to a typed URL and pretty-prints the JSON reply.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.ControllerUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welsalix.ifood.model.Order;
import com.welsalix.poppedidos.ResponseOrder;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.OUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.paint.Paint;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RelacaoDePedidosIntegradosController implements Initializable {

    /**
     * Timeouts are 5 s to connect, 10 s to write and 5 s to read; Send builds a client from this
     * one with newBuilder, which keeps these settings.
     */
    protected OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(Duration.ofSeconds(5))
            .writeTimeout(Duration.ofSeconds(10))
            .readTimeout(Duration.ofSeconds(5))
            .build();

    @FXML
    public Tab tabIfood;
    @FXML
    public Tab tabPOP;
    @FXML
    public JFXDatePicker dtIfood;
    @FXML
    public JFXDatePicker dtPOP;
    @FXML
    public Button btnPesquisarIfood;
    @FXML
    public Button btnPesquisarPOP;
    @FXML
    public TableView<Order> tblPedidosIfood;
    @FXML
    public TableView<ResponseOrder> tblPedidosPOP;
    @FXML
    public TableColumn<Order, String> orderIDIfood;
    @FXML
    public TableColumn<Order, String> pedidoIfood;
    @FXML
    public TableColumn<Order, String> clienteIfood;
    @FXML
    public TableColumn<Order, String> totalIfood;
    @FXML
    public TableColumn<Order, String> integradoIfood;
    @FXML
    public TableColumn<ResponseOrder, String> orderIDPOP;
    @FXML
    public TableColumn<ResponseOrder, String> pedidoPOP;
    @FXML
    public TableColumn<ResponseOrder, String> clientePOP;
    @FXML
    public TableColumn<ResponseOrder, String> totalPOP;
    @FXML
    public TableColumn<ResponseOrder, String> integradoPOP;
    @FXML
    public TableColumn<Order, Button> integrarIfood;
    @FXML
    public TableColumn<ResponseOrder, Button> integrarPOP;

    /**
     * Backing list of the Ifood table; each search clears it and refills it from every file under
     * the chosen date folder.
     */
    public ObservableList<Order> pedidos = FXCollections.observableArrayList();
    public ObservableList<ResponseOrder> pedidos2 = FXCollections.observableArrayList();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    /**
     * Cell factories run per rendered row, and the pedido, integrated and button columns each
     * issue their own query for the same orderid.
     */
    public void carregarTabelaIfood() {

        orderIDIfood.setCellValueFactory(new PropertyValueFactory<>("id"));
        // Shows the stored id_pedido when a row with this orderid exists, otherwise a
        // not-integrated text.
        pedidoIfood.setCellValueFactory(param -> new SimpleStringProperty(retornaIdPedido(param.getValue().getId())));
        clienteIfood.setCellValueFactory(param -> new SimpleStringProperty(param.getValue().getCustomer().getName()));
        totalIfood.setCellValueFactory(param -> new SimpleStringProperty(OUtils.formataParaMoeda(param.getValue()
                .getTotal().getOrderAmount())));
        integradoIfood.setCellValueFactory(param -> new SimpleStringProperty(pedidoIfoodJaIntegrado(param.getValue()
                .getId())));

        integrarIfood.setCellValueFactory(param -> {
            final Button button = new Button("INTEGRAR PEDIDO");
            button.setStyle("-fx-background-color:  #EF5350");
            button.setTextFill(Paint.valueOf("FFFFFF"));
            button.getStyleClass().add("primary-color");
            FontAwesomeIconView check = new FontAwesomeIconView(FontAwesomeIcon.ARROW_UP);
            check.setFill(Paint.valueOf("FFFFFF"));
            button.setGraphic(check);
            button.setFocusTraversable(false);
            // The button is hidden when a pedido with this orderid already exists.
            if (pedidoIfoodJaIntegrado(param.getValue().getId()).equalsIgnoreCase("Sim")) {
                button.setVisible(false);
            }
            // Rerunning the whole search rebuilds the list and factories so the integrated column
            // and button reflect the new state.
            button.setOnAction(event -> {
                integraPedidoIfood(param.getValue());
                pesquisarPedidosIfood();
            });
            return new SimpleObjectProperty(button);
        });

    }

    /**
     * Returns the Pedido from convert, or null after showing the exception if convert throws; the
     * button handler ignores the result.
     */
    public Pedido integraPedidoIfood(Order order) {
        Pedido pedido = null;
        try {
            pedido = order.convert();
        } catch (Exception e) {
            Mensagem.mensagemException(e);
        }
        return pedido;
    }

    public String pedidoIfoodJaIntegrado(String orderID) {
        Pedido pedido = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from pedido " +
                "p where p.orderid = '" + escaparSql(orderID) + "'", new Pedido());
        // Only the presence of a non-null id_pedido decides the answer; for example a row found
        // with null id_pedido still reads as "Não".
        if (pedido == null || pedido.getId_pedido() == null) {
            return "Não";
        } else {
            return "Sim";
        }
    }

    public String retornaIdPedido(String orderID) {
        Pedido pedido = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from " +
                "pedido p where p.orderid = '" + escaparSql(orderID) + "'", new Pedido());
        if (pedido == null || pedido.getId_pedido() == null) {
            return "Não possuí Nº de Pedido (Não Integrado)";
        } else {
            return pedido.getId_pedido() + "";
        }
    }

    /**
     * Only reads the picker; with no date picked the value is null and the folder path then
     * contains the text "null".
     */
    public LocalDate setDtIfood() {
        LocalDate localdate = dtIfood.getValue();
        return localdate;
    }

    public void pesquisarPedidosIfood() {
        pedidos.clear();
        // The path is DIR_SISTEMA, then Integracoes\IFOOD\, then the date in LocalDate's
        // year-month-day text, joined with backslashes; the list is filled before the factories
        // are set.
        listFilesForFolder(new File(ControllerUtils.DIR_SISTEMA + "Integracoes\\IFOOD\\" + setDtIfood() + "\\"));
        carregarTabelaIfood();
    }

    public void carregarTabelaPOP() {

        // PropertyValueFactory resolves "id_order" to the getId_order getter of ResponseOrder.
        orderIDPOP.setCellValueFactory(new PropertyValueFactory<>("id_order"));
        // The POP order is found by id_order, which the integration stores as numero_comanda.
        pedidoPOP.setCellValueFactory(param -> new SimpleStringProperty(retornaIdPedidoP(String.valueOf(param.getValue()
                .getId_order()))));
        clientePOP.setCellValueFactory(param -> new SimpleStringProperty(param.getValue().getName_client()));
        totalPOP.setCellValueFactory(param -> new SimpleStringProperty(OUtils.formataParaMoeda(param.getValue()
                .getTotal())));
        integradoPOP.setCellValueFactory(param -> new SimpleStringProperty(pedidoPOPJaIntegrado(String.valueOf(param.getValue()
                .getId_order()))));

        integrarPOP.setCellValueFactory(param -> {
            final Button button = new Button("INTEGRAR PEDIDO");
            button.setStyle("-fx-background-color: #0cb50c");
            button.setTextFill(Paint.valueOf("FFFFFF"));
            button.getStyleClass().add("primary-color");
            FontAwesomeIconView check = new FontAwesomeIconView(FontAwesomeIcon.ARROW_UP);
            check.setFill(Paint.valueOf("FFFFFF"));
            button.setGraphic(check);
            button.setFocusTraversable(false);
            // Same rule as the Ifood button, matched on numero_comanda instead of orderid.
            if (pedidoPOPJaIntegrado(String.valueOf(param.getValue().getId_order())).equalsIgnoreCase("Sim")) {
                button.setVisible(false);
            }
            button.setOnAction(event -> {
                integraPedidoPOP(param.getValue());
                pesquisarPedidosPOP();
            });
            return new SimpleObjectProperty(button);
        });
    }

    /**
     * Returns the Pedido from converterPedido, or null after showing the exception; the caller
     * ignores it.
     */
    public Pedido integraPedidoPOP(ResponseOrder orderP) {
        Pedido pedido = null;
        try {
            pedido = orderP.converterPedido();
        } catch (Exception e) {
            Mensagem.mensagemException(e);
        }
        return pedido;
    }

    public String retornaIdPedidoP(String orderIDP) {
        Pedido pedido = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from " +
                "pedido p where p.numero_comanda = '" + escaparSql(orderIDP) + "'", new Pedido());
        if (pedido == null || pedido.getId_pedido() == null) {
            return "Não possuí Nº de Pedido (Não Integrado)";
        } else {
            return pedido.getId_pedido() + "";
        }
    }

    public String pedidoPOPJaIntegrado(String orderIDP) {
        Pedido pedido = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from " +
                "pedido p where p.numero_comanda = '" + escaparSql(orderIDP) + "'", new Pedido());
        if (pedido == null || pedido.getId_pedido() == null) {
            return "Não";
        } else {
            return "Sim";
        }
    }

    // Duplica aspas simples para o valor não sair do literal SQL
    private static String escaparSql(String valor) {
        // For example a'b becomes a''b, so the quote stays inside the SQL literal; null stays null
        // and concatenates as the text null.
        return valor == null ? null : valor.replace("'", "''");
    }

    public LocalDate setDtPOP() {
        LocalDate localdate = dtPOP.getValue();
        return localdate;
    }

    public void pesquisarPedidosPOP() {

        pedidos2.clear();
        // Same layout as the Ifood search, under Integracoes\POPPEDIDOS\ and the dtPOP date.
        listFilesForFolder2(new File(ControllerUtils.DIR_SISTEMA + "Integracoes\\POPPEDIDOS\\" + setDtPOP() + "\\"));
        carregarTabelaPOP();
    }

    public void listFilesForFolder(final File folder) {

        // If the folder is missing or not a directory, listFiles returns null and requireNonNull
        // throws NullPointerException, ending the search.
        for (final File fileEntry : Objects.requireNonNull(folder.listFiles())) {
            if (fileEntry.isDirectory()) {
                // Recursion loads files at any depth under the date folder into the same list;
                // setItems then runs once per folder level with that same list.
                listFilesForFolder(fileEntry);
            } else {
                String json = readLineByLineJava8(fileEntry.getPath());
                // Each file is read whole and parsed as one Order; a file Gson can't parse throws
                // out of the search and stops the remaining files.
                Order order = new Gson().fromJson(json, Order.class);
                pedidos.add(order);
            }
        }
        tblPedidosIfood.setItems(pedidos);
    }

    public void listFilesForFolder2(final File folder) {
        for (final File fileEntry : Objects.requireNonNull(folder.listFiles())) {
            if (fileEntry.isDirectory()) {
                listFilesForFolder2(fileEntry);
            } else {
                String json = readLineByLineJava82(fileEntry.getPath());
                ResponseOrder order = new Gson().fromJson(json, ResponseOrder.class);
                pedidos2.add(order);
            }
        }
        tblPedidosPOP.setItems(pedidos2);
    }

    /**
     * Appends a newline after every line; on IOException the stack trace is printed and whatever
     * was read so far, possibly an empty string, is returned.
     */
    private static String readLineByLineJava8(String filePath) {
        StringBuilder contentBuilder = new StringBuilder();
        try {
            Stream<String> stream = Files.lines(Paths.get(filePath), StandardCharsets.UTF_8);
            stream.forEach(saida -> {
                contentBuilder.append(saida).append("\n");
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contentBuilder.toString();
    }

    /**
     * Same behaviour as readLineByLineJava8, used for the POP files.
     */
    private static String readLineByLineJava82(String filePath) {
        StringBuilder contentBuilder = new StringBuilder();
        try {
            Stream<String> stream = Files.lines(Paths.get(filePath), StandardCharsets.UTF_8);
            stream.forEach(saida -> {
                contentBuilder.append(saida).append("\n");
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contentBuilder.toString();
    }

    @FXML
    public TextField iptHttp;
    @FXML
    public TextField iptToken;
    @FXML
    public TextArea output;
    @FXML
    public JFXButton btnSend;

    @FXML
    public void Send(ActionEvent ae) {
        try {
            // The bearer token comes from SessaoController.tokenPopPedidos; the URL is taken
            // exactly as typed.
            Request request = new Request.Builder().url(iptHttp.getText()).header("Authorization", "Bearer " + SessaoController.tokenPopPedidos).get().build();
            Response res = client.newBuilder().build().newCall(request).execute();

            // The body can be read only once, so it is stored before parsing.
            String response =  res.body().string();

            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // The reply is cast to JSONObject, so a top-level JSON array throws
            // ClassCastException, which is only printed; otherwise Gson re-serialises it with
            // indentation.
            JSONObject json = (JSONObject) JSONValue.parse(response);

            output.setText(gson.toJson(json));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
