package com.obdanix.ECF.db.dto;

import java.util.Map;

/**
 * Pedido enviado ao serviço de SQL (POST em baseUrl + "/api/sql/exec"): o tipo da operação, o SQL
 * com parâmetros nomeados (":nome"), os valores desses parâmetros e, quando a resposta deve ser
 * mapeada, a classe da entidade ou o tipo do valor escalar esperado.
 */
public class SqlQueryRequest {

    private String type;
    private String sql;
    private Map<String, Object> parameters;
    private String entityClass;
    private String scalarType;

    public SqlQueryRequest(String type, String sql, Map<String, Object> parameters, String entityClass, String scalarType) {
        this.type = type;
        this.sql = sql;
        this.parameters = parameters;
        this.entityClass = entityClass;
        this.scalarType = scalarType;
    }
}
