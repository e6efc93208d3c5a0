package com.obdanix.ECF.Pojo.NFCe;

/**
 * Ambiente de emissão da NFC-e, com o código tpAmb da nota (1 produção, 2 homologação).
 */
public enum AmbienteNFCe {

	PRODUCAO("1"),
	HOMOLOGACAO("2");

	private final String codigo;

	AmbienteNFCe(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}

	public static AmbienteNFCe valueOfCodigo(String codigo) {
		for (AmbienteNFCe ambiente : values()) {
			if (ambiente.getCodigo().equals(codigo)) {
				return ambiente;
			}
		}
		return null;
	}
}
