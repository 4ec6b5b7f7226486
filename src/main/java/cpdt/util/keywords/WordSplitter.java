package cpdt.util.keywords;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Split a phrase into individual words
 * 
 */
public class WordSplitter {
    /**
     * Keys are lower-case only, because normalize lower-cases each character before looking it up.
     */
    private final Map<Character, Character> translationMap = new HashMap<>();
    
    public WordSplitter() {
        translationMap.put('é', 'e');
        translationMap.put('ê', 'e');
        translationMap.put('ë', 'e');

        translationMap.put('à', 'a');
        translationMap.put('á', 'a');
        translationMap.put('â', 'a');

        translationMap.put('ã', 'a');
        translationMap.put('ä', 'a');
        translationMap.put('å', 'a');
        translationMap.put('ç', 'c');

        translationMap.put('ì', 'i');
        translationMap.put('í', 'i');
        translationMap.put('î', 'i');
        translationMap.put('ï', 'i');

        translationMap.put('ó', 'o');
        translationMap.put('ô', 'o');
        translationMap.put('õ', 'o');
        translationMap.put('ö', 'o');

        translationMap.put('ú', 'u');
        translationMap.put('û', 'u');
        translationMap.put('ü', 'u');
    }

    /**
     * Convert the passed string into a hash set of individual words (does not contain any duplicates) 
     * @param phrase phrase
     * @return set of words
     */
    public Set<String> getWordSet(final CharSequence phrase) {
        final Set<String> set = new HashSet<>();
        addWords(phrase, set);
        return set;
    }

    /**
     * Add all individual words to a collection
     * @param phrase character sequence; nothing is added if null
     * @param words collection that is being added to
     */
    public void addWords(final CharSequence phrase, final Collection<String> words) {
        if (null == phrase) {
            return;
        }
        final int len = phrase.length();
        StringBuilder curWord = new StringBuilder();
        // Starts true so that leading or repeated separators never flush a word.
        boolean inSeparator = true;
        for (int i=0; i<len; i++) {
            final char c = phrase.charAt(i);
            if (isSeparator(c)) {
                if (!inSeparator) {
                    addWord(words, curWord);
                    inSeparator = true;
                }
            } else {
                inSeparator = false;
                curWord.append(normalize(c));
            }
        }
        // Flushes the last word when the phrase does not end in a separator. For an empty phrase,
        // or one ending in a separator, the builder is empty and nothing is added.
        addWord(words, curWord);
    }

    /**
     * Tweak the word by eliminating non-standard characters
     *
     * @param c character
     * @return non-null lower-cased character
     */
    private char normalize(char c) {
        // Lower-cases first, so 'É' becomes 'é' and then 'e'.
        final Character newChar = Character.toLowerCase(c);
        final Character translation = translationMap.get(newChar);
        if (null == translation) {
            return newChar;
        } else {
            return translation;
        }
    }

    /**
     * Check whether word appears to be a postal code
     * @param word normalized word
     * @return true iff should include non-prefixed word as well as prefixed
     */
    private boolean matchesPostalCode(String word) {
        // A six-character word starting with a letter then a digit counts, e.g. "k1a0b6", which
        // addWord also stores as "0b6".
        int len = word.length();
        if (len != 6) {
            return false;
        }
        if (!Character.isLetter(word.charAt(0))) {
            return false;
        }
        if (!Character.isDigit(word.charAt(1))) {
            return false;
        }
        return true;
    }

    private void addWord(final Collection<String> words, final StringBuilder newWord) {
        if (newWord.length() > 0) {
            final String word = newWord.toString();
            words.add(word);
            if (matchesPostalCode(word)) {
                words.add(word.substring(3)); // and letters 4,5,6
            }
            // Clears the builder so the caller can reuse it for the next word.
            newWord.setLength(0);
        }
    }

    /**
     * Any character that is not a letter or digit splits words, so "e-mail" gives "e" and "mail".
     * Subclasses may widen or narrow this.
     */
    protected boolean isSeparator(final char c) {
        return !Character.isLetterOrDigit(c);
    }
}
