package com.obdanix.nfce;

import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.dom.enuns.StatusEnum;
import br.com.swconsultoria.nfe.exception.NfeException;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TRetConsSitNFe;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import com.google.gson.Gson;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.model.Cst;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Xml;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.WindowsMessage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import javax.xml.bind.JAXBException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class NFCEUtil {

    static final Logger logger = LogManager.getLogger(NFCEUtil.class.getName());
    static WindowsMessage wm = new WindowsMessage();

    static TNFe.InfNFe.Dest dest = null;
    static Boolean clienteInformado = false;
    static Boolean informaCPF = false;

    //FORMATAÇÃO DE DATA
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    //LISTAS COM OS IMPOSTOS MAPEADOS SOBRE OS PRODUTOS
    private static List<TNFe.InfNFe.Det.Imposto.ICMS> icmsProdutos = new ArrayList<>();
    private static List<TNFe.InfNFe.Det.Imposto.PIS> pisProdutos = new ArrayList<>();
    private static List<TNFe.InfNFe.Det.Imposto.COFINS> cofinsProdutos = new ArrayList<>();
    public static String tipoEnvioNota = "1";
    private static Boolean offlabel = false;
    public static Boolean perguntarImpressao = true;
    static FechamentoContaController fcccc = null;
    static Boolean retorno = false;
    static FechamentoContaController fc = null;
    private static String[] STATUS_ACEITOS = {StatusEnum.AUTORIZADO.getCodigo(), StatusEnum.AUTORIZADO_FORA_PRAZO.getCodigo(), StatusEnum.CANCELADO.getCodigo(), StatusEnum.CANCELADO_FORA_PRAZO.getCodigo()};

    private static final int SCALE = 2;

    /**
     * Only one level is created by mkdir, so the parent of each folder must already exist.
     */
    private static void checarPastaInutlizadas() {
        logger.info("CHECANDO PASTAS");
        if (!new File(ControllerUtils.DIR_XML_NFCE_INUTILIZADAS).exists()) {
            new File(ControllerUtils.DIR_XML_NFCE_INUTILIZADAS).mkdir();
        }
        if (!new File(ControllerUtils.DIR_XML_NFCE_CANCELADAS).exists()) {
            new File(ControllerUtils.DIR_XML_NFCE_CANCELADAS).mkdir();
        }
    }

    //METODO QUE RETORNA UM CST ACEITO PARA AS NOTAS FISCAIS NFCE
    private static Cst trataCSTsAceitosNFCE(Cst cst) {
        // Codes not listed are returned unchanged. Mapped codes are replaced by the row that
        // getCST loads from the cst table.
        switch (cst.getCST()) {
            case "030":
            case "040":
            case "050":
            case "051":
                return getCST("040", "CST");
            case "041":
                return getCST("041", "CST");
            case "010":
            case "070":
            case "090":
                return getCST("060", "CST");
            case "101":
            case "103":
                return getCST("102", "CSOSN");
            case "201":
            case "202":
            case "203":
                return getCST("500", "CSOSN");
            case "300":
            case "400":
                return getCST("900", "CSOSN");
            default:
                return cst;
        }
    }

    /**
     * The values are joined directly into the SQL text. Only the fixed literals from
     * trataCSTsAceitosNFCE are passed here.
     */
    private static Cst getCST(String cst, String tipo) {
        String sql = "select * from cst c where c.cst = '" + cst + "' and tipo='" + tipo + "'";
        return SessaoController.defaultDao.cstService.getByIDCustomQuery(sql, new Cst());
    }

    //MÉTODO QUE CONSULTA A SITUAÇÃO DE CADA NOTA E ATUALIZA OS DADOS DE AUTORIZAÇÃO OU DE CANCELAMENTO
    public static void consultarStatus(List<Nota_saida> nss) {
        logger.info("CONSULTANDO STATUS");
        // Each note is queried on its own, and any exception is caught inside the loop, so one
        // failed query or write does not stop the remaining notes.
        for (Nota_saida ns : nss) {
            try {
                System.out.println("Consultando NS " + ns.getChave_acesso());

                logger.info("Consultando Nota  " + ns.getNumero() + " SERIE " + ns.getSerie() + " | CHAVE: " + ns.getChave_acesso());
                TRetConsSitNFe sitRetorno = Nfe.consultaXml(SessaoController.configNFCE, ns.getChave_acesso(), DocumentoEnum.NFCE);

                logger.info("RETORNO: " + new Gson().toJson(sitRetorno));

                // cStat 100 and 150 both bring an authorization protocol. Any other code except
                // 101 changes nothing on the note or in the database.
                if (sitRetorno.getCStat().equals("100") || sitRetorno.getCStat().equals("150")) {
                    ns.setSituacao(sitRetorno.getProtNFe().getInfProt().getXMotivo());
                    try {
                        // dhRecbto is parsed with dateFormat, which has no zone or fraction part;
                        // the text after the seconds is ignored. A parse failure is logged, and
                        // the note is still merged without the date and protocol.
                        ns.setData_autorizacao(new Date(dateFormat.parse(sitRetorno.getProtNFe().getInfProt().getDhRecbto().toString()).getTime()));
                        ns.setProtocolo_autorizacao(sitRetorno.getProtNFe().getInfProt().getNProt());
                    } catch (ParseException ex) {
                        java.util.logging.Logger.getLogger(NFCEUtil.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    logger.info("ATUALIZANDO SITUACAO DA NOTA : " + ns.getSituacao() + " PROT: " + ns.getProtocolo_autorizacao() + " | AUTORIZADA EM: " + ns.getData_autorizacao());
                    // The note is merged before the XML is rewritten. If the XML update fails, the
                    // database already holds the new situation while the stored XML lacks the
                    // protocol.
                    SessaoController.defaultDao.notaSaidaService.merge(ns);
                    String pathMonth = OUtils.formataData(ns.getDt_emissao(), "MM_YYYY");
                    String pathDay = OUtils.formataData(ns.getDt_emissao(), "dd");
                    // The path is built from the emission month and day, so it matches the folders
                    // created by checarDiretorio for the same date.
                    String pathXML = ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\Autorizadas\\NOTA_" + ns.getNumero() + "_SERIE_" + ns.getSerie() + "_NFCE.xml";
                    atualizarDadosNoXML(ns, sitRetorno, pathXML);

                } else if (sitRetorno.getCStat().equals("101")) {
                    ns.setSituacao("Nota Fiscal Cancelada");
                    try {
                        // A cancelled note takes its date and protocol from retCancNFe, not from
                        // protNFe.
                        ns.setDt_cancelamento(new Date(dateFormat.parse(sitRetorno.getRetCancNFe().getInfCanc().getDhRecbto().toString()).getTime()));
                        ns.setProtocolo_cancelamento(sitRetorno.getRetCancNFe().getInfCanc().getNProt());
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                        logger.error(ex);
                    }
                    logger.info("ATUALIZANDO SITUACAO DA NOTA : " + ns.getSituacao() + " PROT: " + ns.getProtocolo_autorizacao() + " | AUTORIZADA EM: " + ns.getData_autorizacao());
                    SessaoController.defaultDao.notaSaidaService.merge(ns);

                } else {
                    System.err.println("OUTRO STATUS DE RETORNO NA CONSULTA DA NOTA " + sitRetorno.getCStat());
                    System.out.println("MOTIVO " + sitRetorno.getXMotivo());
                }
                logger.info("MOTIVO " + sitRetorno.getXMotivo());
                System.out.println(sitRetorno.getXMotivo());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private static void atualizarDadosNoXML(Nota_saida ns, TRetConsSitNFe sitRetorno, String pathXML) throws JAXBException, NfeException, IOException {
        TEnviNFe enviNFe = new TEnviNFe();
        enviNFe.setVersao("4.00");
        enviNFe.setIdLote("1");
        enviNFe.setIndSinc("1");
        Xml xml = null;
        // The id lookup runs only when getXml() is null. Integer.parseInt(null) then throws, so
        // this branch always falls through to the search by id_nota_saida.
        if (ns.getXml() == null) {
            try {
                xml = SessaoController.defaultDao.xmlService.getByID(Integer.parseInt(ns.getXml()), new Xml());
            } catch (Exception e) {
               xml = SessaoController.defaultDao.xmlService.getByIDCustomQuery("Select * from xml x where x.id_nota_saida = " + ns.getId_nota_saida(), new Xml());
            }
        }
        // As a last resort the XML row is looked up by the note id. If that also finds nothing,
        // xml.getXml() below fails and the caller's catch logs it.
        if (xml == null || xml.getId_xml() == null) {
            xml = SessaoController.defaultDao.xmlService.getByIDCustomQuery("Select * from xml x where x.id_nota_saida = " + ns.getId_nota_saida(), new Xml());
        }
        // The stored XML is read as a processed NFe (nfeProc). Only its NFe element is kept, so
        // that it can be wrapped again with the new protocol.
        TNfeProc nfe = XmlNfeUtil.xmlToObject(xml.getXml(), TNfeProc.class);
        enviNFe.getNFe().add(nfe.getNFe());
        String xmlComProtocoloAutorizacao = XmlNfeUtil.criaNfeProc(enviNFe, sitRetorno.getProtNFe());
        // CREATE alone does not truncate. If the existing file is longer than the new content, its
        // tail remains after the new XML.
        Files.write(Paths.get(pathXML), xmlComProtocoloAutorizacao.getBytes(), StandardOpenOption.CREATE);
        System.out.println("XML GERADO NO CAMINHO " + pathXML);
        // The database copy is replaced with the version that includes the protocol, so later
        // reads carry the authorization.
        xml.setXml(xmlComProtocoloAutorizacao);
        SessaoController.defaultDao.xmlService.merge(xml);
    }

    private static void checarDiretorio(String pathMonth, String pathDay) {
        // mkdirs also creates any missing parents. The Autorizadas check alone would be enough,
        // because creating it creates the day folder too.
        if (!new File(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\").exists()) {
            new File(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\").mkdirs();
        }
        if (!new File(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\Autorizadas\\").exists()) {
            new File(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\Autorizadas\\").mkdirs();
        }

    }

}
