/*
 * Builds fixed-width plain-text reports from ComandaOffline objects and sends them to a file or to
 * the default printer. gerarTexto lists every account in a table/comanda section and a delivery
 * section, each written by secao, with subtotals and a grand total. gerarTextoConta prints one
 * account with its items and charges. Lines are padded or cut to LARGURA columns by linha and
 * alinhar, and money is formatted by moeda. The finished text goes to salvarArquivo as UTF-8 or to
 * imprimir as codepage 850.
 */
package com.obdanix.contingencia;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

/** Gera o texto da lista de CONTAS EM ABERTO e o envia pra arquivo ou pra impressora padrao. */
public class ContingenciaExport {

    /**
     * Separator lines are always this wide, and alinhar pads or cuts to it whenever the right-hand
     * text fits.
     */
    private static final int LARGURA = 42; // colunas por linha do texto

    /** @param comItens true inclui os itens de cada conta */
    public static String gerarTexto(List<ComandaOffline> comandas, Long ultimaSync, boolean comItens) {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        StringBuilder sb = new StringBuilder();
        linha(sb, '=');
        sb.append("*** CONTINGENCIA - SOMENTE LEITURA ***\n");
        sb.append("CONTAS EM ABERTO\n");
        // A null ultimaSync prints "nunca sincronizado" instead of a date.
        sb.append("Dados de: ").append(ultimaSync == null ? "nunca sincronizado" : df.format(new Date(ultimaSync))).append('\n');
        sb.append("Impresso em: ").append(df.format(new Date())).append('\n');
        linha(sb, '=');

        // mesas + comandas primeiro, delivery depois
        BigDecimal geral = secao(sb, "MESAS / COMANDAS", comandas, false, comItens)
                .add(secao(sb, "DELIVERY", comandas, true, comItens));
        // Java evaluates the two secao calls left to right, so tables are appended before
        // delivery. Each account falls in exactly one section, so comandas.size() equals the two
        // section counts added together.
        sb.append(alinhar("TOTAL GERAL (" + comandas.size() + " contas)", moeda(geral))).append('\n');
        linha(sb, '=');
        sb.append("Valores sem taxa de servico/desconto\n");
        sb.append("aplicados no fechamento.\n\n\n\n");
        return sb.toString();
    }

    /** escreve uma secao (##  TITULO  ##) com suas contas e o subtotal; devolve o subtotal */
    private static BigDecimal secao(StringBuilder sb, String titulo, List<ComandaOffline> todas,
                                    boolean delivery, boolean comItens) {
        BigDecimal subtotal = BigDecimal.ZERO;
        int qtdContas = 0;
        // The accounts go into a separate buffer first, so the header is written only when at
        // least one account matched.
        StringBuilder corpo = new StringBuilder();
        for (ComandaOffline o : todas) {
            if (o.isDelivery() != delivery) continue;
            qtdContas++;
            // A null totalPedido counts as zero in the subtotal and prints as R$ 0,00.
            BigDecimal total = o.totalPedido == null ? BigDecimal.ZERO : o.totalPedido;
            subtotal = subtotal.add(total);
            corpo.append(o.rotulo()).append(vazio(o.nome) ? "" : " - " + o.nome.trim()).append('\n');
            if (delivery && !vazio(o.telefone)) corpo.append("  Tel: ").append(o.telefone.trim()).append('\n');
            corpo.append(alinhar("  " + (o.situacao == null ? "" : o.situacao), moeda(total))).append('\n');
            if (comItens) {
                for (ComandaOffline.ItemOffline i : o.itens) {
                    String desc = "  " + qtd(i.quantidade) + "x " + (i.produto == null ? "" : i.produto);
                    corpo.append(alinhar(desc, moeda(i.total))).append('\n');
                }
            }
            // Each account, including the last, is followed by its own dashed line.
            linha(corpo, '-');
        }
        // Returning here discards corpo, so an empty section adds nothing to the text or to the
        // total.
        if (qtdContas == 0) return BigDecimal.ZERO; // secao vazia: nao imprime nada
        sb.append("##  ").append(titulo).append("  ##\n");
        linha(sb, '-');
        sb.append(corpo);
        sb.append(alinhar("Subtotal " + titulo + " (" + qtdContas + ")", moeda(subtotal))).append('\n');
        linha(sb, '=');
        return subtotal;
    }

    /** Texto de UMA conta (cupom de conferencia com os itens) */
    public static String gerarTextoConta(ComandaOffline o, Long ultimaSync) {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        StringBuilder sb = new StringBuilder();
        linha(sb, '=');
        sb.append("CONFERENCIA DE CONTA\n");
        sb.append("*** NAO E DOCUMENTO FISCAL ***\n");
        linha(sb, '=');
        sb.append(o.rotulo()).append('\n');
        sb.append("Pedido: ").append(o.idPedido).append('\n');
        if (!vazio(o.nome)) sb.append("Nome: ").append(o.nome.trim()).append('\n');
        if (o.numeroPessoas != null && o.numeroPessoas > 0) sb.append("Pessoas: ").append(o.numeroPessoas).append('\n');
        if (o.isDelivery()) {
            sb.append(o.retirada ? "Retirada no balcao\n" : "Entrega\n");
            if (!vazio(o.telefone)) sb.append("Tel: ").append(o.telefone.trim()).append('\n');
            if (!vazio(o.endereco)) sb.append("End: ").append(o.endereco.trim()).append('\n');
        }
        if (o.dtAbertura != null) sb.append("Abertura: ").append(df.format(new Date(o.dtAbertura))).append('\n');
        sb.append("Impresso em: ").append(df.format(new Date())).append('\n');
        linha(sb, '-');

        // This sum is shown as "Itens" only. The TOTAL line below prints the stored totalPedido,
        // which is not recomputed from the lines above it.
        BigDecimal subtotal = BigDecimal.ZERO;
        for (ComandaOffline.ItemOffline i : o.itens) {
            sb.append(i.produto == null ? "" : i.produto).append('\n');
            String det = "  " + qtd(i.quantidade) + " x " + moeda(i.preco);
            sb.append(alinhar(det, moeda(i.total))).append('\n');
            if (!vazio(i.observacao)) sb.append("  Obs: ").append(i.observacao.trim()).append('\n');
            subtotal = subtotal.add(i.total == null ? BigDecimal.ZERO : i.total);
        }
        linha(sb, '-');
        sb.append(alinhar("Itens", moeda(subtotal))).append('\n');
        if (positivo(o.taxaServico)) sb.append(alinhar("Taxa de servico", moeda(o.taxaServico))).append('\n');
        if (positivo(o.couvert)) sb.append(alinhar("Couvert", moeda(o.couvert))).append('\n');
        if (o.isDelivery() && positivo(o.taxaEntrega)) sb.append(alinhar("Taxa de entrega", moeda(o.taxaEntrega))).append('\n');
        if (positivo(o.acrescimo)) sb.append(alinhar("Acrescimo", moeda(o.acrescimo))).append('\n');
        // The discount is stored as a positive value and printed with a leading minus sign.
        if (positivo(o.desconto)) sb.append(alinhar("Desconto", "-" + moeda(o.desconto))).append('\n');
        sb.append(alinhar("TOTAL DO PEDIDO", moeda(o.totalPedido))).append('\n');
        linha(sb, '=');
        sb.append("Valores da ultima sincronizacao (").append(ultimaSync == null ? "?" : df.format(new Date(ultimaSync))).append(").\n");
        sb.append("Sujeitos a conferencia no fechamento.\n\n\n\n");
        return sb.toString();
    }

    /**
     * Zero, negative and null amounts are all skipped, so their lines are left out of the receipt.
     */
    private static boolean positivo(BigDecimal v) {
        return v != null && v.signum() > 0;
    }

    /** Salva em arquivo e devolve o caminho */
    public static File salvarArquivo(String texto, File dir) throws IOException {
        // The name carries the time down to the second. Files.write with no options creates the
        // file or truncates an existing one.
        File f = new File(dir, "contas_abertas_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".txt");
        Files.write(f.toPath(), texto.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Manda pra impressora padrao do sistema. Devolve o nome da impressora. */
    public static String imprimir(String texto) throws PrintException {
        // Asks the Java Print Service for the system default printer.
        PrintService ps = PrintServiceLookup.lookupDefaultPrintService();
        if (ps == null) throw new PrintException("Nenhuma impressora padrão configurada no Windows");
        // texto codificado em codepage 850
        byte[] dados = texto.getBytes(Charset.forName("Cp850"));
        // AUTOSENSE lets the print service detect the data format, and no print attributes are
        // passed.
        Doc doc = new SimpleDoc(new ByteArrayInputStream(dados), DocFlavor.INPUT_STREAM.AUTOSENSE, null);
        DocPrintJob job = ps.createPrintJob();
        job.print(doc, null);
        return ps.getName();
    }

    private static boolean vazio(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void linha(StringBuilder sb, char c) {
        for (int i = 0; i < LARGURA; i++) sb.append(c);
        sb.append('\n');
    }

    private static String alinhar(String esquerda, String direita) {
        // Example: "Itens" (5 chars) and "R$ 12,50" (8 chars) leave 29 spaces, giving exactly 42.
        // With a 40-char left text and the same right text, espaco is -6, so the left is cut to 33
        // chars plus 1 space. A right text over 41 chars leaves the left empty and the line longer
        // than 42.
        int espaco = LARGURA - esquerda.length() - direita.length();
        if (espaco < 1) {
            esquerda = esquerda.substring(0, Math.max(0, LARGURA - direita.length() - 1));
            espaco = 1;
        }
        StringBuilder sb = new StringBuilder(esquerda);
        for (int i = 0; i < espaco; i++) sb.append(' ');
        return sb.append(direita).toString();
    }

    public static String moeda(BigDecimal v) {
        // Uses pt-BR grouping and decimal marks, so 1234.5 becomes "R$ 1.234,50", and null becomes
        // "R$ 0,00".
        return String.format(new Locale("pt", "BR"), "R$ %,.2f", v == null ? BigDecimal.ZERO : v);
    }

    public static String qtd(BigDecimal q) {
        if (q == null) return "0";
        // Example: 2.000 becomes 2, so the result is "2", and 1.50 becomes "1.5". For 10, the
        // value becomes 1E+1 with scale -1, so setScale(0) restores "10" instead of scientific
        // notation.
        BigDecimal s = q.stripTrailingZeros();
        return s.scale() < 0 ? s.setScale(0).toPlainString() : s.toPlainString();
    }
}
