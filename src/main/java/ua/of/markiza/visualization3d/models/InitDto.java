/*
 * Groups the complete catalogs of shapes, textures, grounds, walls, surroundings and sunblinds
 * into one data object.
 */
package ua.of.markiza.visualization3d.models;

import java.util.ArrayList;

public class InitDto {
    public ArrayList<MarkizaModel> Shapes;
    public ArrayList<Cloth> Textures;
    public ArrayList<Ground> Grounds;
    public ArrayList<Wall> Walls;
    public ArrayList<Surrounding> Surroundings;
    public ArrayList<Sunblind> Sunblinds;
}
