package com.Elbero.jdi.report;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * Reader that returns the contents of all files in reportsPath accepted by the filter, one after
 * another. Each file can be followed by its name on its own line, and each file is marked
 * processed once its content is read.
 */
public class ReportReader extends Reader {
	
    ///////////////////////////////////////////
    ///// FIELDS
    ///////////////////////////////////////////

    private String reportsPath = null;

    private FileFilter filter = null;

    private File[] files = null;

    private Reader currentReader = null;

    /**
     * Index of the next file to open; while a file is being read, currentFile-1 is its index.
     */
    private int currentFile = -1;

    private boolean done = false;

    private boolean removeAfterProcessing = false;

    private boolean returnFilename = false;


    ///////////////////////////////////////////
    ///// CONSTRUCTORS
    ///////////////////////////////////////////

    public ReportReader(String reportsPath, FileFilter filter)
    {
        this(reportsPath, filter, false);
    }


    public ReportReader(String reportsPath, FileFilter filter, boolean remove)
    {
        this(reportsPath, filter, remove, false);
    }


    /**
     * The file list is taken once here; files added to the directory later are not read by this
     * instance.
     */
    public ReportReader(String reportsPath, FileFilter filter, boolean remove, boolean return_filename)
    {
        /* Store path */
        setReportsPath(reportsPath);

        /* Store filter */
        setFilter(filter);

        /* Get files to process */
        files = listFiles();

        /* Reset current file index */
        setCurrentFile(0);

        /* Do we remove the files after processing them ? */
        setRemoveAfterProcessing(remove);

        /* Do we add the filename of every processed file in the output stream ? */
        setReturnFilename(return_filename);
    }

    ///////////////////////////////////////////
    ///// METHODS
    ///////////////////////////////////////////

    public void close()
    {


    }


    private int getCurrentFile ()
    {
        return currentFile;
    }


    private Reader getCurrentReader ()
    {
        return currentReader;
    }


    public FileFilter getFilter ()
    {
        return filter;
    }


    public String getReportsPath ()
    {
        return reportsPath;
    }


    private boolean isDone ()
    {
        return done;
    }


    public boolean isRemoveAfterProcessing ()
    {
        return removeAfterProcessing;
    }

    public boolean isReturnFilename ()
    {
        return returnFilename;
    }

    /**
     * File.listFiles returns null when the path is not a directory or cannot be read, which read()
     * reports as FileNotFoundException.
     */
    protected File[] listFiles ()
    {
        /* List the STANDARD FILES in our working dir */
        File dir = new File(getReportsPath());
        /* Get all files */
        return dir.listFiles(getFilter());
    }


    /**
     * Returns 0, not -1, at the end of each file and of each name line, so callers must keep
     * calling until -1. For files a and b with returnFilename set, the calls give a's content, 0,
     * "a\n", 0, b's content, 0, "b\n", 0, then -1. A null or empty file list throws on every call.
     */
    public int read(char buf[], int offset, int length) throws IOException
    {
        /* Return if we are done reading all files */
        if (isDone())
        {
            // Once every file is read, all later calls return -1.
            return -1;
        }

        /* Verify existance of files */
        if (files == null)
        {
            /* Exception: It should not happen..*/
            throw new FileNotFoundException(reportsPath);
        }

        /* Verify if there was some files */
        if (files.length == 0)
        {
            /* Exception: Should be treated by listeners */
            throw new FileNotFoundException(reportsPath);
        }

        /* Determine if we have more files */
        if ((currentFile >= files.length) && (currentReader == null))
        {
            /* No more files and we finished reading current file */
            setDone(true);

            /* Notify to calling method that all files have finished */
            return -1;
        }

        /* Instantiate currentReader dynamically */
        if (currentReader == null)
        {
            /* We need a new file reader: Create context for next file */
            currentReader = new FileReader(files[currentFile++].getPath());
        }

        /* We have a file to process: Read from it */
        int ret = currentReader.read(buf,offset,length); // This call blocks.

        /* Determine work to be done before next read call */
        if (ret == -1)
        {
            /* This file has finished reading */
            boolean string_reader = false;
            /* Get reader type */
            if (currentReader instanceof StringReader)
            {
                // A StringReader only ever holds a name line, so its end must not mark a file
                // again or queue another name line. currentFile-1 still points at the file just
                // read.
                string_reader = true;
            }
            /* Close this file after reading completely */
            currentReader.close();
            /* Nullify currentReader */
            currentReader = null;

            /* Append the file name after the file content */
            if (isReturnFilename() && string_reader == false)
            {
                /* Store a new string reader with the file name line */
                setCurrentReader(new StringReader(files[currentFile-1].getName() + '\n'));
            }

            /* The file was already handled when its own content finished */
            if (!string_reader)
            {
                /* Remove or rename it */
                if (isRemoveAfterProcessing())
                {
                    /* Remove file from disk */
                    if (!files[currentFile-1].delete())
                    {
                        // With removal on, a file that cannot be deleted is renamed to its name
                        // plus ".processed". If that also fails, a processed marker is appended to
                        // its content.
                        if(!files[currentFile-1].renameTo(new File(files[currentFile-1].getPath() + ".processed")))
                        {
                            /* File could not be renamed. Flag reports with an end-of-processed-report finisher */
                            new FileOutputStream(files[currentFile-1].getPath(),true).write("\n<--Processed-->".getBytes());
                        }
                    }
                }
                else
                {
                    /* Rename it to mark it as processed */
                    if(!files[currentFile-1].renameTo(new File(files[currentFile-1].getPath() + ".processed")))
                    {
                        /* File could not be renamed. Flag reports with an end-of-processed-report finisher */
                        new FileOutputStream(files[currentFile-1].getPath(),true).write("\n<--Processed-->".getBytes());
                    }
                }
            }

            /* Enforce re-call this method for next file */
            return 0;
        }
        else
        {
            /* We still have more content in current file */
            return ret;
        }
    }


    private void setCurrentFile (int newCurrentFile)
    {
        currentFile = newCurrentFile;
    }


    private void setCurrentReader (Reader newCurrentReader)
    {
        currentReader = newCurrentReader;
    }


    private void setDone (boolean newDone)
    {
        done = newDone;
    }


    public void setFilter (FileFilter newFilter)
    {
        filter = newFilter;
    }


    public void setRemoveAfterProcessing (boolean newRemoveAfterProcessing)
    {
        removeAfterProcessing = newRemoveAfterProcessing;
    }


    public void setReportsPath (String newReportsPath)
    {
        this.reportsPath = newReportsPath;
    }

    public void setReturnFilename (boolean newReturnFilename)
    {
        returnFilename = newReturnFilename;
    }

}
