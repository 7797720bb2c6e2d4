/*
 * Shows a prompt where the player searches, picks one of up to five matching location presets and
 * saves it. Each edit of the search box refills the fixed result buttons from
 * LocationPresets.search. A click sets the selection, which drives the label text and whether Save
 * is enabled. Saving writes the preset id through RealtimeConfig.configure, then notifies
 * RealtimeController and closes.
 */
package dev.caldafen.realtime.client;

import dev.caldafen.realtime.LocationPresets;
import dev.caldafen.realtime.RealtimeConfig;
import dev.caldafen.realtime.RealtimeController;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Setup prompt for players who have no saved location preference.
 *
 * <p>Players pick one of the built-in locations or dismiss the prompt. Saving stores the choice
 * in the configuration and notifies the controller.</p>
 */
final class RealtimeSetupScreen extends Screen {
	/**
	 * Five rows fit between the search box and the selection label: rows start at top+69 and step
	 * 22 pixels, so the last spans top+157 to top+177, just above the label at top+181.
	 */
	private static final int RESULT_COUNT = 5;
	private final Button[] resultButtons = new Button[RESULT_COUNT];
	/**
	 * Index-aligned with resultButtons, so a click resolves its row number against this list.
	 */
	private List<LocationPresets.LocationPreset> resultPresets = List.of();
	private LocationPresets.LocationPreset selected;
	private StringWidget selectedLabel;
	private Button save;

	RealtimeSetupScreen() {
		super(Component.literal("Set up Moku Realtime"));
	}

	@Override
	protected void init() {
		int center = this.width / 2;
		// Centres the 224-pixel-tall layout but keeps it at least 10 pixels from the top on short
		// windows.
		int top = Math.max(10, this.height / 2 - 116);
		this.addRenderableWidget(new StringWidget(center - 150, top, 300, 20,
				Component.literal("Moku Realtime"), this.font));
		this.addRenderableWidget(new StringWidget(center - 150, top + 20, 300, 20,
				Component.literal("Select your region"), this.font));

		EditBox search = this.addRenderableWidget(new EditBox(this.font, center - 150, top + 45, 300, 20,
				Component.literal("Search for a broad region or nearby city")));
		search.setMaxLength(64);
		search.setHint(Component.literal("Try North England, Yorkshire, France, California..."));

		for (int index = 0; index < RESULT_COUNT; index++) {
			// An effectively final copy of the loop variable, so each button's lambda captures its
			// own row.
			int resultIndex = index;
			this.resultButtons[index] = this.addRenderableWidget(Button.builder(Component.literal(" "), button -> selectResult(resultIndex))
					.bounds(center - 150, top + 69 + index * 22, 300, 20)
					.build());
		}

		this.selectedLabel = this.addRenderableWidget(new StringWidget(center - 150, top + 181, 300, 20,
				Component.literal("Select the closest broad region."), this.font));
		this.save = this.addRenderableWidget(Button.builder(Component.literal("Save and synchronize"), button -> save())
				.bounds(center - 150, top + 204, 196, 20)
				.build());
		this.addRenderableWidget(Button.builder(Component.literal("Not now"), button -> onClose())
				.bounds(center + 54, top + 204, 96, 20)
				.build());

		// Preselect the previously saved location, if it matches a known preset.
		RealtimeConfig config = RealtimeConfig.get();
		if (config.location != null && !config.location.isBlank()) {
			// An id that matches no preset leaves the selection null, so Save starts disabled.
			LocationPresets.byId(config.location).ifPresent(preset -> this.selected = preset);
		}

		search.setResponder(this::updateResults);
		this.setInitialFocus(search);
		// Fills the rows once with the empty query, since the responder only runs when the text
		// changes.
		updateResults("");
		updateSelectionLabel();
	}

	private void updateResults(String query) {
		this.resultPresets = LocationPresets.search(query, RESULT_COUNT);
		for (int index = 0; index < RESULT_COUNT; index++) {
			Button button = this.resultButtons[index];
			// Rows past the end of the results are hidden and disabled, so stale labels are
			// neither shown nor clickable.
			boolean active = index < this.resultPresets.size();
			button.visible = active;
			button.active = active;
			if (active) {
				button.setMessage(Component.literal(this.resultPresets.get(index).displayName()));
			}
		}
	}

	private void selectResult(int index) {
		if (index < 0 || index >= this.resultPresets.size()) {
			return;
		}
		this.selected = this.resultPresets.get(index);
		updateSelectionLabel();
	}

	private void updateSelectionLabel() {
		if (this.selected == null) {
			this.selectedLabel.setMessage(Component.literal("Select the closest broad region."));
			this.save.active = false;
		} else {
			this.selectedLabel.setMessage(Component.literal("Selected: " + this.selected.displayName()));
			this.save.active = true;
		}
	}

	private void save() {
		if (this.selected == null) {
			return;
		}

		// The stored value is the preset id, not the display name; init maps it back with
		// LocationPresets.byId.
		RealtimeConfig.configure(this.selected.id());
		RealtimeController.configurationChangedFromClient();
		onClose();
	}

	@Override
	public void onClose() {
		// Returns straight to the game rather than to any earlier screen, for both saving and
		// dismissal.
		this.minecraft.gui.setScreen(null);
	}

	@Override
	public boolean isPauseScreen() {
		// Pauses the singleplayer game while the prompt is open.
		return true;
	}
}
