/*
 * Mutable bean describing a terminal by id, descriptive strings (descricao, fabricante, modelo,
 * serial, aplicacao, integradora) and an ativo flag, with one getter and setter per field.
 */
package com.obdanix.ECF.model;

public class Terminal {
	/**
	 * Named in camelCase, unlike the snake_case ids of the other model classes, so any mapping by
	 * property name must use idTerminal.
	 */
	private Integer idTerminal;

	private String descricao;
	private String fabricante;
	private String modelo;
	private String serial;
	/**
	 * Boxed Boolean, null until set; check before unboxing.
	 */
	private Boolean ativo;
	private String aplicacao;
	private String integradora;

	public Integer getIdTerminal() {
		return idTerminal;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getFabricante() {
		return fabricante;
	}

	public String getModelo() {
		return modelo;
	}

	public String getSerial() {
		return serial;
	}

	public Boolean getAtivo() {
		return ativo;
	}

	public String getAplicacao() {
		return aplicacao;
	}

	public String getIntegradora() {
		return integradora;
	}

	public void setIdTerminal(Integer idTerminal) {
		this.idTerminal = idTerminal;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setFabricante(String fabricante) {
		this.fabricante = fabricante;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}

	public void setAplicacao(String aplicacao) {
		this.aplicacao = aplicacao;
	}

	public void setIntegradora(String integradora) {
		this.integradora = integradora;
	}

}
