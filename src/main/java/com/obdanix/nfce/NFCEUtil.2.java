package com.obdanix.nfce;

import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.dom.enuns.ServicosEnum;
import br.com.swconsultoria.nfe.exception.NfeException;
import br.com.swconsultoria.nfe.exception.NfeValidacaoException;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TRetEnviNFe;
import br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TRetConsSitNFe;
import br.com.swconsultoria.nfe.util.NFCeUtil;
import br.com.swconsultoria.nfe.util.WebServiceUtil;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;
import com.obdanix.ECF.Pojo.NFCe.TipoEmissao;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Xml;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.WindowsMessage;
import com.obdanix.pojo.SessaoNfceStatus;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javafx.application.Platform;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.ini4j.Ini;

/**
 * Builds and sends one NFC-e (model 65) for an order, falling back to contingency emission when
 * the send fails. All working state sits in static fields, so only one emission can run at a time.
 */
public class NFCEUtil {

    static final Logger logger = LogManager.getLogger(NFCEUtil.class.getName());
    static WindowsMessage wm = new WindowsMessage();
    static TNFe.InfNFe.Dest dest = null;
    static Boolean clienteInformado = false;
    private static List<TNFe.InfNFe.Det.Imposto.ICMS> icmsProdutos = new ArrayList();
    private static List<TNFe.InfNFe.Det.Imposto.PIS> pisProdutos = new ArrayList();
    private static List<TNFe.InfNFe.Det.Imposto.COFINS> cofinsProdutos = new ArrayList();
    public static String tipoEnvioNota = "1";
    private static Boolean offlabel = false;
    public static Boolean perguntarImpressao = true;
    static FechamentoContaController fcccc = null;
    static Boolean retorno = false;
    static FechamentoContaController fc = null;

    /**
     * Null for antecipado, imprimirNota or ignorarSistemaUnico means false, true and false in
     * turn. Returns true when a note already exists for the order or the operator declines
     * printing, and false on any blocking error.
     */
    public static Boolean EmitirNFCe(Pedido p, String numNF, List<Pedido_recebimento> recs, Object obj, Boolean ignorarSistemaUnico, Boolean antecipado, Boolean imprimirNota) {
        System.out.println("OFFLABEL " + offlabel);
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
        String se = SessaoController.parametroNFCE.getSerie().toString();

        logger.info("Emitindo nota do pedido " + p.getId_pedido() + " PARA A NUMERACAO " + numNF + " SERIE " + se);
        // Only an already authorized note with the same number and series blocks emission.
        // Rejected or contingency notes with that number do not.
        Nota_saida notaJaEmitida = SessaoController.defaultDao.notaSaidaService.getByIDCustomQuery("Select * from nota_saida ns where (ns.numero = '" + numNF + "' and ns.serie = '" + se + "') and ns.situacao in ('Autorizado o uso da NF-e')", new Nota_saida());
        // A traveller order is found by its observacao text. If one exists for this order, no
        // second note is emitted.
        Pedido pedidoCupomViajante = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from pedido p where p.observacao = 'Nota de Viajante " + p.getId_pedido() + "' limit 1", new Pedido());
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
        if (SessaoController.empresaLogada.getIe() == null) {
            Platform.runLater(() -> MetreMessage.dialogAlert("Inscrição estadual da empresa (Emissor) não informada no cadastro!", null, null));
            return false;
        }

        // Notes with a lote set are ignored here. A match is linked back to the order so the same
        // order is never authorized twice.
        Nota_saida teste = SessaoController.defaultDao.notaSaidaService.getByIDCustomQuery("Select * from nota_saida ns where (ns.num_pedido =" + p.getId_pedido() + " or ns.id_pedido_viajante = " + p.getId_pedido() + ") and ns.situacao in ('Autorizado o uso da NF-e','Em Contigência') and lote is null", new Nota_saida());
        if (teste != null && teste.getId_nota_saida() != null) {
            SessaoController.defaultDao.pedidoService.execute("update pedido set nfce = " + teste.getId_nota_saida() + " where id_pedido = " + p.getId_pedido());
            System.out.println("Já foi emitido uma nota para este pedido");
            logger.info("ESTE PEDIDO #" + p.getId_pedido() + " JÁ TEM UMA NOTA FISCAL EMITIDA PARA O MESMO");
            return true;
        }
        // Reset before the confirm dialog, since retorno is a static field shared with the FX
        // callback and is read after the thread resumes.
        retorno = false;
        if (obj != null && obj.getClass().getName().equalsIgnoreCase(FechamentoContaController.class
                .getName())) {
            fc = (FechamentoContaController) obj;
        }

        if (SessaoController.parametroEmpresaLogado.getSistema_unico() && !ignorarSistemaUnico && !antecipado) {
            if (perguntarImpressao) {
                // Looks up each receipt's payment form. The print prompt is shown only when none
                // of them is flagged as a fiscal document.
                List<Boolean> doctos = recs.stream().map(m -> {
                    return ((Forma_quitacao) SessaoController.defaultDao.formasQuitacaoService.getByID(m.getId_forma_quitacao(), new Forma_quitacao())).getDocumento_fiscal();
                }).collect(Collectors.toList());
                if (!doctos.stream().noneMatch(o -> {
                    return o;
                })) {

                } else {
                    if (obj != null) {
                        // The dialog runs on the FX thread while this thread suspends
                        // threadLoading, and the callback resumes it. retorno carries the
                        // operator's answer back.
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
                        // "D" orders in a batch receipt are skipped without emission.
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
        // Skipped when the operator has already declined printing, so a short client name does not
        // block that path.
        if (validaCliente(p) && !retorno) {
            Platform.runLater(() -> Mensagem.mensagemAlerta("O nome do cliente deve conter no minímo 2 caracteres!"));
            System.out.println("NOME DO CLIENTE TEM MENOS 2 CARACTERES");
            return false;
        }
        String pathMonth = OUtils.formataData(new Date(), "MM_YYYY");
        String pathDay = OUtils.formataData(new Date(), "dd");
        // Reset to "1" on each call, because a previous call may have changed it.
        tipoEnvioNota = "1";
        checarDiretorio(pathMonth, pathDay);
        // Reloads the order so the items and totals reflect the latest stored state, not the
        // caller's copy.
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
        // "yy MM" yields something like "24 05". With the space removed this gives the 4-digit
        // AAMM part of the access key.
        String AAMM = OUtils.formataData(new Date(), "yy MM").trim().replace(" ", "");
        String CNPJ = SessaoController.empresaLogada.getCnpj().replace("-", "").replace(".", "").replace("/", "").trim();
        String mod = String.valueOf(65);
        String serie = SessaoController.parametroNFCE.getSerie().toString();
        String nNF = numNF;
        System.out.println("NUMERO DA NFCE-------------------------" + numNF);
        String tpEmis = SessaoController.parametroNFCE.getTipoEmissao().equals(TipoEmissao.NORMAL) ? "1" : "9";
        // cNF is an 8-digit random code. It must be the same value in the key, the check digit and
        // the IDE block.
        String cNF = OUtils.generateRandomDigits(8) + "";
        // Check digit over the 43 key digits: cUF (2), AAMM (4), CNPJ (14), model (2), series
        // padded to 3, number padded to 9, tpEmis (1) and cNF (8).
        String cDV = modulo11(cUF + AAMM + CNPJ + mod + OUtils.completaComZerosEsquerda(serie, 3)
                + OUtils.completaComZerosEsquerda(nNF, 9) + tpEmis + cNF) + "";

        // The 44-digit access key is the same digits plus cDV. The "NFe" prefix is added to the
        // Id, and substring(3) strips it again later.
        String chaveAcesso = cUF + AAMM + CNPJ + mod + OUtils.completaComZerosEsquerda(serie, 3) + OUtils.completaComZerosEsquerda(nNF, 9) + tpEmis + cNF + cDV;
        System.out.println("CHAVE " + chaveAcesso);
        String codigoMunicipioEmitente = SessaoController.defaultDao.cidadeService.CustomQueryString("select codigo from cidade where id_cidade = " + SessaoController.empresaLogada.getId_cidade());
        String MunicipioEmitente = SessaoController.defaultDao.cidadeService.CustomQueryString("select nome from cidade where id_cidade = " + SessaoController.empresaLogada.getId_cidade());
        // The IBGE municipality code and the CEP are required for the issuer block. The dialogs
        // read fc, so this path expects fc to be set.
        if (codigoMunicipioEmitente == null) {
            Platform.runLater(() -> MetreMessage.dialogAlert("Cadastre o código(IBGE) do município na cidade " + MunicipioEmitente + " (Dados do emitente)", fc.region, fc.tblItens.getScene().getWindow()));
            return false;
        } else if (SessaoController.empresaLogada.getCep() == null || SessaoController.empresaLogada.getCep().isEmpty()) {
            Platform.runLater(() -> MetreMessage.dialogAlert("CEP não informado no cadastro de empresa " + MunicipioEmitente + " (Dados do emitente)", fc.region, fc.tblItens.getScene().getWindow()));
            return false;
        }

        String UFEmitente = SessaoController.defaultDao.cidadeService.CustomQueryString("select uf from estado where id_estado = " + SessaoController.empresaLogada.getId_estado());
        // Tax lists are static, so they are cleared here to keep items from a previous note out of
        // this one.
        icmsProdutos = new ArrayList();
        pisProdutos = new ArrayList();
        cofinsProdutos = new ArrayList();

        try {
            clienteInformado = false;
            TNFe nfe = new TNFe();
            TNFe.InfNFe infNFe = new TNFe.InfNFe();
            infNFe.setId("NFe" + chaveAcesso);

            /* Informações do Responsável Técnico */
            if (SessaoController.parametroNFCE.getInformarResponsavelTecnico()) {
                infNFe.setInfRespTec(getResponsavelTecnico());
            }

            infNFe.setVersao("4.00");
            adicionarPessoasAutorizadasABaixarXML(infNFe);
            System.out.println("MONTANDO DADOS DA IDE");
            br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Ide ide = IDE_UM(cNF, mod, serie, nNF, codigoMunicipioEmitente, cDV, infNFe, new Date(), false);

            System.out.println("MONTANDO DADOS DO EMITENTE");
            EMITENTE_DOIS(CNPJ, codigoMunicipioEmitente, MunicipioEmitente, UFEmitente, infNFe);

            System.out.println("MONTANDO DADOS DO DESTINATARIO");
            // Retries every second until DESTINATARIO_TRES sets clienteInformado. It does not stop
            // on its own if that flag is never set.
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
            LIST_DET_QUATRO(p, infNFe, itens, false);
            System.out.println("MONTANDO TOTAL");
            TOTAL_CINCO(itens, p, infNFe);
            System.out.println("MONTANDO TRANSPORTADORA");
            TRANSPORTADORA_SEIS(infNFe);
            System.out.println("MONTANDO PAGAMENTO");
            if (antecipado) {
                PAGAMENTO_SETE_ANTECIPADO(p, infNFe);
            } else {
                PAGAMENTO_SETE(recs, infNFe);
            }
            System.out.println("MONTANDO INF ADICIONAL do PEDIDO " + p.getId_pedido());

            // Orders with an origin get no additional info block.
            if (p.getOrigem() == null) {
                INFORMACOES_ADICIONAIS_OITO(infNFe, p, numNF);
            } else {
                infNFe.setInfAdic(null);
            }

            if (p.getOrigem() != null && p.getOrigem().equalsIgnoreCase("IFOOD")) {
                // For iFood orders, the note is adjusted only when the iFood discount exceeds the
                // order total.
                if (p.getDesconto_ifood().doubleValue() > p.getTotal_pedido().doubleValue()) {
                    tratarNotaIfood(infNFe, p);
                }
            }

            nfe.setInfNFe(infNFe);
            TEnviNFe enviNFe = new TEnviNFe();
            enviNFe.setVersao("4.00");
            // Synchronous single-note batch: the authorization comes back in the send response's
            // protNFe.
            enviNFe.setIdLote("1"); //Sempre 1
            enviNFe.setIndSinc("1"); //0=Assíncrono 1=Síncrono
            enviNFe.getNFe().add(nfe);

            System.out.println("MONTANDO E ASSSINANDO XML");

            byte[] exML = XmlNfeUtil.criaNfeProc(enviNFe, enviNFe).getBytes();

            try {
                changeLabel("Validando XML");

                // The unsigned XML is written to a day folder before signing, as a trace of what
                // was built.
                String pathXMLTemp = ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + numNF + "_SERIE_" + serie + "_Temp.xml";
                Files.write(Paths.get(pathXMLTemp), exML, StandardOpenOption.CREATE);
                // montaNfe signs and, if configured, validates the XML. A validation or library
                // failure aborts emission. Any other exception is only logged, and the flow
                // continues with the unsigned enviNFe.
                enviNFe = Nfe.montaNfe(SessaoController.configNFCE, enviNFe, SessaoController.parametroNFCE.getValidarXML());
            } catch (NfeValidacaoException e) {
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
            String qrCode = "";
            // The key is taken without the "NFe" prefix.
            String chave = infNFe.getId().substring(3);
            // For tpEmis 9 (contingency) the QR code also carries the emission date, the total and
            // the base64 signature digest, because the note is not yet authorized.
            if (ide.getTpEmis().equals("9")) {
                qrCode = NFCeUtil.getCodeQRCodeContingencia(chave, SessaoController.parametroNFCE.getAmbiente().getCodigo(), ide.getDhEmi(), infNFe.getTotal().getICMSTot().getVNF(),
                        Base64.getEncoder().encodeToString(((TNFe) enviNFe.getNFe().get(0)).getSignature().getSignedInfo().getReference().getDigestValue()), SessaoController.parametroNFCE.getToken(), SessaoController.parametroNFCE.getCsc(), url);
            } else {
                qrCode = NFCeUtil.getCodeQRCode(chave, SessaoController.parametroNFCE.getAmbiente().getCodigo(), SessaoController.parametroNFCE.getToken(), SessaoController.parametroNFCE.getCsc(), url);

            }
            TNFe.InfNFeSupl infNFeSupl = new TNFe.InfNFeSupl();
            infNFeSupl.setQrCode(qrCode);
            infNFeSupl.setUrlChave(WebServiceUtil.getUrl(SessaoController.configNFCE, DocumentoEnum.NFCE, ServicosEnum.URL_CONSULTANFCE));
            ((TNFe) enviNFe.getNFe().get(0)).setInfNFeSupl(infNFeSupl);
            logger.info("XML ENVIO::::");
            Xml xmlPedido = null;
            // A contingency note is stored locally for later sending instead of being transmitted
            // now.
            if (ide.getTpEmis().equals("9")) { //Cria XML Contigencia
                logger.info("EMITINDO EM CONTINGENCIA");
                status = emiteDocumentoContigencia(p, numNF, pathMonth, pathDay, itens, status, serie, nNF, enviNFe, url, qrCode, imprimirNota);
            } else {//Status de emissão
                changeLabel("Transmitindo NFC-e");
                logger.info("EMITINDO NORMAL");
                TRetEnviNFe retorno = null;
                try {
                    String pathXMLTemp = ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + numNF + "_SERIE_" + serie + "_CHAVE_" + chave + "_Temp_ANTES_ENVIO_" + OUtils.formataData(new Date(), "dd_MM_YYYY_HH_mm_ss") + ".xml";

                    // The XML is saved on the order and written to disk before sending, so a crash
                    // after the send still leaves the exact payload.
                    inserirXMLPedidoBefore(p, XmlNfeUtil.objectToXml(enviNFe));
                    Files.write(Paths.get(pathXMLTemp), XmlNfeUtil.objectToXml(enviNFe).getBytes(), StandardOpenOption.CREATE);

                    retorno = Nfe.enviarNfe(SessaoController.configNFCE, enviNFe, DocumentoEnum.NFCE);
                    logger.info("EMITINDO NORMAL RETORNO: ");
                    logger.info(XmlNfeUtil.objectToXml(retorno));

                } catch (NfeValidacaoException exx) {
                    exx.printStackTrace();
                    logger.error(exx);
                    // A message ending in ".br" is treated as the service host being unreachable,
                    // so the note goes to contingency with the already signed enviNFe.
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
                    if (exxx.getMessage().endsWith("gov.br")) {
                        return emiteDocumentoContigencia(p, numNF, pathMonth, pathDay, itens, status, serie, nNF, enviNFe, url, qrCode, imprimirNota);
                    } else {
                        // A connect timeout falls through to a status query, because the note may
                        // have arrived. Other host-like errors go to contingency, and anything
                        // else is reported and stops.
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
                        // One retry after 5 seconds. If the second query also returns null,
                        // getCStat throws, and the outer catch returns false.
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
                        // cStat 100 on the query means the note was authorized despite the
                        // timeout.
                        if (rte.getCStat().equals("100")) {
                            status = NotaFiscalEmitidaComSucesso(p, numNF, pathMonth, pathDay, itens, status, serie, nNF, enviNFe, url, qrCode, retorno, rte, imprimirNota, obj);
                        } else {
                            // retorno is still null on this path, so this write and dialog throw
                            // into the generic catch below.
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
                // 104 means the batch was processed. Any other batch status means the note itself
                // was not judged.
                if (!retorno.getCStat().equals("104")) {
                    // On 225 (schema rejection), local XML validation is switched on for the rest
                    // of the session, so the next try is checked before sending.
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
                    // The note is re-run through montaNfe without validation and saved as _ERRO
                    // for inspection.
                    Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + numNF + "_SERIE_" + serie + "_ERRO.xml"), XmlNfeUtil.criaNfeProc(enviNFe, Nfe.montaNfe(SessaoController.configNFCE, enviNFe, false)).getBytes(), StandardOpenOption.CREATE);
                    status = false;
                } else {
                    System.err.println(retorno.getProtNFe().getInfProt().getCStat() + " - " + retorno.getProtNFe().getInfProt().getXMotivo());
                    // 539 is a duplicate number. The stored last number is incremented and
                    // persisted to the INI, then emission recurses with the new number.
                    // perguntarImpressao is turned off so the operator is not asked again.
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

                        // 100 (authorized) and 150 (authorized out of time) are both treated as
                        // success.
                        if (retorno.getProtNFe().getInfProt().getCStat().equals("100") || retorno.getProtNFe().getInfProt().getCStat().equals("150")) {
                            logger.info("Nota Fiscal Emitida com sucesso");
                            status = NotaFiscalEmitidaComSucesso(p, numNF, pathMonth, pathDay, itens, status, serie, nNF, enviNFe, url, qrCode, retorno, null, imprimirNota, obj);
                        } else {
                            logger.warn("Nota fiscal não foi emitida");
                            Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\file.txt"), XmlNfeUtil.criaNfeProc(enviNFe, retorno.getProtNFe()).getBytes(), StandardOpenOption.CREATE);

                            if (!offlabel) {
                                JOptionPane.showMessageDialog(null, "Status: " + retorno.getProtNFe().getInfProt().getCStat() + " - " + retorno.getProtNFe().getInfProt().getXMotivo());
                            }
                            // Self-service orders count as done even when rejected, so that flow
                            // is not blocked.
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
            logger.error(ex);
            ex.printStackTrace();
            
            if (!offlabel) {
                JOptionPane.showMessageDialog(null, ex.getMessage());
            }

            System.out.println("TYPE 1" + ex.getMessage());
            System.out.println(ex.getCause());
            // With no route to the host, the session switches to offline contingency and emission
            // is re-run with default flags. This call still returns false, whatever the retry
            // returns.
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
        // The consumer and the recipient are static. They are cleared so the next note does not
        // reuse this client. The early returns above skip this.
        SessaoController.consumidor = null;
        dest = null;
        return status;
    }

}
