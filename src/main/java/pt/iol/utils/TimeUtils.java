package pt.iol.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and durations as the lists show them, in Portuguese.
 */
public class TimeUtils {

    private static final long SEGUNDO = 1000L;
    private static final long MINUTO = 60 * SEGUNDO;
    private static final long HORA = 60 * MINUTO;
    private static final long DIA = 24 * HORA;
    private static final long SEMANA = 7 * DIA;

    private static final Locale PT = new Locale("pt", "PT");

    /**
     * The age of a date (epoch milliseconds) as the lists show it: "há 5 minutos", "há 2 horas",
     * "ontem" or "há 3 dias" within a week, the date ("12/03/2024") after that. A date in the
     * future counts as now.
     */
    public static String getFormattedDate(long millis) {
        long idade = System.currentTimeMillis() - millis;
        if (idade < DIA) {
            return millisToLongDHMS(idade).trim();
        }
        if (idade < 2 * DIA) {
            return "ontem";
        }
        if (idade < SEMANA) {
            return millisToLongDHMS(idade).trim();
        }
        return new SimpleDateFormat("dd/MM/yyyy", PT).format(new Date(millis));
    }

    /**
     * A duration in seconds as "m:ss", or "h:mm:ss" from one hour on (95 gives "1:35").
     */
    public static String getVideoDuration(int segundos) {
        if (segundos < 0)
            segundos = 0;
        int horas = segundos / 3600;
        int minutos = (segundos % 3600) / 60;
        int resto = segundos % 60;
        if (horas > 0)
            return String.format(Locale.ROOT, "%d:%02d:%02d", horas, minutos, resto);
        return String.format(Locale.ROOT, "%d:%02d", minutos, resto);
    }

    /**
     * An age in milliseconds in its largest whole unit, led by a space so it can follow a name:
     * " há 1 dia", " há 2 horas", " há 5 minutos", " há 30 segundos". A negative age counts as 0.
     */
    public static String millisToLongDHMS(long millis) {
        if (millis < 0)
            millis = 0;
        if (millis >= DIA)
            return " há " + plural(millis / DIA, "dia", "dias");
        if (millis >= HORA)
            return " há " + plural(millis / HORA, "hora", "horas");
        if (millis >= MINUTO)
            return " há " + plural(millis / MINUTO, "minuto", "minutos");
        return " há " + plural(millis / SEGUNDO, "segundo", "segundos");
    }

    private static String plural(long n, String singular, String plural) {
        return n + " " + (n == 1 ? singular : plural);
    }
}
