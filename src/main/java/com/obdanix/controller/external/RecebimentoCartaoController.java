/*
 * Empty card-receipt controller: initialize does nothing, and it has no other members.
 */
package com.obdanix.controller.external;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class RecebimentoCartaoController  implements Initializable {


    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
    }
    
    
}
