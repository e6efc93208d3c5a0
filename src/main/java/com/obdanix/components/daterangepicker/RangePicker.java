/*
 * Range-selection panel with a column of shortcut buttons and two LocalDatePicker calendars side
 * by side. A button only sets dates on the calendars. Listeners on the calendars then turn each
 * LocalDate into a Date at local midnight, store it on the DateRangePicker, and rebuild its text.
 * The button handlers read dateStart and dateEnd only when clicked, so building the buttons before
 * createColuna2 assigns the calendars causes no problem.
 */
package com.obdanix.components.daterangepicker;

import com.jfoenix.controls.JFXButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.Locale;

import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import jfxtras.scene.control.LocalDatePicker;

public class RangePicker extends VBox {

    DateRangePicker input;
    HBox panel = new HBox();
    VBox coluna1 = new VBox();
    HBox coluna2 = new HBox();
    LocalDatePicker dateStart;
    LocalDatePicker dateEnd;

    String label = "";

    public RangePicker(DateRangePicker input) {
        this.input = input;
        panel.setSpacing(20);
        createColuna1();
        createColuna2();
        panel.getChildren().addAll(coluna1, coluna2);
        panel.setStyle("-fx-background-color: white; -fx-padding: 10px; -fx-border-radius: 10px; -fx-effect:  dropshadow(gaussian, rgba(0,0,0,0.5), 10, 0.2, 0, 0);");
        getChildren().add(panel);
    }

    private void createColuna1() {
        JFXButton hoje = new JFXButton("Hoje");
        JFXButton ontem = new JFXButton("Ontem");
        JFXButton semanal = new JFXButton("Semanal");
        JFXButton mensal = new JFXButton("Mensal");
        JFXButton mesPassado = new JFXButton("Mês Anterior");

        coluna1.getChildren().addAll(hoje, ontem, semanal, mensal, mesPassado);

        // The cast holds because only JFXButtons are added to coluna1 just above.
        coluna1.getChildren().forEach(c -> {
            setStyleButton((JFXButton) c);
            createAction((JFXButton) c);
        });
    }
    
    private void setStyleButton(JFXButton button){
        button.setStyle("-fx-border-color: #ccc; -fx-border-width:  0 0 1 0;-fx-font-weight: bold; -fx-pref-height: 41; -fx-min-width: 180px;");
    }

    /**
     * The handler picks the range by comparing the button's label text, so a label must match one
     * of these strings exactly (case aside). A renamed label that matches none does nothing on
     * click.
     */
    private void createAction(JFXButton button) {
        button.setOnAction((event) -> {
            LocalDate today = LocalDate.now();

            if (button.getText().equalsIgnoreCase("Hoje")) {
                // Setting start and then end fires the two calendar listeners one after another.
                // For a moment the text can show only the new start before the end is applied.
                dateStart.setLocalDate(today);
                dateEnd.setLocalDate(today);
            } else if (button.getText().equalsIgnoreCase("Ontem")) {
                LocalDate yesterday = today.minusDays(1);
                dateStart.setLocalDate(yesterday);
                dateEnd.setLocalDate(yesterday);
            } else if (button.getText().equalsIgnoreCase("Semanal")) {
                // On a Wednesday, previousOrSame goes back two days and nextOrSame forward four,
                // giving Monday to Sunday. On a Monday the start is today, and on a Sunday the end
                // is today.
                LocalDate startOfWeek = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
                LocalDate endOfWeek = today.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
                dateStart.setLocalDate(startOfWeek);
                dateEnd.setLocalDate(endOfWeek);
            } else if (button.getText().equalsIgnoreCase("Mensal")) {
                LocalDate startOfMonth = today.with(TemporalAdjusters.firstDayOfMonth());
                LocalDate endOfMonth = today.with(TemporalAdjusters.lastDayOfMonth());
                dateStart.setLocalDate(startOfMonth);
                dateEnd.setLocalDate(endOfMonth);
            } else if (button.getText().equalsIgnoreCase("Mês Anterior")) {
                // minusMonths clamps the day, for example the 31st becomes the 30th of a 30-day
                // month. The adjusters then fix it to day 1 and the last day, so the clamping has
                // no effect.
                LocalDate startOfLastMonth = today.minusMonths(1).with(TemporalAdjusters.firstDayOfMonth());
                LocalDate endOfLastMonth = today.minusMonths(1).with(TemporalAdjusters.lastDayOfMonth());
                dateStart.setLocalDate(startOfLastMonth);
                dateEnd.setLocalDate(endOfLastMonth);
            }
            
        });
    }

    private void createColuna2() {
        coluna2.setSpacing(20);
        dateStart = new LocalDatePicker();
        dateEnd = new LocalDatePicker();
        
        // Adicionar listeners para monitorar seleção de datas
        dateStart.localDateProperty().addListener((observable, oldValue, newValue) -> {
            // A cleared calendar (null) clears the stored start as well. Either way the text is
            // rebuilt from both calendars.
            input.setStart(newValue != null ? getDateByLocalDate(newValue) : null);
            updateTextField();
        });
        
        dateEnd.localDateProperty().addListener((observable, oldValue, newValue) -> {
            input.setEnd(newValue != null ? getDateByLocalDate(newValue) : null);
            updateTextField();
        });
        
        coluna2.getChildren().addAll(dateStart,dateEnd);
    }
    
    private void updateTextField() {
        // Reads the calendars rather than the stored Dates, so the text always reflects what the
        // pickers currently show.
        String startDateStr = dateStart.getLocalDate() != null ? formataData(getDateByLocalDate(dateStart.getLocalDate()),"dd/MM/yyyy") : "";
        String endDateStr = dateEnd.getLocalDate() != null ? formataData(getDateByLocalDate(dateEnd.getLocalDate()),"dd/MM/yyyy") : "";
        // The dash appears only when both parts are present. Two dates give "dd/MM/yyyy -
        // dd/MM/yyyy", and only one date gives that date alone with no dash.
        input.setText(startDateStr + (startDateStr.isEmpty() || endDateStr.isEmpty() ? "" : " - ") + endDateStr);
    }
    
     private Date getDateByLocalDate(LocalDate data) {
        // Midnight in the JVM's default time zone, so the Date marks the start of that local day.
        return java.util.Date.from(data.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
     
    private String formataData(Date d, String pattern) {
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between calls.
        DateFormat df = new SimpleDateFormat(pattern, new Locale("pt", "BR"));
        if (d != null) {
            return df.format(d);
        }
        return "";
    }
}
