/*
 * Returns a profile's description text, selected by concatenating the id into the SQL query.
 */
package com.obdanix.service;

import com.obdanix.controller.SessaoController;

public class UsuarioService {
    public static String perfilUsuario(Integer idPerfil) {
        return SessaoController.defaultDao.perfilService.CustomQueryString("select descricao from perfil where id_perfil = " + idPerfil);
    }
}
