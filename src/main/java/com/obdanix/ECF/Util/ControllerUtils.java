/*
 * Centralizes the version constants, file names and absolute paths of the system's folders, DLLs
 * and ini files. Most paths are built once at class initialization from DIR_SISTEMA, which
 * dirSistema() resolves. Because these are plain concatenations, reassigning DIR_SISTEMA later
 * does not move the derived paths; only the getDirFile methods rebuild their result on each call.
 */
package com.obdanix.ECF.Util;

import java.io.File;
import java.math.RoundingMode;

public class ControllerUtils {
	
	public static final String RELEASE_VERSAO = "";
	public static final int RELEASE_VERSAO_INT = 0;
	public static final String VERSAO_BASSE="3.3.B";
	/**
	 * Evaluates to "3.3.B " with a trailing space.
	 */
	public static final String VERSAO_SISTEMA = VERSAO_BASSE + " ";
	public static final String NOME_SISTEMA = "Metre";
	public static final String EXECUTAVEL_PAF = "Metre PAF.exe";

	public static final String ANEXO_III = "AnexoIII.txt";
	public static final String ANEXO_IV = "AnexoIV.txt";
	public static final String ANEXO_VI = "AnexoVI.txt";

	public static final String IND_TEC_PRODUCAO = "Indice_Tec_de_Producao.txt";
	
	/**
	 * The sun.arch.data.model property is "32" or "64" on JVMs that set it, giving for example
	 * "BemaFI64.dll" and the balanca/x64/ folder.
	 */
	public final static String versaoSO = System.getProperty("sun.arch.data.model");
	public static final String dirJava = System.getProperty("java.home");
	public static final String dirTemp = System.getProperty("java.io.tmpdir");

	/**
	 * Must stay above every field that concatenates it, since a static initializer cannot refer by
	 * simple name to a field declared later.
	 */
	public static String DIR_SISTEMA = dirSistema();
	public static String DIR_AUTENTICADOS = DIR_SISTEMA + "Bin" + File.separator;
	public static String DIR_EXECUTAVEL = DIR_AUTENTICADOS + EXECUTAVEL_PAF;
	public static String DIR_AUDIO = DIR_SISTEMA + "Musica" + File.separator;
        
	public static String DIR_XML_NFCE = DIR_SISTEMA+"NFCe"+File.separator;
	public static String DIR_XML_TEF = DIR_SISTEMA+"TEF"+File.separator;
	public static String DIR_SCHEMAS_NFCE = DIR_SISTEMA+"Schemas4.1"+File.separator;
	public static String DIR_COMPROVANTES = DIR_SISTEMA+"Comprovantes"+File.separator;
	public static String DIR_XML_NFCE_INUTILIZADAS = DIR_XML_NFCE + "Inutilizadas" + File.separator;
	/**
	 * Unlike its neighbours this path has no trailing separator, so a file name needs
	 * File.separator before it.
	 */
	public static String DIR_XML_NFCE_CANCELADAS = DIR_XML_NFCE +"Canceladas";
	
	public static String DIR_SINTEGRA_ECF  = DIR_AUTENTICADOS + "Sintegra" + File.separator;
	public static String DIR_OPEN_SSL = DIR_AUTENTICADOS+"OpenSSL-Win32"+File.separator+"bin"+File.separator;
	public static String DIR_AUTOATENDIMENTO = DIR_SISTEMA + "Autoatendimento" + File.separator;
	public static String DIR_PRODUTOS = DIR_SISTEMA+"Produtos"+File.separator;
	/**
	 * The key sits in the same OpenSSL bin folder as the executable.
	 */
	public static String DIR_PRIVATE_KEY = DIR_OPEN_SSL+"private.key";
	public static String DIR_AUXILIAR = DIR_SISTEMA+"Auxiliar.txt";
        public static String DIR_BALANCA_DLL = DIR_SISTEMA+"balanca/x"+versaoSO+"/";
        
        public static String DLL_BEMATECH = "BemaFI"+ versaoSO+ ".dll";
        public static String DLL_DARUMA = "DarumaFrameWork.dll";
	public static String DLL_MICROTERMINAL_BEMATECH = DIR_AUTENTICADOS+"BemaSB32.dll";
        
	public static String DIR_ANEXO_III = DIR_AUTENTICADOS+ANEXO_III;
	public static String DIR_ANEXO_IV = DIR_AUTENTICADOS+ANEXO_IV;
	public static String DIR_ANEXO_VI = DIR_AUTENTICADOS+ANEXO_VI;
	public static String DIR_IND_TEC_PRODUCAO = DIR_AUTENTICADOS+IND_TEC_PRODUCAO;
        public static String INI_CONFIG = DIR_SISTEMA+"Config.ini";
        public static String INI_BALANCAS = DIR_SISTEMA+"Balanca.ini";
        public static String INI_IMPRESSORAS = DIR_SISTEMA+"Impressoras.ini";
	public static String INI_ECF = DIR_SISTEMA+"ECF.ini";
	public static String INI_NFCE = DIR_SISTEMA+"NFCe.ini";
	public static String INI_TEF = DIR_SISTEMA+"TEF.ini";
	public static String INI_PARAM_SISTEMA = DIR_SISTEMA+NOME_SISTEMA+".ini";

	public static RoundingMode arredondamentoTaxaServico = RoundingMode.HALF_UP;
	public static Integer casasDecimaisTaxaServico = 3;
	
	/**
	 * Pasta do sistema: a propriedade metre.dir, senão a variável de ambiente METRE_DIR, senão
	 * C:\Chef\. Uma pasta informada sem separador no fim recebe um.
	 */
	private static String dirSistema() {
		String dir = System.getProperty("metre.dir");
		if (dir == null || dir.trim().isEmpty()) {
			dir = System.getenv("METRE_DIR");
		}
		if (dir == null || dir.trim().isEmpty()) {
			return "C:\\Chef\\";
		}
		// Trims before checking the ending, so "/opt/metre" becomes "/opt/metre/" on Unix.
		dir = dir.trim();
		return dir.endsWith(File.separator) ? dir : dir + File.separator;
	}

	//Path dos drivers Daruma
	public static String getDirFileXMLDaruma() {
		// Returns the same bemafi.xml path as getDirFileXMLBematech.
		return DIR_AUTENTICADOS + "bemafi.xml";
	}
	public static String getDirFileDLLDaruma() {
		return DIR_AUTENTICADOS + DLL_DARUMA;
	}
	
	//Path dos drivers Bematech
	public static String getDirFileXMLBematech() {
		return DIR_AUTENTICADOS + "bemafi.xml";
	}
	public static String getDirFileDLLBematech() {
		return DIR_AUTENTICADOS + DLL_BEMATECH;
	}
	public static String getDirFileINIBematech() {
		return DIR_AUTENTICADOS + "BemaFI32.ini";
	}

}
