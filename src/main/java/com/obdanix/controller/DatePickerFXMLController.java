/*
 * Drives a popup date-and-time picker whose calendar is a 6×7 grid of HBox cells, each wrapping a
 * Label, with rows for weeks of the month and columns for Sunday to Saturday. The selected date
 * lives in start. redraw reads year, month and day from it, hides every cell by writing the
 * sentinel text "99", then writes each day of the month into the cell for its week of month and
 * day of week. Clicking a visible cell highlights it and moves start to that day, and the month
 * buttons move start by one month; both then redraw. getDate joins start with the hour and minute
 * labels, or returns null after the popup is cancelled through fechar.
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
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

public class DatePickerFXMLController implements Initializable {

    /**
     * redraw reloads year, month and day from start. month is the zero-based Calendar.MONTH value,
     * so January is 0. hour and minute are changed only by the arrow handlers below.
     */
    public Integer year = 2021;
    public Integer month = 0;
    public Integer day = 0;
    public Integer hour = 0;
    public Integer minute = 0;
    public Integer second = 0;

    /**
     * Cell fields are named row-then-column: first..six is the week row, and Dom..Sab is the
     * weekday column as mapped in identifyDay. A name ending in H is the cell's HBox. Its day
     * Label must be child 0, because registerDay, getDay and setStyleDay all cast
     * getChildren().get(0) to Label.
     */
    @FXML
    public StackPane popup;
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

    @FXML
    public Label labelMonth;
    @FXML
    public Label labelYear;
    @FXML
    public Label labelDate;

    @FXML
    public Label labelHour;
    @FXML
    public Label labelMinute;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        redraw();

        labelMonth.setText(OUtils.getMonthName(month));

    }

    /**
     * The date the picker currently points at. Month navigation and day clicks replace it, and
     * fechar sets it to null to mark the dialog as cancelled.
     */
    private Date start = new Date();

    /**
     * Rebuilds every part of the view that depends on start. Each navigation or day click calls it
     * after changing start.
     */
    private void redraw() {
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        System.out.println("MONTH " + month);
        day = c.get(Calendar.DAY_OF_MONTH);
        Integer dayW = c.get(Calendar.DAY_OF_WEEK);

        // The pattern "EEEE" with the Brazilian Portuguese symbols gives the full weekday name in
        // Portuguese whatever the default locale is, for example "segunda-feira" for a Monday.
        String sDia = new SimpleDateFormat("EEEE", DateFormatSymbols.getInstance(new Locale("pt", "BR"))).format(start);

        createCalendar(start);

        // addBoxs is queued on the JavaFX application thread rather than run here. boxs, and so
        // the highlighting in setStyleDay, is therefore filled only after this call returns.
        Platform.runLater(() -> {
            addBoxs();
        });

        labelMonth.setText(OUtils.getMonthName(month));
        labelYear.setText(year + "");

        // The header shows the weekday name followed by the date that OUtils.formataData renders
        // with the pattern dd/MM.
        labelDate.setText(sDia + " " + OUtils.formataData(start, "dd/MM"));

    }

    /**
     * Fills the grid for the month that contains date. Every cell is first blanked to "99", and
     * each real day of the month then overwrites its own cell. Cells outside the month keep "99"
     * and stay transparent.
     */
    public void createCalendar(Date date) {
        Date firstDay = OUtils.primeiroDiaDoMes(date);
        Date lastDay = OUtils.ultimoDiaDoMes(date);
        System.out.println(OUtils.formataData(firstDay) + " - " + OUtils.formataData(lastDay));

        Date current = null;

        // The text listeners must be attached before zerarOpacity runs. Otherwise the change to
        // "99" would not set opacity 0, and leftover cells would stay visible and clickable.
        registrarEventos();

        zerarOpacity();

        // i counts the days from the first to the last day of the month, so the inclusive loop
        // below visits every day. A 31-day month gives i = 30 and 31 iterations, and a 28-day
        // February gives i = 27 and 28 iterations.
        int i = diferencaEntreDatas(OUtils.toLocalDate(firstDay), OUtils.toLocalDate(lastDay));

        for (int j = 0; j <= i; j++) {
            current = OUtils.addDia(firstDay, j);

            identifyDay(current);

        }

    }

    /**
     * ChronoUnit.DAYS.between counts whole days and is negative if dataFinal comes before
     * dataInicial. The long result is narrowed to int.
     */
    public static int diferencaEntreDatas(LocalDate dataInicial, LocalDate dataFinal) {
        return (int) ChronoUnit.DAYS.between(dataInicial, dataFinal);
    }

    /**
     * Places one day in the grid. The column comes from DAY_OF_WEEK and the row from
     * WEEK_OF_MONTH, which follows the default locale's first day of week and minimal days in the
     * first week. With a Sunday-first week and one minimal day, a 31-day month starting on a
     * Saturday puts the 1st in row 1 under Sab. The 30th, a Sunday, and the 31st, a Monday, then
     * land in week 6, which is why a sixth row exists.
     */
    public void identifyDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        int currentWeek = c.get(Calendar.WEEK_OF_MONTH);
        if (dayOfWeek == Calendar.SUNDAY) {// tratar se é domingo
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
                // Any week number other than 1 to 5 falls here, including 6 and the 0 that
                // Calendar reports for days before the month's first counted week.
                default:
                    sixDom.setText(dayOfMonth + "");
                    break;
            }
        } else if (dayOfWeek == Calendar.MONDAY) {// tratar se é segunda feira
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
        } else if (dayOfWeek == Calendar.TUESDAY) {// tratar se é terça feira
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
        } else if (dayOfWeek == Calendar.WEDNESDAY) {// tratar se é quarta feira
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
        } else if (dayOfWeek == Calendar.THURSDAY) {// tratar se é quinta feira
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
        } else if (dayOfWeek == Calendar.FRIDAY) {// tratar se é sexta feira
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
        } else { // tratar se é sabado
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

    @FXML
    private HBox sixSegH;

    /**
     * For all 42 cells, row by row, attaches the text-to-opacity listener to each label and the
     * click handler to each box.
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
     * "99" acts as the blank marker because no month has a day 99. Any other text makes the label
     * fully opaque. registerDay later reads this opacity to tell in-month cells from blank ones.
     */
    public void registerEvents(Label tf) {
        tf.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.equals("99")) {
                tf.setOpacity(0.0);
            } else {
                tf.setOpacity(1.0);
            }
        });
    }

    /**
     * Keeps the year and month of start and replaces only its day of month with the number shown
     * in the clicked cell, then redraws. The label text must parse as an integer, or
     * Integer.parseInt throws NumberFormatException.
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
     * The opacity test ignores clicks on blank "99" cells, whose opacity the listener set to 0.0.
     * Highlighting runs before getDay, and redraw changes only label texts, so the new style stays
     * on the clicked box.
     */
    public void registerDay(HBox box) {
        box.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                Label label = (Label) box.getChildren().get(0);
                if (label.getOpacity() == 1.0) {
                    setStyleDay(box);
                    getDay(box);
                }
            }
        });
    }

    /**
     * Compares fx:ids case-insensitively against every box in boxs. The match gets the blue
     * background with white text, and each other box loses its background and shows blue text.
     * Every box in boxs needs a non-null id for getId().equalsIgnoreCase to work.
     */
    public void setStyleDay(HBox box) {
        for (HBox box1 : boxs) {
            if (box1.getId().equalsIgnoreCase(box.getId())) {
                box1.setStyle("-fx-background-color:  #4a90e2; -fx-text-fill: white; ");
                Label label = (Label) box1.getChildren().get(0);
                label.setStyle("-fx-text-fill: white;");
            } else {
                box1.setStyle("");
                Label label = (Label) box1.getChildren().get(0);
                label.setStyle("-fx-text-fill: #4a90e2");
            }
        }
    }

    /**
     * OUtils.addMes shifts start back one month, and redraw fills the grid for that month.
     */
    @FXML
    public void minusMonth(ActionEvent event) {
        start = OUtils.addMes(start, -1);
        redraw();
    }

    @FXML
    public void plusMonth(ActionEvent event) {
        start = OUtils.addMes(start, 1);
        redraw();
    }

    /**
     * Cycles 0 to 23, so 23 steps up to 0. The label is zero-padded to two digits, for example 7
     * shows as "07".
     */
    @FXML
    public void upHour(ActionEvent event) {

        if (hour == 23) {
            hour = 0;
        } else {
            hour++;
        }
        labelHour.setText(OUtils.completaComZerosEsquerda(hour + "", 2));
    }

    /**
     * Cycles backward, so 0 steps down to 23. The label gets the plain number, such as "7".
     * getDate parses it with Integer.parseInt, so "7" and "07" give the same hour.
     */
    @FXML
    public void downHour(ActionEvent event) {
        if (hour == 0) {
            hour = 23;
        } else {
            hour--;
        }
        labelHour.setText(hour + "");
    }

    /**
     * Cycles 0 to 59, so 59 steps up to 0, and pads the label to two digits as upHour does.
     */
    @FXML
    public void upMinute(ActionEvent event) {
        if (minute == 59) {
            minute = 0;
        } else {
            minute++;
        }
        labelMinute.setText(OUtils.completaComZerosEsquerda(minute + "", 2));
    }

    /**
     * Cycles backward from 0 to 59 and writes the unpadded number, which getDate parses the same
     * way as a padded one.
     */
    @FXML
    public void downMinute(ActionEvent event) {
        if (minute == 0) {
            minute = 59;
        } else {
            minute--;
        }
        labelMinute.setText(minute + "");
    }

    /**
     * The grid's cell boxes that setStyleDay walks. They are added by addBoxs, which redraw queues
     * through Platform.runLater.
     */
    private List<HBox> boxs = new ArrayList<>();

    /**
     * Clearing start before closing makes getDate return null, so the caller can tell a cancel
     * apart from a confirmed choice made through feito.
     */
    @FXML
    public void fechar(ActionEvent event) {
        start = null;
        feito(event);
    }

    /**
     * The scene is taken from firstDom because that label is part of the popup's own scene, which
     * is passed to Modulo.fecharJanela. start is left as it is, so getDate still returns the
     * selection.
     */
    @FXML
    public void feito(ActionEvent event) {
        Modulo.fecharJanela(firstDom.getScene());
    }

    /**
     * Adds the 42 boxes in grid order, row by row from Sunday to Saturday, matching the layout
     * that identifyDay fills.
     */
    private void addBoxs() {
        boxs.add(firstDomH);
        boxs.add(firstSegH);
        boxs.add(firstTerH);
        boxs.add(firstQuaH);
        boxs.add(firstQuiH);
        boxs.add(firstSexH);
        boxs.add(firstSabH);

        boxs.add(secondDomH);
        boxs.add(secondSegH);
        boxs.add(secondTerH);
        boxs.add(secondQuaH);
        boxs.add(secondQuiH);
        boxs.add(secondSexH);
        boxs.add(secondSabH);

        boxs.add(thirdDomH);
        boxs.add(thirdSegH);
        boxs.add(thirdTerH);
        boxs.add(thirdQuaH);
        boxs.add(thirdQuiH);
        boxs.add(thirdSexH);
        boxs.add(thirdSabH);

        boxs.add(fourDomH);
        boxs.add(fourSegH);
        boxs.add(fourTerH);
        boxs.add(fourQuaH);
        boxs.add(fourQuiH);
        boxs.add(fourSexH);
        boxs.add(fourSabH);

        boxs.add(fiveDomH);
        boxs.add(fiveSegH);
        boxs.add(fiveTerH);
        boxs.add(fiveQuaH);
        boxs.add(fiveQuiH);
        boxs.add(fiveSexH);
        boxs.add(fiveSabH);

        boxs.add(sixDomH);
        boxs.add(sixSegH);
        boxs.add(sixTerH);
        boxs.add(sixQuaH);
        boxs.add(sixQuiH);
        boxs.add(sixSexH);
        boxs.add(sixSabH);
    }

    /**
     * Writes the "99" sentinel into all 42 labels. Through the registerEvents listeners this makes
     * each cell transparent until createCalendar writes a real day into it.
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
     * Returns null after fechar. Otherwise it returns start with the hour and minute from the two
     * labels. Seconds and milliseconds keep whatever start held, which for the initial new Date()
     * is the moment the controller was created. Both labels must hold integer text, or parseInt
     * throws NumberFormatException.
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

}
