package com.evrirex.spelling;

import com.evrirex.exceptions.ValidationException;
import com.evrirex.utils.FileUtils;

import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.codec.language.DoubleMetaphone;

/**
 * The spelling engine where we can add spelling words to the dictionary and perform spelling checks.
 *
 */
public class SpellingDictionary {

    private static final String S = "S";
    private static final String EMPTY_STRING = "";
    private static final String DOUBLE_ZERO = "00";
    private static final String ZERO = "0";

    /**
     * Caps the number of distinct codes, not words. Once the cap is reached, the rest of the
     * stream and any later loads are skipped.
     */
    private static final int MAX_SIZE = 500000;
    /**
     * Maps a Double Metaphone code to the lower-cased words that share it, so a lookup compares
     * only words that sound alike.
     */
    private Map<String, Set<String>> dictionary = new HashMap<>();
    private boolean emptyDictionary = true;
    private DoubleMetaphone doubleMeta = new DoubleMetaphone();

    // Edit distance costs

    private static final int DELETION_COST = 95;
    private static final int INSERT_COST = 95;
    private static final int REPLACEMENT_COST = 100;
    private static final int SWAP_COST = 90;


    /**
     * Add more words to the dictionary.
     *
     * @param inputStream the input stream of the dictionary file
     * @throws ValidationException if the stream could not be prepared for reading
     */
    public void addMoreWords(InputStream inputStream) throws ValidationException {

        // Set before the early returns, so the dictionary counts as non-empty even if nothing
        // could be read.
        emptyDictionary = false;

        if (dictionary.size() >= MAX_SIZE)
            return;

        Reader reader = FileUtils.stripBOM(inputStream);

        if (reader == null)
            return;

        try (Scanner scanner = new Scanner(reader)) {

            while (scanner.hasNext()) {

                String word = scanner.next();
                word = word.toLowerCase(Locale.ENGLISH);

                if (word.length() > 0) {

                    String sound = doubleMeta.doubleMetaphone(word);
                    Set<String> similarSoundingWords = dictionary.get(sound);

                    if (similarSoundingWords == null) {

                        similarSoundingWords = new HashSet<>();
                        similarSoundingWords.add(word);
                        dictionary.put(sound, similarSoundingWords);

                        if (dictionary.size() >= MAX_SIZE)
                            return;
                    }
                    else {
                        similarSoundingWords.add(word);
                    }
                }
            }
        }
    }

    /**
     * Empty the dictionary and discard any resources in use
     */
    public void close() {

        // After this the map is null, so the instance must not be used again.
        if (dictionary != null) {
            dictionary.clear();
            dictionary = null;
        }
    }

    /**
     * Check the spelling of a word. Return true if in the dictionary.
     *
     * @param word the word to check
     * @return true if found in the dictionary
     */
    public boolean checkWord(String word) {

        Set<String> similarSoundingWords = dictionary.get(doubleMeta.doubleMetaphone(word));

        // The code is taken from the word as given, and membership is tested on its lower-cased
        // form, matching how words are stored.
        return similarSoundingWords != null && similarSoundingWords.contains(word.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Get the set of words which sound similar to the given word
     *
     * @param word the original word
     * @param ignorePlurals whether to also include words that sound like the singular form
     * @return the set of alternatives prefixed with their three-digit edit distance, or null if there are none
     */
    public Set<String> getAlternatives(String word, boolean ignorePlurals) {

        word = word.toLowerCase(Locale.ENGLISH);
        String sound = doubleMeta.doubleMetaphone(word);
        Set<String> alternatives = new HashSet<>();

        Set<String> inDictionary = dictionary.get(sound);

        if (inDictionary != null)
            alternatives.addAll(inDictionary);

        // Also looks under the code without its final S, so a plural-sounding code also finds
        // words filed under the shorter code.
        if (ignorePlurals && sound.endsWith(S) && sound.length() > 1) {
            sound = sound.substring(0, sound.length() - 1);
            inDictionary = dictionary.get(sound);

            if (inDictionary != null)
                alternatives.addAll(inDictionary);
        }

        // Now try some adjacent character transpositions in the word.
        // These can work sometimes where the double metaphone lookup
        // might fail along with the edit distance calculation.

        char[] chars = word.toCharArray();
        char ch;

        for (int i = 0; i < chars.length - 1; i++) {

            ch = chars[i];
            chars[i] = chars[i + 1];
            chars[i + 1] = ch;

            inDictionary = dictionary.get(doubleMeta.doubleMetaphone(new String(chars)));

            if (inDictionary != null)
                alternatives.addAll(inDictionary);

            // Set back to the previous state

            chars[i + 1] = chars[i];
            chars[i] = ch;
        }

        if (alternatives.isEmpty())
            return null;

        // Both sets sort on the three-digit prefix, so closer words come first and ties are in
        // alphabetical order.
        Set<String> closestWords = new TreeSet<>();
        Set<String> moreWords = new TreeSet<>();

        for (String similarWord: alternatives) {

            // We now find the edit distance between the two words and attach
            // it (using a three digit prepended number) to the alternative word.
            // When we sort by this text, the better alternatives should come to the
            // top of the list while there will be others that are more remote.

            int distance = getDistance(word, similarWord);
            String dist = convert(distance);

            // Below 200 allows about two edits. Words from 200 to 399 are returned only when
            // nothing closer exists, and 400 or more are dropped, so the result can be an empty
            // set rather than null.
            if (distance < 200)
                closestWords.add(dist + similarWord);

            else if (distance < 400)
                moreWords.add(dist + similarWord);
        }

        return closestWords.isEmpty() ? moreWords : closestWords;
    }

    /**
     * Convert an edit distance int to a three-character number string
     *
     * @param distance the distance number
     * @return the three-character number string
     */
    private String convert(int distance) {

        String result = EMPTY_STRING + distance;

        // Pads to three digits: 5 becomes "005", 95 becomes "095", 190 stays "190". Callers strip
        // exactly three characters, which holds because only distances below 400 are kept.
        if (distance < 10) {
            result = DOUBLE_ZERO + result;
        }
        else if (distance < 100) {
            result = ZERO + result;
        }

        return result;
    }

    /**
     * True if the dictionary is empty
     *
     * @return true if the dictionary is empty
     */
    public boolean isEmptyDictionary() {
        return this.emptyDictionary;
    }

    /**
     * The algorithm to compute the edit distance between two strings
     *
     * @param wordA word one
     * @param wordB word two
     * @return the edit distance between the two words
     */
    private static final int getDistance(String wordA, String wordB) {

        StringBuilder sb = new StringBuilder();
        // The leading space makes row and column 0 stand for the empty prefix.
        wordA = sb.append(' ').append(wordA).toString();
        sb = new StringBuilder();
        wordB = sb.append(' ').append(wordB).toString();

        int wordALength = wordA.length();
        int wordBLength = wordB.length();
        int[][] matrix = new int[wordALength][wordBLength];
        int cost;

        // Weighted edits: "cat" to "cats" costs 95 (insert), and "cat" to "bat" costs 100
        // (replace).
        matrix[0][0] = 0;

        for (int i = 1; i < wordALength; i++) {
            matrix[i][0] = matrix[i - 1][0] + DELETION_COST;
        }

        for (int i = 1; i < wordBLength; i++) {
            matrix[0][i] = matrix[0][i - 1] + INSERT_COST;
        }

        char firstWordChar;
        char secondWordChar;

        for (int i = 1; i < wordALength; i++) {

            firstWordChar = wordA.charAt(i);

            for (int j = 1; j < wordBLength; j++) {

                secondWordChar = wordB.charAt(j);

                if (firstWordChar == secondWordChar) {
                    matrix[i][j] = matrix[i - 1][j - 1];
                }
                else {

                    matrix[i][j] = REPLACEMENT_COST + matrix[i - 1][j - 1];

                    // Adjacent transposition. i and j above 1 keep i-2 and j-2 in range. Example:
                    // "teh" to "the" costs 90 instead of 200 for two replacements.
                    if (i != 1 && j != 1 && firstWordChar == wordB.charAt(j - 1) && wordA.charAt(i - 1) == secondWordChar) {

                        cost = SWAP_COST + matrix[i - 2][j - 2];

                        if (cost < matrix[i][j])
                            matrix[i][j] = cost;
                    }

                    cost = INSERT_COST + matrix[i][j - 1];

                    if (cost < matrix[i][j])
                        matrix[i][j] = cost;

                    cost = DELETION_COST + matrix[i - 1][j];

                    if (cost < matrix[i][j])
                        matrix[i][j] = cost;
                }
            }
        }

        return matrix[wordALength - 1][wordBLength - 1];
    }
}
