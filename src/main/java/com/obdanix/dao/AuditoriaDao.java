/*
 * Writes an audit record when an order item is cancelled. It builds an Auditoria from the item,
 * the cancelled copy and the user, stamps it with the current time, this machine's IP and host
 * name, and inserts it through the session-wide DAO.
 */
package com.obdanix.dao;

import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.util.Date;

public class AuditoriaDao {
	
	public void auditarCancelamento(Pedido_item item, Pedido_item itemCancelado, Usuario usuario) {
		Auditoria auditoria = new Auditoria();
		auditoria.setAcao("Cancelar Item");
		auditoria.setDescricao("Cancelamento do item " + item.getProduto() + " pelo usuário " + usuario.getUsuario() + "(" + usuario.getNome() + ") ");	
		auditoria.setTabela("Pedido_item");
		auditoria.setData(new Date());
		auditoria.setData_corrida(new Date());
		auditoria.setHora(new Date());
		// The user id comes from itemCancelado, not from the usuario argument, whose login and
		// name appear only in the description text.
		auditoria.setId_usuario(itemCancelado.getId_usuario());
		auditoria.setIp(SessaoController.ipMaquina);
		auditoria.setSession_id("Host: " + OUtils.getNamePC());
		SessaoController.defaultDao.auditoriaService.insert(auditoria);
	}

}
