/*
 * Mutable bean for a Tributo_reforma record: id, company id, the cst and cclasstrib codes, a
 * description and three BigDecimal values, aliquota, redibs and redcbs.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Tributo_reforma {

    /**
     * Has the same name and type as the id_tributo_reforma field in AliquotaCbs and AliquotaIbs.
     */
    private Integer id_tributo_reforma;
    private Integer id_empresa;
    /**
     * Codes are Strings, so a value such as "01" keeps its leading zero.
     */
    private String  cst;
    private String  cclasstrib;
    private String  descricao;
    /**
     * BigDecimal equality depends on scale; use compareTo to test for equal values.
     */
    private BigDecimal aliquota;
    private BigDecimal redibs;
    private BigDecimal redcbs;
	
	public Integer getId_tributo_reforma() {
		return id_tributo_reforma;
	}
	
	public Integer getId_empresa() {
		return id_empresa;
	}
	public void setId_tributo_reforma(Integer id_tributo_reforma) {
		this.id_tributo_reforma = id_tributo_reforma;
	}
	public void setId_empresa(Integer id_empresa) {
		this.id_empresa = id_empresa;
	} 
	
	public String getCst() {
		return cst;
	}
	public String getCclasstrib() {
		return cclasstrib;
	}
	
	public String getDescricao() {
		return descricao;
	}
	public void setCst(String cst) {
		this.cst = cst;
	}
	public void setCclasstrib(String cclasstrib) {
		this.cclasstrib = cclasstrib;
	}
	
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public BigDecimal getAliquota() {
		return aliquota;
	}
	public BigDecimal getRedibs() {
		return redibs;
	}
	public BigDecimal getRedcbs() {
		return redcbs;
	}
	public void setAliquota(BigDecimal aliquota) {
		this.aliquota = aliquota;
	}
	public void setRedibs(BigDecimal redibs) {
		this.redibs = redibs;
	}
	public void setRedcbs(BigDecimal redcbs) {
		this.redcbs = redcbs;
	}
}
