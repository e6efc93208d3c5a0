package com.obdanix.components;

import com.obdanix.ECF.model.Colaborador;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

/**
 * Classe customizada que representa uma linha de entregador
 */
public class RowEntregador extends HBox {
    
    private Colaborador colaborador;
    private boolean selecionado = false;
    
    // Estilos disponíveis
    private static final String STYLE_DEFAULT = "-fx-background-color: white; -fx-border-color: #ccc; -fx-border-radius: 5; -fx-border-width: 1;";
    private static final String STYLE_HOVER = "-fx-background-color: #f0f8ff; -fx-border-color: #2196F3; -fx-border-radius: 5; -fx-border-width: 2;";
    private static final String STYLE_SELECTED = "-fx-background-color: #e8f5e8; -fx-border-color: #4CAF50; -fx-border-radius: 5; -fx-border-width: 2;";
    
    // Componentes visuais
    private Label avatarLabel;
    private Text nomeText;
    private Text telefoneText;
    private Text codigoText;
    
    public RowEntregador(Colaborador colaborador) {
        this.colaborador = colaborador;
        inicializarComponentes();
        configurarLayout();
        configurarEventos();
    }
    
    /**
     * Inicializa todos os componentes visuais da linha
     */
    private void inicializarComponentes() {
        // Extrai informações do colaborador
        String nome = colaborador.getNome() != null ? colaborador.getNome() : "Sem nome";
        String telefone = formatarTelefone(colaborador.getTelefone());
        String codigo = colaborador.getId_colaborador() != null ? "#" + colaborador.getId_colaborador() : "#0";
        String iniciais = extrairIniciais(nome);
        
        // Cria avatar com iniciais
        avatarLabel = new Label(iniciais);
        avatarLabel.setAlignment(Pos.CENTER);
        avatarLabel.setContentDisplay(ContentDisplay.CENTER);
        avatarLabel.setMaxSize(55, 55);
        avatarLabel.setMinSize(55, 55);
        avatarLabel.setPrefSize(55, 55);
        avatarLabel.setStyle("-fx-background-radius: 30; -fx-background-color: linear-gradient(to bottom right, #2196F3, #1976D2); -fx-text-fill: white;");
        avatarLabel.setFont(Font.font("System", FontWeight.BOLD, 20));
        
        // Cria texto do nome
        nomeText = new Text(nome);
        nomeText.setFill(Color.web("#333333"));
        nomeText.setFont(Font.font("System", FontWeight.BOLD, 16));
        
        // Cria texto do telefone
        telefoneText = new Text(telefone);
        if (temTelefone()) {
            telefoneText.setFill(Color.web("#0099ff"));
        } else {
            telefoneText.setFill(Color.web("#999999"));
        }
        telefoneText.setFont(Font.font("System", 13));
        
        // Cria texto do código
        codigoText = new Text(codigo);
        codigoText.setFill(Color.web("#666666"));
        codigoText.setFont(Font.font("System", 11));
    }
    
    /**
     * Configura o layout visual da linha
     */
    private void configurarLayout() {
        // Container para as informações (nome + telefone)
        VBox infoContainer = new VBox();
        infoContainer.setAlignment(Pos.CENTER_LEFT);
        infoContainer.setSpacing(3);
        infoContainer.getChildren().addAll(nomeText, telefoneText);
        
        // Espaçador para empurrar o código para a direita
        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        
        // Container para o código
        VBox lateralContainer = new VBox();
        lateralContainer.setAlignment(Pos.CENTER_RIGHT);
        lateralContainer.getChildren().add(codigoText);
        
        // Configura o HBox principal
        this.setAlignment(Pos.CENTER_LEFT);
        this.setSpacing(12);
        this.setPadding(new Insets(12, 15, 12, 15));
        this.setStyle(STYLE_DEFAULT);
        this.setMinHeight(75);
        this.setPrefHeight(75);
        
        // Adiciona os componentes
        this.getChildren().addAll(avatarLabel, infoContainer, spacer, lateralContainer);
        
        // Configura cursor
        this.setCursor(Cursor.HAND);
    }
    
    /**
     * Configura os eventos de mouse
     */
    private void configurarEventos() {
        // Efeito hover
        this.setOnMouseEntered(e -> {
            if (!selecionado) {
                this.setStyle(STYLE_HOVER);
                this.setScaleX(1.02);
                this.setScaleY(1.02);
            }
        });
        
        this.setOnMouseExited(e -> {
            if (!selecionado) {
                this.setStyle(STYLE_DEFAULT);
                this.setScaleX(1.0);
                this.setScaleY(1.0);
            }
        });
        
        // Click para selecionar
        this.setOnMouseClicked(e -> {
            toggleSelecao();
        });
    }
    
    /**
     * Extrai as iniciais do nome completo
     */
    private String extrairIniciais(String nomeCompleto) {
        if (nomeCompleto == null || nomeCompleto.trim().isEmpty()) {
            return "??";
        }
        
        String[] palavras = nomeCompleto.trim().split("\\s+");
        StringBuilder iniciais = new StringBuilder();
        
        for (int i = 0; i < Math.min(2, palavras.length); i++) {
            if (!palavras[i].isEmpty()) {
                iniciais.append(palavras[i].charAt(0));
            }
        }
        
        return iniciais.toString().toUpperCase();
    }
    
    /**
     * Formata o telefone para exibição ou mostra mensagem se vazio
     */
    private String formatarTelefone(String telefone) {
        if (telefone == null || telefone.trim().isEmpty()) {
            return "📵 Sem telefone";
        }
        
        // Remove espaços em branco desnecessários
        String telefoneLimpo = telefone.trim();
        
        // Trata hífens ou valores inválidos como sem telefone
        if (telefoneLimpo.equals("") || telefoneLimpo.equals("-") || telefoneLimpo.equals("null")) {
            return "📵 Sem telefone";
        }
        
        return "📱 " + telefoneLimpo;
    }
    
    /**
     * Verifica se o colaborador tem telefone válido
     */
    private boolean temTelefone() {
        return colaborador.getTelefone() != null && 
               !colaborador.getTelefone().trim().isEmpty() &&
               !colaborador.getTelefone().trim().equals("-") &&
               !colaborador.getTelefone().trim().equals("null");
    }
    
    /**
     * Alterna o estado de seleção
     */
    public void toggleSelecao() {
        setSelecionado(!selecionado);
    }
    
    /**
     * Define o estado de seleção
     */
    public void setSelecionado(boolean selecionado) {
        this.selecionado = selecionado;
        if (selecionado) {
            this.setStyle(STYLE_SELECTED);
            this.setScaleX(1.0);
            this.setScaleY(1.0);
        } else {
            this.setStyle(STYLE_DEFAULT);
        }
    }
    
    /**
     * Retorna o estado de seleção
     */
    public boolean isSelecionado() {
        return selecionado;
    }
    
    /**
     * Retorna o colaborador associado
     */
    public Colaborador getColaborador() {
        return colaborador;
    }
    
    /**
     * Atualiza os dados do colaborador
     */
    public void setColaborador(Colaborador colaborador) {
        this.colaborador = colaborador;
        atualizarInterface();
    }
    
    /**
     * Atualiza a interface com os dados atuais
     */
    private void atualizarInterface() {
        String nome = colaborador.getNome() != null ? colaborador.getNome() : "Sem nome";
        String telefone = formatarTelefone(colaborador.getTelefone());
        String codigo = colaborador.getId_colaborador() != null ? "#" + colaborador.getId_colaborador() : "#0";
        String iniciais = extrairIniciais(nome);
        
        avatarLabel.setText(iniciais);
        nomeText.setText(nome);
        telefoneText.setText(telefone);
        codigoText.setText(codigo);
        
        // Atualiza cor do telefone baseado na validade
        if (temTelefone()) {
            telefoneText.setFill(Color.web("#0099ff"));
        } else {
            telefoneText.setFill(Color.web("#999999"));
        }
    }
    
    /**
     * Configura um callback para quando a linha for clicada, substituindo o clique padrão
     */
    public void setOnSelecao(Runnable callback) {
        this.setOnMouseClicked(e -> {
            toggleSelecao();
            if (callback != null) {
                callback.run();
            }
        });
    }
    
    /**
     * Obtém o nome do colaborador
     */
    public String getNome() {
        return colaborador.getNome();
    }
    
    /**
     * Obtém o telefone do colaborador
     */
    public String getTelefone() {
        return colaborador.getTelefone();
    }
    
    /**
     * Obtém o código do colaborador
     */
    public Integer getCodigo() {
        return colaborador.getId_colaborador();
    }
}
