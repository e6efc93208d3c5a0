package com.rallato.integracao.deliverydireto.model;

import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;

/**
 * Unit price of an item or option. The API sends the value in cents; getValue converts it, as Total does.
 */
public class Price {
   public BigDecimal value;

   public BigDecimal getValue() {
      return OUtils.formatarValorInteiroParaBigdecimal(this.value);
   }
}
