/*
 * Shows a panel in a packed frame, optionally widened to a stored width, and centres it on the
 * parent or else on the screen. When the frame is resizable, only its width can change, and never
 * below the packed width.
 */
package com.evrirex.app;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class WaitFrame
extends JFrame {

	private static final long serialVersionUID = 1L;
	
	private int minWidth;

	@SuppressWarnings("serial")
	public WaitFrame(final Frame parent, JPanel infoPanel, String title, boolean resizable, int storedWidth) {
		setResizable(resizable);
		if (resizable) {
			addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					int width = getWidth();
					// Height is pinned to the preferred height and width is clamped to minWidth,
					// which stays 0 until the constructor sets it after pack.
					setSize(new Dimension(width < minWidth? minWidth: width, getPreferredSize().height));
					super.componentResized(e);
				}
			});
		}
		if (parent != null) {
			setIconImages(parent.getIconImages());
			setTitle(title == null || title.trim().length() == 0 ? parent.getTitle() : title);
		} else if (title != null && title.trim().length() != 0) {
			setTitle(title);
		}
		getContentPane().add(infoPanel);
		pack();
		SwingUtilities.updateComponentTreeUI(this);
		// getSize returns a copy, so the clamping below only affects centring; the copy holds the
		// packed size, not storedWidth.
		Dimension waitFrameSize = getSize();
		minWidth = getWidth();
		if (storedWidth > 0) {
			setSize(storedWidth, waitFrameSize.height);
		}
		if (parent != null) {
			Point p = parent.getLocationOnScreen();
			if (waitFrameSize.height > parent.getHeight()) {
				waitFrameSize.height = parent.getHeight();
			}
			if (waitFrameSize.width > parent.getWidth()) {
				waitFrameSize.width = parent.getWidth();
			}
			// Example: a 400x200 frame over an 800x600 parent at (100,50) lands at (300,250). A
			// frame larger than the parent is treated as parent-sized, so it aligns with the
			// parent's top-left corner.
			setLocation(p.x+(parent.getWidth()-waitFrameSize.width)/2,p.y+(parent.getHeight()-waitFrameSize.height)/2);
		} else {
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			int x = (screenSize.width - waitFrameSize.width) / 2;
			int y = (screenSize.height - waitFrameSize.height) / 2;
			setLocation(x,y);
		}
	}

}
