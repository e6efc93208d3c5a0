/*
 * Loads a client by id through the shared session DAO, with no extra handling.
 */
package com.obdanix.service;

import com.obdanix.ECF.model.Cliente;
import com.obdanix.controller.SessaoController;

public class ClienteService {
    public static Cliente getCliente(Integer idCliente) {
        return SessaoController.defaultDao.clienteService.getByID(idCliente, new Cliente());
    }
}
