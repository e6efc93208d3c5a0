-- Metre database schema (MariaDB).
--
-- Creates the databases the program opens (com.obdanix.conexao.Conexao): the active one and the
-- reference one named in Config.ini ([Configuracoes] nomeBanco / bancoReferencia, here chef and
-- mydata, which hand-written queries also name directly) and chefxml for the NFC-e XML, plus the
-- user metre with the password Conexao connects with.
--
-- Tables follow com.obdanix.ECF.db.SqlMap: one table per model class, named after the class,
-- one column per field not marked NoGenerateSQL (lowercased name), key id_<class> auto-increment.
-- A few more columns, that only hand-written queries use, are added to their tables. Boolean
-- columns default to 0.
--
-- SqlMap writes table names as the class is spelled (Pedido, Caixa_item) while the queries write
-- them in lower case, so the server must run with lower_case_table_names=1 (as it does on
-- Windows); the tables are created here in lower case.
--
-- Load with:  mariadb -uroot < schema.sql

CREATE DATABASE IF NOT EXISTS chef CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE DATABASE IF NOT EXISTS mydata CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE DATABASE IF NOT EXISTS chefxml CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;

CREATE USER IF NOT EXISTS 'metre'@'localhost' IDENTIFIED BY 'PASSWORD_PLACEHOLDER';
CREATE USER IF NOT EXISTS 'metre'@'127.0.0.1' IDENTIFIED BY 'PASSWORD_PLACEHOLDER';
CREATE USER IF NOT EXISTS 'metre'@'%' IDENTIFIED BY 'PASSWORD_PLACEHOLDER';
GRANT ALL PRIVILEGES ON chef.* TO 'metre'@'localhost', 'metre'@'127.0.0.1', 'metre'@'%';
GRANT ALL PRIVILEGES ON mydata.* TO 'metre'@'localhost', 'metre'@'127.0.0.1', 'metre'@'%';
GRANT ALL PRIVILEGES ON chefxml.* TO 'metre'@'localhost', 'metre'@'127.0.0.1', 'metre'@'%';

USE chef;

CREATE TABLE IF NOT EXISTS `acesso` (
  `id_acesso` INT NOT NULL AUTO_INCREMENT,
  `menu_cadastro` TINYINT(1) NULL DEFAULT 0,
  `menu_financeiro` TINYINT(1) NULL DEFAULT 0,
  `menu_faturamento` TINYINT(1) NULL DEFAULT 0,
  `menu_fiscal` TINYINT(1) NULL DEFAULT 0,
  `menu_configuracoes` TINYINT(1) NULL DEFAULT 0,
  `cadastro_cliente` TINYINT(1) NULL DEFAULT 0,
  `cadastro_fornecedor` TINYINT(1) NULL DEFAULT 0,
  `cadastro_transportadora` TINYINT(1) NULL DEFAULT 0,
  `cadastro_produto` TINYINT(1) NULL DEFAULT 0,
  `cadastro_empresa` TINYINT(1) NULL DEFAULT 0,
  `cadastro_financeiro` TINYINT(1) NULL DEFAULT 0,
  `cadastro_fiscal` TINYINT(1) NULL DEFAULT 0,
  `cadastro_usuario` TINYINT(1) NULL DEFAULT 0,
  `cadastro_perfil` TINYINT(1) NULL DEFAULT 0,
  `financeiro_contas_pagar` TINYINT(1) NULL DEFAULT 0,
  `financeiro_contas_receber` TINYINT(1) NULL DEFAULT 0,
  `financeiro_livro_caixa` TINYINT(1) NULL DEFAULT 0,
  `financeiro_banco` TINYINT(1) NULL DEFAULT 0,
  `financeiro_adiantamentos` TINYINT(1) NULL DEFAULT 0,
  `financeiro_controle_cheque` TINYINT(1) NULL DEFAULT 0,
  `faturamento_nota_entrada` TINYINT(1) NULL DEFAULT 0,
  `faturamento_nota_saida` TINYINT(1) NULL DEFAULT 0,
  `faturamento_estoque` TINYINT(1) NULL DEFAULT 0,
  `faturamento_preco` TINYINT(1) NULL DEFAULT 0,
  `faturamento_patrimonio` TINYINT(1) NULL DEFAULT 0,
  `fiscal_sintegra` TINYINT(1) NULL DEFAULT 0,
  `fiscal_sped` TINYINT(1) NULL DEFAULT 0,
  `configuracao_backup` TINYINT(1) NULL DEFAULT 0,
  `configuracao_usuario` TINYINT(1) NULL DEFAULT 0,
  `configuracao_delivery` TINYINT(1) NULL DEFAULT 0,
  `configuracao_parametros` TINYINT(1) NULL DEFAULT 0,
  `configuracao_emissao_nota` TINYINT(1) NULL DEFAULT 0,
  `dashboard` TINYINT(1) NULL DEFAULT 0,
  `menu_relatorios` TINYINT(1) NULL DEFAULT 0,
  `configuracao_email` TINYINT(1) NULL DEFAULT 0,
  `relatorio_cartao` TINYINT(1) NULL DEFAULT 0,
  `relatorio_comissao` TINYINT(1) NULL DEFAULT 0,
  `relatorio_vendas` TINYINT(1) NULL DEFAULT 0,
  `mobile_pedido` TINYINT(1) NULL DEFAULT 0,
  `mobile_transferencia` TINYINT(1) NULL DEFAULT 0,
  `mobile_fechamento` TINYINT(1) NULL DEFAULT 0,
  `financeiro_frente_caixa` TINYINT(1) NULL DEFAULT 0,
  `mobile_acesso` TINYINT(1) NULL DEFAULT 0,
  `alterar_forma_recebida` TINYINT(1) NULL DEFAULT 0,
  `estornar_conta_recebida` TINYINT(1) NULL DEFAULT 0,
  `cancelar_conta` TINYINT(1) NULL DEFAULT 0,
  `cancelar_item_pedido` TINYINT(1) NULL DEFAULT 0,
  `transfere_item` TINYINT(1) NULL DEFAULT 0,
  `relatorio_faturamento` TINYINT(1) NULL DEFAULT 0,
  `relatorio_taxa_servico` TINYINT(1) NULL DEFAULT 0,
  `relatorio_taxa_entrega` TINYINT(1) NULL DEFAULT 0,
  `relatorio_apuracao` TINYINT(1) NULL DEFAULT 0,
  `relatorio_nota_entrada` TINYINT(1) NULL DEFAULT 0,
  `relatorio_compras` TINYINT(1) NULL DEFAULT 0,
  `relatorio_producao` TINYINT(1) NULL DEFAULT 0,
  `relatorio_couvert` TINYINT(1) NULL DEFAULT 0,
  `relatorio_ranking_delivery` TINYINT(1) NULL DEFAULT 0,
  `relatorio_financeiro` TINYINT(1) NULL DEFAULT 0,
  `relatorio_contas_pagar` TINYINT(1) NULL DEFAULT 0,
  `relatorio_contas_receber` TINYINT(1) NULL DEFAULT 0,
  `relatorio_caixa` TINYINT(1) NULL DEFAULT 0,
  `relatorio_despesas` TINYINT(1) NULL DEFAULT 0,
  `relatorio_cheques` TINYINT(1) NULL DEFAULT 0,
  `relatorio_pessoal` TINYINT(1) NULL DEFAULT 0,
  `relatorio_adiantamento` TINYINT(1) NULL DEFAULT 0,
  `relatorio_fiscal` TINYINT(1) NULL DEFAULT 0,
  `relatorio_monofasico` TINYINT(1) NULL DEFAULT 0,
  `relatorio_auditoria` TINYINT(1) NULL DEFAULT 0,
  `relatorio_auditoria_seguranca` TINYINT(1) NULL DEFAULT 0,
  `relatorio_auditoria_pedidos` TINYINT(1) NULL DEFAULT 0,
  `relatorio_auditoria_cancelamentos` TINYINT(1) NULL DEFAULT 0,
  `relatorio_auditoria_contas` TINYINT(1) NULL DEFAULT 0,
  `dre` TINYINT(1) NULL DEFAULT 0,
  `acessar_outras_funcoes` TINYINT(1) NULL DEFAULT 0,
  `nfce_contingencia` TINYINT(1) NULL DEFAULT 0,
  `pix` TINYINT(1) NULL DEFAULT 0,
  `edita_pedido_delivery` TINYINT(1) NULL DEFAULT 0,
  `ativar_desativar_produto` TINYINT(1) NULL DEFAULT 0,
  `visualiza_historico_balcao` TINYINT(1) NULL DEFAULT 0,
  `liberar_sangria_deposito` TINYINT(1) NULL DEFAULT 0,
  `liberar_transferencia_fundos` TINYINT(1) NULL DEFAULT 0,
  `pos_cancela_item` TINYINT(1) NULL DEFAULT 0,
  `pos_transfere_item` TINYINT(1) NULL DEFAULT 0,
  `pos_taxa_servico` TINYINT(1) NULL DEFAULT 0,
  `pos_desconto` TINYINT(1) NULL DEFAULT 0,
  `pos_acrescimo` TINYINT(1) NULL DEFAULT 0,
  `pos_fecha_conta` TINYINT(1) NULL DEFAULT 0,
  `pos_reabrir_conta` TINYINT(1) NULL DEFAULT 0,
  `pos_abre_mesa` TINYINT(1) NULL DEFAULT 0,
  `pos_lanca_item` TINYINT(1) NULL DEFAULT 0,
  `pos_recebe_conta` TINYINT(1) NULL DEFAULT 0,
  `pos_altera_pessoas_na_mesa` TINYINT(1) NULL DEFAULT 0,
  `pos_emite_ficha` TINYINT(1) NULL DEFAULT 0,
  `pos_trabalha_mesa` TINYINT(1) NULL DEFAULT 0,
  `pos_solicitar_senha_acesso` TINYINT(1) NULL DEFAULT 0,
  `pos_visualiza_caixa` TINYINT(1) NULL DEFAULT 0,
  `pos_estorna_conta` TINYINT(1) NULL DEFAULT 0,
  `acesso_administrador_paf` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_acesso`)
);

CREATE TABLE IF NOT EXISTS `adiantamento` (
  `id_adiantamento` INT NOT NULL AUTO_INCREMENT,
  `id_pagamento` INT NULL,
  `id_colaborador` INT NULL,
  `id_plano_contas` INT NULL,
  `id_recebimento` INT NULL,
  `data` DATE NULL,
  `valor` DECIMAL(15,2) NULL,
  `origem` VARCHAR(255) NULL,
  `observacao` TEXT NULL,
  `tipo` VARCHAR(255) NULL,
  `id_empresa` INT NULL,
  `id_usuario` INT NULL,
  `id_fornecedor` INT NULL,
  `id_cliente` INT NULL,
  `id_pedido_recebimento` INT NULL,
  `baixado` TINYINT(1) NULL DEFAULT 0,
  `id_pedido` INT NULL,
  `gerar_credito` TINYINT(1) NULL DEFAULT 0,
  `estornado` TINYINT(1) NULL DEFAULT 0,
  `por_conta` VARCHAR(255) NULL,
  PRIMARY KEY (`id_adiantamento`)
);

CREATE TABLE IF NOT EXISTS `administradora` (
  `id_administradora` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `id_cliente` INT NULL,
  `id_conta_corrente` INT NULL,
  `nome` VARCHAR(255) NULL,
  `ativo` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_administradora`)
);

CREATE TABLE IF NOT EXISTS `administradora_bandeira` (
  `id_administradora_bandeira` INT NOT NULL AUTO_INCREMENT,
  `id_administradora` INT NULL,
  `id_bandeira` INT NULL,
  `ativo` TINYINT(1) NULL DEFAULT 0,
  `id_administradora_tipo` INT NULL,
  `prazo` INT NULL,
  `taxa` DECIMAL(15,2) NULL,
  PRIMARY KEY (`id_administradora_bandeira`)
);

CREATE TABLE IF NOT EXISTS `administradora_tipo` (
  `id_administradora_tipo` INT NOT NULL AUTO_INCREMENT,
  `id_administradora` INT NULL,
  `tipo` VARCHAR(255) NULL,
  `taxa` DECIMAL(15,2) NULL,
  `prazo` INT NULL,
  `id_empresa` INT NULL,
  `ativo` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_administradora_tipo`)
);

CREATE TABLE IF NOT EXISTS `aliquotaibs` (
  `id_aliquotaibs` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `id_estado` INT NULL,
  `id_cidade` INT NULL,
  `id_tributo_reforma` INT NULL,
  `aliquota` DECIMAL(15,4) NULL,
  `aliquota_efetiva` DECIMAL(15,4) NULL,
  `red_base_ibs` DECIMAL(15,2) NULL,
  `inativo` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_aliquotaibs`)
);

CREATE TABLE IF NOT EXISTS `ambiente` (
  `id_ambiente` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `nome_ambiente` VARCHAR(255) NULL,
  PRIMARY KEY (`id_ambiente`)
);

CREATE TABLE IF NOT EXISTS `auditoria` (
  `id_auditoria` INT NOT NULL AUTO_INCREMENT,
  `id_usuario` INT NULL,
  `acao` VARCHAR(255) NULL,
  `tabela` VARCHAR(255) NULL,
  `descricao` VARCHAR(255) NULL,
  `data` DATE NULL,
  `hora` TIME NULL,
  `data_corrida` DATETIME NULL,
  `ip` VARCHAR(255) NULL,
  `session_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id_auditoria`)
);

CREATE TABLE IF NOT EXISTS `auditoria_fiscal` (
  `id_auditoria_fiscal` INT NOT NULL AUTO_INCREMENT,
  `tabela` VARCHAR(255) NULL,
  `dt_alteracao` DATETIME NULL,
  `id_empresa` INT NULL,
  `exclusao` TINYINT(1) NULL DEFAULT 0,
  `id` INT NULL,
  `valor_original` TEXT NULL,
  `valor_atual` TEXT NULL,
  PRIMARY KEY (`id_auditoria_fiscal`)
);

CREATE TABLE IF NOT EXISTS `bairro` (
  `id_bairro` INT NOT NULL AUTO_INCREMENT,
  `id_cidade` INT NULL,
  `nome` VARCHAR(255) NULL,
  `entrega` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_bairro`)
);

CREATE TABLE IF NOT EXISTS `banco` (
  `id_banco` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `codigo` VARCHAR(255) NULL,
  `nome` VARCHAR(255) NULL,
  PRIMARY KEY (`id_banco`)
);

CREATE TABLE IF NOT EXISTS `bandeira` (
  `id_bandeira` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `nome` VARCHAR(255) NULL,
  `classe` VARCHAR(255) NULL,
  PRIMARY KEY (`id_bandeira`)
);

CREATE TABLE IF NOT EXISTS `bloco_x` (
  `id_bloco_x` INT NOT NULL AUTO_INCREMENT,
  `tipo` VARCHAR(255) NULL,
  `status` VARCHAR(255) NULL,
  `xml_envio` LONGTEXT NULL,
  `xml_retorno` LONGTEXT NULL,
  `id_reducao_z` INT NULL,
  `dt_estoque` DATE NULL,
  `recibo` VARCHAR(255) NULL,
  `nome_arquivo` VARCHAR(255) NULL,
  PRIMARY KEY (`id_bloco_x`)
);

CREATE TABLE IF NOT EXISTS `caixa` (
  `id_caixa` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `dt_caixa` DATE NULL,
  `hora_abertura` TIME NULL,
  `situacao` VARCHAR(255) NULL,
  `total_entradas` DECIMAL(15,2) NULL,
  `total_saidas` DECIMAL(15,2) NULL,
  `id_usuario` INT NULL,
  `saldo` DECIMAL(15,2) NULL,
  `tipo` VARCHAR(255) NULL,
  `terminal` VARCHAR(255) NULL,
  `periodo` VARCHAR(255) NULL,
  `dt_fechamento` DATETIME NULL,
  `troco_abertura` DECIMAL(15,2) NULL,
  `conferido` TINYINT(1) NULL DEFAULT 0,
  `observacoes` TEXT NULL,
  `para` VARCHAR(255) NULL,
  `refresh_token_shipay` TEXT NULL,
  `access_token_shipay` TEXT NULL,
  PRIMARY KEY (`id_caixa`)
);

CREATE TABLE IF NOT EXISTS `caixa_item` (
  `id_caixa_item` INT NOT NULL AUTO_INCREMENT,
  `id_caixa` INT NULL,
  `historico` TEXT NULL,
  `valor` DECIMAL(15,2) NULL,
  `tipo_movimento` VARCHAR(255) NULL,
  `tipo` VARCHAR(255) NULL,
  `data` DATE NULL,
  `hora` TIME NULL,
  `id_forma_quitacao` INT NULL,
  `forma_quitacao` VARCHAR(255) NULL,
  `id_plano_contas` INT NULL,
  `id_centro_custo` INT NULL,
  `id_usuario` INT NULL,
  `id_cliente` INT NULL,
  `id_pedido` INT NULL,
  `id_pedido_recebimento` INT NULL,
  `id_recebimento` INT NULL,
  `id_contas_receber` INT NULL,
  `id_adiantamento` INT NULL,
  `id_conta` INT NULL,
  `estornado` TINYINT(1) NULL DEFAULT 0,
  `recebimento_encerramento_conta` TINYINT(1) NULL DEFAULT 0,
  `recebimento_json` LONGTEXT NULL,
  `recebimento_json_processado` LONGTEXT NULL,
  PRIMARY KEY (`id_caixa_item`)
);

CREATE TABLE IF NOT EXISTS `centro_custo` (
  `id_centro_custo` INT NOT NULL AUTO_INCREMENT,
  `descricao` VARCHAR(255) NULL,
  PRIMARY KEY (`id_centro_custo`)
);

CREATE TABLE IF NOT EXISTS `cest` (
  `id_cest` INT NOT NULL AUTO_INCREMENT,
  `codigo` VARCHAR(255) NULL,
  PRIMARY KEY (`id_cest`)
);

CREATE TABLE IF NOT EXISTS `cfop` (
  `id_cfop` INT NOT NULL AUTO_INCREMENT,
  `cfop` VARCHAR(255) NULL,
  PRIMARY KEY (`id_cfop`)
);

CREATE TABLE IF NOT EXISTS `cheque` (
  `id_cheque` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `id_cliente` INT NULL,
  `num_cheque` VARCHAR(255) NULL,
  `nome_cliente` VARCHAR(255) NULL,
  `resposavel_emitente` VARCHAR(255) NULL,
  `cgccpf` VARCHAR(255) NULL,
  `telefone` VARCHAR(255) NULL,
  `banco` VARCHAR(255) NULL,
  `agencia` VARCHAR(255) NULL,
  `numero_conta` VARCHAR(255) NULL,
  `valor` DECIMAL(15,2) NULL,
  `dt_recebimento` DATETIME NULL,
  `dt_previsao` DATE NULL,
  `status` VARCHAR(255) NULL,
  `tipo` VARCHAR(255) NULL,
  `credito_troco` VARCHAR(255) NULL,
  `bloqueado` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_cheque`)
);

CREATE TABLE IF NOT EXISTS `cidade` (
  `id_cidade` INT NOT NULL AUTO_INCREMENT,
  `id_estado` INT NULL,
  `nome` VARCHAR(255) NULL,
  `uf` VARCHAR(255) NULL,
  `codigo` VARCHAR(255) NULL,
  PRIMARY KEY (`id_cidade`)
);

CREATE TABLE IF NOT EXISTS `cliente` (
  `id_cliente` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `id_firma` INT NULL,
  `nome` VARCHAR(255) NULL,
  `razao_social` VARCHAR(255) NULL,
  `tipo_pessoa` VARCHAR(255) NULL,
  `cgcpf` VARCHAR(255) NULL,
  `ie` VARCHAR(255) NULL,
  `tipo_contribuinte` VARCHAR(255) NULL,
  `dt_cadastro` DATETIME NULL,
  `dt_nascimento` DATE NULL,
  `telefone` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  `contato` VARCHAR(255) NULL,
  `tipo_logradouro` VARCHAR(255) NULL,
  `logradouro` VARCHAR(255) NULL,
  `numero` VARCHAR(255) NULL,
  `complemento` VARCHAR(255) NULL,
  `referencia` VARCHAR(255) NULL,
  `cep` VARCHAR(255) NULL,
  `id_bairro` INT NULL,
  `id_cidade` INT NULL,
  `id_estado` INT NULL,
  `latitude` VARCHAR(255) NULL,
  `longitude` VARCHAR(255) NULL,
  `observacao` TEXT NULL,
  `credito` DECIMAL(15,2) NULL,
  `limite_credito` DECIMAL(15,2) NULL,
  `bloqueado` TINYINT(1) NULL DEFAULT 0,
  `inativo` TINYINT(1) NULL DEFAULT 0,
  `cartao` TINYINT(1) NULL DEFAULT 0,
  `codigo_custom` VARCHAR(255) NULL,
  `id_ifood_app` VARCHAR(255) NULL,
  PRIMARY KEY (`id_cliente`)
);

CREATE TABLE IF NOT EXISTS `cliente_produto` (
  `id_cliente_produto` INT NOT NULL AUTO_INCREMENT,
  `id_cliente` INT NULL,
  `id_firma` INT NULL,
  `id_produto` INT NULL,
  `desconto` DECIMAL(15,2) NULL,
  PRIMARY KEY (`id_cliente_produto`)
);

CREATE TABLE IF NOT EXISTS `cniee` (
  `id_cniee` INT NOT NULL AUTO_INCREMENT,
  `identificacao` VARCHAR(255) NULL,
  `marca` VARCHAR(255) NULL,
  `modelo` VARCHAR(255) NULL,
  `versao` VARCHAR(255) NULL,
  `tipo` VARCHAR(255) NULL,
  PRIMARY KEY (`id_cniee`)
);

CREATE TABLE IF NOT EXISTS `colaborador` (
  `id_colaborador` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `nome` VARCHAR(255) NULL,
  `cpf` VARCHAR(255) NULL,
  `telefone` VARCHAR(255) NULL,
  `comissao` DECIMAL(15,2) NULL,
  `credito_atual` DECIMAL(15,2) NULL,
  `limite_credito` DECIMAL(15,2) NULL,
  `entregador` TINYINT(1) NULL DEFAULT 0,
  `bloqueado` TINYINT(1) NULL DEFAULT 0,
  `inativo` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_colaborador`)
);

CREATE TABLE IF NOT EXISTS `configuracao_couvert` (
  `id_configuracao_couvert` INT NOT NULL AUTO_INCREMENT,
  `dia` VARCHAR(255) NULL,
  `hora_inicio` TIME NULL,
  `hora_fim` TIME NULL,
  `valor` DECIMAL(15,2) NULL,
  PRIMARY KEY (`id_configuracao_couvert`)
);

CREATE TABLE IF NOT EXISTS `configuracao_promocao` (
  `id_configuracao_promocao` INT NOT NULL AUTO_INCREMENT,
  `sequencia` INT NULL,
  `dia_final` VARCHAR(255) NULL,
  `hora_inicio` TIME NULL,
  `hora_fim` TIME NULL,
  `produtos` LONGTEXT NULL,
  PRIMARY KEY (`id_configuracao_promocao`)
);

CREATE TABLE IF NOT EXISTS `conta_corrente` (
  `id_conta_corrente` INT NOT NULL AUTO_INCREMENT,
  `id_banco` INT NULL,
  `id_empresa` INT NULL,
  `numero_conta` VARCHAR(255) NULL,
  `responsavel` VARCHAR(255) NULL,
  `agencia` VARCHAR(255) NULL,
  `saldo` DECIMAL(15,2) NULL,
  `entradas` DECIMAL(15,2) NULL,
  `saidas` DECIMAL(15,2) NULL,
  `id_plano_contas` INT NULL,
  `inativo` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_conta_corrente`)
);

CREATE TABLE IF NOT EXISTS `conta_pre_pago` (
  `id_conta_pre_pago` INT NOT NULL AUTO_INCREMENT,
  `id_cliente` INT NULL,
  `numero` VARCHAR(255) NULL,
  `nome` VARCHAR(255) NULL,
  `cpf` VARCHAR(255) NULL,
  `telefone` VARCHAR(255) NULL,
  `endereco` VARCHAR(255) NULL,
  `credito` DECIMAL(15,2) NULL,
  `aberta` TINYINT(1) NULL DEFAULT 0,
  `bloqueada` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_conta_pre_pago`)
);

CREATE TABLE IF NOT EXISTS `contas_pagar` (
  `id_contas_pagar` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `id_fornecedor` INT NULL,
  `valor` DECIMAL(15,2) NULL,
  `dt_vencimento` DATE NULL,
  `situacao` VARCHAR(255) NULL,
  PRIMARY KEY (`id_contas_pagar`)
);

CREATE TABLE IF NOT EXISTS `contas_receber` (
  `id_contas_receber` INT NOT NULL AUTO_INCREMENT,
  `id_cliente` INT NULL,
  `id_empresa` INT NULL,
  `id_nota_saida` INT NULL,
  `id_usuario` INT NULL,
  `id_plano_contas` INT NULL,
  `id_administradora_tipo` INT NULL,
  `id_requisicao` INT NULL,
  `dt_documento` DATETIME NULL,
  `dt_lancamento` DATETIME NULL,
  `dt_recebimento` DATETIME NULL,
  `dt_vencimento` DATE NULL,
  `valor` DECIMAL(15,2) NULL,
  `valor_recebido` DECIMAL(15,2) NULL,
  `desconto` DECIMAL(15,2) NULL,
  `multa` DECIMAL(15,2) NULL,
  `juros` DECIMAL(15,2) NULL,
  `num_docto` VARCHAR(255) NULL,
  `parcela` INT NULL,
  `total_parcelas` INT NULL,
  `observacao` TEXT NULL,
  `situacao` VARCHAR(255) NULL,
  `id_prazo_quitacao` INT NULL,
  `id_contas_receber_original` INT NULL,
  `id_conta_corrente` INT NULL,
  `id_banco` INT NULL,
  `id_cheque` INT NULL,
  `id_cartao` INT NULL,
  `tipo` VARCHAR(255) NULL,
  `lote` VARCHAR(255) NULL,
  `parcelado` TINYINT(1) NULL DEFAULT 0,
  `id_conta` INT NULL,
  `id_administradora_bandeira` INT NULL,
  `id_pedido` INT NULL,
  PRIMARY KEY (`id_contas_receber`)
);

CREATE TABLE IF NOT EXISTS `cst` (
  `id_cst` INT NOT NULL AUTO_INCREMENT,
  `cst` VARCHAR(255) NULL,
  `descricao` VARCHAR(255) NULL,
  `tipo` VARCHAR(255) NULL,
  `csosn` VARCHAR(255) NULL,
  `ativo` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_cst`)
);

CREATE TABLE IF NOT EXISTS `cupom_fiscal` (
  `id_cupom_fiscal` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `id_identificacao_ecf` INT NULL,
  `id_usuario` INT NULL,
  `id_cliente` INT NULL,
  `id_pedido` INT NULL,
  `numecf` VARCHAR(255) NULL,
  `codloja` VARCHAR(255) NULL,
  `codoperadorcaixa` VARCHAR(255) NULL,
  `ccf` VARCHAR(255) NULL,
  `coo` VARCHAR(255) NULL,
  `data` DATE NULL,
  `hora` TIME NULL,
  `cgccpf` VARCHAR(255) NULL,
  `nome` VARCHAR(255) NULL,
  `endereco` VARCHAR(255) NULL,
  `desconto` DECIMAL(15,2) NULL,
  `acrescimo` DECIMAL(15,2) NULL,
  `subtotal` DECIMAL(15,2) NULL,
  `totalpago` DECIMAL(15,2) NULL,
  `troco` DECIMAL(15,2) NULL,
  `valorimpfed` DECIMAL(15,2) NULL,
  `valorimpest` DECIMAL(15,2) NULL,
  `cancelado` TINYINT(1) NULL DEFAULT 0,
  `situacao` VARCHAR(255) NULL,
  PRIMARY KEY (`id_cupom_fiscal`)
);

CREATE TABLE IF NOT EXISTS `cupom_fiscal_totalizador` (
  `id_cupom_fiscal_totalizador` INT NOT NULL AUTO_INCREMENT,
  `id_cupom_fiscal` INT NULL,
  `descricao_pagamento` VARCHAR(255) NULL,
  `tipo_documento` INT NULL,
  `valor` DECIMAL(15,2) NULL,
  `sistema` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_cupom_fiscal_totalizador`)
);

CREATE TABLE IF NOT EXISTS `cupom_item` (
  `id_cupom_item` INT NOT NULL AUTO_INCREMENT,
  `id_cupom` INT NULL,
  `id_produto` INT NULL,
  `ordem` VARCHAR(255) NULL,
  `codigo` VARCHAR(255) NULL,
  `descricao` VARCHAR(255) NULL,
  `quantidade` DECIMAL(15,3) NULL,
  `preco` DECIMAL(15,3) NULL,
  `desconto` DECIMAL(15,2) NULL,
  `acrescimo` DECIMAL(15,2) NULL,
  `tributacao` VARCHAR(255) NULL,
  `totalliquido` DECIMAL(15,2) NULL,
  `tipo` INT NULL,
  `cancelado` TINYINT(1) NULL DEFAULT 0,
  `valorimpfed` DECIMAL(15,2) NULL,
  `valorimpest` DECIMAL(15,2) NULL,
  `id_ncm` INT NULL,
  `ncm` VARCHAR(255) NULL,
  `id_unidade` INT NULL,
  `unidade` VARCHAR(255) NULL,
  `dt_alteracao` DATETIME NULL,
  `sistema` TINYINT(1) NULL DEFAULT 0,
  `apurado` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_cupom_item`)
);

CREATE TABLE IF NOT EXISTS `empresa` (
  `id_empresa` INT NOT NULL AUTO_INCREMENT,
  `custom_code` TEXT NULL,
  `id_estado` INT NULL,
  `id_cidade` INT NULL,
  `id_bairro` INT NULL,
  `nome_fantasia` TEXT NULL,
  `razao_social` TEXT NULL,
  `cnpj` TEXT NULL,
  `ie` TEXT NULL,
  `num_release` INT NULL,
  `inf_adicionais` TEXT NULL,
  `im` TEXT NULL,
  `versao_nfe` TEXT NULL,
  `crt` TEXT NULL,
  `cnae` TEXT NULL,
  `email` TEXT NULL,
  `telefone` TEXT NULL,
  `tipo_empresa` TEXT NULL,
  `tipo_logradouro` TEXT NULL,
  `logradouro` TEXT NULL,
  `numero` TEXT NULL,
  `complemento` TEXT NULL,
  `inativo` TINYINT(1) NULL DEFAULT 0,
  `cep` TEXT NULL,
  `entrega` TINYINT(1) NULL DEFAULT 0,
  `dados_seguros` TINYINT(1) NULL DEFAULT 0,
  `dados_seguros_balcao` TINYINT(1) NULL DEFAULT 0,
  `dia_encerramento` INT NULL,
  `nome_contador` TEXT NULL,
  `cpf_contador` TEXT NULL,
  `cnpj_contador` TEXT NULL,
  `crc_contador` TEXT NULL,
  `telefone_contador` TEXT NULL,
  `fax_contador` TEXT NULL,
  `email_contador` TEXT NULL,
  `id_cidade_contador` INT NULL,
  `id_estado_contador` INT NULL,
  `id_bairro_contador` INT NULL,
  `tipo_logradouro_contador` TEXT NULL,
  `logradouro_contador` TEXT NULL,
  `numero_contador` TEXT NULL,
  `cep_contador` TEXT NULL,
  `link_service` TEXT NULL,
  `certificado` LONGTEXT NULL,
  `senha_certificado` LONGTEXT NULL,
  `cadeia_certificado` LONGTEXT NULL,
  `cadeia_senha` TEXT NULL,
  `ambiente` TEXT NULL,
  `estado_emissor` TEXT NULL,
  `caminho_emitidas` TEXT NULL,
  `camiho_importadas` TEXT NULL,
  `ultima_nf` TEXT NULL,
  `ultima_lote` INT NULL,
  `faturamento` TEXT NULL,
  `emite_nfe` TINYINT(1) NULL DEFAULT 0,
  `serie_nota` INT NULL,
  `host_email` TEXT NULL,
  `email_nfe` TEXT NULL,
  `senha_email` TEXT NULL,
  `host_port` TEXT NULL,
  `servico_email` TEXT NULL,
  `logo` LONGTEXT NULL,
  `latitude` TEXT NULL,
  `longitude` TEXT NULL,
  `perfil` TEXT NULL,
  `id_cliente` INT NULL,
  `matriz` TINYINT(1) NULL DEFAULT 0,
  `dt_ultimo_backup` DATETIME NULL,
  `hash_acesso` TEXT NULL,
  `versao` TEXT NULL,
  `versao_anterior` TEXT NULL,
  `licenca` TEXT NULL,
  `md5_paf` TEXT NULL,
  `sistema` TINYINT(1) NULL DEFAULT 0,
  `responsavel` TEXT NULL,
  `tipo_pessoa` TEXT NULL,
  `nfe_sequencia_carta_correcao` INT NULL,
  `authtoken` TEXT NULL,
  `json_fluxo_caixa` LONGTEXT NULL,
  `json_indices` LONGTEXT NULL,
  `configuracao_json_catraca` LONGTEXT NULL,
  `balcao_producao_seguro` TINYINT(1) NULL DEFAULT 0,
  `json_ifood` LONGTEXT NULL,
  `json_ifood2` LONGTEXT NULL,
  `json_delivery_labs` LONGTEXT NULL,
  `json_delivery_much` LONGTEXT NULL,
  `json_pop_sales` LONGTEXT NULL,
  `configuracao_jimi` TEXT NULL,
  `json_shipay` LONGTEXT NULL,
  `json_shipay_dinamico` LONGTEXT NULL,
  `json_config_reservas` LONGTEXT NULL,
  `json_garcom_digital` LONGTEXT NULL,
  `ultima_nsu` TEXT NULL,
  `ultima_consulta_mde` DATETIME NULL,
  `certificado_arquivo` LONGBLOB NULL,
  `csc` TEXT NULL,
  `id_token` TEXT NULL,
  `nfce_ambiente` TEXT NULL,
  `nfce_ativo` TINYINT(1) NULL DEFAULT 0,
  `nfce_caminho_xml` LONGTEXT NULL,
  `nfce_senha` TEXT NULL,
  `nfce_serie` TEXT NULL,
  `nfce_validar` TINYINT(1) NULL DEFAULT 0,
  `ultima_nfce_emitida` INT NULL,
  `nfce_tipo_emissao` TEXT NULL,
  `json_garcom_pop` LONGTEXT NULL,
  `version_update` TEXT NULL,
  `json_connect_stone` LONGTEXT NULL,
  `json_anota_ai` LONGTEXT NULL,
  `json_foods99` LONGTEXT NULL,
  `json_keeta` LONGTEXT NULL,
  `json_chamei_chegou` LONGTEXT NULL,
  PRIMARY KEY (`id_empresa`)
);

CREATE TABLE IF NOT EXISTS `estado` (
  `id_estado` INT NOT NULL AUTO_INCREMENT,
  `uf` VARCHAR(255) NULL,
  `nome` VARCHAR(255) NULL,
  PRIMARY KEY (`id_estado`)
);

CREATE TABLE IF NOT EXISTS `estoque` (
  `id_estoque` INT NOT NULL AUTO_INCREMENT,
  `dt_estoque` DATE NULL,
  `dt_processamento` DATETIME NULL,
  `status` TINYINT(1) NULL DEFAULT 0,
  `tipo` VARCHAR(255) NULL,
  `id_empresa` INT NULL,
  `id_setor` INT NULL,
  `observacao` TEXT NULL,
  `id_setor_origem` INT NULL,
  `id_setor_destino` INT NULL,
  `id_plano_contas` INT NULL,
  PRIMARY KEY (`id_estoque`)
);

CREATE TABLE IF NOT EXISTS `estoque_produto` (
  `id_estoque_produto` INT NOT NULL AUTO_INCREMENT,
  `id_estoque` INT NULL,
  `id_produto` INT NULL,
  `id_setor` INT NULL,
  `id_usuario` INT NULL,
  `id_nota_entrada` INT NULL,
  `quantidade` DECIMAL(15,3) NULL,
  `tipo_movimento` VARCHAR(255) NULL,
  `custo` DECIMAL(15,3) NULL,
  `custo_medio` DECIMAL(15,3) NULL,
  `observacao` TEXT NULL,
  `estoque` DECIMAL(15,3) NULL,
  `documento` VARCHAR(255) NULL,
  `id_requisicao` INT NULL,
  `id_pedido_item` INT NULL,
  `created_at` DATETIME NULL,
  PRIMARY KEY (`id_estoque_produto`)
);

CREATE TABLE IF NOT EXISTS `fechamento_caixa` (
  `id_fechamento_caixa` INT NOT NULL AUTO_INCREMENT,
  `id_caixa` INT NULL,
  `id_forma_quitacao` INT NULL,
  `forma_quitacao` VARCHAR(255) NULL,
  `valor_calculado` DECIMAL(15,2) NULL,
  `valor_informado` DECIMAL(15,2) NULL,
  `diferenca` DECIMAL(15,2) NULL,
  `id_usuario` INT NULL,
  PRIMARY KEY (`id_fechamento_caixa`)
);

CREATE TABLE IF NOT EXISTS `ficha_tecnica` (
  `id_ficha_tecnica` INT NOT NULL AUTO_INCREMENT,
  `id_produto` INT NULL,
  `quantidade` DECIMAL(15,3) NULL,
  `id_produto_principal` INT NULL,
  `id_sabor_pizza_fatia` INT NULL,
  `id_sabor_pizza_brotinho` INT NULL,
  `id_sabor_pizza_pequena` INT NULL,
  `id_sabor_pizza_media` INT NULL,
  `id_sabor_pizza_grande` INT NULL,
  `id_sabor_pizza_gigante` INT NULL,
  `id_sabor_pizza_familia` INT NULL,
  `id_sabor_pizza_extra` INT NULL,
  `id_sabor_pizza_customizada` INT NULL,
  `id_sabor_pizza_customizada1` INT NULL,
  `id_sabor_pizza_customizada2` INT NULL,
  `id_sabor_pizza_customizada3` INT NULL,
  `id_sabor_pizza_customizada4` INT NULL,
  PRIMARY KEY (`id_ficha_tecnica`)
);

CREATE TABLE IF NOT EXISTS `fila_integracao` (
  `id_fila_integracao` INT NOT NULL AUTO_INCREMENT,
  `id_pedido` INT NULL,
  `origem` VARCHAR(255) NULL,
  `situacao` VARCHAR(255) NULL,
  `codigo` VARCHAR(255) NULL,
  `acao` VARCHAR(255) NULL,
  `created_at` DATETIME NULL,
  `notified_at` DATETIME NULL,
  PRIMARY KEY (`id_fila_integracao`)
);

CREATE TABLE IF NOT EXISTS `firma` (
  `id_firma` INT NOT NULL AUTO_INCREMENT,
  `descricao` VARCHAR(255) NULL,
  `id_empresa` INT NULL,
  PRIMARY KEY (`id_firma`)
);

CREATE TABLE IF NOT EXISTS `forma_quitacao` (
  `id_forma_quitacao` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `id_plano_contas` INT NULL,
  `id_conta_corrente` INT NULL,
  `id_cliente` INT NULL,
  `id_contas_despesa` INT NULL,
  `forma` VARCHAR(255) NULL,
  `descricao` VARCHAR(255) NULL,
  `tipo` VARCHAR(255) NULL,
  `acrescimo_desconto` VARCHAR(255) NULL,
  `imagem` LONGTEXT NULL,
  `usar` VARCHAR(255) NULL,
  `atalho` VARCHAR(255) NULL,
  `custom_code` VARCHAR(255) NULL,
  `percentual_acrescimo_desconto` DECIMAL(15,4) NULL,
  `usado_ecf` TINYINT(1) NULL DEFAULT 0,
  `recebe_smartpos` TINYINT(1) NULL DEFAULT 0,
  `recebe_rapido` TINYINT(1) NULL DEFAULT 0,
  `requer_senha` TINYINT(1) NULL DEFAULT 0,
  `gerar_contas_receber` TINYINT(1) NULL DEFAULT 0,
  `documento_fiscal` TINYINT(1) NULL DEFAULT 0,
  `taxa_aplicativo` DECIMAL(15,2) NULL,
  `prazo_aplicativo` INT NULL,
  `api_key_bdm` TEXT NULL,
  `base_url_bdm` VARCHAR(255) NULL,
  `partner_email_bdm` VARCHAR(255) NULL,
  PRIMARY KEY (`id_forma_quitacao`)
);

CREATE TABLE IF NOT EXISTS `fornecedor` (
  `id_fornecedor` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `nome` VARCHAR(255) NULL,
  `inativo` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_fornecedor`)
);

CREATE TABLE IF NOT EXISTS `grupo` (
  `id_grupo` INT NOT NULL AUTO_INCREMENT,
  `descricao` VARCHAR(255) NULL,
  PRIMARY KEY (`id_grupo`)
);

CREATE TABLE IF NOT EXISTS `grupo_atendimento` (
  `id_grupo_atendimento` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `descricao_grupo` VARCHAR(255) NULL,
  `classe` VARCHAR(255) NULL,
  `foto` LONGTEXT NULL,
  `modulo_pre_pago` TINYINT(1) NULL DEFAULT 0,
  `ativo` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_grupo_atendimento`)
);

CREATE TABLE IF NOT EXISTS `grupo_atendimento_produtos` (
  `id_grupo_atendimento_produto` INT NOT NULL AUTO_INCREMENT,
  `id_produto` INT NULL,
  `id_grupo_atendimento` INT NULL,
  PRIMARY KEY (`id_grupo_atendimento_produto`)
);

CREATE TABLE IF NOT EXISTS `grupo_auto_atendimento` (
  `id_grupo_auto_atendimento` INT NOT NULL AUTO_INCREMENT,
  `descricao` VARCHAR(255) NULL,
  `foto` LONGTEXT NULL,
  `ativo` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_grupo_auto_atendimento`)
);

CREATE TABLE IF NOT EXISTS `grupo_auto_atendimento_produto` (
  `id_grupo_auto_atendimento_produto` INT NOT NULL AUTO_INCREMENT,
  `id_grupo_auto_atendimento` INT NULL,
  `id_produto` INT NULL,
  PRIMARY KEY (`id_grupo_auto_atendimento_produto`)
);

CREATE TABLE IF NOT EXISTS `grupo_montagem_produto` (
  `id_grupo_montagem_produto` INT NOT NULL AUTO_INCREMENT,
  `id_grupo` INT NULL,
  `id_produto` INT NULL,
  `quantidade_maxima` INT NULL,
  `quantidade_minima` INT NULL,
  `sequencia` INT NULL,
  PRIMARY KEY (`id_grupo_montagem_produto`)
);

CREATE TABLE IF NOT EXISTS `historico_cheque` (
  `id_historico_cheque` INT NOT NULL AUTO_INCREMENT,
  `id_cheque` INT NULL,
  `dt_historico` DATETIME NULL,
  `historico` TEXT NULL,
  PRIMARY KEY (`id_historico_cheque`)
);

CREATE TABLE IF NOT EXISTS `historico_pre_pago` (
  `id_historico_pre_pago` INT NOT NULL AUTO_INCREMENT,
  `id_conta_pre_pago` INT NULL,
  `id_usuario` INT NULL,
  `id_pedido` INT NULL,
  `dt_movimento` DATE NULL,
  `valor` DECIMAL(15,2) NULL,
  `historico` TEXT NULL,
  PRIMARY KEY (`id_historico_pre_pago`)
);

CREATE TABLE IF NOT EXISTS `ibpt` (
  `id_ibpt` INT NOT NULL AUTO_INCREMENT,
  `codigo` VARCHAR(255) NULL,
  `ex` INT NULL,
  `tipo` INT NULL,
  `descricao` VARCHAR(255) NULL,
  `nacionalfederal` DECIMAL(15,4) NULL,
  `importadosfederal` DECIMAL(15,4) NULL,
  `estadual` DECIMAL(15,4) NULL,
  `municipal` DECIMAL(15,4) NULL,
  `vigenciainicio` DATE NULL,
  `vigenciafim` DATE NULL,
  `versao` VARCHAR(255) NULL,
  `fonte` VARCHAR(255) NULL,
  `chave` VARCHAR(255) NULL,
  PRIMARY KEY (`id_ibpt`)
);

CREATE TABLE IF NOT EXISTS `identificacao_ecf` (
  `id_identificacao_ecf` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `serie_ecf` VARCHAR(255) NULL,
  `mf_adicional` VARCHAR(255) NULL,
  `tipo` VARCHAR(255) NULL,
  `marca` VARCHAR(255) NULL,
  `modelo` VARCHAR(255) NULL,
  `versao_sb` VARCHAR(255) NULL,
  `cnpj_sh` VARCHAR(255) NULL,
  `ie_sh` VARCHAR(255) NULL,
  `im_sh` VARCHAR(255) NULL,
  `razao_sh` VARCHAR(255) NULL,
  `nome_fantasia_sh` VARCHAR(255) NULL,
  `contato_sh` VARCHAR(255) NULL,
  `telefone_sh` VARCHAR(255) NULL,
  `email_sh` VARCHAR(255) NULL,
  `endereco_sh` VARCHAR(255) NULL,
  `bairro_sh` VARCHAR(255) NULL,
  `cidade_sh` VARCHAR(255) NULL,
  `complemento_sh` VARCHAR(255) NULL,
  `cep_sh` VARCHAR(255) NULL,
  `uf_sh` VARCHAR(255) NULL,
  `nome_paf_ecf` VARCHAR(255) NULL,
  `versao_paf_ecf` VARCHAR(255) NULL,
  `versao_er` VARCHAR(255) NULL,
  `num_laudo_paf` VARCHAR(255) NULL,
  `dt_instalacao_sb` DATE NULL,
  `hora_instalacao_sb` TIME NULL,
  `dt_inicial` DATETIME NULL,
  `dt_final` DATETIME NULL,
  `dt_alteracao` DATETIME NULL,
  `numero_sh` INT NULL,
  `numero_ecf` INT NULL,
  `sistema` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_identificacao_ecf`)
);

CREATE TABLE IF NOT EXISTS `mesa` (
  `id_mesa` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `numero_mesa` VARCHAR(255) NULL,
  `numero_rfid` VARCHAR(255) NULL,
  `nome` VARCHAR(255) NULL,
  `inativo` TINYINT(1) NULL DEFAULT 0,
  `situacao` VARCHAR(255) NULL,
  `id_ambiente` INT NULL,
  `pedido_corrente` INT NULL,
  `comandas` VARCHAR(255) NULL,
  `valor_total` DECIMAL(15,2) NULL,
  `reserva` TINYINT(1) NULL DEFAULT 0,
  `data_reserva` DATETIME NULL,
  `hora_reserva` VARCHAR(255) NULL,
  `id_cliente_reserva` INT NULL,
  `tempo_tolerancia` INT NULL,
  `credito` DECIMAL(15,2) NULL,
  `degustacao_ativa` TINYINT(1) NULL DEFAULT 0,
  `sistema` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_mesa`)
);

CREATE TABLE IF NOT EXISTS `movimento_bancario` (
  `id_movimento_bancario` INT NOT NULL AUTO_INCREMENT,
  `id_conta_corrente` INT NULL,
  `id_banco` INT NULL,
  `id_conta_corrente_destino` INT NULL,
  `id_caixa_item` INT NULL,
  `historico` TEXT NULL,
  `valor` DECIMAL(15,2) NULL,
  `tipo_movimento` VARCHAR(255) NULL,
  `id_fornecedor` INT NULL,
  `id_cliente` INT NULL,
  `id_cheque` INT NULL,
  `id_contas_pagar` INT NULL,
  `id_contas_receber` INT NULL,
  `dt_movimento` DATE NULL,
  `observacao` TEXT NULL,
  `id_plano_contas` INT NULL,
  `id_empresa` INT NULL,
  `id_recebimento` INT NULL,
  `id_conta_corrente_origem` INT NULL,
  `id_pagamento` INT NULL,
  `conciliado` TINYINT(1) NULL DEFAULT 0,
  `codigo_extrato` INT NULL,
  `id_centro_custo` INT NULL,
  `estornado` TINYINT(1) NULL DEFAULT 0,
  `id_usuario` INT NULL,
  `id_movimento_cartao` INT NULL,
  `id_pedido_recebimento` INT NULL,
  `dt_lancamento` DATETIME NULL,
  PRIMARY KEY (`id_movimento_bancario`)
);

CREATE TABLE IF NOT EXISTS `movimento_cartao` (
  `id_movimento_cartao` INT NOT NULL AUTO_INCREMENT,
  `valor_taxa` DECIMAL(15,2) NULL,
  `conciliado` TINYINT(1) NULL DEFAULT 0,
  `dt_lancamento` DATETIME NULL,
  `dt_vencimento` DATE NULL,
  `iof` DECIMAL(15,2) NULL,
  `lote` VARCHAR(255) NULL,
  `situacao` VARCHAR(255) NULL,
  `tarifa` DECIMAL(15,2) NULL,
  `taxa` DECIMAL(15,2) NULL,
  `taxa_antecipacao` DECIMAL(15,2) NULL,
  `tipo` VARCHAR(255) NULL,
  `valor` DECIMAL(15,2) NULL,
  `valor_recebido` DECIMAL(15,2) NULL,
  `documento` VARCHAR(255) NULL,
  `dt_recebimento` DATETIME NULL,
  `valor_taxa_antecipacao` DECIMAL(15,2) NULL,
  `id_adiantamento` INT NULL,
  `id_administradora` INT NULL,
  `id_bandeira` INT NULL,
  `id_pedido` INT NULL,
  `id_pedido_recebimento` INT NULL,
  `id_contas_receber` INT NULL,
  PRIMARY KEY (`id_movimento_cartao`)
);

CREATE TABLE IF NOT EXISTS `movimento_ecf` (
  `id_movimento_ecf` INT NOT NULL AUTO_INCREMENT,
  `id_identificacao_ecf` INT NULL,
  `dt_movimento` DATE NULL,
  `tipo_movimento` VARCHAR(255) NULL,
  `sistema` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_movimento_ecf`)
);

CREATE TABLE IF NOT EXISTS `ncm` (
  `id_ncm` INT NOT NULL AUTO_INCREMENT,
  `codigo` VARCHAR(255) NULL,
  PRIMARY KEY (`id_ncm`)
);

CREATE TABLE IF NOT EXISTS `nota_saida` (
  `id_nota_saida` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `id_usuario` INT NULL,
  `id_forma_quitacao` INT NULL,
  `id_cliente` INT NULL,
  `id_prazo_quitacao` INT NULL,
  `xml` LONGTEXT NULL,
  `tipo` TEXT NULL,
  `numero` TEXT NULL,
  `serie` TEXT NULL,
  `chave_acesso` TEXT NULL,
  `chave_acesso2` TEXT NULL,
  `base_calculo_icms` DECIMAL(15,2) NULL,
  `base_calculo_icms_st` DECIMAL(15,2) NULL,
  `valor_icms` DECIMAL(15,2) NULL,
  `valor_icms_st` DECIMAL(15,2) NULL,
  `valor_imp_importacao` DECIMAL(15,2) NULL,
  `valor_total_produtos` DECIMAL(15,2) NULL,
  `valor_frete` DECIMAL(15,2) NULL,
  `valor_seguro` DECIMAL(15,2) NULL,
  `desconto` DECIMAL(15,2) NULL,
  `outras_despesas` DECIMAL(15,2) NULL,
  `valor_total_ipi` DECIMAL(15,2) NULL,
  `valor_total_nota` DECIMAL(15,2) NULL,
  `acrescimo` DECIMAL(15,2) NULL,
  `informacoes_complementares` TEXT NULL,
  `chave_acesso_devolucao` TEXT NULL,
  `motivo_cancelamento` TEXT NULL,
  `situacao` TEXT NULL,
  `lote` TEXT NULL,
  `protocolo_autorizacao` TEXT NULL,
  `data_autorizacao` DATETIME NULL,
  `dt_tentativa_emissao` DATETIME NULL,
  `dt_cancelamento` DATETIME NULL,
  `dt_emissao` DATE NULL,
  `dt_saida` DATETIME NULL,
  `dt_digitacao` DATETIME NULL,
  `data_contigencia` DATETIME NULL,
  `recibo_autorizacao` TEXT NULL,
  `motivo_nao_tranmissao` TEXT NULL,
  `protocolo_cancelamento` TEXT NULL,
  `id_transportadora` INT NULL,
  `modalidade_frete` TEXT NULL,
  `id_cfop` INT NULL,
  `frete` DECIMAL(15,2) NULL,
  `placa` TEXT NULL,
  `uf_frete` TEXT NULL,
  `modelo` TEXT NULL,
  `total_pis` DECIMAL(15,2) NULL,
  `total_cofins` DECIMAL(15,2) NULL,
  `num_pedido` TEXT NULL,
  `forma_pagamento` TEXT NULL,
  `tipo_emissao` TEXT NULL,
  `finalidade` TEXT NULL,
  `fone_cliente` TEXT NULL,
  `motivo_contigencia` TEXT NULL,
  `ambiente` TEXT NULL,
  `qr_code` TEXT NULL,
  `sistema` TINYINT(1) NULL DEFAULT 0,
  `retorno_motivo_cancelamento` TEXT NULL,
  `valor_fcp` DECIMAL(15,4) NULL,
  `valor_fcp_st` DECIMAL(15,4) NULL,
  `valor_fcp_st_ret` DECIMAL(15,4) NULL,
  `valor_icms_uf_remet` DECIMAL(15,2) NULL,
  `valor_icms_uf_dest` DECIMAL(15,2) NULL,
  `valor_total_tributos` DECIMAL(15,2) NULL,
  `entrega_diferente` TINYINT(1) NULL DEFAULT 0,
  `entrega_cpfcnpj` TEXT NULL,
  `entrega_ie` TEXT NULL,
  `entrega_razaonome` TEXT NULL,
  `entrega_telefone` TEXT NULL,
  `entrega_email` TEXT NULL,
  `entrega_cep` TEXT NULL,
  `entrega_logradouro` TEXT NULL,
  `entrega_numero` TEXT NULL,
  `entrega_complemento` TEXT NULL,
  `id_bairro_entrega` INT NULL,
  `id_cidade_entrega` INT NULL,
  `notas_importadas` TEXT NULL,
  `id_pedido_viajante` INT NULL,
  PRIMARY KEY (`id_nota_saida`)
);

CREATE TABLE IF NOT EXISTS `nota_saida_item` (
  `id_nota_saida_item` INT NOT NULL AUTO_INCREMENT,
  `id_nota_saida` INT NULL,
  `id_cfop` INT NULL,
  `id_cst` INT NULL,
  `id_produto` INT NULL,
  `id_unidade` INT NULL,
  `quantidade` DECIMAL(15,3) NULL,
  `valor_unitario` DECIMAL(15,2) NULL,
  `valor_total` DECIMAL(15,2) NULL,
  `base_calculo_icms` DECIMAL(15,2) NULL,
  `valor_icms` DECIMAL(15,2) NULL,
  `valor_ipi` DECIMAL(15,2) NULL,
  `aliquota_icms` DECIMAL(15,4) NULL,
  `valor_st` DECIMAL(15,2) NULL,
  `aliquota_ipi` DECIMAL(15,4) NULL,
  `sequencia` INT NULL,
  `id_medida` INT NULL,
  `id_ncm` INT NULL,
  `desconto` DECIMAL(15,2) NULL,
  `codigo_barras` VARCHAR(255) NULL,
  `sistema` TINYINT(1) NULL DEFAULT 0,
  `base_calculo_icms_st` DECIMAL(15,2) NULL,
  `acrescimo` DECIMAL(15,2) NULL,
  `aliquota_icms_st` DECIMAL(15,4) NULL,
  `valor_icms_st` DECIMAL(15,2) NULL,
  `mva_ajustado` DECIMAL(15,4) NULL,
  `reducao_bc_icms_st` DECIMAL(15,2) NULL,
  `reducao_bc_icms` DECIMAL(15,2) NULL,
  `base_calculo_cofins` DECIMAL(15,2) NULL,
  `base_calculo_pis` DECIMAL(15,2) NULL,
  `cst_pis` VARCHAR(255) NULL,
  `cst_cofins` VARCHAR(255) NULL,
  `valor_cofins` DECIMAL(15,2) NULL,
  `valor_pis` DECIMAL(15,2) NULL,
  `base_calculo_uf_dest` DECIMAL(15,2) NULL,
  `aliq_icms_intra_uf_dest` DECIMAL(15,2) NULL,
  `percentual_icms_inter_part` DECIMAL(15,4) NULL,
  `valor_icms_uf_dest` DECIMAL(15,2) NULL,
  `valor_icms_uf_remet` DECIMAL(15,2) NULL,
  `percentual_fcp_dest` DECIMAL(15,4) NULL,
  `valor_fcp_dest` DECIMAL(15,4) NULL,
  `cst_ipi` VARCHAR(255) NULL,
  `base_calculo_ipi` DECIMAL(15,2) NULL,
  `valor_frete` DECIMAL(15,2) NULL,
  `base_calculo_fcp` DECIMAL(15,4) NULL,
  `base_calculo_fcp_st` DECIMAL(15,4) NULL,
  `base_calculo_fcp_st_ret` DECIMAL(15,4) NULL,
  `percentual_fcp` DECIMAL(15,4) NULL,
  `percentual_fcp_st` DECIMAL(15,4) NULL,
  `percentual_fcp_st_ret` DECIMAL(15,4) NULL,
  `valor_fcp` DECIMAL(15,4) NULL,
  `valor_fcp_st` DECIMAL(15,4) NULL,
  `valor_fcp_st_ret` DECIMAL(15,4) NULL,
  `aliquota_cofins` DECIMAL(15,4) NULL,
  `aliquota_pis` DECIMAL(15,4) NULL,
  `base_calculo_fcp_uf_dest` DECIMAL(15,4) NULL,
  `nitemped` INT NULL,
  `xped` VARCHAR(255) NULL,
  PRIMARY KEY (`id_nota_saida_item`)
);

CREATE TABLE IF NOT EXISTS `notas_inutilizadas` (
  `id_notas_inutilizadas` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `ambiente` INT NULL,
  `status` VARCHAR(255) NULL,
  `motivo` TEXT NULL,
  `estado` VARCHAR(255) NULL,
  `ano` INT NULL,
  `cnpj` VARCHAR(255) NULL,
  `modelo` VARCHAR(255) NULL,
  `serie` VARCHAR(255) NULL,
  `nota_inicial` INT NULL,
  `nota_final` INT NULL,
  `data_recebimento` DATETIME NULL,
  `protocolo` VARCHAR(255) NULL,
  PRIMARY KEY (`id_notas_inutilizadas`)
);

CREATE TABLE IF NOT EXISTS `parametro` (
  `id_parametro` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `id_plano_contas_perdasfurtos` INT NULL,
  `quantidade_niveis_plano_de_contas` INT NULL,
  `plano_de_contas_proprio` TINYINT(1) NULL DEFAULT 0,
  `trabalha_pedido_venda` TINYINT(1) NULL DEFAULT 0,
  `id_plano_contas_sobra_caixa` INT NULL,
  `id_plano_contas_quebra_caixa` INT NULL,
  `trabalha_pedido_sequencial_delivery` TINYINT(1) NULL DEFAULT 0,
  `num_pedido_final_delivery` INT NULL,
  `num_pedido_inicial_delivery` INT NULL,
  `id_plano_contas_aquisicao_bens` INT NULL,
  `id_plano_contas_desagio_credito` INT NULL,
  `id_plano_contas_taxa_debito` INT NULL,
  `id_plano_contas_pagamento` INT NULL,
  `id_plano_contas_recebimentos_cartao` INT NULL,
  `id_plano_contas_recebimento_dinheiro` INT NULL,
  `numero_linhas_topo_impressao` INT NULL,
  `id_plano_contas_recebimento_cheque` INT NULL,
  `id_plano_contas_abertura_caixa` INT NULL,
  `id_plano_contas_sangria` INT NULL,
  `id_plano_contas_suprimento` INT NULL,
  `id_plano_contas_transferencia_banco_caixa` INT NULL,
  `id_plano_contas_transferencia_banco_banco` INT NULL,
  `id_plano_contas_transferencia_caixa_banco` INT NULL,
  `id_plano_contas_transferencia_caixa_caixa` INT NULL,
  `repetecgccpgcliente` TINYINT(1) NULL DEFAULT 0,
  `repetecgccpgfornecedor` TINYINT(1) NULL DEFAULT 0,
  `multisetores` TINYINT(1) NULL DEFAULT 0,
  `textos_caixa_alta` TINYINT(1) NULL DEFAULT 0,
  `impressao_replicada` TINYINT(1) NULL DEFAULT 0,
  `botao_limpar_insercoes` TINYINT(1) NULL DEFAULT 0,
  `mesa_estatica` TINYINT(1) NULL DEFAULT 0,
  `id_plano_contas_adiantamento_fornecedor` INT NULL,
  `id_plano_contas_adiantamento_cliente` INT NULL,
  `id_plano_contas_adiantamento_colaborador` INT NULL,
  `id_plano_contas_adiantamento_colaborador_por_conta_empresa` INT NULL,
  `id_plano_contas_inventario` INT NULL,
  `id_plano_contas_baixa_patrimonio` INT NULL,
  `taxa_servico` DECIMAL(15,2) NULL,
  `id_plano_contas_devolucao_cheque` INT NULL,
  `id_plano_contas_cheque_emitido` INT NULL,
  `controla_plano_contas_multa_juros` TINYINT(1) NULL DEFAULT 0,
  `id_plano_contas_juros` INT NULL,
  `id_plano_contas_multa` INT NULL,
  `id_plano_contas_desconto` INT NULL,
  `controla_despesas_receitas` TINYINT(1) NULL DEFAULT 0,
  `trabalha_pizzaria` TINYINT(1) NULL DEFAULT 0,
  `trabalha_balanca` TINYINT(1) NULL DEFAULT 0,
  `trabalha_montagem` TINYINT(1) NULL DEFAULT 0,
  `trabalha_couvert` TINYINT(1) NULL DEFAULT 0,
  `rateia_tributos_produto_sintegra` TINYINT(1) NULL DEFAULT 0,
  `trabalha_combo` TINYINT(1) NULL DEFAULT 0,
  `trabalha_delivery` TINYINT(1) NULL DEFAULT 0,
  `sistema_para_requisicoes_filiais` TINYINT(1) NULL DEFAULT 0,
  `requer_numero_pessoas` TINYINT(1) NULL DEFAULT 0,
  `trabalha_quantidade_pessoas` TINYINT(1) NULL DEFAULT 0,
  `desconto_produto_cliente` TINYINT(1) NULL DEFAULT 0,
  `permite_alterar_taxaentrega_balcao` TINYINT(1) NULL DEFAULT 0,
  `caminho_mysql` TEXT NULL,
  `destino_bkp` TEXT NULL,
  `usuario_banco` TEXT NULL,
  `senha_banco` TEXT NULL,
  `port_banco` TEXT NULL,
  `nome_banco` TEXT NULL,
  `couvert_ao_abrir_conta` TINYINT(1) NULL DEFAULT 0,
  `permite_cfop_industrializacao` TINYINT(1) NULL DEFAULT 0,
  `destaca_ipi_campo_proprio` TINYINT(1) NULL DEFAULT 0,
  `destaca_st_campo_proprio` TINYINT(1) NULL DEFAULT 0,
  `modo_impressao_pedido` TEXT NULL,
  `imprimir_ao_cancelar` TINYINT(1) NULL DEFAULT 0,
  `imprime_comprovante_liquidacao` TINYINT(1) NULL DEFAULT 0,
  `imprime_via_entregador_nao_fiscal` TINYINT(1) NULL DEFAULT 0,
  `dv_balanca` TEXT NULL,
  `num_digitos_conta` INT NULL,
  `quantidade_digito_codigo_balanca` INT NULL,
  `quantidade_digito_peso_balanca` INT NULL,
  `forma_captura_balanca` TEXT NULL,
  `quantidade_casas_decimais_balanca` INT NULL,
  `desconto_maximo_percentual` DECIMAL(15,4) NULL,
  `requer_senha_desconto_acrescimo` TINYINT(1) NULL DEFAULT 0,
  `requer_senha_remover_taxa_couvert` TINYINT(1) NULL DEFAULT 0,
  `forcar_fechamento_conta_receber` TINYINT(1) NULL DEFAULT 0,
  `somente_caixa_reabrir_conta` TINYINT(1) NULL DEFAULT 0,
  `maximo_registro_autocomplete` INT NULL,
  `numero_registros_por_pagina_datatable` INT NULL,
  `entrega_programada` TINYINT(1) NULL DEFAULT 0,
  `requer_entregador_delivery` TINYINT(1) NULL DEFAULT 0,
  `data_inicio_horario_verao` DATE NULL,
  `data_fim_horario_verao` DATE NULL,
  `id_forma_quitacao_administradora_cartao` INT NULL,
  `url_webservice_gestao` TEXT NULL,
  `ip_contigencia` TEXT NULL,
  `id_plano_contas_desconto_venda` INT NULL,
  `id_plano_contas_acrescimo_venda` INT NULL,
  `id_plano_contas_taxa_servico` INT NULL,
  `id_plano_contas_taxa_entrega` INT NULL,
  `id_plano_contas_taxa_antecipacao` INT NULL,
  `id_plano_contas_couvert` INT NULL,
  `sub_grupo_obrigatorio` TINYINT(1) NULL DEFAULT 0,
  `timeout_mesas` INT NULL,
  `pdv_caixa_retroativo` TINYINT(1) NULL DEFAULT 0,
  `verifica_slave` TINYINT(1) NULL DEFAULT 0,
  `gerar_senha_balcao` TINYINT(1) NULL DEFAULT 0,
  `json_email_remetente` LONGTEXT NULL,
  `tipo_senha_balcao` TEXT NULL,
  `id_plano_contas_vendas_ecf` INT NULL,
  `senha_balcao_corrente` TEXT NULL,
  `id_plano_contas_clientes_receber` INT NULL,
  `id_plano_contas_estorno_recebimentos` INT NULL,
  `dia_geracao_sintegra` INT NULL,
  `mobile_digitacao` TINYINT(1) NULL DEFAULT 0,
  `detalhar_impressora_pedido` TINYINT(1) NULL DEFAULT 0,
  `data_ult_sintegra` DATETIME NULL,
  `numero_vias_expedicao` INT NULL,
  `imprime_comprovante_balanca` TINYINT(1) NULL DEFAULT 0,
  `valida_chave` TINYINT(1) NULL DEFAULT 0,
  `mesa_sem_atendimento_minutos` INT NULL,
  `envia_email_encerramento_caixa` TINYINT(1) NULL DEFAULT 0,
  `utiliza_recado_direcionado` TINYINT(1) NULL DEFAULT 0,
  `imprime_segunda_via_promissoria` TINYINT(1) NULL DEFAULT 0,
  `imprimir_itens_comprovante_senha` TINYINT(1) NULL DEFAULT 0,
  `gerar_senha_pedido_mesa` TINYINT(1) NULL DEFAULT 0,
  `terminal_caixa_nao_altera_garcon` TINYINT(1) NULL DEFAULT 0,
  `cancelar_item_requer_motivo` TINYINT(1) NULL DEFAULT 0,
  `ativa_log_cupom` TINYINT(1) NULL DEFAULT 0,
  `imprimi_apos_receber_balcao` TINYINT(1) NULL DEFAULT 0,
  `pre_fechamento_modo_seguro` TINYINT(1) NULL DEFAULT 0,
  `qnt_casas_senha` INT NULL,
  `requer_numero_mesa_mobile` TINYINT(1) NULL DEFAULT 0,
  `trabalha_mobile` TINYINT(1) NULL DEFAULT 0,
  `trabalha_ifood` TINYINT(1) NULL DEFAULT 0,
  `permite_credito_negativo` TINYINT(1) NULL DEFAULT 0,
  `terminal_garcon_cancela_item` TINYINT(1) NULL DEFAULT 0,
  `trabalha_com_comissao` TINYINT(1) NULL DEFAULT 0,
  `obrigar_cpf_vendas_prazo` TINYINT(1) NULL DEFAULT 0,
  `impressora_padrao_mobile` TEXT NULL,
  `reprocessa_conta_home` TINYINT(1) NULL DEFAULT 0,
  `contas_a_receber_direto` TINYINT(1) NULL DEFAULT 0,
  `emite_comprovante_liberacao` TINYINT(1) NULL DEFAULT 0,
  `permite_transferir_todos` TINYINT(1) NULL DEFAULT 0,
  `impressora_fila_cozinha` TEXT NULL,
  `trabalha_fila` TINYINT(1) NULL DEFAULT 0,
  `terminal_garcon_transfere_item` TINYINT(1) NULL DEFAULT 0,
  `url_servicos_requisicao` TEXT NULL,
  `registra_pesagem_automaticamente` TINYINT(1) NULL DEFAULT 0,
  `utiliza_contas_sem_taxa` TINYINT(1) NULL DEFAULT 0,
  `conta_inicio_sem_taxa` INT NULL,
  `conta_fim_sem_taxa` INT NULL,
  `imprime_resumo_diario` TINYINT(1) NULL DEFAULT 0,
  `tipo_relatorio_resumo_de_vendas` TEXT NULL,
  `imprime_resumo_de_vendas` TINYINT(1) NULL DEFAULT 0,
  `imprime_vendas_por_atendente` TINYINT(1) NULL DEFAULT 0,
  `imprime_totalizador_formas` TINYINT(1) NULL DEFAULT 0,
  `imprime_vendas_por_grupo` TINYINT(1) NULL DEFAULT 0,
  `imprime_vendas_por_subgrupo` TINYINT(1) NULL DEFAULT 0,
  `imprime_detalhamento_vales` TINYINT(1) NULL DEFAULT 0,
  `imprime_produtos_mais_vendidos` LONGTEXT NULL,
  `mensagem_promocional` TEXT NULL,
  `trabalha_usuarios_simultaneos` TINYINT(1) NULL DEFAULT 0,
  `registro75_sem_cest_ncm` TINYINT(1) NULL DEFAULT 0,
  `rateia_desconto_nota_entrada` TINYINT(1) NULL DEFAULT 0,
  `trabalha_apos_meia_noite` TINYINT(1) NULL DEFAULT 0,
  `imprime_peso_detalhado` TINYINT(1) NULL DEFAULT 0,
  `recebimento_administradora_automatico` TINYINT(1) NULL DEFAULT 0,
  `modulo_chama_garcon` TINYINT(1) NULL DEFAULT 0,
  `impressao_qr_code` TINYINT(1) NULL DEFAULT 0,
  `modulo_ficha` TINYINT(1) NULL DEFAULT 0,
  `qnt_dia_vencimento_ficha` INT NULL,
  `tipo_codigo_barras_ficha` TEXT NULL,
  `modo_impressao_impressora_padrao` TEXT NULL,
  `url_servios_metre` TEXT NULL,
  `ficha_mostra_numero` TINYINT(1) NULL DEFAULT 0,
  `multipesagem_comanda` TINYINT(1) NULL DEFAULT 0,
  `inicio_senha_sequencial` INT NULL,
  `trabalha_cep_unico` TINYINT(1) NULL DEFAULT 0,
  `gera_sintegra` TINYINT(1) NULL DEFAULT 0,
  `gera_sped_fiscal` TINYINT(1) NULL DEFAULT 0,
  `gera_sped_contribuicoes` TINYINT(1) NULL DEFAULT 0,
  `nfe_sequencia_carta_correcao` INT NULL,
  `modulo_recepcao` TINYINT(1) NULL DEFAULT 0,
  `requer_cliente_em_conta` TINYINT(1) NULL DEFAULT 0,
  `expedicao_controla_entrega` TINYINT(1) NULL DEFAULT 0,
  `pede_confirmacao_abrir_mesa` TINYINT(1) NULL DEFAULT 0,
  `pede_senha_abrir_mesa` TINYINT(1) NULL DEFAULT 0,
  `numeroviaconferenciaexpedicao` INT NULL,
  `num_vias_entregador_simples` INT NULL,
  `imprime_via_abrir_pedido_delivery` TINYINT(1) NULL DEFAULT 0,
  `abre_gaveta_abertura_cupom` TINYINT(1) NULL DEFAULT 0,
  `casas_decimais_exportacao_balanca` INT NULL,
  `cest_unico` TINYINT(1) NULL DEFAULT 0,
  `tipo_promocao` TEXT NULL,
  `regra_senha_balcao_sequencial` TEXT NULL,
  `usa_conta_simples` TINYINT(1) NULL DEFAULT 0,
  `timeout_tela_delivery` INT NULL,
  `mostra_coluna_tempo_delivery` TINYINT(1) NULL DEFAULT 0,
  `usa_cpf_cadastro_paf` TINYINT(1) NULL DEFAULT 0,
  `mostra_pisconfins_produto` TINYINT(1) NULL DEFAULT 0,
  `producao_faz_montagem` TINYINT(1) NULL DEFAULT 0,
  `dia_geracao_sped` INT NULL,
  `cpf_cliente_obrigatorio` TINYINT(1) NULL DEFAULT 0,
  `ultimo_pedido_delivery_lancado` INT NULL,
  `imprime_codigo_cliente_entrega` TINYINT(1) NULL DEFAULT 0,
  `aproveita_fcp_sintegra` TINYINT(1) NULL DEFAULT 0,
  `imprime_comprovante_credito_conferencia` TINYINT(1) NULL DEFAULT 0,
  `id_plano_contas_cmv` INT NULL,
  `id_plano_contas_mercadoria_vendida` INT NULL,
  `id_centro_custo_matutino` INT NULL,
  `id_centro_custo_vespertino` INT NULL,
  `id_centro_custo_noturno` INT NULL,
  `informar_numero_pessoas_mobile` TINYINT(1) NULL DEFAULT 0,
  `trabalha_dre` TINYINT(1) NULL DEFAULT 0,
  `dre_manual` TINYINT(1) NULL DEFAULT 0,
  `libera_plano_contas_patrimoniais` TINYINT(1) NULL DEFAULT 0,
  `faz_sangria_suprimento` TINYINT(1) NULL DEFAULT 0,
  `autenticacao_backup` TEXT NULL,
  `faz_backup_fechamento_caixa` TINYINT(1) NULL DEFAULT 0,
  `horarios_backup` TEXT NULL,
  `notifica_backup` TINYINT(1) NULL DEFAULT 0,
  `trabalha_taxa_por_bandeira` TINYINT(1) NULL DEFAULT 0,
  `requer_senha_cancelar_item_balcao` TINYINT(1) NULL DEFAULT 0,
  `requer_senha_alterar_pedido_delivery` TINYINT(1) NULL DEFAULT 0,
  `requer_senha_novo_balcao` TINYINT(1) NULL DEFAULT 0,
  `trabalha_grupo_subgrupo_mobile` TINYINT(1) NULL DEFAULT 0,
  `reprocessa_contas_receber_caixa` TINYINT(1) NULL DEFAULT 0,
  `id_fornecedor_diverso` INT NULL,
  `trabalha_setor_impressao_mobile` TINYINT(1) NULL DEFAULT 0,
  `lanca_item_direto_mobile` TINYINT(1) NULL DEFAULT 0,
  `permite_ajuste_credito_presumido` TINYINT(1) NULL DEFAULT 0,
  `conexao_servidor` TEXT NULL,
  `trabalha_compras` TINYINT(1) NULL DEFAULT 0,
  `trabalha_reclassificacao` TINYINT(1) NULL DEFAULT 0,
  `quantidade_mesas_mobile` INT NULL,
  `dir_chef_servidor` TEXT NULL,
  `nfc_reader` TINYINT(1) NULL DEFAULT 0,
  `modo_degustacao` TINYINT(1) NULL DEFAULT 0,
  `requer_senha_acrescimo` TINYINT(1) NULL DEFAULT 0,
  `destaca_icms_sintegra` TINYINT(1) NULL DEFAULT 0,
  `imprime_via_producao_completa` TINYINT(1) NULL DEFAULT 0,
  `apura_icms_st_diferido` TINYINT(1) NULL DEFAULT 0,
  `apura_icms_st_diferido_saida` TINYINT(1) NULL DEFAULT 0,
  `destaca_id_produto_sintegra` TINYINT(1) NULL DEFAULT 0,
  `imprime_qrcode_prefechamento` TINYINT(1) NULL DEFAULT 0,
  `imprimir_via_controle_cancelamento` TINYINT(1) NULL DEFAULT 0,
  `imprime_cancelamento_delivery_cozinha` TINYINT(1) NULL DEFAULT 0,
  `imprime_qrcode_viaentrega` TINYINT(1) NULL DEFAULT 0,
  `modulo_exportacao` TINYINT(1) NULL DEFAULT 0,
  `senha_combinada` TINYINT(1) NULL DEFAULT 0,
  `sistema_unico` TINYINT(1) NULL DEFAULT 0,
  `pos_trabalha_mesa` TINYINT(1) NULL DEFAULT 0,
  `imprimir_transferencia_itens` TINYINT(1) NULL DEFAULT 0,
  `pos_emite_ficha` TINYINT(1) NULL DEFAULT 0,
  `pos_faz_sangria_suprimento` TINYINT(1) NULL DEFAULT 0,
  `pos_imprime_adiantamento_mesa` TINYINT(1) NULL DEFAULT 0,
  `pos_imprime_transferencia` TINYINT(1) NULL DEFAULT 0,
  `pos_mesa_mostra_nome` TINYINT(1) NULL DEFAULT 0,
  `pos_mesa_mostra_valor` TINYINT(1) NULL DEFAULT 0,
  `pos_garcom_altera_taxas` TINYINT(1) NULL DEFAULT 0,
  `pos_garcom_cancela_item` TINYINT(1) NULL DEFAULT 0,
  `pos_garcom_reabre_conta` TINYINT(1) NULL DEFAULT 0,
  `pos_garcom_transfere_item` TINYINT(1) NULL DEFAULT 0,
  `pos_recebe_dinheiro` TINYINT(1) NULL DEFAULT 0,
  `pos_requer_fechamento_para_receber` TINYINT(1) NULL DEFAULT 0,
  `pos_requer_senha_estorno` TINYINT(1) NULL DEFAULT 0,
  `pos_trabalha_caixa` TINYINT(1) NULL DEFAULT 0,
  `pos_mostra_mesa_livre` TINYINT(1) NULL DEFAULT 0,
  `pos_requer_numero_mesa` TINYINT(1) NULL DEFAULT 0,
  `pos_caixa_cego` TINYINT(1) NULL DEFAULT 0,
  `pos_arredonda_valor` TINYINT(1) NULL DEFAULT 0,
  `pos_imprime_produto` TINYINT(1) NULL DEFAULT 0,
  `pos_recebe_voucher` TINYINT(1) NULL DEFAULT 0,
  `ativar_integracao_oracle` TINYINT(1) NULL DEFAULT 0,
  `tempo_aviso_pedido_agendado` INT NULL,
  `id_cliente_ignorar_exportacao` INT NULL,
  `id_usuario_caixa_unico` INT NULL,
  `imprime_via_retirada_abrir_pedido_delivery` TINYINT(1) NULL DEFAULT 0,
  `imprime_via_retirada_simples` TINYINT(1) NULL DEFAULT 0,
  `imprime_via_retirada_completa` TINYINT(1) NULL DEFAULT 0,
  `multiplicador_recado` TINYINT(1) NULL DEFAULT 0,
  `pos_requer_qnt_pessoas_abir_mesa` TINYINT(1) NULL DEFAULT 0,
  `pos_requer_qnt_pessoas_fechar_mesa` TINYINT(1) NULL DEFAULT 0,
  `pos_associa_cliente_conta` TINYINT(1) NULL DEFAULT 0,
  `detalha_itens_recebidos_fechamento` TINYINT(1) NULL DEFAULT 0,
  `usuarios_recebem` TEXT NULL,
  `zerar_icms_cst_st` TINYINT(1) NULL DEFAULT 0,
  `pos_config_requer_senha` TINYINT(1) NULL DEFAULT 0,
  `associa_telefone` TINYINT(1) NULL DEFAULT 0,
  `requer_senha_acrescimo_delivery` TINYINT(1) NULL DEFAULT 0,
  `requer_senha_desconto_delivery` TINYINT(1) NULL DEFAULT 0,
  `imprime_conferencia_pix` TINYINT(1) NULL DEFAULT 0,
  `via_unica_contingencia` TINYINT(1) NULL DEFAULT 0,
  `modo_auto_atendimento` TEXT NULL,
  `midias_auto_atendimento` LONGTEXT NULL,
  `tempo_transicao_imagens` INT NULL,
  `ficha_imprimir_cozinha` TINYINT(1) NULL DEFAULT 0,
  `exibir_tempo_permanencia_nfce` TINYINT(1) NULL DEFAULT 0,
  `codigo_global_integracao_paygo` VARCHAR(255) NULL,
  `id_produto_couvert` INT NULL,
  PRIMARY KEY (`id_parametro`)
);

CREATE TABLE IF NOT EXISTS `pedido` (
  `id_pedido` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `id_local` INT NULL,
  `id_mesa` INT NULL,
  `numero_pedido` INT NULL,
  `situcao` TEXT NULL,
  `reservada` TINYINT(1) NULL DEFAULT 0,
  `nome` TEXT NULL,
  `observacao` TEXT NULL,
  `numero_pessoas` INT NULL,
  `id_shows` INT NULL,
  `dt_abertura` DATETIME NULL,
  `dt_fechamento` DATETIME NULL,
  `id_usuario` INT NULL,
  `total_pedido` DECIMAL(15,2) NULL,
  `desconto` DECIMAL(15,2) NULL,
  `desconto_ifood` DECIMAL(15,2) NULL,
  `id_cliente` INT NULL,
  `numero_comanda` TEXT NULL,
  `valor_recebido` DECIMAL(15,2) NULL,
  `valor_troco` DECIMAL(15,2) NULL,
  `taxa_servico` DECIMAL(15,2) NULL,
  `couvert` DECIMAL(15,2) NULL,
  `taxa_entrega` DECIMAL(15,2) NULL,
  `cep_entrega` TEXT NULL,
  `logradouro_entrega` TEXT NULL,
  `numero_entrega` TEXT NULL,
  `bairro_entrega` TEXT NULL,
  `cidade_entrega` TEXT NULL,
  `complemento_entrega` TEXT NULL,
  `latitude_entrega` TEXT NULL,
  `longitude_entrega` TEXT NULL,
  `distancia` TEXT NULL,
  `retirada` TINYINT(1) NULL DEFAULT 0,
  `balcao` TINYINT(1) NULL DEFAULT 0,
  `uf_entrega` TEXT NULL,
  `numero_telefone` TEXT NULL,
  `distancia_entrega_metros` INT NULL,
  `ponto_referencia` TEXT NULL,
  `forma_pagamento` TEXT NULL,
  `levar_troco` TINYINT(1) NULL DEFAULT 0,
  `troco_para` DECIMAL(15,2) NULL,
  `tipo_pedido` TEXT NULL,
  `id_colaborador_entregador` INT NULL,
  `acrescimo` DECIMAL(15,2) NULL,
  `entrega_programada` TINYINT(1) NULL DEFAULT 0,
  `id_cupom_fiscal` INT NULL,
  `hora_entrega` TIME NULL,
  `data_faturamento` DATE NULL,
  `total_real` DECIMAL(15,2) NULL,
  `id_relatorio_gerencial` INT NULL,
  `dt_alteracao` DATETIME NULL,
  `senha` TEXT NULL,
  `sistema` TINYINT(1) NULL DEFAULT 0,
  `id_administradora_tipo` INT NULL,
  `id_administradora` INT NULL,
  `id_bandeira` INT NULL,
  `num_pedido` INT NULL,
  `usuario_responsavel` INT NULL,
  `dt_fim_producao` DATETIME NULL,
  `dt_retorno_entrega` DATETIME NULL,
  `dt_saiu_entrega` DATETIME NULL,
  `desconto_promocional` DECIMAL(15,2) NULL,
  `informacoes_fisco` TEXT NULL,
  `terminal` INT NULL,
  `tipo_logradouro_entrega` TEXT NULL,
  `nome_entregador` TEXT NULL,
  `url_maps_delivery` TEXT NULL,
  `cpfcnpj` TEXT NULL,
  `desconto_cliente` DECIMAL(15,2) NULL,
  `id_couvert` INT NULL,
  `valor_couvert_pessoa` DECIMAL(15,2) NULL,
  `motivo_cancelamento_integrado` TEXT NULL,
  `origem` TEXT NULL,
  `sincronizado` TINYINT(1) NULL DEFAULT 0,
  `dt_abertura_banco` DATETIME NULL,
  `dt_localizacao` DATETIME NULL,
  `numero_docto_emitido` TEXT NULL,
  `origem_abertura` TEXT NULL,
  `dt_agendamento` DATETIME NULL,
  `confirmou_agendamento` TINYINT(1) NULL DEFAULT 0,
  `pedido_impresso` TINYINT(1) NULL DEFAULT 0,
  `desconto_app_origem` TEXT NULL,
  `id_order_garcom` TEXT NULL,
  `dt_integracao_garcom_pop` DATETIME NULL,
  `jsonifood` LONGTEXT NULL,
  `orderid` TEXT NULL,
  `deliveredby` TEXT NULL,
  `ordertype` TEXT NULL,
  `ordertiming` TEXT NULL,
  `displayid` TEXT NULL,
  `merchantid` TEXT NULL,
  `namesa` TINYINT(1) NULL DEFAULT 0,
  `numeromesa` TEXT NULL,
  `statusifood` TEXT NULL,
  `nfce` INT NULL,
  `taxa_servico_removida` TINYINT(1) NULL DEFAULT 0,
  `couvert_removido` TINYINT(1) NULL DEFAULT 0,
  `codigo_retirada` VARCHAR(255) NULL,
  `dt_estimativa_entrega` DATETIME NULL,
  `id_mch` VARCHAR(255) NULL,
  `numero_mesa` INT NULL,
  `pago_antes` TINYINT(1) NULL DEFAULT 0,
  `pago_online` TINYINT(1) NULL DEFAULT 0,
  `valor_pago_online` DECIMAL(15,2) NULL,
  PRIMARY KEY (`id_pedido`)
);

CREATE TABLE IF NOT EXISTS `pedido_item` (
  `id_pedido_item` INT NOT NULL AUTO_INCREMENT,
  `id_pedido` INT NULL,
  `id_produto` INT NULL,
  `produto` VARCHAR(255) NULL,
  `quantidade` DECIMAL(15,3) NULL,
  `quantidade_cancelada` DECIMAL(15,3) NULL,
  `custo` DECIMAL(15,3) NULL,
  `custo_total` DECIMAL(15,3) NULL,
  `preco` DECIMAL(15,3) NULL,
  `total` DECIMAL(15,2) NULL,
  `agrupador` INT NULL,
  `mensagem` TEXT NULL,
  `dt_pedido` DATETIME NULL,
  `solicitante` VARCHAR(255) NULL,
  `id_usuario` INT NULL,
  `situacao` VARCHAR(255) NULL,
  `observacao` TEXT NULL,
  `desconto_unitario` DECIMAL(15,2) NULL,
  `acrescimo_unitario` DECIMAL(15,2) NULL,
  `item_promocional` TINYINT(1) NULL DEFAULT 0,
  `sabores_pizza` LONGTEXT NULL,
  `transferido` TINYINT(1) NULL DEFAULT 0,
  `evento` VARCHAR(255) NULL,
  `balanca` TINYINT(1) NULL DEFAULT 0,
  `preco_fixo` TINYINT(1) NULL DEFAULT 0,
  `quantidade_balanca` DECIMAL(15,3) NULL,
  `transferencia_destino` VARCHAR(255) NULL,
  `transferencia_origem` VARCHAR(255) NULL,
  `dt_alteracao` DATETIME NULL,
  `id_setor` INT NULL,
  `cancelamento_origem` INT NULL,
  `cancelamento_destino` INT NULL,
  `sistema` TINYINT(1) NULL DEFAULT 0,
  `motivo_cancelamento` TEXT NULL,
  `incide_taxa_servico` TINYINT(1) NULL DEFAULT 0,
  `taxa_servico_valor` DECIMAL(15,2) NULL,
  `responsavel_cancelamento` VARCHAR(255) NULL,
  `ip_registro` VARCHAR(255) NULL,
  `progresso` VARCHAR(255) NULL,
  `inicio_producao` DATETIME NULL,
  `fim_producao` DATETIME NULL,
  `data_entrega` DATETIME NULL,
  `dt_vencimento` DATE NULL,
  `qnt_transferida` DECIMAL(15,3) NULL,
  `baixado` TINYINT(1) NULL DEFAULT 0,
  `alterado` TINYINT(1) NULL DEFAULT 0,
  `status_fila` VARCHAR(255) NULL,
  `tempo_aguardando_inicio_producao` DATETIME NULL,
  `tempo_producao` DATETIME NULL,
  `hash` VARCHAR(255) NULL,
  `id_order_item_garcom` INT NULL,
  `dt_integration` DATETIME NULL,
  `produzindo_kds` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_pedido_item`)
);

CREATE TABLE IF NOT EXISTS `pedido_recebimento` (
  `id_pedido_recebimento` INT NOT NULL AUTO_INCREMENT,
  `id_pedido` INT NULL,
  `dt_recebimento` DATETIME NULL,
  `valor_recebido` DECIMAL(15,2) NULL,
  `nome_cliente` VARCHAR(255) NULL,
  `observacao` TEXT NULL,
  `id_forma_quitacao` INT NULL,
  `id_bandeira` INT NULL,
  `id_administradora` INT NULL,
  `id_cheque` INT NULL,
  `id_empresa` INT NULL,
  `id_administradora_tipo` INT NULL,
  `id_contas_receber` INT NULL,
  `id_cliente` INT NULL,
  `contas_receber_json` LONGTEXT NULL,
  `cheque_json` LONGTEXT NULL,
  `id_adiantamento` INT NULL,
  `adiantamento_json` LONGTEXT NULL,
  `despesa` VARCHAR(255) NULL,
  `status` VARCHAR(255) NULL,
  `comprovante_tef_completo` TEXT NULL,
  `comprovante_tef_loja` TEXT NULL,
  `comprovante_tef_reduzido` TEXT NULL,
  `adiquirente_tef` VARCHAR(255) NULL,
  `bandeira_tef` VARCHAR(255) NULL,
  `nsu_tef` VARCHAR(255) NULL,
  `numero_autorizacao_tef` VARCHAR(255) NULL,
  `numero_controle_tef` VARCHAR(255) NULL,
  `numero_cartao_tef` VARCHAR(255) NULL,
  `nsu_tef_tef` VARCHAR(255) NULL,
  `id_bandeira_cartao` INT NULL,
  `id_administradora_bandeira` INT NULL,
  `data_autorizacao` DATETIME NULL,
  `taxa_desagio` DECIMAL(15,2) NULL,
  `order_id_pix` VARCHAR(255) NULL,
  `id_usuario` INT NULL,
  `origem` VARCHAR(255) NULL,
  `code_order_connect_stone` VARCHAR(255) NULL,
  `info_connect_temp` TEXT NULL,
  `status_order_connect_stone` VARCHAR(255) NULL,
  `id_order_connect_stone` INT NULL,
  PRIMARY KEY (`id_pedido_recebimento`)
);

CREATE TABLE IF NOT EXISTS `pedido_recebimento_cartao` (
  `id_pedido_recebimento_cartao` INT NOT NULL AUTO_INCREMENT,
  `checkout_url` TEXT NULL,
  `data` DATE NULL,
  `data_vencimento` DATE NULL,
  `json` LONGTEXT NULL,
  `nfce_url` TEXT NULL,
  `order_id` VARCHAR(255) NULL,
  `status` VARCHAR(255) NULL,
  `valor` DECIMAL(15,2) NULL,
  `valor_recebido` DECIMAL(15,2) NULL,
  `id_pedido` INT NULL,
  PRIMARY KEY (`id_pedido_recebimento_cartao`)
);

CREATE TABLE IF NOT EXISTS `pedido_recebimento_item` (
  `id_pedido_recebimento_item` INT NOT NULL AUTO_INCREMENT,
  `id_produto` INT NULL,
  `id_pedido` INT NULL,
  `id_pedido_recebimento` INT NULL,
  `id_pedido_item` INT NULL,
  `mensagem` TEXT NULL,
  `quantidade` DECIMAL(15,3) NULL,
  `taxa_servico` DECIMAL(15,2) NULL,
  `total` DECIMAL(15,2) NULL,
  `preco` DECIMAL(15,3) NULL,
  PRIMARY KEY (`id_pedido_recebimento_item`)
);

CREATE TABLE IF NOT EXISTS `pedido_recebimento_pix` (
  `id_pedido_recebimento_pix` INT NOT NULL AUTO_INCREMENT,
  `data` DATE NULL,
  `data_vencimento` DATE NULL,
  `json` LONGTEXT NULL,
  `order_id` VARCHAR(255) NULL,
  `qr_code` TEXT NULL,
  `qr_code_text` TEXT NULL,
  `status` VARCHAR(255) NULL,
  `valor` DECIMAL(15,2) NULL,
  `valor_recebido` DECIMAL(15,2) NULL,
  `id_pedido` INT NULL,
  `recebido_manual` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_pedido_recebimento_pix`)
);

CREATE TABLE IF NOT EXISTS `perfil` (
  `id_perfil` INT NOT NULL AUTO_INCREMENT,
  `descricao` VARCHAR(255) NULL,
  `id_acesso` INT NULL,
  PRIMARY KEY (`id_perfil`)
);

CREATE TABLE IF NOT EXISTS `plano_contas` (
  `id_plano_contas` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `nivel` INT NULL,
  `hierarquia` VARCHAR(255) NULL,
  `descricao` VARCHAR(255) NULL,
  `lancamento` TINYINT(1) NULL DEFAULT 0,
  `inativo` TINYINT(1) NULL DEFAULT 0,
  `id_hierarquia` INT NULL,
  `tipo` VARCHAR(255) NULL,
  `tipo_custo` VARCHAR(255) NULL,
  `modelo` VARCHAR(255) NULL,
  `dre` VARCHAR(255) NULL,
  PRIMARY KEY (`id_plano_contas`)
);

CREATE TABLE IF NOT EXISTS `produto` (
  `id_produto` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `id_grupo` INT NULL,
  `id_subgrupo` INT NULL,
  `composto` TINYINT(1) NULL DEFAULT 0,
  `descricao` TEXT NULL,
  `descricao_pdv` TEXT NULL,
  `cod_barra` TEXT NULL,
  `referencia` TEXT NULL,
  `custo` DECIMAL(15,3) NULL,
  `preco` DECIMAL(15,3) NULL,
  `preco2` DECIMAL(15,3) NULL,
  `dt_cadastro` DATETIME NULL,
  `dt_alteracao` DATETIME NULL,
  `preco_balcao` DECIMAL(15,3) NULL,
  `preco_delivery` DECIMAL(15,3) NULL,
  `mva_ajustado` DECIMAL(15,4) NULL,
  `ajuste_credito_presumido` DECIMAL(15,2) NULL,
  `multiplicador` INT NULL,
  `promocao_api` TINYINT(1) NULL DEFAULT 0,
  `dt_alteracao_ifood` DATETIME NULL,
  `dt_alteracao_popsales` DATETIME NULL,
  `dt_alteracao_delivery_labs` DATETIME NULL,
  `dt_alteracao_delivery_much` DATETIME NULL,
  `observacao` TEXT NULL,
  `inativo` TINYINT(1) NULL DEFAULT 0,
  `validade` INT NULL,
  `desativado` TINYINT(1) NULL DEFAULT 0,
  `tipo_item_sped` TEXT NULL,
  `estoque_min` DECIMAL(15,3) NULL,
  `estoque_max` DECIMAL(15,3) NULL,
  `estoque` DECIMAL(15,3) NULL,
  `codigo_balanca` TEXT NULL,
  `ficha_tecnica` TEXT NULL,
  `composicao` TINYINT(1) NULL DEFAULT 0,
  `regra_promocao` TINYINT(1) NULL DEFAULT 0,
  `id_tributo` INT NULL,
  `id_unidade` INT NULL,
  `foto` LONGTEXT NULL,
  `foto2` LONGTEXT NULL,
  `foto3` LONGTEXT NULL,
  `foto_mobile` LONGTEXT NULL,
  `sobre` TEXT NULL,
  `tempo_producao` TEXT NULL,
  `custo_medio` DECIMAL(15,3) NULL,
  `id_ncm` INT NULL,
  `id_cest` INT NULL,
  `utilizacao` TEXT NULL,
  `id_tributo_pis_cofins` INT NULL,
  `id_unidade_saida` INT NULL,
  `ocorrencia` TEXT NULL,
  `impressao_destino` TEXT NULL,
  `impressora_secundaria` TEXT NULL,
  `balanca` TINYINT(1) NULL DEFAULT 0,
  `movimenta_estoque` TINYINT(1) NULL DEFAULT 0,
  `dt_contagem` DATETIME NULL,
  `contado` TINYINT(1) NULL DEFAULT 0,
  `quantidade` DECIMAL(15,3) NULL,
  `compiscao` TEXT NULL,
  `evento` TEXT NULL,
  `fator_conversao` DECIMAL(15,3) NULL,
  `id_familia` INT NULL,
  `vende` TINYINT(1) NULL DEFAULT 0,
  `tipo_pizza` TEXT NULL,
  `permite_venda_fracionada` TINYINT(1) NULL DEFAULT 0,
  `percentual_fracionada` DECIMAL(15,4) NULL,
  `numero_fatias` INT NULL,
  `numero_sabores` INT NULL,
  `valor_incide_montagem` TINYINT(1) NULL DEFAULT 0,
  `adicional_pizza` TINYINT(1) NULL DEFAULT 0,
  `tamanho_pizza` TEXT NULL,
  `valor_montagem_incidem` TINYINT(1) NULL DEFAULT 0,
  `balanca_pesagem` TEXT NULL,
  `regra_estoque` TEXT NULL,
  `incide_taxa_servico` TINYINT(1) NULL DEFAULT 0,
  `estoque_inicio_fisco` DECIMAL(15,3) NULL,
  `tara_balanca` DECIMAL(15,3) NULL,
  `modo_captura_balanca` TEXT NULL,
  `sistema` TINYINT(1) NULL DEFAULT 0,
  `promocional` TINYINT(1) NULL DEFAULT 0,
  `area_utilizacao_ativo` TEXT NULL,
  `incremental_promocional` INT NULL,
  `id_natureza_receita` INT NULL,
  `manual_producao` TEXT NULL,
  `percentual_fcp` DECIMAL(15,4) NULL,
  `taxa_perda` DECIMAL(15,2) NULL,
  `reclassificacao` TINYINT(1) NULL DEFAULT 0,
  `produto_integrado_api` TINYINT(1) NULL DEFAULT 0,
  `category_api` TEXT NULL,
  `ativo_api` TINYINT(1) NULL DEFAULT 0,
  `vende_mobile` TINYINT(1) NULL DEFAULT 0,
  `valor_minimo` DECIMAL(15,2) NULL,
  `adicional_tamanho` TEXT NULL,
  `preco_fixo` TINYINT(1) NULL DEFAULT 0,
  `id_usuario` INT NULL,
  `imprime` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_produto`)
);

CREATE TABLE IF NOT EXISTS `produto_montagem` (
  `id_produto_montagem` INT NOT NULL AUTO_INCREMENT,
  `id_produto` INT NULL,
  `id_grupo_montagem_produto` INT NULL,
  `preco` DECIMAL(15,3) NULL,
  `quantidade_max` DECIMAL(15,3) NULL,
  `percentual_cupom` DECIMAL(15,4) NULL,
  PRIMARY KEY (`id_produto_montagem`)
);

CREATE TABLE IF NOT EXISTS `recado` (
  `id_recado` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `id_grupo` INT NULL,
  `descricao` VARCHAR(255) NULL,
  PRIMARY KEY (`id_recado`)
);

CREATE TABLE IF NOT EXISTS `recebimento` (
  `id_recebimento` INT NOT NULL AUTO_INCREMENT,
  `id_forma_quitacao` INT NULL,
  `id_contas_receber` INT NULL,
  `id_cheque` INT NULL,
  `id_conta_corrente` INT NULL,
  `id_cartao` INT NULL,
  `valor` DECIMAL(15,2) NULL,
  `pagante` VARCHAR(255) NULL,
  `troco` DECIMAL(15,2) NULL,
  `destino` VARCHAR(255) NULL,
  `dt_recebimento` DATETIME NULL,
  `id_pedido` INT NULL,
  `lote_recebimento` VARCHAR(255) NULL,
  `id_bandeira` INT NULL,
  `id_administradora_tipo` INT NULL,
  `estornado` TINYINT(1) NULL DEFAULT 0,
  `id_movimento_cartao` INT NULL,
  `id_adiantamento` INT NULL,
  PRIMARY KEY (`id_recebimento`)
);

CREATE TABLE IF NOT EXISTS `reducao_z` (
  `id_reducao_z` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `id_ecf` INT NULL,
  `id_usuario` INT NULL,
  `crz` VARCHAR(255) NULL,
  `coo` VARCHAR(255) NULL,
  `cro` VARCHAR(255) NULL,
  `gnf` VARCHAR(255) NULL,
  `ccf` VARCHAR(255) NULL,
  `cfc` VARCHAR(255) NULL,
  `crz_restantes` VARCHAR(255) NULL,
  `coo_inicial` VARCHAR(255) NULL,
  `coo_final` VARCHAR(255) NULL,
  `dt_movimento` DATE NULL,
  `dt_emissao` DATE NULL,
  `hr_emissa` TIME NULL,
  `venda_bruta` DECIMAL(15,2) NULL,
  `grande_total` DECIMAL(15,2) NULL,
  `grande_total_inicial` DECIMAL(15,2) NULL,
  PRIMARY KEY (`id_reducao_z`)
);

CREATE TABLE IF NOT EXISTS `regiao` (
  `id_regiao` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `nome` VARCHAR(255) NULL,
  `valor_entrega` DECIMAL(15,2) NULL,
  PRIMARY KEY (`id_regiao`)
);

CREATE TABLE IF NOT EXISTS `regiao_bairro` (
  `id_regiao_bairro` INT NOT NULL AUTO_INCREMENT,
  `id_regiao` INT NULL,
  `id_bairro` INT NULL,
  `valor_cobrado` DECIMAL(15,2) NULL,
  PRIMARY KEY (`id_regiao_bairro`)
);

CREATE TABLE IF NOT EXISTS `relatorio_gerencial` (
  `id_relatorio_gerencial` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `id_identificacao_ecf` INT NULL,
  `id_usuario` INT NULL,
  `nome_relatorio` VARCHAR(255) NULL,
  `tipo` VARCHAR(255) NULL,
  `data_emissao` DATETIME NULL,
  `coo` VARCHAR(255) NULL,
  `gnf` VARCHAR(255) NULL,
  `grg` VARCHAR(255) NULL,
  `cer` VARCHAR(255) NULL,
  `cdc` VARCHAR(255) NULL,
  `valor_cnf` DECIMAL(15,2) NULL,
  PRIMARY KEY (`id_relatorio_gerencial`)
);

CREATE TABLE IF NOT EXISTS `resultado` (
  `id_resultado` INT NOT NULL AUTO_INCREMENT,
  `id_plano_contas` INT NULL,
  `valor` DECIMAL(15,2) NULL,
  `percentual` DECIMAL(15,4) NULL,
  `id_contas_pagar` INT NULL,
  `id_contas_receber` INT NULL,
  `id_folha` INT NULL,
  `tipo` VARCHAR(255) NULL,
  `data` DATE NULL,
  `data_competencia` DATETIME NULL,
  `id_estoque_produto` INT NULL,
  `id_folha_item` INT NULL,
  `id_caixa_item` INT NULL,
  `id_caixa` INT NULL,
  `id_pedido` INT NULL,
  `id_pedido_recebimento` INT NULL,
  `id_movimento_bancario` INT NULL,
  `id_nota_entrada` INT NULL,
  `id_movimento_cartao` INT NULL,
  `movimentos_cartoes_multiplos` VARCHAR(255) NULL,
  `movimentos_adiantamentos` VARCHAR(255) NULL,
  `descricao` VARCHAR(255) NULL,
  PRIMARY KEY (`id_resultado`)
);

CREATE TABLE IF NOT EXISTS `sabor_pizza` (
  `id_sabor_pizza` INT NOT NULL AUTO_INCREMENT,
  `descricao` VARCHAR(255) NULL,
  `id_empresa` INT NULL,
  `brotinho_valor` DECIMAL(15,2) NULL,
  `pequena_valor` DECIMAL(15,2) NULL,
  `media_valor` DECIMAL(15,2) NULL,
  `grande_valor` DECIMAL(15,2) NULL,
  `gigante_valor` DECIMAL(15,2) NULL,
  `familia_valor` DECIMAL(15,2) NULL,
  `extra_valor` DECIMAL(15,2) NULL,
  `customizada_valor` DECIMAL(15,3) NULL,
  `customizada1_valor` DECIMAL(15,3) NULL,
  `customizada2_valor` DECIMAL(15,3) NULL,
  `customizada3_valor` DECIMAL(15,3) NULL,
  `customizada4_valor` DECIMAL(15,3) NULL,
  `fatia_valor` DECIMAL(15,2) NULL,
  `permite_venda_mista` TINYINT(1) NULL DEFAULT 0,
  `regra_preco` VARCHAR(255) NULL,
  `tamanhos_disponiveis` VARCHAR(255) NULL,
  `sinopse` VARCHAR(255) NULL,
  `ativo` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_sabor_pizza`)
);

CREATE TABLE IF NOT EXISTS `setor` (
  `id_setor` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `descricao` VARCHAR(255) NULL,
  `principal` TINYINT(1) NULL DEFAULT 0,
  `inativo` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_setor`)
);

CREATE TABLE IF NOT EXISTS `subgrupo` (
  `id_subgrupo` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `descricao` VARCHAR(255) NULL,
  PRIMARY KEY (`id_subgrupo`)
);

CREATE TABLE IF NOT EXISTS `telefone` (
  `id_telefone` INT NOT NULL AUTO_INCREMENT,
  `id_cliente` INT NULL,
  `numero` VARCHAR(255) NULL,
  PRIMARY KEY (`id_telefone`)
);

CREATE TABLE IF NOT EXISTS `totalizador` (
  `id_totalizador` INT NOT NULL AUTO_INCREMENT,
  `descricao` VARCHAR(255) NULL,
  `valor` DECIMAL(15,2) NULL,
  `id_empresa` INT NULL,
  `id_ecf` INT NULL,
  `id_reducao_z` INT NULL,
  `sistema` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_totalizador`)
);

CREATE TABLE IF NOT EXISTS `transacao_tef` (
  `id_transacao_tef` INT NOT NULL AUTO_INCREMENT,
  `comprovante_completo` TEXT NULL,
  `comprovante_reduzido` TEXT NULL,
  `comprovante_loja` TEXT NULL,
  `adiquirente` VARCHAR(255) NULL,
  `bandeira` VARCHAR(255) NULL,
  `nsu_tef` VARCHAR(255) NULL,
  `nsu_tef_tef` VARCHAR(255) NULL,
  `cnpj_operadora` VARCHAR(255) NULL,
  `tipo` VARCHAR(255) NULL,
  `numero_autorizacao` VARCHAR(255) NULL,
  `numero_cartao` VARCHAR(255) NULL,
  `numero_controle` VARCHAR(255) NULL,
  `data_autorizacao` DATETIME NULL,
  `id_bandeira_cartao` INT NULL,
  `data_cancelamento` DATETIME NULL,
  `cancelado` TINYINT(1) NULL DEFAULT 0,
  `id_empresa` INT NULL,
  `id_pedido` INT NULL,
  `id_bandeira` INT NULL,
  `id_administradora` INT NULL,
  `id_administradora_tipo` INT NULL,
  `id_administradora_bandeira` INT NULL,
  `valor` DECIMAL(15,2) NULL,
  PRIMARY KEY (`id_transacao_tef`)
);

CREATE TABLE IF NOT EXISTS `transferencia` (
  `id_transferencia` INT NOT NULL AUTO_INCREMENT,
  `id_usuario` INT NULL,
  `id_empresa` INT NULL,
  `data` DATE NULL,
  `hora` TIME NULL,
  `id_mesa_origem` INT NULL,
  `id_mesa_destino` INT NULL,
  `id_pedido_origem` INT NULL,
  `id_pedido_destino` INT NULL,
  PRIMARY KEY (`id_transferencia`)
);

CREATE TABLE IF NOT EXISTS `transferencia_item` (
  `id_transferencia_item` INT NOT NULL AUTO_INCREMENT,
  `id_transferencia` INT NULL,
  `id_produto` INT NULL,
  `quantidade` DECIMAL(15,3) NULL,
  `preco` DECIMAL(15,3) NULL,
  PRIMARY KEY (`id_transferencia_item`)
);

CREATE TABLE IF NOT EXISTS `tributo` (
  `id_tributo` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `descricao` VARCHAR(255) NULL,
  `inativo` TINYINT(1) NULL DEFAULT 0,
  `situaco_tributaria` VARCHAR(255) NULL,
  `id_cst` INT NULL,
  `id_cfop_entrada_dentro_uf` INT NULL,
  `id_cfop_entrada_fora_uf` INT NULL,
  `id_cfop_saida_fora_uf` INT NULL,
  `id_cfop_saida_dentro_uf` INT NULL,
  `lucro_st_entrada_percentual` DECIMAL(15,4) NULL,
  `aliquota_icms_ecf` DECIMAL(15,4) NULL,
  `perc_red_icms` DECIMAL(15,4) NULL,
  `cst_ipi` VARCHAR(255) NULL,
  PRIMARY KEY (`id_tributo`)
);

CREATE TABLE IF NOT EXISTS `tributo_reforma` (
  `id_tributo_reforma` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `cst` VARCHAR(255) NULL,
  `cclasstrib` VARCHAR(255) NULL,
  `descricao` VARCHAR(255) NULL,
  `aliquota` DECIMAL(15,4) NULL,
  `redibs` DECIMAL(15,2) NULL,
  `redcbs` DECIMAL(15,2) NULL,
  PRIMARY KEY (`id_tributo_reforma`)
);

CREATE TABLE IF NOT EXISTS `tributopiscofins` (
  `id_tributo_pis_cofins` INT NOT NULL AUTO_INCREMENT,
  `id_empresa` INT NULL,
  `pis_st_entrada` TINYINT(1) NULL DEFAULT 0,
  `cst_pis_entrada` VARCHAR(255) NULL,
  `aliquita_pis_entrada` DECIMAL(15,2) NULL,
  `cofins_st_entrada` TINYINT(1) NULL DEFAULT 0,
  `excluir_icms` TINYINT(1) NULL DEFAULT 0,
  `cst_cofins_entrada` VARCHAR(255) NULL,
  `aliquota_cofins_entrada` DECIMAL(15,4) NULL,
  `pis_st_saida` TINYINT(1) NULL DEFAULT 0,
  `cst_pis_saida` VARCHAR(255) NULL,
  `aliquota_pist_saida` DECIMAL(15,4) NULL,
  `confins_st_saida` TINYINT(1) NULL DEFAULT 0,
  `cst_cofins_saida` VARCHAR(255) NULL,
  `aliquota_cofins_saida` DECIMAL(15,4) NULL,
  `descricao` VARCHAR(255) NULL,
  `monofasico` TINYINT(1) NULL DEFAULT 0,
  `inativo` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_tributo_pis_cofins`)
);

CREATE TABLE IF NOT EXISTS `unidade` (
  `id_unidade` INT NOT NULL AUTO_INCREMENT,
  `nome` VARCHAR(255) NULL,
  PRIMARY KEY (`id_unidade`)
);

CREATE TABLE IF NOT EXISTS `usuario` (
  `id_usuario` INT NOT NULL AUTO_INCREMENT,
  `id_perfil` INT NULL,
  `id_empresa` INT NULL,
  `id_estado` INT NULL,
  `id_cidade` INT NULL,
  `id_bairro` INT NULL,
  `id_colaborador` INT NULL,
  `usuario` VARCHAR(255) NULL,
  `senha` VARCHAR(255) NULL,
  `super_senha` VARCHAR(255) NULL,
  `inativo` TINYINT(1) NULL DEFAULT 0,
  `nome` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  `foto` LONGTEXT NULL,
  `caixa_corrente` INT NULL,
  `sexo` VARCHAR(255) NULL,
  `numero_rfid` VARCHAR(255) NULL,
  `custom_code` VARCHAR(255) NULL,
  `enviar_email` TINYINT(1) NULL DEFAULT 0,
  `resumo_vendas` TINYINT(1) NULL DEFAULT 0,
  `backup` TINYINT(1) NULL DEFAULT 0,
  `reabrir_contas` TINYINT(1) NULL DEFAULT 0,
  `conferencia_recebimentos` TINYINT(1) NULL DEFAULT 0,
  `exportar_balanca` TINYINT(1) NULL DEFAULT 0,
  `taxa_servico` TINYINT(1) NULL DEFAULT 0,
  `impressoras` TINYINT(1) NULL DEFAULT 0,
  `nfce` TINYINT(1) NULL DEFAULT 0,
  `tef` TINYINT(1) NULL DEFAULT 0,
  `queimar_ficha` TINYINT(1) NULL DEFAULT 0,
  PRIMARY KEY (`id_usuario`)
);

CREATE TABLE IF NOT EXISTS `voucher` (
  `id_voucher` INT NOT NULL AUTO_INCREMENT,
  `descricao` VARCHAR(255) NULL,
  `jsonprodutos` LONGTEXT NULL,
  `tipovoucher` VARCHAR(255) NULL,
  `id_empresa` INT NULL,
  `codigo` VARCHAR(255) NULL,
  `dt_vencimento` DATE NULL,
  `dt_uso` DATETIME NULL,
  `valido` TINYINT(1) NULL DEFAULT 0,
  `is_venda` TINYINT(1) NULL DEFAULT 0,
  `valor` DECIMAL(15,2) NULL,
  `tipo_pagamento` VARCHAR(255) NULL,
  `id_administradora` INT NULL,
  `id_bandeira` INT NULL,
  `id_caixa_item` INT NULL,
  `id_conta_corrente` INT NULL,
  `id_movimento_bancario` INT NULL,
  `id_movimento_cartao` INT NULL,
  `id_resultado` INT NULL,
  `tipo_transacao_cartao` VARCHAR(255) NULL,
  `id_plano_contas` VARCHAR(255) NULL,
  PRIMARY KEY (`id_voucher`)
);

-- The reference database has the same tables.

CREATE TABLE IF NOT EXISTS mydata.`acesso` LIKE chef.`acesso`;
CREATE TABLE IF NOT EXISTS mydata.`adiantamento` LIKE chef.`adiantamento`;
CREATE TABLE IF NOT EXISTS mydata.`administradora` LIKE chef.`administradora`;
CREATE TABLE IF NOT EXISTS mydata.`administradora_bandeira` LIKE chef.`administradora_bandeira`;
CREATE TABLE IF NOT EXISTS mydata.`administradora_tipo` LIKE chef.`administradora_tipo`;
CREATE TABLE IF NOT EXISTS mydata.`aliquotaibs` LIKE chef.`aliquotaibs`;
CREATE TABLE IF NOT EXISTS mydata.`ambiente` LIKE chef.`ambiente`;
CREATE TABLE IF NOT EXISTS mydata.`auditoria` LIKE chef.`auditoria`;
CREATE TABLE IF NOT EXISTS mydata.`auditoria_fiscal` LIKE chef.`auditoria_fiscal`;
CREATE TABLE IF NOT EXISTS mydata.`bairro` LIKE chef.`bairro`;
CREATE TABLE IF NOT EXISTS mydata.`banco` LIKE chef.`banco`;
CREATE TABLE IF NOT EXISTS mydata.`bandeira` LIKE chef.`bandeira`;
CREATE TABLE IF NOT EXISTS mydata.`bloco_x` LIKE chef.`bloco_x`;
CREATE TABLE IF NOT EXISTS mydata.`caixa` LIKE chef.`caixa`;
CREATE TABLE IF NOT EXISTS mydata.`caixa_item` LIKE chef.`caixa_item`;
CREATE TABLE IF NOT EXISTS mydata.`centro_custo` LIKE chef.`centro_custo`;
CREATE TABLE IF NOT EXISTS mydata.`cest` LIKE chef.`cest`;
CREATE TABLE IF NOT EXISTS mydata.`cfop` LIKE chef.`cfop`;
CREATE TABLE IF NOT EXISTS mydata.`cheque` LIKE chef.`cheque`;
CREATE TABLE IF NOT EXISTS mydata.`cidade` LIKE chef.`cidade`;
CREATE TABLE IF NOT EXISTS mydata.`cliente` LIKE chef.`cliente`;
CREATE TABLE IF NOT EXISTS mydata.`cliente_produto` LIKE chef.`cliente_produto`;
CREATE TABLE IF NOT EXISTS mydata.`cniee` LIKE chef.`cniee`;
CREATE TABLE IF NOT EXISTS mydata.`colaborador` LIKE chef.`colaborador`;
CREATE TABLE IF NOT EXISTS mydata.`configuracao_couvert` LIKE chef.`configuracao_couvert`;
CREATE TABLE IF NOT EXISTS mydata.`configuracao_promocao` LIKE chef.`configuracao_promocao`;
CREATE TABLE IF NOT EXISTS mydata.`conta_corrente` LIKE chef.`conta_corrente`;
CREATE TABLE IF NOT EXISTS mydata.`conta_pre_pago` LIKE chef.`conta_pre_pago`;
CREATE TABLE IF NOT EXISTS mydata.`contas_pagar` LIKE chef.`contas_pagar`;
CREATE TABLE IF NOT EXISTS mydata.`contas_receber` LIKE chef.`contas_receber`;
CREATE TABLE IF NOT EXISTS mydata.`cst` LIKE chef.`cst`;
CREATE TABLE IF NOT EXISTS mydata.`cupom_fiscal` LIKE chef.`cupom_fiscal`;
CREATE TABLE IF NOT EXISTS mydata.`cupom_fiscal_totalizador` LIKE chef.`cupom_fiscal_totalizador`;
CREATE TABLE IF NOT EXISTS mydata.`cupom_item` LIKE chef.`cupom_item`;
CREATE TABLE IF NOT EXISTS mydata.`empresa` LIKE chef.`empresa`;
CREATE TABLE IF NOT EXISTS mydata.`estado` LIKE chef.`estado`;
CREATE TABLE IF NOT EXISTS mydata.`estoque` LIKE chef.`estoque`;
CREATE TABLE IF NOT EXISTS mydata.`estoque_produto` LIKE chef.`estoque_produto`;
CREATE TABLE IF NOT EXISTS mydata.`fechamento_caixa` LIKE chef.`fechamento_caixa`;
CREATE TABLE IF NOT EXISTS mydata.`ficha_tecnica` LIKE chef.`ficha_tecnica`;
CREATE TABLE IF NOT EXISTS mydata.`fila_integracao` LIKE chef.`fila_integracao`;
CREATE TABLE IF NOT EXISTS mydata.`firma` LIKE chef.`firma`;
CREATE TABLE IF NOT EXISTS mydata.`forma_quitacao` LIKE chef.`forma_quitacao`;
CREATE TABLE IF NOT EXISTS mydata.`fornecedor` LIKE chef.`fornecedor`;
CREATE TABLE IF NOT EXISTS mydata.`grupo` LIKE chef.`grupo`;
CREATE TABLE IF NOT EXISTS mydata.`grupo_atendimento` LIKE chef.`grupo_atendimento`;
CREATE TABLE IF NOT EXISTS mydata.`grupo_atendimento_produtos` LIKE chef.`grupo_atendimento_produtos`;
CREATE TABLE IF NOT EXISTS mydata.`grupo_auto_atendimento` LIKE chef.`grupo_auto_atendimento`;
CREATE TABLE IF NOT EXISTS mydata.`grupo_auto_atendimento_produto` LIKE chef.`grupo_auto_atendimento_produto`;
CREATE TABLE IF NOT EXISTS mydata.`grupo_montagem_produto` LIKE chef.`grupo_montagem_produto`;
CREATE TABLE IF NOT EXISTS mydata.`historico_cheque` LIKE chef.`historico_cheque`;
CREATE TABLE IF NOT EXISTS mydata.`historico_pre_pago` LIKE chef.`historico_pre_pago`;
CREATE TABLE IF NOT EXISTS mydata.`ibpt` LIKE chef.`ibpt`;
CREATE TABLE IF NOT EXISTS mydata.`identificacao_ecf` LIKE chef.`identificacao_ecf`;
CREATE TABLE IF NOT EXISTS mydata.`mesa` LIKE chef.`mesa`;
CREATE TABLE IF NOT EXISTS mydata.`movimento_bancario` LIKE chef.`movimento_bancario`;
CREATE TABLE IF NOT EXISTS mydata.`movimento_cartao` LIKE chef.`movimento_cartao`;
CREATE TABLE IF NOT EXISTS mydata.`movimento_ecf` LIKE chef.`movimento_ecf`;
CREATE TABLE IF NOT EXISTS mydata.`ncm` LIKE chef.`ncm`;
CREATE TABLE IF NOT EXISTS mydata.`nota_saida` LIKE chef.`nota_saida`;
CREATE TABLE IF NOT EXISTS mydata.`nota_saida_item` LIKE chef.`nota_saida_item`;
CREATE TABLE IF NOT EXISTS mydata.`notas_inutilizadas` LIKE chef.`notas_inutilizadas`;
CREATE TABLE IF NOT EXISTS mydata.`parametro` LIKE chef.`parametro`;
CREATE TABLE IF NOT EXISTS mydata.`pedido` LIKE chef.`pedido`;
CREATE TABLE IF NOT EXISTS mydata.`pedido_item` LIKE chef.`pedido_item`;
CREATE TABLE IF NOT EXISTS mydata.`pedido_recebimento` LIKE chef.`pedido_recebimento`;
CREATE TABLE IF NOT EXISTS mydata.`pedido_recebimento_cartao` LIKE chef.`pedido_recebimento_cartao`;
CREATE TABLE IF NOT EXISTS mydata.`pedido_recebimento_item` LIKE chef.`pedido_recebimento_item`;
CREATE TABLE IF NOT EXISTS mydata.`pedido_recebimento_pix` LIKE chef.`pedido_recebimento_pix`;
CREATE TABLE IF NOT EXISTS mydata.`perfil` LIKE chef.`perfil`;
CREATE TABLE IF NOT EXISTS mydata.`plano_contas` LIKE chef.`plano_contas`;
CREATE TABLE IF NOT EXISTS mydata.`produto` LIKE chef.`produto`;
CREATE TABLE IF NOT EXISTS mydata.`produto_montagem` LIKE chef.`produto_montagem`;
CREATE TABLE IF NOT EXISTS mydata.`recado` LIKE chef.`recado`;
CREATE TABLE IF NOT EXISTS mydata.`recebimento` LIKE chef.`recebimento`;
CREATE TABLE IF NOT EXISTS mydata.`reducao_z` LIKE chef.`reducao_z`;
CREATE TABLE IF NOT EXISTS mydata.`regiao` LIKE chef.`regiao`;
CREATE TABLE IF NOT EXISTS mydata.`regiao_bairro` LIKE chef.`regiao_bairro`;
CREATE TABLE IF NOT EXISTS mydata.`relatorio_gerencial` LIKE chef.`relatorio_gerencial`;
CREATE TABLE IF NOT EXISTS mydata.`resultado` LIKE chef.`resultado`;
CREATE TABLE IF NOT EXISTS mydata.`sabor_pizza` LIKE chef.`sabor_pizza`;
CREATE TABLE IF NOT EXISTS mydata.`setor` LIKE chef.`setor`;
CREATE TABLE IF NOT EXISTS mydata.`subgrupo` LIKE chef.`subgrupo`;
CREATE TABLE IF NOT EXISTS mydata.`telefone` LIKE chef.`telefone`;
CREATE TABLE IF NOT EXISTS mydata.`totalizador` LIKE chef.`totalizador`;
CREATE TABLE IF NOT EXISTS mydata.`transacao_tef` LIKE chef.`transacao_tef`;
CREATE TABLE IF NOT EXISTS mydata.`transferencia` LIKE chef.`transferencia`;
CREATE TABLE IF NOT EXISTS mydata.`transferencia_item` LIKE chef.`transferencia_item`;
CREATE TABLE IF NOT EXISTS mydata.`tributo` LIKE chef.`tributo`;
CREATE TABLE IF NOT EXISTS mydata.`tributo_reforma` LIKE chef.`tributo_reforma`;
CREATE TABLE IF NOT EXISTS mydata.`tributopiscofins` LIKE chef.`tributopiscofins`;
CREATE TABLE IF NOT EXISTS mydata.`unidade` LIKE chef.`unidade`;
CREATE TABLE IF NOT EXISTS mydata.`usuario` LIKE chef.`usuario`;
CREATE TABLE IF NOT EXISTS mydata.`voucher` LIKE chef.`voucher`;

USE chefxml;

CREATE TABLE IF NOT EXISTS `xml` (
  `id_xml` INT NOT NULL AUTO_INCREMENT,
  `id_nota_saida` INT NULL,
  `xml` LONGTEXT NULL,
  `id_pedido` INT NULL,
  PRIMARY KEY (`id_xml`)
);
