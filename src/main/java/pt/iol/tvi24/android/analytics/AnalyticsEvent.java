/*
 * Immutable record of a player, login, registration or dossier event: a category from the nested
 * enum, a name, a label and an error message, which trackers read back through the getters.
 */
package pt.iol.tvi24.android.analytics;

public class AnalyticsEvent {

    private final String name;
    private final Category category;
    private final String label;
    private final String errorMessage;

    /**
     * Shorthand for events that are not errors; errorMessage becomes the empty string, not null.
     */
    public AnalyticsEvent(Category category, String name, String label) {
        this(category, "", name, label);
    }

    /**
     * errorMessage is the second argument, ahead of name and label, so the three-argument and
     * four-argument forms do not line up position by position.
     */
    public AnalyticsEvent(Category category, String errorMessage, String name, String label) {
        this.name = name;
        this.category = category;
        this.label = label;
        this.errorMessage = errorMessage;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public enum Category {

        PLAYER_COMPLETES("JW Player Video Completes"),
        PLAYER_COMPLETES_AUTO("JW Player Video Completes auto"),
        PLAYER_PLAYS("JW Player Video Plays"),
        PLAYER_PLAYS_AUTO("JW Player Video Plays auto"),
        PLAYER_PLAYS_LIVE("JW Player Video Plays Live"),
        PLAYER_ERROR("JW Player Video Error"),
        PLAYER_AD_IMPRESSION("JW Player Ad Impression"),
        PLAYER_AD_COMPLETE("JW Player Ad Complete"),
        PLAYER_AD_CLICK("JW Player Ad Click"),
        PLAYER_AD_ERROR("JW Player Ad Error"),
        PLAY_PROGRAMA("Play Programa"),
        LOGIN("Login"),
        REGISTO("Registo"),
        DOSSIERS("Dossiers");

        /**
         * The readable text for the category, separate from the constant's name().
         */
        final String label;

        Category(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
