package com.obdanix.nfce;

import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.dom.enuns.ServicosEnum;
import br.com.swconsultoria.nfe.exception.NfeException;
import br.com.swconsultoria.nfe.exception.NfeValidacaoException;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.inutNFe.TInutNFe;
import br.com.swconsultoria.nfe.schema_4.inutNFe.TRetInutNFe;
import br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TRetConsSitNFe;
import br.com.swconsultoria.nfe.util.InutilizacaoUtil;
import br.com.swconsultoria.nfe.util.NFCeUtil;
import br.com.swconsultoria.nfe.util.RetornoUtil;
import br.com.swconsultoria.nfe.util.WebServiceUtil;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import com.google.gson.Gson;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Notas_inutilizadas;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Xml;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class NFCEUtil{
	
     static final Logger logger = LogManager.getLogger(NFCEUtil.class.getName() );

	public  static SimpleDateFormat dateFormat       = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
	 static  Boolean  retorno= false;
	/**
	 * Voids a range of NFC-e numbers. It returns true only when the reply status is "102", and the
	 * receipt is then written to the database and to disk. A rejected status, an NfeException or
	 * an IOException returns false. Other failures, such as NumberFormatException, propagate to
	 * the caller.
	 */
	public static Boolean inutilizarNFCe(String motivo,String notaIncio,String notaFim,String seriee) throws JAXBException {
		 try {
			 // This local formatter shadows the static one; it parses dhRecbto further down.
			 SimpleDateFormat dateFormat       = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
			criarIDInutilizacao(motivo,notaIncio,notaFim);
			//Informe o CNPJ
			String cnpj = SessaoController.empresaLogada.getCnpj().replace(".", "").replace("/", "").replace("-", "").trim();
			//Informe a Serie
			int serie = Integer.parseInt(OUtils.completaComZerosEsquerda(seriee, 3));
			//Informe o Numero da Primeira nota a ser inutilizada 
			int numeroInicial=Integer.parseInt(notaIncio);
			//Informe o Numero da Ultima nota a ser inutilizada
			int numeroFinal=Integer.parseInt(notaFim);
			//Informe o Motivo
			String justificativa = motivo;
			LocalDateTime dataCancelamento = LocalDateTime.now();
		 
			
			TInutNFe inutNFe = InutilizacaoUtil.montaInutilizacao(DocumentoEnum.NFCE,cnpj, serie, numeroInicial,
					numeroFinal, justificativa, dataCancelamento,SessaoController.configNFCE);
			
			
	        checarPastaInutlizadas();
                                        String xmlEnvio = XmlNfeUtil.objectToXml(inutNFe);
                                        // The request is saved before sending, so a copy exists
                                        // even if the call fails. With CREATE alone, an existing
                                        // file of the same name is overwritten from the start
                                        // without truncation, which can leave trailing bytes when
                                        // the new content is shorter.
                                        Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE_INUTILIZADAS+"INUTILIZACAO_ANTES_ENVIO_"+notaIncio+"_a_"+notaFim+".xml"), xmlEnvio.getBytes(), StandardOpenOption.CREATE);
                                        
                                        TRetInutNFe retorno = Nfe.inutilizacao(SessaoController.configNFCE, inutNFe, DocumentoEnum.NFCE, true);

                                        //Valida e Processa os Dados de Retorno.
                                        RetornoUtil.validaInutilizacao(retorno);

                                        Notas_inutilizadas inut =  new Notas_inutilizadas();
                                        inut.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                                        // Only status "102" is treated as success; any other
                                        // status is shown to the user and nothing is saved.
                                        if (retorno.getInfInut().getCStat().equals("102")) {
                                            inut.setAmbiente(Integer.parseInt(retorno.getInfInut().getTpAmb()));
                                            inut.setStatus(retorno.getInfInut().getCStat());
                                            inut.setMotivo(retorno.getInfInut().getXMotivo());



                                            inut.setEstado(retorno.getInfInut().getCUF());
                                            inut.setAno(Integer.parseInt(retorno.getInfInut().getAno()));
                                            inut.setCnpj(retorno.getInfInut().getCNPJ());
                                            inut.setModelo("65");
                                            inut.setSerie(retorno.getInfInut().getSerie());
                                            inut.setNota_inicial(Integer.parseInt(retorno.getInfInut().getNNFIni()));
                                            inut.setNota_final(Integer.parseInt(retorno.getInfInut().getNNFFin()));
                                            // If dhRecbto cannot be parsed, the local time is
                                            // stored instead, so the record is still saved.
                                            try {
                                                inut.setData_recebimento(dateFormat.parse(retorno.getInfInut().getDhRecbto()));
                                            } catch (Exception e) {
                                                inut.setData_recebimento(new Date());
                                            }

                                            inut.setProtocolo(retorno.getInfInut().getNProt());

                                            // The first insert uses the values returned by the
                                            // authority.
                                            SessaoController.defaultDao.notasInutilizadasService.insert(inut);



                                            //Cria Objeto de ProcInutilizacao
                                            InutilizacaoUtil.criaProcInutilizacao(SessaoController.configNFCE, inutNFe, retorno);
                                            checarPastaInutlizadas();
                                            String xml =   XmlNfeUtil.objectToXml(retorno);
                                            Files.write(Paths.get(ControllerUtils.DIR_XML_NFCE_INUTILIZADAS+"INUTILIZACAO_"   + retorno.getInfInut().getSerie()+"_"+notaIncio+"_a_"+notaFim+".xml"),xml.getBytes() , StandardOpenOption.CREATE);
                                            
                                            
                                             // A second record is built from local configuration
                                             // and inserted again. If that insert fails, its data
                                             // is logged as JSON so it can be recovered by hand.
                                             // The method still returns true.
                                             try{
                                                 Notas_inutilizadas ni =   montarObjectoInutilizacao(inut, justificativa, retorno,notaIncio,notaFim);
                                                 SessaoController.defaultDao.notasInutilizadasService.insert(ni);
                                            }catch(Exception e){
                                                LogUtils.error(e);
                                                System.err.println("Erro ao salvar a nota inutilizada");
                                                
                                                        Notas_inutilizadas ni =   montarObjectoInutilizacao(inut, justificativa, retorno,notaIncio,notaFim);
                                                        LogUtils.error("Dados da Inutilizacao que não foram Salvos!\n"+new Gson().toJson(ni));
                                            }
                                            
                                        
                                            return true;
                                        }else { 
                                            JOptionPane.showMessageDialog(null, retorno.getInfInut().getCStat()+": "+retorno.getInfInut().getXMotivo());
                                            return false;
                                        }				
			
		} catch (NfeException ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage());
			logger.error(ex);
			return false;
		} catch (IOException ex) {
			logger.error(ex);
			return false;
		}
	}

	
	/**
	 * Builds the record from session configuration and the caller's numbers rather than the reply.
	 * Status is always "102" and the date is always now. It throws NumberFormatException if a note
	 * number is not numeric.
	 */
	private static Notas_inutilizadas montarObjectoInutilizacao(Notas_inutilizadas inut, String justificativa, TRetInutNFe retorno,String notaIncio,String notaFim) throws NumberFormatException {
            Notas_inutilizadas ni=new Notas_inutilizadas();
            ni.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            ni.setAno(inut.getAno());
            ni.setAmbiente(Integer.parseInt(SessaoController.configNFCE.getAmbiente().getCodigo()));
            ni.setStatus("102");
            ni.setMotivo(justificativa);
            ni.setEstado(SessaoController.configNFCE.getEstado().getCodigoUF());
            ni.setCnpj(inut.getCnpj());
            ni.setModelo("65");
            ni.setSerie(retorno.getInfInut().getSerie());
            ni.setNota_inicial(Integer.parseInt(notaIncio));
            ni.setNota_final(Integer.parseInt(notaFim));
            ni.setSerie(retorno.getInfInut().getSerie());
            ni.setData_recebimento(new Date());
            ni.setProtocolo(retorno.getInfInut().getNProt());
            return ni;
        }


	/**
	 * Builds a local TInutNFe that is never sent or returned; only the ID string comes back. The
	 * result is not used by inutilizarNFCe, but a non-numeric or overlong series or number still
	 * throws here before anything is sent.
	 */
	public static  String criarIDInutilizacao(String motivo,String numeroInicial,String numeroFinal) throws NfeException{

            TInutNFe inutNFe = new TInutNFe();
            inutNFe.setVersao("4.00");
            TInutNFe.InfInut infInut = new TInutNFe.InfInut();
            String serieTamanhoMaximo= OUtils.completaComZerosEsquerda(SessaoController.parametroNFCE.getSerie().toString().replace(" ", ""), 3);
            String numeroInicialTamanhoMaximo= OUtils.completaComZerosEsquerda(numeroInicial.replace(" ", ""), 9);
            String numeroFinalTamanhoMaximo= OUtils.completaComZerosEsquerda(numeroFinal.replace(" ", ""), 9);

            // The ID is fixed-width so the substrings below can read fields back out: "ID" (0-1),
            // UF (2-3), two-digit year (4-5), 14-digit CNPJ (6-19), model "65" (20-21), series
            // padded to 3 (22-24), first number padded to 9 (25-33), last number padded to 9
            // (34-42). A CNPJ that is not 14 digits after stripping shifts every later field.
            infInut.setId("ID" + SessaoController.parametroNFCE.getEstado().getCodigoUF() + getAno() + SessaoController.empresaLogada.getCnpj().replace(".", "").replace("/", "").replace("-", "").trim()+ "65"+serieTamanhoMaximo+numeroInicialTamanhoMaximo+numeroFinalTamanhoMaximo);
            infInut.setTpAmb(SessaoController.parametroNFCE.getAmbiente().getCodigo());
            infInut.setXServ("INUTILIZAR");
            infInut.setCUF(infInut.getId().substring(2, 4));
            infInut.setAno(infInut.getId().substring(4, 6));
            infInut.setCNPJ(infInut.getId().substring(6, 20));
            infInut.setMod("65");
            // Integer.valueOf drops the zero padding, so series "001" is stored as "1" and number
            // "000000123" as "123".
            infInut.setSerie(Integer.valueOf(infInut.getId().substring(22, 25)).toString());
            infInut.setNNFIni(Integer.valueOf(infInut.getId().substring(25, 34)).toString());
            infInut.setNNFFin(Integer.valueOf(infInut.getId().substring(34, 43)).toString());
            infInut.setXJust(motivo);
            inutNFe.setInfInut(infInut);
            // Rebuilds the same concatenation as the ID above, so both must change together.
            return    "ID" + SessaoController.parametroNFCE.getEstado().getCodigoUF() + getAno() + SessaoController.empresaLogada.getCnpj().replace(".", "").replace("/", "").replace("-", "").trim()+ "65"+serieTamanhoMaximo+numeroInicialTamanhoMaximo+numeroFinalTamanhoMaximo;
        }
		
	//Ano com 2 digitos
	public static String getAno() {
	    Calendar cal = Calendar.getInstance ();
	    cal.setTime (new Date ());
	    String ano=(cal.get (Calendar.YEAR) + "");
	    return ano.substring(2, 4);
	}
	
	/**
	 * Check digit: digits are read right to left with weights 2 through 9, restarting at 2 after
	 * 9. A remainder of 0 or 1 gives digit 0, otherwise 11 minus the remainder. Example: "12"
	 * gives 2*2 + 1*3 = 7, remainder 7, digit 4. Each character is assumed to be a digit;
	 * subtracting 48 is the value of '0'.
	 */
	public static int modulo11(String chave) {
		int total = 0;
		int peso = 2;
		for (int i = 0; i < chave.length(); i++) {
			total += (chave.charAt((chave.length() - 1) - i) - 48) * peso;
			peso++;
			if (peso == 10) {
				peso = 2;
			}
		}
		int resto = total % 11;
		return ((resto == 0) || (resto == 1)) ? 0 : (11 - resto);
	}

	/**
	 * Returns null when the query fails; callers must handle null.
	 */
	public static TRetConsSitNFe consultarNota(Nota_saida ns) {
		TRetConsSitNFe retorno =null;
		try {
                    
                    logger.info("CONSULTANDO CHAVE DE ACESSO "+ns.getChave_acesso());
                    
                     
                     retorno = Nfe.consultaXml(SessaoController.configNFCE, ns.getChave_acesso(),DocumentoEnum.NFCE);
                     logger.info(XmlNfeUtil.objectToXml(retorno));
		}catch (NfeException | JAXBException ex) { 
			logger.error(ex);
		}
		return retorno;
	}


	/**
	 * On any failure it logs the error and returns null, never throws.
	 */
	private static TRetConsSitNFe processarConsultaNFCETimeOut(TNFe.InfNFe infNFe) {
                try {
                      logger.info("CONSULTANDO NFCE NA SEFAZ PARA VER SE HOUVE TRANSMISSÂO");
                        // substring(3) removes the "NFe" prefix from the Id, leaving the bare
                        // access key.
                        TRetConsSitNFe retornoC = Nfe.consultaXml(SessaoController.configNFCE, infNFe.getId().substring(3),DocumentoEnum.NFCE);
                        
                        logger.info(retornoC !=null?retornoC.getCStat()+" - "+retornoC.getXMotivo():"RETORNO DA CONSULTA VEIO NULO");;
                        return retornoC;
                } catch (Exception e) {
                        logger.error(e);
                        e.printStackTrace();
                }
                return null;
        }


	/**
	 * Rebuilds and re-signs an NFC-e from a stored note and its order, writes temp XML and SQL
	 * files, stores the XML, and links it to the note. It returns the serialized XML, or "" if
	 * that step failed.
	 */
	private static String recriarXML(Nota_saida ns) {
			 TNFe nfe = new TNFe();
			 TNFe.InfNFe infNFe = new TNFe.InfNFe();
			 infNFe.setId("NFe" + ns.getChave_acesso());
			 infNFe.setVersao("4.00");
			
			if (SessaoController.parametroNFCE.getInformarResponsavelTecnico()) {
				infNFe.setInfRespTec(getResponsavelTecnico());
			}
			
			 adicionarPessoasAutorizadasABaixarXML(infNFe);
			
			 System.out.println("MONTANDO DADOS DA IDE");
			 
			 // The fields are cut from the access key by position: UF in 0-1 and year-month in
			 // 2-5. Counting from the end, tpEmis is 10th from last, cNF is the 8 before the check
			 // digit, and cDV is the last character.
			 String Cuf =      ns.getChave_acesso().substring(0,2); 				
			 String AAMM = ns.getChave_acesso().substring(2,6);
			 System.out.println("AM: "+AAMM);
			 String CNPJ = SessaoController.empresaLogada.getCnpj().replace("-","").replace(".","").replace("/", "").trim(); 
			 String mod= "65";				
			 String serie = ns.getSerie(); 
			 String nNF =ns.getNumero(); 
			 String tpEmis =ns.getChave_acesso().substring(ns.getChave_acesso().length()-10,ns.getChave_acesso().length()-9); 			
			 String cNF =ns.getChave_acesso().substring(ns.getChave_acesso().length()-9,ns.getChave_acesso().length()-1); 
			 String cDV = ns.getChave_acesso().substring(ns.getChave_acesso().length()-1,ns.getChave_acesso().length()); 
			 String codigoMunicipioEmitente = SessaoController.defaultDao.cidadeService.CustomQueryString("select codigo from cidade where id_cidade = "+SessaoController.empresaLogada.getId_cidade());
			 String MunicipioEmitente =  SessaoController.defaultDao.cidadeService.CustomQueryString("select nome from cidade where id_cidade = "+SessaoController.empresaLogada.getId_cidade());
                         String UFEmitente =  SessaoController.defaultDao.cidadeService.CustomQueryString("select uf from estado where id_estado = "+SessaoController.empresaLogada.getId_estado());
			
			 Pedido p =    SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from pedido p where p.id_pedido ="+ns.getNum_pedido(), new Pedido());

			 List<Pedido_item> itens =    new ArrayList<>();
			itens = new Pedido_item().ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(p),p);
			 List<Pedido_recebimento> recs =  SessaoController.defaultDao.pedidoRecebimentoService.customSelect("Select * from pedido_recebimento where id_pedido = "+p.getId_pedido()+" and status = 'Recebido'", new Pedido_recebimento());
			 String pathMonth =    OUtils.formataData(ns.getDt_digitacao(), "MM_YYYY");
			 String pathDay =  OUtils.formataData(ns.getDt_digitacao(), "dd");

			
			 TNFe.InfNFe.Ide ide =   IDE_UM(cNF, mod, serie, nNF, codigoMunicipioEmitente, cDV, infNFe,  ns.getDt_emissao(),true); 
 

			 System.out.println("MONTANDO DADOS DO EMITENTE");

			 EMITENTE_DOIS(CNPJ, codigoMunicipioEmitente, MunicipioEmitente, UFEmitente, infNFe);
			 
			  System.out.println("MONTANDO ITENS");

			 try {
                                        LIST_DET_QUATRO(p, infNFe, itens,false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			 

			 System.out.println("MONTANDO TOTAL");

			 TOTAL_CINCO(itens, p, infNFe);

			 System.out.println("MONTANDO TRANSPORTADORA");

			 TRANSPORTADORA_SEIS(infNFe);

			 System.out.println("MONTANDO PAGAMENTO");

			 PAGAMENTO_SETE(recs, infNFe);

			 System.out.println("MONTANDO INF ADICIONAL do PEDIDO "+p.getId_pedido());
			 System.out.println("A ORIGEM DELE È NULA? "+(p.getOrigem()==null));
                          
                        // Additional info is only added for orders with no origin; orders with an
                        // origin get none.
                        if(p.getOrigem()==null ) {
                           INFORMACOES_ADICIONAIS_OITO(infNFe, p, ns.getNumero());
                        }else {
                            infNFe.setInfAdic(null);
                        }

                            System.out.println("VAI VER SE  È DO IFOOD!!!!!!!!!!!");
                        // This throws NullPointerException if the order's iFood discount or total
                        // is null.
                        System.out.println("DESCONTO DO IFOOD "+p.getDesconto_ifood().doubleValue());
                        System.out.println("TOTAL DO PEDIDO "+p.getTotal_pedido().doubleValue());
                        System.out.println("È MAIOR ? "+(p.getDesconto_ifood().doubleValue() > p.getTotal_pedido().doubleValue())); 
			 // The iFood adjustment applies only when the iFood discount is larger than the order
			 // total.
			 if(p.getOrigem()!=null && p.getOrigem().equalsIgnoreCase("IFOOD") && p.getDesconto_ifood().doubleValue() > p.getTotal_pedido().doubleValue() ) {
					System.out.println("PEDIDO È DO IFOOD!!!!!!!!!!!");
					
					 tratarNotaIfood(infNFe, p); 
				}
			 
			 nfe.setInfNFe(infNFe);
			
			 TEnviNFe enviNFe = new TEnviNFe();
			 enviNFe.setVersao("4.00");
			 enviNFe.setIdLote("1");
			 enviNFe.setIndSinc("1");
			 enviNFe.getNFe().add(nfe);
			
			 String qrCode = "";
			try {
                                        
				 System.out.println("MONTANDO E ASSSINANDO XML");
					String pathXMLTemp = "";  
					// The unsigned XML is saved before signing, so there is a copy if signing
					// fails. The month and day folders must already exist.
					byte[] exML =  XmlNfeUtil.criaNfeProc(enviNFe,enviNFe).getBytes();
					 pathXMLTemp =  ControllerUtils.DIR_XML_NFCE+ pathMonth+"\\"+pathDay+"\\NOTA_"+ns.getNumero()+"_SERIE_"+serie+"_Temp.xml"; 
					Files.write(Paths.get(pathXMLTemp), exML , StandardOpenOption.CREATE); 
					
					
					enviNFe =  Nfe.montaNfe(SessaoController.configNFCE, enviNFe, false); 
					
                                        String url = WebServiceUtil.getUrl(SessaoController.configNFCE, DocumentoEnum.NFCE, ServicosEnum.URL_QRCODE);
                                        System.out.println("URL:::::::::::::::"+url);
                                        
                                        String chave = infNFe.getId().substring(3);
				// Contingency emission (tpEmis "9") needs the offline QR code, which includes the
				// emission time, total and signature digest. Online emission uses the short form.
				if (ide.getTpEmis().equals("9")) {
					qrCode = NFCeUtil.getCodeQRCodeContingencia(
									chave,
									SessaoController.parametroNFCE.getAmbiente().getCodigo(),
									ide.getDhEmi(),
									infNFe.getTotal().getICMSTot().getVNF(),
									Base64.getEncoder().encodeToString(enviNFe.getNFe().get(0).getSignature().getSignedInfo().getReference().getDigestValue()),
									SessaoController.parametroNFCE.getToken(),
									SessaoController.parametroNFCE.getCsc(),
									url);
				}else {
					qrCode = NFCeUtil.getCodeQRCode(
									chave,
									SessaoController.parametroNFCE.getAmbiente().getCodigo(),
									SessaoController.parametroNFCE.getToken(),
									SessaoController.parametroNFCE.getCsc(),
									url);
				}
				
				 
					


			} catch (NfeValidacaoException e) {
				e.printStackTrace();
			} catch (JAXBException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NfeException e) {
				e.printStackTrace();
			}

			 TNFe.InfNFeSupl infNFeSupl = new TNFe.InfNFeSupl();
			 infNFeSupl.setQrCode(qrCode);
			try {
				infNFeSupl.setUrlChave(WebServiceUtil.getUrl(SessaoController.configNFCE,DocumentoEnum.NFCE, ServicosEnum.URL_CONSULTANFCE));
			} catch (Exception e) {
				e.printStackTrace();
			}
			enviNFe.getNFe().get(0).setInfNFeSupl(infNFeSupl);
			 String saida  ="";
				
				
			try {
				// A timestamp in the name keeps each rebuild attempt in its own file.
				String pathXMLTemp = ControllerUtils.DIR_XML_NFCE+ pathMonth+"\\"+pathDay+"\\NOTA_"+ns.getNumero()+"_SERIE_"+serie+"_CHAVE_"+ns.getChave_acesso()+"_Temp_ANTES_ENVIO_"+OUtils.formataData(new Date(), "dd_MM_YYYY_HH_mm_ss")+".xml"; 
				saida =  XmlNfeUtil.objectToXml(enviNFe);
				Files.write(Paths.get(pathXMLTemp), (saida).getBytes(), StandardOpenOption.CREATE);
				
				 Xml xmlI = new Xml();
                                                xmlI.setId_nota_saida(ns.getId_nota_saida());
                                                xmlI.setXml(saida);
                                                if (p!=null && p.getId_pedido()!=null) {
                                                	xmlI.setId_pedido(p.getId_pedido());
                                                }
					
				Xml xmlA  = SessaoController.defaultDao.xmlService.insert(xmlI); 
				
				//excluir outros registros na base para o mesmo id_pedido
				excluirRegistrosDeXMLSDePedidosRepetidos(xmlA);
				
				List<Xml> xmls = new ArrayList<>();
				xmls.add(xmlA);
				
				String saidaInsert = ControllerUtils.DIR_XML_NFCE+ pathMonth+"\\"+pathDay+"\\INSERT_NOTA_"+ns.getNumero()+"_SERIE_"+ns.getSerie()+"_PEDIDO_"+ns.getNum_pedido()+".sql";
				List<String> insertSQL = SessaoController.defaultDao.xmlService.getInserts(xmls, "chefxml");
				for (String ins : insertSQL) {
					// Each statement is written with CREATE alone, so every write starts at the
					// beginning of the same file, and only the last statement is certain to
					// survive intact.
					Files.write(Paths.get(saidaInsert), (ins).getBytes(), StandardOpenOption.CREATE);
				}
				
                                                ns.setXml(xmlA.getId_xml().toString());
                                                SessaoController.defaultDao.notaSaidaService.merge(ns); 
				} catch (Exception e) {
					e.printStackTrace();
				}
			return saida;
		
	}



}
