/*
 * Builds the TEF client named by the configuration's tipoTef text, matched exactly and
 * case-sensitively. Elgin is built from the network and store fields, Cappta only after it
 * authenticates, and PayGo with an integration code read from the parametro table. A null
 * configuration, an unknown type or a failed Cappta authentication all yield null, so callers must
 * handle a null result.
 */
package com.obdanix.factory;

import com.rallato.paygo.PayGo;
import com.rallato.tef.Cappta;
import com.rallato.tef.Elgin;
import com.rallato.tef.TEF;
import com.obdanix.ECF.Pojo.ConfiguracaoTEF;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.WindowsMessage;

public final class TefFactory {
	
	private TefFactory() {
	}
	
	public static TEF criarTef(ConfiguracaoTEF configuracaoTEF) {
		
		WindowsMessage wm = new WindowsMessage();
		
		if (configuracaoTEF == null) return null;
		
		switch (configuracaoTEF.getTipoTef()) {
		case "Elgin":
			return new Elgin(
					configuracaoTEF.getIp(),
					configuracaoTEF.getPorta(),
					configuracaoTEF.getTextoPinPad(),
					configuracaoTEF.getEstabelecimento(),
					configuracaoTEF.getLoja(),
					configuracaoTEF.getPontoCaptura(),
					null);
		case "Cappta":
			TEF cappta = new Cappta(
					configuracaoTEF.getCnpj(),
					configuracaoTEF.getPdv(),
					configuracaoTEF.getChave());		
			// Only Cappta is checked here. The user sees a success or error dialog, and a failed
			// authentication returns null instead of the object.
			if (cappta.Autenticacao()) {
				wm.info("Informativo", "TEF Conectado!!!");
				return cappta;
			} else {
				wm.error("Erro", "Não foi possível conectar ao TEF!!!");
				return null;
			}
		case "PayGo":
			String codigoPayGo = SessaoController.defaultDao.parametroService.CustomQueryString("select codigo_global_integracao_paygo from parametro");
			return new PayGo(configuracaoTEF.getIntegracaoPayGo(),codigoPayGo, configuracaoTEF.getTerminalPayGO());
		default:
			System.out.println("TEF não está habilitado no Config.");
			break;
		}
		
		return null;
	}

}
