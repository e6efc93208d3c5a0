/*
 * Describes one payment form: its id, a short form, a description and an amount. Lombok @Data adds
 * equals, hashCode and toString over all four fields, so two forms with the same id but a
 * different valor are not equal.
 */
package com.obdanix.pojo;

import java.math.BigDecimal;
import lombok.Data;

@Data
public class FormaRecebimento {
  private Integer idFormaRecebimento;
  private String forma;
  private String descricao;
  private BigDecimal valor;
  
  public FormaRecebimento()
  {}
  
  /**
   * Each argument goes to its own field, whatever the order of the assignments; note that forma
   * comes before descricao in the parameters.
   */
  public FormaRecebimento(Integer idFormaRecebimento, String forma, String descricao, BigDecimal valor)
  {
    this.idFormaRecebimento = idFormaRecebimento;
    this.descricao = descricao;
    this.forma = forma;
    this.valor = valor;
  }

  public Integer getIdFormaRecebimento() {
    return this.idFormaRecebimento;
  }

  public String getForma() {
    return this.forma;
  }

  public String getDescricao() {
    return this.descricao;
  }

  public BigDecimal getValor() {
    return this.valor;
  }

  public void setIdFormaRecebimento(Integer idFormaRecebimento) {
    this.idFormaRecebimento = idFormaRecebimento;
  }

  public void setForma(String forma) {
    this.forma = forma;
  }

  public void setDescricao(String descricao) {
    this.descricao = descricao;
  }

  public void setValor(BigDecimal valor) {
    this.valor = valor;
  }

}
