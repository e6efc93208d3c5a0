/*
 * Runs the application's startup sequence behind the splash screen. initialize shows the company
 * name from the system INI file, loads the session parameters and starts a background Task whose
 * messages drive the splash label. The Task works out whether this machine hosts the database,
 * tidies and probes the database, then hands control to the JavaFX thread. There it checks the
 * company record, gets a license key from the remote user service or from the empresa table, and
 * validates it. The key's module flags are copied into the shared SessaoController session state,
 * then the login or main window opens on the stage from MainApp. Most fatal checks show an alert
 * and end the process with System.exit(0).
 */
package com.obdanix.controller;

import com.rallato.security.Keygen;
import com.rallato.ws.ServicoUsuario;
import com.obdanix.ECF.Util.ConsoleColors;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Ambiente;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Configuracao_couvert;
import com.obdanix.ECF.model.Cupom_fiscal;
import com.obdanix.ECF.model.Cupom_item;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.ECF.model.Estado;
import com.obdanix.ECF.model.Estoque;
import com.obdanix.ECF.model.Estoque_produto;
import com.obdanix.ECF.model.Fechamento_caixa;
import com.obdanix.ECF.model.Ficha_tecnica;
import com.obdanix.ECF.model.Fila_integracao;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Fornecedor;
import com.obdanix.ECF.model.Grupo;
import com.obdanix.ECF.model.Ibpt;
import com.obdanix.ECF.model.Identificacao_ecf;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Ncm;
import com.obdanix.ECF.model.Parametro;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Recado;
import com.obdanix.ECF.model.Recebimento;
import com.obdanix.ECF.model.Reducao_z;
import com.obdanix.ECF.model.Regiao;
import com.obdanix.ECF.model.Relatorio_Gerencial;
import com.obdanix.ECF.model.Resultado;
import com.obdanix.ECF.model.Sabor_pizza;
import com.obdanix.ECF.model.Setor;
import com.obdanix.ECF.model.Subgrupo;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.ECF.model.Totalizador;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.ECF.model.Transferencia;
import com.obdanix.ECF.model.Transferencia_Item;
import com.obdanix.ECF.model.Tributo;
import com.obdanix.ECF.model.Unidade;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.app.MainApp;
import com.obdanix.paf.util.Context;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.ValidadorCPFeCNPJ;
import com.obdanix.pojo.SessaoNfceStatus;
import com.obdanix.pojo.TipoTerminal;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.time.LocalDate;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.ini4j.Ini;

import static com.obdanix.ECF.Util.ControllerUtils.INI_PARAM_SISTEMA;
import static com.obdanix.ECF.Util.CriptoUtils.decriptografaSenha;
import static com.obdanix.paf.util.OUtils.diferencaEntreDatas;
import static com.obdanix.paf.util.OUtils.retiraCaracteresEspeciais;
import static com.obdanix.controller.AppControllerController.mesaController;
import static com.obdanix.controller.AppControllerController.splashController;
import static com.obdanix.controller.SessaoController.defaultDao;
import static com.obdanix.controller.SessaoController.empresaLogada;
import static com.obdanix.controller.SessaoController.ipMaquina;
import static com.obdanix.controller.SessaoController.isServidor;
import static com.obdanix.controller.SessaoController.parametroEmpresaLogado;
import static com.obdanix.controller.SessaoController.parametroNFCE;
import static com.obdanix.controller.SessaoController.parametrosLocais;
import static com.obdanix.controller.SessaoController.temInternet;
import static com.obdanix.controller.SessaoController.tipoSistema;
import static com.obdanix.controller.SessaoController.varejo;

public class SplashController implements Initializable {

    /**
     * Worker thread that runs the startup Task; the FX-thread code queued by that Task calls
     * interrupt on it at several points.
     */
    Thread thread;

    /**
     * Parsed system INI file, assigned and read only in carregaDadosEmpresaLogada.
     */
    Ini iniMetre;

    /**
     * Stage copied from MainApp.palco in initialize and later handed to startLogin or startMain,
     * which put a new scene on it.
     */
    private Stage login;

    /**
     * Result of SessaoController.carregarParametros(), set in initialize before the Task starts;
     * false makes the Task show the missing-configuration alert and exit.
     */
    private boolean carregouParametros = false;
    @FXML
    private Label lblVerificacao;
    @FXML
    private Label lb_versao;
    @FXML
    private Label lblNomeEmpresa;
    @FXML
    private ProgressBar pgBar;
    @FXML
    private AnchorPane conteudo;
    /**
     * Null after construction and never reassigned here, so the production branch's window close
     * only runs if other code sets it.
     */
    LoadingController lc;
    static int i = 1;

    public SplashController() {
        lc = null;
    }

    /**
     * Publishes this instance as splashController, fills the labels and loads parameters, then
     * starts the Task. carregaDadosEmpresaLogada already reads tipoSistema before
     * carregarParametros runs, so that field must hold a value at this point.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        login = MainApp.palco;
        splashController = this;
        lb_versao.setText("Versão 3.3.B  - " + LocalDate.now().getYear());
        carregaDadosEmpresaLogada();
        carregouParametros = SessaoController.carregarParametros();
        iniciaThread();

    }

    /**
     * Builds the startup Task, binds the splash label to the Task's message and the progress bar
     * to its progress, then runs it on a daemon thread named "Splash" so it never keeps the JVM
     * alive.
     */
    public void iniciaThread() {
        Task task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                try {

                    this.updateMessage("Carregando Parametros do Terminal...");

                    isServidor = parametrosLocais.getIp_server().equals("127.0.0.1") || parametrosLocais.getIp_server().equals("localhost") || parametrosLocais.getIp_server().equals(OUtils.getNamePC());

                    ipMaquina = OUtils.getIPV4();

                    this.updateMessage("Validando Banco de Dados...");
                    // The boolean result is ignored. A failed check only shows an alert, and
                    // startup carries on to the key validation below.
                    validarBancoDados();
                    // Everything in this block runs on the JavaFX Application Thread, because it
                    // shows dialogs and replaces the window's scene. call() returns right after
                    // queuing it.
                    Platform.runLater(() -> {
                        if (carregouParametros) {

                            // The two status texts are posted one after the other and no work runs
                            // between them, so the label ends on the second one.
                            if (tipoSistema.equals("Produção")) {
                                this.updateMessage("Validando IBPT...");
                                this.updateMessage("Conectando a ECF parametrizada...");
                                thread.interrupt();
                                Platform.runLater(() -> {
                                    if (lc != null && lc.lblLoading != null) {
                                        Modulo.fecharJanela(lc.lblLoading.getScene());
                                    }
                                });
                            }
                            this.updateMessage("Validando Chave de acesso...");

                            thread.interrupt();
                            // Stops startup when the company still looks like demonstration data.
                            // That means a CNPJ of all zeros after trimming, or either name
                            // exactly equal to "Empresa Demonstração". The names are compared
                            // without trimming and with exact case.
                            if (empresaLogada.getCnpj().trim().equals("00.000.000/0000-00") || empresaLogada.getNome_fantasia().equals("Empresa Demonstração") || empresaLogada.getRazao_social().equals("Empresa Demonstração")) {
                                Mensagem.mensagemAlerta("Por favor verifique os dados do cadastro da empresa no Metre SG!");
                                System.exit(0);
                            }
                            // Reports this access to the remote user service before any key check.
                            // The result is not used.
                            new ServicoUsuario(empresaLogada).enviarAcesso();
                            // When the CNPJ fails validation none of the code below runs: no key
                            // is checked and neither the login nor the main window opens.
                            if (ValidadorCPFeCNPJ.isCPForCNPJValid(empresaLogada.getCnpj()) == true) {

                                validarNovaChave();

                                // CAIXA and TOTEN terminals go through the login screen. Every
                                // other terminal type, AUTOPAGAMENTO included, opens the main
                                // window directly.
                                if (parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString()) || parametrosLocais.getTipoECF().equals(TipoTerminal.TOTEN.toString())) {
                                    Platform.runLater(() -> startLogin(login));
                                } else {
                                    Platform.runLater(() -> startMain(login));
                                }

                            }

                        } else {
                            thread.interrupt();
                            Mensagem.mensagemAlerta("O arquivo de configuração não foi encontrado. Faça a configuração no Metre Config");
                            System.exit(0);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.error(e);
                    System.exit(0);
                }
                return null;
            }

            // Gets the license key and applies its module flags. With no service response, or with
            // any exception other than a connection failure, it uses the stored key through
            // validarChaveNoBanco. With a response it takes the key from the service and saves it
            // to the empresa table. With ConnectException or UnknownHostException it uses the
            // stored license, or opens the key-entry window first. A null key at the end stops the
            // application.
            private void validarNovaChave() {
                Keygen chave = null;
                try {

                    ServicoUsuario su = new ServicoUsuario(empresaLogada).enviar(null);
                    if (su == null) {
                        chave = validarChaveNoBanco(chave);
                    } else if (su != null) {

                        // When getBloqueado() returns null, no key is built on this path, chave
                        // stays null, and the null check after the try block ends the application.
                        if (su.getBloqueado() != null) {
                            if (su.getBloqueado()) {
                                thread.interrupt();
                                Mensagem.mensagemAlerta("Seu sistema está bloqueado!\n" + su.getSituacao() + "\n\n" + empresaLogada.getNome_fantasia() + "\n" + empresaLogada.getCnpj() + "\n" + com.obdanix.paf.util.OUtils.getNamePC());
                                System.exit(0);
                            }
                            // The service key is written to the database before
                            // validandoStatusChave runs. A key that then fails validation and
                            // exits the app stays stored.
                            chave = new Keygen(su.getChave());
                            // aspas simples duplicadas para não quebrar o SQL montado
                            String licenca = String.valueOf(su.getChave()).replace("'", "''");
                            defaultDao.empresaService.CustomMerge("update empresa set licenca = '" + licenca + "' where id_empresa = " + empresaLogada.getId_empresa());
                            validandoStatusChave(chave);

                            // With no WHERE clause, this second update writes the same licenca
                            // into every row of empresa.
                            defaultDao.empresaService.CustomMerge("update empresa set licenca = '" + licenca + "'");
                            // varejo is true only when the key's tipoComercio equals "Varejo",
                            // ignoring case; a null tipoComercio gives false. The fallback paths
                            // in this method do not assign varejo.
                            varejo = (chave.getTipoComercio() != null && (chave.getTipoComercio().equalsIgnoreCase("Varejo")));
                        } else {
                            System.out.println("TA CAINDO AQUI CARAI");
                        }
                    }
                } catch (ConnectException | UnknownHostException e) {
                    e.printStackTrace();
                    System.err.println("SISTEMA NAO CONECTOU COM O SERVICO VAI BUSCAR CHAVE NO BANCO!");
                    if (empresaLogada.getLicenca() != null) {
                        chave = new Keygen(empresaLogada.getLicenca());
                    } else {
                        Modulo.novaJanelaAnchorWait(getClass().getResource("/fxml/InformarChaveFXML.fxml"));
                        chave = new Keygen(empresaLogada.getLicenca());
                    }
                    validandoStatusChave(chave);

                } catch (Exception e) {
                    e.printStackTrace();
                    chave = validarChaveNoBanco(chave);
                }
                // Reached when every path above left the key unset, for example when the Keygen
                // constructor threw inside validarChaveNoBanco.
                if (chave == null) {
                    Mensagem.mensagemAlerta("Chave está vazia, abra o sistema novamente!");
                    System.exit(0);
                }

                System.out.print(ConsoleColors.BLACK_BOLD);
                System.out.println("MODULOS");

                // For each system entry named "PAF", each flag is set by an exact module-name
                // match. For example, modules ["Balanca", "Pizzaria"] set balanca and pizzaria to
                // true and delivery, montagem, combo and prepago to false. The prepago flag goes
                // to parametrosLocais, not to parametroEmpresaLogado. Without a "PAF" entry the
                // flags keep their earlier values.
                chave.getSistema().stream().filter((p) -> (p.getNome().equals("PAF"))).forEach((f) -> {
                    System.out.println(f.getModulos());
                    parametroEmpresaLogado.setTrabalha_balanca(f.getModulos().stream().anyMatch((p) -> (p.equals("Balanca"))));
                    parametroEmpresaLogado.setTrabalha_delivery(f.getModulos().stream().anyMatch((p) -> (p.equals("Delivery"))));
                    parametroEmpresaLogado.setTrabalha_pizzaria(f.getModulos().stream().anyMatch((p) -> (p.equals("Pizzaria"))));
                    parametroEmpresaLogado.setTrabalha_montagem(f.getModulos().stream().anyMatch((p) -> (p.equals("Montagem"))));
                    parametroEmpresaLogado.setTrabalha_combo(f.getModulos().stream().anyMatch((p) -> (p.equals("Montagem"))));
                    parametrosLocais.setTrabalha_prepago(f.getModulos().stream().anyMatch((p) -> (p.equals("PrePago"))));
                    for (String modulo : f.getModulos()) {
                        System.out.println("\t\tMODULOS:>>>>>> " + modulo);
                    }
                });

                // The "SG" system entry controls only modulo_ficha, which is true when its module
                // list contains exactly "Ficha".
                chave.getSistema().stream().filter((p) -> (p.getNome().equals("SG"))).forEach((f) -> {
                    System.out.println(f.getModulos());
                    parametroEmpresaLogado.setModulo_ficha(f.getModulos().stream().anyMatch((p) -> (p.equals("Ficha"))));
                    for (String modulo : f.getModulos()) {
                        System.out.println("\t\tMODULOS:>>>>>> " + modulo);
                    }
                });

                System.out.print(ConsoleColors.RESET);

            }

            // Builds the key from the license stored on empresaLogada, or opens the key-entry
            // window first when none is stored, then validates it. Exceptions are only printed,
            // and the method returns chave as it stood. That is the argument (null from both
            // callers) when the Keygen constructor throws, which leads to the caller's null-key
            // exit.
            private Keygen validarChaveNoBanco(Keygen chave) {
                try {
                    System.err.println("SISTEMA NAO CONECTOU COM O SERVICO VAI BUSCAR CHAVE NO BANCO!");
                    if (empresaLogada.getLicenca() != null) {
                        chave = new Keygen(empresaLogada.getLicenca());
                    } else {

                        Modulo.novaJanelaAnchorWait(getClass().getResource("/fxml/InformarChaveFXML.fxml"));
                        chave = new Keygen(empresaLogada.getLicenca());
                    }
                    validandoStatusChave(chave);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return chave;
            }

            // Checks the key in order, and each failure alerts and exits. The company CNPJ must
            // equal the key's CNPJ exactly. The key's system type must be "Ambos" or equal
            // tipoSistema after special characters are removed. The expiry date must not be before
            // now. A null key skips every check.
            private void validandoStatusChave(Keygen chave) {
                if (chave != null) {
                    if (!empresaLogada.getCnpj().equals(chave.getCnpj())) {
                        Mensagem.mensagemAlerta("Nome fantasia com divergência: " + empresaLogada.getCnpj() + " != " + chave.getCnpj());
                        System.exit(0);
                    }
                    if (!chave.getTipoSistema().equals("Ambos") && !chave.getTipoSistema().equals(retiraCaracteresEspeciais(tipoSistema))) {
                        Mensagem.mensagemAlerta("Você não tem acesso ao módulo de " + tipoSistema);
                        System.exit(0);
                    }

                    if (chave.getDtVencimento().before(new Date())) {
                        Mensagem.mensagemAlerta("Sistema bloqueado entre em contato com o suporte!");
                        System.exit(0);
                    }

                    // Takes the day count from diferencaEntreDatas between now and the expiry
                    // date. Any value under 4 only warns and lets startup continue; for example, 3
                    // shows "Seu sistema irá expirar em 3 dia(s)!".
                    Integer difDays = diferencaEntreDatas(new Date(), chave.getDtVencimento());
                    if (difDays < 4) {
                        Mensagem.mensagemAlerta("Seu sistema irá expirar em " + difDays + " dia(s)!");

                    } else if (difDays == 0) {
                        Mensagem.mensagemAlerta("Seu sistema está bloqueado!\nEntre em contato com suporte");
                        System.exit(0);
                    }
                }
            }

        };

        // The bindings are made on the FX thread before the worker starts. The Task never calls
        // updateProgress, so the bar stays at the Task's initial progress of -1, which shows as
        // indeterminate.
        lblVerificacao.textProperty().bind(task.messageProperty());
        pgBar.progressProperty().bind(task.progressProperty());

        thread = new Thread(task);
        thread.setName("Splash");
        thread.setDaemon(true);
        thread.start();

    }

    /**
     * Turns the given stage into the main window. AUTOPAGAMENTO terminals load the kiosk Home
     * screen; every other type loads AppController. The title shows the NFCe environment and
     * emission mode when parametroNFCE is set, otherwise the consultation mode. An IOException
     * while loading the FXML is only logged, and the stage is not shown.
     */
    public void startMain(Stage stage) {
        try {
            MainApp.palco = stage;
            if (tipoSistema.equals("Homologação")) {
                MainApp.palco.getIcons().add(new Image("/imagens/Logo-Original7272.png"));
            } else {
                MainApp.palco.getIcons().add(new Image("/imagens/Logo7272.png"));
            }
            if (TipoTerminal.AUTOPAGAMENTO.toString().equals(parametrosLocais.getTipoECF())) {
                MainApp.page = (AnchorPane) FXMLLoader.load(getClass().getResource("/fxml/kiosk/Home.fxml"));
            } else {
                MainApp.page = (AnchorPane) FXMLLoader.load(getClass().getResource("/fxml/AppController.fxml"));
            }

            MainApp.cena = new Scene(MainApp.page);
            if (parametroNFCE != null) {
                // The " - S.U" suffix appears only when the company parameter sistema_unico is
                // true.
                stage.setTitle("Metre 3.3.B  (" + tipoSistema + (parametroEmpresaLogado.getSistema_unico() ? " - S.U" : "") + ")  NFCe ( Ambiente: " + parametroNFCE.getAmbiente().getDescricao() + " | Tipo de Emissão: " + SessaoNfceStatus.modo + ")");
            } else {
                stage.setTitle("Metre 3.3.B  (" + tipoSistema + (parametroEmpresaLogado.getSistema_unico() ? " - S.U" : "") + ")  -- Modo Consulta");
            }
            stage.setMinWidth(800);
            stage.setMinHeight(600);

            // TOTEN and AUTOPAGAMENTO start full screen here. The later calls still apply: the
            // fullscreen setting chooses between full screen and maximized, and setResizable(true)
            // applies to every terminal type.
            if (TipoTerminal.TOTEN.toString().equals(parametrosLocais.getTipoECF()) || TipoTerminal.AUTOPAGAMENTO.toString().equals(parametrosLocais.getTipoECF())) {
                stage.setResizable(false);
                stage.setFullScreen(true);
            }

            stage.setScene(MainApp.cena);
            Application.setUserAgentStylesheet("MODENA");
            stage.centerOnScreen();
            if (parametrosLocais.getFullscreen()) {
                stage.setFullScreen(true);
            } else {
                stage.setMaximized(true);
            }
            stage.setResizable(true);

            stage.setOnCloseRequest(event -> {
                mesaController.thread.stop();
                Platform.exit();
                System.exit(0);
            });
            // MainApp.palco was set to this same stage above, so this handler replaces the
            // previous one. Closing the window then runs System.exit(0) only.
            MainApp.palco.setOnCloseRequest((WindowEvent event) -> {
                System.exit(0);
                Platform.exit();
            });
            Context.stage = stage;
            stage.show();
        } catch (IOException e) {
            LogUtils.error(e);
        }

    }

    /**
     * Shows the login screen on the given stage as a fixed 800x600, non-resizable window, and
     * closing it ends the application. On failure the error is logged and an alert is queued,
     * owned by the splash's window.
     */
    public void startLogin(Stage stage) {
        try {
            MainApp.palco = stage;
            Parent root = (Parent) FXMLLoader.load(getClass().getResource("/fxml/LoginFXML.fxml"));
            Scene scene = new Scene(root);

            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.setTitle("Acesso ao Metre 3.3.B  (" + tipoSistema + ")");
            stage.setResizable(false);
            Application.setUserAgentStylesheet("MODENA");
            stage.setMaxWidth(800);
            stage.setMaxHeight(600);
            stage.setMinWidth(800);
            stage.setMinHeight(600);
            stage.setScene(scene);

            stage.centerOnScreen();
            stage.setOnCloseRequest(event -> {
                Platform.exit();
                System.exit(0);
            });

            stage.show();
        } catch (Exception e) {
            LogUtils.error(e);
            Platform.runLater(() -> Mensagem.mesagemAlerta("Erro ao carregar a tela de Login", lblNomeEmpresa.getScene().getWindow()));
        }
    }

    /**
     * Loads the FiliaisFXML screen into the given stage with the same fixed 800x600 layout as the
     * login. Unlike startLogin, it neither sets MainApp.palco nor centers the stage, and its error
     * message has no owner window.
     */
    public void startFiliais(Stage stage) {
        try {
            Parent root = (Parent) FXMLLoader.load(getClass().getResource("/fxml/FiliaisFXML.fxml"));
            Scene scene = new Scene(root);
            stage.getIcons().add(new Image("/imagens/Logo7272.png"));
            stage.setTitle("Acesso ao Metre");
            stage.setResizable(false);
            Application.setUserAgentStylesheet("MODENA");
            stage.setMaxWidth(800);
            stage.setMaxHeight(600);
            stage.setMinWidth(800);
            stage.setMinHeight(600);
            stage.setScene(scene);

            stage.setOnCloseRequest(event -> {
                Platform.exit();
                System.exit(0);
            });

            stage.show();
        } catch (Exception e) {
            LogUtils.error(e);
            Mensagem.mensagemErro("Erro ao carregar a tela de Login");
        }
    }

    /**
     * Runs on the splash worker thread. It first marks paid orders as finished, then reads one row
     * from each table through its entity service. The first query that throws skips all later
     * probes, queues an alert on the FX thread, logs the exception and returns false.
     */
    public Boolean validarBancoDados() {

        try {

            // Closes orders still "Aberto" or "Recebendo" that are fully paid. For example, total
            // 50 with 50 received becomes "Finalizado", while total 50 with 30 received, or total
            // 0, is left unchanged.
            defaultDao.pedidoService.CustomMerge("UPDATE pedido p SET p.situcao = 'Finalizado' WHERE p.valor_recebido >= p.total_pedido and p.total_pedido > 0 AND p.situcao IN ('Aberto','Recebendo');");

            // consulta cada tabela para verificar se a estrutura do banco está atualizada
            defaultDao.filaIntegracaoService.customSelect("select * from Fila_integracao limit 1", new Fila_integracao());
            defaultDao.adiantamentoService.customSelect("select * from adiantamento limit 1", new Adiantamento());
            defaultDao.administradoraService.customSelect("select * from administradora limit 1", new Administradora());
            defaultDao.administradoraBandeiraService.customSelect("select * from administradora_bandeira limit 1", new Administradora_bandeira());
            defaultDao.ambienteService.customSelect("select * from ambiente limit 1", new Ambiente());
            defaultDao.auditoriaService.customSelect("select * from auditoria limit 1", new Auditoria());
            defaultDao.bairroService.customSelect("select * from bairro limit 1", new Bairro());
            defaultDao.bandeiraService.customSelect("select * from bandeira limit 1", new Bandeira());
            defaultDao.caixaService.customSelect("select * from caixa limit 1", new Caixa());
            defaultDao.caixaItemService.customSelect("select * from caixa_item limit 1", new Caixa_item());
            defaultDao.chequeService.customSelect("select * from cheque limit 1", new Cheque());
            defaultDao.cidadeService.customSelect("select * from cidade limit 1", new Cidade());
            defaultDao.clienteService.customSelect("select * from cliente limit 1", new Cliente());
            defaultDao.colaboradorService.customSelect("select * from colaborador limit 1", new Colaborador());
            defaultDao.configCouvertService.customSelect("select * from configuracao_couvert limit 1", new Configuracao_couvert());
            defaultDao.cupomFiscalService.customSelect("select * from cupom_fiscal limit 1", new Cupom_fiscal());
            defaultDao.cupomItemService.customSelect("select * from cupom_item limit 1", new Cupom_item());
            defaultDao.empresaService.customSelect("select * from empresa limit 1", new Empresa());
            defaultDao.estadoService.customSelect("select * from estado limit 1", new Estado());
            defaultDao.estoqueService.customSelect("select * from estoque limit 1", new Estoque());
            defaultDao.estoqueProdutoService.customSelect("select * from estoque_produto limit 1", new Estoque_produto());
            defaultDao.fechamentoCaixaService.customSelect("select * from fechamento_caixa limit 1", new Fechamento_caixa());
            defaultDao.fichaTecnicaService.customSelect("select * from ficha_tecnica limit 1", new Ficha_tecnica());
            defaultDao.formasQuitacaoService.customSelect("select * from forma_quitacao limit 1", new Forma_quitacao());
            defaultDao.fornecedorService.customSelect("select * from fornecedor limit 1", new Fornecedor());
            defaultDao.grupoService.customSelect("select * from grupo limit 1", new Grupo());
            defaultDao.ibptService.customSelect("select * from ibpt limit 1", new Ibpt());
            defaultDao.identificacaoECFService.customSelect("select * from identificacao_ecf limit 1", new Identificacao_ecf());
            defaultDao.mesaService.customSelect("select * from mesa  limit 1", new Mesa());
            defaultDao.ncmService.customSelect("select * from ncm limit 1", new Ncm());
            defaultDao.parametroService.customSelect("select * from parametro limit 1", new Parametro());
            defaultDao.pedidoService.customSelect("select * from pedido  limit 1", new Pedido());
            defaultDao.pedidoItemService.customSelect("select * from pedido_item limit 1", new Pedido_item());
            defaultDao.pedidoRecebimentoService.customSelect("select * from pedido_recebimento limit 1", new Pedido_recebimento());
            defaultDao.perfilService.customSelect("select * from perfil limit 1", new Perfil());
            defaultDao.planosContaService.customSelect("select * from plano_contas limit 1", new Plano_contas());
            defaultDao.produtoService.customSelect("select * from produto limit 1", new Produto());
            defaultDao.recadoService.customSelect("select * from recado limit 1", new Recado());
            defaultDao.recebimentoService.customSelect("select * from recebimento limit 1", new Recebimento());
            defaultDao.reducao_ZService.customSelect("select * from reducao_z limit 1", new Reducao_z());
            defaultDao.regiaoService.customSelect("select * from regiao limit 1", new Regiao());
            defaultDao.relatorioGerencialService.customSelect("select * from relatorio_gerencial limit 1", new Relatorio_Gerencial());
            defaultDao.resultadoService.customSelect("select * from resultado limit 1", new Resultado());
            defaultDao.Sabor_pizzaService.customSelect("select * from sabor_pizza limit 1", new Sabor_pizza());
            defaultDao.SetorService.customSelect("select * from setor limit 1", new Setor());
            defaultDao.subgrupoService.customSelect("select * from subgrupo limit 1", new Subgrupo());
            defaultDao.telefoneService.customSelect("select * from telefone limit 1", new Telefone());
            defaultDao.totalizadorService.customSelect("select * from totalizador limit 1", new Totalizador());
            defaultDao.transferenciaService.customSelect("select * from transferencia limit 1", new Transferencia());
            defaultDao.transferenciaItemService.customSelect("select * from transferencia_item limit 1", new Transferencia_Item());
            defaultDao.tributoService.customSelect("select * from tributo limit 1", new Tributo());
            defaultDao.unidadeService.customSelect("select * from unidade limit 1", new Unidade());
            defaultDao.usuarioService.customSelect("select * from usuario limit 1", new Usuario());
            defaultDao.acessoService.customSelect("select * from acesso limit 1", new Acesso());
            defaultDao.transacaoTefService.customSelect("select * from transacao_tef limit 1", new Transacao_tef());

            return true;

        } catch (Exception ex) {
            // The alert is queued with runLater because this method runs off the FX thread; it is
            // owned by the splash window through lb_versao.
            Platform.runLater(() -> MetreMessage.dialogAlert("A estrutura do seu banco de dados se encontra desatualizada!", null, lb_versao.getScene().getWindow()));
            Logger.getLogger(SplashController.class.getName()).log(Level.SEVERE, null, ex);
            return false;

        }
    }

    /**
     * Opens the undecorated update window only when the "dev" environment variable is absent and
     * temInternet() reports a connection. Any exception is only printed.
     */
    private void autoUpdate() {

        try {
            System.out.println("INICIANDO AUTO UPDATE " + System.getenv("dev"));
            if (System.getenv("dev") == null && temInternet()) {
                Modulo.novaJanelaAnchorUNDecorated(getClass().getResource("/fxml/UpdateFile.fxml"), null, null, false, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses which INI entry holds the display name. "Produção" reads Empresa/nomeFantasia and
     * "Homologação" reads Empresa/linha1, compared ignoring case. Any other tipoSistema keeps the
     * literal default, which is also passed through decriptografaSenha. When the INI key is
     * missing, get returns null and the label stays unchanged. An IOException is only logged.
     */
    private void carregaDadosEmpresaLogada() {
        try {
            iniMetre = new Ini(Util.verificaSeExiste(INI_PARAM_SISTEMA));
            String nomeFantasia = "EMPRESA DEMONSTRAÇÃO";
            if (tipoSistema.equalsIgnoreCase("Produção")) {
                nomeFantasia = iniMetre.get("Empresa", "nomeFantasia");
            } else if (tipoSistema.equalsIgnoreCase("Homologação")) {
                nomeFantasia = iniMetre.get("Empresa", "linha1");
            }

            if (nomeFantasia != null) {
                lblNomeEmpresa.setText(decriptografaSenha(nomeFantasia).toUpperCase());
            }
        } catch (IOException e) {
            LogUtils.error(e);
        }
    }

}
