/*
 * Runs a JavaFX date-picker dialog in which a six-row, seven-column grid of labels, each wrapped
 * in an HBox, shows one month, and the selected date is kept in start. Each redraw takes year,
 * month and day from start, blanks every cell with the "99" marker, then writes each day of the
 * month into the cell chosen by its day of week and week of month, storing the Date as that
 * label's user data. Clicking a visible cell highlights its HBox and moves start to that day, and
 * the month buttons shift start by one month; both then redraw. On load, the cell matching
 * currentDay is clicked by code once the box list is filled. Callers read getDate after the window
 * closes, and it is null if fechar was used.
 */
package com.obdanix.components;

import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

public class DialogDateController implements Initializable {

    /**
     * Only read and written through its getter and setter; nothing in this class sets it.
     */
    private Date output;
    private Stage dialogStage;
    private Region region;
    @FXML
    private Label lblTitle;
    @FXML
    private AnchorPane root;
    /**
     * Becomes true only through sair, so a caller can tell an Escape or exit close from a confirm
     * close, which leaves it false.
     */
    private boolean closed;

    /**
     * Overwritten from start on every redraw, so the initial values only hold until initialize
     * runs; month comes from Calendar.MONTH and is zero-based, so January is 0.
     */
    public Integer year = 2021;
    public Integer month = 0;
    public Integer day = 0;
    /**
     * The 42 grid labels are named by row (first to six) and weekday column; identifyDay puts
     * day-of-week 1 (Calendar.SUNDAY) in the Dom column and day-of-week 7 in the Sab column.
     */
    @FXML
    public Label firstDom;
    @FXML
    public Label firstSeg;
    @FXML
    public Label firstTer;
    @FXML
    public Label firstQua;
    @FXML
    public Label firstQui;
    @FXML
    public Label firstSex;
    @FXML
    public Label firstSab;
    @FXML
    public Label secondDom;
    @FXML
    public Label secondSeg;
    @FXML
    public Label secondTer;
    @FXML
    public Label secondQua;
    @FXML
    public Label secondQui;
    @FXML
    public Label secondSex;
    @FXML
    public Label secondSab;
    @FXML
    public Label thirdDom;
    @FXML
    public Label thirdSeg;
    @FXML
    public Label thirdTer;
    @FXML
    public Label thirdQua;
    @FXML
    public Label thirdQui;
    @FXML
    public Label thirdSex;
    @FXML
    public Label thirdSab;
    @FXML
    public Label fourDom;
    @FXML
    public Label fourSeg;
    @FXML
    public Label fourTer;
    @FXML
    public Label fourQua;
    @FXML
    public Label fourQui;
    @FXML
    public Label fourSex;
    @FXML
    public Label fourSab;
    @FXML
    public Label fiveDom;
    @FXML
    public Label fiveSeg;
    @FXML
    public Label fiveTer;
    @FXML
    public Label fiveQua;
    @FXML
    public Label fiveQui;
    @FXML
    public Label fiveSex;
    @FXML
    public Label fiveSab;
    @FXML
    public Label sixDom;
    @FXML
    public Label sixSeg;
    @FXML
    public Label sixTer;
    @FXML
    public Label sixQua;
    @FXML
    public Label sixQui;
    @FXML
    public Label sixSex;
    @FXML
    public Label sixSab;

    @FXML
    public Label labelMonth;
    @FXML
    public Label labelYear;
    /**
     * Each HBox is expected to hold the label of the matching name as child 0, because findBox,
     * getUserDate, getDay, registerDay and setStyleDay all cast or read child 0 as that label.
     */
    @FXML
    public HBox firstDomH;
    @FXML
    public HBox firstSegH;
    @FXML
    public HBox firstTerH;
    @FXML
    public HBox firstQuaH;
    @FXML
    public HBox firstQuiH;
    @FXML
    public HBox firstSexH;
    @FXML
    public HBox firstSabH;
    @FXML
    public HBox secondDomH;
    @FXML
    public HBox secondSegH;
    @FXML
    public HBox secondTerH;
    @FXML
    public HBox secondQuaH;
    @FXML
    public HBox secondQuiH;
    @FXML
    public HBox secondSexH;
    @FXML
    public HBox secondSabH;
    @FXML
    public HBox thirdDomH;
    @FXML
    public HBox thirdSegH;
    @FXML
    public HBox thirdTerH;
    @FXML
    public HBox thirdQuaH;
    @FXML
    public HBox thirdQuiH;
    @FXML
    public HBox thirdSexH;
    @FXML
    public HBox thirdSabH;
    @FXML
    public HBox fourDomH;
    @FXML
    public HBox fourSegH;
    @FXML
    public HBox fourTerH;
    @FXML
    public HBox fourQuaH;
    @FXML
    public HBox fourQuiH;
    @FXML
    public HBox fourSexH;
    @FXML
    public HBox fourSabH;
    @FXML
    public HBox fiveDomH;
    @FXML
    public HBox fiveSegH;
    @FXML
    public HBox fiveTerH;
    @FXML
    public HBox fiveQuaH;
    @FXML
    public HBox fiveQuiH;
    @FXML
    public HBox fiveSexH;
    @FXML
    public HBox fiveSabH;
    @FXML
    public HBox sixDomH;
    public HBox fiveSegH1;
    @FXML
    public HBox sixTerH;
    @FXML
    public HBox sixQuaH;
    @FXML
    public HBox sixQuiH;
    @FXML
    public HBox sixSexH;
    @FXML
    public HBox sixSabH;
    /**
     * The selected date and the month shown; it starts as now, is changed by clicks and month
     * buttons, and is set to null by fechar so that getDate reports a cancel.
     */
    private Date start = new Date();
    /**
     * Although private, it is injected and used in the same way as the public HBoxes around it.
     */
    @FXML
    private HBox sixSegH;
    /**
     * Filled by addBoxs on the FX thread after each redraw; setStyleDay and the start-up selection
     * in initialize go through this list rather than the fields.
     */
    private List<HBox> boxs = new ArrayList<>();
    /**
     * The date preselected when the dialog opens; only its calendar day matters, since findBox
     * compares both sides after OUtils.removerHora.
     */
    Date currentDay = new Date();

    public DialogDateController() {
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // redraw queues addBoxs with Platform.runLater before the lambda below is queued, and
        // runLater runs tasks in the order they are posted, so boxs is filled by the time the
        // search runs.
        redraw();
        labelMonth.setText(OUtils.getMonthName(month));
        Platform.runLater(() -> {
            // Pick the box whose label holds today's date and replay a primary click on it, which
            // goes through the handler set by registerDay, so the day is highlighted and start is
            // updated just as if the user had clicked it.
            if (boxs != null && currentDay != null) {
                Optional<HBox> box = boxs.stream().filter(p -> findBox(p, currentDay)).findFirst();
                if (box.isPresent()) {
                    box.get().fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, true, true, true, true, true, true, true, true, true, true, null));
                }
            }
        });
    }

    public Boolean findBox(HBox box, Date date) {
        // Reads the Date that identifyDay stored on the child label; cells never filled by
        // identifyDay have null user data and never match.
        Date comp=(Date) box.getChildren().get(0).getUserData();
        if(comp==null) return false;
        return OUtils.removerHora(comp).equals(OUtils.removerHora(date));
    }
    public Date getUserDate(HBox box){
        // Returns the same stored user data without a null check, so a cell identifyDay never
        // filled gives null.
        return (Date)box.getChildren().get(0).getUserData();
    }

    @FXML
    private void sair(ActionEvent event) {
        // Marks the close before closing, so code reacting to the stage closing already sees
        // isClosed() true; dialogStage must have been given through setDialogStage or this throws.
        setClosed(true);
        this.dialogStage.close();
        // The region is optional, and it is only hidden when a caller supplied one through
        // setRegion.
        if (region != null) {
            region.setVisible(false);
        }
    }

    @FXML
    private void confirmar(ActionEvent event) {
        // Unlike sair, this leaves closed false, which is how a caller tells a confirmed close
        // from an abandoned one.
        dialogStage.close();
        if (region != null) {
            region.setVisible(false);
        }
    }

    @FXML
    private void confirmEnter(KeyEvent event) {
        // Enter confirms and Escape exits through the same handlers as the buttons; any other key
        // is ignored.
        if (event.getCode() == KeyCode.ENTER) {
            confirmar(new ActionEvent());
        } else if (event.getCode() == KeyCode.ESCAPE) {
            sair(new ActionEvent());
        }
    }

    @FXML
    private void abrirTeclado(ActionEvent event) {
        try {
            // A failure to open the keyboard is only logged at SEVERE and the dialog stays usable.
            OUtils.abreTecladoAlpha();
        } catch (IOException ex) {
            Logger.getLogger(DialogDateController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void setTitulo(String titulo) {
        // Must be called after the FXML is loaded, since lblTitle is null until injection.
        lblTitle.setText(titulo);
    }

    private void redraw() {
        // Breaks start into fields using the default Calendar; the labels below show these fields,
        // so they must be refreshed before the labels are set.
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        c.get(Calendar.DAY_OF_WEEK);
        DateFormat dateFormat = new SimpleDateFormat("EEEE", DateFormatSymbols.getInstance(new Locale("pt", "BR")));
        String d = dateFormat.format(start);

        // Fills the grid synchronously, while adding the boxes to boxs is deferred to the FX
        // queue, so boxs is only ready for tasks posted after this call.
        createCalendar(start);
        Platform.runLater(() -> {
            addBoxs();
        });
        labelMonth.setText(OUtils.getMonthName(month));
        labelYear.setText(year + "");

    }

    public void createCalendar(Date date) {
        // OUtils supplies the month bounds of date; the loop below walks from firstDay for the day
        // count between them, inclusive.
        Date firstDay = OUtils.primeiroDiaDoMes(date);
        Date lastDay = OUtils.ultimoDiaDoMes(date);
        Date current = null;
        // Listeners must be registered before zerarOpacity writes "99", because only a text change
        // fires them and hides the cell.
        registrarEventos();
        zerarOpacity();

        // For a 30-day month, the first and last day are 29 days apart, so j runs from 0 to 29 and
        // places 30 days.
        int i = diferencaEntreDatas(OUtils.toLocalDate(firstDay), OUtils.toLocalDate(lastDay));
        for (int j = 0; j <= i; j++) {
            current = OUtils.addDia(firstDay, j);
            identifyDay(current);
        }
    }

    public static int diferencaEntreDatas(LocalDate dataInicial, LocalDate dataFinal) {
        // Gives whole days from dataInicial to dataFinal, negative if dataFinal is earlier, cast
        // to int.
        return (int) ChronoUnit.DAYS.between(dataInicial, dataFinal);
    }

    public void identifyDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        // Both values come from the default Calendar, so which row a date lands in depends on its
        // first day of week and minimal days in the first week.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        int currentWeek = c.get(Calendar.WEEK_OF_MONTH);
        // With weeks starting on Sunday, a 31-day month beginning on a Saturday places day 1 in
        // week 1, Sunday the 2nd in week 2 and Sunday the 30th and Monday the 31st in week 6,
        // which is why six rows exist.
        if (dayOfWeek == 1) {
            switch (currentWeek) {
                case 1:
                    firstDom.setText(dayOfMonth + "");
                    firstDom.setUserData(c.getTime());
                    break;
                case 2:
                    secondDom.setText(dayOfMonth + "");
                    secondDom.setUserData(c.getTime());
                    break;
                case 3:
                    thirdDom.setText(dayOfMonth + "");
                    thirdDom.setUserData(c.getTime());
                    break;
                case 4:
                    fourDom.setText(dayOfMonth + "");
                    fourDom.setUserData(c.getTime());
                    break;
                case 5:
                    fiveDom.setText(dayOfMonth + "");
                    fiveDom.setUserData(c.getTime());
                    break;
                // Any week number other than 1 to 5, including 6 and a possible 0 under other week
                // rules, goes to the sixth row.
                default:
                    sixDom.setText(dayOfMonth + "");
                    sixDom.setUserData(c.getTime());
                    break;
            }

        } else if (dayOfWeek == 2) {
            switch (currentWeek) {
                case 1:
                    firstSeg.setText(dayOfMonth + "");
                    firstSeg.setUserData(c.getTime());
                    break;
                case 2:
                    secondSeg.setText(dayOfMonth + "");
                    secondSeg.setUserData(c.getTime());
                    break;
                case 3:
                    thirdSeg.setText(dayOfMonth + "");
                    thirdSeg.setUserData(c.getTime());
                    break;
                case 4:
                    fourSeg.setText(dayOfMonth + "");
                    fourSeg.setUserData(c.getTime());
                    break;
                case 5:
                    fiveSeg.setText(dayOfMonth + "");
                    fiveSeg.setUserData(c.getTime());
                    break;
                default:
                    sixSeg.setText(dayOfMonth + "");
                    sixSeg.setUserData(c.getTime());
                    break;
            }

        } else if (dayOfWeek == 3) {
            switch (currentWeek) {
                case 1:
                    firstTer.setText(dayOfMonth + "");
                    firstTer.setUserData(c.getTime());
                    break;
                case 2:
                    secondTer.setText(dayOfMonth + "");
                    secondTer.setUserData(c.getTime());
                    break;
                case 3:
                    thirdTer.setText(dayOfMonth + "");
                    thirdTer.setUserData(c.getTime());
                    break;
                case 4:
                    fourTer.setText(dayOfMonth + "");
                    fourTer.setUserData(c.getTime());
                    break;
                case 5:
                    fiveTer.setText(dayOfMonth + "");
                    fiveTer.setUserData(c.getTime());
                    break;
                default:
                    sixTer.setText(dayOfMonth + "");
                    sixTer.setUserData(c.getTime());
                    break;
            }

        } else if (dayOfWeek == 4) {
            switch (currentWeek) {
                case 1:
                    firstQua.setText(dayOfMonth + "");
                    firstQua.setUserData(c.getTime());
                    break;
                case 2:
                    secondQua.setText(dayOfMonth + "");
                    secondQua.setUserData(c.getTime());
                    break;
                case 3:
                    thirdQua.setText(dayOfMonth + "");
                    thirdQua.setUserData(c.getTime());
                    break;
                case 4:
                    fourQua.setText(dayOfMonth + "");
                    fourQua.setUserData(c.getTime());
                    break;
                case 5:
                    fiveQua.setText(dayOfMonth + "");
                    fiveQua.setUserData(c.getTime());
                    break;
                default:
                    sixQua.setText(dayOfMonth + "");
                    sixQua.setUserData(c.getTime());
                    break;
            }
        } else if (dayOfWeek == 5) {
            switch (currentWeek) {
                case 1:
                    firstQui.setText(dayOfMonth + "");
                    firstQui.setUserData(c.getTime());
                    break;
                case 2:
                    secondQui.setText(dayOfMonth + "");
                    secondQui.setUserData(c.getTime());
                    break;
                case 3:
                    thirdQui.setText(dayOfMonth + "");
                    thirdQui.setUserData(c.getTime());
                    break;
                case 4:
                    fourQui.setText(dayOfMonth + "");
                    fourQui.setUserData(c.getTime());
                    break;
                case 5:
                    fiveQui.setText(dayOfMonth + "");
                    fiveQui.setUserData(c.getTime());
                    break;
                default:
                    sixQui.setText(dayOfMonth + "");
                    sixQui.setUserData(c.getTime());
                    break;
            }
        } else if (dayOfWeek == 6) {
            switch (currentWeek) {
                case 1:
                    firstSex.setText(dayOfMonth + "");
                    firstSex.setUserData(c.getTime());
                    break;
                case 2:
                    secondSex.setText(dayOfMonth + "");
                    secondSex.setUserData(c.getTime());
                    break;
                case 3:
                    thirdSex.setText(dayOfMonth + "");
                    thirdSex.setUserData(c.getTime());
                    break;
                case 4:
                    fourSex.setText(dayOfMonth + "");
                    fourSex.setUserData(c.getTime());
                    break;
                case 5:
                    fiveSex.setText(dayOfMonth + "");
                    fiveSex.setUserData(c.getTime());
                    break;
                default:
                    sixSex.setText(dayOfMonth + "");
                    sixSex.setUserData(c.getTime());
                    break;
            }
        } else {
            switch (currentWeek) {
                case 1:
                    firstSab.setText(dayOfMonth + "");
                    firstSab.setUserData(c.getTime());
                    break;
                case 2:
                    secondSab.setText(dayOfMonth + "");
                    secondSab.setUserData(c.getTime());
                    break;
                case 3:
                    thirdSab.setText(dayOfMonth + "");
                    thirdSab.setUserData(c.getTime());
                    break;
                case 4:
                    fourSab.setText(dayOfMonth + "");
                    fourSab.setUserData(c.getTime());
                    break;
                case 5:
                    fiveSab.setText(dayOfMonth + "");
                    fiveSab.setUserData(c.getTime());
                    break;
                default:
                    sixSab.setText(dayOfMonth + "");
                    sixSab.setUserData(c.getTime());
                    break;
            }
        }
    }

    public void registrarEventos() {
        // Labels get the listener that hides "99" cells, and the matching HBoxes get the click
        // handler; this runs on every createCalendar call.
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

    public void registerEvents(Label tf) {
        // "99" marks a cell with no day of the current month and hides it
        tf.textProperty().addListener((observable, oldValue, newValue) -> {
            // Opacity doubles as the state registerDay checks, so a cell is clickable exactly when
            // its text is a real day.
            if (newValue.equals("99")) {
                tf.setOpacity(0.0);
            } else {
                tf.setOpacity(1.0);

            }
        });

    }

    public void getDay(HBox box) {
        // Keeps the month and year of start and replaces only the day with the number shown in the
        // clicked cell, then redraws so the labels reflect the new start.
        Label label = (Label) box.getChildren().get(0);
        Calendar g = Calendar.getInstance();
        g.setTime(start);
        // The text is always a day of the current month here, because registerDay only calls this
        // for visible cells, so parseInt never sees the "99" marker.
        g.set(Calendar.DAY_OF_MONTH, Integer.parseInt(label.getText()));
        start = g.getTime();
        redraw();
    }

    public void registerDay(HBox box) {
        box.setOnMouseClicked(event -> {
            // Hidden cells have opacity 0 and are ignored, so clicks outside the month do nothing.
            if (((Label) box.getChildren().get(0)).getOpacity() == 1) {
                setStyleDay(box);
                getDay(box);
            }
        });

    }

    public void setStyleDay(HBox box) {
        // Highlights the box whose id matches, ignoring case, and resets every other box to the
        // plain style; every HBox in boxs needs a non-null id, or getId().equalsIgnoreCase throws.
        for (HBox box1 : boxs) {
            if (box1.getId().equalsIgnoreCase(box.getId())) {
                box1.setStyle("-fx-background-color:  #4a90e2; -fx-text-fill: white; -fx-background-radius: 50px; -fx-border-radius: 50px ");
                ((Label) box1.getChildren().get(0)).setStyle("-fx-text-fill: white;");

            } else {
                box1.setStyle("");
                ((Label) box1.getChildren().get(0)).setStyle("-fx-text-fill: #4a90e2");
            }
        }
    }

    @FXML
    public void minusMonth(ActionEvent event) {
        // OUtils.addMes shifts start by one month back; redraw then rebuilds the grid for the new
        // month.
        start = OUtils.addMes(start, -1);
        redraw();
    }

    @FXML
    public void plusMonth(ActionEvent event) {
        // Same as minusMonth but one month forward.
        start = OUtils.addMes(start, 1);
        redraw();
    }

    @FXML
    public void fechar(ActionEvent event) {
        // Clearing start makes getDate return null, which is how a caller sees that no date was
        // chosen.
        start = null;
        feito(event);
    }

    @FXML
    public void feito(ActionEvent event) {
        // Leaves start as selected so that getDate returns it after the window is closed through
        // Modulo.fecharJanela with the grid's scene.
        Modulo.fecharJanela(firstDom.getScene());
    }

    private void addBoxs() {
        // Boxes are added row by row in the same order as the labels, Sunday to Saturday.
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

    public void zerarOpacity() {
        // Every cell is reset to the "99" marker so that only days written again by identifyDay
        // become visible; user data from earlier months stays on the labels.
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

    public Date getDate() {
        // A null start means the dialog was left through fechar.
        if (start == null) {
            return null;
        }
        // Passing start through a Calendar hands back a new Date of the same instant, not the
        // field itself.
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);

        return cal.getTime();
    }

    public Date getOutput() {
        return output;
    }

    public void setOutput(Date output) {
        this.output = output;
    }

    public Stage getDialogStage() {
        return dialogStage;
    }

    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public boolean isClosed() {
        // False unless sair ran; confirmar and feito do not set it.
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public Date getStart() {
        return start;
    }

}
