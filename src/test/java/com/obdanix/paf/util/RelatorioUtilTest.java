/*
 * Inserts a caixa with its movements and closing forms, and a table order with items and two
 * receipts, as root. It builds each report's parameter map and rows the way its caller does,
 * reading the stored rows back through SessaoController's services and DAOs. pdf renders the
 * report to a PDF in the temp folder and returns its text with whitespace collapsed, and the
 * assertions check the labels and worked sums in that text.
 */
package com.obdanix.paf.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Fechamento_caixa;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.controller.SessaoController;
import com.obdanix.pojo.ConferenciaFechamentoCaixa;
import com.obdanix.pojo.Reimpressao_Recebimentos;
import com.obdanix.teste.AmbienteTeste;

import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * The cash-closing and account-detail reports filled from stored rows with the parameters and
 * rows their callers pass (AbrirCaixaController.reimprimirCaixa, PedidoDao.reimprimirConta),
 * through the view path of RelatorioUtil: the .jrxml of the receipts folder compiled at first use,
 * filled and exported to PDF. With no printer here, that PDF is what can be read.
 */
class RelatorioUtilTest {

    /**
     * Uses the JVM's default locale separators, so the expected column values follow that locale.
     */
    private static final DecimalFormat VALOR = new DecimalFormat("#,##0.00");

    @BeforeAll
    static void sessao() throws Exception {
        // Loads the logged-in company, user and DAOs the report code and the parameters read.
        AmbienteTeste.carregarSessao();
    }

    /** Header from the caixa row, one line per fechamento_caixa form and the column totals. */
    @Test
    void fechamentoDeCaixaMostraCaixaFormasETotais() throws Exception {
        int idCaixa;
        try (Connection c = AmbienteTeste.root()) {
            idCaixa = inserir(c, "insert into caixa (id_empresa, dt_caixa, hora_abertura, situacao, id_usuario, tipo, terminal, periodo, dt_fechamento)"
                    + " values (1, '2024-05-10', '08:00:00', 'Fechado', 1, 'F', '3', '2 - Tarde', '2024-05-10 18:30:00')");
            // Movements are 100 opening, 290 received and 40 withdrawn; these sums feed the header
            // lines.
            inserir(c, "insert into caixa_item (id_caixa, valor, tipo_movimento, tipo, data) values (?, 100.00, 'C', 'Abertura', '2024-05-10')", idCaixa);
            inserir(c, "insert into caixa_item (id_caixa, valor, tipo_movimento, tipo, data, estornado) values (?, 290.00, 'C', 'Recebimento', '2024-05-10', 0)", idCaixa);
            inserir(c, "insert into caixa_item (id_caixa, valor, tipo_movimento, tipo, data) values (?, 40.00, 'D', 'Sangria', '2024-05-10')", idCaixa);
            // Dinheiro: calculated 210, informed 200, difference -10; Cartao below matches at 80,
            // so the totals row is 290, 280 and -10.
            inserir(c, "insert into fechamento_caixa (id_caixa, forma_quitacao, valor_calculado, valor_informado, diferenca) values (?, 'Dinheiro', 210.00, 200.00, -10.00)", idCaixa);
            inserir(c, "insert into fechamento_caixa (id_caixa, forma_quitacao, valor_calculado, valor_informado, diferenca) values (?, 'Cartao', 80.00, 80.00, 0.00)", idCaixa);
        }
        Caixa caixa = SessaoController.defaultDao.caixaService.getByID(idCaixa, new Caixa());
        // %s takes one movement type; ifnull makes a type with no rows sum to 0.
        String soma = "select ifnull(sum(valor),0) from caixa_item where tipo in ('%s') and id_caixa = " + idCaixa;
        BigDecimal troco = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(String.format(soma, "Abertura"));
        BigDecimal recebimentos = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(String.format(soma, "Recebimento"));
        BigDecimal sangrias = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(String.format(soma, "Sangria"));

        Map map = new HashMap();
        map.put("caixa", caixa.getDt_caixa());
        map.put("operador", SessaoController.defaultDao.usuarioService.CustomQueryString("select usuario from usuario where id_usuario = " + caixa.getId_usuario()));
        map.put("terminal", "CAIXA " + caixa.getTerminal());
        // Periodo "2 - Tarde" minus its first four characters is "Tarde", with accents then
        // removed.
        map.put("turno", Util.retiraAcentos(caixa.getPeriodo().substring(4, caixa.getPeriodo().length())));
        map.put("abertura", OUtils.formataData(caixa.getDt_caixa()) + " " + caixa.getHora_abertura());
        map.put("fechamento", caixa.getDt_fechamento());
        map.put("troco", troco);
        map.put("totalVendido", recebimentos);
        map.put("sangria", sangrias);
        map.put("faturamento_bruto", recebimentos);
        // 290 + 100 - 40 = 350, printed as TOTAL DO CAIXA.
        map.put("saldo_final", recebimentos.add(troco).subtract(sangrias));
        List<ConferenciaFechamentoCaixa> cgc = new ArrayList<>();
        for (Fechamento_caixa f : (List<Fechamento_caixa>) SessaoController.defaultDao.fechamentoCaixaService
                .customSelect("select * from fechamento_caixa where id_caixa = " + idCaixa, new Fechamento_caixa())) {
            // The constructor takes the calculated value, then the difference, then the informed
            // value, while the report prints calculated, informed, difference.
            cgc.add(new ConferenciaFechamentoCaixa(f.getForma_quitacao(), f.getValor_calculado(), f.getDiferenca(), f.getValor_informado()));
        }

        String texto = pdf(map, cgc, "FECHAMENTO_CAIXA");
        assertTrue(texto.contains("FECHAMENTO DE CAIXA"), texto);
        assertTrue(texto.contains("CAIXA 3"), texto);
        // The assertion expects user 1 to be named admin.
        assertTrue(texto.contains("Operador: admin"), texto);
        assertTrue(texto.contains("Turno: Tarde"), texto);
        assertTrue(texto.contains("Data do caixa: 10/05/2024"), texto);
        // dt_fechamento is passed as stored, and the report prints it without seconds.
        assertTrue(texto.contains("Fechamento: 10/05/2024 18:30"), texto);
        assertTrue(texto.contains("(+) Abertura de Caixa: " + valor("100")), texto);
        assertTrue(texto.contains("(+) Total Vendido: " + valor("290")), texto);
        assertTrue(texto.contains("(-) Sangrias: " + valor("40")), texto);
        assertTrue(texto.contains("TOTAL DO CAIXA: " + valor("350")), texto);
        assertTrue(texto.contains("Dinheiro " + valor("210") + " " + valor("200") + " " + valor("-10")), texto);
        assertTrue(texto.contains("Cartao " + valor("80") + " " + valor("80") + " " + valor("0")), texto);
        assertTrue(texto.contains("TOTAIS " + valor("290") + " " + valor("280") + " " + valor("-10")), texto);
    }

    /** Items of the order with the product's description, totals of the account and its receipts. */
    @Test
    void detalheDaContaMostraItensTotaisERecebimentos() throws Exception {
        int idPedido;
        try (Connection c = AmbienteTeste.root()) {
            int mesa = inserir(c, "insert into mesa (id_empresa, numero_mesa, situacao) values (1, '47', 'Livre')");
            int picanha = inserir(c, "insert into produto (id_empresa, descricao, preco, vende) values (1, 'Picanha na Chapa', 60, 1)");
            int suco = inserir(c, "insert into produto (id_empresa, descricao, preco, vende) values (1, 'Suco de Laranja', 8, 1)");
            // The total is 60 + 16 items plus 7.60 service fee = 83.60; 50.00 was already
            // received.
            idPedido = inserir(c, "insert into pedido (id_empresa, id_mesa, situcao, tipo_pedido, numero_pessoas, dt_abertura, dt_fechamento, total_pedido,"
                    + " valor_recebido, valor_troco, taxa_servico, couvert) values (1, ?, 'Fechado', 'M', 2, '2024-05-10 20:15:00', '2024-05-10 22:40:00',"
                    + " 83.60, 50.00, 0, 7.60, 0)", mesa);
            // Item descriptions are stored as 'x' and replaced below by the product's description,
            // so the report must show the product name.
            inserir(c, "insert into pedido_item (id_pedido, id_produto, produto, quantidade, preco, total, situacao, evento) values (?, ?, 'x', 1, 60, 60.00, 'Registrado', 'Normal')", idPedido, picanha);
            inserir(c, "insert into pedido_item (id_pedido, id_produto, produto, quantidade, preco, total, situacao, evento) values (?, ?, 'x', 2, 8, 16.00, 'Registrado', 'Normal')", idPedido, suco);
            // Two receipts, 30 and 20, add up to the order's valor_recebido of 50.
            inserir(c, "insert into pedido_recebimento (id_pedido, id_empresa, valor_recebido, nome_cliente, dt_recebimento) values (?, 1, 30.00, 'Joana', '2024-05-10 22:30:00')", idPedido);
            inserir(c, "insert into pedido_recebimento (id_pedido, id_empresa, valor_recebido, nome_cliente, dt_recebimento) values (?, 1, 20.00, 'Pedro', '2024-05-10 22:35:00')", idPedido);
        }
        Pedido p = SessaoController.defaultDao.pedidoService.getByID(idPedido, new Pedido());
        List<Reimpressao_Recebimentos> contas = new ArrayList<>();
        for (Pedido_recebimento pr : SessaoController.defaultDao.pedidoDao.carregarRecebimentos(idPedido)) {
            contas.add(new Reimpressao_Recebimentos(pr.getValor_recebido(), pr.getId_forma_quitacao(), pr.getNome_cliente()));
        }
        // (83.60 - 50.00) / 2 = 16.80, kept at the dividend's two decimals with HALF_EVEN, printed
        // as the average ticket.
        BigDecimal ticketMedio = p.getTotal_pedido().subtract(p.getValor_recebido()).divide(new BigDecimal(p.getNumero_pessoas()), java.math.RoundingMode.HALF_EVEN);

        Map parametros = new HashMap();
        parametros.put("gracon", "Carlos");
        parametros.put("mesa", SessaoController.defaultDao.mesaService.getByID(p.getId_mesa(), new Mesa()).getNumero_mesa().toString());
        parametros.put("terminal", "1");
        parametros.put("numero_pessoas", p.getNumero_pessoas().toString());
        parametros.put("meio_pagamento", OUtils.formataParaMoeda(ticketMedio));
        parametros.put("taxa_servico", OUtils.formataParaMoeda(p.getTaxa_servico()));
        parametros.put("empresa_nome", SessaoController.empresaLogada.getNome_fantasia());
        parametros.put("fone", SessaoController.empresaLogada.getTelefone());
        parametros.put("total", OUtils.formataParaMoeda(p.getTotal_pedido()));
        parametros.put("couvert", OUtils.formataParaMoeda(p.getCouvert()));
        parametros.put("total_recebido", OUtils.formataParaMoeda(p.getValor_recebido()));
        parametros.put("aberutra", p.getDt_abertura());
        // formataDataTime keeps seconds, which is why the expected closing time ends in :00 while
        // the opening time, passed as a date, does not.
        parametros.put("encerramento", OUtils.formataDataTime(p.getDt_fechamento()));
        parametros.put("recebimentos_list", new JRBeanCollectionDataSource(contas));
        List<Pedido_item> itens = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(idPedido);
        // Each item's produto text is overwritten with the description looked up by id_produto.
        itens.forEach(pi -> pi.setProduto(SessaoController.defaultDao.produtoDao.getDescricao(pi.getId_produto())));

        String texto = pdf(parametros, itens, "DETALHE_CONTA");
        assertTrue(texto.contains("Restaurante Exemplo"), texto);
        assertTrue(texto.contains("Mesa: 47"), texto);
        assertTrue(texto.contains("Pessoas: 2"), texto);
        assertTrue(texto.contains("Abertura: 10/05/2024 20:15"), texto);
        assertTrue(texto.contains("Encerramento: 10/05/2024 22:40:00"), texto);
        assertTrue(texto.contains("1 Picanha na Chapa " + valor("60") + " " + valor("60")), texto);
        assertTrue(texto.contains("2 Suco de Laranja " + valor("8") + " " + valor("16")), texto);
        assertTrue(texto.contains("Taxa de serviço: R$ 7,60"), texto);
        assertTrue(texto.contains("TOTAL: R$ 83,60"), texto);
        assertTrue(texto.contains("Total recebido: R$ 50,00"), texto);
        assertTrue(texto.contains("Ticket médio: R$ 16,80"), texto);
        assertTrue(texto.contains("Joana " + valor("30")), texto);
        assertTrue(texto.contains("Pedro " + valor("20")), texto);
    }

    /** The report through RelatorioUtil.visualizarArquivoPDF; its text with spaces collapsed. */
    private static String pdf(Map parametros, List<?> dados, String relatorio) throws Exception {
        // The report is expected at dirTemp under the report's name.
        File arquivo = new File(ControllerUtils.dirTemp, relatorio + ".pdf");
        // An old file is removed first so a PDF from an earlier run cannot satisfy the assertions.
        arquivo.delete();
        try {
            RelatorioUtil.visualizarArquivoPDF(parametros, dados, relatorio);
        } catch (IOException semVisualizador) {
            // no PDF viewer on this machine: the file was already written
        }
        try (PDDocument doc = PDDocument.load(arquivo)) {
            // Non-breaking spaces become plain spaces and whitespace runs collapse to one, so
            // labels and values match across line breaks and column gaps.
            return new PDFTextStripper().getText(doc).replace('\u00A0', ' ').replaceAll("\\s+", " ");
        }
    }

    private static String valor(String v) {
        return VALOR.format(new BigDecimal(v));
    }

    /**
     * Binds the values 1-based, runs the insert and returns the first column of the first
     * generated-key row, the new row's id used as a foreign key by the next inserts.
     */
    private static int inserir(Connection c, String sql, Object... valores) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }
}
