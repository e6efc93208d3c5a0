/*
 * Drives an access turnstile configured in the "Catraca" section of the ini settings. liberarConta
 * pads the number, returns an empty string when the turnstile is disabled, and then picks a path
 * by the configured brand. For TopData it sends a one-line text command over a TCP socket and maps
 * the semicolon-separated reply to a status message; for Galileo it updates the device through
 * ConexaoGalileo. buscarContas sends a listing command over the same socket protocol and splits
 * one field of the reply into account numbers. Failures are logged, printed or shown in a Swing
 * dialog, and become empty or message results instead of exceptions.
 */
package com.rallato.services;

import com.obdanix.ECF.Util.OFile;
import com.obdanix.conexao.ConexaoGalileo;
import com.obdanix.paf.util.OUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Socket;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class CatracaService {

    /**
     * A single logger is shared by every method here and is also handed to ConexaoGalileo.
     */
    static final Logger logger = LogManager.getLogger(CatracaService.class.getName());

    /**
     * Returns "Sucesso", "Inexistente", an error text or the device's raw reply. It returns ""
     * when the turnstile is disabled, when its settings cannot be read, or when the brand is
     * neither TopData nor Galileo. A true liberar unlocks and a false one blocks.
     */
    public static String liberarConta(String numero, Boolean liberar) {
        String retorno = "";

        try {
            // Padding runs before the enabled check. If the "zero" setting cannot be read or
            // padding throws, the error is only logged and the number is used as given.
            numero = OUtils.completaComZerosEsquerda(numero, OFile.iniConfig.get("Catraca", "zero", Integer.class));
        } catch (Exception e) {
            logger.error(e);
        }

        try {
            // Only the exact text "0" disables the turnstile. Any exception while reading the
            // setting is also treated as disabled and gives "".
            if (OFile.iniConfig.get("Catraca", "habilitada").equalsIgnoreCase("0")) {
                return "";
            }
        } catch (Exception e) {
            logger.error(e);
            System.out.println("Erro ao carregar configurações catraca!");
            return "";
        }

        // Brand names are compared ignoring case, so "topdata" also selects TopData. An unknown
        // brand falls through to the empty result.
        if (OFile.iniConfig.get("Catraca", "marca").equalsIgnoreCase("TopData")) {
            logger.info((liberar ? "Liberar" : "Bloquear") + " catraca TopData para o número: " + numero);
            // retorno goes in as "" and is what comes back when the device closes the connection
            // without sending a line.
            return liberarCatracaTopData(numero, liberar, retorno);
        } else if (OFile.iniConfig.get("Catraca", "marca").equalsIgnoreCase("Galileo")) {
            logger.info((liberar ? "Liberar" : "Bloquear") + " catraca Galileo para o número: " + numero);
            return liberarCatracaGalileo(numero, liberar);
        }
        return "";
    }

    /**
     * Returns "Sucesso" when con.update gives a count above zero and "Inexistente" when it gives
     * zero or less. An SQLException becomes a message asking to check the connection settings. The
     * ip and porta settings are passed as strings.
     */
    private static String liberarCatracaGalileo(String numero, Boolean liberar) {
        ConexaoGalileo con = new ConexaoGalileo(OFile.iniConfig.get("Catraca", "ip", String.class), OFile.iniConfig.get("Catraca", "porta", String.class), logger);
        logger.info("Enviando comanda para o ip " + OFile.iniConfig.get("Catraca", "ip", String.class) + " porta " + OFile.iniConfig.get("Catraca", "porta", String.class));

        try {
            String retorno = con.update(numero, liberar) > 0 ? "Sucesso" : "Inexistente";
            logger.info("Retorno da catraca Galileo " + retorno);
            return retorno;
        } catch (SQLException e) {
            logger.error(e);
            e.printStackTrace();
            return "Erro. Verifique a configuração da conexão da catraca!";
        }
    }

    /**
     * Opens a new socket on each call and sends "SIER;BLC;<numero>;<flag>" followed by a newline,
     * with flag 0 to unlock and 1 to block. It then reads exactly one reply line. A refused
     * connection is only logged and printed. Other I/O or unexpected errors also open a Swing
     * dialog, and the incoming retorno is returned.
     */
    private static String liberarCatracaTopData(String numero, Boolean liberar, String retorno) {
        try {
            //Instancia um socket para enviar comandos para a catraca no ip e porta configurados
            Socket clienteSocket = new Socket(OFile.iniConfig.get("Catraca", "ip", String.class),
                    Integer.parseInt(OFile.iniConfig.get("Catraca", "porta", String.class)));

            //Instancia um buffer de leitura para ler a
            //respostas enviadas pelo servidor através do socket
            BufferedReader responsavelReceberDados = new BufferedReader(new InputStreamReader(clienteSocket.getInputStream()));

            //Instancia um objeto da classe DataOutputStream, utilizado para enviar
            //dados para o servidor através do socket passando pelo método
            //getOutputStream
            DataOutputStream responsavelEnviarDados = new DataOutputStream(clienteSocket.getOutputStream());

            //Imprime na tela
            System.out.println("String comando catraca " + "SIER;BLC;" + numero + ";" + (liberar ? "0" : "1") + '\n');
            logger.info("Enviando comanda para o ip " + clienteSocket.getInetAddress() + " porta " + clienteSocket.getPort());
            logger.info("comando: " + "SIER;BLC;" + numero + ";" + (liberar ? "0" : "1"));
            //Envia a String criada através do buffer responsavelEnviarDados ao servidor
            responsavelEnviarDados.writeBytes("SIER;BLC;" + numero + ";" + (liberar ? "0" : "1") + '\n');

            //Lê a resposta enviada pelo servidor
            
            
            String respostaDoServidor = responsavelReceberDados.readLine();
            
            logger.info("Resposta da Catraca " +  respostaDoServidor);

        try{
            String[] respostaDividida;
            // A null reply means the device closed the stream before sending a line, so retorno
            // keeps its incoming value.
            if (respostaDoServidor != null) {
                respostaDividida = respostaDoServidor.split(";");
                
                
                // An "EI!" reply is not echoed to the console, but it is still split and checked
                // below. Since it has fewer than five fields, it is returned as it is.
                if (!respostaDoServidor.equals("EI!")) {
                    System.out.println("Resposta catraca: " + respostaDoServidor);
                }
                 for(String s : respostaDividida) {
                 System.out.println(s);
                }

                  // The status code is the fifth field. For a reply "a;b;c;d;101" the code is 101
                  // and the result is "Inexistente". Code 0 gives success, 102 gives retry, 103
                  // gives command error, and any other code gives unknown error.
                  if(respostaDividida.length >= 5)
                  {
                      if (respostaDividida[4].equalsIgnoreCase("0")) {
                    retorno = "Sucesso";
                } else if (respostaDividida[4].equalsIgnoreCase("101")) {
                    retorno = "Inexistente";
                } else if (respostaDividida[4].equalsIgnoreCase("102")) {
                    retorno = "Erro. Tente Novamente";
                } else if (respostaDividida[4].equalsIgnoreCase("103")) {
                    retorno = "Erro de Comando";
                } else {
                    retorno = "Erro desconhecido";

                }
                  }else{
                      // A reply with fewer than five fields is returned verbatim, so the caller
                      // sees the device's own text.
                      retorno = respostaDoServidor;
                  }
            }
             logger.info(retorno);
               
            System.out.println("retorno da catraca " + retorno);
        }catch(NullPointerException e){
            logger.error(e);
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Não foi possível comunicar com a catraca! \n\n" + e.getMessage());

            return retorno;
        }
        } catch (java.net.ConnectException ex) {
            // ConnectException is caught before IOException because it is a subclass of it. Here
            // no dialog is shown and retorno is returned unchanged.
            logger.error(ex);
              System.out.println("Catraca não conectada!");
        } catch (java.io.IOException ex) {
            logger.error(ex);
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, "Não foi possível comunicar com a catraca! \n\n" + ex.getMessage());
        } catch (Exception e) {
            
            logger.error(e);
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Não foi possível comunicar com a catraca! \n\n" + e.getMessage());

        }

        return retorno;
    }

    // Ativas e Inativas
    public static List<String> buscarContas(Boolean ativasInativas) {
        // Returns the account numbers listed by the turnstile. A true argument sends code 1 and a
        // false one sends code 2 in "SIER;STCSI;<code>". The list stays empty when the turnstile
        // is disabled, when its settings cannot be read, when no reply line arrives, or when
        // communication fails.
        List<String> saida = new ArrayList();
        try {
            // As in liberarConta, only the exact text "0" disables the turnstile. A settings error
            // here is printed but not logged.
            if (OFile.iniConfig.get("Catraca", "habilitada").equalsIgnoreCase("0")) {
                return saida;
            }
        } catch (Exception e) {
            System.out.println("Erro ao carregar configurações catraca!");
            return saida;
        }

        try {
            //Instancia um socket para enviar comandos para a catraca no ip e porta configurados
            Socket clienteSocket = new Socket(OFile.iniConfig.get("Catraca", "ip", String.class),
                    Integer.parseInt(OFile.iniConfig.get("Catraca", "porta", String.class)));

            //Instancia um buffer de leitura para ler a
            //respostas enviadas pelo servidor através do socket
            BufferedReader responsavelReceberDados = new BufferedReader(new InputStreamReader(clienteSocket.getInputStream()));

            //Instancia um objeto da classe DataOutputStream, utilizado para enviar
            //dados para o servidor através do socket passando pelo método
            //getOutputStream
            DataOutputStream responsavelEnviarDados = new DataOutputStream(clienteSocket.getOutputStream());

            //Envia a String criada através do buffer responsavelEnviarDados ao servidor
            responsavelEnviarDados.writeBytes("SIER;STCSI;" + (ativasInativas ? "1" : "2") + '\n');

            //Lê a resposta enviada pelo servidor
            String respostaDoServidor = responsavelReceberDados.readLine();
            try {
                String[] respostaDividida;
                if (respostaDoServidor != null) {
                    respostaDividida = respostaDoServidor.split(";");

                    if (!respostaDoServidor.equals("EI!")) {
                        System.out.println("Resposta catraca: " + respostaDoServidor);
                    }

                    // The reply must have at least four semicolon fields, and the fourth holds the
                    // accounts. With fewer fields an ArrayIndexOutOfBoundsException is thrown,
                    // which the outer generic catch turns into a dialog and an empty list.
                    System.out.println("RESPO DIVIDI: " + respostaDividida[3]);
                    System.out.println(Arrays.toString(respostaDividida[3].split("\\|")));
                    // The bar is escaped because split takes a regular expression, where a bare |
                    // means alternation. For "a;b;c;0001|0002" the list gains "0001" and "0002".
                    saida.addAll(Arrays.asList(respostaDividida[3].split("\\|")));
                }
                   
            } catch (NullPointerException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "Não foi possível comunicar com a catraca! \n\n" + e.getMessage());

                return saida;
            }
        } catch (java.net.ConnectException ex) {  
            System.out.println("Catraca não conectada!");
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, "Não foi possível comunicar com a catraca! \n\n" + ex.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Não foi possível comunicar com a catraca! \n\n" + e.getMessage());

        }

        return saida;
    }
}
