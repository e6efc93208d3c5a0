package com.obdanix.ECF.modelo.anexo.vi;

import com.obdanix.ECF.modelo.anexo.Cabecalho;

/**
 * Registro Z2 do Anexo VI: identificação da empresa desenvolvedora do PAF-ECF.
 */
public class Z2 extends Cabecalho {

	public Z2() {
		padrao = "Z2";
	}
}
