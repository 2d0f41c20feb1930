// Stand-in for the maker's utility library (org.dorlevik): lays out a SpringLayout container as a grid.
package org.dorlevik.gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

public class SpringUtilities {
    /**
     * Lays out the first rows*cols children of parent (which uses a SpringLayout), row by row, in a
     * grid where each column is as wide as its widest child and each row as high as its highest.
     * The grid starts at (initialX, initialY); xPad and yPad separate the cells, and the parent is
     * sized to hold the grid plus the pads.
     */
    public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY,
            int xPad, int yPad) {
        SpringLayout layout = (SpringLayout) parent.getLayout();
        Spring x = Spring.constant(initialX);
        for (int c = 0; c < cols; c++) {
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++)
                width = Spring.max(width, layout.getConstraints(cell(parent, r, c, cols)).getWidth());
            for (int r = 0; r < rows; r++) {
                SpringLayout.Constraints cons = layout.getConstraints(cell(parent, r, c, cols));
                cons.setX(x);
                cons.setWidth(width);
            }
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }
        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++)
                height = Spring.max(height, layout.getConstraints(cell(parent, r, c, cols)).getHeight());
            for (int c = 0; c < cols; c++) {
                SpringLayout.Constraints cons = layout.getConstraints(cell(parent, r, c, cols));
                cons.setY(y);
                cons.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }
        SpringLayout.Constraints pCons = layout.getConstraints(parent);
        pCons.setConstraint(SpringLayout.SOUTH, y);
        pCons.setConstraint(SpringLayout.EAST, x);
    }

    private static Component cell(Container parent, int row, int col, int cols) {
        return parent.getComponent(row * cols + col);
    }
}
