/*
 * Runs a card-payment dialog for an order or an advance in three steps: choosing credit or debit,
 * choosing a card acquirer entry for that type, and choosing a card brand. Each step builds its
 * own buttons from database queries, and the etapa field records the current step so function keys
 * F1 to F12 fire the matching button. Picking a brand either hands the selection back to the
 * advance screen or starts a background thread that builds a receivable and calls Receber on the
 * account-closing controller. Static fields set before the window opens carry the order, table,
 * payment form and amounts between this dialog and its caller. A popup lists the order's earlier
 * TEF transactions and can post one of them directly as a partial receipt.
 */
package com.obdanix.controller.recebimento;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.controller.AdiantamentoController;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;
import javafx.stage.Stage;

public class AdministradoraCartaoController implements Initializable {

    /**
     * The static fields are shared by every instance and are read during init, so the caller has
     * to set them before the FXML is loaded. Most work reaches fechamentoContaController without a
     * null check; advance payments are detected by adiantamentoController being non-null.
     */
    public static FechamentoContaController fechamentoContaController;
    public static AdiantamentoController adiantamentoController;
    public static Mesa mesa;
    public static Pedido pedido;
    public static Forma_quitacao forma;
    /**
     * valor is the ceiling for a receipt. valorRecebido starts equal to it and then follows the
     * amount typed into iptValor.
     */
    public static BigDecimal valor;
    public static BigDecimal valorRecebido;

    public Bandeira bandeira;
    public Administradora administradora;
    public Administradora_tipo administradora_tipo;
    public String tipoCard;
    /**
     * The current step: 1 is the credit/debit choice, 2 is the acquirer-type grid and 3 is the
     * brand grid. click reads it to decide which buttons the function keys fire.
     */
    Integer etapa = 1;

    /**
     * Holds the TEF transactions already recorded for the order. init fills it, and historico
     * shows it.
     */
    List<Transacao_tef> transacoes = new ArrayList<>();
    /**
     * A single popup is reused across historico calls; its first content slot is replaced on every
     * call.
     */
    Popup popup = new Popup();

    @FXML private Label lblPasso;
    @FXML private Label lblHelp;
    @FXML private GridPane idGridTipoCartao;
    @FXML private AnchorPane content;
    @FXML private AnchorPane anchorCentral;
    @FXML private HBox hbuttons;
    @FXML private Button btnSair;
    @FXML private Button btnVoltar;
    @FXML private AnchorPane contentSecond;
    @FXML private TextField iptValor;
    @FXML private HBox tipoCartao;
    @FXML private VBox gridPrincipal;
    @FXML private VBox contentcontentSecond;

    /**
     * The query runs while the instance is being built, before any method can assign tipoCard.
     */
    List<Administradora_tipo> administradoras = SessaoController.defaultDao.administradoraTipoService.customSelect("select * from administradora_tipo where  id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and tipo = '" + tipoCard + "' and ativo = 1", new Administradora_tipo());
    private String tipo;
    @FXML
    private VBox vboxBandeiras;
    @FXML
    private AnchorPane anchorBandeiras;
    @FXML
    private JFXButton btnHistorico;


    /**
     * Holds the acquirer-type buttons in the order they were created, so F1 maps to index 0, F2 to
     * index 1, and so on.
     */
    private List<JFXButton> buttonsAdministradoraTipo = new ArrayList<>();


    /**
     * A handshake flag between the brand button's worker thread and the FX thread. The worker
     * spins until a runLater callback sets it to true, and the finally block sets it again.
     */
    static Boolean fechouJanela = false;





    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // init needs the injected controls, so it runs first. The window and scene handlers are
        // set up later because getScene().getWindow() is not yet available while initialize is
        // running.
        init();
        Platform.runLater(() -> {
            Stage stage = (Stage) iptValor.getScene().getWindow();
            // Closing the window with the title-bar button clears the caller's in-progress flag,
            // the same thing sair does, so the account screen does not stay locked.
            stage.setOnCloseRequest(event -> {
                if (fechamentoContaController != null){
                    fechamentoContaController.recebimentoEmAndamento = false;
                }
            });

            // The same key handler is attached to three nodes so that function keys work whichever
            // of them has focus during the current step.
            anchorCentral.setOnKeyPressed((event) -> {
                System.out.println(event.getCode());
                click(event);
            });
            contentSecond.setOnKeyPressed((event) -> {
                System.out.println(event.getCode());
                click(event);
            });

            iptValor.setOnKeyPressed((event) -> {
                System.out.println(event.getCode());
                click(event);
            });

        });


    }

    /**
     * Maps function keys to a button for the current step and fires it, which gives the same
     * result as clicking it. At step 1 only F1 and F2 act, on the first two children of
     * tipoCartao. At steps 2 and 3, F1 to F12 map to indexes 0 to 11, and a key past the number of
     * buttons gets null, so nothing happens.
     */
    private void click(KeyEvent event){

        // A null etapa is treated as step 1.
        if (etapa == null){
            etapa = 1;
        }
        Button butonn = null;
        if (etapa == 1){
            if (event.getCode() == KeyCode.F1){
                // This cast assumes the first two children of tipoCartao are Buttons, in credit
                // and debit order as laid out in the FXML.
                butonn = (Button) tipoCartao.getChildren().get(0);
            } else if (event.getCode() == KeyCode.F2){
                butonn = (Button) tipoCartao.getChildren().get(1);
            }
            if (butonn != null)butonn.fire();
        } else if (etapa == 2){
            if (event.getCode() == KeyCode.F1){
                butonn =   getButtonATByIndex(0);
            } else if (event.getCode() == KeyCode.F2){
                butonn = getButtonATByIndex(1);
            }
            else if (event.getCode() == KeyCode.F3){
                butonn = getButtonATByIndex(2);
            }
            else if (event.getCode() == KeyCode.F4){
                butonn = getButtonATByIndex(3);
            }
            else if (event.getCode() == KeyCode.F5){
                butonn = getButtonATByIndex(4);
            }
            else if (event.getCode() == KeyCode.F6){
                butonn = getButtonATByIndex(5);
            }
            else if (event.getCode() == KeyCode.F7){
                butonn = getButtonATByIndex(6);
            }
            else if (event.getCode() == KeyCode.F8){
                butonn = getButtonATByIndex(7);
            }
            else if (event.getCode() == KeyCode.F9){
                butonn = getButtonATByIndex(8);
            }
            else if (event.getCode() == KeyCode.F10){
                butonn = getButtonATByIndex(9);
            }
            else if (event.getCode() == KeyCode.F11){
                butonn = getButtonATByIndex(10);
            }
            else if (event.getCode() == KeyCode.F12){
                butonn = getButtonATByIndex(11);
            }

            if (butonn != null)butonn.fire();

        }
        else if (etapa == 3){
            if (event.getCode() == KeyCode.F1){
                butonn =   getButtonByIndex(0);
            } else if (event.getCode() == KeyCode.F2){
                butonn = getButtonByIndex(1);
            }
            else if (event.getCode() == KeyCode.F3){
                butonn = getButtonByIndex(2);
            }
            else if (event.getCode() == KeyCode.F4){
                butonn = getButtonByIndex(3);
            }
            else if (event.getCode() == KeyCode.F5){
                butonn = getButtonByIndex(4);
            }
            else if (event.getCode() == KeyCode.F6){
                butonn = getButtonByIndex(5);
            }
            else if (event.getCode() == KeyCode.F7){
                butonn = getButtonByIndex(6);
            }
            else if (event.getCode() == KeyCode.F8){
                butonn = getButtonByIndex(7);
            }
            else if (event.getCode() == KeyCode.F9){
                butonn = getButtonByIndex(8);
            }
            else if (event.getCode() == KeyCode.F10){
                butonn = getButtonByIndex(9);
            }
            else if (event.getCode() == KeyCode.F11){
                butonn = getButtonByIndex(10);
            }
            else if (event.getCode() == KeyCode.F12){
                butonn = getButtonByIndex(11);
            }
            if (butonn != null)butonn.fire();

        }

    }

    private void init() {
        // valorRecebido is seeded with the full amount so that confirming without editing receives
        // the whole balance.
        valorRecebido = valor;
        // Voltar is hidden at step 1. selecionaCredito and selecionaDebito add it back once the
        // user has moved forward.
        hbuttons.getChildren().remove(btnVoltar);
        MaskFieldUtil.monetaryField(iptValor);
        // For an advance, the suggested amount is valor itself. For an order, it is the order
        // total minus what has already been received; for example, a total of 150.00 with 50.00
        // received suggests 100.00.
        if(adiantamentoController != null){
            iptValor.setText(OUtils.formataParaMoeda(valor));
        } else {
            iptValor.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido().subtract(pedido.getValor_recebido())));
        }
        // The order id is concatenated straight into the SQL. The result decides whether the
        // history button shows, which it does only when at least one transaction exists.
        transacoes = SessaoController.defaultDao.transacaoTefService.customSelect("Select * from transacao_tef where id_pedido = " + pedido.getId_pedido());
        if (transacoes.size() > 0) btnHistorico.setVisible(true);
        else btnHistorico.setVisible(false);


        // Each edit re-parses the field into valorRecebido. The check against valor waits until
        // the text is longer than three characters, so "0,5" is not tested but "10,00" is. An
        // amount above valor raises an alert and clears the field.
        iptValor.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null){
                valorRecebido = OUtils.moneyToBigDecimal(iptValor);

                if (newValue.length() > 3 ){
                    if(valorRecebido.doubleValue() > valor.doubleValue()){
                        MetreMessage.dialogAlert("Você não pode receber um valor maior do que a conta!", null, btnSair.getScene().getWindow());
                        iptValor.setText("");
                        iptValor.requestFocus();
                    }
                }
            }

        });


    }

    /**
     * Passes a newly created lambda to removeListener.
     */
    public void removerListener(){
        iptValor.textProperty().removeListener((observable, oldValue, newValue) -> {
            if (newValue != null){
                valorRecebido = OUtils.moneyToBigDecimal(iptValor.getText());
                if (newValue.length() > 3 ){
                    if(valorRecebido.doubleValue() > valor.doubleValue()){
                        MetreMessage.dialogAlert("Você não pode receber um valor maior do que a conta!", null, btnSair.getScene().getWindow());
                        iptValor.setText("");
                        iptValor.requestFocus();
                    }
                }
            }
        });

    }





    /**
     * Loads the active acquirer types for the logged-in company and the chosen tipoCard. With
     * exactly one match, step 2 is skipped: its brands load and the dialog jumps to step 3.
     * Otherwise, a button is built for each type whose acquirer is active, and the grid fills
     * three per row.
     */
    public void carregarAdministradoraTipo(){
        idGridTipoCartao.setVisible(true);
        List<Administradora_tipo> administradorasTipo = SessaoController.defaultDao.administradoraTipoService.customSelect("select * from administradora_tipo where  id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and tipo = '" + tipoCard + "' and ativo = 1", new Administradora_tipo());
        int row = 0;
        int coluna = 0;
        int qntidadeColunas = 2;
        JFXButton button = null;
        if (administradorasTipo.size() == 1){
            // In the single-type branch, brands are loaded before administradora_tipo and tipo are
            // assigned. montaNovoGrid therefore colours the buttons using whatever tipo held
            // before this call.
            gridPrincipal.getChildren().remove(idGridTipoCartao);
            contentSecond.setVisible(true);
            carregarBandeiras(administradorasTipo.get(0).getId_administradora(), administradorasTipo.get(0));
            etapa = 3;
            //inserir o ID AdministradoraTipo
            administradora_tipo = administradorasTipo.get(0);
            tipo = administradora_tipo.getTipo();
            // Focus moves to the amount field after the layout pass, so the user can overwrite the
            // suggested value straight away.
            Platform.runLater(() -> {
                iptValor.requestFocus();
                iptValor.selectAll();
            });
        } else {
            // Step 2 starts. The button list is cleared so F-key indexes match only the grid built
            // here.
            etapa = 2;
            buttonsAdministradoraTipo.clear();
            int index = 1;
            for (Administradora_tipo at : administradorasTipo){
                Administradora ad = SessaoController.defaultDao.administradoraService.getByID(at.getId_administradora(), new Administradora());
                // A type whose acquirer is missing or inactive gets no button. Its slot is not
                // consumed, so the remaining buttons stay packed.
                if (ad != null && ad.getAtivo()){

                    // This local string is built here but not read later in the loop.
                    String bandeira =  ("C".equals(at.getTipo()) ? "Crédito" : "Débito") + "\n" + ad.getNome();

		            VBox boxPrincipal = new VBox();
		            Label lblTipo = new Label("C".equals(at.getTipo()) ? "Crédito" : "Débito");
                    lblTipo.setStyle("-fx-text-fill:white;-fx-font-size:13px");
		            HBox htipo = new HBox(lblTipo);
		            htipo.setAlignment(Pos.TOP_RIGHT);
		            boxPrincipal.getChildren().add(htipo);
		            Label lblAdmin = new Label(SessaoController.defaultDao.administradoraService.getByID(at.getId_administradora(), new Administradora()).getNome());
                    lblAdmin.setStyle("-fx-text-fill:white; -fx-font-size:18px; -fx-font-weight:bold");
		            HBox hadministradora = new HBox(lblAdmin);
		            hadministradora.setAlignment(Pos.BOTTOM_LEFT);
		            VBox.setVgrow(hadministradora, Priority.ALWAYS);
		            boxPrincipal.getChildren().add(hadministradora);
		            button = new JFXButton("");
                    button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY );
		            button.setGraphic(boxPrincipal);
                    button.setAlignment(Pos.CENTER);
                    button.setPrefSize(Double.MAX_VALUE, Double.MAX_VALUE);
                    // Credit buttons are blue and debit buttons are green. The same colours are
                    // used again for the brand buttons in montaNovoGrid.
                    if ("C".equals(at.getTipo())){
                        button.setStyle("-fx-font-size: 18px; -fx-font-weigth: bold; -fx-background-color: #03A9F4; -fx-text-fill:white;");
                    }else{
                        button.setStyle("-fx-font-size: 18px; -fx-font-weigth: bold; -fx-background-color: #4CAF50; -fx-text-fill:white;");
                    }
                    // tipo is overwritten on every active entry, so after the loop it holds the
                    // type of the last one. In practice every entry shares tipoCard, because the
                    // query filters on it.
                    tipo = at.getTipo();

                    button.setFocusTraversable(false);
                    // Picking a type swaps the type grid for the brand panel, loads the brands of
                    // its acquirer and moves to step 3. The lambda captures the loop's own at, so
                    // each button keeps its own entry.
                    button.setOnAction(event -> {
                        gridPrincipal.getChildren().remove(idGridTipoCartao);
                        contentSecond.setVisible(true);
                        carregarBandeiras(at.getId_administradora(), at);
                        Platform.runLater(() -> {
                            iptValor.requestFocus();
                            iptValor.selectAll();
                        });
                        etapa = 3;
                        administradora_tipo = at;
                    });
                    buttonsAdministradoraTipo.add(button);
                    idGridTipoCartao.add(button, coluna, row);

                    coluna++;

                    // Columns 0, 1 and 2 are used before wrapping because the reset happens only
                    // once coluna exceeds 2. For example, five types land at (0,0), (1,0), (2,0),
                    // (0,1) and (1,1).
                    if (coluna > qntidadeColunas){
                        coluna = 0;
                        row++;
                    }



                }
            }
        }
    }


    /**
     * Returns the document value minus the card fee, with the fee rounded down to cents. When the
     * company works with per-brand fees and the brand has a positive fee, that fee is used;
     * otherwise the acquirer type's fee applies. For example, 100.00 at 2.5 gives a fee of 2.50
     * and returns 97.50. For 33.33 at 1.5, 49.995 / 100 is truncated to 0.49, which returns 32.84.
     */
    public BigDecimal getValorSemTaxa(BigDecimal valorDocumento, Administradora_tipo at, Administradora_bandeira ab){
        if (SessaoController.parametroEmpresaLogado.getTrabalha_taxa_por_bandeira()){
            if (ab != null && ab.getTaxa() != null && ab.getTaxa().doubleValue() > 0){
                BigDecimal taxa = valorDocumento.multiply(ab.getTaxa()).divide( new BigDecimal(100), 2, RoundingMode.DOWN);
                return valorDocumento.subtract(taxa);
            } else {
                BigDecimal taxa = (valorDocumento.multiply(at.getTaxa())).divide( new BigDecimal(100), 2, RoundingMode.DOWN);
                return valorDocumento.subtract(taxa);
            }
        }else {
            BigDecimal taxa = (valorDocumento.multiply(at.getTaxa())).divide( new BigDecimal(100), 2, RoundingMode.DOWN);
            return valorDocumento.subtract(taxa);
        }
    }

    public void carregarBandeiras(Integer idAdministradora, Administradora_tipo atipo){
        // The brand panel may have been detached from content earlier, so it is re-added only if
        // it is missing, which avoids adding the same node twice.
        if (content.getChildren().indexOf(contentSecond) == -1){
            content.getChildren().add(contentSecond);
        }
        List<Administradora_bandeira> bandeiras = null;
        // Both branches run the same query: active brands of the given acquirer and type, ordered
        // by brand name through a subquery on bandeira.
        if (SessaoController.parametroEmpresaLogado.getTrabalha_taxa_por_bandeira()){
            bandeiras = (List<Administradora_bandeira>) SessaoController.defaultDao.administradoraBandeiraService.customSelect("select * from administradora_bandeira a where a.id_administradora = " + idAdministradora + " and a.ativo = 1 and a.id_administradora_tipo = " + atipo.getId_administradora_tipo() + " ORDER BY (SELECT b.nome FROM bandeira b WHERE b.id_bandeira = a.id_bandeira)", new Administradora_bandeira());
        }else{
            bandeiras = (List<Administradora_bandeira>) SessaoController.defaultDao.administradoraBandeiraService.customSelect("select * from administradora_bandeira a where a.id_administradora = " + idAdministradora + " and a.ativo = 1 and a.id_administradora_tipo = " + atipo.getId_administradora_tipo() + " ORDER BY (SELECT b.nome FROM bandeira b WHERE b.id_bandeira = a.id_bandeira)", new Administradora_bandeira());
        }
        montaNovoGrid(bandeiras, atipo);


    }

    /**
     * Disables every button in every brand row. It runs when a brand is clicked so that no second
     * brand can start another receipt while the first one is being processed.
     */
    public void habilitarBotoes(){
        vboxBandeiras.getChildren().forEach(linha -> {
            HBox saida = (HBox) linha;
            saida.getChildren().forEach(button -> {
                JFXButton but = (JFXButton) button;
                but.setDisable(true);
            });
        });
    }

    private List<JFXButton> buttons = new ArrayList<>();
    /**
     * Rebuilds the brand grid in rows of four. The buttons list is replaced so F-key indexes
     * follow the new grid. For six brands, the fifth iteration finds the first row full and stores
     * it, brands five and six go into a new row, and that row is stored when numSize reaches 6. An
     * empty list produces no rows.
     */
    public void montaNovoGrid(List<Administradora_bandeira> bandeiras, Administradora_tipo atipo) {
        vboxBandeiras.getChildren().clear();
        buttons = new ArrayList<>();
        Integer alturaBotao = 100 ;
        List<HBox> linhasDeBandeiras = new ArrayList<>();
        HBox boxBandeira = new HBox();
        boxBandeira.setAlignment(Pos.CENTER);
        boxBandeira.setPrefSize(800, alturaBotao);
        boxBandeira.setMaxHeight(alturaBotao);
        boxBandeira.setSpacing(5);
        int numSize = 1;
        for (Administradora_bandeira ab : bandeiras){
            // A row is stored only when the next brand does not fit. The last, possibly partial,
            // row is stored by the numSize check below.
            if (boxBandeira.getChildren().size() == 4){
                linhasDeBandeiras.add(boxBandeira);
                boxBandeira = new HBox();
                boxBandeira.setAlignment(Pos.CENTER);
                boxBandeira.setPrefSize(800, alturaBotao);
                boxBandeira.setMaxHeight(alturaBotao);
                boxBandeira.setSpacing(5);
            }

            // The brand and acquirer are looked up per entry so the button can show the name and
            // the icon, and so the click handler can keep them.
            Bandeira band = SessaoController.defaultDao.bandeiraService.getByID(ab.getId_bandeira(), new Bandeira());
            Administradora admin = SessaoController.defaultDao.administradoraService.getByID(ab.getId_administradora(), new Administradora());
            JFXButton button = new JFXButton(band.getNome());
            button.setAlignment(Pos.CENTER);
            button.setPrefSize(800, 500);
            if ("C".equals(tipo)){
                button.setStyle("-fx-font-size: 13px; -fx-font-weigth: bold; -fx-background-color: #03A9F4; -fx-text-fill:white;");
            }else{
                button.setStyle("-fx-font-size: 13px; -fx-font-weigth: bold; -fx-background-color: #4CAF50; -fx-text-fill:white");
            }
            VBox lvBox = new VBox();
            ImageView img = null;
            // The brand's classe names a PNG under /bandeiras. Brands without one use the generic
            // credit-card icon, scaled to fit 48 by 32 while keeping its proportions.
            if (band.getClasse() != null){
                img = new ImageView(new Image(getClass().getResourceAsStream("/bandeiras/" + band.getClasse() + ".png"), 48, 32, true, true));
            }else{
                img = new ImageView(new Image(getClass().getResourceAsStream("/bandeiras/credit-card.png"), 48, 32, true, true));
            }

            HBox bandBox = new HBox(img);
            bandBox.setAlignment(Pos.TOP_RIGHT);
            lvBox.getChildren().add(bandBox);
            Label lDesc = new Label(band.getNome());
            lDesc.setStyle("-fx-text-fill:white; -fx-font-size:16px; -fx-font-weight:bold");
            HBox descBox = new HBox(lDesc);
            descBox.setAlignment(Pos.BOTTOM_LEFT);
            VBox.setVgrow(descBox, Priority.ALWAYS);
            lvBox.getChildren().add(descBox);
            button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY );
            button.setGraphic(lvBox);
            button.setAlignment(Pos.BOTTOM_LEFT);
            button.setFocusTraversable(false);
            // This handler finishes the payment. It first disables every brand button, then checks
            // the amount again, because the text listener skips short inputs.
            button.setOnAction(event -> {
                habilitarBotoes();
                // An amount above the limit clears the field and hides the caller's loading
                // overlay, then returns before sair is reached, so the dialog stays open for a new
                // amount.
                if(valorRecebido.doubleValue() > valor.doubleValue()){
                    MetreMessage.dialogAlert("Você não pode receber um valor maior do que a conta!", null, btnSair.getScene().getWindow());
                    iptValor.setText("");
                    iptValor.requestFocus();
                    Platform.runLater(() ->{
                        fechamentoContaController.anchorThread.setVisible(false);
                    });
                    habilitarBotoes();
                    return;
                }else{
                    fechouJanela = false;
                    bandeira = band;
                    administradora = admin;
                    // For an advance, the window closes and the selected brand, acquirer and type
                    // are handed to the advance controller, whose adicionar takes over. The
                    // reference is cleared afterwards so sair does not also reset that screen.
                    if(adiantamentoController != null){
                        Modulo.fecharJanela(iptValor.getScene());
                        adiantamentoController.bandeira = band;
                        adiantamentoController.administradora = administradora;
                        adiantamentoController.at = administradora_tipo;
                        adiantamentoController.adicionar();
                        adiantamentoController = null;
                        fechouJanela = true;
                    }else{

                        // For an order, the work runs on a thread stored on the caller. Overlay
                        // changes are posted back to the FX thread with runLater.
                        fechamentoContaController.threadLoading = new Thread(() -> {
                            button.setDisable(true);
                            Modulo.fecharJanela(iptValor.getScene());
                            Platform.runLater(() -> {
                                fechamentoContaController.lblThread.setText("Recebendo Valores");
                                fechamentoContaController.anchorThread.setVisible(true);
                                fechouJanela = true;
                            });
                            try {
                                // This loop busy-waits until the runLater callback above has run
                                // and shown the overlay.
                                while (!fechouJanela) {
                                    System.out.println("Aguardando fechar a janela");
                                }


                                // Builds a single-instalment open receivable against the
                                // acquirer's client for the amount being received. The order id is
                                // used as the document number.
                                Contas_receber cr = new Contas_receber();
                                cr.setId_cliente(administradora.getId_cliente());
                                cr.setId_empresa(SessaoController.parametrosLocais.getEmpresaPrincipal());
                                cr.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                                cr.setDt_documento(new Date());
                                cr.setDt_lancamento(new Date());
                                // The due date is today plus the brand's own term when it has one.
                                // Otherwise the acquirer type's term is used; for example, a term
                                // of 30 moves the due date 30 days ahead.
                                if (ab != null && ab.getPrazo() != null){
                                    cr.setDt_vencimento(OUtils.addDia(new Date(), ab.getPrazo()));

                                } else {
                                    cr.setDt_vencimento(OUtils.addDia(new Date(), administradora_tipo.getPrazo()));
                                }
                                cr.setId_administradora_bandeira(ab.getId_administradora_bandeira());
                                cr.setValor(valorRecebido);

                                cr.setDesconto(BigDecimal.ZERO);

                                cr.setId_administradora_tipo(atipo.getId_administradora_tipo());
                                cr.setMulta(BigDecimal.ZERO);
                                cr.setId_plano_contas(forma.getId_plano_contas());
                                cr.setParcela(1);
                                cr.setTotal_parcelas(1);
                                cr.setSituacao("Aberto");
                                cr.setParcelado(false);
                                cr.setNum_docto(pedido.getId_pedido().toString());

                                Cliente cliente = SessaoController.defaultDao.clienteService.getByID(cr.getId_cliente(), new Cliente());
                                // When the acquirer's client is not found, the first client
                                // flagged as a card client is used instead. If there is none, an
                                // error is shown and the thread returns, and the finally block
                                // still hides the overlay.
                                if (cliente == null){
                                    cliente = SessaoController.defaultDao.clienteService.getByIDCustomQuery("SELECT * FROM cliente WHERE cartao = 1 LIMIT 1", new Cliente());
                                    if (cliente == null){
                                        SessaoController.windowsMensagens.error("Atenção", "Verifique o cadastro de cartões!");
                                        return;
                                    }
                                }

                                cr.setObservacao("Recebimento gerado para para a administradora de cartão " + cliente.getNome() +" no dia "+ OUtils.formataData(cr.getDt_vencimento()) + " pelo caixa " + SessaoController.usuarioCorrente.getNome());

                                // A receipt that covers valor is posted as "Completo" and the
                                // order is finalised. A smaller amount is posted as "Parcial" and
                                // the order stays open for the rest.
                                if (valorRecebido.doubleValue() >= valor.doubleValue()){
                                    fechamentoContaController.Receber(mesa, pedido, forma, valorRecebido, BigDecimal.ZERO, "", "", cliente, bandeira, administradora, new Cheque(), administradora_tipo, cr, new Adiantamento(), "Completo", null, null);
                                    fechamentoContaController.finalizarPedido();
                                } else {
                                    fechamentoContaController.Receber(mesa, pedido, forma, valorRecebido, BigDecimal.ZERO, "", "", cliente, bandeira, administradora, new Cheque(), administradora_tipo, cr, new Adiantamento(), "Parcial", null, null);
                                }

                                Platform.runLater(() -> {
                                    fechamentoContaController.anchorThread.setVisible(false);
                                });


                            }catch (Exception e){
                                e.printStackTrace();
                                Platform.runLater(() -> {
                                    fechamentoContaController.anchorThread.setVisible(false);
                                });
                            } finally {
                                Platform.runLater(() -> {
                                    fechamentoContaController.anchorThread.setVisible(false);
                                    fechouJanela = true;
                                });
                            }
                        });

                        fechamentoContaController.threadLoading.setName("Recebimento em Cartão");
                        fechamentoContaController.threadLoading.setDaemon(true);
                        // The thread is a daemon, so it does not keep the JVM running at exit.
                        fechamentoContaController.threadLoading.start();

                    }
                }
                // These run on the FX thread straight after the worker starts, without waiting for
                // it. sair also clears recebimentoEmAndamento on the caller.
                removerListener();

                sair( new ActionEvent());

            });
            buttons.add(button);
            HBox box = boxBandeira;
            HBox.setHgrow(button, Priority.ALWAYS);
            boxBandeira.getChildren().add(button);
            if (bandeiras.size() == numSize){
                linhasDeBandeiras.add(boxBandeira);
            }
            numSize++;
        }
        vboxBandeiras.getChildren().addAll(linhasDeBandeiras);



    }

    @FXML
    private void sair(ActionEvent event) {
        if (adiantamentoController != null){
            adiantamentoController.cbFormaRecebimento.setValue(null);
            adiantamentoController.cbFormaRecebimento.hide();
            adiantamentoController.limpar();
        }
        if (fechamentoContaController != null){
            fechamentoContaController.recebimentoEmAndamento = false;
        }
        adiantamentoController = null;
        removerListener();
        Modulo.fecharJanela(hbuttons.getScene());
    }

    @FXML
    private void voltar(ActionEvent event) {
        System.out.println(etapa);
        sair(event);
        fechamentoContaController.btnCard.fire();
    }

    @FXML
    private void selecionaCredito(ActionEvent event) {
        tipoCard = "C";
        gridPrincipal.getChildren().remove(tipoCartao);
        carregarAdministradoraTipo();
        if (!hbuttons.getChildren().contains(btnVoltar)){
            hbuttons.getChildren().add(btnVoltar);
        }
    }

    @FXML
    private void selecionaDebito(ActionEvent event) {
        tipoCard = "D";
        gridPrincipal.getChildren().remove(tipoCartao);
        carregarAdministradoraTipo();
        if (!hbuttons.getChildren().contains(btnVoltar)){
            hbuttons.getChildren().add(btnVoltar);
        }
    }

    /**
     * Returns the brand button at index, or null when index is past the end or the list is empty.
     * The loop returns on its first pass, so it works as a single bounds check.
     */
    public JFXButton getButtonByIndex(int index){
        for (JFXButton button :buttons){
            if (buttons.size() > index)return buttons.get(index);
        }
        return null;
    }

    /**
     * The same lookup as getButtonByIndex, applied to the acquirer-type buttons.
     */
    public JFXButton getButtonATByIndex(int index){
        for (JFXButton button :buttonsAdministradoraTipo){
            if (buttonsAdministradoraTipo.size() > index) return buttonsAdministradoraTipo.get(index);

        }
        return null;
    }

    @FXML
    public void historico(ActionEvent ae){
        ScrollPane scroll = new ScrollPane();
        scroll.setFitToHeight(true);
        scroll.setFitToWidth(true);
        scroll.setStyle("-fx-background-color: transparent; -fx-border-radius: 10; -fx-background-radius: 10");
        VBox content = new VBox();

        content.setPrefWidth(536);
        content.setPrefHeight(400);
        content.setSpacing(10);
        content.setPadding(new Insets(5,5,5,5));

        content.setStyle("-fx-background-color: #ccc; -fx-padding: 10; -fx-border-radius: 10; -fx-background-radius: 10");
        content.setAlignment(Pos.CENTER);
        Button option2 = new Button("Fechar");
        option2.setOnAction(event -> {
            popup.hide();
        });

        content.getChildren().addAll(option2);
        VBox lista = new VBox();
        lista.setPrefWidth(536);
        lista.setPrefHeight(569);
        for (Transacao_tef t : transacoes){
            lista.getChildren().add(criarLinha(t));
        }
        content.getChildren().add(lista);
        scroll.setContent(content);
        // The popup holds exactly one node: the scroll pane is added the first time and replaced
        // in slot 0 after that.
        if (popup.getContent().size() == 0){
            popup.getContent().add(scroll);
        }else {
            popup.getContent().set(0, scroll);
        }
        if (!popup.isShowing()){
            Stage stage = (Stage) btnSair.getScene().getWindow();
            popup.show(stage, stage.getX(), stage.getY());
        }else {
            popup.hide();
        }

    }

    /**
     * Builds one history row with three columns: NSU and status, brand or "PIX" together with
     * amount and authorisation time, and the masked card number with a confirm button.
     */
    private HBox criarLinha(Transacao_tef tef){
        HBox saida = new HBox();
        saida.setAlignment(Pos.CENTER_LEFT);
        saida.setStyle("-fx-background-color: white; -fx-background-radius: 10; -fx-border-radius: 10; -fx-padding: 5px;");
        VBox coluna1 = new VBox();
        Label lblNsu = new Label("nsu");
        lblNsu.setOpacity(0.6);
        Label nsu = new Label(tef.getNsu_tef());
        nsu.setStyle("-fx-font-weight: bold; -fx-font-size: 14px");
        Label status = new Label();
        status.setOpacity(0.6);
        // A cancelled transaction is shown with a red "Cancelado" badge; any other is shown as
        // green "Autorizado".
        if (tef.getCancelado()){
            status.setText("Cancelado");
            status.setStyle("-fx-background-color: red; -fx-border-radius: 10; -fx-background-radius: 10; -fx-padding: 2px 5px 2px 5px; -fx-text-fill: white;");
        } else {
            status.setText("Autorizado");
            status.setStyle("-fx-background-color: green; -fx-border-radius: 10; -fx-background-radius: 10; -fx-padding: 2px 5px 2px 5px; -fx-text-fill: white; ");
        }
        coluna1.getChildren().addAll(lblNsu, nsu, status);
        coluna1.setPrefWidth(180);
        VBox coluna2 = new VBox();
        // A transaction without a brand is labelled PIX, the same case usarTransacao detects
        // through a missing acquirer.
        Label bandeira = new Label(tef.getBandeira() == null ? "PIX" : tef.getBandeira());
        bandeira.setOpacity(0.6);
        Label valor = new Label(OUtils.formataParaMoeda(tef.getValor()));
        valor.setStyle("-fx-font-weight: bold; -fx-font-size: 14px");
        Label data = new Label(OUtils.formataDataTime(tef.getData_autorizacao()));
        data.setOpacity(0.6);

            HBox.setHgrow(coluna2, Priority.ALWAYS); // Dá crescimento horizontal para a segunda coluna
            coluna2.getChildren().addAll(bandeira, valor, data);



        VBox coluna3 = new VBox();
        coluna3.setAlignment(Pos.TOP_RIGHT);
        // Only the last four digits of the card number are shown, after a fixed run of asterisks.
        Label cartao = new Label(tef.getNumero_cartao() != null ? "************" + tef.getNumero_cartao().substring((tef.getNumero_cartao().length() - 4)) : "");
        cartao.setStyle("-fx-font-weight: bold; -fx-font-size: 14px");
        coluna3.getChildren().add(cartao);
        JFXButton buttonAceitar = new JFXButton("Confirmar Pagamento");
        // Looks for a receipt with status Recebido and this authorisation number. If one exists,
        // the confirm button is disabled so the same transaction is not posted twice from this
        // list.
        Pedido_recebimento pr = SessaoController.defaultDao.pedidoRecebimentoService.getByIDCustomQuery("SELECT * FROM pedido_recebimento pr WHERE pr.numero_autorizacao_tef = '" + literalSql(tef.getNumero_autorizacao()) + "' AND pr.`status` = 'Recebido'", new Pedido_recebimento());
        if (pr != null && pr.getId_pedido_recebimento() != null){
            buttonAceitar.setDisable(true);
        }
        buttonAceitar.setStyle("-fx-background-color:  #03a9f4; -fx-text-fill: white");
        buttonAceitar.setPrefWidth(180);
        buttonAceitar.setPrefHeight(41);
        buttonAceitar.setOnAction(event -> usarTransacao(tef));
        coluna3.getChildren().add(buttonAceitar);
        saida.getChildren().addAll(coluna1, coluna2, coluna3);

        return saida;
    }

    /**
     * Escapes a value for a single-quoted SQL literal by doubling backslashes and single quotes,
     * so a'b becomes a''b. A null input returns null.
     */
    private static String literalSql(String valor){
        if (valor == null){
            return null;
        }
        return valor.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Posts an earlier TEF transaction as a partial receipt on the order, using the acquirer,
     * brand, type and brand-acquirer entry stored on it. If no acquirer is found, it is treated as
     * PIX: the payment form is the PIX form and the client is the final consumer.
     */
    public void usarTransacao(Transacao_tef tt){
        administradora = SessaoController.defaultDao.administradoraService.getByID(tt.getId_administradora(), new Administradora());
        bandeira = SessaoController.defaultDao.bandeiraService.getByID(tt.getId_bandeira() , new Bandeira());
        administradora_tipo = SessaoController.defaultDao.administradoraTipoService.getByID(tt.getId_administradora_tipo() , new Administradora_tipo());
        Administradora_bandeira ab = SessaoController.defaultDao.administradoraBandeiraService.getByID(tt.getId_administradora_bandeira(), new Administradora_bandeira());

        fechamentoContaController.threadLoading = new Thread(() -> {
            // The window closes and the loading overlay appears on the FX thread while Receber
            // runs on the worker.
            Platform.runLater(() -> {
                fechamentoContaController.region.setVisible(false);
                Modulo.fecharJanela(iptValor.getScene());
                fechamentoContaController.lblThread.setText("Recebendo Valores");
                fechamentoContaController.anchorThread.setVisible(true);
            });
            try {
                // The Contas_receber argument is null here, unlike the brand-button path, and the
                // transaction itself is passed so Receber can link the receipt to it.
                fechamentoContaController.Receber(SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa()), pedido, administradora == null ? SessaoController.formaQuitacaoPix : SessaoController.defaultDao.formasQuitacaoDao.cartaoDefault(), tt.getValor(), BigDecimal.ZERO, "", "", administradora == null ? SessaoController.consumidorFinal : SessaoController.defaultDao.clienteService.getByID(administradora.getId_cliente(), new Cliente()), bandeira, administradora, new Cheque(), administradora_tipo, null, new Adiantamento(), "Parcial", tt, null);
                // Reloads the caller's receipt labels so the newly posted amount shows on the
                // account screen.
                fechamentoContaController.loadLabelsRecebimentos();
                Platform.runLater(() -> {
                    fechamentoContaController.anchorThread.setVisible(false);
                    Modulo.fecharJanela(iptValor.getScene());
                });
            }catch (Exception e){
                e.printStackTrace();
                Platform.runLater(() -> {
                    fechamentoContaController.anchorThread.setVisible(false);
                    Modulo.fecharJanela(iptValor.getScene());
                });
            } finally {
                // Hides the overlay and closes the window whether Receber succeeded or failed.
                Platform.runLater(() -> {
                    fechamentoContaController.anchorThread.setVisible(false);
                    Modulo.fecharJanela(iptValor.getScene());
                });
            }
        });

        fechamentoContaController.threadLoading.setDaemon(true);
        fechamentoContaController.threadLoading.start();
    }
}
