/*
 * Checks that a Cliente has the recipient data an NFC-e needs, throwing
 * DadosDestinatarioInvalidosException with a field label and a message at the first rule that
 * fails. isValid runs the checks in a fixed order (name, document, address, city, state,
 * contributor type), so the error reported is always the earliest failure. isValidBasico stops
 * after name and document. The city and state checks load the referenced records through the
 * shared session DAO, so the full check needs the database.
 */
package com.obdanix.nfce;

import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Estado;
import com.obdanix.controller.SessaoController;
import com.obdanix.nfce.exception.DadosDestinatarioInvalidosException;

public class DestinatarioValidator {
    
    /**
     * Set once by the constructor and may be null. Both public entry points reject null before any
     * rule reads it.
     */
    private Cliente cliente;
    
    public DestinatarioValidator(Cliente cliente) {
        this.cliente = cliente;
    }
    
    /**
     * Valida todos os dados do destinatário/cliente necessários para NFC-e.
     * @throws DadosDestinatarioInvalidosException se algum dado estiver inválido ou ausente
     */
    public void isValid() throws DadosDestinatarioInvalidosException {
        if (cliente == null) {
            throw new DadosDestinatarioInvalidosException("CLIENTE", "Cliente não pode ser nulo");
        }
        
        // This sequence decides which error is shown: a client lacking both a name and a CEP gets
        // the name error.
        validarNomeRazaoSocial();
        validarCpfCnpj();
        validarEndereco();
        validarMunicipio();
        validarEstado();
        validarTipoContribuinte();
    }
    
    /**
     * Valida nome ou razão social do cliente.
     */
    private void validarNomeRazaoSocial() throws DadosDestinatarioInvalidosException {
        // Either field alone is enough. Whitespace-only text counts as empty, so a nome of "  "
        // with a filled razao_social still passes.
        boolean nomeValido = cliente.getNome() != null && !cliente.getNome().trim().isEmpty();
        boolean razaoSocialValida = cliente.getRazao_social() != null && !cliente.getRazao_social().trim().isEmpty();
        
        if (!nomeValido && !razaoSocialValida) {
            throw new DadosDestinatarioInvalidosException("NOME/RAZÃO SOCIAL", "Cliente deve ter Nome ou Razão Social preenchido");
        }
    }
    
    /**
     * Valida CPF ou CNPJ do cliente.
     */
    private void validarCpfCnpj() throws DadosDestinatarioInvalidosException {
        if (cliente.getCgcpf() == null || cliente.getCgcpf().trim().isEmpty()) {
            throw new DadosDestinatarioInvalidosException("CPF/CNPJ", "CPF ou CNPJ do cliente não está preenchido");
        }
        
        if (cliente.getTipo_pessoa() == null || cliente.getTipo_pessoa().trim().isEmpty()) {
            throw new DadosDestinatarioInvalidosException("TIPO PESSOA", "Tipo de Pessoa (F/J) não está definido no cadastro do cliente");
        }
        
        // Remove máscara do CPF/CNPJ para validação
        String cpfCnpjLimpo = cliente.getCgcpf().replace("-", "").replace(".", "").replace("/", "").trim();
        
        // The mask removal strips only hyphens, dots and slashes, and only the length is compared,
        // so 123.456.789-09 becomes 12345678909 and passes with 11. Any tipo_pessoa other than
        // exactly F, including lowercase f, is treated as a company and needs 14.
        if (cliente.getTipo_pessoa().equals("F")) {
            // CPF deve ter 11 dígitos
            if (cpfCnpjLimpo.length() != 11) {
                throw new DadosDestinatarioInvalidosException("CPF", "CPF inválido. Deve conter 11 dígitos");
            }
        } else {
            // CNPJ deve ter 14 dígitos
            if (cpfCnpjLimpo.length() != 14) {
                throw new DadosDestinatarioInvalidosException("CNPJ", "CNPJ inválido. Deve conter 14 dígitos");
            }
        }
    }
    
    /**
     * Valida dados de endereço do cliente.
     */
    private void validarEndereco() throws DadosDestinatarioInvalidosException {
        if (cliente.getCep() == null || cliente.getCep().trim().isEmpty()) {
            throw new DadosDestinatarioInvalidosException("CEP", "CEP do cliente não está preenchido");
        }
        
        if (cliente.getLogradouro() == null || cliente.getLogradouro().trim().isEmpty()) {
            throw new DadosDestinatarioInvalidosException("LOGRADOURO", "Logradouro (Rua/Avenida) do cliente não está preenchido");
        }
        
        if (cliente.getNumero() == null || cliente.getNumero().trim().isEmpty()) {
            throw new DadosDestinatarioInvalidosException("NÚMERO", "Número do endereço do cliente não está preenchido");
        }
        
        // Bairro is checked only by id, unlike the fields above, which must hold non-blank text.
        if (cliente.getId_bairro() == null) {
            throw new DadosDestinatarioInvalidosException("BAIRRO", "Bairro do cliente não está selecionado");
        }
    }
    
    /**
     * Valida dados do município (cidade) do cliente.
     */
    private void validarMunicipio() throws DadosDestinatarioInvalidosException {
        if (cliente.getId_cidade() == null) {
            throw new DadosDestinatarioInvalidosException("CIDADE", "Cidade do cliente não está selecionada");
        }
        
        // Both checks read the stored city, not fields on the client. A blank IBGE code in the
        // cidade table fails here even when the client's own form looks complete.
        Cidade cidade = SessaoController.defaultDao.cidadeService.getByID(cliente.getId_cidade(), new Cidade());
        
        if (cidade.getCodigo() == null || cidade.getCodigo().trim().isEmpty()) {
            throw new DadosDestinatarioInvalidosException("CÓDIGO MUNICÍPIO", "Cidade selecionada não possui código IBGE cadastrado");
        }
        
        if (cidade.getNome() == null || cidade.getNome().trim().isEmpty()) {
            throw new DadosDestinatarioInvalidosException("NOME MUNICÍPIO", "Cidade selecionada não possui nome cadastrado");
        }
    }
    
    /**
     * Valida dados do estado (UF) do cliente.
     */
    private void validarEstado() throws DadosDestinatarioInvalidosException {
        if (cliente.getId_estado() == null) {
            throw new DadosDestinatarioInvalidosException("ESTADO", "Estado (UF) do cliente não está selecionado");
        }
        
        // Likewise, the UF text comes from the stored estado record found by the client's
        // id_estado.
        Estado estado = SessaoController.defaultDao.estadoService.getByID(cliente.getId_estado(), new Estado());
        
        if (estado.getUf() == null || estado.getUf().trim().isEmpty()) {
            throw new DadosDestinatarioInvalidosException("UF", "Estado selecionado não possui UF cadastrada");
        }
    }
    
    /**
     * Valida tipo de contribuinte e inscrição estadual.
     */
    private void validarTipoContribuinte() throws DadosDestinatarioInvalidosException {
        if (cliente.getTipo_contribuinte() == null || cliente.getTipo_contribuinte().trim().isEmpty()) {
            throw new DadosDestinatarioInvalidosException("TIPO CONTRIBUINTE", "Tipo de Contribuinte não está definido no cadastro do cliente");
        }
        
        // Se for Contribuinte ICMS (tipo 1), IE é obrigatória
        if (cliente.getTipo_contribuinte().equals("1")) {
            // The type is compared as exact text, so " 1" with a leading space skips the IE
            // requirement, and every other non-blank code passes without IE.
            if (cliente.getIe() == null || cliente.getIe().trim().isEmpty()) {
                throw new DadosDestinatarioInvalidosException("INSCRIÇÃO ESTADUAL", "Inscrição Estadual é obrigatória para cliente Contribuinte ICMS");
            }
        }
    }
    
    /**
     * Valida apenas dados básicos necessários (nome, documento).
     */
    public void isValidBasico() throws DadosDestinatarioInvalidosException {
        // Same null guard as isValid, needed because the private checks read cliente directly.
        if (cliente == null) {
            throw new DadosDestinatarioInvalidosException("CLIENTE", "Cliente não pode ser nulo");
        }
        
        validarNomeRazaoSocial();
        validarCpfCnpj();
        // Não valida endereço, município, estado
    }
}
