package com.obdanix.nfce;

import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.Evento;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.dom.enuns.ServicosEnum;
import br.com.swconsultoria.nfe.exception.NfeException;
import br.com.swconsultoria.nfe.schema.envEventoCancNFe.TEnvEvento;
import br.com.swconsultoria.nfe.schema.envEventoCancNFe.TRetEnvEvento;
import br.com.swconsultoria.nfe.schema.envEventoCancNFe.TRetEvento;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnderEmi;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TUfEmi;
import br.com.swconsultoria.nfe.util.CancelamentoUtil;
import br.com.swconsultoria.nfe.util.NFCeUtil;
import br.com.swconsultoria.nfe.util.RetornoUtil;
import br.com.swconsultoria.nfe.util.WebServiceUtil;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Nota_saida_item;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.WindowsMessage;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

// Classe de Manutenção de NFCE
public class NFCEUtil {

	static final Logger logger = LogManager.getLogger(NFCEUtil.class.getName());

	static WindowsMessage wm = new WindowsMessage();

	static Boolean retorno = false;

	/**
	 * This maps the internal payment form code to the code placed on the payment detail. Unknown
	 * forms fall through to "99", with their description written into xPag.
	 */
	public static String trataFormas(String forma, Pedido_recebimento pr, TNFe.InfNFe.Pag.DetPag detPag) {
		switch (forma) {
		case "D":
			return "01";
		case "CR":
			return "05";
		case "CC":
			// Without a receipt, a card payment cannot be looked up by administrator type and
			// defaults to "03".
			if (pr == null)
				return "03";
			Administradora_tipo at = SessaoController.defaultDao.administradoraTipoService.getByID(pr.getId_administradora_tipo(), new Administradora_tipo());
			if (at.getTipo().equals("C"))
				return "03";
			else
				return "04";
		case "CH":
			return "02";
		case "N":
			return "99";
		case "V":
			return "11";
		case "PIX":
		case "PX":
			// A PIX receipt that has a TEF authorization number gets "17"; every other PIX payment
			// gets "20".
			if (pr != null && pr.getNumero_autorizacao_tef() != null) {
				return "17";
			} else {
				return "20";
			}

		default:
			String desc2 = "";
			// Without a receipt, the raw form code itself becomes the payment description.
			if (pr == null) {
				detPag.setXPag(forma);
			} else {
				desc2 = SessaoController.defaultDao.formasQuitacaoService.CustomQueryString("select descricao from forma_quitacao where id_forma_quitacao = " + pr.getId_forma_quitacao());
				detPag.setXPag(desc2);
			}

			// trata outros
			return "99";
		}
	}

	// faz o cancelamento da nota pedindo alguma justificativa
	public static Nota_saida cancelarNFe(Nota_saida ns, String motivo) {

		try {
			logger.info("CANCELAMENTO DA NOTA " + ns.getNumero() + " SERIE " + ns.getSerie() + " #" + ns.getId_nota_saida());
			String protocolo = ns.getProtocolo_autorizacao();
			// Dots, slash and dash are stripped so that only the CNPJ digits are sent.
			String cnpj = SessaoController.empresaLogada.getCnpj().replace(".", "").replace("/", "").replace("-", "");

			Evento cancela = new Evento();
			cancela.setChave(ns.getChave_acesso().trim().replace(".", ""));
			cancela.setProtocolo(protocolo);
			cancela.setCnpj(cnpj);
			cancela.setMotivo(motivo);
			cancela.setDataEvento(LocalDateTime.now());

			TEnvEvento enviEvento = CancelamentoUtil.montaCancelamento(cancela, SessaoController.configNFCE);

			logger.info("XML ENVIO");
			logger.info(XmlNfeUtil.objectToXml(enviEvento));
			TRetEnvEvento retorno = Nfe.cancelarNfe(SessaoController.configNFCE, enviEvento, true, DocumentoEnum.NFCE);

			RetornoUtil.validaCancelamento(retorno);
			logger.info("RETORNO");
			logger.info(XmlNfeUtil.objectToXml(retorno));

			retorno.getRetEvento().forEach(resultado -> {
				System.out.println("# Chave: " + resultado.getInfEvento().getChNFe());
				System.out.println("# Status: " + resultado.getInfEvento().getCStat() + " - " + resultado.getInfEvento().getXMotivo());
				System.out.println("# Protocolo: " + resultado.getInfEvento().getNProt());
			});

			// A lot-level status other than "128" ends the cancellation here, before any
			// individual event result is read. The lot's reason is kept on the note for the
			// caller.
			if (!"128".equals(retorno.getCStat())) {
				ns.setRetorno_motivo_cancelamento(retorno.getXMotivo());
				throw new NfeException("Status:" + retorno.getCStat() + " - Motivo:" + retorno.getXMotivo());
			}

			// When the first event returns "573", the note is marked cancelled in memory and the
			// raw event result is written to disk, not a full proc file. This branch returns
			// without calling merge, so persisting is left to the caller.
			if ("573".equals(((TRetEvento) retorno.getRetEvento().get(0)).getInfEvento().getCStat())) {
				ns.setMotivo_cancelamento(motivo);
				ns.setSituacao("Nota Fiscal Cancelada");
				ns.setProtocolo_cancelamento(((TRetEvento) retorno.getRetEvento().get(0)).getInfEvento().getNProt());
				ns.setDt_cancelamento(new Date());

				checarPastaInutlizadas();

				String proc = XmlNfeUtil.objectToXml(retorno.getRetEvento().get(0));
				Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE_CANCELADAS + "\\NOTA_" + ns.getNumero() + "_SERIE_" + ns.getSerie() + "_CANCELAMENTO.xml"), proc.getBytes(),
						StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);

				return ns;
			}

			// Any first-event status other than "573" or "135" is turned into an exception
			// carrying that event's own status and reason. That lands in the NfeException handler,
			// which returns null.
			if (!"135".equals(((TRetEvento) retorno.getRetEvento().get(0)).getInfEvento().getCStat())) {
				ns.setRetorno_motivo_cancelamento(((TRetEvento) retorno.getRetEvento().get(0)).getInfEvento().getXMotivo());
				throw new NfeException("Status: " + ((TRetEvento) retorno.getRetEvento().get(0)).getInfEvento().getCStat() + " - Motivo:"
						+ ((TRetEvento) retorno.getRetEvento().get(0)).getInfEvento().getXMotivo());
			}

			// The folder check must happen before the XML is written below, or Files.write can
			// fail with an IOException.
			checarPastaInutlizadas();

			ns.setMotivo_cancelamento(motivo);
			ns.setSituacao("Nota Fiscal Cancelada");
			ns.setProtocolo_cancelamento(((TRetEvento) retorno.getRetEvento().get(0)).getInfEvento().getNProt());
			ns.setDt_cancelamento(new Date());

			// The note is merged before the proc XML is built and written. If the write then
			// fails, the database already shows the note as cancelled.
			SessaoController.defaultDao.notaSaidaService.merge(ns);

			// This path writes the complete proc event, which joins the request and the response.
			// The file name matches the "573" branch, and TRUNCATE_EXISTING overwrites an earlier
			// file for the same note and series.
			String proc = CancelamentoUtil.criaProcEventoCancelamento(SessaoController.configNFCE, enviEvento, ((TRetEvento) retorno.getRetEvento().get(0)));

			Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE_CANCELADAS + "\\NOTA_" + ns.getNumero() + "_SERIE_" + ns.getSerie() + "_CANCELAMENTO.xml"), proc.getBytes(),
					StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);

			MetreMessage.dialogInformacao("Nota cancelada com sucesso!", null, null);

		} catch (NfeException ex) {
			ex.printStackTrace();
			logger.error(ex);
			JOptionPane.showMessageDialog(null, ex.getMessage());
			wm.warn("Atenção!!", "Erro inesperado!\n\n " + ex.getMessage() + "\nou\nProvavelmente sem conexão!");
			return null;
		} catch (JAXBException ex) {
			logger.error(ex);
		} catch (IOException ex) {
			logger.error(ex);

		}
		return ns;
	}

	public static String gerarChaveAcessoContigencia(Nota_saida ns, String originalCDV, String cnf, TNFe.InfNFe.Ide ide) {

		// The fields are cut by their position in the 44-digit access key: 0-2 is cUF, 2-6 is
		// AAMM, 22-25 is the series and 25-34 is nNF. This assumes the stored key has no
		// separators.
		String cUF = ns.getChave_acesso().substring(0, 2);
		String AAMM = ns.getChave_acesso().substring(2, 4 + 2);

		String CNPJ = SessaoController.empresaLogada.getCnpj().replace("-", "").replace(".", "").replace("/", "").trim();
		String mod = "65";
		String serie = ns.getChave_acesso().substring(22, 25);
		String nNF = ns.getChave_acesso().substring(25, 34);
		// Emission type "9" is combined with a freshly generated 8-digit cNF. Because cNF is new,
		// the check digit has to be recomputed, so the contingency key always differs from the
		// stored one.
		String tpEmis = "9";
		String cNF = OUtils.generateRandomDigits(8) + "";
		// The digest covers exactly the 43 digits that precede cDV, laid out as 2 + 4 + 14 + 2 + 3
		// + 9 + 1 + 8. The CNPJ must therefore reduce to 14 digits once its punctuation is
		// removed.
		String cDV = modulo11(cUF + AAMM + CNPJ + mod + OUtils.completaComZerosEsquerda(serie, 3) + OUtils.completaComZerosEsquerda(nNF, 9) + tpEmis + cNF) + "";

		String chaveAcesso = (cUF + AAMM + CNPJ + mod + OUtils.completaComZerosEsquerda(serie, 3) + OUtils.completaComZerosEsquerda(nNF, 9) + tpEmis + cNF + cDV);
		// The ide fields must carry the same cNF and cDV that went into the returned key.
		// Otherwise the document Id and the key will not match.
		ide.setCDV(cDV);
		ide.setCNF(cNF);
		// The contingency time is copied from the emission time, so dhEmi must already be set on
		// ide.
		ide.setDhCont(ide.getDhEmi());
		ide.setXJust("SEM CONEXAO COM INTERNET/SERVICO FORA DE OPERACAO");

		return chaveAcesso;
	}

	/**
	 * One order item is inserted per note item, copying quantity and unit price. Total is price ×
	 * quantity, so 2 × 5.00 gives 10.00, and all cost, fee and discount fields are zero.
	 */
	private static void corrigirPedidoItemPorNotaSaidaItem(List<Nota_saida_item> itensNota, Pedido p) {

		for (Nota_saida_item n : itensNota) {

			Pedido_item pi = new Pedido_item();
			pi.setId_pedido(p.getId_pedido());
			pi.setId_produto(n.getId_produto());
			pi.setQuantidade(n.getQuantidade());
			pi.setQnt_transferida(BigDecimal.ZERO);
			pi.setQuantidade_cancelada(BigDecimal.ZERO);
			pi.setCusto(BigDecimal.ZERO);
			pi.setCusto_total(BigDecimal.ZERO);
			pi.setPreco(n.getValor_unitario());
			pi.setTotal(pi.getPreco().multiply(pi.getQuantidade()));
			pi.setDt_pedido(p.getDt_abertura());
			pi.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
			pi.setSituacao("Registrado");
			Produto pr = SessaoController.defaultDao.produtoService.getByID(n.getId_produto(), new Produto());
			pi.setProduto(pr.getDescricao());
			pi.setEvento(pr.getEvento());
			pi.setBalanca(pr.getBalanca());
			pi.setIncide_taxa_servico(false);
			pi.setTaxa_servico_valor(BigDecimal.ZERO);
			pi.setDesconto_unitario(BigDecimal.ZERO);
			pi.setItem_promocional(false);
			pi.setAcrescimo_unitario(BigDecimal.ZERO);
			SessaoController.defaultDao.pedidoItemService.insertnoreturn(pi);
		}

	}

	private static TNFe.InfNFe.Emit montarEmititenteContigencia(String codigoMunicipioEmitente, String MunicipioEmitente, String UFEmitente) {
		TNFe.InfNFe.Emit emit = new TNFe.InfNFe.Emit();
		emit.setCNPJ(SessaoController.empresaLogada.getCnpj().replace(".", "").replace("/", "").replace("-", "").trim());
		emit.setXNome(OUtils.removeAcentos(SessaoController.empresaLogada.getRazao_social()).trim());
		emit.setXFant(OUtils.removeAcentos(SessaoController.empresaLogada.getNome_fantasia()).trim());

		//// Endereço////
		TEnderEmi enderEmit = new TEnderEmi();
		enderEmit.setXLgr(OUtils.removeAcentos(SessaoController.empresaLogada.getLogradouro()).trim());
		enderEmit.setNro(SessaoController.empresaLogada.getNumero().trim());
		// An empty or null complement is sent as "S/C".
		enderEmit.setXCpl(OUtils.removeAcentos((SessaoController.empresaLogada.getComplemento() != null && !SessaoController.empresaLogada.getComplemento().isEmpty()) ? SessaoController.empresaLogada.getComplemento() : "S/C").trim());

		enderEmit.setXBairro(OUtils.removeAcentos(SessaoController.defaultDao.bairroService.CustomQueryString("select nome from bairro where id_bairro = " + SessaoController.empresaLogada.getId_bairro())).trim());

		enderEmit.setCMun(codigoMunicipioEmitente.trim());
		enderEmit.setXMun(OUtils.removeAcentos(MunicipioEmitente).trim());
		enderEmit.setUF(TUfEmi.fromValue(UFEmitente.trim()));
		enderEmit.setCEP(SessaoController.empresaLogada.getCep().replace("-", "").trim());
		enderEmit.setCPais("1058");
		enderEmit.setXPais("BRASIL");
		enderEmit.setFone(SessaoController.empresaLogada.getTelefone().replace("(", "").replace(")", "").replace("-", "").replace(" ", "").trim());

		//// FIM - Endereço////
		emit.setEnderEmit(enderEmit);

		//// Dados gerais////
		emit.setIE(SessaoController.empresaLogada.getIe().trim());
		emit.setCRT(SessaoController.empresaLogada.getCRT().trim());
		//// FIM - Dados Gerais ////

		return emit;
	}

	// Carrega Qrcode de contingencia
	private static void carregarQRCodeContigencia(TEnviNFe enviNFe) throws NfeException {
		try {
			// The QR code is built only when the supplement is missing, so an existing one is
			// kept. The signature digest must already be present, which means this runs after
			// signing.
			if (((TNFe) enviNFe.getNFe().get(0)).getInfNFeSupl() == null) {
				String url = WebServiceUtil.getUrl(SessaoController.configNFCE, DocumentoEnum.NFCE, ServicosEnum.URL_QRCODE);
				// substring(3) removes the three-character prefix of the infNFe Id, leaving only
				// the key digits.
				String qrCode = NFCeUtil.getCodeQRCodeContingencia(((TNFe) enviNFe.getNFe().get(0)).getInfNFe().getId().substring(3), SessaoController.parametroNFCE.getAmbiente().getCodigo(),
						((TNFe) enviNFe.getNFe().get(0)).getInfNFe().getIde().getDhEmi(), ((TNFe) enviNFe.getNFe().get(0)).getInfNFe().getTotal().getICMSTot().getVNF(), Base64.getEncoder()
								.encodeToString(((TNFe) enviNFe.getNFe().get(0)).getSignature().getSignedInfo().getReference().getDigestValue()),
						SessaoController.parametroNFCE.getToken(), SessaoController.parametroNFCE.getCsc(), url);

				TNFe.InfNFeSupl infNFeSupl = new TNFe.InfNFeSupl();
				infNFeSupl.setQrCode(qrCode);
				infNFeSupl.setUrlChave(WebServiceUtil.getUrl(SessaoController.configNFCE, DocumentoEnum.NFCE, ServicosEnum.URL_CONSULTANFCE));
				((TNFe) enviNFe.getNFe().get(0)).setInfNFeSupl(infNFeSupl);
			}
		} catch (Exception ex) {
			// Any failure in the block above rebuilds the supplement unconditionally, replacing
			// one that may already exist. If the hash algorithm is unavailable, the QR code is
			// left as an empty string.
			ex.printStackTrace();
			String url = WebServiceUtil.getUrl(SessaoController.configNFCE, DocumentoEnum.NFCE, ServicosEnum.URL_QRCODE);
			String qrCode = "";
			try {
				qrCode = NFCeUtil.getCodeQRCodeContingencia(((TNFe) enviNFe.getNFe().get(0)).getInfNFe().getId().substring(3), SessaoController.parametroNFCE.getAmbiente().getCodigo(),
						((TNFe) enviNFe.getNFe().get(0)).getInfNFe().getIde().getDhEmi(), ((TNFe) enviNFe.getNFe().get(0)).getInfNFe().getTotal().getICMSTot().getVNF(),
						Base64.getEncoder()
								.encodeToString(((TNFe) enviNFe.getNFe().get(0)).getSignature().getSignedInfo().getReference().getDigestValue()),
						SessaoController.parametroNFCE.getToken(), SessaoController.parametroNFCE.getCsc(), url);
			} catch (NoSuchAlgorithmException ex1) {
				logger.error(ex1);
			}
			TNFe.InfNFeSupl infNFeSupl = new TNFe.InfNFeSupl();
			infNFeSupl.setQrCode(qrCode);
			infNFeSupl.setUrlChave(WebServiceUtil.getUrl(SessaoController.configNFCE, DocumentoEnum.NFCE, ServicosEnum.URL_CONSULTANFCE));
			((TNFe) enviNFe.getNFe().get(0)).setInfNFeSupl(infNFeSupl);
		}
	}

	/**
	 * Reads the file as UTF-8 and appends "\n" after every line, including the last one. On a read
	 * error the text gathered so far is returned, which may be empty.
	 */
	public static String xmlToString(String filePath) {
		StringBuilder contentBuilder = new StringBuilder();

		try (Stream<String> stream = Files.lines(Paths.get(filePath), StandardCharsets.UTF_8)) {
			stream.forEach(s -> contentBuilder.append(s).append("\n"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return contentBuilder.toString();

	}

}
