/*
 * Declares the SAT operations the program calls, each returning its answer as a String; every
 * method except the version query takes an int ID first, and most take a String subcommand
 * followed by call-specific data.
 */
package com.obdanix.sat;

public interface IGetSAT {

    /**
     * Unlike the other commands, activation takes its subcommand as an int rather than a String.
     */
    public String AtivarSAT(int ID, int SubComando, String CNPJsh, String Ncaixa, int NUMERO);

    public String ComunicarCertificadoICPBRASIL(int ID, String subcomando, String dados);

    public String EnviarDadosVenda(int ID, String subcomando, String dados);

    public String CancelarUltimaVenda(int ID, String subcomando, String chave, String dados);

    public String ConsultarSAT(int ID);

    public String TesteFimAFim(int ID, String subcomando, String dados);

    public String ConsultarStatusOperacional(int ID, String subcomando);

    public String ConsultarNumeroSessao(int ID, String subcomando, int id_cancelamento);

    public String AssociarAssinatura(int ID, String subcomando, String CNPJsh, String assSH);

    public String ExtrairLogs(int ID, String subcomando);

    public String BloquearSAT(int ID, String subcomando);

    public String DesbloquearSAT(int ID, String subcomando);

    public String TrocarCodigoDeAtivacao(int ID, String subcomando, int opcao, String codigoNovo, String codigoEmergencia);

    public String AtualizarSoftwareSAT(int ID, String subcomando);

    public String ConsultarUltimaSessaoFiscal(int ID, String subcomando);

    /**
     * Takes no arguments, so it needs no ID.
     */
    public String VersaoDllGerSAT();
}
