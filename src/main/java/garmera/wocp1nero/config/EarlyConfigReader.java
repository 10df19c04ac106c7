/*
 * Reads the weapon selections from the config file as plain text, without going through the Forge
 * config system. Every weapon starts at Source.P1NERO, and each key = value line whose key equals
 * a weapon's key overrides that default. The result is wrapped in a SelectionSnapshot.
 */
package garmera.wocp1nero.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Locale;

import garmera.wocp1nero.Source;
import garmera.wocp1nero.WeaponId;

public final class EarlyConfigReader {
    private EarlyConfigReader() {
    }

    public static SelectionSnapshot load(Path configPath) {
        EnumMap<WeaponId, Source> values = new EnumMap<>(WeaponId.class);
        for (WeaponId weapon : WeaponId.values()) {
            values.put(weapon, Source.P1NERO);
        }

        if (!Files.isRegularFile(configPath)) {
            return new SelectionSnapshot(values);
        }

        try {
            // readAllLines loads the whole file before any line is parsed, so a read failure
            // leaves every weapon at its default. Section headers contain no '=' and are skipped,
            // so a key matches in whatever section it sits.
            for (String line : Files.readAllLines(configPath, StandardCharsets.UTF_8)) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#") || !trimmed.contains("=")) {
                    continue;
                }
                String[] split = trimmed.split("=", 2);
                String key = split[0].trim();
                // Quotes are dropped and the case is folded, so "woc_remastered" becomes
                // WOC_REMASTERED. Trailing text such as an inline comment makes valueOf fail,
                // which yields P1NERO. When a key appears twice, the later line wins.
                String value = split[1].trim().replace("\"", "").toUpperCase(Locale.ROOT);
                for (WeaponId weapon : WeaponId.values()) {
                    if (weapon.key().equals(key)) {
                        try {
                            values.put(weapon, Source.valueOf(value));
                        } catch (IllegalArgumentException ignored) {
                            values.put(weapon, Source.P1NERO);
                        }
                    }
                }
            }
        } catch (IOException ignored) {
            // Fall back to the values read so far when the config cannot be read.
        }
        return new SelectionSnapshot(values);
    }
}
