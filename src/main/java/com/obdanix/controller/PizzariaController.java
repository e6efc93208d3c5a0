/*
 * Runs a two-step JavaFX screen for ordering one pizza. Step one shows the pizza products grouped
 * by size, and step two lets the user pick flavors up to the product's flavor count and pick
 * add-ons, while showing running totals. The fields pizzaSelecionada, item, saboresSelecionados
 * and itens are shared state: PassoOne resets them, selecionarPizza fills in the pizza line, and
 * every flavor or add-on change goes through montarGridResultado, which recomputes prices. On
 * confirm the lines go to the counter screen when the static balcaoController is set, or to
 * SessaoController.itensTemporarios when homeController is set; with neither set they are built
 * but handed nowhere.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Ficha_tecnica;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Sabor_pizza;
import com.obdanix.factory.ButtonFactory;
import com.obdanix.factory.LabelFactory;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.PizzariaUtil;
import com.obdanix.pojo.TamanhoPizza;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

/**
 * JavaFX controller for the pizza screen; one instance keeps the order being built, so returning
 * to step one must go through PassoOne to discard it.
 */
public class PizzariaController implements Initializable {

    @FXML
    public AnchorPane contentPizza;

    /**
     * Pizza product chosen in step one; its flavor count caps saboresSelecionados and its size
     * picks prices, add-ons and the technical sheet column.
     */
    private Produto pizzaSelecionada;
    @FXML
    private AnchorPane passo2;
    private AnchorPane passo1;
    private GridPane gridSabores;
    @FXML
    private Label lblPizza;
    @FXML
    private AnchorPane gridSelecionados;
    Number width = 210;

    /**
     * Flavors picked in step two; the same flavor may appear more than once, and the list never
     * grows past the pizza's flavor count.
     */
    private List<Sabor_pizza> saboresSelecionados = new ArrayList<>();
    /**
     * Holds the add-on lines; confirmar also appends the pizza line here before the list is
     * delivered.
     */
    private List<Pedido_item> itens = new ArrayList<>(); // lista de adicionais
    /**
     * The pizza line itself: its ids are set by selecionarPizza, its price and message by the
     * pricing methods, and its cost by confirmar.
     */
    private Pedido_item item = new Pedido_item();
    @FXML
    private Button btnCancelar;
    @FXML
    private Button btnConfirmar;
    @FXML
    private Button btnVoltar;
    @FXML
    private AnchorPane anchTotais;
    @FXML
    private AnchorPane conteudo;
    private GridPane gridAdicionais;
    @FXML
    private ScrollPane scrollsabores;
    @FXML
    private ScrollPane scrollAdicionais;
    /**
     * Summary grid of chosen flavors and add-ons; init attaches it to gridSelecionados once, and
     * montarGridResultado only refills it.
     */
    GridPane gPane = new GridPane();
    @FXML
    private Label lblTotalPizza;
    @FXML
    private Label lblTotalAdicionais;
    @FXML
    private Label lblTotal;
    @FXML
    private TextArea iptRecado;
    @FXML
    private Label lblPrincipal;
    @FXML
    private Button btnCancelar1;

    /**
     * Flavors available for the selected size, loaded in PassoTwo and filtered by
     * criarGridSabores.
     */
    List<Sabor_pizza> saboresPizza = new ArrayList<>();

    /**
     * Set by the counter screen before opening this one; confirmar and the cancel handlers use it
     * to choose where to go, and confirmar clears it after delivering.
     */
    public static PedidoBalcaoController balcaoController;
    public static HomeController homeController; //O balcao seta se vim do balcao seta se vim da home

    @FXML
    private VBox gridOne;
    @FXML
    private VBox boxLEft;
    @FXML
    private AnchorPane ancAdcs;
    @FXML
    private Label lblAdc;
    @FXML
    private AnchorPane scrolllSabores;
    @FXML
    private TextField iptFiltroSabores;
    @FXML
    private AnchorPane centrall;
    @FXML
    private AnchorPane centralPasso2;
    @FXML
    private Region region;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        init();
    }

    /**
     * PassoOne must run before gPane is attached, because it fills gridOne and removes passo2 so
     * the screen opens on the size list.
     */
    public void init() {

        pizzaSelecionada = new Produto();
        PassoOne();
        gridSelecionados.getChildren().add(gPane);

    }

    /**
     * Registers a bounds listener on conteudo, so the flavor and add-on grids are rebuilt whenever
     * its width changes. The wrap rule in the grid builders gives one column more than the number
     * passed, so the divisor is that number plus one. For example, at width 1600 the flavors get 5
     * columns of (1600 - 545) / 5 = 211 each, and the add-ons get 4 columns of 263.75 each.
     */
    private void reponsiveLayout() {
        System.out.println("RESPONSIVE");
        conteudo.boundsInLocalProperty().addListener((ChangeListener<Bounds>) (observable, oldValue, newValue) -> {
            double w = newValue.getWidth();

            // Widths of 1443 and up and widths from 1239 to 1443 produce the same layout.
            if (w >= 1443) {
                criarGridSabores(4, iptFiltroSabores.getText().toUpperCase(), ((conteudo.getBoundsInParent().getWidth() - 545) / 5));
                scrollsabores.setContent(gridSabores);
                criarGridAdicionais(3, ((conteudo.getBoundsInParent().getWidth() - 545) / 4));
                scrollAdicionais.setContent(gridAdicionais);
            } else if (w >= 1239 && w < 1443) {
                criarGridSabores(4, iptFiltroSabores.getText().toUpperCase(), ((conteudo.getBoundsInParent().getWidth() - 545) / 5));
                scrollsabores.setContent(gridSabores);
                criarGridAdicionais(3, ((conteudo.getBoundsInParent().getWidth() - 545) / 4));
                scrollAdicionais.setContent(gridAdicionais);
            } else if (w >= 1038 && w < 1239) {
                criarGridSabores(3, iptFiltroSabores.getText().toUpperCase(), ((conteudo.getBoundsInParent().getWidth() - 545) / 4));
                scrollsabores.setContent(gridSabores);
                criarGridAdicionais(2, ((conteudo.getBoundsInParent().getWidth() - 545) / 3));
                scrollAdicionais.setContent(gridAdicionais);
            } else if (w >= 836 && w < 1038) {
                criarGridSabores(2, iptFiltroSabores.getText().toUpperCase(), ((conteudo.getBoundsInParent().getWidth() - 545) / 3));
                criarGridAdicionais(1, ((conteudo.getBoundsInParent().getWidth() - 545) / 2));
                scrollAdicionais.setContent(gridAdicionais);
                scrollsabores.setContent(gridSabores);
            } else if (w < 836) {
                criarGridSabores(1, iptFiltroSabores.getText().toUpperCase(), ((conteudo.getBoundsInParent().getWidth() - 545) / 2));
                criarGridAdicionais(1, ((conteudo.getBoundsInParent().getWidth() - 545) / 2));
                scrollAdicionais.setContent(gridAdicionais);
                scrollsabores.setContent(gridSabores);
            }
        });
    }

    /**
     * Fills the pizza line header and opens step two; a null product leaves the screen on step
     * one.
     */
    public void selecionarPizza(Produto p) {
        pizzaSelecionada = p;
        if (pizzaSelecionada != null) {

            item.setId_produto(pizzaSelecionada.getId_produto());
            item.setQuantidade(BigDecimal.ONE);
            // The user id comes from the logged-in user, or from the waiter when no user is set.
            Integer codigo = SessaoController.usuarioCorrente == null ? SessaoController.garconCorrente.getId_usuario() : SessaoController.usuarioCorrente.getId_usuario();

            item.setId_usuario(codigo);
            // When coming from the home screen, the line is tied to the current order; otherwise
            // no order id is set here.
            if (homeController != null) {
                item.setId_pedido(SessaoController.pedidoCorrente.getId_pedido());
            } else
                item.setId_usuario(codigo);
            item.setDt_pedido(new Date());
            item.setSituacao("Pedido");
            item.setEvento("Pizza");
            PassoTwo();
        }
    }

    /**
     * Returns to the size list and starts a new, empty order, dropping any flavors, add-ons and
     * pizza line from an earlier pass.
     */
    private void PassoOne() {

        gridOne.setVisible(true);
        btnVoltar.setDisable(true);
        btnConfirmar.setDisable(true);
        contentPizza.getChildren().remove(passo2);
        lblPrincipal.setText("SELECIONE A PIZZA");
        saboresSelecionados = new ArrayList<>();
        itens = new ArrayList<>();
        item = new Pedido_item();

        montarPasso1();

    }

    /**
     * Builds one heading per pizza size and, under it, a row of buttons, one per pizza product of
     * that size. Each button is labelled with its flavor count, for example "1 Sabor" or "3
     * Sabores", and clicking it calls selecionarPizza with that product.
     */
    public void montarPasso1() {
        List<String> tamanhos = SessaoController.defaultDao.produtoDao.tamanhosPizza();

        // Sorts the sizes in place before the loop, so the headings follow the size order rather
        // than the DAO order.
        ordernarTamanhosDaPizza(tamanhos);

        for (String s : tamanhos) {
            Text tamanho = new Text(s);
            tamanho.setStyle("-fx-text-fill: white; -fx-font-size:20px;");
            tamanho.setFill(Paint.valueOf("fff"));
            gridOne.getChildren().add(tamanho);

            HBox linha = new HBox();

            List<Produto> listProdOrd = SessaoController.defaultDao.produtoDao.listarPizzasPorTamanho(s);

            for (Produto p : listProdOrd) {

                Button button = new Button(p.getNumero_sabores().toString() + (p.getNumero_sabores() == 1 ? " Sabor" : " Sabores"));
                button.setPrefWidth(130);
                button.setMaxWidth(150);
                button.getStyleClass().add("btn-theme-j");
                button.setStyle("-fx-font-weight: bold");
                button.setPrefHeight(80);

                linha.getChildren().add(button);

                button.setOnAction(event -> {
                    selecionarPizza(p);
                });


            }

            HBox.setHgrow(gridOne, Priority.ALWAYS);
            linha.setSpacing(2);
            gridOne.getChildren().add(linha);


        }

    }

    /**
     * Rewrites the given list in place: each name is mapped to its TamanhoPizza, sorted by
     * getPosicao, and replaced by that size's getDescricao. The list must therefore support clear
     * and add.
     */
    public void ordernarTamanhosDaPizza(List<String> tamanhos) {
        List<TamanhoPizza> pizzas = new ArrayList<>();
        for (String s : tamanhos) {
            pizzas.add(TamanhoPizza.findTamanho(s));
        }
        Collections.sort(pizzas, (o1, o2) -> {
            return o1.getPosicao().compareTo(o2.getPosicao());
        });
        tamanhos.clear();
        for (TamanhoPizza tp : pizzas) {
            tamanhos.add(tp.getDescricao());
        }
    }

    /**
     * Swaps step one out for step two. It loads the flavors for the chosen size, draws both grids
     * at the widest layout and attaches the resize listener.
     */
    private void PassoTwo() {
        gridOne.setVisible(false);
        lblPizza.setText(pizzaSelecionada.getDescricao());
        lblPrincipal.setText("SELECIONE OS SABORES E ADICIONAIS");
        contentPizza.getChildren().clear();
        contentPizza.getChildren().add(passo2);
        saboresPizza = SessaoController.defaultDao.produtoDao.listarSabores(pizzaSelecionada.getTamanho_pizza());

        // A column count of 4 with a width divided by 5 gives five flavor buttons per row,
        // matching the widest branch of reponsiveLayout.
        criarGridSabores(4, iptFiltroSabores.getText().toUpperCase().toUpperCase(), ((conteudo.getBoundsInParent().getWidth() - 545) / 5));

        reponsiveLayout();
        criarGridAdicionais(3, ((conteudo.getBoundsInParent().getWidth() - 545) / 4));
        scrollAdicionais.setContent(gridAdicionais);
        btnVoltar.setDisable(false);
    }


    /**
     * Rebuilds the flavor grid from saboresPizza, keeping only flavors whose upper-cased name
     * contains desc. An empty desc therefore keeps every flavor.
     */
    private void criarGridSabores(int colunas, String desc, Number widthButton) {
        gridSabores = new GridPane();

        gridSabores.setVgap(2);
        gridSabores.setHgap(2);
        gridSabores.setMinHeight(254);
        gridSabores.setMinWidth(370);

        GridPane.setHgrow(scrollsabores, Priority.ALWAYS);
        GridPane.setConstraints(scrollsabores, 0, 0);
        GridPane.setVgrow(scrollsabores, Priority.ALWAYS);


        final String[] label = {""};
        /*   desc: parametro utilizado para filtrar o sabores pelo nome
         * */


        List<Sabor_pizza> saboresFiltro = saboresPizza.stream().filter(
                p -> p.getDescricao().toUpperCase().contains(desc) || p.getDescricao().toUpperCase().startsWith(desc) || p.getDescricao().toUpperCase().endsWith(desc)
        ).collect(Collectors.toList());

        // Sorts by the raw description, which is case-sensitive, so the buttons appear
        // alphabetically in that order.
        saboresFiltro.sort((o1, o2) -> {
            return o1.getDescricao().compareTo(o2.getDescricao());
        });


        int col = 0;
        int row = 0;
        for (Sabor_pizza sp : saboresFiltro) {
            try {
                label[0] = sp.getDescricao() + "\n";
                try {
                    // The price for the selected size; if the lookup throws, the button shows zero
                    // instead of dropping the flavor.
                    label[0] += OUtils.formataParaMoeda(PizzariaUtil.valorPeloTamanho(sp, pizzaSelecionada));

                } catch (Exception e) {
                    label[0] += OUtils.formataParaMoeda(BigDecimal.ZERO);
                }

                JFXButton b = new JFXButton(label[0]);

                b.setPrefSize(Double.MAX_VALUE, Double.MAX_VALUE);
                // This second call replaces the size set on the line above, so buttons are the
                // given width plus one and 60 high.
                b.setPrefSize(widthButton.doubleValue() + 1, 60);

                b.setStyle("-fx-font-weight: bold; -fx-font-size:11px;-fx-background-color:#E65100;-fx-text-fill:white;");

                b.wrapTextProperty().setValue(true);
                b.setWrapText(true);
                b.setTextAlignment(TextAlignment.CENTER);
                b.setFocusTraversable(false);
                b.setAlignment(Pos.BOTTOM_CENTER);
                b.setOnAction(event -> {

                    // Ignores clicks once the pizza's flavor count is reached. Below that limit it
                    // accepts a repeat of a flavor already chosen, so a 2-flavor pizza may be half
                    // and half of one flavor.
                    if (saboresSelecionados.size() < pizzaSelecionada.getNumero_sabores()) {
                        saboresSelecionados.add(sp);
                        montarGridResultado();

                        // After a pick, a non-empty filter is cleared and the grid is redrawn
                        // unfiltered at five columns.
                        if (!iptFiltroSabores.getText().isEmpty()) {
                            iptFiltroSabores.setText("");
                            criarGridSabores(4, iptFiltroSabores.getText().toUpperCase().toUpperCase(), ((conteudo.getBoundsInParent().getWidth() - 545) / 5));
                        }
                    }
                });

                gridSabores.add(b, col, row);


                col++;

                // The row wraps only after col passes colunas, so each row holds colunas + 1
                // buttons; with colunas 4, columns 0 to 4 are filled.
                if (col > colunas) {
                    col = 0;
                    row++;
                }

            } catch (Exception e) {

                // An error on one flavor is logged and skips only that button; the rest of the
                // grid is still built.
                LogUtils.error(e);
            }

        }

        scrollsabores.setContent(gridSabores);
    }

    /**
     * Rebuilds the add-on grid for the selected size. Each button creates a new add-on line and
     * adds it to itens, and col2 wraps the same way as in criarGridSabores.
     */
    private void criarGridAdicionais(int col2, Number widthButton) {
        gridAdicionais = new GridPane();

        gridAdicionais.setVgap(2);
        gridAdicionais.setHgap(2);

        gridAdicionais.setMinHeight(254);
        gridAdicionais.setMinWidth(370);
        GridPane.setHgrow(scrollAdicionais, Priority.ALWAYS);
        GridPane.setConstraints(scrollAdicionais, 0, 0);
        GridPane.setVgrow(scrollAdicionais, Priority.ALWAYS);

        int col = 0;
        int row = 0;

        List<Produto> pds = SessaoController.defaultDao.produtoDao.listarAdicionais();
        // With no add-ons at all, the add-on section and its label are removed from the side
        // panel.
        if (pds.size() == 0) {
            boxLEft.getChildren().remove(ancAdcs);
            boxLEft.getChildren().remove(lblAdc);
        }

        for (Produto adicional : pds) {

            String[] filtro = adicional.getAdicional_tamanho().split(",");
            List<String> filtroList = Arrays.asList(filtro);

            // An add-on is shown when one comma-separated entry of its size list equals the pizza
            // size, or when the list has an empty entry. For example, "Grande,Media" shows for
            // Media but not Brotinho, and an empty size list splits to [""] and shows for every
            // size. Entries are compared exactly, so a space after a comma becomes part of the
            // entry.
            if (Arrays.stream(filtro).anyMatch(pizzaSelecionada.getTamanho_pizza()::equals) || (filtroList.isEmpty() || filtroList.contains(""))) {

                Button b = ButtonFactory.getButtonThemeJ(adicional.getDescricao() + "\n" + OUtils.formataParaMoeda(adicional.getPreco()));
                b.setTextAlignment(TextAlignment.CENTER);

                b.setPrefSize(widthButton.doubleValue(), 80);
                b.setOnAction(event -> {
                    Pedido_item pi = new Pedido_item();
                    pi.setId_produto(adicional.getId_produto());
                    pi.setQuantidade(BigDecimal.ONE);
                    pi.setDt_pedido(new Date());
                    try {
                        // Orders of type "D" never carry the service fee. If there is no current
                        // order, the exception is caught and the add-on's own setting is used.
                        if (SessaoController.pedidoCorrente.getTipo_pedido().equals("D")) {
                            pi.setIncide_taxa_servico(false);
                        } else
                            pi.setIncide_taxa_servico(adicional.getIncide_taxa_servico());
                    } catch (Exception e) {
                        pi.setIncide_taxa_servico(adicional.getIncide_taxa_servico());

                    }
                    // Without a current order the rate is zero, so no fee value is computed.
                    BigDecimal taxaServico = SessaoController.pedidoCorrente == null ? BigDecimal.ZERO : SessaoController.pedidoCorrente.getTaxa_servico();
                    if (pi.getIncide_taxa_servico() && taxaServico.doubleValue() > 0) {
                        if (SessaoController.pedidoCorrente.getTipo_pedido().equals("D")) {
                            pi.setTaxa_servico_valor(BigDecimal.ZERO);
                        } else
                            pi.setTaxa_servico_valor(pi.getTotal().multiply(SessaoController.pedidoCorrente.getTaxa_servico()).divide(new BigDecimal(100), 3, RoundingMode.DOWN));
                    }

                    pi.setProduto(SessaoController.defaultDao.produtoDao.getDescricao(pi.getId_produto()));
                    // Coming from home, the add-on takes the table's current order and the waiter
                    // as its user; otherwise it takes the logged-in user or, failing that, the
                    // waiter.
                    if (homeController != null) {

                        pi.setId_pedido(SessaoController.mesaCorrente.getPedido_corrente());
                        pi.setId_usuario(SessaoController.garconCorrente.getId_usuario());
                    } else {
                        if (SessaoController.usuarioCorrente != null)
                            pi.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                        else
                            pi.setId_usuario(SessaoController.garconCorrente.getId_usuario());
                    }

                    // A null product cost is stored as zero.
                    if (adicional.getCusto() != null)
                        pi.setCusto(adicional.getCusto());
                    else
                        pi.setCusto(BigDecimal.ZERO);
                    pi.setPreco(adicional.getPreco());

                    pi.setSituacao("Pedido");
                    pi.setTotal(adicional.getPreco());
                    pi.setEvento("Adicional");
                    itens.add(pi);
                    montarGridResultado();


                });

                gridAdicionais.add(b, col, row);
                col++;
                if (col > col2) {
                    col = 0;
                    row++;
                }

            }
        }
    }

    /**
     * Redraws the summary: one row per chosen flavor, showing name, price for the size and a
     * remove button, then one row per add-on marked "AD: ". It then reprices through
     * processarRegraValorAdicao. Column 0 is left empty.
     */
    public void montarGridResultado() {
        gPane.getChildren().clear();
        GridPane.setHgrow(gridSelecionados, Priority.ALWAYS);
        GridPane.setVgrow(gridSelecionados, javafx.scene.layout.Priority.ALWAYS);
        gPane.setHgap(5);
        gPane.setVgap(5);
        int row = 0;
        for (Sabor_pizza sp : saboresSelecionados) {

            Label lDesct = LabelFactory.getWhiteLabel(sp.getDescricao(), 15);
            lDesct.setPrefWidth(250);
            gPane.add(lDesct, 1, row);
            gPane.add(LabelFactory.getWhiteLabel(OUtils.formataParaMoeda(PizzariaUtil.valorPeloTamanho(sp, pizzaSelecionada)), 15), 2, row);
            JFXButton b = new JFXButton("");
            b.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            b.setStyle("-fx-background-color:#F44336");
            FontAwesomeIconView check = new FontAwesomeIconView(FontAwesomeIcon.TRASH);
            check.setSize("20");
            check.setFill(Paint.valueOf("fff"));
            b.setGraphic(check);
            b.setPrefWidth(80);
            b.setMinWidth(80);
            b.setOnAction(event -> {
                // List.remove drops only the first matching entry, so one copy of a repeated
                // flavor is removed. The exclusion pricing runs after the redraw so the totals
                // reflect the shorter list.
                saboresSelecionados.remove(sp);
                montarGridResultado();
                processarRegraValorExclusao();
            });
            gPane.add(b, 3, row);

            row++;

        }

        for (Pedido_item adicional : itens) {

            gPane.add(LabelFactory.getWhiteLabel("AD: " + SessaoController.defaultDao.produtoDao.getDescricao(adicional.getId_produto()), 15), 1, row);
            gPane.add(LabelFactory.getWhiteLabel(OUtils.formataParaMoeda(adicional.getPreco()), 15), 2, row);
            Button b = new Button("");
            b.getStyleClass().add("btn-warning");
            b.getStyleClass().add("remove");
            b.setPrefWidth(80);
            b.setOnAction(event -> {
                // Removing an add-on also clears the filter and redraws the flavors at four
                // columns of (width - 545) / 4.
                itens.remove(adicional);
                montarGridResultado();
                iptFiltroSabores.clear();
                criarGridSabores(3, iptFiltroSabores.getText().toUpperCase(), ((conteudo.getBoundsInParent().getWidth() - 545) / 4));
                iptFiltroSabores.requestFocus();
            });
            gPane.add(b, 3, row);
            row++;

        }

        processarRegraValorAdicao();
    }

    /**
     * Prices the pizza line only once exactly the required number of flavors is chosen; until then
     * the totals and the confirm button are left as they are. It then fills in the line's price,
     * message and service fee and updates the three total labels.
     */
    public void processarRegraValorAdicao() {
        BigDecimal total = new BigDecimal(BigInteger.ZERO);
        BigDecimal Maior = new BigDecimal(BigInteger.ZERO);
        StringBuilder sabo = new StringBuilder();
        if (saboresSelecionados.size() == pizzaSelecionada.getNumero_sabores()) {
            String regraTratada = "";

            // If any chosen flavor has rule "M", the pizza costs as much as its most expensive
            // flavor; otherwise it costs the average of the flavor prices.
            for (Sabor_pizza sp : saboresSelecionados) {
                if (sp.getRegra_preco().equals("M")) {
                    regraTratada = "M";
                    break;
                }
                regraTratada = "P";
            }
            int size = 1;
            for (Sabor_pizza sp : saboresSelecionados) {
                // Builds the kitchen message with one line per flavor. Two flavors give "1/2 A"
                // and "1/2 B" on separate lines, and a single flavor gives "1 A".
                String qnt = saboresSelecionados.size() == 1 ? "1 " : "1/" + saboresSelecionados.size() + " ";
                sabo.append(qnt);

                sabo.append(sp.getDescricao());
                if (size < saboresSelecionados.size())
                    sabo.append("\n");

                size++;
                total = total.add(PizzariaUtil.valorPeloTamanho(sp, pizzaSelecionada));

                if (PizzariaUtil.valorPeloTamanho(sp, pizzaSelecionada).doubleValue() > Maior.doubleValue()) {
                    Maior = PizzariaUtil.valorPeloTamanho(sp, pizzaSelecionada);
                }
            }
            BigDecimal precoPedido = new BigDecimal(BigInteger.ZERO);

            if (regraTratada.equals("P")) {
                // The average keeps the scale of the sum and rounds half up. For example, 30.00 +
                // 41.00 = 71.00 divided by 2 gives 35.50, and 10.00 + 10.00 + 11.00 = 31.00
                // divided by 3 gives 10.33. Under rule "M" the same flavors would cost 41.00 and
                // 11.00.
                precoPedido = total.divide(new BigDecimal(saboresSelecionados.size()), RoundingMode.HALF_UP); //## Tratar numeros divisiveis depois
            } else precoPedido = Maior;
            item.setPreco(precoPedido);
            item.setTotal(precoPedido);
            item.setMensagem(sabo.toString());
            item.setIncide_taxa_servico(SessaoController.defaultDao.produtoDao.isIncideTaxaServico(item.getId_produto()));
            if (SessaoController.pedidoCorrente != null) {

                if (item.getIncide_taxa_servico() && SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0) {
                    // The fee is the total times the rate divided by 100, kept to three decimals
                    // and rounded down; for example, 35.50 at 10 gives 3.550.
                    item.setTaxa_servico_valor(item.getTotal().multiply(SessaoController.pedidoCorrente.getTaxa_servico()).divide(new BigDecimal(100), 3, RoundingMode.DOWN));

                }
            } else {
                // Without a current order the pizza line never carries a service fee.
                item.setIncide_taxa_servico(false);
                item.setTaxa_servico_valor(BigDecimal.ZERO);
            }

            lblTotalPizza.setText(OUtils.formataParaMoeda(precoPedido));
            // The add-on subtotal is the sum of each add-on line's total, and the grand total adds
            // it to the pizza price.
            BigDecimal totalAdicionais = itens.stream().map(Pedido_item::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
            lblTotalAdicionais.setText(OUtils.formataParaMoeda(totalAdicionais));

            lblTotal.setText(OUtils.formataParaMoeda(precoPedido.add(totalAdicionais)));
            btnConfirmar.setDisable(false);
        }
    }

    /**
     * Reprices after a flavor is removed, using the same rules as processarRegraValorAdicao but
     * without the flavor-count check, so the totals follow any partial selection.
     */
    public void processarRegraValorExclusao() {
        BigDecimal total = new BigDecimal(BigInteger.ZERO);
        BigDecimal Maior = new BigDecimal(BigInteger.ZERO);
        StringBuilder sabo = new StringBuilder();
        // With no flavors left the rule stays empty, so the price falls to the highest flavor
        // price, which is zero.
        String regraTratada = "";

        for (Sabor_pizza sp : saboresSelecionados) {
            if (sp.getRegra_preco().equals("M")) {
                regraTratada = "M";
                break;
            }
            regraTratada = "P";
        }
        int size = 1;
        for (Sabor_pizza sp : saboresSelecionados) {
            String qnt = saboresSelecionados.size() == 1 ? "1 " : "1/" + saboresSelecionados.size() + " ";
            sabo.append(qnt);

            sabo.append(sp.getDescricao());
            if (size < saboresSelecionados.size())
                sabo.append("\n");

            size++;
            total = total.add(PizzariaUtil.valorPeloTamanho(sp, pizzaSelecionada));

            if (PizzariaUtil.valorPeloTamanho(sp, pizzaSelecionada).doubleValue() > Maior.doubleValue()) {
                Maior = PizzariaUtil.valorPeloTamanho(sp, pizzaSelecionada);
            }
        }
        BigDecimal precoPedido = new BigDecimal(BigInteger.ZERO);

        if (regraTratada.equals("P")) {
            precoPedido = total.divide(new BigDecimal(saboresSelecionados.size()), RoundingMode.HALF_UP); //## Tratar numeros divisiveis depois
        } else precoPedido = Maior;
        item.setPreco(precoPedido);
        item.setTotal(precoPedido);
        item.setMensagem(sabo.toString());
        item.setIncide_taxa_servico(SessaoController.defaultDao.produtoDao.isIncideTaxaServico(item.getId_produto()));
        if (SessaoController.pedidoCorrente != null) {

            if (item.getIncide_taxa_servico() && SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0) {
                item.setTaxa_servico_valor(item.getTotal().multiply(SessaoController.pedidoCorrente.getTaxa_servico()).divide(new BigDecimal(100), 3, RoundingMode.DOWN));

            }
        } else {
            item.setIncide_taxa_servico(false);
            item.setTaxa_servico_valor(BigDecimal.ZERO);
        }

        lblTotalPizza.setText(OUtils.formataParaMoeda(precoPedido));
        BigDecimal totalAdicionais = itens.stream().map(Pedido_item::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
        lblTotalAdicionais.setText(OUtils.formataParaMoeda(totalAdicionais));

        lblTotal.setText(OUtils.formataParaMoeda(precoPedido.add(totalAdicionais)));
        // Confirm is enabled even for a partial selection; confirmar itself rejects a wrong flavor
        // count.
        btnConfirmar.setDisable(false);

    }

    /**
     * Cancels without saving anything: it closes the window when opened from the counter,
     * otherwise it returns home.
     */
    @FXML
    private void cancelar(ActionEvent event) {

        //NO CASO DE ESTAR ABERTO PARA O TELA DE BALCAO
        if (balcaoController != null) {
            Modulo.fecharJanela(btnCancelar.getScene());
        } else {
            Modulo.toHome2();
        }


    }

    @FXML
    private void confirmar(ActionEvent event) {

        // Confirming needs exactly the pizza's flavor count; otherwise an alert names the required
        // number and nothing is saved.
        if (!(pizzaSelecionada.getNumero_sabores() == saboresSelecionados.size())) {
            MetreMessage.dialogAlert("Informe " + pizzaSelecionada.getNumero_sabores() + " sabores!", region, btnConfirmar.getScene().getWindow());
            return;
        }
        StringBuilder recado = new StringBuilder();
        // The final message is the flavor lines, then one "1 name" line per add-on, then the
        // user's free-text note when it is not empty.
        recado.append(item.getMensagem()).append(" \n");
        int size = 1;
        for (Pedido_item i : itens) {
            i.setSituacao("Pedido");
            recado.append("1 ").append(SessaoController.defaultDao.produtoDao.getDescricao(i.getId_produto())).append("\n");

            if (i.getCusto() == null)
                i.setCusto(BigDecimal.ZERO);
            size++;
        }
        if (!iptRecado.getText().isEmpty()) {
            recado.append("\n");
            recado.append(iptRecado.getText());
        }
        item.setMensagem(recado.toString());
        // Flavors and add-ons are serialized with Gson. The observation JSON is taken before the
        // pizza line joins itens, so it holds only the add-ons.
        item.setSabores_pizza(OUtils.gson.toJson(saboresSelecionados));
        if (itens.size() > 0)
            item.setObservacao(OUtils.gson.toJson(itens));
        BigDecimal custo = BigDecimal.ZERO;


        // The pizza's cost is the sum, over every chosen flavor and every entry of its technical
        // sheet for this size, of the entry quantity times the ingredient product's cost. A
        // repeated flavor is counted twice.
        for (Sabor_pizza sabor : saboresSelecionados) {

            List<Ficha_tecnica> ficha = SessaoController.defaultDao.fichaTecnicaService.customSelect(getStringSQLFicha(sabor), new Ficha_tecnica());

            for (Ficha_tecnica ficha_tecnica : ficha) {
                try {
                    BigDecimal qnt = ficha_tecnica.getQuantidade();
                    BigDecimal custox = SessaoController.defaultDao.produtoService.CustomQueryBigdecimal("select custo from produto where id_produto = " + ficha_tecnica.getId_produto());
                    System.out.println(ficha_tecnica.getId_produto() + " qnt " + qnt + " custox " + custox + " " + qnt.multiply(custox));
                    custo = custo.add(qnt.multiply(custox));
                } catch (Exception e) {

                    System.out.println("ERRO AO CALCULAR O CUSTO");

                }

            }

        }


        item.setCusto_total(custo);

        item.setCusto(custo);
        item.setProduto(SessaoController.defaultDao.produtoDao.getDescricao(item.getId_produto()));
        // The pizza line goes last in itens, after the add-ons, so it is delivered after them.
        itens.add(item);


        //NO CASO DE ESTAR ABERTO PARA O TELA DE BALCAO
        if (balcaoController != null) {
            Modulo.fecharJanela(conteudo.getScene());
            // Each line sent to the counter screen has weighing turned off and the service fee
            // cleared, whatever was computed earlier.
            for (Pedido_item pi : itens) {
                pi.setProduto(SessaoController.defaultDao.produtoDao.getDescricao(pi.getId_produto()));
                pi.setBalanca(false);
                pi.setIncide_taxa_servico(Boolean.FALSE);
                pi.setTaxa_servico_valor(BigDecimal.ZERO);

                balcaoController.balcaoView.criarPedidoBalcao(pi);

            }
            // The static references are cleared after delivery, so the next opening must set them
            // again.
            balcaoController = null;

        } else if (homeController != null) {
            SessaoController.itensTemporarios.addAll(itens);
            Modulo.toHome2();
            homeController = null;
        }


    }

    /**
     * Builds the technical-sheet query for a flavor, using the column that matches the pizza size
     * name. Names are matched exactly, for example "Media" without an accent, and an unknown size
     * returns null.
     */
    private String getStringSQLFicha(Sabor_pizza sp) {

        String tamanho = pizzaSelecionada.getTamanho_pizza();

        switch (tamanho) {
            case "Fatia":
                return "select * from ficha_tecnica where id_sabor_pizza_fatia = " + sp.getId_sabor_pizza();
            case "Brotinho":
                return "select * from ficha_tecnica where id_sabor_pizza_brotinho = " + sp.getId_sabor_pizza();
            case "Pequena":
                return "select * from ficha_tecnica where id_sabor_pizza_pequena = " + sp.getId_sabor_pizza();
            case "Media":
                return "select * from ficha_tecnica where id_sabor_pizza_media = " + sp.getId_sabor_pizza();
            case "Grande":
                return "select * from ficha_tecnica where id_sabor_pizza_grande = " + sp.getId_sabor_pizza();
            case "Gigante":
                return "select * from ficha_tecnica where id_sabor_pizza_gigante = " + sp.getId_sabor_pizza();
            case "Familia":
                return "select * from ficha_tecnica where id_sabor_pizza_familia = " + sp.getId_sabor_pizza();
            case "Extra":
                return "select * from ficha_tecnica where id_sabor_pizza_extra = " + sp.getId_sabor_pizza();
            case "Customizada":
                return "select * from ficha_tecnica where id_sabor_pizza_customizada = " + sp.getId_sabor_pizza();
            case "Customizada 1":
                return "select * from ficha_tecnica where id_sabor_pizza_customizada1 = " + sp.getId_sabor_pizza();
            case "Customizada 2":
                return "select * from ficha_tecnica where id_sabor_pizza_customizada2 = " + sp.getId_sabor_pizza();
            case "Customizada 3":
                return "select * from ficha_tecnica where id_sabor_pizza_customizada3 = " + sp.getId_sabor_pizza();
            case "Customizada 4":
                return "select * from ficha_tecnica where id_sabor_pizza_customizada4  = " + sp.getId_sabor_pizza();
            default:
                return null;
        }

    }

    @FXML
    private void voltar(ActionEvent event) {

        Modulo.toPizzaria(conteudo);
    }

    /**
     * Behaves like cancelar; both use btnCancelar's scene to find the window.
     */
    @FXML
    private void cancelar2(ActionEvent event) {

        //NO CASO DE ESTAR ABERTO PARA O TELA DE BALCAO
        if (balcaoController != null) {
            Modulo.fecharJanela(btnCancelar.getScene());
        } else {
            Modulo.toHome2();
        }
    }

    /**
     * Refilters the flavors on every key event, at four columns of (width - 545) / 4.
     */
    @FXML
    private void onEnterFilterSabores(KeyEvent event) {
        criarGridSabores(3, iptFiltroSabores.getText().toUpperCase(), ((conteudo.getBoundsInParent().getWidth() - 545) / 4));
    }

    @FXML
    private void abreTeclado(ActionEvent event) throws IOException {
        OUtils.abreTecladoAlpha();
    }

    @FXML
    private void onmovemouse(MouseEvent event) {
    }

}
