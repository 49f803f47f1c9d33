/*
 * Wraps the kXML pull parser so that the Reader or InputStream given to setInput is closed as soon
 * as next or nextToken returns END_DOCUMENT, or when close is called directly. The setInput
 * overrides record the source after the parser accepts it, and close releases whichever source is
 * recorded.
 */
package cvoe;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import com.android.org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AutoClosingXmlParser extends KXmlParser {

    /**
     * Set by setInput and cleared by close once it has been closed; null means nothing is held.
     */
    public Reader reader;
    public InputStream inputStream;

    @Override
    public final void setInput(Reader reader) throws XmlPullParserException {
        super.setInput(reader);
        this.reader = reader;
    }

    @Override
    public final void setInput(InputStream inputStream, String encoding) throws XmlPullParserException {
        super.setInput(inputStream, encoding);
        this.inputStream = inputStream;
    }

    @Override
    public final int next() throws XmlPullParserException, IOException {
        int result = super.next();
        // Release the input once the end of the document is reached
        if (result == END_DOCUMENT) {
            this.close();
        }

        return result;
    }

    @Override
    public final int nextToken() throws XmlPullParserException, IOException {
        int result = super.nextToken();
        if (result == END_DOCUMENT) {
            this.close();
        }

        return result;
    }

    /**
     * Each field is cleared only after its close returns, so a second close does nothing, while a
     * failing close leaves the field set and rethrows the exception unchecked.
     */
    @Override
    public final void close() {
        try {
            Reader reader = this.reader;
            if (reader != null) {
                reader.close();
                this.reader = null;
            }
            InputStream inputStream = this.inputStream;
            if (inputStream != null) {
                inputStream.close();
                this.inputStream = null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
