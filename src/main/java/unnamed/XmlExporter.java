/*
 * Writes exports under one shared root element. createSerializer opens the document and the root
 * tag with its signature and key attributes. The caller then writes the child elements, and
 * endDocument closes the root and flushes. Both digests are SHA-1 in lower-case hex, and IO and
 * algorithm failures are rethrown as unchecked RuntimeExceptions.
 */
package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Writes the exchange document: the renritoExchangeDocument root, holding the exported projects
 * or samples. The root carries a digest of the exported content ("signature") and a key binding
 * that digest to the export extension, which ImportManager.isValidExport checks on import.
 */
public class XmlExporter {

    public static final String ROOT_ELEMENT = "renritoExchangeDocument";

    /** Starts the document on the writer; the caller writes its elements, then calls endDocument. */
    public static XmlSerializer createSerializer(Writer writer, String signatureSource, String extension) {
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(writer);
            // The declaration says UTF-8 and standalone, so the Writer must really encode UTF-8
            // for the file to read back correctly.
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", ROOT_ELEMENT);
            // Attributes have to be written right after startTag and before any child element,
            // which is why both digests are computed here, up front.
            String signature = digest(signatureSource);
            serializer.attribute("", "signature", signature);
            // key is the SHA-1 of the signature text followed by the extension. The same content
            // exported under another extension therefore gets a different key.
            serializer.attribute("", "key", exportKey(signature, extension));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return serializer;
    }

    public static void endDocument(XmlSerializer serializer, Writer writer) {
        try {
            // Closes the root tag before ending the document. flush pushes the buffered text out
            // but leaves the Writer open for the caller to close.
            serializer.endTag("", ROOT_ELEMENT);
            serializer.endDocument();
            writer.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Start of the UUIDs and signatures given to exported projects and photos: unique per export. */
    public static String getUuidPrefix() {
        // A new random UUID on every call, followed by a hyphen, so no two calls return the same
        // prefix.
        return UUID.randomUUID().toString() + "-";
    }

    public static String exportKey(String signature, String extension) {
        return digest(signature + extension);
    }

    /** SHA-1 of the text, in hexadecimal. */
    public static String digest(String text) {
        try {
            // Null is hashed like "". Hashing the UTF-8 bytes makes the result independent of the
            // device's default charset.
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(StringUtils.emptyIfNull(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x pads each byte to two lower-case digits, and a negative byte prints as its
                // unsigned pair, giving 40 characters for SHA-1's 20 bytes.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
