/*
 * Tests whether a TCP port accepts connections by opening a socket to [host, port], writing a
 * single newline and closing it, with no reply read. Both check forms return -1, -2 or -3 for too
 * short or null input, 0 when connect and write succeed, 1 on a SocketException and 2 on any other
 * IOException.
 */
package com.Elbero.jdi.checkers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class NotesRPCChecker implements Checker 
{    
    public static int check(String[] names)
    {
        if(names.length<2){
            return -1;
        }
        if(names[0]==null) return -2;
        if(names[1]==null) return -3;
        Socket test = null;
        try{
            test = new Socket(names[0],Integer.parseInt(names[1]));
            test.getInputStream();
            OutputStream socketOut = test.getOutputStream();
            socketOut.write("\n".getBytes());
        }
        catch(SocketException e){
            e.printStackTrace();
            return 1;
        }
        catch(IOException e){
            return 2;
        }
        finally{
            // A failure while closing is ignored, so it cannot replace the code already chosen.
            try{
                if(test != null){
                    test.close();
                }
            }
            catch(IOException i){
            }
        }
        return 0;
    }
    
    public static int check(String[] names, int timeOut)
    {
        if(names.length<2){
            return -1;
        }
        if(names[0]==null) return -2;
        if(names[1]==null) return -3;
        Socket test = null;
        try{
            test = new Socket();
            // Here timeOut is in seconds, converted to milliseconds, and it bounds the connect and
            // reads; the HTTP checker takes milliseconds.
            test.connect(new InetSocketAddress(names[0],Integer.parseInt(names[1])), timeOut * 1000);
            // A connect or read timeout throws SocketTimeoutException, which is not a
            // SocketException, so it returns 2; a timeOut of 0 means no limit for either.
            test.setSoTimeout(timeOut * 1000);
            test.getInputStream();
            OutputStream socketOut = test.getOutputStream();
            socketOut.write("\n".getBytes());
        }
        catch(SocketException e){
            e.printStackTrace();
            return 1;
        }
        catch(IOException e){
            return 2;
        }
        finally{
            try{
                if(test != null){
                    test.close();
                }
            }
            catch(IOException i){
            }
        }
        return 0;
    }
}
