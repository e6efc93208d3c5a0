/*
 * Checks BinaUtils.escutarPorta against a local socket that plays the caller-ID device, and
 * against a port with no listener.
 */
package com.obdanix.paf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class BinaUtilsTest {

    /** The caller-ID device sends "code,?,number" lines; the last one read becomes the message. */
    @Test
    void escutarPortaTurnsTheLastEventIntoAMessage() throws Exception {
        // Port 0 makes the system pick a free port.
        try (ServerSocket server = new ServerSocket(0)) {
            Thread device = new Thread(() -> {
                // One connection is accepted and closed after two lines, which ends the stream
                // escutarPorta reads.
                try (Socket s = server.accept(); PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
                    out.println("00,1,11999990000");
                    out.println("01,1,11999990000");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            device.start();
            String msg = new BinaUtils("127.0.0.1", String.valueOf(server.getLocalPort())).escutarPorta();
            // Joined so the writer thread has finished before the assertion.
            device.join();
            assertEquals("Atendendo: 11999990000", msg);
        }
    }

    @Test
    void escutarPortaAnswersEmptyWhenNothingListens() throws Exception {
        int port;
        // Opening and closing a server gives a free port that nothing listens on when escutarPorta
        // connects.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        assertEquals("", new BinaUtils("127.0.0.1", String.valueOf(port)).escutarPorta());
    }
}
