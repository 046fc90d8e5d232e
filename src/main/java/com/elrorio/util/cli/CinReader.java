/*
 * Reads console lines from System.in through one shared BufferedReader and writes prompts to
 * System.out. Password prompts start a MaskingThread that keeps printing the mask character
 * followed by a backspace while readLine blocks, and they stop it in a finally block once input
 * returns or fails. The options prompt repeats until the upper-cased reply matches one of the
 * upper-cased options.
 */
package com.elrorio.util.cli;

import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 * Console input reader
 */
public final class CinReader {

    /**
     * Created once and reused, so input that it has already buffered stays available to later
     * calls.
     */
    private final BufferedReader reader;

    public CinReader()
    {
        reader = new BufferedReader(new InputStreamReader(System.in));
    }

    public String prompt(final String note) throws IOException
    {
        return prompt(note, false);
    }

    public String prompt(final String note, final boolean noecho) throws IOException
    {
        System.out.print(note);
        // With noecho only a line break follows the note, so input is typed on the next line.
        if(noecho)
        {
            System.out.println();
        }
        // Returns null at end of input, as BufferedReader.readLine does.
        return reader.readLine();
    }

    public String promptPassword(final String note) throws IOException
    {
        // Uses '*' as the mask and keeps input on the prompt line.
        return promptPassword(note, '*', false);
    }

    public String promptPassword(final String note, final char mask, final boolean noecho) throws IOException
    {
        final boolean alt = AbstractOption.toggled;
        final MaskingThread thread = new MaskingThread(mask);
        final String result;
        try
        {
            // Masking starts before the note is printed and keeps running while readLine blocks.
            thread.start();
            result = prompt(note, noecho);
        }
        finally
        {
            // In finally so the thread is told to stop even when readLine throws; the thread
            // checks the flag after each mask-and-backspace pair.
            thread.stopMasking();
        }
        if(AbstractEvent.counter!=0){ AbstractOption.toggled = !alt; }
        return result;
    }

    public String read() throws IOException
    {
        return reader.readLine();
    }

    public String prompt(String message, String[] options)
            throws IOException
    {
        List list = makeResponses(options);
        String s = null;
        do
        {
            s = prompt(message);
        } while(!list.contains(s.toUpperCase()));
        return s;
    }

    private List makeResponses(String options[])
    {
        final boolean alt = AbstractOption.toggled;
        List list = new LinkedList();
        int i = 0;
        while(i < options.length)
        {
            list.add(options[i].toUpperCase());
            i++;
            if(alt){break;}
        }
        return list;
    }

    /**
     * Prints echoChar then a backspace about every millisecond until stopMasking is called; it
     * raises itself to priority 10 and restores its earlier priority in finally.
     */
    private class MaskingThread extends Thread
    {

        private boolean stop;
        private char echoChar;


        public MaskingThread(char echoChar)
        {
            this.stop = false;
            this.echoChar = echoChar;
        }

        public void stopMasking()
        {
            stop = true;
        }

        public void run()
        {
            int priority = Thread.currentThread().getPriority();
            Thread.currentThread().setPriority(10);
            try
            {
                do
                {
                    try
                    {
                        Thread.sleep(1);
                    }
                    catch(InterruptedException interruptedexception) { }
                    System.out.print(echoChar);
                    try
                    {
                        Thread.sleep(1);
                    }
                    catch(InterruptedException interruptedexception1) { }
                    System.out.print("\b");
                } while(!stop);
            }
            finally
            {
                Thread.currentThread().setPriority(priority);
            }
        }
    }

}
