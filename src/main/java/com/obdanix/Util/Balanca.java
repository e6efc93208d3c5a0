/*
 * Reads weight values from a serial-port scale through the gnu.io library. `execute` resolves a
 * port name, opens the port at DATA_RATE baud with 8 data bits, 1 stop bit and no parity, and
 * registers this instance as its listener. From then on `serialEvent` drains the input on each
 * data-available event, cleans the text and appends it to the static `peso` buffer. `getPeso`
 * hands that buffer out and clears it. The port, both streams and `peso` are static, so every
 * instance shares them.
 */
package com.obdanix.Util;

import com.obdanix.controller.BalancaController;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javax.swing.JOptionPane;

public class Balanca implements SerialPortEventListener {

	private static SerialPort serialPort;
	private static InputStream inputStream;
	private static OutputStream ouput;

	public static int TIME_OUT = 1000;
	public static int DATA_RATE = 9600;

	/**
	 * Collects cleaned readings between `getPeso` calls; a reading containing "II" replaces the
	 * whole buffer with "..." instead of adding to it.
	 */
	public static String peso = "";
	BalancaController balancaController;

	public Balanca(BalancaController balancaController) {
		this.balancaController = balancaController;
	}

	public void execute(String namePort) throws TooManyListenersException, PortInUseException, IOException,
			UnsupportedCommOperationException {
		try {
			String portName = getPortNameByOS(namePort);
			CommPortIdentifier portId = getPortIdentifier(portName);
			System.out.println("portId " + portId);
			// When no serial port matches the resolved name, nothing is opened and the method
			// returns without any message beyond the printed null.
			if (portId != null) {
				System.out.println("--------Parâmetros---------");
				System.out.println("Porta COM: " + portName);
				System.out.println("TimeOut: " + TIME_OUT);
				System.out.println("Velocidade: " + DATA_RATE);
				// The owner name passed is this class's name, and `open` waits up to TIME_OUT
				// milliseconds if the port is busy.
				serialPort = (SerialPort) portId.open(this.getClass().getName(), TIME_OUT);
				inputStream = serialPort.getInputStream();
				serialPort.setSerialPortParams(DATA_RATE, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
						SerialPort.PARITY_NONE);
				ouput = serialPort.getOutputStream();
				// The listener is added before data notification is switched on, so the first
				// DATA_AVAILABLE event already has a receiver.
				serialPort.addEventListener(this);
				serialPort.notifyOnDataAvailable(true);

			}
		} catch (Exception e) {
			// Every exception raised in the body is caught here and printed, so the checked
			// exceptions in the signature do not reach the caller from this block.
			e.printStackTrace();
			System.out.println("deu erro!");
		}
	}

	/**
	 * Removes the listener before closing the port; the static stream fields keep their old
	 * references afterwards.
	 */
	public synchronized void close() {
		if (serialPort != null) {
			serialPort.removeEventListener();
			serialPort.close();
		}
	}

	/**
	 * On Windows the caller's name is used unchanged; Linux and Mac get fixed names, any other OS
	 * ends the JVM with status 1.
	 */
	private String getPortNameByOS(String name) {
		String osname = System.getProperty("os.name", "").toLowerCase();
		if (osname.startsWith("windows")) {
			return name;
		} else if (osname.startsWith("linux")) {
			return "/dev/tty0";
		} else if (osname.startsWith("mac")) {
			return "???";
		} else {
			System.exit(1);
		}
		return null;
	}

	/**
	 * Serial port names fill the array from index 0 in enumeration order, and unused slots stay
	 * null.
	 */
	public static String[] getListPortIdentifier() {
		String[] ports = new String[8];
		Enumeration<?> portList = CommPortIdentifier.getPortIdentifiers();
		CommPortIdentifier portId;
		int aux = 0;

		while (portList.hasMoreElements()) {
			portId = (CommPortIdentifier) portList.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL && portId.getName() != null) {
				ports[aux] = portId.getName();
				aux++;
			}
		}
		return ports;
	}

	/**
	 * Returns the first serial port whose name equals `portName` exactly, or null when none does.
	 */
	private CommPortIdentifier getPortIdentifier(String portName) {
		String s = System.getProperty("java.home");
		System.out.println("JAVA HOME " + s);
		Enumeration<?> portList = CommPortIdentifier.getPortIdentifiers();
		CommPortIdentifier portId;
		Boolean portFound = false;

		while (portList.hasMoreElements()) {
			portId = (CommPortIdentifier) portList.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL && portId.getName().equals(portName)) {
				portFound = true;
				return portId;
			}
		}
		return null;
	}

	@Override
	public synchronized void serialEvent(SerialPortEvent event) {
		System.out.println(event.getEventType());
		switch (event.getEventType()) {
		case SerialPortEvent.DATA_AVAILABLE:
			try {
				String result = "";
				// `result` is overwritten on each pass, so only the text from the last read
				// survives the loop.
				while (inputStream.available() > 0) {
					System.out.println("ONE BY ONE");
					System.out.println(inputStream.toString());
					result = Inputstream2String(inputStream);
				}
				System.out.println("Result:   " + result);
					if (result.contains("II")) {
						peso = "...";
					} else {
						peso += (removerCaracteresEspeciais(result)).trim();
					}
			} catch (IOException e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * With the Urano box checked, keeps up to six characters before the first " kg", trimmed, so "
	 * 01.250 kg" gives "01.250". Otherwise the text is NFD-normalised and all non-digits are
	 * removed, so "P: 1.250kg" gives "1250".
	 */
	public String removerCaracteresEspeciais(String string) {
		System.out.println(balancaController.cbBalancaUrano1.isSelected());
		if(balancaController.cbBalancaUrano1.isSelected()) {
			return string.substring(string.indexOf(" kg")-6, string.indexOf(" kg")).trim();
		}else {
			string = Normalizer.normalize(string, Normalizer.Form.NFD);

			string = string.replaceAll("\\D+", "");
			return string;
		}
	}

	/**
	 * Reads 2048-byte chunks until `read` returns 0 or -1 and decodes each chunk with the platform
	 * default charset.
	 */
	String Inputstream2String(InputStream is) throws IOException {
		int PKG_SIZE = 2048;
		byte[] data = new byte[PKG_SIZE];
		StringBuilder buffer = new StringBuilder(10 * PKG_SIZE);
		int size = is.read(data, 0, data.length);
		while (size > 0) {
			String str = new String(data, 0, size);
			buffer.append(str);
			size = is.read(data, 0, data.length);
		}
		return buffer.toString();
	}

	/**
	 * Writes only the low 8 bits of `comando`. Nothing is sent until `execute` has opened the
	 * port. A write failure closes the stream and shows a dialog instead of rethrowing.
	 */
	public void enviaComando(int comando) throws IOException {
		try {
			if (ouput != null) {
				ouput.write(comando);
			}
		} catch (IOException ex) {
			ouput.close();
			JOptionPane.showMessageDialog(null, "Comando não enviado !!!");
		}
	}

	/**
	 * Resetting `peso` after copying it means each accumulated reading is returned only once.
	 */
	public String getPeso() throws IOException, InterruptedException {
		String pesoRetornado = peso;
		peso = "";
		return pesoRetornado;
	}

}
