package cpdt.util.db;

import cpdt.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Substitutes a comma-separated list of "?" placeholders for every occurrence of paramName in
 * queryPattern and collects the matching bind values.
 */
public class DbSetQueryBuilder {
	/**
	 * Placeholder counts are rounded up to the next size in this list, which limits how many
	 * distinct SQL strings are produced. Counts above 1000 are left unpadded.
	 */
	private static final int[] PARAM_SIZE_THRESHOLDS = {
			10, 20, 50, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000
	};
	private final static String DEFAULT_PARAM_NAME = "[idset]";
	
	private final String queryPattern;
	private final String paramName;

	public DbSetQueryBuilder(String queryPattern) {
		this(queryPattern, DEFAULT_PARAM_NAME);
	}
	
	public DbSetQueryBuilder(String queryPattern, String paramName) {
		this.queryPattern = queryPattern;
		this.paramName = paramName;
	}
	
	/**
	 * Returns a list of Pair(SQL, Parms), splitting sourceSet into chunks of at most
	 * maxPlaceHolders minus the number of prefixValues; each Parms starts with the prefixValues.
	 * @return a list of Pair(SQL, Parms) built from queryPattern
	 */
	public List<Pair<String, Collection<Object>>> buildLargeSetQuery(Collection<?> sourceSet, int maxPlaceHolders, Object ... prefixValues) {
		List<Pair<String, Collection<Object>>> sqlAndParms = new ArrayList<>();
		// Each chunk holds at most maxPlaceHolders minus prefixValues.length items. An empty
		// sourceSet, or a chunk size of zero or less, yields an empty result.
		int room = maxPlaceHolders - prefixValues.length;
		int chunkSize = room;
		// A chunk is padded up to the next threshold, so below the last threshold the chunk size
		// drops to the largest threshold that fits in the room.
		if (room < PARAM_SIZE_THRESHOLDS[PARAM_SIZE_THRESHOLDS.length - 1]) {
			for (int threshold : PARAM_SIZE_THRESHOLDS) {
				if (threshold <= room)
					chunkSize = threshold;
			}
		}
		Collection<Object[]> sourceSets = splitCollection(sourceSet, chunkSize);
		for (Object[] subSourceSet: sourceSets) {
			Collection<Object> parms = new ArrayList<>();
			for (Object obj : prefixValues)
				parms.add(obj);
			String sql = buildSetQuery(Arrays.asList(subSourceSet), parms);
			sqlAndParms.add(new Pair<>(sql, parms));
		}
		return sqlAndParms;
	}

	public String buildSetQuery(Iterable<?> sourceSet, Collection<Object> destParamSet) {
		// This check runs before destParamSet is touched, so a bad pattern adds nothing.
		if (!queryPattern.contains(paramName))
			throw new IllegalArgumentException("query does not contain " + paramName);
		
		StringBuilder paramStr = new StringBuilder();

		int sourceIdx = 0;
		for (Object arg : sourceSet) {
			if (sourceIdx > 0)
				paramStr.append(',');
			paramStr.append('?');
			// Values are bound as their toString text. A null element throws NullPointerException.
			destParamSet.add(arg.toString());
			sourceIdx++;
		}
		
		// An empty sourceSet replaces paramName with an empty string and adds no values.
		if (sourceIdx > 0) {
			// pad the placeholder list up to the next threshold size
			int selectedThreshold = sourceIdx;
			for (int threshold : PARAM_SIZE_THRESHOLDS) {
				if (threshold >= selectedThreshold) {
					selectedThreshold = threshold;
					break;
				}
			}
			
			for (int i = sourceIdx; i < selectedThreshold; i++) {
				paramStr.append(",?");
				destParamSet.add(null);
			}
		}

		return queryPattern.replace(paramName, paramStr.toString());
	}
	
	private Collection<Object[]> splitCollection(Collection<?> largeCollection, int size) {
		Object[] largeArray = largeCollection.toArray(new Object[0]);
		Collection<Object[]> splitCollections = new ArrayList<>();
		int length = Math.min(size, largeCollection.size());
		// Example: 25 items with size 10 give chunks of 10, 10 and 5.
		for (int srcPos = 0; (length > 0) && (srcPos + length <= largeCollection.size()); srcPos += length, 
				length = Math.min(size, largeCollection.size() - srcPos)) {
			Object[] smallArray = new Object[length];
			System.arraycopy(largeArray, srcPos, smallArray, 0, length);
			splitCollections.add(smallArray);
		}
		return splitCollections;
	}
}
