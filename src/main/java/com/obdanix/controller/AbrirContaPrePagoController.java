/*
 * Opens a prepaid account. A number dialog appears once the window shows, and the form takes
 * holder data, which can be filled from an existing client lookup. Confirming validates the data,
 * registers a new client and inserts the account. If a cash register is open, it may also open the
 * deposit window. The shared conta object carries values and the client id between buscarCliente,
 * getData and the insert. When the logged company uses secure data, the client and phone are
 * written to the default DAO and also to the homologation connection, with the client id forced to
 * match.
 */
package com.obdanix.controller;

import com.google.gson.Gson;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Conta_pre_pago;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Window;
import javafx.util.Duration;

public class AbrirContaPrePagoController implements Initializable{
    /**
     * One account object per window. buscarCliente may set its client id first, and getData later
     * replaces it with the id of the newly inserted client.
     */
    private Conta_pre_pago conta = new Conta_pre_pago();
    public Scene cena = null;
    public Window window = null;
    @FXML public JFXButton btnConfirmar;
    @FXML public JFXTextField txtNumero;
    @FXML public JFXTextField txtTelefone;
    @FXML public JFXTextField txtCpf;
    @FXML public JFXTextField txtNome;
    @FXML public JFXTextField txtEndereco;
    @FXML public JFXTextField txtEmail;
    @FXML public AnchorPane cardMsg;
    @FXML public Label lblCampos;
    
    
 
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        MaskFieldUtil.foneField(txtTelefone);
        // The scene and window are attached only after initialize returns, so reading them and
        // showing the number dialog are deferred with runLater.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                cena = btnConfirmar.getScene();
                window = cena.getWindow();
                txtNumero.requestFocus();
                abrirInput(new ActionEvent());
            }
        });
    }

    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(cena);
    }

    @FXML
    private void abrirInput(ActionEvent event) {
        BigDecimal val = MetreMessage.dialogNumber("Informe o número!", null, cena);

        // A null or non-positive answer leaves the number field as it was.
        if (val != null && val.intValue() > 0) {
            txtNumero.setText(val.toString());
            txtNumero.requestFocus();
            txtNome.requestFocus();
        }
    }

    @FXML
    private void confirmar(ActionEvent event) {
        if(getData()){
            SessaoController.defaultDao.contaPrePagoService.insert(conta);
            // The deposit prompt appears only when the current cash register has an id. The
            // account number reaches the deposit controller through its static field before that
            // window loads.
            if ( SessaoController.caixaCorrente.getId_caixa() != null && MetreMessage.dialogConfirm("Atenção", "Deseja depositar?", null, btnConfirmar.getScene().getWindow())) {
                DepositoCreditoPrePagoController.numero = this.conta.getNumero();
                Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/DepositoCreditoPrePagoFXML.fxml"), btnConfirmar.getScene().getWindow(), null);
            }
            // The window closes whether or not the deposit window was opened.
            Modulo.fecharJanela(cena);
        }
    }
    
    @FXML
    private void buscarCliente(ActionEvent event){
        Cliente c = Modulo.consultarCliente();
        if(c != null){
            System.out.println(c.getNome());
            txtNome.setText(c.getNome());
            txtTelefone.setText(c.getTelefone());
            txtCpf.setText(c.getCgcpf());
            txtEmail.setText(c.getEmail());
            txtEndereco.setText(c.getLogradouro()+","+c.getNumero());
            conta.setId_cliente(c.getId_cliente());
        }
    }
    
    /**
     * Returns false if the number field's own validators fail or validar rejects. Otherwise it
     * fills conta as open, unblocked and zero-credit, using the form values. If client insertion
     * throws, or returns null so that reading its id fails, the error is printed, conta keeps its
     * earlier client id, and true is still returned.
     */
    private Boolean getData(){
        Cliente tModel;
        if(!txtNumero.validate())
            return false;
        
        if(validar()){
            tModel = new Cliente();
            conta.setAberta(true);
            conta.setBloqueada(false);
            conta.setCpf(txtCpf.getText());
            conta.setCredito(BigDecimal.ZERO);
            conta.setEndereco(txtEndereco.getText());
            conta.setNome(txtNome.getText());
            conta.setNumero(txtNumero.getText());
            conta.setTelefone(txtTelefone.getText());
            try {
                conta.setId_cliente(insereCliente().getId_cliente());
            }catch(Exception e){
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    public boolean validar() {
        // Looks for an open account (aberta = 1) with the same number. Single quotes are doubled
        // so the typed text stays inside the SQL string literal.
        List<Conta_pre_pago> contasAbertas = SessaoController.defaultDao.contaPrePagoService.customSelect("Select * from conta_pre_pago p where p.numero = '"+txtNumero.getText().replace("'", "''")+"' and p.aberta = 1");
        // Checks run in order and stop at the first failure, each showing the pulsing card with
        // its reason. A duplicate open number is reported before any empty field.
        if (contasAbertas.size() > 0) {
            visibleCard();
            lblCampos.setText("\tConta com número " + txtNumero.getText() + " já esta aberta!");
            return false;
        }
        if (txtNumero.getText().length() == 0) {
            visibleCard();
            lblCampos.setText("\t*Número");
            return false;
        }
        if (txtTelefone.getText().length() == 0) {
            visibleCard();
            lblCampos.setText("\t*Telefone");
            return false;
        }
        if (txtNome.getText().length() == 0) {
            visibleCard();
            lblCampos.setText("\t*Nome");
            return false;
        }

        cardMsg.setVisible(false);
        return true;
    }


    /**
     * Makes the warning card pulse between full and 0.2 opacity in two-second steps, indefinitely.
     * Each call starts a new transition on the same node.
     */
    public void visibleCard() {
        cardMsg.setVisible(true);
        FadeTransition trans = new FadeTransition(Duration.seconds(2), cardMsg);
        trans.setFromValue(1.0);
        trans.setToValue(0.2);
        trans.setCycleCount(FadeTransition.INDEFINITE);
        trans.setAutoReverse(true);
        trans.play();
    }

    /**
     * Fades a node from transparent to opaque over one second, with node caching turned on for the
     * animation.
     */
    public static void fadeIn(Node ui) {
        ui.setCache(true);
        FadeTransition ft = new FadeTransition(Duration.millis(1000), ui);
        ft.setFromValue(0.0);
        ft.setToValue(1.0);
        ft.setAutoReverse(true);
        ft.play();
    }
    
    /**
     * These maps use the homologation connection, which is separate from
     * SessaoController.defaultDao. They receive the secure-data copies of the client and phone.
     */
    public SqlMap<Telefone> telefoneService = new SqlMap<>(new Telefone(), Conexao.getSql2oHomologacao());
    public SqlMap<Cliente> clienteService = new SqlMap<>(new Cliente(), Conexao.getSql2oHomologacao());
    
    /**
     * Builds the client from the form, setting the optional fields only when they are non-null.
     * The credit limit and company come from the local parameters. If the main insert fails, it
     * alerts, logs and returns null.
     */
    private Cliente insereCliente(){        
        Cliente cliente = new Cliente();

        if (txtEndereco.getText() != null) {
            cliente.setLogradouro(txtEndereco.getText());
        }

        if (txtCpf.getText() != null) {
            cliente.setCgcpf(txtCpf.getText());
        }

        cliente.setNome(txtNome.getText());

        if (txtEmail.getText() != null) {
            cliente.setEmail(txtEmail.getText());
        }

        cliente.setInativo(Boolean.FALSE);
        cliente.setBloqueado(Boolean.FALSE);
        cliente.setLimite_credito(SessaoController.parametrosLocais.getLimite_credito_ao_cadastrar_frente());
        cliente.setId_empresa(SessaoController.parametrosLocais.getEmpresaPrincipal());
        cliente.setCartao(Boolean.FALSE);
        cliente.setCredito(BigDecimal.ZERO);
        cliente.setDt_cadastro(new Date());

        Cliente clienteCadastrado = SessaoController.defaultDao.clienteService.insert(cliente);
        if (clienteCadastrado == null) {
            MetreMessage.dialogAlert("O sistema não conseguiu fazer a inserção do registro do cliente!", null, btnConfirmar.getScene().getWindow());
            LogUtils.error("O Sistema não conseguiu fazer a inserção do cliente mydata " + new Gson().toJson(clienteCadastrado));
            return null;
        }

        // Stays null unless the logged company has secure data enabled.
        Cliente c3 = null;

         /*
            com dados seguros, o cliente também é cadastrado na base de homologação, com o mesmo id
         */
        if (SessaoController.empresaLogada.getDados_seguros()) {
            c3 = clienteService.insert(cliente);
            if (c3 != null) {
                // If homologation generated a different id, that row is updated to the main id so
                // both databases share it. For example, main id 120 and homologation id 87 turn
                // row 87 into 120.
                if(!Objects.equals(c3.getId_cliente(), clienteCadastrado.getId_cliente())) {

                    clienteService.CustomMerge("update cliente set id_cliente = " + clienteCadastrado.getId_cliente() + " where id_cliente = " + c3.getId_cliente());
                    c3.setId_cliente(clienteCadastrado.getId_cliente());
                }

            } else {
                MetreMessage.dialogAlert("O sistema não conseguiu fazer a inserção do registro do cliente!", null, btnConfirmar.getScene().getWindow());
                LogUtils.error("O Sistema não conseguiu fazer a inserção do cliente chef " + new Gson().toJson(c3));
            }
        }

        /*
            Insere o telefone do cliente
         */
        List<Telefone> telefones = new ArrayList<Telefone>();
        // The list holds at most one entry, the typed phone.
        if(txtTelefone.getText() != null) {

            telefones.add(new Telefone(txtTelefone.getText()));
            cliente.setTelefoneList( telefones );

        }


        // Each phone goes to the main database with the main client id. With secure data it is
        // also written to homologation with c3's id, which equals the main id after the remap
        // above.
        for (Telefone t : telefones  ){
            t.setId_cliente(clienteCadastrado.getId_cliente());

            SessaoController.defaultDao.telefoneService.insertnoreturn(t);
            if (SessaoController.empresaLogada.getDados_seguros()) {
                t.setId_cliente(c3.getId_cliente());
                telefoneService.insertnoreturn(t);
            }
        }
        
        return clienteCadastrado;
    }

}
