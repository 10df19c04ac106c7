/*
 * Mixin config plugin that, while mixin configs load, reads the weapon selection through
 * EarlyConfigReader and strips P1nero mixin class names for each weapon set to WOC Remastered.
 * onLoad returns early when no weapon selects WOC. Otherwise it gathers registered configs and the
 * active transformer's pending configs by reflection. It then finds those named
 * p1nero_ec.mixins.json and hands their common and client class lists to P1neroMixinPruner, which
 * edits them in place. Field reads fall back to Unsafe when reflective access is refused. A
 * missing P1nero config, zero removals or any reflection failure ends in an Error that stops
 * loading.
 */
package garmera.wocp1nero.bootstrap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import garmera.wocp1nero.WeaponId;
import garmera.wocp1nero.config.EarlyConfigReader;
import garmera.wocp1nero.config.SelectionSnapshot;
import garmera.wocp1nero.config.SelectionState;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

import sun.misc.Unsafe;

public final class CompatMixinPlugin implements IMixinConfigPlugin {
    private static final String P1_CONFIG = "p1nero_ec.mixins.json";

    /**
     * Edits the P1nero config's class lists in place rather than filtering through
     * shouldApplyMixin, so it works on configs other than this plugin's own.
     */
    @Override
    public void onLoad(String mixinPackage) {
        SelectionSnapshot snapshot = EarlyConfigReader.load(SelectionState.configPath());
        // With every weapon on P1nero the P1nero config is never looked up, so its absence is not
        // an error in that case.
        if (!hasWocSelection(snapshot)) return;

        try {
            PruneResult result = pruneAllVisibleP1Configs(snapshot);
            // A missing config, or a found config with zero removals, is fatal instead of ignored.
            // The IllegalStateException thrown here is caught below and wrapped.
            if (!result.foundP1Config() || result.removed() == 0) {
                throw new IllegalStateException("P1nero mixin config was not available for WOC-selected weapon arbitration");
            }
            System.out.println("[WOC-P1nero Compat] Early mixin arbitration removed " + result.removed() + " P1nero mixin entries for WOC-selected weapons.");
        } catch (Error error) {
            throw error;
        } catch (Exception exception) {
            throw new BootstrapArbitrationError("Could not arbitrate P1nero mixins for WOC-selected weapons", exception);
        }
    }

    /**
     * A config may sit in the registered list, in the transformer's pending list, or in both, so
     * both sources are merged. Duplicates are handled by the identity set below.
     */
    private static PruneResult pruneAllVisibleP1Configs(SelectionSnapshot snapshot) throws Exception {
        List<Object> configs = new ArrayList<>();
        // Mixins is looked up by name through reflection; a result that is not Iterable adds
        // nothing.
        Object visibleConfigs = Class.forName("org.spongepowered.asm.mixin.Mixins").getMethod("getConfigs").invoke(null);
        if (visibleConfigs instanceof Iterable<?> iterable) for (Object holder : iterable) configs.add(holder);

        Object environment = Class.forName("org.spongepowered.asm.mixin.MixinEnvironment")
                .getMethod("getCurrentEnvironment").invoke(null);
        // A null transformer, or a missing processor or pendingConfigs field, silently skips the
        // pending source, and only the registered configs are scanned.
        Object transformer = environment.getClass().getMethod("getActiveTransformer").invoke(environment);
        if (transformer != null) {
            Field processorField = findField(transformer.getClass(), "processor");
            if (processorField != null) {
                Object processor = readField(transformer, processorField);
                if (processor != null) {
                    Field pendingField = findField(processor.getClass(), "pendingConfigs");
                    if (pendingField != null) {
                        Object pendingConfigs = readField(processor, pendingField);
                        if (pendingConfigs instanceof Iterable<?> iterable) for (Object holder : iterable) configs.add(holder);
                    }
                }
            }
        }

        int removed = 0;
        boolean foundP1Config = false;
        // Duplicates are decided by identity rather than equals, so a config reached both through
        // a holder and through the pending list is pruned and counted once.
        Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object entry : configs) {
            Object config = unwrap(entry);
            if (config == null || !visited.add(config)) continue;
            Field nameField = findField(config.getClass(), "name");
            Object name = nameField == null ? null : readField(config, nameField);
            // String.valueOf turns a null name into the text null, which does not match, so
            // nameless configs are skipped.
            if (!P1_CONFIG.equals(String.valueOf(name))) continue;
            foundP1Config = true;
            Field commonField = findField(config.getClass(), "mixinClasses");
            Field clientField = findField(config.getClass(), "mixinClassesClient");
            // Either list may be null when its field is absent; the pruner counts null as empty.
            // The unchecked casts assume the lists hold class name strings and support removal.
            @SuppressWarnings("unchecked") List<String> common = commonField == null ? null : (List<String>) readField(config, commonField);
            @SuppressWarnings("unchecked") List<String> client = clientField == null ? null : (List<String>) readField(config, clientField);
            // Removal counts add up across every config carrying the P1nero name.
            removed += P1neroMixinPruner.prune(common, client, snapshot);
        }
        return new PruneResult(foundP1Config, removed);
    }

    /**
     * True as soon as any weapon is marked WOC in the snapshot.
     */
    private static boolean hasWocSelection(SelectionSnapshot snapshot) {
        for (WeaponId id : WeaponId.values()) {
            if (snapshot.isWoc(id)) return true;
        }
        return false;
    }

    private record PruneResult(boolean foundP1Config, int removed) {
    }

    /**
     * Extends Error so that onLoad's own catch of Exception does not wrap it again.
     */
    private static final class BootstrapArbitrationError extends Error {
        private BootstrapArbitrationError(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * An entry whose class name ends in .MixinConfig is already the config. Any other entry is
     * treated as a holder and its config field is read, or the entry itself is returned when no
     * such field exists.
     */
    private static Object unwrap(Object entry) throws Exception {
        if (entry == null) return null;
        if (entry.getClass().getName().endsWith(".MixinConfig")) return entry;
        Field field = findField(entry.getClass(), "config");
        return field == null ? entry : readField(entry, field);
    }

    /**
     * Walks from the class up through its superclasses and returns the first declared field with
     * that name, private ones included, or null when none declares it.
     */
    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /**
     * Plain reflection comes first. If trySetAccessible returns false or throws at runtime, the
     * read goes through Unsafe by field offset, and IllegalAccessException is thrown only when
     * Unsafe could not be obtained.
     */
    private static Object readField(Object target, Field field) throws IllegalAccessException {
        try {
            if (field.trySetAccessible()) return field.get(target);
        } catch (RuntimeException ignored) {
        }
        if (UnsafeAccess.UNSAFE != null) {
            return UnsafeAccess.UNSAFE.getObject(target, UnsafeAccess.UNSAFE.objectFieldOffset(field));
        }
        throw new IllegalAccessException("Cannot access " + field);
    }

    /**
     * Holder class, so Unsafe is fetched on first use; UNSAFE stays null if the theUnsafe field
     * cannot be read.
     */
    private static final class UnsafeAccess {
        static final Unsafe UNSAFE = load();
        private static Unsafe load() {
            try {
                Field f = Unsafe.class.getDeclaredField("theUnsafe");
                f.setAccessible(true);
                return (Unsafe) f.get(null);
            } catch (Throwable ignored) {
                return null;
            }
        }
    }

    /**
     * The remaining hooks do nothing: every mixin in this plugin's own config applies, and it adds
     * no mixins and no refmap.
     */
    @Override public String getRefMapperConfig() { return null; }
    @Override public boolean shouldApplyMixin(String target, String mixin) { return true; }
    @Override public void acceptTargets(Set<String> mine, Set<String> others) { }
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String target, ClassNode node, String mixin, IMixinInfo info) { }
    @Override public void postApply(String target, ClassNode node, String mixin, IMixinInfo info) { }
}
