package com.obdanix.ECF.model;

import lombok.Data;

@Data
public class Acesso {

    private int id_acesso;
    private Boolean menu_cadastro;
    private Boolean menu_financeiro;
    private Boolean menu_faturamento;
    private Boolean menu_fiscal;
    private Boolean menu_configuracoes;
    private Boolean cadastro_cliente;
    private Boolean cadastro_fornecedor;
    private Boolean cadastro_transportadora;
    private Boolean cadastro_produto;
    private Boolean cadastro_empresa;
    private Boolean cadastro_financeiro;
    private Boolean cadastro_fiscal;
    private Boolean cadastro_usuario;
    private Boolean cadastro_perfil;
    private Boolean financeiro_contas_pagar;
    private Boolean financeiro_contas_receber;
    private Boolean financeiro_livro_caixa;
    private Boolean financeiro_banco;
    private Boolean financeiro_adiantamentos;
    private Boolean financeiro_controle_cheque;
    private Boolean faturamento_nota_entrada;
    private Boolean faturamento_nota_saida;
    private Boolean faturamento_estoque;
    private Boolean faturamento_preco;
    private Boolean faturamento_patrimonio;
    private Boolean fiscal_sintegra;
    private Boolean fiscal_sped;
    private Boolean configuracao_backup;
    private Boolean configuracao_usuario;
    private Boolean configuracao_delivery;
    private Boolean configuracao_parametros;
    private Boolean configuracao_emissao_nota;
    private Boolean dashboard;
    private Boolean menu_relatorios;
    private Boolean configuracao_email;
    private Boolean relatorio_cartao;
    private Boolean relatorio_comissao;
    private Boolean relatorio_vendas;
    private Boolean mobile_pedido; 
    private Boolean mobile_transferencia; 
    private Boolean mobile_fechamento; 
    private Boolean financeiro_frente_caixa;
    private Boolean mobile_acesso;
    private Boolean alterar_forma_recebida;
    private Boolean estornar_conta_recebida;
    private Boolean cancelar_conta;
    private Boolean cancelar_item_pedido;
    private Boolean transfere_item;
    private Boolean relatorio_faturamento;
    private Boolean relatorio_taxa_servico;
    private Boolean relatorio_taxa_entrega;
    private Boolean relatorio_apuracao;
    private Boolean relatorio_nota_entrada;
    private Boolean relatorio_compras;
    private Boolean relatorio_producao;
    private Boolean relatorio_couvert;
    private Boolean relatorio_ranking_delivery;
    private Boolean relatorio_financeiro;
    private Boolean relatorio_contas_pagar;
    private Boolean relatorio_contas_receber;
    private Boolean relatorio_caixa;
    private Boolean relatorio_despesas;
    private Boolean relatorio_cheques;
    private Boolean relatorio_pessoal;
    private Boolean relatorio_adiantamento;
    private Boolean relatorio_fiscal;
    private Boolean relatorio_monofasico;
    private Boolean relatorio_auditoria;
    private Boolean relatorio_auditoria_seguranca;
    private Boolean relatorio_auditoria_pedidos;
    private Boolean relatorio_auditoria_cancelamentos;
    private Boolean relatorio_auditoria_contas;
    private Boolean dre;
    private Boolean acessar_outras_funcoes;
    private Boolean nfce_contingencia;
    private Boolean pix;
    
    private Boolean edita_pedido_delivery;

    private Boolean ativar_desativar_produto;

    private Boolean visualiza_historico_balcao;
    
    private Boolean liberar_sangria_deposito;
    
    private Boolean liberar_transferencia_fundos;
    
    private Boolean pos_cancela_item;
    
    private Boolean pos_transfere_item;
    
    private Boolean pos_taxa_servico;
    
    private Boolean pos_desconto;
    
    private Boolean pos_acrescimo;
    
    private Boolean pos_fecha_conta;
    
    private Boolean pos_reabrir_conta;
    
    private Boolean pos_abre_mesa;
    
    private Boolean pos_lanca_item;
    
    private Boolean pos_recebe_conta;
    
    private Boolean pos_altera_pessoas_na_mesa;
    
    private Boolean pos_emite_ficha;
    
    private Boolean pos_trabalha_mesa;
    
    private Boolean pos_solicitar_senha_acesso;
    
    private Boolean pos_visualiza_caixa;
    
    private Boolean pos_estorna_conta;

    private Boolean acesso_administrador_paf;

    // Sem valor definido, o acesso é liberado (o campo continua nulo).
    public Boolean getAcessar_outras_funcoes() {
        if (acessar_outras_funcoes == null) {
            return true;
        }
        return acessar_outras_funcoes;
    }

    // Sem valor definido, o campo passa a valer true.
    public Boolean getEdita_pedido_delivery() {
        if (edita_pedido_delivery == null) {
            return edita_pedido_delivery = true;
        }
        return edita_pedido_delivery;
    }

}
