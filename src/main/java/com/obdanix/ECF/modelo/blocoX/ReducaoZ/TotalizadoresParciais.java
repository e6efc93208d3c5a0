package com.obdanix.ECF.modelo.blocoX.ReducaoZ;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * Implícita: cada totalizador é gravado como um elemento TotalizadorParcial, sem outro invólucro.
 */
@XStreamAlias("TotalizadoresParciais")
public class TotalizadoresParciais {
	@XStreamImplicit
	private List<TotalizadorParcial> TotalizadorParcial;

	public void setTotalizadorParcial(List<TotalizadorParcial> TotalizadorParcial) {
		this.TotalizadorParcial = TotalizadorParcial;
	}
}
