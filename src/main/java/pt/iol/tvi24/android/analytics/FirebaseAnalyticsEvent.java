/*
 * Holds one analytics record as string values, each paired with a fixed parameter name, and offers
 * static helpers that cut URLs and ad-unit strings down to at most 99 characters. Each constructor
 * fills a different set of fields, and setters change five of them afterwards. Code in the same
 * package reads each value through a get...Value method and its parameter name through the
 * matching get...Key method. The nested enums map constants to label strings; the fields
 * themselves are plain strings.
 */
package pt.iol.tvi24.android.analytics;

public class FirebaseAnalyticsEvent {

    /**
     * Exact parameter names returned by the get...Key methods; the case is not uniform (Url beside
     * title), so each name is spelled out in full rather than built by a rule.
     */
    private static final String URL_KEY = "Url";
    private static final String TITLE_KEY = "title";
    private static final String TAGS_KEY = "Tags";
    private static final String AUTHOR_KEY = "Autor";
    private static final String CONTENT_TYPE_KEY = "Tipo_Conteudo";
    private static final String VIDEO_TYPE_KEY = "Tipo_Video";
    private static final String MULTIMEDIA_TITLE_KEY = "Titulo_Multimedia";
    private static final String CATEGORY_KEY = "Category";
    private static final String ACTION_KEY = "Action";
    private static final String LABEL_KEY = "Label";
    private static final String PROGRAM_NAME_KEY = "Programa_Nome";
    private static final String MULTIMEDIA_ID_KEY = "Multimedia_Id";
    private static final String SIMULTANEOUS_VIDEO_KEY = "Video_Simultaneo";
    private static final String LIVE_KEY = "Live";
    private static final String ADUNIT_KEY = "Adunit";
    private static final String PLAYER_VERSION_KEY = "Versao_player";
    private static final String SOCIAL_NETWORK_KEY = "rede_social";
    private static final String SOCIAL_ACTION_KEY = "social_action";

    /**
     * Labels for the social network of a share record; NATIVE sits beside the three named
     * networks.
     */
    public enum SocialNetworkType {

        FACEBOOK("facebook"),
        TWITTER("twitter"),
        WHATSAPP("whatsapp"),
        NATIVE("native");

        final String label;

        SocialNetworkType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public enum SocialActionType {

        SHARE("share");

        final String label;

        SocialActionType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }



    /**
     * Fields with an empty-string initializer never start as null; author, tags, category, live,
     * contentType and videoType have none and stay null unless a constructor or setter fills them.
     */
    private String title = "";
    private String author;
    private String tags;
    private String multimediaTitle = "";
    private String programName = "";
    private String multimediaId = "";
    private String url = "";
    private String category;
    private String action = "";
    private String label = "";
    private String simultaneousVideo = "";
    private String live;
    private String contentType;
    private String videoType;
    private String adunit = "";
    private String playerVersion = "";
    private String socialNetwork = "";
    private String socialAction = "";

    /**
     * INFO's label contains a non-ASCII character, so whatever reads it must keep the text's
     * encoding intact.
     */
    public enum ContentType {
        ARTICLE("artigo"),
        VIDEO("video"),
        GALLERY("galeria"),
        LIST("listagem"),
        INFO("informação");

        final String label;

        ContentType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public enum Label {
        VIDEO("video"),
        MACROS("macros"),
        PLAYLIST("playlist");

        final String label;

        Label(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public enum Action {
        IMPRESSION("Impression"),
        COMPLETE("Complete"),
        PLAY("Play"),
        /**
         * ERROR's label ends with a colon and a space, unlike the other actions.
         */
        ERROR("Error: "),
        CLICK("Click");

        final String label;

        Action(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Holds only the player and programme categories; it shares those labels with
     * AnalyticsEvent.Category but is a separate type, so the two cannot stand in for each other.
     */
    public enum Category {

        PLAYER_AD_IMPRESSION("JW Player Ad Impression"),
        PLAYER_AD_COMPLETE("JW Player Ad Complete"),
        PLAYER_AD_ERROR("JW Player Ad Error"),
        PLAYER_AD_CLICK("JW Player Ad Click"),
        PLAYER_PLAYS("JW Player Video Plays"),
        PLAYER_COMPLETES("JW Player Video Completes"),
        PLAYER_ERROR("JW Player Video Error"),
        PLAY_PROGRAMA("Play Programa");

        final String label;

        Category(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public enum VideoType {

        INTEGRA("integra"),
        CLIP("clip"),
        LIVE("live");

        final String label;

        VideoType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

    }

    /**
     * LIVE's label here is direto, while VideoType.LIVE uses live, so the two enums give different
     * text for their LIVE constants.
     */
    public enum LiveType {

        LIVE("direto"),
        ONLIVE("onlive"),
        VOD("vod");

        final String label;

        LiveType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

    }


    /**
     * Only title is set; contentType, author, tags, category, live and videoType stay null.
     */
    public FirebaseAnalyticsEvent(String title) {
        this.title = title;
    }

    /**
     * Adds contentType to the title; url stays empty.
     */
    public FirebaseAnalyticsEvent(String title, String contentType) {
        this.title = title;
        this.contentType = contentType;
    }

    /**
     * Page-style record with url, title and content type; the other fields keep their defaults.
     */
    public FirebaseAnalyticsEvent(String url, String title, String contentType) {
        this.url = url;
        this.title = title;
        this.contentType = contentType;
    }

    /**
     * Share-style record that adds social network and action labels to url, title and content
     * type.
     */
    public FirebaseAnalyticsEvent(String url, String title, String contentType, String socialNetwork, String socialAction) {
        this.url = url;
        this.title = title;
        this.contentType = contentType;
        this.socialNetwork = socialNetwork;
        this.socialAction = socialAction;
    }


    /**
     * The only constructor that sets author and tags.
     */
    public FirebaseAnalyticsEvent(String url, String title, String contentType, String multimediaTitle, String author, String tags) {
        this.url = url;
        this.title = title;
        this.contentType = contentType;
        this.multimediaTitle = multimediaTitle;
        this.author = author;
        this.tags = tags;
    }


    /**
     * Player record: it fills every field except author, tags, socialNetwork and socialAction. All
     * arguments are strings in fixed positions, so swapping two still compiles but stores each
     * value under the wrong key.
     */
    public FirebaseAnalyticsEvent(String url, String title, String contentType, String multimediaTitle, String category, String action, String label,
                                  String programName, String multimediaId, String simultaneousVideo, String videoType, String live, String adunit, String playerVersion) {
        this.url = url;
        this.title = title;
        this.contentType = contentType;
        this.multimediaTitle = multimediaTitle;
        this.category = category;
        this.action = action;
        this.label = label;
        this.programName = programName;
        this.multimediaId = multimediaId;
        this.simultaneousVideo = simultaneousVideo;
        this.videoType = videoType;
        this.live = live;
        this.adunit = adunit;
        this.playerVersion = playerVersion;
    }

    /**
     * None of the setters trims its value, so a long ad unit is stored as given unless it has been
     * passed through trimAdunit first.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAdunit(String adunit) {
        this.adunit = adunit;
    }

    public void setSimultaneousVideo(String simultaneousVideo) {
        this.simultaneousVideo = simultaneousVideo;
    }

    /**
     * Package-private accessors; each get...Value pairs with the get...Key that has the same
     * middle part, so getUrlValue pairs with getUrlKey, which returns Url.
     */
    String getUrlValue() {
        return url;
    }

    String getTitleValue() {
        return title;
    }

    String getAuthorValue() {
        return author;
    }

    String getTagsValue() {
        return tags;
    }

    String getContentTypeValue() {
        return contentType;
    }

    String getMultimediaTitleValue() {
        return multimediaTitle;
    }

    String getCategoryValue() {
        return category;
    }

    String getActionValue() {
        return action;
    }

    String getLabelValue() {
        return label;
    }

    String getProgramNameValue() {
        return programName;
    }

    String getMultimediaIdValue() {
        return multimediaId;
    }

    String getSimultaneousVideoValue() {
        return simultaneousVideo;
    }

    String getVideoTypeValue() {
        return videoType;
    }

    String getLiveValue() {
        return live;
    }

    String getAdunitValue() {
        return adunit;
    }

    String getPlayerVersionValue() {
        return playerVersion;
    }

    String getSocialNetworkValue() {
        return socialNetwork;
    }

    String getSocialActionValue() {
        return socialAction;
    }

    /**
     * Key getters return the constants above and are the same for every instance.
     */
    String getUrlKey() {
        return URL_KEY;
    }

    String getTitleKey() {
        return TITLE_KEY;
    }

    String getAuthorKey() {
        return AUTHOR_KEY;
    }

    String getTagsKey() {
        return TAGS_KEY;
    }

    String getContentTypeKey() {
        return CONTENT_TYPE_KEY;
    }

    String getMultimediaTitleKey() {
        return MULTIMEDIA_TITLE_KEY;
    }

    String getCategoryKey() {
        return CATEGORY_KEY;
    }

    String getActionKey() {
        return ACTION_KEY;
    }

    String getLabelKey() {
        return LABEL_KEY;
    }

    String getProgramNameKey() {
        return PROGRAM_NAME_KEY;
    }

    String getMultimediaIdKey() {
        return MULTIMEDIA_ID_KEY;
    }

    String getSimultaneousVideoKey() {
        return SIMULTANEOUS_VIDEO_KEY;
    }

    String getVideoTypeKey() {
        return VIDEO_TYPE_KEY;
    }

    String getLiveKey() {
        return LIVE_KEY;
    }

    String getAdunitKey() {
        return ADUNIT_KEY;
    }

    String getPlayerVersionKey() {
        return PLAYER_VERSION_KEY;
    }

    String getSocialNetworkKey() {
        return SOCIAL_NETWORK_KEY;
    }

    String getSocialActionKey() {
        return SOCIAL_ACTION_KEY;
    }

    /**
     * Keeps the part after the first .pt/ and drops a trailing ?wmsAuthSign query, then cuts it to
     * 99 characters; for example x.pt/v/1?wmsAuthSign=s becomes v/1. Text after a second .pt/ is
     * lost, and null or a value without .pt/ comes back unchanged.
     */
    public static String trimUrl(String url) {
        String trimedUrl = url;
        if (url != null && url.contains(".pt/")) {
            String[] parts = url.split("\\.pt/");
            // A value that ends right at .pt/ splits into a single part, so it is returned
            // unchanged.
            if (parts.length > 1) {
                if (url.contains("?wmsAuthSign")) {
                    String[] tempParts = parts[1].split("\\?wmsAuthSign");
                    trimedUrl = trimText(tempParts[0]);
                } else {
                    trimedUrl = trimText(parts[1]);
                }
            }
        }
        return trimedUrl;
    }

    /**
     * Pulls the ad-unit path out of a long ad request string: the text after &iu= up to &ciu, cut
     * to 99 characters. For example, a long string holding &iu=/net/home&ciu_szs=x gives
     * /net/home.
     */
    public static String trimAdunit(String adunit) {
        String trimedAdunit = adunit;
        // Values of 99 characters or fewer are returned unchanged, even if they contain &iu=.
        if (adunit != null && adunit.length() > 99) {
            if (adunit.contains("&iu=/")) {
                String[] parts = adunit.split("&iu=");
                if (parts.length > 1) {
                    if (adunit.contains("&")) {
                        // If there is no &ciu, the whole rest of the string after &iu= is kept and
                        // then cut to 99 characters.
                        String[] tempParts = parts[1].split("&ciu");
                        trimedAdunit = trimText(tempParts[0]);
                    } else {
                        trimedAdunit = trimText(parts[1]);
                    }
                }
            }
        }
        return trimedAdunit;
    }

    /**
     * Returns the first 99 characters, or the whole string if it is shorter; null is returned as
     * null, and a 150-character string comes back 99 characters long.
     */
    public static String trimText(String text) {
        if (text != null) {
            text = text.substring(0, Math.min(text.length(), 99));
        }
        return text;
    }


}
