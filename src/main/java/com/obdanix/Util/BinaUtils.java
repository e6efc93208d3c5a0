/*
 * Connects to a caller-ID device over TCP and turns its comma-separated event lines into
 * Portuguese status messages. `escutarPorta` blocks while reading lines until the peer closes the
 * stream, and then disconnects. Only the message built from the last line is returned.
 */
package com.obdanix.Util;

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
     * Throws NumberFormatException when `port` is not a decimal integer.
     */
    public BinaUtils(String ip, String port) throws NumberFormatException {

    	this.ip = ip;
    	this.port = Integer.parseInt(port);

    }

    public String escutarPorta(){
    	String retorno = "";
    	try {
				client = new Socket(ip,port);
				br = new BufferedReader(new InputStreamReader(client.getInputStream()));

				if(client.isConnected()) {
					System.out.println("Bina Conectada no IP: "+ip+":"+port);
				}else if(client.isClosed()) {
					System.out.println("Bina Desconectada no IP: "+ip+":"+port);
				}

				String line;
				while ((line = br.readLine()) != null) {
					// Field 0 is the event code and field 2 the number, so "01,x,5551234" yields
					// "Atendendo: 5551234". A line with fewer than three fields throws, and the
					// generic catch handles it.
					String[] str = line.split(",");
					retorno = str[2];
					switch (str[0]) {
					case "00":
						retorno = "Número Aguardando Atendimento:  "+retorno;
						break;
					case "01":
						retorno = "Atendendo: "+retorno;
						break;
					case "02":
						retorno = "Chamada com número "+retorno+" encerrada!";
						break;
					case "04":
						retorno = "Ligando para: "+retorno;
						break;
					default:
						retorno = "Evento não documentado: "+str[0];
						break;
					}
				}
				disconectarPorta();
		} catch (ConnectException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is empty if the connection is refused or no line arrives.
		return retorno;
    }

    /**
     * Closes the socket before its reader.
     */
    public void disconectarPorta() {
		try {
			if(client!=null) {
				try {
					this.client.close();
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
