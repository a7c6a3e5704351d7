/*
 * Stand-in for the Minecraft server's console: starts the stand-in server in the working folder
 * (the plug-in's data lands in plugins/PlayerCare), then reads lines of the console language from
 * standard input, acting as players and as the console, and prints what players would see. Between
 * lines the server ticks 20 times a second. End of input stops the server. With -Dstandin.keystore
 * it also starts the stand-in Discord webhook receiver.
 */
package standin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class ConsoleServer {
    private ConsoleServer() {}

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new java.io.File("."), out);
        server.start();
        WebhookReceiver.start(server::print);
        String end = "end of input";
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (IOException e) {
                out.println("[server] Cannot read input: " + e);
            }
            lines.add(end);
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == end) break;
            if (line == null) server.tick(); else server.execute(line);
        }
        server.stop();
        System.exit(0);
    }
}
