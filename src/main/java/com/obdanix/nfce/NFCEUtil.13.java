package com.obdanix.nfce;

import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.dom.enuns.ServicosEnum;
import br.com.swconsultoria.nfe.exception.NfeException;
import br.com.swconsultoria.nfe.exception.NfeValidacaoException;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TInfRespTec;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.util.NFCeUtil;
import br.com.swconsultoria.nfe.util.WebServiceUtil;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;
import com.obdanix.ECF.Pojo.NFCe.TipoEmissao;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Nota_saida_item;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.NFCeEmitidasController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.WindowsMessage;
import com.obdanix.pojo.SessaoNfceStatus;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class NFCEUtil {

    static final Logger logger = LogManager.getLogger(NFCEUtil.class.getName());

    static WindowsMessage wm = new WindowsMessage();

    static TNFe.InfNFe.Dest dest = null;

    static Boolean clienteInformado = false;

    private static List<TNFe.InfNFe.Det.Imposto.ICMS> icmsProdutos = new ArrayList<>();

    private static List<TNFe.InfNFe.Det.Imposto.PIS> pisProdutos = new ArrayList<>();

    private static List<TNFe.InfNFe.Det.Imposto.COFINS> cofinsProdutos = new ArrayList<>();

    private static Boolean offlabel = false;

    private static void tratarNotaIfood(TNFe.InfNFe infNFe, Pedido p) {

        BigDecimal totalProdutos = BigDecimal.ZERO;

        for (TNFe.InfNFe.Det d : infNFe.getDet()) {
            /* pegar todos os totais dos produtos */

            BigDecimal current = (new BigDecimal(d.getProd().getVProd())).add(new BigDecimal(d.getProd().getVOutro() == null ? "0.00" : d.getProd().getVOutro()));

            System.out.println("TOTAL DO PRODUTO " + d.getProd().getXProd() + " : " + current);

            // The unit value is taken as the product total plus other charges and truncated, not
            // rounded, to two decimals, then vProd is recomputed as unit times quantity. Example:
            // vProd 10.00 and vOutro 2.50 give vUnCom 12.50; with qCom 2 vProd becomes 25.00 while
            // the running total adds only 12.50.
            d.getProd().setVUnCom(current.setScale(2, RoundingMode.DOWN).toString());
            d.getProd().setVUnTrib(d.getProd().getVUnCom());
            /* preenchido valor unitário dos produtos */

            d.getProd().setVProd((new BigDecimal(d.getProd().getVUnCom())).multiply(new BigDecimal(d.getProd().getQCom())).setScale(2, RoundingMode.DOWN).toString());
            d.getProd().setVOutro(null);
            /* removido o valor outras despesas acessórias
            valor do produto atualizado com a formula Valor Unitário Comercial * Quantidade Comercial*/

            System.out.println("TOTALPRODUTOS ---->" + current);
            totalProdutos = totalProdutos.add(current);

        }

        System.out.println("TOTALPRODUTOS " + totalProdutos);
        // Other charges were folded into each item above, so the header total of other charges is
        // reset to zero to match.
        infNFe.getTotal().getICMSTot().setVOutro("0.00");

        System.out.println("V OUTRO " + infNFe.getTotal().getICMSTot().getVOutro());
        infNFe.getTotal().getICMSTot().setVProd((totalProdutos.setScale(2, RoundingMode.DOWN)).toString());
        System.out.println("V PROD " + infNFe.getTotal().getICMSTot().getVProd());
    }

    public static Boolean EmitirNFCeCorrigeProblemaPOS(Pedido p, String numNF, List<Pedido_recebimento> recs, Object obj, Boolean ignorarSistemaUnico, Boolean imprimirNota) {

        if (imprimirNota == null) {
            imprimirNota = true;
        }

        Date dtEmissao = p.getDt_abertura();

        String pathMonth = OUtils.formataData(dtEmissao, "MM_YYYY");

        String pathDay = OUtils.formataData(dtEmissao, "dd");

        String tipoEnvioNota = "9";

        checarDiretorio(pathMonth, pathDay);

        p = SessaoController.defaultDao.pedidoService.getByID(p.getId_pedido(), new Pedido());

        Pedido_item pi = new Pedido_item();

        List<Pedido_item> itens = pi.ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(p), p);

        Boolean status = false;

        String cUF = SessaoController.parametroNFCE.getEstado().getCodigoUF();

        // "yy MM" then removing the space yields the four-digit year-month of the key, for example
        // a date in March 2024 gives "2403".
        String AAMM = OUtils.formataData(dtEmissao, "yy MM").trim().replace(" ", "");

        // Only dots, dashes and slashes are stripped, so the stored CNPJ must hold exactly 14
        // digits after that or the access key length drifts from 44.
        String CNPJ = SessaoController.empresaLogada.getCnpj().replace("-", "").replace(".", "").replace("/", "").trim();

        String mod = "65";

        String serie = SessaoController.parametroNFCE.getSerie().toString();

        String nNF = numNF;

        System.out.println("NUMERO DA NFCE-------------------------" + numNF);

        String tpEmis = tipoEnvioNota;

        String cNF = OUtils.generateRandomDigits(8) + "";

        // The check digit is computed over the same 43 characters that form the key, in the same
        // order, so both concatenations must change together. Series is padded to 3 digits and the
        // note number to 9, giving 2+4+14+2+3+9+1+8 = 43 digits before cDV, 44 in total.
        String cDV = modulo11(cUF + AAMM + CNPJ + mod + OUtils.completaComZerosEsquerda(serie, 3) + OUtils.completaComZerosEsquerda(nNF, 9) + tpEmis + cNF) + "";

        String chaveAcesso = cUF + AAMM + CNPJ + mod + OUtils.completaComZerosEsquerda(serie, 3) + OUtils.completaComZerosEsquerda(nNF, 9) + tpEmis + cNF + cDV;

        System.out.println("CHAVE " + chaveAcesso);

        String codigoMunicipioEmitente = SessaoController.defaultDao.cidadeService.CustomQueryString("select codigo from cidade where id_cidade = " + SessaoController.empresaLogada.getId_cidade());

        String MunicipioEmitente = SessaoController.defaultDao.cidadeService.CustomQueryString("select nome from cidade where id_cidade = " + SessaoController.empresaLogada.getId_cidade());

        String UFEmitente = SessaoController.defaultDao.cidadeService.CustomQueryString("select uf from estado where id_estado = " + SessaoController.empresaLogada.getId_estado());

        // These lists are static and shared; they are reset here before the item steps fill them
        // for this note.
        icmsProdutos = new ArrayList<>();
        pisProdutos = new ArrayList<>();
        cofinsProdutos = new ArrayList<>();

        System.out.println("MONTANDO ITENS");

        try {
            // Static state carried between emissions; reset before building the destination, and
            // dest is cleared again after the try so the next note does not inherit this customer.
            clienteInformado = false;
            TNFe nfe = new TNFe();
            TNFe.InfNFe infNFe = new TNFe.InfNFe();

            infNFe.setId("NFe" + chaveAcesso);
            infNFe.setVersao("4.00");

            if (SessaoController.parametroNFCE.getInformarResponsavelTecnico()) {
                infNFe.setInfRespTec(getResponsavelTecnico());
            }

            adicionarPessoasAutorizadasABaixarXML(infNFe);

            TNFe.InfNFe.Ide ide = IDE_UM(cNF, mod, serie, nNF, codigoMunicipioEmitente, cDV, infNFe, dtEmissao, true);
            EMITENTE_DOIS(CNPJ, codigoMunicipioEmitente, MunicipioEmitente, UFEmitente, infNFe);
            DESTINATARIO_TRES(p, infNFe, obj);
            LIST_DET_QUATRO(p, infNFe, itens, false);
            TOTAL_CINCO(itens, p, infNFe);
            TRANSPORTADORA_SEIS(infNFe);
            PAGAMENTO_SETE(recs, infNFe);

            // Orders with any origin get no additional-information block at all.
            if (p.getOrigem() == null) {
                INFORMACOES_ADICIONAIS_OITO(infNFe, p, numNF);
            } else {
                infNFe.setInfAdic(null);
            }

            if (p.getOrigem() != null && p.getOrigem().equalsIgnoreCase("IFOOD")) {
                // Only iFood orders whose iFood discount exceeds the order total get their items
                // rewritten; every other order keeps the values built by the earlier steps.
                if (p.getDesconto_ifood().doubleValue() > p.getTotal_pedido().doubleValue()) {
                    tratarNotaIfood(infNFe, p);
                }
            }

            nfe.setInfNFe(infNFe);

            TEnviNFe enviNFe = new TEnviNFe();

            enviNFe.setVersao("4.00");
            enviNFe.setIdLote("1");
            enviNFe.setIndSinc("1");
            enviNFe.getNFe().add(nfe);

            // The XML is written to a temporary file before signing, so a failed validation still
            // leaves the unsigned document on disk.
            final byte[] exML = XmlNfeUtil.criaNfeProc(enviNFe, enviNFe).getBytes();

            try {
                String pathXMLTemp = ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + numNF + "_SERIE_" + serie + "_Temp.xml";

                // CREATE without TRUNCATE_EXISTING overwrites from the start of an existing file,
                // so a shorter new XML can leave trailing bytes of the older one.
                Files.write(Paths.get(pathXMLTemp), exML, StandardOpenOption.CREATE);

                enviNFe = Nfe.montaNfe(SessaoController.configNFCE, enviNFe, SessaoController.parametroNFCE.getValidarXML());
            } catch (NfeValidacaoException e) {
                System.out.println("e: " + e.getMessage());

                FechamentoContaController fcc = (FechamentoContaController) obj;

                JOptionPane.showMessageDialog(null, e.getMessage());

                return false;
            }

            String url = WebServiceUtil.getUrl(SessaoController.configNFCE, DocumentoEnum.NFCE, ServicosEnum.URL_QRCODE);
            System.out.println("URL:::::::::::::::" + url);

            // The Id is "NFe" followed by the key, so dropping three characters yields the bare
            // 44-digit key.
            String chave = infNFe.getId().substring(3);
            System.out.println("CHANGE INFNFE " + chave);

            // The QR code needs the digest from the signature, so it can only be built after
            // montaNfe has signed the document.
            String qrCode = NFCeUtil.getCodeQRCodeContingencia(chave, SessaoController.parametroNFCE.getAmbiente().getCodigo(), ide.getDhEmi(), infNFe.getTotal().getICMSTot().getVNF(), Base64.getEncoder().encodeToString(((TNFe) enviNFe.getNFe().get(0)).getSignature().getSignedInfo().getReference().getDigestValue()), SessaoController.parametroNFCE.getToken(), SessaoController.parametroNFCE.getCsc(), url);

            TNFe.InfNFeSupl infNFeSupl = new TNFe.InfNFeSupl();
            infNFeSupl.setQrCode(qrCode);
            infNFeSupl.setUrlChave(WebServiceUtil.getUrl(SessaoController.configNFCE, DocumentoEnum.NFCE, ServicosEnum.URL_CONSULTANFCE));

            ((TNFe) enviNFe.getNFe().get(0)).setInfNFeSupl(infNFeSupl);

            status = emiteDocumentoContigencia(p, numNF, pathMonth, pathDay, itens, status, serie, nNF, enviNFe, url, qrCode, imprimirNota);
        } catch (NfeException ex) {
            logger.error(ex);

            ex.printStackTrace();

            JOptionPane.showMessageDialog(null, ex.getMessage());

            System.out.println("TYPE 1" + ex.getMessage());

            System.out.println(ex.getCause());


            // Only this exact connection message switches the session to offline contingency and
            // retries through EmitirNFCe; any other failure just returns false.
            if (ex.getMessage().equals("No route to host: connect")) {

                wm.warn("Atenção!!", "Sem conexão com o Serviço!\nO sistema passará para o modo de Contingência!");
                SessaoNfceStatus.modo = "9";
                SessaoController.parametroNFCE.setTipoEmissao(TipoEmissao.CONTIGENCIAOFF);
                EmitirNFCe(p, numNF, recs, obj, null, null, null);
                status = false;
            } else {

                java.util.logging.Logger.getLogger(NFCEUtil.class.getName()).log(Level.SEVERE, null, ex);
                status = false;
            }
        } catch (JAXBException ex) {
            logger.error(ex);

            ex.printStackTrace();

            System.out.println("TYPE 2");


            java.util.logging.Logger.getLogger(NFCEUtil.class.getName()).log(Level.SEVERE, null, ex);
            status = false;
        } catch (IOException ex) {
            logger.error(ex);


            ex.printStackTrace();

            System.out.println("TYPE 3");


            java.util.logging.Logger.getLogger(NFCEUtil.class.getName()).log(Level.SEVERE, null, ex);
            status = false;
        } catch (NoSuchAlgorithmException ex) {
            logger.error(ex);


            ex.printStackTrace();


            java.util.logging.Logger.getLogger(NFCEUtil.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Runs on every path that reaches it, including caught failures, so the session consumer
        // is cleared even when emission fails.
        SessaoController.consumidor = null;
        dest = null;

        return status;
    }

    private static void adicionarPessoasAutorizadasABaixarXML(TNFe.InfNFe infNFe) {

        try {
            // Cleared first so repeated calls never duplicate entries; on any failure the list is
            // cleared again and the note goes out with no authorised readers.
            infNFe.getAutXML().clear();
            List<TNFe.InfNFe.AutXML> pessoasAutorizadas = new ArrayList<>();

            if ((SessaoController.empresaLogada.getCnpj_contador() != null) && OUtils.isCNPJ(SessaoController.empresaLogada.getCnpj_contador())) {

                TNFe.InfNFe.AutXML pj = new TNFe.InfNFe.AutXML();

                pj.setCNPJ(SessaoController.empresaLogada.getCnpj_contador().replace(".", "").replace("-", "").replace("/", "").replace(" ", "").trim());

                pessoasAutorizadas.add(pj);
            }

            if ((SessaoController.empresaLogada.getCpf_contador() != null) && OUtils.isCPF(SessaoController.empresaLogada.getCpf_contador())) {

                TNFe.InfNFe.AutXML pj = new TNFe.InfNFe.AutXML();

                pj.setCPF(SessaoController.empresaLogada.getCpf_contador().replace(".", "").replace("-", "").replace("/", "").replace(" ", "").trim());

                pessoasAutorizadas.add(pj);
            }

            if (pessoasAutorizadas.size() > 0) {
                infNFe.getAutXML().addAll(pessoasAutorizadas);
            }
        }
        catch(Exception e){
            logger.error(e);
            infNFe.getAutXML().clear();
            e.printStackTrace();
        }
    }

    public static void reimprimirNota(Nota_saida ns) {
        Pedido p = SessaoController.defaultDao.pedidoService.getByID(Integer.parseInt(ns.getNum_pedido()), new Pedido());

        Pedido_item pi = new Pedido_item();
        List<Pedido_item> itens = pi.ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(p), p);

        // The newest stored XML for the note is taken; if its content is not a path to an existing
        // file it is also saved to disk under the note number.
        String xmll = SessaoController.defaultDao.xmlService.CustomQueryString("Select xml from xml where id_nota_saida = " + ns.getId_nota_saida() + " ORDER BY id_xml desc LIMIT 1;");

        if (!new File(xmll).exists()) {
            try {
                Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE + "NFCE_" + ns.getNumero() + ".xml"), xmll.getBytes());
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(NFCeEmitidasController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        String url = "";
        try {
            TNfeProc nfe = XmlNfeUtil.xmlToObject(xmll, TNfeProc.class);

            ImprimirNFCe(ns.getQr_code(), url, nfe, p, itens, xmll, true, true, null);
        } catch (Exception ex) {
            logger.error(ex);
        }
    }

    /**
     * Keeps only the last six digits of the id, so 12345678 becomes "345678"; distinct ids can
     * therefore collide.
     */
    public static String tratarNitemped(Integer idPedidoItem) {

        if (idPedidoItem.toString().length() > 6) {

            return idPedidoItem.toString().substring(idPedidoItem.toString().length() - 6);
        } else {

            return idPedidoItem.toString();
        }
    }

    /**
     * Returns true, meaning the customer is unusable, only in production with NFC-e active and
     * when the customer has no id or a name shorter than two characters.
     */
    public static boolean validaCliente(Pedido pedido) {

        Cliente cliente = SessaoController.defaultDao.clienteDao.clientePorID(pedido.getId_cliente());

        if (SessaoController.tipoSistema.equals("Produção") && SessaoController.parametroNFCE != null && SessaoController.parametroNFCE.getAtivo()) {

            if (cliente.getId_cliente() == null || cliente.getNome().length() < 2) {

                return true;

            }

        }

        return false;
    }

    private static TInfRespTec getResponsavelTecnico() {

        TInfRespTec saida = new TInfRespTec();

        saida.setCNPJ("00000000000000");
        saida.setEmail("suporte@responsavel.example");
        saida.setFone("00000000000");
        saida.setXContato("Responsavel Tecnico");

        return saida;
    }

    public static void setOffLabel(Boolean bol) {
        offlabel = bol;
    }

    public static Map<String, String> extrairDadosChaveAcesso(String chave) {
        // Only the length is checked; a 44-character string with non-digits reaches
        // Integer.valueOf and fails there with NumberFormatException.
        if (chave != null && chave.length() == 44) {
            Map<String, String> dados = new HashMap<>();
            dados.put("cUF", chave.substring(0, 2));
            dados.put("dataAAMM", chave.substring(2, 6));
            dados.put("CNPJ", chave.substring(6, 20));
            dados.put("modelo", chave.substring(20, 22));
            // Integer.valueOf drops leading zeros, so a series "001" comes back as "1" and nNF
            // "000000123" as "123"; the cNF below is likewise unpadded.
            dados.put("serie", Integer.valueOf(chave.substring(22, 25)).toString());
            dados.put("nNF", Integer.valueOf(chave.substring(25, 34)).toString());
            // position 34 holds tpEmis; cNF is the 8 digits before the check digit
            dados.put("cNF", Integer.valueOf(chave.substring(35, 43)).toString());
            dados.put("cDV", chave.substring(43));
            return dados;
        }

        throw new IllegalArgumentException("A chave de acesso deve ter 44 dígitos.");
    }

    public static void importaXML(TNfeProc nfce, Pedido pedido, String xml) throws IOException, JAXBException, ParseException {
        String numero = nfce.getNFe().getInfNFe().getIde().getNNF();
        String serie = nfce.getNFe().getInfNFe().getIde().getSerie();

        // Number and series are checked to be all digits because they are concatenated straight
        // into the SQL below.
        if (!ehNumerico(numero) || !ehNumerico(serie)) {
            throw new IllegalArgumentException("Número ou série da nota inválidos.");
        }

        String sql = "select * from nota_saida where numero = " + numero + " and serie = " + serie + " and modelo = 65";
        Nota_saida notaSalva = SessaoController.defaultDao.notaSaidaService.getByIDCustomQuery(sql, new Nota_saida());
        // An already stored note with the same number and series is replaced: its items and
        // receivables are removed first, then the note itself, before the XML is imported again.
        if (notaSalva != null && notaSalva.getId_nota_saida() != null) {
            try {

                String sqlItens = "select * from nota_saida_item where id_nota_saida = " + notaSalva.getId_nota_saida();
                System.out.println(sqlItens);
                List<Nota_saida_item> itens = SessaoController.defaultDao.notaSaidaItemService.customSelect(sqlItens);
                if(itens != null){
                    for (Nota_saida_item iten : itens) {
                        SessaoController.defaultDao.notaSaidaItemService.delete(iten);
                    }
                }
                String sqlContasReceber = "select * from contas_receber cr where id_nota_saida = " + notaSalva.getId_nota_saida();
                System.out.println(sqlContasReceber);
                List<Contas_receber> contas = SessaoController.defaultDao.contasReceberService.customSelect(sqlContasReceber);
                if(contas != null) {
                    for (Contas_receber conta : contas) {
                        SessaoController.defaultDao.contasReceberService.delete(conta);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SessaoController.defaultDao.notaSaidaService.delete(notaSalva);
            System.out.println("Removi a nota do banco de dados.");
        }

        if (pedido != null) {
            Pedido_item pi = new Pedido_item();
            List<Pedido_item> itens = pi.ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido), pedido);
            pedido.setPedidoItemList(itens);
            NotaToSistema(nfce, pedido, itens, xml);
        } else {
            NotaToSistema(nfce, pedido, null, xml);
        }

        System.out.println("Nota " + numero + " série " + serie + " importada com sucesso!");
    }


    public static void importaXMLContigencia(TNfeProc nfce, String xml) throws IOException, JAXBException, ParseException {
        String numero = nfce.getNFe().getInfNFe().getIde().getNNF();
        String serie = nfce.getNFe().getInfNFe().getIde().getSerie();

        if (!ehNumerico(numero) || !ehNumerico(serie)) {
            throw new IllegalArgumentException("Número ou série da nota inválidos.");
        }

        // The order is located through xPed of the first item; if it is not numeric the note is
        // imported without an order.
        String xPed = (nfce.getNFe().getInfNFe().getDet().get(0)).getProd().getXPed();

        Pedido p = ehNumerico(xPed) ? SessaoController.defaultDao.pedidoService.getByIDCustomQuery("SELECT * FROM pedido p WHERE p.id_Pedido = " + xPed, new Pedido()) : null;

        String numeroP = nfce.getNFe().getInfNFe().getIde().getNNF();

        String serieP = nfce.getNFe().getInfNFe().getIde().getSerie();

        Nota_saida ns = SessaoController.defaultDao.notaSaidaService.getByIDCustomQuery("select * from nota_saida n where n.numero = '" + numeroP + "' and n.serie = '" + serieP + "'", new Nota_saida());

        // Here items are deleted before the note row so the note delete does not hit rows that
        // still reference it.
        if (ns != null && ns.getId_nota_saida() != null) {
            SessaoController.defaultDao.notaSaidaItemService.execute("delete from nota_saida_item where id_nota_saida = " + ns.getId_nota_saida());
            SessaoController.defaultDao.notaSaidaItemService.execute("delete from nota_saida where id_nota_saida = " + ns.getId_nota_saida());
        }

        if (p != null && p.getId_pedido() != null) {
            NotaToSistemaContigencia(nfce, p, null, xml);
        } else {
            NotaToSistemaContigencia(nfce, null, null, xml);
        }

        System.out.println("Nota " + numero + " série " + serie + " importada com sucesso!");
    }


    public static String extrairChaveDuplicidade(String motivo){

        // Captures the digits inside "[chNFe:...]" of a rejection reason; returns null when the
        // pattern is absent.
        String chavePattern = "\\[chNFe:(\\d+)\\]";

        String chave = encontrarPadrao(motivo,chavePattern);

        return chave;
    }

    private static boolean ehNumerico(String valor) {
        return valor != null && valor.matches("\\d+");
    }

    private static String encontrarPadrao(String texto, String pattern) {

        Pattern p = Pattern.compile(pattern);
        // A null text makes matcher throw NullPointerException.
        Matcher m = p.matcher(texto);

        if (m.find()) {

            return m.group(1);

        }

        return null;
    }
}
