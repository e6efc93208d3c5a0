/*
 * Groups one Z1, Z2, Z3 and Z9 with a list of Z4, filled either all at once through the full
 * constructor or field by field through setters.
 */
package com.obdanix.ECF.modelo.anexo.vi;

import java.util.List;

public class AnexoVI {

	private Z1 z1;
	private Z2 z2;
	private Z3 z3;
	private List<Z4> listaZ4;
	private Z9 z9;

	/**
	 * Leaves every field null until it is set.
	 */
	public AnexoVI() {
	}

	public AnexoVI(Z1 z1, Z2 z2, Z3 z3, List<Z4> listaZ4, Z9 z9) {
		this.z1 = z1;
		this.z2 = z2;
		this.z3 = z3;
		// The list is kept as passed, not copied, so the caller and this object share the same
		// list.
		this.listaZ4 = listaZ4;
		this.z9 = z9;
	}

	public Z1 getZ1() {
		return z1;
	}

	public void setZ1(Z1 z1) {
		this.z1 = z1;
	}

	public Z2 getZ2() {
		return z2;
	}

	public void setZ2(Z2 z2) {
		this.z2 = z2;
	}

	public Z3 getZ3() {
		return z3;
	}

	public void setZ3(Z3 z3) {
		this.z3 = z3;
	}

	public List<Z4> getListaZ4() {
		return listaZ4;
	}

	public void setListaZ4(List<Z4> listaZ4) {
		this.listaZ4 = listaZ4;
	}

	public Z9 getZ9() {
		return z9;
	}

	public void setZ9(Z9 z9) {
		this.z9 = z9;
	}
}
