package com.obdanix.ECF.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@SuppressWarnings("resource")
public class AssinaEADUtil {
	
	static String openSSL = ControllerUtils.DIR_OPEN_SSL+"openssl.exe"; 
	static String EADSeparada = ControllerUtils.DIR_OPEN_SSL+"sign.tmp";
	
	/**
	 * @param pathFileAssinar - Caminho e Nome do Arquivo Gerado e Assinado conforme layout
	 */
	public static String gerarAssinatura(String pathFileAssinar) {
		try {
			
			File fPriv = new File(ControllerUtils.DIR_PRIVATE_KEY);
			if (!fPriv.exists()){
				System.err.println("Chave privada nao encontrada");
			}
				
			//Removendo a possivel assinatura que tenha sido gravada no arquivo
			Util.removeUltimaLinhaArquivo(pathFileAssinar);
			
			File fArquivo = new File(pathFileAssinar);
			File fSign = new File(EADSeparada);
			
			Runtime rt = Runtime.getRuntime();
			Process pr = rt.exec(new String[] { openSSL, "dgst", "-md5", "-sign", fPriv.getAbsolutePath(), "-out", fSign.getAbsolutePath(), "-hex", fArquivo.getAbsolutePath() });

			pr.waitFor();
			
			
			/* Lendo o arquivo temporário com a assinatura */
			
			StringBuffer sbSign = new StringBuffer();
			
			FileInputStream inSign = new FileInputStream(fSign);
			
			byte[] b = new byte[inSign.available()];
			inSign.read(b);
			sbSign.append(new String(b));
			
			/* Obtemos a String com a assinatura gerada 
			 * e acrescentamos o prefixo padrão no PAF-ECF.
			 */			
			String assinatura = "EAD"+ sbSign.substring(sbSign.indexOf("=")+1).trim() + "\r\n"; // Acrescentando o indicador de EOL				
			
			FileOutputStream outArquivo = new FileOutputStream(fArquivo,true);
			outArquivo.write(assinatura.getBytes());
			outArquivo.flush();
			outArquivo.close();
			
			return assinatura;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	public static String gerarEAD(String pathFileAssinar) {
		try {
			
			File fileChave = new File(ControllerUtils.DIR_PRIVATE_KEY);
			if (!fileChave.exists()){
				System.err.println("Chave privada nao encontrada");
			}
				
			File fileSemEAD = new File(pathFileAssinar);
			File fileTemp = new File(EADSeparada);
			
			Runtime rt = Runtime.getRuntime();
			Process pr = rt.exec(new String[] { openSSL, "dgst", "-md5", "-sign", fileChave.getAbsolutePath(), "-out", fileTemp.getAbsolutePath(), "-hex", fileSemEAD.getAbsolutePath() });

			pr.waitFor();
			
			
			/* Lendo o arquivo temporário com a assinatura */
			
			StringBuffer sbSign = new StringBuffer();
			
			FileInputStream inSign = new FileInputStream(fileTemp);
			
			byte[] b = new byte[inSign.available()];
			inSign.read(b);
			sbSign.append(new String(b));
			
			/* Obtemos a String com a assinatura gerada 
			 * e acrescentamos o prefixo padrão no PAF-ECF.
			 */			
			String assinatura = "EAD"+ sbSign.substring(sbSign.indexOf("=")+1).trim() + "\r\n"; // Acrescentando o indicador de EOL				
			
			return assinatura;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}

}
