/*
 * JavaFX controller for a date-and-time picker popup, built on a six-row by seven-column grid of
 * HBox cells, each holding a Label with a day number. redraw reads the `start` date, blanks every
 * cell, writes the month's day numbers into cells chosen by weekday and week of month, and
 * refreshes the month, year and date labels. Clicking a visible cell highlights it, moves `start`
 * to that day and redraws; the month buttons shift `start` by one month. The hour and minute
 * buttons cycle counters shown in labels, and getDate joins `start` with those labels, returning
 * null after fechar has cleared `start`.
 */
package com.obdanix.controller;

import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

/**
 * Holds the selected date in `start` and rebuilds all display state from it on each redraw, so
 * `start` is the single source for year, month and day.
 */
public class DateTimePickerFXMLController implements Initializable {

    /**
     * Overwritten by each redraw from `start`, so these starting values only matter before
     * initialize runs.
     */
    public Integer year = 2021;
    /**
     * Zero-based, as Calendar.MONTH returns it: January is 0 and December is 11.
     */
    public Integer month = 0;
    public Integer day = 0;
    
    /**
     * Kept in the range 0 to 23 by upHour and downHour.
     */
    public Integer hour = 0;
    /**
     * Kept in the range 0 to 59 by upMinute and downMinute.
     */
    public Integer minute = 0;
    public Integer second = 0;
    @FXML
    public StackPane popup;
    /**
     * Cell fields are named row prefix plus column: first through six give the week of month, and
     * Dom through Sab give Sunday through Saturday, matching the weekday branches in identifyDay.
     * Each HBox has its Label as child 0, which getDay, registerDay and setStyleDay rely on.
     */
    @FXML

    public HBox firstDomH;
    @FXML
    public Label firstDom;

    @FXML
    public HBox firstSegH;
    @FXML
    public Label firstSeg;

    @FXML
    public HBox firstTerH;
    @FXML
    public Label firstTer;

    @FXML
    public HBox firstQuaH;
    @FXML
    public Label firstQua;

    @FXML
    public HBox firstQuiH;
    @FXML
    public Label firstQui;

    @FXML
    public HBox firstSexH;
    @FXML
    public Label firstSex;

    @FXML
    public HBox firstSabH;
    @FXML
    public Label firstSab;

    //SECOND
    @FXML
    public HBox secondDomH;
    @FXML
    public Label secondDom;

    @FXML
    public HBox secondSegH;
    @FXML
    public Label secondSeg;

    @FXML
    public HBox secondTerH;
    @FXML
    public Label secondTer;

    @FXML
    public HBox secondQuaH;
    @FXML
    public Label secondQua;

    @FXML
    public HBox secondQuiH;
    @FXML
    public Label secondQui;

    @FXML
    public HBox secondSexH;
    @FXML
    public Label secondSex;

    @FXML
    public HBox secondSabH;
    @FXML
    public Label secondSab;

    //THIRD
    @FXML
    public HBox thirdDomH;
    @FXML
    public Label thirdDom;

    @FXML
    public HBox thirdSegH;
    @FXML
    public Label thirdSeg;

    @FXML
    public HBox thirdTerH;
    @FXML
    public Label thirdTer;

    @FXML
    public HBox thirdQuaH;
    @FXML
    public Label thirdQua;

    @FXML
    public HBox thirdQuiH;
    @FXML
    public Label thirdQui;

    @FXML
    public HBox thirdSexH;
    @FXML
    public Label thirdSex;

    @FXML
    public HBox thirdSabH;
    @FXML
    public Label thirdSab;

    //FOURTH
    @FXML
    public HBox fourDomH;
    @FXML
    public Label fourDom;

    @FXML
    public HBox fourSegH;
    @FXML
    public Label fourSeg;

    @FXML
    public HBox fourTerH;
    @FXML
    public Label fourTer;

    @FXML
    public HBox fourQuaH;
    @FXML
    public Label fourQua;

    @FXML
    public HBox fourQuiH;
    @FXML
    public Label fourQui;

    @FXML
    public HBox fourSexH;
    @FXML
    public Label fourSex;

    @FXML
    public HBox fourSabH;
    @FXML
    public Label fourSab;

    //FIVE
    @FXML
    public HBox fiveDomH;
    @FXML
    public Label fiveDom;

    @FXML
    public HBox fiveSegH;
    @FXML
    public Label fiveSeg;

    @FXML
    public HBox fiveTerH;
    @FXML
    public Label fiveTer;

    @FXML
    public HBox fiveQuaH;
    @FXML
    public Label fiveQua;

    @FXML
    public HBox fiveQuiH;
    @FXML
    public Label fiveQui;

    @FXML
    public HBox fiveSexH;
    @FXML
    public Label fiveSex;

    @FXML
    public HBox fiveSabH;
    @FXML
    public Label fiveSab;

    //SIX
    @FXML
    public HBox sixDomH;
    @FXML
    public Label sixDom;

    public HBox fiveSegH1;
    @FXML
    public Label sixSeg;

    @FXML
    public HBox sixTerH;
    @FXML
    public Label sixTer;

    @FXML
    public HBox sixQuaH;
    @FXML
    public Label sixQua;

    @FXML
    public HBox sixQuiH;
    @FXML
    public Label sixQui;

    @FXML
    public HBox sixSexH;
    @FXML
    public Label sixSex;

    @FXML
    public HBox sixSabH;
    @FXML
    public Label sixSab;

    //MES E ANO
    @FXML
    public Label labelMonth;
    @FXML
    public Label labelYear;
    @FXML
    public Label labelDate;

    /**
     * getDate parses this text with Integer.parseInt, so it must always hold a plain integer.
     */
    @FXML
    public Label labelHour;
    @FXML
    public Label labelMinute;

    /**
     * Only the date part is driven by the grid; the time of day is taken from the hour and minute
     * labels in getDate. Null here means the picker was cancelled.
     */
    private Date start = new Date();
    /**
     * Cells that setStyleDay walks to move the highlight; filled by addBoxs in row order, Sunday
     * to Saturday.
     */
    private List<HBox> boxs = new ArrayList<HBox>();

    /**
     * Row six Monday cell; it is injected by FXML like the others and takes part in registerDay
     * and addBoxs.
     */
    @FXML
    private HBox sixSegH;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        redraw();
        labelMonth.setText(OUtils.getMonthName(month));

    }

    /**
     * Rebuilds the whole view from `start`: derived fields first, then the grid, then the header
     * labels.
     */
    private void redraw() {
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        year = c.get(Calendar.YEAR);
        // Example: a start in March gives month 2, which is what OUtils.getMonthName receives.
        month = c.get(Calendar.MONTH);
        System.out.println("MONTH " + month);
        day = c.get(Calendar.DAY_OF_MONTH);
        Integer dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        // The weekday name uses Brazilian Portuguese symbols whatever the default locale is, so
        // labelDate stays in that language.
        String dayOfWeekStr = new SimpleDateFormat("EEEE",
                DateFormatSymbols.getInstance(new Locale("pt", "BR"))).format(start);

        // The grid is filled before the labels change, so the header and the cells describe the
        // same month by the time the FX thread renders.
        createCalendar(start);
        // addBoxs is deferred to a later pass on the FX application thread instead of running
        // inline.
        Platform.runLater(() -> {
            addBoxs();
        });

        labelMonth.setText(OUtils.getMonthName(month));
        labelYear.setText(year + "");
        // Example: a Monday 15 March gives the weekday name, a space, then "15/03".
        labelDate.setText(dayOfWeekStr + " " + OUtils.formataData(start, "dd/MM"));

    }

    /**
     * Fills the grid for the month containing `date`: it registers listeners, hides every cell,
     * then writes the number of each day from the first to the last of that month.
     */
    public void createCalendar(Date date) {
        Date firstDay = OUtils.primeiroDiaDoMes(date);
        Date lastDay = OUtils.ultimoDiaDoMes(date);
        System.out.println(OUtils.formataData(firstDay) + " - " + OUtils.formataData(lastDay));
        Date current = null;

        // Listeners must be attached before zerarOpacity writes "99", otherwise that write would
        // not change the opacity.
        registrarEventos();
        //SET OPACITY TO 0
        zerarOpacity();

        // Day span from first to last, for example 30 for a 31-day month. The loop below is
        // inclusive, so it visits all 31 days.
        int i = diferencaEntreDatas(OUtils.toLocalDate(firstDay), OUtils.toLocalDate(lastDay));

        for (int j = 0; j <= i; j++) {
            current = OUtils.addDia(firstDay, j);
            identifyDay(current);

        }
    }

    /**
     * Whole days from dataInicial to dataFinal, negative if dataFinal is earlier, cast from long
     * to int.
     */
    public static int diferencaEntreDatas(LocalDate dataInicial, LocalDate dataFinal) {
        return (int) ChronoUnit.DAYS.between(dataInicial, dataFinal);
    }

    /**
     * Chooses the cell for one date: the column comes from DAY_OF_WEEK and the row from
     * WEEK_OF_MONTH, both under the default Calendar locale's first-day-of-week rules. With a
     * Sunday-first calendar, a 31-day month starting on a Saturday puts day 1 in firstSab, day 2
     * in secondDom, and days 30 and 31 in row six.
     */
    public void identifyDay(Date date) {

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        int currentWeek = c.get(Calendar.WEEK_OF_MONTH);

        // Calendar.SUNDAY is 1, and the following branches go up to Friday at 6.
        if (dayOfWeek == 1) {// Domingo
            switch (currentWeek) {
                case 1:
                    firstDom.setText(dayOfMonth + "");
                    break;
                case 2:
                    secondDom.setText(dayOfMonth + "");
                    break;
                case 3:
                    thirdDom.setText(dayOfMonth + "");
                    break;
                case 4:
                    fourDom.setText(dayOfMonth + "");
                    break;
                case 5:
                    fiveDom.setText(dayOfMonth + "");
                    break;
                // Any week value outside 1 to 5, including 6, lands in row six. The same rule
                // holds in every weekday branch below.
                default:
                    sixDom.setText(dayOfMonth + "");
                    break;
            }
        } else if (dayOfWeek == 2) { //Segunda
            switch (currentWeek) {
                case 1:
                    firstSeg.setText(dayOfMonth + "");
                    break;
                case 2:
                    secondSeg.setText(dayOfMonth + "");
                    break;
                case 3:
                    thirdSeg.setText(dayOfMonth + "");
                    break;
                case 4:
                    fourSeg.setText(dayOfMonth + "");
                    break;
                case 5:
                    fiveSeg.setText(dayOfMonth + "");
                    break;
                default:
                    sixSeg.setText(dayOfMonth + "");
                    break;
            }
        } else if (dayOfWeek == 3) { //Terça

            switch (currentWeek) {
                case 1:
                    firstTer.setText(dayOfMonth + "");
                    break;
                case 2:
                    secondTer.setText(dayOfMonth + "");
                    break;
                case 3:
                    thirdTer.setText(dayOfMonth + "");
                    break;
                case 4:
                    fourTer.setText(dayOfMonth + "");
                    break;
                case 5:
                    fiveTer.setText(dayOfMonth + "");
                    break;
                default:
                    sixTer.setText(dayOfMonth + "");
                    break;
            }

        } else if (dayOfWeek == 4) { //Quarta
            switch (currentWeek) {
                case 1:
                    firstQua.setText(dayOfMonth + "");
                    break;
                case 2:
                    secondQua.setText(dayOfMonth + "");
                    break;
                case 3:
                    thirdQua.setText(dayOfMonth + "");
                    break;
                case 4:
                    fourQua.setText(dayOfMonth + "");
                    break;
                case 5:
                    fiveQua.setText(dayOfMonth + "");
                    break;
                default:
                    sixQua.setText(dayOfMonth + "");
                    break;
            }
        } else if (dayOfWeek == 5) { //Quinta

            switch (currentWeek) {
                case 1:
                    firstQui.setText(dayOfMonth + "");
                    break;
                case 2:
                    secondQui.setText(dayOfMonth + "");
                    break;
                case 3:
                    thirdQui.setText(dayOfMonth + "");
                    break;
                case 4:
                    fourQui.setText(dayOfMonth + "");
                    break;
                case 5:
                    fiveQui.setText(dayOfMonth + "");
                    break;
                default:
                    sixQui.setText(dayOfMonth + "");
                    break;
            }

        } else if (dayOfWeek == 6) { //Sexta

            switch (currentWeek) {
                case 1:
                    firstSex.setText(dayOfMonth + "");
                    break;
                case 2:
                    secondSex.setText(dayOfMonth + "");
                    break;
                case 3:
                    thirdSex.setText(dayOfMonth + "");
                    break;
                case 4:
                    fourSex.setText(dayOfMonth + "");
                    break;
                case 5:
                    fiveSex.setText(dayOfMonth + "");
                    break;
                default:
                    sixSex.setText(dayOfMonth + "");
                    break;
            }

        } else {
            switch (currentWeek) {
                case 1:
                    firstSab.setText(dayOfMonth + "");
                    break;
                case 2:
                    secondSab.setText(dayOfMonth + "");
                    break;
                case 3:
                    thirdSab.setText(dayOfMonth + "");
                    break;
                case 4:
                    fourSab.setText(dayOfMonth + "");
                    break;
                case 5:
                    fiveSab.setText(dayOfMonth + "");
                    break;
                default:
                    sixSab.setText(dayOfMonth + "");
                    break;
            }
        }
    }

    /**
     * Wires all 42 labels to the opacity listener and all 42 boxes to the click handler. It runs
     * at the start of every createCalendar call.
     */
    public void registrarEventos() {
        registerEvents(firstDom);
        registerEvents(firstSeg);
        registerEvents(firstTer);
        registerEvents(firstQua);
        registerEvents(firstQui);
        registerEvents(firstSex);
        registerEvents(firstSab);

        registerDay(firstDomH);
        registerDay(firstSegH);
        registerDay(firstTerH);
        registerDay(firstQuaH);
        registerDay(firstQuiH);
        registerDay(firstSexH);
        registerDay(firstSabH);

        registerEvents(secondDom);
        registerEvents(secondSeg);
        registerEvents(secondTer);
        registerEvents(secondQua);
        registerEvents(secondQui);
        registerEvents(secondSex);
        registerEvents(secondSab);

        registerDay(secondDomH);
        registerDay(secondSegH);
        registerDay(secondTerH);
        registerDay(secondQuaH);
        registerDay(secondQuiH);
        registerDay(secondSexH);
        registerDay(secondSabH);

        registerEvents(thirdDom);
        registerEvents(thirdSeg);
        registerEvents(thirdTer);
        registerEvents(thirdQua);
        registerEvents(thirdQui);
        registerEvents(thirdSex);
        registerEvents(thirdSab);

        registerDay(thirdDomH);
        registerDay(thirdSegH);
        registerDay(thirdTerH);
        registerDay(thirdQuaH);
        registerDay(thirdQuiH);
        registerDay(thirdSexH);
        registerDay(thirdSabH);

        registerEvents(fourDom);
        registerEvents(fourSeg);
        registerEvents(fourTer);
        registerEvents(fourQua);
        registerEvents(fourQui);
        registerEvents(fourSex);
        registerEvents(fourSab);

        registerDay(fourDomH);
        registerDay(fourSegH);
        registerDay(fourTerH);
        registerDay(fourQuaH);
        registerDay(fourQuiH);
        registerDay(fourSexH);
        registerDay(fourSabH);

        registerEvents(fiveDom);
        registerEvents(fiveSeg);
        registerEvents(fiveTer);
        registerEvents(fiveQua);
        registerEvents(fiveQui);
        registerEvents(fiveSex);
        registerEvents(fiveSab);

        registerDay(fiveDomH);
        registerDay(fiveSegH);
        registerDay(fiveTerH);
        registerDay(fiveQuaH);
        registerDay(fiveQuiH);
        registerDay(fiveSexH);
        registerDay(fiveSabH);

        registerEvents(sixDom);
        registerEvents(sixSeg);
        registerEvents(sixTer);
        registerEvents(sixQua);
        registerEvents(sixQui);
        registerEvents(sixSex);
        registerEvents(sixSab);

        registerDay(sixDomH);
        registerDay(sixSegH);
        registerDay(sixTerH);
        registerDay(sixQuaH);
        registerDay(sixQuiH);
        registerDay(sixSexH);
        registerDay(sixSabH);
    }

    /**
     * Ties visibility to text: "99" makes the label fully transparent and any other text makes it
     * opaque. The click handler relies on that opacity to tell real days from blank cells.
     */
    public void registerEvents(Label tf) {
        tf.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (newValue.equals("99")) {
                tf.setOpacity(0);
            } else {
                tf.setOpacity(1.0);
            }
        });
    }

    /**
     * Keeps the year and month of `start` and sets its day to the number shown in the clicked
     * cell, then redraws. The box's first child must be a Label with integer text, or parseInt
     * throws NumberFormatException.
     */
    public void getDay(HBox box) {
        Label label = (Label) box.getChildren().get(0);
        Calendar g = Calendar.getInstance();
        g.setTime(start);
        g.set(Calendar.DAY_OF_MONTH, Integer.parseInt(label.getText()));
       
        start = g.getTime();
        redraw();
    }

    /**
     * setOnMouseClicked replaces any earlier handler, so calling this again for the same box still
     * leaves one handler on it.
     */
    public void registerDay(HBox box) {
        box.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                // Hidden cells (opacity 0, text "99") ignore clicks, so only real days of the
                // shown month can be chosen.
                if (((Label) box.getChildren().get(0)).getOpacity() == 1.0) {
                    // The highlight is applied before getDay redraws.
                    setStyleDay(box);
                    getDay(box);
                }

            }
        });
    }

    /**
     * Highlights the cell whose id matches `box`, ignoring case, and resets every other cell in
     * boxs. Every box in the list needs a non-null id for getId().equalsIgnoreCase to work.
     */
    public void setStyleDay(HBox box) {

        boxs.forEach((box1) -> {
            if (box1.getId().equalsIgnoreCase(box.getId())) {
                // The selected cell gets a blue background, and its label gets white text.
                box1.setStyle("-fx-background-color:  #4a90e2; -fx-text-fill: white; ");
                ((Label) box1.getChildren().get(0)).setStyle("-fx-text-fill: white;");
            } else {
                // Unselected cells lose their background, and their labels go back to blue text.
                box1.setStyle("");
                ((Label) box1.getChildren().get(0)).setStyle("-fx-text-fill: #4a90e2");
            }
        });

    }

    /**
     * Steps `start` back by one month through OUtils.addMes, then rebuilds the grid and headers
     * for that month.
     */
    @FXML
    public void minusMonth(ActionEvent event) {
        start = OUtils.addMes(start, -1);
        redraw();
    }

    @FXML
    public void plusMonth(ActionEvent event) {
        // Same as minusMonth, one month forward.
        start = OUtils.addMes(start, 1);
        redraw();
    }

    /**
     * Wraps from 23 to 0, otherwise adds one. The label is zero-padded to two digits, so 7 shows
     * as "07".
     */
    @FXML
    public void upHour(ActionEvent event) {
        if (hour == 23) {
            hour = 0;
        }else{
              hour++;
        }
      
        labelHour.setText(OUtils.completaComZerosEsquerda(hour + "", 2));
    }

    /**
     * Wraps from 0 to 23, otherwise subtracts one. This label is written without padding, so 7
     * shows as "7"; getDate parses either form the same way.
     */
    @FXML
    public void downHour(ActionEvent event) {
         if (hour == 0) {
            hour = 23;
        }else{
             hour--;
        }
        
        labelHour.setText(hour + "");
    }

    /**
     * Wraps from 59 to 0, otherwise adds one, with two-digit padding, so 5 shows as "05".
     */
    @FXML
    public void upMinute(ActionEvent event) {
       if (minute == 59) {
            minute = 0;
        }else{
             minute++;
        }
        labelMinute.setText(OUtils.completaComZerosEsquerda(minute + "", 2));
    }

    /**
     * Wraps from 0 to 59, otherwise subtracts one, written unpadded.
     */
    @FXML
    public void downMinute(ActionEvent event) {
         if (minute == 0) {
            minute = 59;
        }else{
             minute--;
        }
        labelMinute.setText(minute + "");
    }

    /**
     * Clearing `start` marks a cancel, so getDate returns null afterwards. It then closes the
     * window through the same path as feito.
     */
    @FXML
    public void fechar(ActionEvent event) {
        start = null;
        feito(event);
    }

    /**
     * Closes the window holding the picker. firstDom is only used to reach the scene, and any
     * injected node of this view would work.
     */
    @FXML
    public void feito(ActionEvent event) {
       
        Modulo.fecharJanela(firstDom.getScene());
    }

    /**
     * Adds the 42 cells in row-major order, rows first to six and within each row Sunday to
     * Saturday.
     */
    private void addBoxs() {
        //First Box
        boxs.add(firstDomH);
        boxs.add(firstSegH);
        boxs.add(firstTerH);
        boxs.add(firstQuaH);
        boxs.add(firstQuiH);
        boxs.add(firstSexH);
        boxs.add(firstSabH);

        //SEcond
        boxs.add(secondDomH);
        boxs.add(secondSegH);
        boxs.add(secondTerH);
        boxs.add(secondQuaH);
        boxs.add(secondQuiH);
        boxs.add(secondSexH);
        boxs.add(secondSabH);

        //THird
        boxs.add(thirdDomH);
        boxs.add(thirdSegH);
        boxs.add(thirdTerH);
        boxs.add(thirdQuaH);
        boxs.add(thirdQuiH);
        boxs.add(thirdSexH);
        boxs.add(thirdSabH);

        //Fourth
        boxs.add(fourDomH);
        boxs.add(fourSegH);
        boxs.add(fourTerH);
        boxs.add(fourQuaH);
        boxs.add(fourQuiH);
        boxs.add(fourSexH);
        boxs.add(fourSabH);

        //Five
        boxs.add(fiveDomH);
        boxs.add(fiveSegH);
        boxs.add(fiveTerH);
        boxs.add(fiveQuaH);
        boxs.add(fiveQuiH);
        boxs.add(fiveSexH);
        boxs.add(fiveSabH);

        //Six
        boxs.add(sixDomH);
        boxs.add(sixSegH);
        boxs.add(sixTerH);
        boxs.add(sixQuaH);
        boxs.add(sixQuiH);
        boxs.add(sixSexH);
        boxs.add(sixSabH);
    }

    /**
     * Writes the "99" marker into all 42 labels so their listeners hide them. Cells that
     * identifyDay does not overwrite, such as those before the first of the month, stay hidden and
     * unclickable.
     */
    public void zerarOpacity() {
        firstDom.setText("99");
        firstSeg.setText("99");
        firstTer.setText("99");
        firstQua.setText("99");
        firstQui.setText("99");
        firstSex.setText("99");
        firstSab.setText("99");

        secondDom.setText("99");
        secondSeg.setText("99");
        secondTer.setText("99");
        secondQua.setText("99");
        secondQui.setText("99");
        secondSex.setText("99");
        secondSab.setText("99");

        thirdDom.setText("99");
        thirdSeg.setText("99");
        thirdTer.setText("99");
        thirdQua.setText("99");
        thirdQui.setText("99");
        thirdSex.setText("99");
        thirdSab.setText("99");

        fourDom.setText("99");
        fourSeg.setText("99");
        fourTer.setText("99");
        fourQua.setText("99");
        fourQui.setText("99");
        fourSex.setText("99");
        fourSab.setText("99");

        fiveDom.setText("99");
        fiveSeg.setText("99");
        fiveTer.setText("99");
        fiveQua.setText("99");
        fiveQui.setText("99");
        fiveSex.setText("99");
        fiveSab.setText("99");

        sixDom.setText("99");
        sixSeg.setText("99");
        sixTer.setText("99");
        sixQua.setText("99");
        sixQui.setText("99");
        sixSex.setText("99");
        sixSab.setText("99");
    }

    /**
     * Returns null after a cancel. Otherwise it keeps the day from `start` and replaces the hour
     * and minute with the label values. Example: a start on 15/03 with labelHour "7" and
     * labelMinute "05" gives 07:05 on that day; seconds and milliseconds come from `start`
     * unchanged.
     */
    public Date getDate() {

        if (start == null) {
            return null;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(start);
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(labelHour.getText()));
            cal.set(Calendar.MINUTE, Integer.parseInt(labelMinute.getText()));
            return cal.getTime();
        }
    }

    /**
     * Returns the date as the grid holds it, without the hour and minute from the labels; use
     * getDate for the combined value.
     */
    public Date getStart() {
        return start;
    }

    /**
     * Does not redraw, so the grid and labels keep showing the previous month until something
     * calls redraw.
     */
    public void setStart(Date start) {
        this.start = start;
    }

}
