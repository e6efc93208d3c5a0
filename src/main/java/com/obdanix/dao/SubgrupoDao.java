/*
 * Reads subgroups for screens: full Subgrupo rows of the logged-in company sorted by description,
 * or only the description text of every subgroup, also sorted.
 */
package com.obdanix.dao;

import com.obdanix.ECF.model.Subgrupo;
import com.obdanix.controller.SessaoController;

import java.util.List;

public class SubgrupoDao {
	
	public List<Subgrupo> listaSubgrupo() {
		return SessaoController.defaultDao.subgrupoService.customSelect("select * from Subgrupo where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " order by descricao asc;", new Subgrupo());
	}
	
	public List<String> getNomeSubgrupos() {
		return SessaoController.defaultDao.grupoService.CustomQueryListString("select descricao from Subgrupo order by descricao asc");
	}
	

}
