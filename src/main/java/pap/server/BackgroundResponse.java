/*
 * Plain holder whose public fields Gson fills by name; a field missing from the response stays
 * null.
 */
package pap.server;

/**
 * The answer of the background image server (read with Gson): the url of the picture and its label.
 */
public class BackgroundResponse {
    public String url;
    public String label;
}
