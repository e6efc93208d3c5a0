/*
 * Looks up company data by CNPJ on the ReceitaWS HTTPS API, using OkHttp for the call and Jackson
 * to map the JSON into ReceitaWSResponseDTO. The public consultarCNPJ starts at attempt 0; the
 * private overload strips formatting, checks for 14 digits, sends the request and calls itself
 * again on HTTP 429 or on timeout-like I/O errors. Every failure reaches the caller as
 * ReceitaWSException. fechar shuts down the client's executor and drops pooled connections.
 */
package com.obdanix.service.external;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obdanix.model.dto.ReceitaWSResponseDTO;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Servico de integracao com a ReceitaWS API para consulta de CNPJ
 * Limite: 3 requisicoes por minuto
 */
public class ReceitaWSService {

    private static final String BASE_URL = "https://www.receitaws.com.br/v1";
    private static final String CNPJ_ENDPOINT = "/cnpj/";
    private static final int TIMEOUT_SECONDS = 30;
    /**
     * Counts retries after the first call, so attempts 0 to 3 allow up to four requests.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * On HTTP 429 the wait grows with the attempt: 2000, 4000 and 6000 ms for attempts 0, 1 and 2;
     * timeouts always wait 2000 ms.
     */
    private static final int RETRY_DELAY_MS = 2000;

    /**
     * One client per service instance, reused by every query until fechar is called.
     */
    private final OkHttpClient httpClient;
    private final ObjectMapper objectMapper;

    public ReceitaWSService() {
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();

        this.objectMapper = new ObjectMapper();
        // Fields the DTO does not declare are ignored rather than failing the parse.
        this.objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Consulta dados de um CNPJ na Receita Federal
     *
     * @param cnpj CNPJ a ser consultado (com ou sem formatacao)
     * @return Dados do CNPJ
     * @throws ReceitaWSException Se houver erro na consulta
     */
    public ReceitaWSResponseDTO consultarCNPJ(String cnpj) throws ReceitaWSException {
        return consultarCNPJ(cnpj, 0);
    }

    /**
     * Consulta dados de um CNPJ com controle de tentativas
     */
    private ReceitaWSResponseDTO consultarCNPJ(String cnpj, int tentativa) throws ReceitaWSException {
        if (cnpj == null || cnpj.isEmpty()) {
            throw new ReceitaWSException("CNPJ não pode ser nulo ou vazio");
        }

        // Non-digits are removed, so "12.345.678/0001-90" becomes "12345678000190"; only the digit
        // count is checked, not the check digits.
        String cnpjLimpo = cnpj.replaceAll("[^0-9]", "");

        if (cnpjLimpo.length() != 14) {
            throw new ReceitaWSException("CNPJ deve conter 14 dígitos");
        }

        try {
            String url = BASE_URL + CNPJ_ENDPOINT + cnpjLimpo;

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("Accept", "application/json")
                    .addHeader("User-Agent", "Metre-PAF/1.0")
                    .build();

            Response response = httpClient.newCall(request).execute();

            // Verificar status HTTP
            if (!response.isSuccessful()) {
                if (response.code() == 429 && tentativa < MAX_RETRIES) {
                    // The unread response is closed before sleeping and retrying.
                    response.close();
                    Thread.sleep(RETRY_DELAY_MS * (tentativa + 1));
                    return consultarCNPJ(cnpj, tentativa + 1);
                }

                // Other error codes, and 429 once retries run out, end here with a message taken
                // from the body or the status code.
                String errorMessage = extrairMensagemErro(response);
                throw new ReceitaWSException(
                        String.format("Erro na consulta: %d - %s", response.code(), errorMessage)
                );
            }

            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new ReceitaWSException("Resposta da API está vazia");
            }

            String jsonResponse = responseBody.string();
            ReceitaWSResponseDTO cnpjData = objectMapper.readValue(jsonResponse, ReceitaWSResponseDTO.class);

            // The API can answer with a success status and still flag an error in the body.
            if (cnpjData.isErro()) {
                String mensagemErro = cnpjData.getMessage();
                if (mensagemErro == null || mensagemErro.isEmpty()) {
                    mensagemErro = "Erro desconhecido ao consultar CNPJ";
                }
                throw new ReceitaWSException(mensagemErro);
            }

            if (!cnpjData.isConsultaSucesso()) {
                throw new ReceitaWSException("Consulta não retornou dados válidos");
            }

            // A result without a name counts as incomplete and is rejected.
            if (cnpjData.getNome() == null || cnpjData.getNome().isEmpty()) {
                throw new ReceitaWSException("Dados incompletos retornados pela API");
            }

            return cnpjData;

        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers up the stack can still see the interruption.
            Thread.currentThread().interrupt();
            throw new ReceitaWSException("Consulta interrompida", e);

        } catch (IOException e) {
            // Jackson parse errors are also IOExceptions; since their message rarely mentions a
            // timeout, they are usually wrapped here as communication errors, not retried.
            if (tentativa < MAX_RETRIES && isTimeoutException(e)) {
                try {
                    Thread.sleep(RETRY_DELAY_MS);
                    return consultarCNPJ(cnpj, tentativa + 1);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new ReceitaWSException("Consulta interrompida", ie);
                }
            }
            throw new ReceitaWSException("Erro de comunicação com a API: " + e.getMessage(), e);

        } catch (Exception e) {
            // The ReceitaWSExceptions thrown inside the try land in this catch and are rethrown
            // unchanged, not wrapped again.
            if (e instanceof ReceitaWSException) {
                throw (ReceitaWSException) e;
            }
            throw new ReceitaWSException("Erro inesperado ao consultar CNPJ: " + e.getMessage(), e);
        }
    }

    /**
     * Verifica se a excecao e de timeout
     */
    private boolean isTimeoutException(IOException e) {
        String message = e.getMessage();
        if (message == null) {
            return false;
        }
        // Matching is on message text, case-insensitive; an exception with a null message is never
        // retried.
        return message.toLowerCase().contains("timeout") ||
                message.toLowerCase().contains("timed out");
    }

    /**
     * Extrai mensagem de erro da resposta
     */
    private String extrairMensagemErro(Response response) {
        // Prefers the DTO message when the body mentions "message", then the raw body; the
        // code-based text is used only when there is no body or reading it throws.
        try {
            ResponseBody errorBody = response.body();
            if (errorBody != null) {
                String errorJson = errorBody.string();

                if (errorJson.contains("message")) {
                    try {
                        ReceitaWSResponseDTO errorResponse = objectMapper.readValue(errorJson, ReceitaWSResponseDTO.class);
                        if (errorResponse.getMessage() != null) {
                            return errorResponse.getMessage();
                        }
                    } catch (Exception ignored) {}
                }
                return errorJson;
            }
        } catch (Exception ignored) {}

        return obterMensagemPorCodigoHTTP(response.code());
    }

    /**
     * Obtem mensagem de erro baseada no codigo HTTP
     */
    private String obterMensagemPorCodigoHTTP(int codigo) {
        // The 429 text repeats the limit of three requests per minute named in the class comment.
        switch (codigo) {
            case 400:
                return "CNPJ inválido ou malformado";
            case 404:
                return "CNPJ não encontrado na base da Receita Federal";
            case 429:
                return "Limite de requisições excedido (3 por minuto). Aguarde e tente novamente";
            case 500:
            case 502:
            case 503:
                return "Serviço temporariamente indisponível. Tente novamente em alguns minutos";
            case 504:
                return "Tempo de resposta excedido no servidor";
            default:
                return "Erro HTTP " + codigo;
        }
    }

    /**
     * Valida formato de CNPJ
     */
    public boolean validarFormatoCNPJ(String cnpj) {
        if (cnpj == null) {
            return false;
        }
        // Same normalization as the query, with no network call.
        String cnpjLimpo = cnpj.replaceAll("[^0-9]", "");
        return cnpjLimpo.length() == 14;
    }

    /**
     * Fecha o client HTTP
     */
    public void fechar() {
        if (httpClient != null) {
            // Shutting down the dispatcher's executor ends its threads, so this instance should
            // not make further calls after it.
            httpClient.dispatcher().executorService().shutdown();
            httpClient.connectionPool().evictAll();
        }
    }

    /**
     * Excecao customizada
     */
    public static class ReceitaWSException extends Exception {
        public ReceitaWSException(String message) {
            super(message);
        }

        public ReceitaWSException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
