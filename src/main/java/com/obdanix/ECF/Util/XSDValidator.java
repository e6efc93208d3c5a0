package com.obdanix.ECF.Util;

import java.io.File;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

/**
 * Valida um XML contra um schema XSD guardado em ControllerUtils.DIR_AUTENTICADOS (por exemplo
 * ReducaoZ.xsd ou Estoque.xsd).
 */
public class XSDValidator {

    /**
     * True quando o XML segue o schema. Um XML fora do schema dá false, com o motivo no log; um
     * schema ou XML que não pode ser lido lança IOException.
     */
    public boolean validate(File xml, String xsd) throws IOException {
        try {
            SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            Schema schema = factory.newSchema(new File(ControllerUtils.DIR_AUTENTICADOS + xsd));
            Validator validator = schema.newValidator();
            validator.validate(new StreamSource(xml));
            return true;
        } catch (SAXException e) {
            LogUtils.error(e);
            return false;
        }
    }
}
