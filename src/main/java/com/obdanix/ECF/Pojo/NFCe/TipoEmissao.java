package com.obdanix.ECF.Pojo.NFCe;

/**
 * Tipo de emissão da NFC-e, com o código tpEmis da nota (1 normal, 9 contingência off-line).
 */
public enum TipoEmissao {

	NORMAL("1"),
	CONTIGENCIAOFF("9");

	private final String codigo;

	TipoEmissao(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}

	public static TipoEmissao valueOfCodigo(String codigo) {
		for (TipoEmissao tipo : values()) {
			if (tipo.getCodigo().equals(codigo)) {
				return tipo;
			}
		}
		return null;
	}
}
