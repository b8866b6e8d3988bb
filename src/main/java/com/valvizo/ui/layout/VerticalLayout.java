/*
 * Places a container's visible children in one column at their preferred sizes, and reports the
 * column's size from either the preferred or the minimum child sizes. The size methods and
 * layoutContainer read the children from the parent on every call, so the layout keeps only its
 * gap and the add and remove callbacks have nothing to record.
 */
package com.valvizo.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays children out top to bottom in one column at their preferred sizes, each centred
 * horizontally on the widest child, with vgap above each of them (the vertical twin of
 * HorizontalLayout).
 */
public class VerticalLayout implements LayoutManager {

    private final int vgap;

    /**
     * A zero gap stacks the children edge to edge, with the first child right at the top inset.
     */
    public VerticalLayout() {
        this(0);
    }

    public VerticalLayout(int vgap) {
        this.vgap = vgap;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    /**
     * With preferred false, minimum child sizes are summed instead; two visible children of 100x20
     * and 60x30 with vgap 5 and zero insets give 100 by 60.
     */
    private Dimension layoutSize(Container parent, boolean preferred) {
        Insets insets = parent.getInsets();
        int maxWidth = 0;
        int totalHeight = 0;
        int childs = parent.getComponentCount();

        for (int i = 0; i < childs; i++) {
            Component c = parent.getComponent(i);

            if (c.isVisible()) {
                Dimension cd = preferred ? c.getPreferredSize() : c.getMinimumSize();
                maxWidth = Math.max(maxWidth, cd.width);
                totalHeight += cd.height;
            }
        }

        // As in HorizontalLayout, one gap is counted for every child, visible or not.
        return new Dimension(insets.left + maxWidth + insets.right,
                insets.top + totalHeight + vgap * childs + insets.bottom);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int childs = parent.getComponentCount();
            int width = 0;

            // The widest visible preferred width sets the column that children are centred in;
            // minimum sizes play no part in placement.
            for (int i = 0; i < childs; i++) {
                Component c = parent.getComponent(i);
                if (c.isVisible()) {
                    width = Math.max(width, c.getPreferredSize().width);
                }
            }

            // Children of 100x20 and 60x30 with vgap 5 and zero insets land at (0,5) and (20,30);
            // an odd leftover rounds down, so a 61-wide child in a 100-wide column gets x 19.
            int y = insets.top + vgap;
            for (int i = 0; i < childs; i++) {
                Component c = parent.getComponent(i);

                if (c.isVisible()) {
                    Dimension d = c.getPreferredSize();
                    c.setBounds(insets.left + (width - d.width) / 2, y, d.width, d.height);
                    y += d.height + vgap;
                }
            }
        }
    }
}
