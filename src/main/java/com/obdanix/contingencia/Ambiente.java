package com.obdanix.contingencia;

import com.obdanix.ECF.Pojo.Parametro;
import com.obdanix.controller.SessaoController;

/** Qual banco local esta aplicacao esta olhando. */
public enum Ambiente {

    /**
     * The schema goes into the local file name, so each environment keeps its own sqlite file and
     * the two never mix data.
     */
    PRODUCAO("Produção", "chef"),
    HOMOLOGACAO("Homologação", "mydata");

    public final String titulo;
    public final String schema; // entra no nome do arquivo local

    Ambiente(String titulo, String schema) {
        this.titulo = titulo;
        this.schema = schema;
    }

    /** Nome do arquivo sqlite local, marcado com o ambiente */
    public String arquivo() {
        return "contingencia-" + schema + ".sqlite";
    }

    /**
     * Anything other than the exact text "Homologação", including null, falls back to PRODUCAO.
     */
    public static Ambiente atual() {
        return "Homologação".equals(SessaoController.tipoSistema)
                ? HOMOLOGACAO : PRODUCAO;
    }

    /** host e porta do ambiente, lidos do Parametro (null se faltar algum) */
    public String[] hostPorta(Parametro p) {
        if (p == null) return null;
        // HOMOLOGACAO reads the "Referencia" host and port fields; PRODUCAO reads the main server
        // fields.
        boolean referencia = this == HOMOLOGACAO;
        String host = referencia ? p.getIpServidorReferencia() : p.getIp_server();
        String porta = referencia ? p.getPort_serverReferencia() : p.getPort_server();
        // A missing or blank host or port returns null, which callers read as "nothing configured,
        // don't test the connection".
        if (host == null || host.trim().isEmpty() || porta == null || porta.trim().isEmpty()) return null;
        return new String[]{host.trim(), porta.trim()};
    }
}
