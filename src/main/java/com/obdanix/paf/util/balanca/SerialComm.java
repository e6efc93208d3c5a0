/*
 * Reads a scale on a serial port and writes the weight into the fields of a NovaBalancaController,
 * plus the total price when a product is selected. The constructor stores that controller in a
 * static field. execute opens the port only while NovaBalancaController.thread.running is true and
 * registers this object as listener, and serialEvent parses each burst and updates the screen.
 * Port, streams, controller and settings are static and shared by all instances; enviaComando
 * writes to the port and close releases it.
 */
package com.obdanix.paf.util.balanca;

import com.obdanix.paf.util.OUtils;
import com.obdanix.controller.NovaBalancaController;
import com.obdanix.controller.SessaoController;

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
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javafx.application.Platform;

import javax.swing.JOptionPane;

public class SerialComm implements SerialPortEventListener {

	public static SerialPort serialPort = null;
	private static InputStream inputStream;
	private static OutputStream ouput;
	/**
	 * Both settings are read once, at class initialisation. A non-numeric timeOut or velocidade
	 * throws at that point, and the class fails to initialise.
	 */
	private static final int TIME_OUT = Integer
			.parseInt(SessaoController.iniBalancas.get("Balancas1", "timeOut")) * 1000;
	private static final int DATA_RATE = Integer
			.parseInt(SessaoController.iniBalancas.get("Balancas1", "velocidade"));
	/**
	 * Each constructor call replaces this shared controller, so events go to the most recently
	 * built one.
	 */
	public static NovaBalancaController balancaController;
	public SerialComm(NovaBalancaController balancaController) {
		SerialComm.balancaController = balancaController;
	}
	String result;

	/**
	 * A missing port shows a Swing dialog, but open and setup errors are only printed. If the
	 * thread is not running and no port is open, nothing is opened, and the stream lookup below
	 * hits the ignored NullPointerException.
	 */
	public void execute (String namePort) {
		System.out.println("namePort: "+namePort);

        String portName = getPortNameByOS(namePort);
        System.out.println("portName: "+portName);
        CommPortIdentifier portId = getPortIdentifier(portName);
        if (portId != null) {
        	try {
            	if (serialPort == null) {
            		if (NovaBalancaController.thread.running) {
		                serialPort = (SerialPort) portId.open(getClass().getName(),
		                        TIME_OUT);
		                serialPort.setSerialPortParams(DATA_RATE,
		                        SerialPort.DATABITS_8,
		                        SerialPort.STOPBITS_1,
		                        SerialPort.PARITY_NONE);
		
		                serialPort.addEventListener(this);
		                serialPort.notifyOnDataAvailable(true);
		                // Break and carrier-detect events stay off. The other enabled types, apart
		                // from data and output-empty, fall to the default branch and clear the
		                // fields.
		                serialPort.notifyOnBreakInterrupt(false);
		                serialPort.notifyOnCarrierDetect(false);
		                serialPort.notifyOnDSR(true);
		                serialPort.notifyOnCTS(true);
		                serialPort.notifyOnFramingError(true);
		                serialPort.notifyOnOutputEmpty(true);
		                serialPort.notifyOnOverrunError(true);
		                serialPort.notifyOnParityError(true);
		                serialPort.notifyOnRingIndicator(true);
            		}
            	}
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
	        }
        } else {
        	JOptionPane.showMessageDialog(null, "Porta Serial não disponível");
        }
    }

    public synchronized void close() {
        if (serialPort != null) {
            serialPort.removeEventListener();
            serialPort.close();
        }
    }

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
		System.out.println("TYPE EVENT BALANÇA "+event.getEventType());
		byte[] readBuffer;
                switch (event.getEventType()) {
                case SerialPortEvent.DATA_AVAILABLE:
                    // The drain loop reads into offset 0 each time, so numBytes is the size of the
                    // last read only.
                    readBuffer = new byte[512];
                    try {
                        int numBytes = 0;
                        while (inputStream.available() > 0) {
                            numBytes = inputStream.read(readBuffer);
                        }
                    	System.out.println("BYTES "+numBytes);
                        if (ouput != null) {
                        	System.out.println(ouput);
                        }
                        
                        // The "II" check runs on the raw text before the digits are stripped. A
                        // frame containing it shows Estabilizando and skips parsing.
                        if (numBytes > 1) {
                            result = new String(readBuffer);
                            System.out.println("::::::::::::::"+result.trim());
                			if (result.trim().contains("II")) {
                    			balancaController.iptPeso.setText("Estabilizando");
                        		break;                    			
                        	}
                        	
                        	result = removerCaracteresEspeciais(result);
                        	
                        	if(result.length() >= 3 ) {
	                            System.out.println("RESULTE ::::"+result);
	                            // The update is deferred to the JavaFX thread, and the lambda
	                            // reads the field result when it runs, not when it was queued. The
	                            // total is kilograms times the product price: 1.250 times 8.00
	                            // gives 10.00000 before currency formatting.
	                            Platform.runLater(() -> {
			                        balancaController.iptPeso
			                                .setText(converterStringToKilo(result).toString());
			                        
			                        if (balancaController.produtoCorrente != null) {
			                                balancaController.iptTotal.setText(OUtils.formataParaMoeda(converterStringToKilo(result).multiply(balancaController.produtoCorrente.getPreco())));
			                        }
	                            });
                        	}
                        }else {
                        	// A burst of one byte or none resets both the weight and the total.
                        	result = "0.00";
                            balancaController.iptTotal.setText("R$ 0,00");
                            balancaController.iptPeso.setText("0.000");
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                // Drains the input again and clears the fields on an all-zero reading. A burst
                // with no digits makes parseInt("") throw, and the catch clears the fields as
                // well.
                case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
                    try {
                        int numBytes = 0;
                        readBuffer = new byte[512];
                        while (inputStream.available() > 0) {
                            numBytes = inputStream.read(readBuffer);
                        }
                        if (numBytes > 1) {
                            result = new String(readBuffer);
                            // peso zerado na balança limpa os campos
                            if (Integer.parseInt(removerCaracteresEspeciais(result)) == 0) {
                                balancaController.iptTotal.setText("R$ 0,00");
                                balancaController.iptPeso.setText("0.000");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        balancaController.iptTotal.setText("R$ 0,00");
                        balancaController.iptPeso.setText("0.000");
                    }
                    break;
                // Every other enabled event type clears both fields.
                default:
                    System.out.println("DEFAULT");
                			balancaController.iptTotal.setText("R$ 0,00");
                            balancaController.iptPeso.setText("0.000");
                    break;
                }
    }

	/**
	 * Puts a decimal point three digits from the end for 3 to 5 digits: "250" gives 0.250, "1250"
	 * gives 1.250 and "12345" gives 12.345. Any other length leaves valor empty, and new
	 * BigDecimal throws NumberFormatException.
	 */
	public BigDecimal converterStringToKilo(String val) {
		String valor = "";
		if (val.length() == 3) {
			valor = "0."+val;
		}else if (val.length() == 4) {
			valor = val.substring(0, 1)+"."+val.substring(1, 4);
		}
		if(val.length() == 5) {
			valor = val.substring(0, 2)+"."+val.substring(2, 5);
		}
		System.out.println("CONVERTE "+valor);
		return new BigDecimal(valor);
	}
	
	/**
	 * Sends the low 8 bits of comando. With no open output, nothing is sent and nothing is
	 * reported. An IOException closes the shared stream and is printed, not thrown.
	 */
	public void enviaComando(int comando) throws IOException {
        try {
        	if(ouput != null) {
                ouput.write(comando);
        	}
        } catch (IOException ex) {
            ouput.close();

            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    	
    }
	
    /**
     * Keeps only ASCII digits after NFD normalisation, so text such as "Estabilizando" yields an
     * empty string.
     */
    public String removerCaracteresEspeciais(String string) {
        //Utilizando expressão regular para substituir qualquer caractere que não seja dígito por uma string vazia
        string = Normalizer.normalize(string, Normalizer.Form.NFD);

        string = string.replaceAll("\\D+", "");

        return string;
    }
}
