/*
 * Edits and reads values in an XML file laid out as root, header elements and field elements. The
 * constructor parses the file and keeps both the document and its root. alterarValor and lerValor
 * look for a header among the root's direct children and then a field inside it. gravaXML writes
 * the document held by this instance back out.
 */
package com.obdanix.ECF.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class XmlUtils {

    private final SAXBuilder construtor = new SAXBuilder();
    private Document documento;
    /**
     * Static, so building any XmlUtils replaces the root that every existing instance reads and
     * edits, while documento and gravaXML stay per instance.
     */
    static Element elemento;

    public XmlUtils(String diretorio) throws JDOMException, IOException {
        // impede a resolução de entidades e DTDs externos
        construtor.setFeature("http://xml.org/sax/features/external-general-entities", false);
        construtor.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        construtor.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        documento = construtor.build(diretorio);
        elemento = documento.getRootElement();
    }

    public void gravaXML(String diretorio) throws IOException {
        XMLOutputter xout = new XMLOutputter();
        FileWriter arquivo = new FileWriter(new File(diretorio));
        xout.output(documento, arquivo);
    }

    /**
     * Sets the field under every matching header; if a matching header has no such field, getChild
     * returns null and the call throws NullPointerException.
     */
    public void alterarValor(String cabecalho, String campo, String valor) {
        for (Iterator<Element> i = elemento.getChildren().iterator(); i.hasNext();) {
            Element galho = i.next();
            if (galho.getName().equals(cabecalho)) {
                galho.getChild(campo).setText(valor);
            }
        }
    }

    /**
     * With several matching headers the last one wins. Returns "" when no header matches and null
     * when the matching header lacks the field.
     */
    public String lerValor(String cabecalho, String campo) {
        String retorno = "";
        for (Iterator<Element> i = elemento.getChildren().iterator(); i.hasNext();) {
            Element galho = i.next();
            if (galho.getName().equals(cabecalho)) {
                retorno = galho.getChildText(campo);
            }
        }
        return retorno;
    }

}
