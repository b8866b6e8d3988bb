/*
 * Lays out a container's visible children in one row, left to right at their preferred sizes with
 * hgap between them, and vertically centres each one against the tallest child. layoutContainer
 * first packs the children from the left inset, works out how much width is left over, then
 * moveComponents shifts the whole row according to align. Children are read straight from the
 * container, so the add and remove callbacks do nothing.
 */
package com.valvizo.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.SwingConstants;

public class HorizontalLayout implements LayoutManager {

    private final int hgap;
    /**
     * Expected to be SwingConstants.LEFT, CENTER or RIGHT; any other value matches no case in
     * moveComponents and behaves like LEFT.
     */
    private int align = SwingConstants.LEFT;

    public HorizontalLayout() {
        this(0);
    }

    public HorizontalLayout(int hgap) {
        this.hgap = hgap;
    }

    public HorizontalLayout(int hgap, int align) {
        this.hgap = hgap;
        this.align = align;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    /**
     * hgap is added once for every child, visible or not; e.g. visible children 50x20 and 30x10
     * with hgap 5 and no insets give 90x20.
     */
    public Dimension preferredLayoutSize(Container parent) {
        Insets insets = parent.getInsets();
        int maxHeight = 0;
        int totalWidth = 0;
        int childs = parent.getComponentCount();

        for (int i = 0; i < childs; i++) {
            Component c = parent.getComponent(i);

            if (c.isVisible()) {
                Dimension cd = c.getPreferredSize();
                maxHeight = Math.max(maxHeight, cd.height);
                totalWidth += cd.width;
            }
        }

        Dimension td = new Dimension(insets.left + totalWidth + hgap * childs
                + insets.right,
                insets.top + maxHeight + insets.bottom);

        return td;

    }

    /**
     * Same sum as preferredLayoutSize, but built from each visible child's minimum size.
     */
    public Dimension minimumLayoutSize(Container parent) {
        Insets insets = parent.getInsets();

        int maxHeight = 0;
        int totalWidth = 0;
        int childs = parent.getComponentCount();

        for (int i = 0; i < childs; i++) {
            Component c = parent.getComponent(i);

            if (c.isVisible()) {
                Dimension cd = c.getMinimumSize();
                maxHeight = Math.max(maxHeight, cd.height);
                totalWidth += cd.width;
            }
        }

        Dimension td = new Dimension(insets.left + totalWidth + hgap * childs
                + insets.right,
                insets.top + maxHeight + insets.bottom);

        return td;

    }

    /**
     * Shifts the already-sized children: the start is moved by half the free width for CENTER or
     * by all of it for RIGHT, and each child is centred vertically within height.
     */
    private void moveComponents(Container target, int x, int y, int width,
            int height) {
        // Holding the tree lock keeps the child list stable while it is being iterated.
        synchronized (target.getTreeLock()) {
            switch (align) {
                case SwingConstants.CENTER:
                    x += width / 2;
                    break;

                case SwingConstants.LEFT:
                    x += 0;
                    break;

                case SwingConstants.RIGHT:
                    x += width;
                    break;

            }

            for (int i = 0; i < target.getComponentCount(); i++) {
                Component m = target.getComponent(i);

                if (m.isVisible()) {
                    m.setLocation(x, y + (height - m.getHeight()) / 2);
                    x += m.getWidth() + hgap;
                }
            }
        }
    }

    /**
     * The first loop fixes sizes and records the tallest preferred height; the free width then
     * passed on is the inner width minus 2*hgap minus the packed row width.
     */
    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int h = parent.getSize().height - (insets.top + insets.bottom);
        int height = 0;
        int maxwidth = parent.getWidth()
                - (insets.left + insets.right + hgap * 2);

        int childs = parent.getComponentCount();

        if (childs == 0) {
            return;
        }

        int y = insets.top;
        int x = insets.left;

        for (int i = 0; i < childs; i++) {
            Component c = parent.getComponent(i);

            if (c.isVisible()) {
                Dimension d = c.getPreferredSize();
                c.setBounds(x, y, d.width, d.height);
                x += d.width + hgap;
                height = Math.max(height, d.height);
            }
        }

        // Example: width 200, no insets, hgap 5, children 50 and 30 wide: the free width is 190 -
        // 85 = 105, so CENTER starts at 5 + 52 = 57.
        moveComponents(parent, insets.left + hgap, y,
                maxwidth - (x - insets.left - hgap), height);
    }

}
