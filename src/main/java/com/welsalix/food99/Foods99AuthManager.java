/*
 * Decides whether the 99Food integration should run, then records it as active in shared session
 * state. It requests a new token only when the stored one is missing or near expiry, and starts
 * one polling pass once authenticated. validarAutenticacao is the single public entry point and
 * calls the private steps in a fixed order.
 */
package com.welsalix.food99;

import com.welsalix.exceptions.TokenExpiredException;
import com.rallato.services.IntegracoesServices;
import com.rallato.services.NotifyExceptions;
import com.obdanix.ECF.Util.ConsoleColors;
import com.obdanix.controller.SessaoController;

import java.io.IOException;

/**
 * Gerencia o ciclo de vida da autenticacao e do polling da integracao 99Food:
 * avalia se esta ativa, loga o cabecalho do console, registra a sessao, autentica
 * quando necessario e inicia o polling.
 */
public class Foods99AuthManager {

	private final Foods99Config config;
	/**
	 * Supplied by the caller; the integration runs only when this and the config's habilitado are
	 * both true.
	 */
	private final boolean food99Local;

	public Foods99AuthManager(Foods99Config config, boolean food99Local) {
		this.config = config;
		this.food99Local = food99Local;
	}

	public void validarAutenticacao() {
		if (!isIntegracaoAtiva()) {
			return;
		}

		logInicioIntegracao();
		prepararSessao();

		if (config.getExpirado()) {
			System.out.println("O sistema está gerando um novo token 99Food (client_credentials)");
			// On failure autenticar has already set autenticado to false, so the method returns
			// without polling.
			if (!config.autenticar()) {
				return;
			}
		} else {
			// The stored token is still inside its validity window, so it is reused without a new
			// request.
			config.setAutenticado(true);
		}

		if (estaAutenticado()) {
			iniciarPolling();
		}
	}

	private boolean isIntegracaoAtiva() {
		return config != null && config.getHabilitado() && food99Local;
	}

	private void logInicioIntegracao() {
		System.out.print(ConsoleColors.YELLOW_BOLD);
		System.out.println("---------------------->INTEGRACAO 99FOOD<----------------------");
		System.out.print(ConsoleColors.RESET);
	}

	private void prepararSessao() {
		// Shared static state; the contains check keeps "99Food" from being added twice when this
		// runs again.
		IntegracoesServices.temAlgumaIntegracaoAtiva = true;
		if (!SessaoController.integracoesAtivas.contains("99Food")) {
			SessaoController.integracoesAtivas.add("99Food");
		}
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
			NotifyExceptions.errorNotify(e, "Integração 99Food");
		} catch (TokenExpiredException e) {
			// Only the authenticated flag is cleared here; an IOException is reported instead and
			// leaves the flag as it was.
			config.setAutenticado(false);
		}
	}
}
