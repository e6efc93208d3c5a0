/*
 * Declares the JNA binding for the spooler calls and the native PRINTER_INFO_2 layout that
 * WinspoolUtil reads. The usual sequence is OpenPrinter to get a handle, GetPrinter at level 2
 * called twice (first to learn the buffer size, then to fill it), and ClosePrinter; EnumPrinters
 * lists printers without any handle. The structure's fields must keep the declared order and Java
 * types, because JNA lays them out in memory by FieldOrder, and any mismatch shifts every later
 * field.
 */
package com.obdanix.paf.util.printer;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.WinNT.HANDLE;
import com.sun.jna.platform.win32.WinNT.HANDLEByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;

/**
 * Mapeamento JNA das funções do spooler do Windows (winspool) usadas para ler o estado das
 * impressoras. A biblioteca é carregada por PrinterStatusValidator.
 */
public class WinspoolUpdate {

    public interface WinspoolLib extends StdCallLibrary {

        /**
         * The flags combine with OR: PRINTER_ENUM_LOCAL | PRINTER_ENUM_CONNECTIONS is 2 | 4 = 6,
         * which selects local and connected printers.
         */
        int PRINTER_ENUM_LOCAL = 0x00000002;
        int PRINTER_ENUM_CONNECTIONS = 0x00000004;

        /**
         * The opened handle comes back through phPrinter; WinspoolUtil passes null as pDefault.
         */
        boolean OpenPrinter(String pPrinterName, HANDLEByReference phPrinter, Pointer pDefault);

        /**
         * Level 2 selects PRINTER_INFO_2; with a null buffer and cbBuf 0 the call only reports the
         * size it needs through pcbNeeded.
         */
        boolean GetPrinter(HANDLE hPrinter, int Level, Pointer pPrinter, int cbBuf, IntByReference pcbNeeded);

        /**
         * pcReturned receives how many structures were written into the buffer.
         */
        boolean EnumPrinters(int Flags, String Name, int Level, Pointer pPrinterEnum, int cbBuf, IntByReference pcbNeeded, IntByReference pcReturned);

        /**
         * Every handle that OpenPrinter returns has to be released here.
         */
        boolean ClosePrinter(HANDLE hPrinter);

        /**
         * Estrutura PRINTER_INFO_2 do Windows: dados e estado (Status, bits PRINTER_STATUS_*) de
         * uma impressora.
         */
        @Structure.FieldOrder({"pServerName", "pPrinterName", "pShareName", "pPortName", "pDriverName", "pComment",
            "pLocation", "pDevMode", "pSepFile", "pPrintProcessor", "pDatatype", "pParameters", "pSecurityDescriptor",
            "Attributes", "Priority", "DefaultPriority", "StartTime", "UntilTime", "Status", "cJobs", "AveragePPM"})
        class PRINTER_INFO_2 extends Structure {

            // String fields are read from native string pointers when the structure is read.
            public String pServerName;
            public String pPrinterName;
            public String pShareName;
            public String pPortName;
            public String pDriverName;
            public String pComment;
            public String pLocation;
            // Kept as raw pointers; this structure does not read the data they point to.
            public Pointer pDevMode;
            public String pSepFile;
            public String pPrintProcessor;
            public String pDatatype;
            public String pParameters;
            public Pointer pSecurityDescriptor;
            public int Attributes;
            public int Priority;
            public int DefaultPriority;
            public int StartTime;
            public int UntilTime;
            // A bitmask of status flags; PrinterStatus.fromCode recognises it only when a single
            // flag, or none, is set.
            public int Status;
            public int cJobs;
            public int AveragePPM;

            public PRINTER_INFO_2() {
                super();
            }

            // read() copies the native memory into the Java fields right away; without it every
            // field would keep its default value.
            public PRINTER_INFO_2(Pointer memoria) {
                super(memoria);
                read();
            }
        }
    }
}
