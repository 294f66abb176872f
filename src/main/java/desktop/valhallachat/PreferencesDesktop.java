package desktop.valhallachat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import lib.valhallachat.Preferences;

/**
 * Stores the user name and language in valhallachat.ini, resolved against the working directory,
 * using Java serialization.
 */
public class PreferencesDesktop extends Preferences implements Serializable
{
    private static final String FILE_NAME = "valhallachat.ini";

    public PreferencesDesktop()
    {
        super();
    }

    public PreferencesDesktop( String userName )
    {
        super( userName );
    }

    public PreferencesDesktop( String userName, int language )
    {
        super ( userName, language );
    }

    /**
     * Any existing file is replaced, not appended to. The write order must match the order read
     * expects.
     */
    public void save() throws IOException
    {
        File file = new File( FILE_NAME );

        if ( file.exists () )
            file.delete ();

        file.createNewFile ();

        ObjectOutputStream out =
                new ObjectOutputStream( new FileOutputStream ( file ) );

        out.writeObject( getUserName() );
        out.writeObject( getLanguage() );
        out.close();
    }

    public void read() throws IOException, FileNotFoundException
    {
        File file = new File( FILE_NAME );

        // With no file, nothing is changed and FileNotFoundException is thrown.
        if ( file.exists () )
        {
            ObjectInputStream in = new ObjectInputStream ( new FileInputStream ( file ) );

            try
            {
                // A ClassNotFoundException is only printed, so the name may already be set while
                // the language is not.
                setUserName ( ( String )in.readObject () );
                setLanguage ( ( Integer )in.readObject () );
                in.close ();
            } catch ( ClassNotFoundException ex )
            {
                ex.printStackTrace ();
            }
        } else
            throw new FileNotFoundException ( "valhallachat.ini" );
    }
}
