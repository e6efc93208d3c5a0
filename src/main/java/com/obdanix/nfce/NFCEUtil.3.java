package com.obdanix.nfce;
import br.com.swconsultoria.nfe.dom.enuns.StatusEnum;
import br.com.swconsultoria.nfe.exception.NfeException;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TRetEnviNFe;
import br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TRetConsSitNFe;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Xml;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.test.StringUtils;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javax.xml.bind.JAXBException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class NFCEUtil {

    static final Logger logger = LogManager.getLogger(NFCEUtil.class.getName());
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    static FechamentoContaController fcccc = null;
    private static String[] STATUS_ACEITOS = {StatusEnum.AUTORIZADO.getCodigo(), StatusEnum.AUTORIZADO_FORA_PRAZO.getCodigo(), StatusEnum.CANCELADO.getCodigo(), StatusEnum.CANCELADO_FORA_PRAZO.getCodigo()};

    //>VERIFICAR SE EXISTE A NOTA NO BANCO DE DADOS, SE SIM RETORNE O REGISTRO EXISTENTE
    //>SE NÃO EXISTIR IMPORTE O XML OU CRIE UM REGISTRO, SEM REGISTROS DE ITEMS.
    private static Nota_saida tratarDuplicidade(TRetEnviNFe retorno) {
        try {
            logger.info("Tratando duplicidade ");

            //>EXTRAIR CHAVE DE ACESSO, NÚMERO DA NOTA E SERIE
            String chave = extrairChaveDuplicidade(retorno.getProtNFe().getInfProt().getXMotivo());
            String num = extrairDadosChaveAcesso(chave).get("nNF");
            String serie = extrairDadosChaveAcesso(chave).get("serie");

            Nota_saida existe = (Nota_saida) SessaoController.defaultDao.notaSaidaService.getByIDCustomQuery("Select * from nota_saida n where n.chave_acesso = '" + chave + "'", new Nota_saida());
            if (existe != null && existe.getId_nota_saida() != null) {
                logger.info("A nota já existe o registro no banco de dados com o ID " + existe.getId_nota_saida());
                return existe;
            }

            //>CHECAR SE EXISTE UM REGISTRO DE XML COMPLETO NO SISTEMA
            List<Xml> xmls = (List<Xml>) SessaoController.defaultDao.xmlService.customSelect("SELECT * FROM chefxml.xml c WHERE c.XML LIKE '%" + chave + "%' LIMIT 2;");

            if (xmls.size() > 0) {
                logger.info("Foi encontrado " + xmls.size() + " xmls na chefxml");

                Xml xml = null;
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
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void inserirXMLPedidoBefore(Pedido p, String xml) throws JAXBException, NfeException {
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

    @NotNull
    private static Boolean emiteDocumentoContigencia(Pedido p, String numNF, String pathMonth, String pathDay, List<Pedido_item> itens, Boolean status, String serie, String nNF, TEnviNFe enviNFe, String url, String qrCode, Boolean imprimirNota) throws IOException, JAXBException, NfeException {
        changeLabel("Emitindo em Contigência");

        System.out.println("VAI EMITIR EM CONTIGENCIA");
        enviNFe.getNFe().get(0).getSignature().getSignedInfo().getReference().getURI().replace("#", "");

        if (enviNFe.getNFe().get(0).getInfNFe().getIde().getTpEmis().equals("1")) {
            enviNFe.getNFe().get(0).getInfNFe().getIde().setTpEmis("9");
            enviNFe.getNFe().get(0).getInfNFe().getIde().setDhCont(retornaDataNFCe(p.getDt_abertura()));
            enviNFe.getNFe().get(0).getInfNFe().getIde().setXJust("SEM CONEXAO COM INTERNET/SERVICO FORA DE OPERACAO");
        }

        String pathXML = ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\NOTA_" + numNF + "_SERIE_" + serie + "_CONTIGENCIA.xml";
        Files.write(Paths.get(pathXML), XmlNfeUtil.objectToXml(enviNFe).getBytes(), StandardOpenOption.CREATE);


        TNfeProc notaCompleta = XmlNfeUtil.xmlToObject(XmlNfeUtil.criaNfeProc(enviNFe, enviNFe), TNfeProc.class);

        changeLabel("Imprimindo NFC-e");
        incrementaNumeroNFCECorrent(nNF);
        System.out.println("INcrementou nota");
        inserirXMLPedidoBefore(p, XmlNfeUtil.objectToXml(notaCompleta));
        ImprimirNFCe(qrCode, url, notaCompleta, p, itens, Files.lines(Paths.get(pathXML)).parallel().map(String::trim).filter(line -> line.length() > 2).collect(Collectors.joining()), false, imprimirNota, null);
        System.out.println("IMPRIMIU!!");

        status = true;
        return status;
    }

    @NotNull
    private static Boolean NotaFiscalEmitidaComSucesso(Pedido p, String numNF, String pathMonth, String pathDay, List<Pedido_item> itens, Boolean status, String serie, String nNF, TEnviNFe enviNFe, String url, String qrCode, TRetEnviNFe retorno, TRetConsSitNFe consulta, Boolean imprimirNota, Object obj) throws JAXBException, NfeException, IOException {
        Platform.runLater(() -> {
            if (fcccc != null && fcccc.lblThread != null)
                fcccc.lblThread.setText("NFC-e transmitida.");
        });

        incrementaNumeroNFCECorrent(nNF);

        enviNFe.getNFe().get(0).getInfNFe().getIde().getNNF();
        String pathXML = ControllerUtils.DIR_XML_NFCE + pathMonth + "\\" + pathDay + "\\Autorizadas\\NOTA_" + numNF + "_SERIE_" + serie + "_NFCE.xml";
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
}
