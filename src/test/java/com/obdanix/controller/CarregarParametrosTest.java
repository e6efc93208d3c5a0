/*
 * Checks the state that AmbienteTeste.carregarSessao leaves in SessaoController and OFile. This
 * covers the decoded Config.ini against its plain copy, the connection settings and the two
 * databases they open, and the terminal flags in parametrosLocais. It also covers the company, its
 * parameters and the encoded copy of that company in Metre.ini. The tests only read static state
 * that carregar sets once, so they can run in any order.
 */
package com.obdanix.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;

import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.conexao.Conexao;
import com.obdanix.teste.AmbienteTeste;

import org.ini4j.Ini;
import org.ini4j.Profile;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.sql2o.Connection;

/**
 * The session load the splash runs (SessaoController.carregarParametros): the encoded Config.ini,
 * the connection it names, the terminal flags, and the company and parameters read from the
 * database.
 */
class CarregarParametrosTest {

    /**
     * Every test below reads static fields that only this call fills.
     */
    @BeforeAll
    static void carregar() throws Exception {
        AmbienteTeste.carregarSessao();
    }

    @Test
    void configIniCodificadoTrazOQueConfigPlainDiz() throws Exception {
        // The path is relative to the working directory, so the test has to run from the project
        // root. Only keys present in the plain file are checked.
        Ini plano = new Ini(new File("src/main/chef/Config.plain.ini"));
        for (Profile.Section secao : plano.values()) {
            for (String chave : secao.keySet()) {
                // The message names section/key, so a failure points at the one entry that
                // differs.
                assertEquals(secao.get(chave), OFile.iniConfig.get(secao.getName(), chave), secao.getName() + "/" + chave);
            }
        }
    }

    @Test
    void chavesDeConexaoAbremOsBancosNomeados() {
        assertEquals("127.0.0.1", SessaoController.parametrosLocais.getIp_server());
        assertEquals("3306", SessaoController.parametrosLocais.getPort_server());
        assertEquals(Integer.valueOf(1), SessaoController.parametrosLocais.getEmpresaPrincipal());
        // getCon must open the chef schema. try-with-resources closes the sql2o connection.
        try (Connection c = SessaoController.getCon()) {
            assertEquals("chef", c.createQuery("select database()").executeScalar(String.class));
        }
        // The second connection must open the schema that getBancoReferencia names, whatever that
        // name is.
        try (Connection c = Conexao.getSql2oHomologacao().open()) {
            assertEquals(SessaoController.parametrosLocais.getBancoReferencia(), c.createQuery("select database()").executeScalar(String.class));
        }
    }

    @Test
    void flagsDoTerminal() {
        assertEquals("Caixa", SessaoController.parametrosLocais.getTipoECF());
        assertEquals("1", SessaoController.parametrosLocais.getTerminal());
        assertTrue(SessaoController.parametrosLocais.getDelivery());
        assertTrue(SessaoController.parametrosLocais.getBalcao());
        assertFalse(SessaoController.parametrosLocais.getPizzaria());
        assertEquals("m", SessaoController.parametrosLocais.getMesa_comanda());
        assertEquals(Integer.valueOf(20), SessaoController.parametrosLocais.getMaximo_itens_digitacao());
        // compareTo accepts zero at any scale, such as 0.00.
        assertEquals(0, BigDecimal.ZERO.compareTo(SessaoController.parametrosLocais.getLimite_credito_ao_cadastrar_frente()));
        assertTrue(SessaoController.parametrosLocais.getEfetuaPagamentosFornecedor());
        // the last keys Parametro.load reads: a load cut short leaves them unset
        assertEquals(Integer.valueOf(1), SessaoController.parametrosLocais.getSetor());
        assertEquals("Padrão", SessaoController.parametrosLocais.getViaEntregador());
        assertEquals("Termica", SessaoController.impressoraPadrao.getImpressora());
    }

    @Test
    void empresaEParametrosVemDoBanco() throws Exception {
        assertEquals(Integer.valueOf(1), SessaoController.empresaLogada.getId_empresa());
        // The parameter row loaded must belong to the same company as the logged-in one.
        assertEquals(SessaoController.empresaLogada.getId_empresa(), SessaoController.parametroEmpresaLogado.getId_empresa());
        assertNotNull(SessaoController.consumidorFinal.getId_cliente());
        assertFalse(SessaoController.senhasAdministradores.isEmpty());
        // Metre.ini keeps the company name, encoded, for the next splash
        Ini metre = new Ini(new File(ControllerUtils.INI_PARAM_SISTEMA));
        // The ini value is decoded with decriptografaSenha before comparing, so the file must hold
        // the encoded form.
        assertEquals(SessaoController.empresaLogada.getNome_fantasia(), CriptoUtils.decriptografaSenha(metre.get("Empresa", "nomeFantasia")));
        assertEquals(SessaoController.empresaLogada.getCnpj(), CriptoUtils.decriptografaSenha(metre.get("Empresa", "cnpj")));
    }
}
