/*
 * Builds request URLs for a services proxy as one mutable string. A constructor seeds the URL with
 * the proxy root, either followed by an element type and "?" or bare. Path methods then reshape
 * that trailing "?", and the remaining mutators append "&key=value" pairs in call order, with the
 * comparison prefixes below placed before a value. The setURL... and service methods near the end
 * replace the whole string and drop anything appended earlier, so they must be called first.
 * Values are concatenated without encoding, and the static rewrite sends a finished URL to another
 * base when a system property is set.
 */
package pt.iol.iolservice2.android;

import android.util.Log;

import java.io.Serializable;

@SuppressWarnings("unused")
public class URLService implements Serializable{

    private static final long serialVersionUID = 1L;

    public static final String AGORA = "agora";
    public static final String HOJE = "hoje";

    /**
     * Operator prefixes go between "=" and a value; for example, campoLIKE("titulo", "x") appends
     * "&titulo=LIKE::x".
     */
    public static final String LIKE = "LIKE::";
    public static final String SEARCH = "SEARCH::";

    public static final String NE = "NE::";

    /**
     * Null and empty tests carry no value after the prefix; campo(name, true) appends
     * "&name=EQNULL::".
     */
    public static final String EQNULL = "EQNULL::";
    public static final String NENULL = "NENULL::";
    public static final String NEEMPTY = "NEEMPTY::";

    /**
     * Comparison prefixes used by the data... and campo... methods: dataGE("x") appends
     * "&data=GE::x".
     */
    public static final String GT = "GT::";
    public static final String GE = "GE::";
    public static final String LT = "LT::";
    public static final String LE = "LE::";

    /**
     * System property, read on every call, naming a base (scheme, host and port) to which every service
     * host is sent instead, e.g. a stand-in of the services. Unset, the hosts in the code are used.
     */
    public static final String BASE_PROPERTY = "iol.services.base";

    /**
     * Resource name that setURL() places right after the proxy root.
     */
    private String elementType;

    /**
     * The URL being built; every mutator below reads or replaces it, and getURL returns it as it
     * stands.
     */
    private String URL;

    /**
     * Leaves URL as root + type + "?", ready for query pairs or one of the path methods.
     */
    public URLService(String type){
        this.elementType = type;
        setURL();
    }

    /**
     * Points at one element: for type "noticia" and id "42" the URL ends in
     * "services2/noticia/42".
     */
    public URLService(String elementType, String id) {
        this.elementType = elementType;
        setURL();
        setURLToOneElemento(id);
    }

    /**
     * Delegates with true, so URL is the proxy root without a type; the setTokenURL and setUser...
     * methods then extend it with a path, such as root + "oauth/token".
     */
    public URLService() {
        this(true);
    }

    /**
     * With false nothing is assigned, and URL stays null until a setURL... method runs.
     */
    public URLService(boolean fase){
        if(fase){
            setURL("https://services.media.example/proxy/services2/");
        }
    }

    /**
     * With BASE_PROPERTY set, "https://host/path?q" becomes "<base>/host/path?q", with the characters a URI
     * may not hold (the query values go unencoded) percent-encoded. Unset, or not http(s), url is returned as is.
     */
    public static String rewrite(String url) {
        // A url that already starts with base is returned untouched, so a second call does not
        // nest the base; "(?s)" lets the match span newlines.
        String base = System.getProperty(BASE_PROPERTY);
        if (base == null || base.isEmpty() || url == null || url.startsWith(base) || !url.matches("(?s)https?://.*"))
            return url;
        StringBuilder out = new StringBuilder(base).append('/');
        for (byte b : url.substring(url.indexOf("//") + 2).getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            if (b > 32 && b < 127 && "\"<>\\^`{|}".indexOf(b) < 0) out.append((char) b);
            else out.append('%').append(String.format("%02X", b & 0xff));
        }
        return out.toString();
    }

//------ GET ----------

    public String getURL() {
        // Logs the URL at info level on every call.
        Log.i("URLService", "URL - " + this.URL);
        return this.URL;
    }

    public void setURL(String newURL) {
        this.URL = newURL;
    }

    public void setURL() {
        this.setURL("https://services.media.example/proxy/services2/" + elementType + "?");
    }

    public void setURLToOneElemento (String id) {
        // Call this and the two methods below right after construction: replace swaps every "?",
        // and on the fresh URL the trailing one is the only one.
        this.URL = this.URL.replace("?", "/") + id;
    }

    public void setURLToGetEnum (String field) {
        // For type "noticia" and field "estado" the URL ends in "noticia$estado", leaving no query
        // separator.
        this.URL = this.URL.replace("?", "$") + field;
    }

    public void setURLRelacionados(String field, String value, int depth) {
        // Keeps a "?": field "tag", value "x" and depth 2 give
        // "noticia/relacionadosSearch?tag=x&_relacionados=2", so later "&" pairs still join the
        // query.
        this.URL = this.URL.replace("?", "/relacionadosSearch?") + field + "=" + value + "&_relacionados=" + depth;
    }

    public String getElementType() {
        return elementType;
    }

    public void tipoElemento(String type){
        // Appends type bare after "&", without a key of its own.
        this.URL += "&" + type;
    }

    public void tipoMultimedia(String type){
        // Adds no "&", unlike the other mutators, so it only forms a separate pair straight after
        // the trailing "?".
        this.URL += "tipoMultimedia=" + type;
    }

//===== GERAL =====

    public void contar(){
        URL += "&_contar=true";
    }

    public void ordenar(boolean asc) {
        // Sorts by the data field: ascending appends "&_ordenar=data" and descending appends
        // "&_ordenar=-data".
        if (asc) ordenarAsc("data");
        else     ordenarDesc("data");
    }

    public void ordenar(String field){
        URL += "&_ordenar=" + field;
    }

    public void ordenarAsc(String field){
        URL += "&_ordenar=" + field;
    }

    public void ordenarDesc(String field){
        // A leading "-" marks descending order, as in ordenarPorVisitas.
        URL += "&_ordenar=-" + field;
    }

    public void ordenarPorVisitas(){
        URL += "&_ordenar=-calcPreviousTimeSlot()";
    }

    public void local(String local){
        URL += "&_local=" + local;
    }

    public void primeiro(int primeiro){
        URL += "&_primeiro=" + primeiro;
    }

    public void pagina(int numPagina){
        URL += "&_pagina=" + numPagina;
    }

    public void quantidade(int numero){
        URL += "&_quantidade=" + numero;
    }

    public void quantidadeTodos(){
        // Sends -1 as the quantity, the value this class uses to ask for all results.
        URL += "&_quantidade=-1";
    }

    public void tag(String tag){
        URL += "&_tag=" + tag;
    }

    public void tags(String[] tags){
        // Joins the tags with "--": {"a","b","c"} gives "&_tags=a--b--c". An empty array throws
        // ArrayIndexOutOfBoundsException on tags[0].
        String tagString = tags[0];
        for (int i = 1; i < tags.length; i++) {
            tagString+= ("--" + tags[i]);
        }

        URL+= "&_tags=" + tagString;
    }

    public void ctag(String ctag){
        URL += "&_ctag=" + ctag;
    }

    public void ctagEsp(String ctag){
        // Starts the query with "?" instead of "&", for a URL that has no "?" yet, such as the one
        // set by setURLUltimas.
        URL += "?_ctag=" + ctag;
    }

    public void ctags(String[] ctags){
        // Uses the same "--" joining as tags and fails the same way on an empty array.
        String tagString = ctags[0];
        for(int i = 1; i < ctags.length; i++){
            tagString+=("--" + ctags[i]);
        }
        URL+="&_ctags=" + tagString;
    }

    public void setTimeLineId(String timeLineId){
        // Like ctagEsp, this opens the query with "?".
        URL += "?timelineId=" + timeLineId;
    }

    public void operador(String operador){
        URL += "&_operador=" + operador;
    }

    public void coperador(String coperador){
        URL += "&_coperador=" + coperador;
    }

    public void agrupar(String agrupar){
        URL += "&_agrupar=" + agrupar;
    }

    public void data(String everything) {
        URL += "&data=" + everything;
    }

//----- DATA ---------

    public void dataGT(String date) {
        URL += "&data=" + GT + date;
    }

    public void dataLT(String date){
        URL += "&data=" + LT + date;
    }

    public void dataLE(String date){
        URL += "&data=" + LE + date;
    }

    public void dataGE(String date){
        URL += "&data=" + GE + date;
    }

    public void dataGT(int numDays) {
        URL += "&data=" + GT + numDays;
    }

    public void dataLT(int numDays){
        URL += "&data=" + LT + numDays;
    }

    public void dataLE(int numDays){
        URL += "&data=" + LE + numDays;
    }

    public void dataGE(int numDays){
        URL += "&data=" + GE + numDays;
    }

    public static String dataMiliseconds(long time){
        // Wraps epoch milliseconds for the comparison methods: dataLT(dataMiliseconds(1000))
        // appends "&data=LT::Date(1000)", the same form setURLUltimasOld writes directly.
        return "Date(" + time + ")";
    }

//----- OUTRAS VARIAVEIS ---------

    private String getCampo(String campo) {
        // Shared "&name=" head used by the campo... methods.
        return "&" + campo + "=";
    }

    public void campo(String campo, String type) {
        URL += getCampo(campo) + type;
    }

    public void campo(String campo, boolean eqNull){
        URL += getCampo(campo);

        if(eqNull) URL += EQNULL;
        else       URL += NENULL;
    }

    public void campoNEVazio(String campo){
        URL += getCampo(campo)+ NEEMPTY;
    }

    public void campoNEValue(String campo, int value){
        URL += getCampo(campo) + NE + value;
    }

    public void campoNEValue(String campo, String value){
        URL += getCampo(campo) + NE + value;
    }

    public void campoLIKE(String campo, String value){
        URL += getCampo(campo) + LIKE + value;
    }

    public void campoSEARCH(String campo, String value){
        URL += getCampo(campo) + SEARCH + value;
    }


    public void atualizar(String atualizar){
        URL += "&_atualizar=" + atualizar;
    }

    public void ignorar(String ignorar){
        URL += "&_ignorar=" + ignorar;
    }

    public void ignorar(String[] ignorar){
        // Repeats the key for each element, as in "&_ignorar=a&_ignorar=b", instead of joining the
        // values the way tags does.
        for(String campo: ignorar){
            URL += "&_ignorar=" + campo;
        }
    }

    public void considerar(String considerar){
        URL += "&_considerar=" + considerar;
    }

    public void considerar(String[] considerar){
        for(String campo: considerar){
            URL += "&_considerar=" + campo;
        }
    }

    private void user(String user){
        URL += "&_username=" + user;
    }

    private void password(String password){
        URL += "&_password=" + password;
    }


//=========== SERVICES2 FOR OTHER SERVICES =============

    public void registerAWSToken(String token) {
        // Replaces the URL with the notification endpoint, discarding whatever was built, then
        // adds the three pairs after its "?".
        URL = "https://externalservices.media.example/notification-service/v1/subscribe?";
        campo("platform", "ANDROID");
        campo("host", "TVI24");
        campo("token", token);
    }

    public void setTokenURL() {
        // These path methods extend the bare root from URLService(), which ends in "/"; on a
        // "type?" URL the path would land inside the query.
        URL += "oauth/token";
    }

    public void setUserURL() {
        URL += "me/getdetails";
    }

    public void setUserLogout() {
        URL += "me/logout";
    }

    public void setUserRegister() {
        URL += "me/register";
    }

    public void setUserUpdate() {
        URL += "me/updateprofile";
    }

    public void setUserSocial() {
        URL += "me/social";
    }

    public void setUserDeleteFoto() {
        URL += "me/deleteavatar";
    }

    public void setURLDireitos(){
        // From here on, each method overwrites the whole URL with a fixed endpoint.
        URL = "https://radius1.media.example/rights?";
    }

    public void ultimasSondagens(){
        setURL("https://services.media.example/tvi24/ultimassondagens");
    }

    public void setURLPopulares(){
        URL="https://services.media.example/authFeeds/tops/populares?projecto=TVI24&contentType=artigo";
    }

    public void setURLPopularesVideo(){
        URL="https://services.media.example/authFeeds/tops/populares?projecto=TVI24&contentType=video";
    }

    public void setOnliveURL(){
        URL="https://services.media.example/onLive/getLivesByProject?project=TVI24";
    }

    public void setURLUltimas() {
        URL="https://services.media.example/tvi24/ultimas";
    }

    public void setURLUltimasOld(String date){
        // Wraps date in Date(...) behind the LT:: prefix and limits the result to 15 items.
        URL = "https://services.media.example/tvi24/ultimas?data=LT::Date("+ date + ")&_quantidade=15";
    }

    public void setURLSeccoes(String name){
        URL="https://services.media.example/tvi24/seccoes?_tag=" + name;
    }

    public void setURLSeccoesOld(String name, String date){
        URL = "https://services.media.example/tvi24/seccoes?_tag=" + name + "&data=LT::Date("+ date + ")&_quantidade=15";
    }

    public void setURLWMSToken(String tokenId){
        URL = "https://services.media.example/matrix?userId=" + tokenId;
    }

    public void setURLSmartTopEncoded(String path) {
        URL="https://services.media.example/smartTopEncoded?token=" + path;
    }

    public void setURLAppControl(String versionNr) {
        URL="https://services.media.example/authFeeds/public/appControl?app=TVI24&os=Android&version=" + versionNr;
    }
}
