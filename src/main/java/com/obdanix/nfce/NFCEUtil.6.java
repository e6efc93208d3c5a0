package com.obdanix.nfce;

import br.com.swconsultoria.nfe.exception.NfeException;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.COFINS;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.PIS;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.PIS.PISAliq;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.PIS.PISNT;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.PIS.PISOutr;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Prod;
import com.obdanix.ECF.model.Cest;
import com.obdanix.ECF.model.Cfop;
import com.obdanix.ECF.model.Cst;
import com.obdanix.ECF.model.Ncm;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Tributo;
import com.obdanix.ECF.model.Tributopiscofins;
import com.obdanix.ECF.model.Unidade;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class NFCEUtil {

	// Arquivo de LOGS
	final static Logger logger = LogManager.getLogger(NFCEUtil.class.getName());

	/**
	 * These static lists are shared across calls and threads. pis and cofins are reset on each
	 * call, icmsProdutos is not, so it keeps growing.
	 */
	private static List<ICMS> icmsProdutos = new ArrayList<>();
	private static List<PIS> pisProdutos = new ArrayList<>();
	private static List<COFINS> cofinsProdutos = new ArrayList<>();

	private static void LIST_DET_QUATRO(Pedido p, InfNFe infNFe, List<Pedido_item> itens, Boolean contingencia) throws NfeException {

		try {
			if (infNFe.getDet() != null && infNFe.getDet().size() > 0) {
				infNFe.getDet().clear();
			}
			Integer pos = 1;

			BigDecimal AcrescimoTotal = BigDecimal.ZERO;

			// Aplica taxa de entrega como acrescimo
			if (p.getTaxa_entrega() != null && p.getTaxa_entrega().doubleValue() > 0) {
				AcrescimoTotal = AcrescimoTotal.add(p.getTaxa_entrega());
			}

			// Se taxa de serviço for em um produto especifico adiciona como item
			BigDecimal totalTaxaServico = itens.stream().map(m -> m.getTaxa_servico_valor()).reduce(BigDecimal::add)
					.orElse(BigDecimal.ZERO);
			Pedido_item taxaServicoItem = null;
			// When the fee is billed as a separate item it is not added to the surcharge, so it is
			// never counted twice.
			if (SessaoController.parametroEmpresaLogado.getTaxa_servico_como_item()
					&& SessaoController.parametroEmpresaLogado.getId_produto_servico() != null
					&& totalTaxaServico.doubleValue() > 0) {

				taxaServicoItem = new Pedido_item();
				taxaServicoItem.setId_produto(SessaoController.parametroEmpresaLogado.getId_produto_servico());
				taxaServicoItem.setQuantidade(BigDecimal.ONE);
				taxaServicoItem.setPreco(totalTaxaServico);
				taxaServicoItem.setTotal(totalTaxaServico);
				taxaServicoItem.setEvento("Taxa de Serviço");
			} else if (totalTaxaServico != null && totalTaxaServico.doubleValue() > 0) {
				AcrescimoTotal = AcrescimoTotal.add(totalTaxaServico);
			}

			// Se couvert for objeto de Acrescimo
			if (p.getCouvert() != null && p.getCouvert().doubleValue() > 0 && p.getAcrescimo() != null
					|| p.getAcrescimo().doubleValue() == 0) {
				AcrescimoTotal = AcrescimoTotal.add(p.getCouvert());
			}
			if (p.getAcrescimo() != null && p.getAcrescimo().doubleValue() > 0) {
				AcrescimoTotal = AcrescimoTotal.add(p.getAcrescimo());
			}
			// Trunca acrescimo para evitar problemas de arredondamento
			AcrescimoTotal = AcrescimoTotal.setScale(2, RoundingMode.DOWN);

			if (AcrescimoTotal.doubleValue() > 0) {
				// Rateia o acrescimo
				BigDecimal totalProdutos = itens.stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO,
						BigDecimal::add);
				System.out.println("TOTAL DOS PRODUTOS " + totalProdutos);
				System.out.println("ACRESCIMO " + AcrescimoTotal);
				// This divides by the sum of the item totals with scale 3. If every item total is
				// zero, the division throws ArithmeticException, and the outer catch swallows it,
				// leaving infNFe without details.
				BigDecimal percentualAcrescimo = AcrescimoTotal.multiply(new BigDecimal(100)).divide(totalProdutos, 3,
						RoundingMode.DOWN);
				for (Pedido_item i : itens) {
					i.setAcrescimo_unitario(i.getTotal().multiply(percentualAcrescimo).divide(new BigDecimal(100), 2,
							RoundingMode.DOWN));
					System.out.println("PERCENTUAL ACRES: " + i.getAcrescimo_unitario());
				}
				// Verifica se a soma dos acrescimos unitários está igual ao acrescimo total
				BigDecimal totalAcrescimosItens = itens.stream().map(m -> m.getAcrescimo_unitario()).reduce(
						BigDecimal.ZERO, BigDecimal::add);
				// The check compares doubles rather than BigDecimal, so a scale-only difference
				// such as 1.0 vs 1.00 never triggers it. Each item's share is truncated DOWN, so
				// any cents left over go to the item with the largest total. Example: 1.00 of
				// surcharge over totals 3.00, 3.00 and 3.00 gives 33.333% per item, 0.99 each,
				// 2.97 in all; the largest item absorbs the remaining 0.03.
				if (totalAcrescimosItens.doubleValue() != AcrescimoTotal.doubleValue()) {
					BigDecimal diferenca = AcrescimoTotal.subtract(totalAcrescimosItens);
					itens.stream().max(Comparator.comparing(Pedido_item::getTotal)).get()
							.setAcrescimo_unitario(itens.stream().max(Comparator.comparing(Pedido_item::getTotal))
									.get().getAcrescimo_unitario().add(diferenca));
				}
			}

			// Soma todos os descontos do pedido
			p.setDesconto(p.getDesconto().add(p.getDesconto_cliente()).add(p.getDesconto_promocional()));
			BigDecimal restante = p.getDesconto();
			if (p.getDesconto().doubleValue() > 0) {
				// Rateia o desconto
				BigDecimal totalProdutos = itens.stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO,
						BigDecimal::add);
				BigDecimal desconto = p.getDesconto();
				// Trunca o percentual em 3 casas decimais para evitar problemas de arredondamento
				BigDecimal percentualDesconto = desconto.multiply(new BigDecimal(100)).divide(totalProdutos, 3,
						RoundingMode.DOWN);
				for (Pedido_item i : itens) {
					// Once the running remainder reaches zero, later items keep whatever
					// desconto_unitario they already had. The correction step after this loop
					// settles any difference against the order total.
					if (restante.doubleValue() > 0) {
						// Usa RoundingMode.DOWN para minimizar arredondamento para cima
						i.setDesconto_unitario(i.getTotal().multiply(percentualDesconto).divide(new BigDecimal(100), 2,
								RoundingMode.DOWN));
						restante = restante.subtract(i.getDesconto_unitario());
					}
				}
			}

			// Verifica se a soma dos descontos unitários está igual ao desconto total
			BigDecimal descUnit = itens.stream().map(m -> m.getDesconto_unitario()).reduce(BigDecimal::add)
					.orElse(BigDecimal.ZERO);
			// This runs even when there is no discount, so an item left with a null
			// desconto_unitario makes the reduce fail. The leftover cents from the truncated
			// shares go to the item with the largest total, so the per-item discounts add up
			// exactly to the order discount.
			if (descUnit.doubleValue() != p.getDesconto().doubleValue()) {
				BigDecimal diferenca = p.getDesconto().subtract(descUnit);
				itens.stream().max(Comparator.comparing(Pedido_item::getTotal)).get()
						.setDesconto_unitario(itens.stream().max(Comparator.comparing(Pedido_item::getTotal)).get()
								.getDesconto_unitario().add(diferenca));
			}

			pisProdutos = new ArrayList<>();
			cofinsProdutos = new ArrayList<>();

			// ordenando itens pelo total
			itens.sort((o1, o2) -> o1.getTotal().compareTo(o2.getTotal()));
			if (taxaServicoItem != null) {
				// Adiciona a taxa de serviço como item
				itens.add(taxaServicoItem);
			}

			for (Pedido_item i : itens) {
				System.out.println("PASSANDO POR :" + i.getProduto());
				// Detalhamento de Produtos
				Det det = new Det(); // Detalhamento do Produto/Serviço

				Produto produto = SessaoController.defaultDao.produtoService.getByID(i.getId_produto(),
						new Produto());
				Tributo tributo = SessaoController.defaultDao.tributoService.getByID(produto.getId_tributo(),
						new Tributo());
				Cst cst = SessaoController.defaultDao.cstService.getByID(tributo.getId_cst(), new Cst());
				// Tratar CSTs aceitos na NFCe
				cst = trataCSTsAceitosNFCE(cst);
				Cfop cfop = SessaoController.defaultDao.cfopService.getByID(tributo.getId_cfop_saida_dentro_uf(),
						new Cfop());

				// Corrige combinações de CFOP/CST para venda a consumidor final
				if (cfop.getCFOP().equals("5403")) {
					cfop.setCFOP("5405");
				}

				if (cst.getCST().equals("000") && cfop.getCFOP().equals("5405")) {
					// Corrigindo CFOP para 5102
					// CST 000 e CFOP 5405
					cfop.setCFOP("5102");
				}

				if (cst.getCST().equals("060") && (cfop.getCFOP().equals("5102") || cfop.getCFOP().equals("5101"))) {
					// Corrigindo CFOP para 5405
					// CST 060 e CFOP 5102 ou 5101
					cfop.setCFOP("5405");
				}

				System.out.println("VENDENDO " + produto.getDescricao());
				Ncm ncm = SessaoController.defaultDao.ncmService.getByID(produto.getId_ncm(), new Ncm());
				if (ncm == null) {
					System.err.println("NCM VAZIO");
				}
				Cest cest = SessaoController.defaultDao.cestService.getByID(produto.getId_cest(), new Cest());

				// An item with CST 060 must carry a CEST, so the note is stopped here instead of
				// being emitted without one.
				if (cst.getCST().equals("060") && (cest == null || cest.getId_cest() == null)) {
					throw new NfeException("O Produto " + i.getProduto() + " não tem CEST informado!");
				}

				Unidade un = SessaoController.defaultDao.unidadeService.getByID(produto.getId_unidade_saida(),
						new Unidade());
				// Grupo de informação do detalhe (Prod)
				Prod prod = new Prod();
				prod.setXPed(p.getId_pedido().toString()); // Numero do pedido
				if (i.getId_pedido_item() != null) {
					prod.setNItemPed(tratarNitemped(i.getId_pedido_item())); // Item do pedido
				}

				// The item number starts at 1 and goes up by one per emitted det.
				det.setNItem(pos.toString().trim()); // Numero sequencial, para cada item deve ser incrementado
				prod.setCProd(i.getId_produto().toString().trim()); // Codigo do Produto
				// Only 8- or 13-character barcodes are sent as GTIN. Any other length is reported
				// as "SEM GTIN".
				if (produto.getCod_barra() != null && (produto.getCod_barra().length() == 13
						|| produto.getCod_barra().length() == 8)) { // GTIN ean8/ean13
					prod.setCEAN(produto.getCod_barra().trim());
					prod.setCEANTrib(produto.getCod_barra().trim());
				} else {
					prod.setCEAN("SEM GTIN"); // GTIN não informado
					prod.setCEANTrib("SEM GTIN"); // GTIN não informado
				}
				// Nota fiscal claramente informada que não possui valor quando for emitida em
				// ambiente de homologação
				if (SessaoController.parametroNFCE.getAmbiente().getCodigo().equals("2")) {
					prod.setXProd("NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
				} else {
					prod.setXProd(OUtils.removeAcentos(produto.getDescricao().trim())); // Descrição do Produto
				}

				prod.setNCM(ncm.getCodigo()); // NCM
				// CEST
				if (cest != null && cest.getId_cest() != null) {
					prod.setCEST(cest.getCodigo().trim());
				}
				prod.setCFOP(cfop.getCFOP().trim()); // Codigo Fiscal de Operações
				prod.setUCom(OUtils.trataUnidadeNFCE(un.getNome().trim())); // Unidade Comercial
				// Prices and totals are truncated, not rounded. Example: 10.999 becomes 10.99.
				prod.setVUnCom(i.getPreco().setScale(2, RoundingMode.DOWN).toString()); // Valor Unitario Comercial
				prod.setQCom(i.getQuantidade().setScale(4, RoundingMode.DOWN).toString()); // Quantidade Comercial
				prod.setVProd(i.getTotal().setScale(2, RoundingMode.DOWN).toString()); // Valor Total do Produto
				prod.setUTrib(OUtils.trataUnidadeNFCE(un.getNome()).trim()); // Unidade Tributavel
				prod.setQTrib(i.getQuantidade().setScale(4, RoundingMode.DOWN).toString()); // Quantidade Tributavel
				prod.setVUnTrib(i.getPreco().setScale(2, RoundingMode.DOWN).toString()); // Valor Unitario Tributavel
				prod.setIndTot("1"); // Indica se o valor do Item (vProd) entra no valor total da NF-e

				// Informa acrescimo do item quando houver
				if (i.getAcrescimo_unitario() != null && i.getAcrescimo_unitario().doubleValue() > 0) {
					prod.setVOutro(i.getAcrescimo_unitario().setScale(2, RoundingMode.DOWN).toString());
				}
				// Informa desconto do item quando houver
				if (i.getDesconto_unitario() != null && i.getDesconto_unitario().doubleValue() > 0) {
					prod.setVDesc(i.getDesconto_unitario().toString());
				}
				det.setProd(prod);

				// Grupo Imposto

				Det.Imposto imposto = new Det.Imposto();// ESSE É O OBJETO QUE VAI SER ADICIONADO DENTRO DO DET

				// Trata ICMS
				Det.Imposto.ICMS icms = new Det.Imposto.ICMS();
				System.out.println("CST " + cst.getCST());

				Icms icmss = new Icms(cst.getCST());
				icmss.getImposto(icms, i, tributo, prod);

				icmsProdutos.add(icms);
				// FIM ICMS

				// Grupos PIS e COFINS

				PIS pis = new PIS();
				COFINS cofins = new COFINS();

				// A CRT "1" company whose product has no PIS/COFINS tribute uses the zeroed
				// "Outras" groups.
				if (SessaoController.empresaLogada.getCRT().equals("1") && produto.getId_tributo_pis_cofins() == null) { // Sem
																														// tributo
																														// pis_cofins
					getTributoPisCofinsOutras(pis, cofins);
				} else { // Com tributo_pis cofins

					Tributopiscofins tpc = SessaoController.defaultDao.tributoPisCofinsService.getByIDCustomQuery(
							"SELECT * FROM tributopiscofins t WHERE t.id_tributo_pis_cofins ="
									+ produto.getId_tributo_pis_cofins(),
							new Tributopiscofins());
					if (tpc == null) {
						System.err.println("PIS COFINS VAZIO");
						getTributoPisCofinsOutras(pis, cofins);
					} else {
						String cstSaida = trataCstPisCofins(tpc.getCst_pis_saida());

						// The switch works on the CST mapped to its output value, while the groups
						// below still store the raw tpc CSTs.
						switch (cstSaida) {
						// Operações tributáveis com alíquota
						case "01":
						case "02":
							getTributoPisCofinsAliquota(tpc, prod, pis, cofins, icms);
							break;
						// Operações não tributadas
						case "04":
						case "05":
						case "06":
						case "07":
						case "08":
						case "09":
							getTributoPisCofinsNT(tpc, pis, cofins);
							break;
						// Outras operaçoes
						default:
							getTributoPisCofinsOutras(pis, cofins);
							break;
						}
					}
				}
				pisProdutos.add(pis);
				cofinsProdutos.add(cofins);

				JAXBElement<ICMS> icmsElement = new JAXBElement<>(new QName("ICMS"),
						Det.Imposto.ICMS.class, icms);
				imposto.getContent().add(icmsElement);

				JAXBElement<PIS> pisElement = new JAXBElement<>(new QName("PIS"),
						Det.Imposto.PIS.class, pis);
				imposto.getContent().add(pisElement);

				JAXBElement<COFINS> cofinsElement = new JAXBElement<>(new QName("COFINS"),
						Det.Imposto.COFINS.class, cofins);
				imposto.getContent().add(cofinsElement);

				det.setImposto(imposto); // Adiciona o imposto ao detalhe
				System.out.println("ADICIONANDO: " + det.getProd().getXProd());
				infNFe.getDet().add(det);

				pos++; // Proxima posição do detalhe

			}

		} catch (Exception e) {
			// Every failure is only logged, and the NfeException for a missing CEST is swallowed
			// here too. The caller gets back a partially filled infNFe.
			logger.error(e);
			e.printStackTrace();
		}
	}

	private static BigDecimal parseBigDecimal(String value) {
		return new BigDecimal(value == null ? "0" : value);
	}

	// Constantes
	private static final RoundingMode ROUNDING_MODE = RoundingMode.HALF_UP;

	// Calcula base de cálculo ajustada
	private static BigDecimal calcularBase(Prod prod) {
		// This is the PIS/COFINS base, vProd - vDesc + vOutro. Example: 100.00 - 5.00 + 2.00 =
		// 97.00.
		BigDecimal vProd = new BigDecimal(prod.getVProd());
		BigDecimal vDesc = parseBigDecimal(prod.getVDesc());
		BigDecimal vOutro = parseBigDecimal(prod.getVOutro());
		return vProd.subtract(vDesc).add(vOutro);
	}

	// Subtrai ICMS se configurado no Tributo PIS/COFINS
	private static BigDecimal subtrairIcmsSeNecessario(BigDecimal base, ICMS icms, Tributopiscofins tpc) {
		// Only the vICMS of ICMS00 or ICMS20 is subtracted. Every other ICMS group leaves the base
		// unchanged.
		if (tpc.getExcluir_icms()) {
			if (icms.getICMS00() != null && icms.getICMS00().getVICMS() != null) {
				base = base.subtract(new BigDecimal(icms.getICMS00().getVICMS()));
			} else if (icms.getICMS20() != null && icms.getICMS20().getVICMS() != null) {
				base = base.subtract(new BigDecimal(icms.getICMS20().getVICMS()));
			}
		}
		return base;
	}

	// Formata número com 2 casas decimais
	private static String formatar(BigDecimal valor) {
		return valor.setScale(2, ROUNDING_MODE).toString();
	}

	// Calcula tributo
	private static String calcularValorTributo(BigDecimal aliquota, BigDecimal baseCalc) {
		// Example: a rate of 1.65 on a base of 97.00 gives 160.05/100, rounded HALF_UP to 1.60.
		return aliquota.multiply(baseCalc)
				.divide(new BigDecimal("100"), 2, ROUNDING_MODE)
				.setScale(2, ROUNDING_MODE).toString();
	}

	private static void getTributoPisCofinsAliquota(
			Tributopiscofins tpc, Prod prod, PIS pis, COFINS cofins, ICMS icms) {


		try {
			// Calcula base
			BigDecimal baseCalc = calcularBase(prod);
			baseCalc = subtrairIcmsSeNecessario(baseCalc, icms, tpc);


			// Trata PIS
			PISAliq pisAliq = new PISAliq();
			pisAliq.setCST(tpc.getCst_pis_saida());
			pisAliq.setVBC(formatar(baseCalc));
			pisAliq.setPPIS(formatar(tpc.getAliquota_pist_saida()));
			pisAliq.setVPIS(calcularValorTributo(tpc.getAliquota_pist_saida(), baseCalc));
			pis.setPISAliq(pisAliq);

			// Trata COFINS
			COFINSAliq cofinsAliq = new COFINSAliq();
			cofinsAliq.setCST(tpc.getCst_cofins_saida());
			cofinsAliq.setVBC(formatar(baseCalc));
			cofinsAliq.setPCOFINS(formatar(tpc.getAliquota_cofins_saida()));
			cofinsAliq.setVCOFINS(calcularValorTributo(tpc.getAliquota_cofins_saida(), baseCalc));
			cofins.setCOFINSAliq(cofinsAliq);

		} catch (Exception e) {
			// Log do erro
			logger.error("Erro ao calcular tributos PIS/COFINS: " + e.getMessage(), e);
			// Propaga a exceção
			throw new RuntimeException("Erro ao calcular tributos PIS/COFINS", e);
		}
	}

	// Operações não tributaveis
	private static void getTributoPisCofinsNT(Tributopiscofins tpc, PIS pis, COFINS cofins) {
		try {
			// Trata PIS
			PISNT pisNT = new PISNT();
			pisNT.setCST(tpc.getCst_pis_saida());
			pis.setPISNT(pisNT);

			// Trata COFINS
			COFINS.COFINSNT cofinsNT = new COFINS.COFINSNT();
			cofinsNT.setCST(tpc.getCst_cofins_saida());
			cofins.setCOFINSNT(cofinsNT);
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
		}

	}

	// Converte CSTs de PIS e COFINS de entrada para os de saída
	private static String trataCstPisCofins(String cst) {
		try {
			// This maps an entry PIS/COFINS CST to its output equivalent. A null cst throws NPE in
			// the switch, which is caught, and null is returned.
			switch (cst) {
				//@formatter:off
				case "50": return "01";
				case "70": return "04";
				case "75": return "05";
				case "73": return "06";
				case "71": return "07";
				case "74": return "08";
				case "72": return "09";
				case "98":
				case "99": return "49";
				//@formatter:on
			}
			return cst; // Retorna o mesmo CST se não for tratado
		} catch (Exception e) {
			// Log do erro
			logger.error(e);
			e.printStackTrace();
		}
		return cst;

	}

	private static void getTributoPisCofinsOutras(PIS pis, COFINS cofins) {

		// Trata PIS
		// Outras operações
		PISOutr pisAliq = new PISOutr();
		// These are fixed CST 49 groups with every value zeroed.
		pisAliq.setCST("49");
		pisAliq.setVBC("0.00");
		pisAliq.setPPIS("0.00");
		pisAliq.setVPIS("0.00");
		pis.setPISOutr(pisAliq);
		// Trata COFINS
		// Outras operações
		COFINSOutr cofinsAliq = new COFINSOutr();
		cofinsAliq.setCST("49");
		cofinsAliq.setVBC("0.00");
		cofinsAliq.setPCOFINS("0.00");
		cofinsAliq.setVCOFINS("0.00");
		cofins.setCOFINSOutr(cofinsAliq);
	}

}
