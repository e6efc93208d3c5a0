package com.obdanix.paf.util;

import com.obdanix.controller.SessaoController;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jasypt.contrib.org.apache.commons.codec_1_3.binary.Base64;

public class URLFisco {
	
	/**
	 * Both send methods use this name to build the request URL, which is the root path of the
	 * host, and as the Host header value.
	 */
	private String host = "webservices.sathomologa.sef.sc.gov.br";
	private String actionRed = "http://tempuri.org/EnviarReducao";
	/**
	 * sendEstoque sends this as its SOAPAction header, while sendReducaoZ passes its own literal.
	 */
	private String actionEst = "http://tempuri.org/EnviarEstoque";	

	/**
	 * Sends the file as an EnviarEstoque call for the range dateIni..dateFim. The envelope is
	 * built outside the inner try, so an unreadable file propagates as IOException to the caller.
	 * Failures of the exchange itself are replaced by BlocoXUtil.DataURL output.
	 */
	public String sendEstoque(String xmlFile,String dateIni,String dateFim) throws IOException { 
		String xmltext ="";
		try {
			boolean sit = false;
			// The CNPJ loses '.', '/' and '-' and is trimmed, so "12.345.678/0001-90" becomes
			// "12345678000190". The dates are inserted as given, with no XML escaping.
			String sendXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" + 
					"  <soap:Body>\n" +
						"    <EnviarEstoque xmlns=\"http://tempuri.org/\">\n" +
				  		 "      <pCnpjEstabelecimento>" + SessaoController.empresaLogada.getCnpj().replace(".", "").replace("/", "").replace("-", "").trim() + "</pCnpjEstabelecimento>\n" +
				  		 "      <pDataReferenciaInicial>" + dateIni + "</pDataReferenciaInicial>\n"+
				  		 "      <pDataReferenciaFinal>" + dateFim + "</pDataReferenciaFinal>\n" +
						 
			  		"      <pXmlZipado>" + encodeFileToBase64Binary(xmlFile) + "</pXmlZipado>\n" +
					"    </EnviarEstoque>\n" + 
					"  </soap:Body>\n" +
					"</soap:Envelope>";
				
			try {
				   //Host URL
				    URL sharepoint = new URL("http://"+host);

				    //open connection
				    URLConnection sharepoint_connection = sharepoint.openConnection();
				    
				    //set headers
				    sharepoint_connection.setRequestProperty("Man", "POST /wsDfeSiv/Recepcao.asmx HTTP/1.1");
				    sharepoint_connection.setRequestProperty("Host", host);
				    sharepoint_connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				    sharepoint_connection.setRequestProperty("Content-Length", Integer.toString(sendXML.length()));
				    sharepoint_connection.setRequestProperty("SOAPAction",actionEst);
				    // setDoOutput(true) must come before getOutputStream; on an HTTP URL, asking
				    // for the output stream turns the request into a POST.
				    sharepoint_connection.setDoOutput(true);
				    //post xml
				    OutputStreamWriter writer = new OutputStreamWriter(sharepoint_connection.getOutputStream());
				    // The writer uses the platform default charset, and closing it flushes the
				    // whole body before the response is requested.
				    writer.write(sendXML);           
				    writer.close();

				    // An interrupt during this wait lands in the outer catch, which logs it and
				    // returns whatever xmltext holds, normally still empty.
				    Thread.sleep(3000); //  espera 3 segundos antes de ler a resposta
				    BufferedReader reader = new BufferedReader(new InputStreamReader(sharepoint_connection.getInputStream()));
				    //READ xml Reponse
				    String inputLine;

				    // Lines are joined with no separator, so a multi-line reply comes back as one
				    // line.
				    while ((inputLine = reader.readLine()) != null) {
				        xmltext = xmltext+inputLine;
				    }
				    reader.close();
				  } catch (MalformedURLException ex) {
					  // xmltext holds whatever was read before the failure, usually nothing, and
					  // is handed with the current time as both dates to DataURL, whose result
					  // becomes the return value.
					  xmltext = BlocoXUtil.DataURL(xmltext, new Date(), new Date());
				  } catch (IOException ex) {
					  xmltext = BlocoXUtil.DataURL(xmltext, new Date(), new Date());
				  }
			
		} catch (InterruptedException ex) {
			Logger.getLogger(URLFisco.class.getName()).log(Level.SEVERE, null, ex);
		} 
		return xmltext;
	}
	
	/**
	 * Follows the same flow as sendEstoque for an EnviarReducaoZ call with a single reference
	 * date. Here the CNPJ is stripped of '.', '/' and '-' but not trimmed, and failures go through
	 * BlocoXUtil.DataURLZ.
	 */
	public String sendReducaoZ(String xmlFile,String dateIni) throws IOException { 
		String xmltext ="";
		try {
			boolean sit = false;
			String sendXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" + 
					"  <soap:Body>\n" +
					"    <EnviarReducaoZ xmlns=\"http://tempuri.org/\">\n" +
				       "      <pCnpjEstabelecimento>" + SessaoController.empresaLogada.getCnpj().replace(".", "").replace("/", "").replace("-", "") + "</pCnpjEstabelecimento>\n" +
				       "      <pDataReferencia>" + dateIni + "</pDataReferencia>\n" +
				       "      <pXmlZipado>" + encodeFileToBase64Binary(xmlFile) + "</pXmlZipado>\n" +
					"    </EnviarReducaoZ>\n" + 
					"  </soap:Body>\n" +
					"</soap:Envelope>";
				
			try {
				      //Host URL
				    URL sharepoint = new URL("http://"+host);

				    //open connection
				    URLConnection sharepoint_connection = sharepoint.openConnection();
				    
				    //set headers
				    sharepoint_connection.setRequestProperty("Man", "POST /wsDfeSiv/Recepcao.asmx HTTP/1.1");
				    sharepoint_connection.setRequestProperty("Host", host);
				    sharepoint_connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				    sharepoint_connection.setRequestProperty("Content-Length", Integer.toString(sendXML.length()));
				    // The action here ends in EnviarReducaoZ, matching the body element above.
				    sharepoint_connection.setRequestProperty("SOAPAction","http://tempuri.org/EnviarReducaoZ");
				    sharepoint_connection.setDoOutput(true);
				    //post xml
				    OutputStreamWriter writer = new OutputStreamWriter(sharepoint_connection.getOutputStream());
				    writer.write(sendXML);           
				    writer.close();

				    Thread.sleep(3000); //  espera 3 segundos antes de ler a resposta
				    BufferedReader reader = new BufferedReader(new InputStreamReader(sharepoint_connection.getInputStream()));
	    			//READ xml Reponse
				    String inputLine;
				    while ((inputLine = reader.readLine()) != null) {
				        xmltext = xmltext+inputLine;
				    }
				    reader.close();
				  } catch (MalformedURLException ex) {
					  // As in sendEstoque, the partial or empty reply text is passed to DataURLZ,
					  // this time with only the current time.
					  xmltext = BlocoXUtil.DataURLZ(xmltext, new Date());
				  } catch (IOException ex) {
					  xmltext = BlocoXUtil.DataURLZ(xmltext, new Date());
				  }
		} catch (InterruptedException ex) {
			Logger.getLogger(URLFisco.class.getName()).log(Level.SEVERE, null, ex);
		} 
		return xmltext;
	}
	
	/**
	 * Writes content to path in the platform default charset, replacing any existing file, and
	 * returns a File for the same path. A missing parent directory makes FileWriter throw
	 * FileNotFoundException.
	 */
	public static File createFile(String content, String path) throws IOException {
    	File file = new File(path);
    	BufferedWriter writer = new BufferedWriter(new FileWriter(path));
        writer.write(content);
        writer.flush();
        writer.close();
		return file;
	}
	
	/**
	 * The whole file is held in memory. The Base64 alphabet needs no XML escaping, and
	 * encodeBase64 adds no line breaks, so the result fits in one element.
	 */
	private String encodeFileToBase64Binary(String fileName) throws IOException {
        File file = new File(fileName);
        byte[] bytes = loadFile(file);
        byte[] encoded = Base64.encodeBase64(bytes);
        String encodedString = new String(encoded);
        return encodedString;
    }
	
	/**
	 * Reads exactly file.length() bytes. A missing file throws from FileInputStream, and an empty
	 * file returns an empty array without any read.
	 */
	private static byte[] loadFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);

        long length = file.length();

        byte[] bytes = new byte[(int)length];
        
        int offset = 0;
        int numRead = 0;
        
        // read may return fewer bytes than asked for, so the loop advances offset until the array
        // is full or read returns -1. For example, a 10-byte file read as 6 then 4 bytes ends with
        // offset 10.
        while (offset < bytes.length
               && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }

        // An early end of stream, such as a file that shrank after length() was taken, leaves
        // offset short and raises this error.
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "+file.getName());
        }

        is.close();
        return bytes;
    }
}
