// Stand-in for P1nero's PECPlayer: only the weapon check that the mod's mixin gates.
package com.p1nero.p1nero_ec.capability;

import java.util.stream.Stream;

import com.github.L_Ender.cataclysm.init.ModItems;

import net.minecraft.world.item.ItemStack;

public class PECPlayer {
    /**
     * True for the Cataclysm weapons that P1nero's mod supports.
     */
    public static boolean isValidWeapon(ItemStack stack) {
        return Stream.of(ModItems.ASTRAPE, ModItems.CERAUNUS, ModItems.GAUNTLET_OF_GUARD, ModItems.INFERNAL_FORGE,
                        ModItems.SOUL_RENDER, ModItems.THE_ANNIHILATOR, ModItems.THE_INCINERATOR, ModItems.TIDAL_CLAWS,
                        ModItems.WRATH_OF_THE_DESERT)
                .anyMatch(weapon -> weapon.get() == stack.getItem());
    }
}
