/*
 * Controller for a button view that shows a description and a price. FXMLLoader injects the labels
 * and the setters write into them, so the setters work only after the FXML has been loaded.
 */
package com.obdanix.components;

import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public class ButtonTopFXMLController implements Initializable {

    @FXML
    private HBox conteudoButton;
    @FXML
    private ImageView image;
    @FXML
    private Label lblDescricao;
    @FXML
    private Label lblPreco;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
    
    public void setDescricao(String desc){
        lblDescricao.setText(desc);
    }
    
     /**
      * The label text is whatever OUtils.formatToMoney returns for the price.
      */
     public void setPreco(BigDecimal preco){
        lblPreco.setText(OUtils.formatToMoney(preco));
    }
     
    public void setFoto(String image){
    
    }
    
}
