/*
 * Four status updates, each paired with the lowercase action string that getAcao returns.
 */
package com.welsalix.anotaai.model;

public enum UpdateStatus {

	ACCEPT("accept"),
	CANCEL("cancel"),
	READY("ready"),
	FINALIZE("finalize");
	
	private String acao;
	
    
	UpdateStatus(String acao){
       this.acao = acao;
    }
	
	public String getAcao() {
		return acao;
	}
	
}
