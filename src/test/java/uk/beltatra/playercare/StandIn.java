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

    PlayerCarePlugin plugin() { return (PlayerCarePlugin) server.getPlugin(); }

    @Override public void close() { server.stop(); }
}
