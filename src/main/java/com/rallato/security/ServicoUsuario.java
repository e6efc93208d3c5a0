package com.rallato.security;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;

public class ServicoUsuario {
    private String cnpj;
    private String sistema;
    private String ip;
    private String ip_publico_cliente;
    private String mac;
    private String hostName;
    private Boolean servidor;
    private String versao;
    private Date data_cliente;
    private String situacao;
    private Boolean bloqueado;
    private Integer diasVencimento;
    private String tipoSistema;
    private String ip_publico;
    private String chave;
    private Date data_bloqueio;

    public static String getNamePC() {
        String hostname = "Unknown";

        try {
            InetAddress addr;
            addr = InetAddress.getLocalHost();
            hostname = addr.getHostName();
        } catch (UnknownHostException ex) {
            System.out.println("Hostname can not be resolved");
        }
        return hostname;
    }

    private static String capturaMACdoTerminal() {
        try {
            InetAddress address = InetAddress.getLocalHost();
            NetworkInterface ni = NetworkInterface.getByInetAddress(address);
            byte[] mac = ni.getHardwareAddress();
            String macAddress = "";
            for (int i = 0; i < mac.length; i++) {
                macAddress += String.format("%02X-", mac[i]);
            }
            return macAddress.substring(0, macAddress.length() - 1);
        } catch (Exception e) {
            System.out.println("Erro ao capturar o MAC ADDRESS");
        }
        return "";
    }

    public ServicoUsuario enviar(Empresa emp) throws IOException, ConnectException, Exception {
        ServicoUsuario su = new ServicoUsuario(emp);
        String json = new Gson().toJson(su);
        String url = SessaoController.parametroEmpresaLogado.getUrl_webservice_gestao() + "/services/valida";
        try {
            String jsonRetorno = OUtils.POST(url, OUtils.removeAcentos(json));
            ServicoUsuario sa = new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson(jsonRetorno, ServicoUsuario.class);
            return sa;

        } catch (java.net.ConnectException e) {
            throw new IOException("Não foi possível conectar à URL: " + url);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Não foi possível conectar à URL: " + url);
        }
    }

    public ServicoUsuario(Empresa empresa) {
        this.cnpj = empresa.getCnpj();
        this.sistema = "SG";
        this.ip = "127.0.0.1";
        this.mac = capturaMACdoTerminal();
        this.servidor = true;
        this.versao = "3.3.B ";
        this.data_cliente = new Date();
        this.hostName = getNamePC();
        this.ip_publico_cliente = getIPNetwork();
    }

    public String getIPNetwork() {
        String systemipaddress = "";
        try {
            URL url_name = new URL("http://bot.whatismyipaddress.com");

            BufferedReader sc
                    = new BufferedReader(new InputStreamReader(url_name.openStream()));

            // reads system IPAddress
            systemipaddress = sc.readLine().trim();
        } catch (Exception e) {
            systemipaddress = "Cannot Execute Properly";
        }
        return systemipaddress;
    }

    public String getCnpj() {
        return cnpj;
    }

    public String getSistema() {
        return sistema;
    }

    public String getIp() {
        return ip;
    }

    public String getIp_publico_cliente() {
        return ip_publico_cliente;
    }

    public String getMac() {
        return mac;
    }

    public String getHostName() {
        return hostName;
    }

    public Boolean getServidor() {
        return servidor;
    }

    public String getVersao() {
        return versao;
    }

    public Date getData_cliente() {
        return data_cliente;
    }

    public String getSituacao() {
        return situacao;
    }

    public Boolean getBloqueado() {
        return bloqueado;
    }

    public Integer getDiasVencimento() {
        return diasVencimento;
    }

    public String getTipoSistema() {
        return tipoSistema;
    }

    public String getIp_publico() {
        return ip_publico;
    }

    public String getChave() {
        return chave;
    }

    public Date getData_bloqueio() {
        return data_bloqueio;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public void setSistema(String sistema) {
        this.sistema = sistema;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIp_publico_cliente(String ip_publico_cliente) {
        this.ip_publico_cliente = ip_publico_cliente;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setServidor(Boolean servidor) {
        this.servidor = servidor;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public void setData_cliente(Date data_cliente) {
        this.data_cliente = data_cliente;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public void setBloqueado(Boolean bloqueado) {
        this.bloqueado = bloqueado;
    }

    public void setDiasVencimento(Integer diasVencimento) {
        this.diasVencimento = diasVencimento;
    }

    public void setTipoSistema(String tipoSistema) {
        this.tipoSistema = tipoSistema;
    }

    public void setIp_publico(String ip_publico) {
        this.ip_publico = ip_publico;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public void setData_bloqueio(Date data_bloqueio) {
        this.data_bloqueio = data_bloqueio;
    }

}
