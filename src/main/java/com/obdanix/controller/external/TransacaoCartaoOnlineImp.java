/*
 * Backs the card-payment tab of the TEF screen: it binds the controller's table columns to card
 * receipt records, loads recent receipts, and lets each row query or reverse its payment through
 * an HTTP API on the company's configured server. The constructor needs the controller's table and
 * columns to exist, and it fills the shared observable list that the table shows; pesquisar later
 * rebuilds that list from a filtered query. The per-row buttons call consultarCartao and
 * estornarCartao, which make blocking HTTP calls, save the changed record and call updateObject so
 * the table redraws.
 */
package com.obdanix.controller.external;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.model.Pedido_recebimento_cartao;
import com.obdanix.components.daterangepicker.DateRangePicker;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.TransacaoTEFController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.layout.HBox;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TransacaoCartaoOnlineImp {
    TransacaoTEFController ctrl;
    private static final Logger LOG = Logger.getLogger(TransacaoCartaoOnlineImp.class.getName());
    /**
     * One static client is shared by every instance, so its connection pool is reused across
     * requests.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json");
    /**
     * Read once when the class loads, so later changes to the company's server setting do not
     * reach URLs built from this base; the handlers re-read the setting only for their null check.
     */
    private static final String SAFE2PAY_API_BASE = SessaoController.parametroEmpresaLogado.getConexao_servidor() + "/api/safe2pay";

    /**
     * The single list bound to tblCartao; the constructor and pesquisar refill it in place and
     * updateObject replaces entries, so the table sees every change without being rebound.
     */
    private ObservableList<Pedido_recebimento_cartao> recebimentos = FXCollections.observableArrayList();

    public TransacaoCartaoOnlineImp(TransacaoTEFController controller) {
        ctrl = controller;
        
        ctrl.colPedidoCartao.setCellValueFactory(param -> new SimpleStringProperty(param.getValue().getId_pedido().toString()));
        // Runs one lookup query per cell render, going from the receipt's order through the pedido
        // table to the table's numero_mesa.
        ctrl.colMesaCartao.setCellValueFactory(param -> new SimpleStringProperty(SessaoController.defaultDao.mesaService.CustomQueryString("select numero_mesa from mesa where id_mesa = (select p.id_mesa from pedido p where p.id_pedido = "+param.getValue().getId_pedido()+" )")));
        ctrl.colOrderIdCartao.setCellValueFactory(param -> new SimpleStringProperty(param.getValue().getOrder_id()));
        ctrl.colValorCartao.setCellValueFactory(param -> new SimpleStringProperty(OUtils.formataParaMoeda(param.getValue().getValor())));
        ctrl.colValorRecebidoCartao.setCellValueFactory(param -> new SimpleStringProperty(OUtils.formataParaMoeda(param.getValue().getValor_recebido())));
        ctrl.colDataCartao.setCellValueFactory(param -> new SimpleStringProperty(OUtils.formataDataTime(param.getValue().getData())));
        // These two columns hold nodes rather than text, so each render builds a fresh styled
        // Label or button box from the row's current status.
        ctrl.colSituacaoCartao.setCellValueFactory(param -> new javafx.beans.property.SimpleObjectProperty<>(getLabelSituacao(param.getValue().getStatus())));
        ctrl.colActionCartao.setCellValueFactory(param -> new javafx.beans.property.SimpleObjectProperty<>(getBoxActions(param.getValue())));

        recebimentos.clear();
        // Default window starts one day before now; pesquisar uses the same one-day-back start
        // when no full range is picked.
        Date dataInicio = OUtils.addDia(new java.util.Date(), -1);
        recebimentos.addAll(SessaoController.defaultDao.pedidoRecebimentoCartaoService.customSelect(
                "SELECT * FROM pedido_recebimento_cartao p WHERE p.data >= '" + OUtils.formataDataSQL(dataInicio) + "' ORDER BY p.id_pedido_recebimento_cartao DESC",
                new Pedido_recebimento_cartao()));

        ctrl.tblCartao.setItems(recebimentos);
        // Height 50 leaves room for the 38-pixel buttons plus the 5-pixel padding on each side of
        // the action box (38 + 10 = 48).
        ctrl.tblCartao.setFixedCellSize(50);
    }

    /**
     * Maps a status to a colour scheme: approved is green, pending amber, reversed or refunded
     * red, and expired, cancelled or any other value grey. Matching ignores case, so "APPROVED"
     * also gets green. The label shows the raw status text unchanged.
     */
    private Label getLabelSituacao(String situacao) {
        StringBuilder saida = new StringBuilder();
        saida.append("-fx-border-radius: 8; ");
        saida.append("-fx-padding: 5 12 5 12; ");
        saida.append("-fx-font-size: 11; ");
        saida.append("-fx-font-weight: bold; ");
        saida.append("-fx-border-width: 1.5; ");

        if (situacao.equalsIgnoreCase("approved")) {
            saida.append(" -fx-text-fill: #1B5E20; -fx-background-color: rgba(76,175,80,0.2); -fx-border-color: #4CAF50; ");
        } else if (situacao.equalsIgnoreCase("pending")) {
            saida.append(" -fx-text-fill: #F57F17; -fx-background-color: rgba(255,193,7,0.2); -fx-border-color: #FBC02D; ");
        } else if (situacao.equalsIgnoreCase("reversed") || situacao.equalsIgnoreCase("refunded")) {
            saida.append(" -fx-text-fill: #C62828; -fx-background-color: rgba(244,67,54,0.2); -fx-border-color: #F44336; ");
        } else if (situacao.equalsIgnoreCase("expired") || situacao.equalsIgnoreCase("cancelled")) {
            saida.append(" -fx-text-fill: #455A64; -fx-background-color: rgba(158,158,158,0.2); -fx-border-color: #9E9E9E; ");
        } else {
            saida.append(" -fx-text-fill: #455A64; -fx-background-color: rgba(158,158,158,0.2); -fx-border-color: #9E9E9E; ");
        }

        Label output = new Label(situacao);
        output.setStyle(saida.toString());
        output.setWrapText(false);
        output.setMinHeight(30);
        output.setMaxWidth(Double.MAX_VALUE);
        return output;
    }

    /**
     * Builds a query button and a reversal button for one row. Reversal is enabled only for
     * "approved" or "Autorizado" in any case, and query is disabled only for "expired" or
     * "cancelled"; disabled buttons are dimmed to half opacity. For example, a "pending" row gets
     * an active query button and a dimmed reversal button.
     */
    private HBox getBoxActions(Pedido_recebimento_cartao prc) {
        HBox saida = new HBox();
        saida.setSpacing(8);
        saida.setStyle("-fx-alignment: CENTER; -fx-padding: 5;");
        
        JFXButton consulta = new JFXButton("");
        consulta.setContentDisplay(javafx.scene.control.ContentDisplay.GRAPHIC_ONLY);
        FontAwesomeIconView fa = new FontAwesomeIconView(FontAwesomeIcon.SEARCH);
        fa.setFill(javafx.scene.paint.Paint.valueOf("fff"));
        consulta.setStyle("-fx-background-color: #0288D1; -fx-cursor: hand; -fx-background-radius: 5;");
        consulta.setPrefSize(38, 38);
        consulta.setMinSize(38, 38);
        consulta.setGraphic(fa);
        // Each handler captures this row's record, which is the same object in recebimentos that
        // updateObject later locates.
        consulta.setOnAction(consultarCartao(prc));
        consulta.setTooltip(new javafx.scene.control.Tooltip("Consultar status"));

        JFXButton estorno = new JFXButton("");
        estorno.setContentDisplay(javafx.scene.control.ContentDisplay.GRAPHIC_ONLY);
        FontAwesomeIconView fa1 = new FontAwesomeIconView(FontAwesomeIcon.UNDO);
        fa1.setFill(javafx.scene.paint.Paint.valueOf("fff"));
        estorno.setStyle("-fx-background-color: #7E57C2; -fx-cursor: hand; -fx-background-radius: 5;");
        estorno.setPrefSize(38, 38);
        estorno.setMinSize(38, 38);
        estorno.setGraphic(fa1);
        estorno.setOnAction(estornarCartao(prc));
        estorno.setTooltip(new javafx.scene.control.Tooltip("Estornar pagamento"));

        if ("approved".equalsIgnoreCase(prc.getStatus()) || "Autorizado".equalsIgnoreCase(prc.getStatus())) {
            estorno.setDisable(false);
            estorno.setOpacity(1);
        } else {
            estorno.setDisable(true);
            estorno.setOpacity(0.5);
        }

        if ("expired".equalsIgnoreCase(prc.getStatus()) || "cancelled".equalsIgnoreCase(prc.getStatus())) {
            consulta.setDisable(true);
            consulta.setOpacity(0.5);
        } else {
            consulta.setDisable(false);
            consulta.setOpacity(1);
        }

        saida.getChildren().addAll(consulta, estorno);
        return saida;
    }

    /**
     * On click, checks that a server is configured, GETs the status path for the order id, shows
     * the returned status and received value, then writes both into the record, merges it to the
     * database and refreshes its row. The call runs on the event thread, so the screen waits for
     * the response.
     */
    public EventHandler<ActionEvent> consultarCartao(Pedido_recebimento_cartao prc) {
        return event -> {
            if(SessaoController.parametroEmpresaLogado.getConexao_servidor()==null){
                MetreMessage.dialogAlert("É necessário informar a URL do AnyWhere em Cadastros > Empresa > Configuração da empresa");
                return;
            }
            try {
                String url = SAFE2PAY_API_BASE + "/statusdirect/cartao/" + prc.getOrder_id();
System.out.println(url);
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
                try(Response response = httpClient.newCall(request).execute()) {
                // A non-2xx reply returns before the record is touched, so the stored status stays
                // as it was.
                if (!response.isSuccessful()) {
                    MetreMessage.dialogAlert("Erro ao consultar Cartão! \nCódigo: " + response.code());
                    return;
                }

                String responseBody = response.body().string();
                JsonObject jsonResponse = new JsonParser().parse(responseBody).getAsJsonObject();

                // Missing fields fall back to "unknown" and "0", and these fallbacks are still
                // written into the record below.
                String status = jsonResponse.has("statusDescription") ? jsonResponse.get("statusDescription").getAsString() : "unknown";
                String valorRecebido = jsonResponse.has("valorRecebido") ? jsonResponse.get("valorRecebido").getAsString() : "0";

                MetreMessage.dialogInformacao("Status do Cartão\n" +
                        "Status: " + status + "\n" +
                        "Valor Recebido: R$ " + valorRecebido, null, null);

                prc.setStatus(status);
                // If the value text is not a valid decimal, the previous received value is kept
                // while the new status is still applied.
                try {
                    prc.setValor_recebido(new java.math.BigDecimal(valorRecebido));
                } catch (Exception ignored) {
                }

                if (SessaoController.defaultDao.pedidoRecebimentoCartaoService != null) {
                    SessaoController.defaultDao.pedidoRecebimentoCartaoService.mergenoreturn(prc);
                }

                // Called after the merge, so the row shows the state that was saved.
                updateObject(prc);
                }
            } catch (Exception ex) {
                // Network errors, a non-JSON body or a failing merge all land here with one
                // generic alert; fields already set on prc before the failure stay set in memory.
                ex.printStackTrace();
                LOG.log(Level.SEVERE, "Erro ao consultar status do Cartão", ex);
                MetreMessage.dialogAlert("Erro ao consultar Cartão!");
            }
        };
    }

    /**
     * On click, POSTs an empty JSON object to the reversal path for the order. Success needs both
     * a 2xx reply and "sucesso" true in the body; only then is the status set to "reversed", saved
     * and redrawn, which also dims the row's reversal button because the status no longer matches.
     */
    public EventHandler<ActionEvent> estornarCartao(Pedido_recebimento_cartao prc) {
        return event -> {
            if(SessaoController.parametroEmpresaLogado.getConexao_servidor()==null){
                MetreMessage.dialogAlert("É necessário informar a URL do AnyWhere em Cadastros > Empresa > Configuração da empresa");
                return;
            }
            try {
                if(SessaoController.parametroEmpresaLogado.getConexao_servidor()==null){
                    MetreMessage.dialogAlert("É necessário informar a URL do AnyWhere em Cadastros > Empresa > Configuração da empresa");
                        return;
                }
                String url = SAFE2PAY_API_BASE + "/pedido/" + prc.getOrder_id() + "/cartao/estorno";

                Request request = new Request.Builder()
                        .url(url)
                        .post(RequestBody.create("{}", JSON))
                        .build();

                try(Response response = httpClient.newCall(request).execute()) {
                // The body is parsed before the status check so the error branch can read its
                // "erro" field; an error reply whose body is not JSON throws and reaches the
                // generic alert instead.
                String responseBody = response.body().string();
                JsonObject jsonResponse = new JsonParser().parse(responseBody).getAsJsonObject();

                if (!response.isSuccessful()) {
                    String erro = jsonResponse.has("erro") ? jsonResponse.get("erro").getAsString() : "Erro desconhecido";
                    MetreMessage.dialogAlert("Erro ao estornar Cartão\n" + erro);
                    return;
                }

                // An absent "sucesso" counts as false, so a 2xx reply without it shows the server
                // message as an error.
                boolean sucesso = jsonResponse.has("sucesso") && jsonResponse.get("sucesso").getAsBoolean();
                String mensagem = jsonResponse.has("mensagem") ? jsonResponse.get("mensagem").getAsString() : "Estorno processado";

                if (sucesso) {
                    prc.setStatus("reversed");
                    if (SessaoController.defaultDao.pedidoRecebimentoCartaoService != null) {
                        SessaoController.defaultDao.pedidoRecebimentoCartaoService.mergenoreturn(prc);
                    }
                    MetreMessage.dialogInformacao("Estorno Realizado\n" + mensagem, null, null);
                    updateObject(prc);
                } else {
                    MetreMessage.dialogAlert("Erro ao estornar Cartão\n" + mensagem);
                }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                LOG.log(Level.SEVERE, "Erro ao estornar Cartão", ex);
                MetreMessage.dialogAlert("Erro ao estornar Cartão");
            }
        };
    }

    /**
     * Puts the record back at its own index, which fires a list change, and refresh() rebuilds the
     * cells so the status label and buttons match the new status. indexOf finds the record through
     * equals, so prc must be an element of the list.
     */
    public void updateObject(Pedido_recebimento_cartao prc) {
        recebimentos.set(recebimentos.indexOf(prc), prc);
        ctrl.tblCartao.refresh();
    }

    /**
     * Builds one SQL query from the filters. Starting with "WHERE 1=1" lets each filter append its
     * own "AND" clause without checking whether it is the first.
     */
    public void pesquisar(DateRangePicker periodo, MenuButton statusBtn, JFXTextField mesaTxt, JFXTextField valorTxt) {
        try {
            StringBuilder query = new StringBuilder("SELECT * FROM pedido_recebimento_cartao p WHERE 1=1");

            java.util.Date startDate = periodo.getStart();
            java.util.Date endDate = periodo.getEnd();

            // Both ends must be set; if either is missing, the last-day window is used instead.
            if (startDate != null && endDate != null) {
                query.append(" AND p.data BETWEEN '").append(OUtils.formataDataSQL(startDate))
                     .append("' AND '").append(OUtils.formataDataSQL(endDate)).append("'");
            } else {
                Date dataInicio = OUtils.addDia(new java.util.Date(), -1);
                query.append(" AND p.data >= '").append(OUtils.formataDataSQL(dataInicio)).append("'");
            }

            if (!statusBtn.getText().equalsIgnoreCase("Todos Status")) {
                // Treats the menu button text as a comma-separated list, removes spaces and
                // doubles single quotes. For example, "approved, pending" becomes
                // 'approved','pending'. A lone "Status" placeholder adds no filter.
                String statuses = java.util.Arrays.stream(statusBtn.getText().replace(" ", "").trim().split(","))
                        .map(m -> "'" + m.replace("'", "''") + "'")
                        .collect(java.util.stream.Collectors.joining(","));
                if (statuses != null && !statuses.equals("'Status'")) {
                    query.append(" AND p.status IN (").append(statuses).append(")");
                }
            }

            if (!mesaTxt.getText().isEmpty()) {
                // escape single quotes so the typed table number stays inside the SQL literal
                String mesaNum = mesaTxt.getText().trim().replace("'", "''");
                // Matches receipts whose order belongs to any table with that number, through two
                // nested subqueries.
                query.append(" AND p.id_pedido IN (SELECT id_pedido FROM pedido WHERE id_mesa IN ")
                     .append("(SELECT id_mesa FROM mesa WHERE numero_mesa = '").append(mesaNum).append("')")
                     .append(")");
            }

            if (!valorTxt.getText().isEmpty()) {
                try {
                    // Only text that BigDecimal accepts is appended; input such as "12,50" throws,
                    // and the value filter is dropped without any message.
                    java.math.BigDecimal valor = new java.math.BigDecimal(valorTxt.getText().trim());
                    query.append(" AND p.valor = ").append(valor);
                } catch (Exception ignored) {
                }
            }

            // Newest first, the same order the constructor uses.
            query.append(" ORDER BY p.id_pedido_recebimento_cartao DESC");

            // Clearing and refilling the same list keeps updateObject and the table working on one
            // shared list.
            recebimentos.clear();
            recebimentos.addAll(SessaoController.defaultDao.pedidoRecebimentoCartaoService.customSelect(query.toString(), new Pedido_recebimento_cartao()));
            ctrl.tblCartao.setItems(recebimentos);
        } catch (Exception ex) {
            ex.printStackTrace();
            LOG.log(Level.SEVERE, "Erro ao pesquisar Cartão", ex);
            MetreMessage.dialogAlert("Erro ao pesquisar!");
        }
    }
}
