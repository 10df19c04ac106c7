/*
 * Decides whether an item stack holds one of the Cataclysm weapons that the snapshot assigns to
 * WOC; shouldReject answers true only then. The stack's item is read through a reflective
 * no-argument getter returning net.minecraft.world.item.Item, cached per stack class. That item is
 * then looked up in an identity map from registered item instances to WeaponId, built once on
 * first use from ModItems fields. Reflection failures surface as LinkageError.
 */
package garmera.wocp1nero.bootstrap;

import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import garmera.wocp1nero.WeaponId;
import garmera.wocp1nero.config.SelectionSnapshot;

public final class P1neroWeaponGate {
    /**
     * CURSED_BOW is left out, so its stacks are never rejected here. Each constant's name must
     * match a public static field on ModItems.
     */
    private static final WeaponId[] P1_GLOBAL_WEAPONS = {
            WeaponId.CERAUNUS,
            WeaponId.INFERNAL_FORGE,
            WeaponId.GAUNTLET_OF_GUARD,
            WeaponId.THE_ANNIHILATOR,
            WeaponId.THE_INCINERATOR,
            WeaponId.SOUL_RENDER,
            WeaponId.ASTRAPE,
            WeaponId.WRATH_OF_THE_DESERT,
            WeaponId.TIDAL_CLAWS
    };

    /**
     * Per stack class, holds the found getter or the MISSING sentinel, because ConcurrentHashMap
     * cannot store null values.
     */
    private static final Map<Class<?>, Method> STACK_ITEM_ACCESSORS = new ConcurrentHashMap<>();
    /**
     * Volatile so that the double-checked lazy initialisation in items() publishes a fully built
     * map.
     */
    private static volatile Map<Object, WeaponId> itemToWeapon;

    private P1neroWeaponGate() {
    }

    /**
     * Null stacks and unrecognised items give false; a recognised weapon is rejected only when the
     * snapshot marks it WOC.
     */
    public static boolean shouldReject(Object itemStack, SelectionSnapshot snapshot) {
        if (itemStack == null) return false;
        WeaponId weapon = weaponFor(itemStack);
        return weapon != null && snapshot.isWoc(weapon);
    }

    private static WeaponId weaponFor(Object itemStack) {
        try {
            Method getter = STACK_ITEM_ACCESSORS.computeIfAbsent(itemStack.getClass(), P1neroWeaponGate::findItemGetter);
            // A stack class without an Item getter is treated as holding no known weapon.
            if (getter == MissingMethodHolder.MISSING) return null;
            Object item = getter.invoke(itemStack);
            // The lookup works by identity, so the getter must return the very item instance that
            // loadItems fetched.
            return items().get(item);
        } catch (ReflectiveOperationException exception) {
            throw new LinkageError("Could not inspect Cataclysm ItemStack for WOC/P1nero arbitration", exception);
        }
    }

    /**
     * Takes the first public no-argument method whose return type's name is exactly
     * net.minecraft.world.item.Item, or MISSING when there is none.
     */
    private static Method findItemGetter(Class<?> stackClass) {
        for (Method method : stackClass.getMethods()) {
            if (method.getParameterCount() == 0 && "net.minecraft.world.item.Item".equals(method.getReturnType().getName())) {
                return method;
            }
        }
        return MissingMethodHolder.MISSING;
    }

    /**
     * The fast path reads the volatile once; the synchronized re-check makes loadItems run once
     * even when several threads make the first call together.
     */
    private static Map<Object, WeaponId> items() {
        Map<Object, WeaponId> local = itemToWeapon;
        if (local != null) return local;
        synchronized (P1neroWeaponGate.class) {
            if (itemToWeapon == null) itemToWeapon = loadItems();
            return itemToWeapon;
        }
    }

    /**
     * Each ModItems field must hold an object with a public no-argument get() returning the item.
     * On failure a LinkageError is thrown and itemToWeapon stays null, so the next call tries
     * again.
     */
    private static Map<Object, WeaponId> loadItems() {
        try {
            Class<?> modItems = Class.forName("com.github.L_Ender.cataclysm.init.ModItems");
            IdentityHashMap<Object, WeaponId> result = new IdentityHashMap<>();
            for (WeaponId weapon : P1_GLOBAL_WEAPONS) {
                Object registryObject = modItems.getField(weapon.name()).get(null);
                Object item = registryObject.getClass().getMethod("get").invoke(registryObject);
                result.put(item, weapon);
            }
            return result;
        } catch (ReflectiveOperationException exception) {
            throw new LinkageError("Could not resolve Cataclysm weapon registry objects for WOC/P1nero arbitration", exception);
        }
    }

    /**
     * Sentinel Method stored in the cache in place of null; weaponFor checks for it before
     * invoking, so missing() is never called.
     */
    private static final class MissingMethodHolder {
        static final Method MISSING;

        static {
            try {
                MISSING = MissingMethodHolder.class.getDeclaredMethod("missing");
            } catch (NoSuchMethodException exception) {
                throw new ExceptionInInitializerError(exception);
            }
        }

        private static Object missing() {
            return null;
        }
    }
}
