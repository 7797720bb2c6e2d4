// Stand-in for Minecraft's saved data; nothing is written to disk.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
    public void setDirty() {
    }
}
