package zaltevo.samworks.uiframework;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.text.View;

/**
 * A Tabbed Pane UI that uses Icons to paint the background for the tabs
 * then adds an optional select color and optional border to enhance
 * the styling.
 * <p>
 * All icons have to be provided using ThemeTabbedPane. The currently
 * selected and unselected icons are used to create a "background"
 * for the tabs.
 * <p>
 * The icons are used by tiling the center of them until the entire width
 * of the tab is covered, keeping the corners of the icon at both ends.
 * <p>
 * You can also use this without the background selected and unselected
 * icons, in which case the tabs are painted with solid colors and borders
 * as in BasicTabbedPaneUI.
 */
public class ThemeTabbedPaneUI extends BasicTabbedPaneUI
{
  /** inset to use for the content border */
  private static final Insets CONTENT_BORDER_INSETS = new Insets(3, 0, 2, 2);
  /** width inset */
  private static final int HEIGHT_FILL_INSET_LEFT_RIGHT = 3;
  /** vertical inset */
  private static final int HEIGHT_FILL_INSET_TOP_BOTTOM = 1;
  /** highlight color top/left part of outer border */
  private static final Color LIGHT_HIGHLIGHT_COLOR = new Color(172, 172,172);
  /** padding amount */
  private static final int TAB_HEIGHT_PADDING = 2;
  /** padding amount */
  private static final int TAB_WIDTH_PADDING = 3;
  /** client property holding the HTML view of a tab text */
  private static final String TABBED_PANE_HTML_PROPERTY = "html";
  /** color property for the selected tab */
  private static final String TABBED_PANE_SELECTED_PROPERTY = "TabbedPane.selected";
  /** gap for the text */
  private static final int TEXT_ICON_GAP = -2;
  /** amount to shift the icons and text */
  private static final int VERTICAL_ICON_TEXT_SHIFT = 3;
  /** the fill in to offset the actual image */
  private static final int WIDTH_FILL_INSET_LEFT_RIGHT = 2;
  /** vertical fill amount */
  private static final int WIDTH_FILL_INSET_TOP_BOTTOM = 3;
  /** width of the icon corners that are not tiled */
  private static final int TAB_CORNER_WIDTH = 5;
  
  /** color to use for the selected tab */
  private Color m_SelectedColor = null;
  /** color to use for the unselected tabs */
  private Color m_UnselectedColor = null;
  
  /**
   * Create the UI for the specified tabbed pane
   * 
   * @param selectedColor color to use for the selected tab (<code>null</code> to
   *                  use the default color)
   * @param unselectedColor color to use for the unselected tabs (<code>null</code> to
   *                   use the tab background color)
   */
  public ThemeTabbedPaneUI(final Color selectedColor, final Color unselectedColor)
  {
    m_SelectedColor = selectedColor;
    m_UnselectedColor = unselectedColor;
  }
  
  /**
   * Need to override to add an additional fudge factor
   * @see #getTabPane()
   */
  @Override
  protected int calculateTabHeight(final int tabPlacement, final int tabIndex, final int fontHeight)
  {
    // compute the height based on the width and height of all the possible
    // icons present and text of the tab

    int height = 0;
    
    // With background icons the height comes only from the unselected icon, so tab text and tab
    // icons never make a tab taller. Every tab must then have an unselected icon, or this line
    // throws.
    if (getTabPane().hasBackgroundIcons())
    {
      // all tabs are the same height, so just use the unselected icon;
      // for side placements the icon is rotated
      if ((tabPlacement != SwingConstants.TOP) && (tabPlacement != SwingConstants.BOTTOM))
      {
        // For LEFT and RIGHT placements paintIconTabBackground rotates the icon by 270 or 90
        // degrees, so the icon's width becomes the tab's height.
        height = getTabPane().getUnselectedIcon(tabIndex).getIconWidth();
      }
      else
      {
        height = getTabPane().getUnselectedIcon(tabIndex).getIconHeight();
      }
    }
    else
    {
      // need to preserve its original implementation and then add in our
      // fudge padding
      View v = getTextViewForTab(tabIndex);

      // A null view means a plain-text title. HTML titles are measured by their view's preferred
      // height instead.
      if (v == null)
      {
        height += fontHeight; 
      }
      else
      {
        height += (int) v.getPreferredSpan(View.Y_AXIS);
      }

      Icon icon = getIconForTab(tabIndex);
      Insets tabInsets = getTabInsets(tabPlacement, tabIndex);

      if (icon != null)
      {
        // The icon sits above the text, so the two heights are added. This uses the inherited
        // textIconGap, not TEXT_ICON_GAP.
        height = height + icon.getIconHeight() + textIconGap; 
      }

      // For example, a 15 px font, no icon and insets of 2 top and 3 bottom give 15 + 5 + 2 = 22.
      height += tabInsets.top + tabInsets.bottom + TAB_HEIGHT_PADDING;
    }
    
    return height;
  }


  /**
   * Need to override to support width of icon on the tabs and still respect
   * the tab width in the tabpane
   * @see #getTabPane()
   */
  @Override
  protected int calculateTabWidth(final int tabPlacement, final int tabIndex, final FontMetrics metrics)
  {
    // more or less reimplement the BasicTabbedPaneUI.calculateTabWidth method
    if (getTabPane().getTabWidth() > 0)
    {
      // A positive fixed width from the pane wins outright, even over a wider title, which may
      // then be clipped.
      return getTabPane().getTabWidth();
    }
    
    int width = 0;
    
    Icon icon = getIconForTab(tabIndex);
    Icon unselectedIcon = getTabPane().getUnselectedIcon(tabIndex);
    Insets tabInsets = getTabInsets(tabPlacement, tabIndex);
    
    // The width is the largest of the background icon, the tab icon and the text, plus insets and
    // padding. For example, icon 40, text 55 and insets 4 + 4 give 55 + 8 + 3 = 66.
    if (unselectedIcon != null)
    {
      width = unselectedIcon.getIconWidth();
    }
    
    if (icon != null)
    {
      width = Math.max(width, icon.getIconWidth());
    }
    
    View v = getTextViewForTab(tabIndex);
    
    int textWidth = 0;
    
    if (v == null)
    {
      textWidth = SwingUtilities.computeStringWidth(metrics, getTabPane().getTitleAt(tabIndex));
    }
    else
    {
      textWidth = (int) v.getPreferredSpan(View.X_AXIS);
    }
    
    width = textWidth > width?textWidth:width;
    width += tabInsets.left + tabInsets.right + TAB_WIDTH_PADDING;
    
    return width;
  }

  
  /**
   * Return X shift 
   * 
   * @param tabIndex index of tab
   * @return X shift amount
   * @see #getTabPane()
   */
  @Override
  protected int getTabLabelShiftX(final int tabPlacement, final int tabIndex, final boolean isSelected)
  {
    // Selected tabs are not moved sideways.
    return 0;
  }
  
  
  /**
   * Return Y shift 
   * 
   * @param tabIndex index of tab
   * @return Y shift amount
   * @see #getTabPane()
   */
  @Override
  protected int getTabLabelShiftY(final int tabPlacement, final int tabIndex, final boolean isSelected)
  {
    // Every tab is shifted down by the same amount whether or not it is selected, so the label
    // does not jump when the selection changes.
    return VERTICAL_ICON_TEXT_SHIFT;
  }
  
  
  /**
   * Return the ThemeTabbedPane associated with this UI
   * @return the ThemeTabbedPane associated with this UI
   */
  protected ThemeTabbedPane getTabPane()
  {
    // This UI may only be installed on a ThemeTabbedPane, or this cast throws ClassCastException.
    return (ThemeTabbedPane) tabPane;
  }
  

  @Override
  protected void installDefaults()
  {
    // The current value is read first so that it can be put back at the end of this method.
    Color selectedColor = UIManager.getColor(TABBED_PANE_SELECTED_PROPERTY);
    // framework.leftOffset must be an Integer or absent, or this cast throws.
    Integer leftOffset = (Integer) UIManager.get("framework.leftOffset");
    
    // save the current setting or fall back to the content background color
    if (m_SelectedColor == null)
    {
      if (selectedColor == null)
      {
        m_SelectedColor = UIManager.getColor("content.bkgColor");
        // super.installDefaults reads TabbedPane.selected, so the chosen color has to be in the
        // UIManager before that call.
        UIManager.put(TABBED_PANE_SELECTED_PROPERTY, m_SelectedColor);
      }
      else
      {
        // already set up using the UIManager properly, so just
        // revert back, and leave selectedColor as m_Selected 
        m_SelectedColor = selectedColor;
      }
    }
    else
    {
      // when the LAF is changed on the fly, need to still push this
      // setting to the UIManager before invoking the default super
      UIManager.put(TABBED_PANE_SELECTED_PROPERTY, m_SelectedColor);
    }

    // This must run after the UIManager put above. The property is restored to the value read at
    // the start once this method is done.
    super.installDefaults();

    // add a content border insets to paint in the top edge and override
    // any other inset
    contentBorderInsets = (Insets)CONTENT_BORDER_INSETS.clone();

    // using a custom left offset
    if (leftOffset != null)
    {
      // The content border's left inset is then tied to this offset.
      tabAreaInsets.left = leftOffset.intValue();
      
      // when using the left offset, make the content border match
      // the left offset adjustment
      contentBorderInsets.left = tabAreaInsets.left - 12;
    }

    // With zero padding the selected tab is the same size as the others, which keeps the
    // fixed-size icon backgrounds aligned.
    selectedTabPadInsets = new Insets(0, 0, 0, 0);

    // override the highlight color
    lightHighlight = LIGHT_HIGHLIGHT_COLOR;
    
    // restore
    UIManager.put(TABBED_PANE_SELECTED_PROPERTY, selectedColor);
  }
  

  @Override
  protected void layoutLabel(final int tabPlacement, final FontMetrics metrics, final int tabIndex,
      final String title, final Icon icon, final Rectangle tabRect,
      final Rectangle iconRect, final Rectangle textRect, final boolean isSelected)
  {
    // The rectangles are reused from tab to tab, so the layout starts again from the origin.
    textRect.x = textRect.y = iconRect.x = iconRect.y = 0;

    // look for the HTML view
    View v = getTextViewForTab(tabIndex);
    
    if (v != null)
    {
      // layoutCompoundLabel finds a title's HTML view through this client property. It is cleared
      // again after the layout so that the next tab does not pick it up.
      getTabPane().putClientProperty(TABBED_PANE_HTML_PROPERTY, v);
    }

    // without an icon the label is aligned to the bottom
    if (icon == null)
    {
      // Without an icon the text sits at the bottom of the tab. With an icon, the icon is centered
      // and the text goes below it. The negative gap pulls the text 2 px into the icon's area.
      SwingUtilities.layoutCompoundLabel(getTabPane(), metrics, title, icon,
          SwingUtilities.BOTTOM, SwingUtilities.CENTER, SwingUtilities.BOTTOM,
          SwingUtilities.CENTER, tabRect, iconRect, textRect, TEXT_ICON_GAP);
    }
    else
    {
      SwingUtilities.layoutCompoundLabel(getTabPane(), metrics, title, icon,
          SwingUtilities.CENTER, SwingUtilities.CENTER, SwingUtilities.BOTTOM,
          SwingUtilities.CENTER, tabRect, iconRect, textRect, TEXT_ICON_GAP);
    }
    
    getTabPane().putClientProperty(TABBED_PANE_HTML_PROPERTY, null);

    // calculate the X and Y shifts
    int xShift = getTabLabelShiftX(tabPlacement, tabIndex, isSelected);
    // The shifts are added after layout, so the icon and text move together.
    int yShift = getTabLabelShiftY(tabPlacement, tabIndex, isSelected);

    iconRect.x += xShift;
    iconRect.y += yShift;

    textRect.x += xShift;
    textRect.y += yShift;
  }
  

  @Override
  protected void paintContentBorderTopEdge(final Graphics g, final int tabPlacement, final int selectedIndex,
    final int x, final int y, final int w, final int h)
  {
    // An index of -1 means no tab is selected, and then nothing is extended.
    Rectangle selectedRect = selectedIndex < 0 ? null : getTabBounds(selectedIndex, calcRect);
    
    if (getTabPane().hasBackgroundIcons())
    {
      super.paintContentBorderTopEdge(g, tabPlacement, selectedIndex, x, y, w, h);
    }
    else
    {
      // paint below the selected tab
      super.paintContentBorderTopEdge(g, tabPlacement, selectedIndex, x, y, w, h);
      
      // extend the content border if there is a selected tab
      if (selectedRect != null)
      {
        // This extends the edge one pixel past the selected tab's right side, using the color
        // super left on g.
        g.drawLine(selectedRect.x + selectedRect.width - 1, y, selectedRect.x + selectedRect.width, y);
      }
    }
  }

  
  @Override
  protected void paintTabBackground(final Graphics g, final int tabPlacement, final int tabIndex, final int x, final int y, 
    final int w, final int h, final boolean isSelected)
  {
    if (getTabPane().hasBackgroundIcons())
    {
      // paint using icons
      paintIconTabBackground(g, tabPlacement, tabIndex, x, y, w, h, isSelected);
    }
    else
    {
      // paint solid background
      paintColorTabBackground(g, tabPlacement, tabIndex, x, y, w, h, isSelected);
    }
  }
  
  
  @Override
  protected void paintTabBorder(final Graphics g, final int tabPlacement, final int tabIndex, final int x, final int y, 
    final int w, final int h, final boolean isSelected)
  {
    // only paint a border when using a solid color, once the icons are being
    // used, the "border" gets painted as part of the background
    if (!getTabPane().hasBackgroundIcons())
    {
      super.paintTabBorder(g, tabPlacement, tabIndex, x, y, w, h, isSelected);
    }
  }

  
  /**
   * Set the selected color
   * 
   * @param selectedColor new selected color
   */
  protected final void setSelectedColor(final Color selectedColor)
  {
    m_SelectedColor = selectedColor;
  }
  
  
  /**
   * Set the unselected color
   * 
   * @param unselectedColor new unselected color
   */
  protected final void setUnselectedColor(final Color unselectedColor)
  {
    m_UnselectedColor = unselectedColor;
  }

  
  @Override
  protected MouseListener createMouseListener()
  {
    final MouseListener listener = super.createMouseListener();
    
    return new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        // The selection is read before the default handler can change it.
        int currentIndex = tabPane.getSelectedIndex();
        
        // let the default listener handle the press
        listener.mousePressed(e);
        
        // if the press did not change the selection, select the same tab again
        if (currentIndex == tabPane.getSelectedIndex())
        {
          // A press on the already selected tab also goes through setSelectedIndex, just as a
          // press that changes the selection does.
          tabPane.setSelectedIndex(currentIndex);
        }
      }
    };
  }

  
  
  /**
   * Paint using solid colors
   * 
   * @param g Graphics context
   * @param tabPlacement where tabs are placed
   * @param tabIndex index to paint
   * @param x left X position
   * @param y top Y position
   * @param w width to paint
   * @param h height to paint
   * @param isSelected <code>true</code> if tab is selected
   * @see #m_SelectedColor
   * @see #m_UnselectedColor
   */
  private void paintColorTabBackground(final Graphics g, final int tabPlacement, final int tabIndex, final int x, final int y, 
    final int w, final int h, final boolean isSelected)
  {
    Color color = null;
    
    // set a color based on the selected state
    if (isSelected)
    {
      // A null configured color falls back to the tab's own background.
      color = m_SelectedColor == null?getTabPane().getBackgroundAt(tabIndex):m_SelectedColor;
    }
    else
    {
      color = m_UnselectedColor == null?getTabPane().getBackgroundAt(tabIndex):m_UnselectedColor;
    }
    
    g.setColor(color);
    
    // Each placement trims the fill differently so that it stays inside the border paintTabBorder
    // draws. Any unknown placement is painted as TOP.
    switch (tabPlacement)
    {
      case SwingConstants.LEFT:
      {
        g.fillRect(x + 1, y + 1, w - 2, h - 3);
        break;
      }
      case SwingConstants.BOTTOM:
      {
        g.fillRect(x + 1, y, w - 3, h - 1);
        break;
      }
      case SwingConstants.RIGHT:
      {
        g.fillRect(x, y + 1, w - 2, h - 3);
        break;
      }
      default:
      case SwingConstants.TOP:
      {
        g.fillRect(x + 1, y + 1, w - 3, h - 1);
        break;
      }
    }
  }
  
  
  /**
   * Paint using icons
   * 
   * @param g Graphics context
   * @param tabPlacement where tabs are placed
   * @param tabIndex index to paint
   * @param x left X position
   * @param y top Y position
   * @param w width to paint
   * @param h height to paint
   * @param isSelected <code>true</code> if tab is selected
   */
  private void paintIconTabBackground(final Graphics g, final int tabPlacement, final int tabIndex, final int x, final int y, 
    final int w, final int h, final boolean isSelected)
  {
    // handle the rotation and possible over drawing of the icon
    int rotation = 0;
    int heightLesser = 0;
    int widthLesser = 0;
    
    // There is no null check, so hasBackgroundIcons must mean that every tab has both icons.
    Icon icon = isSelected?getTabPane().getSelectedIcon(tabIndex):getTabPane().getUnselectedIcon(tabIndex);
    
    if (tabPlacement == SwingConstants.LEFT)
    {
      // rotate 270
      rotation = 270;
      // Translating to the corner that becomes the pivot makes the rotated image land inside the
      // tab rectangle.
      heightLesser = h;
    }
    else if (tabPlacement == SwingConstants.BOTTOM)
    {
      // rotate 180
      rotation = 180;
      widthLesser = w;
      heightLesser = h;
    }
    else if (tabPlacement == SwingConstants.RIGHT)
    {
      // rotate 90
      rotation = 90;
      widthLesser = w;
    }
    
    // This translation and the rotation are undone in reverse order at the end of the method.
    g.translate(x + widthLesser, y + heightLesser);
    
    // rotate if we have a Graphics2D and it is not the default position
    if ((rotation != 0) && (g instanceof Graphics2D))
    {
      ((Graphics2D) g).rotate(Math.toRadians(rotation));
    }
    
    // ok, now we need to map the image to a buffered image for it to
    // be tiled and painted with a transparency
    BufferedImage world = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
    // The icon is drawn at the left of a tab-sized image, then its middle is tiled to the right.
    Graphics worldG = world.getGraphics();

    // do the X axis
    int iconWidth = icon.getIconWidth();
    int iconHeight = icon.getIconHeight();
    
    int fillStartingXPixel = TAB_CORNER_WIDTH;
    // For example, a 30 px icon has two 5 px corners and a 20 px middle that is tiled.
    int fillInWidth = iconWidth - 2 * fillStartingXPixel;

    icon.paintIcon(getTabPane(), worldG, 0, 0);

    // copy region for tiled columns
    while (fillStartingXPixel + iconWidth - TAB_CORNER_WIDTH + fillInWidth < w)
    {
      // Each pass copies the middle plus the right corner one middle-width further right, so the
      // right corner keeps moving toward the end. For a 100 px tab and a 30 px icon the start goes
      // 5, 25, 45, 65, and the loop stops because 65 + 25 + 20 is not below 100.
      worldG.copyArea(fillStartingXPixel, 0, iconWidth - TAB_CORNER_WIDTH, iconHeight, fillInWidth, 0);
      
      fillStartingXPixel += fillInWidth;
    }
    
    // fill in the remaining region starting at fillStartingXPixel
    worldG.copyArea(fillStartingXPixel, 0, iconWidth - TAB_CORNER_WIDTH, iconHeight, w - fillStartingXPixel - iconWidth + TAB_CORNER_WIDTH, 0);
    
    // The image is drawn in the translated and rotated space.
    g.drawImage(world, 0, 0, null);
    
    // restore the rotation if need be
    if ((rotation != 0) && (g instanceof Graphics2D))
    {
      ((Graphics2D) g).rotate(-Math.toRadians(rotation));
    }
    
    g.translate(- x - widthLesser, - y - heightLesser);
  }
}
