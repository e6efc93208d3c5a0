package com.obdanix.ECF.modelo.anexo.vi;

import com.obdanix.ECF.modelo.anexo.Cabecalho;

/**
 * Registro Z1 do Anexo VI: identificação do estabelecimento usuário do PAF-ECF.
 */
public class Z1 extends Cabecalho {

	public Z1() {
		padrao = "Z1";
	}
}
