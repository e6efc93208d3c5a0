/*
 * Sends PDF files to a printer chosen by name, with PDFBox turning the pages into a Java print
 * job. imprimir loads the document, finds the print service through findPrintService, prints and
 * then closes the document. testarImpressora runs the same path on a fixed test receipt under the
 * system directory.
 */
package com.obdanix.ECF.Util;

import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.PrinterResolution;
import javax.print.attribute.standard.Sides;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;

public class PrinterUtils {

    public static void testarImpressora(String nomeImpressora) throws PrinterException, PrinterException, IOException {
        new PrinterUtils();

        // Expects Comprovantes/COMPROVANTE_TESTE.pdf under DIR_SISTEMA; if that file is missing,
        // the load error lands in imprimir's logging catch and is not thrown to the caller.
        PrinterUtils.imprimir(new File(ControllerUtils.DIR_SISTEMA + "Comprovantes/COMPROVANTE_TESTE.pdf"), nomeImpressora);
    }

    /**
     * Any error other than a cancelled job is logged and not rethrown, so callers see normal
     * completion even though the signature declares PrinterException and IOException.
     */
    public static void imprimir(File file, String impressoraNome) throws PrinterException, IOException {
        try {
            // try-with-resources closes the PDF once job.print() returns or fails.
            try (PDDocument document = PDDocument.load(file)) {
                PrintService myPrintService = findPrintService(impressoraNome);
                PrinterJob job = PrinterJob.getPrinterJob();

                job.setPageable(new PDFPageable(document));
                job.setPrintService(myPrintService);

                PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
                aset.add(OrientationRequested.PORTRAIT);
                aset.add(MediaSizeName.INVOICE);
                aset.add(Sides.DUPLEX);
                aset.add(Chromaticity.MONOCHROME);
                aset.add(PrintQuality.HIGH);

                PrinterResolution pr = new PrinterResolution(100, 100, PrinterResolution.DPI);
                aset.add(pr);

                job.print();
            }
        } catch (PrinterAbortException pAbort) {
            /*Aqui vai tratar a exceção que o Windows gera quando o usuário Cancela a impressão*/
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * Find the specified print service
     */
    private static PrintService findPrintService(String printerName) {
        // Passing null for both flavor and attributes returns every installed service.
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        for (PrintService printService : printServices) {
            // Substring match on the trimmed service name: printerName "HP" selects "HP LaserJet".
            // With several matches the first in lookup order wins, and an empty name matches the
            // first service.
            if (printService.getName().trim().contains(printerName)) {
                return printService;
            }
        }

        // Reached when no service name contains printerName.
        return null;

    }
}
