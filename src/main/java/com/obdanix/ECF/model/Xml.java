/*
 * Mutable holder for xml text together with id_xml, id_nota_saida and id_pedido. All four fields
 * are public and also have getters and setters.
 */
package com.obdanix.ECF.model;

import java.util.Objects;

public class Xml {

    public Integer id_xml;
    public Integer id_nota_saida;
    public String xml;
    public Integer id_pedido;

    public Xml() {
    }

    /**
     * Fills only id_nota_saida and xml; id_xml and id_pedido stay null until set.
     */
    public Xml(Integer id_nota_saida, String xml) {

        this.id_nota_saida = id_nota_saida;
        this.xml = xml;

    }

    @Override
    public int hashCode() {
        // hashCode and equals use the same three fields, so id_pedido never affects equality.
        // Because the fields are public, writing any of the three while the object sits in a
        // hash-based collection changes its hash.
        int hash = 3;
        hash = 37 * hash + Objects.hashCode(this.id_xml);
        hash = 37 * hash + Objects.hashCode(this.id_nota_saida);
        hash = 37 * hash + Objects.hashCode(this.xml);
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
        final Xml other = (Xml) obj;
        if (!Objects.equals(this.xml, other.xml)) {
            return false;
        }
        if (!Objects.equals(this.id_xml, other.id_xml)) {
            return false;
        }
        if (!Objects.equals(this.id_nota_saida, other.id_nota_saida)) {
            return false;
        }
        return true;
    }

    public Integer getId_xml() {
        return id_xml;
    }

    public Integer getId_nota_saida() {
        return id_nota_saida;
    }

    public String getXml() {
        return xml;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public void setId_xml(Integer id_xml) {
        this.id_xml = id_xml;
    }

    public void setId_nota_saida(Integer id_nota_saida) {
        this.id_nota_saida = id_nota_saida;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

}
