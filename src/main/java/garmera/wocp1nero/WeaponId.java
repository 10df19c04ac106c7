/*
 * The fixed set of weapons this compat arbitrates, each carrying a lowercase key. The constant
 * names also serve as reflective field names on Cataclysm's ModItems in P1neroWeaponGate.
 */
package garmera.wocp1nero;

public enum WeaponId {
    ASTRAPE("astrape"),
    CERAUNUS("ceraunus"),
    CURSED_BOW("cursed_bow"),
    GAUNTLET_OF_GUARD("gauntlet_of_guard"),
    INFERNAL_FORGE("infernal_forge"),
    SOUL_RENDER("soul_render"),
    THE_ANNIHILATOR("the_annihilator"),
    THE_INCINERATOR("the_incinerator"),
    TIDAL_CLAWS("tidal_claws"),
    WRATH_OF_THE_DESERT("wrath_of_the_desert");

    private final String key;

    WeaponId(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }
}
