package com.obdanix.paf.util.balanca;

import com.obdanix.controller.SessaoController;
import com.obdanix.controller.exceptions.SerialPortNotAvaibleException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Thread responsável por gerenciar a leitura contínua da balança em segundo
 * plano.
 */
public class ThreadBalancaBackground extends Thread {

    private volatile boolean running = true;
    private BalancaBackground serial;

    /**
     * Construtor da thread de leitura da balança
     *
     * @param balancaBackground Instância da balança background
     */
    public ThreadBalancaBackground(BalancaBackground balancaBackground) {
        this.serial = balancaBackground;
        this.setName("Balança Background");
    }

    /**
     * Desliga a thread
     *
     * - Sinaliza o loop para parar - Interrompe o sleep para não aguardar até o
     * fim - Fecha a conexão serial - Aguarda a thread terminar (com timeout)
     */
    public void shutdown() {
        // Volatile, so the reading thread sees the change without locking.
        running = false;   //  Sinaliza o loop para sair na proxima iteracao
        interrupt();       //  Interrompe o sleep/wait para sair imediatamente
        // Fecha a conexão serial com segurança
        if (serial != null) {
            serial.close();
            // Clears the shared static port so a later execute connects again.
            BalancaBackground.serialPort = null;
        }
        // Indica no display que a balança está indisponível
        SessaoController.pesoBalancaBackground.set("Balança Indisponível!");

        // Aguarda a thread terminar (máximo 500ms)
        try {
            // When shutdown is called from run itself on an error, this waits for its own thread
            // and returns after the full 500ms.
            join(500); 
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            System.err.println("Erro ao aguardar encerramento da thread: " + e.getMessage());
        }
    }

    @Override
    public void run() {
        // A new instance is made here, so the one passed to the constructor is never used for
        // reading.
        serial = new BalancaBackground();

        // execute runs on every pass, so each 100ms cycle connects and then requests the weight.
        while (running) {
            try {
                // Tenta conectar à porta serial
                serial.execute(SessaoController.iniBalancas.get("Balancas1", "porta"));
                // Envia comando para solicitar leitura do peso
                serial.enviaComando(5);
                // Aguarda 100ms antes da próxima leitura
                Thread.sleep(100);
            } catch (SerialPortNotAvaibleException e) {
                // Porta não disponível - provavelmente balança desconectada/desligada
                // Para a thread através do shutdown
                Logger.getLogger(ThreadBalancaBackground.class.getName())
                        .log(Level.SEVERE, "Porta Serial não disponível", e);
                // Since shutdown also interrupts this thread, any later sleep fails fast and the
                // loop ends.
                shutdown();
            } catch (IOException e) {
                // Erro de I/O com a balança
                Logger.getLogger(ThreadBalancaBackground.class.getName())
                        .log(Level.SEVERE, "Erro de I/O na balança", e);
                // Para a thread em caso de erro de I/O
                shutdown();
            } catch (InterruptedException e) {
                // Restores the flag that was cleared when the exception was thrown, then leaves
                // the loop, whether or not shutdown was called.
                Thread.currentThread().interrupt();
                break;
            } catch (NullPointerException e) {
                // Erro: algum objeto necessário não foi inicializado
                Logger.getLogger(ThreadBalancaBackground.class.getName())
                        .log(Level.SEVERE, "Erro: objeto nulo", e);
                // Para a thread em caso de erro crítico
                shutdown();
            } catch (Exception e) {
                // Outros erros inesperados
                Logger.getLogger(ThreadBalancaBackground.class.getName())
                        .log(Level.SEVERE, "Erro inesperado", e);
            }
        }

        System.out.println("Thread da balança encerrada com segurança.");
    }

}
