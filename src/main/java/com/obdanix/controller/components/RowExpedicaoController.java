/*
 * Renders one delivery order as a JavaFX row card with three columns: a left summary with order
 * number and total, a middle area with client, address, payment, delivery mode and discount, and a
 * right badge for elapsed time and a scheduled-delivery countdown. The constructor builds every
 * node once, and carregar fills them from a Pedido, then starts periodic tasks. Those tasks run on
 * a static two-thread scheduler shared by all rows. They compute strings off the FX thread and
 * post label changes through Platform.runLater. A single StringBuilder field is reused by the
 * setup methods, so they run one after another on the same thread.
 */
package com.obdanix.controller.components;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

public class RowExpedicaoController extends HBox {

    /**
     * Static, so every row's tasks share these two threads. shutdownExecutor ends it for all rows,
     * and after that scheduleAtFixedRate in any row throws RejectedExecutionException.
     */
    private static final ScheduledExecutorService SHARED_EXECUTOR = Executors.newScheduledThreadPool(2); // Reutilizar threads

    private static final String CACHE_RETIRADA = "RETIRADA EM LOJA!";
    private static final String CACHE_ENVIAR_NOTA = " (Enviar Nota)";
    private static final String CACHE_AGENDADO = "Agendado ";
    private static final String CACHE_ENTREGA_NORMAL = "Entrega Normal - Taxa ";
    /**
     * Applied to lblTimeEntrega by updateTimeAgendamento: STYLE_ATRASO when the countdown text
     * starts with "Atraso", STYLE_NORMAL otherwise.
     */
    private static final String STYLE_ATRASO = "-fx-background-color: #dc4238; -fx-background-radius: 8px;";
    private static final String STYLE_NORMAL = "-fx-background-color: #48a5ea; -fx-background-radius: 8px;";

    /**
     * Both tasks use this period with an initial delay of 0. That matches the minute resolution of
     * calcTime and calcTimeAgendado.
     */
    private static final long TIMER_INTERVAL_SEC = 60;

    private Label lblNome;
    private Label lblidMetre;
    private Label lblFone;
    private Label lblEndereco;
    private Label lblFormaQuitacao;
    private Label lblNumeroPedido;
    private Label lblValorImportado;
    private Label lblPedidoImportado;
    private Label lblHoraPedido;
    private Label lblHoraAgendada;
    private Label lblTimeEntrega;
    private Label lblTime;

    /**
     * labelDescontos shows the origin-app discount text. labelDescontos1 shows the amount and
     * keeps "S/Desconto" until a positive discount is loaded.
     */
    private Label labelDescontos;
    private Label labelDescontos1;


    private HBox boxAgendado;
    private HBox boxDescontoCliente;
    private VBox vboxCliente;
    private VBox vinfo;
    private VBox infoMore;

    private final BooleanProperty expanded = new SimpleBooleanProperty(false);
    /**
     * Scratch buffer reused by several methods, each of which first resets its length to 0. A
     * caller must copy the text out (setText, toString) before calling another method that also
     * uses it.
     */
    private StringBuilder stringBuilder = new StringBuilder(200);

    /**
     * Kept so stopTimers can cancel them. agendamentoTimerTask is only set for orders with a
     * scheduling date.
     */
    private ScheduledFuture<?> mainTimerTask;
    private ScheduledFuture<?> agendamentoTimerTask;

    /**
     * Written on the FX thread by carregar and cleanup, and read by the timer threads on every
     * run.
     */
    private Pedido currentPedido;

    /**
     * Last strings handed to the labels. The update methods post to the FX thread only when a new
     * computation differs, so an unchanged minute queues no work.
     */
    private String cachedTimeString = "Há\n00:00";
    private String cachedAgendamentoString = "";


    /**
     * The order matters: initializeInfoMore uses infoMore, which only exists after
     * createClientSection has run inside initializeUI.
     */
    public RowExpedicaoController() {
        initializeUI();
        initializeInfoMore();
    }

    private void initializeUI() {

        setMaxHeight(200);
        setMinHeight(98);
        setPrefHeight(98);
        setPrefWidth(666);
        setStyle("-fx-background-radius: 8; -fx-border-radius: 8; -fx-effect: dropshadow(gaussian, rgba(0,0,0,0.1), 4, 0, 0, 2); -fx-background-color: transparent;");

        createInfoSection();

        createClientSection();

        createTimeSection();
    }

    /**
     * Builds the left column. lblidMetre and lblPedidoImportado start as children here, and
     * setupBasicInfo may remove them depending on the loaded order.
     */
    private void createInfoSection() {

        vinfo = new VBox();
        vinfo.setAlignment(Pos.CENTER);
        vinfo.setMaxWidth(120);
        vinfo.setMinWidth(90);
        vinfo.setPrefWidth(90);
        vinfo.setStyle("-fx-background-color: linear-gradient(to bottom, #6366F1, #4F46E5); -fx-background-radius: 8 0 0 8;");
        vinfo.setPadding(new Insets(5));

        lblNumeroPedido = new Label("Nº 9999");
        lblNumeroPedido.setStyle("-fx-background-color: rgba(255,255,255,0.2); -fx-padding: 2 5 2 5; -fx-background-radius: 10;");
        lblNumeroPedido.setTextFill(javafx.scene.paint.Color.WHITE);
        lblNumeroPedido.setFont(Font.font("System", javafx.scene.text.FontWeight.BOLD, 11));
        VBox.setMargin(lblNumeroPedido, new Insets(0, 0, 2, 0));

        lblValorImportado = new Label("R$ 999,00");
        lblValorImportado.setTextFill(javafx.scene.paint.Color.WHITE);
        lblValorImportado.setFont(Font.font("System", javafx.scene.text.FontWeight.BOLD, 12));
        VBox.setMargin(lblValorImportado, new Insets(0, 0, 2, 0));

        lblPedidoImportado = new Label();
        lblPedidoImportado.setTextFill(javafx.scene.paint.Color.WHITE);
        lblPedidoImportado.setFont(Font.font("System", javafx.scene.text.FontWeight.BOLD, 10));
        VBox.setMargin(lblPedidoImportado, new Insets(0, 0, 1, 0));

        lblidMetre = new Label("#050000");
        lblidMetre.setOpacity(0.7);
        lblidMetre.setTextFill(javafx.scene.paint.Color.WHITE);
        lblidMetre.setFont(Font.font("System", 9));

        vinfo.getChildren().addAll(lblNumeroPedido, lblValorImportado, lblPedidoImportado, lblidMetre);
        getChildren().add(vinfo);
    }

    /**
     * Builds four stacked rows: name plus phone, address plus the delivery-mode line, payment plus
     * opening time plus discount, then infoMore. Despite its name, lblHoraAgendada holds whatever
     * text setupDeliveryInfo composes (scheduled, pickup, normal, table), not only a scheduled
     * time.
     */
    private void createClientSection() {

        vboxCliente = new VBox();
        vboxCliente.setAlignment(Pos.CENTER_LEFT);
        vboxCliente.setSpacing(5);
        vboxCliente.setPadding(new Insets(2));
        HBox.setHgrow(vboxCliente, Priority.ALWAYS);

        HBox nomeBox = new HBox();
        nomeBox.setAlignment(Pos.CENTER_LEFT);
        nomeBox.setSpacing(6);

        HBox nomeContainer = new HBox();
        HBox.setHgrow(nomeContainer, Priority.ALWAYS);

        lblNome = new Label("CLIENTE - NOME COMPLETO DA EMPRESA");
        lblNome.setWrapText(true);
        lblNome.setFont(Font.font("System", javafx.scene.text.FontWeight.BOLD, 12));

        // The icon is set as the label's graphic, so it sits inside the wrapping label.
        HBox iconClient = createIcon("👤");
        lblNome.setGraphic(iconClient);

        nomeContainer.getChildren().add(lblNome);

        lblFone = new Label("(99)99999-9999");
        lblFone.setFont(Font.font("System", javafx.scene.text.FontWeight.BOLD, 12));
        lblFone.setGraphic(createIcon("📞"));

        nomeBox.getChildren().addAll(nomeContainer, lblFone);

        HBox enderecoBox = new HBox();
        HBox enderecoContainer = new HBox();
        enderecoContainer.setAlignment(Pos.CENTER_LEFT);
        enderecoContainer.setSpacing(6);
        HBox.setHgrow(enderecoContainer, Priority.ALWAYS);

        lblEndereco = new Label("RUA EXEMPLO, 123 - BAIRRO - CIDADE");
        lblEndereco.setWrapText(true);
        lblEndereco.setFont(Font.font("System", javafx.scene.text.FontWeight.BOLD, 12));
        HBox.setHgrow(lblEndereco, Priority.ALWAYS);

        enderecoContainer.getChildren().addAll(createIcon("📌"), lblEndereco);

        boxAgendado = new HBox();
        boxAgendado.setAlignment(Pos.CENTER_LEFT);
        boxAgendado.setSpacing(6);

        lblHoraAgendada = new Label("24/09/2020 00:00:00");
        lblHoraAgendada.setWrapText(true);
        lblHoraAgendada.setFont(Font.font("System", javafx.scene.text.FontWeight.BOLD, 12));
        lblHoraAgendada.setGraphic(createIcon("📅"));
        HBox.setHgrow(lblHoraAgendada, Priority.ALWAYS);

        boxAgendado.getChildren().add(lblHoraAgendada);

        enderecoBox.getChildren().addAll(enderecoContainer, boxAgendado);

        HBox pagamentoBox = new HBox();
        pagamentoBox.setAlignment(Pos.CENTER_LEFT);
        pagamentoBox.setSpacing(10);

        lblFormaQuitacao = new Label("CARTÃO DE CRÉDITO");
        lblFormaQuitacao.setWrapText(true);
        lblFormaQuitacao.setFont(Font.font("System", javafx.scene.text.FontWeight.BOLD, 12));
        lblFormaQuitacao.setGraphic(createIcon("💵"));
        HBox.setHgrow(lblFormaQuitacao, Priority.ALWAYS);

        HBox horaContainer = new HBox();
        HBox.setHgrow(horaContainer, Priority.ALWAYS);

        lblHoraPedido = new Label("24/09/2020 00:00:00");
        lblHoraPedido.setFont(Font.font("System", javafx.scene.text.FontWeight.BOLD, 12));
        lblHoraPedido.setGraphic(createIcon("⌚"));

        horaContainer.getChildren().add(lblHoraPedido);

        this.boxDescontoCliente = new HBox();
        this.boxDescontoCliente.setAlignment(Pos.CENTER_LEFT);
        this.boxDescontoCliente.setSpacing(6);

        this.labelDescontos = new Label();
        this.labelDescontos.setFont(Font.font("System", javafx.scene.text.FontWeight.BOLD, 12));

        this.labelDescontos1 = new Label("S/Desconto");
        this.labelDescontos1.setFont(Font.font("System", javafx.scene.text.FontWeight.BOLD, 12));

        this.boxDescontoCliente.getChildren().addAll(this.labelDescontos, this.labelDescontos1, createIcon("➗"));

        pagamentoBox.getChildren().addAll(lblFormaQuitacao, horaContainer, this.boxDescontoCliente);

        this.infoMore = new VBox();
        this.infoMore.setPrefWidth(225);
        this.infoMore.setSpacing(3);

        vboxCliente.getChildren().addAll(nomeBox, enderecoBox, pagamentoBox, infoMore);
        getChildren().add(vboxCliente);
    }


    /**
     * Builds the right column. lblTime is updated by updateTimeElapsed. lblTimeEntrega stays
     * hidden until a scheduled order is loaded.
     */
    private void createTimeSection() {

        VBox timeSection = new VBox();
        timeSection.setAlignment(Pos.CENTER);
        timeSection.setMaxWidth(85);
        timeSection.setMinWidth(90);
        timeSection.setPrefWidth(75);
        timeSection.setStyle("-fx-background-radius: 0 8 8 0;");
        timeSection.setPadding(new Insets(5));

        lblTime = new Label("Há\n00:00");
        lblTime.setAlignment(Pos.CENTER);
        lblTime.setMaxSize(55, 55);
        lblTime.setMinSize(55, 55);
        lblTime.setPrefSize(55, 55);
        lblTime.setStyle("-fx-background-radius: 50; -fx-background-color: #dc4238;");
        lblTime.setTextFill(javafx.scene.paint.Color.WHITE);
        lblTime.setFont(Font.font("System", javafx.scene.text.FontWeight.BOLD, 11));
        lblTime.setPadding(new Insets(5));

        lblTimeEntrega = new Label("Entregar em 0 minutos");
        lblTimeEntrega.setAlignment(Pos.CENTER);
        lblTimeEntrega.setMaxWidth(200);
        lblTimeEntrega.setStyle("-fx-background-radius: 8px; -fx-background-color: #dc4238;");
        lblTimeEntrega.setTextFill(javafx.scene.paint.Color.WHITE);
        lblTimeEntrega.setFont(Font.font("System", javafx.scene.text.FontWeight.BOLD, 9));
        lblTimeEntrega.setPadding(new Insets(3, 6, 3, 6));
        lblTimeEntrega.setWrapText(true);
        lblTimeEntrega.setVisible(false);

        timeSection.getChildren().addAll(lblTime, lblTimeEntrega);
        getChildren().add(timeSection);
    }

    /**
     * Returns a new box on every call because a JavaFX node can have only one parent, so one icon
     * instance cannot be shared by several labels.
     */
    private HBox createIcon(String emoji) {

        HBox iconBox = new HBox();
        iconBox.setAlignment(Pos.CENTER);
        iconBox.setMaxSize(18, 18);
        iconBox.setMinSize(21, 30);
        iconBox.setPrefSize(18, 18);
        iconBox.setStyle("-fx-background-color: linear-gradient(to bottom, #6366F1, #4F46E5); -fx-background-radius: 8; -fx-min-width: 32;");

        Label iconLabel = new Label(emoji);
        iconLabel.setAlignment(Pos.CENTER);
        iconLabel.setTextFill(javafx.scene.paint.Color.WHITE);
        iconLabel.setFont(Font.font("System", javafx.scene.text.FontWeight.BOLD, 15));

        iconBox.getChildren().add(iconLabel);
        return iconBox;
    }

    private void initializeInfoMore() {
        setInfoMoreHeight(false);
    }

    /**
     * With false (the only call, at construction) infoMore is hidden and the preferred height
     * becomes 76, replacing the 98 set in initializeUI. With true it would be 150.
     */
    private void setInfoMoreHeight(boolean expand) {

        infoMore.setVisible(expand);
        setPrefHeight(expand ? 150 : 76);
    }



    /**
     * Updates nodes directly, so call it on the JavaFX Application Thread. Passing null, or an
     * order equal to the current one by Pedido.equals, changes nothing and leaves running tasks
     * alone. Otherwise the old tasks are cancelled before the new order is stored. Labels are
     * filled before the tasks start, so the first tick sees the new order.
     */
    public void carregar(Pedido pedido) {

        if (pedido == null || pedido.equals(currentPedido)) return;

        stopTimers();
        this.currentPedido = pedido;


        setupAllInfo(pedido);
        startOptimizedTimers();
    }

    private void setupAllInfo(Pedido pedido) {


        setupBasicInfo(pedido);
        setupClientInfo(pedido);
        setupPaymentInfo(pedido);
        setupDateTimeInfo(pedido);
        setupDiscountInfo(pedido);
        setupDeliveryInfo(pedido);
    }

    /**
     * Example: an IFOOD order with displayid "1234" and id 50000 shows "#1234" with "#50000"
     * beneath. With no displayid, no num_pedido and sequential numbering off, both read "#50000",
     * so lblidMetre is removed as a duplicate.
     */
    private void setupBasicInfo(Pedido pedido) {

        lblNumeroPedido.setText("#" + montarNumeroPedido(pedido));

        String idMetre = "#" + pedido.getId_pedido();
        lblidMetre.setText(idMetre);

        if (montarNumeroPedido(pedido).equals(pedido.getId_pedido().toString())) {

            if(vinfo.getChildren().contains(lblidMetre)){
                vinfo.getChildren().remove(lblidMetre);
            }
        }

        lblValorImportado.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido()));

        // An empty imported number removes the label when it is still a child. Otherwise its text
        // is set, which may be an empty string if the label was already removed.
        String pedidoImportado = montarNumeroPedidoImportado(pedido);
        if (pedidoImportado.isEmpty() && vinfo.getChildren()
                .contains(lblPedidoImportado)){

            vinfo.getChildren().remove(lblPedidoImportado);

        }
        else{
            lblPedidoImportado.setText(pedidoImportado);
        }
    }

    /**
     * Example: name "CLIENTE X" with a non-empty cpfcnpj shows "CLIENTE X (Enviar Nota)". lblNome
     * is set before montarEndereco, which clears the shared builder.
     */
    private void setupClientInfo(Pedido pedido) {

        stringBuilder.setLength(0);
        stringBuilder.append(pedido.getNome());
        if (hasDocumento(pedido)) {

            stringBuilder.append(CACHE_ENVIAR_NOTA);
        }

        lblNome.setText(stringBuilder.toString());
        lblFone.setText(pedido.getNumero_telefone());

        lblEndereco.setText(montarEndereco(pedido));
    }

    /**
     * Example: cash with change gives "<forma> - Troco para: <troco_para formatted> :
     * (<valor_troco formatted>)". The observation is appended only for orders whose origin is
     * TESTE.
     */
    private void setupPaymentInfo(Pedido pedido) {
        stringBuilder.setLength(0);
        stringBuilder.append(pedido.getForma_pagamento());

        if (pedido.getLevar_troco()) {
            stringBuilder.append(" - Troco para: ")
                    .append(OUtils.formataParaMoeda(pedido.getTroco_para()))
                    .append(" : (")
                    .append(OUtils.formataParaMoeda(pedido.getValor_troco()))
                    .append(")");
        }

        if (isTestOrder(pedido) && pedido.getObservacao() != null) {

            stringBuilder.append(" - OBS: ").append(pedido.getObservacao());
        }

        lblFormaQuitacao.setText(stringBuilder.toString());
    }

    private void setupDateTimeInfo(Pedido pedido) {

        lblHoraPedido.setText(OUtils.formataDataTime(pedido.getDt_abertura()));
    }

    /**
     * The origin-app text is shown with "MERCHANT" replaced by "Loja". For the amount, a positive
     * customer discount wins over the general discount. If neither is positive, or both are null,
     * labelDescontos1 is left unchanged.
     */
    private void setupDiscountInfo(Pedido pedido) {

        if (pedido.getDesconto_app_origem() != null){
            String desconto = pedido.getDesconto_app_origem().replace("MERCHANT", "Loja");
            labelDescontos.setText(desconto);
        }



        BigDecimal descontoCliente = pedido.getDesconto_cliente();
        BigDecimal desconto = pedido.getDesconto();

        if (descontoCliente != null && descontoCliente.doubleValue() > 0)
            labelDescontos1.setText(OUtils.formataParaMoeda(descontoCliente));
        else{
            if (desconto != null && desconto.doubleValue() > 0) {
                labelDescontos1.setText(OUtils.formataParaMoeda(desconto));
            } 
        }

    }

    /**
     * Precedence: a scheduling date gives "Agendado <date>", else pickup gives "RETIRADA", else
     * "Entrega Normal - Taxa <fee>". An INDOOR order replaces all of that with "ENTREGA" plus the
     * table number and no separator, e.g. table 5 gives "ENTREGA5". An assigned courier's name is
     * then appended in parentheses after whichever text was chosen.
     */
    private void setupDeliveryInfo(Pedido pedido) {

        stringBuilder.setLength(0);


        if (pedido.getDt_agendamento() != null) {

            stringBuilder.append(CACHE_AGENDADO)
                    .append(OUtils.formataDataTime(pedido.getDt_agendamento()));
            // Only scheduled orders make the countdown visible; its text comes from the
            // agendamento task.
            lblTimeEntrega.setVisible(true);
        } else if (pedido.getRetirada()) {

            stringBuilder.append("RETIRADA");
        } else {

            stringBuilder.append(CACHE_ENTREGA_NORMAL)
                    .append(OUtils.formataParaMoeda(pedido.getTaxa_entrega()));
        }

        if(this.isIndoorOrder(pedido)){
            stringBuilder.setLength(0);
            stringBuilder.append("ENTREGA").append(pedido.getNumero_mesa());
        }

        if (pedido.getId_colaborador_entregador() != null) {

                stringBuilder.append("  (")
                        .append(pedido.getNome_entregador())
                        .append(")");
        }

        lblHoraAgendada.setText(stringBuilder.toString());
    }

    /**
     * An initial delay of 0 refreshes the badge right after loading. The scheduling task is added
     * only when the order has a scheduling date, matching the visibility set in setupDeliveryInfo.
     */
    private void startOptimizedTimers() {

        mainTimerTask = SHARED_EXECUTOR.scheduleAtFixedRate(
                this::updateTimeElapsed,
                0,
                TIMER_INTERVAL_SEC,
                TimeUnit.SECONDS
        );

        if (currentPedido.getDt_agendamento() != null) {
            agendamentoTimerTask = SHARED_EXECUTOR.scheduleAtFixedRate(
                    this::updateTimeAgendamento,
                    0,
                    TIMER_INTERVAL_SEC,
                    TimeUnit.SECONDS
            );
        }
    }

    /**
     * Runs on an executor thread. The string is computed there, and only the label change is
     * posted to the FX thread. The posted lambda reads cachedTimeString when it runs, not the
     * local newTime.
     */
    private void updateTimeElapsed() {
        if (currentPedido != null) {
            String newTime = calcTime(currentPedido);
            if (!newTime.equals(cachedTimeString)) {
                cachedTimeString = newTime;
                Platform.runLater(() -> lblTime.setText(cachedTimeString));
            }
        }
    }

    /**
     * Runs on an executor thread like updateTimeElapsed. The style is chosen on the FX thread from
     * the prefix that calcTimeAgendado produces for late orders.
     */
    private void updateTimeAgendamento() {
        if (currentPedido != null && currentPedido.getDt_agendamento() != null) {

            String newTime = calcTimeAgendado(currentPedido);
            if (!newTime.equals(cachedAgendamentoString)) {
                cachedAgendamentoString = newTime;
                Platform.runLater(() -> {
                    lblTimeEntrega.setText(cachedAgendamentoString);

                    if (cachedAgendamentoString.startsWith("Atraso")) {
                        lblTimeEntrega.setStyle(STYLE_ATRASO);
                    } else {
                        lblTimeEntrega.setStyle(STYLE_NORMAL);
                    }
                });
            }
        }
    }

    /**
     * Hours are not capped while minutes wrap at 60. Example: opened 1h25m ago gives "Há\n01:25",
     * and 26h05m ago gives "Há\n26:05". A missing opening date shows the initial "00:00" text.
     */
    private String calcTime(Pedido pedido) {
        if (pedido.getDt_abertura() == null) return "Há\n00:00";

        Duration timeElapsed = Duration.between(
                pedido.getDt_abertura().toInstant(),
                Instant.now()
        );

        long hours = timeElapsed.toHours();
        long minutes = timeElapsed.toMinutes() % 60;

        return String.format("Há\n%02d:%02d", hours, minutes);
    }

    /**
     * toMinutes truncates toward zero, so 90 s ahead gives "Entregar em 1 min". Being 30 s late
     * still gives 0 and "Entregar em 0 min". Only 61 s late reaches -1, which gives "Atraso de 1
     * min".
     */
    private String calcTimeAgendado(Pedido pedido) {
        if (pedido.getDt_agendamento() == null) return "";

        Duration timeUntil = Duration.between(
                Instant.now(),
                pedido.getDt_agendamento().toInstant()
        );

        int minutes = (int) timeUntil.toMinutes();

        if (minutes < 0) {
            return "Atraso de " + Math.abs(minutes) + " min";
        }

        return "Entregar em " + minutes + " min";
    }

    /**
     * Pickup orders return the fixed text without touching the builder. Otherwise the shared
     * builder is cleared, so callers must not rely on its earlier contents.
     */
    private String montarEndereco(Pedido pedido) {
        if (pedido.getRetirada()){
            return CACHE_RETIRADA;
        }

        stringBuilder.setLength(0);
        return stringBuilder.append(pedido.getEnderecoEntregaSingleLine()).toString();
    }

    /**
     * Precedence: for origin exactly IFOOD or KEETA, a non-null displayid wins, and any exception
     * in that check is swallowed so the fallbacks apply. Next, a non-null num_pedido wins. Then
     * numero_pedido is used when the logged company works with sequential delivery numbers.
     * Otherwise id_pedido is used. The sequential check reads
     * SessaoController.parametroEmpresaLogado even when num_pedido decides the result.
     */
    private String montarNumeroPedido(Pedido pedido) {

        try {
            boolean isDisplayNumberOrigin = ("IFOOD".equals(pedido.getOrigem()) || "KEETA".equals(pedido.getOrigem()))
                    && pedido.getDisplayid() != null;
            if (isDisplayNumberOrigin)
                return pedido.getDisplayid();
        } catch (Exception e){}

        Integer numPedido = pedido.getId_pedido();
        if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery() && pedido.getNumero_pedido() != null) {
            numPedido = pedido.getNumero_pedido();
        }

        if (pedido.getNum_pedido() != null) {
            return pedido.getNum_pedido().toString();
        }

        return numPedido.toString();
    }

    /**
     * Origin POPSALES (any case) with fiscal information returns that text. Otherwise num_pedido
     * is returned, or an empty string, which makes setupBasicInfo remove the imported label.
     */
    private String montarNumeroPedidoImportado(Pedido pedido) {

        if ("POPSALES".equalsIgnoreCase(pedido.getOrigem())
                && pedido.getInformacoes_fisco() != null) {
            return pedido.getInformacoes_fisco();
        }

        if (pedido.getNum_pedido() != null){
            return pedido.getNum_pedido().toString();
        }
        else
            return "";
    }

    /**
     * Any non-empty string counts as a document, including one made only of spaces.
     */
    private boolean hasDocumento(Pedido pedido) {
        String cpfcnpj = pedido.getCpfcnpj();
        return cpfcnpj != null && !cpfcnpj.isEmpty();
    }

    private boolean isTestOrder(Pedido pedido) {
        return "TESTE".equalsIgnoreCase(pedido.getOrigem());
    }

    private boolean isIndoorOrder(Pedido pedido) {
        return "INDOOR".equalsIgnoreCase(pedido.getOrdertype());
    }


    /**
     * cancel(false) does not interrupt a run in progress, so one last label update may still be
     * posted afterwards. Nulling the handles makes repeated calls harmless. Scheduled tasks
     * reference this row, so the shared executor keeps the row reachable until they are cancelled.
     */
    public void stopTimers() {

        if (mainTimerTask != null) {

            mainTimerTask.cancel(false);
            mainTimerTask = null;
        }
        if (agendamentoTimerTask != null) {

            agendamentoTimerTask.cancel(false);
            agendamentoTimerTask = null;
        }
    }

    /**
     * After this, any update still in flight finds currentPedido null and returns without posting
     * anything.
     */
    public void cleanup() {

        stopTimers();
        currentPedido = null;
        stringBuilder = null;

        cachedTimeString = null;
        cachedAgendamentoString = null;
    }

    /**
     * Static and affects every row at once. It waits up to 5 s for running updates, then forces
     * termination, and also forces it if the wait is interrupted.
     */
    public static void shutdownExecutor() {
        SHARED_EXECUTOR.shutdown();
        try {
            if (!SHARED_EXECUTOR.awaitTermination(5, TimeUnit.SECONDS)) {
                SHARED_EXECUTOR.shutdownNow();
            }
        } catch (InterruptedException e) {
            SHARED_EXECUTOR.shutdownNow();
        }
    }

    /**
     * Returns the live property, so callers share its state rather than a copy.
     */
    public BooleanProperty getExpanded() {
        return expanded;
    }
}
