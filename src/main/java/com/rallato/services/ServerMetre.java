/*
 * On construction, starts a daemon thread that listens on TCP port 3322 and serves one client at a
 * time. Each line starting with "{" is parsed into an ActionMetre. When the garcomPop integration
 * exists and is enabled, the order with that id is loaded and sent to atualizarStatus. For
 * "encerrar" it is sent unchanged, and for any other action it is sent after its status is set to
 * Recebendo. An error on one line is printed and the next line is read, while an error in binding
 * or accepting ends the server.
 */
package com.rallato.services;

import com.google.gson.Gson;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.obdanix.pojo.PedidoStatus;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Scanner;

public class ServerMetre {

    Thread threadSErver = null;
    ServerSocket server = null;

    public ServerMetre() {

	threadSErver = new Thread(() -> {
	    try {
		server = new ServerSocket(3322);
		System.out.println("Servidor iniciado na porta 3322");

		while (true) {
		    Socket cliente = server.accept();
		    System.out.println("Cliente conectado do IP " + cliente.getInetAddress().getHostAddress());
		    Scanner saida = new Scanner(cliente.getInputStream());
		    while (saida.hasNextLine()) {
			try {
			    String s = saida.nextLine();
			    if (s != null && s.startsWith("{")) {
				System.out.println(s);
				ActionMetre am = new Gson().fromJson(s, ActionMetre.class);

				if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
				    Pedido ped = SessaoController.defaultDao.pedidoService.getByID(am.getId_order(), new Pedido());
				    if (am.getAction().equalsIgnoreCase("encerrar")) {
					IntegracoesServices.garcomPop.atualizarStatus(ped);
					continue;
				    }

				    ped.setSitucao(PedidoStatus.Recebendo.getStatus());
				    IntegracoesServices.garcomPop.atualizarStatus(ped);

				}
			    }
			} catch (Exception e) {
			    e.printStackTrace();
			}
		    }
		    saida.close();
		    cliente.close();
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	});

	// As a daemon thread, the listener does not keep the JVM running after the rest of the
	// application exits.
	threadSErver.setDaemon(true);
	threadSErver.start();
    }
}
