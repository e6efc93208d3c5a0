/*
 * Exports the company's active scale products that have a barcode into fixed-width text files in
 * the layout of the chosen scale brand (FILIZOLA, TOLEDO MGV5 or TOLEDO MGV6). Each product adds
 * one line to the item buffer cadProd, and products with production notes may also add a line to
 * the extra-info buffer infExt. Each buffer that is not blank is written to the destination folder
 * under a brand-specific file name. The destination and brand are read from the iniBalancas
 * settings when the screen opens, and they are saved back after every export attempt.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.FileChooserUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Produto;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;

import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

public class ExportarBalancaController implements Initializable
{
     // Utilitarios
    StringBuilder cadProd = new StringBuilder();
    /**
     * Extra-info lines (production notes); it stays empty for MGV5, which puts the notes inline in
     * the item line.
     */
    StringBuilder infExt = new StringBuilder();
    /**
     * Reset from the company parameter at the start of every export; it sets how many of the fixed
     * price digits are decimals.
     */
    Integer decimais = 2; //casas decimais da empresa logada
  // FIM Utilitarios
    
    @FXML
    private Button btnSair;
    @FXML
    private Button btnExportar;
    @FXML
    private TextField iptDestino;
    @FXML
    private ComboBox<String> cbMarcaBalanca;
    
     @Override
    public void initialize(URL url, ResourceBundle rb) 
    {
        // These exact names are what getLinhasArquivoTXT and the file-name methods compare
        // against, ignoring case.
        cbMarcaBalanca.getItems().addAll("FILIZOLA","TOLEDO MGV5","TOLEDO MGV6");
        carregaParametros();
    }
    
    @FXML
    private void sair(ActionEvent event) 
    {
        //Fecha a Janela Interna
        Modulo.fecharJanela(btnSair.getScene().getWindow());
    }
    
    @FXML
    private void exportar(ActionEvent event) 
    {
        // A blank destination stops the export and moves focus back to the field.
        if(! iptDestino.getText().trim().isEmpty() )
            exportarProdutosDeBalanca();
        else 
        {
            Mensagem.mensagemAlerta("Informe o destino do arquivo txt gerado!");
            iptDestino.requestFocus();
        }
    }
    
    @FXML
    private void buscarDestinoArquivoTXT(ActionEvent event) 
    {
        String diretorio = FileChooserUtils.getDiretory();
        // A null result leaves the previous destination in place.
        if(diretorio != null)
            iptDestino.setText(diretorio);
    }
    
    private void exportarProdutosDeBalanca()
    {
        try
        {
            String sql = "select * from produto p where p.balanca = 1 and p.cod_barra is not null and p.inativo = 0 and p.id_empresa =" +   SessaoController.empresaLogada.getId_empresa() ;
            List<Produto> produtosDeEtiquetas = SessaoController.defaultDao.produtoService.customSelect(sql);
            
            String marca = cbMarcaBalanca.getValue();
            
            // With no matching products, no file is written, and a message is shown instead.
            if(!produtosDeEtiquetas.isEmpty() )
                getLinhasArquivoTXT(produtosDeEtiquetas, marca)  ;    
            else
                Mensagem.mensagemAlerta("Não foi encontrado nenhum Produto selecionado que é de Balança!");     
              
       } 
        catch(Exception e) 
       {
            LogUtils.error(e);
       } finally 
        {
           // In the finally block, so the destination and brand are stored even when nothing was
           // exported or an error occurred.
           salvarParametros();
       }
    }
    
    
    private void getLinhasArquivoTXT(List<Produto> produtos, String marca )
    {
        try 
        {
            // New buffers on each export, so a second run does not repeat the lines of the first.
            cadProd = new StringBuilder();
            infExt  = new StringBuilder();

            decimais =  (SessaoController.parametroEmpresaLogado.getCasas_decimais_exportacao_balanca() == null) ? 2 : SessaoController.parametroEmpresaLogado.getCasas_decimais_exportacao_balanca();
            
            System.out.println("Produtos: "  + produtos.size() );
            
            // Each product goes to the generator for the chosen brand; any other brand name adds
            // no lines.
            for(Produto p : produtos) 
            {
                if(marca.equalsIgnoreCase("FILIZOLA"))
                    geraLinhaFilizola(p) ;
                else if(marca.equalsIgnoreCase("TOLEDO MGV5"))
                    geraLinhaMGV5(p);
                else if(marca.equalsIgnoreCase("TOLEDO MGV6"))    
                    geraLinhaMGV6(p);
            }
            
            // The file name is appended to the destination with no separator inserted between
            // them. A buffer that is only whitespace produces no file; for example, a FILIZOLA
            // export with no production notes writes only CADTXT.txt.
            if(!cadProd.toString().trim().isEmpty())
                escreveArquivoTXT(iptDestino.getText().trim().concat(getNomeArquivoByMarca(marca)), cadProd.toString());
           
            if(!infExt.toString().trim().isEmpty())
                escreveArquivoTXT(iptDestino.getText().trim().concat(getNomeArquivoInfExtraByMarca(marca)), infExt.toString());
            
            // Reached only when no exception was raised while building or writing the files.
            Mensagem.mensagemAlerta("Produtos exportados com sucesso para o diretório: \n" + iptDestino.getText());
        } catch (Exception e) 
        {
            Mensagem.mensagemAlerta("Erro ao exportar os produtos!");
            LogUtils.error(e);
        }
    }
    
    
    /**
     * Builds a string of qtde zeros; zero or a negative count gives an empty string.
     */
    private String getZeros(int qtde) 
    {
        String retorno = "";
        
        while (retorno.length() < qtde)
            retorno += "0";
        
        return retorno;
    }
    
    private void salvarParametros()
    {
            try 
            {
                // Backslashes are stored as forward slashes.
                SessaoController.iniBalancas.put("Exportacao", "destino", this.iptDestino.getText().trim().replace("\\", "/"));
                SessaoController.iniBalancas.put("Exportacao", "marcaBalanca", this.cbMarcaBalanca.getSelectionModel().getSelectedItem() );
                // Writes the settings file; an IOException is reported as the file not being
                // found.
                SessaoController.iniBalancas.store();
            } catch (IOException ex)
            {
                Mensagem.mensagemErro("O Arquivo " + SessaoController.iniBalancas.getFile().getAbsolutePath() + " não foi encontrado!");
            }
    }
    
    private void carregaParametros()
    {
        try 
        {
            // Missing keys give an empty destination and an attempt to select an empty brand.
            this.iptDestino.setText( SessaoController.iniBalancas.get("Exportacao", "destino") == null ? "" : SessaoController.iniBalancas.get("Exportacao", "destino") );
            this.cbMarcaBalanca.getSelectionModel().select( SessaoController.iniBalancas.get("Exportacao", "marcaBalanca") == null ? "" : SessaoController.iniBalancas.get("Exportacao", "marcaBalanca")  );
        } catch (Exception e)
        {
            Mensagem.mensagemErro("Erro ao carregar os parametros de exportação!");
        }
    }
    
    private String trataConteudoReceitaFilizola(String manual_producao)
    {
        String retorno = "";
        
        manual_producao = manual_producao.trim();
        
        int tamanho = 56;
        
        while (manual_producao.length() > tamanho)
        {
            retorno += manual_producao.substring(0, tamanho) + "(CR+LF)" ;
            manual_producao = manual_producao.substring(tamanho);
        }
       
        if(!manual_producao.trim().isEmpty())
            retorno += Util.completaComEspacos(manual_producao, tamanho, 'D');
        
        return retorno + "@";
    }
    
    private void escreveArquivoTXT(String dirFile, String conteudo) throws Exception
    {
        try 
        {
            // Overwrites any existing file of that name.
            FileWriter outArquivo = new FileWriter(dirFile);
            outArquivo.write(conteudo  );
            outArquivo.flush();
            outArquivo.close();
            
        } catch (Exception e)
        {
            // Any failure is rethrown with the path, and getLinhasArquivoTXT turns it into the
            // error message.
            throw new Exception("Erro ao escrever o arquivo: " + dirFile);
        }
    }
    
    private String getNomeArquivoByMarca(String marca)
    {
        // Falls back to "teste.txt" for a brand that matches none of the three.
        String nomeArquivo = "teste.txt";
        
        if(marca.equalsIgnoreCase("FILIZOLA"))
            nomeArquivo = "CADTXT.txt";
        else if(marca.equalsIgnoreCase("TOLEDO MGV5"))
            nomeArquivo = "TXITENS.txt";
        else if(marca.equalsIgnoreCase("TOLEDO MGV6"))
            nomeArquivo = "ItensMGV.txt";
        
        return nomeArquivo;
    }
    
    private String getNomeArquivoInfExtraByMarca(String marca)
    {
        String nomeArquivo = "teste.txt";
        
        if(marca.equalsIgnoreCase("FILIZOLA"))
            nomeArquivo = "REC_ASS.txt";
        else if(marca.equalsIgnoreCase("TOLEDO MGV5") || marca.equalsIgnoreCase("TOLEDO MGV6"))
            nomeArquivo = "TXINFO.txt";
        
        return nomeArquivo;
    }
    
    private void geraLinhaMGV5(Produto p)
    {
        // Barcodes longer than 6 characters are replaced by the product reference, because the
        // code field is formatted to 6 positions; for example, a 13-digit EAN is replaced by the
        // reference, while "123" is used as is.
        String codigo = p.getCod_barra().trim().length() > 6 ? p.getReferencia().trim() : p.getCod_barra().trim();
        
        cadProd.append("01");
        // "01" when the product has production notes, otherwise "04".
        cadProd.append(p.getManual_producao() != null && ! p.getManual_producao().trim().isEmpty() ? "01" : "04");
        // "0" for products sold by fraction, "1" otherwise.
        cadProd.append(p.getPermite_venda_fracionada() ? "0" : "1" );
        cadProd.append(Util.formataNumero(codigo, 6, 0, false));
        // Asks for (6 - decimais) integer and decimais fractional digits and then strips the
        // separators. With the default of 2 decimals, that is 4 integer digits followed by 2
        // fractional digits.
        cadProd.append(Util.formataNumero(p.getPreco().doubleValue(), (6 - decimais), decimais, false).replace(",", "").replace(".", "")  );
        cadProd.append(Util.formataNumero(p.getValidade().doubleValue(), 3, 0, false));

        cadProd.append(Util.completaComEspacos(p.getDescricao(), 40, 'D'));

        if(p.getManual_producao() != null && !p.getManual_producao().trim().isEmpty()) 
            cadProd.append(Util.completaComEspacos(p.getManual_producao().replace(",", ", ").replace("\r", "").replace("\n", "").trim(), 250, 'D'));

        cadProd.append("\r\n" );
    }
    
    private void geraLinhaMGV6(Produto p)
    {
        // Same code rule as MGV5. This layout has no notes-type field, and the description is 50
        // characters wide.
        String codigo = p.getCod_barra().trim().length() > 6 ? p.getReferencia().trim() : p.getCod_barra().trim();
            
        cadProd.append("01");
        cadProd.append(p.getPermite_venda_fracionada() ? "0" : "1" );
        cadProd.append(Util.formataNumero(codigo, 6, 0, false));
        cadProd.append(Util.formataNumero(p.getPreco().doubleValue(), (6 - decimais), decimais, false).replace(",", "").replace(".", "")  );
        cadProd.append(Util.formataNumero(p.getValidade().doubleValue(), 3, 0, false));
        cadProd.append(Util.completaComEspacos(p.getDescricao(), 50, 'D'));


        // With notes, the item line carries the code as its extra-info reference, and a TXINFO
        // line is written with that code, the notes padded to 336 characters and 504 blanks.
        // Without notes, the reference is 6 zeros.
        if(p.getManual_producao() != null && !p.getManual_producao().trim().isEmpty())
        {
            cadProd.append(Util.formataNumero(codigo, 6, 0, false ));
             
            infExt.append(Util.formataNumero(codigo, 6, 0, false ));
            infExt.append(Util.completaComEspacos(p.getManual_producao().replace(",", ", ").replace("\r", "").replace("\n", "").trim() , 336, 'D'));
            infExt.append(Util.completaComEspacos("", 504, 'D'));
            infExt.append("\r\n" );
        }else
            cadProd.append(getZeros(6));

         cadProd.append(getZeros(4));//seç5
         cadProd.append(getZeros(6));//seç6
         // Flag is "1" only when the shelf life is greater than zero.
         cadProd.append(p.getValidade() != null && p.getValidade().intValue() > 0 ? "1" : "0" );//seç7
         cadProd.append(1);//seç8
         cadProd.append(getZeros(4)); //seç9
         cadProd.append(getZeros(12)); //seç10
         cadProd.append(getZeros(11)); //seç11
         cadProd.append(1); //seç12
         cadProd.append(getZeros(4)); //seç13
         cadProd.append(getZeros(4)); //seç14
         cadProd.append(getZeros(4)); //seç15
         cadProd.append(getZeros(4)); //seç16
         cadProd.append(getZeros(4)); //seç17
         cadProd.append(getZeros(4)); ///seç18
         cadProd.append(getZeros(12)); //seç19
         cadProd.append(getZeros(6)); //seç20
         // Fixed literal inserted between the zero-filled sections, kept exactly as the layout
         // expects.
         cadProd.append("|01|");
         cadProd.append(Util.completaComEspacos("", 35, 'D')); //seç22
         cadProd.append(Util.completaComEspacos("", 35, 'D')); //seç23
         cadProd.append(getZeros(4));  //seç24
         cadProd.append(getZeros(4)); //seç25
         cadProd.append(getZeros(6)); //seç26
         cadProd.append("00000000000||0||"); //seç27
          cadProd.append( "\r\n");
    }

    private void geraLinhaFilizola(Produto p)
    {
        // Same code rule: the reference replaces barcodes longer than 6 characters.
        String codigo = p.getCod_barra().trim().length() > 6 ? p.getReferencia().trim() : p.getCod_barra().trim();
            
        cadProd.append(Util.formataNumero(codigo, 6, 0, false));
        // "P" for products sold by fraction, otherwise "U".
        cadProd.append(p.getPermite_venda_fracionada() ? "P" : "U" );  //Filizola
        cadProd.append(Util.completaComEspacos(p.getDescricao(), 22, 'D'));
        // The Filizola price field allows one more integer digit than the Toledo layouts: (7 -
        // decimais) integer digits, so 5 with the default of 2 decimals.
        cadProd.append(Util.formataNumero(p.getPreco().doubleValue(), (7 - decimais), decimais, false).replace(",", "").replace(".", ""));
        cadProd.append(Util.formataNumero(p.getValidade().doubleValue(), 3, 0, false));

        if(p.getManual_producao() != null && !p.getManual_producao().trim().isEmpty())
        {
            // Notes line: 12 blanks, the code twice, then the cleaned text ending in "@" and
            // padded to 336 characters.
            infExt.append(Util.completaComEspacos("", 12, 'D')); //seç 5 e 6
            infExt.append(Util.formataNumero(codigo, 6, 0, false ));
            infExt.append(Util.formataNumero(codigo, 6, 0, false ));
            infExt.append(Util.completaComEspacos(p.getManual_producao().replace(",", ", ").replace("\r", "").replace("\n", "").trim() +  "@", 336, 'D'));
            
            infExt.append("\r\n" );
        }

        // Every product ends its item line with CR LF, whether or not it has notes.
        cadProd.append( "\r\n" );
    }
}
