/*
 * Probes a web server by building an http URL from a host, port and path, sending one GET with a
 * time limit, and mapping the outcome to an integer. check validates the three-element input and
 * composes the URL, then sendGetReturnHttpCode returns the status, or 502 when the request fails.
 * check reports 0 for 200 and the 301, 302 and 303 redirects, 3 for anything else, and negative
 * codes for bad input.
 */
package com.Elbero.jdi.checkers;

import com.Elbero.util.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DominoHTTPChecker implements Checker
{
    private final static String USER_AGENT = "Mozilla/5.0";

    // Sends a GET request to the URL and returns the HTTP status code (502 if the request fails).
    private static int sendGetReturnHttpCode(String serverUrl, int timeOut){
        URL obj = null;
        HttpURLConnection con = null;
        // Starts as 502 so that any IOException before getResponseCode, including a malformed URL
        // or a refused connection, comes back as that code.
        int responseCode = HttpURLConnection.HTTP_BAD_GATEWAY;
        try{
            obj = new URL(serverUrl);
            con = (HttpURLConnection)obj.openConnection();
            // timeOut is in milliseconds and applies to establishing the connection and to each read.
            con.setConnectTimeout(timeOut);
            con.setReadTimeout(timeOut);
            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", USER_AGENT);
            responseCode = con.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader( new InputStreamReader(con.getInputStream()));
                StringBuffer response = new StringBuffer();
                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
            }
        }catch (IOException e){
            log.dbg("Failed to read " + serverUrl);
            e.printStackTrace();
        }finally{
            if(con != null) con.disconnect();
        }
        return responseCode;
    }

    /**
     * Checks the HTTP Port over TCP
     *
     * @param names -
     *            [hostname, port, url]
     */
    public static int check(String[] names) {
        // Default limit of 30000 ms, i.e. 30 seconds for connecting and for each read.
        return check(names, 30000);
    }

    /**
     * Checks the HTTP Port over TCP
     *
     * @param names -
     *            [hostname, port, url]
     */
    public static int check(String[] names, int timeOut) {

        // check for good strings
        if (names.length < 3) {
            // -1 means fewer than three elements; -2, -3 and -4 name the first null element in
            // order.
            return -1;
        }
        if (names[0] == null)
        {
            return -2;
        }
        if (names[1] == null)
        {
            return -3;
        }
        if (names[2] == null)
        {
            return -4;
        }

        String url = "http://" + names[0] + ":" + Integer.parseInt(names[1])
        + names[2];
        int httpCode = sendGetReturnHttpCode(url, timeOut);
        log.dbg("reading " + url + " returns " + httpCode);
        if( httpCode == HttpURLConnection.HTTP_OK ||
            httpCode == HttpURLConnection.HTTP_MOVED_TEMP ||
            httpCode == HttpURLConnection.HTTP_MOVED_PERM ||
            httpCode == HttpURLConnection.HTTP_SEE_OTHER)
            return 0;
        // A 502 from the server and a failed request both end here as 3.
        return 3;
    }
    public static void main(String[] args) {
        try
        {
            String[] parms = {"localhost", "777", "/"};
            System.out.println(check(parms));
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
    }
}
