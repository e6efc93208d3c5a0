/*
 * Seeds a state, city, neighbourhood, tax tables, two products and a closed two-item order with
 * one cash receipt through a root connection. It then points the logged-in session company and the
 * NFC-e parameters at that data and calls NFCEUtil.EmitirNFCe once in the @BeforeAll method. The
 * unsigned XML that the call leaves under DIR_XML_NFCE is parsed into the static nota, which every
 * test only reads, together with the static emitida result. Setup changes static SessaoController
 * fields, so restaurarSessao puts the saved company fields and NFC-e parameters back after all
 * tests.
 */
package com.obdanix.nfce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.JAXBElement;

import org.ini4j.Ini;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.obdanix.ECF.Pojo.NFCe.ParametrosNFCe;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.obdanix.teste.AmbienteTeste;

import br.com.swconsultoria.nfe.dom.ConfiguracoesNfe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

/**
 * The NFC-e that EmitirNFCe builds from a stored order, read from the unsigned XML it writes
 * before signing. With no A1 certificate (configNFCE null, as the session leaves it when the
 * certificate cannot be read) signing fails and nothing is sent.
 */
class NFCEUtilTest {

    /**
     * infNFe of the parsed unsigned note, shared by every test; if setup fails before it is set,
     * the tests never run against it.
     */
    private static TNFe.InfNFe nota;
    /**
     * Order id as text; it serves as the NFC-e number and to find the XML file, and the key test
     * pads it to nine digits, so 37 becomes 000000037.
     */
    private static String numero;
    private static Boolean emitida;

    /**
     * Session values replaced by setup, kept so restaurarSessao can put them back for later test
     * classes.
     */
    private static ParametrosNFCe parametroAnterior;
    private static ConfiguracoesNfe configAnterior;
    /**
     * Holds CRT, tipo_empresa and complemento in that order; restaurarSessao reads the same
     * indexes.
     */
    private static String[] empresaAnterior;
    /**
     * Holds the cidade, estado and bairro ids in that order, matching the indexes restaurarSessao
     * uses.
     */
    private static Integer[] enderecoAnterior;

    @BeforeAll
    static void emitirNotaDoPedido() throws Exception {
        // The session is loaded first because the rest of setup reads
        // SessaoController.empresaLogada and defaultDao.
        AmbienteTeste.carregarSessao();
        AmbienteTeste.iniciarJavaFx();
        int pedido;
        int cidade;
        int estado;
        int bairro;
        // Each insert returns its generated id, which the next inserts use as a foreign key; the
        // connection is closed before the order is read back through the DAO.
        try (Connection c = AmbienteTeste.root()) {
            estado = inserir(c, "insert into estado (uf, nome) values ('RJ', 'Rio de Janeiro')");
            cidade = inserir(c, "insert into cidade (id_estado, nome, uf, codigo) values (?, 'Niteroi', 'RJ', '3303302')", estado);
            bairro = inserir(c, "insert into bairro (id_cidade, nome) values (?, 'Centro')", cidade);
            int cst000 = inserir(c, "insert into cst (cst, descricao, tipo) values ('000', 'Tributada integralmente', 'CST')");
            int cst010 = inserir(c, "insert into cst (cst, descricao, tipo) values ('010', 'Tributada com ST', 'CST')");
            inserir(c, "insert into cst (cst, descricao, tipo) values ('060', 'ICMS cobrado por ST', 'CST')");
            int cfop = inserir(c, "insert into cfop (cfop) values ('5102')");
            int ncm1 = inserir(c, "insert into ncm (codigo) values ('21069090')");
            int ncm2 = inserir(c, "insert into ncm (codigo) values ('22021000')");
            int cest = inserir(c, "insert into cest (codigo) values ('0300700')");
            int un = inserir(c, "insert into unidade (nome) values ('UN')");
            // Tax 'T' with CST 000 and rate 18: the sandwich is expected to leave as ICMS00 at
            // 18%.
            int tributado = inserir(c, "insert into tributo (id_empresa, descricao, situaco_tributaria, id_cst, id_cfop_saida_dentro_uf, aliquota_icms_ecf)"
                    + " values (1, 'ICMS 18', 'T', ?, ?, 18)", cst000, cfop);
            // Tax 'F' with CST 010 and rate 0; its row carries CFOP 5102, yet the soft drink is
            // expected with CST 60 and CFOP 5405.
            int st = inserir(c, "insert into tributo (id_empresa, descricao, situaco_tributaria, id_cst, id_cfop_saida_dentro_uf, aliquota_icms_ecf)"
                    + " values (1, 'ICMS ST', 'F', ?, ?, 0)", cst010, cfop);
            // Cumulative PIS/COFINS 01 at 1.65% and 7.60%, giving 0.30 and 1.37 on the 18.00 base.
            int pisAliquota = inserir(c, "insert into tributopiscofins (id_empresa, descricao, cst_pis_saida, cst_cofins_saida, aliquota_pist_saida, aliquota_cofins_saida, excluir_icms)"
                    + " values (1, 'Cumulativo', '01', '01', 1.65, 7.60, 0)");
            // Monophasic 04 with zero rates, expected as the PISNT and COFINSNT groups.
            int pisMonofasico = inserir(c, "insert into tributopiscofins (id_empresa, descricao, cst_pis_saida, cst_cofins_saida, aliquota_pist_saida, aliquota_cofins_saida, excluir_icms)"
                    + " values (1, 'Monofasico', '04', '04', 0, 0, 0)");
            // The sandwich has a barcode, expected as cEAN; the soft drink below has none and is
            // expected as SEM GTIN, with its CEST.
            int lanche = inserir(c, "insert into produto (id_empresa, descricao, cod_barra, preco, id_tributo, id_ncm, id_unidade, id_unidade_saida, id_tributo_pis_cofins, vende)"
                    + " values (1, 'Lanche Natural', '7891000100103', 10, ?, ?, ?, ?, ?, 1)", tributado, ncm1, un, un, pisAliquota);
            int refri = inserir(c, "insert into produto (id_empresa, descricao, preco, id_tributo, id_ncm, id_cest, id_unidade, id_unidade_saida, id_tributo_pis_cofins, vende)"
                    + " values (1, 'Refrigerante Lata', 5.50, ?, ?, ?, ?, ?, ?, 1)", st, ncm2, cest, un, un, pisMonofasico);
            int cliente = inserir(c, "insert into cliente (id_empresa, nome, tipo_pessoa) values (1, 'Cliente Balcao', 'F')");
            int dinheiro = inserir(c, "insert into forma_quitacao (id_empresa, forma, descricao) values (1, 'D', 'Dinheiro')");
            // 2 x 10.00 + 1 x 5.50 = 25.50, less a 2.55 discount: 22.95 paid in cash.
            pedido = inserir(c, "insert into pedido (id_empresa, situcao, nome, tipo_pedido, id_cliente, dt_abertura, total_pedido, desconto,"
                    + " desconto_cliente, desconto_promocional, acrescimo, couvert, taxa_entrega, taxa_servico, desconto_ifood)"
                    + " values (1, 'Fechado', 'Balcao', 'B', ?, now(), 22.95, 2.55, 0, 0, 0, 0, 0, 0, 0)", cliente);
            // Each item's total is quantity times price: 2 x 10 = 20.00 here and 1 x 5.50 below.
            inserir(c, "insert into pedido_item (id_pedido, id_produto, produto, quantidade, preco, total, situacao, evento, mensagem, balanca, item_promocional, incide_taxa_servico, dt_pedido)"
                    + " values (?, ?, 'Lanche Natural', 2, 10, 20.00, 'Registrado', 'Normal', '', 0, 0, 0, now())", pedido, lanche);
            inserir(c, "insert into pedido_item (id_pedido, id_produto, produto, quantidade, preco, total, situacao, evento, mensagem, balanca, item_promocional, incide_taxa_servico, dt_pedido)"
                    + " values (?, ?, 'Refrigerante Lata', 1, 5.50, 5.50, 'Registrado', 'Normal', '', 0, 0, 0, now())", pedido, refri);
            // The single cash receipt equals total_pedido, so the vPag sum equals vNF in the
            // totals test.
            inserir(c, "insert into pedido_recebimento (id_pedido, id_empresa, dt_recebimento, valor_recebido, id_forma_quitacao) values (?, 1, now(), 22.95, ?)", pedido, dinheiro);
        }

        // Regime normal company with a complete address, as the issuer block needs it.
        Empresa e = SessaoController.empresaLogada;
        // Captured before any setter runs, so the @AfterAll method restores the real session
        // values.
        empresaAnterior = new String[]{e.getCRT(), e.getTipo_empresa(), e.getComplemento()};
        enderecoAnterior = new Integer[]{e.getId_cidade(), e.getId_estado(), e.getId_bairro()};
        e.setCRT("3");
        e.setTipo_empresa("N");
        e.setComplemento("Loja 1");
        e.setId_cidade(cidade);
        e.setId_estado(estado);
        e.setId_bairro(bairro);

        // NFCe.ini of a terminal in homologation, normal emission, whose certificate cannot be read.
        File ini = Files.createTempFile("NFCe", ".ini").toFile();
        // A homologation terminal, series 1, emission type 1; the certificate path points at a
        // .pfx beside the temp file that the test never creates.
        Files.write(ini.toPath(), ("[Configuracao]\nativo = true\ncertificado = " + ini.getParent() + "/sem-certificado.pfx\nsenha = 1234\n"
                + "ambiente = 2\nserie = 1\nultimaNFe = 1\ntipoEmissao = 1\nestado = Rio de Janeiro\nvalidar = false\n").getBytes("UTF-8"));
        parametroAnterior = SessaoController.parametroNFCE;
        configAnterior = SessaoController.configNFCE;
        SessaoController.parametroNFCE = new ParametrosNFCe(new Ini(ini));
        // No A1 configuration, so the note is built and written but cannot be signed.
        SessaoController.configNFCE = null;

        numero = String.valueOf(pedido);
        // The order is reloaded through the service, so EmitirNFCe receives the stored row with
        // its totals and discount.
        Pedido p = SessaoController.defaultDao.pedidoService.getByID(pedido, new Pedido());
        NFCEUtil.setOffLabel(true);
        emitida = NFCEUtil.EmitirNFCe(p, numero, SessaoController.defaultDao.pedidoDao.carregarRecebimentos(pedido), null, true, null, null);

        Path xml;
        // The whole XML folder tree is walked; the try closes the stream's directory handles.
        try (Stream<Path> arquivos = Files.walk(Paths.get(ControllerUtils.DIR_XML_NFCE))) {
            // Series 1 in the name matches serie in the ini; if several files match, the first one
            // the walk yields is used.
            xml = arquivos.filter(a -> a.getFileName().toString().endsWith("NOTA_" + numero + "_SERIE_1_Temp.xml")).findFirst().orElse(null);
        }
        assertNotNull(xml, "EmitirNFCe wrote no unsigned XML");
        // The unsigned file is read as a TNfeProc and its infNFe taken.
        nota = XmlNfeUtil.xmlToObject(new String(Files.readAllBytes(xml), "UTF-8"), TNfeProc.class).getNFe().getInfNFe();
    }

    @AfterAll
    static void restaurarSessao() {
        NFCEUtil.setOffLabel(false);
        SessaoController.parametroNFCE = parametroAnterior;
        SessaoController.configNFCE = configAnterior;
        Empresa e = SessaoController.empresaLogada;
        // Null when setup failed before the values were saved; nothing was changed then, so
        // nothing is restored.
        if (empresaAnterior != null) {
            e.setCRT(empresaAnterior[0]);
            e.setTipo_empresa(empresaAnterior[1]);
            e.setComplemento(empresaAnterior[2]);
            e.setId_cidade(enderecoAnterior[0]);
            e.setId_estado(enderecoAnterior[1]);
            e.setId_bairro(enderecoAnterior[2]);
        }
    }

    /** Without a certificate the note is built but not signed, so it is reported as not emitted. */
    @Test
    void semCertificadoANotaNaoEEmitida() {
        assertFalse(emitida);
    }

    /** 44 digits: cUF, AAMM, CNPJ, model 65, series, number, tpEmis, cNF and the mod-11 digit. */
    @Test
    void chaveDeAcessoTem44DigitosEDigitoModulo11() {
        // The Id attribute is "NFe" followed by the 44-digit key.
        assertTrue(nota.getId().startsWith("NFe"));
        String chave = nota.getId().substring(3);
        assertTrue(chave.matches("\\d{44}"), chave);
        // Key parts in order: 33, yyMM of the current date, issuer CNPJ, model 65, series 001, the
        // number padded to nine digits, tpEmis 1 as in the ini, then cNF and cDV as written in the
        // note.
        assertEquals("33" + new SimpleDateFormat("yyMM").format(new Date()) + "27865757000102" + "65" + "001"
                + String.format("%09d", Integer.parseInt(numero)) + "1" + nota.getIde().getCNF() + nota.getIde().getCDV(), chave);
        // Weights 2 to 9 repeat from the rightmost of the first 43 digits: i = 0 weights character
        // 42 by 2, i = 7 weights character 35 by 9, i = 8 starts again at 2.
        int soma = 0;
        for (int i = 0; i < 43; i++) {
            soma += (chave.charAt(42 - i) - '0') * (2 + i % 8);
        }
        // A remainder of 0 or 1 gives digit 0; otherwise 11 minus the remainder, so a remainder of
        // 5 gives 6.
        int dv = soma % 11 < 2 ? 0 : 11 - soma % 11;
        assertEquals(String.valueOf(dv), chave.substring(43));
        assertEquals("27865757000102", nota.getEmit().getCNPJ());
        assertEquals(numero, nota.getIde().getNNF());
    }

    /**
     * The 2.55 discount is shared by item total (2.00 and 0.55); the CST 000 item gets ICMS00 at
     * 18% of vProd - vDesc and PIS/COFINS 01 at 1.65%/7.60%; the CST 010 item leaves as 060 with
     * CFOP 5405 and its monophasic PIS/COFINS 04 as not taxed.
     */
    @Test
    void itensLevamOsImpostosDoTributoDoProduto() {
        List<Det> det = nota.getDet();
        assertEquals(2, det.size());
        // The test expects the soft drink at index 0 and the sandwich at 1, the reverse of
        // insertion; another item order in the note breaks these lookups.
        Det refri = det.get(0);
        Det lanche = det.get(1);

        assertEquals("20.00", lanche.getProd().getVProd());
        // The discount share is 20.00 / 25.50 x 2.55 = 2.00; the soft drink's is 5.50 / 25.50 x
        // 2.55 = 0.55.
        assertEquals("2.00", lanche.getProd().getVDesc());
        assertEquals("5102", lanche.getProd().getCFOP());
        assertEquals("21069090", lanche.getProd().getNCM());
        assertEquals("7891000100103", lanche.getProd().getCEAN());
        TNFe.InfNFe.Det.Imposto.ICMS icms = imposto(lanche, TNFe.InfNFe.Det.Imposto.ICMS.class);
        assertNotNull(icms.getICMS00());
        // Base 20.00 - 2.00 = 18.00; 18% of it is 3.24.
        assertEquals("18.00", icms.getICMS00().getVBC());
        assertEquals("18.00", icms.getICMS00().getPICMS());
        assertEquals("3.24", icms.getICMS00().getVICMS());
        TNFe.InfNFe.Det.Imposto.PIS pis = imposto(lanche, TNFe.InfNFe.Det.Imposto.PIS.class);
        assertEquals("18.00", pis.getPISAliq().getVBC());
        // 18.00 x 1.65% = 0.297, written as 0.30; COFINS 18.00 x 7.60% = 1.368, written as 1.37.
        assertEquals("0.30", pis.getPISAliq().getVPIS());
        assertEquals("1.37", imposto(lanche, TNFe.InfNFe.Det.Imposto.COFINS.class).getCOFINSAliq().getVCOFINS());

        assertEquals("5.50", refri.getProd().getVProd());
        assertEquals("0.55", refri.getProd().getVDesc());
        assertEquals("5405", refri.getProd().getCFOP());
        assertEquals("0300700", refri.getProd().getCEST());
        assertEquals("SEM GTIN", refri.getProd().getCEAN());
        assertEquals("60", imposto(refri, TNFe.InfNFe.Det.Imposto.ICMS.class).getICMS60().getCST());
        assertEquals("04", imposto(refri, TNFe.InfNFe.Det.Imposto.PIS.class).getPISNT().getCST());
        assertEquals("04", imposto(refri, TNFe.InfNFe.Det.Imposto.COFINS.class).getCOFINSNT().getCST());
    }

    /** Totals: products 25.50 less 2.55 gives vNF 22.95, equal to the cash payment; tax sums. */
    @Test
    void totaisSomamItensDescontoEImpostos() {
        TNFe.InfNFe.Total.ICMSTot t = nota.getTotal().getICMSTot();
        assertEquals("25.50", t.getVProd());
        assertEquals("2.55", t.getVDesc());
        assertEquals("22.95", t.getVNF());
        assertEquals("18.00", t.getVBC());
        assertEquals("3.24", t.getVICMS());
        assertEquals("0.30", t.getVPIS());
        assertEquals("1.37", t.getVCOFINS());
        // compareTo ignores scale, so 22.95 and 22.950 count as equal; every detPag entry is
        // summed.
        assertEquals(0, new BigDecimal(t.getVNF()).compareTo(
                nota.getPag().getDetPag().stream().map(d -> new BigDecimal(d.getVPag())).reduce(BigDecimal.ZERO, BigDecimal::add)));
        // The cash forma_quitacao, forma 'D', is expected as tPag 01.
        assertEquals("01", nota.getPag().getDetPag().get(0).getTPag());
    }

    /**
     * The Imposto content list mixes JAXBElement wrappers and plain objects; values are unwrapped
     * and filtered by type, and a missing or repeated group fails with the type's simple name.
     */
    private static <T> T imposto(Det det, Class<T> tipo) {
        List<Object> grupos = det.getImposto().getContent().stream()
                .map(o -> o instanceof JAXBElement ? ((JAXBElement<?>) o).getValue() : o)
                .filter(tipo::isInstance).collect(Collectors.toList());
        assertEquals(1, grupos.size(), tipo.getSimpleName());
        return tipo.cast(grupos.get(0));
    }

    /**
     * Binds the values to the placeholders 1-based, runs the insert and returns the first column
     * of the first generated-key row, the new row's id.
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
