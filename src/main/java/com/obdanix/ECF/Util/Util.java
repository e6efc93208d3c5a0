package com.obdanix.ECF.Util;

import com.obdanix.ECF.Ecf.Teste;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;

/**
 * Text, number and date helpers used by the fiscal routines and the printed reports.
 */
public class Util {

    private static final Locale PT_BR = new Locale("pt", "BR");

    private static final String[] MESES = {"janeiro", "fevereiro", "março", "abril", "maio", "junho", "julho",
        "agosto", "setembro", "outubro", "novembro", "dezembro"};

    private static final String[] UNIDADES = {"zero", "um", "dois", "três", "quatro", "cinco", "seis", "sete", "oito",
        "nove", "dez", "onze", "doze", "treze", "quatorze", "quinze", "dezesseis", "dezessete", "dezoito", "dezenove"};
    private static final String[] DEZENAS = {"", "", "vinte", "trinta", "quarenta", "cinquenta", "sessenta", "setenta",
        "oitenta", "noventa"};
    private static final String[] CENTENAS = {"", "cento", "duzentos", "trezentos", "quatrocentos", "quinhentos",
        "seiscentos", "setecentos", "oitocentos", "novecentos"};

    /**
     * The side on which formataTexto puts the fill: ESQUERDA right-aligns the text, DIREITA
     * left-aligns it and AMBOS centres it.
     */
    public enum EDirecao {
        ESQUERDA, DIREITA, AMBOS
    }

    /* ------------------------------------------------------------------ texto */

    /**
     * Pads texto with spaces to tamanho characters. lado 'E' puts the spaces on the left (text
     * aligned right, as for amounts; longer text is kept whole); any other value puts them on the
     * right (text aligned left, cut to tamanho as fixed-width columns need).
     */
    public static String completaComEspacos(String texto, int tamanho, char lado) {
        String valor = texto == null ? "" : texto;
        boolean esquerda = Character.toUpperCase(lado) == 'E';
        if (valor.length() >= tamanho) {
            return esquerda ? valor : valor.substring(0, Math.max(tamanho, 0));
        }
        String espacos = " ".repeat(tamanho - valor.length());
        return esquerda ? espacos + valor : valor + espacos;
    }

    /**
     * Fills texto with preenchimento up to tamanho characters on the side given by direcao. Text
     * already as long as tamanho is returned unchanged.
     */
    public static String formataTexto(String texto, String preenchimento, int tamanho, EDirecao direcao) {
        String valor = texto == null ? "" : texto;
        if (preenchimento == null || preenchimento.isEmpty() || valor.length() >= tamanho) {
            return valor;
        }
        int falta = tamanho - valor.length();
        switch (direcao) {
            case ESQUERDA:
                return repete(preenchimento, falta) + valor;
            case DIREITA:
                return valor + repete(preenchimento, falta);
            default:
                int esquerda = falta / 2;
                return repete(preenchimento, esquerda) + valor + repete(preenchimento, falta - esquerda);
        }
    }

    /**
     * Wraps texto in the printer's formatting tag, e.g. 'b' gives bold: "&lt;b&gt;texto&lt;/b&gt;".
     */
    public static String formataTexto(String texto, char formato) {
        return "<" + formato + ">" + (texto == null ? "" : texto) + "</" + formato + ">";
    }

    /**
     * Applies a mask where each '#' takes the next character of valor, e.g. "010224" with
     * "##/##/##" gives "01/02/24". Characters beyond the mask are dropped.
     */
    public static String formataTexto(String valor, String mascara) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (char c : mascara.toCharArray()) {
            if (c == '#') {
                if (i >= valor.length()) {
                    break;
                }
                sb.append(valor.charAt(i++));
            } else {
                if (i >= valor.length()) {
                    break;
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String repete(String preenchimento, int tamanho) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < tamanho) {
            sb.append(preenchimento);
        }
        return sb.substring(0, tamanho);
    }

    public static String retiraAcentos(String texto) {
        if (texto == null) {
            return null;
        }
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Keeps letters, digits and spaces, with accents taken off the letters: "12.345.678/0001-90"
     * gives "12345678000190" and "Produção" gives "Producao".
     */
    public static String retiraCaracteresEspeciais(String texto) {
        if (texto == null) {
            return null;
        }
        return retiraAcentos(texto).replaceAll("[^A-Za-z0-9 ]", "");
    }

    public static String retiraNumeros(String texto) {
        return texto == null ? null : texto.replaceAll("[0-9]", "");
    }

    public static String retiraLetras(String texto) {
        return texto == null ? null : texto.replaceAll("[A-Za-z]", "");
    }

    /**
     * True when valor holds digits only (blank text included).
     */
    public static boolean isNaN(String valor) {
        return Teste.isNaN(valor);
    }

    /* ----------------------------------------------------------------- números */

    /**
     * pt-BR number with two decimals, e.g. 1234.5 gives "1.234,50". null gives "0,00".
     */
    public static String formataNumero(BigDecimal valor) {
        DecimalFormat df = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(PT_BR));
        return df.format(valor == null ? BigDecimal.ZERO : valor);
    }

    public static String formataNumero(double valor) {
        return formataNumero(BigDecimal.valueOf(valor));
    }

    /**
     * Fixed-width number for printer commands and export files: valor rounded to decimais places
     * and zero-padded to inteiros digits before the decimals. With separador the decimals follow a
     * comma, otherwise the digits run together, e.g. (12.5, 4, 2, false) gives "001250". valor may
     * be a number or numeric text; null or blank counts as zero.
     */
    public static String formataNumero(Object valor, int inteiros, int decimais, boolean separador) {
        BigDecimal numero;
        if (valor == null || valor.toString().trim().isEmpty()) {
            numero = BigDecimal.ZERO;
        } else if (valor instanceof BigDecimal) {
            numero = (BigDecimal) valor;
        } else {
            numero = new BigDecimal(valor.toString().trim().replace(",", "."));
        }
        numero = numero.setScale(decimais, RoundingMode.HALF_UP);
        String sinal = numero.signum() < 0 ? "-" : "";
        String digitos = numero.unscaledValue().abs().toString();
        while (digitos.length() < inteiros + decimais) {
            digitos = "0" + digitos;
        }
        if (separador && decimais > 0) {
            int corte = digitos.length() - decimais;
            return sinal + digitos.substring(0, corte) + "," + digitos.substring(corte);
        }
        return sinal + digitos;
    }

    /**
     * Amount in words in reais, e.g. 1250.40 gives "mil duzentos e cinquenta reais e quarenta
     * centavos".
     */
    public static String getNumeroPorExtenso(BigDecimal valor) {
        BigDecimal v = (valor == null ? BigDecimal.ZERO : valor).abs().setScale(2, RoundingMode.HALF_UP);
        BigInteger inteiro = v.toBigInteger();
        int centavos = v.remainder(BigDecimal.ONE).movePointRight(2).intValue();
        StringBuilder sb = new StringBuilder();
        if (inteiro.signum() > 0) {
            sb.append(numeroPorExtenso(inteiro.longValue()));
            long resto = inteiro.longValue() % 1000000L;
            if (inteiro.longValue() >= 1000000L && resto == 0) {
                sb.append(" de");
            }
            sb.append(inteiro.longValue() == 1 ? " real" : " reais");
        }
        if (centavos > 0) {
            if (sb.length() > 0) {
                sb.append(" e ");
            }
            sb.append(numeroPorExtenso(centavos)).append(centavos == 1 ? " centavo" : " centavos");
        }
        if (sb.length() == 0) {
            sb.append("zero reais");
        }
        return sb.toString();
    }

    private static String numeroPorExtenso(long numero) {
        if (numero == 0) {
            return UNIDADES[0];
        }
        String[][] grupos = {{"", ""}, {"mil", "mil"}, {"milhão", "milhões"}, {"bilhão", "bilhões"}};
        List<String> partes = new ArrayList<>();
        List<Integer> valores = new ArrayList<>();
        int g = 0;
        long n = numero;
        while (n > 0 && g < grupos.length) {
            int trio = (int) (n % 1000);
            if (trio > 0) {
                String texto;
                if (g == 1 && trio == 1) {
                    texto = "mil";
                } else {
                    texto = ateMil(trio) + (g == 0 ? "" : " " + (trio == 1 ? grupos[g][0] : grupos[g][1]));
                }
                partes.add(0, texto);
                valores.add(0, trio);
            }
            n /= 1000;
            g++;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < partes.size(); i++) {
            if (i > 0) {
                int ultimo = valores.get(i);
                boolean ultimaParte = i == partes.size() - 1;
                sb.append(ultimaParte && (ultimo < 100 || ultimo % 100 == 0) ? " e " : " ");
            }
            sb.append(partes.get(i));
        }
        return sb.toString();
    }

    private static String ateMil(int n) {
        if (n == 100) {
            return "cem";
        }
        StringBuilder sb = new StringBuilder();
        int c = n / 100;
        int resto = n % 100;
        if (c > 0) {
            sb.append(CENTENAS[c]);
        }
        if (resto > 0) {
            if (sb.length() > 0) {
                sb.append(" e ");
            }
            if (resto < 20) {
                sb.append(UNIDADES[resto]);
            } else {
                sb.append(DEZENAS[resto / 10]);
                if (resto % 10 > 0) {
                    sb.append(" e ").append(UNIDADES[resto % 10]);
                }
            }
        }
        return sb.toString();
    }

    /* ------------------------------------------------------------------- datas */

    public static String formataData(Date data, String formato) {
        if (data == null) {
            return "";
        }
        return new SimpleDateFormat(formato).format(data);
    }

    /**
     * Reads data written in formato; text that does not fit gives null.
     */
    public static Date formataData(String data, String formato) {
        if (data == null || data.trim().isEmpty()) {
            return null;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formato);
            sdf.setLenient(false);
            return sdf.parse(data.trim());
        } catch (ParseException e) {
            LogUtils.errorOnly(e);
            return null;
        }
    }

    public static String formataLocalDate(LocalDate data) {
        return formataLocalDate(data, "dd/MM/yyyy");
    }

    public static String formataLocalDate(LocalDate data, String formato) {
        return data == null ? "" : data.format(DateTimeFormatter.ofPattern(formato));
    }

    public static String formataLocalTime(LocalTime hora, String formato) {
        return hora == null ? "" : hora.format(DateTimeFormatter.ofPattern(formato));
    }

    public static LocalDate getLocalDateByString(String data, String formato) {
        return LocalDate.parse(data, DateTimeFormatter.ofPattern(formato));
    }

    /**
     * "dd/MM/yyyy".
     */
    public static String getData(Date data) {
        return formataData(data, "dd/MM/yyyy");
    }

    /**
     * "dd/MM/yyyy HH:mm:ss".
     */
    public static String getDataHora(Date data) {
        return formataData(data, "dd/MM/yyyy HH:mm:ss");
    }

    /**
     * Reads text written by getDataHora(Date); anything else gives null.
     */
    public static Date getDataHora(String dataHora) {
        return formataData(dataHora, "dd/MM/yyyy HH:mm:ss");
    }

    /**
     * "HH:mm:ss".
     */
    public static String getHora(Date hora) {
        return formataData(hora, "HH:mm:ss");
    }

    /**
     * e.g. "10 de janeiro de 2024".
     */
    public static String getDataPorExtenso(Date data) {
        LocalDate d = asLocalDate(data);
        return d.getDayOfMonth() + " de " + MESES[d.getMonthValue() - 1] + " de " + d.getYear();
    }

    /**
     * The date all in words, e.g. "dez dias do mês de janeiro de dois mil e vinte e quatro".
     */
    public static String getDataPorExtenso2(Date data) {
        LocalDate d = asLocalDate(data);
        String dia = d.getDayOfMonth() == 1 ? "primeiro dia" : numeroPorExtenso(d.getDayOfMonth()) + " dias";
        return dia + " do mês de " + MESES[d.getMonthValue() - 1] + " de " + numeroPorExtenso(d.getYear());
    }

    public static Date asDate(LocalDate data) {
        return data == null ? null : Date.from(data.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static LocalDate asLocalDate(Date data) {
        return new java.sql.Date(data.getTime()).toLocalDate();
    }

    public static LocalDate primeiroDiaDoMes(Date data) {
        return asLocalDate(data).withDayOfMonth(1);
    }

    public static LocalDate ultimoDiaDoMes(Date data) {
        LocalDate d = asLocalDate(data);
        return d.withDayOfMonth(d.lengthOfMonth());
    }

    /**
     * Every day from inicio to fim, both included.
     */
    public static List<LocalDate> findDateBetweenInteval(LocalDate inicio, LocalDate fim) {
        List<LocalDate> datas = new ArrayList<>();
        for (LocalDate d = inicio; !d.isAfter(fim); d = d.plusDays(1)) {
            datas.add(d);
        }
        return datas;
    }

    /**
     * Whole minutes from data2 to data1: negative when data1 is earlier, 0 in the same minute.
     */
    public static Integer getDiferenaEntreDate(Date data1, Date data2) {
        long minuto1 = data1.getTime() / 60000L;
        long minuto2 = data2.getTime() / 60000L;
        return (int) (minuto1 - minuto2);
    }

    /**
     * The twelve month names, January first.
     */
    public static List<String> getMeses() {
        List<String> meses = new ArrayList<>();
        for (String mes : MESES) {
            meses.add(mes.substring(0, 1).toUpperCase() + mes.substring(1));
        }
        return meses;
    }

    /**
     * The years from inicio to fim as text.
     */
    public static List<String> getAnos(int inicio, int fim) {
        List<String> anos = new ArrayList<>();
        for (int ano = inicio; ano <= fim; ano++) {
            anos.add(String.valueOf(ano));
        }
        return anos;
    }

    /**
     * Disables every day after dataMaxima in the picker's calendar.
     */
    public static void setarDataMaximaDatePicker(DatePicker datePicker, LocalDate dataMaxima) {
        datePicker.setDayCellFactory(picker -> new DateCell() {
            @Override
            public void updateItem(LocalDate item, boolean empty) {
                super.updateItem(item, empty);
                setDisable(empty || item.isAfter(dataMaxima));
            }
        });
    }

    /* ---------------------------------------------------------------- arquivos */

    /**
     * The file at caminho, created (with its folders) when missing. A path ending in a separator
     * is created as a folder.
     */
    public static File verificaSeExiste(String caminho) {
        File arquivo = new File(caminho);
        if (!arquivo.exists()) {
            try {
                if (caminho.endsWith("/") || caminho.endsWith("\\")) {
                    arquivo.mkdirs();
                } else {
                    File pai = arquivo.getAbsoluteFile().getParentFile();
                    if (pai != null && !pai.exists()) {
                        pai.mkdirs();
                    }
                    arquivo.createNewFile();
                }
            } catch (IOException e) {
                LogUtils.error(e);
            }
        }
        return arquivo;
    }

    /**
     * Removes the file's last line when it is an EAD signature line, so the file can be signed
     * again.
     */
    public static void removeUltimaLinhaArquivo(String caminho) throws IOException {
        File arquivo = new File(caminho);
        List<String> linhas = Files.readAllLines(arquivo.toPath(), StandardCharsets.ISO_8859_1);
        if (!linhas.isEmpty() && linhas.get(linhas.size() - 1).startsWith("EAD")) {
            linhas.remove(linhas.size() - 1);
            Files.write(arquivo.toPath(), linhas, StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * Writes each "chave=valor" of propriedades as a line of the file, encoded the same way
     * OFile encodes the configuration ini.
     */
    public static void criptografar(String caminho, Properties propriedades) throws IOException {
        List<String> linhas = new ArrayList<>();
        for (Map.Entry<Object, Object> e : propriedades.entrySet()) {
            String linha = e.getKey() + "=" + (e.getValue() == null ? "" : e.getValue());
            linhas.add(CriptoUtils.cripto(CriptoUtils.cripto(linha, "MD5", "AES"), "SHA1", "AES"));
        }
        Files.write(verificaSeExiste(caminho).toPath(), linhas, StandardCharsets.UTF_8);
    }

    /**
     * Signs the file in place, appending its EAD signature line, and returns that line.
     */
    public static String assinarArquivoEAD(String caminho) {
        return AssinaEADUtil.gerarAssinatura(caminho);
    }

}
