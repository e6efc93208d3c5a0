/*
 * Handles the address step of the ViajanteController form: a city search that lists results as
 * clickable rows, a CEP lookup that fills street, city and neighbourhood, and the address
 * validation. Both lookups call remote JSON services through Unirest on the calling thread. A
 * chosen city ends up in the controller's cidade property and as user data of txtCidade, the same
 * places the identity step fills. Cities missing locally are inserted, and are also written to the
 * Conexao.getSql2oHomologacao database when getDados_seguros() is true.
 */
package com.obdanix.controller;

import com.rallato.integracao.endereco.Distrito;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.MetreMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.animation.PauseTransition;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.util.Duration;

import kong.unirest.HttpResponse;
import kong.unirest.JsonNode;
import kong.unirest.Unirest;

public class ViajanteControllerScreen2 {

	ViajanteController c;
	PauseTransition pause = new PauseTransition(Duration.millis(500));
	/**
	 * Set by validacoes when the address check is skipped.
	 */
	Boolean naoInformado = false;
	
	public ViajanteControllerScreen2(ViajanteController controller) {
		this.c = controller;
	}

	/**
	 * Escape hides an open result list. Enter with more than two characters, e.g. "Rio", replaces
	 * the list with one card per returned city and scrolls back to the top.
	 */
	public void pesquisarPorCidade(KeyEvent e) {
		if(e.getCode() == KeyCode.ESCAPE && c.scrollCities.isVisible()) {
			c.scrollCities.setVisible(false);
		}
		if (e.getCode() == KeyCode.ENTER && c.txtCidade.getText() != null && c.txtCidade.getText().length() > 2) {
			System.out.println("SEARCH");
			c.contentCities.getChildren().clear();
			
			List<Cidade> cities = carregarCidade(c.txtCidade.getText());
			// The loop variable hides the controller field c, so the controller is reached as
			// this.c.
			for (Cidade c : cities) {
				this.c.contentCities.getChildren().add(createCardCidade(c));
			}
			
			c.scrollCities.setVisible(true);
			c.scrollCities.setVvalue(0);
		}

	}
	
	/**
	 * Maps a CEP lookup to an unsaved Cidade with IBGE code, UF and name. Unlike buscarPorCep, it
	 * does not check the response status.
	 */
	private Cidade buscarCidadeIBGE(String zipCode) {
		Cidade c = new Cidade();
		
		HttpResponse<JsonNode> itemResponse = Unirest.get("https://viacep.com.br/ws/{zipcode}/json/")
				.routeParam("zipcode", zipCode).asJson();
		
		JsonNode node = itemResponse.getBody();
		c.setCodigo(node.getObject().getString("ibge"));
		c.setUf(node.getObject().getString("uf"));
		c.setNome(node.getObject().getString("localidade"));
		
		return c;
	}
	
	/**
	 * Converts each returned district into an unsaved Cidade carrying only name, zip code and UF,
	 * so picking a card sets a city without a database id.
	 */
	private ObservableList<Cidade> carregarCidade(String name) {
		HttpResponse<Distrito[]> itemResponse = Unirest.get("https://places.example/city?search={name}")
				.routeParam("name", name).asObject(Distrito[].class);
		System.out.println(itemResponse.getStatus());
		List<Distrito> distritos = Arrays.asList(itemResponse.getBody());
		ObservableList<Cidade> cidades = FXCollections.observableArrayList();
		for(Distrito d: distritos) {
			Cidade c = new Cidade();
			c.setNome(d.getName());
			c.setZipCode(d.getZip_code());
			c.setUf(d.getState().getUf());
			
			cidades.add(c);
		}

		return cidades;
	}

	/**
	 * Builds a fixed 50-pixel row with an 80-pixel UF column and a growing name column. Hover
	 * toggles the bg-white style class, and a click stores the city on the controller and closes
	 * the list.
	 */
	private HBox createCardCidade(Cidade cidade) {
		HBox prinicpal = new HBox();
		
		prinicpal.setPrefHeight(50);
		prinicpal.setMinHeight(50);
		prinicpal.setMaxHeight(50);
		prinicpal.setStyle("-fx-border-color: #ccc; -fx-border-width: 0 0 1 0");
		prinicpal.hoverProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				prinicpal.getStyleClass().add("bg-white");
			} else {
				prinicpal.getStyleClass().remove("bg-white");
			}
		});
		
		Label estado = new Label(cidade.getUf());
		estado.setFont(Font.font("System", FontWeight.BOLD, 16));
		HBox contentEstado = new HBox();
		contentEstado.setMinWidth(80);
		contentEstado.setMaxWidth(80);
		contentEstado.setAlignment(Pos.CENTER);
		contentEstado.getChildren().add(estado);
		
		HBox contentCidade = new HBox();
		contentCidade.setAlignment(Pos.CENTER_LEFT);
		contentCidade.setPadding(new Insets(0d,0d,0d,5d));
		contentCidade.setStyle("-fx-border-width: 0 0 0 1; -fx-border-color: #ccc");
		HBox.setHgrow(contentCidade, Priority.ALWAYS);
		
		Label city = new Label(cidade.getNome());
		contentCidade.getChildren().add(city);
		
		
		prinicpal.getChildren().addAll(contentEstado, contentCidade);
		prinicpal.setOnMouseClicked(e -> {
			c.cidade = cidade;
			c.txtCidade.setUserData(cidade);
			c.txtCidade.setText(cidade.getNome());
			
			c.scrollCities.setVisible(false);
			
		});

		return prinicpal;
	}
	
	/**
	 * Does nothing on an empty field; otherwise it strips hyphens and spaces, e.g. "01310-100"
	 * becomes "01310100", before the lookup. On success the text fields are filled, txtCidade
	 * keeps the unsaved city as user data, and controller.cidade gets the local row with the same
	 * IBGE code, or a newly inserted one.
	 */
	public void buscarPorCep() {
		if(c.txtCep.getText().isEmpty())return;
		String zipCode = c.txtCep.getText().replace("-", "").replace(" ", "").trim();
		Cidade c = new Cidade();
		HttpResponse<JsonNode> itemResponse = Unirest.get("https://viacep.com.br/ws/{zipcode}/json/")
				.routeParam("zipcode", zipCode).asJson();
		if(itemResponse.isSuccess()) {
			JsonNode node = itemResponse.getBody();
			c.setCodigo(node.getObject().getString("ibge"));
			c.setUf(node.getObject().getString("uf"));
			c.setNome(node.getObject().getString("localidade"));

			this.c.txtEndereco.setText(node.getObject().getString("logradouro"));
			this.c.txtCidade.setText(node.getObject().getString("localidade"));
			this.c.txtCidade.setUserData(c);
			
			Cidade c2 = SessaoController.defaultDao.cidadeService.getByIDCustomQuery("Select * from cidade c where c.codigo = '" +  escapeSql(c.getCodigo()) + "' ", new Cidade());
			if(c2 != null && c2.getId_cidade() != null)
				this.c.cidade = c2;
			else {
				this.c.cidade = SessaoController.defaultDao.cidadeService.insert(c);
				if(SessaoController.empresaLogada.getDados_seguros()) {
					SqlMap<Cidade> cidadeService = new SqlMap<Cidade>(new Cidade(), Conexao.getSql2oHomologacao());
					cidadeService.insert(c);
					
				}
			}
			
			this.c.txtBairro.setText(node.getObject().getString("bairro"));
			
		}else {
			MetreMessage.dialogAlert("CEP não encontrado!", null, null);
		}
	}

	
	
	/**
	 * The dialog appears only when toggleConsumidorFInal is off, and the fields are checked only
	 * if the user then answers "Não". Otherwise naoInformado is set and an empty list returned.
	 * Each field needs at least two characters and the CEP at least eight, so "0131010" fails.
	 */
	public List<String> validacoes() {
		List<String> saida = new ArrayList<String>();
		
		if(!c.toggleConsumidorFInal.isSelected() && !MetreMessage.dialogConfirm("ATENÇÃO!!", "Você não informou o endereço do cliente!\nDeseja continuar?", null, null, "Sim", "Não")) {
			if(c.txtCep.getText().length() < 8)
				saida.add("Informe um CEP Válido!");
			if(c.txtEndereco.getText().length() < 2)
				saida.add("Informe um Logradouro Válido!");
			if(c.txtNumero.getText().length() < 2)
				saida.add("Informe um Número Válido!");
			if(c.txtCidade.getText().length() < 2)
				saida.add("Informe uma Cidade Válida!");
			if(c.txtBairro.getText().length() < 2)
				saida.add("Informe um Bairro Válido!");
			
		}else {
			naoInformado = true;
		}
		
		return saida;
	}

	// Duplica aspas simples para uso dentro de literais SQL
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
