/*
 * Defines a fixed set of modes, each carrying a type code, a length and a lowercase name, and maps
 * a name string back to its constant. AMRDEFAULT is the fallback for anything unrecognised.
 */
package app.audio.amr;

public enum AmrMode {
    AMR475(4, 13, "amr475"),
    AMR515(12, 14, "amr515"),
    AMR590(20, 16, "amr59"),
    AMR670(28, 18, "amr67"),
    AMR740(36, 20, "amr74"),
    AMR795(44, 21, "amr795"),
    AMR102(52, 27, "amr102"),
    AMR122(60, 32, "amr122"),
    AMRDEFAULT(64, 0, "default");

    public int length;
    public int type;
    public String name;

    /**
     * Arguments arrive as type then length, which is the reverse of the field declaration order;
     * AMRDEFAULT has length 0.
     */
    private AmrMode(int type, int length, String name) {
        this.type = type;
        this.length = length;
        this.name = name;
    }

    /**
     * Matching is exact and case-sensitive. Null or any unmatched string yields AMRDEFAULT rather
     * than an exception. For example, "AMR475" and "amr590" both fall through, because AMR590's
     * name is "amr59".
     */
    public static AmrMode valueOfName(String amr) {
        if ("amr475".equals(amr)) {
            return AMR475;
        }
        if ("amr515".equals(amr)) {
            return AMR515;
        }
        if ("amr59".equals(amr)) {
            return AMR590;
        }
        if ("amr67".equals(amr)) {
            return AMR670;
        }
        if ("amr74".equals(amr)) {
            return AMR740;
        }
        if ("amr795".equals(amr)) {
            return AMR795;
        }
        if ("amr102".equals(amr)) {
            return AMR102;
        }
        if ("amr122".equals(amr)) {
            return AMR122;
        }
        return AMRDEFAULT;
    }
}
