package com.rallato.controllers.autocomplete;

import java.util.List;

import javafx.concurrent.Task;

/**
 * Interface genérica para serviços de busca no banco de dados.
 * Deve ser implementada para cada tipo de entidade que queira usar autocomplete.
 * 
 * Esta interface permite que diferentes controllers implementem seus próprios
 * métodos de busca no banco, mantendo a flexibilidade necessária.
 * 
 * @param <T> Tipo da entidade que será buscada
 */
public interface DatabaseSearchService<T> {
    
    /**
     * Realiza a busca no banco de dados com o termo fornecido.
     * A implementação deve executar a consulta no banco e retornar
     * os resultados encontrados em uma Task JavaFX.
     * 
     * @param searchTerm Termo de busca informado pelo usuário
     * @return Task JavaFX com lista de entidades encontradas
     */
    Task<List<T>> search(String searchTerm);
    
    /**
     * Método opcional para busca com limite de resultados.
     * Se não implementado, usará o método search() padrão.
     * 
     * @param searchTerm Termo de busca
     * @param limit Número máximo de resultados
     * @return Task JavaFX com resultados limitados
     */
    default Task<List<T>> search(String searchTerm, int limit) {
        // With this default the limit is ignored, so the caller gets as many rows as search
        // returns; implementations must override it to cap results.
        return search(searchTerm);
    }
    
    /**
     * Método para busca com filtros adicionais.
     * Útil quando o autocomplete precisa considerar outros critérios.
     * 
     * @param searchTerm Termo de busca principal
     * @param additionalFilters Filtros adicionais como array de objetos
     * @return Task JavaFX com resultados filtrados
     */
    default Task<List<T>> searchWithFilters(String searchTerm, Object... additionalFilters) {
        // The filters are ignored by default and the result is the same as a plain search.
        return search(searchTerm);
    }
}
