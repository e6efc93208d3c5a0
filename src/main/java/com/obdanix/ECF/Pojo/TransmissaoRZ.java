/*
 * Mutable bean for one transmission record: ECF number, crz, file name, status and reduction date,
 * all kept as Strings.
 */
package com.obdanix.ECF.Pojo;

public class TransmissaoRZ {
	
	private String numero_ecf;
	private String crz;
    private String nome_arquivo;
    private String status;
    private String dataReducaoZ;
    
    public TransmissaoRZ() {
		
	}

	/**
	 * The cro argument is stored in crz; dataReducaoZ is not set here and stays null until
	 * setDataReducaoZ is called.
	 */
	public TransmissaoRZ(String ecf, String cro, String arquivo, String status) {
		this.numero_ecf = ecf;
		this.crz = cro;
		this.nome_arquivo = arquivo;
		this.status = status;
	}

	public String getNumero_ecf() {
		return numero_ecf;
	}

	public void setNumero_ecf(String numero_ecf) {
		this.numero_ecf = numero_ecf;
	}

	public String getCrz() {
		return crz;
	}

	public void setCrz(String crz) {
		this.crz = crz;
	}

	public String getNome_arquivo() {
		return nome_arquivo;
	}

	public void setNome_arquivo(String nome_arquivo) {
		this.nome_arquivo = nome_arquivo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDataReducaoZ() {
		return dataReducaoZ;
	}

	public void setDataReducaoZ(String dataReducaoZ) {
		this.dataReducaoZ = dataReducaoZ;
	}

}
