/*
 * Builds the station's styled Swing widgets from the kiosk branding captured at construction:
 * keyboard, action, toggle, pagination and quota buttons, labels, text panes, text fields, and
 * logo and quota panels. Each button method picks a text size, sets font and colors through
 * applyCommonTraits, attaches the shared mouse releaser, then looks up its up, down and disabled
 * images in the ApplicationState image cache. When a category's down image is missing, the method
 * draws all three states, stores them, and sizes the button one pixel beyond the up image. Because
 * that cache is global, later buttons of a category reuse whatever image set was stored for it
 * first.
 */
package com.valvizo.station.components;

import com.valvizo.station.ApplicationState;
import com.valvizo.station.WallpaperPanel;
import com.valvizo.types.StationLogoType;
import com.valvizo.types.VendorLogoType;
import com.valvizo.types.WallpaperOption;
import com.valvizo.ui.imaging.ImageUtils;
import com.valvizo.util.HostPortWrapper;
import com.valvizo.value.PayStationBranding;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the branded, styled components used by the station.
 */
public class ComponentFactory {

    /**
     * Only buildQuotaActionPanel and buildVendorLogoPanel write to this logger; both log the
     * failure and then continue with a fallback (drawn default art or an empty panel).
     */
    private static final Logger log = LoggerFactory.getLogger(ComponentFactory.class);
    
    // reference to the application-specific, branded resources
    private PayStationBranding branding;
    
    // automatic mouse releasing listener
    private static final MouseReleaser autoReleaser = new MouseReleaser();

    // shadow offset, in pixels
    public static final int SHADOW_OFFSET_X = 1;
    public static final int SHADOW_OFFSET_Y = 1;
    // offset for text on buttons, in pixels
    public static final int NAME_OFFSET_X = 4;
    /**
     * The name offsets are passed negated, as (-4, -4), to setDisplayNameOffset on action, header,
     * name-selection and quota buttons; keyboard and pagination buttons use their own small
     * offsets instead.
     */
    public static final int NAME_OFFSET_Y = 4;
    // shadow opacity, as a fractional percentage (0.0 = transparent, 1.0 = opaque)
    public static final float SHADOW_OPACITY = 0.50f;
    // shadow radius, in pixels
    public static final float SHADOW_RADIUS = 4.0f;
    // pressed button text offset, in pixels
    public static final int DEPRESS_OFFSET_X = 4;
    public static final int DEPRESS_OFFSET_Y = 4;

    /**
     * Constructor
     * 
     */
    public ComponentFactory() {
        // check and store any kiosk-specific branding resources
        branding = ApplicationState.getInstance().getBranding();
        // ApplicationState may hold no branding; a default-constructed PayStationBranding then
        // stands in, so every later method can call branding getters without a null check.
        if (branding == null) {
            branding = new PayStationBranding(); // use defaults
        }
        
        // setup JList selection colors to match our theme
        branding.setListItemBackgroundColor(Color.WHITE);
        // These three list colors are written onto the branding object in use each time a factory
        // is constructed, replacing whatever values it held; Color.decode reads the hex string as
        // a 24-bit RGB value.
        branding.setListItemSelectedBackgroundColor(Color.decode("#98d6ff")); // medium blue
        branding.setListItemSelectedTextColor(Color.decode("#595959")); // dark grey
    }

    // variables and constants
    // default font used in the application
    private static final Font DEFAULT_FONT;
    static {
        // Read once at class load from the look-and-feel defaults; applyCommonTraits tries its
        // face name third, after the two branding fonts and before the Dialog fallback.
        DEFAULT_FONT = UIManager.getFont("Label.font");
    }
    // key suffixes used to distinguish button state-images
    private static final String UP_SUFFIX = "-up";
    /**
     * A cache key is a category name plus one of these suffixes, for example KeyboardButton-down;
     * the -down entry alone decides whether a category's images are redrawn.
     */
    private static final String DOWN_SUFFIX = "-down";
    private static final String DISABLED_SUFFIX = "-disabled";
    // global key categories for storing images in application state; these keys are used
    //      when creating the images, and when a new element is instantiated to avoid having
    //      to re-create them each time we need one.
    private static final String ACTION_BUTTON = "ActionButton";
    /**
     * Header action buttons get their own category because their images come from
     * ACTION_HEADER_BUTTON_DIMENSIONS; sharing ActionButton would give both kinds the size of
     * whichever was drawn first.
     */
    private static final String ACTION_HEADER_BUTTON = "ActionHeaderButton";
    private static final String NAME_SELECTION = "NameSelection";
    private static final String KEYBOARD_BUTTON = "KeyboardButton";
    /**
     * Large keys are kept apart from normal keys for the same reason: each size needs its own
     * cached images, since only the first draw for a key sets the image size.
     */
    private static final String LARGE_KEYBOARD_BUTTON = "LargeKeyboardButton";
    private static final String PAGINATION_BUTTON = "PaginationButton";
    private static final String JOBSELECT_BUTTON = "JobSelectionButton";
    private static final String QUOTA_ACTION_BUTTON = "QuotaActionButton";
    // constants describing button-shapes
    private static final int ROUNDED_BUTTON = 0;
    /**
     * Shape codes read by generateCustomImage: 0 rounds the corners by half the tile height, 1
     * draws a square with a one-pixel frame, and 2 uses a fixed 10-pixel corner arc; any other
     * value leaves the tile transparent.
     */
    private static final int SQUARE_BUTTON = 1;
    private static final int ROUNDED_BUTTON_10 = 2;
    /**
     * Keyboard keys, toggles, pagination buttons and the padded input label and text area lower
     * the branding input text size to this ceiling, so 24 becomes 18 while 14 passes through; the
     * header action button reads the same setting without it.
     */
    private static final int MAX_INPUT_BUTTON_TEXT_SIZE = 18;

    /**
     * initializes the font
     * @param fontName
     * @param fontStyle
     * @param fontSize
     * @return the font it loaded, or null if the font name does not match
     */
    private Font loadFont(String fontName, int fontStyle, int fontSize) {

        // Java's Font constructor does not fail on an unknown family and substitutes a default
        // face instead. Comparing the resolved face name with the requested name catches that
        // substitution, so a missing font returns null and the caller can try its next candidate.
        Font font = new Font(fontName, fontStyle, fontSize);
        // startsWith rather than equals also accepts a face whose full name extends the requested
        // name, such as a family name followed by a style word.
        if (font.getFontName().startsWith(fontName)) {
            return font;
        }

        return null;

    }

    /**
     * Applies common traits to the specified element.
     * 
     * @param c
     * @param fontSize
     * @param textColor
     * @param backgroundColor
     */
    public void applyCommonTraits(JComponent c, int fontSize, Color textColor, Color backgroundColor) {
        // Candidates are tried in this order, each bold at the requested size: the branding font,
        // the branding alternate font, the face of the look-and-feel label font, then Dialog. A
        // null or empty branding name is skipped without a lookup.
        Font findFont = null;
        // started with custom font
        if (branding.getFontName() != null && !branding.getFontName().isEmpty()) {
            findFont = loadFont(branding.getFontName(), Font.BOLD, fontSize);
        }
        if (findFont == null && branding.getAlternateFontName() != null && !branding.getAlternateFontName().isEmpty()) {
            findFont = loadFont(branding.getAlternateFontName(), Font.BOLD, fontSize);
        }
        // Reached only when neither branding font resolved.
        if (findFont == null) {
            findFont = loadFont(DEFAULT_FONT.getFontName(), Font.BOLD, fontSize);
            if (findFont == null) {
                findFont = loadFont("Dialog", Font.BOLD, fontSize);
            }
        }

        // Font, foreground and background are all replaced here, so a caller that wants another
        // style (as createQuotaActionLabel does) must override after this call.
        c.setFont(findFont);
        c.setForeground(textColor);
        c.setBackground(backgroundColor);
    }

    /**
     * Styles an existing toggle button as a job-selection cell: dark grey text on white, square
     * images with a light grey one-pixel frame, and a pressed image filled with the input selected
     * background. Width and height shape the images only while the JobSelectionButton entries are
     * absent; after that the cached images decide the button's size whatever arguments are passed.
     */
    public JStationToggleButton styleToggleButton(JStationToggleButton button, int width, int height) {
        ImageIcon upImage, downImage, disabledImage;

        int textSize = branding.getInputButtonTextSize();
        if (textSize > MAX_INPUT_BUTTON_TEXT_SIZE) {
            textSize = MAX_INPUT_BUTTON_TEXT_SIZE;
        }
        applyCommonTraits(button, textSize, Color.DARK_GRAY, Color.WHITE);
        // A single static MouseReleaser instance is added to every button this class builds,
        // across all factory instances.
        button.addMouseListener(autoReleaser);

        Dimension buttonSize = new Dimension(width, height);

        upImage = ApplicationState.getInstance().getCachedImage(JOBSELECT_BUTTON + UP_SUFFIX);
        downImage = ApplicationState.getInstance().getCachedImage(JOBSELECT_BUTTON + DOWN_SUFFIX);
        disabledImage = ApplicationState.getInstance().getCachedImage(JOBSELECT_BUTTON + DISABLED_SUFFIX);

        // Only the cached down image is checked; up and disabled are read from the cache and used
        // as they are whenever a down image exists.
        if ((null == downImage)) {

            // SQUARE_BUTTON fills the whole tile with the border color and then fills an area
            // inset by one pixel on each side, which leaves a one-pixel frame.
            upImage = new ImageIcon(
                    this.generateCustomImage(buttonSize, SQUARE_BUTTON, buttonSize.height / 2,
                            /* backgroundColor */
                            Color.WHITE,
                            /* borderColor */
                            Color.decode("#f3f3f3"), 1));
            downImage = new ImageIcon(this.generateCustomImage(buttonSize, SQUARE_BUTTON, buttonSize.height / 2,
                    branding.getInputSelectedBackgroundColor(), Color.decode("#f3f3f3"), 1));
            // just make Unavailable a white off image
            disabledImage = new ImageIcon(this.generateCustomImage(buttonSize, SQUARE_BUTTON, buttonSize.height / 2,
                    /* backgroundColor */Color.WHITE, Color.decode("#f3f3f3"), 1));

            ApplicationState.getInstance().setCachedImage(JOBSELECT_BUTTON + UP_SUFFIX, upImage);
            ApplicationState.getInstance().setCachedImage(JOBSELECT_BUTTON + DOWN_SUFFIX, downImage);
            ApplicationState.getInstance().setCachedImage(JOBSELECT_BUTTON + DISABLED_SUFFIX, disabledImage);

        }

        // images will have a 1px transparent buffer added to them; compensate when setting min/max sizes
        buttonSize = new Dimension(upImage.getIconWidth() + 1, upImage.getIconHeight() + 1);

        // Preferred and minimum size are the up icon plus one pixel each way, so a 120x40 icon
        // gives a 121x41 button; no maximum is set here.
        button.setPreferredSize(buttonSize);
        button.setMinimumSize(buttonSize);
        button.setTextColors(Color.DARK_GRAY, Color.WHITE);
        button.setIcons(upImage, downImage, disabledImage);

        return button;
    }

    /**
     * constructs a JStationKeyboardButton
     * @param normalValue
     * @param shiftValue
     * @return a JStationKeyboardButton
     */
    public JStationKeyboardButton createKeyboardButton(String normalValue, String shiftValue) {
        ImageIcon imgUp, imgDown, keyboardButtonUpImage, keyboardButtonDownImage, keyboardButtonDisabledImage;

        // normalValue and shiftValue go straight to the JStationKeyboardButton; the factory only
        // styles the key.
        JStationKeyboardButton button = new JStationKeyboardButton(normalValue, shiftValue);
        int textSize = branding.getInputButtonTextSize();
        if (textSize > MAX_INPUT_BUTTON_TEXT_SIZE) {
            textSize = MAX_INPUT_BUTTON_TEXT_SIZE;
        }
        this.applyCommonTraits(button, textSize, branding.getInputButtonTextColor(), Color.black);
        button.addMouseListener(autoReleaser);

        Dimension buttonSize = PayStationBranding.KEYBOARD_BUTTON_DIMENSIONS;
        keyboardButtonUpImage = ApplicationState.getInstance().getCachedImage(KEYBOARD_BUTTON + UP_SUFFIX);
        keyboardButtonDownImage = ApplicationState.getInstance().getCachedImage(KEYBOARD_BUTTON + DOWN_SUFFIX);
        keyboardButtonDisabledImage = ApplicationState.getInstance().getCachedImage(KEYBOARD_BUTTON + DISABLED_SUFFIX);

        // The first key drawn uses KEYBOARD_BUTTON_DIMENSIONS. The up face takes the input button
        // fill and border colors with border-width argument 3, and the down face takes the
        // selected colors with argument 1.
        if (null == keyboardButtonDownImage) {
            imgUp = new ImageIcon(generateCustomImage(buttonSize, ROUNDED_BUTTON_10, buttonSize.height / 2,
                    branding.getInputButtonBackgroundColor(), branding.getInputButtonBorderColor(), 3));
            imgDown = new ImageIcon(generateCustomImage(buttonSize, ROUNDED_BUTTON_10, buttonSize.height / 2,
                    branding.getInputSelectedBackgroundColor(), branding.getInputSelectedBorderColor(), 1));

            // Up and down both go through the same shadow step, so pressed and released keys are
            // built the same way. Disabled is a ghosted copy of the plain up face and skips the
            // shadow step.
            keyboardButtonUpImage = new ImageIcon(ImageUtils.createShadowedImage(imgUp.getImage(),
                    SHADOW_OFFSET_X, SHADOW_OFFSET_Y, SHADOW_OPACITY, SHADOW_RADIUS));
            keyboardButtonDownImage = new ImageIcon(ImageUtils.createShadowedImage(imgDown.getImage(),
                    SHADOW_OFFSET_X, SHADOW_OFFSET_Y, SHADOW_OPACITY, SHADOW_RADIUS));
            keyboardButtonDisabledImage = new ImageIcon(ImageUtils.createGhostedImage(imgUp.getImage()));

            ApplicationState.getInstance().setCachedImage((KEYBOARD_BUTTON + UP_SUFFIX), keyboardButtonUpImage);
            ApplicationState.getInstance().setCachedImage((KEYBOARD_BUTTON + DOWN_SUFFIX), keyboardButtonDownImage);
            ApplicationState.getInstance().setCachedImage
                    ((KEYBOARD_BUTTON + DISABLED_SUFFIX), keyboardButtonDisabledImage);
        }

        // images will have a 1px transparent buffer added to them; compensate when setting min/max sizes
        buttonSize = new Dimension(keyboardButtonUpImage.getIconWidth() + 1, keyboardButtonUpImage.getIconHeight() + 1);

        // The size comes from the cached up icon rather than from KEYBOARD_BUTTON_DIMENSIONS, so
        // it includes whatever the shadow step produced, plus one pixel.
        button.setPreferredSize(buttonSize);
        button.setMinimumSize(buttonSize);
        button.setButtonImages(keyboardButtonUpImage, keyboardButtonDownImage, keyboardButtonDisabledImage);
        // The resting text offset (0, -2) and pressed offset (1, 1) are the same for normal and
        // large keys.
        button.setDisplayNameOffset(new Point(0, -2));
        button.setPressedDisplayNameOffset(new Point(1, 1));
        // Text switches from the input button color to the input selected color when pressed, in
        // step with the selected fill of the down image.
        button.setTextColors(branding.getInputButtonTextColor(), branding.getInputSelectedTextColor());

        return button;
    }

    /**
     * constructs a JStationKeyboardButton of large size
     * @param normalValue
     * @param shiftValue
     * @return a JStationKeyboardButton
     */
    public JStationKeyboardButton createLargeKeyboardButton(String normalValue, String shiftValue) {
        ImageIcon imgUp, imgDown, keyboardButtonUpImage, keyboardButtonDownImage, keyboardButtonDisabledImage;

        // Same recipe as createKeyboardButton, except that it uses
        // LARGE_KEYBOARD_BUTTON_DIMENSIONS and the LargeKeyboardButton cache key.
        JStationKeyboardButton button = new JStationKeyboardButton(normalValue, shiftValue);
        int textSize = branding.getInputButtonTextSize();
        if (textSize > MAX_INPUT_BUTTON_TEXT_SIZE) {
            textSize = MAX_INPUT_BUTTON_TEXT_SIZE;
        }
        this.applyCommonTraits(button, textSize, branding.getInputButtonTextColor(), Color.black);
        button.addMouseListener(autoReleaser);

        Dimension buttonSize = PayStationBranding.LARGE_KEYBOARD_BUTTON_DIMENSIONS;
        keyboardButtonUpImage = ApplicationState.getInstance().getCachedImage(LARGE_KEYBOARD_BUTTON + UP_SUFFIX);
        keyboardButtonDownImage = ApplicationState.getInstance().getCachedImage(LARGE_KEYBOARD_BUTTON + DOWN_SUFFIX);
        keyboardButtonDisabledImage = ApplicationState.getInstance()
                .getCachedImage(LARGE_KEYBOARD_BUTTON + DISABLED_SUFFIX);

        if (null == keyboardButtonDownImage) {
            imgUp = new ImageIcon(generateCustomImage(buttonSize, ROUNDED_BUTTON_10, buttonSize.height / 2,
                    branding.getInputButtonBackgroundColor(), branding.getInputButtonBorderColor(), 3));
            imgDown = new ImageIcon(generateCustomImage(buttonSize, ROUNDED_BUTTON_10, buttonSize.height / 2,
                    branding.getInputSelectedBackgroundColor(), branding.getInputSelectedBorderColor(), 1));

            // As with normal keys, both states are shadowed and disabled is ghosted from the
            // unshadowed up face.
            keyboardButtonUpImage = new ImageIcon(ImageUtils.createShadowedImage(imgUp.getImage(),
                    SHADOW_OFFSET_X, SHADOW_OFFSET_Y, SHADOW_OPACITY, SHADOW_RADIUS));
            keyboardButtonDownImage = new ImageIcon(ImageUtils.createShadowedImage(imgDown.getImage(),
                    SHADOW_OFFSET_X, SHADOW_OFFSET_Y, SHADOW_OPACITY, SHADOW_RADIUS));
            keyboardButtonDisabledImage = new ImageIcon(ImageUtils.createGhostedImage(imgUp.getImage()));

            ApplicationState.getInstance().setCachedImage
            ((LARGE_KEYBOARD_BUTTON + UP_SUFFIX), keyboardButtonUpImage);
            ApplicationState.getInstance().setCachedImage
            ((LARGE_KEYBOARD_BUTTON + DOWN_SUFFIX), keyboardButtonDownImage);
            ApplicationState.getInstance().setCachedImage
                    ((LARGE_KEYBOARD_BUTTON + DISABLED_SUFFIX), keyboardButtonDisabledImage);
        }

        // images will have a 1px transparent buffer added to them; compensate when setting min/max sizes
        buttonSize = new Dimension(keyboardButtonUpImage.getIconWidth() + 1, keyboardButtonUpImage.getIconHeight() + 1);

        button.setPreferredSize(buttonSize);
        button.setMinimumSize(buttonSize);
        button.setButtonImages(keyboardButtonUpImage, keyboardButtonDownImage, keyboardButtonDisabledImage);
        button.setDisplayNameOffset(new Point(0, -2));
        button.setPressedDisplayNameOffset(new Point(1, 1));
        button.setTextColors(branding.getInputButtonTextColor(), branding.getInputSelectedTextColor());

        return button;
    }

    /**	
     * constructs a JStationButton
     * @return button JstationButton
     */
    public JStationButton createActionButton() {
        ImageIcon imgDown, actionButtonUpImage, actionButtonDownImage, actionButtonDisabledImage;

        JStationButton button = new JStationButton();
        // The action text size is taken directly from branding, without the 18-point ceiling that
        // input buttons get.
        this.applyCommonTraits(button, branding.getActionTextSize(), branding.getActionTextColor(),
                Color.black);
        button.addMouseListener(autoReleaser);

        Dimension buttonSize = PayStationBranding.ACTION_BUTTON_DIMENSIONS;

        actionButtonUpImage = ApplicationState.getInstance().getCachedImage(ACTION_BUTTON + UP_SUFFIX);
        actionButtonDownImage = ApplicationState.getInstance().getCachedImage(ACTION_BUTTON + DOWN_SUFFIX);
        actionButtonDisabledImage = ApplicationState.getInstance().getCachedImage(ACTION_BUTTON + DISABLED_SUFFIX);

        if (null == actionButtonDownImage) {
            // check if a template image was supplied
            imgDown = null;
            // A branding-supplied action button image, when present, becomes the base art for all
            // three states in place of the drawn gradient.
            if (branding.getActionButtonImage() != null) {
                imgDown = new ImageIcon(branding.getActionButtonImage());
            }
            // generate default button, if needed
            if (null == imgDown) {
                // The default art is a vertical gradient from the surface start color at the top
                // edge to the end color at the bottom. For a 60-pixel-high button, the end color
                // is reached at y = 60.
                Paint gradientPaint = new GradientPaint(0.0f, 0.0f, branding.getDefaultSurfaceStartColor(), 0.0f,
                        buttonSize.height, branding.getDefaultSurfaceEndColor());
                // ROUNDED_BUTTON_10 ignores the half-height radius passed here and draws a fixed
                // 10-pixel corner arc.
                imgDown = new ImageIcon(generateCustomImage(buttonSize, ROUNDED_BUTTON_10, (buttonSize.height / 2),
                        gradientPaint, branding.getDefaultSurfaceBorderColor(), 2));
            }

            // generate other button states from colored version
            actionButtonUpImage = new ImageIcon(ImageUtils.createShadowedImage(imgDown.getImage(),
                    SHADOW_OFFSET_X, SHADOW_OFFSET_Y, SHADOW_OPACITY, SHADOW_RADIUS));
            // The pressed state is the unshadowed base art on a canvas enlarged by
            // enlargeImageCanvas with arguments 5, 5, 4, 4, so it has no shadow while the up state
            // does.
            actionButtonDownImage = new ImageIcon(ImageUtils.enlargeImageCanvas
            (imgDown.getImage(), 5, 5, 4, 4));
            // Disabled is ghosted from the shadowed up image, so it keeps the shadow; the quota
            // button instead ghosts its unshadowed base art.
            actionButtonDisabledImage = new ImageIcon(ImageUtils.createGhostedImage(actionButtonUpImage.getImage()));

            ApplicationState.getInstance().setCachedImage((ACTION_BUTTON + UP_SUFFIX), actionButtonUpImage);
            ApplicationState.getInstance().setCachedImage((ACTION_BUTTON + DOWN_SUFFIX), actionButtonDownImage);
            ApplicationState.getInstance().setCachedImage((ACTION_BUTTON + DISABLED_SUFFIX), actionButtonDisabledImage);
        }

        // images will have a 1px transparent buffer added to them; compensate when setting min/max sizes
        buttonSize = new Dimension(actionButtonUpImage.getIconWidth() + 1, actionButtonUpImage.getIconHeight() + 1);

        button.setPreferredSize(buttonSize);
        button.setMinimumSize(buttonSize);
        // The same text color is used in both states, unlike keyboard keys, which change color
        // when pressed.
        button.setTextColors(branding.getActionTextColor(), branding.getActionTextColor());

        // set images and event-handlers
        button.setButtonImages(actionButtonUpImage, actionButtonDownImage, actionButtonDisabledImage);
        button.setDisplayNameOffset(new Point(-NAME_OFFSET_X, -NAME_OFFSET_Y));

        return button;
    }

    /**	
     * constructs a JStationButton
     * @return button JstationButton
     */
    public JStationButton createHeaderActionButton() {
        ImageIcon imgDown, actionButtonUpImage, actionButtonDownImage, actionButtonDisabledImage;

        JStationButton button = new JStationButton();
        // Header buttons take the input button text size, without the 18-point ceiling, rather
        // than the action text size.
        int textSize = branding.getInputButtonTextSize();
        this.applyCommonTraits(button, textSize, branding.getActionTextColor(),
                Color.black);
        button.addMouseListener(autoReleaser);

        Dimension buttonSize = PayStationBranding.ACTION_HEADER_BUTTON_DIMENSIONS;

        actionButtonUpImage = ApplicationState.getInstance().getCachedImage(ACTION_HEADER_BUTTON + UP_SUFFIX);
        actionButtonDownImage = ApplicationState.getInstance().getCachedImage(ACTION_HEADER_BUTTON + DOWN_SUFFIX);
        actionButtonDisabledImage = ApplicationState.getInstance().getCachedImage(ACTION_HEADER_BUTTON + DISABLED_SUFFIX);

        // Same three-state recipe as createActionButton, sized from
        // ACTION_HEADER_BUTTON_DIMENSIONS. When branding supplies an action button image, header
        // and action buttons are both built from that same image.
        if (null == actionButtonDownImage) {
            // check if a template image was supplied
            imgDown = null;
            if (branding.getActionButtonImage() != null) {
                imgDown = new ImageIcon(branding.getActionButtonImage());
            }
            // generate default button, if needed
            if (null == imgDown) {
                Paint gradientPaint = new GradientPaint(0.0f, 0.0f, branding.getDefaultSurfaceStartColor(), 0.0f,
                        buttonSize.height, branding.getDefaultSurfaceEndColor());
                imgDown = new ImageIcon(generateCustomImage(buttonSize, ROUNDED_BUTTON_10, (buttonSize.height / 2),
                        gradientPaint, branding.getDefaultSurfaceBorderColor(), 2));
            }

            // generate other button states from colored version
            actionButtonUpImage = new ImageIcon(ImageUtils.createShadowedImage(imgDown.getImage(),
                    SHADOW_OFFSET_X, SHADOW_OFFSET_Y, SHADOW_OPACITY, SHADOW_RADIUS));
            actionButtonDownImage = new ImageIcon(ImageUtils.enlargeImageCanvas
            (imgDown.getImage(), 5, 5, 4, 4));
            actionButtonDisabledImage = new ImageIcon(ImageUtils.createGhostedImage(actionButtonUpImage.getImage()));

            ApplicationState.getInstance().setCachedImage((ACTION_HEADER_BUTTON + UP_SUFFIX), actionButtonUpImage);
            ApplicationState.getInstance().setCachedImage((ACTION_HEADER_BUTTON + DOWN_SUFFIX), actionButtonDownImage);
            ApplicationState.getInstance().setCachedImage
                    ((ACTION_HEADER_BUTTON + DISABLED_SUFFIX), actionButtonDisabledImage);
        }

        // images will have a 1px transparent buffer added to them; compensate when setting min/max sizes
        buttonSize = new Dimension(actionButtonUpImage.getIconWidth() + 1, actionButtonUpImage.getIconHeight() + 1);

        button.setPreferredSize(buttonSize);
        button.setMinimumSize(buttonSize);
        button.setTextColors(branding.getActionTextColor(), branding.getActionTextColor());

        // set images and event-handlers
        button.setButtonImages(actionButtonUpImage, actionButtonDownImage, actionButtonDisabledImage);
        button.setDisplayNameOffset(new Point(-NAME_OFFSET_X, -NAME_OFFSET_Y));

        return button;
    }

    /**
     * constructs a JStationNameSelectionButton
     * @return button
     */
    public JStationNameSelectionButton createNameSelectionButton() {
        ImageIcon imgDown, nameSelectionUpImage, nameSelectionDownImage, nameSelectionDisabledImage;

        JStationNameSelectionButton button = new JStationNameSelectionButton();
        // Name-selection buttons take text size and color from their own branding entries.
        this.applyCommonTraits(button, branding.getNameSelectionTextSize(),
                branding.getNameSelectionTextColor(), Color.black);
        button.addMouseListener(autoReleaser);

        Dimension buttonSize = PayStationBranding.NAME_SELECTION_BUTTON_DIMENSIONS;

        nameSelectionUpImage = ApplicationState.getInstance().getCachedImage(NAME_SELECTION + UP_SUFFIX);
        nameSelectionDownImage = ApplicationState.getInstance().getCachedImage(NAME_SELECTION + DOWN_SUFFIX);
        nameSelectionDisabledImage = ApplicationState.getInstance().getCachedImage(NAME_SELECTION + DISABLED_SUFFIX);

        if (null == nameSelectionDownImage) {
            // check if a template image was supplied
            imgDown = null;
            // A supplied name-selection image replaces the default art. Otherwise ROUNDED_BUTTON
            // curves the corners by half the button height rather than by 10 pixels.
            if (branding.getNameSelectionButtonImage() != null) {
                imgDown = new ImageIcon(branding.getNameSelectionButtonImage());
            }
            // generate default button, if needed
            if (null == imgDown) {
                Paint gradientPaint = new GradientPaint(0.0f, 0.0f, branding.getDefaultSurfaceStartColor(), 0.0f,
                        buttonSize.height, branding.getDefaultSurfaceEndColor());
                imgDown = new ImageIcon(generateCustomImage(buttonSize, ROUNDED_BUTTON, (buttonSize.height / 2),
                        gradientPaint, branding.getDefaultSurfaceBorderColor(), 2));
            }

            // generate other button states from colored version
            nameSelectionUpImage = new ImageIcon(ImageUtils.createShadowedImage(imgDown.getImage(),
                    SHADOW_OFFSET_X, SHADOW_OFFSET_Y, SHADOW_OPACITY, SHADOW_RADIUS));
            // Pressed art uses the same 5, 5, 4, 4 canvas enlargement as the action buttons.
            nameSelectionDownImage = new ImageIcon(ImageUtils.enlargeImageCanvas
            (imgDown.getImage(), 5, 5, 4, 4));
            nameSelectionDisabledImage = new ImageIcon(ImageUtils.createGhostedImage(nameSelectionUpImage.getImage()));

            ApplicationState.getInstance().setCachedImage(NAME_SELECTION + UP_SUFFIX, nameSelectionUpImage);
            ApplicationState.getInstance().setCachedImage((NAME_SELECTION + DOWN_SUFFIX), nameSelectionDownImage);
            ApplicationState.getInstance().setCachedImage((NAME_SELECTION + DISABLED_SUFFIX), nameSelectionDisabledImage);
        }

        // images will have a 1px transparent buffer added to them; compensate when setting min/max sizes
        buttonSize = new Dimension(nameSelectionUpImage.getIconWidth() + 1, nameSelectionUpImage.getIconHeight() + 1);

        button.setPreferredSize(buttonSize);
        button.setMinimumSize(buttonSize);
        // Both text states use the name-selection color.
        button.setTextColors(branding.getNameSelectionTextColor(), branding.getNameSelectionTextColor());

        // set images and event-handlers
        button.setButtonImages(nameSelectionUpImage, nameSelectionDownImage, nameSelectionDisabledImage);
        button.setDisplayNameOffset(new Point(-NAME_OFFSET_X, -NAME_OFFSET_Y));

        return button;
    }

    /**
     * @param size
     * @param buttonType
     * @param arcRadius
     * @param paintFill
     * @param borderColor
     * @param borderWidth
     * @return a customized image
     */
    public BufferedImage generateCustomImage(Dimension size, int buttonType, int arcRadius, Paint paintFill,
            Color borderColor, int borderWidth) {

        // ARGB keeps every pixel outside the drawn shape fully transparent, which is what lets the
        // rounded corners show the background behind them.
        BufferedImage tile = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);

        Graphics2D tg = tile.createGraphics();
        // Antialiasing smooths the curved border edges.
        tg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        switch (buttonType) {
        // The border is painted first as a full rounded rectangle, and the fill is painted over it
        // inset by one pixel, leaving a one-pixel ring. Arcs are half the height, and integer
        // division runs before Math.round: a 40-pixel tile gets a 20-pixel arc, and so does a
        // 41-pixel tile.
        case ROUNDED_BUTTON:
            tg.setColor(borderColor);
            // Width and height minus one keep the outer edge inside the tile; the inner fill uses
            // minus three to stay within that edge.
            tg.fillRoundRect(0, 0, size.width - 1, size.height - 1, (size.height / 2), (size.height / 2));
            tg.setPaint(paintFill);
            // make a little smaller, to ensure smooth rounded edges
            tg.fillRoundRect(1, 1, size.width - 3, size.height - 3, Math.round(size.height / 2),
                    Math.round(size.height / 2));
            tg.setPaint(null);

            break;
        case SQUARE_BUTTON:
            // A gradient from the border color to itself paints solid. On a 100x40 tile, the inset
            // fill covers 98x38 starting at (1, 1), leaving the frame visible.
            Paint gradientPaint = new GradientPaint(0.0f, 0.0f, borderColor, 0.0f, size.height, borderColor);
            tg.setPaint(gradientPaint);
            tg.fillRect(0, 0, size.width, size.height);
            tg.setPaint(paintFill);
            tg.fillRect(1, 1, size.width - 2, size.height - 2);
            tg.setPaint(null);

            break;
        case ROUNDED_BUTTON_10:
            tg.setColor(borderColor);
            // Fixed 10-pixel arcs whatever the size, so tall and short buttons get corners of the
            // same curvature.
            tg.fillRoundRect(0, 0, size.width - 1, size.height - 1, 10, 10);
            tg.setPaint(paintFill);
            // make a little smaller, to ensure smooth rounded edges
            tg.fillRoundRect(1, 1, size.width - 3, size.height - 3, 10, 10);
            tg.setPaint(null);

            break;
        // Unrecognised shape codes return the tile untouched, which is fully transparent.
        default:
            break;
        }
        // Releases the drawing context; the returned image keeps everything painted on it.
        tg.dispose();
        return tile;
    }

    /**
     * constructs a quota action button
     * @return button
     */
    public JStationButton createQuotaActionButton() {
        ImageIcon imgDown, quotaActionButtonUpImage, quotaActionButtonDownImage, quotaActionButtonDisabledImage;

        JStationButton button = new JStationButton();
        // Quota buttons use their own branding text size and color.
        this.applyCommonTraits(button, branding.getQuotaActionTextSize(),
                branding.getQuotaActionTextColor(), Color.black);
        // make the background transparent
        button.setOpaque(false);
        button.addMouseListener(autoReleaser);

        Dimension buttonSize = PayStationBranding.QUOTA_ACTION_BUTTON_DIMENSIONS;
        // The pressed text offset is (2, 2) here, applied at the end of this method.
        int depressOffsetX = 2;
        int depressOffsetY = 2;

        quotaActionButtonUpImage = ApplicationState.getInstance().getCachedImage(QUOTA_ACTION_BUTTON + UP_SUFFIX);
        quotaActionButtonDownImage = ApplicationState.getInstance().getCachedImage
        (QUOTA_ACTION_BUTTON + DOWN_SUFFIX);
        quotaActionButtonDisabledImage = ApplicationState.getInstance()
                .getCachedImage(QUOTA_ACTION_BUTTON + DISABLED_SUFFIX);

        // Same reuse rule as the other buttons: only a missing QuotaActionButton-down entry causes
        // a redraw.
        if (null == quotaActionButtonDownImage) {
            imgDown = null;
            if (branding.getQuotaActionButtonImage() != null) {
                imgDown = new ImageIcon(branding.getQuotaActionButtonImage());
            }
            // generate default button, if needed
            if (null == imgDown) {
                Paint gradientPaint = new GradientPaint(0.0f, 0.0f, branding.getDefaultSurfaceStartColor(), 0.0f,
                        buttonSize.height, branding.getDefaultSurfaceEndColor());
                // The default quota art uses ROUNDED_BUTTON, so corners curve by half the button
                // height.
                imgDown = new ImageIcon(generateCustomImage(buttonSize, ROUNDED_BUTTON, (buttonSize.height / 2),
                        gradientPaint, branding.getDefaultSurfaceBorderColor(), 2));
            }

            // generate other button states from colored version
            quotaActionButtonUpImage = new ImageIcon(ImageUtils.createShadowedImage(imgDown.getImage(),
                    SHADOW_OFFSET_X, SHADOW_OFFSET_Y, SHADOW_OPACITY, SHADOW_RADIUS));
            // Pressed art uses smaller canvas arguments, 3, 3, 2, 2, than the 5, 5, 4, 4 used for
            // action and name-selection buttons.
            quotaActionButtonDownImage = new ImageIcon(ImageUtils.enlargeImageCanvas
            (imgDown.getImage(), 3, 3, 2, 2));
            // Disabled is ghosted from the unshadowed base art rather than from the shadowed up
            // image.
            quotaActionButtonDisabledImage = new ImageIcon(ImageUtils.createGhostedImage(imgDown.getImage()));

            ApplicationState.getInstance().setCachedImage
            ((QUOTA_ACTION_BUTTON + UP_SUFFIX), quotaActionButtonUpImage);
            ApplicationState.getInstance().setCachedImage
            ((QUOTA_ACTION_BUTTON + DOWN_SUFFIX), quotaActionButtonDownImage);
            ApplicationState.getInstance().setCachedImage
            ((QUOTA_ACTION_BUTTON + DISABLED_SUFFIX), quotaActionButtonDisabledImage);
        }

        // images will have a 1px transparent buffer added to them; compensate when setting min/max sizes
        buttonSize = new Dimension(quotaActionButtonUpImage.getIconWidth() + 1,
                quotaActionButtonUpImage.getIconHeight() + 1);

        // Sized from the shadowed up icon plus one pixel, as with the other buttons.
        button.setPreferredSize(buttonSize);
        button.setMinimumSize(buttonSize);
        button.setTextColors(branding.getQuotaActionTextColor(), branding.getQuotaActionTextColor());

        // set images and event-handlers
        button.setButtonImages(quotaActionButtonUpImage, quotaActionButtonDownImage,
                quotaActionButtonDisabledImage);
        button.setDisplayNameOffset(new Point(-NAME_OFFSET_X, -NAME_OFFSET_Y));
        button.setPressedDisplayNameOffset(new Point(depressOffsetX, depressOffsetY));

        return button;
    }

    /**
     * constructs a JStationLabel
     * @return label
     */
    public JStationLabel createQuotaActionFieldLabel() {

        JStationLabel label = new JStationLabel();
        // Quota labels use a fixed mid-grey text color instead of a branding color, and set
        // transparency 0.
        applyCommonTraits(label, branding.getQuotaActionTextSize(), Color.decode("#606060" ), Color.black);
        label.setTransparency(0);

        return label;

    }

    /**
     * constructs a JStationLabel
     * @return label
     */
    public JStationLabel createQuotaActionLabel() {

        JStationLabel label = new JStationLabel();
        applyCommonTraits(label, branding.getQuotaActionTextSize(), Color.decode( "#606060" ), Color.black);
        label.setTransparency(0);
        // This resolves the face applyCommonTraits just chose again, this time in plain style at
        // the same size, giving a non-bold label. It has to come after applyCommonTraits, which
        // always sets a bold font.
        label.setFont(loadFont(label.getFont().getName(), Font.PLAIN, label.getFont().getSize()));

        return label;

    }

    /**
     * constructs a JStationButton to be used as a job selection pagination button
     * @return button
     */
    public JStationButton createJobSelectPaginationButton() {
        ImageIcon upImage, downImage, disabledImage;

        JStationButton button = new JStationButton();
        int textSize = branding.getInputButtonTextSize();
        if (textSize > MAX_INPUT_BUTTON_TEXT_SIZE) {
            textSize = MAX_INPUT_BUTTON_TEXT_SIZE;
        }
        // The component colors are white on bright blue, but the setTextColors call below uses the
        // input button text color for both states.
        this.applyCommonTraits(button, textSize, Color.WHITE, Color.decode("#0099FF"));
        button.addMouseListener(autoReleaser);

        Dimension buttonSize = PayStationBranding.JOB_SELECT_PAGINATION_BUTTON_DIMENSIONS;

        upImage = ApplicationState.getInstance().getCachedImage(PAGINATION_BUTTON + UP_SUFFIX);
        downImage = ApplicationState.getInstance().getCachedImage(PAGINATION_BUTTON + DOWN_SUFFIX);
        disabledImage = ApplicationState.getInstance()
                .getCachedImage(PAGINATION_BUTTON + DISABLED_SUFFIX);

        if ((null == downImage)) {
            // The up face is filled with the input button background and bordered with the input
            // selected background. The down face uses the selected background for both fill and
            // border, so its border merges into the fill.
            upImage = new ImageIcon(generateCustomImage(buttonSize, ROUNDED_BUTTON, buttonSize.height / 2,
                    /* backgroundColor */ branding.getInputButtonBackgroundColor(),
                    branding.getInputSelectedBackgroundColor(), 1));

            downImage = new ImageIcon(generateCustomImage(buttonSize, ROUNDED_BUTTON, buttonSize.height / 2,
                    branding.getInputSelectedBackgroundColor(), branding.getInputSelectedBackgroundColor(), 1));
            // Disabled is ghosted from the up face; none of the pagination states go through the
            // shadow step.
            disabledImage = new ImageIcon(ImageUtils.createGhostedImage(upImage.getImage()));

            ApplicationState.getInstance().setCachedImage((PAGINATION_BUTTON + UP_SUFFIX), upImage);
            ApplicationState.getInstance().setCachedImage((PAGINATION_BUTTON + DOWN_SUFFIX), downImage);
            ApplicationState.getInstance().setCachedImage
            ((PAGINATION_BUTTON + DISABLED_SUFFIX), disabledImage);
        }

        // images will have a 1px transparent buffer added to them; compensate when setting min/max sizes
        buttonSize = new Dimension(upImage.getIconWidth() + 1, upImage.getIconHeight() + 1);

        button.setPreferredSize(buttonSize);
        button.setMinimumSize(buttonSize);
        button.setTextColors(branding.getInputButtonTextColor(), branding.getInputButtonTextColor());
        button.setButtonImages(upImage, downImage, disabledImage);
        // The text rests one pixel higher and moves by (1, 1) when pressed.
        button.setDisplayNameOffset(new Point(0, -1));
        button.setPressedDisplayNameOffset(new Point(1, 1));

        return button;
    }

    /**
     * constructs a JStationPaddedLabel
     * @return label
     */
    public JStationPaddedLabel createPaddedInfoLabel() {

        // Info labels take size, colors and opacity from the branding info settings; the padded
        // and plain versions differ only in the label class.
        JStationPaddedLabel label = new JStationPaddedLabel();
        applyCommonTraits(label, branding.getInfoTextSize(), branding.getInfoTextColor(),
                branding.getInfoBackgroundColor());
        label.setTransparency(branding.getInfoOpacity());

        return label;
    }

    /**
     * constructs a JStationLabel
     * @return label
     */
    public JStationLabel createInfoLabel() {

        JStationLabel label = new JStationLabel();
        applyCommonTraits(label, branding.getInfoTextSize(), branding.getInfoTextColor(),
                branding.getInfoBackgroundColor());
        label.setTransparency(branding.getInfoOpacity());

        return label;
    }

    /**
     * constructs a JPanel
     * @return panel
     */
    public JPanel createInfoPanel() {

        // BorderLayout lets a single child added without a constraint fill the panel.
        JPanel panel = new JPanel(new BorderLayout());
        applyCommonTraits(panel, branding.getInfoTextSize(), branding.getInfoTextColor(),
                branding.getInfoBackgroundColor());
        // Opaque, so the info background color is actually painted.
        panel.setOpaque(true);
        // make sure it doesn't grab and hold the focus
        panel.setFocusable(false);

        return panel;
    }

    /**
     * constructs a JTextPane
     * @return textPane
     */
    public JTextPane createInfoTextPane() {

        JTextPane textPane = new JTextPane();
        applyCommonTraits(textPane, branding.getInfoTextSize(), branding.getInfoTextColor(),
                branding.getInfoBackgroundColor());
        textPane.setOpaque(true);
        // Read-only and unfocusable, so it shows text without taking keyboard focus from other
        // controls.
        textPane.setEditable(false);
        // make sure this doesn't grab and hold the focus
        textPane.setFocusable(false);

        return textPane;
    }

    /**
     * constructs a JStationLabel
     * @return label
     */
    public JStationLabel createTotalLabel() {

        // Declared as JStationLabel but built as a padded label, so callers get the padding
        // without depending on the subclass.
        JStationLabel label = new JStationPaddedLabel();
        applyCommonTraits(label, branding.getTotalTextSize(), branding.getTotalTextColor(),
                branding.getTotalBackgroundColor());
        label.setTransparency(branding.getTotalOpacity());

        return label;
    }

    /**
     * constructs a JStationLabel
     * @return label
     */
    public JStationLabel createPayPromptLabel() {

        JStationLabel label = new JStationPaddedLabel();
        // The pay prompt uses its own branding size, colors and opacity.
        applyCommonTraits(label, branding.getPayPromptTextSize(),
                branding.getPayPromptTextColor(), branding.getPayPromptBackgroundColor());
        label.setTransparency(branding.getPayPromptOpacity());

        return label;
    }

    /**
     * constructs a JStationPaddedLabel
     * @return label
     */
    public JStationPaddedLabel createPaddedInputLabel() {

        JStationPaddedLabel label = new JStationPaddedLabel();
        int textSize = branding.getInputButtonTextSize();
        if (textSize > MAX_INPUT_BUTTON_TEXT_SIZE) {
            textSize = MAX_INPUT_BUTTON_TEXT_SIZE;
        }
        applyCommonTraits(label, textSize, branding.getInputButtonTextColor(),
                branding.getInputButtonBackgroundColor());
        // Opacity comes from the info settings, while size and colors come from the input button
        // settings.
        label.setTransparency(branding.getInfoOpacity());

        return label;
    }

    /**
     * constructs a JStationPaddedTextArea
     * @return textArea
     */
    public JStationPaddedTextArea createPaddedInputTextArea() {

        JStationPaddedTextArea textArea = new JStationPaddedTextArea();
        int textSize = branding.getInputButtonTextSize();
        if (textSize > MAX_INPUT_BUTTON_TEXT_SIZE) {
            textSize = MAX_INPUT_BUTTON_TEXT_SIZE;
        }
        applyCommonTraits(textArea, textSize,
                branding.getInputButtonTextColor(), branding.getInputButtonBackgroundColor());
        // Same mix as the padded input label: input button text and colors, info opacity.
        textArea.setTransparency(branding.getInfoOpacity());

        return textArea;
    }

    /**
     * constructs a RoundTextField
     * @return textField 
     */
    public RoundTextField createRoundTextField() {

        RoundTextField textField = new RoundTextField(Color.WHITE, branding.getInfoBackgroundColor());
        // The font must be applied before the preferred height is read below, because that height
        // depends on the font. Width is fixed at 200, and the height gets 7 extra pixels, so 24
        // becomes 31.
        applyCommonTraits(textField, branding.getInfoTextSize(), Color.BLACK, Color.WHITE);
        // get a preferred size based on text-size
        textField.setPreferredSize(new Dimension(200, textField.getPreferredSize().height + 7));

        return textField;
    }

    /**
     * constructs a RoundTextPasswordField
     * @return fld
     */
    public RoundTextPasswordField createRoundTextPasswordField() {

        RoundTextPasswordField fld = 
                new RoundTextPasswordField(Color.WHITE, branding.getInfoBackgroundColor());
        // Same sizing rule as the round text field: font first, then width 200 and preferred
        // height plus 7.
        applyCommonTraits(fld, branding.getInfoTextSize(), Color.BLACK, Color.WHITE);
        // get a preferred size based on text-size
        fld.setPreferredSize(new Dimension(200, fld.getPreferredSize().height + 7));
        return fld;
    }

    /**
     * Returns the instance of the PayStationBranding, or default values if branding is not selected.
     * 
     * @return the branding in use
     */
    public PayStationBranding getBranding() {
        return branding;
    }

    /**
     * Adds a Quota Action panel.
     * 
     * @return quotaActionPanel
     */
    public WallpaperPanel buildQuotaActionPanel() {
        // Stays null unless the branding bytes decode. ImageIO.read also returns null for bytes in
        // a format it does not recognise, which sends that case to the drawn default too.
        BufferedImage backgroundImage = null;

        // initialize the panel, apply decorations
        WallpaperPanel quotaActionPanel = new WallpaperPanel();
        Dimension size;

        // default background
        size = PayStationBranding.QUOTA_ACTION_BACKGROUND_DIMENSIONS;
        if (null != branding.getQuotaActionBackgroundImage()) {
            try {
                backgroundImage = ImageIO.read(new ByteArrayInputStream(branding.getQuotaActionBackgroundImage()));
            } catch (Exception ex) {
                // A decode failure is logged and the drawn default is used instead.
                log.error("Unable to load Quota Action Background Image: " + ex.getMessage(), ex);
            }
        } // if background supplied

        if (null == backgroundImage) {
            // The white-to-white gradient gives a plain white card with a light grey one-pixel
            // border and 10-pixel corners, sized by QUOTA_ACTION_BACKGROUND_DIMENSIONS.
            Paint gradientPaint = new GradientPaint(0.0f, 0.0f, Color.WHITE, 0.0f, size.height,
                    Color.WHITE);
            backgroundImage = generateCustomImage(size, ROUNDED_BUTTON_10, 10, gradientPaint, Color.decode( "#f3f3f3" ),
                    1);
        }
        // add shadow
        backgroundImage = ImageUtils.createShadowedImage(backgroundImage, SHADOW_OFFSET_X, SHADOW_OFFSET_Y,
                SHADOW_OPACITY, SHADOW_RADIUS);

        // initialize the panel
        quotaActionPanel.setWallpaperImage(backgroundImage);
        quotaActionPanel.setWallpaperOption(WallpaperOption.Center);
        quotaActionPanel.setUseColorForBackground(false);
        // Preferred, minimum and maximum sizes are all set to the shadowed image plus one pixel,
        // so layouts that honour these sizes keep the panel at exactly that size.
        size = new Dimension(backgroundImage.getWidth(null) + 1, backgroundImage.getHeight(null) + 1);
        quotaActionPanel.setPreferredSize(size);
        quotaActionPanel.setMinimumSize(size);
        quotaActionPanel.setMaximumSize(size);

        return quotaActionPanel;
    }
    
    
    /**
     * Returns a panel containing the vendor logo fetched from the server; the panel is empty
     * if the logo could not be retrieved.
     *
     * @return logoPanel
     */
    public JPanel buildVendorLogoPanel() {
        VendorLogoType logoType;
        URL logoURL;
        JLabel logoLabel = null;
        JPanel logoPanel;
        boolean isSecure;
        HostPortWrapper hostPort;
        ImageIcon logoImage;

        // initialize the panel, apply decorations
        logoPanel = new JPanel();
        // The panel is transparent and uses BorderLayout even when no logo arrives, so callers can
        // add it in every case.
        logoPanel.setLayout(new BorderLayout());
        logoPanel.setOpaque(false);

        logoURL = null;
        try {
            // Scheme, host and port come from the XML-RPC client bean. Any exception while reading
            // them, or while building the URL, leaves logoURL null.
            isSecure = StationToGTXClientBean.getInstance().getXmlRpcType().isSecure();
            hostPort = StationToGTXClientBean.getInstance().getHostPortWrapper();
            // The branding flag chooses the logo variant made for a dark or a light background.
            logoType = (branding.isUseVendorLogoForDarkBg() ? VendorLogoType.LargeForDarkBackgroundPayStation
                    : VendorLogoType.LargeForLightBackgroundPayStation);
            // The request path carries the chosen type's key as the logoType query parameter.
            logoURL = new URL((isSecure ? "https" : "http"), hostPort.getHost(), hostPort.getPort(), "/vendorlogo?logoType="
                    + logoType.getKey( ));
        } catch (Exception ex) {
            log.warn("Unable to load Vendor Info.", ex);
        }
        if (null != logoURL) {
            // try-with-resources closes the stream whether the read succeeds or throws
            // IOException.
            try (InputStream is = logoURL.openStream()) {
                
                Image image;

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int byteValue;
                // Copies one byte at a time until read returns -1 at end of stream, holding the
                // whole image in memory before decoding.
                while ((byteValue = is.read()) != -1) {
                    baos.write(byteValue);
                }

                // Toolkit decodes the bytes; the ImageIcon constructor waits for that image to
                // finish loading before the label is created.
                image = Toolkit.getDefaultToolkit().createImage(baos.toByteArray());

                logoImage = new ImageIcon(image);
                logoLabel = new JLabel(logoImage);
                // Gives screen readers a name for the otherwise textless label.
                logoLabel.getAccessibleContext().setAccessibleName("Logo");
            } catch (IOException e) {
                // A failed download is logged and the panel is returned without a label.
                log.warn("Failed to retrieve logo image from server: " + e.getMessage( ), e);
            }
        } else {
            log.warn("Vendor Info not found.");
        }
        // Any failure leaves logoLabel null, and the empty panel is still returned.
        if (null != logoLabel) {
            logoPanel.add(logoLabel, BorderLayout.CENTER);
        }
        
        return logoPanel;
        
    }

    /**
     * Add a customer logo to the branding panel.
     * 
     * @return logoPanel
     */
    public JPanel buildCustomerLogoPanel() {
        JStationShadowLabel label;
        ImageIcon logoImage;
        JPanel logoPanel;
        JLabel logoLabel;

        // initialize the panel, apply decorations
        logoPanel = new JPanel();
        logoPanel.setLayout(new BorderLayout());
        logoPanel.setOpaque(false);

        // customer-supplied logo
        logoLabel = null;
        // An Image logo also needs the branding to carry image data; with Image type and no image,
        // nothing is added.
        if (branding.getLogoType( ).equals( StationLogoType.Image ) && null != branding.getLogoImage()) {
            logoImage = new ImageIcon(branding.getLogoImage());
            logoLabel = new JLabel(logoImage);
        } else if (branding.getLogoType( ).equals( StationLogoType.Text )) {
            label = new JStationShadowLabel();
            label.setText(branding.getLogoText() );
            // Text logos are fixed at 32 points in white and go through the same font chain as
            // other components.
            applyCommonTraits(label, 32/* font-size */, Color.white/* text */, Color.black/* background */);
            logoLabel = label;
        }
        if (null != logoLabel) {
            // Cleared opacity, together with the transparent panel, lets whatever lies behind show
            // around the logo.
            logoLabel.setOpaque( false );
            // Added without a constraint, which BorderLayout places in the center.
            logoPanel.add(logoLabel);
        }

        return logoPanel;
        
    }
    
}
