package com.welsalix.keeta;

import com.welsalix.exceptions.TokenExpiredException;
import com.rallato.services.IntegracoesServices;
import com.rallato.services.NotifyExceptions;
import com.obdanix.ECF.Util.ConsoleColors;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.DataUtil;

import java.io.IOException;

/**
 * Gerencia o fluxo de autenticação do Keeta.
 * 
 * Responsável por:
 * - Verificar se a integração está ativa
 * - Executar refresh de token quando expirado
 * - Iniciar polling quando já autenticado
 * 
 * Nota: Diferente do iFood, o Keeta não usa user code.
 */
public class KeetaAuthManager {

    private final KeetaConfig config;
    private final boolean keetaLocal;
    
    // Flag para evitar múltiplas threads fazendo refresh ao mesmo tempo
    private static volatile boolean refreshEmAndamento = false;

    public KeetaAuthManager(KeetaConfig config, boolean keetaLocal) {
        this.config = config;
        this.keetaLocal = keetaLocal;
    }

    /**
     * Ponto de entrada principal para validação de autenticação.
     */
    public void validarAutenticacao() {
        if (!isIntegracaoAtiva()) {
            return;
        }

        logInicioIntegracao();
        prepararSessao();

        if (tentarRefreshToken()) {
            return;
        }

        if (estaAutenticado()) {
            iniciarPolling();
        }
        // Nota: Se não autenticado, não faz nada aqui.
    }

    private boolean isIntegracaoAtiva() {
        return config != null && config.getAtivo() && keetaLocal;
    }

    private void logInicioIntegracao() {
        System.out.print(ConsoleColors.YELLOW);
        System.out.println("---------------------->INTEGRACAO KEETA<----------------------");
        System.out.print(ConsoleColors.RESET);
    }

    private void prepararSessao() {
        SessaoController.parametroEmpresaLogado.setExpedicao_controla_entrega(true);
        IntegracoesServices.temAlgumaIntegracaoAtiva = true;

        if (!SessaoController.integracoesAtivas.contains("Keeta")) {
            SessaoController.integracoesAtivas.add("Keeta");
        }

        System.out.println("Token do Keeta expira em " +
                DataUtil.calcularDiferencaFormatada(config.getDateExpirePreview()) +
                " . Atualizando token se necessário...");
    }

    private boolean tentarRefreshToken() {
        // Evita múltiplas threads fazendo refresh ao mesmo tempo
        if (refreshEmAndamento) {
            return false;
        }
        
        boolean expirado = config.getExpirado();
        String refreshToken = config.getRefreshToken();

        if (expirado && refreshToken != null && !refreshToken.isEmpty()) {
            // Sincroniza para evitar múltiplas threads fazendo refresh
            synchronized (KeetaAuthManager.class) {
                if (refreshEmAndamento) {
                    return false;
                }
                refreshEmAndamento = true;
            }
            
            try {
                System.out.println("O sistema está atualizando o token Keeta via refresh");

                if (config.autenticar(true)) {
                    config.setAutenticado(true);
                    return true;
                }
            } finally {
                refreshEmAndamento = false;
            }
        } else if (!expirado && refreshToken != null) {
            config.setAutenticado(true);
        }

        return false;
    }

    private boolean estaAutenticado() {
        Boolean autenticado = config.getAutenticado();
        return autenticado != null && autenticado;
    }

    private void iniciarPolling() {
        try {
            config.polling();
        } catch (IOException e) {
            e.printStackTrace();
            NotifyExceptions.errorNotify(e, "Integração Keeta");
        } catch (TokenExpiredException e) {
            config.setAutenticado(false);
            config.setFirstAccess(false);
            config.setIsExpirado(true);
            config.setExpiresIn(null);
            // Não chama validarAutenticacao() recursivamente aqui.
        }
    }
}
