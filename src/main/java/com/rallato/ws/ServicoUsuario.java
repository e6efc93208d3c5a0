/*
 * Describes this terminal by CNPJ, MAC address, host name and public IP, and exchanges that
 * description as JSON with the management web service. The service URL comes from the logged
 * company's parameters. enviarAcesso posts the description to /services/acesso. enviar posts it to
 * /services/valida and parses the reply into a new ServicoUsuario carrying the fields the server
 * fills, such as situacao, bloqueado, diasVencimento and chave. The static helpers return a
 * fallback value instead of throwing.
 */
package com.rallato.ws;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.concurrent.TimeUnit;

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

    /**
     * Falls back to "Unknown" when the local host name cannot be resolved.
     */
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

    /**
     * Formats each byte of the interface's hardware address as two upper-case hex digits followed
     * by a dash, then drops the final dash, so the bytes 0x0A, 0x1B, 0xFF give "0A-1B-FF". Any
     * failure gives an empty string, including no interface for the local address or an empty
     * hardware address.
     */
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

    /**
     * Machine identifier of the hardware (the SMBIOS UUID), or null when it cannot be read. On
     * Windows it is asked of wmic, then of PowerShell; elsewhere it is read from
     * /sys/class/dmi/id/product_uuid, then /etc/machine-id.
     */
    public static String getMachineUUID() {
        // Windows is detected by a case-insensitive search for "win" in os.name; an unset property
        // counts as not Windows.
        if (System.getProperty("os.name", "").toLowerCase().contains("win")) {
            // PowerShell is tried only when wmic gives null, whether from a failure, a timeout, a
            // non-zero exit or no usable line.
            String uuid = executarComando("wmic", "csproduct", "get", "UUID");
            if (uuid == null) {
                uuid = executarComando("powershell", "-Command", "(Get-CimInstance Win32_ComputerSystemProduct).UUID");
            }
            return uuid;
        }
        // The files are tried in order. A file that cannot be read, or that is empty after
        // trimming, moves the search on to the next one.
        for (String arquivo : new String[]{"/sys/class/dmi/id/product_uuid", "/etc/machine-id"}) {
            try {
                String uuid = new String(Files.readAllBytes(Paths.get(arquivo)), StandardCharsets.UTF_8).trim();
                if (!uuid.isEmpty()) {
                    return uuid;
                }
            } catch (Exception e) {
                System.out.println("Não foi possível ler " + arquivo);
            }
        }
        return null;
    }

    /**
     * Last non-empty output line of the command other than the "UUID" header, or null.
     */
    private static String executarComando(String... comando) {
        try {
            // Standard error is merged into standard output, so a single reader drains all output
            // and the process cannot stall on a full error pipe.
            Process process = new ProcessBuilder(comando).redirectErrorStream(true).start();
            String resultado = null;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String linha;
                while ((linha = reader.readLine()) != null) {
                    if (!linha.trim().isEmpty() && !linha.trim().equalsIgnoreCase("UUID")) {
                        resultado = linha.trim();
                    }
                }
            }
            // The output is read to end of stream before this wait, so the 10-second limit counts
            // only from the moment the output closes. A process still running then is killed and
            // gives null.
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return null;
            }
            // A non-zero exit code discards any line that was read.
            return process.exitValue() == 0 ? resultado : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Registers this terminal's access with the management web service. A failure is only
     * logged, so it never stops the start-up.
     */
    public void enviarAcesso() {
        // The URL is built before the try, so only the POST itself falls under the catch.
        String url = SessaoController.parametroEmpresaLogado.getUrl_webservice_gestao() + "/services/acesso";
        try {
            // Gson leaves out null fields by default, so only the populated ones are sent. Accents
            // are removed from the JSON text before posting.
            OUtils.POST(url, OUtils.removeAcentos(new Gson().toJson(this)));
        } catch (Exception e) {
            System.err.println("Não foi possível registrar o acesso em " + url);
            e.printStackTrace();
        }
    }

    /**
     * Asks the management web service to validate this company's licence; without a company
     * this object's own data is sent.
     */
    public ServicoUsuario enviar(Empresa emp) throws IOException, ConnectException, Exception {
        // With a company, a fresh object is built from it, which collects the MAC, host name and
        // public IP at call time.
        ServicoUsuario su = emp == null ? this : new ServicoUsuario(emp);
        String json = new Gson().toJson(su);
        String url = SessaoController.parametroEmpresaLogado.getUrl_webservice_gestao() + "/services/valida";
        try {
            String jsonRetorno = OUtils.POST(url, OUtils.removeAcentos(json));
            // Dates in the reply must follow yyyy-MM-dd. An empty reply makes Gson return null,
            // which is returned as it is.
            ServicoUsuario sa = new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson(jsonRetorno, ServicoUsuario.class);
            return sa;

        } catch (java.net.ConnectException e) {
            // A ConnectException is rethrown as an IOException. Any other failure, such as a date
            // that does not parse, becomes a plain Exception with the same message.
            throw new IOException("Não foi possível conectar à URL: " + url);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Não foi possível conectar à URL: " + url);
        }
    }

    /**
     * The fields not set here stay null and are left out of the JSON: situacao, bloqueado,
     * diasVencimento, tipoSistema, ip_publico, chave and data_bloqueio. The IP is fixed to the
     * loopback address, servidor is set to true and data_cliente to the moment of construction.
     */
    public ServicoUsuario(Empresa empresa) {
        this.cnpj = empresa.getCnpj();
        this.sistema = "SG";
        this.ip = "127.0.0.1";
        this.mac = capturaMACdoTerminal();
        this.servidor = true;
        this.versao = "3.3.B ";
        this.data_cliente = new Date();
        this.hostName = getNamePC();
        // Makes a blocking HTTP request each time an object is built from a company.
        this.ip_publico_cliente = getIPNetwork();
    }

    /**
     * Reads the first line of the remote response and trims it. Any failure, including a response
     * with no line at all, gives the text "Cannot Execute Properly", which is then sent as the
     * public IP.
     */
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
