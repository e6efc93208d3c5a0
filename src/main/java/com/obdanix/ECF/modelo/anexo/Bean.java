package com.obdanix.ECF.modelo.anexo;

/**
 * Base dos registros dos arquivos do PAF-ECF: padrao é o tipo do registro (N1, U1, S2, Z3...),
 * que abre a linha gravada no arquivo.
 */
public abstract class Bean {

	protected String padrao;

	/**
	 * Registros lidos pelo sql2o chegam sem o construtor ter rodado (no Java 17 ele os cria com
	 * Unsafe.allocateInstance); o tipo é então o nome da classe, igual ao que cada construtor põe.
	 */
	public String getPadrao() {
		return padrao == null ? getClass().getSimpleName() : padrao;
	}
}
