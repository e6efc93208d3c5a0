package com.obdanix.nfce;

import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.dom.enuns.ServicosEnum;
import br.com.swconsultoria.nfe.exception.NfeException;
import br.com.swconsultoria.nfe.exception.NfeValidacaoException;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TRetEnviNFe;
import br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TRetConsSitNFe;
import br.com.swconsultoria.nfe.util.WebServiceUtil;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Nota_saida_item;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.WindowsMessage;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javafx.application.Platform;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Helpers for sending NFC-e documents through the eldenor Nfe library; everything is static
 * and reads session state from SessaoController.
 */
public class NFCEUtil {

    static final Logger logger            = LogManager.getLogger(NFCEUtil.class.getName());
    static WindowsMessage wm              = new WindowsMessage();
    /**
     * Shared static flag; as a static it is visible to every caller of this class at once.
     */
    static Boolean retorno                = false;

    /**
     * Resends a contingency NFC-e for ns and returns a status text, an error message, null or ""
     * depending on the path taken. When xml is null the document is rebuilt from ns. offlabel is
     * checked before popup dialogs, with opposite tests in different branches. The finally block
     * merges ns on every exit, including early returns inside the try.
     */
    public static String EmitirNFCeContigencia(String xml, Nota_saida ns, Boolean offlabel) {

        logger.info("Enviando contig\u00eancia da nota " + ns.getNumero());
        // Without a state registration the issuer block cannot be built, so this returns "" before
        // any directory or database work.
        if (SessaoController.empresaLogada.getIe() == null) {
            Platform.runLater(() -> MetreMessage.dialogAlert("Inscri\u00e7\u00e3o estadual da empresa (Emissor) n\u00e3o informada " + "no cadastro!", null, null));
            return "";
        }

        // The pattern "MM_YYYY" uses week-year YYYY, so for an emission date in the last days of
        // December this can give the following year, and the folder name will not match the
        // calendar year.
        String pathMonth = OUtils.formataData(ns.getDt_emissao(), "MM_YYYY");
        String pathDay = OUtils.formataData(ns.getDt_emissao(), "dd");
        // Emission type 9 is written into ide.tpEmis further down, marking the document as offline
        // contingency.
        String tipoEnvioNota = "9";

        // Creates the month and day folders first, since every Files.write below writes into them.
        checarDiretorio(pathMonth, pathDay);
        String saida = null;

        Pedido p = null;
        // The attempt timestamp is set before any early return, so it is saved even when the order
        // is rejected below.
        ns.setDt_tentativa_emissao(new Date());
        if (ns.getNum_pedido() != null) {

            p = SessaoController.defaultDao.pedidoService.getByID(Integer.parseInt(ns.getNum_pedido()), new Pedido());

            // Only a finished order is sent. An order whose notes start with "Nota de Viajante"
            // goes on even when it is not finished.
            if (p == null || !p.getSitucao().equalsIgnoreCase("Finalizado")) {
                if (!p.getObservacao().startsWith("Nota de Viajante")) {
                    ns.setMotivo_nao_tranmissao("Pedido Cancelado");
                    logger.info("Pedido Cancelado " + p.getId_pedido());
                    return "Pedido Cancelado";
                }
            }
        }
        List<Pedido_item> itens = new ArrayList<>();

        // Loads the order items that go into the document. This and the query on recs dereference
        // p, so they expect ns to carry an order number.
        itens = new Pedido_item().ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(p), p);

        // When the order has no items, they are rebuilt from the saved note items and then read
        // again. If the note has no items either, processing goes on with an empty list.
        if (itens == null || itens.size() == 0) {

            List<Nota_saida_item> itensNota = SessaoController.defaultDao.notaSaidaItemService
                    .customSelect("Select * from nota_saida_item where id_nota_saida = " + ns.getId_nota_saida(), new Nota_saida_item());

            if (itensNota != null && itensNota.size() > 0) {
                corrigirPedidoItemPorNotaSaidaItem(itensNota, p);
                itens = new Pedido_item().ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(p), p);
            } else {
                logger.warn("Nota sem nenhum item lan\u00e7ado!");
                System.out.println("NAO ENCONTRAMOS NENHUM PRODUTO NA NOTA SAIDA");
            }
        }

        // Only receipts with status 'Recebido' count as payments for this order.
        List<Pedido_recebimento> recs = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("Select * from pedido_recebimento where id_pedido = "
                + p.getId_pedido() + " and status = 'Recebido'", new Pedido_recebimento());

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        TEnviNFe enviNFe = new TEnviNFe();
        enviNFe.setVersao("4.00");
        enviNFe.setIdLote("1");
        // indSinc 1 asks for a synchronous reply, so the protocol comes back in the send response
        // and not through a later receipt query.
        enviNFe.setIndSinc("1");

        String s;
        try {
            TNfeProc nfe = null;
            if (xml == null) {
                xml = recriarXML(ns);
            }

            nfe = XmlNfeUtil.xmlToObject(xml, TNfeProc.class);

            // Number and series are compared as integers, so leading zeros do not matter: for
            // example "000123" matches "123".
            System.out.println("NUMERO: " + Integer.parseInt(nfe.getNFe().getInfNFe().getIde().getNNF()) + " ========= " + Integer.parseInt(ns.getNumero()));
            System.out.println("SERIE: " + Integer.parseInt(nfe.getNFe().getInfNFe().getIde().getSerie()) + " ========= " + Integer.parseInt(ns.getSerie()));
            System.out.println(Integer.parseInt(nfe.getNFe().getInfNFe().getIde().getNNF()) == Integer.parseInt(ns.getNumero())
                    && Integer.parseInt(nfe.getNFe().getInfNFe().getIde().getSerie()) == Integer.parseInt(ns.getSerie()));

            // Stops before sending when the stored XML belongs to a different note.
            if (!(Integer.parseInt(nfe.getNFe().getInfNFe().getIde().getNNF()) == Integer.parseInt(ns.getNumero())
                    && Integer.parseInt(nfe.getNFe().getInfNFe().getIde().getSerie()) == Integer.parseInt(ns.getSerie()))) {
                return "O XML encontrado para a nota " + ns.getNumero() + " est\u00e1 diferente da nota sendo transmitida!";
            }

            String codigoMunicipioEmitente = SessaoController.defaultDao.cidadeService
                    .CustomQueryString("select codigo from cidade where id_cidade = " + SessaoController.empresaLogada.getId_cidade());
            String MunicipioEmitente = SessaoController.defaultDao.cidadeService
                    .CustomQueryString("select nome from cidade where id_cidade = " + SessaoController.empresaLogada.getId_cidade());
            String UFEmitente = SessaoController.defaultDao.cidadeService
                    .CustomQueryString("select uf from estado where id_estado = " + SessaoController.empresaLogada.getId_estado());

            // The issuer block is always rebuilt from the logged-in company and city/state
            // lookups, replacing the issuer found in the XML.
            TNFe.InfNFe.Emit emit = montarEmititenteContigencia(codigoMunicipioEmitente, MunicipioEmitente, UFEmitente);

            adicionarPessoasAutorizadasABaixarXML(nfe.getNFe().getInfNFe());
            nfe.getNFe().getInfNFe().setEmit(emit);
            System.out.println("DESTINATARIO");

            // In reprocess mode, recipient, items and totals are rebuilt from the order instead of
            // taken as they are from the XML.
            if (SessaoController.reprocessarNFCE) {
                DESTINATARIO_TRES(p, nfe.getNFe().getInfNFe(), null);
                LIST_DET_QUATRO(p, nfe.getNFe().getInfNFe(), itens, true);
                TOTAL_CINCO(itens, p, nfe.getNFe().getInfNFe());
            }

            // New payments come from the order only in reprocess mode. Otherwise the payments
            // already in the XML are written back as receipts.
            if (recs != null && recs.size() > 0 && SessaoController.reprocessarNFCE) {
                PAGAMENTO_SETE(recs, nfe.getNFe().getInfNFe());
            } else {

                // A receipt is inserted only while the order has no 'Recebido' row yet. Once the
                // first insert succeeds, later detPag entries find one and are skipped, so at most
                // one receipt is added per run.
                if (nfe.getNFe().getInfNFe().getPag().getDetPag() != null && nfe.getNFe().getInfNFe().getPag().getDetPag().size() > 0) {
                    recs = new ArrayList<>();
                    for (TNFe.InfNFe.Pag.DetPag detPag : nfe.getNFe().getInfNFe().getPag().getDetPag()) {

                        Pedido_recebimento pr = new Pedido_recebimento();
                        pr.setId_pedido(p.getId_pedido());
                        pr.setDt_recebimento(new Date());
                        // vPag is a decimal string, and BigDecimal keeps its exact scale, for
                        // example "12.50".
                        pr.setValor_recebido(new BigDecimal(detPag.getVPag()));
                        pr.setNome_cliente("Inser\u00e7\u00e3o de Corre\u00e7\u00e3o atrav\u00e9s do XML");
                        pr.setId_forma_quitacao(1);
                        pr.setId_empresa(1);
                        pr.setStatus("Recebido");

                        List<Pedido_recebimento> validar = SessaoController.defaultDao.pedidoRecebimentoService
                                .customSelect("Select * from pedido_recebimento where id_pedido = " + p.getId_pedido()
                                        + " and status = 'Recebido'", new Pedido_recebimento());
                        if (validar == null || validar.size() == 0) {

                            Pedido_recebimento pr2 = SessaoController.defaultDao.pedidoRecebimentoService.insert(pr);
                            recs.add(pr2);
                        }

                    }
                } else {
                    System.out.println("NFC-e: " + ns.getNumero() + " do pedido: " + ns.getNum_pedido() + " foi transmitida porem os recebimentos n\u00e3o foram encontrados no Caixa, podem ter sido estornados!!!\n");
                }

            }

            String id = nfe.getNFe().getInfNFe().getId();

            // After "NFe" is removed, the id is the 44-digit access key. Index 34 is the
            // emission-type digit, 35 to 42 are the eight cNF digits, and 43 is the check digit.
            id = id.replace("NFe", "").trim();
            String chaveAt = id.substring(34, 35);

            // A key still marked as normal emission (type 1) gets a new contingency key, built
            // from the old cNF and check digit, and the new key is saved on the note.
            if (chaveAt.equals("1")) {
                String cnf = id.substring(35, 43);
                String cdv = id.substring(43, 44);

                String chavee = gerarChaveAcessoContigencia(ns, cdv, cnf, nfe.getNFe().getInfNFe().getIde());
                nfe.getNFe().getInfNFe().setId("NFe" + chavee);
                ns.setChave_acesso(chavee);
                SessaoController.defaultDao.notaSaidaService.merge(ns);
            }

            System.out.println("ID:" + nfe.getNFe().getInfNFe().getId());

            // The check digit is read at index 46 of the full id, because the three "NFe"
            // characters come before the 44 digits.
            nfe.getNFe().getInfNFe().getIde().setCDV(nfe.getNFe().getInfNFe().getId().substring(46, 47));
            nfe.getNFe().getInfNFe().getIde().setTpEmis(tipoEnvioNota);

            enviNFe.getNFe().add(nfe.getNFe());
            // The supplementary block is cleared; carregarQRCodeContigencia rebuilds the QR code
            // below.
            enviNFe.getNFe().get(0).setInfNFeSupl(null);
            System.out.println("MONTANDO XML");
            // Signatures are removed before re-signing, so montaNfe does not end up with a stale
            // signature over content that has changed.
            if (SessaoController.parametroNFCE.getReassinarContingencia() || SessaoController.reprocessarNFCE) {
                enviNFe.getNFe().forEach(x -> x.setSignature(null));
                enviNFe = Nfe.montaNfe(SessaoController.configNFCE, enviNFe, SessaoController.parametroNFCE.getValidarXML());
            }

            carregarQRCodeContigencia(enviNFe);
            System.out.println("GERANDO QR CODE");

            TRetEnviNFe retorno = null;
            try {
                retorno = Nfe.enviarNfe(SessaoController.configNFCE, enviNFe, DocumentoEnum.NFCE);
                logger.info("Retonno do Envio de Contig\u00eancias!");
                logger.info(XmlNfeUtil.objectToXml(retorno));
                ns.setTipo_emissao(OUtils.formataData(new Date(), "dd/MM/yyyy"));
                // retorno is dereferenced here, before the null check on the next condition.
                System.out.println("STATUS: " + retorno.getCStat());
                System.out.println("MOTIVO: " + retorno.getXMotivo());

                if (retorno != null && retorno.getCStat() != null && retorno.getXMotivo() != null) {
                    ns.setMotivo_nao_tranmissao(retorno.getXMotivo());
                    ns.setRetorno_motivo_cancelamento(retorno.getCStat() + " - " + retorno.getXMotivo());
                    SessaoController.defaultDao.notaSaidaService.mergenoreturn(ns);
                }

                // In the NFC-e web service, status 104 means a processed batch that carries a
                // protocol. Any other top-level status is saved as an error file and never reaches
                // the protocol switch, so the check for 225 inside the else branch can never be
                // true.
                if (!retorno.getCStat().equals("104")) {

                    byte[] notaAssinada = XmlNfeUtil.criaNfeProc(enviNFe, retorno.getProtNFe()).getBytes();
                    // StandardOpenOption.CREATE without TRUNCATE_EXISTING overwrites from the
                    // start of the file. A shorter new XML leaves leftover bytes from an earlier,
                    // longer file.
                    Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + ns.getNumero() + "_SERIE_" + ns.getSerie()
                            + "_ERRO.xml"), notaAssinada, StandardOpenOption.CREATE);

                    ns.setFone_cliente(retorno.getXMotivo());
                    SessaoController.defaultDao.notaSaidaService.merge(ns);

                } else {

                    if (retorno.getCStat().equals("225")) {

                        ns.setMotivo_nao_tranmissao(retorno.getCStat() + " - " + retorno.getXMotivo());

                        byte[] notaAssinada = XmlNfeUtil.criaNfeProc(enviNFe, retorno.getProtNFe()).getBytes();
                        Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + ns.getNumero() + "_SERIE_" + ns.getSerie()
                                + "_ERRO_ESTRUTURA.xml"), notaAssinada, StandardOpenOption.CREATE);

                        ns.setFone_cliente(retorno.getXMotivo());
                        SessaoController.defaultDao.notaSaidaService.merge(ns);

                    } else {

                        System.out.println("STATUS DO PROTOCOLO: " + retorno.getProtNFe().getInfProt().getCStat());

                        switch (retorno.getProtNFe().getInfProt().getCStat()) {
                            // 100 is authorized and 150 is authorized out of time. Both save the
                            // final nfeProc under Autorizadas.
                            case "100":
                            case "150":
                                String xmll = null;
                                String xmlFinal = null;

                                nfe.getNFe().getInfNFe().getIde().getNNF();

                                xmll = ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\Autorizadas\\NOTA_"
                                        + ns.getNumero() + "_SERIE_" + ns.getSerie() + "_NFCE.xml";

                                xmlFinal = XmlNfeUtil.criaNfeProc(enviNFe, retorno.getProtNFe());
                                Files.write(Paths.get(xmll), xmlFinal.getBytes(), StandardOpenOption.CREATE);

                                ns.setSituacao(retorno.getProtNFe().getInfProt().getXMotivo());

                                try {
                                    // dhRecbto and dhEmi are parsed without their UTC offset. The
                                    // pattern stops after the seconds, and SimpleDateFormat
                                    // ignores text after the match.
                                    ns.setData_autorizacao(new Date(dateFormat.parse(retorno.getProtNFe().getInfProt().getDhRecbto()).getTime()));
                                    ns.setProtocolo_autorizacao(retorno.getProtNFe().getInfProt().getNProt());
                                    ns.setDt_emissao(new Date(dateFormat.parse(nfe.getNFe().getInfNFe().getIde().getDhEmi()).getTime()));
                                    ns.setDt_saida(new Date(dateFormat.parse(nfe.getNFe().getInfNFe().getIde().getDhEmi()).getTime()));

                                } catch (ParseException ex) {
                                    java.util.logging.Logger.getLogger(NFCEUtil.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                // backslashes and single quotes in the XML are escaped so the SQL literal stays intact
                                String update = "update chefxml.xml xx set xx.xml = '" + xmlToString(xmll).replace("\\", "\\\\").replace("'", "''") + "' where  xx.id_nota_saida = " + ns.getId_nota_saida();
                                // The update is sent through customSelect, with the XML text
                                // embedded as an SQL literal.
                                SessaoController.defaultDao.xmlService.customSelect(update);
                                ns.setFone_cliente(retorno.getXMotivo());
                                SessaoController.defaultDao.notaSaidaService.merge(ns);
                                saida = "Autorizado";
                                break;
                            case "215": // Rejeicao: Falha no schema XML

                                // For a schema rejection, the file holds the document rebuilt with
                                // montaNfe, without validation.
                                byte[] notaAssinada = XmlNfeUtil.criaNfeProc(enviNFe, Nfe.montaNfe(SessaoController.configNFCE, enviNFe, false)).getBytes();
                                Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + ns.getNumero() + "_SERIE_"
                                        + ns.getSerie() + "_ERRO_SCHEMA.xml"), notaAssinada, StandardOpenOption.CREATE);
                                saida = "Falha no Schema XML";
                                ns.setFone_cliente(retorno.getXMotivo());
                                SessaoController.defaultDao.notaSaidaService.merge(ns);
                                ns.setMotivo_nao_tranmissao(retorno.getCStat() + " - " + retorno.getXMotivo());
                                break;
                            case "204":

                                // Status 204 signals a duplicate. The real status is looked up by
                                // access key, and saida ends up as the lookup's reason text
                                // whatever the result is.
                                TRetConsSitNFe rt = Nfe.consultaXml(SessaoController.configNFCE, ns.getChave_acesso(), DocumentoEnum.NFCE);

                                System.out.println("# Status: " + rt.getCStat() + " - " + rt.getXMotivo());

                                if (rt.getCStat().equals("100") || rt.getCStat().equals("150")) {
                                    saida = rt.getXMotivo();
                                    ns.setSituacao(rt.getXMotivo());
                                    ns.setData_autorizacao(new Date(dateFormat.parse(retorno.getProtNFe().getInfProt().getDhRecbto()).getTime()));
                                    ns.setDt_emissao(new Date(dateFormat.parse(nfe.getNFe().getInfNFe().getIde().getDhEmi()).getTime()));
                                    ns.setDt_saida(new Date(dateFormat.parse(nfe.getNFe().getInfNFe().getIde().getDhEmi()).getTime()));

                                }
                                ns.setMotivo_nao_tranmissao(retorno.getCStat() + " - " + retorno.getXMotivo());
                                ns.setFone_cliente(retorno.getXMotivo());
                                SessaoController.defaultDao.notaSaidaService.merge(ns);
                                saida = rt.getXMotivo();

                                break;
                            default:
                                ns.setMotivo_nao_tranmissao(retorno.getCStat() + " - " + retorno.getXMotivo());
                                if (offlabel) {
                                    JOptionPane.showMessageDialog(null, "Status: " + retorno.getProtNFe().getInfProt().getCStat() + " - " + retorno.getProtNFe().getInfProt().getXMotivo());
                                }
                                ns.setFone_cliente(retorno.getXMotivo());
                                SessaoController.defaultDao.notaSaidaService.merge(ns);
                                // This reuses the notaAssinada variable declared in case 215,
                                // since all switch cases share one scope.
                                notaAssinada = XmlNfeUtil.criaNfeProc(enviNFe, retorno.getProtNFe()).getBytes();
                                Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + ns.getNumero() + "_SERIE_" + ns.getSerie()
                                        + "_REJEICAO_NOTA.xml"), notaAssinada, StandardOpenOption.CREATE);
                                saida = "Rejeicao";
                                break;

                        }

                    }

                }

                SessaoController.defaultDao.notaSaidaService.mergenoreturn(ns);

                System.out.println("RETORNO DE SAIDA: " + saida);

                s = saida;

            } catch (NfeValidacaoException nfev) { // Quando passa uma tag ou conteudo que nao corresponda com o xml de leiaute da NFC-e, sera
                // gerado uma excessao NfeValidacaoException.

                nfev.printStackTrace();
                logger.error(nfev);
                System.out.println("e: " + nfev.getMessage());

                ns.setMotivo_nao_tranmissao(nfev.getMessage());
                byte[] notaAssinada = XmlNfeUtil.criaNfeProc(enviNFe, Nfe.montaNfe(SessaoController.configNFCE, enviNFe, false)).getBytes();
                Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + ns.getNumero() + "_SERIE_" + ns.getSerie()
                        + "_ERRO_ESTRUTURA.xml"), notaAssinada, StandardOpenOption.CREATE);
                ns.setFone_cliente(nfev.getMessage());
                if (!offlabel) {
                    JOptionPane.showMessageDialog(null, nfev.getMessage());
                }
                return null;

            } catch (NfeException nex) {

                nex.printStackTrace();
                logger.error(nex);
                ns.setMotivo_nao_tranmissao(nex.getMessage());

                // Only this exact timeout message starts a status lookup. Any other NfeException
                // message drops through to writing the schema-failure file.
                if (nex.getMessage().equalsIgnoreCase("Connection timed out: connect")) {

                    // timeout no envio: consulta a situacao da nota na SEFAZ

                    TRetConsSitNFe rte = processarConsultaNFCETimeOut(enviNFe.getNFe().get(0).getInfNFe());

                    // If the first lookup returns null, this waits 5 s and tries once more. A
                    // second null is not checked before getCStat.
                    if (rte == null) {
                        try {
                            Thread.sleep(5000);
                        } catch (Exception e) {
                        }
                        rte = processarConsultaNFCETimeOut(enviNFe.getNFe().get(0).getInfNFe());
                    }

                    if (rte.getCStat().equals("100") || rte.getCStat().equals("150")) {
                        String url = WebServiceUtil.getUrl(SessaoController.configNFCE, DocumentoEnum.NFCE, ServicosEnum.URL_QRCODE);
                        NotaFiscalEmitidaComSucesso(p, enviNFe.getNFe().get(0).getInfNFe().getIde().getNNF(),
                                pathMonth, pathDay, itens, false, enviNFe.getNFe().get(0).getInfNFe().getIde().getSerie(),
                                enviNFe.getNFe().get(0).getInfNFe().getIde().getNNF(), enviNFe, url, enviNFe.getNFe().get(0).getInfNFeSupl().getQrCode(), retorno, rte, false, null);
                        return "OK";
                    } else {
                        byte[] notaAssinada = XmlNfeUtil.criaNfeProc(enviNFe, retorno.getProtNFe()).getBytes();
                        Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\file.txt"), notaAssinada, StandardOpenOption.CREATE);
                        JOptionPane.showMessageDialog(null, "Status: " + retorno.getProtNFe().getInfProt().getCStat() + " - " + retorno.getProtNFe().getInfProt().getXMotivo());
                    }

                    return "false";
                }
                System.err.println();
                System.err.println("# Erro: " + nex.getMessage());
                ns.setMotivo_nao_tranmissao(nex.getMessage());

                byte[] notaAssinada = XmlNfeUtil.criaNfeProc(enviNFe, Nfe.montaNfe(SessaoController.configNFCE, enviNFe, false)).getBytes();
                Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + ns.getNumero() + "_SERIE_" + ns.getSerie()
                        + "_FALHA_SCHEMA.xml"), notaAssinada, StandardOpenOption.CREATE);

                return nex.getMessage();
            }
        } catch (NfeValidacaoException ex) {
            ex.printStackTrace();
            logger.error(ex);
            ns.setMotivo_nao_tranmissao(ex.getMessage());
            try {

                byte[] notaAssinada = XmlNfeUtil.criaNfeProc(enviNFe, Nfe.montaNfe(SessaoController.configNFCE, enviNFe, false)).getBytes();
                Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + ns.getNumero() + "_SERIE_" + ns.getSerie()
                        + "_ERRO_ESTRUTURA.xml"), notaAssinada, StandardOpenOption.CREATE);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e);
            }
            if (!offlabel) {
                JOptionPane.showMessageDialog(null, ex.getMessage());
            }
            return ex.getMessage();
        } catch (JAXBException ex) {
            ex.printStackTrace();
            logger.error(ex);
            ns.setMotivo_nao_tranmissao(ex.getMessage());
            wm.error("Aten\u00e7\u00e3o!!", ex.getMessage());
            return null;

        } catch (NfeException ex) {
            ex.printStackTrace();
            logger.error(ex);
            try {
                byte[] notaAssinada = XmlNfeUtil.criaNfeProc(enviNFe, Nfe.montaNfe(SessaoController.configNFCE, enviNFe, false)).getBytes();
                Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + ns.getNumero() + "_SERIE_" + ns.getSerie()
                        + "_ERRO_ESTRUTURA.xml"), notaAssinada, StandardOpenOption.CREATE);
            } catch (Exception e) {
            }
            ns.setMotivo_nao_tranmissao(ex.getMessage());
            return ex.getMessage();
        } catch (IOException ex) {
            ex.printStackTrace();
            logger.error(ex);
            wm.error("Aten\u00e7\u00e3o!!", ex.getMessage());
            return null;

        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex);
            return ex.getMessage();
        } finally {
            logger.info("FINALLY DO METODO");
            // Runs on every return path, so whatever changes were made to ns, such as the attempt
            // date or the reason, are saved even on errors.
            SessaoController.defaultDao.notaSaidaService.mergenoreturn(ns);
        }
        return s;
    }

}
