/*
 * Holds a user profile: identity and login type, contact and address data, consent flags and photo
 * references. The birth date is kept in two forms, as milliseconds in longDate and as Portuguese
 * text in dataNascimento. setLongDate is the only setter that fills both. The static methods
 * generateNovaData and getTimeInMiliseconds convert between the two forms with one shared "dd MMMM
 * yyyy" formatter. Gender text is normalised to the Sexo enum by setSexo(String), and
 * getSexoString turns it back into a one-letter code.
 */
package pt.iol.iolservice2.android.model;

import java.io.Serializable;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class User implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String nome;
    private String email;
    private String password;
    private long longDate;
    private String dataNascimento;
    /**
     * One static formatter shared by every User and by both conversion methods; MMMM with the
     * Portuguese locale writes full Portuguese month names.
     */
    private static SimpleDateFormat sdfdata = new SimpleDateFormat("dd MMMM yyyy", new Locale("PT"));
    private Sexo sexo;
    private String fotoUrl;
    private String fotoFileUrl;
    private String morada;
    private String localidade;
    private String codigopostal;
    private String pais;
    /**
     * Newsletter consent is true for a new User; the marketing and conditions flags start false.
     */
    private boolean newsletter = true;
    private boolean marketingMCM;
    private boolean marketingOutros;
    private boolean condicoes;
    private String telemovel;
    private String telefone;
    private TipoLogin tipoLogin;

    //indica se a foto foi alterada
    private boolean alterouFoto;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getLongDate() {
        return longDate;
    }

    public void setLongDate(long longDate) {
        this.longDate = longDate;
        // Keeps the text in step with the milliseconds; setDataNascimento, by contrast, replaces
        // only the text and leaves longDate as it was.
        this.dataNascimento = User.generateNovaData(longDate);
    }

    public String getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(String dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    /**
     * Formats the value as a java.sql.Date, a subclass of java.util.Date, then upper-cases the
     * character at index 3. That is the first letter of the month, after the two-digit day and a
     * space, so "05 março" becomes "05 Março".
     */
    public static String generateNovaData(long data) {
        Date date = new Date(data);
        String str = User.sdfdata.format(date);
        //Coloca em maiúscula a primeira letra do mês
        return str.substring(0, 3) + str.substring(3, 4).toUpperCase(new Locale("PT")) + str.subSequence(4, str.length());
    }

    /**
     * The inverse of generateNovaData, using the same pattern. Text that doesn't match prints the
     * stack trace and returns 0, so a result of 0 also stands for unparseable input.
     */
    public static long getTimeInMiliseconds(String dataString) {
        try {
            java.util.Date data = User.sdfdata.parse(dataString);
            return data.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public Sexo getSexo() {
        return sexo;
    }

    public void setSexo(Sexo sexo) {
        this.sexo = sexo;
    }

    /**
     * Lower-cases with the Portuguese locale, then matches exact strings. "male", "0", "m" and
     * "masculino" give MASCULINO; "female", "1", "f" and "feminino" give FEMININO. Null or
     * anything else, such as "masc" or " m" with a space, gives OUTRO.
     */
    public void setSexo(String sexo) {
        if (sexo == null) {
            this.sexo = Sexo.OUTRO;
            return;
        }
        String aux = sexo.toLowerCase(new Locale("pt"));
        if (aux.equals("male") || aux.equals("0") || aux.equals("m") || aux.equals("masculino")) {
            this.sexo = Sexo.MASCULINO;
        } else if (aux.equals("female") || aux.equals("1") || aux.equals("f") || aux.equals("feminino")) {
            this.sexo = Sexo.FEMININO;
        } else {
            this.sexo = Sexo.OUTRO;
        }
    }

    /**
     * Maps MASCULINO to "M", FEMININO to "F" and OUTRO to "O"; sexo must be set first, because a
     * null sexo makes the first equals call throw.
     */
    public String getSexoString() {
        if (sexo.equals(Sexo.MASCULINO)) {
            return "M";
        } else if (sexo.equals(Sexo.FEMININO)) {
            return "F";
        }
        return "O";
    }

    public String getFotoUrl() {
        return fotoUrl;
    }

    public void setFotoUrl(String fotoUrl) {
        this.fotoUrl = fotoUrl;
    }

    /**
     * Checks only for null, so an empty string counts as an existing photo URL; fotoFileExists
     * follows the same rule.
     */
    public boolean fotoUrlExists() {
        return fotoUrl != null;
    }

    public String getFotoFileUrl() {
        return fotoFileUrl;
    }

    public void setFotoFileUrl(String fotoFileUrl) {
        this.fotoFileUrl = fotoFileUrl;
    }

    public boolean fotoFileExists() {
        return fotoFileUrl != null;
    }

    public String getMorada() {
        return morada;
    }

    public void setMorada(String morada) {
        this.morada = morada;
    }

    public String getCodigopostal() {
        return codigopostal;
    }

    public void setCodigopostal(String codigopostal) {
        // Null clears the postcode, and a value longer than one character replaces it. An empty or
        // one-character string is ignored and the previous value stays, so "" after a full code
        // keeps the full code.
        if (codigopostal == null) {
            this.codigopostal = null;
        } else if (codigopostal.length() > 1) {
            this.codigopostal = codigopostal;
        }
    }

    public String getLocalidade() {
        return localidade;
    }

    public void setLocalidade(String localidade) {
        this.localidade = localidade;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getTelemovel() {
        return telemovel;
    }

    public void setTelemovel(String telemovel) {
        this.telemovel = telemovel;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public boolean hasNewsletter() {
        return newsletter;
    }

    public void setNewsletter(boolean newsletter) {
        this.newsletter = newsletter;
    }

    public boolean hasMarketingMCM() {
        return marketingMCM;
    }

    public void setMarketingMCM(boolean marketingMCM) {
        this.marketingMCM = marketingMCM;
    }

    public boolean hasMarketingOutros() {
        return marketingOutros;
    }

    public void setMarketingOutros(boolean marketingOutros) {
        this.marketingOutros = marketingOutros;
    }

    public boolean isCondicoes() {
        return condicoes;
    }

    public void setCondicoes(boolean condicoes) {
        this.condicoes = condicoes;
    }

    public TipoLogin getTipoLogin() {
        return tipoLogin;
    }

    public void setTipoLogin(TipoLogin tipoLogin) {
        this.tipoLogin = tipoLogin;
    }

    public boolean isAlterouFoto() {
        return alterouFoto;
    }

    public void setAlterouFoto(boolean alterouFoto) {
        this.alterouFoto = alterouFoto;
    }

    public enum Sexo {
        MASCULINO,
        FEMININO,
        OUTRO;
    }

    public enum TipoLogin {
        IOL,
        FACEBOOK,
        GOOGLEPLUS;
    }
}
