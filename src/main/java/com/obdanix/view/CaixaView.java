/*
 * A caixa view whose constructor and encerrarCaixa both have empty bodies.
 */
package com.obdanix.view;

import com.obdanix.ECF.model.Caixa;

public class CaixaView {

	public CaixaView() {	}
	
	public void encerrarCaixa(Caixa caixa) { }
}
