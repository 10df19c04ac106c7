// Stand-in for Forge's ModConfig: only the config type the mod registers.
package net.minecraftforge.fml.config;

public final class ModConfig {
    public enum Type {
        COMMON
    }
}
