/*
 * Opens a cash drawer by sending a command to a printer through the Java Print Service.
 * abrirGaveta maps a brand name to the EMarcaImpressora enum, picks that brand's command text and
 * sends it, encoded as Windows-1252, to the printer found by name. abrirGaveta2 sends a byte array
 * directly to a printer. Both public methods catch every exception and only print it.
 */
package com.obdanix.paf.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

public class GavetaUtils {

    public static void abrirGaveta(String nomeMarca, String nomeImpressora) {
        try {
            System.out.println("Abrir Gaveta: ");
            EMarcaImpressora marca = getMarca(nomeMarca);
            String comando = getComandoByMarca(marca);
            // An empty command is treated as unsupported, and the method stops here before any
            // printer lookup.
            if (comando.isEmpty()) {
                throw new Exception("Comando não implementado para esta MARCA de Impressora!");
            }
            enviarComando(nomeImpressora, comando);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void abrirGaveta2(String nome) {
        try {
            DocPrintJob dpj = carregaImpressora(nome).createPrintJob();

            DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
            byte[] epson = {};
            Doc doc = new SimpleDoc(epson, flavor, null);

            dpj.print(doc, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Brands without a case of their own fall through to the default text.
     */
    private static String getComandoByMarca(EMarcaImpressora marca) {
        String comando;
        switch (marca) {
            case ELGIN:
                System.out.println("ELGIN ...");
                comando = "";
                break;
            case EPSON:
                comando = "";
                break;
            case BEMATECH:
                comando = "";
                break;
            case DARUMA:
                comando = "";
                break;
            default:
                System.out.println("default...");
                comando = "Abrindo Gaveta \\n\\n\\n\\n\\n\\n\\n";
        }
        System.out.println("comando: " + comando);
        return comando;
    }

    /**
     * A printer that cannot be found is only reported on the console; no exception reaches the
     * caller.
     */
    private static void enviarComando(String nomeImpressora, String comando) throws Exception {
        PrintService service = carregaImpressora(nomeImpressora);
        if (service == null) {
            System.out.println("Impressora nao encontrada!");
        } else {
            DocPrintJob dpj = service.createPrintJob();

            // Windows-1252 fixes the bytes sent to the printer regardless of the platform's
            // default charset.
            InputStream stream = new ByteArrayInputStream(comando.getBytes("Windows-1252"));

            DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
            Doc doc = new SimpleDoc(stream, flavor, null);

            dpj.print(doc, null);
        }
    }

    /**
     * A null name selects the system default service, which may itself be null, and a blank name
     * throws. Otherwise names are compared trimmed and upper-cased, the last matching service
     * wins, and no match returns null.
     */
    private static PrintService carregaImpressora(String nomeImpressora) throws Exception {
        PrintService service = null;
        if (nomeImpressora == null) {
            service = PrintServiceLookup.lookupDefaultPrintService();
        } else {
            if (nomeImpressora.trim().isEmpty()) {
                throw new Exception("Nome da Impressora não informada!");
            }

            nomeImpressora = nomeImpressora.toUpperCase().trim();
            System.out.println("Impressora: " + nomeImpressora);
            PrintService services[] = PrintServiceLookup.lookupPrintServices(null, null);

            for (PrintService s : services) {
                if (s.getName().toUpperCase().trim().equals(nomeImpressora)) {
                    service = s;
                }
            }
        }
        return service;
    }

    private static EMarcaImpressora getMarca(String nomeMarca) throws Exception {
        try {
            System.out.println("Marca: " + nomeMarca);
            // Input such as " epson " becomes EPSON. A null or unknown name fails inside the try
            // and is rethrown as the same generic unsupported-brand exception.
            nomeMarca = nomeMarca.toUpperCase().trim();
            return EMarcaImpressora.valueOf(nomeMarca);
        } catch (Exception e) {
            throw new Exception("Comando não implementado para esta MARCA de Impressora!");
        }
    }

}
