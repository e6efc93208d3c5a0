/*
 * JavaFX controller for the cash-receipt dialog opened while an order's bill is being closed. The
 * static pedido, f and fechamentoContaController must be set before the FXML loads, because
 * initialize calls init, which reads them. init reloads the order from the database. It applies
 * the payment form's percentage surcharge or discount only when the order has no earlier receipt,
 * discount or surcharge, and it pre-fills the delivered amount with what is due. Each edit of the
 * delivered amount recomputes the change. Confirming runs the receipt on a background thread
 * through the closing controller, either as "Completo" followed by finalizarPedido, or as
 * "Parcial".
 */
package com.obdanix.controller.recebimento;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.app.MainApp;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.external.TecladoFXMLController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class CaixaRecebimentoController implements Initializable {

    @FXML
    private Label iptTotal;
    @FXML
    private Label lblTipoDescontoAcrescimo;
    @FXML
    private Label iptValorDescontoAcrescimo;
    @FXML
    private Label percentualDescontoAcrescimo;
    @FXML
    private TextField iptEntregue;
    @FXML
    private TextField iptTroco;
    @FXML
    private AnchorPane teclado;
    @FXML
    private JFXButton btnConfirmar;
    @FXML
    private AnchorPane conteudo;
    @FXML
    private HBox buttons;
    @FXML
    private HBox cardDescontoAcrescimo;
    @FXML
    private VBox vBoxGEral;

    /**
     * Set to true on the first confirmation so that later presses start no second receiving
     * thread; this class never sets it back to false.
     */
    public boolean spamming = false;
    /**
     * Owning closing controller; init reads mesaReceber from it, and the close handlers clear its
     * recebimentoEmAndamento flag.
     */
    public static FechamentoContaController fechamentoContaController;
    
    public static Mesa mesaReceber; // Recebe dados do fechamento
    public static Pedido pedido; // Recebe dados do fechamento
    public static Forma_quitacao f; // Recebe dados do fechamento

    /**
     * Example: an adjusted order total of 210 with 0 already received gives 210.
     */
    private BigDecimal totalReceber; // Total a receber = total-totalPagoAteMomento
    private BigDecimal totalRecebido = new BigDecimal(BigInteger.ZERO); //Valor total recebido na quitação, valores maiores que o total são trocos
    private BigDecimal troco = new BigDecimal(BigInteger.ZERO);
    private BigDecimal restante = totalReceber;
    private BigDecimal valorRecebido = new BigDecimal(BigInteger.ZERO);
    /**
     * Amount of the form's percentage adjustment; it stays zero when no adjustment applies and is
     * reset to zero when the user removes it.
     */
    BigDecimal valorCalculadoAcrescimoDesconto = new BigDecimal(BigInteger.ZERO);
    /**
     * Order total minus the amount already received, taken before any form adjustment; it is shown
     * again in the total label when the adjustment is removed.
     */
    BigDecimal totalDoPedido = new BigDecimal(BigInteger.ZERO); //utiliza caso seja necessário remover o desconto/acrescimo

    /**
     * While true, the delivered field is read-only and the keypad is hidden (bindings in
     * initListeners), so a pending adjustment must be accepted as is or removed first.
     */
    private BooleanProperty aplicarDescontoAcrescimo = new SimpleBooleanProperty(false);

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        initListeners();
        init();

    }

    private void initListeners() {

        // Only nodes that are children of conteudo during initialize get the Escape-to-close
        // handler.
        for (Node n : conteudo.getChildren()) {
            n.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.ESCAPE) {
                    Modulo.fecharJanela(iptEntregue.getScene());
                }
            });
        }

        iptEntregue.editableProperty().bind(aplicarDescontoAcrescimo.not());
        teclado.visibleProperty().bind(aplicarDescontoAcrescimo.not());

        // Every child of buttons is cast to JFXButton, and its text minus "R$ " must parse as a
        // plain decimal.
        buttons.getChildren().forEach(b -> {
            JFXButton button = (JFXButton) b;
            button.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    String value = button.getText().replace("R$ ", "");
                    String output = value;
                    if (iptEntregue.getText() != null && !iptEntregue.getText().isEmpty()) {
                        // Brazilian money text is normalised before parsing: "R$ 1.012,50" becomes
                        // "1012.50"; with a button "R$ 20" the field then becomes the currency
                        // format of 1032.50.
                        BigDecimal valorInformado = new BigDecimal(iptEntregue.getText().replace("R$ ", "").replace(".", "").replace(",", "."));
                        BigDecimal novoValor = valorInformado.add(new BigDecimal(value));
                        output = novoValor.toString();
                    }
                    iptEntregue.setText(OUtils.formataParaMoeda(new BigDecimal((output))));
                }
            });
        });

        // Deferred because the scene does not exist yet during initialize; the keypad controller
        // receives the scene and its container through static fields before its FXML is loaded.
        Platform.runLater(() -> {
            TecladoFXMLController.cena = iptTotal.getScene();
            TecladoFXMLController.abs = teclado;
            try {
                teclado.getChildren().add(FXMLLoader.load(MainApp.class.getResource("/fxml/TecladoFXML.fxml")));
            } catch (IOException ex) {
                Logger.getLogger(CaixaRecebimentoController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });

        //Listener para setar os valores do componentes da tela caso seja desejado
        iptEntregue.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            // Fires for programmatic changes too, such as the pre-fill in init and the keypad and
            // quick-value buttons.
            calcular(newValue);
        });

        // Closing the window with the title-bar button also clears recebimentoEmAndamento, which
        // matches sairRecebimento.
        Platform.runLater(() -> {
            Stage stage = (Stage) iptEntregue.getScene().getWindow();
            stage.setOnCloseRequest(event -> {
                System.out.println("REQUERIU O FECHAMENTO");
                if(fechamentoContaController != null){
                    fechamentoContaController.recebimentoEmAndamento = false;
                }
            });
        });
    }

    /**
     * Requires non-null static pedido (with an id), f and fechamentoContaController.
     */
    public void init() {
        //carregar dados da tela
        //recuperar mesa,pedido e forma
        pedido = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido());
        totalDoPedido = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
        
        // Example: a total of 200 with a 5% form gives 200 × (5/100, divided with 7-digit
        // DECIMAL32 precision) = 10, so the total becomes 210 for "A" and 190 for any other value.
        if (f.getPercentual_acrescimo_desconto() != null && f.getPercentual_acrescimo_desconto().doubleValue() > 0 && pedido.getValor_recebido().doubleValue() <= 0 && pedido.getDesconto().doubleValue() <= 0 && pedido.getAcrescimo().doubleValue() <= 0) {

            valorCalculadoAcrescimoDesconto = pedido.getTotal_pedido().multiply(f.getPercentual_acrescimo_desconto().divide(new BigDecimal(100), MathContext.DECIMAL32));
            iptValorDescontoAcrescimo.setText(OUtils.formataParaMoeda(valorCalculadoAcrescimoDesconto));

            // Only the exact code "A" is treated as a surcharge; every other value takes the
            // discount branch.
            if (f.getAcrescimo_desconto().equals("A")) {
                lblTipoDescontoAcrescimo.setText("Acréscimo da Forma");
                pedido.setTotal_pedido(pedido.getTotal_pedido().add(valorCalculadoAcrescimoDesconto));
            } else {
                lblTipoDescontoAcrescimo.setText("Desconto da Forma");
                pedido.setTotal_pedido(pedido.getTotal_pedido().subtract(valorCalculadoAcrescimoDesconto));
            }
            
            percentualDescontoAcrescimo.setText(OUtils.formataParaMoeda(f.getPercentual_acrescimo_desconto()) + "%");
            cardDescontoAcrescimo.setVisible(true);
            aplicarDescontoAcrescimo.set(true);
        } else {
            cardDescontoAcrescimo.setVisible(false);
            aplicarDescontoAcrescimo.set(false);
        }
        
        // Hides the card and unlocks the field whenever the order already carries a receipt,
        // discount or surcharge, whatever the form's percentage.
        if (pedido.getValor_recebido().doubleValue() > 0 || pedido.getAcrescimo().doubleValue() > 0 || pedido.getDesconto().doubleValue() > 0) {
            cardDescontoAcrescimo.setVisible(false);
            aplicarDescontoAcrescimo.set(false);
        }
        
        // Uses the total after any form adjustment, so in the earlier example 210 − 0 = 210 is
        // due.
        totalReceber = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());

        restante = totalReceber;

        // Setting the text fires the listener, so change is computed before the mask is applied;
        // focusing and selecting the text lets typing replace the suggested amount.
        iptEntregue.setText(OUtils.formataParaMoeda(totalReceber));
        iptEntregue.requestFocus();
        iptEntregue.selectAll();

        MaskFieldUtil.monetaryField(iptEntregue);
        iptTotal.setText(OUtils.formataParaMoeda(totalReceber));
        iptTroco.setText(OUtils.formataParaMoeda(troco));
        
        mesaReceber = fechamentoContaController.mesaReceber; 
    }

    /**
     * Parses currency text such as "R$ 1.234,56" by removing ".", mapping "," to "." and stripping
     * "R$", which gives 1234.56. An empty string skips the whole method.
     */
    private void calcular(String newValue) {
        if (newValue.length() > 0) {
            try {
                if (newValue.isEmpty()) {
                    newValue = "0.00";
                }

                String calc = newValue.replace(".", "");
                calc = calc.replace(",", ".").replace("R$", "").trim();
                BigDecimal valorDigitado = new BigDecimal(calc);

                int saida = valorDigitado.compareTo(totalReceber);
                // BigDecimal.compareTo returns 1 or 0 when the delivered value is at least the
                // amount due; for example, 250 delivered against 210 due gives a change of 40.
                if (saida == 1 || saida == 0) {
                    // Valor entregue é maior ou igual ao valor a recber
                    // Calcula o troco
                    troco = valorDigitado.subtract(totalReceber, MathContext.DECIMAL128);
                    iptTroco.setText(OUtils.formataParaMoeda(troco));

                    totalRecebido = totalRecebido.subtract(troco);
                } else {
                    // Valor entregue é menor que o total a receber, mesmo após já ter recebido uma quantidade
                    restante = totalReceber.subtract(valorDigitado);
                    totalRecebido = totalRecebido.subtract(valorDigitado);
                    iptTroco.setText(OUtils.formataParaMoeda(new BigDecimal(BigInteger.ZERO)));
                }
            } catch (Exception e) {
                LogUtils.error(e);

            }
            // This parse sits outside the try, so text that failed above throws here into the text
            // listener instead of being logged.
            valorRecebido = new BigDecimal(newValue.replace("R$ ", "").replace(".", "").replace(",", ".").replace(" ", "").trim());
        }

    }

    @FXML
    private void confirmar(ActionEvent event) throws IOException {
        // Receiving requires an open cash register in the session.
        if (SessaoController.caixaCorrente.getId_caixa() != null) {
            try {
                BigDecimal valEntregue = OUtils.moneyToBigDecimal(iptEntregue.getText());

                // A parsed amount with more than nine significant digits, counting the decimals it
                // keeps, is rejected before any thread starts.
                if (valEntregue.precision() > 9) {
                    Mensagem.mensagemAlerta("Informe um valor válido!");
                    return;
                }
                if(!spamming){
                spamming = true;
                BigDecimal valtroco = OUtils.moneyToBigDecimal(iptTroco.getText());
                // The receiving work runs off the FX thread: it closes this dialog, shows the
                // closing screen's loading overlay through runLater, and then calls Receber.
                fechamentoContaController.threadLoading = new Thread(() -> {
                    btnConfirmar.setDisable(true);

                    Modulo.fecharJanela(iptEntregue.getScene());
                    Platform.runLater(()->{
                        fechamentoContaController.lblThread.setText("Recebendo Valores");
                        fechamentoContaController.anchorThread.setVisible(true);
                    });
                   
                try{
                    if (valEntregue.doubleValue() > 0) {

                        // A delivered amount at or above the amount due counts as full payment. In
                        // that case any pending form adjustment is written onto the order and
                        // merged before Receber("Completo"), and then the order is finalised.
                        if (valEntregue.doubleValue() >= totalReceber.doubleValue()) {
                            //verifica se deve aplicar o desconto ou acrescimo na forma utilizada
                        if(aplicarDescontoAcrescimo.get() && valorCalculadoAcrescimoDesconto.doubleValue() > 0 &&  f.getPercentual_acrescimo_desconto() != null &&  f.getPercentual_acrescimo_desconto().doubleValue() > 0){
                        
                              if(f.getAcrescimo_desconto().equals("A")){
                                pedido.setAcrescimo(valorCalculadoAcrescimoDesconto);
                              }else{
                                  pedido.setDesconto(valorCalculadoAcrescimoDesconto);
                              }
                              SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
                        }    
                          fechamentoContaController.Receber(mesaReceber, pedido, f, valEntregue, valtroco, null, null, SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente()), new Bandeira(), new Administradora(), new Cheque(), new Administradora_tipo(),new Contas_receber(), new Adiantamento(), "Completo", null, null);
                          fechamentoContaController.finalizarPedido();
                          

                        } else {
                            // A smaller amount is recorded as a partial receipt, and
                            // finalizarPedido is not called.
                            fechamentoContaController.Receber(mesaReceber, pedido, f, valEntregue, valtroco, null, null, SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente()), new Bandeira(), new Administradora(), new Cheque(),  new Administradora_tipo(),new Contas_receber(), new Adiantamento(), "Parcial", null, null);

                        }
                    } else {
                        // A zero or negative amount only shows an alert, and no receipt is
                        // recorded.
                        Mensagem.mesagemAlerta("Informe um valor acima de zero!", conteudo.getScene().getWindow());
                    }
                    
                    Platform.runLater(()->fechamentoContaController.anchorThread.setVisible(false));

                }catch(Exception e){
                     Platform.runLater(()->fechamentoContaController.anchorThread.setVisible(false));
                    
            }finally{
                    // The overlay is hidden again on every path, including exceptions, which are
                    // otherwise swallowed.
                    Platform.runLater(()->fechamentoContaController.anchorThread.setVisible(false));
                        }
                
                                
                    
                });
                fechamentoContaController.threadLoading.setName("Recebimetno em Dinheiro");
                fechamentoContaController.threadLoading.setDaemon(true);
                fechamentoContaController.threadLoading.start();
            }
                                      
            } catch (NumberFormatException e) {
                // A parse failure of the delivered text leaves the dialog open and nothing is
                // received.
                Mensagem.mesagemAlerta("Ocorreu um erro ao tentar converter a moeda.\nVerifique o formato!", conteudo.getScene().getWindow());
            }
        } else {
            Mensagem.mesagemErroNoPalco("Você não tem caixa aberto!", iptEntregue.getScene());
        }
    }

    @FXML
    private void limpar(ActionEvent event) {

        calcular("0.00");
        iptEntregue.setText("");

    }

    @FXML
    private void confirmaRecebimentoEnter(KeyEvent event) throws IOException {
        // Enter acts only while the confirm button is enabled and only after the user confirms the
        // shown amount; declining refocuses the field and selects its text for retyping.
        if (event.getCode() == KeyCode.ENTER && !btnConfirmar.isDisable()) {
            if (MetreMessage.dialogConfirm("Atenção", "Confirma o recebimento no valor de " + iptEntregue.getText() + "?", null, iptEntregue.getScene().getWindow())) {
                confirmar(new ActionEvent());
                btnConfirmar.setDisable(true);
            } else {
                iptEntregue.requestFocus();
                iptEntregue.selectAll();
            }
        }
    }

    @FXML
    private void sairRecebimento(ActionEvent event) {
        if(fechamentoContaController != null){
            fechamentoContaController.recebimentoEmAndamento = false;
        }
        Modulo.fecharJanela(iptEntregue.getScene());
    }

    @FXML
    public void excluirDescontoAcrescimo(ActionEvent ae) {
        if (!MetreMessage.dialogConfirm("Atenção!", "Confirma a remoção?", null, conteudo.getScene().getWindow())) {
            return;
        }
        cardDescontoAcrescimo.setVisible(false);
        aplicarDescontoAcrescimo.set(false);
        if(f.getAcrescimo_desconto().equals("A")){
        pedido.setTotal_pedido(pedido.getTotal_pedido().subtract(valorCalculadoAcrescimoDesconto));
        }else{
          pedido.setTotal_pedido(pedido.getTotal_pedido().add(valorCalculadoAcrescimoDesconto));
        }
        valorCalculadoAcrescimoDesconto = new BigDecimal(BigInteger.ZERO);
        iptTotal.setText(OUtils.formataParaMoeda(totalDoPedido));
        totalReceber = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
    }

}
