/*
 * Polls a scale over a serial port in its own thread. run opens the port once, using the "porta"
 * entry of the "Balancas1" section in SessaoController.iniBalancas. It then sends command 5 every
 * 300 ms until running becomes false. shutdown, called from another thread, stops the loop, closes
 * the port and clears the static SerialComm.serialPort.
 */
package com.obdanix.paf.util.balanca;

import com.obdanix.controller.NovaBalancaController;
import com.obdanix.controller.SessaoController;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadBalanca extends Thread {

    /**
     * volatile makes sure a shutdown from another thread is seen by the polling loop.
     */
    public volatile boolean running = true;
    NovaBalancaController tf;
    SerialComm serial;
    public boolean executed = false;

    public ThreadBalanca(NovaBalancaController tf, SerialComm serial) {
        this.tf = tf;
        this.serial = serial;
    }

    public void shutdown() {
        running = false;
        serial.close();
        SerialComm.serialPort = null;
    }

    @Override
    public void run() {
        // run replaces the SerialComm passed to the constructor with a new one bound to tf.
        serial = new SerialComm(tf);
        while (serial != null && running) {
            if (serial != null) {
                try {
                    // executed stays false if execute throws, so opening the port is retried on
                    // the next pass.
                    if (!executed) {
                        serial.execute(SessaoController.iniBalancas.get("Balancas1", "porta"));
                        executed = true;
                    }
                    serial.enviaComando(5);
                    Thread.sleep(300);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    // interrupt() only sets this thread's flag. The next sleep then throws
                    // InterruptedException, which is logged, and the loop keeps running while
                    // running is true.
                    interrupt();
                } catch (IOException ex) {
                    interrupt();
                    Logger.getLogger(ThreadBalanca.class.getName()).log(Level.SEVERE, null, ex);
                } catch (InterruptedException ex) {
                    Logger.getLogger(ThreadBalanca.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                System.out.println("NULO");
            }
        }
    }

}
