package com.obdanix.ECF.Ecf;

import com.obdanix.ECF.model.Identificacao_ecf;
import com.obdanix.ECF.model.Reducao_z;

/**
 * Operações de uma impressora fiscal (ECF). Impressora implementa a validação e o envio de
 * comandos; cada marca implementa a conexão e a leitura dos dados.
 */
public interface IECF {

    void ativar();

    void conectar(String porta, int velocidade, int modelo) throws Exception;

    void desativar();

    String[] enviar(EComando comando, String[] parametros);

    double validarGT(double gt) throws Exception;

    boolean validarGT(int crz, int cro, double bruto) throws Exception;

    void validarSerial(String serie) throws Exception;

    Reducao_z getDadosZ();

    Identificacao_ecf getDadosECF();

}
