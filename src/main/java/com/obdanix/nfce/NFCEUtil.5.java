package com.obdanix.nfce;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import com.obdanix.ECF.Pojo.NFCe.TipoEmissao;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javafx.application.Platform;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.ini4j.Ini;

public class NFCEUtil {

	final static Logger logger = LogManager.getLogger(NFCEUtil.class.getName());
	private static List<TNFe.InfNFe.Det.Imposto.ICMS> icmsProdutos = new ArrayList<TNFe.InfNFe.Det.Imposto.ICMS>();
	private static List<TNFe.InfNFe.Det.Imposto.PIS> pisProdutos = new ArrayList<TNFe.InfNFe.Det.Imposto.PIS>();
	private static List<TNFe.InfNFe.Det.Imposto.COFINS> cofinsProdutos = new ArrayList<TNFe.InfNFe.Det.Imposto.COFINS>();
	
	static FechamentoContaController fcccc = null;

	/**
	 * Label changes run on the JavaFX thread; with no controller or label nothing happens.
	 */
	private static void changeLabel(String tx) {		
		if (fcccc != null && fcccc.lblThread != null)
		 Platform.runLater(() -> {	
			 fcccc.lblThread.setText(tx);
		 });
	}

	private static void incrementaNumeroNFCECorrent(String nNF) throws NumberFormatException {
		try {
			// Stores the next number to use, one above the note just issued; a non-numeric nNF
			// throws before anything is saved.
			SessaoController.parametroNFCE.setUltimaNFe(Integer.parseInt(nNF) + 1);
			// Written to the INI file so the counter survives a restart; a write failure is only
			// logged.
			SessaoController.parametroNFCE.store(new Ini(Util.verificaSeExiste(ControllerUtils.INI_NFCE)));
		} catch (IOException ex) {
			java.util.logging.Logger.getLogger(NFCEUtil.class.getName()).log(Level.SEVERE, null, ex);
		}

	}

	

	private static void INFORMACOES_ADICIONAIS_OITO(TNFe.InfNFe infNFe, Pedido p, String nNFCe) {

		TNFe.InfNFe.InfAdic infAdic = new TNFe.InfNFe.InfAdic();
		// IFOOD orders always leave with no additional-info group, and the pending receivable is
		// not touched for them.
		if (p.getOrigem()!=null && p.getOrigem().equalsIgnoreCase("IFOOD")) {
			infNFe.setInfAdic(null);
		}else {
		// An existing infAdic on the note is kept; in that case the local infAdic below is not
		// attached, so the document number added to it does not reach the note.
		if (infNFe.getInfAdic() == null) {

			if (p.getInformacoes_fisco() != null && p.getInformacoes_fisco().length() > 0)
				infAdic.setInfCpl(OUtils.removeAcentos(p.getInformacoes_fisco()));

			infNFe.setInfAdic(infAdic);
		}
		// The session receivable is consumed once: its observation gets this NFCe number, it is
		// saved, and it is cleared so a later note does not reuse it.
		if (SessaoController.crNfce != null) {
			Contas_receber cr = SessaoController.crNfce;
			infAdic.setInfCpl((infAdic.getInfCpl() == null ? "" : infAdic.getInfCpl()) + "| Docto: " + cr.getNum_docto());
			cr.setObservacao(cr.getObservacao() + " | NFCe: " + nNFCe);
			SessaoController.defaultDao.contasReceberService.merge(cr);
			SessaoController.crNfce = null;
		}
		}

	}

	/* PAGAMENTO - COMPLEMENTA informações dos pagamentos integrados no aplicativo
	 * de pagamento
	 */
	private static void PAGAMENTO_SETE(List<Pedido_recebimento> recs, TNFe.InfNFe infNFe) {

		TNFe.InfNFe.Pag pag = new TNFe.InfNFe.Pag();
		for (Pedido_recebimento r : recs) {			
			TNFe.InfNFe.Pag.DetPag detPag = new TNFe.InfNFe.Pag.DetPag();
			// One lookup per receipt; the receipt id is joined into the SQL text.
			String forma = SessaoController.defaultDao.formasQuitacaoService.CustomQueryString(
					"select forma from forma_quitacao where id_forma_quitacao = " + r.getId_forma_quitacao());
			detPag.setTPag(trataFormas(forma, r, detPag));
			detPag.setVPag(r.getValor_recebido().toString());

			
			// These payment codes get a card group; tpIntegra 1 is used only when a TEF acquirer
			// is recorded on the receipt, otherwise 2.
			if (detPag.getTPag().equals("03") || detPag.getTPag().equals("04") || detPag.getTPag().equals("17")) {
				TNFe.InfNFe.Pag.DetPag.Card card = new TNFe.InfNFe.Pag.DetPag.Card();
				if (r.getAdiquirente_tef() != null) {
					card.setTpIntegra("1");
					
					// The TEF CNPJ comes from the session settings first and, on any failure, from
					// the INI file on disk; if both fail the card goes out without a CNPJ and only
					// the errors are logged.
					try {
						/** tenta pegar o cnpj do TEF pela configuração carregada na sessão **/
						card.setCNPJ(OUtils.removerMascaraCPFCNPJ(SessaoController.iniTef.get("Configuracao", "cnpj", String.class)));
					} catch (Exception e) {
						logger.error(e);
						try {
							/** caso nao cosiga pegar tenta pegar do INI original **/
							card.setCNPJ(OUtils.removerMascaraCPFCNPJ(new Ini(Util.verificaSeExiste(ControllerUtils.INI_TEF)).get("Configuracao", "cnpj", String.class)));
						} catch (Exception e1) {
							logger.error(e1);
						}
					}

					card.setCAut(r.getNumero_autorizacao_tef());

					if (r.getBandeira_tef() != null)
						card.setTBand(OUtils.completaComZerosEsquerda(String.valueOf(TBand.fromString(r.getBandeira_tef()).getCode()), 2));
					else
						card.setTBand("99"); // outros

					detPag.setCard(card);
				} else {
					card.setTpIntegra("2");
					detPag.setCard(card);
				}
			}
			
			// For code 99 the payment description is sent as the free-text payment name.
			if (detPag.getTPag().equals("99") || detPag.getTPag().equalsIgnoreCase("99") ) {
				// caso seja modelo outros
				String desc = SessaoController.defaultDao.formasQuitacaoService.CustomQueryString(
						"select descricao from forma_quitacao where id_forma_quitacao = " + r.getId_forma_quitacao());
				detPag.setXPag(desc);
			}
			
			pag.getDetPag().add(detPag);
		}
		
		/* Verifica se o total recebido bate com o valor total da NFCE */	
		BigDecimal totalRecebido = (BigDecimal) recs.stream().map(m -> m.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add);
		BigDecimal totalNF = new BigDecimal(infNFe.getTotal().getICMSTot().getVNF());
		// Exact equality is checked through double, so a scale difference alone (10.0 against
		// 10.00) never triggers the adjustment, and tiny gaps can round away or show up. The whole
		// gap between payments and vNF goes onto the single item with the highest vProd.
		if (totalRecebido.doubleValue() != totalNF.doubleValue()) {	
			BigDecimal diferenca = totalRecebido.subtract(totalNF);
			// Throws NoSuchElementException when the note has no det items; on ties max keeps one
			// of the equal items.
			TNFe.InfNFe.Det maxDetValue = infNFe.getDet().stream().max((o1, o2) -> new BigDecimal(o1.getProd().getVProd()).compareTo(new BigDecimal(o2.getProd().getVProd()))).get();	
			BigDecimal novoTotal = new BigDecimal(maxDetValue.getProd().getVProd()).add(diferenca);
			// diferenca is signed: paying 50.00 on a 49.90 note gives +0.10, so an item at 20.00
			// becomes 20.10; a negative gap lowers it.
			maxDetValue.getProd().setVProd(novoTotal.setScale(2, RoundingMode.DOWN).toString());
			// Unit price is truncated to 2 places, so it may no longer multiply back to vProd:
			// 20.10 over qCom 3 gives 6.70, and 10.00 over 3 gives 3.33 (times 3 is 9.99). Throws
			// ArithmeticException if qCom is zero.
			BigDecimal precoUnit = novoTotal.divide(new BigDecimal(maxDetValue.getProd().getQCom()),2,RoundingMode.DOWN);
			
			maxDetValue.getProd().setVUnCom(precoUnit.setScale(2, RoundingMode.DOWN).toString());
			maxDetValue.getProd().setVUnTrib(precoUnit.setScale(2, RoundingMode.DOWN).toString());
			
			// Finds the item's position by nItem; if no nItem matched, index would equal the list
			// size and set would throw.
			int index = 0;
			for (TNFe.InfNFe.Det d : infNFe.getDet()) {
				if (d.getNItem().equals(maxDetValue.getNItem())) {
					break;
				}
				index++;
			}			
			// maxDetValue was changed in place, so this set only writes the same object back at
			// its own position.
			infNFe.getDet().set(index,maxDetValue);
			// vProd and vNF each move by the same gap so the totals stay consistent with the
			// changed item; both are truncated, not rounded.
			BigDecimal totalProdutos = new BigDecimal(infNFe.getTotal().getICMSTot().getVProd()).add(diferenca);
			BigDecimal totalNota = new BigDecimal(infNFe.getTotal().getICMSTot().getVNF()).add(diferenca);		
			infNFe.getTotal().getICMSTot().setVProd(totalProdutos.setScale(2, RoundingMode.DOWN).toString());
			infNFe.getTotal().getICMSTot().setVNF(totalNota.setScale(2, RoundingMode.DOWN).toString());	
		}
		
		infNFe.setPag(pag);

	}

	/* PAGAMENTO - COMPLEMENTA informações dos pagamentos tratamento especial para
	 * casos onde pagamento deu anterior a venda.
	 */
	private static void PAGAMENTO_SETE_ANTECIPADO(Pedido pedido, TNFe.InfNFe infNFe) {
		
		TNFe.InfNFe.Pag pag = new TNFe.InfNFe.Pag();
		TNFe.InfNFe.Pag.DetPag detPag = new TNFe.InfNFe.Pag.DetPag();
		String forma = SessaoController.defaultDao.formasQuitacaoService.CustomQueryString(
				"select forma from forma_quitacao where descricao  = '" + String.valueOf(pedido.getForma_pagamento()).replace("'", "''") + "'");

		detPag.setTPag(trataFormas(forma,null,detPag));

		detPag.setVPag(pedido.getTotal_pedido().toString());

		if (detPag.getTPag().equals("03") || detPag.getTPag().equals("04")) {
			TNFe.InfNFe.Pag.DetPag.Card card = new TNFe.InfNFe.Pag.DetPag.Card();
			card.setTpIntegra("2");
			detPag.setCard(card);
		}

		// The 99 check is repeated three ways; any one of them is enough.
		if (detPag.getTPag().equals("99") || detPag.getTPag() == "99" || detPag.getTPag().equalsIgnoreCase("99") ) {
			detPag.setXPag(forma);
		}
		pag.getDetPag().add(detPag);
	
		BigDecimal totalRecebido = pedido.getTotal_pedido();
		BigDecimal totalNF = new BigDecimal(infNFe.getTotal().getICMSTot().getVNF());

		/* Verifica se o total do pedido bate com o valor total da NFCE */
		if (totalRecebido.doubleValue() != totalNF.doubleValue()) {
			BigDecimal diferenca = totalRecebido.subtract(totalNF);
			// Same adjustment as the received-payments case, here driven by the order total
			// instead of the sum of receipts.
			TNFe.InfNFe.Det maxDetValue = infNFe.getDet().stream().max((o1, o2) -> new BigDecimal(o1.getProd().getVProd()).compareTo(new BigDecimal(o2.getProd().getVProd()))).get();
			BigDecimal novoTotal = new BigDecimal(maxDetValue.getProd().getVProd()).add(diferenca);
			maxDetValue.getProd().setVProd(novoTotal.setScale(2, RoundingMode.DOWN).toString());
			BigDecimal precoUnit = novoTotal.divide(new BigDecimal(maxDetValue.getProd().getQCom()),2,RoundingMode.DOWN);
			
			maxDetValue.getProd().setVUnCom(precoUnit.setScale(2, RoundingMode.DOWN).toString());
			maxDetValue.getProd().setVUnTrib(precoUnit.setScale(2, RoundingMode.DOWN).toString());
			
			int index = 0;
			for (TNFe.InfNFe.Det d : infNFe.getDet()) {
				if (d.getNItem().equals(maxDetValue.getNItem())) {
					break;
				}
				index++;
			}
							
			infNFe.getDet().set(index,maxDetValue);
			
			BigDecimal totalProdutos = new BigDecimal(infNFe.getTotal().getICMSTot().getVProd()).add(diferenca);
			BigDecimal totalNota = new BigDecimal(infNFe.getTotal().getICMSTot().getVNF()).add(diferenca);		
			infNFe.getTotal().getICMSTot().setVProd(totalProdutos.setScale(2, RoundingMode.DOWN).toString());
			infNFe.getTotal().getICMSTot().setVNF(totalNota.setScale(2, RoundingMode.DOWN).toString());			
		}

		infNFe.setPag(pag);
	}

	// TRANSPORTADORA - Informações de Transportador
	private static void TRANSPORTADORA_SEIS(TNFe.InfNFe infNFe) {
		try {
			TNFe.InfNFe.Transp transp = new TNFe.InfNFe.Transp();
			transp.setModFrete("9");
			infNFe.setTransp(transp);
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
		}
	}

	/*
	 * IDENTIFICAÇÃO - Ide - Informações de identificação da NF-e, incluindo
	 * data e hora de contingência
	 */
	private static TNFe.InfNFe.Ide IDE_UM(String cNF, String mod, String serie, String nNF, String codigoMunicipioEmitente, String cDV, TNFe.InfNFe infNFe, Date dtEmissao, Boolean reemissao) {
		
		try {
			TNFe.InfNFe.Ide ide = new TNFe.InfNFe.Ide();
			// Any failure here is logged and null is returned, so callers get no ide.
			ide.setCUF(SessaoController.parametroNFCE.getEstado().getCodigoUF());
			ide.setCNF(cNF);
			ide.setNatOp("NOTA FISCAL CONSUMIDOR ELETRONICA");
			ide.setMod(mod);
			ide.setSerie(serie);
			
			
			ide.setNNF(nNF);
			ide.setDhEmi(retornaDataNFCe(dtEmissao));						
			ide.setTpNF("1");
			ide.setIdDest("1");
			ide.setCMunFG(codigoMunicipioEmitente);
			ide.setTpImp("4");// 0-sem DANFE; 1-DANFE Normal, Retrato; 2-DANFE Normal, Paisagem; 3-DANFE Simplificado; 4-DANFE NFC-e; 5-DANFE NFC-e em mensagem eletrônica (o envio de mensagem eletrônica pode ser feita de forma simultânea com a impressão do DANFE; usar o tpImp=5 quando esta for a única forma de disponibilização do DANFE).
			
			System.err.println("PARAMETRO TIPO DE EMISSAO: "+SessaoController.parametroNFCE.getTipoEmissao()); // APENAS PARA LOG
			// A reissue is always sent in contingency (9); otherwise 9 is used for every setting
			// other than NORMAL.
			if (reemissao) ide.setTpEmis("9"); else ide.setTpEmis(SessaoController.parametroNFCE.getTipoEmissao().equals(TipoEmissao.NORMAL) ? "1" : "9");				
			// Contingency requires the contingency time and a reason text, both set from the
			// emission date.
			if (ide.getTpEmis().equals("9")) {
				ide.setDhCont(retornaDataNFCe(dtEmissao));
				ide.setXJust("SEM CONEXAO COM INTERNET/SERVICO FORA DE OPERACAO"); // contigencia não tem internet
			}
			System.err.println("TIPO DE EMISSAO: "+ide.getTpEmis());
			ide.setCDV(cDV);
			System.out.println("AMBIENTE: "+SessaoController.parametroNFCE.getAmbiente().getCodigo());
			ide.setTpAmb(SessaoController.parametroNFCE.getAmbiente().getCodigo());
			ide.setFinNFe("1");
			ide.setIndFinal("1");
			ide.setIndPres("1"); // operação presencial
			ide.setProcEmi("0");
			ide.setVerProc("Metre 4.0");
	
			infNFe.setIde(ide);
			
			return ide;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			return null;
		}
	}

	/*
	 * TOTALIZADORES - Total - Totais da NF-e
	 */
	private static void TOTAL_CINCO(List<Pedido_item> itens, Pedido p, TNFe.InfNFe infNFe) {
		
		try {				
			TNFe.InfNFe.Total total = new TNFe.InfNFe.Total();
			// Item totals are summed and truncated to 2 places before discount and additions are
			// applied.
			BigDecimal totalProdutos = ((BigDecimal) itens.stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add)).setScale(2, RoundingMode.DOWN);
			System.out.println("TOTAL PRODUTO "+totalProdutos);
			BigDecimal desconto = p.getDesconto();
			System.out.println("TOTAL DESCONTO "+desconto);
			BigDecimal acrescimo = calcularAcrescimos(p);
			System.out.println("TOTAL ACRESCIMOS ");
			// Example: items 100.00, discount 5.00, additions 10.00 give vNF 105.00.
			BigDecimal totalNF = totalProdutos.subtract(desconto).add(acrescimo).setScale(2, RoundingMode.DOWN);
			System.out.println("TOTAL NFE "+totalNF);
			TNFe.InfNFe.Total.ICMSTot icmstot = new TNFe.InfNFe.Total.ICMSTot();
			System.out.println("TIPO SISTEMA: "+SessaoController.empresaLogada.getTipo_empresa());
			// Companies of type A send zero ICMS base and value; others sum the ICMS00 and ICMS20
			// groups of the static per-item lists.
			if (SessaoController.empresaLogada.getTipo_empresa().equals("A")) {
				icmstot.setVBC("0.00");
				icmstot.setVICMS("0.00");
			} else {
				icmstot.setVBC(((BigDecimal) icmsProdutos.stream().filter( pp -> pp.getICMS00()!=null).map(m -> new BigDecimal(m.getICMS00().getVBC())) 
						.reduce(BigDecimal::add).orElse(BigDecimal.ZERO)).add((BigDecimal) icmsProdutos.stream().filter( pp -> pp.getICMS20()!=null).map(m -> new BigDecimal(m.getICMS20().getVBC()))
								.reduce(BigDecimal::add).orElse(BigDecimal.ZERO)).setScale(2, RoundingMode.DOWN).toString());
				icmstot.setVICMS(((BigDecimal) icmsProdutos.stream().filter( pp -> pp.getICMS00()!=null).map(m -> new BigDecimal(m.getICMS00().getVICMS()))
						.reduce(BigDecimal::add).orElse(BigDecimal.ZERO)).add((BigDecimal) icmsProdutos.stream().filter( pp -> pp.getICMS20()!=null).map(m -> new BigDecimal(m.getICMS20().getVICMS()))
								.reduce(BigDecimal::add).orElse(BigDecimal.ZERO)).setScale(2, RoundingMode.DOWN).toString());
				
				BigDecimal baseICMSTotal = BigDecimal.ZERO;
				BigDecimal valorICMSTotal = BigDecimal.ZERO;
				// Recomputes the same ICMS sums as above, skipping null entries; the value total
				// is not truncated here, unlike the base.
				for (TNFe.InfNFe.Det.Imposto.ICMS icmsProduto : icmsProdutos) {
					if (icmsProduto != null) {
					    if (icmsProduto.getICMS00() != null) {
					        baseICMSTotal = baseICMSTotal.add(new BigDecimal(icmsProduto.getICMS00().getVBC()));
					        valorICMSTotal = valorICMSTotal.add(new BigDecimal(icmsProduto.getICMS00().getVICMS()));
					    }
					    if (icmsProduto.getICMS20() != null) {
					     baseICMSTotal = baseICMSTotal.add(new BigDecimal(icmsProduto.getICMS20().getVBC()));
					     valorICMSTotal = valorICMSTotal.add(new BigDecimal(icmsProduto.getICMS20().getVICMS()));
					    }					    
					}
					icmstot.setVBC(baseICMSTotal.setScale(2, RoundingMode.DOWN).toString());
					icmstot.setVICMS(valorICMSTotal.toString());
				}
			}

			
			icmstot.setVICMSDeson("0.00");
			icmstot.setVBCST("0.00");
			icmstot.setVST("0.00");
			icmstot.setVProd(totalProdutos.toString());
			icmstot.setVFrete("0.00");
			icmstot.setVSeg("0.00");
			icmstot.setVDesc(desconto.toString());
			icmstot.setVII("0.00");
			icmstot.setVIPI("0.00");
			
			/* PROTEÇÃO PARA PIS E COFINS */
			try {
				icmstot.setVPIS(((BigDecimal)pisProdutos.stream().filter(pc -> pc.getPISAliq()!=null).map(m -> new BigDecimal(m.getPISAliq().getVPIS())).reduce(BigDecimal::add).orElse(BigDecimal.ZERO)).setScale(2, RoundingMode.DOWN).toString());
				icmstot.setVCOFINS(((BigDecimal)cofinsProdutos.stream().filter(pc -> pc.getCOFINSAliq()!=null).map(m-> new BigDecimal(m.getCOFINSAliq().getVCOFINS())).reduce(BigDecimal::add).orElse(BigDecimal.ZERO)).setScale(2, RoundingMode.DOWN).toString());
			}catch (Exception e) {
				logger.error(e);
				icmstot.setVPIS("0.00");
				icmstot.setVCOFINS("0.00");
			}
			
			icmstot.setVFCP("0.00");
			icmstot.setVFCPST("0.00");
			icmstot.setVFCPSTRet("0.00");
			icmstot.setVIPIDevol("0.00");
			
			// vOutro is the sum of item vOutro values, only over items that carry one.
			if (infNFe.getDet().stream().filter(m -> m.getProd().getVOutro()!=null).count() > 0) {
				icmstot.setVOutro(((BigDecimal)infNFe.getDet().stream().filter(m -> m.getProd().getVOutro()!=null).map(m -> new BigDecimal(m.getProd().getVOutro())).reduce(BigDecimal.ZERO,BigDecimal::add)).toString());
			} else {				
				icmstot.setVOutro("0.00");
			}
			icmstot.setVNF(totalNF.toString());
			total.setICMSTot(icmstot);
			infNFe.setTotal(total);
			// Only the ICMS list is reset after each note; the PIS and COFINS lists are left as
			// they are.
			icmsProdutos = new ArrayList<>();
			
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
		}
	}

	public static BigDecimal calcularAcrescimos(Pedido p) {
		BigDecimal saida = new BigDecimal(0);
		BigDecimal acrescimoConcedido = p.getAcrescimo();
		
		
		// Service fees count here only for type M orders with a fee, and when the fee is not sent
		// as its own item or no service product is set.
		if (p.getTipo_pedido().equals("M") && p.getTaxa_servico().doubleValue() > 0 && (!SessaoController.parametroEmpresaLogado.getTaxa_servico_como_item() || SessaoController.parametroEmpresaLogado.getId_produto_servico()==null)) {
			// The sum query returns null when the order has no items, and the add would then
			// throw.
			BigDecimal totalTaxa = SessaoController.defaultDao.pedidoItemService.CustomQueryBigdecimal("select sum(pi.taxa_servico_valor) total from pedido_item pi where pi.id_pedido = "+p.getId_pedido());
			// Additions plus couvert plus delivery fee; all must be non-null.
			saida = totalTaxa.add(acrescimoConcedido).add(p.getCouvert()).add(p.getTaxa_entrega());
		}
		else
			saida = acrescimoConcedido.add(p.getCouvert()).add(p.getTaxa_entrega());
		return saida;
	}


	
}
