/*
 * Checks that words are lowercased with accents removed and split at spaces and punctuation, and
 * that a postal code also yields its last three characters.
 */
package cpdt.util.keywords;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.Test;

class WordSplitterTest {
    @Test
    void phraseGivesFoldedWordsAndThePostalCodeTail() {
        assertEquals(Set.of("crepe", "brulee", "a", "l", "ecole", "k1a0b6", "0b6"),
                new WordSplitter().getWordSet("  CRÊPE BRÛLÉE à l'École, K1A0B6!"));
    }
}
