package com.obdanix.ECF.db.dto;

import java.util.List;
import java.util.Map;

/**
 * Resposta do serviço de SQL. Uma consulta devolve rows (uma coluna -> valor por linha); uma
 * consulta escalar devolve scalarValue ou scalarList; uma atualização devolve affectedRows e, num
 * insert, generatedKey. Em falha, success é false e error traz a mensagem do servidor.
 */
public class SqlQueryResponse {

    private Boolean success;
    private String error;
    private List<Map<String, Object>> rows;
    private Object scalarValue;
    private List<Object> scalarList;
    private Integer affectedRows;
    private Object generatedKey;

    public Boolean getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }

    public Object getScalarValue() {
        return scalarValue;
    }

    public List<Object> getScalarList() {
        return scalarList;
    }

    public Integer getAffectedRows() {
        return affectedRows;
    }

    public Object getGeneratedKey() {
        return generatedKey;
    }
}
