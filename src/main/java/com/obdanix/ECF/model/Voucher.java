/*
 * Holds a voucher's data, validity and dates, plus a set of payment and accounting ids, and builds
 * a JavaFX card for an autocomplete popup. createAutocompleteCard reads the fields directly:
 * valido picks every color, tipoVoucher goes through formatType for the badge and decides percent
 * or money formatting, and dt_vencimento drives the due-date label through formatExpirationDate
 * and isExpiringSoon. The two Date fields are copied on every get and set, so no caller shares
 * them with this object.
 */
package com.obdanix.ECF.model;

import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.util.Date;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class Voucher {
	
	private Integer id_voucher;
	private String descricao;
	private String jsonprodutos;
	private String tipoVoucher;
	private Integer id_empresa;
	private String codigo;
	private Date dt_vencimento;
	private Date dt_uso;
	/**
	 * Boxed and possibly null, yet createAutocompleteCard unboxes it, so it must be set before a
	 * card is built or a NullPointerException is thrown.
	 */
	private Boolean valido;
	private Boolean is_venda;
	private BigDecimal valor;
	
	/**
	 * Payment and accounting ids, stored only; nothing in this class reads them.
	 */
	private String tipo_Pagamento;
	private Integer id_administradora;
	private Integer id_bandeira;
	private Integer id_Caixa_item;
	private Integer id_Conta_corrente;
	private Integer id_movimento_bancario;
	private Integer id_movimento_cartao;
	private Integer id_resultado;
	private String tipo_transacao_cartao;
	
	/**
	 * A String, unlike the Integer ids above.
	 */
	private String id_plano_contas;
	

	/**
	 * Returns a copy, so changing the result never changes the stored due date.
	 */
	public Date getDt_vencimento() {
		return dt_vencimento == null ? null : new Date(dt_vencimento.getTime());
	}

	/**
	 * Stores a copy of the argument; null clears the date.
	 */
	public void setDt_vencimento(Date dt_vencimento) {
		this.dt_vencimento = dt_vencimento == null ? null : new Date(dt_vencimento.getTime());
	}

	public Date getDt_uso() {
		return dt_uso == null ? null : new Date(dt_uso.getTime());
	}

	public void setDt_uso(Date dt_uso) {
		this.dt_uso = dt_uso == null ? null : new Date(dt_uso.getTime());
	}
	
	/**
	 * Creates a styled card Node for display in autocomplete popup
	 * Shows voucher code, description, type, value and expiration date
	 * Different styling for valid vs invalid vouchers
	 */
	public Node createAutocompleteCard() {
		// Six pixels between the header row and the content box.
		VBox card = new VBox(6);
		card.setPadding(new Insets(10, 12, 10, 12));
		card.getStyleClass().add("voucher-card");
		
		// Apply different style based on valid status
		if (valido) {
			// Adds a style class matching validity; the inline styles set later on the card take
			// precedence over stylesheet rules for the same properties.
			card.getStyleClass().add("is-valid");
		} else {
			card.getStyleClass().add("is-invalid");
		}
		
		// Top row: Code + Type badge
		HBox headerLine = new HBox(8);
		headerLine.setAlignment(Pos.CENTER_LEFT);
		
		// Voucher code (bold, prominent)
		Label codeLabel = new Label(codigo != null && !codigo.isEmpty() ? codigo : codigo);
		// Text color switches with validity, as do the badge, value and card colors below.
		codeLabel.setStyle(
			"-fx-font-weight: bold; " +
			"-fx-font-size: 14px; " +
			(valido ? "-fx-text-fill: #1f2937;" : "-fx-text-fill: #dc2626;")
		);
		
		Region spacer = new Region();
		// The spacer takes all spare width, pushing the type badge to the right edge of the row.
		HBox.setHgrow(spacer, Priority.ALWAYS);
		
		// Type badge
		Label typeLabel = new Label(formatType(tipoVoucher));
		// Badge text comes from formatType, e.g. null shows "VOUCHER" and "fixed" shows "FIXO".
		typeLabel.setStyle(
			"-fx-font-size: 11px; " +
			"-fx-padding: 3 8; " +
			"-fx-background-radius: 4; " +
			(valido ? 
				"-fx-background-color: #dbeafe; -fx-text-fill: #1e40af;" : 
				"-fx-background-color: #fee2e2; -fx-text-fill: #991b1b;")
		);
		
		headerLine.getChildren().addAll(codeLabel, spacer, typeLabel);
		
		// Middle row: Description
		VBox contentBox = new VBox(4);
		// The description label is added only when the text is non-empty, so the content box may
		// hold just the footer.
		if (descricao != null && !descricao.isEmpty()) {
			Label descLabel = new Label(descricao);
			descLabel.setStyle("-fx-font-size: 12px; -fx-text-fill: #6b7280; -fx-wrap-text: true;");
			// Caps the label width at 400 so long descriptions wrap instead of widening the card.
			descLabel.setMaxWidth(400);
			contentBox.getChildren().add(descLabel);
		}
		
		// Bottom row: Value + Expiration date
		HBox footerLine = new HBox(12);
		footerLine.setAlignment(Pos.CENTER_LEFT);
		
		// Value (highlight)
		Label valueLabel = new Label("Percentual".equals(tipoVoucher) ? OUtils.formataParaPercentual(valor) : OUtils.formataParaMoeda(valor));
		// The text above is a percentage only when tipoVoucher equals "Percentual" exactly;
		// "PERCENT", other casings and null are shown as money.
		valueLabel.setStyle(
			"-fx-font-weight: bold; " +
			"-fx-font-size: 13px; " +
			(valido ? "-fx-text-fill: #059669;" : "-fx-text-fill: #dc2626;")
		);
		
		// Expiration date (if exists)
		if (dt_vencimento != null) {
			// The label turns bold and gets the highlight color when isExpiringSoon is true.
			Label expirationLabel = new Label("Venc: " + formatExpirationDate());
			expirationLabel.setStyle(
				"-fx-font-size: 11px; " +
				(isExpiringSoon() ? 
					"-fx-text-fill: #f59e0b; -fx-font-weight: bold;" : 
					"-fx-text-fill: #6b7280;")
			);
			// Value first, then due date, left-aligned with 12 pixels between them.
			footerLine.getChildren().addAll(valueLabel, expirationLabel);
		} else {
			footerLine.getChildren().add(valueLabel);
		}
		
		contentBox.getChildren().add(footerLine);
		
		// Header goes above the description and footer.
		card.getChildren().addAll(headerLine, contentBox);
		
		// Inline styling for card itself
		card.setStyle(
			"-fx-background-color: " + (valido ? "#ffffff" : "#fef2f2") + "; " +
			"-fx-background-radius: 6; " +
			"-fx-border-color: " + (valido ? "#e5e7eb" : "#fca5a5") + "; " +
			"-fx-border-width: 1; " +
			"-fx-border-radius: 6; " +
			"-fx-cursor: hand;"
		);
		
		return card;
	}
	
	/**
	 * Formats voucher type for display
	 */
	private String formatType(String type) {
		// Null gives "VOUCHER", aliases map to Portuguese labels, and anything else is
		// upper-cased, so "Percentual" becomes "PERCENTUAL" and "gift" becomes "GIFT".
		if (type == null) return "VOUCHER";
		
		switch (type.toUpperCase()) {
			case "PERCENT":
			case "PERCENTAGE":
				return "PERCENTUAL";
			case "FIXED":
			case "VALUE":
				return "FIXO";
			case "DELIVERY":
				return "ENTREGA";
			default:
				return type.toUpperCase();
		}
	}
	
	/**
	 * Formats expiration date
	 */
	private String formatExpirationDate() {
		// Returns an empty string when no due date is set; createAutocompleteCard already checks
		// this before calling.
		if (dt_vencimento == null) return "";
		return OUtils.formataData(dt_vencimento);
	}
	
	/**
	 * Checks if voucher is expiring within 7 days
	 */
	private boolean isExpiringSoon() {
		if (dt_vencimento == null) return false;
		// Both bounds are exclusive: true only for a due date after now and before the date
		// OUtils.addDia gives for now plus 7; past dates give false.
		Date warningDate = OUtils.addDia(new Date(), 7);
		return dt_vencimento.after(new Date()) && dt_vencimento.before(warningDate);
	}
	
	/**
	 * Checks if voucher is expired
	 */
	public boolean isExpired() {
		// Compares the full timestamp with now, so a due date stored as today at 00:00 already
		// counts as expired later that day; no due date means never expired.
		if (dt_vencimento == null) return false;
		return dt_vencimento.before(new Date());
	}

	public Integer getId_voucher() {
		return id_voucher;
	}

	public void setId_voucher(Integer id_voucher) {
		this.id_voucher = id_voucher;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getJsonprodutos() {
		return jsonprodutos;
	}

	public void setJsonprodutos(String jsonprodutos) {
		this.jsonprodutos = jsonprodutos;
	}

	public String getTipoVoucher() {
		return tipoVoucher;
	}

	public void setTipoVoucher(String tipoVoucher) {
		this.tipoVoucher = tipoVoucher;
	}

	public Integer getId_empresa() {
		return id_empresa;
	}

	public void setId_empresa(Integer id_empresa) {
		this.id_empresa = id_empresa;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	/**
	 * May return null; see the note on the field.
	 */
	public Boolean getValido() {
		return valido;
	}

	public Boolean getIs_venda() {
		return is_venda;
	}

	public void setValido(Boolean valido) {
		this.valido = valido;
	}

	public void setIs_venda(Boolean is_venda) {
		this.is_venda = is_venda;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public String getTipo_Pagamento() {
		return tipo_Pagamento;
	}

	public void setTipo_Pagamento(String tipo_Pagamento) {
		this.tipo_Pagamento = tipo_Pagamento;
	}

	public Integer getId_administradora() {
		return id_administradora;
	}

	public void setId_administradora(Integer id_administradora) {
		this.id_administradora = id_administradora;
	}

	public Integer getId_bandeira() {
		return id_bandeira;
	}

	public void setId_bandeira(Integer id_bandeira) {
		this.id_bandeira = id_bandeira;
	}

	public Integer getId_Caixa_item() {
		return id_Caixa_item;
	}

	public void setId_Caixa_item(Integer id_Caixa_item) {
		this.id_Caixa_item = id_Caixa_item;
	}

	public Integer getId_Conta_corrente() {
		return id_Conta_corrente;
	}

	public void setId_Conta_corrente(Integer id_Conta_corrente) {
		this.id_Conta_corrente = id_Conta_corrente;
	}

	public Integer getId_movimento_bancario() {
		return id_movimento_bancario;
	}

	public void setId_movimento_bancario(Integer id_movimento_bancario) {
		this.id_movimento_bancario = id_movimento_bancario;
	}

	public Integer getId_movimento_cartao() {
		return id_movimento_cartao;
	}

	public void setId_movimento_cartao(Integer id_movimento_cartao) {
		this.id_movimento_cartao = id_movimento_cartao;
	}

	public Integer getId_resultado() {
		return id_resultado;
	}

	public void setId_resultado(Integer id_resultado) {
		this.id_resultado = id_resultado;
	}

	public String getTipo_transacao_cartao() {
		return tipo_transacao_cartao;
	}

	public void setTipo_transacao_cartao(String tipo_transacao_cartao) {
		this.tipo_transacao_cartao = tipo_transacao_cartao;
	}

	public String getId_plano_contas() {
		return id_plano_contas;
	}

	public void setId_plano_contas(String id_plano_contas) {
		this.id_plano_contas = id_plano_contas;
	}
	
	

}
