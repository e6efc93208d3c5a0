/*
 * Keeps a set of favourite product ids in memory and mirrors it to a JSON file of the form
 * {"favoritos": [...]}. The static initializer loads the file once, when the class is first used.
 * Each change that actually alters the set rewrites the whole file, and reads are answered from
 * the in-memory set alone.
 */
package com.obdanix.paf.util;

import com.obdanix.ECF.Util.ControllerUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

public class ProdutosBalancaFavoritosUtil {
    private static final String ARQUIVO_FAVORITOS = ControllerUtils.DIR_SISTEMA + "ProdutosBalancaFavoritos.json";
    private static Set<Integer> produtosFavoritos = new HashSet<>();
    private static Gson gson = new GsonBuilder().setPrettyPrinting().create();

    static {
        carregarFavoritos();
    }

    public static void carregarFavoritos() {
        // The set is cleared first so that a reload replaces the current ids instead of merging
        // with them.
        produtosFavoritos.clear();

        try {
            File file = new File(ARQUIVO_FAVORITOS);

            // When no file exists, an empty one is written at once, so later loads find
            // {"favoritos": []}.
            if (!file.exists()) {
                salvarFavoritos();
                return;
            }

            String conteudo = new String(Files.readAllBytes(Paths.get(ARQUIVO_FAVORITOS)));
            JsonObject json = gson.fromJson(conteudo, JsonObject.class);

            // A document without the key leaves the set empty; read or parse errors are only
            // printed.
            if (json.has("favoritos")) {
                JsonArray array = json.getAsJsonArray("favoritos");
                array.forEach(el -> produtosFavoritos.add(el.getAsInt()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void salvarFavoritos() {
        try {
            new File("C:\\Chef").mkdirs();

            JsonObject json = new JsonObject();
            JsonArray array = new JsonArray();

            // Ids are written in HashSet iteration order, so the order in the file is not
            // meaningful.
            produtosFavoritos.forEach(array::add);

            json.add("favoritos", array);

            Files.write(
                    Paths.get(ARQUIVO_FAVORITOS),
                    gson.toJson(json).getBytes()
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean adicionarFavorito(Integer idProduto) {
        // add returns false for a duplicate, so the file is rewritten only when the set really
        // changes.
        if (produtosFavoritos.add(idProduto)) {
            salvarFavoritos();
            return true;
        }

        return false;
    }

    public static boolean removerFavorito(Integer idProduto) {
        if (produtosFavoritos.remove(idProduto)) {
            salvarFavoritos();
            return true;
        }

        return false;
    }

    /**
     * Flips membership, e.g. id 7 present is removed and saved, absent is added and saved.
     */
    public static void toggleFavorito(Integer idProduto) {
        if (produtosFavoritos.contains(idProduto)) {
            removerFavorito(idProduto);
        } else {
            adicionarFavorito(idProduto);
        }
    }

    public static boolean isFavorito(Integer idProduto) {
        return produtosFavoritos.contains(idProduto);
    }

    public static Set<Integer> obterFavoritos() {
        // Returns a copy, so callers cannot change the cached set.
        return new HashSet<>(produtosFavoritos);
    }
}
