package com.obdanix.paf.util;

import java.math.BigInteger;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

/**
 * Reads RFID/NFC cards through a PC/SC reader.
 */
public class CardNfcUtils {

    /** PC/SC "get data" command that returns the card's UID. */
    private static final byte[] GET_UID = {(byte) 0xFF, (byte) 0xCA, 0x00, 0x00, 0x00};

    private static final long ESPERA_MS = 1000;

    /**
     * Waits up to a second for a card on the first reader and returns its number: the card UID
     * read as an unsigned number, kept to the range of an Integer. Returns null when there is no
     * reader, no card or the read fails; with no reader it first waits a second, so polling loops
     * do not spin.
     */
    public static Integer readCardNumber() {
        try {
            List<CardTerminal> terminais = TerminalFactory.getDefault().terminals().list();
            if (terminais.isEmpty()) {
                Thread.sleep(ESPERA_MS);
                return null;
            }
            CardTerminal terminal = terminais.get(0);
            if (!terminal.waitForCardPresent(ESPERA_MS)) {
                return null;
            }
            Card card = terminal.connect("*");
            try {
                ResponseAPDU resposta = card.getBasicChannel().transmit(new CommandAPDU(GET_UID));
                if (resposta.getSW() != 0x9000 || resposta.getData().length == 0) {
                    return null;
                }
                Integer numero = new BigInteger(1, resposta.getData()).intValue() & Integer.MAX_VALUE;
                terminal.waitForCardAbsent(ESPERA_MS);
                return numero;
            } finally {
                card.disconnect(false);
            }
        } catch (CardException | RuntimeException e) {
            sleep();
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(ESPERA_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

}
