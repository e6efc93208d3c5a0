/*
 * Builds an access key from the CNPJ (after OUtils.retiraCaracteresEspeciais), a ddMMyyyy date and
 * a system type, then encrypts it repeatedly with CriptoUtils. The decoding methods turn an
 * encrypted key or a serial back into the same three fields.
 */
package com.obdanix.ECF.Util;

import com.obdanix.paf.util.OUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChaveAcessoUtil {

	/**
	 * Encryption and decryption both loop this many times, so the two directions stay inverse only
	 * while they share this count.
	 */
	private static final int repeticoes = 2;

	public static String criptografaChave(String cnpj, Date data, int tipoSistema) {

		String retorno = OUtils.retiraCaracteresEspeciais(cnpj);
		retorno += Util.formataData(data, "ddMMyyyy");
		retorno += tipoSistema;

		for (int i = 0; i < repeticoes; i++) {
			retorno = CriptoUtils.criptografaSenha(retorno);
		}

		return retorno;
	}

	public static List<String> decriptografaSerialKey(String serial) {

		String retorno = "";

		// Steps four characters at a time (i += 3 plus i++). Each 4-character chunk is decoded and
		// contributes characters 1 to 5 of its text, so a 20-character serial yields 25
		// characters. A length that is not a multiple of 4 makes substring throw.
		for (int i = 0; i < serial.length(); i += 3, i++) {
			retorno += URLShorter.decode(serial.substring(i, i + 4)).toString().substring(1, 6);
		}

		return getListaByChaveDecritografada(retorno);
	}

	public static List<String> descriptografaChave(String chave) {

		String retorno = chave;

		for (int i = 0; i < repeticoes; i++) {
			retorno = CriptoUtils.decriptografaSenha(retorno);
		}

		return getListaByChaveDecritografada(retorno);
	}

	private static List<String> getListaByChaveDecritografada(String retorno) {
		List<String> lista = new ArrayList<>();
		// A 20- or 22-character text splits into an 11-character id, an 8-character date and 1
		// type character. Any other length uses 14 + 8 + 1 characters and must have at least 23,
		// or substring throws.
		if (retorno.length() == 22 || retorno.length() == 20) {
			lista.add(retorno.substring(0, 11)); // CNPJ
			lista.add(retorno.substring(11, 19)); // Data Inicio
			lista.add(retorno.substring(19, 20)); // Tipo Sistema
		} else {
			lista.add(retorno.substring(0, 14)); // CNPJ
			lista.add(retorno.substring(14, 22)); // Data Inicio
			lista.add(retorno.substring(22, 23)); // Tipo Sistema
		}
		return lista;
	}

}
