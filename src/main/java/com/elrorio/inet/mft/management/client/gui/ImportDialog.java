/*
 * A dialog that hosts a ResourceChooserPanel and, once it closes, returns the resource descriptor
 * chosen in that panel. Its title key is computed at class load by a per-character XOR routine and
 * resolved through the event context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

final class ImportDialog extends StandardDialog
{
    private static final String titleKey =
        decodeStrings( toXorChars( "" ) ) ;

    public ImportDialog( EventContext context )
    {
        super( null, new StringResource( context, titleKey ).toString(),
            new ResourceChooserPanel( context, true ), context ) ;
        packed = false ;
        setSize( 470, 650 ) ;
    }

    /**
     * The cast holds because the constructor always installs a ResourceChooserPanel as the
     * content.
     */
    public ResourceDescriptor getResourceDescriptor()
    {
        return ( (ResourceChooserPanel) getContent() ).getDescriptor() ;
    }

    /**
     * A one-character input is XORed with the mask decodeStrings uses at positions 4 mod 5; other
     * inputs pass through unchanged.
     */
    private static char [] toXorChars( String input )
    {
        char [] buffer = input.toCharArray() ;
        if ( buffer.length == 1 )
        {
            buffer[ 0 ] = (char) ( (int) buffer[ 0 ] ^ 73 ) ;
        }
        return buffer ;
    }

    /**
     * XORs each character with a mask chosen by index modulo 5; for example, index 3 uses mask
     * 127. The result is interned.
     */
    private static String decodeStrings( char [] buffer )
    {
        char [] array = buffer ;
        int len = buffer.length ;
        for ( int i = 0; len > i; i++ )
        {
            int mask ;
            switch ( i % 5 )
            {
                case 0 :
                {
                    mask = 38 ;
                    break ;
                }
                case 1 :
                {
                    mask = 6 ;
                    break ;
                }
                case 2 :
                {
                    mask = 98;
                    break ;
                }
                case 3 :
                {
                    mask = 127 ;
                    break ;
                }
                default :
                {
                    mask = 73 ;
                }
            }
            array [ i ]= (char)( (int) array [ i ]^mask) ;
        }
        return new String( array ).intern() ;
    }
}
