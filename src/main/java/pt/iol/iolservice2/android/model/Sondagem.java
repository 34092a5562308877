/*
 * Holds a poll: its flags (active, accepting new answers, login required, one vote per day), its
 * text, its keywords and its list of Opcoes. The two date fields are kept as formatted strings.
 * setDataModificacao and setDataFim take milliseconds and format them with the sdf formatter
 * inherited through ItemBase, and the getters return that text. There is no way to set these dates
 * from a string or to read them back as numbers.
 */
package pt.iol.iolservice2.android.model;

import java.util.Date;
import java.util.List;

public class Sondagem extends ItemBase {

    private static final long serialVersionUID = 1L;
    private boolean isActivo;
    private boolean isAceitarNovasRespostas;
    private boolean isRequerLogin;
    private boolean isVotarUmaVezDia;
    /**
     * A single control keyword kept apart from the palavrasChaveControlo list; neither setter
     * touches the other field.
     */
    private String palavraChaveControlo;
    private List<String> palavrasChaveControlo;
    private List<Opcoes> opcoes;
    private String mostrarResultados;
    private String texto;
    private String palavrasChave;
    private String dataModificacao;
    private String dataFim;


    public List<Opcoes> getOpcoes() {
        return opcoes;
    }

    public void setOpcoes(List<Opcoes> opcoes) {
        this.opcoes = opcoes;
    }

    public boolean isActivo() {
        return isActivo;
    }

    public void setActivo(boolean isActivo) {
        this.isActivo = isActivo;
    }

    public boolean isAceitarNovasRespostas() {
        return isAceitarNovasRespostas;
    }

    public void setAceitarNovasRespostas(boolean isAceitarNovasRespostas) {
        this.isAceitarNovasRespostas = isAceitarNovasRespostas;
    }

    public boolean isRequerLogin() {
        return isRequerLogin;
    }

    public void setRequerLogin(boolean isRequerLogin) {
        this.isRequerLogin = isRequerLogin;
    }

    public boolean isVotarUmaVezDia() {
        return isVotarUmaVezDia;
    }

    public void setVotarUmaVezDia(boolean isVotarUmaVezDia) {
        this.isVotarUmaVezDia = isVotarUmaVezDia;
    }

    public String getMostrarResultados() {
        return mostrarResultados;
    }

    public void setMostrarResultados(String mostrarResultados) {
        this.mostrarResultados = mostrarResultados;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getPalavrasChave() {
        return palavrasChave;
    }

    public void setPalavrasChave(String palavrasChave) {
        this.palavrasChave = palavrasChave;
    }

    public String getPalavraChaveControlo() {
        return palavraChaveControlo;
    }

    public void setPalavraChaveControlo(String palavraChaveControlo) {
        this.palavraChaveControlo = palavraChaveControlo;
    }

    public List<String> getPalavrasChaveControlo() {
        return palavrasChaveControlo;
    }

    public void setPalavrasChaveControlo(List<String> palavrasChaveControlo) {
        this.palavrasChaveControlo = palavrasChaveControlo;
    }

    public String getDataModificacao() {
        return dataModificacao;
    }

    public void setDataModificacao(long date) {
        // Zero is treated as "no date": the call is ignored and any earlier value stays, so a
        // non-zero date followed by a call with 0 keeps the first formatted text.
        if(date != 0){
            Date data = new Date(date);
            this.dataModificacao = sdf.format(data);
        }
    }

    public String getDataFim() {
        return dataFim;
    }

    public void setDataFim(long date) {
        // Same rule as setDataModificacao: 0 leaves dataFim unchanged, which is null until a
        // non-zero value is set.
        if(date != 0){
            Date data = new Date(date);
            this.dataFim = sdf.format(data);
        }
    }
}
