// Stand-in for Cataclysm's ModItems: the registered weapons that P1nero's mod takes over.
package com.github.L_Ender.cataclysm.init;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    /**
     * Each entry already holds a new Item, so get() works at once, unlike Forge's RegistryObject,
     * which throws before registration.
     */
    public static final RegistryObject<Item> ASTRAPE = new RegistryObject<>(new Item());
    public static final RegistryObject<Item> CERAUNUS = new RegistryObject<>(new Item());
    public static final RegistryObject<Item> GAUNTLET_OF_GUARD = new RegistryObject<>(new Item());
    public static final RegistryObject<Item> INFERNAL_FORGE = new RegistryObject<>(new Item());
    public static final RegistryObject<Item> SOUL_RENDER = new RegistryObject<>(new Item());
    public static final RegistryObject<Item> THE_ANNIHILATOR = new RegistryObject<>(new Item());
    public static final RegistryObject<Item> THE_INCINERATOR = new RegistryObject<>(new Item());
    public static final RegistryObject<Item> TIDAL_CLAWS = new RegistryObject<>(new Item());
    public static final RegistryObject<Item> WRATH_OF_THE_DESERT = new RegistryObject<>(new Item());

    private ModItems() {
    }
}
