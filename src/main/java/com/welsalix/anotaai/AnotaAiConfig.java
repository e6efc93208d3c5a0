/*
 * A settings bean with two Boolean flags and an authorization string. The flag getters turn an
 * unset value into false.
 */
package com.welsalix.anotaai;

public class AnotaAiConfig {

	private Boolean habilitado;
	
	private Boolean confirmarAutomatico;
	
	private String authorization;

	/**
	 * A null field and a false field both give false, so callers never receive null.
	 */
	public Boolean getHabilitado() {
		return habilitado != null && habilitado;
	}

	public Boolean getConfirmarAutomatico() {
		return this.confirmarAutomatico == null ? false : confirmarAutomatico;
	}

	public void setHabilitado(Boolean habilitado) {
		this.habilitado = habilitado;
	}

	public void setConfirmarAutomatico(Boolean confirmarAutomatico) {
		this.confirmarAutomatico = confirmarAutomatico;
	}

	public String getAuthorization() {
		return authorization;
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}
	
}
