/*
 * Holds the application's session state in static fields and loads it at startup from INI files
 * and the database. carregarArqParametros is the entry point. When OFile.carregaINI succeeds,
 * carregaParametrosConexao stores the connection keys and builds DefaultDao. Only if that succeeds
 * does carregaParametrosConfig read the terminal, table, cashier and authorization flags, the
 * scales and ECF INIs, and the company records through the DAO. The fixed CNIEE table is filled
 * either way. Failed steps clear the shared carregou flag, which the entry point returns, and
 * gravaDadosSistema later writes the loaded companies' fields, encrypted, into the system INI.
 */
package com.obdanix.conexao;

import com.obdanix.ECF.Pojo.Parametro;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Cniee;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.Util.Modulo;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.controller.HomeController;
import com.obdanix.controller.SessaoController;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.ini4j.Ini;
import org.sql2o.Sql2oException;

/**
 * Classe Responsavel por armazenar as variaveis de sessao do sistema.
 */
public class Sessao {

	public static HomeController home;
	public static Usuario usuarioLogado;
	public static Perfil perfil;
	public static Empresa empresaLogada;
	/**
	 * Company read from the homologacao Sql2o in carregaParametroByEmpresa; it stays null when
	 * that source is null or the query finds no row, and gravaDadosSistema then skips the linha
	 * keys.
	 */
	public static Empresa empresa2Logada;
	public static Ini iniECF;
	public static Ini iniSistema;
	public static Ini iniBalancas;
	/**
	 * Starts true, and nothing here sets it back to true, so once any step fails, every later call
	 * of carregarArqParametros in the same run also returns false.
	 */
	public static boolean carregou = true;
	public static Parametro parametroLogado;
	/**
	 * Row of the parametro table for the main company, fetched right after empresaLogada.
	 */
	public static com.obdanix.ECF.model.Parametro parametroEmpresaLogado;
	public static DefaultDao defaultDAO;
	public static Modulo modulo;
	public static List<Cniee> listCNIEE;
	/**
	 * Assigned only when tipoConexao selects API mode; in DB mode it keeps its earlier value, null
	 * on first load.
	 */
	public static String urlServico = null;
	public static Enumeration portList = null;

	/**
	 * Only the exact string "1" is true; null, "0", "true", " 1" and "01" all give false.
	 */
	public static boolean trataBoolean(String bol) {
		if (bol == null) {
			return false;
		}
		if (bol.equals("1")) {
			return true;
		}
		return false;
	}

	/**
	 * Inverse of the String overload: true gives "1" and false gives "0", so
	 * trataBoolean(trataBoolean(x)) returns x.
	 */
	public static String trataBoolean(boolean bol) {
		if (!bol) {
			return "0";
		}
		return "1";
	}

	/**
	 * Returns carregou. When the INI is missing, it shows an alert, moves to the connection module
	 * and returns false; modulo must already be set, because it is dereferenced there.
	 */
	public static Boolean carregarArqParametros() {
		if (OFile.carregaINI()) {
			// The same object is the session's parametrosLocais: Conexao reads the connection keys
			// from it when carregaParametrosConexao builds the DAO.
			parametroLogado = new Parametro();
			SessaoController.parametrosLocais = parametroLogado;
			// Parametro.load reads the terminal keys first (setor, tipoVendaECF, ficha, print copies,
			// ...); the reads below then set the keys both read, with their own defaults for absent
			// keys. load stops at the first absent key it does not guard, so later keys stay unset.
			try {
				parametroLogado.load(OFile.iniConfig);
			} catch (Exception ex) {
				LogUtils.error(ex);
			}
			// A new list on each load keeps repeated loads from duplicating the CNIEE entries.
			listCNIEE = new ArrayList<>();
			// The config step reads company data through defaultDAO, so it runs only when the
			// connection step has built the DAO.
			if (carregaParametrosConexao()) {
				carregaParametrosConfig();
			}
			// The CNIEE table does not depend on the database, so it is filled even when the
			// connection failed.
			carregaListaCNIEE();
		} else {
			MetreMessage.dialogAlert("Parâmeros de conexão com banco de dados não configurados!", null, null);
			modulo.toConexao();
			carregou = false;
		}
		return carregou;
	}

	/**
	 * For each flag, an absent key gives false and a present key is true only when it equals "1";
	 * absent text keys get "" or the shown default. Any exception outside the inner guards stops
	 * the remaining reads, logs the error and clears carregou, skipping the scales, ECF and
	 * company loads that come last.
	 */
	private static void carregaParametrosConfig() {
		try { // Parâmetros do arquivo de configuração
			parametroLogado.setDelivery_google_maps(OFile.iniConfig.get("Terminal", "delivery_google_maps") == null ? false : OFile.iniConfig.get("Terminal", "delivery_google_maps").equals("1"));
			parametroLogado.setBloquear_delivery_regioes_nao_cadastradas(OFile.iniConfig.get("Terminal", "bloquear_delivery_regioes_nao_cadastradas") == null ? false : OFile.iniConfig.get("Terminal", "bloquear_delivery_regioes_nao_cadastradas").equals("1"));
			parametroLogado.setTipoECF(OFile.iniConfig.get("Terminal", "tipoECF") == null ? "0" : OFile.iniConfig.get("Terminal", "tipoECF"));
			parametroLogado.setFullscreen(OFile.iniConfig.get("Terminal", "fullscreen") == null ? false : OFile.iniConfig.get("Terminal", "fullscreen").equals("1"));
			parametroLogado.setProdutos_em_tela(OFile.iniConfig.get("Terminal", "produtos_em_tela") == null ? "" : OFile.iniConfig.get("Terminal", "produtos_em_tela"));
			parametroLogado.setMostrar_total_mesa(OFile.iniConfig.get("Terminal", "mostrar_total_mesa") == null ? false : OFile.iniConfig.get("Terminal", "mostrar_total_mesa").equals("1"));
			parametroLogado.setTerminal(OFile.iniConfig.get("Terminal", "terminal") == null ? "" : OFile.iniConfig.get("Terminal", "terminal"));
			parametroLogado.setTrabalha_ambientes(OFile.iniConfig.get("Terminal", "trabalha_ambientes") == null ? false : OFile.iniConfig.get("Terminal", "trabalha_ambientes").equals("1"));
			parametroLogado.setRequer_nome_em_conta(OFile.iniConfig.get("Mesa/Comanda", "requer_nome_em_conta") == null ? false : OFile.iniConfig.get("Mesa/Comanda", "requer_nome_em_conta").equals("1"));
			parametroLogado.setDelivery(OFile.iniConfig.get("Mesa/Comanda", "delivery") == null ? false : OFile.iniConfig.get("Mesa/Comanda", "delivery").equals("1"));
			parametroLogado.setBalcao(OFile.iniConfig.get("Mesa/Comanda", "balcao") == null ? false : OFile.iniConfig.get("Mesa/Comanda", "balcao").equals("1"));
			parametroLogado.setPizzaria(OFile.iniConfig.get("Mesa/Comanda", "pizzaria") == null ? false : OFile.iniConfig.get("Mesa/Comanda", "pizzaria").equals("1"));
			parametroLogado.setCombo(OFile.iniConfig.get("Mesa/Comanda", "combo") == null ? false : OFile.iniConfig.get("Mesa/Comanda", "combo").equals("1"));
			try {
				// Amounts are written in Brazilian style: "1.234,56" loses its dots to become
				// "1234,56", then the comma turns into a point, giving 1234.56. A dot-decimal
				// "12.5" becomes 125. A value that still does not parse falls back to zero here.
				parametroLogado.setLimite_credito_ao_cadastrar_frente(OFile.iniConfig.get("Mesa/Comanda", "limite_credito_ao_cadastrar_frente") == null ? BigDecimal.ZERO : new BigDecimal(OFile.iniConfig.get("Mesa/Comanda", "limite_credito_ao_cadastrar_frente").replace(".", "").replace(",", ".")));
			} catch (Exception ex) {
				parametroLogado.setLimite_credito_ao_cadastrar_frente(BigDecimal.ZERO);
			}
			// Without the key, accounts default to the "m" mode.
			parametroLogado.setMesa_comanda(OFile.iniConfig.get("Mesa/Comanda", "mesa_comanda") == null ? "m" : OFile.iniConfig.get("Mesa/Comanda", "mesa_comanda"));
			try {
				// Default 20 when the key is absent, but 10 when it is present and not an integer,
				// e.g. "vinte".
				parametroLogado.setMaximo_itens_digitacao(OFile.iniConfig.get("Mesa/Comanda", "maximo_itens_digitacao") == null ? 20 : Integer.parseInt(OFile.iniConfig.get("Mesa/Comanda", "maximo_itens_digitacao")));
			} catch (Exception ex) {
				parametroLogado.setMaximo_itens_digitacao(10);
			}
			parametroLogado.setRequer_numero_pessoas_abrir_mesa(OFile.iniConfig.get("Mesa/Comanda", "requer_numero_pessoas_fechar_mesa") == null ? false : OFile.iniConfig.get("Mesa/Comanda", "requer_numero_pessoas_fechar_mesa").equals("1"));
			parametroLogado.setRequer_nome_abrir_mesa(OFile.iniConfig.get("Mesa/Comanda", "requer_nome_abrir_mesa") == null ? false : OFile.iniConfig.get("Mesa/Comanda", "requer_nome_abrir_mesa").equals("1"));
			parametroLogado.setTem_couvert(OFile.iniConfig.get("Mesa/Comanda", "tem_couvert") == null ? false : OFile.iniConfig.get("Mesa/Comanda", "tem_couvert").equals("1"));
			parametroLogado.setCouvert_programado(OFile.iniConfig.get("Mesa/Comanda", "couvert_programado") == null ? false : OFile.iniConfig.get("Mesa/Comanda", "couvert_programado").equals("1"));
			// Same amount parsing as above, but with no inner guard, so a malformed value aborts
			// every read after it.
			parametroLogado.setCouvert_valor(OFile.iniConfig.get("Mesa/Comanda", "couvert_valor") == null ? BigDecimal.ZERO : new BigDecimal(OFile.iniConfig.get("Mesa/Comanda", "couvert_valor").replace(".", "").replace(",", ".")));
			parametroLogado.setCouvert_programado(OFile.iniConfig.get("Mesa/Comanda", "couvert_programado") == null ? false : OFile.iniConfig.get("Mesa/Comanda", "couvert_programado").equals("1"));
			parametroLogado.setBalanca(OFile.iniConfig.get("Mesa/Comanda", "utilizaPesagem") == null ? false : OFile.iniConfig.get("Mesa/Comanda", "utilizaPesagem").equals("1"));
			parametroLogado.setTipoFechamento(OFile.iniConfig.get("Mesa/Comanda", "tipo_fechamento") == null ? "" : OFile.iniConfig.get("Mesa/Comanda", "tipo_fechamento"));
			parametroLogado.setTipoFechamentoProducao(OFile.iniConfig.get("Mesa/Comanda", "tipo_fechamento_producao") == null ? "" : OFile.iniConfig.get("Mesa/Comanda", "tipo_fechamento_producao"));
			parametroLogado.setPedeNumeroMesa(OFile.iniConfig.get("Mesa/Comanda", "pedeNumMesa") == null ? false : OFile.iniConfig.get("Mesa/Comanda", "pedeNumMesa").equals("1"));
			// Parâmetros do Caixa
			parametroLogado.setDiferenca_permitida_fechamento_caixa(OFile.iniConfig.get("Caixa", "diferenca_permitida_fechamento_caixa") == null ? BigDecimal.ZERO : new BigDecimal(OFile.iniConfig.get("Caixa", "diferenca_permitida_fechamento_caixa").replace(".", "").replace(",", ".")));
			parametroLogado.setTratar_cheque_igual_dinheiro(OFile.iniConfig.get("Caixa", "tratar_cheque_igual_dinheiro") == null ? false : OFile.iniConfig.get("Caixa", "tratar_cheque_igual_dinheiro").equals("1"));
			parametroLogado.setCheque_gera_troco(OFile.iniConfig.get("Caixa", "cheque_gera_troco") == null ? false : OFile.iniConfig.get("Caixa", "cheque_gera_troco").equals("1"));
			parametroLogado.setEfetuaPagamentosFornecedor(OFile.iniConfig.get("Caixa", "pagamentos_fornecedores") == null ? false : OFile.iniConfig.get("Caixa", "pagamentos_fornecedores").equals("1"));
			parametroLogado.setEfetuaValesFuncionarios(OFile.iniConfig.get("Caixa", "vales_funcionarios") == null ? false : OFile.iniConfig.get("Caixa", "vales_funcionarios").equals("1"));
			parametroLogado.setRecebeAdiantamentoClientes(OFile.iniConfig.get("Caixa", "recebe_Adiantamento_Cliente") == null ? false : OFile.iniConfig.get("Caixa", "recebe_Adiantamento_Cliente").equals("1"));
			parametroLogado.setEfetuaConferenciaContas(OFile.iniConfig.get("Caixa", "efetua_conferencia_contas") == null ? false : OFile.iniConfig.get("Caixa", "efetua_conferencia_contas").equals("1"));
			// Parâmetros para autorizações de alteração
			parametroLogado.setSenha_reabrir_conta(OFile.iniConfig.get("Autorizacoes", "senha_reabrir_conta") == null ? false : OFile.iniConfig.get("Autorizacoes", "senha_reabrir_conta").equals("1"));
			parametroLogado.setRequerSenhaGarcon(OFile.iniConfig.get("Autorizacoes", "requerSenhaGarcon") == null ? false : OFile.iniConfig.get("Autorizacoes", "requerSenhaGarcon").equals("1"));
			parametroLogado.setRequerSenhaGerente(OFile.iniConfig.get("Autorizacoes", "requerSenhaGerente") == null ? false : OFile.iniConfig.get("Autorizacoes", "requerSenhaGerente").equals("1"));
			parametroLogado.setRequerSenhaCaixa(OFile.iniConfig.get("Autorizacoes", "requerSenhaCaixa") == null ? false : OFile.iniConfig.get("Autorizacoes", "requerSenhaCaixa").equals("1"));
			parametroLogado.setRequerSenhaRegistrarPedido(OFile.iniConfig.get("Autorizacoes", "requerSenhaRegistrarPedido") == null ? false : OFile.iniConfig.get("Autorizacoes", "requerSenhaRegistrarPedido").equals("1"));
			parametroLogado.setRequerSenhaRemoverTaxaServico(OFile.iniConfig.get("Autorizacoes", "requerSenhaRemoverTaxaServico") == null ? false : OFile.iniConfig.get("Autorizacoes", "requerSenhaRemoverTaxaServico").equals("1"));
			// Parâmetros de Configurações
			parametroLogado.setMultiFiliais(OFile.iniConfig.get("Configuracoes", "multi_filiais") == null ? false : OFile.iniConfig.get("Configuracoes", "multi_filiais").equals("1"));
			parametroLogado.setUrl_sg(OFile.iniConfig.get("Configuracoes", "url_sg") == null ? "" : OFile.iniConfig.get("Configuracoes", "url_sg"));
			// Configurações Locais
			parametroLogado.setCarregarImagensProdutos(OFile.iniConfig.get("Configuracoes", "carregar_imagens_produtos") == null ? false : OFile.iniConfig.get("Configuracoes", "carregar_imagens_produtos").equals("1"));
			// Loaded before the ECF and company steps; an exception here also skips those two
			// steps.
			iniBalancas = new Ini(Util.verificaSeExiste(ControllerUtils.INI_BALANCAS));
			carregaParametrosECF();
			// Runs last because it queries through defaultDAO, which the connection step created.
			carregaParametroByEmpresa();
		} catch (Exception ex) {
			LogUtils.error(ex);
			carregou = false;
		}
	}

	/**
	 * Returns true only when the DAO was built. An absent or non-numeric empresaPrincipal makes
	 * Integer.parseInt throw NumberFormatException, which sends the user to the connection module.
	 * empresaReferencia defaults to 1, while nomeBanco, ip_server and port_server have no default
	 * and may be stored as null.
	 */
	private static boolean carregaParametrosConexao() {
		try {
			parametroLogado.setEmpresaPrincipal(Integer.parseInt(OFile.iniConfig.get("Configuracoes", "empresaPrincipal")));
			parametroLogado.setEmpresaReferencia(OFile.iniConfig.get("Configuracoes", "empresaReferencia") == null ? 1 : Integer.parseInt(OFile.iniConfig.get("Configuracoes", "empresaReferencia")));
			parametroLogado.setNomeBanco(OFile.iniConfig.get("Configuracoes", "nomeBanco"));
			parametroLogado.setBancoReferencia(OFile.iniConfig.get("Configuracoes", "bancoReferencia") == null ? "" : OFile.iniConfig.get("Configuracoes", "bancoReferencia"));
			parametroLogado.setIp_server(OFile.iniConfig.get("Configuracoes", "ip_server"));
			parametroLogado.setIpServidorReferencia(OFile.iniConfig.get("Configuracoes", "ipServidorReferencia") == null ? "" : OFile.iniConfig.get("Configuracoes", "ipServidorReferencia"));
			parametroLogado.setPort_server(OFile.iniConfig.get("Configuracoes", "port_server"));
			parametroLogado.setPort_serverReferencia(OFile.iniConfig.get("Configuracoes", "port_serverReferencia") == null ? "" : OFile.iniConfig.get("Configuracoes", "port_serverReferencia"));
			// ini4j converts the stored text to Boolean; an absent key means "DB", and true means
			// "API".
			String tipoConexao = OFile.iniConfig.get("Configuracoes", "tipoConexao") == null ? "DB" : (OFile.iniConfig.get("Configuracoes", "tipoConexao", Boolean.class) ? "API" : "DB");

			if (tipoConexao.equals("API")) {
				// Read only in API mode; an absent url_servico leaves it null.
				urlServico = OFile.iniConfig.get("Configuracoes", "url_servico") == null ? null : OFile.iniConfig.get("Configuracoes", "url_servico", String.class);

			}
			// The DAO is created only after all the connection settings above are stored in
			// parametroLogado, because Conexao builds its pools from them when it first loads.
			defaultDAO = new DefaultDao();
			return true;
		} catch (NumberFormatException ex) {
			MetreMessage.dialogAlert("Parâmetros de Configuração com o Banco de Dados Inválidos!", null, null);
			modulo.toConexao();
			return false;
		} catch (Sql2oException ex) {
			ex.printStackTrace();
			MetreMessage.dialogAlert("O Sistema não está conseguindo efetuar a conexão com banco de dados!", null, null);
			return false;
		} catch (Exception ex) {
			LogUtils.error(ex);
			return false;
		}
	}

	/**
	 * Only a set brand that is neither DEMONSTRACAO nor NFCE fills modelo, marca, the Paraíba
	 * Legal flag and the Z-reduction password; the other brands leave those fields untouched.
	 */
	private static void carregaParametrosECF() {
		try {
			iniECF = new Ini(Util.verificaSeExiste(ControllerUtils.INI_ECF));
			if (iniECF.get("ECF", "marca") != null && !iniECF.get("ECF", "marca").equals("DEMONSTRACAO") && !iniECF.get("ECF", "marca").equals("NFCE")) {
				parametroLogado.setModelo(iniECF.get("ECF", "modelo"));
				// A missing usaParaibaLegal key throws NullPointerException, which this method
				// does not catch. carregaParametrosConfig then logs it, clears carregou and skips
				// the company load.
				parametroLogado.setUsaParaibaLegal(iniECF.get("Impressao", "usaParaibaLegal").equals("1"));
				// The password is kept encrypted in the INI and decrypted with
				// CriptoUtils.decripto before it is stored in the session.
				parametroLogado.setSenhaEmitirRedZ(CriptoUtils.decripto(iniECF.get("Impressao", "senhaEmitirRedZ"), "MD5", "AES"));
				parametroLogado.setMarca(iniECF.get("ECF", "marca"));
			}
		} catch (IOException ex) {
			LogUtils.error(ex);
			carregou = false;
		}
	}

	/**
	 * Fills empresaLogada and parametroEmpresaLogado from the main database, then empresa2Logada
	 * from the homologacao source when it exists. Each caught error shows a dialog, and all three
	 * are logged.
	 */
	private static void carregaParametroByEmpresa() {
		try {
			empresaLogada = defaultDAO.empresaService.getByID(parametroLogado.getEmpresaPrincipal(), new Empresa());
			// The company id is concatenated into the SQL, so this query depends on empresaLogada
			// having been found.
			parametroEmpresaLogado = defaultDAO.parametroService.Select("select * from parametro where id_empresa = " + empresaLogada.getId_empresa(), new com.obdanix.ECF.model.Parametro());

			// carregaParametrosConexao always stores a reference id, 1 by default, so in this flow
			// the branch depends only on whether the homologacao Sql2o exists.
			if (parametroLogado.getEmpresaReferencia() != null) {
				if (Conexao.getSql2oHomologacao() != null) {
					String sqlHomologacao = "select * from empresa where id_empresa = " + parametroLogado.getEmpresaReferencia();
					// throwOnMappingFailure(false) lets columns that have no Empresa property pass
					// without an error; executeAndFetchFirst yields null when the id has no row.
					empresa2Logada = Conexao.getSql2oHomologacao().open().createQuery(sqlHomologacao).throwOnMappingFailure(false).executeAndFetchFirst(Empresa.class);
				}

			}
		} catch (Sql2oException ex) {
			MetreMessage.dialogAlert("Conexão com banco errada ou estrutura do banco está diferente da aplicação!", null, null);
			LogUtils.error(ex);
			carregou = false;
		} catch (IllegalStateException ex) {
			MetreMessage.dialogAlert("Não foi possível iniciar a aplicação. Verifique a conexão com o banco de dados!", null, null);
			LogUtils.error(ex);
			carregou = false;
		} catch (NullPointerException ex) {
			MetreMessage.dialogAlert("Conexão com banco nula!", null, null);
			LogUtils.error(ex);
		}
	}

	/**
	 * Appends a fixed table to listCNIEE. Each entry pairs a six-digit code with the brand, model,
	 * a six-digit version and "ECF-IF". The list must already exist; carregarArqParametros creates
	 * it just before this call, so each load ends with exactly these 34 entries.
	 */
	private static void carregaListaCNIEE() {
		try {
			listCNIEE.add(new Cniee("080201", "DARUMA", "FS2100T", "010000", "ECF-IF")); 
			listCNIEE.add(new Cniee("080202", "DARUMA", "FS2100T", "010200", "ECF-IF")); 
			listCNIEE.add(new Cniee("080203", "DARUMA", "FS2100T", "010300", "ECF-IF")); 
			listCNIEE.add(new Cniee("080204", "DARUMA", "FS2100T", "010400", "ECF-IF")); 
			listCNIEE.add(new Cniee("080205", "DARUMA", "FS2100T", "010500", "ECF-IF")); 
			listCNIEE.add(new Cniee("080801", "DARUMA", "FS600", "010100", "ECF-IF")); 
			listCNIEE.add(new Cniee("080802", "DARUMA", "FS600", "010200", "ECF-IF")); 
			listCNIEE.add(new Cniee("080803", "DARUMA", "FS600", "010300", "ECF-IF")); 
			listCNIEE.add(new Cniee("080804", "DARUMA", "FS600", "010400", "ECF-IF")); 
			listCNIEE.add(new Cniee("080805", "DARUMA", "FS600", "010500", "ECF-IF")); 
			listCNIEE.add(new Cniee("080901", "DARUMA", "FS600USB", "010000", "ECF-IF")); 
			listCNIEE.add(new Cniee("081001", "DARUMA", "FS700L", "010100", "ECF-IF")); 
			listCNIEE.add(new Cniee("081101", "DARUMA", "FS700M", "010100", "ECF-IF")); 
			listCNIEE.add(new Cniee("081201", "DARUMA", "FS700H", "010100", "ECF-IF")); 
			listCNIEE.add(new Cniee("081301", "DARUMA", "MACH1", "010000", "ECF-IF")); 
			listCNIEE.add(new Cniee("081401", "DARUMA", "MACH2", "010000", "ECF-IF")); 
			listCNIEE.add(new Cniee("081501", "DARUMA", "MACH3", "010000", "ECF-IF")); 
			listCNIEE.add(new Cniee("081601", "DARUMA", "FS800i", "010000", "ECF-IF"));
			listCNIEE.add(new Cniee("030801", "BEMATECH", "MP2000FI", "010000", "ECF-IF")); 
			listCNIEE.add(new Cniee("030802", "BEMATECH", "MP2000FI", "010001", "ECF-IF")); 
			listCNIEE.add(new Cniee("030803", "BEMATECH", "MP2100FI", "010101", "ECF-IF")); 
			listCNIEE.add(new Cniee("030804", "BEMATECH", "MP2100FI", "010202", "ECF-IF")); 
			listCNIEE.add(new Cniee("030805", "BEMATECH", "MP2100FI", "010302", "ECF-IF")); 
			listCNIEE.add(new Cniee("030806", "BEMATECH", "MP2100FI", "010303", "ECF-IF")); 
			listCNIEE.add(new Cniee("030901", "BEMATECH", "MP2100FI", "010000", "ECF-IF")); 
			listCNIEE.add(new Cniee("030902", "BEMATECH", "MP2100FI", "010100", "ECF-IF")); 
			listCNIEE.add(new Cniee("032101", "BEMATECH", "MP4000FI", "010001", "ECF-IF")); 
			listCNIEE.add(new Cniee("032102", "BEMATECH", "MP4000FI", "010002", "ECF-IF")); 
			listCNIEE.add(new Cniee("032201", "BEMATECH", "MP4200FI", "010000", "ECF-IF")); 
			listCNIEE.add(new Cniee("032202", "BEMATECH", "MP4200FI", "010001", "ECF-IF")); 
			listCNIEE.add(new Cniee("032203", "BEMATECH", "MP4200FI", "010002", "ECF-IF")); 
			listCNIEE.add(new Cniee("032301", "BEMATECH", "MP4200FIII", "010000", "ECF-IF")); 
			listCNIEE.add(new Cniee("032302", "BEMATECH", "MP4200FIII", "010001", "ECF-IF")); 
			listCNIEE.add(new Cniee("032303", "BEMATECH", "MP4200FIII", "010002", "ECF-IF"));               
		} catch (Exception ex) {
			LogUtils.error(ex);
		}
	}

	/**
	 * empresaLogada must be loaded first: a null company throws NullPointerException, which this
	 * method does not catch. Each value is passed through CriptoUtils.criptografaSenha before it
	 * is written.
	 */
	public static void gravaDadosSistema() {
		try {
			iniSistema = new Ini(Util.verificaSeExiste(ControllerUtils.INI_PARAM_SISTEMA));
			iniSistema.put("Empresa", "nomeFantasia", CriptoUtils.criptografaSenha(empresaLogada.getNome_fantasia()));
			iniSistema.put("Empresa", "razaoSocial", CriptoUtils.criptografaSenha(empresaLogada.getRazao_social()));
			iniSistema.put("Empresa", "cnpj", CriptoUtils.criptografaSenha(empresaLogada.getCnpj()));
			iniSistema.put("Empresa", "ie", CriptoUtils.criptografaSenha(empresaLogada.getIe()));
			// The INI is read from its file before the puts, so when there is no second company,
			// linha1 to linha4 keep whatever the file already held.
			if (empresa2Logada != null) {
				iniSistema.put("Empresa", "linha1", CriptoUtils.criptografaSenha(empresa2Logada.getNome_fantasia()));
				iniSistema.put("Empresa", "linha2", CriptoUtils.criptografaSenha(empresa2Logada.getRazao_social()));
				iniSistema.put("Empresa", "linha3", CriptoUtils.criptografaSenha(empresa2Logada.getCnpj()));
				iniSistema.put("Empresa", "linha4", CriptoUtils.criptografaSenha(empresa2Logada.getIe()));
			}
			// Writes all the puts back to the file in a single store, after every value has been
			// set.
			iniSistema.store();
		} catch (IOException ex) {
			LogUtils.error(ex);
		}
	}

}
