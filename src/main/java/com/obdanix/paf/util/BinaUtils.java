/*
 * Reads telephone call events from a TCP server and turns its comma-separated lines into status
 * messages, with field 0 as the event code and field 2 as the number.
 */
package com.obdanix.paf.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Socket;

public class BinaUtils {

    private String ip;
    private int port;
    private Socket client;
    private BufferedReader br;

    /**
     * The port text is parsed at once; a non-numeric value throws NumberFormatException to the
     * caller.
     */
    public BinaUtils(String ip, String port) throws NumberFormatException {
        this.ip = ip;
        this.port = Integer.parseInt(port);
    }

    /**
     * Blocks reading lines until the server closes the connection. Each line overwrites the
     * result, so only the last event's message is returned, for example 01,a,b gives Atendendo: b.
     * A refused connection returns an empty string.
     */
    public String escutarPorta() {
        String line;
        String retorno = "";
        try {
            client = new Socket(ip, port);
            br = new BufferedReader(new InputStreamReader(client.getInputStream()));
            String[] str;
            if (client.isConnected()) {
                System.out.println("Bina Conectada no IP: " + ip + ":" + port);
            } else if (client.isClosed()) {
                System.out.println("Bina Desconectada no IP: " + ip + ":" + port);
            }

            while ((line = br.readLine()) != null) {
                str = line.split(",");
                retorno = str[2];
                switch (str[0]) {
                    case "00": // Número aguardando atendimento
                        retorno = "Número Aguardando Atendimento:  " + retorno;
                        break;
                    case "01": // Atendendo
                        retorno = "Atendendo: " + retorno;
                        break;
                    case "02": // Encerrada
                        retorno = "Chamada com número " + retorno + " encerrada!";
                        break;
                    case "04": // Ligando para
                        retorno = "Ligando para: " + retorno;
                        break;
                    default:
                        // Unknown codes report the code, not the number.
                        retorno = "Evento não documentado: " + str[0];
                        break;
                }
            }
            disconectarPorta();
        } catch (ConnectException e) {
            return retorno;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retorno;
    }

    /**
     * Closes the socket, then the reader, and prints its message even when no socket was opened.
     */
    public void disconectarPorta() {
        try {
            if (client != null) {
                try {
                    client.close();
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            System.out.println("fechei o socket");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
