/*
 * Lists the logged-in company's level-5 chart-of-accounts entries whose modelo is not Patrimonial,
 * ordered by hierarquia, for use as cash accounts.
 */
package com.obdanix.dao;

import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.controller.SessaoController;

import java.util.List;

public class ContaCaixaDao {

	
	
	public List<Plano_contas> listarContasCaixa() {		
		return SessaoController.defaultDao.planosContaService.customSelect("Select * From plano_contas where nivel = 5  and modelo != 'Patrimonial' and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " order by hierarquia", new Plano_contas());
	}
}
