/*
 * No call reaches BemaFI32.dll and no argument is read or checked, so callers never see the
 * driver's success code or its parameter-error codes, only the two fixed results above.
 */
package bemajava;

/**
 * Stand-in for Bematech's bemajava driver (the Java bridge to BemaFI32.dll) of a fiscal printer
 * (ECF) this machine lacks. Only the functions ECF_Bematech calls are here, with the driver's
 * signatures. It answers as a printer that is not connected: opening the serial port gives -5
 * ("Erro ao abrir a porta de comunicação") and every other call gives 0 ("Erro de comunicação"),
 * leaving the output parameters untouched.
 */
public class Bematech {

    /** Driver return code for a call the printer did not answer. */
    public static final int SEM_COMUNICACAO = 0;
    /** Driver return code when the serial port cannot be opened. */
    public static final int PORTA_NAO_ABERTA = -5;

    public static int AberturaDoDia(String p1, String p2) {
        return SEM_COMUNICACAO;
    }

    public static int AbreComprovanteNaoFiscalVinculado(String p1, String p2, String p3) {
        return SEM_COMUNICACAO;
    }

    public static int AbreCupom(String p1) {
        return SEM_COMUNICACAO;
    }

    public static int AbreCupomMFD(String p1, String p2, String p3) {
        return SEM_COMUNICACAO;
    }

    /**
     * The driver opens the port set in its own configuration and answers success when the printer
     * is there; here the call fails whatever that configuration says, so every later call runs
     * with no open port.
     */
    public static int AbrePortaSerial() {
        return PORTA_NAO_ABERTA;
    }

    public static int AbreRecebimentoNaoFiscalMFD(String p1, String p2, String p3) {
        return SEM_COMUNICACAO;
    }

    public static int AbreRelatorioGerencialMFD(String p1) {
        return SEM_COMUNICACAO;
    }

    public static int AcionaGaveta() {
        return SEM_COMUNICACAO;
    }

    public static int AcionaGuilhotinaMFD(int p1) {
        return SEM_COMUNICACAO;
    }

    public static int ArquivoMFD(String p1, String p2, String p3, String p4, String p5, int p6, String p7, String p8, int p9) {
        return SEM_COMUNICACAO;
    }

    public static int ArquivoMFDPath(String p1, String p2, String p3, String p4, String p5, String p6, int p7, String p8, String p9, int p10) {
        return SEM_COMUNICACAO;
    }

    public static int CNPJMFD(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int CancelaCupom() {
        return SEM_COMUNICACAO;
    }

    public static int CancelaCupomMFD(String p1, String p2, String p3) {
        return SEM_COMUNICACAO;
    }

    public static int CancelaItemAnterior() {
        return SEM_COMUNICACAO;
    }

    public static int CancelaItemGenerico(String p1) {
        return SEM_COMUNICACAO;
    }

    public static int CancelaRecebimentoNaoFiscalMFD(String p1, String p2, String p3) {
        return SEM_COMUNICACAO;
    }

    public static int ContadorComprovantesCreditoMFD(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int ContadorCupomFiscalMFD(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int ContadorRelatoriosGerenciaisMFD(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int DadosUltimaReducaoMFD(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int DataHoraGravacaoUsuarioSWBasicoMFAdicional(BemaString p1, BemaString p2, BemaString p3) {
        return SEM_COMUNICACAO;
    }

    public static int DataHoraImpressora(BemaString p1, BemaString p2) {
        return SEM_COMUNICACAO;
    }

    public static int DataHoraReducao(BemaString p1, BemaString p2) {
        return SEM_COMUNICACAO;
    }

    public static int DataMovimentoUltimaReducaoMFD(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int DownloadMF(String p1) {
        return SEM_COMUNICACAO;
    }

    /**
     * The driver downloads the printer's fiscal memory to a file; here no file is written, so a
     * caller that then opens the file it expects finds none.
     */
    public static int DownloadMFD(String p1, String p2, String p3, String p4, String p5) {
        return SEM_COMUNICACAO;
    }

    public static int DownloadMFDCV0909(String p1, String p2, String p3, String p4) {
        return SEM_COMUNICACAO;
    }

    public static int EfetuaFormaPagamentoIndice(String p1, String p2) {
        return SEM_COMUNICACAO;
    }

    public static int EfetuaRecebimentoNaoFiscalCV0909(String p1, String p2) {
        return SEM_COMUNICACAO;
    }

    public static int EfetuaRecebimentoNaoFiscalMFD(String p1, String p2) {
        return SEM_COMUNICACAO;
    }

    public static int EspelhoMFD(String p1, String p2, String p3, String p4, String p5, String p6, String p7) {
        return SEM_COMUNICACAO;
    }

    public static int EstornoNaoFiscalVinculadoPosteriorMFD(String p1, String p2, String p3, String p4, String p5, String p6, String p7) {
        return SEM_COMUNICACAO;
    }

    public static int FechaComprovanteNaoFiscalVinculado() {
        return SEM_COMUNICACAO;
    }

    public static int FechaPortaSerial() {
        return SEM_COMUNICACAO;
    }

    public static int FechaRecebimentoNaoFiscalMFD(String p1) {
        return SEM_COMUNICACAO;
    }

    public static int FechaRelatorioGerencial() {
        return SEM_COMUNICACAO;
    }

    /**
     * p1.number keeps its prior value (0 for a new BemaInteger), where the driver would set it to
     * the printer's fiscal flags; a caller that ignores the return code reads that value as if no
     * flag were set.
     */
    public static int FlagsFiscais(BemaInteger p1) {
        return SEM_COMUNICACAO;
    }

    public static int GeraRegistrosCAT52MFD(String p1, String p2) {
        return SEM_COMUNICACAO;
    }

    public static int GeraRelatorioSintegraMFD(int p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13, String p14, String p15) {
        return SEM_COMUNICACAO;
    }

    public static int GrandeTotal(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int HabilitaDesabilitaRetornoEstendidoMFD(String p1) {
        return SEM_COMUNICACAO;
    }

    public static int ImprimeConfiguracoesImpressora() {
        return SEM_COMUNICACAO;
    }

    public static int IniciaFechamentoCupom(String p1, String p2, String p3) {
        return SEM_COMUNICACAO;
    }

    public static int InicioFimCOOsMFD(BemaString p1, BemaString p2) {
        return SEM_COMUNICACAO;
    }

    public static int InicioFimGTsMFD(BemaString p1, BemaString p2) {
        return SEM_COMUNICACAO;
    }

    public static int InscricaoEstadualMFD(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int InscricaoMunicipalMFD(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int LeituraMemoriaFiscalDataMFD(String p1, String p2, String p3) {
        return SEM_COMUNICACAO;
    }

    public static int LeituraMemoriaFiscalReducaoMFD(String p1, String p2, String p3) {
        return SEM_COMUNICACAO;
    }

    public static int LeituraMemoriaFiscalSerialData(String p1, String p2) {
        return SEM_COMUNICACAO;
    }

    public static int LeituraMemoriaFiscalSerialReducao(String p1, String p2) {
        return SEM_COMUNICACAO;
    }

    public static int LeituraX() {
        return SEM_COMUNICACAO;
    }

    public static int MapaResumoMFD() {
        return SEM_COMUNICACAO;
    }

    public static int MarcaModeloTipoImpressoraMFD(BemaString p1, BemaString p2, BemaString p3) {
        return SEM_COMUNICACAO;
    }

    public static int ModeloImpressora(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int NomeiaRelatorioGerencialMFD(String p1, String p2) {
        return SEM_COMUNICACAO;
    }

    public static int NomeiaTotalizadorNaoSujeitoIcms(Integer p1, String p2) {
        return SEM_COMUNICACAO;
    }

    public static int NumeroCaixa(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int NumeroCupom(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int NumeroIntervencoes(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int NumeroLoja(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int NumeroOperacoesNaoFiscais(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int NumeroReducoes(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int NumeroSerieMFD(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int ProgramaAliquota(String p1, int p2) {
        return SEM_COMUNICACAO;
    }

    public static int ProgramaArredondamento() {
        return SEM_COMUNICACAO;
    }

    public static int ProgramaFormaPagamentoMFD(String p1, String p2) {
        return SEM_COMUNICACAO;
    }

    public static int ProgramaHorarioVerao() {
        return SEM_COMUNICACAO;
    }

    public static int ProgramaTruncamento() {
        return SEM_COMUNICACAO;
    }

    public static int ReducaoZ(String p1, String p2) {
        return SEM_COMUNICACAO;
    }

    public static int ReducoesRestantesMFD(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int RelatorioSintegraMFD(int p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13, String p14) {
        return SEM_COMUNICACAO;
    }

    public static int RetornoAliquotas(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int RetornoImpressoraMFD(BemaInteger p1, BemaInteger p2, BemaInteger p3, BemaInteger p4) {
        return SEM_COMUNICACAO;
    }

    public static int Sangria(String p1) {
        return SEM_COMUNICACAO;
    }

    public static int SegundaViaNaoFiscalVinculadoMFD() {
        return SEM_COMUNICACAO;
    }

    public static int Suprimento(String p1, String p2) {
        return SEM_COMUNICACAO;
    }

    public static int TerminaFechamentoCupom(String p1) {
        return SEM_COMUNICACAO;
    }

    public static int TerminaFechamentoCupomCV0909(String p1, int p2, int p3) {
        return SEM_COMUNICACAO;
    }

    public static int TotalizaRecebimentoMFD() {
        return SEM_COMUNICACAO;
    }

    public static int UltimoItemVendido(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int UsaComprovanteNaoFiscalVinculado(String p1) {
        return SEM_COMUNICACAO;
    }

    public static int UsaComprovanteNaoFiscalVinculadoTEF(String p1) {
        return SEM_COMUNICACAO;
    }

    public static int UsaRelatorioGerencialMFD(String p1) {
        return SEM_COMUNICACAO;
    }

    public static int VendaBruta(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int VendeItemDepartamento(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9) {
        return SEM_COMUNICACAO;
    }

    public static int VerificaAliquotasISS(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int VerificaEstadoGaveta(BemaInteger p1) {
        return SEM_COMUNICACAO;
    }

    public static int VerificaFormasPagamento(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int VerificaRelatorioGerencialMFD(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int VerificaTotalizadoresNaoFiscaisCV0909(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int VerificaTruncamento(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int VerificaZPendente(BemaString p1) {
        return SEM_COMUNICACAO;
    }

    public static int VersaoFirmwareMFD(BemaString p1) {
        return SEM_COMUNICACAO;
    }
}
