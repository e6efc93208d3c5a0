/*
 * Loads tax-rate rows from the first sheet of an .xls workbook with JExcelApi and turns them into
 * Ibpt objects. Row 0 is skipped as a header, and columns A to M map in order onto the Ibpt
 * fields. Only rows whose column C is zero or blank are kept. `validaNull` provides defaults for
 * blank cells so that numeric parsing sees "0" or "0.00". Any failure abandons the whole load and
 * discards the rows already read.
 */
package com.obdanix.Util;

import com.obdanix.paf.util.OUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Ibpt;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

public class XlsControl {

    /**
     * These fields hold the current row's cells and are overwritten for each row, so they are
     * valid only during `carregaIBPTs`.
     */
    private Cell colunaA;
    private Cell colunaB;
    private Cell colunaC;
    private Cell colunaD;
    private Cell colunaE;
    private Cell colunaF;
    private Cell colunaG;
    private Cell colunaH;
    private Cell colunaI;
    private Cell colunaJ;
    private Cell colunaK;
    private Cell colunaL;
    private Cell colunaM;

    public List<Ibpt> carregaIBPTs(File file) throws Exception {
        List<Ibpt> lista = new ArrayList<>();

        try {
            Workbook workbook = Workbook.getWorkbook(new FileInputStream(file));
            Sheet sheet = workbook.getSheet(0);

            // Starts at 1 so that the header row is never parsed as data.
            for (int i = 1; i < sheet.getRows(); i++) {
                Ibpt ibpt = new Ibpt();
                colunaA = (Cell) sheet.getCell(0, i);
                colunaB = (Cell) sheet.getCell(1, i);
                colunaC = (Cell) sheet.getCell(2, i);
                colunaD = (Cell) sheet.getCell(3, i);
                colunaE = (Cell) sheet.getCell(4, i);
                colunaF = (Cell) sheet.getCell(5, i);
                colunaG = (Cell) sheet.getCell(6, i);
                colunaH = (Cell) sheet.getCell(7, i);
                colunaI = (Cell) sheet.getCell(8, i);
                colunaJ = (Cell) sheet.getCell(9, i);
                colunaK = (Cell) sheet.getCell(10, i);
                colunaL = (Cell) sheet.getCell(11, i);
                colunaM = (Cell) sheet.getCell(12, i);

                // A blank column C becomes "0" and passes this filter; any other integer excludes
                // the row, and non-numeric text throws.
                if (Integer.parseInt(validaNull(colunaC.getContents(), "I")) == 0) {
                    ibpt.setCodigo(Util.formataNumero(validaNull(colunaA.getContents(), "S"), 8, 0,false));
                    ibpt.setEx(Integer.parseInt(validaNull(colunaB.getContents(), "I")));
                    ibpt.setTipo(Integer.parseInt(validaNull(colunaC.getContents(), "I")));
                    ibpt.setDescricao(validaNull(colunaD.getContents(), "S"));
                    ibpt.setImportadosfederal(OUtils.moneyToBigDecimal(validaNull(colunaE.getContents(), "N")));
                    ibpt.setNacionalfederal(OUtils.moneyToBigDecimal(validaNull(colunaF.getContents(), "N")));
                    ibpt.setEstadual(OUtils.moneyToBigDecimal(validaNull(colunaG.getContents(), "N")));
                    // The municipal rate goes through Double.parseDouble rather than OUtils, so
                    // only dot-decimal text such as "1.5" parses here, and "1,5" aborts the load.
                    ibpt.setMunicipal(BigDecimal.valueOf(Double.parseDouble(validaNull(colunaH.getContents(), "N"))));
                    // Date cells skip `validaNull` and are passed raw with the "dd/MM/yy" pattern.
                    ibpt.setVigenciainicio(Util.formataData(colunaI.getContents(), "dd/MM/yy"));
                    ibpt.setVigenciafim(Util.formataData(colunaJ.getContents(), "dd/MM/yy"));
                    ibpt.setVersao(validaNull(colunaK.getContents(), "S"));
                    ibpt.setFonte(validaNull(colunaL.getContents(), "S"));
                    ibpt.setChave(validaNull(colunaM.getContents(), "S"));
                    lista.add(ibpt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The replacement exception carries no cause, so the original error appears only in
            // the printed stack trace.
            throw new Exception("Erro ao carregar os dados do arquivo xls");
        }

        return lista;
    }

    /**
     * A null or blank value becomes "0.00" for "N", "0" for "I" and "" for any other type, matched
     * case-insensitively. Non-blank values are trimmed, so " 12 " returns "12".
     */
    public String validaNull(String valor, String tipo) {
        if (valor == null || valor.trim().isEmpty()) {
            if (tipo.equalsIgnoreCase("N")) {
                return "0.00";
            }
            if (tipo.equalsIgnoreCase("I")) {
                return "0";
            }
            return "";
        } else {
            return valor.trim();
        }

    }

}
