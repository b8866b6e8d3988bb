/*
 * Builds an admin screen where an operator sets how many minutes the station stays in Release Mode
 * Override, or turns off an override that is already active. constructView builds every component
 * once. refreshView then runs on each visit: it shows the disable panel only while
 * ApplicationState reports an active override, and it empties the minutes field. Digit keys,
 * Backspace/Delete and the +5/+10 buttons edit that field. OK and Disable both submit a
 * "ReleaseModeOverride" event carrying an "overrideTime" string, and Cancel submits "ShowAdmin".
 */
package com.valvizo.station.views;

import com.valvizo.station.ApplicationState;
import com.valvizo.station.components.ComponentFactory;
import com.valvizo.station.components.JStationButton;
import com.valvizo.station.components.JStationLabel;
import com.valvizo.station.components.RoundTextField;
import com.valvizo.station.framework.UIViewSupport;
import com.valvizo.ui.imaging.ImageUtils;
import com.valvizo.ui.layout.HorizontalLayout;
import com.valvizo.ui.layout.VerticalLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class ReleaseModeOverrideSetupView extends UIViewSupport implements ActionListener, Serializable  
{

    private static final long serialVersionUID = -2817098989445361511L;
    /**
     * Action commands are set on the buttons in constructView and matched by the switch in
     * actionPerformed, so a value changed here changes both ends.
     */
    private static final String CANCEL_ACTION = "CancelAction";
    private static final String OK_ACTION = "OkAction";
    private static final String DISABLE_ACTION = "DisableAction";
    /**
     * Wrapped in bold HTML font markup in constructView before display, so it must stay plain text
     * without HTML of its own.
     */
    private static final String INSTRUCTION_TEXT = "You may set this ReleaseStation to be in Release Mode for a period of time given in minutes."
            + "  After this time, this PayStation will revert to the previously configured mode."
            + "  This will set the number of minutes, not add to any previously given number of minutes.";
    private static final String DISABLE_INSTRUCTION_TEXT = "The ReleaseStation is currently in Release Mode Override."
            + "  Would you like to disable the Release Mode Override?";

    /**
     * All components are created in constructView; refreshView and the input handlers dereference
     * disablePanel and timeField, so they rely on constructView having run first.
     */
    private JPanel configPanel;
    private JPanel buttonPanel;
    private JStationButton okButton;
    private JStationButton cancelButton;
    private JTextPane instructionText;
    private JPanel timeFieldPanel;
    private JStationLabel timeLabel;
    private RoundTextField timeField;
    private JStationButton add5Button;
    private JStationButton add10Button;
    private JPanel disablePanel;
    private JTextPane disableText;
    private JPanel disableButtonPanel;
    private JStationButton disableButton;

    @Override
    protected void constructView()
    {
        // Supplies branded text panes, labels, fields and buttons, plus the branding used for the
        // font and colour below.
        ComponentFactory cf = new ComponentFactory();

        configPanel = new JPanel();
        configPanel.setOpaque(false);
        configPanel.setLayout(new VerticalLayout(5));
        instructionText = cf.createInfoTextPane();
        // HTML content type makes the pane render the font/strong markup built below rather than
        // show it as literal text.
        instructionText.setContentType("text/html");
        instructionText.setPreferredSize(new Dimension(400, 77));
        instructionText.setBorder(BorderFactory.createEmptyBorder(5, 8, 4, 8));

        // Font face and hex colour come from branding so both HTML blocks match the rest of the
        // station's info text.
        String fontFace = cf.getBranding().getFontName();
        String instructions = "<font face=\"" + fontFace + "\" color=\"" + ImageUtils.Color2Hex(cf.getBranding().getInfoTextColor()) + "\"><strong>"
                + INSTRUCTION_TEXT
                + "</strong></font>";
        instructionText.setText(instructions);

        timeFieldPanel = new JPanel();
        timeFieldPanel.setOpaque(false);
        timeFieldPanel.setLayout(new HorizontalLayout(7));

        timeLabel = cf.createPaddedInfoLabel();
        timeLabel.setText("Time Period");
        timeFieldPanel.add(timeLabel);

        timeField = cf.createRoundTextField();
        // Keeps the factory's preferred height and fixes only the width at 100.
        timeField.setPreferredSize(new Dimension(100, timeField.getPreferredSize().height));
        timeField.setHorizontalAlignment(JTextField.RIGHT);
        timeField.givenFocus();
        timeFieldPanel.add(timeField);

        timeFieldPanel.add(timeField);

        // Action command "+5" matches the literal case in actionPerformed that adds five minutes.
        add5Button = cf.createKeyboardButton("+5", "+5");
        add5Button.setText("+5");
        add5Button.addActionListener(this);
        add5Button.setActionCommand("+5");
        timeFieldPanel.add(add5Button);

        add10Button = cf.createKeyboardButton("+10", "+10");
        add10Button.setText("+10");
        add10Button.addActionListener(this);
        add10Button.setActionCommand("+10");
        timeFieldPanel.add(add10Button);

        configPanel.add(instructionText);
        configPanel.add(timeFieldPanel);
        // The 200-pixel left and right insets narrow the column of instructions and time entry.
        configPanel.setBorder(BorderFactory.createEmptyBorder(0, 200, 0, 200));

        okButton = cf.createActionButton();
        okButton.setText("OK");
        okButton.setActionCommand(OK_ACTION);
        okButton.addActionListener(this);

        cancelButton = cf.createActionButton();
        cancelButton.setText("Cancel");
        cancelButton.setActionCommand(CANCEL_ACTION);
        cancelButton.addActionListener(this);

        buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        buttonPanel.setLayout(new BorderLayout());
        // Cancel sits at the left edge and OK at the right edge of the bottom row.
        buttonPanel.add(cancelButton, BorderLayout.WEST);
        buttonPanel.add(okButton, BorderLayout.EAST);
        
        disableText = cf.createInfoTextPane();
        disableText.setContentType("text/html");
        disableText.setPreferredSize(new Dimension(400, 77));
        disableText.setBorder(BorderFactory.createEmptyBorder(5, 8, 4, 8));
        String disableInstructions = "<font face=\"" + fontFace + "\" color=\"" + ImageUtils.Color2Hex(cf.getBranding().getInfoTextColor()) + "\"><strong>"
                + DISABLE_INSTRUCTION_TEXT
                + "</strong></font>";
        disableText.setText(disableInstructions);
        
        // Disable needs no typed value; its handler always submits zero minutes.
        disableButton = cf.createActionButton();
        disableButton.setText("Disable");
        disableButton.setActionCommand(DISABLE_ACTION);
        disableButton.addActionListener(this);

        disableButtonPanel = new JPanel();
        disableButtonPanel.setOpaque(false);
        disableButtonPanel.setLayout(new BorderLayout());
        disableButtonPanel.add(disableButton, BorderLayout.EAST);
        
        disablePanel = new JPanel();
        disablePanel.setOpaque(false);
        disablePanel.setLayout(new VerticalLayout(5));
        disablePanel.add(disableText);
        disablePanel.add(disableButtonPanel);
        disablePanel.setBorder(BorderFactory.createEmptyBorder(0, 200, 0, 200));

        // The config panel sits at the top and the buttons at the bottom; the centre disable panel
        // is shown or hidden by refreshView.
        setLayout(new BorderLayout());
        add(configPanel, BorderLayout.NORTH);
        add(disablePanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    @Override
    protected void refreshView(String eventId, Map<String, Object> parameters)
    {
        super.refreshView(eventId, parameters);
        // The disable option is visible only while an override is in effect, and the field is
        // cleared so each visit starts with no minutes entered.
        disablePanel.setVisible(ApplicationState.getInstance().isReleaseModeOverride());
        timeField.setText("");
    }

    /**
     * Removes the last character, so "15" becomes "1"; a null or empty field is left unchanged.
     */
    private void keyboardBackspace()
    {
        String fieldText = timeField.getEnteredText();
        if (fieldText != null && !fieldText.isEmpty()) {
            timeField.setText(fieldText.substring(0, fieldText.length() - 1));
        }
    }

    /**
     * Appends at the end only; there is no cursor position, so entry works like a keypad.
     */
    private void keyboardInput(String newInput)
    {
        timeField.setText(timeField.getEnteredText() + newInput);
    }

    @Override
    public boolean onKeyEvent(KeyEvent e)
    {
        // Only key presses without Alt or Ctrl count; Backspace and Delete both remove the last
        // character.
        if (e.getID() == KeyEvent.KEY_PRESSED
                && !e.isAltDown()
                && !e.isControlDown()) {
            if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE
                    || e.getKeyCode() == KeyEvent.VK_DELETE) {
                keyboardBackspace();
            } else if (!e.isActionKey()
                    && !(e.getKeyCode() == KeyEvent.VK_CONTROL
                    || e.getKeyCode() == KeyEvent.VK_ALT
                    || e.getKeyCode() == KeyEvent.VK_SHIFT
                    || e.getKeyCode() == KeyEvent.VK_UNDEFINED)) {
                // Letters and punctuation pass the key filter but are dropped here, so typing can
                // only add digits.
                if (Character.isDigit(e.getKeyChar())) {
                    keyboardInput(Character.toString(e.getKeyChar()));
                }
            }
        }
        // Returns true for every key event, including the ones ignored above.
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();

        // A command that matches no case does nothing.
        switch (cmd) {
            case CANCEL_ACTION:
                submit("ShowAdmin");
                break;
            // Sends the field text unparsed, so an empty field is submitted as an empty string.
            case OK_ACTION: {
                Map<String, Object> parameters = new HashMap<>();
                parameters.put("overrideTime", timeField.getText());
                submit("ReleaseModeOverride", parameters);
                break;
            }
            case DISABLE_ACTION: {
                Map<String, Object> parameters = new HashMap<>();
                // Disabling reuses the override event with "0" minutes instead of a separate
                // event.
                parameters.put("overrideTime", "0");
                submit("ReleaseModeOverride", parameters);
                break;
            }
            // Empty or non-numeric text parses as 0, so an empty field becomes "5" and "12"
            // becomes "17".
            case "+5": {
                int current = 0;
                try {
                    current = Integer.parseInt(timeField.getEnteredText());
                } catch (NumberFormatException ex) {
                }
                current += 5;
                timeField.setText(Integer.toString(current));
                break;
            }
            // Same as +5 with a step of ten: empty becomes "10" and "12" becomes "22".
            case "+10": {
                int current = 0;
                try {
                    current = Integer.parseInt(timeField.getEnteredText());
                } catch (NumberFormatException ex) {
                }
                current += 10;
                timeField.setText(Integer.toString(current));
                break;
            }
        }
    }

}
