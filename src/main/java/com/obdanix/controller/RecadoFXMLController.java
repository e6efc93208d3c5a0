/*
 * Edits the note attached to one order item, held in the static itemDoRecado, which callers set
 * before the window loads along with the optional homeController, balcaoController and region. For
 * Pizza and Montagem items, initialize turns the item's JSON (flavours and extras, or combo
 * products looked up by id) into a fixed block kept in recadoPizzaMontagem and removes it from the
 * editable text. The user then edits only the free part, helped by quick-note buttons loaded from
 * the recado table for the product's group. confirmar joins the fixed block and the typed text
 * back into the item's message and asks the calling screen to refresh.
 */
package com.obdanix.controller;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Recado;
import com.obdanix.ECF.model.Sabor_pizza;
import com.obdanix.paf.util.Modulo;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.comtel2000.keyboard.control.DefaultLayer;
import org.comtel2000.keyboard.control.KeyBoardPopup;
import org.comtel2000.keyboard.control.KeyBoardPopupBuilder;

public class RecadoFXMLController implements Initializable {

    /**
     * Static hand-offs set by whoever opens this window before the FXML loads. They are read in
     * initialize and confirmar, and the two controllers are set back to null in confirmar.
     */
    public static HomeController homeController;
    public static PedidoBalcaoController balcaoController;
    public static Pedido_item itemDoRecado;
    public static Region region;
    /**
     * Fixed text built from the item's flavours or combo, and empty for any other item. confirmar
     * puts it in front of the typed text, and cancelar stores it alone as the message.
     */
    public String recadoPizzaMontagem;

    @FXML
    private Text lblProduto;
    @FXML
    public TextArea iptRecado;
    @FXML
    private VBox contentButtos;
    @FXML
    private AnchorPane all;
    @FXML
    private Button btnTeclado;

    @FXML
    private StackPane stackPane;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Only items that are neither Pizza nor Montagem get the stored message loaded into the
        // text box.
        if (!itemDoRecado.getEvento().equals("Pizza") && !itemDoRecado.getEvento().equals("Montagem")) {
            iptRecado.setText(itemDoRecado.getMensagem());
        }
        iptRecado.requestFocus();
        lblProduto.setText(itemDoRecado.getProduto());

        // ESC on any direct child of the root pane hides the dimming region, closes the window and
        // returns focus to the home screen, without writing anything to the item.
        all.getChildren().stream().forEach((n) -> {
            n.setOnKeyPressed((KeyEvent event) -> {

                if (event.getCode().equals(KeyCode.ESCAPE)) {
                    if (region != null) {
                        region.setVisible(false);
                    }
                    Modulo.fecharJanela(contentButtos.getScene());
                    HomeController.homeC.requerFocusPrincipal();
                }
            });
        });

        //PEGA O RECADO DE PIZZA OU MONTAGEM
        if (itemDoRecado.getEvento().equals("Pizza") || itemDoRecado.getEvento().equals("Montagem")) {
            StringBuilder saida = new StringBuilder();
            if (itemDoRecado.getEvento().equals("Pizza")) {
                //ENTRA AQUI SE FOR PIZZA
                Type listType = new TypeToken<ArrayList<Sabor_pizza>>() {
                }.getType();
                // Gson reads getSabores_pizza as a JSON array of flavours, one output line each. A
                // single flavour gives "1 <descricao>", and when n flavours share the pizza each
                // line is "1/n <descricao>", e.g. two flavours give "1/2 <descricao>" twice.
                List<Sabor_pizza> sabores = new Gson().fromJson(itemDoRecado.getSabores_pizza(), listType);
                if (sabores != null && sabores.size() > 0) {
                    for (Sabor_pizza sabore : sabores) {
                        if (sabores.size() == 1) {
                            saida.append("1 ").append(sabore.getDescricao()).append("\n");
                        } else if (sabores.size() > 1) {
                            saida.append("1/").append(sabores.size()).append(" ").append(sabore.getDescricao()).append("\n");
                        }
                    }
                }

                //ENTRA AQUI SE FOR PIZZA / ADICIONAIS
                if (itemDoRecado.getObservacao() != null) {

                    Type listType2 = new TypeToken<ArrayList<Pedido_item>>() {
                    }.getType();
                    // Extras come from getObservacao parsed as order items and use the same
                    // fraction as the flavours, so with three flavours each extra reads "1/3
                    // <produto>".
                    List<Pedido_item> adicionais = new Gson().fromJson(itemDoRecado.getObservacao(), listType2);

                    if (adicionais != null && adicionais.size() > 0) {
                        for (Pedido_item sabore : adicionais) {
                            if (sabores.size() == 1) {
                                saida.append("1 ").append(sabore.getProduto()).append("\n");
                            } else if (sabores.size() > 1) {
                                saida.append("1/").append(sabores.size()).append(" ").append(sabore.getProduto()).append("\n");
                            }
                        }
                    }
                }

            } else {
                //ENTRA AQUI SE FOR MONTAGEM
                try {

                    // For Montagem, getSabores_pizza holds the combo's items, and each becomes a
                    // line of "||" plus the product description fetched by id. Any parse or query
                    // error is swallowed, which keeps the lines built before it.
                    Type listType = new TypeToken<ArrayList<Pedido_item>>() {
                    }.getType();
                    List<Pedido_item> itensDoCombo = new Gson().fromJson(itemDoRecado.getSabores_pizza(), listType);

                    for (Pedido_item pi : itensDoCombo) {
                        saida.append("||").append(SessaoController.defaultDao.produtoService.CustomQueryString("select descricao from produto where id_produto = " + pi.getId_produto())).append("\n");
                    }

                } catch (Exception e) {
                }

            }

            // Stored so runLater, cancelar and confirmar all work from the same block.
            recadoPizzaMontagem = saida.toString();
        } else {
            recadoPizzaMontagem = "";
        }

        listaButtons();
        gerarActionButtons();

        // Deferred to a later pulse so the focus request takes effect once the scene is showing.
        // It removes the fixed block wherever it appears in the text, and if free text remains it
        // adds a newline and moves the caret to the end.
        Platform.runLater(() -> {
            iptRecado.requestFocus();
            iptRecado.setText(iptRecado.getText().replace(this.recadoPizzaMontagem, ""));
            if (iptRecado.getText().length() > 0) {
                iptRecado.setText(iptRecado.getText() + "\n");
                iptRecado.positionCaret(iptRecado.getText().length());
            }
        });
    }

    @FXML
    private void limparMensagem(ActionEvent event) {
        this.iptRecado.setText("");
        this.iptRecado.requestFocus();
    }

    @FXML
    private void cancelar(ActionEvent event) {
        // Cancelling writes back only the fixed block, replacing any free text already on the
        // item, and neither caller is told to refresh.
        this.itemDoRecado.setMensagem(recadoPizzaMontagem);
        Modulo.fecharJanela(contentButtos.getScene());
        if (region != null) {
            region.setVisible(false);
        }
    }

    @FXML
    private void confirmar(ActionEvent event) {
        StringBuilder recado = new StringBuilder();
        if (this.recadoPizzaMontagem != null || !this.recadoPizzaMontagem.isEmpty()) {
            recado.append(recadoPizzaMontagem).append("\n");
        }
        // The block, a newline and the typed text are joined, and leading whitespace is stripped.
        // With an empty block, "" + "\n" + "sem cebola" becomes "sem cebola". Single quotes are
        // then removed from the whole message.
        String mesage = (recado + this.iptRecado.getText()).replaceAll("^\\s+", "");
        mesage = mesage.replace("'", "");

        this.itemDoRecado.setMensagem(mesage);

        // Notifies whichever screen opened the window through teste, then clears both references
        // so a later window for another caller starts with neither set.
        if (homeController != null) {
            homeController.teste();;
        }

        if (balcaoController != null) {
            balcaoController.teste();
        }

        homeController = null;
        balcaoController = null;
        Modulo.fecharJanela(contentButtos.getScene());
        if (region != null) {
            region.setVisible(false);
        }
    }

    /**
     * Appends the button's label after a space and trims the result. On an empty box, "" + " " +
     * "Sem sal" gives "Sem sal".
     */
    public void getRecado(Button button) {
        iptRecado.setText(iptRecado.getText().concat(" ").concat(button.getText()).trim());
    }

    public void gerarActionButtons() {
    }

    private void sair(ActionEvent event) {
        if (region != null) {
            region.setVisible(false);
        }
        Modulo.fecharJanela(contentButtos.getScene());

    }

    @FXML
    private void onENTER(KeyEvent event) {
        //AO APERTAR ENTER, ENTRA AQUI
        if (event.getCode() == KeyCode.ENTER) {

        }
    }

    /**
     * Rebuilds the quick-note buttons from scratch, listing the recado rows whose group matches
     * the group of the item's product. The box is cleared before the query, so an error leaves it
     * empty and is only logged.
     */
    private void listaButtons() {
        try {
            contentButtos.getChildren().clear();
            List<Recado> recadosOrdenados = SessaoController.defaultDao.recadoService.customSelect("select * from recado r where r.id_grupo = (select p.id_grupo from produto p where p.id_produto = " + itemDoRecado.getId_produto() + ")", new Recado());

            if (!recadosOrdenados.isEmpty()) {
                for (Recado r : recadosOrdenados) {
                    JFXButton button = new JFXButton(r.getDescricao());
                    // Not focus-traversable, so clicking a note button does not take focus away
                    // from the text area.
                    button.setFocusTraversable(false);
                    button.setStyle("-fx-border-color: #ccc; -fx-border-width: 0 0 1px 0;");
                    button.setWrapText(true);
                    button.setPrefWidth(242);
                    button.setMinHeight(50);
                    button.setOnAction(event -> getRecado(button));
                    contentButtos.getChildren().add(button);
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }

    }

    @FXML
    private void abreTeclado(ActionEvent event) {
        iptRecado.requestFocus();
        // Focus goes to the text area first so the keys land there. The on-screen keyboard then
        // opens on the numeric block layer with a US locale, shown over this window.
        KeyBoardPopupBuilder popKey = KeyBoardPopupBuilder.create();
        popKey.layer(DefaultLayer.NUMBLOCK);
        popKey.initLocale(Locale.US);

        KeyBoardPopup pop = popKey.build();
        pop.getKeyBoard();
        pop.show(btnTeclado.getScene().getWindow());
    }

    @FXML
    private void addRecado(ActionEvent event) {
        // Shows a dialog inside stackPane asking for a new quick note. Cancelar just closes it.
        JFXTextField txtDepartment = new JFXTextField();
        txtDepartment.setPromptText("Digite o recado!");
        txtDepartment.setLabelFloat(false);
        txtDepartment.setPrefSize(150, 50);
        txtDepartment.setPadding(new Insets(10, 5, 10, 5));
        txtDepartment.setStyle("-fx-font-size:13px; -fx-font-weight:bold;-fx-text-fill:#00B3A0");

        Text t = new Text("Novo Recado");
        t.setStyle("-fx-font-size:14px;");

        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(t);
        dialogLayout.setBody(txtDepartment);
        final JFXDialog dialog = new JFXDialog(stackPane, dialogLayout, JFXDialog.DialogTransition.CENTER);

        JFXButton closeButton = new JFXButton("Cancelar");
        closeButton.setStyle("-fx-button-type: RAISED;-fx-background-color: rgb(77,102,204);-fx-font-size: 14px;-fx-text-fill: WHITE;");

        JFXButton addBtn = new JFXButton("Confirmar");
        addBtn.setStyle("-fx-button-type: RAISED;-fx-background-color: rgb(77,102,204);-fx-font-size: 14px;-fx-text-fill: WHITE;");

        closeButton.setOnAction(e -> dialog.close());
        addBtn.setOnAction(e -> {
            System.out.println(txtDepartment.getText());
            // The new note is stored for the logged company and for the group of the current
            // item's product. The buttons are then reloaded so it shows up at once.
            Recado r = new Recado();
            r.setDescricao(txtDepartment.getText());
            r.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            // The group id is read from the product table, so the insert works even when the group
            // has no notes yet.
            r.setId_grupo(SessaoController.defaultDao.recadoService.CustomQueryInteger("select id_grupo from produto where id_produto = " + itemDoRecado.getId_produto()));

            SessaoController.defaultDao.recadoService.insert(r);

            listaButtons();

            dialog.close();
        });

        HBox box = new HBox();
        box.setSpacing(20);
        box.setPrefSize(200, 50);
        box.setAlignment(Pos.CENTER_RIGHT);
        box.getChildren().addAll(addBtn, closeButton);
        dialogLayout.setActions(box);
        dialog.show();
    }

}
