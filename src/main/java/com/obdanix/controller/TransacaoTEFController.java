/*
 * Drives a JavaFX screen that lists card transactions from the transacao_tef table and lets the
 * user filter them, reprint a receipt or cancel a transaction. initialize sets up the table cells,
 * loads the 30 newest rows, builds a status popup and fills three checkbox menus (acquirer, brand,
 * type) with distinct values read from the database. Ticking a checkbox only rewrites its
 * MenuButton's text. montarQuery later parses that text back into SQL, so the button text is the
 * state shared between the filter menus and the search. Cancellation goes through the session's
 * TEF settings: either a direct password-based call, or an Elgin call on a background thread that
 * reports progress through the TitleListener callbacks into the popup label.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.rallato.cappta.RetornoAprovado;
import com.rallato.cappta.RetornoRecusado;
import com.rallato.elgin.impl.RetornoElgin;
import com.rallato.elgin.listener.TitleListener;
import com.rallato.elgin.util.StringUtil;
import com.rallato.tef.Elgin;
import com.rallato.tef.RetornoTEF;
import com.rallato.tef.TEF;
import com.obdanix.paf.util.OUtils;
import com.obdanix.ECF.model.Pedido_recebimento_pix;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.components.daterangepicker.DateRangePicker;
import com.obdanix.controller.external.ReimprimirTEFFXMLController;
import com.obdanix.controller.external.TransacaoPixImp;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.stage.Popup;

public class TransacaoTEFController implements Initializable, TitleListener{

    /**
     * Reloads assign a fresh list and set it on the table again. Any code still holding the
     * previous list will not see the newly loaded rows.
     */
    public ObservableList<Transacao_tef> transacoes = FXCollections.observableArrayList();

    @FXML private JFXButton btnPesquisar;

    @FXML private TableView<Transacao_tef> tblTransacoes;
    @FXML private TableColumn<Transacao_tef, String> colPedido;
    @FXML private TableColumn<Transacao_tef, String> colValor;
    @FXML private TableColumn<Transacao_tef, String> colAdiquirente;
    @FXML private TableColumn<Transacao_tef, String> colBandeira;
    @FXML private TableColumn<Transacao_tef, String> colDataAutorizacao;
    @FXML private TableColumn<Transacao_tef, String> colProtocolo;
    @FXML private TableColumn<Transacao_tef, Label> colDataCancelamento;
    @FXML private TableColumn<Transacao_tef,HBox> colAcoes;
    @FXML private Region region;
    @FXML private JFXButton btnReimprimir;
    @FXML private TableColumn<Transacao_tef, String> colControle;
    @FXML private TableColumn<Transacao_tef, Label> colTipo;
    @FXML private DateRangePicker periodoTxt;
    @FXML private JFXButton btnAdministrativa;


    /**
     * The PIX table and its columns are injected by FXML, but this class sets no cell factories or
     * items on them.
     */
    public @FXML TableView<Pedido_recebimento_pix> tblPix;
    public @FXML TableColumn<Pedido_recebimento_pix, String> colPedidoPix;
    public @FXML TableColumn<Pedido_recebimento_pix, String> colMesaPix;
    public @FXML TableColumn<Pedido_recebimento_pix, String> colOrderIdPix;
    public @FXML TableColumn<Pedido_recebimento_pix, String> colValorPix;
    public @FXML TableColumn<Pedido_recebimento_pix, String> colValorRecebidoPix;
    public @FXML TableColumn<Pedido_recebimento_pix, String> colDataPix;


    public @FXML TableColumn<Pedido_recebimento_pix, Node> colActionPix;
    public @FXML TableColumn<Pedido_recebimento_pix, Node> colSituacaoPix;
    public @FXML TableColumn<Pedido_recebimento_pix, Node> colManual;
    public @FXML MenuButton adiquirentes;
    public @FXML MenuButton bandeiras;
    public @FXML MenuButton tipos;

    private TransacaoPixImp transacaoPixImp;
    /**
     * Shown only during the Elgin cancellation. Its status label is rewritten by change() while
     * the TEF call runs.
     */
    Popup popup = new Popup();
    Label status = new Label("Aguarde");

    private String currentQuery = "";
    @Override
    public void initialize(URL url, ResourceBundle resources) {

        // Requires a non-null id_pedido, because toString is called on it directly.
        this.colPedido.setCellValueFactory((param) -> new SimpleStringProperty(param.getValue().getId_pedido().toString()));
        this.colValor.setCellValueFactory((param) -> new SimpleStringProperty(OUtils.formataParaMoeda(param.getValue().getValor())));
        this.colAdiquirente.setCellValueFactory(param -> new SimpleStringProperty(param.getValue().getAdiquirente()));
        this.colBandeira.setCellValueFactory((param) -> new SimpleStringProperty(param.getValue().getBandeira()));
        this.colDataAutorizacao.setCellValueFactory((param) -> new SimpleStringProperty(OUtils.formataDataTime(param.getValue().getData_autorizacao())));
        this.colProtocolo.setCellValueFactory((param) -> new SimpleStringProperty(param.getValue().getNsu_tef_tef()));
        // Returns a Label rather than a string so cancelled rows get a red badge. Rows that are
        // not cancelled get an empty, unstyled label.
        this.colDataCancelamento.setCellValueFactory((param) -> {
            Label label = new Label();
            if(param.getValue().getData_cancelamento() != null){
                label.setText(OUtils.formataDataTime(param.getValue().getData_cancelamento()));
                label.setStyle("-fx-padding: 2px 3px 2px 3px; -fx-border-radius: 5px; -fx-background-radius: 5px; -fx-background-color: red; -fx-opacity: 0.6; -fx-text-fill: white; -fx-font-weight: bold");
            }
            return new SimpleObjectProperty<>(label);
        });
        this.colControle.setCellValueFactory((param) -> new SimpleStringProperty(param.getValue().getNumero_controle()));
        this.colTipo.setCellValueFactory((param) ->
        {
            try {
                Label label = new Label();
                // Any casing of "PIX" is normalised to "PIX", and other values are kept as stored.
                // For example, "pix" becomes a green "PIX" badge, "Credito" or "Crédito" is red,
                // and "Débito" falls through to blue.
                String tipo = param.getValue().getTipo() != null && param.getValue().getTipo().equalsIgnoreCase("PIX") ? "PIX" : param.getValue().getTipo();
                label.setText(tipo);
                if(tipo.equalsIgnoreCase("PIX"))
                    label.setStyle("-fx-padding: 2px 3px 2px 3px; -fx-border-radius: 5px; -fx-background-radius: 5px; -fx-background-color: #3dc10e; -fx-text-fill: white; -fx-font-weight: bold");

                else if(tipo.equalsIgnoreCase("Crédito") || tipo.equalsIgnoreCase("Credito"))
                    label.setStyle("-fx-padding: 2px 3px 2px 3px; -fx-border-radius: 5px; -fx-background-radius: 5px; -fx-background-color: #F44336; -fx-text-fill: white; -fx-font-weight: bold");
                else
                    label.setStyle("-fx-padding: 2px 3px 2px 3px; -fx-border-radius: 5px; -fx-background-radius: 5px; -fx-background-color: #0288D1;  -fx-text-fill: white; -fx-font-weight: bold");

                return new SimpleObjectProperty<>(label);
            }catch (Exception e) {
                e.printStackTrace();
                return new SimpleObjectProperty<>(new Label(""));
            }
        });
        // Builds two icon buttons for every row. Both are disabled once data_cancelamento is set,
        // so a cancelled transaction cannot be cancelled or reprinted from here.
        this.colAcoes.setCellValueFactory((param) -> {
            HBox box = new HBox();
            box.setSpacing(5);

            JFXButton buttonCancelamento = new JFXButton("");
            buttonCancelamento.setDisable(param.getValue().getData_cancelamento() != null);
            buttonCancelamento.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            buttonCancelamento.setStyle("-fx-background-color:#F44336");
            FontAwesomeIconView check = new FontAwesomeIconView(FontAwesomeIcon.CLOSE);
            check.setFill(Paint.valueOf("fff"));
            buttonCancelamento.setGraphic(check);
            buttonCancelamento.setFocusTraversable(false);
            // The button's handler captures this row's item and hands it to cancelarTransacao.
            buttonCancelamento.setOnAction((event -> {
                Transacao_tef transacao_tef = param.getValue();
                cancelarTransacao(transacao_tef);
            }));


            JFXButton buttonReimprimir = new JFXButton("");
            buttonReimprimir.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            buttonReimprimir.setDisable(param.getValue().getData_cancelamento() != null);
            buttonReimprimir.setStyle("-fx-background-color:#0288D1");
            FontAwesomeIconView reimprimir = new FontAwesomeIconView(FontAwesomeIcon.PRINT);
            reimprimir.setFill(Paint.valueOf("fff"));
            buttonReimprimir.setGraphic(reimprimir);
            buttonReimprimir.setFocusTraversable(false);
            buttonReimprimir.setOnAction((event -> {
               // The selected row reaches the reprint window through a static field, assigned just
               // before that window is opened.
               ReimprimirTEFFXMLController.transacao_tef = param.getValue();
                Modulo.novaJanelaAnchorTransparent2(getClass().getResource("/fxml/ReimprimirTEFFXML.fxml"));
            }));

            box.getChildren().add(buttonCancelamento);
            box.getChildren().add(buttonReimprimir);
            return new SimpleObjectProperty<>(box);
        });

       // Initial load is the 30 rows with the highest id_transacao_tef, with no filters applied.
       transacoes = FXCollections.observableArrayList();
        transacoes.addAll(SessaoController.defaultDao.transacaoTefService.customSelect("select * from transacao_tef order by id_transacao_tef desc limit 30", new Transacao_tef()));

        tblTransacoes.setItems(transacoes);

        transacaoPixImp = new TransacaoPixImp(this);

        // The popup is a white rounded panel. Its tall vertical padding makes it a large overlay
        // around the single status label.
        VBox contentPopup = new VBox();
        contentPopup.setAlignment(Pos.CENTER);
        contentPopup.getChildren().add(status);
        contentPopup.setStyle("-fx-background-color: white; -fx-border-radius: 10; -fx-background-radius: 10; ");
        contentPopup.setPadding(new Insets(200, 10, 200, 10));
        contentPopup.setPrefWidth(600);
        this.popup.getContent().add(contentPopup);

        status.setStyle("-fx-font-weight: bold; -fx-font-size: 20px;");

       // Runs three DISTINCT queries to populate the filter menus, so its options reflect the data
       // present when the screen opens.
       criarMenuButtons();

    }
    @FXML
    private void pesquisar(ActionEvent event) {
        // The filter fragment is appended after "where 1=1", so every clause montarQuery emits can
        // start with " and" no matter which filters are active.
        transacoes = FXCollections.observableArrayList();
            String query = montarQuery();
        if(StringUtil.isNotNullEmpty(query)){
            System.out.println("select * from transacao_tef where 1=1  " + query + " order by id_transacao_tef desc");
            this.transacoes.addAll(SessaoController.defaultDao.transacaoTefService.customSelect("select * from transacao_tef where 1=1  " + query, new Transacao_tef()));
        }else{
            this.transacoes.addAll(SessaoController.defaultDao.transacaoTefService.customSelect("select * from transacao_tef order by id_transacao_tef desc limit 30", new Transacao_tef()));

        }
        System.out.println("TROUXE " + transacoes.size());
        // The table is pointed at the newly built list because the old one was replaced, not
        // cleared.
        this.tblTransacoes.setItems(this.transacoes);
    }


    /**
     * Cancels one transaction. It does nothing but alert when no TEF is active in the session, and
     * otherwise branches on the tipoTef setting.
     */
    public void cancelarTransacao(Transacao_tef tt){
        if(SessaoController.tef != null) {
            if(SessaoController.iniTef.get("Configuracao", "tipoTef", String.class).equalsIgnoreCase("Cappta")){
                // A null or empty password, for example from a dismissed dialog, aborts before any
                // TEF call.
                String senha = MetreMessage.dialogPassword("Informe a senha do TEF!", null);
                if(senha == null || senha.isEmpty())
                    return;
                // Cancels by the stored control number. The concrete return type selects the
                // message, and only an approved result marks the row cancelled in the database.
                RetornoTEF retorno = SessaoController.tef.cancelarPagamento(senha, tt.getNumero_controle());
                if(retorno instanceof RetornoAprovado){
                    MetreMessage.dialogInformacao("Transação cancelada com sucesso!", null, null);
                    SessaoController.defaultDao.transacaoTefService.CustomMerge("update transacao_tef set data_cancelamento = curdate(), cancelado =1 where id_transacao_tef =" + tt.getId_transacao_tef());
                }else if(retorno instanceof RetornoRecusado){
                    RetornoRecusado r = (RetornoRecusado) retorno;
                    MetreMessage.dialogAlert("Transação não cancelada pelo motivo\n" + r.getMotivo(), null, null);
                }else{
                    MetreMessage.dialogAlert("Motivo desconhecido!", null, null);

                }
            }else {
                // Declining the confirmation returns before any TEF object is created. The popup
                // is attached to the window of the screen's administrative button.
                if(MetreMessage.dialogConfirm("Atenção!", "Confirma o cancelamento desta transação?", null, null)){
                    if (!this.popup.isShowing()) {
                        this.popup.show(this.btnAdministrativa.getScene().getWindow());
                    } else {
                        this.popup.hide();
                    }
                } else {
                    return;
                }
                // Passes this controller as the TitleListener, which is how change() receives the
                // TEF's progress text for the popup.
                TEF tef = new Elgin(SessaoController.configuracaoTEF.getIp(), SessaoController.configuracaoTEF.getPorta(), SessaoController.configuracaoTEF.getTextoPinPad(), SessaoController.configuracaoTEF.getEstabelecimento(), SessaoController.configuracaoTEF.getLoja(), SessaoController.configuracaoTEF.getPontoCaptura(), this);
                // The Elgin cancellation blocks, so it runs off the FX thread
                Thread t = new Thread(() -> {
                    try {
                        // Elgin cancellation is keyed by authorization date, NSU and amount, and
                        // its result is cast to RetornoElgin to read getCancelado().
                        RetornoElgin ret = (RetornoElgin) tef.cancelarPagamento(tt.getData_autorizacao(), tt.getNsu_tef(), tt.getValor());
                        if(ret.getCancelado()){
                            // The database update and table reload run through runLater because
                            // they replace the table's items, which must happen on the FX thread.
                            Platform.runLater(() -> {
                                MetreMessage.dialogInformacao("Transação cancelada com sucesso!", null, null);
                                SessaoController.defaultDao.transacaoTefService.CustomMerge("update transacao_tef set data_cancelamento = now(), cancelado =1 where id_transacao_tef =" + tt.getId_transacao_tef());
                                // After a successful cancel, the screen falls back to the default
                                // 30 newest rows, discarding any filter the user had applied.
                                transacoes = FXCollections.observableArrayList();
                                this.transacoes.addAll(SessaoController.defaultDao.transacaoTefService.customSelect("select * from transacao_tef order by id_transacao_tef desc limit 30", new Transacao_tef()));
                                this.tblTransacoes.setItems(this.transacoes);
                            });
                        }else{
                            Platform.runLater(() -> MetreMessage.dialogAlert("Transação não foi cancelada cancelada!", null, null));
                        }
                    }catch (Exception e){
                        // Exceptions are only printed. Because the hide below sits outside the
                        // try, the popup is still closed when the call fails.
                        e.printStackTrace();
                    }
                    Platform.runLater(() ->    this.popup.hide());
                });
                // Daemon, so an unfinished cancellation thread does not keep the JVM alive on
                // exit.
                t.setDaemon(true);
                t.start();
            }
        }else{
            MetreMessage.dialogAlert("TEF não encontrado!", null, this.periodoTxt.getScene().getWindow());
        }
    }

    @FXML
    private void reimprimirTef(ActionEvent event) {
        // Opens the general reprint window; unlike the per-row button, no transaction is handed to
        // it here.
        Modulo.novaJanelaAnchorTransparent2(getClass().getResource("/fxml/ReimpressaoTEFFXML.fxml"));
    }

    @FXML
    private void abrirAdministrativaElgin(ActionEvent ae){
        Modulo.novaJanelaAnchorTransparent2(getClass().getResource("/fxml/ProcessamentoTefElgin.fxml"));
    }

    @Override
    public void change(String s) {
        Platform.runLater(() -> status.setText(s));
    }

    @Override
    public void action(String s) {

    }

    @Override
    public void changeOptions(List<String> list) {

    }

    @Override
    public void cancel(Boolean aBoolean) {

    }

    /**
     * Each menu gets one checkbox per distinct non-empty value, and null or blank values from the
     * database are skipped. Passing false to CustomMenuItem keeps the menu open after a click, so
     * several values can be ticked in a row.
     */
    public void criarMenuButtons(){
        List<String> adiquirentes = SessaoController.defaultDao.transacaoTefService.CustomQueryListString("select DISTINCT(t.adiquirente) from transacao_tef t");
        List<String> bandeiras = SessaoController.defaultDao.transacaoTefService.CustomQueryListString("select DISTINCT(t.bandeira) from transacao_tef t");
        List<String> tipo = SessaoController.defaultDao.transacaoTefService.CustomQueryListString("select DISTINCT(t.tipo) from transacao_tef t");

        for(String ad : adiquirentes) {
            if(StringUtil.isNotNullEmpty(ad)){
                CheckBox checkBox = new CheckBox(ad);
                checkBox.getStyleClass().add("custom-check");
                checkBox.setStyle("-fx-font-size: 12px; -fx-font-weight: bold;");
                CustomMenuItem customMenuItem = new CustomMenuItem(checkBox, false);
                this.adiquirentes.getItems().add(customMenuItem);
                checkBox.setOnAction(event -> {
                    System.out.println("CLICK");
                    // Every click recomputes the button text from all checkboxes rather than
                    // toggling a single value, so the text always matches the ticked set.
                    updateSelectedOptions(this.adiquirentes, this.adiquirentes.getItems());
                });
            }
        }

        for(String ba : bandeiras) {
            if(StringUtil.isNotNullEmpty(ba)){
                CheckBox checkBox = new CheckBox(ba);
                checkBox.getStyleClass().add("custom-check");
                checkBox.setStyle("-fx-font-size: 12px; -fx-font-weight: bold;");
                CustomMenuItem customMenuItem = new CustomMenuItem(checkBox, false);
                this.bandeiras.getItems().add(customMenuItem);
                checkBox.setOnAction(event -> updateSelectedOptions(this.bandeiras, this.bandeiras.getItems()));
            }
        }

        for(String t : tipo) {
            if(StringUtil.isNotNullEmpty(t)){
                CheckBox checkBox = new CheckBox(t);
                checkBox.getStyleClass().add("custom-check");
                checkBox.setStyle("-fx-font-size: 12px; -fx-font-weight: bold;");
                CustomMenuItem customMenuItem = new CustomMenuItem(checkBox, false);
                this.tipos.getItems().add(customMenuItem);
                checkBox.setOnAction(event -> updateSelectedOptions(this.tipos, this.tipos.getItems()));
            }
        }
    }
    private void updateSelectedOptions(MenuButton menuButton, ObservableList<MenuItem> menuItems) {

        StringBuilder selected = new StringBuilder();
        boolean hasSelection = false;
        for (MenuItem item : menuItems) {
            if (((CustomMenuItem)item).getContent() instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) ((CustomMenuItem)item).getContent();
                if (checkBox.isSelected()) {
                    selected.append(checkBox.getText()).append(", ");
                    hasSelection = true;
                }
            }
        }
        if (hasSelection) {
            menuButton.setText(selected.substring(0, selected.length() - 2));
        } else {
            menuButton.setText("Todos");
        }
    }

    /**
     * Returns an SQL fragment meant to follow "where 1=1", with each filter starting with " and".
     * The date clause is added only when both ends of the range are set, and it compares the date
     * part of data_autorizacao inclusively.
     */
    public String montarQuery(){
        StringBuilder sb = new StringBuilder();
        if(this.periodoTxt.getEnd() != null && this.periodoTxt.getStart() != null){
            sb.append(" and DATE(data_autorizacao) between '").append(OUtils.formataDataSQL(this.periodoTxt.getStart()))
                    .append("' and '").append(OUtils.formataDataSQL(this.periodoTxt.getEnd())).append("' ");
        }

        // The menu text is split on commas and each part is trimmed, has its single quotes doubled
        // and is quoted. For example, "Visa, Master" becomes " and bandeira in ('Visa','Master')".
        // A stored value that itself contains a comma would be split into two values.
        if(!this.adiquirentes.getText().equalsIgnoreCase("Todas Adquirentes") && !this.adiquirentes.getText().equalsIgnoreCase("Todos")){
            String x = Arrays.stream(this.adiquirentes.getText().trim().split(",")).map(m -> "'"+m.trim().replace("'", "''")+"'").collect(Collectors.joining(","));
            sb.append(" and adiquirente in (").append(x).append(")");
        }

        if(!this.bandeiras.getText().equalsIgnoreCase("Todas Bandeiras") && !this.bandeiras.getText().equalsIgnoreCase("Todos")){
            String x  = Arrays.stream(this.bandeiras.getText().trim().split(",")).map(m -> "'"+m.trim().replace("'", "''")+"'").collect(Collectors.joining(","));
            sb.append(" and bandeira in (").append(x).append(")");
        }

        if(!this.tipos.getText().equalsIgnoreCase("Todos Tipos") && !this.tipos.getText().equalsIgnoreCase("Todos")){
            String x  = Arrays.stream(this.tipos.getText().trim().split(",")).map(m -> "'"+m.trim().replace("'", "''")+"'").collect(Collectors.joining(","));
            sb.append(" and tipo in (").append(x).append(")");
        }
        // Ordering is always appended, so the returned fragment is never empty.
        sb.append(" order by id_transacao_tef desc ");

        // The 200-row cap applies only when both dates are null. With exactly one end set, there
        // is neither a date filter nor a limit.
        if(this.periodoTxt.getEnd() == null && this.periodoTxt.getStart() == null){
            sb.append(" limit 200 ");
        }

        return sb.toString();
    }

}
