package com.obdanix.nfce.business;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto_montagem;
import com.obdanix.controller.SessaoController;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Transforma o registro generico de Montagem em uma lista de itens filhos,
 * rateando o total do item pai conforme o percentual de cupom de cada filho.
 */
public class MontagemItem {

    private static final Gson gson = new Gson();
    private static final Type listType = new TypeToken<ArrayList<Pedido_item>>() {}.getType();
    private static final BigDecimal CEM = BigDecimal.valueOf(100);
    
    /**
     * This stays empty when the parent is not a valid assembly or no child has a receipt
     * percentage.
     */
    private final List<Pedido_item> itens = new ArrayList<>();

    public MontagemItem(Pedido_item itemPai) {
        
        //Apenas itens Montagem são validos 
        if(!"Montagem".equalsIgnoreCase(itemPai.getEvento())) {
            return;
        }
        
        //Um item simples não pode entrar..
        if(itemPai.getSabores_pizza() == null || itemPai.getSabores_pizza().isEmpty() || !itemPai.getSabores_pizza().startsWith("[{")){
            return;
        }
        
        //Transforma a lista da Pizza (filhos) em uma lista convencional
        List<Pedido_item> filhos = gson.fromJson(itemPai.getSabores_pizza(), listType);
        
        //Pula se não exitr filhos
        if ( (filhos == null || filhos.isEmpty()) ){
            return;
        }
        
        //Definição da quantidade default de um item 
        filhos.forEach(c -> {
            // A missing or zero quantity counts as one, so that summing and grouping treat it as
            // one unit.
            if (c.getQuantidade() == null || c.getQuantidade().doubleValue() == 0 ) { 
                c.setQuantidade(BigDecimal.ONE); 
            }
        });
        
        //Agrupar filhos repetidos
        Collection<List<Pedido_item>> itensAgrupados = filhos.stream().collect(Collectors.groupingBy(c -> c.getId_produto())).values();
        
        //Lista apenas com itens "filhos" agrupados, nenhum registro duplicado.
        List<Pedido_item> filhosAgrupados = new ArrayList<>();
        
        for(List<Pedido_item> list : itensAgrupados){
            Pedido_item filho = list.get(0);
            filho.setQuantidade(list.stream().map(Pedido_item::getQuantidade).reduce(BigDecimal.ZERO, BigDecimal::add));
            filhosAgrupados.add(filho);
        }
        
        // Carrega os percentuais de todos os filhos de uma só vez
        Map<Integer, BigDecimal> percentuaisMap = carregarPercentuais(itemPai.getId_produto(),filhosAgrupados);

        //Parâmetro e inicio do rateio
        BigDecimal totalOriginal       = itemPai.getTotal();
        BigDecimal totalDistribuido    = BigDecimal.ZERO;

        for (Pedido_item filho : filhosAgrupados) {
            // Children without a returned percentage are skipped and their share stays with the
            // parent.
            BigDecimal percentual = percentuaisMap.getOrDefault(filho.getId_produto(), BigDecimal.ZERO);
            
            //Se não tiver percentual definido para cupom significa que o item não deve ser exibido no cupom separadamene
            if(percentual.compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }
            
            //Calcula o total do item filho.
            BigDecimal totalFilho = totalOriginal.multiply(percentual)
                .divide(CEM, 2, RoundingMode.HALF_UP);
            
            //Definição dos valores do item filho
            filho.setId_pedido(itemPai.getId_pedido());
            filho.setId_pedido_item(itemPai.getId_pedido_item());
            filho.setEvento("Normal");
            // The child takes the parent's quantity, so the summed grouping quantity is
            // overwritten here. A zero parent quantity makes the divide below throw.
            filho.setQuantidade(itemPai.getQuantidade());
            filho.setTotal(totalFilho);
            filho.setPreco(totalFilho.divide(filho.getQuantidade(), 2, RoundingMode.HALF_UP));
            
            itens.add(filho);
            
            //Adicina o total do item filho
            totalDistribuido = totalDistribuido.add(totalFilho);
        }

        // O item pai fica com o valor que não foi distribuído entre os filhos
        BigDecimal diferenca = totalOriginal.subtract(totalDistribuido);

        // The parent keeps the remainder, including rounding leftovers. For example, 50.00 − 16.67
        // − 16.67 = 16.66. If the children took everything, the parent keeps its original values.
        if (diferenca.compareTo(BigDecimal.ZERO) != 0) {
            itemPai.setTotal(diferenca);
            itemPai.setPreco(diferenca
                            .divide(itemPai.getQuantidade(), 2, RoundingMode.HALF_UP));
        }
    }
    
    public List<Pedido_item> getItens() {
        return itens;
    }
    
    /**
     * The percentages come from a single query limited to this parent product and positive
     * percentages. The result maps child product id to percentage.
     */
    private Map<Integer, BigDecimal> carregarPercentuais(Integer idProdutoPai, List<Pedido_item> filhos) {
        if (filhos.isEmpty()) {
            return Collections.emptyMap();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT pm.id_produto, pm.percentual_cupom ")
          .append("FROM produto_montagem pm ")
          .append("JOIN grupo_montagem_produto gmp ON gmp.id_grupo_montagem_produto = pm.id_grupo_montagem_produto ")
          .append("WHERE pm.percentual_cupom > 0 and gmp.id_produto = ")
          .append(idProdutoPai)
          .append(" AND pm.id_produto IN (");
        
        for (int i = 0; i < filhos.size(); i++) {
            sb.append(filhos.get(i).getId_produto());
            if (i < filhos.size() - 1) {
                sb.append(",");
            }
        }
        sb.append(")");

        List<Produto_montagem> resultados = SessaoController.defaultDao.produtoMontagemService.customSelect(sb.toString());

        Map<Integer, BigDecimal> percentuais = new HashMap<>();
        for (Produto_montagem row : resultados){
            
            // This repeats the SQL filter to guard against null or non-positive values.
            if(row.getPercentual_cupom() == null || !(row.getPercentual_cupom().doubleValue() > 0)){
                continue;
            }
            
            Integer idFilho = row.getId_produto();
            BigDecimal percentual = row.getPercentual_cupom();
            if (percentual.doubleValue() > 0) {
                percentuais.put(idFilho, percentual);
            }
        }
        
        return percentuais;
    }
}
