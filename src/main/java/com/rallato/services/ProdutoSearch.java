/*
 * Product search field built on SearchField. Suggestions come from the product DAO, queried with
 * the typed text in lower case. Products are shown by their description and converted back from
 * text by looking up the description. A product matches when its description starts with the typed
 * text ignoring case, and results are sorted by description.
 */
package com.rallato.services;

import com.obdanix.ECF.model.Produto;
import com.obdanix.components.searchfield.SearchField;
import com.obdanix.controller.SessaoController;

import java.util.Collection;
import java.util.Comparator;

import javafx.util.StringConverter;

public class ProdutoSearch extends SearchField<Produto> {
    public ProdutoSearch() {
	setSuggestionProvider(request -> buscarSugestoes((SearchField.SearchFieldSuggestionRequest) request));

	setConverter(new StringConverter<Produto>() {
	    @Override
	    public String toString(Produto object) {
		return object.getDescricao();
	    }

	    @Override
	    public Produto fromString(String string) {
		return SessaoController.defaultDao.produtoDao.getByDescricao(string);
	    }
	});

	// Both sides are lower-cased, so typing "CAF" matches "Café com leite".
	setMatcher((broker, searchText) -> broker.getDescricao().toLowerCase().startsWith(searchText.toLowerCase()));

	setComparator(Comparator.comparing(Produto::getDescricao));
	getEditor().setPromptText("Start typing country name ...");
    }

    private static Collection buscarSugestoes(SearchField.SearchFieldSuggestionRequest request) {
	return SessaoController.defaultDao.produtoDao.getByDescricaoList(request.getUserText().toLowerCase());
    }
}
