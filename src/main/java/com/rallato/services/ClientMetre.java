package com.rallato.services;

import com.obdanix.conexao.Conexao;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Sends one action line (JSON such as {"action": "encerrar", "id_order": 10}) to the
 * ServerMetre listening on port 3322 of the server machine, the host of the database, which
 * passes it on to the waiter app integration. A server that cannot be reached is only logged.
 */
public class ClientMetre {

    private static final int PORTA = 3322;
    private static final int TEMPO_CONEXAO = 3000;

    public ClientMetre(String json) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(Conexao.ip, PORTA), TEMPO_CONEXAO);
            PrintWriter saida = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            saida.println(json);
        } catch (Exception e) {
            System.err.println("Não foi possível enviar ao servidor " + Conexao.ip + ":" + PORTA + " a ação " + json);
            e.printStackTrace();
        }
    }
}
