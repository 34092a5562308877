/*
 * Holds one timeline entry. It has an identity (the inherited id plus id2 and timelineId), an
 * objectType string, several text fields, two keyword lists and optional attachments: an Artigo,
 * Galeria, Personalidade, a single Video, a Sondagem poll or a list of Multimedias. Every member
 * is a plain getter and setter pair with no checks or derived values, so any mix of attachments
 * may be set and any of them may be null. Setters store the given objects and lists by reference,
 * so later changes made by the caller show through the getters.
 */
package pt.iol.iolservice2.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimeLine extends ItemBase implements Serializable {

    private Artigo artigo;

    private Galeria galeria;

    private Personalidade personalidade;

    private String id2;

    private String timelineId;

    private String objectType;

    /**
     * Stored exactly as given; unlike Video.setTexto, no HTML conversion happens here, and
     * textoOriginal is a separate field that is never derived from texto.
     */
    private String texto;

    private String textoOriginal;

    private String fonte;

    private List<String> palavrasChave;

    private List<String> palavrasChaveControlo;

    /**
     * A single Video attachment, separate from the multimedias list; setting one has no effect on
     * the other.
     */
    private Video multimedia;
    
    private Sondagem sondagem;

    /**
     * Declared as ArrayList rather than List, so setMultimedias accepts only an ArrayList.
     */
    private ArrayList<Multimedias> multimedias;

    /**
     * Twitter and YouTube text are kept in their own fields, each set apart from texto.
     */
    private String textoTwitter;

    private String textoYoutube;

    public String getId2() {
        return id2;
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }

    public String getTimelineId() {
        return timelineId;
    }

    public void setTimelineId(String timelineId) {
        this.timelineId = timelineId;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getTextoOriginal() {
        return textoOriginal;
    }

    public void setTextoOriginal(String textoOriginal) {
        this.textoOriginal = textoOriginal;
    }

    public String getFonte() {
        return fonte;
    }

    public void setFonte(String fonte) {
        this.fonte = fonte;
    }

    public List<String> getPalavrasChave() {
        return palavrasChave;
    }

    public void setPalavrasChave(List<String> palavrasChave) {
        this.palavrasChave = palavrasChave;
    }

    public List<String> getPalavrasChaveControlo() {
        return palavrasChaveControlo;
    }

    public void setPalavrasChaveControlo(List<String> palavrasChaveControlo) {
        this.palavrasChaveControlo = palavrasChaveControlo;
    }

    public Artigo getArtigo() {
        return artigo;
    }

    public void setArtigo(Artigo artigo) {
        this.artigo = artigo;
    }

    public Galeria getGaleria() {
        return galeria;
    }

    public void setGaleria(Galeria galeria) {
        this.galeria = galeria;
    }

    public Personalidade getPersonalidade() {
        return personalidade;
    }

    public void setPersonalidade(Personalidade personalidade) {
        this.personalidade = personalidade;
    }

    public ArrayList<Multimedias> getMultimedias() {
        return multimedias;
    }

    public void setMultimedias(ArrayList<Multimedias> multimedias) {
        this.multimedias = multimedias;
    }

    public Video getMultimedia() {
        return multimedia;
    }

    public void setMultimedia(Video multimedia) {
        this.multimedia = multimedia;
    }

    public String getTextoTwitter() {
        return textoTwitter;
    }

    public void setTextoTwitter(String textoTwitter) {
        this.textoTwitter = textoTwitter;
    }

    public String getTextoYoutube() {
        return textoYoutube;
    }

    public void setTextoYoutube(String textoYoutube) {
        this.textoYoutube = textoYoutube;
    }

	public Sondagem getSondagem() {
		return sondagem;
	}

	public void setSondagem(Sondagem sondagem) {
		this.sondagem = sondagem;
	}
    
}
