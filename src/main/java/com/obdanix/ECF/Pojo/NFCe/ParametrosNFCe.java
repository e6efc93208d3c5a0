/*
 * Holds the NFC-e settings read from and written back to the "Configuracao" section of an ini4j
 * Ini. The constructor reads each key in its own try block, so a key that fails leaves only its
 * field null and prints a message to stderr while the other keys still load. store writes the
 * fields back under the same key names and saves the Ini. Several getters swap a null for a
 * default, and some of them also write that default into the field, so a later store saves it.
 * Some key names differ from their field names ("mostra", "validar", "imprime", "reassinar"), so
 * the constructor and store must use the same spellings.
 */
package com.obdanix.ECF.Pojo.NFCe;

import br.com.swconsultoria.nfe.dom.enuns.EstadosEnum;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ini4j.Ini;

public class ParametrosNFCe {

	private Boolean ativo;
	private String certificado;
	private String senha;
	/**
	 * Kept as an enum but saved as text: store writes getCodigo() and the constructor reads it
	 * back through AmbienteNFCe.valueOfCodigo.
	 */
	private AmbienteNFCe ambiente;
	private Integer ultimaNFe;
	private Integer serie;
	private TipoEmissao tipoEmissao;
	private String token;
	private String csc;
	private Boolean mostraImpressao;
	private Boolean validarXML;
	private Boolean imprimeDireto;
	private String impressora;
	private String marca;
	/**
	 * Saved by EstadosEnum.getNome() and read back through valueOfNome, so the text in the file
	 * must match a constant's name, ignoring case.
	 */
	private EstadosEnum estado;
	private String contingencia;
	private Boolean reassinarContingencia;
        private Boolean informarResponsavelTecnico;

	/**
	 * An exception from ini.get or from a converter is caught per key and not rethrown, so
	 * construction itself does not fail on a bad file.
	 */
	public ParametrosNFCe(Ini ini) {
            try {
                ativo = ini.get("Configuracao", "ativo", Boolean.class);
            } catch (Exception e) {
                System.err.println("Não foi possivel carregar o parametro NFCe Ativo");
            }
            try {
		certificado = ini.get("Configuracao", "certificado", String.class);
            } catch (Exception e) {
                System.err.println("Não foi possivel carregar o parametro NFCe certificado");
            }
            try {
		senha = ini.get("Configuracao", "senha", String.class);
            } catch (Exception e) {
                System.err.println("Não foi possivel carregar o parametro NFCe senha");
            }
            try {
		ambiente = AmbienteNFCe.valueOfCodigo(ini.get("Configuracao", "ambiente", String.class));
            } catch (Exception e) {
                System.err.println("Não foi possivel carregar o parametro NFCe ambiente");
            }
            try {
		ultimaNFe = ini.get("Configuracao", "ultimaNFe", Integer.class);
            } catch (Exception e) {
                System.err.println("Não foi possivel carregar o parametro NFCe ultima Nº NFCe");
            }
            try {
                serie = ini.get("Configuracao", "serie", Integer.class);
            } catch (Exception e) {
                System.err.println("Não foi possivel carregar o parametro NFCe série");
            }
            try {
                tipoEmissao = TipoEmissao.valueOfCodigo(ini.get("Configuracao", "tipoEmissao", String.class));
            } catch (Exception e) {
                System.err.println("Não foi possivel carregar o parametro NFCe Tipo de Emissão");
            }
            try {
		csc = ini.get("Configuracao", "csc", String.class);
            } catch (Exception e) {
                System.err.println("Não foi possivel carregar o parametro NFCe CSC");
            }
            try {
		token = ini.get("Configuracao", "token", String.class);
            } catch (Exception e) {
                System.err.println("Não foi possivel carregar o parametro NFCe TOKEN");
            }
            try {
		// valueOfNome returns null for an absent or unknown name instead of throwing, so this
		// catch is not reached in that case and getEstado later falls back to MG.
		estado = valueOfNome(ini.get("Configuracao", "estado", String.class));
            } catch (Exception e) {
                System.err.println("Não foi possivel carregar o parametro NFCe estado");
            }
            try {
		// The key is "mostra", not the field name; "validar", "imprime" and "reassinar" below
		// follow the same pattern.
		mostraImpressao = ini.get("Configuracao", "mostra", Boolean.class);
            } catch (Exception e) {
                System.err.println("Não foi possivel carregar o parametro Mostra Impressao");
            }
            try {
		validarXML = ini.get("Configuracao", "validar", Boolean.class);
            } catch (Exception e) {
                System.err.println("Não foi possivel carregar o parametro Mostra Impressao");
            }
            try {
		imprimeDireto = ini.get("Configuracao", "imprime", Boolean.class);
            } catch (Exception e) {
                System.err.println("Não foi possivel carregar o parametro Mostra Impressao");
            }
            try {
		impressora = ini.get("Configuracao", "impressora", String.class);
            } catch (Exception e) {
                System.err.println("Não foi possivel carregar o parametro Impressora");
            }
            try {
		marca = ini.get("Configuracao", "marca", String.class);
            } catch (Exception e) {
                System.err.println("Não foi possivel carregar o parametro Marca");
            }
            try {
		contingencia = ini.get("Configuracao", "contingencia", String.class);
            } catch (Exception e) {
                System.err.println("Não foi possivel carregar o parametro Limite de Contingência");
            }
            try {
		reassinarContingencia = ini.get("Configuracao", "reassinar", Boolean.class);
            } catch (Exception e) {
                System.err.println("Não foi possivel carregar o parametro Limite de Contingência"); 
            }
            try {
            	informarResponsavelTecnico = ini.get("Configuracao", "informarResponsavelTecnico", Boolean.class);
            } catch (Exception e) {
            	System.err.println("Não foi possivel carregar o parametro Limite de Contingência"); 
            }
	}

	/**
	 * Writes every field from its raw value, not through the defaulting getters. A default that a
	 * getter only returns (ativo, serie, ultimaNFe, validarXML, informarResponsavelTecnico) is
	 * therefore not saved, while a default that a getter assigns into its field is saved.
	 */
	public void store(Ini ini) {
            try {
                ini.put("Configuracao", "ativo",ativo);
                ini.put("Configuracao", "certificado", certificado);
                ini.put("Configuracao", "senha", senha);
                // ambiente, tipoEmissao and estado are dereferenced here. If any is null, a
                // NullPointerException leaves the method before ini.store() runs, because only
                // IOException is caught.
                ini.put("Configuracao", "ambiente", ambiente.getCodigo());
                ini.put("Configuracao", "tipoEmissao", tipoEmissao.getCodigo());
                ini.put("Configuracao", "ultimaNFe", ultimaNFe);
                ini.put("Configuracao", "serie", serie);
                ini.put("Configuracao", "token", token);
                ini.put("Configuracao", "estado", estado.getNome());
                ini.put("Configuracao", "csc", csc);
                ini.put("Configuracao", "mostra", mostraImpressao);
                ini.put("Configuracao", "imprime", imprimeDireto);
                ini.put("Configuracao", "validar", validarXML);
                ini.put("Configuracao", "impressora", impressora);
                ini.put("Configuracao", "marca", marca);
                ini.put("Configuracao", "contingencia", contingencia);
                ini.put("Configuracao", "reassinar", reassinarContingencia);
                ini.put("Configuracao", "informarResponsavelTecnico", informarResponsavelTecnico);
                // Saving comes after all puts, so the saved Ini holds the whole set of values.
                ini.store();
            } catch (IOException ex) {
                Logger.getLogger(ParametrosNFCe.class.getName()).log(Level.SEVERE, null, ex);
            }

	}

	/**
	 * Returns false for a missing value without storing it in the field.
	 */
	public Boolean getAtivo() {
            if(ativo==null)
                return false;
            return ativo;
	}

	/**
	 * Defaults to series 1 without assigning it, so store keeps the field as it was.
	 */
	public Integer getSerie() {
            if(serie==null)
                return 1;
            return serie;
	}

	/**
	 * Defaults to 1 when the key was missing or failed to parse; the field stays null.
	 */
	public Integer getUltimaNFe() {
            if(ultimaNFe==null)
                return 1;
            return ultimaNFe;
	}

	/**
	 * Falls back to MG whenever estado is null, which includes a name that valueOfNome could not
	 * match.
	 */
	public EstadosEnum getEstado() {
            if(this.estado==null)
                return EstadosEnum.MG;
            return estado;
	}

	/**
	 * Scans EstadosEnum.values() in order and returns the first constant whose getNome() equals
	 * nome, ignoring case, so "mg" and "MG" select the same constant. A null nome matches nothing,
	 * because equalsIgnoreCase(null) is false, and the method returns null.
	 */
	public static EstadosEnum valueOfNome(String nome) {
            for (EstadosEnum estado : EstadosEnum.values()) {
                if (estado.getNome().equalsIgnoreCase(nome)) {
                    return estado;
                }
            }
            return null;
	}

	@Override
	public String toString() {
            return "ParametrosNFCe{" + "ativo=" + ativo + ", certificado=" + certificado + ", senha=" + senha + ", ambiente=" + ambiente + ", ultimaNFe=" + ultimaNFe + ", serie=" + serie + ", tipoEmissao=" + tipoEmissao + ", token=" + token + ", csc=" + csc + ", mostraImpressao=" + mostraImpressao + ", validarXML=" + validarXML + ", imprimeDireto=" + imprimeDireto + ", impressora=" + impressora + ", marca=" + marca + ", estado=" + estado + ", contingencia=" + contingencia + '}';
	}

	/**
	 * Assigns false into the field, so a store after this call writes false instead of leaving the
	 * key unset.
	 */
	public Boolean getMostraImpressao() {
            if(mostraImpressao==null)
                mostraImpressao=false;
            return mostraImpressao;
	}

	/**
	 * Same as getMostraImpressao: the false default is written into the field and saved by the
	 * next store.
	 */
	public Boolean getImprimeDireto() {
            if(imprimeDireto==null)
                imprimeDireto=false;
            return imprimeDireto;
	}

	/**
	 * Defaults to true, unlike the other flags, and does not assign it, so the key stays unset on
	 * store.
	 */
	public Boolean getValidarXML() {
            if(validarXML==null)
                return true;
            return validarXML;
	}

        /**
         * Assigns the text "100" into the field when unset; the value stays a String and is saved
         * as such by store.
         */
        public String getContingencia() {
            if(contingencia==null)
                contingencia="100";
            return contingencia;
	}

	/**
	 * The false default is assigned into the field and so is saved by the next store.
	 */
	public Boolean getReassinarContingencia() {
            if(reassinarContingencia==null)
                reassinarContingencia=false;
            return reassinarContingencia;
	}
        
        /**
         * Returns false without assigning it, so store keeps the field as it was.
         */
        public Boolean getInformarResponsavelTecnico() {
            return informarResponsavelTecnico == null ? false : informarResponsavelTecnico;
        }

	public void setAtivo( Boolean ativo) {
            this.ativo = ativo;
	}

	public String getCertificado() {
            return certificado;
	}

	public void setCertificado(String certificado) {
            this.certificado = certificado;
	}

	public String getSenha() {
            return senha;
	}

	public void setSenha(String senha) {
            this.senha = senha;
	}

	/**
	 * Has no default: returns null when the key was missing or could not be converted.
	 */
	public AmbienteNFCe getAmbiente() {
            return ambiente;
	}

	public void setAmbiente(AmbienteNFCe ambiente) {
            this.ambiente = ambiente;
	}

	public void setUltimaNFe(Integer ultimaNFe) {
            this.ultimaNFe = ultimaNFe;
	}

	public void setSerie(Integer serie) {
            this.serie = serie;
	}

	/**
	 * Has no default, like getAmbiente; a null here also makes store throw.
	 */
	public TipoEmissao getTipoEmissao() {
            return tipoEmissao;
	}

	public void setTipoEmissao(TipoEmissao tipoEmissao) {
            this.tipoEmissao = tipoEmissao;
	}

	public String getToken() {
            return token;
	}

	public void setToken(String token) {
            this.token = token;
	}

	public String getCsc() {
            return csc;
	}

	public void setCsc(String csc) {
            this.csc = csc;
	}

	public void setMostraImpressao(Boolean mostraImpressao) {
            this.mostraImpressao = mostraImpressao;
	}

	public void setValidarXML(Boolean validarXML) {
            this.validarXML = validarXML;
	}

	public void setImprimeDireto(Boolean imprimeDireto) {
            this.imprimeDireto = imprimeDireto;
	}

	public void setImpressora(String impressora) {
            this.impressora = impressora;
	}

	public String getImpressora() {
            return impressora;
	}

	public void setMarca(String marca) {
            this.marca = marca;
	}

	public String getMarca() {
            return marca;
	}

	public void setEstado(EstadosEnum estado) {
            this.estado = estado;
	}

	public void setContingencia(String contingencia) {
            this.contingencia = contingencia;
	}

	public void setReassinarContingencia(Boolean reassinarContingencia) {
            this.reassinarContingencia = reassinarContingencia;
	}
        
        public void setInformarResponsavelTecnico(Boolean informarResponsavelTecnico) {
            this.informarResponsavelTecnico = informarResponsavelTecnico;
        }
}
