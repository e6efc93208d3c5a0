/*
 * Runs a self-checkout setup screen: two switches saved to selfcheckout.ini under section "Geral",
 * and a list of covers (image path, start and end time, weekdays) shown as Cover.fxml components.
 * Every change to the covers list rebuilds those components and rewrites covers.json with the
 * whole list. findSend is a two-step button: the first click picks an image for the cover being
 * composed in currentCouvert, the second stores it and resets the form. initialize creates the ini
 * file if absent and defers listener setup and loading to Platform.runLater. The static
 * controllerParent is handed to each CoverController.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.ControllerUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXToggleButton;
import com.rallato.dtos.Cover;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.OUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;

import org.ini4j.Ini;

public class SelfCheckoutController implements Initializable{

    @FXML 
    public ImageView imageSelected;

    @FXML 
    public TextField iptStart;

    @FXML 
    public TextField iptEnd;

    @FXML 
    public JFXButton btnSelect;

    @FXML 
    public FontAwesomeIconView iconBtn;

    @FXML 
    public Label labelBtn;
    
    @FXML 
    public ToggleButton tgDomingo;
    
    @FXML 
    public ToggleButton tgSegunda;
    
    @FXML 
    public ToggleButton tgTerca;
    
    @FXML 
    public ToggleButton tgQuarta;
    
    @FXML 
    public ToggleButton tgQuinta;
    
    @FXML 
    public ToggleButton tgSexta;
    
    @FXML 
    public ToggleButton tgSabado;

    @FXML 
    public HBox gridImages;
    

	@FXML 
	public JFXToggleButton tgTrabalharMydata;

	@FXML 
	public JFXToggleButton tgHabilitarAutoatendimento;

	/**
	 * Set to the latest initialized instance and passed to every CoverController built for the
	 * grid.
	 */
	public static SelfCheckoutController controllerParent;
    
    /**
     * True means the button picks an image; false means it saves the current cover. A listener
     * swaps the icon and label on each change.
     */
    private BooleanProperty isSending = new SimpleBooleanProperty(true);

    /**
     * Any change here triggers the listener that redraws gridImages and rewrites covers.json.
     */
    public ObservableList<Cover> covers = FXCollections.observableArrayList();

    /**
     * The cover being composed: the day toggles and findSend fill it before it is added to covers.
     */
    private ObjectProperty<Cover> currentCouvert = new SimpleObjectProperty<>(new Cover());
    
    final FileChooser fileChooser = new FileChooser();
	File currentImage = null;
    @Override
    public void initialize(URL location, ResourceBundle resources) {

		controllerParent = this;
		
		// Makes sure the ini file exists before the switch listeners and getSelectedMap open it.
		if (!(new File(ControllerUtils.DIR_SISTEMA + "selfcheckout.ini"))
        .exists()) {
       try {
           (new File(ControllerUtils.DIR_SISTEMA + "selfcheckout.ini")).createNewFile();
       } catch (Exception ex) {
           ex.printStackTrace();
       }
   }
		
        // Deferred so it runs on the FX thread after initialize has returned.
        Platform.runLater(() -> {
        	
            isSending.addListener((ChangeListener) (observable, oldValue, newValue) -> {
                if (!(Boolean) newValue) {
                    iconBtn.setGlyphName("UPLOAD");
                    labelBtn.setText("Salvar");
                } else {
                    iconBtn.setGlyphName("PLUS_CIRCLE");
                    labelBtn.setText("Adicionar Imagem");
                }
            });
            
            MaskFieldUtil.timeField(iptStart);
			MaskFieldUtil.timeField(iptEnd);

            registerToggles();
            // Registered before covers.json is loaded below, so the initial addAll also draws the
            // grid and rewrites the file with the same contents.
            covers.addListener(new ListChangeListener<Cover>() {
                @Override
                public void onChanged(ListChangeListener.Change<? extends Cover> c) {
                	
                	System.out.println("CHANGE? ");
                	
                    // Rebuilds from the full list instead of applying the change delta; a cover
                    // whose component fails to load is printed and skipped while the others are
                    // still added.
                    gridImages.getChildren().clear();
                    for (Cover x : c.getList()) {
						try {
							FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/component/Cover.fxml"));
							AnchorPane ap = loader.load();
							CoverController controller = loader.getController();
							controller.setId(x.getId());
							controller.setValue(x, controllerParent);
							gridImages.getChildren().add(ap);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					// Serializes the whole list, so the file mirrors the list after each change.
					String json = new Gson().toJson(c.getList());
                    OUtils.writeStringAsFile(json, ControllerUtils.DIR_SISTEMA + "covers.json");
                }
            });
            
            // Each switch change opens the ini file, sets its key in "Geral" and stores it at
            // once.
            tgTrabalharMydata.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
				try {
					Ini ini = new Ini(new File(ControllerUtils.DIR_SISTEMA + "selfcheckout.ini"));
					ini.put("Geral", "trabalhar_mydata", newValue);
					ini.store();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			tgHabilitarAutoatendimento.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
				try {
					Ini ini = new Ini(new File(ControllerUtils.DIR_SISTEMA + "selfcheckout.ini"));
					ini.put("Geral", "habilitar_autoatendimento", newValue);
					ini.store();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			
			// The switch listeners are already registered, so restoring a true value here also
			// writes it back to the file.
			if (new File(ControllerUtils.DIR_SISTEMA + "selfcheckout.ini").exists()) {
				tgTrabalharMydata.setSelected(getSelectedMap("trabalhar_mydata"));
				tgHabilitarAutoatendimento.setSelected(getSelectedMap("habilitar_autoatendimento"));
			}
            
            if (new File(ControllerUtils.DIR_SISTEMA + "covers.json").exists()) {
                // The TypeToken lets Gson build a List of Cover rather than untyped maps.
                List<Cover> cvs = new Gson().fromJson(OUtils.readFileAsString(ControllerUtils.DIR_SISTEMA + "covers.json"), new TypeToken<List<Cover>>(){}.getType());
                
                covers.addAll(cvs);
            } 
        });
    }

    /**
     * Reads a Boolean from section "Geral"; a missing key or any read error gives false.
     */
    public Boolean getSelectedMap(String option) {
        try {
            Ini ini = new Ini(new File(ControllerUtils.DIR_SISTEMA + "selfcheckout.ini"));
            Boolean sel = (Boolean) ini.get("Geral", option, Boolean.class);
            
            if (sel == null) {
                sel = false;
            }                                             
            return sel;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Each day toggle adds its day name to the cover held in currentCouvert at that moment when
     * selected and removes it when deselected; the days are stored as the names Domingo through
     * Sábado.
     */
    private void registerToggles() {
    	tgDomingo.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
    		if (newValue) {
    		    currentCouvert.get().getDays().add("Domingo");
            } else {
    		    currentCouvert.get().getDays().remove("Domingo");
            }
        });

    	iptStart.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
		        if (newValue != null) {
		            if (newValue.length() == 5) {
                    }
                }
            }
        });

    	tgSegunda.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
    		if (newValue) {
    		    currentCouvert.get().getDays().add("Segunda");
            } else {
    		    currentCouvert.get().getDays().remove("Segunda");
            }
        });

    	tgTerca.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
    		if (newValue) {
    		    currentCouvert.get().getDays().add("Terça");
            } else {
    		    currentCouvert.get().getDays().remove("Terça");
            }
        });

    	tgQuarta.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
    		if (newValue) {
    		    currentCouvert.get().getDays().add("Quarta");
            } else {
    		    currentCouvert.get().getDays().remove("Quarta");
            }
        });

    	tgQuinta.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
    		if (newValue) {
                currentCouvert.get().getDays().add("Quinta");
            } else {
                currentCouvert.get().getDays().remove("Quinta");
            }
        });

    	tgSexta.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
    		if (newValue) {
    		    currentCouvert.get().getDays().add("Sexta");
            } else {
    		    currentCouvert.get().getDays().remove("Sexta");
            }
        });

    	tgSabado.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
    		if (newValue) {
    		    currentCouvert.get().getDays().add("Sábado");
            } else {
    		    currentCouvert.get().getDays().remove("Sábado");
            }
        });
	}

    /**
     * With isSending true, a file dialog opens; cancelling returns null and keeps the pick step,
     * while choosing a file stores its URI as the image path, shows a preview and switches to the
     * save step. With isSending false, the time fields are copied into the cover and it is
     * appended to covers. The preview then goes back to the bundled /image/cover.jpg, the times
     * reset to 08:00 and 23:59, all days are cleared and a new Cover is started.
     */
    @FXML
    public void findSend() throws URISyntaxException{
        System.out.println(isSending.get());
        if (isSending.get()) {

            currentImage = fileChooser.showOpenDialog(iconBtn.getScene().getWindow());
            if (currentImage != null) {
            	currentCouvert.get().setPathImage(currentImage.toURI().toString());
                imageSelected.setImage(new Image(currentImage.toURI().toString()));
                
                isSending.set(false);
            }

        } else {
            System.out.println("SELF");
            currentCouvert.get().setTimeStart(iptStart.getText());
            currentCouvert.get().setTimeEnd(iptEnd.getText());

            covers.add(currentCouvert.get());

            imageSelected.setImage(new Image(getClass().getResource("/image/cover.jpg").toURI().toString()));
            isSending.set(true);
            iptStart.setText("08:00");
            iptEnd.setText("23:59");

            toggleAll(false);
            currentCouvert.set(new Cover());
        }
	}
	
	/**
	 * Sets all seven day toggles; each one whose value changes fires its listener on
	 * currentCouvert.
	 */
	public void toggleAll(Boolean selected) {
		tgDomingo.setSelected(selected);
        tgSegunda.setSelected(selected);
        tgTerca.setSelected(selected);
        tgQuarta.setSelected(selected);
        tgQuinta.setSelected(selected);
        tgSexta.setSelected(selected);
        tgSabado.setSelected(selected);
	}
    
}
