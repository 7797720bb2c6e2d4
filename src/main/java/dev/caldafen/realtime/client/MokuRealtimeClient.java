/*
 * Opens the setup screen once per singleplayer session, after the player has been in the world for
 * 40 ticks with no screen open, unless the configuration is already marked configured.
 */
package dev.caldafen.realtime.client;

import dev.caldafen.realtime.RealtimeConfig;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;

public final class MokuRealtimeClient implements ClientModInitializer {
	private boolean promptedThisConnection;
	private int joinedTicks;

	@Override
	public void onInitializeClient() {
		ClientTickEvents.END_CLIENT_TICK.register(this::tick);
	}

	private void tick(Minecraft minecraft) {
		// Leaving the world or connecting to a non-local server resets both fields, so the next
		// singleplayer join prompts again.
		if (minecraft.player == null || !minecraft.hasSingleplayerServer()) {
			promptedThisConnection = false;
			joinedTicks = 0;
			return;
		}

		if (promptedThisConnection || RealtimeConfig.get().configured) {
			return;
		}

		joinedTicks++;
		// Wait 40 ticks after joining and only prompt when no other screen is open.
		if (joinedTicks >= 40 && minecraft.gui.screen() == null) {
			promptedThisConnection = true;
			minecraft.gui.setScreen(new RealtimeSetupScreen());
		}
	}
}
