package com.Elbero.jdi.notes;

import com.Elbero.util.OrderedPersistentProperties;

import java.util.Properties;

/**
 * <P>This is a notes.ini file.  Not too elegent this
 * this time around, just a renamed ordered persistent property.</P>
 */
public class NotesIniFile extends OrderedPersistentProperties
{

    /**
     * Create a new notes ini file based on the systems default Properties.
     */
    public NotesIniFile()
    {
    }

    /**
     * Create a new notes ini file based on the contents of the specified file.
     * @param file The raw notes.ini file.
     */
    public NotesIniFile(final String file)
    {
        // Every behaviour comes from OrderedPersistentProperties; this class only passes its
        // arguments through to the matching superclass constructor.
        super(file);
    }

    /**
     * Create a new notes ini file based on the contents of the specified file.
     * @param file The raw notes.ini file.
     * @param defaultProperties The list of properties that this should start with.
     */
    public NotesIniFile(final String file, final Properties defaultProperties)
    {
        // The file and the starting properties are both handed to the superclass, which decides
        // how the two combine.
        super(file, defaultProperties);
    }

    /**
     * Create a new notes ini file based on the specified Properties default.
     * @param defaultProperties the Properties that this is based on.
     */
    public NotesIniFile(final Properties defaultProperties)
    {
        super(defaultProperties);
    }
}
