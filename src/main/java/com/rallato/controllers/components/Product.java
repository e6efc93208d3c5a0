/*
 * Controller for a product card that makes sure a local image folder exists, then fills the card
 * from the Produto given through setValue. It shows the price, name and description, and sets the
 * product image as the stretched background of the image pane. The filling is deferred to the FX
 * thread and reads produto at that time. If setValue has not been called by then, the card stays
 * empty.
 */
package com.rallato.controllers.components;

import com.obdanix.ECF.Util.ControllerUtils;
import com.rallato.controllers.util.SelfCheckoutUtil;
import com.obdanix.ECF.model.Produto;
import com.obdanix.paf.util.OUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;

public class Product  implements Initializable{

    @FXML
    private AnchorPane pane;
    
    @FXML
    public Pane image;
    
    @FXML
    private Text price;
    
    @FXML
    private Text name;    
    
    @FXML
    private Text description;    
    
    private Produto produto;
    
    public Image imageFile;
    
    /**
     * Folder under the system directory where downloaded product images are kept; it is passed to
     * SelfCheckoutUtil.downloadImage.
     */
    Path localDirectory = Paths.get(ControllerUtils.DIR_SISTEMA + "AutoAtendimento/Products");
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        // If the folder cannot be created, initialize returns early, so the deferred block is
        // never scheduled and the card is never filled.
        try {
            if (!Files.exists(localDirectory)) {
                Files.createDirectories(localDirectory);
            }
        } catch (IOException e) {
            System.err.println("Erro ao criar diretório local: " + localDirectory);
                e.printStackTrace();
            return;
        }
        
        // Deferred with Platform.runLater, which gives the code that loads this FXML time to call
        // setValue before produto is read.
        Platform.runLater(()->{
            
            if (produto != null){
                // A zero price shows "Escolha" instead of an amount. The doubleValue check also
                // catches zeros with another scale, such as 0.00, which BigDecimal.equals does not
                // treat as equal to ZERO.
                if(produto.getPreco().equals(BigDecimal.ZERO)  || produto.getPreco().doubleValue() == 0.00){
                  price.setText("Escolha");  
                } else {
                   price.setText(OUtils.formataParaMoeda(produto.getPreco()));   
                }
                name.setText(produto.getDescricao());
                description.setText(produto.getFicha_tecnica() == null ? "Nenhuma sinopse informada!" :produto.getFicha_tecnica());
                
                // The image comes from foto3 through the local folder. Without foto3, a bundled
                // placeholder is loaded from the classpath.
                if(produto.getFoto3() != null){
                   imageFile = SelfCheckoutUtil.downloadImage(produto.getFoto3(), localDirectory);
                } else {
                   imageFile = new Image(this.getClass().getResourceAsStream("/imagens/empty.png"));
                }
                
                 //STRETCHING PRODUCT IMAGE TO FIT AREA
                BackgroundSize bgSize = new BackgroundSize(-1, -1, true, true, true, true);
                BackgroundImage bgImage = new BackgroundImage(imageFile, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, bgSize);
                Background background = new Background(bgImage);
                image.setBackground(background);
            }
        });
    }


    public void setValue(Produto produto){
        this.produto = produto;
    }    
}
