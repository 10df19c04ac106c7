/*
 * Checks P1neroWeaponGate.shouldReject with only ceraunus at WOC. Null, an object that is not a
 * stack, an unregistered item and a weapon left at P1nero all pass; only the ceraunus stack is
 * rejected.
 */
package garmera.wocp1nero.bootstrap;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumMap;

import com.github.L_Ender.cataclysm.init.ModItems;
import garmera.wocp1nero.Source;
import garmera.wocp1nero.WeaponId;
import garmera.wocp1nero.config.SelectionSnapshot;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class P1neroWeaponGateTest {
    @Test
    void rejectsOnlyTheStackOfAWeaponChosenAsWoc() {
        EnumMap<WeaponId, Source> values = new EnumMap<>(WeaponId.class);
        values.put(WeaponId.CERAUNUS, Source.WOC_REMASTERED);
        // Weapons absent from the map count as P1nero, as the astrape check below shows.
        SelectionSnapshot snapshot = new SelectionSnapshot(values);

        assertFalse(P1neroWeaponGate.shouldReject(null, snapshot));
        // shouldReject takes any object, and one that is not an item stack must be let through.
        assertFalse(P1neroWeaponGate.shouldReject("no Item getter", snapshot));
        assertFalse(P1neroWeaponGate.shouldReject(new ItemStack(new Item()), snapshot));
        assertTrue(P1neroWeaponGate.shouldReject(new ItemStack(ModItems.CERAUNUS.get()), snapshot));
        assertFalse(P1neroWeaponGate.shouldReject(new ItemStack(ModItems.ASTRAPE.get()), snapshot));
    }
}
