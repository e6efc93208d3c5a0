package com.obdanix.controller.external;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Carregador de configurações do Safe2Pay a partir de arquivo properties.
 */
public class Safe2PayConfigLoader {

    private static final Logger LOG = Logger.getLogger(Safe2PayConfigLoader.class.getName());

    private static final String CONFIG_FILE = "safe2pay.properties";
    /**
     * Filled once by the static block, before any getter can run.
     */
    private static Properties properties;

    static {
        loadProperties();
    }

    /**
     * Carrega o arquivo de propriedades uma única vez.
     */
    private static void loadProperties() {
        properties = new Properties();

        try (InputStream input = Safe2PayConfigLoader.class.getClassLoader()
                .getResourceAsStream(CONFIG_FILE)) {

            // A missing resource is not an error: defaults are set and the method returns without
            // calling load.
            if (input == null) {
                LOG.log(Level.WARNING, "Arquivo {0} não encontrado. Usando valores padrão.", CONFIG_FILE);
                properties.setProperty("safe2pay.api.base", "http://localhost:8080/Metre-SG-3.3.F/api/safe2pay");
                properties.setProperty("safe2pay.http.timeout", "30000");
                return;
            }

            properties.load(input);
            LOG.log(Level.INFO, "Configurações Safe2Pay carregadas com sucesso de {0}", CONFIG_FILE);

        } catch (IOException ex) {
            // A failed read may leave some keys loaded before the defaults are set, and the
            // defaults overwrite those two keys.
            LOG.log(Level.SEVERE, "Erro ao carregar " + CONFIG_FILE, ex);
            properties.setProperty("safe2pay.api.base", "http://localhost:8080/Metre-SG-3.3.F/api/safe2pay");
            properties.setProperty("safe2pay.http.timeout", "30000");
        }
    }

    /**
     * Obtém a URL base da API Safe2Pay.
     */
    public static String getApiBase() {
        // Falls back to the same default when the key is absent from a file that did load.
        return properties.getProperty("safe2pay.api.base",
                "http://localhost:8080/Metre-SG-3.3.F/api/safe2pay");
    }

    /**
     * Obtém o timeout HTTP em milissegundos.
     */
    public static long getHttpTimeout() {
        try {
            // A value that cannot be parsed, such as "30s", falls back to 30000 instead of
            // failing.
            return Long.parseLong(properties.getProperty("safe2pay.http.timeout", "30000"));
        } catch (NumberFormatException e) {
            LOG.log(Level.WARNING, "Timeout inválido no arquivo de configuração. Usando padrão 30000ms");
            return 30000;
        }
    }

    /**
     * Constrói a URL completa para um endpoint específico.
     *
     * @param endpoint Caminho relativo
     * @return URL completa
     */
    public static String buildUrl(String endpoint) {
        // Joins base and endpoint with exactly one slash. For example, "a/" + "/x" and "a" + "x"
        // both become "a/x". A null endpoint throws NullPointerException.
        String base = getApiBase();
        // Garante que não haja barras duplicadas
        if (base.endsWith("/") && endpoint.startsWith("/")) {
            return base.substring(0, base.length() - 1) + endpoint;
        }
        if (!base.endsWith("/") && !endpoint.startsWith("/")) {
            return base + "/" + endpoint;
        }
        return base + endpoint;
    }
}
