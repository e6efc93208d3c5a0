/*
 * The 27 Brazilian federative units keyed by two-letter code, each storing its full name, which
 * getSigla returns, so SP.getSigla() gives "São Paulo".
 */
package com.rallato.enums;

public enum Estado {

	AC("Acre"), 
	AL("Alagoas"), 
	AP("Amapá"), 
	AM("Amazonas"), 
	BA("Bahia"), 
	CE("Ceará"), 
	DF("Distrito Federal"), 
	ES("Espírito Santo"), 
	GO("Goiás"), 
	MA("Maranhão"), 
	MT("Mato Grosso"), 
	MS("Mato Grosso do Sul"),
	MG("Minas Gerais"), 
	PA("Pará"), 
	PB("Paraíba"), 
	PR("Paraná"), 
	PE("Pernambuco"), 
	PI("Piauí"), 
	RJ("Rio De Janeiro"), 
	RN("Rio Grande Do Norte"), 
	RS("Rio Grande Do Sul"), 
	RO("Rondônia"), 
	RR("Roraima"), 
	SC("Santa Catarina"), 
	SP("São Paulo"), 
	SE("Sergipe"), 
	TO("Tocantins");

	private String sigla;

	Estado(String sigla) {
		this.sigla = sigla;
	}

	public String getSigla() {
		return sigla;
	}
}
