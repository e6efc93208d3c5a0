/*
 * JavaFX controller that, once FXML injection is done, attaches date/time pickers to five text
 * fields through DateTimePickerUtils. Each picker gets a callback that writes a summary to the
 * single status label. Validator wrappers sit around some of those callbacks. Button handlers then
 * set, clear or read the field values through the same utility. Values always come back as
 * LocalDateTime, even for fields used only for a date or a time.
 */
package com.rallato.components.datetimepicker;

import java.net.URL;
import java.time.LocalDateTime;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * Controlador de teste/demonstração para o seletor de data e hora.
 * Use como base para integrar em seus controllers FXML.
 * 
 * Exemplo de uso em FXML:
 * <pre>
 * {@code
 * <TextField fx:id="dataHoraField" />
 * }
 * </pre>
 */
public class SimpleDateTimeUsage implements Initializable {
    
    /**
     * These fields are filled by FXMLLoader from matching fx:id attributes, so they stay null
     * until initialize runs.
     */
    @FXML
    private TextField txtDataNascimento;
    
    @FXML
    private TextField txtAgendamento;
    
    @FXML
    private TextField txtReuniao;
    
    @FXML
    private TextField txtHorarioTrabalho;
    
    @FXML
    private TextField txtTimestamp;
    
    @FXML
    private Label lblStatus;
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The pickers need the injected fields, so they are set up here rather than in a
        // constructor.
        setupDateTimePickers();
    }
    
    /**
     * In the meeting example the validators nest: weekdaysOnly wraps the status callback, and
     * businessHours wraps that result, so the callback is reached only through both wrappers.
     */
    private void setupDateTimePickers() {
        // Exemplo 1: Data de nascimento - apenas data, com callback
        DateTimePickerUtils.QuickSetup.birthDate(txtDataNascimento, 
            dateTime -> updateStatus("Data nascimento: " + dateTime.toLocalDate()));
        
        // Exemplo 2: Data/hora futura para agendamento - com validação
        DateTimePickerUtils.QuickSetup.appointment(txtAgendamento,
            DateTimePickerUtils.Validators.futureOnly(dateTime -> 
                updateStatus("Agendamento: " + dateTime.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")))));
        
        // Exemplo 3: Data/hora para reunião - com múltiplas validações
        DateTimePickerUtils.QuickSetup.meeting(txtReuniao,
            DateTimePickerUtils.Validators.businessHours(
                DateTimePickerUtils.Validators.weekdaysOnly(
                    dateTime -> updateStatus("Reunião agendada: " + dateTime.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")))
                )));
        
        // Exemplo 4: Horário de trabalho - foco em hora
        DateTimePickerUtils.QuickSetup.workTime(txtHorarioTrabalho,
            dateTime -> updateStatus("Horário: " + dateTime.toLocalTime()));
        
        // Exemplo 5: Timestamp com formato ISO
        DateTimePickerUtils.AdvancedConfig.isoFormat(txtTimestamp,
            dateTime -> updateStatus("Timestamp ISO: " + dateTime));
        
        // This hint is shown first and is replaced by the next callback message, since every
        // message shares one label.
        updateStatus("Configure as datas usando o calendário integrado ou digitação rápida de hora");
    }
    
    /**
     * Each call overwrites the label, so only the most recent message stays visible.
     */
    private void updateStatus(String message) {
        lblStatus.setText(message);
    }
    
    // Métodos para testes programáticos
    
    @FXML
    private void onDefinirReuniaoRapida() {
        // Definir reunião para próxima segunda às 9h
        LocalDateTime proximaSegunda = LocalDateTime.now()
            .plusDays(1)
            .withHour(9)
            .withMinute(0)
            .withSecond(0);
        
        // Avança até encontrar segunda-feira
        while (proximaSegunda.getDayOfWeek().getValue() != 1) {
            // The search starts from tomorrow, so a Monday gives the following Monday. Worked
            // example: on a Friday, Saturday and Sunday are skipped and the value lands three days
            // ahead, at 09:00.
            proximaSegunda = proximaSegunda.plusDays(1);
        }
        
        // The value is written through the utility rather than with setText, so the picker formats
        // it itself.
        DateTimePickerUtils.setValue(txtReuniao, proximaSegunda);
        updateStatus("Reunião definida para próxima segunda às 9h");
    }
    
    @FXML
    private void onTestarEntradaRapida() {
        // Only shows typing examples in the label; no field value changes.
        updateStatus("Digite no campo horário: 14 (14:00), 1430 (14:30), 14:30:45, etc.");
    }
    
    @FXML
    private void onLimparTodos() {
        // Every picker field is reset through the utility, one call per field.
        DateTimePickerUtils.clear(txtDataNascimento);
        DateTimePickerUtils.clear(txtAgendamento);
        DateTimePickerUtils.clear(txtReuniao);
        DateTimePickerUtils.clear(txtHorarioTrabalho);
        DateTimePickerUtils.clear(txtTimestamp);
        updateStatus("Todos os campos limpos");
    }
    
    @FXML
    private void onObterValores() {
        // Empty fields return null and are skipped, so if all five are empty only the header line
        // is shown.
        StringBuilder sb = new StringBuilder("Valores atuais:\n");
        
        LocalDateTime nascimento = DateTimePickerUtils.getValue(txtDataNascimento);
        if (nascimento != null) {
            sb.append("• Nascimento: ").append(nascimento.toLocalDate()).append("\n");
        }
        
        LocalDateTime agendamento = DateTimePickerUtils.getValue(txtAgendamento);
        if (agendamento != null) {
            sb.append("• Agendamento: ").append(agendamento.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"))).append("\n");
        }
        
        LocalDateTime reuniao = DateTimePickerUtils.getValue(txtReuniao);
        if (reuniao != null) {
            sb.append("• Reunião: ").append(reuniao.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"))).append("\n");
        }
        
        LocalDateTime horario = DateTimePickerUtils.getValue(txtHorarioTrabalho);
        if (horario != null) {
            sb.append("• Horário: ").append(horario.toLocalTime()).append("\n");
        }
        
        LocalDateTime timestamp = DateTimePickerUtils.getValue(txtTimestamp);
        if (timestamp != null) {
            // This is the last entry, so no newline is appended after it.
            sb.append("• Timestamp: ").append(timestamp);
        }
        
        updateStatus(sb.toString());
    }
    
    /**
     * Método de limpeza para chamar quando o controller for destruído.
     */
    public void cleanup() {
        // A static call with no field argument, so it is not limited to this controller's five
        // fields.
        DateTimePickerUtils.cleanupAll();
    }
}
