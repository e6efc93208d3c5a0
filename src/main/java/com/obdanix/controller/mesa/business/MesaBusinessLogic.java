/*
 * Drives opening a restaurant table or account (mesa) from its number, on behalf of
 * MesaController, whose widgets, thread manager and UI builder it uses. selecionarMesa validates
 * and parses the number, then opens an existing mesa or creates one. abrirMesa reloads it and
 * dispatches on its situacao. The free path asks for a password, name and head count, opens it
 * through the DAO, prints a QR code and hands off to destinoMesa. destinoMesa either completes a
 * pending transfer or sets the session's current mesa and order and switches module. State is
 * shared through static fields of SessaoController and TransferenciasController.situacao, and
 * forceImmediateReload invalidates the cache and reloads the table list on a background thread.
 */
package com.obdanix.controller.mesa.business;

import com.rallato.services.CatracaService;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.app.MainApp;
import com.obdanix.controller.AppControllerController;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.TransferenciasController;
import com.obdanix.controller.mesa.MesaController;
import com.obdanix.controller.mesa.cache.MesaCacheManager;
import com.obdanix.controller.mesa.util.MesaValidationUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.TipoTerminal;

import java.awt.print.PrinterException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.application.Platform;
import javafx.concurrent.Task;

import net.sf.jasperreports.engine.JRException;

/**
 * Lógica de negócio separada do controller principal
 */
public class MesaBusinessLogic {
    
    /**
     * Source of the text field, buttons, window, thread manager and transfer helpers used
     * throughout.
     */
    private final MesaController controller;
    /**
     * Invalidated after any change so the table list is not served stale.
     */
    private final MesaCacheManager cacheManager;
    
    public MesaBusinessLogic(MesaController controller, MesaCacheManager cacheManager) {
        this.controller = controller;
        this.cacheManager = cacheManager;
    }
    
    /**
     * Método principal de seleção de mesa
     */
    public void selecionarMesa(String numero) {
        // Blank input only raises an alert; the field is left as typed.
        if (numero == null || numero.trim().isEmpty()) {
            MetreMessage.dialogAlert("Informe o número da conta/mesa sem letras!", 
                controller.getRegion(), controller.getScene().getWindow());
            return;
        }
        
        try {
            // Letters, decimals or values beyond long range throw NumberFormatException and reach
            // the catch below. For example, "12a" is rejected, "0" gets the must-be-positive
            // alert, and "007" becomes 7.
            long num = Long.parseLong(numero);
            if (num < 1) {
                MetreMessage.dialogAlert("Nº de Mesa deve ser maior que zero!", 
                    controller.getRegion(), controller.getScene().getWindow());
                controller.getIptNumero().setText("");
                controller.getIptNumero().requestFocus();
                return;
            }
            
            // The lookup uses the normalized number, so input "007" finds the mesa numbered "7".
            Mesa mesa = SessaoController.defaultDao.mesaDao.mesaPorNumero(Long.toString(num));
            if (mesa != null) {
                if (!mesa.getInativo()) {
                    abrirMesa(mesa);
                } else {
                    MetreMessage.dialogAlert("A Mesa/Conta " + mesa.getNumero_mesa() + " está inativa ou bloqueada!", 
                        controller.getRegion(), controller.getScene().getWindow());
                }
            } else {
                // An unknown number creates a new account with that number rather than failing.
                criarContaNova(num);
            }
        } catch (NumberFormatException e) {
            LogUtils.error(e);
            OUtils.limparCamposTexto(controller.getIptNumero());
            MetreMessage.dialogAlert("Informe um nº válido para a mesa!", 
                controller.getRegion(), controller.getScene().getWindow());
        }
    }
    
    /**
     * Criar nova conta
     */
    public void criarContaNova(Long num) {
        // A new account starts as Livre, active, not reserved and with a zero total. It is opened
        // only when the insert comes back with an id.
        Mesa mesa = new Mesa();
        mesa.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        mesa.setNumero_mesa(num.toString());
        mesa.setSituacao("Livre");
        mesa.setComandas(null);
        mesa.setInativo(Boolean.FALSE);
        mesa.setReserva(false);
        mesa.setValor_total(BigDecimal.ZERO);
        
        mesa = SessaoController.defaultDao.mesaService.insert(mesa);
        if (mesa.getId_mesa() != null) {
            abrirMesa(mesa);
        }
    }
    
    /**
     * Abertura principal de mesa
     */
    public void abrirMesa(Mesa mesa) {
        if (!mesa.getInativo()) {
            // Reloads from the database by number, so the situacao and current order checked below
            // are current rather than those of the object passed in.
            mesa = SessaoController.defaultDao.mesaDao.mesaPorNumero(mesa.getNumero_mesa());
            
            // Validação de quantidade de dígitos
            if (mesa.getNumero_mesa().trim().length() > SessaoController.parametroEmpresaLogado.getNum_digitos_conta().intValue()) {
                // Reached when the trimmed number is longer than num_digitos_conta; for example, a
                // limit of 3 and number "1234" gives 4 > 3. The row is deleted, including one just
                // created by criarContaNova, and the controller's threads are resumed before
                // returning.
                MetreMessage.dialogAlert("Não foi possível abrir uma Conta: " + mesa.getNumero_mesa() 
                    + "\nQuantidade de digitos excede o limite permitido!", null, controller.getScene().getWindow());
                SessaoController.defaultDao.mesaService.CustomMerge("delete from mesa where numero_mesa = '" 
                    + mesa.getNumero_mesa() + "' and id_empresa = " + mesa.getId_empresa());
                controller.getThreadManager().resumeThreads();
                return;
            }
            
            try {
                // Bloqueada with an order only shows the account details, and Bloqueada without
                // one only alerts. Livre must pass the opening-password check first. Any other
                // situacao, such as Aberta or Recebendo, goes straight to destinoMesa. A null
                // situacao makes the switch throw NullPointerException, which the catch only logs.
                switch (mesa.getSituacao()) {
                    case "Bloqueada":
                        if (mesa.getPedido_corrente() == null) {
                            Mensagem.mensagemAlerta("A mesa se encontra bloqueada!", controller.getRegion());
                        } else {
                            abreInformacaoDaMesa(new BigDecimal(mesa.getNumero_mesa()));
                        }
                        break;
                        
                    case "Livre":
                        if (MesaValidationUtil.validaSenhaDeAberturaMesa(mesa, controller.getRegion(), controller.getScene())) {
                            handleAberturaMesa(mesa);
                        }
                        break;
                        
                    default:
                        destinoMesa(mesa);
                        break;
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
        } else {
            // The inactive check uses the object as passed in, before any reload.
            handleMesaInativa(mesa);
        }
    }
    
    /**
     * Handle específico para abertura de mesa
     */
    private void handleAberturaMesa(Mesa mesa) throws IOException, PrinterException, JRException, NoSuchAlgorithmException {
        // Defaults used when the dialogs below are not configured: an empty name and one person.
        String nome = "";
        int qntPessoas = 1;
        
        // Solicitar nome se configurado
        if (SessaoController.parametrosLocais.getRequer_nome_abrir_mesa() && 
            !SessaoController.parametroEmpresaLogado.getRequer_cliente_em_conta()) {
            // The name is asked only when the local setting requires it and the company does not
            // already require a client on the account.
            nome = MetreMessage.dialogText("Atenção", "Informe o nome!", controller.getRegion());
        }
        
        // Solicitar número de pessoas se configurado
        if (SessaoController.parametrosLocais.getSolicitarNumeroPessoasAbrirMesa()) {
            try {
                // Any count of zero or less, or a dialog failure, falls back to 1; for example, 0
                // becomes 1 and -3 becomes 1.
                qntPessoas = (int) MetreMessage.dialogNumber("Nº de Pessoas!", controller.getRegion()).intValue();
                if (qntPessoas <= 0) qntPessoas = 1;
            } catch (Exception e) {
                qntPessoas = 1;
            }
        }
        
        // The DAO returns the opened mesa, which is used from here on; the origin text carries
        // this machine's IP.
        Mesa mesaAberta = SessaoController.defaultDao.mesaDao.abrirMesa(mesa.getNumero_mesa(), qntPessoas, nome, 
            "Desktop-PAF Mesa - " + SessaoController.ipMaquina);
        
        // Forçar recarga imediata após abrir mesa
        forceImmediateReload();
        
        // The reload is requested before the turnstile call and QR print. An exception from
        // printing propagates to abrirMesa's catch and is logged there, so destinoMesa is then
        // skipped.
        CatracaService.liberarConta(mesaAberta.getNumero_mesa(), false);
        imprimirQRConta(mesa);
        destinoMesa(mesaAberta);
    }
    
    /**
     * Handle para mesa inativa
     */
    private void handleMesaInativa(Mesa mesa) {
        // The wording depends on whether tipoECF is "1".
        if ("1".equals(SessaoController.parametrosLocais.getTipoECF())) {
            Mensagem.mesagemAlerta("Esta mesa está desativada.\nVá ao caixa p/ reativar!", 
                controller.getBtnHome().getScene().getWindow());
        } else {
            Mensagem.mesagemAlerta("Esta mesa está desativada. \nVá em Gerenciar Mesa p/ reativar!", 
                controller.getBtnHome().getScene().getWindow());
        }
        controller.getIptNumero().setText("");
    }
    
    /**
     * Handle de clique direito na mesa
     */
    public void handleRightClickMesa(Mesa mesa) {
        // Renaming applies only to a mesa with a current order, and a null dialog result skips the
        // update.
        if (mesa.getPedido_corrente() != null) {
            String novoNome = MetreMessage.dialogText("Atenção!", "Informe o novo nome da pessoa na mesa: ", 
                controller.getRegion());
            if (novoNome != null) {
                // Escapa aspas simples para não quebrar o SQL
                String nomeSql = novoNome.replace("'", "''");
                // Both the order and the mesa rows get the same escaped name; for example, D'Ávila
                // is stored through the literal 'D''Ávila'.
                SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set nome = '" + nomeSql + 
                    "' where id_pedido = " + mesa.getPedido_corrente());
                SessaoController.defaultDao.pedidoService.CustomMerge("update mesa set nome = '" + nomeSql + 
                    "' where id_mesa = " + mesa.getId_mesa());
                
                // Forçar recarga imediata após alterar nome
                forceImmediateReload();
            }
        }
    }
    
    /**
     * Lógica de destino da mesa
     */
    public void destinoMesa(Mesa mesaCarregada) throws IOException {
        // Threads are suspended before either branch; neither the transfer path nor normal
        // navigation resumes them here.
        controller.getThreadManager().suspendThreads();
        
        // Handle transferências primeiro
        if (TransferenciasController.situacao == 1) {
            // While a transfer is pending (situacao 1), selecting a mesa picks the transfer
            // destination instead of opening it.
            handleTransferencia(mesaCarregada);
            return;
        }
        
        // Navegação normal
        handleNormalNavigation(mesaCarregada);
    }
    
    /**
     * Handle de transferência
     */
    private void handleTransferencia(Mesa mesaCarregada) {
        // The same number is refused only when the target has no comandas; the same number with
        // comandas may proceed.
        if (Objects.equals(mesaCarregada.getNumero_mesa(), SessaoController.mesaCorrente.getNumero_mesa()) 
            && mesaCarregada.getComandas() == null) {
            Mensagem.mensagemAlerta("Você não pode transferir para a mesma mesa.\nSelecione outra!");
            return;
        }
        
        if (mesaCarregada.getSituacao().equals("Recebendo")) {
            Mensagem.mensagemAlerta("Esta mesa se encontra fechada.\nFaça-a reabertura primeiramente!");
            return;
        }
        
        // The company setting decides whether the transfer needs explicit confirmation.
        if (SessaoController.parametroEmpresaLogado.getPede_confirmacao_abrir_mesa()) {
            if (MetreMessage.dialogConfirm("Confirmação", 
                "Deseja efetuar a transferência dos itens da conta " + SessaoController.mesaCorrente.getNumero_mesa() 
                + " para " + mesaCarregada.getNumero_mesa() + "?", 
                controller.getRegion(), controller.getScene().getWindow())) {
                executeTransferencia(mesaCarregada);
            }
        } else {
            executeTransferencia(mesaCarregada);
        }
    }
    
    /**
     * Executar transferência
     */
    private void executeTransferencia(Mesa mesaCarregada) {
        // The destination is always stored in the session, but the transfer is finalized only when
        // the destination already has a current order.
        SessaoController.mesaDestino = mesaCarregada;
        if (SessaoController.mesaDestino.getPedido_corrente() != null) {
            controller.getTransferenciasManager().finalizarTransferencia(
                controller.getTransferenciasController().itensInserir, 
                controller.getTransferenciasController().itensCancelar, 
                SessaoController.mesaCorrente
            );
        }
    }
    
    /**
     * Navegação normal
     */
    private void handleNormalNavigation(Mesa mesaCarregada) throws IOException {
        // Any situacao other than Recebendo or Aberta, for example Livre or Bloqueada, is set to
        // Aberta and persisted.
        if (!"Recebendo".equals(mesaCarregada.getSituacao()) && 
            !mesaCarregada.getSituacao().equals("Aberta")) {
            mesaCarregada.setSituacao("Aberta");
            SessaoController.defaultDao.mesaService.mergenoreturn(mesaCarregada);
        }
        
        controller.getIptNumero().setText("");
        SessaoController.mesaCorrente = mesaCarregada;
        SessaoController.pedidoCorrente = SessaoController.defaultDao.pedidoService.getByID(mesaCarregada.getPedido_corrente(), new Pedido());
        
        // Navigation needs both a loaded order and an order id on the mesa; otherwise the mesa is
        // released.
        if (SessaoController.pedidoCorrente != null && mesaCarregada.getPedido_corrente() != null) {
            updateMesaAndPedido(mesaCarregada);
            navigateToDestination();
        } else {
            handleMesaSemPedido(mesaCarregada);
        }
    }
    
    /**
     * Handle mesa sem pedido
     */
    private void handleMesaSemPedido(Mesa mesa) {
        String msg = "A mesa não possui pedido. Será liberada!";
        Mensagem.mesagemAlerta(msg, controller.getScene().getWindow());
        // Uses mesaCorrente, set just above to this mesa, then clears the session and invalidates
        // the cache so the freed mesa shows up.
        SessaoController.defaultDao.mesaDao.liberarMesaSemPedido(SessaoController.mesaCorrente.getId_mesa());
        SessaoController.mesaCorrente = null;
        SessaoController.pedidoCorrente = null;
        cacheManager.invalidateCache();
    }
    
    /**
     * Atualizar mesa e pedido
     */
    private void updateMesaAndPedido(Mesa mesa) {
        // Stores the outstanding balance, total minus received; for example, 150.00 with 50.00
        // received stores 100.00.
        SessaoController.defaultDao.mesaService.CustomMerge("update mesa set valor_total = " 
            + SessaoController.pedidoCorrente.getTotal_pedido().subtract(SessaoController.pedidoCorrente.getValor_recebido()) 
            + " where id_mesa = " + SessaoController.mesaCorrente.getId_mesa());
        
        try {
            // Forces the order type to 'M'. A null tipo_pedido throws from equals here and is
            // caught, leaving the type unchanged.
            if (!SessaoController.pedidoCorrente.getTipo_pedido().equals("M")) {
                SessaoController.defaultDao.mesaService.CustomMerge("update pedido p set p.tipo_pedido = 'M' where p.id_pedido = " 
                    + SessaoController.pedidoCorrente.getId_pedido());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SessaoController.mesaCorrente.setPedido(SessaoController.pedidoCorrente);
    }
    
    /**
     * Navegar para destino final
     */
    private void navigateToDestination() throws IOException {
        // Components are freed before leaving. TERMINAL-type terminals go to the waiter module
        // inside the app content pane, and all others go to home.
        controller.freeComponents();
        if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.TERMINAL.toString())) {
            Modulo.toGarcom(AppControllerController.appControllerController.conteudo);
        } else {
            Modulo.toHome2();
        }
    }
    
    /**
     * Handle transfer state
     */
    public void handleTransferState() {
        // Wrapped in runLater so it may be called from any thread. Situacao 1 shows the cancel
        // control and pending label and disables navigation buttons. Situacao 0 only hides the
        // controls when they exist. Any other value resets the buttons and clears the session's
        // current mesa and order.
        Platform.runLater(() -> {
            if (TransferenciasController.situacao == 1) {
                controller.getBtnCancelarTransferencia().setVisible(true);
                controller.getBtnChange().setDisable(true);
                controller.getBtnGerenciarMesa().setDisable(true);
                controller.getLabelTransferenciaPendente().setVisible(true);
            } else if (TransferenciasController.situacao == 0) {
                if (controller.getBtnCancelarTransferencia() != null && controller.getLabelTransferenciaPendente() != null) {
                    controller.getBtnCancelarTransferencia().setVisible(false);
                    controller.getLabelTransferenciaPendente().setVisible(false);
                }
            } else {
                resetTransferState();
            }
        });
    }
    
    /**
     * Reset transfer state
     */
    private void resetTransferState() {
        // Failures while touching widgets, such as ones not yet injected, are swallowed so the
        // session fields below are still cleared.
        try {
            controller.getBtnCancelarTransferencia().setVisible(false);
            controller.getBtnChange().setDisable(false);
            controller.getColRight().setDisable(false);
            controller.getBtnGerenciarMesa().setDisable(false);
            controller.getLabelTransferenciaPendente().setVisible(false);
        } catch (Exception e) {
            // Ignorar erros
        }
        SessaoController.mesaCorrente = null;
        SessaoController.pedidoCorrente = null;
    }
    
    /**
     * Abre detalhes da mesa
     */
    public boolean abreInformacaoDaMesa(BigDecimal numeroMesa) {
        // Zero or negative numbers return true with no effect; every other path returns false,
        // whether or not the details window opened.
        if (numeroMesa.doubleValue() <= 0) {
            return true;
        }
        
        SessaoController.mesaCorrente = SessaoController.defaultDao.mesaDao.mesaPorNumero(numeroMesa.toString());
        if (SessaoController.mesaCorrente == null) {
            MetreMessage.dialogAlert("Informe uma conta que esteja aberta!", 
                controller.getRegion(), controller.getScene().getWindow());
        } else if (SessaoController.mesaCorrente.getSituacao().equals("Livre")) {
            MetreMessage.dialogAlert("Informe uma conta que esteja aberta!", 
                controller.getRegion(), controller.getScene().getWindow());
        } else {
            SessaoController.pedidoCorrente = SessaoController.defaultDao.pedidoService.getByID(SessaoController.mesaCorrente.getPedido_corrente(), new Pedido());
            SessaoController.mesaCorrente.setPedido(SessaoController.pedidoCorrente);
            Modulo.novaJanelaAnchor(MainApp.class.getResource("/fxml/ConsultarContaFXML.fxml"), 
                controller.getScene().getWindow());
        }
        
        return false;
    }
    
    /**
     * Imprime QR Code da conta
     */
    public void imprimirQRConta(Mesa mesa) throws NoSuchAlgorithmException, PrinterException, IOException, JRException {
        if (SessaoController.parametroEmpresaLogado.getModulo_chama_garcon() && 
            !SessaoController.parametroEmpresaLogado.getUrl_servios_metre().isEmpty() && 
            SessaoController.parametroEmpresaLogado.getImpressao_qr_code()) {
            
            Map<String, Object> map = new HashMap<>();
            map.put("url", SessaoController.parametroEmpresaLogado.getUrl_servios_metre());
            
            // The account number is hashed with MD5 and written as hex through BigInteger.
            // toString(16) drops leading zeros, so the result can be shorter than 32 characters.
            // The report receives the service URL, this hash and the plain number.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(mesa.getNumero_mesa().getBytes(), 0, mesa.getNumero_mesa().length());
            map.put("conta", new BigInteger(1, md.digest()).toString(16));
            map.put("conta2", mesa.getNumero_mesa());
            
            RelatorioUtil.imprimirDestino(map, SessaoController.impressoraPadrao.getImpressora(), "QR_CONTA");
        }
    }
    
    /**
     * Calcula tempo decorrido
     */
    public static String calcTime(Date dtAbertura) {
        if (dtAbertura == null) {
            return "";
        }
        
        // Elapsed time runs from opening to now. One day or more shows "+N dia" or "+N dias";
        // otherwise it shows zero-padded hours and minutes after a fixed prefix. For example, 125
        // minutes gives 2 and 5, so "02:05"; 26 hours gives "+1 dia"; 50 hours gives "+2 dias".
        Instant start = Instant.now();
        Instant end = dtAbertura.toInstant();
        Duration timeElapsed = Duration.between(end, start);
        
        long totalMinutes = timeElapsed.toMinutes();
        long totalDays = timeElapsed.toDays();
        
        if (totalDays >= 1) {
            return "+" + totalDays + (totalDays == 1 ? " dia" : " dias");
        } else {
            long hours = totalMinutes / 60;
            long minutes = totalMinutes % 60;
            return "\ud83d\udd53 " + OUtils.completaComZerosEsquerda(Long.toString(hours), 2) + 
                   ":" + OUtils.completaComZerosEsquerda(Long.toString(minutes), 2);
        }
    }
    
    /**
     * Força recarga imediata dos dados após ações importantes
     */
    public void forceImmediateReload() {
        // Invalidar cache imediatamente
        cacheManager.invalidateCache();
        
        // Recarregar dados em background
        Platform.runLater(() -> {
            // call() runs on the daemon thread started below, so listarMesas does not block the
            // UI, and the daemon flag keeps it from holding the JVM open. setOnSucceeded handlers
            // run on the JavaFX thread, and the result is posted from there to the UI builder.
            Task<List<Mesa>> task = new Task<List<Mesa>>() {
                @Override
                protected List<Mesa> call() throws Exception {
                    return SessaoController.defaultDao.mesaDao.listarMesas();
                }
            };
            
            task.setOnSucceeded(e -> {
                List<Mesa> mesas = task.getValue();
                Platform.runLater(() -> {
                    controller.getUIBuilder().processLoadedMesas(mesas);
                });
            });
            
            Thread loadThread = new Thread(task);
            loadThread.setDaemon(true);
            loadThread.start();
        });
    }
}
