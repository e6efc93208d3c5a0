package com.obdanix.paf.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.obdanix.pojo.Impressora;
import com.obdanix.pojo.MotivoCancelamento;
import com.vdurmont.emoji.EmojiParser;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.collections.ObservableList;
import javafx.scene.control.TextInputControl;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.ini4j.Ini;

/**
 * General helpers of the program: money and date formatting in the pt-BR form the screens and
 * receipts show, parsing of what the user types, document and phone formatting, and small file,
 * network and printer lookups.
 */
public class OUtils {

    public static final Gson gson = new Gson();

    private static final Locale PT_BR = new Locale("pt", "BR");

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final String[] DIAS_SEMANA = {"Domingo", "Segunda", "Terça", "Quarta", "Quinta", "Sexta", "Sábado"};

    private static final String[] MESES = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho",
        "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};

    private static final String[][] ESTADOS = {{"ACRE", "AC"}, {"ALAGOAS", "AL"}, {"AMAPA", "AP"}, {"AMAZONAS", "AM"},
        {"BAHIA", "BA"}, {"CEARA", "CE"}, {"DISTRITO FEDERAL", "DF"}, {"ESPIRITO SANTO", "ES"}, {"GOIAS", "GO"},
        {"MARANHAO", "MA"}, {"MATO GROSSO", "MT"}, {"MATO GROSSO DO SUL", "MS"}, {"MINAS GERAIS", "MG"},
        {"PARA", "PA"}, {"PARAIBA", "PB"}, {"PARANA", "PR"}, {"PERNAMBUCO", "PE"}, {"PIAUI", "PI"},
        {"RIO DE JANEIRO", "RJ"}, {"RIO GRANDE DO NORTE", "RN"}, {"RIO GRANDE DO SUL", "RS"}, {"RONDONIA", "RO"},
        {"RORAIMA", "RR"}, {"SANTA CATARINA", "SC"}, {"SAO PAULO", "SP"}, {"SERGIPE", "SE"}, {"TOCANTINS", "TO"}};

    /* ------------------------------------------------------------------ dinheiro */

    /**
     * "R$ 1.234,56"; null is shown as R$ 0,00.
     */
    public static String formataParaMoeda(BigDecimal valor) {
        return formataParaMoeda(valor, true);
    }

    /**
     * The amount with two decimals in pt-BR form, with the "R$ " prefix only when simbolo is true:
     * "R$ 1.234,56" or "1.234,56". A negative amount starts with "-".
     */
    public static String formataParaMoeda(BigDecimal valor, boolean simbolo) {
        BigDecimal v = valor == null ? BigDecimal.ZERO : valor.setScale(2, RoundingMode.HALF_UP);
        String numero = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(PT_BR)).format(v.abs());
        return (v.signum() < 0 ? "-" : "") + (simbolo ? "R$ " : "") + numero;
    }

    /**
     * As formataParaMoeda(BigDecimal), for amounts held as Double or other numbers.
     */
    public static String formataParaMoeda(Number valor) {
        return formataParaMoeda(valor == null ? null : new BigDecimal(valor.toString()));
    }

    public static String formatToMoney(BigDecimal valor) {
        return formataParaMoeda(valor);
    }

    /**
     * "12,50%".
     */
    public static String formataParaPercentual(BigDecimal valor) {
        return formataParaMoeda(valor, false) + "%";
    }

    /**
     * Reads an amount as typed or shown: "R$ 1.234,56", "1.234,56", "1234,56" and "1234.56" all
     * give 1234.56. Text with a comma is read as pt-BR (dots group thousands); without one a
     * single dot is the decimal point. null or empty gives zero.
     */
    public static BigDecimal moneyToBigDecimal(String valor) {
        if (valor == null) {
            return BigDecimal.ZERO;
        }
        String v = valor.replaceAll("[^0-9,.\\-]", "");
        if (v.isEmpty() || v.equals("-")) {
            return BigDecimal.ZERO;
        }
        if (v.contains(",")) {
            v = v.replace(".", "").replace(",", ".");
        } else if (v.indexOf('.') != v.lastIndexOf('.')) {
            v = v.replace(".", "");
        }
        return new BigDecimal(v);
    }

    public static BigDecimal moneyToBigDecimal(TextInputControl campo) {
        return moneyToBigDecimal(campo.getText());
    }

    public static BigDecimal formataByMoeda(String valor) {
        return moneyToBigDecimal(valor);
    }

    public static BigDecimal formatarValores(String valor) {
        return moneyToBigDecimal(valor);
    }

    public static BigDecimal moedaParaBigDecimal(String valor) {
        return moneyToBigDecimal(valor);
    }

    /**
     * The amount (Float, Double, ...) as a BigDecimal with two decimals; null gives zero.
     */
    public static BigDecimal getBigDecimalByValor(Number valor) {
        return valor == null ? BigDecimal.ZERO : new BigDecimal(valor.toString()).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Amounts sent in cents become reais: 3590 gives 35.90. null gives zero.
     */
    public static BigDecimal formatarValorInteiroParaBigdecimal(BigDecimal valor) {
        return valor == null ? BigDecimal.ZERO : valor.movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * True when the quantity has no fraction, e.g. 2.000.
     */
    public static boolean isInteiro(BigDecimal valor) {
        return valor != null && (valor.signum() == 0 || valor.stripTrailingZeros().scale() <= 0);
    }

    /**
     * The quantity as it should be shown: 2.000 gives 2 and 1.500 gives 1.5.
     */
    public static BigDecimal isInteiroReturn(BigDecimal valor) {
        if (valor == null) {
            return null;
        }
        if (isInteiro(valor)) {
            return valor.setScale(0, RoundingMode.HALF_UP);
        }
        return valor.stripTrailingZeros();
    }

    /**
     * A weight typed in grams becomes kilograms: 350 gives 0.350. null stays null.
     */
    public static BigDecimal trataPesoGramatura(BigDecimal gramas) {
        return gramas == null ? null : gramas.divide(new BigDecimal(1000), 3, RoundingMode.HALF_UP);
    }

    /* -------------------------------------------------------------------- datas */

    /**
     * "dd/MM/yyyy"; null gives "".
     */
    public static String formataData(Date data) {
        return formataData(data, "dd/MM/yyyy");
    }

    public static String formataData(Date data, String formato) {
        return data == null ? "" : new SimpleDateFormat(formato).format(data);
    }

    /**
     * "dd/MM/yyyy HH:mm:ss".
     */
    public static String formataDataTime(Date data) {
        return formataData(data, "dd/MM/yyyy HH:mm:ss");
    }

    public static String formataDataDDMMYYYYHHMM(Date data) {
        return formataData(data, "dd/MM/yyyy HH:mm");
    }

    /**
     * "HH:mm:ss".
     */
    public static String formataHora(Date data) {
        return formataData(data, "HH:mm:ss");
    }

    /**
     * "yyyy-MM-dd", for SQL text; null gives null.
     */
    public static String formataDataSQL(Date data) {
        return data == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(data);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss", for SQL text; null gives null.
     */
    public static String formataDataTimeSQL(Date data) {
        return data == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data);
    }

    /**
     * Reads data in formato; text that does not fit gives null.
     */
    public static Date stringToDate(String data, String formato) {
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

    /**
     * Reads "dd/MM/yyyy".
     */
    public static Date getDateString(String data) {
        return stringToDate(data, "dd/MM/yyyy");
    }

    /**
     * Reads a JSON date-time such as "2024-01-10T12:30:00.000Z" and gives it in UTC. Text without
     * an offset is taken as it is.
     */
    public static LocalDateTime getLocalDateTimeByJson(String data) {
        if (data == null || data.trim().isEmpty()) {
            return null;
        }
        String d = data.trim();
        try {
            return LocalDateTime.ofInstant(OffsetDateTime.parse(d).toInstant(), ZoneOffset.UTC);
        } catch (RuntimeException e) {
            return LocalDateTime.parse(d);
        }
    }

    public static LocalDate toLocalDate(Date data) {
        return data == null ? null : Instant.ofEpochMilli(data.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static Date convertLocalDateToDate(LocalDate data) {
        return data == null ? null : Date.from(data.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date convertLocalDateToDate(LocalDateTime data) {
        return data == null ? null : Date.from(data.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static Date getDateByLocalDate(LocalDate data) {
        return convertLocalDateToDate(data);
    }

    private static Date soma(Date data, int campo, int quantidade) {
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        c.add(campo, quantidade);
        return c.getTime();
    }

    public static Date addDia(Date data, int dias) {
        return soma(data, Calendar.DAY_OF_MONTH, dias);
    }

    public static Date addMes(Date data, int meses) {
        return soma(data, Calendar.MONTH, meses);
    }

    public static Date addHora(Date data, int horas) {
        return soma(data, Calendar.HOUR_OF_DAY, horas);
    }

    public static Date addMinute(Date data, int minutos) {
        return soma(data, Calendar.MINUTE, minutos);
    }

    /**
     * The day of data at the time of day given as "HH:mm" or "HH:mm:ss".
     */
    private static Date addHoraEmData(Date data, String hora) {
        String[] partes = hora.trim().split(":");
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(partes[0]));
        c.set(Calendar.MINUTE, partes.length > 1 ? Integer.parseInt(partes[1]) : 0);
        c.set(Calendar.SECOND, partes.length > 2 ? Integer.parseInt(partes[2]) : 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * The day of data at the time of day held by hora.
     */
    public static Date addHoraEmData(Date data, Date hora) {
        return addHoraEmData(data, new SimpleDateFormat("HH:mm:ss").format(hora));
    }

    /**
     * The same day at 00:00:00.000.
     */
    public static Date removerHora(Date data) {
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date primeiroDiaDoMes(Date data) {
        Calendar c = Calendar.getInstance();
        c.setTime(removerHora(data));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    public static Date ultimoDiaDoMes(Date data) {
        Calendar c = Calendar.getInstance();
        c.setTime(removerHora(data));
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    /**
     * First day of the month of a "dd/MM/yyyy" date.
     */
    public static Date getPrimeiroDiaMes(String data) {
        return primeiroDiaDoMes(getDateString(data));
    }

    /**
     * Last day of the month of a "dd/MM/yyyy" date.
     */
    public static Date getUltimoDiaMes(String data) {
        return ultimoDiaDoMes(getDateString(data));
    }

    /**
     * Whole days from inicio to fim, counted on calendar days.
     */
    public static Integer diferencaEntreDatas(Date inicio, Date fim) {
        return (int) ChronoUnit.DAYS.between(toLocalDate(inicio), toLocalDate(fim));
    }

    /**
     * Minutes from inicio to fim; negative when fim is earlier.
     */
    public static long intervaloTempo(Date inicio, Date fim) {
        return (fim.getTime() - inicio.getTime()) / 60000L;
    }

    /**
     * Time left from inicio to fim as "mm:ss" ("HH:mm:ss" from one hour up); "00:00" once fim has
     * passed.
     */
    public static String calcularDataEntreDatas(Date inicio, Date fim) {
        long segundos = Math.max(0, (fim.getTime() - inicio.getTime()) / 1000L);
        long horas = segundos / 3600;
        long minutos = (segundos % 3600) / 60;
        long resto = segundos % 60;
        if (horas > 0) {
            return String.format("%02d:%02d:%02d", horas, minutos, resto);
        }
        return String.format("%02d:%02d", minutos, resto);
    }

    /**
     * "Domingo", "Segunda", ..., "Sábado".
     */
    public static String DiaDaSemana(Date data) {
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        return DIAS_SEMANA[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Today's day of the week as a number, Sunday 1 to Saturday 7.
     */
    public static Integer sequenciaByDia() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Name of the month, 0 for January.
     */
    public static String getMonthName(Integer mes) {
        return MESES[mes];
    }

    /* -------------------------------------------------------------------- texto */

    public static String removeAcentos(String texto) {
        return Util.retiraAcentos(texto);
    }

    /**
     * Keeps letters, digits and spaces, with accents taken off: "12.345.678/0001-90" gives
     * "12345678000190" and "Produção" gives "Producao".
     */
    public static String retiraCaracteresEspeciais(String texto) {
        return Util.retiraCaracteresEspeciais(texto);
    }

    /**
     * Lower-case letters, digits and spaces without accents, for loose text comparisons.
     */
    public static String getOnlyStrings(String texto) {
        if (texto == null) {
            return "";
        }
        return retiraCaracteresEspeciais(texto).toLowerCase();
    }

    /**
     * Text that arrived as UTF-8 bytes read as ISO-8859-1 (e.g. "JoÃ£o") is decoded again; other
     * text is returned as it is. null gives "".
     */
    public static String formatStringUTF8(String texto) {
        if (texto == null) {
            return "";
        }
        if (texto.contains("Ã") || texto.contains("Â")) {
            return new String(texto.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        return texto;
    }

    public static String maxLength(int tamanho, String texto) {
        return trataSubstring(texto, tamanho);
    }

    /**
     * texto cut to at most tamanho characters; null gives "".
     */
    public static String trataSubstring(String texto, int tamanho) {
        if (texto == null) {
            return "";
        }
        return texto.length() > tamanho ? texto.substring(0, tamanho) : texto;
    }

    /**
     * Splits texto into lines of at most limite characters, each ended by a line break.
     */
    public static String quebraTextoByLimitCaracteres(String texto, int limite) {
        StringBuilder sb = new StringBuilder();
        String t = texto == null ? "" : texto;
        for (int i = 0; i < t.length(); i += limite) {
            sb.append(t, i, Math.min(t.length(), i + limite)).append("\n");
        }
        return sb.toString();
    }

    public static String completaComZerosEsquerda(String texto, Integer tamanho) {
        return completa(texto, tamanho, '0', true);
    }

    public static String completaComEspacoEsquerda(String texto, int tamanho) {
        return completa(texto, tamanho, ' ', true);
    }

    public static String completaComEspacoDireita(String texto, int tamanho) {
        return completa(texto, tamanho, ' ', false);
    }

    private static String completa(String texto, int tamanho, char c, boolean esquerda) {
        StringBuilder sb = new StringBuilder(texto == null ? "" : texto);
        while (sb.length() < tamanho) {
            if (esquerda) {
                sb.insert(0, c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The parts of texto between separador, trimmed, blanks left out.
     */
    public static List<String> delimitar(String texto, String separador) {
        List<String> lista = new ArrayList<>();
        if (texto == null) {
            return lista;
        }
        for (String parte : texto.split(java.util.regex.Pattern.quote(separador))) {
            if (!parte.trim().isEmpty()) {
                lista.add(parte.trim());
            }
        }
        return lista;
    }

    /**
     * The items joined by separador.
     */
    public static String limitar(List<String> itens, String separador) {
        return String.join(separador, itens);
    }

    /**
     * The text between the first inicio and the fim after it; null when either is missing.
     */
    public static String extractBetween(String texto, String inicio, String fim) {
        if (texto == null) {
            return null;
        }
        int i = texto.indexOf(inicio);
        if (i < 0) {
            return null;
        }
        int f = texto.indexOf(fim, i + inicio.length());
        return f < 0 ? null : texto.substring(i + inicio.length(), f);
    }

    public static <T> int findIndexInList(List<T> lista, Predicate<T> condicao) {
        for (int i = 0; i < lista.size(); i++) {
            if (condicao.test(lista.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public static StringBinding createBindingStringSize(ObservableList<?> lista) {
        return Bindings.size(lista).asString();
    }

    public static String beautyJSON(String json) {
        if (json == null || json.trim().isEmpty()) {
            return json;
        }
        return new GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(json));
    }

    /**
     * Drops emoji and other symbols from an order JSON and reads it.
     */
    public static com.welsalix.anotaai.model.order.Root removeEmojiR(String json) {
        String regex = "[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]";
        String limpo = EmojiParser.removeAllEmojis(json).replaceAll(regex, "");
        return gson.fromJson(limpo, com.welsalix.anotaai.model.order.Root.class);
    }

    /* --------------------------------------------------------- documentos, fone */

    public static boolean isCPF(String cpf) {
        return ValidadorCPFeCNPJ.isValidCPF(cpf);
    }

    public static boolean isCNPJ(String cnpj) {
        return ValidadorCPFeCNPJ.isValidCNPJ(cnpj);
    }

    public static String removerMascaraCPFCNPJ(String documento) {
        return documento == null ? null : documento.replaceAll("[^0-9A-Za-z]", "");
    }

    /**
     * "000.000.000-00" for 11 characters, "00.000.000/0000-00" for 14; anything else unchanged.
     */
    public static String formataCNPJeCPF(String documento) {
        if (documento == null) {
            return null;
        }
        String d = removerMascaraCPFCNPJ(documento).toUpperCase();
        if (d.length() == 11) {
            return formataCPF(d);
        }
        if (d.length() == 14) {
            return d.substring(0, 2) + "." + d.substring(2, 5) + "." + d.substring(5, 8) + "/" + d.substring(8, 12) + "-" + d.substring(12);
        }
        return documento;
    }

    public static String formataCPF(String cpf) {
        if (cpf == null) {
            return null;
        }
        String d = cpf.replaceAll("\\D", "");
        if (d.length() != 11) {
            return cpf;
        }
        return d.substring(0, 3) + "." + d.substring(3, 6) + "." + d.substring(6, 9) + "-" + d.substring(9);
    }

    /**
     * "00000-000" for eight digits; anything else unchanged.
     */
    public static String formataCEP(String cep) {
        if (cep == null) {
            return null;
        }
        String d = cep.replaceAll("\\D", "");
        return d.length() == 8 ? d.substring(0, 5) + "-" + d.substring(5) : cep;
    }

    /**
     * The form phones are stored in: "(11) 98765-4321", "(11) 3456-7890", or "98765-4321" and
     * "3456-7890" without area code. Other lengths give the digits alone.
     */
    public static String formataTelefone(String telefone) {
        if (telefone == null) {
            return null;
        }
        String d = telefone.replaceAll("\\D", "");
        if (d.startsWith("55") && (d.length() == 12 || d.length() == 13)) {
            d = d.substring(2);
        }
        switch (d.length()) {
            case 11:
                return "(" + d.substring(0, 2) + ") " + d.substring(2, 7) + "-" + d.substring(7);
            case 10:
                return "(" + d.substring(0, 2) + ") " + d.substring(2, 6) + "-" + d.substring(6);
            case 9:
                return d.substring(0, 5) + "-" + d.substring(5);
            case 8:
                return d.substring(0, 4) + "-" + d.substring(4);
            default:
                return d;
        }
    }

    /**
     * True for a phone with area code: 10 or 11 digits.
     */
    public static boolean isTelefone(String telefone) {
        if (telefone == null) {
            return false;
        }
        int n = telefone.replaceAll("\\D", "").length();
        return n == 10 || n == 11;
    }

    public static String trataCPFCNPJNFCE(String documento) {
        return removerMascaraCPFCNPJ(documento);
    }

    /**
     * Digits only, as the NFC-e phone field takes it.
     */
    public static String trataFoneNFCE(String telefone) {
        return telefone == null ? "" : telefone.replaceAll("\\D", "");
    }

    /**
     * The unit as the NFC-e takes it: upper case, no accents, at most six characters.
     */
    public static String trataUnidadeNFCE(String unidade) {
        if (unidade == null) {
            return "UN";
        }
        return trataSubstring(removeAcentos(unidade).trim().toUpperCase(), 6);
    }

    /**
     * The two-letter code of a state given by name, e.g. "São Paulo" gives "SP"; an unknown name
     * is returned in upper case.
     */
    public static String siglaByEstado(String estado) {
        String nome = removeAcentos(estado).trim().toUpperCase();
        for (String[] e : ESTADOS) {
            if (e[0].equals(nome)) {
                return e[1];
            }
        }
        return estado.toUpperCase();
    }

    /* ------------------------------------------------------------------ sorteio */

    /**
     * A number of exactly n digits, the first never zero.
     */
    public static int generateRandomDigits(int n) {
        int minimo = (int) Math.pow(10, n - 1);
        int maximo = (int) Math.pow(10, n) - 1;
        return minimo + RANDOM.nextInt(maximo - minimo + 1);
    }

    /**
     * n random digits as text.
     */
    public static String randomCharacter(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * Every order password of qtdeCasas digits (from 1, zero-padded), in random order.
     */
    public static List<String> geraListaSenhasRandomica(Integer qtdeCasas) {
        int casas = qtdeCasas == null || qtdeCasas < 1 ? 3 : qtdeCasas;
        int maximo = (int) Math.pow(10, casas) - 1;
        List<String> senhas = new ArrayList<>();
        for (int i = 1; i <= maximo; i++) {
            senhas.add(completaComZerosEsquerda(String.valueOf(i), casas));
        }
        Collections.shuffle(senhas, RANDOM);
        return senhas;
    }

    /**
     * A random order password with the number of digits the company set (four when unset).
     */
    public static String gerarSenha() {
        Integer casas = SessaoController.parametroEmpresaLogado.getQnt_casas_senha();
        return randomCharacter(casas == null || casas < 1 ? 4 : casas);
    }

    /* ------------------------------------------------------------------ arquivos */

    public static String readFileAsString(String caminho) {
        try {
            return new String(Files.readAllBytes(new File(caminho).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void writeStringAsFile(String conteudo, String caminho) {
        escreverArquivo(caminho, conteudo);
    }

    /**
     * Writes conteudo to the file, replacing what it held; failures are logged.
     */
    public static void escreverArquivo(String caminho, String conteudo) {
        try {
            File arquivo = Util.verificaSeExiste(caminho);
            Files.write(arquivo.toPath(), (conteudo == null ? "" : conteudo).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.error(e);
        }
    }

    /**
     * The folder, created when missing, as an absolute path.
     */
    public static String Diretorio(String caminho) {
        File dir = new File(caminho);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Appends a line to the day's iFood integration log and echoes it to the console.
     */
    public static synchronized void geraLogIfood(String texto) {
        System.out.println(texto);
        try {
            File dir = new File(Diretorio(ControllerUtils.DIR_SISTEMA + "Log"));
            File arquivo = new File(dir, "ifood_" + formataData(new Date(), "yyyy-MM-dd") + ".txt");
            String linha = formataDataTime(new Date()) + " - " + texto + System.lineSeparator();
            Files.write(arquivo.toPath(), linha.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The expedition screen settings, DIR_SISTEMA/Expedicao.ini (created empty when missing).
     */
    public static Ini loadConfigExpedicao() {
        File arquivo = Util.verificaSeExiste(ControllerUtils.DIR_SISTEMA + "Expedicao.ini");
        try {
            return new Ini(arquivo);
        } catch (IOException e) {
            LogUtils.error(e);
            Ini ini = new Ini();
            ini.setFile(arquivo);
            return ini;
        }
    }

    /**
     * The order cancellation reasons listed in /json/motivosCancelamento.json.
     */
    public static List<MotivoCancelamento> carregaMotivosCancelamentoJSON() {
        try (InputStream is = OUtils.class.getResourceAsStream("/json/motivosCancelamento.json")) {
            if (is == null) {
                LogUtils.error("Arquivo /json/motivosCancelamento.json não encontrado!");
                return new ArrayList<>();
            }
            return gson.fromJson(new InputStreamReader(is, StandardCharsets.UTF_8), new TypeToken<List<MotivoCancelamento>>() {
            }.getType());
        } catch (IOException e) {
            LogUtils.error(e);
            return new ArrayList<>();
        }
    }

    /**
     * Writes a Base64 image (a "data:" prefix is allowed) to C:\Chef\QR\&lt;nome&gt;.png and
     * returns that file's path.
     */
    public static String Base64ToImage(String base64, String nome) throws IOException {
        String dados = base64.contains(",") ? base64.substring(base64.indexOf(',') + 1) : base64;
        File arquivo = new File(Diretorio(ControllerUtils.DIR_SISTEMA + "QR\\"), nome + ".png");
        Files.write(arquivo.toPath(), Base64.getDecoder().decode(dados.trim()));
        return arquivo.getAbsolutePath();
    }

    /* ------------------------------------------------------------------- rede */

    public static void downloadFile(String url, String destino) throws IOException {
        downloadPathByURL(url, destino);
    }

    /**
     * Saves what url serves into the file destino.
     */
    public static void downloadPathByURL(String url, String destino) throws IOException {
        File arquivo = new File(destino);
        File pai = arquivo.getAbsoluteFile().getParentFile();
        if (pai != null && !pai.exists()) {
            pai.mkdirs();
        }
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(15000);
        con.setReadTimeout(60000);
        try (InputStream in = con.getInputStream()) {
            Files.copy(in, arquivo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            con.disconnect();
        }
    }

    /**
     * Saves what url serves into the folder diretorio, under the last part of the url's path.
     */
    public static void downloadFile2(String url, String diretorio) throws IOException {
        newDownloadFile(url, diretorio);
    }

    /**
     * As downloadFile2, returning the saved file's path.
     */
    public static String newDownloadFile(String url, String diretorio) throws IOException {
        String caminho = new URL(url).getPath();
        String nome = caminho.substring(caminho.lastIndexOf('/') + 1);
        if (nome.isEmpty()) {
            nome = "arquivo";
        }
        File arquivo = new File(Diretorio(diretorio), nome);
        downloadPathByURL(url, arquivo.getAbsolutePath());
        return arquivo.getAbsolutePath();
    }

    /**
     * Posts json to url and returns the response body.
     */
    public static String POST(String url, String json) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(json, MediaType.parse("application/json; charset=utf-8")))
                .build();
        try (Response response = client.newCall(request).execute()) {
            return response.body() == null ? null : response.body().string();
        }
    }

    /**
     * True when an internet host answers (see SessaoController.temInternet).
     */
    public static boolean netIsAvailable() {
        return SessaoController.temInternet("https://www.google.com");
    }

    /**
     * The machine's first IPv4 address that is not loopback.
     */
    public static String getIPV4() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                        return a.getHostAddress();
                    }
                }
            }
            return InetAddress.getLocalHost().getHostAddress();
        } catch (IOException e) {
            LogUtils.errorOnly(e);
            return "";
        }
    }

    public static String getNamePC() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            String nome = System.getenv("COMPUTERNAME");
            return nome != null ? nome : System.getProperty("user.name");
        }
    }

    /**
     * Opens url in the default browser.
     */
    public static void openWebpage(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else if (System.getProperty("os.name", "").toLowerCase().contains("win")) {
                new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url).start();
            } else {
                new ProcessBuilder("xdg-open", url).start();
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /* ----------------------------------------------------------- tela, som, cor */

    /**
     * Opens the system's on-screen keyboard.
     */
    public static void abreTecladoAlpha() throws IOException {
        if (System.getProperty("os.name", "").toLowerCase().contains("win")) {
            new ProcessBuilder("cmd.exe", "/c", "start", "osk").start();
        } else {
            new ProcessBuilder("onboard").start();
        }
    }

    /**
     * Plays the alert sound DIR_AUDIO/alert.wav.
     */
    public static void tocarAudio() {
        File audio = new File(ControllerUtils.DIR_AUDIO + "alert.wav");
        if (!audio.exists()) {
            LogUtils.errorOnlyFile("Arquivo de áudio não encontrado: " + audio.getAbsolutePath());
            return;
        }
        try (AudioInputStream ais = AudioSystem.getAudioInputStream(audio)) {
            Clip clip = AudioSystem.getClip();
            clip.open(ais);
            clip.start();
        } catch (Exception e) {
            LogUtils.errorOnly(e);
        }
    }

    /**
     * Switches the console colour (one of ConsoleColors).
     */
    public static void setColor(String cor) {
        System.out.print(cor);
    }

    /**
     * The icon of a payment form: an ImageView with the style class "forma-&lt;forma&gt;" and,
     * when /imagens/formas/&lt;forma&gt;.png exists, that image.
     */
    public static ImageView classByForma(String forma) {
        ImageView imageView = new ImageView();
        String codigo = forma == null ? "" : forma.toLowerCase();
        imageView.getStyleClass().add("forma-" + codigo);
        InputStream is = OUtils.class.getResourceAsStream("/imagens/formas/" + codigo + ".png");
        if (is != null) {
            imageView.setImage(new Image(is));
            imageView.setFitWidth(32);
            imageView.setFitHeight(32);
            imageView.setPreserveRatio(true);
        }
        return imageView;
    }

    /**
     * Empties the given fields.
     */
    public static void limparCamposTexto(TextInputControl... campos) {
        Arrays.stream(campos).forEach(TextInputControl::clear);
    }

    /* ------------------------------------------------------------ negócio */

    /**
     * The configured printer whose origem is nomeImpressora (case ignored), or null.
     */
    public static Impressora procurarImpressora(String nomeImpressora) {
        if (nomeImpressora == null || SessaoController.impressoras == null) {
            return null;
        }
        return SessaoController.impressoras.stream()
                .filter(i -> i.getOrigem() != null && i.getOrigem().equalsIgnoreCase(nomeImpressora))
                .findFirst()
                .orElse(null);
    }

    /**
     * Whether the order matches what is typed in campo: its number, password, customer name or
     * phone. An empty field matches every order.
     */
    public static boolean matchesFilter(Pedido pedido, TextInputControl campo) {
        String filtro = campo.getText() == null ? "" : campo.getText().trim().toLowerCase();
        if (filtro.isEmpty()) {
            return true;
        }
        String digitos = filtro.replaceAll("\\D", "");
        if (pedido.getId_pedido() != null && pedido.getId_pedido().toString().equals(filtro)) {
            return true;
        }
        if (pedido.getNumero_pedido() != null && pedido.getNumero_pedido().toString().equals(filtro)) {
            return true;
        }
        if (pedido.getSenha() != null && pedido.getSenha().toLowerCase().equals(filtro)) {
            return true;
        }
        if (pedido.getNome() != null && getOnlyStrings(pedido.getNome()).contains(getOnlyStrings(filtro))) {
            return true;
        }
        return !digitos.isEmpty() && pedido.getNumero_telefone() != null
                && pedido.getNumero_telefone().replaceAll("\\D", "").contains(digitos);
    }

    /**
     * Sends conteudo with the subject assunto to the addresses in the company's e-mail list.
     * Returns false when no list is set or the send fails.
     */
    public static Boolean enviarEmail(String conteudo, String assunto) {
        String json = SessaoController.parametroEmpresaLogado.getJson_email_remetente();
        if (json == null || json.trim().isEmpty()) {
            LogUtils.info("Email recebedores não estão configurados!");
            return false;
        }
        try {
            List<com.obdanix.pojo.EmailPojo> emails = gson.fromJson(json, new TypeToken<List<com.obdanix.pojo.EmailPojo>>() {
            }.getType());
            return EmailUtil.enviarEmailApi(emails.stream().map(e -> e.getEmail()).collect(Collectors.toList()),
                    new ArrayList<>(), assunto, SessaoController.empresaLogada.getNome_fantasia(), conteudo);
        } catch (RuntimeException e) {
            LogUtils.error(e);
            return false;
        }
    }

}
