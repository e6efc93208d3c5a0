/*
 * Shows one Cover as a card with its start time, end time and image, and deletes it from the
 * covers collection of the SelfCheckoutController given to setValue. setValue must be called right
 * after the FXML is loaded. The display code is deferred with Platform.runLater, so it sees a
 * cover set before the queued task runs and leaves the card blank if none was set.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.rallato.dtos.Cover;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class CoverController implements Initializable {
    @FXML
    public AnchorPane panel;
    @FXML
    public JFXButton btnDelete;

    @FXML
    public Label lblStart;
    @FXML
    public Label lblEnd;
    @FXML
    public ImageView image;

    private Cover cover;

    private String id;

    SelfCheckoutController controller;



    @Override
    public void initialize(URL location, ResourceBundle resources) {
        Platform.runLater(()->{
            if(cover!=null) {
               lblStart.setText(cover.getTimeStart());
                lblEnd.setText(cover.getTimeEnd());
                image.setImage(new Image(cover.getPathImage()));
            }
        });
    }
    @FXML
    public void delete(){
        // Removes the Cover passed to setValue by the collection's equality rules; the card's own
        // node is not removed here.
        controller.covers.remove(cover);
    }

    public void setValue(Cover cover,SelfCheckoutController controller) {
        this.cover = cover;
        this.controller = controller;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
