/*
 * Runs a DomainTask for a domain descriptor as an ActionTask whose title is looked up through
 * StringResource with a key built at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DomainTask;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class DomainStartPanel extends ActionTask
{

    private static final String titleKey = xor_decode(to_xor(""));

    public DomainStartPanel(EventContext context_, DomainDescriptor domainDescriptor_)
    {
        super(
            context_,
            (new StringResource(context_, titleKey)).toString(),
            (new DomainTask(context_, domainDescriptor_)));
    }

    public void startAndAssert()
        throws Throwable
    {
        // assertSuccess is called only after start returns, and any Throwable from either call
        // propagates to the caller.
        start();
        assertSuccess();
    }

    private static char[] to_xor( String x )
    {
      char[] cx = x.toCharArray();
      // A one-character input is XORed with 81 before xor_decode cycles the five-value key over
      // it.
      if( cx.length == 1 ) cx[ 0 ] ^= 81;
      return cx;
    }
    private static String xor_decode( char[] x )
    {
      for( int i = 0, n = x.length; i < n; ++ i )
        x[ i ] ^= new int[] { 21, 108, 62, 37, 81 }[ i % 5 ];
      return new String( x ).intern();
    }
}
