// Stand-in for Minecraft's Pack: a pack as the repository lists it, with its pack.mcmeta text.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public final class Pack {
    private final String id;
    private final Component title;
    private final boolean required;
    private final Position position;
    private final PackSource source;
    private final String meta;

    private Pack(String id, Component title, boolean required, Position position, PackSource source, String meta) {
        this.id = id;
        this.title = title;
        this.required = required;
        this.position = position;
        this.source = source;
        this.meta = meta;
    }

    /**
     * Opens the resources and reads their pack.mcmeta. A pack without one, or that cannot be
     * read, gives null.
     */
    public static Pack readMetaAndCreate(String id, Component title, boolean required, ResourcesSupplier resources,
                                         PackType type, Position position, PackSource source) {
        // The PackType argument is ignored here, and the raw pack.mcmeta text is kept for
        // printing. Minecraft's parses it into pack metadata and checks it against the type.
        try (PackResources opened = resources.open(id); InputStream meta = opened.getRootResource("pack.mcmeta")) {
            if (meta == null) {
                return null;
            }
            return new Pack(id, title, required, position, source, new String(meta.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException exception) {
            return null;
        }
    }

    @Override
    public String toString() {
        return id + " (" + title + ") required=" + required + " position=" + position + " source=" + source
                + " pack.mcmeta=" + meta;
    }

    public interface ResourcesSupplier {
        PackResources open(String id);
    }

    public enum Position {
        TOP
    }
}
