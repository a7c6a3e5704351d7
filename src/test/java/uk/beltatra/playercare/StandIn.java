package uk.beltatra.playercare;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import standin.StandInServer;

/** Test helper: the stand-in server in a temporary folder, driven by console-language lines. */
final class StandIn implements AutoCloseable {
    final StandInServer server;
    final File data;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    StandIn(Path folder) throws Exception {
        server = new StandInServer(folder.toFile(), new PrintStream(buffer, true, StandardCharsets.UTF_8));
        data = folder.resolve("plugins/PlayerCare").toFile();
        server.start();
    }

    /** Runs the lines and returns what the server printed meanwhile. */
    synchronized String run(String... lines) {
        buffer.reset();
        for (String line : lines) server.execute(line);
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** Lets game time pass without waiting: n ticks, 20 to a second. */
    synchronized String ticks(int n) {
        buffer.reset();
        for (int i = 0; i < n; i++) server.tick();
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** A file of the plug-in's data folder, e.g. "cases/1.yml"; empty when missing. */
    String file(String name) throws java.io.IOException {
        Path path = data.toPath().resolve(name);
        return java.nio.file.Files.exists(path) ? java.nio.file.Files.readString(path) : "";
    }

    PlayerCarePlugin plugin() { return (PlayerCarePlugin) server.getPlugin(); }

    @Override public void close() { server.stop(); }
}
