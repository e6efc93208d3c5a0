package com.obdanix.nfce;

import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.Evento;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.dom.enuns.ServicosEnum;
import br.com.swconsultoria.nfe.dom.enuns.StatusEnum;
import br.com.swconsultoria.nfe.exception.NfeException;
import br.com.swconsultoria.nfe.exception.NfeValidacaoException;
import br.com.swconsultoria.nfe.schema.envEventoCancNFe.TEnvEvento;
import br.com.swconsultoria.nfe.schema.envEventoCancNFe.TRetEnvEvento;
import br.com.swconsultoria.nfe.schema.envEventoCancNFe.TRetEvento;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnderEmi;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEndereco;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TInfRespTec;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.COFINS;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.PIS;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.PIS.PISAliq;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.PIS.PISNT;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.PIS.PISOutr;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Prod;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TRetEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TUf;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TUfEmi;
import br.com.swconsultoria.nfe.schema_4.inutNFe.TInutNFe;
import br.com.swconsultoria.nfe.schema_4.inutNFe.TRetInutNFe;
import br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TRetConsSitNFe;
import br.com.swconsultoria.nfe.util.CancelamentoUtil;
import br.com.swconsultoria.nfe.util.InutilizacaoUtil;
import br.com.swconsultoria.nfe.util.NFCeUtil;
import br.com.swconsultoria.nfe.util.RetornoUtil;
import br.com.swconsultoria.nfe.util.WebServiceUtil;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import com.google.gson.Gson;
import com.obdanix.ECF.Pojo.NFCe.AmbienteNFCe;
import com.obdanix.ECF.Pojo.NFCe.TipoEmissao;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cest;
import com.obdanix.ECF.model.Cfop;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Cst;
import com.obdanix.ECF.model.Estado;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Ncm;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Nota_saida_item;
import com.obdanix.ECF.model.Notas_inutilizadas;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.ECF.model.Tributo;
import com.obdanix.ECF.model.Tributopiscofins;
import com.obdanix.ECF.model.Unidade;
import com.obdanix.ECF.model.Xml;
import com.obdanix.controller.DadosInformadosNfceController;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.NFCeEmitidasController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.paf.util.RelatorioUtilV2;
import com.obdanix.paf.util.WindowsMessage;
import com.obdanix.pojo.SessaoNfceStatus;
import com.obdanix.pojo.TipoTerminal;
import com.obdanix.test.StringUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanArrayDataSource;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.ini4j.Ini;
import org.jetbrains.annotations.NotNull;

/**
 * Builds and sends one NFC-e (model 65) for an order, falling back to contingency emission when
 * the send fails. All working state sits in static fields, so only one emission can run at a time.
 *
 * Helpers for sending NFC-e documents through the java-nfe library; everything is static
 * and reads session state from SessaoController.
 *
 * Classe para montar NFC-e. Modelo 65
 */
// Classe de Manutenção de NFCE
public class NFCEUtil {

    // Arquivo de LOGS
    static final Logger logger = LogManager.getLogger(NFCEUtil.class.getName());
    static WindowsMessage wm = new WindowsMessage();

    /**
     * Destinatário under construction for the note being built. DESTINATARIO_TRES replaces it.
     * getDestinatarioByCliente, carregaEnderecoDoClienteNoDestinatario and the dialog in
     * capturarDadosDoCliente write into it. The end of EmitirNFCe and of
     * EmitirNFCeCorrigeProblemaPOS set it back to null. A branch that nulls it means the note goes
     * out with no dest group.
     */
    static TNFe.InfNFe.Dest dest = null;
    /**
     * Loop flag for the destinatário step. EmitirNFCe clears it and then calls DESTINATARIO_TRES
     * until it is true. DESTINATARIO_TRES sets it near its end, so the loop repeats, with a
     * one-second pause, only when an exception inside that method skipped the assignment.
     */
    static Boolean clienteInformado = false;
    /**
     * Set to true when the operator answers No to the name/CPF question in capturarDadosDoCliente.
     */
    static Boolean informaCPF = false;

    //FORMATAÇÃO DE DATA
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    //LISTAS COM OS IMPOSTOS MAPEADOS SOBRE OS PRODUTOS
    private static List<TNFe.InfNFe.Det.Imposto.ICMS> icmsProdutos = new ArrayList<>();
    /**
     * The ICMS, PIS and COFINS lists hold one tax group per item, appended by LIST_DET_QUATRO in
     * item order. TOTAL_CINCO sums them into the totals. It empties the ICMS list afterwards but
     * keeps PIS and COFINS, which NotaToSistema and NotaToSistemaContigencia sum again into
     * total_pis and total_cofins. Those stored totals therefore reflect whatever note
     * LIST_DET_QUATRO built last.
     */
    private static List<TNFe.InfNFe.Det.Imposto.PIS> pisProdutos = new ArrayList<>();
    private static List<TNFe.InfNFe.Det.Imposto.COFINS> cofinsProdutos = new ArrayList<>();
    /**
     * Emission type of the current send, which EmitirNFCe sets to "1" on each call.
     * DESTINATARIO_TRES takes its name-in-infCpl branch only when this value and the note's tpEmis
     * are both "9". The contingency methods declare a local variable with the same name, so they
     * leave this field untouched.
     */
    public static String tipoEnvioNota = "1";
    /**
     * When true, EmitirNFCe and most error paths skip their JOptionPane dialogs. Only setOffLabel
     * changes it.
     */
    private static Boolean offlabel = false;
    /**
     * Gates the "print the note?" question in EmitirNFCe. The duplicate-number retry sets it to
     * false before calling EmitirNFCe again, so the operator is not asked twice for the same sale.
     */
    public static Boolean perguntarImpressao = true;
    /**
     * Controller whose lblThread shows progress text. EmitirNFCe stores it when obj is a
     * FechamentoContaController, and changeLabel, NotaFiscalEmitidaComSucesso and the timeout path
     * write to its label through Platform.runLater. It keeps the last controller seen, so later
     * calls without one still update that label.
     */
    static FechamentoContaController fcccc = null;
    /**
     * Handshake flag between the FX print dialog in EmitirNFCe and the emitting code. The dialog
     * sets it to true when the operator declines printing, and the emitting code reads it after
     * threadLoading is resumed. Each emission resets it to false before the question.
     */
    static Boolean retorno = false;
    static FechamentoContaController fc = null;
    /**
     * cStat values accepted as a final state when a note is recorded from a status query: the
     * authorized and cancelled codes, each in its in-time and late form. tratarDuplicidade and
     * NotaToSistema test membership with StringUtils.isInArray.
     */
    private static String[] STATUS_ACEITOS = {StatusEnum.AUTORIZADO.getCodigo(), StatusEnum.AUTORIZADO_FORA_PRAZO.getCodigo(), StatusEnum.CANCELADO.getCodigo(), StatusEnum.CANCELADO_FORA_PRAZO.getCodigo()};

    private static final int SCALE = 2;

    /**
     * Creates the voided-range and cancelled-note folders when missing. File.mkdir creates a
     * single level, so each parent folder must already exist. cancelarNFe and inutilizarNFCe call
     * this before writing into either folder.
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
        // Collapses the ICMS codes listed into one replacement fetched from the cst table. For
        // example, 070 becomes 060 and 202 becomes CSOSN 500. Codes not listed, such as 000 or
        // 102, come back as the same object. A replacement code with no row in the table yields
        // whatever getByIDCustomQuery returns for no match.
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
     * Fetches one cst row by code and kind ("CST" or "CSOSN"), both concatenated into the SQL.
     * Only the constant codes from trataCSTsAceitosNFCE reach it.
     */
    private static Cst getCST(String cst, String tipo) {
        String sql = "select * from cst c where c.cst = '" + cst + "' and tipo='" + tipo + "'";
        return SessaoController.defaultDao.cstService.getByIDCustomQuery(sql, new Cst());
    }

    //MÉTODO QUE CONSULTA A SITUAÇÃO DE CADA NOTA E ATUALIZA OS DADOS DE AUTORIZAÇÃO OU DE CANCELAMENTO
    public static void consultarStatus(List<Nota_saida> nss) {
        logger.info("CONSULTANDO STATUS");
        // Each note is queried on its own. The catch at the end of the loop body prints the error
        // and moves on, so one failing note does not stop the rest of the batch.
        for (Nota_saida ns : nss) {
            try {
                System.out.println("Consultando NS " + ns.getChave_acesso());

                logger.info("Consultando Nota  " + ns.getNumero() + " SERIE " + ns.getSerie() + " | CHAVE: " + ns.getChave_acesso());
                // The query is by access key only, against the NFC-e services configured in
                // configNFCE.
                TRetConsSitNFe sitRetorno = Nfe.consultaXml(SessaoController.configNFCE, ns.getChave_acesso(), DocumentoEnum.NFCE);

                logger.info("RETORNO: " + new Gson().toJson(sitRetorno));

                // cStat 100 or 150, the codes this class treats as authorized, copy motive,
                // receipt time and protocol from protNFe. The note is merged, and then its stored
                // XML is wrapped with that protocol and rewritten.
                if (sitRetorno.getCStat().equals("100") || sitRetorno.getCStat().equals("150")) {
                    ns.setSituacao(sitRetorno.getProtNFe().getInfProt().getXMotivo());
                    try {
                        // The receipt time is parsed with the shared yyyy-MM-dd'T'HH:mm:ss
                        // pattern. DateFormat.parse stops at the end of the pattern, so a trailing
                        // zone offset is ignored and the time is read in the JVM zone. A parse
                        // failure is logged, leaving date and protocol unchanged, but the merge
                        // below still runs.
                        ns.setData_autorizacao(new Date(dateFormat.parse(sitRetorno.getProtNFe().getInfProt().getDhRecbto().toString()).getTime()));
                        ns.setProtocolo_autorizacao(sitRetorno.getProtNFe().getInfProt().getNProt());
                    } catch (ParseException ex) {
                        java.util.logging.Logger.getLogger(NFCEUtil.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    logger.info("ATUALIZANDO SITUACAO DA NOTA : " + ns.getSituacao() + " PROT: " + ns.getProtocolo_autorizacao() + " | AUTORIZADA EM: " + ns.getData_autorizacao());
                    SessaoController.defaultDao.notaSaidaService.merge(ns);
                    // Rebuilds the Autorizadas path from dt_emissao with the same month_year and
                    // day folder names used when the note was first written.
                    String pathMonth = OUtils.formataData(ns.getDt_emissao(), "MM_YYYY");
                    String pathDay = OUtils.formataData(ns.getDt_emissao(), "dd");
                    String pathXML = ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\Autorizadas\\NOTA_" + ns.getNumero() + "_SERIE_" + ns.getSerie() + "_NFCE.xml";
                    atualizarDadosNoXML(ns, sitRetorno, pathXML);

                } else if (sitRetorno.getCStat().equals("101")) {
                    ns.setSituacao("Nota Fiscal Cancelada");
                    try {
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

    /**
     * Wraps the note's stored XML with the authorization protocol from a status query, then saves
     * the result both to pathXML and back into the xml row. The stored text must parse as a
     * TNfeProc. Its NFe is put into a fresh one-note batch because criaNfeProc takes a TEnviNFe
     * plus a protNFe.
     */
    private static void atualizarDadosNoXML(Nota_saida ns, TRetConsSitNFe sitRetorno, String pathXML) throws JAXBException, NfeException, IOException {
        TEnviNFe enviNFe = new TEnviNFe();
        enviNFe.setVersao("4.00");
        enviNFe.setIdLote("1");
        enviNFe.setIndSinc("1");
        Xml xml = null;
        // When the note has no xml id, Integer.parseInt throws and the catch looks the row up by
        // id_nota_saida instead.
        if (ns.getXml() == null) {
            try {
                xml = SessaoController.defaultDao.xmlService.getByID(Integer.parseInt(ns.getXml()), new Xml());
            } catch (Exception e) {
               xml = SessaoController.defaultDao.xmlService.getByIDCustomQuery("Select * from xml x where x.id_nota_saida = " + ns.getId_nota_saida(), new Xml());
            }
        }
        // A second lookup by note id covers two cases: the note had an xml id, so the block above
        // was skipped, or the earlier lookup returned an empty row.
        if (xml == null || xml.getId_xml() == null) {
            xml = SessaoController.defaultDao.xmlService.getByIDCustomQuery("Select * from xml x where x.id_nota_saida = " + ns.getId_nota_saida(), new Xml());
        }
        TNfeProc nfe = XmlNfeUtil.xmlToObject(xml.getXml(), TNfeProc.class);
        enviNFe.getNFe().add(nfe.getNFe());
        String xmlComProtocoloAutorizacao = XmlNfeUtil.criaNfeProc(enviNFe, sitRetorno.getProtNFe());
        Files.write(Paths.get(pathXML), xmlComProtocoloAutorizacao.getBytes(), StandardOpenOption.CREATE);
        System.out.println("XML GERADO NO CAMINHO " + pathXML);
        // The row is updated in memory and merged, so the database copy also carries the protocol.
        xml.setXml(xmlComProtocoloAutorizacao);
        SessaoController.defaultDao.xmlService.merge(xml);
    }

    /**
     * Ensures DIR_XML_NFCE\MM_YYYY\dd\ and its Autorizadas subfolder exist, with mkdirs creating
     * any missing parents. Every emission and retransmission path calls this before writing temp,
     * error or authorized files there. The backslash separators tie this layout to Windows paths.
     */
    private static void checarDiretorio(String pathMonth, String pathDay) {
        if (!new File(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\").exists()) {
            new File(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\").mkdirs();
        }
        if (!new File(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\Autorizadas\\").exists()) {
            new File(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\Autorizadas\\").mkdirs();
        }

    }


    /**
     * Emits the NFC-e for order p with number numNF and returns true when the order should count
     * as done. That covers an authorized note, a contingency note, an order already covered by an
     * earlier note or traveller note, a print the operator declined, and the self-service case
     * below. Null flags default to antecipado=false, imprimirNota=true and
     * ignorarSistemaUnico=false. When obj is a FechamentoContaController, it supplies the window
     * for dialogs and the progress label. The method may call itself again after a
     * duplicate-number rejection or when the host is unreachable.
     */
    public static Boolean EmitirNFCe(Pedido p, String numNF, List<Pedido_recebimento> recs, Object obj, Boolean ignorarSistemaUnico, Boolean antecipado, Boolean imprimirNota) {
        System.out.println("OFFLABEL " + offlabel);
        // UI changes throughout are queued with Platform.runLater rather than made directly from
        // this method.
        Platform.runLater(() -> SessaoController.situacaoPagamento.setValue("Imprimindo...."));

        if (antecipado == null) {
            antecipado = false;
        }
        if (imprimirNota == null) {
            imprimirNota = true;
        }
        if (ignorarSistemaUnico == null) {
            ignorarSistemaUnico = false;
        }
        // Series comes from the NFC-e parameters, not from the caller. The same value feeds the
        // duplicate check below and the access key.
        String se = SessaoController.parametroNFCE.getSerie().toString();

        logger.info("Emitindo nota do pedido " + p.getId_pedido() + " PARA A NUMERACAO " + numNF + " SERIE " + se);
        // An authorized note with the same number and series stops the emission with false, and
        // the alert asks for a new number in the config.
        Nota_saida notaJaEmitida = SessaoController.defaultDao.notaSaidaService.getByIDCustomQuery("Select * from nota_saida ns where (ns.numero = '" + numNF + "' and ns.serie = '" + se + "') and ns.situacao in ('Autorizado o uso da NF-e')", new Nota_saida());
        Pedido pedidoCupomViajante = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from pedido p where p.observacao = 'Nota de Viajante " + p.getId_pedido() + "' limit 1", new Pedido());
        // Another order whose observacao reads 'Nota de Viajante <id>' means this order already
        // has that note, so the method returns true without emitting.
        if (pedidoCupomViajante != null && pedidoCupomViajante.getId_pedido() != null) {
            System.out.println("Já o cupom viajante para este pedido");
            logger.info("Já houve cupom viajante para este pedido!");
            return true;
        }
        if (notaJaEmitida != null && notaJaEmitida.getId_nota_saida() != null) {
            Platform.runLater(() -> MetreMessage.dialogAlert("Já existe um nota com esta numeração " + numNF + " e série " + se + " já foi Autorizada!\nAltere a numeração da nota pelo config!", null, null));
            logger.info("NOTA COM ESTA NUMERAÇÃO E SERIE JÁ EXISTE NO BANCO DE DADOS");
            return false;
        }
        // The emitter IE is read later by EMITENTE_DOIS. When it is missing, emission stops before
        // anything is built.
        if (SessaoController.empresaLogada.getIe() == null) {
            Platform.runLater(() -> MetreMessage.dialogAlert("Inscrição estadual da empresa (Emissor) não informada no cadastro!", null, null));
            return false;
        }

        // An authorized or contingency note already linked to this order, directly or as
        // id_pedido_viajante, and with no lote, is written back into pedido.nfce. The call then
        // succeeds without emitting a second note.
        Nota_saida teste = SessaoController.defaultDao.notaSaidaService.getByIDCustomQuery("Select * from nota_saida ns where (ns.num_pedido =" + p.getId_pedido() + " or ns.id_pedido_viajante = " + p.getId_pedido() + ") and ns.situacao in ('Autorizado o uso da NF-e','Em Contigência') and lote is null", new Nota_saida());
        if (teste != null && teste.getId_nota_saida() != null) {
            SessaoController.defaultDao.pedidoService.execute("update pedido set nfce = " + teste.getId_nota_saida() + " where id_pedido = " + p.getId_pedido());
            System.out.println("Já foi emitido uma nota para este pedido");
            logger.info("ESTE PEDIDO #" + p.getId_pedido() + " JÁ TEM UMA NOTA FISCAL EMITIDA PARA O MESMO");
            return true;
        }
        retorno = false;
        if (obj != null && obj.getClass().getName().equalsIgnoreCase(FechamentoContaController.class
                .getName())) {
            fc = (FechamentoContaController) obj;
        }

        // The print question applies only to single-system companies, and only outside antecipado
        // payments and when ignorarSistemaUnico is false.
        if (SessaoController.parametroEmpresaLogado.getSistema_unico() && !ignorarSistemaUnico && !antecipado) {
            if (perguntarImpressao) {
                // Collects documento_fiscal for the payment method of each receipt. Because the
                // first branch of the test below is empty, the operator is asked only when none of
                // the methods is flagged.
                List<Boolean> doctos = recs.stream().map(m -> {
                    return ((Forma_quitacao) SessaoController.defaultDao.formasQuitacaoService.getByID(m.getId_forma_quitacao(), new Forma_quitacao())).getDocumento_fiscal();
                }).collect(Collectors.toList());
                if (!doctos.stream().noneMatch(o -> {
                    return o;
                })) {

                } else {
                    if (obj != null) {
                        // The dialog runs on the FX thread and resumes threadLoading once
                        // answered, while the code after it suspends threadLoading. The answer in
                        // retorno is therefore only waited for when this method itself runs on
                        // threadLoading. A missing item table sets retorno to false, so emission
                        // goes ahead.
                        Platform.runLater(() -> {
                            if (fc.tblItens == null) {
                                retorno = false;
                            } else {
                                if (!MetreMessage.dialogConfirm("Atenção", "Deseja Imprimir a nota?", fc.region, fc.tblItens.getScene().getWindow(), "Sim", "Não")) {
                                    logger.info("OPERADOR CLICLOU PARA NÃO IMPRIMIR A NOTA DO PEDIDO ");
                                    retorno = true;
                                }
                                logger.info("VAI EMITIR ");
                            }
                            fc.threadLoading.resume();
                        });
                        if (fc != null) {
                            if (fc.threadLoading != null) {
                                fc.threadLoading.suspend();
                            }
                        }
                        // Orders of type "D" while recebimentoLote is set also return true without
                        // emitting.
                        if (p.getTipo_pedido().equalsIgnoreCase("D") && SessaoController.recebimentoLote != null) {
                            retorno = true;
                        }
                        if (retorno) {
                            return true;
                        }
                    }

                }
            }
        }
        // validaCliente returns true for an unusable customer, so this branch rejects the emission
        // with a message about the name length.
        if (validaCliente(p) && !retorno) {
            Platform.runLater(() -> Mensagem.mensagemAlerta("O nome do cliente deve conter no minímo 2 caracteres!"));
            System.out.println("NOME DO CLIENTE TEM MENOS 2 CARACTERES");
            return false;
        }
        // Folders are named after the moment of emission, not the order date. checarDiretorio
        // creates them before any file is written.
        String pathMonth = OUtils.formataData(new Date(), "MM_YYYY");
        String pathDay = OUtils.formataData(new Date(), "dd");
        // Reset on every call, so a value left over from an earlier send does not steer
        // DESTINATARIO_TRES.
        tipoEnvioNota = "1";
        checarDiretorio(pathMonth, pathDay);
        // Reloads the order from the database. Its items then come from
        // ItensMontagensRegistradosCancelados, the item source every emission path here uses.
        p = SessaoController.defaultDao.pedidoService.getByID(p.getId_pedido(), new Pedido());
        Pedido_item pi = new Pedido_item();
        List<Pedido_item> itens = pi.ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(p), p);
        if (obj != null && obj.getClass().getName().equalsIgnoreCase(FechamentoContaController.class
                .getName())) {
            fcccc = (FechamentoContaController) obj;
            if (fcccc != null && fcccc.lblThread != null) {
                Platform.runLater(() -> {
                    fcccc.lblThread.setText("Emitindo NFC-e");
                });
            }
        }
        Boolean status = false;
        String cUF = SessaoController.parametroNFCE.getEstado().getCodigoUF();
        // AAMM is the two-digit year followed by the month, taken from the 'yy MM' format with the
        // space removed. A March date, for example, gives the year's last two digits followed by
        // 03.
        String AAMM = OUtils.formataData(new Date(), "yy MM").trim().replace(" ", "");
        String CNPJ = SessaoController.empresaLogada.getCnpj().replace("-", "").replace(".", "").replace("/", "").trim();
        String mod = String.valueOf(65);
        String serie = SessaoController.parametroNFCE.getSerie().toString();
        String nNF = numNF;
        System.out.println("NUMERO DA NFCE-------------------------" + numNF);
        // tpEmis is "1" only for TipoEmissao.NORMAL and "9" for any other mode. It is part of the
        // key, so it has to match the value IDE_UM writes into ide, which reads the same
        // parameter.
        String tpEmis = SessaoController.parametroNFCE.getTipoEmissao().equals(TipoEmissao.NORMAL) ? "1" : "9";
        String cNF = OUtils.generateRandomDigits(8) + "";
        // Check digit over the first 43 key digits: cUF(2), AAMM(4), CNPJ(14), mod(2), series
        // padded to 3, number padded to 9, tpEmis(1) and cNF(8). For example, series 1 and number
        // 123 become 001 and 000000123. See modulo11 for the weights.
        String cDV = modulo11(cUF + AAMM + CNPJ + mod + OUtils.completaComZerosEsquerda(serie, 3)
                + OUtils.completaComZerosEsquerda(nNF, 9) + tpEmis + cNF) + "";

        // The 44-digit access key. infNFe.Id is "NFe" plus this value, which is why later code
        // uses getId().substring(3) to get the key back.
        String chaveAcesso = cUF + AAMM + CNPJ + mod + OUtils.completaComZerosEsquerda(serie, 3) + OUtils.completaComZerosEsquerda(nNF, 9) + tpEmis + cNF + cDV;
        System.out.println("CHAVE " + chaveAcesso);
        // City code and name both come from the company's id_cidade. A null IBGE code stops
        // emission, and so does an empty CEP checked next. These two alerts read the closing
        // controller's region and window, so they rely on a FechamentoContaController having been
        // passed.
        String codigoMunicipioEmitente = SessaoController.defaultDao.cidadeService.CustomQueryString("select codigo from cidade where id_cidade = " + SessaoController.empresaLogada.getId_cidade());
        String MunicipioEmitente = SessaoController.defaultDao.cidadeService.CustomQueryString("select nome from cidade where id_cidade = " + SessaoController.empresaLogada.getId_cidade());
        if (codigoMunicipioEmitente == null) {
            Platform.runLater(() -> MetreMessage.dialogAlert("Cadastre o código(IBGE) do município na cidade " + MunicipioEmitente + " (Dados do emitente)", fc.region, fc.tblItens.getScene().getWindow()));
            return false;
        } else if (SessaoController.empresaLogada.getCep() == null || SessaoController.empresaLogada.getCep().isEmpty()) {
            Platform.runLater(() -> MetreMessage.dialogAlert("CEP não informado no cadastro de empresa " + MunicipioEmitente + " (Dados do emitente)", fc.region, fc.tblItens.getScene().getWindow()));
            return false;
        }

        String UFEmitente = SessaoController.defaultDao.cidadeService.CustomQueryString("select uf from estado where id_estado = " + SessaoController.empresaLogada.getId_estado());
        // The per-item tax lists start empty, so TOTAL_CINCO sums only the groups of this note.
        icmsProdutos = new ArrayList();
        pisProdutos = new ArrayList();
        cofinsProdutos = new ArrayList();

        try {
            // Cleared here so the destinatário loop below runs at least once.
            clienteInformado = false;
            TNFe nfe = new TNFe();
            TNFe.InfNFe infNFe = new TNFe.InfNFe();
            infNFe.setId("NFe" + chaveAcesso);

            /* Informações do Responsável Técnico */
            if (SessaoController.parametroNFCE.getInformarResponsavelTecnico()) {
                // Optional technical-responsible group, added only when the NFC-e parameter asks
                // for it.
                infNFe.setInfRespTec(getResponsavelTecnico());
            }

            infNFe.setVersao("4.00");
            // Adds the accountant CPF/CNPJ entries that may download the XML; see
            // adicionarPessoasAutorizadasABaixarXML.
            adicionarPessoasAutorizadasABaixarXML(infNFe);
            System.out.println("MONTANDO DADOS DA IDE");
            // IDE_UM both returns ide and stores it in infNFe. With reemissao false, the
            // configured mode decides tpEmis and whether the contingency fields are filled.
            br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Ide ide = IDE_UM(cNF, mod, serie, nNF, codigoMunicipioEmitente, cDV, infNFe, new Date(), false);

            System.out.println("MONTANDO DADOS DO EMITENTE");
            EMITENTE_DOIS(CNPJ, codigoMunicipioEmitente, MunicipioEmitente, UFEmitente, infNFe);

            System.out.println("MONTANDO DADOS DO DESTINATARIO");
            // Repeats DESTINATARIO_TRES only while clienteInformado is false, which happens when
            // that method fails before its last steps. Each pass waits one second.
            while (!clienteInformado) {
                System.out.println("CAPTURANDO DADOS DO CLIENTE");
                try {
                    DESTINATARIO_TRES(p, infNFe, obj);
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            System.out.println("MONTANDO ITENS");
            // Items must be built before totals. LIST_DET_QUATRO fills the static tax lists, folds
            // all discounts into p.desconto and may append a service-fee item to itens, and
            // TOTAL_CINCO reads all three.
            LIST_DET_QUATRO(p, infNFe, itens, false);
            System.out.println("MONTANDO TOTAL");
            TOTAL_CINCO(itens, p, infNFe);
            System.out.println("MONTANDO TRANSPORTADORA");
            TRANSPORTADORA_SEIS(infNFe);
            System.out.println("MONTANDO PAGAMENTO");
            // antecipado sends one payment line for the whole order total instead of one line per
            // receipt. Both variants push any difference between payments and vNF into the largest
            // item and the totals.
            if (antecipado) {
                PAGAMENTO_SETE_ANTECIPADO(p, infNFe);
            } else {
                PAGAMENTO_SETE(recs, infNFe);
            }
            System.out.println("MONTANDO INF ADICIONAL do PEDIDO " + p.getId_pedido());

            // Additional information is built only for orders without an origin. Orders with an
            // origin go out with no infAdic, which also drops any customer name DESTINATARIO_TRES
            // placed there.
            if (p.getOrigem() == null) {
                INFORMACOES_ADICIONAIS_OITO(infNFe, p, numNF);
            } else {
                infNFe.setInfAdic(null);
            }

            // For that origin, and only when its discount exceeds the order total, tratarNotaIfood
            // folds each item's vOutro into its price.
            if (p.getOrigem() != null && p.getOrigem().equalsIgnoreCase("IFOOD")) {
                if (p.getDesconto_ifood().doubleValue() > p.getTotal_pedido().doubleValue()) {
                    tratarNotaIfood(infNFe, p);
                }
            }

            nfe.setInfNFe(infNFe);
            TEnviNFe enviNFe = new TEnviNFe();
            enviNFe.setVersao("4.00");
            enviNFe.setIdLote("1"); //Sempre 1
            enviNFe.setIndSinc("1"); //0=Assíncrono 1=Síncrono
            enviNFe.getNFe().add(nfe);

            System.out.println("MONTANDO E ASSSINANDO XML");

            // Unsigned snapshot written as *_Temp.xml before signing, kept for inspection if
            // signing or validation fails.
            byte[] exML = XmlNfeUtil.criaNfeProc(enviNFe, enviNFe).getBytes();

            try {
                changeLabel("Validando XML");

                String pathXMLTemp = ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + numNF + "_SERIE_" + serie + "_Temp.xml";
                Files.write(Paths.get(pathXMLTemp), exML, StandardOpenOption.CREATE);
                // montaNfe signs the batch and schema-validates it when validarXML is on. It
                // returns the signed copy, so enviNFe is replaced, and the QR code below reads the
                // signature digest from that copy.
                enviNFe = Nfe.montaNfe(SessaoController.configNFCE, enviNFe, SessaoController.parametroNFCE.getValidarXML());
            } catch (NfeValidacaoException e) {
                // A validation failure ends the emission with false. The operator sees the message
                // unless offlabel is set.
                logger.error(e);
                System.out.println("e: " + e.getMessage());
                if (!offlabel) {
                    FechamentoContaController fcc = (FechamentoContaController) obj;
                    JOptionPane.showMessageDialog(null, e.getMessage());
                }
                return false;
            } catch (NfeException e) {
                logger.error(e);
                System.out.println("e: " + e.getMessage());
                if (!offlabel) {
                    JOptionPane.showMessageDialog(null, e.getMessage());
                }
                return false;
            } catch (Exception ex) {
                logger.error(ex);
                ex.printStackTrace();
            }

            /*
		 * Monta QR- code
             */
            String url = WebServiceUtil.getUrl(SessaoController.configNFCE, DocumentoEnum.NFCE, ServicosEnum.URL_QRCODE);
            // The contingency QR code carries emission time, vNF and the Base64 signature digest
            // in addition to the key, so it needs the signed batch. The online code needs only
            // key, environment, token and CSC.
            String qrCode = "";
            String chave = infNFe.getId().substring(3);
            if (ide.getTpEmis().equals("9")) {
                qrCode = NFCeUtil.getCodeQRCodeContingencia(chave, SessaoController.parametroNFCE.getAmbiente().getCodigo(), ide.getDhEmi(), infNFe.getTotal().getICMSTot().getVNF(),
                        Base64.getEncoder().encodeToString(((TNFe) enviNFe.getNFe().get(0)).getSignature().getSignedInfo().getReference().getDigestValue()), SessaoController.parametroNFCE.getToken(), SessaoController.parametroNFCE.getCsc(), url);
            } else {
                qrCode = NFCeUtil.getCodeQRCode(chave, SessaoController.parametroNFCE.getAmbiente().getCodigo(), SessaoController.parametroNFCE.getToken(), SessaoController.parametroNFCE.getCsc(), url);

            }
            // infNFeSupl is added after signing, outside the signed infNFe, and holds the QR code
            // and the consultation URL.
            TNFe.InfNFeSupl infNFeSupl = new TNFe.InfNFeSupl();
            infNFeSupl.setQrCode(qrCode);
            infNFeSupl.setUrlChave(WebServiceUtil.getUrl(SessaoController.configNFCE, DocumentoEnum.NFCE, ServicosEnum.URL_CONSULTANFCE));
            ((TNFe) enviNFe.getNFe().get(0)).setInfNFeSupl(infNFeSupl);
            logger.info("XML ENVIO::::");
            Xml xmlPedido = null;
            // tpEmis 9 skips transmission: the note is stored and printed as contingency.
            // EmitirNFCeContigencia can send it later.
            if (ide.getTpEmis().equals("9")) { //Cria XML Contigencia
                logger.info("EMITINDO EM CONTINGENCIA");
                status = emiteDocumentoContigencia(p, numNF, pathMonth, pathDay, itens, status, serie, nNF, enviNFe, url, qrCode, imprimirNota);
            } else {//Status de emissão
                changeLabel("Transmitindo NFC-e");
                logger.info("EMITINDO NORMAL");
                TRetEnviNFe retorno = null;
                try {
                    // Before sending, the signed batch is stored as an xml row tied to the order
                    // and as a timestamped file. tratarDuplicidade later finds such rows by
                    // searching their text for the key.
                    String pathXMLTemp = ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + numNF + "_SERIE_" + serie + "_CHAVE_" + chave + "_Temp_ANTES_ENVIO_" + OUtils.formataData(new Date(), "dd_MM_YYYY_HH_mm_ss") + ".xml";

                    inserirXMLPedidoBefore(p, XmlNfeUtil.objectToXml(enviNFe));
                    Files.write(Paths.get(pathXMLTemp), XmlNfeUtil.objectToXml(enviNFe).getBytes(), StandardOpenOption.CREATE);

                    // Synchronous send (indSinc 1). The response carries the batch status and,
                    // when the batch was processed, the note's protNFe.
                    retorno = Nfe.enviarNfe(SessaoController.configNFCE, enviNFe, DocumentoEnum.NFCE);
                    logger.info("EMITINDO NORMAL RETORNO: ");
                    logger.info(XmlNfeUtil.objectToXml(retorno));

                } catch (NfeValidacaoException exx) {
                    // A validation exception whose message ends in ".br" falls back to contingency
                    // with the same signed batch. Any other validation exception returns false.
                    exx.printStackTrace();
                    logger.error(exx);
                    if (exx.getMessage().endsWith(".br")) {
                        logger.info("Sistema irá emitir em contigencia!");
                        return emiteDocumentoContigencia(p, numNF, pathMonth, pathDay, itens, status, serie, nNF, enviNFe, url, qrCode, imprimirNota);
                    } else {
                        return status;
                    }

                } catch (NfeException exxx) {
                    System.out.println("DEU NFE EXCEPTION");
                    System.out.println("MENSAGEM " + exxx.getMessage());
                    logger.error(exxx);
                    exxx.printStackTrace();
                    // NfeException follows the same rule: a message ending in "gov.br" goes to
                    // contingency straight away.
                    if (exxx.getMessage().endsWith("gov.br")) {
                        return emiteDocumentoContigencia(p, numNF, pathMonth, pathDay, itens, status, serie, nNF, enviNFe, url, qrCode, imprimirNota);
                    } else {
                        // Everything except the connect timeout is settled here. Messages ending
                        // in ".br" go to contingency, and any other is shown and returns false. A
                        // timeout falls through to a status query by key, because the note may
                        // still have been received. A null answer is retried once after five
                        // seconds.
                        if (!exxx.getMessage().equalsIgnoreCase("Connection timed out: connect")) {
                            if (exxx.getMessage().endsWith(".br")) {
                                logger.info("Sistema irá emitir em contigencia!");
                                return emiteDocumentoContigencia(p, numNF, pathMonth, pathDay, itens, status, serie, nNF, enviNFe, url, qrCode, imprimirNota);
                            } else {
                                if (!offlabel) {
                                    JOptionPane.showMessageDialog(null, "Atenção!!\n" + exxx.getMessage());
                                }
                                return status;
                            }

                        }
                        //Verifica STATUS
                        TRetConsSitNFe rte = processarConsultaNFCETimeOut(infNFe);
                        if (rte == null) { //DEU TIMEOUT NOVAMENTE
                            Platform.runLater(() -> {
                                if (fcccc != null && fcccc.lblThread != null) {
                                    fcccc.lblThread.setText("Sefaz com Lentidão!\nAguarde...");
                                }
                            });
                            try {
                                logger.info("SISTEMA VAI AGUARDAR 5 SEGUNDOS POIS O SEFAZ ESTÁ LENTO");
                                Thread.sleep(5000L);
                            } catch (Exception ex) {
                            }
                            rte = processarConsultaNFCETimeOut(infNFe);
                        }
                        // Only cStat 100 counts as success here. The query result supplies the
                        // protocol to NotaFiscalEmitidaComSucesso, because retorno is still null
                        // on this path.
                        if (rte.getCStat().equals("100")) {
                            status = NotaFiscalEmitidaComSucesso(p, numNF, pathMonth, pathDay, itens, status, serie, nNF, enviNFe, url, qrCode, retorno, rte, imprimirNota, obj);
                        } else {
                            Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\file.txt"), XmlNfeUtil.criaNfeProc(enviNFe, retorno.getProtNFe()).getBytes(), StandardOpenOption.CREATE);

                            if (!offlabel) {
                                JOptionPane.showMessageDialog(null, "Status: " + retorno.getProtNFe().getInfProt().getCStat() + " - " + retorno.getProtNFe().getInfProt().getXMotivo());
                            }
                            status = false;
                        }
                    }
                } catch (Exception e) {
                    logger.error(e);
                    e.printStackTrace();
                    return false;
                }

                // Sem retorno do envio: a situação já foi obtida pela consulta após o timeout
                if (retorno == null) {
                    return status;
                }

                System.out.println("RETORNO::::" + retorno.getCStat() + " - " + retorno.getCStat());
                // A batch status other than 104 means the note was not processed. The motive is
                // shown, an _ERRO.xml copy is saved and the result is false.
                if (!retorno.getCStat().equals("104")) {
                    // Status 225 also switches validarXML on, so the next attempt is validated
                    // against the schema before it is sent.
                    if (retorno.getCStat().equals("225")) {
                        if (!offlabel) {
                            JOptionPane.showMessageDialog(null, retorno.getXMotivo() + "\nO sistema de validação de XML está ativo! Tente transmitir novamente.");
                        }
                        /* Ativa a validação do XML */
                        SessaoController.parametroNFCE.setValidarXML(true);
                    } else {
                        if (!offlabel) {
                            JOptionPane.showMessageDialog(null, retorno.getXMotivo());
                        }
                    }
                    Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + numNF + "_SERIE_" + serie + "_ERRO.xml"), XmlNfeUtil.criaNfeProc(enviNFe, Nfe.montaNfe(SessaoController.configNFCE, enviNFe, false)).getBytes(), StandardOpenOption.CREATE);
                    status = false;
                } else {
                    System.err.println(retorno.getProtNFe().getInfProt().getCStat() + " - " + retorno.getProtNFe().getInfProt().getXMotivo());
                    // Protocol 539 is handled as a number already in use. tratarDuplicidade
                    // records the existing note, the counter moves one past the current ultimaNFe
                    // and is saved to the INI, and the whole emission restarts with that number
                    // without the print question. For example, ultimaNFe 120 becomes 121 and the
                    // retry emits number 121.
                    if (retorno.getProtNFe().getInfProt().getCStat().equals("539")) {
                        logger.info(retorno.getProtNFe().getInfProt().getCStat() + " - " + retorno.getProtNFe().getInfProt().getXMotivo());
                        tratarDuplicidade(retorno);
                        SessaoController.parametroNFCE.setUltimaNFe(SessaoController.parametroNFCE.getUltimaNFe() + 1);
                        logger.info("Setando próxima numeração da duplicidade para " + SessaoController.parametroNFCE.getUltimaNFe() + " na série " + SessaoController.parametroNFCE.getSerie());
                        SessaoController.parametroNFCE.store(new Ini(Util.verificaSeExiste(ControllerUtils.INI_NFCE)));
                        perguntarImpressao = false;
                        return EmitirNFCe(p, SessaoController.parametroNFCE.getUltimaNFe().toString(), recs, obj, ignorarSistemaUnico, antecipado, imprimirNota);
                    } else {
                        logger.info(retorno.getProtNFe().getInfProt().getCStat() + " - " + retorno.getProtNFe().getInfProt().getXMotivo());

                        // 100 or 150 count as authorized, and the Autorizadas file gets the send
                        // response's protocol.
                        if (retorno.getProtNFe().getInfProt().getCStat().equals("100") || retorno.getProtNFe().getInfProt().getCStat().equals("150")) {
                            logger.info("Nota Fiscal Emitida com sucesso");
                            status = NotaFiscalEmitidaComSucesso(p, numNF, pathMonth, pathDay, itens, status, serie, nNF, enviNFe, url, qrCode, retorno, null, imprimirNota, obj);
                        } else {
                            logger.warn("Nota fiscal não foi emitida");
                            Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\file.txt"), XmlNfeUtil.criaNfeProc(enviNFe, retorno.getProtNFe()).getBytes(), StandardOpenOption.CREATE);

                            if (!offlabel) {
                                JOptionPane.showMessageDialog(null, "Status: " + retorno.getProtNFe().getInfProt().getCStat() + " - " + retorno.getProtNFe().getInfProt().getXMotivo());
                            }
                            // Orders named "Auto Atendimento" return true even when the note was
                            // not authorized. Every other order returns false here.
                            if (p.getNome() != null && p.getNome().equalsIgnoreCase("Auto Atendimento")) {
                                status = true;
                            } else {
                                status = false;
                            }
                        }

                    }

                }

            }

        } catch (NfeException ex) {
            // NfeException from building or signing lands here. "No route to host: connect"
            // switches the session to offline contingency and calls EmitirNFCe again with default
            // flags. That call's result is discarded, and this call returns false.
            logger.error(ex);
            ex.printStackTrace();
            
            if (!offlabel) {
                JOptionPane.showMessageDialog(null, ex.getMessage());
            }

            System.out.println("TYPE 1" + ex.getMessage());
            System.out.println(ex.getCause());
            if (ex.getMessage().equals("No route to host: connect")) {
                wm.warn("Atenção!!", "Sem conexão com o Serviço!\nO sistema passará para o modo de Contigência!");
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
        // Per-emission customer data is cleared on every path that reaches this point. The early
        // returns above leave SessaoController.consumidor and dest as they were.
        SessaoController.consumidor = null;
        dest = null;
        return status;
    }

    //>VERIFICAR SE EXISTE A NOTA NO BANCO DE DADOS, SE SIM RETORNE O REGISTRO EXISTENTE
    //>SE NÃO EXISTIR IMPORTE O XML OU CRIE UM REGISTRO, SEM REGISTROS DE ITEMS.
    private static Nota_saida tratarDuplicidade(TRetEnviNFe retorno) {
        // Records the note that caused a duplicate-number rejection so the local records match
        // what SEFAZ holds. It returns the existing nota_saida when one already has the key, and
        // null otherwise or on any error.
        try {
            logger.info("Tratando duplicidade ");

            //>EXTRAIR CHAVE DE ACESSO, NÚMERO DA NOTA E SERIE
            String chave = extrairChaveDuplicidade(retorno.getProtNFe().getInfProt().getXMotivo());
            // The key is read from the rejection motive, which must contain "[chNFe:<digits>]". A
            // missing key, or one that is not 44 digits long, makes extrairDadosChaveAcesso throw,
            // and the catch returns null.
            String num = extrairDadosChaveAcesso(chave).get("nNF");
            String serie = extrairDadosChaveAcesso(chave).get("serie");

            // A note already stored with that key is returned as it is, and nothing is imported.
            Nota_saida existe = (Nota_saida) SessaoController.defaultDao.notaSaidaService.getByIDCustomQuery("Select * from nota_saida n where n.chave_acesso = '" + chave + "'", new Nota_saida());
            if (existe != null && existe.getId_nota_saida() != null) {
                logger.info("A nota já existe o registro no banco de dados com o ID " + existe.getId_nota_saida());
                return existe;
            }

            //>CHECAR SE EXISTE UM REGISTRO DE XML COMPLETO NO SISTEMA
            List<Xml> xmls = (List<Xml>) SessaoController.defaultDao.xmlService.customSelect("SELECT * FROM chefxml.xml c WHERE c.XML LIKE '%" + chave + "%' LIMIT 2;");

            // The search looks for xml rows whose text contains the key, limited to two. These
            // include pre-send rows from inserirXMLPedidoBefore, which have no id_nota_saida.
            if (xmls.size() > 0) {
                logger.info("Foi encontrado " + xmls.size() + " xmls na chefxml");

                Xml xml = null;
                // A row linked to a note holds a full nfeProc. Without a protocol whose motive
                // says "Autorizado o uso da NF-e" it is imported as contingency; otherwise it is
                // imported as an authorized note.
                if (xmls.stream().filter(p -> p.getId_nota_saida() != null).count() > 0) {
                    logger.info("Achei o registro desta chave de acesso nos XMLS!");
                    xml = xmls.stream().filter(p -> p.getId_nota_saida() != null).findFirst().get();
                    if (xml!= null && xml.getId_xml() != null) {
                        logger.info("Convertendo o XML para Nota_saida no sistema!");
                        TNfeProc nfce = XmlNfeUtil.xmlToObject(xml.getXml(), TNfeProc.class);
                        if (nfce.getProtNFe() == null || !nfce.getProtNFe().getInfProt().getXMotivo().contains("Autorizado o uso da NF-e"))
                            importaXMLContigencia(nfce, xml.getXml());
                        else
                            importaXML(nfce, null, xml.getXml());

                    }
                } else {
                    // When only unlinked rows exist, the first is parsed as the send batch. Its
                    // first note is wrapped in a TNfeProc with no protocol and imported.
                    logger.info("Achei o registro desta chave de acesso nos XMLS! (Envio do Pedido)");
                    xml = xmls.stream().findFirst().get();
                    TEnviNFe env = XmlNfeUtil.xmlToObject(xml.getXml(), TEnviNFe.class);
                    TNfeProc nfce = new TNfeProc();
                    nfce.setNFe(env.getNFe().get(0));
                    importaXML(nfce, null, xml.getXml());
                }
            } else {
                logger.warn("Não achei nenhum registro de XML referente á chave de acesso, irémos criar um registro de rastreio na nota_saida");

                //>CASO NÃO EXISTA UM XML FAREMOS O REGISTRO DE DADOS DA NFCE COM BASE NO RETORNO DA SEFAZ, POIS NÃO EXISTE UMA NFCE REGISTRADA
                Nota_saida ndp = new Nota_saida();
                // With no XML at all, a minimal tracking note is built with company 1, the
                // consumer-final client, number, series and key. Its state is then asked of SEFAZ.
                // An accepted status copies motive, receipt time and protocol; anything else marks
                // the note "Em Duplicidade".
                ndp.setId_empresa(1);
                ndp.setId_cliente(SessaoController.consumidorFinal.getId_cliente());
                ndp.setNumero(num);
                ndp.setSerie(serie);
                ndp.setChave_acesso(chave);

                TRetConsSitNFe ret = consultarNota(ndp);
                if (ret != null && StringUtils.isInArray(ret.getCStat(), STATUS_ACEITOS)) {
                    ndp.setSituacao(ret.getProtNFe().getInfProt().getXMotivo());
                    ndp.setData_autorizacao(new Date(dateFormat.parse(ret.getProtNFe().getInfProt().getDhRecbto().toString()).getTime()));
                    ndp.setProtocolo_autorizacao(ret.getProtNFe().getInfProt().getNProt());
                } else
                    ndp.setSituacao("Em Duplicidade");

                SessaoController.defaultDao.notaSaidaService.insert(ndp);
            }
            // Import and tracking paths return null; only an already stored note is returned.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void inserirXMLPedidoBefore(Pedido p, String xml) throws JAXBException, NfeException {
        // Stores the XML text with only the order id, before any nota_saida exists. Insert
        // failures are logged and swallowed, so transmission still goes ahead.
        try {

            //>Inserir o XML na base de dados com o pedido desde de cara
            Xml xmlPedido = new Xml();
            xmlPedido.setXml(xml);
            xmlPedido.setId_pedido(p.getId_pedido());
            xmlPedido = (Xml) SessaoController.defaultDao.xmlService.insert(xmlPedido);
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Records and prints a note as contingency and returns true whenever no exception escapes. The
     * number counter advances before the XML row is stored, and ImprimirNFCe then records the note
     * through NotaToSistema. pathMonth and pathDay must name folders that checarDiretorio has
     * already created.
     */
    @NotNull
    private static Boolean emiteDocumentoContigencia(Pedido p, String numNF, String pathMonth, String pathDay, List<Pedido_item> itens, Boolean status, String serie, String nNF, TEnviNFe enviNFe, String url, String qrCode, Boolean imprimirNota) throws IOException, JAXBException, NfeException {
        changeLabel("Emitindo em Contigência");

        System.out.println("VAI EMITIR EM CONTIGENCIA");
        enviNFe.getNFe().get(0).getSignature().getSignedInfo().getReference().getURI().replace("#", "");

        // Only notes built for online emission reach this branch. They are switched to tpEmis 9
        // with dhCont set to the order opening time and the fixed justification. Notes built as
        // contingency already carry these values from IDE_UM.
        if (enviNFe.getNFe().get(0).getInfNFe().getIde().getTpEmis().equals("1")) {
            enviNFe.getNFe().get(0).getInfNFe().getIde().setTpEmis("9");
            enviNFe.getNFe().get(0).getInfNFe().getIde().setDhCont(retornaDataNFCe(p.getDt_abertura()));
            enviNFe.getNFe().get(0).getInfNFe().getIde().setXJust("SEM CONEXAO COM INTERNET/SERVICO FORA DE OPERACAO");
        }

        // The _CONTIGENCIA.xml file keeps the unsent batch. Its text, with each line trimmed and
        // lines of two characters or fewer dropped, is what ImprimirNFCe passes on to
        // NotaToSistema for the xml row.
        String pathXML = ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + numNF + "_SERIE_" + serie + "_CONTIGENCIA.xml";
        Files.write(Paths.get(pathXML), XmlNfeUtil.objectToXml(enviNFe).getBytes(), StandardOpenOption.CREATE);


        TNfeProc notaCompleta = XmlNfeUtil.xmlToObject(XmlNfeUtil.criaNfeProc(enviNFe, enviNFe), TNfeProc.class);

        changeLabel("Imprimindo NFC-e");
        // The counter advances as soon as the contingency note exists, so the next sale uses nNF +
        // 1 even though this note has not been sent yet.
        incrementaNumeroNFCECorrent(nNF);
        System.out.println("INcrementou nota");
        inserirXMLPedidoBefore(p, XmlNfeUtil.objectToXml(notaCompleta));
        ImprimirNFCe(qrCode, url, notaCompleta, p, itens, Files.lines(Paths.get(pathXML)).parallel().map(String::trim).filter(line -> line.length() > 2).collect(Collectors.joining()), false, imprimirNota, null);
        System.out.println("IMPRIMIU!!");

        status = true;
        return status;
    }

    /**
     * Finishes an authorized note: advances the counter, writes the nfeProc with its protocol to
     * Autorizadas, then prints and records it through ImprimirNFCe. Returns true whenever nothing
     * throws.
     */
    @NotNull
    private static Boolean NotaFiscalEmitidaComSucesso(Pedido p, String numNF, String pathMonth, String pathDay, List<Pedido_item> itens, Boolean status, String serie, String nNF, TEnviNFe enviNFe, String url, String qrCode, TRetEnviNFe retorno, TRetConsSitNFe consulta, Boolean imprimirNota, Object obj) throws JAXBException, NfeException, IOException {
        Platform.runLater(() -> {
            if (fcccc != null && fcccc.lblThread != null)
                fcccc.lblThread.setText("NFC-e transmitida.");
        });

        // The counter moves to nNF + 1 before any file is written, so a later file error does not
        // let the number be reused.
        incrementaNumeroNFCECorrent(nNF);

        enviNFe.getNFe().get(0).getInfNFe().getIde().getNNF();
        String pathXML = ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\Autorizadas\\NOTA_" + numNF + "_SERIE_" + serie + "_NFCE.xml";
        // The protocol comes from consulta when a status query produced it, and from the send
        // response otherwise.
        String xmlComProtocoloAutorizacao = XmlNfeUtil.criaNfeProc(enviNFe, (consulta == null) ?  retorno.getProtNFe() : consulta.getProtNFe());
        Files.write(Paths.get(pathXML), xmlComProtocoloAutorizacao.getBytes(), StandardOpenOption.CREATE);

        TNfeProc notaCompleta = XmlNfeUtil.xmlToObject(xmlComProtocoloAutorizacao, TNfeProc.class);

        Platform.runLater(() -> {
            SessaoController.situacaoPagamento.setValue("Imprimindo NFCe");
            if (fcccc != null && fcccc.lblThread != null)
                fcccc.lblThread.setText("Imprimindo NFC-e");
        });
        ImprimirNFCe(qrCode, url, notaCompleta, p, itens, Files.lines(Paths.get(pathXML)).parallel().map(String::trim).filter(line -> line.length() > 2).collect(Collectors.joining()), false, imprimirNota, obj);
        status = true;
        return status;
    }

    /**
     * Retransmits a stored contingency note and returns a text result instead of a boolean.
     * Possible results are "Autorizado", a rejection label, a motive, an error message, "Pedido
     * Cancelado", "OK" after a timeout that turned out authorized, "" when the IE is missing, or
     * null on some failures. The offlabel parameter hides the static field of the same name inside
     * this method.
     */
    public static String EmitirNFCeContigencia(String xml, Nota_saida ns, Boolean offlabel) {

        logger.info("Enviando contig\u00eancia da nota " + ns.getNumero());
        if (SessaoController.empresaLogada.getIe() == null) {
            Platform.runLater(() -> MetreMessage.dialogAlert("Inscri\u00e7\u00e3o estadual da empresa (Emissor) n\u00e3o informada " + "no cadastro!", null, null));
            return "";
        }

        // Files for a retransmission go into the folders of the original emission date.
        String pathMonth = OUtils.formataData(ns.getDt_emissao(), "MM_YYYY");
        String pathDay = OUtils.formataData(ns.getDt_emissao(), "dd");
        // Local variable that shadows the static field; it is written into ide.tpEmis further
        // down.
        String tipoEnvioNota = "9";

        checarDiretorio(pathMonth, pathDay);
        String saida = null;

        Pedido p = null;
        // The attempt time is recorded before any check, and the finally block persists it.
        ns.setDt_tentativa_emissao(new Date());
        // A linked order that is not "Finalizado" stops the retransmission, unless its observacao
        // starts with "Nota de Viajante".
        if (ns.getNum_pedido() != null) {

            p = SessaoController.defaultDao.pedidoService.getByID(Integer.parseInt(ns.getNum_pedido()), new Pedido());

            if (p == null || !p.getSitucao().equalsIgnoreCase("Finalizado")) {
                if (!p.getObservacao().startsWith("Nota de Viajante")) {
                    ns.setMotivo_nao_tranmissao("Pedido Cancelado");
                    logger.info("Pedido Cancelado " + p.getId_pedido());
                    return "Pedido Cancelado";
                }
            }
        }
        List<Pedido_item> itens = new ArrayList<>();

        itens = new Pedido_item().ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(p), p);

        // An order with no items has its pedido_item rows recreated from the note's stored items,
        // then reloaded, so reprocessing has items to work with.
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

        List<Pedido_recebimento> recs = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("Select * from pedido_recebimento where id_pedido = "
                + p.getId_pedido() + " and status = 'Recebido'", new Pedido_recebimento());

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        TEnviNFe enviNFe = new TEnviNFe();
        enviNFe.setVersao("4.00");
        enviNFe.setIdLote("1");
        enviNFe.setIndSinc("1");

        String s;
        try {
            TNfeProc nfe = null;
            // Without stored XML the note is rebuilt from the order by recriarXML, which also
            // signs it and stores it as an xml row.
            if (xml == null) {
                xml = recriarXML(ns);
            }

            nfe = XmlNfeUtil.xmlToObject(xml, TNfeProc.class);

            System.out.println("NUMERO: " + Integer.parseInt(nfe.getNFe().getInfNFe().getIde().getNNF()) + " ========= " + Integer.parseInt(ns.getNumero()));
            System.out.println("SERIE: " + Integer.parseInt(nfe.getNFe().getInfNFe().getIde().getSerie()) + " ========= " + Integer.parseInt(ns.getSerie()));
            System.out.println(Integer.parseInt(nfe.getNFe().getInfNFe().getIde().getNNF()) == Integer.parseInt(ns.getNumero())
                    && Integer.parseInt(nfe.getNFe().getInfNFe().getIde().getSerie()) == Integer.parseInt(ns.getSerie()));

            // Number and series are compared as integers, so leading zeros do not matter: "000123"
            // equals "123". A mismatch returns a message and nothing is sent.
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

            // The emitter group is always replaced with current company data.
            TNFe.InfNFe.Emit emit = montarEmititenteContigencia(codigoMunicipioEmitente, MunicipioEmitente, UFEmitente);

            // adicionarPessoasAutorizadasABaixarXML clears autXML first, so calling it on a parsed
            // XML does not duplicate entries.
            adicionarPessoasAutorizadasABaixarXML(nfe.getNFe().getInfNFe());
            nfe.getNFe().getInfNFe().setEmit(emit);
            System.out.println("DESTINATARIO");

            // With reprocessarNFCE set, destinatário, items and totals are rebuilt from the
            // database instead of being kept from the XML.
            if (SessaoController.reprocessarNFCE) {
                DESTINATARIO_TRES(p, nfe.getNFe().getInfNFe(), null);
                LIST_DET_QUATRO(p, nfe.getNFe().getInfNFe(), itens, true);
                TOTAL_CINCO(itens, p, nfe.getNFe().getInfNFe());
            }

            // Payments are rebuilt from receipts only when reprocessing. Otherwise the XML's
            // detPag stays, and receipts may be recreated from it for an order that has none.
            if (recs != null && recs.size() > 0 && SessaoController.reprocessarNFCE) {
                PAGAMENTO_SETE(recs, nfe.getNFe().getInfNFe());
            } else {

                if (nfe.getNFe().getInfNFe().getPag().getDetPag() != null && nfe.getNFe().getInfNFe().getPag().getDetPag().size() > 0) {
                    recs = new ArrayList<>();
                    for (TNFe.InfNFe.Pag.DetPag detPag : nfe.getNFe().getInfNFe().getPag().getDetPag()) {

                        Pedido_recebimento pr = new Pedido_recebimento();
                        pr.setId_pedido(p.getId_pedido());
                        pr.setDt_recebimento(new Date());
                        pr.setValor_recebido(new BigDecimal(detPag.getVPag()));
                        pr.setNome_cliente("Inser\u00e7\u00e3o de Corre\u00e7\u00e3o atrav\u00e9s do XML");
                        pr.setId_forma_quitacao(1);
                        pr.setId_empresa(1);
                        pr.setStatus("Recebido");

                        // The existence check runs inside the loop. Once the first detPag has been
                        // inserted, the following ones find a 'Recebido' receipt and are skipped,
                        // so two detPag lines with no prior receipt produce one row. Each inserted
                        // row uses forma_quitacao 1 and that line's vPag.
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

            // Position 34 of the 44-digit key is tpEmis. A key still showing 1 is replaced by a
            // contingency key with tpEmis 9, a new random cNF and a new check digit, and it is
            // saved on the note before signing.
            String id = nfe.getNFe().getInfNFe().getId();

            id = id.replace("NFe", "").trim();
            String chaveAt = id.substring(34, 35);

            if (chaveAt.equals("1")) {
                String cnf = id.substring(35, 43);
                String cdv = id.substring(43, 44);

                String chavee = gerarChaveAcessoContigencia(ns, cdv, cnf, nfe.getNFe().getInfNFe().getIde());
                nfe.getNFe().getInfNFe().setId("NFe" + chavee);
                ns.setChave_acesso(chavee);
                SessaoController.defaultDao.notaSaidaService.merge(ns);
            }

            System.out.println("ID:" + nfe.getNFe().getInfNFe().getId());

            // Id is "NFe" plus the key, so character 46 is the key's last digit. ide.cDV and
            // tpEmis are aligned with the key before the note is signed.
            nfe.getNFe().getInfNFe().getIde().setCDV(nfe.getNFe().getInfNFe().getId().substring(46, 47));
            nfe.getNFe().getInfNFe().getIde().setTpEmis(tipoEnvioNota);

            enviNFe.getNFe().add(nfe.getNFe());
            // Removing infNFeSupl forces carregarQRCodeContigencia to build a new QR code from the
            // current key, total and signature.
            enviNFe.getNFe().get(0).setInfNFeSupl(null);
            System.out.println("MONTANDO XML");
            // When the parameter or reprocessing asks for it, the old signature is removed and
            // montaNfe signs again, so the signature covers the key, ide and item changes made
            // above.
            if (SessaoController.parametroNFCE.getReassinarContingencia() || SessaoController.reprocessarNFCE) {
                enviNFe.getNFe().forEach(x -> x.setSignature(null));
                enviNFe = Nfe.montaNfe(SessaoController.configNFCE, enviNFe, SessaoController.parametroNFCE.getValidarXML());
            }

            // The QR code is built after any re-signing, because the contingency code embeds the
            // signature digest.
            carregarQRCodeContigencia(enviNFe);
            System.out.println("GERANDO QR CODE");

            TRetEnviNFe retorno = null;
            try {
                retorno = Nfe.enviarNfe(SessaoController.configNFCE, enviNFe, DocumentoEnum.NFCE);
                logger.info("Retonno do Envio de Contig\u00eancias!");
                logger.info(XmlNfeUtil.objectToXml(retorno));
                // tipo_emissao receives the retransmission day as dd/MM/yyyy.
                ns.setTipo_emissao(OUtils.formataData(new Date(), "dd/MM/yyyy"));
                System.out.println("STATUS: " + retorno.getCStat());
                System.out.println("MOTIVO: " + retorno.getXMotivo());

                // Batch status and motive are saved on the note right after the response, before
                // any branch below runs.
                if (retorno != null && retorno.getCStat() != null && retorno.getXMotivo() != null) {
                    ns.setMotivo_nao_tranmissao(retorno.getXMotivo());
                    ns.setRetorno_motivo_cancelamento(retorno.getCStat() + " - " + retorno.getXMotivo());
                    SessaoController.defaultDao.notaSaidaService.mergenoreturn(ns);
                }

                // A batch status other than 104 means the note was not processed. The response is
                // kept as _ERRO.xml and the motive is stored on the note.
                if (!retorno.getCStat().equals("104")) {

                    byte[] notaAssinada = XmlNfeUtil.criaNfeProc(enviNFe, retorno.getProtNFe()).getBytes();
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

                        // Within a processed batch, the note's own protocol status decides the
                        // outcome.
                        switch (retorno.getProtNFe().getInfProt().getCStat()) {
                            case "100":
                            case "150":
                                String xmll = null;
                                String xmlFinal = null;

                                nfe.getNFe().getInfNFe().getIde().getNNF();

                                // An authorized note gets its nfeProc written under Autorizadas.
                                // Dates come from the protocol and from dhEmi, and the same file
                                // content is copied into the chefxml.xml row linked to the note.
                                xmll = ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\Autorizadas\\NOTA_"
                                        + ns.getNumero() + "_SERIE_" + ns.getSerie() + "_NFCE.xml";

                                xmlFinal = XmlNfeUtil.criaNfeProc(enviNFe, retorno.getProtNFe());
                                Files.write(Paths.get(xmll), xmlFinal.getBytes(), StandardOpenOption.CREATE);

                                ns.setSituacao(retorno.getProtNFe().getInfProt().getXMotivo());

                                try {
                                    ns.setData_autorizacao(new Date(dateFormat.parse(retorno.getProtNFe().getInfProt().getDhRecbto()).getTime()));
                                    ns.setProtocolo_autorizacao(retorno.getProtNFe().getInfProt().getNProt());
                                    ns.setDt_emissao(new Date(dateFormat.parse(nfe.getNFe().getInfNFe().getIde().getDhEmi()).getTime()));
                                    ns.setDt_saida(new Date(dateFormat.parse(nfe.getNFe().getInfNFe().getIde().getDhEmi()).getTime()));

                                } catch (ParseException ex) {
                                    java.util.logging.Logger.getLogger(NFCEUtil.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                // backslashes and single quotes in the XML are escaped so the SQL literal stays intact
                                String update = "update chefxml.xml xx set xx.xml = '" + xmlToString(xmll).replace("\\", "\\\\").replace("'", "''") + "' where  xx.id_nota_saida = " + ns.getId_nota_saida();
                                SessaoController.defaultDao.xmlService.customSelect(update);
                                ns.setFone_cliente(retorno.getXMotivo());
                                SessaoController.defaultDao.notaSaidaService.merge(ns);
                                saida = "Autorizado";
                                break;
                            case "215": // Rejeicao: Falha no schema XML

                                // Signs again without validation only to save an _ERRO_SCHEMA.xml
                                // copy of what was sent.
                                byte[] notaAssinada = XmlNfeUtil.criaNfeProc(enviNFe, Nfe.montaNfe(SessaoController.configNFCE, enviNFe, false)).getBytes();
                                Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + ns.getNumero() + "_SERIE_"
                                        + ns.getSerie() + "_ERRO_SCHEMA.xml"), notaAssinada, StandardOpenOption.CREATE);
                                saida = "Falha no Schema XML";
                                ns.setFone_cliente(retorno.getXMotivo());
                                SessaoController.defaultDao.notaSaidaService.merge(ns);
                                ns.setMotivo_nao_tranmissao(retorno.getCStat() + " - " + retorno.getXMotivo());
                                break;
                            case "204":

                                // For this status the note is looked up by key. An authorized
                                // answer sets situation and dates, and in every case the returned
                                // motive becomes the result.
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
                                // Any other protocol status is treated as a rejection: the motive
                                // is stored and the response saved as _REJEICAO_NOTA.xml.
                                ns.setMotivo_nao_tranmissao(retorno.getCStat() + " - " + retorno.getXMotivo());
                                if (offlabel) {
                                    JOptionPane.showMessageDialog(null, "Status: " + retorno.getProtNFe().getInfProt().getCStat() + " - " + retorno.getProtNFe().getInfProt().getXMotivo());
                                }
                                ns.setFone_cliente(retorno.getXMotivo());
                                SessaoController.defaultDao.notaSaidaService.merge(ns);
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

                // Schema errors raised while sending store the message and save an
                // _ERRO_ESTRUTURA.xml copy; the result is null.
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

                // A connect timeout follows the same query-then-retry rule as EmitirNFCe. An
                // authorized answer finishes through NotaFiscalEmitidaComSucesso with the query's
                // protocol and printing off, and returns "OK".
                if (nex.getMessage().equalsIgnoreCase("Connection timed out: connect")) {

                    // timeout no envio: consulta a situacao da nota na SEFAZ

                    TRetConsSitNFe rte = processarConsultaNFCETimeOut(enviNFe.getNFe().get(0).getInfNFe());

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
                // Other send errors save a _FALHA_SCHEMA.xml copy and return the message.
                System.err.println();
                System.err.println("# Erro: " + nex.getMessage());
                ns.setMotivo_nao_tranmissao(nex.getMessage());

                byte[] notaAssinada = XmlNfeUtil.criaNfeProc(enviNFe, Nfe.montaNfe(SessaoController.configNFCE, enviNFe, false)).getBytes();
                Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + ns.getNumero() + "_SERIE_" + ns.getSerie()
                        + "_FALHA_SCHEMA.xml"), notaAssinada, StandardOpenOption.CREATE);

                return nex.getMessage();
            }
        } catch (NfeValidacaoException ex) {
            // The outer handlers cover failures while preparing the note: schema, marshalling,
            // signing and file errors. Each stores or shows the message and returns it or null.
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
            // Runs on every path, including the early returns, so ns always reaches the database
            // with the fields set so far.
            logger.info("FINALLY DO METODO");
            SessaoController.defaultDao.notaSaidaService.mergenoreturn(ns);
        }
        return s;
    }

	/**
	 * Posts tx to the progress label of the stored controller. With no controller or no label the
	 * call does nothing.
	 */
	private static void changeLabel(String tx) {		
		if (fcccc != null && fcccc.lblThread != null)
		 Platform.runLater(() -> {	
			 fcccc.lblThread.setText(tx);
		 });
	}

	/**
	 * Sets the next number to nNF + 1 and writes the parameters to the NFC-e INI; for example, nNF
	 * "57" stores 58. A non-numeric nNF throws NumberFormatException to the caller. An INI write
	 * failure is only logged and leaves the in-memory value updated.
	 */
	private static void incrementaNumeroNFCECorrent(String nNF) throws NumberFormatException {
		try {
			SessaoController.parametroNFCE.setUltimaNFe(Integer.parseInt(nNF) + 1);
			SessaoController.parametroNFCE.store(new Ini(Util.verificaSeExiste(ControllerUtils.INI_NFCE)));
		} catch (IOException ex) {
			java.util.logging.Logger.getLogger(NFCEUtil.class.getName()).log(Level.SEVERE, null, ex);
		}

	}

	

	/**
	 * Builds infCpl from the order's fisco text, with accents removed, when the note has no
	 * infAdic yet. It then appends the pending receivable's document number.
	 */
	private static void INFORMACOES_ADICIONAIS_OITO(TNFe.InfNFe infNFe, Pedido p, String nNFCe) {

		TNFe.InfNFe.InfAdic infAdic = new TNFe.InfNFe.InfAdic();
		// Orders with that origin get no additional information at all.
		if (p.getOrigem()!=null && p.getOrigem().equalsIgnoreCase("IFOOD")) {
			infNFe.setInfAdic(null);
		}else {
		if (infNFe.getInfAdic() == null) {

			if (p.getInformacoes_fisco() != null && p.getInformacoes_fisco().length() > 0)
				infAdic.setInfCpl(OUtils.removeAcentos(p.getInformacoes_fisco()));

			infNFe.setInfAdic(infAdic);
		}
		// The pending receivable is consumed once: its observacao gets " | NFCe: <number>", it is
		// merged, and the session field is cleared so the next note does not repeat it.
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
		// One detPag per receipt, in receipt order.
		for (Pedido_recebimento r : recs) {			
			TNFe.InfNFe.Pag.DetPag detPag = new TNFe.InfNFe.Pag.DetPag();
			String forma = SessaoController.defaultDao.formasQuitacaoService.CustomQueryString(
					"select forma from forma_quitacao where id_forma_quitacao = " + r.getId_forma_quitacao());
			// tPag comes from trataFormas, which may also set xPag for methods it does not map.
			detPag.setTPag(trataFormas(forma, r, detPag));
			detPag.setVPag(r.getValor_recebido().toString());

			
			// Codes 03, 04 and 17 need a card group; 17 is what trataFormas returns for PIX with a
			// TEF authorization.
			if (detPag.getTPag().equals("03") || detPag.getTPag().equals("04") || detPag.getTPag().equals("17")) {
				TNFe.InfNFe.Pag.DetPag.Card card = new TNFe.InfNFe.Pag.DetPag.Card();
				// A receipt with a TEF acquirer is marked integrated (tpIntegra 1) with the TEF
				// CNPJ, authorization and brand. Without one, tpIntegra 2 goes with no card
				// details.
				if (r.getAdiquirente_tef() != null) {
					card.setTpIntegra("1");
					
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

					// The brand is the TBand code padded to two digits, so code 3 becomes "03".
					// With no brand, "99" is sent.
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
			
			// For "99" the method's description replaces any xPag set earlier by trataFormas.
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
		// When the receipts do not add up to vNF, the difference goes into the item with the
		// largest vProd so payments and totals agree. Example: receipts of 50.00 against a vNF of
		// 49.98 give +0.02. A largest item of 30.00 with qCom 2.0000 becomes 30.02 with a unit
		// price of 15.01, and total vProd and vNF both rise by 0.02. All values are truncated to
		// two places.
		BigDecimal totalNF = new BigDecimal(infNFe.getTotal().getICMSTot().getVNF());
		if (totalRecebido.doubleValue() != totalNF.doubleValue()) {	
			BigDecimal diferenca = totalRecebido.subtract(totalNF);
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
		
		// pag is attached only after the totals are reconciled, so later readers of vNF see the
		// adjusted value.
		infNFe.setPag(pag);

	}

	/* PAGAMENTO - COMPLEMENTA informações dos pagamentos tratamento especial para
	 * casos onde pagamento deu anterior a venda.
	 */
	private static void PAGAMENTO_SETE_ANTECIPADO(Pedido pedido, TNFe.InfNFe infNFe) {
		
		TNFe.InfNFe.Pag pag = new TNFe.InfNFe.Pag();
		TNFe.InfNFe.Pag.DetPag detPag = new TNFe.InfNFe.Pag.DetPag();
		// The payment method is found by a description equal to the order's forma_pagamento text,
		// with quotes doubled. trataFormas gets no receipt, so CC maps to 03 and the default
		// branch puts the forma code itself into xPag.
		String forma = SessaoController.defaultDao.formasQuitacaoService.CustomQueryString(
				"select forma from forma_quitacao where descricao  = '" + String.valueOf(pedido.getForma_pagamento()).replace("'", "''") + "'");

		detPag.setTPag(trataFormas(forma,null,detPag));

		// vPag is the order total, and the reconciliation below aligns vNF with it in the same way
		// as PAGAMENTO_SETE.
		detPag.setVPag(pedido.getTotal_pedido().toString());

		// Only codes 03 and 04 receive a card group here, always non-integrated (tpIntegra 2).
		if (detPag.getTPag().equals("03") || detPag.getTPag().equals("04")) {
			TNFe.InfNFe.Pag.DetPag.Card card = new TNFe.InfNFe.Pag.DetPag.Card();
			card.setTpIntegra("2");
			detPag.setCard(card);
		}

		if (detPag.getTPag().equals("99") || detPag.getTPag() == "99" || detPag.getTPag().equalsIgnoreCase("99") ) {
			detPag.setXPag(forma);
		}
		pag.getDetPag().add(detPag);
	
		// Uses total_pedido as the amount paid, because there are no receipt rows to sum in this
		// case.
		BigDecimal totalRecebido = pedido.getTotal_pedido();
		BigDecimal totalNF = new BigDecimal(infNFe.getTotal().getICMSTot().getVNF());

		/* Verifica se o total do pedido bate com o valor total da NFCE */
		if (totalRecebido.doubleValue() != totalNF.doubleValue()) {
			BigDecimal diferenca = totalRecebido.subtract(totalNF);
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
			// modFrete 9 is the only transport value set; no carrier data goes into the note.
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
		
		// Fills ide for a consumer sale: fixed natOp, tpNF 1, idDest 1, indFinal 1, indPres 1 and
		// procEmi 0. dhEmi is the given date formatted by retornaDataNFCe. Returns null, after
		// logging, if any step throws.
		try {
			TNFe.InfNFe.Ide ide = new TNFe.InfNFe.Ide();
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
			// tpEmis is 9 when reemissao is true or the configured mode is not NORMAL. In that
			// case dhCont repeats the emission time and xJust gets the fixed text.
			if (reemissao) ide.setTpEmis("9"); else ide.setTpEmis(SessaoController.parametroNFCE.getTipoEmissao().equals(TipoEmissao.NORMAL) ? "1" : "9");				
			if (ide.getTpEmis().equals("9")) {
				ide.setDhCont(retornaDataNFCe(dtEmissao));
				ide.setXJust("SEM CONEXAO COM INTERNET/SERVICO FORA DE OPERACAO"); // contigencia não tem internet
			}
			System.err.println("TIPO DE EMISSAO: "+ide.getTpEmis());
			// cDV has to be the last digit of the key already placed in infNFe.Id. Callers pass
			// the digit computed with modulo11.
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
		
		// Must run after LIST_DET_QUATRO. vProd sums the item totals, including any service item
		// it appended. vDesc is p.desconto after the customer and promotional discounts were
		// added, and vNF = vProd - vDesc + calcularAcrescimos. Example: items 30.00, discount 5.00
		// and extras 10.00 give a vNF of 35.00. The values are truncated to two places.
		try {				
			TNFe.InfNFe.Total total = new TNFe.InfNFe.Total();
			BigDecimal totalProdutos = ((BigDecimal) itens.stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add)).setScale(2, RoundingMode.DOWN);
			System.out.println("TOTAL PRODUTO "+totalProdutos);
			BigDecimal desconto = p.getDesconto();
			System.out.println("TOTAL DESCONTO "+desconto);
			BigDecimal acrescimo = calcularAcrescimos(p);
			System.out.println("TOTAL ACRESCIMOS ");
			BigDecimal totalNF = totalProdutos.subtract(desconto).add(acrescimo).setScale(2, RoundingMode.DOWN);
			System.out.println("TOTAL NFE "+totalNF);
			TNFe.InfNFe.Total.ICMSTot icmstot = new TNFe.InfNFe.Total.ICMSTot();
			System.out.println("TIPO SISTEMA: "+SessaoController.empresaLogada.getTipo_empresa());
			// Company type "A" reports a zero ICMS base and value. Other types sum the ICMS00 and
			// ICMS20 groups from the static list.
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
				
				// This loop repeats the sums above and overwrites vBC and vICMS with its running
				// totals, so after the last entry they hold the same sums. vICMS is left at the
				// scale of the summed strings instead of being truncated.
				BigDecimal baseICMSTotal = BigDecimal.ZERO;
				BigDecimal valorICMSTotal = BigDecimal.ZERO;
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
				// Only PISAliq and COFINSAliq groups carry values; NT and Outr groups add nothing.
				// Any parse error sets both totals to 0.00.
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
			
			// vOutro is the sum of the items' vOutro, which holds the extras spread by
			// LIST_DET_QUATRO. It is 0.00 when no item has one.
			if (infNFe.getDet().stream().filter(m -> m.getProd().getVOutro()!=null).count() > 0) {
				icmstot.setVOutro(((BigDecimal)infNFe.getDet().stream().filter(m -> m.getProd().getVOutro()!=null).map(m -> new BigDecimal(m.getProd().getVOutro())).reduce(BigDecimal.ZERO,BigDecimal::add)).toString());
			} else {				
				icmstot.setVOutro("0.00");
			}
			icmstot.setVNF(totalNF.toString());
			total.setICMSTot(icmstot);
			infNFe.setTotal(total);
			// The ICMS list is emptied here so the next note starts clean. The PIS and COFINS
			// lists are kept for NotaToSistema.
			icmsProdutos = new ArrayList<>();
			
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
		}
	}

	/**
	 * Extras added to vNF: acréscimo + couvert + delivery fee. For orders of type "M" with a
	 * positive fee, when the fee is not sent as its own item, the sum of the items'
	 * taxa_servico_valor is added too. Example: type M with fee items 6.00, acréscimo 0, couvert
	 * 4.00 and delivery 0 gives 10.00. None of these order amounts may be null, since
	 * BigDecimal.add rejects null.
	 */
	public static BigDecimal calcularAcrescimos(Pedido p) {
		BigDecimal saida = new BigDecimal(0);
		BigDecimal acrescimoConcedido = p.getAcrescimo();
		
		
		if (p.getTipo_pedido().equals("M") && p.getTaxa_servico().doubleValue() > 0 && (!SessaoController.parametroEmpresaLogado.getTaxa_servico_como_item() || SessaoController.parametroEmpresaLogado.getId_produto_servico()==null)) {
			BigDecimal totalTaxa = SessaoController.defaultDao.pedidoItemService.CustomQueryBigdecimal("select sum(pi.taxa_servico_valor) total from pedido_item pi where pi.id_pedido = "+p.getId_pedido());
			saida = totalTaxa.add(acrescimoConcedido).add(p.getCouvert()).add(p.getTaxa_entrega());
		}
		else
			saida = acrescimoConcedido.add(p.getCouvert()).add(p.getTaxa_entrega());
		return saida;
	}

	/**
	 * Builds one det per item with product data, the extras and discounts spread per item, and
	 * ICMS, PIS and COFINS groups, recording each group in the static lists for TOTAL_CINCO. It
	 * changes its inputs: p.desconto becomes the sum of all discounts, items get
	 * acrescimo_unitario and desconto_unitario, the list is re-sorted by total, and a service-fee
	 * item may be appended. Errors are logged and swallowed, which leaves infNFe holding the items
	 * built so far.
	 */
	private static void LIST_DET_QUATRO(Pedido p, InfNFe infNFe, List<Pedido_item> itens, Boolean contingencia) throws NfeException {

		try {
			// Clearing the existing det entries allows a note parsed from XML to be rebuilt when a
			// retransmission is reprocessed.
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
			// The service fee is the sum of the items' taxa_servico_valor. With the fee-as-item
			// option and a fee product configured, it becomes one extra item of quantity 1 that is
			// added after sorting. Otherwise it joins the extras to be spread over the items.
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

			// Extras are spread by a percentage truncated to three places, and each share is
			// truncated to cents. The rounding loss goes to the item with the largest total.
			// Example: 10.00 over items of 10.00 and 20.00 gives 33.333%, shares of 3.33 and 6.66,
			// and the missing 0.01 makes the second share 6.67.
			if (AcrescimoTotal.doubleValue() > 0) {
				// Rateia o acrescimo
				BigDecimal totalProdutos = itens.stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO,
						BigDecimal::add);
				System.out.println("TOTAL DOS PRODUTOS " + totalProdutos);
				System.out.println("ACRESCIMO " + AcrescimoTotal);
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
				if (totalAcrescimosItens.doubleValue() != AcrescimoTotal.doubleValue()) {
					BigDecimal diferenca = AcrescimoTotal.subtract(totalAcrescimosItens);
					itens.stream().max(Comparator.comparing(Pedido_item::getTotal)).get()
							.setAcrescimo_unitario(itens.stream().max(Comparator.comparing(Pedido_item::getTotal))
									.get().getAcrescimo_unitario().add(diferenca));
				}
			}

			// Soma todos os descontos do pedido
			p.setDesconto(p.getDesconto().add(p.getDesconto_cliente()).add(p.getDesconto_promocional()));
			// Order, customer and promotional discounts have just been merged into p.desconto,
			// which TOTAL_CINCO reports as vDesc. Running this method twice on the same Pedido
			// object would add the customer and promotional discounts again.
			BigDecimal restante = p.getDesconto();
			// Discounts use the same truncated percentage, and shares stop once the assigned total
			// reaches the discount. Example: 5.00 over 10.00 and 20.00 gives 16.666% and shares of
			// 1.66 and 3.33. The 0.01 remainder goes to the largest item, making its share 3.34.
			if (p.getDesconto().doubleValue() > 0) {
				// Rateia o desconto
				BigDecimal totalProdutos = itens.stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO,
						BigDecimal::add);
				BigDecimal desconto = p.getDesconto();
				// Trunca o percentual em 3 casas decimais para evitar problemas de arredondamento
				BigDecimal percentualDesconto = desconto.multiply(new BigDecimal(100)).divide(totalProdutos, 3,
						RoundingMode.DOWN);
				for (Pedido_item i : itens) {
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
			// Any gap between the summed shares and the merged discount is added to the item with
			// the largest total, so the det discounts add up to vDesc.
			if (descUnit.doubleValue() != p.getDesconto().doubleValue()) {
				BigDecimal diferenca = p.getDesconto().subtract(descUnit);
				itens.stream().max(Comparator.comparing(Pedido_item::getTotal)).get()
						.setDesconto_unitario(itens.stream().max(Comparator.comparing(Pedido_item::getTotal)).get()
								.getDesconto_unitario().add(diferenca));
			}

			// PIS and COFINS lists are recreated per note here, while the ICMS list is reset by
			// the callers and by TOTAL_CINCO.
			pisProdutos = new ArrayList<>();
			cofinsProdutos = new ArrayList<>();

			// ordenando itens pelo total
			itens.sort((o1, o2) -> o1.getTotal().compareTo(o2.getTotal()));
			// Items are numbered after sorting by total in ascending order, so nItem follows value
			// and the service item comes last.
			if (taxaServicoItem != null) {
				// Adiciona a taxa de serviço como item
				itens.add(taxaServicoItem);
			}

			for (Pedido_item i : itens) {
				System.out.println("PASSANDO POR :" + i.getProduto());
				// Detalhamento de Produtos
				Det det = new Det(); // Detalhamento do Produto/Serviço

				// Fiscal data for each item comes from product, then tributo, then CST (normalized
				// by trataCSTsAceitosNFCE), then the in-state output CFOP.
				Produto produto = SessaoController.defaultDao.produtoService.getByID(i.getId_produto(),
						new Produto());
				Tributo tributo = SessaoController.defaultDao.tributoService.getByID(produto.getId_tributo(),
						new Tributo());
				Cst cst = SessaoController.defaultDao.cstService.getByID(tributo.getId_cst(), new Cst());
				// Tratar CSTs aceitos na NFCe
				cst = trataCSTsAceitosNFCE(cst);
				// The CFOP adjustments below change only the in-memory object. 5403 becomes 5405,
				// CST 000 with 5405 becomes 5102, and CST 060 with 5101 or 5102 becomes 5405.
				// Order matters: an item with CFOP 5403 and CST 000 ends as 5102.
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

				// CST 060 items need a CEST. Without one, an NfeException naming the product is
				// raised.
				if (cst.getCST().equals("060") && (cest == null || cest.getId_cest() == null)) {
					throw new NfeException("O Produto " + i.getProduto() + " não tem CEST informado!");
				}

				Unidade un = SessaoController.defaultDao.unidadeService.getByID(produto.getId_unidade_saida(),
						new Unidade());
				// Grupo de informação do detalhe (Prod)
				Prod prod = new Prod();
				// xPed and nItemPed tie each line to the order and its item. nItemPed keeps at
				// most the last six digits of id_pedido_item (tratarNitemped), and
				// gravarItensDaNota uses those digits to match lines back to items.
				prod.setXPed(p.getId_pedido().toString()); // Numero do pedido
				if (i.getId_pedido_item() != null) {
					prod.setNItemPed(tratarNitemped(i.getId_pedido_item())); // Item do pedido
				}

				// nItem follows pos, which starts at 1 and grows after each det is added.
				det.setNItem(pos.toString().trim()); // Numero sequencial, para cada item deve ser incrementado
				prod.setCProd(i.getId_produto().toString().trim()); // Codigo do Produto
				// Only 8- or 13-character barcodes are sent as GTIN; anything else is sent as "SEM
				// GTIN".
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
					// In homologation (ambiente "2"), every description is replaced by the fixed
					// no-fiscal-value text.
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
				// Money values are truncated to two places and quantities to four. vProd is taken
				// from the item total rather than computed from price and quantity.
				prod.setVUnCom(i.getPreco().setScale(2, RoundingMode.DOWN).toString()); // Valor Unitario Comercial
				prod.setQCom(i.getQuantidade().setScale(4, RoundingMode.DOWN).toString()); // Quantidade Comercial
				prod.setVProd(i.getTotal().setScale(2, RoundingMode.DOWN).toString()); // Valor Total do Produto
				prod.setUTrib(OUtils.trataUnidadeNFCE(un.getNome()).trim()); // Unidade Tributavel
				prod.setQTrib(i.getQuantidade().setScale(4, RoundingMode.DOWN).toString()); // Quantidade Tributavel
				prod.setVUnTrib(i.getPreco().setScale(2, RoundingMode.DOWN).toString()); // Valor Unitario Tributavel
				prod.setIndTot("1"); // Indica se o valor do Item (vProd) entra no valor total da NF-e

				// Informa acrescimo do item quando houver
				if (i.getAcrescimo_unitario() != null && i.getAcrescimo_unitario().doubleValue() > 0) {
					// The spread extras go to vOutro and the discounts to vDesc, each only when
					// positive. calcularBase reads both for PIS/COFINS, so they must be set before
					// the tax groups are built.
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

				// Icms receives the CST and then the ICMS group, item, tributo and prod.
				// PIS/COFINS may subtract the resulting vICMS, so ICMS is built first.
				Icms icmss = new Icms(cst.getCST());
				icmss.getImposto(icms, i, tributo, prod);

				icmsProdutos.add(icms);
				// FIM ICMS

				// Grupos PIS e COFINS

				PIS pis = new PIS();
				COFINS cofins = new COFINS();

				// CRT "1" products without a PIS/COFINS tributo, and tributo ids with no row, get
				// the zeroed "other" groups. Otherwise the output CST from trataCstPisCofins picks
				// rate-based groups for 01 and 02, non-taxed groups for 04 to 09, and "other"
				// groups for anything else.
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

				// The groups go into imposto's content in the order ICMS, PIS, COFINS, each as a
				// JAXBElement named after its group. Readers elsewhere in this class find them by
				// filtering on the value's type.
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
			logger.error(e);
			e.printStackTrace();
		}
	}

	private static BigDecimal parseBigDecimal(String value) {
		// Null strings count as zero, so an absent vDesc or vOutro leaves the base unchanged.
		return new BigDecimal(value == null ? "0" : value);
	}

	// Constantes
	private static final RoundingMode ROUNDING_MODE = RoundingMode.HALF_UP;

	// Calcula base de cálculo ajustada
	private static BigDecimal calcularBase(Prod prod) {
		// Base = vProd - vDesc + vOutro. Example: 100.00 - 10.00 + 5.00 = 95.00.
		BigDecimal vProd = new BigDecimal(prod.getVProd());
		BigDecimal vDesc = parseBigDecimal(prod.getVDesc());
		BigDecimal vOutro = parseBigDecimal(prod.getVOutro());
		return vProd.subtract(vDesc).add(vOutro);
	}

	// Subtrai ICMS se configurado no Tributo PIS/COFINS
	private static BigDecimal subtrairIcmsSeNecessario(BigDecimal base, ICMS icms, Tributopiscofins tpc) {
		// With excluir_icms set, ICMS00's vICMS is subtracted, or ICMS20's when ICMS00 has no
		// value. Other ICMS groups leave the base as it was.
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
		// Rounds half-up to cents, unlike the truncation used elsewhere in this class: 1.565
		// becomes 1.57.
		return valor.setScale(2, ROUNDING_MODE).toString();
	}

	// Calcula tributo
	private static String calcularValorTributo(BigDecimal aliquota, BigDecimal baseCalc) {
		// value = rate × base / 100, rounded half-up to cents. Example: 1.65 × 95.00 / 100 =
		// 1.5675, which becomes 1.57; 7.60 × 95.00 / 100 = 7.22.
		return aliquota.multiply(baseCalc)
				.divide(new BigDecimal("100"), 2, ROUNDING_MODE)
				.setScale(2, ROUNDING_MODE).toString();
	}

	/**
	 * Builds PISAliq and COFINSAliq over the same base. Any error is logged and rethrown as a
	 * RuntimeException that the item loop's handler then catches.
	 */
	private static void getTributoPisCofinsAliquota(
			Tributopiscofins tpc, Prod prod, PIS pis, COFINS cofins, ICMS icms) {


		try {
			// Calcula base
			BigDecimal baseCalc = calcularBase(prod);
			// The ICMS group has to be filled already, which is why LIST_DET_QUATRO builds ICMS
			// before it calls this.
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
		// Non-taxed groups carry only the tributo's CST and no values.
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
			// Maps the codes listed to output codes, for example 50 to 01, and 98 or 99 to 49;
			// unlisted codes such as 01 pass through. A null code makes the switch throw, the
			// catch logs it, and null is returned.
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
		// Zeroed "other operations" groups with CST 49, used when no PIS/COFINS rate applies.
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

    /**
     * Chooses the destinatário. In production it comes from the order's customer, the consumer
     * typed in at the counter, or an operator dialog; in homologation a fixed test recipient is
     * used. The result is kept in the static dest. The final step attaches it only when it has a
     * name, a non-empty CPF or CNPJ and indIEDest; otherwise infNFe.dest becomes null.
     */
    private static void DESTINATARIO_TRES(Pedido p, TNFe.InfNFe infNFe,Object obj) {
        try {
            // Destinatário
            dest = new TNFe.InfNFe.Dest();

            /*
                Tipo de Contribuinte do ICMS:
                1=Contribuinte ICMS (informar a IE do destinatário);
                2=Contribuinte isento de Inscrição no cadastro de Contribuintes do ICMS;
                9=Não Contribuinte, que pode ou niío possuir Inscrição Estadual no Cadastro de Contribuintes do ICMS
            */

            dest.setIndIEDest("9");

            // The label lets the dialog branch below leave the if with break and still reach the
            // flag and the final check.
            preencheDestinatario:
            if (SessaoController.parametroNFCE.getAmbiente().equals(AmbienteNFCe.PRODUCAO)) {
                Cliente cliente = SessaoController.defaultDao.clienteService.getByID(p.getId_cliente(), new Cliente());
                System.out.println("ID: "+cliente.getId_cliente());
                System.out.println("NOME: "+cliente.getNome());
                System.out.println("CPF: "+cliente.getCgcpf());
                System.out.println(cliente.equals(SessaoController.consumidorFinal));
                System.out.println(cliente.getCgcpf() == null|| cliente.getCgcpf().isEmpty());
                System.out.println(obj != null && obj.getClass().getName().equals(FechamentoContaController.class.getName()));
                // A registered customer (not the consumer-final record) with a document gets a
                // full destinatário with address.
                if (!cliente.equals(SessaoController.consumidorFinal) && cliente.getCgcpf() != null && !cliente.getCgcpf().isEmpty()) {
                    getDestinatarioByCliente(cliente,p);

                    carregaEnderecoDoClienteNoDestinatario(cliente);

                    infNFe.setDest(dest);
                } else if (!cliente.equals(SessaoController.consumidorFinal) && (cliente.getCgcpf() == null|| cliente.getCgcpf().isEmpty()) && infNFe.getIde().getTpEmis().equalsIgnoreCase("9") && tipoEnvioNota.equalsIgnoreCase("9")) {
                    TNFe.InfNFe.InfAdic inf = new TNFe.InfNFe.InfAdic();
                    inf.setInfCpl(OUtils.removeAcentos(cliente.getNome()).trim());
                    infNFe.setInfAdic(inf);
                    dest = null;
                    System.out.println("INFORMACOES ADICIONAIS");
                } else if (!cliente.equals(SessaoController.consumidorFinal) && (cliente.getCgcpf() == null|| (cliente.getCgcpf().isEmpty() &&obj != null && obj.getClass().getName().equals(FechamentoContaController.class.getName())))) {
                    System.out.println("Capturando dados");
                    capturarDadosDoCliente((FechamentoContaController) obj,infNFe,p);
                    System.out.println("CAPTUROU");
                    TNFe.InfNFe.InfAdic inf = new TNFe.InfNFe.InfAdic();
                    inf.setInfCpl(OUtils.removeAcentos(cliente.getNome()).trim());
                    infNFe.setInfAdic(inf);
                    System.out.println("CPF:  "+ dest.getCPF()==null);
                    System.out.println("CNPJ: "+dest.getCNPJ()==null);
                    if( (dest.getCPF()==null || dest.getCPF().isEmpty()) && ( dest.getCNPJ()==null|| dest.getCNPJ().isEmpty() )){
                        dest=null;
                    }

                    System.out.println("INFORMACOES ADICIONAIS");
                }else if (SessaoController.consumidor != null) {
                    carregaEnderecoDoClienteNoDestinatario(cliente);
                    System.out.println("DADOS INFORMADOS MANUALMENTE 1");
                    if(SessaoController.consumidor.getCpf()!=null){
                        System.out.println("CLIENTE POSSUI CONSUMIDOR INFORMADO");
                        if (SessaoController.consumidor.getNome() == null && p.getNome() != null) SessaoController.consumidor.setNome(p.getNome());
                        dest.setXNome(OUtils.removeAcentos(SessaoController.consumidor.getNome().trim()));
                        if (SessaoController.consumidor.getCpf().length() <= 14) {
                            dest.setCNPJ(null);
                            dest.setCPF(SessaoController.consumidor.getCpf().replace("-", "").replace(".", "").replace("/", "").trim());
                        } else if (SessaoController.consumidor.getCpf().length() > 14) {
                            dest.setCPF(null);
                            dest.setCNPJ(SessaoController.consumidor.getCpf().replace("-", "").replace(".", "").replace("/", "").trim());
                        }
                        p.setCpfcnpj(SessaoController.consumidor.getCpf().replace("-", "").replace(".", "").replace("/", "").trim());
                        SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set cpfcnpj = '"+p.getCpfcnpj().replace("'", "''") + "' where id_pedido =" + p.getId_pedido());
                        SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido set cpfcnpj = '"+p.getCpfcnpj().replace("'", "''") + "' where id_pedido =" + p.getNum_pedido());

                        infNFe.setDest(dest);
                    }else{
                        if (obj != null && obj.getClass().getName().equals(FechamentoContaController.class.getName())) {
                            System.out.println("Capturando dados");
                            capturarDadosDoCliente((FechamentoContaController) obj,infNFe,p);
                            System.out.println("CAPTUROU");

                        }

                    }


                } else {
                   // Otherwise, on a closing screen, the dialog opens (except for orders of type
                   // "D") and the if is left. Without a screen only the name is set, which is not
                   // enough for dest to be attached.
                   if(obj != null && obj.getClass().getName().equals(FechamentoContaController.class.getName())){
                       final FechamentoContaController controller = (FechamentoContaController) obj;
                       if(FechamentoContaController.threadLoading!= null && !clienteInformado && !p.getTipo_pedido().equals("D")) {
                           System.out.println("AINDA CAPTURANDO DADOS");
                           capturarDadosDoCliente((FechamentoContaController) obj, infNFe, p);
                           break preencheDestinatario;
                       }
                   }
                    System.out.println("ELSE LOKO");
                    if (cliente.getNome() == null && p.getNome() != null) cliente.setNome(p.getNome().trim());
                    dest.setXNome(OUtils.removeAcentos(cliente.getNome().trim()));
                }
            } else if (SessaoController.parametroNFCE.getAmbiente().equals(AmbienteNFCe.HOMOLOGACAO)) {
                // Homologation always sends the fixed test CNPJ and the no-fiscal-value name.
                dest.setCNPJ("99999999000191");
                dest.setXNome("NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
            }

            clienteInformado = true;
            // Both CPF and CNPJ are tested for null and for emptiness, since the dialog and manual
            // paths may leave either one blank.
            if (dest != null && dest.getXNome() != null && ((dest.getCPF() != null || dest.getCNPJ() != null)) && ((dest.getCPF() != null && !dest.getCPF().isEmpty()) || (dest.getCNPJ() != null && !dest.getCNPJ().isEmpty())) && dest.getIndIEDest() != null) {
                infNFe.setDest(dest);
            } else {
                infNFe.setDest(null);
            }
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
        }
    }
    /**
     * Copies into dest the name (when longer than two characters, or the order's name when the
     * customer has none), the e-mail and the CPF or CNPJ according to tipo_pessoa F or J. The
     * stripped document is saved on the order in the local and mydata tables. dest must already
     * exist.
     */
    public static void getDestinatarioByCliente(Cliente cliente,Pedido p){
        try {
            if (cliente.getNome() != null && cliente.getNome().length() > 2)
                dest.setXNome(OUtils.removeAcentos(cliente.getNome().trim()));
            else if (cliente.getNome() == null && p.getNome() != null)
                dest.setXNome(OUtils.removeAcentos(p.getNome()));
            if (cliente.getEmail() != null && cliente.getEmail().length() > 0) dest.setEmail(cliente.getEmail().trim());

            // tipo_pessoa must not be null, because isEmpty is called on it directly.
            if (!cliente.getTipo_pessoa().isEmpty()) {

                if (!cliente.getTipo_pessoa().isEmpty() && cliente.getTipo_pessoa().equals("F")) {
                    if (cliente.getCgcpf() != null && cliente.getCgcpf().length() > 0) {
                        dest.setCPF(OUtils.trataCPFCNPJNFCE(cliente.getCgcpf().replace("-", "").replace(".", "").replace("/", "").trim()));
                        p.setCpfcnpj(dest.getCPF());
                        //PREENCHER CPF CNPJ DA NOTA E PEDIDO//
                            SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set cpfcnpj = '" + dest.getCPF().replace("'", "''") + "' where id_pedido =" + p.getId_pedido());
                            SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido set cpfcnpj = '"+dest.getCPF().replace("'", "''")+"' where id_pedido ="+p.getNum_pedido());
                    }
                } else if (!cliente.getTipo_pessoa().isEmpty() && cliente.getTipo_pessoa().equals("J")) {
                    if (cliente.getCgcpf() != null && cliente.getCgcpf().length() > 0) {
                        dest.setCNPJ(OUtils.trataCPFCNPJNFCE(cliente.getCgcpf().replace("-", "").replace(".", "").replace("/", "").trim()));
                        p.setCpfcnpj(dest.getCNPJ());
                        //PREENCHER CPFCNPJ
                        SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set cpfcnpj = '" + dest.getCNPJ().replace("'", "''") + "' where id_pedido =" + p.getId_pedido());
                        SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido set cpfcnpj = '"+dest.getCNPJ().replace("'", "''")+"' where id_pedido ="+p.getNum_pedido());
                    }

                }
            }
            // The customer's first phone, when it has at least 8 characters, is put on the Cliente
            // so the address step can send it.
            Telefone foneCli = SessaoController.defaultDao.telefoneService.getByIDCustomQuery("select numero from telefone where id_cliente = "+cliente.getId_cliente()+" limit 1",new Telefone());
            if(foneCli != null && foneCli.getId_telefone() != null && foneCli.getNumero().length()>=8) cliente.setTelefone(foneCli.getNumero().trim());

            carregaEnderecoDoClienteNoDestinatario(cliente);
        }catch(Exception e){
            logger.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds enderDest. Street, number, district, city code and name, UF and CEP are filled only
     * when the customer has a street, with the company CEP as fallback. A phone of 8 or more
     * characters is added either way. The group is attached to dest only when possuiDadosCliente
     * finds at least one field filled.
     */
    private static void carregaEnderecoDoClienteNoDestinatario(Cliente cliente) {
        try {
            TEndereco enderDest = new TEndereco();

            // Address fields are only filled when the customer has a street
            if (cliente.getLogradouro() != null && !cliente.getLogradouro().trim().isEmpty()) {
                enderDest.setXLgr(OUtils.removeAcentos(cliente.getLogradouro().trim()));
                enderDest.setCPais("1058"); //BRASIL
                enderDest.setXPais("BRASIL");
                if (cliente.getNumero() != null && cliente.getNumero().length()>0) enderDest.setNro(cliente.getNumero().trim());
                Bairro bairro = SessaoController.defaultDao.bairroService.getByID(cliente.getId_bairro(), new Bairro());
                if (bairro != null) enderDest.setXBairro(OUtils.removeAcentos(bairro.getNome().trim()));
                Cidade cidade = SessaoController.defaultDao.cidadeService.getByID(cliente.getId_cidade(), new Cidade());
                if (cidade != null && cidade.getId_cidade() != null) {
                    enderDest.setCMun(cidade.getCodigo().trim());
                    enderDest.setXMun(OUtils.removeAcentos(cidade.getNome().trim()));
                }
                Estado estado = SessaoController.defaultDao.estadoService.getByID(cliente.getId_estado(), new Estado());
                if (estado.getId_estado() != null)
                    enderDest.setUF(TUf.fromValue(estado.getUf().trim()));

                if (cliente.getCep() != null && !cliente.getCep().isEmpty()) enderDest.setCEP(cliente.getCep().replace("-", "").trim());
                else   enderDest.setCEP(SessaoController.empresaLogada.getCep().replace("-","").trim());
            } else {
                enderDest.setXLgr(null);


            }


            // The phone is sent in the format returned by OUtils.trataFoneNFCE.
            if (cliente.getTelefone() != null && cliente.getTelefone().length() >= 8){
                System.out.println("FONE "+OUtils.trataFoneNFCE(cliente.getTelefone()).trim());
                enderDest.setFone(OUtils.trataFoneNFCE(cliente.getTelefone()).trim());
            }

            if (possuiDadosCliente(enderDest))
                dest.setEnderDest(enderDest);
        }catch(Exception e){
            logger.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Asks on the FX thread whether to put name or CPF on the note and, if so, opens the data
     * window. Afterwards it suspends FechamentoContaController.threadLoading, which the dialog
     * resumes when it ends. The document entered decides the path: 11 digits set CPF, 14 digits
     * set CNPJ, and no document puts name and address into infCpl with no dest.
     */
    public static void capturarDadosDoCliente(final FechamentoContaController fcc,final TNFe.InfNFe infNFe,final Pedido p){
        try {
                Platform.runLater(() -> {
                    // Everything in this lambda runs on the FX thread after the caller has moved
                    // on to the suspend at the end.
                    if (MetreMessage.dialogConfirm("Atenção", "Deseja informar nome/CPF na nota?", fcc.region, fcc.tblItens.getScene().getWindow(), "Sim", "Não")) {
                        DadosInformadosNfceController.fcc = fcc;

                        Modulo m = new Modulo();
                        final Map mm = m.abrirJanelaDadosNFCE(fcc.tblItens.getScene().getWindow());
                        if (mm != null) {
                            Platform.runLater(() -> fcc.anchorThread.setVisible(true));
                            if (mm.get("cgccpf") != null) {
                                // Destinatário
                                dest = new TNFe.InfNFe.Dest();

                                /*
                                    Tipo de Contribuinte do ICMS:
                                    1=Contribuinte ICMS (informar a IE do destinatário);
                                    2=Contribuinte isento de Inscrição no cadastro de Contribuintes do ICMS;
                                    9=Não Contribuinte, que pode ou niío possuir Inscrição Estadual no Cadastro de Contribuintes do ICMS
                                */

                                dest.setIndIEDest("9");
                                if (mm.get("nome").toString() == null && p.getNome() != null)
                                    dest.setXNome(OUtils.retiraCaracteresEspeciais(OUtils.removeAcentos(p.getNome()).trim()));
                                else
                                    dest.setXNome(OUtils.retiraCaracteresEspeciais(OUtils.removeAcentos(mm.get("nome").toString()).trim()));
                                try {
                                    // Customers are matched by document with ". - /" stripped from
                                    // the stored value. A match is linked to the order, and to
                                    // mydata.pedido when dados_seguros is on; errors are printed
                                    // and the note continues.
                                    Cliente cli = SessaoController.defaultDao.clienteService.getByIDCustomQuery("select * from cliente where replace(replace(replace(cgcpf,'.',''),'-',''),'/','') = '" + mm.get("cgccpf").toString().replace("'", "''") + "'", new Cliente());
                                    if (cli != null && cli.getId_cliente() != null) {
                                        p.setId_cliente(cli.getId_cliente());
                                        SessaoController.defaultDao.clienteService.CustomMerge("update pedido set id_cliente = " + cli.getId_cliente() + " where id_pedido =" + p.getId_pedido());
                                        if (SessaoController.empresaLogada.getDados_seguros())
                                            SessaoController.defaultDao.clienteService.CustomMerge("update mydata.pedido set id_cliente= " + cli.getId_cliente() + " where id_pedido =" + p.getNum_pedido());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    System.out.println("ERRO AO BUSCAR CLIENTE");
                                }
                                System.out.println("GET : " + mm.get("cgccpf"));
                                System.out.println("GET 2: " + mm.get("cgccpf").toString().length());
                                // Length after stripping decides the document type; lengths other
                                // than 11 and 14 leave dest with a name only.
                                String cpfCnpj = mm.get("cgccpf").toString().replace("-", "").replace(".", "").replace("/", "").trim();

                                if (cpfCnpj.length() == 11) {
                                    dest.setCPF(cpfCnpj);
                                    dest.setIndIEDest("9");

                                    p.setCpfcnpj(dest.getCPF());
                                    SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set cpfcnpj = '" + dest.getCPF().replace("'", "''") + "' where id_pedido =" + p.getId_pedido());
                                    if (SessaoController.empresaLogada.getDados_seguros())
                                        SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido set cpfcnpj = '" + dest.getCPF().replace("'", "''") + "' where id_pedido =" + p.getNum_pedido());
                                    String cpf = dest.getCPF();
                                    // Rebuilds the stored mask to look the customer up by
                                    // formatted CPF: 12345678901 becomes 123.456.789-01.
                                    String cpfFormatado = cpf.replaceAll("(\\d{3})(\\d{3})(\\d{3})", "$1.$2.$3-");
                                    Integer idCliente = SessaoController.defaultDao.clienteService.CustomQueryInteger("select c.id_cliente from cliente c where c.cgcpf = '" + cpfFormatado.replace("'", "''") + "'");
                                    if (idCliente != null) {
                                        SessaoController.defaultDao.pedidoService.CustomMerge("update pedido p set p.id_cliente = " + idCliente + " where id_pedido = " + p.getId_pedido());
                                        if (SessaoController.empresaLogada.getDados_seguros())
                                            SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido p set p.id_cliente = " + idCliente + " where id_pedido =" + p.getNum_pedido());
                                    }

                                } else if (cpfCnpj.length() == 14) {
                                    dest.setCNPJ(cpfCnpj);
                                    dest.setIndIEDest("9");
                                    //PREENCHER CPFCNPJ
                                    p.setCpfcnpj(dest.getCNPJ());
                                    SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set cpfcnpj = '" + dest.getCNPJ().replace("'", "''") + "' where id_pedido =" + p.getId_pedido());
                                    if (SessaoController.empresaLogada.getDados_seguros())
                                        SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido set cpfcnpj = '" + dest.getCNPJ().replace("'", "''") + "' where id_pedido =" + p.getNum_pedido());
                                    System.out.println("CNPJ: " + dest.getCNPJ());
                                    String cnpj = dest.getCNPJ();
                                    // Same lookup for CNPJ: 12345678000195 becomes
                                    // 12.345.678/0001-95.
                                    String cnpjFormatado = cnpj.replaceAll("(\\d{2})(\\d{3})(\\d{3})(\\d{4})", "$1.$2.$3/$4-");
                                    Integer idCliente = SessaoController.defaultDao.clienteService.CustomQueryInteger("select c.id_cliente from cliente c where c.cgcpf = '" + cnpjFormatado.replace("'", "''") + "'");
                                    if (idCliente != null) {
                                        SessaoController.defaultDao.pedidoService.CustomMerge("update pedido p set p.id_cliente = " + idCliente + " where id_pedido = " + p.getId_pedido());
                                        if (SessaoController.empresaLogada.getDados_seguros())
                                            SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido p set p.id_cliente = " + idCliente + " where id_pedido =" + p.getNum_pedido());
                                    }
                                }
                            } else {
                                    // With no document, the name, street, number and district go
                                    // into infCpl with accents removed, and dest is cleared.
                                    TNFe.InfNFe.InfAdic inf = new TNFe.InfNFe.InfAdic();
                                if (mm.get("nome").toString() != null && !mm.get("nome").toString().isEmpty()) {
                                    inf.setInfCpl(OUtils.removeAcentos(mm.get("nome").toString().replace("'","")+"\n" + (mm.get("logradouro") != null ? mm.get("logradouro").toString() : "") +
                                            " " + (mm.get("numero") != null ? " - " + mm.get("numero").toString() : "") + " " + (mm.get("bairro") != null ? ", " + mm.get("bairro").toString() : "")).trim());
                                }
                                infNFe.setInfAdic(inf);
                                infNFe.setDest(null);
                                }
                        } else {
                            infNFe.setDest(null);
                        }
                        // Both answers end by resuming threadLoading, so the suspended thread
                        // continues whether or not data was given.
                        FechamentoContaController.threadLoading.resume();
                    }else {
                        infNFe.setDest(null);
                        FechamentoContaController.threadLoading.resume();
                        informaCPF = true;
                    }
                });
            }catch(Exception e){
                e.printStackTrace();
                infNFe.setDest(null);
                logger.error(e);
        }

        // Suspension happens after the dialog was queued, and the thread continues once the dialog
        // resumes threadLoading.
        if(fcc!= null && FechamentoContaController.threadLoading != null) FechamentoContaController.threadLoading.suspend();
    }


    /**
     * Returns false only when every address field and the phone are null; one filled field is
     * enough for true.
     */
    public static Boolean possuiDadosCliente(TEndereco enderDest) {
        if (enderDest.getXLgr() == null && enderDest.getNro() == null && enderDest.getXBairro() == null && enderDest.getXLgr() == null
                && enderDest.getCMun() == null && enderDest.getXMun() == null && enderDest.getUF() == null && enderDest.getCEP() == null
                && enderDest.getFone() == null)
            return false;
        else
            return true;
    }

    /**
     * Fills the emitter group from the logged company. The CNPJ arrives already stripped from the
     * caller. Names and address lose their accents, the CEP its dash, the phone its brackets,
     * dashes and spaces, and the IE its dots and dashes. City code, name and UF come from the
     * caller's queries. On any error the emitter stays unset and only a log line records it.
     */
    private static void EMITENTE_DOIS(String CNPJ, String codigoMunicipioEmitente, String MunicipioEmitente, String UFEmitente, TNFe.InfNFe infNFe) {
            try {
                TNFe.InfNFe.Emit emit = new TNFe.InfNFe.Emit();
                emit.setCNPJ(CNPJ);
                emit.setXNome(OUtils.removeAcentos(SessaoController.empresaLogada.getRazao_social()).trim());
                emit.setXFant(OUtils.removeAcentos(SessaoController.empresaLogada.getNome_fantasia()).trim());

                TEnderEmi enderEmit = new TEnderEmi();
                enderEmit.setXLgr(OUtils.removeAcentos(SessaoController.empresaLogada.getLogradouro()).trim());
                enderEmit.setNro(SessaoController.empresaLogada.getNumero().trim());
                System.out.println("COMPLEMENTO: " + SessaoController.empresaLogada.getComplemento());
                enderEmit.setXCpl(OUtils.removeAcentos(SessaoController.empresaLogada.getComplemento()).trim());
                enderEmit.setXBairro(OUtils.removeAcentos(SessaoController.defaultDao.bairroService.CustomQueryString("select nome from bairro where id_bairro = " + SessaoController.empresaLogada.getId_bairro())).trim());
                enderEmit.setCMun(codigoMunicipioEmitente.trim());                      //Tabela de municipios do IBGE
                enderEmit.setXMun(OUtils.removeAcentos(MunicipioEmitente).trim());
                enderEmit.setUF(TUfEmi.fromValue(UFEmitente.trim()));                 //Tabela de UF do IBGE
                enderEmit.setCEP(SessaoController.empresaLogada.getCep().replace("-", "").trim());
                enderEmit.setCPais("1058");
                enderEmit.setXPais("BRASIL");
                enderEmit.setFone(SessaoController.empresaLogada.getTelefone().replace("(", "").replace(")", "").replace("-", "").replace(" ", "").trim());
                emit.setEnderEmit(enderEmit);

                emit.setIE(SessaoController.empresaLogada.getIe().replace(".", "").replace("-", "").trim());
                emit.setCRT(SessaoController.empresaLogada.getCRT().trim());
                infNFe.setEmit(emit);

            } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
            }

        }
    
    /**
     * Imprime NFCe
     * @param imprimir - se falso, nada é impresso
     */
    public static void ImprimirNFCe(String qrCode,String url, TNfeProc notaCompleta,Pedido p, List<Pedido_item> itns,String xml,boolean reimpressao, Boolean imprimir, Object obj) {
        // A null imprimir means print.
        if(imprimir == null) imprimir = true;
     
        if(url == null || url.isEmpty() || url.equals("")) {
            try {
                url = WebServiceUtil.getUrl(SessaoController.configNFCE, DocumentoEnum.NFCE,ServicosEnum.URL_QRCODE);
            } catch (NfeException ex) {
               java.util.logging.Logger.getLogger(NFCEUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // converteTNFEtoNFCE maps the nfeProc to the report bean. Online notes need protNFe there,
        // and the IBPT tax value is computed from the order items.
        Nfce n = converteTNFEtoNFCE(notaCompleta, url, qrCode, p, itns);
        if(!reimpressao){
            try {
                // Unless reimpressao is true, the note is recorded through NotaToSistema before
                // any printing. A record is therefore created even when imprimir is false or
                // printing fails.
                NotaToSistema(notaCompleta,p,itns,xml);
            } catch (Exception ex) { ex.printStackTrace();}
        }
        
        try{
            if(!imprimir){
                return ;
            }
           
            // Report parameters: order password, homologation banner, logo path, operator name,
            // time at table and copy label.
            Map m = new HashMap();
            if(p.getSenha() != null && !p.getSenha().isEmpty()){
                m.put("temSenha",true);
                m.put("senha",p.getSenha()); 
            }else{
                m.put("temSenha",false);
            }

            if(SessaoController.parametroNFCE.getAmbiente().getCodigo().equals("2"))
                m.put("ambiente","EMITIDA EM AMBIENTE DE HOMOLOGAÇÃO - SEM VALOR FISCAL");

            if(SessaoController.empresaLogada.getLogo() != null && !SessaoController.empresaLogada.getLogo().isEmpty()){
                String pathFile = ControllerUtils.DIR_SISTEMA + "\\Empresa\\" + SessaoController.empresaLogada.getLogo();
                if(new File(pathFile).exists())
                    m.put("pathLogo",pathFile);
            }
            m.put("pathLogo", ControllerUtils.DIR_AUTENTICADOS+"Empresa\\1\\Logo72.png");
            if(SessaoController.usuarioCorrente != null && SessaoController.usuarioCorrente.getNome() != null)
                m.put("operador",SessaoController.usuarioCorrente.getNome());
            else
                m.put("operador","Metre");

            // Time at table is the minutes between opening and now, both truncated to the minute.
            // Example: 95 minutes prints "01:35 h" and 40 minutes prints "00:40 min".
            if(SessaoController.parametroEmpresaLogado.getExibir_tempo_permanencia_nfce()){
                m.put("abertura", p.getDt_abertura());
                String tempo="";
                Instant start = p.getDt_abertura().toInstant().truncatedTo(ChronoUnit.MINUTES);
                Instant end = Instant.now().truncatedTo(ChronoUnit.MINUTES);
                Duration timeElapsed = Duration.between(start, end);
                int min = (int)timeElapsed.toMinutes();
                int hours = min/60;
                int minLeft = min-(hours*60);
                if(hours>0)
                    tempo = OUtils.completaComZerosEsquerda(Integer.toString(hours),2)+":"+OUtils.completaComZerosEsquerda(Integer.toString(minLeft),2)+ " h";
                else
                    tempo="00:"+OUtils.completaComZerosEsquerda(Integer.toString(min),2)+ " min";

                m.put("tempo", tempo);
                m.put("nomecliente", p.getNome());
            }
            m.put("via", "CLIENTE");
            // tpEmis "1" prints as normal emission, and anything else as contingency.
            m.put("tipoEmissao",notaCompleta.getNFe().getInfNFe().getIde().getTpEmis().equals("1")?"EMISSÃO NORMAL":"EMISSÃO EM CONTINGÊNCIA");

            // Direct printing prints the customer copy. A contingency note also gets an
            // establishment copy unless via_unica_contingencia is set.
            if(SessaoController.parametroNFCE.getImprimeDireto()){
                RelatorioUtil.imprimirDireto(m,new JRBeanArrayDataSource(new Nfce[] {n}),SessaoController.parametroNFCE.getImpressora(),"DANFE_NFCEM");
                
                // se em contingencia imprime duas vias, cliente e loja
                if(notaCompleta.getNFe().getInfNFe().getIde().getTpEmis().equals("9") && !SessaoController.parametroEmpresaLogado.getVia_unica_contingencia()){
                    m.put("via", "ESTABELECIMENTO");
                    RelatorioUtil.imprimirDireto(m,new JRBeanArrayDataSource(new Nfce[] {n}),SessaoController.parametroNFCE.getImpressora(),"DANFE_NFCEM");
                }
            }
            // With mostraImpressao on, the same report also opens in a viewer window titled with
            // the note number.
            if(SessaoController.parametroNFCE.getMostraImpressao()){
                JasperPrint jasperPrint = JasperFillManager.fillReport(RelatorioUtilV2.caminhoJasper("DANFE_NFCEM"), m, new JRBeanArrayDataSource(new Nfce[] {n}));
                JasperViewer jrv = new JasperViewer(jasperPrint, false);
                jrv.setTitle("NFC-e "+n.getIdentificacao().getNumero());
                jrv.setVisible(true);
            }
            System.out.println("IF 9");
        }catch (Exception ex) {
            logger.error(ex);
            ex.printStackTrace();
        }
        
        // Second TEF copies. Cashier terminals print the full receipt and the store receipt, with
        // a paper cut after each; other terminals print the reduced receipt. Double blank lines
        // inside the receipts are collapsed.
        if(validaImpressaoSegundaViaTEF()){
           List<Transacao_tef> transacoes = SessaoController.defaultDao.transacaoTefService.customSelect("select * from transacao_tef where id_pedido = "+p.getId_pedido(), new Transacao_tef());
           for(Transacao_tef t : transacoes){
               if(SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())){
                   
                    RelatorioUtil.printDestination("\n\n", SessaoController.parametroNFCE.getImpressora());
                    RelatorioUtil.printDestination(t.getComprovante_completo().replace("\n\n","\n"), SessaoController.parametroNFCE.getImpressora());
                    RelatorioUtil.printDestination("\n\n", SessaoController.parametroNFCE.getImpressora());
                    RelatorioUtil.cortarPapel(SessaoController.parametroNFCE.getImpressora());
                   
                    RelatorioUtil.printDestination("\n\n\n", SessaoController.parametroNFCE.getImpressora());
                    RelatorioUtil.printDestination(t.getComprovante_loja().replace("\n\n","\n"), SessaoController.parametroNFCE.getImpressora());
                    RelatorioUtil.printDestination("\n\n\n", SessaoController.parametroNFCE.getImpressora());
                    RelatorioUtil.cortarPapel(SessaoController.parametroNFCE.getImpressora());
               } else {
                    RelatorioUtil.printDestination("\n\n", SessaoController.parametroNFCE.getImpressora());
                    RelatorioUtil.printDestination(t.getComprovante_reduzido().replace("\n\n","\n"), SessaoController.parametroNFCE.getImpressora());
                    RelatorioUtil.printDestination("\n\n", SessaoController.parametroNFCE.getImpressora());
                    RelatorioUtil.cortarPapel(SessaoController.parametroNFCE.getImpressora());
               }
           }
        }
    }
    
    /**
     * Reads imprimeSegundaVia from the session TEF INI; a read error means false.
     */
    public static Boolean validaImpressaoSegundaViaTEF(){
        Boolean imprimeSegundaVia;
        try {
            imprimeSegundaVia = SessaoController.iniTef.get("Configuracao","imprimeSegundaVia",Boolean.class);
        }catch (Exception ex) {
            imprimeSegundaVia = false;
        }
        return imprimeSegundaVia;
    }

    /**
     * Formats a date as an XML dateTime with the JVM's zone offset and no fractional seconds.
     * Setting milliseconds to Integer.MIN_VALUE (DatatypeConstants.FIELD_UNDEFINED) removes them
     * from toString. Returns null if the factory fails.
     */
    private static String retornaDataNFCe(Date dataASerFormatada) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(dataASerFormatada);
        XMLGregorianCalendar xmlCalendar = null;
        try {
            xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
            xmlCalendar.setMillisecond(Integer.MIN_VALUE);
            return xmlCalendar.toString();
        } catch (DatatypeConfigurationException ex) {
            ex.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return null;
    }
    
    public static Nfce converteTNFEtoNFCE(TNfeProc notaCompleta, String url, String qrCode, Pedido p, List<Pedido_item> itns){
        try{
            Nfce saida = new Nfce();
            
            TNFe.InfNFe.Ide ide = notaCompleta.getNFe().getInfNFe().getIde();
            
            Identificacao itentificacao = null;
            // Online notes take receipt time and protocol from protNFe; contingency notes leave
            // both blank.
            if(ide.getTpEmis().equals("1")){
                itentificacao = new Identificacao(
                   ide.getNNF(),
                   ide.getSerie(),
                   ide.getDhEmi(),
                   notaCompleta.getNFe().getInfNFe().getInfAdic() == null ? "" : notaCompleta.getNFe().getInfNFe().getInfAdic().getInfAdFisco(),
                   notaCompleta.getNFe().getInfNFe().getInfAdic() == null ? "" : notaCompleta.getNFe().getInfNFe().getInfAdic().getInfCpl(),
                   notaCompleta.getNFe().getInfNFe().getId().replace("NFe",""),
                   notaCompleta.getProtNFe().getInfProt().getDhRecbto(),
                   notaCompleta.getProtNFe().getInfProt().getNProt(), 
                   url, qrCode);
            } else{ //CONTINGENCIA
                itentificacao = new Identificacao(
                   ide.getNNF(),
                   ide.getSerie(),
                   ide.getDhEmi(),
                   notaCompleta.getNFe().getInfNFe().getInfAdic() == null ? "" : notaCompleta.getNFe().getInfNFe().getInfAdic().getInfAdFisco(),
                   notaCompleta.getNFe().getInfNFe().getInfAdic() == null ? "" : notaCompleta.getNFe().getInfNFe().getInfAdic().getInfCpl(),
                   notaCompleta.getNFe().getInfNFe().getId().replace("NFe",""),
                   "",
                   "", 
                   url, qrCode);
            }
            Emitente emitente = new Emitente(
                   notaCompleta.getNFe().getInfNFe().getEmit(),
                   new Endereco(notaCompleta.getNFe().getInfNFe().getEmit().getEnderEmit()));
            
            Destinatario destinatario = null;
            // A destinatário is shown for a CPF other than eleven zeros or for any CNPJ, and each
            // check builds the same object.
            if(notaCompleta.getNFe().getInfNFe().getDest() != null){
                if(notaCompleta.getNFe().getInfNFe().getDest() != null &&
                   notaCompleta.getNFe().getInfNFe().getDest().getCPF() != null && !notaCompleta.getNFe().getInfNFe().getDest().getCPF().equals("00000000000")){
                    destinatario = new Destinatario(
                        notaCompleta.getNFe().getInfNFe().getDest(),
                        new Endereco(notaCompleta.getNFe().getInfNFe().getDest().getEnderDest()));
                }

                if(notaCompleta.getNFe().getInfNFe().getDest() != null &&
                    notaCompleta.getNFe().getInfNFe().getDest().getCNPJ() != null){
                     destinatario = new Destinatario(
                        notaCompleta.getNFe().getInfNFe().getDest(),
                        new Endereco(notaCompleta.getNFe().getInfNFe().getDest().getEnderDest()));
                }
            }
            
            List<Item> itens = new Item().itens(notaCompleta.getNFe().getInfNFe().getDet());
            
            List<Pagamento> pagtos = new Pagamento().pagamentos(notaCompleta.getNFe().getInfNFe().getPag().getDetPag());
            
            BigDecimal desconto = new BigDecimal(notaCompleta.getNFe().getInfNFe().getTotal().getICMSTot().getVDesc());
            
            BigDecimal acrescimos = new BigDecimal(notaCompleta.getNFe().getInfNFe().getTotal().getICMSTot().getVOutro());
            
            if(desconto.doubleValue() > 0)
                saida.setDesconto(desconto == null ? BigDecimal.ZERO : desconto);
            if(acrescimos.doubleValue() > 0)
                saida.setAcrescimo(acrescimos == null ? BigDecimal.ZERO : acrescimos);

            saida.setIdentificacao(itentificacao);
            saida.setDestinatario(destinatario);
            saida.setEmitente(emitente);
            // Descriptions longer than 55 characters are cut to their first 54.
            itens.stream().filter((i) -> (i.getDescricao().length() > 55)).forEachOrdered((i) -> {
                    i.setDescricao(i.getDescricao().substring(0, 54));
            });
            saida.setItens(itens);
            saida.setPagamentos(pagtos);
            saida.setValorTotal(new BigDecimal(notaCompleta.getNFe().getInfNFe().getTotal().getICMSTot().getVNF()));
            saida.setQrCode(qrCode);
            // Returns null on any error, which callers pass on to the report.
            saida.setValorTributos(FiscalUtil.calculaIBPT(itns, p));
            return saida;
        }catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
        }
        return null;
        
    }

    /**
     * Inserts a nota_saida with its items from an nfeProc and links it to the order. When
     * SessaoController.pedidoViajante is set, it cancels that traveller order instead. It also
     * stores the XML row. Unlike NotaToSistema it does not skip an existing key, which is why
     * importaXMLContigencia deletes the old note first. Items are read entirely from the XML
     * lines.
     */
    public static void NotaToSistemaContigencia(TNfeProc notaCompleta, Pedido px,
                                                List<Pedido_item> itns, String xml) throws ParseException {


        try {

            String chave = notaCompleta.getNFe()                   // NFe
                    .getInfNFe()              // InfNFe
                    .getId().replace("NFe", "").trim();    // Chave

            Nota_saida ns = new Nota_saida();
            ns.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            // Without an order, the client id falls back to 1 and dt_digitacao to the emission
            // time.
            ns.setId_cliente(px == null ? 1 : px.getId_cliente());
            ns.setDt_digitacao(px == null ?
                    new Date(dateFormat.parse(notaCompleta
                            .getNFe()
                            .getInfNFe()
                            .getIde()
                            .getDhEmi())
                            .getTime()
                    )
                    : px.getDt_abertura()
            );
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            ns.setDt_emissao(new Date(dateFormat.parse(notaCompleta
                    .getNFe()
                    .getInfNFe()
                    .getIde()
                    .getDhEmi())
                    .getTime()
            ));
            ns.setDt_saida(new Date(dateFormat.parse(notaCompleta
                    .getNFe()
                    .getInfNFe()
                    .getIde()
                    .getDhEmi())
                    .getTime()
            ));
            ns.setNumero(notaCompleta
                    .getNFe()
                    .getInfNFe()
                    .getIde()
                    .getNNF());
            ns.setModelo(notaCompleta
                    .getNFe()
                    .getInfNFe()
                    .getIde()
                    .getMod());
            ns.setSerie(notaCompleta
                    .getNFe()
                    .getInfNFe()
                    .getIde()
                    .getSerie());
            ns.setBase_calculo_icms(BigDecimal.ZERO);
            ns.setValor_icms(BigDecimal.ZERO);
            ns.setBase_calculo_icms_st(BigDecimal.ZERO);
            ns.setValor_icms_st(BigDecimal.ZERO);
            ns.setValor_imp_importacao(BigDecimal.ZERO);
            ns.setValor_total_produtos(new BigDecimal(notaCompleta
                    .getNFe()
                    .getInfNFe()
                    .getTotal()
                    .getICMSTot()
                    .getVProd()));
            ns.setValor_frete(BigDecimal.ZERO);
            ns.setValor_seguro(BigDecimal.ZERO);

            // A traveller order in the session marks the note with lote "Viajante", which also
            // keeps it out of EmitirNFCe's same-order check.
            if (SessaoController.pedidoViajante != null) {
                ns.setId_pedido_viajante(SessaoController.pedidoViajante.getId_pedido());
                ns.setLote("Viajante");
            }
            ns
                    .setNum_pedido(
                    px == null ? null : px.getId_pedido()
                            .toString());
            ns.setDesconto(new BigDecimal(notaCompleta
                    .getNFe()
                    .getInfNFe()
                    .getTotal()
                    .getICMSTot()
                    .getVDesc()));
            ns.setOutras_despesas(new BigDecimal(notaCompleta
                    .getNFe()
                    .getInfNFe()
                    .getTotal()
                    .getICMSTot()
                    .getVOutro()));
            ns.setValor_total_ipi(BigDecimal.ZERO);
            ns.setValor_total_nota(new BigDecimal(notaCompleta.getNFe().getInfNFe().getTotal()
                    .getICMSTot()
                    .getVNF()));
            ns.setAmbiente(notaCompleta.getNFe().getInfNFe().getIde().getTpAmb());

            ns.setQr_code(notaCompleta.getNFe().getInfNFeSupl().getQrCode());
            ns.setChave_acesso(notaCompleta.getNFe().getInfNFe().getId().replace("NFe", "").trim());

            // total_pis and total_cofins come from the static lists of the last note built, not
            // from this XML.
            ns.setTotal_pis(pisProdutos
                    .stream()
                    .filter(pc -> pc.getPISAliq() != null)
                    .map(m -> new BigDecimal(m.getPISAliq().getVPIS()))
                    .reduce(BigDecimal::add)
                    .orElse(BigDecimal.ZERO)
            );

            ns.setTotal_cofins(cofinsProdutos.stream()
                    .filter(pc -> pc.getCOFINSAliq() != null)
                    .map(m -> new BigDecimal(m.getCOFINSAliq().getVCOFINS()))
                    .reduce(BigDecimal::add)
                    .orElse(BigDecimal.ZERO)
            );
            // tpEmis "1" takes situation, date and protocol from protNFe. Otherwise the note is
            // "Em Contigência" with the justification and dhCont.
            if (notaCompleta.getNFe().getInfNFe().getIde().getTpEmis().equals("1")) {
                ns.setSituacao(notaCompleta.getProtNFe().getInfProt().getXMotivo());
                ns.setData_autorizacao(new Date(dateFormat.parse(notaCompleta.getProtNFe()
                        .getInfProt()
                        .getDhRecbto())
                        .getTime()));
                ns.setProtocolo_autorizacao(notaCompleta.getProtNFe().getInfProt().getNProt());
            } else {
                ns.setSituacao("Em Contigência");
                ns.setMotivo_contigencia(notaCompleta.getNFe().getInfNFe().getIde().getXJust());
                ns.setData_contigencia(new Date(dateFormat.parse(notaCompleta.getNFe().getInfNFe().getIde().getDhCont()).getTime()));
            }
            ns.setChave_acesso2(ns.getChave_acesso());
            Nota_saida nss = SessaoController.defaultDao.notaSaidaService.insert(ns);
            if (SessaoController.pedidoViajante != null) {

                // With a traveller order the link is made by cancelarPedidoViajante; otherwise
                // pedido.nfce is updated directly.
                SessaoController.defaultDao.pedidoDao.cancelarPedidoViajante(SessaoController.pedidoViajante, nss);

            } else {
                SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set nfce = " +
                        nss.getId_nota_saida() + " where id_pedido = " +
                        px.getId_pedido());
            }

            px.setNfce(nss.getId_nota_saida());
            SessaoController.defaultDao.pedidoService.mergenoreturn(px);
            Xml novo = new Xml(nss.getId_nota_saida(), xml);
            novo.setId_pedido(px.getId_pedido());
            Xml xml2Inserido = SessaoController.defaultDao.xmlService.insert(novo);
            excluirRegistrosDeXMLSDePedidosRepetidos(xml2Inserido);
            nss.setXml(xml2Inserido.getId_xml().toString());
            SessaoController.defaultDao.notaSaidaService.merge(nss);
            List<Nota_saida_item> itens = new ArrayList<>();
            // Each det becomes an item. Product, tributo and CST come from the database by cProd,
            // while the CFOP is matched by the code on the XML line.
            for (TNFe.InfNFe.Det det : notaCompleta.getNFe().getInfNFe().getDet()) {
                Nota_saida_item item = new Nota_saida_item();
                item.setId_nota_saida(nss.getId_nota_saida());
                item.setXped(px.getId_pedido().toString());
                Produto produto = SessaoController.defaultDao.produtoService.getByID(Integer.valueOf(det.getProd().getCProd()), new Produto());
                Tributo tributo = SessaoController.defaultDao.tributoService.getByID(produto.getId_tributo(), new Tributo());
                Cst cst = SessaoController.defaultDao.cstService.getByID(tributo.getId_cst(), new Cst());
                cst = trataCSTsAceitosNFCE(cst);
                // CFOP comes from the XML; quotes are escaped before building the query
                String cfopCodigo = det.getProd().getCFOP() == null ? null : det.getProd().getCFOP().replace("'", "''");
                Cfop cfop = SessaoController.defaultDao.cfopService.getByIDCustomQuery("Select * from cfop c where c.cfop = '"
                        + cfopCodigo + "'", new Cfop());
                Ncm ncm = SessaoController.defaultDao.ncmService.getByID(produto.getId_ncm(), new Ncm());
                Unidade un = SessaoController.defaultDao.unidadeService.getByID(produto.getId_unidade_saida(), new Unidade());
                item.setSequencia(Integer.valueOf(det.getNItem()));
                item.setId_cfop(cfop.getId_cfop());
                item.setId_cst(cst.getId_cst());
                item.setId_produto(produto.getId_produto());
                item.setId_unidade(un.getId_unidade());
                item.setQuantidade(new BigDecimal(det.getProd().getQCom()));
                item.setValor_unitario(new BigDecimal(det.getProd().getVUnCom()));
                item.setDesconto(new BigDecimal(det.getProd().getVDesc() == null ? "0" : det.getProd().getVDesc()));
                item.setAcrescimo(new BigDecimal(det.getProd().getVOutro() == null ? "0" : det.getProd().getVOutro()));
                item.setValor_total(new BigDecimal(det.getProd().getVProd()));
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
                item.setXped(px.getId_pedido().toString());
                item.setNitemped(Integer.valueOf(det.getNItem()));
                TNFe.InfNFe.Det.Imposto imposto = det.getImposto();
                // Tax groups are found in the imposto content by value type, in any order.
                TNFe.InfNFe.Det.Imposto.ICMS icms = (TNFe.InfNFe.Det.Imposto.ICMS) imposto.getContent().stream()
                        .filter(pc -> pc.getValue() instanceof TNFe.InfNFe.Det.Imposto.ICMS)
                        .map(mc -> mc.getValue()).findAny().orElse(null);
                // When more than one ICMS group is present, the last matching block wins. Groups
                // 40 and 60 record zeros.
                if (icms.getICMS00() != null) {
                    item.setBase_calculo_icms(new BigDecimal(icms.getICMS00().getVBC()));
                    item.setAliquota_icms(new BigDecimal(icms.getICMS00().getPICMS()));
                    item.setValor_icms(new BigDecimal(icms.getICMS00().getVICMS()));
                }
                if (icms.getICMS10() != null) {
                    item.setBase_calculo_icms(new BigDecimal(icms.getICMS10().getVBC()));
                    item.setAliquota_icms(new BigDecimal(icms.getICMS10().getPICMS()));
                    item.setValor_icms(new BigDecimal(icms.getICMS10().getVICMS()));
                }
                if (icms.getICMS20() != null) {
                    item.setBase_calculo_icms(new BigDecimal(icms.getICMS20().getVBC()));
                    item.setReducao_bc_icms(new BigDecimal(icms.getICMS20().getPRedBC()));
                    item.setAliquota_icms(new BigDecimal(icms.getICMS20().getPICMS()));
                    item.setValor_icms(new BigDecimal(icms.getICMS20().getVICMS()));
                }
                if (icms.getICMS40() != null) {
                    item.setBase_calculo_icms(new BigDecimal("0.00"));
                    item.setAliquota_icms(new BigDecimal("0.00"));
                    item.setValor_icms(new BigDecimal("0.00"));
                }
                if (icms.getICMS60() != null) {
                    item.setBase_calculo_icms(new BigDecimal("0.00"));
                    item.setAliquota_icms(new BigDecimal("0.00"));
                    item.setValor_icms(new BigDecimal("0.00"));
                }
                TNFe.InfNFe.Det.Imposto.PIS pis = (TNFe.InfNFe.Det.Imposto.PIS) imposto.getContent().stream()
                        .filter(pc -> pc.getValue() instanceof TNFe.InfNFe.Det.Imposto.PIS)
                        .map(mc -> mc.getValue()).findAny().orElse(null);
                TNFe.InfNFe.Det.Imposto.COFINS cofins = (TNFe.InfNFe.Det.Imposto.COFINS) imposto.getContent().stream()
                        .filter(pc -> pc.getValue() instanceof TNFe.InfNFe.Det.Imposto.COFINS)
                        .map(mc -> mc.getValue()).findAny().orElse(null);
                // PIS and COFINS values are taken from Outr or Aliq groups. NT groups leave the
                // item fields unset.
                if (pis.getPISOutr() != null) {
                    item.setCst_pis(pis.getPISOutr().getCST());
                    item.setAliquota_pis(new BigDecimal(pis.getPISOutr().getPPIS()));
                    item.setValor_pis(new BigDecimal(pis.getPISOutr().getVPIS()));
                    item.setBase_calculo_pis(new BigDecimal(pis.getPISOutr().getVBC()));
                } else if (pis.getPISAliq() != null) {
                    item.setCst_pis(pis.getPISAliq().getCST());
                    item.setAliquota_pis(new BigDecimal(pis.getPISAliq().getPPIS()));
                    item.setValor_pis(new BigDecimal(pis.getPISAliq().getVPIS()));
                    item.setBase_calculo_pis(new BigDecimal(pis.getPISAliq().getVBC()));
                }

                if (cofins.getCOFINSOutr() != null) {
                    item.setCst_cofins(cofins.getCOFINSOutr().getCST());
                    item.setAliquota_cofins(new BigDecimal(cofins.getCOFINSOutr().getPCOFINS()));
                    item.setValor_cofins(new BigDecimal(cofins.getCOFINSOutr().getVCOFINS()));
                    item.setBase_calculo_cofins(new BigDecimal(cofins.getCOFINSOutr().getVBC()));
                } else if (cofins.getCOFINSAliq() != null) {
                    item.setCst_cofins(cofins.getCOFINSAliq().getCST());
                    item.setAliquota_cofins(new BigDecimal(cofins.getCOFINSAliq().getPCOFINS()));
                    item.setValor_cofins(new BigDecimal(cofins.getCOFINSAliq().getVCOFINS()));
                    item.setBase_calculo_cofins(new BigDecimal(cofins.getCOFINSAliq().getVBC()));
                }
                itens.add(item);
            }

            for (Nota_saida_item iten : itens) {
                iten.setId_nota_saida(nss.getId_nota_saida());
                SessaoController.defaultDao.itemNotaSaidaService.insert(iten);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }

    }

    private static void excluirRegistrosDeXMLSDePedidosRepetidos(Xml px) {

    }

	/**
	 * Records an nfeProc as a nota_saida with its xml row and items, unless a note with the same
	 * key already exists. Any exception is logged and the note is simply not stored.
	 */
	public static void NotaToSistema(TNfeProc notaCompleta, Pedido p, List<Pedido_item> itns, String xml)
			throws ParseException {
		try {
			Nota_saida nss;

			// Without a given order, the first line's xPed identifies it.
			if (p == null && notaCompleta.getNFe().getInfNFe().getDet().get(0).getProd().getXPed() != null)
				p = SessaoController.defaultDao.pedidoService.getByID(
						Integer.valueOf(notaCompleta.getNFe().getInfNFe().getDet().get(0).getProd().getXPed()),
						new Pedido());

			String chave = notaCompleta.getNFe().getInfNFe().getId().replace("NFe", "").trim();

			try {
				// Ja existe a nota NAO GRAVA NAD
				Integer existe = SessaoController.defaultDao.notaSaidaService
						.CustomQueryInteger("Select count(*) from nota_saida n where n.chave_acesso = '"
								+ chave.replace("'", "''") + "'");
				// A count of one or more stops the method. When the count query itself fails, the
				// insert goes ahead.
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

			ns.setTotal_pis(pisProdutos.stream().filter(pc -> pc.getPISAliq() != null)
					.map(m -> new BigDecimal(m.getPISAliq().getVPIS())).reduce(BigDecimal::add).orElse(BigDecimal.ZERO));

			ns.setTotal_cofins(cofinsProdutos.stream().filter(pc -> pc.getCOFINSAliq() != null)
					.map(m -> new BigDecimal(m.getCOFINSAliq().getVCOFINS())).reduce(BigDecimal::add)
					.orElse(BigDecimal.ZERO));

			// Protocolo de Autorização
			if (notaCompleta.getNFe().getInfNFe().getIde().getTpEmis().equals("1")) {

				// Online notes without protNFe are checked with SEFAZ, and take motive, date and
				// protocol only for an accepted status.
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
				// Contingency notes keep the protocol motive when one is present, and "Em
				// Contigência" otherwise.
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

			// The insert returns the stored note with its generated id, which every link below
			// uses.
			nss = SessaoController.defaultDao.notaSaidaService.insert(ns);

			// The order's nfce column is updated by SQL and again through merge, so both copies
			// agree.
			if (p != null) {
				p.setNfce(nss.getId_nota_saida());
				SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set nfce = "+nss.getId_nota_saida()+" where id_pedido = "+p.getId_pedido());
				SessaoController.defaultDao.pedidoService.mergenoreturn(p);
			}

			Xml xml2Inserido; 
			Xml novo = new Xml(nss.getId_nota_saida(), xml);
			if(p != null && p.getId_pedido() != null) novo.setId_pedido(p.getId_pedido());
			// The XML row is linked to both the note and the order.
			xml2Inserido = SessaoController.defaultDao.xmlService.insert(novo);
			excluirRegistrosDeXMLSDePedidosRepetidos(xml2Inserido);
			try {
				// An .sql file with the insert for this xml row is written next to the note's
				// files. Failures there are only reported.
				crirarInsertSQLXML(xml2Inserido, nss, novo);
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println("Erro ao criar arquivos de diretorio!");
			}
			// The note is merged again to store the xml row id in its xml field.
			nss.setXml(xml2Inserido.getId_xml().toString());
			SessaoController.defaultDao.notaSaidaService.merge(nss);

			// Items are written last, once the note id exists.
			gravarItensDaNota(notaCompleta, nss, itns);
		
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			System.out.println("SISTEMA NAO  GRAVOU A NFCE");
		}

	}
	
	/**
	 * Recria os itens de uma nota já gravada que ficou sem itens, a partir do XML guardado da nota
	 * e dos itens do seu pedido. Devolve true quando a nota passou a ter itens; sem XML, false.
	 */
	public static boolean criarNotaSaidaItemFromPedido(Nota_saida ns) throws Exception {
		// The parameter map binds :id in both the xml query and the item query.
		Map<String, Object> nota = new HashMap<>();
		nota.put("id", ns.getId_nota_saida());
		Xml xml = SessaoController.defaultDao.xmlService.SelectWithParameters("Select * from xml x where x.id_nota_saida = :id", new Xml(), nota);
		if (xml == null || xml.getXml() == null) {
			return false;
		}
		// The stored text must be a full nfeProc.
		TNfeProc notaCompleta = XmlNfeUtil.xmlToObject(xml.getXml(), TNfeProc.class);
		List<Pedido_item> itens = null;
		if (ns.getNum_pedido() != null && !ns.getNum_pedido().trim().isEmpty()) {
			Pedido p = SessaoController.defaultDao.pedidoService.getByID(Integer.valueOf(ns.getNum_pedido().trim()), new Pedido());
			if (p != null && p.getId_pedido() != null) {
				itens = new Pedido_item().ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(p), p);
			}
		}
		// Without an order or its items, gravarItensDaNota builds the items from the XML lines.
		gravarItensDaNota(notaCompleta, ns, itens);
		// Success means at least one item row exists afterwards, not that every line was written.
		return SessaoController.defaultDao.notaSaidaItemService.SelectWithParameters("Select * from nota_saida_item i where i.id_nota_saida = :id limit 1", new Nota_saida_item(), nota) != null;
	}

	/**
	 * Grava os itens (nota_saida_item) da nota nss a partir das linhas da nota autorizada e dos
	 * itens do pedido; sem itens do pedido, eles são montados das linhas do XML.
	 */
	private static void gravarItensDaNota(TNfeProc notaCompleta, Nota_saida nss, List<Pedido_item> itns) {
		List<Nota_saida_item> itens = new ArrayList<>();
		// Rebuilding from the XML produces one pedido item per line, with the product from cProd
		// and quantity, price and total from the line.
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
				// The order item is found with LIKE '%<nItemPed>', matching the trailing digits
				// kept by tratarNitemped. For example, nItemPed 345678 finds id_pedido_item
				// 12345678.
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

			// Items without id_pedido take it from their stored pedido_item.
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

			// Unit and total values come from the XML line whose nItemPed equals this item's
			// trimmed id, so the values on the note override the order's values.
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

			// nitemped stores the trimmed id as a number.
			item.setNitemped(Integer.parseInt(tratarNitemped(i.getId_pedido_item())));
			item.setXped(i.getId_pedido().toString());

			itens.add(item);

		}

		List<Det> deItns = notaCompleta.getNFe().getInfNFe().getDet();

		// Associa cada item ao nItem da nota pelo produto e valor total, sem repetir indices
		List<Integer> indicesUsados = new ArrayList<>();
		for (Nota_saida_item iten : itens) {
			for (Det di : deItns) {
				// Each item is paired with an unused nItem that has the same product and total.
				// The comparison uses the XML value's scale because BigDecimal.equals also
				// compares scale, so 10.5 and "10.50" match after setScale(2). Two identical lines
				// receive different nItem values, in order.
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
				// Discount comes from the line with this sequence, or with the same product when
				// unmatched. A missing vDesc makes new BigDecimal(null) throw, and the catch
				// records zero.
				iten.setDesconto(deItns.stream()
						.filter(pc -> iten.getSequencia() != null
								? pc.getNItem().equals(iten.getSequencia().toString())
								: pc.getProd().getCProd().equalsIgnoreCase(iten.getId_produto().toString()))
						.map(m -> new BigDecimal(m.getProd().getVDesc())).findFirst().orElse(BigDecimal.ZERO));
			} catch (Exception e) {
				iten.setDesconto(BigDecimal.ZERO);
			}

			try {
				// Extras follow the same rule: a line with no vOutro records zero.
				iten.setAcrescimo(deItns.stream().filter(pc -> pc.getNItem().equals(iten.getSequencia().toString()))
						.map(m -> new BigDecimal(m.getProd().getVOutro())).findFirst().orElse(BigDecimal.ZERO));
			} catch (Exception e) {
				iten.setAcrescimo(BigDecimal.ZERO);
			}

			// SETA STI
			Imposto ii = null;
			// The tax groups are taken from that same line, found by sequence or else by product.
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

			// ICMS values are copied only from groups 00 and 20; other groups leave the zeros set
			// above.
			if (ii != null) {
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

			// Each item is inserted as soon as its values are complete.
			Nota_saida_item nota_saida_item = SessaoController.defaultDao.itemNotaSaidaService.insert(iten);

		}
	}

	private static void crirarInsertSQLXML(Xml xml2Inserido, Nota_saida nss, Xml novo) throws IOException {
		
		
		// The folder follows the note's emission date, matching where its XML files were written.
		String pathMonth = OUtils.formataData(nss.getDt_emissao(), "MM_YYYY");
		 String pathDay = OUtils.formataData(nss.getDt_emissao(), "dd");
		List<Xml> xmls = new ArrayList<Xml>();
		xml2Inserido = null;
		if (xml2Inserido != null) {
			xmls.add(xml2Inserido);
			String saidaInsert = ControllerUtils.DIR_XML_NFCE + pathMonth + "\\"+pathDay+"\\"+ "INSERT_NOTA_" + nss.getNumero() + "_SERIE_"
					+ nss.getSerie() + "_PEDIDO_" + nss.getNum_pedido() + ".sql";
				List<String> insertSQL = SessaoController.defaultDao.xmlService.getInserts(xmls, "chefxml");
				for (String ins : insertSQL) {
					Files.write(Paths.get(saidaInsert), ins.getBytes(), StandardOpenOption.CREATE);
				}
			
			
		} else {
			// The statements are generated for novo and written to
			// INSERT_NOTA_<n>_SERIE_<s>_PEDIDO_<p>.sql.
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

	public static String trataFormas(String forma, Pedido_recebimento pr, TNFe.InfNFe.Pag.DetPag detPag) {
		// Maps the forma code of forma_quitacao to the tPag code: D to 01, CH to 02, CR to 05, N
		// to 99 and V to 11. A null forma makes the switch throw.
		switch (forma) {
		case "D":
			return "01";
		case "CR":
			return "05";
		case "CC":
			// CC gives 03 without a receipt or for administradora tipo "C", and 04 otherwise.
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
			// PIX or PX give 17 when the receipt has a TEF authorization and 20 otherwise.
			if (pr != null && pr.getNumero_autorizacao_tef() != null) {
				return "17";
			} else {
				return "20";
			}

		default:
			String desc2 = "";
			// Unknown codes return 99, with xPag set to the code itself when there is no receipt
			// and to the method's description when there is one.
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

		// Sends a cancellation event and returns ns with the cancellation fields set, or null when
		// the service rejects it or fails. On XML or file errors the partly updated ns is
		// returned.
		try {
			logger.info("CANCELAMENTO DA NOTA " + ns.getNumero() + " SERIE " + ns.getSerie() + " #" + ns.getId_nota_saida());
			String protocolo = ns.getProtocolo_autorizacao();
			String cnpj = SessaoController.empresaLogada.getCnpj().replace(".", "").replace("/", "").replace("-", "");

			Evento cancela = new Evento();
			// The key loses surrounding spaces and any dots before use.
			cancela.setChave(ns.getChave_acesso().trim().replace(".", ""));
			cancela.setProtocolo(protocolo);
			cancela.setCnpj(cnpj);
			cancela.setMotivo(motivo);
			cancela.setDataEvento(LocalDateTime.now());

			TEnvEvento enviEvento = CancelamentoUtil.montaCancelamento(cancela, SessaoController.configNFCE);

			logger.info("XML ENVIO");
			logger.info(XmlNfeUtil.objectToXml(enviEvento));
			// The event is sent to the NFC-e service configured in configNFCE.
			TRetEnvEvento retorno = Nfe.cancelarNfe(SessaoController.configNFCE, enviEvento, true, DocumentoEnum.NFCE);

			// RetornoUtil validates the response before the status checks below.
			RetornoUtil.validaCancelamento(retorno);
			logger.info("RETORNO");
			logger.info(XmlNfeUtil.objectToXml(retorno));

			retorno.getRetEvento().forEach(resultado -> {
				System.out.println("# Chave: " + resultado.getInfEvento().getChNFe());
				System.out.println("# Status: " + resultado.getInfEvento().getCStat() + " - " + resultado.getInfEvento().getXMotivo());
				System.out.println("# Protocolo: " + resultado.getInfEvento().getNProt());
			});

			// A batch status other than 128 stores the motive and throws; the catch then shows the
			// message and returns null.
			if (!"128".equals(retorno.getCStat())) {
				ns.setRetorno_motivo_cancelamento(retorno.getXMotivo());
				throw new NfeException("Status:" + retorno.getCStat() + " - Motivo:" + retorno.getXMotivo());
			}

			// Event status 573 marks ns cancelled and writes the raw event response, but does not
			// merge, so the caller has to persist ns.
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

			// Any event status other than 135 (or the 573 above) stores the motive and throws.
			if (!"135".equals(((TRetEvento) retorno.getRetEvento().get(0)).getInfEvento().getCStat())) {
				ns.setRetorno_motivo_cancelamento(((TRetEvento) retorno.getRetEvento().get(0)).getInfEvento().getXMotivo());
				throw new NfeException("Status: " + ((TRetEvento) retorno.getRetEvento().get(0)).getInfEvento().getCStat() + " - Motivo:"
						+ ((TRetEvento) retorno.getRetEvento().get(0)).getInfEvento().getXMotivo());
			}

			checarPastaInutlizadas();

			ns.setMotivo_cancelamento(motivo);
			ns.setSituacao("Nota Fiscal Cancelada");
			ns.setProtocolo_cancelamento(((TRetEvento) retorno.getRetEvento().get(0)).getInfEvento().getNProt());
			ns.setDt_cancelamento(new Date());

			SessaoController.defaultDao.notaSaidaService.merge(ns);

			// On 135, ns is merged and the procEvento file is written. Cancellation files are
			// overwritten (TRUNCATE_EXISTING) when the same note is cancelled again.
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

		// Builds a new contingency key from the note's current key. cUF (0–2), AAMM (2–6), series
		// (22–25) and number (25–34) are kept, the CNPJ comes from the company, and tpEmis becomes
		// 9.
		String cUF = ns.getChave_acesso().substring(0, 2);
		String AAMM = ns.getChave_acesso().substring(2, 4 + 2);

		String CNPJ = SessaoController.empresaLogada.getCnpj().replace("-", "").replace(".", "").replace("/", "").trim();
		String mod = "65";
		String serie = ns.getChave_acesso().substring(22, 25);
		String nNF = ns.getChave_acesso().substring(25, 34);
		String tpEmis = "9";
		// A new random cNF is drawn and its modulo11 check digit computed over the 43 digits.
		String cNF = OUtils.generateRandomDigits(8) + "";
		String cDV = modulo11(cUF + AAMM + CNPJ + mod + OUtils.completaComZerosEsquerda(serie, 3) + OUtils.completaComZerosEsquerda(nNF, 9) + tpEmis + cNF) + "";

		String chaveAcesso = (cUF + AAMM + CNPJ + mod + OUtils.completaComZerosEsquerda(serie, 3) + OUtils.completaComZerosEsquerda(nNF, 9) + tpEmis + cNF + cDV);
		// ide gets the new cNF and cDV, a dhCont equal to dhEmi, and the fixed justification, so
		// it matches the returned key.
		ide.setCDV(cDV);
		ide.setCNF(cNF);
		ide.setDhCont(ide.getDhEmi());
		ide.setXJust("SEM CONEXAO COM INTERNET/SERVICO FORA DE OPERACAO");

		return chaveAcesso;
	}

	private static void corrigirPedidoItemPorNotaSaidaItem(List<Nota_saida_item> itensNota, Pedido p) {

		// Recreates "Registrado" pedido_item rows from the note's items, with the same product,
		// quantity and unit price. Cost, fee, discount and extras are zero, the date is the order
		// opening, and the owner is the current user.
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
			// Total = price × quantity; for example, 2 × 7.50 gives 15.00.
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
		// Same emitter data as EMITENTE_DOIS, but returned instead of stored.
		TNFe.InfNFe.Emit emit = new TNFe.InfNFe.Emit();
		emit.setCNPJ(SessaoController.empresaLogada.getCnpj().replace(".", "").replace("/", "").replace("-", "").trim());
		emit.setXNome(OUtils.removeAcentos(SessaoController.empresaLogada.getRazao_social()).trim());
		emit.setXFant(OUtils.removeAcentos(SessaoController.empresaLogada.getNome_fantasia()).trim());

		//// Endereço////
		TEnderEmi enderEmit = new TEnderEmi();
		enderEmit.setXLgr(OUtils.removeAcentos(SessaoController.empresaLogada.getLogradouro()).trim());
		enderEmit.setNro(SessaoController.empresaLogada.getNumero().trim());
		// A company without a complement gets "S/C".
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
			// Builds the contingency QR code and consultation URL only when infNFeSupl is absent.
			// It reads the signature digest, so the batch has to be signed first.
			if (((TNFe) enviNFe.getNFe().get(0)).getInfNFeSupl() == null) {
				String url = WebServiceUtil.getUrl(SessaoController.configNFCE, DocumentoEnum.NFCE, ServicosEnum.URL_QRCODE);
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
			// On any failure the same build is tried again; if the hash step fails there, an empty
			// QR code is stored.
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

	public static String xmlToString(String filePath) {
		StringBuilder contentBuilder = new StringBuilder();

		// Reads the file as UTF-8 and rejoins the lines with "\n". A read error returns whatever
		// was read before it.
		try (Stream<String> stream = Files.lines(Paths.get(filePath), StandardCharsets.UTF_8)) {
			stream.forEach(s -> contentBuilder.append(s).append("\n"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return contentBuilder.toString();

	}

	public static Boolean inutilizarNFCe(String motivo,String notaIncio,String notaFim,String seriee) throws JAXBException {
		 // Voids the number range notaIncio..notaFim in the given series and returns true only for
		 // status 102.
		 try {
			 SimpleDateFormat dateFormat       = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
			criarIDInutilizacao(motivo,notaIncio,notaFim);
			//Informe o CNPJ
			String cnpj = SessaoController.empresaLogada.getCnpj().replace(".", "").replace("/", "").replace("-", "").trim();
			//Informe a Serie
			int serie = Integer.parseInt(OUtils.completaComZerosEsquerda(seriee, 3));
			//Informe o Numero da Primeira nota a ser inutilizada 
			int numeroInicial=Integer.parseInt(notaIncio);
			//Informe o Numero da Ultima nota a ser inutilizada
			int numeroFinal=Integer.parseInt(notaFim);
			//Informe o Motivo
			String justificativa = motivo;
			LocalDateTime dataCancelamento = LocalDateTime.now();
		 
			
			// Series is padded and then parsed back to an int, so "001" and "1" both give 1.
			TInutNFe inutNFe = InutilizacaoUtil.montaInutilizacao(DocumentoEnum.NFCE,cnpj, serie, numeroInicial,
					numeroFinal, justificativa, dataCancelamento,SessaoController.configNFCE);
			
			
	        checarPastaInutlizadas();
                                        String xmlEnvio = XmlNfeUtil.objectToXml(inutNFe);
                                        // The request is saved as
                                        // INUTILIZACAO_ANTES_ENVIO_<ini>_a_<fim>.xml before it is
                                        // sent.
                                        Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE_INUTILIZADAS+"INUTILIZACAO_ANTES_ENVIO_"+notaIncio+"_a_"+notaFim+".xml"), xmlEnvio.getBytes(), StandardOpenOption.CREATE);
                                        
                                        // Sent to the NFC-e service of configNFCE, then validated
                                        // by RetornoUtil.
                                        TRetInutNFe retorno = Nfe.inutilizacao(SessaoController.configNFCE, inutNFe, DocumentoEnum.NFCE, true);

                                        //Valida e Processa os Dados de Retorno.
                                        RetornoUtil.validaInutilizacao(retorno);

                                        Notas_inutilizadas inut =  new Notas_inutilizadas();
                                        inut.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                                        // Status 102 stores a Notas_inutilizadas row from the
                                        // response, with the current time as fallback when the
                                        // receipt date does not parse, and writes the response
                                        // XML.
                                        if (retorno.getInfInut().getCStat().equals("102")) {
                                            inut.setAmbiente(Integer.parseInt(retorno.getInfInut().getTpAmb()));
                                            inut.setStatus(retorno.getInfInut().getCStat());
                                            inut.setMotivo(retorno.getInfInut().getXMotivo());



                                            inut.setEstado(retorno.getInfInut().getCUF());
                                            inut.setAno(Integer.parseInt(retorno.getInfInut().getAno()));
                                            inut.setCnpj(retorno.getInfInut().getCNPJ());
                                            inut.setModelo("65");
                                            inut.setSerie(retorno.getInfInut().getSerie());
                                            inut.setNota_inicial(Integer.parseInt(retorno.getInfInut().getNNFIni()));
                                            inut.setNota_final(Integer.parseInt(retorno.getInfInut().getNNFFin()));
                                            try {
                                                inut.setData_recebimento(dateFormat.parse(retorno.getInfInut().getDhRecbto()));
                                            } catch (Exception e) {
                                                inut.setData_recebimento(new Date());
                                            }

                                            inut.setProtocolo(retorno.getInfInut().getNProt());

                                            SessaoController.defaultDao.notasInutilizadasService.insert(inut);



                                            //Cria Objeto de ProcInutilizacao
                                            InutilizacaoUtil.criaProcInutilizacao(SessaoController.configNFCE, inutNFe, retorno);
                                            checarPastaInutlizadas();
                                            String xml =   XmlNfeUtil.objectToXml(retorno);
                                            Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE_INUTILIZADAS+"INUTILIZACAO_"   + retorno.getInfInut().getSerie()+"_"+notaIncio+"_a_"+notaFim+".xml"),xml.getBytes() , StandardOpenOption.CREATE);
                                            
                                            
                                             try{
                                                 // A second row, built by montarObjectoInutilizacao,
                                                 // is also inserted. If that insert fails, its data
                                                 // is logged as JSON.
                                                 Notas_inutilizadas ni =   montarObjectoInutilizacao(inut, justificativa, retorno,notaIncio,notaFim);
                                                 SessaoController.defaultDao.notasInutilizadasService.insert(ni);
                                            }catch(Exception e){
                                                LogUtils.error(e);
                                                System.err.println("Erro ao salvar a nota inutilizada");
                                                
                                                        Notas_inutilizadas ni =   montarObjectoInutilizacao(inut, justificativa, retorno,notaIncio,notaFim);
                                                        LogUtils.error("Dados da Inutilizacao que não foram Salvos!\n"+new Gson().toJson(ni));
                                            }
                                            
                                        
                                            return true;
                                        }else { 
                                            // Any other status is shown to the operator and
                                            // returns false.
                                            JOptionPane.showMessageDialog(null, retorno.getInfInut().getCStat()+": "+retorno.getInfInut().getXMotivo());
                                            return false;
                                        }				
			
		} catch (NfeException ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage());
			logger.error(ex);
			return false;
		} catch (IOException ex) {
			logger.error(ex);
			return false;
		}
	}

	
	private static Notas_inutilizadas montarObjectoInutilizacao(Notas_inutilizadas inut, String justificativa, TRetInutNFe retorno,String notaIncio,String notaFim) throws NumberFormatException {
            // Builds the record from the request data: status fixed at 102, the given
            // justification, environment and state from configNFCE, the typed number range and the
            // current time as receipt date.
            Notas_inutilizadas ni=new Notas_inutilizadas();
            ni.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            ni.setAno(inut.getAno());
            ni.setAmbiente(Integer.parseInt(SessaoController.configNFCE.getAmbiente().getCodigo()));
            ni.setStatus("102");
            ni.setMotivo(justificativa);
            ni.setEstado(SessaoController.configNFCE.getEstado().getCodigoUF());
            ni.setCnpj(inut.getCnpj());
            ni.setModelo("65");
            ni.setSerie(retorno.getInfInut().getSerie());
            ni.setNota_inicial(Integer.parseInt(notaIncio));
            ni.setNota_final(Integer.parseInt(notaFim));
            ni.setSerie(retorno.getInfInut().getSerie());
            ni.setData_recebimento(new Date());
            ni.setProtocolo(retorno.getInfInut().getNProt());
            return ni;
        }


	public static  String criarIDInutilizacao(String motivo,String numeroInicial,String numeroFinal) throws NfeException{

            // Builds the voiding Id: "ID" + cUF(2) + year(2) + CNPJ(14) + "65" + series(3) +
            // first(9) + last(9), 43 characters in all. Only the Id string is returned.
            TInutNFe inutNFe = new TInutNFe();
            inutNFe.setVersao("4.00");
            TInutNFe.InfInut infInut = new TInutNFe.InfInut();
            String serieTamanhoMaximo= OUtils.completaComZerosEsquerda(SessaoController.parametroNFCE.getSerie().toString().replace(" ", ""), 3);
            String numeroInicialTamanhoMaximo= OUtils.completaComZerosEsquerda(numeroInicial.replace(" ", ""), 9);
            String numeroFinalTamanhoMaximo= OUtils.completaComZerosEsquerda(numeroFinal.replace(" ", ""), 9);

            // Series 1 with numbers 10 to 12 ends the Id with ...65001000000010000000012.
            infInut.setId("ID" + SessaoController.parametroNFCE.getEstado().getCodigoUF() + getAno() + SessaoController.empresaLogada.getCnpj().replace(".", "").replace("/", "").replace("-", "").trim()+ "65"+serieTamanhoMaximo+numeroInicialTamanhoMaximo+numeroFinalTamanhoMaximo);
            infInut.setTpAmb(SessaoController.parametroNFCE.getAmbiente().getCodigo());
            infInut.setXServ("INUTILIZAR");
            // The infInut fields are sliced back out of the Id, and Integer.valueOf removes
            // leading zeros from series and numbers.
            infInut.setCUF(infInut.getId().substring(2, 4));
            infInut.setAno(infInut.getId().substring(4, 6));
            infInut.setCNPJ(infInut.getId().substring(6, 20));
            infInut.setMod("65");
            infInut.setSerie(Integer.valueOf(infInut.getId().substring(22, 25)).toString());
            infInut.setNNFIni(Integer.valueOf(infInut.getId().substring(25, 34)).toString());
            infInut.setNNFFin(Integer.valueOf(infInut.getId().substring(34, 43)).toString());
            infInut.setXJust(motivo);
            inutNFe.setInfInut(infInut);
            return    "ID" + SessaoController.parametroNFCE.getEstado().getCodigoUF() + getAno() + SessaoController.empresaLogada.getCnpj().replace(".", "").replace("/", "").replace("-", "").trim()+ "65"+serieTamanhoMaximo+numeroInicialTamanhoMaximo+numeroFinalTamanhoMaximo;
        }
		
	//Ano com 2 digitos
	public static String getAno() {
	    // The current year is taken from the JVM clock and zone.
	    Calendar cal = Calendar.getInstance ();
	    cal.setTime (new Date ());
	    String ano=(cal.get (Calendar.YEAR) + "");
	    // Returns the last two digits of a four-digit year.
	    return ano.substring(2, 4);
	}
	
	public static int modulo11(String chave) {
		// Check digit of an access key. Digits are weighted 2 to 9 from the right, repeating, and
		// the remainder r of the sum mod 11 gives 11 - r, or 0 when r is 0 or 1. Example: "1234"
		// weighs 4×2 + 3×3 + 2×4 + 1×5 = 30, 30 mod 11 = 8, so the digit is 3. Characters are read
		// as c - 48, so the input must contain digits only.
		int total = 0;
		int peso = 2;
		for (int i = 0; i < chave.length(); i++) {
			total += (chave.charAt((chave.length() - 1) - i) - 48) * peso;
			peso++;
			if (peso == 10) {
				peso = 2;
			}
		}
		int resto = total % 11;
		return ((resto == 0) || (resto == 1)) ? 0 : (11 - resto);
	}

	public static TRetConsSitNFe consultarNota(Nota_saida ns) {
		TRetConsSitNFe retorno =null;
		try {
                    
                    logger.info("CONSULTANDO CHAVE DE ACESSO "+ns.getChave_acesso());
                    
                     
                     // Queries SEFAZ by the note's key. A query or logging failure returns null.
                     retorno = Nfe.consultaXml(SessaoController.configNFCE, ns.getChave_acesso(),DocumentoEnum.NFCE);
                     logger.info(XmlNfeUtil.objectToXml(retorno));
		}catch (NfeException | JAXBException ex) { 
			logger.error(ex);
		}
		return retorno;
	}


	private static TRetConsSitNFe processarConsultaNFCETimeOut(TNFe.InfNFe infNFe) {
                try {
                      logger.info("CONSULTANDO NFCE NA SEFAZ PARA VER SE HOUVE TRANSMISSÂO");
                        // The key is the Id without its "NFe" prefix. Any error, including a new
                        // timeout, returns null.
                        TRetConsSitNFe retornoC = Nfe.consultaXml(SessaoController.configNFCE, infNFe.getId().substring(3),DocumentoEnum.NFCE);
                        
                        logger.info(retornoC !=null?retornoC.getCStat()+" - "+retornoC.getXMotivo():"RETORNO DA CONSULTA VEIO NULO");;
                        return retornoC;
                } catch (Exception e) {
                        logger.error(e);
                        e.printStackTrace();
                }
                return null;
        }


	private static String recriarXML(Nota_saida ns) {
			 // Rebuilds and signs a contingency note for ns from its order when no XML was stored.
			 // The signed batch is saved as an xml row linked to note and order, as an .sql insert
			 // file and as a timestamped file, and its text is returned. An empty string means
			 // marshalling failed.
			 TNFe nfe = new TNFe();
			 TNFe.InfNFe infNFe = new TNFe.InfNFe();
			 infNFe.setId("NFe" + ns.getChave_acesso());
			 infNFe.setVersao("4.00");
			
			if (SessaoController.parametroNFCE.getInformarResponsavelTecnico()) {
				infNFe.setInfRespTec(getResponsavelTecnico());
			}
			
			 adicionarPessoasAutorizadasABaixarXML(infNFe);
			
			 System.out.println("MONTANDO DADOS DA IDE");
			 
			 // The key pieces come from the stored key, while series and number come from the
			 // note's own fields.
			 String Cuf =      ns.getChave_acesso().substring(0,2); 				
			 String AAMM = ns.getChave_acesso().substring(2,6);
			 System.out.println("AM: "+AAMM);
			 String CNPJ = SessaoController.empresaLogada.getCnpj().replace("-","").replace(".","").replace("/", "").trim(); 
			 String mod= "65";				
			 String serie = ns.getSerie(); 
			 String nNF =ns.getNumero(); 
			 // For a 44-digit key, position length-10 is tpEmis (34), length-9 to length-1 is cNF,
			 // and the last character is cDV.
			 String tpEmis =ns.getChave_acesso().substring(ns.getChave_acesso().length()-10,ns.getChave_acesso().length()-9); 			
			 String cNF =ns.getChave_acesso().substring(ns.getChave_acesso().length()-9,ns.getChave_acesso().length()-1); 
			 String cDV = ns.getChave_acesso().substring(ns.getChave_acesso().length()-1,ns.getChave_acesso().length()); 
			 String codigoMunicipioEmitente = SessaoController.defaultDao.cidadeService.CustomQueryString("select codigo from cidade where id_cidade = "+SessaoController.empresaLogada.getId_cidade());
			 String MunicipioEmitente =  SessaoController.defaultDao.cidadeService.CustomQueryString("select nome from cidade where id_cidade = "+SessaoController.empresaLogada.getId_cidade());
                         String UFEmitente =  SessaoController.defaultDao.cidadeService.CustomQueryString("select uf from estado where id_estado = "+SessaoController.empresaLogada.getId_estado());
			
			 // The order is read by the note's num_pedido, and its receipts feed PAGAMENTO_SETE.
			 Pedido p =    SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from pedido p where p.id_pedido ="+ns.getNum_pedido(), new Pedido());

			 List<Pedido_item> itens =    new ArrayList<>();
			itens = new Pedido_item().ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(p),p);
			 List<Pedido_recebimento> recs =  SessaoController.defaultDao.pedidoRecebimentoService.customSelect("Select * from pedido_recebimento where id_pedido = "+p.getId_pedido()+" and status = 'Recebido'", new Pedido_recebimento());
			 // Folders here use dt_digitacao rather than dt_emissao.
			 String pathMonth =    OUtils.formataData(ns.getDt_digitacao(), "MM_YYYY");
			 String pathDay =  OUtils.formataData(ns.getDt_digitacao(), "dd");

			
			 // reemissao true forces tpEmis 9 at the stored emission date, with dhCont and the
			 // justification filled in.
			 TNFe.InfNFe.Ide ide =   IDE_UM(cNF, mod, serie, nNF, codigoMunicipioEmitente, cDV, infNFe,  ns.getDt_emissao(),true); 
 

			 System.out.println("MONTANDO DADOS DO EMITENTE");

			 EMITENTE_DOIS(CNPJ, codigoMunicipioEmitente, MunicipioEmitente, UFEmitente, infNFe);
			 
			  System.out.println("MONTANDO ITENS");

			 try {
                                        LIST_DET_QUATRO(p, infNFe, itens,false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			 

			 System.out.println("MONTANDO TOTAL");

			 TOTAL_CINCO(itens, p, infNFe);

			 System.out.println("MONTANDO TRANSPORTADORA");

			 TRANSPORTADORA_SEIS(infNFe);

			 System.out.println("MONTANDO PAGAMENTO");

			 PAGAMENTO_SETE(recs, infNFe);

			 System.out.println("MONTANDO INF ADICIONAL do PEDIDO "+p.getId_pedido());
			 System.out.println("A ORIGEM DELE È NULA? "+(p.getOrigem()==null));
                          
                        if(p.getOrigem()==null ) {
                           INFORMACOES_ADICIONAIS_OITO(infNFe, p, ns.getNumero());
                        }else {
                            infNFe.setInfAdic(null);
                        }

                            System.out.println("VAI VER SE  È DO IFOOD!!!!!!!!!!!");
                        System.out.println("DESCONTO DO IFOOD "+p.getDesconto_ifood().doubleValue());
                        System.out.println("TOTAL DO PEDIDO "+p.getTotal_pedido().doubleValue());
                        System.out.println("È MAIOR ? "+(p.getDesconto_ifood().doubleValue() > p.getTotal_pedido().doubleValue())); 
			 if(p.getOrigem()!=null && p.getOrigem().equalsIgnoreCase("IFOOD") && p.getDesconto_ifood().doubleValue() > p.getTotal_pedido().doubleValue() ) {
					System.out.println("PEDIDO È DO IFOOD!!!!!!!!!!!");
					
					 tratarNotaIfood(infNFe, p); 
				}
			 
			 nfe.setInfNFe(infNFe);
			
			 TEnviNFe enviNFe = new TEnviNFe();
			 enviNFe.setVersao("4.00");
			 enviNFe.setIdLote("1");
			 enviNFe.setIndSinc("1");
			 enviNFe.getNFe().add(nfe);
			
			 String qrCode = "";
			try {
                                        
				 System.out.println("MONTANDO E ASSSINANDO XML");
					String pathXMLTemp = "";  
					byte[] exML =  XmlNfeUtil.criaNfeProc(enviNFe,enviNFe).getBytes();
					 pathXMLTemp =  ControllerUtils.DIR_XML_NFCE+ pathMonth+"\\"+pathDay+"\\NOTA_"+ns.getNumero()+"_SERIE_"+serie+"_Temp.xml"; 
					Files.write(Paths.get(pathXMLTemp), exML , StandardOpenOption.CREATE); 
					
					
					// Signed without schema validation (false).
					enviNFe =  Nfe.montaNfe(SessaoController.configNFCE, enviNFe, false); 
					
                                        String url = WebServiceUtil.getUrl(SessaoController.configNFCE, DocumentoEnum.NFCE, ServicosEnum.URL_QRCODE);
                                        System.out.println("URL:::::::::::::::"+url);
                                        
                                        String chave = infNFe.getId().substring(3);
				// The QR form follows the ide's tpEmis, which is 9 on this path.
				if (ide.getTpEmis().equals("9")) {
					qrCode = NFCeUtil.getCodeQRCodeContingencia(
									chave,
									SessaoController.parametroNFCE.getAmbiente().getCodigo(),
									ide.getDhEmi(),
									infNFe.getTotal().getICMSTot().getVNF(),
									Base64.getEncoder().encodeToString(enviNFe.getNFe().get(0).getSignature().getSignedInfo().getReference().getDigestValue()),
									SessaoController.parametroNFCE.getToken(),
									SessaoController.parametroNFCE.getCsc(),
									url);
				}else {
					qrCode = NFCeUtil.getCodeQRCode(
									chave,
									SessaoController.parametroNFCE.getAmbiente().getCodigo(),
									SessaoController.parametroNFCE.getToken(),
									SessaoController.parametroNFCE.getCsc(),
									url);
				}
				
				 
					


			} catch (NfeValidacaoException e) {
				e.printStackTrace();
			} catch (JAXBException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NfeException e) {
				e.printStackTrace();
			}

			 TNFe.InfNFeSupl infNFeSupl = new TNFe.InfNFeSupl();
			 infNFeSupl.setQrCode(qrCode);
			try {
				infNFeSupl.setUrlChave(WebServiceUtil.getUrl(SessaoController.configNFCE,DocumentoEnum.NFCE, ServicosEnum.URL_CONSULTANFCE));
			} catch (Exception e) {
				e.printStackTrace();
			}
			enviNFe.getNFe().get(0).setInfNFeSupl(infNFeSupl);
			 String saida  ="";
				
				
			try {
				String pathXMLTemp = ControllerUtils.DIR_XML_NFCE+ pathMonth+"\\"+pathDay+"\\NOTA_"+ns.getNumero()+"_SERIE_"+serie+"_CHAVE_"+ns.getChave_acesso()+"_Temp_ANTES_ENVIO_"+OUtils.formataData(new Date(), "dd_MM_YYYY_HH_mm_ss")+".xml"; 
				saida =  XmlNfeUtil.objectToXml(enviNFe);
				Files.write(Paths.get(pathXMLTemp), (saida).getBytes(), StandardOpenOption.CREATE);
				
				 Xml xmlI = new Xml();
                                                xmlI.setId_nota_saida(ns.getId_nota_saida());
                                                xmlI.setXml(saida);
                                                if (p!=null && p.getId_pedido()!=null) {
                                                	xmlI.setId_pedido(p.getId_pedido());
                                                }
					
				// The xml row is inserted before the note is updated, and its id then goes into
				// the note's xml field.
				Xml xmlA  = SessaoController.defaultDao.xmlService.insert(xmlI); 
				
				//excluir outros registros na base para o mesmo id_pedido
				excluirRegistrosDeXMLSDePedidosRepetidos(xmlA);
				
				List<Xml> xmls = new ArrayList<>();
				xmls.add(xmlA);
				
				// The .sql file name includes number, series and order, matching the one
				// NotaToSistema writes.
				String saidaInsert = ControllerUtils.DIR_XML_NFCE+ pathMonth+"\\"+pathDay+"\\INSERT_NOTA_"+ns.getNumero()+"_SERIE_"+ns.getSerie()+"_PEDIDO_"+ns.getNum_pedido()+".sql";
				List<String> insertSQL = SessaoController.defaultDao.xmlService.getInserts(xmls, "chefxml");
				for (String ins : insertSQL) {
					Files.write(Paths.get(saidaInsert), (ins).getBytes(), StandardOpenOption.CREATE);
				}
				
                                                ns.setXml(xmlA.getId_xml().toString());
                                                SessaoController.defaultDao.notaSaidaService.merge(ns); 
				} catch (Exception e) {
					e.printStackTrace();
				}
			return saida;
		
	}

    private static void tratarNotaIfood(TNFe.InfNFe infNFe, Pedido p) {

        // Moves each item's vOutro into its price: vUnCom = vProd + vOutro, then vProd = vUnCom ×
        // qCom, and vOutro is cleared. Example with qCom 1.0000: vProd 20.00 and vOutro 2.50 give
        // vUnCom 22.50 and vProd 22.50. vNF and vDesc stay unchanged.
        BigDecimal totalProdutos = BigDecimal.ZERO;

        for (TNFe.InfNFe.Det d : infNFe.getDet()) {
            /* pegar todos os totais dos produtos */

            BigDecimal current = (new BigDecimal(d.getProd().getVProd())).add(new BigDecimal(d.getProd().getVOutro() == null ? "0.00" : d.getProd().getVOutro()));

            System.out.println("TOTAL DO PRODUTO " + d.getProd().getXProd() + " : " + current);

            // Values are truncated to cents, and vUnTrib copies vUnCom.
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
        // The total vOutro becomes 0.00 and the total vProd becomes the sum of vProd + vOutro
        // across items.
        infNFe.getTotal().getICMSTot().setVOutro("0.00");

        System.out.println("V OUTRO " + infNFe.getTotal().getICMSTot().getVOutro());
        infNFe.getTotal().getICMSTot().setVProd((totalProdutos.setScale(2, RoundingMode.DOWN)).toString());
        System.out.println("V PROD " + infNFe.getTotal().getICMSTot().getVProd());
    }

    public static Boolean EmitirNFCeCorrigeProblemaPOS(Pedido p, String numNF, List<Pedido_recebimento> recs, Object obj, Boolean ignorarSistemaUnico, Boolean imprimirNota) {

        if (imprimirNota == null) {
            imprimirNota = true;
        }

        // Builds a contingency note dated at the order opening: key month, folders and dhEmi all
        // come from dt_abertura. Unlike EmitirNFCe it runs no duplicate, customer or print checks,
        // calls DESTINATARIO_TRES once and always uses PAGAMENTO_SETE.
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

        String AAMM = OUtils.formataData(dtEmissao, "yy MM").trim().replace(" ", "");

        String CNPJ = SessaoController.empresaLogada.getCnpj().replace("-", "").replace(".", "").replace("/", "").trim();

        String mod = "65";

        String serie = SessaoController.parametroNFCE.getSerie().toString();

        String nNF = numNF;

        System.out.println("NUMERO DA NFCE-------------------------" + numNF);

        String tpEmis = tipoEnvioNota;

        String cNF = OUtils.generateRandomDigits(8) + "";

        String cDV = modulo11(cUF + AAMM + CNPJ + mod + OUtils.completaComZerosEsquerda(serie, 3) + OUtils.completaComZerosEsquerda(nNF, 9) + tpEmis + cNF) + "";

        String chaveAcesso = cUF + AAMM + CNPJ + mod + OUtils.completaComZerosEsquerda(serie, 3) + OUtils.completaComZerosEsquerda(nNF, 9) + tpEmis + cNF + cDV;

        System.out.println("CHAVE " + chaveAcesso);

        String codigoMunicipioEmitente = SessaoController.defaultDao.cidadeService.CustomQueryString("select codigo from cidade where id_cidade = " + SessaoController.empresaLogada.getId_cidade());

        String MunicipioEmitente = SessaoController.defaultDao.cidadeService.CustomQueryString("select nome from cidade where id_cidade = " + SessaoController.empresaLogada.getId_cidade());

        String UFEmitente = SessaoController.defaultDao.cidadeService.CustomQueryString("select uf from estado where id_estado = " + SessaoController.empresaLogada.getId_estado());

        icmsProdutos = new ArrayList<>();
        pisProdutos = new ArrayList<>();
        cofinsProdutos = new ArrayList<>();

        System.out.println("MONTANDO ITENS");

        try {
            clienteInformado = false;
            TNFe nfe = new TNFe();
            TNFe.InfNFe infNFe = new TNFe.InfNFe();

            infNFe.setId("NFe" + chaveAcesso);
            infNFe.setVersao("4.00");

            if (SessaoController.parametroNFCE.getInformarResponsavelTecnico()) {
                infNFe.setInfRespTec(getResponsavelTecnico());
            }

            adicionarPessoasAutorizadasABaixarXML(infNFe);

            // reemissao true forces tpEmis 9 with dhCont at the opening time, matching the 9 in
            // the key.
            TNFe.InfNFe.Ide ide = IDE_UM(cNF, mod, serie, nNF, codigoMunicipioEmitente, cDV, infNFe, dtEmissao, true);
            EMITENTE_DOIS(CNPJ, codigoMunicipioEmitente, MunicipioEmitente, UFEmitente, infNFe);
            DESTINATARIO_TRES(p, infNFe, obj);
            LIST_DET_QUATRO(p, infNFe, itens, false);
            TOTAL_CINCO(itens, p, infNFe);
            TRANSPORTADORA_SEIS(infNFe);
            PAGAMENTO_SETE(recs, infNFe);

            if (p.getOrigem() == null) {
                INFORMACOES_ADICIONAIS_OITO(infNFe, p, numNF);
            } else {
                infNFe.setInfAdic(null);
            }

            if (p.getOrigem() != null && p.getOrigem().equalsIgnoreCase("IFOOD")) {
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

            final byte[] exML = XmlNfeUtil.criaNfeProc(enviNFe, enviNFe).getBytes();

            try {
                String pathXMLTemp = ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + numNF + "_SERIE_" + serie + "_Temp.xml";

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

            String chave = infNFe.getId().substring(3);
            System.out.println("CHANGE INFNFE " + chave);

            // The QR code always uses the contingency form, which needs the signed batch's digest.
            String qrCode = NFCeUtil.getCodeQRCodeContingencia(chave, SessaoController.parametroNFCE.getAmbiente().getCodigo(), ide.getDhEmi(), infNFe.getTotal().getICMSTot().getVNF(), Base64.getEncoder().encodeToString(((TNFe) enviNFe.getNFe().get(0)).getSignature().getSignedInfo().getReference().getDigestValue()), SessaoController.parametroNFCE.getToken(), SessaoController.parametroNFCE.getCsc(), url);

            TNFe.InfNFeSupl infNFeSupl = new TNFe.InfNFeSupl();
            infNFeSupl.setQrCode(qrCode);
            infNFeSupl.setUrlChave(WebServiceUtil.getUrl(SessaoController.configNFCE, DocumentoEnum.NFCE, ServicosEnum.URL_CONSULTANFCE));

            ((TNFe) enviNFe.getNFe().get(0)).setInfNFeSupl(infNFeSupl);

            // Recording, numbering and printing go through emiteDocumentoContigencia, which
            // returns true when nothing throws.
            status = emiteDocumentoContigencia(p, numNF, pathMonth, pathDay, itens, status, serie, nNF, enviNFe, url, qrCode, imprimirNota);
        } catch (NfeException ex) {
            logger.error(ex);

            ex.printStackTrace();

            JOptionPane.showMessageDialog(null, ex.getMessage());

            System.out.println("TYPE 1" + ex.getMessage());

            System.out.println(ex.getCause());


            // An unreachable host switches the session to offline contingency and calls EmitirNFCe
            // with default flags; that result is discarded.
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

        SessaoController.consumidor = null;
        dest = null;

        return status;
    }

    private static void adicionarPessoasAutorizadasABaixarXML(TNFe.InfNFe infNFe) {

        try {
            // Replaces autXML with the accountant's CNPJ and/or CPF when each passes OUtils
            // validation, stripped of punctuation and spaces, so there are at most two entries.
            // Clearing first means repeated calls on the same infNFe give the same list, and any
            // error leaves it empty.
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
        // Reprints a stored note from its latest xml row, the one with the highest id_xml.
        Pedido p = SessaoController.defaultDao.pedidoService.getByID(Integer.parseInt(ns.getNum_pedido()), new Pedido());

        Pedido_item pi = new Pedido_item();
        List<Pedido_item> itens = pi.ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(p), p);

        String xmll = SessaoController.defaultDao.xmlService.CustomQueryString("Select xml from xml where id_nota_saida = " + ns.getId_nota_saida() + " ORDER BY id_xml desc LIMIT 1;");

        // A copy of the stored text is written as NFCE_<numero>.xml in the NFC-e folder when the
        // exists check fails.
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

            // reimpressao true keeps ImprimirNFCe from recording the note again, and the empty url
            // makes it look up the QR URL.
            ImprimirNFCe(ns.getQr_code(), url, nfe, p, itens, xmll, true, true, null);
        } catch (Exception ex) {
            logger.error(ex);
        }
    }

    public static String tratarNitemped(Integer idPedidoItem) {

        // Keeps at most the last six digits: 12345678 gives "345678", and 4321 stays "4321". A
        // null id throws.
        if (idPedidoItem.toString().length() > 6) {

            return idPedidoItem.toString().substring(idPedidoItem.toString().length() - 6);
        } else {

            return idPedidoItem.toString();
        }
    }

    public static boolean validaCliente(Pedido pedido) {

        // Returns true when the order's customer cannot be used (no id, or a name under two
        // characters), but only in production with NFC-e active; elsewhere it returns false.
        Cliente cliente = SessaoController.defaultDao.clienteDao.clientePorID(pedido.getId_cliente());

        if (SessaoController.tipoSistema.equals("Produção") && SessaoController.parametroNFCE != null && SessaoController.parametroNFCE.getAtivo()) {

            if (cliente.getId_cliente() == null || cliente.getNome().length() < 2) {

                return true;

            }

        }

        return false;
    }

    private static TInfRespTec getResponsavelTecnico() {

        // A new group with the fixed contact values below is built on every call.
        TInfRespTec saida = new TInfRespTec();

        saida.setCNPJ("00000000000000");
        saida.setEmail("suporte@responsavel.example");
        saida.setFone("00000000000");
        saida.setXContato("Responsavel Tecnico");

        return saida;
    }

    public static void setOffLabel(Boolean bol) {
        // Controls whether EmitirNFCe and the error paths show JOptionPane dialogs.
        offlabel = bol;
    }

    public static Map<String, String> extrairDadosChaveAcesso(String chave) {
        // Splits a 44-digit key into its fields. Any other length throws IllegalArgumentException.
        if (chave != null && chave.length() == 44) {
            Map<String, String> dados = new HashMap<>();
            dados.put("cUF", chave.substring(0, 2));
            dados.put("dataAAMM", chave.substring(2, 6));
            dados.put("CNPJ", chave.substring(6, 20));
            dados.put("modelo", chave.substring(20, 22));
            // Series and number lose their leading zeros: series "001" becomes "1" and number
            // "000000123" becomes "123".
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

        // Number and series must be digits only; anything else throws before the database is
        // touched.
        if (!ehNumerico(numero) || !ehNumerico(serie)) {
            throw new IllegalArgumentException("Número ou série da nota inválidos.");
        }

        // An existing model-65 note with the same number and series is deleted together with its
        // items and receivables, and NotaToSistema then records the XML.
        String sql = "select * from nota_saida where numero = " + numero + " and serie = " + serie + " and modelo = 65";
        Nota_saida notaSalva = SessaoController.defaultDao.notaSaidaService.getByIDCustomQuery(sql, new Nota_saida());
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
            // Failures while deleting items or receivables do not stop the deletion of the note
            // itself.
            SessaoController.defaultDao.notaSaidaService.delete(notaSalva);
            System.out.println("Removi a nota do banco de dados.");
        }

        // With a pedido, its items are loaded and passed on; without one, gravarItensDaNota
        // rebuilds them from the XML lines.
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

        // The order comes from the first line's xPed when it is numeric.
        String xPed = (nfce.getNFe().getInfNFe().getDet().get(0)).getProd().getXPed();

        Pedido p = ehNumerico(xPed) ? SessaoController.defaultDao.pedidoService.getByIDCustomQuery("SELECT * FROM pedido p WHERE p.id_Pedido = " + xPed, new Pedido()) : null;

        String numeroP = nfce.getNFe().getInfNFe().getIde().getNNF();

        String serieP = nfce.getNFe().getInfNFe().getIde().getSerie();

        // Matching is by number and series only, without model, and the old note and its items are
        // deleted with direct SQL.
        Nota_saida ns = SessaoController.defaultDao.notaSaidaService.getByIDCustomQuery("select * from nota_saida n where n.numero = '" + numeroP + "' and n.serie = '" + serieP + "'", new Nota_saida());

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

        // Captures the digits inside "[chNFe:...]" in the motive.
        String chavePattern = "\\[chNFe:(\\d+)\\]";

        String chave = encontrarPadrao(motivo,chavePattern);

        return chave;
    }

    private static boolean ehNumerico(String valor) {
        // True for one or more ASCII digits; null and the empty string give false.
        return valor != null && valor.matches("\\d+");
    }

    private static String encontrarPadrao(String texto, String pattern) {

        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(texto);

        // Returns group 1 of the first match, or null when nothing matches, so the pattern must
        // define one group.
        if (m.find()) {

            return m.group(1);

        }

        return null;
    }
}
