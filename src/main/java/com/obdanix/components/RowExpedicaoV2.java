/*
 * Builds one order card for a dispatch view: a header with order number, badges and either elapsed
 * time or the booked date, a body with customer, delivery address or pickup notice, phone and
 * payment, and a footer with a status dot, status sentence and courier pill. The row's status
 * property is bound to the order's observable status, and a change there writes the new value back
 * to the order and restyles the card. The steps run in a fixed order: bind the status and prepare
 * the courier text, build the nodes, then show one of the two address grids. One static scheduled
 * task, started by the first row built, ticks once a minute for all rows. setPedido reuses a row
 * for another order and dispose detaches it.
 */
package com.obdanix.components;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.pojo.PedidoStatus;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class RowExpedicaoV2 extends VBox {
	
	/**
	 * Public and mutable: setPedido replaces it and dispose sets it to null, while most builders
	 * below dereference it without a null check, so they must run while it holds an order.
	 */
	public  Pedido pedido;
	/**
	 * Stays null for scheduled orders, because criarAreaTempo then shows the booked date instead,
	 * and atualizarTempoDecorrido returns early in that case.
	 */
	private Label tempoLabel;
	// StringProperty para determinar a classe CSS dinamicamente
	public  final StringProperty situacaoCustom = new SimpleStringProperty();
	/**
	 * Holds the courier pill text, already prefixed and uppercased by
	 * atualizarNomeEntregadorProperty; the empty string means no courier and hides the pill.
	 */
	public final StringProperty nomeEntregadorProperty = new SimpleStringProperty("");
	// Referência forte ao listener registrado via WeakChangeListener
	private ChangeListener<String> situacaoListener;
	private DetalhesPedidoPopover detalhes;
	/**
	 * Holds both address grids stacked on top of each other; configurarTipoPedido shows one and
	 * hides the other.
	 */
	private StackPane areaEndereco;
	private HBox gridEnderecoEntrega;
	private HBox gridRetirada;
	private VBox areaDataAgendamento;

	// Scheduler compartilhado entre todas as células
	private static final ScheduledExecutorService SHARED_EXECUTOR = Executors.newScheduledThreadPool(1);
	/**
	 * Static and shared by every row: null until the first row builds its components, then the
	 * handle of the repeating tick; a new task is scheduled only when this is null or cancelled.
	 */
	private static ScheduledFuture<?> GLOBAL_TIMER_TASK;
	/**
	 * Seconds between ticks of the shared task; the first tick runs with no delay.
	 */
	private static final long TIMER_INTERVAL_SEC = 60; // Atualiza a cada minuto

	/**
	 * Rejects null before any field is touched. The status must be bound and the courier text
	 * ready before initializeComponent builds the labels that read them, and configurarTipoPedido
	 * needs the grids that initializeComponent creates.
	 */
	public RowExpedicaoV2(Pedido pedido) {
		if (pedido == null) {
			throw new IllegalArgumentException("Pedido não pode ser nulo");
		}
		this.pedido = pedido;
		// The node id joins the numeric id and the status, with spaces turned into underscores:
		// order 42 in "Saiu Entrega" gets "42Saiu_Entrega". The status must be non-null here, or
		// replace throws.
		setId(this.pedido.getId_pedido()+pedido.getSitucao().replace(" ", "_"));
		// Copies the plain status string into the order's observable before binding, so
		// situacaoCustom starts from the current status.
		pedido.getSituacaoCustom().set(pedido.getSitucao());
		// One-way bind: the row follows the order's property and cannot be set directly until
		// dispose or setPedido unbinds it.
		this.situacaoCustom.bind(pedido.getSituacaoCustom());
		atualizarNomeEntregadorProperty();
		initializeComponent();
		configurarTipoPedido();
		// The popover gets suppliers, so it reads the order and the time text when it needs them
		// rather than a snapshot taken now.
		detalhes = DetalhesPedidoPopover.instalar(this, () -> pedido, this::textoTempoDetalhes);
	}
	
	/**
	 * Time text for the popover: the relative time since dateByStatus, or "--" once dispose has
	 * cleared the order or when the chosen date is null.
	 */
	private String textoTempoDetalhes() {
		Date de = pedido == null ? null : dateByStatus();
		return de == null ? "--" : com.obdanix.paf.util.DataUtil.diferencaAmigavel(de, new Date());
	}
	
	/**
	 * Builds header, content and footer in that order, then wires the status listener; setPedido
	 * calls it again after clearing the children, so it must leave a complete card starting from
	 * an empty child list.
	 */
	private void initializeComponent() {
		// The minimum size follows the preferred size, so a list cannot squeeze the card below
		// what its content needs.
		setMinWidth(Region.USE_PREF_SIZE);
		setMinHeight(Region.USE_PREF_SIZE);
		setPrefHeight(Region.USE_COMPUTED_SIZE);
		setMaxHeight(Region.USE_COMPUTED_SIZE);
		getStyleClass().add("row-expedicao-container");
		// Safe to run before any children exist because it only touches this VBox's own style
		// classes.
		aplicarClasseBorda();
		// Construção dos componentes
		var header = criarHeader();
		header.setCache(true);
		header.setCacheHint(CacheHint.SPEED);

		var content = criarContent();
		content.setCache(true);
		content.setCacheHint(CacheHint.SPEED);

		var footer = criarFooter();
		getChildren().addAll(header, content, footer);

		// Garante o timer global compartilhado
		startOptimizedTimers();
		// Kept in a field because the property holds it only through a WeakChangeListener, and a
		// lambda with no strong reference could be collected and stop firing. On each change it
		// copies the value to the order, then redoes the border and the courier text.
		situacaoListener = (obs, oldV, newV) -> {
			pedido.setSitucao(newV);
			aplicarClasseBorda();
			atualizarNomeEntregadorProperty();
		};
		situacaoCustom.addListener(new WeakChangeListener<>(situacaoListener));
	}
	
	// ============================================================
	// BORDA POR STATUS
	// ============================================================
	private void aplicarClasseBorda() {
		// Keeps exactly one status border class on the card and returns quietly after dispose has
		// cleared the order.
		if (pedido == null) return;

		// Both the border- and borda- prefixes are removed, so an earlier status border never
		// stays next to the new one.
		getStyleClass().removeIf(s -> s.startsWith("border-") || s.startsWith("borda-"));

		// A Java switch on a null String throws NullPointerException, so the status must be set;
		// any status outside the seven listed gets the production border.
		switch (pedido.getSitucao()) {
			case "Produção":
				getStyleClass().add("border-producao");
				break;

			case "Aguardando Entrega":
				getStyleClass().add("border-aguardando-entrega");
				break;

			case "Saiu Entrega":
				getStyleClass().add("border-saiu-entrega");
				break;

			case "Entregue":
				getStyleClass().add("border-entregue");
				break;

			case "Aguardando Conferência":
				getStyleClass().add("border-aguardando-conferencia");
				break;

			case "Finalizado":
				getStyleClass().add("border-finalizado");
				break;

			case "Cancelado":
				getStyleClass().add("border-cancelado");
				break;

			default:
				getStyleClass().add("border-producao"); // fallback seguro
				break;
		}
	}

	// ============================================================
	// HEADER
	// ============================================================
	private HBox criarHeader() {
		// The left side grows to take spare width, pushing the time area to the right edge. Badges
		// go in a fixed order: label, number, paid, type, scheduled, origin, display id, status.
		HBox header = new HBox();
		header.setAlignment(Pos.CENTER_LEFT);
		header.setSpacing(6);
		header.getStyleClass().add("row-header");
		header.setPadding(new Insets(3, 10, 3, 10));
		// Área das badges - HGrow para ocupar o espaço disponível
		HBox esquerda = new HBox(6);
		esquerda.setAlignment(Pos.CENTER_LEFT);
		HBox.setHgrow(esquerda, javafx.scene.layout.Priority.ALWAYS);
		Label lblPedido = new Label("PEDIDO");
		lblPedido.getStyleClass().add("label-pedido-texto");
		// Shows the number chosen by montarNumeroPedido, while the tooltip always shows the
		// internal id, so both stay visible when they differ.
		Label idPedido = new Label("#"+montarNumeroPedido());
		idPedido.setPadding(new Insets(1, 3,1,2));
		idPedido.setStyle("-fx-font-weight: bold;");
		Tooltip.install(idPedido, new Tooltip("Número do Pedido: " + pedido.getId_pedido()));
		esquerda.getChildren().addAll(lblPedido, idPedido);
		// The paid and scheduled builders return null when they do not apply, and the badge is
		// then left out.
		Label badgePago = criarBadgePago();
		if (badgePago != null)
			esquerda.getChildren().add(badgePago);
		esquerda.getChildren().add(criarBadgeTipoPedido());
		Label agendado = criarBadgeAgendado();
		if (agendado != null)
			esquerda.getChildren().add(agendado);
		// área de origem
		if (pedido.getOrigem() != null && !pedido.getOrigem().isEmpty() && !pedido.getOrigem().equals("Metre")) {
			// No origin badge for a null, empty or exactly "Metre" origin. The style lookup
			// lowercases, so "IFOOD" and "iFood" both get the ifood class, and unlisted origins
			// get the default class.
			Label origemPedido = new Label(pedido.getOrigem());
			origemPedido.getStyleClass().add("badge-base");
			switch (pedido.getOrigem().toLowerCase()) {
			case "ifood":
				origemPedido.getStyleClass().add("badge-origem-ifood");
				break;
			case "poppedidos":
				origemPedido.getStyleClass().add("badge-origem-poppedidos");
				break;
			case "delivery_direto":
				origemPedido.getStyleClass().add("badge-origem-delivery-direto");
				break;
			case "anotaai":
				origemPedido.getStyleClass().add("badge-origem-anotaai");
				break;
			default:
				origemPedido.getStyleClass().add("badge-origem-default");
			}

			origemPedido.setPadding(new Insets(2, 6, 2, 6));
			esquerda.getChildren().add(origemPedido);

		}
		// The display id gets its own badge only when the company numbers delivery orders
		// sequentially. Otherwise montarNumeroPedido already uses it as the order number, so it is
		// not shown twice. The origin test here is case-sensitive.
		if(("IFOOD".equals(pedido.getOrigem()) || "KEETA".equals(pedido.getOrigem())) && pedido.getDisplayid()!=null && SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
			Label displayId = new Label("#"+pedido.getDisplayid());
			displayId.setStyle("-fx-background-radius:12;-fx-font-size:11;-fx-font-weight:bold;-fx-padding:4 8;-fx-background-color:#fdd9d2;-fx-text-fill:#b11909;");
			esquerda.getChildren().add(displayId);
		}
		esquerda.getChildren().add(criarBadgeSituacao());
		// Área de tempo - VBox para alinhamento central
		VBox direitaTempo = criarAreaTempo();
		direitaTempo.setAlignment(Pos.CENTER_RIGHT);
		header.getChildren().addAll(esquerda, direitaTempo);
		return header;
	}
	// ============================================================
	// CONTENT
	// ============================================================
	private HBox criarContent() {
		HBox content = new HBox();
		content.setPadding(new Insets(4, 10, 2, 10));
		content.setSpacing(10);
		content.setAlignment(Pos.TOP_LEFT);
		// Área esquerda
		VBox esquerda = new VBox(2);
		esquerda.setAlignment(Pos.TOP_LEFT);
		HBox.setHgrow(esquerda, Priority.ALWAYS);
		// Falls back to getNome when getNomeCliente is null.
		Label nomeCliente = new Label(pedido.getNomeCliente() != null ? pedido.getNomeCliente() : pedido.getNome());
		nomeCliente.getStyleClass().add("label-nome-cliente");
		// Área de endereço
		areaEndereco = new StackPane();
		HBox.setHgrow(areaEndereco, Priority.ALWAYS);
		// Grid de entrega
		gridEnderecoEntrega = criarGridEnderecoEntrega();
		// Grid de retirada
		gridRetirada = criarGridRetirada();
		areaEndereco.getChildren().addAll(gridEnderecoEntrega, gridRetirada);
		esquerda.getChildren().addAll(nomeCliente, areaEndereco);
		// Área de valor
		VBox areaValor = criarAreaValor();
		content.getChildren().addAll(esquerda, areaValor);
		return content;
	}
	// ============================================================
	// FOOTER
	// ============================================================
	private HBox criarFooter() {
		HBox footer = new HBox();
		footer.setAlignment(Pos.CENTER_LEFT);
		footer.setSpacing(6);
		footer.getStyleClass().add("row-footer");
		footer.setPadding(new Insets(2, 10, 3, 10));
		Label dot = new Label("●");
		dot.getStyleClass().add("label-status-dot");
		// The colour is set now and again on every change of situacaoCustom, and is read from the
		// order's plain status string.
		aplicarCorDot(dot);
		situacaoCustom.addListener((o, old, nw) -> aplicarCorDot(dot));
		Label statusText = new Label();
		statusText.getStyleClass().add("label-status-texto");
		// The text is recomputed whenever situacaoCustom changes. It has no other dependency, so
		// changes to other order fields do not refresh it.
		statusText.textProperty().bind(
			Bindings.createStringBinding(() -> montarTextoTempo(), situacaoCustom)
		);
		HBox statusBox = new HBox(5, dot, statusText);
		statusBox.setAlignment(Pos.CENTER_LEFT);
		HBox.setHgrow(statusBox, Priority.ALWAYS);
		Label entregadorPill = criarBadgeEntregador();
		footer.getChildren().addAll(statusBox, entregadorPill);
		return footer;
	}
	/**
	 * Same mapping as the border but with the dot- prefix. Earlier dot- classes are removed first
	 * so colours never stack, and an unknown status gets the production colour.
	 */
	private void aplicarCorDot(Label dot) {
		dot.getStyleClass().removeIf(s -> s.startsWith("dot-"));
		switch (pedido.getSitucao()) {
			case "Produção":
				dot.getStyleClass().add("dot-producao");
				break;
			case "Aguardando Entrega":
				dot.getStyleClass().add("dot-aguardando-entrega");
				break;
			case "Saiu Entrega":
				dot.getStyleClass().add("dot-saiu-entrega");
				break;
			case "Entregue":
				dot.getStyleClass().add("dot-entregue");
				break;
			case "Aguardando Conferência":
				dot.getStyleClass().add("dot-aguardando-conferencia");
				break;
			case "Finalizado":
				dot.getStyleClass().add("dot-finalizado");
				break;
			case "Cancelado":
				dot.getStyleClass().add("dot-cancelado");
				break;
			default:
				dot.getStyleClass().add("dot-producao");
				break;
		}
	}
	// ============================================================
	// BADGES
	// ============================================================
	private Label criarBadgePago() {
		Label badge = new Label();
		badge.setPadding(new Insets(1, 5, 1, 5));
		badge.getStyleClass().add("badge-base");
		if (pedido.getPago_antes()) {
			// Gives "Pedido Pago Online" when both flags are true and "Pedido Pago" when only the
			// first is.
			badge.setText("Pedido Pago" + (pedido.getPago_online() ? " Online" : ""));
			badge.getStyleClass().add("badge-pago-sim");
			return badge;
		}
		return null;
	}
	private Label criarBadgeEntregador() {
		Label entregador = new Label();
		entregador.setPadding(new Insets(1, 5, 1, 5));
		entregador.getStyleClass().addAll("badge-base", "badge-entregador");
		// Text and visibility both follow nomeEntregadorProperty, so setting that property is
		// enough to show, hide or rename the pill.
		entregador.textProperty().bind(nomeEntregadorProperty);
		entregador.visibleProperty().bind(
			Bindings.createBooleanBinding(() -> !nomeEntregadorProperty.get().isEmpty(), nomeEntregadorProperty)
		);
		// Binding managed to visible means a hidden pill takes no space in the footer.
		entregador.managedProperty().bind(entregador.visibleProperty());
		return entregador;
	}
	/**
	 * Recalcula o texto cacheado do badge de entregador.
	 * Chamado apenas em eventos de mudança de estado/dados; o binding do label
	 * só lê a property.
	 */
	private void atualizarNomeEntregadorProperty() {
		// No courier id means no courier: the empty text hides the pill. Otherwise the order's own
		// courier name wins. When it is blank, the first non-blank name among the session's
		// collaborators with the same id is used, and "Entregador" remains when neither gives one.
		if (pedido == null || pedido.getId_colaborador_entregador() == null) {
			nomeEntregadorProperty.set("");
			return;
		}
		String nome = pedido.getNome_entregador();
		if (nome == null || nome.trim().isEmpty()) {
			Integer id = pedido.getId_colaborador_entregador();
			nome = "Entregador";
			if (SessaoController.colaboradores != null && id != null) {
				nome = SessaoController.colaboradores.stream()
						.filter(c -> c != null && id.equals(c.getId_colaborador()))
						.map(c -> c.getNome())
						.filter(n -> n != null && !n.trim().isEmpty())
						.findFirst()
						.map(String::trim)
						.map(String::toUpperCase)
						.orElse("Entregador");
			}
		} else {
			nome = nome.trim().toUpperCase();
		}
		// The prefix is added last: a stored name " joão " becomes "🛵 JOÃO", while the fallback
		// stays "🛵 Entregador" because it is not uppercased.
		nomeEntregadorProperty.set("🛵 " + nome);
	}
	private Label criarBadgeTipoPedido() {
		Label badge = new Label();
		badge.setPadding(new Insets(1, 5, 1, 5));
		badge.getStyleClass().add("badge-base");
		// A null retirada counts as delivery. For delivery, a delivered-by value equal to IFOOD in
		// any case switches the text to delivery by iFood, and the style class stays
		// badge-delivery either way.
		if (pedido.getRetirada() != null && pedido.getRetirada()) {
			badge.setText("🏪 Retirada");
			badge.getStyleClass().add("badge-retirada");
		} else {
			badge.setText("🚚 Entrega da Loja");
			if (pedido.getDeliveredby() != null && pedido.getDeliveredby().equalsIgnoreCase("IFOOD")) {
				badge.setText("🛵 Entrega Pelo Ifood");
			}
			badge.getStyleClass().add("badge-delivery");
		}
		return badge;
	}
	private Label criarBadgeAgendado() {
		// A null scheduling flag counts as not scheduled, so no badge is made.
		if (pedido.getEntrega_programada() != null && pedido.getEntrega_programada()) {
			Label badge = new Label("📅 Agendado");
			badge.setPadding(new Insets(1, 5, 1, 5));
			badge.getStyleClass().addAll("badge-base", "badge-agendado");
			return badge;
		}
		return null;
	}
	// ============================================================
	// COMPONENTES
	// ============================================================
	private Label criarBadgeSituacao() {
		// The initial text is set before the binding takes over. The style class is refreshed by a
		// separate listener because the binding covers only the text.
		Label situacao = new Label(resolverTextoSituacao());
		situacao.setPadding(new Insets(2, 6, 2, 6));
		situacao.getStyleClass().add("badge-base");
		aplicarClasseSituacao(situacao);
		situacao.textProperty().bind(
			Bindings.createStringBinding(() -> resolverTextoSituacao(), situacaoCustom)
		);
		situacaoCustom.addListener((o, old, nw) -> aplicarClasseSituacao(situacao));
		return situacao;
	}
	private String resolverTextoSituacao() {
		// A null status shows "Aguardando". getRetirada is unboxed in the next test, so it must be
		// non-null once a status is set. A pickup order waiting for delivery reads "Aguardando
		// Retirada", and every other status is shown as stored.
		if (pedido.getSitucao() == null)
			return "Aguardando";
		if (pedido.getRetirada() && pedido.getSitucao().equals(PedidoStatus.Aguardando_Entrega.getStatus())) {
			return "Aguardando Retirada";
		}
		return pedido.getSitucao();
	}
	private void aplicarClasseSituacao(Label situacao) {
		// Unlike the border and the dot, an unknown status here gets its own default class rather
		// than the production one.
		situacao.getStyleClass().removeIf(s -> s.startsWith("badge-situacao-"));
		switch (pedido.getSitucao()) {
			case "Produção":
				situacao.getStyleClass().add("badge-situacao-producao");
				break;
			case "Aguardando Entrega":
				situacao.getStyleClass().add("badge-situacao-aguardando-entrega");
				break;
			case "Saiu Entrega":
				situacao.getStyleClass().add("badge-situacao-saiu-entrega");
				break;
			case "Entregue":
				situacao.getStyleClass().add("badge-situacao-entregue");
				break;
			case "Aguardando Conferência":
				situacao.getStyleClass().add("badge-situacao-aguardando-conferencia");
				break;
			case "Finalizado":
				situacao.getStyleClass().add("badge-situacao-finalizado");
				break;
			case "Cancelado":
				situacao.getStyleClass().add("badge-situacao-cancelado");
				break;
			default:
				situacao.getStyleClass().add("badge-situacao-default");
				break;
		}
	}
	private HBox criarGridEnderecoEntrega() {
		HBox grid = new HBox(8);
		grid.setAlignment(Pos.TOP_LEFT);
		Label icone = new Label("📌");
		icone.getStyleClass().add("icone-localizacao");
		VBox info = new VBox(2);
		info.setAlignment(Pos.TOP_LEFT);
		HBox.setHgrow(info, Priority.ALWAYS);
		Label endereco = new Label(pedido.getEnderecoEntregaSingleLine(false));
		endereco.getStyleClass().add("label-endereco-cliente");
		// Wrapping lets a long address grow the card's height instead of being cut off.
		endereco.setWrapText(true);
		// Joins complement and reference: "Apto 3" and "Perto da praça" give "Apto 3. (Perto da
		// praça)". A reference alone starts with a space.
		StringBuilder sb = new StringBuilder();
		if (pedido.getComplemento_entrega() != null && !pedido.getComplemento_entrega().isEmpty()) {
			sb.append(pedido.getComplemento_entrega()).append(".");
		}
		if (pedido.getPonto_referencia() != null && !pedido.getPonto_referencia().isEmpty()) {
			sb.append(" (").append(pedido.getPonto_referencia()).append(")");
		}
		info.getChildren().add(endereco);
		// The extra line is added only when the complement or the reference exists, so with
		// neither the address sits directly above the phone.
		if (!sb.toString().isEmpty()) {
			Label complemento = new Label(sb.toString());
			complemento.getStyleClass().add("label-complemento");
			info.getChildren().add(complemento);
		}
		info.getChildren().add(criarTelefoneBox());
		grid.getChildren().addAll(icone, info);
		return grid;
	}
	private HBox criarGridRetirada() {
		HBox grid = new HBox(8);
		grid.setAlignment(Pos.TOP_LEFT);
		// Starts hidden but stays managed, so the StackPane still sizes itself for the larger of
		// the two grids.
		grid.setVisible(false);
		Label icone = new Label("🏪");
		icone.getStyleClass().add("icone-loja");
		VBox info = new VBox(2);
		info.setAlignment(Pos.TOP_LEFT);
		Label texto = new Label("Cliente irá Buscar");
		texto.getStyleClass().add("label-retirada");
		// Each grid calls criarTelefoneBox on its own because a JavaFX node can belong to only one
		// parent.
		info.getChildren().addAll(texto, criarTelefoneBox());
		grid.getChildren().addAll(icone, info);
		return grid;
	}
	private HBox criarTelefoneBox() {
		HBox box = new HBox(4);
		box.setAlignment(Pos.CENTER_LEFT);
		Label icone = new Label("📞");
		icone.getStyleClass().add("icone-telefone");
		// Shows a placeholder number when the order has no phone.
		Button telefone = new Button(pedido.getNumero_telefone() != null ? pedido.getNumero_telefone() : "(00) 0000-0000");
		telefone.getStyleClass().add("btn-telefone");
		box.getChildren().addAll(icone, telefone);
		return box;
	}
	private VBox criarAreaValor() {
		VBox area = new VBox(2);
		area.setAlignment(Pos.TOP_RIGHT);
		area.getStyleClass().add("area-valor");
		Label lblValorTitulo = new Label("VALOR");
		lblValorTitulo.getStyleClass().add("label-valor-titulo");
		// Formats with the default locale, so the decimal separator follows the machine: 12.5
		// prints as "12,50" under a Brazilian locale. getTotal_pedido must be non-null.
		Label total = new Label("R$ " + String.format("%.2f", pedido.getTotal_pedido().doubleValue()));
		total.getStyleClass().add("label-total-pedido");
		Label formaPagamento = new Label(pedido.getForma_pagamento() != null ? pedido.getForma_pagamento() : "Não informado");
		formaPagamento.getStyleClass().addAll("badge-base", "badge-forma-pagamento");
		formaPagamento.setPadding(new Insets(2, 6, 2, 6));
		area.getChildren().addAll(lblValorTitulo, total, formaPagamento);
		// Change is shown only when levar_troco is true and troco_para is above zero; troco_para
		// is read only after the flag passes.
		if (pedido.getLevar_troco() && pedido.getTroco_para().doubleValue() > 0) {
			Label troco = new Label("Troco: R$ " + String.format("%.2f", pedido.getTroco_para().doubleValue()));
			troco.getStyleClass().add("label-observacao-pagamento");
			area.getChildren().add(troco);
		}
		return area;
	}
	private VBox criarAreaTempo() {
		VBox area = new VBox(2);
		area.setAlignment(Pos.CENTER_RIGHT);
		// A scheduled order with a booked date shows day/month and hour:minute in the system time
		// zone, so 5 March 14:07 gives "05/03" and "14:07". Every other order gets the live
		// elapsed-time label, which is why tempoLabel may be null.
		if (pedido.getEntrega_programada() != null && pedido.getEntrega_programada()
				&& pedido.getDt_agendamento() != null) {
			LocalDateTime dt = pedido.getDt_agendamento().toInstant()
					.atZone(java.time.ZoneId.systemDefault())
					.toLocalDateTime();
			Label data = new Label(String.format("%02d/%02d", dt.getDayOfMonth(), dt.getMonthValue()));
			data.getStyleClass().add("label-data-agendamento");
			Label hora = new Label(String.format("%02d:%02d", dt.getHour(), dt.getMinute()));
			hora.getStyleClass().add("label-hora-agendamento");
			area.getChildren().addAll(data, hora);
		} else {
			tempoLabel = new Label();
			tempoLabel.getStyleClass().add("label-tempo");
			// Fills in the text and colour once, at build time.
			atualizarTempoDecorrido();
			area.getChildren().add(tempoLabel);
		}
		return area;
	}
	
	private String montarTextoTempo() {
		// Maps the status to the footer sentence. Entregue and Aguardando Conferência share
		// "Aguardando Baixa", while Finalizado, Cancelado and unknown statuses fall to "Tempo
		// decorrido". getRetirada is unboxed in the first case.
		switch (pedido.getSitucao()) {
			case "Aguardando Entrega":
				return pedido.getRetirada() ? "Aguardando cliente retirar!" : "Aguardando entregador";
			case "Saiu Entrega":
				return "A caminho do cliente";
			case "Produção":
				return "Em Produção";
			case "Entregue":
			case "Aguardando Conferência":
				return "Aguardando Baixa";
			default:
				return "Tempo decorrido";
		}
	}
	
	// Controle de tempo
	/**
	 * Data de referência do tempo decorrido conforme a situação do pedido,
	 * com a data de abertura como fallback.
	 */
	private Date dateByStatus() {
		// Picks the start of the current stage: end of production while waiting, departure while
		// out for delivery, and return time once delivered or awaiting check. Each falls back to
		// the opening date when its stage time is null, so the result is null only when the
		// opening date is null as well.
		return switch (pedido.getSitucao()) {
			case "Aguardando Entrega" -> pedido.getDt_fim_producao() != null ? pedido.getDt_fim_producao() : pedido.getDt_abertura();
			case "Saiu Entrega" -> pedido.getDt_saiu_entrega() != null ? pedido.getDt_saiu_entrega() : pedido.getDt_abertura();
			case "Entregue", "Aguardando Conferência" ->
			 		pedido.getDt_retorno_entrega() != null ? pedido.getDt_retorno_entrega() : pedido.getDt_abertura();
				default -> pedido.getDt_abertura();
		};
	}
	
	// Atualiza o texto e a cor do label de tempo decorrido
	private void atualizarTempoDecorrido() {
		// The colour uses minutes since opening, while the text uses dateByStatus, so the two can
		// measure from different moments.
		if (tempoLabel == null)
			return;
		long minutos = calcularMinutosDecorridos();
		// The text is posted to the JavaFX thread and computed when that runnable runs; the null
		// check there covers a dispose that happens in between.
		Platform.runLater(()->{
		if (pedido!=null) {
			tempoLabel.setText(DataUtil.diferencaAmigavel(dateByStatus(), new Date()));
		}});
		// Limpa classes de tempo anteriores
		tempoLabel.getStyleClass().removeIf(s -> s.startsWith("label-tempo-"));
		// Aplica nova classe baseada no tempo
		if (minutos > 60) {
			tempoLabel.getStyleClass().add("label-tempo-vermelho");
		} else if (minutos > 30) {
			tempoLabel.getStyleClass().add("label-tempo-amarelo");
		} else {
			tempoLabel.getStyleClass().add("label-tempo-verde");
		}
	}
	private long calcularMinutosDecorridos() {
		// Whole minutes, truncated by ChronoUnit.between. A missing opening date gives 0 (green),
		// and an opening date in the future gives a negative count, also green.
		if (pedido == null || pedido.getDt_abertura() == null)
			return 0;
		LocalDateTime abertura = pedido.getDt_abertura().toInstant()
				.atZone(java.time.ZoneId.systemDefault())
				.toLocalDateTime();
		return ChronoUnit.MINUTES.between(abertura, LocalDateTime.now());
	}
	// Configuração por tipo de pedido
	private void configurarTipoPedido() {
		// Needs both grids from criarContent, so it runs after initializeComponent; a null
		// retirada shows the delivery address.
		if (pedido.getRetirada() != null && pedido.getRetirada()) {
			gridEnderecoEntrega.setVisible(false);
			gridRetirada.setVisible(true);
		} else {
			gridEnderecoEntrega.setVisible(true);
			gridRetirada.setVisible(false);
		}
	}
	// Um único timer compartilhado por todas as instâncias
	private void startOptimizedTimers() {
		// Inicia o timer global apenas na primeira instância
		if (GLOBAL_TIMER_TASK == null || GLOBAL_TIMER_TASK.isCancelled()) {
			// The first row schedules the task and later rows find it running and skip this; a
			// cancelled task is replaced. It runs with no initial delay, then every
			// TIMER_INTERVAL_SEC seconds on the executor's single thread.
			GLOBAL_TIMER_TASK = SHARED_EXECUTOR.scheduleAtFixedRate(
				RowExpedicaoV2::atualizarTodasAsCelulas,
				0,
				TIMER_INTERVAL_SEC,
				TimeUnit.SECONDS
			);
		}
	}
	
	// Tick do timer global: apenas agenda uma tarefa vazia na thread da UI
	private static void atualizarTodasAsCelulas() {
		// Runs on the executor thread at each tick and only queues an empty Runnable on the JavaFX
		// thread.
		Platform.runLater(() -> {});
	}

	public Pedido getPedido() {
		return pedido;
	}
	/**
	 * Chooses the number shown in the header. An IFOOD or KEETA order with a display id and no
	 * sequential numbering uses the display id. Otherwise num_pedido wins when set, then
	 * numero_pedido under sequential numbering, then the internal id. With id 100, numero 7, num
	 * null and sequential on, the result is "7"; with num 15 it is "15".
	 */
	private String montarNumeroPedido() {
		// Exceptions from the display-id test are swallowed, so the number falls through to the
		// rules below.
		try {
			if (("IFOOD".equals(pedido.getOrigem()) || "KEETA".equals(pedido.getOrigem())) && pedido.getDisplayid()!=null && !SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
				return pedido.getDisplayid();
			}
		} catch (Exception e) {
		}

		// caso a empresa trabalhe com número sequencial
		Integer num = pedido.getId_pedido();

		// numero_pedido replaces the id only under sequential numbering, and num_pedido, checked
		// next, overrides both whenever it is non-null.
		if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
			if (pedido.getNumero_pedido() != null) {
				num = pedido.getNumero_pedido();
			}
		}
		if (pedido.getNum_pedido() != null) {
			return pedido.getNum_pedido().toString();
		}
		return num.toString();
	}
	/**
	 * Detaches the row from its order: drops the status listener and its strong reference, unbinds
	 * from the order's property, closes the popover and clears pedido. After that, the methods
	 * with a null guard return early.
	 */
	public void dispose() {
		// 1) Remove o listener de situacaoCustom e solta a referência forte
		if (situacaoListener != null) {
			situacaoCustom.removeListener(situacaoListener);
			situacaoListener = null;
		}
		// 2) Desfaz o bind unidirecional feito no construtor
		situacaoCustom.unbind();
		if (detalhes != null)
			detalhes.dispose();
		pedido = null;
	}

	// Reaproveita a célula para outro pedido
	public void setPedido(Pedido novo) {
		if (novo == null) {
			throw new IllegalArgumentException("Pedido não pode ser nulo");
		}
		// 1. Se for o mesmo pedido (mesmo ID), atualiza apenas os DADOS e UI
		if (pedido != null && novo.getId_pedido().equals(pedido.getId_pedido())) {
			this.pedido = novo;
			// Atualiza apenas a borda e o entregador
			aplicarClasseBorda();
			atualizarNomeEntregadorProperty();
			return;
		}
		// 2. Se for um pedido NOVO, limpa e recria componentes
		if (situacaoListener != null) {
			situacaoCustom.removeListener(situacaoListener);
		}
		situacaoCustom.unbind();
		getChildren().clear();
		pedido = novo;
		// The node id here is the numeric id alone, without the status suffix the constructor
		// adds.
		setId(pedido.getId_pedido().toString());
		pedido.getSituacaoCustom().set(pedido.getSitucao());
		this.situacaoCustom.bind(pedido.getSituacaoCustom());
		atualizarNomeEntregadorProperty();
		initializeComponent();
		configurarTipoPedido();
	}
	/**
	 * Rows are equal when their orders are equal by Pedido.equals, and hashCode uses the same
	 * order. A row's hash therefore changes when setPedido swaps the order, so a row kept in a
	 * hash-based collection must be removed before that.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		RowExpedicaoV2 that = (RowExpedicaoV2) o;
		return pedido.equals(that.pedido);
	}
	@Override
	public int hashCode() {
		return Objects.hash(pedido);
	}

}
