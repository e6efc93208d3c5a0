package com.obdanix.nfce;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.dom.enuns.ServicosEnum;
import br.com.swconsultoria.nfe.exception.NfeException;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnderEmi;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TUfEmi;
import br.com.swconsultoria.nfe.util.WebServiceUtil;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.TipoTerminal;

import java.io.File;
import java.math.BigDecimal;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanArrayDataSource;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class NFCEUtil {
    
    static final Logger logger = LogManager.getLogger(NFCEUtil.class.getName());
    
    /**
     * Builds the emitter block from the logged-in company. Accents are stripped, and CEP, phone
     * and IE keep only digits, e.g. "(11) 4002-8922" becomes "1140028922". Any failure is logged
     * and infNFe gets no emitter.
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
                // 1058 is the Brazil code in the country table used by the NF-e layout.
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
        // A null imprimir counts as true, so callers that pass null still get a printout.
        if(imprimir == null) imprimir = true;
     
        // A null or empty url falls back to the QR-code URL from the NFC-e web service config; if
        // that lookup throws, url stays as it was and conversion goes on with it.
        if(url == null || url.isEmpty() || url.equals("")) {
            try {
                url = WebServiceUtil.getUrl(SessaoController.configNFCE, DocumentoEnum.NFCE,ServicosEnum.URL_QRCODE);
            } catch (NfeException ex) {
               java.util.logging.Logger.getLogger(NFCEUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        Nfce n = converteTNFEtoNFCE(notaCompleta, url, qrCode, p, itns);
        // A reprint skips NotaToSistema so the note is not recorded a second time; any failure
        // there is only printed and never stops the printout.
        if(!reimpressao){
            try {
                NotaToSistema(notaCompleta,p,itns,xml);
            } catch (Exception ex) { ex.printStackTrace();}
        }
        
        try{
            // The early return comes after conversion and recording, so imprimir=false still
            // records the note and only skips printing, the viewer and the TEF copies.
            if(!imprimir){
                return ;
            }
           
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
            // Runs after the logo check, so this fixed path always replaces any company logo
            // stored under "pathLogo" just above.
            m.put("pathLogo", ControllerUtils.DIR_AUTENTICADOS+"Empresa\\1\\Logo72.png");
            if(SessaoController.usuarioCorrente != null && SessaoController.usuarioCorrente.getNome() != null)
                m.put("operador",SessaoController.usuarioCorrente.getNome());
            else
                m.put("operador","Metre");

            if(SessaoController.parametroEmpresaLogado.getExibir_tempo_permanencia_nfce()){
                m.put("abertura", p.getDt_abertura());
                String tempo="";
                // Both ends are cut to whole minutes, so the elapsed time counts minute boundaries
                // crossed. Opened 10:59:50 and printed 11:00:10 gives 1 minute.
                Instant start = p.getDt_abertura().toInstant().truncatedTo(ChronoUnit.MINUTES);
                Instant end = Instant.now().truncatedTo(ChronoUnit.MINUTES);
                Duration timeElapsed = Duration.between(start, end);
                int min = (int)timeElapsed.toMinutes();
                // Splits minutes into hours and the rest. 135 minutes gives 2 and 15, shown as
                // "02:15 h"; 42 minutes gives "00:42 min".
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
            // Only tpEmis "1" is shown as normal emission; any other code prints as contingency.
            m.put("tipoEmissao",notaCompleta.getNFe().getInfNFe().getIde().getTpEmis().equals("1")?"EMISSÃO NORMAL":"EMISSÃO EM CONTINGÊNCIA");

            if(SessaoController.parametroNFCE.getImprimeDireto()){
                RelatorioUtil.imprimirDireto(m,new JRBeanArrayDataSource(new Nfce[] {n}),SessaoController.parametroNFCE.getImpressora(),"DANFE_NFCEM");
                
                // se em contingencia imprime duas vias, cliente e loja
                if(notaCompleta.getNFe().getInfNFe().getIde().getTpEmis().equals("9") && !SessaoController.parametroEmpresaLogado.getVia_unica_contingencia()){
                    m.put("via", "ESTABELECIMENTO");
                    RelatorioUtil.imprimirDireto(m,new JRBeanArrayDataSource(new Nfce[] {n}),SessaoController.parametroNFCE.getImpressora(),"DANFE_NFCEM");
                }
            }
            // Direct printing and the on-screen viewer are separate settings, so both may run for
            // one note.
            if(SessaoController.parametroNFCE.getMostraImpressao()){
                JasperPrint jasperPrint = JasperFillManager.fillReport(ControllerUtils.DIR_COMPROVANTES + "DANFE_NFCEM.jasper", m, new JRBeanArrayDataSource(new Nfce[] {n}));
                JasperViewer jrv = new JasperViewer(jasperPrint, false);
                jrv.setTitle("NFC-e "+n.getIdentificacao().getNumero());
                jrv.setVisible(true);
            }
            System.out.println("IF 9");
        }catch (Exception ex) {
            logger.error(ex);
            ex.printStackTrace();
        }
        
        // TEF receipts print after the DANFE and outside its try block, so a DANFE failure does
        // not stop them, but an error here goes back to the caller.
        if(validaImpressaoSegundaViaTEF()){
           List<Transacao_tef> transacoes = SessaoController.defaultDao.transacaoTefService.customSelect("select * from transacao_tef where id_pedido = "+p.getId_pedido(), new Transacao_tef());
           for(Transacao_tef t : transacoes){
               // A CAIXA terminal prints the full customer receipt and the store receipt, each cut
               // apart; other terminals print only the short receipt. Blank lines are collapsed to
               // save paper.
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
     * Any failure reading the TEF ini setting, a missing key included, counts as no second copy.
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
     * Returns null when the calendar cannot be built; callers must handle a null date string.
     */
    private static String retornaDataNFCe(Date dataASerFormatada) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(dataASerFormatada);
        XMLGregorianCalendar xmlCalendar = null;
        try {
            xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
            // Integer.MIN_VALUE clears the milliseconds field, so toString gives seconds and
            // offset only, e.g. 2023-01-05T10:15:30-03:00 rather than ...10:15:30.000-03:00.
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
    
    /**
     * Returns null if any part of the note is missing, for example getPag() or getTotal(), and the
     * error is only logged.
     */
    public static Nfce converteTNFEtoNFCE(TNfeProc notaCompleta, String url, String qrCode, Pedido p, List<Pedido_item> itns){
        try{
            Nfce saida = new Nfce();
            
            TNFe.InfNFe.Ide ide = notaCompleta.getNFe().getInfNFe().getIde();
            
            Identificacao itentificacao = null;
            // Tpemis "1" has a protocol from the web service. In contingency there is no
            // authorization yet, so receipt time and protocol number are left empty.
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
            if(notaCompleta.getNFe().getInfNFe().getDest() != null){
                // A CPF of all zeros is treated as no recipient. The CNPJ check comes second, so
                // when both are set the CNPJ recipient is the one kept.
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
            
            // Discount and surcharge are set only when above zero; otherwise the Nfce field keeps
            // its default. new BigDecimal never returns null.
            if(desconto.doubleValue() > 0)
                saida.setDesconto(desconto == null ? BigDecimal.ZERO : desconto);
            if(acrescimos.doubleValue() > 0)
                saida.setAcrescimo(acrescimos == null ? BigDecimal.ZERO : acrescimos);

            saida.setIdentificacao(itentificacao);
            saida.setDestinatario(destinatario);
            saida.setEmitente(emitente);
            // Descriptions over 55 characters are cut to their first 54 so they fit the receipt
            // line. Exactly 55 is left as is.
            itens.stream().filter((i) -> (i.getDescricao().length() > 55)).forEachOrdered((i) -> {
                    i.setDescricao(i.getDescricao().substring(0, 54));
            });
            saida.setItens(itens);
            saida.setPagamentos(pagtos);
            saida.setValorTotal(new BigDecimal(notaCompleta.getNFe().getInfNFe().getTotal().getICMSTot().getVNF()));
            saida.setQrCode(qrCode);
            // Tax amounts come from the order and its items, not from the XML totals.
            saida.setValorTributos(FiscalUtil.calculaIBPT(itns, p));
            return saida;
        }catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
        }
        return null;
        
    }
    
}
