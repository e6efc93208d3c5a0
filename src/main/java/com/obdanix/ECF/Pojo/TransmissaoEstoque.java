package com.obdanix.ECF.Pojo;

/**
 * Linha da tabela de transmissão do estoque do Bloco X (bloco_x com tipo 'Estoque').
 */
public class TransmissaoEstoque {

	private String dt_estoque;
	private String nome_arquivo;
	private String status;

	public TransmissaoEstoque() {

	}

	public String getDt_estoque() {
		return dt_estoque;
	}

	public void setDt_estoque(String dt_estoque) {
		this.dt_estoque = dt_estoque;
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

}
