/*
 * Builds the fixed-width text files and Bloco X XML of the PAF-ECF, copies the MF and MFD files
 * the printer writes, and reads a Sintegra file back into objects. The static methods share the
 * AUXILIAR properties: the constructor loads them from the encrypted auxiliary file, gerarAnexoIII
 * adds the MD5 of the file it writes, and gerarArquivoAuxiliar writes them back to disk. Each text
 * generator turns record objects into lines with the padding helpers alfa, num, valor, decimal,
 * data and hora. It then passes the lines to gravar, which writes and signs the file. The XML and
 * the Sintegra reader do not go through gravar.
 */
package com.obdanix.ECF.controlador;

import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.modelo.anexo.iii.N1;
import com.obdanix.ECF.modelo.anexo.iv.A2;
import com.obdanix.ECF.modelo.anexo.iv.AnexoIV;
import com.obdanix.ECF.modelo.anexo.iv.E2;
import com.obdanix.ECF.modelo.anexo.iv.J1;
import com.obdanix.ECF.modelo.anexo.iv.J2;
import com.obdanix.ECF.modelo.anexo.iv.P2;
import com.obdanix.ECF.modelo.anexo.iv.R01;
import com.obdanix.ECF.modelo.anexo.iv.R02;
import com.obdanix.ECF.modelo.anexo.iv.R03;
import com.obdanix.ECF.modelo.anexo.iv.R04;
import com.obdanix.ECF.modelo.anexo.iv.R05;
import com.obdanix.ECF.modelo.anexo.iv.R06;
import com.obdanix.ECF.modelo.anexo.iv.R07;
import com.obdanix.ECF.modelo.anexo.iv.RegistroECF;
import com.obdanix.ECF.modelo.anexo.iv.S2;
import com.obdanix.ECF.modelo.anexo.iv.S3;
import com.obdanix.ECF.modelo.anexo.vi.AnexoVI;
import com.obdanix.ECF.modelo.anexo.vi.Z4;
import com.obdanix.ECF.modelo.blocoX.Estoque.Estoque;
import com.obdanix.ECF.modelo.blocoX.ReducaoZ.ReducaoZ;
import com.obdanix.ECF.modelo.sintegra.Dados60A;
import com.obdanix.ECF.modelo.sintegra.Dados60I;
import com.obdanix.ECF.modelo.sintegra.Dados60M;
import com.obdanix.ECF.modelo.sintegra.Dados75;
import com.obdanix.ECF.modelo.sintegra.Sintegra;
import com.obdanix.controller.SessaoController;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * Arquivos do PAF-ECF: o arquivo auxiliar (AUXILIAR, gravado criptografado em
 * ControllerUtils.DIR_AUXILIAR), os Anexos III, IV e VI, os arquivos da MF/MFD, o Bloco X e a
 * leitura do Sintegra gerado pela impressora. Os arquivos texto são gravados em
 * ControllerUtils.DIR_AUTENTICADOS, com linhas de tamanho fixo terminadas em CRLF, e assinados
 * com o registro EAD.
 */
public class PAF {

    /**
     * Shared by every static method and replaced by each PAF construction. Until a PAF is built it
     * is empty, so getProperty returns null for every key and the generated fields come out blank.
     */
    public static Properties AUXILIAR = new Properties();

    /**
     * Carrega o arquivo auxiliar: cada linha é um "chave=valor" criptografado como em
     * Util.criptografar, e é decifrada na ordem inversa (SHA1, depois MD5), como no OFile. Sem o
     * arquivo, ou se ele não puder ser lido, AUXILIAR fica vazio.
     */
    public PAF() {
        // Entries are collected in a local object and published only at the end, so a read that
        // fails halfway never leaves AUXILIAR half filled.
        Properties auxiliar = new Properties();
        try {
            // A missing file is not an error: the loop is skipped and AUXILIAR becomes an empty
            // Properties.
            File arquivo = new File(ControllerUtils.DIR_AUXILIAR);
            if (arquivo.exists()) {
                for (String linha : Files.readAllLines(arquivo.toPath(), StandardCharsets.UTF_8)) {
                    if (!linha.trim().isEmpty()) {
                        String texto = CriptoUtils.decripto(CriptoUtils.decripto(linha, "SHA1", "AES"), "MD5", "AES");
                        // The split is at the first '=', so a value may itself contain '='. A line
                        // with no '=' or with an empty key (index 0) is skipped.
                        int igual = texto.indexOf('=');
                        if (igual > 0) {
                            auxiliar.setProperty(texto.substring(0, igual), texto.substring(igual + 1));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, in reading or in decrypting, drops every entry already read, so
            // AUXILIAR ends up empty rather than partial.
            auxiliar.clear();
            LogUtils.error(e);
        }
        AUXILIAR = auxiliar;
    }

    /**
     * Regrava o arquivo auxiliar com o conteúdo atual de AUXILIAR; uma falha é só registrada.
     */
    public static void gerarArquivoAuxiliar() {
        try {
            // Runs before Util.criptografar writes the encrypted properties to the same path.
            Util.verificaSeExiste(ControllerUtils.DIR_AUXILIAR);
            Util.criptografar(ControllerUtils.DIR_AUXILIAR, AUXILIAR);
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * Anexo III: relação dos executáveis autenticados (N3) com o MD5 de cada um. O MD5 do arquivo
     * gerado é o MD5 impresso nos documentos (out.autenticado). Falha se o executável principal
     * não estiver em DIR_AUTENTICADOS.
     */
    public static void gerarAnexoIII() throws Exception {
        // Checked first because md5 reads this file further down. Without it, a missing executable
        // would fail only after the other lines were built.
        File executavel = new File(ControllerUtils.DIR_EXECUTAVEL);
        if (!executavel.exists()) {
            throw new FileNotFoundException(ControllerUtils.DIR_EXECUTAVEL);
        }
        // The N1 and N9 lines reuse these developer fields, so the CNPJ and IE come from the same
        // AUXILIAR keys in both.
        N1 n1 = new N1();
        n1.setCnpj(AUXILIAR.getProperty("sh.cnpj"));
        n1.setIe(AUXILIAR.getProperty("sh.ie"));
        n1.setIm(AUXILIAR.getProperty("sh.im"));
        n1.setRazao(AUXILIAR.getProperty("sh.razao"));

        List<String> linhas = new ArrayList<>();
        // Only the N1 line takes its record type from getPadrao. N2, N3 and N9 use literal
        // prefixes.
        linhas.add(n1.getPadrao() + num(n1.getCnpj(), 14) + alfa(n1.getIe(), 14) + alfa(n1.getIm(), 14) + alfa(n1.getRazao(), 50));
        linhas.add("N2" + alfa(AUXILIAR.getProperty("out.laudo"), 10) + alfa(AUXILIAR.getProperty("paf.nome"), 50) + alfa(AUXILIAR.getProperty("paf.versao"), 10));
        // md5 gives 32 hex characters, so the 32-wide field holds it exactly.
        linhas.add("N3" + alfa(executavel.getName(), 50) + alfa(md5(executavel), 32));
        // The record count is the literal 1, formatted by num as "000001", for the single N3 line
        // above.
        linhas.add("N9" + num(n1.getCnpj(), 14) + alfa(n1.getIe(), 14) + num(1, 6));

        gravar(ControllerUtils.DIR_ANEXO_III, linhas);
        // The hash is taken after gravar returns, so it covers the file after
        // Util.assinarArquivoEAD has run on it. It is stored only in memory, and it reaches the
        // disk only through a later gerarArquivoAuxiliar.
        AUXILIAR.setProperty("out.autenticado", md5(new File(ControllerUtils.DIR_ANEXO_III)));
    }

    /**
     * Arquivo da Memória Fiscal: a impressora grava o arquivo ATO_MF, que é copiado para nome e
     * assinado. Devolve {"OK", nome} ou o retorno de erro da impressora.
     */
    public static String[] gerarArqMF(String nome, String tipo, String paramIni, String paramFim) throws Exception {
        // MF and MFD differ only in the printer call and the file prefix. Copying, signing and the
        // return value are shared in copiarArquivoDaImpressora.
        String[] retorno = SessaoController.ecf.getArqMF(tipo, paramIni, paramFim);
        return copiarArquivoDaImpressora(retorno, "ATO_MF_", nome, tipo);
    }

    /**
     * Arquivo da Memória de Fita Detalhe, como gerarArqMF.
     */
    public static String[] gerarArqMFD(String nome, String tipo, String paramIni, String paramFim) throws Exception {
        // Unlike the MF call, the requested name is also passed to the printer, but the copy below
        // still reads the fixed ATO_MFD_ file.
        String[] retorno = SessaoController.ecf.getArqMFD(tipo, paramIni, paramFim, nome);
        return copiarArquivoDaImpressora(retorno, "ATO_MFD_", nome, tipo);
    }

    private static String[] copiarArquivoDaImpressora(String[] retorno, String prefixo, String nome, String tipo) throws Exception {
        // A printer error goes back unchanged, with no file touched.
        if (!"OK".equals(retorno[0])) {
            return retorno;
        }
        // The printer's file name depends only on tipo: "DATAM" picks the DATA suffix and any
        // other value picks COO. For example, prefixo "ATO_MFD_" with tipo "DATAM" reads
        // DIR_AUTENTICADOS + "ATO_MFD_DATA.txt".
        File gerado = new File(ControllerUtils.DIR_AUTENTICADOS + prefixo + (tipo.equals("DATAM") ? "DATA" : "COO") + ".txt");
        File destino = new File(ControllerUtils.DIR_AUTENTICADOS + nome);
        if (!gerado.exists()) {
            return new String[]{"ERRO", "Arquivo " + gerado.getName() + " não foi gerado pela impressora."};
        }
        // An older file with the same name is overwritten. The printer's own file stays in place,
        // unsigned.
        Files.copy(gerado.toPath(), destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Only the copy is signed, after the copy is complete, so the signature covers the bytes
        // just copied.
        Util.assinarArquivoEAD(destino.getAbsolutePath());
        return new String[]{"OK", nome};
    }

    /**
     * Imprime no relatório gerencial indice a identificação do PAF-ECF, da empresa desenvolvedora
     * e dos ECFs autorizados.
     */
    public static void emitirIdentificaoPAF(String indice) {
        // All lines are built before the report is opened. texto turns a missing key into an empty
        // string instead of the word "null".
        List<String> linhas = new ArrayList<>();
        linhas.add("         IDENTIFICACAO DO PAF-ECF");
        linhas.add("------------------------------------------------");
        linhas.add("LAUDO: " + texto(AUXILIAR.getProperty("out.laudo")));
        linhas.add("EMPRESA DESENVOLVEDORA:");
        linhas.add("CNPJ: " + texto(AUXILIAR.getProperty("sh.cnpj")));
        linhas.add("RAZAO SOCIAL: " + texto(AUXILIAR.getProperty("sh.razao")));
        linhas.add("ENDERECO: " + texto(AUXILIAR.getProperty("sh.logradouro")) + " " + texto(AUXILIAR.getProperty("sh.complemento")));
        linhas.add(texto(AUXILIAR.getProperty("sh.bairro")) + " - " + texto(AUXILIAR.getProperty("sh.cidade")) + "/" + texto(AUXILIAR.getProperty("sh.uf")) + " CEP: " + texto(AUXILIAR.getProperty("sh.cep")));
        linhas.add("TELEFONE: " + texto(AUXILIAR.getProperty("sh.fone")));
        linhas.add("CONTATO: " + texto(AUXILIAR.getProperty("sh.contato")));
        linhas.add("------------------------------------------------");
        linhas.add("NOME COMERCIAL: " + texto(AUXILIAR.getProperty("paf.nome")));
        linhas.add("VERSAO: " + texto(AUXILIAR.getProperty("paf.versao")));
        // Taken from the ControllerUtils constant rather than AUXILIAR, so it prints even when the
        // auxiliary file was not loaded.
        linhas.add("PRINCIPAL EXECUTAVEL: " + ControllerUtils.EXECUTAVEL_PAF);
        linhas.add("MD5: " + texto(AUXILIAR.getProperty("out.autenticado")));
        linhas.add("VERSAO DA ER-PAF-ECF: " + texto(AUXILIAR.getProperty("paf.er")));
        linhas.add("------------------------------------------------");
        linhas.add("ECFs AUTORIZADOS:");
        linhas.add(texto(AUXILIAR.getProperty("ecf.serie")));

        String[] retorno = SessaoController.ecf.abreRelGerencial(indice);
        // When the report cannot be opened nothing is printed, and the caller gets no signal.
        if (retorno[0].equals("OK")) {
            for (String linha : linhas) {
                SessaoController.ecf.escreveLinhaRelGerencial(linha);
            }
            SessaoController.ecf.fechaRelGerencial();
        }
    }

    /**
     * Anexo IV (registros do PAF-ECF), gravado em DIR_AUTENTICADOS com o nome dado. Devolve o
     * diretório do arquivo.
     */
    public static String gerarAnexoIV(AnexoIV anexo, String nomeArquivo) throws Exception {
        // Records are written in a fixed order: U1, A2, P2, E2, E3, R01 to R07, J1, J2, S2, S3. A
        // null single record or a null list simply writes no line.
        List<String> linhas = new ArrayList<>();
        if (anexo.getU1() != null) {
            linhas.add(anexo.getU1().getPadrao() + num(anexo.getU1().getCnpj(), 14) + alfa(anexo.getU1().getIe(), 14) + alfa(anexo.getU1().getIm(), 14) + alfa(anexo.getU1().getRazao(), 50));
        }
        for (A2 r : lista(anexo.getListaA2())) {
            linhas.add(r.getPadrao() + data(r.getData()) + alfa(r.getMeioPagamento(), 25) + alfa(r.getTipoPagamento(), 1) + valor(r.getValor(), 12));
        }
        for (P2 r : lista(anexo.getListaP2())) {
            linhas.add(r.getPadrao() + num(r.getCnpj(), 14) + alfa(r.getCodigo(), 14) + alfa(r.getDescricao(), 50) + alfa(r.getUnidade(), 6) + alfa(r.getIat(), 1) + alfa(r.getIppt(), 1) + alfa(r.getTributacao(), 1) + valor(r.getAliquota(), 4) + valor(r.getValor(), 12));
        }
        for (E2 r : lista(anexo.getListaE2())) {
            linhas.add(r.getPadrao() + num(r.getCnpj(), 14) + alfa(r.getCodigo(), 14) + alfa(r.getDescricao(), 50) + alfa(r.getUnidade(), 6) + alfa(r.getMensuracao(), 1) + valor(r.getEstoque(), 9));
        }
        if (anexo.getE3() != null) {
            linhas.add(anexo.getE3().getPadrao() + alfa(anexo.getE3().getSerie(), 20) + alfa(anexo.getE3().getMfAdicional(), 1) + alfa(anexo.getE3().getTipoECF(), 7) + alfa(anexo.getE3().getMarcaECF(), 20) + alfa(anexo.getE3().getModeloECF(), 20) + data(anexo.getE3().getData()) + hora(anexo.getE3().getData()));
        }
        for (R01 r : lista(anexo.getListaR01())) {
            linhas.add(r.getPadrao() + alfa(r.getSerie(), 20) + alfa(r.getMfAdicional(), 1) + alfa(r.getTipoECF(), 7) + alfa(r.getMarcaECF(), 20) + alfa(r.getModeloECF(), 20) + alfa(r.getVersaoSB(), 10) + data(r.getDataSB()) + hora(r.getDataSB()) + num(r.getNumeroECF(), 3) + num(r.getEmpresaCNPJ(), 14) + alfa(r.getEmpresaIE(), 14) + num(r.getShCNPJ(), 14) + alfa(r.getShIE(), 14) + alfa(r.getShIM(), 14) + alfa(r.getShRazao(), 40) + alfa(r.getPafNome(), 40) + alfa(r.getPafVersao(), 10) + alfa(r.getPafMD5(), 32) + data(r.getInicio()) + data(r.getFim()) + alfa(r.getPafER(), 4));
        }
        for (R02 r : lista(anexo.getListaR02())) {
            // R02 to R07 all start with ecf(r), which is 43 characters of series, MF flag, model
            // and user. The fields that follow are specific to each record.
            linhas.add(r.getPadrao() + ecf(r) + num(r.getCrz(), 6) + num(r.getCoo(), 9) + num(r.getCro(), 6) + data(r.getMovimento()) + data(r.getEmissao()) + hora(r.getEmissao()) + valor(r.getBruto(), 14) + alfa(r.getIssqn(), 1));
        }
        for (R03 r : lista(anexo.getListaR03())) {
            linhas.add(r.getPadrao() + ecf(r) + num(r.getCrz(), 6) + alfa(r.getTotalizador(), 7) + valor(r.getValor(), 13));
        }
        for (R04 r : lista(anexo.getListaR04())) {
            linhas.add(r.getPadrao() + ecf(r) + num(r.getDocumento(), 9) + num(r.getCoo(), 9) + data(r.getData()) + valor(r.getBruto(), 14) + valor(r.getDesconto(), 13) + alfa(r.getTipoDesconto(), 1) + valor(r.getAcrescimo(), 13) + alfa(r.getTipoAcrescimo(), 1) + valor(r.getLiquido(), 14) + alfa(r.getCancelado(), 1) + valor(r.getCanceladoAcrescimo(), 13) + alfa(r.getOrdemAcresDesc(), 1) + alfa(r.getClienteNome(), 40) + num(r.getClienteCPF(), 14));
        }
        for (R05 r : lista(anexo.getListaR05())) {
            // Quantities use the record's own decimal count, so 1.5 with 3 decimals becomes
            // "0001500". The unit value uses getDecimalValor in the same way, and the remaining
            // money fields always use 2 decimals.
            linhas.add(r.getPadrao() + ecf(r) + num(r.getCoo(), 9) + num(r.getDocumento(), 9) + num(r.getItem(), 3) + alfa(r.getCodigo(), 14) + alfa(r.getDescricao(), 100) + decimal(r.getQuantidade(), r.getDecimalQuantidade(), 7) + alfa(r.getUnidade(), 3) + decimal(r.getBruto(), r.getDecimalValor(), 8) + valor(r.getDesconto(), 8) + valor(r.getAcrescimo(), 8) + valor(r.getTotal(), 14) + alfa(r.getTotalizador(), 7) + alfa(r.getCancelado(), 1) + decimal(r.getCanceladoQtd(), r.getDecimalQuantidade(), 7) + valor(r.getCanceladoValor(), 13) + valor(r.getCanceladoAcrescimo(), 13) + alfa(r.getIat(), 1) + alfa(r.getIppt(), 1) + num(r.getDecimalQuantidade(), 1) + num(r.getDecimalValor(), 1));
        }
        for (R06 r : lista(anexo.getListaR06())) {
            linhas.add(r.getPadrao() + ecf(r) + num(r.getCoo(), 9) + num(r.getGnf(), 6) + num(r.getGrg(), 6) + num(r.getCdc(), 4) + alfa(r.getTipo(), 2) + data(r.getData()) + hora(r.getData()));
        }
        for (R07 r : lista(anexo.getListaR07())) {
            linhas.add(r.getPadrao() + ecf(r) + num(r.getCoo(), 9) + num(r.getCcf(), 9) + num(r.getGnf(), 6) + alfa(r.getMeioPagamento(), 15) + valor(r.getValor(), 13) + alfa(r.getEstorno(), 1) + valor(r.getValorEstorno(), 13));
        }
        for (J1 r : lista(anexo.getListaJ1())) {
            // Unlike the R records, the J1, J2 and S2 amounts go straight to num. Only the digit
            // characters of each value's toString are kept.
            linhas.add(r.getPadrao() + num(r.getCnpj(), 14) + data(r.getDataEmissao()) + num(r.getValorBruto(), 14) + num(r.getValorDesconto(), 13) + alfa(r.getTipoDesconto(), 1) + num(r.getValorAcrescimo(), 13) + alfa(r.getTipoAcrescimo(), 1) + num(r.getValorLiquido(), 14) + alfa(r.getCancelado(), 1) + num(r.getValorCancelamento(), 13) + alfa(r.getIndicadorOrdemDescAcre(), 1) + alfa(r.getNomeCliente(), 40) + num(r.getCnpjCliente(), 14) + num(r.getNumeroNota(), 10) + alfa(r.getSerieNota(), 3) + num(r.getChaveNota(), 44) + num(r.getTipoNota(), 2));
        }
        for (J2 r : lista(anexo.getListaJ2())) {
            linhas.add(r.getPadrao() + num(r.getCnpj(), 14) + data(r.getDataEmissao()) + num(r.getOrdemItem(), 3) + alfa(r.getCodigo(), 14) + alfa(r.getDescricao(), 100) + num(r.getQuantidade(), 7) + alfa(r.getUnidade(), 3) + num(r.getValorUnit(), 8) + num(r.getValorDesc(), 8) + num(r.getValorAcresc(), 8) + num(r.getValorLiquido(), 14) + alfa(r.getTributo(), 7) + num(r.getQtdeCasasQtde(), 1) + num(r.getQtdeCasasVlrUnit(), 1) + num(r.getNumeroNota(), 10) + alfa(r.getSerieNota(), 3) + num(r.getChaveNota(), 44) + num(r.getTipoDocNota(), 2));
        }
        for (S2 r : lista(anexo.getListaS2())) {
            linhas.add(r.getPadrao() + num(r.getCnpj(), 14) + data(r.getDataAbertura()) + hora(r.getDataAbertura()) + alfa(r.getNumConta(), 13) + num(r.getValorTotal(), 13) + num(r.getCoo(), 9) + alfa(r.getSerie(), 20));
        }
        for (S3 r : lista(anexo.getListaS3())) {
            linhas.add(r.getPadrao() + num(r.getCnpj(), 14) + data(r.getData()) + hora(r.getData()) + alfa(r.getNumero(), 13) + alfa(r.getCodigo(), 14) + alfa(r.getDescricao(), 100) + decimal(r.getQuantidade(), r.getDecimalQuantidade(), 7) + alfa(r.getUnidade(), 3) + num(r.getValor(), 8) + num(r.getDecimalQuantidade(), 1) + num(r.getDecimalValor(), 1));
        }
        // The caller gets back the directory, not the full path. The file path is that directory
        // plus nomeArquivo.
        gravar(ControllerUtils.DIR_AUTENTICADOS + nomeArquivo, linhas);
        return ControllerUtils.DIR_AUTENTICADOS;
    }

    /**
     * Anexo VI (vendas identificadas pelo CPF/CNPJ), gravado em DIR_AUTENTICADOS com o nome dado.
     * Devolve o diretório do arquivo.
     */
    public static String gerarAnexoVI(AnexoVI anexo, String nomeArquivo) throws Exception {
        List<String> linhas = new ArrayList<>();
        // Z1, Z2, Z3 and Z9 are dereferenced without null checks, so all four must be set. Only
        // the Z4 list may be null.
        linhas.add(anexo.getZ1().getPadrao() + num(anexo.getZ1().getCnpj(), 14) + alfa(anexo.getZ1().getIe(), 14) + alfa(anexo.getZ1().getIm(), 14) + alfa(anexo.getZ1().getRazao(), 50));
        linhas.add(anexo.getZ2().getPadrao() + num(anexo.getZ2().getCnpj(), 14) + alfa(anexo.getZ2().getIe(), 14) + alfa(anexo.getZ2().getIm(), 14) + alfa(anexo.getZ2().getRazao(), 50));
        linhas.add(anexo.getZ3().getPadrao() + alfa(anexo.getZ3().getLaudo(), 10) + alfa(anexo.getZ3().getAplicativo(), 50) + alfa(anexo.getZ3().getVersao(), 10));
        for (Z4 z4 : lista(anexo.getListaZ4())) {
            linhas.add(z4.getPadrao() + num(z4.getCpfcnpj(), 14) + valor(z4.getTotal(), 14) + data(z4.getDataIni()) + data(z4.getDataFim()) + data(z4.getDataGravacao()) + hora(z4.getHoraGravacao()));
        }
        // The Z9 count comes from the anexo object as given; it is not computed from the lines
        // written here.
        linhas.add(anexo.getZ9().getPadrao() + num(anexo.getZ9().getCnpj(), 14) + alfa(anexo.getZ9().getIe(), 14) + num(anexo.getZ9().getRegistros(), 6));
        gravar(ControllerUtils.DIR_AUTENTICADOS + nomeArquivo, linhas);
        return ControllerUtils.DIR_AUTENTICADOS;
    }

    /**
     * Grava em DIR_AUTENTICADOS o XML do Bloco X da Redução Z ou do estoque (só um dos dois vem
     * preenchido). Devolve {xml, caminho do arquivo}.
     */
    public static String[] gerarBlocoX(ReducaoZ reducaoZ, Estoque estoque) throws IOException {
        // A new XStream is built on each call, so the annotations processed below apply only to
        // the class being written.
        XStream xstream = new XStream();
        String nomeArquivo;
        String xml;
        // If both arguments are non-null, only the Redução Z is written. If both are null, the
        // else branch fails on estoque.getMensagem().
        if (reducaoZ != null) {
            xstream.processAnnotations(ReducaoZ.class);
            xml = xstream.toXML(reducaoZ);
            // The name is made from the printer's serial number and the CRZ, so generating the
            // same reduction again overwrites the earlier file.
            nomeArquivo = "ReducaoZ_" + reducaoZ.getMensagem().getEcf().getNumeroFabricacao() + "_CRZ" + reducaoZ.getMensagem().getEcf().getDadosReducaoZ().getCRZ() + ".xml";
        } else {
            xstream.processAnnotations(Estoque.class);
            xml = xstream.toXML(estoque);
            nomeArquivo = "Estoque_" + estoque.getMensagem().getDadosEstoque().getDataReferenciaFinal() + ".xml";
        }
        // The XML text from toXML gets the declaration placed in front of it. The encoding it
        // declares matches the UTF-8 bytes written below.
        xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + xml;
        File arquivo = new File(ControllerUtils.DIR_AUTENTICADOS + nomeArquivo);
        // This overwrites any existing file and is not passed to Util.assinarArquivoEAD, unlike
        // the text files.
        Files.write(arquivo.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return new String[]{xml, arquivo.getAbsolutePath()};
    }

    /**
     * Lê o arquivo do Sintegra (Convênio ICMS 57/95) gerado a partir da MFD: os registros 60M, cada
     * um com os 60A e 60I da mesma data e ECF, e os registros 75. As demais linhas são ignoradas.
     */
    public Sintegra convertSintegraToObject(File arquivo) throws IOException, ParseException {
        Sintegra sintegra = new Sintegra();
        // Field positions below are 1-based columns read through campo. Dates are parsed from 8
        // digits in yyyyMMdd form.
        SimpleDateFormat formato = new SimpleDateFormat("yyyyMMdd");
        // With ISO-8859-1 every byte maps to one character, so decoding never fails and column
        // positions match byte positions.
        for (String linha : Files.readAllLines(arquivo.toPath(), StandardCharsets.ISO_8859_1)) {
            if (linha.startsWith("60M")) {
                Dados60M m = new Dados60M();
                m.setData(formato.parse(campo(linha, 4, 8)));
                m.setSerie(campo(linha, 12, 20));
                // Integer.parseInt throws NumberFormatException on an empty or non-numeric field,
                // which aborts the whole read.
                m.setCooInicial(Integer.parseInt(campo(linha, 37, 6)));
                m.setCooFinal(Integer.parseInt(campo(linha, 43, 6)));
                m.setCrz(Integer.parseInt(campo(linha, 49, 6)));
                m.setCro(Integer.parseInt(campo(linha, 55, 3)));
                // Amounts are kept as the integers in the file, with no decimal point applied.
                m.setValorBruto(Long.parseLong(campo(linha, 58, 16)));
                m.setValorGeral(Long.parseLong(campo(linha, 74, 16)));
                sintegra.getDados60M().add(m);
            } else if (linha.startsWith("60A")) {
                // The 60A and 60I lines find their 60M by the date in column 4 and the series in
                // column 12. A line whose 60M has not been read yet gets null, and that line is
                // dropped.
                Dados60M m = mestre(sintegra, campo(linha, 4, 8), campo(linha, 12, 20), formato);
                if (m != null) {
                    Dados60A a = new Dados60A();
                    a.setTotalizador(campo(linha, 32, 4));
                    a.setValor(Long.parseLong(campo(linha, 36, 12)));
                    m.getDados60A().add(a);
                }
            } else if (linha.startsWith("60I")) {
                Dados60M m = mestre(sintegra, campo(linha, 4, 8), campo(linha, 12, 20), formato);
                if (m != null) {
                    Dados60I i = new Dados60I();
                    // The item's date is parsed again from its own line. It is the same value that
                    // matched the master.
                    i.setData(formato.parse(campo(linha, 4, 8)));
                    i.setCoo(Integer.parseInt(campo(linha, 34, 6)));
                    i.setItem(Integer.parseInt(campo(linha, 40, 3)));
                    i.setCodigo(campo(linha, 43, 14));
                    i.setQtd(Long.parseLong(campo(linha, 57, 13)));
                    i.setLiquido(Long.parseLong(campo(linha, 70, 13)));
                    i.setTributacao(campo(linha, 95, 4));
                    m.getDados60I().add(i);
                }
            } else if (linha.startsWith("75")) {
                // Tested only after the three 60 prefixes, and a line starting with "75" cannot
                // match them.
                Dados75 d = new Dados75();
                d.setCodigo(campo(linha, 19, 14));
                d.setNcm(campo(linha, 33, 8));
                d.setDescricao(campo(linha, 41, 53));
                d.setUnd(campo(linha, 94, 6));
                sintegra.getDados75().add(d);
            }
        }
        return sintegra;
    }

    /**
     * A linear scan over every 60M read so far. Dates match when parsing gives the same instant,
     * which happens for equal yyyyMMdd text.
     */
    private static Dados60M mestre(Sintegra sintegra, String data, String serie, SimpleDateFormat formato) throws ParseException {
        Date dia = formato.parse(data);
        Dados60M encontrado = null;
        for (Dados60M m : sintegra.getDados60M()) {
            // The loop does not stop at the first match, so with duplicate 60M records the last
            // one read wins.
            if (m.getData().equals(dia) && m.getSerie().equals(serie)) {
                encontrado = m;
            }
        }
        return encontrado;
    }

    /**
     * Campo de tamanho fixo, com a posição inicial contada a partir de 1, sem os espaços das pontas.
     */
    private static String campo(String linha, int inicio, int tamanho) {
        // fim is capped at the line length, so a short line yields a shorter field. For example,
        // on a 10-character line campo(linha, 8, 5) returns characters 8 to 10.
        int fim = Math.min(linha.length(), inicio - 1 + tamanho);
        // A start past the end yields "". For example, campo(linha, 12, 5) on a 10-character line
        // gives inicio-1 = 11, which is not below fim = 10.
        return inicio - 1 >= fim ? "" : linha.substring(inicio - 1, fim).trim();
    }

    private static void gravar(String caminho, List<String> linhas) throws Exception {
        // Creates or truncates the file. Characters outside ISO-8859-1 cannot be encoded in it.
        try (PrintWriter pw = new PrintWriter(caminho, "ISO-8859-1")) {
            for (String linha : linhas) {
                // CRLF is written by hand, because println would use the platform's line
                // separator.
                pw.write(linha + "\r\n");
            }
        }
        // Signing runs after try-with-resources has closed and flushed the file. If signing
        // throws, the file stays on disk unsigned and the exception reaches the caller.
        Util.assinarArquivoEAD(caminho);
    }

    /**
     * Reads the whole file into memory before hashing.
     */
    private static String md5(File arquivo) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(arquivo.toPath()));
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            // Each of the 16 digest bytes becomes two upper-case hex digits; %02X keeps a leading
            // zero, so 0x0A gives "0A". The result is always 32 characters.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * Returns the same list when it is not null, so the loops in the generators need no null
     * checks.
     */
    private static <T> List<T> lista(List<T> lista) {
        return lista == null ? new ArrayList<>() : lista;
    }

    private static String texto(String texto) {
        return texto == null ? "" : texto;
    }

    /**
     * The common prefix of the R02 to R07 lines: 20 + 1 + 20 + 2 = 43 characters.
     */
    private static String ecf(RegistroECF r) {
        return alfa(r.getSerie(), 20) + alfa(r.getMfAdicional(), 1) + alfa(r.getModeloECF(), 20) + num(r.getUsuario(), 2);
    }

    /**
     * Alfanumérico: alinhado à esquerda, completado com espaços e cortado no tamanho.
     */
    static String alfa(String texto, int tamanho) {
        return Util.completaComEspacos(texto, tamanho, 'D');
    }

    /**
     * Numérico: só os dígitos (e a marca '?' de registro alterado), alinhado à direita com zeros;
     * quando excede o tamanho ficam os dígitos da direita.
     */
    static String num(Object numero, int tamanho) {
        // null gives an empty string, so the field becomes all zeros. A sign is dropped, so
        // num("-12", 4) gives "0012".
        String s = numero == null ? "" : numero.toString().replaceAll("[^0-9?]", "");
        // Digits are cut from the left. For example, num(1234567, 4) gives "4567".
        s = s.length() > tamanho ? s.substring(s.length() - tamanho) : s;
        StringBuilder sb = new StringBuilder();
        // Left zero padding. For example, "12.345-6" strips to "123456", which num pads to
        // "00123456" at width 8.
        for (int i = s.length(); i < tamanho; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }

    /**
     * Valor com duas casas decimais, sem separador: 12.5 vira 1250.
     */
    static String valor(BigDecimal valor, int tamanho) {
        return decimal(valor, 2, tamanho);
    }

    static String decimal(BigDecimal valor, Integer casas, int tamanho) {
        BigDecimal v = valor == null ? BigDecimal.ZERO : valor;
        // A null count means 2 decimals. HALF_UP rounding with abs gives a result with no sign.
        // For example, -1.2345 with 3 decimals becomes 1.235, then 1235, then "0001235" at width
        // 7.
        return num(v.setScale(casas == null ? 2 : casas, RoundingMode.HALF_UP).unscaledValue().abs(), tamanho);
    }

    static String data(Date data) {
        // A new SimpleDateFormat is made per call because the class is not thread-safe. A null
        // date gives "00000000".
        return data == null ? num(null, 8) : new SimpleDateFormat("yyyyMMdd").format(data);
    }

    static String hora(Date data) {
        // A null date gives "000000". Only the time of day in the default time zone is written.
        return data == null ? num(null, 6) : new SimpleDateFormat("HHmmss").format(data);
    }
}
