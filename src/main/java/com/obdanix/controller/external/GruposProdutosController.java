/*
 * Shows the products of the session's current group as a three-column grid of buttons inside a
 * scroll pane, and adds a clicked product to an open order. Two static controller references pick
 * the order: when balcaoController is null the item goes to homeController's table, otherwise to
 * the counter order. initialize loads the product list right away and defers montaGrid with
 * Platform.runLater, so the grid is built after the view has a scene and window. The close button,
 * Escape, a click outside and the window close request all clear both static references.
 */
package com.obdanix.controller.external;

import com.jfoenix.controls.JFXButton;
import com.rallato.rules.RulesUtil;
import com.obdanix.ECF.model.Grupo_atendimento;
import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.HomeController;
import com.obdanix.controller.PedidoBalcaoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.CacheHint;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class GruposProdutosController implements Initializable {

    @FXML
    private AnchorPane grid;

    @FXML
    private ScrollPane scrollPaneGrupo;
    public static Grupo_atendimento grupo;

    @FXML
    private Text LblNome;

    @FXML
    private AnchorPane content;

    @FXML
    JFXButton btnClose;

    /**
     * Shared across instances and set from outside this class. Whichever is non-null decides where
     * clicked products go and whose region is shown or hidden. Both are set back to null on close,
     * so a later window does not reach an old screen.
     */
    public static HomeController homeController;
    public static PedidoBalcaoController balcaoController;

    /**
     * Starts empty and is filled only in initialize. If it stays empty, montaGrid builds a grid
     * with no buttons.
     */
    List<Produto> produtos = new ArrayList<>();
    JFXButton button = null;
    public volatile Number width = 0;
    RulesUtil ru = new RulesUtil();
    @FXML
    private Label lbl;
    Stage stage = null;

    @SuppressWarnings("unchecked")
    public void initialize(URL url, ResourceBundle rb) {
        System.out.println("CALL ");
        this.grupo = SessaoController.grupoCorrente;

        // The counter screen's region is shown only when this window was opened from the counter
        // screen; cancelar hides it again.
        if (homeController == null && balcaoController != null) {

            balcaoController.region.setVisible(true);

        }
        LblNome.setText(grupo.getDescricao_grupo().toUpperCase());
        scrollPaneGrupo.widthProperty().addListener((observable, oldValue, newValue) -> width = (Number) newValue);
        // Deferred because montaGrid reads the window from LblNome's scene, which is not attached
        // yet while initialize runs.
        Platform.runLater(() -> {
            montaGrid();
        });
        registrarEsc();
        // Also deferred until the scene exists. Closing the window from its frame clears the
        // static references the same way cancelar does.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    Stage stage = (Stage) LblNome.getScene().getWindow();
                    stage.setOnCloseRequest(event -> {
                        homeController = null;
                        balcaoController = null;
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (SessaoController.grupoCarregados == null) {
            SessaoController.grupoCarregados = new HashMap<>();
        }

         // Products are queried only when the session map has no entry for the group's
         // description; otherwise produtos stays the empty list.
         if(SessaoController.grupoCarregados.get(grupo.getDescricao_grupo())==null){
              produtos = SessaoController.defaultDao.produtoDao.listarProdutos(this.grupo);
         };

    }

    /**
     * Starts from the regular price and switches only on the counter screen: type "balcao" uses
     * preco_balcao and type "delivery" uses preco_delivery, each only when set and above zero. For
     * example, a regular price of 10 with a preco_balcao of 0 still shows 10.
     */
    private String getPreco(Produto p) {

        String preco = OUtils.formataParaMoeda(p.getPreco());
        if (balcaoController != null) {
            if (PedidoBalcaoController.tipo.equalsIgnoreCase("balcao") && p.getPreco_balcao() != null && p.getPreco_balcao().doubleValue() > 0) {
                preco = OUtils.formataParaMoeda(p.getPreco_balcao());
            }
        }
        if (balcaoController != null) {
            if (PedidoBalcaoController.tipo.equalsIgnoreCase("delivery") && p.getPreco_delivery() != null && p.getPreco_delivery().doubleValue() > 0) {
                preco = OUtils.formataParaMoeda(p.getPreco_delivery());
            }
        }
        return preco;
    }

    @SuppressWarnings("empty-statement")
    public void montaGrid() {
        // Keeps the window so that cancelar can close it later.
        this.stage = (Stage) LblNome.getScene().getWindow();
        if (SessaoController.grupoCarregados == null) {
            SessaoController.grupoCarregados = new HashMap<>();
        }

        int numColunas = 3;
        int colCorrente = 0;
        int rowCorrente = 0;

        GridPane panel = new GridPane();
        panel.prefWidthProperty().bind(scrollPaneGrupo.widthProperty());
        panel.setFocusTraversable(false);
        panel.setVgap(2);
        panel.setHgap(2);
        panel.setMinHeight(474);
        panel.prefWidthProperty().bind(scrollPaneGrupo.widthProperty());

        // The session product list and temporary stock are loaded only on the first grid built in
        // a session, while produtosPesquisados is still null.
        if (SessaoController.produtosPesquisados == null) {
            SessaoController.produtosPesquisados = new ArrayList<>();
            SessaoController.produtosPesquisados = SessaoController.defaultDao.produtoDao.listarProdutosVendeDireto();
            SessaoController.carregarEstoqueTemporario();
        }

        for (Produto p : produtos) {
            
            button = new JFXButton();

            // Three buttons share the pane's width, less 16 each. A width of 600 gives 600 / 3 -
            // 16 = 184, and the binding recomputes it when the pane is resized.
            button.minWidthProperty().bind(scrollPaneGrupo.widthProperty().divide(numColunas).subtract(16));
            button.prefWidthProperty().bind(scrollPaneGrupo.widthProperty().divide(numColunas).subtract(16));
            Label descricao = new Label(p.getDescricao().toUpperCase());
            descricao.setWrapText(true);
            descricao.setStyle("-fx-text-fill:white; -fx-font-weight: bold;");

            String prec = getPreco(p);
            Label preco = new Label(prec);
            preco.setStyle("-fx-text-fill:white; -fx-font-size:12px; -fx-font-weight: bold;");
            HBox hDec = new HBox(descricao);
            HBox hpreco = new HBox(preco);
            hpreco.setAlignment(Pos.BOTTOM_RIGHT);

            button.setCache(true);
            button.setCacheHint(CacheHint.SPEED);
            button.setMinHeight(70);
            button.setPrefHeight(70);
            button.setMaxHeight(70);
            button.setFocusTraversable(false);
            button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            button.setStyle("-fx-background-color: #48a5ea;-fx-border-color: #48a5ea; ");
            button.setWrapText(true);
            button.setAlignment(Pos.CENTER);
            button.setTextFill(Paint.valueOf("fff"));
            // Stores the product on the button so other code can get it back from the node.
            button.setUserData(p);
            VBox vBOX = new VBox(hDec, hpreco);
            HBox.setHgrow(vBOX, Priority.ALWAYS);

            hDec.setPrefHeight(50);
            VBox.setVgrow(button, Priority.ALWAYS);

            button.setGraphic(vBOX);
            // reloads the product's current price before adding it to the order
            button.setOnAction(event -> {
                try {
                    // Reloads the price and promotional flag by id. The label is then reset to the
                    // formatted regular price, not to the value from getPreco.
                    Produto prodtempo = SessaoController.defaultDao.produtoService.getByID(p.getId_produto(), new Produto());
                    p.setPreco(prodtempo.getPreco());
                    p.setPromocional(prodtempo.getPromocional());
                    preco.setText(OUtils.formataParaMoeda(p.getPreco()));
                    // Before anything is added, each branch checks stock for a quantity of one
                    // against its own screen's items. Any exception is printed, and the order
                    // stays as it was.
                    if (balcaoController == null) {
                        if (ru.validaEstoqueProduto(p, BigDecimal.ONE, homeController.itensData, homeController.iptProduto.getScene().getWindow(), homeController.region)) {
                            homeController.lancarDiretamenteNaTabela(p);
                        }
                    } else {
                        if (ru.validaEstoqueProduto(p, BigDecimal.ONE, balcaoController.tblPedido.getItems(), balcaoController.iptPesquisarProduto.getScene().getWindow(), balcaoController.region)) {
                            balcaoController.balcaoView.criarPedidoBalcao(p, BigDecimal.ONE, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            panel.add(button, colCorrente, rowCorrente);

            // Fills each row left to right and wraps after the third column. With 7 products the
            // last one goes to row 2, column 0, and rowCorrente ends at 2.
            if (++colCorrente >= numColunas){

                colCorrente = 0;
                rowCorrente++;
            }
        }
        // Integer division drops a partial last row, so one extra 73 is added. For 7 products: 7 /
        // 3 = 2, 2 * 73 = 146, and the height is 219.
        int heigth = ((produtos.size() / 3) * 73);

        panel.setMinHeight(heigth + 73);
        panel.setPrefHeight(heigth + 73);
        panel.setMaxHeight(heigth + 73);

        scrollPaneGrupo.setFocusTraversable(false);
        scrollPaneGrupo.setContent(panel);
        // Uses the final rowCorrente. Both 6 and 7 products leave it at 2, giving 160.
        scrollPaneGrupo.setPrefHeight(80 * rowCorrente);
        scrollPaneGrupo.setVvalue(0);
        scrollPaneGrupo.requestFocus();
    }

    /**
     * Shared exit path for the close button, Escape and clicks outside. It hides the counter
     * region, closes the window kept by montaGrid and clears both static references.
     */
    @FXML
    private void cancelar(ActionEvent event) {
        if (homeController != null) {
        }
        if (balcaoController != null) {
            balcaoController.region.setVisible(false);
        }
        Modulo.fecharJanela(stage);
        this.balcaoController = null;
        this.homeController = null;
    }

    private void registrarEsc() {

        // Escape is handled on both the root pane and the scroll pane, and each goes through
        // cancelar.
        content.addEventHandler(KeyEvent.KEY_PRESSED,
                event -> {
                    if (event.getCode() == KeyCode.ESCAPE) {
                        cancelar(new ActionEvent());
                    }
                });

        scrollPaneGrupo.addEventHandler(KeyEvent.KEY_PRESSED,
                event -> {
                    if (event.getCode() == KeyCode.ESCAPE) {

                        cancelar(new ActionEvent());
                    }
                });
    }

    @FXML
    private void clicouFora(MouseEvent event) {
        cancelar(new ActionEvent());
    }

}
