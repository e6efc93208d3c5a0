/*
 * Records one transfer between two tables and their orders: the user and company involved,
 * separate date and time values, and the origin and destination table and order ids. Identity
 * rests only on id_transferencia, which the full constructor does not take, so an instance gets
 * its key later through setId_transferencia. equals and hashCode both read only that id, and
 * toString prints every field.
 */
package com.obdanix.ECF.model;

import java.util.Date;
import java.util.Objects;

public class Transferencia {
    
    /**
     * Takes every field except id_transferencia, which stays null until it is set.
     */
    public Transferencia(Integer id_usuario, Integer id_empresa, Date data, Date hora, Integer id_mesa_origem, Integer id_mesa_destino, Integer id_pedido_origem, Integer id_pedido_destino) {
        this.id_usuario = id_usuario;
        this.id_empresa = id_empresa;
        this.data = data;
        this.hora = hora;
        this.id_mesa_origem = id_mesa_origem;
        this.id_mesa_destino = id_mesa_destino;
        this.id_pedido_origem = id_pedido_origem;
        this.id_pedido_destino = id_pedido_destino;
    }
    
    public Transferencia() {
        
    }

    /**
     * Mixes only the id into a fixed seed. With a null id the result is 19*5 + 0 = 95. With id 7
     * it is 95 + 7 = 102.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 19 * hash + Objects.hashCode(this.id_transferencia);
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
        final Transferencia other = (Transferencia) obj;
        if (!Objects.equals(this.id_transferencia, other.id_transferencia)) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
        return "Transferencia{" + "id_transferencia=" + id_transferencia + ", id_usuario=" + id_usuario + ", id_empresa=" + id_empresa + ", data=" + data + ", hora=" + hora + ", id_mesa_origem=" + id_mesa_origem + ", id_mesa_destino=" + id_mesa_destino + ", id_pedido_origem=" + id_pedido_origem + ", id_pedido_destino=" + id_pedido_destino + '}';
    }

    public Integer getId_transferencia() {
        return id_transferencia;
    }

    /**
     * The id feeds hashCode, so changing it while the object is in a hash-based set or map leaves
     * the object under its old bucket.
     */
    public void setId_transferencia(Integer id_transferencia) {
        this.id_transferencia = id_transferencia;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public Date getHora() {
        return hora;
    }

    public void setHora(Date hora) {
        this.hora = hora;
    }

    public Integer getId_mesa_origem() {
        return id_mesa_origem;
    }

    public void setId_mesa_origem(Integer id_mesa_origem) {
        this.id_mesa_origem = id_mesa_origem;
    }

    public Integer getId_mesa_destino() {
        return id_mesa_destino;
    }

    public void setId_mesa_destino(Integer id_mesa_destino) {
        this.id_mesa_destino = id_mesa_destino;
    }

    public Integer getId_pedido_origem() {
        return id_pedido_origem;
    }

    public void setId_pedido_origem(Integer id_pedido_origem) {
        this.id_pedido_origem = id_pedido_origem;
    }

    public Integer getId_pedido_destino() {
        return id_pedido_destino;
    }

    public void setId_pedido_destino(Integer id_pedido_destino) {
        this.id_pedido_destino = id_pedido_destino;
    }
    
    private Integer id_transferencia;
    private Integer id_usuario;
    private Integer id_empresa;
    /**
     * Date and time are two separate Date objects. The getters and setters pass the references
     * through, so the caller and this object share the same instances.
     */
    private Date data;
    private Date hora;
    private Integer id_mesa_origem;
    private Integer id_mesa_destino;
    private Integer id_pedido_origem;
    private Integer id_pedido_destino;
   

    
}
