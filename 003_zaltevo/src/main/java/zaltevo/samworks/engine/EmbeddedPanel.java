package zaltevo.samworks.engine;

import zaltevo.samworks.gui.Resource;
import zaltevo.shared.DialogPanelStatusEvent;
import zaltevo.shared.DialogPanelStatusListener;
import zaltevo.shared.FrameworkDialogPanel;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.HyperlinkButton;
import zaltevo.v0950api09.shared.SharedResource;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.BadIDException;
import javax.help.HelpBroker;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.UIManager;

public class EmbeddedPanel extends JPanel
		implements ActionListener,
				   DialogPanelStatusListener
{

	private JLabel m_ActionName;
	private Container m_Container = null;

	private JButton m_FAQButton;
	private HelpBroker m_HelpBroker = null;
	private String m_HelpString = "simplicity_using";
	private String m_CardName = "";
	private String m_ActionString;


	public EmbeddedPanel()
	{
		this("");
	}

	public EmbeddedPanel(String actionName)
	{
		super();
		
		setLayout( new GridBagLayout() );

		// create a sub-panel to hold the action-name and the help link
		SpringLayout layout = new SpringLayout();
		JPanel subpanel = new JPanel(layout);
		subpanel.setOpaque( false );
		// this subpanel occupies the entire width of the Embedded Panel
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets(0, 12, 0, 18);
		add( subpanel, constraints );

		m_ActionString = actionName;
		// this act-name label will be sized according to its contents
		m_ActionName = new JLabel(actionName, new ImageIcon(), JLabel.CENTER);
		m_ActionName.setIconTextGap( 6 );
		m_ActionName.setOpaque( false ); // transparent
		m_ActionName.setFont( UIManager.getFont( "embeddedTitle.font" ) );
		subpanel.add( m_ActionName );
		// shrink the subpanel so that the width of the label determines the width of the subpanel
		layout.putConstraint(SpringLayout.WEST, subpanel, 0, SpringLayout.EAST, m_ActionName);

		ImageIcon helpIcon =
			Resource.getIcon(getClass(), "FAQ_BUTTON_ICON");
		String helpLabel =
			Resource.getString("FAQ_BUTTON_LABEL");
		m_FAQButton = new HyperlinkButton(helpLabel, helpIcon);
		m_FAQButton.setIconTextGap( 3 );
		// Hidden until a panel sends event type 1 with a help ID.
		m_FAQButton.setVisible( false );
		subpanel.add( m_FAQButton );

		// Must run after both label and button are added, because it reads the first two children
		// of the subpanel as one row.
		centerLayoutVertically( subpanel, 1, 2, 0, 0 );

		// the button's eastern edge is the greater of the label's eastern edge plus gap plus button width
		// and the eastern edge of the subpanel
		Spring sumActionNameAndFAQWidth = Spring.sum(layout.getConstraints(m_ActionName).getConstraint(SpringLayout.EAST),
													 Spring.sum(Spring.constant(6), layout.getConstraints(m_FAQButton).getWidth()));

		// Taking the max keeps the button right of the label with a 6 pixel gap; when the subpanel
		// is wider, the button is pushed to the subpanel's east edge instead.
		layout.getConstraints(m_FAQButton).setConstraint(SpringLayout.EAST,
														 Spring.max(sumActionNameAndFAQWidth, layout.getConstraint(SpringLayout.EAST, subpanel)));

		m_FAQButton.addActionListener( this );
	}
	
    /**
     * Lays out the first <code>rows</code> * <code>cols</code> components of
     * <code>parent</code> in rows. Every cell in a row gets the height of the
     * tallest cell in that row. The parent is made just tall enough to fit them all.
     *
     * @param parent the parent container, which must use SpringLayout
     * @param rows number of rows
     * @param cols number of columns
     * @param initialY y location to start the first row at
     * @param yPad vertical padding between rows
     */
    public static void centerLayoutVertically(Container parent, int rows, int cols, int initialY, int yPad) {

    	SpringLayout layout;
        try {
        	// A non-SpringLayout parent is traced and skipped rather than thrown, so the caller
        	// gets no layout change and no error.
        	layout = (SpringLayout)parent.getLayout();
        } catch (ClassCastException exc) {
            Trace.println(79, "The first argument to makeCompactGrid must use SpringLayout.");
            return;
        }

        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; ++r) {

            //Determine maximum component height in row
            Spring maxHeight = Spring.constant(0);
            for (int c = 0; c < cols; ++c)
                maxHeight = Spring.max(maxHeight, getConstraintsForCell(r, c, parent, cols).getHeight());

            //Align all cells in row and make them the same height.
            for (int c = 0; c < cols; ++c) {
                SpringLayout.Constraints constraints = getConstraintsForCell(r, c, parent, cols);
                constraints.setY(y);
                constraints.setHeight(maxHeight);
            }

            //Add the height of the max cell and the vertical padding to 
            //advance to the next row.
            y = Spring.sum(y, Spring.sum(maxHeight, Spring.constant(yPad)));
        }

        //Set the parent's size.
        SpringLayout.Constraints pCons = layout.getConstraints(parent);
        // The parent's SOUTH edge is tied to the running y, so with rows=1, initialY=0, yPad=0 the
        // subpanel is exactly as tall as its tallest cell.
        pCons.setConstraint(SpringLayout.SOUTH, y);
	}


	private static SpringLayout.Constraints getConstraintsForCell(int row, int col,
			Container parent,
			int cols) {
		SpringLayout layout = (SpringLayout) parent.getLayout();
		// Components are read in add order, row by row: with cols=2, row 0 takes child 0 (the
		// label) and child 1 (the button). The parent must hold at least rows*cols children or
		// getComponent throws.
		Component c = parent.getComponent(row * cols + col);
		return layout.getConstraints(c);
	}

	public void addContainer(Container cont)
    {    
    	// Only one content container is kept; adding another first drops the current one from the
    	// panel.
    	if( m_Container != null )
    	{
    		this.removeContainer();
    	}

    	((JComponent)cont).setOpaque( false );

		GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        // Row 1 sits below the title subpanel in row 0 and takes all spare space through the
        // weights.
        gc.gridy = 1;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.gridwidth = GridBagConstraints.REMAINDER;

        add (cont, gc);
        validate();
        if( isVisible() )
			repaint();

    	// Recorded only after the add succeeds, so removeContainer removes exactly what was added.
    	m_Container = cont;
    	Trace.println(55,"EmbeddedPanel: addContainer - set m_Container");
    }
			
	public void removeContainer()
    {
    	if( m_Container != null)
    	{
    		// No validate or repaint follows here; addContainer does that when the next container
    		// goes in.
    		remove( m_Container );
    		m_Container = null;
    		Trace.println(55,"EmbeddedPanel: removeContainer - set m_Container = null");
    	}
    }

	public void setActionName( String actionName )
    {
		m_ActionString = actionName;
		// The card suffix is kept, so renaming the action does not lose the current card name.
		m_ActionName.setText(actionName+m_CardName);
		// make sure the Label is re-sized since the length of the new name may exceed the old length
		m_ActionName.getParent().validate();

        // update the title in the panel if there is one
        if( m_Container instanceof FrameworkDialogPanel )
            ((FrameworkDialogPanel)m_Container).setTitle( actionName );
    }

	public void setActionNameIcon( String iconFilename )
    {
		// getResource returns null for an unknown file name, and ImageIcon then throws.
		m_ActionName.setIcon(new ImageIcon(this.getClass().getResource( iconFilename )));
		// make sure the Label is re-sized since the ICON's size is used to set the height of the label
		m_ActionName.getParent().validate();
    }
			
	public void setCardName( String action )
    {
		// Null or empty clears the suffix, so the label falls back to the action name alone.
		if( (action != null) && (action.length() != 0) )
		{
			// The separator is stored with the card name so the label is just action plus suffix.
			m_CardName = SharedResource.getString("TITLE_SEPARATOR")+action;
		}	else
		{
			m_CardName = "";
		}
		m_ActionName.setText(m_ActionString+m_CardName);
		// make sure the Label is re-sized since the length of the new name may exceed the old length
		// since the card name is concatenated to the end of the action string
		m_ActionName.getParent().validate();
    }

    public void setHelpBroker( HelpBroker hb )
    {
    	m_HelpBroker = hb;
    }

	// ActionListener implementation
    public void actionPerformed(ActionEvent e)
    {
        // Without a broker the FAQ button does nothing.
        if( m_HelpBroker != null )
		{
			try
			{
				// An unknown ID is only traced; the help window is still shown at whatever page it
				// had.
				m_HelpBroker.setCurrentID(m_HelpString);
			} catch( BadIDException exc )
			{
				if( Trace.isTracing( 79 ) )
				{
					Trace.println(79,"EmbeddedPanel setting invalid help ID "+m_HelpString);
				}
			}

			m_HelpBroker.setDisplayed(true);
		}
    }

	// DialogPanelStatusListener interface implementation :

    /**
     ** Notify instances that something update has occurred.
     **
     ** @param event containing information about the event.
     **/
    public void panelStatusChanged( DialogPanelStatusEvent event )
    {
		switch( event.getEventType() )
        {
			case DialogPanelStatusEvent.HELP_ID:

				// event data object is a string which is the ID of the browser help file
				m_HelpString = (String)event.getDataObject();

				m_FAQButton.setVisible( true );
				break;

			case DialogPanelStatusEvent.NO_HELP:

				m_FAQButton.setVisible( false );
				break;

			case DialogPanelStatusEvent.CARD_NAME:

				// event data object is a string which is the new card name
				this.setCardName( (String)event.getDataObject() );

				break;

			default:

				if( Trace.isTracing( 79 ) )
					Trace.println(79, "EmbeddedPanel: No case to handle event "+
								event.getEventType());
				break;
        }
    }
    
    public void updateUI()
    {
        super.updateUI();
        
        // Reapplied here so a look-and-feel change does not reset the background.
        this.setBackground(UIManager.getColor("content.bkgColor"));

    }

}
