/*
 * Drives the CSV import end to end and checks its parts one by one. Parser, Handler, Processor and
 * Helper play the caller's side: Helper gives the Importer a file or stream source, and Processor
 * fills a StringBuilder per record through Parser. Records with errors go to Handler, which keeps
 * their row numbers. The tests cover grouping of child lines, skipped comments and blank lines,
 * counts, quit requests, message texts, the structure check and the field rules of
 * AbstractBaseCSVParser.
 */
package cpdt.util.importing.impl;

import static org.junit.jupiter.api.Assertions.*;

import cpdt.util.MessageIdentifier;
import cpdt.util.importing.CSVImportParserFactory;
import cpdt.util.importing.ImportErrorHandler;
import cpdt.util.importing.ImportException;
import cpdt.util.importing.ImportMessageBundle;
import cpdt.util.importing.ImportParser;
import cpdt.util.importing.ImportRecord;
import cpdt.util.importing.ImportRecordProcessor;
import cpdt.util.importing.ImportRecordSource;
import cpdt.util.importing.dao.ImportDAO;
import cpdt.util.importing.dao.passthrough.PassThroughImportDAOImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportTest {
    /**
     * Message 8035 as getApplicationMessage renders it: the id in brackets, then the English and
     * French texts.
     */
    private static final String UNREADABLE = "(8035) The import file cannot be read. / Le fichier à importer est illisible.";

    /** The caller's parser: type 1 lines hold a number in field 2, type 2 lines are their children. */
    static class Parser extends AbstractBaseCSVParser implements ImportParser<StringBuilder> {
        public boolean parsesLine(String line) { return true; }
        public boolean isChildRecordLine(String line) { return getRecordType(splitLine(line)[0]) == 2; }
        public String getSortValue(String line) { return null; }
        public boolean allowsChildRecords() { return true; }

        public void updateEntity(StringBuilder entity, ImportRecord record) {
            try {
                // splitLine is 0-based, so index 1 is field 2 in addError's numbering; only the
                // parent's field is checked, never a child's.
                getInt(splitLine(record.getData())[1]);
            } catch (NumberFormatException e) {
                addError(record, ErrorType.WrongDataType, 2);
            }
            // Each line is recorded as row:data, parent first and then children in file order,
            // which is what the tests compare against.
            entity.append(record.getRowNo()).append(':').append(record.getData());
            for (Iterator<ImportRecord> it = record.getChildRecords(); it.hasNext();) {
                ImportRecord child = it.next();
                entity.append(' ').append(child.getRowNo()).append(':').append(child.getData());
            }
        }
    }

    static class Handler extends AbstractImportErrorHandlerImpl {
        final List<Integer> badRows = new ArrayList<>();
        int preparations;

        @Override protected void initializeOnFirstError() { preparations++; }
        @Override protected void badData(ImportRecord record) { badRows.add(record.getRowNo()); }
    }

    static class Processor implements ImportRecordProcessor<StringBuilder> {
        final CSVImportParserFactory<StringBuilder> factory = new SingleParserCSVImportParserFactory<>(new Parser());
        final Handler handler = new Handler();
        final List<String> imported = new ArrayList<>();
        /**
         * isUserQuitImportRequested turns true once this many records have been processed.
         */
        int quitAfter = Integer.MAX_VALUE;
        int processed;

        public void process(ImportRecord record) {
            processed++;
            StringBuilder entity = new StringBuilder();
            factory.getParserForRecord(record).updateEntity(entity, record);
            if (record.hasErrors()) {
                handler.handleError(record);
            } else {
                imported.add(entity.toString());
            }
        }

        public void beginSession(long sessionID) { }
        public void endSession(long sessionID) { }
        public int getSuccessCount() { return imported.size(); }
        public boolean isUserQuitImportRequested() { return processed >= quitAfter; }
    }

    static class Helper implements ImportHelper<StringBuilder> {
        final Processor processor = new Processor();
        final CSVImportRecordSource<StringBuilder> source;

        /**
         * File and stream constructors build the same kind of source, so both input paths run
         * through one Helper.
         */
        Helper(File file) { source = new CSVImportRecordSource<>(file, processor, processor.factory); }
        Helper(String text) {
            source = new CSVImportRecordSource<>(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)),
                    processor, processor.factory);
        }

        public ImportRecordSource<StringBuilder> getImportRecordSource() { return source; }
        public ImportRecordProcessor<StringBuilder> getImportRecordProcessor() { return processor; }
        public ImportErrorHandler getErrorHandler() { return processor.handler; }
        public ImportDAO<StringBuilder> createDAO() { return new PassThroughImportDAOImpl<>(); }
        public void setCurrentProgress(int progress) { }
        public void setMaxProgress(int maxProgress) { }
    }

    private static Importer<StringBuilder> importWith(Helper helper) {
        Importer<StringBuilder> importer = new Importer<>(helper);
        importer.doImport();
        return importer;
    }

    private static void assertCounts(Importer<?> importer, int total, int success, int rejected) {
        assertEquals(List.of(total, success, rejected), List.of(importer.getImportTotalCount(),
                importer.getImportSuccessCount(), importer.getImportRejectCount()));
    }

    @Test
    void fileImportGroupsChildrenAndCountsRejects(@TempDir File dir) throws Exception {
        File file = new File(dir, "import.csv");
        // File rows are 1 header, 2 comment, 3-4 first order, 5 blank, 6 indented comment, 7-8 bad
        // order and 9-11 last order. Row numbers count every file line, skipped ones included.
        Files.writeString(file.toPath(),
                "type,value\n# comment\n1,10\n2,a\n\n  # indented comment\n1,x\n2,z\n1,20\n2,b\n2,c\n");
        Helper helper = new Helper(file);
        // Otherwise the header would be read as a parent, and its non-numeric second field would
        // reject it.
        helper.source.setIgnoreFirstLine(true);
        Importer<StringBuilder> importer = importWith(helper);
        assertEquals(List.of("3:1,10 4:2,a", "9:1,20 10:2,b 11:2,c"), helper.processor.imported);
        // Row 7 fails on x and its child row 8 is reported with it, yet only one reject is counted
        // because only parent records count.
        assertEquals(List.of(7, 8), helper.processor.handler.badRows);
        assertCounts(importer, 3, 2, 1);
    }

    @Test
    void streamImportAndQuitRequest() {
        Helper helper = new Helper("1,5\n2,q\n1,6\n");
        // q sits in a child line, which Parser never converts, so both orders import.
        assertCounts(importWith(helper), 2, 2, 0);
        assertEquals(List.of("1:1,5 2:2,q", "3:1,6"), helper.processor.imported);

        Helper quitting = new Helper("1,5\n1,6\n1,7\n");
        quitting.processor.quitAfter = 1;
        // With quitAfter 1, the importer stops after the first record and counts only that one.
        assertCounts(importWith(quitting), 1, 1, 0);
    }

    @Test
    void unreadableFileRaises8035(@TempDir File dir) {
        // A missing file fails the whole import with ImportException rather than producing a
        // rejected record.
        ImportException e = assertThrows(ImportException.class, () -> importWith(new Helper(new File(dir, "missing.csv"))));
        assertEquals("8035", e.getMessageId());
        assertEquals(UNREADABLE, ImportMessageBundle.getApplicationMessage(e, null));
    }

    @Test
    void customMessagesWithAndWithoutAField() {
        // MessageIdentifier has one method, so a lambda returning the id serves as an identifier.
        MessageIdentifier unreadable = () -> "8035";
        // A field number adds "in field 4" in both languages; a null field leaves that part out.
        assertEquals("Error 8035 in field 4: The import file cannot be read. / "
                + "Erreur 8035 dans le champ 4 : Le fichier à importer est illisible.",
                ImportMessageBundle.getCustomMessage(unreadable, 4, null));
        assertEquals("Error 8035: The import file cannot be read. / Erreur 8035 : Le fichier à importer est illisible.",
                ImportMessageBundle.getCustomMessage(unreadable, null, new Object[0]));
    }

    @Test
    void structureCheckAndSkip(@TempDir File dir) throws Exception {
        File file = new File(dir, "import.csv");
        Files.writeString(file.toPath(), "# comment\n\nfirst\nsecond\n");
        CSVImportRecordSource<StringBuilder> source = new Helper(file).source;
        // The structure check returns the first data line, past the comment and blank line, before
        // any session has begun.
        assertEquals("first", source.getFirstForStructureCheck());
        source.beginSession(1);
        // skipNext passes over "first", then getNext gives "second" as row 4, counting the comment
        // and blank lines.
        assertTrue(source.skipNext());
        ImportRecord next = source.getNext();
        assertEquals(List.of(4, "second"), List.of(next.getRowNo(), next.getData()));
        assertFalse(source.skipNext());
        source.endSession(1);

        // From a stream, the line read for the structure check is still returned by the first
        // getNext, so the check consumes nothing; no processor is needed because only the source
        // is used.
        CSVImportRecordSource<StringBuilder> streamed = new CSVImportRecordSource<>(Files.newInputStream(file.toPath()),
                null, new SingleParserCSVImportParserFactory<>(new Parser()));
        assertEquals("first", streamed.getFirstForStructureCheck());
        streamed.beginSession(1);
        assertEquals("first", streamed.getNext().getData());
        streamed.endSession(1);
    }

    @Test
    void errorHandlerCountsParentsAndPassesChildren() {
        ImportRecord parent = new ImportRecord(1, "1,x");
        parent.addChild(new ImportRecord(2, "2,a"));
        parent.addChild(new ImportRecord(3, "2,b"));
        Handler handler = new Handler();
        // The parent is reported, then each child in order; the second record does not call
        // initializeOnFirstError again.
        handler.handleError(parent);
        handler.handleError(new ImportRecord(4, "1,y"));
        // Only the records passed in are counted, not their children.
        assertEquals(2, handler.getErrorCount());
        assertEquals(List.of(1, 2, 3, 4), handler.badRows);
        assertEquals(1, handler.preparations);
    }

    @Test
    void fieldRules() {
        Parser parser = new Parser();
        // Commas inside quotes stay in the field, and a doubled quote becomes one quote. Blank
        // fields become null, including a lone space and a trailing empty field.
        assertArrayEquals(new String[] {"a", "b,c", null, "x\"y", null}, parser.splitLine("a,\"b,c\", ,\"x\"\"y\","));
        // Negative amounts are refused; 12.349 above the maximum 10 comes back as 10.00, and 3.456
        // is cut, not rounded, to 3.45.
        assertThrows(NumberFormatException.class, () -> parser.getDecimal("-1", null, 2));
        assertEquals(new BigDecimal("10.00"), parser.getDecimal("12.349", BigDecimal.TEN, 2));
        assertEquals(new BigDecimal("3.45"), parser.getDecimal("3.456", BigDecimal.TEN, 2));
        assertThrows(NumberFormatException.class, () -> parser.getInt("-3"));
        // Text longer than the limit is cut, so "abc def" at 4 gives "abc"; text within the limit
        // keeps its spaces.
        assertEquals("abc", parser.trim("abc def", 4));
        assertEquals(" ab ", parser.trim(" ab ", 10));
        // A non-numeric record type reads as -1.
        assertEquals(-1, parser.getRecordType("x"));
    }

    @Test
    void addErrorHeadsTheRowOnceInBothLanguages() {
        Parser parser = new Parser();
        ImportRecord record = new ImportRecord(5, "1,x,");
        // The first error on a record also adds a heading naming its row; later errors add only
        // their own line.
        parser.addError(record, ErrorType.WrongDataType, 2);
        parser.addError(record, ErrorType.MandatoryMissing, 3);
        parser.addError(record, ErrorType.OutOfRange, 4);
        List<String> errors = new ArrayList<>();
        record.getErrors().forEachRemaining(errors::add);
        assertEquals(List.of("Errors in row 5: / Erreurs à la ligne 5 :",
                "Field 2 is not valid. / Le champ 2 n'est pas valide.",
                "Mandatory field 3 is empty. / Le champ obligatoire 3 est vide.",
                "Field 4 is out of range. / Le champ 4 est hors limites."), errors);
    }
}
