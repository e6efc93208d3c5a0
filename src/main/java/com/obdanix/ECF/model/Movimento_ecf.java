/*
 * Holds one movement record as a mutable bean with an id_movimento_ecf, an id_identificacao_ecf, a
 * date and a type string. equals, hashCode and toString all use exactly these four fields. Two
 * instances whose four values match, including matching nulls, therefore compare equal and hash
 * alike.
 */
package com.obdanix.ECF.model;

import java.util.Date;
import java.util.Objects;

public class Movimento_ecf {
    
    private Integer id_movimento_ecf;
    private Integer id_identificacao_ecf;
    private Date dt_movimento;
    private String tipo_movimento;
    private Boolean sistema;

    public Boolean getSistema() {
        return true;
    }

    public void setSistema(Boolean sistema) {
        this.sistema = sistema;
    }
    
    public Movimento_ecf(){
        
    }

    /**
     * Leaves id_movimento_ecf null, so two instances built here before an id is set compare equal
     * whenever the other three fields match.
     */
    public Movimento_ecf(Integer id_identificacao_ecf, Date dt_movimento, String tipo_movimento) {
        this.id_identificacao_ecf = id_identificacao_ecf;
        this.dt_movimento = dt_movimento;
        this.tipo_movimento = tipo_movimento;
    }

    @Override
    public String toString() {
        return "Movimento_ecf{" + "id_movimento_ecf=" + id_movimento_ecf + ", id_identificacao_ecf=" + id_identificacao_ecf + ", dt_movimento=" + dt_movimento + ", tipo_movimento=" + tipo_movimento + '}';
    }

    @Override
    public int hashCode() {
        // With all four fields null, each Objects.hashCode term is 0, giving 5 × 37^4 = 9370805.
        // On real values the int arithmetic wraps silently on overflow, which does not harm
        // hashing.
        int hash = 5;
        hash = 37 * hash + Objects.hashCode(this.id_movimento_ecf);
        hash = 37 * hash + Objects.hashCode(this.id_identificacao_ecf);
        hash = 37 * hash + Objects.hashCode(this.dt_movimento);
        hash = 37 * hash + Objects.hashCode(this.tipo_movimento);
        return hash;
    }
    
    @Override
    public boolean equals(Object obj) {
        if(this == obj){
            return true;
        }
        if(obj == null){
            return false;
        }
        // Comparing exact classes rather than using instanceof means a subclass instance never
        // equals a Movimento_ecf, which keeps equals symmetric.
        if(getClass() != obj.getClass()){
            return false;
        }
        final Movimento_ecf other = (Movimento_ecf) obj;
        if(!Objects.equals(this.tipo_movimento, other.tipo_movimento)){
            return false;
        }
        if(!Objects.equals(this.id_movimento_ecf, other.id_movimento_ecf)){
            return false;
        }
        if(!Objects.equals(this.id_identificacao_ecf, other.id_identificacao_ecf)){
            return false;
        }
        // Date.equals compares the millisecond instant. setDt_movimento, or a change to the shared
        // Date object itself, alters both equality and the hash, so an instance should not be
        // changed while it sits in a hash-based collection.
        if(!Objects.equals(this.dt_movimento, other.dt_movimento)){
            return false;
        }
        return true;
    }
    
    public Integer getId_movimento_ecf() {
        return id_movimento_ecf;
    }

    public void setId_movimento_ecf(Integer id_movimento_ecf) {
        this.id_movimento_ecf = id_movimento_ecf;
    }

    public Integer getId_identificacao_ecf() {
        return id_identificacao_ecf;
    }

    public void setId_identificacao_ecf(Integer id_identificacao_ecf) {
        this.id_identificacao_ecf = id_identificacao_ecf;
    }

    public Date getDt_movimento() {
        return dt_movimento;
    }

    public void setDt_movimento(Date dt_movimento) {
        this.dt_movimento = dt_movimento;
    }

    public String getTipo_movimento() {
        return tipo_movimento;
    }

    public void setTipo_movimento(String tipo_movimento) {
        this.tipo_movimento = tipo_movimento;
    }
}
