/*
 * Brings the iFood integration to a working state each time validarAutenticacao runs. It stops
 * unless the config exists, is active and the local flag is set; otherwise it records iFood as an
 * active integration in the session, then tries a token refresh, then polling if already
 * authenticated, and falls back to the user-code login. A successful refresh, a successful code
 * login, or a TokenExpiredException during polling each restarts the whole check on a new manager
 * holding the same config object, so that config carries all state between rounds. The user-code
 * path blocks the calling thread until a JavaFX dialog returns a code, so it must not run on the
 * JavaFX application thread.
 */
package com.welsalix.ifood;

import com.welsalix.exceptions.ServicoForaException;
import com.welsalix.exceptions.TokenExpiredException;
import com.rallato.services.IntegracoesServices;
import com.rallato.services.NotifyExceptions;
import com.obdanix.ECF.Util.ConsoleColors;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;

/**
 * Gerencia o fluxo de autenticação do Ifood.
 * 
 * Responsável por:
 * - Verificar se a integração está ativa
 * - Executar refresh de token quando expirado
 * - Iniciar polling quando já autenticado
 * - Executar autenticação via user code quando necessário
 */
public class IfoodAuthManager {

    /**
     * Shared with every manager created for a restart; its flags decide which branch the next
     * round takes.
     */
    private final IfoodConfig config;
    private final boolean ifoodLocal;
    /**
     * Carries the code typed in the dialog from the JavaFX thread back to the waiting thread; a
     * new future is created on each user-code attempt.
     */
    private CompletableFuture<String> codigoFuture;

    public IfoodAuthManager(IfoodConfig config, boolean ifoodLocal) {
        this.config = config;
        this.ifoodLocal = ifoodLocal;
    }

    /**
     * Ponto de entrada principal para validação de autenticação.
     */
    public void validarAutenticacao() {
        // Later methods dereference config without checking, so this guard is their precondition.
        if (!isIntegracaoAtiva()) {
            return;
        }

        logInicioIntegracao();
        prepararSessao();

        // True means a new manager has already run the whole flow, so this call stops here instead
        // of polling a second time.
        if (tentarRefreshToken()) {
            return;
        }

        if (estaAutenticado()) {
            iniciarPolling();
            return;
        }

        autenticarViaUserCode();
    }

    private boolean isIntegracaoAtiva() {
        return config != null && config.getAtivo() && ifoodLocal;
    }

    private void logInicioIntegracao() {
        System.out.print(ConsoleColors.RED);
        System.out.println("---------------------->INTEGRACAO IFOOD<----------------------");
        System.out.print(ConsoleColors.RESET);
    }

    private void prepararSessao() {
        SessaoController.parametroEmpresaLogado.setExpedicao_controla_entrega(true);
        IntegracoesServices.temAlgumaIntegracaoAtiva = true;

        // The check keeps the list free of duplicates across repeated and restarted calls.
        if (!SessaoController.integracoesAtivas.contains("Ifood")) {
            SessaoController.integracoesAtivas.add("Ifood");
        }

        System.out.println("Chave do Ifood expira em " +
                DataUtil.calcularDiferencaFormatada(config.getDateExpirePreview()) +
                " . Atualizando token se necessário...");
    }

    private boolean tentarRefreshToken() {
        boolean expirado = config.getExpirado();
        String refreshToken = config.getRefreshToken();

        // With an expired token and a refresh token, the service is asked for a new token. With a
        // valid token and a refresh token, the flag is set without any request. With no refresh
        // token, autenticado is left unchanged. A failed refresh returns false and falls through
        // to the checks below.
        if (expirado && refreshToken != null) {
            System.out.println("O sistema está atualizando o token via refresh");

            if (config.autenticar(true)) {
                config.setAutenticado(true);
                new IfoodAuthManager(config, ifoodLocal).validarAutenticacao();
                return true;
            }
        } else if (!expirado && refreshToken != null) {
            config.setAutenticado(true);
        }

        return false;
    }

    private boolean estaAutenticado() {
        // A null flag counts as not authenticated.
        Boolean autenticado = config.getAutenticado();
        return autenticado != null && autenticado;
    }

    private void iniciarPolling() {
        try {
            config.polling();
        } catch (IOException e) {
            e.printStackTrace();
            NotifyExceptions.errorNotify(e, "Integração Ifood");
        } catch (TokenExpiredException e) {
            // These resets make the next round see an expired token, so it takes the refresh
            // branch before polling again.
            config.setAutenticado(false);
            config.setFirstAccess(false);
            config.setIsExpirado(true);
            config.setTokenExpiresTime(null);
            new IfoodAuthManager(config, ifoodLocal).validarAutenticacao();
        }
    }

    private void autenticarViaUserCode() {
        try {
            // False from codeUser ends the attempt without a message.
            if (!config.codeUser()) {
                return;
            }
        } catch (ServicoForaException e) {
            e.printStackTrace();
            SessaoController.windowsMensagens.warn("Atenção", "Serviço do Ifood se encontra fora de serviço!");
            return;
        }

        try {
            String url = config.getVerificationUrlComplete();
            OUtils.openWebpage(url);

            codigoFuture = new CompletableFuture<>();
            
            Platform.runLater(() -> {
                String codigo = MetreMessage.dialogIfood(url);
                codigoFuture.complete(codigo);
            });

            // Waits until the dialog completes the future.
            String codigo = codigoFuture.get();
            
            // A cancelled or empty dialog ends here without touching the config.
            if (codigo == null || codigo.isEmpty()) {
                return;
            }

            config.setCurrentUserCode(codigo);

            // A failed code login is not retried, and the config keeps its previous flags.
            if (config.autenticar(false)) {
                config.setAutenticado(true);
                new IfoodAuthManager(config, ifoodLocal).validarAutenticacao();
            }

        } catch (Exception e) {
            // Any failure in the dialog, the wait or the login is only printed.
            e.printStackTrace();
        }
    }
}
