/*
 * Holds an R01 record identifying the ECF and its software base, the user company, the developer,
 * the PAF-ECF and the date range covered. padrao is set to "R01" by the constructor. Every field
 * is a plain getter and setter, so nothing checks that the range is ordered or that the
 * identifiers are well formed.
 */
package com.obdanix.ECF.modelo.anexo.iv;

import com.obdanix.ECF.modelo.anexo.Bean;

import java.util.Date;

/**
 * Registro R01 do Anexo IV: identificação do ECF, do usuário, do desenvolvedor e do PAF-ECF,
 * com o período do arquivo.
 */
public class R01 extends Bean {
	private String serie;
	private String mfAdicional;
	private String tipoECF;
	private String marcaECF;
	private String modeloECF;
	private String versaoSB;
	/**
	 * dataSB is a Date set separately from the text versaoSB, and either may be null.
	 */
	private Date dataSB;
	/**
	 * numeroECF is an Integer while serie is a String, so a serial with letters or leading zeros
	 * is kept intact.
	 */
	private Integer numeroECF;
	private String empresaCNPJ;
	private String empresaIE;
	/**
	 * The sh fields hold the same kinds of data that Cabecalho groups as cnpj, ie, im and razao,
	 * but here they are flat fields of this record rather than a Cabecalho.
	 */
	private String shCNPJ;
	private String shIE;
	private String shIM;
	private String shRazao;
	private String pafNome;
	private String pafVersao;
	/**
	 * Held as the text of the digest; nothing here computes or checks it.
	 */
	private String pafMD5;
	/**
	 * inicio and fim bound the period, and nothing here checks that inicio is not after fim.
	 */
	private Date inicio;
	private Date fim;
	private String pafER;

	public R01() {
		padrao = "R01";
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getMfAdicional() {
		return mfAdicional;
	}

	public void setMfAdicional(String mfAdicional) {
		this.mfAdicional = mfAdicional;
	}

	public String getTipoECF() {
		return tipoECF;
	}

	public void setTipoECF(String tipoECF) {
		this.tipoECF = tipoECF;
	}

	public String getMarcaECF() {
		return marcaECF;
	}

	public void setMarcaECF(String marcaECF) {
		this.marcaECF = marcaECF;
	}

	public String getModeloECF() {
		return modeloECF;
	}

	public void setModeloECF(String modeloECF) {
		this.modeloECF = modeloECF;
	}

	public String getVersaoSB() {
		return versaoSB;
	}

	public void setVersaoSB(String versaoSB) {
		this.versaoSB = versaoSB;
	}

	public Date getDataSB() {
		return dataSB;
	}

	public void setDataSB(Date dataSB) {
		this.dataSB = dataSB;
	}

	public Integer getNumeroECF() {
		return numeroECF;
	}

	public void setNumeroECF(Integer numeroECF) {
		this.numeroECF = numeroECF;
	}

	public String getEmpresaCNPJ() {
		return empresaCNPJ;
	}

	public void setEmpresaCNPJ(String empresaCNPJ) {
		this.empresaCNPJ = empresaCNPJ;
	}

	public String getEmpresaIE() {
		return empresaIE;
	}

	public void setEmpresaIE(String empresaIE) {
		this.empresaIE = empresaIE;
	}

	public String getShCNPJ() {
		return shCNPJ;
	}

	public void setShCNPJ(String shCNPJ) {
		this.shCNPJ = shCNPJ;
	}

	public String getShIE() {
		return shIE;
	}

	public void setShIE(String shIE) {
		this.shIE = shIE;
	}

	public String getShIM() {
		return shIM;
	}

	public void setShIM(String shIM) {
		this.shIM = shIM;
	}

	public String getShRazao() {
		return shRazao;
	}

	public void setShRazao(String shRazao) {
		this.shRazao = shRazao;
	}

	public String getPafNome() {
		return pafNome;
	}

	public void setPafNome(String pafNome) {
		this.pafNome = pafNome;
	}

	public String getPafVersao() {
		return pafVersao;
	}

	public void setPafVersao(String pafVersao) {
		this.pafVersao = pafVersao;
	}

	public String getPafMD5() {
		return pafMD5;
	}

	public void setPafMD5(String pafMD5) {
		this.pafMD5 = pafMD5;
	}

	public Date getInicio() {
		return inicio;
	}

	public void setInicio(Date inicio) {
		this.inicio = inicio;
	}

	public Date getFim() {
		return fim;
	}

	public void setFim(Date fim) {
		this.fim = fim;
	}

	public String getPafER() {
		return pafER;
	}

	public void setPafER(String pafER) {
		this.pafER = pafER;
	}
}
