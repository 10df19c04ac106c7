/*
 * Shares one lazily loaded SelectionSnapshot across the process and locates the config file it is
 * read from. The first snapshot() call loads the file through EarlyConfigReader, and every later
 * call returns that same object.
 */
package garmera.wocp1nero.config;

import java.nio.file.Path;

import garmera.wocp1nero.WeaponId;

public final class SelectionState {
    private static volatile SelectionSnapshot snapshot;

    private SelectionState() {
    }

    public static Path configPath() {
        try {
            // FMLPaths is reached only through reflection, so any Throwable on the way falls
            // through to a path under user.dir/config.
            Class<?> fml = Class.forName("net.minecraftforge.fml.loading.FMLPaths");
            Object configDirConstant = fml.getField("CONFIGDIR").get(null);
            Object value = fml.getMethod("get").invoke(configDirConstant);
            if (value instanceof Path configDir) {
                return configDir.resolve("woc_p1nero_compat-common.toml");
            }
        } catch (Throwable ignored) {
        }
        return Path.of(System.getProperty("user.dir"), "config", "woc_p1nero_compat-common.toml");
    }

    public static SelectionSnapshot snapshot() {
        // Double-checked locking. The volatile read skips the lock once the snapshot is loaded,
        // and the recheck inside the lock keeps two racing threads from loading it twice.
        SelectionSnapshot cached = snapshot;
        if (cached != null) {
            return cached;
        }
        synchronized (SelectionState.class) {
            if (snapshot == null) {
                snapshot = EarlyConfigReader.load(configPath());
            }
            return snapshot;
        }
    }

    public static boolean isWoc(WeaponId weapon) {
        return snapshot().isWoc(weapon);
    }
}
