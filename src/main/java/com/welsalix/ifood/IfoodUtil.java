/*
 * Stores the user code and access token in an INI file in ControllerUtils.DIR_SISTEMA using ini4j.
 * gravarIni writes both keys to section [config], and carregarIni recreates the file empty and
 * returns an Ini over it. Errors are printed and swallowed, and carregarIni then returns null.
 */
package com.welsalix.ifood;

import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.paf.util.OUtils;

import java.io.File;

import org.ini4j.Ini;

public class IfoodUtil {
	/*
	[config]
		codeuser = <USER_CODE>
		tokenaccess = <ACCESS_TOKEN>
	 */
	public static void gravarIni(String codeUser, String tokenAccess) {
		File f = new File(ControllerUtils.DIR_SISTEMA + "Ifood.ini");
		try {
			Ini ini = new Ini(f);
			
			ini.put("config", "codeuser", codeUser);
			ini.put("config", "tokenaccess", tokenAccess);
			
			ini.store();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static Ini carregarIni() {
		File f = new File(ControllerUtils.DIR_SISTEMA + "Ifood.ini");
		
		// Deleting and rewriting the file discards any saved code and token, so the returned Ini
		// starts empty.
		f.delete();
		
		OUtils.escreverArquivo(ControllerUtils.DIR_SISTEMA + "Ifood.ini","");
		
		try {
			Ini ini = new Ini(f);
			
			return ini;
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
