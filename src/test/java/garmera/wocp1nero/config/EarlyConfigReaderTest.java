/*
 * Checks how EarlyConfigReader.load reads the weapons TOML. A missing file gives P1NERO for every
 * weapon. The sample text covers comment lines, letter case, unknown values and repeated keys.
 */
package garmera.wocp1nero.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import garmera.wocp1nero.Source;
import garmera.wocp1nero.WeaponId;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EarlyConfigReaderTest {
    @Test
    void readsEachWeaponByTheRulesOfItsComments(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("woc_p1nero_compat-common.toml");
        for (WeaponId weapon : WeaponId.values()) {
            // The file has not been written yet, so load must fall back rather than throw.
            assertEquals(Source.P1NERO, EarlyConfigReader.load(file).sourceFor(weapon));
        }

        Files.writeString(file, """
                [weapons]
                # astrape = "WOC_REMASTERED"
                ceraunus = "woc_remastered"
                soul_render = "WOC_REMASTERED"
                soul_render = "unknown"
                tidal_claws = "WOC_REMASTERED"
                tidal_claws = "P1NERO"
                infernal_forge = "P1NERO"
                infernal_forge = "WOC_REMASTERED"
                """);
        SelectionSnapshot snapshot = EarlyConfigReader.load(file);
        // A commented-out line counts for nothing.
        assertEquals(Source.P1NERO, snapshot.sourceFor(WeaponId.ASTRAPE));
        // Values are matched without regard to case.
        assertEquals(Source.WOC_REMASTERED, snapshot.sourceFor(WeaponId.CERAUNUS));
        // The later line wins, and an unknown value counts as P1NERO rather than keeping the
        // earlier WOC_REMASTERED.
        assertEquals(Source.P1NERO, snapshot.sourceFor(WeaponId.SOUL_RENDER));
        // Together with the next check, this shows the last of repeated lines wins either way.
        assertEquals(Source.P1NERO, snapshot.sourceFor(WeaponId.TIDAL_CLAWS));
        assertEquals(Source.WOC_REMASTERED, snapshot.sourceFor(WeaponId.INFERNAL_FORGE));
    }
}
