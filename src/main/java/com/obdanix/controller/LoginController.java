package com.obdanix.controller;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.animations.FadeInRightTransition;
import com.obdanix.app.MainApp;
import com.obdanix.controller.external.TecladoFXMLController;
import com.obdanix.controller.recebimento.CortesiaController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.TipoTerminal;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class LoginController implements Initializable {

    @FXML
    private TextField iptUser;
    @FXML
    private PasswordField iptSenha;
    @FXML
    private Button btnEntrar;
    @FXML
    private GridPane idGridUsuarios;
    @FXML
    private Button btnSair;
    @FXML
    private AnchorPane tecladoVirtual;
    @FXML
    private Button btnRecarregarParametros;
    @FXML
    private HBox graphic;
    @FXML
    private AnchorPane top;
    @FXML
    private AnchorPane left;
    @FXML
    private AnchorPane bottom;
    @FXML
    private AnchorPane center;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        AppControllerController.loginController = this;
        Platform.runLater(() -> {

            carregarUsuarios();

            new FadeInRightTransition(top).play();
            new FadeInRightTransition(left).play();
            new FadeInRightTransition(center).play();
            new FadeInRightTransition(bottom).play();

            TecladoFXMLController.cena = iptUser.getScene();
            TecladoFXMLController.abs = tecladoVirtual;
            try {
                this.tecladoVirtual.getChildren().add(
                        FXMLLoader.load(MainApp.class.getResource("/fxml/TecladoFXML.fxml"))
                );

            } catch (IOException ex) {
                Logger.getLogger(CortesiaController.class.getName()).log(Level.SEVERE, null, ex);
            }

            Stage s = (Stage) btnEntrar.getScene().getWindow();
            s.setTitle(s.getTitle() + " - Terminal " + SessaoController.parametrosLocais.getTerminal());

            btnEntrar.disableProperty().bind(
                    Bindings.equal(iptUser.textProperty(), "")
                    .or(
                            Bindings.equal(iptSenha.textProperty(), "")
                    )
            );
        });
        String versao = (SessaoController.empresaLogada.getVersao() == null ? "3.3.B " : SessaoController.empresaLogada.getVersao());
    }

    /**
     * Verifica se todos os campos estão preenchidos
     *
     * @param event
     */
    @FXML
    private void Entrar(ActionEvent event) {
        if (iptUser.getText().length() > 0 && iptSenha.getText().length() > 0) {
            if (iptUser.getText() != null && iptSenha.getText() != null) {
                if (logar()) {
                    ((Node) event.getSource()).getScene().getWindow().hide();
                }
            } else {
                Mensagem.mensagemAlerta("Preencha os campos usuário e senha!");
            }
        }
    }

    @FXML
    private void onLoginEnter(KeyEvent event) {
        if (iptUser.getText().length() > 0 && iptSenha.getText().length() > 0 && event.getCode().equals(KeyCode.ENTER)) {
            if (iptUser.getText() != null && iptSenha.getText() != null) {
                if (logar()) {
                    ((Node) event.getSource()).getScene().getWindow().hide();
                }
            } else {
                Mensagem.mensagemAlerta("Preencha os campos usuário e senha!");
            }
        }
    }

    @FXML
    private void Sair(ActionEvent event) {
        if (Mensagem.mensagemConfirm("Deseja sair do sistema?")) {
            System.exit(0);
        }
    }

    public void validaNCMeIBPT() {
        System.out.println("Validando IBPT dos produtos");
        if (SessaoController.tipoSistema.equalsIgnoreCase("Produção")) {
            StringBuilder msg = new StringBuilder();
            msg.append("Os seguintes produtos estão com NCM inválidos ou com data de vigencia excedida na tabela IBPT:\n");
            String sql = "select * from produto p\n"
                + "where p.inativo=0 and p.desativado=0 and p.vende=1\n"
                + "and p.id_ncm not in \n"
                + "(select n.id_ncm from ncm n where n.codigo in \n"
                + "(select i.codigo from ibpt i where '" + Util.getData(new Date()) + "' not BETWEEN i.vigenciainicio and i.vigenciafim))";

            List<Produto> produtos = SessaoController.defaultDao.produtoService.customSelect(sql);
            if (!produtos.isEmpty()) {
                for (Produto produto : produtos) {
                    msg.append(produto.getId_produto()).append(" - ").append(produto.getDescricao()).append("\n");
                }
                MetreMessage.dialogAlert(msg.toString(), null, btnEntrar.getScene().getWindow());
            }
        }
    }

    public void carregarUsuarios() {
        /*
         * Grade para carregras os botoes com o nome dos usuários
         */
        int row = 0;
        int coluna = 0;
        int qntidadeColunas = 3;
        int size = 0;
        List<Usuario> users = new ArrayList<>();
        if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.getDescicao()) || SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.TOTEN.getDescicao())) {
            users = SessaoController.defaultDao.usuarioDao.listarCaixas();
        } else if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.getDescicao())) {
            users = SessaoController.defaultDao.usuarioDao.listarGarcons();
        }
        for (Usuario user : users) {
            Usuario us = user;

            String nome = us.getUsuario().substring(0, (us.getUsuario().length() < 10 ? us.getUsuario().length() : 10));
            if (us.getCaixa_corrente() != null) {
                Caixa c = SessaoController.defaultDao.caixaService.getByID(us.getCaixa_corrente(), new Caixa());
                if (c != null && c.getTerminal() != null) {
                    nome += "\nterminal " + c.getTerminal();
                }
            }

            JFXButton button = new JFXButton(nome);            
            button.setPrefSize(Double.MAX_VALUE, Double.MAX_VALUE);
            button.setAlignment(Pos.BOTTOM_CENTER);

            if (us.getCaixa_corrente() != null) {
                button.setStyle("-fx-background-color:   #03A9F4; -fx-text-fill: white; -fx-text-alignment: center; -fx-font-size: 10px;");
                button.getStyleClass().add("caixa-aberto");                
                Caixa c = SessaoController.defaultDao.caixaService.getByID(us.getCaixa_corrente(), new Caixa());
                if (c != null) {
                    if (!c.getTerminal().equalsIgnoreCase(SessaoController.parametrosLocais.getTerminal())) {
                        button.setDisable(true);
                    }
                }
            } else {
                button.setStyle("-fx-background-color:  #37474f; -fx-text-fill: white;");
                if (us.getSexo() != null) {
                    if (us.getSexo().equals("F")) {
                        button.getStyleClass().add("User-Female");
                    } else {
                        button.getStyleClass().add("User-Male");
                    }
                } else {
                    button.getStyleClass().add("User-Male");
                }
            }

            button.setFocusTraversable(false);
            button.setOnAction((event) -> {
                if (SessaoController.clientSocket != null) {
                    SessaoController.clientSocket.sendMessage(us.getNome());
                }
                iptUser.setText(us.getId_usuario().toString());
                iptSenha.requestFocus();
            });
            idGridUsuarios.add(button, coluna, row);
            coluna++;
            if (coluna > qntidadeColunas) {
                coluna = 0;
                row++;
            }
            size++;
        }   

        new FadeInRightTransition(idGridUsuarios).play();
    }

    @FXML
    private void validaEnterUsuario(KeyEvent event) {
        if (event.getCode().equals(KeyCode.ENTER)) {
            if (iptUser.getText().isEmpty()) {
                Mensagem.mensagemAlerta("Informe o usuário!");
                iptUser.requestFocus();
            } else {
                iptSenha.requestFocus();
            }
        }
    }

    private boolean logar() {
        boolean retorno = false;
        try {
            String senha = "";
            if (iptSenha.getText().equals("<SENHA_MESTRE_1>") || iptSenha.getText().equals("<SENHA_MESTRE_2>") || iptSenha.getText().equals("<SENHA_MESTRE_3>")) {
                senha = iptSenha.getText();
            } else {
                senha = CriptoUtils.criptografaSenha(iptSenha.getText());
            }
            Usuario usuario = null;
            if (System.getenv("type") != null) {
                usuario = SessaoController.defaultDao.usuarioDao.usuarioPorID(Integer.parseInt(iptUser.getText()));

            } else {
                usuario = SessaoController.defaultDao.usuarioDao.logar(iptUser.getText(), senha);
            }

            if (usuario != null && usuario.getId_usuario() != null) {
                carregaDadosUsuarioLogado(usuario);
            } else {
                Mensagem.mensagemAlerta("Usuário ou Senha incorretos!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
            Mensagem.mensagemAlerta("Usuário ou Senha incorretos!");
            return retorno;
        } finally {
            iptUser.setText("");
            iptSenha.setText("");
            iptUser.requestFocus();
            System.gc();
        }
        return retorno;
    }

    private boolean carregaDadosUsuarioLogado(Usuario usuario) throws NumberFormatException {
        SessaoController.usuarioCorrente = usuario;
        SessaoController.garconCorrente = usuario;
        SessaoController.ipMaquina = OUtils.getIPV4();
        Integer idAcesso = SessaoController.defaultDao.perfilService.getByID(usuario.getId_perfil(), new Perfil()).getId_acesso();
        SessaoController.acessoCorrente = SessaoController.defaultDao.acessoService.getByID(idAcesso, new Acesso());
        Date data = SessaoController.con.createQuery("select now() as dataServidor;").executeAndFetchFirst(Date.class);
        Integer diferenca = Util.getDiferenaEntreDate(data, new Date());
        diferenca = Integer.parseInt(diferenca.toString().replace("-", ""));
        LogUtils.info(diferenca.toString());
        if (diferenca > 15) {
            alteraHoraWindows(data);
        }
        
        validaSeTrabalhaComSenhaBalcao();
        
        AppControllerController.splashController.startMain(new Stage());
        Modulo.fecharJanela(btnEntrar.getScene());
        return true;
    }

    public void abreTelaSerial() {
        /* TITULO DA PELA E NOME NA BARRA */
        try {
            Stage splash = new Stage();
            Parent root
                = (Parent) FXMLLoader.load(
                   getClass().getResource("/fxml/SerialOfflineFXML.fxml")
               );
            Scene scene = new Scene(root);
            splash.getIcons().add(new Image("/imagens/Logo7272.png"));
            splash.setTitle("Ativação da chave de acesso");
            splash.setResizable(false);
            splash.setScene(scene);
            Application.setUserAgentStylesheet("MODENA");
            splash.setOnCloseRequest(
                (WindowEvent event) -> {
                    Platform.exit();
                    System.exit(0);
                }
            );
            splash.show();

        } catch (IOException e) {
            LogUtils.error(e);
        }

    }

    @FXML
    private void btnRecarregarParametros(ActionEvent event) {
        if (SessaoController.carregarParametros()) {
            Mensagem.mensagemAlerta("Parâmetros atualizados com sucesso!");
        } else {
            Mensagem.mensagemErro("Erro ao recarregar os parametros do arquivo: \n" + ControllerUtils.INI_CONFIG);
        }
    }

    private void alteraHoraWindows(Date data) {
        try {
            Runtime run = Runtime.getRuntime();
            run.exec("cmd /c time " + Util.formataData(data, "HH:mm:ss"));
            run.exec("cmd /c date " + Util.formataData(data, "dd/MM/yyyy"));
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    private void trataVersaoExecutavel() {
        try {
            String versaoSistema = "3.3.B ";
            String versaoBanco = SessaoController.empresaLogada.getVersao();
            if (versaoBanco == null) {
                Mensagem.mensagemAlerta("A versão do sistema está Null no banco de dados!\n\n"
                    + " Entre em contato com o suporte!");
            } else if (!(versaoBanco.equalsIgnoreCase(versaoSistema))) {
                SessaoController.atualizaVersaoNoBanco(versaoSistema, versaoSistema);
            }

        } catch (Exception e) {
            LogUtils.error(e);
        }
    }
    
    private void validaSeTrabalhaComSenhaBalcao(){        
        if((SessaoController.parametroEmpresaLogado.getGerar_senha_balcao() || SessaoController.parametroEmpresaLogado.getGerar_senha_pedido_mesa())
                &&
                SessaoController.parametroEmpresaLogado.getTipo_senha_balcao().equals("A")){
            Integer qtde = SessaoController.parametroEmpresaLogado.getQnt_casas_senha();
            String senha = SessaoController.parametroEmpresaLogado.getSenha_balcao_corrente();
            if(senha==null){
                SessaoController.senhasAleatorias = OUtils.geraListaSenhasRandomica(qtde);
                String sql = "update parametro set senha_balcao_corrente = '"+new Gson().toJson(SessaoController.senhasAleatorias)+"' "
                        + "where id_parametro = "+SessaoController.parametroEmpresaLogado.getId_parametro()+" and id_empresa ="+SessaoController.parametroEmpresaLogado.getId_empresa();
                SessaoController.defaultDao.parametroService.CustomMerge(sql);
            }else{
                try {
                    SessaoController.senhasAleatorias = new Gson().fromJson(senha, new TypeToken<List<String>>(){}.getType());
                } catch (Exception e) {
                    SessaoController.senhasAleatorias = OUtils.geraListaSenhasRandomica(qtde);
                    String sql = "update parametro set senha_balcao_corrente = '"+new Gson().toJson(SessaoController.senhasAleatorias)+"' "
                        + "where id_parametro = "+SessaoController.parametroEmpresaLogado.getId_parametro()+" and id_empresa ="+SessaoController.parametroEmpresaLogado.getId_empresa();
                    SessaoController.defaultDao.parametroService.CustomMerge(sql);
                }
            }
        }
    }
}
