/*
 * Tabbed pane that takes its colors and tab icons from UIManager theme keys and installs
 * ThemeTabbedPaneUI with those colors. It keeps two parallel records. m_AddedTabs holds every tab
 * ever added so that hidden tabs can be shown again in their original order. m_PageThemes holds
 * one icon pair per visible tab, and the UI reads it through getSelectedIcon/getUnselectedIcon.
 * m_PageThemes stays null until the first two-icon tab arrives; after that, every insert and
 * remove must update it at the same index as the tab. A custom selection model fires a change
 * again when the current tab is reselected and stays silent for disabled tabs.
 */
package zaltevo.samworks.uiframework;

import zaltevo.trace.Trace;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultSingleSelectionModel;
import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

/**
 * A tabbed pane that displays according to the branding specification.
 */
@SuppressWarnings("serial")
public class ThemeTabbedPane extends JTabbedPane
{
    /**
     * Name of the theme property used to change the color of the component.
     */
    private static final String PANEL_BACKGROUND = "Panel.background";


    /**
     * Null while every tab uses the pane-wide icons. Once created, it holds one entry per visible
     * tab, in tab order.
     */
    private List m_PageThemes;
    private Color m_SelectedColor;
    
    // Tab width set by the supplier of the tab panels.
    private int m_TabWidth = -1;
    
    private Color m_UnselectedColor;
    private Icon m_UnselectedIcon;
    private Icon m_SelectedIcon;
    /**
     * Every tab added through addTab or the public insertTab, in the order added. Entries are
     * never removed, so this list can be longer than the current tab count.
     */
    private ArrayList m_AddedTabs = new ArrayList();


    public ThemeTabbedPane()
    {
        // Panel.background is swapped for the tab-pane color only while the scroll layout is
        // installed, so panels created during that change take the theme color. The old value is
        // put back straight afterwards so that panels elsewhere keep their normal background.
        Color bkgColor = UIManager.getColor( PANEL_BACKGROUND );

        m_UnselectedIcon = UIManager.getIcon( "tabpane.unselectedIcon" );
        m_SelectedIcon = UIManager.getIcon( "tabpane.selectedIcon" );

        m_UnselectedColor = UIManager.getColor( "tabpane.unselectedColor" );
        m_SelectedColor = UIManager.getColor( "tabpane.selectedColor" );

        UIManager.put( PANEL_BACKGROUND, UIManager.getColor( "tabpane.bkgColor" ) );
        setTabLayoutPolicy( JTabbedPane.SCROLL_TAB_LAYOUT );
        UIManager.put( PANEL_BACKGROUND, bkgColor );
        setBackground( UIManager.getColor( "tabpane.bkgColor" ) );
        // Replaces the default selection model after the layout is set, so selection events from
        // here on follow the rules in ThemeTabbedPanelSelectionModel.
        setModel( new ThemeTabbedPanelSelectionModel( this ) );
    }


    public void addTab( String title, Icon selectedIcon, Icon unselectedIcon, Component component, String toolTip )
    {
        // This resolves to the private two-icon insertTab, which does not touch m_AddedTabs, so
        // each addTab call records exactly one TabData.
        insertTab( title, selectedIcon, unselectedIcon, component, toolTip, getTabCount() );
        m_AddedTabs.add( new TabData( title, selectedIcon, unselectedIcon, component, toolTip ) );
    }


    public int getIndexOf( String title )
    {
        // Linear search by exact title. Returns the first match, or -1 when no visible tab has
        // that title.
        for( int i = 0; i < getTabCount(); i++ )
            if( getTitleAt( i ).equals( title ) )
                return i;
        return -1;
    }


    public Icon getSelectedIcon( int index )
    {
        // The index is a tab position and must be valid in m_PageThemes, which holds one entry per
        // visible tab.
        return m_PageThemes != null ? ( (PageTheme)m_PageThemes.get( index ) ).getSelectedIcon() : m_SelectedIcon;
    }
    
    
    /**
     * Returns the tab width set by the supplier of the tab panels.
     *
     * @return The width that the panes will all have.
     */
    public int getTabWidth()
    {
    	return m_TabWidth;
    }


    public Icon getUnselectedIcon( int index )
    {
        return m_PageThemes != null ? ( (PageTheme)m_PageThemes.get( index ) ).getUnselectedIcon() : m_UnselectedIcon;
    }


    public boolean hasBackgroundIcons()
    {
        // True if any per-tab icons exist, or if both pane-wide icons are set. One pane icon alone
        // is not enough.
        return m_PageThemes != null || m_UnselectedIcon != null && m_SelectedIcon != null;
    }


    public void insertTab( String title, Icon icon, Component component, String toolTip,
            int index )
    {
        // Single-icon inserts also arrive here from JTabbedPane.addTab overloads. Each one is
        // recorded for setVisibleCategory and gets a theme entry at the same index when per-tab
        // themes exist.
        super.insertTab( title, icon, component, toolTip, index );
        m_AddedTabs.add( new TabData( title, icon, component, toolTip ) );
        addPaneTheme( index );
    }


    public void removeTabAt( int tabIndex )
    {
        super.removeTabAt( tabIndex );

        // Keeps m_PageThemes aligned with the tabs. The m_AddedTabs record is kept so that the tab
        // can be shown again.
        if( m_PageThemes != null )
            m_PageThemes.remove( tabIndex );
    }


    public void setSelectedTab( String title )
    {
        // An unknown title makes getIndexOf return -1, which clears the selection.
        if( getSelectedIndex() == -1 || !getTitleAt( getSelectedIndex() ).equals( title ) )
            setSelectedIndex( getIndexOf( title ) );
    }
    
    
    /**
     * Allow the supplier of the tab panels to determine 
     * the tab width so they are consistent.
     *
     * @param tabWidth How wide the tab panels will be.
     */
    public void setTabWidth(int tabWidth)
    {
    	m_TabWidth = tabWidth;
    }


    public void setVisibleCategory( boolean visible, String tabTitle )
    {
        // indexOfTab finds the tab by title among the visible tabs, so a return of -1 means the
        // tab is hidden or was never added.
        int index = indexOfTab( tabTitle );

        // Don't do anything if the request results in a "no change".
        if( index >= 0 && visible )
            return;
        else if( index == -1 && !visible )
            return;

        // Remove the tab.
        if( index >= 0 && !visible )
        {
            removeTabAt( index );
        }
        // Insert the tab.
        else if( index == -1 && visible )
        {
            index = -1;
            // There is no break, so when titles repeat, the last record with that title is used.
            for( int i = 0; i < m_AddedTabs.size(); i++ )
            {
                if( ( (TabData)m_AddedTabs.get( i ) ).getTitle().equals( tabTitle ) )
                    index = i;
            }

            if( index == -1 )
                Trace.println( 54, "Unable to find tab to show: " + tabTitle );
            else
            {
                // Example: tabs A, B, C were added and B is hidden. Showing B starts from record
                // index 1. C is the first later record that is visible, at position 1, so B goes
                // back in at 1, between A and C. If no later tab is visible, B goes at the end.
                int insertIndex = getTabCount();

                // Try to find a location that will be after the tab to
                // insert, but before any other visible tab.
                for( int i = index + 1; i < m_AddedTabs.size(); i++ )
                {
                    int tempIndex = indexOfTab( ((TabData)m_AddedTabs.get(i)).getTitle() );
                    if( tempIndex >= 0 )
                    {
                        insertIndex = tempIndex;
                        break;
                    }
                }

                // Re-insert the desired tab at the position designated
                // for it.
                TabData tab = (TabData)m_AddedTabs.get( index );
                if( tab.getType() == TabData.TYPE_ONE_ICON )
                {
                    // super.insertTab avoids adding a second TabData for the same tab.
                    // addPaneTheme then adds the theme entry that the public insertTab would have
                    // added.
                    super.insertTab( tab.getTitle(), tab.getIcon(), tab.getComponent(), tab.getTooltip(), insertIndex );
                    addPaneTheme( insertIndex );
                }
                else if( tab.getType() == TabData.TYPE_TWO_ICON )
                {
                    // The private insertTab records no TabData, so the existing record is reused
                    // and not duplicated.
                    insertTab( tab.getTitle(), tab.getSelectedIcon(), tab.getUnselectedIcon(), tab.getComponent(),
                            tab.getTooltip(), insertIndex );
                }
            }
        }
    }

    /**
     * This also runs from the JTabbedPane constructor before the field initializers, so it touches
     * only UIManager and the color fields. It reloads the theme colors and replaces the
     * look-and-feel UI from super.updateUI with ThemeTabbedPaneUI.
     */
    public void updateUI()
    {
        Color bkgColor = UIManager.getColor( PANEL_BACKGROUND );

        UIManager.put( PANEL_BACKGROUND, UIManager.getColor( "tabpane.bkgColor" ) );
        setBackground( UIManager.getColor( "tabpane.bkgColor" ) );

        m_UnselectedColor = UIManager.getColor( "tabpane.unselectedColor" );
        m_SelectedColor = UIManager.getColor( "tabpane.selectedColor" );

        super.updateUI();

        setUI( new ThemeTabbedPaneUI( m_SelectedColor, m_UnselectedColor ) );
        // Panel.background is restored only after the new UI is installed, so that installation
        // sees the tab-pane color.
        UIManager.put( PANEL_BACKGROUND, bkgColor );
    }


    Color getSelectedColor()
    {
        return m_SelectedColor;
    }


    Color getUnselectedColor()
    {
        return m_UnselectedColor;
    }


    void setSelectedColor( Color selectedColor )
    {
        m_SelectedColor = selectedColor;
    }


    void setUnselectedColor( Color unselectedColor )
    {
        m_UnselectedColor = unselectedColor;
    }


    private void insertTab( String title, Icon selectedIcon, Icon unselectedIcon, Component component, String toolTip,
            int index )
    {
        // The icon is passed as null because this tab's icons live in m_PageThemes and not in the
        // pane.
        super.insertTab( title, null, component, toolTip, index );

        if( m_PageThemes == null )
        {
            // The tabs inserted before keep the pane's own icons.
            m_PageThemes = new ArrayList();
            // The new tab is already counted, so count - 1 earlier tabs get the pane icons.
            // Example: three single-icon tabs plus a two-icon tab at index 3 gives three filler
            // entries, and the new entry then lands at index 3.
            while( m_PageThemes.size() < getTabCount() - 1 )
                m_PageThemes.add( new PageTheme( m_SelectedIcon, m_UnselectedIcon ) );
        }

        m_PageThemes.add( index, new PageTheme( selectedIcon, unselectedIcon ) );
    }


    private void addPaneTheme( int index )
    {
        // A one-icon tab has the pane's own icons in the theme list, which stays in step with
        // the visible tabs.
        if( m_PageThemes != null )
            m_PageThemes.add( index, new PageTheme( m_SelectedIcon, m_UnselectedIcon ) );
    }

    /**
     * Keeps a reference to the owning pane so that it can check whether the target tab is enabled
     * before firing.
     */
    private static class ThemeTabbedPanelSelectionModel extends DefaultSingleSelectionModel
    {
        private final ThemeTabbedPane tabbedPane;
        private boolean fire = true;


        private ThemeTabbedPanelSelectionModel( ThemeTabbedPane tabbedPane )
        {
            this.tabbedPane = tabbedPane;
        }


        public void setSelectedIndex( int selectedIndex )
        {
            // One change event: super fires it when the index changes, and selecting the shown tab
            // again fires it too, which loads that tab's page again. It is suppressed for disabled
            // tabs, though the selection index still changes; a cleared selection (-1) fires it.
            fire = selectedIndex == -1 || tabbedPane.isEnabledAt( selectedIndex );
            if( selectedIndex != getSelectedIndex() )
                super.setSelectedIndex( selectedIndex );
            else if( selectedIndex != -1 )
                fireStateChanged();
        }


        protected void fireStateChanged()
        {
            if( fire )
                super.fireStateChanged();
        }
    }

    /**
     * Icon pair for one visible tab. Its position in m_PageThemes matches the tab position.
     */
    private class PageTheme
    {
        private Icon mi_SelectedIcon;
        private Icon mi_UnselectedIcon;


        protected PageTheme( Icon selectedIcon, Icon unselectedIcon )
        {
            mi_SelectedIcon = selectedIcon;
            mi_UnselectedIcon = unselectedIcon;
        }


        protected Icon getSelectedIcon()
        {
            return mi_SelectedIcon;
        }


        protected Icon getUnselectedIcon()
        {
            return mi_UnselectedIcon;
        }


        protected final void setSelectedIcon( Icon selectedIcon )
        {
            mi_SelectedIcon = selectedIcon;
        }


        protected final void setUnselectedIcon( Icon unselectedIcon )
        {
            mi_UnselectedIcon = unselectedIcon;
        }
    }

    /**
     * Snapshot of the arguments a tab was first added with, kept so that setVisibleCategory can
     * insert it again. mi_Type records whether it carries one icon or a selected/unselected pair,
     * and so which insert path rebuilds it.
     */
    private class TabData
    {
        private static final int TYPE_ONE_ICON = 1;
        private static final int TYPE_TWO_ICON = 2;
        private int mi_Type;
        private String mi_Title = null;
        private Icon mi_SelectedIcon = null;
        private Icon mi_UnselectedIcon = null;
        private Icon mi_Icon = null;
        private Component mi_Component = null;
        private String mi_Tooltip = null;

        public TabData( String title, Icon selectedIcon, Icon unselectedIcon, Component component, String toolTip )
        {
            mi_Title = title;
            mi_SelectedIcon = selectedIcon;
            mi_UnselectedIcon = unselectedIcon;
            mi_Component = component;
            mi_Tooltip = toolTip;
            mi_Type = TYPE_TWO_ICON;
        }


        public TabData( String title, Icon icon, Component component, String toolTip )
        {
            mi_Title = title;
            mi_Icon = icon;
            mi_Component = component;
            mi_Tooltip = toolTip;
            mi_Type = TYPE_ONE_ICON;
        }


        public int getType()
        {
            return mi_Type;
        }


        public Component getComponent()
        {
            return mi_Component;
        }


        public Icon getIcon()
        {
            return mi_Icon;
        }


        public Icon getSelectedIcon()
        {
            return mi_SelectedIcon;
        }


        public Icon getUnselectedIcon()
        {
            return mi_UnselectedIcon;
        }


        public String getTitle()
        {
            return mi_Title;
        }


        public String getTooltip()
        {
            return mi_Tooltip;
        }
    }
}
