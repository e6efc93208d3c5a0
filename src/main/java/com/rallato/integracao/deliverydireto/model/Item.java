/*
 * Holds one order item and converts it into a local Pedido_item. converteToPedidoItem finds the
 * matching Produto by code or name, copies the quantity, prices and defaults, and then passes the
 * result to criarPizzaEMontagem to build the message text. For products whose evento is Pizza,
 * options whose code starts with S are matched to pizza flavors, first by id and then by name, and
 * the remaining options become complement lines. For any other product, criarMontagem lists every
 * option as a complement. Both message builders need evento and properties to be set beforehand.
 */
package com.rallato.integracao.deliverydireto.model;

import com.welsalix.poppedidos.ResponseOrderItemComplementItens;
import com.welsalix.poppedidos.ResponseOrderItemPizzaFlavors;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Sabor_pizza;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Item
{
  public Price price;
  
  public PropertiesPrice propertiesPrice;
  
  public Total total;
  
  /**
   * Quantity ordered. converteToPedidoItem multiplies it into both the saved quantity and the line
   * total.
   */
  public java.math.BigDecimal amount;
  
  public String customCode;
  
  public String description;
  
  public String comments;
  
  public int id;
  
  public String name;
  
  public int ordersItemsId;
  
  public int sequence;
  
  public ArrayList<Property> properties;
  
  // Escapes single quotes so the value can be embedded in a SQL string literal
  private static String escapeSql(String value)
  {
    // A null value stays null, and string concatenation then writes it into the query as the word
    // null.
    return value == null ? null : value.replace("'", "''");
  }
  
  /**
   * Builds the local order item for this entry. origem appears only in the failure notice, and an
   * Exception is thrown when no product matches.
   */
  public Pedido_item converteToPedidoItem(String origem)
    throws Exception
  {
    Pedido_item saida = new Pedido_item();
    // A product matches when its referencia equals customCode or its descricao equals name, so
    // either field alone is enough. Both values pass through escapeSql first.
    Produto produto = SessaoController.defaultDao.produtoService.getByIDCustomQuery("select * from produto p where p.referencia = '" + 
      escapeSql(this.customCode) + "' or p.descricao = '" + escapeSql(this.name) + "'", new Produto());
    if (produto == null)
    {
      // The notice is shown before the exception leaves this method.
      SessaoController.windowsMensagens.info("METRE PAF", "Falha na integração (" + origem + "), o item " + this.name + " não foi encontrado.");
      throw new Exception(this.name + " não foi encontrado na base Metre!");
    }
    saida.setId_produto(produto.getId_produto());
    saida.setQuantidade(this.amount);
    // Only a positive multiplier replaces the quantity. For example, amount 2 with multiplicador 6
    // gives 12, while a null or zero multiplier keeps 2.
    if ((produto.getMultiplicador() != null) && (produto.getMultiplicador().intValue() > 0)) {
      saida.setQuantidade(this.amount.multiply(new java.math.BigDecimal(produto.getMultiplicador().intValue())));
    }
    // A new item starts with nothing transferred or cancelled and no cost recorded.
    saida.setQnt_transferida(java.math.BigDecimal.ZERO);
    saida.setQuantidade_cancelada(java.math.BigDecimal.ZERO);
    
    saida.setCusto(java.math.BigDecimal.ZERO);
    saida.setCusto_total(java.math.BigDecimal.ZERO);
    saida.setDt_pedido(new java.util.Date());
    saida.setId_usuario(1);
    saida.setSituacao("Registrado");
    saida.setProduto(produto.getDescricao());
    saida.setObservacao(com.vdurmont.emoji.EmojiParser.removeAllEmojis(this.comments));
    if (this.properties.size() == 0) {
      saida.setMensagem(com.vdurmont.emoji.EmojiParser.removeAllEmojis(this.comments));
    }
    saida.setEvento(produto.getEvento());
    saida.setBalanca(produto.getBalanca());
    saida.setIp_registro(SessaoController.ipMaquina + " = " + OUtils.getNamePC());
    
    // The line total uses the raw amount, not the multiplied quantity: a total of 10.00 with
    // amount 3 gives 30.00.
    saida.setTotal(this.total.getValue().multiply(this.amount));
    
    // The unit price adds the options' price to the base price, so 25.00 plus 5.00 gives 30.00.
    saida.setPreco(this.price.getValue().add(this.propertiesPrice.getValue()));
    
    // Must come after setEvento, because both message builders branch on evento and a null value
    // would throw.
    criarPizzaEMontagem(saida);
    return saida;
  }
  
  /**
   * Rebuilds the message from scratch for pizza products and sends any other evento to
   * criarMontagem.
   */
  private void criarPizzaEMontagem(Pedido_item saida)
  {
    if (saida.getEvento().equalsIgnoreCase("Pizza"))
    {
      saida.setMensagem("");
      List<ResponseOrderItemPizzaFlavors> flavorss = new ArrayList();
      List<Sabor_pizza> sabores = new ArrayList();
      List<ResponseOrderItemComplementItens> complements = new ArrayList();
      String CustomMSG = "";
      for (Property p : this.properties)
      {
        for (Option o : p.getOptions()) {
          // Codes starting with S in either case count as flavors. Options with no code or with
          // any other prefix become complements.
          if ((o.getCustomCode() != null) && (o.getCustomCode().toUpperCase().startsWith("S")))
          {
            ResponseOrderItemPizzaFlavors retorno = new ResponseOrderItemPizzaFlavors();
            retorno.setPrice(o.getPrice().getValue());
            retorno.setName(o.getName());
            retorno.setQuantity(o.getAmount());
            retorno.setSku(o.getCustomCode());
            flavorss.add(retorno);
          }
          else
          {
            ResponseOrderItemComplementItens complemento = new ResponseOrderItemComplementItens();
            complemento.setPrice(o.getPrice().getValue());
            complemento.setName(o.getName());
            complemento.setQuantity(o.getAmount());
            complemento.setSku(o.getCustomCode());
            complements.add(complemento);
          }
        }
      }
      for (ResponseOrderItemPizzaFlavors pf : flavorss)
      {
        // Removes every capital S before the lookup, so S12 becomes 12 and is tried as an id
        // before the flavor name is used.
        Sabor_pizza sabor = getSaborByExernalCode(pf.getSku().replace("S", ""), pf.getName());
        if ((sabor != null) && (sabor.getId_sabor_pizza() != null)) {
          sabores.add(sabor);
        } else {
          // An unmatched flavor is kept as text: its own quantity over the number of flavor
          // options, then its name, such as 1/2 followed by the option name.
          CustomMSG = CustomMSG + pf.getQuantity() + "/" + flavorss.size() + " " + pf.getName() + "\n";
        }
      }
      if ((sabores != null) && (sabores.size() > 0))
      {
        // Matched flavors are stored as a JSON array in sabores_pizza.
        String sabores_json = OUtils.gson.toJson(sabores);
        saida.setSabores_pizza(sabores_json);
        String descricoesPizzas = sabores.stream().map(m -> "1/" + flavorss.size() + " " + m.getDescricao()).collect(Collectors.joining("\n"));
        saida.setMensagem(descricoesPizzas + saida.getMensagem());
      }
      if ((CustomMSG != null) && (!CustomMSG.isEmpty())) {
        saida.setMensagem(saida.getMensagem() + "\n" + CustomMSG.trim());
      }
      if ((complements != null) && (complements.size() > 0))
      {
        StringBuilder complementsx = new StringBuilder("");
        for (ResponseOrderItemComplementItens roic : complements) {
          // Writes one line per complement, such as 2 x followed by the option name.
          complementsx.append(roic.getQuantity() + " x " + roic.getName()).append("\n");
        }
        saida.setMensagem(saida.getMensagem() + "\n" + complementsx.toString());
      }
      // Comments are appended after a blank line unless the message already contains them. The
      // check uses the raw text, while the appended copy has its emojis removed.
      if ((this.comments != null) && (!this.comments.isEmpty()) && (!saida.getMensagem().contains(this.comments))) {
        saida.setMensagem(saida.getMensagem() + "\n\n" + com.vdurmont.emoji.EmojiParser.removeAllEmojis(this.comments));
      }
    }
    else
    {
      criarMontagem(saida);
    }
  }
  
  /**
   * Lists every option as a complement line for non-pizza products. It repeats the evento check,
   * so a direct call for a pizza leaves the message untouched.
   */
  private void criarMontagem(Pedido_item saida)
  {
    if (!saida.getEvento().equalsIgnoreCase("Pizza"))
    {
      saida.setMensagem("");
      List<ResponseOrderItemComplementItens> complements = new ArrayList();
      String CustomMSG = "";
      for (Property p : this.properties) {
        for (Option o : p.getOptions())
        {
          ResponseOrderItemComplementItens complemento = new ResponseOrderItemComplementItens();
          complemento.setPrice(o.getPrice().getValue());
          complemento.setName(o.getName());
          complemento.setQuantity(o.getAmount());
          complemento.setSku(o.getCustomCode());
          complements.add(complemento);
        }
      }
      if ((CustomMSG != null) && (!CustomMSG.isEmpty())) {
        saida.setMensagem(saida.getMensagem() + "\n" + CustomMSG.trim());
      }
      // Unlike the pizza branch, comments are added only when there are no complements.
      if (complements.size() > 0)
      {
        StringBuilder complementsx = new StringBuilder("");
        for (ResponseOrderItemComplementItens roic : complements) {
          complementsx.append(roic.getQuantity()).append(" x ").append(roic.getName()).append("\n");
        }
        saida.setMensagem(saida.getMensagem() + "\n" + complementsx.toString());
      }
      else if ((this.comments != null) && (!this.comments.isEmpty()) && (!saida.getMensagem().contains(this.comments)))
      {
        saida.setMensagem(saida.getMensagem() + "\n\n" + com.vdurmont.emoji.EmojiParser.removeAllEmojis(this.comments));
      }
      // Prints the final message to standard output.
      System.out.println(saida.getMensagem());
    }
  }
  
  /**
   * Tries the id only when externalCode is all digits: 12 looks up id 12, while 12A goes straight
   * to the name. When the id lookup gives null, it falls back to an exact description match on the
   * name.
   */
  public Sabor_pizza getSaborByExernalCode(String externalCode, String name)
  {
    Sabor_pizza sabor = null;
    // The id lookup is unquoted, so only numeric codes are used there
    if (externalCode.trim().matches("\\d+")) {
      sabor = SessaoController.defaultDao.Sabor_pizzaService.getByIDCustomQuery("Select * from sabor_pizza where id_sabor_pizza = " + externalCode.trim(), new Sabor_pizza());
    }
    if (sabor == null) {
      sabor = SessaoController.defaultDao.Sabor_pizzaService.getByIDCustomQuery("Select * from sabor_pizza where descricao = '" + escapeSql(name) + "'", new Sabor_pizza());
    }
    return sabor;
  }
  
  public Price getPrice()
  {
    return this.price;
  }
  
  public PropertiesPrice getPropertiesPrice()
  {
    return this.propertiesPrice;
  }
  
  public Total getTotal()
  {
    return this.total;
  }
  
  public java.math.BigDecimal getAmount()
  {
    return this.amount;
  }
  
  public String getCustomCode()
  {
    return this.customCode;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public String getComments()
  {
    return this.comments;
  }
  
  public int getId()
  {
    return this.id;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public int getOrdersItemsId()
  {
    return this.ordersItemsId;
  }
  
  public int getSequence()
  {
    return this.sequence;
  }
  
  public ArrayList<Property> getProperties()
  {
    return this.properties;
  }
  
  public void setPrice(Price price)
  {
    this.price = price;
  }
  
  public void setPropertiesPrice(PropertiesPrice propertiesPrice)
  {
    this.propertiesPrice = propertiesPrice;
  }
  
  public void setTotal(Total total)
  {
    this.total = total;
  }
  
  public void setAmount(java.math.BigDecimal amount)
  {
    this.amount = amount;
  }
  
  public void setCustomCode(String customCode)
  {
    this.customCode = customCode;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public void setComments(String comments)
  {
    this.comments = comments;
  }
  
  public void setId(int id)
  {
    this.id = id;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setOrdersItemsId(int ordersItemsId)
  {
    this.ordersItemsId = ordersItemsId;
  }
  
  public void setSequence(int sequence)
  {
    this.sequence = sequence;
  }
  
  public void setProperties(ArrayList<Property> properties)
  {
    this.properties = properties;
  }
}
