package com.obdanix.ECF.modelo.anexo;

/**
 * Base dos registros dos arquivos do PAF-ECF: padrao é o tipo do registro (N1, U1, S2, Z3...),
 * que abre a linha gravada no arquivo.
 */
public abstract class Bean {

	protected String padrao;

	public String getPadrao() {
		return padrao;
	}
}
