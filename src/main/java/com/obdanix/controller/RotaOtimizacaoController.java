/*
 * A modal JavaFX screen that takes a list of orders, lets the user uncheck some, runs route
 * optimization on a background thread for a chosen vehicle count, then shows one card per route
 * and draws the routes in an embedded web map. showAndWait loads the FXML, which runs initialize
 * to set up the list cells and the map page, then injects the stage and ExpedicaoController and
 * calls setDados before showing. The selection set and the id map are shared by the list cells,
 * the optimization and the courier assignment. The map JSON is kept in payloadMapaPendente so it
 * reaches the page whether optimization or page loading finishes first.
 */
package com.obdanix.controller;

import com.google.gson.Gson;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.external.EntregadorController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.service.routing.RotaException;
import com.obdanix.service.routing.RotaOtimizacaoService;
import com.obdanix.service.routing.dto.OtimizacaoResponseDTO;
import com.obdanix.service.routing.dto.PedidoEntregaDTO;
import com.obdanix.service.routing.dto.RotaDTO;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

/**
 * Tela de otimização de rotas de entrega.
 * Lista os pedidos, gera as rotas via serviço de otimização,
 * desenha tudo no mapa e permite atribuir cada rota a um entregador,
 * despachando os pedidos pelo fluxo da Expedição.
 */
public class RotaOtimizacaoController implements Initializable {

    @FXML private StackPane loadingOverlay;
    @FXML private ListView<Pedido> listPedidos;
    @FXML private TextField iptVeiculos;
    @FXML private Button btnOtimizar;
    @FXML private VBox painelRotas;
    @FXML private Label lblResumo;
    @FXML private WebView webMapa;

    private Stage stage;
    private ExpedicaoController exped;
    private WebEngine webEngine;
    /**
     * Last map JSON built; the load listener sends it if the page finishes loading after the
     * optimization result arrived.
     */
    private String payloadMapaPendente;
    /**
     * Set on the FX thread from the background result, before renderRotas reads it for the map
     * payload.
     */
    private String enderecoRestaurante;

    private final ObservableList<Pedido> pedidos = FXCollections.observableArrayList();
    /**
     * Insertion-ordered, so the optimizer receives orders in list order; an order unchecked and
     * checked again moves to the end.
     */
    private final Set<Pedido> selecionados = new LinkedHashSet<>();
    /**
     * Lookup from order id back to the Pedido for dispatch; orders with a null id are left out, so
     * they never join a route's dispatch list.
     */
    private final Map<Integer, Pedido> porId = new HashMap<>();
    private final RotaOtimizacaoService rotaService = new RotaOtimizacaoService();
    private final Gson gson = new Gson();

    /** Abre a tela como modal. */
    public static void showAndWait(Window owner, List<Pedido> pedidos, ExpedicaoController exped) {
        try {
            FXMLLoader loader = new FXMLLoader(RotaOtimizacaoController.class.getResource("/fxml/RotaOtimizacaoFXML.fxml"));
            Parent root = loader.load();
            RotaOtimizacaoController ctrl = loader.getController();

            Stage stage = new Stage();
            // Both are set before showing, since fechar uses the stage and atribuirEntregador uses
            // both.
            ctrl.stage = stage;
            ctrl.exped = exped;

            // A transparent style plus a transparent scene fill leaves only the FXML root visible.
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.initModality(Modality.APPLICATION_MODAL);
            if (owner != null) {
                stage.initOwner(owner);
            }

            Scene scene = new Scene(root);
            scene.setFill(Color.TRANSPARENT);
            stage.setScene(scene);
            stage.centerOnScreen();

            // Runs after loader.load, so the injected list and vehicle field already exist and the
            // cell factory is installed.
            ctrl.setDados(pedidos);

            stage.showAndWait();
        } catch (Exception e) {
            e.printStackTrace();
            MetreMessage.dialogAlert("Erro ao abrir a tela de rotas: " + e.getMessage());
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        configurarListaPedidos();
        configurarMapa();
    }

    private void configurarMapa() {
        this.webEngine = webMapa.getEngine();
        this.webEngine.setJavaScriptEnabled(true);

        // If the page resource is missing nothing is loaded, so the worker never reaches SUCCEEDED
        // and no payload is ever sent.
        URL pagina = getClass().getResource("/html/rotas-mapa.html");
        if (pagina != null) {
            webEngine.load(pagina.toExternalForm());
        }

        // Covers optimization finishing before the page loads; when the page is already loaded,
        // atualizarMapa sends directly.
        webEngine.getLoadWorker().stateProperty().addListener((obs, oldState, newState) -> {
            if (newState == Worker.State.SUCCEEDED && payloadMapaPendente != null) {
                enviarPayloadAoMapa(payloadMapaPendente);
            }
        });
    }

    private void setDados(List<Pedido> lista) {
        this.pedidos.setAll(lista);
        this.selecionados.clear();
        this.porId.clear();
        for (Pedido p : lista) {
            // Every order starts checked, so the set initially mirrors the whole list.
            selecionados.add(p); // por padrão todos ficam selecionados
            if (p.getId_pedido() != null) {
                porId.put(p.getId_pedido(), p);
            }
        }
        this.listPedidos.setItems(pedidos);
        // The vehicle count defaults to the number of available couriers reported by the service.
        this.iptVeiculos.setText(String.valueOf(rotaService.contarEntregadoresDisponiveis()));
    }

    private void configurarListaPedidos() {
        listPedidos.setCellFactory(lv -> new ListCell<Pedido>() {
            // Cells are reused for different orders, so the checkbox state is always restored from
            // selecionados rather than kept in the checkbox.
            private final CheckBox check = new CheckBox();

            {
                // getItem returns the order currently shown, so a reused cell edits the right
                // entry in the shared set.
                check.setOnAction(event -> {
                    Pedido item = getItem();
                    if (item == null) return;
                    if (check.isSelected()) {
                        selecionados.add(item);
                    } else {
                        selecionados.remove(item);
                    }
                });
            }

            @Override
            protected void updateItem(Pedido item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setGraphic(null);
                    setText(null);
                } else {
                    check.setSelected(selecionados.contains(item));
                    String endereco = rotaService.montarEnderecoEntrega(item);
                    // Shows, for example, "#12  " followed by the address, or "(sem endereço)"
                    // when the service returns null.
                    check.setText("#" + item.getId_pedido() + "  " + (endereco == null ? "(sem endereço)" : endereco));
                    setGraphic(check);
                    setText(null);
                }
            }
        });
    }

    @FXML
    private void otimizar(ActionEvent event) {
        // Copied on the FX thread so the background thread never sees later checkbox changes.
        List<Pedido> escolhidos = new ArrayList<>(selecionados);
        if (escolhidos.isEmpty()) {
            MetreMessage.dialogAlert("Selecione ao menos um pedido para otimizar.");
            return;
        }

        int numeroVeiculos;
        try {
            // Blank or non-numeric text throws NumberFormatException and ends with an alert;
            // surrounding spaces are tolerated.
            numeroVeiculos = Integer.parseInt(iptVeiculos.getText().trim());
        } catch (NumberFormatException nfe) {
            MetreMessage.dialogAlert("Informe um número de veículos válido.");
            return;
        }
        if (numeroVeiculos <= 0) {
            MetreMessage.dialogAlert("Número de veículos deve ser maior que zero.");
            return;
        }

        // Shows the overlay and disables the button so a second run cannot start while one is in
        // progress.
        setLoading(true);
        // Both service calls run off the FX thread; each outcome returns to it through
        // Platform.runLater and clears the loading state there.
        Thread t = new Thread(() -> {
            try {
                // Monta o endereço do restaurante antes de otimizar.
                String endRest = rotaService.montarEnderecoRestaurante();

                OtimizacaoResponseDTO resp = rotaService.otimizar(escolhidos, numeroVeiculos);
                Platform.runLater(() -> {
                    setLoading(false);
                    // Assigned before renderRotas because atualizarMapa puts this field into the
                    // payload.
                    enderecoRestaurante = endRest;
                    renderRotas(resp);
                });
            } catch (RotaException re) {
                Platform.runLater(() -> {
                    setLoading(false);
                    MetreMessage.dialogAlert(re.getMessage());
                });
            } catch (Exception e) {
                e.printStackTrace();
                Platform.runLater(() -> {
                    setLoading(false);
                    MetreMessage.dialogAlert("Erro inesperado ao otimizar: " + e.getMessage());
                });
            }
        }, "otimizar-rotas");
        // Daemon, so a pending optimization does not keep the JVM alive on exit.
        t.setDaemon(true);
        t.start();
    }

    /** Renderiza os cards das rotas e desenha o mapa. */
    private void renderRotas(OtimizacaoResponseDTO resp) {
        painelRotas.getChildren().clear();

        // Total is in meters and null counts as zero; fractions are cut by longValue, so 8750.9
        // becomes 8750 and shows as "8.75 km".
        long totalMetros = resp.getDistanciaTotalGeral() == null ? 0 : resp.getDistanciaTotalGeral().longValue();
        lblResumo.setText(String.format("%d rota(s) • %.2f km no total",
                resp.getRotas() == null ? 0 : resp.getRotas().size(), totalMetros / 1000.0));

        // Zero-based index: the card shows idx + 1 and takes its color from idx, matching
        // atualizarMapa so card and map line share a color.
        int idx = 0;
        for (RotaDTO rota : resp.getRotas()) {
            painelRotas.getChildren().add(criarCardRota(idx + 1, corVeiculo(idx), rota));
            idx++;
        }

        atualizarMapa(resp);
    }

    private static final String[] CORES_VEICULO = {
            "#e6194B", "#3cb44b", "#4363d8", "#f58231", "#911eb4",
            "#42d4f4", "#f032e6", "#469990", "#9A6324", "#808000"
    };

    private String corVeiculo(int idx) {
        // Colors cycle after ten routes: index 10, shown as vehicle 11, reuses the first color.
        return CORES_VEICULO[idx % CORES_VEICULO.length];
    }

    private VBox criarCardRota(int numero, String cor, RotaDTO rota) {
        VBox card = new VBox(6);
        card.setStyle("-fx-background-color: #f5f7fa; -fx-background-radius: 8; -fx-border-color: #d7dde5; -fx-border-radius: 8;");
        card.setPadding(new Insets(12));

        // The route distance is already in kilometers, unlike the total above, which is converted
        // from meters.
        Label titulo = new Label(String.format("Veículo %d  •  %.2f km", numero, rota.getDistanciaTotalKm()));
        titulo.setStyle("-fx-font-weight: bold; -fx-text-fill: " + cor + "; -fx-font-size: 14px;");
        card.getChildren().add(titulo);

        if (rota.getEntregas() != null) {
            // Stops are numbered from 1 in the order the route lists its deliveries.
            int parada = 1;
            for (PedidoEntregaDTO e : rota.getEntregas()) {
                Label l = new Label(parada++ + ". #" + e.getIdPedido() + "  " + e.getEndereco());
                l.setStyle("-fx-text-fill: #444; -fx-font-size: 12px;");
                l.setWrapText(true);
                card.getChildren().add(l);
            }
        }

        Button b = new Button("Atribuir Entregador");
        b.setStyle("-fx-background-color: #00a152; -fx-text-fill: white; -fx-font-weight: bold; -fx-cursor: hand;");
        // The button and title are handed to the handler so this card can be updated after a
        // successful dispatch.
        b.setOnAction(event -> atribuirEntregador(rota, b, titulo));
        card.getChildren().add(b);

        return card;
    }

    private void atribuirEntregador(RotaDTO rota, Button btn, Label titulo) {
        List<Pedido> pedidosRota = new ArrayList<>();
        if (rota.getIdsPedidos() != null) {
            // Route ids are resolved through porId; ids with no matching order are skipped
            // silently.
            for (Integer id : rota.getIdsPedidos()) {
                Pedido p = porId.get(id);
                if (p != null) {
                    pedidosRota.add(p);
                }
            }
        }
        if (pedidosRota.isEmpty()) {
            MetreMessage.dialogAlert("Nenhum pedido válido nesta rota.");
            return;
        }

        // An empty result means the picker was cancelled; nothing changes and the button stays
        // enabled for another try.
        Optional<Colaborador> entregadorOpt = EntregadorController.showAndWait(stage);
        if (!entregadorOpt.isPresent()) {
            return;
        }
        Colaborador entregador = entregadorOpt.get();

        // Returns how many orders were actually dispatched, which can be fewer than the route
        // holds.
        int despachados = exped.despacharRota(pedidosRota, entregador);
        // The card is locked only when at least one order went out; otherwise it stays active.
        if (despachados > 0) {
            btn.setDisable(true);
            btn.setText("✓ Atribuído a " + entregador.getNome());
            titulo.setText(titulo.getText() + "  •  " + entregador.getNome());
            MetreMessage.dialogAlert(despachados + " pedido(s) despachado(s) para " + entregador.getNome() + ".");
        } else {
            MetreMessage.dialogAlert("Nenhum pedido desta rota pôde ser despachado (somente pedidos em Aguardando Entrega são despachados).");
        }
    }

    /** Monta o JSON esperado pela função window.desenharRotasOtimizadas do mapa. */
    private void atualizarMapa(OtimizacaoResponseDTO resp) {
        // Insertion-ordered maps keep the JSON key order stable, producing enderecoRestaurante,
        // then rotas with veiculo, cor and paradas of idPedido and endereco.
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("enderecoRestaurante", enderecoRestaurante);

        List<Map<String, Object>> rotasJson = new ArrayList<>();
        int idx = 0;
        for (RotaDTO rota : resp.getRotas()) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("veiculo", idx + 1);
            r.put("cor", corVeiculo(idx));
            List<Map<String, Object>> paradas = new ArrayList<>();
            if (rota.getEntregas() != null) {
                for (PedidoEntregaDTO e : rota.getEntregas()) {
                    Map<String, Object> pp = new LinkedHashMap<>();
                    pp.put("idPedido", e.getIdPedido());
                    pp.put("endereco", e.getEndereco());
                    paradas.add(pp);
                }
            }
            r.put("paradas", paradas);
            rotasJson.add(r);
            idx++;
        }
        payload.put("rotas", rotasJson);

        // Always stored, replacing any earlier payload; sent now only if the page has finished
        // loading, otherwise the load listener sends it.
        payloadMapaPendente = gson.toJson(payload);
        if (webEngine != null && webEngine.getLoadWorker().getState() == Worker.State.SUCCEEDED) {
            enviarPayloadAoMapa(payloadMapaPendente);
        }
    }

    private void enviarPayloadAoMapa(String json) {
        try {
            // The JSON is placed directly in the script as the argument object literal.
            webEngine.executeScript("window.desenharRotasOtimizadas(" + json + ")");
        } catch (Exception e) {
            // Script errors are only printed, so the route cards remain usable even if the map
            // fails.
            e.printStackTrace();
        }
    }

    private void setLoading(boolean loading) {
        loadingOverlay.setVisible(loading);
        btnOtimizar.setDisable(loading);
    }

    @FXML
    private void fechar(ActionEvent event) {
        // Closing the stage ends the showAndWait call that opened this screen.
        stage.close();
    }
}
