/*
 * Holds a price breakdown: delivery, service, discount, subtotal and change sections as nested
 * objects, plus a currency code and two monetary figures. Its fields are public and also reached
 * through accessors. The two BigDecimal getters pass the stored value through a shared helper
 * instead of returning it as stored.
 */
package com.rallato.integracao.deliverydireto.model;

import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;

public class Total {
   /**
    * A nested object of this same class, so an instance can carry a second level of the same
    * fields; only the plain getter and setter touch it here.
    */
   public Total total;
   public DeliveryFee deliveryFee;
   public ServiceFee serviceFee;
   public Discount discount;
   public Subtotal subtotal;
   public RequiredChange requiredChange;
   public String currency;
   /**
    * Kept exactly as given to setValue. Because the field is public, reading it directly skips the
    * helper that getValue applies.
    */
   public BigDecimal value;
   public BigDecimal paymentMethodDiscount;

   /**
    * Returns OUtils.formatarValorInteiroParaBigdecimal applied to the stored field, so getValue
    * after setValue(x) yields that helper's result for x, not necessarily x itself.
    */
   public BigDecimal getValue() {
      return OUtils.formatarValorInteiroParaBigdecimal(this.value);
   }

   /**
    * Uses the same helper as getValue, applied to the stored discount.
    */
   public BigDecimal getPaymentMethodDiscount() {
      return OUtils.formatarValorInteiroParaBigdecimal(this.paymentMethodDiscount);
   }

   public DeliveryFee getDeliveryFee() {
      return this.deliveryFee;
   }

   public Discount getDiscount() {
      return this.discount;
   }

   public RequiredChange getRequiredChange() {
      return this.requiredChange;
   }

   public ServiceFee getServiceFee() {
      return this.serviceFee;
   }

   public Subtotal getSubtotal() {
      return this.subtotal;
   }

   public Total getTotal() {
      return this.total;
   }

   public String getCurrency() {
      return this.currency;
   }

   public void setDeliveryFee(DeliveryFee deliveryFee) {
      this.deliveryFee = deliveryFee;
   }

   public void setDiscount(Discount discount) {
      this.discount = discount;
   }

   public void setRequiredChange(RequiredChange requiredChange) {
      this.requiredChange = requiredChange;
   }

   public void setServiceFee(ServiceFee serviceFee) {
      this.serviceFee = serviceFee;
   }

   public void setSubtotal(Subtotal subtotal) {
      this.subtotal = subtotal;
   }

   public void setTotal(Total total) {
      this.total = total;
   }

   public void setPaymentMethodDiscount(BigDecimal paymentMethodDiscount) {
      this.paymentMethodDiscount = paymentMethodDiscount;
   }

   public void setValue(BigDecimal value) {
      this.value = value;
   }

   public void setCurrency(String currency) {
      this.currency = currency;
   }
}
