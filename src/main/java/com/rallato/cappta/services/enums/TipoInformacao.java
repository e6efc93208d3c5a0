/*
 * Enumerates two kinds of information, CPF and TELEFONE, each with a fixed integer code that
 * getCodigo returns.
 */
package com.rallato.cappta.services.enums;

public enum TipoInformacao {
	//@formatter:off	
	CPF(1),
	TELEFONE(2),
	;
	//@formatter:on
    
    private Integer codigo;
    
    private TipoInformacao(Integer codigo) {
        this.codigo = codigo;
    }
    
    public Integer getCodigo() {
        return this.codigo;
    }
}
