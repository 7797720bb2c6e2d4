// Stand-in for the game: loads the mods, runs a dedicated or integrated server at 20 ticks a second and reads typed lines.
package launcher;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

public final class Launcher {
    public static void main(String[] args) throws Exception {
        boolean singleplayer = args.length > 0 && args[0].equals("singleplayer");
        FabricLoader loader = FabricLoader.getInstance();
        loader.gameDir = Path.of(args.length > 1 ? args[1] : "run");
        // Serene Seasons is listed as a mod without being found or loaded, whereas Fabric lists
        // only the mods it actually loaded.
        loader.mods.add("sereneseasons");
        List<String> entrypoints = new ArrayList<>();
        for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(url.openStream())).getAsJsonObject();
            loader.mods.add(mod.get("id").getAsString());
            // Entrypoints are queued mod by mod, main before client, so one mod's client
            // entrypoint can run before another mod's main one. Fabric runs every main entrypoint
            // first.
            for (String side : singleplayer ? List.of("main", "client") : List.of("main")) {
                var names = mod.getAsJsonObject("entrypoints").getAsJsonArray(side);
                names.forEach(name -> entrypoints.add(name.getAsString()));
            }
        }
        for (String name : entrypoints) {
            Object entrypoint = Class.forName(name).getDeclaredConstructor().newInstance();
            if (entrypoint instanceof ModInitializer main) {
                main.onInitialize();
            } else {
                ((ClientModInitializer) entrypoint).onInitializeClient();
            }
        }

        MinecraftServer server = new MinecraftServer();
        CommandSourceStack console = new CommandSourceStack(server);
        // Registry access and environment are null here, while Fabric passes real values for both.
        CommandRegistrationCallback.EVENT.listeners
            .forEach(listener -> listener.register(server.getCommands().getDispatcher(), null, null));
        ServerLifecycleEvents.SERVER_STARTED.listeners.forEach(listener -> listener.onServerStarted(server));
        Minecraft client = singleplayer ? new Minecraft(server) : null;
        if (client != null) {
            client.player = "Player";
        }
        System.out.println("Started in " + loader.gameDir + "; type commands, or stop");

        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines()
                .forEach(line -> input.add(line.strip().replaceFirst("^/", "")));
            input.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        String shown = "";
        for (String line; !"stop".equals(line = input.poll()); ) {
            long tickEnd = System.nanoTime() + 50_000_000L;
            if (line != null && screen(client) != null) {
                type(screen(client), line);
            } else if (line != null) {
                try {
                    server.getCommands().getDispatcher().execute(line, console);
                } catch (CommandSyntaxException exception) {
                    System.out.println(exception.getMessage());
                }
            }
            server.tick();
            ServerTickEvents.END_SERVER_TICK.listeners.forEach(listener -> listener.onEndTick(server));
            if (client != null) {
                ClientTickEvents.END_CLIENT_TICK.listeners.forEach(listener -> listener.onEndTick(client));
                String text = render(screen(client));
                if (!text.equals(shown)) {
                    System.out.print(text);
                    shown = text;
                }
            }
            Thread.sleep(Math.max(0L, (tickEnd - System.nanoTime()) / 1_000_000L));
        }
        ServerLifecycleEvents.SERVER_STOPPING.listeners.forEach(listener -> listener.onServerStopping(server));
        System.out.println("Stopped; game rules " + server.overworld().getGameRules().values);
    }

    private static Screen screen(Minecraft client) {
        return client == null ? null : client.gui.screen();
    }

    private static List<AbstractWidget> buttons(Screen screen) {
        return screen.widgets.stream().filter(widget -> widget.visible && widget instanceof Button).toList();
    }

    private static String render(Screen screen) {
        if (screen == null) {
            return "(no screen)\n";
        }
        String text = "== " + screen.title.text() + " ==\n";
        List<AbstractWidget> buttons = buttons(screen);
        for (AbstractWidget widget : screen.widgets) {
            int number = buttons.indexOf(widget) + 1;
            if (widget instanceof EditBox box) {
                text += "[" + box.getValue() + "] " + box.getHint().text() + "\n";
            } else if (widget.visible) {
                text += (number > 0 ? number + ") " : "") + widget.getMessage().text()
                    + (widget.active ? "\n" : " (inactive)\n");
            }
        }
        return text;
    }

    private static void type(Screen screen, String line) {
        List<AbstractWidget> buttons = buttons(screen);
        int number = line.matches("[1-9][0-9]{0,2}") ? Integer.parseInt(line) : 0;
        if (number == 0) {
            screen.widgets.forEach(widget -> {
                if (widget instanceof EditBox box) {
                    box.setValue(line);
                }
            });
        } else if (number <= buttons.size() && buttons.get(number - 1).active) {
            ((Button) buttons.get(number - 1)).onPress();
        } else {
            System.out.println("No active button " + line);
        }
    }
}
