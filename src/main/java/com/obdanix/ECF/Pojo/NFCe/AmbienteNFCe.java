package com.obdanix.ECF.Pojo.NFCe;

/**
 * Ambiente de emissão da NFC-e, com o código tpAmb da nota (1 produção, 2 homologação).
 */
public enum AmbienteNFCe {

	PRODUCAO("1", "Produção"),
	HOMOLOGACAO("2", "Homologação");

	private final String codigo;
	private final String descricao;

	AmbienteNFCe(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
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
