package com.obdanix.ECF.modelo.anexo.iv;

import com.obdanix.ECF.modelo.anexo.Cabecalho;

/**
 * Registro U1 do Anexo IV: identificação do estabelecimento usuário do PAF-ECF.
 */
public class U1 extends Cabecalho {

	public U1() {
		padrao = "U1";
	}
}
