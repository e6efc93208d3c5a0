/*
 * Maps one Windows spooler status value to a Portuguese description for display. Every constant
 * except READY carries a distinct single bit, and READY carries zero, meaning that no status bit
 * is set. fromCode compares the whole value for an exact match, so callers that get a combined
 * status must handle the null it returns.
 */
package com.obdanix.paf.util.printer;

/**
 * Códigos de estado do spooler do Windows (campo Status de PRINTER_INFO_2), com a descrição de
 * cada um.
 */
public enum PrinterStatus {

    /**
     * Code 0 means no status bit is set, so fromCode(0) returns this constant.
     */
    PRINTER_STATUS_READY(0x0, "Pronta"),
    PRINTER_STATUS_PAUSED(0x1, "Pausada"),
    PRINTER_STATUS_ERROR(0x2, "Erro"),
    PRINTER_STATUS_PENDING_DELETION(0x4, "Aguardando exclusão"),
    PRINTER_STATUS_PAPER_JAM(0x8, "Papel atolado"),
    PRINTER_STATUS_PAPER_OUT(0x10, "Sem papel"),
    PRINTER_STATUS_MANUAL_FEED(0x20, "Aguardando alimentação manual"),
    PRINTER_STATUS_PAPER_PROBLEM(0x40, "Problema no papel"),
    PRINTER_STATUS_OFFLINE(0x80, "Offline"),
    PRINTER_STATUS_IO_ACTIVE(0x100, "E/S ativa"),
    PRINTER_STATUS_BUSY(0x200, "Ocupada"),
    PRINTER_STATUS_PRINTING(0x400, "Imprimindo"),
    PRINTER_STATUS_OUTPUT_BIN_FULL(0x800, "Bandeja de saída cheia"),
    PRINTER_STATUS_NOT_AVAILABLE(0x1000, "Não disponível"),
    PRINTER_STATUS_WAITING(0x2000, "Aguardando"),
    PRINTER_STATUS_PROCESSING(0x4000, "Processando"),
    PRINTER_STATUS_INITIALIZING(0x8000, "Inicializando"),
    PRINTER_STATUS_WARMING_UP(0x10000, "Aquecendo"),
    PRINTER_STATUS_TONER_LOW(0x20000, "Toner baixo"),
    PRINTER_STATUS_NO_TONER(0x40000, "Sem toner"),
    PRINTER_STATUS_PAGE_PUNT(0x80000, "Não pode imprimir a página atual"),
    PRINTER_STATUS_USER_INTERVENTION(0x100000, "Requer intervenção do usuário"),
    PRINTER_STATUS_OUT_OF_MEMORY(0x200000, "Sem memória"),
    PRINTER_STATUS_DOOR_OPEN(0x400000, "Tampa aberta"),
    PRINTER_STATUS_SERVER_UNKNOWN(0x800000, "Estado do servidor desconhecido"),
    PRINTER_STATUS_POWER_SAVE(0x1000000, "Economia de energia");

    /**
     * Read only by fromCode; there is no getter for the code.
     */
    private final int code;
    private final String description;

    /**
     * Constants are built only from the list above, so each code and description is fixed.
     */
    PrinterStatus(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Plain text meant for showing to the user; it has no formatting.
     */
    public String getDescription() {
        return description;
    }

    /**
     * O estado de código igual ao informado, ou null quando nenhum tem esse código (por exemplo
     * quando vários bits estão ligados ao mesmo tempo).
     */
    public static PrinterStatus fromCode(int code) {
        // Linear scan over all 26 constants; the codes are unique, so at most one can match.
        for (PrinterStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        // Reached for any value that is not exactly one listed code, including negative values and
        // unlisted bits.
        return null;
    }
}
