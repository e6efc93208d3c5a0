/*
 * Links a product to a group under its own row id and can also carry the Produto object itself.
 * Each accessor reads or writes one field directly.
 */
package com.obdanix.ECF.model;

import com.obdanix.ECF.anotacoes.NoGenerateSQL;

public class Grupo_auto_atendimento_produto {
    private Integer id_grupo_auto_atendimento_produto, id_grupo_auto_atendimento, id_produto;
  
    /**
     * Only this field carries NoGenerateSQL. setProduto does not touch id_produto, so the object
     * and the id can point to different products unless the caller keeps them in step.
     */
    @NoGenerateSQL
    private Produto produto;

    public Integer getId_grupo_auto_atendimento_produto(){
        return id_grupo_auto_atendimento_produto;
    }
    
    public void setId_grupo_auto_atendimento_produto(Integer id_grupo_auto_atendimento_produto){
        this.id_grupo_auto_atendimento_produto = id_grupo_auto_atendimento_produto;
    }
    
    public Integer getId_grupo_auto_atendimento(){
        return id_grupo_auto_atendimento;
    }
    
    public void setId_grupo_auto_atendimento(Integer id_grupo_auto_atendimento){
        this.id_grupo_auto_atendimento = id_grupo_auto_atendimento;
    }
    
    public Integer getId_produto(){
        return id_produto;
    }
    
    public void setId_produto(Integer id_produto){
        this.id_produto = id_produto;
    }
    
    public Produto getProduto(){
        return produto;
    }
    
    public void setProduto(Produto produto) {
        this.produto = produto; }
}
