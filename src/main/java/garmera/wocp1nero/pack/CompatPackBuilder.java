/*
 * Builds a pack on disk from reference files embedded on the class path, taking each weapon's
 * files from the woc or p1nero set according to the snapshot. build wipes and recreates the pack
 * directory, then copies one capability JSON per weapon and, where it applies, one item skin. It
 * then writes pack.mcmeta, adding block filters for weapons chosen as Source.WOC_REMASTERED that
 * get no skin file.
 */
package garmera.wocp1nero.pack;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Stream;

import garmera.wocp1nero.Source;
import garmera.wocp1nero.WeaponId;
import garmera.wocp1nero.config.SelectionSnapshot;

public final class CompatPackBuilder {
    /**
     * These weapons have their skin copied from the woc set when they are chosen as
     * Source.WOC_REMASTERED.
     */
    private static final EnumSet<WeaponId> WOC_HAS_SKIN = EnumSet.of(
            WeaponId.CERAUNUS,
            WeaponId.GAUNTLET_OF_GUARD,
            WeaponId.INFERNAL_FORGE,
            WeaponId.THE_INCINERATOR,
            WeaponId.TIDAL_CLAWS
    );

    /**
     * These weapons get a block filter entry instead of a copied skin when they are chosen as
     * Source.WOC_REMASTERED.
     */
    private static final EnumSet<WeaponId> WOC_WITHOUT_SKIN = EnumSet.of(
            WeaponId.ASTRAPE,
            WeaponId.CURSED_BOW,
            WeaponId.SOUL_RENDER,
            WeaponId.THE_ANNIHILATOR,
            WeaponId.WRATH_OF_THE_DESERT
    );

    private CompatPackBuilder() {
    }

    public static Path build(Path gameDir, SelectionSnapshot snapshot) throws IOException {
        Path root = gameDir.resolve("config").resolve("woc_p1nero_compat").resolve("runtime_pack");
        // The old tree is removed first so that files from an earlier selection cannot survive
        // into the new pack.
        deleteTree(root);
        Files.createDirectories(root);

        List<String> wocWithoutSkinFilters = new ArrayList<>();

        for (WeaponId weapon : WeaponId.values()) {
            Source source = snapshot.sourceFor(weapon);
            // Any source other than WOC_REMASTERED reads from the p1nero reference set.
            String sourceName = source == Source.WOC_REMASTERED ? "woc" : "p1nero";

            copyReference(sourceName, "data/cataclysm/capabilities/weapons/" + weapon.key() + ".json", root);

            // A weapon chosen as WOC_REMASTERED that is in neither set gets no skin file and no
            // filter.
            if (source == Source.P1NERO || WOC_HAS_SKIN.contains(weapon)) {
                copyReference(sourceName, "assets/cataclysm/item_skins/" + weapon.key() + ".json", root);
            } else if (WOC_WITHOUT_SKIN.contains(weapon)) {
                // [.] keeps the dot literal when the path is matched as a regular expression.
                wocWithoutSkinFilters.add("item_skins/" + weapon.key() + "[.]json");
            }
        }

        Files.writeString(root.resolve("pack.mcmeta"), packMeta(wocWithoutSkinFilters), StandardCharsets.UTF_8);
        return root;
    }

    private static void copyReference(String sourceName, String path, Path root) throws IOException {
        String resource = "/reference/" + sourceName + "/" + path;
        try (InputStream stream = CompatPackBuilder.class.getResourceAsStream(resource)) {
            if (stream == null) {
                throw new IOException("Missing embedded compatibility resource: " + resource);
            }
            Path target = root.resolve(path);
            // Parent directories are created for each file because the paths nest several levels
            // below root.
            Files.createDirectories(target.getParent());
            Files.copy(stream, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static String packMeta(List<String> wocWithoutSkinFilters) {
        StringBuilder builder = new StringBuilder();
        builder.append("""
                {
                  "pack": {"pack_format": 15, "description": "WOC/P1nero per-weapon compatibility"}""");
        if (!wocWithoutSkinFilters.isEmpty()) {
            builder.append(",\n  \"filter\": {\"block\": [");
            // Commas go only between entries. With one entry X, the output is the pack object,
            // then ,"filter": {"block": [{"namespace":"cataclysm","path":"X"}]}, then a newline
            // and the closing brace. With no entries, the filter key is left out.
            for (int index = 0; index < wocWithoutSkinFilters.size(); index++) {
                if (index > 0) {
                    builder.append(',');
                }
                builder.append("{\"namespace\":\"cataclysm\",\"path\":\"")
                        .append(wocWithoutSkinFilters.get(index))
                        .append("\"}");
            }
            builder.append("]}");
        }
        builder.append("\n}\n");
        return builder.toString();
    }

    private static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> stream = Files.walk(root)) {
            // Normally a parent sorts before its children because its path is a prefix of theirs.
            // Reversing the order puts children first, so each directory is already empty when it
            // is deleted.
            for (Path path : stream.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(path);
            }
        }
    }
}
