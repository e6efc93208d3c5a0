/*
 * Data holder recording a table name, a change date and a company id, plus an optional id and
 * exclusion flag. The only constructor takes three arguments, so no instance can be created
 * without them.
 */
package com.obdanix.ECF.model;

import java.util.Date;
import java.util.Objects;

public class Auditoria_fiscal {

    private Integer id_auditoria_fiscal;
    private String tabela;
    private Date dt_alteracao;
    private Integer id_empresa;
    private Boolean exclusao;

    /**
     * id_auditoria_fiscal and exclusao start as null and are set only through their setters.
     */
    public Auditoria_fiscal(String tabela, Date dt_alteracao, Integer id_empresa) {
        this.tabela = tabela;
        this.dt_alteracao = dt_alteracao;
        this.id_empresa = id_empresa;
    }

    @Override
    public int hashCode() {
        // Combines id, table, date and company with multiplier 67; a fresh object from the
        // constructor has a null id, which adds 0 at that step.
        int hash = 3;
        hash = 67 * hash + Objects.hashCode(this.id_auditoria_fiscal);
        hash = 67 * hash + Objects.hashCode(this.tabela);
        hash = 67 * hash + Objects.hashCode(this.dt_alteracao);
        hash = 67 * hash + Objects.hashCode(this.id_empresa);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Auditoria_fiscal other = (Auditoria_fiscal) obj;
        if (!Objects.equals(this.tabela, other.tabela)) {
            return false;
        }
        if (!Objects.equals(this.id_auditoria_fiscal, other.id_auditoria_fiscal)) {
            return false;
        }
        if (!Objects.equals(this.dt_alteracao, other.dt_alteracao)) {
            return false;
        }
        if (!Objects.equals(this.id_empresa, other.id_empresa)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Leaves out exclusao.
        return "Auditoria_fiscal{" + "id_auditoria_fiscal=" + id_auditoria_fiscal + ", tabela=" + tabela + ", dt_alteracao=" + dt_alteracao + ", id_empresa=" + id_empresa + '}';
    }

    public Integer getId_auditoria_fiscal() {
        return id_auditoria_fiscal;
    }

    public void setId_auditoria_fiscal(Integer id_auditoria_fiscal) {
        this.id_auditoria_fiscal = id_auditoria_fiscal;
    }

    public String getTabela() {
        return tabela;
    }

    public void setTabela(String tabela) {
        this.tabela = tabela;
    }

    public Date getDt_alteracao() {
        return dt_alteracao;
    }

    public void setDt_alteracao(Date dt_alteracao) {
        // Stores the given Date object itself, and getDt_alteracao returns that same reference.
        this.dt_alteracao = dt_alteracao;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Boolean getExclusao() {
        return exclusao;
    }

    public void setExclusao(Boolean exclusao) {
        this.exclusao = exclusao;
    }

}
