package pt.iol.tvi24.android.ui.fragments.dossiers.helpers;

/**
 * Lista de tipo de views para o bloco de artigo
 */
public enum DossierViewTypes {
    /**
     * Ids are what GetValue matches against. ERROR doubles as the result for any id not listed
     * here.
     */
    ERROR(0),
    ARTIGO_MAIS_CAPA(1),
    ARTIGO_SIMPLES(2),
    ARTIGO_OPINIAO(3);


    int id;

    private DossierViewTypes(int id) {
        this.id = id;
    }

    /**
     * @return Integer representando o tipo de view
     */
    public int GetID() {

        return this.id;
    }

    /**
     * @return Se o DossierViewTypes é ERROR.
     */
    public boolean IsEmpty() {

        return this.equals(DossierViewTypes.ERROR);
    }

    /**
     * @param id Integer a ser comparado
     * @return Se os id represetados pelo DossierViewTypes e o id passado forem iguais
     */
    public boolean Compare(int id) {

        return this.id == id;
    }

    /**
     * Devolve o DossierViewTypes que corresponde a um id.
     * @param id Integer a ser comparado
     * @return O correspondente ao ID passado, ou ERROR se nenhum corresponder
     */
    public static DossierViewTypes GetValue(int id) {

        // Linear scan over all constants. An id with no match, such as 7 or -1, yields ERROR
        // rather than null.
        DossierViewTypes[] types = DossierViewTypes.values();
        for (int i = 0; i < types.length; i++) {
            if (types[i].Compare(id))
                return types[i];
        }

        return ERROR;
    }

}
