/*
 * Fixed set of app screens, each with a display label stored through setLabel in its constructor.
 * The label is package-visible and setLabel is public, so a change affects every user of that
 * constant.
 */
package pt.iol.tvi24.android.analytics;

public enum Screen {

    HOME ("Home"),
    ULTIMAS ("Últimas"),
    MAISLIDAS("Mais Lidas"),
    DIRETO("Direto"),
    DESTAQUE("Destaque"),
    AOMINUTO("Ao Minuto"),
    EUVI("Eu Vi"),
    EUVICAMERA("Eu Vi - Camera"),
    EUVIGALERIA("Eu Vi - Galeria"),
    EUVISUBMIT("Eu Vi - Submit"),
    DIARIO("Diário"),
    GUIATV("GuiaTV"),
    VIDEOS ("Videos"),
    OPINIAO("Opinião"),
    OPINIAOULTIMAS("Opinião Últimas"),
    OPINIAOCOMENTADORES("Opinião Comentadores"),
    FICHATECNICA("Ficha Tecnica"),
    PESQUISA("Pesquisa"),
    DOSSIERS("Dossiers");

    Screen(String label){
        setLabel(label);
    }

    String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
