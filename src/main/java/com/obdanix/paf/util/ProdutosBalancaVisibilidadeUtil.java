/*
 * Holds an optional list of product ids that restricts which products are shown, persisted as
 * {"visiveis": [...]}. The field idsVisiveis carries two meanings: null means there is no custom
 * configuration, and a set, even an empty one, means a configuration exists. Class initialization,
 * saving and clearing all update that field, and filtrar reads it to decide what to return.
 */
package com.obdanix.paf.util;

import com.obdanix.ECF.Util.ControllerUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdanix.ECF.model.Produto;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ProdutosBalancaVisibilidadeUtil {
    private static final String ARQUIVO_VISIVEIS = ControllerUtils.DIR_SISTEMA + "ProdutosBalancaVisiveis.json";

    /**
     * Null stands for no configuration; otherwise a LinkedHashSet that keeps the ids in file
     * order.
     */
    private static Set<Integer> idsVisiveis = null;

    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    static {
        carregarConfiguracao();
    }

    public static void carregarConfiguracao() {
        try {
            File file = new File(ARQUIVO_VISIVEIS);
            // A missing file, blank content, JSON that parses to null or a document without the
            // key all count as no configuration.
            if (!file.exists()) {
                idsVisiveis = null;
                return;
            }

            String conteudo = new String(Files.readAllBytes(Paths.get(ARQUIVO_VISIVEIS)), StandardCharsets.UTF_8);
            if (conteudo == null || conteudo.trim().isEmpty()) {
                idsVisiveis = null;
                return;
            }

            JsonObject json = gson.fromJson(conteudo, JsonObject.class);
            if (json == null || !json.has("visiveis")) {
                idsVisiveis = null;
                return;
            }

            Set<Integer> ids = new LinkedHashSet<>();
            JsonArray array = json.getAsJsonArray("visiveis");
            // An element that getAsInt rejects is skipped on its own, e.g. [3, {}, 5] loads as {3,
            // 5}.
            array.forEach(el -> {
                try {
                    ids.add(el.getAsInt());
                } catch (Exception ignored) {}
            });

            // Mesmo se a lista ficou vazia, consideramos que EXISTE uma configuração
            idsVisiveis = ids;
        } catch (Exception e) {
            e.printStackTrace();
            // Any other read or parse failure falls back to no configuration.
            idsVisiveis = null;
        }
    }

    public static void salvarConfiguracao(Collection<Integer> ids) {
        try {
            new File("C:\\Chef").mkdirs();

            // Removes duplicates while keeping first-seen order, e.g. [5, 2, 5] is saved as [5,
            // 2].
            Set<Integer> unicos = new LinkedHashSet<>(ids);

            JsonObject json = new JsonObject();
            JsonArray array = new JsonArray();
            unicos.forEach(array::add);
            json.add("visiveis", array);

            Files.write(Paths.get(ARQUIVO_VISIVEIS), gson.toJson(json).getBytes(StandardCharsets.UTF_8));
            // The cache is replaced only after the write succeeds; if it throws, the previous
            // value stays.
            idsVisiveis = unicos;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void limparConfiguracao() {
        try {
            File file = new File(ARQUIVO_VISIVEIS);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Placed in finally so the in-memory state returns to no configuration even when
            // deletion throws.
            idsVisiveis = null;
        }
    }

    public static boolean possuiConfiguracaoPersonalizada() {
        return idsVisiveis != null;
    }

    public static List<Produto> filtrar(List<Produto> todosOsProdutos) {
        // Without a configuration or with a null list, the input comes back unchanged.
        if (idsVisiveis == null || todosOsProdutos == null) {
            return todosOsProdutos;
        }

        List<Produto> filtrados = new ArrayList<>();
        for (Produto p : todosOsProdutos) {
            // Products with a null id are never kept in the filtered result.
            if (p.getId_produto() != null && idsVisiveis.contains(p.getId_produto())) {
                filtrados.add(p);
            }
        }

        // se nenhum produto corresponder, retorna a lista completa
        if (filtrados.isEmpty()) {
            // This also means an empty saved set shows every product, e.g. ids {} returns the full
            // list.
            return todosOsProdutos;
        }

        return filtrados;
    }
}
