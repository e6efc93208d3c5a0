/*
 * Wraps the device driven by Impressora. Every method sends one EComando with a String[] of
 * parameters through enviar and reads back a String[] reply, where index 0 is "OK" on success and
 * later indices carry data. A sale runs in this order: abrirCupom, venderItens for each item,
 * totalizarCupomFiscal, efetuarPagamento, then encerraCupomFiscal. Along the way these fill the
 * Cupom with the COO and CCF, the subtotal, the amount paid and the change. efetuarPagamento needs
 * the subtotal that totalizarCupomFiscal stores. Amounts are sent with a comma as the decimal
 * separator. The printer is held in a static field shared by all instances, and the field retorno
 * is overwritten by most calls.
 */
package com.obdanix.ECF.Util;

import com.obdanix.ECF.Ecf.EComando;
import com.obdanix.ECF.Ecf.Impressora;
import com.obdanix.ECF.Pojo.Cupom;
import com.obdanix.ECF.Pojo.ItemCupom;
import com.obdanix.ECF.model.Identificacao_ecf;
import com.obdanix.ECF.model.Reducao_z;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ECFUtils {

    /**
     * Static, so every ECFUtils instance sends through whichever printer the most recently
     * constructed instance passed in.
     */
    public static Impressora impressora;
    /**
     * Holds the reply of the latest command that stored it; many methods overwrite it, so read it
     * right after the call that filled it.
     */
    String[] retorno;
    /**
     * Date and time patterns used only by emitirReducaoZ to split one Date into the two parameters
     * it sends.
     */
    final String formatoData = "ddMMyyyy";
    final String formatoHora = "HHmmss";

    /**
     * Writes the shared static printer field, so creating a second instance redirects every
     * existing instance as well.
     */
    public ECFUtils(Impressora ecf) {
        this.impressora = ecf;
    }
    
    /**
     * The INI and XML accessors pass their arguments through unchanged and return the raw reply
     * for the caller to read.
     */
    public String[] getInformacaoINI(String raiz, String valor){
        return impressora.enviar(EComando.ECF_getInformacaoINI, new String[]{raiz, valor});
    }
    
    public String[] setInformacaoINI(String raiz, String galho, String valor){
        return impressora.enviar(EComando.ECF_setInformacaoINI, new String[]{raiz, galho, valor});
    }
    
    public String[] getInformacaoXML(String raiz, String valor){
        return impressora.enviar(EComando.ECF_retornaInformacaoXML, new String[]{raiz, valor});
    }
    
    public String[] setInformacaoXML(String raiz, String galho, String valor){
        return impressora.enviar(EComando.ECF_alteraInformacaoXML, new String[]{raiz, galho, valor});
    }

    public String getInscricaoEstECF() {
        // Returns reply index 1 without checking index 0, so on failure the caller gets whatever
        // the device put in that slot.
        return impressora.enviar(EComando.ECF_IE, new String[]{})[1];
    }

    /**
     * Reports success only when reply index 0 is exactly "OK".
     */
    public boolean abreGaveta() {
        retorno = impressora.enviar(EComando.ECF_AbreGaveta, new String[]{""});
        return retorno[0].equals("OK");
    }

    public String getVersao() {
        return impressora.enviar(EComando.ECF_NumVersao, new String[]{})[1];
    }

    public String[] getArqMFD(String tipo, String dataINI, String dataFIM, String nomeRelatorio)
    {
        return impressora.enviar(EComando.ECF_ArqMFD, new String[]{tipo, dataINI, dataFIM, nomeRelatorio});
    }
    
    public String[] getLMF(String nome, String tipo, String paramIni, String paramFim){
        return impressora.enviar(EComando.ECF_LMF, new String[]{nome, tipo, paramIni, paramFim});
    }
    
    public String[] geraRelatorioFiscal(String nomeRelatorio, String tipo, String paramIni, String paramFim){
        return impressora.enviar(EComando.ECF_relatorioFiscais, new String[]{nomeRelatorio, tipo, paramIni, paramFim});
    }
    
    public String[] geraAtoCotepe1704(String tipo, String dataIni, String dataFim){
        return impressora.enviar(EComando.ECF_AtoCotepe, new String[]{tipo, dataIni, dataFim});
    }
    
    public String[] geraEspelhoMFD(String tipo, String paramIni, String paramFim){
        return impressora.enviar(EComando.ECF_espelhoMFD, new String[]{tipo, paramIni, paramFim});
    }
    
    public String[] getNumeroRedZ(){
        return impressora.enviar(EComando.ECF_NumCRZ, new String[]{""});
    }

    public String[] cadastraRelGerencial(String nomeRelatorio) {
        // The new report's index is the current count plus one. For example, with three reports
        // listed it sends "4" with the name.
        return impressora.enviar(EComando.ECF_CadastraRelGerencial, new String[]{getRelGerenciaisNoTotal().size() + 1 + "", nomeRelatorio});
    }
    
    public String[] cadastraCNF(String nomeRelatorio){
        // Gets its index the same way from getTotalizadoresNF. On a model whose name starts with
        // "MP4000" that list is empty, so the index is always "1".
        return impressora.enviar(EComando.ECF_CadastraTotalizadoreNF,
                               new String[]{getTotalizadoresNF().size()+1+"",nomeRelatorio});        
    }

    /**
     * Splits reply index 1 on ';', strips every "=0000" fragment, trims each entry and drops
     * blanks. Example: "VENDAS=0000;;X" gives [VENDAS, X]. A non-OK reply yields an empty list.
     */
    public List<String> getRelGerenciaisNoTotal() {
        retorno = impressora.enviar(EComando.ECF_ListaRelatorioGerencial, new String[]{""});
        List<String> lista = new ArrayList<>();
        if (retorno[0].equals("OK"))
        {
            String[] vetor = retorno[1].split(";");
            for (String relatorio : vetor)
            {
                relatorio = relatorio.replace("=0000", "");
                if (!relatorio.trim().isEmpty()) 
                {
                    lista.add(relatorio.trim());
                }
            }
        }
        return lista;
    }
    /**
     * Builds its list by the same parsing as getRelGerenciaisNoTotal.
     */
    public List<String> getRelGerenciais() {
        retorno = impressora.enviar(EComando.ECF_ListaRelatorioGerencial, new String[]{""});
        List<String> lista = new ArrayList<>();
        if (retorno[0].equals("OK"))
        {
            String[] vetor = retorno[1].split(";");
            for (String relatorio : vetor)
            {
                relatorio = relatorio.replace("=0000", "");
                if (!relatorio.trim().isEmpty())
                {
                   lista.add(relatorio.trim());
                }
            }
        }
        return lista;
    }

    public String[] abreRelGerencial(String nomeRelatorio)
    {
        return impressora.enviar(EComando.ECF_AbreRelatorioGerencial, new String[]{nomeRelatorio});
    }

    public String[] escreveLinhaRelGerencial(String texto)
    {
        return impressora.enviar(EComando.ECF_LinhaRelatorioGerencial, new String[]{texto});
    }

    public String[] pularLinha(int qtdeLinhas)
    {
        return impressora.enviar(EComando.ECF_PulaLinhas, new String[]{qtdeLinhas + ""});
    }

    public String[] fechaRelGerencial()
    {
        return impressora.enviar(EComando.ECF_FechaRelatorio, new String[]{""});
    }
    
    public String[] imprimeConfiguracoesECF(){
        return impressora.enviar(EComando.ECF_ImprimeConfiguracoes, new String[]{""});
    }

    /**
     * Returns a raw map with "Situacao" from reply index 0 and "Estado" from index 1, printing the
     * whole reply to standard output first.
     */
    public Map getStatusECF()
    {
        Map retornos = new HashMap<>();
        String[] retorno = impressora.enviar(EComando.ECF_getEstadoECF, new String[]{""});
        System.out.println("Status ECF: " + Arrays.toString(retorno));
        retornos.put("Situacao", retorno[0]);
        retornos.put("Estado", retorno[1]);
        return retornos;
    }

    public String[] getInformacao(int indice)
    {
        return impressora.enviar(EComando.ECF_Informacao, new String[]{indice + ""});
    }

    /**
     * True only when reply index 1 is exactly "1". The status at index 0 is not checked.
     */
    public boolean verificaReducaoZPendente() {
        retorno = impressora.enviar(EComando.ECF_verificaReducaoPendente, new String[]{""});
        return retorno[1].equals("1");
    }

    /**
     * Requests MF and MFD data for a date range with the fixed selectors "MF+MFD" and "DATAM" and
     * three fixed output file names.
     */
    public String[] geraArqMF_MFD_binario(String dataInicial, String dataFinal)
    {
        retorno = impressora.enviar(EComando.ECF_RelFiscal_MF_MFD_binario, new String[]{"MF+MFD", "DATAM", dataInicial, dataFinal, "Daruma.mf", "Daruma.mfd", "Daruma.inf"});
        return retorno;
    }

    /**
     * Date and time both come from the same Date, formatted as ddMMyyyy and HHmmss.
     */
    public boolean emitirReducaoZ(Date dataEmissao)
    {
        retorno = impressora.enviar(EComando.ECF_ReducaoZ, new String[]{Util.formataData(dataEmissao, formatoData), Util.formataData(dataEmissao, formatoHora)});
        System.out.println("Ret emi RZ: " + Arrays.toString(retorno));
        return retorno[0].equals("OK");
    }

    /**
     * Keeps only the first six characters of reply index 1. A shorter value throws
     * StringIndexOutOfBoundsException.
     */
    public String getNumUltimoCupom() {
        return impressora.enviar(EComando.ECF_NumCupom, new String[]{})[1].substring(0, 6);
    }

    /**
     * Falls back to "0000" when the reply is not "OK".
     */
    public String getNumCCF() {
        retorno = impressora.enviar(EComando.ECF_NumCCF, new String[]{});
        if (retorno[0].equals("OK"))
        {
            return retorno[1];
        } else {
            return "0000";
        }
    }

    public String getModeloECF() {
        return impressora.enviar(EComando.ECF_ModeloStr, new String[]{""})[1];
    }

    public String getMarcaECF() {
        return impressora.enviar(EComando.ECF_Marca, new String[]{""})[1];
    }
    
    public String getUltimoGRG(){
        return impressora.enviar(EComando.ECF_GRG, new String[]{""})[1];
    }
    
    public String getUltimoGNF(){
        return impressora.enviar(EComando.ECF_GNF, new String[]{""})[1];
    }
    
    /**
     * Loads the device's ECF number, store code, operator, serial number, date and time into the
     * coupon before sending the open command.
     */
    public String[] abrirCupom(Cupom cupom)
    {
        //carrega as outras informacoes
        carregaInformacoes(cupom);
        // Consumer data is sent only when a consumer exists and the CPF is not the all-zero mask.
        // Otherwise the command goes out with one empty parameter.
        if (cupom.getConsumidor() != null && !cupom.getConsumidor().getCpf().equals("000.000.000-00"))
        {
            // Blank fields are replaced with placeholders, so all three parameters are non-empty:
            // "Consumidor Final" for the name and "." for the CPF and address.
            if (cupom.getConsumidor().getNome().equals(""))
            {
                cupom.getConsumidor().setNome("Consumidor Final");
            }
            if (cupom.getConsumidor().getCpf().equals(""))
            {
                cupom.getConsumidor().setCpf(".");
            }
            if (cupom.getConsumidor().getEndereco().equals(""))
            {
                cupom.getConsumidor().setEndereco(".");
            }
            retorno = impressora.enviar(EComando.ECF_AbreCupom, new String[]{cupom.getConsumidor().getCpf(), cupom.getConsumidor().getNome(), cupom.getConsumidor().getEndereco()});
        } else
        {
            retorno = impressora.enviar(EComando.ECF_AbreCupom, new String[]{""});
        }
        // COO and CCF are cleared before parsing, so a failed open leaves them as "" rather than
        // holding values from an earlier coupon.
        cupom.setCoo("");
        cupom.setCcf("");
        if (retorno[0].equals("OK"))
        {
            // On success, reply index 2 carries the COO and index 3 the CCF. A blank value, or a
            // CCF slot reading "Comando OK", leaves the field as "".
            if (!retorno[2].trim().isEmpty())
            {
                cupom.setCoo(retorno[2]);
            }
            String ccf = retorno[3];
            if(!ccf.trim().isEmpty() && !ccf.equalsIgnoreCase("Comando OK"))
            {
                cupom.setCcf(retorno[3]);
            }
        }

        return retorno;
    }
    
    /**
     * Maps null to zero so the change calculation can add and subtract possibly-unset coupon
     * amounts.
     */
    private BigDecimal trataNullBigDecimal(BigDecimal desconto)
    {
        return desconto == null ? BigDecimal.ZERO : desconto;
    }

    public void downladMFD(String nome, String tipo, String dataIni, String dataFim, String s) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Inner (non-static) holder pairing a discount or surcharge type code with its amount for one
     * item sale.
     */
    class AcrescimoDesconto
    {

        private String tipo;
        private BigDecimal valor;
        
        public AcrescimoDesconto(String tipo, BigDecimal valor)
        {
            this.tipo = tipo;
            this.valor = valor;
        }

        public String getTipo() {
            return tipo;
        }

        public void setTipo(String tipo) {
            this.tipo = tipo;
        }

        public BigDecimal getValor() {
            return valor;
        }

        public void setValor(BigDecimal valor) {
            this.valor = valor;
        }
        
        
    }

    /**
     * Discount wins over surcharge. An item with discount 1.00 and surcharge 0.50 yields ("D$",
     * 1.00). With neither positive, the type is "" and the value is 0. Both getters must be
     * non-null.
     */
    public AcrescimoDesconto trataDescontoAcrescimo(ItemCupom item)
    {
        String tipo = "";
        BigDecimal valor = new BigDecimal(0);
        if (item.getDesconto().doubleValue() > 0)
            {
                tipo = "D$";
                valor = item.getDesconto();
            } else if (item.getAcrescimo().doubleValue() > 0)
                {
                    tipo = "A$";
                    valor = item.getAcrescimo();
        }

        AcrescimoDesconto ad = new AcrescimoDesconto(tipo, valor);
        return ad;
    }
    
    public String[] venderItens(ItemCupom item)
    {
        //trata desconto/ acrescimo
        AcrescimoDesconto ad = trataDescontoAcrescimo(item);        
        

        System.out.println("PARAMETROS PASSADOS [TRIBUTACAO],[QUANTIADE],[PRECO],[TIPO],[VALOR],[CODIGO],[MEDIDA],[DESCRICAO]");
        System.out.println("ITENS DO CUPOM . " + Arrays.toString(new String[]{
            item.getTributacao(),
            item.getQuantidade().toString().replace(".", ",").replace("-", ""),
            item.getPreco().toString().replace(".", ","),
            ad.getTipo(),
            ad.getValor().toString().replace(".",","),
            item.getCodigo(),
            item.getUnidade(),
            item.getDescricao()
        }));
        
        // The quantity is sent with ',' for '.' and every '-' removed, so a BigDecimal of -2.500
        // becomes "2,500". Price and adjustment value get the same decimal swap.
        retorno = impressora.enviar(EComando.ECF_VendeItem, new String[]{
            item.getTributacao(),
            item.getQuantidade().toString().replace(".", ",").replace("-", ""),
            item.getPreco().toString().replace(".", ","),
            ad.getTipo(),
            ad.getValor().toString().replace(".",","),
            item.getCodigo(),
            item.getUnidade(),
            item.getDescricao()
        });       
               
        if (retorno[0].equals("OK"))
        {
            // Reply index 3 is read as cents. For example, "1250" gives 1250 / 100 = 12.5 as the
            // item's net total.
            if(retorno[3] != null)
            {
                double valorLiquido = new Double(retorno[3]);
                valorLiquido /= 100;
                item.setTotalLiquido(new BigDecimal(valorLiquido));
            } else
                {
                // Without that value, the net total is computed locally. Example: 2 × 3.50 − 0.50
                // + 0 = 6.50.
                item.setTotalLiquido((item.getQuantidade().multiply(item.getPreco()).subtract(item.getDesconto())).add(item.getAcrescimo()));
            }
        }
        
        //item marcado como cancelado: cancela o item recém vendido na ECF
        if(item.isCancelado()){
            cancelaUltimoItem();
        }
        
        return retorno;
    }

    /**
     * The coupon's acrescimo and desconto must both be non-null here, because subtract is called
     * on them before calculaSubTotal applies its null defaults.
     */
    public String[] totalizarCupomFiscal(Cupom cupom)
    {
        BigDecimal totalAcrescimo = cupom.getAcrescimo();
        BigDecimal totalDesconto = cupom.getDesconto();
        // The net adjustment is surcharge minus discount, rounded to two places. Example:
        // surcharge 0, discount 1.5 gives -1.50, sent as "-1,50".
        BigDecimal totalLiquido = totalAcrescimo.subtract(totalDesconto).setScale(2, RoundingMode.HALF_UP);
        // A non-zero adjustment is sent as a parameter. Zero sends an empty parameter, so the
        // device applies no adjustment.
        if (totalLiquido.doubleValue() != 0)
        {
            retorno = impressora.enviar(EComando.ECF_SubtotalizaCupom, new String[]{(totalLiquido.toString().replace(".", ","))});
        } else if(totalLiquido.doubleValue() == 0)
        {
            retorno = impressora.enviar(EComando.ECF_SubtotalizaCupom, new String[]{""});
        }
        // The local subtotal is stored only on success, and efetuarPagamento later relies on it.
        if(retorno[0].equals("OK"))
        {
            cupom.setSubTotal(calculaSubTotal(cupom));
        }
        return retorno;
    }

    /**
     * The returned array is the reply to the last command sent. With several payment forms, only
     * the final one's reply comes back.
     */
    public String[] efetuarPagamento(Cupom cupom)
    {
        if (cupom.getPagamentos() != null && !cupom.getPagamentos().isEmpty())
        {
            // Forms worth less than 0.01 are skipped. Each remaining form is sent in order, and
            // its value is added to totalPago, which starts at zero if it was null.
            cupom.getPagamentos().stream().filter((f) -> (f.getValor().doubleValue() >= 0.01))
                    .map((forma) ->
                    {
                        // Additional information is appended as a third parameter only when it is
                        // non-blank.
                        if (forma.getInformacaoAdicional() == null || forma.getInformacaoAdicional().trim().isEmpty())
                        {
                            retorno = impressora.enviar(EComando.ECF_EfetuaPagamento, new String[]
                            {
                                Util.formataNumero(forma.getForma(), 2, 0, false),
                                forma.getValor().setScale(2, RoundingMode.HALF_UP).toString().replace(".", ",")
                            });
                        } else
                        {
                            retorno = impressora.enviar(EComando.ECF_EfetuaPagamento, new String[]
                            {
                                Util.formataNumero(forma.getForma(), 2, 0, false),
                                forma.getValor().setScale(2, RoundingMode.HALF_UP).toString().replace(".", ","),
                                forma.getInformacaoAdicional()
                            });
                        }
                        return forma;
                    }).forEachOrdered((forma) ->
                    {
                        if (forma.getValor().doubleValue() == 0)
                        {
                            cupom.setTotalPago(cupom.getSubTotal());
                        } else
                        {
                            if (cupom.getTotalPago() == null)
                            {
                                cupom.setTotalPago(BigDecimal.ZERO);
                            }
                            cupom.setTotalPago(cupom.getTotalPago().add(forma.getValor()));
                        }
                    });
        } else
        {
            // With no payment list, a single empty-parameter payment is sent, and the coupon is
            // treated as paid in exactly its subtotal.
            retorno = impressora.enviar(EComando.ECF_EfetuaPagamento, new String[]
            {
                ""
            });
            cupom.setTotalPago(cupom.getSubTotal());
        }
        // Change = paid + discount − surcharge − subtotal, with each null counted as zero.
        // Example: paid 50.00, subtotal 42.30, no adjustments, change 7.70.
        cupom.setTroco(trataNullBigDecimal(cupom.getTotalPago())
                .add(trataNullBigDecimal(cupom.getDesconto())).subtract(trataNullBigDecimal(cupom.getAcrescimo()))
                .subtract(trataNullBigDecimal(cupom.getSubTotal())));
        return retorno;
    }

    /**
     * Null messages are left out. The first three each end with a newline, and the complementary
     * message is trimmed and placed after a leading newline.
     */
    public String[] encerraCupomFiscal(Cupom cupom)
    {
        String msgIBPT = cupom.getMensagemIBPT() == null ? "" : cupom.getMensagemIBPT() + "\n";
        String msgParaiba = cupom.getMensagemParaibaLegal()== null ? "" : cupom.getMensagemParaibaLegal() + "\n";
        String msgConferencia = cupom.getMensagemConferenciaMesa()== null ? "" : cupom.getMensagemConferenciaMesa() + "\n";
        String msgPromocional = cupom.getMensagemComplementar() == null ? "" : "\n" + cupom.getMensagemComplementar().trim();
        String md5 = "MD-5:";
        // Without an MD5 the coupon is cancelled instead of closed, and the method returns the
        // cancellation reply.
        if (cupom.getMd5() == null) {
            cancelaUltimoCupom();
        } else {
            // The closing text always starts with "MD-5:" plus the hash and a newline, followed by
            // the conference, Paraiba, IBPT and complementary messages in that order.
            md5 += cupom.getMd5()+"\n";
            System.out.println("MENSAGEM DE ECF_FECHACUPOM " + md5 + msgConferencia + msgParaiba + msgIBPT + msgPromocional);    
            retorno = impressora.enviar(EComando.ECF_FechaCupom, new String[]{md5 + msgConferencia + msgParaiba + msgIBPT + msgPromocional});
        }
        return retorno;
    }

    public String[] cancelaUltimoCupom()
    {
        retorno = impressora.enviar(EComando.ECF_CancelaCupom, new String[]{""});
        System.out.println("ARRAYS DE CANCELAMENTO DE CUPOM FISCAL:::"+ Arrays.toString(retorno));
        return retorno;
    }

    /**
     * The three cancel methods return true only when reply index 0 is "OK". ordem and quantidade
     * are passed as given.
     */
    public boolean cancelaUltimoItem()
    {
        retorno = impressora.enviar(EComando.ECF_CancelaUltimoItem, new String[]{""});
        return retorno[0].equals("OK");
    }

    public boolean cancelaItemAleatorio(String ordem)
    {
        retorno = impressora.enviar(EComando.ECF_CancelaItemAleatorio, new String[]{ordem});
        return retorno[0].equals("OK");
    }

    public boolean cancelaItemParcial(String ordem, String quantidade)
    {
        retorno = impressora.enviar(EComando.ECF_CancelaItemParcial, new String[]{ordem, quantidade});
        return retorno[0].equals("OK");
    }

    public void emiteLeituraX()
    {
        impressora.enviar(EComando.ECF_LeituraX, new String[]{""});
    }

    public String getNumeroSerie()
    {
        return impressora.enviar(EComando.ECF_NumSerie, new String[]{""})[1];
    }
    
    /**
     * Returns "" rather than null when the device does not answer "OK".
     */
    public String getNumeroECF()
    {
        retorno = impressora.enviar(EComando.ECF_NumECF, new String[]{""});
        if (retorno[0].equals("OK"))
        {
            return retorno[1];
        }else
        {
            return "";
        }
    }
    
    /**
     * On success the value is expected in the "dd/MM/yyyy HH:mm:ss" form that
     * verificaDifDataHoraECFePC and alteraDataHoraDoPC parse. On failure it returns "".
     */
    public String getDataHoraImpressora()
    {
        retorno = impressora.enviar(EComando.ECF_DataHora, new String[]{""});
        if (retorno[0].equals("OK"))
        {
            return retorno[1];
        }else 
        {
            return "";
        }
    }

    public String[] getDataHoraAtualizacaoSB()
    {
        return impressora.enviar(EComando.ECF_DataHoraAtualizacaoSB, new String[]
        {
            ""
        });
    }

    public String[] getOrdemSeqECF()
    {
        return impressora.enviar(EComando.ECF_NumSeqECF, new String[]
        {
            ""
        });
    }

    public String[] getDataHoraPrimeiroMovSB()
    {
        return impressora.enviar(EComando.ECF_DataHoraSB, new String[]
        {
            ""
        });
    }

    public String[] alteraHorarioVerao()
    {
        return impressora.enviar(EComando.ECF_AlteraHorarioVerao, new String[]
        {
            ""
        });
    }

    public String[] getStatusHorarioVerao()
    {
        return impressora.enviar(EComando.ECF_HorarioVerao, new String[]
        {
            ""
        });
    }

    /**
     * getGT and getPorta return reply index 1 without checking the status.
     */
    public String getGT() {
        return impressora.enviar(EComando.ECF_GrandeTotal, new String[]{""})[1];
    }

    public String getPorta()
    {
        return impressora.enviar(EComando.ECF_Porta, new String[]
        {
            ""
        })[1];
    }

    public String[] getArqMF(String tipo, String dataIni, String dataFim) {
        return impressora.enviar(EComando.ECF_ArqMF, new String[]
        {
            tipo, dataIni, dataFim
        });
    }

    /**
     * setScale(2) has no rounding mode, so 10.5 becomes "10,50", but a value such as 10.555 throws
     * ArithmeticException before anything is sent.
     */
    public boolean sangria(BigDecimal valor, String msg) {
        retorno = impressora.enviar(EComando.ECF_Sangria, new String[]{valor.setScale(2).toString().replace(".", ","), msg});
        if(!impressora.getDadosECF().getModelo().startsWith("MP2100")){
        }
        System.out.println("RETORNO SANGRIA: "+Arrays.toString(retorno));
        return retorno[0].equals("OK");
    }

    /**
     * Formats the amount like sangria, with the same ArithmeticException for values that need more
     * than two decimal places.
     */
    public boolean suprimento(BigDecimal valor, String forma) {
        retorno = impressora.enviar(EComando.ECF_Suprimento, new String[]{valor.setScale(2).toString().replace(".", ","), forma});
        return retorno[0].equals("OK");
    }

    /**
     * Lists reply indices 1 onward, one per line, under a fixed header. A non-OK reply returns
     * just the header.
     */
    public String getRetornos() {
        retorno = impressora.enviar(EComando.ECF_RetCodErroAviso, new String[]{""});
        String ret = "Retornos: \n";
        if (retorno[0].equals("OK")) {
            for (int i = 1; i < retorno.length; i++) {
                ret += retorno[i] + "\n";
            }
        }
        return ret;
    }

    /**
     * Keeps entries from reply index 1, split on ';', that are at least four characters long and
     * do not trim to "0000". Kept entries are not trimmed.
     */
    public List<String> getAliquotasCadastradas() {
        String[] vetor = impressora.enviar(EComando.ECF_ListaAliquotas, new String[]{""});
        List<String> lista = new ArrayList<>();
        if (vetor[0].equals("OK")) {
            for (String aliq : vetor[1].split(";")) {
                if (!aliq.trim().equals("0000") && aliq.length() >= 4) {
                    lista.add(aliq);
                }
            }
        }
        return lista;
    }
    
    /**
     * Filters exactly as getAliquotasCadastradas does, applied to the non-fiscal totalizer list.
     */
    public List<String> getListarTotalizadoresNaoFiscais() {
        String[] vetor = impressora.enviar(EComando.ECF_ListaTotalizadoresNF, new String[]{""});
        List<String> lista = new ArrayList<>();
        if (vetor[0].equals("OK")) {
            for (String aliq : vetor[1].split(";")) {
                if (!aliq.trim().equals("0000") && aliq.length() >= 4) {
                    lista.add(aliq);
                }
            }
        }
        return lista;
    }

    public List<String> getFormasPgto() {
        retorno = impressora.enviar(EComando.ECF_ListaFormaPgtos, new String[]{""});
        List<String> lista = new ArrayList<>();
        if (retorno[0].equals("OK")) {
            // Commas are treated as separators too. Each entry is passed through
            // Util.retiraNumeros, and the trimmed result is kept when it is not blank.
            String[] vetor = retorno[1].replace(",",";").trim().split(";");
            for (String meio : vetor) {
                if (!Util.retiraNumeros(meio).trim().isEmpty()) {
                    lista.add(Util.retiraNumeros(meio).trim());
                }
            }
        }
        return lista;
    }
    
    public List<String> getTotalizadoresNF(){
        List<String> lista = new ArrayList<>();
        // Asks getModeloECF first, which is a separate round trip. Models whose name starts with
        // "MP4000" are never queried and get an empty list.
        if (!getModeloECF().startsWith("MP4000")) {
            retorno = impressora.enviar(EComando.ECF_ListaTotalizadoresNF, new String[]{""});
            if (retorno[0].equals("OK")) {
                String[] vetor = retorno[1].split(";");
                for (String totalizador : vetor) {
                    if (!totalizador.trim().isEmpty()) {
                        lista.add(totalizador.trim());
                    }
                }
            }            
            
        }
        return lista;
    }
    

    public String[] cadastraAliquota(String valor) {
        return impressora.enviar(EComando.ECF_CadastraAliquota, new String[]{valor});
    }

    public String[] cadastraFormaPgto(String valor) {
        return  impressora.enviar(EComando.ECF_CadastraFormaPgto, new String[]{valor});
    }

    public String[] cadastraTotalizadorNF(String valor) {
        return impressora.enviar(EComando.ECF_CadastraTotalizadoreNF, new String[]{valor});
    }

    public String[] getCodigoLoja() {
        return impressora.enviar(EComando.ECF_NumLoja, new String[]{""});
    }

    /**
     * Each getter here sends its own command. getCodigoLoja and getNumOperador are indexed at 1
     * without a status check.
     */
    private void carregaInformacoes(Cupom cupom) {
        cupom.setNumECF(getNumeroECF());
        cupom.setCodLoja(getCodigoLoja()[1]);        
        cupom.setCodOperadorCaixa(getNumOperador()[1]);
        cupom.setSerie_ecf(getNumeroSerie());
        // The printer's date and time are converted by Util.getDataHora and stored as "dd/MM/yy"
        // and "HH:mm:ss".
        Date dataECF = Util.getDataHora(getDataHoraImpressora());
        cupom.setData(Util.formataData(dataECF, "dd/MM/yy"));
        cupom.setHora(Util.formataData(dataECF, "HH:mm:ss"));
    }

    /**
     * The operator code is formatted by Util.formataNumero with 3 and 0 as arguments before
     * sending. The reply is discarded.
     */
    public void configuraOperador(String codigo) {
        impressora.enviar(EComando.ECF_IdentificaOperador, new String[]{Util.formataNumero(codigo, 3, 0, false)});
    }

    public Identificacao_ecf getDadosImpressora() {
        return impressora.getDadosECF();
    }

    public Reducao_z getDadosUltimaReducaoZ() {
        return impressora.getDadosZ();
    }

    /**
     * Maps the drawer status to text: "1" gives "Aberta", any other OK value gives "Fechada", and
     * a failed reply gives "Não Encontrada".
     */
    public String getStatusGaveta() {
        retorno = impressora.enviar(EComando.ECF_StatusGaveta, new String[]{""});
        if (retorno[0].equals("OK"))
        {
            return retorno[1].trim().equals("1") ? "Aberta" : "Fechada";
        } else
        {
            return "Não Encontrada";
        }
    }

    /**
     * True when reply index 1 is "1" or "T" in any case. Any other value, or a failed reply, gives
     * false.
     */
    public boolean verificaTruncamento() {
        retorno = impressora.enviar(EComando.ECF_VerificaTruncamento, new String[]{""});
        if (retorno[0].equals("OK")) {
            System.out.println("verificaTruncamento: "+retorno[1]);
            return retorno[1].trim().equals("1") || retorno[1].trim().equalsIgnoreCase("T");
        } else {
            System.out.println("Não foi possível verificar se arredonda ou trunca na ECF!");
        }
        return false;
    }

    public boolean alteraTruncamento(boolean truncar) {
        retorno = impressora.enviar(EComando.ECF_AlteraTruncamento, new String[]{truncar ? "1" : "0"});
        return retorno[0].equals("OK");
    }

    /**
     * Also writes zero into the coupon's acrescimo or desconto when they are null, so later reads
     * see zero.
     */
    private BigDecimal calculaSubTotal(Cupom cupom)
    {
        BigDecimal subTotal = BigDecimal.ZERO;
        if (cupom.getAcrescimo() == null) {
            cupom.setAcrescimo(BigDecimal.ZERO);
        }
        if (cupom.getDesconto() == null) {
            cupom.setDesconto(BigDecimal.ZERO);
        }
        // Sums quantity × price − discount + surcharge over items not marked cancelled. Example:
        // items 7.00 and 3.00 (the latter cancelled) give 7.00. Each item's discount and surcharge
        // must be non-null.
        subTotal = cupom.getItens().stream().filter(i -> !i.isCancelado()).
                map(i -> ((i.getQuantidade().multiply(i.getPreco()))
                .subtract(i.getDesconto()).add(i.getAcrescimo()))).reduce(subTotal, BigDecimal::add);

        return subTotal;
    }

    public String getOrdemUltimoItemVendido() {
        retorno = impressora.enviar(EComando.ECF_NumUltItem, new String[]{""});
        if (retorno[0].trim().equals("OK")) {
            return retorno[1];
        } else {
            return "";
        }
    }

    private String[] getNumOperador()
    {
        return impressora.enviar(EComando.ECF_NumOperador, new String[]{""});
    }

    /**
     * Parses the printer clock as "dd/MM/yyyy HH:mm:ss" and counts whole minutes up to the PC's
     * current time. If the printer call fails, parsing "" throws DateTimeParseException.
     */
    public int verificaDifDataHoraECFePC()
    {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
        LocalDateTime dataHoraECF = LocalDateTime.parse(getDataHoraImpressora(), format);
           LocalDateTime dataHoraPC = LocalDateTime.now();

        long minutos = dataHoraECF.until(dataHoraPC, ChronoUnit.MINUTES);
           String tempo = minutos +"";       
        // Removing '-' gives the absolute difference. The PC 5 minutes behind yields -5, which
        // becomes 5, and 7 minutes ahead yields 7.
        return Integer.parseInt(tempo.replace("-", ""));
    }

    
     /**
      * Sets the local machine's clock from the printer's date and time through Windows cmd "time"
      * and "date" commands.
      */
     public boolean alteraDataHoraDoPC()
    {
         try
         {
            // These local formatters shadow the fields of the same name, and only affect this
            // method.
            DateTimeFormatter formatoDataHora = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
            DateTimeFormatter formatoData = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            DateTimeFormatter formatoHora = DateTimeFormatter.ofPattern("HH:mm:ss");
            LocalDateTime dataHoraECF = LocalDateTime.parse(getDataHoraImpressora(), formatoDataHora);
            String data = dataHoraECF.format(formatoData);
            String hora = dataHoraECF.format(formatoHora);
            // exec only starts the processes. True is returned once both are launched, without
            // waiting for them or checking their exit status. Any exception is logged and turned
            // into false.
            Runtime run = Runtime.getRuntime();
            run.exec("cmd /c time " + hora); 
            run.exec("cmd /c date " + data);   
            return true;
        } catch (Exception e) {
             LogUtils.error(e);
             return false;
        } 
    }
    
    public String getDataMovimento() {
        retorno = impressora.enviar(EComando.ECF_DataMovimento, new String[]{""});
        if (retorno[0].equals("OK")) {
            return retorno[1];
        } else {
            return "";
        }
    }
    
    public String getDataHoraUltMovimento() {
        retorno = impressora.enviar(EComando.ECF_DataUltMovimento, new String[]{""});
        if (retorno[0].equals("OK")) {
            return retorno[1];
        } else {
            return "";
        }
    }
    
    /**
     * Keeps the first six characters of reply index 1 without checking the status.
     */
    public String getUltimoCOO(){
        retorno = impressora.enviar(EComando.ECF_NumCOOFinal, new String[]{""});
        return retorno[1].substring(0, 6);
    }
    
    public void MapaResumoMFD(){
       retorno = impressora.enviar(EComando.ECF_Mapa_Resumo, new String[]{""});
    }
    
    /**
     * posicao is 1-based. For example, "2" selects the second ';'-separated entry, and an entry
     * "VENDAS=0003" returns "0003". Returns null when the reply is not "OK".
     */
    public String getCERbyRelatorio(String posicao){
        retorno = impressora.enviar(EComando.ECF_ListaRelatorioGerencial, new String[]{""});
        if (retorno[0].equals("OK")) {
            // A position outside the list throws ArrayIndexOutOfBoundsException, and so does an
            // entry with nothing after '='. A non-numeric position throws NumberFormatException.
            String relatorioComTotalizador = retorno[1].split(";")[Integer.parseInt(posicao) - 1];
            return relatorioComTotalizador.split("=")[1];
        } else {
            return null;
        }
    }

    /**
     * Forwards the caller's parameter array unchanged.
     */
    public String[] gerarSintegra(String[] params){
        retorno = impressora.enviar(EComando.ECF_Gerar_Sintegra, params);
        return retorno;
    }
    
    public String[] abrirCNF(String cpfCNPJ, String nome, String endereco){
        return impressora.enviar(EComando.ECF_AbrirCNF, new String[]{cpfCNPJ, nome, endereco});
    }
    
    public String[] lancarCNF(String indice, String valor){
        return impressora.enviar(EComando.ECF_LancarCNF, new String[]{indice, valor});
    }
    
    public String[] pagarCNF(String indiceForma, String valor){
        return impressora.enviar(EComando.ECF_PagarCNF, new String[]{indiceForma, valor});
    }
    
    public String[] totalizarCNF(){
        return impressora.enviar(EComando.ECF_TotalizarCNF, new String[]{""});
    }
    
    public String[] encerrarCNF(String msg){
        return impressora.enviar(EComando.ECF_EncerrarCNF, new String[]{msg});
    }
    
    public String[] cancelarCNF(String cpfCNPJ, String nome, String endereco){
        return impressora.enviar(EComando.ECF_CancelarCNF, new String[]{cpfCNPJ, nome, endereco});
    }
    
    /**
     * The value is converted to text by Util.formataNumero and sent with the payment form and the
     * coupon's COO.
     */
    public String[] abrirCNFVinculado(String formaPagamento, BigDecimal valor, String cooCupom){
        return impressora.enviar(EComando.ECF_AbreCupomVinculado, new String[]{formaPagamento, Util.formataNumero(valor), cooCupom});
    }
    
    public String[] lancarCNFVinculado(String respostaOperadora){
        return impressora.enviar(EComando.ECF_LinhaCupomVinculado, new String[]{respostaOperadora});
    }
    
    public String[] lancarCNFVinculadoTEF(String respostaOperadora){
       return impressora.enviar(EComando.ECF_LinhaCupomVinculado_TEF, new String[]{respostaOperadora});
    }
    
    /**
     * Always sends the response text with the fixed second parameter "Ignora".
     */
    public String[] lancarCNFVinculadoTEF(String respostaOperadora, Boolean validar){
        return impressora.enviar(EComando.ECF_LinhaCupomVinculado_TEF, new String[]{respostaOperadora, "Ignora"});
    }
    
    public String[] fecharCNFVinculado(){
        return impressora.enviar(EComando.ECF_FechaCupomVinculado, new String[]{""});
    }
    
    public String[] segundaViaCNFVinculado(){
        return impressora.enviar(EComando.ECF_SegundaViaCupomVinculado, new String[]{""});
    }
    
    public String[] estornarCDCTEF(String forma, String valor, String cooCupom, String cooCDC){
        return impressora.enviar(EComando.ECF_EstornarCDCTEF, new String[]{forma, valor, cooCupom, cooCDC});
    }
    
    /**
     * True only when reply index 0 is the text "true".
     */
    public Boolean isFimPapel(){
        return impressora.enviar(EComando.ECF_FimPapel, new String[0])[0].equals("true");
    }
    
   public String[] gerarCat52(String dirMFD, String data){
       return impressora.enviar(EComando.ECF_Gerar_Cat52, new String[]{dirMFD, data});
   }
   
   /**
    * Overloads the four-argument downladMFD name. The call is sent to the device and its raw reply
    * is returned.
    */
   public String[] downladMFD(String nome, String tipo, String dataIni, String dataFim){
       return impressora.enviar(EComando.ECF_DownloadMFD, new String[]{nome, tipo, dataIni, dataFim});
   }
   
   /**
    * Returns reply index 1 without checking the status.
    */
   public String getDataUltRZ(){
       return impressora.enviar(EComando.ECF_DataUltReducao, new String[]{})[1];
   }
}
