/*
 * Inserts a neighborhood through the session's default service and, when the logged-in company has
 * secure data enabled, repeats the insert on the homologation database.
 */
package com.obdanix.dao;

import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.SessaoController;

public class BairroDao {

	
	
	SqlMap<Bairro> bairroServiceInverse = new SqlMap<>(new Bairro(), Conexao.getSql2oHomologacao());

	public Bairro insert(String nome, Integer id_cidade) {

		Bairro bairro = new Bairro();
		bairro.setNome(nome);
		bairro.setId_cidade(id_cidade);
		
		// The second insert receives the object returned by this call, not the local bairro built
		// above.
		Bairro bairroI = SessaoController.defaultDao.bairroService.insert(bairro);
		
		if(SessaoController.empresaLogada.getDados_seguros()) {
			
			bairroServiceInverse.insert(bairroI);
		}
	
		
		return bairroI ;
	}
}
