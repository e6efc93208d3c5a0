/*
 * Builds plain-text receipts and slips for a restaurant: order tickets, item cancellations,
 * counter-order tickets with a pickup code, cash withdrawal and deposit slips, table bills and
 * delivery slips. Each method assembles the text in a StringBuilder, sends it to a named printer
 * through RelatorioUtil.printDestination, then ends the job with a paper feed and either
 * RelatorioUtil.cortarPapel or an escape sequence. The methods read the attendant, company,
 * terminal and printers from static SessaoController fields, so a session must be set up before
 * any of them is called. FechamentoConta and the delivery slip also load order items, tables,
 * products and payments through SessaoController.defaultDao.
 */
package com.obdanix.paf.util;

import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.SessaoController;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class ComprovantesFactory {
	
	// Prints an order ticket. The item block itns is appended exactly as given, so it must already
	// end in a newline or the closing dashed line joins its last row. mesa must not be null; an
	// empty mesa leaves out the "Mesa:" part.
	public static void comprovantePedido(String itns, String numPedido, String impressoraDestino,String tipo,String mesa) {
		itns = OUtils.removeAcentos(itns);
		numPedido = OUtils.removeAcentos(numPedido);
		
		String garcon = "";
		// Uses the current waiter's name if one is set, and otherwise the logged-in user's name.
		// If reading the waiter throws, the catch also falls back to the logged-in user.
		try {
			if(SessaoController.garconCorrente!=null)
				garcon = OUtils.removeAcentos(SessaoController.garconCorrente.getUsuario());
			else
				garcon = OUtils.removeAcentos(SessaoController.usuarioCorrente.getUsuario());
			
		}catch (Exception e) {
			garcon = OUtils.removeAcentos(SessaoController.usuarioCorrente.getUsuario());
		}
		
		StringBuilder sb = new StringBuilder();
		
		if(!mesa.isEmpty()) {
			sb.append(tipo + ": " +  numPedido + "\t" + "Mesa:" +  mesa).append("\n");
		}else {
			sb.append(tipo + ": " + numPedido + "\t").append("\n");
		}
		
		sb.append("------------------------------------------").append("\n");
		sb.append(itns);
		sb.append("------------------------------------------").append("\n");
		sb.append("Garcon: ").append(garcon).append("\n\n");
		// The five trailing newlines feed the printed text past the cutter before cortarPapel
		// runs.
		sb.append(OUtils.formataDataTime(new Date())).append("\n\n\n\n\n");
		
		System.out.println("SAIDA \n" + sb.toString());
		RelatorioUtil.printDestination(sb.toString(), impressoraDestino);
		RelatorioUtil.cortarPapel(impressoraDestino);
	}

	// Prints a cancellation slip with a space for a signature. The quantity is printed with a
	// leading minus, so qtd "2" and item "Pizza" give "Produto: -2x - Pizza".
	public static void comprovanteCancelamentoItem(String item, String qtd,String motivo, String impressoraDestino) {
		item = OUtils.removeAcentos(item);
	
		String garcon = "";
		try {
			if(SessaoController.garconCorrente!=null)
			garcon = OUtils.removeAcentos(SessaoController.garconCorrente.getUsuario());
			else
			garcon = OUtils.removeAcentos(SessaoController.usuarioCorrente.getUsuario());
			
		}catch (Exception e) {
			garcon = OUtils.removeAcentos(SessaoController.usuarioCorrente.getUsuario());
		}
		
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("CONTROLE DE CANCELAMENTO").append("\n\n\n");
		
		sb.append(OUtils.formataDataTime(new Date())).append("\n\n");
		
		sb.append("------------------------------------------").append("\n");
		sb.append("Produto: -" + qtd + "x - "+ item).append("\n");
		sb.append("------------------------------------------").append("\n");
		sb.append("Motivo: " + motivo).append("\n");
		sb.append("------------------------------------------").append("\n");
		sb.append("Garcon: " + garcon).append("\n\n\n");
		sb.append("------------------------------------------").append("\n");
		sb.append("Assinatura Responsável");
		
System.out.println("Saida \n"+  sb.toString());
		
		RelatorioUtil.printDestination(sb.toString(), impressoraDestino);
		RelatorioUtil.cortarPapel(impressoraDestino);
	    }

	// Prints the kitchen copy of a counter order. tipo labels the code line, so tipo "Senha" and
	// senha "17" print "Senha: 17". p must have a total, because it is printed with
	// BigDecimal.toString at its stored scale.
	public static void comprovantePedidoBalcaoSenhaCozinha(String itns, String senha, String impressoraDestino, Pedido p,String tipo) {
		itns = OUtils.removeAcentos(itns);
		senha = OUtils.removeAcentos(senha);
		
		StringBuilder sb = new StringBuilder();
		
		
		String garcon = "";
		// The order is the reverse of the order ticket: the logged-in user is used when its id is
		// set, and the waiter is used when the id is null or when reading the user throws.
		try {
			if(SessaoController.usuarioCorrente.getId_usuario()!=null)
			garcon = OUtils.removeAcentos(SessaoController.usuarioCorrente.getUsuario());
			else
			garcon = OUtils.removeAcentos(SessaoController.garconCorrente.getUsuario());
			
		}catch (Exception e) {
			garcon = OUtils.removeAcentos(SessaoController.garconCorrente.getUsuario());
		}
	
		sb.append("Atendente: " + OUtils.removeAcentos(garcon)).append("\n");
		sb.append("==========================================").append("\n");
		
		
		sb.append(tipo+": ").append(senha).append("\n");
		sb.append("==========================================").append("\n");
		sb.append(itns).append("\n");
		sb.append("==========================================").append("\n");
		sb.append("TOTAL: ").append("R$ ").append(p.getTotal_pedido().toString()).append("\n");
		sb.append(OUtils.formataDataTime(new Date())).append("\t").append("Via da Cozinha").append("\n\n\n\n\n");
		
		RelatorioUtil.printDestination(sb.toString(), impressoraDestino);
		// This method does not call cortarPapel. It ends the job with three blank lines and the
		// ESC character followed by "m".
		RelatorioUtil.printDestination("\n\n\n\u001bm", impressoraDestino);
	}
	
	// Prints the customer copy of a counter order under a company header. The ATENDENTE line reads
	// garconCorrente.getNome() directly, so a waiter must be in the session or this line throws.
	public static void comprovantePedidoBalcaoSenhaFinal(String itns, String senha, String impressoraDestino, Pedido p,String tipo) {
		itns = OUtils.removeAcentos(itns);
		senha = OUtils.removeAcentos(senha);
		String garcon = "";
		try {
			if(SessaoController.usuarioCorrente.getId_usuario()!=null)
			garcon = OUtils.removeAcentos(SessaoController.usuarioCorrente.getUsuario());
			else
			garcon = OUtils.removeAcentos(SessaoController.garconCorrente.getUsuario());
			
		}catch (Exception e) {
			garcon = OUtils.removeAcentos(SessaoController.garconCorrente.getUsuario());
		}
		
		StringBuilder sb = new StringBuilder();
		
	sb.append(Util.completaComEspacos(OUtils.removeAcentos(SessaoController.empresaLogada.getNome_fantasia()), 33, 'E')).append("\n");
	sb.append(Util.completaComEspacos(SessaoController.empresaLogada.getTelefone(), 27, 'E')).append("\n\n");
	sb.append(Util.completaComEspacos("NAO E DOCUMENTO FISCAL", 31, 'E')).append("\n");
	// There is no newline after the terminal number, so the padded attendant text follows it on
	// the same line.
	sb.append("TERMINAL: ").append(SessaoController.parametrosLocais.getTerminal());
	sb.append(Util.completaComEspacos("ATENDENTE: "+ SessaoController.garconCorrente.getNome(), 28, 'E')).append("\n");
		
		sb.append(tipo+": ").append(senha).append("\n");
		sb.append("==========================================").append("\n");
		sb.append(itns);
		sb.append("==========================================").append("\n");
		sb.append("TOTAL: ").append("R$ ").append(p.getTotal_pedido().toString()).append("\n");
		sb.append(OUtils.formataDataTime(new Date())).append("\t").append("Via do Cliente").append("\n\n\n\n\n");
				
		RelatorioUtil.printDestination(sb.toString(), impressoraDestino);
		RelatorioUtil.printDestination("\n\n\n\u001bm", impressoraDestino);
	}
	
	// Prints a cash withdrawal or deposit slip. The title is "COMPROVANTE DE " plus tipo in upper
	// case, and the slip shows only the date, not the time.
	public static void comprovanteSangriaSuprimento(BigDecimal valor,String impressoraDestino,String tipo,String texto) {
		
		StringBuilder sb = new StringBuilder();
			sb.append("COMPROVANTE DE " + tipo.toUpperCase()).append("\n").append(OUtils.formataData(new Date())).append("\n\n");
			sb.append(texto).append("\n\n");
			sb.append("VALOR: ").append(OUtils.formataParaMoeda(valor));
		
		
		RelatorioUtil.printDestination(sb.toString(), impressoraDestino);
		RelatorioUtil.printDestination("\n\n\n\n\n\u001bm", impressoraDestino);
	}
	
	// Prints already formatted text as it is, then adds five blank lines and the same closing
	// escape sequence.
	public static void comprovanteCustom(String conteudo, String impressoraDestino) {
		RelatorioUtil.printDestination(conteudo, impressoraDestino);
		RelatorioUtil.printDestination("\n\n\n\n\n\u001bm", impressoraDestino);
	}

	// Prints the running bill for a table order. map must hold a "taxa_servico" String that
	// formataByMoeda can parse.
	public static void FechamentoConta(Pedido pedido, Map map) {

		// Columns are quantity (5 wide, left), product (19, left), unit price (7, right) and total
		// (7, right). With the spaces between them a row is 41 characters, which fits under the
		// 42-character separator lines.
		String format = "%1$-5s %2$-19s %3$7s %4$7s\n";
		Pedido_item pros = new Pedido_item();
		// Items are loaded again from the database by order id and passed through
		// ItensMontagensRegistradosCancelados before they are printed.
		List<Pedido_item> itns = pros.ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido()) , pedido);
		Mesa mesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
		
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(Util.completaComEspacos(OUtils.removeAcentos(SessaoController.empresaLogada.getNome_fantasia()), 33, 'E')).append("\n");
		sb.append(Util.completaComEspacos(SessaoController.empresaLogada.getTelefone(), 27, 'E')).append("\n\n");
		sb.append(Util.completaComEspacos("CONTA/MESA " + mesa.getNumero_mesa(), 26, 'E')).append("\n");
		sb.append(Util.completaComEspacos("NAO E DOCUMENTO FISCAL", 31, 'E')).append("\n");
		sb.append("TERMINAL: ").append(SessaoController.parametrosLocais.getTerminal());
		sb.append(Util.completaComEspacos("ATENDENTE: "+ SessaoController.garconCorrente.getNome(), 28, 'E')).append("\n");
	
		if(pedido.getNumero_pessoas().doubleValue()>1)
		sb.append("NUM. PESSOAS: ").append(pedido.getNumero_pessoas()).append("\n");
		
		sb.append("==========================================\n");
		sb.append(String.format(format, "QNT","PRODUTO","UNIT","TOTAL"));
		sb.append("==========================================\n");
		
		
		
		for(Pedido_item pi:itns) {
			// Product names are stripped of accents, put in upper case and cut to 18 characters.
			// Only the row total is rounded HALF_UP to 2 places; the unit price is printed at its
			// stored scale.
			sb.append(String.format(format,pi.getQuantidade(),OUtils.maxLength(18, OUtils.removeAcentos(pi.getProduto()).toUpperCase()),pi.getPreco(),pi.getTotal().setScale(2,RoundingMode.HALF_UP)));
			
		}

		sb.append("------------------------------------------\n");
		// The subtotal adds the unrounded item totals. Couvert, discounts and the service fee
		// shown below it are display lines and are not subtracted from or added to this figure.
		sb.append("Sub Total: ").append(OUtils.formataParaMoeda((BigDecimal)itns.stream()
                .map(i -> i.getTotal())
                .reduce(BigDecimal.ZERO, BigDecimal::add))).append("\n");
		
		itns.forEach(pp -> {
if (pp.getTaxa_servico_valor()==null)
	pp.setTaxa_servico_valor(BigDecimal.ZERO);
		});
			
			// The fee is parsed only to test that it is greater than zero. The original map string
			// is printed, and the cast throws if the value is not a String.
			if(OUtils.formataByMoeda(map.get("taxa_servico").toString()).doubleValue() > 0.00  ) {
				sb.append("Taxa de Servico: ").append((String) map.get("taxa_servico")).append("\n");
			}
			
		if(pedido.getCouvert().doubleValue() > 0.00)
			sb.append("Total Couvert: ").append(OUtils.formataParaMoeda(pedido.getCouvert())).append("\n");
		
		if (pedido.getDesconto().doubleValue() > 0.00)
			sb.append("Desconto: ").append(OUtils.formataParaMoeda(pedido.getDesconto())).append("\n");
		
		if (pedido.getDesconto_promocional().doubleValue() > 0.00)
			sb.append("Desconto Promocional: ").append(OUtils.formataParaMoeda(pedido.getDesconto_promocional())).append("\n");
		
		// divide(divisor, RoundingMode) keeps the scale of the dividend, so a total of 100.00 for
		// 3 people gives 33.33. intValue drops any fraction of the people count first, so 2.5
		// becomes 2.
		if(pedido.getNumero_pessoas().doubleValue()>1)
		sb.append("Ticket Medio: ").append(OUtils.formataParaMoeda(pedido.getTotal_pedido().divide(new BigDecimal(pedido.getNumero_pessoas().intValue())  ,RoundingMode.HALF_UP))).append("\n");
		
		if (pedido.getValor_recebido().doubleValue() > 0.00)
			sb.append("Valor Recebido: ").append(OUtils.formataParaMoeda(pedido.getValor_recebido())).append("\n");
		
		// The remaining amount is the stored order total minus what was already received, for
		// example 150.00 - 50.00 = 100.00.
		sb.append("\n").append("Total Restante: ").append(OUtils.formataParaMoeda(pedido.getTotal_pedido().subtract(pedido.getValor_recebido()))).append("\n\n\n\n\n");
		
		
		String sqlPR = "select * from pedido_recebimento where id_pedido = " + pedido.getId_pedido();
		List<Pedido_recebimento> recebimentos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect(sqlPR);
		
		// The advance-payment section is printed only when the order has payment rows.
		if(!recebimentos.isEmpty()){
		sb.append("       ADIANTAMENTOS DETALHADOS").append("\n");
		sb.append(" Data             Nome           Valor").append("\n");
			
	
			for (Pedido_recebimento pr:recebimentos) {
				// Each row holds a 16-character date and time, a space, the client name padded to
				// 16 (an empty string when the name is null), and the value padded to 9.
				sb.append(Util.formataData(pr.getDt_recebimento(),"dd/MM/yyyy HH:mm")).append(" ");
				sb.append(Util.completaComEspacos((pr.getNome_cliente()==null? "" : pr.getNome_cliente()), 16, 'D')).append(Util.completaComEspacos(OUtils.formatToMoney(pr.getValor_recebido()), 9, 'E')).append("\n");
			}	
		}
		
		RelatorioUtil.printDestination(sb.toString() + "\n\n\n\n\n" , SessaoController.impressoraPadrao.getImpressora());
		RelatorioUtil.cortarPapel(SessaoController.impressoraPadrao.getImpressora());
	}

// Prints a full delivery ticket with the customer's address and the item notes, but no unit
// prices.
public static void ImprimirPedidoDeliveryCompleto(List<Pedido_item> itensParaRegistrar, Pedido p) 
{
	StringBuilder sb = new StringBuilder();
	
	
	sb.append(SessaoController.empresaLogada.getNome_fantasia()).append("\n");
	sb.append("------------------------------------------").append("\n");
	
	// The printed number is the order id unless sequential delivery numbering is on and the order
	// has a numero_pedido. For example, id 812 with numero 15 prints "Pedido: 15".
	Integer numPedido = p.getId_pedido();
	if(SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery())
		if(p.getNumero_pedido()!=null)
				numPedido = p.getNumero_pedido();
	sb.append("Pedido: ").append(numPedido).append("\t").append("Tipo: ").append(p.getRetirada()? "Retirada": "Entrega").append("");
				
	sb.append("\n");
	
	String nomeCliente = p.getNome().trim().toUpperCase();
	// When the company option is on, the client id goes before the name, for example "(42) JOAO".
	if(SessaoController.parametroEmpresaLogado.getImprime_codigo_cliente_entrega()) {
		nomeCliente = "(" +p.getId_cliente() + ") " + nomeCliente ;
	}
	
	sb.append("Cliente: ").append(nomeCliente);			
	sb.append("\n");
	sb.append("Telefone: ").append(p.getNumero_telefone()).append("\n");
	sb.append("Hora: ").append(OUtils.formataDataTime(p.getDt_abertura())).append("\n");
	sb.append("Endereço: ").append(p.getLogradouro_entrega()).append(", Num: ").append(p.getNumero_entrega()).append("\n");
	sb.append(p.getBairro_entrega()).append(" - ").append(p.getCidade_entrega()).append(" - ").append(p.getUf_entrega()).append("\n");
	
	if(p.getComplemento_entrega()!=null && !p.getComplemento_entrega().isEmpty() && !p.getComplemento_entrega().equals(""))
	 sb.append(p.getComplemento_entrega()).append("\n");
	
	sb.append("==========================================").append("\n");	
	String format = "%1$-5s %2$-20s\n";
	
	for(Pedido_item pi : itensParaRegistrar) {
		sb.append( pi.getQuantidade() + " x " + OUtils.maxLength(18, OUtils.removeAcentos(pi.getProduto()).toUpperCase()) + "\n");
		// A multi-line item note is indented by a tab on every line, because each newline in it is
		// replaced by a newline and a tab.
		if(pi.getMensagem()!=null)
		sb.append("\t" + pi.getMensagem().replace("\n", "\n\t") + "\n");
	}
			
	sb.append("==========================================").append("\n");
	sb.append("TOTAL: ").append("R$ ").append(p.getTotal_pedido());
	// Accents are removed from the whole ticket in one step, which also covers the address and
	// customer fields.
	RelatorioUtil.printDestination(OUtils.removeAcentos(sb.toString())+ "\n\n\n\n\n" , SessaoController.impressoraPadrao.getImpressora());
	RelatorioUtil.cortarPapel(SessaoController.impressoraExpedicao.getImpressora());
		
}

// Prints the delivery slip built by montaComprovanteEntregaDelivery, with accents removed, on the
// default printer.
public static void imprimeComprovanteEntregaDelivery(Pedido p, String via) 
{
	RelatorioUtil.printDestination(OUtils.removeAcentos(montaComprovanteEntregaDelivery(p, via)) + "\n\n\n\n\n" , SessaoController.impressoraPadrao.getImpressora());
	RelatorioUtil.cortarPapel(SessaoController.impressoraExpedicao.getImpressora());	
}


// Builds the text of the delivery driver's slip and returns it without printing. The order number
// follows the same sequential-number rule as ImprimirPedidoDeliveryCompleto.
public static String montaComprovanteEntregaDelivery(Pedido p, String via) 
{
		StringBuilder sb = new StringBuilder();
		
		sb.append(Util.completaComEspacos(OUtils.removeAcentos(SessaoController.empresaLogada.getNome_fantasia()), 33, 'E')).append("\n");
		sb.append(Util.completaComEspacos(SessaoController.empresaLogada.getTelefone(), 27, 'E')).append("\n\n");
		
		Integer numPedido = p.getId_pedido();
		if(SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery())
			if(p.getNumero_pedido()!=null)
					numPedido = p.getNumero_pedido();
		System.out.println("Núm Pedido (Entregador): " +numPedido);
		sb.append(Util.completaComEspacos("PEDIDO: " + numPedido, 27, 'E')).append("\n\n");
		
		sb.append("TERMINAL: ").append(SessaoController.parametrosLocais.getTerminal());
		// The logged-in user is preferred as attendant. The waiter is used only when no user is
		// logged in.
		if (SessaoController.usuarioCorrente == null) {
			sb.append(Util.completaComEspacos("ATENDENTE: "+ SessaoController.garconCorrente.getUsuario(), 28, 'E')).append("\n");
		}else {			
			sb.append(Util.completaComEspacos("ATENDENTE: "+ SessaoController.usuarioCorrente.getUsuario(), 28, 'E')).append("\n");
		}
	
		sb.append("==========================================").append("\n");	

		String format = "%1$-5s %2$-19s %3$7s %4$7s\n";
		sb.append(String.format(format,"QNT","PRODUTO","UNIT","TOTAL"));
		sb.append("==========================================").append("\n");
		
		List<Pedido_item> itns = new ArrayList<>();
		// Items are reloaded by order id and each product description is fetched again. Whole
		// quantities lose their decimals, so 2.000 prints as 2. isInteiro must be checked first,
		// because setScale(0) with no rounding mode throws on a value such as 1.5.
		SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(p.getId_pedido()).forEach(pp -> {
			pp.setProduto(SessaoController.defaultDao.produtoService.getByID(pp.getId_produto(), new Produto()).getDescricao());	
			if(OUtils.isInteiro(pp.getQuantidade()))
				pp.setQuantidade(pp.getQuantidade().setScale(0));
			itns.add(pp);
		});
		
		
		for(Pedido_item pi:itns) {
			sb.append(String.format(format,pi.getQuantidade() ,OUtils.maxLength(18, OUtils.removeAcentos(pi.getProduto()).toUpperCase()),pi.getPreco(),pi.getTotal()));
		}
		
		sb.append("------------------------------------------\n");
		
		BigDecimal subTotal = itns.stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add) ;
		// The printed total is worked out here and is not the stored order total. It is the
		// subtotal, plus the delivery fee and surcharge, minus the discount, each counted only
		// when greater than zero. For example, 40.00 + 5.00 - 3.00 = 42.00.
		BigDecimal totalPedido = subTotal;
		sb.append("SUBTOTAL:  R$ ").append(subTotal).append("\n");
		
		if (p.getTaxa_entrega().doubleValue() > 0) {
			sb.append("ENTREGA:   R$ ").append(p.getTaxa_entrega()).append("\n");
			totalPedido = totalPedido.add(p.getTaxa_entrega());
		}
		if (p.getAcrescimo().doubleValue() > 0) {
			sb.append("ACRESCIMO: R$ ").append(p.getAcrescimo()).append("\n");
			totalPedido = totalPedido.add(p.getAcrescimo());
		}
		if (p.getDesconto().doubleValue() > 0) {
			sb.append("DESCONTO:  R$ ").append(p.getDesconto()).append("\n");
			totalPedido = totalPedido.subtract(p.getDesconto());
		}

		sb.append("------------------------------------------\n");
		sb.append("TOTAL:     R$ ").append(totalPedido).append("\n");
		sb.append("------------------------------------------\n");
		
		String nomeCliente = p.getNome().trim().toUpperCase();
		if(SessaoController.parametroEmpresaLogado.getImprime_codigo_cliente_entrega()) {
			nomeCliente = "(" +p.getId_cliente() + ") " + nomeCliente ;
		}
		
		sb.append("CLIENTE : ").append(nomeCliente).append("\n");
		sb.append("TELEFONE: ").append(p.getNumero_telefone()).append("\n");
		sb.append("ENDERECO: ");
		
		sb.append(OUtils.removeAcentos(p.getLogradouro_entrega())).append(", ").append(p.getNumero_entrega()).append("\n");
		
		if(p.getPonto_referencia()!=null && !p.getPonto_referencia().isEmpty() && !p.getPonto_referencia().equals(""))
			    sb.append("REF: ").append(p.getPonto_referencia()).append("\n");
			
		if(p.getComplemento_entrega()!=null && !p.getComplemento_entrega().isEmpty() && !p.getComplemento_entrega().equals("") ) 
			    sb.append("COMPLE: ").append(p.getComplemento_entrega()).append("\n");
		
		sb.append(p.getBairro_entrega()).append(" - ").append(p.getCidade_entrega()).append("\n");
		
		sb.append("------------------------------------------\n");
		if (p.getObservacao()!=null && !p.getObservacao().isEmpty() && !p.getObservacao().equals("")) {
			sb.append("OBSERVACOES: ").append(p.getObservacao()).append("\n");
		}
		
		sb.append("Pedido em: ").append(OUtils.formataDataTime(p.getDt_abertura())).append("\n");
		sb.append("Forma de Pagamento: ").append(p.getForma_pagamento()).append("\n");
		
		
		
		// For cash orders that need change, the change is troco_para minus the stored
		// total_pedido, so 100.00 - 42.00 gives "Troco de retorno" 58.00. Cash without change and
		// "Ifood" give no warning, and any other payment form prints "Levar Maquineta!". All of
		// these string comparisons are case-sensitive.
		String atencao = p.getForma_pagamento().equals("Dinheiro")?
												(p.getLevar_troco()? 
													("Troco para " + OUtils.formataParaMoeda(p.getTroco_para()==null?new BigDecimal(0) :p.getTroco_para()) 
															+ "!\nTroco de retorno " + OUtils.formataParaMoeda(p.getTroco_para().subtract(p.getTotal_pedido())))
												:"")
													:(p.getForma_pagamento().equals("Ifood")?"":"Levar Maquineta!");
		
		if(!atencao.isEmpty() && atencao!=null && !atencao.equals("")) {
			sb.append("Atencao: ").append(atencao).append("\n");
		}
		
		sb.append("\n").append(Util.completaComEspacos("NAO E DOCUMENTO FISCAL", 31, 'E')).append("\n\n");
		
		sb.append(Util.completaComEspacos("______________________________", 36, 'E')).append("\n");
		sb.append(Util.completaComEspacos("Assinatura Responsavel", 32, 'E')).append("\n");
		
		return sb.toString();
	
}

}
