/*
 * Declares the Forge config spec with one enum entry per WeaponId under a "weapons" section. Each
 * entry is keyed by weapon.key() and defaults to Source.P1NERO, and VALUES keeps each entry's
 * handle by weapon.
 */
package garmera.wocp1nero.config;

import java.util.EnumMap;

import garmera.wocp1nero.Source;
import garmera.wocp1nero.WeaponId;

import net.minecraftforge.common.ForgeConfigSpec;

public final class CompatConfig {
    public static final ForgeConfigSpec SPEC;
    public static final EnumMap<WeaponId, ForgeConfigSpec.EnumValue<Source>> VALUES = new EnumMap<>(WeaponId.class);

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.push("weapons");
        for (WeaponId weapon : WeaponId.values()) {
            VALUES.put(weapon, builder
                    .comment("Which compatibility implementation wins for " + weapon.key())
                    .defineEnum(weapon.key(), Source.P1NERO));
        }
        builder.pop();
        SPEC = builder.build();
    }

    private CompatConfig() {
    }
}
