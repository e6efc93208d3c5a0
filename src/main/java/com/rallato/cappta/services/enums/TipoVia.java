/*
 * Enumerates three via options, each paired with an integer code from 1 to 3 in declaration order,
 * returned by getCodigo.
 */
package com.rallato.cappta.services.enums;

public enum TipoVia {
//@formatter:off	
    TIPO_VIA_TODAS(1),
    TIPO_VIA_CLIENTE(2),
    TIPO_VIA_LOJA(3),
//@formatter:on
	
	;
    private Integer codigo;
    
    private TipoVia(Integer codigo) {
        this.codigo = codigo;
    }
    
    public Integer getCodigo() {
        return this.codigo;
    }
}
