/*
 * Drives the main self-checkout screen. It shows active product groups as tiles, shows the
 * selected group's products as rows of three cards, and reflects the cart size and payment status.
 * Most setup is posted with Platform.runLater from initialize. That deferred code wires cart, logo
 * and window events and starts or stops the background scale thread. Changing
 * SessionControllers.groupSelected triggers a product query and rendering, and the built rows are
 * cached per group id in SessionControllers.productsByCategory. screenThanks resets the cart and
 * order state once the thank-you screen has been shown.
 */
package com.rallato.controllers;

import com.obdanix.ECF.Util.ControllerUtils;
import com.rallato.controllers.components.Group;
import com.rallato.controllers.components.Product;
import com.rallato.session.SessionCart;
import com.rallato.session.SessionControllers;
import com.obdanix.ECF.model.Grupo_auto_atendimento;
import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.balanca.ThreadBalancaBackground;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class SelfCheckout implements Initializable {

	public static final Logger logger = LogManager.getLogger(SelfCheckout.class.getName());
	
	@FXML
	private AnchorPane btnCart;
	
	@FXML
	private AnchorPane window;

	@FXML
	private HBox gridGroups;

	@FXML
	public VBox gridProducts;
	
	@FXML
	public VBox message;
	
	@FXML
	private Label countItens;

	@FXML
	private Label timer;
	
	@FXML
	private Label labelStatus;

	@FXML
	public StackPane stackImage;

	@FXML
	public StackPane stackOrder;

	@FXML
	public StackPane thanks;

	@FXML
	public StackPane stackStatus;

	@FXML
	public StackPane orderHistory;

	@FXML
	public StackPane choice;

	@FXML
	public StackPane stackPayment;
	
	@FXML
	public ImageView logo;

	@FXML
	public StackPane cart;
	
	@FXML
	public FontAwesomeIconView iconCart;
	
	Thread thread = null;

	private StackPane stackLancamento;

	private StackPane stackPropaganda;
	
	private StatusController statusController;

	@FXML
	public AnchorPane keyboard;
	
	/**
	 * screenThanks inverts this value each time its delay ends, so it alternates rather than being
	 * set to a fixed value.
	 */
	public BooleanProperty open = new SimpleBooleanProperty(false);

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		statusController = new StatusController(this);
		// Registered synchronously, before the deferred setup, so other controllers such as Choice
		// and Orders can reach this screen as soon as it is loaded.
		SessionControllers.selfCheckoutController = this;
		keyboard.setVisible(false);
		// The label follows the shared payment status property through a binding, so it must not
		// be set directly.
		this.labelStatus.textProperty().bind(SessaoController.situacaoPagamento);
		Platform.runLater(()->{
			  	createDirs();
			  	btnCart.setOnMouseClicked(event->{
			  		SessionControllers.cartController.close(new ActionEvent());
			  	});
			 	gridGroups.getChildren().clear();
				// Groups are appended to the shared list rather than replacing it; the hidden
				// handler below clears it so that reopening the screen does not duplicate tiles.
				// Only groups with ativo = 1 whose linked product ids sum above zero are loaded.
				SessionControllers.gruposAutoAtendimento.addAll(
						SessaoController.defaultDao.grupoAutoAtendimentoService
						.customSelect("SELECT * FROM grupo_auto_atendimento c WHERE (SELECT SUM(pm.id_grupo_auto_atendimento_produto) FROM grupo_auto_atendimento_produto pm WHERE pm.id_grupo_auto_atendimento = c.id_grupo_auto_atendimento) > 0 and c.ativo = 1",
								new Grupo_auto_atendimento()));
				createCategories();
				// The label shows the cart's item count and updates on every add or remove.
				countItens.textProperty().bind(Bindings.size(SessionCart.cartItens).asString());
				SessionCart.cartItens.addListener((ListChangeListener<Object>) c->{
					// The cart button is disabled whenever a change leaves the cart empty, for
					// example after screenThanks clears it.
					if(c.getList().size() == 0) {
						this.btnCart.setDisable(true);
					}else {
						this.btnCart.setDisable(false);
					}
				});
			 	logo.setOnMouseClicked(event->{
			 		System.out.println("CLICK "+event.getClickCount());
					// The click count grows with rapid consecutive clicks, so only the fifth click
					// of a burst opens the choice menu; a sixth click reports 6 and does nothing.
					if(event.getClickCount() == 5) {
						SessionControllers.choiceController.open.set(true);
					}
				});
				// Hiding the window resets the shared group state. groupSelected is replaced with
				// a new property, which drops the listener added in createCategories. The scale
				// thread is shut down and set to null, so the next open can start a new one.
				window.getScene().getWindow().setOnHidden(event->{
					System.out.println("SAINDO");
					Thread threadUse = statusController.threadUse;
					Thread.currentThread().interrupt();
					SessionControllers.gruposAutoAtendimento.clear();
					SessionControllers.groupSelected = new SimpleObjectProperty<>();
					if(SessaoController.threadBalancaBackground != null){
						SessaoController.threadBalancaBackground.shutdown();
						SessaoController.threadBalancaBackground = null;
					}
				});
				SessionControllers.mainWindow = (Stage) window.getScene().getWindow();
				
				// The scale thread starts only when none exists, at least one grouped product has
				// balanca = 1, and balancaFisica in section Balancas1 equals 1, ignoring case. If
				// a thread already exists, it is shut down instead.
				if(SessaoController.threadBalancaBackground == null && 
						(SessaoController.defaultDao.grupoAutoAtendimentoService.CustomQueryInteger("SELECT COUNT(*) FROM grupo_auto_atendimento_produto gaap INNER JOIN produto p ON p.id_produto = gaap.id_produto WHERE p.balanca = 1") > 0) && 
						SessaoController.iniBalancas.get("Balancas1", "balancaFisica").equalsIgnoreCase("1")){
					SessaoController.threadBalancaBackground = new ThreadBalancaBackground(SessaoController.balancaBackground);
					// As a daemon thread, the scale reader does not keep the JVM running after the
					// windows close.
					SessaoController.threadBalancaBackground.setDaemon(true);
					SessaoController.threadBalancaBackground.start();
				}else if(SessaoController.threadBalancaBackground != null){
					SessaoController.threadBalancaBackground.shutdown();
				}
				
				// The cart overlay follows the window size so it always covers the whole screen.
				this.window.widthProperty().addListener((obs, oldVal, newVal)->{
					cart.setPrefWidth(newVal.doubleValue());
				});
				
				this.window.heightProperty().addListener((obs, oldVal, newVal)->{
					cart.setPrefHeight(newVal.doubleValue());
				});
			 	
			  	((Stage) this.btnCart.getScene().getWindow()).setOnCloseRequest(event->{
					SessionControllers.threadUse.interrupt();
				});
			 
		});
	}
	
	/**
	 * Creates SelfCheckout with its Categories and Products subfolders under
	 * ControllerUtils.DIR_SISTEMA, but only when SelfCheckout is missing. The parent is made first
	 * because mkdir creates a single level. The paths use backslash separators.
	 */
	private void createDirs() {
		if(!new File(ControllerUtils.DIR_SISTEMA + "SelfCheckout\\").exists()) {
			new File(ControllerUtils.DIR_SISTEMA + "SelfCheckout").mkdir();
			new File(ControllerUtils.DIR_SISTEMA + "SelfCheckout\\Categories").mkdir();
			new File(ControllerUtils.DIR_SISTEMA + "SelfCheckout\\Products").mkdir();
		}
	}
	
	/**
	 * Builds one Group tile per loaded group. Clicking a tile selects that group and resets the
	 * idle counter timeWithoutUse to 0.
	 */
	private void createCategories() {
		try {
			for (Grupo_auto_atendimento gaa : SessionControllers.gruposAutoAtendimento) {
				FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/selfcheckout/components/Group.fxml"));
				AnchorPane box = loader.load();
				box.setOnMouseClicked(event->{
					SessionControllers.groupSelected.setValue(gaa);
					SessionControllers.timeWithoutUse.set(0);
				});
				Group groupController = loader.getController();
				groupController.setValue(gaa);
				gridGroups.getChildren().add(box);
			}
			//LOAD PRODUCTS
			SessionControllers.groupSelected.addListener((observable, oldValue, newValue)->{
				Grupo_auto_atendimento gaa = (Grupo_auto_atendimento) newValue;
				List<Produto> products = 
						SessaoController.defaultDao.produtoService.customSelect("SELECT * FROM produto p WHERE p.id_produto IN (SELECT gaap.id_produto FROM grupo_auto_atendimento_produto gaap WHERE gaap.id_grupo_auto_atendimento = " + gaa.getId_grupo_auto_atendimento() +")");
				createProductsCards(products, gaa.getId_grupo_auto_atendimento());
			});
			
			// Selecting the first group, if any, fires the listener above, so products appear
			// without a click; with no groups, nothing is selected.
			Platform.runLater(()->{
				if(SessionControllers.gruposAutoAtendimento.size() > 0)
				SessionControllers.groupSelected.setValue(SessionControllers.gruposAutoAtendimento.stream().findFirst().get());
			});
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Renders a group's products into gridProducts. On the first visit to a group id, it builds
	 * the cards, packs them into rows of three and caches the rows under the id; later visits
	 * reattach the cached rows. With 7 products, the counter reaches 4 when the first row fills
	 * and 1 when the second fills. The seventh card brings it to 0 with one card in the row, so
	 * the rows are 3, 3 and 1.
	 */
	private  void createProductsCards(List<Produto> prods, Integer ids) {
		if(SessionControllers.productsByCategory.get(ids.toString()) == null) {
			int productsLeftAdd = prods.size();
			gridProducts.getChildren().clear();
			HBox row  = new HBox();
			row.setSpacing(10);
			row.setFillHeight(true);
			row.setAlignment(Pos.TOP_CENTER);
			List<HBox> rows = new ArrayList<HBox>();
			for (Produto p : prods) {
				try {
					FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/fxml/selfcheckout/components/Product.fxml"));
					AnchorPane box = loader.load();
					Product productController = loader.getController();
					productController.setValue(p);
					// A click resets the idle counter and opens the card mount view, then passes
					// it the product and the card's image file on a later FX pulse.
					box.setOnMouseClicked(event->{
						SessionControllers.timeWithoutUse.set(0);
						SessionControllers.cardMountController.open.set(true);
						Platform.runLater(()->{
							SessionControllers.cardMountController.setValue(p, productController.imageFile);
						});
					});
					row.getChildren().add(box);
					
					productsLeftAdd--;
					// A full row of three is stored and a fresh row is started; the full check
					// comes first, so with exactly 6 products the last row is stored only once.
					if(row.getChildren().size() == 3 ) {
						rows.add(row);
						row = new HBox();
						row.setSpacing(10);
						row.setFillHeight(true);
						row.setAlignment(Pos.TOP_CENTER);
					}else if(productsLeftAdd == 0) {
						rows.add(row);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A group with no products is never cached, so every visit to it just clears the grid.
			if(prods.size() > 0) SessionControllers.productsByCategory.put(ids.toString(), rows);
		}else {
			gridProducts.getChildren().clear();
		}
		if(prods.size() > 0) {
		// Cached rows can be added again because the grid was cleared above, which detaches them;
		// a JavaFX node can belong to only one parent.
		gridProducts.getChildren().addAll(SessionControllers.productsByCategory.get(ids.toString()));
		}
	}
	
	Thread tx;
	/**
	 * Shows the thank-you screen, then waits 15000 ms (15 seconds) on a separate thread so the FX
	 * thread is not blocked. After the wait, the FX thread inverts open, closes the cart, clears
	 * the order-in-progress flag and empties the cart before hiding the thank-you screen.
	 */
	public void screenThanks() {
		tx = new Thread(()->{
			SessionControllers.thanksController.openThenks.set(true);
			try {
				Thread.sleep(15000);
			}catch (Exception e) {
				e.printStackTrace();
			}
			Platform.runLater(()->{
				open.set(!open.getValue());
				SessionControllers.cartController.close(new ActionEvent());
				SessionControllers.statusController.orderinProgress.set(false);
				SessionCart.cartItens.clear();
				SessionControllers.statusController.orderinProgress.set(false);
				SessionControllers.thanksController.openThenks.set(false);
				tx.interrupt();
			});
		});
		// As a daemon thread, a pending wait does not keep the application alive after the windows
		// close.
		tx.setDaemon(true);
		tx.start();
	}

}
