/*
 * Round-trips a password through CriptoUtils and the login query against the test database. It
 * saves a user whose password is encoded, logs in with the same encoding, checks that a
 * case-changed password is refused and decodes the stored value back. The inserted user is removed
 * in the finally block through a root connection.
 */
package com.obdanix.ECF.Util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.Statement;

import com.obdanix.ECF.model.Usuario;
import com.obdanix.controller.SessaoController;
import com.obdanix.teste.AmbienteTeste;

import org.junit.jupiter.api.Test;

/**
 * Passwords are stored encoded; the login screen encodes what is typed and compares the text, and
 * the NFC card login decodes the stored one back.
 */
class CriptoUtilsTest {

    @Test
    void senhaGravadaConfereNoLoginEVoltaAoTexto() throws Exception {
        AmbienteTeste.carregarSessao();
        // The nanoTime suffix gives each run its own login, so a row left from an earlier run
        // cannot collide.
        String login = "cripto" + System.nanoTime();
        Usuario usuario = new Usuario();
        usuario.setId_empresa(1);
        usuario.setId_perfil(1);
        usuario.setUsuario(login);
        usuario.setNome("Teste Cripto");
        usuario.setInativo(false);
        // The accented letter makes the round trip cover text beyond plain ASCII.
        usuario.setSenha(CriptoUtils.criptografaSenha("Sénha-1"));
        Usuario gravado = SessaoController.defaultDao.usuarioService.insert(usuario);
        assertNotNull(gravado);
        try {
            Usuario logado = SessaoController.defaultDao.usuarioDao.logar(login, CriptoUtils.criptografaSenha("Sénha-1"));
            assertNotNull(logado);
            assertEquals(gravado.getId_usuario(), logado.getId_usuario());
            // Only the first letter's case differs, so this login must fail for the encoding to be
            // case-sensitive.
            assertNull(SessaoController.defaultDao.usuarioDao.logar(login, CriptoUtils.criptografaSenha("sénha-1")));
            assertEquals("Sénha-1", CriptoUtils.decriptografaSenha(logado.getSenha()));
            // the seed's user logs in with the password README gives
            assertNotNull(SessaoController.defaultDao.usuarioDao.logar("admin", CriptoUtils.criptografaSenha("admin")));
        } finally {
            try (Connection c = AmbienteTeste.root(); Statement st = c.createStatement()) {
                st.executeUpdate("delete from usuario where id_usuario = " + gravado.getId_usuario());
            }
        }
    }
}
