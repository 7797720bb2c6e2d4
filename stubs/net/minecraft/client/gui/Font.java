// Stand-in for Minecraft's font; text is not drawn here.
package net.minecraft.client.gui;

public class Font {
}
