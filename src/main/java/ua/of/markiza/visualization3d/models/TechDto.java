/*
 * Holds a technical description text and a list of photo strings.
 */
package ua.of.markiza.visualization3d.models;

import java.util.ArrayList;

public class TechDto {
    public String TechDescription;
    public ArrayList<String> TechPhotos;
}
