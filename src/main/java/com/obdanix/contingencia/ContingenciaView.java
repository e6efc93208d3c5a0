/*
 * Shows a read-only window of open accounts loaded from a local cache, with tabs for table/comanda
 * accounts and delivery orders, a text search, selectable tiles, and a side panel listing the
 * chosen account's items and totals. recarregar reads the repository on a background thread, both
 * on demand and every 5 seconds. aplicar then runs on the JavaFX thread, replaces dados and
 * redraws the sync banner, tab counts, tiles and the selected-account panel, in that order. The
 * selection is kept as an order id, so it survives refreshes. The print and save actions pass text
 * built by ContingenciaExport to the printer or a file and report the outcome in modal alerts.
 */
package com.obdanix.contingencia;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * Tela de MODO DE CONTINGÊNCIA: visualização somente leitura das contas em aberto a
 * partir do cache local ({@link ContingenciaRepository}).
 *
 * <p>Tiles para selecionar a conta em aberto, painel à direita com itens, totais e
 * botão de imprimir a conta, impressão da lista e salvar arquivo. Nenhum item pode
 * ser lançado, editado, recebido ou fechado aqui.</p>
 */
public class ContingenciaView {

    /**
     * Palette shared by the sidebar, tabs, tiles and summary; active elements use AZUL as
     * background, and inactive ones use it as text and border colour.
     */
    private static final String AZUL = "#48a5ea";
    private static final String AZUL_ESCURO = "#097BD2";
    private static final String AZUL_ICONE = "#03a9f4";
    private static final String LARANJA = "#F57C00";
    /** Idade a partir da qual a última sincronização é considerada desatualizada (7 min). */
    private static final long SYNC_ANTIGA_MS = 420000L;

    /**
     * The environment supplies the window title, the badge text in the banner, and the cache file
     * named when no sync exists.
     */
    private final Ambiente ambiente;
    /**
     * Obtained once per view from ContingenciaRepository.getInstance for this environment; it is
     * the only data source, read in recarregar and used as the target directory in salvarLista.
     */
    private final ContingenciaRepository repo;
    private final Stage stage = new Stage();
    /**
     * Used only on the JavaFX thread and in diagnostic listeners, for the sync timestamp and log
     * lines.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private final NumeroFmt fmt = new NumeroFmt();

    /**
     * Latest snapshot from the cache, replaced as a whole in aplicar; tabs, tiles, search and the
     * list exports all read from it.
     */
    private final List<ComandaOffline> dados = new ArrayList<>();
    /**
     * Which tab is active: false shows non-delivery accounts, true shows delivery ones; set only
     * by the toggle-group listener.
     */
    private boolean mostrarDelivery = false;
    /**
     * Search term stored already trimmed and lowercased, so contem only needs to lowercase the
     * field side; empty means no filtering.
     */
    private String filtro = "";
    /**
     * The selection is held by order id, not by object, so it still matches after aplicar swaps in
     * fresh ComandaOffline instances.
     */
    private Long idSelecionada;
    /**
     * Millisecond timestamp of the last cache sync, or null when none is recorded or the read
     * failed.
     */
    private Long ultimaSync;
    /**
     * Optional callback, run from the stage's onHidden handler after the refresh timer stops.
     */
    private Runnable aoFechar;
    private Timeline autoRefresh;

    // componentes dinâmicos
    private final Label lblSync = new Label();
    /**
     * Rebuilt from scratch by renderTiles on every data, tab, search or selection change.
     */
    private final FlowPane tiles = new FlowPane(8, 8);
    private final ToggleButton btnMesas = new ToggleButton();
    private final ToggleButton btnDelivery = new ToggleButton();

    /**
     * The right-panel labels, table and summary are filled by mostrarSelecionada and reset to
     * these defaults when nothing is selected.
     */
    private final Label lblConta = new Label("Selecione uma conta");
    private final Label lblSituacao = new Label("");
    private final Label lblDetalheDelivery = new Label();
    /**
     * Backing list of the items table; cleared and refilled on each mostrarSelecionada call.
     */
    private final ObservableList<ComandaOffline.ItemOffline> itensSel = FXCollections.observableArrayList();
    private final VBox resumo = new VBox(2);
    private final Button btnImprimirConta = new Button();

    /**
     * Builds the whole scene right away and starts the refresh timer, but the window is not shown
     * and no data is loaded until mostrar is called.
     */
    public ContingenciaView(Ambiente ambiente) {
        this.ambiente = ambiente;
        this.repo = ContingenciaRepository.getInstance(ambiente);
        montar();
    }

    public void setAoFechar(Runnable aoFechar) { this.aoFechar = aoFechar; }

    /** Stage interno da tela. */
    Stage getStage() { return stage; }

    /**
     * Starts an asynchronous reload before showing, so the first data arrives shortly after the
     * window appears rather than before it.
     */
    public void mostrar() {
        recarregar();
        stage.show();
        stage.toFront();
    }

    // =========================================================================================
    // Estrutura
    // =========================================================================================

    private void montar() {
        stage.setTitle("CONTINGÊNCIA - Somente leitura das contas em aberto - " + ambiente.titulo);
        // A missing or unreadable icon resource is ignored, so the window still opens without it.
        try { stage.getIcons().add(new Image("/imagens/Logo7272.png")); } catch (Exception ignored) { }

        BorderPane raiz = new BorderPane();
        raiz.setTop(criarBanner());

        HBox corpo = new HBox(criarBarraLateral(), criarAreaContas(), criarPainelConta());
        // Index 1 is the accounts area from criarAreaContas, so only the tiles grow with the
        // window; the sidebar and the 408-pixel account panel keep fixed widths.
        HBox.setHgrow(corpo.getChildren().get(1), Priority.ALWAYS);
        raiz.setCenter(corpo);
        raiz.setStyle("-fx-background-color: #eef3f8;");

        // Opens at 1280x760 and cannot shrink below 1024x700, which leaves room for the fixed
        // sidebar and account panel beside the tiles.
        stage.setScene(new Scene(raiz, 1280, 760));
        stage.setMinWidth(1024);
        stage.setMinHeight(700);

        // Atualização automática a cada 5s.
        autoRefresh = new Timeline(new KeyFrame(Duration.seconds(5), e -> recarregar()));
        // The timeline repeats until stopped in onHidden; setOnShown plays it again, so hiding and
        // reshowing the stage resumes the 5-second refresh.
        autoRefresh.setCycleCount(Animation.INDEFINITE);
        autoRefresh.play();

        stage.setOnShown(e -> { autoRefresh.play(); logarPipelineGrafico(); });

        // Sondas de diagnóstico: registram quando a janela some/minimiza e, ao ocultar,
        // a pilha de chamadas que levou ao hide.
        stage.showingProperty().addListener((obs, estava, esta) -> {
            // Diagnostic output goes to standard error with a timestamp each time the showing
            // state flips.
            System.err.println("[CONTINGENCIA] Janela " + (esta ? "exibida" : "OCULTA pelo JavaFX")
                    + " em " + df.format(new Date()));
            // The Throwable is never thrown; printing it dumps the call stack of whatever hid the
            // window.
            if (!esta) new Throwable("origem do hide").printStackTrace();
        });
        stage.iconifiedProperty().addListener((obs, antes, minimizada) ->
                System.err.println("[CONTINGENCIA] Janela " + (minimizada ? "minimizada" : "restaurada")
                        + " em " + df.format(new Date())));

        // Closing the window by any route, including the Sair button calling stage.close, stops
        // polling and then notifies the owner.
        stage.setOnHidden(e -> {
            autoRefresh.stop();
            if (aoFechar != null) aoFechar.run();
        });
    }

    /**
     * Diagnóstico: registra qual pipeline gráfico o JavaFX está usando.
     */
    private void logarPipelineGrafico() {
        try {
            // Reads the active rendering pipeline by reflection on an internal Prism class; any
            // failure, including the class being absent or inaccessible, is caught as Throwable
            // and only logged.
            Class<?> gp = Class.forName("com.sun.prism.GraphicsPipeline");
            Object p = gp.getMethod("getPipeline").invoke(null);
            System.err.println("[CONTINGENCIA] Pipeline gráfico: "
                    + (p == null ? "?" : p.getClass().getName())
                    + " | prism.order=" + System.getProperty("prism.order"));
        } catch (Throwable t) {
            System.err.println("[CONTINGENCIA] Pipeline gráfico indisponível: " + t);
        }
    }

    // ---- Banner superior (faixa vermelha de contingência) -----------------------------------

    private Node criarBanner() {
        // The red banner stays on top at all times and holds the title, the read-only warning and
        // lblSync, whose text atualizarTextoSync keeps current.
        Label titulo = new Label("MODO DE CONTINGÊNCIA - SOMENTE LEITURA DAS CONTAS EM ABERTO");
        titulo.setStyle("-fx-text-fill: white; -fx-font-size: 26px; -fx-font-weight: bold;");
        titulo.setWrapText(true);

        Label aviso = new Label("Não é possível lançar itens, alterar, receber ou fechar contas por aqui. "
                + "Os dados são uma cópia local e podem estar desatualizados.");
        aviso.setStyle("-fx-text-fill: white; -fx-font-size: 15px;");
        aviso.setWrapText(true);

        lblSync.setStyle("-fx-text-fill: white; -fx-font-size: 15px; -fx-font-weight: bold;");

        VBox textos = new VBox(4, titulo, aviso, lblSync);
        HBox.setHgrow(textos, Priority.ALWAYS);

        // Identificação do ambiente (visível o tempo todo, à direita)
        Label amb = new Label(ambiente.titulo.toUpperCase() + "\n(" + ambiente.schema + ")");
        amb.setAlignment(Pos.CENTER);
        amb.setStyle("-fx-text-fill: #c62828; -fx-background-color: white; "
                + "-fx-font-weight: bold; -fx-font-size: 15px;"
                + "-fx-padding: 8 16 8 16; -fx-background-radius: 6; -fx-text-alignment: center;");

        HBox banner = new HBox(16, textos, amb);
        banner.setAlignment(Pos.CENTER_LEFT);
        banner.setPadding(new Insets(12, 16, 12, 16));
        banner.setStyle("-fx-background-color: #c62828;");
        return banner;
    }

    // ---- Barra lateral (logo + ações) --------------------------------------------------------

    private Node criarBarraLateral() {
        VBox lateral = new VBox(2);
        lateral.setAlignment(Pos.TOP_CENTER);
        lateral.setMinWidth(75);
        lateral.setMaxWidth(75);
        lateral.setPadding(new Insets(10, 0, 10, 0));
        lateral.setStyle("-fx-background-color: " + AZUL + ";");

        try {
            // The logo is scaled to fit 44x49 with aspect ratio preserved and smooth filtering; a
            // load failure just leaves it out.
            ImageView logo = new ImageView(new Image("/imagens/Logo7272.png", 44, 49, true, true));
            VBox.setMargin(logo, new Insets(0, 0, 15, 0));
            lateral.getChildren().add(logo);
        } catch (Exception ignored) { }

        // This spacer grows vertically and pushes the Sair button to the bottom of the sidebar,
        // below Atualizar, Lista and Salvar.
        Region espaco = new Region();
        VBox.setVgrow(espaco, Priority.ALWAYS);

        lateral.getChildren().addAll(
                botaoLateral(FontAwesomeIcon.REFRESH, "Atualizar", this::recarregar),
                botaoLateral(FontAwesomeIcon.PRINT, "Lista", this::imprimirLista),
                botaoLateral(FontAwesomeIcon.SAVE, "Salvar", this::salvarLista),
                espaco,
                botaoLateral(FontAwesomeIcon.SIGN_OUT, "Sair", stage::close));
        return lateral;
    }

    /**
     * Builds one fixed 71x55 sidebar button with an icon above a label; it is not
     * focus-traversable, so keyboard focus stays in the search field.
     */
    private Button botaoLateral(FontAwesomeIcon icone, String texto, Runnable acao) {
        FontAwesomeIconView ic = new FontAwesomeIconView(icone);
        ic.setSize("22");
        ic.setFill(Color.web(AZUL_ICONE));
        Label rot = new Label(texto);
        rot.setFont(Font.font("System", FontWeight.BOLD, 12));
        rot.setTextFill(Color.web(AZUL));
        VBox conteudo = new VBox(2, ic, rot);
        conteudo.setAlignment(Pos.CENTER);

        Button b = new Button();
        b.setGraphic(conteudo);
        b.setFocusTraversable(false);
        b.setMinSize(71, 55);
        b.setMaxSize(71, 55);
        b.setStyle("-fx-background-color: white; -fx-background-radius: 3; -fx-cursor: hand;");
        // The click runs the given action on the JavaFX thread; recarregar returns at once, while
        // the print and save actions block on their modal alert.
        b.setOnAction(e -> acao.run());
        return b;
    }

    // ---- Área central: abas + busca + tiles --------------------------------------------------

    private Node criarAreaContas() {
        // Both tabs share one ToggleGroup, so selecting one deselects the other.
        ToggleGroup grupo = new ToggleGroup();
        estilizarAba(btnMesas, FontAwesomeIcon.CUTLERY, grupo);
        estilizarAba(btnDelivery, FontAwesomeIcon.MOTORCYCLE, grupo);
        btnMesas.setSelected(true);
        grupo.selectedToggleProperty().addListener((obs, antigo, novo) -> {
            // Clicking the already selected tab would leave the group empty; re-selecting the old
            // toggle keeps one tab always active, and that change fires this listener again with a
            // non-null value.
            if (novo == null) { antigo.setSelected(true); return; }
            // The tab choice changes which accounts renderTiles shows, but idSelecionada and the
            // right panel stay as they were.
            mostrarDelivery = (novo == btnDelivery);
            atualizarAbas();
            renderTiles();
        });

        TextField busca = new TextField();
        busca.setPromptText("DIGITE PARA PESQUISAR");
        busca.setAlignment(Pos.CENTER);
        busca.setPrefHeight(64);
        busca.setStyle("-fx-background-color: white; -fx-background-radius: 2 0 0 2;"
                + " -fx-font-size: 16px; -fx-font-weight: bold;");
        busca.textProperty().addListener((obs, antes, termo) -> {
            // Normalizes the term once per keystroke; for example, typing "  Mesa 4 " stores "mesa
            // 4", and the tiles are redrawn on every change.
            filtro = termo == null ? "" : termo.trim().toLowerCase();
            renderTiles();
        });

        FontAwesomeIconView lupa = new FontAwesomeIconView(FontAwesomeIcon.SEARCH);
        lupa.setSize("28");
        lupa.setFill(Color.WHITE);
        Button btnLupa = new Button();
        btnLupa.setGraphic(lupa);
        btnLupa.setFocusTraversable(false);
        btnLupa.setMinSize(55, 64);
        // The magnifier button has no action; the search runs live from the text listener.
        btnLupa.setStyle("-fx-background-color: " + AZUL + "; -fx-background-radius: 0 5 5 0;");

        HBox campoBusca = new HBox(busca, btnLupa);
        HBox.setHgrow(busca, Priority.ALWAYS);
        HBox.setHgrow(campoBusca, Priority.ALWAYS);

        HBox cabecalho = new HBox(6, btnMesas, btnDelivery, campoBusca);
        cabecalho.setAlignment(Pos.CENTER_LEFT);
        cabecalho.setPadding(new Insets(2, 2, 6, 2));
        cabecalho.setStyle("-fx-border-color: #ccc; -fx-border-width: 0 0 1 0;");

        tiles.setPadding(new Insets(8));
        ScrollPane scroll = new ScrollPane(tiles);
        scroll.setFitToWidth(true);
        scroll.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scroll.setStyle("-fx-background: #eef3f8; -fx-background-color: #eef3f8;");
        VBox.setVgrow(scroll, Priority.ALWAYS);

        VBox centro = new VBox(6, cabecalho, scroll);
        centro.setPadding(new Insets(4));
        // Paints the tabs once before any data arrives, so both show a count of (0) and Mesas
        // starts as the active colour.
        atualizarAbas();
        return centro;
    }

    /**
     * Gives the tab its group, a fixed 64-pixel height and an icon left of the text; colours come
     * later from pintarAba.
     */
    private void estilizarAba(ToggleButton b, FontAwesomeIcon icone, ToggleGroup grupo) {
        b.setToggleGroup(grupo);
        b.setFocusTraversable(false);
        b.setMinSize(150, 64);
        b.setMaxHeight(64);
        b.setContentDisplay(ContentDisplay.LEFT);
        FontAwesomeIconView ic = new FontAwesomeIconView(icone);
        ic.setSize("26");
        b.setGraphic(ic);
        b.setGraphicTextGap(8);
    }

    /**
     * Counts cover every cached account in each category, ignoring the search filter, so the
     * numbers do not change while typing.
     */
    private void atualizarAbas() {
        long mesas = dados.stream().filter(c -> !c.isDelivery()).count();
        long delivery = dados.stream().filter(ComandaOffline::isDelivery).count();
        btnMesas.setText("Mesas / Comandas (" + mesas + ")");
        btnDelivery.setText("Delivery (" + delivery + ")");
        pintarAba(btnMesas, !mostrarDelivery);
        pintarAba(btnDelivery, mostrarDelivery);
    }

    /**
     * Swaps background and text colours between active and inactive, and recolours the icon to
     * match; it is called for both tabs on every tab change or data refresh.
     */
    private void pintarAba(ToggleButton b, boolean ativa) {
        String fundo = ativa ? AZUL : "white";
        String texto = ativa ? "white" : AZUL;
        b.setStyle("-fx-background-color: " + fundo + "; -fx-text-fill: " + texto + ";"
                + " -fx-font-weight: bold; -fx-font-size: 13px;"
                + "-fx-background-radius: 3; -fx-border-color: " + AZUL + ";"
                + " -fx-border-radius: 3; -fx-cursor: hand;");
        if (b.getGraphic() instanceof FontAwesomeIconView) {
            ((FontAwesomeIconView) b.getGraphic()).setFill(Color.web(ativa ? "white" : AZUL_ICONE));
        }
    }

    // ---- Painel da conta selecionada ---------------------------------------------------------

    private Node criarPainelConta() {
        lblConta.setMaxWidth(Double.MAX_VALUE);
        lblConta.setAlignment(Pos.CENTER_RIGHT);
        lblConta.setMinHeight(64);
        lblConta.setStyle("-fx-background-color: " + AZUL + "; -fx-text-fill: white;"
                + " -fx-font-size: 19px; -fx-font-weight: bold; -fx-padding: 0 8 0 8;");

        lblSituacao.setMaxWidth(Double.MAX_VALUE);
        lblSituacao.setAlignment(Pos.CENTER_RIGHT);
        lblSituacao.setMinHeight(64);
        lblSituacao.setTextAlignment(TextAlignment.RIGHT);
        lblSituacao.setStyle("-fx-background-color: " + AZUL + "; -fx-text-fill: white;"
                + " -fx-font-size: 14px; -fx-font-weight: bold; -fx-padding: 0 8 0 8;");

        HBox topo = new HBox(2, lblConta, lblSituacao);
        HBox.setHgrow(lblConta, Priority.ALWAYS);
        HBox.setHgrow(lblSituacao, Priority.ALWAYS);
        // Equal preferred widths with equal grow priority make the account label and the status
        // label split the top row in half.
        lblConta.setPrefWidth(203);
        lblSituacao.setPrefWidth(203);

        lblDetalheDelivery.setWrapText(true);
        lblDetalheDelivery.setMaxWidth(Double.MAX_VALUE);
        lblDetalheDelivery.setMinHeight(Region.USE_PREF_SIZE);
        lblDetalheDelivery.setStyle("-fx-background-color: white; -fx-border-color: #ccc;"
                + " -fx-padding: 6; -fx-font-size: 13px; -fx-text-fill: #333;");
        // Hidden and unmanaged together, so the delivery box takes no vertical space until a
        // delivery account is selected.
        lblDetalheDelivery.setVisible(false);
        lblDetalheDelivery.setManaged(false);

        TableView<ComandaOffline.ItemOffline> tabela = new TableView<>(itensSel);
        // Constrained resizing lets PRODUTO take whatever width TOTAL's 90 to 110 pixels leave,
        // with no horizontal scrollbar.
        tabela.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tabela.setStyle("-fx-border-color: #ccc; -fx-background-color: white; -fx-font-size: 14px;");
        tabela.setPlaceholder(new Label("Selecione uma conta para ver os itens"));
        tabela.setFocusTraversable(false);

        TableColumn<ComandaOffline.ItemOffline, String> colProd = new TableColumn<>("PRODUTO");
        // Builds text like "2 x Refrigerante" from the formatted quantity and product name; a null
        // name leaves only the quantity and " x ".
        colProd.setCellValueFactory(c -> new SimpleStringProperty(
                fmt.qtd(c.getValue().quantidade) + " x "
                        + (c.getValue().produto == null ? "" : c.getValue().produto)));
        // Both columns are unsortable, so the items keep the order they have in the cached
        // account.
        colProd.setSortable(false);

        TableColumn<ComandaOffline.ItemOffline, String> colTotal = new TableColumn<>("TOTAL");
        colTotal.setCellValueFactory(c -> new SimpleStringProperty(
                fmt.moeda(c.getValue().total)));
        colTotal.setStyle("-fx-alignment: CENTER-RIGHT;");
        colTotal.setMinWidth(90);
        colTotal.setMaxWidth(110);
        colTotal.setSortable(false);

        tabela.getColumns().add(colProd);
        tabela.getColumns().add(colTotal);
        VBox.setVgrow(tabela, Priority.ALWAYS);

        // Resumo (produtos / taxas / total)
        resumo.setPadding(new Insets(4, 6, 4, 6));
        resumo.setStyle("-fx-background-color: " + AZUL + ";");

        FontAwesomeIconView icPrint = new FontAwesomeIconView(FontAwesomeIcon.PRINT);
        icPrint.setSize("30");
        icPrint.setFill(Color.WHITE);
        Label txtPrint = new Label("IMPRIMIR CONTA");
        txtPrint.setTextFill(Color.WHITE);
        txtPrint.setFont(Font.font("System", FontWeight.BOLD, 19));
        HBox conteudoBtn = new HBox(12, icPrint, txtPrint);
        conteudoBtn.setAlignment(Pos.CENTER);
        btnImprimirConta.setGraphic(conteudoBtn);
        btnImprimirConta.setMaxWidth(Double.MAX_VALUE);
        btnImprimirConta.setMinHeight(70);
        btnImprimirConta.setFocusTraversable(false);
        btnImprimirConta.setStyle("-fx-background-color: " + AZUL_ESCURO + "; -fx-cursor: hand;");
        // Starts disabled and is enabled only while mostrarSelecionada finds a selected account.
        btnImprimirConta.setDisable(true);
        btnImprimirConta.setOnAction(e -> imprimirConta());

        VBox painel = new VBox(2, topo, lblDetalheDelivery, tabela, resumo, btnImprimirConta);
        painel.setPadding(new Insets(2, 2, 2, 4));
        painel.setMinWidth(408);
        painel.setPrefWidth(408);
        painel.setMaxWidth(408);
        // Fills the summary with zero items and a null total before any selection, so the panel
        // has its final height from the start.
        atualizarResumo(null);
        return painel;
    }

    // =========================================================================================
    // Dados
    // =========================================================================================

    /**
     * Lê o cache local e a última sincronização em thread de fundo e aplica o
     * resultado na thread do JavaFX.
     */
    private void recarregar() {
        // Each call starts its own daemon thread, so cache I/O never blocks the JavaFX thread and
        // never keeps the JVM alive on exit; both the timer and the Atualizar button call this.
        Thread t = new Thread(() -> {
            List<ComandaOffline> lista;
            Long sync;
            try {
                lista = repo.listar();
                sync = repo.ultimaSync();
            } catch (Exception e) {
                lista = new ArrayList<>();
                sync = null;
                System.err.println("[CONTINGENCIA] Falha ao ler cache: " + e.getMessage());
            }
            final List<ComandaOffline> l = lista;
            final Long s = sync;
            // Fields and nodes are touched only inside runLater, so dados is read and written on
            // the JavaFX thread alone.
            Platform.runLater(() -> aplicar(l, s));
        }, "contingencia-leitura");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Replaces the snapshot, then redraws each dependent piece; mostrarSelecionada runs last so
     * the panel reflects the new copy of the selected account, or clears if its id is no longer
     * present.
     */
    private void aplicar(List<ComandaOffline> lista, Long sync) {
        this.ultimaSync = sync;
        dados.clear();
        dados.addAll(lista);
        atualizarTextoSync();
        atualizarAbas();
        renderTiles();
        mostrarSelecionada();
    }

    /**
     * Without a sync time it names the cache file so the user knows where data is expected;
     * otherwise it shows the sync time and its age.
     */
    private void atualizarTextoSync() {
        if (ultimaSync == null) {
            lblSync.setText("Nenhuma sincronização registrada: não há dados de contas em cache "
                    + "neste computador (" + ambiente.arquivo() + ").");
            return;
        }
        // Age is rounded down to whole minutes and clamped at zero if the clock is behind the sync
        // time; for example, 150000 ms elapsed gives "há 2 min" and 45000 ms gives "agora há
        // pouco".
        long min = Math.max(0, (System.currentTimeMillis() - ultimaSync) / 60_000);
        String idade = min < 1 ? "agora há pouco" : "há " + min + " min";
        // Stale strictly above seven minutes: 480000 ms elapsed appends the DESATUALIZADO warning,
        // while exactly 420000 ms does not.
        boolean antiga = System.currentTimeMillis() - ultimaSync > SYNC_ANTIGA_MS;
        lblSync.setText("Dados de " + df.format(new Date(ultimaSync)) + " (" + idade + ")"
                + (antiga ? "  -  DESATUALIZADO: o servidor está sem comunicação" : ""));
    }

    /**
     * Resolves the stored id against the current snapshot by linear search; it returns null when
     * nothing is selected or the account left the cache.
     */
    private ComandaOffline selecionada() {
        if (idSelecionada == null) return null;
        for (ComandaOffline c : dados) if (c.idPedido == idSelecionada) return c;
        return null;
    }

    /**
     * Shows only accounts of the active tab that pass the search, each as a freshly built tile
     * whose highlight depends on idSelecionada.
     */
    private void renderTiles() {
        tiles.getChildren().clear();
        int n = 0;
        for (ComandaOffline c : dados) {
            if (c.isDelivery() != mostrarDelivery) continue;
            if (!passaFiltro(c)) continue;
            tiles.getChildren().add(criarTile(c));
            n++;
        }
        // When nothing is shown, the message separates an empty cache from a tab or search that
        // excluded every account.
        if (n == 0) {
            Label vazio = new Label(dados.isEmpty()
                    ? "Nenhuma conta em aberto na última sincronização."
                    : "Nenhuma conta " + (mostrarDelivery ? "de delivery" : "de mesa/comanda") + " encontrada.");
            vazio.setStyle("-fx-font-size: 16px; -fx-text-fill: #666; -fx-padding: 20;");
            tiles.getChildren().add(vazio);
        }
    }

    /**
     * Matches the term as a case-insensitive substring of label, name, table, comanda number,
     * order id, phone or address; for example, "12" matches order 4123 or a phone containing 12.
     */
    private boolean passaFiltro(ComandaOffline c) {
        if (filtro.isEmpty()) return true;
        return contem(c.rotulo(), filtro) || contem(c.nome, filtro) || contem(c.mesaNome, filtro)
                || contem(c.numeroComanda, filtro) || contem(String.valueOf(c.idPedido), filtro)
                || contem(c.telefone, filtro) || contem(c.endereco, filtro);
    }

    /**
     * A null field never matches, so accounts missing a phone or address are still found through
     * their other fields.
     */
    private static boolean contem(String s, String termo) {
        return s != null && s.toLowerCase().contains(termo);
    }

    /** Tile de seleção de uma conta. */
    private Node criarTile(ComandaOffline c) {
        // Compares the tile's order id with the stored selection to choose the inverted colour
        // scheme.
        boolean sel = idSelecionada != null && c.idPedido == idSelecionada;
        String cor = sel ? "white" : AZUL;

        Label rot = new Label(c.rotulo());
        rot.setStyle("-fx-font-size: 17px; -fx-font-weight: bold; -fx-text-fill: " + cor + ";");

        // Resolves to the trimmed customer name, or an empty string when the name is null.
        String linha2 = c.isDelivery() && c.nome != null && !c.nome.trim().isEmpty()
                ? c.nome.trim() : (c.nome == null ? "" : c.nome.trim());
        // An empty name is rendered as a single space.
        Label nome = new Label(linha2.isEmpty() ? " " : linha2);
        nome.setStyle("-fx-font-size: 12px; -fx-text-fill: " + cor + ";");
        nome.setMaxWidth(184);

        Label situacao = new Label(c.situacao == null ? "" : c.situacao);
        // Accounts whose status is exactly "Recebendo" get an orange status line, unless the tile
        // is selected and everything is white.
        boolean recebendo = "Recebendo".equals(c.situacao);
        situacao.setStyle("-fx-font-size: 11px; -fx-font-weight: bold; -fx-text-fill: "
                + (sel ? "white" : (recebendo ? LARANJA : "#666")) + ";");

        Label total = new Label(fmt.moeda(c.totalPedido));
        total.setStyle("-fx-font-size: 15px; -fx-font-weight: bold; -fx-text-fill: " + cor + ";");

        Label idPed = new Label("#" + c.idPedido);
        idPed.setStyle("-fx-font-size: 9px; -fx-opacity: 0.6; -fx-text-fill: "
                + (sel ? "white" : "#666") + ";");

        Region esp = new Region();
        HBox.setHgrow(esp, Priority.ALWAYS);
        HBox topo = new HBox(rot, esp, total);
        topo.setAlignment(Pos.CENTER_LEFT);

        Region esp2 = new Region();
        HBox.setHgrow(esp2, Priority.ALWAYS);
        HBox base = new HBox(situacao, esp2, idPed);
        base.setAlignment(Pos.BOTTOM_LEFT);

        VBox tile = new VBox(2, topo, nome, base);
        tile.setPadding(new Insets(8));
        tile.setMinSize(200, 84);
        tile.setPrefSize(200, 84);
        tile.setStyle(sel
                ? "-fx-background-color: " + AZUL + "; -fx-background-radius: 4;"
                + " -fx-border-color: " + AZUL_ESCURO + "; -fx-border-width: 2; -fx-border-radius: 4; -fx-cursor: hand;"
                : "-fx-background-color: white; -fx-background-radius: 4;"
                + " -fx-border-color: " + AZUL + "; -fx-border-width: 2; -fx-border-radius: 4; -fx-cursor: hand;");
        // Clicking stores the id, redraws the tiles to move the highlight, then fills the right
        // panel for that account.
        tile.setOnMouseClicked(e -> {
            idSelecionada = c.idPedido;
            renderTiles();
            mostrarSelecionada();
        });
        return tile;
    }

    /**
     * Clears the items first in both branches, so the table never mixes items from two accounts.
     */
    private void mostrarSelecionada() {
        ComandaOffline c = selecionada();
        itensSel.clear();
        if (c == null) {
            lblConta.setText("Selecione uma conta");
            lblSituacao.setText("");
            lblDetalheDelivery.setVisible(false);
            lblDetalheDelivery.setManaged(false);
            btnImprimirConta.setDisable(true);
            atualizarResumo(null);
            return;
        }
        itensSel.addAll(c.itens);
        lblConta.setText(c.rotulo());

        StringBuilder s = new StringBuilder(c.situacao == null ? "" : c.situacao);
        // A headcount is appended only for non-delivery accounts with a positive count; for
        // example, 1 gives "  |  1 pessoa" and 4 gives "  |  4 pessoas".
        if (c.numeroPessoas != null && c.numeroPessoas > 0 && !c.isDelivery()) {
            s.append("  |  ").append(c.numeroPessoas).append(c.numeroPessoas == 1 ? " pessoa" : " pessoas");
        }
        s.append("\nped. #").append(c.idPedido);
        lblSituacao.setText(s.toString());

        if (c.isDelivery()) {
            // The delivery box opens with pickup or delivery mode, then adds name, phone and
            // address lines only when they are non-blank after trimming.
            StringBuilder d = new StringBuilder(c.retirada ? "RETIRADA NO BALCÃO" : "ENTREGA");
            if (c.nome != null && !c.nome.trim().isEmpty()) d.append("\nCliente: ").append(c.nome.trim());
            if (c.telefone != null && !c.telefone.trim().isEmpty()) d.append("\nTel: ").append(c.telefone.trim());
            if (c.endereco != null && !c.endereco.trim().isEmpty()) d.append("\nEnd.: ").append(c.endereco.trim());
            lblDetalheDelivery.setText(d.toString());
        }
        // Visibility and layout participation are switched together, so the box collapses for
        // table accounts and the items table moves up.
        lblDetalheDelivery.setVisible(c.isDelivery());
        lblDetalheDelivery.setManaged(c.isDelivery());

        btnImprimirConta.setDisable(false);
        atualizarResumo(c);
    }

    /**
     * Counts the items and sums their totals, counting a null total as zero; for example, lines of
     * 30.00 and 12.50 give 2 items and Produtos 42.50.
     */
    private void atualizarResumo(ComandaOffline c) {
        resumo.getChildren().clear();
        BigDecimal produtos = BigDecimal.ZERO;
        int itens = 0;
        if (c != null) {
            for (ComandaOffline.ItemOffline i : c.itens) {
                produtos = produtos.add(i.total == null ? BigDecimal.ZERO : i.total);
                itens++;
            }
        }
        resumo.getChildren().add(linhaResumo("Nº de ITENS:", String.valueOf(itens), 13, false));
        resumo.getChildren().add(linhaResumo("Produtos:", fmt.moeda(produtos), 13, false));
        // Fees, couvert, surcharge and discount are listed only when positive, delivery fee only
        // on delivery accounts, and the discount is shown with a leading minus.
        if (c != null) {
            if (positivo(c.taxaServico)) resumo.getChildren().add(linhaResumo("Taxa de Serviços:", fmt.moeda(c.taxaServico), 13, false));
            if (positivo(c.couvert)) resumo.getChildren().add(linhaResumo("Couvert:", fmt.moeda(c.couvert), 13, false));
            if (c.isDelivery() && positivo(c.taxaEntrega)) resumo.getChildren().add(linhaResumo("Taxa de Entrega:", fmt.moeda(c.taxaEntrega), 13, false));
            if (positivo(c.acrescimo)) resumo.getChildren().add(linhaResumo("Acréscimo:", fmt.moeda(c.acrescimo), 13, false));
            if (positivo(c.desconto)) resumo.getChildren().add(linhaResumo("Desconto:", "-" + fmt.moeda(c.desconto), 13, false));
        }
        // TOTAL shows the account's cached totalPedido as stored rather than a sum of the rows
        // above; with no account it formats null.
        resumo.getChildren().add(linhaResumo("TOTAL:", fmt.moeda(c == null ? null : c.totalPedido), 20, true));
    }

    /**
     * Treats null, zero and negative amounts alike, so those summary rows are left out.
     */
    private static boolean positivo(BigDecimal v) { return v != null && v.signum() > 0; }

    /**
     * A growing spacer pushes the value to the right edge; normal rows bold only the value, and
     * the TOTAL row is bold on both sides.
     */
    private HBox linhaResumo(String esquerda, String direita, int tamanho, boolean negrito) {
        Label e = new Label(esquerda);
        Label d = new Label(direita);
        String estilo = "-fx-text-fill: white; -fx-font-size: " + tamanho + "px;"
                + (negrito ? " -fx-font-weight: bold;" : "");
        e.setStyle(estilo);
        d.setStyle(estilo + (negrito ? "" : " -fx-font-weight: bold;"));
        Region esp = new Region();
        HBox.setHgrow(esp, Priority.ALWAYS);
        return new HBox(e, esp, d);
    }

    // =========================================================================================
    // Ações
    // =========================================================================================

    private void imprimirConta() {
        // The selection is looked up again on click, so if the account vanished after a refresh
        // the action does nothing.
        ComandaOffline c = selecionada();
        if (c == null) return;
        try {
            String nome = ContingenciaExport.imprimir(ContingenciaExport.gerarTextoConta(c, ultimaSync));
            // On success the alert names the printer that ContingenciaExport.imprimir returned.
            info(c.rotulo() + " enviada para a impressora: " + nome);
        } catch (Exception e) {
            erro("Não foi possível imprimir a conta: " + e.getMessage());
        }
    }

    private void imprimirLista() {
        try {
            // Prints the full cached list, ignoring tab and search filter, and passes a copy of
            // dados along with the sync time.
            String nome = ContingenciaExport.imprimir(
                    ContingenciaExport.gerarTexto(new ArrayList<>(dados), ultimaSync, true));
            info("Lista enviada para a impressora: " + nome);
        } catch (Exception e) {
            // A print failure points the user to the Salvar button, which writes the same text to
            // a file.
            erro("Não foi possível imprimir: " + e.getMessage() + "\nUse \"Salvar\" como alternativa.");
        }
    }

    private void salvarLista() {
        try {
            // Writes the same list text as imprimirLista into the repository's directory and shows
            // the absolute path of the file it returns.
            File f = ContingenciaExport.salvarArquivo(
                    ContingenciaExport.gerarTexto(new ArrayList<>(dados), ultimaSync, true), repo.getDir());
            info("Arquivo salvo em:\n" + f.getAbsolutePath());
        } catch (Exception e) {
            erro("Não foi possível salvar o arquivo: " + e.getMessage());
        }
    }

    private void info(String msg) {
        // Modal alert owned by the stage, so it stays above the window; showAndWait blocks the
        // action until dismissed.
        Alert a = new Alert(Alert.AlertType.INFORMATION, msg);
        a.initOwner(stage);
        a.setHeaderText(null);
        a.showAndWait();
    }

    private void erro(String msg) {
        // Same modal alert as info with the error type, used by all three actions to report
        // failures with the exception message.
        Alert a = new Alert(Alert.AlertType.ERROR, msg);
        a.initOwner(stage);
        a.setHeaderText(null);
        a.showAndWait();
    }

    /** Delega a formatação de valores e quantidades para {@link ContingenciaExport}. */
    private static class NumeroFmt {
        /**
         * Lets the cells, tiles and summary format amounts and quantities the same way as the
         * printed and saved text.
         */
        String moeda(BigDecimal v) { return ContingenciaExport.moeda(v); }
        String qtd(BigDecimal q) { return ContingenciaExport.qtd(q); }
    }
}
