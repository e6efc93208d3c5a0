package com.rallato.integracao.deliverydireto.model;

import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;

/**
 * Price of the customizations chosen on an item. The API sends the value in cents; getValue converts it, as Total does.
 */
public class PropertiesPrice {
   public BigDecimal value;

   public BigDecimal getValue() {
      return OUtils.formatarValorInteiroParaBigdecimal(this.value);
   }
}
