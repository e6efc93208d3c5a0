package com.obdanix.service;

import kong.unirest.HttpResponse;
import kong.unirest.JsonNode;
import kong.unirest.Unirest;
import kong.unirest.json.JSONObject;

/**
 * Comunicacao com o monitor de impressoras local via HTTP.
 *
 * Antes de imprimir, usa-se {@link #podeImprimir(String, int)} para saber
 * se a impressora pode receber impressao.
 *
 * Endpoints do monitor:
 *   GET /status            - resumo geral (spooler + impressoras com problema)
 *   GET /impressoras       - lista de impressoras
 *   GET /impressora/{nome} - status de uma impressora especifica
 *
 * Porta padrao: 9797.
 */
public class MonitorImpressorasService {

	/**
	 * Port the local printer monitor listens on unless the caller passes another one.
	 */
	public static final int PORTA_PADRAO = 9797;
	/**
	 * Used for both the connect and the read timeout, so a dead monitor costs at most about 2 s
	 * per phase before the call fails.
	 */
	private static final int TIMEOUT_MS = 2000;

	public static class StatusMonitor {
		public boolean rodando;
		public String spooler;
		public int totalImpressoras;
		public int impressorasComProblema;
		public String mensagem;
	}

	/**
	 * Verifica se o monitor esta rodando na porta informada.
	 */
	public StatusMonitor consultarStatus(int porta) {
		StatusMonitor status = new StatusMonitor();
		try {
			HttpResponse<JsonNode> response = Unirest
					.get(baseUrl(porta) + "/status")
					.connectTimeout(TIMEOUT_MS)
					.socketTimeout(TIMEOUT_MS)
					.asJson();

			if (!response.isSuccess()) {
				status.rodando = false;
				status.mensagem = "Monitor não encontrado na porta " + porta + " (HTTP " + response.getStatus() + ")";
				return status;
			}

			JSONObject body = response.getBody().getObject();
			status.rodando = true;
			status.spooler = body.optString("spooler", "OK");
			// Reads "totalImpressoras" first and falls back to "impressoras", then to 0, so either
			// key name in the monitor's JSON is accepted.
			status.totalImpressoras = body.optInt("totalImpressoras", body.optInt("impressoras", 0));
			// Same fallback chain: "impressorasComProblema", then "comProblema", then 0.
			status.impressorasComProblema = body.optInt("impressorasComProblema", body.optInt("comProblema", 0));
			status.mensagem = "Monitor encontrado na porta " + porta
					+ "! Spooler: " + status.spooler
					+ " | Impressoras: " + status.totalImpressoras
					+ " | Com problema: " + status.impressorasComProblema;
		} catch (Exception e) {
			// Any failure (connection refused, timeout, non-JSON body) is reported as "not
			// running" rather than thrown, so callers only need to check rodando.
			status.rodando = false;
			status.mensagem = "Monitor não encontrado na porta " + porta;
		}
		return status;
	}

	/**
	 * Consulta o status de uma impressora especifica pelo nome.
	 */
	public JSONObject consultarImpressora(String nome, int porta) throws Exception {
		// Usar %20 em vez de + para espacos
		String nomeCodificado = java.net.URLEncoder
				.encode(nome, java.nio.charset.StandardCharsets.UTF_8.name())
				.replace("+", "%20");

		// The encoded name goes into the path, so a name with spaces or slashes stays a single
		// path segment.
		HttpResponse<JsonNode> response = Unirest
				.get(baseUrl(porta) + "/impressora/" + nomeCodificado)
				.connectTimeout(TIMEOUT_MS)
				.socketTimeout(TIMEOUT_MS)
				.asJson();

		if (!response.isSuccess()) {
			throw new Exception("Impressora não encontrada no monitor: HTTP " + response.getStatus());
		}
		return response.getBody().getObject();
	}

	/**
	 * Indica se a impressora pode receber impressao agora.
	 * Retorna false tambem quando o monitor nao respondeu ou a impressora
	 * nao foi encontrada no monitor.
	 */
	public boolean podeImprimir(String nome, int porta) {
		try {
			// Fails closed: an HTTP error, a timeout or a missing "podeImprimir" key all yield
			// false, which blocks printing.
			JSONObject imp = consultarImpressora(nome, porta);
			return imp.optBoolean("podeImprimir", false);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Lista completa de impressoras reconhecidas pelo monitor.
	 */
	public JSONObject listarImpressoras(int porta) throws Exception {
		HttpResponse<JsonNode> response = Unirest
				.get(baseUrl(porta) + "/impressoras")
				.connectTimeout(TIMEOUT_MS)
				.socketTimeout(TIMEOUT_MS)
				.asJson();

		if (!response.isSuccess()) {
			throw new Exception("Falha ao consultar impressoras do monitor: HTTP " + response.getStatus());
		}
		return response.getBody().getObject();
	}

	private String baseUrl(int porta) {
		// Always targets localhost; only the port varies.
		return "http://localhost:" + porta;
	}
}
