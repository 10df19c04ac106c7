/*
 * Holds a fixed choice per weapon. The constructor copies the given map and fills any missing
 * weapon with Source.P1NERO, so sourceFor returns a value for every WeaponId; isWoc is true only
 * for Source.WOC_REMASTERED.
 */
package garmera.wocp1nero.config;

import java.util.EnumMap;

import garmera.wocp1nero.Source;
import garmera.wocp1nero.WeaponId;

public final class SelectionSnapshot {
    private final EnumMap<WeaponId, Source> values = new EnumMap<>(WeaponId.class);

    public SelectionSnapshot(EnumMap<WeaponId, Source> values) {
        for (WeaponId weapon : WeaponId.values()) {
            this.values.put(weapon, values.getOrDefault(weapon, Source.P1NERO));
        }
    }

    public Source sourceFor(WeaponId weapon) {
        return values.get(weapon);
    }

    public boolean isWoc(WeaponId weapon) {
        return sourceFor(weapon) == Source.WOC_REMASTERED;
    }
}
