/*
 * Checks three PAF-ECF outputs against rows written straight into the test database. The
 * @BeforeAll step inserts one ECF, a Redução Z with a totalizador, a product, a customer and one
 * cupom with an item and a payment, and keeps the ECF, reduction and product ids in static fields.
 * The tests build the expected text from those ids. The Anexo IV test compares whole fixed-width
 * lines, the Bloco X test reads fields back from the XML through XPath, and the Sintegra test
 * writes its own file and parses it.
 */
package com.obdanix.ECF.controlador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.model.Identificacao_ecf;
import com.obdanix.ECF.model.Reducao_z;
import com.obdanix.ECF.modelo.sintegra.Dados60I;
import com.obdanix.ECF.modelo.sintegra.Dados60M;
import com.obdanix.ECF.modelo.sintegra.Sintegra;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MenuFiscalUtil;
import com.obdanix.teste.AmbienteTeste;

/**
 * PAF-ECF files from known rows: the Anexo IV records of a Redução Z and a cupom fiscal (fixed
 * width, CRLF), the Bloco X XML of the Redução Z, and the Sintegra file read back from the ECF.
 */
class PAFTest {

    /**
     * Used as the SQL date of the inserted rows and as the Anexo IV period, and appears as
     * 20010315 in the expected records.
     */
    private static final String DIA = "2001-03-15";
    /** Série (20), MF adicional (1), modelo (20) and número do usuário (2) of the ECF. */
    private static final String ECF = "BE091010100011223344" + "A" + String.format("%-20s", "MP-4000 TH FI") + "01";

    private static int ecf;
    private static int reducao;
    private static int produto;

    @BeforeAll
    static void inserirMovimentoDoEcf() throws Exception {
        AmbienteTeste.carregarSessao();
        try (Connection c = AmbienteTeste.root()) {
            // These values give the ECF prefix of the records: the série, MF adicional A, the
            // model padded to 20 and numero_ecf 1 written as 01.
            ecf = inserir(c, "insert into identificacao_ecf (id_empresa, serie_ecf, mf_adicional, tipo, marca, modelo, versao_sb, numero_ecf,"
                    + " dt_instalacao_sb, hora_instalacao_sb, razao_sh, nome_paf_ecf, versao_paf_ecf, cnpj_sh, num_laudo_paf, versao_er)"
                    + " values (1, 'BE091010100011223344', 'A', 'ECF-IF', 'BEMATECH', 'MP-4000 TH FI', '01.00.02', 1,"
                    + " '2000-01-10', '08:00:00', 'Desenvolvedora Ltda', 'Sistema PAF', '1.0', '11.222.333/0001-81', 'ABC1234', '01.12')");
            // The Bloco X filters the cupons by ECF: the reduction's id must differ from the ECF's
            // for the filter to show which one it compares.
            do {
                // Each repeated pass leaves one more reduction row for the same ECF; only the last
                // id is kept.
                reducao = inserir(c, "insert into reducao_z (id_empresa, id_ecf, crz, coo, cro, dt_movimento, dt_emissao, hr_emissa, venda_bruta, grande_total)"
                        + " values (1, ?, '0123', '4567', '2', ?, ?, '23:59:59', 30.00, 987.65)", ecf, DIA, DIA);
            } while (reducao == ecf);
            // This totalizador of 30.00 feeds both the R03 record and the TotalizadorParcial of
            // the Bloco X.
            inserir(c, "insert into totalizador (descricao, valor, id_empresa, id_ecf, id_reducao_z) values ('01T1800', 30.00, 1, ?, ?)", ecf, reducao);
            // Price 15 reappears as 00001500 in R05 and as 15,00 in the Bloco X.
            produto = inserir(c, "insert into produto (id_empresa, descricao, preco, tipo_item_sped, vende) values (1, 'Lanche Natural', 15, '00', 0)");
            // The CPF reaches R04 as its digits zero-padded to 14, 00012345678909.
            int cliente = inserir(c, "insert into cliente (id_empresa, nome, tipo_pessoa, cgcpf) values (1, 'Maria da Silva', 'F', '123.456.789-09')");
            // Subtotal 30.00 paid with 50.00 and 20.00 of change; the ccf and coo reappear widened
            // to nine digits in R04 and R05.
            int cupom = inserir(c, "insert into cupom_fiscal (id_empresa, id_identificacao_ecf, id_cliente, ccf, coo, data, hora, subtotal, desconto, acrescimo,"
                    + " totalpago, troco, cancelado) values (1, ?, ?, '000321', '004568', ?, '12:30:00', 30.00, 0, 0, 50.00, 20.00, 0)", ecf, cliente, DIA);
            // codigo is the product id as text, so R05's 14-wide code and the Bloco X Codigo both
            // equal the product id; quantity 2 shows as 0000200 in R05.
            inserir(c, "insert into cupom_item (id_cupom, id_produto, ordem, codigo, descricao, quantidade, preco, desconto, acrescimo, tributacao,"
                    + " totalliquido, unidade, cancelado) values (?, ?, '1', ?, 'Lanche Natural', 2, 15, 0, 0, '01T1800', 30.00, 'UN', 0)",
                    cupom, produto, String.valueOf(produto));
            inserir(c, "insert into cupom_fiscal_totalizador (id_cupom_fiscal, descricao_pagamento, tipo_documento, valor) values (?, 'Dinheiro', 1, 50.00)", cupom);
        }
        // createDirectories does nothing when the directory already exists, so reruns do not fail
        // here.
        Files.createDirectories(Paths.get(ControllerUtils.DIR_AUTENTICADOS));
    }

    /** Anexo IV as MenuFiscalUtil.getAnexoIV writes it: R02/R03 of the Z, R04/R05 of the cupom. */
    @Test
    void anexoIVGravaReducaoECupomEmCamposDeTamanhoFixo() throws Exception {
        java.util.Date dia = new SimpleDateFormat("yyyy-MM-dd").parse(DIA);
        // gerarAnexoIV returns the directory the file was written to; the file is read back as
        // ISO-8859-1.
        String dir = PAF.gerarAnexoIV(new MenuFiscalUtil().retornaAnexoIV(dia, dia, String.valueOf(ecf), "", false), "AnexoIV_" + ecf + ".txt");
        String texto = new String(Files.readAllBytes(Paths.get(dir, "AnexoIV_" + ecf + ".txt")), StandardCharsets.ISO_8859_1);
        // The trailing CRLF shows the last record is terminated too; split then drops the empty
        // tail.
        assertTrue(texto.endsWith("\r\n"));
        List<String> linhas = Arrays.asList(texto.split("\r\n"));

        // Built from the inserted Z: crz 0123 becomes 000123, coo 4567 becomes 000004567, cro 2
        // becomes 000002 and venda_bruta 30.00 becomes 00000000003000.
        String r02 = "R02" + ECF + "000123" + "000004567" + "000002" + "20010315" + "20010315" + "235959" + "00000000003000" + "N";
        String r03 = "R03" + ECF + "000123" + "01T1800" + "0000000003000";
        String r04 = "R04" + ECF + "000000321" + "000004568" + "20010315" + "00000000003000" + "0000000000000" + "V" + "0000000000000" + "V"
                + "00000000003000" + "N" + "0000000000000" + " " + String.format("%-40s", "Maria da Silva") + "00012345678909";
        String r05 = "R05" + ECF + "000004568" + "000000321" + "001" + String.format("%-14s", produto) + String.format("%-100s", "Lanche Natural")
                + "0000200" + "UN " + "00001500" + "00000000" + "00000000" + "00000000003000" + "01T1800" + "N" + "0000000"
                + "0000000000000" + "0000000000000" + "T" + "T" + "2" + "2";
        // Whole-line matches mean any change in one field's width or padding fails the test.
        assertTrue(linhas.contains(r02), "R02 of the Redução Z");
        assertTrue(linhas.contains(r03), "R03 of its totalizador");
        assertTrue(linhas.contains(r04), "R04 of the cupom");
        assertTrue(linhas.contains(r05), "R05 of the cupom's item");
    }

    /** Bloco X of the Redução Z, as FiscoRZController builds it: counters, values and products. */
    @Test
    void blocoXDaReducaoZListaOsProdutosDoTotalizador() throws Exception {
        Reducao_z rz = SessaoController.defaultDao.reducao_ZService.getByID(reducao, new Reducao_z());
        Identificacao_ecf id = SessaoController.defaultDao.identificacaoECFService.getByID(ecf, new Identificacao_ecf());
        // retorno[0] is the XML text and retorno[1] the path of the written file, as the asserts
        // use them.
        String[] retorno = MenuFiscalUtil.geraXMLReducaoZ(rz, SessaoController.empresaLogada, id);

        assertTrue(new File(retorno[1]).exists());
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(retorno[0])));
        XPath x = XPathFactory.newInstance().newXPath();
        String dados = "/ReducaoZ/Mensagem/Ecf/DadosReducaoZ/";
        assertEquals("BE091010100011223344", x.evaluate("/ReducaoZ/Mensagem/Ecf/NumeroFabricacao", doc));
        // The Cnpj comes from the logged company in the session AmbienteTeste loads, not from the
        // rows inserted here.
        assertEquals("27865757000102", x.evaluate("/ReducaoZ/Mensagem/Estabelecimento/Cnpj", doc));
        assertEquals("0123", x.evaluate(dados + "CRZ", doc));
        assertEquals("4567", x.evaluate(dados + "COO", doc));
        assertEquals("2001-03-15", x.evaluate(dados + "DataReferencia", doc));
        // Amounts are written with a decimal comma: venda_bruta 30.00 becomes 30,00.
        assertEquals("30,00", x.evaluate(dados + "VendaBrutaDiaria", doc));
        assertEquals("987,65", x.evaluate(dados + "GT", doc));
        // The predicate picks the totalizador by its Nome, whatever its position among the
        // parciais.
        String totalizador = dados + "TotalizadoresParciais/TotalizadorParcial[Nome='01T1800']/";
        assertEquals("30,00", x.evaluate(totalizador + "Valor", doc));
        assertEquals(String.valueOf(produto), x.evaluate(totalizador + "ProdutosServicos/Produto/Codigo", doc));
        // The quantity appears as 2, without decimals, while the unit value carries two.
        assertEquals("2", x.evaluate(totalizador + "ProdutosServicos/Produto/Quantidade", doc));
        assertEquals("15,00", x.evaluate(totalizador + "ProdutosServicos/Produto/ValorUnitario", doc));
    }

    /** Sintegra of the ECF (Convênio 57/95): 60A and 60I go under the 60M of their day and série. */
    @Test
    void sintegraDoEcfAgrupaAnaliticoEItensNoMestreDoDia() throws Exception {
        // The série is padded to 20 characters, as in the records below.
        String serie = String.format("%-20s", "BE091010100011223344");
        File arquivo = File.createTempFile("Sintegra", ".txt");
        // Two 60M masters for the 14th and 15th, then a 60A and a 60I dated the 15th and one 75;
        // the trailing spaces fill each record to its width.
        Files.write(arquivo.toPath(), Arrays.asList(
                "60M20010314" + serie + "001" + "2D" + "004550" + "004559" + "000122" + "214" + "0000000000001000" + "0000000000095765" + String.format("%37s", ""),
                "60M20010315" + serie + "001" + "2D" + "004560" + "004570" + "000123" + "215" + "0000000000003000" + "0000000000098765" + String.format("%37s", ""),
                "60A20010315" + serie + "1800" + "000000003000" + String.format("%79s", ""),
                "60I20010315" + serie + "2D" + "004568" + "001" + String.format("%-14s", "123") + "0000000002000" + "0000000003000"
                        + "000000003000" + "1800" + "000000000540" + String.format("%16s", ""),
                "75" + "20010301" + "20010331" + String.format("%-14s", "123") + "21069090" + String.format("%-53s", "LANCHE NATURAL") + "UN    "),
                StandardCharsets.ISO_8859_1);

        Sintegra s = new PAF().convertSintegraToObject(arquivo);
        assertEquals(2, s.getDados60M().size());
        // Index 1 is the 15th's master, following file order.
        Dados60M z = s.getDados60M().get(1);
        assertEquals("BE091010100011223344", z.getSerie());
        assertEquals(4560, z.getCooInicial());
        assertEquals(4570, z.getCooFinal());
        assertEquals(123, z.getCrz());
        assertEquals(215, z.getCro());
        // Amounts are read as whole numbers of cents, e.g. 0000000000003000 gives 3000 and
        // 0000000000098765 gives 98765.
        assertEquals(3000L, z.getValorBruto());
        assertEquals(98765L, z.getValorGeral());
        // The 14th's master stays empty, because the 60A and 60I match only the master of their
        // own day and série.
        assertTrue(s.getDados60M().get(0).getDados60A().isEmpty() && s.getDados60M().get(0).getDados60I().isEmpty());
        assertEquals("1800", z.getDados60A().get(0).getTotalizador());
        assertEquals(3000L, z.getDados60A().get(0).getValor());
        Dados60I item = z.getDados60I().get(0);
        assertEquals(4568, item.getCoo());
        assertEquals(1, item.getItem());
        assertEquals("123", item.getCodigo());
        // The quantity field 0000000002000 is read as the integer 2000, with no decimal scaling.
        assertEquals(2000L, item.getQtd());
        assertEquals(3000L, item.getLiquido());
        assertEquals("1800", item.getTributacao());
        assertEquals("123", s.getDados75().get(0).getCodigo());
        assertEquals("21069090", s.getDados75().get(0).getNcm());
        assertEquals("LANCHE NATURAL", s.getDados75().get(0).getDescricao());
        // The unit field UN plus four spaces is read back trimmed to UN.
        assertEquals("UN", s.getDados75().get(0).getUnd());
    }

    /**
     * Binds valores in order to the placeholders and returns the first generated key, which each
     * caller takes as the new row's id.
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
