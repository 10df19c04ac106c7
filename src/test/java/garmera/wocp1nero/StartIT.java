package garmera.wocp1nero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each start runs the README's start command in a JVM of its own, on a new game folder.
 */
class StartIT {
    private static final String CLASS_PATH = "target/*:target/dependency/*:stubs/target/*";
    /**
     * The stand-ins' classes without their jar's manifest, so no MixinConfigs names P1nero's config.
     */
    private static final String WITHOUT_P1NERO_CONFIG = "target/*:target/dependency/*:stubs/target/classes";

    @TempDir
    Path game;

    @Test
    void firstStartWritesTheConfigThatTheNextStartReads() throws Exception {
        // No config exists yet, so this start writes the defaults: a [weapons] table with each
        // weapon at P1NERO.
        start();
        Path config = game.resolve("config/woc_p1nero_compat-common.toml");
        String written = Files.readString(config);
        assertTrue(written.startsWith("[weapons]\n"));
        for (WeaponId weapon : WeaponId.values()) {
            // Each key must sit right under its own comment line; the whole file is the failure
            // message.
            assertTrue(written.contains("#Which compatibility implementation wins for " + weapon.key() + "\n"
                    + weapon.key() + " = \"P1NERO\"\n"), written);
        }

        Files.writeString(config, written.replace("ceraunus = \"P1NERO\"", "ceraunus = \"WOC_REMASTERED\""));
        // Going by the counts asserted in these tests, ceraunus alone owns 3 P1nero entries, and
        // ceraunus with tidal_claws owns 7.
        assertTrue(start().contains("Early mixin arbitration removed 3 P1nero mixin entries"));
        // The launcher writes defaults only when the file is missing, so the edit survives the
        // second start.
        assertTrue(Files.readString(config).contains("ceraunus = \"WOC_REMASTERED\""));
    }

    @Test
    void arbitrationPrunesTheWocWeaponsEntriesAndFailsWithoutP1neroConfig() throws Exception {
        choose("ceraunus", "tidal_claws");
        String output = start();
        assertTrue(output.contains("Early mixin arbitration removed 7 P1nero mixin entries for WOC-selected weapons."), output);
        String p1neroConfig = p1neroConfig(output);
        assertFalse(p1neroConfig.contains("Ceraunus") || p1neroConfig.contains("Tidal"), p1neroConfig);
        // The list must still begin with the kept weapons' mixins, with no ceraunus entry left
        // between them.
        assertTrue(p1neroConfig.contains("[AstrapeMixin, GauntletOfGuardMixin"), p1neroConfig);

        choose();
        output = start();
        // With no WOC weapon, no arbitration line is printed and P1nero's full list stays.
        assertFalse(output.contains("Early mixin arbitration"));
        p1neroConfig = p1neroConfig(output);
        assertTrue(p1neroConfig.contains("CeraunusMixin") && p1neroConfig.contains("TidalTentacleRendererMixin"), p1neroConfig);

        choose("ceraunus");
        // On this class path P1nero's config is never added, so a start that must prune it has to
        // end with exit code 1 and report why.
        assertTrue(start(WITHOUT_P1NERO_CONFIG, 1).contains("P1nero mixin config was not available for WOC-selected weapon arbitration"));
    }

    @Test
    void weaponGateRejectsOnlyTheWocWeapons() throws Exception {
        choose("ceraunus", "soul_render");
        String output = start();
        assertTrue(output.contains("isValidWeapon CERAUNUS: false") && output.contains("isValidWeapon SOUL_RENDER: false"), output);
        assertEquals(7, output.split(": true\n").length - 1, output);

        choose();
        assertEquals(9, start().split(": true\n").length - 1);
    }

    @Test
    void tidalClawsGateSkipsP1nerosHandlerOnlyWhenWoc() throws Exception {
        choose("tidal_claws");
        // The handler body is skipped only while tidal_claws is at WOC.
        assertTrue(start().contains("P1nero onUpdateCompositeLayer ran: false"));

        choose();
        assertTrue(start().contains("P1nero onUpdateCompositeLayer ran: true"));
    }

    @Test
    void runtimePackHoldsTheChosenFilesAndIsRequiredAtTop() throws Exception {
        choose("astrape", "ceraunus");
        String output = start();
        for (String type : new String[]{"client_resources", "server_data"}) {
            assertTrue(output.contains("Pack woc_p1nero_compat_" + type
                    + " (WOC / P1nero Runtime Compatibility) required=true position=TOP source=BUILT_IN"), output);
        }
        Path pack = game.resolve("config/woc_p1nero_compat/runtime_pack");
        for (WeaponId weapon : WeaponId.values()) {
            // The marker that each weapon's generated file must carry for its chosen side.
            String chosen = weapon == WeaponId.ASTRAPE || weapon == WeaponId.CERAUNUS ? "\"woc\"" : "\"p1nero\"";
            assertTrue(Files.readString(pack.resolve("data/cataclysm/capabilities/weapons/" + weapon.key() + ".json")).contains(chosen));
            Path skin = pack.resolve("assets/cataclysm/item_skins/" + weapon.key() + ".json");
            // Astrape at WOC gets no skin file; pack.mcmeta's filter blocks Cataclysm's own one
            // instead, as checked next.
            assertTrue(weapon == WeaponId.ASTRAPE ? Files.notExists(skin) : Files.readString(skin).contains(chosen), weapon.key());
        }
        assertTrue(Files.readString(pack.resolve("pack.mcmeta"))
                .contains("\"filter\": {\"block\": [{\"namespace\":\"cataclysm\",\"path\":\"item_skins/astrape[.]json\"}]}"));

        // A start with no WOC weapon must rebuild the pack, leaving no WOC file or filter from the
        // start before.
        choose();
        start();
        try (Stream<Path> files = Files.walk(pack)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                String content = Files.readString(file);
                assertFalse(content.contains("\"woc\"") || content.contains("filter"), file.toString());
            }
        }
    }

    /**
     * Writes the config with these weapons at WOC_REMASTERED and every other one at P1NERO.
     */
    private void choose(String... wocWeapons) throws IOException {
        // Weapons left out get no line, and the reader then treats them as P1NERO.
        StringBuilder toml = new StringBuilder("[weapons]\n");
        for (String weapon : wocWeapons) {
            toml.append(weapon).append(" = \"WOC_REMASTERED\"\n");
        }
        // Needed before any start has run, when the config folder does not exist yet.
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/woc_p1nero_compat-common.toml"), toml);
    }

    private String start() throws Exception {
        return start(CLASS_PATH, 0);
    }

    private String start(String classPath, int exitCode) throws Exception {
        // Uses the JVM that runs the tests. Merging stderr keeps a failing start's stack trace in
        // the output.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath, "standin.Launcher", game.toString()).redirectErrorStream(true).start();
        // Reading to the end before waitFor keeps the child from stalling on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(exitCode, process.waitFor(), output);
        return output;
    }

    private static String p1neroConfig(String output) {
        // orElseThrow fails the test when no line was printed for P1nero's config.
        return output.lines().filter(line -> line.startsWith("Mixin config p1nero_ec.mixins.json:")).findFirst().orElseThrow();
    }
}
