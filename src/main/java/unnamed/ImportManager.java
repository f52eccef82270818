/*
 * Checks and imports an exchange document in separate SAX passes, and each pass needs a fresh
 * Reader because parse closes whatever reader it is given. isValidExport reads only the first
 * element, while the two import methods let their handler walk the whole document. importProject
 * keeps its handler in projectHandler, and hasConflictingData and isExistingProject read their
 * answers from it afterwards. A handler can end a pass early by throwing EnoughRead, which parse
 * counts as success.
 */
package unnamed;

import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads an exchange document written by XmlExporter: checks it, imports its stand-alone samples
 * into my colors (ExchangeDocumentHandler) and its projects (ExchangeProjectHandler). Each step
 * reads the file from the start, through its own reader from openReader.
 */
public class ImportManager {

    public static final String TAG = "ImportManager";

    /**
     * Null until the first importProject and replaced by each later one; the two query methods
     * below answer false while it is null.
     */
    public ExchangeProjectHandler projectHandler;

    /** Thrown by a handler that has read what it needs. */
    public static class EnoughRead extends SAXException {
        public EnoughRead() {
            super("enough read");
        }
    }

    /** A reader on the file, or null when it can't be opened. */
    public static Reader openReader(File file) {
        // The text is decoded as UTF-8 whatever the XML prolog declares, because the parser is
        // given characters rather than bytes.
        try {
            return new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Returning null makes parse return false at once, so callers can chain openReader
            // into parse without checking.
            Logger.log(Log.ERROR, TAG, "Unable to open " + file, e);
            return null;
        }
    }

    /** Parses the whole document with the handler; false when it can't be read. */
    public static boolean parse(Reader reader, DefaultHandler handler) {
        if (reader == null) {
            return false;
        }
        try {
            // A new parser is built for every call; an exception thrown by the handler comes out
            // of this call, which is how EnoughRead reaches the catch below.
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), handler);
            return true;
        } catch (EnoughRead e) {
            // Java requires this catch to come before the general one, since EnoughRead is a
            // SAXException; it turns a deliberate early stop into success.
            return true;
        } catch (Exception e) {
            Logger.log(Log.ERROR, TAG, "Unable to parse the exchange document", e);
            return false;
        } finally {
            // The reader is closed on every path, including early stop and failure, so one Reader
            // serves only one parse.
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * True when the document's root is an exchange document whose key matches its signature and
     * the extension the file was exported with.
     */
    public boolean isValidExport(Reader reader, String extension) {
        // Slot 0 holds the signature and slot 1 the key; the array lets the anonymous handler
        // store values that this method reads after parsing.
        final String[] root = new String[2];
        parse(reader, new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                // The first element seen is treated as the root; when it is not the exchange root,
                // both slots stay null and validation fails.
                if (XmlExporter.ROOT_ELEMENT.equals(qName)) {
                    root[0] = attributes.getValue("signature");
                    root[1] = attributes.getValue("key");
                }
                // Only the root is needed
                throw new EnoughRead();
            }
        });
        // False when the signature is absent or the document could not be read; otherwise the key
        // is recomputed from signature and extension and must equal the stored one.
        return root[0] != null && XmlExporter.exportKey(root[0], extension).equals(root[1]);
    }

    /** Imports the stand-alone samples; true when at least one was added to my colors. */
    public boolean importColorSample(Reader reader) {
        ExchangeDocumentHandler handler = new ExchangeDocumentHandler();
        parse(reader, handler);
        // loadMyColors is called only when the handler found samples, so a document with none
        // leaves the list as it was.
        if (handler.hasSamples()) {
            ColorcatchApplication.getInstance().loadMyColors(ColorcatchApplication.getAppContext());
        }
        return handler.hasSamples();
    }

    /** Imports the projects; true when the document held a project to add or update. */
    public boolean importProject(Reader reader) {
        projectHandler = new ExchangeProjectHandler();
        // The parse result is ignored; the answer depends only on what the handler had collected
        // when parsing stopped.
        parse(reader, projectHandler);
        return projectHandler.hasAnyProjects();
    }

    /**
     * True when an imported project already exists with other values: those projects are put in
     * the application's projectList for the user to choose (ProjectUpdateDatasSelectActivity).
     */
    public boolean hasConflictingData() {
        // The pending projects are also handed to the application, so every call that finds
        // pending projects replaces its projectList.
        if (projectHandler != null && projectHandler.hasPendingProjects()) {
            ColorcatchApplication.getInstance().projectList = projectHandler.getPendingProjects();
            return true;
        }
        return false;
    }

    /** True when the imported project was one that already exists. */
    public boolean isExistingProject() {
        return projectHandler != null && projectHandler.isInLinkedProject();
    }
}
