-- Data a first start needs (load after schema.sql):  mariadb -uroot chef < seed.sql
-- The company's state, city and district, one company, the administrator profile with its access rights, one user, the company's
-- parameters row and the cash terminal (sector 1, the "setor" Config.ini names).
--
-- The user's password is stored as the login screen compares it: CriptoUtils.criptografaSenha
-- of the typed text. The value below is that encoding of "admin" (user admin) by the current
-- com.obdanix.ECF.Util.CriptoUtils; it must be regenerated if that encoding changes.

INSERT INTO estado (id_estado, uf, nome) VALUES (1, 'SP', 'São Paulo');
INSERT INTO cidade (id_cidade, id_estado, nome, uf, codigo) VALUES (1, 1, 'São Paulo', 'SP', '3550308');
INSERT INTO bairro (id_bairro, id_cidade, nome, entrega) VALUES (1, 1, 'Centro', 1);

INSERT INTO empresa (id_empresa, nome_fantasia, razao_social, cnpj, ie, tipo_pessoa,
    tipo_logradouro, logradouro, numero, complemento, id_estado, id_cidade, id_bairro, cep, telefone, email, crt, inativo, matriz, dados_seguros, dados_seguros_balcao)
VALUES (1, 'Restaurante Exemplo', 'Restaurante Exemplo Ltda', '27.865.757/0001-02', 'ISENTO', 'J',
    'Rua', 'das Flores', '100', 'Loja 1', 1, 1, 1, '01001-000', '(11) 3000-0000', 'contato@example.com', '1', 0, 1, 0, 0);

INSERT INTO acesso (id_acesso, menu_cadastro, menu_financeiro, menu_faturamento, menu_fiscal, menu_configuracoes, cadastro_cliente, cadastro_fornecedor, cadastro_transportadora, cadastro_produto, cadastro_empresa, cadastro_financeiro, cadastro_fiscal, cadastro_usuario, cadastro_perfil, financeiro_contas_pagar, financeiro_contas_receber, financeiro_livro_caixa, financeiro_banco, financeiro_adiantamentos, financeiro_controle_cheque, faturamento_nota_entrada, faturamento_nota_saida, faturamento_estoque, faturamento_preco, faturamento_patrimonio, fiscal_sintegra, fiscal_sped, configuracao_backup, configuracao_usuario, configuracao_delivery, configuracao_parametros, configuracao_emissao_nota, dashboard, menu_relatorios, configuracao_email, relatorio_cartao, relatorio_comissao, relatorio_vendas, mobile_pedido, mobile_transferencia, mobile_fechamento, financeiro_frente_caixa, mobile_acesso, alterar_forma_recebida, estornar_conta_recebida, cancelar_conta, cancelar_item_pedido, transfere_item, relatorio_faturamento, relatorio_taxa_servico, relatorio_taxa_entrega, relatorio_apuracao, relatorio_nota_entrada, relatorio_compras, relatorio_producao, relatorio_couvert, relatorio_ranking_delivery, relatorio_financeiro, relatorio_contas_pagar, relatorio_contas_receber, relatorio_caixa, relatorio_despesas, relatorio_cheques, relatorio_pessoal, relatorio_adiantamento, relatorio_fiscal, relatorio_monofasico, relatorio_auditoria, relatorio_auditoria_seguranca, relatorio_auditoria_pedidos, relatorio_auditoria_cancelamentos, relatorio_auditoria_contas, dre, acessar_outras_funcoes, nfce_contingencia, pix, edita_pedido_delivery, ativar_desativar_produto, visualiza_historico_balcao, liberar_sangria_deposito, liberar_transferencia_fundos, pos_cancela_item, pos_transfere_item, pos_taxa_servico, pos_desconto, pos_acrescimo, pos_fecha_conta, pos_reabrir_conta, pos_abre_mesa, pos_lanca_item, pos_recebe_conta, pos_altera_pessoas_na_mesa, pos_emite_ficha, pos_trabalha_mesa, pos_solicitar_senha_acesso, pos_visualiza_caixa, pos_estorna_conta)
VALUES (1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);

INSERT INTO perfil (id_perfil, descricao, id_acesso)
VALUES (1, 'Administrador', 1);

INSERT INTO usuario (id_usuario, id_perfil, id_empresa, usuario, senha, nome, inativo)
VALUES (1, 1, 1, 'admin', 'JyZ6C+R0bKZV2nJQBeNByQ==', 'Administrador', 0);

INSERT INTO parametro (id_parametro, id_empresa, taxa_servico)
VALUES (1, 1, 10.00);

INSERT INTO setor (id_setor, id_empresa, descricao, principal, inativo)
VALUES (1, 1, 'Caixa 1', 1, 0);
