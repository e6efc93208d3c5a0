package com.obdanix.nfce;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TEndereco;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TUf;
import com.obdanix.ECF.Pojo.NFCe.AmbienteNFCe;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Estado;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.controller.DadosInformadosNfceController;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import java.util.Map;

import javafx.application.Platform;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class NFCEUtil {

    static final Logger logger = LogManager.getLogger(NFCEUtil.class.getName());
    static TNFe.InfNFe.Dest dest = null;
    static Boolean clienteInformado = false;
    static Boolean informaCPF = false;
    public static String tipoEnvioNota = "1";

    private static void DESTINATARIO_TRES(Pedido p, TNFe.InfNFe infNFe,Object obj) {
        try {
            // Destinatário
            dest = new TNFe.InfNFe.Dest();

            /*
                Tipo de Contribuinte do ICMS:
                1=Contribuinte ICMS (informar a IE do destinatário);
                2=Contribuinte isento de Inscrição no cadastro de Contribuintes do ICMS;
                9=Não Contribuinte, que pode ou niío possuir Inscrição Estadual no Cadastro de Contribuintes do ICMS
            */

            dest.setIndIEDest("9");

            preencheDestinatario:
            if (SessaoController.parametroNFCE.getAmbiente().equals(AmbienteNFCe.PRODUCAO)) {
                Cliente cliente = SessaoController.defaultDao.clienteService.getByID(p.getId_cliente(), new Cliente());
                System.out.println("ID: "+cliente.getId_cliente());
                System.out.println("NOME: "+cliente.getNome());
                System.out.println("CPF: "+cliente.getCgcpf());
                System.out.println(cliente.equals(SessaoController.consumidorFinal));
                System.out.println(cliente.getCgcpf() == null|| cliente.getCgcpf().isEmpty());
                System.out.println(obj != null && obj.getClass().getName().equals(FechamentoContaController.class.getName()));
                if (!cliente.equals(SessaoController.consumidorFinal) && cliente.getCgcpf() != null && !cliente.getCgcpf().isEmpty()) {
                    getDestinatarioByCliente(cliente,p);

                    carregaEnderecoDoClienteNoDestinatario(cliente);

                    infNFe.setDest(dest);
                } else if (!cliente.equals(SessaoController.consumidorFinal) && (cliente.getCgcpf() == null|| cliente.getCgcpf().isEmpty()) && infNFe.getIde().getTpEmis().equalsIgnoreCase("9") && tipoEnvioNota.equalsIgnoreCase("9")) {
                    TNFe.InfNFe.InfAdic inf = new TNFe.InfNFe.InfAdic();
                    inf.setInfCpl(OUtils.removeAcentos(cliente.getNome()).trim());
                    infNFe.setInfAdic(inf);
                    dest = null;
                    System.out.println("INFORMACOES ADICIONAIS");
                } else if (!cliente.equals(SessaoController.consumidorFinal) && (cliente.getCgcpf() == null|| (cliente.getCgcpf().isEmpty() &&obj != null && obj.getClass().getName().equals(FechamentoContaController.class.getName())))) {
                    System.out.println("Capturando dados");
                    capturarDadosDoCliente((FechamentoContaController) obj,infNFe,p);
                    System.out.println("CAPTUROU");
                    TNFe.InfNFe.InfAdic inf = new TNFe.InfNFe.InfAdic();
                    inf.setInfCpl(OUtils.removeAcentos(cliente.getNome()).trim());
                    infNFe.setInfAdic(inf);
                    System.out.println("CPF:  "+ dest.getCPF()==null);
                    System.out.println("CNPJ: "+dest.getCNPJ()==null);
                    if( (dest.getCPF()==null || dest.getCPF().isEmpty()) && ( dest.getCNPJ()==null|| dest.getCNPJ().isEmpty() )){
                        dest=null;
                    }

                    System.out.println("INFORMACOES ADICIONAIS");
                }else if (SessaoController.consumidor != null) {
                    carregaEnderecoDoClienteNoDestinatario(cliente);
                    System.out.println("DADOS INFORMADOS MANUALMENTE 1");
                    if(SessaoController.consumidor.getCpf()!=null){
                        System.out.println("CLIENTE POSSUI CONSUMIDOR INFORMADO");
                        if (SessaoController.consumidor.getNome() == null && p.getNome() != null) SessaoController.consumidor.setNome(p.getNome());
                        dest.setXNome(OUtils.removeAcentos(SessaoController.consumidor.getNome().trim()));
                        if (SessaoController.consumidor.getCpf().length() <= 14) {
                            dest.setCNPJ(null);
                            dest.setCPF(SessaoController.consumidor.getCpf().replace("-", "").replace(".", "").replace("/", "").trim());
                        } else if (SessaoController.consumidor.getCpf().length() > 14) {
                            dest.setCPF(null);
                            dest.setCNPJ(SessaoController.consumidor.getCpf().replace("-", "").replace(".", "").replace("/", "").trim());
                        }
                        p.setCpfcnpj(SessaoController.consumidor.getCpf().replace("-", "").replace(".", "").replace("/", "").trim());
                        SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set cpfcnpj = '"+p.getCpfcnpj().replace("'", "''") + "' where id_pedido =" + p.getId_pedido());
                        SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido set cpfcnpj = '"+p.getCpfcnpj().replace("'", "''") + "' where id_pedido =" + p.getNum_pedido());

                        infNFe.setDest(dest);
                    }else{
                        if (obj != null && obj.getClass().getName().equals(FechamentoContaController.class.getName())) {
                            System.out.println("Capturando dados");
                            capturarDadosDoCliente((FechamentoContaController) obj,infNFe,p);
                            System.out.println("CAPTUROU");

                        }

                    }


                } else {
                   if(obj != null && obj.getClass().getName().equals(FechamentoContaController.class.getName())){
                       final FechamentoContaController controller = (FechamentoContaController) obj;
                       if(FechamentoContaController.threadLoading!= null && !clienteInformado && !p.getTipo_pedido().equals("D")) {
                           System.out.println("AINDA CAPTURANDO DADOS");
                           capturarDadosDoCliente((FechamentoContaController) obj, infNFe, p);
                           break preencheDestinatario;
                       }
                   }
                    System.out.println("ELSE LOKO");
                    if (cliente.getNome() == null && p.getNome() != null) cliente.setNome(p.getNome().trim());
                    dest.setXNome(OUtils.removeAcentos(cliente.getNome().trim()));
                }
            } else if (SessaoController.configNFCE.getAmbiente().equals(AmbienteNFCe.HOMOLOGACAO)) {
                dest.setCNPJ("99999999000191");
                dest.setXNome("NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
            }

            clienteInformado = true;
            if (dest != null && dest.getXNome() != null && ((dest.getCPF() != null || dest.getCNPJ() != null)) && ((dest.getCPF() != null && !dest.getCPF().isEmpty()) || (dest.getCNPJ() != null && !dest.getCNPJ().isEmpty())) && dest.getIndIEDest() != null) {
                infNFe.setDest(dest);
            } else {
                infNFe.setDest(null);
            }
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
        }
    }
    public static void getDestinatarioByCliente(Cliente cliente,Pedido p){
        try {
            if (cliente.getNome() != null && cliente.getNome().length() > 2)
                dest.setXNome(OUtils.removeAcentos(cliente.getNome().trim()));
            else if (cliente.getNome() == null && p.getNome() != null)
                dest.setXNome(OUtils.removeAcentos(p.getNome()));
            if (cliente.getEmail() != null && cliente.getEmail().length() > 0) dest.setEmail(cliente.getEmail().trim());

            if (!cliente.getTipo_pessoa().isEmpty()) {

                if (!cliente.getTipo_pessoa().isEmpty() && cliente.getTipo_pessoa().equals("F")) {
                    if (cliente.getCgcpf() != null && cliente.getCgcpf().length() > 0) {
                        dest.setCPF(OUtils.trataCPFCNPJNFCE(cliente.getCgcpf().replace("-", "").replace(".", "").replace("/", "").trim()));
                        p.setCpfcnpj(dest.getCPF());
                        //PREENCHER CPF CNPJ DA NOTA E PEDIDO//
                            SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set cpfcnpj = '" + dest.getCPF().replace("'", "''") + "' where id_pedido =" + p.getId_pedido());
                            SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido set cpfcnpj = '"+dest.getCPF().replace("'", "''")+"' where id_pedido ="+p.getNum_pedido());
                    }
                } else if (!cliente.getTipo_pessoa().isEmpty() && cliente.getTipo_pessoa().equals("J")) {
                    if (cliente.getCgcpf() != null && cliente.getCgcpf().length() > 0) {
                        dest.setCNPJ(OUtils.trataCPFCNPJNFCE(cliente.getCgcpf().replace("-", "").replace(".", "").replace("/", "").trim()));
                        p.setCpfcnpj(dest.getCNPJ());
                        //PREENCHER CPFCNPJ
                        SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set cpfcnpj = '" + dest.getCNPJ().replace("'", "''") + "' where id_pedido =" + p.getId_pedido());
                        SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido set cpfcnpj = '"+dest.getCNPJ().replace("'", "''")+"' where id_pedido ="+p.getNum_pedido());
                    }

                }
            }
            Telefone foneCli = SessaoController.defaultDao.telefoneService.getByIDCustomQuery("select numero from telefone where id_cliente = "+cliente.getId_cliente()+" limit 1",new Telefone());
            if(foneCli != null && foneCli.getId_telefone() != null && foneCli.getNumero().length()>=8) cliente.setTelefone(foneCli.getNumero().trim());

            carregaEnderecoDoClienteNoDestinatario(cliente);
        }catch(Exception e){
            logger.error(e);
            e.printStackTrace();
        }
    }

    private static void carregaEnderecoDoClienteNoDestinatario(Cliente cliente) {
        try {
            TEndereco enderDest = new TEndereco();

            // Address fields are only filled when the customer has a street
            if (cliente.getLogradouro() != null && !cliente.getLogradouro().trim().isEmpty()) {
                enderDest.setXLgr(OUtils.removeAcentos(cliente.getLogradouro().trim()));
                enderDest.setCPais("1058"); //BRASIL
                enderDest.setXPais("BRASIL");
                if (cliente.getNumero() != null && cliente.getNumero().length()>0) enderDest.setNro(cliente.getNumero().trim());
                Bairro bairro = SessaoController.defaultDao.bairroService.getByID(cliente.getId_bairro(), new Bairro());
                if (bairro != null) enderDest.setXBairro(OUtils.removeAcentos(bairro.getNome().trim()));
                Cidade cidade = SessaoController.defaultDao.cidadeService.getByID(cliente.getId_cidade(), new Cidade());
                if (cidade != null && cidade.getId_cidade() != null) {
                    enderDest.setCMun(cidade.getCodigo().trim());
                    enderDest.setXMun(OUtils.removeAcentos(cidade.getNome().trim()));
                }
                Estado estado = SessaoController.defaultDao.estadoService.getByID(cliente.getId_estado(), new Estado());
                if (estado.getId_estado() != null)
                    enderDest.setUF(TUf.fromValue(estado.getUf().trim()));

                if (cliente.getCep() != null && !cliente.getCep().isEmpty()) enderDest.setCEP(cliente.getCep().replace("-", "").trim());
                else   enderDest.setCEP(SessaoController.empresaLogada.getCep().replace("-","").trim());
            } else {
                enderDest.setXLgr(null);


            }


            if (cliente.getTelefone() != null && cliente.getTelefone().length() >= 8){
                System.out.println("FONE "+OUtils.trataFoneNFCE(cliente.getTelefone()).trim());
                enderDest.setFone(OUtils.trataFoneNFCE(cliente.getTelefone()).trim());
            }

            if (possuiDadosCliente(enderDest))
                dest.setEnderDest(enderDest);
        }catch(Exception e){
            logger.error(e);
            e.printStackTrace();
        }
    }

    public static void capturarDadosDoCliente(final FechamentoContaController fcc,final TNFe.InfNFe infNFe,final Pedido p){
        try {
                Platform.runLater(() -> {
                    if (MetreMessage.dialogConfirm("Atenção", "Deseja informar nome/CPF na nota?", fcc.region, fcc.tblItens.getScene().getWindow(), "Sim", "Não")) {
                        DadosInformadosNfceController.fcc = fcc;

                        Modulo m = new Modulo();
                        final Map mm = m.abrirJanelaDadosNFCE(fcc.tblItens.getScene().getWindow());
                        if (mm != null) {
                            Platform.runLater(() -> fcc.anchorThread.setVisible(true));
                            if (mm.get("cgccpf") != null) {
                                // Destinatário
                                dest = new TNFe.InfNFe.Dest();

                                /*
                                    Tipo de Contribuinte do ICMS:
                                    1=Contribuinte ICMS (informar a IE do destinatário);
                                    2=Contribuinte isento de Inscrição no cadastro de Contribuintes do ICMS;
                                    9=Não Contribuinte, que pode ou niío possuir Inscrição Estadual no Cadastro de Contribuintes do ICMS
                                */

                                dest.setIndIEDest("9");
                                if (mm.get("nome").toString() == null && p.getNome() != null)
                                    dest.setXNome(OUtils.retiraCaracteresEspeciais(OUtils.removeAcentos(p.getNome()).trim()));
                                else
                                    dest.setXNome(OUtils.retiraCaracteresEspeciais(OUtils.removeAcentos(mm.get("nome").toString()).trim()));
                                try {
                                    Cliente cli = SessaoController.defaultDao.clienteService.getByIDCustomQuery("select * from cliente where replace(replace(replace(cgcpf,'.',''),'-',''),'/','') = '" + mm.get("cgccpf").toString().replace("'", "''") + "'", new Cliente());
                                    if (cli != null && cli.getId_cliente() != null) {
                                        p.setId_cliente(cli.getId_cliente());
                                        SessaoController.defaultDao.clienteService.CustomMerge("update pedido set id_cliente = " + cli.getId_cliente() + " where id_pedido =" + p.getId_pedido());
                                        if (SessaoController.empresaLogada.getDados_seguros())
                                            SessaoController.defaultDao.clienteService.CustomMerge("update mydata.pedido set id_cliente= " + cli.getId_cliente() + " where id_pedido =" + p.getNum_pedido());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    System.out.println("ERRO AO BUSCAR CLIENTE");
                                }
                                System.out.println("GET : " + mm.get("cgccpf"));
                                System.out.println("GET 2: " + mm.get("cgccpf").toString().length());
                                String cpfCnpj = mm.get("cgccpf").toString().replace("-", "").replace(".", "").replace("/", "").trim();

                                if (cpfCnpj.length() == 11) {
                                    dest.setCPF(cpfCnpj);
                                    dest.setIndIEDest("9");

                                    p.setCpfcnpj(dest.getCPF());
                                    SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set cpfcnpj = '" + dest.getCPF().replace("'", "''") + "' where id_pedido =" + p.getId_pedido());
                                    if (SessaoController.empresaLogada.getDados_seguros())
                                        SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido set cpfcnpj = '" + dest.getCPF().replace("'", "''") + "' where id_pedido =" + p.getNum_pedido());
                                    String cpf = dest.getCPF();
                                    String cpfFormatado = cpf.replaceAll("(\\d{3})(\\d{3})(\\d{3})", "$1.$2.$3-");
                                    Integer idCliente = SessaoController.defaultDao.clienteService.CustomQueryInteger("select c.id_cliente from cliente c where c.cgcpf = '" + cpfFormatado.replace("'", "''") + "'");
                                    if (idCliente != null) {
                                        SessaoController.defaultDao.pedidoService.CustomMerge("update pedido p set p.id_cliente = " + idCliente + " where id_pedido = " + p.getId_pedido());
                                        if (SessaoController.empresaLogada.getDados_seguros())
                                            SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido p set p.id_cliente = " + idCliente + " where id_pedido =" + p.getNum_pedido());
                                    }

                                } else if (cpfCnpj.length() == 14) {
                                    dest.setCNPJ(cpfCnpj);
                                    dest.setIndIEDest("9");
                                    //PREENCHER CPFCNPJ
                                    p.setCpfcnpj(dest.getCNPJ());
                                    SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set cpfcnpj = '" + dest.getCNPJ().replace("'", "''") + "' where id_pedido =" + p.getId_pedido());
                                    if (SessaoController.empresaLogada.getDados_seguros())
                                        SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido set cpfcnpj = '" + dest.getCNPJ().replace("'", "''") + "' where id_pedido =" + p.getNum_pedido());
                                    System.out.println("CNPJ: " + dest.getCNPJ());
                                    String cnpj = dest.getCNPJ();
                                    String cnpjFormatado = cnpj.replaceAll("(\\d{2})(\\d{3})(\\d{3})(\\d{4})", "$1.$2.$3/$4-");
                                    Integer idCliente = SessaoController.defaultDao.clienteService.CustomQueryInteger("select c.id_cliente from cliente c where c.cgcpf = '" + cnpjFormatado.replace("'", "''") + "'");
                                    if (idCliente != null) {
                                        SessaoController.defaultDao.pedidoService.CustomMerge("update pedido p set p.id_cliente = " + idCliente + " where id_pedido = " + p.getId_pedido());
                                        if (SessaoController.empresaLogada.getDados_seguros())
                                            SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido p set p.id_cliente = " + idCliente + " where id_pedido =" + p.getNum_pedido());
                                    }
                                }
                            } else {
                                    TNFe.InfNFe.InfAdic inf = new TNFe.InfNFe.InfAdic();
                                if (mm.get("nome").toString() != null && !mm.get("nome").toString().isEmpty()) {
                                    inf.setInfCpl(OUtils.removeAcentos(mm.get("nome").toString().replace("'","")+"\n" + (mm.get("logradouro") != null ? mm.get("logradouro").toString() : "") +
                                            " " + (mm.get("numero") != null ? " - " + mm.get("numero").toString() : "") + " " + (mm.get("bairro") != null ? ", " + mm.get("bairro").toString() : "")).trim());
                                }
                                infNFe.setInfAdic(inf);
                                infNFe.setDest(null);
                                }
                        } else {
                            infNFe.setDest(null);
                        }
                        FechamentoContaController.threadLoading.resume();
                    }else {
                        infNFe.setDest(null);
                        FechamentoContaController.threadLoading.resume();
                        informaCPF = true;
                    }
                });
            }catch(Exception e){
                e.printStackTrace();
                infNFe.setDest(null);
                logger.error(e);
        }

        if(fcc!= null && FechamentoContaController.threadLoading != null) FechamentoContaController.threadLoading.suspend();
    }


    public static Boolean possuiDadosCliente(TEndereco enderDest) {
        if (enderDest.getXLgr() == null && enderDest.getNro() == null && enderDest.getXBairro() == null && enderDest.getXLgr() == null
                && enderDest.getCMun() == null && enderDest.getXMun() == null && enderDest.getUF() == null && enderDest.getCEP() == null
                && enderDest.getFone() == null)
            return false;
        else
            return true;
    }
}
