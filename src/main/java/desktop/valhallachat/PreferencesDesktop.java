/*
 * Stores the user name and language of the inherited preferences in a file in the working
 * directory, using Java serialization. read expects exactly what save writes: the user name first,
 * then the language.
 */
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

    public void save() throws IOException
    {
        File file = new File( FILE_NAME );

        // Any earlier file is removed so the new one holds only this save.
        if ( file.exists () )
            file.delete ();

        file.createNewFile ();

        FileOutputStream fileOut = new FileOutputStream ( file );

        try
        {
            ObjectOutputStream out =
                    new ObjectOutputStream( fileOut );

            out.writeObject( getUserName() );
            out.writeObject( getLanguage() );
            out.close();
        } finally
        {
            fileOut.close();
        }
    }

    public void read() throws IOException, FileNotFoundException
    {
        File file = new File( FILE_NAME );

        if ( file.exists () )
        {
            FileInputStream fileIn = new FileInputStream ( file );

            try
            {
                ObjectInputStream in = new ObjectInputStream ( fileIn );
                setUserName ( ( String )in.readObject () );
                // The language is cast to Integer, so it must have been written as an Integer.
                setLanguage ( ( Integer )in.readObject () );
            } catch ( ClassNotFoundException ex )
            {
                // A missing class is only printed, so the user name may already be set while the
                // language keeps its old value.
                ex.printStackTrace ();
            } finally
            {
                fileIn.close ();
            }
        } else
            throw new FileNotFoundException ( "valhallachat.ini" );
    }
}
