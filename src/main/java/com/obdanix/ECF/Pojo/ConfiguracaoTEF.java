/*
 * Loads TEF settings from the "Configuracao" section of an ini4j Ini, keeps them in fields exposed
 * by getters and setters, and writes them back with store. The constructor reads each key in its
 * own try block, so one failing key does not stop the rest; most failures only print to stderr and
 * leave the field null. The getters for ativo, imprimeSegundaVia, tipoTef and terminalPayGO fill
 * in defaults for null, while the other getters return the raw value. store writes one of two key
 * sets chosen by tipoTef and then saves the Ini.
 */
package com.obdanix.ECF.Pojo;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.ini4j.Ini;

public class ConfiguracaoTEF {

    /**
     * Decides which key set store writes; a null here is read as "Cappta" by both getTipoTef and
     * store.
     */
    private String tipoTef;
    private Boolean ativo;
    private String cnpj;
    private String pdv;
    private String chave;

    private Boolean imprimeSegundaVia;

    /**
     * These settings, from ip to estabelecimento, are written by store together with credito,
     * debito and pix, and only when tipoTef is not exactly "Cappta".
     */
    private String ip;
    private String porta;
    private String textoPinPad;
    private String loja;
    private String pontoCaptura;
    private String estabelecimento;

    private Boolean credito;
    private Boolean debito;
    private Boolean pix;

    /**
     * Only the constructor assigns these two, store does not write them and there are no setters,
     * so they always hold what the Ini returned or stay null after a failed read.
     */
    private Boolean integracaoPayGo;
    private Integer terminalPayGO;

    public ConfiguracaoTEF(Ini ini) {
        try {
            // A thrown error sets ativo to false here; a null read leaves it null, which getAtivo
            // later turns into false.
            ativo = ini.get("Configuracao", "ativo", Boolean.class);
            System.out.println("ATIVO? " + ativo);
        } catch (Exception e) {
            System.err.println("Não foi possivel carregar o parametro NFCe Ativo");
            ativo = false;
        }

        try {
            cnpj = ini.get("Configuracao", "cnpj", String.class);
        } catch (Exception e) {
            System.err.println("Não foi possivel carregar o parametro NFCe CNPJ");
        }

        try {
            pdv = ini.get("Configuracao", "pdv", String.class);
        } catch (Exception e) {
            System.err.println("Não foi possivel carregar o parametro NFCe pdv");
        }

        try {
            chave = ini.get("Configuracao", "chave", String.class);
        } catch (Exception e) {
            System.err.println("Não foi possivel carregar o parametro NFCe chave");
        }

        try {
            imprimeSegundaVia = ini.get("Configuracao", "imprimeSegundaVia", Boolean.class);
        } catch (Exception e) {
            System.err.println("Não foi possivel carregar o parametro Nº de Vias");
        }

        try {
            ip = ini.get("Configuracao", "ip", String.class);
        } catch (Exception e) {
            System.err.println("Não foi possivel carregar o parametro NFCe chave");
        }
        
        try {
            porta = ini.get("Configuracao", "porta", String.class);
        } catch (Exception e) {
            System.err.println("Não foi possivel carregar o parametro NFCe chave");
        }
        
        try {
            textoPinPad = ini.get("Configuracao", "textoPinPad", String.class);
        } catch (Exception e) {
            System.err.println("Não foi possivel carregar o parametro NFCe chave");
        }
        
        try {
            loja = ini.get("Configuracao", "loja", String.class);
        } catch (Exception e) {
            System.err.println("Não foi possivel carregar o parametro NFCe chave");
        }
        
        try {
            pontoCaptura = ini.get("Configuracao", "pontoCaptura", String.class);
        } catch (Exception e) {
            System.err.println("Não foi possivel carregar o parametro NFCe chave");
        }

        // credito ends true unless the key reads as an explicit false: a null read gives true,
        // false gives false, and any exception gives true. debito below follows the same rule.
        try {
            credito = ini.get("Configuracao", "credito", Boolean.class) == null || ini.get("Configuracao", "credito", Boolean.class);
        } catch (Exception e) {
            credito = true;
        }

        try {
            debito = ini.get("Configuracao", "debito", Boolean.class) == null || ini.get("Configuracao", "debito", Boolean.class);
        } catch (Exception e) {
            debito = true;
        }

        // pix uses the opposite default: only an explicit true enables it, while a null read or an
        // exception leaves it false.
        try {
            pix = ini.get("Configuracao", "pix", Boolean.class) != null && ini.get("Configuracao", "pix", Boolean.class);
        } catch (Exception e) {
            pix = false;
        }

        try {
            integracaoPayGo = ini.get("Configuracao", "integracaoPayGo", Boolean.class);
        } catch (Exception e) {
            System.err.println("Não foi possivel carregar o parametro integracaoPayGo");
        }

        try {
            terminalPayGO = ini.get("Configuracao", "terminalPayGO", Integer.class);
        } catch (Exception e) {
            System.err.println("Não foi possivel carregar o parametro terminalPayGO");
        }

        try {
            estabelecimento = ini.get("Configuracao", "estabelecimento", String.class);
        } catch (Exception e) {
            System.err.println("Não foi possivel carregar o parametro NFCe chave");
        }
        
        // tipoTef is read last; only an exception sets "Cappta" here, while a null read stays null
        // until getTipoTef or store supplies "Cappta".
        try {
            tipoTef = ini.get("Configuracao", "tipoTef", String.class);
        } catch (Exception e) {
            System.err.println("Não foi possivel carregar o parametro NFCe chave");
            tipoTef = "Cappta";
        }
    }

    /**
     * Copies the fields into the Ini and saves it with ini.store(); any exception, from a put or
     * from saving, is logged at SEVERE and not rethrown, so the caller gets no sign of whether the
     * save happened.
     */
    public void store(Ini ini) {
        try {
            // Filling the null here, before the equals call below, keeps equals from being called
            // on null and makes the saved file record "Cappta" explicitly.
            if(tipoTef == null) tipoTef = "Cappta";
            ini.put("Configuracao", "tipoTef", tipoTef);
            ini.put("Configuracao", "ativo", ativo);
            ini.put("Configuracao", "cnpj", cnpj);

            ini.put("Configuracao", "imprimeSegundaVia", imprimeSegundaVia);

            // The match is exact and case-sensitive: "Cappta" writes pdv and chave, while "cappta"
            // or any other value writes the ip-to-pix keys instead. Keys of the branch not taken
            // are not touched by this call and keep whatever the Ini already holds.
            if (tipoTef.equals("Cappta")) {
                ini.put("Configuracao", "pdv", pdv);
                ini.put("Configuracao", "chave", chave);
            } else {
                ini.put("Configuracao", "ip", ip);
                ini.put("Configuracao", "porta", porta);
                ini.put("Configuracao", "textoPinPad", textoPinPad);
                ini.put("Configuracao", "loja", loja);
                ini.put("Configuracao", "pontoCaptura", pontoCaptura);
                ini.put("Configuracao", "estabelecimento", estabelecimento);
                ini.put("Configuracao", "credito", credito);
                ini.put("Configuracao", "debito", debito);
                ini.put("Configuracao", "pix", pix);
            }

            ini.store();
        } catch (Exception ex) {
            Logger.getLogger(ConfiguracaoTEF.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Replaces a null with false in the field itself, so calling this before store makes store
     * write false instead of the null that was read.
     */
    public Boolean getAtivo() {
        if(ativo == null) ativo = false;
        return ativo;
    }
    
    /**
     * Same lazy default as getAtivo: a null becomes false and is kept in the field, which store
     * then writes.
     */
    public Boolean getImprimeSegundaVia() {
        if(imprimeSegundaVia == null) imprimeSegundaVia = false;
        return imprimeSegundaVia;
    }
    
    /**
     * Unlike getAtivo, this returns "Cappta" for null without changing the field; store fills the
     * field itself.
     */
    public String getTipoTef() {
        return tipoTef == null ? "Cappta" : tipoTef;
    }

    public void setTipoTef(String tipoTef) {
        this.tipoTef = tipoTef;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getPdv() {
        return pdv;
    }

    public void setPdv(String pdv) {
        this.pdv = pdv;
    }

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public void setImprimeSegundaVia(Boolean imprimeSegundaVia) {
        this.imprimeSegundaVia = imprimeSegundaVia;
    }

    public String getIp() {
        return ip;
    }

    public String getPorta() {
        return porta;
    }

    public String getTextoPinPad() {
        return textoPinPad;
    }

    public String getLoja() {
        return loja;
    }

    public String getPontoCaptura() {
        return pontoCaptura;
    }

    public String getEstabelecimento() {
        return estabelecimento;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPorta(String porta) {
        this.porta = porta;
    }

    public void setTextoPinPad(String textoPinPad) {
        this.textoPinPad = textoPinPad;
    }

    public void setLoja(String loja) {
        this.loja = loja;
    }

    public void setPontoCaptura(String pontoCaptura) {
        this.pontoCaptura = pontoCaptura;
    }

    public void setEstabelecimento(String estabelecimento) {
        this.estabelecimento = estabelecimento;
    }

    /**
     * The constructor always leaves credito, debito and pix non-null, so these getters return null
     * only after a setter was given null.
     */
    public Boolean getCredito() {
        return credito;
    }

    public Boolean getDebito() {
        return debito;
    }

    public Boolean getPix() {
        return pix;
    }

    public void setCredito(Boolean credito) {
        this.credito = credito;
    }

    public void setDebito(Boolean debito) {
        this.debito = debito;
    }

    public void setPix(Boolean pix) {
        this.pix = pix;
    }   

    /**
     * Returns the raw value, which stays null when the read returned null or threw.
     */
    public Boolean getIntegracaoPayGo() {
        return integracaoPayGo;
    }

    /**
     * An absent terminal reads as 0, which PayGo does not accept as a terminal.
     */
    public int getTerminalPayGO() {
        return terminalPayGO == null ? 0 : terminalPayGO;
    }
}
