/*
 * Runs a modal JavaFX wizard that builds one pizza: the user fills one flavor per slot up to the
 * pizza's flavor count, then optionally toggles add-ons, then confirms, and the choices become
 * order items. Progress lives in faseAtual ("SABORES", "ADICIONAIS", "FINAL") and the 1-based slot
 * etapaAtual. Each user action changes the selection lists and then calls the atualizar* methods,
 * which redraw labels, summary cards and totals. The grids are rebuilt from buttons cached by id,
 * after a debounced keystroke or width change. The static open method loads the view, calls
 * setPizza, blocks until the window hides, and returns the items only if the background
 * confirmation task succeeded.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Ficha_tecnica;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Sabor_pizza;
import com.obdanix.app.MainApp;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.PizzariaUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.animation.PauseTransition;
import javafx.beans.binding.Bindings;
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
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

/**
 * Controller para o modal de montagem de pizza
 * Permite escolher sabores (1/n ou proporcional) e adicionais
 * Layout responsivo com 4 botões por linha
 */
public class MontarPizzaController implements Initializable {

    // Container principal
    @FXML
    private StackPane modal;

    @FXML
    private Label lblTituloPizza;
    
    @FXML
    private Label lblDescricaoPizza;
    
    @FXML
    private Label lblProgressoAtual;
    
    @FXML
    private Label lblProgressoTotal;
    
    @FXML
    private Label lblEtapaAtual;
    
    // Pesquisa - unificado para sabores e adicionais
    @FXML
    private TextField txtPesquisaSabor; // Usado também para adicionais
    
    // Seção de Sabores
    @FXML
    private ScrollPane scrollSabores;
    
    @FXML
    private ScrollPane scrollAdicionais;
    
    @FXML
    private FlowPane flowSabores;
    
    @FXML
    private VBox vboxSaboresSelecionados;
    
    // Seção de Adicionais
    @FXML
    private VBox boxAdicionais;
    
    @FXML
    private VBox boxSabores;
    
    @FXML
    private FlowPane flowAdicionais;
    
    @FXML
    private Label lblAdicionaisCount;
    
    @FXML
    private VBox boxAdicionaisResumo;
    
    // Resumo final
    @FXML
    private VBox boxFinal;
    
    @FXML
    private TextArea txtRecado;
    
    // Lógica de preço
    @FXML
    private Label lblRegraPreco;
    
    @FXML
    private Label lblSaboresCount;
    
    @FXML
    private Label lblResumoPizza;
    
    @FXML
    private Label lblValorPizza;
    
    @FXML
    private Label lblValorAdicionais;
    
    @FXML
    private Label lblTotal;
    
    @FXML
    private Button btnVoltar;
    
    @FXML
    private Button btnConfirmar;
    
    @FXML
    private Button btnFechar;
    
    @FXML
    private Accordion accordionPane;
    
    /**
     * Taken from the accordion's first two panes in initialize; they stay null when the accordion
     * has fewer than two panes, and atualizarAccordion then does nothing.
     */
    private TitledPane paneSabores;
    private TitledPane paneAdicionais;
    
    // Estado
    private Produto pizzaSelecionada;
    /**
     * Preferred over SessaoController.pedidoCorrente by getPedidoAtual; stays null unless
     * setPedido was called.
     */
    private Pedido pedido; // Contexto do pedido (recebido no open)
    /**
     * Every flavor for the pizza's size, loaded in setPizza; the width and search handlers skip
     * reloading while it is empty.
     */
    private List<Sabor_pizza> saboresDisponiveis = new ArrayList<>();
    /**
     * Index i holds the flavor of slot i+1; it never grows past totalSabores, because
     * selecionarSabor overwrites index etapaAtual-1 when that index already exists.
     */
    private List<Sabor_pizza> saboresSelecionados = new ArrayList<>();
    /**
     * Selected add-ons in click order, which is also the order of the summary cards and of the
     * order items; kept in step with adicionaisSelecionadosIds, which holds their non-null ids.
     */
    private List<Produto> adicionaisSelecionados = new ArrayList<>();
    /**
     * Result of the last flavor filter, in display order; the ENTER handler picks from it, so it
     * must be refreshed by carregarSabores before ENTER can act on new text.
     */
    private List<Sabor_pizza> saboresFiltradosAtuais = new ArrayList<>();
    /**
     * Result of the last add-on filter; used by the ENTER handler and as the "encontrados" count,
     * which includes items beyond the 30 rendered.
     */
    private List<Produto> adicionaisFiltradosAtuais = new ArrayList<>();
    /**
     * Filled only by irParaAdicionais, so it is empty until every flavor slot has been filled
     * once.
     */
    private List<Produto> adicionaisDisponiveis = new ArrayList<>();
    /**
     * The 1-based slot that the next flavor click fills; the code keeps it between 1 and
     * totalSabores.
     */
    private int etapaAtual = 1;
    /**
     * Replaced by the pizza's flavor count in setPizza; it is also the number of summary slots and
     * the count confirmar requires.
     */
    private int totalSabores = 2;
    /**
     * Compared by string equality everywhere; only the three values in the trailing comment are
     * ever assigned.
     */
    private String faseAtual = "SABORES"; // SABORES, ADICIONAIS, FINAL
    
    // Callback e resultado
    private Consumer<List<Pedido_item>> onPedidoConfirmado;
    /**
     * Set in the success handler of the confirmation task and returned by getResultado.
     */
    private List<Pedido_item> resultadoPedido = null;
    /**
     * Becomes true only when the confirmation task succeeds; open returns null while it is false,
     * which includes closing through fechar.
     */
    private boolean confirmado = false;
    /**
     * Blocks a second confirmation while the background task is still running.
     */
    private boolean confirmacaoEmAndamento = false;
    /**
     * Restored onto the confirm button after the "PROCESSANDO..." label, on success or failure.
     */
    private String textoOriginalBtnConfirmar;
    
    // Debounce para busca (evita processamento a cada tecla)
    private PauseTransition searchDebounce;

    // Debounce para ajuste responsivo de largura em resize de janela
    private PauseTransition resizeSaboresDebounce;
    /**
     * Separate timer for the add-on grid, so a resize in one phase never fires the other phase's
     * reload.
     */
    private PauseTransition resizeAdicionaisDebounce;
    /**
     * Held in fields so limparRecursosController can remove exactly these listener instances from
     * the width properties.
     */
    private ChangeListener<Number> saboresWidthListener;
    private ChangeListener<Number> adicionaisWidthListener;
    /**
     * Fast membership test for selected add-ons, keyed by product id; isAdicionalSelecionado reads
     * only this set, never the list.
     */
    private final Set<Integer> adicionaisSelecionadosIds = new HashSet<>();
    /**
     * One button per flavor id, reused across filtering and resizing so handlers and nodes are not
     * rebuilt; cleared in setPizza because each button shows the price for the current pizza size.
     */
    private final Map<Integer, SaborButtonView> saborButtonsCache = new HashMap<>();
    /**
     * One button per add-on id; cleared every time irParaAdicionais runs, so buttons are rebuilt
     * with the current add-on list.
     */
    private final Map<Integer, AdicionalButtonView> adicionalButtonsCache = new HashMap<>();
    /**
     * One summary card per flavor slot; rebuilt when its size differs from totalSabores, otherwise
     * only the card contents are refreshed.
     */
    private final List<SaborResumoSlotView> saborResumoSlots = new ArrayList<>();
    /**
     * Ids of the selected add-ons joined with "|", used to skip redrawing an unchanged summary;
     * null forces the next redraw because any computed signature is a non-null string.
     */
    private String resumoAdicionaisAssinatura = null;
    
    // Controllers de origem (definem o comportamento ao fechar)
    public static PedidoBalcaoController balcaoController;
    /**
     * Together with balcaoController, decides what fechar does; both are static, shared by all
     * instances, and reset to null by limparRecursosController when the window hides.
     */
    public static HomeController homeController;
    
    // Estilos (para evitar replicação de strings)
    private static final String STYLE_BTN_SABOR = 
        "-fx-background-color: linear-gradient(to bottom, #ffffff, #f8f9fa); " +
        "-fx-border-color: #dee2e6; -fx-border-radius: 12; -fx-background-radius: 12; -fx-padding: 12; -fx-cursor: hand;";
    private static final String STYLE_BTN_SABOR_HOVER = 
        "-fx-background-color: linear-gradient(to bottom, #e8f6ff, #d4edff); " +
        "-fx-border-color: #3498db; -fx-border-width: 2; -fx-border-radius: 12; -fx-background-radius: 12; -fx-padding: 12; -fx-cursor: hand;";
    private static final String STYLE_BTN_ADICIONAL = 
        "-fx-background-color: linear-gradient(to bottom, #ffffff, #f8f9fa); " +
        "-fx-border-color: #e1d5ed; -fx-border-radius: 12; -fx-background-radius: 12; -fx-padding: 12; -fx-cursor: hand;";
    private static final String STYLE_BTN_ADICIONAL_HOVER = 
        "-fx-background-color: linear-gradient(to bottom, #f9f5fc, #f0e6f6); " +
        "-fx-border-color: #9b59b6; -fx-border-width: 2; -fx-border-radius: 12; -fx-background-radius: 12; -fx-padding: 12; -fx-cursor: hand;";
    /**
     * Selected add-ons use a filled background with zero border width, while the hover styles draw
     * a 2 px border.
     */
    private static final String STYLE_BTN_ADICIONAL_SELECTED = 
        "-fx-background-color: linear-gradient(to bottom, #9b59b6, #8e44ad); " +
        "-fx-border-color: #7d3c98; -fx-border-width: 0; -fx-border-radius: 12; -fx-background-radius: 12; -fx-padding: 12; -fx-cursor: hand;";
    
    // Efeitos de sombra (criados uma vez, reutilizados)
    private static final DropShadow SHADOW_NORMAL = criarShadow(8, Color.rgb(0, 0, 0, 0.08), 2);
    /**
     * Shadow effects are built once and shared by every button in the same visual state, so
     * changing state only swaps references.
     */
    private static final DropShadow SHADOW_SABOR_HOVER = criarShadow(12, Color.rgb(52, 152, 219, 0.25), 4);
    private static final DropShadow SHADOW_ADICIONAL_HOVER = criarShadow(12, Color.rgb(155, 89, 182, 0.25), 4);
    private static final DropShadow SHADOW_ADICIONAL_SELECTED = criarShadow(10, Color.rgb(142, 68, 173, 0.35), 4);
    
    /**
     * Helper para criar DropShadow (evita repetição de código)
     */
    private static DropShadow criarShadow(double radius, Color color, double offsetY) {
        // Only radius, color and vertical offset vary between the shared shadows; all other
        // DropShadow settings keep their defaults.
        DropShadow shadow = new DropShadow();
        shadow.setRadius(radius);
        shadow.setColor(color);
        shadow.setOffsetY(offsetY);
        return shadow;
    }
    
    // Configurações de layout
    private static final int BOTOES_POR_LINHA = 4;  // 4 sabores por linha
    /**
     * At most 30 buttons are rendered per grid; with 45 matches the grid shows 30 buttons plus a
     * "+15 sabores. Refine a pesquisa." label.
     */
    private static final int MAX_SABORES_VISIVEIS = 30;  // Limite de sabores para renderizar
    private static final int MAX_ADICIONAIS_VISIVEIS = 30;  // Limite de adicionais para renderizar

    /**
     * Runs during FXMLLoader.load, before open calls setPizza, so it only wires bindings, timers
     * and listeners and reads no pizza state.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Inicialmente mostra sabores, esconde adicionais
        boxSabores.visibleProperty().bind(Bindings.not(boxAdicionais.visibleProperty()));
        // boxSabores is visible exactly when boxAdicionais is not, so setting boxAdicionais
        // visible switches the screen; managed follows visible so a hidden box takes no layout
        // space.
        boxSabores.managedProperty().bind(boxSabores.visibleProperty());
        boxAdicionais.managedProperty().bind(boxAdicionais.visibleProperty());

        // Captured here so confirmar can put the label back after showing "PROCESSANDO...".
        textoOriginalBtnConfirmar = (btnConfirmar != null) ? btnConfirmar.getText() : null;
        
        // Configurar Accordion
        if (accordionPane != null && accordionPane.getPanes().size() >= 2) {
            paneSabores = (TitledPane) accordionPane.getPanes().get(0);
            paneAdicionais = (TitledPane) accordionPane.getPanes().get(1);
            
            // Expandir sabores por padrão
            accordionPane.setExpandedPane(paneSabores);
        }
        
        // Inicializar debounce para busca (150ms de delay)
        searchDebounce = new PauseTransition(Duration.millis(150));
        // After 150 ms without a new keystroke, the grid of the current phase is reloaded with the
        // field's text; in the FINAL phase nothing is reloaded.
        searchDebounce.setOnFinished(e -> {
            if (faseAtual.equals("SABORES")) {
                carregarSabores(getTextoPesquisaAtual());
            } else if (faseAtual.equals("ADICIONAIS")) {
                carregarAdicionaisFiltrados(getTextoPesquisaAtual());
            }
        });

        // Debounce para recalcular largura das cartas apos mudanca de tamanho da janela
        resizeSaboresDebounce = new PauseTransition(Duration.millis(100));
        // Rebuilds the flavor grid so cached buttons get the width recomputed for the new
        // container size.
        resizeSaboresDebounce.setOnFinished(e -> {
            if (!saboresDisponiveis.isEmpty() && faseAtual.equals("SABORES")) {
                carregarSabores(getTextoPesquisaAtual());
            }
        });

        resizeAdicionaisDebounce = new PauseTransition(Duration.millis(100));
        resizeAdicionaisDebounce.setOnFinished(e -> {
            if (!adicionaisDisponiveis.isEmpty() && faseAtual.equals("ADICIONAIS")) {
                carregarAdicionaisFiltrados(getTextoPesquisaAtual());
            }
        });

        if (flowSabores != null) {
            // Only positive widths with data loaded in the matching phase count; stop plus
            // playFromStart restarts the timer, so a burst of resize events ends in a single
            // reload 100 ms after the last one.
            saboresWidthListener = (obs, oldVal, newVal) -> {
                if (newVal.doubleValue() > 0 && !saboresDisponiveis.isEmpty() && faseAtual.equals("SABORES")) {
                    resizeSaboresDebounce.stop();
                    resizeSaboresDebounce.playFromStart();
                }
            };
            flowSabores.widthProperty().addListener(saboresWidthListener);
        }

        if (flowAdicionais != null) {
            adicionaisWidthListener = (obs, oldVal, newVal) -> {
                // Same rule as the flavor listener, for the add-on grid during the ADICIONAIS
                // phase.
                if (newVal.doubleValue() > 0 && !adicionaisDisponiveis.isEmpty() && faseAtual.equals("ADICIONAIS")) {
                    resizeAdicionaisDebounce.stop();
                    resizeAdicionaisDebounce.playFromStart();
                }
            };
            flowAdicionais.widthProperty().addListener(adicionaisWidthListener);
        }
    }
    
    /**
     * Expande a seção correspondente na Accordion
     */
    private void atualizarAccordion() {
        // Needs both panes found in initialize; otherwise the accordion is left as it is.
        if (accordionPane == null || paneSabores == null || paneAdicionais == null) return;
        
        // FINAL expands the add-on pane too, since the final summary follows the add-on step.
        switch (faseAtual) {
            case "SABORES":
                accordionPane.setExpandedPane(paneSabores);
                break;
            case "ADICIONAIS":
            case "FINAL":
                accordionPane.setExpandedPane(paneAdicionais);
                break;
        }
    }

    /**
     * Configura a pizza a ser montada
     *
     * @param pizza Produto pizza selecionado
     */
    public void setPizza(Produto pizza) {
        // Entry point for a new pizza and must run before the user interacts; it resets every
        // selection, cache and result flag, and dereferences pizza at once, so a null pizza throws
        // here.
        this.pizzaSelecionada = pizza;
        this.totalSabores = pizza.getNumero_sabores();
        this.etapaAtual = 1;
        this.faseAtual = "SABORES";
        this.saboresSelecionados.clear();
        this.adicionaisSelecionados.clear();
        this.adicionaisSelecionadosIds.clear();
        // The button caches are cleared because each cached button shows a price computed for the
        // previous pizza's size.
        this.saborButtonsCache.clear();
        this.adicionalButtonsCache.clear();
        this.saborResumoSlots.clear();
        resumoAdicionaisAssinatura = null;
        this.resultadoPedido = null;
        this.confirmado = false;
        this.confirmacaoEmAndamento = false;

        // Atualiza labels
        lblTituloPizza.setText("MONTAR PIZZA");
        lblDescricaoPizza.setText(pizza.getDescricao() + " - " + pizza.getTamanho_pizza());
        
        if (lblResumoPizza != null) {
            // For a pizza with size "Grande" and 2 flavors this reads "Grande - 2 Sabores"; a
            // single flavor drops the plural.
            String descPizza = pizza.getTamanho_pizza() + " - " + totalSabores + " Sabor" + (totalSabores > 1 ? "es" : "");
            lblResumoPizza.setText(descPizza);
        }
        
        // Atualiza labels de regra e contagem
        atualizarRegraPrecoLabel();
        atualizarSaboresCountLabel();

        // Carrega sabores disponíveis
        saboresDisponiveis = SessaoController.defaultDao.produtoDao.listarSabores(pizza.getTamanho_pizza());
        saboresDisponiveis.sort(Comparator.comparing(Sabor_pizza::getDescricao));
        // Order matters: atualizarEtapa needs the new totalSabores, and the summary slots must
        // exist before atualizarSaboresSelecionados fills them.
        atualizarEtapa();
        inicializarResumoSaboresEstrutura();
        carregarSabores("");
        atualizarSaboresSelecionados();
    }

    /**
     * Configura o pedido (contexto) para montagem de pizza
     *
     * @param pedido Pedido atual
     */
    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }
    
    /**
     * Retorna o pedido atual (usa campo local ou variável global)
     */
    private Pedido getPedidoAtual() {
        // The pedido passed to open wins; the session's current order is used only when none was
        // set.
        return (this.pedido != null) ? this.pedido : SessaoController.pedidoCorrente;
    }
    
    /**
     * Verifica se a mesa está na faixa sem taxa de serviço
     */
    private boolean isMesaSemTaxa() {
        // Example: table "12", range 10 to 20 gives true; a missing table, missing parameters, a
        // null bound, or a non-numeric table number that makes parseInt throw all give false.
        try {
            if (SessaoController.mesaCorrente == null || SessaoController.parametroEmpresaLogado == null) {
                return false;
            }
            
            int numeroMesa = Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa());
            Integer inicio = SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa();
            Integer fim = SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa();
            
            if (inicio == null || fim == null) {
                return false;
            }
            
            return numeroMesa >= inicio && numeroMesa <= fim;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Atualiza o label de regra de preço baseado nos sabores selecionados.
     */
    private void atualizarRegraPrecoLabel() {
        if (lblRegraPreco == null) return;
        
        // Any single flavor with rule "M" switches the label, matching the rule calcularValorPizza
        // applies to the price.
        boolean temRegraMaior = saboresSelecionados.stream()
                .anyMatch(sp -> "M".equals(sp.getRegra_preco()));
        
        if (temRegraMaior) {
            lblRegraPreco.setText("Maior Valor");
            lblRegraPreco.setStyle("-fx-font-size: 11px; -fx-text-fill: white; " +
                    "-fx-background-color: #e67e22; -fx-background-radius: 10; -fx-padding: 3 8;");
        } else {
            lblRegraPreco.setText("Proporcional");
            lblRegraPreco.setStyle("-fx-font-size: 11px; -fx-text-fill: white; " +
                    "-fx-background-color: #3498db; -fx-background-radius: 10; -fx-padding: 3 8;");
        }
    }
    
    /**
     * Atualiza o label de contagem de sabores selecionados.
     */
    private void atualizarSaboresCountLabel() {
        if (lblSaboresCount == null) return;
        // Shows selected over required, e.g. "1/3" after the first of three flavors.
        lblSaboresCount.setText(saboresSelecionados.size() + "/" + totalSabores);
    }

    /**
     * Atualiza a indicação visual da etapa atual
     */
    private void atualizarEtapa() {
        // The three branches set progress text and badge color for the current phase; in the
        // flavor phase the slot number comes from etapaAtual, e.g. "Sabor 2" / "de 3".
        if (faseAtual.equals("SABORES")) {
            lblProgressoAtual.setText("Sabor " + etapaAtual);
            lblProgressoTotal.setText("de " + totalSabores);
            lblEtapaAtual.setText("SELECIONE O SABOR " + etapaAtual);
            lblProgressoAtual.setStyle(
                    "-fx-background-color: #3498db; -fx-background-radius: 15; " +
                            "-fx-padding: 8 16; -fx-text-fill: white; -fx-font-weight: bold; -fx-font-size: 13px;"
            );
        } else if (faseAtual.equals("ADICIONAIS")) {
            lblProgressoAtual.setText("Adicionais");
            lblProgressoTotal.setText("(opcional)");
            lblEtapaAtual.setText("DESEJA ADICIONAR ALGO?");
            lblProgressoAtual.setStyle(
                    "-fx-background-color: #9b59b6; -fx-background-radius: 15; " +
                            "-fx-padding: 8 16; -fx-text-fill: white; -fx-font-weight: bold; -fx-font-size: 13px;"
            );
        } else {
            lblProgressoAtual.setText("Finalizar");
            lblProgressoTotal.setText("");
            lblEtapaAtual.setText("CONFIRME SEU PEDIDO");
            lblProgressoAtual.setStyle(
                    "-fx-background-color: #27ae60; -fx-background-radius: 15; " +
                            "-fx-padding: 8 16; -fx-text-fill: white; -fx-font-weight: bold; -fx-font-size: 13px;"
            );
        }
        
        // Atualiza Accordion
        atualizarAccordion();
    }

    /**
     * Carrega os sabores disponíveis no FlowPane com filtro opcional
     *
     * @param filtro Texto para filtrar sabores (vazio = todos)
     */
    private void carregarSabores(String filtro) {
        // The filter is trimmed and uppercased and the description is uppercased too, so
        // description matching is a case-insensitive substring test; id matching is exact, so "12"
        // matches id 12 but not id 120 by id.
        String filtroUpper = filtro != null ? filtro.toUpperCase().trim() : "";
        
        // Filtra sabores
        saboresFiltradosAtuais = saboresDisponiveis.stream()
                .filter(sp -> {
                    if (filtroUpper.isEmpty()) return true;
                    // Verifica descrição OU ID
                    boolean matchDescricao = sp.getDescricao().toUpperCase().contains(filtroUpper);
                    boolean matchId = sp.getId_sabor_pizza() != null && 
                            sp.getId_sabor_pizza().toString().equals(filtroUpper);
                    return matchDescricao || matchId;
                })
                .sorted((s1, s2) -> {
                    // Prioriza match exato de ID
                    boolean s1ExactMatch = s1.getId_sabor_pizza() != null && 
                            s1.getId_sabor_pizza().toString().equals(filtroUpper);
                    boolean s2ExactMatch = s2.getId_sabor_pizza() != null && 
                            s2.getId_sabor_pizza().toString().equals(filtroUpper);
                    // Exact id matches come first, then alphabetical order; with an empty filter
                    // no id equals "", so the grid is purely alphabetical.
                    if (s1ExactMatch && !s2ExactMatch) return -1;
                    if (!s1ExactMatch && s2ExactMatch) return 1;
                    // Depois ordena por descrição
                    return s1.getDescricao().compareTo(s2.getDescricao());
                })
                .collect(Collectors.toList());
        
        int totalFiltrados = saboresFiltradosAtuais.size();
        int itemsToShow = Math.min(totalFiltrados, MAX_SABORES_VISIVEIS);
        // Flavor buttons never get narrower than 145 px; see calcularLarguraBotao for how the
        // width is derived.
        double larguraBotao = calcularLarguraBotao(flowSabores, scrollSabores, 145);

        List<Node> nodes = new ArrayList<>(itemsToShow + 1);
        for (int i = 0; i < itemsToShow; i++) {
            Sabor_pizza sabor = saboresFiltradosAtuais.get(i);
            if (sabor.getId_sabor_pizza() != null) {
                // A button is built only on first sight of an id and reused afterwards; flavors
                // with a null id are filtered out of the grid and never get a button.
                SaborButtonView view = saborButtonsCache.computeIfAbsent(
                        sabor.getId_sabor_pizza(),
                        ignored -> criarBotaoSabor(sabor, larguraBotao)
                );
                // Cached buttons are resized on every load because the container width may have
                // changed since they were created.
                atualizarDimensaoBotaoSabor(view, larguraBotao);
                nodes.add(view.button);
            }
        }

        // Only shown when more matches exist than the 30 rendered buttons.
        if (totalFiltrados > MAX_SABORES_VISIVEIS) {
            Label lblMais = new Label("+" + (totalFiltrados - MAX_SABORES_VISIVEIS) + " sabores. Refine a pesquisa.");
            lblMais.setStyle("-fx-text-fill: #7f8c8d; -fx-font-size: 12px; -fx-font-style: italic; -fx-padding: 10;");
            nodes.add(lblMais);
        }

        // The "not found" label appears only for a non-empty filter; an empty list with no filter
        // leaves the grid blank.
        if (saboresFiltradosAtuais.isEmpty() && !filtroUpper.isEmpty()) {
            Label lblVazio = new Label("Nenhum sabor encontrado");
            lblVazio.setStyle("-fx-text-fill: #95a5a6; -fx-font-size: 16px; -fx-padding: 20;");
            nodes.add(lblVazio);
        }

        // setAll replaces the whole child list in one change instead of clearing and adding node
        // by node.
        flowSabores.getChildren().setAll(nodes);
    }

    /**
     * Cria um botão de sabor com largura personalizada (para layout responsivo)
     *
     * @param sabor Sabor da pizza
     * @param largura Largura do botão em pixels
     * @return Botão configurado
     */
    private SaborButtonView criarBotaoSabor(Sabor_pizza sabor, double largura) {
        // The price is computed once when the button is built; the cached button keeps it until
        // setPizza clears the cache.
        BigDecimal valor = PizzariaUtil.valorPeloTamanho(sabor, pizzaSelecionada);

        // Container vertical para organizar elementos
        VBox content = new VBox(6);
        content.setAlignment(Pos.CENTER);

        // Nome do sabor (texto grande e centralizado)
        Label lblNome = new Label(sabor.getDescricao());
        lblNome.setStyle(
                "-fx-font-size: 13px; " +
                        "-fx-font-weight: bold; " +
                        "-fx-text-fill: #2c3e50; " +
                        "-fx-line-spacing: 2;"
        );
        lblNome.setWrapText(true);
        lblNome.setAlignment(Pos.CENTER);
        lblNome.setMinHeight(Region.USE_PREF_SIZE);

        // Valor do sabor
        Label lblValor = new Label(OUtils.formataParaMoeda(valor));
        lblValor.setStyle(
                "-fx-font-size: 13px; " +
                        "-fx-font-weight: bold; " +
                        "-fx-text-fill: #27ae60;"
        );

        // Código do sabor
        Label lblCodigo = new Label("#" + sabor.getId_sabor_pizza());
        lblCodigo.setStyle(
                "-fx-font-size: 10px; " +
                        "-fx-text-fill: #adb5bd;"
        );

        content.getChildren().addAll(lblNome, lblValor, lblCodigo);

        // Botão
        Button btn = new Button();
        btn.setGraphic(content);
        // Hover and exit handlers below swap between this style and the hover style, with the
        // matching shared shadow.
        btn.setStyle(STYLE_BTN_SABOR);
        btn.setPrefHeight(110);
        btn.setMinHeight(100);
        btn.setEffect(SHADOW_NORMAL);

        // Desabilita foco do botão (não vai para tabulação)
        btn.setFocusTraversable(false);

        // Hover effect - usa constantes pré-criadas
        btn.setOnMouseEntered(e -> {
            btn.setStyle(STYLE_BTN_SABOR_HOVER);
            btn.setEffect(SHADOW_SABOR_HOVER);
        });
        btn.setOnMouseExited(e -> {
            btn.setStyle(STYLE_BTN_SABOR);
            btn.setEffect(SHADOW_NORMAL);
        });

        // Clique
        btn.setOnAction(e -> selecionarSabor(sabor));

        SaborButtonView view = new SaborButtonView(sabor, btn, content, lblNome, lblValor, lblCodigo);
        // Width is applied through the same method used when reusing cached buttons, so new and
        // reused buttons size alike.
        atualizarDimensaoBotaoSabor(view, largura);
        return view;
    }

    /**
     * The button width is pinned by equal pref, min and max; the content is 24 px narrower to
     * leave room for the 12 px padding on each side in the style, and the name label 10 px
     * narrower again so it wraps. Example: width 186 gives content 162 and name 152.
     */
    private void atualizarDimensaoBotaoSabor(SaborButtonView view, double largura) {
        double contentWidth = largura - 24;
        view.content.setPrefWidth(contentWidth);
        view.content.setMinWidth(contentWidth);
        view.lblNome.setMaxWidth(contentWidth - 10);
        view.button.setPrefWidth(largura);
        view.button.setMinWidth(largura);
        view.button.setMaxWidth(largura);
    }

    /**
     * Seleciona um sabor e avança para a próxima etapa
     *
     * @param sabor Sabor selecionado
     */
    private void selecionarSabor(Sabor_pizza sabor) {
        // Clicks are ignored once etapaAtual is past totalSabores, which the code otherwise keeps
        // from happening.
        if (etapaAtual <= totalSabores) {
            // Substitui a seleção da etapa atual se ela já existir
            if (saboresSelecionados.size() >= etapaAtual) {
                // Overwrites a slot reached by voltar instead of appending; e.g. with [A, B]
                // chosen and etapaAtual moved back to 1, clicking C gives [C, B] and then moves to
                // slot 2.
                saboresSelecionados.set(etapaAtual - 1, sabor);
            } else {
                saboresSelecionados.add(sabor);
            }
            atualizarSaboresSelecionados();
            atualizarTotais();

            // Avança para próxima etapa ou adicionais
            if (etapaAtual < totalSabores) {
                // Not the last slot: move on, clear the search and reload the full grid; the last
                // slot goes to irParaAdicionais, which fetches add-ons and enables confirmation.
                etapaAtual++;
                atualizarEtapa();
                // Limpa pesquisa e requer foco automaticamente
                txtPesquisaSabor.clear();
                carregarSabores("");
                txtPesquisaSabor.requestFocus();
            } else {
                // Todos os sabores selecionados, vai para adicionais
                irParaAdicionais();
            }
        }
    }

    /**
     * Atualiza a lista de sabores selecionados no resumo
     */
    private void atualizarSaboresSelecionados() {
        // Rebuilds the cards when the slot count no longer matches the pizza's flavor count;
        // otherwise the existing cards are refreshed in place.
        if (saborResumoSlots.size() != totalSabores) {
            inicializarResumoSaboresEstrutura();
        }

        for (int i = 0; i < totalSabores; i++) {
            SaborResumoSlotView slot = saborResumoSlots.get(i);
            // Slots past the selected flavors get null and are drawn as pending placeholders.
            Sabor_pizza sabor = i < saboresSelecionados.size() ? saboresSelecionados.get(i) : null;
            atualizarCardSaborSelecionado(slot, sabor);
        }
        
        // Atualiza contagem de sabores e regra de preço
        atualizarSaboresCountLabel();
        atualizarRegraPrecoLabel();
    }

    /**
     * Builds one card per slot with a number badge, an info box and a remove button; each remove
     * button is bound to its own slot index.
     */
    private void inicializarResumoSaboresEstrutura() {
        vboxSaboresSelecionados.getChildren().clear();
        saborResumoSlots.clear();

        for (int i = 0; i < totalSabores; i++) {
            HBox card = new HBox(10);
            card.setAlignment(Pos.CENTER_LEFT);
            card.setPadding(new Insets(10, 15, 10, 15));

            Label lblNumero = new Label(String.valueOf(i + 1));
            lblNumero.setPrefWidth(30);
            lblNumero.setPrefHeight(30);
            lblNumero.setAlignment(Pos.CENTER);

            VBox vboxInfo = new VBox(2);
            HBox.setHgrow(vboxInfo, Priority.ALWAYS);

            Button btnRemover = new Button("X");
            btnRemover.setStyle("-fx-background-color: #e74c3c; -fx-text-fill: white; " +
                    "-fx-font-weight: bold; -fx-background-radius: 15; -fx-cursor: hand;");
            btnRemover.setPrefSize(30, 30);
            btnRemover.setMinSize(30, 30);
            // Copy of the loop index so the lambda captures the value for this slot rather than
            // the changing loop variable.
            int index = i;
            btnRemover.setOnAction(e -> removerSabor(index));

            card.getChildren().addAll(lblNumero, vboxInfo, btnRemover);
            vboxSaboresSelecionados.getChildren().add(card);
            saborResumoSlots.add(new SaborResumoSlotView(card, lblNumero, vboxInfo, btnRemover, i));
        }
    }

    /**
     * Fills a card either with the chosen flavor's name and size price or with a dashed pending
     * placeholder, clearing the previous contents first.
     */
    private void atualizarCardSaborSelecionado(SaborResumoSlotView slot, Sabor_pizza sabor) {
        slot.boxInfo.getChildren().clear();

        if (sabor != null) {
            slot.card.setStyle("-fx-background-color: #e8f8f5; -fx-background-radius: 8; " +
                    "-fx-border-color: #27ae60; -fx-border-radius: 8;");
            slot.lblNumero.setStyle("-fx-background-color: #27ae60; -fx-background-radius: 15; " +
                    "-fx-text-fill: white; -fx-font-weight: bold;");

            Label lblNome = new Label(sabor.getDescricao());
            lblNome.setStyle("-fx-font-size: 14px; -fx-font-weight: bold; -fx-text-fill: #2c3e50;");
            BigDecimal valor = PizzariaUtil.valorPeloTamanho(sabor, pizzaSelecionada);
            Label lblValor = new Label(OUtils.formataParaMoeda(valor));
            lblValor.setStyle("-fx-font-size: 12px; -fx-text-fill: #27ae60;");
            slot.boxInfo.getChildren().addAll(lblNome, lblValor);

            // The remove button is shown and takes layout space only for filled slots.
            slot.btnRemover.setVisible(true);
            slot.btnRemover.setManaged(true);
            return;
        }

        // Placeholder numbering is 1-based: the slot with index 1 reads "Sabor 2 - Aguardando
        // selecao".
        int numero = slot.index + 1;
        slot.card.setStyle("-fx-background-color: #f8f9fa; -fx-background-radius: 8; " +
                "-fx-border-color: #e1e8ed; -fx-border-radius: 8; -fx-border-style: dashed;");
        slot.lblNumero.setStyle("-fx-background-color: #bdc3c7; -fx-background-radius: 15; " +
                "-fx-text-fill: white; -fx-font-weight: bold;");

        Label lblPendente = new Label("Sabor " + numero + " - Aguardando selecao");
        lblPendente.setStyle("-fx-font-size: 13px; -fx-text-fill: #95a5a6;");
        slot.boxInfo.getChildren().add(lblPendente);

        slot.btnRemover.setVisible(false);
        slot.btnRemover.setManaged(false);
    }

    /**
     * Remove um sabor da seleção e permite re-selecionar
     *
     * @param index Índice do sabor a remover
     */
    private void removerSabor(int index) {
        // Later flavors shift left and the next click fills the first empty slot; e.g. three slots
        // with [A, B, C], removing index 0 gives [B, C] and etapaAtual 3. Indices of empty slots
        // are ignored.
        if (index >= 0 && index < saboresSelecionados.size()) {
            saboresSelecionados.remove(index);
            
            // Volta para fase de sabores
            faseAtual = "SABORES";
            etapaAtual = saboresSelecionados.size() + 1;
            // Keeps etapaAtual at most totalSabores.
            if (etapaAtual > totalSabores) {
                etapaAtual = totalSabores;
            }
            
            // Oculta adicionais e final
            boxAdicionais.setVisible(false);
            // Hiding the add-on box also shows the flavor box through the binding set in
            // initialize; the final box is hidden and unmanaged.
            boxFinal.setVisible(false);
            boxFinal.setManaged(false);
            // Confirmation stays disabled until all slots are filled again, which runs
            // irParaAdicionais once more.
            btnConfirmar.setDisable(true);
            
            // Atualiza placeholder
            txtPesquisaSabor.setPromptText("Digite codigo ou nome do sabor...");
            txtPesquisaSabor.clear();
            
            atualizarEtapa();
            atualizarSaboresSelecionados();
            atualizarTotais();
            // Selected add-ons are kept and reappear when the flavor slots are filled again.
            carregarSabores("");
        }
    }

    /**
     * Avança para a fase de adicionais (opcional)
     */
    private void irParaAdicionais() {
        // Lista adicionais compatíveis com o tamanho
        List<Produto> adicionais = SessaoController.defaultDao.produtoDao.listarAdicionais(pizzaSelecionada);
        
        // Filtrar adicionais pelo tamanho da pizza (adicional_tamanho)
        adicionaisDisponiveis = adicionais.stream()
                .filter(p -> {
                    // Se adicional_tamanho é null ou vazio, aplica para TODOS os tamanhos
                    if (p.getAdicional_tamanho() == null || p.getAdicional_tamanho().isEmpty()) {
                        // A null or empty size list means the add-on applies to every pizza size.
                        return true;
                    }
                    // Se tem tamanho definido, verifica se contém o tamanho da pizza selecionada
                    // adicional_tamanho pode ser "Pequena,Media,Grande" ou apenas "Grande"
                    String[] filtro = p.getAdicional_tamanho().split(",");
                    // Entries are trimmed before comparison, so "Pequena, Grande" matches a
                    // "Grande" pizza; an empty entry, as in ",Grande", matches every size, while a
                    // trailing comma yields no empty entry because split drops trailing empties.
                    return Arrays.stream(filtro)
                            .anyMatch(t -> t.trim().equals(pizzaSelecionada.getTamanho_pizza()) || 
                                           t.trim().isEmpty());
                })
                .collect(Collectors.toList());
        
        // Buttons are rebuilt for the new add-on list, and the id set is rebuilt from the list so
        // that add-ons kept after going back to flavors show as selected.
        adicionalButtonsCache.clear();
        adicionaisSelecionadosIds.clear();
        for (Produto adicionalSelecionado : adicionaisSelecionados) {
            if (adicionalSelecionado != null && adicionalSelecionado.getId_produto() != null) {
                adicionaisSelecionadosIds.add(adicionalSelecionado.getId_produto());
            }
        }

        // Se tem adicionais compatíveis, mostra a seção
        if (!adicionaisDisponiveis.isEmpty()) {
            // With compatible add-ons, the phase switches and the shared search field is
            // repurposed for add-ons with a fresh placeholder and focus.
            faseAtual = "ADICIONAIS";
            atualizarEtapa();
            boxAdicionais.setVisible(true);
            carregarAdicionaisFiltrados("");
            atualizarResumoAdicionais();
            // Atualiza placeholder do campo de pesquisa
            txtPesquisaSabor.setPromptText("Digite codigo ou nome do adicional...");
            txtPesquisaSabor.clear();
            txtPesquisaSabor.requestFocus();
        } else {
            // Sem adicionais, vai direto para resumo final
            faseAtual = "FINAL";
            // No compatible add-on: skip straight to FINAL, leaving the add-on box hidden.
            atualizarEtapa();
        }
        
        // Mostra resumo final
        boxFinal.setVisible(true);
        // Both branches end here, so reaching this method is what enables confirmation.
        boxFinal.setManaged(true);
        btnConfirmar.setDisable(false);
    }

    /**
     * Cria um botão de adicional
     * Layout: Nome, Preço, indicador de seleção e código
     *
     * @param adicional Adicional
     * @param largura Largura do botão em pixels
     * @return Botão configurado
     */
    private AdicionalButtonView criarBotaoAdicional(Produto adicional, double largura) {
        // Initial colors use the selection state at creation; atualizarEstadoBotaoAdicional at the
        // end applies the same state again along with the check mark's visibility.
        boolean selecionado = isAdicionalSelecionado(adicional);
        double contentWidth = largura - 24;

        VBox content = new VBox(6);
        content.setAlignment(Pos.CENTER);
        content.setPrefWidth(contentWidth);
        content.setMinWidth(contentWidth);

        // Nome do adicional (grande, centralizado)
        Label lblNome = new Label(adicional.getDescricao());
        lblNome.setStyle("-fx-font-size: 13px; -fx-font-weight: bold; -fx-text-fill: " + (selecionado ? "white" : "#2c3e50") + "; " +
                "-fx-line-spacing: 2;");
        lblNome.setWrapText(true);
        lblNome.setAlignment(Pos.CENTER);
        lblNome.setMaxWidth(contentWidth - 10);
        lblNome.setMinHeight(Region.USE_PREF_SIZE);
        
        // Preço do adicional
        Label lblValor = new Label("+" + OUtils.formataParaMoeda(adicional.getPreco()));
        lblValor.setStyle("-fx-font-size: 13px; -fx-font-weight: bold; -fx-text-fill: " + (selecionado ? "#e8daef" : "#9b59b6") + ";");

        // Código do adicional
        Label lblCodigo = new Label("#" + adicional.getId_produto());
        lblCodigo.setStyle("-fx-font-size: 10px; -fx-text-fill: " + (selecionado ? "rgba(255,255,255,0.7)" : "#adb5bd") + ";");

        // Indicador de check quando selecionado
        Label lblCheck = new Label("\u2713");
        // The check mark is always created and is only made visible and managed for selected
        // add-ons.
        lblCheck.setStyle("-fx-font-size: 12px; -fx-font-weight: bold; -fx-text-fill: white; " +
                "-fx-background-color: #27ae60; -fx-background-radius: 12; -fx-padding: 3 10;");
        lblCheck.setAlignment(Pos.CENTER);

        content.getChildren().addAll(lblNome, lblValor, lblCheck, lblCodigo);

        // Botão
        Button btn = new Button();
        btn.setGraphic(content);

        btn.setStyle(selecionado ? STYLE_BTN_ADICIONAL_SELECTED : STYLE_BTN_ADICIONAL);
        btn.setPrefHeight(110);
        btn.setMinHeight(100);
        btn.setEffect(selecionado ? SHADOW_ADICIONAL_SELECTED : SHADOW_NORMAL);

        // Desabilita foco do botão (não vai para tabulação)
        btn.setFocusTraversable(false);

        // Hover effect (só aplica se não selecionado)
        btn.setOnMouseEntered(e -> {
            // Hover styling applies only to unselected add-ons, so a selected button keeps its
            // selected look under the mouse.
            if (!isAdicionalSelecionado(adicional)) {
                btn.setStyle(STYLE_BTN_ADICIONAL_HOVER);
                btn.setEffect(SHADOW_ADICIONAL_HOVER);
            }
        });
        btn.setOnMouseExited(e -> {
            // On exit the style is recomputed from the current selection through the cached view
            // for this id.
            atualizarEstadoBotaoAdicionalById(adicional.getId_produto());
        });

        // Clique para toggle
        btn.setOnAction(e -> toggleAdicional(adicional));

        AdicionalButtonView view = new AdicionalButtonView(adicional, btn, content, lblNome, lblValor, lblCodigo, lblCheck);
        // Same width rules as the flavor buttons: pinned button width, content 24 px narrower,
        // name 10 px narrower again.
        atualizarDimensaoBotaoAdicional(view, largura);
        atualizarEstadoBotaoAdicional(view);
        return view;
    }

    /**
     * Null-safe and based only on the id set, so an add-on without an id never counts as selected
     * here.
     */
    private boolean isAdicionalSelecionado(Produto adicional) {
        return adicional != null && adicional.getId_produto() != null
                && adicionaisSelecionadosIds.contains(adicional.getId_produto());
    }

    /**
     * Mirrors atualizarDimensaoBotaoSabor for add-on buttons, so both grids size their cards
     * alike.
     */
    private void atualizarDimensaoBotaoAdicional(AdicionalButtonView view, double largura) {
        double contentWidth = largura - 24;
        view.content.setPrefWidth(contentWidth);
        view.content.setMinWidth(contentWidth);
        view.lblNome.setMaxWidth(contentWidth - 10);
        view.button.setPrefWidth(largura);
        view.button.setMinWidth(largura);
        view.button.setMaxWidth(largura);
    }

    /**
     * Ids with no cached button are ignored; such add-ons get their state when
     * carregarAdicionaisFiltrados renders them.
     */
    private void atualizarEstadoBotaoAdicionalById(Integer idProduto) {
        if (idProduto == null) {
            return;
        }
        AdicionalButtonView view = adicionalButtonsCache.get(idProduto);
        if (view != null) {
            atualizarEstadoBotaoAdicional(view);
        }
    }

    /**
     * Selected add-ons get light text on the filled style and a visible check mark; unselected
     * ones get dark text, the plain style and no check mark.
     */
    private void atualizarEstadoBotaoAdicional(AdicionalButtonView view) {
        boolean selecionado = isAdicionalSelecionado(view.adicional);

        view.lblNome.setStyle("-fx-font-size: 13px; -fx-font-weight: bold; -fx-text-fill: " + (selecionado ? "white" : "#2c3e50") + "; " +
                "-fx-line-spacing: 2;");
        view.lblValor.setStyle("-fx-font-size: 13px; -fx-font-weight: bold; -fx-text-fill: " + (selecionado ? "#e8daef" : "#9b59b6") + ";");
        view.lblCodigo.setStyle("-fx-font-size: 10px; -fx-text-fill: " + (selecionado ? "rgba(255,255,255,0.7)" : "#adb5bd") + ";");

        view.lblCheck.setVisible(selecionado);
        view.lblCheck.setManaged(selecionado);

        if (selecionado) {
            view.button.setStyle(STYLE_BTN_ADICIONAL_SELECTED);
            view.button.setEffect(SHADOW_ADICIONAL_SELECTED);
        } else {
            view.button.setStyle(STYLE_BTN_ADICIONAL);
            view.button.setEffect(SHADOW_NORMAL);
        }
    }

    /**
     * Only the changed buttons are restyled instead of the whole grid.
     */
    private void atualizarBotoesAdicionaisAlterados(Set<Integer> idsAlterados) {
        if (idsAlterados == null || idsAlterados.isEmpty()) {
            return;
        }
        for (Integer id : idsAlterados) {
            atualizarEstadoBotaoAdicionalById(id);
        }
    }

    /**
     * Atualiza os totais de valores
     */
    private void atualizarTotais() {
        // Example: pizza 45.00 plus add-ons 5.00 and 3.50 gives 8.50 for add-ons and a 53.50
        // total; add-ons without a price count as nothing.
        BigDecimal valorPizza = calcularValorPizza();
        BigDecimal valorAdicionais = adicionaisSelecionados.stream()
                .map(Produto::getPreco)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal total = valorPizza.add(valorAdicionais);

        lblValorPizza.setText(OUtils.formataParaMoeda(valorPizza));
        lblValorAdicionais.setText(OUtils.formataParaMoeda(valorAdicionais));
        lblTotal.setText(OUtils.formataParaMoeda(total));
    }

    /**
     * Calcula o valor da pizza baseado nos sabores selecionados
     *
     * @return Valor da pizza
     */
    private BigDecimal calcularValorPizza() {
        // Reads the live selection; the background task uses the overload with a snapshot instead.
        return calcularValorPizza(saboresSelecionados);
    }

    /**
     * Calcula o valor da pizza para um snapshot de sabores (usado também fora da thread da UI)
     *
     * @param saboresBase Lista de sabores base
     * @return Valor calculado
     */
    private BigDecimal calcularValorPizza(List<Sabor_pizza> saboresBase) {
        // Zero for no flavors or no pizza. The list is a parameter so the worker thread can use a
        // copy; pizzaSelecionada is still read from the field.
        if (saboresBase == null || saboresBase.isEmpty() || pizzaSelecionada == null) {
            return BigDecimal.ZERO;
        }

        // One flavor with rule "M" makes the whole pizza use the highest price, regardless of the
        // other flavors' rules.
        String regraTratada = "P";
        for (Sabor_pizza sp : saboresBase) {
            if ("M".equals(sp.getRegra_preco())) {
                regraTratada = "M";
                break;
            }
        }

        BigDecimal total = BigDecimal.ZERO;
        BigDecimal maior = BigDecimal.ZERO;

        for (Sabor_pizza sp : saboresBase) {
            BigDecimal valor = PizzariaUtil.valorPeloTamanho(sp, pizzaSelecionada);
            // A missing price counts as zero yet still counts in the divisor: 40.00 and null give
            // 20.00 under the average rule.
            if (valor == null) {
                valor = BigDecimal.ZERO;
            }
            total = total.add(valor);
            if (valor.compareTo(maior) > 0) {
                maior = valor;
            }
        }

        // M = maior valor, P = proporcional (média)
        if ("M".equals(regraTratada)) {
            return maior;
        }

        // Average rounded to 2 places HALF_UP: 40.00 and 50.00 give 45.00; 10.00, 10.00 and 11.00
        // give 31.00 / 3 = 10.33.
        return total.divide(new BigDecimal(saboresBase.size()), 2, java.math.RoundingMode.HALF_UP);
    }

    /**
     * Handler para filtrar itens com debounce (evita processamento a cada tecla)
     *
     * @param event Evento de teclado
     */
    @FXML
    private void onPesquisaSabor(KeyEvent event) {
        // Inicia/reinicia o timer de debounce (150ms)
        if (searchDebounce == null) {
            // Ignores keys that arrive before initialize has created the timer.
            return;
        }
        // Each keystroke restarts the 150 ms wait, so only the last key of a burst triggers a grid
        // reload.
        searchDebounce.stop();
        searchDebounce.playFromStart();
    }
    
    /**
     * Handler para tecla ENTER no campo de pesquisa
     * Seleciona automaticamente se houver apenas 1 resultado ou se for ID exato
     */
    @FXML
    private void onPesquisaKeyPressed(KeyEvent event) {
        // ENTER reads the filtered lists from the last grid refresh, which can lag the typed text
        // by up to the 150 ms debounce.
        if (event.getCode() == KeyCode.ENTER) {
            String filtro = txtPesquisaSabor.getText().trim();
            
            // Fase de sabores
            if (faseAtual.equals("SABORES")) {
                // 1 único resultado: seleciona direto
                if (saboresFiltradosAtuais.size() == 1) {
                    // A single match is chosen whatever the text, including an empty field when
                    // only one flavor exists.
                    selecionarSabor(saboresFiltradosAtuais.get(0));
                    txtPesquisaSabor.clear();
                    event.consume();
                    return;
                }
                
                // Filtro por ID: procura match exato
                if (!filtro.isEmpty()) {
                    // Among several matches, a flavor whose id equals the typed text wins; e.g.
                    // "12" may match id 12 and descriptions containing "12", and id 12 is chosen.
                    Sabor_pizza matchExato = saboresFiltradosAtuais.stream()
                            .filter(sp -> sp.getId_sabor_pizza() != null && 
                                    sp.getId_sabor_pizza().toString().equals(filtro))
                            .findFirst()
                            .orElse(null);
                    if (matchExato != null) {
                        selecionarSabor(matchExato);
                        txtPesquisaSabor.clear();
                        event.consume();
                        return;
                    }
                }
            }
            
            // Fase de adicionais
            if (faseAtual.equals("ADICIONAIS")) {
                // 1 único resultado ou match por ID: alterna seleção e limpa pesquisa
                Produto adicionalParaToggle = null;
                
                // Add-ons follow the same rule, but ENTER toggles the add-on instead of selecting
                // it and stays in the add-on phase.
                if (adicionaisFiltradosAtuais.size() == 1) {
                    adicionalParaToggle = adicionaisFiltradosAtuais.get(0);
                } else if (!filtro.isEmpty()) {
                    // Filtro por ID: procura match exato
                    adicionalParaToggle = adicionaisFiltradosAtuais.stream()
                            .filter(p -> p.getId_produto() != null && 
                                    p.getId_produto().toString().equals(filtro))
                            .findFirst()
                            .orElse(null);
                }
                
                if (adicionalParaToggle != null) {
                    // The grid goes back to the full list, where the sort puts selected add-ons
                    // first, and focus returns to the field for the next code.
                    toggleAdicional(adicionalParaToggle);
                    txtPesquisaSabor.clear();
                    carregarAdicionaisFiltrados("");  // Volta para lista completa
                    txtPesquisaSabor.requestFocus();
                    event.consume();
                    return;
                }
            }
        }
    }
    
    /**
     * Toggle de seleção de adicional (adiciona/remove)
     */
    private void toggleAdicional(Produto adicional) {
        // Membership is decided by the id set; removing from the list goes through List.remove and
        // so through Produto.equals.
        Integer idAdicional = adicional != null ? adicional.getId_produto() : null;
        if (idAdicional != null && adicionaisSelecionadosIds.contains(idAdicional)) {
            adicionaisSelecionados.remove(adicional);
            adicionaisSelecionadosIds.remove(idAdicional);
        } else {
            adicionaisSelecionados.add(adicional);
            if (idAdicional != null) {
                adicionaisSelecionadosIds.add(idAdicional);
            }
        }

        // Only the changed id is restyled; with no id the set is empty and only the summary and
        // counter refresh.
        atualizarAdicionaisUI(idAdicional != null ? Collections.singleton(idAdicional) : Collections.emptySet());
        atualizarTotais();
    }

    /**
     * Atualiza elementos visuais dos adicionais sem recriar toda a lista.
     *
     * @param idsAlterados IDs dos adicionais que mudaram de estado
     */
    private void atualizarAdicionaisUI(Set<Integer> idsAlterados) {
        // Restyles buttons, redraws the summary if its signature changed, and recounts with the
        // current search text.
        atualizarBotoesAdicionaisAlterados(idsAlterados);
        atualizarResumoAdicionais();
        // Passes the uppercased text so the counter's filtered or unfiltered format matches what
        // the grid shows.
        atualizarContadorAdicionais(adicionaisFiltradosAtuais.size(), getTextoPesquisaAtual().toUpperCase().trim());
    }
    
    /**
     * Atualiza o resumo de adicionais selecionados
     */
    private void atualizarResumoAdicionais() {
        // Does nothing when the summary box is not in the view.
        if (boxAdicionaisResumo == null) return;

        // Example: ids 7 then 12 give "7|12"; the same ids in the same order skip the redraw,
        // while a different order redraws. An empty selection gives "", which differs from the
        // initial null, so the empty message is still drawn once.
        String assinaturaAtual = adicionaisSelecionados.stream()
                .map(p -> String.valueOf(p.getId_produto()))
                .collect(Collectors.joining("|"));
        if (Objects.equals(assinaturaAtual, resumoAdicionaisAssinatura)) {
            return;
        }
        resumoAdicionaisAssinatura = assinaturaAtual;

        boxAdicionaisResumo.getChildren().clear();

        if (adicionaisSelecionados.isEmpty()) {
            Label lblVazio = new Label("Nenhum adicional selecionado");
            lblVazio.setStyle("-fx-font-size: 12px; -fx-text-fill: #95a5a6; -fx-font-style: italic;");
            boxAdicionaisResumo.getChildren().add(lblVazio);
            return;
        }

        // Cards are numbered from 1 in selection order.
        int numero = 1;
        for (Produto adicional : adicionaisSelecionados) {
            HBox card = criarCardAdicionalSelecionado(numero, adicional);
            boxAdicionaisResumo.getChildren().add(card);
            numero++;
        }
    }

    /**
     * Builds one summary card; its remove button changes the selection directly, the same way as
     * toggleAdicional's removal branch.
     */
    private HBox criarCardAdicionalSelecionado(int numero, Produto adicional) {
        HBox card = new HBox(10);
        card.setAlignment(Pos.CENTER_LEFT);
        card.setPadding(new Insets(10, 15, 10, 15));
        card.setStyle("-fx-background-color: #f5eef8; -fx-background-radius: 8; -fx-border-color: #9b59b6; -fx-border-radius: 8;");

        Label lblNumero = new Label(String.valueOf(numero));
        lblNumero.setPrefWidth(30);
        lblNumero.setPrefHeight(30);
        lblNumero.setMinWidth(30);
        lblNumero.setMinHeight(30);
        lblNumero.setAlignment(Pos.CENTER);
        lblNumero.setStyle("-fx-background-color: #9b59b6; -fx-background-radius: 15; -fx-text-fill: white; -fx-font-weight: bold;");

        VBox vboxInfo = new VBox(2);
        HBox.setHgrow(vboxInfo, Priority.ALWAYS);

        Label lblNome = new Label(adicional.getDescricao());
        lblNome.setStyle("-fx-font-size: 14px; -fx-font-weight: bold; -fx-text-fill: #2c3e50;");

        Label lblValor = new Label("+" + OUtils.formataParaMoeda(adicional.getPreco()));
        lblValor.setStyle("-fx-font-size: 12px; -fx-text-fill: #9b59b6;");

        vboxInfo.getChildren().addAll(lblNome, lblValor);

        Button btnRemover = new Button("X");
        btnRemover.setStyle("-fx-background-color: #e74c3c; -fx-text-fill: white; -fx-font-weight: bold; " +
                "-fx-background-radius: 15; -fx-cursor: hand;");
        btnRemover.setPrefSize(30, 30);
        btnRemover.setMinSize(30, 30);
        // Removal changes the signature, so atualizarResumoAdicionais rebuilds the whole summary
        // and renumbers the remaining cards.
        btnRemover.setOnAction(e -> {
            Integer idAdicional = adicional.getId_produto();
            adicionaisSelecionados.remove(adicional);
            if (idAdicional != null) {
                adicionaisSelecionadosIds.remove(idAdicional);
            }
            atualizarAdicionaisUI(idAdicional != null ? Collections.singleton(idAdicional) : Collections.emptySet());
            atualizarTotais();
        });

        card.getChildren().addAll(lblNumero, vboxInfo, btnRemover);
        return card;
    }
    
    /**
     * Carrega os adicionais disponíveis no FlowPane com filtro opcional
     * 
     * @param filtro Texto para filtrar adicionais (vazio = todos)
     */
    private void carregarAdicionaisFiltrados(String filtro) {
        // Same matching as carregarSabores: case-insensitive description substring or exact id
        // text.
        String filtroUpper = filtro != null ? filtro.toUpperCase().trim() : "";
        
        // Filtra adicionais
        adicionaisFiltradosAtuais = adicionaisDisponiveis.stream()
                .filter(p -> {
                    if (filtroUpper.isEmpty()) return true;
                    // Verifica descrição OU ID
                    boolean matchDescricao = p.getDescricao().toUpperCase().contains(filtroUpper);
                    boolean matchId = p.getId_produto() != null && 
                            p.getId_produto().toString().equals(filtroUpper);
                    return matchDescricao || matchId;
                })
                .sorted((p1, p2) -> {
                    // Prioriza match exato de ID
                    boolean p1ExactMatch = p1.getId_produto() != null && 
                            p1.getId_produto().toString().equals(filtroUpper);
                    boolean p2ExactMatch = p2.getId_produto() != null && 
                            p2.getId_produto().toString().equals(filtroUpper);
                    // Order: exact id match first, then selected add-ons, then alphabetical.
                    if (p1ExactMatch && !p2ExactMatch) return -1;
                    if (!p1ExactMatch && p2ExactMatch) return 1;
                    // Selecionados primeiro
                    boolean p1Selecionado = isAdicionalSelecionado(p1);
                    boolean p2Selecionado = isAdicionalSelecionado(p2);
                    if (p1Selecionado && !p2Selecionado) return -1;
                    if (!p1Selecionado && p2Selecionado) return 1;
                    // Depois ordena por descrição
                    return p1.getDescricao().compareTo(p2.getDescricao());
                })
                .collect(Collectors.toList());
        
        int totalFiltrados = adicionaisFiltradosAtuais.size();
        int itemsToShow = Math.min(totalFiltrados, MAX_ADICIONAIS_VISIVEIS);
        // Add-on buttons use a 150 px floor instead of the 145 px used for flavors.
        double larguraBotao = calcularLarguraBotao(flowAdicionais, scrollAdicionais, 150);

        List<Node> nodes = new ArrayList<>(itemsToShow + 1);
        for (int i = 0; i < itemsToShow; i++) {
            Produto adicional = adicionaisFiltradosAtuais.get(i);
            if (adicional.getId_produto() != null) {
                AdicionalButtonView view = adicionalButtonsCache.computeIfAbsent(
                        adicional.getId_produto(),
                        ignored -> criarBotaoAdicional(adicional, larguraBotao)
                );
                atualizarDimensaoBotaoAdicional(view, larguraBotao);
                // State is reapplied to reused buttons, since the selection may have changed while
                // a button was off the grid.
                atualizarEstadoBotaoAdicional(view);
                nodes.add(view.button);
            }
        }

        if (totalFiltrados > MAX_ADICIONAIS_VISIVEIS) {
            Label lblMais = new Label("+" + (totalFiltrados - MAX_ADICIONAIS_VISIVEIS) + " adicionais. Refine a pesquisa.");
            lblMais.setStyle("-fx-text-fill: #7f8c8d; -fx-font-size: 12px; -fx-font-style: italic; -fx-padding: 10;");
            nodes.add(lblMais);
        }

        if (adicionaisFiltradosAtuais.isEmpty() && !filtroUpper.isEmpty()) {
            Label lblVazio = new Label("Nenhum adicional encontrado");
            lblVazio.setStyle("-fx-text-fill: #95a5a6; -fx-font-size: 14px; -fx-padding: 10;");
            nodes.add(lblVazio);
        }

        flowAdicionais.getChildren().setAll(nodes);
        // Reports the full match count, which can exceed the 30 rendered buttons.
        atualizarContadorAdicionais(totalFiltrados, filtroUpper);
    }
    
    /**
     * Atualiza o label de contagem de adicionais
     */
    private void atualizarContadorAdicionais(int totalFiltrados, String filtro) {
        // Empty filter: "1 selecionado" or "2 selecionados"; with a filter: e.g. "5 encontrados |
        // 0 selecionados". Pluralization treats every count other than 1 as plural, including 0.
        if (lblAdicionaisCount == null) return;
        
        int selecionados = adicionaisSelecionados.size();
        if (filtro.isEmpty()) {
            lblAdicionaisCount.setText(selecionados + " selecionado" + (selecionados != 1 ? "s" : ""));
        } else {
            lblAdicionaisCount.setText(totalFiltrados + " encontrado" + (totalFiltrados != 1 ? "s" : "") + 
                    " | " + selecionados + " selecionado" + (selecionados != 1 ? "s" : ""));
        }
    }
    
    /**
     * Calcula a largura dos botões baseado na largura do container,
     * dividindo o espaço disponível em 4 botões por linha, sem ficar
     * abaixo da largura mínima informada.
     * 
     * @param flowPane FlowPane de referência (para medir largura)
     * @param scrollPane ScrollPane pai (para medir largura quando FlowPane retorna 0)
     * @param minWidth Largura mínima confortável para o botão
     * @return Largura calculada para cada botão
     */
    private double calcularLarguraBotao(FlowPane flowPane, ScrollPane scrollPane, double minWidth) {
        // Tenta usar a largura do FlowPane primeiro
        double larguraDisponivel = flowPane.getWidth();
        
        // Fallback para largura do ScrollPane (menos a barra de scroll)
        if (larguraDisponivel <= 0 && scrollPane != null) {
            // Before the first layout pass the FlowPane can report width 0; the ScrollPane width
            // minus 30 px is used then.
            larguraDisponivel = scrollPane.getWidth() - 30;  // 30px para barra de scroll + padding
        }
        
        // Valor padrão se ainda não conseguir medir
        if (larguraDisponivel <= 0) {
            // Falls back to 500 px when neither control has been measured yet.
            larguraDisponivel = 500;
        }
        
        // Desconta padding e gaps entre botões
        double hgap = flowPane.getHgap();
        // Example: width 800, padding 10 + 10, hgap 12 gives (800 - 20 - 36) / 4 = 186 px per
        // button; the 500 px fallback gives 111 px, raised to the 145 or 150 px floor.
        double paddingH = flowPane.getPadding().getLeft() + flowPane.getPadding().getRight();
        
        // Calcula largura por botão (4 botões por linha)
        double larguraBotao = (larguraDisponivel - paddingH - (hgap * (BOTOES_POR_LINHA - 1))) / BOTOES_POR_LINHA;
        
        // Usa o maior valor entre a calculada e a mínima confortável
        return Math.max(larguraBotao, minWidth);
    }

    /**
     * Retorna o texto atual da pesquisa para a fase em andamento.
     *
     * @return Texto do campo de pesquisa
     */
    private String getTextoPesquisaAtual() {
        // One field serves both phases, so the current text is always applied to whichever grid
        // the phase selects; empty when the field was not injected.
        return txtPesquisaSabor != null ? txtPesquisaSabor.getText() : "";
    }
    
    /**
     * Clears the field and reloads at once without waiting for the debounce; in the FINAL phase it
     * only clears and refocuses.
     */
    @FXML
    private void limparPesquisa(ActionEvent event) {
        txtPesquisaSabor.clear();
        if (faseAtual.equals("SABORES")) {
            carregarSabores("");
        } else if (faseAtual.equals("ADICIONAIS")) {
            carregarAdicionaisFiltrados("");
        }
        txtPesquisaSabor.requestFocus();
    }

    /**
     * Volta para a etapa anterior
     */
    @FXML
    private void voltar(ActionEvent event) {
        // From add-ons or the final step, go back to the last flavor slot; chosen flavors and
        // add-ons are kept, so the next click replaces the last flavor and reopens the add-on
        // step.
        if (faseAtual.equals("FINAL") || faseAtual.equals("ADICIONAIS")) {
            // Volta para última etapa de sabores
            faseAtual = "SABORES";
            etapaAtual = totalSabores;
            boxAdicionais.setVisible(false);
            boxFinal.setVisible(false);
            boxFinal.setManaged(false);
            btnConfirmar.setDisable(true);
            // Atualiza placeholder e requer foco
            txtPesquisaSabor.setPromptText("Digite codigo ou nome do sabor...");
            txtPesquisaSabor.clear();
            atualizarEtapa();
            carregarSabores("");
            txtPesquisaSabor.requestFocus();
        } else if (etapaAtual > 1) {
            // Volta para etapa anterior de sabor
            etapaAtual--;
            atualizarEtapa();
        }
    }

    /**
     * Confirma o pedido montado
     */
    @FXML
    private void confirmar(ActionEvent event) {
        // Requires a pizza, every slot filled and no confirmation in progress; otherwise the click
        // is ignored.
        if (pizzaSelecionada == null || saboresSelecionados.size() < totalSabores || confirmacaoEmAndamento) {
            return;
        }

        confirmacaoEmAndamento = true;
        // Covers a controller where initialize could not read the text earlier.
        if (textoOriginalBtnConfirmar == null && btnConfirmar != null) {
            textoOriginalBtnConfirmar = btnConfirmar.getText();
        }
        btnConfirmar.setDisable(true);
        btnConfirmar.setText("PROCESSANDO...");

        // Copies are taken on the UI thread so the worker never reads the lists the UI keeps
        // changing; the note text is read here because JavaFX controls belong to the application
        // thread.
        List<Sabor_pizza> saboresSnapshot = new ArrayList<>(saboresSelecionados);
        List<Produto> adicionaisSnapshot = new ArrayList<>(adicionaisSelecionados);
        String recado = txtRecado.getText();

        Task<List<Pedido_item>> task = new Task<List<Pedido_item>>() {
            // Runs on the worker thread and does the item building, which includes the database
            // lookups.
            @Override
            protected List<Pedido_item> call() {
                return criarItensPedido(saboresSnapshot, adicionaisSnapshot, recado);
            }
        };

        // Task success handlers run on the JavaFX application thread, so touching controls here is
        // allowed. The callback runs before the window closes; closing lets showAndWait in open
        // return and read confirmado.
        task.setOnSucceeded(e -> {
            confirmacaoEmAndamento = false;
            btnConfirmar.setText(textoOriginalBtnConfirmar);
            resultadoPedido = task.getValue();
            confirmado = true;

            // Executa callback antes de fechar a janela
            if (onPedidoConfirmado != null) {
                onPedidoConfirmado.accept(resultadoPedido);
            }
            Modulo.fecharJanela(modal.getScene());
        });

        // Failure re-enables the button so the user can try again; confirmado stays false and the
        // window stays open.
        task.setOnFailed(e -> {
            confirmacaoEmAndamento = false;
            btnConfirmar.setText(textoOriginalBtnConfirmar);
            btnConfirmar.setDisable(false);
            Throwable ex = task.getException();
            ex.printStackTrace();
        });

        // A daemon thread does not keep the application alive if the window is closed mid-task.
        Thread worker = new Thread(task, "montar-pizza-confirmacao");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Builds the pizza as a parent item followed by one item per add-on; the add-ons are also
     * stored as JSON on the parent, so a consumer finds them in both places.
     */
    private List<Pedido_item> criarItensPedido(List<Sabor_pizza> saboresSnapshot,
                                               List<Produto> adicionaisSnapshot,
                                               String recado) {
        List<Pedido_item> itens = new ArrayList<>();

        // 1. ITEM PIZZA (Pai)
        Pedido_item itemPizza = new Pedido_item();
        itemPizza.setId_produto(pizzaSelecionada.getId_produto());
        itemPizza.setQuantidade(BigDecimal.ONE);

        // Determina qual usuário está informando o pedido
        Integer codigoUsuario = null;

        // The logged-in user takes priority over the waiter; with neither, the item has no user
        // id.
        if (SessaoController.usuarioCorrente != null) {
            codigoUsuario = SessaoController.usuarioCorrente.getId_usuario();
        } else if (SessaoController.garconCorrente != null) {
            codigoUsuario = SessaoController.garconCorrente.getId_usuario();
        }
        itemPizza.setId_usuario(codigoUsuario);

        if (SessaoController.pedidoCorrente != null) {
            itemPizza.setId_pedido(SessaoController.pedidoCorrente.getId_pedido());
        }

        itemPizza.setDt_pedido(new Date());
        itemPizza.setSituacao("Registrado");
        itemPizza.setEvento("Pizza");

        // DESCRICAO
        StringBuilder mensagem = new StringBuilder();
        int size = saboresSnapshot.size();

        for (int i = 0; i < size; i++) {
            Sabor_pizza sp = saboresSnapshot.get(i);
            // Two flavors give "1/2 x A" and "1/2 x B" on separate lines; a single flavor gives "1
            // x A".
            String qnt = (size == 1) ? "1 x " : "1/" + size + " x ";
            mensagem.append(qnt).append(sp.getDescricao());

            if (i < size - 1) {
                mensagem.append("\n");
            }
        }

        // Each add-on goes on its own indented "+ 1 x" line under the flavors.
        for (Produto adicional : adicionaisSnapshot) {
            mensagem.append("\n   + 1 x ").append(adicional.getDescricao());
        }

        // The free-text note is appended on its own line only when it is not blank.
        if (recado != null && !recado.trim().isEmpty()) {
            mensagem.append("\n").append(recado);
        }
        itemPizza.setMensagem(mensagem.toString());

        // Sabores JSON
        itemPizza.setSabores_pizza(OUtils.gson.toJson(saboresSnapshot));

        // Preco conforme a regra dos sabores (maior valor ou proporcional)
        BigDecimal precoPizza = calcularValorPizza(saboresSnapshot);
        // Quantity is 1, so unit price and total are the same value.
        itemPizza.setPreco(precoPizza);
        itemPizza.setTotal(precoPizza);

        // Incide taxa?
        Pedido pedidoAtual = getPedidoAtual();
        // Order types "D" and "B" never carry the service tax, nor does "P" when the table falls
        // in the exempt range; otherwise the product's own setting is fetched. Without a current
        // order the lookup is used as well.
        if (pedidoAtual != null && ("D".equals(pedidoAtual.getTipo_pedido()) || "B".equals(pedidoAtual.getTipo_pedido()))) {
            itemPizza.setIncide_taxa_servico(false);
        } else if ("P".equals(pedidoAtual != null ? pedidoAtual.getTipo_pedido() : null) && isMesaSemTaxa()) {
            itemPizza.setIncide_taxa_servico(false);
        } else {
            itemPizza.setIncide_taxa_servico(SessaoController.defaultDao.produtoDao.isIncideTaxaServico(itemPizza.getId_produto()));
        }

        // Calculo taxa servico
        if (pedidoAtual != null && itemPizza.getIncide_taxa_servico() != null && itemPizza.getIncide_taxa_servico()
                && pedidoAtual.getTaxa_servico() != null
                && pedidoAtual.getTaxa_servico().doubleValue() > 0) {
            // Tax is total times rate over 100, truncated to 3 places: 33.33 at 12.5 gives 416.625
            // / 100 = 4.16625, stored as 4.166. A missing or non-positive rate gives zero.
            itemPizza.setTaxa_servico_valor(
                    itemPizza.getTotal().multiply(pedidoAtual.getTaxa_servico())
                            .divide(new BigDecimal(100), 3, RoundingMode.DOWN));
        } else {
            itemPizza.setTaxa_servico_valor(BigDecimal.ZERO);
        }

        // Custo da pizza
        BigDecimal custo = calcularCusto(saboresSnapshot);
        // Both cost fields are the same because the quantity is 1.
        itemPizza.setCusto(custo);
        itemPizza.setCusto_total(custo);

        itemPizza.setProduto(SessaoController.defaultDao.produtoDao.getDescricao(itemPizza.getId_produto()));
        // Add-ons are built before the parent is added so their JSON can be stored in the parent's
        // observacao; with no add-ons that field stays unset.
        List<Pedido_item> itensAdicionais = criarItensAdicionais(codigoUsuario, adicionaisSnapshot);
        if (!itensAdicionais.isEmpty()) {
            itemPizza.setObservacao(OUtils.gson.toJson(itensAdicionais));
        }

        // The parent pizza always comes first in the returned list, followed by its add-ons in
        // selection order.
        itens.add(itemPizza);
        itens.addAll(itensAdicionais);
        return itens;
    }

    /**
     * Same tax exemptions as the pizza, except that the non-exempt case takes the add-on product's
     * own flag instead of querying the database; a null flag means no tax.
     */
    private List<Pedido_item> criarItensAdicionais(Integer codigoUsuario, List<Produto> adicionaisSnapshot) {
        List<Pedido_item> itensAdicionais = new ArrayList<>();
        Pedido pedidoAtual = getPedidoAtual();

        for (Produto adicional : adicionaisSnapshot) {
            Pedido_item pi = new Pedido_item();
            pi.setId_produto(adicional.getId_produto());
            pi.setQuantidade(BigDecimal.ONE);
            pi.setDt_pedido(new Date());
            pi.setId_usuario(codigoUsuario);

            // Taxa servico para adicional
            if (pedidoAtual != null && ("D".equals(pedidoAtual.getTipo_pedido()) || "B".equals(pedidoAtual.getTipo_pedido()))) {
                pi.setIncide_taxa_servico(false);
            } else if ("P".equals(pedidoAtual != null ? pedidoAtual.getTipo_pedido() : null) && isMesaSemTaxa()) {
                pi.setIncide_taxa_servico(false);
            } else {
                pi.setIncide_taxa_servico(adicional.getIncide_taxa_servico());
            }

            BigDecimal taxaServico = (pedidoAtual != null) ? pedidoAtual.getTaxa_servico() : null;
            if (taxaServico == null) {
                taxaServico = BigDecimal.ZERO;
            }

            // Tax uses the add-on's price, truncated to 3 places like the pizza: 5.00 at 10 gives
            // 0.500.
            if (pi.getIncide_taxa_servico() != null && pi.getIncide_taxa_servico() && taxaServico.doubleValue() > 0) {
                pi.setTaxa_servico_valor(
                        adicional.getPreco().multiply(taxaServico)
                                .divide(new BigDecimal(100), 3, RoundingMode.DOWN));
            } else {
                pi.setTaxa_servico_valor(BigDecimal.ZERO);
            }

            pi.setProduto(SessaoController.defaultDao.produtoDao.getDescricao(pi.getId_produto()));

            if (pedidoAtual != null) {
                pi.setId_pedido(pedidoAtual.getId_pedido());
            }

            // Custo do adicional
            pi.setCusto(adicional.getCusto() != null ? adicional.getCusto() : BigDecimal.ZERO);

            // Quantity is 1, so price and total are both the add-on's price.
            pi.setPreco(adicional.getPreco());
            pi.setSituacao("Registrado");
            pi.setTotal(adicional.getPreco());
            pi.setEvento("Adicional");

            itensAdicionais.add(pi);
        }

        return itensAdicionais;
    }

    /**
     * Calcula o custo total baseado na ficha tecnica dos sabores.
     * Usa cache de custo por ID de produto.
     */
    private BigDecimal calcularCusto(List<Sabor_pizza> saboresSnapshot) {
        // Cost is the sum over all chosen flavors of each recipe line's quantity times its product
        // cost; e.g. two flavors each using 0.2 of a product costing 10.00 give 4.00 with one cost
        // lookup. Lookup failures add nothing.
        BigDecimal custo = BigDecimal.ZERO;
        Map<Integer, BigDecimal> custoProdutoCache = new HashMap<>();

        for (Sabor_pizza sabor : saboresSnapshot) {
            String sql = getStringSQLFicha(sabor);
            // A size with no recipe column yields no query, and that flavor adds no cost.
            if (sql == null) continue;

            try {
                List<Ficha_tecnica> ficha = SessaoController.defaultDao.fichaTecnicaService.customSelect(sql, new Ficha_tecnica());
                for (Ficha_tecnica ft : ficha) {
                    try {
                        BigDecimal qnt = ft.getQuantidade();
                        BigDecimal custoProduto = buscarCustoProduto(ft.getId_produto(), custoProdutoCache);
                        if (qnt != null && custoProduto != null) {
                            custo = custo.add(qnt.multiply(custoProduto));
                        }
                    } catch (Exception e) {
                        // Produto sem custo
                    }
                }
            } catch (Exception e) {
                // Ficha tecnica nao encontrada
            }
        }

        return custo;
    }

    /**
     * The cache lives for one calculation and stores null results as well, so containsKey stops a
     * product without a cost from being queried twice.
     */
    private BigDecimal buscarCustoProduto(Integer idProduto, Map<Integer, BigDecimal> custoProdutoCache) {
        if (idProduto == null) {
            return null;
        }

        if (custoProdutoCache.containsKey(idProduto)) {
            return custoProdutoCache.get(idProduto);
        }

        try {
            BigDecimal custoProduto = SessaoController.defaultDao.produtoService
                    .CustomQueryBigdecimal("select custo from produto where id_produto = " + idProduto);
            custoProdutoCache.put(idProduto, custoProduto);
            return custoProduto;
        } catch (Exception e) {
            // Produto sem custo
            custoProdutoCache.put(idProduto, null);
            return null;
        }
    }

    /**
     * Retorna SQL para buscar ficha tecnica baseado no tamanho da pizza
     *
     * @param sp Sabor a verificar
     * @return SQL ou null
     */
    private String getStringSQLFicha(Sabor_pizza sp) {
        // The pizza's size name picks the recipe column, matched exactly and case-sensitively; any
        // unlisted size gives null.
        if (pizzaSelecionada == null || pizzaSelecionada.getTamanho_pizza() == null) {
            return null;
        }
        switch (pizzaSelecionada.getTamanho_pizza()) {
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
                return "select * from ficha_tecnica where id_sabor_pizza_customizada4 = " + sp.getId_sabor_pizza();
            default:
                return null;
        }
    }

    /**
     * Cancela o modal
     */
    @FXML
    private void fechar(ActionEvent event) {
        // Opened from the counter screen or with no origin set, the window just closes; opened
        // from home, navigation goes home instead. The origin reference is cleared, and confirmado
        // stays false, so open returns null.
        if (balcaoController != null) {
            Modulo.fecharJanela(modal.getScene());
            balcaoController = null;
        } else if (homeController != null) {
            Modulo.toHome2();
            homeController = null;
        } else {
            Modulo.fecharJanela(modal.getScene());
        }
    }

    /**
     * Libera listeners e recursos de UI para evitar retenção de estado fora do fluxo normal.
     */
    private void limparRecursosController() {
        // Called when the window hides if it was opened through open: removes the width listeners,
        // stops all three timers so no reload fires afterwards, and clears the static origin
        // references.
        if (flowSabores != null && saboresWidthListener != null) {
            flowSabores.widthProperty().removeListener(saboresWidthListener);
            saboresWidthListener = null;
        }
        if (flowAdicionais != null && adicionaisWidthListener != null) {
            flowAdicionais.widthProperty().removeListener(adicionaisWidthListener);
            adicionaisWidthListener = null;
        }
        if (searchDebounce != null) {
            searchDebounce.stop();
        }
        if (resizeSaboresDebounce != null) {
            resizeSaboresDebounce.stop();
        }
        if (resizeAdicionaisDebounce != null) {
            resizeAdicionaisDebounce.stop();
        }
        balcaoController = null;
        homeController = null;
    }

    /**
     * Define callback a ser executado quando o pedido for confirmado
     *
     * @param callback Consumer que recebe a lista de pedido_itens
     */
    public void setOnPedidoConfirmado(Consumer<List<Pedido_item>> callback) {
        // The callback receives the same list as getResultado and runs on the application thread
        // before the window closes.
        this.onPedidoConfirmado = callback;
    }

    /**
     * Retorna a lista de pedido_itens criados (após confirmação)
     *
     * @return Lista de itens ou null se cancelado
     */
    public List<Pedido_item> getResultado() {
        // Null until a confirmation succeeds, and reset to null by setPizza.
        return resultadoPedido;
    }

    /**
     * Verifica se o pedido foi confirmado
     *
     * @return true se confirmado
     */
    public boolean isConfirmado() {
        return confirmado;
    }

    /**
     * Retorna a lista de itens do pedido montado (versão para chamada externa)
     *
     * @return Lista de Pedido_item ou lista vazia
     */
    public List<Pedido_item> getItensPedido() {
        // Builds items synchronously on the caller's thread from copies of the current selection,
        // without setting confirmado; each call builds new items and repeats the database lookups.
        // Returns an empty list until every slot is filled.
        if (pizzaSelecionada != null && saboresSelecionados.size() >= totalSabores) {
            return criarItensPedido(
                    new ArrayList<>(saboresSelecionados),
                    new ArrayList<>(adicionaisSelecionados),
                    txtRecado != null ? txtRecado.getText() : null
            );
        }
        return new ArrayList<>();
    }

    /**
     * Método para abrir o modal de montagem de pizza
     *
     * @param cenaGet Cena principal
     * @param pizza   Produto pizza selecionado
     * @param pedido  Pedido em que a pizza será incluída
     * @return Lista de Pedido_item criados ou null se cancelado
     */
    public static List<Pedido_item> open(Scene cenaGet, Produto pizza, Pedido pedido) {

        // Any failure while loading or showing prints the trace and returns null, the same value
        // as a cancelled window.
        try {
            FXMLLoader loader = new FXMLLoader();

            loader.setLocation(MainApp.class.getResource("/fxml/MontarPizzaFXML.fxml"));
            // Loading creates the controller and runs initialize before anything below.
            Parent cena = loader.load();

            // Janela modal transparente
            Stage dialogStage = new Stage();
            dialogStage.initStyle(StageStyle.TRANSPARENT);
            dialogStage.initModality(Modality.APPLICATION_MODAL);

            Scene scene = new Scene(cena);
            scene.setFill(Color.TRANSPARENT);
            dialogStage.setScene(scene);
            // Transparent, application-modal and maximized, so the view's own styling forms the
            // visible dialog.
            dialogStage.setMaximized(true);

            // Configura controller
            MontarPizzaController controller = loader.getController();
            // setPizza must run before the window shows; the pedido is only read at confirmation,
            // so setting it second is enough.
            controller.setPizza(pizza);
            controller.setPedido(pedido);
            // Cleanup runs on every hide, whether by confirmation or by fechar.
            dialogStage.setOnHidden(e -> controller.limparRecursosController());

            // Blocks until the window hides; the success handler of the confirmation task is what
            // sets the flags read below.
            dialogStage.showAndWait();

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
     * Estrutura visual de um card de sabor selecionado.
     * Reutiliza os mesmos nodes enquanto a quantidade de sabores permanecer igual.
     */
    private static class SaborResumoSlotView {
        /**
         * Nodes of one flavor summary card; index is the fixed slot the card stands for, used for
         * the placeholder number and the remove button.
         */
        private final HBox card;
        private final Label lblNumero;
        private final VBox boxInfo;
        private final Button btnRemover;
        private final int index;

        SaborResumoSlotView(HBox card, Label lblNumero, VBox boxInfo, Button btnRemover, int index) {
            this.card = card;
            this.lblNumero = lblNumero;
            this.boxInfo = boxInfo;
            this.btnRemover = btnRemover;
            this.index = index;
        }
    }

    /**
     * Um sabor e seus componentes visuais, guardados para evitar recriacao
     * de nodes e listeners a cada atualizacao.
     */
    private static class SaborButtonView {
        /**
         * The flavor whose button this is; its price and name labels were filled at creation and
         * only the widths change later.
         */
        private final Sabor_pizza sabor;
        private final Button button;
        private final VBox content;
        private final Label lblNome;
        private final Label lblValor;
        private final Label lblCodigo;

        SaborButtonView(Sabor_pizza sabor, Button button, VBox content, Label lblNome, Label lblValor, Label lblCodigo) {
            this.sabor = sabor;
            this.button = button;
            this.content = content;
            this.lblNome = lblNome;
            this.lblValor = lblValor;
            this.lblCodigo = lblCodigo;
        }
    }

    /**
     * Um adicional e seus componentes visuais, guardados para evitar
     * recriacao de listeners e nodes no alternador de selecao.
     */
    private static class AdicionalButtonView {
        /**
         * The add-on whose selection state atualizarEstadoBotaoAdicional reads to restyle these
         * nodes.
         */
        private final Produto adicional;
        private final Button button;
        private final VBox content;
        private final Label lblNome;
        private final Label lblValor;
        private final Label lblCodigo;
        private final Label lblCheck;

        AdicionalButtonView(Produto adicional, Button button, VBox content, Label lblNome, Label lblValor,
                            Label lblCodigo, Label lblCheck) {
            this.adicional = adicional;
            this.button = button;
            this.content = content;
            this.lblNome = lblNome;
            this.lblValor = lblValor;
            this.lblCodigo = lblCodigo;
            this.lblCheck = lblCheck;
        }
    }
}
