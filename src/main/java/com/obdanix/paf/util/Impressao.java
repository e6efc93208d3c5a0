/*
 * Declares the card-conference print operation that each printer style implements and that
 * ImpressaoUtils chooses between.
 */
package com.obdanix.paf.util;

import com.obdanix.pojo.ConferenciaCartao;

import java.util.List;
import java.util.Map;

public abstract class Impressao {

    public abstract void conferenciaCartao(Map parametros, List<ConferenciaCartao> conferencias, String tipoImpressao, String nomeImpressora);

}
