/*
 * Turns the SAX callbacks of an exchange document into database rows and files. startElement opens
 * state for the element just begun and, for elements carrying text, sets collectingText with a
 * fresh textBuffer. characters fills that buffer, and endElement consumes it and persists whatever
 * closed. The flags inDocument, inExchangeDocument, inProject and inPhoto route every element, so
 * each element is acted on only where it is expected. Children close before their parents: a color
 * joins the open sample, a sample joins its photo or the project's list, and photos and samples
 * are tied to the project when it closes.
 */
package unnamed;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.Texture;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import rebus.permissionutils.PermissionEnum;

/**
 * SAX handler for one exchange document. It builds projects with their photos and color samples,
 * writes embedded base64 images, textures and voice notes to the app files directory, and persists
 * entities as their elements close. All parse state is held in fields, so one instance handles one
 * parse at a time.
 */
public class ExchangeProjectHandler extends DefaultHandler {
    /**
     * Null until the first kept project that is neither transient nor imported; such projects are
     * saved and added here when their element closes.
     */
    public List<Project> projects;

    /**
     * Projects that carry importedValues are queued here rather than saved and added to projects.
     */
    public List<Project> pendingProjects;
    /**
     * Set at each project start and never cleared; every element inside a project dereferences it
     * in both startElement and endElement.
     */
    public Project currentProject;

    /**
     * Set by startDocument and cleared by endDocument; outside it, both element callbacks ignore
     * everything.
     */
    public boolean inDocument = false;

    /**
     * Set when the root element opens; until then, startElement looks only for that root.
     */
    public boolean inExchangeDocument = false;

    public boolean inProject = false;

    public boolean inPhoto = false;

    /**
     * The only gate for characters(); every place that sets it true also creates a new textBuffer,
     * so the buffer is never null while text is collected.
     */
    public boolean collectingText = false;

    /**
     * True after an imported project closes and false after a transient one; other projects leave
     * it unchanged.
     */
    public boolean inLinkedProject = false;

    /**
     * Null when Photo.fromXml returned null, and then the rest of that photo's content is skipped.
     */
    public Photo currentPhoto;
    /**
     * Photos of the project being parsed, reset at each project start and linked to the project
     * when it closes.
     */
    public List<Photo> photos;

    /**
     * maskColor is non-null only between a mask's start and end, which lets colorImage tell a mask
     * swatch from a plain color.
     */
    public Color currentColor, maskColor;
    /**
     * Replaced for each element that collects text and not cleared afterwards, so an end handler
     * reads the text of the last collecting element.
     */
    public StringBuilder textBuffer;
    /**
     * Normalized format attribute of the latest photo image, texture or swatch image; shared
     * between those three, so each end handler reads the value its own start set.
     */
    public String imageFormat;

    public ColorSample currentSample, maskSample;
    /**
     * Project-level samples of the current project, reset at each project start.
     */
    public List<ColorSample> samples;

    /**
     * Cleared at every color and mask start, so a color gets a texture only if one was given
     * inside it.
     */
    public Texture currentTexture;
    /**
     * File name for the open swatch image; null until endElement builds it from a resolved swatch.
     */
    public String texturePath;

    public List<Project> getPendingProjects() {
        return pendingProjects;
    }

    public boolean hasPendingProjects() {
        // True only when the list exists and holds at least one project.
        return pendingProjects != null && !pendingProjects.isEmpty();
    }

    public boolean isInLinkedProject() {
        return inLinkedProject;
    }

    /**
     * Resolves the name against the canonical files directory and accepts it only if the result
     * lies strictly inside that directory, so names using ".." or links that lead elsewhere are
     * refused. An IOException while resolving counts as outside.
     */
    private static boolean isInFilesDir(String fileName) {
        try {
            File base = ColorcatchApplication.getAppContext().getFilesDir().getCanonicalFile();
            // For example, a name of "../x" resolves to a sibling of the files directory and fails
            // the prefix test.
            File target = new File(base, fileName).getCanonicalFile();
            // The trailing separator rejects the directory itself and a sibling whose name only
            // starts with the same path.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * One element's text may arrive in several chunks, so it is appended, and only while an
     * element of interest is open.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        if (collectingText) {
            textBuffer.append(ch, start, length);
        }
    }

    public boolean hasAnyProjects() {
        // Counts both saved projects and queued imported ones.
        return (projects != null && !projects.isEmpty() ||
                pendingProjects != null && !pendingProjects.isEmpty());
    }

    @Override
    public void endDocument() {
        inDocument = false;
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Everything below runs only between startDocument and endDocument.
        if(inDocument) {
            String debugMessage = "endElement - " + qName + " -- isProject " + inProject + " -- isPhoto "
                    + inPhoto;

            // All element handling happens inside a project; outside one, only the root element is
            // noted.
            if (inProject) {

                if (inPhoto) {
                    if (currentPhoto != null) {
                        // Image data is written when its element closes, since only then does the
                        // buffer hold the whole base64 text.
                        if (qName.equals("photoImageData") || qName.equals("photoMaskData")) {
                            // Collection stops before writing, so whitespace after the closing tag
                            // is not added.
                            collectingText = false;
                            if (textBuffer != null) {
                                String fileName = null;
                                if (qName.equals("photoImageData")) {
                                    // Without a format attribute the image is saved as PNG. A mask
                                    // always gets "_mask.png", e.g. image url "p1" gives "p1.png"
                                    // and "p1_mask.png".
                                    if (StringUtils.isNotEmpty(this.imageFormat)) {
                                        // For example, image url "p1" with format "jpg" gives
                                        // "p1.jpg".
                                        fileName = currentPhoto.getImageUrl() + "." + this.imageFormat;
                                    } else {
                                        fileName = currentPhoto.getImageUrl() + ".png";
                                    }
                                } else if (qName.equals("photoMaskData")) {
                                    fileName = currentPhoto.getImageUrl() + "_mask.png";
                                }

                                // The decoded image is written only when the name stays inside the
                                // files directory; otherwise the data is dropped without notice.
                                if (fileName != null && isInFilesDir(fileName)) {
                                    String message = "Trying to save file with path : " + fileName + " -- datas = \n" + textBuffer;
                                    FilesUtils.saveBase64ToPrivateFile(textBuffer.toString(), fileName);
                                    // Only JPEG images are passed to BitmapUtils.processJpeg, with
                                    // a path built from the image url.
                                    if (fileName.endsWith(".jpg")) {
                                        String path = ColorcatchApplication.getAppContext().getFilesDir().getAbsolutePath()
                                                + File.separator + currentPhoto.getImageUrl();
                                        BitmapUtils.processImageFile(path);
                                    }
                                }
                            }
                        } else if (qName.equals("masks")) {
                            // The mask sample is attached to the DAO session and linked to the
                            // photo before update() stores it.
                            maskSample.attachDao(ColorcatchApplication.getInstance().daoSession);
                            String message = "We set Photo MaskColorSample harmony " + maskSample.getHarmony();
                            // The mask sample becomes the photo's mask sample before it is
                            // updated.
                            currentPhoto.setMaskColorSample(maskSample);
                            maskSample.update();
                        } else if (qName.equals("mask")) {
                            // The mask gets the texture parsed inside it, or null, and joins the
                            // mask sample. maskColor is then cleared, so a later colorImage falls
                            // back to currentColor.
                            maskColor.setTexture(currentTexture);
                            maskSample.addColor(maskColor);
                            maskColor = null;
                        }

                        // A new photo is saved when it closes. It is linked to the project only
                        // when the project closes.
                        if (qName.equals("photo")) {
                            // Only a new photo is saved; an existing one keeps its row and is just
                            // collected.
                            if (currentPhoto.isNew()) {
                                currentPhoto.save(ColorcatchApplication.getInstance().daoSession);
                            }
                            String message = "Photo : " + currentPhoto.getImageUrl() + " -- voice note url is : "
                                + currentProject.getVoiceNoteURL();
                            // Created lazily; the project end treats null and empty alike.
                            if (photos == null) {
                                photos = new ArrayList<>();
                            }
                            photos.add(currentPhoto);
                            // Cleared so that elements after this photo are not attached to it.
                            currentPhoto = null;
                        }
                    }

                    // inPhoto is cleared here even when the photo failed to parse, so later
                    // elements are handled at project level again.
                    if (qName.equals("photo")) {
                        inPhoto = false;
                    }
                }

                // Inside a photo that could not be parsed, color, sample and texture elements are
                // ignored.
                if (inPhoto && currentPhoto == null) {
                } else if (qName.equals("color")) {
                    // Needs currentSample from the enclosing colorSample; the color carries the
                    // texture parsed inside it, if any.
                    currentColor.setTexture(currentTexture);
                    currentSample.addColor(currentColor);
                } else if (qName.equals("colorSample")) {
                    // A project-level sample the project already holds is left unchanged. Any
                    // other sample has its colors reset, gets a harmony name derived from its
                    // colors and position 0, and is stored.
                    if (!inPhoto && currentProject.containsSample(currentSample) && currentPhoto == null) {
                        // Do nothing

                    } else {
                        currentSample.attachDao(ColorcatchApplication.getInstance().daoSession);
                        // Colors are refreshed before naming, so the harmony name is chosen from
                        // the number of colors just added, for example getCustomHarmonyName(3) for
                        // three.
                        currentSample.refreshColors();
                        currentSample.setHarmony(HarmonyGenerator.getCustomHarmonyName(currentSample.getColors().size()));
                        currentSample.setPosition(0);
                        currentSample.update();
                        // A photo sample belongs to the photo, and a project sample is collected
                        // here and tied to the project at project end.
                        if (!inPhoto) {
                            String message = "We set Project ColorSample harmony "
                                    + currentSample.getHarmony();
                            if (samples == null)
                                samples = new ArrayList<>();
                            samples.add(currentSample);
                        } else {
                            currentPhoto.setColorSample(currentSample);
                        }
                    }
                } else if (qName.equals("colorImage")) {
                    // Swatch image text is collected only when startElement found a swatch with no
                    // image path.
                    if (textBuffer != null && collectingText) {
                        collectingText = false;
                        if (StringUtils.isNotEmpty(imageFormat)) {
                            String fileName = null;
                            SwatchColor sc = null;
                            // Prefers the open mask color over the current color, the same order
                            // startElement used when deciding to collect.
                            if (this.maskColor != null) {
                                sc = this.maskColor.resolveSwatchColor();
                            } else if (this.currentColor != null) {
                                sc = this.currentColor.resolveSwatchColor();
                            }

                            if (sc != null) {
                                // Texture file names are built as "imports/textures/" + collection
                                // name + swatch code (reserved characters removed) + "." + format.
                                fileName = "imports/textures/"
                                        + FilesUtils.removeReservedChars(sc.getPage().getSwatch().getName() + sc.getCode())
                                        + "." + this.imageFormat;
                                // The swatch records its path and is updated before the file is
                                // written.
                                sc.setImagePath(fileName);
                                sc.update();
                            }
                            // Stays null when no swatch resolves, and then nothing is written.
                            texturePath = fileName;
                        }
                        // Without a format, texturePath stays null from the colorImage start, so
                        // nothing is written.
                        if (this.texturePath != null && isInFilesDir(this.texturePath)) {
                            String message = "Trying to save file with path : " + this.texturePath + " -- datas = \n" + textBuffer;
                            FilesUtils.saveBase64ToFilesDir(textBuffer.toString(), this.texturePath);
                            // Set only after an image was actually written.
                            ColorcatchApplication.getInstance().hasImportedTextures = true;
                        }
                    }
                } else if (qName.equals("texture") && textBuffer != null && this.collectingText) {
                    collectingText = false;

                    String fileName = null;
                    if (StringUtils.isNotEmpty(this.imageFormat)) {

                        // Built the same way as swatch images, from the texture group name and the
                        // texture name, for example "imports/textures/WoodOak.png".
                        fileName = "imports/textures/"
                                + FilesUtils.removeReservedChars(currentTexture.getTextureGroup().getName() + currentTexture.getName())
                                + "." + this.imageFormat;
                        // The texture stores its path and is updated even if the write below is
                        // refused.
                        currentTexture.setImageUrl(fileName);
                        currentTexture.update();
                    }
                    if (fileName != null && isInFilesDir(fileName)) {
                        String message = "Trying to save file with path : " + fileName + " -- datas = \n" + textBuffer;

                        FilesUtils.saveBase64ToFilesDir(textBuffer.toString(), fileName);
                        // Set only when the texture file was written.
                        ColorcatchApplication.getInstance().hasImportedTextures = true;
                    }
                }

                // Contact and voice-note data are applied only to a transient project or one
                // carrying importedValues.
                if (currentProject.isTransient() || currentProject.importedValues != null) {
                    if (qName.equals("contact")) {
                        // textBuffer was created at contact start under the same project
                        // condition, so it holds the vCard text.
                        String data = textBuffer.toString();
                        data = StringUtils.normalize(data);

                        if (currentProject.importedValues != null) {
                            // An imported project keeps the raw vCard text and does not search
                            // device contacts.
                            currentProject.importedValues.setContact(data);
                        } else {
                            // Matching against device contacts needs READ_CONTACTS. Without the
                            // permission, or when no match is found (-1), no contact id is set.
                            VCard card = Ezvcard.parse(data).first();
                            if (PermissionChecker.isGranted(ColorcatchApplication.getAppContext(), PermissionEnum.READ_CONTACTS)) {
                                // A document without a card gives a null card here, which
                                // findContactId turns into -1.
                                long contactId = ContactUtils.findContactId(card);

                                if (contactId != -1) {
                                    currentProject.setContactId(contactId);
                                }
                            }
                        }
                        // Collection stops after the contact is handled.
                        collectingText = false;
                    } else if (qName.equals("voiceNote")) {
                        collectingText = false;
                        String fileName;
                        if (textBuffer != null) {
                            if (currentProject.isTransient() || currentProject.importedValues != null) {
                                // A transient project has no id yet, so its voice note is saved
                                // under a name built from the project name, e.g. "Kitchen" gives
                                // "temp_Kitchen.m4a", and renamed after insert.
                                fileName = "temp_" + currentProject.getName() + ".m4a";
                                if (currentProject.importedValues != null) {
                                    currentProject.importedValues.setVoiceNoteURL(fileName);
                                }
                            } else {
                                fileName = currentProject.getProjectId() + ".m4a";
                                currentProject.setVoiceNoteURL(fileName);
                            }
                            // The voice note is written only when its name stays inside the files
                            // directory.
                            if (isInFilesDir(fileName)) {
                                FilesUtils.saveBase64ToPrivateFile(textBuffer.toString(), fileName);
                            }
                        }
                    }
                }

                // A project is kept only if it produced samples or photos, is transient, or
                // carries importedValues.
                if (qName.equals("project")) {
                    if (
                            (samples != null && !samples.isEmpty()) ||
                                    (photos != null && !photos.isEmpty()) ||
                                    currentProject.isTransient() ||
                                    currentProject.importedValues != null) {
                        // Created lazily, once a kept project needs it.
                        if (projects == null)
                            projects = new ArrayList<>();

                        // Inserting first gives the project the id that samples, photos and the
                        // voice-note file name refer to.
                        if (currentProject.isTransient()) {
                            inLinkedProject = false;
                            // Inserting the project assigns its id before samples and photos are
                            // linked below.
                            ColorcatchApplication.getInstance().daoSession.getProjectDao().insert(currentProject);

                            // Rename the temporary voice note file after the project id
                            String fileName = "temp_" + currentProject.getName() + ".m4a";

                            // The rename runs only if a temporary voice note was written for this
                            // project name.
                            if (FilesUtils.fileExistsInSandbox(fileName)) {
                                // The temporary voice note takes the id as its name, e.g. id 42
                                // gives "42.m4a".
                                String newFileName = currentProject.getProjectId() + ".m4a";
                                File oldVoiceNoteFile = ColorcatchApplication.getAppContext().getFileStreamPath(fileName);
                                oldVoiceNoteFile.renameTo(ColorcatchApplication.getAppContext().getFileStreamPath(newFileName));
                                // The project now points at the renamed file.
                                currentProject.setVoiceNoteURL(newFileName);
                            }
                        } else if (currentProject.importedValues != null) {
                            // Imported projects are marked as linked and queued in
                            // pendingProjects.
                            inLinkedProject = true;
                            if (pendingProjects == null) {
                                pendingProjects = new ArrayList<>();
                            }
                            pendingProjects.add(currentProject);
                        }

                        // Samples are pointed at the project id, and the project's cached sample
                        // list is reset so it is read again.
                        if (samples != null && !samples.isEmpty()) {
                            for (ColorSample cs : samples) {
                                cs.setProjectId(currentProject.getProjectId());
                                cs.update();
                            }
                            // Clears the project's cached sample list so the newly linked samples
                            // are read.
                            currentProject.resetColorSamples();
                        }

                        if (photos != null && !photos.isEmpty()) {
                            for (Photo photo : photos) {
                                if (currentProject != null) {
                                    photo.setProject(currentProject);
                                    photo.updateDao();
                                    // Reset for every photo, so the cached photo list reflects
                                    // each new link.
                                    currentProject.resetPhotos();
                                }
                                // A photo that fails to load is skipped so the remaining photos
                                // and the project are still handled.
                                try {
                                    PaintingProcessor.loadPhoto(photo);
                                } catch (Exception e) {

                                }
                            }
                        }

                        // Only non-transient projects are saved here and returned in projects,
                        // because a transient one was inserted above.
                        if (!currentProject.isTransient() && currentProject.importedValues == null) {
                            currentProject.save();
                            projects.add(currentProject);
                        }

                        // The application's project list is reloaded after every kept project.
                        ColorcatchApplication.getInstance().loadProjects();
                    }
                    // Also cleared for a dropped project, so the next project start is recognised.
                    inProject = false;
                }
            }
        } else if (qName.equals("renritoExchangeDocument")) {
            inExchangeDocument = false;
        }
    }

    @Override
    public void startDocument() {
        // Turns on element handling; the root element must still open before anything else is
        // processed.
        inDocument = true;

    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {

        // Elements are handled only inside the renritoExchangeDocument root. Before the root
        // opens, only the root itself is looked for.
        if(inDocument && inExchangeDocument) {

            String debugMessage = "startElement - " + qName + " -- isProject " + inProject + " -- isPhoto "
                    + inPhoto;

            // The same nesting as in endElement, in which photos and their data exist only inside
            // a project.
            if (inProject) {

                if (inPhoto) {
                    if (currentPhoto != null) {
                        if (qName.equals("photoImageData")
                                || qName.equals("photoMaskData")) {
                            // The normalized format is kept for the matching endElement, which
                            // builds the file name from it.
                            this.imageFormat = StringUtils.normalize(attributes.getValue("format"));
                            collectingText = true;
                            // A fresh buffer per image, so one photo's data never mixes with the
                            // next.
                            textBuffer = new StringBuilder();

                            String message = "We are ready to receive image -- canTreatDatas is " + collectingText;
                        } else if (qName.equals("masks")) {
                        ///////////////////// MASKS /////////////////////
                            maskSample = ColorSample.create();
                        } else if (qName.equals("mask")) {
                            // A new mask clears texture state so a texture from the previous mask
                            // is not carried over.
                            maskColor = Color.fromXml(attributes, true);
                            currentTexture = null;
                            texturePath = null;
                        }
                    }
                } else if (qName.equals("photo")) {

                    ///////////////////// PHOTO /////////////////////
                    inPhoto = true;
                    Photo p = Photo.fromXml(attributes, this.currentProject);
                    currentPhoto = p;
                    if (p != null) {
                        String message = String.format("We have photo %s with image url %s",
                                p.getName(), currentPhoto.getImageUrl());

                    }
                }

                if (inPhoto && currentPhoto == null) {
                } else {
                    if (qName.equals("colorSample")) {
                        ///////////////////// COLOR SAMPLE /////////////////////
                        currentSample = ColorSample.fromXml(attributes, this.inPhoto, this.inProject);
                    } else if (qName.equals("color")) {
                        ///////////////////// COLOR /////////////////////
                        currentColor = Color.fromXml(attributes, false);
                        // A new color also clears the texture, for the same reason.
                        currentTexture = null;
                    } else if (qName.equals("texture")) {
                        // An existing texture is reused by its XML name. Image data is collected
                        // only for a new one.
                        currentTexture = Texture.findByXmlName(attributes);
                        if (currentTexture == null) {
                            currentTexture = Texture.fromXml(attributes);
                            collectingText = true;
                            textBuffer = new StringBuilder();
                            this.imageFormat = StringUtils.normalize(attributes.getValue("format"));
                        }
                    } else if (qName.equals("colorImage")) {
                        // The swatch is taken from the open mask color first, then from the
                        // current color.
                        Color c = this.maskColor != null ? this.maskColor : (this.currentColor != null ? this.currentColor : null);
                        SwatchColor sc = c.resolveSwatchColor();
                        // Image data is collected only for a swatch that has no image yet.
                        if (sc != null && StringUtils.isEmpty(sc.getImagePath())) {
                            collectingText = true;
                            this.imageFormat = StringUtils.normalize(attributes.getValue("format"));
                            textBuffer = new StringBuilder();
                            // texturePath is cleared, so endElement writes only a path it built
                            // itself.
                            this.texturePath = null;
                        }
                    }
                }

                // Mirrors endElement: voice note and contact text is collected only for transient
                // or imported projects.
                if (currentProject.isTransient() || currentProject.importedValues != null) {
                    if (qName.equals("voiceNote") ||
                            qName.equals("contact")) {
                        collectingText = true;
                        textBuffer = new StringBuilder();
                    }
                }

            } else if (qName
                    .equals("project")) {
                ///////////////////// PROJECT /////////////////////
                inProject = true;
                // Starting a project clears currentPhoto so a photo from the previous project is
                // not reused.
                Project project = Project.importXml(attributes);
                // The previous project's photo, samples and photos are dropped, so nothing carries
                // over into this one.
                currentProject = project;
                currentPhoto = null;
                samples = null;
                photos = null;
            }
        }  else if (inDocument) {
            // Before the root opens, every other element is ignored.
            if(qName.equals("renritoExchangeDocument")) {
                inExchangeDocument = true;
            }
        }

    }
}
