/*
 * Drives a fiscal printer through the static Bematech native functions to fulfil the abstract
 * Impressora contract. Most operations issue one or a few library calls and turn the integer code
 * into a String array whose first element is "OK" or "ERRO". The constructor loads the native
 * library, and ativar and desativar open and close the serial port. Return codes land in the
 * shared iRetorno field and status bytes in the shared ACK and ST1 to ST3 holders, and several
 * methods read these after other calls, so call order decides what gets reported. Status and flag
 * bytes become Portuguese texts that callers compare literally, and getModelo's name prefix picks
 * between command variants.
 */
package com.obdanix.ECF.Impressoras;

import bemajava.BemaInteger;
import bemajava.BemaString;
import bemajava.Bematech;

import com.obdanix.ECF.Ecf.Chaves;
import com.obdanix.ECF.Ecf.EEstado;
import com.obdanix.ECF.Ecf.Impressora;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.Util.XmlUtils;
import com.obdanix.ECF.model.Identificacao_ecf;
import com.obdanix.ECF.model.Reducao_z;
import com.obdanix.ECF.model.Totalizador;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.ini4j.Ini;

/**
 * Keeps mutable state between calls: the last return code, the four status holders and a shared
 * string buffer. Calls on one instance therefore change what later calls on it read.
 */
public class ECF_Bematech extends Impressora{

    /**
     * Return code of the most recent library call. Nearly every method overwrites it.
     * getRetorno(iRetorno) calls, getDataHoraAtualizacaoSB and the MP2100 path of
     * verificaRedZPendente all report whatever value the previous call left here.
     */
    int iRetorno = 0;

    /**
     * Status holders filled by RetornoImpressoraMFD. trataRetornoST1 and trataRetornoST2 subtract
     * bit weights from ST1 and ST2 while decoding, so after one decode those numbers read 0 for
     * values up to 255 until the printer is queried again.
     */
    BemaInteger ACK = new BemaInteger();
    BemaInteger ST1 = new BemaInteger();
    BemaInteger ST2 = new BemaInteger();
    BemaInteger ST3 = new BemaInteger();
    /**
     * Shared output buffer used by getEstadoECF, verificaRedZPendente, listaRelGerenciais,
     * getUltimoGRG, getUltimoGNF, getDataUltMovimento and getUltimoCER. It holds whatever the last
     * of these wrote, and listaRelGerenciais and getDataUltMovimento overwrite it with rebuilt
     * text.
     */
    BemaString retorno = new BemaString();

    /**
     * Both paths are resolved once, when the instance is built. Every later XML read or write and
     * every INI read uses these fixed values.
     */
    String diretorioXML = ControllerUtils.getDirFileXMLBematech();
    String diretorioINI = ControllerUtils.getDirFileINIBematech();

    /**
     * Each XML read or write replaces xml with a freshly parsed XmlUtils. Each INI read likewise
     * replaces ini with a new parse.
     */
    XmlUtils xml;
    Ini ini;

    /**
     * The native library is loaded here, before any Bematech call can run. Backslashes in the
     * configured path become forward slashes before the existence check and System.load.
     */
    public ECF_Bematech(){
        registraDLL(ControllerUtils.getDirFileDLLBematech().replace("\\", "/"));
    }

    /**
     * When ControllerUtils.versaoSO is "64", it only shows a warning and loads nothing. Otherwise
     * it loads the file at caminho if that file exists. If not, it warns and, when BemaFI32.dll is
     * present under System32, loads it by name through System.loadLibrary, which searches the
     * library path. Each outcome is reported through a blocking Swing dialog with a null parent.
     */
    private void registraDLL(String caminho) {
        if ("64".equals(ControllerUtils.versaoSO)) {
            JOptionPane.showMessageDialog(null, "Para o devido funcionamento do sistema com impressoras Bematech "
                    + "faça a instalação da versão 32 Bits do JAVA!", "ATENÇÃO", JOptionPane.WARNING_MESSAGE);
        } else {
            try {

               File f = new File(caminho);
               if (f.exists()) {
                   System.load(caminho);
               }else{
                   JOptionPane.showMessageDialog(null, "A DLL DA BEMATECH NÃO SE ENCONTRA DENTRO DA PASTA BIN. O SISTEMA IRÁ CARREGAR DO SYSTEM32", "ATENÇÃO", JOptionPane.WARNING_MESSAGE);
                   File dll_BEMAFI32 = new File("C:\\Windows\\System32\\BemaFI32.dll");

                   if(dll_BEMAFI32.exists()){
                       System.loadLibrary("Bemafi32");
                   }else{
                       JOptionPane.showMessageDialog(null, "A DLL DA BEMATECH NÃO SE ENCONTRA NA SYSTEM32!", "ATENÇÃO", JOptionPane.WARNING_MESSAGE);
                   }
               }

            } catch (Exception e) {
                LogUtils.error(e);
                JOptionPane.showMessageDialog(null, "O Sistema não localizou as dll da Bematech no caminho\n" + caminho);
            }
        }
    }

    /**
     * Maps a bare library code to {status, message}. Code 1 gives {"OK", ""}, and the listed
     * negative codes and 0 give fixed texts. Any other code triggers getRetornos, a fresh status
     * query that also overwrites iRetorno, and the four decoded texts become the message. For
     * example, ACK 6, ST1 64 and zero ST2 and ST3 give the message "[OK, Pouco Papel, , ]".
     */
    private String[] getRetorno(int retorno) {
        switch (retorno) {
            case 1:
                return new String[]{"OK", ""};
            case -30:
                return new String[]{"ERRO", "Função não compatível com a impressora YANCO."};
            case 0:
                return new String[]{"ERRO", "Erro de comunicação"};
            case -1:
                return new String[]{"ERRO", "Erro de execução."};
            case -2:
                return new String[]{"ERRO", "Parâmetro inválido na função."};
            case -4:
                return new String[]{"ERRO", "O arquivo de inicialização BemaFI32.ini não foi encontrado no diretório de sistema do Windows."};
            case -5:
                return new String[]{"ERRO", "Erro ao abrir a porta de comunicação."};
            case -27:
                return new String[]{"ERRO", "Status da impressora diferente de 6,0,0 (ACK, ST1 e ST2)."};

            default:
                return new String[]{"ERRO", Arrays.toString(getRetornos())};
        }
    }

    /**
     * On success it returns the trimmed buffer as element 1. On failure it returns the
     * four-element array from getRetornos, whose first element depends on ACK alone and is "OK"
     * whenever ACK is 6. Callers that read element 1 then get the ST1 text in place of a value.
     */
    private String[] getRetorno(int retorno, BemaString parametro) {
        if (retorno == 1) {
            return new String[]{"OK", parametro.getBuffer().trim()};
        } else {
            return getRetornos();
        }
    }

    /**
     * Same contract as the string form, with parametro.number rendered as decimal text, so 5
     * becomes "5".
     */
    private String[] getRetorno(int retorno, BemaInteger parametro) {
        if (retorno == 1) {
            return new String[]{"OK", String.valueOf(parametro.number + "")};
        } else {
            return getRetornos();
        }
    }

    /**
     * Opens the serial port and keeps the code in iRetorno. getPorta calls this before reading the
     * INI file.
     */
    @Override
    public void ativar() {
        iRetorno = Bematech.AbrePortaSerial();
    }

    /**
     * The porta, velocidade and modelo arguments play no part. It calls
     * HabilitaDesabilitaRetornoEstendidoMFD with "1" and discards the result, the same call
     * HabilitarRetornoEstendidoMFD makes.
     */
    @Override
    public void conectar(String porta, int velocidade, int modelo) throws Exception {
        Bematech.HabilitaDesabilitaRetornoEstendidoMFD("1");
    }

    /**
     * Closes the port. The code is neither stored nor returned.
     */
    @Override
    public void desativar() {
        Bematech.FechaPortaSerial();
    }

    /**
     * Returns the names of {situacao, estado}. A zero return from FlagsFiscais, texted "Erro de
     * Comunicação", marks the printer Desligada, and every other text keeps it Ligada. The switch
     * matches only when exactly one flag is set, because validaFlags joins several with ", ".
     * Flags 8 give ECFBloqueada, but flags 9 give "Já houve redução Z no dia, Cupom fiscal aberto"
     * and fall to default, as do the error texts for failed queries.
     */
    @Override
    public String[] getEstadoECF() {
        EEstado situacao = EEstado.Ligada, estado = EEstado.Livre;
        String flagSituacao = trataFlagsFiscais();

        if (flagSituacao.equalsIgnoreCase("Erro de Comunicação")) {
            situacao = EEstado.Desligada;
        } else {
            switch (flagSituacao) {
                case "Cupom fiscal aberto":
                    estado = EEstado.CupomAberto;
                    break;
                case "Fechamento de formas de pagamento iniciado":
                    estado = EEstado.Pagando;
                    break;
                case "Já houve redução Z no dia":
                    estado = EEstado.ECFBloqueada;
                    break;
                case "Memória fiscal sem espaço":
                    estado = EEstado.ECFLotada;
                    break;
                default:

                    // The default path re-reads the status. "Fim de Papel" anywhere in the ST1
                    // text wins. Otherwise MP2100 models are checked through the ST3 text, where
                    // code 66 decodes to "AGUARDANDO RZ". Other models are checked through
                    // VerificaZPendente writing "1" into the shared retorno buffer.
                    String[] retornos = getRetornos();
                    System.out.println("Retornos: "+Arrays.toString(retornos));

                    if(retornos[1].contains("Fim de Papel")){
                        estado = EEstado.FIM_Papel;

                    }else{
                        if (!getModelo()[1].startsWith("MP2100")) {
                            Bematech.VerificaZPendente(retorno);

                            if (retorno.buffer.equals("1")) {
                                estado = EEstado.ReducaoPendente;
                            }
                        }else{
                            if(retornos[3].equals("AGUARDANDO RZ")){
                                estado = EEstado.ReducaoPendente;
                            }
                        }
                    }
                    break;
            }
        }
        return new String[]{situacao.toString(), estado.toString()};
    }

    /**
     * Maps the drawer command's code through getRetorno(int), so a failure code not listed there
     * triggers a status query.
     */
    @Override
    protected String[] abrirGaveta() {
        iRetorno = Bematech.AcionaGaveta();
        return getRetorno(iRetorno);
    }

    /**
     * Sends the guillotine command with argument 1. cadastraAliquota, cadastraFormaPgto and
     * cadastraRelGerencial call this after a successful programming.
     */
    @Override
    protected String[] cortarPapel() {
        iRetorno = Bematech.AcionaGuilhotinaMFD(1);
	return getRetorno(iRetorno);
    }

    /**
     * Joins the date and time buffers and shapes them with the mask "##/##/## ##:##:##". Twelve
     * digits, date first, thus become "dd/MM/yy HH:mm:ss" text that is then parsed. Element 0
     * comes from the code, and element 1 is Util.getDataHora of the parsed Date.
     */
    @Override
    protected String[] getDataHora() {
        BemaString data = new BemaString();
        BemaString hora = new BemaString();

        iRetorno = Bematech.DataHoraImpressora(data, hora);

        String dataAbreviada = Util.formataTexto(data.getBuffer() + hora.getBuffer(),"##/##/## ##:##:##");
        Date date = Util.formataData(dataAbreviada, "dd/MM/yy HH:mm:ss");

        return new String[]{getRetorno(iRetorno)[0], Util.getDataHora(date)};
    }

    /**
     * Returns the raw date half of DataHoraImpressora without checking the code, which is only
     * stored in iRetorno. getHoraImpressora below does the same for the time half.
     */
    public String getDataImpressora(){
        BemaString data = new BemaString();
        BemaString hora = new BemaString();

        iRetorno = Bematech.DataHoraImpressora(data, hora);

        return data.buffer;
    }

    public String getHoraImpressora(){
        BemaString data = new BemaString();
        BemaString hora = new BemaString();

        iRetorno = Bematech.DataHoraImpressora(data, hora);

        return hora.buffer;
    }

    /**
     * Of the three outputs only dataHora is returned. The user date and the indicator letter are
     * discarded.
     */
    @Override
    protected String[] getDataHoraSB() {
        BemaString dataUsuario = new BemaString();
        BemaString dataHora = new BemaString();
        BemaString letraIndicativa = new BemaString();

        iRetorno = Bematech.DataHoraGravacaoUsuarioSWBasicoMFAdicional(dataUsuario, dataHora, letraIndicativa);
        return getRetorno(iRetorno, dataHora);
    }

    @Override
    protected String[] getVersao() {
        BemaString versao = new BemaString();
        iRetorno = Bematech.VersaoFirmwareMFD(versao);
        return getRetorno(iRetorno, versao);
    }

    /**
     * Maps the cashier number query. getDadosECF parses element 1 of this result as an integer.
     */
    @Override
    public String[] getNumECF() {

        BemaString ecf = new BemaString();

        iRetorno = Bematech.NumeroCaixa(ecf);

        return getRetorno(iRetorno, ecf);
    }

    /**
     * Returns only element 1 of getNumCCF. On failure this is the ST1 text from getRetornos, not a
     * counter. getCOO below behaves the same way.
     */
    public String getCCF() {
        return getNumCCF()[1];
    }

    /**
     * Issues the same call as conectar and discards the result.
     */
    public void HabilitarRetornoEstendidoMFD() {
        Bematech.HabilitaDesabilitaRetornoEstendidoMFD("1");
    }


    @Override
    protected String[] getNumCCF() {
        BemaString ccf = new BemaString();
        iRetorno = Bematech.ContadorCupomFiscalMFD(ccf);
        return getRetorno(iRetorno, ccf);
    }

    public String getCOO() {
        return getNumCupom()[1];
    }


    @Override
    protected String[] getNumCupom() {
        BemaString coo = new BemaString();

        iRetorno = Bematech.NumeroCupom(coo);

        return getRetorno(iRetorno, coo);
    }

    @Override
    protected String[] getNumItem() {
        BemaString item = new BemaString();
        iRetorno = Bematech.UltimoItemVendido(item);
        return getRetorno(iRetorno, item);
    }

    @Override
    protected String[] getNumSerie() {
        BemaString serie = new BemaString();
        iRetorno = Bematech.NumeroSerieMFD(serie);

        return getRetorno(iRetorno, serie);
    }

    /**
     * The buffer holds hundredths: "123456" becomes 1234.56 (two decimals, HALF_UP) and then
     * "1234,56" with a decimal comma. A null or empty buffer gives "0,00". A non-numeric buffer is
     * logged and returned unchanged. Element 0 is "OK" whatever iRetorno holds.
     */
    @Override
    protected String[] getNumGT() {
        BemaString gt = new BemaString();
        iRetorno = Bematech.GrandeTotal(gt);

        if (gt.buffer != null && !gt.buffer.isEmpty()) {
            try {
                gt.buffer = new BigDecimal(gt.buffer)
                        .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP)
                        .toString()
                        .replace(".", ",");
            } catch (NumberFormatException e) {
                LogUtils.error(e);
            }
        } else {
            gt.buffer = "0,00";
        }

        return new String[] { "OK",  gt.buffer };
    }

    /**
     * Maps the gross-sales query through the string form of getRetorno, so the value comes back as
     * the trimmed raw text.
     */
    @Override
    protected String[] getNumBruto() {
        BemaString bruto = new BemaString();

        iRetorno = Bematech.VendaBruta(bruto);

        return getRetorno(iRetorno, bruto);
    }

    @Override
    protected String[] getNumGNF() {
        BemaString gnf = new BemaString();
        iRetorno = Bematech.NumeroOperacoesNaoFiscais(gnf);

        return getRetorno(iRetorno, gnf);
    }

    @Override
    protected String[] getNumGRG() {
        BemaString grg = new BemaString();
        iRetorno = Bematech.ContadorRelatoriosGerenciaisMFD(grg);

        return getRetorno(iRetorno, grg);
    }

    @Override
    protected String[] getNumCDC() {
        BemaString cdc = new BemaString();
        iRetorno = Bematech.ContadorComprovantesCreditoMFD(cdc);
        return getRetorno(iRetorno, cdc);
    }

    @Override
    protected String[] getNumCRO() {

        BemaString cro = new BemaString();
        iRetorno = Bematech.NumeroIntervencoes(cro);

        return getRetorno(iRetorno, cro);
    }

    @Override
    protected String[] getNumCRZ() {
        BemaString crz = new BemaString();
        iRetorno = Bematech.NumeroReducoes(crz);
        return getRetorno(iRetorno, crz);
    }

    /**
     * Rewrites the tags <b>, <e>, <i> and <s> and their closing forms into printer control byte
     * sequences. It then splits the text on LF or CRLF and sends each line in its own
     * UsaRelatorioGerencialMFD call. Only the last line's code is mapped. An empty text still
     * sends one empty line, because split yields one empty element.
     */
    @Override
    protected String[] linhaRelatorio(String texto) {

        texto = texto.
                replaceAll("<b>", new String(new byte[]{27}) + new String(new byte[]{69})).
                replaceAll("</b>", new String(new byte[]{27}) + new String(new byte[]{70})).
                replaceAll("<e>", new String(new byte[]{27}) + new String(new byte[]{87}) + new String(new byte[]{49})).
                replaceAll("</e>", new String(new byte[]{27}) + new String(new byte[]{87}) + new String(new byte[]{48}) + new String(new byte[]{10})).
                replaceAll("<i>", new String(new byte[]{27}) + new String(new byte[]{52})).
                replaceAll("</i>", new String(new byte[]{27}) + new String(new byte[]{53}) + new String(new byte[]{10})).
                replaceAll("<e>", new String(new byte[]{27}) + new String(new byte[]{87})).
                replaceAll("</e>", new String(new byte[]{27}) + new String(new byte[]{87}) + new String(new byte[]{10})).
                replaceAll("<s>", new String(new byte[]{27}) + new String(new byte[]{45}) + new String(new byte[]{49})).
                replaceAll("</s>", new String(new byte[]{27}) + new String(new byte[]{45}) + new String(new byte[]{48}) + new String(new byte[]{10}));

        String linhas[] = texto.split("\\r?\\n");

        for (String linha : linhas) {
            System.out.println("|" + linha + "|");
            iRetorno = Bematech.UsaRelatorioGerencialMFD(linha);
            System.out.println("retorno " + iRetorno);
        }

        return getRetorno(iRetorno);
    }

    /**
     * Reads the ST1 text first and opens the voucher only when paper status allows. An empty text
     * opens and maps the code normally. The listed cases match only when that text is the whole
     * ST1 text, and they return ERRO without opening. Any other text, such as "Pouco Papel" or a
     * combination like "Pouco Papel, Cupom Aberto", still opens the voucher and returns OK with
     * that text as a warning, without checking the open's code.
     */
    @Override
    protected String[] abrirCupomVinculado(String[] parametros) {

        String statusPapel = validaPoucoPapel();
        System.out.println("VALIDACAO POUCO PAPELLLLLLL" + statusPapel);
        if (null == statusPapel) {
            return new String[]{"OK", statusPapel};
        }

        switch (statusPapel) {
            
            case "":
                iRetorno = Bematech.AbreComprovanteNaoFiscalVinculado(parametros[0], parametros[1], parametros[2]);
                return getRetorno(iRetorno);

            case "Fim de Papel":
            case "Impressora em erro":
            case "Comando não iniciado com ESC":
            case "Comando Inexistente":
            case "Nº de Parametros Invalidos":

                return new String[]{"ERRO", statusPapel};

            default:
                iRetorno = Bematech.AbreComprovanteNaoFiscalVinculado(parametros[0], parametros[1], parametros[2]);
                return new String[]{"OK", statusPapel};

        }

    }

    /**
     * Each line gets a "\n" back and goes out in its own call. The code of the last send is the
     * one mapped.
     */
    @Override
    protected String[] linhaCupomVinculado(String texto) {
        String[] linhas = texto.split("\\r?\\n");
        System.out.println("LINHAS DO CUPOM VINCULADO "+ linhas.length);
        for (String linha : linhas) {
            iRetorno = Bematech.UsaComprovanteNaoFiscalVinculado(linha+ "\n");
        }
        return getRetorno(iRetorno);
    }

    /**
     * Sends the whole text in one call with a trailing newline, where linhaCupomVinculado splits
     * it into lines.
     */
    @Override
    protected String[] linhaCupomVinculadoTEF(String texto) {
        iRetorno = Bematech.UsaComprovanteNaoFiscalVinculadoTEF(texto + "\n");
        System.out.println("ESCREVENDO BEMATECH "+ iRetorno);
        return getRetorno(iRetorno);

    }

    @Override
    protected String[] fechaCupomVinculado() {
        iRetorno = Bematech.FechaComprovanteNaoFiscalVinculado();
        return getRetorno(iRetorno);
    }

    /**
     * Issues both close commands and discards their codes. It reports OK whichever document was
     * open, or if none was.
     */
    @Override
    protected String[] fecharRelatorio() {
        Bematech.FechaRelatorioGerencial();
        Bematech.FechaComprovanteNaoFiscalVinculado();
        return new String[]{"OK", ""};
    }

    /**
     * Sends one newline per requested line into the management report. A zero or negative count
     * sends nothing, and a null count fails on unboxing. The sends' codes are ignored, and
     * getRetorno(1) yields {"OK", ""}.
     */
    @Override
    protected String[] pularLinhas(Integer linhas) {
        for (int i = 0; i < linhas; i++) {
            Bematech.UsaRelatorioGerencialMFD("\n");
        }

        return getRetorno(1);
    }

    /**
     * A single element selects AbreCupom. Any other length passes the first three elements to
     * AbreCupomMFD, so it needs at least three. The result is a fresh getRetornos status read, not
     * a mapping of the open's code.
     */
    @Override
    protected String[] abrirCupom(String[] parametros) {

        if (parametros.length == 1) {
            iRetorno = Bematech.AbreCupom(parametros[0]);
        } else {
            iRetorno = Bematech.AbreCupomMFD(parametros[0], parametros[1], parametros[2]);
        }

        return getRetornos();
    }

    /**
     * Needs at least eight elements. The rate code loses commas, dots, "T" and "S", so "T18,00"
     * becomes "1800". Element 3 picks the adjustment: "D$" makes element 4 the discount, "A$"
     * makes it the surcharge, and anything else leaves both at "0,00". Elements 5, 7, 2, 1 and 6
     * fill the remaining positions, with "01" fixed.
     */
    @Override
    protected String[] venderItem(String[] parametros) {
        String aliquota = parametros[0].replace(",", "").replace(".", "").replace("T", "").replace("S", "").trim();
        String valorDesconto = "0,00", valorAcrescimo = "0,00";
        BemaString retorno = new BemaString();

        if (!parametros[3].trim().isEmpty()) {
            if (parametros[3].equals("D$")) {
                valorDesconto = parametros[4];
            } else if (parametros[3].equals("A$")) {
                valorAcrescimo = parametros[4];
            }
        }

        iRetorno = Bematech.VendeItemDepartamento(parametros[5], parametros[7], aliquota, parametros[2], parametros[1], valorAcrescimo, valorDesconto, "01", parametros[6]);

        // On success COO and CCF are read back with two more library calls. iRetorno therefore
        // ends with the CCF query's code, and each value is the ST1 text if its query failed.
        if (iRetorno == 1) {
            return new String[]{"OK", "", null, null, getCOO(), getCCF()};
        } else {
            return getRetornos();
        }
    }

    /**
     * Returns the raw buffer without storing or checking the code.
     */
    @Override
    public String ultimoItemVendido() {
        BemaString ordem = new BemaString();
        Bematech.UltimoItemVendido(ordem);
        return ordem.buffer;
    }

    /**
     * A "-" anywhere marks a discount ("D"), and its absence a surcharge ("A"). The value loses
     * its minus signs, and an empty string becomes "0", so "-5,00" gives "D" and "5,00". The code
     * goes to a local variable that shadows the field, so iRetorno keeps the previous call's
     * value.
     */
    @Override
    protected String[] totalizarCupom(String acresDesc) {
        String modo = acresDesc.contains("-") ? "D" : "A";
        String valor = acresDesc.isEmpty() ? "0" : acresDesc.replace("-", "");
        int iRetorno = Bematech.IniciaFechamentoCupom(modo, "$", valor);

        if (iRetorno == 1) {
            return new String[]{"OK", "", ""};
        }

        return getRetornos();
    }

    /**
     * Element 0 goes out as the payment index. Element 1 has its dots turned into commas, so
     * "10.50" is sent as "10,50".
     */
    @Override
    protected String[] efetuarPagamento(String[] parametros) {

        iRetorno = Bematech.EfetuaFormaPagamentoIndice(parametros[0], parametros[1].replace(".", ","));

        if (iRetorno == 1) {
            return new String[]{"OK", "", ""};
        }

        return getRetornos();
    }

    /**
     * Models whose name starts with MP2100 or MP4000 use TerminaFechamentoCupom, and all others,
     * including a failed model query, use the CV0909 command with fixed 0 and 1. On success
     * element 1 is the ST1 text, so the caller gets any paper warning right after closing.
     */
    @Override
    protected String[] fecharCupom(String[] parametros) {
        String modelo = getModelo()[1];

        if (modelo.startsWith("MP2100") || modelo.startsWith("MP4000")) {
            iRetorno = Bematech.TerminaFechamentoCupom(parametros[0]);
        } else {
            iRetorno = Bematech.TerminaFechamentoCupomCV0909(parametros[0], 0, 1);
        }

        if (iRetorno == 1) {
            return new String[]{"OK", validaPoucoPapel()};
        }
        return getRetornos();
    }

    /**
     * Chooses the command by the same model prefixes as fecharCupom. The MFD variant receives
     * three empty strings.
     */
    @Override
    protected String[] cancelarCupom() {
        String modelo = getModelo()[1];

        if (modelo.startsWith("MP2100") || modelo.startsWith("MP4000")) {
            iRetorno = Bematech.CancelaCupom();
        } else {
            iRetorno = Bematech.CancelaCupomMFD("", "", "");
        }

        if (iRetorno == 1) {
            return new String[]{"OK", ""};
        }

        return getRetornos();
    }

    /**
     * getDadosZ issues the same command directly and then reads Retorno.txt.
     */
    protected String[] mapaResumoMFD() {
        iRetorno = Bematech.MapaResumoMFD();

        if (iRetorno == 1) {
            return new String[]{"OK", ""};
        }

        return getRetornos();
    }

    @Override
    protected String[] cancelarItemAleatorio(String item) {
        iRetorno = Bematech.CancelaItemGenerico(item);

        return getRetorno(iRetorno);
    }

    /**
     * Only element 0 is passed. A failure returns the decoded status from getRetornos.
     */
    @Override
    protected String[] sangria(String[] parametros) {
        iRetorno = Bematech.Sangria(parametros[0]);

        if (iRetorno == 1) {
            return new String[]{"OK", ""};
        }

        return getRetornos();
    }

    /**
     * Passes param[0] and param[1] unchanged, with the same success and failure shape as sangria.
     */
    @Override
    protected String[] suprimento(String[] param) {
        iRetorno = Bematech.Suprimento(param[0], param[1]);

        if (iRetorno == 1) {
            return new String[]{"OK", ""};
        }

        return getRetornos();
    }

    @Override
    protected String[] leituraX() {
        iRetorno = Bematech.LeituraX();

        if (iRetorno == 1) {
            return new String[]{"OK", ""};
        }

        return getRetornos();
    }

    /**
     * Both elements are passed unchanged. The code is printed to the console before it is
     * evaluated.
     */
    @Override
    protected String[] reducaoZ(String[] param) {

        iRetorno = Bematech.ReducaoZ(param[0], param[1]);

        System.out.println("Ret emi RZ: "+iRetorno);
        if (iRetorno == 1) {
            return new String[]{"OK", ""};
        }
        return getRetornos();
    }

    /**
     * Builds a Reducao_z from several queries. First it fetches the COO range, the last-reduction
     * record and the summary map. The "Venda Bruta" line of Retorno.txt under DIR_AUTENTICADOS
     * supplies gross sales, which stay zero if the map command fails or the file cannot be read.
     * The initial grand total comes from InicioFimGTsMFD in hundredths, and the final grand total
     * adds gross sales to it. Returns null if the record query failed or parsing throws.
     */
    @Override
    public Reducao_z getDadosZ() {
 
        BemaString sRetorno = new BemaString();
        BemaString cooIni = new BemaString();
        BemaString cooFim = new BemaString();

        Reducao_z reducaoZ = new Reducao_z();

        // A failure is only printed. cooIni and cooFim are still stored on the result later.
        if (Bematech.InicioFimCOOsMFD(cooIni, cooFim) != 1) {
            System.out.println("ERRO AO TENTAR CAPTURAR O COO INICIAL E FINAL");
        }

        // Nothing after this writes the iRetorno field before the check below, since
        // getReducoesRestantes uses a local. That check therefore refers to this call.
        iRetorno = Bematech.DadosUltimaReducaoMFD(sRetorno);

        BigDecimal vendaBruta = new BigDecimal(BigInteger.ZERO);
        if (Bematech.MapaResumoMFD() == 1) {
            try {
                vendaBruta = loadVendaBrutaFromMapaResumo(ControllerUtils.DIR_AUTENTICADOS + "\\Retorno.txt");
            } catch (IOException ex) {
                LogUtils.error(ex);
            }
        }

        BigDecimal grandeTotal = new BigDecimal(BigInteger.ZERO),
                grandeTotalInicial = new BigDecimal(BigInteger.ZERO);

        BemaString ini = new BemaString();
        BemaString fim = new BemaString();
        BemaString dtMovimento = new BemaString();
        BemaString dtEmissao = new BemaString();
        BemaString hrEmissao = new BemaString();

        if (Bematech.InicioFimGTsMFD(ini, fim) == 1) {

            // ini.buffer holds hundredths, so "1234500" gives 12345.0. This parse sits outside any
            // try, so a non-numeric buffer throws NumberFormatException out of the method.
            Double grandeTotal2 = Double.valueOf(ini.buffer) / 100;

            grandeTotalInicial = new BigDecimal(grandeTotal2.doubleValue());
            grandeTotal = vendaBruta.add(grandeTotalInicial);

        } else {
            System.out.println("ERRO AO  CAPTURAR O GRANDE TOTAL DA REDUCAO Z");
        }

        if (iRetorno == 1) {
            try {
                Map<String, BigDecimal> totalizadores = new HashMap<>();

                // The record is comma separated, and the code reads up to field 35, so a shorter
                // record throws and the method returns null. Fields 1 to 5 and 9 are counters
                // stored as text. Field 16 holds per-rate totals, fields 17 to 28 the other
                // totalizers, fields 30 and 31 the non-fiscal totals, and field 35 the rate codes.
                String dados[] = sRetorno.getBuffer().split(",");

                reducaoZ.setCrz(dados[2]);
                reducaoZ.setCoo(dados[3]);
                reducaoZ.setCro(dados[1]);
                reducaoZ.setGnf(dados[4]);
                reducaoZ.setCcf(dados[5]);
                reducaoZ.setCfc(dados[9]);

                // A failed query still yields "0000", because getReducoesRestantes falls back to
                // it.
                reducaoZ.setCrz_restantes(getReducoesRestantes()[1]);
                reducaoZ.setCoo_inicial(cooIni.buffer);
                reducaoZ.setCoo_final(cooFim.buffer);

                Bematech.DataMovimentoUltimaReducaoMFD(dtMovimento);
                Bematech.DataHoraReducao(dtEmissao, hrEmissao);

                // A movement date of "000000" is replaced by the emission date read just above,
                // before both are parsed as ddMMyy.
                if (dtMovimento.buffer.equals("000000")) {
                    dtMovimento.buffer = dtEmissao.buffer;
                }

                reducaoZ.setDt_movimento(Util.formataData(dtMovimento.buffer, "ddMMyy"));

                reducaoZ.setDt_emissao(Util.formataData(dtEmissao.buffer + hrEmissao.buffer, "ddMMyyHHmmss"));

                reducaoZ.setVenda_bruta(vendaBruta);
                reducaoZ.setGrande_total(grandeTotal);
                reducaoZ.setGrande_total_inicial(grandeTotalInicial);


                String aliq;
                // Field 35 packs up to 16 rate codes of four digits each. Field 16 packs the
                // matching 14-digit totals in hundredths, slot by slot. The loop stops at the
                // first "0000" code. For example, slot 0 with code "1800" and total
                // "00000000012345" adds Totalizador("T1800", 123.45), while an all-zero total adds
                // the rate with zero.
                for (int indice = 0; indice < 16; indice++) {
                    aliq = "T" + dados[35].substring(indice * 4, indice * 4 + 4);

                    if (aliq.equals("T0000")) {
                        break;
                    }

                    String trib = dados[16].substring(indice * 14, indice * 14 + 14);

                    if (!trib.equals("00000000000000")) {
                        reducaoZ.getTotalizadores().add(new Totalizador(aliq, new BigDecimal((Double.valueOf(trib) / 100))));
                    } else {
                        reducaoZ.getTotalizadores().add(new Totalizador(aliq, BigDecimal.ZERO));
                    }
                }

                // Labels for fields 17 to 28 in order, indexed by field number minus 17, so field
                // 17 is "I1" and field 28 is "CancISS".
                String outros[] = {
                        "I1",
                        "N1",
                        "F1",
                        "IS1",
                        "NS1",
                        "FS1",
                        "DescICMS",
                        "DescISS",
                        "AcresICMS",
                        "AcresISS",
                        "CancICMS",
                        "CancISS"
                };

                for (int indice = 17; indice <= 28; indice++) {
                    if (!dados[indice].equals("00000000000000")) {
                        reducaoZ.getTotalizadores().add(new Totalizador(outros[indice - 17], new BigDecimal(Double.valueOf(dados[indice]) / 100)));
                    } else {
                        reducaoZ.getTotalizadores().add(new Totalizador(outros[indice - 17], BigDecimal.ZERO));
                    }
                }

                // Fields 30 and 31 are summed as hundredths into one OPNF totalizer, added
                // whatever the sum. For example, "00000000001000" and "00000000000500" give 15.0.
                double valor = 0;

                if (!dados[30].equals("00000000000000")) {
                    valor += Double.valueOf(dados[30]) / 100;
                }

                if (!dados[31].equals("00000000000000")) {
                    valor += Double.valueOf(dados[31]) / 100;
                }

                if (valor > 0) {
                    reducaoZ.getTotalizadores().add(new Totalizador("OPNF", new BigDecimal(valor)));
                } else {
                    reducaoZ.getTotalizadores().add(new Totalizador("OPNF", new BigDecimal(valor)));
                }

                return reducaoZ;

            } catch (Exception e) {
                LogUtils.error(e);
            }
        }

        return null;
    }

    /**
     * Element 0 equal to "LMFC" in any case selects type "c", and anything else "s". Element 1
     * equal to "DATAM" reads by date range, and anything else by reduction range, with elements 2
     * and 3 as the bounds.
     */
    @Override
    protected String[] getLMF(String[] params) {

        String tipoLMF = "";

        if (params[0].equalsIgnoreCase("LMFC")) {
            tipoLMF = "c";

        } else {
            tipoLMF = "s";
        }

        if (params[1].equalsIgnoreCase("DATAM")) {
            iRetorno = Bematech.LeituraMemoriaFiscalDataMFD(params[2], params[3], tipoLMF);
        } else {
            iRetorno = Bematech.LeituraMemoriaFiscalReducaoMFD(params[2], params[3], tipoLMF);
        }

        return getRetorno(iRetorno);
    }

    /**
     * When element 0 starts with "D", both bounds are reshaped in place with the mask
     * "##/##/####", so the caller's array changes: "12345678" becomes "12/34/5678". Only the exact
     * value "DATAM" names the file ATO_MF_DATA.txt. Anything else, even another "D" value, gives
     * ATO_MF_COO.txt. The first letter of element 0 goes out as the range type.
     */
    @Override
    protected String[] getArqMF(String[] param) {
        if ("D".equals(param[0].substring(0, 1))) {
            param[1] = Util.formataTexto(param[1], "##/##/####");
            param[2] = Util.formataTexto(param[2], "##/##/####");
        }

        String tratamento = (param[0].equals("DATAM")) ? "DATA" : "COO";

        iRetorno = Bematech.ArquivoMFDPath("", ControllerUtils.DIR_AUTENTICADOS
                + "ATO_MF_"+tratamento+".txt",
                param[1], param[2], param[0].substring(0, 1), "01", 0,
                "CHAVE_PLACEHOLDER",
                "CHAVE_PLACEHOLDER",
                1);

        return getRetorno(iRetorno);
    }

    /**
     * Same preparation as getArqMF, but it writes ATO_MFD_ files and passes "1" and 1 where
     * getArqMF passes "01" and 0.
     */
    @Override
    protected String[] getArqMFD(String[] param) {

        if ("D".equals(param[0].substring(0, 1))) {
            param[1] = Util.formataTexto(param[1], "##/##/####");
            param[2] = Util.formataTexto(param[2], "##/##/####");
        }

        String tratamento = (param[0].equals("DATAM")) ? "DATA" : "COO";

        iRetorno = Bematech.ArquivoMFDPath("", ControllerUtils.DIR_AUTENTICADOS
                + "ATO_MFD_"+tratamento+".txt",
                param[1], param[2], param[0].substring(0, 1), "1", 1,
                "CHAVE_PLACEHOLDER",
                "CHAVE_PLACEHOLDER",
                1);

        return getRetorno(iRetorno);
    }

    /**
     * For "DATAM" in any case, the bounds are parsed as ddMMyyyy and re-emitted as dd/MM/yy.
     * Otherwise they go through Util.formataNumero with 6 and 0. Output goes to Espelho_MFD.txt,
     * and the first letter of element 0 is the range type.
     */
    @Override
    protected String[] espelhoMFD(String[] param) {
        String paramINI = "";
        String paramFIM = "";

        if (param[0].equalsIgnoreCase("DATAM")) {
            paramINI = Util.formataData(Util.formataData(param[1], "ddMMyyyy"), "dd/MM/yy");
            paramFIM = Util.formataData(Util.formataData(param[2], "ddMMyyyy"), "dd/MM/yy");
        } else {
            paramINI = Util.formataNumero(param[1], 6, 0, false);
            paramFIM = Util.formataNumero(param[2], 6, 0, false);
        }

        iRetorno = Bematech.EspelhoMFD("Espelho_MFD.txt", paramINI, paramFIM, param[0].substring(0, 1), "1",
                "CHAVE_PLACEHOLDER",
                "CHAVE_PLACEHOLDER");

        return getRetorno(iRetorno);
    }

    /**
     * Opens the port through ativar first, then reads key Porta from section Sistema of the INI
     * file. Only the INI read decides OK or ERRO, and the port open's code stays in iRetorno.
     */
    @Override
    protected String[] getPorta() {
        String retorno[];

        ativar();

        String[] ret = getInformacaoINI(new String[]{"Sistema", "Porta"});

        if (ret[0].equals("OK")) {
            retorno = new String[]{"OK", ret[1]};
        } else {
            retorno = new String[]{"ERRO", ""};
        }

        return retorno;
    }

    /**
     * A "000000" movement date is replaced by the reduction date from DataHoraReducao, whose time
     * output is discarded. The date is parsed as ddMMyy and always reported OK.
     */
    private String[] getDataMovRZ() {
        BemaString dataMov = new BemaString();

        iRetorno = Bematech.DataMovimentoUltimaReducaoMFD(dataMov);

        if ("000000".equals(dataMov.buffer)) {
            Bematech.DataHoraReducao(dataMov, new BemaString());
        }

        return new String[]{"OK", Util.getData(Util.formataData(dataMov.buffer, "ddMMyy"))};
    }

    /**
     * Date and time are parsed together as ddMMyyHHmmss, and the status is OK whatever the code.
     */
    protected String[] getDataHoraReducao() {
        BemaString data = new BemaString();
        BemaString hora = new BemaString();

        iRetorno = Bematech.DataHoraReducao(data, hora);

        return new String[]{"OK", Util.getDataHora(Util.formataData(data.buffer + hora.buffer, "ddMMyyHHmmss"))};
    }

    /**
     * For MP2100 models the command is skipped and the shared buffer is set to "0", so
     * getEstadoECFLigada never sees "1" on that path. iRetorno then still holds the code from the
     * getModelo query above, and that code decides OK or the status array.
     */
    @Override
    protected String[] verificaRedZPendente() {

        String modelo = getModelo()[1];
        System.out.println("Modelo: " + modelo);

        if (modelo.startsWith("MP2100")) {
            retorno.buffer = "0";
        } else {
            iRetorno = Bematech.VerificaZPendente(retorno);
        }
        return getRetorno(iRetorno, retorno);
    }

    /**
     * Queries status into the shared holders and decodes them in the order ACK, ST1, ST2, ST3.
     * Decoding zeroes ST1 and ST2, so decoding again without a new query gives empty texts for
     * them.
     */
    @Override
    protected String[] getRetornos() {
        iRetorno = Bematech.RetornoImpressoraMFD(ACK, ST1, ST2, ST3);
        return new String[]{trataRetornoACK(), trataRetornoST1(), trataRetornoST2(), trataRetornoST3()};
    }

    /**
     * Makes no library call and always reports the function as unsupported.
     */
    @Override
    protected String[] cancelaItemParcial(String[] param) {
        return new String[]{"ERRO", "FUNCAO NAO SUPORTADA PELA ECF."};
    }

    /**
     * The local iRetorno shadows the field, so the field keeps the previous call's code while this
     * one is mapped.
     */
    @Override
    protected String[] cancelaUltimoItem(String numItemOrdem) {
        int iRetorno = 1;

        iRetorno = Bematech.CancelaItemAnterior();
        System.out.println("RETORNOOOOOO " + iRetorno);
        return getRetorno(iRetorno);
    }

    /**
     * Each query is repeated until it returns 1, with no limit, so the method blocks while the
     * printer keeps failing. Every comma-separated code except "0000" gets the prefix "S" if the
     * ISS list contains it as a substring, and "T" otherwise. For example, "1800,0500,0000" with
     * ISS "0500" builds "T1800; S0500; ". Appending "." and then removing "; ." leaves "T1800;
     * S0500", and no codes at all leave ".".
     */
    @Override
    public String[] retornaAliquotas() {

        BemaString aliquotas = new BemaString();
        BemaString aliquotasISS = new BemaString();

        iRetorno = Bematech.RetornoAliquotas(aliquotas);
        while (iRetorno != 1) {
            iRetorno = Bematech.RetornoAliquotas(aliquotas);
            System.out.println("RETORNO " + iRetorno);
        }

        iRetorno = Bematech.VerificaAliquotasISS(aliquotasISS);

        while (iRetorno != 1) {
            iRetorno = Bematech.VerificaAliquotasISS(aliquotasISS);
            System.out.println("RETORNO " + iRetorno);
        }

        String retorno = "", aliquota;

        for (String s : aliquotas.getBuffer().split(",")) {
            if (!s.equals("0000")) {
                if (aliquotasISS.getBuffer().contains(s)) {
                    aliquota = "S" + s;
                } else {
                    aliquota = "T" + s;
                }
                retorno += aliquota + "; ";
            }
        }

        if (iRetorno == 1) {
            return new String[]{getRetorno(iRetorno)[0], retorno.concat(".").replace("; .", "")};
        } else {
            return new String[]{getRetorno(iRetorno)[0], ""};
        }
    }

    /**
     * Commas and dots are dropped first. A value starting with "T" is sent with every "T" removed
     * and type 0. Anything else is sent with every "S" removed and type 1, so "S5,00" becomes
     * "500" with type 1. After success cortarPapel overwrites iRetorno, so the mapped status is
     * that of the cut.
     */
    @Override
    protected String[] cadastraAliquota(String valor) {
        String aliquota = valor.replace(",", "").replace(".", "").trim();

        if (aliquota.startsWith("T")) {
            iRetorno = Bematech.ProgramaAliquota(aliquota.replace("T", ""), 0);
        } else {
            iRetorno = Bematech.ProgramaAliquota(aliquota.replace("S", ""), 1);
        }

        if (iRetorno == 1) {
            cortarPapel();
        }

        return getRetorno(iRetorno);
    }

    /**
     * Commas become semicolons before mapping, so callers split the list on ";".
     */
    @Override
    protected String[] listaFormasPgto() {

        BemaString strVerificaFormasPagamentoMFD = new BemaString();

        iRetorno = Bematech.VerificaFormasPagamento(strVerificaFormasPagamentoMFD);
        strVerificaFormasPagamentoMFD.buffer = strVerificaFormasPagamentoMFD.buffer.replace(",", ";");
        return getRetorno(iRetorno, strVerificaFormasPagamentoMFD);
    }

    /**
     * As in cadastraAliquota, a successful programming is followed by a paper cut, and the cut's
     * code is the one mapped.
     */
    @Override
    protected String[] cadastraFormaPgto(String valor) {
        iRetorno = Bematech.ProgramaFormaPagamentoMFD(valor, "1");

        if (iRetorno == 1) {
            cortarPapel();
        }

        return getRetorno(iRetorno);
    }

    /**
     * The list comes back semicolon separated. cadastraTotalizadorNF splits it on ";" to choose
     * the next index.
     */
    @Override
    protected String[] listaTotalizadoresNF() {

        BemaString totalizadores = new BemaString();
        iRetorno = Bematech.VerificaTotalizadoresNaoFiscaisCV0909(totalizadores);
        totalizadores.buffer = totalizadores.buffer.replace(",", ";");
        return getRetorno(iRetorno, totalizadores);
    }

    /**
     * RETORNA AS FLAGS FISCAIS DA ECF.
     *
     * @return
     */
    @Override
    protected String[] getInformacao(String indice) {
        // Returns the raw flag number as decimal text, for example "9". Decoding is left to the
        // caller, unlike trataFlagsFiscais.
        BemaInteger flag = new BemaInteger();

        iRetorno = Bematech.FlagsFiscais(flag);

        return getRetorno(iRetorno, flag);
    }


    /**
     * Element 0 picks the report. "MF" downloads to Bematech.mf in DIR_AUTENTICADOS, and "ESPELHO"
     * writes EspelhoMFD.txt with the Chaves keys. "LMFC" or "LMFS" call the serial fiscal memory
     * reading by date when element 1 is "DATAM", otherwise by reduction range, with elements 2 and
     * 3 as the bounds. An unknown selector makes no call, so the mapped code is whatever iRetorno
     * held before.
     */
    @Override
    protected String[] relatorioFiscais(String[] param) {
        String paramIni = "", paramFim = "";

        switch (param[0]) {
            case "MF":
                iRetorno = Bematech.DownloadMF(ControllerUtils.DIR_AUTENTICADOS + "Bematech.mf");

                break;
            case "MFD":
                iRetorno = Bematech.ArquivoMFD(param[0], param[2], param[3], param[1].substring(0, 1), "1", 2, Chaves.publica, Chaves.privada, 1);

            case "ESPELHO":
                iRetorno = Bematech.EspelhoMFD("EspelhoMFD.txt", param[2], param[3], param[1].substring(0, 1), "1", Chaves.publica, Chaves.privada);

                break;
            case "LMFC":
            case "LMFS":

                if (param[1].equalsIgnoreCase("DATAM")) {
                    iRetorno = Bematech.LeituraMemoriaFiscalSerialData(param[2], param[3]);
                } else {
                    iRetorno = Bematech.LeituraMemoriaFiscalSerialReducao(param[2], param[3]);
                }

                break;
            default:
                break;
        }

        return getRetorno(iRetorno);
    }

    /**
     * Always throws UnsupportedOperationException.
     */
    @Override
    protected String[] verificaDiferencaHoraPCeImpressora() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Reads the fiscal flags and looks for the daylight-saving flag text. If FlagsFiscais fails,
     * the text is an error message without that flag, so the result is "Desativado".
     */
    @Override
    protected String[] horarioVerao(String parametro) {
        if (trataFlagsFiscais().contains("Horário de verão selecionado")) {
            return new String[]{"OK", "Ativo"};
        } else {
            return new String[]{"OK", "Desativado"};
        }
    }

    /**
     * Parses the XML file again on every call. An empty value, or any exception while reading, is
     * reported as ERRO with an empty message.
     */
    @Override
    protected String[] retornaInformacaoXML(String[] parametro) {
        String retorno = "";

        try {
            xml = new XmlUtils(diretorioXML);
            retorno = xml.lerValor(parametro[0], parametro[1]);
        } catch (Exception e) {
            LogUtils.error(e);
        }

        if (retorno.isEmpty()) {
            return new String[]{"ERRO", retorno};
        } else {
            return new String[]{"OK", retorno};
        }
    }

    /**
     * Loads the XML file, changes the value and writes it back. Exceptions are only logged, and
     * the result is OK either way.
     */
    @Override
    protected String[] alteraInformacaoXML(String[] parametro) {
        try {
            xml = new XmlUtils(diretorioXML);
            xml.alterarValor(parametro[0],parametro[1],parametro[2]);
            xml.gravaXML(diretorioXML);
        } catch (Exception e) {
            LogUtils.error(e);
        }

        return new String[]{"OK", ""};
    }

    /**
     * Element 0 comes from the code, and element 1 is the raw drawer number as text.
     */
    @Override
    protected String[] getStatusGaveta() {
        BemaInteger parametro = new BemaInteger();
        iRetorno = Bematech.VerificaEstadoGaveta(parametro);

        return new String[]{getRetorno(iRetorno)[0], parametro.number + ""};
    }

    /**
     * Element 1 drives the MP2100 and MP4000 branches elsewhere. When the query fails, element 1
     * is the ST1 text from getRetornos, which matches neither prefix, so those callers take their
     * other branch.
     */
    public String[] getModelo() {
        BemaString retorno = new BemaString();

        iRetorno = Bematech.ModeloImpressora(retorno);

        return getRetorno(iRetorno, retorno);
    }

    /**
     * Only the brand output is returned. Model and type are discarded.
     */
    @Override
    public String[] getMarca() {
        BemaString marca = new BemaString();
        BemaString modelo = new BemaString();
        BemaString tipo = new BemaString();

        iRetorno = Bematech.MarcaModeloTipoImpressoraMFD(marca, modelo, tipo);

        return getRetorno(iRetorno, marca);
    }

    /**
     * Issues five queries in turn. The cashier number goes through Integer.parseInt, so a
     * non-numeric value, such as a status text after a failed query, throws NumberFormatException.
     */
    @Override
    public Identificacao_ecf getDadosECF() {
        Identificacao_ecf ident = new Identificacao_ecf();

        ident.setSerie_ecf(getNumSerie()[1]);
        ident.setNumero_ecf(Integer.parseInt(getNumECF()[1]));
        ident.setModelo(getModelo()[1]);
        ident.setMarca(getMarca()[1]);
        ident.setVersao_sb(getVersao()[1]);

        return ident;
    }

    /**
     * Turns the FlagsFiscais return code into text. Only code 1 decodes the flag byte through
     * validaFlags, where no flags set gives "". Code 0 yields "Erro de Comunicação", which
     * getEstadoECF uses to detect a disconnected printer, and unlisted codes give "ERRO
     * DESCONHECIDO".
     */
    private String trataFlagsFiscais() {
        BemaInteger flags = new BemaInteger();

        iRetorno = Bematech.FlagsFiscais(flags);
        String retorno = "";
        System.out.println("Retorno: " + iRetorno);

        switch (iRetorno) {

            case -27:
                retorno = "Status da impressora diferente de 6,0,0 (ACK, ST1 e ST2)";
                break;
            case -8:
                retorno = "Erro ao criar ou gravar no arquivo STATUS.TXT ou RETORNO.TXT";
                break;
            case -5:
                retorno = "Erro ao abrir porta de comunicação!";
                break;
            case -4:
                retorno = "Sistema não encontrou o arquivo Bemafi.ini!";
                break;
            case 0:
                retorno = "Erro de Comunicação";
                break;
            case 1:
                retorno = validaFlags(flags);
                break;
            default:
                retorno = "ERRO DESCONHECIDO";
                break;
        }
        return retorno;
    }

    /**
     * Reads ST3.number as a single error code, not as bit flags. Codes without a case, 0 among
     * them, leave the text empty. getEstadoECF compares code 66's text "AGUARDANDO RZ" literally,
     * so changing that string changes state detection.
     */
    private String trataRetornoST3() {
        String retorno = "";

        switch (ST3.number) {
            case 1:
                retorno = "Comando Inválido";
                break;
            case 2:
                retorno = "Erro Desconhecido";
                break;
            case 3:
                retorno = "Número de Parâmetro Inválido";
                break;
            case 4:
                retorno = "Tipo de Parâmetro Inválido";
                break;
            case 5:
                retorno = "Todas as Alíquotas já Programadas";
                break;
            case 6:
                retorno = "Totalizador Não Fiscal já Programado";
                break;
            case 7:
                retorno = "Cupom Fiscal Aberto";
                break;
            case 8:
                retorno = "Cupom Fiscal Fechado";
                break;
            case 9:
                retorno = "ECF Ocupado 10 Impressora em Erro";
                break;
            case 10:
                retorno = "IMPRESSORA EM ERRO";
                break;
            case 11:
                retorno = "Impressora sem Papel";
                break;
            case 12:
                retorno = "Impressora com Cabeça Levantada";
                break;
            case 13:
                retorno = "Impressora OFF LINE";
                break;
            case 14:
                retorno = "Alíquota não Programada";
                break;
            case 15:
                retorno = "Terminador de String Faltando";
                break;
            case 16:
                retorno = "Acréscimo ou Desconto maior que o total do Cupom Fiscal";
                break;
            case 17:
                retorno = "Cupom Fiscal sem Item Vendido";
                break;
            case 18:
                retorno = "Comando não Efetivado";
                break;
            case 19:
                retorno = "Sem espaço para novas Formas de Pagamento";
                break;
            case 20:
                retorno = "Forma de Pagamento não Programada";
                break;
            case 21:
                retorno = "ÍNDICE MAIOR QUE NÚMERO DE FORMA DE PAGAMENTO";
                break;
            case 22:
                retorno = "FORMAS DE PAGAMENTO ENCERRADAS";
                break;
            case 23:
                retorno = "CUPOM NÃO TOTALIZADO";
                break;
            case 24:
                retorno = "COMANDO MAIOR QUE 7Fh (127d)";
                break;
            case 25:
                retorno = "CUPOM FISCAL ABERTO E SEM ÍTEM";
                break;
            case 26:
                retorno = "CANCELAMENTO NÃO IMEDIATAMENTE APÓS";
                break;
            case 27:
                retorno = "CANCELAMENTO JÁ EFETUADO";
                break;
            case 28:
                retorno = "COMPROVANTE DE CRÉDITO OU DÉBITO NÃO PERMITIDO OU JÁ EMITIDO";
                break;
            case 29:
                retorno = "MEIO DE PAGAMENTO NÃO PERMITE TEF";
                break;
            case 30:
                retorno = "SEM COMPROVANTE NÃO FISCAL ABERTO";
                break;
            case 31:
                retorno = "COMPROVANTE DE CRÉDITO OU DÉBITO JÁ ABERTO";
                break;
            case 32:
                retorno = "REIMPRESSÃO NÃO PERMITIDA";
                break;
            case 33:
                retorno = "COMPROVANTE NÃO FISCAL JÁ ABERTO";
                break;
            case 34:
                retorno = "TOTALIZADOR NÃO FISCAL NÃO PROGRAMADO";
                break;
            case 35:
                retorno = "CUPOM NÃO FISCAL SEM ÍTEM VENDIDO";
                break;
            case 36:
                retorno = "ACRÉSCIMO E DESCONTO MAIOR QUE TOTAL CNF";
                break;
            case 37:
                retorno = "MEIO DE PAGAMENTO NÃO INDICADO";
                break;
            case 38:
                retorno = "MEIO DE PAGAMENTO DIFERENTE DO TOTAL DO RECEBIMENTO";
                break;
            case 39:
                retorno = "NÃO PERMITIDO MAIS DE UMA SANGRIA OU SUPRIMENTO";
                break;
            case 40:
                retorno = "RELATÓRIO GERENCIAL JÁ PROGRAMADO";
                break;
            case 41:
                retorno = "RELATÓRIO GERENCIAL NÃO PROGRAMADO";
                break;
            case 42:
                retorno = "RELATÓRIO GERENCIAL NÃO PERMITIDO";
                break;
            case 43:
                retorno = "MFD NÃO INICIALIZADA";
                break;
            case 44:
                retorno = "MFD AUSENTE";
                break;
            case 45:
                retorno = "MFD SEM NÚMERO DE SÉRIE";
                break;
            case 46:
                retorno = "MFD JÁ INICIALIZADA";
                break;
            case 47:
                retorno = "MFD JÁ INICIALIZADA";
                break;
            case 48:
                retorno = "CUPOM NÃO FISCAL ABERTO";
                break;
            case 49:
                retorno = "MEMÓRIA FISCAL DESCONECTADA";
                break;
            case 50:
                retorno = "MEMÓRIA FISCAL SEM NÚMERO DE SÉRIE DA MFD";
                break;
            case 51:
                retorno = "MEMÓRIA FISCAL LOTADA";
                break;
            case 52:
                retorno = "DATA INICIAL INVÁLIDA";
                break;
            case 53:
                retorno = "DATA FINAL INVÁLIDA";
                break;
            case 54:
                retorno = "CONTADOR DE REDUÇÃO Z INICIAL INVÁLIDO";
                break;
            case 55:
                retorno = "CONTADOR DE REDUÇÃO Z FINAL INVÁLIDO";
                break;
            case 56:
                retorno = "ERRO DE ALOCAÇÃO";
                break;
            case 57:
                retorno = "DADOS DO RTC INCORRETOS";
                break;
            case 58:
                retorno = "DATA ANTERIOR AO ÚLTIMO DOCUMENTO EMITIDO";
                break;
            case 59:
                retorno = "FORA DE INTERVENÇÃO TÉCNICA";
                break;
            case 60:
                retorno = "EM INTERVENÇÃO TÉCNICA";
                break;
            case 61:
                retorno = "ERRO NA MEMÓRIA DE TRABALHO";
                break;
            case 62:
                retorno = "JÁ HOUVE MOVIMENTO NO DIA";
                break;
            case 63:
                retorno = "BLOQUEIO POR RZ";
                break;
            case 64:
                retorno = "FORMA DE PAGAMENTO ABERTA";
                break;
            case 65:
                retorno = "AGUARDANDO PRIMEIRO PROPRIETÁRIO";
                break;
            case 66:
                retorno = "AGUARDANDO RZ";
                break;
            case 67:
                retorno = "ECF OU LOJA IGUAL A ZERO";
                break;
            case 68:
                retorno = "CUPOM ADICIONAL NÃO PERMITIDO";
                break;
            case 69:
                retorno = "DESCONTO MAIOR QUE TOTAL VENDIDO EM ICMS";
                break;
            case 70:
                retorno = "RECEBIMENTO NÃO FISCAL NULO NÃO PERMITIDO";
                break;
            case 71:
                retorno = "ACRÉSCIMO OU DESCONTO MAIOR QUE TOTAL NÃO FISCAL";
                break;
            case 72:
                retorno = "MEMÓRIA FISCAL LOTADA PARA NOVO CARTUCHO";
                break;
            case 73:
                retorno = "ERRO DE GRAVAÇÃO NA MF";
                break;
            case 74:
                retorno = "ERRO DE GRAVAÇÃO NA MFD";
                break;
            case 75:
                retorno = "DADOS DO RTC ANTERIORES AO ÚLTIMO DOC ARMAZENADO";
                break;
            case 76:
                retorno = "MEMÓRIA FISCAL SEM ESPAÇO PARA GRAVAR LEITURAS DA MFD";
                break;
            case 77:
                retorno = "MEMÓRIA FISCAL SEM ESPAÇO PARA GRAVAR VERSAO DO SB";
                break;
            case 78:
                retorno = "DESCRIÇÃO IGUAL A DEFAULT NÃO PERMITIDO";
                break;
            case 79:
                retorno = "EXTRAPOLADO NÚMERO DE REPETIÇÕES PERMITIDAS";
                break;
            case 80:
                retorno = "SEGUNDA VIA DO COMPROVANTE DE CRÉDITO OU DÉBITO NÃO PERMITIDO";
                break;
            case 81:
                retorno = "PARCELAMENTO FORA DA SEQUÊNCIA";
                break;
            case 82:
                retorno = "COMPROVANTE DE CRÉDITO OU DÉBITO ABERTO";
                break;
            case 83:
                retorno = "TEXTO COM SEQUÊNCIA DE ESC INVÁLIDA";
                break;
            case 84:
                retorno = "TEXTO COM SEQUÊNCIA DE ESC INCOMPLETA";
                break;
            case 85:
                retorno = "VENDA COM VALOR NULO";
                break;
            case 86:
                retorno = "ESTORNO DE VALOR NULO";
                break;
            case 87:
                retorno = "FORMA DE PAGAMENTO DIFERENTE DO TOTAL DA SANGRIA";
                break;
            case 88:
                retorno = "REDUÇÃO NÃO PERMITIDA EM INTERVENÇÃO TÉCNICA";
                break;
            case 89:
                retorno = "AGUARDANDO RZ PARA ENTRADA EM INTERVENÇÃO TÉCNICA";
                break;
            case 90:
                retorno = "FORMA DE PAGAMENTO COM VALOR NULO NÃO PERMITIDO";
                break;
            case 91:
                retorno = "ACRÉSCIMO E DESCONTO MAIOR QUE VALOR DO ÍTEM";
                break;
            case 92:
                retorno = "AUTENTICAÇÃO NÃO PERMITIDA";
                break;
            case 93:
                retorno = "TIMEOUT NA VALIDAÇÃO";
                break;
            case 94:
                retorno = "COMANDO NÃO EXECUTADO EM IMPRESSORA BILHETE DE PASSAGEM";
                break;
            case 95:
                retorno = "COMANDO NÃO EXECUTADO EM IMPRESSORA DE CUPOM FISCAL";
                break;
            case 96:
                retorno = "CUPOM NÃO FISCAL FECHADO";
                break;
            case 97:
                retorno = "PARÂMETRO NÃO ASCII EM CAMPO ASCII";
                break;
            case 98:
                retorno = "PARÂMETRO NÃO ASCII NUMÉRICO EM CAMPO ASCII NUMÉRICO";
                break;
            case 99:
                retorno = "TIPO DE TRANSPORTE INVÁLIDO";
                break;
            case 100:
                retorno = "DATA E HORA INVÁLIDA";
                break;
            case 101:
                retorno = "SEM RELATÓRIO GERENCIAL OU COMPROVANTE DE CRÉDITO OU DÉBITO ABERTO";
                break;
            case 102:
                retorno = "NÚMERO DO TOTALIZADOR NÃO FISCAL INVÁLIDO";
                break;
            case 103:
                retorno = "PARÂMETRO DE ACRÉSCIMO OU DESCONTO INVÁLIDO";
                break;
            case 104:
                retorno = "ACRÉSCIMO OU DESCONTO EM SANGRIA OU SUPRIMENTO NÃO PERMITIDO";
                break;
            case 105:
                retorno = "NÚMERO DO RELATÓRIO GERENCIAL INVÁLIDO";
                break;
            case 106:
                retorno = "FORMA DE PAGAMENTO ORIGEM NÃO PROGRAMADA";
                break;
            case 107:
                retorno = "FORMA DE PAGAMENTO DESTINO NÃO PROGRAMADA";
                break;
            case 108:
                retorno = "ESTORNO MAIOR QUE FORMA PAGAMENTO";
                break;
            case 109:
                retorno = "CARACTER NUMÉRICO NA CODIFICAÇÃO GT NÃO PERMITIDO";
                break;
            case 110:
                retorno = "ERRO NA INICIALIZAÇÃO DA MF";
                break;
            case 111:
                retorno = "NOME DO TOTALIZADOR EM BRANCO NÃO PERMITIDO";
                break;
            case 112:
                retorno = "DATA E HORA ANTERIORES AO ÚLTIMO DOC ARMAZENADO";
                break;
            case 113:
                retorno = "PARÂMETRO DE ACRÉSCIMO OU DESCONTO INVÁLIDO";
                break;
            case 114:
                retorno = "ÍTEM ANTERIOR AOS TREZENTOS ÚLTIMOS";
                break;
            case 115:
                retorno = "ÍTEM NÃO EXISTE OU JÁ CANCELADO";
                break;
            case 116:
                retorno = "CÓDIGO COM ESPAÇOS NÃO PERMITIDO";
                break;
            case 117:
                retorno = "DESCRICAO SEM CARACTER ALFABÉTICO NÃO PERMITIDO";
                break;
            case 118:
                retorno = "ACRÉSCIMO MAIOR QUE VALOR DO ÍTEM";
                break;
            case 119:
                retorno = "DESCONTO MAIOR QUE VALOR DO ÍTEM";
                break;
            case 120:
                retorno = "DESCONTO EM ISS NÃO PERMITIDO";
                break;
            case 121:
                retorno = "ACRÉSCIMO EM ÍTEM JÁ EFETUADO";
                break;
            case 122:
                retorno = "DESCONTO EM ÍTEM JÁ EFETUADO";
                break;
            case 123:
                retorno = "ERRO NA MEMÓRIA FISCAL CHAMAR CREDENCIADO";
                break;
            case 124:
                retorno = "AGUARDANDO GRAVAÇÃO NA MEMÓRIA FISCAL";
                break;
            case 125:
                retorno = "CARACTER REPETIDO NA CODIFICAÇÃO DO GT";
                break;
            case 126:
                retorno = "VERSÃO JÁ GRAVADA NA MEMÓRIA FISCAL";
                break;
            case 127:
                retorno = "ESTOURO DE CAPACIDADE NO CHEQUE";
                break;
            case 128:
                retorno = "TIMEOUT NA LEITURA DO CHEQUE";
                break;
            case 129:
                retorno = "MÊS INVÁLIDO";
                break;
            case 130:
                retorno = "COORDENADA INVÁLIDA";
                break;
            case 131:
                retorno = "SOBREPOSIÇÃO DE TEXTO";
                break;
            case 132:
                retorno = "SOBREPOSIÇÃO DE TEXTO NO VALOR";
                break;
            case 133:
                retorno = "SOBREPOSIÇÃO DE TEXTO NO EXTENSO";
                break;
            case 134:
                retorno = "SOBREPOSIÇÃO DE TEXTO NO FAVORECIDO";
                break;
            case 135:
                retorno = "SOBREPOSIÇÃO DE TEXTO NA LOCALIDADE";
                break;
            case 136:
                retorno = "SOBREPOSIÇÃO DE TEXTO NO OPCIONAL";
                break;
            case 137:
                retorno = "SOBREPOSIÇÃO DE TEXTO NO DIA";
                break;
            case 138:
                retorno = "SOBREPOSIÇÃO DE TEXTO NO MÊS";
                break;
            case 139:
                retorno = "SOBREPOSIÇÃO DE TEXTO NO ANO";
                break;
            case 140:
                retorno = "USANDO MFD DE OUTRO ECF";
                break;
            case 141:
                retorno = "PRIMEIRO DADO DIFERENTE DE ESC OU 1C";
                break;
            case 142:
                retorno = "NÃO PERMITIDO ALTERAR SEM INTERVENÇÃO TÉCNICA";
                break;
            case 143:
                retorno = "DADOS DA ÚLTIMA RZ CORROMPIDOS";
                break;
            case 144:
                retorno = "COMANDO NÃO PERMITIDO NO MODO INICIALIZAÇÃO";
                break;
            case 145:
                retorno = "AGUARDANDO ACERTO DE RELÓGIO";
                break;
            case 146:
                retorno = "MFD JÁ INICIALIZADA PARA OUTRA MF";
                break;
            case 147:
                retorno = "AGUARDANDO ACERTO DO RELÓGIO OU DESBLOQUEIO PELO TECLADO";
                break;
            case 148:
                retorno = "VALOR FORMA DE PAGAMENTO MAIOR QUE MÁXIMO PERMITIDO";
                break;
            case 149:
                retorno = "RAZÃO SOCIAL EM BRANCO";
                break;
            case 150:
                retorno = "NOME DE FANTASIA EM BRANCO";
                break;
            case 151:
                retorno = "ENDEREÇO EM BRANCO";
                break;
            case 152:
                retorno = "ESTORNO DE CDC NÃO PERMITIDO";
                break;
            case 153:
                retorno = "DADOS DO PROPRIETÁRIO IGUAIS AO ATUAL";
                break;
            case 154:
                retorno = "ESTORNO DE FORMA DE PAGAMENTO NÃO PERMITIDO";
                break;
            case 155:
                retorno = "DESCRIÇÃO FORMA DE PAGAMENTO IGUAL JÁ PROGRAMADA";
                break;
            case 156:
                retorno = "ACERTO DE HORÁRIO DE VERÃO SÓ IMEDIATAMENTE APÓS RZ";
                break;
            case 157:
                retorno = "IT NÃO PERMITIDA MF RESERVADA PARA RZ";
                break;
            case 158:
                retorno = "SENHA CNPJ INVÁLIDA";
                break;
            case 159:
                retorno = "TIMEOUT NA INICIALIZAÇÃO DA NOVA MF";
                break;
            case 160:
                retorno = "NÃO ENCONTRADO DADOS NA MFD";
                break;
            case 161:
                retorno = "SANGRIA OU SUPRIMENTO DEVEM SER ÚNICOS NO CNF";
                break;
            case 162:
                retorno = "ÍNDICE DA FORMA DE PAGAMENTO NULO NÃO PERMITIDO";
                break;
            case 163:
                retorno = "UF DESTINO INVÁLIDA";
                break;
            case 164:
                retorno = "TIPO DE TRANSPORTE INCOMPATÍVEL COM UF DESTINO";
                break;
            case 165:
                retorno = "DESCRIÇÃO DO PRIMEIRO ÍTEM DO BILHETE DE PASSAGEM DIFERENTE DE TARIFA";
                break;
            case 166:
                retorno = "AGUARDANDO IMPRESSÃO DE CHEQUE OU AUTENTICAÇÃO";
                break;
            case 167:
                retorno = "NÃO PERMITIDO PROGRAMAÇAO CNPJ IE COM ESPAÇOS EM BRANCO";
                break;
            case 168:
                retorno = "NÃO PERMITIDO PROGRAMAÇÃO UF COM ESPAÇOS EM BRANCO";
                break;
            case 169:
                retorno = "NÚMERO DE IMPRESSÕES DA FITA DETALHE NESTA INTERVENÇÃO TÉCNICA ESGOTADO";
                break;
            case 170:
                retorno = "CF JÁ SUBTOTALIZADO";
                break;
            case 171:
                retorno = "CUPOM NÃO SUBTOTALIZADO";
                break;
            case 172:
                retorno = "ACRÉSCIMO EM SUBTOTAL JÁ EFETUADO";
                break;
            case 173:
                retorno = "DESCONTO EM SUBTOTAL JÁ EFETUADO";
                break;
            case 174:
                retorno = "ACRÉSCIMO NULO NÃO PERMITIDO";
                break;
            case 175:
                retorno = "DESCONTO NULO NÃO PERMITIDO";
                break;
            case 176:
                retorno = "CANCELAMENTO DE ACRÉSCIMO OU DESCONTO EM SUBTOTAL NÃO PERMITIDO";
                break;
            case 177:
                retorno = "DATA INVÁLIDA";
                break;
            case 178:
                retorno = "VALOR DO CHEQUE NULO NÃO PERMITIDO";
                break;
            case 179:
                retorno = "VALOR DO CHEQUE INVÁLIDO";
                break;
            case 180:
                retorno = "CHEQUE SEM LOCALIDADE NÃO PERMITIDO";
                break;
            case 181:
                retorno = "CANCELAMENTO ACRÉSCIMO EM ÍTEM NÃO PERMITIDO";
                break;
            case 182:
                retorno = "CANCELAMENTO DESCONTO EM ÍTEM NÃO PERMITIDO";
                break;
            case 183:
                retorno = "NÚMERO MÁXIMO DE ÍTENS ATINGIDO";
                break;
            case 184:
                retorno = "NÚMERO DE ÍTEM NULO NÃO PERMITIDO";
                break;
            case 185:
                retorno = "MAIS QUE DUAS ALÍQUOTAS DIFERENTES NO BILHETE DE PASSAGEM NÃO PERMITIDO";
                break;
            case 186:
                retorno = "ACRÉSCIMO OU DESCONTO EM ITEM NÃO PERMITIDO";
                break;
            case 187:
                retorno = "CANCELAMENTO DE ACRÉSCIMO OU DESCONTO EM ITEM NÃO PERMITIDO";
                break;
            case 188:
                retorno = "CLICHE JÁ IMPRESSO";
                break;
            case 189:
                retorno = "TEXTO OPCIONAL DO CHEQUE EXCEDEU O MÁXIMO PERMITIDO";
                break;
            case 190:
                retorno = "IMPRESSÃO AUTOMÁTICA NO VERSO NÃO PERMITIDO NESTE EQUIPAMENTO";
                break;
            case 191:
                retorno = "TIMEOUT NA INSERÇÃO DO CHEQUE";
                break;
            case 192:
                retorno = "OVERFLOW NA CAPACIDADE DE TEXTO DO COMPROVANTE DE CRÉDITO OU DÉBITO";
                break;
            case 193:
                retorno = "PROGRAMAÇÃO DE ESPAÇOS ENTRE CUPONS MENOR QUE O MÍNIMO PERMITIDO";
                break;
            case 194:
                retorno = "EQUIPAMENTO NÃO POSSUI LEITOR DE CHEQUE";
                break;
            case 195:
                retorno = "PROGRAMAÇÃO DE ALÍQUOTA COM VALOR NULO NÃO PERMITIDO";
                break;
            case 196:
                retorno = "PARÂMETRO BAUD RATE INVÁLIDO";
                break;
            case 197:
                retorno = "CONFIGURAÇÃO PERMITIDA SOMENTE PELA PORTA DOS FISCO";
                break;
            case 198:
                retorno = "VALOR TOTAL DO ITEM EXCEDE 11 DÍGITOS";
                break;
            case 199:
                retorno = "PROGRAMAÇÃO DA MOEDA COM ESPAÇOS EM BRACO NÃO PERMITIDO";
                break;
            case 200:
                retorno = "CASAS DECIMAIS DEVEM SER PROGRAMADAS COM 2 OU 3";
                break;
            case 201:
                retorno = "NÃO PERMITE CADASTRAR USUÁRIOS DIFERENTES NA MESMA MFD";
                break;
            case 202:
                retorno = "IDENTIFICAÇÃO DO CONSUMIDOR NÃO PERMITIDA PARA SANGRIA OU SUPRIMENTO";
                break;
            case 203:
                retorno = "CASAS DECIMAIS EM QUANTIDADE MAIOR DO QUE A PERMITIDA";
                break;
            case 204:
                retorno = "CASAS DECIMAIS DO UNITÁRIO MAIOR DO QUE O PERMITIDA";
                break;
            case 205:
                retorno = "POSIÇÃO RESERVADA PARA ICMS";
                break;
            case 206:
                retorno = "POSIÇÃO RESERVADA PARA ISS";
                break;
            case 207:
                retorno = "TODAS AS ALÍQUOTAS COM A MESMA VINCULAÇÃO NÃO PERMITIDO";
                break;
            case 208:
                retorno = "DATA DE EMBARQUE ANTERIOR A DATA DE EMISSÃO";
                break;
            case 209:
                retorno = "ALÍQUOTA DE ISS NÃO PERMITIDA SEM INSCRIÇÃO MUNICIPAL";
                break;
            case 210:
                retorno = "RETORNO PACOTE CLICHE FORA DA SEQUÊNCIA";
                break;
            case 211:
                retorno = "ESPAÇO PARA ARMAZENAMENTO DO CLICHE ESGOTADO";
                break;
            case 212:
                retorno = "CLICHE GRÁFICO NÃO DISPONÍVEL PARA CONFIRMAÇÃO";
                break;
            case 213:
                retorno = "CRC DO CLICHE GRÁFICO DIFERENTE DO INFORMADO";
                break;
            case 214:
                retorno = "INTERVALO INVÁLIDO";
                break;
            case 215:
                retorno = "USUÁRIO JÁ PROGRAMADO";
                break;
            case 217:
                retorno = "DETECTADA ABERTURA DO EQUIPAMENTO";
                break;
            case 218:
                retorno = "CANCELAMENTO DE ACRÉSCIMO/DESCONTO NÃO PERMITIDO";
                break;
        }

        return retorno;

    }

    /**
     * Splits ST2 into bit flags by subtracting weights from 128 down to 1, adding one message per
     * set bit in descending order and joining them with ", ". The subtraction writes back into
     * ST2, so any value up to 255 ends at 0. For example, 129 gives "Tipo de Parâmetro de Comando
     * Inválido, Comando Não Executado".
     */
    private String trataRetornoST2() {
        List<String> retornos = new ArrayList<String>();

        if (ST2.number >= 128) {
            ST2.number = ST2.number - 128;
            retornos.add("Tipo de Parâmetro de Comando Inválido");
        }

        if (ST2.number >= 64) {
            ST2.number = ST2.number - 64;
            retornos.add("Memória Fiscal Lotada");
        }

        if (ST2.number >= 32) {
            ST2.number = ST2.number - 32;
            retornos.add("Erro na Memória RAM");
        }

        if (ST2.number >= 16) {
            ST2.number = ST2.number - 16;
            retornos.add("Alíquota Não Programada");
        }

        if (ST2.number >= 8) {
            ST2.number = ST2.number - 8;
            retornos.add("Capacidade de Alíquotas Lotada");
        }

        if (ST2.number >= 4) {
            ST2.number = ST2.number - 4;
            retornos.add("Cancelamento Não Permitido");
        }

        if (ST2.number >= 2) {
            ST2.number = ST2.number - 2;
            retornos.add("CNPJ/IE do Proprietário Não Programado");
        }

        if (ST2.number >= 1) {
            ST2.number = ST2.number - 1;
            retornos.add("Comando Não Executado");
        }

        return retornos.stream().collect(Collectors.joining(", "));
    }

    /**
     * Same decomposition for ST1. Its texts are compared exactly or by substring in getEstadoECF,
     * abrirCupomVinculado and getEstadoECFLigada, so changing them changes those decisions. For
     * example, 192 gives "Fim de Papel, Pouco Papel", and 0 gives "".
     */
    private String trataRetornoST1() {
        List<String> retornos = new ArrayList<String>();

        if (ST1.number >= 128) {
            ST1.number = ST1.number - 128;
            retornos.add("Fim de Papel");
        }

        if (ST1.number >= 64) {
            ST1.number = ST1.number - 64;
            retornos.add("Pouco Papel");
        }

        if (ST1.number >= 32) {
            ST1.number = ST1.number - 32;
            retornos.add("Erro no relógio");
        }

        if (ST1.number >= 16) {
            ST1.number = ST1.number - 16;
            retornos.add("Impressora em erro");
        }

        if (ST1.number >= 8) {
            ST1.number = ST1.number - 8;
            retornos.add("Comando não iniciado com ESC");
        }

        if (ST1.number >= 4) {
            ST1.number = ST1.number - 4;
            retornos.add("Comando Inexistente");
        }

        if (ST1.number >= 2) {
            ST1.number = ST1.number - 2;
            retornos.add("Cupom Aberto");
        }

        if (ST1.number >= 1) {
            ST1.number = ST1.number - 1;
            retornos.add("Nº de Parametros Invalidos");
        }

        return retornos.stream().collect(Collectors.joining(", "));
    }

    /**
     * 6 is the only ACK value reported as "OK". getRetornos puts this result at element 0.
     */
    private String trataRetornoACK() {
        if (ACK.number == 6) {
            return "OK";
        }
        return "ERRO";
    }

    private String[] getCNPJ() {
        BemaString strCNPJMFD = new BemaString();

        iRetorno = Bematech.CNPJMFD(strCNPJMFD);

        return getRetorno(iRetorno, strCNPJMFD);
    }

    /**
     * Uses a local code, so the field is left untouched. A failed query still reports OK with
     * "0000", and getDadosZ stores that as the remaining-reduction count.
     */
    private String[] getReducoesRestantes() {
        BemaString retorno = new BemaString();
        Integer iRetorno = Bematech.ReducoesRestantesMFD(retorno);

        if (iRetorno == 1) {
            return getRetorno(iRetorno, retorno);
        } else {
            return new String[]{"OK", "0000"};
        }
    }

    /**
     * Parses the INI file as UTF-8 on every call and returns the value under section parametro[0]
     * and key parametro[1]. An I/O failure is logged and gives {"ERRO", "ERRO"}.
     */
    @Override
    protected String[] getInformacaoINI(String[] parametro) {
        try {
            ini = new Ini(new InputStreamReader(new FileInputStream(diretorioINI), "UTF-8"));
            String retorno = ini.get(parametro[0], parametro[1]);

            return new String[]{"OK", retorno};
        } catch (IOException ex) {
            LogUtils.error(ex);
        }

        return new String[]{"ERRO", "ERRO"};
    }


    @Override
    protected String[] setInformacaoINI(String[] parametro) {
       try {
            return new String[]{"OK", "Alterado!"};
        } catch (Exception ex) {
           LogUtils.error(ex);
        }

        return new String[]{"ERRO", "ERRO"};
    }

    

    /**
     * Opens the management report at the given index. linhaRelatorio and pularLinhas send lines
     * through UsaRelatorioGerencialMFD, and fecharRelatorio issues FechaRelatorioGerencial.
     */
    @Override
    protected String[] abrirRelGerencial(String indiceRel) {
        iRetorno = Bematech.AbreRelatorioGerencialMFD(indiceRel);
        return getRetorno(iRetorno);

    }

    @Override
    protected String[] getNumLoja() {
        BemaString strNumeroLoja = new BemaString();

        iRetorno = Bematech.NumeroLoja(strNumeroLoja);

        return getRetorno(iRetorno, strNumeroLoja);

    }

    /**
     * Makes no library call and reports ERRO with an empty value.
     */
    @Override
    protected String[] getNumOperador() {
        return new String[]{"ERRO", ""};

    }

    private String[] getInscricaoMun() {
        BemaString strInscricaoMunicipalMFD = new BemaString();

        iRetorno = Bematech.InscricaoMunicipalMFD(strInscricaoMunicipalMFD);

        return getRetorno(iRetorno, strInscricaoMunicipalMFD);

    }

    /**
     * Alterna o horário de verão da ECF.
     *
     * @return
     */
    @Override
    protected String[] alteraHorarioVerao() {
        iRetorno = Bematech.ProgramaHorarioVerao();
        return getRetorno(iRetorno);
    }


    /**
     * Both elements are passed unchanged, and the code is mapped through getRetorno(int).
     */
    @Override
    protected String[] abrirDia(String[] parametros) {
        iRetorno = Bematech.AberturaDoDia(parametros[0], parametros[1]);
        return getRetorno(iRetorno);
    }

    @Override
    protected String[] identificaOperadorECF(String parametro) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected String[] getModeloECF() {
       return getModelo();
    }

    /**
     * Checks paper first. A non-empty ST1 text other than exactly "Pouco Papel" decides alone: it
     * gives FIM_Papel only for exactly "Fim de Papel", and Livre otherwise. With no ST1 text or
     * only low paper, the raw flag number picks the state. 128, 8 and 2 map directly, and 1, 33
     * (32+1) and 37 (32+4+1) mean an open receipt. Any other value asks verificaRedZPendente and
     * gives ReducaoPendente when it answers OK with "1".
     */
    private EEstado getEstadoECFLigada(BemaInteger status) {
        System.out.println("Flags: " + status.getNumber());

        EEstado estado = EEstado.Livre;
        String statusPapel = validaPoucoPapel();

        if (!statusPapel.isEmpty() && !statusPapel.equalsIgnoreCase("Pouco Papel")) {
            if (statusPapel.equalsIgnoreCase("Fim de Papel")) {
                estado = EEstado.FIM_Papel;
            }
        } else {

            switch (status.getNumber()) {
                case 128:
                    estado = EEstado.Desconhecido;
                    break;
                case 8:
                    estado = EEstado.ECFBloqueada;
                    break;
                case 2:
                    estado = EEstado.Pagando;
                    break;
                case 33:
                case 37:
                case 1:
                    estado = EEstado.CupomAberto;
                    break;
                default:
                    String[] retReducaoPendente = verificaRedZPendente();

                    if (retReducaoPendente[0].equals("OK")) {
                        if (retReducaoPendente[1].equals("1")) {
                            estado = EEstado.ReducaoPendente;
                        }
                    }
                    break;
            }
        }

        return estado;
    }



    @Override
    protected String[] getIE() {
        BemaString ie = new BemaString();

        iRetorno = Bematech.InscricaoEstadualMFD(ie);

        return getRetorno(iRetorno, ie);
    }


    @Override
    protected String[] imprimeConfigECF() {
         iRetorno = Bematech.ImprimeConfiguracoesImpressora();

        return getRetorno(iRetorno);
    }

    /**
     * Each comma-separated entry is read as a four-character index followed by the report name,
     * and the output swaps them as "name=index;". For example, "0001VENDAS  " becomes
     * "VENDAS=0001;". Empty entries are skipped, and an entry shorter than four characters throws.
     * The rebuilt text replaces the shared buffer before mapping.
     */
    @Override
    protected String[] listaRelGerenciais() {
        String texto="";
        iRetorno = Bematech.VerificaRelatorioGerencialMFD(retorno);

        String relatorios[] = retorno.getBuffer().split(",");

        for (int i = 0; i < relatorios.length; i++) {
            if (!relatorios[i].isEmpty()) {
                String totalizador = relatorios[i].substring(0, 4);
                String relatorio = relatorios[i].substring(4, relatorios[i].length()).trim();
                texto += relatorio + "=" + totalizador + ";";
            }
        }

        retorno.buffer = texto;
        return getRetorno(iRetorno, retorno);
    }

    /**
     * Cuts the paper after a successful naming. As in cadastraAliquota, the cut's code is the one
     * mapped.
     */
    @Override
    protected String[] cadastraRelGerencial(String[] parametros) {
        iRetorno = Bematech.NomeiaRelatorioGerencialMFD(parametros[0], parametros[1]);

        if (iRetorno == 1) {
            cortarPapel();
        }

        return getRetorno(iRetorno);
    }


    /**
     * Same NumeroCupom query as getNumCupom.
     */
    @Override
    protected String[] getUltimoCOO() {
        BemaString ultcupom = new BemaString();

        iRetorno = Bematech.NumeroCupom(ultcupom);

        return getRetorno(iRetorno, ultcupom);

    }

    /**
     * Returns an empty array without calling the library.
     */
    @Override
    protected String[] geraRelatorioFiscalMF_MFD_binario(String[] parametros) {
        return new String[0];
    }

    /**
     * Makes no call of its own. It maps whatever code the previous library call left in iRetorno.
     */
    @Override
    protected String[] getDataHoraAtualizacaoSB() {
        return getRetorno(iRetorno);
    }

    @Override
    protected String[] getNumSeqECF() {
        return getNumECF();
    }

    /**
     * Same preparation and call as getArqMFD, writing the same ATO_MFD_ file names.
     */
    @Override
    protected String[] geraAtoCotepe(String[] param) {
        if ("D".equals(param[0].substring(0, 1))) {
            param[1] = Util.formataTexto(param[1], "##/##/####");
            param[2] = Util.formataTexto(param[2], "##/##/####");
        }

        String tratamento = (param[0].equals("DATAM")) ? "DATA" : "COO";

        iRetorno = Bematech.ArquivoMFDPath("", ControllerUtils.DIR_AUTENTICADOS
                + "ATO_MFD_"+tratamento+".txt",
                param[1], param[2], param[0].substring(0, 1), "1", 1,
                "CHAVE_PLACEHOLDER",
                "CHAVE_PLACEHOLDER",
                1);

        return getRetorno(iRetorno);
    }

    /**
     * Writes into the shared retorno buffer, as getUltimoGNF below does.
     */
    @Override
    protected String[] getUltimoGRG() {

        iRetorno = Bematech.ContadorRelatoriosGerenciaisMFD(retorno);

        return getRetorno(iRetorno, retorno);
    }

    @Override
    protected String[] getUltimoGNF() {
        iRetorno = Bematech.NumeroOperacoesNaoFiscais(retorno);

        return getRetorno(iRetorno, retorno);
    }

    /**
     * Joins the printer's current date and time buffers into the shared retorno as raw digits,
     * without formatting.
     */
    @Override
    protected String[] getDataUltMovimento() {

        BemaString data = new BemaString();
        BemaString hora = new BemaString();

        iRetorno = Bematech.DataHoraImpressora(data, hora);

        retorno.buffer = data.buffer + "" + hora.buffer;

        return getRetorno(iRetorno, retorno);
    }

    @Override
    protected String[] getDataUltRZ() {

        return getDataHoraReducao();
    }

    @Override
    protected String[] getDataMovimento() {
        return getDataMovRZ();

    }

    /**
     * Returns the raw report list in the shared buffer, where listaRelGerenciais reformats it as
     * name=index pairs.
     */
    @Override
    protected String[] getUltimoCER() {
        iRetorno = Bematech.VerificaRelatorioGerencialMFD(retorno);

        return getRetorno(iRetorno, retorno);
    }

    /**
     * Reads line by line and stops at the first line containing "Venda Bruta". It takes the text
     * between the first colon and any second one, drops its dots and turns the comma into a
     * decimal point, so "Venda Bruta: 1.234,56" gives 1234.56. With no such line the result is
     * zero. A missing file throws FileNotFoundException before the try, and once the reader is
     * open, finally closes it on every path.
     */
    public BigDecimal loadVendaBrutaFromMapaResumo(String path) throws FileNotFoundException, IOException {
        BigDecimal valor = new BigDecimal(BigInteger.ZERO);
        File retornoTXT = new File(path);
        BufferedReader br = new BufferedReader(new FileReader(retornoTXT));

        try {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();

            while (line != null) {
                if (line.contains("Venda Bruta")) {
                    valor = new BigDecimal(line.split(":")[1].trim().replace(".", "").replace(",", "."));
                    return valor;
                }
                line = br.readLine();
            }
        } finally {
            br.close();
        }

        return valor;
    }

    /**
     * An empty destination defaults to Sintegra plus month plus year plus ".txt" under
     * DIR_SINTEGRA_ECF, with forward slashes turned into backslashes. Each company field is cut to
     * a fixed maximum length before the library call. An empty source path generates the report
     * from the printer itself, and any other path from that MFD file. The StringBuilder only feeds
     * console output.
     */
    @Override
    protected String[] gerarSintegra(String[] parametros) {
        /*SINTEGRA
        parametros[0] = arquivo MFD de origem (vazio gera a partir da ECF)
        parametros[1] = código
        parametros[2] = arquivo de destino
        parametros[3] = mês
        parametros[4] = ano
        parametros[5..14] = razão social, endereço, número, complemento,
                            bairro, cidade, CEP, telefone, fax e contato
         */
        String cMes = parametros[3];
        String cAno = parametros[4];

        String dirArqMFD = parametros[0].replace("/", "\\");

        if (parametros[2].isEmpty()) {
            parametros[2] = ControllerUtils.DIR_SINTEGRA_ECF.concat("Sintegra" + cMes + cAno + ".txt").replace("/", "\\");
        }

        // Integer.parseInt throws NumberFormatException on a non-numeric code, before any library
        // call.
        int iCodigo = Integer.parseInt(parametros[1]);
        String cArquivo = parametros[2];
        // The limits are 35, 34, 5, 22, 15, 30, 8, 12, 10 and 18 characters for the fields in
        // order. Shorter values pass unchanged.
        String cRazaoSocial = (parametros[5].length() > 35) ? parametros[5].substring(0, 35) : parametros[5];
        String cEndereco = (parametros[6].length() > 34) ? parametros[6].substring(0, 34) : parametros[6];
        String cNumero = (parametros[7].length() > 5) ? parametros[7].substring(0, 5) : parametros[7];
        String cComplemento = (parametros[8].length() > 22) ? parametros[8].substring(0, 22) : parametros[8];
        // An empty complement is sent as ".".
        cComplemento = (cComplemento.isEmpty()) ? "." : cComplemento;
        // The number must parse as an integer: "0012" is sent as "12", and anything non-numeric,
        // including an empty string, as "0".
        try {
            Integer numero = Integer.parseInt(cNumero);
            cNumero = numero.toString();
        } catch (Exception e) {
            cNumero = "0";
        }
        String cBairro = (parametros[9].length() > 15) ? parametros[9].substring(0, 15) : parametros[9];
        String cCidade = (parametros[10].length() > 30) ? parametros[10].substring(0, 30) : parametros[10];
        String cCEP = (parametros[11].length() > 8) ? parametros[11].substring(0, 8) : parametros[11];
        String cTelefone = (parametros[12].length() > 12) ? parametros[12].substring(0, 12) : parametros[12];
        String cFax = (parametros[13].length() > 10) ? parametros[13].substring(0, 10) : parametros[13];
        String cContato = (parametros[14].length() > 18) ? parametros[14].substring(0, 18) : parametros[14];

        //TESTES DE VISUALIZACAO
        StringBuilder sb = new StringBuilder();
        sb.append("Código: ").append(iCodigo).append("\n");
        sb.append("Destino: ").append(cArquivo).append("\n");
        sb.append("Mes: ").append(cMes).append("\n");
        sb.append("Ano: ").append(cAno).append("\n");
        sb.append("Razão Social: ").append(cRazaoSocial).append("\n");
        sb.append("Endereço: ").append(cEndereco).append("\n");
        sb.append("Número: ").append(cNumero).append("\n");
        sb.append("Complemento: ").append(cComplemento).append("\n");
        sb.append("Bairro: ").append(cBairro).append("\n");
        sb.append("Cidade: ").append(cCidade).append("\n");
        sb.append("CEP: ").append(cCEP).append("\n");
        sb.append("Telefone: ").append(cTelefone).append("\n");
        sb.append("Fax: ").append(cFax).append("\n");
        sb.append("Contato: ").append(cContato).append("\n");
        if (dirArqMFD.isEmpty()) {
            System.out.println("Vou gerar a partir da ECF");
            iRetorno = Bematech.RelatorioSintegraMFD(iCodigo, cArquivo, cMes, cAno, cRazaoSocial, cEndereco, cNumero, cComplemento, cBairro, cCidade, cCEP, cTelefone, cFax, cContato);
        } else {
            System.out.println("Vou gerar a partir do Arquivo MFD...");
            sb.append("Origem MFD: ").append(dirArqMFD).append("\n");
            iRetorno = Bematech.GeraRelatorioSintegraMFD(iCodigo, dirArqMFD, cArquivo, cMes, cAno, cRazaoSocial, cEndereco, cNumero, cComplemento, cBairro, cCidade, cCEP, cTelefone, cFax, cContato);
        }

        sb.append("------------------------------------------------");

        System.out.println(sb.toString());
        System.out.println(iRetorno);
        System.out.println(Arrays.toString(getRetorno(iRetorno)));
        return getRetorno(iRetorno);
    }

    /**
     * Picks the next index by counting the non-blank names in the semicolon list from
     * listaTotalizadoresNF, skipping element 0, and adding one. For example, "A;B;C;;" splits into
     * three elements because String.split drops trailing empties. B and C are counted, so the new
     * totalizer gets index 3.
     */
    @Override
    protected String[] cadastraTotalizadorNF(String[] parametros) {
        String[] listaTNF = listaTotalizadoresNF()[1].split(";");
        int qtde = 0;
        Integer indice;

        for (int i = 1; i < listaTNF.length; i++) {
            String totalizador = listaTNF[i];
            System.out.println("|" + totalizador.trim() + "|");

            if (!(totalizador.trim().isEmpty())) {
                qtde += 1;
                System.out.println(i + " " + totalizador.trim());

            } else {
                System.out.println(i + " está vazio");
            }
        }

        indice = qtde + 1;
        System.out.println("Totalizador:" + parametros[0]);
        System.out.println("Indice:" + indice);

        iRetorno = Bematech.NomeiaTotalizadorNaoSujeitoIcms(indice, parametros[0]);

        return getRetorno(iRetorno);
    }

    /**
     * Passes the three elements unchanged. This and the other CNF methods below each wrap one
     * non-fiscal receipt command and map its code through getRetorno(int).
     */
    @Override
    protected String[] abrirCNF(String[] param) {

        iRetorno = Bematech.AbreRecebimentoNaoFiscalMFD(param[0], param[1], param[2]);

        return getRetorno(iRetorno);

    }

    /**
     * Element 0 is formatted with Util.formataNumero using 2 and 0 before sending. The MP2100 or
     * MP4000 prefix selects the MFD command, and any other model the CV0909 one.
     */
    @Override
    protected String[] lancarCNF(String[] param) {
        System.out.println(Arrays.toString(param));

        String modelo = getModelo()[1];

        if (modelo.startsWith("MP2100") || modelo.startsWith("MP4000")) {
            iRetorno = Bematech.EfetuaRecebimentoNaoFiscalMFD(Util.formataNumero(param[0], 2, 0, false), param[1]);
        } else {
            iRetorno = Bematech.EfetuaRecebimentoNaoFiscalCV0909(Util.formataNumero(param[0], 2, 0, false), param[1]);
        }

        return getRetorno(iRetorno);

    }

    @Override
    protected String[] totalizarCNF() {
        iRetorno = Bematech.TotalizaRecebimentoMFD();

        return getRetorno(iRetorno);

    }

    /**
     * Unlike efetuarPagamento, the value goes out without turning dots into commas.
     */
    @Override
    protected String[] pagarCNF(String[] param) {
        iRetorno = Bematech.EfetuaFormaPagamentoIndice(param[0], param[1]);

        return getRetorno(iRetorno);
    }

    @Override
    protected String[] encerrarCNF(String[] param) {
        iRetorno = Bematech.FechaRecebimentoNaoFiscalMFD(param[0]);
        return getRetorno(iRetorno);
    }

    @Override
    protected String[] cancelarCNF(String[] param) {

        iRetorno = Bematech.CancelaRecebimentoNaoFiscalMFD(param[0], param[1], param[2]);

        return getRetorno(iRetorno);

    }

    /**
     * FUNCAO PARA VALIDAR O STATUS DO PAPEL (ST1), PARA QUE
     * EM CASO DE FIM DE PAPEL NADA SEJA ABERTO
     * @return String
     */
    private String validaPoucoPapel(){

        // Queries status and decodes all four holders, zeroing ST1 and ST2. limparVariaveis then
        // replaces them with fresh objects. Only the ST1 text is returned, and it is empty when no
        // ST1 bit is set.
        iRetorno = Bematech.RetornoImpressoraMFD(ACK, ST1, ST2, ST3);
        System.out.println("Retornos: "+ACK.number+", "+ST1.number+", "+ST2.number+", "+ST3.number);

        String retACK = trataRetornoACK();
        String retST1 = trataRetornoST1();
        String retST2 = trataRetornoST2();
        String retST3 = trataRetornoST3();

        System.out.println("Retornos: "+retACK +", "+ retST1 +  ", "+ retST2  + ", " + retST3);
        System.out.println("validaPoucoPapel: " + retST1);

        limparVariaveis();

        return retST1;
    }

    /**
     * Replaces the four holders with new BemaInteger objects. A reference taken earlier keeps the
     * old values.
     */
    public void limparVariaveis(){
        ACK = new BemaInteger();
        ST1 = new BemaInteger();
        ST2 = new BemaInteger();
        ST3 = new BemaInteger();
    }

    public void TratarRetornoSimples(Integer retorno){
        if( null != retorno){
            switch (retorno) {
                default:
                    break;
            }
        }
    }
    @Override
    protected String[] segundaViaCupomVinculado(){

       iRetorno = Bematech.SegundaViaNaoFiscalVinculadoMFD();

       return getRetorno(iRetorno);

    }

    /**
     * Issues the later reversal and, only if it returns 1, closes the linked voucher. Each failure
     * returns its own fixed message, not decoded status. The last three arguments go out as empty
     * strings.
     */
    @Override
    protected String[] estornarDocumentosCDCTEF(String forma, String valor, String cooCupom,String cooCDC) {

        iRetorno = Bematech.EstornoNaoFiscalVinculadoPosteriorMFD(forma, valor, cooCupom, cooCDC, "", "", "");

        if(iRetorno == 1){
            iRetorno = Bematech.FechaComprovanteNaoFiscalVinculado();

            if(iRetorno == 1){
                return new String[]{"OK", ""};
            }else{
                return new String[]{"ERRO", "Sistema não fechou o comprovante NAO FISCAL VINCULADO BEMATECH"};
            }

        }else{
            return new String[]{"ERRO","Sistema não localizou o estorno do CDC"};
        }

    }
    
    /**
     * Tests the paper-end bit directly (ST1 of 128 or more) without decoding, so ST1 keeps its raw
     * value after this call.
     */
    @Override
    protected Boolean FimPapel() {
        iRetorno = Bematech.RetornoImpressoraMFD(ACK, ST1, ST2, ST3);
        
        if (ST1.number >= 128) {
            return true;
        }
        return false;
    }
        
    /**
     * Passes both elements unchanged. A failure returns the decoded status from getRetornos.
     */
    @Override
    protected String[] gerarCat52(String[] parametros) {
        iRetorno = Bematech.GeraRegistrosCAT52MFD(parametros[0],parametros[1]);
        
        if(iRetorno == 1){
            return new String[]{"OK", ""};
        } else {
            return getRetornos();
        }
    }

    /* DOWNLOAD DA MFD, PARAMETROS[]
    -> Caminho do Arquivo Binario
    -> Início
    -> Fim
    -> Assinatura
    */
    @Override
    protected String[] downloadMFD(String[] param) {

        // MP2100 or MP4000 models use DownloadMFD with the four parameters and a fixed "1". Other
        // models use the CV0909 command with the four parameters only. The printed labels only
        // show which branch ran.
        String modelo = getModelo()[1];

        if (modelo.startsWith("MP2100") || modelo.startsWith("MP4000")) {
            System.out.println("CV85/01");
            iRetorno = Bematech.DownloadMFD(param[0], param[1], param[2], param[3], "1");
        } else {
            System.out.println("CV09/09");
            iRetorno = Bematech.DownloadMFDCV0909(param[0], param[1], param[2],param[3]);
        }

        if (iRetorno == 1) {
            return new String[]{"OK", ""};
        } else {
            return getRetornos();
        }
    }
    /**
     * Decomposes the fiscal flag byte in the same way as trataRetornoST1, highest bit first,
     * writing the subtraction back into flags. getEstadoECF and horarioVerao compare the resulting
     * texts literally. For example, 13 gives "Já houve redução Z no dia, Horário de verão
     * selecionado, Cupom fiscal aberto".
     */
    private String validaFlags(BemaInteger flags) {
        List<String> retornos = new ArrayList<>();

        if (flags.number >= 128) {
            flags.number = flags.number - 128;
            retornos.add("Memória fiscal sem espaço");
        }

        if (flags.number >= 64) {
            flags.number = flags.number - 64;
            retornos.add("Não utilizado");
        }

        if (flags.number >= 32) {
            flags.number = flags.number - 32;
            retornos.add("Permite cancelar cupom fiscal");
        }

        if (flags.number >= 16) {
            flags.number = flags.number - 16;
            retornos.add("Não utilizado");
        }

        if (flags.number >= 8) {
            flags.number = flags.number - 8;
            retornos.add("Já houve redução Z no dia");
        }

        if (flags.number >= 4) {
            flags.number = flags.number - 4;
            retornos.add("Horário de verão selecionado");
        }

        if (flags.number >= 2) {
            flags.number = flags.number - 2;
            retornos.add("Fechamento de formas de pagamento iniciado");
        }

        if (flags.number >= 1) {
            flags.number = flags.number - 1;
            retornos.add("Cupom fiscal aberto");
        }

        return retornos.stream().collect(Collectors.joining(", "));
    }

    /**
     * Returns the raw truncation setting as trimmed text.
     */
    @Override
    protected String[] verificaTruncamentoECF() {
        BemaString parametro = new BemaString();
        iRetorno = Bematech.VerificaTruncamento(parametro);

        return getRetorno(iRetorno, parametro);
    }

    /**
     * true programs truncation and false programs rounding. The code is mapped through
     * getRetorno(int).
     */
    @Override
    protected String[] alteraTruncamento(boolean truncar) {
        System.out.println("Truncamento: "+truncar);
        if(truncar){
            iRetorno = Bematech.ProgramaTruncamento();
        }else {
            iRetorno = Bematech.ProgramaArredondamento();
        }

        return getRetorno(iRetorno);
    }
}
