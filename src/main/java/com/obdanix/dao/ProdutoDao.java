package com.obdanix.dao;

import com.obdanix.ECF.model.Ficha_tecnica;
import com.obdanix.ECF.model.Grupo_atendimento;
import com.obdanix.ECF.model.Grupo_montagem_produto;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Produto_montagem;
import com.obdanix.ECF.model.Sabor_pizza;
import com.obdanix.controller.SessaoController;
import com.obdanix.pojo.TamanhoPizza;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.sql2o.Connection;

/**
 * Consultas de produtos para as telas de venda. "À venda" é vende = 1 e inativo = 0; as listas
 * saem em ordem de descrição.
 */
public class ProdutoDao {

	private static final String A_VENDA = " p.vende = 1 and p.inativo = 0 ";

	public Produto produtoPorID(Integer idProduto) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select * from produto p where p.id_produto = :id")
					.addParameter("id", idProduto)
					.throwOnMappingFailure(false)
					.executeAndFetchFirst(Produto.class);
		}
	}

	public String getDescricao(Integer idProduto) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select p.descricao from produto p where p.id_produto = :id")
					.addParameter("id", idProduto)
					.executeScalar(String.class);
		}
	}

	public String getEvento(Integer idProduto) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select p.evento from produto p where p.id_produto = :id")
					.addParameter("id", idProduto)
					.executeScalar(String.class);
		}
	}

	public BigDecimal getPreco(Integer idProduto) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select p.preco from produto p where p.id_produto = :id")
					.addParameter("id", idProduto)
					.executeScalar(BigDecimal.class);
		}
	}

	/**
	 * Nome da unidade de venda (id_unidade_saida) do produto, como "KG" ou "UN".
	 */
	public String getUnidadeMedidade(Integer idProduto) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select u.nome from produto p inner join unidade u on u.id_unidade = p.id_unidade_saida where p.id_produto = :id")
					.addParameter("id", idProduto)
					.executeScalar(String.class);
		}
	}

	/**
	 * Produto sem a marca de taxa de serviço (null) não tem taxa.
	 */
	public Boolean isIncideTaxaServico(Integer idProduto) {
		try (Connection con = SessaoController.getCon()) {
			Boolean incide = con.createQuery("select p.incide_taxa_servico from produto p where p.id_produto = :id")
					.addParameter("id", idProduto)
					.executeScalar(Boolean.class);
			return Boolean.TRUE.equals(incide);
		}
	}

	/**
	 * Produto vendido por peso.
	 */
	public Boolean isBalanca(Integer idProduto) {
		try (Connection con = SessaoController.getCon()) {
			Boolean balanca = con.createQuery("select p.balanca from produto p where p.id_produto = :id")
					.addParameter("id", idProduto)
					.executeScalar(Boolean.class);
			return Boolean.TRUE.equals(balanca);
		}
	}

	/**
	 * Produto pesado diretamente numa balança do terminal: vendido por peso e com a balança de
	 * pesagem (balanca_pesagem) indicada.
	 */
	public boolean isBalancaDirect(Integer idProduto) {
		try (Connection con = SessaoController.getCon()) {
			Integer qtde = con.createQuery("select count(*) from produto p where p.id_produto = :id and p.balanca = 1"
					+ " and p.balanca_pesagem is not null and p.balanca_pesagem <> ''")
					.addParameter("id", idProduto)
					.executeScalar(Integer.class);
			return qtde != null && qtde > 0;
		}
	}

	/**
	 * Procura pelo código do produto (referencia) ou pelo código de barras, os dois códigos que
	 * vão para a balança; a referência tem preferência. Devolve null quando não há produto ativo.
	 */
	public Produto getByCodigoInterno(String codigo) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select * from produto p where (p.referencia = :codigo or p.cod_barra = :codigo) and p.inativo = 0"
					+ " order by (p.referencia = :codigo) desc limit 1")
					.addParameter("codigo", codigo)
					.throwOnMappingFailure(false)
					.executeAndFetchFirst(Produto.class);
		}
	}

	public Produto getByDescricao(String descricao) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select * from produto p where p.descricao = :descricao and p.inativo = 0 limit 1")
					.addParameter("descricao", descricao)
					.throwOnMappingFailure(false)
					.executeAndFetchFirst(Produto.class);
		}
	}

	/**
	 * Produtos à venda cuja descrição começa pelo texto, sem diferenciar maiúsculas.
	 */
	public List<Produto> getByDescricaoList(String texto) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select * from produto p where" + A_VENDA + "and lower(p.descricao) like :texto order by p.descricao")
					.addParameter("texto", texto.toLowerCase() + "%")
					.throwOnMappingFailure(false)
					.executeAndFetch(Produto.class);
		}
	}

	public List<Produto> listarProdutosVendeDireto() {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select * from produto p where" + A_VENDA + "order by p.descricao")
					.throwOnMappingFailure(false)
					.executeAndFetch(Produto.class);
		}
	}

	/**
	 * Produtos do grupo de atendimento (grupo_atendimento_produtos).
	 */
	public List<Produto> listarProdutos(Grupo_atendimento grupo) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select p.* from produto p inner join grupo_atendimento_produtos gap on gap.id_produto = p.id_produto"
					+ " where gap.id_grupo_atendimento = :grupo and" + A_VENDA + "order by p.descricao")
					.addParameter("grupo", grupo.getId_grupo_atendimento())
					.throwOnMappingFailure(false)
					.executeAndFetch(Produto.class);
		}
	}

	/**
	 * Produtos de tela do terminal: as referências de produtos_em_tela do Config.ini ("A, B, C"),
	 * na ordem em que foram escolhidas. Erros de banco chegam ao chamador.
	 */
	public List<Produto> listarProdutosByParametro() {
		List<String> referencias = Arrays.stream(SessaoController.parametrosLocais.getProdutos_em_tela().split(","))
				.map(String::trim).filter(r -> !r.isEmpty()).collect(Collectors.toList());
		if (referencias.isEmpty()) {
			return new ArrayList<>();
		}
		try (Connection con = SessaoController.getCon()) {
			List<Produto> lista = con.createQuery("select * from produto p where p.referencia in (:referencias) and" + A_VENDA)
					.addParameter("referencias", referencias)
					.throwOnMappingFailure(false)
					.executeAndFetch(Produto.class);
			lista.sort((a, b) -> Integer.compare(referencias.indexOf(a.getReferencia()), referencias.indexOf(b.getReferencia())));
			return lista;
		}
	}

	/**
	 * Recebe os ids já entre aspas e separados por vírgula ("'1','2'"), como o chamador monta.
	 */
	public List<Produto> listarProdutosPorIds(String ids) {
		List<Integer> lista = Arrays.stream(ids.split(",")).map(i -> i.replace("'", "").trim()).filter(i -> !i.isEmpty())
				.map(Integer::valueOf).collect(Collectors.toList());
		if (lista.isEmpty()) {
			return new ArrayList<>();
		}
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select * from produto p where p.id_produto in (:ids)")
					.addParameter("ids", lista)
					.throwOnMappingFailure(false)
					.executeAndFetch(Produto.class);
		}
	}

	/**
	 * Produtos à venda vendidos por peso.
	 */
	public List<Produto> listarBalancas() {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select * from produto p where p.balanca = 1 and" + A_VENDA + "order by p.descricao")
					.throwOnMappingFailure(false)
					.executeAndFetch(Produto.class);
		}
	}

	/**
	 * Produtos montados em etapas: combos e montagens.
	 */
	public List<Produto> listarProdutosCombosMontagem() {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select * from produto p where p.evento in ('Combo','Montagem') and" + A_VENDA + "order by p.descricao")
					.throwOnMappingFailure(false)
					.executeAndFetch(Produto.class);
		}
	}

	/**
	 * Etapas (grupos) da montagem do produto, na sequência de montagem.
	 */
	public List<Grupo_montagem_produto> listarEtapasMontagem(Integer idProduto) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select * from grupo_montagem_produto gmp where gmp.id_produto = :id order by gmp.sequencia")
					.addParameter("id", idProduto)
					.throwOnMappingFailure(false)
					.executeAndFetch(Grupo_montagem_produto.class);
		}
	}

	public List<Produto_montagem> listarProdutosParaMontagemPorGrupo(Integer idGrupoMontagemProduto) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select * from produto_montagem pm where pm.id_grupo_montagem_produto = :id")
					.addParameter("id", idGrupoMontagemProduto)
					.throwOnMappingFailure(false)
					.executeAndFetch(Produto_montagem.class);
		}
	}

	/**
	 * Itens da ficha técnica do produto acabado (id_produto_principal).
	 */
	public List<Ficha_tecnica> listarProdutosDaFichaTecnica(Integer idProdutoPrincipal) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select * from ficha_tecnica where id_produto_principal = :id")
					.addParameter("id", idProdutoPrincipal)
					.throwOnMappingFailure(false)
					.executeAndFetch(Ficha_tecnica.class);
		}
	}

	/**
	 * Tamanhos das pizzas à venda.
	 */
	public List<String> tamanhosPizza() {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select distinct p.tamanho_pizza from produto p where p.evento = 'Pizza' and p.tamanho_pizza is not null and"
					+ A_VENDA)
					.executeScalarList(String.class);
		}
	}

	/**
	 * Pizzas à venda do tamanho, da de menos sabores para a de mais.
	 */
	public List<Produto> listarPizzasPorTamanho(String tamanho) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select * from produto p where p.evento = 'Pizza' and p.tamanho_pizza = :tamanho and" + A_VENDA
					+ "order by p.numero_sabores")
					.addParameter("tamanho", tamanho)
					.throwOnMappingFailure(false)
					.executeAndFetch(Produto.class);
		}
	}

	/**
	 * Sabores ativos com preço no tamanho: cada tamanho tem sua coluna de valor em sabor_pizza
	 * ("Media" -> media_valor, "Customizada 1" -> customizada1_valor). Um tamanho fora da lista
	 * de tamanhos traz todos os sabores ativos.
	 */
	public List<Sabor_pizza> listarSabores(String tamanho) {
		TamanhoPizza tp = TamanhoPizza.findTamanho(tamanho);
		String precoNoTamanho = tp == null ? "" : " and " + tp.name().toLowerCase() + "_valor > 0";
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select * from sabor_pizza where (ativo = 1 or ativo is null)" + precoNoTamanho + " order by descricao")
					.throwOnMappingFailure(false)
					.executeAndFetch(Sabor_pizza.class);
		}
	}

	/**
	 * Adicionais de pizza à venda.
	 */
	public List<Produto> listarAdicionais() {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select * from produto p where p.adicional_pizza = 1 and" + A_VENDA + "order by p.descricao")
					.throwOnMappingFailure(false)
					.executeAndFetch(Produto.class);
		}
	}

	/**
	 * Adicionais de pizza à venda que servem para todos os tamanhos ou citam o tamanho da pizza em
	 * adicional_tamanho; a tela confere a lista de tamanhos de cada um.
	 */
	public List<Produto> listarAdicionais(Produto pizza) {
		try (Connection con = SessaoController.getCon()) {
			return con.createQuery("select * from produto p where p.adicional_pizza = 1 and" + A_VENDA
					+ "and (p.adicional_tamanho is null or p.adicional_tamanho = '' or p.adicional_tamanho like :tamanho) order by p.descricao")
					.addParameter("tamanho", "%" + pizza.getTamanho_pizza() + "%")
					.throwOnMappingFailure(false)
					.executeAndFetch(Produto.class);
		}
	}
}
