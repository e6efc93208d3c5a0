package com.obdanix.paf.util.balanca;

import com.rallato.controllers.util.BalancaUtils;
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
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.function.Consumer;

public class BalancaSerialPort implements SerialPortEventListener {
    
    private SerialPort serialPort = null;
    private InputStream inputStream;
    private OutputStream outputStream;
    private int timeOut;
    private int dataRate;
    private String ownerName;
    private boolean isConnected = false;
    private String lastResult = "0.00";

    private static final char STX = '\u0002';
    private static final char ETX = '\u0003';

    private static final int FRAME_BUFFER_MAX = 64;
    private final StringBuilder frameBuffer = new StringBuilder();
    private int digitosPeso = 5;

    private Consumer<BalancaData> dataCallback;
    private int receiveTimeout = 200;
    private boolean forceCloseIfInUse = false;
    
    public BalancaSerialPort(String aOwnerName) {
        this(aOwnerName, null);
    }
    
    public BalancaSerialPort(String aOwnerName, Consumer<BalancaData> callback) {
        this.ownerName = aOwnerName;
        this.dataCallback = callback;
        loadConfiguration();
        BalancaLogger.inicializar();
    }
    
    private void loadConfiguration() {
        var timeOutStr = SessaoController.iniBalancas.get("Balancas1", "timeOut");
        if (timeOutStr == null || timeOutStr.isEmpty()) {
            SessaoController.iniBalancas.put("Balancas1", "timeOut", "1");
            timeOutStr = "1";
        }
        this.timeOut = Integer.parseInt(timeOutStr) * 1000;
        this.dataRate = Integer.parseInt(SessaoController.iniBalancas.get("Balancas1", "velocidade"));

        var digitosStr = SessaoController.iniBalancas.get("Balancas1", "digitosPeso");
        if (digitosStr == null || digitosStr.isEmpty()) {
            SessaoController.iniBalancas.put("Balancas1", "digitosPeso", "5");
            digitosStr = "5";
        }
        try {
            this.digitosPeso = Integer.parseInt(digitosStr.trim());
        } catch (NumberFormatException e) {
            BalancaLogger.warn(this.ownerName, "digitosPeso inválido no INI ('" + digitosStr + "'), usando padrão 5");
            this.digitosPeso = 5;
        }
    }
    
    public void setDataCallback(Consumer<BalancaData> callback) {
        this.dataCallback = callback;
    }
    
    public void setReceiveTimeout(int timeoutMs) {
        this.receiveTimeout = timeoutMs;
    }
    
    public void setForceCloseIfInUse(boolean force) {
        this.forceCloseIfInUse = force;
    }
    
    public void connect(String aComPort) throws SerialPortNotAvaibleException {
        if (isConnected && serialPort != null) {
            BalancaLogger.warn(ownerName, "Tentativa de reconexão ignorada - porta já conectada");
            return;
        }
        
        BalancaLogger.info(ownerName, "Iniciando conexão com porta " + aComPort);
        
        String osPortName = this.getPortNameByOS(aComPort);
        CommPortIdentifier portId = this.getPortIdentifier(osPortName);
        
        if (portId == null) {
            BalancaLogger.logConexao(aComPort, false);
            throw new SerialPortNotAvaibleException("Porta Serial " + aComPort + " não disponível");
        }
        
        try {
            if (portId.isCurrentlyOwned()) {
                BalancaLogger.warn(ownerName, "Porta em uso por: " + portId.getCurrentOwner());
                
                if (forceCloseIfInUse) {
                    CommPort commPort = portId.open("ForceClose", 2000);
                    commPort.close();
                    BalancaLogger.info(ownerName, "Conexão existente fechada");
                } else {
                    throw new PortInUseException();
                }
            }
            
            serialPort = (SerialPort) portId.open(ownerName, this.timeOut);
            BalancaLogger.debug(ownerName, String.format("Porta aberta - Timeout: %dms, DataRate: %d", timeOut, dataRate));
            
            serialPort.setSerialPortParams(
                this.dataRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE
            );
            
            serialPort.enableReceiveTimeout(this.receiveTimeout);
            
            serialPort.addEventListener(this);
            configureNotifications(serialPort);
            
            this.outputStream = serialPort.getOutputStream();
            this.inputStream = serialPort.getInputStream();
            
            isConnected = true;
            BalancaLogger.logConexao(aComPort, true);
            
        } catch (PortInUseException e) {
            BalancaLogger.error(ownerName, "Porta em uso: " + e.getMessage(), e);
            close();
            throw new SerialPortNotAvaibleException("Porta " + aComPort + " está em uso");
        } catch (IOException e) {
            BalancaLogger.error(ownerName, "Erro de I/O: " + e.getMessage(), e);
            throw new SerialPortNotAvaibleException("Erro de I/O na porta " + aComPort);
        } catch (UnsupportedCommOperationException e) {
            BalancaLogger.error(ownerName, "Operação não suportada: " + e.getMessage(), e);
            throw new SerialPortNotAvaibleException("Operação não suportada na porta " + aComPort);
        } catch (TooManyListenersException e) {
            BalancaLogger.error(ownerName, "Muitos listeners: " + e.getMessage(), e);
            throw new SerialPortNotAvaibleException("Erro ao adicionar listener na porta " + aComPort);
        }
    }
    
    private void configureNotifications(SerialPort port) {
        port.notifyOnDataAvailable(true);
        port.notifyOnBreakInterrupt(true);
        port.notifyOnCarrierDetect(true);
        port.notifyOnDSR(true);
        port.notifyOnCTS(true);
        port.notifyOnFramingError(true);
        port.notifyOnOutputEmpty(true);
        port.notifyOnOverrunError(true);
        port.notifyOnParityError(true);
        port.notifyOnRingIndicator(true);
    }
    
    public synchronized void close() {
        if (serialPort != null) {
            try {
                serialPort.removeEventListener();
                serialPort.close();
                isConnected = false;
                BalancaLogger.logDesconexao(ownerName);
            } catch (Exception e) {
                BalancaLogger.error(ownerName, "Erro ao fechar porta serial: " + e.getMessage(), e);
            } finally {
                serialPort = null;
                inputStream = null;
                outputStream = null;
                frameBuffer.setLength(0);
            }
        }
    }
    
    private String getPortNameByOS(String name) {
        String osname = System.getProperty("os.name", "").toLowerCase();
        
        if (osname.startsWith("windows")) {
            BalancaLogger.debug(ownerName, "Sistema operacional: Windows - Porta: " + name);
            return name; // windows
        } else if (osname.startsWith("linux")) {
            BalancaLogger.debug(ownerName, "Sistema operacional: Linux - Porta: /dev/tty0");
            return "/dev/tty0"; // linux
        } else if (osname.startsWith("mac")) {
            BalancaLogger.warn(ownerName, "Sistema operacional: Mac - Implementação pendente");
            return "???"; // mac
        } else {
            BalancaLogger.error(ownerName, "Sistema operacional não suportado: " + osname);
            System.exit(1);
            return null;
        }
    }
    
    private CommPortIdentifier getPortIdentifier(String portName) {
        @SuppressWarnings("unchecked")
        Enumeration<CommPortIdentifier> portList = CommPortIdentifier.getPortIdentifiers();
        CommPortIdentifier portId;
        
        BalancaLogger.debug(ownerName, "Procurando porta serial: " + portName);
        
        while (portList.hasMoreElements()) {
            portId = portList.nextElement();
            
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                BalancaLogger.debug(ownerName, "Porta encontrada: " + portId.getName());
                
                if (portId.getName().equalsIgnoreCase(portName)) {
                    BalancaLogger.info(ownerName, "Porta serial " + portName + " identificada");
                    return portId;
                }
            }
        }
        
        BalancaLogger.error(ownerName, "Porta serial " + portName + " não encontrada");
        return null;
    }
    
    @Override
    public synchronized void serialEvent(SerialPortEvent event) {
        BalancaLogger.logEventoSerial(event.getEventType(), getEventTypeName(event.getEventType()));
        
        switch (event.getEventType()) {
            case SerialPortEvent.DATA_AVAILABLE:
                processDataAvailable();
                break;
                
            case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
                BalancaLogger.debug(ownerName, "Buffer de saída vazio");
                break;
        }
    }
    
    private String getEventTypeName(int eventType) {
        switch (eventType) {
            case SerialPortEvent.DATA_AVAILABLE: return "DATA_AVAILABLE";
            case SerialPortEvent.OUTPUT_BUFFER_EMPTY: return "OUTPUT_BUFFER_EMPTY";
            case SerialPortEvent.CTS: return "CLEAR_TO_SEND";
            case SerialPortEvent.DSR: return "DATA_SET_READY";
            case SerialPortEvent.RI: return "RING_INDICATOR";
            case SerialPortEvent.CD: return "CARRIER_DETECT";
            case SerialPortEvent.OE: return "OVERRUN_ERROR";
            case SerialPortEvent.PE: return "PARITY_ERROR";
            case SerialPortEvent.FE: return "FRAMING_ERROR";
            case SerialPortEvent.BI: return "BREAK_INTERRUPT";
            default: return "UNKNOWN(" + eventType + ")";
        }
    }
    
    private void processDataAvailable() {
        byte[] readBuffer = new byte[512];

        try {
            int totalBytes = 0;

            while (inputStream.available() > 0) {
                int numBytes = inputStream.read(readBuffer);
                if (numBytes <= 0) break;
                frameBuffer.append(new String(readBuffer, 0, numBytes));
                totalBytes += numBytes;
            }

            BalancaLogger.debug(ownerName, "Bytes recebidos: " + totalBytes + " (buffer: " + frameBuffer.length() + ")");
            if (totalBytes > 0) {
                BalancaLogger.logDadosRecebidos(totalBytes, frameBuffer.toString());
            }

            int fimFrame;
            while ((fimFrame = indexOfFimDeFrame()) >= 0) {
                String frame = frameBuffer.substring(0, fimFrame + 1);
                frameBuffer.delete(0, fimFrame + 1);
                handleFrame(frame, totalBytes);
            }

            // Segurança: se o buffer estourou sem delimitador encontrado, processa tudo que tem
            if (frameBuffer.length() > FRAME_BUFFER_MAX) {
                String sobra = frameBuffer.toString();
                frameBuffer.setLength(0);
                BalancaLogger.warn(ownerName, "Buffer excedeu " + FRAME_BUFFER_MAX + " bytes sem delimitador - processando acumulado");
                handleFrame(sobra, totalBytes);
            }

            // Fallback: nenhum byte recebido e buffer vazio - peso zero
            if (totalBytes == 0 && frameBuffer.length() == 0) {
                BalancaData data = new BalancaData("0.000", BalancaStatus.ZERO, 0);
                lastResult = "0.000";
                BalancaLogger.debug(ownerName, "Nenhum byte recebido - peso zero");
                if (dataCallback != null) {
                    dataCallback.accept(data);
                }
            }

        } catch (IOException e) {
            BalancaLogger.logErroLeitura(e.getMessage());
            BalancaLogger.error(ownerName, "Erro ao ler dados da balança", e);
        } catch (Exception e) {
            BalancaLogger.error(ownerName, "Erro ao processar dados da balança", e);
        }
    }
    
    // Retorna o índice do próximo delimitador de fim de frame no buffer, ou -1 se não houver
    private int indexOfFimDeFrame() {
        for (int i = 0; i < frameBuffer.length(); i++) {
            char c = frameBuffer.charAt(i);
            if (c == ETX || c == '\r' || c == '\n') return i;
            if (c == STX && i > 0) return i - 1;
        }
        return -1;
    }

    private void handleFrame(String frame, int totalBytes) {
        if (frame.trim().isEmpty()) {
            return;
        }

        BalancaData data = parseBalancaData(frame, totalBytes);
        if (data == null) {
            return;
        }

        this.lastResult = data.getPeso();

        BalancaLogger.logPesoProcessado(data.getPeso(), data.getStatus().name());

        if (dataCallback != null) {
            dataCallback.accept(data);
        }
    }
    
    private BalancaData parseBalancaData(String rawData, int numBytes) {
        String trimmedData = rawData.trim();
        
        if (trimmedData.contains("I")) {
            BalancaLogger.logEstadoBalanca("STABILIZING", "Peso estabilizando");
            return new BalancaData("Estabilizando", BalancaStatus.STABILIZING, numBytes);
        }
        
        if (trimmedData.contains("N")) {
            BalancaLogger.logEstadoBalanca("NEGATIVE", "Peso negativo detectado");
            return new BalancaData("Negativo", BalancaStatus.NEGATIVE, numBytes);
        }
        
        if (trimmedData.contains("S")) {
            BalancaLogger.logEstadoBalanca("OVERLOAD", "Sobrecarga detectada");
            return new BalancaData("0.000", BalancaStatus.ERROR, numBytes);
        }
        
        String cleanData = BalancaUtils.removerCaracteresEspeciais(rawData);
        if (cleanData.isEmpty()) {
            return null;
        }

        if (cleanData.length() != digitosPeso) {
            BalancaLogger.warn(ownerName, "Frame descartado - esperado " + digitosPeso + " dígitos, recebido " + cleanData.length() + ": '" + cleanData + "'");
            return null;
        }

        try {
            String peso = BalancaUtils.converterStringToKilo(cleanData).toString();
            BalancaLogger.debug(ownerName, "Peso convertido: " + cleanData + " -> " + peso + " kg");
            return new BalancaData(peso, BalancaStatus.STABLE, numBytes);
        } catch (Exception e) {
            BalancaLogger.error(ownerName, "Erro ao converter peso: " + cleanData, e);
            return new BalancaData("0.000", BalancaStatus.ERROR, numBytes);
        }
    }
    
    public void enviaComando(int comando) throws IOException {
        if (!isConnected) {
            String erro = "Porta serial não conectada";
            BalancaLogger.error(ownerName, erro);
            throw new IOException(erro);
        }
        
        try {
            if (outputStream == null) {
                String erro = "OutputStream não inicializado";
                BalancaLogger.error(ownerName, erro);
                throw new IOException(erro);
            }
            
            outputStream.write(comando);
            outputStream.flush();
            
            BalancaLogger.logComandoEnviado(comando);
            
        } catch (IOException ex) {
            BalancaLogger.error(ownerName, "Erro ao enviar comando: " + comando, ex);
            throw ex;
        }
    }
    
    public boolean isConnected() {
        return isConnected && serialPort != null;
    }
    
    public String getLastResult() {
        return lastResult;
    }
    
    public static class BalancaData {
        private final String peso;
        private final BalancaStatus status;
        private final int bytesRecebidos;
        
        public BalancaData(String peso, BalancaStatus status, int bytesRecebidos) {
            this.peso = peso;
            this.status = status;
            this.bytesRecebidos = bytesRecebidos;
        }
        
        public String getPeso() { return peso; }
        public BalancaStatus getStatus() { return status; }
        public int getBytesRecebidos() { return bytesRecebidos; }
        
        public boolean isStable() { return status == BalancaStatus.STABLE; }
        public boolean isStabilizing() { return status == BalancaStatus.STABILIZING; }
        public boolean isNegative() { return status == BalancaStatus.NEGATIVE; }
        public boolean isZero() { return status == BalancaStatus.ZERO; }
        public boolean hasError() { return status == BalancaStatus.ERROR; }
        
        @Override
        public String toString() {
            return "BalancaData{peso='" + peso + "', status=" + status + ", bytes=" + bytesRecebidos + '}';
        }
    }
    
    public enum BalancaStatus {
        STABLE,
        STABILIZING,
        NEGATIVE,
        ZERO,
        ERROR
    }
}
