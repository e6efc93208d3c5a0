/*
 * Reads the logged-in company's payment methods (forma_quitacao) using Sql2o named parameters.
 * Most methods use the shared SessaoController.con inside try-with-resources, while
 * formaPixDefault opens its own connection from Conexao.getSql2o(). throwOnMappingFailure(false)
 * makes Sql2o ignore columns that have no matching Forma_quitacao property instead of failing the
 * fetch.
 */
package com.obdanix.dao;

import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.SessaoController;

import java.util.List;

import org.sql2o.Connection;

public class FormasQuitacaoDao {

	/**
	 * Only methods with usar R or A and usado_ecf = 1 qualify; executeAndFetchFirst gives the
	 * first row, or null when there is none.
	 */
	public Forma_quitacao getFormaQuitacaoByForma(String forma){
		try(Connection con = SessaoController.con) {  
			return con.createQuery("select * from forma_quitacao where usar in ('R','A') and id_empresa = :ide and usado_ecf = 1 and forma = :forma")
					  .addParameter("ide", SessaoController.empresaLogada.getId_empresa())
			          .addParameter("forma", forma)
			          .throwOnMappingFailure(false)
			          .executeAndFetchFirst(Forma_quitacao.class);
		} 
	}
	

	public List<Forma_quitacao> listarFormasTodas() {
		try(Connection con = SessaoController.con) {  
			// FIELD orders D, CC, CH, N, V, CR, CO in that sequence; any other form gets 0 and so
			// comes first in ascending order.
			return con.createQuery("select * from forma_quitacao where usar in ('R','A') " + " and id_empresa = :ide and usado_ecf = 1 order by FIELD(forma , 'D','CC','CH','N','V','CR','CO')")
					  .addParameter("ide", SessaoController.empresaLogada.getId_empresa())
			          .throwOnMappingFailure(false)
			          .executeAndFetch(Forma_quitacao.class);
		} 
	}

	
	/**
	 * Unlike the two queries above, the default lookups don't filter on usar or usado_ecf.
	 */
	public Forma_quitacao formaDinheiroDefault(){
		try(Connection con = SessaoController.con) {  
			return con.createQuery("select * from forma_quitacao where forma = 'D' and id_empresa = :ide")
					  .addParameter("ide", SessaoController.empresaLogada.getId_empresa())
			          .throwOnMappingFailure(false)
			          .executeAndFetchFirst(Forma_quitacao.class);
		}  
		
	}
	
	public Forma_quitacao formaBancoDefault(){
		try(Connection con = SessaoController.con) {  
			return con.createQuery("select * from forma_quitacao where forma = 'B' and id_empresa = :ide")
					  .addParameter("ide", SessaoController.empresaLogada.getId_empresa())
			          .throwOnMappingFailure(false)
			          .executeAndFetchFirst(Forma_quitacao.class);
		}  
		
	}
	
	
	/**
	 * Accepts either PIX or PX as the form code.
	 */
	public Forma_quitacao formaPixDefault(){
		try(Connection con = Conexao.getSql2o().open()) {  
			Forma_quitacao fq = con.createQuery("select * from forma_quitacao where (forma = 'PIX' or forma = 'PX') and id_empresa = :ide")
					  .addParameter("ide", SessaoController.empresaLogada.getId_empresa())
			          .throwOnMappingFailure(false)
			          .executeAndFetchFirst(Forma_quitacao.class);
			return fq;
			
		}  
		
	}
	
	
	public Forma_quitacao cartaoDefault(){
		try(Connection con = SessaoController.con) {  
			return con.createQuery("select * from forma_quitacao where forma = 'CC' and id_empresa = :ide")
					  .addParameter("ide", SessaoController.empresaLogada.getId_empresa())
			          .throwOnMappingFailure(false)
			          .executeAndFetchFirst(Forma_quitacao.class);
		}  
		
	}

}
