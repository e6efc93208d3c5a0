/*
 * Carries only a payment form name and the amount informed for it, with no calculated or
 * difference value; Lombok @Data supplies equals, hashCode and toString over both fields.
 */
package com.obdanix.pojo;

import java.math.BigDecimal;
import lombok.Data;

@Data
public class ConferenciaFechamentoCaixaCego {
  private String forma;
  private BigDecimal valorInformado;
  
  public ConferenciaFechamentoCaixaCego() {}
  
  public ConferenciaFechamentoCaixaCego(String forma, BigDecimal valorInformado) {
    this.forma = forma;
    this.valorInformado = valorInformado;
  }

  public String getForma()
  {
    return this.forma;
  }
  
  public BigDecimal getValorInformado() {
    return this.valorInformado;
  }

  public void setForma(String forma) {
    this.forma = forma;
  }

  public void setValorInformado(BigDecimal valorInformado) {
    this.valorInformado = valorInformado;
  }

}
