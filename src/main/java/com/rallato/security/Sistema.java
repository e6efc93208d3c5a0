package com.rallato.security;

import java.util.List;

/**
 * One system entry of a licence key (e.g. "PAF" or "SG") with the names of the modules it
 * enables, read by Gson with the rest of the key.
 */
public class Sistema {

    private String nome;
    private List<String> modulos;

    public String getNome() {
        return nome;
    }

    public List<String> getModulos() {
        return modulos;
    }

    @Override
    public String toString() {
        return "Sistema{" + "nome=" + nome + ", modulos=" + modulos + '}';
    }
}
