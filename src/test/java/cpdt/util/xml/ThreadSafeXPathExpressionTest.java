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
        ThreadSafeXPathExpression sum = new ThreadSafeXPathExpression("sum(/a/b)");
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<a><b>1</b><b>2</b></a>")));
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<Object>> results = new ArrayList<>();
            for (int i = 0; i < 20; i++) {
                String xml = "<a><b>" + i + "</b><b>1</b></a>";
                results.add(pool.submit(() -> sum.evaluate(new InputSource(new StringReader(xml)), XPathConstants.NUMBER)));
                results.add(pool.submit(() -> sum.evaluate(doc)));
            }
            for (int i = 0; i < 20; i++) {
                assertEquals((double) (i + 1), results.get(2 * i).get());
                assertEquals("3", results.get(2 * i + 1).get());
            }
        } finally {
            pool.shutdown();
        }
    }

    @Test
    void badExpressionIsRejectedWhenBuilt() {
        assertThrows(IllegalArgumentException.class, () -> new ThreadSafeXPathExpression("/a/["));
    }
}
