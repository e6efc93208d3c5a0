package com.obdanix.ECF.Util;

/**
 * ANSI escape codes that colour the text written to the console; RESET goes back to the default.
 */
public class ConsoleColors {

    public static final String RESET = "\033[0m";

    public static final String RED = "\033[0;31m";
    public static final String GREEN = "\033[0;32m";
    public static final String YELLOW = "\033[0;33m";
    public static final String CYAN = "\033[0;36m";

    public static final String BLACK_BOLD = "\033[1;30m";
    public static final String YELLOW_BOLD = "\033[1;33m";
    public static final String BLUE_BOLD = "\033[1;34m";

    public static final String RED_UNDERLINED = "\033[4;31m";
    public static final String GREEN_UNDERLINED = "\033[4;32m";

}
