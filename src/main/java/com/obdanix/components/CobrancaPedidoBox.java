package com.obdanix.components;

import com.obdanix.ECF.model.Encargo;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Painel de cobranca de um pedido: mostra o valor a cobrar, a forma de
 * pagamento e o detalhamento dos valores que compoem o total.
 *
 * Os estilos ficam em {@code /styles/cobranca-pedido.css}; a classe escura
 * e aplicada quando algum ancestral tem {@code .kanban-dark} ou a cena usa
 * uma folha de estilo {@code expedicao-dark}.
 */
public class CobrancaPedidoBox extends VBox {

  /**
   * The stylesheet is resolved once when the class loads. If the resource is absent, getResource
   * returns null and class initialization fails.
   */
  private static final String CSS =
      CobrancaPedidoBox.class.getResource("/styles/cobranca-pedido.css").toExternalForm();
  private static final String CLASSE_DARK = "cobranca-dark";

  public CobrancaPedidoBox(Pedido pedido, List<Pedido_item> itens) {
    this(pedido, itens, false);
  }

  /**
   * @param compacto quando {@code true}, omite o detalhamento de valores
   *     (subtotal/encargos/total), mostrando apenas o destaque com o valor e
   *     a forma de pagamento, alem do troco.
   */
  public CobrancaPedidoBox(Pedido pedido, List<Pedido_item> itens, boolean compacto) {
    super(6);
    getStylesheets().add(CSS);
    getStyleClass().add("cobranca-pedido");

    montar(pedido, itens, compacto);
    configurarTema();
  }

  private void montar(Pedido pedido, List<Pedido_item> itens, boolean compacto) {
    BigDecimal total = valor(pedido.getTotal_pedido());
    BigDecimal taxaEntrega = valor(pedido.getTaxa_entrega());
    BigDecimal pagoOnline = valor(pedido.getValor_pago_online());

    // Quitado quando o valor pago online cobre o total do pedido.
    boolean temPagoOnline = pagoOnline.compareTo(BigDecimal.ZERO) > 0;
    // The remaining balance is clamped at zero, so the order counts as paid whenever the online
    // payment is at least the total. For example, a total of 50.00 with 50.00 or 60.00 paid is
    // paid, while 30.00 paid leaves 20.00 still to collect. A missing online value counts as zero
    // and never marks the order as paid.
    boolean quitado = temPagoOnline && total.subtract(pagoOnline).max(BigDecimal.ZERO).compareTo(BigDecimal.ZERO) == 0;

    Label titulo = new Label(quitado ? "PEDIDO PAGO"
        : pedido.isMarketPlace() ? " (ONLINE)" : "COBRAR DO CLIENTE ");
    titulo.getStyleClass().add("cobranca-titulo");
    
    Label lblValor = new Label(OUtils.formataParaMoeda(total));
    lblValor.getStyleClass().add("cobranca-valor");

    String forma = quitado ? "Pago online"
        : naoVazio(pedido.getForma_pagamento()) ? pedido.getForma_pagamento().trim() : "Forma não informada";
    Label chipForma = new Label(forma);
    chipForma.getStyleClass().add("cobranca-chip");

    HBox valorLinha = new HBox(8, lblValor, spacer(), chipForma);
    valorLinha.setAlignment(Pos.CENTER_LEFT);

    VBox destaque = new VBox(4, titulo, valorLinha);
    destaque.getStyleClass().add("cobranca-destaque");

    getChildren().add(destaque);

    VBox linhas = new VBox(3);
    linhas.setPadding(new Insets(4, 2, 0, 2));

    if (!compacto) {
      // Items with a null total add zero. An empty list gives a subtotal of 0.
      BigDecimal subtotal = itens.stream()
          .map(i -> valor(i.getTotal()))
          .reduce(BigDecimal.ZERO, BigDecimal::add);
      linhas.getChildren().add(linhaValor("Subtotal", OUtils.formataParaMoeda(subtotal)));

      if (taxaEntrega.compareTo(BigDecimal.ZERO) > 0) {
        linhas.getChildren().add(linhaValor("Taxa de entrega", OUtils.formataParaMoeda(taxaEntrega)));
      }

      if (pedido.getDesconto().compareTo(BigDecimal.ZERO) > 0) {
        linhas.getChildren().add(linhaValor("Descontos/Cupons", OUtils.formataParaMoeda(pedido.getDesconto().negate())));
      }

      // Detalhamento por encargo e pagador, destacado conforme quem assume o custo.
      for (Encargo e : pedido.getDescontosDetalhados()) {
        // Only the payer code MERCHANT, in any letter case, gets the store-cost style. Every other
        // code is styled as app cost.
        linhas.getChildren().add(linhaDestaque(
            "↳ " + e.getDescricaoTipo() + " (" + e.getDescricaoPagador() + ")",
            OUtils.formataParaMoeda(e.getValor()),
            "MERCHANT".equalsIgnoreCase(e.getPagoPor())));
      }

      if (pedido.getAcrescimo().compareTo(BigDecimal.ZERO) > 0) {
        linhas.getChildren().add(linhaValor("Acréscimos", OUtils.formataParaMoeda(pedido.getAcrescimo())));
      }

      linhas.getChildren().add(linhaValor("TOTAL PEDIDO", OUtils.formataParaMoeda(pedido.getTotal_pedido())));
    }

    // Boolean.TRUE.equals treats a null flag as false. Change is shown only for a positive amount
    // and only outside marketplace orders.
    if (Boolean.TRUE.equals(pedido.getLevar_troco())
        && pedido.getTroco_para() != null
        && pedido.getTroco_para().doubleValue() > 0
        && !pedido.isMarketPlace()) {
      // Troco nao e exibido para pedidos de marketplace.
      linhas.getChildren().add(linhaValor("Troco para", OUtils.formataParaMoeda(pedido.getTroco_para())));
    }

    // In compact mode with no change line, the details box stays empty and is left out, so its
    // padding adds no blank space.
    if (!linhas.getChildren().isEmpty()) getChildren().add(linhas);
  }

  /**
   * Kept in a field so that the same listener instance can later be removed from the old scene's
   * stylesheet list; a new lambda would not match on removal.
   */
  private final ListChangeListener<String> aoMudarStylesheets = c -> atualizarTema();

  private void configurarTema() {
    sceneProperty().addListener((obs, antiga, nova) -> {
      // Detaches from the previous scene so that stylesheet changes there no longer retheme this
      // box after it moves to another scene.
      if (antiga != null) antiga.getStylesheets().removeListener(aoMudarStylesheets);
      if (nova != null) nova.getStylesheets().addListener(aoMudarStylesheets);
      atualizarTema();
    });
    // A new parent chain can add or drop a .kanban-dark ancestor, so the theme is checked again.
    parentProperty().addListener((obs, antigo, novo) -> atualizarTema());
  }

  private void atualizarTema() {
    boolean escuro = detectarEscuro();
    // The contains check keeps the dark class from being added twice on repeated updates.
    if (escuro && !getStyleClass().contains(CLASSE_DARK)) {
      getStyleClass().add(CLASSE_DARK);
    } else if (!escuro) {
      getStyleClass().remove(CLASSE_DARK);
    }
  }

  private boolean detectarEscuro() {
    for (Node n = getParent(); n != null; n = n.getParent()) {
      if (n.getStyleClass().contains("kanban-dark")) return true;
    }
    Scene cena = getScene();
    // This is a substring match on the stylesheet URL, so any sheet whose path contains
    // expedicao-dark turns on the dark theme.
    return cena != null && cena.getStylesheets().stream().anyMatch(h -> h.contains("expedicao-dark"));
  }

  private static Node linhaValor(String label, String valor) {
    Label l = new Label(label);
    l.getStyleClass().add("cobranca-linha-label");
    Label v = new Label(valor);
    v.getStyleClass().add("cobranca-linha-valor");
    HBox h = new HBox(6, l, spacer(), v);
    h.setAlignment(Pos.CENTER_LEFT);
    return h;
  }

  /**
   * Variante destacada da linha acima, usada para os encargos por pagador:
   * o estilo muda conforme o custo seja da loja ou do app.
   */
  private static Node linhaDestaque(String label, String valor, boolean custoDaLoja) {
    Label l = new Label(label);
    l.getStyleClass().add("cobranca-linha-label");
    Label v = new Label(valor);
    v.getStyleClass().add("cobranca-linha-valor");
    String classeDestaque = custoDaLoja ? "cobranca-linha-destaque-loja" : "cobranca-linha-destaque-app";
    l.getStyleClass().add(classeDestaque);
    v.getStyleClass().add(classeDestaque);
    HBox h = new HBox(6, l, spacer(), v);
    h.setAlignment(Pos.CENTER_LEFT);
    return h;
  }

  private static Region spacer() {
    Region r = new Region();
    HBox.setHgrow(r, Priority.ALWAYS);
    return r;
  }

  /**
   * This maps null amounts to zero so the comparisons and sums above never see null.
   */
  private static BigDecimal valor(BigDecimal v) {
    return v == null ? BigDecimal.ZERO : v;
  }

  private static boolean naoVazio(String s) {
    return s != null && !s.trim().isEmpty();
  }
}
