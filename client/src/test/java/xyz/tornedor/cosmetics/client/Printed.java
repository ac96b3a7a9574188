/*
 * Test assertions that check whether the text a game command printed contains, or leaves out, each
 * of the given fragments.
 */
package xyz.tornedor.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Checks on what the game printed. */
final class Printed {
    private Printed() {}

    /** Every part is in the output. */
    static void has(String output, String... parts) {
        for (String part : parts) assertTrue(output.contains(part), "no " + part + " in:\n" + output);
    }

    /** No part is in the output. */
    static void lacks(String output, String... parts) {
        for (String part : parts) assertTrue(!output.contains(part), part + " in:\n" + output);
    }
}
