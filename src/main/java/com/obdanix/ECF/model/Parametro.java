/*
 * Holds one set of configuration values in a mutable bean whose fields are all nullable wrapper or
 * reference types, reached through getters and setters. Getters follow three patterns: some return
 * the field as stored, so null reaches the caller; some return a fixed fallback for null but leave
 * the field null; others write the fallback into the field first, so the first read changes the
 * object. Setters store whatever they receive, including null, which lets the next defaulting
 * getter apply its fallback again. A few getters call other getters, so reading one value can
 * alter a different field.
 */
package com.obdanix.ECF.model;

import com.obdanix.ECF.anotacoes.NoGenerateSQL;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * Apart from plain field access, the class's logic is limited to null handling inside getters, the
 * flag check in the two no-tax range getters, and a toString that returns a constant. Code that
 * persists or copies an instance sees the fields exactly as last written, so whether a default
 * shows up there depends on whether a lazily filling getter has already run.
 */
public class Parametro {

    /**
     * No field has an initializer, so a newly built object holds null in every field. The
     * accessors below decide, field by field, whether that null survives a read, so the declared
     * type alone does not tell whether a caller can receive null.
     */
    private Integer id_parametro, id_empresa, id_plano_contas_perdasfurtos, quantidade_niveis_plano_de_contas;
    private Boolean plano_de_contas_proprio, trabalha_pedido_venda;
    private Integer id_plano_contas_sobra_caixa, id_plano_contas_quebra_caixa;
    private Boolean trabalha_pedido_sequencial_delivery;
    /**
     * Only the starting number has a getter default (500, written back on first read); the final
     * number has none, so a fresh object reports a start of 500 and an end of null.
     */
    private Integer num_pedido_final_delivery, num_pedido_inicial_delivery;
    private Integer id_plano_contas_aquisicao_bens, id_plano_contas_desagio_credito;
    /**
     * numero_linhas_topo_impressao sits among the account ids but is a count rather than an id.
     * Its getter replaces null with 0 and keeps it, while the id fields beside it return null when
     * unset.
     */
    private Integer id_plano_contas_taxa_debito, id_plano_contas_pagamento, id_plano_contas_recebimentos_cartao, id_plano_contas_recebimento_dinheiro, numero_linhas_topo_impressao, id_plano_contas_recebimento_cheque, id_plano_contas_abertura_caixa, id_plano_contas_sangria, id_plano_contas_suprimento;
    private Integer id_plano_contas_transferencia_banco_caixa, id_plano_contas_transferencia_banco_banco, id_plano_contas_transferencia_caixa_banco, id_plano_contas_transferencia_caixa_caixa;
    private Boolean repetecgccpgcliente, repetecgccpgfornecedor, multisetores, textos_caixa_alta, impressao_replicada, botao_limpar_insercoes, mesa_estatica;
    private Integer id_plano_contas_adiantamento_fornecedor, id_plano_contas_adiantamento_cliente, id_plano_contas_adiantamento_colaborador, id_plano_contas_adiantamento_colaborador_por_conta_empresa, id_plano_contas_inventario, id_plano_contas_baixa_patrimonio;
    /**
     * Kept as BigDecimal so fractional rates keep exact decimal digits; the getter turns null into
     * a zero-valued instance and stores it.
     */
    private BigDecimal taxa_servico;
    private Integer id_plano_contas_devolucao_cheque, id_plano_contas_cheque_emitido;
    private Boolean controla_plano_contas_multa_juros;
    private Integer id_plano_contas_juros, id_plano_contas_multa, id_plano_contas_desconto;
    private Boolean controla_despesas_receitas, trabalha_pizzaria, trabalha_balanca, trabalha_montagem, trabalha_couvert, rateia_tributos_produto_sintegra, trabalha_combo;
    private Boolean trabalha_delivery, sistema_para_requisicoes_filiais, requer_numero_pessoas, trabalha_quantidade_pessoas, desconto_produto_cliente, permite_alterar_taxaentrega_balcao;
    /**
     * port_banco is stored as text rather than as a number, so parsing it into a port, and
     * handling an empty or non-numeric value, is left to whoever reads it. None of these strings
     * gets a default from its getter.
     */
    private String caminho_mysql, destino_bkp, usuario_banco, senha_banco, port_banco, nome_banco;
    private Boolean couvert_ao_abrir_conta, permite_cfop_industrializacao, destaca_ipi_campo_proprio, destaca_st_campo_proprio;
    private String modo_impressao_pedido;
    private Boolean imprimir_ao_cancelar, imprime_comprovante_liquidacao, imprime_via_entregador_nao_fiscal;
    private String dv_balanca;
    /**
     * The three digit counts have different null rules: num_digitos_conta reads as 9 without being
     * stored, quantidade_digito_codigo_balanca becomes 6 and is stored, and
     * quantidade_digito_peso_balanca reads as 5 without being stored.
     */
    private Integer num_digitos_conta, quantidade_digito_codigo_balanca, quantidade_digito_peso_balanca;
    private String forma_captura_balanca;
    private Integer quantidade_casas_decimais_balanca;
    private BigDecimal desconto_maximo_percentual;
    private Boolean requer_senha_desconto_acrescimo, requer_senha_remover_taxa_couvert, forcar_fechamento_conta_receber, somente_caixa_reabrir_conta;
    private Integer maximo_registro_autocomplete, numero_registros_por_pagina_datatable;
    private Boolean entrega_programada, requer_entregador_delivery;
    /**
     * java.util.Date is mutable, and both accessors pass the same reference in and out. Changing a
     * Date taken from the getter, or one handed to the setter, therefore changes what this object
     * holds.
     */
    private Date data_inicio_horario_verao, data_fim_horario_verao;
    private Integer id_forma_quitacao_administradora_cartao;
    private String url_webservice_gestao;
    private String ip_contigencia;
    private Integer id_plano_contas_desconto_venda, id_plano_contas_acrescimo_venda, id_plano_contas_taxa_servico, id_plano_contas_taxa_entrega, id_plano_contas_taxa_antecipacao, id_plano_contas_couvert;
    private Boolean sub_grupo_obrigatorio;
    private Integer timeout_mesas;
    private Boolean pdv_caixa_retroativo, verifica_slave, gerar_senha_balcao;
    private String json_email_remetente, tipo_senha_balcao;
    private Integer id_plano_contas_vendas_ecf;
    private String senha_balcao_corrente;
    private Integer id_plano_contas_clientes_receber, id_plano_contas_estorno_recebimentos, dia_geracao_sintegra;
    private Boolean mobile_digitacao, detalhar_impressora_pedido;
    /**
     * Same shared-reference behaviour as the other Date fields: no copy is made on get or on set.
     */
    private Date data_ult_sintegra;
    private Integer numero_vias_expedicao;
    private Boolean imprime_comprovante_balanca, valida_chave;
    private Integer mesa_sem_atendimento_minutos;
    private Boolean envia_email_encerramento_caixa, utiliza_recado_direcionado, imprime_segunda_via_promissoria, imprimir_itens_comprovante_senha, gerar_senha_pedido_mesa, terminal_caixa_nao_altera_garcon, cancelar_item_requer_motivo, ativa_log_cupom, imprimi_apos_receber_balcao, pre_fechamento_modo_seguro;
    private Integer qnt_casas_senha;
    private Boolean requer_numero_mesa_mobile, trabalha_mobile, trabalha_ifood, permite_credito_negativo, terminal_garcon_cancela_item, trabalha_com_comissao, obrigar_cpf_vendas_prazo;
    private String impressora_padrao_mobile;
    private Boolean reprocessa_conta_home, contas_a_receber_direto, emite_comprovante_liberacao, permite_transferir_todos;
    private String impressora_fila_cozinha;
    private Boolean trabalha_fila, terminal_garcon_transfere_item;
    private String url_servicos_requisicao;
    private Boolean registra_pesagem_automaticamente, utiliza_contas_sem_taxa;
    /**
     * Within this class these two bounds are returned only by getters that first check
     * utiliza_contas_sem_taxa, so the stored values are reported as 0 while that flag is false or
     * unset.
     */
    private Integer conta_inicio_sem_taxa, conta_fim_sem_taxa;
    private Boolean imprime_resumo_diario;
    private String tipo_relatorio_resumo_de_vendas;
    private Boolean imprime_resumo_de_vendas, imprime_vendas_por_atendente, imprime_totalizador_formas, imprime_vendas_por_grupo, imprime_vendas_por_subgrupo, imprime_detalhamento_vales;
    private String imprime_produtos_mais_vendidos;
    private String mensagem_promocional;
    private Boolean trabalha_usuarios_simultaneos, registro75_sem_cest_ncm, rateia_desconto_nota_entrada, trabalha_apos_meia_noite, imprime_peso_detalhado, recebimento_administradora_automatico, modulo_chama_garcon, impressao_qr_code;
    private Boolean modulo_ficha;
    private Integer qnt_dia_vencimento_ficha;
    private String tipo_codigo_barras_ficha, modo_impressao_impressora_padrao, url_servios_metre;
    private Boolean ficha_mostra_numero, multipesagem_comanda;
    private Integer inicio_senha_sequencial;
    private Boolean trabalha_cep_unico, gera_sintegra, gera_sped_fiscal, gera_sped_contribuicoes;
    private Integer nfe_sequencia_carta_correcao;
    private Boolean modulo_recepcao, requer_cliente_em_conta;
    private Boolean expedicao_controla_entrega, pede_confirmacao_abrir_mesa, pede_senha_abrir_mesa;
    /**
     * The two counts default differently: numeroViaConferenciaExpedicao becomes 1 on first read
     * and num_vias_entregador_simples becomes 0. In both cases the default is written back into
     * the field.
     */
    private Integer numeroViaConferenciaExpedicao, num_vias_entregador_simples;
    private Boolean imprime_via_abrir_pedido_delivery, abre_gaveta_abertura_cupom;
    private Integer casas_decimais_exportacao_balanca;
    private Boolean cest_unico;
    private String tipo_promocao, regra_senha_balcao_sequencial;
    private Boolean usa_conta_simples;
    private Integer timeout_tela_delivery;
    private Boolean mostra_coluna_tempo_delivery, usa_cpf_cadastro_paf, mostra_pisconfins_produto, producao_faz_montagem;
    private Integer dia_geracao_sped;
    private Boolean cpf_cliente_obrigatorio;
    private Integer ultimo_pedido_delivery_lancado;
    private Boolean imprime_codigo_cliente_entrega, aproveita_fcp_sintegra, imprime_comprovante_credito_conferencia;
    private Integer id_plano_contas_cmv, id_plano_contas_mercadoria_vendida, id_centro_custo_matutino, id_centro_custo_vespertino, id_centro_custo_noturno;
    private Boolean informar_numero_pessoas_mobile, trabalha_dre, dre_manual;
    private Boolean libera_plano_contas_patrimoniais, faz_sangria_suprimento;
    private String autenticacao_backup;
    private Boolean faz_backup_fechamento_caixa;
    private String horarios_backup;
    private Boolean notifica_backup, trabalha_taxa_por_bandeira, requer_senha_cancelar_item_balcao, requer_senha_alterar_pedido_delivery, requer_senha_novo_balcao, trabalha_grupo_subgrupo_mobile, reprocessa_contas_receber_caixa;
    private Integer id_fornecedor_diverso;
    private Boolean trabalha_setor_impressao_mobile, lanca_item_direto_mobile, permite_ajuste_credito_presumido;
    private String conexao_servidor;
    private Boolean trabalha_compras, trabalha_reclassificacao;
    private Integer quantidade_mesas_mobile;
    private String dir_chef_servidor;
    private Boolean nfc_reader, modo_degustacao, requer_senha_acrescimo, destaca_icms_sintegra, imprime_via_producao_completa, apura_icms_st_diferido, apura_icms_st_diferido_saida, destaca_id_produto_sintegra, imprime_qrcode_prefechamento, imprimir_via_controle_cancelamento, imprime_cancelamento_delivery_cozinha, imprime_qrcode_viaentrega, modulo_exportacao, senha_combinada;
    private Boolean sistema_unico, pos_trabalha_mesa, imprimir_transferencia_itens;
    private Boolean pos_emite_ficha, pos_faz_sangria_suprimento, pos_imprime_adiantamento_mesa, pos_imprime_transferencia, pos_mesa_mostra_nome, pos_mesa_mostra_valor;
    private Boolean pos_garcom_altera_taxas, pos_garcom_cancela_item, pos_garcom_reabre_conta, pos_garcom_transfere_item, pos_recebe_dinheiro, pos_requer_fechamento_para_receber;
    private Boolean pos_requer_senha_estorno, pos_trabalha_caixa, pos_mostra_mesa_livre, pos_requer_numero_mesa, pos_caixa_cego, pos_arredonda_valor, pos_imprime_produto, pos_recebe_voucher;
    private Boolean ativar_integracao_oracle;
    private Integer tempo_aviso_pedido_agendado, id_cliente_ignorar_exportacao;
    private Integer id_usuario_caixa_unico;
    private Boolean imprime_via_retirada_abrir_pedido_delivery, imprime_via_retirada_simples, imprime_via_retirada_completa;
    private Boolean multiplicador_recado, pos_requer_qnt_pessoas_abir_mesa, pos_requer_qnt_pessoas_fechar_mesa, pos_associa_cliente_conta;
    private Boolean detalha_itens_recebidos_fechamento;

    @NoGenerateSQL
    private Boolean taxa_servico_como_item; //Variável para informar se taxa de serviço é um item (produto) e não taxa de serviço em R$

    @NoGenerateSQL
    private Integer id_produto_servico; //Variável para informar id do produto referente à taxa de serviço em item de tela de vendas de balcão

    /**
     * Product used for the cover charge when charges are sent as items (see
     * taxa_servico_como_item). Returned as is, so it may be null.
     */
    private Integer id_produto_couvert;

    /**
     * Plain String with no parsing and no default; the getter returns null when nothing was set.
     */
    private String usuarios_recebem;

    private Boolean zerar_icms_cst_st;
    private Boolean pos_config_requer_senha;
    private Boolean associa_Telefone;
    private Boolean requer_senha_acrescimo_delivery, requer_senha_desconto_delivery, imprime_conferencia_pix;
    private Boolean via_unica_contingencia;
    private String modo_auto_atendimento, midias_auto_atendimento;
    private Integer tempo_transicao_imagens;
    private Boolean ficha_imprimir_cozinha;
    private Boolean exibir_tempo_permanencia_nfce;

    /**
     * The constructor sets nothing, so defaults exist only as getter behaviour. A newly built
     * instance reports 500 from getNum_pedido_inicial_delivery while the field itself is still
     * null.
     */
    public Parametro() {
    }

    /**
     * Fills the field lazily: a null value is replaced by "C" and kept. After the first read the
     * field holds "C", and only a setter call with null makes it null again, after which the next
     * read restores "C".
     */
    public String getRegra_senha_balcao_sequencial() {
        if (regra_senha_balcao_sequencial == null) {
            regra_senha_balcao_sequencial = "C";
        }
        return regra_senha_balcao_sequencial;
    }

    /**
     * Returns true for null but, unlike the lazily filling getters, leaves the field null. The
     * stored state therefore still tells "never set" apart from an explicit true.
     */
    public Boolean getExpedicao_controla_entrega() {
        if (expedicao_controla_entrega == null) {
            return true;
        } else {
            return expedicao_controla_entrega;
        }
    }

    /**
     * Writes false into the field when it is null. With both fields unset, this getter returns
     * false while getPede_confirmacao_abrir_mesa returns true, and afterwards both fields hold
     * those values.
     */
    public Boolean getPede_senha_abrir_mesa() {
        if (pede_senha_abrir_mesa == null) {
            pede_senha_abrir_mesa = false;
        }
        return pede_senha_abrir_mesa;
    }

    /**
     * Stores true on the first null read. A fresh instance returns true here, and any later direct
     * read of the field, such as by code that persists it, also finds true.
     */
    public Boolean getPede_confirmacao_abrir_mesa() {
        if (pede_confirmacao_abrir_mesa == null) {
            pede_confirmacao_abrir_mesa = true;
        }
        return pede_confirmacao_abrir_mesa;
    }

    /**
     * Writes false into an unset field before returning it, so calling this getter is not a pure
     * read; the object differs before and after the first call.
     */
    public Boolean getImprime_codigo_cliente_entrega() {
        if (imprime_codigo_cliente_entrega == null) {
            imprime_codigo_cliente_entrega = false;
        }
        return imprime_codigo_cliente_entrega;
    }

    /**
     * Same lazy false default: the first call on an unset object stores false, and every later
     * call returns the stored value.
     */
    public Boolean getUsa_cpf_cadastro_paf() {
        if (usa_cpf_cadastro_paf == null) {
            usa_cpf_cadastro_paf = false;
        }
        return usa_cpf_cadastro_paf;
    }

    /**
     * Null becomes 10 and is kept. Values set through the setter come back exactly as given, with
     * no range check, so 0 or a number above 31 is returned unchanged.
     */
    public Integer getDia_geracao_sped() {
        if (dia_geracao_sped == null) {
            dia_geracao_sped = 10;
        }
        return dia_geracao_sped;
    }

    /**
     * Lazy false default, stored on first read.
     */
    public Boolean getProducao_faz_montagem() {
        if (producao_faz_montagem == null) {
            producao_faz_montagem = false;
        }
        return producao_faz_montagem;

    }

    /**
     * Stores false when the field is null; getImprime_via_retirada_abrir_pedido_delivery further
     * down also yields false for null but does not store it.
     */
    public Boolean getImprime_via_abrir_pedido_delivery() {
        if (imprime_via_abrir_pedido_delivery == null) {
            imprime_via_abrir_pedido_delivery = false;
        }
        return imprime_via_abrir_pedido_delivery;
    }

    /**
     * new BigDecimal(BigInteger.ZERO) builds zero with scale 0, which is stored and returned on
     * every later call. Because BigDecimal is immutable, handing out the stored instance lets no
     * caller change it. BigDecimal.equals also compares scale, so this zero equals BigDecimal.ZERO
     * but not a zero with scale 2 such as 0.00; compareTo treats them as equal.
     */
    public BigDecimal getTaxa_servico() {
        if (this.taxa_servico == null) {
            this.taxa_servico = new BigDecimal(BigInteger.ZERO);
        }
        return taxa_servico;
    }

    /**
     * Lazy false default, stored on first read.
     */
    public Boolean getUsa_conta_simples() {
        if (usa_conta_simples == null) {
            usa_conta_simples = false;
        }
        return usa_conta_simples;
    }

    /**
     * Returns the stored value unchanged, so an unset field yields null rather than false.
     */
    public Boolean getCest_unico() {
        return cest_unico;
    }

    /**
     * Stores false when the field is null, then returns the stored value.
     */
    public Boolean getAbre_gaveta_abertura_cupom() {
        if (abre_gaveta_abertura_cupom == null) {
            abre_gaveta_abertura_cupom = false;
        }
        return abre_gaveta_abertura_cupom;
    }

    /**
     * Null becomes 2 and is kept. Compare getQuantidade_casas_decimais_balanca, which defaults to
     * 3, so the two decimal-place settings start out different.
     */
    public Integer getCasas_decimais_exportacao_balanca() {
        if (casas_decimais_exportacao_balanca == null) {
            casas_decimais_exportacao_balanca = 2;
        }
        return casas_decimais_exportacao_balanca;
    }

    /**
     * Falls back to false without writing it, so the field stays null until
     * setRateia_desconto_nota_entrada is called.
     */
    public Boolean getRateia_desconto_nota_entrada() {
        if (rateia_desconto_nota_entrada == null) {
            return false;
        } else {
            return rateia_desconto_nota_entrada;
        }
    }

    /**
     * Null becomes 0 and is stored, unlike getNumero_vias_expedicao, whose default is 1.
     */
    public Integer getNum_vias_entregador_simples() {
        if (num_vias_entregador_simples == null) {
            num_vias_entregador_simples = 0;
        }
        return num_vias_entregador_simples;
    }

    /**
     * Returns false for null without storing it, so the field keeps its null.
     */
    public Boolean getMultipesagem_comanda() {
        if (multipesagem_comanda == null) {
            return false;
        } else {
            return multipesagem_comanda;
        }
    }

    /**
     * Non-storing false default; the early return leaves the field null.
     */
    public Boolean getTrabalha_apos_meia_noite() {
        if (this.trabalha_apos_meia_noite == null) {
            return false;
        }
        return trabalha_apos_meia_noite;
    }

    /**
     * Returns false for null and keeps the field null. getRegra_senha_balcao_sequencial and
     * getQnt_casas_senha fill their own fields independently of this flag.
     */
    public Boolean getGerar_senha_balcao() {
        if (this.gerar_senha_balcao == null) {
            return false;
        }
        return gerar_senha_balcao;
    }

    /**
     * Non-storing false default.
     */
    public Boolean getTrabalha_cep_unico() {
        if (this.trabalha_cep_unico == null) {
            return false;
        }
        return trabalha_cep_unico;
    }

    /**
     * Of the three generation flags this one alone defaults to true; the two SPED getters below
     * default to false. None of the three stores its default.
     */
    public Boolean getGera_sintegra() {
        if (this.gera_sintegra == null) {
            return true;
        } else {
            return gera_sintegra;
        }

    }

    /**
     * Non-storing false default.
     */
    public Boolean getGera_sped_fiscal() {
        if (this.gera_sped_fiscal == null) {
            return false;
        } else {
            return gera_sped_fiscal;
        }
    }

    /**
     * Non-storing false default, the same rule as getGera_sped_fiscal.
     */
    public Boolean getGera_sped_contribuicoes() {
        if (this.gera_sped_contribuicoes == null) {
            return false;
        } else {
            return gera_sped_contribuicoes;
        }
    }

    /**
     * Same zero default as getTaxa_servico, created separately, so the two defaults are distinct
     * BigDecimal instances with value 0 and scale 0. The default is stored on first read.
     */
    public BigDecimal getDesconto_maximo_percentual() {
        if (desconto_maximo_percentual == null) {
            desconto_maximo_percentual = new BigDecimal(BigInteger.ZERO);
        }
        return desconto_maximo_percentual;
    }

    /**
     * Non-storing false default.
     */
    public Boolean getImprime_peso_detalhado() {
        if (this.imprime_peso_detalhado == null) {
            return false;
        } else {
            return imprime_peso_detalhado;
        }
    }

    /**
     * Null becomes 30 and is kept; only the number is fixed here, not its unit. Setting null
     * through setTimeout_tela_delivery makes the next read store 30 again.
     */
    public Integer getTimeout_tela_delivery() {
        if (this.timeout_tela_delivery == null) {
            timeout_tela_delivery = 30;
        }
        return timeout_tela_delivery;
    }

    /**
     * Null becomes 1 and is stored, so an unconfigured object reports 1 rather than 0.
     */
    public Integer getNumero_vias_expedicao() {
        if (this.numero_vias_expedicao == null) {
            this.numero_vias_expedicao = 1;
        }
        return numero_vias_expedicao;
    }

    /**
     * Raw read; an unset field returns null.
     */
    public Boolean getRegistro75_sem_cest_ncm() {
        return registro75_sem_cest_ncm;
    }

    /**
     * Returns 0 for null without storing it. getQnt_casas_senha, by contrast, writes its default
     * of 3 into its field.
     */
    public Integer getInicio_senha_sequencial() {
        if (this.inicio_senha_sequencial == null) {
            return 0;
        }
        return inicio_senha_sequencial;
    }

    public Boolean getTrabalha_usuarios_simultaneos() {
        return true;
    }

    /**
     * Stores false on a null read; later reads return the stored value.
     */
    public Boolean getUtiliza_recado_direcionado() {
        if (this.utiliza_recado_direcionado == null) {
            this.utiliza_recado_direcionado = false;
        }
        return utiliza_recado_direcionado;
    }

    /**
     * Lazy false default, written into the field.
     */
    public Boolean getImprime_segunda_via_promissoria() {
        if (this.imprime_segunda_via_promissoria == null) {
            this.imprime_segunda_via_promissoria = false;
        }
        return imprime_segunda_via_promissoria;
    }

    /**
     * Lazy false default, written into the field.
     */
    public Boolean getImprimir_itens_comprovante_senha() {
        if (this.imprimir_itens_comprovante_senha == null) {
            this.imprimir_itens_comprovante_senha = false;
        }
        return imprimir_itens_comprovante_senha;
    }

    /**
     * Lazy false default, written into the field; independent of getGerar_senha_balcao, which does
     * not store its default.
     */
    public Boolean getGerar_senha_pedido_mesa() {
        if (this.gerar_senha_pedido_mesa == null) {
            this.gerar_senha_pedido_mesa = false;
        }
        return gerar_senha_pedido_mesa;
    }

    /**
     * Returns false for null without touching the field.
     */
    public Boolean getImprime_detalhamento_vales() {
        if (this.imprime_detalhamento_vales == null) {
            return false;
        }
        return imprime_detalhamento_vales;
    }

    /**
     * Stores false when unset.
     */
    public Boolean getTerminal_caixa_nao_altera_garcon() {
        if (this.terminal_caixa_nao_altera_garcon == null) {
            this.terminal_caixa_nao_altera_garcon = false;
        }
        return terminal_caixa_nao_altera_garcon;
    }

    /**
     * Stores false when unset, then returns the field.
     */
    public Boolean getVerifica_slave() {
        if (verifica_slave == null) {
            verifica_slave = false;
        }
        return verifica_slave;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getCancelar_item_requer_motivo() {
        if (this.cancelar_item_requer_motivo == null) {
            this.cancelar_item_requer_motivo = false;
        }
        return cancelar_item_requer_motivo;
    }

    /**
     * Unlike most flags here, this one defaults to true, and the true is written into the field on
     * the first null read.
     */
    public Boolean getImprime_via_entregador_nao_fiscal() {
        if (this.imprime_via_entregador_nao_fiscal == null) {
            this.imprime_via_entregador_nao_fiscal = true;
        }
        return imprime_via_entregador_nao_fiscal;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getAtiva_log_cupom() {
        if (ativa_log_cupom == null) {
            ativa_log_cupom = false;
        }
        return ativa_log_cupom;
    }

    /**
     * Defaults to true and stores it, so a fresh instance reports true here while
     * getImprime_resumo_diario and the other report flags report false.
     */
    public Boolean getImprimi_apos_receber_balcao() {
        if (imprimi_apos_receber_balcao == null) {
            imprimi_apos_receber_balcao = true;
        }
        return imprimi_apos_receber_balcao;
    }

    /**
     * Null becomes 3 and is kept. There is no lower or upper bound, so a stored 0 or negative
     * value is returned as is.
     */
    public Integer getQnt_casas_senha() {
        if (qnt_casas_senha == null) {
            qnt_casas_senha = 3;
        }
        return qnt_casas_senha;
    }

    /**
     * Defaults to true and stores it.
     */
    public Boolean getRequer_numero_mesa_mobile() {
        if (requer_numero_mesa_mobile == null) {
            requer_numero_mesa_mobile = true;
        }
        return requer_numero_mesa_mobile;
    }

    /**
     * Lazy false default, stored on first read.
     */
    public Boolean getPermite_credito_negativo() {
        if (permite_credito_negativo == null) {
            permite_credito_negativo = false;
        }
        return permite_credito_negativo;
    }

    /**
     * Returns false for null and leaves the field null; its setter is the only place in this class
     * that writes the field.
     */
    public Boolean getTrabalha_pedido_sequencial_delivery() {
        if (this.trabalha_pedido_sequencial_delivery == null) {
            return false;
        }
        return trabalha_pedido_sequencial_delivery;
    }

    /**
     * Non-storing false default.
     */
    public Boolean getPermite_transferir_todos() {
        if (permite_transferir_todos == null) {
            return false;
        }
        return permite_transferir_todos;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getTerminal_garcon_cancela_item() {
        if (terminal_garcon_cancela_item == null) {
            terminal_garcon_cancela_item = false;
        }
        return terminal_garcon_cancela_item;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getTerminal_garcon_transfere_item() {
        if (this.terminal_garcon_transfere_item == null) {
            this.terminal_garcon_transfere_item = false;
        }
        return terminal_garcon_transfere_item;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getTrabalha_com_comissao() {
        if (this.trabalha_com_comissao == null) {
            this.trabalha_com_comissao = false;
        }
        return trabalha_com_comissao;
    }

    /**
     * Returns a primitive boolean after filling null with false, so unboxing at the return cannot
     * meet null. getReprocessa_conta_home applies the same default and returns the wrapper; after
     * either call, the field holds false.
     */
    public boolean isReprocessa_conta_home() {
        if (reprocessa_conta_home == null) {
            reprocessa_conta_home = false;
        }
        return reprocessa_conta_home;
    }

    /**
     * Wrapper-returning twin of isReprocessa_conta_home with the same stored false default, so the
     * two always agree.
     */
    public Boolean getReprocessa_conta_home() {
        if (reprocessa_conta_home == null) {
            reprocessa_conta_home = false;
        }
        return reprocessa_conta_home;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getContas_a_receber_direto() {
        if (contas_a_receber_direto == null) {
            contas_a_receber_direto = false;
        }
        return contas_a_receber_direto;
    }

    /**
     * Returns 9 for null without storing it; a value set through setNum_digitos_conta, including
     * 0, is returned unchanged.
     */
    public Integer getNum_digitos_conta() {
        if (this.num_digitos_conta == null) {
            return 9;
        }
        return num_digitos_conta;
    }

    /**
     * Non-storing true default, so an unset field reads as true but stays null.
     */
    public Boolean getTrabalha_quantidade_pessoas() {
        if (this.trabalha_quantidade_pessoas == null) {
            return true;
        } else {
            return trabalha_quantidade_pessoas;
        }
    }

    /**
     * Non-storing false default.
     */
    public Boolean getRegistra_pesagem_automaticamente() {
        if (this.registra_pesagem_automaticamente == null) {
            return false;
        } else {
            return registra_pesagem_automaticamente;
        }
    }

    /**
     * Non-storing true default; with both fields unset, this and getTrabalha_quantidade_pessoas
     * both return true.
     */
    public Boolean getRequer_numero_pessoas() {
        if (requer_numero_pessoas == null) {
            return true;
        }
        return requer_numero_pessoas;
    }

    /**
     * Null becomes 20 and is stored.
     */
    public Integer getMesa_sem_atendimento_minutos() {

        if (mesa_sem_atendimento_minutos == null) {
            mesa_sem_atendimento_minutos = 20;
        }
        return mesa_sem_atendimento_minutos;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getEmite_comprovante_liberacao() {

        if (emite_comprovante_liberacao == null) {
            emite_comprovante_liberacao = false;
        }
        return emite_comprovante_liberacao;
    }

    /**
     * Stores false when null. The two no-tax range getters call this method, so reading either
     * bound can write false into this flag as a side effect.
     */
    public Boolean getUtiliza_contas_sem_taxa() {
        if (utiliza_contas_sem_taxa == null) {
            utiliza_contas_sem_taxa = false;
        }
        return utiliza_contas_sem_taxa;
    }

    /**
     * Gated by the flag: if getUtiliza_contas_sem_taxa is false, or unset and thus filled with
     * false, the result is 0 whatever end value is stored. If the flag is true, the stored value
     * comes back as is, including null. Example: flag true and end 199 gives 199; flag unset and
     * end 199 gives 0, and the flag field becomes false.
     */
    public Integer getConta_fim_sem_taxa() {
        if (this.getUtiliza_contas_sem_taxa()) {
            return conta_fim_sem_taxa;
        } else {
            return 0;
        }
    }

    /**
     * Same gating as getConta_fim_sem_taxa. Example: flag true, start 100 and end 199 give a range
     * of 100 to 199; with the flag false, both getters report 0, so the range reads as 0 to 0
     * while the stored bounds stay intact.
     */
    public Integer getConta_inicio_sem_taxa() {
        if (this.getUtiliza_contas_sem_taxa()) {
            return conta_inicio_sem_taxa;
        } else {
            return 0;
        }
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getPre_fechamento_modo_seguro() {
        if (this.pre_fechamento_modo_seguro == null) {
            this.pre_fechamento_modo_seguro = false;
        }
        return pre_fechamento_modo_seguro;
    }

    /**
     * Non-storing false default, like the other report flags in this group.
     */
    public Boolean getImprime_resumo_diario() {
        if (imprime_resumo_diario == null) {
            return false;
        }
        return imprime_resumo_diario;
    }

    /**
     * Non-storing false default.
     */
    public Boolean getImprime_resumo_de_vendas() {
        if (imprime_resumo_de_vendas == null) {
            return false;
        }
        return imprime_resumo_de_vendas;
    }

    /**
     * Non-storing false default.
     */
    public Boolean getImprime_vendas_por_atendente() {
        if (imprime_vendas_por_atendente == null) {
            return false;
        }
        return imprime_vendas_por_atendente;
    }

    /**
     * Non-storing false default.
     */
    public Boolean getImprime_totalizador_formas() {
        if (imprime_totalizador_formas == null) {
            return false;
        }
        return imprime_totalizador_formas;
    }

    /**
     * Non-storing false default.
     */
    public Boolean getImprime_vendas_por_grupo() {
        if (imprime_vendas_por_grupo == null) {
            return false;
        }
        return imprime_vendas_por_grupo;
    }

    /**
     * Non-storing false default.
     */
    public Boolean getImprime_vendas_por_subgrupo() {
        if (imprime_vendas_por_subgrupo == null) {
            return false;
        }
        return imprime_vendas_por_subgrupo;
    }

    /**
     * Writes false into recebimento_administradora_automatico when it is null.
     * getRecebimento_administradora_automatico below reads the same field without a default, so
     * after this method has run, that getter also returns false instead of null.
     */
    public Boolean getRecebimento_administradora_automatica() {
        if (recebimento_administradora_automatico == null) {
            recebimento_administradora_automatico = false;
        }
        return recebimento_administradora_automatico;
    }

    public String getImprime_produtos_mais_vendidos() {
        if (imprime_produtos_mais_vendidos == null) {
            return "todos";
        }
        return imprime_produtos_mais_vendidos;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getTrabalha_couvert() {
        if (trabalha_couvert == null) {
            trabalha_couvert = false;
        }
        return trabalha_couvert;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getModulo_chama_garcon() {
        if (modulo_chama_garcon == null) {
            modulo_chama_garcon = false;
        }
        return modulo_chama_garcon;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getImpressao_qr_code() {
        if (impressao_qr_code == null) {
            impressao_qr_code = false;
        }
        return impressao_qr_code;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getModulo_ficha() {
        if (modulo_ficha == null) {
            modulo_ficha = false;
        }
        return modulo_ficha;
    }

    /**
     * Null becomes 1 and is stored.
     */
    public Integer getQnt_dia_vencimento_ficha() {
        if (qnt_dia_vencimento_ficha == null) {
            qnt_dia_vencimento_ficha = 1;
        }
        return qnt_dia_vencimento_ficha;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getFicha_mostra_numero() {
        if (ficha_mostra_numero == null) {
            ficha_mostra_numero = false;
        }
        return ficha_mostra_numero;
    }

    /**
     * Null becomes 6 and is stored.
     */
    public Integer getQuantidade_digito_codigo_balanca() {
        if (this.quantidade_digito_codigo_balanca == null) {
            quantidade_digito_codigo_balanca = 6;
        }
        return quantidade_digito_codigo_balanca;
    }

    /**
     * Null becomes 3 and is stored; compare the export setting, which defaults to 2.
     */
    public Integer getQuantidade_casas_decimais_balanca() {
        if (this.quantidade_casas_decimais_balanca == null) {
            this.quantidade_casas_decimais_balanca = 3;
        }
        return quantidade_casas_decimais_balanca;
    }

    /**
     * Unlike the code-digit and decimal-place getters above, this one returns its default of 5
     * without storing it, so the field stays null.
     */
    public Integer getQuantidade_digito_peso_balanca() {
        if (this.quantidade_digito_peso_balanca == null) {
            return 5;
        }
        return quantidade_digito_peso_balanca;
    }

    /**
     * Raw read of the field shared with getRecebimento_administradora_automatica. It returns null
     * only if that method has not run since the field was last set to null.
     */
    public Boolean getRecebimento_administradora_automatico() {
        return recebimento_administradora_automatico;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getImpressao_replicada() {
        if (this.impressao_replicada == null) {
            this.impressao_replicada = false;
        }
        return impressao_replicada;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getModulo_recepcao() {
        if (modulo_recepcao == null) {
            modulo_recepcao = false;
        }
        return modulo_recepcao;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getRequer_cliente_em_conta() {
        if (requer_cliente_em_conta == null) {
            requer_cliente_em_conta = false;
        }
        return requer_cliente_em_conta;
    }

    /**
     * Null becomes 1 and is stored, matching the default of getNumero_vias_expedicao.
     */
    public Integer getNumeroViaConferenciaExpedicao() {
        if (this.numeroViaConferenciaExpedicao == null) {
            this.numeroViaConferenciaExpedicao = 1;
        }
        return numeroViaConferenciaExpedicao;
    }

    /**
     * Null becomes "UN" and is kept in the field.
     */
    public String getTipo_promocao() {
        if (this.tipo_promocao == null) {
            this.tipo_promocao = "UN";
        }
        return tipo_promocao;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getMostra_coluna_tempo_delivery() {
        if (this.mostra_coluna_tempo_delivery == null) {
            this.mostra_coluna_tempo_delivery = false;
        }
        return mostra_coluna_tempo_delivery;
    }

    /**
     * Raw read; may return null.
     */
    public Boolean getMostra_pisconfins_produto() {
        return mostra_pisconfins_produto;
    }

    /**
     * Raw read with no default, so null comes back when the value was never set.
     */
    public Integer getUltimo_pedido_delivery_lancado() {
        return ultimo_pedido_delivery_lancado;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getEnvia_email_encerramento_caixa() {
        if (envia_email_encerramento_caixa == null) {
            envia_email_encerramento_caixa = false;
        }
        return envia_email_encerramento_caixa;
    }

    @Override
    public String toString() {
        return "";
    }

    /**
     * Null becomes 500 and is stored. The paired final number has no default, so with nothing set
     * the pair reads 500 and null.
     */
    public Integer getNum_pedido_inicial_delivery() {
        if (num_pedido_inicial_delivery == null) {
            num_pedido_inicial_delivery = 500;
        }
        return num_pedido_inicial_delivery;
    }

    /**
     * Defaults to true and stores it.
     */
    public Boolean getImprime_comprovante_liquidacao() {
        if (this.imprime_comprovante_liquidacao == null) {
            this.imprime_comprovante_liquidacao = true;
        }
        return imprime_comprovante_liquidacao;
    }

    /**
     * Non-storing false default.
     */
    public Boolean getImprime_comprovante_credito_conferencia() {
        if (this.imprime_comprovante_credito_conferencia == null) {
            return false;
        }
        return imprime_comprovante_credito_conferencia;
    }

    /**
     * Defaults to true and stores it.
     */
    public Boolean getFaz_sangria_suprimento() {
        if (faz_sangria_suprimento == null) {
            faz_sangria_suprimento = true;
        }
        return faz_sangria_suprimento;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getTrabalha_dre() {
        if (trabalha_dre == null) {
            trabalha_dre = false;
        }
        return trabalha_dre;
    }

    /**
     * Defaults to true and stores it.
     */
    public Boolean getFaz_backup_fechamento_caixa() {
        if (faz_backup_fechamento_caixa == null) {
            faz_backup_fechamento_caixa = true;
        }
        return faz_backup_fechamento_caixa;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getTrabalha_taxa_por_bandeira() {
        if (trabalha_taxa_por_bandeira == null) {
            trabalha_taxa_por_bandeira = false;
        }
        return trabalha_taxa_por_bandeira;
    }

    /**
     * Non-storing false default.
     */
    public Boolean getRequer_senha_cancelar_item_balcao() {
        if (requer_senha_cancelar_item_balcao == null) {
            return false;
        } else {
            return requer_senha_cancelar_item_balcao;
        }
    }

    /**
     * Non-storing false default.
     */
    public Boolean getRequer_senha_novo_balcao() {
        if (requer_senha_novo_balcao == null) {
            return false;
        } else {
            return requer_senha_novo_balcao;
        }
    }

    /**
     * Non-storing false default.
     */
    public Boolean getRequer_senha_alterar_pedido_delivery() {
        if (requer_senha_alterar_pedido_delivery == null) {
            return false;
        } else {
            return requer_senha_alterar_pedido_delivery;
        }
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getObrigar_cpf_vendas_prazo() {
        if (this.obrigar_cpf_vendas_prazo == null) {
            this.obrigar_cpf_vendas_prazo = false;
        }
        return obrigar_cpf_vendas_prazo;
    }

    /**
     * Null becomes "D" and is kept in the field.
     */
    public String getTipo_relatorio_resumo_de_vendas() {
        if (this.tipo_relatorio_resumo_de_vendas == null) {
            this.tipo_relatorio_resumo_de_vendas = "D";
        }
        return tipo_relatorio_resumo_de_vendas;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getLanca_item_direto_mobile() {
        if (this.lanca_item_direto_mobile == null) {
            this.lanca_item_direto_mobile = false;
        }
        return lanca_item_direto_mobile;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getNfc_reader() {
        if (nfc_reader == null) {
            nfc_reader = false;
        }
        return nfc_reader;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getPermite_alterar_taxaentrega_balcao() {
        if (permite_alterar_taxaentrega_balcao == null) {
            permite_alterar_taxaentrega_balcao = false;
        }
        return permite_alterar_taxaentrega_balcao;
    }

    /**
     * Null becomes 10 and is stored.
     */
    public Integer getTempo_aviso_pedido_agendado() {
        if (tempo_aviso_pedido_agendado == null) {
            tempo_aviso_pedido_agendado = 10;
        }
        return tempo_aviso_pedido_agendado;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getModo_degustacao() {
        if (modo_degustacao == null) {
            modo_degustacao = false;
        }
        return modo_degustacao;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getSistema_unico() {
        if (sistema_unico == null) {
            sistema_unico = false;
        }
        return sistema_unico;
    }

    /**
     * Defaults to true and stores it.
     */
    public Boolean getImprimir_transferencia_itens() {
        if (imprimir_transferencia_itens == null) {
            imprimir_transferencia_itens = true;
        }
        return imprimir_transferencia_itens;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getPos_emite_ficha() {
        if (pos_emite_ficha == null) {
            pos_emite_ficha = false;
        }
        return pos_emite_ficha;
    }

    /**
     * Stores false into pos_faz_sangria_suprimento when it is null. getPos_faz_sangria_suprimento
     * reads the same field with no default, so it returns null until this method or the setter has
     * run, and false afterwards.
     */
    public Boolean Pos_faz_sangria_suprimento() {
        if (pos_faz_sangria_suprimento == null) {
            pos_faz_sangria_suprimento = false;
        }
        return pos_faz_sangria_suprimento;
    }

    /**
     * Raw read; an unset field yields null.
     */
    public Boolean getPos_trabalha_mesa() {
        return pos_trabalha_mesa;
    }

    /**
     * Returns the field unchanged; see Pos_faz_sangria_suprimento for the variant that fills null
     * with false.
     */
    public Boolean getPos_faz_sangria_suprimento() {
        return pos_faz_sangria_suprimento;
    }

    /**
     * Raw read; the pos_ getters from here on return null when the field is unset.
     */
    public Boolean getPos_garcom_altera_taxas() {
        return pos_garcom_altera_taxas;
    }

    public Boolean getPos_garcom_cancela_item() {
        return pos_garcom_cancela_item;
    }

    public Boolean getPos_garcom_reabre_conta() {
        return pos_garcom_reabre_conta;
    }

    public Boolean getPos_garcom_transfere_item() {
        return pos_garcom_transfere_item;
    }

    /**
     * Raw read; null when unset.
     */
    public Boolean getPos_recebe_dinheiro() {
        return pos_recebe_dinheiro;
    }

    public Boolean getPos_requer_fechamento_para_receber() {
        return pos_requer_fechamento_para_receber;
    }

    public Boolean getPos_requer_senha_estorno() {
        return pos_requer_senha_estorno;
    }

    /**
     * Raw read; null when unset.
     */
    public Boolean getPos_trabalha_caixa() {
        return pos_trabalha_caixa;
    }

    public Boolean getPos_requer_numero_mesa() {
        return pos_requer_numero_mesa;
    }

    /**
     * The conditional turns null into false without assigning the field, so the result is never
     * null and the object is not changed.
     */
    public Boolean getAtivar_integracao_oracle() {
        return ativar_integracao_oracle == null ? false : ativar_integracao_oracle;
    }

    /**
     * Raw read of the string; no default.
     */
    public String getUsuarios_recebem() {
        return usuarios_recebem;
    }

    public void setUsuarios_recebem(String usuarios_recebem) {
        this.usuarios_recebem = usuarios_recebem;
    }

    /**
     * Raw read; null when unset.
     */
    public Boolean getPos_caixa_cego() {
        return pos_caixa_cego;
    }

    /**
     * Null becomes 0 and is stored.
     */
    public Integer getNumero_linhas_topo_impressao() {
        if (numero_linhas_topo_impressao == null) {
            numero_linhas_topo_impressao = 0;
        }
        return numero_linhas_topo_impressao;
    }

    /**
     * The short-circuit returns false when the field is null and unboxes it only when it is
     * non-null. The boolean result is boxed back, so this never returns null and never writes the
     * field.
     */
    public Boolean getImprime_via_retirada_abrir_pedido_delivery() {
        return imprime_via_retirada_abrir_pedido_delivery != null && imprime_via_retirada_abrir_pedido_delivery;
    }

    /**
     * Same null-to-false expression, with no change to the field.
     */
    public Boolean getImprime_via_retirada_simples() {
        return imprime_via_retirada_simples != null && imprime_via_retirada_simples;
    }

    /**
     * Same null-to-false expression, with no change to the field.
     */
    public Boolean getImprime_via_retirada_completa() {
        return imprime_via_retirada_completa != null && imprime_via_retirada_completa;
    }

    /**
     * Same null-to-false expression, with no change to the field.
     */
    public Boolean getMultiplicador_recado() {
        return multiplicador_recado != null && multiplicador_recado;
    }

    /**
     * Same null-to-false expression, with no change to the field.
     */
    public Boolean getDetalha_itens_recebidos_fechamento() {
        return detalha_itens_recebidos_fechamento != null && detalha_itens_recebidos_fechamento;
    }

    /**
     * Lazy false default, stored.
     */
    public Boolean getAssocia_Telefone() {
        if (associa_Telefone == null) {
            associa_Telefone = false;
        }
        return associa_Telefone;
    }

    /**
     * Never returns null and leaves the field untouched. Callers reading id_produto_servico or
     * id_produto_couvert get those ids regardless of this flag, because their getters do not
     * consult it.
     */
    public Boolean getTaxa_servico_como_item() {
        return taxa_servico_como_item != null && taxa_servico_como_item;
    }

    /**
     * Returns 10 for null without storing it; a value set later, including 0, is returned
     * unchanged.
     */
    public Integer getTempo_transicao_imagens() {
        return tempo_transicao_imagens == null ? 10 : tempo_transicao_imagens;
    }

    /**
     * Returns true for null without storing it.
     */
    public Boolean getFicha_imprimir_cozinha() {
        return ficha_imprimir_cozinha == null ? true : ficha_imprimir_cozinha;
    }

    /**
     * Returns an empty string in place of null without storing it, so callers never receive null
     * here.
     */
    public String getModo_auto_atendimento() {
        return modo_auto_atendimento == null ? "" : modo_auto_atendimento;
    }

    /**
     * Returns false for null without storing it.
     */
    public Boolean getExibir_tempo_permanencia_nfce() {
        return exibir_tempo_permanencia_nfce == null ? false : exibir_tempo_permanencia_nfce;
    }

    public Integer getId_parametro() {
        return id_parametro;
    }

    public void setId_parametro(Integer id_parametro) {
        this.id_parametro = id_parametro;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_plano_contas_perdasfurtos() {
        return id_plano_contas_perdasfurtos;
    }

    public void setId_plano_contas_perdasfurtos(Integer id_plano_contas_perdasfurtos) {
        this.id_plano_contas_perdasfurtos = id_plano_contas_perdasfurtos;
    }

    public Integer getQuantidade_niveis_plano_de_contas() {
        return quantidade_niveis_plano_de_contas;
    }

    public void setQuantidade_niveis_plano_de_contas(Integer quantidade_niveis_plano_de_contas) {
        this.quantidade_niveis_plano_de_contas = quantidade_niveis_plano_de_contas;
    }

    public Boolean getPlano_de_contas_proprio() {
        return plano_de_contas_proprio;
    }

    public void setPlano_de_contas_proprio(Boolean plano_de_contas_proprio) {
        this.plano_de_contas_proprio = plano_de_contas_proprio;
    }

    public Boolean getTrabalha_pedido_venda() {
        return trabalha_pedido_venda;
    }

    public void setTrabalha_pedido_venda(Boolean trabalha_pedido_venda) {
        this.trabalha_pedido_venda = trabalha_pedido_venda;
    }

    public Integer getId_plano_contas_sobra_caixa() {
        return id_plano_contas_sobra_caixa;
    }

    public void setId_plano_contas_sobra_caixa(Integer id_plano_contas_sobra_caixa) {
        this.id_plano_contas_sobra_caixa = id_plano_contas_sobra_caixa;
    }

    public Integer getId_plano_contas_quebra_caixa() {
        return id_plano_contas_quebra_caixa;
    }

    public void setId_plano_contas_quebra_caixa(Integer id_plano_contas_quebra_caixa) {
        this.id_plano_contas_quebra_caixa = id_plano_contas_quebra_caixa;
    }

    /**
     * Null is accepted and restores the non-storing false default on the next read.
     */
    public void setTrabalha_pedido_sequencial_delivery(Boolean trabalha_pedido_sequencial_delivery) {
        this.trabalha_pedido_sequencial_delivery = trabalha_pedido_sequencial_delivery;
    }

    public Integer getNum_pedido_final_delivery() {
        return num_pedido_final_delivery;
    }

    public void setNum_pedido_final_delivery(Integer num_pedido_final_delivery) {
        this.num_pedido_final_delivery = num_pedido_final_delivery;
    }

    /**
     * Passing null makes the next call to getNum_pedido_inicial_delivery store 500 again.
     */
    public void setNum_pedido_inicial_delivery(Integer num_pedido_inicial_delivery) {
        this.num_pedido_inicial_delivery = num_pedido_inicial_delivery;
    }

    public Integer getId_plano_contas_aquisicao_bens() {
        return id_plano_contas_aquisicao_bens;
    }

    public void setId_plano_contas_aquisicao_bens(Integer id_plano_contas_aquisicao_bens) {
        this.id_plano_contas_aquisicao_bens = id_plano_contas_aquisicao_bens;
    }

    public Integer getId_plano_contas_desagio_credito() {
        return id_plano_contas_desagio_credito;
    }

    public void setId_plano_contas_desagio_credito(Integer id_plano_contas_desagio_credito) {
        this.id_plano_contas_desagio_credito = id_plano_contas_desagio_credito;
    }

    public Integer getId_plano_contas_taxa_debito() {
        return id_plano_contas_taxa_debito;
    }

    public void setId_plano_contas_taxa_debito(Integer id_plano_contas_taxa_debito) {
        this.id_plano_contas_taxa_debito = id_plano_contas_taxa_debito;
    }

    public Integer getId_plano_contas_pagamento() {
        return id_plano_contas_pagamento;
    }

    public void setId_plano_contas_pagamento(Integer id_plano_contas_pagamento) {
        this.id_plano_contas_pagamento = id_plano_contas_pagamento;
    }

    public Integer getId_plano_contas_recebimentos_cartao() {
        return id_plano_contas_recebimentos_cartao;
    }

    public void setId_plano_contas_recebimentos_cartao(Integer id_plano_contas_recebimentos_cartao) {
        this.id_plano_contas_recebimentos_cartao = id_plano_contas_recebimentos_cartao;
    }

    public Integer getId_plano_contas_recebimento_dinheiro() {
        return id_plano_contas_recebimento_dinheiro;
    }

    public void setId_plano_contas_recebimento_dinheiro(Integer id_plano_contas_recebimento_dinheiro) {
        this.id_plano_contas_recebimento_dinheiro = id_plano_contas_recebimento_dinheiro;
    }

    /**
     * Passing null lets the next read store 0 again.
     */
    public void setNumero_linhas_topo_impressao(Integer numero_linhas_topo_impressao) {
        this.numero_linhas_topo_impressao = numero_linhas_topo_impressao;
    }

    public Integer getId_plano_contas_recebimento_cheque() {
        return id_plano_contas_recebimento_cheque;
    }

    public void setId_plano_contas_recebimento_cheque(Integer id_plano_contas_recebimento_cheque) {
        this.id_plano_contas_recebimento_cheque = id_plano_contas_recebimento_cheque;
    }

    public Integer getId_plano_contas_abertura_caixa() {
        return id_plano_contas_abertura_caixa;
    }

    public void setId_plano_contas_abertura_caixa(Integer id_plano_contas_abertura_caixa) {
        this.id_plano_contas_abertura_caixa = id_plano_contas_abertura_caixa;
    }

    public Integer getId_plano_contas_sangria() {
        return id_plano_contas_sangria;
    }

    public void setId_plano_contas_sangria(Integer id_plano_contas_sangria) {
        this.id_plano_contas_sangria = id_plano_contas_sangria;
    }

    public Integer getId_plano_contas_suprimento() {
        return id_plano_contas_suprimento;
    }

    public void setId_plano_contas_suprimento(Integer id_plano_contas_suprimento) {
        this.id_plano_contas_suprimento = id_plano_contas_suprimento;
    }

    public Integer getId_plano_contas_transferencia_banco_caixa() {
        return id_plano_contas_transferencia_banco_caixa;
    }

    public void setId_plano_contas_transferencia_banco_caixa(Integer id_plano_contas_transferencia_banco_caixa) {
        this.id_plano_contas_transferencia_banco_caixa = id_plano_contas_transferencia_banco_caixa;
    }

    public Integer getId_plano_contas_transferencia_banco_banco() {
        return id_plano_contas_transferencia_banco_banco;
    }

    public void setId_plano_contas_transferencia_banco_banco(Integer id_plano_contas_transferencia_banco_banco) {
        this.id_plano_contas_transferencia_banco_banco = id_plano_contas_transferencia_banco_banco;
    }

    public Integer getId_plano_contas_transferencia_caixa_banco() {
        return id_plano_contas_transferencia_caixa_banco;
    }

    public void setId_plano_contas_transferencia_caixa_banco(Integer id_plano_contas_transferencia_caixa_banco) {
        this.id_plano_contas_transferencia_caixa_banco = id_plano_contas_transferencia_caixa_banco;
    }

    public Integer getId_plano_contas_transferencia_caixa_caixa() {
        return id_plano_contas_transferencia_caixa_caixa;
    }

    public void setId_plano_contas_transferencia_caixa_caixa(Integer id_plano_contas_transferencia_caixa_caixa) {
        this.id_plano_contas_transferencia_caixa_caixa = id_plano_contas_transferencia_caixa_caixa;
    }

    public Boolean getRepetecgccpgcliente() {
        return repetecgccpgcliente;
    }

    public void setRepetecgccpgcliente(Boolean repetecgccpgcliente) {
        this.repetecgccpgcliente = repetecgccpgcliente;
    }

    public Boolean getRepetecgccpgfornecedor() {
        return repetecgccpgfornecedor;
    }

    public void setRepetecgccpgfornecedor(Boolean repetecgccpgfornecedor) {
        this.repetecgccpgfornecedor = repetecgccpgfornecedor;
    }

    public Boolean getMultisetores() {
        return multisetores;
    }

    public void setMultisetores(Boolean multisetores) {
        this.multisetores = multisetores;
    }

    public Boolean getTextos_caixa_alta() {
        return textos_caixa_alta;
    }

    public void setTextos_caixa_alta(Boolean textos_caixa_alta) {
        this.textos_caixa_alta = textos_caixa_alta;
    }

    public void setImpressao_replicada(Boolean impressao_replicada) {
        this.impressao_replicada = impressao_replicada;
    }

    public Boolean getBotao_limpar_insercoes() {
        return botao_limpar_insercoes;
    }

    public void setBotao_limpar_insercoes(Boolean botao_limpar_insercoes) {
        this.botao_limpar_insercoes = botao_limpar_insercoes;
    }

    public Boolean getMesa_estatica() {
        return mesa_estatica;
    }

    public void setMesa_estatica(Boolean mesa_estatica) {
        this.mesa_estatica = mesa_estatica;
    }

    public Integer getId_plano_contas_adiantamento_fornecedor() {
        return id_plano_contas_adiantamento_fornecedor;
    }

    public void setId_plano_contas_adiantamento_fornecedor(Integer id_plano_contas_adiantamento_fornecedor) {
        this.id_plano_contas_adiantamento_fornecedor = id_plano_contas_adiantamento_fornecedor;
    }

    public Integer getId_plano_contas_adiantamento_cliente() {
        return id_plano_contas_adiantamento_cliente;
    }

    public void setId_plano_contas_adiantamento_cliente(Integer id_plano_contas_adiantamento_cliente) {
        this.id_plano_contas_adiantamento_cliente = id_plano_contas_adiantamento_cliente;
    }

    public Integer getId_plano_contas_adiantamento_colaborador() {
        return id_plano_contas_adiantamento_colaborador;
    }

    public Integer getId_plano_contas_adiantamento_colaborador_por_conta_empresa() {
        return id_plano_contas_adiantamento_colaborador_por_conta_empresa;
    }

    public void setId_plano_contas_adiantamento_colaborador(Integer id_plano_contas_adiantamento_colaborador) {
        this.id_plano_contas_adiantamento_colaborador = id_plano_contas_adiantamento_colaborador;
    }

    public void setId_plano_contas_adiantamento_colaborador_por_conta_empresa(Integer id_plano_contas_adiantamento_colaborador_por_conta_empresa) {
        this.id_plano_contas_adiantamento_colaborador_por_conta_empresa = id_plano_contas_adiantamento_colaborador_por_conta_empresa;
    }

    public Integer getId_plano_contas_inventario() {
        return id_plano_contas_inventario;
    }

    public void setId_plano_contas_inventario(Integer id_plano_contas_inventario) {
        this.id_plano_contas_inventario = id_plano_contas_inventario;
    }

    public Integer getId_plano_contas_baixa_patrimonio() {
        return id_plano_contas_baixa_patrimonio;
    }

    public void setId_plano_contas_baixa_patrimonio(Integer id_plano_contas_baixa_patrimonio) {
        this.id_plano_contas_baixa_patrimonio = id_plano_contas_baixa_patrimonio;
    }

    /**
     * Stores the given instance. A null here brings back the zero default on the next
     * getTaxa_servico call, which stores a fresh zero.
     */
    public void setTaxa_servico(BigDecimal taxa_servico) {
        this.taxa_servico = taxa_servico;
    }

    public Integer getId_plano_contas_devolucao_cheque() {
        return id_plano_contas_devolucao_cheque;
    }

    public void setId_plano_contas_devolucao_cheque(Integer id_plano_contas_devolucao_cheque) {
        this.id_plano_contas_devolucao_cheque = id_plano_contas_devolucao_cheque;
    }

    public Integer getId_plano_contas_cheque_emitido() {
        return id_plano_contas_cheque_emitido;
    }

    public void setId_plano_contas_cheque_emitido(Integer id_plano_contas_cheque_emitido) {
        this.id_plano_contas_cheque_emitido = id_plano_contas_cheque_emitido;
    }

    public Boolean getControla_plano_contas_multa_juros() {
        return controla_plano_contas_multa_juros;
    }

    public void setControla_plano_contas_multa_juros(Boolean controla_plano_contas_multa_juros) {
        this.controla_plano_contas_multa_juros = controla_plano_contas_multa_juros;
    }

    public Integer getId_plano_contas_juros() {
        return id_plano_contas_juros;
    }

    public void setId_plano_contas_juros(Integer id_plano_contas_juros) {
        this.id_plano_contas_juros = id_plano_contas_juros;
    }

    public Integer getId_plano_contas_multa() {
        return id_plano_contas_multa;
    }

    public void setId_plano_contas_multa(Integer id_plano_contas_multa) {
        this.id_plano_contas_multa = id_plano_contas_multa;
    }

    public Integer getId_plano_contas_desconto() {
        return id_plano_contas_desconto;
    }

    public void setId_plano_contas_desconto(Integer id_plano_contas_desconto) {
        this.id_plano_contas_desconto = id_plano_contas_desconto;
    }

    public Boolean getControla_despesas_receitas() {
        return controla_despesas_receitas;
    }

    public void setControla_despesas_receitas(Boolean controla_despesas_receitas) {
        this.controla_despesas_receitas = controla_despesas_receitas;
    }

    public Boolean getTrabalha_pizzaria() {
        return trabalha_pizzaria;
    }

    public void setTrabalha_pizzaria(Boolean trabalha_pizzaria) {
        this.trabalha_pizzaria = trabalha_pizzaria;
    }

    public Boolean getTrabalha_balanca() {
        return trabalha_balanca;
    }

    public void setTrabalha_balanca(Boolean trabalha_balanca) {
        this.trabalha_balanca = trabalha_balanca;
    }

    public Boolean getTrabalha_montagem() {
        return trabalha_montagem;
    }

    public void setTrabalha_montagem(Boolean trabalha_montagem) {
        this.trabalha_montagem = trabalha_montagem;
    }

    public void setTrabalha_couvert(Boolean trabalha_couvert) {
        this.trabalha_couvert = trabalha_couvert;
    }

    public Boolean getRateia_tributos_produto_sintegra() {
        return rateia_tributos_produto_sintegra;
    }

    public void setRateia_tributos_produto_sintegra(Boolean rateia_tributos_produto_sintegra) {
        this.rateia_tributos_produto_sintegra = rateia_tributos_produto_sintegra;
    }

    public Boolean getTrabalha_combo() {
        return trabalha_combo;
    }

    public void setTrabalha_combo(Boolean trabalha_combo) {
        this.trabalha_combo = trabalha_combo;
    }

    public Boolean getTrabalha_delivery() {
        return trabalha_delivery;
    }

    public void setTrabalha_delivery(Boolean trabalha_delivery) {
        this.trabalha_delivery = trabalha_delivery;
    }

    public Boolean getSistema_para_requisicoes_filiais() {
        return sistema_para_requisicoes_filiais;
    }

    public void setSistema_para_requisicoes_filiais(Boolean sistema_para_requisicoes_filiais) {
        this.sistema_para_requisicoes_filiais = sistema_para_requisicoes_filiais;
    }

    public void setRequer_numero_pessoas(Boolean requer_numero_pessoas) {
        this.requer_numero_pessoas = requer_numero_pessoas;
    }

    public void setTrabalha_quantidade_pessoas(Boolean trabalha_quantidade_pessoas) {
        this.trabalha_quantidade_pessoas = trabalha_quantidade_pessoas;
    }

    public Boolean getDesconto_produto_cliente() {
        return desconto_produto_cliente;
    }

    public void setDesconto_produto_cliente(Boolean desconto_produto_cliente) {
        this.desconto_produto_cliente = desconto_produto_cliente;
    }

    public void setPermite_alterar_taxaentrega_balcao(Boolean permite_alterar_taxaentrega_balcao) {
        this.permite_alterar_taxaentrega_balcao = permite_alterar_taxaentrega_balcao;
    }

    public String getCaminho_mysql() {
        return caminho_mysql;
    }

    public void setCaminho_mysql(String caminho_mysql) {
        this.caminho_mysql = caminho_mysql;
    }

    public String getDestino_bkp() {
        return destino_bkp;
    }

    public void setDestino_bkp(String destino_bkp) {
        this.destino_bkp = destino_bkp;
    }

    public String getUsuario_banco() {
        return usuario_banco;
    }

    public void setUsuario_banco(String usuario_banco) {
        this.usuario_banco = usuario_banco;
    }

    public String getSenha_banco() {
        return senha_banco;
    }

    public void setSenha_banco(String senha_banco) {
        this.senha_banco = senha_banco;
    }

    public String getPort_banco() {
        return port_banco;
    }

    public void setPort_banco(String port_banco) {
        this.port_banco = port_banco;
    }

    public String getNome_banco() {
        return nome_banco;
    }

    public void setNome_banco(String nome_banco) {
        this.nome_banco = nome_banco;
    }

    public Boolean getCouvert_ao_abrir_conta() {
        return couvert_ao_abrir_conta;
    }

    public void setCouvert_ao_abrir_conta(Boolean couvert_ao_abrir_conta) {
        this.couvert_ao_abrir_conta = couvert_ao_abrir_conta;
    }

    public Boolean getPermite_cfop_industrializacao() {
        return permite_cfop_industrializacao;
    }

    public void setPermite_cfop_industrializacao(Boolean permite_cfop_industrializacao) {
        this.permite_cfop_industrializacao = permite_cfop_industrializacao;
    }

    public Boolean getDestaca_ipi_campo_proprio() {
        return destaca_ipi_campo_proprio;
    }

    public void setDestaca_ipi_campo_proprio(Boolean destaca_ipi_campo_proprio) {
        this.destaca_ipi_campo_proprio = destaca_ipi_campo_proprio;
    }

    public Boolean getDestaca_st_campo_proprio() {
        return destaca_st_campo_proprio;
    }

    public void setDestaca_st_campo_proprio(Boolean destaca_st_campo_proprio) {
        this.destaca_st_campo_proprio = destaca_st_campo_proprio;
    }

    public String getModo_impressao_pedido() {
        return modo_impressao_pedido;
    }

    public void setModo_impressao_pedido(String modo_impressao_pedido) {
        this.modo_impressao_pedido = modo_impressao_pedido;
    }

    public Boolean getImprimir_ao_cancelar() {
        return imprimir_ao_cancelar;
    }

    public void setImprimir_ao_cancelar(Boolean imprimir_ao_cancelar) {
        this.imprimir_ao_cancelar = imprimir_ao_cancelar;
    }

    public void setImprime_comprovante_liquidacao(Boolean imprime_comprovante_liquidacao) {
        this.imprime_comprovante_liquidacao = imprime_comprovante_liquidacao;
    }

    public void setImprime_via_entregador_nao_fiscal(Boolean imprime_via_entregador_nao_fiscal) {
        this.imprime_via_entregador_nao_fiscal = imprime_via_entregador_nao_fiscal;
    }

    public String getDv_balanca() {
        return dv_balanca;
    }

    public void setDv_balanca(String dv_balanca) {
        this.dv_balanca = dv_balanca;
    }

    public void setNum_digitos_conta(Integer num_digitos_conta) {
        this.num_digitos_conta = num_digitos_conta;
    }

    public void setQuantidade_digito_codigo_balanca(Integer quantidade_digito_codigo_balanca) {
        this.quantidade_digito_codigo_balanca = quantidade_digito_codigo_balanca;
    }

    public void setQuantidade_digito_peso_balanca(Integer quantidade_digito_peso_balanca) {
        this.quantidade_digito_peso_balanca = quantidade_digito_peso_balanca;
    }

    public String getForma_captura_balanca() {
        return forma_captura_balanca;
    }

    public void setForma_captura_balanca(String forma_captura_balanca) {
        this.forma_captura_balanca = forma_captura_balanca;
    }

    public void setQuantidade_casas_decimais_balanca(Integer quantidade_casas_decimais_balanca) {
        this.quantidade_casas_decimais_balanca = quantidade_casas_decimais_balanca;
    }

    /**
     * A null here makes the next read store a new zero value.
     */
    public void setDesconto_maximo_percentual(BigDecimal desconto_maximo_percentual) {
        this.desconto_maximo_percentual = desconto_maximo_percentual;
    }

    public Boolean getRequer_senha_desconto_acrescimo() {
        return requer_senha_desconto_acrescimo;
    }

    public void setRequer_senha_desconto_acrescimo(Boolean requer_senha_desconto_acrescimo) {
        this.requer_senha_desconto_acrescimo = requer_senha_desconto_acrescimo;
    }

    public Boolean getRequer_senha_remover_taxa_couvert() {
        return requer_senha_remover_taxa_couvert;
    }

    public void setRequer_senha_remover_taxa_couvert(Boolean requer_senha_remover_taxa_couvert) {
        this.requer_senha_remover_taxa_couvert = requer_senha_remover_taxa_couvert;
    }

    public Boolean getForcar_fechamento_conta_receber() {
        return forcar_fechamento_conta_receber;
    }

    public void setForcar_fechamento_conta_receber(Boolean forcar_fechamento_conta_receber) {
        this.forcar_fechamento_conta_receber = forcar_fechamento_conta_receber;
    }

    public Boolean getSomente_caixa_reabrir_conta() {
        return somente_caixa_reabrir_conta;
    }

    public void setSomente_caixa_reabrir_conta(Boolean somente_caixa_reabrir_conta) {
        this.somente_caixa_reabrir_conta = somente_caixa_reabrir_conta;
    }

    public Integer getMaximo_registro_autocomplete() {
        return maximo_registro_autocomplete;
    }

    public void setMaximo_registro_autocomplete(Integer maximo_registro_autocomplete) {
        this.maximo_registro_autocomplete = maximo_registro_autocomplete;
    }

    public Integer getNumero_registros_por_pagina_datatable() {
        return numero_registros_por_pagina_datatable;
    }

    public void setNumero_registros_por_pagina_datatable(Integer numero_registros_por_pagina_datatable) {
        this.numero_registros_por_pagina_datatable = numero_registros_por_pagina_datatable;
    }

    public Boolean getEntrega_programada() {
        return entrega_programada;
    }

    public void setEntrega_programada(Boolean entrega_programada) {
        this.entrega_programada = entrega_programada;
    }

    public Boolean getRequer_entregador_delivery() {
        return requer_entregador_delivery;
    }

    public void setRequer_entregador_delivery(Boolean requer_entregador_delivery) {
        this.requer_entregador_delivery = requer_entregador_delivery;
    }

    public Date getData_inicio_horario_verao() {
        return data_inicio_horario_verao;
    }

    /**
     * Keeps the caller's Date reference, so later changes to that object show through the getter.
     */
    public void setData_inicio_horario_verao(Date data_inicio_horario_verao) {
        this.data_inicio_horario_verao = data_inicio_horario_verao;
    }

    public Date getData_fim_horario_verao() {
        return data_fim_horario_verao;
    }

    /**
     * Keeps the caller's Date reference with no copy.
     */
    public void setData_fim_horario_verao(Date data_fim_horario_verao) {
        this.data_fim_horario_verao = data_fim_horario_verao;
    }

    public Integer getId_forma_quitacao_administradora_cartao() {
        return id_forma_quitacao_administradora_cartao;
    }

    public void setId_forma_quitacao_administradora_cartao(Integer id_forma_quitacao_administradora_cartao) {
        this.id_forma_quitacao_administradora_cartao = id_forma_quitacao_administradora_cartao;
    }

    public void setUrl_webservice_gestao(String url_webservice_gestao) {
        this.url_webservice_gestao = url_webservice_gestao;
    }

    public String getUrl_webservice_gestao() {
        return url_webservice_gestao;
    }

    public void setIp_contigencia(String ip_contigencia) {
        this.ip_contigencia = ip_contigencia;
    }

    public String getIp_contigencia() {
        return ip_contigencia;
    }

    public Integer getId_plano_contas_desconto_venda() {
        return id_plano_contas_desconto_venda;
    }

    public void setId_plano_contas_desconto_venda(Integer id_plano_contas_desconto_venda) {
        this.id_plano_contas_desconto_venda = id_plano_contas_desconto_venda;
    }

    public Integer getId_plano_contas_acrescimo_venda() {
        return id_plano_contas_acrescimo_venda;
    }

    public void setId_plano_contas_acrescimo_venda(Integer id_plano_contas_acrescimo_venda) {
        this.id_plano_contas_acrescimo_venda = id_plano_contas_acrescimo_venda;
    }

    public Integer getId_plano_contas_taxa_servico() {
        return id_plano_contas_taxa_servico;
    }

    public void setId_plano_contas_taxa_servico(Integer id_plano_contas_taxa_servico) {
        this.id_plano_contas_taxa_servico = id_plano_contas_taxa_servico;
    }

    public Integer getId_plano_contas_taxa_entrega() {
        return id_plano_contas_taxa_entrega;
    }

    public void setId_plano_contas_taxa_entrega(Integer id_plano_contas_taxa_entrega) {
        this.id_plano_contas_taxa_entrega = id_plano_contas_taxa_entrega;
    }

    public Integer getId_plano_contas_taxa_antecipacao() {
        return id_plano_contas_taxa_antecipacao;
    }

    public void setId_plano_contas_taxa_antecipacao(Integer id_plano_contas_taxa_antecipacao) {
        this.id_plano_contas_taxa_antecipacao = id_plano_contas_taxa_antecipacao;
    }

    public Integer getId_plano_contas_couvert() {
        return id_plano_contas_couvert;
    }

    public void setId_plano_contas_couvert(Integer id_plano_contas_couvert) {
        this.id_plano_contas_couvert = id_plano_contas_couvert;
    }

    public Boolean getSub_grupo_obrigatorio() {
        return sub_grupo_obrigatorio;
    }

    public void setSub_grupo_obrigatorio(Boolean sub_grupo_obrigatorio) {
        this.sub_grupo_obrigatorio = sub_grupo_obrigatorio;
    }

    public Integer getTimeout_mesas() {
        return timeout_mesas;
    }

    public void setTimeout_mesas(Integer timeout_mesas) {
        this.timeout_mesas = timeout_mesas;
    }

    public Boolean getPdv_caixa_retroativo() {
        return pdv_caixa_retroativo;
    }

    public void setPdv_caixa_retroativo(Boolean pdv_caixa_retroativo) {
        this.pdv_caixa_retroativo = pdv_caixa_retroativo;
    }

    public void setVerifica_slave(Boolean verifica_slave) {
        this.verifica_slave = verifica_slave;
    }

    public void setGerar_senha_balcao(Boolean gerar_senha_balcao) {
        this.gerar_senha_balcao = gerar_senha_balcao;
    }

    public String getJson_email_remetente() {
        return json_email_remetente;
    }

    public void setJson_email_remetente(String json_email_remetente) {
        this.json_email_remetente = json_email_remetente;
    }

    public String getTipo_senha_balcao() {
        return tipo_senha_balcao;
    }

    public void setTipo_senha_balcao(String tipo_senha_balcao) {
        this.tipo_senha_balcao = tipo_senha_balcao;
    }

    public Integer getId_plano_contas_vendas_ecf() {
        return id_plano_contas_vendas_ecf;
    }

    public void setId_plano_contas_vendas_ecf(Integer id_plano_contas_vendas_ecf) {
        this.id_plano_contas_vendas_ecf = id_plano_contas_vendas_ecf;
    }

    public String getSenha_balcao_corrente() {
        return senha_balcao_corrente;
    }

    public void setSenha_balcao_corrente(String senha_balcao_corrente) {
        this.senha_balcao_corrente = senha_balcao_corrente;
    }

    public Integer getId_plano_contas_clientes_receber() {
        return id_plano_contas_clientes_receber;
    }

    public void setId_plano_contas_clientes_receber(Integer id_plano_contas_clientes_receber) {
        this.id_plano_contas_clientes_receber = id_plano_contas_clientes_receber;
    }

    public Integer getId_plano_contas_estorno_recebimentos() {
        return id_plano_contas_estorno_recebimentos;
    }

    public void setId_plano_contas_estorno_recebimentos(Integer id_plano_contas_estorno_recebimentos) {
        this.id_plano_contas_estorno_recebimentos = id_plano_contas_estorno_recebimentos;
    }

    public Integer getDia_geracao_sintegra() {
        return dia_geracao_sintegra;
    }

    public void setDia_geracao_sintegra(Integer dia_geracao_sintegra) {
        this.dia_geracao_sintegra = dia_geracao_sintegra;
    }

    public Boolean getMobile_digitacao() {
        return mobile_digitacao;
    }

    public void setMobile_digitacao(Boolean mobile_digitacao) {
        this.mobile_digitacao = mobile_digitacao;
    }

    public Boolean getDetalhar_impressora_pedido() {
        return detalhar_impressora_pedido;
    }

    public void setDetalhar_impressora_pedido(Boolean detalhar_impressora_pedido) {
        this.detalhar_impressora_pedido = detalhar_impressora_pedido;
    }

    public Date getData_ult_sintegra() {
        return data_ult_sintegra;
    }

    /**
     * Keeps the caller's Date reference with no copy.
     */
    public void setData_ult_sintegra(Date data_ult_sintegra) {
        this.data_ult_sintegra = data_ult_sintegra;
    }

    public void setNumero_vias_expedicao(Integer numero_vias_expedicao) {
        this.numero_vias_expedicao = numero_vias_expedicao;
    }

    public Boolean getImprime_comprovante_balanca() {
        return imprime_comprovante_balanca;
    }

    public void setImprime_comprovante_balanca(Boolean imprime_comprovante_balanca) {
        this.imprime_comprovante_balanca = imprime_comprovante_balanca;
    }

    public Boolean getValida_chave() {
        return valida_chave;
    }

    public void setValida_chave(Boolean valida_chave) {
        this.valida_chave = valida_chave;
    }

    public void setMesa_sem_atendimento_minutos(Integer mesa_sem_atendimento_minutos) {
        this.mesa_sem_atendimento_minutos = mesa_sem_atendimento_minutos;
    }

    public void setEnvia_email_encerramento_caixa(Boolean envia_email_encerramento_caixa) {
        this.envia_email_encerramento_caixa = envia_email_encerramento_caixa;
    }

    public void setUtiliza_recado_direcionado(Boolean utiliza_recado_direcionado) {
        this.utiliza_recado_direcionado = utiliza_recado_direcionado;
    }

    public void setImprime_segunda_via_promissoria(Boolean imprime_segunda_via_promissoria) {
        this.imprime_segunda_via_promissoria = imprime_segunda_via_promissoria;
    }

    public void setImprimir_itens_comprovante_senha(Boolean imprimir_itens_comprovante_senha) {
        this.imprimir_itens_comprovante_senha = imprimir_itens_comprovante_senha;
    }

    public void setGerar_senha_pedido_mesa(Boolean gerar_senha_pedido_mesa) {
        this.gerar_senha_pedido_mesa = gerar_senha_pedido_mesa;
    }

    public void setTerminal_caixa_nao_altera_garcon(Boolean terminal_caixa_nao_altera_garcon) {
        this.terminal_caixa_nao_altera_garcon = terminal_caixa_nao_altera_garcon;
    }

    public void setCancelar_item_requer_motivo(Boolean cancelar_item_requer_motivo) {
        this.cancelar_item_requer_motivo = cancelar_item_requer_motivo;
    }

    public void setAtiva_log_cupom(Boolean ativa_log_cupom) {
        this.ativa_log_cupom = ativa_log_cupom;
    }

    public void setImprimi_apos_receber_balcao(Boolean imprimi_apos_receber_balcao) {
        this.imprimi_apos_receber_balcao = imprimi_apos_receber_balcao;
    }

    public void setPre_fechamento_modo_seguro(Boolean pre_fechamento_modo_seguro) {
        this.pre_fechamento_modo_seguro = pre_fechamento_modo_seguro;
    }

    /**
     * Stored as given; null makes the next read store 3.
     */
    public void setQnt_casas_senha(Integer qnt_casas_senha) {
        this.qnt_casas_senha = qnt_casas_senha;
    }

    public void setRequer_numero_mesa_mobile(Boolean requer_numero_mesa_mobile) {
        this.requer_numero_mesa_mobile = requer_numero_mesa_mobile;
    }

    public void setTrabalha_mobile(Boolean trabalha_mobile) {
        this.trabalha_mobile = trabalha_mobile;
    }

    public Boolean getTrabalha_mobile() {
        return trabalha_mobile;
    }

    public void setTrabalha_ifood(Boolean trabalha_ifood) {
        this.trabalha_ifood = trabalha_ifood;
    }

    public Boolean getTrabalha_ifood() {
        return trabalha_ifood;
    }

    public void setPermite_credito_negativo(Boolean permite_credito_negativo) {
        this.permite_credito_negativo = permite_credito_negativo;
    }

    public void setTerminal_garcon_cancela_item(Boolean terminal_garcon_cancela_item) {
        this.terminal_garcon_cancela_item = terminal_garcon_cancela_item;
    }

    public void setTrabalha_com_comissao(Boolean trabalha_com_comissao) {
        this.trabalha_com_comissao = trabalha_com_comissao;
    }

    public void setObrigar_cpf_vendas_prazo(Boolean obrigar_cpf_vendas_prazo) {
        this.obrigar_cpf_vendas_prazo = obrigar_cpf_vendas_prazo;
    }

    public void setImpressora_padrao_mobile(String impressora_padrao_mobile) {
        this.impressora_padrao_mobile = impressora_padrao_mobile;
    }

    public String getImpressora_padrao_mobile() {
        return impressora_padrao_mobile;
    }

    /**
     * Feeds both isReprocessa_conta_home and getReprocessa_conta_home; null restores their shared
     * false default.
     */
    public void setReprocessa_conta_home(Boolean reprocessa_conta_home) {
        this.reprocessa_conta_home = reprocessa_conta_home;
    }

    public void setContas_a_receber_direto(Boolean contas_a_receber_direto) {
        this.contas_a_receber_direto = contas_a_receber_direto;
    }

    public void setEmite_comprovante_liberacao(Boolean emite_comprovante_liberacao) {
        this.emite_comprovante_liberacao = emite_comprovante_liberacao;
    }

    public void setPermite_transferir_todos(Boolean permite_transferir_todos) {
        this.permite_transferir_todos = permite_transferir_todos;
    }

    public void setImpressora_fila_cozinha(String impressora_fila_cozinha) {
        this.impressora_fila_cozinha = impressora_fila_cozinha;
    }

    public String getImpressora_fila_cozinha() {
        return impressora_fila_cozinha;
    }

    public Boolean getTrabalha_fila() {
        return trabalha_fila;
    }

    public void setTrabalha_fila(Boolean trabalha_fila) {
        this.trabalha_fila = trabalha_fila;
    }

    public void setTerminal_garcon_transfere_item(Boolean terminal_garcon_transfere_item) {
        this.terminal_garcon_transfere_item = terminal_garcon_transfere_item;
    }

    public void setUrl_servicos_requisicao(String url_servicos_requisicao) {
        this.url_servicos_requisicao = url_servicos_requisicao;
    }

    public String getUrl_servicos_requisicao() {
        return url_servicos_requisicao;
    }

    public void setRegistra_pesagem_automaticamente(Boolean registra_pesagem_automaticamente) {
        this.registra_pesagem_automaticamente = registra_pesagem_automaticamente;
    }

    /**
     * Switching this flag changes what both range getters report without touching the stored
     * bounds. Setting it back to true exposes whatever bounds were stored before.
     */
    public void setUtiliza_contas_sem_taxa(Boolean utiliza_contas_sem_taxa) {
        this.utiliza_contas_sem_taxa = utiliza_contas_sem_taxa;
    }

    /**
     * Stored even while the flag is false; getConta_inicio_sem_taxa hides it until the flag is
     * true.
     */
    public void setConta_inicio_sem_taxa(Integer conta_inicio_sem_taxa) {
        this.conta_inicio_sem_taxa = conta_inicio_sem_taxa;
    }

    /**
     * Stored even while the flag is false; getConta_fim_sem_taxa hides it until the flag is true.
     */
    public void setConta_fim_sem_taxa(Integer conta_fim_sem_taxa) {
        this.conta_fim_sem_taxa = conta_fim_sem_taxa;
    }

    public void setImprime_resumo_diario(Boolean imprime_resumo_diario) {
        this.imprime_resumo_diario = imprime_resumo_diario;
    }

    public void setTipo_relatorio_resumo_de_vendas(String tipo_relatorio_resumo_de_vendas) {
        this.tipo_relatorio_resumo_de_vendas = tipo_relatorio_resumo_de_vendas;
    }

    public void setImprime_resumo_de_vendas(Boolean imprime_resumo_de_vendas) {
        this.imprime_resumo_de_vendas = imprime_resumo_de_vendas;
    }

    public void setImprime_vendas_por_atendente(Boolean imprime_vendas_por_atendente) {
        this.imprime_vendas_por_atendente = imprime_vendas_por_atendente;
    }

    public void setImprime_totalizador_formas(Boolean imprime_totalizador_formas) {
        this.imprime_totalizador_formas = imprime_totalizador_formas;
    }

    public void setImprime_vendas_por_grupo(Boolean imprime_vendas_por_grupo) {
        this.imprime_vendas_por_grupo = imprime_vendas_por_grupo;
    }

    public void setImprime_vendas_por_subgrupo(Boolean imprime_vendas_por_subgrupo) {
        this.imprime_vendas_por_subgrupo = imprime_vendas_por_subgrupo;
    }

    public void setImprime_detalhamento_vales(Boolean imprime_detalhamento_vales) {
        this.imprime_detalhamento_vales = imprime_detalhamento_vales;
    }

    public void setImprime_produtos_mais_vendidos(String imprime_produtos_mais_vendidos) {
        this.imprime_produtos_mais_vendidos = imprime_produtos_mais_vendidos;
    }

    public void setMensagem_promocional(String mensagem_promocional) {
        this.mensagem_promocional = mensagem_promocional;
    }

    public String getMensagem_promocional() {
        return mensagem_promocional;
    }

    public void setTrabalha_usuarios_simultaneos(Boolean trabalha_usuarios_simultaneos) {
        this.trabalha_usuarios_simultaneos = trabalha_usuarios_simultaneos;
    }

    public void setRegistro75_sem_cest_ncm(Boolean registro75_sem_cest_ncm) {
        this.registro75_sem_cest_ncm = registro75_sem_cest_ncm;
    }

    public void setRateia_desconto_nota_entrada(Boolean rateia_desconto_nota_entrada) {
        this.rateia_desconto_nota_entrada = rateia_desconto_nota_entrada;
    }

    public void setTrabalha_apos_meia_noite(Boolean trabalha_apos_meia_noite) {
        this.trabalha_apos_meia_noite = trabalha_apos_meia_noite;
    }

    public void setImprime_peso_detalhado(Boolean imprime_peso_detalhado) {
        this.imprime_peso_detalhado = imprime_peso_detalhado;
    }

    /**
     * This field is read by two getters: one stores false on null and the other returns it raw, so
     * null here affects both differently.
     */
    public void setRecebimento_administradora_automatico(Boolean recebimento_administradora_automatico) {
        this.recebimento_administradora_automatico = recebimento_administradora_automatico;
    }

    public void setModulo_chama_garcon(Boolean modulo_chama_garcon) {
        this.modulo_chama_garcon = modulo_chama_garcon;
    }

    public void setImpressao_qr_code(Boolean impressao_qr_code) {
        this.impressao_qr_code = impressao_qr_code;
    }

    public void setModulo_ficha(Boolean modulo_ficha) {
        this.modulo_ficha = modulo_ficha;
    }

    public void setQnt_dia_vencimento_ficha(Integer qnt_dia_vencimento_ficha) {
        this.qnt_dia_vencimento_ficha = qnt_dia_vencimento_ficha;
    }

    public void setTipo_codigo_barras_ficha(String tipo_codigo_barras_ficha) {
        this.tipo_codigo_barras_ficha = tipo_codigo_barras_ficha;
    }

    public String getTipo_codigo_barras_ficha() {
        return tipo_codigo_barras_ficha;
    }

    public void setModo_impressao_impressora_padrao(String modo_impressao_impressora_padrao) {
        this.modo_impressao_impressora_padrao = modo_impressao_impressora_padrao;
    }

    public String getModo_impressao_impressora_padrao() {
        return modo_impressao_impressora_padrao;
    }

    public void setUrl_servios_metre(String url_servios_metre) {
        this.url_servios_metre = url_servios_metre;
    }

    public String getUrl_servios_metre() {
        return url_servios_metre;
    }

    public void setFicha_mostra_numero(Boolean ficha_mostra_numero) {
        this.ficha_mostra_numero = ficha_mostra_numero;
    }

    public void setMultipesagem_comanda(Boolean multipesagem_comanda) {
        this.multipesagem_comanda = multipesagem_comanda;
    }

    public void setInicio_senha_sequencial(Integer inicio_senha_sequencial) {
        this.inicio_senha_sequencial = inicio_senha_sequencial;
    }

    public void setTrabalha_cep_unico(Boolean trabalha_cep_unico) {
        this.trabalha_cep_unico = trabalha_cep_unico;
    }

    public Integer getNfe_sequencia_carta_correcao() {
        return nfe_sequencia_carta_correcao;
    }

    public void setNfe_sequencia_carta_correcao(Integer nfe_sequencia_carta_correcao) {
        this.nfe_sequencia_carta_correcao = nfe_sequencia_carta_correcao;
    }

    public void setModulo_recepcao(Boolean modulo_recepcao) {
        this.modulo_recepcao = modulo_recepcao;
    }

    public void setRequer_cliente_em_conta(Boolean requer_cliente_em_conta) {
        this.requer_cliente_em_conta = requer_cliente_em_conta;
    }

    public void setGera_sintegra(Boolean gera_sintegra) {
        this.gera_sintegra = gera_sintegra;
    }

    public void setGera_sped_fiscal(Boolean gera_sped_fiscal) {
        this.gera_sped_fiscal = gera_sped_fiscal;
    }

    public void setGera_sped_contribuicoes(Boolean gera_sped_contribuicoes) {
        this.gera_sped_contribuicoes = gera_sped_contribuicoes;
    }

    /**
     * Null is accepted and reads back as true without being stored.
     */
    public void setExpedicao_controla_entrega(Boolean expedicao_controla_entrega) {
        this.expedicao_controla_entrega = expedicao_controla_entrega;
    }

    public void setPede_confirmacao_abrir_mesa(Boolean pede_confirmacao_abrir_mesa) {
        this.pede_confirmacao_abrir_mesa = pede_confirmacao_abrir_mesa;
    }

    public void setPede_senha_abrir_mesa(Boolean pede_senha_abrir_mesa) {
        this.pede_senha_abrir_mesa = pede_senha_abrir_mesa;
    }

    public void setNumeroViaConferenciaExpedicao(Integer numeroViaConferenciaExpedicao) {
        this.numeroViaConferenciaExpedicao = numeroViaConferenciaExpedicao;
    }

    public void setNum_vias_entregador_simples(Integer num_vias_entregador_simples) {
        this.num_vias_entregador_simples = num_vias_entregador_simples;
    }

    public void setImprime_via_abrir_pedido_delivery(Boolean imprime_via_abrir_pedido_delivery) {
        this.imprime_via_abrir_pedido_delivery = imprime_via_abrir_pedido_delivery;
    }

    public void setAbre_gaveta_abertura_cupom(Boolean abre_gaveta_abertura_cupom) {
        this.abre_gaveta_abertura_cupom = abre_gaveta_abertura_cupom;
    }

    public void setCasas_decimais_exportacao_balanca(Integer casas_decimais_exportacao_balanca) {
        this.casas_decimais_exportacao_balanca = casas_decimais_exportacao_balanca;
    }

    public void setCest_unico(Boolean cest_unico) {
        this.cest_unico = cest_unico;
    }

    public void setTipo_promocao(String tipo_promocao) {
        this.tipo_promocao = tipo_promocao;
    }

    /**
     * Null here makes the next read store "C" again.
     */
    public void setRegra_senha_balcao_sequencial(String regra_senha_balcao_sequencial) {
        this.regra_senha_balcao_sequencial = regra_senha_balcao_sequencial;
    }

    public void setUsa_conta_simples(Boolean usa_conta_simples) {
        this.usa_conta_simples = usa_conta_simples;
    }

    /**
     * Null here makes the next read store 30 again.
     */
    public void setTimeout_tela_delivery(Integer timeout_tela_delivery) {
        this.timeout_tela_delivery = timeout_tela_delivery;
    }

    public void setMostra_coluna_tempo_delivery(Boolean mostra_coluna_tempo_delivery) {
        this.mostra_coluna_tempo_delivery = mostra_coluna_tempo_delivery;
    }

    public void setUsa_cpf_cadastro_paf(Boolean usa_cpf_cadastro_paf) {
        this.usa_cpf_cadastro_paf = usa_cpf_cadastro_paf;
    }

    public void setMostra_pisconfins_produto(Boolean mostra_pisconfins_produto) {
        this.mostra_pisconfins_produto = mostra_pisconfins_produto;
    }

    public void setProducao_faz_montagem(Boolean producao_faz_montagem) {
        this.producao_faz_montagem = producao_faz_montagem;
    }

    public void setDia_geracao_sped(Integer dia_geracao_sped) {
        this.dia_geracao_sped = dia_geracao_sped;
    }

    public Boolean getCpf_cliente_obrigatorio() {
        return cpf_cliente_obrigatorio;
    }

    public void setCpf_cliente_obrigatorio(Boolean cpf_cliente_obrigatorio) {
        this.cpf_cliente_obrigatorio = cpf_cliente_obrigatorio;
    }

    public void setUltimo_pedido_delivery_lancado(Integer ultimo_pedido_delivery_lancado) {
        this.ultimo_pedido_delivery_lancado = ultimo_pedido_delivery_lancado;
    }

    public void setImprime_codigo_cliente_entrega(Boolean imprime_codigo_cliente_entrega) {
        this.imprime_codigo_cliente_entrega = imprime_codigo_cliente_entrega;
    }

    public Boolean getAproveita_fcp_sintegra() {
        return aproveita_fcp_sintegra;
    }

    public void setAproveita_fcp_sintegra(Boolean aproveita_fcp_sintegra) {
        this.aproveita_fcp_sintegra = aproveita_fcp_sintegra;
    }

    public void setImprime_comprovante_credito_conferencia(Boolean imprime_comprovante_credito_conferencia) {
        this.imprime_comprovante_credito_conferencia = imprime_comprovante_credito_conferencia;
    }

    public Integer getId_plano_contas_cmv() {
        return id_plano_contas_cmv;
    }

    public void setId_plano_contas_cmv(Integer id_plano_contas_cmv) {
        this.id_plano_contas_cmv = id_plano_contas_cmv;
    }

    public Integer getId_plano_contas_mercadoria_vendida() {
        return id_plano_contas_mercadoria_vendida;
    }

    public void setId_plano_contas_mercadoria_vendida(Integer id_plano_contas_mercadoria_vendida) {
        this.id_plano_contas_mercadoria_vendida = id_plano_contas_mercadoria_vendida;
    }

    public Integer getId_centro_custo_matutino() {
        return id_centro_custo_matutino;
    }

    public void setId_centro_custo_matutino(Integer id_centro_custo_matutino) {
        this.id_centro_custo_matutino = id_centro_custo_matutino;
    }

    public Integer getId_centro_custo_vespertino() {
        return id_centro_custo_vespertino;
    }

    public void setId_centro_custo_vespertino(Integer id_centro_custo_vespertino) {
        this.id_centro_custo_vespertino = id_centro_custo_vespertino;
    }

    public Integer getId_centro_custo_noturno() {
        return id_centro_custo_noturno;
    }

    public void setId_centro_custo_noturno(Integer id_centro_custo_noturno) {
        this.id_centro_custo_noturno = id_centro_custo_noturno;
    }

    public Boolean getInformar_numero_pessoas_mobile() {
        return informar_numero_pessoas_mobile;
    }

    public void setInformar_numero_pessoas_mobile(Boolean informar_numero_pessoas_mobile) {
        this.informar_numero_pessoas_mobile = informar_numero_pessoas_mobile;
    }

    public void setTrabalha_dre(Boolean trabalha_dre) {
        this.trabalha_dre = trabalha_dre;
    }

    public Boolean getDre_manual() {
        return dre_manual;
    }

    public void setDre_manual(Boolean dre_manual) {
        this.dre_manual = dre_manual;
    }

    public Boolean getLibera_plano_contas_patrimoniais() {
        return libera_plano_contas_patrimoniais;
    }

    public void setLibera_plano_contas_patrimoniais(Boolean libera_plano_contas_patrimoniais) {
        this.libera_plano_contas_patrimoniais = libera_plano_contas_patrimoniais;
    }

    public void setFaz_sangria_suprimento(Boolean faz_sangria_suprimento) {
        this.faz_sangria_suprimento = faz_sangria_suprimento;
    }

    public String getAutenticacao_backup() {
        return autenticacao_backup;
    }

    public void setAutenticacao_backup(String autenticacao_backup) {
        this.autenticacao_backup = autenticacao_backup;
    }

    public void setFaz_backup_fechamento_caixa(Boolean faz_backup_fechamento_caixa) {
        this.faz_backup_fechamento_caixa = faz_backup_fechamento_caixa;
    }

    public String getHorarios_backup() {
        return horarios_backup;
    }

    public void setHorarios_backup(String horarios_backup) {
        this.horarios_backup = horarios_backup;
    }

    public Boolean getNotifica_backup() {
        return notifica_backup;
    }

    public void setNotifica_backup(Boolean notifica_backup) {
        this.notifica_backup = notifica_backup;
    }

    public void setTrabalha_taxa_por_bandeira(Boolean trabalha_taxa_por_bandeira) {
        this.trabalha_taxa_por_bandeira = trabalha_taxa_por_bandeira;
    }

    public void setRequer_senha_cancelar_item_balcao(Boolean requer_senha_cancelar_item_balcao) {
        this.requer_senha_cancelar_item_balcao = requer_senha_cancelar_item_balcao;
    }

    public void setRequer_senha_alterar_pedido_delivery(Boolean requer_senha_alterar_pedido_delivery) {
        this.requer_senha_alterar_pedido_delivery = requer_senha_alterar_pedido_delivery;
    }

    public void setRequer_senha_novo_balcao(Boolean requer_senha_novo_balcao) {
        this.requer_senha_novo_balcao = requer_senha_novo_balcao;
    }

    public Boolean getTrabalha_grupo_subgrupo_mobile() {
        return trabalha_grupo_subgrupo_mobile;
    }

    public void setTrabalha_grupo_subgrupo_mobile(Boolean trabalha_grupo_subgrupo_mobile) {
        this.trabalha_grupo_subgrupo_mobile = trabalha_grupo_subgrupo_mobile;
    }

    public Boolean getReprocessa_contas_receber_caixa() {
        return reprocessa_contas_receber_caixa;
    }

    public void setReprocessa_contas_receber_caixa(Boolean reprocessa_contas_receber_caixa) {
        this.reprocessa_contas_receber_caixa = reprocessa_contas_receber_caixa;
    }

    public Integer getId_fornecedor_diverso() {
        return id_fornecedor_diverso;
    }

    public void setId_fornecedor_diverso(Integer id_fornecedor_diverso) {
        this.id_fornecedor_diverso = id_fornecedor_diverso;
    }

    public Boolean getTrabalha_setor_impressao_mobile() {
        return trabalha_setor_impressao_mobile;
    }

    public void setTrabalha_setor_impressao_mobile(Boolean trabalha_setor_impressao_mobile) {
        this.trabalha_setor_impressao_mobile = trabalha_setor_impressao_mobile;
    }

    public void setLanca_item_direto_mobile(Boolean lanca_item_direto_mobile) {
        this.lanca_item_direto_mobile = lanca_item_direto_mobile;
    }

    public Boolean getPermite_ajuste_credito_presumido() {
        return permite_ajuste_credito_presumido;
    }

    public void setPermite_ajuste_credito_presumido(Boolean permite_ajuste_credito_presumido) {
        this.permite_ajuste_credito_presumido = permite_ajuste_credito_presumido;
    }

    public String getConexao_servidor() {
        return conexao_servidor;
    }

    public void setConexao_servidor(String conexao_servidor) {
        this.conexao_servidor = conexao_servidor;
    }

    public Boolean getTrabalha_compras() {
        return trabalha_compras;
    }

    public void setTrabalha_compras(Boolean trabalha_compras) {
        this.trabalha_compras = trabalha_compras;
    }

    public Boolean getTrabalha_reclassificacao() {
        return trabalha_reclassificacao;
    }

    public void setTrabalha_reclassificacao(Boolean trabalha_reclassificacao) {
        this.trabalha_reclassificacao = trabalha_reclassificacao;
    }

    public Integer getQuantidade_mesas_mobile() {
        return quantidade_mesas_mobile;
    }

    public void setQuantidade_mesas_mobile(Integer quantidade_mesas_mobile) {
        this.quantidade_mesas_mobile = quantidade_mesas_mobile;
    }

    public String getDir_chef_servidor() {
        return dir_chef_servidor;
    }

    public void setDir_chef_servidor(String dir_chef_servidor) {
        this.dir_chef_servidor = dir_chef_servidor;
    }

    public void setNfc_reader(Boolean nfc_reader) {
        this.nfc_reader = nfc_reader;
    }

    public void setModo_degustacao(Boolean modo_degustacao) {
        this.modo_degustacao = modo_degustacao;
    }

    public Boolean getRequer_senha_acrescimo() {
        return requer_senha_acrescimo;
    }

    public void setRequer_senha_acrescimo(Boolean requer_senha_acrescimo) {
        this.requer_senha_acrescimo = requer_senha_acrescimo;
    }

    public Boolean getDestaca_icms_sintegra() {
        return destaca_icms_sintegra;
    }

    public void setDestaca_icms_sintegra(Boolean destaca_icms_sintegra) {
        this.destaca_icms_sintegra = destaca_icms_sintegra;
    }

    public Boolean getImprime_via_producao_completa() {
        return imprime_via_producao_completa;
    }

    public void setImprime_via_producao_completa(Boolean imprime_via_producao_completa) {
        this.imprime_via_producao_completa = imprime_via_producao_completa;
    }

    public Boolean getApura_icms_st_diferido() {
        return apura_icms_st_diferido;
    }

    public void setApura_icms_st_diferido(Boolean apura_icms_st_diferido) {
        this.apura_icms_st_diferido = apura_icms_st_diferido;
    }

    public Boolean getApura_icms_st_diferido_saida() {
        return apura_icms_st_diferido_saida;
    }

    public void setApura_icms_st_diferido_saida(Boolean apura_icms_st_diferido_saida) {
        this.apura_icms_st_diferido_saida = apura_icms_st_diferido_saida;
    }

    public Boolean getDestaca_id_produto_sintegra() {
        return destaca_id_produto_sintegra;
    }

    public void setDestaca_id_produto_sintegra(Boolean destaca_id_produto_sintegra) {
        this.destaca_id_produto_sintegra = destaca_id_produto_sintegra;
    }

    public Boolean getImprime_qrcode_prefechamento() {
        return imprime_qrcode_prefechamento;
    }

    public Boolean getImprimir_via_controle_cancelamento() {
        return imprimir_via_controle_cancelamento;
    }

    public Boolean getImprime_cancelamento_delivery_cozinha() {
        return imprime_cancelamento_delivery_cozinha;
    }

    public void setImprime_qrcode_prefechamento(Boolean imprime_qrcode_prefechamento) {
        this.imprime_qrcode_prefechamento = imprime_qrcode_prefechamento;
    }

    public void setImprimir_via_controle_cancelamento(Boolean imprimir_via_controle_cancelamento) {
        this.imprimir_via_controle_cancelamento = imprimir_via_controle_cancelamento;
    }

    public void setImprime_cancelamento_delivery_cozinha(Boolean imprime_cancelamento_delivery_cozinha) {
        this.imprime_cancelamento_delivery_cozinha = imprime_cancelamento_delivery_cozinha;
    }

    public Boolean getImprime_qrcode_viaentrega() {
        return imprime_qrcode_viaentrega;
    }

    public Boolean getModulo_exportacao() {
        return modulo_exportacao;
    }

    public Boolean getSenha_combinada() {
        return senha_combinada;
    }

    public void setImprime_qrcode_viaentrega(Boolean imprime_qrcode_viaentrega) {
        this.imprime_qrcode_viaentrega = imprime_qrcode_viaentrega;
    }

    public void setModulo_exportacao(Boolean modulo_exportacao) {
        this.modulo_exportacao = modulo_exportacao;
    }

    public void setSenha_combinada(Boolean senha_combinada) {
        this.senha_combinada = senha_combinada;
    }

    public void setSistema_unico(Boolean sistema_unico) {
        this.sistema_unico = sistema_unico;
    }

    public void setPos_trabalha_mesa(Boolean pos_trabalha_mesa) {
        this.pos_trabalha_mesa = pos_trabalha_mesa;
    }

    public void setImprimir_transferencia_itens(Boolean imprimir_transferencia_itens) {
        this.imprimir_transferencia_itens = imprimir_transferencia_itens;
    }

    public void setPos_emite_ficha(Boolean pos_emite_ficha) {
        this.pos_emite_ficha = pos_emite_ficha;
    }

    /**
     * Writes the field shared by getPos_faz_sangria_suprimento and Pos_faz_sangria_suprimento;
     * after null, those two return null and false respectively until one of them stores a value.
     */
    public void setPos_faz_sangria_suprimento(Boolean pos_faz_sangria_suprimento) {
        this.pos_faz_sangria_suprimento = pos_faz_sangria_suprimento;
    }

    public void setPos_imprime_adiantamento_mesa(Boolean pos_imprime_adiantamento_mesa) {
        this.pos_imprime_adiantamento_mesa = pos_imprime_adiantamento_mesa;
    }

    public void setPos_imprime_transferencia(Boolean pos_imprime_transferencia) {
        this.pos_imprime_transferencia = pos_imprime_transferencia;
    }

    public void setPos_mesa_mostra_nome(Boolean pos_mesa_mostra_nome) {
        this.pos_mesa_mostra_nome = pos_mesa_mostra_nome;
    }

    public void setPos_mesa_mostra_valor(Boolean pos_mesa_mostra_valor) {
        this.pos_mesa_mostra_valor = pos_mesa_mostra_valor;
    }

    public void setPos_garcom_altera_taxas(Boolean pos_garcom_altera_taxas) {
        this.pos_garcom_altera_taxas = pos_garcom_altera_taxas;
    }

    public void setPos_garcom_cancela_item(Boolean pos_garcom_cancela_item) {
        this.pos_garcom_cancela_item = pos_garcom_cancela_item;
    }

    public void setPos_garcom_reabre_conta(Boolean pos_garcom_reabre_conta) {
        this.pos_garcom_reabre_conta = pos_garcom_reabre_conta;
    }

    public void setPos_garcom_transfere_item(Boolean pos_garcom_transfere_item) {
        this.pos_garcom_transfere_item = pos_garcom_transfere_item;
    }

    public void setPos_recebe_dinheiro(Boolean pos_recebe_dinheiro) {
        this.pos_recebe_dinheiro = pos_recebe_dinheiro;
    }

    public void setPos_requer_fechamento_para_receber(Boolean pos_requer_fechamento_para_receber) {
        this.pos_requer_fechamento_para_receber = pos_requer_fechamento_para_receber;
    }

    public void setPos_requer_senha_estorno(Boolean pos_requer_senha_estorno) {
        this.pos_requer_senha_estorno = pos_requer_senha_estorno;
    }

    public void setPos_trabalha_caixa(Boolean pos_trabalha_caixa) {
        this.pos_trabalha_caixa = pos_trabalha_caixa;
    }

    public void setPos_mostra_mesa_livre(Boolean pos_mostra_mesa_livre) {
        this.pos_mostra_mesa_livre = pos_mostra_mesa_livre;
    }

    public void setPos_requer_numero_mesa(Boolean pos_requer_numero_mesa) {
        this.pos_requer_numero_mesa = pos_requer_numero_mesa;
    }

    public void setPos_caixa_cego(Boolean pos_caixa_cego) {
        this.pos_caixa_cego = pos_caixa_cego;
    }

    public void setPos_arredonda_valor(Boolean pos_arredonda_valor) {
        this.pos_arredonda_valor = pos_arredonda_valor;
    }

    public void setPos_imprime_produto(Boolean pos_imprime_produto) {
        this.pos_imprime_produto = pos_imprime_produto;
    }

    public void setPos_recebe_voucher(Boolean pos_recebe_voucher) {
        this.pos_recebe_voucher = pos_recebe_voucher;
    }

    public void setAtivar_integracao_oracle(Boolean ativar_integracao_oracle) {
        this.ativar_integracao_oracle = ativar_integracao_oracle;
    }

    public void setTempo_aviso_pedido_agendado(Integer tempo_aviso_pedido_agendado) {
        this.tempo_aviso_pedido_agendado = tempo_aviso_pedido_agendado;
    }

    public void setId_cliente_ignorar_exportacao(Integer id_cliente_ignorar_exportacao) {
        this.id_cliente_ignorar_exportacao = id_cliente_ignorar_exportacao;
    }

    public void setId_usuario_caixa_unico(Integer id_usuario_caixa_unico) {
        this.id_usuario_caixa_unico = id_usuario_caixa_unico;
    }

    public void setImprime_via_retirada_abrir_pedido_delivery(Boolean imprime_via_retirada_abrir_pedido_delivery) {
        this.imprime_via_retirada_abrir_pedido_delivery = imprime_via_retirada_abrir_pedido_delivery;
    }

    public void setImprime_via_retirada_simples(Boolean imprime_via_retirada_simples) {
        this.imprime_via_retirada_simples = imprime_via_retirada_simples;
    }

    public void setImprime_via_retirada_completa(Boolean imprime_via_retirada_completa) {
        this.imprime_via_retirada_completa = imprime_via_retirada_completa;
    }

    public void setMultiplicador_recado(Boolean multiplicador_recado) {
        this.multiplicador_recado = multiplicador_recado;
    }

    public void setPos_requer_qnt_pessoas_abir_mesa(Boolean pos_requer_qnt_pessoas_abir_mesa) {
        this.pos_requer_qnt_pessoas_abir_mesa = pos_requer_qnt_pessoas_abir_mesa;
    }

    public void setPos_requer_qnt_pessoas_fechar_mesa(Boolean pos_requer_qnt_pessoas_fechar_mesa) {
        this.pos_requer_qnt_pessoas_fechar_mesa = pos_requer_qnt_pessoas_fechar_mesa;
    }

    public void setPos_associa_cliente_conta(Boolean pos_associa_cliente_conta) {
        this.pos_associa_cliente_conta = pos_associa_cliente_conta;
    }

    public void setDetalha_itens_recebidos_fechamento(Boolean detalha_itens_recebidos_fechamento) {
        this.detalha_itens_recebidos_fechamento = detalha_itens_recebidos_fechamento;
    }

    /**
     * The getter maps a null stored here to false without writing it back.
     */
    public void setTaxa_servico_como_item(Boolean taxa_servico_como_item) {
        this.taxa_servico_como_item = taxa_servico_como_item;
    }

    /**
     * Raw read, independent of getTaxa_servico_como_item, so the id is returned whether or not
     * that flag is set.
     */
    public Integer getId_produto_servico() {
        return id_produto_servico;
    }

    public void setId_produto_servico(Integer id_produto_servico) {
        this.id_produto_servico = id_produto_servico;
    }

    public Integer getId_produto_couvert() {
        return id_produto_couvert;
    }

    public void setId_produto_couvert(Integer id_produto_couvert) {
        this.id_produto_couvert = id_produto_couvert;
    }

    public Boolean getZerar_icms_cst_st() {
        return zerar_icms_cst_st;
    }

    public Boolean getPos_config_requer_senha() {
        return pos_config_requer_senha;
    }

    public void setZerar_icms_cst_st(Boolean zerar_icms_cst_st) {
        this.zerar_icms_cst_st = zerar_icms_cst_st;
    }

    public void setPos_config_requer_senha(Boolean pos_config_requer_senha) {
        this.pos_config_requer_senha = pos_config_requer_senha;
    }

    public void setAssocia_Telefone(Boolean associa_Telefone) {
        this.associa_Telefone = associa_Telefone;
    }

    public Boolean getRequer_senha_acrescimo_delivery() {
        return requer_senha_acrescimo_delivery;
    }

    public Boolean getRequer_senha_desconto_delivery() {
        return requer_senha_desconto_delivery;
    }

    public void setRequer_senha_acrescimo_delivery(Boolean requer_senha_acrescimo_delivery) {
        this.requer_senha_acrescimo_delivery = requer_senha_acrescimo_delivery;
    }

    public void setRequer_senha_desconto_delivery(Boolean requer_senha_desconto_delivery) {
        this.requer_senha_desconto_delivery = requer_senha_desconto_delivery;
    }

    public Boolean getImprime_conferencia_pix() {
        return imprime_conferencia_pix;
    }

    public void setImprime_conferencia_pix(Boolean imprime_conferencia_pix) {
        this.imprime_conferencia_pix = imprime_conferencia_pix;
    }

    public Boolean getVia_unica_contingencia() {
        return via_unica_contingencia;
    }

    public void setVia_unica_contingencia(Boolean via_unica_contingencia) {
        this.via_unica_contingencia = via_unica_contingencia;
    }

    /**
     * Null is accepted here; the getter then reports an empty string.
     */
    public void setModo_auto_atendimento(String modo_auto_atendimento) {
        this.modo_auto_atendimento = modo_auto_atendimento;
    }

    public String getMidias_auto_atendimento() {
        return midias_auto_atendimento;
    }

    public void setMidias_auto_atendimento(String midias_auto_atendimento) {
        this.midias_auto_atendimento = midias_auto_atendimento;
    }

    /**
     * Null here makes the getter report 10 again without storing it.
     */
    public void setTempo_transicao_imagens(Integer tempo_transicao_imagens) {
        this.tempo_transicao_imagens = tempo_transicao_imagens;
    }

    /**
     * Null here makes the getter report true again without storing it.
     */
    public void setFicha_imprimir_cozinha(Boolean ficha_imprimir_cozinha) {
        this.ficha_imprimir_cozinha = ficha_imprimir_cozinha;
    }

    /**
     * Null here makes the getter report false again without storing it.
     */
    public void setExibir_tempo_permanencia_nfce(Boolean exibir_tempo_permanencia_nfce) {
        this.exibir_tempo_permanencia_nfce = exibir_tempo_permanencia_nfce;
    }
}
