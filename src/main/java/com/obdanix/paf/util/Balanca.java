/*
 * Drives a serial-port scale through the RXTX gnu.io API. A constructor reads port, timeout and
 * baud rate from an INI section. execute() opens the port at 8N1 and registers the instance as its
 * event listener, and serialEvent() turns each incoming frame into the static peso string. The
 * getPeso variants then read peso, close the port and convert the reading to a kilogram string, or
 * fall back to a dialog where the operator types a weight or a price. Port, streams, settings,
 * peso and the availability flag are static, so all instances share one port and one latest
 * reading. getPeso and getPeso(Produto, String) only read what serialEvent stored, so execute()
 * must have run first, while getPesoBalcao reopens the port itself.
 */
package com.obdanix.paf.util;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Produto;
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
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.scene.layout.Region;

import org.ini4j.Ini;

public class Balanca implements SerialPortEventListener{
	/**
	 * Static, like the fields below through balancaDisponivel, so creating a second Balanca
	 * replaces the first one's port, settings and reading instead of giving it its own.
	 */
	private static SerialPort serialPort;
        private static InputStream inputStream;
        private static OutputStream ouput;        
        private static int TIME_OUT;
        private static int DATA_RATE; 
        /**
         * Latest reading as text, written by serialEvent on the port's event thread and read by
         * the getPeso methods; each constructor resets it to "0", which the getters treat as no
         * reading.
         */
        public static String peso; 
        private static String portName;
        /**
         * Set true by the constructors and false by execute() when the port cannot be found or
         * opened.
         */
        public static boolean balancaDisponivel;
        /**
         * Readings gathered in continuous mode, whose most frequent entry becomes the result; only
         * getPeso() clears it, after a successful parse.
         */
        private List<String> UltimosPesos= new ArrayList<>();
        /**
         * Kept so serialEvent can read the balancaUrano1 and balancaContinua flags, which it
         * always takes from section Balancas1, not from the section given to the constructor.
         */
        Ini ini;
    
        /**
         * Reads the named INI section: porta goes through getPortNameByOS, and velocidade is the
         * baud rate. A timeOut below 10 is taken as seconds (3 gives 3000 ms), while 10 or more
         * keeps the 1000 ms default. A non-numeric or absent timeOut or velocidade makes parseInt
         * throw out of the constructor.
         */
        public Balanca(Ini ini, String Balanca){
            balancaDisponivel = true;
            this.ini = ini;
            portName = getPortNameByOS(ini.get(Balanca, "porta"));
            TIME_OUT = 1000;
            Integer qtde = Integer.parseInt(ini.get(Balanca, "timeOut"));
            try {                
                if(qtde < 10){
                    TIME_OUT = qtde *1000;                            
                }
            } catch (Exception e) {
                MetreMessage.dialogAlert("Verifique o timeout da balança!\nPor default é 1 Segundo",null,null);
            }
            
            DATA_RATE =  Integer.parseInt(ini.get(Balanca, "velocidade"));
            peso = "0";
        }
        
         /**
          * Same setup as the two-argument constructor, and also stores the Region that
          * getPeso(Produto, String) passes to its grams dialog; with the other constructor that
          * field stays null.
          */
         public Balanca(Ini ini, String Balanca, Region region){
            balancaDisponivel = true;
            this.ini = ini;
            portName = getPortNameByOS(ini.get(Balanca, "porta"));
            TIME_OUT = 1000;
            Integer qtde = Integer.parseInt(ini.get(Balanca, "timeOut"));
            try {                
                if(qtde < 10){
                    TIME_OUT = qtde *1000;                            
                }
            } catch (Exception e) {
                MetreMessage.dialogAlert("Verifique o timeout da balança!\nPor default é 1 Segundo",null,null);
            }
            
            DATA_RATE =  Integer.parseInt(ini.get(Balanca, "velocidade"));
            peso = "0";
            this.region = region;
        }
    /**
     * Looks up the configured serial port and opens it at DATA_RATE, 8 data bits, 1 stop bit and
     * no parity, waiting up to TIME_OUT ms for ownership, then registers this object so
     * serialEvent receives the scale's data.
     */
    public void execute() throws TooManyListenersException {	
        
        try{
            System.out.println("PORT NAME "+portName);
            CommPortIdentifier portId = getPortIdentifier(portName);
            // A null identifier means no serial port with that name (case ignored) was listed, or
            // the RXTX classes could not be loaded; the scale is then marked unavailable without
            // trying to open anything.
            if (portId != null){                
                try{
                   /*
                    * PARAMETROS
                    */
                    System.out.println("--------Parâmetros---------");
                    System.out.println("Porta COM: "+portName);
                    System.out.println("TimeOut: "+TIME_OUT);
                    System.out.println("Velocidade: "+DATA_RATE);
                    // The class name is the owner string recorded for the port; PortInUseException
                    // is raised if another owner still holds it after the timeout.
                    serialPort = (SerialPort) portId.open(this.getClass().getName(),TIME_OUT);
                    System.out.println("serialPort: "+serialPort);
                    inputStream  = serialPort.getInputStream();		

                    // ESPECIFICAÇÕES DA PORTA SERIAL
                    serialPort.setSerialPortParams(
                        DATA_RATE,
                        SerialPort.DATABITS_8,
                        SerialPort.STOPBITS_1,
                        SerialPort.PARITY_NONE);

                    ouput = serialPort.getOutputStream();
                    // If a listener is already registered, this throws TooManyListenersException,
                    // which execute() passes to its caller; close() removes the listener, which
                    // lets getPesoBalcao call close and then execute again.
                    serialPort.addEventListener(this);		
                    // Only DATA_AVAILABLE produces a reading; the other notifications enabled
                    // below reach serialEvent just to print a line.
                    serialPort.notifyOnDataAvailable(true);                                
                    serialPort.notifyOnDSR(true);
                    serialPort.notifyOnBreakInterrupt(true);
                    serialPort.notifyOnCTS(true);
                    serialPort.notifyOnCarrierDetect(true);
                    serialPort.notifyOnFramingError(true);
                    serialPort.notifyOnOutputEmpty(true);
                    serialPort.notifyOnOverrunError(true);
                    serialPort.notifyOnParityError(true);
                    serialPort.notifyOnRingIndicator(true);
                }catch (UnsatisfiedLinkError e) {
                    System.out.println("Versão do Sistema operacional difere das DLLs");
                    balancaDisponivel = false;
                    close();			
                }catch (IOException e) {
                    LogUtils.error(e);
                    System.out.println("IOException BALANCA LINHA 81");
                    balancaDisponivel = false;
                    close();			
                } catch (gnu.io.UnsupportedCommOperationException e) {
                    LogUtils.error(e);
                    close();
                    balancaDisponivel = false;
                }catch (PortInUseException ex ){
                    System.err.println("Porta "+portName+" em uso por outra aplicação");
                    balancaDisponivel = false;
                    close();
                }
            }else {
                balancaDisponivel = false;
                System.out.println("\"Porta Serial não disponível\"");
                LogUtils.errorOnlyFile("\"Porta Serial não disponível\"");
            } 
            }catch (UnsatisfiedLinkError e){
                balancaDisponivel = false;
                System.out.println("ERROR");
            }
   }
    /**
     * Synchronized on this instance like serialEvent, so the port is not torn down in the middle
     * of an event; the field is not cleared, so later calls act on the same port object.
     */
    public synchronized void close() {
        if (serialPort != null){
            serialPort.removeEventListener();
            serialPort.close();
        }	
    }

    /**
     * Only on Windows is the configured name used. Linux gets an empty name and macOS the literal
     * ???, so the lookup in execute() compares against those. Any other system ends the JVM
     * through System.exit(0), so the null return is never reached.
     */
    private String getPortNameByOS(String name) {							
        String osname = System.getProperty("os.name", "").toLowerCase();	
        if (osname.startsWith("windows")) {
            return name;
        } else if (osname.startsWith("linux")) {				 	 	
            return "";
        } else if (osname.startsWith("mac")) {
            return "???";
        } else {
            System.exit(0);	
            return null;
        }
    }
    
    /**
     * Collects the names of serial-type ports in the order RXTX enumerates them, in an array of
     * fixed length eight whose unused slots stay null.
     */
    public static  String[] getListPortIdentifier() {
        String[] ports = new String[8];
        Enumeration portList = CommPortIdentifier.getPortIdentifiers();
                    int aux =0;
            while (portList.hasMoreElements()) {
                CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
                if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {		     
                    if ( portId.getName() != null ){			
                        ports[aux] = portId.getName();
                        aux++;	
                    }			
                }
            }
        return  ports;				 			
    }

    /**
     * Scans every port RXTX reports, printing each name and type, and keeps the last serial port
     * whose name matches case-insensitively. It returns null when none matches or when the RXTX
     * classes are missing (NoClassDefFoundError).
     */
    private CommPortIdentifier getPortIdentifier(String portName) {
        Enumeration portList = null;
        CommPortIdentifier portId = null;
        CommPortIdentifier portaRetornada = null;
        try{
            portList  = CommPortIdentifier.getPortIdentifiers();
            while (portList.hasMoreElements()) {
                portId = (CommPortIdentifier) portList.nextElement();
                System.out.println(portId.getName()+" / "+portId.getPortType());
                if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {		     
                    if ( portId.getName().equalsIgnoreCase(portName) ){	
                        portaRetornada = portId;
                    }			
                }
            }   
            return portaRetornada;		    
        }catch(NoClassDefFoundError e){
            LogUtils.error("O Sistema não encontrou as bibliotecas no java!");
            return null;
        }
    }

    /**
     * Runs on the RXTX event thread. For DATA_AVAILABLE it drains the input and re-polls the scale
     * until the frame is neither empty nor contains II. In continuous mode it reduces the frame by
     * majority vote, then stores it in peso. An IOException is only logged and leaves peso
     * unchanged.
     */
    @Override
    public synchronized void serialEvent(SerialPortEvent event) {
        switch (event.getEventType()){			
        case SerialPortEvent.DATA_AVAILABLE:
                    System.out.println("AVAIBLE");
                    try {
                        String result = "";
                        // Nothing is read or stored when the event arrives with no bytes pending.
                        if( inputStream.available() > 0) {
                            result = Inputstream2String(inputStream); 
                            System.out.println("======"+result);       
                            result = result.replace("", "").trim().replaceAll("","");
                            
                            // An empty frame or one containing II counts as not ready. Each round
                            // sends command byte 5, reads the input again and pauses TIME_OUT ms,
                            // with no limit on the number of rounds.
                            while(result.contains("II") || result.isEmpty()){
                                enviaComando(5);    
                                result =  Inputstream2String(inputStream); 
                                try {
                                    Thread.sleep(TIME_OUT); 
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtils.error(e);
                                }
                                System.out.println(""+ini.get("Balancas1", "balancaUrano1"));
                                // With balancaUrano1 set to 1 the re-read frame is left as
                                // received, so the Urano branch below slices the raw text.
                                if(ini.get("Balancas1", "balancaUrano1").equals("1")){
                                    System.out.println("NO REPLACE!");
                                }else{
                                    System.out.println("");
                                    result = result.replace("", "").trim().replaceAll("","");
                                }
                            }
                            
                            System.out.println("RESULT 1 "+result);                            
                           //Rotina para continua
                            if(ini.get("Balancas1", "balancaContinua").equals("1")){
                                System.out.println("");
                               String saida = ""; 
                               
                               Pattern pattern = Pattern.compile("");
                               Matcher matcher = pattern.matcher(result);
                                // When there are several matches, only the last one's first group
                                // is kept.
                                while (matcher.find()) {
                                    saida = matcher.group(1);
                                }
                                saida = saida.replace(" ", "0");
                               result = saida;
                               UltimosPesos.add(result);
                               
                               Map<String, Long> sa =  
                                    UltimosPesos.stream().collect(
                                            Collectors.groupingBy(
                                                Function.identity(), Collectors.counting()
                                            )
                                        );
                                
                                // get() cannot fail here, because a value was just added to the
                                // list.
                                result = sa.entrySet().stream().max((o1, o2) -> o1.getValue().compareTo(o2.getValue())).get().getKey();
                                
                            }
                            
                            // Without the Urano flag the frame becomes peso as it is; the getters
                            // strip #2, #3 and dots later.
                            if(!ini.get("Balancas1", "balancaUrano1").equals("1")){
                                
                                    System.out.println("RESULT 2 "+result);                            
                                    peso = result;
                            }else{
                                // Cuts six characters out of the frame and turns decimal commas
                                // into dots; if that substring throws, the characters at index 2
                                // to 5 are used instead.
                                try {
                                    peso = result.substring(result.indexOf("")-6, result.indexOf("")).replace(",", ".").trim();
                                    

                                } catch (Exception e) {
                                    peso = result.substring(2, 6);
                                }
                                
                                System.out.println("PESO "+peso);
                            }
                        }
                    } catch(IOException e){
                        LogUtils.error(e);
                    }
                    break;
        // From BI down to DSR there is no break, so each of these events also runs every later
        // case up to the break after RI; a DSR event prints its message and then RI's line.
        case SerialPortEvent.BI:
            System.out.println("");
        case SerialPortEvent.OE:
            System.out.println("");
        case SerialPortEvent.FE:
            System.out.println("");
        case SerialPortEvent.PE:
            System.out.println("");
        case SerialPortEvent.CD:
            System.out.println("");
        case SerialPortEvent.CTS:
            System.out.println("");
        case SerialPortEvent.DSR:
                            System.out.println("O CONJUNTO DE DADOS ESTA PRONTO");
        case SerialPortEvent.RI:
            System.out.println("");
            break;
		default:
			break;
		}
	}
	
	/**
	 * Drains the stream in chunks of up to 1024 bytes until a read returns no bytes or end of
	 * stream, decoding each chunk with the platform default charset. It returns an empty string
	 * when the first read yields nothing.
	 */
	String Inputstream2String(InputStream is)
	throws IOException {
		int PKG_SIZE = 1024;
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
     * Writes one byte, the low 8 bits of comando, to the scale, and does nothing before execute()
     * has set the output stream. On failure the error is logged and the stream closed; an
     * IOException from that close reaches the caller.
     */
    public void enviaComando(int comando) throws IOException{
          try {
            if (ouput != null) {
                System.out.println("LOG COMANDO "+ouput);
                ouput.write(comando);
            }
        } catch (Exception e) {
            LogUtils.error(e);
            ouput.close();
            System.out.println("Comando não enviado !!!");
        }
    }
    
    /**
     * Waits 500 ms for serialEvent to update peso, then converts it to kilograms. Dots are removed
     * and the digits read as an integer, so 01.234 becomes 1234 and then 1.234, 250 gives 0.250,
     * and 45 gives 0.045. A reading of 0 is returned as is. NNNNN shows a no-weight alert and
     * returns null, and non-numeric text asks the operator to wait and returns null.
     */
    public String getPeso(){
        try {
            Thread.sleep(500);
        } catch (Exception e) {
            LogUtils.error(e);
        }
        // Removed before any comparison, so a reading wrapped in #2 and #3 still matches 0 or
        // NNNNN.
        peso = peso.replace("#2", "").replace("#3", "").trim();
        if (!"0".equals(peso)) {
        if(peso.equals("NNNNN")){
                close();
                Mensagem.mensagemAlerta("Não possui peso na balança.\nVerifique se o prato está sobre a balança.");
                return null;
            }
                  
            try {
                Integer pes = Integer.parseInt(peso.replace(".", ""));
                System.out.println("pess "+pes);
                String output = "";
                // Branches are tested in order, so 10 takes the second branch and gives 0.010, and
                // 7 gives 0.007; values of 1000 and up keep one digit before the dot, as in 1234
                // to 1.234.
                if(pes < 1000 && pes >= 100) output = "0."+pes;
                else if(pes < 100 && pes >= 10) output = "0.0"+pes;
                else if(pes <= 10) output = "0.00"+pes;
                else output = pes.toString().substring(0,1)+"."+pes.toString().substring(1,pes.toString().length());
                close();
                // A successful reading starts a fresh continuous-mode history for the next
                // weighing.
                UltimosPesos = new ArrayList<>();
                return output;
            }catch (NullPointerException e) {
                close();
                // This local peso hides the static field, so the typed value is returned with
                // commas as dots while the field keeps the last reading.
                String peso = Mensagem.mensagemInformacaoNumberDecimal("Balança mal configurada!").toString();
                System.out.println("DA MAL CONFIGURADA "+peso);
                peso = peso.replaceAll(",", ".");
                return peso;
            }catch (NumberFormatException ee){
                Mensagem.mensagemAlerta("Aguarde a balança estabilizar o peso e tente recapturar!");
                ee.printStackTrace();
                close();
                return null;
            }
        }else{
            close();
            peso = peso.replaceAll(",", ".");
            return peso;
        }
    }
     /**
      * Waits TIME_OUT ms. Then, while peso contains IIIII, it sends byte 5 every 500 ms and relies
      * on serialEvent to replace peso, looping until it does. It closes the port before returning
      * and uses the stored region for the grams dialog.
      */
     public String getPeso(Produto p, String tipo){
        try {
            Thread.sleep(TIME_OUT);
        } catch (Exception e) {
            LogUtils.error(e);
        }

        while(peso.contains("IIIII")){
            System.out.println("Estabilizando o peso!!!!");
            try {
                enviaComando(5);    
                Thread.sleep(500);
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
            peso = peso.replace("#2", "").replace("#3", "").trim();
        // A 0 reading, like the exception path below, hands over to manual entry. With an empty
        // capture mode the operator types grams, which go through OUtils.trataPesoGramatura.
        // Otherwise the operator types a price, and the weight is that price divided by the
        // product's unit price at four decimals.
        if (!"0".equals(peso)) {
            // NNNNN or IIIII is reported as a negative weight, and null is returned.
            if(!peso.equals("NNNNN") && !peso.equals("IIIII")){

                try {
                    Integer pes = Integer.parseInt(peso.replace(".", ""));
                    String output = "";
                    // Same conversion as getPeso(), with 100 split into its own branch that still
                    // gives 0.100.
                    if(pes < 1000 && pes > 100) output = "0."+pes;
                    else if(pes < 100 && pes >= 10) output = "0.0"+pes;
                    else if(pes <= 10) output = "0.00"+pes;
                    else if(pes == 100) output = "0."+pes;
                    else output = pes.toString().substring(0,1)+"."+pes.toString().substring(1,pes.toString().length());
                    close();
                    return output;
                }catch (NullPointerException e) {
                    close();
                    if(p.getModo_captura_balanca().equals("")){
                        BigDecimal pes = OUtils.trataPesoGramatura(MetreMessage.dialogTextDecimal("Informe o peso em gramas!", region));
                        String peso = pes.toString();
                        peso = peso.replaceAll(",", ".");
                        return peso;
                    }else{
                        BigDecimal preco = MetreMessage.dialogTextDecimal("Informe o Valor!",null);
                        // An empty sale type rounds half up, any other value half down; the two
                        // differ only when the dropped digits are exactly half, and 3.00 / 7.00
                        // gives 0.4286 under both.
                        if(SessaoController.parametrosLocais.getTipoVendaECF().equals(""))
                        {
                          System.out.println("ARREDONDANDO ");
                          System.out.println("PRECO PRODUTO: "+p.getPreco());
                          System.out.println("PRECO INFORMADO: "+preco);
                           String peso = preco.divide(p.getPreco(), 4, RoundingMode.HALF_UP).toString();
                           peso = peso.replaceAll(",", ".");
                           System.out.println("PESO CALCULADO: "+peso);
                           return peso;
                        }else{
                          System.out.println("TRUNCANDO ");
                          System.out.println("PRECO PRODUTO: "+p.getPreco());
                          System.out.println("PRECO INFORMADO: "+preco);
                           String peso = preco.divide(p.getPreco(), 4, RoundingMode.HALF_DOWN).toString();
                           peso = peso.replaceAll(",", ".");
                           System.out.println("PESO CALCULADO: "+peso);
                           return peso;
                        }
                        
                    }
                }

            }else{
                close();
                MetreMessage.dialogAlert("O peso da balança está negativo.\nVerifique a tara da balança!",null,null);
                return null;
            }
        }else{
            close();
            // Same manual entry as the exception path above, with the same rounding choice by sale
            // type.
            if(p.getModo_captura_balanca().equals("")){
                BigDecimal pes = OUtils.trataPesoGramatura(MetreMessage.dialogTextDecimal("Informe o peso em gramas!", region));
                String peso = pes.toString();
                peso = peso.replaceAll(",", ".");
                return peso;
            }else{
                BigDecimal preco = MetreMessage.dialogTextDecimal("Informe o valor",null);
		if(SessaoController.parametrosLocais.getTipoVendaECF().equals(""))
                {
                  System.out.println("ARREDONDANDO ");
                  System.out.println("PRECO PRODUTO: "+p.getPreco());
                  System.out.println("PRECO INFORMADO: "+preco);
                   String peso = preco.divide(p.getPreco(), 4, RoundingMode.HALF_UP).toString();
                   peso = peso.replaceAll(",", ".");
                   System.out.println("PESO CALCULADO: "+peso);
                   return peso;
                }else{
                  System.out.println("========TRUNCANDO ");
                  System.out.println("========PRECO PRODUTO: "+p.getPreco());
                  System.out.println("========PRECO INFORMADO: "+preco);
                   String peso = preco.divide(p.getPreco(), 4, RoundingMode.HALF_DOWN).toString();
                   peso = peso.replaceAll(",", ".");
                   System.out.println("========PESO CALCULADO: "+peso);
                   return peso;
                }
                
            }

        }

    }
    /**
     * Reopens the port itself (close, execute, command byte 5, wait TIME_OUT ms), so it does not
     * depend on an earlier execute(). It then waits while peso contains II. If bytes are still
     * pending while peso is 0, it waits until serialEvent changes it; neither loop has a limit.
     * Dialogs use the Region r passed in here.
     */
    public String getPesoBalcao(Produto p, String tipo, Region r){  
          
           try {
               
            close();            
            execute();    
            enviaComando(5);
            Thread.sleep(TIME_OUT);            
            System.out.println("PESO WHILE "+peso);
            
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
        }
        
        while(peso.contains("II")){
            System.out.println("Estabilizando o peso!!!!");
            try {
                Thread.sleep(TIME_OUT);
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
        try {
            System.out.println("PESOOOOOOO : "+peso);
              if(inputStream != null){
                  if(inputStream.available() > 0 && peso.equals("0")){
                     
                    while(peso.equals("0")){
                        System.out.println("Estabilizando o Peso");
                        Thread.sleep(TIME_OUT);
                    } 
                       System.out.println("PEGOOU O PESO "+peso);
                      
                 }
              }
            
           
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
            peso = peso.replace("#2", "").replace("#3", "").trim();
        // 00.000 counts as no weight here as well as 0, sending the operator to manual entry.
        if (!"0".equals(peso) && !"00.000".equals(peso)) {
            if(!peso.equals("NNNNN") && !peso.equals("IIIII")){

                try {
                    Integer pes = Integer.parseInt(peso.replace(".", ""));
                    String output = "";
                    if(pes < 1000 && pes > 100) output = "0."+pes;
                    else if(pes < 100 && pes >= 10) output = "0.0"+pes;
                    else if(pes <= 10) output = "0.00"+pes;
                    else if(pes == 100) output = "0."+pes;
                    else output = pes.toString().substring(0,1)+"."+pes.toString().substring(1,pes.toString().length());
                    close();
                    return output;
                }catch (NullPointerException e) {
                    close();
                    if(p.getModo_captura_balanca().equals("")){
                        BigDecimal pes = OUtils.trataPesoGramatura(MetreMessage.dialogTextDecimal("Informe o peso em gramas!", r));
                        String peso = pes.toString();
                        peso = peso.replaceAll(",", ".");
                        return peso;
                    }else{
                        BigDecimal preco = MetreMessage.dialogTextDecimal("Informe o Valor!",r);
                        // This path rounds up, away from zero, at three decimals, unlike the
                        // four-decimal rounding elsewhere: 10.00 / 3.00 gives 3.334.
                        String peso = preco.divide(p.getPreco(), 3, RoundingMode.UP).toString();
                        peso = peso.replaceAll(",", ".");
                        return peso;
                    }
                }
            }else{
                close();
                MetreMessage.dialogAlert("O peso da balança está negativo.\nVerifique a tara da balança!",r,null);
                
                return null;
            }
        }else{
            close();
            if(p.getModo_captura_balanca().equals("")){
                BigDecimal pes = OUtils.trataPesoGramatura(MetreMessage.dialogTextDecimal("Informe o peso em gramas!", r));
                String peso = pes.toString();
                peso = peso.replaceAll(",", ".");
                return peso;
            }else{
                BigDecimal preco = MetreMessage.dialogTextDecimal("Informe o valor",r);
                System.out.println("Peso é number");
                // Same rounding choice by sale type as getPeso(Produto, String).
                if(SessaoController.parametrosLocais.getTipoVendaECF().equals(""))
                {
                  System.out.println("ARREDONDANDO ");
                  System.out.println("PRECO PRODUTO: "+p.getPreco());
                  System.out.println("PRECO INFORMADO: "+preco);
                   String peso = preco.divide(p.getPreco(), 4, RoundingMode.HALF_UP).toString();
                   peso = peso.replaceAll(",", ".");
                   System.out.println("PESO CALCULADO: "+peso);
                   return peso;
                }else{
                  System.out.println("TRUNCANDO ");
                  System.out.println("PRECO PRODUTO: "+p.getPreco());
                  System.out.println("PRECO INFORMADO: "+preco);
                   String peso = preco.divide(p.getPreco(), 4, RoundingMode.HALF_DOWN).toString();
                   peso = peso.replaceAll(",", ".");
                   System.out.println("PESO CALCULADO: "+peso);
                   return peso;
                }
            }

        }
}

    /**
     * Reflects the most recent execute() by any instance, since the flag is static.
     */
    public boolean isBalancaDisponivel() {
        return balancaDisponivel;
    }
    /**
     * Set only by the constructor that takes a Region; used for the grams dialog in
     * getPeso(Produto, String).
     */
    Region region;
        
}
