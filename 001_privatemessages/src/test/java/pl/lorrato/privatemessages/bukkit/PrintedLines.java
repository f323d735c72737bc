package pl.lorrato.privatemessages.bukkit;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Keeps every line printed to {@link #out}, for the test harnesses of both plugins and the network
 * (shared through this module's test-jar).
 */
public class PrintedLines {

    private final List<String> lines = new ArrayList<>();
    private final long timeoutMillis;
    private int mark;
    /**
     * A line is recorded only when its '\n' arrives; a trailing partial line is not returned by
     * since() until then.
     */
    protected final PrintStream out = new PrintStream(new OutputStream() {
        private final StringBuilder line = new StringBuilder();

        @Override
        public void write(int b) {
            // The server may print from other threads while a test reads, so both the line buffer
            // and the list are guarded by the list's lock.
            synchronized (lines) {
                // A '\r' before the newline stays part of the recorded line.
                if (b == '\n') {
                    lines.add(line.toString());
                    line.setLength(0);
                } else {
                    line.append((char) b);
                }
            }
        }
    }, true, StandardCharsets.UTF_8);

    protected PrintedLines(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /** Starts a run: since() returns the lines printed from now on. */
    protected void mark() {
        synchronized (lines) {
            // The list only grows, so this index stays valid for since().
            mark = lines.size();
        }
    }

    /** Waits for a printed line, since the last run, that contains the text. */
    public String await(String text) {
        waitUntil(() -> has(since(), text));
        // The match found by waitUntil is still present here, because lines after the mark are
        // never removed.
        return since().stream().filter(l -> l.contains(text)).findFirst().get();
    }

    public void waitUntil(BooleanSupplier condition) {
        // The deadline is measured from the call. Checks run every 50 ms, so a timeout can come up
        // to one sleep plus one check late.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; printed:\n" + String.join("\n", since()));
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an error instead of looping on.
                throw new IllegalStateException(e);
            }
        }
    }

    public List<String> since() {
        synchronized (lines) {
            // A copy, so the caller can go through it while the server keeps printing.
            return new ArrayList<>(lines.subList(mark, lines.size()));
        }
    }

    public static boolean has(List<String> printed, String text) {
        return printed.stream().anyMatch(l -> l.contains(text));
    }
}
