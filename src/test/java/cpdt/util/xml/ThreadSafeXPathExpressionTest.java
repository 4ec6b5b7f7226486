/*
 * Checks that one ThreadSafeXPathExpression can be evaluated from several threads at once, both on
 * DOM nodes and on raw input. It also checks that input naming an external DTD still evaluates,
 * and that a bad expression fails at construction.
 */
package cpdt.util.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

class ThreadSafeXPathExpressionTest {
    @Test
    void evaluatesOnNodesAndInputFromManyThreads() throws Exception {
        // This one instance is shared by all 20 tasks running on four threads.
        ThreadSafeXPathExpression sum = new ThreadSafeXPathExpression("sum(/a/b)");
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<List<Object>>> results = new ArrayList<>();
            for (int i = 0; i < 20; i++) {
                String xml = "<a><b>" + i + "</b><b>1</b></a>";
                results.add(pool.submit(() -> {
                    // a DOM tree is not safe to share between threads, so each task parses its own
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new InputSource(new StringReader(xml)));
                    return List.of(sum.evaluate(doc), sum.evaluate(new InputSource(new StringReader(xml)), XPathConstants.NUMBER));
                }));
            }
            for (int i = 0; i < 20; i++) {
                // Each document sums i and 1, so task i must give i+1 both ways: the node form
                // returns the string result, and the input form with NUMBER returns a Double.
                assertEquals(List.of(String.valueOf(i + 1), (double) (i + 1)), results.get(i).get());
            }
        } finally {
            pool.shutdown();
        }
    }

    @Test
    void inputIsParsedWithoutLoadingItsExternalDtd() throws Exception {
        String xml = "<!DOCTYPE a SYSTEM \"missing.dtd\"><a><b>2</b><b>1</b></a>";
        // The DTD file does not exist, so this passes only if parsing the input does not load it.
        assertEquals("3", new ThreadSafeXPathExpression("sum(/a/b)").evaluate(new InputSource(new StringReader(xml))));
    }

    @Test
    void badExpressionIsRejectedWhenBuilt() {
        // The syntax error surfaces as IllegalArgumentException from the constructor, not at
        // evaluation.
        assertThrows(IllegalArgumentException.class, () -> new ThreadSafeXPathExpression("/a/["));
    }
}
