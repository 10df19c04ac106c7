// Stand-in for Minecraft's PathPackResources: a pack in a folder.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class PathPackResources implements PackResources {
    private final Path root;

    /**
     * The name and built-in flag are ignored here; Minecraft's keeps them.
     */
    public PathPackResources(String name, Path root, boolean isBuiltin) {
        this.root = root;
    }

    @Override
    public InputStream getRootResource(String name) throws IOException {
        Path file = root.resolve(name);
        return Files.isRegularFile(file) ? Files.newInputStream(file) : null;
    }

    @Override
    public void close() {
    }
}
