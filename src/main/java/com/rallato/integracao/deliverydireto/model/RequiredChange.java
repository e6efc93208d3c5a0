package com.rallato.integracao.deliverydireto.model;

import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;

/**
 * Amount the customer pays cash with, for the change. The API sends the value in cents; getValue converts it, as Total does.
 */
public class RequiredChange {
   public BigDecimal value;

   public BigDecimal getValue() {
      return OUtils.formatarValorInteiroParaBigdecimal(this.value);
   }
}
