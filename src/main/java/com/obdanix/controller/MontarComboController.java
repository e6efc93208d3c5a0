/*
 * Runs a modal JavaFX dialog in which the user builds a combo product one step at a time, picking
 * products for each assembly group within that group's minimum and maximum quantities, and returns
 * the result as order items. The static open method loads the FXML, calls setCombo and then
 * setPedido, and blocks in showAndWait until the window closes. setCombo loads the steps from the
 * DAO and renders the first one. Selections live in itensPorEtapa, keyed by group id. Every change
 * goes through atualizarTelaAposAlteracaoSelecao, which refreshes the per-step selection caches,
 * the product buttons whose state changed, the summary panel, the totals and the navigation
 * buttons. Confirming copies the selections, builds the combo order item on a background Task,
 * stores it for open to return and closes the window.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Ficha_tecnica;
import com.obdanix.ECF.model.Grupo;
import com.obdanix.ECF.model.Grupo_montagem_produto;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Produto_montagem;
import com.obdanix.app.MainApp;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.ParallelTransition;
import javafx.animation.PauseTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.effect.DropShadow;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

public class MontarComboController implements Initializable {

    @FXML
    private StackPane modal;
    @FXML
    private Label lblTituloCombo;
    @FXML
    private Label lblDescricaoCombo;
    @FXML
    private Label lblProgressoAtual;
    @FXML
    private Label lblProgressoTotal;
    @FXML
    private Label lblEtapaAtual;
    @FXML
    private Label lblEtapaInfo;
    @FXML
    private TextField txtPesquisa;
    @FXML
    private ScrollPane scrollProdutos;
    @FXML
    private FlowPane flowProdutos;
    @FXML
    private VBox boxProdutos;
    @FXML
    private VBox vboxItensSelecionados;
    /**
     * Shown and managed only while the last step is current and every step passes
     * validarEtapaCompleta; atualizarBotoes toggles it.
     */
    @FXML
    private VBox boxFinal;
    /**
     * Free text that criarItensPedido appends to the end of the combo item's message, after the
     * list of chosen items.
     */
    @FXML
    private TextArea txtRecado;
    @FXML
    private Label lblValorBase;
    @FXML
    private Label lblValorAdicionais;
    @FXML
    private Label lblTotal;
    /**
     * Shows the combo's evento, or "Montagem" when evento is null; it is set once in setCombo.
     */
    @FXML
    private Label lblRegraPreco;
    @FXML
    private Label lblItensCount;
    @FXML
    private Button btnVoltar;
    @FXML
    private Button btnProximo;
    @FXML
    private Button btnConfirmar;
    @FXML
    private Button btnFechar;
    @FXML
    private Accordion accordionPane;
    @FXML
    private TitledPane paneEtapas;

    // Estado
    private Produto comboSelecionado;
    /**
     * Optional order given by open. When it is null, getPedidoAtual falls back to
     * SessaoController.pedidoCorrente for the service-fee rules.
     */
    private Pedido pedido;
    /**
     * Steps in the order listarEtapasMontagem returns them. That order drives navigation, the
     * summary list and the order of items in the final message.
     */
    private List<Grupo_montagem_produto> etapas = new ArrayList<>();
    /**
     * Index into etapas, not a group id. Every handler that reads etapas.get(etapaAtual) relies on
     * carregarEtapa having set it within range.
     */
    private int etapaAtual = 0;
    /**
     * Captured from etapas.size() in setCombo. Navigation and auto-advance compare against
     * totalEtapas - 1 to detect the last step.
     */
    private int totalEtapas = 0;
    /**
     * Products of the current step only; carregarEtapa replaces the list each time a step loads.
     */
    private List<Produto_montagem> produtosDisponiveis = new ArrayList<>();
    /**
     * Filtered and sorted result of the last carregarProdutos call. Pressing Enter in the search
     * field reads this list to find a single or exact-code match.
     */
    private List<Produto_montagem> produtosFiltradosAtuais = new ArrayList<>();

    // Itens selecionados organizados por etapa (grupo_montagem_produto id)
    private Map<Integer, List<ItemSelecionado>> itensPorEtapa = new LinkedHashMap<>();

    // Cache de produtos para evitar consultas repetidas
    private final Map<Integer, Produto> productCache = new HashMap<>();
    /**
     * Lazily filled by getCachedGrupo and kept for the dialog's lifetime, so step headers and
     * summary rows do not query the group service again.
     */
    private final Map<Integer, Grupo> groupCache = new HashMap<>();

    // PauseTransitions para debounce
    private PauseTransition searchDebounce;
    /**
     * Coalesces width changes of flowProdutos into one reload after 100 ms, so button widths are
     * recomputed once per resize burst.
     */
    private PauseTransition resizeDebounce;
    /**
     * Delays the jump to the next step by 200 ms after a step reaches its maximum, so the user
     * briefly sees the last selection register.
     */
    private PauseTransition autoAvancoDebounce;
    /**
     * Kept in a field so limparRecursosController can detach the same listener instance when the
     * window is hidden.
     */
    private ChangeListener<Number> flowWidthListener;
    /**
     * Target step for the pending auto-advance; -1 means nothing is pending. carregarEtapa and the
     * debounce handler both reset it.
     */
    private int etapaAutoAvancoDestino = -1;

    // Callback para notificar que o pedido foi criado
    private Consumer<List<Pedido_item>> onPedidoConfirmado;

    // Resultado final para retorno via open()
    private List<Pedido_item> resultadoPedido = null;
    /**
     * Set only in the Task success handler. open returns null unless this is true, so closing with
     * fechar or the window yields no result.
     */
    private boolean confirmado = false;
    /**
     * Remembers whether all steps were complete at the previous atualizarBotoes call, so the
     * confirm animation runs only when that changes from incomplete to complete.
     */
    private boolean confirmarEstaHabilitado = false;
    /**
     * True while the background Task builds the order item. It blocks a second confirmation and
     * keeps btnConfirmar disabled until the Task succeeds or fails.
     */
    private boolean confirmacaoEmAndamento = false;
    /**
     * Label restored on btnConfirmar after the temporary "PROCESSANDO..." text, whether the Task
     * succeeds or fails.
     */
    private String textoOriginalBtnConfirmar;
    /**
     * Ids of the Produto_montagem rows selected in the current step.
     * atualizarCacheSelecaoEtapaAtual rebuilds it, and hover handlers use it for constant-time
     * lookup.
     */
    private final Set<Integer> idsSelecionadosEtapaAtual = new HashSet<>();
    /**
     * Same keys as idsSelecionadosEtapaAtual but mapped to the live ItemSelecionado. Button
     * styling reads the quantity from it, and toggleProduto and removerProduto mutate the item
     * they find here.
     */
    private final Map<Integer, ItemSelecionado> itensSelecionadosEtapaAtual = new HashMap<>();
    /**
     * Product buttons of the current step, keyed by id_produto_montagem. They are reused across
     * searches so filtering only reorders existing nodes; carregarEtapa and setCombo clear the
     * map.
     */
    private final Map<Integer, ProdutoBotaoView> produtoButtonsCache = new HashMap<>();
    /**
     * One summary block per step, keyed by group id, in insertion order matching etapas.
     * atualizarResumoItens rebuilds the structure when the count differs from etapas.size().
     */
    private final Map<Integer, ResumoEtapaView> resumoEtapasViews = new LinkedHashMap<>();
    /**
     * Last rendered signature of each step's selections. atualizarResumoItens rebuilds a step's
     * cards only when the signature changes.
     */
    private final Map<Integer, String> resumoAssinaturasEtapa = new HashMap<>();

    /**
     * Base look of an unselected product button. atualizarEstadoBotaoProduto switches between this
     * style and the selected one; the hover style is applied only to unselected buttons.
     */
    private static final String STYLE_BTN_PRODUTO =
            "-fx-background-color: linear-gradient(to bottom, #ffffff, #f8f9fa); " +
                    "-fx-border-color: #dee2e6; " +
                    "-fx-border-radius: 12; " +
                    "-fx-background-radius: 12; " +
                    "-fx-padding: 12; " +
                    "-fx-cursor: hand;";
    /**
     * Applied on mouse enter only when the product is not selected. Mouse exit restores the
     * state-based style through atualizarEstadoBotaoProdutoById.
     */
    private static final String STYLE_BTN_PRODUTO_HOVER =
            "-fx-background-color: linear-gradient(to bottom, #fff8f0, #ffeddb); " +
                    "-fx-border-color: #e67e22; " +
                    "-fx-border-width: 2; " +
                    "-fx-border-radius: 12; " +
                    "-fx-background-radius: 12; " +
                    "-fx-padding: 12; " +
                    "-fx-cursor: hand;";
    /**
     * Style for a selected product. The labels inside the button are restyled at the same time so
     * their text stays readable on this background.
     */
    private static final String STYLE_BTN_PRODUTO_SELECTED =
            "-fx-background-color: linear-gradient(to bottom, #e67e22, #d35400); " +
                    "-fx-border-color: #c0392b; " +
                    "-fx-border-width: 0; " +
                    "-fx-border-radius: 12; " +
                    "-fx-background-radius: 12; " +
                    "-fx-padding: 12; " +
                    "-fx-cursor: hand;";
    /**
     * Shared static effect instances, each applied to many buttons. The same DropShadow object is
     * set as the effect of every button in that state.
     */
    private static final DropShadow SHADOW_NORMAL = criarShadow(8, Color.rgb(0, 0, 0, 0.08), 2);
    private static final DropShadow SHADOW_HOVER = criarShadow(12, Color.rgb(230, 126, 34, 0.25), 4);
    private static final DropShadow SHADOW_SELECTED = criarShadow(10, Color.rgb(211, 84, 0, 0.35), 4);
    /**
     * Caps how many buttons carregarProdutos builds per refresh. For example, 42 matches show 30
     * buttons plus a "+12 produtos" hint.
     */
    private static final int MAX_PRODUTOS_VISIVEIS = 30;
    /**
     * Column count used by calcularLarguraBotaoProduto to split the available width.
     */
    private static final int BOTOES_POR_LINHA = 3;

    /**
     * Classe inner para armazenar itens selecionados
     */
    public static class ItemSelecionado {
        /**
         * Public mutable fields. The quantity controls and toggleProduto change quantidade in
         * place, which is why confirmar works on a copied snapshot.
         */
        public Produto_montagem produtoMontagem;
        public Produto produto;
        /**
         * Whole-number steps of one in practice. Sums elsewhere use intValue, and labels show it
         * truncated with setScale(0, DOWN).
         */
        public BigDecimal quantidade;
        /**
         * Group id of the step the item belongs to. It is copied into snapshots but not read
         * elsewhere in this class.
         */
        public Integer idGrupoMontagem;

        /**
         * Plain holder. The Produto_montagem and Produto references are shared with the caches and
         * the button views, not copied.
         */
        public ItemSelecionado(Produto_montagem pm, Produto p, BigDecimal qnt, Integer idGrupo) {
            this.produtoMontagem = pm;
            this.produto = p;
            this.quantidade = qnt;
            this.idGrupoMontagem = idGrupo;
        }
    }

    /**
     * Runs once after FXML injection and before setCombo. It only wires debounces and listeners;
     * no data is loaded here.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Configurar o accordion - expandir apenas o painel de etapas
        if (accordionPane != null && paneEtapas != null) {
            // Leaves only the steps pane open, since an Accordion shows at most one expanded pane.
            accordionPane.setExpandedPane(paneEtapas);
        }

        // Captured early so the label can be restored after "PROCESSANDO..." even if confirmar is
        // the first place that reads it.
        this.textoOriginalBtnConfirmar = btnConfirmar != null ? btnConfirmar.getText() : null;

        // Configurar debounce para pesquisa
        searchDebounce = new PauseTransition(Duration.millis(150));
        // Each key press restarts this 150 ms timer, so filtering runs once typing pauses, using
        // the field's text at that moment.
        searchDebounce.setOnFinished(e -> carregarProdutos(getTextoPesquisaAtual()));

        // Configurar debounce para resize
        resizeDebounce = new PauseTransition(Duration.millis(100));
        // A resize with no products loaded has nothing to re-lay out, so the reload is skipped.
        resizeDebounce.setOnFinished(e -> {
            if (!produtosDisponiveis.isEmpty()) {
                carregarProdutos(getTextoPesquisaAtual());
            }
        });

        // Fires after toggleProduto fills a step. It loads the remembered destination only if it
        // is still a valid index, then always clears it.
        autoAvancoDebounce = new PauseTransition(Duration.millis(200));
        autoAvancoDebounce.setOnFinished(e -> {
            // Another step may have been loaded, or the pending jump cancelled by carregarEtapa,
            // during the 200 ms; the range check and the -1 reset keep a stale jump from running.
            if (etapaAutoAvancoDestino >= 0 && etapaAutoAvancoDestino < totalEtapas) {
                carregarEtapa(etapaAutoAvancoDestino);
            }
            etapaAutoAvancoDestino = -1;
        });

        // Widths of zero occur before the first layout pass. Those changes are ignored, and later
        // real widths restart the resize debounce.
        if (flowProdutos != null) {
            flowWidthListener = (obs, oldVal, newVal) -> {
                if (newVal.doubleValue() > 0 && !produtosDisponiveis.isEmpty()) {
                    resizeDebounce.stop();
                    resizeDebounce.playFromStart();
                }
            };
            flowProdutos.widthProperty().addListener(flowWidthListener);
        }
    }

    /**
     * Resets all per-combo state, then loads the steps. Must run on the FX thread after
     * initialize, because it writes labels and builds the summary and first step directly.
     */
    public void setCombo(Produto combo) {
        this.comboSelecionado = combo;
        this.etapaAtual = 0;
        this.itensPorEtapa.clear();
        this.resultadoPedido = null;
        this.confirmado = false;
        this.confirmacaoEmAndamento = false;
        // Buttons from a previous combo belong to other steps; clearing them forces
        // carregarProdutos to build fresh ones.
        this.produtoButtonsCache.clear();
        this.resumoEtapasViews.clear();
        this.resumoAssinaturasEtapa.clear();
        this.idsSelecionadosEtapaAtual.clear();
        this.itensSelecionadosEtapaAtual.clear();
        // Cancels any pending auto-advance target from earlier use of this controller.
        this.etapaAutoAvancoDestino = -1;

        // Configurar título e descrição
        lblTituloCombo.setText("MONTAR " + (combo.getEvento() != null ? combo.getEvento().toUpperCase() : "COMBO"));
        // lblTituloCombo shows "MONTAR " plus the uppercased evento, or "MONTAR COMBO" when evento
        // is null; the description label takes the raw value.
        lblDescricaoCombo.setText(combo.getDescricao());

        // Configurar regra de preço
        if (lblRegraPreco != null) {
            lblRegraPreco.setText(combo.getEvento() != null ? combo.getEvento() : "Montagem");
        }

        // Carregar etapas do combo
        this.etapas = SessaoController.defaultDao.produtoDao.listarEtapasMontagem(combo.getId_produto());
        // Every other index check compares against this count. A combo with no steps leaves it at
        // 0, so no step loads and all checks treat the combo as complete.
        this.totalEtapas = etapas.size();

        // Inicializar mapa de itens por etapa
        for (Grupo_montagem_produto gmp : etapas) {
            // An empty list exists for every step from the start, so later code can call
            // itensPorEtapa.get(id).add or remove without creating the list.
            itensPorEtapa.put(gmp.getId_grupo_montagem_produto(), new ArrayList<>());
        }

        // Montar estrutura do resumo e total de etapas
        inicializarResumoEstrutura();
        // Fixed text for the whole session, e.g. "de 3" for three steps; lblProgressoAtual changes
        // per step.
        lblProgressoTotal.setText("de " + totalEtapas);

        // Carregar primeira etapa se houver
        if (!etapas.isEmpty()) {
            // carregarEtapa(0) fills the product grid and calls atualizarBotoes. The summary and
            // totals calls below are still needed for steps other than the first.
            carregarEtapa(0);
        }

        // Atualizar resumo e totais
        atualizarResumoItens();
        // Totals depend only on the combo price until something is selected, so this shows the
        // base price immediately.
        atualizarTotais();
        atualizarBotoes();
    }

    /**
     * open calls this after setCombo, so the steps and first render never see the given order;
     * only confirmation reads it, through getPedidoAtual.
     */
    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }

    /**
     * Prefers the order passed to open and falls back to the session's current order; both may be
     * null.
     */
    private Pedido getPedidoAtual() {
        return pedido != null ? pedido : SessaoController.pedidoCorrente;
    }

    /**
     * computeIfAbsent stores nothing when the service returns null, so a missing product is looked
     * up again on the next call and null is returned.
     */
    private Produto getCachedProduto(Integer idProduto) {
        return productCache.computeIfAbsent(idProduto,
                id -> SessaoController.defaultDao.produtoService.getByID(id, new Produto()));
    }

    /**
     * Same lazy lookup as getCachedProduto for groups. A null from the service is not cached, and
     * callers fall back to "Etapa N".
     */
    private Grupo getCachedGrupo(Integer idGrupo) {
        return groupCache.computeIfAbsent(idGrupo,
                id -> SessaoController.defaultDao.grupoService.getByID(id, new Grupo()));
    }

    /**
     * Tells whether the current table number falls inside the company's fee-free range. Any
     * missing data or parse error yields false, which means the fee rules apply.
     */
    private boolean isMesaSemTaxa() {
        try {
            // Without a current table or company parameters there is no range to test.
            if (SessaoController.mesaCorrente == null || SessaoController.parametroEmpresaLogado == null) {
                return false;
            }

            // getNumero_mesa is a string. A non-numeric value throws NumberFormatException, and
            // the catch below turns it into false.
            int numeroMesa = Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa());
            Integer inicio = SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa();
            Integer fim = SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa();
            // Both bounds are needed; a half-configured range disables the exemption.
            if (inicio == null || fim == null) {
                return false;
            }
            // Inclusive on both ends. With the range 10 to 20, tables 10, 15 and 20 are fee-free
            // and table 21 is not.
            return numeroMesa >= inicio && numeroMesa <= fim;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Makes indiceEtapa the current step: updates the header and rule text, loads and caches its
     * products, rebuilds the selection caches and redraws the grid. Out-of-range indices are
     * ignored silently.
     */
    private void carregarEtapa(int indiceEtapa) {
        if (indiceEtapa < 0 || indiceEtapa >= etapas.size())
            return;

        // Any explicit step change cancels a pending auto-advance, so a header click or Voltar
        // during the 200 ms is not overridden.
        if (autoAvancoDebounce != null) {
            autoAvancoDebounce.stop();
        }
        etapaAutoAvancoDestino = -1;
        etapaAtual = indiceEtapa;
        // Steps are addressed by position here, but the selection map uses the group's
        // id_grupo_montagem_produto.
        Grupo_montagem_produto gmp = etapas.get(indiceEtapa);

        // Buscar informações do grupo
        Grupo grupo = getCachedGrupo(gmp.getId_grupo());
        // Falls back to "Etapa N" with a one-based index when the group or its description is
        // missing.
        String nomeGrupo = grupo != null && grupo.getDescricao() != null
                ? grupo.getDescricao()
                : "Etapa " + (indiceEtapa + 1);

        // Atualizar UI
        lblProgressoAtual.setText("Etapa " + (indiceEtapa + 1));
        lblEtapaAtual.setText(nomeGrupo.toUpperCase());

        // Configurar informações da etapa
        int min = gmp.getQuantidade_minima();
        // The minimum decides whether the step is mandatory; the minimum and maximum together pick
        // the hint text below.
        int max = gmp.getQuantidade_maxima();
        // A minimum of zero makes the step optional. validarEtapaCompleta accepts an empty
        // selection in exactly that case.
        boolean obrigatorio = min > 0;
        String tipoEtapa = obrigatorio ? "OBRIGATORIO" : "OPCIONAL";
        String infoQnt;
        // Examples: min 1 and max 1 gives "Selecione 1 item"; 2 and 2 gives "Selecione 2 itens"; 0
        // and 1 gives "Ate 1 item"; 1 and 3 gives "De 1 a 3 itens".
        if (min == max && max == 1) {
            infoQnt = "Selecione 1 item";
        } else if (min == max) {
            infoQnt = "Selecione " + min + " itens";
        } else if (min == 0) {
            infoQnt = "Ate " + max + " ite" + (max != 1 ? "ns" : "m");
        } else {
            infoQnt = "De " + min + " a " + max + " itens";
        }
        // Combined with the type, e.g. "De 1 a 3 itens | OBRIGATORIO".
        lblEtapaInfo.setText(infoQnt + " | " + tipoEtapa);

        // Colorir conforme obrigatoriedade
        if (obrigatorio) {
            // The step badge is styled differently for mandatory and optional steps. The full
            // style string is replaced each time because setStyle does not merge.
            lblProgressoAtual.setStyle(
                    "-fx-background-color: #e67e22; -fx-background-radius: 15; -fx-padding: 8 16; -fx-text-fill: white; -fx-font-weight: bold; -fx-font-size: 13px;");
        } else {
            lblProgressoAtual.setStyle(
                    "-fx-background-color: #3498db; -fx-background-radius: 15; -fx-padding: 8 16; -fx-text-fill: white; -fx-font-weight: bold; -fx-font-size: 13px;");
        }

        // Carregar produtos da etapa
        List<Produto_montagem> produtos = SessaoController.defaultDao.produtoDao
                .listarProdutosParaMontagemPorGrupo(gmp.getId_grupo_montagem_produto());

        // Pré-cachear os produtos da etapa ainda não carregados
        for (Produto_montagem pm : produtos) {
            // Loads each product of the step once per dialog, so filtering and sorting can read
            // descriptions from productCache without service calls. Products the service cannot
            // find are not stored and are filtered out later.
            if (pm.getId_produto() != null && !productCache.containsKey(pm.getId_produto())) {
                Produto p = SessaoController.defaultDao.produtoService.getByID(pm.getId_produto(), new Produto());
                if (p != null) {
                    productCache.put(pm.getId_produto(), p);
                }
            }
        }

        // The new list replaces the previous step's products entirely; earlier steps' buttons are
        // dropped next.
        produtosDisponiveis = produtos;
        // Buttons capture a specific step's product and handlers, so they cannot be reused across
        // steps.
        produtoButtonsCache.clear();
        // Must run before carregarProdutos, because button styling reads
        // itensSelecionadosEtapaAtual to show this step's existing selections.
        atualizarCacheSelecaoEtapaAtual();

        // Exibir produtos
        txtPesquisa.clear();
        // Each step starts with the search cleared, showing the full product list.
        carregarProdutos("");

        // Foca na pesquisa
        txtPesquisa.requestFocus();

        // Atualizar botões
        atualizarBotoes();
    }

    /**
     * Filters produtosDisponiveis by the text, sorts the matches, and replaces the grid children
     * with cached or new buttons for the first 30 plus optional hint labels. It is called on step
     * load, debounced search, resize and after Enter-selection.
     */
    private void carregarProdutos(String filtro) {
        // Matching is case-insensitive by uppercasing both sides; surrounding spaces in the search
        // text are ignored.
        String filtroUpper = filtro != null ? filtro.toUpperCase().trim() : "";

        // Filtrar produtos
        produtosFiltradosAtuais = produtosDisponiveis.stream()
                .filter(pm -> {
                    // An empty filter keeps every product of the step, including ones not in
                    // productCache; those are skipped later when building buttons.
                    if (filtroUpper.isEmpty())
                        return true;
                    // Products missing from the cache have no description to match, so a non-empty
                    // filter drops them.
                    Produto p = productCache.get(pm.getId_produto());
                    if (p == null)
                        return false;
                    // Matches either a description substring or the exact product id as text. For
                    // example, "12" matches id 12 and any description containing "12", but not id
                    // 120 by id.
                    boolean matchDescricao = p.getDescricao().toUpperCase().contains(filtroUpper);
                    boolean matchId = pm.getId_produto() != null
                            && pm.getId_produto().toString().equals(filtroUpper);
                    return matchDescricao || matchId;
                })
                .sorted((pm1, pm2) -> {
                    // Exact id matches sort first, so typing a code puts that product at the top
                    // even when other descriptions contain the same digits.
                    boolean pm1ExactMatch = pm1.getId_produto() != null
                            && pm1.getId_produto().toString().equals(filtroUpper);
                    boolean pm2ExactMatch = pm2.getId_produto() != null
                            && pm2.getId_produto().toString().equals(filtroUpper);
                    if (pm1ExactMatch && !pm2ExactMatch)
                        return -1;
                    if (!pm1ExactMatch && pm2ExactMatch)
                        return 1;

                    // Everything else sorts by description with String.compareTo, which is
                    // case-sensitive and lexicographic; missing products sort as an empty
                    // description.
                    Produto p1 = productCache.get(pm1.getId_produto());
                    Produto p2 = productCache.get(pm2.getId_produto());
                    String desc1 = p1 != null ? p1.getDescricao() : "";
                    String desc2 = p2 != null ? p2.getDescricao() : "";
                    // With no filter, nothing is an exact match, so the grid is simply sorted by
                    // description.
                    return desc1.compareTo(desc2);
                })
                .collect(Collectors.toList());

        // The count before truncation feeds the "+N" hint below.
        int totalFiltrados = produtosFiltradosAtuais.size();
        // Only the first 30 sorted results become nodes, which keeps grid rebuilds small for large
        // steps.
        int itemsToShow = Math.min(totalFiltrados, MAX_PRODUTOS_VISIVEIS);
        // Computed once per refresh, so all visible buttons get the same width for the current
        // pane size.
        double larguraBotao = calcularLarguraBotaoProduto();

        List<Node> nodes = new ArrayList<>(itemsToShow + 1);
        for (int i = 0; i < itemsToShow; i++) {
            Produto_montagem pm = produtosFiltradosAtuais.get(i);
            Produto produto = productCache.get(pm.getId_produto());
            // Rows without a cached product or a montage id are skipped but still use one of the
            // visible slots.
            if (produto == null || pm.getId_produto_montagem() == null) {
                continue;
            }
            // Buttons are keyed by id_produto_montagem. The width passed here only applies on
            // first creation; the next line resizes reused buttons.
            ProdutoBotaoView view = produtoButtonsCache.computeIfAbsent(
                    pm.getId_produto_montagem(),
                    ignored -> criarBotaoProduto(pm, produto, larguraBotao)
            );
            // Reused buttons may have been built for an older width, so dimensions and selection
            // style are reapplied on every refresh.
            atualizarDimensaoBotaoProduto(view, larguraBotao);
            atualizarEstadoBotaoProduto(view);
            nodes.add(view.btn);
        }

        // Se há mais produtos, mostrar indicador
        if (totalFiltrados > MAX_PRODUTOS_VISIVEIS) {
            // Shows how many matches were cut off, e.g. 35 matches produce "+5 produtos. Refine a
            // pesquisa.".
            Label lblMais = new Label("+" + (totalFiltrados - MAX_PRODUTOS_VISIVEIS) + " produtos. Refine a pesquisa.");
            lblMais.setStyle("-fx-text-fill: #7f8c8d; -fx-font-size: 13px; -fx-font-style: italic; -fx-padding: 10;");
            nodes.add(lblMais);
        }

        // Mensagem de vazio
        if (produtosFiltradosAtuais.isEmpty() && !filtroUpper.isEmpty()) {
            // Only shown for a non-empty filter with no matches; a step with no products at all
            // shows an empty grid.
            Label lblVazio = new Label("Nenhum produto encontrado");
            lblVazio.setStyle("-fx-text-fill: #95a5a6; -fx-font-size: 16px; -fx-padding: 20;");
            nodes.add(lblVazio);
        }

        // setAll swaps all children in one change, so the FlowPane lays out once instead of once
        // per node.
        flowProdutos.getChildren().setAll(nodes);
    }

    /**
     * Cria um botão de produto com código, nome e valor.
     */
    private ProdutoBotaoView criarBotaoProduto(Produto_montagem pm, Produto produto, double largura) {
        // Valor adicional
        BigDecimal valor = pm.getPreco() != null ? pm.getPreco() : BigDecimal.ZERO;

        // Builds the product button: code and quantity badge on top, wrapped name in the middle,
        // extra price or "Incluso" at the bottom. It returns a view holding the nodes that state
        // updates restyle.
        Label lblCodigo = new Label("#" + produto.getId_produto());
        lblCodigo.setStyle("-fx-font-size: 11px; -fx-text-fill: #adb5bd;");
        Region spacerTopo = new Region();
        HBox.setHgrow(spacerTopo, Priority.ALWAYS);

        Label lblQnt = new Label();
        lblQnt.setStyle("-fx-font-size: 12px; -fx-font-weight: bold; -fx-text-fill: white; " +
                "-fx-background-color: #27ae60; -fx-background-radius: 10; -fx-padding: 2 8; -fx-min-width: 22;");
        lblQnt.setAlignment(Pos.CENTER);
        // Hidden and unmanaged until the product is selected, so the badge takes no space in the
        // top row while unselected.
        lblQnt.setVisible(false);
        lblQnt.setManaged(false);

        HBox hboxTopo = new HBox(4);
        hboxTopo.setAlignment(Pos.CENTER_LEFT);
        hboxTopo.getChildren().addAll(lblCodigo, spacerTopo, lblQnt);

        // Nome do produto
        Label lblNome = new Label(produto.getDescricao());
        lblNome.setStyle(
                "-fx-font-size: 13px; -fx-font-weight: bold; -fx-text-fill: #2c3e50; -fx-line-spacing: 1;");
        lblNome.setWrapText(true);
        lblNome.setAlignment(Pos.CENTER);
        lblNome.setTextAlignment(TextAlignment.CENTER);
        VBox.setVgrow(lblNome, Priority.ALWAYS);

        // Preco / Incluso
        String valorTexto = valor.compareTo(BigDecimal.ZERO) > 0 ? "+" + OUtils.formataParaMoeda(valor) : "Incluso";
        // Positive prices show "+" with the currency format; zero or null prices show "Incluso".
        Label lblValor = new Label(valorTexto);
        lblValor.setStyle("-fx-font-size: 13px; -fx-font-weight: bold; -fx-text-fill: #e67e22;");

        // Fixed height for every product button; atualizarDimensaoBotaoProduto derives the inner
        // content height from it.
        double btnAltura = 115;
        VBox content = new VBox(4);
        content.setAlignment(Pos.CENTER);
        content.getChildren().addAll(hboxTopo, lblNome, lblValor);

        Button btn = new Button();
        btn.setGraphic(content);
        // Kept out of keyboard focus traversal, so Tab does not cycle through the product grid.
        btn.setFocusTraversable(false);
        // Hover styling is skipped for selected products so the selected look is not replaced
        // while the pointer is over them.
        btn.setOnMouseEntered(e -> {
            if (!isItemSelecionado(pm)) {
                btn.setStyle(STYLE_BTN_PRODUTO_HOVER);
                btn.setEffect(SHADOW_HOVER);
            }
        });
        // Leaving the button restores the style matching the current selection instead of a fixed
        // style, since a click may have changed it while hovered.
        btn.setOnMouseExited(e -> atualizarEstadoBotaoProdutoById(pm.getId_produto_montagem()));
        // The primary button adds or increments through toggleProduto, and the secondary button
        // removes one unit through removerProduto. Consuming the event keeps it from reaching the
        // grid's parents.
        btn.setOnMouseClicked(e -> {
            if (e.getButton() == javafx.scene.input.MouseButton.PRIMARY) {
                toggleProduto(pm, produto);
            } else if (e.getButton() == javafx.scene.input.MouseButton.SECONDARY) {
                removerProduto(pm);
            }
            e.consume();
        });

        // Holds the nodes that atualizarDimensaoBotaoProduto and atualizarEstadoBotaoProduto
        // change later, so they need not search the button's graphic tree.
        ProdutoBotaoView view = new ProdutoBotaoView(
                pm,
                produto,
                btn,
                content,
                hboxTopo,
                lblCodigo,
                lblQnt,
                lblNome,
                lblValor,
                btnAltura
        );
        // New buttons get their final dimensions before their first layout.
        atualizarDimensaoBotaoProduto(view, largura);
        return view;
    }

    /**
     * Pins the button and its content to exact sizes so every tile in the grid is the same size
     * regardless of name length.
     */
    private void atualizarDimensaoBotaoProduto(ProdutoBotaoView view, double largura) {
        // The content is 26 px narrower than the button, but never below 130. For example, a 186
        // px button gets 160 px of content, and a 150 px one still gets 130.
        double contentWidth = Math.max(largura - 26, 130);
        // The 115 px button height leaves 91 px for the content.
        double contentHeight = view.btnAltura - 24;

        view.hboxTopo.setPrefWidth(contentWidth);
        view.hboxTopo.setMaxWidth(contentWidth);
        view.lblNome.setPrefWidth(contentWidth);
        view.lblNome.setMaxWidth(contentWidth);

        view.content.setPrefWidth(contentWidth);
        view.content.setMinWidth(contentWidth);
        view.content.setMaxWidth(contentWidth);
        view.content.setPrefHeight(contentHeight);
        view.content.setMinHeight(contentHeight);
        view.content.setMaxHeight(contentHeight);

        view.btn.setPrefHeight(view.btnAltura);
        view.btn.setMinHeight(view.btnAltura);
        view.btn.setMaxHeight(view.btnAltura);
        view.btn.setPrefWidth(largura);
        // A 2 px smaller minimum width lets FlowPane shrink the tile slightly instead of wrapping
        // it to the next row over a rounding difference.
        view.btn.setMinWidth(largura - 2);
        view.btn.setMaxWidth(largura);
    }

    /**
     * Splits the grid width into three columns after padding and gaps, with a floor of 160 px per
     * button.
     */
    private double calcularLarguraBotaoProduto() {
        double larguraDisponivel = flowProdutos.getWidth();
        if (larguraDisponivel <= 0) {
            // Before the FlowPane has been laid out, the scroll pane width minus 20 is tried, and
            // then a fixed 560.
            larguraDisponivel = scrollProdutos.getWidth() - 20;
        }
        if (larguraDisponivel <= 0) {
            larguraDisponivel = 560;
        }

        double hgap = flowProdutos.getHgap();
        double paddingH = flowProdutos.getPadding().getLeft() + flowProdutos.getPadding().getRight();
        // For example, with a width of 600, left and right padding of 10 each, and an hgap of 10,
        // this gives floor((600 - 20 - 20) / 3) = 186.
        double larguraBotao = Math.floor((larguraDisponivel - paddingH - (hgap * (BOTOES_POR_LINHA - 1))) / BOTOES_POR_LINHA);

        // Narrow panes still get 160 px buttons, so fewer than three may fit per row.
        return Math.max(larguraBotao, 160);
    }

    /**
     * Only buttons currently in produtoButtonsCache can be restyled; ids from other steps or
     * never-shown products are ignored.
     */
    private void atualizarEstadoBotaoProdutoById(Integer idProdutoMontagem) {
        if (idProdutoMontagem == null) {
            return;
        }
        ProdutoBotaoView view = produtoButtonsCache.get(idProdutoMontagem);
        if (view != null) {
            atualizarEstadoBotaoProduto(view);
        }
    }

    /**
     * Derives the whole look from itensSelecionadosEtapaAtual, so that cache must be current
     * before this runs.
     */
    private void atualizarEstadoBotaoProduto(ProdutoBotaoView view) {
        // Both selected and unselected states rewrite the three labels' styles, because setStyle
        // replaces the previous inline style completely.
        ItemSelecionado itemSelecionado = itensSelecionadosEtapaAtual.get(view.pm.getId_produto_montagem());
        boolean selecionado = itemSelecionado != null;

        view.lblCodigo.setStyle("-fx-font-size: 11px; -fx-text-fill: " + (selecionado ? "rgba(255,255,255,0.65)" : "#adb5bd") + ";");
        view.lblNome.setStyle("-fx-font-size: 13px; -fx-font-weight: bold; -fx-text-fill: " + (selecionado ? "white" : "#2c3e50") + "; -fx-line-spacing: 1;");
        view.lblValor.setStyle("-fx-font-size: 13px; -fx-font-weight: bold; -fx-text-fill: " + (selecionado ? "#ffeaa7" : "#e67e22") + ";");

        if (selecionado) {
            // The badge shows the quantity truncated to a whole number, e.g. 2 shows as "2".
            view.lblQuantidade.setText(itemSelecionado.quantidade.setScale(0, RoundingMode.DOWN).toString());
            view.lblQuantidade.setVisible(true);
            view.lblQuantidade.setManaged(true);
            view.btn.setStyle(STYLE_BTN_PRODUTO_SELECTED);
            view.btn.setEffect(SHADOW_SELECTED);
        } else {
            view.lblQuantidade.setVisible(false);
            view.lblQuantidade.setManaged(false);
            view.btn.setStyle(STYLE_BTN_PRODUTO);
            view.btn.setEffect(SHADOW_NORMAL);
        }
    }

    /**
     * Restyles only the given ids instead of every visible button;
     * atualizarTelaAposAlteracaoSelecao passes the union of the ids before and after a change.
     */
    private void atualizarBotoesProdutosAlterados(Set<Integer> idsAlterados) {
        if (idsAlterados == null || idsAlterados.isEmpty()) {
            return;
        }
        for (Integer idProdutoMontagem : idsAlterados) {
            atualizarEstadoBotaoProdutoById(idProdutoMontagem);
        }
    }

    /**
     * Returns an empty string if the search field was not injected.
     */
    private String getTextoPesquisaAtual() {
        return txtPesquisa != null ? txtPesquisa.getText() : "";
    }

    /**
     * Remove uma unidade do produto selecionado ou o retira da seleção.
     */
    private void removerProduto(Produto_montagem pm) {
        // Acts on the current step only. Steps with a maximum above 1 lose one unit per call until
        // the quantity reaches 1; otherwise the item is removed outright.
        Grupo_montagem_produto gmpAtual = etapas.get(etapaAtual);
        List<ItemSelecionado> itens = itensPorEtapa.get(gmpAtual.getId_grupo_montagem_produto());
        int max = gmpAtual.getQuantidade_maxima();
        // Taken before any change, so buttons that lose their selection are restyled too.
        Set<Integer> idsAntes = coletarIdsSelecionadosGrupo(gmpAtual.getId_grupo_montagem_produto());

        // Procura item existente
        ItemSelecionado existente = itensSelecionadosEtapaAtual.get(pm.getId_produto_montagem());
        if (existente != null) {
            // Example with max 3: quantity 2 becomes 1, and a second right-click removes the item.
            // With max 1, the first right-click removes it.
            if (max > 1 && existente.quantidade.compareTo(BigDecimal.ONE) > 0) {
                existente.quantidade = existente.quantidade.subtract(BigDecimal.ONE);
            } else {
                itens.remove(existente);
            }
            // Right-clicking a product that is not selected changes nothing and triggers no
            // refresh.
            atualizarTelaAposAlteracaoSelecao(gmpAtual.getId_grupo_montagem_produto(), idsAntes);
        } else {
            return;
        }
    }

    /**
     * Checks membership in the current step only, using the id set kept by
     * atualizarCacheSelecaoEtapaAtual.
     */
    private boolean isItemSelecionado(Produto_montagem pm) {
        Integer idProdutoMontagem = pm != null ? pm.getId_produto_montagem() : null;
        return idProdutoMontagem != null && idsSelecionadosEtapaAtual.contains(idProdutoMontagem);
    }

    /**
     * Seleciona ou desseleciona um produto
     */
    private void toggleProduto(Produto_montagem pm, Produto produto) {
        // Adds, increments, replaces or deselects a product in the current step, keeping the total
        // quantity at or below the maximum, then schedules an auto-advance when the step becomes
        // full. The total is the sum of all quantities, not the count of distinct products.
        Grupo_montagem_produto gmpAtual = etapas.get(etapaAtual);
        List<ItemSelecionado> itens = itensPorEtapa.get(gmpAtual.getId_grupo_montagem_produto());
        int max = gmpAtual.getQuantidade_maxima();
        // Captured before mutation so the refresh can restyle both the old and the new selections.
        Set<Integer> idsAntes = coletarIdsSelecionadosGrupo(gmpAtual.getId_grupo_montagem_produto());
        boolean adicionouItem = false;

        // Procura item existente
        ItemSelecionado existente = itensSelecionadosEtapaAtual.get(pm.getId_produto_montagem());

        // Soma total atual
        int totalSelecionados = itens.stream().mapToInt(is -> is.quantidade.intValue()).sum();

        // Example with max 3 and selections A:1 and B:1: clicking A makes A:2. With A:2 and B:1
        // the total is at 3, so clicking A again does nothing. With max 1, clicking the selected
        // product removes it.
        if (existente != null) {
            // Já está na escolha: incrementa (clique normal)
            if (max > 1 && totalSelecionados < max) {
                existente.quantidade = existente.quantidade.add(BigDecimal.ONE);
                adicionouItem = true;
            } else if (max == 1) {
                // Se máximo é 1, clique novamente desseleciona
                itens.remove(existente);
            } else {
                // Já está no máximo total, não incrementa mais
            }
        } else {
            // Não está na escolha: adiciona novo item (valida total geral)
            if (totalSelecionados >= max) {
                // For single-choice steps a new product replaces the old one: with max 1 and A
                // selected, clicking B leaves only B. For larger steps that are full, clicking a
                // different product is ignored with no refresh.
                if (max == 1) {
                    // Substitui o que tinha anterior
                    itens.clear();
                    itens.add(new ItemSelecionado(pm, produto, BigDecimal.ONE, gmpAtual.getId_grupo_montagem_produto()));
                    adicionouItem = true;
                } else {
                    // Já atingiu o máximo e não dá para adicionar um de outro produto
                    return;
                }
            } else {
                itens.add(new ItemSelecionado(pm, produto, BigDecimal.ONE, gmpAtual.getId_grupo_montagem_produto()));
                adicionouItem = true;
            }
        }

        // Refreshes the caches, affected buttons, summary, totals and navigation before the
        // auto-advance check, so the full step is visible while the delay runs.
        atualizarTelaAposAlteracaoSelecao(gmpAtual.getId_grupo_montagem_produto(), idsAntes);

        // Only additions trigger auto-advance; a deselection or an ignored click never moves to
        // another step.
        if (adicionouItem) {
            int totalSelecionadosAtual = itens.stream().mapToInt(is -> is.quantidade.intValue()).sum();
            // The total is recomputed after the change. Reaching the maximum on any step but the
            // last schedules a jump to the next step after 200 ms, restarting the timer if one was
            // already pending.
            if (totalSelecionadosAtual >= max && etapaAtual < totalEtapas - 1) {
                etapaAutoAvancoDestino = etapaAtual + 1;
                autoAvancoDebounce.stop();
                autoAvancoDebounce.playFromStart();
            }
        }
    }

    /**
     * Returns a fresh mutable set, and callers add to it later. Steps without a list yield an
     * empty set, and items without a montage id are left out.
     */
    private Set<Integer> coletarIdsSelecionadosGrupo(Integer idGrupoMontagemProduto) {
        Set<Integer> ids = new HashSet<>();
        List<ItemSelecionado> itens = itensPorEtapa.get(idGrupoMontagemProduto);
        if (itens == null) {
            return ids;
        }
        for (ItemSelecionado item : itens) {
            if (item != null && item.produtoMontagem != null && item.produtoMontagem.getId_produto_montagem() != null) {
                ids.add(item.produtoMontagem.getId_produto_montagem());
            }
        }
        return ids;
    }

    /**
     * Rebuilds the two current-step caches from itensPorEtapa. Both are cleared first, so an
     * invalid step index leaves them empty.
     */
    private void atualizarCacheSelecaoEtapaAtual() {
        idsSelecionadosEtapaAtual.clear();
        itensSelecionadosEtapaAtual.clear();
        if (etapas.isEmpty() || etapaAtual < 0 || etapaAtual >= etapas.size()) {
            return;
        }
        Integer idGrupoAtual = etapas.get(etapaAtual).getId_grupo_montagem_produto();
        List<ItemSelecionado> itens = itensPorEtapa.get(idGrupoAtual);
        if (itens == null) {
            return;
        }
        for (ItemSelecionado item : itens) {
            if (item == null || item.produtoMontagem == null) {
                continue;
            }
            Integer idProdutoMontagem = item.produtoMontagem.getId_produto_montagem();
            if (idProdutoMontagem == null) {
                continue;
            }
            idsSelecionadosEtapaAtual.add(idProdutoMontagem);
            itensSelecionadosEtapaAtual.put(idProdutoMontagem, item);
        }
    }

    /**
     * Central refresh after any selection change. The caller passes the changed group and the ids
     * selected before the change; the set is modified here.
     */
    private void atualizarTelaAposAlteracaoSelecao(Integer idGrupoAlterado, Set<Integer> idsAntes) {
        // Without a group id, everything except individual button styles is refreshed.
        if (idGrupoAlterado == null) {
            atualizarCacheSelecaoEtapaAtual();
            atualizarResumoItens();
            atualizarTotais();
            atualizarBotoes();
            return;
        }

        if (!etapas.isEmpty() && etapaAtual >= 0 && etapaAtual < etapas.size()) {
            Integer idGrupoAtual = etapas.get(etapaAtual).getId_grupo_montagem_produto();
            // Product buttons exist only for the current step, so only a change in that step needs
            // button restyling.
            if (Objects.equals(idGrupoAtual, idGrupoAlterado)) {
                Set<Integer> idsDepois = coletarIdsSelecionadosGrupo(idGrupoAlterado);
                // The union of ids before and after covers added, removed and quantity-changed
                // products. For example, replacing A with B restyles both A and B.
                idsAntes.addAll(idsDepois);
                atualizarCacheSelecaoEtapaAtual();
                atualizarBotoesProdutosAlterados(idsAntes);
            } else {
                // A change made from another step's summary card still refreshes the caches, but
                // no visible button belongs to that step.
                atualizarCacheSelecaoEtapaAtual();
            }
        }

        // The summary, totals and buttons depend on every step, so they refresh whichever group
        // changed.
        atualizarResumoItens();
        atualizarTotais();
        atualizarBotoes();
    }

    /**
     * Builds one summary block per step (a clickable header plus an item box) and registers its
     * nodes in resumoEtapasViews. Signatures are cleared so the next atualizarResumoItens fills
     * every item box.
     */
    private void inicializarResumoEstrutura() {
        vboxItensSelecionados.getChildren().clear();
        resumoEtapasViews.clear();
        resumoAssinaturasEtapa.clear();

        for (int i = 0; i < etapas.size(); i++) {
            Grupo_montagem_produto gmp = etapas.get(i);
            final int indiceEtapa = i;

            VBox containerEtapa = new VBox(3);

            HBox headerEtapa = new HBox(6);
            headerEtapa.setAlignment(Pos.CENTER_LEFT);
            headerEtapa.setPadding(new Insets(5, 0, 3, 0));
            headerEtapa.setStyle("-fx-cursor: hand;");
            // Clicking a step's header jumps to that step, whether or not earlier steps are
            // complete.
            headerEtapa.setOnMouseClicked(e -> {
                carregarEtapa(indiceEtapa);
                e.consume();
            });
            headerEtapa.setOnMouseEntered(e -> headerEtapa.setStyle(
                    "-fx-cursor: hand; -fx-background-color: #ecf0f1; -fx-background-radius: 4;"));
            headerEtapa.setOnMouseExited(e -> headerEtapa.setStyle("-fx-cursor: hand;"));

            // The badge shows the one-based step number; atualizarHeaderResumoEtapa colours it by
            // completion state.
            Label lblNumero = new Label(String.valueOf(i + 1));
            lblNumero.setPrefSize(22, 22);
            lblNumero.setMinSize(22, 22);
            lblNumero.setAlignment(Pos.CENTER);

            Label lblNomeGrupo = new Label();
            lblNomeGrupo.setStyle("-fx-font-size: 12px; -fx-font-weight: bold; -fx-text-fill: #2c3e50;");

            Label lblTipo = new Label();
            lblTipo.setStyle("-fx-font-size: 9px; -fx-text-fill: white; -fx-padding: 1 5; -fx-background-radius: 8;");

            Region spacer = new Region();
            HBox.setHgrow(spacer, Priority.ALWAYS);

            Label lblQnt = new Label();
            lblQnt.setStyle("-fx-font-size: 11px; -fx-text-fill: #7f8c8d;");

            headerEtapa.getChildren().addAll(lblNumero, lblNomeGrupo, lblTipo, spacer, lblQnt);

            // atualizarResumoItens fills this box with item cards or an empty-state label.
            VBox boxItens = new VBox(5);

            containerEtapa.getChildren().addAll(headerEtapa, boxItens);
            vboxItensSelecionados.getChildren().add(containerEtapa);

            ResumoEtapaView view = new ResumoEtapaView(
                    i,
                    gmp,
                    lblNumero,
                    lblNomeGrupo,
                    lblTipo,
                    lblQnt,
                    boxItens
            );
            // Keyed by group id, the same key as itensPorEtapa, so the update loop can pair views
            // and selections.
            resumoEtapasViews.put(gmp.getId_grupo_montagem_produto(), view);
        }
    }

    /**
     * Atualiza o resumo de itens selecionados organizado por etapas
     */
    private void atualizarResumoItens() {
        // Redraws the summary: every header is refreshed, but a step's item cards are rebuilt only
        // when its selection signature changed. It also updates the total item counter.
        if (resumoEtapasViews.size() != etapas.size()) {
            inicializarResumoEstrutura();
        }

        // Counts units, not distinct products; A:2 and B:1 count as 3.
        int totalItens = 0;

        for (Grupo_montagem_produto gmp : etapas) {
            Integer idGrupo = gmp.getId_grupo_montagem_produto();
            ResumoEtapaView view = resumoEtapasViews.get(idGrupo);
            if (view == null) {
                continue;
            }

            List<ItemSelecionado> itens = itensPorEtapa.get(idGrupo);
            if (itens == null) {
                itens = Collections.emptyList();
            }

            // Headers are refreshed on every call, because their completion state depends only on
            // the counts.
            atualizarHeaderResumoEtapa(view, itens);

            // put returns the previous signature, so one call both compares and stores it.
            String assinaturaAtual = calcularAssinaturaResumoEtapa(itens);
            String assinaturaAnterior = resumoAssinaturasEtapa.put(idGrupo, assinaturaAtual);
            // Unchanged steps keep their existing card nodes. A quantity change alters the
            // signature, so the card's quantity label is rebuilt with the new value.
            if (!Objects.equals(assinaturaAnterior, assinaturaAtual)) {
                view.boxItens.getChildren().clear();
                // Empty mandatory steps show how many items are still needed, e.g. "Selecione ao
                // menos 2 items"; empty optional steps show "Nenhum item selecionado".
                if (itens.isEmpty()) {
                    boolean obrigatorio = gmp.getQuantidade_minima() > 0;
                    String msgVazio = obrigatorio
                            ? "  Selecione ao menos " + gmp.getQuantidade_minima() + " item" + (gmp.getQuantidade_minima() > 1 ? "s" : "")
                            : "  Nenhum item selecionado";
                    Label lblVazio = new Label(msgVazio);
                    lblVazio.setStyle("-fx-font-size: 11px; -fx-text-fill: " + (obrigatorio ? "#e74c3c" : "#95a5a6") + "; -fx-font-style: italic;");
                    view.boxItens.getChildren().add(lblVazio);
                } else {
                    for (ItemSelecionado item : itens) {
                        HBox cardItem = criarCardItemResumo(item, gmp);
                        view.boxItens.getChildren().add(cardItem);
                    }
                }
            }

            // Empty steps add 0 through the empty list.
            totalItens += itens.stream().mapToInt(is -> is.quantidade.intValue()).sum();
        }

        // Atualizar contador total de itens
        if (lblItensCount != null) {
            // Shows "1 item" for exactly one unit and "N itens" otherwise, including "0 itens".
            lblItensCount.setText(totalItens + " ite" + (totalItens != 1 ? "ns" : "m"));
        }
    }

    /**
     * Sets the step's name, its mandatory or optional tag, a count such as "2/3" (units over
     * maximum), and the badge style for its completion state.
     */
    private void atualizarHeaderResumoEtapa(ResumoEtapaView view, List<ItemSelecionado> itens) {
        Grupo_montagem_produto gmp = view.grupoMontagemProduto;
        Grupo grupo = getCachedGrupo(gmp.getId_grupo());
        String nomeGrupo = grupo != null && grupo.getDescricao() != null
                ? grupo.getDescricao()
                : "Etapa " + (view.indiceEtapa + 1);
        boolean obrigatorio = gmp.getQuantidade_minima() > 0;
        // Uses the same completion rule as the navigation and confirm buttons, so the badge
        // matches whether confirmation is allowed.
        boolean etapaCompleta = validarEtapaCompleta(gmp, itens);
        int totalQntEtapa = itens.stream().mapToInt(is -> is.quantidade.intValue()).sum();

        view.lblNomeGrupo.setText(nomeGrupo);
        view.lblTipo.setText(obrigatorio ? "obrig." : "opcional");
        view.lblTipo.setStyle("-fx-font-size: 9px; -fx-text-fill: white; -fx-padding: 1 5; -fx-background-radius: 8; " +
                "-fx-background-color: " + (obrigatorio ? "#e74c3c" : "#3498db") + ";");
        // The right side shows the selected units against the maximum, not against the minimum.
        view.lblQnt.setText(totalQntEtapa + "/" + gmp.getQuantidade_maxima());

        // Badge states in order: complete with items, complete because optional and empty, partly
        // filled, and mandatory but empty.
        if (etapaCompleta && !itens.isEmpty()) {
            view.lblNumero.setStyle("-fx-background-color: #27ae60; -fx-background-radius: 11; -fx-text-fill: white; -fx-font-weight: bold; -fx-font-size: 11px;");
        } else if (etapaCompleta && itens.isEmpty() && !obrigatorio) {
            view.lblNumero.setStyle("-fx-background-color: #95a5a6; -fx-background-radius: 11; -fx-text-fill: white; -fx-font-weight: bold; -fx-font-size: 11px;");
        } else if (!itens.isEmpty()) {
            view.lblNumero.setStyle("-fx-background-color: #e67e22; -fx-background-radius: 11; -fx-text-fill: white; -fx-font-weight: bold; -fx-font-size: 11px;");
        } else if (obrigatorio) {
            view.lblNumero.setStyle("-fx-background-color: #f39c12; -fx-background-radius: 11; -fx-text-fill: white; -fx-font-weight: bold; -fx-font-size: 11px;");
        } else {
            view.lblNumero.setStyle("-fx-background-color: #bdc3c7; -fx-background-radius: 11; -fx-text-fill: white; -fx-font-weight: bold; -fx-font-size: 11px;");
        }
    }

    /**
     * Encodes each item as id=quantity joined with "|", e.g. "12=2|15=1". Both order and quantity
     * changes alter it, and an empty selection gives an empty string.
     */
    private String calcularAssinaturaResumoEtapa(List<ItemSelecionado> itens) {
        if (itens == null || itens.isEmpty()) {
            return "";
        }
        // toPlainString keeps the format free of exponents, so equal quantities always produce the
        // same text.
        return itens.stream()
                .map(item -> item.produtoMontagem.getId_produto_montagem() + "=" + item.quantidade.toPlainString())
                .collect(Collectors.joining("|"));
    }

    /**
     * Cria um card visual para um item selecionado.
     */
    private HBox criarCardItemResumo(ItemSelecionado item, Grupo_montagem_produto gmp) {
        // Builds one summary row: name and price on the left, and either minus/plus quantity
        // controls or a single remove button on the right. The handlers capture this exact item
        // and group.
        HBox card = new HBox(8);
        card.setAlignment(Pos.CENTER_LEFT);
        card.setPadding(new Insets(6, 10, 6, 25));
        card.setStyle(
                "-fx-background-color: #fef5e7; " +
                        "-fx-background-radius: 6; " +
                        "-fx-border-color: #e67e22; " +
                        "-fx-border-radius: 6;");

        // Informacoes do produto
        VBox vboxInfo = new VBox(1);
        HBox.setHgrow(vboxInfo, Priority.ALWAYS);

        Label lblNome = new Label(item.produto.getDescricao());
        lblNome.setStyle("-fx-font-size: 12px; -fx-font-weight: bold; -fx-text-fill: #2c3e50;");

        // Prices follow the same display rule as the product buttons: "+" plus the price, or
        // "Incluso" for zero or null.
        BigDecimal valor = item.produtoMontagem.getPreco() != null ? item.produtoMontagem.getPreco() : BigDecimal.ZERO;
        String valorTexto = valor.compareTo(BigDecimal.ZERO) > 0 ? "+" + OUtils.formataParaMoeda(valor) : "Incluso";
        Label lblValor = new Label(valorTexto);
        lblValor.setStyle("-fx-font-size: 11px; -fx-text-fill: #e67e22;");

        vboxInfo.getChildren().addAll(lblNome, lblValor);

        // Quantidade e botão remover
        int max = gmp.getQuantidade_maxima();
        Integer idGrupo = gmp.getId_grupo_montagem_produto();

        // Steps with a maximum above 1 get quantity controls; single-choice steps only get a
        // remove button.
        if (max > 1) {
            // Controles de quantidade
            HBox boxQuantidade = new HBox(4);
            boxQuantidade.setAlignment(Pos.CENTER);

            Button btnMenos = new Button("-");
            btnMenos.setStyle("-fx-background-color: #e74c3c; -fx-text-fill: white; -fx-font-weight: bold; " +
                    "-fx-background-radius: 12; -fx-cursor: hand; -fx-font-size: 12px;");
            btnMenos.setPrefSize(26, 26);
            btnMenos.setMinSize(26, 26);
            // Decrements the quantity, removing the item when it would go below 1. This works from
            // any step's summary, not only the current one.
            btnMenos.setOnAction(e -> {
                Set<Integer> idsAntes = coletarIdsSelecionadosGrupo(idGrupo);
                if (item.quantidade.compareTo(BigDecimal.ONE) > 0) {
                    item.quantidade = item.quantidade.subtract(BigDecimal.ONE);
                } else {
                    List<ItemSelecionado> itens = itensPorEtapa.get(idGrupo);
                    itens.remove(item);
                }
                atualizarTelaAposAlteracaoSelecao(idGrupo, idsAntes);
            });

            Label lblQnt = new Label(item.quantidade.setScale(0, RoundingMode.DOWN).toString());
            lblQnt.setStyle(
                    "-fx-font-size: 14px; -fx-font-weight: bold; -fx-text-fill: #2c3e50; -fx-min-width: 25; -fx-alignment: center;");
            lblQnt.setAlignment(Pos.CENTER);
            lblQnt.setMinWidth(25);

            Button btnMais = new Button("+");
            btnMais.setStyle("-fx-background-color: #27ae60; -fx-text-fill: white; -fx-font-weight: bold; " +
                    "-fx-background-radius: 12; -fx-cursor: hand; -fx-font-size: 12px;");
            btnMais.setPrefSize(26, 26);
            btnMais.setMinSize(26, 26);
            // Increments only while the step's total is below its maximum. At the cap the click
            // does nothing and no refresh runs.
            btnMais.setOnAction(e -> {
                List<ItemSelecionado> itens = itensPorEtapa.get(idGrupo);
                int totalSelecionados = itens.stream().mapToInt(is -> is.quantidade.intValue()).sum();
                if (totalSelecionados < max) {
                    Set<Integer> idsAntes = coletarIdsSelecionadosGrupo(idGrupo);
                    item.quantidade = item.quantidade.add(BigDecimal.ONE);
                    atualizarTelaAposAlteracaoSelecao(idGrupo, idsAntes);
                }
            });

            boxQuantidade.getChildren().addAll(btnMenos, lblQnt, btnMais);
            card.getChildren().addAll(vboxInfo, boxQuantidade);
        } else {
            // Apenas botão remover
            Button btnRemover = new Button("X");
            btnRemover.setStyle("-fx-background-color: #e74c3c; -fx-text-fill: white; -fx-font-weight: bold; " +
                    "-fx-background-radius: 12; -fx-cursor: hand; -fx-font-size: 10px;");
            btnRemover.setPrefSize(24, 24);
            btnRemover.setMinSize(24, 24);
            // Removes this exact item object; the refresh then rebuilds the card list because the
            // signature changes.
            btnRemover.setOnAction(e -> {
                Set<Integer> idsAntes = coletarIdsSelecionadosGrupo(idGrupo);
                List<ItemSelecionado> itens = itensPorEtapa.get(idGrupo);
                itens.remove(item);
                atualizarTelaAposAlteracaoSelecao(idGrupo, idsAntes);
            });

            card.getChildren().addAll(vboxInfo, btnRemover);
        }

        return card;
    }

    /**
     * Verifica se a etapa esta corretamente preenchida
     */
    private boolean validarEtapaCompleta(Grupo_montagem_produto gmp, List<ItemSelecionado> itens) {
        // A step is complete when its total units reach the minimum; the maximum is not checked
        // here. Example: min 2 with A:1 is incomplete, and A:2 or A:1 plus B:1 is complete.
        int min = gmp.getQuantidade_minima();

        // An empty or missing list is complete only for optional steps (minimum of zero or less).
        if (itens == null || itens.isEmpty()) {
            return min <= 0; // opcional pode passar vazio
        }

        // Sums intValue of each quantity; whole-number quantities are assumed, and fractions would
        // be truncated.
        int totalSelecionados = itens.stream().mapToInt(i -> i.quantidade.intValue()).sum();
        return totalSelecionados >= min;
    }

    /**
     * Atualiza o cálculo de valores totais
     */
    private void atualizarTotais() {
        // Valor base
        BigDecimal valorBase = comboSelecionado.getPreco() != null ? comboSelecionado.getPreco() : BigDecimal.ZERO;

        // Somar valores de itens adicionais (se incide no valor)
        BigDecimal valorAdicionais = BigDecimal.ZERO;
        // A null flag counts as false, so without it extras are shown as zero even for priced
        // products.
        boolean valorIncidem = comboSelecionado.getValor_montagem_incidem() != null
                && comboSelecionado.getValor_montagem_incidem();

        if (valorIncidem) {
            // Reads the live selections of every step. Example: a base of 25.00 with A at 3.00
            // times 2 and B with no price gives extras of 6.00 and a total of 31.00.
            for (List<ItemSelecionado> itens : itensPorEtapa.values()) {
                for (ItemSelecionado item : itens) {
                    BigDecimal precoItem = item.produtoMontagem.getPreco() != null ? item.produtoMontagem.getPreco()
                            : BigDecimal.ZERO;
                    valorAdicionais = valorAdicionais.add(precoItem.multiply(item.quantidade));
                }
            }
        }

        // The same base-plus-extras rule is applied again in criarItensPedido on the snapshot, so
        // the shown total matches the item's price.
        BigDecimal total = valorBase.add(valorAdicionais);

        // Recomputed from scratch on each call, so there is no running total to keep in sync.
        lblValorBase.setText(OUtils.formataParaMoeda(valorBase));
        lblValorAdicionais.setText(OUtils.formataParaMoeda(valorAdicionais));
        lblTotal.setText(OUtils.formataParaMoeda(total));
    }

    /**
     * Atualiza estado dos botões de navegação
     */
    private void atualizarBotoes() {
        // Botão Voltar
        btnVoltar.setDisable(etapaAtual == 0);

        // Botão Próximo
        if (etapaAtual < totalEtapas - 1) {
            // Próximo exists on every step but the last, and is enabled only when the current step
            // is complete. Voltar, just above, is disabled only on the first step.
            btnProximo.setVisible(true);
            btnProximo.setManaged(true);
            Grupo_montagem_produto gmpAtual = etapas.get(etapaAtual);
            List<ItemSelecionado> itensAtual = itensPorEtapa.get(gmpAtual.getId_grupo_montagem_produto());
            btnProximo.setDisable(!validarEtapaCompleta(gmpAtual, itensAtual));
        } else {
            // Hiding and unmanaging the button on the last step removes its space from the layout,
            // leaving room for Confirmar.
            btnProximo.setVisible(false);
            btnProximo.setManaged(false);
        }

        // Botão Confirmar - verifica se todas etapas obrigatórias estão preenchidas
        boolean todasCompletas = true;
        // Confirmation needs every step complete, not just the current one; the first incomplete
        // step stops the check.
        for (Grupo_montagem_produto gmp : etapas) {
            List<ItemSelecionado> itens = itensPorEtapa.get(gmp.getId_grupo_montagem_produto());
            if (!validarEtapaCompleta(gmp, itens)) {
                todasCompletas = false;
                break;
            }
        }
        // Stays disabled while a confirmation is running, even if everything is complete.
        btnConfirmar.setDisable(confirmacaoEmAndamento || !todasCompletas);

        // Animates only on the change from incomplete to complete, so repeated refreshes of an
        // already complete combo do not replay it.
        if (!confirmacaoEmAndamento && todasCompletas && !confirmarEstaHabilitado) {
            animarBotaoConfirmar();
        }
        // Stored after the animation check, so the next call compares against this state.
        confirmarEstaHabilitado = todasCompletas;

        // Mostrar área final apenas na última etapa e se tudo OK
        if (etapaAtual == totalEtapas - 1 && todasCompletas) {
            // The final area, with the note field, appears only on the last step and only when the
            // whole combo is complete.
            boxFinal.setVisible(true);
            boxFinal.setManaged(true);
        } else {
            boxFinal.setVisible(false);
            boxFinal.setManaged(false);
        }
    }

    /**
     * Anima o botao Confirmar quando todas as etapas estao completas.
     */
    private void animarBotaoConfirmar() {
        // Resets the effect and scale first, so a replay starts from rest even if an earlier run
        // was interrupted.
        btnConfirmar.setEffect(null);
        btnConfirmar.setScaleX(1.0);
        btnConfirmar.setScaleY(1.0);

        // One DropShadow instance is animated through all phases by changing its radius.
        DropShadow glow = new DropShadow();
        glow.setColor(Color.valueOf("#27ae60"));
        glow.setRadius(0);
        glow.setSpread(0.3);
        btnConfirmar.setEffect(glow);

        // Phase one widens the glow radius from 0 to 35 over 250 ms.
        Timeline glowEntrada = new Timeline(
                new KeyFrame(Duration.ZERO, new KeyValue(glow.radiusProperty(), 0, Interpolator.EASE_IN)),
                new KeyFrame(Duration.millis(250), new KeyValue(glow.radiusProperty(), 35, Interpolator.EASE_OUT))
        );

        // Phase two scales the button up by 5.5% and back. Six auto-reversed cycles of 140 ms make
        // three pulses lasting 840 ms.
        ScaleTransition pulsos = new ScaleTransition(Duration.millis(140), btnConfirmar);
        pulsos.setFromX(1.0);
        pulsos.setToX(1.055);
        pulsos.setFromY(1.0);
        pulsos.setToY(1.055);
        pulsos.setCycleCount(6);
        pulsos.setAutoReverse(true);
        pulsos.setInterpolator(Interpolator.EASE_BOTH);

        // Runs alongside the pulses and settles the glow from 35 to 8 over 400 ms; the parallel
        // phase lasts as long as its longer child, 840 ms.
        Timeline glowEstavel = new Timeline(
                new KeyFrame(Duration.ZERO, new KeyValue(glow.radiusProperty(), 35, Interpolator.EASE_IN)),
                new KeyFrame(Duration.millis(400), new KeyValue(glow.radiusProperty(), 8, Interpolator.EASE_OUT))
        );

        // The last phase waits 800 ms and then fades the glow to 0 over 300 ms, about 2.2 seconds
        // in total from the start.
        Timeline glowSaida = new Timeline(
                new KeyFrame(Duration.ZERO, new KeyValue(glow.radiusProperty(), 8)),
                new KeyFrame(Duration.millis(300), new KeyValue(glow.radiusProperty(), 0, Interpolator.EASE_IN))
        );
        glowSaida.setDelay(Duration.millis(800));

        SequentialTransition sequencia = new SequentialTransition(
                glowEntrada,
                new ParallelTransition(pulsos, glowEstavel),
                glowSaida
        );
        // The effect is removed at the end, so the button returns to its plain look.
        sequencia.setOnFinished(e -> btnConfirmar.setEffect(null));
        sequencia.play();
    }

    /**
     * Key-typed handler bound in FXML. It only restarts the 150 ms debounce; the actual filtering
     * runs in its finish handler.
     */
    @FXML
    private void onPesquisaProduto(KeyEvent event) {
        if (searchDebounce == null)
            return;
        searchDebounce.stop();
        searchDebounce.playFromStart();
    }

    /**
     * Enter picks a product from the current filtered list: the only result, or else the result
     * whose id equals the typed text. After that the search is cleared and the full list shown
     * again.
     */
    @FXML
    private void onPesquisaKeyPressed(KeyEvent event) {
        // Other keys are left to the key-typed handler and the debounce.
        if (event.getCode() == KeyCode.ENTER) {
            String filtro = txtPesquisa.getText().trim();

            // Se há exatamente um produto visível, seleciona automaticamente
            if (produtosFiltradosAtuais.size() == 1) {
                // A single visible result is chosen even if it matched by description only;
                // toggling it again deselects or increments it like a click.
                Produto_montagem pm = produtosFiltradosAtuais.get(0);
                Produto produto = getCachedProduto(pm.getId_produto());
                if (produto != null) {
                    toggleProduto(pm, produto);
                    txtPesquisa.clear();
                    carregarProdutos("");
                    // Consumed only when a product was actually chosen; otherwise Enter propagates
                    // normally.
                    event.consume(); // Evita que o Enter propague
                }
            } else if (!filtro.isEmpty()) {
                // Procura pelo código exato no filtro atual
                Produto_montagem matchExato = produtosFiltradosAtuais.stream()
                        .filter(pm -> pm.getId_produto() != null &&
                                pm.getId_produto().toString().equals(filtro))
                        .findFirst()
                        .orElse(null);

                // With several results, Enter acts only on an exact code match and does nothing
                // for partial text.
                if (matchExato != null) {
                    Produto produto = getCachedProduto(matchExato.getId_produto());
                    if (produto != null) {
                        toggleProduto(matchExato, produto);
                        txtPesquisa.clear();
                        carregarProdutos("");
                        event.consume();
                    }
                }
            }
        }
    }

    /**
     * Clears the filter immediately without waiting for the debounce, and returns focus to the
     * search field.
     */
    @FXML
    private void limparPesquisa(ActionEvent event) {
        txtPesquisa.clear();
        carregarProdutos("");
        txtPesquisa.requestFocus();
    }

    /**
     * Moves back one step with no completeness check; atualizarBotoes already disables the button
     * on the first step.
     */
    @FXML
    private void voltar(ActionEvent event) {
        if (etapaAtual > 0) {
            carregarEtapa(etapaAtual - 1);
        }
    }

    /**
     * carregarEtapa does not enforce completeness; only the disabled state set by atualizarBotoes
     * does.
     */
    @FXML
    private void proximo(ActionEvent event) {
        if (etapaAtual < totalEtapas - 1) {
            carregarEtapa(etapaAtual + 1);
        }
    }

    /**
     * Validates every step again, then builds the order item on a daemon thread and finishes on
     * the FX thread through the Task handlers. An incomplete combo returns silently.
     */
    @FXML
    private void confirmar(ActionEvent event) {
        // Repeated clicks during processing are ignored through confirmacaoEmAndamento, in
        // addition to the disabled button.
        if (comboSelecionado == null || confirmacaoEmAndamento) {
            return;
        }

        // Re-checks completeness even though the button should already be disabled; any incomplete
        // step aborts without feedback.
        for (Grupo_montagem_produto gmp : etapas) {
            List<ItemSelecionado> itens = itensPorEtapa.get(gmp.getId_grupo_montagem_produto());
            if (!validarEtapaCompleta(gmp, itens)) {
                return;
            }
        }

        // Set before the Task starts, so atualizarBotoes keeps Confirmar disabled during
        // processing.
        confirmacaoEmAndamento = true;
        // initialize normally captures the label; this covers a controller where it was still
        // null.
        if (textoOriginalBtnConfirmar == null && btnConfirmar != null) {
            textoOriginalBtnConfirmar = btnConfirmar.getText();
        }
        btnConfirmar.setDisable(true);
        btnConfirmar.setText("PROCESSANDO...");

        // The note and the selections are read here on the FX thread; the worker thread only sees
        // these captured values.
        String recado = txtRecado.getText();
        // The copy holds new ItemSelecionado objects with the current quantities, so later clicks
        // on the quantity controls do not change what the worker serializes.
        Map<Integer, List<ItemSelecionado>> itensSnapshot = snapshotItensPorEtapa();

        // call runs criarItensPedido off the FX thread. That method also reads comboSelecionado,
        // etapas and SessaoController state directly and queries the DAO for fee and cost data.
        Task<List<Pedido_item>> task = new Task<List<Pedido_item>>() {
            @Override
            protected List<Pedido_item> call() {
                return criarItensPedido(itensSnapshot, recado);
            }
        };

        // Runs on the FX thread. The result is stored and confirmado set before the window closes,
        // so open sees both when showAndWait returns.
        task.setOnSucceeded(e -> {
            confirmacaoEmAndamento = false;
            btnConfirmar.setText(textoOriginalBtnConfirmar);

            List<Pedido_item> itensPedido = task.getValue();
            resultadoPedido = itensPedido;
            confirmado = true;

            // The optional callback receives the same list that open returns.
            if (onPedidoConfirmado != null) {
                onPedidoConfirmado.accept(itensPedido);
            }
            // Closing the window fires the onHidden handler, which runs limparRecursosController,
            // and releases showAndWait in open.
            Modulo.fecharJanela(modal.getScene());
        });

        // A failure restores the label and re-enables the buttons through atualizarBotoes, leaving
        // the dialog open with the selections intact; the error is only printed.
        task.setOnFailed(e -> {
            confirmacaoEmAndamento = false;
            btnConfirmar.setText(textoOriginalBtnConfirmar);
            // Recomputes Confirmar's disabled state now that confirmacaoEmAndamento is false
            // again.
            atualizarBotoes();
            Throwable ex = task.getException();
            if (ex != null) {
                ex.printStackTrace();
            }
        });

        // A daemon thread does not keep the JVM alive if the application exits while the Task
        // runs.
        Thread worker = new Thread(task, "montar-combo-confirmacao");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Copies the step map in its original order, with new lists and new ItemSelecionado objects.
     * Null lists become empty lists and null items are dropped.
     */
    private Map<Integer, List<ItemSelecionado>> snapshotItensPorEtapa() {
        Map<Integer, List<ItemSelecionado>> snapshot = new LinkedHashMap<>();
        for (Map.Entry<Integer, List<ItemSelecionado>> entry : itensPorEtapa.entrySet()) {
            List<ItemSelecionado> lista = new ArrayList<>();
            if (entry.getValue() != null) {
                for (ItemSelecionado item : entry.getValue()) {
                    if (item != null) {
                        // Only the holder is copied; the Produto_montagem and Produto references
                        // are shared with the live selections.
                        lista.add(new ItemSelecionado(
                                item.produtoMontagem,
                                item.produto,
                                item.quantidade,
                                item.idGrupoMontagem));
                    }
                }
            }
            snapshot.put(entry.getKey(), lista);
        }
        return snapshot;
    }

    /**
     * Builds exactly one Pedido_item for the combo. Its message lists the chosen items plus the
     * note, sabores_pizza holds the chosen items as JSON, and it carries the price, service fee
     * and cost.
     */
    private List<Pedido_item> criarItensPedido(Map<Integer, List<ItemSelecionado>> itensSnapshot, String recado) {
        // The returned list always holds only the combo item; the chosen products are carried
        // inside it, not returned as separate order lines.
        List<Pedido_item> itens = new ArrayList<>();

        // Item principal (COMBO)
        Pedido_item itemCombo = new Pedido_item();
        // The combo item always has quantity 1, so its price and total are equal.
        itemCombo.setId_produto(comboSelecionado.getId_produto());
        itemCombo.setQuantidade(BigDecimal.ONE);

        // Uses the current user's id, falling back to the current waiter's id, and null when
        // neither is set.
        Integer codigoUsuario = SessaoController.usuarioCorrente != null ? SessaoController.usuarioCorrente.getId_usuario() :
                (SessaoController.garconCorrente != null ? SessaoController.garconCorrente.getId_usuario() : null);

        itemCombo.setId_usuario(codigoUsuario);
        // The order id comes from the session's current order, not from the order given to open.
        if (SessaoController.pedidoCorrente != null) {
            itemCombo.setId_pedido(SessaoController.pedidoCorrente.getId_pedido());
        }
        // Stamped on the worker thread at confirmation time, with situacao "Registrado".
        itemCombo.setDt_pedido(new Date());
        itemCombo.setSituacao("Registrado");
        itemCombo.setEvento(comboSelecionado.getEvento());
        itemCombo.setProduto(comboSelecionado.getDescricao());

        // Mensagem/recado
        List<Pedido_item> itensDoCombo = new ArrayList<>();
        StringBuilder mensagem = new StringBuilder();

        // Adiciona cada item ao item combo
        for (Grupo_montagem_produto gmp : etapas) {
            // Walks steps in display order, so the message and JSON list items in step order and
            // then selection order within each step.
            List<ItemSelecionado> itensSelecionados = itensSnapshot.get(gmp.getId_grupo_montagem_produto());
            if (itensSelecionados == null) {
                continue;
            }

            for (ItemSelecionado item : itensSelecionados) {
                Pedido_item pi = new Pedido_item();
                pi.setId_produto(item.produto.getId_produto());
                pi.setQuantidade(item.quantidade);
                // Each child item's price is its montage price, or zero when unset, and its total
                // is price times quantity; e.g. 3.00 times 2 gives 6.00.
                pi.setPreco(item.produtoMontagem.getPreco() != null ? item.produtoMontagem.getPreco() : BigDecimal.ZERO);
                // getPreco is never null here because the line above defaults it to zero.
                pi.setTotal(pi.getPreco().multiply(pi.getQuantidade()));
                pi.setProduto(item.produto.getDescricao());
                itensDoCombo.add(pi);

               // Whole quantities print without decimals ("2"); others are truncated to three
               // decimals, e.g. 1.5 prints as "1.500".
               String qnt = OUtils.isInteiro(item.quantidade) ? item.quantidade.setScale(0, RoundingMode.DOWN).toString() : item.quantidade.setScale(3, RoundingMode.DOWN).toString();
                // Adiciona na mensagem
                mensagem.append("\t * ").append(qnt).append(" x ").append(item.produto.getDescricao()).append("\n");
            }
        }

        // A blank note adds nothing; otherwise it follows the item list after an empty line.
        if (recado != null && !recado.trim().isEmpty()) {
            mensagem.append("\n").append(recado);
        }

        // Each message line has the form "\t * 2 x " plus the product description.
        itemCombo.setMensagem(mensagem.toString());
        // Usa o campo sabores_pizza para armazenar os itens do combo em JSON
        itemCombo.setSabores_pizza(OUtils.gson.toJson(itensDoCombo));

        // Calcula preço: valor base + adicionais (se incidem)
        BigDecimal precoBase = comboSelecionado.getPreco() != null ? comboSelecionado.getPreco() : BigDecimal.ZERO;
        // Extras are summed from the child totals computed above, and only when
        // valor_montagem_incidem is true, matching atualizarTotais.
        BigDecimal precoAdicionais = BigDecimal.ZERO;

        boolean valorIncidem = comboSelecionado.getValor_montagem_incidem() != null
                && comboSelecionado.getValor_montagem_incidem();
        // Example: a base of 25.00 with children totalling 6.00 gives a price and total of 31.00;
        // with the flag off or null the price stays 25.00.
        if (valorIncidem) {
            for (Pedido_item pi : itensDoCombo) {
                precoAdicionais = precoAdicionais.add(pi.getTotal());
            }
        }

        BigDecimal precoTotal = precoBase.add(precoAdicionais);
        itemCombo.setPreco(precoTotal);
        itemCombo.setTotal(precoTotal);

        // The fee rule is chosen in order: order type "D" or "B" never pays the fee; type "P" at a
        // table in the fee-free range does not; every other case asks the DAO whether the combo
        // product incurs it.
        Pedido pedidoAtual = getPedidoAtual();
        if (pedidoAtual != null
                && ("D".equals(pedidoAtual.getTipo_pedido()) || "B".equals(pedidoAtual.getTipo_pedido()))) {
            itemCombo.setIncide_taxa_servico(false); // desativa as taxas nos pedidos dos tipos D e B
        } else if ("P".equals(pedidoAtual != null ? pedidoAtual.getTipo_pedido() : null) && isMesaSemTaxa()) {
            itemCombo.setIncide_taxa_servico(false); // Impede a inclusao da taxa se a mesa esta na faixa sem taxa dos parametros da empresa
        } else {
            itemCombo.setIncide_taxa_servico(SessaoController.defaultDao.produtoDao.isIncideTaxaServico(itemCombo.getId_produto()));
        }

        // The fee is computed only when the item incurs it and the order has a positive rate; any
        // null along the way gives zero.
        if (pedidoAtual != null && itemCombo.getIncide_taxa_servico() != null && itemCombo.getIncide_taxa_servico()&& pedidoAtual.getTaxa_servico() != null && pedidoAtual.getTaxa_servico().doubleValue() > 0) {
            // Total times rate over 100, truncated to three decimals; a total of 31.00 at rate 10
            // gives 3.100.
            itemCombo.setTaxa_servico_valor((itemCombo.getTotal().multiply(pedidoAtual.getTaxa_servico())).divide(new BigDecimal(100), 3, RoundingMode.DOWN));
        } else {
            itemCombo.setTaxa_servico_valor(BigDecimal.ZERO);
        }

        // Custo do combo: soma da ficha tecnica + itens montados + custo/custo_medio do combo como fallback
        BigDecimal custo = calcularCusto(itensSnapshot);
        // Unit cost and total cost are the same value because the combo quantity is 1.
        itemCombo.setCusto(custo);
        itemCombo.setCusto_total(custo);

        // Only the combo item is added; itensDoCombo lives on solely as the JSON in sabores_pizza.
        itens.add(itemCombo);
        return itens;
    }

    /**
     * Calcula o custo do combo quando houver ficha tecnica ou composicao por custo dos produtos.
     */
    private BigDecimal calcularCusto(Map<Integer, List<ItemSelecionado>> itensSnapshot) {
        // Adds the combo's technical-sheet cost to the cost of the chosen items. If the sum is
        // exactly zero, it falls back to the combo's average cost, then to its plain cost.
        BigDecimal custo = BigDecimal.ZERO;
        // Shared by both passes, so a product appearing in both the sheet and the selections is
        // queried once.
        Map<Integer, BigDecimal> custoProdutoCache = new HashMap<>();

        // 1) Ficha tecnica do combo principal.
        try {
            // Each sheet line adds quantity times the product's current cost. Lines with a null
            // quantity or unknown cost add nothing, and any query error skips the whole sheet.
            List<Ficha_tecnica> ficha = SessaoController.defaultDao.fichaTecnicaService.customSelect(
                    "select * from ficha_tecnica where id_produto_principal = " + comboSelecionado.getId_produto(),
                    new Ficha_tecnica());
            for (Ficha_tecnica ft : ficha) {
                BigDecimal qnt = ft.getQuantidade();
                BigDecimal custoProduto = buscarCustoProduto(ft.getId_produto(), custoProdutoCache);
                if (qnt != null && custoProduto != null) {
                    custo = custo.add(qnt.multiply(custoProduto));
                }
            }
        } catch (Exception e) {
            // Se a consulta falhar, segue com os outros criterios abaixo.
        }

        // 2) Composicao configurada pelos itens escolhidos na Montagem.
        for (List<ItemSelecionado> itens : itensSnapshot.values()) {
            // Each chosen item adds its product cost times its quantity. Example: a sheet line of
            // 1 times 2.00 plus A at 1.50 times 2 gives 5.00.
            for (ItemSelecionado item : itens) {
                BigDecimal custoProduto = buscarCustoProduto(item.produto.getId_produto(), custoProdutoCache);
                if (custoProduto != null) {
                    custo = custo.add(custoProduto.multiply(item.quantidade));
                }
            }
        }

        // 3) Fallback quando nao ha ficha tecnica nem produtos cadastrados para composicao.
        if (custo.compareTo(BigDecimal.ZERO) == 0) {
            // Reached only when the sum is exactly zero. A positive custo_medio wins; otherwise
            // custo is used, and a null custo leaves the result at zero.
            BigDecimal custoMedio = comboSelecionado.getCusto_medio();
            if (custoMedio == null || custoMedio.compareTo(BigDecimal.ZERO) <= 0) {
                custoMedio = comboSelecionado.getCusto();
            }
            if (custoMedio != null) {
                custo = custoMedio;
            }
        }

        return custo;
    }

    /**
     * Busca o custo atual do produto, usando o cache informado.
     */
    private BigDecimal buscarCustoProduto(Integer idProduto, Map<Integer, BigDecimal> custoProdutoCache) {
        // A null id has no cost, and callers skip it.
        if (idProduto == null) {
            return null;
        }
        // containsKey rather than a null check, so a cached failure or null cost is not queried
        // again.
        if (custoProdutoCache.containsKey(idProduto)) {
            return custoProdutoCache.get(idProduto);
        }
        try {
            BigDecimal custo = SessaoController.defaultDao.produtoService.CustomQueryBigdecimal(
                    "select custo from produto where id_produto = " + idProduto);
            // Whatever the query returns, including null, is cached for this calculation only; the
            // map lives for one calcularCusto call.
            custoProdutoCache.put(idProduto, custo);
            return custo;
        } catch (Exception e) {
            // A failed query is recorded as null, and the product contributes no cost.
            custoProdutoCache.put(idProduto, null);
            return null;
        }
    }

    /**
     * Closes without setting confirmado, so open returns null. Any confirmation Task still running
     * will call its handlers later.
     */
    @FXML
    private void fechar(ActionEvent event) {
        Modulo.fecharJanela(modal.getScene());
    }

    /**
     * Runs from the stage's onHidden handler. It detaches the width listener and stops all three
     * timers, so no reload or step change fires on a closed window.
     */
    private void limparRecursosController() {
        if (flowProdutos != null && flowWidthListener != null) {
            flowProdutos.widthProperty().removeListener(flowWidthListener);
            flowWidthListener = null;
        }
        if (searchDebounce != null) {
            searchDebounce.stop();
        }
        if (resizeDebounce != null) {
            resizeDebounce.stop();
        }
        if (autoAvancoDebounce != null) {
            autoAvancoDebounce.stop();
        }
        // Clears any remembered auto-advance target along with the stopped timer.
        etapaAutoAvancoDestino = -1;
    }

    /**
     * Define o callback executado quando o pedido e confirmado.
     */
    public void setOnPedidoConfirmado(Consumer<List<Pedido_item>> callback) {
        // Optional. It is called once on the FX thread with the created items, before the window
        // closes.
        this.onPedidoConfirmado = callback;
    }

    /**
     * Retorna o resultado final da montagem.
     */
    public List<Pedido_item> getResultado() {
        // Null until a confirmation succeeds; setCombo resets it.
        return resultadoPedido;
    }

    /**
     * Informa se o usuario confirmou a montagem.
     */
    public boolean isConfirmado() {
        // Only the Task success handler sets this to true.
        return confirmado;
    }

    /**
     * Abre a janela de montagem de combo e retorna os itens do pedido.
     *
     * Este metodo gerencia todo o ciclo de vida da janela: carregamento, exibicao,
     * interacao com o usuario e retorno dos dados configurados.
     * O usuario deve selecionar os itens em todas as etapas obrigatorias para
     * confirmar a montagem.
     *
     * @param cenaGet Cena atual (nao utilizada)
     * @param combo Produto combo a ser montado
     * @param pedido Pedido ao qual os itens serao adicionados
     * @return Lista de itens do pedido montado, ou null se cancelado
     */
    public static List<Pedido_item> open(Scene cenaGet, Produto combo, Pedido pedido) {
        // Any exception while loading the FXML or showing the dialog is printed and treated as a
        // cancel, so callers only ever see null or the item list.
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(MainApp.class.getResource("/fxml/MontarComboFXML.fxml"));
            Parent cena = loader.load();

            Stage dialogStage = new Stage();
            // A transparent style with a transparent scene fill leaves drawing the dialog's shape
            // and background to the FXML root.
            dialogStage.initStyle(StageStyle.TRANSPARENT);
            dialogStage.initModality(Modality.APPLICATION_MODAL);

            Scene scene = new Scene(cena);
            scene.setFill(javafx.scene.paint.Color.TRANSPARENT);

            dialogStage.setScene(scene);
            // The dialog opens maximized and application-modal, blocking input to every other
            // window until it closes.
            dialogStage.setMaximized(true);

            MontarComboController controller = loader.getController();
            // setCombo runs before the stage is shown, so the first step's layout uses fallback
            // widths until the resize listener reloads the grid.
            controller.setCombo(combo);
            controller.setPedido(pedido);

            // Cleanup runs however the window is hidden, whether by confirmation, fechar or
            // another close path.
            dialogStage.setOnHidden(e -> controller.limparRecursosController());

            // Blocks the calling FX event handler until the window is hidden, while nested event
            // processing keeps the dialog responsive.
            dialogStage.showAndWait();

            // Closing without a successful confirmation returns null instead of an empty list.
            if (!controller.isConfirmado()) {
                return null;
            }
            return controller.getResultado();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the shared static shadows from a blur radius, a colour and a vertical offset.
     */
    private static DropShadow criarShadow(double radius, Color color, double offsetY) {
        DropShadow shadow = new DropShadow();
        shadow.setRadius(radius);
        shadow.setColor(color);
        shadow.setOffsetY(offsetY);
        return shadow;
    }

    /**
     * Nodes of one step's summary block, created once in inicializarResumoEstrutura and updated in
     * place by atualizarHeaderResumoEtapa and atualizarResumoItens. indiceEtapa supplies the
     * "Etapa N" fallback name.
     */
    private static class ResumoEtapaView {
        private final int indiceEtapa;
        private final Grupo_montagem_produto grupoMontagemProduto;
        private final Label lblNumero;
        private final Label lblNomeGrupo;
        private final Label lblTipo;
        private final Label lblQnt;
        private final VBox boxItens;

        ResumoEtapaView(int indiceEtapa,
                        Grupo_montagem_produto grupoMontagemProduto,
                        Label lblNumero,
                        Label lblNomeGrupo,
                        Label lblTipo,
                        Label lblQnt,
                        VBox boxItens) {
            this.indiceEtapa = indiceEtapa;
            this.grupoMontagemProduto = grupoMontagemProduto;
            this.lblNumero = lblNumero;
            this.lblNomeGrupo = lblNomeGrupo;
            this.lblTipo = lblTipo;
            this.lblQnt = lblQnt;
            this.boxItens = boxItens;
        }
    }

    /**
     * Nodes of one product button, kept so sizing and selection styling can update them without
     * walking the button's graphic. pm supplies the key for selection lookups; btnAltura is the
     * fixed button height.
     */
    private static class ProdutoBotaoView {
        private final Produto_montagem pm;
        private final Produto produto;
        private final Button btn;
        private final VBox content;
        private final HBox hboxTopo;
        private final Label lblCodigo;
        private final Label lblQuantidade;
        private final Label lblNome;
        private final Label lblValor;
        private final double btnAltura;

        ProdutoBotaoView(Produto_montagem pm,
                         Produto produto,
                         Button btn,
                         VBox content,
                         HBox hboxTopo,
                         Label lblCodigo,
                         Label lblQuantidade,
                         Label lblNome,
                         Label lblValor,
                         double btnAltura) {
            this.pm = pm;
            this.produto = produto;
            this.btn = btn;
            this.content = content;
            this.hboxTopo = hboxTopo;
            this.lblCodigo = lblCodigo;
            this.lblQuantidade= lblQuantidade;
            this.lblNome = lblNome;
            this.lblValor = lblValor;
            this.btnAltura = btnAltura;
        }
    }
}
