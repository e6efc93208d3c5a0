/*
 * Computes ingredient costs from ficha_tecnica rows, either for one order item or for a pizza
 * size. For each component it looks up the product and multiplies a unit cost by the quantity on
 * the sheet. Both item methods read the rows whose id_produto_principal matches the item's
 * product. calcularCustoMontagem then adds the costs of sub-items stored as JSON in the item's
 * sabores_pizza field. calcularCustoPizza instead picks sheet rows by a size-specific column and
 * fetches their products in one query limited to the logged-in company. All reads go through the
 * session's shared default DAO.
 */
package com.obdanix.view;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdanix.ECF.model.Ficha_tecnica;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.SessaoController;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class FichaTecnicaView {

    /**
     * Returns the summed cost of one item's technical sheet; with no sheet rows the loop never
     * runs and the result is zero.
     */
    public static BigDecimal calcularFichaTecnica(Pedido_item pi) {
        List<Ficha_tecnica> ficha= new ArrayList<>(); 
        // The empty list created above is replaced by the query result; the product id is appended
        // directly into the SQL text.
        ficha = SessaoController.defaultDao.fichaTecnicaService.customSelect("select * from ficha_tecnica where id_produto_principal = " + pi.getId_produto(), new Ficha_tecnica());
        BigDecimal totalEmFicha = new BigDecimal(BigInteger.ZERO);
        for(Ficha_tecnica ft : ficha){
            Produto produto =  SessaoController.defaultDao.produtoService.getByID(ft.getId_produto(), new Produto());
            // The average cost is used when it is set and above zero; otherwise the plain cost is
            // used. Example: custo_medio 0, custo 2.50 and quantity 3 add 7.50.
            BigDecimal custo = produto.getCusto_medio() ==null || produto.getCusto_medio().doubleValue() <= 0 ? produto.getCusto() : produto.getCusto_medio();  
            // Components whose chosen cost is zero or negative add nothing, so they can never
            // lower the total.
            if(custo.doubleValue() > 0){
                totalEmFicha = totalEmFicha.add(custo.multiply(ft.getQuantidade()));
            }else{
                totalEmFicha = totalEmFicha.add(new BigDecimal(BigInteger.ZERO));
            }
        }
        return totalEmFicha;
    }
    
    /**
     * Gives the same sheet total as calcularFichaTecnica, then adds the stored cost of each
     * assembled sub-item.
     */
    public static BigDecimal calcularCustoMontagem(Pedido_item pi) {
        List<Ficha_tecnica> ficha= new ArrayList<>(); 
        ficha = SessaoController.defaultDao.fichaTecnicaService.customSelect("select * from ficha_tecnica where id_produto_principal = " + pi.getId_produto(), new Ficha_tecnica());
        BigDecimal totalEmFicha = new BigDecimal(BigInteger.ZERO);
        for(Ficha_tecnica ft : ficha){
            Produto produto =  SessaoController.defaultDao.produtoService.getByID(ft.getId_produto(), new Produto());
            BigDecimal custo = produto.getCusto_medio() ==null || produto.getCusto_medio().doubleValue() <= 0 ? produto.getCusto() : produto.getCusto_medio();  
            if(custo.doubleValue() > 0){
                totalEmFicha = totalEmFicha.add(custo.multiply(ft.getQuantidade()));
            }else{
                totalEmFicha = totalEmFicha.add(new BigDecimal(BigInteger.ZERO));
            }
        }
        
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // Pedido_item objects rather than maps.
        Type listType = new TypeToken<ArrayList<Pedido_item>>() {}.getType();
        // Gson returns null for null or empty JSON text, and the check below then adds nothing.
        List<Pedido_item> itensDaMontagem = new Gson().fromJson(pi.getSabores_pizza(), listType);
                
        if(itensDaMontagem!=null){
            for(Pedido_item pie : itensDaMontagem ){
                // Sub-item costs are added as stored, without the positive-cost filter applied to
                // sheet rows.
                totalEmFicha = totalEmFicha.add(pie.getCusto());
            }
        }
        
        
        
        return totalEmFicha;
    }
    
    
    /**
     * calcula o custo da pizza pelo tamanho
     * @param tamanho
     * @return Bigdecimal 
     */
    public static BigDecimal calcularCustoPizza(String tamanho){
        List<Produto> produtos =  new ArrayList<>();
        List<Ficha_tecnica> fichaItens =  new ArrayList<>();
        
        String difSQL ="";
        
        // Maps the size label to the ficha_tecnica column that marks rows for that size. Labels
        // must match exactly, case included, and any other label returns zero before any query
        // runs.
        switch(tamanho){
            case "Fatia": difSQL = "id_sabor_pizza_fatia"; break;
            case "Brotinho": difSQL = "id_sabor_pizza_brotinho"; break;
            case "Pequena": difSQL = "id_sabor_pizza_pequena"; break;
            case "Media": difSQL = "id_sabor_pizza_media"; break;
            case "Grande": difSQL = "id_sabor_pizza_grande"; break;
            case "Gigante": difSQL = "id_sabor_pizza_gigante"; break;
            case "Familia": difSQL = "id_sabor_pizza_familia"; break;
            case "Extra": difSQL = "id_sabor_pizza_extra"; break;
            case "Customizada": difSQL = "id_sabor_pizza_customizada"; break;
            case "Customizada 1": difSQL = "id_sabor_pizza_customizada1"; break;
            case "Customizada 2": difSQL = "id_sabor_pizza_customizada2"; break;
            case "Customizada 3": difSQL = "id_sabor_pizza_customizada3"; break;
            case "Customizada 4": difSQL = "id_sabor_pizza_customizada4"; break;
            default: return BigDecimal.ZERO;
        }
        
        // Selects every sheet row whose size column is filled, whatever flavour it belongs to.
        String fh = "select * from ficha_tecnica where "+difSQL+" is not null";
        
        fichaItens = SessaoController.defaultDao.fichaTecnicaService.customSelect(fh, new Ficha_tecnica());
        BigDecimal resultado = new BigDecimal(BigInteger.ZERO);
        // With no sheet rows the product query is skipped and the result stays zero.
        if(fichaItens.size()>0){
            // Builds a comma-separated id list that skips null ids. Example: rows with products 4,
            // 7 and null give "4,7,", which is trimmed to "4,7" below.
            StringBuilder s = new StringBuilder();
            for(Ficha_tecnica p : fichaItens){
                if(p.getId_produto()!=null){
                    s.append(p.getId_produto()).append(",");
                }
            }
            String outPut = s.toString();
            if(outPut.endsWith(",")){
                outPut = outPut.substring(0, outPut.length()-1);
            }
            // Products are limited to the logged-in company, so a sheet row whose product is not
            // found here has no match and adds no cost.
            String sql = "select * from produto where id_empresa ="+SessaoController.empresaLogada.getId_empresa()+" and id_produto in ("+outPut+")";
            produtos = SessaoController.defaultDao.produtoService.customSelect(sql, new  Produto());
            // The nested loops pair each sheet row with its product by id. A product used by two
            // rows is counted once per row, each time with that row's quantity.
            for(Ficha_tecnica pit : fichaItens){
                for(Produto p : produtos){
                    if(pit.getId_produto().equals(p.getId_produto())){
                        BigDecimal custo = p.getCusto_medio() ==null || p.getCusto_medio().doubleValue() <= 0 ? p.getCusto() : p.getCusto_medio();
                        if (custo.doubleValue() > 0 ) {
                            resultado = resultado.add(custo.multiply(pit.getQuantidade()));
                        }else{
                            resultado =  new BigDecimal(BigInteger.ZERO);
                        }
                       
                    }
                } 
            }        
        }
        return resultado;
    }
}
