/*
 * Lists the logged-in company's attendance groups, ordered by description. listarGrupos keeps only
 * active groups, while listarGruposLimitados returns at most limit rows without the ativo filter.
 */
package com.obdanix.dao;

import com.obdanix.ECF.model.Grupo_atendimento;
import com.obdanix.controller.SessaoController;

import java.util.List;

public class GrupoDao {

	public List<Grupo_atendimento> listarGrupos() {
		return SessaoController.defaultDao.grupoAtendimentoService.customSelect("select * from Grupo_atendimento where  id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and ativo = 1 order by descricao_grupo asc;", new Grupo_atendimento());
	}
	
	public List<Grupo_atendimento> listarGruposLimitados(int limit) {
		return SessaoController.defaultDao.grupoAtendimentoService.customSelect("select * from Grupo_atendimento where  id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " order by descricao_grupo asc limit " + limit, new Grupo_atendimento());
	}
}
