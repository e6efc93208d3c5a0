package com.obdanix.ECF.modelo.sintegra;

import java.util.ArrayList;
import java.util.List;

/**
 * Registros lidos de um arquivo do Sintegra: os 60M (cada um com seus 60A e 60I) e os 75.
 */
public class Sintegra {
	private List<Dados60M> dados60M = new ArrayList<>();
	private List<Dados75> dados75 = new ArrayList<>();

	public List<Dados60M> getDados60M() {
		return dados60M;
	}

	public List<Dados75> getDados75() {
		return dados75;
	}
}
