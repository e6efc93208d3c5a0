/*
 * Runs the table screen's background work: a daemon timer that periodically reloads the table list
 * off the UI thread and passes it to the controller's UI builder, and, when the company parameter
 * enables an NFC reader, a polling thread that turns a read card number into a table selection.
 * Both loops share the volatile threadsSuspended flag, so suspending only skips their work while
 * the threads stay alive. stopThreads cancels the timer, interrupts the reader and clears both
 * references, so a later startThreads builds them anew.
 */
package com.obdanix.controller.mesa.thread;

import com.obdanix.ECF.model.Mesa;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.mesa.MesaController;
import com.obdanix.controller.mesa.cache.MesaCacheManager;
import com.obdanix.paf.util.CardNfcUtils;
import com.obdanix.paf.util.Mensagem;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.concurrent.Task;

/**
 * Gerencia todas as threads de background do MesaController para otimização de performance
 */
public class MesaThreadManager {
    
    private final MesaController controller;
    private final MesaCacheManager cacheManager;
    private Timer unifiedTimer;
    private Thread nfcThread;
    /**
     * Written from the FX thread (suspend/resume) and read by the timer and NFC threads, hence
     * volatile.
     */
    public volatile boolean threadsSuspended = false;
    
    public MesaThreadManager(MesaController controller, MesaCacheManager cacheManager) {
        this.controller = controller;
        this.cacheManager = cacheManager;
    }
    
    /**
     * Inicia todas as threads otimizadas
     */
    public void startThreads() {
        // Cleared first so the timer's immediate first run, at delay 0, is not skipped after an
        // earlier stopThreads.
        threadsSuspended = false;
        startOptimizedThreads();
        startNFCThread();
    }
    
    /**
     * Inicia threads otimizadas com timer unificado
     */
    private void startOptimizedThreads() {
        // The null check keeps repeated starts from stacking timers; a cancelled Timer cannot be
        // rescheduled, which is why stopThreads nulls it.
        if (unifiedTimer == null) {
            unifiedTimer = new Timer("Mesa-UpdateTimer", true);
            unifiedTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (!threadsSuspended) {
                        loadMesasAsync();
                    }
                }
            }, 0, getTimeoutMesas());
        }
    }
    
    /**
     * Carrega mesas de forma assíncrona para evitar bloqueio da UI
     */
    public void loadMesasAsync() {
        Task<List<Mesa>> task = new Task<List<Mesa>>() {
            @Override
            protected List<Mesa> call() throws Exception {
                return SessaoController.defaultDao.mesaDao.listarMesas();
            }
        };
        
        task.setOnSucceeded(e -> {
            List<Mesa> mesas = task.getValue();
            Platform.runLater(() -> controller.getUIBuilder().processLoadedMesas(mesas));
        });
        
        task.setOnFailed(e -> {
            Platform.runLater(() -> 
                Mensagem.mensagemErro("Erro ao carregar mesas: " + task.getException().getMessage())
            );
        });
        
        // Each call gets its own daemon thread, so a timer tick does not wait for an earlier load
        // to finish.
        Thread loadThread = new Thread(task);
        loadThread.setDaemon(true);
        loadThread.start();
    }
    
    /**
     * Inicia thread NFC otimizada
     */
    private void startNFCThread() {
        // The reader thread is created only once per start, and only when the parameter is on.
        if (SessaoController.parametroEmpresaLogado.getNfc_reader() && nfcThread == null) {
            Task<Void> nfcTask = new Task<Void>() {
                @Override
                protected Void call() throws Exception {
                    while (!isCancelled()) {
                        if (!threadsSuspended) {
                            // A card read suspends both loops, so reloads and further reads pause
                            // until resumeThreads is called.
                            Integer numero = CardNfcUtils.readCardNumber();
                            if (numero != null) {
                                Platform.runLater(() -> {
                                    System.out.println("Número RF ID: " + numero);
                                    suspendThreads();
                                    controller.getBusinessLogic().selecionarMesa(numero.toString());
                                });
                            }
                        }
                        // The one-second sleep also happens while suspended; an interrupt from
                        // stopThreads ends the loop through InterruptedException.
                        Thread.sleep(1000);
                    }
                    return null;
                }
            };
            
            nfcThread = new Thread(nfcTask);
            nfcThread.setName("Thread-NFC-Optimized");
            nfcThread.setDaemon(true);
            nfcThread.start();
        }
    }
    
    /**
     * Obtém timeout configurado para mesas
     */
    private Integer getTimeoutMesas() {
        Integer timeout = SessaoController.parametroEmpresaLogado.getTimeout_mesas();
        // Example: null or 5000 becomes 10000, while 15000 is kept.
        if (timeout == null || timeout < 10000) {
            timeout = 10000; // Mínimo de 10 segundos
        }
        return timeout;
    }
    
    /**
     * Suspende as threads temporariamente
     */
    public void suspendThreads() {
        threadsSuspended = true;
    }
    
    /**
     * Retoma as threads suspensas
     */
    public void resumeThreads() {
        threadsSuspended = false;
        System.out.println("Threads retomadas");
    }
    
    /**
     * Para todas as threads
     */
    public void stopThreads() {
        threadsSuspended = true;
        if (unifiedTimer != null) {
            unifiedTimer.cancel();
            unifiedTimer = null;
        }
        if (nfcThread != null) {
            nfcThread.interrupt();
            nfcThread = null;
        }
    }
    
    /**
     * Verifica se as threads estão suspensas
     */
    public boolean isThreadsSuspended() {
        return threadsSuspended;
    }
}
