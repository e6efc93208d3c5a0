/*
 * Reads PRINTER_INFO_2 data from the spooler using the usual two-call pattern: ask for the needed
 * size with an empty buffer, allocate Memory of that size, call again to fill it, and then wrap
 * the buffer in structures. The single-printer lookup opens a handle and closes it in a finally
 * block, while the listing needs no handle and returns an empty array instead of null. Both go
 * through the library instance that PrinterStatusValidator holds.
 */
package com.obdanix.paf.util.printer;

import com.obdanix.paf.util.printer.WinspoolUpdate.WinspoolLib.PRINTER_INFO_2;
import com.sun.jna.Memory;
import com.sun.jna.platform.win32.WinNT.HANDLEByReference;
import com.sun.jna.ptr.IntByReference;

/**
 * Leitura das estruturas PRINTER_INFO_2 pelo spooler do Windows, com a biblioteca que
 * PrinterStatusValidator carrega.
 */
public class WinspoolUtil {

    /**
     * Fetched on each call, so nothing is cached in this class.
     */
    private static WinspoolUpdate.WinspoolLib winspool() {
        return PrinterStatusValidator.WINSPOOL_INSTANCE;
    }

    /**
     * Dados da impressora pelo nome, ou null quando ela não existe ou não pode ser aberta.
     */
    public static PRINTER_INFO_2 getPrinterInfo2(String nomeImpressora) {
        HANDLEByReference handle = new HANDLEByReference();
        if (!winspool().OpenPrinter(nomeImpressora, handle, null)) {
            return null;
        }
        try {
            IntByReference necessario = new IntByReference();
            // This probe call is expected to fail because there is no buffer, so its result is
            // ignored and only the size it reports is used.
            winspool().GetPrinter(handle.getValue(), 2, null, 0, necessario);
            // A size of zero means nothing can be read; the finally block still closes the handle.
            if (necessario.getValue() <= 0) {
                return null;
            }
            Memory memoria = new Memory(necessario.getValue());
            // necessario is both the buffer size passed in and the out parameter for the size.
            if (!winspool().GetPrinter(handle.getValue(), 2, memoria, necessario.getValue(), necessario)) {
                return null;
            }
            return new PRINTER_INFO_2(memoria);
        } finally {
            // Runs on every path once OpenPrinter has succeeded, including both early null
            // returns.
            winspool().ClosePrinter(handle.getValue());
        }
    }

    /**
     * Impressoras locais e conectadas.
     */
    public static PRINTER_INFO_2[] getPrinterInfo2() {
        // 2 | 4 = 6: local printers plus printer connections.
        int flags = WinspoolUpdate.WinspoolLib.PRINTER_ENUM_LOCAL | WinspoolUpdate.WinspoolLib.PRINTER_ENUM_CONNECTIONS;
        IntByReference necessario = new IntByReference();
        IntByReference quantidade = new IntByReference();
        winspool().EnumPrinters(flags, null, 2, null, 0, necessario, quantidade);
        if (necessario.getValue() <= 0) {
            return new PRINTER_INFO_2[0];
        }
        Memory memoria = new Memory(necessario.getValue());
        // A call that succeeds but reports zero printers also yields an empty array, never null.
        if (!winspool().EnumPrinters(flags, null, 2, memoria, necessario.getValue(), necessario, quantidade) || quantidade.getValue() == 0) {
            return new PRINTER_INFO_2[0];
        }
        PRINTER_INFO_2 primeira = new PRINTER_INFO_2(memoria);
        // Element 0 of the array is primeira itself, and the rest are read from the same buffer
        // one after another.
        return (PRINTER_INFO_2[]) primeira.toArray(quantidade.getValue());
    }
}
