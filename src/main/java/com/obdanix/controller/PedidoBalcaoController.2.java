package com.obdanix.controller;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Estado;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.external.ConsultaPorEnderecoController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.TelefoneUtils;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.view.BalcaoView;
import com.obdanix.view.DeliveryView;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;

public class PedidoBalcaoController implements Initializable {

    public Boolean alterando = false;
    public Integer pedidoAlterando = null;
    public Boolean alterandoDelivery = false;

    public static Pedido pedidoCorrente;

    public static String tipo = "balcao";

    public static Pedido pedidoSemAtelracao;
    public DeliveryView deliveryView;
    public BalcaoView balcaoView;

    public static String historicoAlteracaoDelivery = "";


    @FXML
    public TabPane pane;

    //----------------------- Aba 1 ------------------------------------------
    @FXML
    public Tab tabCliente;
    @FXML
    public TextField iptTelefone;
    @FXML
    public TableView<Cliente> tblClientes;
    @FXML
    public TableView<Pedido_item> tblPedido;

    @FXML
    public TextField iptCep;

    @FXML
    public TextField iptLogradouro;

    @FXML
    public Button btnBuscarEndereco;

    @FXML
    public TextField iptNumero;

    @FXML
    public TextField iptBairro;

    @FXML
    public TextField iptCidade;

    @FXML
    public TextField iptUF;

    @FXML
    public TextField iptComplemento;

    @FXML
    public ToggleButton btnEntrega;

    @FXML
    public TextArea textObservacoes;


    //----------------------- Aba 2 ------------------------------------------
    @FXML
    public Tab tabPedido;
    @FXML
    public Label lblTotalEntrega;
    @FXML
    public Label lblTotal;
    @FXML
    public JFXButton cancelar;
    @FXML
    public JFXTextField iptPesquisarProduto;

    //----------------------- Aba 3 ------------------------------------------
    @FXML
    public TextField iptDistancia;

    @FXML
    public TextField iptTaxa;

    @FXML
    public TextField iptDistanciaMetros;

    @FXML
    public Tab tabPagamento;

    @FXML
    public TextField iptReferencia;


    @FXML
    public ComboBox<String> cbPagamentoFormaRecebimento;

    //-----------------------------------------------------------------------
    @FXML
    public Region region;

    @FXML
    public JFXTextField iptTipoLogradouro;

    @FXML
    public Label lblCreditoDisponivel;


    /**
     * Only in balcao mode, this looks for an open counter order for this terminal and company and
     * loads the first one found along with its items. The user is warned when one exists.
     */
    public void checarPedidoBalcaoAberto() {
        if (tipo.equals("balcao")) {

            List<Pedido> pedidosAbertos = (List<Pedido>) SessaoController.defaultDao.pedidoService.customSelect(""
                    + "select * from pedido " +
                    " where tipo_pedido = 'B' and situcao = 'Aberto' and terminal = " + SessaoController.parametrosLocais.getTerminal() + " and id_empresa =" + SessaoController.empresaLogada.getId_empresa(), new Pedido());

            if (pedidosAbertos.size() > 0) {
                try {
                    Mensagem.mensagemAlerta("Existe " + pedidosAbertos.size() + " pedido balcão pendente!\nO sistema irá carregá-lo, caso não o deseje cancele-o.", region);
                    pedidoCorrente = pedidosAbertos.get(0);
                    pedidoCorrente.setPedidoItemList(
                            (List<Pedido_item>) SessaoController.defaultDao.pedidoItemService.customSelect(""
                                    + "select * from pedido_item where id_pedido =" + pedidoCorrente.getId_pedido(), new Pedido_item()));

                    balcaoView.itensPedido = FXCollections.observableArrayList();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the order being edited by its id, then clears the editing flags. A null
     * pedidoAlterando or a missing order makes the item load throw. That exception is caught and
     * printed, and the flags are still reset.
     */
    public void carregarPedidoAlterando() {
        pedidoCorrente = SessaoController.defaultDao.pedidoService.getByID(pedidoAlterando, new Pedido());

        try {
            pedidoCorrente.setPedidoItemList(
                    (List<Pedido_item>) SessaoController.defaultDao.pedidoItemService.customSelect(""
                            + "select * from pedido_item where id_pedido =" + pedidoCorrente.getId_pedido(), new Pedido_item()));

            balcaoView.calcularTotalPedido();
            System.out.println("VEIO " + tblPedido.getItems().size());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        pedidoAlterando = null;
        alterando = false;
    }



    //----------------------------------------- Aba 1 --------------------------------------------//
    @FXML
    public void buscarTelefone(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            TelefoneUtils.formatFoneNumber(iptTelefone);
            deliveryView.buscarTelefoneView();
        }

    }

    @FXML
    public void buscarClientePorTabela(ActionEvent event) {
        ClienteController.balcaoController = this;
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/ClienteFXML.fxml"), iptNumero.getScene().getWindow(), region);
    }


    @FXML
    public void selecionarCliente(MouseEvent event) {
        selecionaCliente();
    }

    public void selecionaCliente() {
        if (tblClientes.getSelectionModel().getSelectedItem() != null) {
            deliveryView.selecionarCliente(tblClientes.getSelectionModel().getSelectedItem());
        }
    }

    @FXML
    public void novoCliente(ActionEvent event) {
        CadastroClienteController.balcaoController = this;
        Modulo.novaJanelaAnchorUNDecorated(getClass().getResource("/fxml/CadastroClienteFXML.fxml"), btnBuscarEndereco.getScene().getWindow(), region, false);
    }

    @FXML
    public void onEnterCEP(KeyEvent event) {
        // The lookup runs only on Enter and only when the text has 9 characters, which is the
        // masked CEP length such as 01001-000.
        if (event.getCode() == KeyCode.ENTER && iptCep.getText().length() == 9) {
            try {
                Map<String, String> map = deliveryView.pesquisarEnderecoPorCep(iptCep.getText());
                System.out.println("ALTERNADO " + alterandoDelivery);
                deliveryView.carregarDadosEndereco(map.get("logradouro"), "", map.get("bairro"), map.get("cidade"), map.get("uf"), map.get("complemento"),iptCep.getText(),map.get("tipo"));
                iptNumero.requestFocus();
            } catch (NullPointerException ex) {
                LogUtils.error(ex);
                MetreMessage.dialogAlert("O CEP informado não está correto. Verifique e tente novamente!", region, iptPesquisarProduto.getScene().getWindow());
            }
        }
    }

    @FXML
    public void pesquisarPorNomeDaRua(ActionEvent event) {
        ConsultaPorEnderecoController.pedidoBalcaoController = this;
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ConsultaPorEnderecoFXML.fxml"), iptNumero.getScene().getWindow());
    }

    @FXML
    public void sairDelivery(ActionEvent event) {
        // This resets delivery editing, returns to the first tab, locks payment, and stops the
        // bina thread before going back home.
        alterandoDelivery = false;
        pane.getSelectionModel().select(tabCliente);
        tabPagamento.setDisable(true);
        SessaoController.regionBalcao = null;
        interrompeThreadBina();
        Modulo.toHome2();
        System.gc();
    }


    @FXML
    public void Pedir(ActionEvent event) {

        if (tblClientes.getSelectionModel().getSelectedItem() == null) {
            MetreMessage.dialogAlert("Selecione ao menos um cliente!", region, iptTelefone.getScene().getWindow());
            return;
        }

        // validarCampos returns true when something is missing, so true means stop here. It has
        // already shown the alert and moved focus.
        if (validarCampos()) return;

        // This must run before the order fields are overwritten, because it prompts the user and
        // may persist the client's address before the order moves on.
        VerificarNovoEnderecoCliente();

        pedidoCorrente.setDt_abertura(new Date());
        pedidoCorrente.setId_cliente(tblClientes.getSelectionModel().getSelectedItem().getId_cliente());

        if (!alterandoDelivery) {
            pedidoCorrente.setNome(tblClientes.getSelectionModel().getSelectedItem().getNome());
        } else {
            // When editing a delivery that has an origem, the stored name is kept. Otherwise the
            // selected client's name is used.
            if (pedidoCorrente.getOrigem() == null) {
                pedidoCorrente.setNome(tblClientes.getSelectionModel().getSelectedItem().getNome());
            }
        }

        pedidoCorrente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        pedidoCorrente.setSitucao(PedidoStatus.Aberto.getStatus());
        pedidoCorrente.setNumero_pessoas(1);

        try {
            // If reading the logged-in user fails, for example because there is no current user,
            // the waiter's id is used instead.
            pedidoCorrente.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        } catch (Exception ex) {
            ex.printStackTrace();
            pedidoCorrente.setId_usuario(SessaoController.garconCorrente.getId_usuario());
        }


        // Any value that is not positive is replaced by zero. A null value throws a
        // NullPointerException on doubleValue before reaching the else branch.
        if (pedidoCorrente.getTotal_pedido().doubleValue() > 0)
            pedidoCorrente.setTotal_pedido(pedidoCorrente.getTotal_pedido());
        else pedidoCorrente.setTotal_pedido(BigDecimal.ZERO);


        if (pedidoCorrente.getDesconto().doubleValue() > 0) pedidoCorrente.setDesconto(pedidoCorrente.getDesconto());
        else pedidoCorrente.setDesconto(BigDecimal.ZERO);

        if (pedidoCorrente.getTaxa_entrega().doubleValue() > 0)
            pedidoCorrente.setTaxa_entrega(pedidoCorrente.getTaxa_entrega());
        else pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);


        if (pedidoCorrente.getValor_recebido().doubleValue() > 0)
            pedidoCorrente.setValor_recebido(pedidoCorrente.getValor_recebido());
        else pedidoCorrente.setValor_recebido(BigDecimal.ZERO);


        pedidoCorrente.setValor_troco(BigDecimal.ZERO);
        pedidoCorrente.setNumero_telefone(iptTelefone.getText());
        pedidoCorrente.setRetirada(btnEntrega.isSelected());
        pedidoCorrente.setId_mesa(SessaoController.mesaTemporaria.getId_mesa());

        if (pedidoCorrente.getForma_pagamento() != null) {
            cbPagamentoFormaRecebimento.setValue(pedidoCorrente.getForma_pagamento());
        }

        // For pickup orders the fee is forced to zero and no delivery address fields are copied.
        // In that case pedidoCorrente keeps whatever address it already held.
        if (pedidoCorrente.getRetirada()) {
            pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
        } else {
            try {
                // An unparseable fee falls back to zero. A null result is also normalised to zero,
                // so the fee is never null by the time the total is computed.
                pedidoCorrente.setTaxa_entrega(OUtils.moneyToBigDecimal(iptTaxa));
            } catch (NumberFormatException ex) {
                pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
            }

            if (pedidoCorrente.getTaxa_entrega() == null) {
                pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
            }

            pedidoCorrente.setCep_entrega(iptCep.getText());
            pedidoCorrente.setLogradouro_entrega(iptLogradouro.getText());
            pedidoCorrente.setNumero_entrega(iptNumero.getText());
            pedidoCorrente.setTipo_logradouro_entrega(iptTipoLogradouro.getText());
            pedidoCorrente.setBairro_entrega(iptBairro.getText());
            pedidoCorrente.setCidade_entrega(iptCidade.getText());
            pedidoCorrente.setComplemento_entrega(iptComplemento.getText());


            try {
                if (alterandoDelivery) {
                    // Compares the edited address with the snapshot taken before editing. Any null
                    // field on either side throws here. The empty catch below then skips the
                    // history entry silently instead of aborting the order.
                    if (!pedidoSemAtelracao.getLogradouro_entrega().equalsIgnoreCase(pedidoCorrente.getLogradouro_entrega())
                            ||
                            !pedidoSemAtelracao.getNumero_entrega().equalsIgnoreCase(pedidoCorrente.getNumero_entrega())
                            ||
                            !pedidoSemAtelracao.getBairro_entrega().equalsIgnoreCase(pedidoCorrente.getBairro_entrega())
                            ||
                            !pedidoSemAtelracao.getComplemento_entrega().equalsIgnoreCase(pedidoCorrente.getComplemento_entrega())) {

                        String msg = "Alterou o endereço de entrega de \n" + pedidoSemAtelracao.getEnderecoEntrega() + " para \n" + pedidoCorrente.getEnderecoEntrega();

                        // Appends to the history with a newline separator and never starts with a
                        // blank line. Being static, the text outlives this controller instance, so
                        // whoever consumes it is responsible for clearing it.
                        historicoAlteracaoDelivery = historicoAlteracaoDelivery.isEmpty() ? msg : (historicoAlteracaoDelivery + "\n" + msg);
                    }
                }
            } catch (Exception ex) {

            }

            pedidoCorrente.setUf_entrega(iptUF.getText());
            pedidoCorrente.setDistancia(iptDistancia.getText());

            // Only a non-empty field is parsed. Non-numeric text still throws
            // NumberFormatException, which this method does not catch.
            if (iptDistanciaMetros.getText().length() > 0) {
                pedidoCorrente.setDistancia_entrega_metros(Integer.parseInt(iptDistanciaMetros.getText()));
            }

            pedidoCorrente.setPonto_referencia(iptReferencia.getText());
            pedidoCorrente.setObservacao(textObservacoes.getText());
        }

        System.out.println("IS RETIRADA " + pedidoCorrente.getRetirada());
        BigDecimal totalProdutos = tblPedido.getItems().stream().map(Pedido_item::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
        // The order total is recomputed from the table items plus acrescimo plus delivery fee.
        // This replaces whatever the normalising steps above left in total_pedido, so those steps
        // only matter for the null and negative checks. Example: items 30.00 + acrescimo 0 + taxa
        // 5.00 = 35.00. A null acrescimo throws here.
        pedidoCorrente.setTotal_pedido(totalProdutos.add(pedidoCorrente.getAcrescimo()).add(pedidoCorrente.getTaxa_entrega()));


        tabPedido.setText("PEDIDO");
        tabPedido.setDisable(false);

        lblCreditoDisponivel.setText(OUtils.formataParaMoeda(tblClientes.getSelectionModel().getSelectedItem().getCredito() == null ? BigDecimal.ZERO : tblClientes.getSelectionModel().getSelectedItem().getCredito()));

        lblTotalEntrega.setText(OUtils.formataParaMoeda(pedidoCorrente.getTaxa_entrega()));
        lblTotal.setText(OUtils.formataParaMoeda(pedidoCorrente.getTotal_pedido()));

        pane.getSelectionModel().select(tabPedido);
    }

    /**
     * Returns true when validation fails. The address fields are only required for delivery
     * orders. The telephone is checked last and is always required.
     */
    public boolean validarCampos() {

        if (!pedidoCorrente.getRetirada()) {
            if (iptLogradouro.getText().isEmpty()) {
                MetreMessage.dialogAlert("Informe o logradouro!", region, iptLogradouro.getScene().getWindow());
                iptLogradouro.requestFocus();
                // After the alert, this offers to fill the form from the client's registered
                // address. Validation still fails, so the user must press Pedir again.
                validarEndereco();
                return true;

            } else if (iptNumero.getText().isEmpty()) {
                MetreMessage.dialogAlert("Informe o Número!", region, iptLogradouro.getScene().getWindow());
                iptNumero.requestFocus();
                validarEndereco();
                return true;

            } else if (iptBairro.getText().isEmpty()) {
                MetreMessage.dialogAlert("Informe o Bairro!", region, iptBairro.getScene().getWindow());
                iptBairro.requestFocus();
                validarEndereco();
                return true;
            }

        }


        if (iptTelefone.getText().isEmpty()) {
            MetreMessage.dialogAlert("Informe o Telefone!", region, iptLogradouro.getScene().getWindow());
            iptTelefone.requestFocus();
            return true;
        }

        return false;
    }

    /**
     * Runs only when a client is selected and that client has a registered logradouro. Missing
     * bairro, cidade or estado rows become empty strings. An exception during loading is caught
     * and printed instead of raised.
     */
    private void validarEndereco() {

        if (tblClientes.getSelectionModel().getSelectedItem() != null && tblClientes.getSelectionModel().getSelectedItem().getLogradouro() != null) {
            if (MetreMessage.dialogConfirm("Atenção!", "Deseja usar o endereço do cadastro?", region, iptLogradouro.getScene().getWindow())) {
                try {
                    Cliente cliente = (Cliente) tblClientes.getSelectionModel().getSelectedItem();
                    Bairro bairro = SessaoController.defaultDao.bairroService.getByID(cliente.getId_bairro(), new Bairro());
                    Cidade cidade = SessaoController.defaultDao.cidadeService.getByID(cliente.getId_cidade(), new Cidade());
                    Estado estado = SessaoController.defaultDao.estadoService.getByID(cliente.getId_estado(), new Estado());

                    deliveryView.carregarDadosEndereco(cliente.getLogradouro().toUpperCase(), cliente.getNumero(), ((bairro != null) ? bairro.getNome() : ""), ((cidade != null) ? cidade.getNome() : ""), ((estado != null) ? estado.getUf() : ""), cliente.getComplemento(), cliente.getCep(), cliente.getTipo_logradouro());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    System.out.println("Cliente não possui endereço!");
                }
            }
        }
    }

    private void VerificarNovoEnderecoCliente() {
        try {
            Cliente cliente = (Cliente) tblClientes.getSelectionModel().getSelectedItem();

            String logradouro = iptLogradouro.getText();
            String numero = iptNumero.getText();
            String cep = iptCep.getText();
            String referencia = iptReferencia.getText();
            String complemento = iptComplemento.getText();
            String observacao = textObservacoes.getText();

            try {
                // Any null in the registered client's fields throws from equalsIgnoreCase. The
                // inner empty catch swallows it, so a client with an incomplete address is never
                // offered the update. The outer catch only logs failures that happen before this
                // comparison.
                if (!(cliente.getLogradouro().equalsIgnoreCase(logradouro) && cliente.getObservacao().equalsIgnoreCase(observacao)
                        && cliente.getNumero().equalsIgnoreCase(numero)
                        && cliente.getComplemento().equalsIgnoreCase(complemento)
                        && cliente.getCep().equalsIgnoreCase(cep)
                        && cliente.getReferencia().equalsIgnoreCase(referencia)
                )) {
                    if (!pedidoCorrente.getRetirada()) { //Somente se tiver delivery
                        if (MetreMessage.dialogConfirm("Atenção!!!", "O endereço informado é diferente do cadastro do cliente!\nDeseja atualizar o endereço?", region, cancelar.getScene().getWindow())) {
                            cliente.setLogradouro(logradouro);
                            cliente.setNumero(numero);
                            cliente.setCep(cep);
                            cliente.setComplemento(complemento);
                            cliente.setReferencia(referencia);
                            cliente.setObservacao(observacao);
                            // barras invertidas e aspas simples escapadas para não quebrar a consulta
                            cliente.setId_bairro(SessaoController.defaultDao.bairroService.CustomQueryInteger("SELECT b.id_bairro From bairro b WHERE b.nome LIKE '%" + escaparLiteralSql(iptBairro.getText()) + "%' ORDER BY b.nome DESC LIMIT 1"));

                            SessaoController.defaultDao.clienteService.mergenoreturn(cliente);

                            // When the company flag is set, the same client row is also merged
                            // through a second Sql2o connection, so both databases receive the
                            // updated address.
                            if (SessaoController.empresaLogada.getDados_seguros()) {
                                SqlMap<Cliente> clienteService = new SqlMap<>(new Cliente(), Conexao.getSql2oHomologacao());
                                clienteService.mergenoreturn(cliente);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
            LogUtils.error(ex);
        }

    }

    /**
     * Builds a quoted SQL string literal for the bairro lookup. Backslashes are doubled first,
     * then single quotes are doubled. Reversing the order would double the backslashes added for
     * quotes too. Example: O'Brien\ becomes O''Brien\\. Null yields an empty string, so the LIKE
     * pattern becomes '%%' and matches any bairro.
     */
    private static String escaparLiteralSql(String texto) {
        if (texto == null) {
            return "";
        }
        return texto.replace("\\", "\\\\").replace("'", "''");
    }
    //---------------------------------------------------------------------------------------------------//

    //----------------------------------------------- Aba 2 ---------------------------------------------//

    @FXML
    public void MenosQuantidade(ActionEvent event) {
        // In balcao mode, a manager password may be required before anything is logged or changed.
        // In other modes, only the audit row is written. The audit insert happens before the item
        // is decremented.
        Auditoria auditoria = new Auditoria();

        System.out.println("alterando ? " + alterando);

        if (tipo.equals("balcao")) {
            auditoria.setAcao("Cancelar Item Balcão");
            if (!validarSenhaCancelarItem(SessaoController.parametroEmpresaLogado.getRequer_senha_cancelar_item_balcao()))
                return;

        } else {
            auditoria.setAcao("Cancelar Item Delivery");
        }
        // A null id_pedido means the order has not been saved yet, so it is marked as being typed
        // rather than being edited. With no selected item this line throws before anything is
        // audited.
        auditoria.setDescricao("Cancelamento do item " + tblPedido.getSelectionModel().getSelectedItem().getProduto() + " pelo usuário " + SessaoController.usuarioCorrente.getUsuario() + "(" + SessaoController.usuarioCorrente.getNome() + ") " + (pedidoCorrente.getId_pedido() == null ? "(Em digitação)" : "(Em alteração)"));

        auditoria.setTabela("Pedido");
        auditoria.setData(new Date());
        auditoria.setData_corrida(new Date());
        auditoria.setHora(new Date());
        auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        auditoria.setIp(SessaoController.ipMaquina);
        auditoria.setSession_id("Host: " + OUtils.getNamePC());


        SessaoController.defaultDao.auditoriaService.insert(auditoria);


        balcaoView.diminuir();

    }

    /**
     * Returns true when no password is required. Otherwise a blank or cancelled entry fails
     * without an alert, and an entry that is not one of the session's administrator passwords
     * fails with an alert. A null flag throws on unboxing.
     */
    private boolean validarSenhaCancelarItem(Boolean parametroEmpresaLogado) {
        if (parametroEmpresaLogado) {
            String senhaCripto = MetreMessage.dialogPassword("Informe a senha do Gerente", region, true);

            if (senhaCripto == null || senhaCripto.trim().isEmpty()) {
                return false;
            }

            if (!SessaoController.senhasAdministradores.contains(senhaCripto)) {
                MetreMessage.dialogAlert("Senha inválida!", region, tblPedido.getScene().getWindow());
                return false;
            }

        }
        return true;
    }

    @FXML
    public void MaisQuantidade(ActionEvent event) {
        balcaoView.aumentar();
    }

    @FXML
    public void RemoverPedido(ActionEvent event) {

        // Only counter orders require the password and an audit row before removal. Other types
        // remove the item directly.
        if (tipo.equals("balcao")) {
            if (!validarSenhaCancelarItem(SessaoController.parametroEmpresaLogado.getRequer_senha_cancelar_item_balcao()))
                return;


            Auditoria auditoria = new Auditoria();
            auditoria.setAcao("Cancelar Item Balcão");
            auditoria.setTabela("Pedido");
            auditoria.setData(new Date());
            auditoria.setData_corrida(new Date());
            auditoria.setHora(new Date());

            auditoria.setDescricao("Cancelamento do item " + tblPedido.getSelectionModel().getSelectedItem().getProduto() + " pelo usuário " + SessaoController.usuarioCorrente.getUsuario() + "(" + SessaoController.usuarioCorrente.getNome() + ") " + (pedidoCorrente.getId_pedido() == null ? "(Em digitação)" : "(Em alteração)"));
            auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            auditoria.setIp(SessaoController.ipMaquina);
            auditoria.setSession_id("Host: " + OUtils.getNamePC());

            SessaoController.defaultDao.auditoriaService.insert(auditoria);

            balcaoView.remover();
        } else {
            balcaoView.remover();
        }
    }


}
