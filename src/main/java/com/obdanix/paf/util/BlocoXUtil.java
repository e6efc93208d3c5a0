package com.obdanix.paf.util;

import java.util.Date;

/**
 * Reply of a Bloco X transmission (URLFisco) whose connection to the SEF web service failed: the
 * text read before the failure, followed by a message naming what was sent and the dates given.
 */
public class BlocoXUtil {

	public static String DataURL(String retorno, Date dataInicial, Date dataFinal) {
		return retorno + "Falha de conexão com o webservice do Bloco X. Estoque de "
				+ OUtils.formataData(dataInicial) + " a " + OUtils.formataData(dataFinal) + " não transmitido.";
	}

	public static String DataURLZ(String retorno, Date data) {
		return retorno + "Falha de conexão com o webservice do Bloco X. Redução Z de "
				+ OUtils.formataData(data) + " não transmitida.";
	}
}
