/*
 * Reads weights from a scale on a serial port in the background and publishes them as text in
 * SessaoController.pesoBalancaBackground. The constructor loads the timeout and baud rate from the
 * Balancas1 section of SessaoController.iniBalancas. execute finds and opens the port and
 * registers this object as listener, and serialEvent turns each data burst into kilograms. The
 * port and its streams are static, so all instances share one connection; enviaComando writes
 * through it and close releases it.
 */
package com.obdanix.paf.util.balanca;

import com.obdanix.controller.SessaoController;
import com.obdanix.controller.exceptions.SerialPortNotAvaibleException;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class BalancaBackground implements SerialPortEventListener {

	/**
	 * Shared by all instances. execute opens a port only while this is null, and close does not
	 * reset it.
	 */
	public static SerialPort serialPort = null;
	private static InputStream inputStream;
	private static OutputStream ouput;
	/**
	 * Both settings are static, so each constructor call overwrites them for every instance.
	 */
	private static int TIME_OUT = 0;
	private static int DATA_RATE = 0;
	
	/**
	 * Records event types for OUTPUT_BUFFER_EMPTY. add(index, value) inserts and shifts the later
	 * entries, so the list grows by one per event while ultimaPosAdd cycles the insert point
	 * through 0..9.
	 */
	ArrayList<Integer> eventos = new ArrayList<Integer>(10);
	int ultimaPosAdd = 0;
	public BooleanProperty balancaSemComunicacao = new SimpleBooleanProperty(false);
	
	public BalancaBackground() {
		// A blank timeOut is stored as 1 before being read back. velocidade gets no default and
		// must hold an integer, or parseInt throws.
		if (SessaoController.iniBalancas.get("Balancas1", "timeOut").isEmpty()) {
			SessaoController.iniBalancas.put("Balancas1", "timeOut", 1);
		}
		// Converts seconds to milliseconds: a timeOut of 2 gives 2000 ms, which execute uses as
		// the open wait.
		TIME_OUT = Integer.parseInt(SessaoController.iniBalancas.get("Balancas1", "timeOut")) * 1000;
		DATA_RATE = Integer.parseInt(SessaoController.iniBalancas.get("Balancas1", "velocidade"));
	}
	
	String result;

	/**
	 * When no port is open yet, resolves the port name and opens it at DATA_RATE with 8 data bits,
	 * 1 stop bit and no parity; every call then refreshes the shared streams. Only an unknown port
	 * name leaves with an exception; open and setup errors are printed and swallowed.
	 */
	public void execute (String namePort) throws SerialPortNotAvaibleException {

        String portName = getPortNameByOS(namePort);
        CommPortIdentifier portId = getPortIdentifier(portName);
        if (portId != null) {
        	try {
            	if (serialPort == null) {
            		// If another owner holds the port, a throwaway open and close is tried before
            		// the real open. An open refused with PortInUseException goes to the catch
            		// below, which calls close.
            		if (portId.isCurrentlyOwned()) {
                        System.out.println("A porta está atualmente em uso por: " + portId.getCurrentOwner());

                        // Tentar fechar a conexão existente forçadamente
                        CommPort commPort = portId.open("ForceClose", 2000);
                        commPort.close();

                        System.out.println("Conexão existente fechada.");
                    }
            		
                    serialPort = (SerialPort) portId.open("Metre Balança Background", TIME_OUT);
                    
                    
                    serialPort.setSerialPortParams(DATA_RATE,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);

                    // Registers this object as the port's single listener; RXTX rejects a second
                    // one with TooManyListenersException.
                    serialPort.addEventListener(this);
                    serialPort.notifyOnDataAvailable(true);
                    serialPort.notifyOnBreakInterrupt(true);
                    serialPort.notifyOnCarrierDetect(true);
                    serialPort.notifyOnDSR(true);
                    serialPort.notifyOnCTS(true);
                    serialPort.notifyOnFramingError(true);
                    serialPort.notifyOnOutputEmpty(true);
                    serialPort.notifyOnOverrunError(true);
                    serialPort.notifyOnParityError(true);
                    serialPort.notifyOnRingIndicator(true);

            	}
	            // Runs on every call, even when the port was already open. If serialPort is still
	            // null, the NullPointerException is ignored and the previous streams stay in
	            // place.
	            try {
	                ouput = serialPort.getOutputStream();
	                inputStream = serialPort.getInputStream();
	            } catch (NullPointerException ex) {
	            }
	        } catch (PortInUseException e) {
	            e.printStackTrace();
	            close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (UnsupportedCommOperationException e) {
	            e.printStackTrace();
	        } catch (TooManyListenersException e) {
	            e.printStackTrace();
	        }catch (Exception e) {
				e.printStackTrace();
			}
        } else {
        	System.err.println("Porta Serial não disponível");
        	throw new SerialPortNotAvaibleException("Porta Serial não disponível");
        }
    }

    public synchronized void close() {
        if (serialPort != null) {
            serialPort.removeEventListener();
            serialPort.close();
        }
    }

    /**
     * On Windows the given name is used. Linux always maps to /dev/tty0 and Mac to the literal
     * "???", and any other OS ends the JVM with status 1.
     */
    private String getPortNameByOS(String name) {
        String osname = System.getProperty("os.name", "").toLowerCase();
        if (osname.startsWith("windows")) {
            // windows
            return name;
        } else if (osname.startsWith("linux")) {
            // linux
            return "/dev/tty0";
        } else if (osname.startsWith("mac")) {
            // mac
            return "???";
        } else {
            System.out.println("Sorry, your operating system is not supported");
            System.exit(1);
        }
        return null;
    }

    
    /**
     * Returns the first serial port whose name equals portName, ignoring case, or null if none
     * does. NOT FOUND is printed for each other serial port passed, and non-serial ports are
     * skipped silently.
     */
    private CommPortIdentifier getPortIdentifier(String portName) {
        CommPortIdentifier portId = null;
        Enumeration portList = CommPortIdentifier.getPortIdentifiers();

        Boolean portFound = false;
        while (portList.hasMoreElements() && !portFound) {


            portId = (CommPortIdentifier) portList.nextElement();
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                if (portId.getName().equalsIgnoreCase(portName)) {
                    portFound = true;
                    return portId;
                } else {
                    System.out.println("NOT FOUND");
                }
            }
        }
        return null;
    }

    @Override
	public synchronized void serialEvent(SerialPortEvent event) {
            switch (event.getEventType()) {
                case SerialPortEvent.DATA_AVAILABLE:
                	// A fresh 512-byte buffer is used per event. Each read starts at offset 0, so
                	// after the drain loop numBytes counts only the last read, and bytes past it
                	// can be left over from an earlier read in the same burst.
                	byte[] readBuffer = new byte[512];

                    try {
                        int numBytes = 0;
                        while (inputStream.available() > 0) {
                            numBytes = inputStream.read(readBuffer);
                        }
                        // A last read under 5 bytes is ignored, which leaves the published weight
                        // unchanged.
                        if(numBytes >= 5) {

                        	// new String covers all 512 bytes, but the unused zero bytes are
                        	// removed along with every other non-digit.
                        	result = removerCaracteresEspeciais(new String(readBuffer));
                        	if (result.trim().contains("I")) {
                    			SessaoController.pesoBalancaBackground.set("Estabilizando");
                        		break;                    			
                        	}
                        	
                        	result = removerCaracteresEspeciais(result);
                        	
                        	// parseInt drops leading zeros before the division by 1000, so the
                        	// digits "01250" give 1250 and then 1.250. More digits than an int
                        	// holds throw NumberFormatException, which the IOException catch does
                        	// not handle.
                        	if(result.length() >= 3) {
	                            SessaoController.pesoBalancaBackground.set(converterStringToKilo((Integer.parseInt(result)) + "").toString());
                        	}
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
                	// registra o evento nas posições 0..9, voltando ao início
                	eventos.add(ultimaPosAdd, event.getEventType());
                	ultimaPosAdd++;
                	if (ultimaPosAdd == 10) {
                		ultimaPosAdd = 0;
                	}
                	if (eventos.stream().filter(p -> p.equals(1)).count() == 0L) {}
                	break;

                // Any other enabled event, such as CTS, DSR or a line error, publishes 0.000.
                default:
    				SessaoController.pesoBalancaBackground.set("0.000");
                    break;
            }
    }

	/**
	 * Treats the text as grams, dividing by 1000 and rounding half-up to three decimals: "1250"
	 * gives 1.250 and "5" gives 0.005. Unparsable text is printed and yields zero.
	 */
	public BigDecimal converterStringToKilo(String val) {
        try {
			return new BigDecimal(val).divide(BigDecimal.valueOf(1000),3, BigDecimal.ROUND_HALF_UP);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		
		return BigDecimal.ZERO;
	}
	
	/**
	 * OutputStream.write sends only the low 8 bits, so 0x105 goes out as 0x05. An IOException
	 * closes the shared stream without clearing ouput, and is printed rather than thrown.
	 */
	public void enviaComando(int comando) throws IOException {
        try {
        	if(ouput != null) {
                ouput.write(comando);
        	}else {
        		System.out.println("mnasdasd");
        	}
        } catch (IOException ex) {
            ouput.close();

            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    	
    }
	
    /**
     * NFD splits accented letters into a base letter and a mark, and only ASCII 0-9 survive the
     * \D+ removal. For example, "ST,GS, 01.250kg" becomes "01250".
     */
    public String removerCaracteresEspeciais(String string) {
        //Utilizando expressão regular para substituir qualquer caractere que não seja dígito por uma string vazia
        string = Normalizer.normalize(string, Normalizer.Form.NFD);

        string = string.replaceAll("\\D+", "");

        return string;
    }
}
