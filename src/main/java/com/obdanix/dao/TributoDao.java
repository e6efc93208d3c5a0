/*
 * Looks up tax-reform data: a Tributo_reforma by its cClassTrib code, and the AliquotaIbs rate of
 * that classification for a city or for a state. Both rate lookups share one fallback. When no row
 * matches the place, they print a message and return one row of the same classification chosen
 * with LIMIT 1 and no ordering, so the fallback row is whichever the database returns first.
 */
package com.obdanix.dao;

import com.obdanix.ECF.model.AliquotaIbs;
import com.obdanix.ECF.model.Tributo_reforma;
import com.obdanix.controller.SessaoController;

public class TributoDao {
	
	
	public AliquotaIbs buscarClassificacaoPorCidade (Integer idCidade, Tributo_reforma tributoreforma) {
		
		    
		AliquotaIbs aliquota =  SessaoController.defaultDao.aliquotaIbsService.getByIDCustomQuery("Select * from aliquotaibs where id_tributo_reforma = " + tributoreforma.getId_tributo_reforma() + " and id_cidade = " + idCidade, new AliquotaIbs());
		
		// Example: for classification 5 with no row for city 42, the second query drops the city
		// filter and takes one row of classification 5. The result may still be null or empty if
		// classification 5 has no rows at all.
		if (aliquota == null || aliquota.getId_aliquotaibs() == null) {
			System.out.println("BUSCANDO A PRIMEIRA A ALIQUOTA QUE ENCONTRAR POIS NÂO ACHOU PARA O CIDADE " + idCidade);
			aliquota =  SessaoController.defaultDao.aliquotaIbsService.getByIDCustomQuery("Select * from aliquotaibs where id_tributo_reforma = " + tributoreforma.getId_tributo_reforma() + " LIMIT 1", new AliquotaIbs());	
		}
		return aliquota;
	}
	
	public AliquotaIbs buscarClassificacaoPorEstado(Integer idEstado, Tributo_reforma tributoreforma) {
		AliquotaIbs aliquota =  SessaoController.defaultDao.aliquotaIbsService.getByIDCustomQuery("Select * from aliquotaibs where id_tributo_reforma = " + tributoreforma.getId_tributo_reforma() + " and id_estado = " + idEstado, new AliquotaIbs());
		
		if (aliquota == null || aliquota.getId_aliquotaibs() == null) {
			System.out.println("BUSCANDO A PRIMEIRA A ALIQUOTA QUE ENCONTRAR POIS NÂO ACHOU PARA O ESTADO " + idEstado);
			aliquota =  SessaoController.defaultDao.aliquotaIbsService.getByIDCustomQuery("Select * from aliquotaibs where id_tributo_reforma = " + tributoreforma.getId_tributo_reforma() + " LIMIT 1", new AliquotaIbs());
		}
		return aliquota;
	}
	
	public Tributo_reforma buscarTributoReformaPorCclassTrib(String cClassTrib) {
		
		return SessaoController.defaultDao.tributoReformaService.getByIDCustomQuery("SELECT * FROM tributo_reforma c WHERE c.cclasstrib = '" + literal(cClassTrib) + "'", new Tributo_reforma());
		
	}
	
	private static String literal(String valor) {
		if (valor == null) {
			return null;
		}
		return valor.replace("\\", "\\\\").replace("'", "''");
	}

}
