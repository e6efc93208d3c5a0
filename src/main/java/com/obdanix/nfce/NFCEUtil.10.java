package com.obdanix.nfce;

import br.com.swconsultoria.nfe.dom.enuns.StatusEnum;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.COFINS;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.PIS;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TRetConsSitNFe;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.model.Cfop;
import com.obdanix.ECF.model.Cst;
import com.obdanix.ECF.model.Ncm;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Nota_saida_item;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Tributo;
import com.obdanix.ECF.model.Unidade;
import com.obdanix.ECF.model.Xml;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;
import com.obdanix.test.StringUtils;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class NFCEUtil {


	final static Logger logger = LogManager.getLogger(NFCEUtil.class.getName());
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	private static List<PIS> pisProdutos = new ArrayList<PIS>();
	private static List<COFINS> cofinsProdutos = new ArrayList<COFINS>();

	private static String[] STATUS_ACEITOS = { StatusEnum.AUTORIZADO.getCodigo(),
			StatusEnum.AUTORIZADO_FORA_PRAZO.getCodigo(), StatusEnum.CANCELADO.getCodigo(),
			StatusEnum.CANCELADO_FORA_PRAZO.getCodigo() };

	public static void NotaToSistema(TNfeProc notaCompleta, Pedido p, List<Pedido_item> itns, String xml)
			throws ParseException {
		try {
			Nota_saida nss;

			// Without a pedido, it is looked up from xPed on the first item. When xPed is absent
			// as well, the note is recorded against client 1 with no pedido number.
			if (p == null && notaCompleta.getNFe().getInfNFe().getDet().get(0).getProd().getXPed() != null)
				p = SessaoController.defaultDao.pedidoService.getByID(
						Integer.valueOf(notaCompleta.getNFe().getInfNFe().getDet().get(0).getProd().getXPed()),
						new Pedido());

			String chave = notaCompleta.getNFe().getInfNFe().getId().replace("NFe", "").trim();

			// Deduplicates by access key, the Id with its "NFe" prefix removed, so calling this
			// again for an already stored note does nothing. A failure of the count query is only
			// printed, and the insert then continues.
			try {
				// Ja existe a nota NAO GRAVA NAD
				Integer existe = SessaoController.defaultDao.notaSaidaService
						.CustomQueryInteger("Select count(*) from nota_saida n where n.chave_acesso = '"
								+ chave.replace("'", "''") + "'");
				if (existe >= 1)
					return;
			} catch (Exception ee) {
				ee.printStackTrace();
			}

			Nota_saida ns = new Nota_saida();
			ns.setId_empresa(SessaoController.empresaLogada.getId_empresa());

			ns.setId_cliente(p == null ? 1 : p.getId_cliente());

			ns.setDt_digitacao(p == null
					? new Date(NFCEUtil.dateFormat.parse(notaCompleta.getNFe().getInfNFe().getIde().getDhEmi()).getTime())
					: p.getDt_abertura());

			// This local formatter shadows the shared static one. SimpleDateFormat is not
			// thread-safe, and the static instance is still used for dt_digitacao above.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

			ns.setDt_emissao(
					new Date(dateFormat.parse(notaCompleta.getNFe().getInfNFe().getIde().getDhEmi()).getTime()));
			ns.setDt_saida(new Date(dateFormat.parse(notaCompleta.getNFe().getInfNFe().getIde().getDhEmi()).getTime()));
			ns.setNumero(notaCompleta.getNFe().getInfNFe().getIde().getNNF());
			ns.setModelo(notaCompleta.getNFe().getInfNFe().getIde().getMod());
			ns.setSerie(notaCompleta.getNFe().getInfNFe().getIde().getSerie());

			if (SessaoController.pedidoViajante != null) {
				ns.setId_pedido_viajante(SessaoController.pedidoViajante.getId_pedido());
				ns.setLote("Viajante");
			}

			ns.setBase_calculo_icms(BigDecimal.ZERO);
			ns.setValor_icms(BigDecimal.ZERO);
			ns.setBase_calculo_icms_st(BigDecimal.ZERO);
			ns.setValor_icms_st(BigDecimal.ZERO);
			ns.setValor_imp_importacao(BigDecimal.ZERO);
			ns.setValor_total_produtos(
					new BigDecimal(notaCompleta.getNFe().getInfNFe().getTotal().getICMSTot().getVProd()));
			ns.setValor_frete(BigDecimal.ZERO);
			ns.setValor_seguro(BigDecimal.ZERO);

			ns.setNum_pedido(p == null ? null : p.getId_pedido().toString());

			ns.setDesconto(
					new BigDecimal(notaCompleta.getNFe().getInfNFe().getTotal().getICMSTot().getVDesc()));

			ns.setOutras_despesas(
					new BigDecimal(notaCompleta.getNFe().getInfNFe().getTotal().getICMSTot().getVOutro()));

			ns.setValor_total_ipi(BigDecimal.ZERO);
			ns.setValor_total_nota(
					new BigDecimal(notaCompleta.getNFe().getInfNFe().getTotal().getICMSTot().getVNF()));

			ns.setAmbiente(notaCompleta.getNFe().getInfNFe().getIde().getTpAmb());
			ns.setQr_code(notaCompleta.getNFe().getInfNFeSupl().getQrCode());
			ns.setChave_acesso(notaCompleta.getNFe().getInfNFe().getId().replace("NFe", "").trim());

			// These totals are summed from the class-level PIS and COFINS lists, which this method
			// never fills, so they reflect whatever those lists hold when it is called, or zero
			// when they are empty.
			ns.setTotal_pis(pisProdutos.stream().filter(pc -> pc.getPISAliq() != null)
					.map(m -> new BigDecimal(m.getPISAliq().getVPIS())).reduce(BigDecimal::add).orElse(BigDecimal.ZERO));

			ns.setTotal_cofins(cofinsProdutos.stream().filter(pc -> pc.getCOFINSAliq() != null)
					.map(m -> new BigDecimal(m.getCOFINSAliq().getVCOFINS())).reduce(BigDecimal::add)
					.orElse(BigDecimal.ZERO));

			// Protocolo de Autorização
			if (notaCompleta.getNFe().getInfNFe().getIde().getTpEmis().equals("1")) {

				if (notaCompleta.getProtNFe() == null) {
					TRetConsSitNFe ret = consultarNota(ns);
					System.out.println(ret);
					if (ret != null && StringUtils.isInArray(ret.getCStat(), STATUS_ACEITOS)) {
						ns.setSituacao(ret.getProtNFe().getInfProt().getXMotivo());
						ns.setData_autorizacao(new Date(
								dateFormat.parse(ret.getProtNFe().getInfProt().getDhRecbto().toString()).getTime()));
						ns.setProtocolo_autorizacao(ret.getProtNFe().getInfProt().getNProt());
					}
				} else {
					ns.setSituacao(notaCompleta.getProtNFe().getInfProt().getXMotivo());
					ns.setData_autorizacao(new Date(dateFormat.parse(notaCompleta.getProtNFe().getInfProt().getDhRecbto())
							.getTime()));
					ns.setProtocolo_autorizacao(notaCompleta.getProtNFe().getInfProt().getNProt());
				}
			} else {
				if (notaCompleta.getProtNFe() != null && notaCompleta.getProtNFe().getInfProt() != null
						&& notaCompleta.getProtNFe().getInfProt().getXMotivo() != null) {
					ns.setSituacao(notaCompleta.getProtNFe().getInfProt().getXMotivo());
				} else {
					ns.setSituacao("Em Contigência");
				}

				ns.setDt_emissao(new Date(
						dateFormat.parse(notaCompleta.getNFe().getInfNFe().getIde().getDhEmi()).getTime()));
				ns.setDt_saida(
						new Date(dateFormat.parse(notaCompleta.getNFe().getInfNFe().getIde().getDhEmi()).getTime()));
				ns.setMotivo_contigencia(notaCompleta.getNFe().getInfNFe().getIde().getXJust());
				ns.setData_contigencia(
						new Date(dateFormat.parse(notaCompleta.getNFe().getInfNFe().getIde().getDhCont()).getTime()));

			}

			ns.setChave_acesso2(ns.getChave_acesso());

			nss = SessaoController.defaultDao.notaSaidaService.insert(ns);

			// The pedido is linked to the new note both by a direct update and by merging the
			// entity.
			if (p != null) {
				p.setNfce(nss.getId_nota_saida());
				SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set nfce = "+nss.getId_nota_saida()+" where id_pedido = "+p.getId_pedido());
				SessaoController.defaultDao.pedidoService.mergenoreturn(p);
			}

			Xml xml2Inserido; 
			Xml novo = new Xml(nss.getId_nota_saida(), xml);
			if(p != null && p.getId_pedido() != null) novo.setId_pedido(p.getId_pedido());
			xml2Inserido = SessaoController.defaultDao.xmlService.insert(novo);
			// The XML row is inserted first so that its id can be stored on the note below.
			excluirRegistrosDeXMLSDePedidosRepetidos(xml2Inserido);
			// A failure to write the SQL export file does not stop the note from being saved.
			try {
				crirarInsertSQLXML(xml2Inserido, nss, novo);
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println("Erro ao criar arquivos de diretorio!");
			}
			nss.setXml(xml2Inserido.getId_xml().toString());
			SessaoController.defaultDao.notaSaidaService.merge(nss);

			List<Nota_saida_item> itens = new ArrayList<>();
			// When no items are supplied, they are rebuilt from the XML lines. cProd and xPed must
			// be integers, and the pedido_item id is looked up by pedido plus an id ending in
			// nItemPed.
			if (itns == null) {
				itns = new ArrayList<Pedido_item>();
				for (Det det : notaCompleta.getNFe().getInfNFe().getDet()) {
					Pedido_item pii = new Pedido_item();						
					Produto pro = SessaoController.defaultDao.produtoService
							.getByID(Integer.parseInt(det.getProd().getCProd()), new Produto());
					pii.setId_produto(pro.getId_produto());
					pii.setQuantidade(new BigDecimal(det.getProd().getQCom()));
					pii.setPreco(new BigDecimal(det.getProd().getVUnCom()));
					pii.setTotal(new BigDecimal(det.getProd().getVProd()));
					Integer idPedidoItem = SessaoController.defaultDao.pedidoItemService
							.CustomQueryInteger("Select id_PEDIDO_ITEM FROM pedido_item where id_pedido = "
									+ Integer.parseInt(det.getProd().getXPed()) + " and id_pedido_item like '%"
									+ String.valueOf(det.getProd().getNItemPed()).replace("'", "''") + "'");
					pii.setId_pedido_item(idPedidoItem);

					pii.setId_pedido(Integer.parseInt(det.getProd().getXPed()));
					itns.add(pii);
				}
			}
			for (Pedido_item i : itns) {

				Nota_saida_item item = new Nota_saida_item();
				item.setId_nota_saida(nss.getId_nota_saida());

				// Items loaded without a pedido id take it from their stored pedido_item record.
				if (i.getId_pedido() == null) {
					Pedido_item pix = SessaoController.defaultDao.pedidoItemService
							.getByID(i.getId_pedido_item(), new Pedido_item());
					i.setId_pedido(pix.getId_pedido());
				}

				final Produto produto = SessaoController.defaultDao.produtoService.getByID(i.getId_produto(),
						new Produto());
				final Tributo tributo = SessaoController.defaultDao.tributoService.getByID(produto.getId_tributo(),
						new Tributo());
				
				Cst cst = SessaoController.defaultDao.cstService.getByID(tributo.getId_cst(), new Cst());
				
				// The product's tax CST is passed through trataCSTsAceitosNFCE before it is stored
				// on the item.
				cst = trataCSTsAceitosNFCE(cst);
				
				Cfop cfop = SessaoController.defaultDao.cfopService.getByID(tributo.getId_cfop_saida_dentro_uf(),
						new Cfop());
				final Ncm ncm = SessaoController.defaultDao.ncmService.getByID(produto.getId_ncm(), new Ncm());
				final Unidade un = SessaoController.defaultDao.unidadeService.getByID(produto.getId_unidade_saida(),
						new Unidade());

				item.setId_cfop(cfop.getId_cfop());
				item.setId_cst(cst.getId_cst());
				item.setId_produto(i.getId_produto());
				item.setId_unidade(un.getId_unidade());
				item.setQuantidade(i.getQuantidade());

				// Matches the XML line by nItemPed, using the same normalised pedido-item id that
				// is later stored as nitemped. get() throws when no line matches, and the outer
				// catch then abandons the remaining items.
				Optional<Det> pro = notaCompleta.getNFe().getInfNFe().getDet().stream().filter(
						px -> px.getProd().getNItemPed().equalsIgnoreCase(tratarNitemped(i.getId_pedido_item())))
						.findFirst();

				item.setValor_unitario(new BigDecimal(pro.get().getProd().getVUnCom()));
				item.setValor_total(new BigDecimal(pro.get().getProd().getVProd()));

				item.setId_ncm(ncm.getId_ncm());
				item.setCodigo_barras(produto.getCod_barra());

				item.setBase_calculo_icms(BigDecimal.ZERO);
				item.setBase_calculo_icms_st(BigDecimal.ZERO);
				item.setAliquota_icms_st(BigDecimal.ZERO);
				item.setReducao_bc_icms(BigDecimal.ZERO);
				item.setReducao_bc_icms_st(BigDecimal.ZERO);
				item.setValor_icms_st(BigDecimal.ZERO);
				item.setValor_st(BigDecimal.ZERO);
				item.setBase_calculo_ipi(BigDecimal.ZERO);
				item.setValor_fcp_st(BigDecimal.ZERO);

				item.setValor_ipi(BigDecimal.ZERO);
				item.setAliquota_ipi(BigDecimal.ZERO);

				item.setNitemped(Integer.parseInt(tratarNitemped(i.getId_pedido_item())));
				item.setXped(i.getId_pedido().toString());

				itens.add(item);

			}

			List<Det> deItns = notaCompleta.getNFe().getInfNFe().getDet();

			// Associa cada item ao nItem da nota pelo produto e valor total, sem repetir indices
			List<Integer> indicesUsados = new ArrayList<>();
			// Pairs each saved item with a nItem from the note by product code and total value.
			// The item total is cut down to the XML value's scale before comparing, so for example
			// 10.456 compared with "10.45" becomes 10.45 and matches. Each nItem is taken at most
			// once, so two identical lines receive different sequences in document order. An item
			// with no match keeps a null sequence.
			for (Nota_saida_item iten : itens) {
				for (Det di : deItns) {
					if (di.getProd().getCProd().equals(iten.getId_produto().toString())
							&& new BigDecimal(di.getProd().getVProd()).equals(iten.getValor_total()
									.setScale(new BigDecimal(di.getProd().getVProd()).scale(), RoundingMode.DOWN))) {
						if (!indicesUsados.contains(Integer.parseInt(di.getNItem()))) {
							iten.setSequencia(Integer.parseInt(di.getNItem()));
							indicesUsados.add(iten.getSequencia());
							break;
						}

					}

				}

			}

			for (Nota_saida_item iten : itens) {

				try {
					// With a sequence the discount comes from that exact nItem; without one it
					// falls back to the first line with the same product code. Any parse failure,
					// such as a missing vDesc, leaves a zero discount.
					iten.setDesconto(deItns.stream()
							.filter(pc -> iten.getSequencia() != null
									? pc.getNItem().equals(iten.getSequencia().toString())
									: pc.getProd().getCProd().equalsIgnoreCase(iten.getId_produto().toString()))
							.map(m -> new BigDecimal(m.getProd().getVDesc())).findFirst().orElse(BigDecimal.ZERO));
				} catch (Exception e) {
					iten.setDesconto(BigDecimal.ZERO);
				}

				try {
					// This lookup has no product-code fallback, so a null sequence throws here and
					// the surcharge becomes zero.
					iten.setAcrescimo(deItns.stream().filter(pc -> pc.getNItem().equals(iten.getSequencia().toString()))
							.map(m -> new BigDecimal(m.getProd().getVOutro())).findFirst().orElse(BigDecimal.ZERO));
				} catch (Exception e) {
					iten.setAcrescimo(BigDecimal.ZERO);
				}

				// SETA STI
				Imposto ii = null;
				// Takes the tax block of the matching line, by nItem when a sequence exists and
				// otherwise by product code. The first match ends the loop, and ii stays null when
				// nothing matches.
				for (Det pxa : deItns) {
					if (iten.getSequencia() == null) {
						if (pxa.getProd().getCProd().equalsIgnoreCase(iten.getId_produto().toString()))
							ii = pxa.getImposto();
						else
							continue;
					} else {
						if (pxa.getNItem().equalsIgnoreCase(iten.getSequencia().toString()))
							ii = pxa.getImposto();
						else
							continue;
					}
					break;
				}

				if (ii != null) {
					// An ICMS group other than 00 or 20 leaves the ICMS base, rate and value unset
					// on the item.
					ICMS icms = ii.getContent().stream().filter(pc -> pc.getValue() instanceof ICMS)
							.map(mc -> (ICMS) mc.getValue()).findAny()
							.orElse(null);
					if (icms.getICMS00() != null) {
						iten.setBase_calculo_icms(new BigDecimal(icms.getICMS00().getVBC()));
						iten.setAliquota_icms(new BigDecimal(icms.getICMS00().getPICMS()));
						iten.setValor_icms(new BigDecimal(icms.getICMS00().getVICMS()));
					}
					if (icms.getICMS20() != null) {
						iten.setBase_calculo_icms(new BigDecimal(icms.getICMS20().getVBC()));
						iten.setReducao_bc_icms(new BigDecimal(icms.getICMS20().getPRedBC()));
						iten.setAliquota_icms(new BigDecimal(icms.getICMS20().getPICMS()));
						iten.setValor_icms(new BigDecimal(icms.getICMS20().getVICMS()));
					}

				}

				PIS pis = ii.getContent().stream().filter(pc -> pc.getValue() instanceof PIS)
						.map(mc -> (PIS) mc.getValue()).findAny().orElse(null);

				COFINS cofins = ii.getContent().stream().filter(pc -> pc.getValue() instanceof COFINS)
						.map(mc -> (COFINS) mc.getValue()).findAny().orElse(null);

				// PISOutr is preferred over PISAliq. When neither is present the PIS fields stay
				// unset, and COFINS below follows the same rule.
				if (pis.getPISOutr() != null) {
					iten.setCst_pis(pis.getPISOutr().getCST());
					iten.setAliquota_pis(new BigDecimal(pis.getPISOutr().getPPIS()));
					iten.setValor_pis(new BigDecimal(pis.getPISOutr().getVPIS()));
					iten.setBase_calculo_pis(new BigDecimal(pis.getPISOutr().getVBC()));
				} else if (pis.getPISAliq() != null) {
					iten.setCst_pis(pis.getPISAliq().getCST());
					iten.setAliquota_pis(new BigDecimal(pis.getPISAliq().getPPIS()));
					iten.setValor_pis(new BigDecimal(pis.getPISAliq().getVPIS()));
					iten.setBase_calculo_pis(new BigDecimal(pis.getPISAliq().getVBC()));
				}

				if (cofins.getCOFINSOutr() != null) {
					iten.setCst_cofins(cofins.getCOFINSOutr().getCST());
					iten.setAliquota_cofins(new BigDecimal(cofins.getCOFINSOutr().getPCOFINS()));
					iten.setValor_cofins(new BigDecimal(cofins.getCOFINSOutr().getVCOFINS()));
					iten.setBase_calculo_cofins(new BigDecimal(cofins.getCOFINSOutr().getVBC()));
				} else if (cofins.getCOFINSAliq() != null) {
					iten.setCst_cofins(cofins.getCOFINSAliq().getCST());
					iten.setAliquota_cofins(new BigDecimal(cofins.getCOFINSAliq().getPCOFINS()));
					iten.setValor_cofins(new BigDecimal(cofins.getCOFINSAliq().getVCOFINS()));
					iten.setBase_calculo_cofins(new BigDecimal(cofins.getCOFINSAliq().getVBC()));
				}

				Nota_saida_item nota_saida_item = SessaoController.defaultDao.itemNotaSaidaService.insert(iten);

			}
		
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			System.out.println("SISTEMA NAO  GRAVOU A NFCE");
		}

	}
	
	/**
	 * Writes the generated INSERT statements to DIR_XML_NFCE\MM_YYYY\dd\ with a name built from
	 * note number, series and pedido. Directories are not created, so a missing folder throws
	 * IOException.
	 */
	private static void crirarInsertSQLXML(Xml xml2Inserido, Nota_saida nss, Xml novo) throws IOException {
		
		
		String pathMonth = OUtils.formataData(nss.getDt_emissao(), "MM_YYYY");
		 String pathDay = OUtils.formataData(nss.getDt_emissao(), "dd");
		List<Xml> xmls = new ArrayList<Xml>();
		// The parameter is overwritten with null here, so the else branch always runs and the file
		// is built from the unsaved Xml object passed as the third argument.
		xml2Inserido = null;
		if (xml2Inserido != null) {
			xmls.add(xml2Inserido);
			String saidaInsert = ControllerUtils.DIR_XML_NFCE + pathMonth + "\\"+pathDay+"\\"+ "INSERT_NOTA_" + nss.getNumero() + "_SERIE_"
					+ nss.getSerie() + "_PEDIDO_" + nss.getNum_pedido() + ".sql";
				List<String> insertSQL = SessaoController.defaultDao.xmlService.getInserts(xmls, "chefxml");
				for (String ins : insertSQL) {
					// CREATE without TRUNCATE_EXISTING overwrites from the start of the file, so a
					// shorter statement leaves old bytes at the end, and each later statement in
					// the list writes over the previous one.
					Files.write(Paths.get(saidaInsert), ins.getBytes(), StandardOpenOption.CREATE);
				}
			
			
		} else {
			xmls.add(novo);
			String saidaInsert = ControllerUtils.DIR_XML_NFCE + pathMonth +"\\"+pathDay+"\\"
					+ "INSERT_NOTA_" + nss.getNumero() + "_SERIE_" + nss.getSerie() + "_PEDIDO_"
					+ nss.getNum_pedido() + ".sql";
				List<String> insertSQL = SessaoController.defaultDao.xmlService.getInserts(xmls, "chefxml");
				for (String ins : insertSQL) {
					Files.write(Paths.get(saidaInsert), ins.getBytes(), StandardOpenOption.CREATE);
				}
			
			
		}
		
		
	}
}
