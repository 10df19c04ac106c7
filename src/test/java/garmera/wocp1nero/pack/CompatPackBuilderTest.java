/*
 * Drives CompatPackBuilder.build directly on a temporary game folder. The returned pack root holds
 * the chosen weapons' WOC files, and each build removes files left by the one before. A bundled
 * reference file that cannot be found makes the build throw IOException.
 */
package garmera.wocp1nero.pack;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;

import garmera.wocp1nero.Source;
import garmera.wocp1nero.WeaponId;
import garmera.wocp1nero.config.SelectionSnapshot;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompatPackBuilderTest {
    @Test
    void buildsTheChosenFilesAnewAndFailsOnAMissingResource(@TempDir Path game) throws Exception {
        // Tidal claws gets a WOC skin file, while soul render gets none and is blocked through
        // pack.mcmeta's filter instead.
        Path root = CompatPackBuilder.build(game, woc(WeaponId.TIDAL_CLAWS, WeaponId.SOUL_RENDER));
        assertTrue(Files.readString(root.resolve("assets/cataclysm/item_skins/tidal_claws.json")).contains("\"woc\""));
        assertFalse(Files.exists(root.resolve("assets/cataclysm/item_skins/soul_render.json")));
        assertTrue(Files.readString(root.resolve("pack.mcmeta")).contains("\"path\":\"item_skins/soul_render[.]json\""));

        // A stray file planted in the pack, which the next build must delete.
        Path earlier = Files.writeString(root.resolve("data/cataclysm/earlier.json"), "{}");
        CompatPackBuilder.build(game, woc());
        assertFalse(Files.exists(earlier));

        // Turning the resource URL into a Path works only while test resources sit in a folder,
        // not inside a jar.
        Path resource = Path.of(CompatPackBuilder.class.getResource("/reference/woc/data/cataclysm/capabilities/weapons/astrape.json").toURI());
        Path hidden = resource.resolveSibling("astrape.json.hidden");
        // The finally block moves the file back, so later tests still find it.
        Files.move(resource, hidden);
        try {
            // Choosing astrape makes the build need the WOC capability file that was just hidden.
            assertThrows(IOException.class, () -> CompatPackBuilder.build(game, woc(WeaponId.ASTRAPE)));
        } finally {
            Files.move(hidden, resource);
        }
    }

    private static SelectionSnapshot woc(WeaponId... weapons) {
        EnumMap<WeaponId, Source> values = new EnumMap<>(WeaponId.class);
        for (WeaponId weapon : weapons) {
            values.put(weapon, Source.WOC_REMASTERED);
        }
        return new SelectionSnapshot(values);
    }
}
