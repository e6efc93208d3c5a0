/*
 * Builds the graphic placed inside a table button: an AnchorPane with a small order-number tag in
 * the top-left corner, stretched over a VBox that shows the table number. When the table is not
 * "Livre", detail rows are added under the number: customer name, elapsed time, party size and, if
 * enabled, the amount still owed. montaConteudoBotaoMesa loads the current order from the database
 * when the table has one and hands it to addMesaDetails, which uses createStyledLabel and
 * createDetailLine so every row looks the same. The elapsed-time label keeps refreshing itself
 * every 60 seconds through a Timeline.
 */
package com.obdanix.controller.mesa.ui;

import com.jfoenix.controls.JFXButton;
import com.obdanix.paf.util.OUtils;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.mesa.business.MesaBusinessLogic;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.math.BigDecimal;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

public class MesaContentBuilder {
	 /**
	  * Each call builds a new graphic and replaces the button's graphic, so calling it again on an
	  * existing button rebuilds everything from the given Mesa and a new database read.
	  */
	 public static void montaConteudoBotaoMesa(Mesa mesa, JFXButton button) {
		 
	    	AnchorPane principal = new AnchorPane();
	    	// With no current order the text reads "#null", but the label is only attached to the
	    	// pane when an order exists.
	    	Label id = new Label("#"+mesa.getPedido_corrente());
	    	id.setStyle("-fx-text-fill: white; -fx-font-size: 10px;");
	    	id.setOpacity(0.6);
	    	
	        VBox boxCentral = new VBox();
	        Pedido pedido = null;
	        // pedido stays null for tables without an order; addMesaDetails then leaves out the
	        // name and total rows and shows empty time and party-size labels.
	        if (mesa.getPedido_corrente()!= null){
	        	pedido = SessaoController.defaultDao.pedidoService.Select("select id_pedido, nome, numero_pessoas, total_pedido, Valor_recebido,dt_abertura from pedido where id_pedido = "+mesa.getPedido_corrente(), new Pedido());
	        	// Stores the loaded order on the graphic node, so code that holds the button's
	        	// graphic can reach the order without another query.
	        	principal.setUserData(pedido);
	        }
	        
	        HBox topo = new HBox();
	        VBox topoDetalhe = new VBox();
	        Label numerMesa = new Label(mesa.getNumero_mesa());
	        numerMesa.setStyle("-fx-text-fill: white; -fx-font-size: 16px; -fx-font-weight: bold");
	        topoDetalhe.getChildren().addAll(numerMesa);
	        
	        topo.setAlignment(Pos.CENTER);
	        topoDetalhe.setAlignment(Pos.CENTER);

	        // Lets the table-number row take all spare height, which pushes the detail rows to the
	        // bottom of the button.
	        VBox.setVgrow(topo, Priority.ALWAYS);
	        topo.getChildren().add(topoDetalhe);
	        boxCentral.getChildren().add(topo);
	        
	        // getSituacao must not be null; any other value, in any letter case, gets the detail
	        // rows, even when no order was loaded.
	        if (!mesa.getSituacao().equalsIgnoreCase("Livre")) {
	        	addMesaDetails(boxCentral, pedido, button);
	        }
	        
	        
	        if (mesa.getPedido_corrente()!= null) {
	        	principal.getChildren().add(id);
	        	AnchorPane.setTopAnchor(id, 5.0);
	            AnchorPane.setLeftAnchor(id, 5.0);
	        }
	        principal.getChildren().add(boxCentral);
	        // Anchoring all four sides to 0 stretches boxCentral over the whole pane.
	        AnchorPane.setTopAnchor(boxCentral, 0.0);
	        AnchorPane.setLeftAnchor(boxCentral, 0.0);
	        AnchorPane.setBottomAnchor(boxCentral, 0.0);
	        AnchorPane.setRightAnchor(boxCentral, 0.0);
	        // Zero padding lets the graphic fill the button edge to edge.
	        button.setPadding(new Insets(0,0,0,0));
	        
	        //garante tamanho mínimo
            principal.setPrefHeight(button.getPrefHeight());
            principal.setMinHeight(button.getMinHeight());
            principal.setMaxHeight(button.getMaxHeight());
            button.setGraphic(principal);
	 
	 }
	 
	 /**
	  * Appends one VBox of detail rows to boxCentral; pedido may be null, and each row checks for
	  * that on its own.
	  */
	 private static void addMesaDetails(VBox boxCentral, Pedido pedido, JFXButton button) {
		 	VBox container = new VBox();
	        container.setSpacing(1);
	        
	        // Linha do Nome
	        if (pedido != null && pedido.getNome() != null && !pedido.getNome().isEmpty()) {
	            // The name row is added only for a non-null, non-empty name.
	            HBox linhaNome = createDetailLine();
	            Label labelNome = createStyledLabel(
	            	"👤 " + pedido.getNome()
	            );
	            
	            linhaNome.getChildren().addAll(labelNome);
	            linhaNome.setAlignment(Pos.CENTER_LEFT);
	            container.getChildren().add(linhaNome);
	        }
	        
	        // Linha do "Hora" e "Qtd Pessoas"
	        HBox linhaHoraPessoas = createDetailLine();
	        linhaHoraPessoas.setAlignment(Pos.CENTER_LEFT);
	        
	        // Configura hora
	        Label labelHora = createStyledLabel("");
	        if (pedido != null) {
	        	button.getStyleClass().add("hasOrder");
	        	// The text is set right away so the label is not blank until the first timer tick.
	        	labelHora.setText(MesaBusinessLogic.calcTime(pedido.getDt_abertura()));
					        	
	            // Configurar timer
	            Timeline timeline = new Timeline(
	                new KeyFrame(Duration.seconds(60), e -> labelHora.setText(MesaBusinessLogic.calcTime(pedido.getDt_abertura())))
	            );
	            
	            // Repeats every 60 seconds while playing; the lambda holds labelHora and pedido,
	            // so it always measures from the opening date loaded when this graphic was built.
	            timeline.setCycleCount(Animation.INDEFINITE);
	            timeline.play();
	        }

	        HBox blocoHora = new HBox(labelHora);
	        blocoHora.setSpacing(4);
	        // Both blocks grow, so the spare width is split evenly between the time half and the
	        // party-size half.
	        HBox.setHgrow(blocoHora, Priority.ALWAYS);

	        // Configurar quantidade pessoas
	        String pessoas = (pedido != null && pedido.getNumero_pessoas() != null) 
	        		? "👥 "+pedido.getNumero_pessoas().toString() + "" 
	        				: "";
	        
	        // An empty string keeps the row's layout when there is no order or no party size.
	        Label labelPessoas = createStyledLabel(pessoas);
	        HBox blocoPessoas = new HBox(labelPessoas);
	        blocoPessoas.setSpacing(4);
	        HBox.setHgrow(blocoPessoas, Priority.ALWAYS);

	        linhaHoraPessoas.getChildren().addAll(blocoHora, blocoPessoas);
	        container.getChildren().add(linhaHoraPessoas);

	        // Linha do Total
	        if (SessaoController.parametrosLocais.getMostrar_total_mesa() && pedido != null) {
	            HBox linhaValor = createDetailLine();
	            // Amount still owed is total minus received; both must be non-null. For example
	            // 120.00 - 50.00 = 70.00, which is shown formatted as currency.
	            BigDecimal restante = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
	            Label labelValor = createStyledLabel("💵 " + OUtils.formataParaMoeda(restante));
	            
	            linhaValor.getChildren().addAll(labelValor);
	            container.getChildren().add(linhaValor);
	        }

	        // Configurar container principal
	        VBox.setVgrow(boxCentral.getChildren().get(0), Priority.ALWAYS);
	        boxCentral.getChildren().add(container);
	    }
	 
	 private static Label createStyledLabel(String text) {
	        Label label = new Label(text);
	        label.setStyle("-fx-text-fill: white; -fx-font-size: 11px; -fx-font-weight: bold;");
	        return label;
	    }

	    private static HBox createDetailLine() {
	        HBox linha = new HBox();
	        linha.setAlignment(Pos.CENTER_LEFT);
	        linha.setSpacing(2);
	        // A 5 px left inset and a translucent black background mark each detail row.
	        linha.setPadding(new Insets(0,0,0,5));
	        linha.setStyle("-fx-background-color: rgba(0,0,0,0.2)");
	        return linha;
	    }

	    /**
	     * Returns a white, size-10, 80% opaque FontAwesome icon for the given glyph.
	     */
	    private static FontAwesomeIconView factoryIcon(FontAwesomeIcon icon) {
	        FontAwesomeIconView fa = new FontAwesomeIconView(icon);
	        fa.setStyle("-fx-fill: white");
	        fa.setSize("10");
	        fa.setOpacity(0.8);
	        return fa;
	    }
}
