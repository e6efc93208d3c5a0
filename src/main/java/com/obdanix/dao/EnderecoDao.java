/*
 * Looks up states, cities, neighborhoods and neighborhood regions through the session's default
 * services, building SQL text whose quoted values are escaped by escaparSql. The city listing
 * reads the logged-in company's city. When pesquisaBairro's name search finds nothing, it inserts
 * a neighborhood through BairroDao and searches again. getEstadosObervableList wraps the state
 * list for JavaFX controls.
 */
package com.obdanix.dao;

import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Estado;
import com.obdanix.ECF.model.Regiao_bairro;
import com.obdanix.controller.SessaoController;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class EnderecoDao {

	// Duplica barras invertidas e aspas simples para uso dentro de literais SQL
	private static String escaparSql(String valor) {
		return valor == null ? null : valor.replace("\\", "\\\\").replace("'", "''");
	}
	
	public List<Estado> listarEstados() {
		return SessaoController.defaultDao.estadoService.customSelect("Select * from estado order by uf", new Estado());
	}
	

	public List<Cidade> listarCidades(Integer idEstado) {
		// FIELD(nome, company city) gives 1 for the logged-in company's city and 0 for the others,
		// so DESC puts that city first and the rest follow in no stated order.
		return SessaoController.defaultDao.cidadeService.customSelect("Select * from cidade where id_estado = " + idEstado + " order by field(nome,'" + escaparSql(SessaoController.defaultDao.cidadeService.getByID(SessaoController.empresaLogada.getId_cidade(), new Cidade()).getNome()) + "')  DESC", new Cidade());
	}
	
	public List<Bairro> listarBairros(Integer idCidade) {
		// Neighborhoods with an empty name are left out.
		return SessaoController.defaultDao.bairroService.customSelect("Select * from bairro where id_cidade = " + idCidade + " and nome != '' order by nome", new Bairro());
	}
	

	
	public Estado pesquisaEstadoPorUF(String uf) {
		return SessaoController.defaultDao.estadoService.getByIDCustomQuery("Select * from estado where uf = '" + escaparSql(uf) +"' ", new Estado());
	}
	
	public Estado pesquisaEstadoPorID(Integer id) {
		return SessaoController.defaultDao.estadoService.getByIDCustomQuery("Select * from estado where id_estado = " + id +" ", new Estado());
	}

	
	public Cidade pesquisaCidadePorNome(String nome, Integer estado) {
		return SessaoController.defaultDao.cidadeService.getByIDCustomQuery("Select * from cidade where id_estado = " + estado + " and nome = '" + escaparSql(nome) + "' order by nome", new Cidade());
	}
	
	public Cidade pesquisaCidadePorID(Integer id) {
		return SessaoController.defaultDao.cidadeService.getByID(id, new Cidade());
	}
	
	public Bairro pesquisaBairro(Integer idBairro) {
		return SessaoController.defaultDao.bairroService.getByID(idBairro, new Bairro());
	}

	
	public Regiao_bairro pesquisarRegiao(String bairro, String cidade) {
	    // The join matches the neighborhood and city by name rather than by id, so cities that
	    // share a name can both qualify.
	    String sql = "select rb.id_regiao_bairro, rb.id_bairro, rb.id_regiao, rb.valor_cobrado from regiao_bairro rb, bairro b, cidade c where b.id_bairro = rb.id_bairro and b.id_cidade = c.id_cidade and b.nome = '"+escaparSql(bairro)+"' and c.nome = '"+escaparSql(cidade)+"'";
	    return SessaoController.defaultDao.regiaoBairroService.getByIDCustomQuery(sql, new Regiao_bairro());

	}
	
	/**
	 * Matches any neighborhood in the city whose name contains nome. Example: "Centro" also
	 * matches "Centro Histórico".
	 */
	public Bairro pesquisaBairro(Integer id_cidade, String nome) {
		
	
		System.out.println("Select * from bairro where id_cidade = " + id_cidade + " and nome like '%" + nome + "'%" );
		Bairro bairro = SessaoController.defaultDao.bairroService.getByIDCustomQuery("Select * from bairro where id_cidade = " + id_cidade + " and nome like '%" + escaparSql(nome) + "%'", new Bairro());

		if(bairro != null) {
			return bairro;
		}else {//cria bairro
			// When nothing matches, the neighborhood is inserted and the search is repeated, and
			// the recursive call returns the inserted row once the search finds it.
			BairroDao bda = new BairroDao();
			bda.insert(nome, id_cidade);
			return pesquisaBairro(id_cidade, nome);
		}
	}
	
	
	
	public ObservableList<Estado> getEstadosObervableList(){
		ObservableList<Estado> estados = FXCollections.observableArrayList();
		estados.addAll(listarEstados());
		return estados;
	}
}
