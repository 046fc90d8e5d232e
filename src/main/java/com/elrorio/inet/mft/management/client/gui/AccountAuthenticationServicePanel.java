/*
 * A Swing panel for the account-authentication service type that carries no editable settings: it
 * shows an empty scrollable area next to a button panel built from an empty button array. Through
 * the ServicePanel methods a caller tests a descriptor with accepts, hands one in with
 * setServiceDescriptor, and reads one back with getServiceDescriptor, which always builds a fresh
 * AccountAuthenticationServiceDescriptor; isCorrect always reports true.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class AccountAuthenticationServicePanel extends JPanel
    implements ServicePanel
{

    /**
     * Built once at class load by passing each literal through to_xor and then xor_decode; entries
     * 0 and 1 serve as BorderLayout constraints and entry 2 as the panel's text.
     */
    private static final String labels[] = {
        xor_decode(to_xor("")), xor_decode(to_xor("")), xor_decode(to_xor(""))
    };

    public AccountAuthenticationServicePanel()
    {
        initState();
        layoutComponents();
    }

    public AccountAuthenticationServicePanel(AccountAuthenticationServiceDescriptor descriptor)
    {
        this();
        setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor _serviceDescriptor)
    {
        return _serviceDescriptor instanceof AccountAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor()
    {
        return new AccountAuthenticationServiceDescriptor();
    }

    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor)
    {
        // The cast throws ClassCastException for any descriptor that accepts would reject, so
        // callers check accepts first.
        AccountAuthenticationServiceDescriptor descriptor = (AccountAuthenticationServiceDescriptor)serviceDescriptor;
    }

    public void destroy()
    {
    }

    public boolean isCorrect()
    {
        return true;
    }

    public String toString()
    {
        return labels[2];
    }

    private void initState()
    {
    }

    private void layoutComponents()
    {
        setLayout(new BorderLayout());
        add(new JScrollPane(createScrollContent()), labels[1]);
        add(createButtonPanel(), labels[0]);
    }

    private JPanel createScrollContent()
    {
        return new JPanel();
    }

    private JPanel createButtonPanel()
    {
        JButton jbutton[] = new JButton[0];
        JPanel jpanel = UITools.createButtonsPanel(jbutton, 2);
        return jpanel;
    }

    private static char[] to_xor( String x )
    {
      char[] cx = x.toCharArray();
      // A one-character input gets an extra XOR with 47 here, before xor_decode applies its key.
      if( cx.length == 1 ) cx[ 0 ] ^= 47;
      return cx;
    }
    private static String xor_decode( char[] x )
    {
      for( int i = 0, n = x.length; i < n; ++ i )
        x[ i ] ^= new int[] { 82, 20, 78, 24, 47 }[ i % 5 ];
      return new String( x ).intern();
    }
}
