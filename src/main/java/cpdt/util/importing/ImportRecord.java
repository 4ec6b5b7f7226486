/*
 * Holds one input line: its row number, raw text, sort key, child records and error strings.
 * Children and errors are collected lazily into lists. Reading either one through its iterator
 * locks it, so all adds must come before the first read.
 */
package cpdt.util.importing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * An encapsulation object that has a few things an import builder needs.
 */
public class ImportRecord {
	private final int rowNo;
	private final String data;
	private List<ImportRecord> childRecords;
	private boolean childRecordsLocked;
	private List<String> errors;
	private boolean errorsLocked;
	private final String sortValue;

	/**
	 * If sortValue is null, the zero-padded row number is used instead.
	 */
	public ImportRecord(int rowNo, String data, String sortValue) {
		this.rowNo = rowNo;
		this.data = data;
		if (sortValue == null) {
			// Padding to eight digits keeps string order equal to numeric order for non-negative
			// rows: row 42 becomes 00000042 and sorts before 00000100.
			this.sortValue = String.format("%08d", rowNo);
		} else {
			this.sortValue = sortValue;
		}
	}

	public ImportRecord(int rowNo, String data) {
		this(rowNo, data, null);
	}

	public final int getRowNo() {
		return rowNo;
	}

	public final String getData() {
		return data;
	}

	public final String getSortValue() {
		return sortValue;
	}

	public final void addChild(final ImportRecord childRecord) {
		if (childRecordsLocked)
			throw new IllegalStateException();
		if (this.childRecords == null)
			this.childRecords = new ArrayList<>();
		this.childRecords.add(childRecord);
	}

	public final Iterator<ImportRecord> getChildRecords() {
		// The lock is set even when there are no children, so any later addChild throws
		// IllegalStateException.
		childRecordsLocked = true;
		if (this.childRecords == null) {
			return new Iterator<ImportRecord>() {
				@Override
				public boolean hasNext() {
					return false;
				}

				@Override
				public ImportRecord next() {
					throw new NoSuchElementException();
				}

				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
		} else {
			// The unmodifiable view makes the iterator's remove throw.
			return Collections.unmodifiableList(this.childRecords).iterator();
		}
	}

	public final void addError(final String error) {
		if (errorsLocked)
			throw new IllegalStateException();
		if (this.errors == null)
			this.errors = new ArrayList<>();
		this.errors.add(error);
	}

	public final boolean hasErrors() {
		// Only getErrors locks the error list; hasErrors does not.
		return (this.errors != null) && !this.errors.isEmpty();
	}

	public final Iterator<String> getErrors() {
		errorsLocked = true;
		if (this.errors == null) {
			return new Iterator<String>() {
				@Override
				public boolean hasNext() {
					return false;
				}

				@Override
				public String next() {
					throw new NoSuchElementException();
				}

				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
		} else {
			return Collections.unmodifiableList(this.errors).iterator();
		}
	}
}
