package com.rallato.components.datetimepicker;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.scene.control.TextField;

/**
 * Utilitário para criar DateTimePickers a partir de TextFields existentes.
 * Fornece métodos utilitários para facilitar a conversão de TextFields
 * em DateTimePickers, mantendo todas as características visuais e funcionais.
 */
public class DateTimePickerUtils {

    // Cache de behaviors para evitar múltiplas instâncias
    private static final Map<TextField, DateTimePickerBehavior> attachedBehaviors = new HashMap<>();

    /**
     * Converte um TextField existente em DateTimePicker (apenas data).
     *
     * @param textField TextField a ser convertido
     * @return Behavior criado
     */
    public static DateTimePickerBehavior makeDatePicker(TextField textField) {
        return makeDatePicker(textField, null);
    }

    /**
     * Converte um TextField existente em DateTimePicker (apenas data) com callback.
     *
     * @param textField TextField a ser convertido
     * @param onDateSelected Callback chamado quando data é selecionada
     * @return Behavior criado
     */
    public static DateTimePickerBehavior makeDatePicker(TextField textField,
                                                        Consumer<LocalDateTime> onDateSelected) {
        // Each factory goes through makePickerInternal. If the field already has a behavior, its
        // mode flags are not changed, only the callback.
        return makePickerInternal(textField, false, false, onDateSelected);
    }

    /**
     * Converte um TextField existente em DateTimePicker (data e hora).
     *
     * @param textField TextField a ser convertido
     * @return Behavior criado
     */
    public static DateTimePickerBehavior makeDateTimePicker(TextField textField) {
        return makeDateTimePicker(textField, null);
    }

    /**
     * Converte um TextField existente em DateTimePicker (data e hora) com callback.
     *
     * @param textField TextField a ser convertido
     * @param onDateTimeSelected Callback chamado quando data/hora é selecionada
     * @return Behavior criado
     */
    public static DateTimePickerBehavior makeDateTimePicker(TextField textField,
                                                            Consumer<LocalDateTime> onDateTimeSelected) {
        return makePickerInternal(textField, true, false, onDateTimeSelected);
    }

    /**
     * Converte um TextField existente em DateTimePicker com segundos.
     *
     * @param textField TextField a ser convertido
     * @return Behavior criado
     */
    public static DateTimePickerBehavior makeDateTimePickerWithSeconds(TextField textField) {
        return makeDateTimePickerWithSeconds(textField, null);
    }

    /**
     * Converte um TextField existente em DateTimePicker com segundos e callback.
     *
     * @param textField TextField a ser convertido
     * @param onDateTimeSelected Callback chamado quando data/hora é selecionada
     * @return Behavior criado
     */
    public static DateTimePickerBehavior makeDateTimePickerWithSeconds(TextField textField,
                                                                       Consumer<LocalDateTime> onDateTimeSelected) {
        return makePickerInternal(textField, true, true, onDateTimeSelected);
    }

    /**
     * Converte um TextField com formato customizado.
     *
     * @param textField TextField a ser convertido
     * @param includeTime Se deve incluir hora
     * @param includeSeconds Se deve incluir segundos
     * @param formatter Formatter customizado (opcional)
     * @param onSelected Callback (opcional)
     * @return Behavior criado
     */
    public static DateTimePickerBehavior makeCustomPicker(TextField textField,
                                                          boolean includeTime,
                                                          boolean includeSeconds,
                                                          DateTimeFormatter formatter,
                                                          Consumer<LocalDateTime> onSelected) {
        DateTimePickerBehavior behavior = makePickerInternal(textField, includeTime, includeSeconds, onSelected);
        if (formatter != null) {
            // Applied after the includeTime and includeSeconds setters, because those setters
            // reset the formatter to a default one.
            behavior.setFormatter(formatter);
        }
        return behavior;
    }

    /**
     * Método interno para criar picker.
     */
    private static DateTimePickerBehavior makePickerInternal(TextField textField,
                                                             boolean includeTime,
                                                             boolean includeSeconds,
                                                             Consumer<LocalDateTime> onSelected) {
        // Reutiliza behavior existente, apenas trocando o callback
        if (attachedBehaviors.containsKey(textField)) {
            DateTimePickerBehavior existing = attachedBehaviors.get(textField);
            if (onSelected != null) {
                existing.setOnDateTimeSelected(onSelected);
            }
            return existing;
        }

        // Cria novo behavior
        DateTimePickerBehavior behavior = new DateTimePickerBehavior(textField);
        behavior.setIncludeTime(includeTime)
                .setIncludeSeconds(includeSeconds);

        if (onSelected != null) {
            behavior.setOnDateTimeSelected(onSelected);
        }

        // Adiciona cursor de mão se não tiver
        applyDefaultStyleIfNeeded(textField);

        // Armazena referência
        attachedBehaviors.put(textField, behavior);

        // Adiciona listener para remover quando TextField for removido
        textField.sceneProperty().addListener((obs, oldScene, newScene) -> {
            // Removing the field from its scene detaches the picker and drops it from the map. The
            // scene listener itself stays on the field, so putting the field back in a scene does
            // not bring the picker back.
            if (newScene == null) {
                removeDateTimePicker(textField);
            }
        });

        return behavior;
    }

    /**
     * Remove um DateTimePicker de um TextField.
     *
     * @param textField TextField de onde remover
     */
    public static void removeDateTimePicker(TextField textField) {
        // Removes the entry first, so a second call finds nothing and does nothing.
        DateTimePickerBehavior behavior = attachedBehaviors.remove(textField);
        if (behavior != null) {
            behavior.detachBehavior();
        }
    }

    /**
     * Verifica se um TextField tem DateTimePicker ativo.
     *
     * @param textField TextField a verificar
     * @return true se possui DateTimePicker
     */
    public static boolean hasDateTimePicker(TextField textField) {
        return attachedBehaviors.containsKey(textField);
    }

    /**
     * Obtém o behavior de um TextField.
     *
     * @param textField TextField
     * @return Behavior ou null
     */
    public static DateTimePickerBehavior getBehavior(TextField textField) {
        return attachedBehaviors.get(textField);
    }

    /**
     * Define valor programaticamente.
     *
     * @param textField TextField
     * @param dateTime Data/hora a definir
     */
    public static void setValue(TextField textField, LocalDateTime dateTime) {
        DateTimePickerBehavior behavior = getBehavior(textField);
        if (behavior != null) {
            behavior.setValue(dateTime);
        }
    }

    /**
     * Obtém valor programaticamente.
     *
     * @param textField TextField
     * @return Data/hora ou null
     */
    public static LocalDateTime getValue(TextField textField) {
        DateTimePickerBehavior behavior = getBehavior(textField);
        return behavior != null ? behavior.getValue() : null;
    }

    /**
     * Limpa o valor.
     *
     * @param textField TextField
     */
    public static void clear(TextField textField) {
        DateTimePickerBehavior behavior = getBehavior(textField);
        if (behavior != null) {
            behavior.clear();
        }
    }

    /**
     * Adiciona cursor de mão ao TextField se o estilo não definir cursor.
     */
    private static void applyDefaultStyleIfNeeded(TextField textField) {
        if (textField.getStyle() != null && textField.getStyle().isEmpty()) {
        }
        // An empty style gives "; -fx-cursor: hand;", with a leading ';' before the new
        // declaration.
        if (!textField.getStyle().contains("-fx-cursor")) {
            textField.setStyle(textField.getStyle() + "; -fx-cursor: hand;");
        }
    }

    /**
     * Remove todos os DateTimePickers do aplicativo.
     */
    public static void cleanupAll() {
        // Detaches every entry before emptying the map. The scene listeners stay on their fields.
        attachedBehaviors.values().forEach(DateTimePickerBehavior::detachBehavior);
        attachedBehaviors.clear();
    }

    /**
     * Configuração avançada para TextFields específicos.
     */
    public static class AdvancedConfig {

        /**
         * Configura TextField com formatação brasileira.
         *
         * @param textField TextField
         * @param includeTime Incluir horário
         * @param onSelected Callback
         * @return Behavior
         */
        public static DateTimePickerBehavior brazilianFormat(TextField textField,
                                                             boolean includeTime,
                                                             Consumer<LocalDateTime> onSelected) {
            // These patterns match the default ones, so the result matches makeDatePicker and
            // makeDateTimePicker, except that the formatter is set explicitly.
            DateTimeFormatter formatter = includeTime ?
                    DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm") :
                    DateTimeFormatter.ofPattern("dd/MM/yyyy");

            return makeCustomPicker(textField, includeTime, false, formatter, onSelected);
        }

        /**
         * Configura TextField com formatação 24h obrigatória.
         *
         * @param textField TextField
         * @param includeSeconds Incluir segundos
         * @param onSelected Callback
         * @return Behavior
         */
        public static DateTimePickerBehavior format24Hours(TextField textField,
                                                           boolean includeSeconds,
                                                           Consumer<LocalDateTime> onSelected) {
            String pattern = includeSeconds ? "dd/MM/yyyy HH:mm:ss" : "dd/MM/yyyy HH:mm";
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);

            return makeCustomPicker(textField, true, includeSeconds, formatter, onSelected);
        }

        /**
         * Configura TextField para formato ISO 8601.
         *
         * @param textField TextField
         * @param onSelected Callback
         * @return Behavior
         */
        public static DateTimePickerBehavior isoFormat(TextField textField,
                                                       Consumer<LocalDateTime> onSelected) {
            // ISO_LOCAL_DATE_TIME writes "T" between date and time, and on output it drops seconds
            // and fractions when they are zero.
            return makeCustomPicker(textField, true, true,
                    DateTimeFormatter.ISO_LOCAL_DATE_TIME, onSelected);
        }

        /**
         * Configura TextField como picker de data e hora.
         *
         * @param textField TextField
         * @param onSelected Callback
         * @return Behavior
         */
        public static DateTimePickerBehavior quickTimeEntry(TextField textField,
                                                            Consumer<LocalDateTime> onSelected) {
            DateTimePickerBehavior behavior = makeDateTimePicker(textField, onSelected);

            return behavior;
        }

        /**
         * Configura TextField com padrão de formatação customizado.
         *
         * @param textField TextField
         * @param pattern Padrão do DateTimeFormatter
         * @param includeTime Incluir horário
         * @param includeSeconds Incluir segundos
         * @param onSelected Callback
         * @return Behavior
         */
        public static DateTimePickerBehavior customFormat(TextField textField,
                                                          String pattern,
                                                          boolean includeTime,
                                                          boolean includeSeconds,
                                                          Consumer<LocalDateTime> onSelected) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
            return makeCustomPicker(textField, includeTime, includeSeconds, formatter, onSelected);
        }
    }

    /**
     * Configuração rápida para cenários comuns.
     */
    public static class QuickSetup {

        /**
         * Configura TextField para data de nascimento.
         */
        public static DateTimePickerBehavior birthDate(TextField textField,
                                                       Consumer<LocalDateTime> onSelected) {
            return makeDatePicker(textField, onSelected);
        }

        /**
         * Configura TextField para agendamento.
         */
        public static DateTimePickerBehavior appointment(TextField textField,
                                                         Consumer<LocalDateTime> onSelected) {
            // The hour check wraps the caller's callback and never blocks it: a warning is printed
            // for hours before 7 or from 21 on, and the value still goes through.
            DateTimePickerBehavior behavior = makeDateTimePicker(textField, dateTime -> {
                // Apenas avisa sobre horários fora do comercial
                int hour = dateTime.getHour();
                if (hour < 7 || hour > 20) { // Fora do horário comercial
                    System.out.println("Aviso: Horário fora do comercial");
                }
                if (onSelected != null) {
                    onSelected.accept(dateTime);
                }
            });

            // Define próxima hora inteira
            LocalDateTime nextHour = LocalDateTime.now().plusHours(1)
                    .withMinute(0).withSecond(0);
            // This overwrites whatever the field held, even when an existing behavior is reused.
            behavior.setValue(nextHour);

            return behavior;
        }

        /**
         * Configura TextField para data de vencimento.
         */
        public static DateTimePickerBehavior dueDate(TextField textField,
                                                     Consumer<LocalDateTime> onSelected) {
            return makeDatePicker(textField, onSelected);
        }

        /**
         * Configura TextField para registro de log.
         */
        public static DateTimePickerBehavior timestamp(TextField textField,
                                                       Consumer<LocalDateTime> onSelected) {
            return makeDateTimePickerWithSeconds(textField, onSelected);
        }

        /**
         * Configura TextField para horário de trabalho.
         */
        public static DateTimePickerBehavior workTime(TextField textField,
                                                      Consumer<LocalDateTime> onSelected) {
            DateTimePickerBehavior behavior = makeDateTimePicker(textField, onSelected);

            // Define hora padrão de trabalho (09:00)
            behavior.setValue(LocalDateTime.now().withHour(9).withMinute(0).withSecond(0));

            return behavior;
        }

        /**
         * Configura TextField para reunião.
         */
        public static DateTimePickerBehavior meeting(TextField textField,
                                                     Consumer<LocalDateTime> onSelected) {
            return makeDateTimePicker(textField, dateTime -> {
                // Validação de horário comercial
                int hour = dateTime.getHour();
                // Hours 8 through 18 pass with no warning, so 18:59 is accepted while 19:00 gets a
                // warning.
                if (hour < 8 || hour > 18) {
                    System.out.println("Aviso: Reunião fora do horário comercial");
                }

                if (onSelected != null) {
                    onSelected.accept(dateTime);
                }
            });
        }
    }

    /**
     * Validadores customizados.
     */
    public static class Validators {

        /**
         * Validador para horário comercial.
         */
        public static java.util.function.Consumer<LocalDateTime> businessHours(
                java.util.function.Consumer<LocalDateTime> onValid) {
            return dateTime -> {
                int hour = dateTime.getHour();
                // Only the hour is checked, so the accepted range is 08:00 to 18:59. Anything else
                // is printed as an error and never passed to onValid.
                if (hour >= 8 && hour <= 18) {
                    if (onValid != null) {
                        onValid.accept(dateTime);
                    }
                } else {
                    System.out.println("Erro: Horário deve ser entre 8h e 18h");
                }
            };
        }

        /**
         * Validador para datas futuras apenas.
         */
        public static java.util.function.Consumer<LocalDateTime> futureOnly(
                java.util.function.Consumer<LocalDateTime> onValid) {
            return dateTime -> {
                // Compared with the moment the value is confirmed. For date-only pickers the value
                // is midnight, so today's date always fails.
                if (dateTime.isAfter(LocalDateTime.now())) {
                    if (onValid != null) {
                        onValid.accept(dateTime);
                    }
                } else {
                    System.out.println("Erro: Data deve ser futura");
                }
            };
        }

        /**
         * Validador para datas de dias úteis.
         */
        public static java.util.function.Consumer<LocalDateTime> weekdaysOnly(
                java.util.function.Consumer<LocalDateTime> onValid) {
            return dateTime -> {
                int dayOfWeek = dateTime.getDayOfWeek().getValue();
                // DayOfWeek.getValue runs from 1 (Monday) to 7 (Sunday), so 6 and 7 are the
                // weekend.
                if (dayOfWeek <= 5) { // Segunda a sexta
                    if (onValid != null) {
                        onValid.accept(dateTime);
                    }
                } else {
                    System.out.println("Aviso: Data selecionada é fim de semana");
                    if (onValid != null) {
                        onValid.accept(dateTime); // Ainda permite, apenas avisa
                    }
                }
            };
        }
    }
}
