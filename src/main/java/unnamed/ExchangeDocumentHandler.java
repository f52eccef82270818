/*
 * Parses an exchange XML document with SAX into color samples. Each sample not already present in
 * the application's colors is stored, and the new ones are collected in samples. Nesting is
 * tracked with boolean flags: nothing is handled before the root renritoExchangeDocument element
 * starts, and color, texture and colorImage elements count only inside a colorSample. While
 * recording is set, characters gathers element text into textBuffer. At the matching end tag that
 * text goes to FilesUtils as base64 and is written under imports/textures. Once a project element
 * starts, later start tags do nothing and end tags only close the root.
 */
package unnamed;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.Texture;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ExchangeDocumentHandler extends DefaultHandler {
    public boolean inDocument = false;
    public boolean inExchangeDocument = false;
    public boolean inProject = false;
    public boolean inSample = false;
    public List<ColorSample> samples;
    public ColorSample currentSample;
    public Color currentColor;
    public Texture currentTexture;
    public StringBuilder textBuffer;
    public boolean recording;
    public String imageFormat;
    public String imagePath;

    /**
     * Returns false both when no sample was imported, because the list is only created at the
     * first import, and when the list is empty.
     */
    public boolean hasSamples() {
        return this.samples != null && !this.samples.isEmpty();
    }

    @Override
    public void startDocument() {
        this.inDocument = true;
    }

    @Override
    public void endDocument() {
        this.inDocument = false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Element starts count only after startDocument and the root element; the root itself is
        // recognized in the else branch.
        if (this.inDocument && this.inExchangeDocument) {
            if (!this.inProject) {
                if (qName.equals("project")) {
                    this.inProject = true;
                } else if (this.inSample) {
                    if (qName.equals("texture")) {
                        // An existing texture matched from the attributes is reused without
                        // reading image data; only a texture built anew records its embedded
                        // image.
                        currentTexture = Texture.findByXmlName(attributes);
                        if (currentTexture == null) {
                            currentTexture = Texture.fromXml(attributes);
                            recording = true;
                            textBuffer = new StringBuilder();
                            imageFormat = StringUtils.normalize(attributes.getValue("format"));
                        }
                    } else if (qName.equals("colorImage")) {
                        // Image data is recorded only for a swatch color that has no image path
                        // yet, so a swatch that already holds an image keeps it. currentColor must
                        // come from a color element started earlier, because it is dereferenced
                        // here.
                        SwatchColor sc = currentColor.resolveSwatchColor();
                        if (sc != null && StringUtils.isEmpty(sc.getImagePath())) {
                            recording = true;
                            imageFormat = StringUtils.normalize(attributes.getValue("format"));
                            textBuffer = new StringBuilder();
                            // Cleared so that an empty format at the end tag leaves nothing to
                            // write.
                            imagePath = null;
                        }
                    } else if (qName.equals("color")) {
                        this.currentColor = Color.fromXml(attributes, false);
                        // Reset so that a texture from the previous color is not attached to this
                        // one.
                        currentTexture = null;
                    }
                } else if (qName.equals("colorSample")) {
                    inSample = true;
                    this.currentSample = ColorSample.fromXml(attributes, false, false);
                }
            }
        } else if (this.inDocument && qName.equals("renritoExchangeDocument")) {
            this.inExchangeDocument = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (!this.inDocument) {
            return;
        }

        // Outside a sample, or after a project start, only the root end tag has any effect.
        if (this.inProject || !this.inSample) {
            if (qName.equals("renritoExchangeDocument")) {
                this.inExchangeDocument = false;
            }
            return;
        }

        if (qName.equals("colorSample")) {
            this.inSample = false;
            // checks if the same sample isn't already imported
            boolean isSampleAlreadyImported = false;
            // A sample that matches any existing application color by isSameAs is skipped: it is
            // neither saved nor returned.
            for (ColorSample cs : ColorcatchApplication.getInstance().myColors) {
                if ((isSampleAlreadyImported = cs.isSameAs(this.currentSample))) {
                    break;
                }
            }

            if (!isSampleAlreadyImported) {
                // Assign harmony type
                currentSample.setHarmonyType(HarmonyGenerator.detectHarmonyType(currentSample.getColors()));

                // insert sample in database
                currentSample.save(ColorcatchApplication.getInstance().daoSession);

                // Created on the first import, which is why hasSamples checks for null.
                if (this.samples == null) {
                    this.samples = new ArrayList<ColorSample>();
                }

                this.samples.add(currentSample);
            }

        } else if (qName.equals("color")) {
            // Attached at the color's end, so a texture element nested inside the color is taken
            // into account.
            if (this.currentTexture != null) {
                currentColor.setTexture(currentTexture);
            }

            this.currentSample.addColor(currentColor);
        } else if (qName.equals("colorImage")) {
            // Save the color image in the textures directory

            if (textBuffer != null && recording) {
                recording = false;
                if (StringUtils.isNotEmpty(imageFormat)) {
                    SwatchColor swatchColor = currentColor.resolveSwatchColor();
                    if(swatchColor != null) {
                        // The swatch name and code are joined before reserved characters are
                        // removed. Swatch name Deco, code 12 and format png give a file named from
                        // Deco12 with extension png.
                        imagePath = "imports/textures/" + FilesUtils.removeReservedChars(swatchColor.getPage().getSwatch().getName() + swatchColor.getCode()) + "." + FilesUtils.removeReservedChars(imageFormat);

                        swatchColor.setImagePath(imagePath);
                        swatchColor.update();
                    } else {
                        imagePath = null;
                    }
                }

                // Null here when the format was empty or no swatch color resolved, because
                // imagePath was cleared when recording began.
                if (imagePath != null) {
                    String message = "Trying to save file with path : " + imagePath + " -- datas = \n" + textBuffer;
                    FilesUtils.saveBase64ToFilesDir(textBuffer.toString(), imagePath);
                    ColorcatchApplication.getInstance().hasImportedTextures = true;
                }
            }
        } else if (qName.equals("texture")) {
            String path = null;

            if (textBuffer != null && recording) {
                recording = false;
                if (StringUtils.isNotEmpty(imageFormat)) {
                    // The texture file name is the texture group name plus the texture name,
                    // sanitized, with the sanitized format as the extension.
                    path = "imports/textures/" + FilesUtils.removeReservedChars(currentTexture.getTextureGroup().getName() + currentTexture.getName()) + "." + FilesUtils.removeReservedChars(imageFormat);
                    currentTexture.setImageUrl(path);
                    currentTexture.update();
                }

                // path stays null when the format is empty, so no file is written and the texture
                // keeps its image URL.
                if (path != null) {
                    String message = "Trying to save file with path : " + path + " -- datas = \n" + textBuffer;
                    FilesUtils.saveBase64ToFilesDir(textBuffer.toString(), path);
                    ColorcatchApplication.getInstance().hasImportedTextures = true;
                }
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX can deliver one element's text over several calls, so chunks are appended until the
        // end tag turns recording off.
        if (recording) {
            textBuffer.append(ch, start, length);
        }
    }
}
