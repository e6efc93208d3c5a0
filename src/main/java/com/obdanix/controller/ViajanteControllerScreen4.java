/*
 * Records the payment method picked on the payment step. The key is stored in selectForma, the
 * circle on the matching card gets "active-circle" while the other three lose it, and the matching
 * payment form is resolved into controller.forma. Each card's child at index 1 must be a Circle,
 * or the cast fails.
 */
package com.obdanix.controller;

import javafx.scene.shape.Circle;

public class ViajanteControllerScreen4 {
	
	ViajanteController controller;
	
	public ViajanteControllerScreen4(ViajanteController controller) {
		this.controller = controller;
	}
	
	public void selectPayment(String forma) {
		System.out.println("CALL "+ forma);
		controller.selectForma = forma;
		// Keys other than "money", "credit", "debit" and "pix" only set selectForma, leaving the
		// highlights and controller.forma as they were.
		if(forma.equals("money")) {
			((Circle)controller.cardMoney.getChildren().get(1)).getStyleClass().add("active-circle");
			((Circle)controller.cardCredit.getChildren().get(1)).getStyleClass().remove("active-circle");
			((Circle)controller.cardDebit.getChildren().get(1)).getStyleClass().remove("active-circle");
			((Circle)controller.cardPix.getChildren().get(1)).getStyleClass().remove("active-circle");
			// Cash comes from a value already held in the session, while the other methods are
			// looked up through the DAO on each call.
			controller.forma = SessaoController.formaQuitacaoDinheiro;
		}else if(forma.equals("credit")) {
			((Circle)controller.cardCredit.getChildren().get(1)).getStyleClass().add("active-circle");
			((Circle)controller.cardMoney.getChildren().get(1)).getStyleClass().remove("active-circle");
			((Circle)controller.cardDebit.getChildren().get(1)).getStyleClass().remove("active-circle");
			((Circle)controller.cardPix.getChildren().get(1)).getStyleClass().remove("active-circle");
			controller.forma = SessaoController.defaultDao.formasQuitacaoDao.getFormaQuitacaoByForma("CC");
		}else if(forma.equals("debit")) {
			((Circle)controller.cardDebit.getChildren().get(1)).getStyleClass().add("active-circle");
			((Circle)controller.cardCredit.getChildren().get(1)).getStyleClass().remove("active-circle");
			((Circle)controller.cardMoney.getChildren().get(1)).getStyleClass().remove("active-circle");
			((Circle)controller.cardPix.getChildren().get(1)).getStyleClass().remove("active-circle");
			controller.forma = SessaoController.defaultDao.formasQuitacaoDao.getFormaQuitacaoByForma("CC");
		}else if(forma.equals("pix")) {
			((Circle)controller.cardPix.getChildren().get(1)).getStyleClass().add("active-circle");
			((Circle)controller.cardCredit.getChildren().get(1)).getStyleClass().remove("active-circle");
			((Circle)controller.cardDebit.getChildren().get(1)).getStyleClass().remove("active-circle");
			((Circle)controller.cardMoney.getChildren().get(1)).getStyleClass().remove("active-circle");
			// Pix uses the DAO's default Pix form rather than a lookup by code.
			controller.forma = SessaoController.defaultDao.formasQuitacaoDao.formaPixDefault();
		}
	}

}
