/*
 * Checks how DbSetQueryBuilder turns ids into IN-list SQL. Placeholders are padded up to a
 * threshold with null binds, and a pattern that lacks its parameter name is rejected. Large sets
 * are split into chunks, each repeating the prefix bind values and staying within the placeholder
 * limit.
 */
package cpdt.util.db;

import static org.junit.jupiter.api.Assertions.*;

import cpdt.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class DbSetQueryBuilderTest {
    /**
     * With the one-argument constructor, [idset] is the text replaced by the placeholders.
     */
    private static final String PATTERN = "select * from t where id in ([idset])";

    @Test
    void setQueryPadsPlaceholdersToTheNextThreshold() {
        List<Object> parms = new ArrayList<>();
        String sql = new DbSetQueryBuilder(PATTERN).buildSetQuery(List.of(7, 8, 9), parms);
        assertEquals("select * from t where id in (?,?,?,?,?,?,?,?,?,?)", sql);
        // Ids are bound as strings, and the seven extra placeholders are bound to null, so ten
        // binds match ten question marks.
        assertEquals(Arrays.asList("7", "8", "9", null, null, null, null, null, null, null), parms);
    }

    @Test
    void patternWithoutTheParameterNameAddsNothing() {
        List<Object> parms = new ArrayList<>();
        DbSetQueryBuilder builder = new DbSetQueryBuilder("select * from t where id = ?", ":ids");
        // The pattern has no :ids, so the build throws before adding any bind value.
        assertThrows(IllegalArgumentException.class, () -> builder.buildSetQuery(List.of(1), parms));
        assertTrue(parms.isEmpty());
    }

    @Test
    void largeSetIsSplitIntoChunksAfterThePrefixValues() {
        List<Integer> ids = IntStream.rangeClosed(1, 25).boxed().collect(Collectors.toList());
        // With a limit of 11 and one prefix value, each chunk holds 11 - 1 = 10 ids, so 25 ids
        // make chunks of 10, 10 and 5.
        List<Pair<String, Collection<Object>>> queries = new DbSetQueryBuilder(PATTERN).buildLargeSetQuery(ids, 11, "p");
        assertEquals(3, queries.size());
        int[] idCounts = {10, 10, 5};
        int firstId = 1;
        for (int i = 0; i < 3; i++) {
            List<Object> parms = new ArrayList<>(queries.get(i).getSecond());
            assertEquals("p", parms.get(0));
            for (int j = 0; j < idCounts[i]; j++) {
                assertEquals(String.valueOf(firstId++), parms.get(j + 1));
            }
            // The last chunk of 5 ids is padded to 10 placeholders, so every chunk binds the
            // prefix plus 10 values.
            assertEquals(11, parms.size());
            assertEquals(10, queries.get(i).getFirst().chars().filter(c -> c == '?').count());
        }
    }

    @Test
    void paddedChunksStayWithinMaxPlaceHolders() {
        List<Integer> ids = IntStream.rangeClosed(1, 1000).boxed().collect(Collectors.toList());
        List<Pair<String, Collection<Object>>> queries = new DbSetQueryBuilder(PATTERN).buildLargeSetQuery(ids, 1000, "p", "q");
        int idCount = 0;
        for (Pair<String, Collection<Object>> query : queries) {
            assertTrue(query.getSecond().size() <= 1000);
            // Non-null binds minus the two prefix values are a chunk's real ids, and padding nulls
            // must never push a chunk over the limit.
            idCount += query.getSecond().stream().filter(p -> p != null).count() - 2;
        }
        assertEquals(1000, idCount);
    }
}
