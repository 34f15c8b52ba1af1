/*
 * Contract for types that each return one image path string through GetImage.
 */
package ua.of.markiza.visualization3d.interfaces;

public interface IDrawable {
    String GetImage();
}
