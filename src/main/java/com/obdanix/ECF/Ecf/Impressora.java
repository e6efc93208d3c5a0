/*
 * Routes each EComando sent to a fiscal printer to one device-specific operation that a subclass
 * implements, and adds checks that compare the connected device against values held by the caller.
 * Every operation answers with a String array whose first element is a status ("OK" on success,
 * "ERRO" for the default case) and whose next elements carry the value or message. validarGT and
 * validarSerial read the device through getNumGT and getNumSerie and turn a non-"OK" status or a
 * bad value into a checked Exception. The other validarGT reads the device through getDadosZ. The
 * only state this class writes is identificado, filled when the consumer-identification command is
 * dispatched, for subclasses to read later.
 */
package com.obdanix.ECF.Ecf;

import com.obdanix.ECF.model.Identificacao_ecf;
import com.obdanix.ECF.model.Reducao_z;

import java.util.Arrays;

/**
 * Abstração da semântica de uma Impressora Fiscal.
 * Esta emula uma interface, mas não é uma interface pura.
 */
public abstract class Impressora implements IECF {

    /**
     * Holds the parameter array from the last ECF_IdentificaConsumidor command, stored by
     * reference, so later changes to the caller's array show here. Stays null until that command
     * has been sent.
     */
    protected String[] identificado = null;
    /**
     * Text shared with subclasses; it starts as an empty string, not null, so it can be appended
     * to or compared without a null check.
     */
    protected String observacoes = "";

    /**
     * Returns 0 when the device GT equals the given gt, otherwise the device GT itself. Example:
     * the device answers {"OK", "1234,50"}. With gt = 1234.5 the result is 0; with gt = 1000 the
     * result is 1234.5. The comparison is exact double equality, so values that differ only by
     * rounding count as different.
     */
    @Override
    public double validarGT(double gt) throws Exception {
        String[] resp = getNumGT();
        if ("OK".equals(resp[0])) {
            double gt1 = 0;
            try {
                // Swaps the comma decimal separator for a dot because Double.valueOf accepts only
                // a dot. A value with thousands separators such as "1.234,50" becomes "1.234.50"
                // and fails, landing in the catch below.
                gt1 = Double.valueOf(resp[1].replace(",", "."));
                return gt1 != gt ? gt1 : 0;
            } catch (NumberFormatException ex) {
                // Rewraps the parse failure as a plain Exception that carries only the message, so
                // callers catch a single exception type.
                throw new Exception(ex.getMessage());
            }

        } else {
            // A non-"OK" status discards whatever the device returned and reports a fixed message.
            throw new Exception("Erro ao recuperar o GT.");
        }

    }

    /**
     * Returns true only when all three values match the device's Z-reduction data: CRZ and CRO as
     * integers and the gross sale as an exact double. Example: the device reports crz "12", cro
     * "3" and a gross sale of 1500.75. The call (12, 3, 1500.75) returns true, while (12, 4,
     * 1500.75) returns false. A CRZ or CRO that is not an integer makes parseInt throw
     * NumberFormatException, which propagates to the caller.
     */
    @Override
    public boolean validarGT(int crz, int cro, double bruto) throws Exception {

        Reducao_z redZ = getDadosZ();

        int ecfCRZ = Integer.parseInt(redZ.getCrz());
        int ecfCRO = Integer.parseInt(redZ.getCro());
        // Parses the gross sale from its string form, which must be a dot-decimal number such as
        // "1500.75"; a null value throws NullPointerException at toString.
        double ecfBruto = Double.parseDouble(redZ.getVenda_bruta().toString());

        return (crz == ecfCRZ && cro == ecfCRO && bruto == ecfBruto);
    }

    /**
     * Passes when the device serial appears anywhere inside serie, so serie may list several
     * authorised serials. Example: serie "AB123;CD456" accepts a device that reports "CD456". On a
     * mismatch the exception message shows both values; a null serie throws NullPointerException
     * at contains.
     */
    @Override
    public void validarSerial(String serie) throws Exception {

        String[] resp = getNumSerie();
        if ("OK".equals(resp[0])) {
            if (!serie.contains(resp[1])) {
                throw new Exception("O ECF conectado tem o Número de Série = " + resp[1] + "\n"
                        + "O número de série do ECF autorizado deste PAF é = " + serie);
            }
        } else {
            // The device could not report its serial, so the check stops with an exception instead
            // of assuming a match.
            throw new Exception("Erro ao recuperar o serial.");
        }

    }

    /**
     * Método para enviar comandos às impressoras fiscais, na forma de um enum.
     *
     * @param comando EComando
     * @param parametros String[]
     * @return String[]
     * @see EComando
     */
    @Override
    public String[] enviar(final EComando comando, String[] parametros) {

        String[] resp = null;

        // Switching on a null comando throws NullPointerException. Most cases pass parametros
        // through unchanged. Cases that read parametros[0] or later elements need a non-null array
        // that is long enough, or they throw before reaching the device. Constants without a case
        // fall to the default, which returns an "ERRO" pair instead of throwing.
        switch (comando) {
            case ECF_AbrirCNF:
                resp = abrirCNF(parametros);
                break;
            case ECF_LancarCNF:
                resp = lancarCNF(parametros);
                break;
            case ECF_TotalizarCNF:
                resp = totalizarCNF();
                break;
            case ECF_PagarCNF:
                resp = pagarCNF(parametros);
                break;
            case ECF_EncerrarCNF:
                resp = encerrarCNF(parametros);
                break;
            case ECF_CancelarCNF:
                resp = cancelarCNF(parametros);
                break;
            case ECF_AbreGaveta:
                resp = abrirGaveta();
                break;
            case ECF_ImprimeConfiguracoes:
                resp = imprimeConfigECF();
                break;
            case ECF_ListaRelatorioGerencial:
                resp = listaRelGerenciais();
                break;
            case ECF_NumCOOFinal:
                resp = getUltimoCOO();
                break;
            case ECF_AtoCotepe:
                resp = geraAtoCotepe(parametros);
                break;
            case ECF_GRG:
                resp = getUltimoGRG();
                break;
            case ECF_GNF:
                resp = getUltimoGNF();
                break;
            case ECF_CER:
                resp = getUltimoCER();
                break;
            case ECF_NumLoja:
                resp = getNumLoja();
                break;
            case ECF_ModeloStr:
                resp = getModeloECF();
                break;
            case ECF_abrirDia:
                resp = abrirDia(parametros);
                break;
            case ECF_Marca:
                resp = getMarca();
                break;
            case ECF_NumOperador:
                resp = getNumOperador();
                break;
            case ECF_IE:
                resp = getIE();
                break;
            case ECF_IdentificaOperador:
                // Only the first parameter reaches the device; any further elements are ignored.
                resp = identificaOperadorECF(parametros[0]);
                break;
            case ECF_AlteraHorarioVerao:
                resp = alteraHorarioVerao();
                break;
            case ECF_StatusGaveta:
                resp = getStatusGaveta();
                break;
            case ECF_VerificaTruncamento:
                resp = verificaTruncamentoECF();
                break;
            case ECF_AlteraTruncamento:
                // Truncation is turned on only when the first parameter is exactly "1"; "0",
                // "true" or any other text turns it off.
                resp = alteraTruncamento(parametros[0].equals("1"));
                break;
            case ECF_diferencaHoraPCeImpressora:
                resp = verificaDiferencaHoraPCeImpressora();
                break;
            case ECF_getInformacaoINI:
                resp = getInformacaoINI(parametros);
                break;
            case ECF_setInformacaoINI:
                resp = setInformacaoINI(parametros);
                break;
            case ECF_retornaInformacaoXML:
                resp = retornaInformacaoXML(parametros);
                break;
            case ECF_alteraInformacaoXML:
                resp = alteraInformacaoXML(parametros);
                break;
            case ECF_relatorioFiscais:
                resp = relatorioFiscais(parametros);
                break;
            case ECF_ListaFormaPgtos:
                resp = listaFormasPgto();
                break;
            case ECF_DownloadMFD:
                resp = downloadMFD(parametros);
                break;
            case ECF_espelhoMFD:
                resp = espelhoMFD(parametros);
                break;
            case ECF_ListaTotalizadoresNF:
                resp = listaTotalizadoresNF();
                break;
            case ECF_CadastraFormaPgto:
                resp = cadastraFormaPgto(parametros[0]);
                break;
            case ECF_CadastraTotalizadoreNF:
                resp = cadastraTotalizadorNF(parametros);
                break;
            case ECF_CortaPapel:
                resp = cortarPapel();
                break;
            case ECF_Informacao:
                resp = getInformacao(parametros[0]);
                break;
            case ECF_DataHora:
                resp = getDataHora();
                break;
            case ECF_DataMovimento:
                resp = getDataMovimento();
                break;
            case ECF_DataUltReducao:
                resp = getDataUltRZ();
                break;
            case ECF_DataUltMovimento:
                resp = getDataUltMovimento();
                break;
            case ECF_HorarioVerao:
                resp = horarioVerao(parametros[0]);
                break;
            case ECF_DataHoraSB:
                resp = getDataHoraSB();
                break;
            case ECF_DataHoraAtualizacaoSB:
                resp = getDataHoraAtualizacaoSB();
                break;
            case ECF_GrandeTotal:
                resp = getNumGT();
                break;
            case ECF_VendaBruta:
                resp = getNumBruto();
                break;
            case ECF_NumVersao:
                resp = getVersao();
                break;
            case ECF_NumSerie:
                resp = getNumSerie();
                break;
            case ECF_NumECF:
                resp = getNumECF();
                break;
            case ECF_NumCCF:
                resp = getNumCCF();
                break;
            case ECF_NumCupom:
                resp = getNumCupom();
                break;
            case ECF_NumUltItem:
                resp = getNumItem();
                break;
            case ECF_NumGNF:
                resp = getNumGNF();
                break;
            case ECF_NumGRG:
                resp = getNumGRG();
                break;
            case ECF_NumCDC:
                resp = getNumCDC();
                break;
            case ECF_NumCRO:
                resp = getNumCRO();
                break;
            case ECF_NumCRZ:
                resp = getNumCRZ();
                break;
            case ECF_ListaAliquotas:
                // Writes to standard output before and after reading the tax rates;
                // Arrays.toString prints "null" if the array is null.
                System.out.println("ECF LISTAR ALIQUOTAS!");
                resp = retornaAliquotas();
                System.out.println("RESP: " + Arrays.toString(resp));
                break;
            case ECF_CadastraAliquota:
                resp = cadastraAliquota(parametros[0]);
                break;
            case ECF_CadastraRelGerencial:
                resp = cadastraRelGerencial(parametros);
                break;
            case ECF_AbreRelatorioGerencial:
                resp = abrirRelGerencial(parametros[0]);
                break;
            case ECF_LinhaRelatorioGerencial:
                resp = linhaRelatorio(parametros[0]);
                break;
            case ECF_AbreCupomVinculado:
                resp = abrirCupomVinculado(parametros);
                break;
            case ECF_LinhaCupomVinculado:
                resp = linhaCupomVinculado(parametros[0]);
                break;
            case ECF_LinhaCupomVinculado_TEF:
                resp = linhaCupomVinculadoTEF(parametros[0]);
                break;
            case ECF_FechaCupomVinculado:
                resp = fechaCupomVinculado();
                break;
            case ECF_SegundaViaCupomVinculado:
                resp = segundaViaCupomVinculado();
                break;
            case ECF_FechaRelatorio:
                resp = fecharRelatorio();
                break;
            case ECF_PulaLinhas:
                // Integer.valueOf turns text such as "3" into 3 lines. Non-numeric text throws
                // NumberFormatException, which is not caught here and leaves enviar.
                resp = pularLinhas(Integer.valueOf(parametros[0]));
                break;
            case ECF_IdentificaConsumidor:
                // Handled without contacting the device: the parameters are kept in identificado
                // for later use and the answer is always OK.
                identificado = parametros;
                resp = new String[]{"OK", ""};
                break;
            case ECF_AbreCupom:
                resp = abrirCupom(parametros);
                break;
            case ECF_VendeItem:
                resp = venderItem(parametros);
                break;
            case ECF_CancelaItemAleatorio:
                resp = cancelarItemAleatorio(parametros[0]);
                break;
            case ECF_CancelaItemParcial:
                resp = cancelaItemParcial(parametros);
                break;
            case ECF_CancelaUltimoItem:
                resp = cancelaUltimoItem(parametros[0]);
                break;
            case ECF_SubtotalizaCupom:
                resp = totalizarCupom(parametros[0]);
                break;
            case ECF_EfetuaPagamento:
                resp = efetuarPagamento(parametros);
                break;
            case ECF_FechaCupom:
                resp = fecharCupom(parametros);
                break;
            case ECF_CancelaCupom:
                resp = cancelarCupom();
                break;
            case ECF_Sangria:
                resp = sangria(parametros);
                break;
            case ECF_Suprimento:
                resp = suprimento(parametros);
                break;
            case ECF_LeituraX:
                resp = leituraX();
                break;
            case ECF_ReducaoZ:
                resp = reducaoZ(parametros);
                break;
            case ECF_getEstadoECF:
                resp = getEstadoECF();
                break;
            case ECF_DadosReducaoz:
                break;
            case ECF_LMF:
                resp = getLMF(parametros);
                break;
            case ECF_ArqMF:
                resp = getArqMF(parametros);
                break;
            case ECF_ArqMFD:
                resp = getArqMFD(parametros);
                break;
            case ECF_RetCodErroAviso:
                resp = getRetornos();
                break;
            case ECF_Porta:
                resp = getPorta();
                break;
            case ECF_verificaReducaoPendente:
                resp = verificaRedZPendente();
                break;
            case ECF_UltimoItemVendido:
                // ultimoItemVendido returns a bare string, so it is wrapped in an "OK" pair to
                // match the shape that every other case returns; the status is OK whatever the
                // string holds.
                resp = new String[]{"OK", ultimoItemVendido()};
                break;
            case ECF_Gerar_Sintegra:
                resp = gerarSintegra(parametros);
                break;
            case ECF_Gerar_Cat52:
                resp = gerarCat52(parametros);
                break;
            case ECF_ComprovantesNaoFiscais:
                //CORRIGIR CHAMADA DO METODO
                resp = gerarSintegra(parametros);
                break;
            case ECF_EstornarCDCTEF:
                // Needs at least four parameters, in the order CDC, coupon, date and value,
                // matching the positional signature of estornarDocumentosCDCTEF.
                resp = estornarDocumentosCDCTEF(parametros[0], parametros[1], parametros[2], parametros[3]);
                break;
            case ECF_FimPapel:
                // Returns a one-element array holding "true" or "false", not a status pair, so
                // callers must read index 0 as the answer. A null Boolean from FimPapel throws
                // NullPointerException at toString.
                resp = new String[]{FimPapel().toString()};
                break;
            default:
                // Reached by any command that has no case above; callers see a normal "ERRO"
                // response.
                resp = new String[]{"ERRO", "Comando nao implementado neste sistema."};
        }

        return resp;
    }

    /**
     * From here on, the protected operations are the hooks that enviar calls. Each should return a
     * status-first array as described for enviar so that callers can test element 0.
     */
    protected abstract String[] abrirGaveta();

    protected abstract String[] cortarPapel();

    protected abstract String[] getDataHora();

    protected abstract String[] getDataHoraSB();

    protected abstract String[] getDataHoraAtualizacaoSB();

    protected abstract String[] getVersao();

    protected abstract String[] getNumECF();

    protected abstract String[] getNumCCF();

    protected abstract String[] getNumCupom();

    protected abstract String[] getNumItem();

    /**
     * Also used by validarSerial, which needs "OK" at index 0 and the bare serial at index 1.
     */
    protected abstract String[] getNumSerie();

    /**
     * Also used by validarGT, which needs "OK" at index 0 and a comma- or dot-decimal number at
     * index 1.
     */
    protected abstract String[] getNumGT();

    protected abstract String[] getNumBruto();

    protected abstract String[] getNumGNF();

    protected abstract String[] getNumGRG();

    protected abstract String[] getNumCDC();

    protected abstract String[] getNumCRO();

    protected abstract String[] getNumCRZ();

    protected abstract String[] linhaRelatorio(String linha);

    protected abstract String[] abrirCupomVinculado(String[] parametros);

    protected abstract String[] linhaCupomVinculado(String linha);

    protected abstract String[] linhaCupomVinculadoTEF(String linha);

    protected abstract String[] fecharRelatorio();

    protected abstract String[] pularLinhas(Integer linhas);

    protected abstract String[] abrirCupom(String[] parametros);

    protected abstract String[] venderItem(String[] parametros);

    protected abstract String[] cancelarItemAleatorio(String parametro);

    protected abstract String[] totalizarCupom(String parametro);

    protected abstract String[] efetuarPagamento(String[] parametros);

    protected abstract String[] fecharCupom(String[] parametros);

    protected abstract String[] cancelarCupom();

    protected abstract String[] sangria(String[] parametros);

    protected abstract String[] suprimento(String[] parametros);

    protected abstract String[] leituraX();

    protected abstract String[] reducaoZ(String[] parametros);

    protected abstract String[] getLMF(String[] parametros);

    protected abstract String[] getArqMF(String[] parametros);

    protected abstract String[] getArqMFD(String[] parametros);

    protected abstract String[] getPorta();

    protected abstract String[] verificaRedZPendente();

    protected abstract String[] getRetornos();

    protected abstract String[] cancelaItemParcial(String[] parametros);

    protected abstract String[] cancelaUltimoItem(String parametro);

    protected abstract String[] retornaAliquotas();

    protected abstract String[] listaFormasPgto();

    protected abstract String[] listaTotalizadoresNF();

    protected abstract String[] cadastraAliquota(String parametro);

    protected abstract String[] cadastraFormaPgto(String parametro);

    protected abstract String[] cadastraTotalizadorNF(String[] parametros);

    /**
     * Returns a plain string; enviar itself adds the "OK" status around it.
     */
    protected abstract String ultimoItemVendido();

    protected abstract String[] getInformacao(String parametro);

    protected abstract String[] verificaDiferencaHoraPCeImpressora();

    protected abstract String[] horarioVerao(String parametro);

    protected abstract String[] getStatusGaveta();

    protected abstract String[] retornaInformacaoXML(String[] parametros);

    protected abstract String[] alteraInformacaoXML(String[] parametros);

    protected abstract String[] getInformacaoINI(String[] parametros);

    protected abstract String[] setInformacaoINI(String[] parametros);

    /**
     * Public, unlike the other hooks, so it can be called directly without going through enviar.
     */
    public abstract Identificacao_ecf getDadosECF();

    protected abstract String[] abrirRelGerencial(String parametro);

    protected abstract String[] espelhoMFD(String[] parametros);

    protected abstract String[] downloadMFD(String[] parametros);

    protected abstract String[] relatorioFiscais(String[] parametros);

    protected abstract String[] getNumLoja();

    protected abstract String[] alteraHorarioVerao();

    protected abstract String[] getDataMovimento();

    protected abstract String[] getNumOperador();

    protected abstract String[] getModeloECF();

    protected abstract String[] identificaOperadorECF(String parametro);

    protected abstract String[] abrirDia(String[] parametros);

    protected abstract String[] getEstadoECF();

    protected abstract String[] getIE();

    protected abstract String[] imprimeConfigECF();

    protected abstract String[] listaRelGerenciais();

    protected abstract String[] getMarca();

    protected abstract String[] cadastraRelGerencial(String[] parametros);

    protected abstract String[] getDataUltMovimento();

    protected abstract String[] getUltimoCOO();

    protected abstract String[] getUltimoGRG();

    protected abstract String[] getUltimoGNF();

    protected abstract String[] getUltimoCER();

    protected abstract String[] getNumSeqECF();

    protected abstract String[] geraRelatorioFiscalMF_MFD_binario(String[] parametros);

    protected abstract String[] geraAtoCotepe(String[] parametros);

    protected abstract String[] gerarSintegra(String[] parametros);

    protected abstract String[] abrirCNF(String[] parametros);

    protected abstract String[] lancarCNF(String[] parametros);

    protected abstract String[] estornarDocumentosCDCTEF(String cdc, String cupom, String data, String valor);

    protected abstract String[] totalizarCNF();

    protected abstract String[] pagarCNF(String[] parametros);

    protected abstract String[] encerrarCNF(String[] parametros);

    protected abstract String[] cancelarCNF(String[] parametros);

    protected abstract String[] fechaCupomVinculado();

    protected abstract String[] segundaViaCupomVinculado();

    /**
     * The result is converted with toString in enviar, so it must not be null.
     */
    protected abstract Boolean FimPapel();

    protected abstract String[] gerarCat52(String[] parametros);

    protected abstract String[] getDataUltRZ();

    protected abstract String[] verificaTruncamentoECF();

    /**
     * Receives the flag already decoded by enviar from the "1"/other text parameter.
     */
    protected abstract String[] alteraTruncamento(boolean ativo);

}
