/*
 * Drives the ECF printer and the fiscal file generators from a Swing session: printer downloads
 * and signed mirror files, managerial reports printed through SessaoController.ecf, the AnexoIV
 * and AnexoVI text files built by PAF from SQL over the sales, order and audit tables, and the
 * Bloco X XML for Z reductions and stock. Every method reads shared session state from
 * SessaoController (printer driver, configuration, logged company, database connection), and
 * several overwrite the static retorno array. Each printed managerial report is followed by
 * gravarRelatorioGerencial, which stores it and, on the printer's first movement of the day,
 * snapshots product stock. Bloco X records move through the statuses Emitido, Assinado and
 * Validado: gravaBlocoX* create a record, assinaXML signs the file and calls validaXML, and
 * validaTransmissoesPendentes resumes each record from its stored status.
 */
package com.obdanix.paf.util;

import com.obdanix.ECF.Util.AssinaXMLUtils;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.Util.XSDValidator;
import com.obdanix.ECF.controlador.PAF;
import com.obdanix.ECF.model.Bloco_X;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.ECF.model.Identificacao_ecf;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Movimento_ecf;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Reducao_z;
import com.obdanix.ECF.model.Relatorio_Gerencial;
import com.obdanix.ECF.model.Transferencia;
import com.obdanix.ECF.model.Transferencia_Item;
import com.obdanix.ECF.modelo.anexo.iv.A2;
import com.obdanix.ECF.modelo.anexo.iv.AnexoIV;
import com.obdanix.ECF.modelo.anexo.iv.E2;
import com.obdanix.ECF.modelo.anexo.iv.E3;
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
import com.obdanix.ECF.modelo.anexo.iv.S2;
import com.obdanix.ECF.modelo.anexo.iv.S3;
import com.obdanix.ECF.modelo.anexo.iv.U1;
import com.obdanix.ECF.modelo.anexo.vi.AnexoVI;
import com.obdanix.ECF.modelo.anexo.vi.Z1;
import com.obdanix.ECF.modelo.anexo.vi.Z2;
import com.obdanix.ECF.modelo.anexo.vi.Z3;
import com.obdanix.ECF.modelo.anexo.vi.Z4;
import com.obdanix.ECF.modelo.anexo.vi.Z9;
import com.obdanix.ECF.modelo.blocoX.Estabelecimento;
import com.obdanix.ECF.modelo.blocoX.Estoque.DadosEstoque;
import com.obdanix.ECF.modelo.blocoX.Estoque.Estoque;
import com.obdanix.ECF.modelo.blocoX.Estoque.Produtos;
import com.obdanix.ECF.modelo.blocoX.PafEcf;
import com.obdanix.ECF.modelo.blocoX.ReducaoZ.DadosReducaoZ;
import com.obdanix.ECF.modelo.blocoX.ReducaoZ.Ecf;
import com.obdanix.ECF.modelo.blocoX.ReducaoZ.ProdutosServicos;
import com.obdanix.ECF.modelo.blocoX.ReducaoZ.ReducaoZ;
import com.obdanix.ECF.modelo.blocoX.ReducaoZ.TotalizadorParcial;
import com.obdanix.ECF.modelo.blocoX.ReducaoZ.TotalizadoresParciais;
import com.obdanix.controller.SessaoController;
import com.obdanix.pojo.FichaTecnica;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Mixes static and instance methods; the instance methods keep no instance state of their own and
 * read only SessaoController and the static retorno, so any instance behaves the same.
 */
public class MenuFiscalUtil {

    /**
     * Result of the most recent printer or Bloco X call, written by static and instance methods
     * alike. Index 0 holds the status ("OK" from the printer calls, or the XML text from the Bloco
     * X generators) and index 1 a file name or path. Each call overwrites it, so it must be read
     * right after the call that set it.
     */
    static String[] retorno;

    /**
     * Shows the outcome of a printer download. When index 0 is "OK", the dialog names the file in
     * index 1 and the authenticated directory; otherwise it shows the driver's accumulated
     * messages from getRetornos. Callers therefore set index 1 to the file name before calling it
     * on success.
     */
    private static void trataRetorno(String[] retorno) {
        if (retorno[0].equals("OK")) {
            JOptionPane.showMessageDialog(null, "Arquivo " + retorno[1] + " gerado com sucesso no diretório: " + ControllerUtils.DIR_AUTENTICADOS);
        } else {
            JOptionPane.showMessageDialog(null, "Erro ao gerar aquivo!\n" + SessaoController.ecf.getRetornos());
        }

    }

    /**
     * Asks the printer for the MFD mirror, passing tipo and the range bounds straight through. On
     * success it replaces index 1 with the fixed name Espelho_MFD.txt, so that both the
     * Util.assinarArquivoEAD call and the dialog refer to that file in the authenticated
     * directory. On failure index 1 is left as the driver returned it, and only the error dialog
     * uses the array.
     */
    public static void getEspelhoMFD(String tipo, String paramIni, String paramFim) throws Exception {
        retorno = SessaoController.ecf.geraEspelhoMFD(tipo, paramIni, paramFim);
        if (retorno[0].equals("OK")) {
            retorno[1] = "Espelho_MFD.txt";
            String diretorio = ControllerUtils.DIR_AUTENTICADOS + retorno[1];
            Util.assinarArquivoEAD(diretorio);
        }
        trataRetorno(retorno);

    }

    /**
     * Only stores the driver's answer in retorno. Unlike the other download methods it shows no
     * dialog and makes no file call, so the caller has to read retorno itself; nome goes through
     * to the driver as given.
     */
    public static void getLMF(String nome, String tipo, String paramIni, String paramFim) throws Exception {
        retorno = SessaoController.ecf.getLMF(nome, tipo, paramIni, paramFim);
    }

    /**
     * Chooses the output file name from the [ECF] marca setting. A case-insensitive match of the
     * brand string tested here gives Download.mf, and any other brand gives the other name.
     * PAF.gerarArqMF's result array goes straight to trataRetorno, so its index 1 must already
     * carry the file name.
     */
    public void getArqMF(String tipo, String paramIni, String paramFim) throws Exception {
        if (SessaoController.iniECF.get("ECF", "marca").equalsIgnoreCase("BEMATECH")) {
            trataRetorno(PAF.gerarArqMF("Download.mf", tipo, paramIni, paramFim));
        } else {
            trataRetorno(PAF.gerarArqMF("Daruma.mf", tipo, paramIni, paramFim));
        }
    }

    /**
     * Same brand-based naming as getArqMF, with the .mfd extension, handing PAF.gerarArqMFD's
     * result to trataRetorno.
     */
    public void getArqMFD(String tipo, String paramIni, String paramFim) throws Exception {
        if (SessaoController.iniECF.get("ECF", "marca").equalsIgnoreCase("BEMATECH")) {
            trataRetorno(PAF.gerarArqMFD("Download.mfd", tipo, paramIni, paramFim));
        } else {
            trataRetorno(PAF.gerarArqMFD("Daruma.mfd", tipo, paramIni, paramFim));
        }
    }

    /**
     * Generates the Ato Cotepe file through the driver and, on success, renames the result in
     * index 1 and passes that file to Util.assinarArquivoEAD before reporting through
     * trataRetorno.
     */
    public static void getAtoCotepe(String tipo, String paramIni, String paramFim) throws Exception {
        retorno = SessaoController.ecf.geraAtoCotepe1704(tipo, paramIni, paramFim);
        if (retorno[0].equals("OK")) {
            // Only the exact, case-sensitive tipo "DATAM" yields ATO_MFD_DATA.txt; every other
            // tipo value yields ATO_MFD_COO.txt.
            retorno[1] = "ATO_MFD_" + ((tipo.equals("DATAM")) ? "DATA" : "COO") + ".txt";
            Util.assinarArquivoEAD(ControllerUtils.DIR_AUTENTICADOS + retorno[1]);
        }

        trataRetorno(retorno);
    }

    /**
     * Prints the managerial report of open tables. It selects orders whose situcao is Aberto or
     * Recebendo and whose tipo_pedido is 'M', oldest opening first, and prints one line per order
     * with the table number, opening date and opening time. The report index comes from the
     * [RelGerenciais] MesasAbertas setting. The order list is returned whether or not anything was
     * printed, and it stays empty when the first query fails, because the exception is caught
     * below.
     */
    public static List<Pedido> getMesasAbertas() {
        List<Pedido> pedidos = new ArrayList<>();
        try {
            String sql = "select * from pedido  p \n"
                    + "        where p.situcao in ('Aberto','Recebendo') \n"
                    + "          and p.tipo_pedido='M' order by p.dt_abertura;";
            pedidos = SessaoController.defaultDao.pedidoService.customSelect(sql, new Pedido());
            if (!pedidos.isEmpty()) {
                String indice;
                // A missing setting becomes the empty string, which the check below treats as not
                // configured and reports with a dialog instead of printing.
                indice = (SessaoController.iniECF.get("RelGerenciais", "MesasAbertas") != null) ? SessaoController.iniECF.get("RelGerenciais", "MesasAbertas") : "";
                List<String> linhas = new ArrayList();
                if (!indice.trim().isEmpty()) {
                    linhas.add(Util.formataTexto("   Conta                    Data       Hora", 'b'));
                    linhas.add("------------------------------------------------");
                    for (Pedido pedido : pedidos) {
                        // Each order needs a second lookup to turn its id_mesa into the visible
                        // numero_mesa; the id is spliced into the SQL text.
                        String sqlMesa = "select m.numero_mesa from mesa m where m.id_mesa = '" + pedido.getId_mesa() + "';";
                        String mesa = SessaoController.defaultDao.mesaService.CustomQueryString(sqlMesa);
                        // Util.completaComEspacos fits the three values to widths 8, 26 and 10 so
                        // they line up with the header row; the date and the time both come from
                        // dt_abertura, formatted with different patterns.
                        linhas.add(Util.completaComEspacos(mesa, 8, 'E')
                                + Util.completaComEspacos(Util.formataData(pedido.getDt_abertura(), "dd/MM/yyyy"), 26, 'E')
                                + Util.completaComEspacos(Util.formataData(pedido.getDt_abertura(), "HH:mm"), 10, 'E'));
                    }
                    // The report ends with the MD5 value read from the out.autenticado property of
                    // PAF.AUXILIAR, like the other printed reports in this class.
                    linhas.add("MD5:" + PAF.AUXILIAR.getProperty("out.autenticado"));
                    retorno = SessaoController.ecf.abreRelGerencial(indice);
                    // Lines are written, and the report is closed and stored, only when the driver
                    // opened the report with "OK". Otherwise nothing is written, nothing is stored
                    // and no dialog appears.
                    if (retorno[0].equals("OK")) {
                        for (String linha : linhas) {
                            SessaoController.ecf.escreveLinhaRelGerencial(linha);
                        }
                        SessaoController.ecf.fechaRelGerencial();
                        // Stored as type "RG" with a zero value, since this report carries no
                        // amount. The same call also runs the first-movement check of the day.
                        MenuFiscalUtil.gravarRelatorioGerencial("RG", indice, BigDecimal.ZERO);
                    }
                } else {
                    JOptionPane.showMessageDialog(null, "Erro, relatório gerencial de Mesas abertas não configurado!\n");
                }
            } else {
                JOptionPane.showMessageDialog(null, "Não foi localizado nenhuma Conta ou Mesa aberta!");
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e, "Erro", JOptionPane.ERROR_MESSAGE);
            LogUtils.error(e);
        }
        return pedidos;
    }

    /**
     * Prints the managerial report of table transfers whose origin or destination order is neither
     * Finalizado nor Cancelado, using the index from [RelGerenciais] TransferenciaMesas. Each
     * transfer becomes a block with the origin and destination table numbers, followed by one line
     * per transferred item with quantity, product description and unit price. All blocks share one
     * report, which is then stored as type "RG" with a zero value.
     */
    public static void getTransferenciaMesas() {
        try {
            String indice;
            indice = (SessaoController.iniECF.get("RelGerenciais", "TransferenciaMesas") != null)
                    ? SessaoController.iniECF.get("RelGerenciais", "TransferenciaMesas") : "";
            if (indice != null) {
                String sql = "select * from transferencia t\n"
                        + "where t.id_pedido_origem in (select p.id_pedido from pedido p where p.situcao not in ('Finalizado', 'Cancelado')) or\n"
                        + "t.id_pedido_destino in (select p.id_pedido from pedido p where p.situcao not in ('Finalizado', 'Cancelado'));";
                List<Transferencia> transferencias = SessaoController.defaultDao.transferenciaService.customSelect(sql, new Transferencia());
                String tipo;
                Mesa mesaOrigem, mesaDestino;
                List<String> linhas = new ArrayList();
                if (!indice.trim().isEmpty()) {
                    // An empty result gets an information dialog, and no report is opened.
                    if (!transferencias.isEmpty()) {
                        for (Transferencia t : transferencias) {
                            mesaOrigem = SessaoController.defaultDao.mesaService.getByID(t.getId_mesa_origem(), new Mesa());
                            mesaDestino = SessaoController.defaultDao.mesaService.getByID(t.getId_mesa_destino(), new Mesa());
                            tipo = "";
                            if (mesaOrigem != null) {
                                // The label comes from the origin table only: "Mesa" when its
                                // comandas value is null and "Conta" otherwise. The same label is
                                // reused for the destination side of the line.
                                tipo = (mesaOrigem.getComandas() == null) ? "Mesa" : "Conta";
                            }
                            linhas.add("------------------------------------------------");
                            linhas.add(Util.formataTexto("   ORIGEM      --------------->     DESTINO", 'b'));
                            linhas.add(" " + tipo + ": " + mesaOrigem.getNumero_mesa() + "                           " + tipo + ": " + mesaDestino.getNumero_mesa());
                            linhas.add(Util.formataTexto(" QTDE  DESCRICAO                     VLR.UN", 'b'));
                            // Items are loaded per transfer by id_transferencia, and each item
                            // needs one more lookup by product id to get its description.
                            String sql2 = "SELECT * FROM TRANSFERENCIA_ITEM WHERE id_transferencia = " + t.getId_transferencia();
                            List<Transferencia_Item> itens = SessaoController.defaultDao.transferenciaItemService.customSelect(sql2, new Transferencia_Item());
                            String descricao;
                            for (Transferencia_Item item : itens) {
                                descricao = SessaoController.defaultDao.produtoService.getByID(item.getId_produto(), new Produto()).getDescricao();
                                // Columns are fitted to widths 5, 30 and 10; the price goes
                                // through OUtils.formataParaMoeda before it is padded.
                                linhas.add(
                                        Util.completaComEspacos(item.getQuantidade().toString(), 5, 'E') + " "
                                        + Util.completaComEspacos(descricao, 30, 'D') + " "
                                        + Util.completaComEspacos(OUtils.formataParaMoeda(item.getPreco()), 10, 'E')
                                );
                            }
                        }
                        linhas.add("\nMD5:" + PAF.AUXILIAR.getProperty("out.autenticado"));
                        SessaoController.ecf.abreRelGerencial(indice);
                        linhas.forEach((l) -> {
                            SessaoController.ecf.escreveLinhaRelGerencial(l);
                        });
                        SessaoController.ecf.fechaRelGerencial();
                        MenuFiscalUtil.gravarRelatorioGerencial("RG", indice, new BigDecimal(BigInteger.ZERO));
                    } else {
                        JOptionPane.showMessageDialog(null, "Não houve transferências nas mesas abertas!", "Informação", JOptionPane.INFORMATION_MESSAGE);
                    }

                } else {
                    JOptionPane.showMessageDialog(null, "Erro, relatório gerencial de Transferência de Mesas não configurado!\n", "Informação", JOptionPane.INFORMATION_MESSAGE);
                }
            } else {
                JOptionPane.showMessageDialog(null, "Erro, relatório gerencial de Transferência de Mesas não configurado!\n", "Informação", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e, "Erro", JOptionPane.ERROR_MESSAGE);
            LogUtils.error(e);
        }
    }

    /**
     * Prints the identification report through PAF.emitirIdentificaoPAF with the [RelGerenciais]
     * Identificacao index, then records it as type "RG". When the setting is missing the index is
     * the empty string. If the printing call returns normally with that empty index,
     * gravarRelatorioGerencial cannot parse it, shows its own error dialog and stores nothing.
     */
    public void getIdentificacaoECF() {
        try {
            String indice;
            indice = (SessaoController.iniECF.get("RelGerenciais", "Identificacao") != null) ? SessaoController.iniECF.get("RelGerenciais", "Identificacao") : "";

            PAF.emitirIdentificaoPAF(indice);
            MenuFiscalUtil.gravarRelatorioGerencial("RG", indice, new BigDecimal(BigInteger.ZERO));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e, "Erro", JOptionPane.ERROR_MESSAGE);
            LogUtils.error(e);
        }
    }

    /**
     * Builds every AnexoIV register through retornaAnexoIV and has PAF.gerarAnexoIV write them as
     * AnexoIV.txt. Any exception, whether from a query or from the writer, produces the same "no
     * movement in this period" dialog, so the console stack trace is the only way to tell the
     * causes apart.
     */
    public void getAnexoIV(Date dataIni, Date dataFim, String idECF, String listaIdProdutos, boolean geraEstoque) {
        try {
            PAF.gerarAnexoIV(retornaAnexoIV(dataIni, dataFim, idECF, listaIdProdutos, geraEstoque), "AnexoIV.txt");
            JOptionPane.showMessageDialog(null, "Arquivo AnexoIV.txt gerado com sucesso no diretório:\n" + ControllerUtils.DIR_AUTENTICADOS);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Não houve movimentação neste período!", "Erro", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    /**
     * Builds the technical production index as a text file. For each finished product sold in the
     * period it lists the total sold quantity, followed by each raw material of its technical
     * sheet scaled by that quantity. The lines are written to ControllerUtils.DIR_IND_TEC_PRODUCAO
     * and that path is then passed to Util.assinarArquivoEAD; an empty period only shows a warning
     * and writes no file. Exceptions from the two queries are not caught here and reach the
     * caller, while errors while writing are shown in a dialog.
     */
    public static void getRelatorioTabIndiceTecProducao(Date dataIni, Date dataFim) {
        // Finished products are those whose evento is 'Ficha Técnica'. Only items with cancelado =
        // 0 count, and their quantities are summed per product across all coupons whose data lies
        // between the two bounds inclusive.
        String sql = "select ci.id_produto codigo,ci.descricao,sum(ci.quantidade) quantidade\n"
                + "                from cupom_item ci\n"
                + "                inner join cupom_fiscal cf on ci.id_cupom=cf.id_cupom_fiscal\n"
                + "                inner join produto p on ci.id_produto=p.id_produto\n"
                + "                where p.evento='Ficha Técnica'  \n"
                + "                and cf.data between :dataIni and :dataFim\n"
                + "                and ci.cancelado = 0\n"
                + "                group by ci.id_produto";

        // The Date bounds are bound as the named parameters :dataIni and :dataFim, and each row
        // maps to FichaTecnica through the aliases codigo, descricao and quantidade.
        List<FichaTecnica> listaProdutoAcabados = SessaoController.con
                .createQuery(sql)
                .addParameter("dataIni", dataIni)
                .addParameter("dataFim", dataFim)
                .executeAndFetch(FichaTecnica.class);
        List<String> linhas = new ArrayList();
        if (listaProdutoAcabados.size() > 0) {
            linhas.add("          INDICE TECNICO DE PRODUCAO        \n");
            linhas.add("           " + Util.formataData(dataIni, "dd/MM/yyyy") + " a " + Util.formataData(dataFim, "dd/MM/yyyy"));
            linhas.add("--------------------------------------------");
            linhas.add(" CODIGO  DESCRICAO                     QTDE ");
            linhas.add("--------------------------------------------");
            for (FichaTecnica pa : listaProdutoAcabados) {
                String sql2 = "select f.id_produto codigo, p.descricao,f.quantidade\n"
                        + "from ficha_tecnica f\n"
                        + "inner join produto p on f.id_produto=p.id_produto\n"
                        + "where f.id_produto_principal= :codProd\n"
                        + "order by p.descricao;";

                // One query per finished product, keyed by id_produto_principal; materials come
                // back ordered by description.
                List<FichaTecnica> listaMateriais = SessaoController.con
                        .createQuery(sql2)
                        .addParameter("codProd", pa.getCodigo())
                        .executeAndFetch(FichaTecnica.class);

                // The product line shows the sold total rounded half-up to three decimals, with a
                // comma as the decimal mark: 2.5 becomes "2,500". Codes go through
                // Util.formataNumero with six digits and no decimals.
                linhas.add(" " + Util.formataNumero(pa.getCodigo(), 6, 0, false) + "  " + Util.completaComEspacos(pa.getDescricao(), 25, 'D') + "  " + Util.completaComEspacos(pa.getQuantidade().setScale(3, RoundingMode.HALF_UP).toString().replace(".", ","), 8, 'E'));
                for (FichaTecnica mat : listaMateriais) {
                    // Each material quantity is per unit of finished product, so it is multiplied
                    // by the sold total before rounding. For example, 0.125 per unit times 4 sold
                    // gives 0.500, printed as "0,500". Material lines start with two spaces and
                    // use a single space before the description.
                    linhas.add("  " + Util.formataNumero(mat.getCodigo(), 6, 0, false) + " " + Util.completaComEspacos(mat.getDescricao(), 25, 'D') + "  " + Util.completaComEspacos(mat.getQuantidade().multiply(pa.getQuantidade()).setScale(3, RoundingMode.HALF_UP).toString().replace(".", ","), 8, 'E'));
                }
            }

            PrintWriter pw;

            try {
                // PrintWriter(String) creates the file or truncates an existing one. Each line is
                // written with its own "\n" and flushed, and the writer is closed before the
                // Util.assinarArquivoEAD call receives the path.
                pw = new PrintWriter(ControllerUtils.DIR_IND_TEC_PRODUCAO);
                for (String linha : linhas) {
                    pw.write(linha + "\n");
                    pw.flush();
                }
                pw.close();
                Util.assinarArquivoEAD(ControllerUtils.DIR_IND_TEC_PRODUCAO);
                JOptionPane.showMessageDialog(null, "Relatório Indice Tec de Producao.txt gerado com sucesso no diretório: " + ControllerUtils.DIR_AUTENTICADOS, "Informação", JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, "Erro ao gerar o Relatório de Indice Tec de Produção no diretório:" + ControllerUtils.DIR_AUTENTICADOS, "Erro", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }

        } else {
            JOptionPane.showMessageDialog(null, "Nenhuma movimentação neste período!", "Aviso", JOptionPane.WARNING_MESSAGE);
        }

    }

    /**
     * Writes AnexoVI.txt with the sales totals per customer document for the period. Z1 takes the
     * cli.* properties, Z2 and Z9 the sh.* properties, Z3 the paf.nome, paf.versao and out.laudo
     * properties, and there is one Z4 per CPF/CNPJ returned by the query. When a document is
     * given, only that customer is reported, and an empty result shows a dialog that names the
     * document.
     */
    public void getRelatorioVendasByCPFeCNPJ(Date dataIni, Date dataFim, String cpf) {
        Z1 z1 = new Z1();
        z1.setCnpj(PAF.AUXILIAR.getProperty("cli.cnpj"));
        z1.setIe(PAF.AUXILIAR.getProperty("cli.ie"));
        z1.setIm(PAF.AUXILIAR.getProperty("cli.im"));
        z1.setRazao(PAF.AUXILIAR.getProperty("cli.razao"));

        Z2 z2 = new Z2();
        z2.setCnpj(PAF.AUXILIAR.getProperty("sh.cnpj"));
        z2.setIe(PAF.AUXILIAR.getProperty("sh.ie"));
        z2.setIm(PAF.AUXILIAR.getProperty("sh.im"));
        z2.setRazao(PAF.AUXILIAR.getProperty("sh.razao"));

        Z3 z3 = new Z3();
        z3.setAplicativo(PAF.AUXILIAR.getProperty("paf.nome"));
        z3.setVersao(PAF.AUXILIAR.getProperty("paf.versao"));
        z3.setLaudo(PAF.AUXILIAR.getProperty("out.laudo"));

        // somente dígitos e pontuação de CPF/CNPJ entram no filtro
        String filtro = (cpf.length() >= 14) ? " and c.cgcpf ='" + cpf.replaceAll("[^0-9./-]", "") + "'" : "";
        // The filter applies only when cpf has at least 14 characters, as a punctuated CPF of the
        // form ddd.ddd.ddd-dd does (3+1+3+1+3+1+2 = 14). An unpunctuated 11-digit CPF leaves the
        // filter empty, and the report then covers every customer.
        String sql = "select replace(replace(replace(if(cf.cgccpf is null, \n" 
                + "c.cgcpf,cf.cgccpf),'-',''),'.',''),'/','') cpfcnpj, sum(cf.totalpago-cf.troco) total, min(cf.`data`) dataIni, max(cf.`data`) dataFim,"
                + "date(now()) dataGravacao, time(now()) horaGravacao from cliente c, cupom_fiscal cf where c.id_cliente = cf.id_cliente   "
                + "and cf.`data` BETWEEN :dataIni and :dataFim " + filtro + " group by  c.cgcpf;";

        // Each row takes the document recorded on the coupon (cgccpf) when present, and otherwise
        // the customer's cgcpf, with '-', '.' and '/' removed. total is the sum of totalpago minus
        // troco, and dataIni and dataFim are that customer's first and last coupon dates in the
        // period. Rows are grouped by the customer's cgcpf, and the recording date and time come
        // from the database clock.
        List<Z4> listaZ4 = SessaoController.con
                .createQuery(sql)
                .addParameter("dataIni", dataIni)
                .addParameter("dataFim", dataFim)
                .executeAndFetch(Z4.class);

        Z9 z9 = new Z9();
        z9.setCnpj(PAF.AUXILIAR.getProperty("sh.cnpj"));
        z9.setIe(PAF.AUXILIAR.getProperty("sh.ie"));
        // registros counts the Z4 rows only; the Z1, Z2 and Z3 headers are not included in it.
        z9.setRegistros(listaZ4.size());

        try {
            // An empty list skips PAF.gerarAnexoVI entirely, so no file is written; the success
            // dialog shows the path that gerarAnexoVI returns.
            if (!listaZ4.isEmpty()) {
                String caminho = PAF.gerarAnexoVI(new AnexoVI(z1, z2, z3, listaZ4, z9), "AnexoVI.txt");
                JOptionPane.showMessageDialog(null, "Arquivo AnexoVI.txt gerado com sucesso no diretório:\n" + caminho);
            } else {
                if (filtro.isEmpty()) {
                    JOptionPane.showMessageDialog(null, "Não houve movimentação neste período!");
                } else {
                    JOptionPane.showMessageDialog(null, "Não houve movimentação neste período para o CPF/CNPJ: " + cpf + "!");
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Erro ao tentar gerar o arquivo AnexoVI.txt.", "Erro", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    /**
     * Prints the configuration-parameters report using the [RelGerenciais] ParametrosProgramados
     * index: a title, a profile line chosen by the logged company's estado_emissor, and the MD5
     * trailer. It then stores the report as type "RG" with a zero value. Any failure, including a
     * null estado_emissor reaching the switch, ends in one generic error dialog.
     */
    public static void gerarRelatorioConfig() {
        try {
            String indice;
            indice = (SessaoController.iniECF.get("RelGerenciais", "ParametrosProgramados") != null) ? SessaoController.iniECF.get("RelGerenciais", "ParametrosProgramados") : "";
            List<String> linhas = new ArrayList();
            linhas.add("            PARAMETROS DE CONFIGURACAO");
            linhas.add("------------------------------------------------");
            // MG, RJ and BA each map to their own profile letters, while ES and PB share "Y" by
            // falling through, and every other state prints no profile line. The doubled
            // apostrophes are literal in a Java string, so the printed line shows two apostrophes
            // on each side of the letters.
            switch (SessaoController.empresaLogada.getEstado_emissor()) {
                case "MG":
                    linhas.add("PERFIL ''ND''");
                    break;
                case "RJ":
                    linhas.add("PERFIL ''R''");
                    break;
                case "ES":
                case "PB":
                    linhas.add("PERFIL ''Y''");
                    break;
                case "BA":
                    linhas.add("PERFIL ''Z''");
                    break;
                default:
                    break;
            }

            linhas.add("\nMD5:" + PAF.AUXILIAR.getProperty("out.autenticado"));
            SessaoController.ecf.abreRelGerencial(indice);
            linhas.forEach((l) -> {
                SessaoController.ecf.escreveLinhaRelGerencial(l);
            });
            SessaoController.ecf.fechaRelGerencial();
            MenuFiscalUtil.gravarRelatorioGerencial("RG", indice, new BigDecimal(BigInteger.ZERO));

        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Erro ao o Relatório gerencial de Configurações!", "Erro", JOptionPane.ERROR_MESSAGE);
            LogUtils.error(e);
        }
    }

    /**
     * Stores one emitted report or non-fiscal document in relatorio_gerencial, with the printer's
     * current counters and clock, then runs the first-movement check for that ECF. For tipo "CN",
     * indice is used as the report name and no CER is stored. For every other tipo, indice must be
     * the 1-based position of a report in the driver's getRelGerenciais list. Only
     * NumberFormatException is caught here (dialog, null returned); other exceptions reach the
     * caller.
     */
    public static Relatorio_Gerencial gravarRelatorioGerencial(String tipo, String indice, BigDecimal valor) {
        try {
            String nomeRelatorio = "";
            String cer = "";
            if (tipo.equalsIgnoreCase("CN")) {
                nomeRelatorio = indice;
                cer = null;
            } else {
                // The name is the text before the first '=' of that list entry, trimmed. indice
                // "3" reads list position 2, so "0" or a value above the list size throws an
                // IndexOutOfBoundsException, which this method does not catch.
                nomeRelatorio = ((String) SessaoController.ecf.getRelGerenciais().get(Integer.parseInt(indice) - 1)).split("=")[0].trim();
                // CER is asked of the driver with the same index string.
                cer = SessaoController.ecf.getCERbyRelatorio(indice);
            }
            Relatorio_Gerencial rg = new Relatorio_Gerencial();
            rg.setNome_relatorio(nomeRelatorio);
            // Without a logged-in user, the record is stored with a null user id.
            if (SessaoController.usuarioCorrente == null) {
                rg.setId_usuario(null);
            } else {
                rg.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            }
            // The ECF identification is loaded on first need by the printer's serial number and
            // kept in SessaoController. Later calls reuse it, and so does gravaBlocoXReducaoZ,
            // which passes SessaoController.identificacao_ecf on.
            if (SessaoController.identificacao_ecf == null) {
                SessaoController.identificacao_ecf = FiscalUtil.verificaNumSerieECFnoBanco(SessaoController.ecf.getNumeroSerie());
            }
            rg.setId_identificacao_ecf(SessaoController.identificacao_ecf.getId_identificacao_ecf());
            rg.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            // The emission time is the printer's clock as parsed by Util.getDataHora, not the
            // computer's. COO, GNF and GRG are the last values the printer reports at this moment,
            // so this must run right after the document is closed, before anything else prints.
            rg.setData_emissao(Util.getDataHora(SessaoController.ecf.getDataHoraImpressora()));
            rg.setCoo(SessaoController.ecf.getUltimoCOO());
            rg.setGnf(SessaoController.ecf.getUltimoGNF());
            rg.setGrg(SessaoController.ecf.getUltimoGRG());
            rg.setCer(cer);
            rg.setTipo(tipo);
            rg.setValor_cnf(valor);
            // The caller gets the row returned by the insert. The first-movement check runs after
            // the insert and handles its own failures.
            Relatorio_Gerencial retorno = SessaoController.defaultDao.relatorioGerencialService.insert(rg);
            validaPrimeiroMovDia(tipo, SessaoController.identificacao_ecf.getId_identificacao_ecf());
            return retorno;

        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(null, "Erro ao gravar o relatório gerencial emitido.", "Erro", JOptionPane.ERROR_MESSAGE);
            LogUtils.error(e);
            return null;
        }
    }

    /**
     * Registers the first movement of the printer's current day. If movimento_ecf has no row dated
     * that day, for any ECF, it inserts one with the given ECF id and tipo and then copies every
     * product's stock into estoque_inicio_fisco. Later calls on the same day find that row and do
     * nothing, so the stock snapshot is taken once per day. Errors show an alert through Mensagem
     * and are logged.
     */
    public static void validaPrimeiroMovDia(String tipo, Integer ecf) {
        try {
            Date dataMovimento = Util.getDataHora(SessaoController.ecf.getDataHoraImpressora());
            // The date comes from the printer clock and is compared as yyyy-MM-dd against
            // date(dt_movimento), so the time of day is ignored.
            String sql = "select * from movimento_ecf "
                    + "           where date(dt_movimento) ='" + Util.formataData(dataMovimento, "yyyy-MM-dd") + "';";
            List<Movimento_ecf> movECF = SessaoController.defaultDao.movimentoECFService.customSelect(sql);
            if (movECF.isEmpty()) {
                SessaoController.defaultDao.movimentoECFService.insert(new Movimento_ecf(ecf, dataMovimento, tipo));
                // The snapshot runs only after the movement row exists. If it fails partway, the
                // row is already there, and later calls that day will not repeat the snapshot.
                atualizaEstoqueDiario(dataMovimento);
            }
        } catch (Exception e) {
            Mensagem.mensagemAlerta("Erro ou validar o primeiro movimento do dia.");
            LogUtils.error(e);
        }
    }

    /**
     * Copies each product's current estoque into estoque_inicio_fisco and merges the products one
     * at a time; listaMovimentoEstoqueProdutosByPeriodo later reports this snapshot as the stock
     * quantity. An exception partway leaves the products already merged updated.
     */
    public static void atualizaEstoqueDiario(Date dataMovimento) {
        for (Produto produto : SessaoController.defaultDao.produtoService.list()) {
            produto.setEstoque_inicio_fisco(produto.getEstoque());
            SessaoController.defaultDao.produtoService.merge(produto);
        }
    }

    /**
     * Assembles the AnexoIV registers in the order the AnexoIV constructor expects. Most queries
     * get the period as yyyy-MM-dd strings, but listaECFs gets the original Date objects because
     * it copies them into R01's inicio and fim. idECF is matched with SQL LIKE in the A2 and R
     * queries, so a pattern such as '%' covers every ECF; U1, P2, E2, E3, J1, J2, S2 and S3 do not
     * receive it.
     */
    public AnexoIV retornaAnexoIV(Date dataInicial, Date dataFinal, String idECF, String produtos, boolean geraEstoque) {
        String dataIni = Util.formataData(dataInicial, "yyyy-MM-dd");
        String dataFim = Util.formataData(dataFinal, "yyyy-MM-dd");
        U1 registroU1 = getDadosEmpresa(dataIni, dataFim);
        List<A2> listaA2 = listaMeiosByPeriodo(dataIni, dataFim, idECF);
        List<P2> listaP2 = new ArrayList<>();
        List<E2> listaE2 = new ArrayList<>();
        // The product (P2) and stock (E2) registers are filled only when geraEstoque is true;
        // otherwise empty lists go into AnexoIV. produtos is a comma-separated id list, and an
        // empty string means every product marked for sale.
        if (geraEstoque) {
            listaP2 = listaProdutosVendidosByPeriodo(dataIni, dataFim, produtos);
            listaE2 = listaMovimentoEstoqueProdutosByPeriodo(dataIni, dataFim, produtos);
        }
        E3 e3 = getRegistroE3(dataIni, dataFim);
        List<J1> listaJ1 = getRegistrosJ1(dataIni, dataFim);
        List<J2> listaJ2 = getRegistrosJ2(dataIni, dataFim);
        List<S2> listaS2 = getRegistroS2(dataIni, dataFim);
        List<S3> listaS3 = getRegistroS3(dataIni, dataFim);
        List<R01> listaR01 = listaECFs(dataInicial, dataFinal, idECF);
        List<R02> listaR02 = listaReducoesByPeriodo(dataIni, dataFim, idECF);
        List<R03> listaR03 = listaTotalizadoresByPeriodo(dataIni, dataFim, idECF);
        List<R04> listaR04 = listaCFVendidosAConsumidorCadastrado(dataIni, dataFim, idECF);
        List<R05> listaR05 = listaProdutosVendidosNosCupons(dataIni, dataFim, idECF);
        List<R06> listaR06 = listaCNFEmitidos(dataIni, dataFim, idECF);
        List<R07> listaR07 = listaMeiosPagCupons(dataIni, dataFim, idECF);

        return new AnexoIV(registroU1, listaA2, listaP2, listaE2, e3, listaR01, listaR02, listaR03, listaR04, listaR05, listaR06, listaR07, listaJ1, listaJ2, listaS2, listaS3);
    }

    /**
     * Returns the first company row as U1, with '.', '/' and '-' removed from CNPJ, IE and IM. The
     * company name is right-padded with '?' to 50 characters when the count of auditoria_fiscal
     * rows in the period with valor_atual equal to valor_original is above zero.
     */
    private U1 getDadosEmpresa(String dataIni, String dataFim) {
        String sql = "select replace(replace(replace(e.cnpj,'.',''),'/',''),'-','') cnpj, "
                + " replace(replace(replace(e.ie,'.',''),'/',''),'-','') ie, "
                + " replace(replace(replace(e.im,'.',''),'/',''),'-','') im, "
                + " if((select count(*) from auditoria_fiscal where valor_atual = valor_original and dt_alteracao between :dataIni and :dataFim ) > 0, rpad(e.razao_social,50,'?'), e.razao_social)  "
                + " razao\n"
                + "         from empresa e ";

        return SessaoController.con.createQuery(sql)
                .addParameter("dataIni", dataIni)
                .addParameter("dataFim", dataFim)
                .executeAndFetchFirst(U1.class);
    }

    /**
     * Lists payment totals per day and payment description, joining three sources with UNION. The
     * sources are coupon payment totals (tipoPagamento taken from the totalizer row), notes of
     * model '02' or '2' in series 'D' (tipoPagamento '3'), and managerial-report values counted as
     * 'Dinheiro' (tipoPagamento '2'). The note part does not filter by ECF, and UNION drops rows
     * that are identical in all four columns.
     */
    private List<A2> listaMeiosByPeriodo(String dataIni, String dataFim, String idECF) {
        //lista meio de pagamento usados na venda
        String sql = "select cf.`data`,\n"
                + "       if(\n"
                + "		 ct.id_cupom_fiscal_totalizador not in (\n"
                + "		 select a.id from auditoria_fiscal a \n"
                + "		 where a.tabela = 'cupom_fiscal_totalizador'\n"
                + "       and a.dt_alteracao BETWEEN :dataIni and :dataFim\n"
                + "		 and a.valor_original!=a.valor_atual) \n"
                + "		 and\n"
                + "       ct.id_cupom_fiscal not in (select a.id from auditoria_fiscal a  \n"
                + "       where a.tabela = 'cupom_fiscal'\n"
                + "		 and a.dt_alteracao BETWEEN :dataIni and :dataFim  \t\t\n"
                + "		 and a.valor_original!=a.valor_atual),ct.descricao_pagamento, RPAD(ct.descricao_pagamento,25,'?')) meioPagamento,\n"
                + "         ct.tipo_documento tipoPagamento, sum(ct.valor) valor\n"
                + "                           from cupom_fiscal_totalizador ct\n"
                + "                           inner join cupom_fiscal cf on ct.id_cupom_fiscal = cf.id_cupom_fiscal\n"
                + "                           inner join identificacao_ecf i on cf.id_identificacao_ecf = i.id_identificacao_ecf\n"
                + "                                 where cf.`data` between :dataIni and :dataFim\n"
                + "                                   and cf.id_identificacao_ecf like :idECF\n"
                + "                                 group by 1,2\n"
                + "union\n"
                + "(\n"
                + "select date(n.dt_emissao),\n"
                + "if(n.id_nota_saida not in (select a.id \n"
                + "                 \t\tfrom auditoria_fiscal a \n"
                + "                 \t\twhere a.tabela = 'nota_saida'\n"
                + " \t\t\t\tand a.dt_alteracao BETWEEN :dataIni and :dataFim and a.valor_original!=a.valor_atual),\n"
                + "      case n.forma_pagamento\n"
                + "		when '0' then (select fq.descricao from forma_quitacao fq where forma = 'D' limit 1)\n"
                + "		when '1' then (select fq.descricao from forma_quitacao fq where forma = 'N' limit 1)\n"
                + "		when '2' then (select fq.descricao from forma_quitacao fq where forma = 'CC' limit 1)\n"
                + "		end, \n"
                + "RPAD(case n.forma_pagamento\n"
                + "		when '0' then (select fq.descricao from forma_quitacao fq where forma = 'D' limit 1)\n"
                + "		when '1' then (select fq.descricao from forma_quitacao fq where forma = 'N' limit 1)\n"
                + "		when '2' then (select fq.descricao from forma_quitacao fq where forma = 'CC' limit 1)\n"
                + "		end ,25,'?')) meioPagamento,\n"
                + "'3' tipoPagamento, sum(n.valor_total_nota) valor\n"
                + "from nota_saida n\n"
                + "where (n.modelo='02' or n.modelo='2')\n"
                + "      and n.serie='D'\n"
                + "      and date(n.dt_emissao) between :dataIni and :dataFim\n"
                + "      group by 1,2\n"
                + ")\n"
                + "union\n"
                + "(\n"
                + "select date(rg.data_emissao),\n"
                + "         if(rg.id_relatorio_gerencial not in (select a.id \n"
                + "                 \t\tfrom auditoria_fiscal a \n"
                + "                 \t\twhere a.tabela = 'relatorio_gerencial'\n"
                + " \t\t\t\tand a.dt_alteracao BETWEEN :dataIni and :dataFim and a.valor_original!=a.valor_atual),\n"
                + "                 \t\t'Dinheiro', RPAD('Dinheiro',25,'?')) meioPagamento,\n"
                + "           '2' tipoPagamento, sum(rg.valor_cnf) valor\n"
                + "           from relatorio_gerencial rg\n"
                + "           inner join identificacao_ecf i on rg.id_identificacao_ecf = i.id_identificacao_ecf\n"
                + "                 where date(rg.`data_emissao`) between :dataIni and :dataFim\n"
                + "                   and rg.id_identificacao_ecf like :idECF\n"
                + "                 group by 1,2\n"
                + ");\n";

        // Marking rule used throughout these queries: when the row's id appears in
        // auditoria_fiscal for that table, with a change dated inside the period and
        // valor_original different from valor_atual, the text column is right-padded with '?' to
        // the field width. Here the width is 25, so 'Dinheiro' (8 characters) gets 17 '?'
        // appended, and longer text is cut to 25. A note's forma_pagamento '0', '1' and '2' pick
        // the first forma_quitacao description with forma 'D', 'N' and 'CC'; other values give
        // null.
        return SessaoController.con
                .createQuery(sql)
                .addParameter("idECF", idECF)
                .addParameter("dataIni", dataIni)
                .addParameter("dataFim", dataFim)
                .executeAndFetch(A2.class);

    }

    /**
     * Lists the products marked for sale (vende = 1) with unit, tax situation, rate and price,
     * ordered by description. ippt is 'T' for tipo_item_sped '00', 'P' for '04', and null
     * otherwise. aliquota is aliquota_icms_ecf only for the tax situations T and S, and zero for
     * all others. The unit name is '?'-padded to 6 characters when the product or the company
     * changed in the period.
     */
    private List<P2> listaProdutosVendidosByPeriodo(String dataIni, String dataFim, String produtos) {
        //lista os produtos cadastrados para venda
        String filtro = (!produtos.isEmpty()) ? " and p.id_produto in (" + listaIdsProdutos(produtos) + ") \n" : "";
        String sql = "select replace(replace(replace(e.cnpj,'.',''),'/',''),'-','') cnpj, "
                + "       cast(p.id_produto as char(6)) codigo, p.descricao, \n"
                + "                          if(p.id_produto not in (select a.id \n"
                + "                \t\t  \t         from auditoria_fiscal a \n"
                + "                  \t\t\t              where a.tabela = 'produto'\n"
                + "                                         and a.dt_alteracao BETWEEN :dataIni and :dataFim \n"
                + "	and a.valor_original!=a.valor_atual)\n"
                + "                             and\n"
                + "                             e.id_empresa not in (select a.id \n"
                + "                \t\t  \t         from auditoria_fiscal a \n"
                + "                  \t\t\t              where a.tabela = 'empresa'\n"
                + "                                         and a.dt_alteracao BETWEEN :dataIni and :dataFim \n"
                + "	and a.valor_original!=a.valor_atual),\n"
                + "                \t\t\t              u.nome, RPAD(u.nome,6,'?')) unidade,\n"
                + "       'T' iat, \n"
                + "       case when p.tipo_item_sped ='00' then 'T'\n"
                + "            when p.tipo_item_sped ='04' then 'P'\n"
                + "        end ippt,\n"
                + "       t.situaco_tributaria tributacao,\n"
                + "       CAST(case when t.situaco_tributaria in ('T','S') then t.aliquota_icms_ecf\n"
                + "	         else '0000'\n"
                + "        end AS DECIMAL(10,2)) aliquota, cast(p.preco AS DECIMAL(10,2)) valor\n"
                + "       from produto p\n"
                + "       inner join unidade u \n"
                + "		         on p.id_unidade= u.id_unidade\n"
                + "       inner join tributo t \n"
                + "		         on p.id_tributo = t.id_tributo\n"
                + "       inner join empresa e \n"
                + "               on p.id_empresa=e.id_empresa\n"
                + "       where p.vende=1" + filtro
                + "       order by p.descricao;";
        // The optional filter is appended as text after listaIdsProdutos has reduced the id list
        // to numbers and commas.
        return SessaoController.con
                .createQuery(sql)
                .addParameter("dataIni", dataIni)
                .addParameter("dataFim", dataFim)
                .executeAndFetch(P2.class);
    }

    /**
     * Lists the products marked for sale with the stock snapshot taken by atualizaEstoqueDiario.
     * estoque is estoque_inicio_fisco with any '-' removed, cast to two decimals, while mensuracao
     * is '-' or '+' according to the sign of the current estoque column. Filtering and unit
     * marking match listaProdutosVendidosByPeriodo.
     */
    private List<E2> listaMovimentoEstoqueProdutosByPeriodo(String dataIni, String dataFim, String produtos) {
        //lista os produtos e seu estoque
        String filtro = (!produtos.isEmpty()) ? " and p.id_produto in (" + listaIdsProdutos(produtos) + ") \n" : "";
        String sql = "select replace(replace(replace(e.cnpj,'.',''),'/',''),'-','') cnpj, "
                + "  cast(p.id_produto as char(6)) codigo,p.descricao,\n"
                + "         if(p.id_produto not in (select a.id \n"
                + "		  \t         from auditoria_fiscal a \n"
                + "  			              where a.tabela = 'produto'\n"
                + "                         and a.dt_alteracao BETWEEN :dataIni and :dataFim and a.valor_original!=a.valor_atual)\n"
                + "            and  \n"
                + "            e.id_empresa not in (select a.id \n"
                + "                	  	  	  		         from auditoria_fiscal a \n"
                + "          	  		    			              where a.tabela = 'empresa'\n"
                + "                                        and a.dt_alteracao BETWEEN :dataIni and :dataFim \n"
                + "	and a.valor_original!=a.valor_atual),\n"
                + "               	  		    			              u.nome, RPAD(u.nome,6,'?')) unidade,\n"
                + "  if(p.estoque<0,'-','+') mensuracao,cast(replace(p.estoque_inicio_fisco,'-','') as DECIMAL(10,2)) estoque\n"
                + "       from produto p\n"
                + "	 	 inner join unidade u \n"
                + "		         on p.id_unidade= u.id_unidade\n"
                + "		inner join tributo t \n"
                + "		         on p.id_tributo = t.id_tributo\n"
                + "		inner join empresa e \n"
                + "		        on p.id_empresa=e.id_empresa\n"
                + "             where p.vende=1 " + filtro
                + "       order by p.descricao;";
        return SessaoController.con
                .createQuery(sql)
                .addParameter("dataIni", dataIni)
                .addParameter("dataFim", dataFim)
                .executeAndFetch(E2.class);
    }

    /**
     * Normalises a comma-separated id list for an SQL IN clause. Blank entries are skipped, and
     * each other entry is trimmed, parsed as a long and rejoined with commas: "12, 7,,30" gives
     * "12,7,30". A non-numeric entry such as "7a" throws NumberFormatException, so only digits, an
     * optional minus sign and commas reach the query.
     */
    private static String listaIdsProdutos(String produtos) {
        StringBuilder ids = new StringBuilder();
        for (String id : produtos.split(",")) {
            if (!id.trim().isEmpty()) {
                // The separator is added only after the first accepted id, so skipped blanks never
                // leave stray commas.
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(Long.parseLong(id.trim()));
            }
        }
        return ids.toString();
    }

    /**
     * Returns the first movement row dated on the database's current day (curdate()), with its ECF
     * identification, as E3. The period bounds only feed the audit checks that decide whether the
     * model is '?'-padded to 20 characters.
     */
    private E3 getRegistroE3(String dataIni, String dataFim) {
        String sql = "select i.serie_ecf serie,i.mf_adicional mfAdicional,i.tipo tipoECF,i.marca marcaECF,\n"
                + "                \t  \t if(i.id_identificacao_ecf not in (select a.id\n"
                + "                \t\t    from auditoria_fiscal a\n"
                + "                \t\t             where a.tabela = 'identificacao_ecf'\n"
                + "                \t\t             and a.dt_alteracao BETWEEN :dataIni and :dataFim and a.valor_original!=a.valor_atual)                               "
                + "				\n"
                + "				and\n"
                + "				m.id_movimento_ecf not in (select a.id\n"
                + "                \t\t    from auditoria_fiscal a\n"
                + "                \t\t             where a.tabela = 'movimento_ecf'\n"
                + "                \t\t             and a.dt_alteracao BETWEEN :dataIni and :dataFim and a.valor_original!=a.valor_atual),\n"
                + "                \t\t             i.modelo, RPAD(i.modelo,20,'?')) modeloECF,\n"
                + "                \t\t             m.dt_movimento data\n"
                + "                       from movimento_ecf m\n"
                + "                             inner join identificacao_ecf i on m.id_identificacao_ecf = i.id_identificacao_ecf\n"
                + "                             where date(m.dt_movimento) = curdate(); ";

        E3 e3 = SessaoController.con
                .createQuery(sql)
                .addParameter("dataIni", dataIni)
                .addParameter("dataFim", dataFim)
                .executeAndFetchFirst(E3.class);

        return e3;
    }

    /**
     * Lists open orders (Aberto or Recebendo) that are the current order of a table, with the
     * table number and the order total. When the order has a managerial report of type 'CM', the
     * row also carries that report's COO and the ECF serial; otherwise both are empty strings.
     * Tables numbered '999999999' are left out.
     */
    private List<S2> getRegistroS2(String dataIni, String dataFim) {

        // When no 'CM' report is joined, ifnull turns the missing ECF id into 'a' and the report
        // check falls back to true, so neither NOT IN test meets a null that would make the
        // condition null and force the '?' padding. valor is total_pedido with its dot removed, so
        // a stored 12.50 becomes "1250".
        String sql = "select replace(replace(replace(e.cnpj,'.',''),'/',''),'-','') cnpj,\n"
                + "       p.dt_abertura data,"
                + "        if(p.id_pedido not in(select a.id \n"
                + "                 from auditoria_fiscal a \n"
                + "                 where a.tabela = 'pedido'\n"
                + "                 and a.dt_alteracao BETWEEN :dataIni and :dataFim and a.valor_original!=a.valor_atual)  "
                + "           and  "
                + "            e.id_empresa not in (select a.id \n"
                + "                	  	  	  		         from auditoria_fiscal a \n"
                + "          	  		    			              where a.tabela = 'empresa'\n"
                + "                                        and a.dt_alteracao BETWEEN :dataIni and :dataFim \n"
                + "	and a.valor_original!=a.valor_atual)  "
                + "           and  "
                + "            p.id_mesa not in (select a.id \n"
                + "                	  	  	  		         from auditoria_fiscal a \n"
                + "          	  		    			              where a.tabela = 'mesa'\n"
                + "                                        and a.dt_alteracao BETWEEN :dataIni and :dataFim \n"
                + "	and a.valor_original!=a.valor_atual)  "
                + "           and  "
                + "            ifnull(i.id_identificacao_ecf,'a') not in (select a.id \n"
                + "                	  	  	  		         from auditoria_fiscal a \n"
                + "          	  		    			              where a.tabela = 'identificacao_ecf'\n"
                + "                                        and a.dt_alteracao BETWEEN :dataIni and :dataFim \n"
                + "	and a.valor_original!=a.valor_atual)  "
                + "           and  "
                + "            (if(r.tipo='CM', r.id_relatorio_gerencial not in (select a.id \n"
                + "                              	  	  	  		         from auditoria_fiscal a \n"
                + "                                		  		    			              where a.tabela = 'relatorio_gerencial'\n"
                + "                                                                      and a.dt_alteracao BETWEEN :dataIni and :dataFim\n"
                + "               	  	  		    			    and a.valor_original!=a.valor_atual),true)),"
                + "                                      m.numero_mesa, RPAD(m.numero_mesa,13,'?')) numero,    replace(p.total_pedido,'.','') valor,\n"
                + "      ifnull(r.coo,'') coo,"
                + "       ifnull(i.serie_ecf,'') serie"
                + "      from mesa m\n"
                + "      inner join pedido p on m.pedido_corrente=p.id_pedido\n"
                + "      inner join empresa e on m.id_empresa=e.id_empresa\n"
                + "      left join relatorio_gerencial r on p.id_relatorio_gerencial=r.id_relatorio_gerencial\n"
                + "      and r.tipo='CM'\n"
                + "      left join identificacao_ecf i on r.id_identificacao_ecf=i.id_identificacao_ecf\n"
                + "      where p.situcao in ('Aberto', 'Recebendo')"
                + "        and m.numero_mesa != '999999999';";

        List<S2> lista = SessaoController
                .con
                .createQuery(sql)
                .addParameter("dataIni", dataIni)
                .addParameter("dataFim", dataFim)
                .executeAndFetch(S2.class);
        return lista;
    }

    /**
     * Lists the items of open orders that are the current order of a table (table '999999999'
     * excluded), with product code, description, quantity, unit and price, and with
     * decimalQuantidade and decimalValor fixed at 2. The table number is '?'-padded to 13
     * characters when the item, company, table, order or product changed in the period.
     */
    private List<S3> getRegistroS3(String dataIni, String dataFim) {
        //lista de itens em uma conta ou mesa aberta
        String sql = "select replace(replace(replace(e.cnpj,'.',''),'/',''),'-','') cnpj,\n"
                + "			p.dt_abertura data, "
                + "          if(pi.id_pedido_item not in(select a.id \n"
                + "                	  	  	  		         from auditoria_fiscal a \n"
                + "          	  		    			              where a.tabela = 'pedido_item'\n"
                + "                                        and a.dt_alteracao BETWEEN :dataIni and :dataFim \n"
                + "	and a.valor_original != a.valor_atual)  "
                + "         and "
                + "          e.id_empresa not in(select a.id \n"
                + "                	  	  	  		         from auditoria_fiscal a \n"
                + "          	  		    			              where a.tabela = 'empresa'\n"
                + "                                        and a.dt_alteracao BETWEEN :dataIni and :dataFim \n"
                + "	and a.valor_original != a.valor_atual)"
                + "          and "
                + "          m.id_mesa not in(select a.id \n"
                + "                	  	  	  		         from auditoria_fiscal a \n"
                + "          	  		    			              where a.tabela = 'mesa'\n"
                + "                                        and a.dt_alteracao BETWEEN :dataIni and :dataFim \n"
                + "	and a.valor_original != a.valor_atual)"
                + "          and "
                + "          p.id_pedido not in(select a.id \n"
                + "                	  	  	  		         from auditoria_fiscal a \n"
                + "          	  		    			              where a.tabela = 'pedido'\n"
                + "                                        and a.dt_alteracao BETWEEN :dataIni and :dataFim \n"
                + "	and a.valor_original != a.valor_atual)  "
                + "          and "
                + "          r.id_produto not in(select a.id \n"
                + "           	  	  	  		         from auditoria_fiscal a \n"
                + "         	  		    			              where a.tabela = 'produto'\n"
                + "                                       and a.dt_alteracao BETWEEN :dataIni and :dataFim \n"
                + "	and a.valor_original != a.valor_atual), "
                + "			 m.numero_mesa, RPAD(m.numero_mesa,13,'?')) numero,"
                + "			cast(pi.id_produto as char) codigo, pi.produto descricao,pi.quantidade, \n"
                + "			u.nome unidade, replace(pi.preco,'.','') valor,2 decimalQuantidade,2 decimalValor\n"
                + "	    from pedido_item pi\n"
                + "	    inner join pedido p on pi.id_pedido = p.id_pedido\n"
                + "	    inner join mesa m on p.id_pedido=m.pedido_corrente\n"
                + "	    inner join empresa e on m.id_empresa = e.id_empresa\n"
                + "	    inner join produto r on pi.id_produto = r.id_produto\n"
                + "	    inner join unidade u on r.id_unidade=u.id_unidade\n"
                + "	    where \n"
                + "	      p.situcao in ('Aberto', 'Recebendo') "
                + "          and m.numero_mesa != '999999999'\n"
                + "	      group by pi.id_produto;";

        return SessaoController
                .con
                .createQuery(sql)
                .addParameter("dataIni", dataIni)
                .addParameter("dataFim", dataFim)
                .executeAndFetch(S3.class);
    }

    /**
     * Lists the identification of each ECF whose id matches idECF, with the model '?'-padded to 20
     * characters when the ECF or its company changed in the period. It then fills the developer
     * and application fields from PAF.AUXILIAR. Here the period bounds are bound as Date objects,
     * not as formatted strings.
     */
    private List<R01> listaECFs(Date dataIni, Date dataFim, String idECF) {
        //lista os dados de identificação dos ECFs

        String sql = "select i.serie_ecf serie, i.mf_adicional mfAdicional,i.tipo tipoECF, i.marca marcaECF,\n"
                + "       if(i.id_identificacao_ecf not in(select a.id \n"
                + "			            from auditoria_fiscal a \n"
                + "			                 where a.tabela = 'identificacao_ecf' \n"
                + "			                   and a.dt_alteracao BETWEEN :dataIni and :dataFim \n"
                + "	                                and a.valor_original!=a.valor_atual)"
                + "      and \n"
                + "       e.id_empresa not in(select a.id \n"
                + "			            from auditoria_fiscal a \n"
                + "			                 where a.tabela = 'empresa' \n"
                + "			                   and a.dt_alteracao BETWEEN :dataIni and :dataFim \n"
                + "	                                and a.valor_original!=a.valor_atual),\n"
                + "			                        i.modelo, RPAD(i.modelo,20,'?')) modeloECF,\n"
                + "       i.versao_sb versaoSB,\n"
                + "       cast(concat(i.dt_instalacao_sb,' ',i.hora_instalacao_sb) as datetime) dataSB,i.numero_ecf numeroECF,"
                + "           \n"
                + "		 replace(replace(replace(e.cnpj,'.',''),'/',''),'-','') empresaCNPJ,          \n"
                + "		 replace(replace(replace(e.ie,'.',''),'/',''),'-','') empresaIE, replace(i.versao_er,'.','') pafER "
                + "		 from identificacao_ecf i\n"
                + "       inner join empresa e on i.id_empresa=e.id_empresa          \n"
                + "			    where i.id_identificacao_ecf like :idECF;";

        List<R01> lista = SessaoController.con
                .createQuery(sql)
                .addParameter("idECF", idECF)
                .addParameter("dataIni", dataIni)
                .addParameter("dataFim", dataFim)
                .executeAndFetch(R01.class);

        // Every row gets the same developer and application values: CNPJ, IE and IM pass through
        // Util.retiraCaracteresEspeciais, the names and the MD5 through Util.retiraAcentos, and
        // the period bounds become inicio and fim.
        for (R01 l : lista) {
            l.setShCNPJ(Util.retiraCaracteresEspeciais(PAF.AUXILIAR.getProperty("sh.cnpj")));
            l.setShIE(Util.retiraCaracteresEspeciais(PAF.AUXILIAR.getProperty("sh.ie")));
            l.setShIM(Util.retiraCaracteresEspeciais(PAF.AUXILIAR.getProperty("sh.im")));
            l.setShRazao(Util.retiraAcentos(PAF.AUXILIAR.getProperty("sh.razao")));
            l.setPafNome(Util.retiraAcentos(PAF.AUXILIAR.getProperty("paf.nome")));
            l.setPafVersao(PAF.AUXILIAR.getProperty("paf.versao"));
            l.setPafMD5(Util.retiraAcentos(PAF.AUXILIAR.getProperty("out.autenticado")));
            l.setInicio(dataIni);
            l.setFim(dataFim);
        }

        return lista;
    }

    /**
     * Lists each Z reduction whose movement date lies in the period for the matching ECFs, with
     * CRZ, COO, CRO, gross sale, and an emission date-time built by joining dt_emissao and
     * hr_emissa. usuario is numero_ecf cast to a number, and issqn is always 'N'. The model is
     * '?'-padded when the reduction or the ECF changed in the period.
     */
    private List<R02> listaReducoesByPeriodo(String dataIni, String dataFim, String idECF) {
        //lista as reduções Z emitidas no período
        String sql = "select i.serie_ecf serie, i.mf_adicional mfAdicional,\n"
                + "          if(           "
                + "           z.id_reducao_z not in (select a.id \n"
                + "			from auditoria_fiscal a \n"
                + "			where a.tabela='reducao_z' \n"
                + "                       and a.dt_alteracao BETWEEN :dataIni and :dataFim and a.valor_original!=a.valor_atual)"
                + " "
                + "              and "
                + "            i.id_identificacao_ecf not in (select a.id \n"
                + "			from auditoria_fiscal a \n"
                + "			where a.tabela='identificacao_ecf' \n"
                + "                       and a.dt_alteracao BETWEEN :dataIni and :dataFim and a.valor_original!=a.valor_atual),\n"
                + "			  i.modelo, RPAD(i.modelo,20,'?')) modeloECF,\n"
                + "       cast(i.numero_ecf as int) usuario,\n"
                + "       z.crz, z.coo, z.cro, z.dt_movimento movimento, cast(concat(z.dt_emissao,' ',z.hr_emissa) as datetime) emissao, z.venda_bruta bruto, 'N' issqn\n"
                + "       from reducao_z z\n"
                + "       inner join identificacao_ecf i \n"
                + "		         on z.id_ecf=i.id_identificacao_ecf\n"
                + "            where z.dt_movimento between :dataIni and :dataFim"
                + "              and i.id_identificacao_ecf like :idECF \n";
        return SessaoController.con
                .createQuery(sql)
                .addParameter("idECF", idECF)
                .addParameter("dataIni", dataIni)
                .addParameter("dataFim", dataFim)
                .executeAndFetch(R02.class);
    }

    /**
     * Lists the partial totalizers stored for each Z reduction of the period, keyed by serial and
     * CRZ, with description and value. The model is marked when the totalizer, the reduction or
     * the ECF changed in the period.
     */
    private List<R03> listaTotalizadoresByPeriodo(String dataIni, String dataFim, String idECF) {
        //lista os totalizadores gerados na RZ do período
        String sql = "select i.serie_ecf serie,i.mf_adicional mfAdicional,   "
                + "       if(       t.id_totalizador not in (select a.id \n"
                + "			from auditoria_fiscal a \n"
                + "			where a.tabela='totalizador' \n"
                + "                       and a.dt_alteracao BETWEEN :dataIni and :dataFim "
                + "       and a.valor_original!=a.valor_atual)      "
                + " "
                + "       and   "
                + "     z.id_reducao_z not in (select a.id \n"
                + "			from auditoria_fiscal a \n"
                + "			where a.tabela='reducao_z' \n"
                + "                       and a.dt_alteracao BETWEEN :dataIni and :dataFim "
                + "       and a.valor_original!=a.valor_atual)      "
                + " "
                + "       and   "
                + "       i.id_identificacao_ecf not in (select a.id \n"
                + "			from auditoria_fiscal a \n"
                + "			where a.tabela='identificacao_ecf' \n"
                + "                       and a.dt_alteracao BETWEEN :dataIni and :dataFim "
                + "       and a.valor_original!=a.valor_atual),"
                + "			  i.modelo, RPAD(i.modelo,20,'?')) modeloECF,\n"
                + "       cast(i.numero_ecf as int) usuario,z.crz,\n"
                + "       t.descricao totalizador, t.valor\n"
                + "       from totalizador t\n"
                + "       inner join reducao_z z \n"
                + "		         on t.id_reducao_z=z.id_reducao_z\n"
                + "       inner join identificacao_ecf i\n"
                + "		         on z.id_ecf=i.id_identificacao_ecf\n"
                + "       where z.dt_movimento between :dataIni and :dataFim "
                + " "
                + "        and i.id_identificacao_ecf like :idECF\n";
        return SessaoController.con
                .createQuery(sql)
                .addParameter("idECF", idECF)
                .addParameter("dataIni", dataIni)
                .addParameter("dataFim", dataFim)
                .executeAndFetch(R03.class);
    }

    /**
     * Lists coupons sold to registered customers, one row per serial and COO; the inner join on
     * cliente drops coupons without a customer row. liquido sums totalpago minus troco.
     * ordemAcresDesc is 'D' when there is a discount, else 'A' when there is an increase, else a
     * space, so a coupon with both reports 'D'. Discount and increase are typed 'V', and
     * canceladoAcrescimo is fixed at '0.00'.
     */
    private List<R04> listaCFVendidosAConsumidorCadastrado(String dataIni, String dataFim, String idECF) {
        //lista as vendas de CF ao consumidor cadastrado
        String sql = "select i.serie_ecf serie, i.mf_adicional mfAdicional, "
                + "          if(      cf.id_cupom_fiscal not in (select a.id \n"
                + "			from auditoria_fiscal a \n"
                + "			where a.tabela='cupom_fiscal' \n"
                + "                       and a.dt_alteracao BETWEEN :dataIni and :dataFim "
                + "     and a.valor_original!=a.valor_atual)    "
                + " "
                + "     and     "
                + "  i.id_identificacao_ecf not in (select a.id \n"
                + "			from auditoria_fiscal a \n"
                + "			where a.tabela='identificacao_ecf' \n"
                + "                       and a.dt_alteracao BETWEEN :dataIni and :dataFim "
                + "     and a.valor_original!=a.valor_atual)     "
                + " "
                + "and "
                + "c.id_cliente not in (select a.id \n"
                + "			from auditoria_fiscal a \n"
                + "			where a.tabela='cliente' \n"
                + "                       and a.dt_alteracao BETWEEN :dataIni and :dataFim "
                + "     and a.valor_original!=a.valor_atual),"
                + "			  i.modelo, RPAD(i.modelo,20,'?')) modeloECF,\n"
                + "       cast(i.numero_ecf as int) usuario, cast(cf.ccf as int) documento, cast(cf.coo as int) coo, cf.`data`, cf.subtotal bruto, cf.desconto,\n"
                + "       'V' tipoDesconto, cf.acrescimo, 'V' tipoAcrescimo,\n"
                + "       sum(cf.totalpago-cf.troco) liquido, if(cf.cancelado='1','S','N') cancelado,"
                + "              '0.00' canceladoAcrescimo, IF(cf.desconto>0,'D',IF(cf.acrescimo>0,'A',' ')) ordemAcresDesc,\n"
                + "       c.nome clienteNome,"
                + "       replace(replace(replace(c.cgcpf,'.',''),'/',''),'-','') clienteCPF\n"
                + "       from cupom_fiscal cf\n"
                + "       inner join identificacao_ecf i on cf.id_identificacao_ecf=i.id_identificacao_ecf\n"
                + "       inner join cliente c on cf.id_cliente=c.id_cliente\n"
                + "       where cf.`data` between :dataIni and :dataFim\n"
                + "         and i.id_identificacao_ecf like :idECF "
                + "         group by i.serie_ecf,cf.coo\n";

        return SessaoController
                .con
                .createQuery(sql)
                .addParameter("idECF", idECF)
                .addParameter("dataIni", dataIni)
                .addParameter("dataFim", dataFim)
                .executeAndFetch(R04.class);

    }

    /**
     * Lists every coupon item of the period for the matching ECFs, with quantity, unit, prices,
     * discount, increase, net total and tax code. A ccf of 'SemAviso.' becomes 0, ippt follows the
     * same '00'/'04' mapping as P2, and the cancelled quantity, value and increase are fixed at
     * '0.00'. The inner join on cliente keeps only items of coupons that have a customer row.
     */
    private List<R05> listaProdutosVendidosNosCupons(String dataIni, String dataFim, String idECF) {
        //lista todos os produtos vendidos nos Cupons Fiscais do período
        String sql = "select i.serie_ecf serie, i.mf_adicional mfAdicional,   "
                + "        if(          ci.id_cupom_item not in (select a.id \n"
                + "			from auditoria_fiscal a \n"
                + "			where a.tabela='cupom_item' \n"
                + "                       and a.dt_alteracao BETWEEN :dataIni and :dataFim and a.valor_original!=a.valor_atual) "
                + "         and  "
                + " cf.id_cupom_fiscal not in (select a.id \n"
                + "			from auditoria_fiscal a \n"
                + "			where a.tabela='cupom_fiscal' \n"
                + "                       and a.dt_alteracao BETWEEN :dataIni and :dataFim and a.valor_original!=a.valor_atual) "
                + " "
                + "         and  "
                + " "
                + "          p.id_produto not in (select a.id \n"
                + "			from auditoria_fiscal a \n"
                + "			where a.tabela='produto' \n"
                + "                       and a.dt_alteracao BETWEEN :dataIni and :dataFim and a.valor_original!=a.valor_atual) "
                + " "
                + "         and  "
                + " "
                + "          i.id_identificacao_ecf not in (select a.id \n"
                + "			from auditoria_fiscal a \n"
                + "			where a.tabela='identificacao_ecf' \n"
                + "                       and a.dt_alteracao BETWEEN :dataIni and :dataFim and a.valor_original!=a.valor_atual) "
                + "         "
                + " "
                + "         and "
                + "         c.id_cliente not in (select a.id \n"
                + "			from auditoria_fiscal a \n"
                + "			where a.tabela='cliente' \n"
                + "                       and a.dt_alteracao BETWEEN :dataIni and :dataFim and a.valor_original!=a.valor_atual),"
                + "			  i.modelo, RPAD(i.modelo,20,'?')) modeloECF,\n"
                + "       cast(i.numero_ecf as int) usuario,"
                + "       cf.coo, if(cf.ccf='SemAviso.',0,cf.ccf) documento,ci.ordem item, ci.codigo codigo,\n"
                + "       ci.descricao, ci.quantidade, ci.unidade, ci.preco bruto, ci.desconto, ci.acrescimo,\n"
                + "       ci.totalliquido total, ci.tributacao totalizador, if(cf.cancelado='1','S','N') cancelado,"
                + "       '0.00' canceladoQtd, '0.00' canceladoValor, '0.00' canceladoAcrescimo, 'T' iat,\n"
                + "       case when p.tipo_item_sped ='00' then 'T'\n"
                + "            when p.tipo_item_sped ='04' then 'P'\n"
                + "        end ippt, 2 decimalQuantidade, 2 decimalValor\n"
                + "       from cupom_item ci\n"
                + "       inner join cupom_fiscal cf on ci.id_cupom=cf.id_cupom_fiscal\n"
                + "       inner join produto p on ci.id_produto = p.id_produto\n"
                + "       inner join identificacao_ecf i on cf.id_identificacao_ecf=i.id_identificacao_ecf\n"
                + "       inner join cliente c on cf.id_cliente=c.id_cliente\n"
                + "       where cf.`data` between :dataIni and :dataFim\n"
                + "         and i.id_identificacao_ecf like :idECF\n";
        return SessaoController
                .con
                .createQuery(sql)
                .addParameter("idECF", idECF)
                .addParameter("dataIni", dataIni)
                .addParameter("dataFim", dataFim)
                .executeAndFetch(R05.class);

    }

    /**
     * Lists every relatorio_gerencial row emitted in the period for the matching ECFs, whatever
     * its tipo, with COO, GNF, GRG, CDC and emission time. The model is marked when the report or
     * the ECF changed in the period.
     */
    private List<R06> listaCNFEmitidos(String dataIni, String dataFim, String idECF) {
        //lista os documentos não fiscais emitidos no período
        String sql = "select i.serie_ecf serie,i.mf_adicional mfAdicional,    "
                + "                   if(r.id_relatorio_gerencial not in (select a.id from auditoria_fiscal a where a.tabela='relatorio_gerencial' and a.dt_alteracao BETWEEN :dataIni and :dataFim and a.valor_original!=a.valor_atual) and"
                + "                     i.id_identificacao_ecf  not in (select a.id from auditoria_fiscal a where a.tabela='identificacao_ecf' and a.dt_alteracao BETWEEN :dataIni and :dataFim and a.valor_original!=a.valor_atual),"
                + "                     i.modelo, RPAD(i.modelo,20,'?')) modeloECF,     "
                + "           	cast(i.numero_ecf as int) usuario,r.coo,r.gnf,r.grg,r.cdc,r.tipo,r.data_emissao data"
                + "                   from relatorio_gerencial r inner join identificacao_ecf i on r.id_identificacao_ecf=i.id_identificacao_ecf"
                + "                   where date(r.data_emissao) between :dataIni and :dataFim and i.id_identificacao_ecf like :idECF";

        return SessaoController
                .con
                .createQuery(sql)
                .addParameter("idECF", idECF)
                .addParameter("dataIni", dataIni)
                .addParameter("dataFim", dataFim)
                .executeAndFetch(R06.class);
    }

    /**
     * Lists payments in two parts joined by UNION ALL, which keeps duplicate rows. The first part
     * gives each payment totalizer of the period's coupons. The second gives each 'CN' non-fiscal
     * document, counted as 'Dinheiro' with ccf '0000'. In the coupon part usuario is the ECF
     * number and gnf is 0; in the 'CN' part usuario is the report's id_usuario and gnf is its own
     * GNF. estorno is always 'N', with valorEstorno '0.00'.
     */
    private List<R07> listaMeiosPagCupons(String dataIni, String dataFim, String idECF) {
        //lista os meios de pagamentos no cupom ou Relatorio Gerencial
        String sql = "select i.serie_ecf serie, i.mf_adicional mfAdicional,"
                + "       if(ct.id_cupom_fiscal_totalizador not in "
                + "		   (select a.id from auditoria_fiscal a"
                + "			             where a.tabela='cupom_fiscal_totalizador' "
                + "			 and a.dt_alteracao BETWEEN :dataIni and :dataFim "
                + "                             and a.valor_original!=a.valor_atual)"
                + "       and i.id_identificacao_ecf not in "
                + "		 (select a.id from auditoria_fiscal a"
                + "			              where a.tabela='identificacao_ecf' "
                + "			 and a.dt_alteracao BETWEEN :dataIni and :dataFim "
                + "                             and a.valor_original!=a.valor_atual)"
                + " "
                + "		and cf.id_cupom_fiscal not in "
                + "		 (select a.id from auditoria_fiscal a"
                + "			              where a.tabela='cupom_fiscal' "
                + "			 and a.dt_alteracao BETWEEN :dataIni and :dataFim "
                + "                             and a.valor_original!=a.valor_atual),"
                + "			i.modelo, RPAD(i.modelo,20,'?')) modeloECF,"
                + "		cast(i.numero_ecf as int) usuario, cast(cf.coo as int) coo,  cast(cf.ccf as int) ccf, 0 gnf,"
                + "      ct.descricao_pagamento meioPagamento, ct.valor,'N' estorno,'0.00' valorEstorno"
                + "      from cupom_fiscal_totalizador ct "
                + "		inner join cupom_fiscal cf on ct.id_cupom_fiscal = cf.id_cupom_fiscal"
                + "      inner join identificacao_ecf i on cf.id_identificacao_ecf = i.id_identificacao_ecf"
                + "           where cf.`data` between :dataIni and :dataFim "
                + "			    and i.id_identificacao_ecf like :idECF "
                + "                union all               "
                + " (select i.serie_ecf serie, i.mf_adicional mfAdicional,"
                + " if(              "
                + " rg.id_relatorio_gerencial not in "
                + "		 (select a.id from auditoria_fiscal a"
                + "			              where a.tabela='relatorio_gerencial' "
                + "			 and a.dt_alteracao BETWEEN :dataIni and :dataFim "
                + "                             and a.valor_original!=a.valor_atual)               "
                + " "
                + " and"
                + "               i.id_identificacao_ecf not in "
                + "		 (select a.id from auditoria_fiscal a"
                + "			              where a.tabela='identificacao_ecf' "
                + "			 and a.dt_alteracao BETWEEN :dataIni and :dataFim "
                + "                             and a.valor_original!=a.valor_atual)             ,"
                + "i.modelo, RPAD(i.modelo,20,'?')) as modeloECF,   "
                + "                     rg.id_usuario usuario, rg.coo, '0000' ccf, rg.gnf, 'Dinheiro' meioPagamento,\n"
                + "			         rg.valor_cnf valor, 'N' estorno, '0.00' valorEstorno "
                + "		from relatorio_gerencial rg "
                + "		inner join identificacao_ecf i on rg.id_identificacao_ecf=i.id_identificacao_ecf "
                + "			  where rg.tipo = 'CN' "
                + "			    and i.id_identificacao_ecf like :idECF  "
                + "				 and date(data_emissao) between :dataIni and :dataFim)";

        return SessaoController
                .con
                .createQuery(sql)
                .addParameter("idECF", idECF)
                .addParameter("dataIni", dataIni)
                .addParameter("dataFim", dataFim)
                .executeAndFetch(R07.class);
    }

    /**
     * Lists output notes issued in the period, one row per number and series, with the customer,
     * amounts with the decimal point removed, and the access key or '0'. cancelado and
     * valorCancelamento follow situacao 'Cancelada'. indicadorOrdemDescAcre is 'A' when
     * outras_despesas is positive, else 'D' for a discount, else a space. tipoNota maps modelo
     * '02' or '2' to '1', '55' to '2', '56' to '3' and anything else to '1'; it becomes '?' when
     * the customer, company or note changed in the period.
     */
    private List<J1> getRegistrosJ1(String dataIni, String dataFim) {
        StringBuilder sql = new StringBuilder();
        sql.append("select replace(replace(replace(e.cnpj,'.',''),'/',''),'-','') cnpj,\n"
                + "		 n.dt_emissao dataEmissao, replace(n.valor_total_produtos,'.','') valorBruto, \n"
                + "		 replace(n.valor_total_produtos,'.','') valorLiquido,\n"
                + "		 replace(n.desconto,'.','') valorDesconto, 'V' tipoDesconto, \n"
                + "		 replace(cast(sum(n.outras_despesas+n.acrescimo ) as decimal(9,2)),'.','') valorAcrescimo, 'V' tipoAcrescimo,\n"
                + "		 if(n.situacao='Cancelada', 'S','N') cancelado,\n"
                + "		 if(n.situacao='Cancelada', replace(n.valor_total_nota,'.',''), '0') valorCancelamento, \n"
                + "		 case when n.outras_despesas>0 then 'A' when n.desconto>0 then 'D' else ' '\n"
                + "		 end as indicadorOrdemDescAcre, c.nome nomeCliente,\n"
                + "		 replace(replace(replace(c.cgcpf,'.',''),'/',''),'-','') cnpjCliente, \n"
                + "       n.numero numeroNota, n.serie serieNota, ifnull(n.chave_acesso,'0') chaveNota,\n"
                + "              if(c.id_cliente not in (select a.id from auditoria_fiscal a where tabela = 'cliente' and a.dt_alteracao between :dataIni and :dataFim and a.valor_original != a.valor_atual)\n"
                + "              and e.id_empresa not in (select a.id from auditoria_fiscal a where tabela = 'empresa' and a.dt_alteracao between :dataIni and :dataFim and a.valor_original != a.valor_atual)  \n"
                + "              and n.id_nota_saida not in (select a.id from auditoria_fiscal a where tabela = 'nota_saida' and a.dt_alteracao between :dataIni and :dataFim and a.valor_original != a.valor_atual)  ,\n"
                + "						case n.modelo when '02' then '1' when '2' then '1'  when '55' then '2' when '56' then '3' else '1' end, '?')\n"
                + "               as tipoNota\n"
                + "       from nota_saida n\n"
                + "		 inner join empresa e on n.id_empresa=e.id_empresa\n"
                + "		 inner join  cliente c on n.id_cliente=c.id_cliente\n"
                + "		 WHERE date(n.dt_emissao) between :dataIni and :dataFim\n"
                + "		 group by n.numero, n.serie;");

        return SessaoController
                .con
                .createQuery(sql.toString())
                .addParameter("dataIni", dataIni)
                .addParameter("dataFim", dataFim)
                .executeAndFetch(J1.class);
    }

    /**
     * Lists the items of each note issued in the period, using the barcode as the code when
     * present and the product id otherwise; quantities and values lose their decimal point.
     * tributo joins the tax situation with the rate stripped of its dot and left-padded with '0'
     * to 4 characters: 'T' with 18.00 gives 'T1800', 7.00 gives 'T0700', and a zero rate gives
     * four spaces. The document type follows the J1 mapping, or '?' when any of the six joined
     * records changed in the period.
     */
    private List<J2> getRegistrosJ2(String dataIni, String dataFim) {
        //lista os itens de cada nota de saída
        String sql = "select replace(replace(replace(e.cnpj,'.',''),'/',''),'-','') cnpj,\n"
                + "		 n.dt_emissao dataEmissao, ni.sequencia ordemItem, \n"
                + "		 if(ni.codigo_barras is not null,ni.codigo_barras, ni.id_produto) codigo,\n"
                + "		 p.descricao, replace(ni.quantidade,'.','') quantidade, u.nome unidade, replace(ni.valor_unitario, '.','') valorUnit,\n"
                + "		 replace(ni.desconto,'.','') valorDesc, \n"
                + "		 replace(cast(sum(ni.valor_ipi+ ni.valor_st) as decimal(9,2)),'.','') valorAcresc, \n"
                + "		 replace(ni.valor_total,'.','') valorLiquido, \n"
                + "              concat(t.situaco_tributaria,lpad(replace(if(t.aliquota_icms_ecf=0,'    ',t.aliquota_icms_ecf),'.',''),4,'0')) tributo,\n"
                + "   	         '2' qtdeCasasQtde, '2' qtdeCasasVlrUnit, \n"
                + "		 n.numero numeroNota, n.serie serieNota, ifnull(n.chave_acesso,'0') chaveNota,\n"
                + "		 if(ni.id_nota_saida_item not in (select a.id from auditoria_fiscal a where a.tabela = 'nota_saida_item' and a.dt_alteracao  between :dataIni and :dataFim and a.valor_original != a.valor_atual )\n"
                + "		 	and p.id_produto not in (select a.id from auditoria_fiscal a where a.tabela = 'produto' and a.dt_alteracao  between :dataIni and :dataFim and a.valor_original != a.valor_atual)\n"
                + "		 	and t.id_tributo not in (select a.id from auditoria_fiscal a where a.tabela = 'tributo' and a.dt_alteracao  between :dataIni and :dataFim and a.valor_original != a.valor_atual)	\n"
                + "		 	and u.id_unidade not in (select a.id from auditoria_fiscal a where a.tabela = 'unidade' and a.dt_alteracao  between :dataIni and :dataFim and a.valor_original != a.valor_atual)\n"
                + "		 	and n.id_nota_saida not in (select a.id from auditoria_fiscal a where a.tabela = 'nota_saida' and a.dt_alteracao  between :dataIni and :dataFim and a.valor_original != a.valor_atual)\n"
                + "		 	and e.id_empresa not in (select a.id from auditoria_fiscal a where a.tabela = 'empresa' and a.dt_alteracao  between :dataIni and :dataFim and a.valor_original != a.valor_atual),\n"
                + "		 	case n.modelo when '02' then '1' when '2' then '1'  when '55' then '2' when '56' then '3' else '1' end,'?')\n"
                + "		  as tipoDocNota, replace(ni.acrescimo,'.','') valorAcresc\n"
                + "       from nota_saida_item ni\n"
                + "       inner join produto p on ni.id_produto=p.id_produto\n"
                + "       inner join tributo t on p.id_tributo=t.id_tributo\n"
                + "       inner join unidade u on ni.id_unidade=u.id_unidade\n"
                + "       inner join nota_saida n on ni.id_nota_saida=n.id_nota_saida\n"
                + "		 inner join empresa e on n.id_empresa=e.id_empresa\n"
                + "		 WHERE date(n.dt_emissao) between :dataIni and :dataFim\n"
                + "		 group by n.numero, n.serie,ni.id_produto,ni.sequencia;";

        return SessaoController
                .con
                .createQuery(sql)
                .addParameter("dataIni", dataIni)
                .addParameter("dataFim", dataFim)
                .executeAndFetch(J2.class);
    }

    /**
     * Validates the file at caminho against the schema named after the block type plus ".xsd",
     * which is "ReducaoZ.xsd" or "Estoque.xsd" for the types this class creates, and stores status
     * "Validado" on success. On failure the status stays as it was, so validaTransmissoesPendentes
     * will try the same step again.
     */
    public void validaXML(Bloco_X bloco, String caminho) {
        try {
            XSDValidator xsdValidator = new XSDValidator();
            if (xsdValidator.validate(new File(caminho), bloco.getTipo() + ".xsd")) {
                bloco.setStatus("Validado");
                SessaoController.defaultDao.blocoXService.merge(bloco);
            } else {
                JOptionPane.showMessageDialog(null, "Erro ao Validar o XML " + bloco.getTipo());
            }

        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Erro ao Validar o XML " + bloco.getTipo(), "Erro", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    /**
     * Signs the XML file at caminho with the logged company's certificate file and password,
     * writes the signed text back over the same file in UTF-8, sets status "Assinado" and goes
     * straight on to validaXML. For ReducaoZ blocks the signed XML is also kept in xml_envio. With
     * no certificate path configured, the method returns with no dialog and leaves the block
     * unchanged; a path to a missing file shows a dialog.
     */
    public void assinaXML(Bloco_X bloco, String caminho) {
        try {
            AssinaXMLUtils assina = new AssinaXMLUtils();
            String dirCertificado = SessaoController.empresaLogada.getCertificado();
            if (dirCertificado != null) {
                if (new File(dirCertificado).exists()) {
                    String xmlAssinado = assina.assinaXML(caminho, dirCertificado, SessaoController.empresaLogada.getSenha_certificado(), bloco.getTipo());
                    PrintStream out = new PrintStream(Util.verificaSeExiste(caminho), "UTF-8");
                    out.println(xmlAssinado);
                    out.close();
                    if (xmlAssinado != null) {
                        if (bloco.getTipo().equalsIgnoreCase("ReducaoZ")) {
                            bloco.setXml_envio(xmlAssinado);
                        }
                        bloco.setStatus("Assinado");
                        SessaoController.defaultDao.blocoXService.merge(bloco);
                        validaXML(bloco, caminho);
                    } else {
                        JOptionPane.showMessageDialog(null, "Erro ao assinar o XML " + bloco.getTipo());
                    }
                } else {
                    JOptionPane.showMessageDialog(null, "Não foi possível encontrar o certificado digital no caminho: " + dirCertificado);
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e, "Erro", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }

    }

    /**
     * Builds the Z reduction XML, creates the bloco_x row for that reduction only if none exists
     * yet, and signs the file in both cases. Because an existing row is reused, calling this again
     * for the same reduction re-signs and revalidates without adding a row. retorno[0] is the XML
     * text and retorno[1] the file path returned by PAF.gerarBlocoX.
     */
    public void gravaBlocoXReducaoZ(Reducao_z rz) {
        try {
            retorno = geraXMLReducaoZ(rz, SessaoController.empresaLogada, SessaoController.identificacao_ecf);
            if (retorno[0] != null) {
                String sql = "select * from bloco_x where id_reducao_z = " + rz.getId_reducao_z();
                Bloco_X blocoX = SessaoController.defaultDao.blocoXService.getByIDCustomQuery(sql, new Bloco_X());
                if (blocoX == null) {
                    blocoX = new Bloco_X();
                    blocoX.setXml_envio(retorno[0]);
                    blocoX.setId_reducao_z(rz.getId_reducao_z());
                    blocoX.setRecibo("");
                    blocoX.setTipo("ReducaoZ");
                    blocoX.setStatus("Emitido");
                    File file = new File(retorno[1]);
                    // Only the file name is stored; validaTransmissoesPendentes rebuilds the path
                    // by prefixing ControllerUtils.DIR_AUTENTICADOS, so the file has to sit in
                    // that directory.
                    blocoX.setNome_arquivo(file.getName());
                    blocoX = SessaoController.defaultDao.blocoXService.insert(blocoX);
                }
                assinaXML(blocoX, retorno[1]);
            } else {
                JOptionPane.showMessageDialog(null, "Erro ao gerar o XML da Redução Z.");
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Erro ao gravar a redução Z do bloco X no banco.", "Erro", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    /**
     * Builds the stock XML for the month of dataMov, creates a bloco_x row of type "Estoque" when
     * none is found, and signs the file. Unlike the Z reduction path, xml_envio stays empty,
     * because assinaXML fills it only for ReducaoZ.
     */
    public void gravaBlocoXEstoque(Date dataMov) {
        try {
            retorno = geraXMLEstoque(dataMov, SessaoController.empresaLogada, SessaoController.identificacao_ecf);
            if (retorno[0] != null) {
                // An existing row is looked up by a dt_estoque equal to dataMov's day, formatted
                // as yyyy-MM-dd.
                String sql = "select * from bloco_x where dt_estoque = '" + Util.formataData(dataMov, "yyyy-MM-dd") + "'";
                Bloco_X blocoX = SessaoController.defaultDao.blocoXService.getByIDCustomQuery(sql, new Bloco_X());
                if (blocoX == null) {
                    blocoX = new Bloco_X();
                    blocoX.setXml_envio("");
                    blocoX.setStatus("Emitido");
                    blocoX.setTipo("Estoque");
                    blocoX.setRecibo("");
                    Date agora = new Date();
                    File file = new File(retorno[1]);
                    blocoX.setNome_arquivo(file.getName());
                    // java.util.Date normalises the month, so subtracting one in January moves to
                    // December of the previous year. The new row's dt_estoque then becomes the
                    // last day of the month before the current one.
                    agora.setMonth(agora.getMonth()-1);
                    blocoX.setDt_estoque(Util.asDate(Util.ultimoDiaDoMes(agora)));
                    blocoX = SessaoController.defaultDao.blocoXService.insert(blocoX);
                }
                assinaXML(blocoX, retorno[1]);
            } else {
                JOptionPane.showMessageDialog(null, "Erro ao gerar o XML do Estoque.");
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Erro ao gravar o estoque do Bloco X no banco de dados.", "Erro", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    /**
     * Maps the company, the PAF data stored on the ECF identification and the Z reduction into the
     * Bloco X ReducaoZ message with version "1.0". It returns PAF.gerarBlocoX's result, which
     * callers read as the XML text and the file path. The totalizers and their per-product sales
     * come from getTotalizadores.
     */
    public static String[] geraXMLReducaoZ(Reducao_z rz, Empresa empresa, Identificacao_ecf idECF) throws IOException {
        Estabelecimento estabelecimento = new Estabelecimento();
        estabelecimento.setNomeEmpresarial(empresa.getRazao_social());
        estabelecimento.setCnpj(Util.retiraCaracteresEspeciais(empresa.getCnpj()));
        // IE becomes "0" when it is null, empty or "ISENTO" in any letter case; the null test
        // comes first, so the other checks never run on null. Otherwise its punctuation is
        // stripped.
        estabelecimento.setIe(((empresa.getIe() != null) && (!empresa.getIe().equalsIgnoreCase("ISENTO"))
                && (!empresa.getIe().isEmpty())) ? Util.retiraCaracteresEspeciais(empresa.getIe()) : "0");

        PafEcf pafEcf = new PafEcf();
        pafEcf.setNomeEmpresarialDesenvolvedor(idECF.getRazao_sh());
        pafEcf.setNomeComercial(idECF.getNome_paf_ecf());
        pafEcf.setVersao(idECF.getVersao_paf_ecf());
        pafEcf.setCnpjDesenvolvedor(Util.retiraCaracteresEspeciais(idECF.getCnpj_sh()));
        pafEcf.setNumeroCredenciamento(Util.retiraLetras(idECF.getNum_laudo_paf()));

        DadosReducaoZ dadosReducaoZ = new DadosReducaoZ();
        dadosReducaoZ.setCOO(rz.getCoo());
        dadosReducaoZ.setCRO(rz.getCro());
        dadosReducaoZ.setCRZ(rz.getCrz());
        dadosReducaoZ.setDataReferencia(Util.formataData(rz.getDt_movimento(), "yyyy-MM-dd"));
        // Grand total and daily gross sale go through Util.formataNumero and enter the XML as
        // text.
        dadosReducaoZ.setGT(Util.formataNumero(rz.getGrande_total()));
        dadosReducaoZ.setVendaBrutaDiaria(Util.formataNumero(rz.getVenda_bruta()));
        dadosReducaoZ.setTotalizadoresParciais(getTotalizadores(rz));

        Ecf ecf = new Ecf();
        ecf.setMarca(idECF.getMarca());
        ecf.setModelo(idECF.getModelo());
        ecf.setTipo(idECF.getTipo());
        ecf.setVersao(idECF.getVersao_sb());
        ecf.setNumeroFabricacao(idECF.getSerie_ecf());
        ecf.setCaixa(idECF.getNumero_ecf());
        ecf.setDadosReducaoZ(dadosReducaoZ);

        com.obdanix.ECF.modelo.blocoX.ReducaoZ.Mensagem mensagemRedZ = new com.obdanix.ECF.modelo.blocoX.ReducaoZ.Mensagem();
        mensagemRedZ.setEstabelecimento(estabelecimento);
        mensagemRedZ.setPafEcf(pafEcf);
        mensagemRedZ.setEcf(ecf);

        ReducaoZ reducaoZ = new ReducaoZ();
        reducaoZ.setMensagem(mensagemRedZ);
        reducaoZ.setVersao("1.0");

        // Passing the reduction with null has PAF.gerarBlocoX produce the Z reduction file;
        // geraXMLEstoque passes the opposite pair.
        return PAF.gerarBlocoX(reducaoZ, null);

    }

    /**
     * Builds the stock message with the same structure as geraXMLReducaoZ: identical establishment
     * and PAF blocks, and a reference period from the first to the last day of dataEstoque's month
     * in ISO yyyy-MM-dd form. The product list comes from getProdutosEstoque.
     */
    public String[] geraXMLEstoque(Date dataEstoque, Empresa empresa, Identificacao_ecf idECF) throws IOException {
        Estabelecimento estabelecimento = new Estabelecimento();
        estabelecimento.setNomeEmpresarial(empresa.getRazao_social());
        estabelecimento.setCnpj(Util.retiraCaracteresEspeciais(empresa.getCnpj()));
        estabelecimento.setIe(((empresa.getIe() != null) && (!empresa.getIe().equalsIgnoreCase("ISENTO"))
                && (!empresa.getIe().isEmpty())) ? Util.retiraCaracteresEspeciais(empresa.getIe()) : "0");

        PafEcf pafEcf = new PafEcf();
        pafEcf.setNomeEmpresarialDesenvolvedor(idECF.getRazao_sh());
        pafEcf.setNomeComercial(idECF.getNome_paf_ecf());
        pafEcf.setVersao(idECF.getVersao_paf_ecf());
        pafEcf.setCnpjDesenvolvedor(Util.retiraCaracteresEspeciais(idECF.getCnpj_sh()));
        pafEcf.setNumeroCredenciamento(Util.retiraLetras(idECF.getNum_laudo_paf()));

        DadosEstoque dadosEstoque = new DadosEstoque();
        dadosEstoque.setDataReferenciaInicial(Util.primeiroDiaDoMes(dataEstoque).format(DateTimeFormatter.ISO_LOCAL_DATE));
        dadosEstoque.setDataReferenciaFinal(Util.ultimoDiaDoMes(dataEstoque).format(DateTimeFormatter.ISO_LOCAL_DATE));

        dadosEstoque.setProdutos(getProdutosEstoque());

        com.obdanix.ECF.modelo.blocoX.Estoque.Mensagem mensagem = new com.obdanix.ECF.modelo.blocoX.Estoque.Mensagem();
        mensagem.setDadosEstoque(dadosEstoque);
        mensagem.setEstabelecimento(estabelecimento);
        mensagem.setPafEcf(pafEcf);

        Estoque estoque = new Estoque();
        estoque.setMensagem(mensagem);
        estoque.setVersao("1.0");

        return PAF.gerarBlocoX(null, estoque);

    }

    /**
     * Lists stock for products with tipo_item_sped '00' or '04', one row per product. Quantity is
     * the stock without its minus sign, at three decimals, and SituacaoEstoque carries the sign as
     * 'Negativo' or 'Positivo'. Price and rate use a comma decimal mark. SituacaoTributaria maps
     * situations starting with T, S, N or I, and exactly 'FF', to fixed texts and leaves others
     * null. IPPT is 'Proprio' for '04' and 'Terceiros' otherwise.
     */
    private Produtos getProdutosEstoque() {
        String sql = "select p.id_produto Codigo, p.descricao Descricao, 'Proprio' CodigoTipo,\n"
                + "                       cast(replace(p.estoque,'-','') as decimal(9,3)) Quantidade, u.nome Unidade, replace(p.preco,'.',',') ValorUnitario,\n"
                + "                       case\n"
                + "                           when t.situaco_tributaria like 'T%' then 'Tributado pelo ICMS'\n"
                + "                           when t.situaco_tributaria like 'S%' then 'Tributado pelo ISSQN'\n"
                + "                           when t.situaco_tributaria like 'FF' then 'Substituicao tributaria'\n"
                + "                           when t.situaco_tributaria like 'N%' then 'Nao tributado'\n"
                + "                           when t.situaco_tributaria like 'I%' then 'Isento'\n"
                + "                       end SituacaoTributaria,\n"
                + "                       replace(t.aliquota_icms_ecf,'.',',') Aliquota, 'false' IsArredondado,\n"
                + "                       case \n"
                + "                          when p.tipo_item_sped ='04' then 'Proprio'\n"
                + "                          else 'Terceiros'\n"
                + "                       end IPPT,\n"
                + "                       if(p.estoque<0,'Negativo','Positivo') SituacaoEstoque\n"
                + "                       from produto p\n"
                + "                       inner join unidade u on p.id_unidade=u.id_unidade\n"
                + "                       inner join tributo t on p.id_tributo= t.id_tributo\n"
                + "                       where p.tipo_item_sped in ('00','04')\n"
                + "                       group by p.id_produto;";

        Produtos prod = new Produtos();
        try {
            prod.setProduto(
                    SessaoController.con
                            .createQuery(sql)
                            .executeAndFetch(com.obdanix.ECF.modelo.blocoX.Estoque.Produto.class)
            );
        } catch (Exception e) {
            // A failed query only prints its trace: setProduto is never called, and geraXMLEstoque
            // carries on with this Produtos object.
            e.printStackTrace();
        }

        return prod;
    }

    /**
     * Loads the totalizers saved for the reduction (name and comma-decimal value). For each one it
     * queries the items sold on the reduction's movement day on that ECF whose tributacao equals
     * the totalizer name, summing quantity per product. The per-product lists are attached to
     * their totalizers before all are wrapped in TotalizadoresParciais, so a totalizer whose name
     * matches no item's tax code gets an empty list.
     */
    private static TotalizadoresParciais getTotalizadores(Reducao_z rz) {
        String sqlTotalizadores = "select t.descricao Nome, replace(t.valor,'.',',') Valor\n"
                + "from totalizador t\n"
                + "where t.id_reducao_z = :id";
        List<TotalizadorParcial> totalizadores = SessaoController.con.createQuery(sqlTotalizadores)
                .addParameter("id", rz.getId_reducao_z())
                .executeAndFetch(TotalizadorParcial.class);
        totalizadores.forEach(totalizador -> {
            String sql = "select ci.id_produto Codigo, ci.descricao Descricao, 'Proprio' CodigoTipo,\n"
                    + "       cast(sum(ci.quantidade) as int) Quantidade,        ci.unidade Unidade, replace(cast(ci.preco as decimal(10,2)),'.',',') ValorUnitario\n"
                    + "       from cupom_item ci\n"
                    + "		 inner join cupom_fiscal cf on ci.id_cupom=cf.id_cupom_fiscal\n"
                    + "		 where cf.`data` = :dataMov\n"
                    + "            and cf.id_identificacao_ecf = :id"
                    + "		   and ci.tributacao = :totalizador\n"
                    + "		 group by ci.id_produto;";
            ProdutosServicos proSer = new ProdutosServicos();
            proSer.setProduto(
                    SessaoController.con.createQuery(sql).addParameter("dataMov", rz.getDt_movimento())
                            .addParameter("id", rz.getId_ecf())
                            .addParameter("totalizador", totalizador.getNome())
                            .executeAndFetch(com.obdanix.ECF.modelo.blocoX.ReducaoZ.Produto.class)
            );

            totalizador.setProdutosServicos(proSer);
        });

        TotalizadoresParciais totalizadoresParciais = new TotalizadoresParciais();
        totalizadoresParciais.setTotalizadorParcial(totalizadores);

        return totalizadoresParciais;

    }

    private void transmiteXML(Bloco_X blocoValidado, String caminho) {
    }

    /**
     * Moves each pending block one step along Emitido, Assinado, Validado, using its stored file
     * name inside the authenticated directory, then warns about the backlog. The message kind (Z
     * reduction or stock) is taken from the first block only. An empty list makes get(0) throw,
     * which is caught, and the method returns false.
     */
    public boolean validaTransmissoesPendentes(List<Bloco_X> blocosNaoTransmitidos) {
        // This local boolean hides the static retorno array within the method.
        boolean retorno = false;
        try {
            String msg = "";
            for (Bloco_X blocoX : blocosNaoTransmitidos) {
                // A block signed here is validated inside assinaXML, so one pass can move it two
                // steps. A validated block is handed to transmiteXML, and any other status is left
                // alone.
                switch (blocoX.getStatus()) {
                    case "Emitido":
                        assinaXML(blocoX, ControllerUtils.DIR_AUTENTICADOS + blocoX.getNome_arquivo());
                        break;
                    case "Assinado":
                        validaXML(blocoX, ControllerUtils.DIR_AUTENTICADOS + blocoX.getNome_arquivo());
                        break;
                    case "Validado":
                        transmiteXML(blocoX, ControllerUtils.DIR_AUTENTICADOS + blocoX.getNome_arquivo());
                        break;
                    default:
                        break;
                }
            }
            if (blocosNaoTransmitidos.get(0).getTipo().equals("ReducaoZ")) {
                msg = "HÁ " + blocosNaoTransmitidos.size() + " ARQUIVOS COM INFORMAÇÕES DA REDUÇÃO Z\n DO PAF-ECF PENDENTES DE TRANSMISSÃO AO FISCO.\n O CONTRIBUINTE PODE TRANSMITIR OS ARQUIVOS PELO\n MENU FISCAL POR MEIO DO COMANDO ‘TRANSMITIR ARQUIVOS\n COM INFORMAÇÕES DA REDUÇÃO Z DO PAF-ECF’.\n";
            } else {
                msg = "HÁ " + blocosNaoTransmitidos.size() + " ARQUIVOS COM INFORMAÇÕES DA REDUÇÃO Z\n DO PAF-ECF PENDENTES DE TRANSMISSÃO AO FISCO.\n O CONTRIBUINTE PODE TRANSMITIR OS ARQUIVOS PELO\n MENU FISCAL POR MEIO DO COMANDO ‘TRANSMITIR ARQUIVOS\n COM INFORMAÇÕES DO ESTOQUE DO PAF-ECF’.\n";
            }
            // Thresholds by pending count: up to 4 shows the base text, 5 to 8 adds advice to
            // contact the supplier, and 9 adds the blocking warning. From 10 upward the method
            // returns true and shows no message.
            if (blocosNaoTransmitidos.size() < 5) {
                JOptionPane.showMessageDialog(null, msg);
            } else if ((blocosNaoTransmitidos.size() >= 5) && (blocosNaoTransmitidos.size() <= 8)) {
                msg = msg + "VERIFIQUE COM O FORNECEDOR DO PROGRAMA A SOLUÇÃO DA PENDÊNCIA.\n";
                JOptionPane.showMessageDialog(null, msg);
            } else if (blocosNaoTransmitidos.size() == 9) {
                msg = msg + "A PARTIR DA 10ª TRANSMISSÃO PENDENTE, O SEU PROGRAMA SERÁ BLOQUEADO\n E SOMENTE SERÁ LIBERADO APÓS TODAS AS TRANSMISSÕES SEREM REALIZADAS.\n VERIFIQUE URGENTEMENTE COM O FORNECEDOR DO PROGRAMA A SOLUÇÃO DA PENDÊNCIA.\n";
                JOptionPane.showMessageDialog(null, msg);
            } else if (blocosNaoTransmitidos.size() >= 10) {
                retorno = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return retorno;
    }
}
