/*
 * Imports an exchange document into the current project. A project element binds the handler to
 * the application's current project. Inside it, colorSample, color and texture elements build
 * samples. Photo elements create photos, and their base64 image and mask text goes into the shared
 * buffer while collecting is true, to be written to files at each end tag. At the project end tag,
 * the gathered samples and photos are linked to the project, the project is saved and the project
 * list is reloaded. Start tags fill the current* fields and end tags consume and clear them, so
 * each element's end must follow its own start.
 */
package unnamed;

import android.content.Context;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.Texture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that imports an exchange document into the application's current project.
 * startElement only acts between startDocument and endDocument and inside renritoExchangeDocument.
 * It sets the isProject/isPhoto flags and the current* fields, which endElement then consumes, so
 * the order of elements matters.
 */
public class ProjectImportHandler extends DefaultHandler {
    /**
     * Set at the project start tag to the application's current project. The import writes into
     * that project rather than creating a new one.
     */
    public Project project;
    public boolean parsing = false;
    public boolean isProject = false;
    public boolean isPhoto = false;
    /**
     * Receives text only while collecting is true. Each element whose text is captured replaces it
     * with a fresh builder, so text from an earlier element does not carry into a later one.
     */
    public StringBuilder buffer;
    public boolean inDocument = false;
    public boolean collecting = false;
    /**
     * Created lazily at the first completed photo, and stays null when the project has no photos.
     * colorSamples below works the same way for project-level samples.
     */
    public List<Photo> photos;
    public Photo currentPhoto;
    public ColorSample currentSample;
    public Color currentColor;
    public List<ColorSample> colorSamples;
    /**
     * Holds the normalized format attribute of the latest image-bearing element, which decides the
     * extension of the file written at its end tag.
     */
    public String imageFormat;
    public String texturePath;
    /**
     * Holds the texture for the color or mask being read. It is reset at each color and mask
     * start, so a color with no texture element inside it gets a null texture.
     */
    public Texture texture;
    public Color maskColor;
    public ColorSample maskSample;
    public Photo lastPhoto;


    public Photo getLastPhoto() {
        return lastPhoto;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one element's text over several calls, so the chunks are appended rather
        // than assigned.
        if(collecting) {
            buffer.append(ch, start, length);
        }
    }

    @Override
    public void endDocument() {
        parsing = false;
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // End tags are handled whenever parsing is true, without checking inDocument, so isProject
        // and isPhoto alone decide what happens.
        if(parsing) {
            String msg = "endElement - " + qName + " -- isProject " + isProject + " -- isPhoto " + isPhoto;
            if(isProject) {
                if(isPhoto) {
                    if(currentPhoto != null) {
                        if(qName.equals("photoImageData") || qName.equals("photoMaskData")) {
                            collecting = false;
                            String saveTo = null;
                            if(buffer != null) {
                                if(qName.equals("photoImageData")) {
                                    // With image url p1, format jpg gives p1.jpg, an empty format
                                    // gives p1.png, and a mask is always p1_mask.png.
                                    if(StringUtils.isNotEmpty(imageFormat)) {
                                        saveTo = currentPhoto.getImageUrl() + "." + imageFormat;
                                    } else {
                                        saveTo = currentPhoto.getImageUrl() + ".png";
                                    }
                                } else if(qName.equals("photoMaskData")) {
                                    saveTo = currentPhoto.getImageUrl() + "_mask.png";
                                }
                                if(saveTo != null) {
                                    String msgTw = "Trying to save file with path : "+saveTo+" -- datas = \n" + buffer;
                                    FilesUtils.saveBase64ToPrivateFile(buffer.toString(), saveTo);
                                    // Only a saved .jpg file, which needs the format jpg, goes
                                    // through BitmapUtils.processImageFile, which is given a path
                                    // under the app's files directory.
                                    if(saveTo.endsWith(".jpg")) {
                                        Context context = ColorcatchApplication.getAppContext();
                                        String path = context.getFilesDir().getAbsolutePath()+ File.separator+currentPhoto.getImageUrl();
                                        BitmapUtils.processImageFile(path);
                                    }
                                }
                            }
                        } else if(qName.equals("masks")) {
                            // The sample gathered from the mask elements is attached to the DAO
                            // session before it is set as the photo's mask sample and updated.
                            maskSample.attachDao(ColorcatchApplication.getInstance().daoSession);
                            String msgMask = "We set Photo MaskColorSample harmony "+maskSample.getHarmony();
                            currentPhoto.setMaskColorSample(maskSample);
                            maskSample.update();
                        } else if(qName.equals("mask")) {
                            // Each mask end moves its color, with the texture read inside it, into
                            // the mask sample. Clearing maskColor makes later colorImage elements
                            // fall back to currentColor.
                            maskColor.setTexture(texture);
                            maskSample.addColor(maskColor);
                            maskColor = null;
                        }
                        if(qName.equals("photo")) {
                            // Only a new photo is saved. Every completed photo becomes lastPhoto
                            // and is queued so it can be linked to the project at its end tag.
                            if(currentPhoto.isNew()) {
                                currentPhoto.save(ColorcatchApplication.getInstance().daoSession);
                            }
                            String msgPh = "Photo : "+currentPhoto.getImageUrl()+" -- voice note url is : "+project.getVoiceNoteURL();
                            if(photos == null) {
                                photos = new ArrayList<>();
                            }
                            lastPhoto = currentPhoto;
                            photos.add(currentPhoto);
                            currentPhoto = null;
                        }
                    }
                    // isPhoto is cleared even when no photo could be created, so the elements that
                    // follow are handled at project level again.
                    if(qName.equals("photo")) {
                        isPhoto = false;
                    }
                }
                // Runs for project-level elements, or inside a photo only when the photo was
                // created. When creation returned null, that photo's colors and samples are
                // skipped.
                if((!isPhoto || currentPhoto != null)) {
                    if(qName.equals("color")) {
                        currentColor.setTexture(texture);
                        currentSample.addColor(currentColor);
                    } else if(qName.equals("colorSample")) {
                        // A project-level sample is kept only if the project does not already
                        // contain it, while a photo's sample is always kept. A kept sample reloads
                        // its colors, takes a custom harmony name from its color count, for
                        // example three colors give the name for 3, and gets position 0.
                        if((!isPhoto && !project.containsSample(currentSample)) || currentPhoto != null) {
                            currentSample.attachDao(ColorcatchApplication.getInstance().daoSession);
                            currentSample.refreshColors();
                            currentSample.setHarmony(HarmonyGenerator.getCustomHarmonyName(currentSample.getColors().size()));
                            currentSample.setPosition(0);
                            currentSample.update();
                            // Project samples wait in colorSamples until the project end tag,
                            // while a photo's sample is set on that photo at once.
                            if(!isPhoto) {
                                String msgCs = "We set Project ColorSample harmony " + currentSample.getHarmony();
                                if (colorSamples == null) {
                                    colorSamples = new ArrayList<>();
                                }
                                colorSamples.add(currentSample);
                            } else {
                                currentPhoto.setColorSample(currentSample);
                            }
                        }
                    } else if(qName.equals("colorImage")) {
                        // Acts only if collecting is still true, which the colorImage start sets
                        // when the resolved swatch color has no image path yet.
                        if(buffer != null && collecting) {
                            String saveTo = null;
                            collecting = false;
                            if(StringUtils.isNotEmpty(imageFormat)) {
                                SwatchColor swatchColor = null;
                                if(maskColor != null) {
                                    swatchColor = maskColor.resolveSwatchColor();
                                } else if(currentColor != null) {
                                    swatchColor = currentColor.resolveSwatchColor();
                                }
                                if(swatchColor != null) {
                                    // The file name joins the swatch name and the color code with
                                    // reserved characters removed. For example, swatch A, code 12
                                    // and format png give imports/textures/A12.png. The swatch
                                    // color stores this relative path and is updated before the
                                    // file is written.
                                    String fName = FilesUtils.removeReservedChars(swatchColor.getPage().getSwatch().getName() + swatchColor.getCode());
                                    saveTo = "imports/textures/" + fName + "." + imageFormat;
                                    texturePath = saveTo;
                                    swatchColor.setImagePath(saveTo);
                                    swatchColor.update();
                                } else {
                                    texturePath = null;
                                }
                            }
                            if(texturePath != null) {
                                String msgTw = "Trying to save file with path : "+texturePath+" -- datas = \n" + buffer;
                                FilesUtils.saveBase64ToFilesDir(buffer.toString(), texturePath);
                                // This application-wide flag records that at least one texture
                                // file was written during the import.
                                ColorcatchApplication.getInstance().hasImportedTextures = true;
                            }
                        }
                    } else if ( qName.equals("texture")) {
                        if(buffer != null && collecting) {
                            String saveTo = null;
                            collecting = false;
                            // The file name joins the texture group name and the texture name,
                            // with the same reserved-character removal and the same
                            // imports/textures/ folder. The texture stores the relative path
                            // before the file is written, and nothing is written when the format
                            // is empty.
                            if(StringUtils.isNotEmpty(imageFormat)) {
                                String fName = FilesUtils.removeReservedChars(texture.getTextureGroup().getName() + texture.getName());
                                saveTo = "imports/textures/" + fName + "." + imageFormat;
                                texture.setImageUrl(saveTo);
                                texture.update();
                            }
                            if(saveTo != null) {
                                String msgTw = "Trying to save file with path : "+saveTo+" -- datas = \n" + buffer;
                                FilesUtils.saveBase64ToFilesDir(buffer.toString(), saveTo);
                                ColorcatchApplication.getInstance().hasImportedTextures = true;
                            }
                        }
                    }
                }
                if(qName.equals("voiceNote") || qName.equals("contact")) {
                    collecting = false;
                }
                if(qName.equals("project")) {
                    // The project is saved and the project list reloaded only when at least one
                    // sample or photo was gathered. An empty project element changes nothing.
                    if((colorSamples != null && !colorSamples.isEmpty()) || (photos != null && !photos.isEmpty())) {
                        if((colorSamples != null) && (!colorSamples.isEmpty())) {
                            for (ColorSample sample : colorSamples) {
                                // Samples are stored first and then resetColorSamples is called,
                                // so the project picks up the newly linked samples.
                                sample.setProjectId(project.getProjectId());
                                sample.update();
                            }
                            project.resetColorSamples();
                        }
                        if((photos != null) && (!photos.isEmpty())) {
                            for(Photo photo : photos) {
                                if(project != null) {
                                    photo.setProject(project);
                                    photo.updateDao();
                                    project.resetPhotos();
                                }
                                // A failure while loading one photo, including the debug copy, is
                                // swallowed, so the remaining photos and the project save still
                                // run.
                                try {
                                    PaintingProcessor.loadPhoto(photo);
                                    // For debugging purpose
                                    if(ColorcatchApplication.getAppContext().getResources().getBoolean(R.bool.dbg_save_gallery_thumb_on_project_import)) {
                                        // When the resource flag is true, the photo's thumbnail
                                        // file is copied to downloads under the amefird/ folder.
                                        String fileName = photo.getImageUrl() + "_thumb.png";
                                        String path = "amefird/" + fileName;
                                        FilesUtils.copyToDownloads(fileName, path);
                                    }
                                } catch (Exception exc) {
                                }
                            }
                        }
                        project.save();
                        ColorcatchApplication.getInstance().loadProjects();
                    }
                    // isProject is cleared even when nothing was imported, so later elements are
                    // ignored until another project start tag.
                    isProject = false;
                }
            }
        } else if(qName.equals("renritoExchangeDocument")) {
            inDocument = false;
        }
    }

    @Override
    public void startDocument() {
        parsing = true;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Elements are ignored until the renritoExchangeDocument start tag has been seen.
        if(parsing && inDocument) {
            String msg = "startElement - " + qName + " -- isProject " + isProject + " -- isPhoto " + isPhoto;

            if (isProject) {
                if (isPhoto) {
                    if (currentPhoto != null) {
                        // Each image or mask start tag resets the buffer and records its format,
                        // which is used for the extension at the matching end tag.
                        if (qName.equals("photoImageData") || qName.equals("photoMaskData")) {
                            imageFormat = StringUtils.normalize(attributes.getValue("format"));
                            collecting = true;
                            buffer = new StringBuilder();
                            String msgIm = "We are ready to receive image -- canTreatDatas is "+collecting;
                        } else if(qName.equals("masks")) {
                            // A masks element starts a fresh sample, and each mask inside it adds
                            // its color at the mask's end tag.
                            maskSample = ColorSample.create();
                        } else if(qName.equals("mask")) {
                            // Mask colors are read with true as the second argument, while regular
                            // colors pass false. texture and texturePath are reset so values from
                            // an earlier color do not carry over.
                            maskColor = Color.fromXml(attributes, true);
                            texture = null;
                            texturePath = null;
                        }
                    }
                } else if(qName.equals("photo")) {
                    isPhoto = true;
                    currentPhoto = Photo.createForProject(project);
                    if(currentPhoto != null) {
                        String msgPh = String.format(
                                "We have photo %s with image url %s",
                                currentPhoto.getName(),
                                currentPhoto.getImageUrl());
                    }
                }
                if(!isPhoto || currentPhoto != null) {
                    if(qName.equals("colorSample")) {
                        // This replaces currentSample. Its colors are added at each color end tag,
                        // and the sample is stored at its own end tag.
                        currentSample = ColorSample.fromXml(attributes, isPhoto,isProject);
                    } else if(qName.equals("color")) {
                        currentColor = Color.fromXml(attributes, false);
                        texture = null;
                    } else if(qName.equals("texture")) {
                        // Reuse an existing texture, otherwise read a new one from the document
                        texture = Texture.findByXmlName(attributes);
                        if(texture == null) {
                            texture = Texture.fromXml(attributes);
                            collecting = true;
                            buffer = new StringBuilder();
                            imageFormat = StringUtils.normalize(attributes.getValue("format"));
                        }
                    } else if(qName.equals("colorImage")) {
                        // A mask's color is used before the current color. maskColor is null
                        // outside a mask because each mask end tag clears it.
                        Color sourceColor = maskColor;
                        if(sourceColor == null) {
                            sourceColor = currentColor;
                        }
                        SwatchColor swatchColor = sourceColor.resolveSwatchColor();
                        if(swatchColor != null) {
                            // Data is collected only when the swatch color has no image path yet,
                            // so a swatch color that already has one keeps it and this element's
                            // data is not saved.
                            if(StringUtils.isEmpty(swatchColor.getImagePath())) {
                                collecting = true;
                                imageFormat = StringUtils.normalize(attributes.getValue("format"));
                                buffer = new StringBuilder();
                                texturePath = null;
                            }
                        }
                    }
                }
                // Inside a project, voiceNote and contact text is collected at both project and
                // photo level, since this check sits outside the photo conditions.
                if(qName.equals("voiceNote") || qName.equals("contact")) {
                    collecting = true;
                    buffer = new StringBuilder();
                }
            } else if (qName.equals("project")) {
                isProject = true;
                // The import targets the application's current project, and any photo left over
                // from earlier is dropped.
                project = ColorcatchApplication.getInstance().currentProject;
                currentPhoto = null;
            }
        } else if(parsing && qName.equals("renritoExchangeDocument")) {
            inDocument = true;
        }
    }
}
