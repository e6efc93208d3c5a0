package com.obdanix.controller;

import com.rallato.services.impressoes.ImpressaoFechamentoContaService;
import com.obdanix.ECF.model.Encargo;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.PedidoStatus;

import java.math.BigDecimal;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Modal de consulta completa de um pedido delivery.
 * <p>
 * Mostra as informações do pedido — cliente, endereço, status, totais,
 * timeline de etapas e os itens — para o operador conferir nos detalhes.
 * <p>
 * Padrão de setup: o pedido a exibir fica em {@code pedido}, definido antes de
 * abrir esta tela.
 */
public class DetalhePedidoDeliveryController implements Initializable {

	//#region === Constantes / Layout ===

	/** Verde de etapa concluída. */
	private static final String COR_ETAPA_CONCLUIDA = "#138A43";

	/** Amarelo de etapa atual. */
	private static final String COR_ETAPA_ATUAL = "#F2A900";

	/** Cinza claro de etapa pendente. */
	private static final String COR_ETAPA_PENDENTE = "#EEECE8";

	/** Altura base de um card de item (espaço reservado na lista). */
	private static final double ALTURA_CARD_ITEM = 96.0;

	/** Altura (em px) atribuída a cada linha do wrap do recado para reservar espaço na estimativa. */
	private static final double ALTURA_LINHA_RECADO = 16.0;

	/** Altura máxima da lista de itens; acima disso, rola internamente. */
	private static final double ALTURA_MAX_LISTA = 480.0;

	/** Caracteres por linha (aproximado) do wrap do recado, para estimar a altura necessária. */
	private static final int CHARS_POR_LINHA_RECADO = 80;

	/** Largura descontada da célula ao limitar a largura do recado. */
	private static final double LARGURA_RESERVADA_CARD = 70.0;

	/** Texto da hora de uma etapa ainda não concluída. */
	private static final String HORA_VAZIA = "\u2014";

	//#endregion

	//#region === Dados recebidos ===

	/** Pedido a exibir. Definido antes de abrir a tela. */
	public static Pedido pedido;

	/** Itens do pedido (carregados aqui). */
	public static ObservableList<Pedido_item> itens = FXCollections.observableArrayList();

	/** Cache de atendentes por id_usuario (evita lookups repetidos). */
	private final Map<Integer, String> cacheAtendentes = new HashMap<>();

	//#endregion

	//#region === FXML — topo ===

	@FXML
	public Label lblTituloPedido;

    @FXML
    public Label lblDisplayId;
	
	@FXML
	public Label lblOrigem;

	@FXML
	public Label lblSituacao;

	@FXML
	public Label lblAbertura;

	@FXML
	public Label lblFechamento;
	
    @FXML
    public Label lblPickupCode;

	//#endregion

	//#region === FXML — cliente ===

	@FXML
	public Label lblIniciais;

	@FXML
	public Label lblCliente;

	@FXML
	public Label lblDescontoCliente;

	@FXML
	public Label lblEndereco;

	@FXML
	public Label lblTelefone;

	//#endregion

	//#region === FXML — timeline ===

	@FXML
	public HBox boxTimeline;

	@FXML
	public Region barEtapa1;

	@FXML
	public Region barEtapa2;

	@FXML
	public Region barEtapa3;

	@FXML
	public Region barEtapa4;

	@FXML
	public Label lblEtapa1;

	@FXML
	public Label lblEtapa2;

	@FXML
	public Label lblEtapa3;

	@FXML
	public Label lblEtapa4;

	@FXML
	public Label lblHoraEtapa1;

	@FXML
	public Label lblHoraEtapa2;

	@FXML
	public Label lblHoraEtapa3;

	@FXML
	public Label lblHoraEtapa4;

	//#endregion

	//#region === FXML — itens ===

	@FXML
	public Label lblQtdItens;

	//#endregion

	//#region === FXML — cobrança ===

	@FXML
	public Label lblTituloCobranca;

	/** Linha "Pago online" (e seu título) — visíveis só quando houve pré-pagamento pelo app. */
	@FXML
	public Label lblTituloPagoOnline;
	@FXML
	public Label lblPagoOnline;

	/** Valor a cobrar do cliente (total do pedido menos o já pago online). */
	@FXML
	public Label lblTotal;

	@FXML
	public Label lblForma;

	@FXML
	public Label lblRecebido;

	@FXML
	public Label lblTaxaEntrega;

	@FXML
	public Label lblDesconto;

	@FXML
	public Label lblAcrescimo;

    @FXML
    public VBox boxDescontosDetalhe;

    @FXML
    public VBox boxTaxasDetalhe;

	@FXML
	public Label lblTipoConta;

	@FXML
	public Label lblConta;

    @FXML
    public Label lblEntreguePor;
    //#endregion

	//#region === FXML — itens / ações ===

	@FXML
	public ListView<Pedido_item> listItens;

	@FXML
	public Button btnReimprimir;

	@FXML
	public Button btnDegustacao;

    @FXML
    public Button btnConfirmarEntrega;


    public void initialize(URL location, ResourceBundle resources) {
		// The cell factory must be installed before the order is loaded, because loading fills the
		// list and sizes it.
		configurarListaItens();
		carregarPedido();
	}

	//#endregion

	//#region === Carga ===

	private void carregarPedido() {
		preencherCabecalho();
		preencherCliente();
		preencherValores();
		preencherTimeline();
		carregarItens();
		configurarBotoes();
	}

	private void preencherCabecalho() {
		Pedido p = pedido;
		lblTituloPedido.setText("#" + p.getId_pedido());
		lblOrigem.setText(vazio(p.getOrigem()) ? "Loja" : p.getOrigem());
		lblSituacao.setText(p.getSitucao());
		lblAbertura.setText(hora(p.getDt_abertura()));
        // The estimated delivery time is shown when it is set; otherwise the closing time is used.
        // If both are null, the label shows "--:--".
        Date entrega = p.getDt_estimativa_entrega() != null ? p.getDt_estimativa_entrega() : p.getDt_fechamento();
        lblFechamento.setText(hora(entrega));
		lblConta.setText("#" + p.getId_pedido());

        if(!vazio(p.getDisplayid())) {
            lblDisplayId.setText("#" + p.getDisplayid());
        }
        else{
            // Only managed is turned off, so the empty label takes no space in the header.
            lblDisplayId.setManaged(false);
        }

        // Código de retirada para o operador informar ao cliente.
        if (!vazio(p.getCodigo_retirada())) {
            lblPickupCode.setText(p.getCodigo_retirada());
        }else{
            lblPickupCode.setText("-");
        }

        if(p.getDeliveredby() != null && p.getDeliveredby().equalsIgnoreCase("MARKETPLACE")){
            lblEntreguePor.setText("Entregue pelo Aplicativo " + p.getOrigem());
        }else{
            lblEntreguePor.setText("Entregue pela Loja");
        }
		
	}

	private void preencherCliente() {
		Pedido p = pedido;
		String nome = vazio(p.getNome()) ? "Cliente não informado" : p.getNome();
		lblCliente.setText(nome);
		lblIniciais.setText(iniciais(nome));
		lblDescontoCliente.setText("Desconto do Cliente " + OUtils.formataParaMoeda(p.getDesconto_cliente()));

		lblTelefone.setText(vazio(p.getNumero_telefone()) ? "-" : p.getNumero_telefone());
		lblEndereco.setText(montarEndereco(p));
	}

	private String montarEndereco(Pedido p) {
		// Only delivery orders ("D", any case) show an address. Counter and table orders leave the
		// label empty.
		if (!"D".equalsIgnoreCase(p.getTipo_pedido())) {
			return "";
		}
		// The pickup flag is checked before the address fields, so a delivery picked up at the
		// counter never shows an address.
		if (Boolean.TRUE.equals(p.getRetirada())) {
			return "Retirada em Balcão";
		}
		return p.getLogradouro_entrega() + ", " + p.getNumero_entrega() + ". " + p.getBairro_entrega();
	}

	private void preencherValores() {
		Pedido p = pedido;

		preencherCobranca(p);

		lblRecebido.setText(OUtils.formataParaMoeda(p.getValor_recebido()));
		lblTaxaEntrega.setText(OUtils.formataParaMoeda(p.getTaxa_entrega()));
		lblDesconto.setText(OUtils.formataParaMoeda(p.getDesconto()));
		lblAcrescimo.setText(OUtils.formataParaMoeda(p.getAcrescimo()));

        // Any order type other than "D" or "B" is shown as "Mesa".
        lblTipoConta.setText("D".equalsIgnoreCase(p.getTipo_pedido()) ? "Delivery" : "B".equalsIgnoreCase(p.getTipo_pedido()) ? "Balcão" : "Mesa");

        // Promoções / cupons aplicados, abaixo da linha Desconto.
        preencherDescontosDetalhe(p);

        // Taxas e serviços, abaixo da linha Acréscimo.
        preencherTaxasDetalhe(p);
	}

    /**
     * Preenche o bloco de promoções/cupons abaixo da linha "Desconto".
     */
    private void preencherDescontosDetalhe(Pedido p) {
        // The box is cleared first because carregarPedido runs again after a delivery is
        // confirmed. Without this, the rows would be added twice.
        boxDescontosDetalhe.getChildren().clear();
        for(Encargo e : p.getDescontosDetalhados()){

            Label rotulo = new Label("↳ " + e.getDescricaoTipo() + " (" + e.getDescricaoPagador() + ")");
            Label valor = new Label(OUtils.formataParaMoeda(e.getValor()));

            // Destaca em vermelho quando o custo recaiu na loja (MERCHANT); restante em cinza.
            boolean custoDaLoja = "MERCHANT".equalsIgnoreCase(e.getPagoPor());
            // Red marks a discount paid by the store (MERCHANT). Any other payer is shown in grey.
            String cor = custoDaLoja ? "#C0392B" : "#95A5A6";
            rotulo.setStyle("-fx-text-fill: " + cor + "; -fx-font-size: 11px;");
            valor.setStyle("-fx-text-fill: " + cor + "; -fx-font-size: 11px;");

            HBox linha = new HBox(rotulo, criarSpacer(), valor);
            linha.setAlignment(Pos.CENTER_LEFT);
            boxDescontosDetalhe.getChildren().add(linha);
        }
    }

    /**
     * Preenche o bloco de taxas/serviços abaixo da linha "Acréscimo".
     */
    private void preencherTaxasDetalhe(Pedido p) {
        // Cleared for the same reason as the discounts block: the screen is filled again after a
        // delivery is confirmed.
        boxTaxasDetalhe.getChildren().clear();
        for(Encargo e : p.getTaxasDetalhados()){

            Label rotulo = new Label("↳ " + e.getDescricaoTipo());
            Label valor = new Label(OUtils.formataParaMoeda(e.getValor()));

            String cor = "#95A5A6";
            rotulo.setStyle("-fx-text-fill: " + cor + "; -fx-font-size: 11px;");
            valor.setStyle("-fx-text-fill: " + cor + "; -fx-font-size: 11px;");

            HBox linha = new HBox(rotulo, criarSpacer(), valor);
            linha.setAlignment(Pos.CENTER_LEFT);
            boxTaxasDetalhe.getChildren().add(linha);
        }
    }

    /** Spacer horizontal que empurra o valor para a direita. */
    private Region criarSpacer() {
        Region r = new Region();
        HBox.setHgrow(r, Priority.ALWAYS);
        return r;
    }

	
	/**
	 * Preenche o bloco de cobrança. Quando o cliente já pagou parte/tudo
	 * pelo aplicativo (valor_pago_online &gt; 0), o pago online ganha linha própria e o
	 * campo principal passa a mostrar só o que ainda deve ser cobrado na entrega.
	 * Se quitou tudo online, o bloco vira "Pedido pago".
	 */
	private void preencherCobranca(Pedido p) {
		BigDecimal total = p.getTotal_pedido() == null ? BigDecimal.ZERO : p.getTotal_pedido();
		BigDecimal pagoOnline = p.getValor_pago_online() == null ? BigDecimal.ZERO : p.getValor_pago_online();
		boolean temPagoOnline = pagoOnline.compareTo(BigDecimal.ZERO) > 0;
		// The amount to charge never goes below zero. For example, a total of 50.00 with 60.00
		// paid online gives 0.00, not -10.00.
		BigDecimal aCobrar = total.subtract(pagoOnline).max(BigDecimal.ZERO);
		// Only an order with something actually paid online counts as settled. A zero total with
		// no online payment still shows "COBRAR DO CLIENTE".
		boolean quitado = temPagoOnline && aCobrar.compareTo(BigDecimal.ZERO) == 0;

		lblPagoOnline.setText(OUtils.formataParaMoeda(pagoOnline));
		// Visible and managed are switched together, so the hidden online-paid row also gives up
		// its space in the layout.
		for (Label l : new Label[]{lblTituloPagoOnline, lblPagoOnline}) {
			l.setVisible(temPagoOnline);
			l.setManaged(temPagoOnline);
		}

		lblTotal.setText(OUtils.formataParaMoeda(aCobrar));
		lblTituloCobranca.setText(quitado ? "PEDIDO PAGO" : "COBRAR DO CLIENTE");

		if(quitado) {
			lblForma.setText("Pago online");
		}
		else {
			lblForma.setText(vazio(p.getForma_pagamento()) ? "Não informada" : p.getForma_pagamento());
		}

		// When the order is settled, the main value shows the amount paid online instead of the
		// 0.00 left to charge. For example, 80.00 paid online on an 80.00 total shows 80.00.
		if (lblTituloCobranca.getText().equalsIgnoreCase("PEDIDO PAGO")) {
			lblTotal.setText(OUtils.formataParaMoeda(pedido.getValor_pago_online()));
		}

	}

	private void preencherTimeline() {
		Pedido p = pedido;
		String situacao = p.getSitucao() == null ? "" : p.getSitucao();

		// The stages are cumulative. A later status also marks every earlier stage as done, so
		// "Entregue" completes "Pronto" and "Saiu para entrega" too.
		boolean pronto = situacao.equals(PedidoStatus.Aguardando_Entrega.getStatus()) || saiu(situacao) || entregue(situacao);
		boolean saiu = saiu(situacao) || entregue(situacao);
		boolean entregue = entregue(situacao);

		Region[] barras = {barEtapa1, barEtapa2, barEtapa3, barEtapa4};
		Label[] titulos = {lblEtapa1, lblEtapa2, lblEtapa3, lblEtapa4};
		Label[] horas = {lblHoraEtapa1, lblHoraEtapa2, lblHoraEtapa3, lblHoraEtapa4};

		String[] nomes = {"Pedido aceito", "Pronto", "Saiu para entrega", "Entregue"};
		// The first stage ("Pedido aceito") is always done, so the highlighted current stage is
		// never the first one.
		boolean[] concluidas = {true, pronto, saiu, entregue};
		Date[] datas = {
				p.getDt_abertura(),
				p.getDt_fim_producao(),
				p.getDt_saiu_entrega(),
				p.getDt_retorno_entrega()
		};

		// Only the first stage that is not done gets the current-stage colour and bold title.
		// Every stage after it stays pending grey.
		boolean atualMarcada = false;
		for (int i = 0; i < barras.length; i++) {
			String cor;
			boolean destaque;
			if (concluidas[i]) {
				cor = COR_ETAPA_CONCLUIDA;
				destaque = false;
			} else if (!atualMarcada) {
				cor = COR_ETAPA_ATUAL;
				destaque = true;
				atualMarcada = true;
			} else {
				cor = COR_ETAPA_PENDENTE;
				destaque = false;
			}
			barras[i].setStyle("-fx-background-color: " + cor + "; -fx-background-radius: 3;");
			titulos[i].setText(nomes[i]);
			boolean ativa = concluidas[i] || destaque;
			titulos[i].setStyle("-fx-text-fill: " + (ativa ? "#1F1D1B" : "#8A857D")
					+ "; -fx-font-weight: " + (destaque ? "bold" : "normal") + ";");
			// A time is shown only for a stage that is done and has a date. A done stage with no
			// date, or a stage still to come, shows the dash.
			horas[i].setText(concluidas[i] && datas[i] != null ? hora(datas[i]) : HORA_VAZIA);
		}
	}

	private void carregarItens() {
		itens = FXCollections.observableArrayList(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido()));
        listItens.setItems(itens);
		// The height is estimated after the items are replaced, because the estimate loops over
		// the current list.
		listItens.setPrefHeight(estimarAlturaLista());
		lblQtdItens.setText(itens.size() + (itens.size() == 1 ? " item" : " itens"));
	}

	//#endregion

	//#region === Lista de itens (cards) ===

	private void configurarListaItens() {
		listItens.setPlaceholder(new Label("Nenhum item no pedido"));
		// Cells are reused as the list scrolls, so an empty cell must clear its graphic. Otherwise
		// it would keep showing a card from an earlier item.
		listItens.setCellFactory(lista -> new ListCell<Pedido_item>() {
			@Override
			protected void updateItem(Pedido_item item, boolean empty) {
				super.updateItem(item, empty);
				// Fundo transparente e só um espaçamento inferior entre os cards.
				setStyle("-fx-background-color: transparent; -fx-padding: 0 0 8 0;");
				// O card recebe a própria célula para limitar o recado à largura dela.
				setGraphic(!empty && item != null ? criarCardItem(item, this) : null);
			}
		});
	}

	private Node criarCardItem(Pedido_item pi, ListCell<Pedido_item> celula) {
		Label qtd = new Label(pi.getQuantidade().stripTrailingZeros() + "x");
		qtd.setStyle("-fx-text-fill: #C8102E; -fx-font-size: 16px; -fx-font-weight: bold;");

		Label produto = new Label(pi.getProduto());
		produto.setStyle("-fx-text-fill: #1F1D1B; -fx-font-size: 16px; -fx-font-weight: bold;");
		// The quantity and total keep their full width, so only the product name wraps when space
		// is short.
		qtd.setMinWidth(Region.USE_PREF_SIZE);
		produto.setWrapText(true);

		produto.setMaxWidth(Double.MAX_VALUE);

		Label total = new Label(OUtils.formataParaMoeda(pi.getTotal()));
		total.setStyle("-fx-text-fill: #1F1D1B; -fx-font-size: 16px; -fx-font-weight: bold;");
		total.setMinWidth(Region.USE_PREF_SIZE);

		// O nome do produto é o subelemento que absorve a sobra e quebra a linha (wrap).
		HBox.setHgrow(produto, Priority.ALWAYS);
		HBox linhaPrincipal = new HBox(8, qtd, produto, total);
		linhaPrincipal.setAlignment(Pos.TOP_LEFT);

		Label unitario = new Label(pi.getQuantidade().stripTrailingZeros() + " x "
				+ OUtils.formataParaMoeda(pi.getPreco()));
		unitario.setStyle("-fx-text-fill: #8A857D; -fx-font-size: 12px;");

		VBox conteudo = new VBox(6, linhaPrincipal, unitario);

		if (!vazio(pi.getMensagem())) {
			Label recado = new Label(pi.getMensagem());
			recado.setWrapText(true);
			// Limita a largura do recado à da célula para que o texto quebre.
			recado.maxWidthProperty().bind(celula.widthProperty().subtract(LARGURA_RESERVADA_CARD));
			// The note's minimum height is set to its preferred height, so the VBox cannot squash
			// the wrapped lines.
			recado.setMinHeight(Region.USE_PREF_SIZE);
			recado.setStyle("-fx-text-fill: #5A3F00; -fx-font-size: 12px;");
			conteudo.getChildren().add(recado);
		}

		Label apoio = new Label(hora(pi.getDt_pedido()) + " · " + atendente(pi));
		apoio.setStyle("-fx-text-fill: #8A857D; -fx-font-size: 11px;");
		HBox rodape = new HBox(8, apoio);
		rodape.setAlignment(Pos.CENTER_LEFT);
		conteudo.getChildren().add(rodape);

		conteudo.setStyle("-fx-background-color: white; -fx-border-color: #EEECE8; -fx-border-radius: 12; "
				+ "-fx-background-radius: 12; -fx-padding: 12 16 12 16;");
		return conteudo;
	}

	/** Estima a altura da ListView: base por item + linhas extras do recado estimadas pelo
	 *  número de caracteres (o wrap do Label é difícil de medir antes do layout). */
	private double estimarAlturaLista() {
		double altura = 2.0;
		for (Pedido_item pi : itens) {
			altura += ALTURA_CARD_ITEM;
			if (!vazio(pi.getMensagem())) {
				// The note's extra lines are estimated from its length. For example, a
				// 170-character note gives ceil(170 / 80) = 3 lines, which adds 3 * 16 + 6 = 54 px
				// on top of the 96 px card.
				int linhas = (int) Math.ceil(pi.getMensagem().length() / (double) CHARS_POR_LINHA_RECADO);
				altura += Math.max(1, linhas) * ALTURA_LINHA_RECADO + 6;
			}
		}
		// The height is kept between 80 and 480 px. An empty order gets 80 px for the placeholder,
		// and beyond 480 px the list scrolls.
		return Math.max(80, Math.min(altura, ALTURA_MAX_LISTA));
	}

	private String atendente(Pedido_item pi) {
		Integer id = pi.getId_usuario();
		if (id == null) {
			return "-";
		}
		// Each user is looked up only once per screen instance. The cache lives only in this
		// controller, so a name changed elsewhere shows up only when the screen is opened again.
		return cacheAtendentes.computeIfAbsent(id,
				k -> SessaoController.defaultDao.usuarioService.getByID(k, new Usuario()).getNome());
	}

	//#endregion

	//#region === Ações ===

	private void configurarBotoes() {
		configurarDegustacao();
        configurarConfirmarEntrega();
	}

	private void configurarDegustacao() {
		// The button is shown and takes space only in tasting mode. In that mode its text reflects
		// the table's current tasting state.
		boolean ativo = SessaoController.parametroEmpresaLogado.getModo_degustacao();
		btnDegustacao.setVisible(ativo);
		btnDegustacao.setManaged(ativo);
		if (ativo) {
			Mesa m = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
			btnDegustacao.setText(m.getDegustacao_ativa() ? "Sair da Degustação" : "Entrar em Degustação");
		}
	}

    /**
     * Habilita o botão "Confirmar entrega" só quando o pedido está "Saiu para entrega".
     * Fora disso fica desabilitado. Já "Entregue", vira verde e desabilitado
     * ("entrega confirmada").
     */
    private void configurarConfirmarEntrega() {
        String situacao = pedido.getSitucao() == null ? "" : pedido.getSitucao();
        // Only the exact "Saiu para entrega" status enables confirmation. Every other status
        // leaves the button disabled.
        boolean podeConfirmar = situacao.equals(PedidoStatus.Saiu_Entrega.getStatus());
        btnConfirmarEntrega.setDisable(!podeConfirmar);
        // Every status treated as delivered, not just "Entregue", turns the button into the green
        // "Entrega confirmada".
        if (entregue(situacao)) {
            btnConfirmarEntrega.setText("Entrega confirmada");
            btnConfirmarEntrega.setStyle("-fx-background-color: #138A43; -fx-background-radius: 12;");
        }
    }

	@FXML
	public void sair(ActionEvent event) {
		Modulo.fecharJanela(lblAbertura.getScene().getWindow());
	}

    /**
     * Confirma a entrega do pedido: transiciona para "Entregue" pela Expedição aberta
     * e recarrega a tela.
     */
    @FXML
    private void confirmarEntrega(ActionEvent event) {
        ExpedicaoController expedicao = SessaoController.expedicaoController;
        // Confirmation goes through the open Expedição screen, so the action is refused when that
        // screen is not open.
        if (expedicao == null) {
            MetreMessage.dialogAlert("Expedição não está aberta. Abra a Expedição para confirmar a entrega.");
            return;
        }
        Region root = (Region) lblAbertura.getScene().getRoot();
        if (!Boolean.TRUE.equals(MetreMessage.dialogConfirm("Confirmar entrega",
                "Confirmar a entrega do pedido #" + pedido.getId_pedido() + "?", root,
                lblAbertura.getScene().getWindow()))) {
            return;
        }
        try {
            // The screen is filled again after the transition, so the timeline, the button and the
            // totals show the new status.
            expedicao.aplicarTransicao(pedido, PedidoStatus.Entregue, null);
            carregarPedido();
        } catch (Exception e) {
            e.printStackTrace();
            MetreMessage.dialogAlert("Não foi possível confirmar a entrega: " + e.getMessage());
        }
    }

	@FXML
	private void degustar(ActionEvent event) {
		if (!SessaoController.parametroEmpresaLogado.getModo_degustacao()) {
			return;
		}
		Mesa m = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
		// This flips the table's tasting flag and then closes the screen.
		if (m.getDegustacao_ativa()) {
			m.setDegustacao_ativa(false);
			MetreMessage.dialogInformacao("Saiu da degustação!", null, null);
		} else {
			m.setDegustacao_ativa(true);
			MetreMessage.dialogInformacao("Entrou na degustação!", null, null);
		}
		sair(event);
	}

	/**
	 * Reimprime o comprovante deste pedido. Delivery usa
	 * {@link RelatorioUtil#imprimirComprovanteDelivery}; os demais usam o formato de
	 * fechamento de conta.
	 */
	@FXML
	private void reimprimir(ActionEvent event) {
		try {
			if ("D".equals(pedido.getTipo_pedido())) {
				// The last argument is true whenever the order has a change date set.
				RelatorioUtil.imprimirComprovanteDelivery(pedido, "", pedido.getDt_alteracao() != null);
			} else {
				Pedido_item pros = new Pedido_item();
				ImpressaoFechamentoContaService.imprimir(pedido, pros.ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido), pedido));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//#endregion

	//#region === Utilitários ===

	private static boolean saiu(String situacao) {
		return situacao.equals(PedidoStatus.Saiu_Entrega.getStatus());
	}

	private static boolean entregue(String situacao) {
		// "Aguardando Conferência" and "Finalizado" also count as delivered, both for the timeline
		// and for the confirm button.
		return situacao.equals(PedidoStatus.Entregue.getStatus())
				|| situacao.equals("Aguardando Conferência")
				|| situacao.equals("Finalizado");
	}

	private static boolean vazio(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String hora(Date d) {
		if (d == null) {
			return "--:--";
		}
		// A new formatter is created on each call, because SimpleDateFormat instances must not be
		// shared between threads.
		return new SimpleDateFormat("HH:mm").format(d);
	}

	private static String iniciais(String nome) {
		String[] partes = nome.trim().split("\\s+");
		// The name is never empty here, because preencherCliente falls back to a default text. For
		// example, "Ana Maria Silva" gives "AS" and "Ana" gives "A".
		String ini = partes[0].substring(0, 1);
		if (partes.length > 1) {
			ini += partes[partes.length - 1].substring(0, 1);
		}
		return ini.toUpperCase();
	}

	//#endregion

}
