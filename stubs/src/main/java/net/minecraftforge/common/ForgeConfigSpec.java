// Stand-in for Forge's ForgeConfigSpec: the builder writes the TOML text of the defaults, as Forge
// writes a new config file.
package net.minecraftforge.common;

public final class ForgeConfigSpec {
    public final String defaults;

    private ForgeConfigSpec(String defaults) {
        this.defaults = defaults;
    }

    public static final class Builder {
        private final StringBuilder toml = new StringBuilder();

        public Builder push(String path) {
            toml.append('[').append(path).append("]\n");
            return this;
        }

        public Builder comment(String comment) {
            toml.append('#').append(comment).append('\n');
            return this;
        }

        /**
         * The returned EnumValue never holds a value, unlike Forge's, whose get() reads the loaded
         * config.
         */
        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            toml.append(path).append(" = \"").append(defaultValue.name()).append("\"\n");
            return new EnumValue<>();
        }

        public Builder pop() {
            return this;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(toml.toString());
        }
    }

    public static final class EnumValue<T extends Enum<T>> {
    }
}
