// Stand-in for Minecraft's chat Component: a literal text.
package net.minecraft.network.chat;

public final class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    @Override
    public String toString() {
        return text;
    }
}
