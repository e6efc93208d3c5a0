package com.obdanix.dao;

import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.controller.SessaoController;

import java.util.List;

import org.sql2o.Connection;

/**
 * Consultas de usuários e perfis. As listas trazem só usuários ativos da empresa logada, em ordem
 * de nome; o tipo do usuário vem da descrição do seu perfil ("Garçom", "Gerente", "Caixa",
 * "Administrador"...).
 */
public class UsuarioDao {

	private static final String ATIVOS_DA_EMPRESA = " u.inativo = 0 and u.id_empresa = :ide ";

	/**
	 * Usuário pelo código digitado (id) ou pelo login, com a senha já criptografada como gravada;
	 * null quando não confere.
	 */
	public Usuario logar(String usuario, String senha) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select * from usuario u where (u.id_usuario = :usuario or u.usuario = :usuario)"
					+ " and u.senha = :senha and u.inativo = 0 limit 1")
					.addParameter("usuario", usuario)
					.addParameter("senha", senha)
					.throwOnMappingFailure(false)
					.executeAndFetchFirst(Usuario.class);
		}
	}

	/**
	 * null quando não há usuário com o id.
	 */
	public Usuario usuarioPorID(Integer idUsuario) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select * from usuario u where u.id_usuario = :id")
					.addParameter("id", idUsuario)
					.throwOnMappingFailure(false)
					.executeAndFetchFirst(Usuario.class);
		}
	}

	/**
	 * Nome do usuário, para exibição.
	 */
	public String getUsuarioByID(Integer idUsuario) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select u.nome from usuario u where u.id_usuario = :id")
					.addParameter("id", idUsuario)
					.executeScalar(String.class);
		}
	}

	/**
	 * Usuário do cartão RFID; sem cartão vinculado, um Usuario vazio (id null).
	 */
	public Usuario getUsuarioByRFID(String numeroRfid) {
		try (Connection con = SessaoController.getCon()) {
			Usuario usuario = con.createQuery("select * from usuario u where u.numero_rfid = :rfid limit 1")
					.addParameter("rfid", numeroRfid)
					.throwOnMappingFailure(false)
					.executeAndFetchFirst(Usuario.class);
			return usuario == null ? new Usuario() : usuario;
		}
	}

	public Perfil perfilByID(Integer idPerfil) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select * from perfil where id_perfil = :id")
					.addParameter("id", idPerfil)
					.throwOnMappingFailure(false)
					.executeAndFetchFirst(Perfil.class);
		}
	}

	public String perfilNomeByID(Integer idPerfil) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select descricao from perfil where id_perfil = :id")
					.addParameter("id", idPerfil)
					.executeScalar(String.class);
		}
	}

	/**
	 * Operadores de caixa: usuários cujo perfil tem acesso à frente de caixa.
	 */
	public List<Usuario> listarCaixas() {
		return listar("select u.* from usuario u inner join perfil p on p.id_perfil = u.id_perfil inner join acesso a on a.id_acesso = p.id_acesso"
				+ " where a.financeiro_frente_caixa = 1 and" + ATIVOS_DA_EMPRESA + "order by u.nome");
	}

	/**
	 * Quem atende mesas: perfis "Garçom" e "Gerente".
	 */
	public List<Usuario> listarGarcons() {
		return listar("select u.* from usuario u inner join perfil p on p.id_perfil = u.id_perfil"
				+ " where p.descricao in ('Garçom','Gerente') and" + ATIVOS_DA_EMPRESA + "order by u.nome");
	}

	/**
	 * Só o perfil "Garçom".
	 */
	public List<Usuario> listarApenasGarcons() {
		return listar("select u.* from usuario u inner join perfil p on p.id_perfil = u.id_perfil"
				+ " where p.descricao = 'Garçom' and" + ATIVOS_DA_EMPRESA + "order by u.nome");
	}

	/**
	 * Todos os usuários que podem se identificar no terminal, de qualquer perfil; o usuário 1 (o
	 * do sistema) fica de fora, como na digitação do código.
	 */
	public List<Usuario> listarGarconsTerminal() {
		return listar("select u.* from usuario u where u.id_usuario <> 1 and" + ATIVOS_DA_EMPRESA + "order by u.nome");
	}

	private List<Usuario> listar(String sql) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery(sql)
					.addParameter("ide", SessaoController.empresaLogada.getId_empresa())
					.throwOnMappingFailure(false)
					.executeAndFetch(Usuario.class);
		}
	}
}
