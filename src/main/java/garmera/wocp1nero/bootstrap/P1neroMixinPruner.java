/*
 * Maps each weapon to P1nero mixin class names, split into common and client sets. It removes from
 * a mixin config's lists the names of every weapon whose snapshot source is WOC Remastered. prune
 * compares list sizes before and after removal to report how many entries went.
 */
package garmera.wocp1nero.bootstrap;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import garmera.wocp1nero.Source;
import garmera.wocp1nero.WeaponId;
import garmera.wocp1nero.config.SelectionSnapshot;

public final class P1neroMixinPruner {
    /**
     * CURSED_BOW, THE_INCINERATOR and WRATH_OF_THE_DESERT have no common entry, so only their
     * client mixins are ever removed.
     */
    private static final EnumMap<WeaponId, List<String>> COMMON = new EnumMap<>(WeaponId.class);
    /**
     * Holds an entry for all ten weapons; CERAUNUS maps to two names and TIDAL_CLAWS to three.
     */
    private static final EnumMap<WeaponId, List<String>> CLIENT = new EnumMap<>(WeaponId.class);

    static {
        COMMON.put(WeaponId.ASTRAPE, List.of("AstrapeMixin"));
        COMMON.put(WeaponId.CERAUNUS, List.of("CeraunusMixin"));
        COMMON.put(WeaponId.GAUNTLET_OF_GUARD, List.of("GauntletOfGuardMixin"));
        COMMON.put(WeaponId.INFERNAL_FORGE, List.of("InfernalForgeMixin"));
        COMMON.put(WeaponId.SOUL_RENDER, List.of("Soul_RenderMixin"));
        COMMON.put(WeaponId.THE_ANNIHILATOR, List.of("TheAnnihilatorMixin"));
        COMMON.put(WeaponId.TIDAL_CLAWS, List.of("TidalClawsMixin"));

        CLIENT.put(WeaponId.ASTRAPE, List.of("weapon_desc.AstrapeClientMixin"));
        CLIENT.put(WeaponId.CERAUNUS, List.of("weapon_desc.CeraunusClientMixin", "Player_Ceraunus_RendererMixin"));
        CLIENT.put(WeaponId.CURSED_BOW, List.of("CursedBowClientMixin"));
        CLIENT.put(WeaponId.GAUNTLET_OF_GUARD, List.of("weapon_desc.GauntletOfGuardClientMixin"));
        CLIENT.put(WeaponId.INFERNAL_FORGE, List.of("weapon_desc.InfernalForgeClientMixin"));
        CLIENT.put(WeaponId.SOUL_RENDER, List.of("weapon_desc.Soul_RenderClientMixin"));
        CLIENT.put(WeaponId.THE_ANNIHILATOR, List.of("weapon_desc.TheAnnihilatorClientMixin"));
        CLIENT.put(WeaponId.THE_INCINERATOR, List.of("weapon_desc.TheIncineratorClientMixin"));
        CLIENT.put(WeaponId.TIDAL_CLAWS, List.of("weapon_desc.TidalClawClientMixin", "TidalHookRendererMixin", "TidalTentacleRendererMixin"));
        CLIENT.put(WeaponId.WRATH_OF_THE_DESERT, List.of("weapon_desc.Wrath_of_the_desertClientMixin"));
    }

    private P1neroMixinPruner() { }

    public static Set<String> commonFor(SelectionSnapshot snapshot) {
        return selected(snapshot, COMMON);
    }

    public static Set<String> clientFor(SelectionSnapshot snapshot) {
        return selected(snapshot, CLIENT);
    }

    /**
     * Walks the weapons in enum order and unions the lists of those selected for WOC.
     * LinkedHashSet drops repeats and keeps that order, and a weapon with no entry in the map
     * contributes nothing.
     */
    private static Set<String> selected(SelectionSnapshot snapshot, EnumMap<WeaponId, List<String>> map) {
        Set<String> selected = new LinkedHashSet<>();
        for (WeaponId weapon : WeaponId.values()) {
            if (snapshot.sourceFor(weapon) == Source.WOC_REMASTERED) {
                List<String> mixins = map.get(weapon);
                if (mixins != null) selected.addAll(mixins);
            }
        }
        return selected;
    }

    /**
     * Example: with only TIDAL_CLAWS on WOC, the common list loses TidalClawsMixin and the client
     * list loses its three names, giving 4 when all four are present. Absent names are not
     * counted, and removeAll drops every repeat of a name, each of which is counted.
     */
    public static int prune(List<String> common, List<String> client, SelectionSnapshot snapshot) {
        int before = size(common) + size(client);
        if (common != null) common.removeAll(commonFor(snapshot));
        if (client != null) client.removeAll(clientFor(snapshot));
        int after = size(common) + size(client);
        return before - after;
    }

    private static int size(List<String> list) {
        return list == null ? 0 : list.size();
    }
}
