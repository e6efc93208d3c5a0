/*
 * Holds one terminal's configuration for a point-of-sale front end, filled from an INI file by
 * load and then read through getters. load walks the sections Terminal, Mesa/Comanda, Caixa,
 * Autorizacoes, Configuracoes and Impressoes, turning "1" strings into booleans, parsing numbers
 * and storing text as read. Keys read without a try block must be present with a value, while the
 * keys wrapped in try blocks or passed to tratarBoolean fall back to defaults. Several getters
 * replace a null field with a default, and some of them also store that default, so until load
 * runs or a setter is called, many getters return null.
 */
package com.obdanix.ECF.Pojo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.ini4j.Ini;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class Parametro {

	/**
	 * Every field is a nullable wrapper except the three primitive booleans and the JavaFX
	 * property, so a value stays null until load or a setter assigns it. Getters without a null
	 * check hand that null to the caller, where unboxing into a primitive throws
	 * NullPointerException.
	 */
	private Integer empresaPrincipal;
	private Integer empresaReferencia;
	private String nomeBanco;
	private String bancoReferencia;
	private String tipoECF;
	private Boolean fullscreen;
	private Boolean requerSenhaGarcon;
	private Boolean requerSenhaGerente;
	private Boolean requerSenhaCaixa;
	private Boolean requerSenhaCustom;
	private Boolean requerSenhaRegistrarPedido;
	private Boolean requerSenhaRemoverTaxaServico;
	private Boolean mostrar_total_mesa;
	private String terminal;
	private Boolean requer_nome_em_conta;
	private Boolean delivery;
	private Boolean balcao;
	private Boolean pizzaria;
	private Boolean autoatendimento;
	private Boolean combo;
	private Boolean ficha;
	private Boolean balanca;
	/**
	 * Stored as the raw INI string; load does not parse it into a number.
	 */
	private String produtos_em_tela;
	private Boolean requer_senha_excluir_item;
	private String senha_cancelar;
	private BigDecimal limite_credito_ao_cadastrar_frente;
	private BigDecimal couvert_valor;
	private BigDecimal diferenca_permitida_fechamento_caixa;
	private String mesa_comanda;
	private Boolean trabalha_ambientes;
	private Boolean delivery_pop3;
	private Boolean requer_numero_pessoas_abrir_mesa;
	private Boolean requer_numero_pessoas_fechar_mesa;
	private Boolean requer_nome_abrir_mesa;
	private Boolean senha_reabrir_conta;
	private Integer maximo_itens_digitacao;
	private String ip_server;
	private String ipServidorReferencia;
	private String port_server;
	private String port_serverReferencia;
	private Boolean tem_couvert;
	private Boolean couvert_programado;
	private Boolean tratar_cheque_igual_dinheiro;
	private Boolean cheque_gera_troco;
	private Boolean controla_plano_contas_multa_juros;
	private Boolean delivery_google_maps;
	private Boolean bloquear_delivery_regioes_nao_cadastradas;
	private String TipoFechamento;
	private String marcaGaveta;
	private String TipoFechamentoProducao;
	private Integer idSetorTrabalho;
	private Boolean pedeNumeroMesa;
	private Boolean efetuaPagamentosFornecedor;
	private Boolean efetuaRecebimentoClientes;
	private Boolean efetuaValesFuncionarios;
	private Boolean notaViajante;
	private Boolean recebeAdiantamentoClientes;
	private Boolean efetuaConferenciaContas;
	private Boolean usaParaibaLegal;
	private Boolean multiFiliais;
	private String senhaEmitirRedZ;
	private Boolean carregarImagensProdutos;
	private String url_sg;
	private String port_sg;
	private String marca;
	private String modelo;
	/**
	 * The three lists start empty and load never fills them; only their setters replace them. The
	 * getters return the same list object, so a caller that adds to it changes what every later
	 * caller sees.
	 */
	private List<String> aliquotasList = new ArrayList<>();
	private List<String> formasList = new ArrayList<>();
	private List<String> relGerencialList = new ArrayList<>();
	/**
	 * Primitive booleans default to false, not null; load sets imprimeTesteImpressaoLogin but
	 * never geraBlocoX, which stays false unless setGeraBlocoX is called.
	 */
	private boolean imprimeTesteImpressaoLogin;
	private boolean geraBlocoX;
	private Integer setor;
	private Boolean utilizaVendaRapida;
	private Boolean impressaoDestinada;
	private Boolean redirecionaMesasAposFechamento;
	private String tipoVendaECF;
	private Boolean somenteGarconTerminal;
	private Boolean solicitarNumeroPessoasAbrirMesa;
	private Boolean usaIdentificadorChamadas;
	private Boolean trabalha_prepago;
	private Boolean obrigaFecharContasDelivery;
	private Boolean obrigaFecharMesas;
	private String ipIdentificador;
	private String portaIdentificador;
	private String viaEntregador;
	private Boolean viaSimplesDespachoDelivery;
	private Boolean viaSimplesDelivery;
	private Boolean viaCompletaDelivery;
	private Boolean viaSimplesPop;
	private Boolean viaCompletaDespachoDelivery;
	private Boolean imprimirCozinhaDelivery;
	/**
	 * Hides the item notes (recados) in the account-closing item list. A property, so the lists
	 * showing it can read the current value.
	 */
	private final BooleanProperty ocultarRecadoNoFechamento = new SimpleBooleanProperty(false);

	/**
	 * Leaves every wrapper field null; call load, or the needed setters, before reading any getter
	 * that has no null default.
	 */
	public Parametro() {
	}

	@Override
	public String toString() {
		// Reads the fields directly, so getter defaults do not apply here: an unset terminal
		// prints as null, not "1". Fields such as ficha, autoatendimento, delivery_pop3, port_sg,
		// notaViajante, TipoFechamentoProducao and the Impressoes print flags are left out of the
		// text.
		return "Parametro{" + "empresaPrincipal=" + empresaPrincipal + ", empresaReferencia=" + empresaReferencia + ", nomeBanco=" + nomeBanco + ", bancoReferencia=" + bancoReferencia + ", tipoECF=" + tipoECF
				+ ", fullscreen=" + fullscreen + ", requerSenhaGarcon=" + requerSenhaGarcon + ", requerSenhaGerente=" + requerSenhaGerente + ", requerSenhaCaixa=" + requerSenhaCaixa + ", requerSenhaCustom="
				+ requerSenhaCustom + ", requerSenhaRegistrarPedido=" + requerSenhaRegistrarPedido + ", requerSenhaRemoverTaxaServico=" + requerSenhaRemoverTaxaServico + ", mostrar_total_mesa=" + mostrar_total_mesa
				+ ", terminal=" + terminal + ", requer_nome_em_conta=" + requer_nome_em_conta + ", delivery=" + delivery + ", balcao=" + balcao + ", pizzaria=" + pizzaria + ", combo=" + combo + ", balanca="
				+ balanca + ", produtos_em_tela=" + produtos_em_tela + ", requer_senha_excluir_item=" + requer_senha_excluir_item + ", senha_cancelar=" + senha_cancelar
				+ ", limite_credito_ao_cadastrar_frente=" + limite_credito_ao_cadastrar_frente + ", couvert_valor=" + couvert_valor + ", diferenca_permitida_fechamento_caixa=" + diferenca_permitida_fechamento_caixa
				+ ", mesa_comanda=" + mesa_comanda + ", trabalha_ambientes=" + trabalha_ambientes + ", requer_numero_pessoas_abrir_mesa=" + requer_numero_pessoas_abrir_mesa + ", requer_nome_abrir_mesa="
				+ requer_nome_abrir_mesa + ", senha_reabrir_conta=" + senha_reabrir_conta + ", maximo_itens_digitacao=" + maximo_itens_digitacao + ", ip_server=" + ip_server + ", ipServidorReferencia="
				+ ipServidorReferencia + ", port_server=" + port_server + ", port_serverReferencia=" + port_serverReferencia + ", tem_couvert=" + tem_couvert + ", couvert_programado=" + couvert_programado
				+ ", tratar_cheque_igual_dinheiro=" + tratar_cheque_igual_dinheiro + ", cheque_gera_troco=" + cheque_gera_troco + ", controla_plano_contas_multa_juros=" + controla_plano_contas_multa_juros
				+ ", delivery_google_maps=" + delivery_google_maps + ", bloquear_delivery_regioes_nao_cadastradas=" + bloquear_delivery_regioes_nao_cadastradas + ", TipoFechamento=" + TipoFechamento + ", MarcaGaveta="
				+ marcaGaveta + " , idSetorTrabalho=" + idSetorTrabalho + ", pedeNumeroMesa=" + pedeNumeroMesa + ", efetuaPagamentosFornecedor=" + efetuaPagamentosFornecedor + ", efetuaRecebimentoClientes="
				+ efetuaRecebimentoClientes + ", efetuaValesFuncionarios=" + efetuaValesFuncionarios + ", recebeAdiantamentoClientes=" + recebeAdiantamentoClientes + ", efetuaConferenciaContas=" + efetuaConferenciaContas
				+ ", usaParaibaLegal=" + usaParaibaLegal + ", multiFiliais=" + multiFiliais + ", senhaEmitirRedZ=" + senhaEmitirRedZ + ", carregarImagensProdutos=" + carregarImagensProdutos + ", url_sg=" + url_sg
				+ ", marca=" + marca + ", modelo=" + modelo + ", aliquotasList=" + aliquotasList + ", formasList=" + formasList + ", relGerencialList=" + relGerencialList + ", imprimeTesteImpressaoLogin="
				+ imprimeTesteImpressaoLogin + ", geraBlocoX=" + geraBlocoX + ", setor=" + setor + ", utilizaVendaRapida=" + utilizaVendaRapida + ", redirecionaMesasAposFechamento=" + redirecionaMesasAposFechamento
				+ ", tipoVendaECF=" + tipoVendaECF + ", somenteGarconTerminal=" + somenteGarconTerminal + '}';
	}

	public String getBancoReferencia() {
		return this.bancoReferencia;
	}

	/**
	 * Stores false into the field the first time it is found null, so later reads and toString
	 * show false instead of null.
	 */
	public Boolean getEfetuaRecebimentoClientes() {
		if (this.efetuaRecebimentoClientes == null) {
			this.efetuaRecebimentoClientes = (false);
		}
		return this.efetuaRecebimentoClientes;
	}

	/**
	 * Returns "A" for a null field without storing it, so the field itself stays null.
	 */
	public String getTipoVendaECF() {
		if (this.tipoVendaECF == null) {
			return "A";
		}
		return this.tipoVendaECF;
	}

	public Integer getSetor() {
		return this.setor;
	}

	/**
	 * Fills a null field with false and keeps it, as getEfetuaRecebimentoClientes does.
	 */
	public Boolean getSomenteGarconTerminal() {
		if (this.somenteGarconTerminal == null) {
			this.somenteGarconTerminal = false;
		}

		return this.somenteGarconTerminal;
	}

	public String getTerminal() {
		// A null terminal reads as "1"; an empty string read from the INI is returned as it is.
		return this.terminal == null ? "1" : this.terminal;
	}

	/**
	 * load never writes this field, so unless setTipoFechamentoProducao is called, this getter
	 * always returns "1".
	 */
	public String getTipoFechamentoProducao() {
		if (this.TipoFechamentoProducao == null) {
			return "1";
		}

		return this.TipoFechamentoProducao;
	}

	/**
	 * load stores tipo_fechamento as read; when that key yields null, this getter supplies "1"
	 * without storing it.
	 */
	public String getTipoFechamento() {
		if (this.TipoFechamento == null) {
			return "1";
		}

		return this.TipoFechamento;
	}

	/**
	 * A null gaveta brand reads as "OUTRA"; the default is not stored.
	 */
	public String getMarcaGaveta() {
		if (this.marcaGaveta == null) {
			return "OUTRA";
		}
		return marcaGaveta;
	}

	/**
	 * Returns false for null without storing it. load fills this field from the Mesa/Comanda key
	 * solicitarNumeroPessoasAbrir, not the separate requer_numero_pessoas_abrir_mesa field.
	 */
	public Boolean getSolicitarNumeroPessoasAbrirMesa() {
		if (this.solicitarNumeroPessoasAbrirMesa == null) {
			return false;
		}
		return this.solicitarNumeroPessoasAbrirMesa;
	}

	/**
	 * Stores false on first null read, so the field is never null after this call.
	 */
	public Boolean getRequer_numero_pessoas_fechar_mesa() {
		if (this.requer_numero_pessoas_fechar_mesa == null) {
			this.requer_numero_pessoas_fechar_mesa = (false);
		}
		return this.requer_numero_pessoas_fechar_mesa;
	}

	/**
	 * Both null and empty become "8080". load already replaces a null key with "8080", but an
	 * empty value in the file is stored empty and only mapped here.
	 */
	public String getPort_sg() {
		if ((this.port_sg == null) || (this.port_sg.isEmpty())) {
			return "8080";
		}
		return this.port_sg;
	}

	public Boolean getUsaIdentificadorChamadas() {
		if (this.usaIdentificadorChamadas == null) {
			this.usaIdentificadorChamadas = false;
		}

		return this.usaIdentificadorChamadas;
	}

	/**
	 * load does not read this flag, so it reads false unless setTrabalha_prepago is called; the
	 * default is not stored.
	 */
	public Boolean getTrabalha_prepago() {
		if (this.trabalha_prepago == null) {
			return false;
		}

		return this.trabalha_prepago;
	}

	/**
	 * Like the other lazy getters below, a null field is replaced by false and kept, so toString
	 * and later reads agree.
	 */
	public Boolean getFicha() {
		if (this.ficha == null) {
			this.ficha = false;
		}
		return ficha;
	}

	public Boolean getObrigaFecharContasDelivery() {
		if (this.obrigaFecharContasDelivery == null) {
			this.obrigaFecharContasDelivery = false;
		}
		return obrigaFecharContasDelivery;
	}

	public Boolean getObrigaFecharMesas() {
		if (this.obrigaFecharMesas == null) {
			this.obrigaFecharMesas = false;
		}
		return obrigaFecharMesas;
	}

	/**
	 * A null field becomes "Padrão" and is stored. load can leave it null, because a missing key
	 * makes get return null rather than throw, so this getter supplies the default.
	 */
	public String getViaEntregador() {
		if (this.viaEntregador == null) {
			this.viaEntregador = "Padrão";
		}

		return this.viaEntregador;
	}

	/**
	 * load does not read a delivery_pop3 key, so this getter stores and returns false unless
	 * setDelivery_pop3 was called.
	 */
	public Boolean getDelivery_pop3() {
		if (this.delivery_pop3 == null) {
			this.delivery_pop3 = false;
		}
		return delivery_pop3;
	}

	public Boolean getAutoatendimento() {
		if (this.autoatendimento == null) {
			autoatendimento = false;
		}
		return autoatendimento;
	}

	/**
	 * Reads the sections in a fixed order, and the first statement that throws outside a try block
	 * stops the method with every later field left as it was. Calling .equals on a key that yields
	 * null throws NullPointerException, so each unguarded key must exist in the file. Values
	 * compared with "1" become true only for exactly "1"; "0", "true" or any other text gives
	 * false.
	 */
	public void load(Ini ini) {
		// Terminal
		this.setDelivery_google_maps(ini.get("Terminal", "delivery_google_maps").equals("1"));
		this.setBloquear_delivery_regioes_nao_cadastradas(ini.get("Terminal", "bloquear_delivery_regioes_nao_cadastradas").equals("1"));
		this.setTipoECF(ini.get("Terminal", "tipoECF"));
		this.setFullscreen(ini.get("Terminal", "fullscreen").equals("1"));
		this.setProdutos_em_tela(ini.get("Terminal", "produtos_em_tela"));
		this.setMostrar_total_mesa(ini.get("Terminal", "mostrar_total_mesa").equals("1"));
		this.setTerminal(ini.get("Terminal", "terminal"));
		this.setTrabalha_ambientes(ini.get("Terminal", "trabalha_ambientes").equals("1"));

		this.setImprimeTesteImpressaoLogin(ini.get("Terminal", "trabalha_ambientes").equals("1"));
		this.setImprimeTesteImpressaoLogin(ini.get("Terminal", "trabalha_ambientes").equals("1"));

		// An absent key yields null, equals throws, and the catch sets the property to false
		// instead of stopping load.
		try {
			this.ocultarRecadoNoFechamento.set(ini.get("Terminal", "ocultarRecadoNoFechamento").equals("1"));
		} catch (Exception e) {
			this.ocultarRecadoNoFechamento.set(false);
		}
		this.setUtilizaVendaRapida(ini.get("Terminal", "utilizaVendaRapida").equals("1"));
		this.setImpressaoDestinada(ini.get("Terminal", "ImpressoesDestinadas").equals("1"));
		// Stored as read, possibly null; getMarcaGaveta then supplies "OUTRA".
		this.setMarcaGaveta(ini.get("Terminal", "marcaGaveta"));

		// Mesas/Comandas
		try {
			// Unlike the neighbouring guarded reads, this catch also prints the stack trace before
			// falling back to false.
			this.setSolicitarNumeroPessoasAbrirMesa(ini.get("Mesa/Comanda", "solicitarNumeroPessoasAbrir").equals("1"));
		} catch (Exception e) {
			e.printStackTrace();
			this.setSolicitarNumeroPessoasAbrirMesa(false);
		}
		try {
			this.setRequer_numero_pessoas_fechar_mesa(ini.get("Mesa/Comanda", "requer_numero_pessoas_fechar_mesa").equals("1"));
		} catch (Exception e) {
			this.setRequer_numero_pessoas_fechar_mesa(false);
		}

		// delivery, balcao and pizzaria have no guard and must be present.
		this.setDelivery(ini.get("Mesa/Comanda", "delivery").equals("1"));
		this.setBalcao(ini.get("Mesa/Comanda", "balcao").equals("1"));
		this.setPizzaria(ini.get("Mesa/Comanda", "pizzaria").equals("1"));

		try {
			// ficha and autoatendimento are optional: a missing key lands in the catch and stores
			// false.
			this.setFicha(ini.get("Mesa/Comanda", "ficha").equals("1"));
		} catch (Exception e) {
			this.setFicha(false);
		}

		try {
			this.setAutoatendimento(ini.get("Mesa/Comanda", "autoatendimento").equals("1"));
		} catch (Exception e) {
			this.setAutoatendimento(false);
		}

		this.setCombo(ini.get("Mesa/Comanda", "combo").equals("1"));
		// The amount is read in comma-decimal form: every "." is removed as a thousands separator
		// and then "," becomes ".". For example "1.234,56" becomes "1234,56" and then "1234.56". A
		// value written as "10.50" loses its dot and parses as 1050, and text that is not a number
		// makes the BigDecimal constructor throw NumberFormatException.
		this.setLimite_credito_ao_cadastrar_frente(new BigDecimal(ini.get("Mesa/Comanda", "limite_credito_ao_cadastrar_frente").replace(".", "").replace(",", ".")));
		this.setMesa_comanda(ini.get("Mesa/Comanda", "mesa_comanda"));
		// Integer.parseInt throws NumberFormatException on a missing or non-numeric value, which
		// ends load.
		this.setMaximo_itens_digitacao(Integer.parseInt(ini.get("Mesa/Comanda", "maximo_itens_digitacao")));
		this.setRequer_nome_abrir_mesa(ini.get("Mesa/Comanda", "requer_nome_abrir_mesa").equals("1"));
		this.setBalanca(ini.get("Mesa/Comanda", "utilizaPesagem").equals("1"));
		// Stored as read; a null result is covered by getTipoFechamento returning "1".
		this.setTipoFechamento(ini.get("Mesa/Comanda", "tipo_fechamento"));
		this.setPedeNumeroMesa(ini.get("Mesa/Comanda", "pedeNumMesa").equals("1"));
		this.setRedirecionaMesasAposFechamento(ini.get("Mesa/Comanda", "redireciona_mesas_apos_fechamento").equals("1"));

		// Same separator handling as the credit limit: "0,50" becomes 0.50 and "1.000,00" becomes
		// 1000.00.
		this.setDiferenca_permitida_fechamento_caixa(new BigDecimal(ini.get("Caixa", "diferenca_permitida_fechamento_caixa").replace(".", "").replace(",", ".")));
		this.setTratar_cheque_igual_dinheiro(ini.get("Caixa", "tratar_cheque_igual_dinheiro").equals("1"));
		this.setCheque_gera_troco(ini.get("Caixa", "cheque_gera_troco").equals("1"));
		this.setEfetuaPagamentosFornecedor(ini.get("Caixa", "pagamentos_fornecedores").equals("1"));
		this.setEfetuaRecebimentoClientes(ini.get("Caixa", "recebimentos_clientes").equals("1"));

		try {
			// Checks for null before calling equals, so an absent key gives false without reaching
			// the catch.
			this.setEfetuaValesFuncionarios(ini.get("Caixa", "vales_funcionarios") == null ? false : ini.get("Caixa", "vales_funcionarios").equals("1"));
		} catch (Exception e) {
			this.setEfetuaValesFuncionarios(false);
		}
		try {
			this.setEfetuaValesFuncionarios(ini.get("Caixa", "vales_funcionarios") == null ? false : ini.get("Caixa", "vales_funcionarios").equals("1"));
		} catch (Exception e) {
			this.setEfetuaValesFuncionarios(false);

		}
		// Uses the null check instead of a try block, so an absent nota_viajante key gives false
		// and load continues.
		this.setNotaViajante(ini.get("Caixa", "nota_viajante") == null ? false : ini.get("Caixa", "nota_viajante").equals("1"));

		// These two Caixa keys are required; a missing one throws here.
		this.setRecebeAdiantamentoClientes(ini.get("Caixa", "recebe_Adiantamento_Cliente").equals("1"));

		this.setEfetuaConferenciaContas(ini.get("Caixa", "efetua_conferencia_contas").equals("1"));

		try {
			// The two obrigatorio_* keys are optional and default to false through the catch.
			this.setObrigaFecharContasDelivery(ini.get("Caixa", "obrigatorio_fechar_contas_delivery").equals("1"));
		} catch (Exception e) {
			this.setObrigaFecharContasDelivery(false);
		}

		try {
			this.setObrigaFecharMesas(ini.get("Caixa", "obrigatorio_fechar_mesas").equals("1"));

		} catch (Exception e) {
			this.setObrigaFecharMesas(false);
		}

		try {
			// An absent key gives null without throwing, so the field stays null and
			// getTipoVendaECF returns "A". The catch, which stores "T", runs only if the read
			// itself throws.
			this.setTipoVendaECF(ini.get("Caixa", "tipoVendaECF"));
		} catch (Exception e) {
			System.out.println("Parametro de Tipo Venda ECF (Arrendondamento/Truncamento) não configurado. Será usado por default Arredondamento");
			this.setTipoVendaECF("T");
		}

		// Autorizações
		this.setSenha_reabrir_conta(ini.get("Autorizacoes", "senha_reabrir_conta").equals("1"));
		// Every Autorizacoes key read with equals("1") is required; requerSenhaCustom and
		// somenteGarconSelecao are read later through tratarBoolean instead.
		this.setRequerSenhaGarcon(ini.get("Autorizacoes", "requerSenhaGarcon").equals("1"));
		this.setRequerSenhaGerente(ini.get("Autorizacoes", "requerSenhaGerente").equals("1"));
		this.setRequerSenhaCaixa(ini.get("Autorizacoes", "requerSenhaCaixa").equals("1"));
		this.setRequerSenhaRegistrarPedido(ini.get("Autorizacoes", "requerSenhaRegistrarPedido").equals("1"));
		this.setRequerSenhaRemoverTaxaServico(ini.get("Autorizacoes", "requerSenhaRemoverTaxaServico").equals("1"));
		// Configurações
		this.setMultiFiliais(ini.get("Configuracoes", "multi_filiais").equals("1"));
		this.setUrl_sg(ini.get("Configuracoes", "url_sg"));
		// A missing port_sg is stored as "8080", so the field is not null after load.
		this.setPort_sg(ini.get("Configuracoes", "port_sg") == null ? "8080" : ini.get("Configuracoes", "port_sg"));
		this.setCarregarImagensProdutos(ini.get("Configuracoes", "carregar_imagens_produtos").equals("1"));
		// This typed ini4j get converts the text to an Integer itself, so no parseInt is needed
		// here.
		this.setEmpresaPrincipal(ini.get("Configuracoes", "empresaPrincipal", Integer.class));
		// A missing empresaReferencia becomes 0; a present but non-numeric value makes parseInt
		// throw and stops load.
		this.setEmpresaReferencia(ini.get("Configuracoes", "empresaReferencia") == null ? 0 : Integer.parseInt(ini.get("Configuracoes", "empresaReferencia")));
		this.setNomeBanco(ini.get("Configuracoes", "nomeBanco"));
		// The reference database, server and port settings become "" when absent, so their getters
		// return empty strings rather than null after load.
		this.setBancoReferencia(ini.get("Configuracoes", "bancoReferencia") == null ? "" : ini.get("Configuracoes", "bancoReferencia"));
		this.setIp_server(ini.get("Configuracoes", "ip_server"));
		this.setIpServidorReferencia(ini.get("Configuracoes", "ipServidorReferencia") == null ? "" : ini.get("Configuracoes", "ipServidorReferencia"));
		this.setPort_server(ini.get("Configuracoes", "port_server"));
		this.setPort_serverReferencia(ini.get("Configuracoes", "port_serverReferencia") == null ? "" : ini.get("Configuracoes", "port_serverReferencia"));
		// setor is required and must be an integer; it is parsed without a guard.
		this.setSetor(Integer.parseInt(ini.get("Configuracoes", "setor")));
		// Read from the Caixa section as a typed Boolean; getControla_plano_contas_multa_juros
		// turns a null result into false.
		this.setControla_plano_contas_multa_juros(ini.get("Caixa", "controla_plano_contas_multa_juros", Boolean.class));

		// Delivery
		try {
			// Reads the delivery driver copy setting from the Impressoes section, not a Delivery
			// section.
			this.setViaEntregador(ini.get("Impressoes", "viaEntregador"));
		} catch (Exception e) {
			this.setViaEntregador("Padrão");
		}

		// Passes false as the default, but tratarBoolean returns true for a missing key and uses
		// the default only when the read throws. So an absent requerSenhaCustom or
		// somenteGarconSelecao reads as true.
		this.setRequerSenhaCustom(tratarBoolean("Autorizacoes", "requerSenhaCustom", false, ini));
		this.setSomenteGarconTerminal(tratarBoolean("Autorizacoes", "somenteGarconSelecao", false, ini));

		// Impressões

		this.setViaSimplesDespachoDelivery(tratarBoolean("Impressoes", "viaSimplesDespachoDelivery", true, ini));
		// All Impressoes print flags default to true, both for an absent key and when reading
		// fails, so printing stays on unless a key holds some other value such as "0".
		this.setViaSimplesDelivery(tratarBoolean("Impressoes", "viaSimplesDelivery", true, ini));
		this.setViaCompletaDelivery(tratarBoolean("Impressoes", "viaCompletaDelivery", true, ini));
		this.setViaSimplesPop(tratarBoolean("Impressoes", "viaSimplesPop", true, ini));
		this.setViaCompletaDespachoDelivery(tratarBoolean("Impressoes", "viaCompletaDespachoDelivery", true, ini));
		this.setImprimirCozinhaDelivery(tratarBoolean("Impressoes", "imprimirCozinhaDelivery", true, ini));

	}

	/**
	 * Turns an INI entry into a Boolean and prints the section, key and result to standard output.
	 * An absent key or section yields true; a value of exactly "1" or "true" yields true; any
	 * other text, including "TRUE" or "0", yields false. defaultValue is returned only when
	 * something inside the try throws, such as a null ini.
	 */
	public static Boolean tratarBoolean(String section, String key, Boolean defaultValue, Ini ini) {
		try {
			// Calls ini.get up to three times for the same key. Tracing "true": the null check
			// fails, equals("1") is false, and equals("true") is true, so ret is true.
			Boolean ret = ini.get(section, key) == null ? true : (ini.get(section, key).equals("1") || ini.get(section, key).equals("true"));
			System.out.println("SECTION " + section + " | " + key + " = " + ret);
			return ret;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public Boolean getControla_plano_contas_multa_juros() {
		// Treats null as false, so the caller always gets a non-null Boolean; the stored field is
		// left unchanged.
		return this.controla_plano_contas_multa_juros != null && this.controla_plano_contas_multa_juros;
	}

	public BooleanProperty getOcultarRecadoNoFechamento() {
		// Returns the property object itself, so callers can bind to it or listen for changes.
		// There is no setter, so the value changes only through load or through set on this
		// property.
		return ocultarRecadoNoFechamento;
	}

	public Integer getEmpresaPrincipal() {
		return empresaPrincipal;
	}

	public void setEmpresaPrincipal(final Integer empresaprincipal) {
		this.empresaPrincipal = empresaprincipal;
	}

	public Integer getEmpresaReferencia() {
		return empresaReferencia;
	}

	public void setEmpresaReferencia(final Integer empresaReferencia) {
		this.empresaReferencia = empresaReferencia;
	}

	public String getNomeBanco() {
		return nomeBanco;
	}

	public void setNomeBanco(String nomeBanco) {
		this.nomeBanco = nomeBanco;
	}

	public void setBancoReferencia(String bancoReferencia) {
		this.bancoReferencia = bancoReferencia;
	}

	public String getTipoECF() {
		return tipoECF;
	}

	public void setTipoECF(String tipoECF) {
		this.tipoECF = tipoECF;
	}

	public Boolean getFullscreen() {
		return fullscreen;
	}

	public void setFullscreen(Boolean fullscreen) {
		this.fullscreen = fullscreen;
	}

	public Boolean getRequerSenhaGarcon() {
		return requerSenhaGarcon;
	}

	public void setRequerSenhaGarcon(Boolean requerSenhaGarcon) {
		this.requerSenhaGarcon = requerSenhaGarcon;
	}

	public Boolean getRequerSenhaGerente() {
		return requerSenhaGerente;
	}

	public void setRequerSenhaGerente(Boolean requerSenhaGerente) {
		this.requerSenhaGerente = requerSenhaGerente;
	}

	public Boolean getRequerSenhaCaixa() {
		return requerSenhaCaixa;
	}

	public void setRequerSenhaCaixa(Boolean requerSenhaCaixa) {
		this.requerSenhaCaixa = requerSenhaCaixa;
	}

	public Boolean getRequerSenhaCustom() {
		return requerSenhaCustom;
	}

	public void setRequerSenhaCustom(Boolean requerSenhaCustom) {
		this.requerSenhaCustom = requerSenhaCustom;
	}

	public Boolean getRequerSenhaRegistrarPedido() {
		return requerSenhaRegistrarPedido;
	}

	public void setRequerSenhaRegistrarPedido(Boolean requerSenhaRegistrarPedido) {
		this.requerSenhaRegistrarPedido = requerSenhaRegistrarPedido;
	}

	public Boolean getRequerSenhaRemoverTaxaServico() {
		return requerSenhaRemoverTaxaServico;
	}

	public void setRequerSenhaRemoverTaxaServico(Boolean requerSenhaRemoverTaxaServico) {
		this.requerSenhaRemoverTaxaServico = requerSenhaRemoverTaxaServico;
	}

	public Boolean getMostrar_total_mesa() {
		return mostrar_total_mesa;
	}

	public void setMostrar_total_mesa(Boolean mostrar_total_mesa) {
		this.mostrar_total_mesa = mostrar_total_mesa;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public Boolean getRequer_nome_em_conta() {
		return requer_nome_em_conta;
	}

	public void setRequer_nome_em_conta(Boolean requer_nome_em_conta) {
		this.requer_nome_em_conta = requer_nome_em_conta;
	}

	public Boolean getDelivery() {
		return delivery;
	}

	public void setDelivery(Boolean delivery) {
		this.delivery = delivery;
	}

	public Boolean getBalcao() {
		return balcao;
	}

	public void setBalcao(Boolean balcao) {
		this.balcao = balcao;
	}

	public Boolean getPizzaria() {
		return pizzaria;
	}

	public void setPizzaria(Boolean pizzaria) {
		this.pizzaria = pizzaria;
	}

	public void setAutoatendimento(Boolean autoatendimento) {
		this.autoatendimento = autoatendimento;
	}

	public Boolean getCombo() {
		return combo;
	}

	public void setCombo(Boolean combo) {
		this.combo = combo;
	}

	public void setFicha(Boolean ficha) {
		this.ficha = ficha;
	}

	public Boolean getBalanca() {
		return balanca;
	}

	public void setBalanca(Boolean balanca) {
		this.balanca = balanca;
	}

	public String getProdutos_em_tela() {
		return produtos_em_tela;
	}

	public void setProdutos_em_tela(String produtos_em_tela) {
		this.produtos_em_tela = produtos_em_tela;
	}

	public Boolean getRequer_senha_excluir_item() {
		return requer_senha_excluir_item;
	}

	public void setRequer_senha_excluir_item(Boolean requer_senha_excluir_item) {
		this.requer_senha_excluir_item = requer_senha_excluir_item;
	}

	public String getSenha_cancelar() {
		return senha_cancelar;
	}

	public void setSenha_cancelar(String senha_cancelar) {
		this.senha_cancelar = senha_cancelar;
	}

	public BigDecimal getLimite_credito_ao_cadastrar_frente() {
		return limite_credito_ao_cadastrar_frente;
	}

	public void setLimite_credito_ao_cadastrar_frente(BigDecimal limite_credito_ao_cadastrar_frente) {
		this.limite_credito_ao_cadastrar_frente = limite_credito_ao_cadastrar_frente;
	}

	public BigDecimal getCouvert_valor() {
		return couvert_valor;
	}

	public void setCouvert_valor(BigDecimal couvert_valor) {
		this.couvert_valor = couvert_valor;
	}

	public BigDecimal getDiferenca_permitida_fechamento_caixa() {
		return diferenca_permitida_fechamento_caixa;
	}

	public void setDiferenca_permitida_fechamento_caixa(BigDecimal diferenca_permitida_fechamento_caixa) {
		this.diferenca_permitida_fechamento_caixa = diferenca_permitida_fechamento_caixa;
	}

	public String getMesa_comanda() {
		return mesa_comanda;
	}

	public void setMesa_comanda(String mesa_comanda) {
		this.mesa_comanda = mesa_comanda;
	}

	public Boolean getTrabalha_ambientes() {
		return trabalha_ambientes;
	}

	public void setTrabalha_ambientes(Boolean trabalha_ambientes) {
		this.trabalha_ambientes = trabalha_ambientes;
	}

	public void setDelivery_pop3(Boolean delivery_pop3) {
		this.delivery_pop3 = delivery_pop3;
	}

	public Boolean getRequer_numero_pessoas_abrir_mesa() {
		return requer_numero_pessoas_abrir_mesa;
	}

	public void setRequer_numero_pessoas_abrir_mesa(Boolean requer_numero_pessoas_abrir_mesa) {
		this.requer_numero_pessoas_abrir_mesa = requer_numero_pessoas_abrir_mesa;
	}

	public void setRequer_numero_pessoas_fechar_mesa(Boolean requer_numero_pessoas_fechar_mesa) {
		this.requer_numero_pessoas_fechar_mesa = requer_numero_pessoas_fechar_mesa;
	}

	public Boolean getRequer_nome_abrir_mesa() {
		return requer_nome_abrir_mesa;
	}

	public void setRequer_nome_abrir_mesa(Boolean requer_nome_abrir_mesa) {
		this.requer_nome_abrir_mesa = requer_nome_abrir_mesa;
	}

	public Boolean getSenha_reabrir_conta() {
		return senha_reabrir_conta;
	}

	public void setSenha_reabrir_conta(Boolean senha_reabrir_conta) {
		this.senha_reabrir_conta = senha_reabrir_conta;
	}

	public Integer getMaximo_itens_digitacao() {
		return maximo_itens_digitacao;
	}

	public void setMaximo_itens_digitacao(Integer maximo_itens_digitacao) {
		this.maximo_itens_digitacao = maximo_itens_digitacao;
	}

	public String getIp_server() {
		return ip_server;
	}

	public void setIp_server(String ip_server) {
		this.ip_server = ip_server;
	}

	public String getIpServidorReferencia() {
		return ipServidorReferencia;
	}

	public void setIpServidorReferencia(String ipServidorReferencia) {
		this.ipServidorReferencia = ipServidorReferencia;
	}

	public String getPort_server() {
		return port_server;
	}

	public void setPort_server(String port_server) {
		this.port_server = port_server;
	}

	public String getPort_serverReferencia() {
		return port_serverReferencia;
	}

	public void setPort_serverReferencia(String port_serverReferencia) {
		this.port_serverReferencia = port_serverReferencia;
	}

	public Boolean getTem_couvert() {
		return tem_couvert;
	}

	public void setTem_couvert(Boolean tem_couvert) {
		this.tem_couvert = tem_couvert;
	}

	public Boolean getCouvert_programado() {
		return couvert_programado;
	}

	public void setCouvert_programado(Boolean couvert_programado) {
		this.couvert_programado = couvert_programado;
	}

	public Boolean getTratar_cheque_igual_dinheiro() {
		return this.tratar_cheque_igual_dinheiro;
	}

	public void setTratar_cheque_igual_dinheiro(final Boolean tratarChequeIgualDinheiro) {
		this.tratar_cheque_igual_dinheiro = tratarChequeIgualDinheiro;
	}

	public Boolean getCheque_gera_troco() {
		return this.cheque_gera_troco;
	}

	public void setCheque_gera_troco(final Boolean chequeGeraTroco) {
		this.cheque_gera_troco = chequeGeraTroco;
	}

	public void setControla_plano_contas_multa_juros(final Boolean controlaPlanoContasMultaJuros) {
		this.controla_plano_contas_multa_juros = controlaPlanoContasMultaJuros;
	}

	public Boolean getDelivery_google_maps() {
		return delivery_google_maps;
	}

	public void setDelivery_google_maps(Boolean delivery_google_maps) {
		this.delivery_google_maps = delivery_google_maps;
	}

	public Boolean getBloquear_delivery_regioes_nao_cadastradas() {
		return bloquear_delivery_regioes_nao_cadastradas;
	}

	public void setBloquear_delivery_regioes_nao_cadastradas(Boolean bloquear_delivery_regioes_nao_cadastradas) {
		this.bloquear_delivery_regioes_nao_cadastradas = bloquear_delivery_regioes_nao_cadastradas;
	}

	public void setTipoFechamento(String TipoFechamento) {
		this.TipoFechamento = TipoFechamento;
	}

	public void setMarcaGaveta(String marcaGaveta) {
		this.marcaGaveta = marcaGaveta;
	}

	public void setTipoFechamentoProducao(String TipoFechamentoProducao) {
		this.TipoFechamentoProducao = TipoFechamentoProducao;
	}

	public Integer getIdSetorTrabalho() {
		return idSetorTrabalho;
	}

	public void setIdSetorTrabalho(Integer idSetorTrabalho) {
		this.idSetorTrabalho = idSetorTrabalho;
	}

	public Boolean getPedeNumeroMesa() {
		return pedeNumeroMesa;
	}

	public void setPedeNumeroMesa(Boolean pedeNumeroMesa) {
		this.pedeNumeroMesa = pedeNumeroMesa;
	}

	public Boolean getEfetuaPagamentosFornecedor() {
		return efetuaPagamentosFornecedor;
	}

	public void setEfetuaPagamentosFornecedor(Boolean efetuaPagamentosFornecedor) {
		this.efetuaPagamentosFornecedor = efetuaPagamentosFornecedor;
	}

	public void setEfetuaRecebimentoClientes(Boolean efetuaRecebimentoClientes) {
		this.efetuaRecebimentoClientes = efetuaRecebimentoClientes;
	}

	public Boolean getEfetuaValesFuncionarios() {
		return efetuaValesFuncionarios;
	}

	public void setEfetuaValesFuncionarios(Boolean efetuaValesFuncionarios) {
		this.efetuaValesFuncionarios = efetuaValesFuncionarios;
	}

	public Boolean getNotaViajante() {
		return notaViajante;
	}

	public void setNotaViajante(Boolean notaViajante) {
		this.notaViajante = notaViajante;
	}

	public Boolean getRecebeAdiantamentoClientes() {
		return recebeAdiantamentoClientes;
	}

	public void setRecebeAdiantamentoClientes(Boolean recebeAdiantamentoClientes) {
		this.recebeAdiantamentoClientes = recebeAdiantamentoClientes;
	}

	public Boolean getEfetuaConferenciaContas() {
		return efetuaConferenciaContas;
	}

	public void setEfetuaConferenciaContas(Boolean efetuaConferenciaContas) {
		this.efetuaConferenciaContas = efetuaConferenciaContas;
	}

	public Boolean getUsaParaibaLegal() {
		return usaParaibaLegal;
	}

	public void setUsaParaibaLegal(Boolean usaParaibaLegal) {
		this.usaParaibaLegal = usaParaibaLegal;
	}

	public Boolean getMultiFiliais() {
		return multiFiliais;
	}

	public void setMultiFiliais(Boolean multiFiliais) {
		this.multiFiliais = multiFiliais;
	}

	public String getSenhaEmitirRedZ() {
		return senhaEmitirRedZ;
	}

	public void setSenhaEmitirRedZ(String senhaEmitirRedZ) {
		this.senhaEmitirRedZ = senhaEmitirRedZ;
	}

	public Boolean getCarregarImagensProdutos() {
		return carregarImagensProdutos;
	}

	public void setCarregarImagensProdutos(Boolean carregarImagensProdutos) {
		this.carregarImagensProdutos = carregarImagensProdutos;
	}

	public String getUrl_sg() {
		return url_sg;
	}

	public void setUrl_sg(String url_sg) {
		this.url_sg = url_sg;
	}

	public void setPort_sg(String port_sg) {
		this.port_sg = port_sg;
	}

	public String getMarca() {
		return marca;
	}

	public void setMarca(String marca) {
		this.marca = marca;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	/**
	 * The returned list is the stored list itself, so changes made by the caller go straight into
	 * this object.
	 */
	public List<String> getAliquotasList() {
		return aliquotasList;
	}

	/**
	 * Replaces the stored list reference; a null passed in is stored and returned later as null.
	 */
	public void setAliquotasList(List<String> aliquotasList) {
		this.aliquotasList = aliquotasList;
	}

	public List<String> getFormasList() {
		return formasList;
	}

	public void setFormasList(List<String> formasList) {
		this.formasList = formasList;
	}

	public List<String> getRelGerencialList() {
		return relGerencialList;
	}

	public void setRelGerencialList(List<String> relGerencialList) {
		this.relGerencialList = relGerencialList;
	}

	/**
	 * Always true or false, never null, because the field is a primitive; after load it mirrors
	 * the Terminal trabalha_ambientes key.
	 */
	public boolean isImprimeTesteImpressaoLogin() {
		return imprimeTesteImpressaoLogin;
	}

	public void setImprimeTesteImpressaoLogin(boolean imprimeTesteImpressaoLogin) {
		this.imprimeTesteImpressaoLogin = imprimeTesteImpressaoLogin;
	}

	/**
	 * false unless setGeraBlocoX is called, since load does not set it.
	 */
	public boolean isGeraBlocoX() {
		return geraBlocoX;
	}

	public void setGeraBlocoX(boolean geraBlocoX) {
		this.geraBlocoX = geraBlocoX;
	}

	public void setSetor(final Integer setor) {
		this.setor = setor;
	}

	public Boolean getUtilizaVendaRapida() {
		return utilizaVendaRapida;
	}

	public void setUtilizaVendaRapida(Boolean utilizaVendaRapida) {
		this.utilizaVendaRapida = utilizaVendaRapida;
	}

	public Boolean getImpressaoDestinada() {
		return impressaoDestinada;
	}

	public void setImpressaoDestinada(Boolean impressaoDestinada) {
		this.impressaoDestinada = impressaoDestinada;
	}

	public Boolean getRedirecionaMesasAposFechamento() {
		return redirecionaMesasAposFechamento;
	}

	public void setRedirecionaMesasAposFechamento(Boolean redirecionaMesasAposFechamento) {
		this.redirecionaMesasAposFechamento = redirecionaMesasAposFechamento;
	}

	public void setTipoVendaECF(String tipoVendaECF) {
		this.tipoVendaECF = tipoVendaECF;
	}

	public void setSomenteGarconTerminal(Boolean somenteGarconTerminal) {
		this.somenteGarconTerminal = somenteGarconTerminal;
	}

	public void setSolicitarNumeroPessoasAbrirMesa(Boolean solicitarNumeroPessoasAbrirMesa) {
		this.solicitarNumeroPessoasAbrirMesa = solicitarNumeroPessoasAbrirMesa;
	}

	public void setUsaIdentificadorChamadas(Boolean usaIdentificadorChamadas) {
		this.usaIdentificadorChamadas = usaIdentificadorChamadas;
	}

	public void setTrabalha_prepago(Boolean trabalha_prepago) {
		this.trabalha_prepago = trabalha_prepago;
	}

	public void setObrigaFecharContasDelivery(Boolean obrigaFecharContasDelivery) {
		this.obrigaFecharContasDelivery = obrigaFecharContasDelivery;
	}

	public void setObrigaFecharMesas(Boolean obrigaFecharMesas) {
		this.obrigaFecharMesas = obrigaFecharMesas;
	}

	/**
	 * The call identifier address and port are never read by load and stay null unless their
	 * setters are called.
	 */
	public String getIpIdentificador() {
		return ipIdentificador;
	}

	public void setIpIdentificador(String ipIdentificador) {
		this.ipIdentificador = ipIdentificador;
	}

	public String getPortaIdentificador() {
		return portaIdentificador;
	}

	public void setPortaIdentificador(String portaIdentificador) {
		this.portaIdentificador = portaIdentificador;
	}

	public void setViaEntregador(String viaEntregador) {
		this.viaEntregador = viaEntregador;
	}

	/**
	 * These print flags are null until load runs; after load they are never null, because
	 * tratarBoolean always returns a value.
	 */
	public Boolean getViaSimplesDespachoDelivery() {
		return viaSimplesDespachoDelivery;
	}

	public Boolean getViaSimplesDelivery() {
		return viaSimplesDelivery;
	}

	public Boolean getViaCompletaDelivery() {
		return viaCompletaDelivery;
	}

	public Boolean getViaSimplesPop() {
		return viaSimplesPop;
	}

	public Boolean getViaCompletaDespachoDelivery() {
		return viaCompletaDespachoDelivery;
	}

	public Boolean getImprimirCozinhaDelivery() {
		return imprimirCozinhaDelivery;
	}

	public void setViaSimplesDespachoDelivery(Boolean viaSimplesDespachoDelivery) {
		this.viaSimplesDespachoDelivery = viaSimplesDespachoDelivery;
	}

	public void setViaSimplesDelivery(Boolean viaSimplesDelivery) {
		this.viaSimplesDelivery = viaSimplesDelivery;
	}

	public void setViaCompletaDelivery(Boolean viaCompletaDelivery) {
		this.viaCompletaDelivery = viaCompletaDelivery;
	}

	public void setViaSimplesPop(Boolean viaSimplesPop) {
		this.viaSimplesPop = viaSimplesPop;
	}

	public void setViaCompletaDespachoDelivery(Boolean viaCompletaDespachoDelivery) {
		this.viaCompletaDespachoDelivery = viaCompletaDespachoDelivery;
	}

	public void setImprimirCozinhaDelivery(Boolean imprimirCozinhaDelivery) {
		this.imprimirCozinhaDelivery = imprimirCozinhaDelivery;
	}

}
