// Stand-in for Minecraft's Item: each instance is one registered item.
package net.minecraft.world.item;

public class Item {
}
