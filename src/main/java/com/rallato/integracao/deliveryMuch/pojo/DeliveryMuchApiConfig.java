package com.rallato.integracao.deliveryMuch.pojo;

import com.rallato.integracao.IntegracaoConfig;

/**
 * Delivery Much settings: so far only the address and flag every integration has.
 */
public class DeliveryMuchApiConfig extends IntegracaoConfig {

}
