/*
 * Answers client-related lookups for the logged-in company by building SQL strings and running
 * them through the session's default services: active client lists, phones, products linked to a
 * client or its firm, the final-consumer client, CEP address lookup and a one-line address text.
 * Most queries filter by the company id of SessaoController.empresaLogada, so a company must be
 * logged in before these calls. Text placed inside quoted SQL literals passes through escaparSql,
 * while numeric ids are concatenated directly. pesquisarEnderecoPorCep relies on EnderecoDao to
 * resolve state, city and neighborhood ids.
 */
package com.obdanix.dao;

import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Cliente_Produto;
import com.obdanix.ECF.model.Estado;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.WSConsumeJson;
import com.obdanix.pojo.Endereco;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.Scene;

import org.json.JSONException;
import org.json.JSONObject;

public class ClienteDao {

	// Duplica barras invertidas e aspas simples para uso dentro de literais SQL
	private static String escaparSql(String valor) {
		// Backslashes are doubled before quotes, so O'Brien becomes O''Brien and a\b becomes a\\b;
		// null is returned unchanged.
		return valor == null ? null : valor.replace("\\", "\\\\").replace("'", "''");
	}

	public List<Cliente> listarClientes() {
		// Leaves out inactive clients and those with cartao equal to 1.
		String sql = "select * from cliente  where inativo = 0 and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and cartao != 1";
		return SessaoController.defaultDao.clienteService.customSelect(sql);
	}
	
	public List<Telefone> listarTelefones(Integer idCliente) {
		// The id is concatenated as is, so a null id produces "id_cliente = null", which matches
		// no row in SQL.
		String sql = "select * from telefone  where id_cliente = " + idCliente;
		return SessaoController.defaultDao.telefoneService.customSelect(sql);
	}
	
	/**
	 * Products are looked up by the client's firm first; if the client has no firm, or the firm
	 * has no products, the client's own rows are used instead. Example: id_firma 7 with zero rows
	 * falls back to the id_cliente query.
	 */
	public List<Cliente_Produto> listaProdutosByCliente(Integer idCliente) {
		
		Cliente cliente = SessaoController.defaultDao.clienteService.getByID(idCliente, new Cliente());
		
		if(cliente.getId_firma() != null) {
			String sql = "select * from cliente_produto where id_firma = " + cliente.getId_firma();
			List<Cliente_Produto> prods = SessaoController.defaultDao.clienteProdutoService.customSelect(sql);
			
			if(prods.size() > 0) {
				return prods;
			}else {
				
				String sqlx = "select * from cliente_produto where id_cliente = " + idCliente;
				return SessaoController.defaultDao.clienteProdutoService.customSelect(sqlx);
			}
		}else {
			String sql = "select * from cliente_produto where id_cliente = " + idCliente;
			return SessaoController.defaultDao.clienteProdutoService.customSelect(sql);
		}
	}
	
	public Cliente selecionarConsumidorFinal() {
		

        String sqlInsert = "INSERT INTO cliente(id_empresa, nome, tipo_pessoa,cgcpf,dt_cadastro,cartao,credito,inativo) VALUES (:id_empresa, :nome, :tipo_pessoa,:cgcpf,:dt_cadastro,:cartao,:credito,:inativo);";
      
        // The final consumer is identified by the fixed CPF text 000.000.000-00 within the
        // logged-in company.
        String sqlFound = "select * from cliente  where cgcpf = '000.000.000-00' and id_empresa =  " + SessaoController.empresaLogada.getId_empresa();
        Cliente cli = SessaoController.defaultDao.clienteService.getByIDCustomQuery(sqlFound, new Cliente());
        // A missing row or a row without id leads to creating the record from
        // Cliente.getConsumidorFinal and returning the inserted object.
        if (cli == null || cli.getId_cliente() == null) {
        	Cliente cliente = new Cliente().getConsumidorFinal(SessaoController.empresaLogada.getId_empresa());
            return SessaoController.defaultDao.clienteService.insert(cliente);

        }else {			        	
        	return cli;
		}
	}
	
	
	/**
	 * Always returns a Telefone: the client's first phone, or one whose number is an empty string
	 * when no phone is found.
	 */
	public Telefone telefoneCliente(Integer idCliente) {
		Telefone telefone = SessaoController.defaultDao.telefoneService.getByIDCustomQuery("select * from telefone  where id_cliente = " + idCliente + " limit 1", new Telefone());
		
		// A null lookup result throws on getId_telefone and lands in the catch, which builds a new
		// Telefone with an empty number.
		try {
			if (telefone.getId_telefone() != null) {
				return (telefone);
			} else {
				telefone.setNumero("");
				return telefone;
			}
			
		} catch (Exception e) {
			telefone = new Telefone();
			telefone.setNumero("");
			return telefone;
		}
		
	}
	
	public Cliente clientePorID(Integer id) {
		return SessaoController.defaultDao.clienteService.getByID(id, new Cliente());
	}
	
	
	
	/**
	 * Fills the client's street type, street, neighborhood, city and state ids and CEP from the
	 * web service response; the client itself is not saved here.
	 */
	public void pesquisarEnderecoPorCep(String cep, Cliente cliente, Scene cena) {
	    // The original input, hyphen included, is what gets stored in the client's cep; the
	    // stripped digits only build the request.
	    String cepNoReplace = cep;    
	    cep = cep.replace("-", "").trim();
        // A blank or hyphen-only CEP skips the lookup and leaves the client unchanged.
        if (!cep.isEmpty()) {
		 
            try {

                JSONObject json = new JSONObject(WSConsumeJson.get("https://viacep.com.br/ws/" + cep + "/json/"));
                String uf = json.getString("uf");
                String cidade = json.getString("localidade");
                String bairro = json.getString("bairro");

                String logradouro = json.getString("logradouro");
                // The first word of the street is treated as its type. Example: "Rua das Flores"
                // gives tipo "Rua" and logradouro "das Flores", both uppercased later.
                String tipo = logradouro.split(" ")[0];
                logradouro = logradouro.replace(tipo + " ", "");

                Endereco endereco = new Endereco();
                Estado estado = new Estado();
                // Only the first two characters of uf are used to match estado.uf.
                if (uf.length() > 2) {
                    uf = uf.substring(0, 2);
                }
                estado = SessaoController.defaultDao.enderecoDao.pesquisaEstadoPorUF(uf);

               
                Cidade cidads = SessaoController.defaultDao.enderecoDao.pesquisaCidadePorNome(cidade, estado.getId_estado());

                // pesquisaBairro inserts a new neighborhood when no name in this city matches.
                Bairro bairro2 = SessaoController.defaultDao.enderecoDao.pesquisaBairro(cidads.getId_cidade(),bairro);

                endereco.setUf(estado);
                endereco.setCidade(cidads);
                endereco.setBairro(bairro2);
                endereco.setTipo_logradouro(tipo.toUpperCase());
                endereco.setLogradouro(logradouro.toUpperCase());

                cliente.setTipo_logradouro(endereco.getTipo_logradouro());
                cliente.setLogradouro(endereco.getLogradouro());
                cliente.setId_bairro(endereco.getBairro().getId_bairro());
                cliente.setId_cidade(endereco.getCidade().getId_cidade());
                cliente.setId_estado(endereco.getUf().getId_estado());
                cliente.setCep(cepNoReplace);


            } catch (JSONException ex) {
            	
            	ex.printStackTrace();
            	// A missing key such as uf, or a body that is not valid JSON, shows this message
            	// on the given scene; no client field has been set yet, since the setters run
            	// after all parsing.
            	Mensagem.mesagemErroNoPalco("O CEP informado não está correto. Verifique e tente novamente!",cena);
            	
            	
                Logger.getLogger(ClienteDao.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
	}
	

	public List<Cliente> listarClientes(String numero) {
		// Strips parentheses, hyphens and whitespace, then matches the result as a substring of
		// each phone number normalized the same way in SQL. Example: "(11) 9876-5432" becomes
		// "1198765432".
		String numeroFormatado = numero.replaceAll("[()\\-\\s]", "").trim();
		
		
        String sqlFone = "select * from telefone  t " +
                "WHERE REGEXP_REPLACE(t.numero, '[()\\\\-\\\\s]', '') LIKE '%" + escaparSql(numeroFormatado) + "%';";

        System.out.println(sqlFone);
        List<Telefone> fones = SessaoController.defaultDao.telefoneService.customSelect(sqlFone);
        // Clients reached through several phones are merged only as far as Cliente's equals and
        // hashCode treat them as equal, and the returned list has no defined order.
        Set<Cliente> clientes = new HashSet<>();
        
       
        
        for (Telefone t : fones) {
            // One query per phone; phones whose client is inactive or belongs to another company
            // give null and are skipped by the check below.
            String sql = "select * from cliente  WHERE inativo = 0 AND id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " AND id_cliente = " + t.getId_cliente();
            Cliente cliente = SessaoController.defaultDao.clienteService.getByIDCustomQuery(sql, new Cliente());
            if (cliente != null) {
                clientes.add(cliente);
            }
        }
       
        return new ArrayList<>(clientes);
    }

	
	public Cliente clientePorCPF(String cpf) {
		// Returns one active, non-card client of the logged-in company whose cgcpf equals the text
		// exactly, so the formatting must match the stored value.
		String sql = "select * from cliente  where inativo = 0 and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and cartao != 1 and cgcpf = '" + escaparSql(cpf) + "'";
		return SessaoController.defaultDao.clienteService.getByIDCustomQuery(sql, new Cliente());
	
	}
	
	
	
	/**
	 * Builds text such as "RUA A, 10 - CENTRO . CIDADE"; a null client, an empty street or any
	 * exception during the lookups gives an empty string.
	 */
	public String montarEnderecoCliente(Cliente c) {


		try {

			if (c == null) {
				return "";
			}

			StringBuilder sb = new StringBuilder();
			String logradouro = c.getLogradouro() != null ? c.getLogradouro() : null;
			String numero = c.getNumero() != null ? c.getNumero() : null;
			// The neighborhood and city names each cost one lookup by id; a lookup that fails ends
			// in the catch below.
			String bairro = c.getId_bairro() != null ? SessaoController.defaultDao.bairroService.getByID(c.getId_bairro(), new Bairro()).getNome() : null;
			String cidade = c.getId_cidade() != null ? SessaoController.defaultDao.cidadeService.getByID(c.getId_cidade(), new Cidade()).getNome() : null;

			if (logradouro == null || logradouro.isEmpty()) {
				return "";
			}

			sb.append(logradouro + ", " + numero);

			// The neighborhood and the city are appended only when they are non-empty, each with
			// its own separator.
			if (bairro != null && !bairro.isEmpty()) {
				sb.append(" - ").append(bairro);
			}
			if (cidade != null && !cidade.isEmpty()) {
				sb.append(" . ").append(cidade);
			}

			return sb.toString();

		} catch (Exception e) {
			return "";
		}

	}
	
	
}
