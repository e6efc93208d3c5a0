/*
 * Finds cities by name plus state abbreviation or by IBGE code, and creates a city the first time
 * a name and state lookup misses. Lookups and the first insert go through the session-wide
 * cidadeService. When the logged-in company has dados_seguros set, each new city is also inserted
 * through a second, inverse service that each CidadeDao instance creates for itself.
 */
package com.obdanix.dao;

import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.SessaoController;

public class CidadeDao {
	
	SqlMap<Cidade> cidadeServiceInverse = Conexao.createInverseService(new Cidade());
	
	public Cidade selectOrCreate(String nome, String uf) {
		Cidade cidade = SessaoController.defaultDao.cidadeService.Select("SELECT c.* FROM cidade c INNER JOIN estado uf ON c.id_estado = uf.id_estado"
				+ "  WHERE c.nome = '" + literal(nome) + "' AND uf.uf = '" + literal(uf) + "' ",new Cidade());
		// A null result and a row without an id both count as not found. The new city then takes
		// the id_estado of the state found for uf.
		if (cidade == null || cidade.getId_cidade() == null) {
			cidade = new Cidade();
			cidade.setNome(nome);
			cidade.setUf(uf);
			cidade.setId_estado(SessaoController.defaultDao.enderecoDao.pesquisaEstadoPorUF(uf).getId_estado());
			cidade = SessaoController.defaultDao.cidadeService.insert(cidade);
			if (SessaoController.empresaLogada.getDados_seguros())
				cidadeServiceInverse.insert(cidade);
		}
		
		return cidade;
	}
	
	public Cidade buscarCidadePorCodigoIBGE(String cMun) {
		
		return SessaoController.defaultDao.cidadeService.Select("SELECT * FROM cidade WHERE codigo = '" + literal(cMun) +"' "
				, new Cidade());
		
	}
	
	private static String literal(String valor) {
		if (valor == null) {
			return null;
		}
		return valor.replace("\\", "\\\\").replace("'", "''");
	}

}
