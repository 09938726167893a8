package com.garderen;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Starts the stand-in host with the mod once a test run, in target/game with no config left from
 * an earlier run, and drives it as a person would.
 */
final class TestGame {
    /**
     * Started once, when the class is first used, so every test in the run shares one host and its
     * state.
     */
    private static final Host HOST = start();

    private static Host start() {
        try (Stream<Path> files = Files.exists(Path.of("config")) ? Files.walk(Path.of("config")) : Stream.empty()) {
            // Files are deleted deepest first, in reverse path order, because a folder must be
            // empty before it can be deleted.
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            return Host.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the host events and returns what the last one printed. */
    static List<String> run(String... lines) {
        List<String> out = List.of();
        for (String line : lines) out = HOST.run(line);
        return out;
    }

    /** Leaves any world with every key and button let go and no toast left, then joins. */
    static void join(String line) {
        // Waits 100 ticks so that toasts from the previous test, which last 95 ticks, are gone.
        run("close", "release tab", "release editmode", "release quickpin", "up left", "leave", "tick 100", line);
    }

    /** Holds tab and turns edit mode on. */
    static void editOn() {
        // Tab is held for a tick first, because the edit key works only over a shown tab list.
        run("hold tab", "tick", "hold editmode", "tick", "release editmode", "tick");
    }

    /** Whether the last frame drew a line ending so, e.g. {@code "FF55FF55 45ms"}. */
    static boolean drawn(String end) {
        return run("frame").stream().anyMatch(line -> line.endsWith(end));
    }

    /**
     * The first line of a frame holds the mouse and screen state.
     */
    static boolean mouseFree() { return run("frame").get(0).startsWith("mouse free"); }

    /** The texts the last frame drew, in order. */
    static List<String> texts() {
        // Lines read "text X,Y COLOR TEXT". Splitting into four parts keeps any spaces in the
        // text.
        return run("frame").stream().filter(l -> l.startsWith("text ")).map(l -> l.split(" ", 4)[3]).toList();
    }

    /** A point inside the first text drawn as {@code text} in the last frame. */
    static String at(String text) {
        String line = run("frame").stream().filter(l -> l.startsWith("text ") && l.endsWith(" " + text))
                .findFirst().orElseThrow(() -> new AssertionError(text + " not drawn in " + run("frame")));
        String[] xy = line.split(" ")[1].split(",");
        // One pixel in from the text's corner: text at 20,30 gives "21 31".
        return (Integer.parseInt(xy[0]) + 1) + " " + (Integer.parseInt(xy[1]) + 1);
    }

    static void click(String button, String point) {
        run("mouse " + point, "down " + button, "up " + button, "tick");
    }

    /** Right-clicks the row drawn as {@code row} and left-clicks the menu entry. */
    static void choose(String row, String entry) {
        run("tick");
        click("right", at(row));
        click("left", at(entry));
    }
}
